// Stand-in for com.imbryk.viewPager.LoopViewPagerCustomDuration (imbryk's LoopingViewPager with a
// settable scroll duration; not served), a small working replacement over androidx ViewPager written
// from HomeFragment, HomeFragment2, AppListAdapter and ExperienceAdapter.
// With two pages or more the adapter is wrapped with a copy of the last page before the first and a
// copy of the first after the last; when the pager comes to rest on a copy it jumps to the page
// copied, so swiping on from the last page leads to the first and back from the first to the last.
// getAdapter, getCurrentItem, setCurrentItem and the page listeners all use the adapter's own
// positions. ViewPager's keyboard and accessibility paging call setCurrentItem with the wrapped
// positions and so land one page off.
package com.imbryk.viewPager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class LoopViewPagerCustomDuration extends ViewPager {
    private PagerAdapter adapter;
    private LoopAdapter loopAdapter;
    private DurationScroller scroller;
    private final Map<OnPageChangeListener, OnPageChangeListener> listeners = new HashMap<>();

    public LoopViewPagerCustomDuration(Context context) {
        super(context);
        init();
    }

    public LoopViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // ViewPager keeps its Scroller in a private field; this one stretches every smooth scroll.
        scroller = new DurationScroller(getContext());
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, scroller);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_IDLE && loopAdapter != null) {
                    int inner = LoopViewPagerCustomDuration.super.getCurrentItem();
                    int copied = loopAdapter.toInner(loopAdapter.toReal(inner));
                    if (inner != copied) {
                        LoopViewPagerCustomDuration.super.setCurrentItem(copied, false);
                    }
                }
            }
        });
    }

    /** Smooth scrolls take factor times as long as ViewPager's own. */
    public void setScrollDurationFactor(double factor) {
        scroller.factor = factor;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (loopAdapter != null) {
            loopAdapter.release();
        }
        this.adapter = adapter;
        loopAdapter = adapter == null ? null : new LoopAdapter(adapter);
        super.setAdapter(loopAdapter);
        if (loopAdapter != null) {
            super.setCurrentItem(loopAdapter.toInner(0), false);
        }
    }

    /** The adapter that was set, not the wrapper. */
    @Override
    public PagerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public int getCurrentItem() {
        return loopAdapter == null ? 0 : loopAdapter.toReal(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(loopAdapter == null ? item : loopAdapter.toInner(item));
    }

    /** From the last page a smooth move to the first goes on forward, over the copy. */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (loopAdapter == null) {
            super.setCurrentItem(item, smoothScroll);
            return;
        }
        int inner = loopAdapter.toInner(item);
        if (smoothScroll && loopAdapter.looping() && item == 0 && getCurrentItem() == loopAdapter.count - 1) {
            inner = loopAdapter.count + 1;
        }
        super.setCurrentItem(inner, smoothScroll);
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        OnPageChangeListener mapped = new RealPositionListener(listener);
        listeners.put(listener, mapped);
        super.addOnPageChangeListener(mapped);
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        OnPageChangeListener mapped = listeners.remove(listener);
        if (mapped != null) {
            super.removeOnPageChangeListener(mapped);
        }
    }

    /** Passes page events on with the adapter's own positions. */
    private class RealPositionListener implements OnPageChangeListener {
        private final OnPageChangeListener listener;

        RealPositionListener(OnPageChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            listener.onPageScrolled(loopAdapter == null ? position : loopAdapter.toReal(position),
                    positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            listener.onPageSelected(loopAdapter == null ? position : loopAdapter.toReal(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            listener.onPageScrollStateChanged(state);
        }
    }

    /** Wraps the set adapter with a copy page at each end (two pages or more). */
    private class LoopAdapter extends PagerAdapter {
        private final PagerAdapter adapter;
        /** The set adapter's page count as of its last notifyDataSetChanged. */
        int count;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                int current = getCurrentItem();
                count = adapter.getCount();
                notifyDataSetChanged();
                LoopViewPagerCustomDuration.super.setCurrentItem(toInner(Math.max(0, Math.min(current, count - 1))), false);
            }
        };

        LoopAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
            count = adapter.getCount();
            adapter.registerDataSetObserver(observer);
        }

        void release() {
            adapter.unregisterDataSetObserver(observer);
        }

        boolean looping() {
            return count > 1;
        }

        int toInner(int real) {
            return looping() ? real + 1 : real;
        }

        int toReal(int inner) {
            return looping() ? (inner - 1 + count) % count : inner;
        }

        @Override
        public int getCount() {
            return looping() ? count + 2 : count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return adapter.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, toReal(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }

        /** Every page is made again after a change, since the copies move with the count. */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /** A Scroller whose smooth scrolls last factor times as long. */
    private static class DurationScroller extends Scroller {
        double factor = 1;

        DurationScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
