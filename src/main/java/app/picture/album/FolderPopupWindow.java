/*
 * Popup window that shows the folder list under an anchor view with animations and swaps the title
 * arrow between up and down. showAsDropDown opens it, clears the dismissing flag, plays the show
 * animation and points the arrow up. dismiss points the arrow down, sets the flag and plays the
 * dismiss animation, and DismissAnimationListener later calls finishDismiss to close the window.
 * The dismissing flag makes further dismiss calls return at once while the animation runs. Taps on
 * the dimmed root layout outside the list also call dismiss.
 */
package app.picture.album;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.ScreenUtils;
import app.net.StatusBarUtils;

import com.ev.hoo.R;

public class FolderPopupWindow extends PopupWindow implements View.OnClickListener {
    public Animation dismissAnimation;
    /**
     * True from the start of the dismiss animation until DismissAnimationListener clears it or
     * showAsDropDown resets it.
     */
    public boolean dismissing = false;
    public FolderPopupAdapter folderAdapter;
    public RecyclerView folderList;

    public Drawable arrowDown;

    public Drawable arrowUp;

    public Animation showAnimation;

    public LinearLayout rootLayout;

    public int mode;

    public View contentView;

    public TextView titleView;

    public Context context;

    public FolderPopupWindow(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        contentView = LayoutInflater.from(context).inflate(R.layout.picture_window_folder, null);
        setContentView(contentView);

        setWidth(ScreenUtils.getScreenWidth());
        setHeight(ScreenUtils.getScreenHeight());
        setAnimationStyle(R.style.WindowStyle);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // Translucent black, alpha 123 of 255, dims the screen behind the list.
        setBackgroundDrawable(new ColorDrawable(Color.argb(123, 0, 0, 0)));

        arrowUp = context.getResources().getDrawable(R.drawable.arrow_up_white);
        arrowDown = context.getResources().getDrawable(R.drawable.arrow_down_white);

        showAnimation = AnimationUtils.loadAnimation(context, R.anim.photo_album_show);
        dismissAnimation = AnimationUtils.loadAnimation(context, R.anim.photo_album_dismiss);

        rootLayout = contentView.findViewById(R.id.id_ll_root);
        folderAdapter = new FolderPopupAdapter(this.context);
        folderList = contentView.findViewById(R.id.folder_list);
        // The list takes 60% of the screen height; on a 2000-pixel screen that is 1200 pixels.
        folderList.getLayoutParams().height = (int) (ScreenUtils.getScreenHeight() * 0.6);
        folderList.setLayoutManager(new LinearLayoutManager(this.context));
        folderList.setAdapter(folderAdapter);

        //mask onClickListener
        rootLayout.setOnClickListener(this);
    }

    /**
     * Static setter that DismissAnimationListener uses to clear the flag; it returns the value it
     * was given.
     */
    public static boolean setDismissing(FolderPopupWindow folderPopupWindow, boolean z) {
        folderPopupWindow.dismissing = z;
        return z;
    }

    public void dismiss() {
        if (!this.dismissing) {
            StatusBarUtils.setDrawableAt(titleView, arrowDown, 2);
            this.dismissing = true;
            this.folderList.startAnimation(this.dismissAnimation);
            dismiss();
            this.dismissAnimation.setAnimationListener(new DismissAnimationListener(this));
        }
    }

    // Closes the window once the dismiss animation has ended
    public void finishDismiss() {
        // Calls PopupWindow's own dismiss and skips the animated override in this class.
        super.dismiss();
    }

    public void onClick(View view) {
        if (view.getId() == R.id.id_ll_root) {
            dismiss();
        }
    }

    public void showAsDropDown(View view) {
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                // On API 24 and above, sizes the window to the space below the anchor: a
                // 2000-pixel display with the anchor's bottom at 300 gives 1700.
                setHeight((view.getResources().getDisplayMetrics().heightPixels - rect.bottom));
            }
            super.showAsDropDown(view);
            this.dismissing = false;
            this.folderList.startAnimation(this.showAnimation);
            StatusBarUtils.setDrawableAt(this.titleView, this.arrowUp, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
