package com.mq.zaldevel.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Replaces Robolectric's fake ShadowTabSpec, so the real TabHost.TabSpec runs.
 */
@Implements(TabHost.TabSpec.class)
public class RealTabSpecShadow {
}
