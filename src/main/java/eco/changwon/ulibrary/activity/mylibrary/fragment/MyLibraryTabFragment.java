/*
 * Hosts a two-page ViewPager whose pages are built by TabPagerAdapter according to tabType, with
 * two buttons and a TabLinePageIndicator for switching pages. tabType and the titles travel in the
 * arguments Bundle, so a recreated fragment reads them back in onCreateView; onViewCreated then
 * wires the adapter and the indicator. Selecting a page recolours the buttons, and setTitle
 * forwards a non-blank title to every child fragment.
 */
package eco.changwon.ulibrary.activity.mylibrary.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.lib.bestbooks.BestBookFragment;
import eco.changwon.ulibrary.activity.plus.book.ContentFragment;
import eco.changwon.ulibrary.api.MainActivity;
import eco.changwon.ulibrary.fragment.BaseContentFragment;

import java.util.List;

import kr.co.obrinex.common.view.pager.TabLinePageIndicator;

public class MyLibraryTabFragment extends BaseContentFragment {

	/**
	 * Holds one entry per tab button; onCreateView replaces it with the array from the arguments.
	 */
	protected String[] titles = new String[2];
	
	private TabPagerAdapter pagerAdapter = null;
	private ViewPager viewPager = null;

	private int tabType = 0;
	
	private Button firstButton = null;
	private Button secondButton = null;
	
	/**
	 * With this constructor both titles stay null and tab type 0 (loan list) is used, unless the
	 * arguments of a recreated fragment restore them.
	 */
	public MyLibraryTabFragment() {
		tabType = 0;
	}
	
	/**
	 * Titles firstTitle and secondTitle label the two tab buttons; tabType picks the page fragment
	 * type (0 to 7).
	 */
	public MyLibraryTabFragment(int tabType, String firstTitle, String secondTitle) {
		this.tabType = tabType;
		this.titles[0] = firstTitle;
		this.titles[1] = secondTitle;
		Bundle args = new Bundle();
		args.putInt("tabType", tabType);
		args.putStringArray("titles", titles);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View tabMainView = inflater.inflate(R.layout.common_page_indicator, container, false);
		// Arguments override the fields, which is how tab type and titles survive recreation
		// through the no-argument constructor.
		if(getArguments() != null) {
			tabType = getArguments().getInt("tabType");
			titles = getArguments().getStringArray("titles");
		}
		
		firstButton = (Button)tabMainView.findViewById(R.id.btnFirst);
		secondButton = (Button)tabMainView.findViewById(R.id.btnSecond);
		
		firstButton.setOnClickListener(tabClickListener);
		secondButton.setOnClickListener(tabClickListener);

		firstButton.setText(titles[0]);
		secondButton.setText(titles[1]);
		
		return tabMainView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Uses the child fragment manager, so the pages belong to this fragment and setTitle can
		// reach them through getFragments.
		pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
		viewPager = (ViewPager)view.findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		TabLinePageIndicator indicator = (TabLinePageIndicator)view.findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
		indicator.setFades(false);
		indicator.setOnPageChangeListener(pageChangeListener);
	}
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Position 0 shows the first button in black and greys the second; position 1 does the
			// reverse.
			if(position == 0) {
				firstButton.setTextColor(Color.parseColor("#000000"));
				secondButton.setTextColor(Color.parseColor("#a2a2a2"));
			} else {
				firstButton.setTextColor(Color.parseColor("#a2a2a2"));
				secondButton.setTextColor(Color.parseColor("#000000"));
			}
		}
	};

	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnFirst : viewPager.setCurrentItem(0);
					break;
				case R.id.btnSecond : viewPager.setCurrentItem(1);
					break;
			}
		}
	};
	
	private class TabPagerAdapter extends FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;
		}

		/**
		 * Maps tabType 0 to 7 to a page class and passes the position as a string ("0" or "1").
		 * Types 5 and 6 share BestBookFragment and differ in its first argument, "0" or "1". Any
		 * other tabType returns null.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			if(tabType == 0) {
				fragment = new LoanListFragment(String.valueOf(position));
			} else if(tabType == 1) {
				fragment = new ReserveFragment(String.valueOf(position));
			} else if(tabType == 2) {
				fragment = new ReserveFragment3(String.valueOf(position));
			} else if(tabType == 3) {
				fragment = new ReserveFragment2(String.valueOf(position));
			} else if(tabType == 4) {
				fragment = new ContentFragment(String.valueOf(position));
			} else if(tabType == 5) {
				fragment = new BestBookFragment("0", String.valueOf(position));
			} else if(tabType == 6) {
				fragment = new BestBookFragment("1", String.valueOf(position));
			} else if(tabType == 7) {
				fragment = new LoanStateFragment(String.valueOf(position));
			}
			return fragment;
		}
	}

	/**
	 * Ignores a blank or null title; otherwise every child fragment is cast to BaseContentFragment
	 * and given the title.
	 */
	@Override
	public void setTitle(String title) {
		if(title == null || title.trim().length() == 0)
			return;
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		BaseContentFragment fragment;
		for(int i = 0 ; i < fragments.size() ; i++) {
			fragment = (BaseContentFragment)fragments.get(i);
			fragment.setTitle(title);
		}
	}

	/**
	 * Lets the activity update its title bar once this tab screen's view has gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((MainActivity)getActivity()).updateTitleBar();
	}
	
}
