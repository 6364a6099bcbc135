/*
 * Sets up a black frame holding a full-width, 500-pixel-high gallery of seven solid-colour items.
 * It shows a toast with the position of a clicked centre item and records when the entry animation
 * has ended. The gallery and entryEnded fields are package-visible so the test can read them after
 * launch.
 */
package com.ralsadex.zha.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 示例：应用创建GalleryFlow，交给它背景图和纯色图片的Item，再放进布局里。
 */
public class ExampleActivity extends Activity {
	/**
	 * One item is built per colour, so the length of this array sets the item count.
	 */
	static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA, 0xFFFF8000 };

	GalleryFlow gallery;
	boolean entryEnded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate for it to apply to the window.
		setTheme(android.R.style.Theme_DeviceDefault_NoActionBar);
		super.onCreate(savedInstanceState);
		gallery = new GalleryFlow(this);
		// 焦点框、文本背景、无焦点时的透明背景
		gallery.setPictureElement(solid(424, 355, Color.WHITE), solid(414, 50, 0x80000000), solid(424, 406, Color.TRANSPARENT));
		List<GalleryItemBean> items = new ArrayList<GalleryItemBean>();
		for (int i = 0; i < COLORS.length; i++) {
			items.add(new GalleryItemBean("Item " + i, solid(414, 345, COLORS[i])));
		}
		gallery.setGalleryItems(items);
		gallery.setOnCenterItemClickListener(new GalleryFlow.OnCenterItemClickListener() {
			@Override
			public void onCenterItemClick(int position) {
				Toast.makeText(ExampleActivity.this, "Item " + position, Toast.LENGTH_SHORT).show();
			}
		});
		gallery.setOnEntryAnimationEndListener(new GalleryFlow.OnEntryAnimationEndListener() {
			@Override
			public void onEntryAnimationEnd() {
				entryEnded = true;
			}
		});
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		root.addView(gallery, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
		setContentView(root);
		gallery.requestFocus();
	}

	/**
	 * Returns a new ARGB_8888 bitmap of the given size, filled with one colour; the tests reuse it
	 * for items and backgrounds.
	 */
	static Bitmap solid(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}
}
