/*
 * Holds one remote device's state: index, mac, name, hfpState and a2dpState (both starting at 1),
 * connected and active flags, and lazily built calling states. hashCode uses only mac, so a device
 * keeps the same hash while its index, name or states change.
 */
package com.valdetra.carlink.utils;

import t.b_2;

public final class SlaveDevice {

   public String deviceName;
   public final s.a_2 callingStates$delegate;
   public int a2dpState;
   /**
    * Final and used by hashCode and equals; the constructor does not reject null, but hashCode
    * throws NullPointerException when mac is null.
    */
   public final String mac;
   /**
    * Mutable after construction, unlike mac.
    */
   public String index;
   public int hfpState;
   /**
    * connected and active start false, and deviceName starts null, until set from outside.
    */
   public boolean connected;
   public boolean active;

   public SlaveDevice(String index, String mac) {
      b_2.g(index, "index");
      this.index = index;
      this.mac = mac;
      // calling states are created lazily on first access
      this.callingStates$delegate = kotlin.a_2.c(SlaveDevice$callingStates$2.INSTANCE);
      this.hfpState = 1;
      this.a2dpState = 1;
   }

   @Override
   public final int hashCode() {
      // Example: a mac string whose hashCode is h gives h * 31, which wraps silently on int
      // overflow.
      return this.mac.hashCode() * 31;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      // Example output for a new device: "SlaveDevice:[ index: 2; mac: M; name: null hfpState: 1
      // a2dpState: 1]"; a null deviceName prints as "null", and no ';' comes before the two
      // states.
      builder.append("SlaveDevice:[ index: ");
      builder.append(this.index);
      builder.append("; mac: ");
      builder.append(this.mac);
      builder.append("; name: ");
      builder.append(this.deviceName);
      builder.append(" hfpState: ");
      builder.append(this.hfpState);
      builder.append(" a2dpState: ");
      builder.append(this.a2dpState);
      builder.append(']');
      return builder.toString();
   }

   @Override
   public final boolean equals(Object other) {
      if(other instanceof SlaveDevice) {
         return b_2.a(((SlaveDevice)other).mac, this.mac);
      } else {
         // other is not a SlaveDevice here (null included), so Object's identity test returns
         // false.
         return super.equals(other);
      }
   }
}
