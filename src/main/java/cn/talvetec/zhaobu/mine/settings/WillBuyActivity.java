/*
 * Sets a nav title and a back control, then shows a string resource in which one fixed character
 * range is made tappable. initView wraps the text in a TextClick span and turns on link movement
 * so that taps reach the span. The span's onClick calls aboutUs.
 */
package cn.talvetec.zhaobu.mine.settings;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;

/**
 * Shows fixed content text with a single link that opens UsActivity.
 */
public class WillBuyActivity extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_willbuy);

        initView();
    }

    private void initView(){

        TextView title = (TextView) findViewById(R.id.nav_title);
        title.setText("我要采购坯布");

        View back = findViewById(R.id.nav_left);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goBack();
            }
        });

        String content = getResources().getString(R.string.willBuy_content);
        SpannableStringBuilder build = new SpannableStringBuilder(content);
        // The offsets 115 to 121 are fixed, with the end exclusive. The willBuy_content text must
        // be at least 121 characters long or setSpan throws, and editing that resource moves the
        // link.
        build.setSpan(new TextClick(),  115, 121, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView _aboutTV = (TextView)findViewById(R.id._content);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan.
        _aboutTV.setMovementMethod(LinkMovementMethod.getInstance());
        // A tapped link is highlighted in white.
        _aboutTV.setHighlightColor(Color.parseColor("#ffffff"));
        _aboutTV.setText(build);
    }

    private void aboutUs(){
        Intent intent = new Intent(this,UsActivity.class);
        startActivity(intent);
    }

    public void goBack() {
        this.finish();
    }

    private class TextClick extends ClickableSpan {

        public void onClick(View v) {
            aboutUs();
        }

        /**
         * Keeps the default link paint from super, then forces the text to blue.
         */
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.BLUE);
            ds.setUnderlineText(false);//去掉下划线
        }
    }
}
