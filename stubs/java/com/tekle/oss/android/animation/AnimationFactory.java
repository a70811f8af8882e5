// A plain stand-in for the tekle flip animation helper (not served by any registry): it changes a
// ViewAnimator's child at once, sliding the views in and out, so getDisplayedChild reports the
// new child straight away.
package com.tekle.oss.android.animation;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

public class AnimationFactory
{
	private static final long DURATION = 300;

	public enum FlipDirection
	{
		LEFT_RIGHT, RIGHT_LEFT
	}

	// LEFT_RIGHT shows the next child, RIGHT_LEFT the previous one, wrapping round.
	public static void flipTransition(ViewAnimator viewAnimator, FlipDirection direction)
	{
		int count = viewAnimator.getChildCount();
		if (count == 0)
			return;
		int step = direction == FlipDirection.LEFT_RIGHT ? 1 : -1;
		flipTransition(viewAnimator, (viewAnimator.getDisplayedChild() + step + count) % count, direction);
	}

	public static void flipTransition(ViewAnimator viewAnimator, int childIndex, FlipDirection direction)
	{
		if (childIndex == viewAnimator.getDisplayedChild())
			return;
		// LEFT_RIGHT moves the views from left to right: the new one comes in from the left.
		float from = direction == FlipDirection.LEFT_RIGHT ? -1f : 1f;
		viewAnimator.setInAnimation(slide(from, 0f));
		viewAnimator.setOutAnimation(slide(0f, -from));
		viewAnimator.setDisplayedChild(childIndex);
	}

	private static Animation slide(float fromXDelta, float toXDelta)
	{
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromXDelta, Animation.RELATIVE_TO_PARENT, toXDelta,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
		animation.setDuration(DURATION);
		return animation;
	}
}
