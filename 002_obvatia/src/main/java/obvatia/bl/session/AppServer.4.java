package obvatia.bl.session;

import obvatia.api.ManifestApiDummy;
import obvatia.bl.IABSServer;
import obvatia.bl.Main;
import obvatia.bl.Version;
import obvatia.bl.VersionDto;
import obvatia.bl.VersionEnum;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.plant.Plant;
import obvatia.common.ManifestCommonDummy;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDSystemSetting;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.InvalidVersionException;
import obvatia.exceptions.JarNotFoundException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ABSVersions;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr {
	private static final Logger log = Logger.getLogger(AppServer.class);
	private transient ABSResourceBundle res = ABSResourceBundle
			.getBundle("ServerMessages_Res");
	private transient List<Session> allSessions = Collections.synchronizedList(new ArrayList<>());
	private transient List<Session> allMobileUserSessions = Collections.synchronizedList(new ArrayList<>());
	private transient List<Session> allTransparentSessions = Collections.synchronizedList(new ArrayList<>());
	private static transient Session serverSession = null;
	private IABSServer serverManager;
	private VersionDto dbVersion = null;
	private VersionDto serverApiVersion = null;
	private VersionDto patchServerApiVersion = null;
	private VersionDto serverCommonVersion = null;
	private VersionDto patchServerCommonVersion = null;
	private VersionDto serverImplVersion = null;
	private VersionDto patchServerImplVersion = null;
	private VersionDto resourcesVersion = null;
	private ArrayList<VersionDto> snmpVersion;
	private ArrayList<VersionDto> faxApiVersion;
	private ArrayList<VersionDto> mailApiVersion;
	private ArrayList<VersionDto> toolsVersion;
	private VersionDto oracleVersion = null;
	private Hashtable<Long, String> sysUsersInfo = null;
	private final transient Object flagSynchronizedSysUsersInfo = new Object();
	private final transient Object flagSynchronizedSystemSettingsHT = new Object();
	private String databaseSettingsABSHomePage = "www.homepage.example";
	private transient IPDSystemSetting pdSystemSetting;
	
	/**
	 * The server manager is refreshed under the server session before counting. A refresh failure
	 * is only logged, so counts are still returned.
	 */
	public long getActiveConnectionsCount() {
		doCheck();
		try {
			AppServer.startNestedSession(serverSession);
			serverManager.refresh();
		} catch (Exception ex) {
		    ExceptionHandlerServer.handleWithLogOnly(ex, ""); 
		} finally {
			// The nested session is always ended, even when refresh throws, so the server session
			// does not stay attached.
			AppServer.endNestedSession();
		}
		
		// The total is single-task sessions plus full-task sessions, excluding one full-task
		// session. Sessions that are logged out or preparing for logout are excluded.
		long activeConnections = getConnectionsSingleCount()
				+ getConnectionsFullCount();
		return activeConnections;
	}
	
	public long getConnectionsSingleCount() {
		long nSingleConnections = 0;
		
	  // count all single sessions (ie. without presentation of full task)
		synchronized (allSessions) {
			for (int i = 0; i < allSessions.size(); i++) {
				Session session = allSessions.get(i);
	
				if (session.isSingleTaskSysUser() && !session.isLogout()
						&& !session.isPreparingForLogout()) {
					nSingleConnections++;
				}
			}
		}
		
		return nSingleConnections;
	}
	
	/**
	 * Clamping to zero keeps the result non-negative when no full task session is active; without
	 * it an empty list would give -1 and lower the total in getActiveConnectionsCount.
	 */
	public long getConnectionsFullCount() {
	  // count all full task sessions; starts at -1 so that one full task session is not counted
		long fullTaskConnection = -1;
	  
	  synchronized(allSessions) {
    	for (int i = 0; i < allSessions.size(); i++) {
    	  Session session = allSessions.get(i);
    	  
    	  if ((!session.isSingleTaskSysUser()) && (!session.isLogout())
    						&& (!session.isPreparingForLogout())) {
    	    fullTaskConnection++;
    	  }
    	}
    	
    	if (fullTaskConnection < 0) fullTaskConnection = 0;
	  }
		
		return fullTaskConnection;
	}
	
	public java.lang.String getABSHomePage() {
		return databaseSettingsABSHomePage;
	}

	/**
	 * This returns the shared table itself, not a copy. The lock covers only reading the
	 * reference.
	 */
	public Hashtable<Long, String> getAllSysUsersInfo() throws ServerArchipelException {
		doCheck();
		
		synchronized(flagSynchronizedSysUsersInfo) {
			return sysUsersInfo;
		}
	}
	
	/**
	 * 
	 * @param sysUserID long
	 * @return String
	 */
	public String getSysUserName(long sysUserID) {
		// Returns null until the user table has been loaded, and also for an unknown ID.
		if (sysUsersInfo == null)
			return null;
		return sysUsersInfo.get(sysUserID);
	}
	
	public SysUserProfile getServerSysUserInfo() {
		return getServerSession().getSysUserProfile();
	}
	
	/**
	 * Auxiliary method. Returns AppServer Server session.
	 */
	public Session getServerSession() {
		return AppServer.serverSession;
	}
	
	/**
	 * Generate Session ID: the lowest positive ID not used by any client, mobile
	 * or transparent session.
	 */
	public long generateSessionID() {
		// The snapshot copies the three lists before the search, so sessions added or removed
		// meanwhile are not seen. Two callers running at once can therefore get the same ID unless
		// the caller serialises them.
		List<Session> clientAndMobileSessions = new ArrayList<Session>(allSessions);		
		clientAndMobileSessions.addAll(allMobileUserSessions);
		// transparent sessions are included as well
		clientAndMobileSessions.addAll(allTransparentSessions);
		
		long candidateSessionID = 0;
		boolean found;
		do {
			candidateSessionID = candidateSessionID + 1;
			found = false;			
			Iterator<Session> it = clientAndMobileSessions.iterator();
			// A hit stops the inner scan and makes the outer loop try the next candidate. The
			// search costs up to n*(n+1) comparisons for n sessions.
			while (!found && it.hasNext()) {
				Session session = it.next();
				if (session.getObjectID() == candidateSessionID) {
					found = true;
					log.info("GenerateSessionID - Sesion found=true. " + session.toString());
				}
			}
		} while (found);
		return candidateSessionID;
	}
	
	/**
	 * returns a candidate workstation identifier
	 */
	public String getCandidateWorkstationIdentifier() {
		doCheck();
		ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
		try {
			// The server session is attached for the call and always detached in finally,
			// including when the manager throws.
			AppServer.startNestedSession(AppServer.serverSession);
			return applicationAccessMgr.getCandidateWorkstationIdentifier();
		} finally {
			AppServer.endNestedSession();
		}
	}
	
	/**
	 * set Server version
	 */
	public void setServerVersion(VersionDto serverVers) {
		this.serverImplVersion = serverVers;
	}
	
	/**
	 * 
	 * @throws ServerArchipelException
	 */
	public void retrieveDBVersions() throws ServerArchipelException {
		this.dbVersion = fillDatabaseVersion();
		this.oracleVersion = fillOracleVersion();
	}
	
	/**
	 * 
	 */
	public void retrieveVersions() throws ServerArchipelException {
        // A manual version argument replaces the three implementation, API and common version
        // lookups. In that case the API, common and patch fields stay null.
        if (Version.getInstance().getVersionManualArgument() == null) {
            ArrayList<VersionDto> verImpl = Version.getInstance().fillServerVersion(
                    ExceptionHandlerServer.getErrorLog(), VersionEnum.SERVER_IMPL);
            // These objects are created for their side effect only.
            new ManifestApiDummy(); // the instance is not used
            new ManifestCommonDummy(); // the instance is not used
            
            // get(0) is the base version and get(1), when present, the patch. Each lookup must
            // return at least one entry, or get(0) throws.
            setServerVersion(verImpl.get(0));
            if (verImpl.size() > 1) {
                patchServerImplVersion = verImpl.get(1);
            }
    
            ArrayList<VersionDto> verAPI = Version.getInstance().fillServerVersion(
                    ExceptionHandlerServer.getErrorLog(), VersionEnum.SERVER_API);
            serverApiVersion = verAPI.get(0);
            if (verAPI.size() > 1) {
                patchServerApiVersion = verAPI.get(1);
            }
            
            ArrayList<VersionDto> verCommon = Version.getInstance().fillServerVersion(
                    ExceptionHandlerServer.getErrorLog(), VersionEnum.SERVER_COMMON);
            serverCommonVersion = verCommon.get(0);
            if (verCommon.size() > 1) {
                patchServerCommonVersion = verCommon.get(1);
            }
        } else {
            setServerVersion(Version.getInstance().getVersionManualArgument());           
        }
        // The resources, SNMP and tools versions are read in both branches.
        resourcesVersion = Version.getInstance().fillResourcesVersion(ExceptionHandlerServer.getErrorLog());
        snmpVersion = Version.getInstance().fillVersion(ExceptionHandlerServer.getErrorLog(), 13);
        toolsVersion = Version.getInstance().fillVersion(ExceptionHandlerServer.getErrorLog(), 16);
	}
	
	/**
	 * Method used to check compatibility of the server version with: <br>
     * . the Jbcl library version <br>
     * . the database version <br>
     * . the resources version <br>
     * . the server API and common versions <br>
     * . the patch versions, if present <br>
     * . the ABSSnmpAgent version, if present <br>
	 * 
	 * @throws InvalidVersionException
	 * @throws JarNotFoundException
	 */
	public void checkVersion(boolean noRevision) throws InvalidVersionException,
			JarNotFoundException {

		// get Jbcl version
		try {
			Class.forName("com.borland.jbcl.layout.VerticalFlowLayout");
		} catch (Exception ex) {
		}
		String jarJbclVersion = this.getJbclVersion();
		// A null or different library version fails the check. This test runs before any version
		// field is read, so it works even if retrieveVersions has not run.
		if (jarJbclVersion == null
				|| !jarJbclVersion.equals(ABSVersions.getJbclVersion()))
			throw new InvalidVersionException(res
					.getString("msgInvalid_Jbcl_version_")
					+ "\n"
					+ res.getString("msgExisting_")
					+ " "
					+ (jarJbclVersion != null ? jarJbclVersion : res.getString("msgJbcl_version_not"))
					+ "\n"
					+ res.getString("msgRequired_")
					+ " "
					+ ABSVersions.getJbclVersion());

		// check Server Version versus database version
		if (!serverImplVersion.isVersionCompatibleTo(dbVersion))
			throw new InvalidVersionException(res
					.getString("msgDatabase_version")
					+ " "
					+ dbVersion.toString()
					+ "\n "
					+ res.getString("msgServer_version")
					+ " "
					+ serverImplVersion.toString());
		

		// Resources must be compatible with the implementation version. The hash must also match
		// unless noRevision is set or the resources carry no hash.
		if (!resourcesVersion.isVersionCompatibleTo(serverImplVersion) 
		        || !(noRevision || (resourcesVersion.getHash() == null || resourcesVersion.getHash().equals(serverImplVersion.getHash()))))
			throw new InvalidVersionException(res
					.getString("msgInvalid_Resources_version_") + "\n"
					+ res.getString("msgCheckVersion_3") + " "
					+ resourcesVersion.toString() + "\n"
					+ res.getString("msgCheckVersion_1") + " "
					+ serverImplVersion.toString());
		

		if (!serverImplVersion.isVersionCompatibleTo(serverApiVersion))
            throw new InvalidVersionException(res
                    .getString("msgInvalid_Resources_version_")
                    + "\n"
                    + res.getString("msgCheckVersion_3")
                    + " "
                    + serverImplVersion.toString()
                    + "\n"
                    + res.getString("msgCheckVersion_1")
                    + " "
                    + serverApiVersion.toString());
        
        if (!serverImplVersion.isVersionCompatibleTo(serverCommonVersion))
            throw new InvalidVersionException(res
                    .getString("msgInvalid_Resources_version_")
                    + "\n"
                    + res.getString("msgCheckVersion_3")
                    + " "
                    + serverImplVersion.toString()
                    + "\n"
                    + res.getString("msgCheckVersion_1")
                    + " "
                    + serverCommonVersion.toString());

		if (patchServerApiVersion != null) {
		    if (!patchServerApiVersion.isVersionCompatibleTo(serverApiVersion)) {
		        throw new InvalidVersionException(res
		                .getString("msgInvalid_Patch_version_") + "\n"
		                + res.getString("msgCheckVersion_1") + " "
		                + serverImplVersion.toString() + "\n"
		                + res.getString("msgCheckVersion_2") + " "
		                + patchServerApiVersion.toString());
		    }
            // When an API patch is present, the common and implementation patches must also be
            // present and match it. checkBetweenPatchVersions throws if either is null.
            checkBetweenPatchVersions(noRevision, patchServerApiVersion, patchServerCommonVersion);
            checkBetweenPatchVersions(noRevision, patchServerApiVersion, patchServerImplVersion);
		}
		
        if (patchServerCommonVersion != null) {
            if (!patchServerCommonVersion.isVersionCompatibleTo(serverCommonVersion)) {
                throw new InvalidVersionException(res
                        .getString("msgInvalid_Patch_version_") + "\n"
                        + res.getString("msgCheckVersion_1") + " "
                        + serverImplVersion.toString() + "\n"
                        + res.getString("msgCheckVersion_2") + " "
                        + patchServerCommonVersion.toString());
            }
            checkBetweenPatchVersions(noRevision, patchServerCommonVersion, patchServerApiVersion);
            checkBetweenPatchVersions(noRevision, patchServerCommonVersion, patchServerImplVersion);
        }
        
        if (patchServerImplVersion != null) {
            if (!patchServerImplVersion.isVersionCompatibleTo(serverImplVersion)) {
                throw new InvalidVersionException(res
                        .getString("msgInvalid_Patch_version_") + "\n"
                        + res.getString("msgCheckVersion_1") + " "
                        + serverImplVersion.toString() + "\n"
                        + res.getString("msgCheckVersion_2") + " "
                        + patchServerImplVersion.toString());
            }
            checkBetweenPatchVersions(noRevision, patchServerImplVersion, patchServerApiVersion);
            checkBetweenPatchVersions(noRevision, patchServerImplVersion, patchServerCommonVersion);
        }
				
		// check Server Version versus ABSSnmpAgent's version
        ArrayList<VersionDto> verArray = new ArrayList<VersionDto>(2);
        verArray.add(serverImplVersion);
        if (patchServerImplVersion != null) {
            verArray.add(patchServerImplVersion);
        }
                
        boolean displayPatchInfo = false;
        
        // The SNMP check is skipped when no version was found for it. The fax and mail checks
        // below have no such guard.
        if (snmpVersion != null) {
            if (!Version.compareBaseAndPatchVersions(snmpVersion)) {
                throw new InvalidVersionException(res
                        .getString("msgInvalid_ABSSnmpAgent_version_") + "\n"
                        + res.getString("msgCheckVersion_4") + " "
                        + snmpVersion.get(0).toString() + "\n"
                        + res.getString("msgCheckVersion_13") + " "
                        + snmpVersion.get(1).toString());
            } 
            
            if (!Version.compareVersions(verArray, snmpVersion, noRevision)) {
                // Patch lines appear in the message only when both sides have a base and a patch
                // entry. This keeps get(1) from being called on a one-element list.
                displayPatchInfo = (verArray.size() == 2 && snmpVersion.size() == 2 ? true : false);
                throw new InvalidVersionException(res
                        .getString("msgInvalid_ABSSnmpAgent_version_")
                        + "\n"
                        + res.getString("msgCheckVersion_4")
                        + " "
                        + snmpVersion.get(0).toString()
                        + (displayPatchInfo ? "\n"
                                + res.getString("msgCheckVersion_13") + " "
                                + snmpVersion.get(1).toString() : "")
                        + "\n"
                        + res.getString("msgCheckVersion_1")
                        + " "
                        + serverImplVersion.toString()
                        + (displayPatchInfo ? "\n"
                                + res.getString("msgCheckVersion_2") + " "
                                + patchServerImplVersion.toString() : ""));                
            }
        }
	}
	
	
    /**
     * Requires version1 to be non-null. A null version2 is an error here, so a partial patch set
     * fails with msgAllPatchesNeedsToBeAdded. Hashes are compared only when noRevision is false
     * and version2 has a hash.
     */
    private void checkBetweenPatchVersions(boolean noRevision, VersionDto version1, VersionDto version2) throws InvalidVersionException {
        if (version2 != null) {
            if (!version1.isVersionCompatibleTo(version2)
                    || !(noRevision || (version2.getHash() == null || version2.getHash().equals(version1.getHash())))) {
                throw new InvalidVersionException(res
                        .getString("msgInvalid_Patch_version_") + "\n"
                        + res.getString("msgCheckVersion_1") + " "
                        + version1.toString() + "\n"
                        + res.getString("msgCheckVersion_2") + " "
                        + version2.toString());
            }  
        } else {
            throw new InvalidVersionException(res
                    .getString("msgAllPatchesNeedsToBeAdded"));
        }
    }

	/**
	 * check ABSFaxApi's version versus server's version
	 */
	public void checkFaxApiVersion(boolean noRevision) throws InvalidVersionException,
			JarNotFoundException, ServerArchipelException {
		// Loaded lazily on first use and then cached for later calls.
		if (faxApiVersion == null) {
			faxApiVersion = Version.getInstance().fillVersion(ExceptionHandlerServer.getErrorLog(), 14);
		}
		
		ArrayList<VersionDto> verArray = new ArrayList<VersionDto>(2);
		verArray.add(serverImplVersion);
        if (patchServerImplVersion != null) {
            verArray.add(patchServerImplVersion);
        }
        
        boolean displayPatchInfo = false;
        // This indexes get(1) on failure, so compareBaseAndPatchVersions must only fail when a
        // patch entry exists.
        if (!Version.compareBaseAndPatchVersions(faxApiVersion)) {
            throw new InvalidVersionException(res
                    .getString("msgInvalid_ABSFaxAPI_version_") + "\n"
                    + res.getString("msgCheckVersion_7") + " "
                    + faxApiVersion.get(0).toString() + "\n"
                    + res.getString("msgCheckVersion_8") + " "
                    + faxApiVersion.get(1).toString());
        } 
        
        if (!Version.compareVersions(verArray, faxApiVersion, noRevision)) {
            displayPatchInfo = (verArray.size() == 2 && faxApiVersion.size() == 2 ? true : false);
            throw new InvalidVersionException(res
                    .getString("msgInvalid_ABSFaxAPI_version_")
                    + "\n"
                    + res.getString("msgCheckVersion_7")
                    + " "
                    + faxApiVersion.get(0).toString()
                    + (displayPatchInfo ? "\n"
                            + res.getString("msgCheckVersion_8") + " "
                            + faxApiVersion.get(1).toString() : "")
                    + "\n"
                    + res.getString("msgCheckVersion_1")
                    + " "
                    + serverImplVersion.toString()
                    + (displayPatchInfo ? "\n"
                            + res.getString("msgCheckVersion_2") + " "
                            + patchServerImplVersion.toString() : ""));                
        }
	}
	
	/**
	 * returns ABSFaxApi version
	 */
	public String getFaxApiVersion() throws ServerArchipelException {
		// This shares the same lazy cache as checkFaxApiVersion.
		if (faxApiVersion == null) {
			faxApiVersion = Version.getInstance().fillVersion(ExceptionHandlerServer.getErrorLog(), 14);
		}
		return faxApiVersion.get(0).toString();
	}
	
	/**
	 * check ABSMailApi's version versus server's version
	 */
	public void checkMailApiVersion(boolean noRevision) 
						throws InvalidVersionException, JarNotFoundException, ServerArchipelException {
		if (mailApiVersion == null) {
			mailApiVersion = Version.getInstance().fillVersion(ExceptionHandlerServer.getErrorLog(), 15);
		}
		
		ArrayList<VersionDto> verArray = new ArrayList<VersionDto>(2);
        verArray.add(serverImplVersion);
        if (patchServerImplVersion != null) {
            verArray.add(patchServerImplVersion);
        }
        
        boolean displayPatchInfo = false;
        if (!Version.compareBaseAndPatchVersions(mailApiVersion)) {
            throw new InvalidVersionException(res
                    .getString("msgInvalid_ABSMailAPI_version_") + "\n"
                    + res.getString("msgCheckVersion_9") + " "
                    + mailApiVersion.get(0).toString() + "\n"
                    + res.getString("msgCheckVersion_10") + " "
                    + mailApiVersion.get(1).toString());
        } 
        
        if (!Version.compareVersions(verArray, mailApiVersion, noRevision)) {
            displayPatchInfo = (verArray.size() == 2 && mailApiVersion.size() == 2 ? true : false);
            throw new InvalidVersionException(res
                    .getString("msgInvalid_ABSMailAPI_version_")
                    + "\n"
                    + res.getString("msgCheckVersion_9")
                    + " "
                    + mailApiVersion.get(0).toString()
                    + (displayPatchInfo ? "\n"
                            + res.getString("msgCheckVersion_10") + " "
                            + mailApiVersion.get(1).toString() : "")
                    + "\n"
                    + res.getString("msgCheckVersion_1")
                    + " "
                    + serverImplVersion.toString()
                    + (displayPatchInfo ? "\n"
                            + res.getString("msgCheckVersion_2") + " "
                            + patchServerImplVersion.toString() : ""));                
        }
	}
	
	/**
	 * returns ABSMailApi's version
	 */
	public String getMailApiVersion() throws ServerArchipelException {
		// This shares the same lazy cache as checkMailApiVersion.
		if (mailApiVersion == null) {
			mailApiVersion = 
					Version.getInstance().fillVersion(ExceptionHandlerServer.getErrorLog(), 15);
		}
		return mailApiVersion.get(0).toString();
	}
	
	/**
	 * returns DB Version
	 */
	public String getDatabaseVersion() {
		// Requires retrieveDBVersions to have run, because dbVersion is null before that.
		return dbVersion.toString();
	}
	/**
	 * returns Server Version
	 */
	public String getServerVersion(boolean checkPatch, boolean addHash) {
	    return getServerVersion(checkPatch, addHash, false);
	}
	
	/**
     * returns Server Version with Hash encoded or not
     */
    public String getServerVersion(boolean checkPatch, boolean addHash, boolean shortHash) {
        // The patch version is preferred only when the caller asks for it and a patch exists.
        // Otherwise the base implementation version is used.
        if (patchServerImplVersion != null && checkPatch) { 
            return patchServerImplVersion.toString(true, addHash, shortHash);
        }
        
        return serverImplVersion.toString(true, addHash, shortHash);
    }

	/**
	 * returns Server Version
	 */
	public String getServerVersion() {
		return getServerVersion(true, true);
	}
	
	/**
	 * returns Resources Version
	 */
	public String getResourcesVersion() {
		return resourcesVersion.toString();
	}
	
	/**
	 * returns DB Version
	 */
	public VersionDto getDatabaseVer() {
		return dbVersion;
	}
	/**
	 * returns Server Version
	 */
	public VersionDto getServerVer() {
		return serverImplVersion;
	}
	/**
	 * returns patch Server Version
	 */
	public VersionDto getPatchServerVer() {
		return patchServerImplVersion;
	}
	/**
	 * returns Resources Version
	 */
	public VersionDto getResourcesVer() {
		return resourcesVersion;
	}
	/**
	 * returns Oracle Version
	 */
	public VersionDto getOracleVer() throws RemoteException {
		return oracleVersion;
	}
	/**
	 * returns Oracle Version
	 */
	public String getOracleVersion() throws RemoteException {
		// Requires retrieveDBVersions to have run.
		return oracleVersion.toString();
	}
	
	/**
	 * returns DB Version filled from administrative functions
	 * @return the DB version
	 */
	private VersionDto fillDatabaseVersion() throws ServerArchipelException {
	  //instantiate from bean factory
      ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
      // The server session is attached for the lookup and always detached in finally.
      try {
          AppServer.startNestedSession(AppServer.serverSession);                
          return applicationAccessMgr.fillDatabaseVersion();
      } finally {
          AppServer.endNestedSession();
      }
	}

	private VersionDto fillOracleVersion() throws ServerArchipelException {
	  //instantiate from bean factory
      ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
      try {
          AppServer.startNestedSession(AppServer.serverSession);                
          return applicationAccessMgr.fillOracleVersion();
      } finally {
          AppServer.endNestedSession();
      }

	}
	
	private String getJbclVersion() throws JarNotFoundException {
		String version;
		try {
			version = ABSUtil.getVersionPackage("com.borland.jbcl.layout",
					false);
		} catch (Exception ex) {
			throw new JarNotFoundException("Jbcl.jar");
		}

		return version;
	}

    /**
     * synchronized so that the read-increment-store-commit sequence is not interleaved between two
     * callers. Otherwise two callers could both read 5 and both return 6.
     */
    public synchronized long getSSNextVal(Plant plant, String settingName, Locale locale) 
                                          throws ServerArchipelException {
        try {
            SystemSetting ss = new SystemSetting();
            ss.setPlant(plant);
            ss.setName(settingName);
            
            pdSystemSetting.loadInfo(ss);
            // The stored value must parse as a long. Worked example: value "41" with maximum 41
            // gives 42, which exceeds the maximum, so nothing is stored.
            long val = Long.parseLong(ss.getValue());
            val += 1;
            if (val > ss.getMaxValue()) {
                // The message uses the caller's locale, not the server's default bundle in the res
                // field.
                ABSResourceBundle res = ABSResourceBundle.getBundle(
                                             "ServerMessages_Res", locale);
                throw new ServerArchipelException(settingName + ": " +
                                          res.getString("msgMaxValueReached"), 
                                          settingName + ": " +
                                          res.getString("msgMaxValueReached"));
            }
            ss.setValue("" + val);
            pdSystemSetting.store(ss);
            // The commit happens only after a successful store. When the maximum is reached, the
            // exception leaves the value unchanged.
            Transaction.commit();
            
            return val;
           
        } catch (NoDataFoundException ndfe) {
            ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res", locale);
            throw new NoDataFoundException(settingName + 
                               " " + res.getString("msgNotFound"), 
                               settingName + 
                               " " + res.getString("msgNotFound"));
        } catch (Exception ex) {
            // Any other failure is routed to ExceptionHandlerServer.handle. If that returns
            // normally, -1 is the result, a value a valid counter never reaches.
            ExceptionHandlerServer.handle(ex, "SSNextVAL " + settingName);
            return -1;
        }
    }
    
    public boolean isSettingUsedAsDefault(long plantID, String settingName) 
                                                   throws ServerArchipelException {

      doCheck();
      
      Plant plant = new Plant(plantID);
      SystemSettingMin ss = null;
      
      // The lookup runs under the system-settings lock. A missing setting counts as not used as
      // default.
      synchronized(flagSynchronizedSystemSettingsHT) {
        ss = getSystemSetting(plant, settingName);
      } 
      
      if (ss != null) {
            return ss.isUsedAsDefault();
      }

      return false;
    }

}
