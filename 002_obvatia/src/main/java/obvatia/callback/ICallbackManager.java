package obvatia.callback;

import obvatia.callback.server.ICallbackObjectServerElements;

/**
 * The server's store of the progress of running processes, by the identifiers of their callback
 * objects, and of the state of the server for the consoles of the server window. Clients reach it
 * through the remote bridge.
 */
public interface ICallbackManager {

	/**
	 * The progress of the process since the last call: counters and flags as they stand, and the
	 * messages added since. Null when nothing is known under the identifier.
	 */
	CallbackObject retrieveChanges(String identifier);

	/**
	 * Marks the process as cancelled; the process sees it on its next check.
	 */
	void cancelProcess(String identifier);

	/**
	 * Forgets the process.
	 */
	void removeCallbackObject(String identifier);

	/**
	 * The state of the server and what changed since the console of this identifier last asked.
	 */
	ICallbackObjectServerElements retrieveServerElements(String identifier);
}
