/*
 * Caches, for the current plant and user, the module flags, system setting values, quality grades
 * and customer flags that the return to stock screens read. One lazily created instance loads
 * everything from the application server in its constructor through reload. The getters only
 * return the cached values and never query the server. Calling reload again refreshes the cache in
 * place for every holder of the instance.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.garment.QualityGrade;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * Getters return whatever the last reload stored. If the first load fails before a field is set,
 * booleans read false, ints 0 and objects null.
 */
public class ReturnToStockSettings {

    // modules
    private boolean hasPSPOOS;
    private boolean hasPHASEINOUTPLPC;
    private boolean hasADVANCEDPICKING;
    private boolean hasRESIDUALVALUEHISTORY;
    private boolean hasSTOCKROOMMODULE;
    private boolean hasWEARERGARMENTSBUDGET;
    private boolean hasINTERNALCALC;
    private boolean hasINTERNALCALCAndOverallUniqueID;
    private boolean hasEASYCARE;
    private boolean hasCUSTOMERRAGREASON;
    private boolean hasEXTENDEDCUSTOMERSERVICE;
    private boolean hasCENTRALSTOCK;
    // settings
    private int ssSHOWDEFAULTRETURNGRADE;
    private int ssCONFIRMPICKNOSCAN;
    private boolean ssALLOWFREEINVENTORY;
    private int ssALLOWREPLACEFREEINVENTORY;
    private int ssDEFAULTWORKORDERDELFROM;
    private int ssEDITMODIFICATIONS;
    private int ssMODIFICATIONPERSCAN;
    private int ssUSESTOCKROOMLOCATIONAREA;
    private int ssRECEIVESTOCKROOMSELECTION;
    private String ssREASONCODEFREEINVENTORY;
    private int ssOUTOFCIRCACTION;
    private boolean ssSCANBYROUTE;
    private int ssITEMVALUE;
    private int ssWORKORDERRESERVATION;
    private int ssLOSSCHARGEINVENTORYTYPE;

    /**
     * These three come from isSettingUsedAsDefault rather than from a setting value. The two
     * isFixed flags are its negation, and the isDefault flag is its direct result.
     */
    private boolean isFixedDEFAULTWORKORDERDELFROM;
    private boolean isFixedOUTOFCIRCACTION;
    private boolean isDefaultALLOWREPLACEFREEINVENTORY;

    /**
     * Loaded through the garment manager's genericGetAll for the QualityGrade class.
     */
    private ArrayList<QualityGrade> qualityGrades;
    /**
     * Full profile loaded by the current system user ID.
     */
    private SysUserProfile currentUser;
    /**
     * Taken from the proxy's own profile object, not from currentUser.
     */
    private boolean isCurrentUserAdmin;

    /**
     * Customer flags. Each one is true only when the company short name equals that customer's
     * code.
     */
    private boolean isVEN;
    private boolean isBNL;
    private boolean isLST;
    private boolean isDFD;
    private boolean overAllUniqueGarmentId;

    /**
     * Shared instance, created on the first getInstance call and kept from then on.
     */
    private static ReturnToStockSettings instance;

    public static ReturnToStockSettings getInstance() {
        // The first call builds the instance, which loads all values in the constructor. Later
        // calls return the same object without reloading.
        if (instance == null) {
            instance = new ReturnToStockSettings();
        }

        return instance;
    }

    private ReturnToStockSettings() {
        reload();
    }

    public int getSsLOSSCHARGEINVENTORYTYPE() {
        return ssLOSSCHARGEINVENTORYTYPE;
    }

    public void reload() {
        try {
            // Module checks use the plant of the current business unit, so the flags reflect the
            // unit that is current at load time.
            String currentPlantCode = ABSSettings.getCurrentBusinessUnit().getPlant().getCode();

            // moduli
            hasPSPOOS = ProxyAppServer.getInstance().hasModule(currentPlantCode, "PSPOOS");
            hasPHASEINOUTPLPC = ProxyAppServer.getInstance().hasModule(currentPlantCode, "PHASEINOUTPLPC");
            hasADVANCEDPICKING = ProxyAppServer.getInstance().hasModule(currentPlantCode, "ADVANCEDPICKING");
            hasRESIDUALVALUEHISTORY = ProxyAppServer.getInstance().hasModule(currentPlantCode, "RESIDUALVALUEHISTORY");
            hasSTOCKROOMMODULE = ProxyAppServer.getInstance().hasModule(currentPlantCode, "MAG");
            hasWEARERGARMENTSBUDGET = ProxyAppServer.getInstance().hasModule(currentPlantCode, "WEARERGARMENTSBUDGET");
            hasINTERNALCALC = ProxyAppServer.getInstance().hasModule(currentPlantCode, "INTERNALCALC");
            // The && short-circuits, so the database setting is queried only when the internal
            // calculation module is present. Otherwise the flag is false.
            hasINTERNALCALCAndOverallUniqueID = hasINTERNALCALC && ProxyAppServer.getInstance().getAppServerMgr()
                    .isDatabaseSettingsOverAllUniqueGarmentID();
            hasEASYCARE = ProxyAppServer.getInstance().hasModule(currentPlantCode, "EASYCARE");
            hasCUSTOMERRAGREASON = ProxyAppServer.getInstance().hasModule(currentPlantCode, "CUSTOMERRAGREASON");
            hasEXTENDEDCUSTOMERSERVICE = ProxyAppServer.getInstance().hasModule(currentPlantCode,
                    "EXTENDEDCUSTOMERSERVICE");
            hasCENTRALSTOCK = ProxyAppServer.getInstance().hasModule(currentPlantCode, "CENTRALSTOCK");
            // sistem settings
            ssSHOWDEFAULTRETURNGRADE = ProxyAppServer.getInstance().getIntegerSettingValue("SHOWDEFAULTRETURNGRADE");
            ssCONFIRMPICKNOSCAN = ProxyAppServer.getInstance().getIntegerSettingValue("CONFIRMPICKNOSCAN");
            ssALLOWFREEINVENTORY = ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWFREEINVENTORY");
            ssALLOWREPLACEFREEINVENTORY = ProxyAppServer.getInstance()
                    .getIntegerSettingValue("ALLOWREPLACEFREEINVENTORY");
            ssDEFAULTWORKORDERDELFROM = ProxyAppServer.getInstance().getIntegerSettingValue("DEFAULTWORKORDERDELFROM");
            ssEDITMODIFICATIONS = ProxyAppServer.getInstance().getIntegerSettingValue("EDITMODIFICATIONS");
            ssMODIFICATIONPERSCAN = ProxyAppServer.getInstance().getIntegerSettingValue("MODIFICATIONPERSCAN");
            ssUSESTOCKROOMLOCATIONAREA = ProxyAppServer.getInstance()
                    .getIntegerSettingValue("USESTOCKROOMLOCATIONAREA");
            ssRECEIVESTOCKROOMSELECTION = ProxyAppServer.getInstance()
                    .getIntegerSettingValue("RECEIVESTOCKROOMSELECTION");
            ssREASONCODEFREEINVENTORY = ProxyAppServer.getInstance().getStringSettingValue("REASONCODEFREEINVENTORY");
            ssOUTOFCIRCACTION = ProxyAppServer.getInstance().getIntegerSettingValue("OUTOFCIRCACTION");
            isFixedOUTOFCIRCACTION = !ProxyAppServer.getInstance().isSettingUsedAsDefault("OUTOFCIRCACTION");
            ssSCANBYROUTE = ProxyAppServer.getInstance().getBooleanSettingValue("SCANBYROUTE");
            ssITEMVALUE = ProxyAppServer.getInstance().getIntegerSettingValue("ITEMVALUE");
            ssWORKORDERRESERVATION = ProxyAppServer.getInstance().getIntegerSettingValue("WORKORDERRESERVATION");
            ssLOSSCHARGEINVENTORYTYPE = ProxyAppServer.getInstance().getIntegerSettingValue("LOSSCHARGEINVENTORYTYPE");
            // Fixed means the setting is not used as default. A true result from
            // isSettingUsedAsDefault gives false here.
            isFixedDEFAULTWORKORDERDELFROM = !ProxyAppServer.getInstance()
                    .isSettingUsedAsDefault("DEFAULTWORKORDERDELFROM");
            isFixedOUTOFCIRCACTION = !ProxyAppServer.getInstance().isSettingUsedAsDefault("OUTOFCIRCACTION");
            isDefaultALLOWREPLACEFREEINVENTORY = ProxyAppServer.getInstance()
                    .isSettingUsedAsDefault("ALLOWREPLACEFREEINVENTORY");

            // quality grades
            qualityGrades = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(null, QualityGrade.class);
            // current user
            currentUser = (SysUserProfile) ProxyAppServer.getInstance().getApplicationAccessMgr()
                    .genericLoad(ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class);
            isCurrentUserAdmin = ProxyAppServer.getInstance().getSysUserProfile().isSysadmin();

            // specific for customer
            String customerCode = ProxyAppServer.getInstance().getCompanyShortName();
            isVEN = CustomerCode.VEN.getCode().equals(customerCode);
            isBNL = CustomerCode.BNL.getCode().equals(customerCode);
            isLST = CustomerCode.LST.getCode().equals(customerCode);
            isDFD = CustomerCode.DFD.getCode().equals(customerCode);

            // Same database setting as in hasINTERNALCALCAndOverallUniqueID, but here without the
            // module condition.
            overAllUniqueGarmentId = ProxyAppServer.getInstance().getAppServerMgr()
                    .isDatabaseSettingsOverAllUniqueGarmentID();

        } catch (Exception e) {
            // Any failure is only logged. Fields set before the failing call keep their new values
            // and the rest keep what they held, so a partial load mixes fresh and earlier values.
            ExceptionHandler.handleWithLogOnly(e, "");
        }
    }

    public boolean hasCUSTOMERRAGREASON() {
        return hasCUSTOMERRAGREASON;
    }

    public boolean hasEASYCARE() {
        return hasEASYCARE;
    }

    public boolean isCurrentUserAdmin() {
        return isCurrentUserAdmin;
    }

    public boolean hasPSPOOS() {
        return hasPSPOOS;
    }

    public boolean hasPHASEINOUTPLPC() {
        return hasPHASEINOUTPLPC;
    }

    public boolean hasADVANCEDPICKING() {
        return hasADVANCEDPICKING;
    }

    public boolean hasRESIDUALVALUEHISTORY() {
        return hasRESIDUALVALUEHISTORY;
    }

    public boolean hasSTOCKROOMMODULE() {
        return hasSTOCKROOMMODULE;
    }

    public boolean hasWEARERGARMENTSBUDGET() {
        return hasWEARERGARMENTSBUDGET;
    }

    public boolean hasINTERNALCALC() {
        return hasINTERNALCALC;
    }

    /**
     * True only when the internal calculation module is present and the overall unique garment ID
     * database setting holds.
     */
    public boolean hasINTERNALCALCAndOverallUniqueID() {
        return hasINTERNALCALCAndOverallUniqueID;
    }

    public int getSsSHOWDEFAULTRETURNGRADE() {
        return ssSHOWDEFAULTRETURNGRADE;
    }

    public int getSsCONFIRMPICKNOSCAN() {
        return ssCONFIRMPICKNOSCAN;
    }

    public boolean isSsALLOWFREEINVENTORY() {
        return ssALLOWFREEINVENTORY;
    }

    public int getSsALLOWREPLACEFREEINVENTORY() {
        return ssALLOWREPLACEFREEINVENTORY;
    }

    public int getSsDEFAULTWORKORDERDELFROM() {
        return ssDEFAULTWORKORDERDELFROM;
    }

    public int getSsEDITMODIFICATIONS() {
        return ssEDITMODIFICATIONS;
    }

    public int getSsMODIFICATIONPERSCAN() {
        return ssMODIFICATIONPERSCAN;
    }

    public int getSsUSESTOCKROOMLOCATIONAREA() {
        return ssUSESTOCKROOMLOCATIONAREA;
    }

    public int getSsRECEIVESTOCKROOMSELECTION() {
        return ssRECEIVESTOCKROOMSELECTION;
    }

    public String getSsREASONCODEFREEINVENTORY() {
        return ssREASONCODEFREEINVENTORY;
    }

    public int getSsOUTOFCIRCACTION() {
        return ssOUTOFCIRCACTION;
    }

    public boolean isSsSCANBYROUTE() {
        return ssSCANBYROUTE;
    }

    public int getSsITEMVALUE() {
        return ssITEMVALUE;
    }

    public boolean isFixedDEFAULTWORKORDERDELFROM() {
        return isFixedDEFAULTWORKORDERDELFROM;
    }

    public boolean isFixedOUTOFCIRCACTION() {
        return isFixedOUTOFCIRCACTION;
    }

    public boolean isDefaultALLOWREPLACEFREEINVENTORY() {
        return isDefaultALLOWREPLACEFREEINVENTORY;
    }

    /**
     * Returns the cached list itself, so a caller that changes it affects every later caller until
     * the next reload.
     */
    public ArrayList<QualityGrade> getQualityGrades() {
        return qualityGrades;
    }

    public SysUserProfile getCurrentUser() {
        return currentUser;
    }

    public boolean isVEN() {
        return isVEN;
    }

    public boolean isBNL() {
        return isBNL;
    }

    public boolean isLST() {
        return isLST;
    }

    public boolean isDFD() {
        return isDFD;
    }

    public boolean hasEXTENDEDCUSTOMERSERVICE() {
        return hasEXTENDEDCUSTOMERSERVICE;
    }

    public int getSsWorkOrderReservation() {
        return ssWORKORDERRESERVATION;
    }

    public boolean hasCENTRALSTOCK() {
        return hasCENTRALSTOCK;
    }

    /**
     * Unlike hasINTERNALCALCAndOverallUniqueID, this does not depend on the internal calculation
     * module.
     */
    public boolean isOverAllUniqueGarmentId() {
        return overAllUniqueGarmentId;
    }

}
