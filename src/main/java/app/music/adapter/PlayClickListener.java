/*
 * Click handler for a music row that previews the track through the activity's shared MediaPlayer,
 * reached through the adapter's listener cast to LibraryItemClick. A track shorter than
 * MusicLibraryActivity.getDurationMs only shows a toast. Clicking a new row resets the old
 * selected row, replaces the player with one playing the new track's url and selects this row.
 * Clicking the selected row again toggles pause and play. MusicLibraryActivity.selectedIndex is
 * static state shared with the adapter's binding, so rows render from what this handler leaves
 * there.
 */
package app.music.adapter;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import app.util.AppUtil;

import app.music.cut.LibraryItemClick;

import com.ev.hoo.R;
import com.ev.vision.music.MusicLibraryActivity;

public class PlayClickListener implements View.OnClickListener {

    public final MusicListAdapter.ItemHolder holder;
    /**
     * Position captured at bind time and checked against the activity's musicList rather than the
     * adapter's items.
     */
    public final int position;

    public PlayClickListener(MusicListAdapter.ItemHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Set only when a new row becomes selected, so the end of the method switches this row's
        // buttons to the playing state.
        boolean flag = false;
        LibraryItemClick listener = (LibraryItemClick) holder.adapter.listener;
        if (listener != null) {
            // Example: with getDurationMs at 15000 and a track size of 9000, only the toast shows
            // and selection and playback stay unchanged.
            if (position < listener.activity.musicList.size() && listener.activity.musicList.get(position).size < MusicLibraryActivity.getDurationMs(listener.activity)){
                AppUtil.showToastRes(R.string.music_short_tips);
            }else if (position < listener.activity.musicList.size()) { // 打开

                Bundle bundle = new Bundle();
                bundle.putString("music_play_title", listener.activity.musicList.get(position).localPath);
                if (position != MusicLibraryActivity.selectedIndex) {
                    flag = true;
                    // A negative index means no row is selected yet, so there is no old row to
                    // reset.
                    if (MusicLibraryActivity.selectedIndex >= 0) {
                        MusicLibraryActivity.resetItemState(listener.activity, MusicLibraryActivity.selectedIndex);
                    }
                    if(position < listener.activity.musicList.size())
                    {
                        // The old player is stopped only if it was playing, and is always released
                        // before being replaced.
                        if (listener.activity.mediaPlayer.isPlaying()) {
                            listener.activity.mediaPlayer.stop();
                        }
                        listener.activity.mediaPlayer.release();
                        listener.activity.mediaPlayer = null;
                        try {
                            String path = listener.activity.musicList.get(position).url;
                            // prepare() blocks until the source is ready, so start() can follow at
                            // once; any exception is printed and selectedIndex is still moved to
                            // this row below.
                            listener.activity.mediaPlayer = new MediaPlayer();
                            listener.activity.mediaPlayer.setDataSource(path);
                            listener.activity.mediaPlayer.prepare();
                            listener.activity.mediaPlayer.start();
                            AppUtil.logAnalyticsEvent("event_music_play", bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    MusicLibraryActivity.selectedIndex = position;
                } else {
                    if (listener.activity.mediaPlayer.isPlaying()) {
                        listener.activity.mediaPlayer.pause();
                    } else {
                        AppUtil.logAnalyticsEvent("event_music_play", bundle);
                        listener.activity.mediaPlayer.start();
                    }
                    // The row's state is taken from the player's actual playing state after the
                    // toggle.
                    listener.activity.setItemState(position, listener.activity.mediaPlayer.isPlaying());
                }
            }
        }

        // This holder's views are updated directly, so the new row shows pause and use at once
        // without a rebind.
        if (flag) {
            holder.pauseButton.setVisibility(View.VISIBLE);
            holder.playButton.setVisibility(View.GONE);
            holder.useButton.setVisibility(View.VISIBLE);
        }
    }
}
