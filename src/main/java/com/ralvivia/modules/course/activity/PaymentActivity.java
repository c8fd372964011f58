package com.ralvivia.modules.course.activity;

import com.ralvivia.base.BaseActivity;

/* 支付页：只打开，标题来自清单；支付本身不在这里重做 */
public class PaymentActivity extends BaseActivity {
}
