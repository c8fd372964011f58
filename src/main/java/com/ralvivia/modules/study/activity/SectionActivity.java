/*
 * Shows one course section as two tabs of video lists, preview and review, under a progress bar
 * with three reward boxes, and lets the user queue every video of the section for offline caching.
 * Each onResume posts the course id to the exercise service. The reply draws the progress area
 * through updateProgress, stores the purchase and study data in fields, and rebuilds the tabs
 * through refreshUI. Item selections arrive by local broadcast and only take effect at the next
 * rebuild. Caching runs from the toolbar button through checkVideoCanDownload, a network check,
 * then verifyStoragePermissions or the permission callback, and ends in startCache, which records
 * new videos and starts DownloadService.
 */
package com.ralvivia.modules.study.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.bumptech.glide.Glide;
import com.ralvivia.R;
import com.ralvivia.base.BaseApplication;
import com.ralvivia.base.BaseFragmentAdapter;
import com.ralvivia.modules.study.fragment.dialogfragment.BigGiftDialogFragment;
import com.ralvivia.modules.study.fragment.dialogfragment.BuyDialogFragment;
import com.ralvivia.modules.study.fragment.dialogfragment.DownDialogFragment;
import com.ralvivia.modules.study.fragment.dialogfragment.SectionBoxDialogFragment;
import com.ralvivia.modules.study.fragment.section.ListFragment;
import com.ralvivia.modules.videoplay.cache.db.VideoManager;
import com.ralvivia.modules.videoplay.cache.service.DownloadService;
import com.ralvivia.net.IOpenApiDataServiceCallback;
import com.ralvivia.net.response.course.CourseExcerciseResponse;
import com.ralvivia.net.response.course.CourseExcerciseWraper;
import com.ralvivia.net.response.course.CourseStudyVo;
import com.ralvivia.net.response.course.VideoVo;
import com.ralvivia.net.service.course.CourseExcerciseService;
import com.ralvivia.net.service.excercise.ProgressAwardService;
import com.ralvivia.utils.NetworkUtils;
import com.ralvivia.utils.ScreenUtils;
import com.ralvivia.utils.UIUtils;
import com.ralvivia.widget.ProgressLoadingDialog;
import com.ralvivia.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.wlf.filedownloader.VideoInfo;

public class SectionActivity extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult matches it to tell
     * this request apart from others, which it forwards to the superclass.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together, in this order. Only WRITE is checked before
     * asking, and the callback reads only the first result, which belongs to the first entry here.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Receivers read int extras "type" and "selectedPosition" from this action, each defaulting to
     * -1 when absent.
     */
    public static final String VIDEO_ITEM_SELECTED="video_item_selected";//发送选择目录广播

    private ViewPager mViewPager;
    private Toolbar mToolbar;
    private RoundImageView ivCourse;
    private ProgressBar progressBar;
    /**
     * Study data from the latest successful fetch. Until the first reply it is null, and
     * checkVideoCanDownload then returns an empty list.
     */
    private CourseStudyVo appCourseStudyVo;
    /**
     * Non-null when the reply says the course must be bought. checkVideoCanDownload then returns
     * null, and the buy dialog reads its title, id and price from this bean, so that null result
     * always comes with the bean set.
     */
    private CourseExcerciseWraper.NeedBuyCourseVoBean needBuyCourseVoBean;
    private Button btnRight;
    /**
     * Read from the launching intent, 0 if absent, and sent as the courseId form field on every
     * fetch.
     */
    private int courseId;
    private RelativeLayout rlProgress;
    /**
     * Kept across rebuilds: refreshUI clears it and refills it with exactly two fragments, preview
     * first, then review.
     */
    private List<Fragment> mFragments;
    private LocalBroadcastManager localBroadcastManager;//本地广播
    private int selectedPosition=-1;//需要显示选中状态的position
    private int type=-1;//需要显示选中状态的种类,0预习，1复习
    /**
     * Tab titles. Index 0 is preview and 1 is review, matching both the type codes and the
     * fragment order built in refreshUI.
     */
    String[] mTitles = {"预习","复习"};
    /**
     * Result of the last batch-cache check. startCache reads it on a background thread, so it
     * always works on the list from the most recent button click.
     */
    private List<VideoInfo> videoInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        ivCourse = (RoundImageView) findViewById(R.id.iv_course);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        rlProgress = (RelativeLayout) findViewById(R.id.rl_progress);
        btnRight = (Button) findViewById(R.id.btn_right);
        CollapsingToolbarLayout mCollapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingtoolbar);
        mCollapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);//设置还没收缩时状态下的字体颜色
        String title = getIntent().getStringExtra("title");
        mToolbar.setNavigationIcon(R.mipmap.fanhui);
        mToolbar.setTitle(title+"");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon only closes this screen.
                finish();
            }
        });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        courseId = getIntent().getIntExtra("courseId", 0);

        // Registered here and unregistered in onDestroy, so selections are recorded for the
        // activity's whole life, including while another screen covers it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(selectReceiver,
                new IntentFilter(VIDEO_ITEM_SELECTED));

        //批量缓存按钮点击事件
        setToolbarRight(null, R.mipmap.pinlianghuancun, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //1. 校验该章节所有视频是否可以缓存
                videoInfos = checkVideoCanDownload();
                // checkVideoCanDownload has three outcomes. Null means the course must be bought,
                // so the buy dialog gets the bean's title, id and price. An empty list means the
                // section has no videos. Otherwise a confirm dialog leads to caching.
                if(videoInfos==null) {//购买课程
                    BuyDialogFragment buyDialogFragment = new BuyDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", needBuyCourseVoBean.title);
                    bundle.putInt("courseId", needBuyCourseVoBean.courseId);
                    bundle.putString("price", needBuyCourseVoBean.priceYuan);
                    buyDialogFragment.setArguments(bundle);
                    buyDialogFragment.show(getSupportFragmentManager(), "");
                } else if(videoInfos.size()==0){
                    UIUtils.showToast(SectionActivity.this, "该章节下没有视频");
                }else{//开始缓存
                    // This dialog only confirms the choice; the network check and the permission
                    // step run in its click callback.
                    DownDialogFragment downDialogFragment = new DownDialogFragment();
                    downDialogFragment.setOnClickListener(new DownDialogFragment.OnClickListener() {
                        @Override
                        public void onClick() {//开启缓存
                            // NetworkUtils returns a state string. "unconnected" stops here with a
                            // toast, "WIFI" goes straight to the permission step, and any other
                            // value first shows a data-cost warning dialog.
                            String networkState = NetworkUtils.getNetworkState(SectionActivity.this);
                            if(networkState.equals("unconnected")) {
                                UIUtils.showToast(SectionActivity.this, "网络不可用");
                            }  else if(!networkState.equals("WIFI")){
                                AlertDialog.Builder builder =  new AlertDialog.Builder(SectionActivity.this);
                                AlertDialog dialog = builder.create();
                                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "继续缓存", new DialogInterface.OnClickListener(){

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Continuing adds one to the app-wide non-wifi prompt
                                        // counter before the permission step; the negative button
                                        // resets that counter to 0 and starts nothing.
                                        BaseApplication.setNone_wifi_prompt_times(BaseApplication.getNone_wifi_prompt_times()+1);
                                        verifyStoragePermissions();
                                    }

                                });
                                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener(){

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        BaseApplication.setNone_wifi_prompt_times(0);
                                    }
                                });
                                // A dismissal by back press or outside tap lands in this empty
                                // listener: the counter is unchanged and caching does not start.
                                dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
                                    @Override
                                    public void onCancel(DialogInterface dialog) {

                                    }
                                });

                                dialog.setTitle("您正在使用非wifi网络，缓存将产生流量费用");
                                dialog.show();
                            } else {
                                // On WIFI no warning is shown and the prompt counter is not
                                // touched.
                                verifyStoragePermissions();
                            }
                        }
                    });
                    downDialogFragment.show(getSupportFragmentManager(), "download");
                }
            }
        });
    }

    /**
     * 申请权限回调：使缓存管理器开始工作
     */
    private void startCache() {
        // Ends with a toast unless external storage is mounted, before any database write or
        // service start.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The toast uses the static context held by FeedbackAPI rather than this activity.
            Toast.makeText(FeedbackAPI.mContext, "sdcard不存在或未挂载", Toast.LENGTH_SHORT).show();
            return;
        }
        // Filled on the background thread and read in onPostExecute, which AsyncTask runs only
        // after doInBackground has returned.
        final List<String> videoIds = new ArrayList<String>();
        AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                VideoManager videoManager = new VideoManager(SectionActivity.this);
                for (VideoInfo videoInfo : videoInfos) {
                    // Only videos without a stored record are written and queued; an id already
                    // present is skipped whatever its state. For example, with ids "10-7" and
                    // "11-7" where "10-7" exists, only "11-7" is written and passed to the
                    // service.
                    VideoInfo videoInfoExist = videoManager.getVideoInfo(videoInfo.getId());
                    if(videoInfoExist==null) {
                        videoManager.addOrUpdateVideo(videoInfo);
                        videoIds.add(videoInfo.getId());
                    }
                }
                // The result is always true, so onPostExecute always starts the service and shows
                // the toast, even with an empty id list when every video was already recorded.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if(aBoolean) {
                    Intent intent = new Intent(SectionActivity.this, DownloadService.class);
                    // The cast holds because videoIds is created as an ArrayList above.
                    intent.putStringArrayListExtra("videoIds", (ArrayList<String>) videoIds);
                    startService(intent);
                    UIUtils.showToast(SectionActivity.this, "已加入缓存列表");
                }
            }
        };
        // doInBackground does not read the string argument.
        task.execute("");
    }

    /**
     * 检查该章节下的所有视频是否可以缓存
     * @return ：返回null，需要购买才知道视频相关信息；返回空的list对象，表示该章节下没有视频；返回正常list对象，表示检查无误，可以缓存
     */
    private List<VideoInfo> checkVideoCanDownload() {
        List<VideoInfo> videoInfos = new ArrayList<VideoInfo>();
        // A purchase requirement takes precedence over any study data: null is returned before the
        // video lists are examined.
        if(needBuyCourseVoBean!=null) return null;
        // With no study data yet, for example before the first fetch answers, the empty list is
        // returned and the caller reports that there are no videos.
        if(appCourseStudyVo!=null) {
            List<VideoVo> previewVideos = appCourseStudyVo.previewVideos;
            List<VideoVo> reviewVideos = appCourseStudyVo.reviewVideos;
            if(previewVideos!=null && previewVideos.size()!=0) {
                for(VideoVo videoVo : previewVideos) {
                    VideoInfo videoInfo = new VideoInfo();
                    // Record ids join the video id and the current user's id with a dash, so video
                    // 42 for user 7 becomes "42-7". This makes startCache's duplicate check per
                    // user.
                    videoInfo.setId(videoVo.videoId+"-"+BaseApplication.getUserData().dtUserId);
                    videoInfo.setName(videoVo.videoTitle);
                    videoInfo.setPosterUrl(videoVo.posterUrl);
                    // Each new record gets the current time in milliseconds as a string and state
                    // 0.
                    videoInfo.setCreateDatetime(System.currentTimeMillis()+"");
                    videoInfo.setState(0);
                    videoInfos.add(videoInfo);
                }
            }
            // Review videos are appended after the preview videos in the same list, and their
            // records are built the same way.
            if(reviewVideos!=null && reviewVideos.size()!=0) {
                for(VideoVo videoVo : reviewVideos) {
                    VideoInfo videoInfo = new VideoInfo();
                    videoInfo.setId(videoVo.videoId+"-"+BaseApplication.getUserData().dtUserId);
                    videoInfo.setName(videoVo.videoTitle);
                    videoInfo.setPosterUrl(videoVo.posterUrl);
                    videoInfo.setCreateDatetime(System.currentTimeMillis()+"");
                    videoInfo.setState(0);
                    videoInfos.add(videoInfo);
                }
            }
        }
        return videoInfos;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-fetching on every resume refreshes progress, purchase state and tabs when the user
        // comes back from another screen. It also applies any selection broadcast that arrived in
        // the meantime.
        getCourseExcerciseInfo();
    }

    /**
     * Text and icon are each optional. An icon replaces the button background and fixes its size
     * at 22 by 18 dp converted to pixels. The click listener is replaced on every call.
     */
    protected void setToolbarRight(String text, @Nullable Integer icon, View.OnClickListener btnClick) {
        if (text != null)
            btnRight.setText(text);
        if (icon != null) {
            btnRight.setBackgroundResource(icon);
            ViewGroup.LayoutParams linearParams = btnRight.getLayoutParams();
            linearParams.height = ScreenUtils.dp2px(this, 18);
            linearParams.width = ScreenUtils.dp2px(this, 22);
            btnRight.setLayoutParams(linearParams);
        }
        btnRight.setOnClickListener(btnClick);
    }

    protected boolean isTranslucentStatusBar() {
        return true;
    }

    private void getCourseExcerciseInfo() {
        // Each call creates its own dialog and service, and cancelling the dialog cancels that
        // service's request.
        final ProgressLoadingDialog loadingDialog = new ProgressLoadingDialog(this);
        final CourseExcerciseService service = new CourseExcerciseService(this);
        service.setCallback(new IOpenApiDataServiceCallback<CourseExcerciseResponse>() {
            @Override
            public void onGetData(CourseExcerciseResponse data) {
                // The reply is applied in this order: boxes and progress bar first, then the
                // purchase bean and study data fields that the cache button reads, then the tabs.
                updateProgress(data.data.progressCompletion);
                needBuyCourseVoBean = data.data.needBuyCourseVo;
                appCourseStudyVo = data.data.appCourseStudyVo;
                refreshUI(appCourseStudyVo, needBuyCourseVoBean);
                // The dialog closes only after the UI is updated. On error the server message is
                // shown and the fields keep the values from the previous fetch.
                loadingDialog.dismissDialog();
            }
            @Override
            public void onGetError(int errorCode, String errorMsg, Throwable error) {
                UIUtils.showToast(SectionActivity.this, errorMsg);
                loadingDialog.dismissDialog();
            }
        });
        loadingDialog.showDialog(new ProgressLoadingDialog.onCancelListener() {
            @Override
            public void onCancel() {
                service.cancel();
            }
        });
        // The body is a form string, for example "courseId=12" for course 12.
        service.postLogined("courseId=" + courseId, false);
    }

    /**
     * 刷新UI内容
     */
    private void refreshUI(CourseStudyVo appCourseStudyVo, CourseExcerciseWraper.NeedBuyCourseVoBean needBuyCourseVo) {

        // appCourseStudyVo must be non-null here; its poster is loaded into the header image.
        Glide.with(this).load(appCourseStudyVo.posterUrl).into(ivCourse);
        if (mFragments != null) {
            mFragments.clear();
        } else {
            mFragments = new ArrayList<>();
        }
        // Only one list receives the broadcast selection: type 0 sends it to preview, and any
        // other type sends it to review, with -1 for the other list. For example, type 1 at
        // position 3 gives preview -1 and review 3; before any broadcast both are -1.
        int selectPosition1 = -1;
        int selectPosition2 = -1;
        if(this.type==0) {
            selectPosition1 = this.selectedPosition;
        } else {
            selectPosition2 = this.selectedPosition;
        }
        // When a purchase is required, the course id, price and title given to the list fragments
        // come from the purchase bean, otherwise from the study data. The video lists always come
        // from the study data.
        if (needBuyCourseVo != null) {
            ListFragment listFragment1 = ListFragment.newInstance(mTitles[0], appCourseStudyVo.previewVideos, 0, needBuyCourseVo.courseId, needBuyCourseVo.priceYuan, selectPosition1, needBuyCourseVo.title);
            ListFragment listFragment2 = ListFragment.newInstance(mTitles[1], appCourseStudyVo.reviewVideos, 1, needBuyCourseVo.courseId, needBuyCourseVo.priceYuan, selectPosition2, needBuyCourseVo.title);
            mFragments.add(listFragment1);
            mFragments.add(listFragment2);
        } else {
            ListFragment listFragment1 = ListFragment.newInstance(mTitles[0], appCourseStudyVo.previewVideos, 0, appCourseStudyVo.courseId, appCourseStudyVo.priceYuan, selectPosition1, appCourseStudyVo.courseTitle);
            ListFragment listFragment2 = ListFragment.newInstance(mTitles[1], appCourseStudyVo.reviewVideos, 1, appCourseStudyVo.courseId, appCourseStudyVo.priceYuan, selectPosition2, appCourseStudyVo.courseTitle);
            mFragments.add(listFragment1);
            mFragments.add(listFragment2);
        }
        // A new adapter is set on each rebuild, so the pager shows only the freshly built
        // fragments.
        BaseFragmentAdapter fragmentAdapter = new BaseFragmentAdapter(getSupportFragmentManager(), mFragments, mTitles);
        mViewPager.setAdapter(fragmentAdapter);
        //若预习没有内容，就跳转到复习，否则默认为预习
        if (appCourseStudyVo.previewVideos == null || appCourseStudyVo.previewVideos.size() == 0) {
            mViewPager.setCurrentItem(1);
        }
        //直接进入复习
        if(type==1) {
            mViewPager.setCurrentItem(1);
        }
    }

    /**
     * 更新宝箱内容
     */
    private void updateProgress(CourseExcerciseWraper.ProgressCompletionBean progressCompletionBean) {
        //1.获取所有进步内容
        final List<CourseExcerciseWraper.ProgressBean> progressList = progressCompletionBean.progressList;
        //如果没有有效的宝箱内容，就不加载宝箱，直接返回
        // The three boxes need three entries; a shorter list is not valid box content.
        if(progressList==null || progressList.size()<3) return;

        //2.更新进度条上的内容
        rlProgress.setVisibility(View.VISIBLE);
        // Percentage of the overall target, truncated: 3 of 12 gives 25, and 1 of 3 gives 33.
        // Because the division is in float, a zero maxTargetCount gives a non-finite value instead
        // of throwing.
        int progress = (int)(progressCompletionBean.completeCount * 100f / progressCompletionBean.maxTargetCount);
        progressBar.setProgress(progress);

        //3.更新宝箱上的内容
        ImageView ivGift1 = (ImageView) findViewById(R.id.iv_gift_1);
        ImageView ivGift2 = (ImageView) findViewById(R.id.iv_gift_2);
        ImageView ivGift3 = (ImageView) findViewById(R.id.iv_gift_3);
        // The first three entries map in order to the three box images, and any further entries
        // are ignored.
        final CourseExcerciseWraper.ProgressBean gift1 = progressList.get(0);
        // A box counts as reached once completeCount meets targetCount, e.g. 5 of 5. It then gets
        // the open background, and isAward 0 selects the first icon while any other value selects
        // the second.
        if(gift1.completeCount>=gift1.targetCount){
            ivGift1.setBackgroundResource(R.drawable.gift_open_bg);
            if(gift1.isAward==0) {
                ivGift1.setImageResource(R.mipmap.xiaoliwuhe);

            } else {
                ivGift1.setImageResource(R.mipmap.xiaoliwuhe_kai);
            }
            ivGift1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On click, isAward is read from the bean captured at this fetch. A value of 0
                    // opens the claim dialog, whose callback re-fetches so the box is redrawn with
                    // fresh data and new listeners.
                    if(gift1.isAward==0) {
                        BigGiftDialogFragment bigGiftDialogFragment = new BigGiftDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("data", progressList.get(0));
                        bigGiftDialogFragment.setArguments(bundle);
                        bigGiftDialogFragment.setListener(new BigGiftDialogFragment.OnGiftGotListener() {
                            @Override
                            public void onGiftGot() {
                                getCourseExcerciseInfo();
                            }
                        });
                        bigGiftDialogFragment.show(getSupportFragmentManager(), "");
                    } else {
                        UIUtils.showToast(SectionActivity.this, "您已领过奖品啦！");
                    }
                }
            });
        } else {
            // An unreached box opens a dialog with that entry's details instead of the claim
            // dialog.
            ivGift1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SectionBoxDialogFragment sectionBoxDialogFragment = new SectionBoxDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("data", progressList.get(0));
                    sectionBoxDialogFragment.setArguments(bundle);
                    sectionBoxDialogFragment.show(getSupportFragmentManager(), "");
                }
            });
        }
        // Same handling as the first box, for entry 1 and the second image.
        final CourseExcerciseWraper.ProgressBean gift2 = progressList.get(1);
        if(gift2.completeCount>=gift2.targetCount){
            ivGift2.setBackgroundResource(R.drawable.gift_open_bg);
            if(gift2.isAward==0) {
                ivGift2.setImageResource(R.mipmap.xiaoliwuhe);
            } else {
                ivGift2.setImageResource(R.mipmap.xiaoliwuhe_kai);
            }
            ivGift2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(gift2.isAward==0) {
                        BigGiftDialogFragment bigGiftDialogFragment = new BigGiftDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("data", progressList.get(1));
                        bigGiftDialogFragment.setArguments(bundle);
                        bigGiftDialogFragment.setListener(new BigGiftDialogFragment.OnGiftGotListener() {
                            @Override
                            public void onGiftGot() {
                                getCourseExcerciseInfo();
                            }
                        });
                        bigGiftDialogFragment.show(getSupportFragmentManager(), "");
                    } else {
                        UIUtils.showToast(SectionActivity.this, "您已领过奖品啦！");
                    }
                }
            });
        } else {
            ivGift2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SectionBoxDialogFragment sectionBoxDialogFragment = new SectionBoxDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("data", progressList.get(1));
                    sectionBoxDialogFragment.setArguments(bundle);
                    sectionBoxDialogFragment.show(getSupportFragmentManager(), "");
                }
            });
        }
        // Same handling again, for entry 2 and the third image.
        final CourseExcerciseWraper.ProgressBean gift3 = progressList.get(2);
        if(gift3.completeCount>=gift3.targetCount){
            ivGift3.setBackgroundResource(R.drawable.gift_open_bg);
            if(gift3.isAward==0) {
                ivGift3.setImageResource(R.mipmap.xiaoliwuhe);
            } else {
                ivGift3.setImageResource(R.mipmap.xiaoliwuhe_kai);
            }
            ivGift3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(gift3.isAward==0) {
                        BigGiftDialogFragment bigGiftDialogFragment = new BigGiftDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("data", progressList.get(2));
                        bigGiftDialogFragment.setArguments(bundle);
                        bigGiftDialogFragment.setListener(new BigGiftDialogFragment.OnGiftGotListener() {
                            @Override
                            public void onGiftGot() {
                                getCourseExcerciseInfo();
                            }
                        });
                        bigGiftDialogFragment.show(getSupportFragmentManager(), "");
                    } else {
                        UIUtils.showToast(SectionActivity.this, "您已领过奖品啦！");
                    }
                }
            });
        } else {
            ivGift3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SectionBoxDialogFragment sectionBoxDialogFragment = new SectionBoxDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("data", progressList.get(2));
                    sectionBoxDialogFragment.setArguments(bundle);
                    sectionBoxDialogFragment.show(getSupportFragmentManager(), "");
                }
            });
        }}

    /**
     * Only stores type and position; nothing is redrawn until refreshUI runs on the next fetch,
     * such as the one in onResume. A broadcast without the extras resets both values to -1.
     */
    private BroadcastReceiver selectReceiver=new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            type=intent.getIntExtra("type",-1);//获取种类
            selectedPosition=intent.getIntExtra("selectedPosition",-1);//获取位置
        }
    };
    /**
     * 刷新预习、复习内容
     */
    private void refreshData() {
        // Rebuilds only the tabs from a fresh reply, with no loading dialog. The progress area and
        // the stored fields keep their earlier values, so the cache button still works from the
        // previous data.
        final CourseExcerciseService service = new CourseExcerciseService(this);
        service.setCallback(new IOpenApiDataServiceCallback<CourseExcerciseResponse>() {
            @Override
            public void onGetData(CourseExcerciseResponse data) {
                refreshUI(data.data.appCourseStudyVo, data.data.needBuyCourseVo);
            }

            @Override
            public void onGetError(int errorCode, String errorMsg, Throwable error) {
                UIUtils.showToast(SectionActivity.this, errorMsg);
            }
        });
        service.postLogined("courseId=" + courseId, false);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        if(selectReceiver!=null){
            localBroadcastManager.unregisterReceiver(selectReceiver);
        }

    }

    /**
     * 获取进步礼品
     * @param progressId
     */
    private void getProgressAward(final int progressId) {
        // Posts the progress id as a form field, for example "userCourseProgressId=5". On success
        // it only shows a toast and does not re-fetch or redraw the boxes.
        final ProgressLoadingDialog dialog = new ProgressLoadingDialog(this);
        final ProgressAwardService service = new ProgressAwardService(this);
        service.setCallback(new IOpenApiDataServiceCallback() {
            @Override
            public void onGetData(Object data) {
                UIUtils.showToast(SectionActivity.this, "领取成功");
                dialog.dismissDialog();
            }
            @Override
            public void onGetError(int errorCode, String errorMsg, Throwable error) {
                UIUtils.showToast(SectionActivity.this, errorMsg);
                dialog.dismissDialog();
            }
        });
        dialog.showDialog(new ProgressLoadingDialog.onCancelListener() {
            @Override
            public void onCancel() {
                service.cancel();
            }
        });
        service.postLogined("userCourseProgressId=" + progressId, false);

    }

    public void verifyStoragePermissions() {

        // Check if we have write permission
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            // Only WRITE is checked. If it is granted, caching starts at once; otherwise the
            // answer arrives later in onRequestPermissionsResult.
            int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            } else {
                startCache();
            }
        } else {//低版本就直接开始缓存
            startCache();
        }
    }

    /**
     * 权限回调
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code go to the superclass.
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            // Only the first result is read. An empty result array, as happens when the request is
            // interrupted, is treated as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//授权成功，开始缓存
                startCache();
            } else {//拒绝授权
                UIUtils.showToast(this, "您拒绝了存储权限，无法缓存视频");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
