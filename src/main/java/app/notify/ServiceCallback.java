/*
 * Passes each dispatched action to the recording service: it first asks FloatViewService to show,
 * then calls ScreenRecorderService.handleAction with the action and the flag set to true.
 */
package app.notify;

import com.cydalin.screen.recorder.service.FloatViewService;
import com.cydalin.screen.recorder.service.ScreenRecorderService;

import app.core.ActionDispatcher;

public class ServiceCallback implements ActionDispatcher.ActionListener {
    public final ScreenRecorderService recordingService;

    public ServiceCallback(ScreenRecorderService recordingService) {
        this.recordingService = recordingService;
    }

    @Override
    public void onAction(String action) {
        FloatViewService.requestShow(recordingService);
        ScreenRecorderService.handleAction(recordingService, action, true);
    }
}
