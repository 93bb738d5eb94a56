/*
 * Toggles playback for a voice comment row. If the comment is playing (isHidden true), it releases
 * the player, clears the flag, reports the stop and restores the feed player's volume. Otherwise
 * it marks the comment and starts its clip with the adapter as callback.
 */
package app.comment;

import android.util.Log;
import android.view.View;

import app.feed.FeedFragment2;
import app.model.Comment;

import app.util.AppUtil;

public class CommentItemClickListener implements View.OnClickListener {
    public final int position;
    public final CommentAdapter.VoiceViewHolder holder;
    public final Comment comment;

    public CommentItemClickListener(CommentAdapter.VoiceViewHolder viewHolder, int i, Comment commentDTO) {
        this.holder = viewHolder;
        this.position = i;
        this.comment = commentDTO;
    }

    @Override
    public void onClick(View view) {
        long now = System.currentTimeMillis();
        boolean skip = false;
        // This debounce is shared through AppUtil.lastActionTime, and a click within 500 ms of the
        // last accepted action is dropped without updating the time. For example, clicks at 1000,
        // 1300 and 1600 are accepted, ignored and accepted.
        if (now - AppUtil.lastActionTime > 500L) {
            skip = false;
            AppUtil.lastActionTime = now;
        } else {
            skip = true;
        }
        if (skip) {
            return;
        }

        Log.d("vision_tag", new StringBuilder("comment item clicked ").append(position).toString());
        // Positions shift when comments are added at the top, so a row bound at 2 becomes 3 after
        // one insert. The bound position is used if the comment is gone.
        int currPos = holder.adapter.comments.indexOf(comment);
        if (currPos == -1) {
            currPos = position;
        }

        Log.d("vision_tag", new StringBuilder("comment item clicked ").append(position)
                .append(" curr pos = ").append(currPos).toString());
        if (this.comment.isHidden) {
            AppUtil.releaseMediaPlayer();
            comment.isHidden = false;
            if (holder.adapter.listener != null) {
                holder.adapter.listener.onCommentStopped(currPos, comment);
            }
           if (FeedFragment2.player != null) {
               FeedFragment2.player.setVolume(holder.adapter.volume);
            }
        } else {
            comment.isHidden = true;
            String voice = this.comment.isTop ? comment.replyId : comment.voiceContent;
            AppUtil.playAudio(holder.adapter.context, currPos, voice, holder.adapter);
            if (holder.adapter.listener != null) {
                holder.adapter.listener.onCommentPlayStarted(currPos, comment, false);
            }
        }
    }
}
