/*
 * Shows a dialog with the current user's score and rank and a leaderboard, fetched once from the
 * server when the view is created. showRank posts the request and, in its callback, stores the
 * response in mRankInfo, fills the user figures and loads the points list. The two tab buttons
 * read only mRankInfo, so before a response arrives they change the selection but not the list.
 * Each tab click builds a fresh adapter from the stored lists. Both adapters bind the same row
 * layout through ViewHolder and open a friend profile when a row's name or avatar is tapped.
 */
package com.ralvivia.modules.study.fragment.dialogfragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvivia.R;
import com.ralvivia.base.MainActivity;
import com.ralvivia.modules.mine.activity.friend.FriendInfoActivity;
import com.ralvivia.net.IOpenApiDataServiceCallback;
import com.ralvivia.net.response.game.RankResponse;
import com.ralvivia.net.service.game.RankService;
import com.ralvivia.utils.UIUtils;
import com.ralvivia.widget.RoundImageView;

import java.util.List;

public class RankingDialogFragment extends DialogFragment{
    /**
     * Set from getActivity() in onCreate, so the host activity must be a MainActivity or the cast
     * fails. It serves as the context for RankService, toasts, Glide and the profile intents.
     */
    private MainActivity mContext;
    private View mView;
    private ListView lvRanking;
    private TextView tvIntegral;
    private TextView tvRanking;
    private TextView tvIntegralGold;
    /**
     * Assigned only in the network callback and holds the points list from the last response. The
     * tab handlers read mRankInfo directly rather than this field.
     */
    private List<RankResponse.DataBean.AppRankingVoBean.AppRankListVoBean.AppUserPointVoListBean> appUserPointVoList;
    private IntegralRankingAdapter mIntegralRankingAdapter;
    private GoldRankingAdapter mGoldRankingAdapter;
    /**
     * Stays null until onGetData runs, including after a failed request. Both tab handlers skip
     * their list and text updates while it is null.
     */
    private RankResponse.DataBean mRankInfo;
    private ProgressBar pbLoading;
    private TextView tvIntegralBtn;
    private TextView tvGoldBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it sits in onCreate
        // rather than onCreateView.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.myDialogTheme);

        mContext = (MainActivity) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view lookup is stored in a field here because the network callback and the tab
        // listeners update these views later.
        mView = inflater.inflate(R.layout.dialog_fragment_ranking, null);
        ImageView ivClose = (ImageView) mView.findViewById(R.id.iv_close);
        lvRanking = (ListView) mView.findViewById(R.id.lv_ranking);
        tvIntegral = (TextView) mView.findViewById(R.id.tv_integral);
        tvRanking = (TextView) mView.findViewById(R.id.tv_ranking);
        tvIntegralGold = (TextView) mView.findViewById(R.id.tv_integral_gold);
        pbLoading = (ProgressBar) mView.findViewById(R.id.pb_loading);
        tvIntegralBtn = (TextView) mView.findViewById(R.id.tv_integral_btn);
        tvGoldBtn = (TextView) mView.findViewById(R.id.tv_gold_btn);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvIntegralBtn.setSelected(true);//默认选择积分布局,默认调用积分排行榜数据
        // Runs only after pbLoading and the text views are assigned, since showRank shows the
        // spinner at once and the callback writes to the text views.
        showRank();
        // Switches to points without a new request. It resets the label, the user's points and
        // points rank, and rebuilds the list from the stored response.
        tvIntegralBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvIntegralBtn.setSelected(true);
                tvGoldBtn.setSelected(false);
                if (mRankInfo != null) {
                    tvIntegralGold.setText("我的积分:");
                    mIntegralRankingAdapter = new IntegralRankingAdapter(mRankInfo.AppRankingVo.appRankListVo.appUserPointVoList);
                    lvRanking.setAdapter(mIntegralRankingAdapter);
                    tvIntegral.setText("" + mRankInfo.AppRankingVo.userPoint);
                    tvRanking.setText("" + mRankInfo.AppRankingVo.userjfRank);
                }
            }
        });
        // Mirror of the points tab using the coin list, userCoin and userjbRank. Unlike the first
        // load, an empty or null coin list shows no toast; it just yields zero rows.
        tvGoldBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvIntegralBtn.setSelected(false);
                tvGoldBtn.setSelected(true);
                if (mRankInfo != null) {
                    tvIntegralGold.setText("我的金币:");
                    mGoldRankingAdapter = new GoldRankingAdapter(mRankInfo.AppRankingVo.appRankListVo.appuserGoldcoinVoList);
                    lvRanking.setAdapter(mGoldRankingAdapter);
                    tvIntegral.setText("" + mRankInfo.AppRankingVo.userCoin);
                    tvRanking.setText("" + mRankInfo.AppRankingVo.userjbRank);
                }
            }
        });
        return mView;
    }

    /**
     * Shows the spinner, registers the callback on a new RankService, then posts. The callback is
     * attached before postLogined so the response has a receiver.
     */
    private void showRank() {
        pbLoading.setVisibility(View.VISIBLE);
        RankService service = new RankService(mContext);
        service.setCallback(new IOpenApiDataServiceCallback<RankResponse>() {
            @Override
            public void onGetData(RankResponse data) {
                Log.d("PickerView", "加载完成：onGetData: " + data.msg);
                // Storing the response here is what later makes the tab buttons work, because
                // their handlers rebuild from mRankInfo alone.
                mRankInfo = data.data;
                // The empty prefix turns the number into a String. TextView.setText(int) would
                // treat a bare int as a string resource id. The user's figures are set even when
                // the list turns out empty.
                tvIntegral.setText("" + data.data.AppRankingVo.userPoint);
                tvRanking.setText("" + data.data.AppRankingVo.userjfRank);
                appUserPointVoList = data.data.AppRankingVo.appRankListVo.appUserPointVoList;
                // A null or empty points list shows a toast instead of the list; pbLoading is
                // hidden either way.
                if (appUserPointVoList != null && appUserPointVoList.size() != 0) {
                    mIntegralRankingAdapter = new IntegralRankingAdapter(appUserPointVoList);
                    lvRanking.setAdapter(mIntegralRankingAdapter);
                } else {
                    UIUtils.showToast(mContext, "网络出问题啦，请稍后再来哦！");
                }
                pbLoading.setVisibility(View.GONE);
            }

            @Override
            public void onGetError(int errorCode, String errorMsg, Throwable error) {
                // The spinner is hidden and mRankInfo stays null, so the tab buttons keep doing
                // nothing. Nothing in this class requests the data again.
                Log.e("PickerView", "加载失败：onGetData: " + errorMsg.toString());
                UIUtils.showToast(mContext, errorMsg);
                pbLoading.setVisibility(View.GONE);
            }
        });
        service.postLogined("", false);
    }

    /**
     * An inner class rather than static, so getView can call the fragment's getContext,
     * getResources and startActivity and use mContext. Rows appear in the list's order.
     */
    class IntegralRankingAdapter extends BaseAdapter {

        public List<RankResponse.DataBean.AppRankingVoBean.AppRankListVoBean.AppUserPointVoListBean> mlist;

        public IntegralRankingAdapter(List<RankResponse.DataBean.AppRankingVoBean.AppRankListVoBean.AppUserPointVoListBean> mlist) {
            this.mlist = mlist;
        }

        @Override
        public int getCount() {
            // A null list reports zero rows. getItem needs no null check because ListView asks
            // only for positions below getCount.
            return mlist == null ? 0 : mlist.size();
        }

        @Override
        public RankResponse.DataBean.AppRankingVoBean.AppRankListVoBean.AppUserPointVoListBean getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // A row is inflated only when no recycled view is offered. The holder saved in the
                // tag spares later binds the findViewById lookups.
                convertView = View.inflate(getContext(), R.layout.list_item_ranking, null);
                holder = new ViewHolder();
                holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
                holder.ivHeader = (RoundImageView) convertView.findViewById(R.id.iv_header);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvIntegral = (TextView) convertView.findViewById(R.id.tv_integral);
                holder.ivIntegralGold = (ImageView) convertView.findViewById(R.id.iv_integral_gold);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.ivIntegralGold.setImageResource(R.mipmap.jifen_);
            final RankResponse.DataBean.AppRankingVoBean.AppRankListVoBean.AppUserPointVoListBean item = getItem(position);
            // The rank text comes from the server's rankNum, while the medal styling below keys on
            // list position. Position 0 gets the first medal whatever its rankNum is.
            holder.tvNumber.setText(item.rankNum + "");
            holder.tvName.setText(item.nickname);
            holder.tvIntegral.setText(item.userPoint + "");
            // Glide is called only for a non-empty portrait; the placeholder shows while that
            // image loads. Without one, a recycled row drops the previous user's picture.
            if (!TextUtils.isEmpty(item.portrait)) {
                Glide.with(mContext).load(item.portrait)
                        .placeholder(R.drawable.user_head_block)
                        .into(holder.ivHeader);
            } else {
                Glide.clear(holder.ivHeader);
                holder.ivHeader.setImageResource(R.drawable.user_head_block);
            }
            // Both listeners are set again on every bind, so a recycled row opens the user now
            // shown rather than the one it last held. item is final so the anonymous listeners can
            // capture it. dtUserId is sent as a String extra.
            holder.tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(mContext, FriendInfoActivity.class);
                    intent.putExtra("dtUserId", item.dtUserId + "");
                    startActivity(intent);
                }
            });

            holder.ivHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, FriendInfoActivity.class);
                    intent.putExtra("dtUserId", item.dtUserId + "");
                    startActivity(intent);
                }
            });
            // Each branch sets the rank text colour, the rank background and the score colour. For
            // example, a row drawn at position 1 with the second medal and later reused at
            // position 7 falls to the else branch and gets a transparent background. Without that
            // reset it would keep the medal.
            if (position == 0) {
                holder.tvNumber.setTextColor(getResources().getColor(R.color.colorWhite));
                holder.tvNumber.setBackgroundResource(R.mipmap.paihangbang1);
                holder.tvIntegral.setTextColor(getResources().getColor(R.color.colorrank));
            } else if (position == 1) {
                holder.tvNumber.setTextColor(getResources().getColor(R.color.colorWhite));
                holder.tvIntegral.setTextColor(getResources().getColor(R.color.colorrank));
                holder.tvNumber.setBackgroundResource(R.mipmap.paihangbang2);
            } else if (position == 2) {
                holder.tvNumber.setTextColor(getResources().getColor(R.color.colorWhite));
                holder.tvNumber.setBackgroundResource(R.mipmap.paihangbang3);
                holder.tvIntegral.setTextColor(getResources().getColor(R.color.colorrank));
            } else {
                holder.tvNumber.setTextColor(getResources().getColor(R.color.colorDarkBlue));
                holder.tvNumber.setBackgroundColor(Color.TRANSPARENT);
                holder.tvIntegral.setTextColor(getResources().getColor(R.color.colorTitleBlue));
            }
            return convertView;
        }
    }

    /**
     * Same as IntegralRankingAdapter except that it shows coinValue and the gold icon.
     */
    class GoldRankingAdapter extends BaseAdapter {

        /**
         * Holds the coin entries, which expose coinValue instead of userPoint. The field may be
         * null, which getCount handles.
         */
        public List<RankResponse.DataBean.AppRankingVoBean.AppRankListVoBean.AppuserGoldcoinVoListBean> mlist;

        public GoldRankingAdapter(List<RankResponse.DataBean.AppRankingVoBean.AppRankListVoBean.AppuserGoldcoinVoListBean> mlist) {
            this.mlist = mlist;
        }

        @Override
        public int getCount() {
            return mlist == null ? 0 : mlist.size();
        }

        @Override
        public RankResponse.DataBean.AppRankingVoBean.AppRankListVoBean.AppuserGoldcoinVoListBean getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.list_item_ranking, null);
                holder = new ViewHolder();
                holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
                holder.ivHeader = (RoundImageView) convertView.findViewById(R.id.iv_header);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvIntegral = (TextView) convertView.findViewById(R.id.tv_integral);
                holder.ivIntegralGold = (ImageView) convertView.findViewById(R.id.iv_integral_gold);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The gold icon is set on every bind; the points adapter sets its own icon the same
            // way.
            holder.ivIntegralGold.setImageResource(R.mipmap._jinbi);
            final RankResponse.DataBean.AppRankingVoBean.AppRankListVoBean.AppuserGoldcoinVoListBean item = getItem(position);
            holder.tvNumber.setText(item.rankNum + "");
            holder.tvName.setText(item.nickname);
            holder.tvIntegral.setText(item.coinValue + "");
            // Same portrait handling as the points adapter. The clear-then-placeholder branch
            // stops a recycled row from showing another user's avatar.
            if (!TextUtils.isEmpty(item.portrait)) {
                Glide.with(mContext).load(item.portrait)
                        .placeholder(R.drawable.user_head_block)
                        .into(holder.ivHeader);
            } else {
                Glide.clear(holder.ivHeader);
                holder.ivHeader.setImageResource(R.drawable.user_head_block);
            }

            // Opens the same profile screen as the points rows, keyed by this row's dtUserId.
            holder.tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, FriendInfoActivity.class);
                    intent.putExtra("dtUserId", item.dtUserId + "");
                    startActivity(intent);
                }
            });

            holder.ivHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, FriendInfoActivity.class);
                    intent.putExtra("dtUserId", item.dtUserId + "");
                    startActivity(intent);
                }
            });
            // Identical top-three styling to the points adapter. Keep the two in step so both tabs
            // look alike.
            if (position == 0) {
                holder.tvNumber.setTextColor(getResources().getColor(R.color.colorWhite));
                holder.tvNumber.setBackgroundResource(R.mipmap.paihangbang1);
                holder.tvIntegral.setTextColor(getResources().getColor(R.color.colorrank));
            } else if (position == 1) {
                holder.tvNumber.setTextColor(getResources().getColor(R.color.colorWhite));
                holder.tvIntegral.setTextColor(getResources().getColor(R.color.colorrank));
                holder.tvNumber.setBackgroundResource(R.mipmap.paihangbang2);
            } else if (position == 2) {
                holder.tvNumber.setTextColor(getResources().getColor(R.color.colorWhite));
                holder.tvNumber.setBackgroundResource(R.mipmap.paihangbang3);
                holder.tvIntegral.setTextColor(getResources().getColor(R.color.colorrank));
            } else {
                holder.tvNumber.setTextColor(getResources().getColor(R.color.colorDarkBlue));
                holder.tvNumber.setBackgroundColor(Color.TRANSPARENT);
                holder.tvIntegral.setTextColor(getResources().getColor(R.color.colorTitleBlue));
            }
            return convertView;
        }
    }

    /**
     * Holds the five views of list_item_ranking that both adapters bind. Being static, it keeps no
     * reference to the fragment.
     */
    static class ViewHolder {
        TextView tvNumber;
        RoundImageView ivHeader;
        TextView tvName;
        TextView tvIntegral;
        ImageView ivIntegralGold;
    }
}
