/*
 * Animation listener that, once the editor slide started by toggleEditor finishes, rotates the
 * shared togglePreview icon back to 0 degrees over 150 ms with the default interpolator; the
 * start, cancel and repeat callbacks do nothing.
 */
package com.soldara.base;

import android.animation.Animator;

import com.soldara.util.InterpolatorFactory;

class CollapseAnimatorListener implements Animator.AnimatorListener {
    final
    ThemeEditorActivity themeEditor;

    CollapseAnimatorListener(ThemeEditorActivity themeEditor) {
        this.themeEditor = themeEditor;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        themeEditor.togglePreview.animate().rotation(0)
                .setDuration(150).setInterpolator(InterpolatorFactory.createDefaultInterpolator())
                .start();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
