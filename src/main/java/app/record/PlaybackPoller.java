/*
 * Loop that ticks the dialog's UI handler with message 100 while its player is playing. It ends
 * when the player is null or stopped, or when the sleep is interrupted.
 */
package app.record;

public class PlaybackPoller implements Runnable {

    public final RecordDialogFragment panel;

    public PlaybackPoller(RecordDialogFragment panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        try {
            // Signals the UI handler every 300 ms while playback is running
            while (panel.getMediaPlayer() != null && panel.getMediaPlayer().isPlaying()) {
                panel.uiHandler.sendEmptyMessage(100);
                Thread.sleep(300);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
