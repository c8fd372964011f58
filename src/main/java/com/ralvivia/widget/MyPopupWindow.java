/*
 * A focusable popup that lists each item's name as a single-choice row, with the first row
 * checked. The submit button reports the checked position, then closes the popup. Every close, by
 * submit or otherwise, reaches the dismiss listener.
 */
package com.ralvivia.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralvivia.R;
import com.ralvivia.modules.mine.activity.school.Item;

import java.util.ArrayList;
import java.util.List;

/* 单选列表弹窗：点确定回调选中的位置并关闭 */
public class MyPopupWindow extends PopupWindow {

    public interface OnSubmitListener {
        void onSubmit(int checkedPosition);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public MyPopupWindow(Context context, final OnSubmitListener submitListener, final OnDismissListener dismissListener, List<Item> list) {
        // The true flag makes the window focusable, so it takes key input such as back.
        super(View.inflate(context, R.layout.popup_window_list, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background is what lets the popup close on outside taps and the back key on
        // older platform versions.
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        List<String> names = new ArrayList<>();
        for (Item item : list) {
            names.add(item.name);
        }
        final ListView listView = (ListView) getContentView().findViewById(R.id.lv_popup);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, names));
        listView.setItemChecked(0, true);
        getContentView().findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitListener.onSubmit(listView.getCheckedItemPosition());
                // dismiss fires the dismiss listener set below, so onSubmit runs first and
                // onDismiss right after.
                dismiss();
            }
        });
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissListener.onDismiss();
            }
        });
    }

    /* 显示在view下方 */
    public void showPopupWindow(View view) {
        showAsDropDown(view);
    }
}
