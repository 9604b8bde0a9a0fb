package au.com.zaltenia.yesmoustache.util;

import android.animation.Animator;

/**
 * An Animator.AnimatorListener that does nothing, so a caller overrides only what it needs.
 */
public class SimpleAnimatorListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
