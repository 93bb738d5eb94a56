/*
 * A MediaPlayer completion hook that releases the shared player and then passes the finished
 * clip's position and thread id to the comment adapter, which may start the next clip.
 */
package app.comment.audio;

import android.media.MediaPlayer;
import android.util.Log;

import app.comment.CommentAdapter;

import app.util.AppUtil;

public final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    public final AudioCompleteCallback listener;
    public final String threadId;
    public final int position;

    public MediaCompletionListener(AudioCompleteCallback callback, int i, String tid) {
        this.listener = callback;
        this.position = i;
        this.threadId = tid;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.d("vision_tag", "media completiion -----");
        // AppUtil.releaseMediaPlayer() runs before the adapter callback, which may start the next clip.
        AppUtil.releaseMediaPlayer();
        // A null callback only releases the player, and a non-null one must be a CommentAdapter
        // because it is cast before the call.
        if (listener != null) {
            ((CommentAdapter) listener).onAudioComplete(position, threadId, mediaPlayer);
        }
    }
}
