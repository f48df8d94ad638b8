package obvatia.reportserver.callback;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Brings the report server's messages to its remote consoles.
 */
public interface ICallbackManager extends Remote {

	/**
	 * Returns the messages of the server since the console with this identifier last asked; the
	 * first call registers the console and returns none.
	 */
	List<String> getMessages(String clientIdentifier) throws RemoteException;
}
