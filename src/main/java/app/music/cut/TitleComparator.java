/*
 * Orders tracks alphabetically by localPath, ignoring case; the activity argument is not kept.
 */
package app.music.cut;

import com.ev.vision.music.MusicLibraryActivity;

import app.model.DownloadTask;

import java.util.Comparator;

public class TitleComparator implements Comparator<DownloadTask> {
    public TitleComparator(MusicLibraryActivity activity) {
    }

    @Override
    public int compare(DownloadTask first, DownloadTask second) {
        return first.localPath.compareToIgnoreCase(second.localPath);
    }
}
