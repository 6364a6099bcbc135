/*
 * Turns a view about the vertical axis from one angle to another while moving it along Z. Each
 * frame's matrix is built with a Camera, then shifted so the turn happens about the given centre.
 * The Camera is only created in initialize, which the framework calls before applyTransformation.
 */
package com.ralsadex.zha.home;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴旋转的3D动画：从fromDegrees转到toDegrees，以(centerX, centerY)为中心，
 * 镜头沿Z轴推远depthZ；reverse为true时距离随动画增大，为false时随动画减小。
 */
public class Rotate3dAnimation extends Animation {
	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final float mDepthZ;
	private final boolean mReverse;
	private Camera mCamera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ,
			boolean reverse) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mDepthZ = depthZ;
		mReverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The angle is interpolated linearly: going from 0 to 90 degrees, an interpolatedTime of
		// 0.5 gives 45.
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		// reverse时镜头由近推远，否则由远拉近
		float depth = mReverse ? mDepthZ * interpolatedTime : mDepthZ * (1.0f - interpolatedTime);
		final Matrix matrix = t.getMatrix();

		// save and restore keep this frame's translate and rotate from piling onto the next
		// frame's.
		mCamera.save();
		mCamera.translate(0.0f, 0.0f, depth);
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();

		// 以(mCenterX, mCenterY)为旋转中心
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
