package obvatia.bl.applicationaccess;
import obvatia.bl.GenericManager;
import obvatia.bl.Module;
import obvatia.bl.PersistentObject;
import obvatia.bl.PlantInfo;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.webX.SystemUserPreference;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.MUAWearerProfile;
import obvatia.bl.garment.SoundConfiguration;
import obvatia.bl.garment.Wearer;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.DatabaseSettings;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDDialogs;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.applicationaccess.IPDReportServerCluster;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.applicationaccess.webX.IPDSystemUserPreference;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.garment.IPDMUAWearerProfile;
import obvatia.dal.garment.IPDSoundConfiguration;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.plant.IPDPlant;
import obvatia.dto.DTOCode;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.license.LicInfo;
import obvatia.util.ABSCripto;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ApplicationAccessMgr extends GenericManager implements IApplicationAccessMgr {
    private transient IPDDialogs pdDialogs;
    private transient IPDPlantProcess pdPlantProcess;
    private transient IPDApplicationServer pdApplicationServer;
    private transient IPDReportParam pdReportParam;
    private transient IPDPlant pdPlant;
    private transient IPDLanguage pdLanguage;
    private transient IPDReportServerCluster pdReportServerCluster;
    private transient IPDWorkstation pdWorkstation;
    private transient IPDSysUserProfile pdSYSUser;
    private transient IPDWearer pdWearer;
    private transient IPDSoundConfiguration pdSoundConfiguration;
    private transient IPDSystemUserPreference pdSystemUserPreference;
    private transient IPDMUAWearerProfile pdMUAWearerProfile;

    /**
     * {@inheritDoc}
     */
    public void testDatabaseConnection() throws SQLException {
        pdApplicationServer.testDatabaseConnection();
    }

    /**
     * Updates the database environment setting.
     *
     * @param environment the environment to store
     */
    @AbsTransactional(doCommit = true)
    public void updateDatabaseEnvironmentSetting(String environment) {
        pdApplicationServer.updateDatabaseEnvironmentSetting(environment);
    }

    /**
     * This method is used for retrieving the message to be displayed at login
     *
     * @return message
     * @throws ServerArchipelException
     */
    public String getMessageAtLogin() throws ServerArchipelException {
        try {
            return pdApplicationServer.getMessageAtLogin();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, ABSResourceBundle.getBundle("ServerMessages_Res").getString("msgCan_not_read_database"));
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public Workstation getExistingWorkstation(String description)
            throws ServerArchipelException {
        Workstation workstation = pdApplicationServer
                .getExistingWorkstation(description);
        if (workstation != null) {
            pdWorkstation.load(workstation);
        }
        return workstation;
    }

    /**
     * Returns a list of DTOBusinessUnits.
     */
    public ArrayList<DTOBusinessUnit> getAllBusinessUnitsForLogin()
            throws ServerArchipelException {
        // get the plant ids of the plants that are contained in the installed
        // license
        List<Long> plantIDsInLicense = new ArrayList<>();
        for (PlantInfo plantInLicense : ServerMgr.getInstance().getLatestLicInfo().getPlants()) {
            plantIDsInLicense.add(Long.valueOf(plantInLicense.getID()));
        }
        return pdApplicationServer.getAllBusinessUnitsForLogin(plantIDsInLicense);
    }

    /**
     * Returns the workstations available at login.
     */
    public ArrayList<DTOCode> getAllWorkstationsForLogin() throws ServerArchipelException {
        return pdApplicationServer.getAllWorkstationsForLogin();
    }

    /**
     * Checks the user's credentials and returns the user's ID.
     */
    public long verifyIfUserExists(String username, String password, boolean touchScreen, boolean weightOvveride) throws ServerArchipelException {
        SysUserProfile sysUserProfile = pdSYSUser.findSysUser(username);

        if (sysUserProfile == null) {
            throw new InvalidSysUserException();
        }

        if (weightOvveride && sysUserProfile.getWeightOverride() != 1) {
            throw new InvalidSysUserException();
        }

        if (!touchScreen) {
            try {
                sysUserProfile = pdSYSUser.findSysUser(username, ABSCripto.decryptPassword(password));
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }

            if (sysUserProfile == null) {
                throw new InvalidSysUserException();
            }
        } else {
            String pwInput = "";
            try {
                pwInput = ABSCripto.decryptPassword(password);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
            if (pwInput != null) {
                pwInput = pwInput.toUpperCase();
            } else {
                pwInput = "";
            }

            String pwDB = sysUserProfile.getPassword();
            if (pwDB != null) {
                pwDB = pwDB.toUpperCase();
            } else {
                pwDB = "";
            }

            if (!pwInput.equals(pwDB)) {
                throw new InvalidSysUserException();
            }
        }
        return sysUserProfile.getID();
    }

    /**
     * {@inheritDoc}
     */
    public Workstation getWorkstationByNumber(String stationNumber)
            throws ServerArchipelException {
        Workstation ws = (Workstation) pdWorkstation.getWorkstation(stationNumber);

        pdPlant.load(ws.getBusinessUnit().getPlant());

        return ws;
    }

    public Flag getAutoFlag(int autoFlagType, long plantID)
            throws ServerArchipelException {
        return AppServer.getInstance().getAutoFlag(autoFlagType, plantID);
    }

    /**
     * {@inheritDoc}
     */
    public DatabaseSettings getDatabaseSettings()
            throws ServerArchipelException {
        return pdApplicationServer.getDatabaseSettings();
    }

    @AbsTransactional(doCommit = true)
    public void updateWorkstationDateLastUsed(long workstationID) throws ServerArchipelException {
        pdWorkstation.updateDateLastUsed(workstationID);
    }

    @AbsTransactional(doCommit = true)
    public ApplicationServer createOrStoreApplicationServer(ApplicationServer as, String hardwareKey) throws ServerArchipelException {
        pdApplicationServer.getRegisteredServer(as);
        as.setServerKey(hardwareKey);
        if (as.getID() > 0) {
            genericUpdate(as);
        } else {
            genericCreate(as);
        }

        return as;
    }

    public PlantProcess getPlantProcessFromDB(long plantProcessId) throws ServerArchipelException {
        PlantProcess plantProcess = new PlantProcess(plantProcessId);
        pdPlantProcess.load(plantProcess);
        return plantProcess;
    }

    @AbsTransactional(doCommit = true)
    public void cleanUpReportParam() throws ServerArchipelException {
        pdReportParam.cleanUpReportParam();
    }

    public SysUserProfile getSysUserProfile(String userName) throws ServerArchipelException {
        return pdSYSUser.findSysUser(userName);
    }

    public SysUserProfile getSysUserProfile(String userName, String passwordDecrypted) throws ServerArchipelException {
        return pdSYSUser.findSysUser(userName, passwordDecrypted);
    }

    public SysUserProfile getSysUserProfile(long userId) throws ServerArchipelException {
        return pdSYSUser.loadSysUser(userId);
    }

    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void increaseFailedLogins(SysUserProfile sysUser) throws ServerArchipelException {
        pdSYSUser.updateIncorrectLogins(sysUser.getID(), sysUser.getIncorrectLoginsSincePwChange() + 1);
    }

    @AbsTransactional(doCommit = true)
    public SysUserProfile checkUserPassSecured(String userName, String passwordDecrypted, int maxRetries, boolean solvedCaptcha) throws ServerArchipelException {
        SysUserProfile sysUser;
        sysUser = pdSYSUser.findSysUser(userName);

        if (sysUser == null) {
            throw new InvalidSysUserException();
        }

        if ((sysUser.getIncorrectLoginsSincePwChange() >= maxRetries) && !solvedCaptcha && maxRetries > 0) {
            throw new InvalidSysUserException("MAXRETRIESREACHED");
        }

        if (sysUser.getPassword() == null) {
            sysUser.setPassword("");
        }
        if (passwordDecrypted.equals(sysUser.getPassword())) {
            // If the password is correct and the incorrect logins is >0,
            //set the incorrect logins=0
            if (sysUser.getIncorrectLoginsSincePwChange() > 0) {
                pdSYSUser.updateIncorrectLogins(sysUser.getID(), 0);
            }
        } else {
            self(this).increaseFailedLogins(sysUser);
            if ((sysUser.getIncorrectLoginsSincePwChange() >= maxRetries) && maxRetries > 0) {
                throw new InvalidSysUserException("FAILEDLOGINNEEDSCAPTCHA");
            }
            throw new InvalidSysUserException();
        }

        return sysUser;
    }

    public MUAWearerProfile getMUAWearerProfile(long wearerProfileId) throws ServerArchipelException {
        return pdMUAWearerProfile.loadWearerProfile(wearerProfileId);
    }

    @AbsTransactional(doCommit = true)
    public void updateWearerProfile(MUAWearerProfile wearerProfile) throws ServerArchipelException {
        pdMUAWearerProfile.storeInfo(wearerProfile);
        Transaction.commit();
    }

    public List<Wearer> getWebWearersByEmail(String email, long customerId) throws ServerArchipelException {
        return pdWearer.getWebWearersByEmail(email, customerId);
    }

    public Map<String, SystemUserPreference> getSystemUserPreferences(long sysUserID) throws ServerArchipelException {
        return pdSystemUserPreference.getSystemUserPreferences(sysUserID);
    }

    public void loadPlantInfo(Plant plant) throws ServerArchipelException {
        pdPlant.loadInfo(plant);
    }

    public ArrayList<PlantProcess> getAllServerProcesses(boolean newSchedMechanism, long appServerClusterId, String hostName, int portNumber) throws ServerArchipelException {
        return applicationAccessService.getAllServerProcesses(newSchedMechanism, appServerClusterId, hostName, portNumber);
    }

    public SoundConfiguration getSoundConfiguration(long id) throws ServerArchipelException {
        SoundConfiguration soundConfiguration = new SoundConfiguration(id);
        pdSoundConfiguration.load(soundConfiguration);
        return soundConfiguration;
    }

    public HashMap<Long, ReportServerCluster> buildListOfReportServers() throws ServerArchipelException {
        try {
            HashMap<Long, ReportServerCluster> allReportServerClustersByID = new HashMap<>();
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("reportserverclusteractive", 1, true, 9);
            sc.addCondition("active", 1, true, 9);
            //getting the default ReportServerCluster, if there is one defined
            SelectionCriteria sc2 = new SelectionCriteria();
            sc2.addCondition("defaultservercluster", 1, true, 9);
            sc2.addCondition("reporttype", 1, 0, 9);
            ArrayList<ReportServerCluster> clusters = genericGetAll(sc2, ReportServerCluster.class);
            if (clusters != null && clusters.size() >= 1) {
                ReportServerCluster def = clusters.get(0);
                //the cached default cluster starts with no reportservers
                def.setAllReportServers(new ArrayList<>());
                allReportServerClustersByID.put(def.getID(), def);
            }

            ArrayList<ReportServer> rsList = genericGetAll(sc, ReportServer.class);
            Iterator<ReportServer> it = rsList.iterator();
            while (it.hasNext()) {
                ReportServer rs = it.next();
                ReportServerCluster rsc = rs.getReportServerCluster();
                Long id = rsc.getID();
                ReportServerCluster aux = allReportServerClustersByID.get(id);
                if (aux == null) {
                    rsc.setAllReportServers(new ArrayList<>());
                    allReportServerClustersByID.put(id, rsc);
                } else {
                    rsc = aux;
                    rs.setReportServerCluster(rsc);
                }
                rsc.getAllReportServers().add(rs);
            }

            Iterator<ReportServerCluster> it2 = allReportServerClustersByID.values().iterator();
            Random gen = new Random();
            while (it2.hasNext()) {
                ReportServerCluster rcs = it2.next();
                if (rcs.getAllReportServers().size() > 0) {
                    rcs.setRoundRobin(gen.nextInt(rcs.getAllReportServers().size()));
                }
                pdReportServerCluster.loadInfo(rcs);
            }

            return allReportServerClustersByID;
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
            throw new ServerArchipelException("", ABSResourceBundle.getBundle("ServerMessages_Res").getString("msgFail_to_load_system"));
        }
    }

    @AbsTransactional(doCommit = true)
    public Timestamp updatePlantProcessForTimeInfo(PlantProcess plantProcess, Timestamp firstRun) throws ServerArchipelException {
        Timestamp ts = plantProcess.getScheduledDateTime();
        firstRun = plantProcess.computeScheduledDateTime();
        pdPlantProcess.storeInfo(plantProcess);
        ExceptionHandlerServer.addToLogOnly("\n\t" + new Timestamp(System.currentTimeMillis()) + "\tProcess " + plantProcess.getProcess().getDescription() + " "
                + plantProcess.toString() + "  was not run on " + ts + ". It will be rescheduled on " + firstRun, 5);
        return firstRun;
    }

    /**
     * Returns the user registered for the given domain user name, or null.
     */
    public SysUserProfile getUserCredentialsForDomainLoginOrSSO(String domainUserName) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("DomainUser", 1, domainUserName.toUpperCase(), 9);
        ArrayList<SysUserProfile> userList = genericGetAll(sc, SysUserProfile.class);
        if (userList == null || userList.size() == 0) {
            return null;        //no such domain user found in the system
        } else {
            return userList.get(0);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void storeAllFromLicFile(LicInfo licInfo) throws ServerArchipelException {
        if (licInfo == null || licInfo.getDatabaseCode() == null)
            return;

        ABSResourceBundle res =  ABSResourceBundle.getBundle("ServerMessages_Res");
        boolean release = !ExceptionHandlerBase.isDebugWorkingMode();
        boolean newPlantExist = false;
        String fileSystemSettings = null;
        ArrayList<PersistentObject> addedObjectList = new ArrayList<>();
        SysUserProfile firstUserProfile = null;
        try {
            firstUserProfile = pdApplicationServer.getFirstSysUserID();

            Session dummySession = AppServer.getInstance().createNewDummySessionFromSession(getSession());
            dummySession.setSysUserProfile(firstUserProfile);
            try {
                AppServer.startNestedSession(dummySession);

                //process lic name for Language code: XYZ to be XYZ_XYZ
                Language langLic = new Language(0);
                langLic.fillDefaultValues();
                if (licInfo.getLanguageCode() == null) {
                    langLic.setCode("");
                } else if (licInfo.getLanguageCode().equals("EN")) {
                    langLic.setCode(licInfo.getLanguageCode() + "_US"); // EN case
                } else {
                    langLic.setCode(licInfo.getLanguageCode() + "_" + licInfo.getLanguageCode()); //other languages except EN
                }

                if (release) {
                    langLic.setDescription(licInfo.getLanguageCode());
                    langLic.setTranslateDescription(true);
                    try {
                        //if a language with the same code is found to update/insert from license, use its ID for Language table
                        Language lang = pdApplicationServer.getLanguage(langLic.getCode());
                        if (lang != null) {
                            langLic.setID(lang.getID());
                        } else {
                            langLic.setID(pdLanguage.createInfo(langLic));
                            Transaction.commit();
                            addedObjectList.add(langLic);
                        }
                    } catch (Exception exc) {
                        langLic = pdApplicationServer.getLanguage(null);
                    }
                }

                //Step 2: set inactive all plants then set active and update each one to loop
                if (release) {
                    pdApplicationServer.setInactivePlants(licInfo);
                    Transaction.commit();
                }

                if (release) {
                    applicationAccessService.setInactiveDialogs(licInfo);
                    Transaction.commit();
                }

                //first load all dialogs and plants, then check them against the license
                ArrayList<Dialogs> allDlgs = genericGetAll(null, Dialogs.class);
                ArrayList<String> allDlgsSaved = new ArrayList<>(allDlgs.size());
                ArrayList<Plant> plants = genericGetAll(null, Plant.class);

                for (int i = 0; i < licInfo.getPlants().size(); i++) {
                    PlantInfo plantInfo = (PlantInfo) licInfo.getPlants().get(i);

                    //Step 1 for PLANT: get the old ID
                    Plant blPlant = new Plant(0);
                    blPlant.fillDefaultValues();
                    blPlant.setCode(plantInfo.getCode());
                    blPlant.setName(plantInfo.getName());

                    try {
                        if (!release) throw new Exception("exc disable insert/update Plant");

                        Plant plant = pdApplicationServer.getPlant(blPlant.getCode());

                        if (plant.getID() > 0) {
                            blPlant.setID(plant.getID());
                            plantInfo.setID(blPlant.getID());
                        }

                    } catch (Exception ex) {
                        if (release) Transaction.rollback();

                        //simulate getPlant() on code that is not active and user in debug mode

                        for (int p = 0; p < plants.size(); p++) {
                            Plant plant = plants.get(p);
                            if (plant.getCode().equals(blPlant.getCode())) {
                                plantInfo.setID(plant.getID());
                                break;
                            }
                        }

                        if (plantInfo.getID() == 0) {
                            //fail to find an ID for this non-existing plant
                            ExceptionHandlerServer.addToLogOnly("License module internal error or you run in DEBUG mode! Plant Code "
                                    + plantInfo.getCode() + " cannot be inserted. Retrieving existing ID failed.");
                            continue;
                        } else {
                            if (release) {
                                Plant oldPlant = new Plant(plantInfo.getID());
                                pdPlant.loadInfo(oldPlant);
                                oldPlant.setActive(true);
                                oldPlant.setName(plantInfo.getName()); //name might have changed
                                pdPlant.storeInfo(oldPlant);
                                Transaction.commit();
                            }
                        }
                    }

                    //Step 3: for each module, insert or update its dialogs
                    for (int j = 0; j < plantInfo.getModuleList().size(); j++) {
                        Module module = plantInfo.getModule(j);
                        //for each dialog use the code and get an ID
                        for (int k = 0; k < module.getDialogList().size(); k++) {
                            Dialogs dlg = module.getDialog(k);
                            Dialogs oldDlg = applicationAccessService.findDialogByCode(allDlgs, dlg.getCode());
                            if (oldDlg == null) {
                                dlg.setID(pdDialogs.createInfo(dlg));
                                Transaction.commit();
                                addedObjectList.add(dlg);
                                allDlgsSaved.add(dlg.getCode());
                                allDlgs.add(dlg); //allows to make sure no duplicate is added if there is a duplicate code in the license file
                            } else {
                                //take this ID and keep the ReportServerCluster association
                                dlg.setID(oldDlg.getID());
                                dlg.setReportServerCluster(oldDlg.getReportServerCluster());
                                //no need to store info again
                                if (!allDlgsSaved.contains(dlg.getCode())) {
                                    pdDialogs.storeInfo(dlg);
                                    Transaction.commit();
                                    allDlgsSaved.add(dlg.getCode());
                                }
                            }
                        }
                    }
                }

            } finally {
                AppServer.endNestedSession();
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ");
        }

        ExceptionHandlerServer.addToLog(res.getString("msgServerLocale") + ": " + Locale.getDefault().getLanguage()
                + "_" + Locale.getDefault().getCountry());


        if (addedObjectList.size() == 0) {
            addedObjectList = null; //collected by GC
            return;
        }

        StringBuilder msgLanguage = new StringBuilder();
        StringBuilder msgPlants = new StringBuilder();
        StringBuilder msgDialogs = new StringBuilder();
        for (int i = 0; i < addedObjectList.size(); i++) {
            Object obj = addedObjectList.get(i);

            if (obj instanceof Language) {
                if (msgLanguage.length() > 0) {
                    ABSUtil.concatenateStringsToStringBuilder(msgLanguage, new String[]{","});
                }
                ABSUtil.concatenateStringsToStringBuilder(msgLanguage, new String[]{" " + ((Language) obj).getCode()});
            } else if (obj instanceof Plant) {
                if (msgPlants.length() > 0) {
                    ABSUtil.concatenateStringsToStringBuilder(msgPlants, new String[]{","});
                }
                ABSUtil.concatenateStringsToStringBuilder(msgPlants, new String[]{" " + ((Plant) obj).getCode()});
            } else if (obj instanceof Dialogs) {
                if (msgDialogs.length() > 0) {
                    ABSUtil.concatenateStringsToStringBuilder(msgDialogs, new String[]{","});
                }
                ABSUtil.concatenateStringsToStringBuilder(msgDialogs, new String[]{" " + ((Dialogs) obj).getCode()});
            }
        }

        if (msgLanguage.length() > 0) {
            ExceptionHandlerServer.addToLog("Added Language: " + msgLanguage.toString());
        }
        if (msgPlants.length() > 0) {
            ExceptionHandlerServer.addToLog("Added Plants: " + msgPlants.toString());
        }
        if (msgDialogs.length() > 0) {
            ExceptionHandlerServer.addToLog("Added Dialogs: " + msgDialogs.toString());
        }

        addedObjectList.clear();
        addedObjectList = null; //collected by GC

        if (newPlantExist) {
            applicationAccessService.updateSystemSettingsForNewPlants(applicationAccessService.getDirectoryName(true).getAbsolutePath(), fileSystemSettings);
        }
    }

}
