/*
 * Supplies the page count and an icon resource for each page index.
 */
package com.nornelix.tvpartner.common.ui.viewpagerindicator;

public interface IconPagerAdapter {

    int getIconResId(final int index);

    int getCount();

}
