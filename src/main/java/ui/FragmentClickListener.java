/*
 * Click handler whose mode picks one of three actions on its fragment: mode 0 closes the
 * LogoFragment help panel and opens settings, mode 1 finishes the host activity, and any other
 * value opens settings from a CarMarkFragment. The fragment passed in must match the mode, since
 * each branch casts it and a mismatch throws ClassCastException on click.
 */
package ui;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valdetra.carlink.MainActivity;
import com.valdetra.carlink.fragment.CarMarkFragment;
import com.valdetra.carlink.fragment.LogoFragment;
import com.valdetra.carlink.fragment.SettingsFragment;

public final class FragmentClickListener implements View.OnClickListener {
   public final int mode;
   public final Fragment fragment;

   public FragmentClickListener(final Fragment fragment, final int switch_field) {
      super();
      mode = switch_field;
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
      MainActivity mainActivity = null;
      switch(this.mode) {
      case 0: {
         LogoFragment logoFragment = (LogoFragment)this.fragment;
         int companion = LogoFragment.DEFAULT;
         Intrinsics.checkNotNullParameter(logoFragment, "this$0");
         View helpMsgLayout = logoFragment.helpMsgLayout;
         // 0 is View.VISIBLE; the panel is set to GONE only when it is showing, and a missing
         // panel is skipped.
         if(helpMsgLayout != null && helpMsgLayout.getVisibility() == 0) {
            helpMsgLayout.setVisibility(8);
         }

         FragmentActivity activity = logoFragment.getActivity();
         // Navigation only happens when the host is MainActivity and its settings fragment exists;
         // otherwise the click does nothing more.
         if(activity instanceof MainActivity) {
            mainActivity = (MainActivity)activity;
         }

         if(mainActivity != null) {
            SettingsFragment settingsFragment = mainActivity.settingsFragment;
            if(settingsFragment != null) {
               mainActivity.switchFragment(settingsFragment);
            }
         }
         break;
      }
      case 1: {
         LogoFragment logoFragment = (LogoFragment)this.fragment;
         int companion = LogoFragment.DEFAULT;
         Intrinsics.checkNotNullParameter(logoFragment, "this$0");
         Activity activity = logoFragment.getActivity();
         if(activity != null) {
            // getActivity is null once the fragment is detached, in which case nothing happens.
            activity.finish();
         }
         break;
      }
      default: {
         // Any mode other than 0 or 1 lands here, for example 2 or -1.
         CarMarkFragment carMarkFragment = (CarMarkFragment)this.fragment;
         int companion = CarMarkFragment.DEFAULT;
         Intrinsics.checkNotNullParameter(carMarkFragment, "this$0");
         FragmentActivity activity = carMarkFragment.getActivity();
         if(activity instanceof MainActivity) {
            mainActivity = (MainActivity)activity;
         }

         if(mainActivity != null) {
            SettingsFragment settingsFragment = mainActivity.settingsFragment;
            if(settingsFragment != null) {
               mainActivity.switchFragment(settingsFragment);
            }
         }
      }
      }

   }
}
