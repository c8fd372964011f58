/*
 * Frameless dialog for a treasure box not yet reached. It reads a ProgressBean from the "data"
 * argument, states how many exercises are still needed, and closes on the close icon.
 */
package com.ralvivia.modules.study.fragment.dialogfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvivia.R;
import com.ralvivia.net.response.course.CourseExcerciseWraper;

/**
 * 还没达到的宝箱：告诉用户离参数"data"的目标还差几次练习。
 */
public class SectionBoxDialogFragment extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.myDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_section_box, null);
        CourseExcerciseWraper.ProgressBean data = getArguments().getParcelable("data");
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        // The remaining count is targetCount minus completeCount, used as it is; a target of 10
        // with 7 done shows 3.
        tvContent.setText("再完成" + (data.targetCount - data.completeCount) + "次练习就能打开宝箱啦");
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
