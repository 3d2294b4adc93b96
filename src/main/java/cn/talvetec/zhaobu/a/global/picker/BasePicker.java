/*
 * Base class for full-width pop-up pickers drawn as an overlay inside the activity's decor view.
 * The constructor inflates a translucent root with an inner content container, which subclasses
 * fill through getContainerLayout, and wires up dismissal by the back key and by touches outside
 * the content. show attaches the root and plays the optional in-animation. dismiss plays the
 * optional out-animation, then detaches the root in a posted task, while the isShowing and
 * dismissing flags stop repeated show or dismiss calls. Animations take effect only if they are
 * set before the call that plays them.
 */
package cn.talvetec.zhaobu.a.global.picker;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import cn.talvetec.zhaobu.R;

/**
 * @描述：选择器基类（百分之百宽度）
 */
public class BasePicker {
    protected Activity mActivity;//上下文
    private ViewGroup rootView;//根布局
    private ViewGroup decorView;//activity顶级布局
    private ViewGroup contentContainer;//内容布局
    private Animation inAnim, outAnim;//入场、退场动画
    /**
     * Cleared only inside the posted removal, together with dismissing.
     */
    private boolean isShowing;//是否正在显示中
    /**
     * Blocks a second dismiss while the out-animation or the posted removal is still pending.
     */
    private boolean dismissing;//是否正在关闭弹窗中

    public BasePicker(Activity context) {
        initView(context);
    }

    /**
     * 初始化数据
     */
    private void initView(Activity context) {
        this.mActivity = context;
        this.decorView = (ViewGroup) context.getWindow().getDecorView();
        // Inflated with decorView as parent so layout params resolve, but not attached here; show
        // attaches it.
        this.rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.picker_base, decorView, false);
        this.rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Semi-transparent black scrim over the activity behind the picker.
        this.rootView.setBackgroundColor(0x55000000);
        this.contentContainer = rootView.findViewById(R.id.contentContainer);
        setKeyBackCancelable();//监听返回键触发关闭事件
        setOutSideCancelable();//点击外部关闭弹窗
    }

    /**
     * 设置入场、退场动画
     */
    protected void setInAnim(Animation inAnim) {
        this.inAnim = inAnim;
    }

    protected void setOutAnim(Animation outAnim) {
        this.outAnim = outAnim;
    }

    /**
     * 点击外部取消弹窗
     */
    private void setOutSideCancelable() {
        if (rootView != null) {
            View outSide = rootView.findViewById(R.id.outerContainer);
            outSide.setClickable(true);
            // Dismisses on the first touch-down outside the content. Returning false lets the
            // touch continue, and the up event still triggers performClick.
            outSide.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismiss();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                return false;
            });
        }
    }

    /**
     * 监听返回键触发关闭事件
     */
    private void setKeyBackCancelable() {
        // The root must be focusable in touch mode to receive the back key, which is why show
        // requests focus for it.
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        rootView.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && isShowing()) {
                    dismiss();
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * 判断弹窗是否正在展示中
     *
     * @return 弹窗是否正在展示中
     */
    public boolean isShowing() {
        // True while the root is attached or while a removal is still pending, so show cannot add
        // the root again before the posted removal runs.
        return rootView.getParent() != null || isShowing;
    }

    /**
     * 展示弹窗
     */
    public void show() {
        if (isShowing()) {
            return;
        }
        isShowing = true;
        decorView.addView(rootView);
        if (inAnim != null) {
            contentContainer.startAnimation(inAnim);
        }
        rootView.requestFocus();  //接受监听返回键的请求
    }

    /**
     * 关闭弹窗
     */
    public void dismiss() {
        if (dismissing) {
            return;
        }
        if (outAnim != null) {
            outAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    dismissImmediately();
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            contentContainer.startAnimation(outAnim);
        } else {
            dismissImmediately();
        }
        // Set after dismissal starts. The removal is posted, so it cannot run and clear this flag
        // before this line.
        dismissing = true;
    }

    /**
     * 立即关闭弹窗
     */
    private void dismissImmediately() {
        // Removal runs on a later pass of the message loop, after dismiss has set dismissing. Both
        // flags reset there, which allows a new show.
        decorView.post(() -> {
            decorView.removeView(rootView);
            isShowing = false;
            dismissing = false;
        });
    }

    /**
     * 获取内容布局容器
     *
     * @return 返回内容布局容器
     */
    protected ViewGroup getContainerLayout() {
        return contentContainer;
    }

    /**
     * 获取view在屏幕上的作标位置
     *
     * @param view view
     * @return 返回view在屏幕上的作标位置
     */
    protected int[] getLocationOnScreen(View view) {
        // Index 0 holds x and index 1 holds y, in screen pixels.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }
}
