/*
 * Main-thread task that tells the owning list request's listener, if there is one, that its
 * channel failed to load; listener exceptions are swallowed.
 */
package app.channel;

public class FailureNotifier implements Runnable {
    public final TemplateListCallback owner;

    public FailureNotifier(TemplateListCallback outerInstance) {
        this.owner = outerInstance;
    }

    @Override
    public void run() {
        try {
            if (this.owner.listener != null) {
                this.owner.listener.onFailed(this.owner.channelId);
            }
        } catch (Exception e) {
        }
    }
}
