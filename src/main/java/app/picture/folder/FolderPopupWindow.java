/*
 * Shows a full-width drop-down panel that holds a list of album folders over a dimmed backdrop,
 * and animates it in and out. showAsDropDown opens the window, clears the dismissed flag, plays
 * the show animation on the list and puts the up arrow on the title view. dismiss does not close
 * at once: it puts the down arrow back, sets the flag and plays the dismiss animation.
 * FolderAnimationListener then calls superDismiss when that animation ends, which closes the
 * window. The shared dismissed flag makes repeated dismiss calls during the animation do nothing.
 */
package app.picture.folder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.picture.adapter.AlbumFolderAdapter;
import app.net.ScreenUtils;
import app.net.StatusBarUtils;

import com.ev.hoo.R;

/**
 * 描述：相册文件夹选择 PopupWindow
 */
public class FolderPopupWindow extends PopupWindow implements View.OnClickListener {

    public Context context;
    public TextView titleView;
    public View parentView;


    public LinearLayout rootLayout;
    public RecyclerView folderList;
    public AlbumFolderAdapter folderAdapter;

    public int type;// 界面类型
    public Drawable arrowUpDrawable;
    public Drawable arrowDownDrawable;
    public Animation showAnimation;// 显示动画
    public Animation dismissAnimation;// 隐藏动画

    public FolderPopupWindow(Context context, int type) {
        this.context = context;
        this.type = type;
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        // Inflated with no parent, so the layout's root params are not applied until
        // setContentView gives it a window.
        parentView = mLayoutInflater.inflate(R.layout.picture_window_folder, null);
        setContentView(parentView);
        //默认使用屏幕的宽高
        setWidth(ScreenUtils.getScreenWidth());
        // These full-screen sizes are the defaults; on Android 7.0 and later, showAsDropDown
        // replaces the height.
        setHeight(ScreenUtils.getScreenHeight());
        setAnimationStyle(R.style.WindowStyle);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // A semi-transparent black background dims whatever lies behind the panel.
        ColorDrawable dw = new ColorDrawable(Color.argb(123, 0, 0, 0));
        setBackgroundDrawable(dw);

        arrowUpDrawable = context.getResources().getDrawable(R.drawable.arrow_up);
        arrowDownDrawable = context.getResources().getDrawable(R.drawable.arrow_down);
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.photo_album_show);
        dismissAnimation = AnimationUtils.loadAnimation(context, R.anim.photo_album_dismiss);
        rootLayout = parentView.findViewById(R.id.id_ll_root);
        folderAdapter = new AlbumFolderAdapter(this.context);

        folderList = parentView.findViewById(R.id.folder_list);
        ViewGroup.LayoutParams layoutParams = folderList.getLayoutParams();
        // The list takes 60% of the screen height, e.g. 1920 px gives 1152 px, and the rest of the
        // root layout stays tappable.
        layoutParams.height = (int) (ScreenUtils.getScreenHeight() * 0.6);
        folderList.setLayoutManager(new LinearLayoutManager(this.context));
        folderList.setAdapter(folderAdapter);

        // A tap on the root layout, outside the list, goes to onClick and closes the panel through
        // the animated dismiss.
        rootLayout.setOnClickListener(this);
    }

    /**
     * 视图消失的状态标志
     *
     */
    public boolean dismissed = false;

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    @Override
    public void dismiss() {
        // While a dismiss animation is pending the flag is true, so further calls are ignored
        // until FolderAnimationListener or showAsDropDown clears it.
        if (dismissed) {
        } else {
            StatusBarUtils.setDrawableAt(titleView, arrowDownDrawable, 2);
            dismissed = true;
            folderList.startAnimation(dismissAnimation);
            dismiss();// dismissed 已置位，此调用直接返回
            // The window is actually removed only when this listener sees the animation end and
            // calls superDismiss.
            dismissAnimation.setAnimationListener(new FolderAnimationListener(this));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_ll_root) {
            dismiss();
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 适配 android 7.0
                Rect rect = new Rect();
                anchor.getGlobalVisibleRect(rect);
                // The height is the space below the anchor's visible bottom, e.g. a 1920 px screen
                // with rect.bottom 200 gives 1720.
                int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
                setHeight(h);
            }
            super.showAsDropDown(anchor);
            // The flag is cleared so the next dismiss call runs its animation again.
            dismissed = false;
            folderList.startAnimation(showAnimation);
            StatusBarUtils.setDrawableAt(titleView, arrowUpDrawable, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls PopupWindow's own dismiss, skipping the animated override. It is package-private for
     * FolderAnimationListener.
     */
    void superDismiss() {
        super.dismiss();
    }

    public void setTitleView(TextView tvTitle) {
        titleView = tvTitle;
    }

    public void setFolderListener(AlbumFolderAdapter.FolderSelectListener selectListener) {
        // The listener is stored on the adapter, which is what reports folder choices.
        folderAdapter.listener = selectListener;
    }
}
