package obvatia.bl.applicationaccess;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.PlantInfo;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.webX.SystemUserPreference;
import obvatia.bl.applicationaccess.webX.SystemUserWebGridSettings;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDDialogUseLog;
import obvatia.dal.applicationaccess.IPDDialogs;
import obvatia.dal.applicationaccess.IPDLicenseInfo;
import obvatia.dal.applicationaccess.IPDLicenseInfoEvent;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.webX.IPDSystemUserPreference;
import obvatia.dal.x.IPDSystemUserWebGridSettings;
import obvatia.dto.applicationaccess.webX.SystemUserSettingsDTO;
import obvatia.exceptions.ApplicationServerMissingFromLicense;
import obvatia.exceptions.DuplicateLicenseException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.InvalidLicenseException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.license.LicInfo;
import obvatia.util.ABSUtil;
import obvatia.utils.LicenseUtils;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ApplicationAccessService extends GenericService {

    private IPDApplicationServer pdApplicationServer;
    private IPDSystemUserPreference pdSystemUserPreference;
    private IPDSystemUserWebGridSettings pdSystemUserWebGridSettings;
    private IPDSysUserProfile pdSysUserProfile;
    private IPDLicenseInfo pdLicenseInfo;
    private IPDLicenseInfoEvent pdLicenseInfoEvent;
    private IPDDialogs pdDialogs;
    private IPDDialogUseLog pdDialogUseLog;

    //  used to log no pack determined delivery
    public void logNoPackdeterminedelivery(Session session, String logSource, StackTraceElement threadElement, UniqueItem uniqueItem) {
        String result = null;
        String serverName = AppServer.getInstance().getApplicationServerName();
        int serverPort = AppServer.getInstance().getApplicationServerPort();
        // Placeholders keep the three %s/%d/%s slots filled when there is no session. The session
        // branch assumes a non-null current business unit.
        List usrPortContext = new ArrayList(
            Arrays.asList("", 0, "")
        );

        if (session != null) {
            usrPortContext = new ArrayList(
                Arrays.asList(
                    session.getIPAddress(),
                    session.getPortClient(),
                    session.getCurrentBusinessUnit().getCode()
                )
            );
        }
        String userPortContextFmt = "[ %s : %d ] / [ %s ]";
        result = String.format("[ APPCONTEXT= %s : %d ] / %s", serverName, serverPort, String.format(userPortContextFmt, usrPortContext.toArray()))
                + "\n";

        String userSessionIdentifFmt = "%1$d / %2$d / %3$s";
        // With no session the identifier is written as "0 / 0 / null"; missing workstation or user
        // inside a session give -1 instead.
        String userSessionIdentif = String.format(userSessionIdentifFmt, 0L, 0L, null);
        if (session != null) {

            long workstationID = session.getWorkstation() != null ? session.getWorkstation().getID() : - 1;
            long systemUserID = session.getSysUserProfile() != null ? session.getSysUserProfile().getID() : - 1;
            userSessionIdentif = String.format(userSessionIdentifFmt, workstationID, systemUserID, session.getSessionUUID());
        }

        result += String.format("[ USERCONTEXT= %s ]", userSessionIdentif) + "\n";
        result += String.format("[ PARAMLST= %s ]", String.format("%d", (uniqueItem != null ? uniqueItem.getID() : - 1))) + "\n";
        // threadElement must not be null.
        result += String.format("[ STACKTRACE= %s ]", threadElement.toString()) + "\n";

        AbsLog absLog = new AbsLog();
        absLog.setLogType(8);
        absLog.setLogSource(logSource);
        absLog.setPriority(2);
        // The plant is linked only when it has a positive ID; otherwise the log row has no plant.
        if (session != null
            && session.getCurrentBusinessUnit() != null
            && session.getCurrentBusinessUnit().getPlant() != null
            && session.getCurrentBusinessUnit().getPlant().getID() > 0) {

            absLog.setPlant(session.getCurrentBusinessUnit().getPlant());
        }
        absLog.setMessage(result);
        try {
            genericCreate(absLog);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Unable to LOG record into ABSLOG for logNoPackdeterminedelivery()");
        }
    }

    public void saveSettingsPreferencesForUser(SystemUserSettingsDTO susDTO) throws ServerArchipelException {
        for (SystemUserPreference sup :susDTO.getSystemUserPreferences().values()) {
            // Preferences with a null value are skipped, so they are never stored or cleared. An
            // ID above zero means an existing row to update.
            if (sup.getValue() != null) {
                sup.setSystemUserID(getSession().getSysUserProfile().getID());
                if (sup.getID() > 0) {
                    pdSystemUserPreference.storeInfo(sup);
                } else {
                    pdSystemUserPreference.create(sup);
                }
            }
        }

        if (susDTO.getLanguageCode() != null) {
            pdSysUserProfile.updateLanguageFromSystemUser(susDTO.getLanguageCode());
        }
    }

    public SystemUserSettingsDTO getSettingsPreferencesForUser() throws ServerArchipelException {
        SystemUserSettingsDTO susDTO = new SystemUserSettingsDTO();
        susDTO.setSystemUserPreferences(pdSystemUserPreference.getSystemUserPreferences(getSession().getSysUserProfile().getID()));
        susDTO.setLanguageCode(pdSysUserProfile.getLanguageFromSystemUser(getSession().getSysUserProfile().getName()).getCode());
        return susDTO;
    }

    public void saveSystemUserWebGridSettings(SystemUserWebGridSettings systemUserGridSettings) throws ServerArchipelException {
        try {
            long systemUserID = getSession().getSysUserProfile().getID();
            SystemUserWebGridSettings existingSystemUserGridSettings = pdSystemUserWebGridSettings.findGridSettingsBySystemUserAndPage(systemUserID, systemUserGridSettings.getComponent());
            // One settings row is kept for each user and component; an existing row has its value
            // overwritten instead of a duplicate being created.
            if (existingSystemUserGridSettings != null) {
                existingSystemUserGridSettings.setValue(systemUserGridSettings.getValue());
                pdSystemUserWebGridSettings.store(existingSystemUserGridSettings);
            } else {
                systemUserGridSettings.setSystemUserID(systemUserID);
                pdSystemUserWebGridSettings.create(systemUserGridSettings);
            }
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handle(e);
        }
    }

  public long storeFileLicenseIntoDatabase(byte[] license, String licenseFilename, String remark, boolean storeLicenseInfoEventIfNeeded) throws ServerArchipelException {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        LicenseInfo licenseInfo = new LicenseInfo();
        // Filenames without the timestamp format get the current time inserted before the last
        // dot; for example "Lic.ABC" at 2024-03-05 14:07 becomes "Lic202403051407.ABC". A name
        // with no dot makes lastIndexOf return -1, and substring then throws.
        if (LicenseUtils.getLicenseFileNameFormat(licenseFilename) == 0) {
            String timestamp = new SimpleDateFormat("yyyyMMddHHmm").format(now);
            int position = licenseFilename.lastIndexOf('.');
            licenseFilename = licenseFilename.substring(0, position) + timestamp + licenseFilename.substring(position);
        }

        licenseInfo.setLicense(license);
        licenseInfo.setLicenseFilename(licenseFilename);
        licenseInfo.setCreationTimestamp(now);
        licenseInfo.setRemark(remark);
        pdLicenseInfo.create(licenseInfo);

        if (storeLicenseInfoEventIfNeeded) {
            storeLicenseInfoEventIfNeeded(licenseInfo);
        }
        return licenseInfo.getID();
    }

    public long storeLicenseInfoEventIfNeeded(LicenseInfo licenseInfo) throws ServerArchipelException {
        ApplicationServer applicationServer = pdApplicationServer.getRegisteredServer(AppServer.getInstance().getApplicationServerName(), AppServer.getInstance().getApplicationServerPort());
        // An unregistered server is recorded as -1 for the lookups, while the event itself gets a
        // null application server.
        long applicationServerID = applicationServer != null ? applicationServer.getID() : - 1;
        long sequenceNumber = pdLicenseInfoEvent.getSequenceNumberForLicenseInfoAndApplicationServer(licenseInfo.getID(), applicationServerID);
        // A new event is written only when this license is not already the latest one for this
        // server, so activating the same license twice in a row adds no second event. The returned
        // value is the sequence number before any increment.
        if (pdLicenseInfoEvent.getLatestLicenseInfoID(applicationServerID) != licenseInfo.getID()) {
            ExceptionHandlerServer.addToLog("adding license " + licenseInfo.getLicenseFilename() + " to database with sequence number " + (sequenceNumber + 1) + " for application server " + applicationServerID, true);

            Timestamp now = new Timestamp(System.currentTimeMillis());
            LicenseInfoEvent licenseInfoEvent = new LicenseInfoEvent();
            licenseInfoEvent.setLicenseInfo(licenseInfo);
            licenseInfoEvent.setApplicationServer(applicationServer);
            licenseInfoEvent.setSequenceNumber(sequenceNumber + 1);
            licenseInfoEvent.setActivationTimestamp(now);
            pdLicenseInfoEvent.create(licenseInfoEvent);
        }
        return sequenceNumber;
    }

    public LicenseInfo getLatestLicenseOnOtherApplicationServers() throws ServerArchipelException {
        DTOLicenseInfoEvent latestLicInfoKey = ServerMgr.getInstance().getLatestLicInfoKey();
        ApplicationServer applicationServer = pdApplicationServer.getRegisteredServer(AppServer.getInstance().getApplicationServerName(), AppServer.getInstance().getApplicationServerPort());

        // Throws a NullPointerException when this server is not registered, unlike the -1 fallback
        // used elsewhere.
        return pdLicenseInfo.getLatestLicenseOnOtherApplicationServers(latestLicInfoKey.getLicenseInfoID(), latestLicInfoKey.getSequenceNumber(), applicationServer.getID());
    }

    public void uploadNewLicense(LicenseInfo licenseInfo) throws ServerArchipelException {
        try {
            // Check if the license filename has the correct format first
            checkLicenseFileName(licenseInfo);

            //Check if license file is valid
            String dialogs = ServerMgr.getInstance().getDialogs();
            byte[] licenseContent = licenseInfo.getLicense();
            String license = LicenseUtils.decodeLicense(licenseContent, ExceptionHandlerServer.getErrorLog());
            StringBuilder licenseToRemake = new StringBuilder();
            LicInfo licInfo = ServerMgr.parseLicenseData(licenseInfo.getLicenseFilename(), license, dialogs, 1, licenseToRemake);
            if (ServerMgr.getInstance().isEnvironmentCheck()) {
                ServerMgr.getInstance().checkEnvironment(licInfo);
            }
            ServerMgr.getInstance().checkLicenseEnvironment(licenseInfo.getLicenseFilename(), licInfo);

            LicInfo latestLicInfo = ServerMgr.getInstance().getLatestLicInfo();
            if (licInfo != null) {
                // Re-uploading a license equal to the active one, apart from its version, is
                // rejected before anything is stored.
                if (licInfo.equalsIgnoreVersion(latestLicInfo)) {
                    throw new DuplicateLicenseException(licenseInfo.getLicenseFilename());
                }
                // Every active application server must appear in the license's hardware keys; the
                // missing ones are listed in the exception.
                checkIfAppServerIsMissing(licInfo);
            }

            // When parsing filled licenseToRemake, the rewritten text is re-encoded and stored in
            // place of the uploaded bytes.
            if (licenseToRemake.length() > 0) {
                license = licenseToRemake.toString();
                licenseContent = LicenseUtils.encodeLicense(license, ExceptionHandlerServer.getErrorLog());
            }

            String licenseFileName = licenseInfo.getLicenseFilename();
            ExceptionHandlerServer.addToLog("storing license " + licenseFileName + " from file to database", true);
            // false: no activation event is written on upload; the event is written only by
            // activateLicense.
            long licenseInfoID = storeFileLicenseIntoDatabase(licenseContent, licenseFileName, licenseInfo.getRemark(), false);
            licenseInfo.setID(licenseInfoID);

            // The adjustments returned by the comparison are not used here.
            Main.getBean(LicenseComparator.class).compareLicenses(getLatestLicense(), licenseInfo);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
    }

    private void checkLicenseFileName(LicenseInfo licenseInfo) throws InvalidLicenseException {
        int licenseFormat = LicenseUtils.getLicenseFileNameFormat(licenseInfo.getLicenseFilename());
        // Only format 2 is accepted for upload and activation, whereas
        // storeFileLicenseIntoDatabase also accepts format 0 and adds a timestamp to it.
        if (licenseFormat != 2) {
            throw new InvalidLicenseException("License filename should have format License_<EnvironmentStage>_<EnvironmentName>_<YYYYMMDDhhmm>.<CustomerCode>!");
        }
    }

    private void checkIfAppServerIsMissing(LicInfo licInfo) throws ServerArchipelException {
        List<String> activeHardwareKeys = pdApplicationServer.getActiveApplicationServers();
        // removeAll changes the list returned by the data layer; whatever is left is active but
        // not covered by the license.
        activeHardwareKeys.removeAll(licInfo.getHardwareKeys());
        if (!activeHardwareKeys.isEmpty()) {
            throw new ApplicationServerMissingFromLicense(String.join(", ", activeHardwareKeys));
        }
    }

    public void activateLicense(LicenseInfo licenseInfo) throws ServerArchipelException {
        try {
            // Check if the license filename has the correct format first
            checkLicenseFileName(licenseInfo);

            //Check if license file is valid
            String dialogs = ServerMgr.getInstance().getDialogs();
            String license = LicenseUtils.decodeLicense(licenseInfo.getLicense(), ExceptionHandlerServer.getErrorLog());
            LicInfo licInfo = ServerMgr.parseLicenseData(licenseInfo.getLicenseFilename(), license, dialogs, 1);

            if (licInfo != null) {
                checkIfAppServerIsMissing(licInfo);
            }

            ServerMgr.getInstance().checkLicenseEnvironment(licenseInfo.getLicenseFilename(), licInfo);

            ApplicationServer applicationServer = pdApplicationServer.getRegisteredServer(AppServer.getInstance().getApplicationServerName(), AppServer.getInstance().getApplicationServerPort());
            long applicationServerID = applicationServer != null ? applicationServer.getID() : - 1;

            long licenseInfoID = licenseInfo.getID();
            // Computed the same way as storeLicenseInfoEventIfNeeded computes the next event
            // number, so the in-memory key added to ServerMgr matches the event row stored next.
            long sequenceNumber = pdLicenseInfoEvent.getSequenceNumberForLicenseInfoAndApplicationServer(licenseInfo.getID(), applicationServerID) + 1;

            ServerMgr.getInstance().addLicense(new DTOLicenseInfoEvent(licenseInfoID, sequenceNumber), licInfo);

            // Must run after addLicense; if the license is already the latest for this server, no
            // event is written.
            storeLicenseInfoEventIfNeeded(licenseInfo);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
    }

    public boolean validateLicense(byte[] licenseContent, String licenseFilename) throws ServerArchipelException {
        if (!LicenseUtils.validate(licenseFilename)) {
            return false;
        }

        try {
            String license = LicenseUtils.decodeLicense(licenseContent, ExceptionHandlerServer.getErrorLog());
            String dialogs = ServerMgr.getInstance().getDialogs();
            StringBuilder licenseToRemake = new StringBuilder();
            ServerMgr.parseLicenseData(licenseFilename, license, dialogs, 1, licenseToRemake);
            return true;
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "The license does not have the correct format!");
            // Framework exceptions are rethrown after logging; any other parse failure makes the
            // method return false.
            if(e instanceof ServerArchipelException) throw ((ServerArchipelException)e);           
        }
        return false;
    }

    public HashMap<String, String> getModulesPerPlant(Plant plant) throws ServerArchipelException {
        HashMap<String, String> modulesPerPlant = new HashMap<>();
        LicInfo licInfo = ServerMgr.getInstance().getLatestLicInfo();
        // get() throws NoSuchElementException when the latest license has no plant with this code.
        PlantInfo plantInfo = licInfo.getPlants().stream().filter(item -> item.getCode().equals(plant.getCode())).findFirst().get();
        plantInfo.getModuleList().forEach(m -> modulesPerPlant.put(m.getCode(), m.getValue()));
        return modulesPerPlant;
    }

    public LicenseInfo getLatestLicense() throws ServerArchipelException {
        return pdLicenseInfo.getLatestLicense();
    }

    public List<LicenseInfoAdjustment> getLicenseAdjustments(LicenseInfo currentLicenseInfo, LicenseInfo newLicenseInfo) throws ServerArchipelException {
        return Main.getBean(LicenseComparator.class).compareLicenses(currentLicenseInfo, newLicenseInfo);
    }

    public void updateCurrentApplicationServerHardwareKey(String hardwareKey) throws ServerArchipelException {
        ApplicationServer applicationServer = pdApplicationServer.getRegisteredServer(
            AppServer.getInstance().getApplicationServerName(),
            AppServer.getInstance().getApplicationServerPort()
        );
        // Assumes this server is registered; a null lookup result throws here.
        pdApplicationServer.updateApplicationServerHardwareKey(applicationServer.getID(), hardwareKey);
    }

    // returns false when the dialog is unknown or a ServerArchipelException occurred while processing
    public boolean logDialogUse(long currentSysUserID, boolean register, String formName, long plantID, long workstationID) throws ServerArchipelException {
        try {
            Dialogs currentDialog = pdDialogs.getDialogForCode(formName);
            if (currentDialog == null) {
                ExceptionHandlerServer.addToLogOnly("Cannot find dialog with name " + formName);
                return false;
            }

            DialogUseLog dialogUseLog = new DialogUseLog(new Plant(plantID), new Workstation(workstationID), currentDialog);
            dialogUseLog.setSystemUserID(currentSysUserID);
            if (register) {
                openDialogUse(dialogUseLog);
            } else {
                // Closing is only tried when the key is present in the in-memory map; otherwise
                // the request is only logged and the method still returns true.
                if (AppServer.getInstance().getDialogUse().containsKey(dialogUseLog.toDialogUseLogKey())) {
                    closeDialogUse(dialogUseLog);
                } else {
                    ExceptionHandlerServer.addToLogOnly("An attempt was made to unregister dialog " + dialogUseLog + " without it previously being registered");
                }
            }
            return true;
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly("An exception has occurred: " + ex);
            return false;
        }
    }

    public void openDialogUse(DialogUseLog dialogUseLog) {
        try {
            DialogUseLogKey dialogUseLogKey = dialogUseLog.toDialogUseLogKey();
            LinkedList<DialogUseLogValue> dialogUseLogValueList = null;

            // reuse the list of already opened instances of this dialog, if any
            if (AppServer.getInstance().getDialogUse().containsKey(dialogUseLogKey)) {
                dialogUseLogValueList = (LinkedList<DialogUseLogValue>) AppServer.getInstance().getDialogUse().get(dialogUseLogKey);
            }
            if (dialogUseLogValueList == null) {
                dialogUseLogValueList = new LinkedList<>();
            }

            Timestamp currentTimestamp = Timestamp.valueOf(LocalDateTime.now());

            dialogUseLog.setOpenTimestamp(currentTimestamp);
            dialogUseLog.setLoggedDate(new Date(currentTimestamp.getTime()));
            // The database row is created first and its generated ID is kept with the open time,
            // so a later close can find and update the same row. If create throws, nothing is
            // added to the map.
            long dialogUseLogID = pdDialogUseLog.create(dialogUseLog);
            DialogUseLogValue dialogUseLogValue = new DialogUseLogValue(dialogUseLogID, currentTimestamp);
            dialogUseLogValueList.add(dialogUseLogValue);
            AppServer.getInstance().getDialogUse().put(dialogUseLogKey, dialogUseLogValueList);
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly("An exception has occurred while trying to register the dialog use: " + ex);
        }
    }

    public void closeDialogUse(DialogUseLog dialogUseLog) {
        try {
            DialogUseLogKey dialogUseLogKey = dialogUseLog.toDialogUseLogKey();
            LinkedList<DialogUseLogValue> dialogUseLogValueList = (LinkedList<DialogUseLogValue>) AppServer.getInstance().getDialogUse().get(dialogUseLogKey);
            if (dialogUseLogValueList == null || dialogUseLogValueList.isEmpty()) {
                ExceptionHandlerServer.addToLogOnly("An attempt was made to unregister dialog " + dialogUseLog + " without it previously being registered");
            } else {
                Timestamp currentTimestamp = Timestamp.valueOf(LocalDateTime.now());
                // A dialog may be open several times under one key; prefer the instance opened on
                // today's date so a long-open instance from an earlier day is not the one closed.
                // Only the date part is compared, through ABSUtil.compareSQLDates.
                DialogUseLogValue dialogUseLogValue = null;
                for (DialogUseLogValue currentDialogUseLogValue : dialogUseLogValueList) {
                    if (ABSUtil.compareSQLDates(new java.util.Date(currentDialogUseLogValue.getOpenTimestamp().getTime()), new java.util.Date(currentTimestamp.getTime())) == 0) {
                        // the opened dialog with the same date as the current one is the right one
                        dialogUseLogValue = currentDialogUseLogValue;
                        break;
                    }
                }

                if (dialogUseLogValue == null) {
                    // no dialog opened on the current date
                    dialogUseLogValue = dialogUseLogValueList.get(0); // first value in list
                }

                // Only the ID is kept in memory, so the full row is loaded before the close
                // timestamp is set and stored; storing without loading would write a record that
                // holds only the key fields.
                dialogUseLog.setID(dialogUseLogValue.getID());
                pdDialogUseLog.loadInfo(dialogUseLog);
                dialogUseLog.setCloseTimestamp(currentTimestamp);

                pdDialogUseLog.store(dialogUseLog);
                // Removing the closed instance keeps the in-memory list matched to the rows that
                // still have no close timestamp. An emptied list stays in the map, and
                // closeDialogUse treats it as not registered.
                dialogUseLogValueList.remove(dialogUseLogValue);
                AppServer.getInstance().getDialogUse().put(dialogUseLogKey, dialogUseLogValueList);
            }
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly("An exception has occurred while trying to unregister the dialog use: " + ex);
        }
    }
}
