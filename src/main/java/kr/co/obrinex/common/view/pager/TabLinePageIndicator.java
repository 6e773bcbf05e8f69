package kr.co.obrinex.common.view.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Line under the tab buttons that marks the pager's current page and follows it while it
 * scrolls. The pager's callbacks are passed on to the listener given in setOnPageChangeListener.
 */
public class TabLinePageIndicator extends View implements PageChangeListener {

	/**
	 * Black, set in the constructor; the line fills the view's full height.
	 */
	private final Paint linePaint = new Paint();

	private ViewPager viewPager = null;
	private ViewPager.OnPageChangeListener listener = null;

	private boolean fades = false;
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;
	private int currentPage = 0;
	private float positionOffset = 0;

	public TabLinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(Color.parseColor("#000000"));
	}

	public void setViewPager(ViewPager view) {
		viewPager = view;
		// The indicator takes the pager's callbacks and passes each one on to listener once its
		// own state is updated.
		viewPager.addOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		invalidate();
	}

	/**
	 * With fades the line shows only while the pager scrolls.
	 */
	public void setFades(boolean fades) {
		this.fades = fades;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn before setViewPager. With fades, nothing is drawn while the pager is
		// idle.
		if(viewPager == null || (fades && scrollState == ViewPager.SCROLL_STATE_IDLE))
			return;
		// The adapter must be set and hold at least one page. Example: width 1080 with 3 pages
		// gives 360; page 1 at offset 0.5 draws from 540 to 900.
		float pageWidth = (float)getWidth() / viewPager.getAdapter().getCount();
		float left = (currentPage + positionOffset) * pageWidth;
		canvas.drawRect(left, 0, left + pageWidth, getHeight(), linePaint);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState = state;
		invalidate();
		if(listener != null)
			listener.onPageScrollStateChanged(state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the left page of the pair on screen, and positionOffset runs from 0 up to 1
		// toward the next page.
		currentPage = position;
		this.positionOffset = positionOffset;
		invalidate();
		if(listener != null)
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		// While the pager scrolls, onPageScrolled moves the line; only a jump with no scroll sets it here.
		if(scrollState == ViewPager.SCROLL_STATE_IDLE) {
			currentPage = position;
			positionOffset = 0;
			invalidate();
		}
		if(listener != null)
			listener.onPageSelected(position);
	}
}
