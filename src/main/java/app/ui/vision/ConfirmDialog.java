/*
 * Two-button confirmation dialog that reports the choice to a ConfirmListener and then closes
 * itself.
 */
package app.ui.vision;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ev.hoo.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    public TextView messageView;
    public TextView positiveButton;
    public TextView negativeButton;

    /**
     * Set by the caller after construction. While it is null, both buttons do nothing and the
     * dialog stays open.
     */
    public ConfirmListener listener;

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    public ConfirmDialog(Context context) {
        super(context, R.style.dim_dialog);
        setContentView(R.layout.confirm_dialog_layout);
        // Tapping outside closes the dialog without calling either listener method.
        setCanceledOnTouchOutside(true);
        this.messageView = findViewById(R.id.works_confirm_text);
        this.positiveButton = findViewById(R.id.positive_btn);
        this.negativeButton = findViewById(R.id.negative_btn);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

        // The low-profile flag dims the system bars while this dialog window is shown.
        if (getWindow() != null && getWindow().getDecorView() != null) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }
        // Each callback runs before dismiss, so it still sees the dialog showing. Any other view
        // id is ignored.
        switch (view.getId()) {
            case R.id.positive_btn: {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
                break;
            }
            case R.id.negative_btn: {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
                break;
            }
            default:
        }
    }

}
