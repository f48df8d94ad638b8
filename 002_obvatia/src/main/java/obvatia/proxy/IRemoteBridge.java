package obvatia.proxy;

import com.healthmarketscience.rmiio.RemoteInputStream;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The single remote entry point of the application server, bound in its naming context as
 * "RemoteBridge": every call of a client on a manager interface travels as a RemoteInvocation and
 * comes back as a RemoteInvocationResult. Files on the server are read through it too, and those of its
 * log folder removed.
 */
public interface IRemoteBridge extends Remote {

	/**
	 * Invokes the method named by the invocation on the target of its interface, inside the session
	 * given by its session UUID (the server session when the UUID is null).
	 */
	RemoteInvocationResult invoke(RemoteInvocation remoteInvocation) throws Exception;

	/**
	 * A remote stream of the file at the path on the server.
	 */
	RemoteInputStream getFile(String fileName) throws Exception;

	boolean removeFile(String fileName) throws RemoteException;

	String getLogFolder() throws RemoteException;
}
