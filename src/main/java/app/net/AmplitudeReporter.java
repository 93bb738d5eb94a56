/*
 * Each run polls the recorder held in AppUtil.audioRecorder once and does nothing when it is null.
 * Otherwise it turns the peak amplitude into a whole-number decibel value and passes it to the
 * listener with the milliseconds elapsed since startTime.
 */
package app.net;

import android.media.MediaRecorder;

import app.util.AppUtil;

public final class AmplitudeReporter
    implements Runnable
{

    public final AmplitudeListener listener;
    public final long startTime;

    public AmplitudeReporter(AmplitudeListener listener, long j)
    {
        this.listener = listener;
        this.startTime = j;
    }

    public void run()
    {
        MediaRecorder mediaRecorder = AppUtil.audioRecorder;
        if (mediaRecorder != null)
        {
            double db = mediaRecorder.getMaxAmplitude() / 600.0;
            int db1 = 0;
            // Dividing by 600 sets the reference level, so peaks at or under 600 report 0. For
            // example, 6000 gives a ratio of 10 and 20 * log10(10) = 20.
            if (db > 1.0f)
            {
                db1 = (int) (20.0f * Math.log10(db));
            }
            AmplitudeListener listener = this.listener;
            if (listener != null) {
                listener.onAmplitude(System.currentTimeMillis() - startTime, db1);
            }
        }
    }
}
