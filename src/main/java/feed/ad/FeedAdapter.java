/*
 * Feeds a RecyclerView from a list of FeedVideo items and mixes two kinds of row. Items whose type
 * is FeedVideo.TYPE_TEMPLATE become in-stream video ad rows; every other item, including a null
 * one, becomes a video card. getItemViewType and onBindViewHolder apply the same test, so the
 * holder made in onCreateViewHolder always matches the cast made at bind. Video cards show the
 * cover, avatar, counters and like state, and report taps to the optional FeedActionListener using
 * the position stored at bind. Ad rows build a fresh Facebook in-stream ad on every bind, and
 * InstreamAdListener puts that ad into the row once it has loaded.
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
import com.facebook.ads.AdSize;
import com.facebook.ads.InstreamVideoAdView;

import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate both row layouts, to start Glide loads and to create the ad views.
     */
    public Context context;
    /**
     * The caller's list is held by reference, and a like tap writes likeState back into its
     * objects; only getItemCount treats a null list as empty.
     */
    public List<FeedVideo> items;

    /**
     * Fixed at construction: when true each bound card loads its item's comments, and when false
     * every card hides its comment list.
     */
    public boolean showComments;

    /**
     * Each callback gets the position the holder stored at its last bind; in this adapter onPlay
     * and onDownload are always called with isItem set to true.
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
     * May stay null: every tap checks it before calling out, but a like tap still updates the icon
     * and count on screen without it.
     */
    public FeedActionListener listener;

    public FeedAdapter(Context context, List<FeedVideo> items, boolean showComments) {
        this.context = context;
        this.items = items;
        this.showComments = showComments;
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 1 inflates a video card and any other value an ad row; getItemViewType only ever
        // returns 1 or 2.
        if(viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.feed_item, parent, false);
            holder = new FeedViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.feed_ad_item, parent, false);
            holder = new AdViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Only video cards are reset here; an ad row keeps its container contents until its next
        // loadAd clears them.
        if(holder instanceof  FeedViewHolder) {
            FeedViewHolder feedViewHolder = (FeedViewHolder) holder;
            // Puts the card back to its default look before reuse: the play icon that a play tap
            // makes visible is hidden again, and the like icon returns to unliked until bind sets
            // it from likeState.
            feedViewHolder.coverImage.setVisibility(View.VISIBLE);
            AppUtil.startPulseAnimationReset(feedViewHolder.shareImage);
            feedViewHolder.playIcon.setVisibility(View.INVISIBLE);

            feedViewHolder.likeImage.setImageResource(R.drawable.btn_like);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderController, int position) {

        FeedVideo feedItem = items.get(position);
        int itemType = 1;
        // Same test as getItemViewType, so itemType 2 here always meets the AdViewHolder that
        // onCreateViewHolder built for this row.
        if(items.get(position) != null && items.get(position).type == FeedVideo.TYPE_TEMPLATE) {
            itemType = 2;
        }

        if(itemType == 1) {
            FeedViewHolder holder = (FeedViewHolder) holderController;
            // The click handler uses this to index items and to call the listener; it stays the
            // index from this bind until the holder is bound again.
            holder.position = position;

            holder.usernameText.setText(feedItem.userName);

            // The id is shown only when the layout has the debug view and
            // DebugEggTrigger.debugInfoEnabled is set.
            if(holder.debugText != null && DebugEggTrigger.debugInfoEnabled) {
                holder.debugText.setVisibility(View.VISIBLE);
                holder.debugText.setText(" id = " + feedItem.id);
            }

            // Shows the placeholder while loading, crops the avatar to a circle, and keeps it in
            // Glide's disk cache under DiskCacheStrategy.ALL.
            Glide.with(context).load(feedItem.userAvatar).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.avatar_man).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.avatarImage);

            // The template icon is shown only for items that have a template; tapping it calls
            // onTemplateClick.
            if (feedItem.template == null) {
                holder.templateImage.setVisibility(View.GONE);
            } else {
                holder.templateImage.setVisibility(View.VISIBLE);
            }

            // Covers taller than 1.65 (height / width) are cropped to fill the view
            try {
                // Example: "9:16" gives 16 / 9 ≈ 1.78, which is CENTER_CROP, and "4:3" gives 0.75,
                // which is FIT_CENTER. A null ratio or one without a colon throws, is caught, and
                // leaves the scale type from the holder's previous bind. "0:16" divides to
                // Infinity and also crops.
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

            // The cover is loaded after the scale type is chosen, so the new image is drawn with
            // that scale type.
            Glide.with(context).load(feedItem.coverUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.coverImage);

            // Each counter is turned into a string and passed through AppUtil.formatCount; the
            // reply counter shows panelIconShareNum.
            holder.downloadCountText.setText(AppUtil.formatCount(String.valueOf(feedItem.downloadNum)));
            holder.replyCountText.setText(AppUtil.formatCount(String.valueOf(feedItem.panelIconShareNum)));
            holder.shareCountText.setText(AppUtil.formatCount(String.valueOf(feedItem.whatsAppShareNum)));
            holder.likeCountText.setText(AppUtil.formatCount(String.valueOf(feedItem.likeNum)));
            // A likeState of 1 means liked; any other value shows the unliked icon.
            if (feedItem.likeState == 1) {
                holder.likeImage.setImageResource(R.drawable.btn_like_selected);
            } else {
                holder.likeImage.setImageResource(R.drawable.btn_like);
            }

            if(showComments) {
                CommentListView commentListView = holder.commentListView;
                commentListView.loadComments(feedItem.id);
            } else {
                // With comments off the list is made INVISIBLE, so it still takes its space in the
                // layout.
                holder.commentListView.setVisibility(View.INVISIBLE);
            }
        } else {
            ((AdViewHolder)holderController).loadAd();
        }
    }

    // View type 1 is a feed video, view type 2 an in-stream video ad
    @Override
    public int getItemViewType(int position) {
        // A null item is treated as a video card here, so onCreateViewHolder gives it a
        // FeedViewHolder.
        if(items.get(position) != null && items.get(position).type == FeedVideo.TYPE_TEMPLATE) {
            return 2;
        }
        return 1;
    }

    /**
     * Looks up the card's views once when the holder is created, and turns taps on them into
     * listener calls.
     */
    public class FeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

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

        public View likeLayout;
        public ImageView likeImage;

        public View whatsAppShareLayout;
        public View shareLayout;
        public View downloadLayout;
        public FrameLayout playerLayout;

        /**
         * Six views get this holder as their click listener, so feed_item must contain each of
         * them or setOnClickListener fails here.
         */
        public FeedViewHolder(View view) {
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


            // Constants.defaultIndex is read only when a holder is created, so a later change
            // affects only holders created after it.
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
            // Taps are told apart by view id; ids with no case are ignored.
            switch (vId) {
                case R.id.feed_share_whats_app_ll:
                    // Only the WhatsApp share resets the pulse animation on the share icon, and it
                    // does so before the listener is called.
                    AppUtil.startPulseAnimationReset(FeedViewHolder.this.shareImage);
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
                // Flips likeState on the shared item so that a later bind shows the same icon; 0
                // becomes 1 and any other value becomes 0.
                case R.id.feed_like:
                    if (items.get(position).likeState == 0) {
                        items.get(position).likeState = 1;
                        FeedViewHolder.this.likeImage.setImageResource(R.drawable.btn_like_selected);
                    } else {
                        items.get(position).likeState = 0;
                        FeedViewHolder.this.likeImage.setImageResource(R.drawable.btn_like);
                    }
                    try {
                        // The new count is built from the text on screen, not from likeNum, so it
                        // depends on AppUtil.formatCount returning a string that Integer.parseInt accepts.
                        String likeCountStr = FeedViewHolder.this.likeCountText.getText().toString();
                        // Example: the text "12" becomes 13 after a like and 11 after an unlike,
                        // and empty text counts as 0. If parsing throws, the count on screen stays
                        // unchanged while the icon and likeState have still flipped.
                        int likeCount = TextUtils.isEmpty(likeCountStr) ? 0 : Integer.parseInt(likeCountStr);
                        if (items.get(position).likeState == 1) {
                            likeCount++;
                        } else {
                            likeCount--;
                        }
                        FeedViewHolder.this.likeCountText.setText(AppUtil.formatCount(String.valueOf(likeCount)));
                    } catch (Exception e) {

                    }
                    // The listener is told only after the icon and count have been updated
                    // locally.
                    if(listener != null) {
                        listener.onLike(position);
                    }
                    break;
                case R.id.paly_icon:
                    if(listener != null) {
                        // Runs only when a listener is set; setPlayIconHidden(false) makes the
                        // play icon visible before onPlay is called.
                        setPlayIconHidden(false);
                        listener.onPlay(position, true);
                    }
                    break;
                case R.id.image_template:
                    if(listener != null) {
                        listener.onTemplateClick(position);
                    }
                    break;
                default:
            }
        }

        /**
         * Hiding uses INVISIBLE rather than GONE, so the icon keeps its space in the layout.
         */
        public void setPlayIconHidden(boolean isHidden) {
            if(isHidden) {
                playIcon.setVisibility(View.INVISIBLE);
            } else {
                playIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holds only the container that a loaded ad view is placed into.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout adContainer;

        public AdViewHolder(@NonNull View view) {
            super(view);
            adContainer = view.findViewById(R.id.ad_container);
        }

        /**
         * Every bind makes a new ad view and a new load request. Its size is read from the
         * container's measured size, which is 0 by 0 until the container has been measured. The
         * listener keeps this holder and adds the view to it once the ad has loaded.
         */
        public void loadAd() {
            InstreamVideoAdView instreamVideoAdView = new InstreamVideoAdView(
                    context,
                    "YOUR_PLACEMENT_ID",
                    new AdSize(adContainer.getMeasuredWidth(), adContainer.getMeasuredHeight()));
            InstreamAdListener instreamVideoAdListener = new InstreamAdListener(this, instreamVideoAdView);
            instreamVideoAdView.setAdListener(instreamVideoAdListener);
            instreamVideoAdView.loadAd();
        }
    }
}
