/*
 * Template for fragments: onCreateView inflates the layout from getContentLayout into rootView
 * without attaching it, then calls initView, so subclasses can look up their views through
 * rootView.
 */
package com.ralvivia.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getContentLayout(), container, false);
        initView();
        return rootView;
    }

    protected abstract int getContentLayout();

    protected abstract void initView();
}
