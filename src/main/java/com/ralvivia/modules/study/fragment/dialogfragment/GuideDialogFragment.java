/*
 * Shows a full-screen, four-step guide over a background chosen by package name. Each tap on the
 * image replaces it with the next step, and the tap on the fourth step notifies the listener and
 * closes the dialog. Every image is decoded downsampled toward screen size to limit memory. The
 * preference flag marking the guide as shown is written when the view is created, and bitmaps are
 * recycled as they are replaced and again in onDestroy.
 */
package com.ralvivia.modules.study.fragment.dialogfragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvivia.R;
import com.ralvivia.base.BaseApplication;
import com.ralvivia.utils.BitmapUtils;
import com.ralvivia.utils.SpUtils;

public class GuideDialogFragment extends DialogFragment {

    private View mView;
    private OndismissListener ondismissListener;
    /**
     * Index of the step on screen, from 0 to 3; a tap while it is 3 ends the guide.
     */
    private int guide = 0;
    /**
     * Stays null for a package that matches none of the three names, and then the view keeps its
     * layout background.
     */
    private Bitmap bitmapBg;
    private Bitmap bitmapTemp;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_fragment_guide, null);
        int screenWidth = BaseApplication.getScreenWidth();
        int screenHeight = BaseApplication.getScreenHeight();
        String packageName = getContext().getPackageName();
        if ("com.ralvivia".equals(packageName)) {
            bitmapBg = decodeSampledBitmapFromResource(getResources(), R.mipmap.guide_background, screenWidth, screenHeight);
            Drawable drawable = new BitmapDrawable(getResources(), bitmapBg);
            mView.setBackground(drawable);
        } else if ("com.lswuyou.chymistmaster".equals(packageName)) {
            bitmapBg = decodeSampledBitmapFromResource(getResources(), R.mipmap.chem_guide_background, screenWidth, screenHeight);
            Drawable drawable = new BitmapDrawable(getResources(), bitmapBg);
            mView.setBackground(drawable);
        } else if ("com.lswuyou.mathmaster".equals(packageName)) {
            bitmapBg = decodeSampledBitmapFromResource(getResources(), R.mipmap.math_guide_background, screenWidth, screenHeight);
            Drawable drawable = new BitmapDrawable(getResources(), bitmapBg);
            mView.setBackground(drawable);
        }
        final ImageView ivGuide = (ImageView) mView.findViewById(R.id.image_guide);
        // Written before any tap, so the guide counts as shown even if the user leaves after the
        // first image.
        SpUtils.putBoolean(getActivity(), "is_new_guide_show", true);
        // 图片太大会造成内存溢出，此处做了特别处理
         Bitmap bitmap = decodeSampledBitmapFromResource(getResources(), R.mipmap.guide1, screenWidth, screenHeight);
        ivGuide.setImageBitmap(bitmap);
        ivGuide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each step recycles the previous bitmap before decoding the next, so no two of
                // the later step images are held at once.
                if (guide == 0) {
                    guide = 1;
                    if (bitmapTemp != null && !bitmapTemp.isRecycled()) {
                        bitmapTemp.recycle();
                        bitmapTemp = null;
                    }

                    bitmapTemp = decodeSampledBitmapFromResource(getResources(), R.mipmap.guide2, screenWidth, screenHeight);

                    ivGuide.setImageBitmap(bitmapTemp);

                } else if (guide == 1) {
                    guide = 2;
                    if (bitmapTemp != null && !bitmapTemp.isRecycled()) {
                        bitmapTemp.recycle();
                        bitmapTemp = null;
                    }

                    bitmapTemp = decodeSampledBitmapFromResource(getResources(), R.mipmap.guide3, screenWidth, screenHeight);
                    ivGuide.setImageBitmap(bitmapTemp);
                } else if (guide == 2) {
                    guide = 3;
                    if (bitmapTemp != null && !bitmapTemp.isRecycled()) {
                        bitmapTemp.recycle();
                        bitmapTemp = null;
                    }

                    bitmapTemp = decodeSampledBitmapFromResource(getResources(), R.mipmap.guide4, screenWidth, screenHeight);

                    ivGuide.setImageBitmap(bitmapTemp);
                } else if (guide == 3) {
                    if (bitmapTemp != null && !bitmapTemp.isRecycled()) {
                        bitmapTemp.recycle();
                        bitmapTemp = null;
                    }
                    // Only a hint to the runtime after the last step image is freed.
                    System.gc();
                    // Called before dismiss; a null listener is allowed.
                    if (ondismissListener != null) {
                        ondismissListener.onDismiss();
                    }
                    dismiss();
                }
            }
        });

        return mView;
    }

    public OndismissListener getOndismissListener() {
        return ondismissListener;
    }

    public void setOndismissListener(OndismissListener ondismissListener) {
        this.ondismissListener = ondismissListener;
    }

    public interface OndismissListener {
        void onDismiss();
    }

    /**
     * Decodes in two passes: the first reads only the image size, then a sample size from
     * BitmapUtils shrinks the real decode. With a sample size of 2, a 2000x1000 image decodes to
     * 1000x500.
     */
    public Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {

        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call returns no bitmap and only fills the size fields
        // of options.
        BitmapFactory.decodeResource(res, resId, options);
        // 调用BitmapUtils计算inSampleSize值
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeight);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Frees the last step image and the background when the fragment is destroyed, whether or
        // not the guide was finished.
        if (bitmapTemp != null) {
            bitmapTemp.recycle();
            bitmapTemp = null;
        }
        if (bitmapBg != null) {
            bitmapBg.recycle();
            bitmapBg = null;
        }
    }
}
