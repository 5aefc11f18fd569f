/*
 * Shows a list of Deal objects as rows, each with an image, a title and a subtitle, and reuses row
 * views through a ViewHolder stored as the view's tag. The row at positionSelected gets a
 * highlight background, and every other row gets color 0. While rows are drawn, positions near
 * either end ask the listener to load earlier or later deals. setItems swaps the list and redraws
 * it. The context must be a DealActivity, because getView casts it.
 */
package com.calvifen.marmiton.tablet;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.marmiton.tablet.controller.deal.DealActivity;
import com.calvifen.marmiton.tablet.model.Deal;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Adapter permettant d'afficher la liste des bonnes affaires du jour sous forme de liste
 *
 */
public class DealBaseAdapter extends BaseAdapter {

	private ArrayList<Deal> mDeals;
	private Context mContext;
	private AdapterListener mListener;
    /**
     * Index of the highlighted row, first row by default; setting it does not redraw, so callers
     * must refresh the list themselves.
     */
    private int positionSelected = 0;

    public DealBaseAdapter(Context context, ArrayList<Deal> deals, AdapterListener listener) {
		this.mContext = context;
		this.mDeals = deals;
		this.mListener = listener;
	}

    public int getPositionSelected() {
        return positionSelected;
    }

    public void setPositionSelected(int positionSelected) {
        this.positionSelected = positionSelected;
    }

    @Override
	public int getCount() {
		return mDeals.size();
	}

	@Override
	public Deal getItem(int position) {
		return mDeals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Deal deal = getItem(position);

		ViewHolder holder;

		// Only a freshly inflated row gets a new holder; a recycled row reuses the holder already
		// kept in its tag.
		if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_deal_list_cell, parent, false);

			holder = new ViewHolder();
			bindHolder(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Add background color on selected item
        convertView.setBackgroundColor(position == positionSelected ?
                mContext.getResources().getColor(R.color.drawer_item_highlight_background)
                : 0
        );

        // The larger photo is tried first; if Deal has no URL for "640x600", the "160x96" URL is
        // requested instead.
        String imageSize = "640x600";

        String imageUrl = deal.getPhotoUrlForSize(imageSize);

        if(TextUtils.isEmpty(imageUrl)){
            imageSize = "160x96";
            imageUrl = deal.getPhotoUrlForSize(imageSize);
        }

        ImageLoader.getInstance().displayImage(imageUrl, holder.dealImage);

		holder.titleText.setText(deal.getTitle());
		holder.subtitleText.setText(deal.getBaseline());

        // Positions 0 to 2 ask for earlier deals unless the activity is still setting up its
        // pager; otherwise a position above getCount() - 3 asks for later deals, e.g. with 10
        // deals, positions 8 and 9.
        if(position < 3 && !((DealActivity)mContext).isPagerInitialisation()){
            mListener.loadPrevItems();
        }else{
            if(position > getCount() - 3){
                mListener.loadNextItems();
            }
        }

		return convertView;
	}
	
	/**
	 * Initialise le holder pour son utilisation
	 * @param holder
	 * @param convertView
	 */
	private void bindHolder(ViewHolder holder, View convertView) {
		holder.dealImage = (ImageView) convertView.findViewById(R.id.image_deal);
		holder.titleText = (TextView) convertView.findViewById(R.id.text_title);
		holder.subtitleText = (TextView) convertView.findViewById(R.id.text_subtitle);
	}

	/**
	 * Notifie l'adapter d'un changement dans les items et le rafraichir
	 * @param models
	 */
	public void setItems(ArrayList<Deal> models) {
		// Replaces the list reference rather than copying into the old list.
		this.mDeals = models;
		this.notifyDataSetChanged();
	}

	/**
	 * Holds the three child views of a row so findViewById runs once per inflated row.
	 */
	private static class ViewHolder {
		ImageView dealImage;
		TextView titleText;
		TextView subtitleText;
	}
}
