/*
 * Displays a feed's comments in a RecyclerView, showing commentType 2 as voice rows and everything
 * else as text rows with a colored name, and runs voice playback in sequence. A tap on a voice row
 * goes to CommentItemClickListener, which starts or stops a clip through AppUtil and passes this
 * adapter as the completion callback. When a clip ends, MediaCompletionListener calls
 * onAudioComplete, which restores the feed player's volume, reports the stop and may auto-play the
 * next voice comment below. The adapter, its holders and the click listener all share the comments
 * list, each Comment's isHidden and hasLiked flags, and the volume field.
 */
package app.comment;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.comment.audio.AudioCompleteCallback;
import app.comment.load.CommentView;
import app.feed.FeedFragment2;
import app.model.Comment;

import app.util.AppUtil;

import com.ev.hoo.R;
import com.ev.vision.comment.widget.AudioItemView;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> implements AudioCompleteCallback {
    public Context context;
    /**
     * The list may stay null until addComment creates it, and every read path here treats null as
     * empty.
     */
    public List<Comment> comments;
    public CommentView listener;
    /**
     * Value applied to FeedFragment2.player whenever a clip finishes or a tap stops it; it stays
     * 0.0f unless assigned elsewhere.
     */
    public float volume = 0.0f;
    class CommentViewHolder extends RecyclerView.ViewHolder {

        public CommentViewHolder(View view) {
            super(view);
        }

        public void bind(int i, Comment dto) {

        }
    }

    /**
     * 纯文字回复的holder
     */
    class TextViewHolder extends CommentViewHolder {
        public TextView textView;

        public TextViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.comment_item_text);
        }

        @Override
        public void bind(int i, Comment commentDTO) {
            // The prefix is kept when textContent is null, so a comment with no text still shows
            // its name, for example "user: ".
            String namePrefix = buildNamePrefix(commentDTO);
            String content = commentDTO.textContent != null ? new StringBuilder(namePrefix)
                    .append(commentDTO.textContent)
                    .toString() : namePrefix;
            SpannableString spannableString = new SpannableString(content);
            int len = namePrefix.length();
            spannableString.setSpan(new ForegroundColorSpan(0xfff3a100), 0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            textView.setText(spannableString);
        }
    }

    /**
     * 带有＋语音 的holder
     */
    public class VoiceViewHolder extends CommentViewHolder {
        public TextView nameView;
        public AudioItemView audioView;
        // the enclosing adapter, used by the item click listener
        final CommentAdapter adapter = CommentAdapter.this;

        public VoiceViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.comment_voice_item_name);
            audioView = view.findViewById(R.id.comment_item_audio_view);
        }

        @Override
        public void bind(int i, Comment commentDTO) {
            String namePrefix = buildNamePrefix(commentDTO);
            nameView.setText(namePrefix);
            audioView.bind(i, commentDTO);
            // A new listener is set on every bind and captures this position and comment, so a
            // recycled row does not keep the previous item's click target.
            audioView.setOnClickListener(new CommentItemClickListener(this, i, commentDTO));
        }
    }

    public CommentAdapter(Context context, CommentView view) {
        this.context = context;
        this.listener = view;
    }

    @Override
    public int getItemCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public void onBindViewHolder(CommentViewHolder commentViewHolder, int i) {
        if (comments != null && comments.size() > i) {
            commentViewHolder.bind(i, comments.get(i));
        }
    }

    public final Comment getComment(int i) {
        return comments != null && comments.size() > i ? comments.get(i) : null;
    }

    /**
     * Called when a clip played with this adapter as callback ends. Here hasLiked works as a
     * once-only guard: the first completion for a comment sets it and plays the next commentType 2
     * entry after position i, if that entry's hasLiked is still false. Example: with [voice, text,
     * voice], clip 0 ends with hasLiked false, so it becomes true and item 2 plays with autoPlay
     * true.
     */
    public void onAudioComplete(int i, String threadId, MediaPlayer mediaPlayer) {
        Log.d("vision_tag", "audio complete, pos = " + i + " tid = " + threadId + Thread.currentThread().getId());
        if (FeedFragment2.player != null) {
            FeedFragment2.player.setVolume(volume);
        }

        Comment currentDto = getComment(i);
        if (currentDto != null) {
            // isHidden is true while a clip plays, and the click listener reads it to choose
            // between stop and play.
            currentDto.isHidden = false;
            boolean done = currentDto.hasLiked;
            if (listener != null) {
                listener.onCommentStopped(i, currentDto);
            }
            if (!done) {
                currentDto.hasLiked = true;
                Comment nextDto = null;
                if (comments != null && comments.size() > i) {
                    for (int j = i + 1; j < comments.size(); j++) {
                        Comment next = getComment(j);
                        if (next != null && next.commentType == 2) {
                            nextDto = next;
                            break;
                        }
                    }
                }
                if (nextDto != null && !nextDto.hasLiked) {
                    nextDto.isHidden = true;
                    int pos = comments.indexOf(nextDto);
                    // Top comments take their clip from replyId and others from voiceContent, the
                    // same as on the click path.
                    String voice = nextDto.isTop ? nextDto.replyId : nextDto.voiceContent;
                    AppUtil.playAudio(context, pos, voice, this);
                    if (listener != null) {
                        listener.onCommentPlayStarted(pos, nextDto, true);
                    }
                }
            } else {
                Log.d("vision_tag", "get dto is null ---------");
            }
        }
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        CommentViewHolder holder = null;
        if (i == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.comment_item_text_layout, null);
            holder = new TextViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.comment_item_voice_layout, null);
            holder = new VoiceViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int i) {
        // Positions past the end and types other than 1 or 2 fall back to 1, so a commentType of 3
        // is shown as a text row.
        if (comments != null && comments.size() > i) {
            if (comments.get(i).commentType == 1 || comments.get(i).commentType == 2) {
                return comments.get(i).commentType;
            }
        }
        return 1;
    }

    public void addComment(Comment commentDTO) {
        if (comments == null) {
            comments = new ArrayList<>();
        }
        // Inserting at index 0 shifts every existing position by one, which is why the click
        // listener looks positions up again with indexOf.
        comments.add(0, commentDTO);
        if (listener != null) {
            listener.onCommentAdded(0, commentDTO);
        }
    }

    /**
     * Builds "nickname: ", or "user: " when userInfo or its nickname is null or empty. A name
     * longer than 10 characters is cut to its first 9, so an 11-letter nickname gives 9 letters
     * plus ": ", while a 10-letter one is kept whole.
     */
    public final String buildNamePrefix(Comment commentDTO) {
        String name = commentDTO.userInfo != null && !TextUtils.isEmpty(commentDTO.userInfo.nickname)
                ? commentDTO.userInfo.nickname :
                "user";
        if (name.length() > 10) {
            name = name.substring(0, 9);
        }
        name = new StringBuilder(name)
                .append(": ")
                .toString();
        return name;
    }
}
