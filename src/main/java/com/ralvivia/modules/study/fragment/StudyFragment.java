/*
 * Runs the main study screen: a horizontal carousel of course cards, the pet's energy, points and
 * level read from the server, looping background music, and click sounds. initView wires the
 * views, requests the courses, builds the audio players, and then shows either the first-launch
 * guide (with the daily sign-in dialog after it) or the daily sign-in dialog on its own. onResume
 * reloads pet info and checks for medals each time the screen returns. The pet-info callback
 * stores petVo and msgCountVoBean, which onClick later passes to other activities.
 * is_new_guide_show and isSoundSwitch are shared by onResume and the guide's dismiss listener, and
 * together they decide when music starts.
 */
package com.ralvivia.modules.study.fragment;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvivia.R;
import com.ralvivia.base.BaseActivity;
import com.ralvivia.base.BaseApplication;
import com.ralvivia.base.BaseFragment2;
import com.ralvivia.base.MainActivity;
import com.ralvivia.common.cache.CacheManager;
import com.ralvivia.log.AndroidLogger;
import com.ralvivia.log.Logger;
import com.ralvivia.modules.mine.fragment.dialogFragment.MedalYesDialogFragment;
import com.ralvivia.modules.study.activity.BackpackActivity;
import com.ralvivia.modules.study.activity.GoldActivity;
import com.ralvivia.modules.study.activity.InformationActivity;
import com.ralvivia.modules.study.activity.PetActivity;
import com.ralvivia.modules.study.activity.TaskActivity;
import com.ralvivia.modules.study.fragment.dialogfragment.EnergyDialogFragment;
import com.ralvivia.modules.study.fragment.dialogfragment.GuideDialogFragment;
import com.ralvivia.modules.study.fragment.dialogfragment.RankingDialogFragment;
import com.ralvivia.modules.study.fragment.dialogfragment.SignInDialogFragment;
import com.ralvivia.net.IOpenApiDataServiceCallback;
import com.ralvivia.net.response.user.GetCourseResponse;
import com.ralvivia.net.response.user.GetMedalListResponse;
import com.ralvivia.net.response.user.MainInfoResponse;
import com.ralvivia.net.response.user.UserDataResponse;
import com.ralvivia.net.service.game.CheckMedalService;
import com.ralvivia.net.service.user.GetCourseService;
import com.ralvivia.net.service.user.MainInfoService;
import com.ralvivia.utils.SpUtils;
import com.ralvivia.utils.UIUtils;
import com.ralvivia.widget.HalfProgressBar;
import com.ralvivia.widget.gif.AlxGifHelper;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.view.jameson.library.CardScaleHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as the click listener for every tappable view it wires up, so onClick must have a case for
 * each id registered in initView and updateInfo.
 */
public class StudyFragment extends BaseFragment2 implements View.OnClickListener {

    private static final String TAG = "StudyFragment";
    private MainActivity mContext;
    private RecyclerView mRecyclerView;
    private TextView tvEnergy;
    private TextView tvIntegral;
    private TextView tvNumber;
    private ProgressBar pbEnergy;
    private TextView tvPet;
    private ImageView ivJinjie;
    private HalfProgressBar pbIntegral;
    /**
     * Replaced with a new instance on every successful course load.
     */
    private HeaderBottomCardAdapter cardAdapter;
    private List<GetCourseResponse.DataBean.CoursesBean> courses;
    /**
     * Created and attached to the RecyclerView on the first successful course load, then reused by
     * later loads.
     */
    private CardScaleHelper mCardScaleHelper = null;
    /**
     * Stays null until the first pet-info response arrives, so a click on a pet view before then
     * sends a null extra to PetActivity.
     */
    private MainInfoResponse.DataBean.PetVoBean petVo;
    /**
     * Same lifetime as petVo; it is sent to InformationActivity as the "newMsgs" extra.
     */
    private MainInfoResponse.DataBean.NewMsgCountVoBean msgCountVoBean;
    /**
     * False while the first-launch guide has not been dismissed; while false, onResume does not
     * start the music.
     */
    private boolean is_new_guide_show;
    private MediaPlayer mediaPlayer;
    /**
     * Re-read from preferences on every onResume and defaults to true; it controls background
     * music and click sounds.
     */
    private boolean isSoundSwitch;
    private SoundPool soundPool;
    /**
     * Maps a sound name to the sample ID returned by SoundPool.load; onClick plays the
     * "buttonClick" entry.
     */
    private Map<String, Integer> map = new HashMap<>();
    /**
     * Used when no subject is saved and the package name matches none of the known ones.
     */
    private int subjectId = 1;
    /**
     * Overwritten in showCourse from saved preferences or the logged-in user's data.
     */
    private int eduGrade = 1;
    private Logger logger = AndroidLogger.getLogger();
    private LinearLayoutManager linearLayoutManager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_study;
    }

    @Override
    public void fetchData() {

    }

    @Override
    protected void initView(View view) {
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        mContext = (MainActivity) getActivity();
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        tvEnergy = (TextView) rootView.findViewById(R.id.tv_energy);
        tvIntegral = (TextView) rootView.findViewById(R.id.tv_integral);
        tvNumber = (TextView) rootView.findViewById(R.id.tv_number);
        pbEnergy = (ProgressBar) rootView.findViewById(R.id.pb_energy);
        RelativeLayout rlEnergy = (RelativeLayout) rootView.findViewById(R.id.rl_energy);
        RelativeLayout rlRanking = (RelativeLayout) rootView.findViewById(R.id.rl_ranking);
        RelativeLayout rlSign = (RelativeLayout) rootView.findViewById(R.id.rl_sign);
        tvPet = (TextView) rootView.findViewById(R.id.tv_pet);
        LinearLayout llBackpack = (LinearLayout) rootView.findViewById(R.id.ll_backpack);
        LinearLayout llTasks = (LinearLayout) rootView.findViewById(R.id.ll_tasks);
        LinearLayout llInformation = (LinearLayout) rootView.findViewById(R.id.ll_information);
        LinearLayout llGold = (LinearLayout) rootView.findViewById(R.id.ll_gold);
        pbIntegral = (HalfProgressBar) rootView.findViewById(R.id.pb_integral);
        ivJinjie = (ImageView) rootView.findViewById(R.id.iv_jinjie);
        rlEnergy.setOnClickListener(this);
        rlRanking.setOnClickListener(this);
        rlSign.setOnClickListener(this);
        llBackpack.setOnClickListener(this);
        llTasks.setOnClickListener(this);
        llInformation.setOnClickListener(this);
        llGold.setOnClickListener(this);
        ivJinjie.setOnClickListener(this);
        // Horizontal layout so the course cards scroll sideways, which the card scale helper
        // attached later relies on.
        linearLayoutManager=new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Runs before the audio setup; if no user is logged in it opens the login screen and
        // returns without requesting courses.
        showCourse();

        // Created here but not started; playback begins in onResume or, on first launch, when the
        // guide is dismissed.
        mediaPlayer = MediaPlayer.create(mContext, R.raw.bgmusic);
        mediaPlayer.setLooping(true);
        //点击声音的加载
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        map.put("buttonClick", soundPool.load(mContext, R.raw.btnclick, 1));

        // A false value, the default, means the first-launch guide is shown.
        is_new_guide_show = SpUtils.getBoolean(mContext, "is_new_guide_show", false);
        if (!is_new_guide_show) {
            final GuideDialogFragment fragment = new GuideDialogFragment();
            fragment.show(getFragmentManager(), "guide");
            // Runs after the guide is dismissed, so the sign-in dialog never appears on top of the
            // guide.
            fragment.setOndismissListener(new GuideDialogFragment.OndismissListener() {
                @Override
                public void onDismiss() {
                    is_new_guide_show = true;
                    // On first launch, music starts here rather than in onResume, because onResume
                    // skips playback until the guide has been dismissed. The sound switch that
                    // onResume read still applies.
                    if (isSoundSwitch) {
                        mediaPlayer.start();
                    }
                    //引导结束之后,需要判断是否为每日登录弹框
                    if (calculateIsNewDay()) {
                        // Dismissing the sign-in dialog reloads pet info, because signing in can
                        // change the values shown at the top.
                        SignInDialogFragment fragment = new SignInDialogFragment();
                        fragment.setOnDismissListener(new SignInDialogFragment.OnDismissListener() {
                            //签到结束之后重新加载宠物信息
                            @Override
                            public void onDismiss() {
                                showPetInfo();
                            }
                        });
                        fragment.show(getFragmentManager(), "sgin_dialog");
                    }


                }
            });
        } else {
            // Returning users skip the guide and get the daily check straight away.
            // calculateIsNewDay saves today's day each time it is called, so each branch calls it
            // only once.
            if (calculateIsNewDay()) {
                SignInDialogFragment fragment = new SignInDialogFragment();
                fragment.setOnDismissListener(new SignInDialogFragment.OnDismissListener() {
                    //签到结束之后重新加载宠物信息
                    @Override
                    public void onDismiss() {
                        showPetInfo();
                    }
                });
                fragment.show(getFragmentManager(), "sgin_dialog");
            }
        }
    }

    //分别在生命周期的可见状态和暂停状态处理背景音乐
    @Override
    public void onResume() {
        // Pet info and medals are fetched again on each resume, so the numbers refresh after the
        // user comes back from another screen.
        super.onResume();
        showPetInfo();
        getMedalInfo();
        // Read on each resume so a changed sound setting takes effect without recreating the
        // fragment.
        isSoundSwitch = SpUtils.getBoolean(mContext, "isSoundSwitch", true);
        // On first launch this stays false until the guide is dismissed, and the guide's listener
        // starts playback instead.
        if (is_new_guide_show && isSoundSwitch) {
            mediaPlayer.start();
        }
    }

    @Override
    public void onPause() {
        // Pauses only when the switch is on, which is the only case where playback was started.
        if (mediaPlayer != null && isSoundSwitch) {

            mediaPlayer.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Both players are released and set to null, so the null check in onPause skips them
        // afterwards.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }

    /* 获取宠物信息 */
    private void showPetInfo() {
        // A new service and callback are created on each call; a response updates the header views
        // through updateInfo.
        MainInfoService service = new MainInfoService(mContext);
        service.setCallback(new IOpenApiDataServiceCallback<MainInfoResponse>() {
            @Override
            public void onGetData(MainInfoResponse data) {
                logger.debug("加载完成：onGetData: " + data.msg);
                // Saved in fields because onClick reads them later, when it opens the pet and
                // message screens.
                petVo = data.data.petVo;
                msgCountVoBean = data.data.newMsgCountVo;
                //进行数据的缓存
                CacheManager.saveObject(CacheManager.TYPE_USER_INFO, "pet_info", data.data.petVo);
                updateInfo(data);
            }

            @Override
            public void onGetError(int errorCode, String errorMsg, Throwable error) {
                logger.debug("加载失败：onGetData: " + errorMsg.toString());
                UIUtils.showToast(mContext, errorMsg);
            }
        });
        // The request is sent with an empty parameter string.
        service.postLogined("", false);
    }

    //检查新获得的勋章
    private void getMedalInfo() {
        CheckMedalService service = new CheckMedalService(mContext);
        service.setCallback(new IOpenApiDataServiceCallback<GetMedalListResponse>() {
            @Override
            public void onGetData(GetMedalListResponse data) {
                // Each entry in the newly earned list whose isClaimed is 1 opens its own dialog,
                // all under the tag "levelBean", so several medals open several dialogs.
                List<GetMedalListResponse.DataBean.LevelBean> medalNewGetList = data.data.medalNewGetList;
                for (int i = 0; i < medalNewGetList.size(); i++) {
                    if (medalNewGetList.get(i).isClaimed == 1) {
                        MedalYesDialogFragment medalYesDialogFragment = new MedalYesDialogFragment();
                        Bundle bundle = new Bundle();
                        //通过Bundle把勋章信息传给弹框
                        bundle.putSerializable("levelBean", medalNewGetList.get(i));
                        medalYesDialogFragment.setArguments(bundle);
                        medalYesDialogFragment.show(getFragmentManager(), "levelBean");
                    }
                }
            }

            @Override
            public void onGetError(int errorCode, String errorMsg, Throwable error) {
                logger.debug("加载失败：onGetData: " + errorMsg.toString());
                UIUtils.showToast(mContext, errorMsg);
            }
        });
        service.postLogined("", false);
    }

    // 获取当前的科目,以及年级的指示数据的类型,同时,从新加载数据,进行adapter的赛入数据

    private void showCourse() {
        // An empty string means the user has never chosen a subject.
        String subjectInfo = SpUtils.getString(StudyFragment.this.getActivity(), "subject_study_info", "");
        String gradeInfo = SpUtils.getString(StudyFragment.this.getActivity(), "grade_info", "");
        //没有保存的学科时,按包名确定学科
        if (TextUtils.isEmpty(subjectInfo)) {
            String packageName = mContext.getPackageName();
            // With no saved subject, the subject comes from the app's package name; an unmatched
            // package keeps the current subjectId.
            if ("com.ralvivia".equals(packageName)) {
                subjectId = 1;
            } else if ("com.lswuyou.chymistmaster".equals(packageName)) {
                subjectId = 2;
            } else if ("com.lswuyou.mathmaster".equals(packageName)) {
                subjectId = 4;
            }
        } else {//否则加载保存的学科数据
            // Integer.parseInt throws NumberFormatException if the saved value is not a number.
            subjectId = Integer.parseInt(subjectInfo);
        }
        if (TextUtils.isEmpty(gradeInfo)) {//没有保存的年级时,使用用户数据中的年级
            UserDataResponse.UserDataBean.LoginVoBean mDataBean = BaseApplication.getUserData();
            // Without user data the method cannot know a grade, so it opens the login screen and
            // sends no request.
            if (mDataBean == null) {
                ((BaseActivity) getActivity()).gotoLoginActivity();
                return;
            }
            eduGrade = mDataBean.eduGrade;
        } else {//使用保存的年级
            eduGrade = Integer.parseInt(gradeInfo);
        }
        GetCourseService service = new GetCourseService(mContext);
        service.setCallback(new IOpenApiDataServiceCallback<GetCourseResponse>() {
            @Override
            public void onGetData(GetCourseResponse data) {
                logger.debug("加载完成：onGetData: " + data.msg);
                courses = data.data.courses;
                //通过规则的配置进行卡片的中心位置的显示，
                cardAdapter = new HeaderBottomCardAdapter(mContext, courses);
                mRecyclerView.setAdapter(cardAdapter);
                if (mCardScaleHelper == null) {
                    Log.e(TAG, "mCardScaleHelper == null");
                    mCardScaleHelper = new CardScaleHelper();
                    mCardScaleHelper.attachToRecyclerView(mRecyclerView);
                }
                // Each load resets the carousel's current card to the first position.
                mCardScaleHelper.setCurrentItemPos(0);
                cardAdapter.setOnDataChangedListener(new HeaderBottomCardAdapter.OnDataChangedListener() {
                    @Override
                    public void onDataChanged() {
                        // Smooth scrolling is tried first; if it throws, the list jumps to
                        // position 0 at once, and the adapter is refreshed either way.
                        try {
                            mRecyclerView.smoothScrollToPosition(0);
                        } catch (Exception e) {
                            mRecyclerView.scrollToPosition(0);
                            e.printStackTrace();
                        }
                        cardAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onGetError(int errorCode, String errorMsg, Throwable error) {
                logger.debug("加载失败：onGetData: " + errorMsg.toString());
                UIUtils.showToast(mContext, errorMsg);
            }
        });
        // The parameters go as a query string, for example "subjectId=2&eduGrade=3".
        service.postLogined("subjectId=" + subjectId + "&eduGrade=" + eduGrade, false);
    }

    //根据获取的数据更新界面
    private void updateInfo(MainInfoResponse data) {
        //判断是否可以升阶
        if (data.data.petVo.isUpStage == 0) {
            ivJinjie.setVisibility(View.GONE);
        } else {
            ivJinjie.setVisibility(View.VISIBLE);
        }
        // 是否有新的信息
        if (data.data.hasNewMsg == 0) {
            tvNumber.setVisibility(View.GONE);
        } else {
            tvNumber.setVisibility(View.VISIBLE);
        }

        // 设置顶部能量信息
        tvEnergy.setText(data.data.energyValue + "/" + data.data.maxEnergyValue);
        pbEnergy.setMax(data.data.maxEnergyValue);
        pbEnergy.setProgress(data.data.energyValue);
        //设置顶部分数信息
        tvIntegral.setText(data.data.petVo.petPoint + "");
        logger.debug("setMaxProgress:" + (data.data.petVo.maxPetPoint - data.data.petVo.minPetPoint));
        logger.debug("setProgress:" + (data.data.petVo.petPoint - data.data.petVo.minPetPoint));
        // The bar counts points within the current level band. For example, min 100, max 300 and
        // points 180 give a maximum of 200 and a progress of 80.
        pbIntegral.setMaxProgress(data.data.petVo.maxPetPoint - data.data.petVo.minPetPoint);
        pbIntegral.setProgress(data.data.petVo.petPoint - data.data.petVo.minPetPoint);
        //设置宠物的名字
        tvPet.setText(data.data.petVo.petName + "    Lv" + data.data.petVo.petLevel);
        // 显示宠物的gif图片
        if (!TextUtils.isEmpty(data.data.petVo.petImg)) {
            tvPet.setOnClickListener(this);
            View gifGroup = rootView.findViewById(R.id.gif_group_pet);
            AlxGifHelper.displayImage(data.data.petVo.petImg, (GifImageView) gifGroup.findViewById(R.id.gif_photo_view),
                    (ProgressWheel) gifGroup.findViewById(R.id.progress_wheel),
                    (TextView) gifGroup.findViewById(R.id.tv_progress), gifGroup.getWidth());
            gifGroup.setOnClickListener(this);
        }
    }

    //各按钮的点击事件
    @Override
    public void onClick(View v) {
        // Only the message, task, gold and backpack entries play the click sound; the pet, energy,
        // ranking and sign-in entries play none.
        switch (v.getId()) {
            case R.id.ll_information://消息点击事件
                Intent intentInfo = new Intent(mContext, InformationActivity.class);
                // This is null if the pet-info response has not arrived yet.
                intentInfo.putExtra("newMsgs", msgCountVoBean);
                startActivity(intentInfo);
                if (isSoundSwitch) {
                    // Plays the preloaded sample at full volume on both channels, with no repeat
                    // and at normal speed.
                    soundPool.play(map.get("buttonClick"), 1.0f, 1.0f, 1, 0, 1.0f);
                }
                break;
            // The pet name, the pet image and the stage-up icon all open PetActivity with the same
            // pet data.
            case R.id.tv_pet:// 宠物的名字的点击事件
            case R.id.gif_group_pet:
            case R.id.iv_jinjie://升阶点击事件
                Intent intent = new Intent(mContext, PetActivity.class);
                intent.putExtra("pet_info", petVo);
                startActivity(intent);
                break;
            case R.id.ll_tasks://任务点击事件
                startActivity(new Intent(mContext, TaskActivity.class));
                if (isSoundSwitch) {
                    soundPool.play(map.get("buttonClick"), 1.0f, 1.0f, 1, 0, 1.0f);
                }
                break;

            case R.id.ll_gold://金币点击事件
                startActivity(new Intent(mContext, GoldActivity.class));
                if (isSoundSwitch) {
                    soundPool.play(map.get("buttonClick"), 1.0f, 1.0f, 1, 0, 1.0f);
                }
                break;
            case R.id.ll_backpack://背包点击事件
                startActivity(new Intent(mContext, BackpackActivity.class));
                if (isSoundSwitch) {
                    soundPool.play(map.get("buttonClick"), 1.0f, 1.0f, 1, 0, 1.0f);
                }
                break;
            case R.id.rl_energy://能量点击事件
                new EnergyDialogFragment().show(getFragmentManager(), "energy_dialog");
                break;
            case R.id.rl_ranking://排行点击事件
                new RankingDialogFragment().show(getFragmentManager(), "ranking_dialog");
                break;
            case R.id.rl_sign://签到点击事件
                // Manual sign-in builds the same dialog as the daily check and also reloads pet
                // info when it closes.
                SignInDialogFragment fragment = new SignInDialogFragment();
                fragment.setOnDismissListener(new SignInDialogFragment.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        showPetInfo();
                    }
                });
                fragment.show(getFragmentManager(), "sgin_dialog");
                break;
        }
    }


    //判断是否已经到了新的一天
    private boolean calculateIsNewDay() {
        //一天的毫秒数
        long oneDayMillis = 24 * 60 * 60 * 1000;
        // Defaults to 0 when nothing is saved, so the first call returns true.
        long lastday = SpUtils.getLong(StudyFragment.this.getContext(), "lastday-number", 0);
        // Days are counted from the epoch in whole 86,400,000 ms steps of local time, so the day
        // boundary falls at local midnight. For example, 172,800,000 ms in UTC gives day 2.
        long now = System.currentTimeMillis();
        long toDay = (now + TimeZone.getDefault().getOffset(now)) / oneDayMillis;
        // Today is saved before the comparison, so a second call on the same day returns false.
        SpUtils.putLong(StudyFragment.this.getContext(), "lastday-number", toDay);
        // True when at least one local day has passed, for example saved 19000 and today 19001. A
        // clock set backwards gives a negative difference and returns false.
        if (toDay - lastday >= 1) {
            return true;
        } else {
            return false;
        }
    }

}
