/*
 * Shows a purchase dialog for one course and starts fetching that course's order id in the
 * background as soon as the view is built. The user can leave in three ways. Direct payment opens
 * the payment screen with only the course id. The about link opens an introduction page when
 * startup data supplies its URL. Parents pay asks the prepay service for share parameters for the
 * fetched order and sends a payment link through WeChat, else QQ, else a QR code dialog. A
 * successful share is logged to the server, with QQ reported by the share callback and WeChat by a
 * local broadcast, and orderId is the state these paths share.
 */
package com.ralvivia.modules.study.fragment.dialogfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivia.R;
import com.ralvivia.base.BaseApplication;
import com.ralvivia.modules.course.activity.PaymentActivity;
import com.ralvivia.modules.course.dialog.ParentsPayDialogFragment;
import com.ralvivia.modules.study.activity.AboutParentsPayActivity;
import com.ralvivia.net.IOpenApiDataServiceCallback;
import com.ralvivia.net.response.account.StartupResponse;
import com.ralvivia.net.response.course.CourseOrderResponse;
import com.ralvivia.net.response.course.PrePayResponse;
import com.ralvivia.net.service.account.ParentsPayLogService;
import com.ralvivia.net.service.course.CourseOrderService;
import com.ralvivia.net.service.course.PrePayService;
import com.ralvivia.utils.UIUtils;
import com.ralvivia.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.Map;

public class BuyDialogFragment extends DialogFragment {
    private View mView;
    /**
     * The hosting activity, captured in onCreateView; every service call, toast, activity start
     * and fragment transaction goes through it, so none of them can run before the view exists.
     */
    private FragmentActivity mContext;
    /**
     * Kept so onDestroy can close the share started by sharedToPay.
     */
    private ShareAction shareAction;
    private String title1;
    private String title2;
    private String chpIntroduceUrl;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Pay configuration from the prepay response; the keys read are shareUrl, qrCodeUrl, shareImg,
     * shareTitle and shareDesc.
     */
    private Map<String, String> payParams;
    /**
     * Stays null until getOrder's callback succeeds; both the parents pay button and startPay
     * refuse to continue while it is empty.
     */
    private String orderId;
    /** Set when parents pay starts: the WeChat share ends after the dialog has closed. */
    private boolean parentsPayStarted;

    /**
     * A WeChat share success comes in as the local broadcast "weixin_shared_success" rather than
     * through UMShareListener. It is logged with shareType 1, and ignored while no order id has
     * arrived. Once it has logged, the receiver unregisters itself.
     */
    private BroadcastReceiver weixinSharedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast that arrives before the order id is dropped, but the receiver stays
            // registered, so a later share success can still be logged.
            if (TextUtils.isEmpty(orderId)) {
            } else {
                sharedSuccess(orderId, 1);
                // Unregistering here means one registration logs at most one WeChat share.
                localBroadcastManager.unregisterReceiver(this);
            }

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, with the look supplied by the app's own dialog theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.myDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_fragment_buy, null);
        mContext = getActivity();

        // Arguments must be set before showing: a null bundle throws here, and a missing courseId
        // reads as 0.
        Bundle bundle = getArguments();
        String title = bundle.getString("title");
        int videoId = bundle.getInt("videoId");
        final int courseId = bundle.getInt("courseId");
        String price = bundle.getString("price");

        TextView tvTitle = (TextView) mView.findViewById(R.id.tv_title);
        TextView tvPrice = (TextView) mView.findViewById(R.id.tv_price);
        Button btnBuy = (Button) mView.findViewById(R.id.btn_buy);
        Button btnBuyParents = (Button) mView.findViewById(R.id.btn_buy_parents);
        TextView tvAbout = (TextView) mView.findViewById(R.id.tv_about);
        ImageView ivClose = (ImageView) mView.findViewById(R.id.iv_close);

        tvTitle.setText(title);
        // The price string is shown exactly as passed, so "9.9" displays as ￥9.9 without any
        // formatting.
        tvPrice.setText("￥" + price);
        // Registered each time the view is created and unregistered in onDestroy, unless parents
        // pay has started: then it stays until the WeChat share is logged.
        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        localBroadcastManager.registerReceiver(weixinSharedReceiver, new IntentFilter("weixin_shared_success"));
        // Asynchronous, so orderId may still be null when the user taps parents pay; that case
        // only shows a toast.
        getOrder(courseId);
        StartupResponse.DataBean dataBean = BaseApplication.getStartupDataBean();
        // An empty URL here makes the about link just close the dialog.
        chpIntroduceUrl = dataBean.chpIntroduceUrl;

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(mContext, "course_item_close_pay_dialog");
                dismiss();
            }
        });
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "course_item_pay_immediately");
                // Only the course id is passed on; the order fetched by getOrder is not handed to
                // the payment screen.
                Intent intent = new Intent(mContext, PaymentActivity.class);
                intent.putExtra("courseId", courseId);
                mContext.startActivity(intent);
                dismiss();
            }
        });

        /**
         * 跳转到关于家长支付页面
         */
        tvAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(chpIntroduceUrl)) {
                    Intent intent = new Intent(mContext, AboutParentsPayActivity.class);
                    intent.putExtra("chpIntroduceUrl",chpIntroduceUrl);
                    startActivity(intent);
                }
                // Runs whether or not the introduction page could be opened.
                dismiss();
            }
        });
        btnBuyParents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "course_item_parents_pay");
                if (TextUtils.isEmpty(orderId)) {
                    UIUtils.showToast(mContext, "无下单信息，不能支付！");
                } else {
                    // Set before dismiss so that onDestroy leaves the WeChat receiver registered
                    // while the share is still in progress.
                    parentsPayStarted = true;
                    // payType 2 selects parents pay in the prepay request.
                    startPay(orderId, 2);
                    dismiss();
                }
            }
        });
        return mView;
    }

    public BuyDialogFragment() {

    }

    /**
     * Posts the course id as a logged-in request and stores the returned order id in the field; on
     * error the server message is toasted and orderId stays null. For example, course 12 posts
     * "courseId=12".
     */
    private void getOrder(final int courseId) {
        CourseOrderService orderService = new CourseOrderService(mContext);
        orderService.setCallback(new IOpenApiDataServiceCallback<CourseOrderResponse>() {
            @Override
            public void onGetData(CourseOrderResponse data) {
                orderId = data.data.appCourseOrderDetailVo.orderId;
            }

            @Override
            public void onGetError(int errorCode, String errorMsg, Throwable error) {
                UIUtils.showToast(mContext, errorMsg);
            }
        });
        orderService.postLogined("courseId=" + courseId, false);
    }

    /**
     * Requests pay parameters for the order, then chooses how to deliver the link. An empty
     * orderId stops here with a toast. The outcome depends on what is installed and what the
     * server returns.
     */
    private void startPay(final String orderId, int payType) {

        if (TextUtils.isEmpty(orderId)) {

            UIUtils.showToast(mContext, "无下单信息，不能支付！");
        } else {
            PrePayService prePayService = new PrePayService(mContext);

            prePayService.setCallback(new IOpenApiDataServiceCallback<PrePayResponse>() {
                @Override
                public void onGetData(PrePayResponse data) {
                    int payType = data.data.courseOrderPayVo.payType;
                    payParams = data.data.courseOrderPayVo.payCfg;

                    // WeChat is preferred, then QQ; the QR dialog is used only when neither app is
                    // installed.
                    if (Utils.checkApkExist(mContext, "com.tencent.mm")) {
                        sharedToPay(payParams, SHARE_MEDIA.WEIXIN);
                    } else if (Utils.checkApkExist(mContext, "com.tencent.mobileqq")) {
                        sharedToPay(payParams, SHARE_MEDIA.QQ);
                    } else {
                        if (payParams != null && orderId != null) {
                            String shareUrl = payParams.get("shareUrl");
                            String qrCodeUrl = payParams.get("qrCodeUrl");
                            // The fallback needs both a share URL and a QR code URL; if either is
                            // empty, nothing is shown and no error is reported.
                            if (!TextUtils.isEmpty(shareUrl) && !TextUtils.isEmpty(qrCodeUrl)) {
                                ParentsPayDialogFragment parentsPayDialogFragment = new ParentsPayDialogFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("shareUrl", shareUrl);
                                bundle.putString("orderId", orderId);
                                bundle.putString("qrCodeUrl", qrCodeUrl);
                                parentsPayDialogFragment.setArguments(bundle);
                                // Shown on the activity's fragment manager because this dialog is
                                // dismissed right after startPay returns.
                                parentsPayDialogFragment.show(mContext.getSupportFragmentManager(), "parentspay");
                            }
                        }
                    }
                }

                @Override
                public void onGetError(int errorCode, String errorMsg, Throwable error) {
                    UIUtils.showToast(mContext, errorMsg);
                }
            });
            // The values are concatenated without URL encoding; order "A1" with payType 2 posts
            // "orderId=A1&payType=2".
            prePayService.postLogined("orderId=" + orderId + "&payType=" + payType, false);
        }
    }

    /**
     * Builds a web-link share from payParams and sends it to the given platform. When the server
     * omits shareImg or shareDesc, the thumbnail and description come from the app's package name.
     * For any other package, image stays null and desc keeps whatever the server sent.
     */
    private void sharedToPay(Map<String, String> payParams, SHARE_MEDIA share_media) {
        String shareImageUrl = payParams.get("shareImg");
        String shareTitle = payParams.get("shareTitle");
        String desc = payParams.get("shareDesc");
        String shareUrl = payParams.get("shareUrl");
        UMImage image = null;
        String packageName = mContext.getPackageName();
        if (!TextUtils.isEmpty(shareImageUrl)) {
            image = new UMImage(mContext, shareImageUrl);
        }else{
            if (packageName.equals("com.ralvivia")){
                image = new UMImage(mContext, R.mipmap.icon_physic);
            }else if (packageName.equals("com.lswuyou.chymistmaster")){
                image = new UMImage(mContext, R.mipmap.icon_chemistory);
            }else if (packageName.equals("com.lswuyou.mathmaster")){
                image = new UMImage(mContext, R.mipmap.icon_math);
            }
        }
        if (TextUtils.isEmpty(desc)) {

            if (packageName.equals("com.ralvivia")){
                desc = "物理大师，科技、教育、艺术跨界融合，教师必备课堂教学大片。";

            }else if (packageName.equals("com.lswuyou.chymistmaster")){
                desc = "化学大师，科技、教育、艺术跨界融合，教师必备课堂教学大片。";


            }else if (packageName.equals("com.lswuyou.mathmaster")){
                desc = "数学大师，科技、教育、艺术跨界融合，教师必备课堂教学大片。";

            }
        }
        // The link, title and description are used exactly as the server sent them.
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(shareTitle);
        web.setDescription(desc);
        web.setThumb(image);

        shareAction = new ShareAction(mContext);
        shareAction.setPlatform(share_media).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                Log.d("plat", "platform" + platform);

                UIUtils.showToast(mContext, "分享成功啦");
                // Only QQ is logged from this callback, with shareType 0, because WeChat success
                // is logged by the broadcast receiver; logging both would count a WeChat share
                // twice.
                if (platform == SHARE_MEDIA.QQ) {
                    sharedSuccess(orderId, 0);
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                UIUtils.showToast(mContext, "分享失败啦");
                if (t != null) {
                    Log.d("throw", "throw:" + t.getMessage());
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                UIUtils.showToast(mContext, "分享取消了");
            }
        }).withMedia(web).share();
    }

    /**
     * Reports a share to the server and ignores the response. Both callbacks are empty, so a
     * failed log goes unnoticed. Example: order "A1" shared on WeChat posts
     * "orderNum=A1&shareType=1".
     */
    private void sharedSuccess(String orderNumber, int shareType) {
        ParentsPayLogService parentsPayLogService = new ParentsPayLogService(mContext);
        parentsPayLogService.setCallback(new IOpenApiDataServiceCallback() {
            @Override
            public void onGetData(Object data) {

            }

            @Override
            public void onGetError(int errorCode, String errorMsg, Throwable error) {

            }
        });
        parentsPayLogService.postLogined("orderNum=" + orderNumber + "&shareType=" + shareType, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is nulled after unregistering, so a later check skips it. When parents pay
        // has started, the receiver is left for the broadcast to remove.
        if (weixinSharedReceiver != null && !parentsPayStarted) {
            localBroadcastManager.unregisterReceiver(weixinSharedReceiver);
            weixinSharedReceiver = null;
        }
        if (shareAction != null) {
            // Releases the share started by sharedToPay, if any.
            shareAction.close();
        }
    }
}
