/*
 * Holds a CarMarkFragment together with a ContextHolder as two fixed references, with no behavior
 * of its own.
 */
package ui;

import com.valdetra.carlink.fragment.CarMarkFragment;

import app.grid.ContextHolder;

public final class FragmentContext {
   public final ContextHolder context;
   public final CarMarkFragment markFragment;

   public FragmentContext(final CarMarkFragment markFragment2, final ContextHolder contextHolder) {
      this.markFragment = markFragment2;
      this.context=contextHolder;

   }
}
