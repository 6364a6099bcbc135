/*
 * Feeds a Gallery an effectively endless row of cells that cycle through the item list. getCount
 * reports Integer.MAX_VALUE positions, and getView folds each one onto position %
 * ITEM_COUNT_TOTAL, so scrolling wraps around. A cell is built and sized once; on reuse only its
 * background and title change.
 */
package com.ralsadex.zha.home;

import static com.ralsadex.zha.home.Constant.*;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
	private int childWidth;
	private List<GalleryItemBean> galleryItems;
	private Context mContext;
	private Drawable textBg;
	private Drawable transparentBg;

	/**
	 * The child width and both backgrounds are read once here, so a width the gallery reports
	 * later is not picked up.
	 */
	public ImageAdapter(Context c, GalleryFlow gallery, List<GalleryItemBean> galleryItems) {
		mContext = c;
		this.galleryItems = galleryItems;
		this.childWidth = gallery.getChildWidth();
		this.textBg = gallery.getTextBg();
		this.transparentBg =gallery.getTransparentBg();
		Log.d("yes","ITEM_COUNT_VIRTUAL:" + ITEM_COUNT_VIRTUAL);
	}

	@Override
	public int getCount() {
		return ITEM_COUNT_VIRTUAL;
	}	

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView imageViewShow;
		TextView textViewTitle;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// galleryItems must hold at least ITEM_COUNT_TOTAL entries, because every index up to
		// ITEM_COUNT_TOTAL - 1 is read; for example, position 1073741825 with a total of 20 gives
		// index 5.
		int bitmapIndex = position % ITEM_COUNT_TOTAL;
		if (convertView == null) {
			convertView = getItemView();
			holder = (ViewHolder)convertView.getTag(); 
			
			// Sizes scale against the 424-pixel design width: with childWidth 212 the scale is
			// 0.5, so in modes 1 and 2 the cell becomes 212 by (int)(406 * 0.5) = 203 pixels.
			float scale =  (childWidth * 1.0f) / CHILD_WIDTH;
			int newHeight = (int)(CHILD_HEIGHT  * scale);
			int newWidth = childWidth;
			ViewGroup.LayoutParams params = new Gallery.LayoutParams(newWidth, newHeight);
			convertView.setLayoutParams(params);
			
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			// Density is truncated to an int, so a density of 1.5 becomes 1 and the side padding
			// is 3 and 2 pixels.
			int densityTimes = (int)dm.density;
			int textBgMarginLeft = 3 * densityTimes;
			int textBgMarginTop = 0 * densityTimes;
			int textBgMarginRight = 2 * densityTimes;
			int textBgMarginBottom = 0 * densityTimes;
			holder.textViewTitle.setPadding(textBgMarginLeft, textBgMarginTop, textBgMarginRight, textBgMarginBottom);
			
			holder.textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TITLE_TEXT_SIZE * scale); 
			FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams)holder.textViewTitle.getLayoutParams();
			frameParams.height = (int)(TITLE_TEXT_BG_HEIGHT * scale);
			
			int boder = (int)(FOCUS_BORDER * scale);
			convertView.setPadding(boder, boder, boder, boder);
			
		} else {
			
			// A recycled cell keeps the size, padding and text size set when it was created.
			holder = (ViewHolder)convertView.getTag(); 
		}
		holder.imageViewShow.setBackgroundDrawable(galleryItems.get(bitmapIndex).getDefaultStateDrawable());
		holder.textViewTitle.setText(galleryItems.get(bitmapIndex).getText());
				
		return convertView;
	}
	
	private View getItemView(){
		FrameLayout layout = new FrameLayout(mContext);
		TextView text = new TextView(mContext);
		
		text.setTextColor(Color.WHITE);
		text.setVisibility(View.INVISIBLE);
		text.setSingleLine();
		text.setGravity(Gravity.CENTER);
		text.setBackgroundDrawable(textBg);
				
		ImageView picture = new ImageView(mContext);
		picture.setScaleType(ScaleType.FIT_CENTER);
		// The picture is added before the title, so the title draws on top of it.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		layout.addView(picture, params);
		layout.addView(text);
		ViewHolder holder = new ViewHolder();
		holder.imageViewShow = picture;
		holder.textViewTitle = text;
		// The holder is carried in the view's tag, and getView reads it back for both new and
		// recycled cells.
		layout.setTag(holder);
		
		layout.setBackgroundDrawable(transparentBg);
		
		return layout;
	}
}
