/*
 * On click, sends one fixed command through the running service's auto server, doing nothing when
 * no service is present.
 */
package ui;

import kotlin.jvm.internal.Intrinsics;
import android.view.View;

import app.ipc.KeepAliveConnection;

import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.CarLinkService;
import com.valdetra.carlink.fragment.LogoFragment;

public final class ServiceCommandListener implements View.OnClickListener {
   @Override
   public void onClick(View view) {
      int companion = LogoFragment.DEFAULT;
      CarLink carLink = CarLink.me;
      if(carLink == null) {
         // Throws when CarLink.me is unset; the throw null only marks the branch as ending for the
         // compiler.
         Intrinsics.throwUninitializedPropertyAccessException("me");
         throw null;
      }

      CarLinkService service = carLink.getService();
      if(service != null) {
         KeepAliveConnection.dispatchCommand(service.getAutoServer(), 0, 133, new int[]{3}, null, 24);
      }

   }
}
