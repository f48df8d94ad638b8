package obvatia.bl.session;
import obvatia.bl.IABSServer;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.SoundConfiguration;
import obvatia.bl.pwb.Batch;
import obvatia.bl.scan.BatchJob;
import obvatia.callback.CallbackManager;
import obvatia.callback.ICallbackManager;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.DatabaseLogging;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ImportShuttleProcessException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.IHeartBeat;
import obvatia.loadbalancer.ILoadBalancerSlave;
import obvatia.loadbalancer.IPlantProcess;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSResourceBundle;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.naming.Context;
import javax.xml.ws.Holder;

public class AppServer extends ABSUnicastRemoteObject 
 implements IAppServer, IAppServerCommon
,IRemoteBridge 
,IAppServerMgr 
  {

  private int serverLogLevel;   

  private transient ABSResourceBundle res = 
    ABSResourceBundle.getBundle("ServerMessages_Res");


  private transient javax.naming.Context context = null;

  private transient List<Session> allSessions =
      Collections.synchronizedList(new ArrayList<Session>());

  private static transient Session serverSession = null;

  private String hostName;
  private int serverPort;
  private ApplicationServer registeredDBObject;
  private IABSServer serverManager;
  private transient Transaction transactionForDBLogging = null;

  private transient ILoadBalancerSlave loadBalancer;
  private Timestamp serverShutDownTime = null;
  private String databaseSettingsCode = null;
  private String databaseSettingsServerLanCode = null;
  private String databaseSettingsMenuLanCode = null;
  private int databaseSettingsReferenceYear = 0;
  private int databaseSettingsReferenceWeek = 0;
  private String databaseSettingsABSHomePage = "www.homepage.example";
  private boolean databaseSettingsOverAllUniqueGarmentID = false;
  private String databaseSettingsLocale = null;
  private String databaseSettingsTimeZone = null;
  private String databaseSettingsEnvironmentName = null;
  private String databaseSettingsTablespaceName = null;
  private String databaseSettingsDataTblspaceName = null;
  private String databaseSettingsEnvironmentStage = null;

  private boolean scansLoggingEnabled = false;

  private Locale customerLocale = null;

  private static final ThreadLocal<LinkedList<Holder<Session>>> CURRENT_SESSION =
    new ThreadLocal<LinkedList<Holder<Session>>>()
    {
      @Override
      protected LinkedList<Holder<Session>> initialValue()
      {
        return new LinkedList<Holder<Session>>();
      }
    };


  public String getModuleValue(String moduleCode) throws ServerArchipelException
  {
    return serverManager.getModuleValue(getCurrentSession().getCurrentBusinessUnit().getPlant().getCode(),
        moduleCode);
  }

  public String getModuleValue(String plantCode, String moduleCode) throws ServerArchipelException
  {
    return serverManager.getModuleValue(plantCode, moduleCode);
  }

  public SoundConfiguration getSoundConfiguration(long id) throws ServerArchipelException
  {
    doCheck();
    return callInServerSession((ApplicationAccessMgr mgr) -> mgr.getSoundConfiguration(id));
  }

  public void storeFixedInfoPredefinedReport() throws ServerArchipelException
  {
    runInServerSession((ApplicationAccessMgr mgr) -> mgr.storeFixedInfoPredefinedReport());
  }

  public long getResultSqlCount(String sqlCountStatement) throws ServerArchipelException
  {
    doCheck();
    return callInServerSession((ApplicationAccessMgr mgr) -> mgr.getResultSqlCount(sqlCountStatement));
  }

  public ArrayList<String> getDatabaseSettingsLocaleAndTimezone()
  {
    ArrayList<String> result = new ArrayList<>(2);
    result.add(databaseSettingsLocale);
    result.add(databaseSettingsTimeZone);
    return result;
  }

  public void fillTimezoneInPlantTable(String timezone) throws ServerArchipelException
  {
    runInServerSession((ApplicationAccessMgr mgr) -> mgr.fillTimezoneInPlantTable(timezone));
  }

  public void loadDatabaseSettings() throws ServerArchipelException
  {
    try 
    {
     DatabaseSettings databaseSettings =
      callInServerSession((ApplicationAccessMgr mgr) -> mgr.loadDatabaseSettings()); 

               databaseSettingsCode = databaseSettings.getDatabaseSettingsCode();

     databaseSettingsServerLanCode = databaseSettings.getDatabaseSettingsServerLanCode();
     databaseSettingsMenuLanCode = databaseSettings.getDatabaseSettingsMenuLanCode();
     databaseSettingsReferenceYear = databaseSettings.getDatabaseSettingsReferenceYear();
     databaseSettingsReferenceWeek = databaseSettings.getDatabaseSettingsReferenceWeek();
     databaseSettingsABSHomePage = databaseSettings.getDatabaseSettingsABSHomePage();
     databaseSettingsOverAllUniqueGarmentID = databaseSettings.isDatabaseSettingsOverAllUniqueGarmentID();

     databaseSettingsLocale = databaseSettings.getDatabaseSettingsLocale();
     databaseSettingsTimeZone = databaseSettings.getDatabaseSettingsTimeZone();
     databaseSettingsEnvironmentName = databaseSettings.getDatabaseSettingsEnvironmentName();
     databaseSettingsTablespaceName = databaseSettings.getDatabaseSettingsTablespaceName();
     databaseSettingsDataTblspaceName = databaseSettings.getDatabaseSettingsDataTblspaceName();
     
     databaseSettingsEnvironmentStage = databaseSettings.getDatabaseSettingsEnvironmentStage();
     
     scansLoggingEnabled = databaseSettings.isScansLoggingEnabled();
     customerLocale = databaseSettings.getCustomerLocale();

    }
    catch (ServerArchipelException ex) 
    {
      ExceptionHandlerServer.handle(ex," ");
    }


    
  }
  
  public void updateDBLoggingSettings()
  {
    DatabaseSettingsLoggingInfo dsli = retrieveDatabaseLoggingSettings();
    
    DatabaseLogging dli = Main.getBean(DatabaseLogging.class);
    
    dli.setDatabaseSettingsLoggingInfo(dsli);
  }

  public DatabaseSettingsLoggingInfo retrieveDatabaseLoggingSettings()
  {
    DatabaseSettingsLoggingInfo dli = null;
    
    try
    {
      dli = callInServerSession((ApplicationAccessMgr mgr) -> mgr.readDatabaseLoggingSettings()); 
    }
    catch (ServerArchipelException e)
    {
      ExceptionHandlerServer.handleWithLogOnly(e, 
          "Error reading Database(Logging)Settings!");
    }
    
    return dli;
  }

  public void updateDatabaseLoggingSettings(DatabaseSettingsLoggingInfo dsli) 
  {
    try 
    {
      runInServerSession((ApplicationAccessMgr mgr) -> mgr.updateDatabaseSettingsLoggingSettings(dsli));
    }
    catch (ServerArchipelException ex) 
    {
      ExceptionHandlerServer.handleWithLogOnly(ex, 
          "Error updating Database(Logging)Settings!");
    }

    DatabaseLogging databaseLogging = Main.getBean(DatabaseLogging.class);
    databaseLogging.setDatabaseSettingsLoggingInfo(dsli);
  }
  
  public int getServerSelfTestStatus()
  {
    return ServerMgr.getInstance().getSelfTestStatus();
  }

  public void testDatabaseConnection() throws Exception
  {
    
    ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
    try
    {
      startNestedSession(serverSession); 
      applicationAccessMgr.testDatabaseConnection();
    }
    finally
    {
      endNestedSession();
    }
  }


  public String getCompanyShortName()
  {
    return databaseSettingsCode;
  }

  public String getCompanyCodeAndLanguage() 
    throws ServerArchipelException
  {
    return databaseSettingsCode + databaseSettingsMenuLanCode;
  }
  
  private Session createServerSession()
    throws ServerArchipelException 
  {
    SysUserProfile serverSysUserProfile = new SysUserProfile();
    serverSysUserProfile.fillDefaultValues();
    serverSysUserProfile.setSingleTaskSysUser(false);
    serverSysUserProfile.setID(0L);
    serverSysUserProfile.setName("Server");
    serverSysUserProfile.setServerSession(true);

    Session session = new Session(10001L, serverSysUserProfile,
                                  false, new Workstation(), "127.0.0.1", 0);

    if(CURRENT_SESSION.get().size() == 0)
    {
     startSession(session); // start server session
    }

    ApplicationAccessMgr mgr = Main.getBean(ApplicationAccessMgr.class);

    serverSysUserProfile.setID(mgr.getFirstSysUserID().getID());
    session.setCurrentLanguage(mgr.getLanguageFromHiddenTable(databaseSettingsServerLanCode));

    return session;
  }

  public Session createSessionForLogin(long sessionID, SysUserProfile userProfile, 
      boolean conversion, Workstation workstation, String  ipAddress, int portClient)
  {
    return new Session(sessionID, userProfile, conversion, workstation,  ipAddress, portClient);
  }

  private void doCheck()
  {
    if (context == null)
      throw new AppServerStoppedException();
  }

  public void setTransactionForDBLogging(Transaction transactionForDBLogging)
  {
    this.transactionForDBLogging = transactionForDBLogging;
  }

  public Transaction getTransactionForDBLogging()
  {
    return transactionForDBLogging;
  }
  //Callback methode voor client om ID voor concreet proces op te vragen
  @Override
  public IHeartBeat startProcess(Timestamp startedTime, IPlantProcess pp,boolean startedFromClient) throws ServerArchipelException
  {
    if(!isNewSchedulingMechanism()) return null;
    return loadBalancer != null ? loadBalancer.startProcess(startedTime,pp,startedFromClient) : null;
  }
  //Callback methode om aan te geven dat het client proces afgelopen is.
  @Override
  public IHeartBeat killProcess(long plantProcessId) 
  {
    if(!isNewSchedulingMechanism()) return null;
    IHeartBeat hb= loadBalancer!=null ? loadBalancer.killProcess(plantProcessId) : null ;
    try
    {
      startNestedSession(serverSession);
      PlantProcess plantProcess =
        callInServerSession((ApplicationAccessMgr mgr)  -> mgr.killProcess(plantProcessId));
      refreshServerProcess(plantProcess,'U');
    }
    catch (ServerArchipelException e)
    {
      ExceptionHandlerServer.handleWithLogOnly(e,"");
    }
    finally
    {
      endNestedSession();
    }
    return hb;

  }
  //Callback methode voor client om slave heartbeat op te halen.
  @Override
  public IHeartBeat retrieveSlaveHeartBeat( IHeartBeat masterHeartBeat)
  {
    if(!isNewSchedulingMechanism()) return null;
    return loadBalancer!=null ? loadBalancer.getSlaveHeartBeat(masterHeartBeat) : null;  } 
  //Lokal methode om AppicationServer (master/slave) instanz terug te sschrijven in database nadat naar andere status vandit knoopunt wordt gegaan.
  private void refreshAppicationServerInfo()
  {   
    ApplicationServer as;
    try
    {
      as = callInServerSession((ApplicationAccessMgr mgr ) ->
        mgr.refreshAppicationServerFromDatabase(serverPort,ServerMgr.getStartTime()));
      as.setServerName(hostName.toUpperCase());
      as.setServerPort(serverPort);
      as.setServerKey(registeredDBObject.getServerKey());
      registeredDBObject = as;
    }
    catch (ServerArchipelException e)
    {
      ExceptionHandlerServer.handleWithLogOnly(e, "");
    }
  }
  //Methode om load balancer (master/slave) (her) te kunnen aanpassen als nodig
  public boolean tryToBecomeMaster(long clusterId)
  {
    boolean newMaster=false;
    try
    {
      newMaster= callInServerSession((ApplicationAccessMgr mgr) -> {
          return mgr.tryToSetAsMaster(clusterId);
      });
    }
    catch (ServerArchipelException e)
    {
      ExceptionHandlerServer.handleWithLogOnly(e, "");
    }
    return newMaster;
  }

  public ILoadBalancerSlave getLoadBalancer()
  {
    return loadBalancer;
  }
  //Method om de laatst ingeschrijfde shutdowntijd op te halen.
  public Timestamp getServerShutDownTime()
  {
    try
    {serverShutDownTime= 
        callInServerSession((ApplicationAccessMgr mgr) ->
          mgr.getServerShutDownTime(hostName.toUpperCase(),serverPort));
    }
    catch (ServerArchipelException e)
    {
      ExceptionHandlerServer.handleWithLogOnly(e, "");
    }
    return serverShutDownTime;
    
  }
  // Gooit een exception als de batchjob in een andere session op een ander werkstation geopend is.
  public void checkIfBatchJobIsLockedByAnotherSession(BatchJob bj,
    Session excludeSession) throws
    ServerArchipelException
  {
    Iterator<Session> it = allSessions.iterator();
    while (it.hasNext())
    {
      Session session = (Session) it.next();
      if (session.getObjectID() != excludeSession.getObjectID())
      {
        if (session.getCurrentBatchJob() != null)
        {
          if (session.getCurrentBatchJob().getID() == bj.getID())
          {
            if (!session.getWorkstationCode().equals(bj.getUseAtWorkstation()))
            {
              throw new ServerArchipelException(res.getString
                                                (
                  "msgBatchJobLocked")+" "
                                                + session.getObjectID() + " " +
                                                res.getString("msgErrUser")
                                                + session.
                                                getSysUserProfile().getName());
            }
          }
        }
      }
    }
  }

  public boolean isBatchJobLockedByAnotherSession(BatchJob bj, Session
      excludeSession) throws
    ServerArchipelException
  {
    Iterator<Session> it = allSessions.iterator();
    while (it.hasNext())
    {
      Session session = (Session) it.next();
      if (session.getObjectID() != excludeSession.getObjectID())
      {
        if (session.getCurrentBatchJob() != null)
        {
          if (session.getCurrentBatchJob().getID() == bj.getID())
          {
            return true; 
          }
        }
      }
    }
    return false;
  }

  public ArrayList<BatchJob> getBatchJobLockedByAnotherSession(Session excludeSession)
  throws ServerArchipelException {
    Iterator<Session> it = allSessions.iterator();
    ArrayList<BatchJob> batches = new ArrayList<BatchJob>();
    while (it.hasNext())
    {
      Session session = (Session) it.next();
      if (session.getObjectID() != excludeSession.getObjectID())
      {
        if (session.getCurrentBatchJob() != null)
          batches.add(session.getCurrentBatchJob());
      }
    }
    return batches;
  }
  
  public boolean isDatabaseSettingsOverAllUniqueGarmentID()
  {
    return databaseSettingsOverAllUniqueGarmentID;
  }

  public boolean checkForInternalProcessingBU(String currentPlant) throws ServerArchipelException
  {
    return isDatabaseSettingsOverAllUniqueGarmentID()
        && !getInstance().hasModule(currentPlant, "BATCHJOB")
        && getInstance().hasModule(currentPlant, "INTERNALCALC");
  }

  private void logDialogUse(long currentSysUserID,
                            boolean register,
                            String formName,
                            long plantID,
                            long workstationID) {
    try {
      startNestedSession(serverSession); 
      callInServerSession((ApplicationAccessMgr mgr) -> {
        mgr.logDialogUse(currentSysUserID, register, formName, plantID, workstationID);
        return null;
      });
    }
    catch (ServerArchipelException ex) {
      ExceptionHandlerServer.addToLogOnly("An exception has occurred: " + ex);
    }
    finally
    {
      endNestedSession();
    }

  }


  public void setServerLogLevel(int serverLogLevelx) {
    serverLogLevel = serverLogLevelx;
  }

  public int getServerLogLevel() {
    return serverLogLevel;
  }

  public boolean isBatchAddLocked(Batch masterBatch, Session excludeSession) throws ServerArchipelException {
    Iterator<Session> it = allSessions.iterator();
    while (it.hasNext())
    {
      Session session = (Session) it.next();
      if (session.getObjectID() != excludeSession.getObjectID())
        if (session.isLockedAddBatch())
          if (session.getCurrentBusinessUnit().getID() ==
              excludeSession.getCurrentBusinessUnit().getID())
            return true;
    }
    return false;
  }

  public void setBatchAddLocked(Session session, Batch masterBatch, boolean lock) throws
      ServerArchipelException {
    session.setLockedAddBatch(masterBatch, lock);
  }

  public void setAddedBatch(Session session, Batch b, Batch mb) throws ServerArchipelException
  {
    session.setAddedBatch(b,mb);
  }

  public Batch getAddedBatchByAnotherSession(Session excludeSession) throws
      ServerArchipelException
  {
    return getAddedBatchByAnotherSession(excludeSession,null);
  }

  public Batch getAddedBatchByAnotherSession(Session excludeSession, Batch forBulkMaster) throws
      ServerArchipelException
  {
    Iterator<Session> it = allSessions.iterator();
    while (it.hasNext())
    {
      Session session = (Session) it.next();
      if (session.getObjectID() != excludeSession.getObjectID())
        if (session.getAddedBatch() != null)
          // With a bulk master given, only batches added under that bulk master count.
          if (forBulkMaster != null && (session.getAddedBatch().getBulkMasterBatch() == null ||
              session.getAddedBatch().getBulkMasterBatch().getID() != forBulkMaster.getID()))
            continue;
          else
            return session.getAddedBatch();
    }
    return null;
  }

  public void setRptSoilLocked(Session session, boolean lockRpt) throws
      ServerArchipelException {
    session.setLockedRptSoil(lockRpt);
  }

  public boolean isRptSoilLocked(Session excludeSession) throws ServerArchipelException {
    Iterator<Session> it = allSessions.iterator();
    while (it.hasNext())
    {
      Session session = (Session) it.next();
      if (session.getObjectID() != excludeSession.getObjectID())
        if (session.isLockedRptSoil())
            return true;
    }
    return false;
  }


  public ICallbackManager getCallbackManager()
  {
    return CallbackManager.getInstance();
  }

  public boolean hasInvoiceSubscriptions(String plantCode) throws ServerArchipelException
  {
    return (hasModule(plantCode,"BDE") || hasModule(plantCode,"CORRECTIONSINVOICESINADVANCE")? true : false);
  }


  public Session getSessionByWorkStation(String code)  {
    Session  result = null;
    for (Session session : allSessions){
      if ((session.getWorkstation() != null) &&
          (session.getWorkstation().getCode().equals(code))){
        // on a trouvé la bonne
        result = session;
        break;
      }
    }
    return  result;
  }

  public boolean isUseWebServices(){
    if ((databaseSettingsCode != null) &&
        (databaseSettingsCode.equals("BNL") || databaseSettingsCode.equals("BDE")))
      return  true;
    else
      return (false);
  }


  public void registerImportProcessForBusinessUnit(Session userSession,long businessUnitID)
      throws ServerArchipelException
  {
    if (allSessions == null){
      return;
    }
    Iterator<Session> it = allSessions.iterator();
    while (it.hasNext())
    {
      Session session = (Session) it.next();
      if(session.getLockedImportBusinessUnitID() == businessUnitID) throw new ImportShuttleProcessException("");
    }
    userSession.setLockedImportBusinessUnitID(businessUnitID);
  }

  public boolean isBUCodeFromLST(String buCode)
  {
    if (buCode.equals("2430") ||
        buCode.equals("2440") ||
        buCode.equals("3210") ||
        buCode.equals("3610") ||
        buCode.equals("3910") ||
        buCode.equals("8600") ||
        buCode.equals("8700") ||
        buCode.equals("8900") ||
        buCode.equals("8400") ||
        buCode.equals("8300") ||
        buCode.equals("7410"))
      return (true);
    else
      return (false);
  }

  public HashMap<Long, ReportServerCluster> buildListOfReportServers() 
      throws ServerArchipelException {
    return callInServerSession((ApplicationAccessMgr mgr) -> mgr.buildListOfReportServers());
  }
  
  public long testOverhead()
  {
    long startTime = System.currentTimeMillis();
    long endTime = 0;
    endTime = System.currentTimeMillis();
    return (endTime - startTime);
  }
  
  public boolean isSnmpAgentEnabled()
  {
    boolean bool = false;
    try 
    {
      bool = ServerMgr.getInstance().isSnmpAgentEnabled();
    }
    catch (Exception ex) 
    {
      ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
      bool = false;
    }
    return bool;
  }

  public boolean isEnterpriseModeEnabled()
  {
    boolean bool = false;
    try 
    {
      bool = ServerMgr.getInstance().isEnterpriseModuleEnabled();
    }
    catch (Exception ex) 
    {
      ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
      bool = false;
    }
    return bool;
  }

  public boolean isLDAPModule()
  {
    boolean bool = false;
    try
    {bool = ServerMgr.getInstance().isLdapModule();
    }
    catch (Exception ex)
    {
      ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
      bool = false;
    }
    return bool;
  }

  public boolean isUserGroupDialogAccessModuleEnabled()
  {
    boolean bool = false;
    try 
    {
      bool = ServerMgr.getInstance().isUserGroupDialogAccessModuleEnabled();
    }
    catch (Exception ex) 
    {
      ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
      bool = false;
    }
    return bool;
  }

  public String getEnvironmentName() {
    return databaseSettingsEnvironmentName;
  }

  public String getEnvironmentStage() {
    return databaseSettingsEnvironmentStage;
  }

  public String getTablespaceName() {
    return databaseSettingsTablespaceName;
  }

	public void setTablespaceName(String indxTS) {
		this.databaseSettingsTablespaceName = indxTS;
	}

  public String getDataTblspaceName() {
    return databaseSettingsDataTblspaceName;
  }

	public void setDataTblspaceName(String dataTS) {
		this.databaseSettingsDataTblspaceName = dataTS;
	}

  public ArrayList<Integer> getCounterPendingContacts() throws ServerArchipelException{
    return callInServerSession((ApplicationAccessMgr mgr) -> mgr.getCounterPendingContacts());
  }

  public void updateDatabaseEnvironmentSetting(String environment)
  {
    try 
    {
      runInServerSession((ApplicationAccessMgr mgr) -> 
        { mgr.updateDatabaseEnvironmentSetting("HARO", environment); });
    } 
    catch (ServerArchipelException e) 
    {
      ExceptionHandlerServer.handleWithLogOnly(e, 
          "Error updating DatabaseSettings!");
    }
  }

  public void enableScansExtralogging(boolean enable) {
    scansLoggingEnabled = enable;
  }
}
