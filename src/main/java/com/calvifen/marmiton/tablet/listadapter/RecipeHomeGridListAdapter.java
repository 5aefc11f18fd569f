/*
 * Binds Recipe items to fixed-height grid cells that show a title, a dish type, a tilted thumbnail
 * and a row of five mark stars, and acts as the grid's scroll listener. viewManagement inflates a
 * new cell or reuses a recycled one, keeps its child views in a RecipeHomeGridViewHolder stored as
 * the view tag, then calls setCellContent to fill it. Thumbnails are fetched through
 * MCommon.getPictureFromDM, which returns a Thread that is kept on the holder so a later bind can
 * interrupt it. The notScrolling flag, set by onScrollStateChanged, stops new fetches during a
 * touch scroll or fling. When scrolling comes to rest, the fetch is restarted for each visible
 * cell.
 */
package com.calvifen.marmiton.tablet.listadapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvifen.android.world.converter.AufConverter;
import com.calvifen.android.world.internet.Reachability2;
import com.calvifen.android.world.management.data2.ContentListAdapter2;
import com.calvifen.marmiton.tablet.R;
import com.calvifen.marmiton.tablet.common.MCommon;
import com.calvifen.marmiton.tablet.common.MSaver;
import com.calvifen.marmiton.tablet.datas.Recipe;
import com.calvifen.marmiton.tablet.utils.DelayedImageView;
import com.calvifen.marmiton.tablet.utils.ScreenInfoManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class RecipeHomeGridListAdapter extends ContentListAdapter2<Recipe> implements AbsListView.OnScrollListener{
    /**
     * Star bitmaps are decoded once in the constructor and shared by the mark images of every
     * cell.
     */
    protected Bitmap markPlusBitmap = null;
    protected Bitmap markMinusBitmap = null;
    protected Reachability2 connection = null;
    /**
     * True while the grid is at rest, and false from a touch scroll or fling until the next idle
     * state. It starts as true so that the first binds already fetch thumbnails.
     */
    private boolean notScrolling = true;

    /**
     * Ids of the star ImageViews looked up in each new cell. Index i shows the plus bitmap when
     * i+1 is at most the recipe's mark.
     */
    private final int[]markPictureId = {
            R.id.HomeMarkImageView01,
            R.id.HomeMarkImageView02,
            R.id.HomeMarkImageView03,
            R.id.HomeMarkImageView04,
            R.id.HomeMarkImageView05
    };

    /**
     * lauchNewPageQuery and nbElements come from the superclass, and nbElements is read from
     * _elements.size(), so the list must not be null.
     */
    public RecipeHomeGridListAdapter(Activity _context, int _layoutIdentifierCell, ArrayList<Recipe> _elements, boolean lNewPageQuery) {
        super(_context, _layoutIdentifierCell, _elements);
        lauchNewPageQuery=lNewPageQuery;
        nbElements = _elements.size();

        markPlusBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                (ScreenInfoManager.getInstance(_context).is1024x600()?
                        R.drawable.pict_note_plus :
                        R.drawable.pict_note_plus));

        // The "minus" star marks the rest of the five, so the recipe's mark can be read.
        markMinusBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                (ScreenInfoManager.getInstance(_context).is1024x600()?
                        R.drawable.pict_note_minus :
                        R.drawable.pict_note_minus));

        connection = new Reachability2(getContext());
    }

    @Override
    protected View viewManagement(int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no recycled cell, so one is inflated, sized and given
        // a holder; otherwise only the cached holder's position is updated.
        View v=convertView;
        RecipeHomeGridViewHolder holder;
        Recipe r;

        r=getItem(position);
        if(convertView==null){
            v=getViewCell();
            // The row height is 60 dp on 1024x600 screens and 75 dp on others, converted to
            // pixels.
            v.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT,
                    AufConverter.dpToPx(getContext()
                            , (ScreenInfoManager.getInstance((Activity)getContext()).is1024x600()?
                                    60:75))));

            // On 1024x600 screens the cell's main layout, its thumbnail box (70x70 dp) and the
            // title's vertical margins (5 dp) are reduced. Each lookup is null-checked, so layouts
            // without one of these views still bind.
            if(ScreenInfoManager.getInstance((Activity)getContext()).is1024x600()){
                LinearLayout lLayout=(LinearLayout)(v.findViewById(R.id.home_recipe_cell_main_layout));
                if(lLayout!=null){
                    GridView.LayoutParams params=(GridView.LayoutParams)lLayout.getLayoutParams();
                    params.height=AufConverter.dpToPx(getContext(), 60);
                    params.width= GridView.LayoutParams.MATCH_PARENT;
                    lLayout.setLayoutParams(params);
                }
                RelativeLayout rLayout=(RelativeLayout)v.findViewById(R.id.home_recipe_thumbnail_layout);
                if(rLayout!=null){
                    RelativeLayout.LayoutParams params
                            =(RelativeLayout.LayoutParams)rLayout.getLayoutParams();
                    params.height= AufConverter.dpToPx(getContext(), 70);
                    params.width= AufConverter.dpToPx(getContext(), 70);
                    rLayout.setLayoutParams(params);
                }

                TextView t=(TextView)v.findViewById(R.id.RecipeTextView);
                if(t!=null){
                    LinearLayout.LayoutParams params
                            =(LinearLayout.LayoutParams)t.getLayoutParams();
                    params.setMargins(0,AufConverter.dpToPx(getContext(), 5),
                            0,AufConverter.dpToPx(getContext(), 5));
                    t.setLayoutParams(params);
                }
            }

            holder=new RecipeHomeGridViewHolder();
            // The position is stored so that onScrollStateChanged can map a visible child back to
            // its Recipe.
            holder.position=position;
            holder.title=(TextView)v.findViewById(R.id.RecipeTextView);
            holder.dishType=(TextView)(v.findViewById(R.id.DishTextView));
            holder.thumbnailPicture=(DelayedImageView)v.findViewById(R.id.HomeCellImageView01);
            // Prepare all the mark picture of a cell
            for(int i=0;i<markPictureId.length;i++)
                holder.markPictures.add((ImageView)v.findViewById(markPictureId[i]));
            v.setTag(holder);

        } else {
            holder=(RecipeHomeGridViewHolder)v.getTag();
            // A recycled cell now shows another item, so its position must be updated before
            // binding.
            holder.position=position;
        }
        setCellContent(r, holder);
        return v;
    }

    /**
     * Fills a cell from r; a null r leaves the cell unchanged. Any earlier fetch held by the
     * holder is interrupted first, because a recycled holder may still be loading the picture of
     * another item.
     */
    private void setCellContent(Recipe r, RecipeHomeGridViewHolder holder){
        int recipeMark=-1;
        if(r!=null){
            if(holder.downloadingThread!=null)
                holder.downloadingThread.interrupt();

            if(holder.dishType!=null){
                holder.dishType.setText(r.getDishType());
                if(holder.dishType!=null && ScreenInfoManager.getInstance((Activity)getContext()).is1024x600()){
                    holder.dishType.setTextSize(11.0f);
                }
            }

            if(holder.title!=null) {
                holder.title.setText(r.getTitle());
                if(holder.title!=null && ScreenInfoManager.getInstance((Activity)getContext()).is1024x600()){
                    holder.title.setTextSize(11.0f);
                }
            }

            String thumbnailURL = r.getSmallURLPath();

            // set rotation angle
            if(holder.rotationAngle==0)
                holder.rotationAngle=(Math.random()<=0.5?-2:2);
            holder.thumbnailPicture.setRotationAngle(holder.rotationAngle);

            // set cell content
            holder.thumbnailPicture.setImageDrawable(getContext().getResources()
                    .getDrawable(R.drawable.img_default_v2));
            holder.thumbnailPicture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // A fetch starts only when the URL is neither empty nor the text "null" and the grid
            // is not scrolling; otherwise the placeholder stays until the idle handler runs. The
            // URL must be non-null because equalsIgnoreCase is called on it. The last argument is
            // drawn again, -2 or +2, independently of holder.rotationAngle.
            if(!thumbnailURL.equalsIgnoreCase("") &&
               !thumbnailURL.equalsIgnoreCase("null")
               && notScrolling
               ) {
                   holder.downloadingThread= MCommon.getInstance(getContext())
                                .getPictureFromDM(getContext(),
                                                  r.getSmallURLPath(),
                                                  r.getIdentifier(),
                                                  new SoftReference<ImageView>(holder.thumbnailPicture),
                                                  MSaver.FolderType.RECIPE_THUMBNAIL,
                                                  (Math.random()<=0.5?-2:+2));
            }
            holder.thumbnailPicture.setBackgroundColor(Color.TRANSPARENT);

            // A star at index i gets the plus bitmap when i+1 <= mark and the minus bitmap
            // otherwise. For example, a mark of 3 gives plus at 0–2 and minus at 3 and 4, and a
            // mark of 0 or less gives five minus stars.
            recipeMark=r.getAverageMark();
            for(int i=0;i<markPictureId.length;i++){
                ImageView img=holder.markPictures.get(i);
                // Each star's padding is saved before the bitmap is swapped and set back
                // afterwards.
                int pTop=img.getPaddingTop();
                int pBottom=img.getPaddingBottom();
                int pRight=img.getPaddingRight();
                int pLeft=img.getPaddingLeft();
                if(i+1<=recipeMark){
                    img.setImageBitmap(markPlusBitmap);
                }else{
                    img.setImageBitmap(markMinusBitmap);
                }
                img.setPadding(pLeft,pTop,pRight,pBottom);
            }
        }
    }

    /**
     * A touch scroll or fling clears notScrolling, so binds skip fetches. The idle state restarts
     * the fetch for every visible child and then sets the flag again.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch(scrollState){
            case OnScrollListener.SCROLL_STATE_FLING:
                notScrolling=false;
                break;
            case OnScrollListener.SCROLL_STATE_IDLE:
                int f=view.getFirstVisiblePosition();
                int l=view.getLastVisiblePosition();
                View v;
                RecipeHomeGridViewHolder h;
                Recipe r;
                String thumbnailURL;
                // Children are indexed from 0 relative to the first visible position, so l-f+1
                // children are visited; for example, f=12 and l=17 visits children 0 to 5.
                for(int i=0; i<=l-f;i++) {
                    v=view.getChildAt(i);
                    if(v!=null){
                        h=(RecipeHomeGridViewHolder)v.getTag();
                        if(h!=null){
                            // The item is looked up by the holder's stored position rather than
                            // computed from f+i.
                            r=getItem(h.position);
                            if(r!=null && h.thumbnailPicture!=null){
                                thumbnailURL = r.getSmallURLPath();

                                if(h.downloadingThread!=null)
                                    h.downloadingThread.interrupt();

                                // set rotation angle
                                if(h.rotationAngle==0){
                                    h.rotationAngle=(Math.random()<=0.5?-2:2);
                                }
                                h.thumbnailPicture.setRotationAngle(h.rotationAngle);

                                h.thumbnailPicture.setImageDrawable(getContext().getResources()
                                                                            .getDrawable(R.drawable.img_default_v2));
                                h.thumbnailPicture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                // This path checks for null and uses matches with an empty
                                // pattern, which is true only for an empty string, so the text
                                // "null" is not excluded here as it is in setCellContent.
                                if(thumbnailURL!=null && !thumbnailURL.matches(new String(""))) {
                                    h.downloadingThread= MCommon.getInstance(getContext())
                                                                .getPictureFromDM(getContext(),
                                                                                  r.getSmallURLPath(),
                                                                                  r.getIdentifier(),
                                                                                  new SoftReference<ImageView>(h.thumbnailPicture),
                                                                                  MSaver.FolderType.RECIPE_THUMBNAIL,
                                                                                  (Math.random()<=0.5?-2:+2));
                                                        }
                            }
                        }
                    }
                }
                notScrolling=true;
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                notScrolling=false;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Per-cell cache stored as the view tag. downloadingThread is the latest thumbnail fetch, and
     * a rotationAngle of 0 means no tilt has been chosen yet.
     */
    static class RecipeHomeGridViewHolder {
        public int position;
        public TextView title = null;
        public TextView dishType = null;
        public DelayedImageView thumbnailPicture = null;
        public ArrayList<ImageView> markPictures = new ArrayList<ImageView>();
        public Thread downloadingThread=null;
        public int rotationAngle=0;
    }


}
