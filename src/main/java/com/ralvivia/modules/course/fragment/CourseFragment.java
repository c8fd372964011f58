/*
 * Builds a course home page for one subject: a banner carousel plus four course grids, all filled
 * from a single server request. At view creation and on pull-to-refresh, the subject id is
 * restored from shared preferences, or defaults from the package name, and passed to getData.
 * getData's callback relabels the subject selector, saves the choice back to preferences and
 * rebuilds the carousel and grids. The popup's subject list comes from the application's startup
 * data; if that data or its subject list is missing, the fragment opens the splash screen and
 * finishes its activity. Taps on grid items and header cards open the course detail screen with a
 * course id.
 */
package com.ralvivia.modules.course.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvivia.R;
import com.ralvivia.base.BaseApplication;
import com.ralvivia.base.BaseFragment;
import com.ralvivia.base.SplashActivity;
import com.ralvivia.modules.WebviewActivity;
import com.ralvivia.modules.course.activity.CourseDetailActivity;
import com.ralvivia.modules.mine.activity.school.Item;
import com.ralvivia.net.IOpenApiDataServiceCallback;
import com.ralvivia.net.response.account.StartupResponse;
import com.ralvivia.net.response.course.BannerVo;
import com.ralvivia.net.response.course.CourseIndexResponse;
import com.ralvivia.net.response.course.CourseVo;
import com.ralvivia.net.service.course.CourseIndexService;
import com.ralvivia.utils.SpUtils;
import com.ralvivia.utils.UIUtils;
import com.ralvivia.widget.HeaderGridViewForScrollView;
import com.ralvivia.widget.ImageCycleView;
import com.ralvivia.widget.MyPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程
 *
 */
public class CourseFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener{

	//上下文
	private FragmentActivity mContext;

	//模块
	private TextView tvCourseModule,tvCoursePack,tvZhuanti;
	private HeaderGridViewForScrollView gridZhuanti;
	private HeaderGridViewForScrollView gridPack;
	private HeaderGridViewForScrollView gridModule;
	private HeaderGridViewForScrollView gridChapter;

	//头部视图
	private View headerChapter;
	private View headerZhuanti;
	private View headerModule;
	private View headerPack;
	
	//轮播图
	private ImageCycleView cycleViewPager;
	//下啦刷新
	private SwipeRefreshLayout swipeLayout;
	//年级多学科选择
	private TextView tvArrow;
	//ScrollView
	private ScrollView scrollViewContainer;
	private List<CourseVo> zhuantiList;
	private List<CourseVo> packList;
	private List<CourseVo> moduleList;
	private List<CourseVo> chapterList;
	private List<BannerVo> bannerList;
	private List<CourseVo> courseList;
	
	//adapter
	private CourseAdapter packAdapter;
	private CourseAdapter moduleAdapter;
	private CourseAdapter zhuantiAdapter;
	private CourseAdapter chapterAdapter;

	//轮播图地址
	private ArrayList<String> mImageUrl = new ArrayList<String>();
	/**
	 * Subject id sent with each request; set in initView and onRefresh.
	 */
	private int subjectId;
	/**
	 * Index into course used for the selector label; the callback maps subject 1, 2 and 4 to 0, 1
	 * and 2.
	 */
	private int actionId;
	/**
	 * Subject names in startup list order; left null when startup data is absent, which the
	 * request callback checks before touching the UI.
	 */
	private String[] course;
	private PopupWindow mPopupWindow;

	@Override
	protected int getContentLayout() {
		return R.layout.fragment_course;
	}

	@Override
	protected void initView() {
		mContext = getActivity();
		//下啦刷新
		swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		//轮播图
		cycleViewPager = (ImageCycleView) rootView.findViewById(R.id.icv_ads);
		tvArrow = (TextView) rootView.findViewById(R.id.tv_arrow);

		//找gridview
		findGridView();
		//找到头部
		findHeaderView();

		//设置监听
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(android.R.color.holo_green_light,android.R.color.holo_orange_light, android.R.color.holo_red_light);

		courseList = new ArrayList<>();
		// Both keys are written by getData's callback: the subject id as a decimal string and its
		// display name.
		String subjectInfo = SpUtils.getString(mContext, "subject_course_info","");
		String courseStr = SpUtils.getString(mContext, "subject_course_info_str","");
		if(!TextUtils.isEmpty(courseStr)){
			tvArrow.setText(""+courseStr);
		}
		// With no saved id the default depends on the package; a package matching none of the
		// three leaves subjectId at 0.
		if(TextUtils.isEmpty(subjectInfo)){
			String packageName = mContext.getPackageName();
			if("com.ralvivia".equals(packageName)){
				subjectId = 1;
			}else if("com.lswuyou.chymistmaster".equals(packageName)){
				subjectId = 2;
			}else if("com.lswuyou.mathmaster".equals(packageName)){
				subjectId = 4;
			}
		}else{
			subjectId = Integer.parseInt(subjectInfo);
		}
		// The request starts before the startup data is checked, so its callback may arrive after
		// the fragment has already redirected to the splash screen.
		getData(subjectId);

		//多学科选择
		final StartupResponse.DataBean dataBean = BaseApplication.getStartupDataBean();
		final List<Item> list =new ArrayList<>();
		if(dataBean!=null){
			if(dataBean.subjectEduGradeList == null){
				startActivity(new Intent(getActivity(), SplashActivity.class));
				getActivity().finish();
				UIUtils.showToast(getActivity(), "数据异常");
			}else{
				// course and list are filled in the same order, so a popup position indexes
				// subjectEduGradeList directly.
				course = new String[dataBean.subjectEduGradeList.size()];
				for (int i = 0; i < dataBean.subjectEduGradeList.size(); i++) {
					Item item = new Item(dataBean.subjectEduGradeList.get(i).subjectName);
					list.add(item);
					course[i]=dataBean.subjectEduGradeList.get(i).subjectName;
				}

				tvArrow.setSelected(false);
				tvArrow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tvArrow.setSelected(true);
						//点击显示PopUpWindows
						MyPopupWindow window = new MyPopupWindow(mContext, new MyPopupWindow.OnSubmitListener() {
							@Override
							public void onSubmit(int checkedPosition) {
								// This local holds a subject id, not a label index; getData's
								// callback turns it into the index.
								int actionId = dataBean.subjectEduGradeList.get(checkedPosition).subjectId;
								getData(actionId);
								tvArrow.setSelected(false);
							}
						}, new MyPopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								tvArrow.setSelected(false);
							}
						}, list);
						window.showPopupWindow(tvArrow);
					}
				});
			}
		}else{
			startActivity(new Intent(getActivity(),SplashActivity.class));
			getActivity().finish();
			UIUtils.showToast(getActivity(),"数据异常");
		}

	}
	/**
	 * 代码取gridview
	 * */
	private void findGridView(){
		//gridView
		gridZhuanti = (HeaderGridViewForScrollView) rootView.findViewById(R.id.grid_zhuanti);
		gridPack = (HeaderGridViewForScrollView) rootView.findViewById(R.id.grid_pack);
		gridModule = (HeaderGridViewForScrollView) rootView.findViewById(R.id.grid_module);
		gridChapter = (HeaderGridViewForScrollView) rootView.findViewById(R.id.grid_chapter);

		//设置监听
		gridZhuanti.setOnItemClickListener(this);
		gridPack.setOnItemClickListener(this);
		gridModule.setOnItemClickListener(this);
		gridChapter.setOnItemClickListener(this);
	}
	/**
	 * 代码找头部视图
	 * */
	private void findHeaderView(){

		//找到头部的View
		headerChapter = rootView.findViewById(R.id.header_chapter);
		headerZhuanti = rootView.findViewById(R.id.header_zhuanti);
		headerModule = rootView.findViewById(R.id.header_module);
		headerPack = rootView.findViewById(R.id.header_pack);
		
		scrollViewContainer = (ScrollView) rootView.findViewById(R.id.scrollView_container);
		tvCourseModule = (TextView) rootView.findViewById(R.id.tv_course_module);
		tvCoursePack = (TextView) rootView.findViewById(R.id.tv_course_pack);
		tvZhuanti = (TextView) rootView.findViewById(R.id.tv_zhuanti);

	}

	/**
	 * 获取网络数据
	 * */
	private void getData(final int subjectId) {
		// Both callbacks turn the spinner off again, on success or error.
		swipeLayout.setRefreshing(true);
		CourseIndexService service = new CourseIndexService(getActivity());
		service.setCallback(new IOpenApiDataServiceCallback<CourseIndexResponse>() {
			@Override
			public void onGetData(CourseIndexResponse data) {
				swipeLayout.setRefreshing(false);
				if (course == null) return; //没有启动数据时已回到启动页，不再刷新界面
				// Example: subject 4 gives actionId 2, so the label is course[2]; the label is
				// only right if the startup list order matches ids 1, 2, 4.
				if (1 == subjectId) {
					actionId = 0;
				} else if (2 == subjectId) {
					actionId = 1;
				} else if (4 == subjectId) {
					actionId = 2;
				}
				tvArrow.setText(course[actionId]);

				// Saving here is why onRefresh and the next initView reload the subject chosen in
				// the popup.
				SpUtils.putString(mContext,"subject_course_info",String.valueOf(subjectId));
				SpUtils.putString(mContext,"subject_course_info_str",course[actionId]);

				bannerList = data.data.banner;
				mImageUrl.clear();
				// Image URLs are added in bannerList order, so a carousel position is also a
				// bannerList index.
				for (BannerVo bannerVo : bannerList) {
					mImageUrl.add(bannerVo.imgUrl);
				}
				// With no banner images, the carousel is hidden instead of showing an empty pager;
				// with images it is shown again.
				if (mImageUrl.size()==0) {
					cycleViewPager.setVisibility(View.GONE);
				}
				else{
					cycleViewPager.setVisibility(View.VISIBLE);
					cycleViewPager.setImageResources(mImageUrl, mAdCycleViewListener);
				}
				
				//配置专题
				configureGrid(data.data.ztCourses, zhuantiAdapter,
						gridZhuanti, headerZhuanti,tvZhuanti);

				configureGrid(data.data.mkCourses, moduleAdapter,
						gridModule,headerModule,tvCourseModule);

				configureGrid(data.data.xqCourses, packAdapter,
						gridPack,headerPack,tvCoursePack);

				//配置章节，无论什么情况至少有一项
				configureChapterGrid(data.data.zjCourses);
				// Jump back to the top, since the grids above may have changed height.
				scrollViewContainer.scrollTo(0, 0);
			}

			@Override
			public void onGetError(int errorCode, String errorMsg, Throwable error) {
				swipeLayout.setRefreshing(false);
			}
		});
		// The subject travels as a form-style parameter in the request body.
		service.postLogined("subjectId=" + subjectId, false);

	}

	/**
	 * 刷新
	 * */
	  @Override
	  public void onRefresh() {
			// Repeats initView's restore, so a refresh reloads the subject last saved by getData's
			// callback.
			String subjectInfo = SpUtils.getString(mContext, "subject_course_info","");
			String courseStr = SpUtils.getString(mContext, "subject_course_info_str","");
			if(!TextUtils.isEmpty(courseStr)){
				tvArrow.setText(""+courseStr);
			}
			if(TextUtils.isEmpty(subjectInfo)){
				String packageName = mContext.getPackageName();
				if("com.ralvivia".equals(packageName)){
					subjectId = 1;
				}else if("com.lswuyou.chymistmaster".equals(packageName)){
					subjectId = 2;
				}else if("com.lswuyou.mathmaster".equals(packageName)){
					subjectId = 4;
				}
			}else{
				subjectId = Integer.parseInt(subjectInfo);
			}
			getData(subjectId);
	  }

	/**
	 * 配置课程列表，数量为奇数时第一项显示在头部
	 * */
	private void configureGrid(List<CourseVo> courseList,CourseAdapter adapter,final HeaderGridViewForScrollView gridView,View headerView,TextView tvTitleHead){

		// A null or empty list hides the title, the grid and the header card together.
		if (courseList==null || courseList.size()==0) {
			//整体都不显示的情况
			tvTitleHead.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			headerView.setVisibility(View.GONE);
			return;
		}
		tvTitleHead.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.VISIBLE);

		//如果数量是偶数，那么隐藏头部的view,否则显示
		if (courseList.size()%2==0) {
			adapter = new CourseAdapter(courseList, getActivity());
			headerView.setVisibility(View.GONE);
		}
		else {
			// The four shown fields are copied out first, because remove(0) below changes the
			// response's own list.
			final CourseVo firstItem = new CourseVo();
			firstItem.title = courseList.get(0).title;
			firstItem.courseId = courseList.get(0).courseId;
			firstItem.posterUrl = courseList.get(0).posterUrl;
			firstItem.subTitle = courseList.get(0).subTitle;
			
			courseList.remove(0);

			//显示头部的item
			headerView.setVisibility(View.VISIBLE);
			// Each reload sets a new listener, replacing the one for the previous first course.
			headerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),CourseDetailActivity.class);
					intent.putExtra("courseId", firstItem.courseId);
					startActivity(intent);
				}
			});
			ImageView ivPoster = (ImageView) headerView.findViewById(R.id.ItemImgSrc);
			TextView tvTitle = (TextView) headerView.findViewById(R.id.course_name);
			TextView tvDesc = (TextView) headerView.findViewById(R.id.course_desc);
			// Glide.with(this) ties the image load to this fragment's lifecycle.
			Glide.with(this).load(firstItem.posterUrl).into(ivPoster);
			tvTitle.setText(firstItem.title);
			tvDesc.setText(firstItem.subTitle);
			adapter = new CourseAdapter(courseList, getActivity());

		}
		gridView.setAdapter(adapter);
	}
  
	/**
	 * 配置章节，第一项总是显示在头部
	 * */
	private void configureChapterGrid(List<CourseVo> courseList){
		//第一项作为头部
		final CourseVo firstItem = new CourseVo();
		firstItem.title = courseList.get(0).title;
		firstItem.courseId = courseList.get(0).courseId;
		firstItem.posterUrl = courseList.get(0).posterUrl;
		firstItem.subTitle = courseList.get(0).subTitle;
		courseList.remove(0);

		//显示头部的item
		headerChapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),CourseDetailActivity.class);
				intent.putExtra("courseId", firstItem.courseId);
				startActivity(intent);

			}
		});
		ImageView ivPoster = (ImageView) headerChapter.findViewById(R.id.ItemImgSrc);
		TextView tvTitle = (TextView) headerChapter.findViewById(R.id.course_name);
		TextView tvDesc = (TextView) headerChapter.findViewById(R.id.course_desc);
		Glide.with(this).load(firstItem.posterUrl).into(ivPoster);
		tvTitle.setText(firstItem.title);
		tvDesc.setText(firstItem.subTitle);

		// The grid gets the remaining n - 1 chapters, since the first was removed into the header.
		chapterAdapter = new CourseAdapter(courseList, getActivity());
		gridChapter.setAdapter(chapterAdapter);
	}

	
	//轮播图监听
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
		@Override
		public void onImageClick(int position, View imageView) {
			// position matches the order in which mImageUrl was built from bannerList.
			BannerVo bean = bannerList.get(position);
			// Banners with no pageUrl ignore taps.
			if(!TextUtils.isEmpty(bean.pageUrl)){
				Intent intent = new Intent();
				intent.setClass(CourseFragment.this.getActivity(), WebviewActivity.class);
				intent.putExtra("url", bean.pageUrl);
				startActivity(intent);
			}
		}
		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			// The placeholder drawable shows until the banner image has loaded.
			Glide.with(CourseFragment.this).load(imageURL).placeholder(R.drawable.user_head_block).into(imageView);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Cycling starts when the fragment is resumed; onPause and onDestroyView call
		// pushImageCycle as its counterpart.
		cycleViewPager.startImageCycle();
	}

	@Override
	public void onPause() {
		super.onPause();
		cycleViewPager.pushImageCycle();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		cycleViewPager.pushImageCycle();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(),CourseDetailActivity.class);
		// The adapter's row id is sent as courseId, the same extra the header cards send.
		intent.putExtra("courseId", (int)id);
		startActivity(intent);
	}

}
