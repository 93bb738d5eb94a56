/*
 * Shows a dialog of share targets and hands the user's pick back to the host through
 * ShareListener; the host prepares the video, sets videoPath, then calls shareTo with the same
 * kind string. ITEMS, KINDS and both channel arrays are parallel by index: the first seven ids of
 * ITEMS line up with KINDS, and a kind's index picks its AppUtil.shareToApp channel. The argument
 * share_channel_type_key chooses template or feed channels, and share_no_download_item hides the
 * download row.
 */
package app.feed.share;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.ev.hoo.R;

import java.io.File;

import app.util.AppUtil;

/**
 * Share sheet of a feed video (FeedFragment2, FeedFragment) or of a template preview
 * (VideoNewPreviewActivity, argument share_channel_type_key 1). A picked app goes back to the host,
 * which fetches the file and then calls shareTo with the same kind.
 */
public class ShareFragment extends DialogFragment implements View.OnClickListener {
    /**
     * The first seven ids must keep the same order as KINDS; download and cancel come last, have
     * no kind, and only get the click listener.
     */
    private static final int[] ITEMS = {R.id.share_ll_whatsapp, R.id.share_ll_ins_story, R.id.share_ll_ins_post,
            R.id.share_ll_tiktok, R.id.share_ll_facebook, R.id.share_ll_sharechat, R.id.share_ll_more,
            R.id.share_ll_download, R.id.share_ll_cancel};
    private static final String[] KINDS = {"share_ll_whatsapp", "share_ll_ins_story", "share_ll_ins_post",
            "share_ll_tiktok", "share_ll_facebook", "share_ll_sharechat", "share_ll_more"};
    // AppUtil.shareToApp channels per kind: feed videos, then templates
    private static final int[] FEED_CHANNELS = {15, 10, 11, 12, 13, 16, 14};
    /**
     * Indexed like KINDS; for example "share_ll_tiktok" is index 3, which gives channel 12 for a
     * feed video and 3 for a template.
     */
    private static final int[] TEMPLATE_CHANNELS = {1, 7, 8, 3, 4, 5, 6};

    /**
     * Must be set before shareTo, which builds a file Uri from it.
     */
    public String videoPath;
    public String feedId;
    /**
     * Sent as feed_id in the share bundle for feed videos only.
     */
    public String reportFeedId;
    public ShareListener shareListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_fragment_layout, container, false);
        for (int id : ITEMS) {
            view.findViewById(id).setOnClickListener(this);
        }
        if (getArguments() != null && getArguments().getBoolean("share_no_download_item", false)) {
            view.findViewById(R.id.share_ll_download).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Dismisses on every tap, cancel included, before the listener check, so the sheet closes
        // even when no listener is set.
        dismiss();
        if (shareListener == null) return;
        if (v.getId() == R.id.share_ll_download) {
            shareListener.onDirectDownload();
            return;
        }
        // Cancel sits past KINDS.length in ITEMS, so it matches nothing here and only dismisses.
        for (int i = 0; i < KINDS.length; i++) {
            if (ITEMS[i] == v.getId()) shareListener.onChannelSelected(KINDS[i]);
        }
    }

    /**
     * Shares videoPath to the app of kind; an Instagram post goes to the host first, to be made
     * square (onShareVideoUrl).
     */
    public void shareTo(Activity activity, String kind) {
        // An Instagram post returns early without shareToApp, leaving the host to prepare and
        // share the video.
        if ("share_ll_ins_post".equals(kind) && shareListener != null) {
            shareListener.onShareVideoUrl(videoPath);
            return;
        }
        // Missing arguments, or any value other than 1, select the feed channels.
        boolean template = getArguments() != null && getArguments().getInt("share_channel_type_key", 0) == 1;
        Bundle bundle = new Bundle();
        if (template) {
            bundle.putString("param_template_id", getArguments().getString("share_video_id"));
        } else {
            bundle.putString("feed_id", reportFeedId);
        }
        // A kind that is not in KINDS shares nothing.
        for (int i = 0; i < KINDS.length; i++) {
            if (KINDS[i].equals(kind)) {
                AppUtil.shareToApp(activity, Uri.fromFile(new File(videoPath)),
                        template ? TEMPLATE_CHANNELS[i] : FEED_CHANNELS[i], "video/*", bundle);
            }
        }
    }

    public interface ShareListener {
        void onChannelSelected(String kind);

        void onDirectDownload();

        void onShareVideoUrl(String videoPath);
    }
}
