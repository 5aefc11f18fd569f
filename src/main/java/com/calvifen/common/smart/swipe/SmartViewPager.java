/*
 * Extends ViewPager so that, with a SmartPagerAdapter, callers see real positions while the base
 * pager works on raw positions that include ad pages. The internal page listener translates
 * positions and tracks the swipe direction. On a SmartSwipeFragment page it starts the ad, passing
 * the next page in that direction as the fallback. It also cancels pending ads on the adjacent
 * pages and reports isSmartPage to the client listener only when the smart state flips. Left and
 * right arrow buttons are inflated once into the pager's parent, step one page when tapped, and
 * fade out after a delay; while they fade, each page selection refreshes which arrows show.
 * Swiping can be turned off through the swipeable flag or its XML attribute.
 */
package com.calvifen.common.smart.swipe;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calvifen.common.R;
import com.calvifen.common.enums.AnimationEnum;
import com.calvifen.common.enums.DirectionSwipeEnum;
import com.calvifen.common.smart.SmartAbstractFragment;

public class SmartViewPager extends ViewPager {
    //======================================================================================
    //                                  Variables
    //======================================================================================

    /**
     * Internal listener use to detected the type of page (smart or not).
     */
    private OnPageChangeListener                    internListener;
    /**
     * The last position. This value is used to know the swipe direction.
     */
    private int previousPosition = 0;
    /**
     * The current swipe direction.
     */
    private DirectionSwipeEnum directionSwipeState = DirectionSwipeEnum.NONE;

    /**
     * The layout containing the left and right swipe arrows.
     */
    private View                                    layoutArrow;
    /**
     * These stay null until configureSwipeArrows inflates layoutArrow.
     */
    private ImageView                               imageLeft;
    private ImageView                               imageRight;
    /**
     * Containers that animateArrow fades and slides out, then sets to GONE when the animation
     * ends.
     */
    private RelativeLayout                          layoutArrowLeft;
    private RelativeLayout                          layoutArrowRight;

    /**
     * Smart state of the previously selected page, compared with smartPage so that isSmartPage is
     * reported only on a change.
     */
    private boolean                                 previousSmartPage       = false;
    /**
     * Whether the last selected page holds a SmartSwipeFragment; it is updated only when the
     * adapter is a SmartPagerAdapter.
     */
    private boolean                                 smartPage;
    /**
     * When false, touches are neither intercepted nor handled, so the user cannot drag between
     * pages; setCurrentItem still works.
     */
    private boolean                                 swipeable               = true;

    /**
     * While true, the arrows are not set up on first attach and configureSwipeArrows keeps them
     * GONE.
     */
    private boolean                                  tutorialState           = false;
    /**
     * Limits arrow setup to the first attach; later re-attachments skip it.
     */
    private boolean                                  firstAttach             = true;
    /**
     * Null until an arrow animation starts, ANIMATING while the arrows fade, then ENDED.
     */
    private AnimationEnum                            animationArrowState;

    //======================================================================================
    //                                  Constructors
    //======================================================================================
    public SmartViewPager(Context context) {
        // Passing null installs the internal listener even if no client listener is ever set, so
        // ad pages are handled anyway.
        super(context);
        setOnPageChangeListener(null);
    }

    public SmartViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the swipeable XML attribute, which defaults to true; the TypedArray is recycled in
        // finally, as the platform requires.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SmartViewPager);
        try {
            swipeable = a.getBoolean(R.styleable.SmartViewPager_swipeable,
                    true);
        } finally {
            a.recycle();
        }
        setOnPageChangeListener(null);
    }

    //======================================================================================
    //                                  PUBLIC Methods
    //======================================================================================
    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Short-circuits: when the pager is not swipeable, the ViewPager never sees the event, so
        // no drag can start.
        return swipeable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The same rule applies to touches the pager handles itself.
        return swipeable && super.onTouchEvent(event);
    }

    /**
     * Replaces any earlier client listener. The given listener, which may be null, is wrapped in a
     * new internal listener, and only that wrapper is registered on the base ViewPager.
     */
    @Override
    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        internListener = new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                PagerAdapter adapterPager = getAdapter();
                if (adapterPager != null
                        && adapterPager instanceof SmartPagerAdapter) {
                    /**
                     *
                     * If the adapter is a SmartPagerAdapter, we use fakePosition and
                     * realPosition.
                     *
                     */
                    SmartPagerAdapter adapter = (SmartPagerAdapter) adapterPager;

                    // Arrow visibility is refreshed only while the fade-out runs; before it starts
                    // and after it ends, the arrows are left alone.
                    if (animationArrowState == AnimationEnum.ANIMATING) {
                    if (adapter.getRealPosition(position) == adapter.getCount() -1) {
                        imageRight.setVisibility(View.INVISIBLE);
                    } else {
                        imageRight.setVisibility(View.VISIBLE);
                    }

                        imageLeft.setVisibility(getCurrentItem() != 0 ? View.VISIBLE : View.INVISIBLE);
                    }

                    // The direction compares raw positions; an equal position keeps the previous
                    // direction.
                    if (previousPosition < position) {
                        directionSwipeState = DirectionSwipeEnum.RIGHT;
                    } else if (previousPosition > position) {
                        directionSwipeState = DirectionSwipeEnum.LEFT;
                    }
                    // Save previousPosition after define direction
                    previousPosition = position;

                    Fragment fragment = adapter.getAdapterFragment(position);

                    if (fragment instanceof SmartSwipeFragment) {
                        /**
                         * The position to go to if the smart ad fails:
                         * the next page in the swipe direction.
                         */
                        smartPage = true;
                        // The fallback is the raw position one step further in the swipe
                        // direction, converted to a real position. For example, moving from raw 3
                        // to an ad page at raw 4 is RIGHT, so the fallback is raw 5. A NONE
                        // direction counts as LEFT.
                        int failedPosition = position;
                        if (getDirectionSwipeState() == DirectionSwipeEnum.RIGHT) {
                            failedPosition++;
                        } else {
                            failedPosition--;
                        }
                        ((SmartSwipeFragment) fragment)
                                .loadSmartAd(adapter
                                        .getRealPosition(failedPosition));
                        // For an ad page the client gets no onPageSelected, only
                        // isSmartPage(true), and only when it comes from a regular page.
                        if (listener instanceof OnSmartPageChangeListener) {
                            if(previousSmartPage != smartPage) {
                                ((OnSmartPageChangeListener) listener).isSmartPage(true);
                            }
                        }
                    } else {
                        // A regular page with its own ads is asked to load them on every
                        // selection.
                        if (fragment instanceof SmartAbstractFragment) {
                            ((SmartAbstractFragment) fragment).loadSmartAd();
                        }
                        smartPage = false;
                        if (listener != null) {
                            // The client sees real positions, not raw ones.
                            listener.onPageSelected(adapter
                                    .getRealPosition(position));
                            if (listener instanceof OnSmartPageChangeListener) {
                                if (previousSmartPage != smartPage) {
                                    ((OnSmartPageChangeListener) listener)
                                            .isSmartPage(false);
                                }
                            }
                        }
                    }
                    previousSmartPage = smartPage;
                    // Cancel the ad of the previous and the next fragment
                    Fragment previousFragment = adapter
                            .getAdapterFragment(position - 1);
                    // The pages beside the new one lose their current flag, so an ad that fails
                    // there after the user moved on does not pull the pager back.
                    if (previousFragment != null
                            && previousFragment instanceof SmartSwipeFragment) {
                        ((SmartSwipeFragment) previousFragment)
                                .cancelSmartAd();
                    }
                    Fragment nextFragment = adapter.getAdapterFragment(position + 1);
                    if (nextFragment != null
                            && nextFragment instanceof SmartSwipeFragment) {
                        ((SmartSwipeFragment) nextFragment)
                                .cancelSmartAd();
                    }

                }  else {
                    // Without a SmartPagerAdapter, positions need no translation and no ad
                    // handling takes place.
                    if (listener != null) {
                        listener.onPageSelected(position);
                    }

                    if (animationArrowState == AnimationEnum.ANIMATING) {
                        if (adapterPager != null && getCurrentItem() == adapterPager.getCount() - 1) {
                            imageRight.setVisibility(View.INVISIBLE);
                        } else {
                            imageRight.setVisibility(View.VISIBLE);
                        }

                        imageLeft.setVisibility(getCurrentItem() != 0 ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Scroll callbacks are forwarded with raw positions, unlike onPageSelected.
                if (listener != null) {
                    listener.onPageScrolled(position, positionOffset,
                            positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener != null) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        };

        super.setOnPageChangeListener(internListener);
    }

    /**
     * Direction of the last selection change between raw positions; it is updated only with a
     * SmartPagerAdapter.
     */
    public DirectionSwipeEnum getDirectionSwipeState() {
        return directionSwipeState;
    }

    @Override
    public int getCurrentItem() {
        // With a SmartPagerAdapter the raw position is converted to the real one, so callers work
        // in real positions.
        PagerAdapter adapterPager = getAdapter();
        if (adapterPager != null
                && adapterPager instanceof SmartPagerAdapter) {
            SmartPagerAdapter adapter = (SmartPagerAdapter) adapterPager;
            return adapter.getRealPosition(super.getCurrentItem());
        } else {
            return super.getCurrentItem();
        }
    }

    /**
     * Get the real current item, as the underlying ViewPager sees it, including fake items
     * and the smart view item if present.
     * <p/>
     * If the adapter is not a {@link SmartPagerAdapter}, this has the same result as {@link #getCurrentItem()}
     *
     * @return The real current item.
     */
    public int getRealCurrentItem() {
        return super.getCurrentItem();
    }

    @Override
    public void setCurrentItem(int item) {
        // Unlike the base ViewPager, the single-argument call never scrolls smoothly.
        setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // If it is a SmartPagerAdapter, don't take into account the position
        // with smart view page.
        PagerAdapter adapterPager = getAdapter();
        if (adapterPager != null
                && adapterPager instanceof SmartPagerAdapter) {
            SmartPagerAdapter adapter = (SmartPagerAdapter) adapterPager;
            // Takes a real position and converts it to a raw one, the reverse of getCurrentItem,
            // so getCurrentItem() plus or minus 1 steps one real page.
            super.setCurrentItem(adapter.getFakePosition(item), smoothScroll);
        } else {
            super.setCurrentItem(item, smoothScroll);
        }
    }

    /**
     * Reflects the last selection seen by the internal listener.
     */
    public boolean isSmartPage() {
        return smartPage;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // firstAttach is cleared even in tutorial state, so a pager attached during the tutorial
        // gets its arrows from setTutorialState(false) instead.
        if(firstAttach && !tutorialState) {
            configureSwipeArrows();
        }
        firstAttach = false;
    }

    public void setTutorialState(boolean state) {
        this.tutorialState = state;
        // Leaving the tutorial restarts the arrows' fade and moves them back into the parent; the
        // pager must then have a ViewGroup parent, or addLayoutArrowToView throws.
        if(!this.tutorialState) {
            configureSwipeArrows();
            animateArrow(layoutArrowLeft, R.anim.push_left_out);
            animateArrow(layoutArrowRight, R.anim.push_right_out);

            addLayoutArrowToView();
        }
    }

    private void configureSwipeArrows() {
        if(getContext() != null) {
            // The arrow layout is inflated once; later calls only refresh visibility.
            if (layoutArrow == null) {
                LayoutInflater li = LayoutInflater.from(getContext());
                // Inflated without a root because it is added to the pager's parent, not to the
                // pager.
                layoutArrow = li.inflate(R.layout.smart_view_pager_arrow_layout, null);
                if (layoutArrow != null) {
                    layoutArrowLeft = (RelativeLayout) layoutArrow.findViewById(R.id.pager_arrow_left_layout);
                    imageLeft = (ImageView) layoutArrow.findViewById(R.id.pager_left_arrow);
                    if (imageLeft != null) {
                        imageLeft.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // getCurrentItem returns a real position and setCurrentItem
                                // converts it back, so the tap moves one real position with a
                                // smooth scroll.
                                setCurrentItem(getCurrentItem() - 1, true);
                            }
                        });
                    }

                    layoutArrowRight = (RelativeLayout) layoutArrow.findViewById(R.id.pager_arrow_right_layout);
                    imageRight = (ImageView) layoutArrow.findViewById(R.id.pager_right_arrow);
                    if (imageRight != null) {
                        imageRight.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setCurrentItem(getCurrentItem() + 1, true);
                            }
                        });
                    }
                    // Added to the parent, with its fade scheduled, right after inflation.
                    addLayoutArrowToView();
                    animateArrow(layoutArrowLeft, R.anim.push_left_out);
                    animateArrow(layoutArrowRight, R.anim.push_right_out);
                }
            }

            if (imageLeft != null && imageRight != null) {
                // Each arrow is GONE during the tutorial or at its end of the list; the left one
                // hides on item 0 or below.
                imageLeft.setVisibility(tutorialState || getCurrentItem() <= 0 ? View.GONE : View.VISIBLE);
                PagerAdapter adapter = getAdapter();
                if (adapter != null && adapter instanceof SmartPagerAdapter) {
                    SmartPagerAdapter smartAdapter = (SmartPagerAdapter) adapter;
                    imageRight.setVisibility(tutorialState || smartAdapter.getRealPosition(getCurrentItem()) == smartAdapter.getCount() - 1 ? View.GONE : View.VISIBLE);
                } else {
                    // A missing adapter hides the right arrow. For example, with a plain adapter
                    // of 5 pages on item 4, 4 equals 5 - 1, so only the left arrow shows.
                    imageRight.setVisibility(tutorialState || adapter == null || getCurrentItem() == adapter.getCount() - 1 ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    private void addLayoutArrowToView() {
        ViewParent parent = getParent();
        // A pager with no parent also fails this check, so this must run after attachment.
        if (parent instanceof ViewGroup) {
            // Move the arrows layout into the pager's parent
            if(!tutorialState) {
                // Detaching first avoids the error from adding a view that already has a parent,
                // so repeated calls move the arrows instead of failing.
                if(layoutArrow.getParent() != null && layoutArrow.getParent() instanceof ViewGroup) {
                    ((ViewGroup) layoutArrow.getParent()).removeView(layoutArrow);
                }
                ((ViewGroup) getParent()).addView(layoutArrow);
            }
        } else {
            throw new ClassCastException("SmartViewPager parent must extends of a ViewGroup to add left-right arrows");
        }
    }

    /**
     * The parameter shadows the layoutArrow field and is one side's container.
     */
    private void animateArrow(final RelativeLayout layoutArrow, int animationResource) {
        if(layoutArrow != null && getContext() != null) {
            layoutArrow.clearAnimation();
            int offset = 4000;
            // False lets each child keep its own interpolator and timing. Both parts wait 4000 ms,
            // then the fade takes 1700 ms and the slide 2000 ms, so the set ends about 6000 ms
            // after it starts.
            AnimationSet set = new AnimationSet(false);

            AlphaAnimation animationAlpha = new AlphaAnimation(1.0f, 0.0f);
            animationAlpha.setInterpolator(new AccelerateInterpolator());
            animationAlpha.setStartOffset(offset);
            animationAlpha.setDuration(1700);
            set.addAnimation(animationAlpha);


            // The slide comes from the given resource, but its interpolator, delay and duration
            // are overridden here; a null result leaves only the fade.
            Animation animationTranslate = AnimationUtils.loadAnimation(getContext(), animationResource);
            if (animationTranslate != null) {
                animationTranslate.setInterpolator(new AccelerateInterpolator());
                animationTranslate.setStartOffset(offset);
                animationTranslate.setDuration(2000);
                set.addAnimation(animationTranslate);
            }
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Opens the window in which onPageSelected updates the arrows.
                    animationArrowState = AnimationEnum.ANIMATING;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hides the faded container so it no longer takes taps; the ENDED state then
                    // stops onPageSelected from touching the arrows.
                    layoutArrow.setVisibility(View.GONE);
                    animationArrowState = AnimationEnum.ENDED;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // setAnimation only attaches the set, which runs when the view is next drawn, so the
            // fade works whether the arrows are added to the parent before or after this call.
            layoutArrow.setAnimation(set);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // A new adapter can change the page count, so arrow visibility is recomputed. A pager
        // with no parent yet gets its arrows when it is attached.
        if (getParent() != null) {
            configureSwipeArrows();
        }
    }

    /**
     * Does nothing until the arrows have been inflated.
     */
    public void setLeftArrowVisibility(int visibility) {
        if (imageLeft != null) {
            imageLeft.setVisibility(visibility);
        }
    }

    public void setRightArrowVisibility(int visibility) {
        if (imageRight != null) {
            imageRight.setVisibility(visibility);
        }
    }
}
