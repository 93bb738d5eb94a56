/*
 * Shows one category's quotes in a list. onCreate copies the quote list and the category key from
 * the fragment arguments, and onViewCreated builds the adapter, fills it and installs
 * TabClickCallback, which forwards taps to the handler field. That handler is not set here;
 * QuotesPagerAdapter assigns it when it creates the page.
 */
package app.quotes.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.vision.listeners.BaseFragment;
import app.config.presenter.BasePresenter;
import app.model.StringList;
import app.quote.loader.QuoteDetailPresenter;
import app.quote.view.QuoteDetailView;
import app.quotes.tab.QuoteTabAdapter;

import com.ev.hoo.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

/**
 * 短语分类页，显示该分类下的短语列表
 */
public class QuoteTabFragment extends BaseFragment implements QuoteDetailView {
    public ArrayList<StringList> quoteList;
    public String quoteId;
    public XRecyclerView recyclerView;
    public QuoteTabAdapter adapter;
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments, both fields stay null and the list stays empty.
        if (bundle != null) {
            // This is an unchecked cast of whatever was stored under "quote_list".
            quoteList = (ArrayList<StringList>) bundle.getSerializable("quote_list");
            quoteId = bundle.getString("quote_id");
        }
    }
    // recycle view 列表
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.quote_tab_layout, container, false);
    }
// 数据刷新
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.quote_tab_recycler_view);
        recyclerView.setPullRefreshEnabled(false);// 不支持下拉刷新
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new QuoteTabAdapter();
        recyclerView.setAdapter(adapter);// 勿忘绑定适配器
        if (quoteList != null) {
            // The data reaches the adapter through the presenter's view field, cast back to
            // QuoteTabFragment.
            BasePresenter presenter = new QuoteDetailPresenter(this);
            ArrayList<StringList> list = quoteList;
            ((QuoteTabFragment) presenter.view).adapter.setDataList(list);
        }
        // Each tap becomes a message sent through handler, so handler must be non-null by the time
        // a row is tapped.
        adapter.listener = new TabClickCallback(this);
    }
}
