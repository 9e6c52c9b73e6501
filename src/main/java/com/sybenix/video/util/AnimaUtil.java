/*
 * Builds an endless vertical sweep that moves a view up and down.
 */
package com.sybenix.video.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimaUtil {
	public static Animation getTransUpDownAnimation(){
		
		// X stays fixed while Y moves from -0.48 to 0.48 of the parent's height; each pass takes
		// 3000 ms, and REVERSE repeats it back and forth forever.
		final TranslateAnimation transAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, -0.48f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.48f);
		transAnim.setDuration(3000);
		transAnim.setRepeatCount(TranslateAnimation.INFINITE);
		transAnim.setRepeatMode(TranslateAnimation.REVERSE);

		return transAnim;
		
	}
	
}
