/*
 * A horizontal slideshow that swipes between slides and settles on one. initHorizontalScrollView
 * inflates one item per URL into a single horizontal LinearLayout, loads each image through
 * Universal Image Loader, fills in the title and subtitle, and stores the slide count.
 * onScrollChanged uses that count and the layout's width to snap to the nearest slide once motion
 * nearly stops. destroy empties the view, then walks the view tree clearing listeners, drawable
 * callbacks and WebViews before asking for garbage collection.
 */
package com.calvifen.marmiton.tablet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class MarmitonTabDiapoHorizontalScrollView extends HorizontalScrollView
{

    /**
     * Self-reference used by the snapping and teardown code in place of this.
     */
    private MarmitonTabDiapoHorizontalScrollView		diapoHorizontalScrollView		= this;
    /**
     * Index of the slide last snapped to; -1 until the first snap.
     */
    private int											countTime						= -1;
    private int											diapoNumber						= 0;
    /**
     * Largest per-callback scroll delta, in pixels, still treated as "stopped" and so triggering a
     * snap.
     */
    private int											MIN_SCROLL_STOP					= 1;
    // permet de gérer le scroll automatique quand on est sur la diapo
    private boolean										autoScroll						= false;

    private int									width							= 0;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        // Snapping is skipped while autoScroll is true, so only user-driven scrolls are corrected.
        if (Math.abs(l - oldl) <= MIN_SCROLL_STOP && autoScroll == false)
        {
            // snap to the nearest slide once the scroll has almost stopped
            int time = Math.round((float) l * diapoNumber / diapoHorizontalScrollView.getChildAt(0).getWidth());
            // Nearest slide is the scroll offset scaled by the slide count over the layout width,
            // then rounded. E.g. a width of 3000, 3 slides and l=1400 give round(1.4)=1.
            // smoothScrollTo then targets 1*(3000/3)=1000, using integer division for the slide
            // width.
            countTime = time;
            smoothScrollTo(countTime * (diapoHorizontalScrollView.getChildAt(0).getWidth() / diapoNumber), 0);
        }
    }

    public MarmitonTabDiapoHorizontalScrollView(Context context)
    {
        super(context);
    }

    public MarmitonTabDiapoHorizontalScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MarmitonTabDiapoHorizontalScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void initHorizontalScrollView(ArrayList<String> url, ArrayList<String> title, ArrayList<String> subtitle)
    {
        Typeface.createFromAsset(getContext().getAssets(), "Comfortaa 700.ttf");

        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);

        if (url != null && title != null)
        {
            // Rebuilding replaces any earlier slides, since a HorizontalScrollView may hold only
            // one direct child.
            this.removeAllViews();
            LinearLayout diapoLayout = new LinearLayout(this.getContext());
            diapoLayout.setOrientation(LinearLayout.HORIZONTAL);
            diapoLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            for (int count = 0; count < url.size(); count++)
            {
                // Because count stays below url.size(), i always equals count here.
                int i = count % url.size();

                View viewDiapo = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.marmitontabdiapohorizontalscrollview_item, diapoLayout, false);
                // Only the first slide shows the text_daily_pepite view.
                if (count ==0)
                {
                	viewDiapo.findViewById(R.id.text_daily_pepite).setVisibility(View.VISIBLE);
                }
                // The tag records the slide's index for code that reads it from the view.
                viewDiapo.setTag(i);
                ImageView imageViewFlipper = (ImageView) viewDiapo.findViewById(R.id.imageFlipper);

                imageViewFlipper.setScaleType(ImageView.ScaleType.CENTER_CROP);

                TextView textViewFlipper = (TextView) viewDiapo.findViewById(R.id.textFlipperTitle);
                TextView textViewFlipperSubtitle = (TextView) viewDiapo.findViewById(R.id.textFlipperSubtitle);
                if (url.size() > i)
                {
                    ImageLoader.getInstance().displayImage(url.get(i), imageViewFlipper);
                }

                // The title list may be shorter than the URL list; missing or null entries leave
                // the inflated layout's text untouched.
                if (textViewFlipper != null && title.size() > i && title.get(i) != null)
                {
                    textViewFlipper.setText(title.get(i));
                    // Moves the text above the image in its parent's drawing order so it is not
                    // hidden behind the picture.
                    textViewFlipper.bringToFront();
                }

                if (textViewFlipperSubtitle != null && subtitle.size() > i && subtitle.get(i) != null)
                {
                    textViewFlipperSubtitle.setText(subtitle.get(i));
                    textViewFlipperSubtitle.bringToFront();

                }

                diapoLayout.addView(viewDiapo);
            }
            this.addView(diapoLayout);

            // Set only when both lists are non-null; the snap arithmetic in onScrollChanged
            // divides by this value.
            diapoNumber = url.size();
        }

        // Any touch hands control back to the user so snapping resumes. Returning false lets the
        // scroll view still handle the event itself.
        this.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                autoScroll = false;
                return false;
            }
        });
    }

    /**
     * Clears the drawing cache and child views first, then detaches listeners and drawables.
     */
    public void destroy()
    {
        diapoHorizontalScrollView.destroyDrawingCache();
        diapoHorizontalScrollView.removeAllViews();
        unbindReferences();
    }

    /**
     * Errors anywhere in the teardown are swallowed so destroy never throws. System.gc only
     * requests a collection.
     */
    private void unbindReferences()
    {
        try
        {
            View someView = diapoHorizontalScrollView;
            if (someView != null)
            {
                unbindViewReferences(someView);
                if (someView instanceof ViewGroup)
                {
                    unbindViewGroupReferences((ViewGroup) someView);
                }
            }

            System.gc();
        }
        catch (Throwable e)
        {
        }
    }

    /**
     * Depth-first: each child has its references cleared before its own subtree is visited, and
     * the group's children are removed last.
     */
    private void unbindViewGroupReferences(ViewGroup viewGroup)
    {
        int nrOfChildren = viewGroup.getChildCount();
        for (int i = 0; i < nrOfChildren; i++)
        {
            View someView = viewGroup.getChildAt(i);
            unbindViewReferences(someView);

            // ViewGroup -> recursive call
            if (someView instanceof ViewGroup)
            {
                unbindViewGroupReferences((ViewGroup) someView);
            }
            if (someView instanceof ViewGroup)
            {
                unbindViewGroupReferences((ViewGroup) someView);
            }
            if (someView instanceof ViewGroup)
            {
                unbindViewGroupReferences((ViewGroup) someView);
            }
            if (someView instanceof ViewGroup)
            {
                unbindViewGroupReferences((ViewGroup) someView);
            }
            if (someView instanceof ViewGroup)
            {
                unbindViewGroupReferences((ViewGroup) someView);
            }
            if (someView instanceof ViewGroup)
            {
                unbindViewGroupReferences((ViewGroup) someView);
            }
        }
        try
        {
            viewGroup.removeAllViews();
        }
        catch (Throwable e)
        {
        }
    }

    /**
     * Each setter sits in its own try block, so a failure on one listener does not stop the rest
     * from being cleared.
     */
    private void unbindViewReferences(View someView)
    {
        // try to remove all listeners we might have put onto the view
        try
        {
            someView.setOnClickListener(null);
        }
        catch (Throwable e)
        {
        }
        try
        {
            someView.setOnCreateContextMenuListener(null);
        }
        catch (Throwable e)
        {
        }
        try
        {
            someView.setOnFocusChangeListener(null);
        }
        catch (Throwable e)
        {
        }
        try
        {
            someView.setOnKeyListener(null);
        }
        catch (Throwable e)
        {
        }
        try
        {
            someView.setOnLongClickListener(null);
        }
        catch (Throwable e)
        {
        }
        try
        {
            someView.setOnClickListener(null);
        }
        catch (Throwable e)
        {
        }

        // remove cyclic references to Activity or other objects
        Drawable d = someView.getBackground();
        // Clearing the drawable's callback stops the drawable from keeping a reference back to the
        // view.
        if (d != null)
        {
            d.setCallback(null);
        }

        // ImageViews also release the displayed drawable and their background.
        if (someView instanceof ImageView)
        {
            ImageView imageView = (ImageView) someView;
            Drawable drawable = imageView.getDrawable();
            if (drawable != null)
            {
                drawable.setCallback(null);
            }
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
        }

        // WebViews are destroyed outright as well as having their cache cleared.
        if (someView instanceof WebView)
        {
            someView.destroyDrawingCache();
            ((WebView) someView).destroy();
        }
    }
}
