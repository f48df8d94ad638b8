/*
 * Contract of the application server toward its own code and the other servers of its cluster: it
 * starts and stops plant processes with heartbeats for the load balancer and tracks which session
 * works on which packing note line. It also looks up workstations, LDAP settings, users, images,
 * sessions, licensed plants and customer data.
 */
package obvatia.bl.session;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.DTOWearerForUI;
import obvatia.bl.ldap.LDAPSettings;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.IHeartBeat;
import obvatia.loadbalancer.IPlantProcess;
import obvatia.util.InternalImage;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The application server as the server's own code and the other servers of its cluster see it.
 * Another server reaches it through the remote bridge (see
 * obvatia.proxy.ProxyAppServer#createProxy), in the server session.
 */
public interface IAppServer {

	/**
	 * Starts a plant process on this server for the load balancer of its cluster.
	 */
	IHeartBeat startProcess(Timestamp startedTime, IPlantProcess pp, boolean startedFromClient) throws ServerArchipelException;

	/**
	 * Stops the plant process with this ID and answers with a heartbeat, as startProcess does.
	 */
	IHeartBeat killProcess(long plantProcessId);

	/**
	 * Answers a master heartbeat with a heartbeat from this server.
	 */
	IHeartBeat retrieveSlaveHeartBeat(IHeartBeat masterHeartBeat);

	boolean isNewSchedulingMechanism();

	Workstation getWorkstationByNumber(String stationNumber) throws ServerArchipelException;

	boolean isNoCommitParameterSet();

	boolean isImportedSSForDebug();

	/**
	 * Batch lock information as a code, leaving out the locks of the excluded session.
	 */
	obvatia.dto.DTOCode getBatchLockedInfo(Session excludeSession) throws ServerArchipelException;

	/**
	 * Records a packing note line ID against a session. Unregister drops the session's entry and
	 * takes no line ID, and the check below asks about every session except the excluded one.
	 */
	void registerPackingNoteLinePerSession(Session session, long packingNoteLineId);

	void unregisterPackingNoteLinePerSession(Session session);

	boolean isPackingNoteLineProcessedByOtherSession(Session excludedSession, long packingNoteLined);

	ArrayList<LDAPSettings> getLDAPSettings(SelectionCriteria sc) throws ServerArchipelException;

	SysUserProfile getUserCredentialsForDomainLoginOrSSO(String domainUserName) throws ServerArchipelException;

	InternalImage getImage(long plantID) throws ServerArchipelException;

	List<String> exportSystemSettings(String fileName) throws ServerArchipelException;

	List<Session> getAllMobileUserSessions();

	List<Session> getAllSessions();

	List<Long> getAllPlantIDsInLicense();

	HashMap<String, String> getSettingsForCustomer(long custId) throws ServerArchipelException;

	List<DTOWearerForUI> getWearerForUniqueItem(boolean isBarcode, String itemIdentifier, long customerId) throws ServerArchipelException;

	byte[] getCustomerImage(long customerId) throws ServerArchipelException;

	long getCustomerPlantID(long custID) throws ServerArchipelException;
}
