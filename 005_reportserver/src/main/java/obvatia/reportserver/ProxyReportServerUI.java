package obvatia.reportserver;

import obvatia.reportserver.callback.CallbackManager;

/**
 * Hands the server's messages and state to its console, when there is one (there is none when the
 * server runs without a window), and the messages also to the remote consoles through the
 * callback manager.
 */
public class ProxyReportServerUI implements IReportServerUI {

	private final IReportServerUI ui;

	public ProxyReportServerUI(IReportServerUI ui) {
		this.ui = ui;
	}

	public void addMessage(String message) {
		if (ui != null) {
			ui.addMessage(message);
		}
		CallbackManager.getInstance().addMessage(message);
	}

	public void showState(int state) {
		if (ui != null) {
			ui.showState(state);
		}
	}

	public void setTitle(String host, int port, String dbSID, String dbUser) {
		if (ui != null) {
			ui.setTitle(host, port, dbSID, dbUser);
		}
	}

	public boolean hasGUIconsole() {
		return ui != null;
	}
}
