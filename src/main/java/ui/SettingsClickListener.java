/*
 * Click handler for SettingsFragment buttons: mode 0 asks MainActivity to show the logo fragment,
 * and every other mode switches to MainActivity's car mark fragment. Clicks do nothing when the
 * fragment's host is not a MainActivity.
 */
package ui;

import kotlin.jvm.internal.Intrinsics;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.valdetra.carlink.MainActivity;
import com.valdetra.carlink.fragment.CarMarkFragment;
import com.valdetra.carlink.fragment.SettingsFragment;

public final class SettingsClickListener implements View.OnClickListener {
   public final int mode;
   public final SettingsFragment fragment;

   public SettingsClickListener(final SettingsFragment settingsFragment2, final int switch_field) {
      mode = switch_field;
      fragment = settingsFragment2;
   }

   @Override
   public void onClick(View view) {
      switch(this.mode) {
      case 0: {
         int companion = SettingsFragment.DEFAULT_MODE;
         Intrinsics.checkNotNullParameter(this.fragment, "this$0");
         FragmentActivity activity = this.fragment.getActivity();
         // getActivity returns null once detached, which the instanceof test turns into a no-op.
         MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity)activity : null;

         if(mainActivity != null) {
            mainActivity.showLogoFragment();
         }
         break;
      }
      default: {
         int companion = SettingsFragment.DEFAULT_MODE;
         Intrinsics.checkNotNullParameter(this.fragment, "this$0");
         FragmentActivity activity = this.fragment.getActivity();
         MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity)activity : null;

         if(mainActivity != null) {
            CarMarkFragment carMarkFragment = mainActivity.carMarkFragment;
            if(carMarkFragment == null) {
               // Unlike the settings checks elsewhere, a missing carMarkFragment is not skipped:
               // the click throws an UninitializedPropertyAccessException instead.
               Intrinsics.throwUninitializedPropertyAccessException("carMarkFragment");
               throw null;
            }

            mainActivity.switchFragment(carMarkFragment);
         }
      }
      }

   }
}
