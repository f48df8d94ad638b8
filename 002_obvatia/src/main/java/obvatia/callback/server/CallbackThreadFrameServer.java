package obvatia.callback.server;

import obvatia.callback.ICallbackManager;
import obvatia.forms.FrameServer;
import obvatia.forms.MainUI;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Keeps a console of the server window up to date: fetches the state of the application server
 * and what changed since, under the console's identifier, and hands it to the window.
 */
public class CallbackThreadFrameServer extends Thread {

	private static final Logger log = Logger.getLogger(CallbackThreadFrameServer.class);

	private static final long POLL_MILLIS = 1000;

	private final String identifier;
	private final FrameServer frameServer;

	public CallbackThreadFrameServer(String identifier, FrameServer frameServer) {
		super("CallbackThreadFrameServer " + identifier);
		this.identifier = identifier;
		this.frameServer = frameServer;
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			ICallbackManager callbackManager = MainUI.getCallbackManagerProxy();
			while (!isInterrupted()) {
				try {
					final ICallbackObjectServerElements elements = callbackManager.retrieveServerElements(identifier);
					SwingUtilities.invokeLater(() -> frameServer.processCallbackObjectsServerElements(elements));
				} catch (RuntimeException e) {
					log.warn("Server state not fetched: " + e);
				}
				Thread.sleep(POLL_MILLIS);
			}
		} catch (InterruptedException e) {
			// stopped
		} catch (Exception e) {
			log.error("Server window no longer updated", e);
		}
	}
}
