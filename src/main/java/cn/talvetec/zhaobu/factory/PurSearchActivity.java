/*
 * Search screen that returns keywords to the activity that started it: the search button sends
 * back the trimmed keywords, and the back button closes the screen.
 */
package cn.talvetec.zhaobu.factory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;

public class PurSearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pursearch);

        ((TextView) findViewById(R.id.nav_title)).setText("搜索");
        // Back finishes without setResult, so the caller sees RESULT_CANCELED, the same as for an
        // empty search.
        findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        ((EditText) findViewById(R.id._keywords)).setHint("请输入关键字");
        findViewById(R.id._search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });
    }

    private void goBack(){
        finish();
    }

    private void doSearch() {
        // Trimming means input like "  cotton " comes back as "cotton", and input of only spaces
        // counts as empty.
        String keywords = ((TextView) findViewById(R.id._keywords)).getText().toString().trim();
        // An empty or blank keyword returns RESULT_CANCELED with no data; otherwise the trimmed
        // keywords go back under "keywords" with RESULT_OK.
        if (keywords.equals("")) {
            setResult(RESULT_CANCELED);
        }else{
            Intent intent = new Intent();
            intent.putExtra("keywords", keywords);
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
