/*
 * Shows a short toast with the given message through the listener's service application context.
 * RecordingListener posts it to the main looper.
 */
package com.cydalin.screen.recorder.service;

import android.widget.Toast;

public class ToastRunnable implements Runnable {
    final RecordingListener listener;
    final String message;

    public ToastRunnable(RecordingListener listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(listener.service.getApplication(),
                message,
                Toast.LENGTH_SHORT).
                show();
    }
}
