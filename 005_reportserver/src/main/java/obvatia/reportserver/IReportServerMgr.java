package obvatia.reportserver;

import obvatia.reportserver.callback.ICallbackManager;
import obvatia.reportserver.callback.ICallbackObjectReportServerElements;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The report server as its console reaches it over RMI (bound as "ReportServerManager"): its
 * state, its database, start and stop, and the callbacks that bring its messages to the console.
 */
public interface IReportServerMgr extends Remote {

	int getServerState() throws RemoteException;

	String getDBSID() throws RemoteException;

	String getDBUser() throws RemoteException;

	void startServer() throws RemoteException;

	boolean stopServer() throws RemoteException;

	void addToLog(String msg) throws RemoteException;

	ICallbackManager getCallbackManager() throws RemoteException;

	ICallbackObjectReportServerElements getCallbackObjectReportServerElements() throws RemoteException;
}
