/*
 * Likes page of the user center: a three-column staggered grid of liked feed videos, with an
 * empty-state view and an error refresh button. onViewCreated builds the LikeListPresenter and the
 * adapter, and the presenter is reached from outside through listController. showWorks either
 * fills the grid or shows the empty view. Activity results with codes 1000 and 999 drop the
 * returned position from the list, and the bottom overscroll glow is tinted white.
 */
package app.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EdgeEffect;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.util.AppUtil;

import app.feed.model.FeedVideo;
import app.net.StatusBarUtils;
import app.ui.vision.FragmentCallbacks;
import app.ui.vision.ItemSpacingDecoration;
import app.user.adapter.FeedAdapter;
import app.vision.list.callback.BaseCallback;
import app.user.presenter.LikeListPresenter;

import com.ev.hoo.R;
import com.ev.vision.MainActivity;

import java.util.ArrayList;

public class UserLikesFragment extends AbstractFragment implements View.OnClickListener, BaseCallback, FragmentCallbacks.FragmentCallbacksListener {
    public RecyclerView recyclerView;
    public FeedAdapter adapter;
    public Activity activity;

    /**
     * Created in onViewCreated and null before that, which is why UserCenterFragment checks it
     * before reloading.
     */
    public LikeListPresenter listController;
    /**
     * Shown when showWorks gets no items, and hidden by UserCenterFragment on resume.
     */
    public View emptyView;
    public View errorRefreshButton;

    public void showWorks(ArrayList<FeedVideo> works) {
        // A non-empty list shows the grid, gives the adapter this very list object and redraws
        // every row. A null or empty list hides the grid and shows the empty view, leaving the
        // adapter's old items in place.
        if (works != null && works.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            adapter.items = works;
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void reloadContent() {
    }

    @Override
    public View provideView() {
        // Returns the grid, or null before onViewCreated binds it.
        return recyclerView;
    }

    @Override
    public boolean getUserVisibleHint() {
        Log.d("vision_tag", "user faragment getUserVisibleHint ---");
        return super.getUserVisibleHint();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Removes the returned index only when it is below the current size; -1, the default for a
        // missing extra, skips removal. With 5 items, pos 4 removes the last one and pos 5 is
        // ignored.
        if (requestCode == 1000 && resultCode == 999) {
            if (data != null) {
                int pos = data.getIntExtra("video_work_pos_extra", -1);
                if (pos != -1) {
                    AppUtil.logAnalyticsEvent("event_works_delete", (Bundle) null);
                    if (adapter != null) {
                        ArrayList<FeedVideo> items = adapter.items;
                        if (items != null && items.size() > pos) {
                            adapter.items.remove(pos);
                            adapter.notifyDataSetChanged();
                        }
                    }

                }
            }

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.user_recycler_view);
        emptyView = view.findViewById(R.id.user_likes_empty_layout);
        errorRefreshButton = view.findViewById(R.id.error_refresh);
        // Three columns laid out vertically; the presenter is built with this fragment passed in.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        listController = new LikeListPresenter(this);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new FeedAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ItemSpacingDecoration());
        // Installs the factory below, so the overscroll glow uses its colors.
        recyclerView.setEdgeEffectFactory(new ColoredEdgeEffectFactory());

        StatusBarUtils.adjustTopHeight(view.findViewById(R.id.user_top_view));
        errorRefreshButton.setOnClickListener(this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Captured before inflating, and the layout is inflated from the activity context rather
        // than from the inflater passed in.
        activity = getActivity();
        View view = LayoutInflater.from(activity).inflate(R.layout.user_center_list, container, false);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the error refresh button is registered here; it opens MainActivity through
        // startWithPage.
        if (v.getId() == R.id.error_refresh) {
            MainActivity.startWithPage(getContext(), "");
        }
    }

    private class ColoredEdgeEffectFactory extends RecyclerView.EdgeEffectFactory {

        @Override public EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
            // Starts from RecyclerView's default effect, so only the bottom direction differs.
            EdgeEffect edgeEffect = super.createEdgeEffect(view, direction);

            //修改底部边缘颜色为白色
            if (direction == DIRECTION_BOTTOM) {
                edgeEffect.setColor(Color.WHITE);
            }
            return edgeEffect;
        }
    }
}
