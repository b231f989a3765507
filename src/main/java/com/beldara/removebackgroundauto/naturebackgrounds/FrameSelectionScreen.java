/*
 * Shows a looping ViewPager of frame images whose paths arrive in the "filePathList" extra, with
 * thumbnails of the neighbouring pages beside it, and opens the collage editor for the page the
 * user taps. onCreate reads the extras, sorts the paths case-insensitively, takes the parsed
 * FrameData list from SearchCategories.cachedItems and builds the adapter. updatePreviews then
 * runs on every scroll callback. A tap is told apart from a swipe through pageDragged: the touch
 * listener clears it on ACTION_DOWN and the scroll callback sets it. onPause saves the page, and
 * onResume rebuilds the adapter and restores that page.
 */
package com.beldara.removebackgroundauto.naturebackgrounds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.beldara.removebackgroundauto.R;
import com.beldara.removebackgroundauto.collage.StickerActivityFreeCollage;
import com.beldara.removebackgroundauto.naturebackgrounds.adapter.ImagePagerAdapter;
import com.beldara.removebackgroundauto.naturebackgrounds.flickr.SearchCategories;
import com.beldara.removebackgroundauto.naturebackgrounds.model.FrameData;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FrameSelectionScreen extends Activity {

	// images array

	ArrayList<String> filePaths;


	private ImageLoader imageLoader;
	ImagePagerAdapter adapter;
	private ViewPager viewPager;
	/**
	 * Last page reported by onPageSelected; wrapPosition reads it once scrolling goes idle to
	 * decide whether to jump to the other end.
	 */
	private int currentPosition;
	/**
	 * Holds the previous scroll state while a new one is being handled, because the listener
	 * stores the new state only after calling onIdleState.
	 */
	private int scrollState;
	/**
	 * Set by any onPageScrolled callback and cleared on ACTION_DOWN, so on ACTION_UP it tells
	 * whether the finger moved the pager.
	 */
	private boolean pageDragged;
	private ImageView nextImage;
	private ImageView prevImage;
	boolean paused;
	/**
	 * Page index saved in onPause and reapplied in onResume; openCollage also overwrites it with
	 * the page it opens.
	 */
	int currentIndex;
	private boolean isForPaste = false;
	AdView adView = null;
	private boolean isCollage;
	/**
	 * Read from "frame_category" with 104 as default and forwarded unchanged to the search screen.
	 */
	private int frameCategory;

	private List<FrameData> frames;

	/**
	 * Builds a new adapter on every call, so onResume can call it again to reload the same path
	 * list, then fills the side thumbnails for the current page.
	 */
	private void setUpAdapter() {
		adapter = new ImagePagerAdapter(this, filePaths);
		adapter.refresh();
		viewPager.setAdapter(adapter);
		updatePreviews();
	}

	public void updatePreviews() {

		// Previous thumbnail wraps to the last path on page 0; with 5 paths, page 0 shows index 4
		// and page 2 shows index 1.
		if (viewPager.getCurrentItem() == 0) {
			String file = "file://" + filePaths.get(filePaths.size() - 1);
			imageLoader.displayImage(file, prevImage);
			Log.e("Stage", "One");
		} else {
			String file = "file://" + filePaths.get(viewPager.getCurrentItem() - 1);
			imageLoader.displayImage(file, prevImage);
			Log.e("Stage", "two");
		}

		// On the last page the next thumbnail wraps to index 0 and the previous one is set to size
		// - 2; with 5 paths, page 4 shows index 3 and index 0.
		if (viewPager.getCurrentItem() >= filePaths.size() - 1) {
			nextImage.setImageResource(0);
			String prevFile = "file://" + filePaths.get(filePaths.size() - 2);
			String nextFile = "file://" + filePaths.get(0);
			imageLoader.displayImage(prevFile, prevImage);
			imageLoader.displayImage(nextFile, nextImage);
			Log.e("Stage", "three");
		} else {
			Log.e("FrameSelection", "index" + viewPager.getCurrentItem());
			String file = "file://" + filePaths.get(viewPager.getCurrentItem() + 1);
			imageLoader.displayImage(file, nextImage);
			Log.e("Stage", "four");
		}

	}

	/**
	 * Assumes frames and filePaths line up by index, so the pager position picks the matching
	 * FrameData. A frame whose base width is less than its base height is sent as portrait; equal
	 * sides count as landscape.
	 */
	public void openCollage() {

		currentIndex = viewPager.getCurrentItem();

		Intent intent = null;

		boolean isLandscape = true;
		if (frames.get(currentIndex).getBaseWidth() < frames.get(currentIndex).getBaseHeight()) {

			intent = new Intent(this, StickerActivityFreeCollage.class);
			isLandscape = false;

		} else {
			intent = new Intent(this, StickerActivityFreeCollage.class);
			isLandscape = true;

		}
		intent.putExtra("frameindex", currentIndex);
		intent.putExtra("isCollage", isCollage);

		intent.putExtra("isNatureCollage", true);
		intent.putExtra("isLandscape", isLandscape);
		intent.putExtra("filePath", filePaths.get(currentIndex));
		// The whole sorted list travels with the chosen path so the collage screen gets every
		// frame, not just the one picked.
		intent.putStringArrayListExtra("filePathList", filePaths);
		startActivity(intent);

	}

	@Override
	public void onBackPressed() {
		// An interstitial is shown when one is ready, and the back action still goes ahead in the
		// same call.
		if (com.obviro.adclient.AdHelper.isInterstitialReady(getApplication())) {
			com.obviro.adclient.AdHelper.showInterstitial();
		}

		super.onBackPressed();
	}

	/**
	 * Opens the search screen with the same collage, category and paste flags this screen
	 * received.
	 */
	public void onClickSearch(View view) {
		Intent intent = new Intent(this, com.beldara.removebackgroundauto.naturebackgrounds.flickr.FlickrActivity.class);
		intent.putExtra("isCollage", isCollage);
		intent.putExtra("frame_category", frameCategory);
		intent.putExtra("isForPaste", isForPaste);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame_selection);
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		imageLoader = ImageLoader.getInstance();

		Intent intent = getIntent();
		isForPaste = intent.getBooleanExtra("paste_photo", false);
		isCollage = intent.getBooleanExtra("isCollage", false);
		frameCategory = intent.getIntExtra("frame_category", 104);
		viewPager = (ViewPager) findViewById(R.id.pager);
		nextImage = (ImageView) findViewById(R.id.imgView_nextImage);
		prevImage = (ImageView) findViewById(R.id.imgView_prevImage);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(final int scrollState) {
				// With the new state passed in and the field still holding the old one, the wrap
				// runs only when the pager goes idle from a state other than SETTLING.
				onIdleState(scrollState);
				FrameSelectionScreen.this.scrollState = scrollState;
			}

			@Override
			public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

				// Any scroll movement, even a small one, marks the gesture as a drag so ACTION_UP
				// will not count it as a tap.
				FrameSelectionScreen.this.pageDragged = true;

				// Thumbnails are refreshed on every scroll callback, so they follow getCurrentItem
				// while the page is moving.
				updatePreviews();
			}

			@Override
			public void onPageSelected(final int position) {
				currentPosition = position;
			}

			private void onIdleState(final int scrollState) {

				if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
					wrapIfNotSettling();
				}

			}

			private void wrapIfNotSettling() {
				if (!isSettling()) {
					wrapPosition();
				}
			}

			private boolean isSettling() {
				return scrollState == ViewPager.SCROLL_STATE_SETTLING;
			}

			// jumps between the first and last page so the pager loops endlessly
			private void wrapPosition() {
				// With 5 pages, going idle on page 0 jumps without animation to page 4, and going
				// idle on page 4 jumps to page 0.
				int count = viewPager.getAdapter().getCount();
				if (currentPosition == 0) {
					viewPager.setCurrentItem(count - 1, false);
				}
				else if (currentPosition == count - 1) {
					viewPager.setCurrentItem(0, false);
				}
			}
		});

		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				// A touch with no scroll between ACTION_DOWN and ACTION_UP calls performClick,
				// which reaches the click listener and openCollage.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						pageDragged = false;
						break;

					case MotionEvent.ACTION_UP:
						if (!pageDragged) {
							v.performClick();
							pageDragged = false;
						}
						break;
				}
				// Returning false lets the ViewPager handle the same event, so swiping still
				// works.
				return false;
			}
		});

		viewPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				openCollage();
			}
		});
		// get intent data

		Bundle extras = getIntent().getExtras();
		// The same list instance is sorted, passed to the adapter and cleared in onDestroy.
		filePaths = extras.getStringArrayList("filePathList");

		// Sorting by path ignoring case fixes the order every index lookup relies on, including
		// the frames list.
		Collections.sort(filePaths, new Comparator() {
			public int compareIgnoreCase(String file1, String file2) {
				return file1.compareToIgnoreCase(file2);
			}

			@Override
			public int compare(final Object lhs, final Object rhs) {
				return compareIgnoreCase((String) lhs, (String) rhs);
			}
		});
		// The list published by the screen that started this activity; it is not copied, so a
		// later publisher that clears it empties this one too.
		frames = SearchCategories.cachedItems;
		setUpAdapter();

		if (com.obviro.adclient.AdHelper.isInterstitialReady(getApplication())) {
			com.obviro.adclient.AdHelper.showInterstitial();
		}
	}

	@Override
	public void onDestroy() {
		if (filePaths.size() > 0)
			filePaths.clear();

		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();

	}

	public void onNext(View view) {
		// Wraps at the ends: with 5 paths, Next on page 4 goes to page 0 and Previous on page 0
		// goes to page 4.
		if (viewPager.getCurrentItem() == (filePaths.size() - 1)) {
			viewPager.setCurrentItem(0);
		} else {
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);

		}

		if (com.obviro.adclient.AdHelper.isInterstitialReady(getApplication())) {
			com.obviro.adclient.AdHelper.showInterstitial();
		}
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		paused = true;
		currentIndex = viewPager.getCurrentItem();
		super.onPause();

	}

	public void onPrevious(View view) {
		if (viewPager.getCurrentItem() == 0) {
			viewPager.setCurrentItem(filePaths.size() - 1);
		} else {
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
		}

		if (com.obviro.adclient.AdHelper.isInterstitialReady(getApplication())) {
			com.obviro.adclient.AdHelper.showInterstitial();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter is rebuilt only when returning from a pause, and the pager is restored to
		// the index saved by onPause.
		if (paused) {
			paused = false;

			setUpAdapter();
			viewPager.setCurrentItem(currentIndex);

		}
		if (adView != null) {
			adView.resume();
		}
	}
}
