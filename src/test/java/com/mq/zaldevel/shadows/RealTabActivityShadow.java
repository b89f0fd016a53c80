package com.mq.zaldevel.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Replaces Robolectric's fake ShadowTabActivity, so the real TabActivity (and its
 * LocalActivityManager) runs.
 */
@SuppressWarnings("deprecation")
@Implements(TabActivity.class)
public class RealTabActivityShadow extends ShadowActivity {
}
