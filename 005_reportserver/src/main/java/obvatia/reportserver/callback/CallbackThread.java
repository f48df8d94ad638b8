package obvatia.reportserver.callback;

import obvatia.reportserver.FrameReportServer;
import obvatia.reportserver.MainUI;
import obvatia.util.ExceptionHandler;

import java.util.List;

/**
 * Runs in the remote console: once a second it fetches the report server's state and new
 * messages and shows them in the console's window, until the server no longer answers.
 */
public class CallbackThread extends Thread {

	private static final long INTERVAL_MILLIS = 1000;

	private final String clientIdentifier;
	private final FrameReportServer frame;

	public CallbackThread(String clientIdentifier, FrameReportServer frame) {
		this.clientIdentifier = clientIdentifier;
		this.frame = frame;
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			ICallbackManager callbackManager = MainUI.getReportServerManager().getCallbackManager();
			while (!isInterrupted()) {
				frame.showState(MainUI.getReportServerManager().getCallbackObjectReportServerElements().getReportServerState());
				List<String> messages = callbackManager.getMessages(clientIdentifier);
				for (String message : messages) {
					frame.addMessage(message);
				}
				Thread.sleep(INTERVAL_MILLIS);
			}
		} catch (InterruptedException e) {
			// the console stops listening
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "Report Server does not respond.");
			frame.showState(5);
		}
	}
}
