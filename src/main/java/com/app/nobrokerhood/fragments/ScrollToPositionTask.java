/*
 * Smoothly scrolls the fragment's ticket list to the row position held by its listener.
 */
package com.app.nobrokerhood.fragments;

class ScrollToPositionTask implements Runnable {
    final ExpandStateListener  listener;

    ScrollToPositionTask(ExpandStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.complaintsList.smoothScrollToPosition(listener.position);
    }
}
