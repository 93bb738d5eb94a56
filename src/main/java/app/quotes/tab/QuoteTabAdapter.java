/*
 * Lists quote entries, one row per StringList, with its strings shown one per line. setDataList
 * replaces the list and redraws. Each bind fills the holder's text and, if a listener is set,
 * attaches a TabItemClickListener that carries the row index.
 */
package app.quotes.tab;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.StringList;

import com.ev.hoo.R;

import java.util.List;

/**
 * 描述：短语列表适配器
 */
public class QuoteTabAdapter extends RecyclerView.Adapter {

    public List<StringList> quotes;
    public OnTabClickListener listener;
    public Context context;

    /**
     * strings must be non-null, because size() is called on it for the log.
     */
    public void setDataList(List<StringList> strings) {
        Log.d("vision_tag", "tab adapter setDataList" + strings.size());
        this.quotes = strings;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Log.d("vision_tag", "tab adapter onCreateViewHolder 000");
        // The context is taken from the parent on each call and then used for inflating.
        context = viewGroup.getContext();

        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.quote_library_item, viewGroup, false);
        TabBaseViewHolder holder = new TabViewHolder(itemView);
        Log.d("vision_tag", "tab adapter onCreateViewHolder");
        return holder;
    }

    @Override
    public int getItemCount() {
        // Before setDataList is called, quotes is null and the list shows nothing.
        return quotes != null ? quotes.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        TabBaseViewHolder tabBaseViewHolder = (TabBaseViewHolder) holder;
        tabBaseViewHolder.bindItem(i);
        Log.d("vision_tag", "tab adapter onBindViewHolder");

        // The listener is checked at bind time, so rows bound before one is set get no click
        // handler until they are rebound.
        if (listener != null) {
            // Set the click listener for the item on the holder's view.
            tabBaseViewHolder.itemView.setOnClickListener(new TabItemClickListener(this, i));
        }
    }

    public interface OnTabClickListener {
        void onTabClicked(int position);
    }

    /**
     * Reads the outer adapter's quotes, so it is an inner (non-static) class.
     */
    class TabViewHolder extends QuoteTabAdapter.TabBaseViewHolder {

        public TextView textView;

        public TabViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.quote_libray_text_view);
        }

        @Override
        public void bindItem(final int position) {
            Log.d("vision_tag", "quote tab adapter " + position);
            // Indexes outside the current list leave the old text in place.
            if (position < quotes.size()) {
                StringBuilder stringBuilder = new StringBuilder();
                // Joins the items with newlines and adds none after the last, e.g. ["a","b"] gives
                // "a\nb".
                for (int i = 0; i < quotes.get(position).items.size(); i++) {
                    if (i == quotes.get(position).items.size() - 1) {
                        String qo = quotes.get(position).items.get(i);
                        stringBuilder.append(qo);
                    } else {
                        String qo = quotes.get(position).items.get(i) + "\n";
                        stringBuilder.append(qo);
                    }
                }
                textView.setText(stringBuilder.toString());
            }
        }
    }

    abstract class TabBaseViewHolder extends RecyclerView.ViewHolder {

        public TabBaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bindItem(final int position);
    }
}
