/*
 * Lists audio entries loaded by AlbumLoader and returns the one picked to the caller. onCreate
 * reads the duration and template id from the intent and passes a positive duration to the adapter
 * as its minimum. It loads entries once storage permission is held, or asks for permission first.
 * loadMusicList keeps only mp3 and aac URLs, stamps each with the template id and sorts them. The
 * item click handler and the row-state helpers switch the play and pause buttons of visible rows,
 * and the confirm view ends the activity with the chosen task.
 */
package com.ev.vision.music;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.base.AdActivity;
import app.model.DownloadTask;
import app.music.cut.LibraryItemClick;
import app.music.cut.LibraryLoadListener;
import app.music.cut.PermissionDeniedListener;
import app.music.cut.PermissionRequestListener;
import app.music.cut.TitleComparator;
import app.music.adapter.MusicListAdapter;
import app.music.adapter.MusicListAdapter.ItemHolder;
import app.music.view.MusicView;
import app.pictureselect.loader.AlbumLoader;
import app.net.StatusBarUtils;

import app.util.AppUtil;

import com.ev.hoo.R;
import com.facebook.ads.AdSize;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicLibraryActivity extends AdActivity implements MusicView, View.OnClickListener
{
    public View confirmBackView;
    public XRecyclerView recyclerView;
    public View emptyLayout;
    /**
     * Holder of the row last reached by setItemState or resetItemState.
     */
    public ItemHolder currentHolder;

    /**
     * Created with the activity, paused in onPause, and released and nulled in onDestroy, so every
     * use must check for null.
     */
    public MediaPlayer mediaPlayer;

    /**
     * Filtered, sorted list handed to the adapter; once it holds entries, later loads are ignored.
     */
    public List<DownloadTask> musicList;

    public MusicListAdapter adapter;
    public DownloadTask selectedMusic;

    public String templateId;
    /**
     * Static, so it is shared across instances; onCreate resets it to -1.
     */
    public static int selectedIndex;
    /**
     * Duration from the intent; when positive it becomes the adapter's minDuration.
     */
    public long durationMs;
    public AlbumLoader downloader;

    public MusicLibraryActivity() {
        mediaPlayer = new MediaPlayer();
        musicList = new ArrayList<DownloadTask>();
    }

    public static long getDurationMs(final MusicLibraryActivity activity) {
        return activity.durationMs;
    }

    /**
     * Finishes with result code 10002 and selectedMusic under music_path, which is null if no
     * selection was ever made.
     */
    public void returnResult() {
        final Intent intent = new Intent();
        intent.putExtra("music_path", selectedMusic);
        this.setResult(10002, intent);
        finish();
    }

    public void onClick(final View view) {
        if (view.getId() == R.id.confirm_back_view )  {
            returnResult();
        }

    }

    public void onCreate( final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.music_library_layout);
        StatusBarUtils.setStatusBarMode(this, false);
        selectedIndex = -1;
        confirmBackView = this.findViewById(R.id.confirm_back_view);
        recyclerView =  this.findViewById(R.id.music_recyclerview);
        emptyLayout = this.findViewById(R.id.empty_layout);
        recyclerView.setPullRefreshEnabled(false);
        final LinearLayoutManager layout = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layout);
        confirmBackView.setOnClickListener(this);
        if (this.getIntent() != null) {
            this.durationMs = (long)this.getIntent().getExtras().get("music_duration");
            this.templateId = (String)this.getIntent().getExtras().get("param_template_id");
        }
        this.adapter = new MusicListAdapter();
        if (this.durationMs > 0L) {
            this.adapter.minDuration = this.durationMs;
        }
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.listener = new LibraryItemClick(this);
        this.downloader = new AlbumLoader(this, 3, false, 0L, 0L);
        // If permission is granted, loading starts at once. If a rationale should be shown, a
        // dialog is opened with deny and request listeners. Otherwise the system request is made
        // with code 1003.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            this.downloader.load(new LibraryLoadListener(this));
        }
        else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            AppUtil.showPermissionDialog(this, R.string.storage_video_permission_need, new PermissionDeniedListener(this), new PermissionRequestListener(this));
        }
        else {
            ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 1003);
        }
        loadAd("YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50, null, -1);
    }

    @Override
    public void onDestroy() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            // Stop comes before release, and nulling the field lets the null guards skip the freed
            // player.
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
        if (this.mediaPlayer != null) {
            this.mediaPlayer.pause();
        }
    }

    public void setItemState(int n, final boolean b) {
        // The layout position is the list index plus one, so index 0 is looked up at position 1; a
        // row that is off screen gives null and nothing changes.
        View c = this.recyclerView.getLayoutManager().findViewByPosition(n + 1);
        if (c == null) {
            return;
        }
        this.currentHolder = (ItemHolder)this.recyclerView.getChildViewHolder(c);
        // When b is true the pause button is shown and play is hidden; when false, the reverse.
        n = (b ? 1 : 0);
        final ItemHolder currentHolder = this.currentHolder;
        if (n != 0) {
            currentHolder.playButton.setVisibility(View.GONE);
            this.currentHolder.pauseButton.setVisibility(View.VISIBLE);
        }
        else {
            currentHolder.playButton.setVisibility(View.VISIBLE);
            this.currentHolder.pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same offset lookup as setItemState, but always restores the play button and also
     * hides the loading view.
     */
    public static void resetItemState(final MusicLibraryActivity activity, final int n) {
        View c = activity.recyclerView.getLayoutManager().findViewByPosition(n + 1);
        if (c != null) {
            activity.currentHolder = (ItemHolder)activity.recyclerView.getChildViewHolder(c);
            final ItemHolder currentHolder = activity.currentHolder;
            currentHolder.playButton.setVisibility(View.VISIBLE);
            currentHolder.pauseButton.setVisibility(View.GONE);
            currentHolder.loadingView.setVisibility(View.GONE);
        }
    }

    public void loadMusicList(final List<DownloadTask> list)
    {
        Bundle bundle = new Bundle();
        // The analytics event carries the raw list size before filtering, even when that size is
        // 0.
        bundle.putInt("music_number", list.size());
        AppUtil.logAnalyticsEvent("event_music_start", bundle);
        if (list.size() > 0) {
            this.recyclerView.setVisibility(View.VISIBLE);
            this.emptyLayout.setVisibility(View.GONE);
            // Only the first non-empty list is taken; later calls just toggle visibility.
            if (this.musicList.size() > 0) {
                return;
            }
            for (int index = 0; index < list.size(); index++) {
                final DownloadTask element = list.get(index);
                // Every incoming task, kept or not, has its name overwritten with templateId.
                element.name = this.templateId;
                // The URL is matched by substring in all lower or all upper case only, so an
                // extension such as .Mp3 is dropped.
                if (element.url.contains(".mp3") || element.url.contains(".MP3") || element.url.contains(".aac") || element.url.contains(".AAC")) {
                    this.musicList.add(element);
                }
            }
            Collections.sort(this.musicList, new TitleComparator(this));
            this.adapter.setDataList(this.musicList);
            this.adapter.notifyDataSetChanged();
        }
        else {
            // An empty list shows the empty layout in place of the recycler view.
            this.emptyLayout.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
        }
    }
}
