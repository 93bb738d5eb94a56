/*
 * Click handler for a row's use button that forwards the bound position to the adapter's listener,
 * cast to LibraryItemClick; nothing happens while no listener is set.
 */
package app.music.adapter;

import android.view.View;

import app.music.cut.LibraryItemClick;

public class UseClickListener implements View.OnClickListener {

    public final MusicListAdapter.ItemHolder holder;
    public final int position;

    public UseClickListener(MusicListAdapter.ItemHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

            LibraryItemClick listener = (LibraryItemClick) holder.adapter.listener;
            if (listener != null) {
                listener.onItemClick(position);
            }
    }
}
