/*
 * Main-thread task that gives a parsed template page to the owning request's listener, with the
 * channel id, page and more-pages flag; any exception, including one from a null listener, is
 * swallowed.
 */
package app.channel;

import java.util.List;

public class SuccessNotifier implements Runnable {
    public final TemplateListCallback owner;
    public final List templates;
    public final boolean hasMore;

    public SuccessNotifier(TemplateListCallback outerInstance, List list, boolean z) {
        this.owner = outerInstance;
        this.templates = list;
        this.hasMore = z;
    }

    @Override
    public void run() {
        try {
            this.owner.listener.onLoaded(this.owner.channelId, this.templates, this.owner.page, this.hasMore);
        } catch (Exception e) {
        }
    }
}
