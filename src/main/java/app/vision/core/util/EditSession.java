package app.vision.core.util;

import com.ev.vision.activity.VideoRealTimePreviewActivity;

/**
 * The editing state a template picked earlier leaves behind (also named app.net.DownloadUtils).
 */
public class EditSession {

    /** Forgets the music chosen for the previous template, as the preview screens do before the picker. */
    public static void reset() {
        // Both statics are cleared together, so the picker opens with no music chosen.
        VideoRealTimePreviewActivity.selectedMusic = null;
        VideoRealTimePreviewActivity.selectedMusicPath = null;
    }
}
