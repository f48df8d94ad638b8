package obvatia.proxy;

import org.apache.log4j.Logger;

/**
 * Stands between the server's code and its window: calls are handed on to the window, and a
 * failure of the window is logged instead of breaking the server's work.
 */
public class ProxyServerUI {

	private static final Logger log = Logger.getLogger(ProxyServerUI.class);

	private final IServerUI serverUI;

	public ProxyServerUI(IServerUI serverUI) {
		this.serverUI = serverUI;
	}

	public void addMessage(String msg) {
		try {
			serverUI.addMessage(msg);
		} catch (RuntimeException e) {
			log.error("Server window could not show: " + msg, e);
		}
	}

	public void showState(int state) {
		try {
			serverUI.showState(state);
		} catch (RuntimeException e) {
			log.error("Server window could not show state " + state, e);
		}
	}

	public void setTitle(String hostName, int portNumber, String dbSID, String dbUser) {
		try {
			serverUI.setTitle(hostName, portNumber, dbSID, dbUser);
		} catch (RuntimeException e) {
			log.error("Server window could not set its title", e);
		}
	}
}
