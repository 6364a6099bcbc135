/*
 * Layout and loading constants for the gallery; the reflection sizes and CHILD_HEIGHT are mutable
 * statics that init(mode) rewrites, so CHILD_HEIGHT should be read only after init has run.
 */
package com.ralsadex.zha.home;

class Constant {
	// 每一页的Item数目
	public static final int ITEM_COUNT_PER_PAGE = 9;
	public static int ITEM_COUNT_PER_PAGE_ACTUALLY = ITEM_COUNT_PER_PAGE;

	// 项目的Item总数目
	public static int ITEM_COUNT_TOTAL = 20;

	// 虚拟的Item数目
	public static int ITEM_COUNT_VIRTUAL = Integer.MAX_VALUE;

	// 居中的ItemID值
	public static int CENTER_ID = ITEM_COUNT_VIRTUAL / 2 / ITEM_COUNT_TOTAL
			* ITEM_COUNT_TOTAL;

	// Scroll时判断需要移动到的最小距离
	public static final int MIN_DISTANCE = 1;

	// Scale和加载图片相关的参数定义
	public static final int TARGET_WIDTH = 1280;
	public static final int MAX_PICTURE_WIDTH = 414;
	public static final int MAX_PICTURE_HEIGHT = 345;
	public static final int DELTA_HEIGHT = 48;
	public static final int MIN_PICTURE_HEIGHT = 153;
	public static final int MIN_PICTURE_WIDTH = 183;
	public static int REFLECTION_HEIGHT = 50;
	public static int REFLECTION_GAP = 1;
	public static final int FOCUS_BORDER = 5;
	public static final int TRANSPARENT_BORDER = 5;


	// 子Item的高度
	public static int CHILD_HEIGHT = MAX_PICTURE_HEIGHT + REFLECTION_HEIGHT + REFLECTION_GAP + 2 * TRANSPARENT_BORDER;
	// 子Item的宽度
	public static final int CHILD_WIDTH = 424;

	public static final int TITLE_TEXT_BG_HEIGHT = 50;
	public static final int TITLE_TEXT_HEIGHT = 60;
	public static final int TITLE_TEXT_SIZE = 23;

	// 1: 生成镜像后Tile镜面图片到画布上，显示短边，加载镜像后图片
	// 2: 生成镜像后Scale镜面图片到画布上，显示短边，加载镜像后图片
	// 3: 生成镜像前Tile镜面图片到画布上，显示短边，加载原始图片
	// 4: 生成镜像前Scale镜面图片到画布上，显示短边，加载原始图片
	static int LOAD_MODE = 1;

	/* 最两边立即的透明度 */
	public static final int MOST_SIDE_PICTURE_ALPHA = 0x80;

	/**
	 * Modes 1 and 2 give CHILD_HEIGHT 345 + 50 + 1 + 10 = 406, and modes 3 and 4 drop the
	 * reflection for 355; any other mode keeps the current reflection values but still recomputes
	 * CHILD_HEIGHT.
	 */
	public static void init(int mode) {
		if (mode == 1 || mode == 2) {
			REFLECTION_HEIGHT = 50;
			REFLECTION_GAP = 1;
		} else if (mode == 3 || mode == 4) {
			REFLECTION_HEIGHT = 0;
			REFLECTION_GAP = 0;
		}
		CHILD_HEIGHT = MAX_PICTURE_HEIGHT + REFLECTION_HEIGHT + REFLECTION_GAP + 2 * TRANSPARENT_BORDER;
	}
	
}
