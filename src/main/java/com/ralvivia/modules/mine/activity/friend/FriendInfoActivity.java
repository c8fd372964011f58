/*
 * Activity with no code of its own; it only inherits BaseActivity.
 */
package com.ralvivia.modules.mine.activity.friend;

import com.ralvivia.base.BaseActivity;

public class FriendInfoActivity extends BaseActivity {
}
