/*
 * A ScrollView that passes every scroll-position change to one optional listener. The listener set
 * through setOnScrollChangeListener gets this view plus the new and old horizontal and vertical
 * offsets, after the base class has handled the change. With no listener set, it behaves as a
 * plain ScrollView.
 */
package cn.talvetec.zhaobu.a.global.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * @描述：自定义ScrollView
 * 可监听上下滑动
 */
public class CustomScrollView extends ScrollView {
    /**
     * Null until set. Each setter call replaces the listener rather than adding another one.
     */
    private OnScrollChangeListener onScrollChangeListener = null;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.onScrollChangeListener = onScrollChangeListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangeListener != null) {
            onScrollChangeListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangeListener {
        void onScrollChanged(CustomScrollView scrollView, int l, int t, int oldl, int oldt);
    }
}
