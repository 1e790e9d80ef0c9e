/*
 * Builds one tab per adapter page inside a TabStrip that fills the scroll view, and keeps the
 * strip and the scroll position in step with the pager through a page-change listener. Pager
 * events feed TabStrip.onPageScrolled, which stores the position and fraction and redraws. They
 * also feed scrollToTab, which centres the moving tab. Tab taps go the other way and call
 * setCurrentItem. The colorizer and the tab layout are read while drawing and populating, so both
 * must be set before the strip draws or setViewPager fills it.
 */
package jp.privilin.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip over a ViewPager: one tab a page showing the page title, a tap selects the page, and
 * an indicator under the tabs follows the pager as it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * Supplies colours per position: the divider colour for the gap after tab i, and the indicator
	 * colour for the selected tab.
	 */
	public interface TabColorizer {
		int getIndicatorColor(int position);

		int getDividerColor(int position);
	}

	/**
	 * Layout inflated for each tab and the id of its title inside that layout. populateTabStrip
	 * reads both, so setCustomTabView has to come before setViewPager.
	 */
	private int mTabViewLayoutId;
	private int mTabViewTextViewId;
	private ViewPager mViewPager;
	private final TabStrip mTabStrip;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// The strip is at least as wide as this view, so a few tabs share the whole width.
		setFillViewport(true);
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		mTabStrip.mColorizer = tabColorizer;
		mTabStrip.invalidate();
	}

	/**
	 * textViewId 0 means the layout's root view is the title TextView.
	 */
	public void setCustomTabView(int layoutResId, int textViewId) {
		mTabViewLayoutId = layoutResId;
		mTabViewTextViewId = textViewId;
	}

	/**
	 * The pager must already have its adapter.
	 */
	public void setViewPager(ViewPager viewPager) {
		// Clears the tabs from an earlier call so the strip matches only the new adapter. The
		// adapter's count is read once in populateTabStrip, so pages added later get no tab.
		mTabStrip.removeAllViews();
		mViewPager = viewPager;
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mTabStrip.onPageScrolled(position, positionOffset);
				scrollToTab(position, positionOffset);
			}

			@Override
			public void onPageSelected(int position) {
				// Also covers a change made before the pager is laid out, when no scroll is reported.
				mTabStrip.onPageScrolled(position, 0f);
				scrollToTab(position, 0f);
			}
		});
		populateTabStrip();
	}

	private void populateTabStrip() {
		PagerAdapter adapter = mViewPager.getAdapter();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView = inflater.inflate(mTabViewLayoutId, mTabStrip, false);
			// With textViewId 0 the inflated root itself is cast to TextView, so such a layout's
			// root must be a TextView.
			TextView title = (TextView) (mTabViewTextViewId != 0 ? tabView.findViewById(mTabViewTextViewId) : tabView);
			title.setText(adapter.getPageTitle(i));
			final int position = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			// Weight 1 with wrap width shares any leftover width among the tabs. Together with
			// fillViewport, this stretches a few tabs across the whole view.
			mTabStrip.addView(tabView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
		}
	}

	// Keeps the selected tab (plus the scrolled part of it) in the middle where the strip allows.
	private void scrollToTab(int position, float offset) {
		View tab = mTabStrip.getChildAt(position);
		if (tab != null) {
			// Example: tab left 300, tab width 100, offset 0.5 and view width 400 give 300 + 50 -
			// 150 = 200. HorizontalScrollView clamps values outside its scroll range.
			scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	/**
	 * The row of tabs. It draws the dividers between tabs and the indicator under the selected
	 * one, moved part of the way to the next tab while the pager scrolls.
	 */
	private static class TabStrip extends LinearLayout {

		private final Paint mPaint = new Paint();
		/**
		 * Pixels per dp, used for the 1dp divider width and the 3dp indicator height.
		 */
		private final float mDensity;
		TabColorizer mColorizer;
		/**
		 * The last page position and fraction (0 up to below 1) reported by the pager; onDraw
		 * reads them.
		 */
		private int mPosition;
		private float mOffset;

		TabStrip(Context context) {
			super(context);
			// Without a background, LinearLayout skips onDraw by default. This flag makes the
			// dividers and the indicator draw.
			setWillNotDraw(false);
			mDensity = getResources().getDisplayMetrics().density;
		}

		void onPageScrolled(int position, float offset) {
			mPosition = position;
			mOffset = offset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int count = getChildCount();
			if (count == 0) {
				return;
			}
			int height = getHeight();

			// dividers, 1dp wide and half the height
			int dividerTop = height / 4;
			for (int i = 0; i < count - 1; i++) {
				View child = getChildAt(i);
				mPaint.setColor(mColorizer.getDividerColor(i));
				// Each divider sits at the right edge of tab i, so the last tab (count - 1) gets
				// none.
				canvas.drawRect(child.getRight(), dividerTop, child.getRight() + mDensity, height - dividerTop, mPaint);
			}

			// indicator, 3dp high
			View selected = getChildAt(mPosition);
			float left = selected.getLeft();
			float right = selected.getRight();
			// Moves the indicator toward the next tab. Example: position 1 spans 100 to 200, the
			// next tab spans 200 to 350, and offset is 0.25, giving left 125 and right 237.5. On
			// the last tab there is no next one to move toward.
			if (mOffset > 0f && mPosition < count - 1) {
				View next = getChildAt(mPosition + 1);
				left += mOffset * (next.getLeft() - left);
				right += mOffset * (next.getRight() - right);
			}
			mPaint.setColor(mColorizer.getIndicatorColor(mPosition));
			canvas.drawRect(left, height - 3 * mDensity, right, height, mPaint);
		}
	}
}
