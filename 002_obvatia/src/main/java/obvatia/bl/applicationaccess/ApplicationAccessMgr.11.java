package obvatia.bl.applicationaccess;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.Module;
import obvatia.bl.PlantInfo;
import obvatia.bl.ServerMgr;
import obvatia.bl.contract.ProcessUSPSImportExport;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.DTOWearerForUI;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDAbsLog;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDApplicationServerMessage;
import obvatia.dal.applicationaccess.IPDLicenseInfo;
import obvatia.dal.applicationaccess.IPDLicenseInfoAdjustment;
import obvatia.dal.applicationaccess.IPDWebPortalEvent;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerImage;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.mua.IPDMUASettings;
import obvatia.dal.plant.IPDPlant;
import obvatia.dto.contract.DTOEDI_I_ContractPOHeader;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.license.LicInfo;
import obvatia.util.SelectionCriteria;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Manager for license handling, plant creation from a license, application server settings and
 * assorted lookups used by clients. Methods marked doCommit write data; the rest only read or
 * delegate.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ApplicationAccessMgr extends GenericManager implements IApplicationAccessMgr
{
    private transient IPDApplicationServer pdApplicationServer;
    private transient IPDPlant pdPlant;
    private transient IPDAbsLog pdAbsLog;
    private transient IPDLanguage pdLanguage;
    private transient IPDWorkstation pdWorkstation;
    private transient IPDWebPortalEvent pdWebPortalEvent;
    private transient IPDWearer pdWearer;
    private transient IPDLicenseInfo pdLicenseInfo;
    private transient IPDApplicationServerMessage pdApplicationServerMessage;
    private transient IPDLicenseInfoAdjustment pdLicenseInfoAdjustment;

    private transient IPDCustomerImage pdCustomerImage;    

    private transient IPDMUASettings pdMUASettings;
    private transient IPDCustomer pdCustomer;

    @Override
    public boolean isNewLicenseAvailableForApplicationServer() throws ServerArchipelException
    {
        boolean result = true;

        LicenseInfo licFile = applicationAccessService.getLatestLicenseOnOtherApplicationServers();
        // No license on other application servers means nothing new to take over.
        if (licFile == null)
        {
            result = false;
        } else
        {
            // A new license is available if its ID differs from the one this server knows
            DTOLicenseInfoEvent dtoLicenseInfoEvent = ServerMgr.getInstance().getLatestLicInfoKey();
            // The IDs are compared as numbers, so the result is true whenever the newest license
            // on other servers is not the one this server holds.
            result = dtoLicenseInfoEvent.getLicenseInfoID() != licFile.getID();
        }
        return result;
    }

    @Override
    public LicenseInfo getLatestLicenseOnOtherApplicationServers() throws ServerArchipelException
    {
        return applicationAccessService.getLatestLicenseOnOtherApplicationServers();
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void storeClientInfoWorkstation(long wsID, String osSystem,  long maxMemory, int osArchitecture) throws ServerArchipelException
    {
        pdWorkstation.storeClientInfoWorkstation(wsID, osSystem, maxMemory, osArchitecture);
    }

    @Override
    public Language getLanguageForCode(String code) throws ServerArchipelException
    {
        return pdLanguage.getLanguageForCode(code);
    }

    @Override
    public Language getLanguageForId(long languageID) throws ServerArchipelException
    {
        // The language is built from the ID alone and its other fields are filled by loadInfo.
        Language language = new Language(languageID);
        pdLanguage.loadInfo(language);
        return language;
    }

    @Override
    public long getLicenseCheckInterval() throws ServerArchipelException
    {
        // The setting must hold a number; a missing value fails on toString and a non-numeric one
        // throws NumberFormatException.
        return Long.parseLong(getGlobalSettingsValue("LICENSECHECKINTERVAL").toString());
    }

    @Override
    public boolean isNewLicenseAffectingPlant(long plantID, boolean isSwitchboardOpen) throws ServerArchipelException
    {
        boolean result = false;
        // The server side key is the latest activated license; the client side key is the one
        // stored on the current session.
        long serverLicenseID= ServerMgr.getInstance().getLatestLicInfoKey().getLicenseInfoID();
        long clientLicenseID= AppServer.getCurrentSession().getDtoLicenseInfoEvent().getLicenseInfoID();
        // A plant is only flagged when the server has moved to a different license than the
        // session started with. An open switchboard then counts as affected regardless of the
        // adjustment lookup, since it spans plants.
        result =   (serverLicenseID != clientLicenseID) &&
                (pdLicenseInfoAdjustment.isPlantAffectedByNewLicense(serverLicenseID, clientLicenseID, plantID) || isSwitchboardOpen);

        return result;
    }

    @Override
    public String getApplicationServerMessageByTypeAndLanguage(ApplicationServerMessage.Type messageType, long languageID) throws ServerArchipelException
    {
        return pdApplicationServerMessage.getApplicationServerMessageByTypeAndLanguage(messageType, languageID);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void uploadNewLicense(LicenseInfo licenseInfo) throws ServerArchipelException
    {
        applicationAccessService.uploadNewLicense(licenseInfo);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void activateLicense(LicenseInfo licenseInfo) throws ServerArchipelException
    {
        applicationAccessService.activateLicense(licenseInfo);
        // The server's latest license info is read after activation so the stored data reflects
        // the license just activated.
        LicInfo licInfo = ServerMgr.getInstance().getLatestLicInfo();
        storeAllFromLicFile(licInfo);
        // Start the SNMP agent if the new license enables it
        handleSnmpModule();
    }

    public void handleSnmpModule(){
        // This must be read before readSnmpLicense, which refreshes the flag from the new license.
        boolean oldIsSnmpAgentEnabled = AppServer.getInstance().isSnmpAgentEnabled();
        ServerMgr.getInstance().readSnmpLicense();
        boolean newIsSnmpAgentEnabled = AppServer.getInstance().isSnmpAgentEnabled();
        // Timers are only started on a transition from disabled to enabled, so activating a second
        // license that also has the module does not start them again.
        if (!(oldIsSnmpAgentEnabled) && newIsSnmpAgentEnabled)
        {
            ExceptionHandlerServer.addToLogOnly("SNMP Agent will be started because the new license contains the module!");
            ServerMgr.getInstance().startTimers();
        }
    }

    @Override
    public boolean validateLicense(byte[] licenseContent, String licenseFilename) throws ServerArchipelException
    {
        return applicationAccessService.validateLicense(licenseContent, licenseFilename);
    }


    /**
     * This overload returns the modules the server holds for a plant ID, unlike the overload
     * taking a Plant, which returns module names with their license status.
     */
    public List<Module> getModulesPerPlant(long plantID)
    {
        return ServerMgr.getInstance().getModulesPerPlant(plantID);
    }

    @Override
    public String getFileSystemSettings() throws ServerArchipelException
    {
        String fileSystemSettings = null;

        File dirSqlScripts = applicationAccessService.getDirectoryName(false);
        File dirCreateDatabase = applicationAccessService.getDirectoryName(true);

        String filename = "System_Settings";

        // The database creation directory is tried first; the SQL scripts directory is the
        // fallback. Null is returned when the file is found in neither.
        try
        {
            fileSystemSettings = applicationAccessService.getFileName(dirCreateDatabase, filename);
        } catch (Exception ex1)
        {
            try
            {
                fileSystemSettings = applicationAccessService.getFileName(dirSqlScripts, filename);
            } catch (Exception ex2)
            {
                return null;
            }
        }
        return fileSystemSettings;
    }


    @Override
    public void createPlantFromLicense(SysUserProfile firstUserProfile, PlantInfo plantInfo, Plant blPlant, String fileSystemSettings) throws ServerArchipelException
    {
        // The plant is inserted first so its generated ID can be written into the license info and
        // picked up by the settings step below.
        blPlant.setID(pdPlant.createPlantFromLicense(blPlant, firstUserProfile));

        // Update Latest License Info with ID for created plant
        plantInfo.setID(blPlant.getID());

        // Apply the system settings to the newly created plant
        applicationAccessService.updateSystemSettingsForNewPlants(applicationAccessService.getDirectoryName(true).getAbsolutePath(), fileSystemSettings);
    }


    @Override
    public ArrayList<Plant> getAllPlantsFromLicenseNotDefined() throws ServerArchipelException
    {
        ArrayList<Plant> plants = ServerMgr.getInstance().getAllPlantCodeFromLicenseFile();
        ArrayList<Plant> plantsNotDefined = new ArrayList<>();

        // Created plants get positive database IDs, so negative placeholders cannot collide with
        // them. The first missing plant gets -2, the next -3 and so on, so each placeholder in one
        // returned list is distinct.
        int fakeID = -2;// placeholder IDs for plants not yet created, counting down from -2
        for (Plant plant : plants)
        {
            // then search code in DB plant table, if not exist then we put to the list
            Plant plantDB = pdPlant.getPlantByCode(plant.getCode());
            // Only codes with no database plant are returned; plants already defined keep their
            // license entry untouched.
            if (plantDB == null)
            {
                plant.setID(fakeID--);
                plantsNotDefined.add(plant);
            }
        }
        return plantsNotDefined;
    }

    @Override
    public Object getGlobalSettingsValue(String globalSettingsName) throws ServerArchipelException
    {
       return pdApplicationServer.getGlobalSettingsValue(globalSettingsName);
    }

    /**
     * isFileLicenseMechanism returns true if archServer uses license based on
     * file, false if it uses online license mechanism
     */
    @Override
    public boolean isFileLicenseMechanism() throws ServerArchipelException
    {
        return ServerMgr.getInstance().isFileLicenseMechanism();
    }

    /**
     * Returns a Map of modules and their status (purchased, license expires,
     * license expired, system not licensed)
     *
     * @param plant the plant whose modules are listed
     * @return the modules of the plant with their status
     */
    @Override
    public HashMap<String, String> getModulesPerPlant(Plant plant) throws ServerArchipelException
    {
        return applicationAccessService.getModulesPerPlant(plant);
    }

    /**
     * Retrieves the version from the file name of the latest license, taking
     * the part between "License" and the first "."
     *
     * @return the version number, returns an empty string if the file based
     * mechanism is used
     * @throws ServerArchipelException
     */
    @Override
    public String getLatestLicenseVersion() throws ServerArchipelException
    {
        String versionString = "";

        if (!isFileLicenseMechanism())
        {
            String licenseFileName = getLatestLicense().getLicenseFilename();
            // Example: a file name "License12.lic" yields "12", the text after "License" up to the
            // first ".". This relies on the name containing "License" before its first ".";
            // otherwise substring throws.
            versionString = licenseFileName.substring(licenseFileName.indexOf("License") + "License".length(),
                    licenseFileName.indexOf("."));
        }

        return versionString;
    }

    @Override
    public List<LicenseInfoAdjustment> getLicenseAdjustments(LicenseInfo currentLicenseInfo, LicenseInfo newLicenseInfo) throws ServerArchipelException
    {
        return applicationAccessService.getLicenseAdjustments(currentLicenseInfo, newLicenseInfo);
    }

    @Override
    public LicenseInfo getLatestAddedLicense() throws ServerArchipelException
    {
        return pdLicenseInfo.getLatestAddedLicense();
    }

    @Override
    public boolean isMACAddressInLicense(String macAddress) throws ServerArchipelException
    {
        boolean result = false;
        LicInfo licInfo = ServerMgr.getInstance().getLatestLicInfo();
        List<String> hardwareKeys = licInfo.getHardwareKeys();
        // Matching is exact and case sensitive; an address in a different letter case or format is
        // not found.
        for (String hardwareKey : hardwareKeys)
        {
            if (hardwareKey.equals(macAddress))
            {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void deleteAllApplicationServersWithDummyKey()  throws ServerArchipelException
    {
        // Failures are logged and swallowed, so callers never see an exception from this delete
        // and the transaction still commits.
        try
        {
            pdApplicationServer.deleteAllApplicationServersWithDummyKey();
        } catch (Exception ex)
        {
            ExceptionHandlerServer.addToLogOnly("An exception has occurred: " + ex.getMessage());
        }
    }

    public void updateLatestLicInfo(long plantID, String plantCode) throws ServerArchipelException
    {
        // A non-positive ID or missing code leaves the license info unchanged.
        if (plantID <= 0 || plantCode == null || plantCode.isEmpty())
        {
            return;
        }

        // The license info object held by the server is modified in place; nothing is written to
        // the database here.
        LicInfo licInfo = ServerMgr.getInstance().getLatestLicInfo();
        List<PlantInfo> latestLicInfoPlants = licInfo.getPlants();

        // Every license plant entry with a matching code gets the ID; the loop does not stop at
        // the first match, so duplicate codes are all updated.
        for (PlantInfo plantInfo : latestLicInfoPlants)
        {
            if (plantCode.equals(plantInfo.getCode()))
            {
                plantInfo.setID(plantID);
            }
        }

    }


    @Override
    @AbsTransactional(doCommit = true)
    public void updateCurrentApplicationServerHardwareKey(String hardwareKey) throws ServerArchipelException
    {
        applicationAccessService.updateCurrentApplicationServerHardwareKey(hardwareKey);
    }


    @Override
    public boolean isOnlineLicenseActivated() throws ServerArchipelException
    {
        // Any value other than "true", ignoring case, means the online license is not activated.
        boolean onlineLicense = Boolean.parseBoolean(getGlobalSettingsValue("ONLINELICENSE").toString());
        return onlineLicense;
    }

    @Override
    public HashMap<String, String> getSettingsForCustomer(long custId) throws ServerArchipelException
    {
       return pdMUASettings.getSettingsForCustomer(custId);
    }


    public List<DTOWearerForUI> getWearerForUniqueItem(boolean useSecondaryId, String idCode, long customerId) throws ServerArchipelException
    {
        return pdWearer.getWearerForUniqueItem(useSecondaryId, idCode, customerId);
    }
    
     @Override
    public byte[] getCustomerImage(long customerId) throws ServerArchipelException
    {
        return  pdCustomerImage.getCustomerImage(customerId);
    }
    
     @Override
    public long getLastWebActiveTimestamp(long wearerID) throws ServerArchipelException
    {
        return pdWebPortalEvent.getLastWebActiveTimestamp(wearerID);
    }
    
    @Override
    public long getCustomerPlantID(long custID) throws ServerArchipelException
    {
        return pdCustomer.getCustomerPlantID(custID);
    }

    @Override
    public void callImportContractPOForSelectedRows(ArrayList<DTOEDI_I_ContractPOHeader> selectedRows) throws ServerArchipelException
    {
        // The import is delegated to the ProcessUSPSImportExport bean looked up at call time
        // rather than to an injected field.
        Main.getBean(ProcessUSPSImportExport.class).callImportContractPOForSelectedRows(selectedRows);
    }


    @Override
    @AbsTransactional(doCommit = true)
    public void registerFormName(long currentSysUserID, boolean register, String formName, long plantID, long workstationID) throws ServerArchipelException
    {
        // The opened or closed form is written to the server log first and then recorded through
        // logDialogUse within the same committed transaction.
        String str = (register) ? ", opened form: " : ", closed form: ";
        // The session ID shown in the log is the system user ID passed by the caller.
        String msg = Calendar.getInstance().getTime() + ": SessionID " + currentSysUserID +  str + formName;
        ExceptionHandlerServer.addToLogOnly(msg);
        logDialogUse(currentSysUserID, register, formName, plantID, workstationID);
    }

    @Override
    public boolean logDialogUse(long currentSysUserID, boolean register, String formName, long plantID, long workstationID) throws ServerArchipelException
    {
        return applicationAccessService.logDialogUse(currentSysUserID, register, formName, plantID, workstationID);
    }


    @Override
    @AbsTransactional(doCommit = true)
    public void markToDeleteEDILogMessage(String ediTableName, long tranferID) throws ServerArchipelException
    {
        pdAbsLog.markToDeleteEDILogMessage(ediTableName, tranferID);
    }


    @Override
    public ArrayList getAllEDILogMessages(SelectionCriteria sc) throws ServerArchipelException
    {
        return pdAbsLog.getAllEDILogMessages(sc);
    }


}
