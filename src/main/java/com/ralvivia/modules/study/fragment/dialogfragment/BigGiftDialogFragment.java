/*
 * Frameless dialog for a reached treasure box. It shows the coin count from the Parcelable "data"
 * argument, and its claim button posts userCourseProgressId through ProgressAwardService. On
 * success it shows a toast, calls OnGiftGotListener and dismisses. On error it shows the message
 * as a toast and stays open, so the user can press claim again. setListener must be called before
 * a claim can succeed.
 */
package com.ralvivia.modules.study.fragment.dialogfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvivia.R;
import com.ralvivia.net.IOpenApiDataServiceCallback;
import com.ralvivia.net.response.course.CourseExcerciseWraper;
import com.ralvivia.net.service.excercise.ProgressAwardService;
import com.ralvivia.utils.UIUtils;

/**
 * 已达到、未领取的宝箱：显示参数"data"里的奖品，领取成功后通知监听者并关闭。
 */
public class BigGiftDialogFragment extends DialogFragment {
    /**
     * Saved in onCreateView so the click handler and network callbacks have the host activity as
     * their context.
     */
    private FragmentActivity mContext;
    private OnGiftGotListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.myDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_big_gift, null);
        mContext = getActivity();
        // Declared final so the claim click handler can read userCourseProgressId.
        final CourseExcerciseWraper.ProgressBean data = getArguments().getParcelable("data");
        TextView tvGift = (TextView) view.findViewById(R.id.tv_gift);
        // With awardCoin 50, the text reports 50 coins.
        tvGift.setText("宝箱里有" + data.awardCoin + "个金币");
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.btn_get).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressAwardService service = new ProgressAwardService(mContext);
                // The callback is raw, so the success payload arrives as Object and is not read;
                // only success or failure matters.
                service.setCallback(new IOpenApiDataServiceCallback() {
                    @Override
                    public void onGetData(Object data) {
                        UIUtils.showToast(mContext, "领取成功");
                        // The listener runs before dismiss, so the caller is notified while the
                        // dialog is still attached.
                        listener.onGiftGot();
                        dismiss();
                    }

                    @Override
                    public void onGetError(int errorCode, String errorMsg, Throwable error) {
                        UIUtils.showToast(mContext, errorMsg);
                    }
                });
                // With userCourseProgressId 7, this posts userCourseProgressId=7.
                service.postLogined("userCourseProgressId=" + data.userCourseProgressId, false);
            }
        });
        return view;
    }

    public void setListener(OnGiftGotListener listener) {
        this.listener = listener;
    }

    public interface OnGiftGotListener {
        void onGiftGot();
    }
}
