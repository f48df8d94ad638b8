package obvatia.bl.scan;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.ors.ProductORPack;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every injection its own instance, so inherited fields such as uniqueBundle
 * and flagOptionsPerDialog are not shared between callers.
 */
@Service
@Scope("prototype")
public class ScanProceduresHelper extends GenericScanProcedures {

    /**
     * load scanned item for outscan (delivery) or or-pack
     *
     * @param businessUnitID
     * @param IDCode
     * @return
     * @throws ServerArchipelException
     */
    public UniqueItem getUniqueItemForORPackScan(long businessUnitID,
            String IDCode) throws ServerArchipelException, ScanException {
        Status status;

        UniqueItem uniqueItem = getUniqueItemByIDCodeCheckForORPack(businessUnitID, IDCode,
                true, true, true);

        // pack can't be scanned if it is a component of another pack
        UniqueORPack uniqueORPack = pdProductORPack.isORPackContents(uniqueItem.getID());

        if (uniqueORPack != null) {
            throw new ScanException(res.getString("msgIsContentOfPack")
                    + uniqueORPack.getPrimaryID());
        }

        // load ORPackProduct ---------------------------------------------------
        ProductORPack productOrPack = pdProductORPack.getProductOrPack(uniqueItem.getID());

        // check correct status -------------------------------------------------
        status = new Status();
        status.setStatusType("OR");
        status.setCode("30");


        // load the properties and language depending definitions
        pdStatus.loadByUniqueIndex(status);
        pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());
        if (uniqueItem.getFinishingMethod() != null) {
            pdFinishingMethod.loadInfo(uniqueItem.getFinishingMethod());
        }
        pdStatus.loadInfo(uniqueItem.getStatus());

        // Only sterile values 1 and 0 are checked. Any other value skips the status checks
        // entirely and goes straight to the cool-down check.
        if (productOrPack.getSterile() == 1) {

            if ((uniqueItem.getStatus().getCode().equals("40"))) {

                PackingNote pn = pdUniqueItem.getPackingNoteForUniqueItem(uniqueItem.getID());

                // A note number of 0 counts as not yet on a packing note, so a pack with status 40
                // is still accepted.
                if (pn != null && pn.getNoteNumber() != 0) {
                    throw new ScanException(res.getString("msgPackAlreadyScannedOut")
                            + " " + Long.valueOf(pn.getNoteNumber()).toString()
                            + ". \n" + res.getString("msgPackScanNotAllowed"));
                }
            } else if (!uniqueItem.getStatus().getCode().equals("30")) {
                // any status other than 40 or 30 => not allowed
                throw new ScanException(res.getString("msgStatusOfPack")
                        + uniqueItem.getStatus().getFactoryDescription() + ". \n"
                        + res.getString("msgPackScanNotAllowed"));
            }
        } else if (productOrPack.getSterile() == 0) {
            if (!uniqueItem.getStatus().getCode().equals("20")) {

                throw new ScanException(res.getString("msgStatusOfPack")
                        + uniqueItem.getStatus().getFactoryDescription() + ". \n"
                        + res.getString("msgPackScanNotAllowed"));
            }
        }

        // cool down period
        if (!pdProductORPack.isORPackCooledDown(uniqueItem.getID())) {
            throw new ScanException(res.getString("msgPackNotCooledDown"));
        }

        // set UniqueItemFixedInfo
        UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
        pdUniqueItemFixedInfo.loadInfo(uif);
        uniqueItem.setUniqueItemFixedInfo(uif);

        // flags of all dialogs are loaded, only the OutScan list is used
        getFlagsForMultipleDialogs();
        buildFlagsList(uniqueItem, flagOptionsPerDialog.get("OutScan"));
        return uniqueItem;
    }

    /**
     * load scanned pack and check its pool, business unit and status
     *
     * @param businessUnitID
     * @param IDCode
     * @return
     * @throws ServerArchipelException
     */
    public UniqueItem getUniqueItemForTSORPackScan(long businessUnitID,
            String IDCode) throws ServerArchipelException, ScanException {

        UniqueItem uniqueItem = getUniqueItemByIDCode(businessUnitID, IDCode, true,
                false, true, true);

        // check correct pool and businessUnit
        if (uniqueItem.getPoolItem() != 3) // pack
        {
            throw new ServerArchipelException(res.getString("msgItemNotPack"));
        }


        // The pack must belong to the business unit it was scanned in. The message shows the
        // pack's own unit code.
        if (uniqueItem.getBusinessUnit().getID() != businessUnitID) {
            throw new ServerArchipelException(res.getString("msgDifferentBU")
                    + " " + uniqueItem.getBusinessUnit().getCode());
        }

        // load language dependent info into status
        Status status = new Status(uniqueItem.getStatus().getID());
        pdStatus.loadInfo(status);
        // The description falls back to an empty string when the status has none in the session
        // language.
        String status_descr = status.getDescription(getSession().getCurrentLanguage()) != null
                ? status.getDescription(getSession().getCurrentLanguage()).getDescription() : "";

        // status check


        if (uniqueItem.getStatus().getID()
                != AppServer.getInstance()
                .getStatusID("OR", "20", getSession().getLocale())) {
            throw new ServerArchipelException(res.getString("msgPackStatus")
                    + " " + status_descr);
        }

        return uniqueItem;
    }

    /**
     * load scanned pack that is not a component of another pack
     *
     * @param businessUnitID
     * @param IDCode
     * @return
     * @throws ServerArchipelException
     */
    public UniqueItem getUniqueItemForCRBLORPackScan(long businessUnitID,
            String IDCode) throws ServerArchipelException, ScanException {

        UniqueItem uniqueItem = getUniqueItemByIDCode(businessUnitID, IDCode, true,
                false, true, true);

        // pack can't be scanned if it is a component of another pack
        UniqueORPack uniqueORPack = pdProductORPack.isORPackContents(uniqueItem.getID());

        if (uniqueORPack != null) {
            throw new ScanException(res.getString("msgIsContentOfPack")
                    + uniqueORPack.getPrimaryID());
        }


        // status check.
        Status status = new Status();
        status.setStatusType("OR");
        status.setCode("30");

        // load the properties and language depending definitions
        pdStatus.loadByUniqueIndex(status);

        // set UniqueItemFixedInfo
        UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
        pdUniqueItemFixedInfo.loadInfo(uif);
        uniqueItem.setUniqueItemFixedInfo(uif);

        // flags of all dialogs are loaded, only the OutScan list is used
        getFlagsForMultipleDialogs();
        buildFlagsList(uniqueItem, flagOptionsPerDialog.get("OutScan"));
        return uniqueItem;
    }

    /**
     * load information for bundle scanned for pool outscan
     *
     * @param businessUnitID
     * @param IDCode
     * @param customerID
     * @return
     * @throws ServerArchipelException
     */
    public UniqueBundle getUniqueBundleForPoolOutScan(long businessUnitID,
            String IDCode, long customerID) throws ServerArchipelException, ScanException {

        // This assigns the inherited field rather than a local, so the bundle stays on this helper
        // after the call returns.
        uniqueBundle = pdUniqueBundle
                .getUniqueBundleIDCode(businessUnitID, IDCode);

        if (uniqueBundle.getOutscanDate() != null) {
            throw new ScanException(res.getString("msgBundleScannedAlready"));
        }

        if (uniqueBundle.getCustomer() != null) {
            Customer relatedCustForPN = pdCustomer.getCustomerRelatedInfo(customerID);
            Customer relatedCustForBundle = pdCustomer.getCustomerRelatedInfo(uniqueBundle.getCustomer().getID());
            // modification is true only when none of the four relations holds. For example, with a
            // note customer of 7, a bundle customer of 5 and both related to customer 9, the last
            // clause matches and the scan is allowed.
            boolean modification = (customerID != uniqueBundle.getCustomer().getID() //the customer does not match the delivery note
                    && !(relatedCustForBundle != null && relatedCustForBundle.getID() == customerID) //the customer does not match a customer from the same group
                    && !(relatedCustForPN != null && relatedCustForPN.getID() == uniqueBundle.getCustomer().getID()) //the customer of bundle does not have a customer from the same group
                    && !(relatedCustForPN != null && relatedCustForBundle != null && relatedCustForPN.getID() == relatedCustForBundle.getID())) //the customers of bundle and delivery note are not related to the same customer
                    ;
            if (modification) {
                throw new ScanException(res
                        .getString("msgBundleCustomer")
                        + " "
                        + uniqueBundle.getCustomer().getNumber() + " !");
            }
        }

        long finishingMethodID = -1;
        if (uniqueBundle.getFinishingMethod() != null) {
            finishingMethodID = uniqueBundle.getFinishingMethod().getID();
        }

        // The contract is looked up for the delivery customer, not the bundle customer, and is
        // valid on the current date. A missing finishing method is passed as -1.
        ProductListPerCustomer plpc = pdProductListPerCustomer
                .getProductListPerCustomer(new java.sql.Date(
                        System.currentTimeMillis()), customerID, uniqueBundle
                        .getProduct().getID(), uniqueBundle.getSizeDefinition()
                .getID(), finishingMethodID);


        if (plpc == null) {
            // For company code LAV the exception carries an empty message.
            throw new ScanException(companyCode.equals("LAV") ? "" : res
                    .getString("msgBundleContractProductSize"));
        }

        return uniqueBundle;
    }

    /**
     * load scanned item from unique stock
     *
     * @param IDCode
     * @param checkRag
     * @param isSales
     * @return
     * @throws ServerArchipelException
     */
    public UniqueItemNonPool getUniqueItemFromUniqueStock(String IDCode,
            long customerID, long billToCustomerID,
            long masterAccountID, long commonCustomerID,
            long otherCustomerID, boolean checkRag, boolean isSales) throws ServerArchipelException, ScanException {

        // workOrderOrigin -1 means no origin, so picked items are not accepted by default.
        return getUniqueItemFromUniqueStock(IDCode, customerID, billToCustomerID,
                masterAccountID, commonCustomerID, otherCustomerID, checkRag, isSales, -1);
    }

    public UniqueItemNonPool getUniqueItemFromUniqueStock(String IDCode,
            long customerID, long billToCustomerID,
            long masterAccountID, long commonCustomerID,
            long otherCustomerID, boolean checkRag, boolean isSales,
            int workOrderOrigin) throws ServerArchipelException, ScanException {

        // By default this is not an issue for back order, so a picking location is required.
        return getUniqueItemFromUniqueStock(IDCode, customerID, billToCustomerID,
                masterAccountID, commonCustomerID, otherCustomerID, checkRag, isSales,
                workOrderOrigin, false);
    }

    public UniqueItemNonPool getUniqueItemFromUniqueStock(String IDCode,
            long customerID, long billToCustomerID,
            long masterAccountID, long commonCustomerID,
            long otherCustomerID, boolean checkRag, boolean isSales,
            int workOrderOrigin, boolean issueForBackOrder) throws ServerArchipelException, ScanException {

        UniqueItem ui = getUniqueItemByIDCode(getSession().getCurrentBusinessUnit().getID(),
                IDCode, checkRag,
                AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID());

        pdStatus.loadInfo(ui.getStatus());

        // for work order origins 8 and 9 only statuses 25 and 10 are accepted
        boolean acceptPicked = (workOrderOrigin == 8
                || workOrderOrigin == 9);
        boolean isRegisterPickingFromStock = false;

        // status check
        if (!isSales && acceptPicked && !ui.getStatus().equals(getStatus("25"))
                && !ui.getStatus().equals(getStatus("10"))) {
            throw new ScanException(res.getString("msgGarm_not_accepted0") + " "
                    + ui.getStatus().getFactoryDescription());
        }
        int confirmPickNoScan = 0;
        try {
            // If the setting cannot be read, the error is only logged and the value falls back to
            // 0, so the scan continues.
            confirmPickNoScan = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "CONFIRMPICKNOSCAN");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error SystemSetting changescandate");
            confirmPickNoScan = 0;
        }

        UniqueItemNonPool uniqueItem = new UniqueItemNonPool(ui);
        uniqueItem.setUniqueItemFixedInfo(new UniqueItemFixedInfo(uniqueItem
                .getID()));
        pdUniqueItemFixedInfo.loadInfo(uniqueItem.getUniqueItemFixedInfo());
        if (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
            pdStockRoomLocation.loadInfo(uniqueItem.getUniqueItemFixedInfo()
                    .getStockRoomLocation());
            pdStockRoom.loadInfo(uniqueItem.getUniqueItemFixedInfo()
                    .getStockRoomLocation().getStockRoom());
            isRegisterPickingFromStock = (uniqueItem.getUniqueItemFixedInfo()
                    .getStockRoomLocation().getStockRoom()
                    .isRegisterPickingFromStock());
        }

        // An item gets past this point only if its stock room registers picking and
        // CONFIRMPICKNOSCAN is not 1, or if its status is 10. With no stock room location, only
        // status 10 passes. Every other case is rejected with the same message as the status
        // check.
        if ((isRegisterPickingFromStock && confirmPickNoScan != 1) || ui.getStatus().equals(getStatus("10"))) {
            // an item owned by or related to a customer can only be picked
            // for the searched customer, its bill to, master account,
            // common or other customer


            if (uniqueItem.isCustomerOwned() && uniqueItem.getWearerEmployment() != null) {
                pdWearerEmployment.loadRelatedInfo(uniqueItem.getWearerEmployment());
                if (!(uniqueItem.getCustomer().getID() == customerID || uniqueItem.getCustomer().getID() == billToCustomerID || uniqueItem.getCustomer().getID() == masterAccountID || uniqueItem.getCustomer().getID() == commonCustomerID || uniqueItem.getCustomer().getID() == otherCustomerID)) {
                    throw new ScanException(res.getString("msgOwnedByAnotherCustomer"));
                }
            }
            if (uniqueItem.getRelatedCustomer() != null) {
                pdCustomer.loadInfo(uniqueItem.getRelatedCustomer());
                if (!(uniqueItem.getRelatedCustomer().getID() == customerID || uniqueItem.getRelatedCustomer().getID() == billToCustomerID || uniqueItem.getRelatedCustomer().getID() == masterAccountID || uniqueItem.getRelatedCustomer().getID() == commonCustomerID || uniqueItem.getRelatedCustomer().getID() == otherCustomerID)) {
                    throw new ScanException(res.getString("msgRelatedToAnotherCustomer"));
                }
            }

            if (uniqueItem.getUniqueItemFixedInfo().getQualityGrade() != null) {
                pdQualityGrade.loadInfo(
                        uniqueItem.getUniqueItemFixedInfo().getQualityGrade());
            }

            if (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
                // Normal picking requires a picking location. An issue for back order instead
                // requires a check-in location. Both checks are skipped when the item has no stock
                // room location.
                if (!issueForBackOrder) {
                    isPickingLocation(acceptPicked, uniqueItem);
                } else {
                    isCheckInLocation(acceptPicked, uniqueItem);
                }
            }

            pdProduct.loadInfo(uniqueItem.getProduct());
            pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());

            uniqueItem.setAllUniqueItemModifications(pdUniqueItem
                    .loadAllModifications(uniqueItem.getID()));

            addUI(uniqueItem);

            // a secondary ID code range must be configured when the setting requires it
            int settingSecondaryIDCode = 0;
            try {
                // As above, a failed read is only logged and the value falls back to 0, which
                // never triggers the range check.
                settingSecondaryIDCode = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "SECONDARYIDCODE");
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "Error retrieving SystemSetting SECONDARYIDCODE");
                settingSecondaryIDCode = 0;
            }

            SelectionCriteria sc = new SelectionCriteria();
            long buID = uniqueItem.getBusinessUnit().getID();
            sc.addCondition("packageType", 1, Integer.valueOf(1),
                    9);
            sc.addCondition("businessUnit", 1, Long.valueOf(buID),
                    9);
            sc.addCondition("primaryID", 1, Boolean.valueOf(false), 9);
            ArrayList secIDConfiguration = pdUniqueIdConfiguration.getCollection(sc);
            // This throws only when no secondary ID configuration exists and either the setting is
            // 2, or the setting is 1 and the wearer has a garment dispenser. A setting of 0,
            // including the fallback after a failed read, never throws.
            if ((secIDConfiguration == null || secIDConfiguration.size() == 0)
                    && ((settingSecondaryIDCode == 1 && uniqueItem != null && uniqueItem.getWearerEmployment() != null && uniqueItem.getWearerEmployment().getGarmentDispenser() != null)
                    || (settingSecondaryIDCode == 2))) {
                throw new ScanException(res.getString("msgError_NO_IDCODE_RANGE_SECONDARY"));
            }

        } else {
            throw new ScanException(res.getString("msgGarm_not_accepted0") + " "
                    + ui.getStatus().getFactoryDescription());
        }

        return uniqueItem;
    }

    private void isPickingLocation(boolean acceptPicked, UniqueItemNonPool uniqueItem)
            throws ServerArchipelException, ScanException {
        pdLocationType.loadInfo(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation()
                .getLocationType());
        // When acceptPicked is true, any location type is accepted.
        if (!acceptPicked
                && !uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getLocationType()
                .isPickingLocation()) {
            throw new ScanException(res.getString("msgNonPickingLocation"));
        }
    }

    private void isCheckInLocation(boolean acceptPicked, UniqueItemNonPool uniqueItem)
            throws ServerArchipelException, ScanException {
        pdLocationType.loadInfo(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation()
                .getLocationType());
        // Unless picked items are accepted, the location must be a non-picking location whose type
        // code is CHECKIN.
        if (!acceptPicked && (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation()
                .getLocationType().isPickingLocation()
                || !"CHECKIN".equals(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation()
                .getLocationType().getCode()))) {
            throw new ScanException(res.getString("msgNonCheckInLocation"));
        }
    }

    /**
     * load scanned item with its repair pointers
     *
     * @param businessUnitID
     * @param IDCode
     * @return
     * @throws ServerArchipelException
     */
    protected UniqueItem getUniqueItemForRepairPointer(long businessUnitID, String IDCode)
            throws ServerArchipelException, ScanException {

        // get repair flag ------------------------------------------------------
        Flag flagRepair = getAutomaticFlag(3);
        // Without the automatic repair flag no repair pointers can be selected, so the scan stops
        // before the item is loaded.
        if (flagRepair == null) {
            throw new ScanException(res.getString("msgAuto_flag_for_repair"));
        }

        UniqueItem uniqueItem = getUniqueItemByIDCode(businessUnitID, IDCode, true);
        pdStatus.loadInfo(uniqueItem.getStatus());
        // Only statuses 20 and 30 are accepted.
        if (!uniqueItem.getStatus().equals(getStatus("20"))
                && !uniqueItem.getStatus().equals(getStatus("30"))) {
            throw new ScanException(res.getString("msgItem_is_not_in"));
        }

        pdProduct.loadInfo(uniqueItem.getProduct());
        // A model without its own image takes its parent's image, which is copied onto the product
        // object held in memory.
        if (uniqueItem.getProduct().getImage() == null && uniqueItem.getProduct().isModel()) {
            pdProduct.loadInfo(uniqueItem.getProduct().getParentProduct());
            uniqueItem.getProduct().setImage(uniqueItem.getProduct().getParentProduct().getImage());
        }

        if (uniqueItem.getProduct().getImage() == null) {
            throw new ScanException(res.getString("msgNo_image_available_"));
        }

        // load image of the product
        try {
            pdImage.load(uniqueItem.getProduct().getImage());
        } catch (Exception e) {
            throw new ScanException(res.getString("msgNo_image_available_"));
        }

        // Only repair pointers carrying the automatic repair flag are attached.
        uniqueItem.setAllRepairPointers(pdUniqueItem.getRepairPointers(uniqueItem
                .getID(), flagRepair.getID()));
        return uniqueItem;
    }

    protected UniqueItem getUniqueItemForPutFlag(long businessUnitID, String IDCode)
            throws ServerArchipelException, ScanException {

        UniqueItem uniqueItem = getUniqueItemByIDCode(businessUnitID, IDCode, true);
        pdStatus.loadInfo(uniqueItem.getStatus());
        // The same status rule as for repair pointers applies: only 20 or 30.
        if (!uniqueItem.getStatus().equals(getStatus("20"))
                && !uniqueItem.getStatus().equals(getStatus("30"))) {
            throw new ScanException(res.getString("msgItem_is_not_in"));
        }

        return uniqueItem;
    }

    /**
     * Finds a unique item related information on scan.
     *
     * @param IDCode Scanned barcode
     * @param scanType indicates type of scan
     * @return UniqueItemScanInfo information found on scanned id code
     * @throws ServerArchipelException
     */
    public UniqueItemScanInfo getUniqueItemInfoForScan(String IDCode,
            int scanType) throws ServerArchipelException, ScanException {
        // -1L means no pick list.
        return getUniqueItemInfoForScan(IDCode, scanType, -1L);
    }

    /**
     * Finds a unique item relevant information based on scan type.
     *
     * @param IDCode Scanned barcode
     * @param scanType indicates type of scan
     * @param pickListID id of the pick list currently processed or modified
     * @return UniqueItemScanInfo information found on scanned id code
     * @throws ServerArchipelException
     */
    public UniqueItemScanInfo getUniqueItemInfoForScan(String IDCode, int scanType, long pickListID) throws ServerArchipelException, ScanException {
        return getUniqueItemInfoForScan(IDCode, scanType, pickListID, -1L);
    }

    public UniqueItemScanInfo getUniqueItemInfoForScan(
            String IDCode,
            int scanType,
            long pickListID,
            long customerID) throws ServerArchipelException, ScanException {
        return getUniqueItemInfoForScan(IDCode, scanType, pickListID, customerID, null);
    }

    public UniqueItemScanInfo getUniqueItemInfoForScan(
            String IDCode,
            int scanType,
            long pickListID,
            long customerID,
            ArrayList routeControls) throws ServerArchipelException, ScanException {
        // The remaining arguments default to false and three values of -1L.
        return getUniqueItemInfoForScan(IDCode, scanType, pickListID, customerID,
                routeControls, false, -1L, -1L, -1L);
    }
}
