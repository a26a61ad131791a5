package com.pridarix.pridarix;

/**
 * Runnable that calls the view adapter's notifyDataSetChanged() when run.
 */
class AdapterRefreshTask implements Runnable {

    final MyRecyclerView view;

    AdapterRefreshTask(MyRecyclerView aInstance) {
        view = aInstance;
    }

    @Override
    public void run() {
        view.getAdapter().notifyDataSetChanged();
    }

}
