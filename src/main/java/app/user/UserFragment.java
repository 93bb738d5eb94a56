/*
 * Shows the user's saved works in a three-column staggered grid and sends taps on it to other
 * screens. onViewCreated builds the grid, the WorksAdapter and the MediaScanPresenter, then calls
 * checkStoragePermission. That method either asks the presenter to load media files or requests
 * write-storage permission under code 1300, and onRequestPermissionsResult resumes the load when
 * that code comes back granted. onItemsLoaded, the ListCallback method that takes a loaded list,
 * fills the adapter and toggles the empty layout. A work tap starts a confirm screen for request
 * code 1000, and a 999 result removes that row from the adapter.
 */
package app.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EdgeEffect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.util.AppUtil;

import app.channel.TemplateCache;
import app.model.FileEntry;
import app.model.MaterialInfo;
import app.net.StatusBarUtils;
import app.ui.vision.FragmentCallbacks;
import app.ui.vision.ItemSpacingDecoration;
import app.user.adapter.WorksAdapter;
import app.vision.list.callback.ListCallback;
import app.user.presenter.MediaScanPresenter;

import com.ev.hoo.R;
import com.ev.vision.MainActivity;
import com.ev.vision.activity.SettingActivity;
import com.ev.vision.activity.VideoNewPreviewActivity;
import com.ev.vision.activity.VideoPreviewActivity;

import java.util.List;

public class UserFragment extends AbstractFragment implements View.OnClickListener, ListCallback, FragmentCallbacks.FragmentCallbacksListener {
    public RecyclerView recyclerView;
    public WorksAdapter adapter;
    public MediaScanPresenter presenter;
    public View emptyView;
    public View takeButton;
    /**
     * Host activity captured in onCreateView; onClick uses this field, while the other methods
     * call getActivity() each time.
     */
    public Activity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        View view = LayoutInflater.from(activity).inflate(R.layout.user_center_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.user_recycler_view);
        emptyView = view.findViewById(R.id.user_works_empty_layout);
        takeButton = view.findViewById(R.id.user_empty_take_btn);
        // Three spans with vertical scrolling, so each cell keeps its own height, which
        // WorksAdapter can set per entry from the file name's ratio.
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        // The presenter must exist before checkStoragePermission runs at the end of this method,
        // because that method skips the load while presenter is null.
        presenter = new MediaScanPresenter(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new WorksAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ItemSpacingDecoration());
        recyclerView.setEdgeEffectFactory(new ColorEdgeEffectFactory());
        StatusBarUtils.adjustTopHeight(view.findViewById(R.id.user_top_view));
        // On first display this loads the list at once when the permission is already held, or
        // raises the request otherwise.
        checkStoragePermission();
        //init listener
        takeButton.setOnClickListener(this);
    }

    @Override
    public void onItemsLoaded(List<FileEntry> items, int total) {
        Bundle bundle = new Bundle();
        // The total is logged as text under "index", so a total of 12 is sent as "12".
        bundle.putString("index", String.valueOf(total));
        AppUtil.logAnalyticsEvent("event_user_photo", bundle);
        // setItems returns without a redraw when paths and types match the current list in order.
        adapter.setItems(items);
        // Visibility follows total, not items.size(); with total 0 the empty layout shows and the
        // grid stays behind it.
        if (total == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public View provideView() {
        return recyclerView;
    }

    /**
     * Each time the page becomes visible, the screen name is recorded and the permission check
     * reruns, so a granted user gets a fresh load on every visit.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            AppUtil.setCurrentScreen(getActivity(),"page_user");
            checkStoragePermission();
        }
        Log.d("vision_tag","user faragment setUserVisibleHint ---"+isVisibleToUser);
    }


    @Override
    public boolean getUserVisibleHint() {
        Log.d("vision_tag","user faragment getUserVisibleHint ---");
        return super.getUserVisibleHint();
    }

    public void checkStoragePermission() {
        Log.d("vision_tag","user fragment check permission");
        // Stops early when AppUtil.isActivityAlive rejects the activity, so no request is made without a usable host.
        if(!AppUtil.isActivityAlive(getActivity())){
            return;
        }
        // The null checks cover a call that comes before onViewCreated has assigned emptyView and
        // presenter, as can happen through setUserVisibleHint.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if(emptyView!=null) {
                emptyView.setVisibility(View.GONE);
            }
            if (presenter != null) {
                presenter.loadMediaFiles();
            }
        } else {
            // Request code 1300 must match the check in onRequestPermissionsResult, or a grant
            // would never start the load.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1300);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000 is the request code WorkClickListener starts confirm screens with; on a 999 result
        // the extra's -1 default means no row is removed when no position came back.
        if (requestCode == 1000 && resultCode == 999) {
            if (data != null) {
                int pos = data.getIntExtra("video_work_pos_extra", -1);
                if (pos != -1) {
                    AppUtil.logAnalyticsEvent("event_works_delete", (Bundle) null);
                    if (adapter != null) {
                        adapter.removeItem(pos);
                    }
                }
            }
        }
    }

    @Override
    public void reloadContent() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == 1300) {
            // Every result must be granted; an empty grantResults array leaves isPermitted true,
            // so the load still runs.
            boolean isPermitted = true;
            for (int i : grantResults) {
                isPermitted = isPermitted && i == PackageManager.PERMISSION_GRANTED;
            }
            if (isPermitted) {
                if(emptyView!=null) {
                    emptyView.setVisibility(View.GONE);
                }
                if (presenter != null) {
                    presenter.loadMediaFiles();
                }
            }
        }
    }

    /**
     * Keeps the default overscroll glow on every edge except the bottom, which is tinted white.
     */
    private class ColorEdgeEffectFactory extends RecyclerView.EdgeEffectFactory {
        @Override
        public EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
            final EdgeEffect edgeEffect = super.createEdgeEffect(view, direction);
            if (direction == DIRECTION_BOTTOM) {
                edgeEffect.setColor(Color.WHITE);
            }
            return edgeEffect;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_fragment_back: {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("which_tab",MainActivity.HOME_TAB);
                getContext().startActivity(intent);
                break;
            }
            case R.id.user_empty_take_btn:
                // The first cached template decides the screen: realtimePreview 1 opens
                // VideoNewPreviewActivity, any other value VideoPreviewActivity; a null or empty
                // list falls back to MainActivity.start.
                List<MaterialInfo> list = TemplateCache.loadCachedTemplates("1");
                if(AppUtil.isActivityAlive(activity)) {
                    if (list != null && list.size()>0) {
                        MaterialInfo materialInfo = list.get(0);
                        Intent intent;
                        if(materialInfo.realtimePreview ==1) {
                            intent = new Intent(activity, VideoNewPreviewActivity.class);
                        }else {
                            intent = new Intent(activity, VideoPreviewActivity.class);
                        }
                        intent.putExtra("template_extra", materialInfo);
                        activity.startActivity(intent);
                    } else {
                        MainActivity.start(activity);
                    }
                }
                break;
            case R.id.user_fragment_setting:
                // The event is logged even when the activity check below fails and no screen
                // opens.
                AppUtil.logAnalyticsEvent("event_setting_enter", (Bundle) null);
                if (AppUtil.isActivityAlive(activity)) {
                    SettingActivity.startSettings(activity);
                }
                break;
            default:
                break;
        }
    }
}
