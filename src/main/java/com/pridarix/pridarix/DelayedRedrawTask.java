/*
 * Reloads the owner's static frame from its image file for the given item, lays out the frames
 * using the owner's aspect-ratio and inset settings, then requests a redraw; postInvalidate lets
 * this run off the UI thread.
 */
package com.pridarix.pridarix;

class DelayedRedrawTask implements Runnable {
    final ImageOverlayProp owner;
    final ImageOverlayProp item;
    public void run() {
        owner.staticFrame = owner.loadImage(item, owner.imageFile, false);
        owner.layoutFrames(item, owner.keepXyRatio, owner.borderInset);
        owner.postInvalidate();
    }

    DelayedRedrawTask(ImageOverlayProp ownerProp,
                             ImageOverlayProp itemProp) {
        owner = ownerProp;
        item = itemProp;
    }
}
