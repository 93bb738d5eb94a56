/*
 * Binds a list of FeedVideo items to a RecyclerView with a single kind of row, the feed_item video
 * card, so every holder can be cast to FeedItemViewHolder. Binding fills in the cover, avatar,
 * counters, like icon and comments from the item at that position. Taps are sorted by view id
 * inside the holder and passed to the optional FeedActionListener together with the position
 * stored at bind. A like tap also flips likeState on the shared item and changes the count on
 * screen. Unlike FeedAdapter, it has no ad rows, and getItemCount needs a non-null list.
 */
package feed.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import app.config.DebugEggTrigger;
import app.feed.model.FeedVideo;
import app.model.Constants;

import com.ev.hoo.R;
import com.ev.vision.comment.CommentListView;

import java.util.List;

/**
 * Declared with the raw adapter type, so the methods receive the base ViewHolder and cast it
 * themselves.
 */
public class FeedItemAdapter extends RecyclerView.Adapter{

    public Context context;
    /**
     * The caller's list is held by reference; the like handler writes likeState back into these
     * items.
     */
    public List<FeedVideo> items;

    /**
     * Chosen once at construction: true loads comments on every bind, false hides every comment
     * list.
     */
    public boolean showComments;

    /**
     * Positions passed to these callbacks come from the last bind; isItem is always true for
     * onPlay and onDownload here.
     */
    public interface FeedActionListener {

        void onPlay(int position, boolean isItem);
        void onDownload(int position, boolean isItem);
        void onShareWhatsApp(int position);
        void onShare(int position);
        void onTemplateClick(int position);
        void onLike(int position);
    }

    /**
     * Optional: each listener call is guarded by a null check, but a like tap updates the screen
     * either way.
     */
    public FeedActionListener listener;

    public FeedItemAdapter(Context context, List<FeedVideo> items, boolean showComments) {
        this.context = context;
        this.items = items;
        this.showComments = showComments;
    }

    @Override
    public int getItemCount() {
        // Unlike the other adapter, a null list throws here.
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.feed_item, parent, false);
        return new FeedItemViewHolder(view);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // The cast holds because onCreateViewHolder only ever creates FeedItemViewHolder.
        FeedItemViewHolder feedViewHolder = (FeedItemViewHolder) holder;
        super.onViewRecycled(holder);

        // Restores the defaults before reuse: the play icon, which a play tap makes visible, is
        // hidden again, and the like icon goes back to unliked.
        feedViewHolder.coverImage.setVisibility(View.VISIBLE);
        AppUtil.startPulseAnimationReset(feedViewHolder.shareImage);
        feedViewHolder.playIcon.setVisibility(View.INVISIBLE);
        feedViewHolder.likeImage.setImageResource(R.drawable.btn_like);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderController, int position) {

        FeedItemViewHolder holder = (FeedItemViewHolder) holderController;

        FeedVideo feedItem = items.get(position);
        // Kept for the click handler, which indexes items with it; it is not updated until the
        // holder is bound again.
        holder.position = position;

        holder.usernameText.setText(feedItem.userName);

        // Shown only if the layout has the debug view and the debug flag is on.
        if(holder.debugText != null && DebugEggTrigger.debugInfoEnabled) {
            holder.debugText.setVisibility(View.VISIBLE);
            holder.debugText.setText(" id = " + feedItem.id);
        }

        // Circular avatar with a placeholder, cached by Glide on disk under DiskCacheStrategy.ALL.
        Glide.with(context).load(feedItem.userAvatar).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.avatar_man).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.avatarImage);

        if (feedItem.template == null) {
            holder.templateImage.setVisibility(View.GONE);
        } else {
            holder.templateImage.setVisibility(View.VISIBLE);
        }

        // Covers taller than 1.65 (height / width) are cropped to fill the view
        try {
            // Example: "9:16" gives a scale of about 1.78 and is cropped, while "1:1" gives 1.0
            // and is fitted. A null or malformed ratio is caught, and the scale type from the
            // earlier bind stays in place.
            String ratioStr = feedItem.ratio;
            String[] ratioSplit = ratioStr.split(":");
            float widthRatio = Float.parseFloat(ratioSplit[0]);
            float heightRatio = Float.parseFloat(ratioSplit[1]);
            float scale = heightRatio / widthRatio;
            if (scale < 1.65F) {
                holder.coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Glide.with(context).load(feedItem.coverUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.coverImage);

        // The counters go through AppUtil.formatCount as strings; the reply counter is fed from
        // panelIconShareNum.
        holder.downloadCountText.setText(AppUtil.formatCount(String.valueOf(feedItem.downloadNum)));
        holder.replyCountText.setText(AppUtil.formatCount(String.valueOf(feedItem.panelIconShareNum)));
        holder.shareCountText.setText(AppUtil.formatCount(String.valueOf(feedItem.whatsAppShareNum)));
        holder.likeCountText.setText(AppUtil.formatCount(String.valueOf(feedItem.likeNum)));
        // Only likeState 1 shows the selected icon.
        if (feedItem.likeState == 1) {
            holder.likeImage.setImageResource(R.drawable.btn_like_selected);
        } else {
            holder.likeImage.setImageResource(R.drawable.btn_like);
        }

        // With comments off the list is INVISIBLE, so its space in the layout stays.
        if(showComments) {
            CommentListView commentListView = holder.commentListView;
            commentListView.loadComments(feedItem.id);
        } else {
            holder.commentListView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Caches the card's views when created and handles taps on the like, download, share, play and
     * template views.
     */
    public class FeedItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public int position;

        public CommentListView commentListView;
        public View channelLayout;
        public ImageView avatarImage;
        public ImageView templateImage;
        public ImageView shareImage;
        public ImageView playIcon;
        public TextView debugText;
        public TextView usernameText;
        public TextView shareCountText;
        public TextView replyCountText;
        public TextView downloadCountText;
        public TextView likeCountText;
        public ImageView coverImage;
        public ImageView likeImage;
        public View whatsAppShareLayout;
        public View shareLayout;
        public View downloadLayout;
        public FrameLayout playerLayout;
        public View likeLayout;

        /**
         * setOnClickListener is called on six looked-up views, so each must exist in feed_item.
         */
        public FeedItemViewHolder(View view) {
            super(view);

            coverImage = view.findViewById(R.id.video_image_cover);
            View feedItem = view.findViewById(R.id.feed_item);
            View userLayout = view.findViewById(R.id.user_layout);
            playerLayout = view.findViewById(R.id.player_layout);
            avatarImage = view.findViewById(R.id.useravatar);
            usernameText = view.findViewById(R.id.username);
            debugText = view.findViewById(R.id.debug_view);

            channelLayout = view.findViewById(R.id.include_channel_layout);
            View channelItem = view.findViewById(R.id.no_channel_layout);
            ImageView channelAvatar = view.findViewById(R.id.image_download);
            ImageView channelUsername = view.findViewById(R.id.image_reply);
            shareImage = view.findViewById(R.id.image_share);
            likeImage = view.findViewById(R.id.image_like);

            playIcon = view.findViewById(R.id.paly_icon);
            shareCountText = view.findViewById(R.id.share_num);
            replyCountText = view.findViewById(R.id.reply_num);
            downloadCountText = view.findViewById(R.id.download_num);
            likeCountText = view.findViewById(R.id.like_num);

            templateImage = view.findViewById(R.id.image_template);

            whatsAppShareLayout = view.findViewById(R.id. feed_share_whats_app_ll);
            shareLayout = view.findViewById(R.id.feed_share_general_ll);
            downloadLayout = view.findViewById(R.id.feed_dwonload_ll);
            likeLayout = view.findViewById(R.id.feed_like);
            likeLayout.setOnClickListener(this);
            downloadLayout.setOnClickListener(this);
            whatsAppShareLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            playIcon.setOnClickListener(this);
            templateImage.setOnClickListener(this);


            // Read only at creation: a later change to Constants.defaultIndex affects only new
            // holders.
            if (Constants.defaultIndex == 1) {
                channelLayout.setVisibility(View.VISIBLE);
            } else {
                channelLayout.setVisibility(View.GONE);
            }

            commentListView = view.findViewById(R.id.comment_list_view);
        }

        @Override
        public void onClick(View v) {
            int vId = v.getId();
            switch (vId) {
                case R.id.feed_share_whats_app_ll:
                    // The pulse reset on the share icon happens only for the WhatsApp share,
                    // before the listener runs.
                    AppUtil.startPulseAnimationReset(FeedItemViewHolder.this.shareImage);
                    if(listener != null) {
                        listener.onShareWhatsApp(position);
                    }
                    break;
                case R.id.feed_share_general_ll:
                    if(listener != null) {
                        listener.onShare(position);
                    }
                    break;
                case R.id.feed_dwonload_ll:
                    if(listener != null) {
                        listener.onDownload(position, true);
                    }
                    break;
                case R.id.feed_like:
                    // The toggle is stored on the item in the shared list; 0 becomes 1 and any
                    // other value becomes 0.
                    if (items.get(position).likeState == 0) {
                        items.get(position).likeState = 1;
                        FeedItemViewHolder.this.likeImage.setImageResource(R.drawable.btn_like_selected);
                    } else {
                        items.get(position).likeState = 0;
                        FeedItemViewHolder.this.likeImage.setImageResource(R.drawable.btn_like);
                    }
                    try {
                        // The new count comes from the text now on screen: "7" becomes 8 after a
                        // like and 6 after an unlike, and empty text counts as 0. A parse failure
                        // is swallowed and leaves the text unchanged.
                        String likeCountStr = FeedItemViewHolder.this.likeCountText.getText().toString();
                        int likeCount = TextUtils.isEmpty(likeCountStr) ? 0 : Integer.parseInt(likeCountStr);
                        if (items.get(position).likeState == 1) {
                            likeCount++;
                        } else {
                            likeCount--;
                        }
                        FeedItemViewHolder.this.likeCountText.setText(AppUtil.formatCount(String.valueOf(likeCount)));
                    } catch (Exception e) {

                    }
                    // Called after the local update, so the listener sees the new likeState.
                    if(listener != null) {
                        listener.onLike(position);
                    }
                    break;
                case R.id.paly_icon:
                    if(listener != null) {
                        // Makes the play icon visible and then reports the play, but only when a
                        // listener is set.
                        FeedItemViewHolder.this.playIcon.setVisibility(View.VISIBLE);
                        listener.onPlay(position, true);
                    }
                    break;
                case R.id.image_template:
                    // This icon is visible only for items that have a template.
                    if(listener != null) {
                        listener.onTemplateClick(position);
                    }
                    break;
                default:
            }
        }
    }
}
