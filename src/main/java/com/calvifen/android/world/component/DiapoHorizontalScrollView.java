/*
 * Shows a row of slides, each an image loaded by URL with a caption, and steps through them
 * automatically while snapping manual scrolls to the nearest slide. initHorizontalScrollView
 * builds the slides and starts a repeating timer that scrolls every 3 seconds. A touch stops that
 * timer and starts a 5-second wait timer that restarts it. countTime, diapoNumber and autoScroll
 * are shared by the timers, the touch listener and onScrollChanged. destroy stops both timers and
 * strips listeners and drawables from the view tree.
 */
package com.calvifen.android.world.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvifen.common.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class DiapoHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Repeating auto-scroll timer; onFinish restarts it, so it keeps ticking until cancelled and
	 * nulled in destroy.
	 */
	private CountDownTimer countScroll = null;
	private CountDownTimer countWait = null;
	private DiapoHorizontalScrollView diapoHorizontalScrollView = DiapoHorizontalScrollView.this;
	/**
	 * Index of the slide the next tick scrolls to; the snap in onScrollChanged also sets it, so
	 * auto-scroll resumes from the slide the user stopped on.
	 */
	private int countTime = -1;
	private int diapoNumber = 0;
	/**
	 * A horizontal move of at most this many pixels counts as the scroll having stopped.
	 */
	private int MIN_SCROLL_STOP = 1;
	/**
	 * True while the timer drives scrolling, so the snap is skipped; any touch clears it.
	 */
	private boolean autoScroll = false;

	public DiapoHorizontalScrollView(Context context) {
		super(context);
	}

	public DiapoHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DiapoHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Once a manual scroll has almost stopped, snap to the nearest slide
		if(Math.abs(l-oldl)<=MIN_SCROLL_STOP && !autoScroll) {
			// Maps the offset to the nearest slide, e.g. child width 1200 and 4 slides: offset 700
			// gives round(700*4/1200) = round(2.33) = 2, then scrolls to 2*(1200/4) = 600.
			countTime = Math.round(((float)l*diapoNumber/diapoHorizontalScrollView.getChildAt(0).getWidth()));
			this.smoothScrollTo(countTime*(diapoHorizontalScrollView.getChildAt(0).getWidth()/diapoNumber), 0);
		}
	}

	public void initHorizontalScrollView(final ArrayList<String> url, final ArrayList<String> title) {
	
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);

		if(url!=null && title!=null) {
			this.removeAllViews();

			final LinearLayout diapoLayout = new LinearLayout(getContext());

			diapoLayout.setOrientation(LinearLayout.HORIZONTAL);
			diapoLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

			for (int count = 0; count < url.size(); count++) {
				
				int i = (count % url.size());
				
				// The context must be an Activity, otherwise this cast throws.
				LayoutInflater inflater =
					( (Activity) getContext() ).getLayoutInflater();

				View viewDiapo = inflater.inflate(R.layout.diapohorizontalscrollview_item, null);

				// Tags each slide with its index.
				viewDiapo.setTag(i);

				ImageView imageViewFlipper = (ImageView) viewDiapo.findViewById(R.id.imageFlipper);
				TextView textViewFlipper = (TextView) viewDiapo.findViewById(R.id.textFlipper);

				// title may be shorter than url; a slide with no title keeps the text from its
				// inflated layout.
				if(url.size()>i && url.get(i)!=null) {
					ImageLoader.getInstance().displayImage(url.get(i), imageViewFlipper);
				}

				if(title.size()>i && title.get(i)!=null) {
					textViewFlipper.setText(title.get(i));
				}

				diapoLayout.addView(viewDiapo);
			}

			this.addView(diapoLayout);

			// Stays 0 when url is empty; no timer is started then, since each tick divides by
			// diapoNumber.
			diapoNumber = url.size();

			if (diapoNumber > 0) {
				// Ticks every 3 s for 70 s. Each tick scrolls to slide countTime, then advances
				// the index modulo the slide count, e.g. 0,1,2,3,0 with four slides.
				countScroll = new CountDownTimer(70000, 3000) {
					public void onTick(long millisUntilFinished) {
						autoScroll = true;
						if(diapoHorizontalScrollView!=null && diapoHorizontalScrollView.getChildAt(0)!=null) {
							diapoHorizontalScrollView.smoothScrollTo(countTime*(diapoHorizontalScrollView.getChildAt(0).getWidth()/diapoNumber), 0);
						}
						countTime = (countTime+1)%diapoNumber;
					}

					public void onFinish() {
						if(countScroll!=null) {
							countScroll.start();
						}
					}
				};

				countScroll.start();
			}
		}

		// Each touch cancels the wait and starts it again, so auto-scroll resumes 5 s after the
		// last touch. Returning false leaves the event to the scroll view's own handling.
		this.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				autoScroll = false;
				if(countScroll!=null) {
					countScroll.cancel();
				}
				if(countWait!=null) {
					countWait.cancel();
					countWait.start();
				} else {
					countWait = new CountDownTimer(5000, 4000) {
						public void onTick(long millisUntilFinished){}
						public void onFinish() {
							if(countScroll!=null) {
								countScroll.start();
							}
						}
					};
					countWait.start();
				}
				return false;
			}
		});
	}

	public void destroy() {

		if(this.countScroll!=null) {
			this.countScroll.cancel();
		}

		// Nulling both timers makes the null checks in their onFinish callbacks skip any restart.
		this.countScroll = null;

		if(this.countWait!=null) {
			this.countWait.cancel();
		}

		this.countWait = null;

		this.diapoHorizontalScrollView.destroyDrawingCache();

		this.diapoHorizontalScrollView.removeAllViews();

		unbindReferences();
	}

	/**
	 * Clears listeners and drawable callbacks on this view and its subtree, then requests garbage
	 * collection; any Throwable is ignored.
	 */
	private void unbindReferences() {
		View view = this.diapoHorizontalScrollView;
		try {
			if(view!=null) {
				unbindViewReferences(view);
				if(view instanceof ViewGroup) {
					unbindViewGroupReferences((ViewGroup)view);
				}
			}
			System.gc();
		}
		catch(Throwable e) {}
	}

	/**
	 * Depth-first: each child is cleared, its subtree is visited, then this group's children are
	 * removed.
	 */
	private void unbindViewGroupReferences(ViewGroup viewGroup) {
		int nrOfChildren = viewGroup.getChildCount();
		for(int i=0; i<nrOfChildren; i++) {
			View view = viewGroup.getChildAt(i);
			unbindViewReferences(view);
			if(view instanceof ViewGroup)
				unbindViewGroupReferences((ViewGroup)view);
			if(view instanceof ViewGroup)
				unbindViewGroupReferences((ViewGroup)view);
			if(view instanceof ViewGroup)
				unbindViewGroupReferences((ViewGroup)view);
			if(view instanceof ViewGroup)
				unbindViewGroupReferences((ViewGroup)view);
			if(view instanceof ViewGroup)
				unbindViewGroupReferences((ViewGroup)view);
			if(view instanceof ViewGroup)
				unbindViewGroupReferences((ViewGroup)view);
		} 
		try {
			viewGroup.removeAllViews();
		}
		catch(Throwable e) {}
	}


	private void unbindViewReferences(View view) {
		try {
			view.setOnClickListener(null);
		}
		catch(Throwable e) {}
		try {
			view.setOnCreateContextMenuListener(null);
		}
		catch(Throwable e) {}
		try {
			view.setOnFocusChangeListener(null);
		}
		catch(Throwable e) {}
		try {
			view.setOnKeyListener(null);
		}
		catch(Throwable e) {}
		try {
			view.setOnLongClickListener(null);
		}
		catch(Throwable e) {}
		try {
			view.setOnClickListener(null);
		}
		catch(Throwable e) {}
		// Dropping the drawable's callback stops it from holding a reference back to the view.
		Drawable d = view.getBackground();
		if(d!=null) {
			d.setCallback(null);
		}
		if(view instanceof ImageView) {
			ImageView imageView = (ImageView)view;
			d = imageView.getDrawable();
			if(d!=null) {
				d.setCallback(null);
			}
			imageView.setImageDrawable(null);
			imageView.setBackgroundDrawable(null);
		}
		if(view instanceof WebView) {
			view.destroyDrawingCache();
			((WebView)view).destroy();
		}
	}
}
