// Stands in for CardAdapterHelper of jameson's RecyclerViewCardGallery (not served by any registry).
package com.view.jameson.library;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/* 卡片宽度为列表宽度减去两侧露出的部分；首尾卡片加边距，使其能居中 */
public class CardAdapterHelper {
    static final int PAGE_PADDING = 8;
    static final int SHOW_SIDE_WIDTH = 32;

    public void onCreateViewHolder(ViewGroup parent, View itemView) {
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        lp.width = parent.getWidth() - dp(parent, 2 * (PAGE_PADDING + SHOW_SIDE_WIDTH));
        itemView.setLayoutParams(lp);
    }

    public void onBindViewHolder(View itemView, int position, int itemCount) {
        int padding = dp(itemView, PAGE_PADDING);
        itemView.setPadding(padding, 0, padding, 0);
        int side = dp(itemView, PAGE_PADDING + SHOW_SIDE_WIDTH);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        lp.setMargins(position == 0 ? side : 0, 0, position == itemCount - 1 ? side : 0, 0);
        itemView.setLayoutParams(lp);
    }

    static int dp(View view, int dp) {
        return (int) (dp * view.getResources().getDisplayMetrics().density + 0.5f);
    }
}
