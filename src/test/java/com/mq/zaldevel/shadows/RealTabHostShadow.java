package com.mq.zaldevel.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's fake ShadowTabHost (its addTab starts no tab activity), so the real
 * TabHost runs.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {
}
