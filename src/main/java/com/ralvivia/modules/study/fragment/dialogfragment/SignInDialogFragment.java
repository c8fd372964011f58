/*
 * Frameless sign-in dialog. Creating its view immediately posts through SignInService, then shows
 * either the response msg or the error message in the content text. Any dismissal, by the close
 * icon or otherwise, calls the optional OnDismissListener, so the caller learns when the dialog
 * has closed.
 */
package com.ralvivia.modules.study.fragment.dialogfragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvivia.R;
import com.ralvivia.net.IOpenApiDataServiceCallback;
import com.ralvivia.net.response.Response;
import com.ralvivia.net.service.user.SignInService;

/* 签到：打开即签到并显示结果，关闭时通知调用方 */
public class SignInDialogFragment extends DialogFragment {
    private OnDismissListener onDismissListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.myDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_tip, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.sign_in);
        // Declared final so the asynchronous callbacks can write the result into it.
        final TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The request is sent each time onCreateView runs, so a recreated view sends it again.
        SignInService service = new SignInService(getActivity());
        service.setCallback(new IOpenApiDataServiceCallback<Response>() {
            @Override
            public void onGetData(Response data) {
                // Only the plain msg field of the response is shown; no data is read.
                tvContent.setText(data.msg);
            }

            @Override
            public void onGetError(int errorCode, String errorMsg, Throwable error) {
                tvContent.setText(errorMsg);
            }
        });
        service.postLogined("", false);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is optional; without it, dismissing does nothing extra.
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
