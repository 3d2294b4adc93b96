/*
 * Clips an ImageView's drawing to a rounded rectangle the size of the view.
 */
package cn.talvetec.zhaobu.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with rounded corners (5dp).
 */
public class CornerImageView extends ImageView {

    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final float radius;

    public CornerImageView(Context context) {
        this(context, null);
    }

    public CornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Radius in pixels is 5dp times the screen density, e.g. 15px at density 3.0.
        radius = 5 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on each draw so the clip follows the current size.
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Clipping must come before super.onDraw, or the image would be drawn with square corners.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
