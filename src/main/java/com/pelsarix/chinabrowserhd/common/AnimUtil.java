/*
 * Builds one-shot view animations and keeps a pair of static animation ids. Each builder puts new
 * animations into a new AnimationSet that shares one interpolator, so callers get a set ready to
 * start on a view. setLayout and clear only change the two static ints.
 */
package com.pelsarix.chinabrowserhd.common;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimUtil {

	/**
	 * Static and mutable, so a value stored by setLayout stays until the next setLayout or clear;
	 * 0 is the value clear restores.
	 */
	public static int ANIM_IN = 0;
	public static int ANIM_OUT = 0;

	public static void setLayout(int Anim_in, int Anim_out) {
		ANIM_IN = Anim_in;
		ANIM_OUT = Anim_out;
	}

	public static void clear() {
		ANIM_IN = 0;
		ANIM_OUT = 0;
	}

	/**
	 * Deltas are fractions of the view's own size, so fromXDelta 1 to toXDelta 0 slides the view
	 * in from one full width to its right over duration milliseconds.
	 */
	public static AnimationSet setTranslateAnim(float fromXDelta,
			float toXDelta, float fromYDelta, float toYDelta, int duration) {
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, fromXDelta,
				Animation.RELATIVE_TO_SELF, toXDelta,
				Animation.RELATIVE_TO_SELF, fromYDelta,
				Animation.RELATIVE_TO_SELF, toYDelta);
		translateAnimation.setDuration(duration);
		animationSet.addAnimation(translateAnimation);
		return animationSet;
	};

	public static AnimationSet setAlphaAnim(float from, float to, int duration) {
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);
		alphaAnimation.setDuration(duration);
		animationSet.addAnimation(alphaAnimation);

		return animationSet;
	};

	public static AnimationSet setScaleAnim(float scale_fromX, float scale_toX,
			float scale_fromY, float scale_toY, float alpha_from,
			float alpha_to, int duration) {
		AnimationSet animationSet = new AnimationSet(true);
		// A pivot of 0.5, 0.5 relative to self scales about the view's centre; the alpha change
		// added below runs at the same time for the same duration.
		ScaleAnimation scaleAnimation = new ScaleAnimation(scale_fromX,
				scale_toX, scale_fromY, scale_toY, Animation.RELATIVE_TO_SELF,
				0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		scaleAnimation.setDuration(duration);
		animationSet.addAnimation(scaleAnimation);
		AlphaAnimation alphaAnimation = new AlphaAnimation(alpha_from,
				alpha_to);
		alphaAnimation.setDuration(duration);
		animationSet.addAnimation(alphaAnimation);
		return animationSet;
	}

}
