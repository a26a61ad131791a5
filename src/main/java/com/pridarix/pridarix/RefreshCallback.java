/*
 * SimpleCallback that asks the stored ChangeNotifier to re-check for changes when onComplete
 * fires.
 */
package com.pridarix.pridarix;

class RefreshCallback implements SimpleCallback {
    final PropGroupsEditor palette;
    final ChangeNotifier listener;

    RefreshCallback(PropGroupsEditor palette1, ChangeNotifier listener){
        this.palette = palette1;
        this.listener = listener;
    }

    @Override
    public void onComplete() {
        this.listener.checkChanged();
    }
}
