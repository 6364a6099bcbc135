/*
 * Draws a cover-flow carousel on top of Gallery. For each child, getChildStaticTransformation
 * turns the child's horizontal distance from the centre into a Y rotation, a zoom, a sideways
 * shift and an alpha, and the same distance math is reused for hit testing, border padding and the
 * entry and exit animations. setGalleryItems writes the item counts and a wrap-around virtual
 * position range into the static Constant fields and prebuilds each item's drawables for the
 * current load mode, while onSizeChanged computes the item size; the adapter is created only once
 * both have run. The entry animation starts from onItemSelected while isEntry is set, and isEntry
 * and isExit block touch and most keys until the animations finish. While the gallery is
 * unfocused, a repeating runnable fakes a DPAD_LEFT press to auto scroll.
 */
package com.ralsadex.zha.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>本控件的基本原理和CoverFlow一样，也是使用View的静态变换，并在手势触发后进行重绘，从而达到动态的效果。</p>
 * <p>失去焦点时自动滚动，获得焦点时停止自动滚动。</p>
 */
public class GalleryFlow extends Gallery {
	/** 上下文 */
	private Context activity;

	/**
	 * One Camera shared by every child's transform; each use is wrapped in save and restore so one
	 * child's rotation is not carried into the next.
	 */
	private Camera mCamera = new Camera();

	/** 最大旋转角度 */
	private float mMaxRotationAngle = 30;

	/** 最大放大倍数 */
	private float mMaxZoom = 2.0f;

	/** 最大偏移百分比 */
	private float mMaxTranslatePercent = 0.4f;

	/**
	 * Horizontal centre of the padded drawing area, set in initSize. Every child's distance from
	 * it drives scale, rotation, shift, alpha and hit testing.
	 */
	private int mCoveflowCenter;

	/** 整个控件的宽度 */
	private int galleryWidth;

	/** 整个控件的高度 */
	private int galleryHeight;

	/** Item的宽度 */
	private int childWidth;

	/** Item的高度 */
	private int childHeight;

	/** 当旋转时，Item的中心位置 */
	private float childCenterX;
	/** 当旋转时，Item的中心位置 */
	private float childCenterY;

	/** 标记在该页是不是在Fling */
	private boolean isFling = false;

	/** 标记在该控件上是不是有滚动手势 */
	private boolean isScroll = false;

	/** 伪MotionEvent，退出动画前传给onDown以停止滚动 */
	private MotionEvent event = MotionEvent.obtain(1, 1, MotionEvent.ACTION_DOWN, 0f, 0f, -1);

	/** 该Gallery的数据源 */
	private List<GalleryItemBean> galleryItems;

	/** 相对1280宽度的缩放比例 */
	private float ratio = 1f;

	/** 选中的Item的Postion */
	private int mSelectedPostion = 0;

	/**
	 * Kept equal to the value passed to setSpacing by the override below, so the per-slot width
	 * (childWidth + spacing) used in the math matches the gap Gallery lays out.
	 */
	private int spacing = 0;

	/** Gallery进入、退出的动画持续时间 , ms */
	private long ENTRY_EXIT_ANIMATION_DURING_TIME = 1500;

	/** 进入、退出动画的动画样式 */
	private Interpolator entryInterpolator = new DecelerateInterpolator();

	/** 是否进行进入动画演示 */
	private boolean hasEntryAnimation = true;

	/** 进入动画是否开始，而尚未结束 */
	private boolean isEntry = true;

	/** 退出动画是否开始 */
	private boolean isExit = false;

	/**
	 * Called from onItemClick only when the clicked position is already the selected one, with the
	 * position reduced modulo the item count.
	 */
	private OnCenterItemClickListener mOnCenterItemClickListener;

	/**
	 * Invoked by onExitAnimationEnd after every item bitmap has been recycled.
	 */
	private OnExitAnimationEndListener mOnExitAnimationEndListener;

	/**
	 * Invoked from the delayed runnable in onEntryAnimationEnd, after isEntry has been cleared.
	 */
	private OnEntryAnimationEndListener mOnEntryAnimationEndListener;

	/** 焦点所在的背景图 */
	private Bitmap focusBgBitmap;
	
	/** 文本背景图 */
	private Bitmap textBgBitmap;

	/** 焦点从控件上离开时的背景图 */
	private Drawable transparentBg;
	
	/** 焦点所在的背景Drawable */
	private Drawable focusBg;

	/** 每个child的点击区域 */
	private Rect mTouchFrame;

	/** 自动滚动的间隔时间 */
	private final int AUTO_SCROLL_WAIT_TIME = 5 * 1000;

	/** 自动滚动的Runnable */
	private Runnable autoScrollRunnable = new Runnable() {

		@Override
		public void run() {
			// Moves one item by sending a synthetic DPAD_LEFT through onKeyDown, so it takes the
			// same path as a real key press; while isEntry or isExit is set, onKeyDown swallows
			// it.
			GalleryFlow.this.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.KEYCODE_DPAD_LEFT, 0));
			// Reposting itself keeps the chain going every AUTO_SCROLL_WAIT_TIME ms; only
			// removeCallbacks in stopAutoScroll breaks it.
			GalleryFlow.this.postDelayed(this, AUTO_SCROLL_WAIT_TIME);
		}
	};

	/** 控件当前是否处于自动滚动状态 */
	private boolean isAutoScroll = false;

	/** 标记Gallery是否获取焦点 */
	private boolean isGalleryFocused = false;
	
	/** 将要回收的Bitmap */
	private List<Bitmap> recyleList = new ArrayList<Bitmap>();

	/** 控件的宽高是否已经确定 */
	private boolean isSizeFixed = false;

	/**
	 * Message code that makes the handler call notifyDataSetChanged on the thread whose looper
	 * owns the handler.
	 */
	private final int REFRESH_GALLERY = 1;
	/** 控件的Handler，可能在子线程中不能更新UI */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The no-argument Handler is bound to the looper of the thread that builds the view,
			// so posting here moves adapter refreshes and flag changes onto that thread. The code
			// 2 clears isEntry, which ends the input blocking.
			switch (msg.what) {
			case REFRESH_GALLERY:
				((BaseAdapter) getAdapter()).notifyDataSetChanged();
				break;
			case 2:
				isEntry = false;
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Each constructor keeps the context for Resources and for creating the adapter, then runs
	 * initSelf.
	 */
	public GalleryFlow(Context context) {
		super(context);
		activity = context;
		initSelf();
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = context;
		initSelf();
	}

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activity = context;
		initSelf();
	}

	/**
	 * 返回动画的最大旋转角度
	 * 
	 * @return 最大旋转角度
	 */
	public float getMaxRotationAngle() {
		return mMaxRotationAngle;
	}

	/**
	 * 设置旋转的最大角度
	 * 
	 * @param maxRotationAngle
	 *            the mMaxRotationAngle to set
	 */
	public void setMaxRotationAngle(int maxRotationAngle) {
		// Takes an int, so fractional angles cannot be set through this method.
		this.mMaxRotationAngle = maxRotationAngle;
	}

	/**
	 * 获得动画的最大放大倍数
	 * 
	 * @return 最大放大倍数
	 */
	public float getMaxZoom() {
		return mMaxZoom;
	}

	/**
	 * 设置最大放大倍数
	 * 
	 * @param maxZoom
	 *            the mMaxZoom to set
	 */
	public void setMaxZoom(int maxZoom) {
		// initSize assigns mMaxZoom on every size change, so a value set here lasts only until the
		// next onSizeChanged.
		this.mMaxZoom = maxZoom;
	}

	/**
	 * 返回可绘制区域的中心X坐标，相对这个控件
	 * 
	 * @return 可绘制区域的中心X坐标，相对这个控件
	 */
	private int getCenterOfCoverflow() {
		// Example: width 1280 with left padding 100 and right padding 60 gives (1280 - 160) / 2 +
		// 100 = 660.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	/**
	 * 返回的是整个控件的可用绘制宽度
	 * 
	 * @return 整个控件的可用绘制宽度
	 */
	private int getWidthOfCoverflow() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	/**
	 * 返回，去掉Padding的高度
	 */
	private int getHeightOfCoverflow() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	/**
	 * 返回Item的中心X坐标
	 * 
	 * @param view
	 *            Item
	 * @return Item的中心X坐标
	 */
	private int getCenterOfView(View view) {
		// Uses getLeft, so the result is in the parent's coordinates, the same space as
		// mCoveflowCenter.
		return view.getLeft() + view.getWidth() / 2;
	}

	/**
	 * Same value as getCenterHeightOfView; pointToPosition uses it for the vertical centre of the
	 * untransformed child.
	 */
	private static int getCenterYOfView(View view) {
		return view.getTop() + view.getHeight() / 2;
	}

	/**
	 * 返回Item的中心Y坐标
	 * 
	 * @return Item的中心Y坐标
	 */
	private int getCenterHeightOfView(View view) {
		return view.getTop() + view.getHeight() / 2;
	}

	/**
	 * 初始化画图所用的宽高，统一计算在这里，不在其他地方
	 */
	private void initSize() {
		// Must run after the view has a width, which is why it is only called from onSizeChanged.
		// All layout sizes used by the transforms, animations and hit tests come from here.
		mCoveflowCenter = getCenterOfCoverflow();
		galleryWidth = getWidthOfCoverflow();

		// Nine columns with eight gaps, using integer division: width 1280 with spacing 0 gives
		// 142, and with spacing 10 gives (1280 - 80) / 9 = 133.
		childWidth = (galleryWidth - 8*spacing) / 9;
		childHeight = (int) (1.0f * childWidth * Constant.CHILD_HEIGHT/Constant.CHILD_WIDTH);
		childCenterX = 1.0f * childWidth / 2;
		childCenterY = 1.0f * childHeight / 2;
		// The zoom is fixed here and overrides whatever setMaxZoom stored.
		mMaxZoom = 2.254902f;
		// ratio multiplies every getScale result. Since childWidth * ratio = galleryWidth /
		// TARGET_WIDTH * MIN_PICTURE_WIDTH, a zoom factor of 1 draws an item MIN_PICTURE_WIDTH
		// wide, scaled by the screen width, whatever childWidth turned out to be.
		ratio = 1.0f * galleryWidth / Constant.TARGET_WIDTH;
		ratio *= 1.0f * Constant.MIN_PICTURE_WIDTH / childWidth;
		Log.d("yes", "childWidth:"+childWidth);
		Log.d("yes", "childHeight:"+childHeight);
		Log.d("yes", "ratio:"+ratio);
	}

	/**
	 * Called for each child on each draw. The transform is built from the child's distance to the
	 * centre, and returning true makes Gallery apply it instead of drawing the child
	 * untransformed.
	 */
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {

		// 计算该Child离中心位置的距离
		int childCenter = getCenterOfView(child);
		
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		mCamera.save();
		final Matrix imageMatrix = t.getMatrix();
		// Positive when the child lies left of the centre. The sign sets the direction of both the
		// rotation and the sideways shift.
		float distance = mCoveflowCenter - childCenter;
		/* 计算缩放、平移、旋转值 */
		float scale = getScale(distance);
		float rotation = getRotation(distance);
		// Example with childWidth 142, spacing 0 and ratio 1, one slot left (distance 142): scale
		// = 2.254902 - 142/568 * 1.254902 = 1.9412, getTranslate gives 0.1, so the shift is -142 *
		// 1.9412 * 0.1 = -27.6 px. The child is pushed further left to make room for the zoomed
		// centre.
		float translation = -1 * childWidth * scale * getTranslate(distance);

		mCamera.rotateY(rotation);
		mCamera.getMatrix(imageMatrix);

		// Matrix order as applied to points: move the child's centre to the origin, rotate with
		// the camera, scale, shift sideways, then move back. This way rotation and zoom happen
		// about the item centre and not its top-left corner.
		imageMatrix.preTranslate(-childCenterX, -childCenterY);
		imageMatrix.postScale(scale, scale);
		imageMatrix.postTranslate(translation, 0);
		imageMatrix.postTranslate(childCenterX, childCenterY);
		mCamera.restore();

		// 让超过两边的图片不显示出来
		distance = Math.abs(distance);
		// Collapses children more than ITEM_COUNT_TOTAL / 2 + 1 slots away, using integer
		// division. With 5 items and a 142 px slot, anything 426 px or more from the centre is
		// scaled to nothing, so wrapped copies of the same item do not show at the edges.
		if (distance >= (childWidth + spacing) * (Constant.ITEM_COUNT_TOTAL / 2 + 1)) {
			imageMatrix.postScale(0, 0);
		}
		t.setAlpha(getAlpha(distance));
		
		/********* 不在Fling和滚动时，更新焦点背景状态  *************/
		if (!isFling && !isScroll) {
			// Within 1 px counts as centred. Backgrounds switch only while not flinging or
			// scrolling, so they do not flicker mid-motion; changeStateOnFocusChange returns early
			// when the state is already set, which keeps this per-frame call cheap.
			if (Math.abs(distance) <= 1f) {
				changeStateOnFocusChange(true, child);					
			} else {
				changeStateOnFocusChange(false, child);
			}
		}
		return true;
	}

	/**
	 * Sets isSizeFixed and computes sizes. If items were already supplied, it builds the adapter
	 * here; otherwise setGalleryItems will do so later.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.d("Print_Info", "onSizeChanged");
		isSizeFixed = true;
		initSize();

		if (this.galleryItems != null)
			initAdapter();
	}

	/**
	 * 返回每个Child的绘制顺序，选中的Item最后绘制，显示在最上层
	 * 
	 * @return 第i次绘制的Child的下标
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Gallery reports its selected position as the horizontal scroll offset, so this yields
		// the selected child's index. Example with 7 children and selected index 3: draw order is
		// 0, 1, 2, 6, 5, 4, 3, so the right side is drawn outside-in and the centre last, on top.
		int SelectedItemPosition = computeHorizontalScrollOffset() - getFirstVisiblePosition();
		if (SelectedItemPosition < 0) {
			return i;
		}
		if (i == childCount - 1) {
			return SelectedItemPosition;
		}
		if (i >= SelectedItemPosition) {
			return childCount - 1 - (i - SelectedItemPosition);
		}
		return i;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Setting isScroll suspends the per-frame focus updates in the transform, and the centre
		// item loses its focused look at once. With a single item its look is left unchanged.
		isScroll = true;
		if (Constant.ITEM_COUNT_TOTAL > 1){
			changeStateOnFocusChange(false, getSelectedView());
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All touches are consumed while an entry or exit animation is running.
		if (isEntry || isExit) {
			return true;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			Log.d("Print_Info", "ACTION_UP");
			// isScroll is cleared only after super has handled the release, so focus styling
			// resumes once the gesture is done.
			boolean bup = super.onTouchEvent(event);
			isScroll = false;
			return bup;
		} else if (action == MotionEvent.ACTION_CANCEL) {
			Log.d("Print_Info", "ACTION_CANCEL");
			isScroll = false;
		} else if (action == MotionEvent.ACTION_DOWN) {
			Log.d("Print_Info", "ACTION_DOWN");
			// A new press ends any fling state. Touching an unfocused gallery focuses it, and
			// setGalleryFocused(true) stops auto scrolling.
			isFling = false;

			if (!isGalleryFocused) {
				setGalleryFocused(true);
				requestFocus();
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// During entry or exit only HOME and BACK reach Gallery; every other key, including auto
		// scroll's fake DPAD_LEFT, is consumed.
		if (isEntry || isExit) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_HOME:
				return super.onKeyDown(keyCode, event);

			case KeyEvent.KEYCODE_BACK:
				return super.onKeyDown(keyCode, event);

			default:
				return true;
			}
		}
		boolean isLoseFocus = false;
		View mFocusView;
		switch (keyCode) {

		// Up and down hand focus to the neighbouring view. Only if that view accepts focus is the
		// gallery marked unfocused, which starts auto scroll. The key is consumed even when there
		// is no neighbour.
		case KeyEvent.KEYCODE_DPAD_DOWN:
			Log.d("Print_Info", "onKeyDown KEYCODE_DPAD_DOWN");
			mFocusView = focusSearch(View.FOCUS_DOWN);
			if (mFocusView != null) {
				isLoseFocus = mFocusView.requestFocus();
				if (isLoseFocus) {
					setGalleryFocused(false);
				}
			}
			return true;

		case KeyEvent.KEYCODE_DPAD_UP:
			mFocusView = focusSearch(View.FOCUS_UP);
			if (mFocusView != null) {
				isLoseFocus = mFocusView.requestFocus();
				if (isLoseFocus) {
					setGalleryFocused(false);
				}
			}
			return true;

		default:
			// Left and right, like other keys, go to Gallery, which moves the selection.
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// isFling is cleared again by the next ACTION_DOWN or by onItemSelected when the fling
		// settles.
		isFling = true;
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	/**
	 * 设置Gallery的图片，并初始化焦点时的背景图片，播放文本背景图。注意顺序
	 * 
	 * @param focusBgBitmap
	 *            焦点的背景图
	 * @param textBgBitmap
	 *            文本背景图
	 * @param transparentBgBitmap
	 *            无焦点的背景图
	 */
	public void setPictureElement(Bitmap focusBgBitmap, Bitmap textBgBitmap, Bitmap transparentBgBitmap) {
		// Must run before setGalleryItems and setPicture in modes 1 and 2, which draw
		// focusBgBitmap and textBgBitmap into each item. focusBg and transparentBg are made once
		// here because changeStateOnFocusChange compares backgrounds by identity.
		this.focusBgBitmap = focusBgBitmap;
		this.textBgBitmap = textBgBitmap;
		this.transparentBg = new BitmapDrawable(activity.getResources(), transparentBgBitmap);
		this.focusBg = new BitmapDrawable(activity.getResources(), this.focusBgBitmap);
	}
	/**
	 * 设置Entry 或 Exit动画的持续时间
	 * @param duringTime
	 */
	public void setEntryAnimationDuringTime(long duringTime){
		// Each stage of the entry and exit sequences lasts a quarter of this value.
		this.ENTRY_EXIT_ANIMATION_DURING_TIME = duringTime;
	}
	
	/**
	 * 设置Entry 或 Exit动画的插值器
	 * @param interpolator
	 */
	public void setEntryAnimationInterpolator(Interpolator interpolator){
		this.entryInterpolator = interpolator;
	}
	
	/**
	 * 设置 Entry 时是否有动画
	 * @param hasAnimation
	 */
	public void setHasEntryAnimation(boolean hasAnimation){
		this.hasEntryAnimation = hasAnimation;
	}
	
	/**
	 * 设置加载的模式，只接受1至4。
	 * <ol>
	 * <li>1、2：把选中与未选中的效果（倒影、焦点背景、文字）直接画成图片；2时所有Item共用第一项的图片</li>
	 * <li>3、4：选中时只改变背景和文字的显示；4时所有Item共用第一项的图片</li>
	 * </ol>
	 * 
	 * @param loadMode
	 */
	public void setLoadMode(int loadMode) {
		// Values outside 1 to 4 are ignored. The mode is stored in static Constant fields shared
		// by every instance, and setGalleryItems reads it to choose how to build drawables, so it
		// has to be set first.
		if (loadMode == 1
				|| loadMode == 2
				|| loadMode == 3
				|| loadMode == 4) {
			Constant.LOAD_MODE = loadMode;
			Constant.init(loadMode);
		}
	}

	/***************************************************************/
	/**
	 * 初始化本控件
	 */
	private void initSelf() {
		Log.d("Print_Info", "initSelf");
		// 启用子View的静态变换
		setStaticTransformationsEnabled(true);
		// 在Touch Mode时，让Item可获取焦点
		setFocusableInTouchMode(true);
		// Goes through the setSpacing override, so the spacing field becomes 0 too.
		setSpacing(0); // 设置每项间隔
		setHorizontalFadingEdgeEnabled(false); // 关闭边框有阴影
		// With callbacks off during a fling, onItemSelected fires only once the fling settles,
		// which is where isFling is cleared.
		setCallbackDuringFling(false); // 釋放Fling時是否一直回調onItemSelected函數

		setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				Log.d("Print_Info", "onItemClick position : " + position % Constant.ITEM_COUNT_TOTAL);


				// Adapter positions are virtual and can reach Integer.MAX_VALUE, so the listener
				// receives the position modulo the item count. Only a click on the already-centred
				// item is reported.
				if (position == getSelectedItemPosition()
					&& mOnCenterItemClickListener != null) {
					mOnCenterItemClickListener.onCenterItemClick(position % Constant.ITEM_COUNT_TOTAL);
				}
			}
		});
		setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Log.d("Print_Info", "onItemSelected position : " + position % Constant.ITEM_COUNT_TOTAL);
				// Clearing isFling here lets the transform update focus backgrounds again once
				// motion stops. The selection made by initAdapter reaches this listener and starts
				// the entry animation while isEntry is still set.
				if (isFling){
					isFling = false;
					}
				if (isEntry) {

					startEntryAnimation();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Log.d("Print_Info", "onNothingSelected");
			}
		});

		isSizeFixed = false;

	}

	@Override
	public void setSelection(int position, boolean animate) {
		// Maps any position onto the middle of the virtual range. With 5 items, CENTER_ID is
		// 1073741823 / 5 * 5 = 1073741820, so setSelection(7) selects 1073741822. The stored value
		// lets initAdapter select the same item again.
		this.mSelectedPostion = Constant.CENTER_ID + position % Constant.ITEM_COUNT_TOTAL;
		super.setSelection(this.mSelectedPostion, animate);
	}
	
	@Override
	public void setSelection(int position) {
		// Same mapping as the two-argument form, without the animate flag.
		this.mSelectedPostion = Constant.CENTER_ID + position % Constant.ITEM_COUNT_TOTAL;
		super.setSelection(this.mSelectedPostion);

	}

	public List<GalleryItemBean> getGalleryItems() {
		return galleryItems;
	}

	/**
	 * 设置这里的数据，使用Bitmap
	 * 
	 * @param galleryItems
	 *            数据源
	 */
	public void setGalleryItems(List<GalleryItemBean> galleryItems) {
		// A null or empty list is ignored and the previous items stay in place.
		Log.d("yes", "setGalleryItems");
		if (galleryItems == null || galleryItems.size() == 0)
			return;

		setVisibility(View.VISIBLE);
		this.galleryItems = galleryItems;
		// The count and the virtual range are written to static Constant fields read by the
		// adapter and by every position mapping in this class.
		Constant.ITEM_COUNT_TOTAL = galleryItems.size();
		if (Constant.ITEM_COUNT_TOTAL == 1) {
			Constant.ITEM_COUNT_VIRTUAL = 1;
			Constant.CENTER_ID = 0;
		} else {
			// CENTER_ID is a multiple of the item count, so it maps to item 0 with about a billion
			// positions on each side, enough to scroll both ways without reaching an end. With one
			// item there is no wrap: the range is 1 and the centre is 0.
			Constant.ITEM_COUNT_VIRTUAL = Integer.MAX_VALUE;
			Constant.CENTER_ID = Constant.ITEM_COUNT_VIRTUAL / 2 / Constant.ITEM_COUNT_TOTAL * Constant.ITEM_COUNT_TOTAL;
		}

		// The smaller of the item count and the page size. The entry and exit animations use it to
		// decide how many children to animate.
		if (Constant.ITEM_COUNT_TOTAL < Constant.ITEM_COUNT_PER_PAGE) {
			Constant.ITEM_COUNT_PER_PAGE_ACTUALLY = Constant.ITEM_COUNT_TOTAL;
		} else {
			Constant.ITEM_COUNT_PER_PAGE_ACTUALLY = Constant.ITEM_COUNT_PER_PAGE;
		}
		Log.d("zha", "create img loadmode : " + Constant.LOAD_MODE);
		Log.d("zha", "create img ITEM_COUNT_TOTAL : " + Constant.ITEM_COUNT_TOTAL);
		// Mode 1 bakes reflection, focus frame and text per item. Mode 2 bakes only item 0 and
		// makes the others reference its drawables. Mode 3 wraps each picture as is, and mode 4
		// shares item 0's wrapped picture.
		if (Constant.LOAD_MODE == 1) {
			
				for (int i = 0; i < galleryItems.size(); i++) {
					GalleryItemBean itemBean = galleryItems.get(i);
					createReflectedAndFocusedImage(itemBean, Constant.REFLECTION_HEIGHT,
							Constant.REFLECTION_GAP, focusBgBitmap, Constant.FOCUS_BORDER, Constant.TRANSPARENT_BORDER);
				}
			} else if (Constant.LOAD_MODE == 2) {
			// 只画一次。其他的共享同一个
				GalleryItemBean itemBeanDefault = galleryItems.get(0);
				createReflectedAndFocusedImage(itemBeanDefault, Constant.REFLECTION_HEIGHT,
						Constant.REFLECTION_GAP, focusBgBitmap, Constant.FOCUS_BORDER, Constant.TRANSPARENT_BORDER);
				for (int i = 1; i < galleryItems.size(); i++) {
					GalleryItemBean itemBean = galleryItems.get(i);
					itemBean.setDefaultStateDrawable(itemBeanDefault.getDefaultStateDrawable());
					itemBean.setFocusedStateDrawable(itemBeanDefault.getFocusedStateDrawable());
				}
			} else if (Constant.LOAD_MODE == 3) {
			
				for (int i = 0; i < galleryItems.size(); i++) {
					GalleryItemBean itemBean = galleryItems.get(i);
					createImage(itemBean);
				}
			} else if (Constant.LOAD_MODE == 4) {
			// 只画一次。其他的共享同一个
				GalleryItemBean itemBeanDefault = galleryItems.get(0);
				createImage(itemBeanDefault);
				for (int i = 1; i < galleryItems.size(); i++) {
					GalleryItemBean itemBean = galleryItems.get(i);
					itemBean.setDefaultStateDrawable(itemBeanDefault.getDefaultStateDrawable());
				}
		}
		// The adapter is only created once the size is known; otherwise onSizeChanged creates it.
		if (isSizeFixed)
			initAdapter();

	}

	/**
	 * 当Item失去或获得焦点时，根据加载模式改变Item的背景。
	 * 
	 * @param gainFocus
	 *            获得还是失去焦点
	 * @param child
	 *            目标Item
	 */
	private void changeStateOnFocusChange(boolean gainFocus, View child) {
		// Does nothing during entry or exit. The holder is the tag ImageAdapter puts on each
		// child. The focused look appears only when the gallery itself has focus; any other call
		// takes the else branch and shows the unfocused look.
		if (isEntry || isExit)
			return;

		ImageAdapter.ViewHolder holder = (ImageAdapter.ViewHolder) child.getTag();
		if (gainFocus && isGalleryFocused) {
			// Modes 3 and 4 switch the whole child's background between focusBg and transparentBg
			// and show or hide the title. The identity check skips the work when the child already
			// has the wanted drawable.
			if (Constant.LOAD_MODE == 3 
					|| Constant.LOAD_MODE == 4) {
				if (child.getBackground() == this.focusBg) {
					return;
				}
				holder.textViewTitle.setVisibility(View.VISIBLE);
				child.setBackgroundDrawable(this.focusBg);

			} else if (Constant.LOAD_MODE == 1
					|| Constant.LOAD_MODE == 2) {
				// Modes 1 and 2 swap the image view's background between the item's two prebuilt
				// drawables. The modulo turns the virtual adapter position into a list index.
				int position = getPositionForView(child) % Constant.ITEM_COUNT_TOTAL;
				Drawable focusedDrawable = this.galleryItems.get(position).getFocusedStateDrawable();
				if (holder.imageViewShow.getBackground() == focusedDrawable)
					return;
				holder.imageViewShow.setBackgroundDrawable(focusedDrawable);
			}
		} else {
			if (Constant.LOAD_MODE == 3 
					|| Constant.LOAD_MODE == 4) {
				if (child.getBackground() == this.transparentBg) {
					return;
				}
				holder.textViewTitle.setVisibility(View.INVISIBLE);
				child.setBackgroundDrawable(this.transparentBg);
			} else if (Constant.LOAD_MODE == 1
					|| Constant.LOAD_MODE == 2) {
				int position = getPositionForView(child) % Constant.ITEM_COUNT_TOTAL;
				Drawable defaulDrawable = this.galleryItems.get(position).getDefaultStateDrawable();
				if (holder.imageViewShow.getBackground() == defaulDrawable)
					return;
				holder.imageViewShow.setBackgroundDrawable(defaulDrawable);
			}
		}
	}

	public int getChildWidth() {
		return childWidth;
	}

	public float getRatio() {
		return ratio;
	}
	
	@Override
    public void setSpacing(int spacing) {
        super.setSpacing(spacing);
        this.spacing = spacing;
    }
	
	

	/**
	 * 设置中间点的点击事件监听
	 * 
	 * @param l
	 *            中间点的点击事件监听
	 */
	public void setOnCenterItemClickListener(OnCenterItemClickListener l) {
		this.mOnCenterItemClickListener = l;
	}
	
	/** 根据偏移量返回在偏移量时图片旋转的角度
	 * @param distance 与中心点的距离
	 */
	private float getRotation(float distance) {
		// Example with childWidth 142 and spacing 0: distance 71 gives 30 / 142 * 71 = 15 degrees.
		// Distance 142 is not below childWidth, so it gets the full 30, and -200 gives -30.
		if (Math.abs(distance) < childWidth){
			
			float rotationSlope = mMaxRotationAngle / (childWidth + spacing);
			return rotationSlope * distance;
		}
		return Math.signum(distance) * mMaxRotationAngle;
	}

	/** 根据偏移量返回放大的倍数，随距离线性减小，再乘以ratio */
	private float getScale(float distance) {
		distance = Math.abs(distance);
		// Falls by (mMaxZoom - 1) over four slots and keeps falling past them. With a 142 px slot
		// and ratio 1: 0 px gives 2.2549, 284 px gives 1.6275, and 568 px gives 1.0.
		float scale = mMaxZoom - distance / (4 * (childWidth + spacing)) * (mMaxZoom - 1);
		scale *= ratio;
		return scale;
	}

	/** 碰到其他边框的透明度。	 
	 * @param distance 与中心点的距离
	 * @return float alpha 透明度*/
	private float getAlpha(float distance) {
		distance = Math.abs(distance);
		float alpha;
		// Fully opaque within three slots, then loses 0.5 per further two slots. With a 142 px
		// slot, 710 px gives 1 - 0.5 * 284 / 284 = 0.5.
		if (distance <= 3 * (childWidth + spacing)) {
			alpha = 1f;
		} else {
			alpha = 1f - 0.5f * (distance - 3 * (childWidth + spacing)) / (2 * (childWidth + spacing));
		}
		return alpha;
	}

	/** 根据偏移量返回在偏移量时图片移动的倍数 */
	private float getTranslate(float distance) {
		// 0.4 / 4 = 0.1 of the scaled item width per slot, with the sign of the distance. Example:
		// 284 px with a 142 px slot gives 0.2.
		float translationSlope = (mMaxTranslatePercent / (childWidth + spacing)) / 4;
		float translation = translationSlope * distance;
		return translation;
	}

	/** 开始入场动画 */
	private void startEntryAnimation() {
		// Shows the view hidden by initAdapter. Without an entry animation, it finishes at once so
		// that isEntry is still cleared.
		if (isEntry) {
			setVisibility(View.VISIBLE);
			if (isGalleryFocused) {
				requestFocus();
			}
			if (!hasEntryAnimation){
				onEntryAnimationEnd();
				return;
			}
		}
		Log.d("hello", "startEntryAnimation");
		// A zero-length, zero-scale animation kept after it ends. It hides each side child until
		// the chain reaches it. One instance is shared by all of them.
		Animation invisibleAnim = new ScaleAnimation(0f, 0f, 0f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);// 将Item设置成不可见的动画,scale_center是中心点
		invisibleAnim.setDuration(0);
		invisibleAnim.setFillAfter(true);

		final long duringTime = ENTRY_EXIT_ANIMATION_DURING_TIME / 4;
		Animation anim = getEntryCenterAnimation(duringTime);// 中间点的动画
		final List<Animation> animtaionList = new ArrayList<Animation>();// 动画队列
		final List<View> viewList = new ArrayList<View>();

		final int childCount = this.getChildCount();
		// Covers the children within half a page of the middle index, left to right, skipping the
		// middle, which is animated separately. Example: 9 children and a page of 9 give indices 0
		// to 8 without 4, so 8 views; a page of 3 gives 3 and 5.
		int i = childCount / 2 - Constant.ITEM_COUNT_PER_PAGE_ACTUALLY / 2;
		while (i <= childCount / 2 + Constant.ITEM_COUNT_PER_PAGE_ACTUALLY / 2) {
			Log.d("Print_Info", "i = " + i);
			if (i != childCount / 2) { // 中间点without animation
				View child = this.getChildAt(i);
				child.startAnimation(invisibleAnim);
				Animation set = getEntrySideAnimation(child, duringTime);
				animtaionList.add(set);
				viewList.add(child);
			}
			i++;
		}
		// 两侧的动画由内向外依次启动
		for (int i1 = viewList.size() / 2 - 1; i1 > 0; i1--) {
			final int j = i1 - 1;
			Animation animTemp = animtaionList.get(i1);
			animTemp.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					viewList.get(j).startAnimation(animtaionList.get(j));
					viewList.get(viewList.size() - 1 - j).startAnimation(animtaionList.get(viewList.size() - 1 - j));
				}
			});
		}
		// The outermost left animation ends the sequence. With 2 views the loop above sets
		// nothing, and the centre's end starts both views directly, with view 0 finishing the
		// entry.
		if (animtaionList.size() > 1) {
			animtaionList.get(0).setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					onEntryAnimationEnd();
				}
			});
		}

		// When the centre finishes, it starts the innermost pair. If there is no pair to chain, it
		// ends the entry itself.
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (animtaionList.size() > 1) {
					viewList.get(viewList.size() / 2 - 1).startAnimation(animtaionList.get(viewList.size() / 2 - 1));
					viewList.get(viewList.size() / 2).startAnimation(animtaionList.get(viewList.size() / 2));
				} else {
					onEntryAnimationEnd();
				}
			}
		});

		// The centre item starts first; everything else chains from its end.
		this.getSelectedView().startAnimation(anim);

	}

	/**
	 * View中的Animation都完成后，做些其他收尾工作。
	 */
	private void onEntryAnimationEnd() {
		// Sets the border padding used when there are fewer items than a page. isEntry is cleared
		// 10 ms later through the handler, so input stays blocked until then; the entry listener
		// fires afterwards.
		this.setGalleryLeftAndRightBorder();
	
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isEntry = false;
				Log.d("zha", "recyleList : " + recyleList.size());
				if (null != mOnEntryAnimationEndListener) {
					mOnEntryAnimationEndListener.onEntryAnimationEnd();
				}
			}
		}, 10);
		
	}

	/** 退出动画完成，做些其他收尾工作 */
	private void onExitAnimationEnd() {
		// Recycles every item bitmap before notifying the listener, so afterwards each item's
		// drawables are null until new ones are built.
		this.recycleBitmap();
		if (null != mOnExitAnimationEndListener) {
			mOnExitAnimationEndListener.onExitAnimationEnd();
		}
		this.isExit = false;
	}

	/**
	 * 返回除中间的View外其他View的入场动画
	 * @param child
	 * @param duringTime
	 * @return
	 */
	private Animation getEntrySideAnimation(View child, long duringTime) {
		// Builds one side child's entry: it slides in from five slots away on its own side, grows
		// from the five-slot scale to its resting scale, and fades in to its resting alpha. All
		// parts share the entry interpolator. With a 142 px slot, a left child starts 710 px
		// further left.
		int childCenter = getCenterOfView(child);
		float distance = mCoveflowCenter - childCenter;
		float scale = getScale(distance); // 设置该view的大小
		float rotation = getRotation(distance); // 旋转的角度
		AnimationSet set = new AnimationSet(true);

		/* 设置移动 */
		float maxDistance = 5 * (childWidth + spacing);
		float minScale = getScale(maxDistance);
		float translation = -1 * childWidth * scale * getTranslate(distance);
		Animation scaleAnimation = new ScaleAnimation(minScale, scale, minScale, scale, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		Animation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, Math.signum(distance)
				* (-maxDistance), Animation.ABSOLUTE, translation, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		Animation rotateAnimation = new Rotate3dAnimation(0.0f, rotation, this.childCenterX, this.childCenterY, 0f,
				false);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, getAlpha(distance));

		// 离中心越远，alpha动画的时间越长
		long alphaDuringTime = duringTime / (5 - Math.round(Math.abs(distance) / (childWidth + spacing)));

		alphaAnimation.setDuration(alphaDuringTime);
		set.addAnimation(alphaAnimation);
		set.addAnimation(rotateAnimation);
		set.addAnimation(scaleAnimation);
		set.addAnimation(translateAnimation);
		set.setDuration(duringTime);
		set.setInterpolator(this.entryInterpolator);

		return set;
	}
	
	/**
	 * 退出动画
	 */
	private void startExitAnimationNow() {
		// Removes the border padding from setGalleryLeftAndRightBorder before the children are
		// measured for their animations.
		setPadding(0, 0, 0, 0);
		long duringTime = ENTRY_EXIT_ANIMATION_DURING_TIME / 4;
		/** 中间View的动画 */
		Animation anim = getExitCenterAnimation(duringTime);
		final List<Animation> animtaionList = new ArrayList<Animation>();// 动画队列
		final List<View> viewList = new ArrayList<View>();
		
		final int childCount = this.getChildCount();
		Log.d("Print_Info", "exit childCount = "+childCount);
		// The same children as in the entry, excluding the middle index.
		int i = childCount / 2 - Constant.ITEM_COUNT_PER_PAGE_ACTUALLY / 2;
		while (i <= childCount / 2 + Constant.ITEM_COUNT_PER_PAGE_ACTUALLY / 2) {
			if (i != childCount / 2) { // 中间点without animation
				View child = this.getChildAt(i);
				Animation set = getExitSideAnimation(child, duringTime);
				animtaionList.add(set);
				viewList.add(child);
				Log.d("Print_Info", "i = " + i);
			}
			i++;
		}
		
		// 两侧的动画由外向内依次启动
		for (int i1 = 0; i1 < viewList.size()/2-1; i1++) {
			final int j = i1 + 1;
			Animation animTemp = animtaionList.get(i1);
			animTemp.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					viewList.get(j).startAnimation(animtaionList.get(j));
					viewList.get(viewList.size() - 1 - j).startAnimation(animtaionList.get(viewList.size() - 1 - j));
				}
			});
		}

		if (animtaionList.size() > 1) {
			// The innermost left view starts the centre, whose own listener from
			// getExitCenterAnimation calls onExitAnimationEnd. With 2 views this is view 0.
			animtaionList.get(viewList.size()/2 - 1).setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// 中间的View的动画
					getSelectedView().startAnimation(anim);
				}
			});
			viewList.get(0).startAnimation(animtaionList.get(0));
			viewList.get(viewList.size()-1).startAnimation(animtaionList.get(viewList.size()-1));
		}else{
			// 中间的View的动画
			getSelectedView().startAnimation(anim);
		}
	}

	/**
	 * 开始退出动画
	 * <p>非线程安全，只能在主线程改变isExit</p>
	 */
	public void startExitAnimation(){
		// Ignored while another sequence runs. The centre item is unfocused before isExit is set,
		// because changeStateOnFocusChange does nothing once isExit is true.
		if(isExit || isEntry)
			return;
		changeStateOnFocusChange(false,getSelectedView());
		invalidate();
		this.isExit = true;
		stopAutoScroll();
		
		// Passes the prebuilt ACTION_DOWN to Gallery's onDown so that any motion is halted before
		// the children are measured for their animations.
		this.onDown(event);
		Log.d("hello2", "startExitAnimation");
		startExitAnimationNow();
		
	}
	/**
	 * 返回除中间的View外其他View的退出动画
	 * @param child
	 * @param duringTime
	 * @return
	 */
	private Animation getExitSideAnimation(View child, long duringTime) {

		int childCenter = getCenterOfView(child);
		float distance = mCoveflowCenter - childCenter;
		float scale = getScale(distance); // 设置该view的大小
		float rotation = getRotation(distance); // 旋转的角度
		AnimationSet set = new AnimationSet(true);

		/* 设置移动 */
		float maxDistance = 5 * (childWidth + spacing);
		float minScale = getScale(maxDistance);
		float translation = -1 * childWidth * scale * getTranslate(distance);
		// Mirror of the entry: from the resting scale, shift, rotation and alpha out to five slots
		// away. fillAfter keeps each child hidden when it ends.
		Animation scaleAnimation = new ScaleAnimation(scale, minScale, scale, minScale, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		Animation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, translation, Animation.ABSOLUTE,
				Math.signum(distance) * (-maxDistance), Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		Animation rotateAnimation = new Rotate3dAnimation(rotation, 0.0f, this.childCenterX, this.childCenterY, 0f,
				false);
		AlphaAnimation alphaAnimation = new AlphaAnimation(getAlpha(distance), 0f);

		// 离中心越远，alpha动画的时间越长
		long alphaDuringTime = duringTime / (5 - Math.round(Math.abs(distance) / (childWidth + spacing)));

		alphaAnimation.setDuration(alphaDuringTime);
		set.addAnimation(alphaAnimation);
		set.addAnimation(rotateAnimation);
		set.addAnimation(scaleAnimation);
		set.addAnimation(translateAnimation);
		set.setDuration(duringTime);
		set.setFillAfter(true);
		set.setInterpolator(this.entryInterpolator);
		return set;
	}

	/** 入场动画时，中间的View的动画 */
	private Animation getEntryCenterAnimation(long duringTime) {
		// Grows the centre item from nothing to its resting zoom about the item centre, computed
		// from childWidth and childHeight.
		float scale = getScale(0);
		Animation anim = new ScaleAnimation(0f, scale, 0f, scale, Animation.ABSOLUTE, this.childCenterX,
				Animation.ABSOLUTE, this.childCenterY);
		anim.setDuration(duringTime);
		anim.setInterpolator(this.entryInterpolator);
		return anim;
	}

	/** 退出动画时，中间的View的动画 */
	private Animation getExitCenterAnimation(long duringTime) {
		float scale = getScale(0);
		Animation anim = new ScaleAnimation(scale, 0f, scale, 0f, Animation.ABSOLUTE, this.childCenterX,
				Animation.ABSOLUTE, this.childCenterY);
		// fillAfter leaves the centre collapsed. Its end is the last step of the exit sequence and
		// triggers onExitAnimationEnd.
		anim.setFillAfter(true);
		anim.setDuration(duringTime);
		anim.setInterpolator(this.entryInterpolator);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				onExitAnimationEnd();
			}
		});
		return anim;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removes any pending auto-scroll runnable so it does not keep firing after the view
		// leaves the window.
		stopAutoScroll();
	}

	/**
	 * 开始自动播放，每隔AUTO_SCROLL_WAIT_TIME滚动一项。
	 * @return 如果已是自动播放状态，则返回false；否则返回是否成功
	 */
	public boolean startAutoScroll() {
		// The flag prevents a second runnable chain. The first move comes only after a full
		// AUTO_SCROLL_WAIT_TIME.
		if (!isAutoScroll) {
			isAutoScroll = true;
			return postDelayed(autoScrollRunnable, AUTO_SCROLL_WAIT_TIME);
		}
		return false;
	}

	/**
	 * 停止自动播放
	 * @return 如果不是自动播放状态，则返回false；否则返回是否成功
	 */
	public boolean stopAutoScroll() {
		// Clears the flag and removes the pending runnable; the result is what removeCallbacks
		// returns.
		if (isAutoScroll) {
			isAutoScroll = false;
			return removeCallbacks(autoScrollRunnable);
		}
		return false;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		// Only gaining focus updates isGalleryFocused. Losing it is recorded by the DPAD up and
		// down handling, not here.
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus) {
			setGalleryFocused(gainFocus);
		}
		
		Log.d("yes", "onFocusChanged");
	}
	
	/**
	 * 设置对应position的图片。
	 * <p>非线程安全
	 * @param position 欲替换的图片在List中的位置
	 * @param picture 替换的图
	 */
	public void setPicture(final int position, final Bitmap picture) { 
		Log.d("zha", "setPicture  position : "+position);
		// Rebuilds the item's drawables for the current mode. In modes 1 and 2 the new picture is
		// recycled once it has been drawn, so the bean's picture is not usable afterwards.
		final GalleryItemBean itemBean = this.galleryItems.get(position);
		itemBean.setPicture(picture);

		if (Constant.LOAD_MODE == 1
 || Constant.LOAD_MODE == 2) {
			createReflectedAndFocusedImage(itemBean, Constant.REFLECTION_HEIGHT, Constant.REFLECTION_GAP,
					this.focusBgBitmap, Constant.FOCUS_BORDER, Constant.TRANSPARENT_BORDER);
		} else if (Constant.LOAD_MODE == 3
				|| Constant.LOAD_MODE == 4) {
			createImage(itemBean);
		}
		// In normal state, the whole adapter is refreshed through the handler.
		if (!isEntry && !isExit){
			handler.sendEmptyMessage(REFRESH_GALLERY);
		} else {
			// During entry or exit, only the visible children showing this item get the new
			// drawable; with wrap-around more than one child can match.
			handler.post(new Runnable() {

				@Override
				public void run() {
					boolean requestLayout = false;
					for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
						final View child = getChildAt(i);
						int index = getPositionForView(child) % Constant.ITEM_COUNT_TOTAL;
						if (index == position) {
							ImageAdapter.ViewHolder holder = (ImageAdapter.ViewHolder) child.getTag();
							holder.imageViewShow.setBackgroundDrawable(itemBean.getDefaultStateDrawable());
							requestLayout = true;
						}
					}
					if (requestLayout) {
						requestLayout();
						Log.d("yes", "requestLayout");
					}
				}
			});
		}

	}

	/**
	 * 设置对应position的文本。
	 * 
	 * @param position
	 *            欲替换的文本在List中的位置
	 * @param text
	 *            文本
	 */
	private void setText(final int position, final String text) {
		// Only the bean is updated; no drawable is rebuilt, so text already baked into images
		// stays until they are built again.
		final GalleryItemBean itemBean = this.galleryItems.get(position);
		itemBean.setText(text);

	}

	/** 退出动画完成后的回调函数 */
	public void setOnExitAnimationEndListener(OnExitAnimationEndListener l) {
		mOnExitAnimationEndListener = l;
	}

	public void setOnEntryAnimationEndListener(OnEntryAnimationEndListener l) {
		mOnEntryAnimationEndListener = l;
	}

	/** 这是Center Item的点击事件回调*/
	public interface OnCenterItemClickListener {
		void onCenterItemClick(int position);
	}

	/** 退出动画完成后的回调函数 */
	public interface OnExitAnimationEndListener {
		void onExitAnimationEnd();
	}

	/** 进入动画完成后的回调函数 */
	public interface OnEntryAnimationEndListener {
		void onEntryAnimationEnd();
	}

	/**
	 * 给原图片加个透明边框后返回这个Bitmap，原图会被回收
	 * 
	 * @param originalImage
	 * @return
	 */
	private Bitmap createBorder(Bitmap originalImage, int leftAndRightBorder, int upAndDownBorder) {
		// Example: a 100x50 image with borders 10 and 5 becomes 120x60, with the image placed at
		// (10, 5). The source is recycled.
		int width = originalImage.getWidth();
		int height = originalImage.getHeight();
		int totalHeight = height + 2 * upAndDownBorder;
		int totalWidth = width + 2 * leftAndRightBorder;

		Bitmap withTransparentBorder = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(withTransparentBorder);
		// 在边框偏移处绘制原图
		canvas.drawBitmap(originalImage, leftAndRightBorder, upAndDownBorder, null);
		originalImage.recycle();
		return withTransparentBorder;
	}

	/*** 原图宽度 */
	private final int ORIGINAL_WIDTH = Constant.MAX_PICTURE_WIDTH;

	/*** 原图高度 */
	private final int ORIGINAL_HEIGHT = Constant.MAX_PICTURE_HEIGHT;

	/**
	 * 生成Item未选中状态（原图+倒影）和选中状态（焦点背景+原图+文本背景+倒影+文字）的Drawable，并设置到itemBean中。
	 * <p>
	 * 原图不是ORIGINAL_WIDTH x ORIGINAL_HEIGHT时先缩放，原图最后会被回收。
	 * </p>
	 */
	private void createReflectedAndFocusedImage(GalleryItemBean itemBean, int reflectionHeight, int reflectionGap,
			Bitmap focusBg, int focusBorder, int transparentBorder) {
		Bitmap originalImage = itemBean.getPicture();
		// Pictures of another size are scaled to ORIGINAL_WIDTH x ORIGINAL_HEIGHT and the unscaled
		// one is recycled.
		if (originalImage.getWidth() != ORIGINAL_WIDTH || originalImage.getHeight() != ORIGINAL_HEIGHT) {
			Log.d("yes", "originalImage.getWidth():" + originalImage.getWidth() + "  originalImage.getHeight():"
					+ originalImage.getHeight());
			Bitmap temp = originalImage;
			originalImage = Bitmap.createScaledBitmap(temp, ORIGINAL_WIDTH, ORIGINAL_HEIGHT, false);
			temp.recycle();
		}
		Bitmap.Config config = Bitmap.Config.ARGB_8888;

		PaintFlagsDrawFilter mSetfil = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		final Matrix matrix = new Matrix();
		// A vertical flip, used to turn the strip above the bottom edge into its reflection.
		matrix.preScale(1, -1);
		Paint defaultPaint = new Paint();
		defaultPaint.setColor(0xFFFFFFFF);
		defaultPaint.setAntiAlias(true);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// DST_IN keeps the pixels already drawn only as far as the gradient is opaque, so the
		// reflection fades out downwards.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		int width = originalImage.getWidth();
		int height = originalImage.getHeight();
		/** 合成图的宽高 */
		int reflectionImageHeight = height + reflectionGap + reflectionHeight + 2 * transparentBorder;
		int reflectionImageWidth = width + 2 * focusBorder;

		int oldheight = height;
		// Bottom edge of the picture on the canvas: 200 + 10 = 210 in the example.
		oldheight += transparentBorder;
		Bitmap bitmapWithReflectionAndFocus = Bitmap.createBitmap(reflectionImageWidth, reflectionImageHeight, config);
		Bitmap bitmapWithReflectionNoFocus = Bitmap.createBitmap(reflectionImageWidth, reflectionImageHeight, config);
		Bitmap bitmap = null;

		// 先画没有选中的
		Canvas canvas = new Canvas(bitmapWithReflectionNoFocus);

		canvas.setDrawFilter(mSetfil);

		canvas.drawColor(0x00000000);
		
		canvas.drawBitmap(originalImage, focusBorder, transparentBorder, defaultPaint);
		// Copies the bottom reflectionHeight rows of the picture (150 to 210 in the example)
		// upside down.
		bitmap = Bitmap.createBitmap(bitmapWithReflectionNoFocus, 0, oldheight - reflectionHeight, reflectionImageWidth,
				reflectionHeight, matrix, false);

		canvas.drawRect(focusBorder, oldheight, focusBorder + width, oldheight + reflectionGap, defaultPaint);// 白色的
 
		canvas.drawBitmap(bitmap, 0, oldheight + reflectionGap, defaultPaint);
		LinearGradient shader = new LinearGradient(0, oldheight, 0, reflectionImageHeight, 0x70FFFFFF, 0xFFFFFF,
				Shader.TileMode.CLAMP);
		paint.setShader(shader);
		canvas.drawRect(0, oldheight, reflectionImageWidth, reflectionImageHeight, paint);

		if (bitmap != null) {
			bitmap.recycle();
		}

		// 再画选中的
		height = originalImage.getHeight();
		// Works out to height + transparentBorder + focusBorder, 220 in the example, so the
		// focused reflection begins focusBorder lower than the unfocused one.
		oldheight = height + 2 * focusBorder;
		oldheight -= focusBorder;
		oldheight += transparentBorder;
		canvas = new Canvas(bitmapWithReflectionAndFocus);
		canvas.setDrawFilter(mSetfil);

		// Drawn focusBorder above the picture's top, so a frame of matching size surrounds the
		// picture on every side.
		canvas.drawBitmap(focusBg, 0, transparentBorder - focusBorder, null);
		
		canvas.drawBitmap(originalImage, focusBorder, transparentBorder, null);
		//画文本背景
		canvas.drawBitmap(textBgBitmap, focusBorder, transparentBorder, null);
		bitmap = Bitmap.createBitmap(bitmapWithReflectionAndFocus, 0, oldheight - reflectionHeight,
				reflectionImageWidth, reflectionHeight, matrix, false);

		canvas.drawRect(focusBorder, oldheight, focusBorder + width, oldheight + reflectionGap, defaultPaint);// 白色的

		canvas.drawBitmap(bitmap, 0, oldheight + reflectionGap, null);

		shader = new LinearGradient(0, oldheight, 0, reflectionImageHeight, 0x70FFFFFF, 0xFFFFFF,
				Shader.TileMode.CLAMP);
		paint.setShader(shader);
		canvas.drawRect(0, oldheight, reflectionImageWidth, reflectionImageHeight, paint);

		if (bitmap != null) {
			bitmap.recycle();
		}
		//画文字
		drawTextToBitmap(itemBean.getText(), canvas, focusBorder, transparentBorder, width);

		// Both states are kept as BitmapDrawables; the picture itself is recycled below.
		itemBean.setDefaultStateDrawable(new BitmapDrawable(activity.getResources(), bitmapWithReflectionNoFocus));
		itemBean.setFocusedStateDrawable(new BitmapDrawable(activity.getResources(), bitmapWithReflectionAndFocus));

		originalImage.recycle();
		originalImage = null;
	}


	/**
	 * 只生成带倒影的未选中状态Drawable，不加边框
	 */
	private void createReflectedImage(GalleryItemBean itemBean, int reflectionHeight, int reflectionGap,
			Bitmap focusBg, int focusBorder, int transparentBorder) {
		// Both borders are forced to zero whatever the caller passes, so the result is width x
		// (height + gap + reflection).
		focusBorder = 0;
		transparentBorder = 0;
		Bitmap originalImage = itemBean.getPicture();
		if (originalImage.getWidth() != ORIGINAL_WIDTH || originalImage.getHeight() != ORIGINAL_HEIGHT) {
			Log.d("yes", "originalImage.getWidth():" + originalImage.getWidth() + "  originalImage.getHeight():"
					+ originalImage.getHeight());
			Bitmap temp = originalImage;
			originalImage = Bitmap.createScaledBitmap(temp, ORIGINAL_WIDTH, ORIGINAL_HEIGHT, false);
			temp.recycle();
		}
		Bitmap.Config config = Bitmap.Config.ARGB_8888;

		PaintFlagsDrawFilter mSetfil = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		final Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		Paint defaultPaint = new Paint();
		defaultPaint.setColor(0xFFFFFFFF);
		defaultPaint.setAntiAlias(true);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		int width = originalImage.getWidth();
		int height = originalImage.getHeight();
		/** 合成图的宽高 */
		int reflectionImageHeight = height + reflectionGap + reflectionHeight + 2 * transparentBorder;
		int reflectionImageWidth = width;

		int oldheight = height;
		oldheight += transparentBorder;
		Bitmap bitmapWithReflectionNoFocus = Bitmap.createBitmap(reflectionImageWidth, reflectionImageHeight, config);
		Bitmap bitmap = null;

		// 先画没有选中的
		Canvas canvas = new Canvas(bitmapWithReflectionNoFocus);

		canvas.setDrawFilter(mSetfil);

		canvas.drawColor(0x00000000);
		canvas.drawBitmap(originalImage, focusBorder, transparentBorder, defaultPaint);
		bitmap = Bitmap.createBitmap(bitmapWithReflectionNoFocus, 0, oldheight - reflectionHeight, reflectionImageWidth,
				reflectionHeight, matrix, false);

		canvas.drawRect(focusBorder, oldheight, focusBorder + width, oldheight + reflectionGap, defaultPaint);// 白色的

		canvas.drawBitmap(bitmap, 0, oldheight + reflectionGap, defaultPaint);
		LinearGradient shader = new LinearGradient(0, oldheight, 0, reflectionImageHeight, 0x70FFFFFF, 0xFFFFFF,
				Shader.TileMode.CLAMP);
		paint.setShader(shader);
		canvas.drawRect(0, oldheight, reflectionImageWidth, reflectionImageHeight, paint);

		if (bitmap != null) {
			bitmap.recycle();
		}


		itemBean.setDefaultStateDrawable(new BitmapDrawable(activity.getResources(), bitmapWithReflectionNoFocus));

		originalImage.recycle();
		originalImage = null;
	}
	/**
	 * Wraps the picture itself without copying it, so recycling this drawable's bitmap later
	 * recycles the bean's picture.
	 */
	private void createImage(GalleryItemBean itemBean) {
		Bitmap originalImage = itemBean.getPicture();
		itemBean.setDefaultStateDrawable(new BitmapDrawable(activity.getResources(), originalImage));
		itemBean.getDefaultStateDrawable().setAntiAlias(true);
	}

	/** 在canvas上居中画文字，最多两行，x、y是文字区域相对canvas的偏移 */
	private void drawTextToBitmap(String mText, Canvas canvas, float x, float y,int width) {
		// Draws at most two lines, each as many characters as fit in width, centred by shifting x
		// to the middle. A text that needs wrapping starts one line height down; a single line is
		// lowered further. Text beyond two lines is dropped.
		Paint paint = new Paint();

		paint.setColor(0xffffffff);
		// text size in pixels
		paint.setTextSize(Constant.TITLE_TEXT_SIZE);

		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		x += width/2;
		float[] measuredWidth = new float[mText.length()];
		int len = paint.breakText(mText, 0, mText.length(), true, width, measuredWidth);
		Rect rect = new Rect();
		int textWidth = 0;
		int deltX = 0;
		int lineNum = 0;
		int index = 0;
		paint.getTextBounds(mText, 0, mText.length() , rect);
		if (mText.length() > len) {
			textWidth = (int) measuredWidth[0];
			deltX = (width - textWidth)/2;
			y+=rect.height();
		}else{
			y+=(25+rect.height()/2-2);
		}
		while(index < mText.length() && lineNum<2){
			// breakText returns how many characters from index fit in width, so each pass draws
			// one line and moves on by that count.
			int lenth = paint.breakText(mText, index, mText.length(), true, width, null);
			paint.getTextBounds(mText, index, index + lenth, rect);
			rect.offsetTo((int)x, (int)y);
			canvas.drawText(mText, index, index + lenth, x, y, paint);
			index += lenth;
			lineNum++;
			y+=(rect.height()+2);
		}
	}

	/**
	 * Each call returns a new drawable around the same shared bitmap.
	 */
	Drawable getTextBg() {
		return new BitmapDrawable(activity.getResources(), this.textBgBitmap);
	}

	/**
	 * Returns the same instance that changeStateOnFocusChange compares by identity.
	 */
	Drawable getTransparentBg() {
		return this.transparentBg;
	}

	/**
	 * invalidate makes the next draw re-run the transform, which applies the new focus look.
	 * Losing focus starts auto scroll and gaining it stops it.
	 */
	public void setGalleryFocused(boolean isGalleryFocused) {
		Log.d("toyes", "setGalleryFocused : "+isGalleryFocused);
		this.isGalleryFocused = isGalleryFocused;
		this.invalidate();
		if (!isGalleryFocused) {
			startAutoScroll();
		}else{
			stopAutoScroll();
		}
	}
	
	/**
	 * 初始化Adapter
	 */
	private void initAdapter() {
		// A new adapter is created each time. During entry the view is hidden until
		// startEntryAnimation shows it.
		this.setAdapter(new ImageAdapter(activity, this, galleryItems));
		if (this.isEntry) {
			setVisibility(View.INVISIBLE);
		}
		// Re-selecting the stored position keeps the same item, because CENTER_ID is a multiple of
		// the count: with 5 items, 1073741822 % 5 = 2 maps back to 1073741822.
		this.setSelection(this.mSelectedPostion);

		Log.d("hello2", "initAdapter");
		this.isExit = false;
	}

	/**
	 * Children are tested from the last-drawn to the first, so the top item, normally the centre,
	 * wins where drawn items overlap.
	 */
	@Override
	public int pointToPosition(int x, int y) {
		// With fewer than 9 items the padding set by setGalleryLeftAndRightBorder is empty space,
		// so touches there hit no item.
		if (Constant.ITEM_COUNT_TOTAL < Constant.ITEM_COUNT_PER_PAGE && (x < getPaddingLeft() || x > galleryWidth - getPaddingRight()))
			return INVALID_POSITION;

		Rect frame = mTouchFrame;
		if (frame == null) {
			mTouchFrame = new Rect();
			frame = mTouchFrame;
		}
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			int index = getChildDrawingOrder(count, count - 1 - i); // 找出当前的x，y在第几个

			final View child = getChildAt(index);
			if (child.getVisibility() == View.VISIBLE) {
				child.getHitRect(frame);
				int childCenter = getCenterOfView(child);
				float distance = mCoveflowCenter - childCenter;
				/* 计算缩放、平移、旋转值 */
				float scale = getScale(distance);
				float translation = -1 * childWidth * scale * getTranslate(distance);
				// Converted to radians for Math.cos.
				float rotation = (float) Math.toRadians(getRotation(distance));
				// The child's drawn centre, moved by the same sideways shift the transform
				// applies.
				int childCenterX = (int) (childCenter + translation);
				int childCenterY = getCenterYOfView(child);
				
				// The touch point is mapped back through the child's drawn transform before it is
				// tested against the child's untransformed hit rect. Its offset from the drawn
				// centre has the scale and the cosine narrowing from the Y rotation undone, and is
				// put back around the untransformed centre. Vertically only the scale is undone.
				int tx = (int) ((x - childCenterX) / scale / Math.cos(rotation) + childCenter);
				int ty = (int) ((y - childCenterY) / scale  + childCenterY);
				
				// Example: scale 2, no rotation, centre 640, touch x 700 maps to 60 / 2 + 640 =
				// 670 before the hit rect is tested.
				if (frame.contains(tx, ty)) {
					// Adds the child index to the first visible adapter position.
					return this.getFirstVisiblePosition() + index;
				}
			}
		}

		return INVALID_POSITION;
	}

	private void setGalleryLeftAndRightBorder() {
		// Only for 2 items up to one fewer than a page. Pads each side out to the outer edge of
		// the outermost drawn item. With width 1280, a 142 px slot, ratio 1 and 5 items: 284 +
		// 100.1 (half the zoomed width narrowed by cos 30) + 46.2 (shift) = 430.3, so the padding
		// is 209.
		if (Constant.ITEM_COUNT_TOTAL < Constant.ITEM_COUNT_PER_PAGE && Constant.ITEM_COUNT_TOTAL > 1) {
			final float distance = (childWidth + spacing) * (Constant.ITEM_COUNT_TOTAL / 2);
			float scale = getScale(distance);
			float rotation = (float) Math.toRadians(getRotation(distance));
			final int leftAndRightPadding = (int) (galleryWidth / 2 - (distance + childWidth
					* scale / 2 * Math.cos(rotation) + childWidth * scale
					* getTranslate(distance)));
			this.setPadding(leftAndRightPadding, 0, leftAndRightPadding, 0);
		}
	}
	
	/**
	 * Recycles and clears both drawables of every item. Any exception is logged so the exit
	 * listener still runs.
	 */
	private void recycleBitmap() {
		try {
			for (int i = 0; i < galleryItems.size(); i++) {
				GalleryItemBean itemBean = galleryItems.get(i);
				BitmapDrawable defaultDrawable = itemBean.getDefaultStateDrawable();
				if (defaultDrawable != null) {
					defaultDrawable.getBitmap().recycle();
					itemBean.setDefaultStateDrawable(null);
				}

				BitmapDrawable focusedDrawable = itemBean.getFocusedStateDrawable();
				if (focusedDrawable != null) {
					focusedDrawable.getBitmap().recycle();
					itemBean.setFocusedStateDrawable(null);
				}
			}

			System.gc();
		} catch (Exception e) {
			Log.d("yes", "recycleBitmap :" + e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * Only the focused-state bitmaps are released; the unfocused ones keep being shown.
	 */
	private void recycleFocusedBitmap() {
		try {
			for (int i = 0; i < galleryItems.size(); i++) {
				Log.d("hh", "recycleFocusedBitmap : "+i);
				GalleryItemBean itemBean = galleryItems.get(i);
				BitmapDrawable focusedDrawable = itemBean.getFocusedStateDrawable();
				if (focusedDrawable != null) {
					focusedDrawable.getBitmap().recycle();
					itemBean.setFocusedStateDrawable(null);
				}
			}
			System.gc();
		} catch (Exception e) {
			Log.d("yes", "recycleBitmap :" + e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * Only the unfocused-state bitmaps are released.
	 */
	private void recycleDefaultBitmap() {
		try {
			for (int i = 0; i < galleryItems.size(); i++) {
				Log.d("hh", "recycleDefaultBitmap : "+i);
				GalleryItemBean itemBean = galleryItems.get(i);
				BitmapDrawable defaultDrawable = itemBean.getDefaultStateDrawable();
				if (defaultDrawable != null) {
					defaultDrawable.getBitmap().recycle();
					itemBean.setDefaultStateDrawable(null);
				}
			}
			System.gc();
		} catch (Exception e) {
			Log.d("yes", "recycleBitmap :" + e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * 清理Item资源，关闭Gallery。但是资源仅仅是Bitmap的回收，而不是Gallery本身。
	 * <p>注意，一进入就隐藏了</p>
	 */
	public void clearGalleryItems() {
		Log.d("yes", "clearGalleryItems");
		// Hidden first, before the bitmaps are released. isExit stays set until initAdapter runs
		// again, so input and startExitAnimation are blocked until then.
		this.setVisibility(View.INVISIBLE);

		if (this.galleryItems != null) {
			this.recycleBitmap();
			this.isExit = true;
		}
	}

	/**
	 * 清理Item资源，但是资源仅仅是Bitmap的Focused回收，而不是Gallery本身。
	 */
	public void beforeClearGalleryItems() {
		Log.d("yes", "beforeClearGalleryItems");

		if (this.galleryItems != null) {
			// The centre item is switched to its unfocused look before its focused bitmap is
			// recycled and before isExit stops further focus changes.
			changeStateOnFocusChange(false,getSelectedView());
			this.recycleFocusedBitmap();
			handler.sendEmptyMessage(REFRESH_GALLERY);

			this.isExit = true;
		}
	}
	/**
	 * 清理Item资源，但是资源仅仅是没有Focused的Bitmap的回收，而不是Gallery本身。
	 */
	public void afterClearGalleryItems() {
		Log.d("yes", "afterClearGalleryItems");

		if (this.galleryItems != null) {
			this.recycleDefaultBitmap();
			// The adapter is refreshed through the handler so the children stop using the released
			// bitmaps.
			handler.sendEmptyMessage(REFRESH_GALLERY);
			this.isExit = true;
		}
	}
}
