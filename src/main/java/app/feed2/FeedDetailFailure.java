package app.feed2;

/**
 * Main-thread runnable that calls the detail listener's onFailure when a listener was given. Any
 * exception the listener throws is swallowed.
 */
public class FeedDetailFailure implements Runnable {
    public final FeedDetailCallback owner;

    public FeedDetailFailure(FeedDetailCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            if (owner.listener != null) {
                owner.listener.onFailure();
            }
        } catch (Exception e) {
        }
    }
}
