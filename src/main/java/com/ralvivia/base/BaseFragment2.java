/*
 * Like BaseFragment, except that it passes the inflated root to initView and then calls fetchData.
 * Each view creation therefore binds views before loading data, and because fetchData is public it
 * can also be called from outside.
 */
package com.ralvivia.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment2 extends Fragment {
    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView(rootView);
        fetchData();
        return rootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    public abstract void fetchData();
}
