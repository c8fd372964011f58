/*
 * Shows a row of course poster cards followed by one footer card that displays the current subject
 * and grade and lets the user switch them. Content cards load each course poster with Glide and
 * open SectionActivity for the tapped course. The footer reads the saved subject and grade ids
 * from SpUtils and falls back to the package name and the logged-in user's grade. Its switch text
 * opens a two-level picker built from startup data; confirming saves the picker positions,
 * requests new courses with GetCourseService, replaces mList in place, stores the new ids and
 * tells OnDataChangedListener so the owner can refresh.
 */
package com.ralvivia.modules.study.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.ralvivia.R;
import com.ralvivia.base.BaseActivity;
import com.ralvivia.base.BaseApplication;
import com.ralvivia.base.SplashActivity;
import com.ralvivia.modules.study.activity.SectionActivity;
import com.ralvivia.net.IOpenApiDataServiceCallback;
import com.ralvivia.net.response.account.StartupResponse;
import com.ralvivia.net.response.user.GetCourseResponse;
import com.ralvivia.net.response.user.UserDataResponse;
import com.ralvivia.net.service.user.GetCourseService;
import com.ralvivia.utils.SpUtils;
import com.ralvivia.utils.SubjectNameUtil;
import com.ralvivia.utils.UIUtils;
import com.ralvivia.widget.GlideRoundTransform;
import com.view.jameson.library.CardAdapterHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Card Adapter
 */

public class HeaderBottomCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 数据源
    public List<GetCourseResponse.DataBean.CoursesBean> mList;
    /**
     * When saved grade info is empty and no user data exists, the footer bind casts this to
     * BaseActivity, so it must be one in that case.
     */
    private Context mContext;//上下文对象
    public static final int ITEM_TYPE_HEADER = 0;//头部条目界面的类型
    public static final int ITEM_TYPE_CONTENT = 1;//主体条目界面的类型
    public static final int ITEM_TYPE_BOTTOM = 2;//底部条目界面的类型
    /**
     * Stays 0, so adapter positions before the footer equal mList indices.
     */
    private int mHeaderCount = 0;//头部条目界面个数
    /**
     * One footer item is appended after the content items, even when mList is empty.
     */
    private int mBottomCount = 1;//底部条目界面个数
    /**
     * Receives every created item view, footer included, but only content views are passed to its
     * bind step.
     */
    public CardAdapterHelper mCardAdapterHelper = new CardAdapterHelper();
    private OnDataChangedListener onDataChangedListener;
    /**
     * Built anew on each showSelect call.
     */
    private OptionsPickerView pvOptions;

    /**
     * Subject names for the first picker column, in subjectEduGradeList order.
     */
    private ArrayList<String> options1Items = new ArrayList<>();
    /**
     * Grade names per subject; the list at index i belongs to options1Items index i, which the
     * linked picker relies on.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    //底部条目展示的科目与年级
    private String subjectName;
    private String gradeName;
    private String packageName;

    /**
     * The caller's list object is kept, so the clear and addAll in the course callback change that
     * same list.
     */
    public HeaderBottomCardAdapter(Context context, List<GetCourseResponse.DataBean.CoursesBean> mList) {
        this.mList = mList;
        this.mContext = context;
    }

    /**
     * 获取内容界面条目的总个数(不包括头部和底部界面)
     *
     * @return
     */
    public int getContentItemCount() {
        // An empty list gives 0 here, leaving only the footer.
        return mList.size();
    }

    /**
     * 是否为头部界面([0,mHeaderCount))
     *
     * @param position 条目位置
     * @return 是否为头部界面
     */
    public boolean isHeaderView(int position) {
        // With mHeaderCount at 0 this is false for every position.
        return mHeaderCount != 0 && position < mHeaderCount;
    }

    /**
     * 是否为底部界面
     *
     * @param position 条目位置
     * @return 是否为底部界面
     */
    public boolean isBottomView(int position) {
        // With 3 courses, positions 0 to 2 are content and position 3 is the footer.
        return mBottomCount != 0 && position >= (mHeaderCount + getContentItemCount());
    }


    /**
     * 根据条目位置判断条目的类型
     *
     * @param position 条目位置
     * @return 条目类型
     */
    @Override
    public int getItemViewType(int position) {
        // The header type is never returned; every position below header count plus content count
        // is content, and the rest is the footer.
        int dataItemCount = getContentItemCount();
        //返回条目的类型
        if (mBottomCount != 0 && (position >= (mHeaderCount + dataItemCount)))
            return ITEM_TYPE_BOTTOM;
        else
            return ITEM_TYPE_CONTENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null for any view type other than content or footer.
        RecyclerView.ViewHolder holder = null;
        if (viewType == ITEM_TYPE_CONTENT) {
            ////////////////////////////////////////////主体条目界面/////////////////////////////////////////////
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.view_card_item, parent, false);
            mCardAdapterHelper.onCreateViewHolder(parent, itemView);
            holder = new ContentViewHolder(itemView);
        } else if (viewType == ITEM_TYPE_BOTTOM) {
            ////////////////////////////////////////////底部条目界面/////////////////////////////////////////////
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.rv_footer, parent, false);
            mCardAdapterHelper.onCreateViewHolder(parent, itemView);
            holder = new BottomViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Picks the placeholder drawable and the default subject label.
        String packageName = mContext.getPackageName();
        ////////////////////////////////////////////////////主体条目界面//////////////////////////////////////
        if (holder instanceof ContentViewHolder) {
            // The position is used directly as an mList index because no header items come first.
            mCardAdapterHelper.onBindViewHolder(holder.itemView, position, getItemCount());

            // Each of the three package names gets its own placeholder; for any other package no
            // image is requested.
            if ("com.ralvivia".equals(packageName)) {
                //物理大师
                Glide.with(mContext.getApplicationContext())
                        .load(mList.get(position).posterUrl)
                        .placeholder(R.mipmap.wulidashi)
                        .transform(new GlideRoundTransform(mContext.getApplicationContext()))
                        .into(((ContentViewHolder) holder).mImageView);
            } else if ("com.lswuyou.chymistmaster".equals(packageName)) {
                //化学大师
                Glide.with(mContext.getApplicationContext())
                        .load(mList.get(position).posterUrl)
                        .placeholder(R.mipmap.huaxuedashi)
                        .transform(new GlideRoundTransform(mContext.getApplicationContext()))
                        .into(((ContentViewHolder) holder).mImageView);
            } else if ("com.lswuyou.mathmaster".equals(packageName)) {
                //数学大师
                Glide.with(mContext.getApplicationContext())
                        .load(mList.get(position).posterUrl)
                        .placeholder(R.mipmap.shuxuedashi)
                        .transform(new GlideRoundTransform(mContext.getApplicationContext()))
                        .into(((ContentViewHolder) holder).mImageView);
            }
            ((ContentViewHolder)holder).mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position was fixed at bind time, so the click reads whatever course sits at
                    // that index in mList when tapped.
                    Intent intent = new Intent(mContext, SectionActivity.class);
                    intent.putExtra("courseId", mList.get(position).courseId);
                    intent.putExtra("title", mList.get(position).title);
                    mContext.startActivity(intent);
                }
            });
        } else if (holder instanceof BottomViewHolder) {
            // Both hold decimal ids written by the course callback; empty means no switch has
            // succeeded yet.
            String subjectInfo = SpUtils.getString(mContext, "subject_study_info", "");
            String gradeInfo = SpUtils.getString(mContext, "grade_info", "");
                //添加底部条目的展示
            if (TextUtils.isEmpty(subjectInfo)) {
                // With no saved subject, the label follows the package; an unknown package leaves
                // subjectName as it was, null on the first bind.
                if ("com.ralvivia".equals(packageName)) {
                    subjectName = "初中物理";
                } else if ("com.lswuyou.chymistmaster".equals(packageName)) {
                    subjectName = "初中化学";
                } else if ("com.lswuyou.mathmaster".equals(packageName)) {
                    subjectName = "初中数学";
                }
            }else{
                // Saved ids 1, 2 and 4 map to the physics, chemistry and math labels; any other id
                // keeps the previous subjectName.
                if (1==Integer.parseInt(subjectInfo)){
                    subjectName = "初中物理";
                }else if (2==Integer.parseInt(subjectInfo)){
                    subjectName = "初中化学";
                }else if (4==Integer.parseInt(subjectInfo)){
                    subjectName = "初中数学";
                }
            }

            // Physics grade comes from the saved grade id, or from the user's eduGrade when none
            // is saved, through gradeSelected2.
            if ("初中物理".equals(subjectName)){
                if (TextUtils.isEmpty(gradeInfo)){
                    UserDataResponse.UserDataBean.LoginVoBean mDataBean= BaseApplication.getUserData();
                    // Without user data the footer is left unfilled and the login screen is opened
                    // instead.
                    if (mDataBean==null){
                        ((BaseActivity)mContext).gotoLoginActivity();
                        return;
                    }
                    gradeName = SubjectNameUtil.gradeSelected2(mDataBean.eduGrade);
                }else {
                    gradeName = SubjectNameUtil.gradeSelected2(Integer.parseInt(gradeInfo));
                }
            } else if ("初中化学".equals(subjectName)){
                if (TextUtils.isEmpty(gradeInfo)){
                    UserDataResponse.UserDataBean.LoginVoBean mDataBean= BaseApplication.getUserData();
                    if (mDataBean==null){
                        ((BaseActivity)mContext).gotoLoginActivity();
                        return;
                    }else {
                        // Chemistry shows only two labels: grade 6 gives the second-term
                        // ninth-grade label, every other grade the first-term one.
                        if (6==mDataBean.eduGrade){
                            gradeName="九年级下";
                        }else {
                            gradeName="九年级上";
                        }
                    }
                }else {
                    if (6==Integer.parseInt(gradeInfo)){
                        gradeName="九年级下";
                    }else {
                        gradeName="九年级上";
                    }
                }
            } else if ("初中数学".equals(subjectName)){
                if (TextUtils.isEmpty(gradeInfo)){
                    UserDataResponse.UserDataBean.LoginVoBean mDataBean= BaseApplication.getUserData();
                    if (mDataBean==null){
                        ((BaseActivity)mContext).gotoLoginActivity();
                        return;
                    }
                    // Math uses gradeSelected rather than gradeSelected2 for the same lookup.
                    gradeName = SubjectNameUtil.gradeSelected(mDataBean.eduGrade);
                }else {
                    gradeName = SubjectNameUtil.gradeSelected(Integer.parseInt(gradeInfo));
                }
            }
            // The views are static, so this writes to the most recently created footer holder;
            // concatenating with "" shows a null label as the text null instead of throwing.
            BottomViewHolder.tvCourse.setText(subjectName + "");
            BottomViewHolder.tvGrade.setText(gradeName + "");
            // A new listener replaces the old one on every footer bind.
            BottomViewHolder.tvQiehuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   showSelect();
                }
            });
        }

    }

    private void showSelect() {
        // Without startup data the picker has nothing to list, so the splash screen is reopened
        // and an error toast shown.
        if (BaseApplication.getStartupDataBean()==null){
            mContext.startActivity(new Intent(mContext, SplashActivity.class));
            UIUtils.showToast(mContext, "数据异常");
            return;
        }
        StartupResponse.DataBean dataBean = BaseApplication.getStartupDataBean();
        pvOptions = new OptionsPickerView(mContext);

        //选项1
        List<StartupResponse.DataBean.SubjectEduGradeListBean> subjectEduGradeList = dataBean.subjectEduGradeList;

        // Cleared before refilling so the lists stay index-aligned with subjectEduGradeList across
        // repeated opens.
        options1Items.clear();
        options2Items.clear();
        //动态添加数据
        for (int i = 0; i < subjectEduGradeList.size(); i++) {
            options1Items.add(subjectEduGradeList.get(i).subjectName);
            ArrayList<String> options2Item = new ArrayList<>();
            List<StartupResponse.DataBean.SubjectEduGradeListBean.EduGradeListBean> eduGradeList = subjectEduGradeList.get(i).eduGradeList;
            for (StartupResponse.DataBean.SubjectEduGradeListBean.EduGradeListBean eduGradeListBean : eduGradeList) {
                options2Item.add(eduGradeListBean.name);
            }
            options2Items.add(options2Item);
        }

        //二级联动
        pvOptions.setPicker(options1Items, options2Items, true);
        pvOptions.setTitle("选择课程");
        //设置是否循环滚动
        pvOptions.setCyclic(false, false, false);
        String action1 = SpUtils.getString(mContext, "subject_action", "");
        String action2 = SpUtils.getString(mContext, "grade_action", "");
        // Restores the last confirmed positions; on first use both are empty and the picker starts
        // at 0, 0.
        if (TextUtils.isEmpty(action1) && TextUtils.isEmpty(action2)) {
            pvOptions.setSelectOptions(0, 0);
        } else {
            pvOptions.setSelectOptions(Integer.parseInt(action1), Integer.parseInt(action2));
        }
        //监听确定选择按钮
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // Out-of-range positions throw here; the toast is shown and nothing is saved or
                // requested.
                try {
                    //返回的分别是三个级别的选中位置
                    subjectName = options1Items.get(options1);
                    gradeName = options2Items.get(options1).get(option2);
                } catch (Exception e) {
                    e.printStackTrace();
                    UIUtils.showToast(mContext, "操作慢一点哦");
                    return;
                }
                //将当前选中位置进行保存
                SpUtils.putString(mContext, "subject_action", options1 + "");
                SpUtils.putString(mContext, "grade_action", option2 + "");
                // Ids come from the same subjectEduGradeList that filled the picker, so positions
                // map directly to entries.
                final int subjectId = dataBean.subjectEduGradeList.get(options1).subjectId;
                final int gradeId = dataBean.subjectEduGradeList.get(options1).eduGradeList.get(option2).gradeId;
                pvOptions.dismiss();

                //获取课程切换
                GetCourseService getCourseService = new GetCourseService(mContext);
                getCourseService.setCallback(new IOpenApiDataServiceCallback<GetCourseResponse>() {
                    @Override
                    public void onGetData(GetCourseResponse data) {
                        //清空旧的课程数据
                        mList.clear();
                        //添加集合的全部数据
                        mList.addAll(data.data.courses);
                        // On error these stored ids keep their old values, though subjectName and
                        // gradeName already hold the picked labels.
                        SpUtils.putString(mContext, "subject_study_info", subjectId + "");
                        SpUtils.putString(mContext, "grade_info", gradeId + "");
                        // Only non-empty labels replace the footer text.
                        if (!TextUtils.isEmpty(subjectName) && !TextUtils.isEmpty(gradeName)) {
                            BottomViewHolder.tvCourse.setText(subjectName + "");
                            BottomViewHolder.tvGrade.setText(gradeName + "");
                        }
                        //刷新数据回调
                        if (null != onDataChangedListener) {
                            onDataChangedListener.onDataChanged();
                        }
                    }

                    @Override
                    public void onGetError(int errorCode, String errorCodeDesc, Throwable error) {
                        UIUtils.showToast(mContext, errorCodeDesc);
                    }
                });
                // The subject and grade ids are sent as a query-string body.
                getCourseService.postLogined("subjectId=" + subjectId + "&eduGrade=" + gradeId, false);
            }
        });

        pvOptions.show();
    }

    //条目的总个数(内容条目个数+头部界面个数+底部界面个数)
    @Override
    public int getItemCount() {
        // For example, 3 courses plus 0 headers plus 1 footer gives 4 items.
        return (getContentItemCount() + mHeaderCount + mBottomCount);
    }

    /**
     * 主体条目 ViewHolder
     */
    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        /**
         * Shows the course poster and takes the click that opens the section screen.
         */
        public final ImageView mImageView;

        public ContentViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }

    /**
     * 底部条目 ViewHolder
     */
    public static class BottomViewHolder extends RecyclerView.ViewHolder {
        /**
         * These static fields are shared by every footer holder, and each new holder overwrites
         * them with its own views.
         */
        private static TextView tvQiehuan;
        private static TextView tvCourse;
        private static TextView tvGrade;

        public BottomViewHolder(View itemView) {
            super(itemView);
            tvQiehuan = (TextView) itemView.findViewById(R.id.tv_qiehuan);
            tvCourse = (TextView) itemView.findViewById(R.id.tv_course);
            tvGrade = (TextView) itemView.findViewById(R.id.tv_grade);
        }
    }

    /**
     * Called after a course switch has replaced mList's contents.
     */
    public interface OnDataChangedListener {
        void onDataChanged();
    }

    /**
     * Only one listener is kept; a later call replaces it, and null stops notifications.
     */
    public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        this.onDataChangedListener = onDataChangedListener;
    }

}
