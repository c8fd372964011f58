/*
 * Adapter for a list of courses. Each row shows the poster, loaded through Glide, plus the title
 * and subtitle. The row id is the course's courseId, so item-click callbacks receive that id
 * instead of the position.
 */
package com.ralvivia.modules.course.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvivia.R;
import com.ralvivia.net.response.course.CourseVo;

import java.util.List;

/* 课程格子：海报、标题、副标题；条目id是课程id */
public class CourseAdapter extends BaseAdapter {
    private List<CourseVo> mList;
    private Context mContext;

    public CourseAdapter(List<CourseVo> list, Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CourseVo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // courseId is widened to long; a course with id 12 at position 0 reports id 12.
        return mList.get(position).courseId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is passed and inflates only otherwise. All three fields
        // are set again below, so a reused row does not keep the previous course's data.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_course, parent, false);
        }
        CourseVo course = mList.get(position);
        // Loading into a reused ImageView through Glide replaces that view's earlier request, so a
        // slow old poster does not land on the wrong row.
        Glide.with(mContext).load(course.posterUrl).into((ImageView) convertView.findViewById(R.id.ItemImgSrc));
        ((TextView) convertView.findViewById(R.id.course_name)).setText(course.title);
        ((TextView) convertView.findViewById(R.id.course_desc)).setText(course.subTitle);
        return convertView;
    }
}
