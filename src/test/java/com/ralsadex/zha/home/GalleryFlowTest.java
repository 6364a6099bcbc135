/*
 * Drives a GalleryFlow inside a plain activity, with a focusable button below it. The
 * Choreographer is paused and the clock advanced by hand, so animations and posted tasks progress
 * only through runFrames. Each test builds the gallery with show, which wires counting listeners
 * into entryEnds, exitEnds and clicks. It then feeds keys and taps and checks centring,
 * auto-scroll, pictures per load mode, cover-flow transformations and bitmap recycling. Wherever a
 * check depends on focus styling, draw is called first.
 */
package com.ralsadex.zha.home;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryFlowTest {
	Activity activity;
	GalleryFlow gallery;
	Button below;
	Bitmap focusBg;
	List<GalleryItemBean> items;
	/**
	 * These counters are not reset when show is called again in the same test, which is why three
	 * animated shows end with entryEnds at 3.
	 */
	int entryEnds = 0;
	int exitEnds = 0;
	List<Integer> clicks = new ArrayList<Integer>();

	/** 以16ms一帧推进主线程，每帧只跑到期的有限个任务 */
	static void runFrames(long millis) {
		ShadowLooper looper = ShadowLooper.shadowMainLooper();
		for (long t = 0; t < millis; t += 16) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			// The cap of 100 due tasks per frame stops a task that reposts itself at the current
			// time from looping forever; anything left waits for the next 16ms step. With millis
			// 100 the outer loop runs 7 times, t from 0 to 96, advancing 112ms.
			for (int n = 0; n < 100 && looper.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis(); n++) {
				looper.runOneTask();
			}
		}
	}

	/** Robolectric不画帧，测试自己画一次（焦点样式在绘制时才切换） */
	static void draw(View view) {
		// The bitmap takes the view's current size, so the view must already be laid out with a
		// nonzero width and height or createBitmap throws.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Before
	public void setUp() {
		// Keeps animation frames from running on their own, so time moves only when runFrames
		// advances the clock.
		ShadowChoreographer.setPaused(true);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	static List<GalleryItemBean> items(int count) {
		List<GalleryItemBean> list = new ArrayList<GalleryItemBean>();
		for (int i = 0; i < count; i++) {
			// Colours cycle every seven entries, so item 7 reuses item 0's colour.
			list.add(new GalleryItemBean("Item " + i, ExampleActivity.solid(414, 345, ExampleActivity.COLORS[i % 7])));
		}
		return list;
	}

	/** 应用的用法：背景图、加载模式、Item、监听，再放进布局 */
	void show(int loadMode, int count, boolean entryAnimation) {
		gallery = new GalleryFlow(activity);
		focusBg = ExampleActivity.solid(424, 355, 0xFFFFFFFF);
		gallery.setPictureElement(focusBg, ExampleActivity.solid(414, 50, 0x80000000), ExampleActivity.solid(424, 406, 0));
		// Load mode and entry animation are set before the items are handed over.
		gallery.setLoadMode(loadMode);
		gallery.setHasEntryAnimation(entryAnimation);
		items = items(count);
		gallery.setGalleryItems(items);
		gallery.setOnEntryAnimationEndListener(() -> entryEnds++);
		gallery.setOnExitAnimationEndListener(() -> exitEnds++);
		gallery.setOnCenterItemClickListener(position -> clicks.add(position));
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(gallery, LinearLayout.LayoutParams.MATCH_PARENT, 500);
		below = new Button(activity);
		// Being focusable in touch mode lets DPAD_DOWN move focus off the gallery onto this
		// button.
		below.setFocusableInTouchMode(true);
		root.addView(below, LinearLayout.LayoutParams.MATCH_PARENT, 100);
		activity.setContentView(root);
		gallery.requestFocus();
		// About 112ms of frames lets layout and the first posted tasks finish before a test acts.
		runFrames(100);
	}

	int centre() {
		return gallery.getSelectedItemPosition() % Constant.ITEM_COUNT_TOTAL;
	}

	boolean key(int keyCode) {
		// Only a key-down is sent; the return value says whether the gallery consumed it.
		return gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	void tap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and up at the same point, 50ms apart, make a tap rather than a drag.
		gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void entryAnimationSwallowsKeysThenTellsListenerOnce() {
		show(1, 7, true);
		assertEquals(0, entryEnds);
		// While the entry animation runs, DPAD_RIGHT is consumed but BACK is not, and the
		// swallowed key does not move the final centre off 0.
		assertTrue(key(KeyEvent.KEYCODE_DPAD_RIGHT));
		assertFalse(key(KeyEvent.KEYCODE_BACK));
		runFrames(3000);
		assertEquals(0, centre());
		assertEquals(1, entryEnds);
	}

	@Test
	public void centreTapClicksAndSideTapScrolls() {
		show(1, 7, false);
		runFrames(500);
		assertEquals(1, entryEnds);
		assertNull(gallery.getSelectedView().getAnimation());
		// (640, 250) is the middle of the 1280-wide, 500-high gallery, which is the centre item.
		tap(640, 250);
		runFrames(500);
		assertEquals(List.of(0), clicks);
		// A tap left of centre steps back one item without a click: from 0 it wraps to 6.
		tap(360, 250);
		runFrames(2000);
		assertEquals(List.of(0), clicks);
		assertEquals(6, centre());
		// 右边第三项露出的部分，不是它后面被隐藏的第四项
		tap(1220, 250);
		runFrames(2000);
		assertEquals(2, centre());
	}

	@Test
	public void dpadDownMovesFocusAndAutoScrollsUntilTouched() {
		show(1, 7, false);
		runFrames(500);
		draw(gallery);
		assertSame(items.get(0).getFocusedStateDrawable(), centreImage().getBackground());
		assertTrue(key(KeyEvent.KEYCODE_DPAD_DOWN));
		assertTrue(below.isFocused());
		draw(gallery);
		// The switch from the focused to the default drawable shows only after another draw.
		assertSame(items.get(0).getDefaultStateDrawable(), centreImage().getBackground());
		// With focus elsewhere, the gallery steps back on its own: one item by about 5.1s, another
		// by 10.1s.
		runFrames(5100);
		assertEquals(6, centre());
		runFrames(5000);
		assertEquals(5, centre());
		// A tap stops the auto-scroll, so 12 seconds later the centre is still 5.
		tap(640, 250);
		runFrames(12000);
		assertEquals(5, centre());
	}

	@Test
	public void exitAnimationRecyclesPicturesAndTellsListener() {
		show(1, 7, false);
		runFrames(500);
		// The bitmap is taken before exit because the item's drawable reference is nulled
		// afterwards.
		Bitmap focused = items.get(3).getFocusedStateDrawable().getBitmap();
		gallery.startExitAnimation();
		runFrames(3000);
		assertEquals(1, exitEnds);
		assertTrue(focused.isRecycled());
		for (GalleryItemBean item : items) {
			assertNull(item.getDefaultStateDrawable());
			assertNull(item.getFocusedStateDrawable());
		}
	}

	@Test
	public void setGalleryItemsCentresTheFirstItemForEachCount() {
		show(1, 7, true);
		runFrames(3000);
		assertEquals(0, centre());
		// setSelection moves the centre straight to item 3.
		gallery.setSelection(3);
		runFrames(500);
		assertEquals(3, centre());
		show(1, 1, true);
		runFrames(3000);
		// One item gives an adapter count of 1, while six give Integer.MAX_VALUE, so the six wrap
		// around.
		assertEquals(1, gallery.getAdapter().getCount());
		show(1, 6, true);
		runFrames(3000);
		assertEquals(Integer.MAX_VALUE, gallery.getAdapter().getCount());
		assertEquals(0, centre());
		assertEquals(3, entryEnds);
		show(1, 10, true);
		// Straight after show with ten items, the child four places left of the selected one
		// already carries an entry animation.
		assertNotNull(gallery.getChildAt(gallery.indexOfChild(gallery.getSelectedView()) - 4).getAnimation());
	}

	/** 子项离中心越远越小、越透明，选中项最后绘制；不满一页时两边留白，超出的子项不显示 */
	@Test
	public void coverFlowShrinksAndFadesByDistance() {
		show(1, 9, false);
		runFrames(500);
		int selected = gallery.indexOfChild(gallery.getSelectedView());
		float[] widths = new float[5];
		float[] alphas = new float[5];
		// Slot 0 is the selected child, and slot n is the child n places to its left.
		for (int slot = 0; slot < 5; slot++) {
			Transformation t = transformationOf(selected - slot);
			widths[slot] = drawnWidth(t);
			alphas[slot] = t.getAlpha();
		}
		assertTrue(widths[0] > widths[1] && widths[1] > widths[2] && widths[2] > widths[3]);
		// Alpha stays 1 through slot 3 and only drops at slot 4, while widths shrink from slot 0
		// to slot 3.
		assertEquals(1f, alphas[3], 0f);
		assertTrue(alphas[4] < 1f);
		assertEquals(selected, gallery.getChildDrawingOrder(gallery.getChildCount(), gallery.getChildCount() - 1));
		assertEquals(0, gallery.getPaddingLeft());
		show(1, 5, false);
		runFrames(500);
		assertTrue(gallery.getPaddingLeft() > 0);
		// A child that is not shown maps to zero width, meaning its matrix scales it to nothing.
		assertEquals(0f, drawnWidth(transformationOf(gallery.indexOfChild(gallery.getSelectedView()) - 3)), 0f);
	}

	Transformation transformationOf(int childIndex) {
		Transformation t = new Transformation();
		// This fills t with the matrix and alpha the gallery applies to that child; the boolean
		// result is ignored.
		gallery.getChildStaticTransformation(gallery.getChildAt(childIndex), t);
		return t;
	}

	/** 142x135的子项经变换后画出的宽度 */
	static float drawnWidth(Transformation t) {
		// Every slot maps the same rectangle, so the widths compare the matrices' scales directly.
		RectF rect = new RectF(0, 0, 142, 135);
		t.getMatrix().mapRect(rect);
		return rect.width();
	}

	@Test
	public void loadModesOneAndTwoDrawReflectedAndFocusedPictures() {
		show(1, 3, false);
		Bitmap normal = items.get(0).getDefaultStateDrawable().getBitmap();
		Bitmap focused = items.get(0).getFocusedStateDrawable().getBitmap();
		// In mode 1 both pictures come out 424x406, the size of the third background passed to
		// setPictureElement.
		assertEquals(424, normal.getWidth());
		assertEquals(406, normal.getHeight());
		assertEquals(424, focused.getWidth());
		assertEquals(406, focused.getHeight());
		// The left-edge pixel is transparent in the normal picture and white, the focus
		// background's colour, in the focused one.
		assertEquals(0, normal.getPixel(1, 200));
		assertEquals(0xFFFFFFFF, focused.getPixel(1, 200));
		// A pixel near the bottom, below the item's 345-pixel height, is drawn rather than left
		// transparent.
		assertNotEquals(0, normal.getPixel(212, 370));
		assertNotSame(normal, items.get(1).getDefaultStateDrawable().getBitmap());
		show(2, 3, false);
		// In mode 2, items 0 and 2 end up with the very same drawables, even though their colours
		// differ.
		assertSame(items.get(0).getDefaultStateDrawable(), items.get(2).getDefaultStateDrawable());
		assertSame(items.get(0).getFocusedStateDrawable(), items.get(2).getFocusedStateDrawable());
	}

	@Test
	public void loadModesThreeAndFourKeepThePlainPicture() {
		show(3, 3, false);
		runFrames(500);
		// Mode 3 sets CHILD_HEIGHT to 355, the focus background's height, and keeps the item's own
		// bitmap as its default drawable.
		assertEquals(355, Constant.CHILD_HEIGHT);
		assertSame(items.get(1).getPicture(), items.get(1).getDefaultStateDrawable().getBitmap());
		draw(gallery);
		View centre = gallery.getSelectedView();
		// The focus background bitmap is set on the centre view itself, with its title shown.
		assertSame(focusBg, ((BitmapDrawable) centre.getBackground()).getBitmap());
		assertEquals(View.VISIBLE, ((ImageAdapter.ViewHolder) centre.getTag()).textViewTitle.getVisibility());
		show(4, 3, false);
		assertSame(items.get(0).getPicture(), items.get(2).getDefaultStateDrawable().getBitmap());
		// An out-of-range mode 5 leaves LOAD_MODE at 4 and CHILD_HEIGHT at 355.
		gallery.setLoadMode(5);
		assertEquals(4, Constant.LOAD_MODE);
		assertEquals(355, Constant.CHILD_HEIGHT);
	}

	@Test
	public void setPictureRedrawsTheItemDuringAndAfterEntry() {
		show(1, 7, true);
		gallery.setPicture(1, ExampleActivity.solid(414, 345, 0xFF123456));
		runFrames(50);
		// During entry, the new picture reaches item 1's default drawable within 50ms and is shown
		// on its view.
		assertEquals(0xFF123456, items.get(1).getDefaultStateDrawable().getBitmap().getPixel(212, 100));
		assertEquals(items.get(1).getDefaultStateDrawable(), imageOf(1).getBackground());
		runFrames(3000);
		gallery.setPicture(1, ExampleActivity.solid(414, 345, 0xFF654321));
		runFrames(50);
		// After entry, the new picture reaches the focused drawable too, while the view keeps the
		// default one because item 1 is not centred.
		assertEquals(0xFF654321, items.get(1).getFocusedStateDrawable().getBitmap().getPixel(212, 100));
		assertEquals(items.get(1).getDefaultStateDrawable(), imageOf(1).getBackground());
	}

	View centreImage() {
		return ((ImageAdapter.ViewHolder) gallery.getSelectedView().getTag()).imageViewShow;
	}

	View imageOf(int index) {
		for (int i = 0; i < gallery.getChildCount(); i++) {
			View child = gallery.getChildAt(i);
			// Returns the image of the first on-screen child whose wrapped position equals index,
			// or null if none shows it.
			if (gallery.getPositionForView(child) % Constant.ITEM_COUNT_TOTAL == index) {
				return ((ImageAdapter.ViewHolder) child.getTag()).imageViewShow;
			}
		}
		return null;
	}

	@Test
	public void clearMethodsRecycleTheirPictures() {
		show(1, 7, false);
		runFrames(500);
		Bitmap normal = items.get(2).getDefaultStateDrawable().getBitmap();
		Bitmap focused = items.get(2).getFocusedStateDrawable().getBitmap();
		gallery.beforeClearGalleryItems();
		runFrames(50);
		// beforeClearGalleryItems recycles only the focused pictures; the default ones survive
		// until afterClearGalleryItems.
		assertTrue(focused.isRecycled());
		assertNull(items.get(2).getFocusedStateDrawable());
		assertFalse(normal.isRecycled());
		gallery.afterClearGalleryItems();
		runFrames(50);
		assertTrue(normal.isRecycled());
		assertNull(items.get(2).getDefaultStateDrawable());
		// A fresh list is needed because the old items' drawables have been nulled.
		gallery.setGalleryItems(items = items(7));
		runFrames(500);
		normal = items.get(2).getDefaultStateDrawable().getBitmap();
		focused = items.get(2).getFocusedStateDrawable().getBitmap();
		gallery.clearGalleryItems();
		// clearGalleryItems recycles both pictures with no frames run, and hides the gallery.
		assertTrue(normal.isRecycled() && focused.isRecycled());
		assertEquals(View.INVISIBLE, gallery.getVisibility());
	}
}
