/*
 * Shows a title-less dialog holding only a spinning ProgressBar; showDialog routes a user cancel
 * to the caller's listener before showing, and dismissDialog closes it without calling that
 * listener.
 */
package com.ralvivia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.ProgressBar;

/* 加载中的转圈对话框，用户可以取消 */
public class ProgressLoadingDialog extends Dialog {

    public ProgressLoadingDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
    }

    public void showDialog(final onCancelListener listener) {
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
        show();
    }

    public void dismissDialog() {
        dismiss();
    }

    public interface onCancelListener {
        void onCancel();
    }
}
