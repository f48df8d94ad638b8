package obvatia.bl.session;
import obvatia.bl.IABSServer;
import obvatia.bl.Main;
import obvatia.bl.PlantInfo;
import obvatia.bl.ServerMgr;
import obvatia.bl.VersionDto;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.SystemSettingDebugProcessing;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.applicationaccess.TransactionDebugParameters;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.applicationaccess.webX.SystemUserPreference;
import obvatia.bl.garment.DTOWearerForUI;
import obvatia.bl.garment.MUAWearerProfile;
import obvatia.bl.garment.Wearer;
import obvatia.bl.ldap.LDAPSettings;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.diagnostics.ServerDiagnostics;
import obvatia.dto.DTOCode;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.InactiveSysUserException;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.InvalidWorkstationException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.license.LicInfo;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSFolders;
import obvatia.util.ABSUtil;
import obvatia.util.InternalImage;
import obvatia.util.SelectionCriteria;

import com.healthmarketscience.rmiio.GZIPRemoteInputStream;
import com.healthmarketscience.rmiio.RemoteInputStream;
import com.healthmarketscience.rmiio.RemoteInputStreamServer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon,IRemoteBridge, IAppServerMgr
{
	
	private static final org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(AppServer.class);
	
	private transient List<Session> allSessions 					= java.util.Collections.synchronizedList(new ArrayList<Session>());
	private transient List<Session> allMobileUserSessions 			= java.util.Collections.synchronizedList(new ArrayList<Session>());
	private transient List<Session> allTransparentSessions 			= java.util.Collections.synchronizedList(new ArrayList<Session>());
	

	private static transient Session serverSession = null;
	

	
	
	private IABSServer	serverManager;
	private VersionDto oracleVersion = null;
	
	private static Hashtable<Plant, Hashtable<String, SystemSettingMin>> systemSettingsHT = null;
	private final transient Object flagSynchronizedSystemSettingsHT = new Object();

	private boolean scansLoggingEnabled = false;


	private Locale customerLocale = null;

	private transient HashMap<Long,Long> packingNoteLineProcessedBySession = new HashMap<>();

	public boolean isScansExtraloggingEnabled(){
		return scansLoggingEnabled;
	}


	public void checkDatabaseSettingsNlsTerritory() throws ServerArchipelException{
		runInServerSession(mgr -> mgr.checkDatabaseSettingsNlsTerritory());
	}

	public String getMessageAtLogin() throws ServerArchipelException {
		return callInServerSession(mgr -> mgr.getMessageAtLogin());
	}

	public Workstation getExistingWorkstation(String description) throws ServerArchipelException {
		return callInServerSession(mgr -> mgr.getExistingWorkstation(description));
	}
	

	public ArrayList<DTOBusinessUnit> getAllBusinessUnitsForLogin() throws ServerArchipelException {
		return callInServerSession(mgr -> mgr.getAllBusinessUnitsForLogin());
	}

	public ArrayList<DTOCode> getAllWorkstationsForLogin() throws ServerArchipelException {
		return callInServerSession(mgr -> mgr.getAllWorkstationsForLogin());	 
	}

	public long verifyIfUserExists(String username,String password,boolean touchScreen,boolean weightOvveride) throws Exception{
		ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
		try{
			startNestedSession(serverSession);
			return applicationAccessMgr.verifyIfUserExists(username, password, touchScreen,weightOvveride);
		}finally {
			endNestedSession();
		}
	}

	@Override
	public Workstation getWorkstationByNumber(String stationNumber) throws ServerArchipelException {
		return callInServerSession(mgr -> mgr.getWorkstationByNumber(stationNumber));
	}

	@Override
	public boolean isNoCommitParameterSet(){
		return ServerMgr.getInstance().isNoCommitParameterSet();
	}

	@Override
	public boolean isImportedSSForDebug() {
		return ServerMgr.getInstance().isImportSystemSettingsForDebug();
	}


	public boolean isOracleVersionGreaterOrEqualWith(int major, int minor){
		if(oracleVersion==null){
			return false;
		}

		int oracleMajor = Integer.parseInt(oracleVersion.getMajor());
		int oracleMinor = Integer.parseInt(oracleVersion.getMinor());
		if(oracleMajor>major || (oracleMajor==major && oracleMinor>=minor)){
			return true;
		}
		return false;
	}


	public void startDiagnostics(String id, String user, long duration, boolean logThread, boolean lognHeap, boolean logTransaction, boolean logScans, boolean exportSystemSettings, TransactionDebugParameters tdp) {
		ServerDiagnostics.getInstance().start(id, user, duration, logThread, lognHeap, logTransaction, logScans, exportSystemSettings, tdp);
	}


	public void stopDiagnostics() {
		ServerDiagnostics.getInstance().stop();
	}

	// IRemoteBridge interface
	@Override
	public RemoteInputStream getFile(String fileName) throws Exception {
		RemoteInputStreamServer istream = null;
		RemoteInputStream result	=	null;
		try	{
			istream = new GZIPRemoteInputStream(new BufferedInputStream(new FileInputStream(fileName)));
			result = (RemoteInputStream)istream.export();
			istream = null;
		}
		catch(Exception ex)
		{
			throw ex;
		}
		finally
		{
			if(istream != null)
			{
				istream.close();
			}
		}
		return result;
	}

	@Override
	public boolean removeFile(String fileName){
		File file = new File(fileName);
		if(file.exists()){
			return file.delete();
		}
		return false;
	}

	@Override
	public String getLogFolder() {
		
		return ABSFolders.getInstance().getLogFolder();
	}

	@Override
	public obvatia.dto.DTOCode getBatchLockedInfo(Session excludeSession) throws ServerArchipelException {
		Iterator<Session> it = allSessions.iterator();
		while (it.hasNext()) {
			Session crtSession = it.next();
			if(crtSession.getObjectID()!=excludeSession.getObjectID()){
				if(crtSession.isLockedAddBatch()){
					return new obvatia.dto.DTOCode(-1L,crtSession.getSysUserProfile().getName(),crtSession.getWorkstationCode());
				}
			}
		}
		return new obvatia.dto.DTOCode("");
	}

	@Override
	public boolean isNewSchedulingMechanism() {
		return ABSUtil.newSchedulingMechanism;
	}

	@Override
	public synchronized void registerPackingNoteLinePerSession(Session session, long packingNoteLineId) {
		packingNoteLineProcessedBySession.put(session.getObjectID(),packingNoteLineId);
	}

	@Override
	public synchronized void unregisterPackingNoteLinePerSession(Session session) {
		try {
			packingNoteLineProcessedBySession.remove(session.getObjectID());
		}catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e,"");
		}
	}

	@Override
	public synchronized boolean isPackingNoteLineProcessedByOtherSession(Session excludedSession, long packingNoteLined){
		if(allSessions!=null) {
			Iterator<Session> it = allSessions.iterator();
			while(it.hasNext()) {
				Session s = it.next();
				if(excludedSession!=null && s.getObjectID() == excludedSession.getObjectID()){
					continue;
				}
				Long value = packingNoteLineProcessedBySession.get(s.getObjectID());
				if(value!=null && value==packingNoteLined){
					return true;
				}
			}
		}
		return false;
	}



	@Override
	public UserSession getUserSession() {
		return null;
	}

	public static boolean getBooleanSettingValue(String settingName) throws ServerArchipelException {
		return getInstance().getBooleanSettingValue(getCurrentSession().getCurrentBusinessUnit().getPlant(), settingName);
	}
	
	public static int getIntSettingValue(String settingName) throws ServerArchipelException {
		return getInstance().getIntSettingValue(getCurrentSession().getCurrentBusinessUnit().getPlant(), settingName);
	}

	public static String getStringSettingValue(String settingName) throws ServerArchipelException{
		return getInstance().getStringSettingValue(getCurrentSession().getCurrentBusinessUnit().getPlant(), settingName);
	}
	public static Float getFloatSettingValue(String settingName) throws ServerArchipelException {
		return getInstance().getFloatSettingValue(getCurrentSession().getCurrentBusinessUnit().getPlant(), settingName);
	}
	public static char getCharSettingValue(String settingName)throws ServerArchipelException  {
		return getInstance().getCharSettingValue(getCurrentSession().getCurrentBusinessUnit().getPlant(), settingName);
	}
	
	public Locale getCustomerLocale() {
		doCheck();
		if(customerLocale!=null) {
			return customerLocale;
		}
		customerLocale = Locale.getDefault();
		return customerLocale;
	}

	public SysUserProfile checkUserPassCombination(String user, String pass) throws ServerArchipelException{
		return callInServerSession(mgr->mgr.checkUserPassCombination(user, pass));	
	}

	public SysUserProfile checkUserPassSecured(String user, String pass, int count, boolean solvedCaptcha) throws ServerArchipelException{
		return callInServerSession(mgr -> mgr.checkUserPassTooManyTimes(user, pass,count, solvedCaptcha));
	}

	public List<Wearer> getWebWearersByEmail(String email, long customerId) throws ServerArchipelException{
		return callInServerSession(mgr -> mgr.getWebWearersByEmail(email, customerId));
	}

	public MUAWearerProfile getMUAWearerProfile(long wearerProfileId) throws ServerArchipelException{
		return callInServerSession(mgr -> mgr.getMUAWearerProfile(wearerProfileId));
	}

	public void updateWearerProfile(MUAWearerProfile wearerProfile) throws ServerArchipelException{
		runInServerSession(mgr -> mgr.updateWearerProfile(wearerProfile));
	}

	public SysUserProfile checkSysUser(long userid) throws ServerArchipelException{
		return callInServerSession(mgr -> mgr.checkSysUser(userid));
	}

	public SysUserProfile checkSysUser(String user) throws ServerArchipelException{
		return callInServerSession(mgr -> mgr.checkSysUser(user));
	}

	public Map<String, SystemUserPreference> getSystemUserPreferences(long sysUserID) throws ServerArchipelException{
		return callInServerSession(mgr -> mgr.getSystemUserPreferences(sysUserID));
	}

	/**
	 * This verifies if system user exists, has a right password and workstation exists and return a valid value in case of a successful appserver login
	 * @param systemuser
	 * @param password
	 * @param workstation
	 * @return
	 * @throws ServerArchipelException
	 * @throws WebServicesException 
	 */
	public boolean checkIfCanLoginToAppServer(String systemuser, String password, String workstation) throws ServerArchipelException, WebServicesException{
		boolean valid = false;	

		String userName = systemuser;
		String passwordDecrypted = password;
		valid = true;
		doCheck();
		SysUserProfile sysUser;
		try {
			// validate login
			callInServerSession(mgr -> mgr.checkSysUser(userName));
			try{
				sysUser = callInServerSession(mgr -> mgr.checkUserPassCombination(userName, passwordDecrypted));
			}catch(InvalidSysUserException iue){
				invalidLogin(null, userName);
				valid=false;
				throw iue;
			}
			// validate workstation
			Workstation ws;
			try{
				ws = callInServerSession(mgr -> mgr.getWorkstationByNumber(workstation));
			}catch(ExhaustedResultSetException ers){
				valid = false;
				throw new InvalidWorkstationException();
			}
			runInServerSession(mgr -> mgr.checkIfWorkstationIsAssignedAtLogin(ws));
		}catch(Exception ex){
			valid = false;
			ExceptionHandlerServer.handle(ex, "Invalid login. Please check system user, password and workstation in configuration.");
			throw ex;
		}
		if(!sysUser.isActive()){
			throw new InactiveSysUserException();
		}

		return valid;
	}

	/**
	 * Receives a selection criteria based on which LDAP settings are loaded
	 * @param sc
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList<LDAPSettings> getLDAPSettings(SelectionCriteria sc) throws ServerArchipelException{
		return callInServerSession(mgr -> mgr.getLDAPSettings(sc));
	}

	/**
	 * Get the user credentials by which the user is able to log in via domain login or SSO
	 * @param domainUserName
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public SysUserProfile getUserCredentialsForDomainLoginOrSSO(String domainUserName) throws ServerArchipelException{
		return callInServerSession(mgr -> mgr.getUserCredentialsForDomainLoginOrSSO(domainUserName));
	}

	public synchronized boolean isLogoutWebMobileUser(UserSession userSession) throws ServerArchipelException {
		if(userSession==null){
			return true;
		}
		Iterator<Session> it = allMobileUserSessions.iterator();
		while (it.hasNext()) {
			Session sessionNext = it.next();
			if(userSession.getSessionUUID().equals(sessionNext.getSessionUUID())){
				return false;
			}
		}		
		return true;
	}


	@Override
	public InternalImage getImage(long plantID) throws ServerArchipelException {
		return callInServerSession(mgr->mgr.getImage(plantID));
	}

	public InternalImage getMyUniformAssistantImage (long id, Class poClass) throws ServerArchipelException{
		return callInServerSession(mgr->mgr.getMyUniformAssistantImage(id, poClass));
	}

	public void buildDebugSystemSettingsList() throws ServerArchipelException{
		if(isImportedSSForDebug()) {
			try {
				File directoryForScans = new File(ServerMgr.getInstance().getPathForDebugSystemSettings());
				File files[] = directoryForScans.listFiles();
				String fileToImportFrom = "";
				// pick the first DebugSystemSettings*.csv file in the directory
				if(files != null && files.length!=0) {
					for(File file : files) {
						if(file.isFile()) {
							String scanFileName = file.getName();
							if(scanFileName.startsWith("DebugSystemSettings") && scanFileName.endsWith(".csv")){fileToImportFrom = scanFileName;break;}
						}
					}
				}
				if(!"".equals(fileToImportFrom)) {
					SystemSettingDebugProcessing systemSettingDebugProcessing = Main.getBean(SystemSettingDebugProcessing.class);
					Map<String,SystemSettingMin> debugSystemSettingHT =  systemSettingDebugProcessing.importSystemSettingsPerPlantForDebug(fileToImportFrom);

					if((systemSettingsHT != null))
					{
						synchronized (flagSynchronizedSystemSettingsHT){
							Hashtable<Plant, Hashtable<String, SystemSettingMin>> tempSysSettingHT = new Hashtable<Plant, Hashtable<String, SystemSettingMin>>();
							for(Map.Entry<Plant, Hashtable<String, SystemSettingMin>> entryHT : systemSettingsHT.entrySet())
							{
								Hashtable<String, SystemSettingMin> tempHT = new Hashtable<String, SystemSettingMin>();
								for(Map.Entry<String, SystemSettingMin> entry : debugSystemSettingHT.entrySet())
								{
									tempHT.put(entry.getKey(), entry.getValue());
								}
								tempSysSettingHT.put(entryHT.getKey(), tempHT);
							}
							systemSettingsHT = tempSysSettingHT;
						}
					}
				}
			} catch (IOException e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	@Override
	public List<String> exportSystemSettings(String fileName) throws ServerArchipelException{
		return callInServerSession(mgr -> mgr.exportSystemSettings(fileName));
	}

	
	
	
	
	


	
	private void runInServerSession(ArchipelConsumer<ApplicationAccessMgr> method) throws ServerArchipelException{
		ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
		try{
			startNestedSession(serverSession);
			method.accept(applicationAccessMgr);
		}finally {
			endNestedSession();
		}
	}
	
	
	private <R> R callInServerSession(ArchipelFunction<ApplicationAccessMgr,R> method) throws ServerArchipelException{
		ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
		try{
			startNestedSession(serverSession);
			return method.accept(applicationAccessMgr);
		}finally {
			endNestedSession();
		}
	}
	

	public String getFileName(String pathOnServer){
		return pathOnServer.substring(pathOnServer.lastIndexOf(java.io.File.separator)+1);
	}

	@Override
	public List<Session> getAllMobileUserSessions() {
		return allMobileUserSessions;
	}

	public Session addSessionAndUserForWebMobile(String userName,SysUserProfile sysUserProfile, Workstation ws) throws SessionLockedException {
		//need a unique session id when we login
		long sessionID = getInstance().generateSessionID();
		Session session = new MobileUserSession(sessionID, sysUserProfile);
		session.setBusinessUnit(ws.getBusinessUnit());		
		session.setWorkstation(ws);
		getInstance().getAllMobileUserSessions().add(session);		
		log.info("Session loginWebMobileUser. " + session.toString());	
		if (getInstance().getServerLogLevel() == 1) {
			ExceptionHandlerServer.displayTimeAndMemory(false,"USER LOGGED IN--> ");
		}
		ServerMgr.getInstance().addUser(userName,sessionID,session.getSessionUUID(),sysUserProfile.getSingleTaskSysUser(),ws.getDescription());
		return session;
	}

	
	
	
	
	
	
	public Session addSessionAndUserForRestApi(String userName, SysUserProfile sysUserProfile, Workstation workstation, BusinessUnit bu, String ipAddress) throws SessionLockedException {
		//need a unique session id when logging
		long sessionID = getInstance().generateSessionID();
		Session session = createSessionForLogin(sessionID, sysUserProfile, false, workstation, ipAddress, 0);
		session.setBusinessUnit(bu);
		session.setWorkstation(workstation);
		session.setCurrentLanguage(sysUserProfile.getLanguage());
		allTransparentSessions.add(session);
		log.info("Session loginWebMobileUser. " + session.toString());
		if (getInstance().getServerLogLevel() == 1) {
			ExceptionHandlerServer.displayTimeAndMemory(false, "USER LOGGED IN--> ");
		}
		return session;
	}

	/**
	 * Removes the given session from the mobile user sessions and logs the mobile user out.
	 *
	 * @param session the session to be removed from the server.
	 */

	public void handleExceptionForWebMobileUser(Session session) {
		if (session != null) {
			log.info("Session logoutWebMobileUser. " + session.toString());
			getInstance().getAllMobileUserSessions().remove(session);
			
			getInstance().logoutMobileUser(session.getSessionUUID());
		}
	}

	/**
	 * removes the oldSession from the server's transparent sessions
	 *
	 * @param oldSession the transparent session to be removed from server
	 */

	public void removeTransparentSession(Session oldSession) {
		allTransparentSessions.remove(oldSession);
	}

	public Session getExistingTransparentSession(long sysUserProfileID, long workstationID, String ipAddress) {
		Iterator<Session> it = allTransparentSessions.iterator();
		while (it.hasNext()) {
			Session session = (Session) it.next();

			if (session.getSysUserProfile() != null && session.getSysUserProfile().getID() == sysUserProfileID &&
					session.getWorkstation() != null && session.getWorkstation().getID() == workstationID &&
					ABSUtil.compareStrings(ipAddress, session.getIPAddress()) == 0) {
				return session;
			}
		}

		return null;
	}

	@Override
	public List<Session> getAllSessions(){
		return allSessions;
	}

	public IABSServer getServerManager() {
		return serverManager;
	}
	
	public boolean isFileLicenseMechanism() throws ServerArchipelException {
		return ServerMgr.getInstance().isFileLicenseMechanism();
	}

	@Override
	public List<Long> getAllPlantIDsInLicense() {

		List<Long> plantIDsInLicense = new ArrayList<>();
		for (PlantInfo plantInLicense : ((LicInfo) ServerMgr.getInstance().getLicInfo().get(getCurrentSession().getDtoLicenseInfoEvent())).getPlants()) {
			plantIDsInLicense.add(plantInLicense.getID());
		}


		return plantIDsInLicense;
	}

	@Override
	public HashMap<String, String> getSettingsForCustomer(long custId) throws ServerArchipelException {
		return callInServerSession(mgr -> mgr.getSettingsForCustomer(custId));	 

	}

	@Override
	public List<DTOWearerForUI> getWearerForUniqueItem(boolean isBarcode, String itemIdentifier, long customerId) throws ServerArchipelException {
		return callInServerSession(mgr -> mgr.getWearerForUniqueItem(isBarcode, itemIdentifier, customerId));	 
	}

	@Override
	public byte[] getCustomerImage(long customerId) throws ServerArchipelException {
		return callInServerSession(mgr -> mgr.getWearerProfileImage(customerId));
	}

	@Override
	public long getCustomerPlantID(long custID) throws ServerArchipelException {
		return (long) callInServerSession(mgr -> mgr.getCustomerPlantID(custID));
	}

}
