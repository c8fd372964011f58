/*
 * Frameless dialog that loads a QR code image with Glide from the "qrCodeUrl" argument, shows the
 * "shareUrl" text, and closes on the close icon. Callers must set arguments holding both keys
 * before showing it.
 */
package com.ralvivia.modules.course.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvivia.R;

/* 家长代付：显示代付二维码qrCodeUrl和链接shareUrl */
public class ParentsPayDialogFragment extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the standard dialog frame, so only the inflated layout and the
        // myDialogTheme theme shape how it looks.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.myDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_parents_pay, null);
        Bundle bundle = getArguments();
        // Glide is bound to this fragment, so the load follows the fragment's lifecycle.
        Glide.with(this).load(bundle.getString("qrCodeUrl")).into((ImageView) view.findViewById(R.id.iv_qrcode));
        ((TextView) view.findViewById(R.id.tv_share_url)).setText(bundle.getString("shareUrl"));
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
