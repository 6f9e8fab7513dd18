/*
 * Animator listener that hides a CarplayFragment's overlay once an animation ends. mode is stored
 * but changes nothing: every branch in each callback does the same thing, so all modes behave
 * alike.
 */
package ui;

import kotlin.jvm.internal.Intrinsics;
import android.animation.Animator;

import com.valdetra.carlink.fragment.CarplayFragment;

public final class CarplayAnimatorListener implements Animator.AnimatorListener {
   public final int mode;
   public final CarplayFragment fragment;

   public CarplayAnimatorListener(final CarplayFragment carplayFragment, final int switch_field) {
      mode = switch_field;
      fragment = carplayFragment;
   }

   @Override
   public void onAnimationCancel(Animator animator) {
      // Both branches only check that the animator is non-null; cancel changes no view state, and
      // since Android calls onAnimationEnd after a cancel, the overlay is still hidden then.
      if(this.mode != 0) {
         Intrinsics.checkNotNullParameter(animator, "animation");
      } else {
         Intrinsics.checkNotNullParameter(animator, "animation");
      }
   }

   @Override
   public void onAnimationEnd(Animator animator) {
      switch(this.mode) {
      case 0:
         Intrinsics.checkNotNullParameter(animator, "animation");
         // 8 is View.GONE, so the overlay stops taking layout space as well as drawing.
         this.fragment.getOverlay().setVisibility(8);
         break;
      case 1:
         Intrinsics.checkNotNullParameter(animator, "animation");
         this.fragment.getOverlay().setVisibility(8);
         break;
      default:
         Intrinsics.checkNotNullParameter(animator, "animation");
         this.fragment.getOverlay().setVisibility(8);
      }

   }

   @Override
   public void onAnimationRepeat(Animator animator) {
      if(this.mode != 0) {
         Intrinsics.checkNotNullParameter(animator, "animation");
      } else {
         Intrinsics.checkNotNullParameter(animator, "animation");
      }
   }

   @Override
   public void onAnimationStart(Animator animator) {
      if(this.mode != 0) {
         Intrinsics.checkNotNullParameter(animator, "animation");
      } else {
         Intrinsics.checkNotNullParameter(animator, "animation");
      }
   }

   /**
    * The interface defaults forward to the one-argument callbacks, so reversed animations get the
    * same handling, including the overlay hide at the end.
    */
   @Override
   public void onAnimationStart(Animator animator, boolean isReverse) {
      switch(this.mode) {
      case 0:
         Animator.AnimatorListener.super.onAnimationStart(animator, isReverse);
         break;
      default:
         Animator.AnimatorListener.super.onAnimationStart(animator, isReverse);
      }

   }

   @Override
   public void onAnimationEnd(Animator animator, boolean isReverse) {
      switch(this.mode) {
      case 0:
         Animator.AnimatorListener.super.onAnimationEnd(animator, isReverse);
         break;
      default:
         Animator.AnimatorListener.super.onAnimationEnd(animator, isReverse);
      }

   }
}
