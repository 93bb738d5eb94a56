/*
 * Media scanner completion callback that only logs the scanned path and ignores the resulting Uri.
 */
package app.net;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanListener
    implements MediaScannerConnection.OnScanCompletedListener
{

    public MediaScanListener()
    {
    }

    @Override
    public void onScanCompleted(String s, Uri uri)
    {
        common.support.logging.util.LogHelper.log("onscan done ", s, "vision_tag");
    }
}
