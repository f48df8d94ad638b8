package obvatia.reportserver.callback;

import obvatia.rmi.ABSUnicastRemoteObject;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps, for each remote console of the report server, the server's messages that the console
 * has not fetched yet.
 */
public class CallbackManager extends ABSUnicastRemoteObject implements ICallbackManager {

	private static final long serialVersionUID = 1L;

	private static CallbackManager instance;

	private final transient Map<String, List<String>> pendingMessages = new LinkedHashMap<String, List<String>>();

	private CallbackManager() throws RemoteException {
	}

	public static synchronized CallbackManager getInstance() {
		if (instance == null) {
			try {
				instance = new CallbackManager();
			} catch (RemoteException e) {
				throw new IllegalStateException("Cannot export the callback manager", e);
			}
		}
		return instance;
	}

	/** Adds a message of the server for every registered console. */
	public synchronized void addMessage(String message) {
		for (List<String> messages : pendingMessages.values()) {
			messages.add(message);
		}
	}

	public synchronized List<String> getMessages(String clientIdentifier) throws RemoteException {
		List<String> messages = pendingMessages.put(clientIdentifier, new ArrayList<String>());
		return messages == null ? new ArrayList<String>() : messages;
	}
}
