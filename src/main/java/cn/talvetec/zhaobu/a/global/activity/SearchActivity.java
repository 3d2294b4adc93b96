/*
 * Search screen with history: keywords come from the text box or a tapped history row, go through
 * doSearch, are recorded in MyTool's history under CacheConstants.SEARCH_COM_HISTORY, and open
 * ShopListBySearchActivity with a "keywords" extra. loadHistory refills the shared list from
 * MyTool and refreshes the adapter. It runs at start, after each search and after the history is
 * cleared.
 */
package cn.talvetec.zhaobu.a.global.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.constant.CacheConstants;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.factory.ShopListBySearchActivity;

/**
 * 搜索（带搜索历史）
 * Every caller searches shops (searchType 0, or no extra), whose history is kept under
 * CacheConstants.SEARCH_COM_HISTORY.
 */
public class SearchActivity extends BaseActivity {

    private EditText _keywords;
    /**
     * The same list object backs the adapter, so loadHistory changes it in place and must not
     * replace it.
     */
    private List<String> historyList = new ArrayList<>();
    private ArrayAdapter<String> historyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        _keywords = findViewById(R.id._keywords);

        findViewById(R.id._cancel).setOnClickListener(v -> finish());
        // Input is trimmed, so text made only of spaces counts as empty.
        findViewById(R.id._search).setOnClickListener(v -> doSearch(_keywords.getText().toString().trim()));

        ListView _history = findViewById(R.id._history);
        historyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, historyList);
        _history.setAdapter(historyAdapter);
        _history.setOnItemClickListener((parent, view, position, id) -> {
            // A tapped history row fills the box and searches at once, re-recording the entry
            // through doSearch.
            String text = historyList.get(position);
            _keywords.setText(text);
            doSearch(text);
        });

        findViewById(R.id._clear).setOnClickListener(v -> {
            // Clears the stored history, then reloads it so the list shows the cleared state.
            MyTool.clearSearchHistory(CacheConstants.SEARCH_COM_HISTORY);
            loadHistory();
        });

        loadHistory();
    }

    private void loadHistory() {
        historyList.clear();
        // A null result from MyTool leaves the list empty.
        List<String> list = MyTool.getSearchHistory(CacheConstants.SEARCH_COM_HISTORY);
        if (list != null) {
            historyList.addAll(list);
        }
        historyAdapter.notifyDataSetChanged();
    }

    private void doSearch(String keywords) {
        // An empty keyword shows a toast and neither records history nor opens the results.
        if (keywords.equals("")) {
            Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
            return;
        }
        // The history is reloaded right after recording, so the list already includes this search
        // when the user comes back.
        MyTool.addSearchHistory(CacheConstants.SEARCH_COM_HISTORY, keywords);
        loadHistory();

        // This screen stays open under the results, so Back returns here.
        Intent intent = new Intent(this, ShopListBySearchActivity.class);
        intent.putExtra("keywords", keywords);
        startActivity(intent);
    }
}
