/*
 * Hosts the user profile screen: a pull-to-refresh frame wraps a scrollable header and a two-page
 * pager whose page 0 is a likes list and page 1 a works list. onCreateView inflates the layout and
 * keeps the activity, and onViewCreated builds both child fragments, binds views and wires
 * listeners, so most other methods assume it has run. Login state is read from the static
 * LoginActivity.currentUser in refreshLoginState; with no user the pager is held on the works
 * page, and attempts to reach likes open the login screen. Visibility hints, resume,
 * pull-to-refresh and activity results reload or trim the lists, and clicks route to login,
 * profile editing, settings, template preview or the main activity.
 */
package app.user;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import app.channel.TemplateCache;
import app.model.FileEntry;
import app.model.MaterialInfo;
import app.ui.vision.ShareDialog;
import app.user.adapter.WorksAdapter;
import app.util.AppUtil;
import app.vision.list.callback.ListCallback;
import app.user.presenter.MediaScanPresenter;

import com.ev.hoo.R;
import com.ev.vision.MainActivity;
import com.ev.vision.activity.SettingActivity;
import com.ev.vision.activity.VideoNewPreviewActivity;
import com.ev.vision.activity.VideoPreviewActivity;
import com.ev.vision.user.LoginActivity;
import com.ev.vision.user.UserInfoEditActivity;
import com.ev.vision.widget.AvenirTextView;
import com.ev.vision.widget.ScrollableLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class UserCenterFragment extends AbstractFragment implements ViewPager.OnPageChangeListener, PtrHandler, View.OnClickListener, ListCallback {
    /**
     * Page 1 of the pager, created anew in each onViewCreated.
     */
    public UserFragment worksFragment;
    /**
     * Page 0 of the pager; its listController is null-checked before each reload.
     */
    public UserLikesFragment likesFragment;
    public PtrClassicFrameLayout refreshLayout;
    public ScrollableLayout scrollLayout;
    public ViewPager viewPager;
    public TextView titleText;
    public TextView nameText;
    public View nameLayout;
    public ImageView avatarView;
    public View loginButton;
    public RelativeLayout likesTab;
    public RelativeLayout worksTab;

    public AvenirTextView likesTabText;
    public AvenirTextView worksTabText;
    /**
     * Written through the static setters below, which return the value they store; apart from the
     * static getters, nothing in this class reads these offsets.
     */
    public float bottomOffset;
    public float middleOffset;
    public float topOffset;
    public float scrollOffset;
    /**
     * Pages in adapter order, index 0 likes and index 1 works, filled in onViewCreated before the
     * adapter is attached.
     */
    public final List<AbstractFragment> pages = new ArrayList();
    /**
     * Last value passed to setUserVisibleHint; it gates the reloads in onResume and the login
     * redirect in onPageScrolled.
     */
    public boolean userVisible;
    /**
     * Host activity captured in onCreateView and used for intents, Glide and dialogs.
     */
    public Activity activity;

    /**
     * Works list controller, media scan presenter and empty-state view, used by the result,
     * permission and load callbacks.
     */
    public WorksAdapter worksController;
    public MediaScanPresenter guideController;
    public View emptyLayout;

    /**
     * Logs each query and returns the framework value unchanged.
     */
    @Override
    public boolean getUserVisibleHint() {
        Log.d("vision_tag", "user faragment getUserVisibleHint ---");
        return super.getUserVisibleHint();
    }

    /**
     * Supplies no view of its own, and reloadContent below does nothing; the content lives in the
     * two pager pages.
     */
    @Override public View provideView() {
        return null;
    }

    @Override public void reloadContent() {}

    /**
     * Acts only on request code 1000 with result code 999, removing the returned position from the
     * works list. -1 is the default when the extra is absent, so nothing is removed in that case.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000 && resultCode == 999) {
            if (data != null) {
                int pos = data.getIntExtra("video_work_pos_extra", -1);
                if (pos != -1) {
                    AppUtil.logAnalyticsEvent("event_works_delete", (Bundle) null);
                    if (worksController != null) {
                        worksController.removeItem(pos);
                    }
                }
            }

        }

        Log.d("vision_tag", "onActivityResult" + (LoginActivity.currentUser == null));
    }

    /**
     * On each showing, logs the page view, rechecks storage permission, reloads the likes and may
     * offer the share dialog; worksFragment must already exist, so this relies on onViewCreated
     * having run.
     */
    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppUtil.setCurrentScreen(getActivity(), "page_user");
            worksFragment.checkStoragePermission();
            if (likesFragment.listController != null) {
                likesFragment.listController.loadLikeList();
            }

            // The share prompt appears only when the share counter has reached 5 and the last
            // showing is more than three days old; showing it resets the counter and stamps the
            // time.
            int shareClicks = AppUtil.getIntPref("share_to_channel_time");
            long showTime = AppUtil.getLongPref("share_show_time");
            // 3 days is 259,200,000 ms, and the int product fits below Integer.MAX_VALUE before it
            // is widened to long.
            long duringDay = 3 * 24 * 3600 * 1000; //三天时间间隔
            // Milliseconds since the last showing: a dialog shown 4 days ago gives 345,600,000,
            // which passes the check.
            long check_time = System.currentTimeMillis() - showTime;

            if (shareClicks >= 5 && check_time > duringDay) {
                ShareDialog shareDialog = new ShareDialog(activity);
                shareDialog.show();
                AppUtil.putIntPref("share_to_channel_time", 0);
                AppUtil.putLongPref("share_show_time", System.currentTimeMillis());
            }
        }

        // Recorded for both true and false, so a hidden fragment skips the onResume reloads and
        // the onPageScrolled login redirect.
        userVisible = isVisibleToUser;
        Log.d("vision_tag", "user faragment setUserVisibleHint ---" + isVisibleToUser);
    }

    /**
     * For request 1300, result stays true only if every grantResults entry is PERMISSION_GRANTED;
     * after one denial it stays false for the rest of the loop. An empty array leaves result true.
     * On success the empty-state view is hidden and the media files are scanned again.
     */
    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1300) {
            boolean result = true;
            for (int grant : grantResults) {
                if (result && grant == PackageManager.PERMISSION_GRANTED) {
                    result = true;
                } else {
                    result = false;
                }
            }

            if (result) {
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.GONE);
                }

                if (guideController != null) {
                    guideController.loadMediaFiles();
                }
            }
        }
    }

    /**
     * Views are looked up before refreshLoginState runs at the end, because that method needs
     * them.
     */
    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        likesFragment = new UserLikesFragment();
        worksFragment = new UserFragment();

        refreshLayout = view.findViewById(R.id.pfl_root);
        scrollLayout = view.findViewById(R.id.sl_root);
        viewPager = view.findViewById(R.id.vp_scroll);
        titleText = view.findViewById(R.id.tv_title);
        nameText = view.findViewById(R.id.tv_name);
        nameLayout = view.findViewById(R.id.name_laylout);
        avatarView = view.findViewById(R.id.iv_avatar);
        loginButton = view.findViewById(R.id.tv_login);

        likesTab = view.findViewById(R.id.ly_page1);
        likesTabText = view.findViewById(R.id.tv_page1);

        worksTab = view.findViewById(R.id.ly_page2);
        worksTabText = view.findViewById(R.id.tv_page2);

        // Starts the title 1000 px above its laid-out position, so it stays out of sight until its
        // translation is changed.
        titleText.setTranslationY(-1000.0F);
        scrollLayout.setOnScrollListener(new ScrollableLayoutListener(this));
        // The frame asks this fragment whether a refresh may start (checkCanDoRefresh) and hands
        // it the refresh (onRefreshBegin); the header stays in view while refreshing.
        refreshLayout.setEnabledNextPtrAtOnce(true);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(this);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        // Uses the child fragment manager, so the pages belong to this fragment rather than to the
        // activity.
        UserPagerAdapter pagerAdapter = new UserPagerAdapter(getChildFragmentManager());

        // This order fixes the page indices that onPageSelected, onClick and checkCanDoRefresh
        // rely on.
        pages.add(likesFragment);
        pages.add(worksFragment);

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // The provider starts as the likes page. Because the page listener is registered first,
        // setCurrentItem(1) runs onPageSelected, which switches the provider to the works page and
        // applies the tab styling.
        scrollLayout.getHelper().setProvider(pages.get(0));
        viewPager.setCurrentItem(1);

        // All these views share onClick, which branches on the view id.
        likesTab.setOnClickListener(this);
        worksTab.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        // Depends on nameText, loginButton, titleText, avatarView and viewPager being bound above.
        refreshLoginState();
        view.findViewById(R.id.user_fragment_setting).setOnClickListener(this);
        view.findViewById(R.id.user_fragment_back).setOnClickListener(this);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Saved before inflating, because onViewCreated and later callbacks use this field.
        activity = getActivity();
        View view = LayoutInflater.from(activity).inflate(R.layout.user_center_layout, container, false);
        return view;
    }

    @Override public void onResume() {
        super.onResume();
        Log.d("vision_tag", "onActivityResultonActivityResult result = ");
        // Runs only when the page was last marked visible: it re-reads login state, hides the
        // likes empty view and reloads likes, so coming back to this screen shows current data.
        if (userVisible) {
            refreshLoginState();

            if (likesFragment.emptyView != null) {
                likesFragment.emptyView.setVisibility(View.GONE);
            }
            if (likesFragment.listController != null) {
                likesFragment.listController.loadLikeList();
            }
        }
    }

    /**
     * Serves the shared pages list by index; a position at or past its size yields null.
     */
    public class UserPagerAdapter extends FragmentPagerAdapter {

        public UserPagerAdapter(FragmentManager p0) {
            super(p0);
        }

        @Override public int getCount() {
            return pages == null ? 0 : pages.size();
        }

        @Override public Fragment getItem(int position) {
            int count = pages == null ? 0 : pages.size();

            return count > position ? pages.get(position) : null;
        }
    }

    @Override public void onPageSelected(int position) {
        scrollLayout.getHelper().provider = pages.get(position);
        // Any position other than 0 gets the works styling; with two pages that means position 1.
        if (position == 0) {
            likesTab.setBackgroundResource(R.drawable.rectangle_left_select);
            likesTabText.setTextColor(Color.parseColor("#ffffff"));
            worksTab.setBackgroundResource(R.drawable.rectangle_right);
            worksTabText.setTextColor(Color.parseColor("#9DA3B4"));
            likesTabText.setTypeFace("avenir_medium");
            worksTabText.setTypeFace("avenir_roman");
        } else {
            likesTab.setBackgroundResource(R.drawable.rectangle_left);
            likesTabText.setTextColor(Color.parseColor("#9DA3B4"));
            worksTab.setBackgroundResource(R.drawable.rectangle_right_select);
            worksTabText.setTextColor(Color.parseColor("#ffffff"));
            likesTabText.setTypeFace("avenir_roman");
            worksTabText.setTypeFace("avenir_medium");
        }
    }

    @Override public void onPageScrollStateChanged(int state) {
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.d("onPageScrolled", position+"==="+positionOffset+"===="+positionOffsetPixels);
        // While visible and signed out, a drag toward the likes page is cut short. During that
        // drag ViewPager reports position 0 with an offset falling from 1 toward 0, so once it
        // drops below 0.8 (likes page over 20% in view) the login screen opens and the pager
        // returns to works. At rest on page 1 the position is 1, so this does not fire.
        if (!userVisible){
            return;
        }
        if (position == 0 && positionOffset < 0.8 && LoginActivity.currentUser == null) {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Static accessors for the offsets and views; each setter returns the value it stored.
     */
    public static float setTopOffset(UserCenterFragment userCenterFragment, float offset) {
        userCenterFragment.topOffset = offset;
        return offset;
    }

    public static float setMiddleOffset(UserCenterFragment userCenterFragment, float offset) {
        userCenterFragment.middleOffset = offset;
        return offset;
    }

    public static float setBottomOffset(UserCenterFragment userCenterFragment, float offset) {
        userCenterFragment.bottomOffset = offset;
        return offset;
    }

    public static float setScrollOffset(UserCenterFragment userCenterFragment, float offset) {
        userCenterFragment.scrollOffset = offset;
        return offset;
    }

    public static TextView getTitleText(UserCenterFragment userCenterFragment) {
        return userCenterFragment.titleText;
    }

    public static float getTopOffset(UserCenterFragment userCenterFragment) {
        return userCenterFragment.topOffset;
    }

    public static ImageView getAvatarView(UserCenterFragment userCenterFragment) {
        return userCenterFragment.avatarView;
    }

    public static float getBottomOffset(UserCenterFragment userCenterFragment) {
        return userCenterFragment.bottomOffset;
    }

    public static float getMiddleOffset(UserCenterFragment userCenterFragment) {
        return userCenterFragment.middleOffset;
    }

    public static TextView getNameText(UserCenterFragment userCenterFragment) {
        return userCenterFragment.nameText;
    }

    public static float getScrollOffset(UserCenterFragment userCenterFragment) {
        return userCenterFragment.scrollOffset;
    }

    /**
     * Returns the live pages list itself, typed as a raw List.
     */
    public static List getPages(UserCenterFragment userCenterFragment) {
        return userCenterFragment.pages;
    }

    public final void refreshLoginState() {
        // When signed in, the nickname fills both the name and the title, the login button is
        // hidden, and the avatar loads through Glide with disk caching, a circle crop and the
        // default image as placeholder. A null avatar leaves the image view as it was.
        if (LoginActivity.currentUser != null) {
            nameText.setText(LoginActivity.currentUser.nickname);
            nameLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
            titleText.setText(LoginActivity.currentUser.nickname);
            if (LoginActivity.currentUser.avatar != null) {
                Glide.with(activity).load(LoginActivity.currentUser.avatar).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.user_default).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatarView);
            }
        } else {
            // Forces page 1, since onClick and onPageScrolled keep the likes page for signed-in
            // users.
            viewPager.setCurrentItem(1);
            nameLayout.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            titleText.setText("");
            avatarView.setImageResource(R.drawable.user_default);
        }
    }

    // 仅在“喜欢”页且列表已滚动到顶部时允许下拉刷新
    @Override public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        if (viewPager.getCurrentItem() == 0 && scrollLayout.isAtTop()) {
            // -1 asks about upward scrolling, so refresh is allowed only when the content cannot
            // move further up.
            return !content.canScrollVertically(-1);
        }
        return false;
    }

    // 下拉刷新：重新加载“喜欢”列表
    @Override public void onRefreshBegin(PtrFrameLayout frame) {
        if (likesFragment.listController != null) {
            likesFragment.listController.loadLikeList();
        }
        // Called at once rather than after the likes load finishes, so the header retracts
        // immediately.
        frame.refreshComplete();
    }

    /**
     * Logs the count as a string and hands the files to the works list. The empty layout shows
     * only when count is 0, so visibility follows count, not files.size().
     */
    @Override public void onItemsLoaded(List<FileEntry> files, int count) {
        Bundle bundle = new Bundle();
        bundle.putString("index", String.valueOf(count));
        AppUtil.logAnalyticsEvent("event_user_photo", bundle);
        worksController.setItems(files);
        if (count == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override public void onClick(View v) {
        // The avatar and name share one branch: it opens login when signed out, or profile editing
        // with request code 1001 when signed in. The likes tab also goes to login instead of
        // switching when signed out, while the works tab always switches.
        switch (v.getId()) {
            case R.id.iv_avatar:
            case R.id.name_laylout:
                AppUtil.logAnalyticsEvent("profile_avatar_click", new Bundle());
                if (LoginActivity.currentUser == null) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, UserInfoEditActivity.class);
                    activity.startActivityForResult(intent, 1001);
                }

                break;
            case R.id.tv_login:
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
                AppUtil.logAnalyticsEvent("login_start", new Bundle());
                break;
            case R.id.ly_page1:
                if (LoginActivity.currentUser == null) {
                    Intent intent1 = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent1);

                } else {
                    viewPager.setCurrentItem(0);
                }

                AppUtil.logAnalyticsEvent("profile_like_enter", new Bundle());
                break;
            case R.id.ly_page2:
                viewPager.setCurrentItem(1);
                AppUtil.logAnalyticsEvent("profile_work_enter", new Bundle());
                break;

            case R.id.user_empty_take_btn:
                // Takes the first cached template under key "1". realtimePreview == 1 picks
                // VideoNewPreviewActivity and any other value picks VideoPreviewActivity; a null
                // or empty cache falls back to MainActivity.start. Nothing happens if the activity
                // is no longer alive.
                List<MaterialInfo> materialInfos = TemplateCache.loadCachedTemplates("1");
                if (AppUtil.isActivityAlive(activity)){
                    if (materialInfos != null && materialInfos.size() >0) {
                        MaterialInfo materialInfo = materialInfos.get(0);
                        Intent intent2;
                        if (materialInfo.realtimePreview == 1) {
                            intent2 = new Intent(activity, VideoNewPreviewActivity.class);
                        } else {
                            intent2 = new Intent(activity, VideoPreviewActivity.class);
                        }
                        intent2.putExtra("template_extra", materialInfo);
                        activity.startActivity(intent2);
                    }else{
                        MainActivity.start(activity);
                    }

                }

                break;

            case R.id.user_fragment_setting:
                AppUtil.logAnalyticsEvent("event_setting_enter", (Bundle) null);
                if (AppUtil.isActivityAlive(activity)) {
                    SettingActivity.startSettings(activity);
                }

                break;

            case R.id.user_fragment_back:
                // Uses getContext() rather than the cached activity and passes HOME_TAB under
                // which_tab.
                Intent intentBack = new Intent(getContext(), MainActivity.class);
                intentBack.putExtra("which_tab", MainActivity.HOME_TAB);
                getContext().startActivity(intentBack);
                break;
            default:
                break;
        }
    }
}
