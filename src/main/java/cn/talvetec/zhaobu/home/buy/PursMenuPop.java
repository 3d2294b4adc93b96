/*
 * Drop-down menu with two entries, shown under the header's more button. Each entry dismisses the
 * popup and then calls doSearch or doShare on the activity passed in.
 */
package cn.talvetec.zhaobu.home.buy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.util.MyTool;

// 搜索，分享
class PursMenuPop extends PopupWindow {

    PursMenuPop(final PurListActivity activity) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the width and height set below decide its size.
        View layout = inflater.inflate(R.layout.pop_pursmenu, null);
        setContentView(layout);

        //popupWindow 的宽度和高度
        setWidth(MyTool.dp2px(activity, 100));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focusable so it takes key input and the back key closes it before reaching the activity.
        setFocusable(true);
        setOutsideTouchable(true); //点击外部时popupWindow就消失
        update();

        //使之点击外部时消失，显示背景效果
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#ffffff"));
        setBackgroundDrawable(dw);

        // 搜索
        layout.findViewById(R.id._search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                activity.doSearch();
            }
        });
        // 分享
        layout.findViewById(R.id._share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                activity.doShare();
            }
        });
    }

    void showPopupWindow(View anchor) {
        if (!isShowing()) {
            // 以下拉方式显示popupWindow
            showAsDropDown(anchor, 0, 10);
        } else {
            // A second call on a showing popup hides it, so the call acts as a toggle.
            dismiss();
        }
    }
}
