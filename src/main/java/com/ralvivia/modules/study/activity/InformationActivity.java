package com.ralvivia.modules.study.activity;

import com.ralvivia.base.BaseActivity;

/**
 * Activity with no code beyond what it inherits from BaseActivity.
 */
public class InformationActivity extends BaseActivity {
}
