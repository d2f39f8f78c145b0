package com.dorvito.view.dialogeffects;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * How a {@link NiftyDialogBuilder} comes on screen.
 */
public enum Effectstype {

	/** Shakes sideways and settles. */
	Shake {
		@Override
		Animator createAnimator(View target) {
			float d = target.getResources().getDisplayMetrics().density;
			return ObjectAnimator.ofFloat(target, "translationX",
					0, 25 * d, -25 * d, 18 * d, -18 * d, 10 * d, -10 * d, 4 * d, -4 * d, 0);
		}
	},
	/** Drops in from above while fading in. */
	Slidetop {
		@Override
		Animator createAnimator(View target) {
			return slideIn(target, -target.getResources().getDisplayMetrics().heightPixels / 2f);
		}
	},
	/** Rises in from below while fading in. */
	SlideBottom {
		@Override
		Animator createAnimator(View target) {
			return slideIn(target, target.getResources().getDisplayMetrics().heightPixels / 2f);
		}
	};

	abstract Animator createAnimator(View target);

	private static Animator slideIn(View target, float fromY) {
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(target, "translationY", fromY, 0),
				ObjectAnimator.ofFloat(target, "alpha", 0, 1));
		return set;
	}

	/**
	 * Runs the effect on target for duration milliseconds.
	 */
	void start(View target, long duration) {
		target.setTranslationX(0);
		target.setTranslationY(0);
		target.setAlpha(1);
		Animator animator = createAnimator(target);
		animator.setDuration(duration);
		animator.start();
	}
}
