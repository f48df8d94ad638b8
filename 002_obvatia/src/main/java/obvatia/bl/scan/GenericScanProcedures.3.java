package obvatia.bl.scan;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.FlagOptions;
import obvatia.bl.session.AppServer;
import obvatia.dal.garment.IPDFlagOptions;
import obvatia.dal.garment.IPDSound;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Scan-dialog helper that keeps a per-dialog cache of looked-up unique items and packing notes,
 * each with its own age limit, and maps numeric scan types to the dialog names used for flags and
 * sounds.
 */
public class GenericScanProcedures implements MethodObject, IGenericScanProcedures {
    protected ABSResourceBundle res;

    // Data Access Objects
    protected IPDUniqueItem pdUniqueItem;
    protected IPDFlagOptions pdFlagOptions;
    protected IPDSound pdSound;

    /**
     *   Current PlantProcess
     *
     */
    protected PlantProcess plantProcess;

    protected HashMap<String, ArrayList<FlagOptions>> flagOptionsPerDialog;
    // UniqueItems retrieved in this dialog, mapped to the time they were added
    protected Hashtable currentUniqueItems;
    protected Hashtable<PackingNote, java.util.Date> currentPackingNotes;

    boolean isOverAllUniqueGarmentID;

    /**
     * Reads the CHARGERESVALUEFORGRADE setting. It uses the plant of plantProcess when one is set,
     * otherwise the plant of the session's current business unit. After any failure is reported,
     * it returns 0.
     */
    protected int getChargeResValueForGrade()
            throws ServerArchipelException {
        try {
            return AppServer
                    .getInstance()
                    .getIntSettingValue(
                            (plantProcess == null) ? getSession()
                                    .getCurrentBusinessUnit().getPlant()
                                    : plantProcess.getPlant(), "CHARGERESVALUEFORGRADE");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(
                    ex,
                    res.getString("Scanning"),
                    res.getString("Error_getting1") + " " + "CHARGERESVALUEFORGRADE"
                            + " " + res.getString("systemsetting_"), false, true);
            return 0;
        }
    }

    /**
     * Same lookup pattern as getChargeResValueForGrade for DELIVERYDETERMINATION, with 0 as the
     * fallback.
     */
    public int getDeliveryDetermination() throws ServerArchipelException {
        try {
            return AppServer
                    .getInstance()
                    .getIntSettingValue(
                            (plantProcess == null) ? getSession()
                                    .getCurrentBusinessUnit().getPlant()
                                    : plantProcess.getPlant(), "DELIVERYDETERMINATION");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(
                    ex,
                    res.getString("Scanning"),
                    res.getString("Error_getting1") + " " + "DELIVERYDETERMINATION"
                            + " " + res.getString("systemsetting_"), false, true);
            return 0;
        }
    }

    /**
     * Same lookup pattern for RETURNDELIVERYSCAN, with 0 as the fallback.
     */
    public int getReturnDeliveryScan() throws ServerArchipelException {
        try {
            return AppServer
                    .getInstance()
                    .getIntSettingValue(
                            (plantProcess == null) ? getSession()
                                    .getCurrentBusinessUnit().getPlant()
                                    : plantProcess.getPlant(), "RETURNDELIVERYSCAN");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(
                    ex,
                    res.getString("Scanning"),
                    res.getString("Error_getting1") + " " + "RETURNDELIVERYSCAN"
                            + " " + res.getString("systemsetting_"), false, true);
            return 0;
        }
    }

    /**
     * Caches a packing note for this dialog with the time it was added. It is synchronized on this
     * object, like the other cache methods, so the prune pass and lookups never interleave.
     */
    public synchronized void addPN(PackingNote pn) {
        // Check for old pn's and delete them when time > 30 minutes
        Enumeration<PackingNote> it = currentPackingNotes.keys();
        while (it.hasMoreElements()) {
            PackingNote pn1 = it.nextElement();
            java.util.Date date = currentPackingNotes.get(pn1);
            // 1800000 ms is 30 minutes. A packing note whose timestamp is older than that is
            // dropped here, so it is only evicted when another note is added.
            if (System.currentTimeMillis() - date.getTime() > 1800000) {
                currentPackingNotes.remove(pn1);
            }
        }
        // Removing before put makes a repeated add refresh the entry's timestamp, and the stored
        // key becomes the newly passed object rather than the earlier equal one.
        currentPackingNotes.remove(pn);
        currentPackingNotes.put(pn, new java.util.Date());
    }

    public synchronized void removePN(PackingNote pn) {
        currentPackingNotes.remove(pn);
    }

    /**
     * Removes at most one note whose ID matches. The enumeration order of a Hashtable is
     * unspecified, so with duplicate IDs which one goes is not defined.
     */
    public synchronized void removePN(long id) {
        Enumeration<PackingNote> it = currentPackingNotes.keys();
        while (it.hasMoreElements()) {
            PackingNote pn = it.nextElement();
            if (pn.getID() == id) {
                currentPackingNotes.remove(pn);
                return;
            }
        }
    } // EO removePN()

    /**
     * Returns the first cached note with this ID, or null when none is cached or it has already
     * expired.
     */
    public synchronized PackingNote getCurrentPackingNote(long id) {
        Enumeration<PackingNote> it = currentPackingNotes.keys();
        while (it.hasMoreElements()) {
            PackingNote pn = it.nextElement();
            if (pn.getID() == id) {
                return pn;
            }
        }
        return null;
    } // EO getCurrentPackingNote()

    /**
     * addUI
     * Adds an UniqueItem to UniqueItems
     *
     * @param   ui  UniqueItem to add
     */
    public synchronized void addUI(UniqueItem ui) {
        // Check for old uniqueItems and delete them when time > 1 hour
        Enumeration it = currentUniqueItems.keys();
        while (it.hasMoreElements()) {
            UniqueItem ui1 = (UniqueItem) it.nextElement();
            java.util.Date date = (java.util.Date) currentUniqueItems
                    .get(ui1);
            // 3600000 ms is 60 minutes. Stale unique items are pruned only during addUI, so the
            // table keeps growing as long as nothing is added.
            if (System.currentTimeMillis() - date.getTime() > 3600000) {
                currentUniqueItems.remove(ui1);
            }
        }
        // Removing before put means a re-fetched item replaces any equal cached instance and
        // restarts its one-hour lifetime.
        currentUniqueItems.remove(ui);
        currentUniqueItems.put(ui, new java.util.Date());

    } // EO addUI()

    /**
     * removeUI
     * Remove an UniqueItem from UniqueItems
     *
     * @param   ui  UniqueItem to remove
     */
    public synchronized void removeUI(UniqueItem ui) {
        currentUniqueItems.remove(ui);
    } // EO removeUI()

    /**
     * removeUI
     * Remove an UniqueItem from UniqueItems
     *
     * @param   id  the id of the UniqueItem to remove
     */
    public synchronized void removeUI(long id) {
        Enumeration it = currentUniqueItems.keys();
        while (it.hasMoreElements()) {
            UniqueItem ui = (UniqueItem) it.nextElement();
            if (ui.getID() == id) {
                currentUniqueItems.remove(ui);
                return;
            }
        }
    } // EO removeUI()

    /**
     * getCurrentUniqueItem
     * get an UniqueItem with the id in the local list out currentUniqueItems
     *
     * @param   id long the id of the UniqueItem to get
     */
    public synchronized UniqueItem getCurrentUniqueItem(long id) {
        Enumeration it = currentUniqueItems.keys();
        while (it.hasMoreElements()) {
            UniqueItem ui = (UniqueItem) it.nextElement();
            if (ui.getID() == id) {
                return ui;
            }
        }
        return null;
    } // EO getCurrentUniqueItem()

    /**
     * Two full passes, so a primary-ID match anywhere wins over a secondary-ID match.
     * getPrimaryID() is assumed non-null, while the secondary ID may be null because IDCode is the
     * receiver.
     */
    public synchronized UniqueItem getCurrentUniqueItem(String IDCode) {
        // Loop MainID locally
        Enumeration it = currentUniqueItems.keys();
        while (it.hasMoreElements()) {
            UniqueItem ui = (UniqueItem) it.nextElement();
            if (ui.getPrimaryID().equals(IDCode)) {
                return ui;
            }
        }

        // Loop ReferenceID locally
        it = currentUniqueItems.keys();
        while (it.hasMoreElements()) {
            UniqueItem ui = (UniqueItem) it.nextElement();
            if ((IDCode.equals(ui.getSecondaryID()))) {
                return ui;
            }
        }
        return null;
    }

    /**
     * getUniqueItemByIDCodeCheckForORBU
     *
     * @param   businessUnitID long
     *          the unique business-unit ID to select from
     * @param   IDCode String
     *          the IDCode to select the IUniqueItem
     * @return UniqueItem
     *
     * The selected UniqueItem
     */
    public UniqueItem getUniqueItemByIDCodeCheckForORBU(long businessUnitID, String IDCode, boolean checkRag, boolean checkForORBU) throws ServerArchipelException {
        return getUniqueItemByIDCodeCheckForORBU(businessUnitID, IDCode, checkRag, checkForORBU, true, true);
    }

    public UniqueItem getUniqueItemByIDCodeCheckForORBU(long businessUnitID, String IDCode, boolean checkRag, boolean checkForORBU, boolean allowUniqueItemsInStock, boolean checkOnlyForItemsInCirculation) throws ServerArchipelException {
        String currentPlant = getSession().getCurrentBusinessUnit().getPlant().getCode();
        // -1 means no internal processing business unit applies for the current plant.
        long internalBusinessUnitID = (AppServer.getInstance().checkForInternalProcessingBU(currentPlant)) ?
                getSession().getCurrentBusinessUnit().getID() : -1;
        boolean hasCentralStockModule = hasCentralStockModule();
        boolean checkForCurrentBU = true;
        // When IDs are unique across everything, or the plant has the central stock module, the
        // lookup is not restricted to the current business unit.
        if (isOverAllUniqueGarmentID || hasCentralStockModule) {
            checkForCurrentBU = false;
        }

        UniqueItem ui = pdUniqueItem.getUniqueItemByIDCodeCheckForORBU(businessUnitID,
                IDCode,
                checkRag,
                isOverAllUniqueGarmentID,
                true,
                checkForORBU,
                -1L,
                false,
                null,
                internalBusinessUnitID,
                hasCentralStockModule,
                checkForCurrentBU,
                allowUniqueItemsInStock,
                checkOnlyForItemsInCirculation,
                false
        );
        // Every successful lookup is cached. A null result would go into the Hashtable, which
        // throws NullPointerException on a null key.
        this.addUI(ui);
        return ui;
    }

    public UniqueItem getUniqueItemByIDCode(long businessUnitID, String IDCode, boolean checkRag) throws ServerArchipelException {
        return getUniqueItemByIDCode(businessUnitID, IDCode, checkRag, false);
    }

    public UniqueItem getUniqueItemByIDCode(long businessUnitID, String IDCode, boolean checkRag,
                                            boolean isOverAllUniqueGarmentID) throws ServerArchipelException {
        return getUniqueItemByIDCode(businessUnitID, IDCode, checkRag, isOverAllUniqueGarmentID, false);
    }

    public UniqueItem getUniqueItemByIDCode(long businessUnitID,
                                            String IDCode,
                                            boolean checkRag,
                                            boolean isOverAllUniqueGarmentID,
                                            boolean loadAlsoStatusCode,
                                            boolean checkForOrBU) throws ServerArchipelException {
        UniqueItem ui = pdUniqueItem.getUniqueItemByIDCodeCheckForORBU(businessUnitID,
                IDCode,
                checkRag,
                isOverAllUniqueGarmentID,
                loadAlsoStatusCode,
                checkForOrBU);
        this.addUI(ui);
        return ui;
    }

    public UniqueItem getUniqueItemByIDCodeCheckForORPack(long businessUnitID,
                                                          String IDCode,
                                                          boolean checkRag,
                                                          boolean loadAlsoStatusCode,
                                                          boolean checkForOrBU) throws ServerArchipelException {
        String currentPlant = getSession().getCurrentBusinessUnit().getPlant().getCode();
        long internalBusinessUnitID = (AppServer.getInstance().checkForInternalProcessingBU(currentPlant)) ?
                getSession().getCurrentBusinessUnit().getID() : -1;
        boolean hasCentralStockModule = hasCentralStockModule();
        boolean checkForCurrentBU = true;
        if (isOverAllUniqueGarmentID || hasCentralStockModule) {
            checkForCurrentBU = false;
        }
        // Unlike the CheckForORBU variant, this passes false for the over-all-unique flag to the
        // DAO, even though checkForCurrentBU above still honours the field. The last three flags
        // are fixed to true.
        UniqueItem ui = pdUniqueItem.getUniqueItemByIDCodeCheckForORBU(businessUnitID, IDCode, checkRag, false, loadAlsoStatusCode, checkForOrBU,
                -1L, false, null, internalBusinessUnitID, hasCentralStockModule, checkForCurrentBU,
                true, true, true);
        addUI(ui);
        return ui;
    }

    /**
     * Returns false both when the module is absent and when the check fails, since the failure is
     * only logged.
     */
    private boolean hasCentralStockModule() {
        boolean hasCentralStockModule = false;
        try {
            hasCentralStockModule |= AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "CENTRALSTOCK");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        return hasCentralStockModule;
    }

    public UniqueItem getUniqueItemByIDCode(long businessUnitID,
                                            String IDCode,
                                            boolean checkRag,
                                            boolean isOverAllUniqueGarmentID,
                                            boolean checkForOrBU) throws ServerArchipelException {
        return getUniqueItemByIDCode(businessUnitID,
                IDCode,
                checkRag,
                isOverAllUniqueGarmentID,
                false,
                checkForOrBU);
    }

    public ArrayList getShowFlagsPerDialog(int scanType)
            throws ServerArchipelException {

        // refreshFlagList throws IllegalArgumentException for unknown types before the switch
        // below is reached. Both switches must be kept in step when a scan type is added.
        this.refreshFlagList(scanType);

        // Called a second time after refreshFlagList, which already calls it on entry.
        this.getFlagsForMultipleDialogs();

        switch (scanType) {
            case 1:
                return flagOptionsPerDialog.get("InScan");
            case 2:
                return flagOptionsPerDialog.get("OutScan");
            case 3:
                return flagOptionsPerDialog.get("RepairScan");
            case 4:
                return flagOptionsPerDialog.get("RewashScan");
            case 6:
                return flagOptionsPerDialog.get("CheckPointScan");
            case 7:
                return flagOptionsPerDialog.get("ReturnToStock");
            case 13:
                return flagOptionsPerDialog.get("ContainerInScan");
            // Type 14 reads the CheckPointScan entry, while refreshFlagList stores type 14 under
            // StorageScan. The returned list comes from whatever CheckPointScan was last loaded,
            // or is null if it never was.
            case 14:
                return flagOptionsPerDialog.get("CheckPointScan");
            case 15:
                return flagOptionsPerDialog.get("OutScan");
            case 16:
                return flagOptionsPerDialog.get("OutScan");
            case 17:
                return flagOptionsPerDialog.get("OutScan");
            case 18:
                return flagOptionsPerDialog.get("DepositStockScan");
            case 19:
                return flagOptionsPerDialog.get("SoilReceiving");
            case 20:
                return flagOptionsPerDialog.get("OutscanSort");
            case 21:
            case 37:
                return flagOptionsPerDialog.get("Presort");
            case 22:
                return flagOptionsPerDialog.get("OutScanSortBatch");
            case 24:
                return flagOptionsPerDialog.get("PickingScan");
            case 25:
                return flagOptionsPerDialog.get("TreatmentScan");
            case 32:
                return flagOptionsPerDialog.get("AssemblePackScan");
            case 34:
                return flagOptionsPerDialog.get("SortDeviceScan");
            case 53:
                return flagOptionsPerDialog.get("FlagScan");
            case 54:
                return flagOptionsPerDialog.get("OutscanDeliveryLot");
            case 55:
                return flagOptionsPerDialog.get("TemporaryAssignPoolGarments");
            case 23:
            case 26:
            case 27:
            case 33:
            case 35:
            // Type 36 returns null here even though refreshFlagList loads BagTagSortScan for it.
            case 36:
            case 38:
            case 39:
            case 40:
            // Type 47 is accepted here, but refreshFlagList has no case for 47 and throws first.
            case 47:
                    // These ScanTypes do not have flags
                return null;

            default:
                throw new IllegalArgumentException("Scan Type " + scanType + " not known !!!");
        }
    } // EO getShowFlagsPerDialog()

    /**
     * refreshFlagList()
     * Reloads the flag options of the dialog that belongs to the scan type.
     */
    protected void refreshFlagList(int scanType)
            throws ServerArchipelException {

        this.getFlagsForMultipleDialogs();

        switch (scanType) {
            case 1:
                this.flagOptionsPerDialog.put("InScan", pdFlagOptions.getFlagsForDialog("InScan"));
                break;
            case 2:
                this.flagOptionsPerDialog.put("OutScan", pdFlagOptions.getFlagsForDialog("OutScan"));
                break;
            case 3:
                this.flagOptionsPerDialog.put("RepairScan", pdFlagOptions.getFlagsForDialog("RepairScan"));
                break;
            case 4:
                this.flagOptionsPerDialog.put("RewashScan", pdFlagOptions.getFlagsForDialog("RewashScan"));
                break;
            case 6:
                this.flagOptionsPerDialog.put("CheckPointScan", pdFlagOptions.getFlagsForDialog("CheckPointScan"));
                break;
            case 7:
                this.flagOptionsPerDialog.put("ReturnToStock", pdFlagOptions.getFlagsForDialog("ReturnToStock"));
                break;
            case 13:
                this.flagOptionsPerDialog.put("ContainerInScan", pdFlagOptions.getFlagsForDialog("ContainerInScan"));
                break;
            case 14:
                // Stored under StorageScan but loaded from the CheckPointScan dialog's flags.
                this.flagOptionsPerDialog.put("StorageScan", pdFlagOptions.getFlagsForDialog("CheckPointScan"));
                break;
            case 15:
                this.flagOptionsPerDialog.put("OutScan", pdFlagOptions.getFlagsForDialog("OutScan"));
                break;
            case 16:
                this.flagOptionsPerDialog.put("OutScan", pdFlagOptions.getFlagsForDialog("OutScan"));
                break;
            case 17:
                this.flagOptionsPerDialog.put("OutScan", pdFlagOptions.getFlagsForDialog("OutScan"));
                break;
            case 18:
                this.flagOptionsPerDialog.put("DepositStockScan", pdFlagOptions.getFlagsForDialog("DepositStockScan"));
                break;
            case 19:
                this.flagOptionsPerDialog.put("SoilReceiving", pdFlagOptions.getFlagsForDialog("SoilReceiving"));
                break;
            case 20:
                this.flagOptionsPerDialog.put("OutscanSort", pdFlagOptions.getFlagsForDialog("OutscanSort"));
                break;
            case 21:
            case 37:
                this.flagOptionsPerDialog.put("Presort", pdFlagOptions.getFlagsForDialog("Presort"));
                break;
            case 22:
                this.flagOptionsPerDialog.put("OutScanSortBatch", pdFlagOptions.getFlagsForDialog("OutScanSortBatch"));
                break;
            case 53:
                this.flagOptionsPerDialog.put("FlagScan", pdFlagOptions.getFlagsForDialog("FlagScan"));
                break;
            case 54:
                this.flagOptionsPerDialog.put("OutscanDeliveryLot", pdFlagOptions.getFlagsForDialog("OutscanDeliveryLot"));
                break;
            case 32:
                this.flagOptionsPerDialog.put("AssemblePackScan", pdFlagOptions.getFlagsForDialog("AssemblePackScan"));
                break;
            case 24:
                this.flagOptionsPerDialog.put("PickingScan", pdFlagOptions.getFlagsForDialog("PickingScan"));
                break;
            case 25:
                this.flagOptionsPerDialog.put("TreatmentScan", pdFlagOptions.getFlagsForDialog("TreatmentScan"));
                break;
            case 34:
                this.flagOptionsPerDialog.put("SortDeviceScan", pdFlagOptions.getFlagsForDialog("SortDeviceScan"));
                break;
            case 36:
                this.flagOptionsPerDialog.put("BagTagSortScan", pdFlagOptions.getFlagsForDialog("BagTagSortScan"));
                break;
            case 55:
                this.flagOptionsPerDialog.put("TemporaryAssignPoolGarments", pdFlagOptions.getFlagsForDialog("TemporaryAssignPoolGarments"));
                break;
            case 23:
            case 26:
            case 27:
            case 33:
            case 35:
            case 38:
            case 39:
            case 40:
                // These ScanTypes do not have flags
                break;
            default:
                throw new IllegalArgumentException("Scan Type " + scanType + " not known !!!");
        }

    } // EO refreshFlagList()

    /**
     * This function returns all the active sounds and names
     * for the scantype
     */
    public ArrayList getFlagSoundsForDialog(int scantype) throws ServerArchipelException {
        switch (scantype) {
            case 1:
                return pdSound.getAllFlagSoundsForDialog("InScan");
            case 2:
                return pdSound.getAllFlagSoundsForDialog("OutScan");
            case 3:
                return pdSound.getAllFlagSoundsForDialog("RepairScan");
            case 4:
                return pdSound.getAllFlagSoundsForDialog("RewashScan");
            case 6:
                return pdSound.getAllFlagSoundsForDialog("CheckPointScan");
            case 7:
                return pdSound.getAllFlagSoundsForDialog("ReturnToStock");
            case 13:
                return pdSound.getAllFlagSoundsForDialog("ContainerInScan");
            case 14:
                return pdSound.getAllFlagSoundsForDialog("CheckPointScan");
            case 15:
                return pdSound.getAllFlagSoundsForDialog("OutScan");
            case 16:
                return pdSound.getAllFlagSoundsForDialog("OutScan");
            case 17:
                return pdSound.getAllFlagSoundsForDialog("OutScan");
            case 18:
                return pdSound.getAllFlagSoundsForDialog("DepositStockScan");
            case 19:
                return pdSound.getAllFlagSoundsForDialog("SoilReceiving");
            case 54:
                return pdSound.getAllFlagSoundsForDialog("OutscanDeliveryLot");
            case 20:
                return pdSound.getAllFlagSoundsForDialog("OutscanSort");
            case 22:
                return pdSound.getAllFlagSoundsForDialog("OutScanSortBatch");
            case 53:
                return pdSound.getAllFlagSoundsForDialog("FlagScan");
            case 24:
                return pdSound.getAllFlagSoundsForDialog("PickingScan");
            case 25:
                return pdSound.getAllFlagSoundsForDialog("TreatmentScan");
            case 55:
                return pdSound.getAllFlagSoundsForDialog("TemporaryAssignPoolGarments");
            case 21:
            case 37:
                return pdSound.getAllFlagSoundsForDialog("Presort");
            case 32:
                return pdSound.getAllFlagSoundsForDialog("AssemblePackScan");
            case 33:
                return pdSound.getAllFlagSoundsForDialog("IssuebagContentsScan");
            case 34:
                return pdSound.getAllFlagSoundsForDialog("SortDeviceScan");
            case 23:
            case 26:
            // Type 36 has no sounds here, although a BagTagSortScan flag list exists. Types 27 and
            // 47 fall to the default and throw.
            case 35:
            case 36:
            case 38:
            case 39:
            case 40:
                return null;
            default:
                throw new IllegalArgumentException("Scan Type " + scantype + " not known !!!");
        }
    }  // EO getFlagSoundsForDialog()
}
