/*
 * Opens the trim dialog for a tapped row of the music library. It logs the play event, pauses the
 * activity's preview player, resets the row's state and stamps the clip length, then hands the
 * track to AudioCutDialog with LibrarySelectListener as the callback.
 */
package app.music.cut;

import android.media.MediaPlayer;
import android.os.Bundle;

import app.util.AppUtil;

import com.ev.vision.music.MusicLibraryActivity;

import app.music.adapter.MusicListAdapter;

public class LibraryItemClick implements MusicListAdapter.Listener {
    public final MusicLibraryActivity activity;

    public LibraryItemClick(MusicLibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        Bundle params = new Bundle();
        params.putString("music_play_title", activity.musicList.get(position).localPath);
        AppUtil.logAnalyticsEvent("event_music_play", params);
        MediaPlayer mediaPlayer = activity.mediaPlayer;
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        activity.setItemState(position, false);
        // The dialog reads startTime as the clip length, so it has to be set before show.
        activity.musicList.get(position).startTime = MusicLibraryActivity.getDurationMs(activity);
        AudioCutDialog.show(activity, activity.musicList.get(position), false, new LibrarySelectListener(this));
    }
}
