/*
 * Overlays one of three full-size status views (a spinner, an empty message and a tappable error
 * message) on top of the layout's own children. The constructor builds all three in code and adds
 * them hidden. onFinishInflate raises them above any children inflated from XML. showLoading,
 * showEmpty, showError and hide all route through one private show(View), so at most one status
 * view is visible at a time. A tap on the error view is passed to whatever OnErrorClickListener is
 * set at that moment.
 */
package cn.jalvozo.androidkit.statuslayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows a loading, empty or error view over its content; hide() removes them.
 * The status views are built in code, fill the layout and have a white background.
 */
public class StatusLayout extends FrameLayout {

    /**
     * Callback for a tap on the error view, typically used to start a reload.
     */
    public interface OnErrorClickListener {
        void onErrorClick();
    }

    /**
     * The three status views are created once in the constructor and reused; they are never
     * removed or rebuilt.
     */
    private View loadingView;
    private View emptyView;
    private View errorView;
    private OnErrorClickListener onErrorClickListener;

    public StatusLayout(Context context) {
        this(context, null);
    }

    public StatusLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The spinner is wrapped in a full-size frame, so it stays centred while the frame covers
        // the content.
        FrameLayout loading = new FrameLayout(context);
        ProgressBar progressBar = new ProgressBar(context);
        loading.addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingView = loading;

        emptyView = createText(context, "暂无数据");

        errorView = createText(context, "加载失败，点击重试");
        // The listener field is read at click time rather than captured, so
        // setOnErrorClickListener may be called before or after construction; with no listener
        // set, the tap does nothing.
        errorView.setOnClickListener(v -> {
            if (onErrorClickListener != null) {
                onErrorClickListener.onErrorClick();
            }
        });

        // Each status view is clickable, so while one is shown it consumes touches instead of
        // passing them to the content beneath. All three start GONE, so the content shows until a
        // show method is called.
        for (View view : new View[]{loadingView, emptyView, errorView}) {
            view.setBackgroundColor(Color.WHITE);
            view.setClickable(true);
            view.setVisibility(GONE);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    private TextView createText(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children from XML were added after the status views: keep the status views on top.
        loadingView.bringToFront();
        emptyView.bringToFront();
        errorView.bringToFront();
    }

    public void setOnErrorClickListener(OnErrorClickListener listener) {
        this.onErrorClickListener = listener;
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }

    public void hide() {
        show(null);
    }

    /**
     * Exactly the matching view becomes VISIBLE and the other two go GONE. For example,
     * showEmpty() followed by showError() hides the empty view. Passing null, as hide() does,
     * matches none and hides all three.
     */
    private void show(View view) {
        loadingView.setVisibility(view == loadingView ? VISIBLE : GONE);
        emptyView.setVisibility(view == emptyView ? VISIBLE : GONE);
        errorView.setVisibility(view == errorView ? VISIBLE : GONE);
    }
}
