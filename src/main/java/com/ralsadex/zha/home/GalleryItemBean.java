/*
 * Holds one gallery entry: a title, a picture, and backgrounds for the plain and the focused
 * state. Setting a state bitmap also rebuilds its drawable, and the drawable is what the adapter
 * draws. Setting a drawable directly leaves the matching bitmap field untouched, so the two can
 * differ.
 */
package com.ralsadex.zha.home;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class GalleryItemBean {
	/**
	 * Defaults to an empty string; the adapter passes this value straight to the title view.
	 */
	private String text = "";
	private Bitmap picture;
	private BitmapDrawable defaultStateDrawable;//没有高亮状态的图片背景
	private BitmapDrawable focusedStateDrawable;//高亮状态的图片背景
	private Bitmap defaultState;//没有高亮状态的图片背景
	private Bitmap focusedState;//高亮状态的图片背景
	public GalleryItemBean() {		
	}
	
	public GalleryItemBean(String text, Bitmap picture) {
		this.text = text;
		this.picture = picture;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @return the picture
	 */
	public Bitmap getPicture() {
		return picture;
	}

	/**
	 * @param picture the picture to set
	 */
	public void setPicture(Bitmap picture) {
		this.picture = picture;
	}

	public BitmapDrawable getDefaultStateDrawable() {
		return defaultStateDrawable;
	}

	public void setDefaultStateDrawable(BitmapDrawable defaultStateDrawable) {
		this.defaultStateDrawable = defaultStateDrawable;
	}

	public BitmapDrawable getFocusedStateDrawable() {
		return focusedStateDrawable;
	}

	public void setFocusedStateDrawable(BitmapDrawable focusedStateDrawable) {
		this.focusedStateDrawable = focusedStateDrawable;
	}

	public Bitmap getDefaultState() {
		return defaultState;
	}

	/**
	 * Each call wraps the bitmap in a new BitmapDrawable and replaces any drawable set earlier
	 * through setDefaultStateDrawable.
	 */
	public void setDefaultState(Bitmap defaultState) {
		this.defaultState = defaultState;
		defaultStateDrawable = new BitmapDrawable(defaultState);
	}

	public Bitmap getFocusedState() {
		return focusedState;
	}

	/**
	 * Pairs the bitmap and its drawable the same way setDefaultState does, for the focused
	 * background.
	 */
	public void setFocusedState(Bitmap focusedState) {
		this.focusedState = focusedState;
		focusedStateDrawable = new BitmapDrawable(focusedState);
	}
	
}
