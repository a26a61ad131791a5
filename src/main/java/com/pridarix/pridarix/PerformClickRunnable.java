/*
 * Clicks the props list item at the stored position, but only if its view is currently laid out.
 * An item that is not bound is skipped.
 */
package com.pridarix.pridarix;

import android.view.View;

class PerformClickRunnable implements Runnable {

   final PropsActivity activity;
   final int position;
   PerformClickRunnable(PropsActivity a, int p) {
      activity = a;
      position = p;
   }
   @Override
   public void run() {
      View child = activity.propsList.getLayoutManager().findViewByPosition(position);
      if (child != null) child.performClick();
   }
}
