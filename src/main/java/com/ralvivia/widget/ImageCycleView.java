/*
 * Builds one ImageView per URL and lets the listener load each image and handle clicks. The views
 * are shown in a ViewPager that a self-reposting handler task advances every three seconds. Call
 * setImageResources first; startImageCycle begins the loop and pushImageCycle stops it.
 */
package com.ralvivia.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/* 轮播图：每个地址一页，定时翻页 */
public class ImageCycleView extends FrameLayout {
    private static final long CYCLE_DELAY = 3000;
    private ViewPager mViewPager;
    private final List<ImageView> mImageViews = new ArrayList<>();
    /**
     * Bound to the looper of the thread that built the view, so the cycle task changes the pager
     * on that thread.
     */
    private final Handler mHandler = new Handler();

    public interface ImageCycleViewListener {
        void onImageClick(int position, View imageView);

        void displayImage(String imageURL, ImageView imageView);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager);
    }

    public void setImageResources(ArrayList<String> imageUrlList, final ImageCycleViewListener listener) {
        // Clearing first lets the method run again with new URLs; a fresh adapter is set below.
        mImageViews.clear();
        for (int i = 0; i < imageUrlList.size(); i++) {
            // Copied into a final local so each click reports its own page index.
            final int position = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onImageClick(position, v);
                }
            });
            listener.displayImage(imageUrlList.get(i), imageView);
            mImageViews.add(imageView);
        }
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mImageViews.get(position));
                return mImageViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view lets instantiateItem add the same instance again later; adding
                // a view that still has a parent throws.
                container.removeView((View) object);
            }
        });
    }

    /* 开始轮播 */
    public void startImageCycle() {
        // Removing first keeps repeated starts from queueing a second loop that would page twice
        // as fast.
        mHandler.removeCallbacks(mCycleTask);
        mHandler.postDelayed(mCycleTask, CYCLE_DELAY);
    }

    /* 停止轮播 */
    public void pushImageCycle() {
        mHandler.removeCallbacks(mCycleTask);
    }

    private final Runnable mCycleTask = new Runnable() {
        @Override
        public void run() {
            if (mImageViews.size() > 1) {
                // Example with 3 pages: from index 2, (2 + 1) % 3 = 0 returns to the first page.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImageViews.size());
            }
            // Reposts even with one page or none, so the loop runs until pushImageCycle removes
            // it.
            mHandler.postDelayed(this, CYCLE_DELAY);
        }
    };
}
