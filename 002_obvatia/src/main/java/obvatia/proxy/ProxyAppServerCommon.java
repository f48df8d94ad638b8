package obvatia.proxy;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Finds the remote bridge of an application server in the RMI registry it is bound in.
 */
public class ProxyAppServerCommon {

	private static final Logger log = Logger.getLogger(ProxyAppServerCommon.class);

	/** The name the application server binds its bridge under (see AppServer.setContext). */
	public static final String REMOTE_BRIDGE_NAME = "RemoteBridge";

	/**
	 * The remote bridge of the application server at host and port.
	 *
	 * @param logLookup whether the lookup is written to the log
	 */
	public static IRemoteBridge retreiveRemoteBridge(boolean logLookup, String host, int port) throws NamingException {
		String url = "rmi://" + (host == null ? "localhost" : host) + ":" + port + "/" + REMOTE_BRIDGE_NAME;
		if (logLookup)
			log.info("Looking up " + url);
		return (IRemoteBridge) new InitialContext().lookup(url);
	}

	/**
	 * The remote bridge through which the server window reaches the server manager; the
	 * application server serves the server manager on its own bridge.
	 */
	public static IRemoteBridge retreiveRemoteBridgeServerMgr(boolean logLookup, String host, int port) throws NamingException {
		return retreiveRemoteBridge(logLookup, host, port);
	}
}
