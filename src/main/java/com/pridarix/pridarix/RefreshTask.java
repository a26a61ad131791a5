/*
 * Keeps the editor paused while loadData runs on a background thread, then unpauses it and
 * requests a redraw from the UI thread once loading finishes.
 */
package com.pridarix.pridarix;

import android.os.AsyncTask;

class RefreshTask extends AsyncTask<Void, Void, Void> {
    final PropGroupsEditor owner;

    RefreshTask(PropGroupsEditor outer) {
        owner = outer;
    }

    @Override
    protected Void doInBackground(Void... params) {
        owner.loadData();
        return null;
    }

    @Override
    protected void onPreExecute() {
        owner.paused = true;
    }

    @Override
    protected void onPostExecute(Void result) {
        owner.paused = false;
        // postInvalidate is used so the redraw is queued as a request after loading rather than
        // drawn directly inside this callback.
        owner.postInvalidate();
    }
}
