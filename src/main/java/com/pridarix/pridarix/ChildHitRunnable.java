/*
 * Passes a press through the pressed control to the topmost control beneath it that the touch
 * hits. When not designing, it first refreshes the pressed control's mode. It then walks the
 * children below selectedIndex from top to bottom and skips background images. The first hit is
 * selected, starts a drag and schedules the long-press runnable after the hold delay.
 */
package com.pridarix.pridarix;

import android.graphics.Rect;
import android.view.View;


class ChildHitRunnable implements Runnable {
   final AppState owner;
   ChildHitRunnable(AppState p) {
      owner = p;
   }
   @Override
   public void run() {
      if (!owner.designing && owner.pressedView instanceof PanelControl && !MainActivity.isPendingFlag()) {
         ((PanelControl)owner.pressedView).refreshOnModeChange();
      }
      Rect rect = new Rect();
      (owner.pressedView).getHitRect(rect);
      int x = (int)owner.touchDownX, y = (int)owner.touchDownY;
      // search from the topmost child down, child 0 is never checked
      for (int i = owner.selectedIndex - 1; i >= 1; i--) {
         View child = owner.pane.getChildAt(i);
         if (child instanceof PanelControl) {
            PanelControl pc2 = (PanelControl)child;
            if (!pc2.isBackgroundImage()) {
               int scroll = owner.getHorzScroll().getScrollX();
               // Adding the scroll turns the view-relative touch x into pane coordinates, so x 40
               // with scroll 300 tests 340.
               if (pc2.hitTest(x + scroll, y)) {
                  owner.sizing = false;
                  owner.selectControl(pc2);
                  owner.updateMenu();
                  owner.moving = !pc2.isImmobilized();
                  owner.pendingControlState = owner.selectedControl.getControlState();
                  // The return after this hit keeps lower controls from also being selected.
                  owner.pendingOperation = 20;
                  owner.selectedControl.beginDrag(x, y);
                  owner.handler.postDelayed(owner.longPressRunnable, (owner.getHoldDelay()));
                  GalleryImageUtils.beepShort();
                  return;
               }
            }
         }
      }
   }
}
