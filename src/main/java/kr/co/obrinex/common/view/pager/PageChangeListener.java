/*
 * Gives the ViewPager page-change callback a local type name without adding any methods.
 */
package kr.co.obrinex.common.view.pager;

import androidx.viewpager.widget.ViewPager;

public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
