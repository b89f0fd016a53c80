// Stand-in for ViewPagerIndicator's IconPagerAdapter (com.viewpagerindicator, not served). Written
// from the banner adapters of HomeFragment, HomeFragment2, AppListAdapter and ExperienceAdapter: the
// pager adapter names the icon IconPageIndicator shows for each page.
package com.viewpagerindicator;

public interface IconPagerAdapter {
    /** Drawable resource of the icon for page index; its selected state marks the current page. */
    int getIconResId(int index);

    int getCount();
}
