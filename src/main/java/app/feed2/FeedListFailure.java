package app.feed2;

/**
 * Main-thread runnable that reports a list failure to the listener if one exists. Exceptions the
 * listener throws are swallowed.
 */
public class FeedListFailure implements Runnable {
    public final FeedListCallback owner;

    public FeedListFailure(FeedListCallback owner) {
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
