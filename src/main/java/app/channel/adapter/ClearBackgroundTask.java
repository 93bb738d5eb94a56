/*
 * When the image load reports ready, removes the placeholder background from the holder's root
 * view, if that view exists.
 */
package app.channel.adapter;

import android.view.View;

import app.net.ReadyCallback;

public class ClearBackgroundTask extends ReadyCallback {

    public final TemplateAdapter.ItemViewHolder holder;

    public ClearBackgroundTask(TemplateAdapter.ItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onReady() {
        View rootView = holder.rootView;
        if (rootView != null) {
            rootView.setBackground(null);
        }
    }
}
