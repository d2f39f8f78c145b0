package com.dorvito.view;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that host support fragments (getSupportFragmentManager).
 */
public class BlActivity extends FragmentActivity {
}
