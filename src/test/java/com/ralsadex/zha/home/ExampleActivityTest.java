/*
 * Launches the example activity on a 1280x720 mdpi screen, runs three seconds of frames and draws
 * once. It then checks that the entry listener fired, item 0 is centred and the centre view shows
 * that item's focused drawable.
 */
package com.ralsadex.zha.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 启动示例：mvn -B test -Dtest=ExampleActivityTest */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-mdpi")
public class ExampleActivityTest {

	@Test
	public void exampleShowsFirstItemInTheCentreAfterEntry() {
		Constant.LOAD_MODE = 1;
		Constant.init(1);
		ExampleActivity activity = Robolectric.setupActivity(ExampleActivity.class);
		GalleryFlowTest.runFrames(3000);
		GalleryFlowTest.draw(activity.getWindow().getDecorView());

		assertTrue(activity.entryEnded);
		GalleryFlow gallery = activity.gallery;
		// The selected position can run past the item count, so it is reduced modulo
		// ITEM_COUNT_TOTAL first.
		assertEquals(0, gallery.getSelectedItemPosition() % Constant.ITEM_COUNT_TOTAL);
		// 居中的Item显示带标题的焦点图
		assertSame(gallery.getGalleryItems().get(0).getFocusedStateDrawable(),
				((ImageAdapter.ViewHolder) gallery.getSelectedView().getTag()).imageViewShow.getBackground());
	}
}
