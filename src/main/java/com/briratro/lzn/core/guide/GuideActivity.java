/*
 * Shows a paged guide, one page per drawable in guideImages, with a CirclePageIndicator kept in
 * step with the ViewPager. Tapping the image on the last page records the guide as shown, opens
 * MainActivity and finishes this activity. setupViews looks up views, so onCreate must run it
 * after setContentView.
 */
package com.briratro.lzn.core.guide;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briratro.lzn.R;
import com.briratro.lzn.base.SimpleFragActivity;
import com.briratro.lzn.core.main.activity.MainActivity;
import com.briratro.lzn.ui.viewpagetab.CirclePageIndicator;
import com.briratro.lzn.util.AppSettings;

public class GuideActivity extends SimpleFragActivity{

	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	private CirclePageIndicator indicator;
	/**
	 * The array holds one image, so page 0 is also the last page and carries the click that leaves
	 * the guide.
	 */
	private int[] guideImages = {R.drawable.startup01};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// Only page selection moves the indicator; scroll offsets and scroll state changes are
			// ignored.
			indicator.onPageSelected(position);
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
	
	private void setupViews() {		
		pagerAdapter = new GuidePagerAdapter();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.addOnPageChangeListener(pageChangeListener);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		viewPager.setAdapter(pagerAdapter);
		// The dot count comes from the same array as the pager's page count, so dots and pages
		// always match. Page 0 is selected by hand because no selection event is fired for the
		// first page.
		indicator.setCount(guideImages.length);
		indicator.setSnap(true);
		indicator.onPageSelected(0);
		indicator.refresh();
	}

	private void markGuideSeen() {
		// This runs before enterMain, so the guide is recorded as shown before the activity
		// finishes.
		AppSettings.setGuideShown(this);
	}

	private void enterMain() {
		MainActivity.start(GuideActivity.this, 0, 0);

		// Finishing keeps the guide from coming back when the user presses back from the main
		// screen.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		setupViews();
	}
	
	class GuidePagerAdapter extends PagerAdapter{

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the page view returned by instantiateItem, so it can be removed from
			// the container directly.
			container.removeView((View)object);
		}

		@Override
		public int getCount() {
			return guideImages.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflating with the container gives the page its layout params, but attach is false
			// because the view is added by hand below.
			View view = LayoutInflater.from(GuideActivity.this).inflate(R.layout.guide_item, container, false);
			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			imageView.setImageResource(guideImages[position]);
			// Only the last page gets the click listener, so taps on earlier pages do nothing.
			if (position == guideImages.length - 1) {
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						markGuideSeen();
						enterMain();
					}
				});
			}
			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// the page's key.
			return arg0 == arg1;
		}
	}
}
