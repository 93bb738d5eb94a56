package app.comment.audio;

import android.util.Log;

/**
 * Logs upload progress as bytes sent and total bytes.
 */
public final class OssProgressListener implements c.a.a.a.a.a.b_2 {

    @Override
    public void a(Object request, long currentSize, long totalSize) {
        Log.d("vision_tag", new StringBuilder("oss progress ")
                .append(currentSize)
                .append(" total ")
                .append(totalSize)
                .toString());
    }
}
