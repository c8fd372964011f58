/*
 * Frameless dialog announcing a newly earned medal. It reads a serialized LevelBean from the
 * "levelBean" argument, shows a fixed title, joins the medal name and description, and loads the
 * medal image with Glide. It reuses the shared tip layout and makes that layout's image view
 * visible.
 */
package com.ralvivia.modules.mine.fragment.dialogFragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvivia.R;
import com.ralvivia.net.response.user.GetMedalListResponse;

/* 获得新勋章：显示参数levelBean中的勋章 */
public class MedalYesDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.myDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_tip, null);
        // The argument must be present and hold a LevelBean. Its name and description are shown on
        // two lines, separated by a newline.
        GetMedalListResponse.DataBean.LevelBean levelBean = (GetMedalListResponse.DataBean.LevelBean) getArguments().getSerializable("levelBean");
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.medal_get);
        ((TextView) view.findViewById(R.id.tv_content)).setText(levelBean.medalName + "\n" + levelBean.medalDesc);
        ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
        // The tip layout is shared with text-only dialogs, which do not touch this view; here it
        // is made visible so the medal image shows.
        ivImage.setVisibility(View.VISIBLE);
        Glide.with(this).load(levelBean.medalImg).into(ivImage);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
