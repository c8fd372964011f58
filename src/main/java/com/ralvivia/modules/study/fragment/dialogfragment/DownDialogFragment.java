/*
 * Frameless confirmation dialog. The close icon only dismisses it. The confirm button calls the
 * OnClickListener passed to setOnClickListener and then dismisses. The listener must be set before
 * confirm is pressed.
 */
package com.ralvivia.modules.study.fragment.dialogfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvivia.R;

/**
 * 询问是否缓存本章节的全部视频，确定后回调监听者并关闭。
 */
public class DownDialogFragment extends DialogFragment {
    /**
     * Kept only in this field and not in arguments, so a fragment the system recreates, for
     * example after rotation, starts without it.
     */
    private OnClickListener onClickListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.myDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_down, null);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so the caller's work starts while the dialog
                // is still attached.
                onClickListener.onClick();
                dismiss();
            }
        });
        return view;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onClick();
    }
}
