/*
 * Shows a list of video titles from the "videos" argument and checks the row at "selectPosition".
 * A tap on a row sends a local broadcast with action SectionActivity.VIDEO_ITEM_SELECTED, carrying
 * this list's "type" and the tapped position. Receivers decide what the tap does.
 */
package com.ralvivia.modules.study.fragment.section;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvivia.R;
import com.ralvivia.base.BaseFragment;
import com.ralvivia.modules.study.activity.SectionActivity;
import com.ralvivia.net.response.course.VideoVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 预习或复习的视频列表。点击一行就标记它，并广播种类和位置。
 */
public class ListFragment extends BaseFragment {

    public static ListFragment newInstance(String title, List<VideoVo> videos, int type, int courseId, String price, int selectPosition, String courseTitle) {
        ListFragment fragment = new ListFragment();
        Bundle bundle = new Bundle();
        // The cast needs the passed list to be Serializable at runtime, as an ArrayList is;
        // otherwise it throws ClassCastException.
        bundle.putSerializable("videos", (Serializable) videos);
        bundle.putInt("type", type);
        bundle.putInt("selectPosition", selectPosition);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_video_list;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initView() {
        final Bundle bundle = getArguments();
        List<VideoVo> videos = (List<VideoVo>) bundle.getSerializable("videos");
        List<String> titles = new ArrayList<>();
        // A missing videos argument gives an empty list instead of a crash.
        if (videos != null) {
            for (VideoVo videoVo : videos) {
                titles.add(videoVo.videoTitle);
            }
        }
        ListView lvVideo = (ListView) rootView.findViewById(R.id.lv_video);
        // Titles keep the order of videos, so a broadcast position indexes the videos list
        // directly; the activated row layout shows checked rows as highlighted.
        lvVideo.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_activated_1, titles));
        // Checks the initial row from the arguments; selectPosition 2 checks the third title.
        lvVideo.setItemChecked(bundle.getInt("selectPosition"), true);
        lvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SectionActivity.VIDEO_ITEM_SELECTED);
                // type tells receivers which list sent the event, since more than one instance can
                // send the same action.
                intent.putExtra("type", bundle.getInt("type"));
                intent.putExtra("selectedPosition", position);
                // The broadcast stays inside the app process and reaches only receivers registered
                // with LocalBroadcastManager for this action.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        });
    }
}
