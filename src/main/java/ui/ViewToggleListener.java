/*
 * Click handler for one view: mode 0 only hides it, and any other mode toggles it between shown
 * and gone.
 */
package ui;

import kotlin.jvm.internal.Intrinsics;
import android.view.View;

import com.valdetra.carlink.fragment.LogoFragment;

public final class ViewToggleListener implements View.OnClickListener {
   public final int mode;
   public final View layout;

   public ViewToggleListener(final View view, final int switch_field) {
      super();
      mode = switch_field;
      layout = view;
   }

   @Override
   public void onClick(View view) {
      switch(this.mode) {
      case 0: {
         int companion = LogoFragment.DEFAULT;
         Intrinsics.checkNotNullParameter(this.layout, "$layout");
         if(this.layout.getVisibility() == 0) {
            this.layout.setVisibility(8);
         }
         break;
      }
      default: {
         int companion = LogoFragment.DEFAULT;
         Intrinsics.checkNotNullParameter(this.layout, "$layout");
         // Only GONE (8) becomes VISIBLE; VISIBLE or INVISIBLE both become GONE, so an invisible
         // view needs two clicks to appear.
         if(this.layout.getVisibility() == 8) {
            this.layout.setVisibility(0);
         } else {
            this.layout.setVisibility(8);
         }
      }
      }

   }
}
