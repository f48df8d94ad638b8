package obvatia.bl.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.GeneralUserInstruction;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.cache.CacheManager;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDGeneralUserInstruction;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.scan.IPDEmblemHistory;
import obvatia.dal.scan.IPDIssueHistory;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.dto.scan.DTOUniqueItemInfoForScansAndCounts;
import obvatia.dto.scan.DTOUniqueItemReturnToStock;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * business logic for master data of a Unique Item
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ScanMgr extends GenericManager implements IScanMgr {
    private transient IPDUniqueItem pdUniqueItem;
    private transient IPDUniqueItemNonPool pdUniqueItemNonPool;

    private transient IPDDistributionPoint pdDistributionPoint;
    private transient IPDCustomer pdCustomer;
    private transient IPDUniqueItemFlag pdUniqueItemFlag;
    private transient IPDEmblemHistory pdEmblemHistory;
    private transient IPDIssueHistory pdIssueHistory;
    private transient IPDUniqueItemRoute pdUniqueItemRoute;
    private transient IPDStop pdStop;
    private transient IPDRoute pdRoute;
    private transient IPDCustomerActivities pdCustomerActivities;
    private transient IPDGeneralUserInstruction pdGeneralUserInstruction;
    private transient IPDLanguage pdLanguage;

    /**
     * Get active Unique Item Info by the input id code
     *
     * @param IDCode                  input id code String
     * @return required Unique Item Info
     * @throws ScanException
     * @throws ServerArchipelException
     */
    @AbsTransactional(throwToCaller = ScanException.class)
    public PersistentObject getUniqueItemInforForScansAndCounts(
            String IDCode, long processingBusinessUnitId, long internalBusinessUnitId)
            throws ScanException, ServerArchipelException {
        DTOUniqueItemInfoForScansAndCounts dto = null;
        String msg = "";
        Plant plant = this.getSession().getCurrentBusinessUnit().getPlant();
        boolean isOverAllUniqueGarmentID = AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID();
        boolean hasInternalCalc = AppServer.getInstance().hasModule(plant.getCode(), "INTERNALCALC");
        // Without the INTERNALCALC module the internal business unit is passed as -1 so the item
        // lookup does not filter on it.
        long internalBUID = internalBusinessUnitId;
        if (!hasInternalCalc) {
            internalBUID = -1;
        }
        UniqueItem ui = null;
        try {
            boolean hasCentralStock = false;
            // A failure to read the CENTRALSTOCK module is only logged and treated as "no central
            // stock", so the scan still goes on with the narrower business unit check.
            try {
                hasCentralStock = AppServer.getInstance().hasModule(this.getSession().getCurrentBusinessUnit().getPlant().getCode(), "CENTRALSTOCK");
            } catch (Exception ex) {
                hasCentralStock = false;
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }

            boolean checkForCurrentBU = true;
            // When garment ids are unique over all business units, or the plant has central stock,
            // the lookup is not limited to the current business unit, since the item may be held
            // by another one.
            if (isOverAllUniqueGarmentID || hasCentralStock) {
                checkForCurrentBU = false;
            }

            ui = pdUniqueItem.getUniqueItemByIDCodeCheckForORBU(processingBusinessUnitId, IDCode, false,
                    isOverAllUniqueGarmentID, false, false, -1, false, null, internalBUID, hasCentralStock, checkForCurrentBU);

        } catch (NoDataFoundException e) {
            ui = null;
        }
        if (ui == null) {
            return null;
        } else {
            UniqueItemRoute uir = new UniqueItemRoute(ui.getID());
            // Route info is optional for the scan; if loading it fails the item keeps no route,
            // and the DTO later falls back to the next delivery date.
            try {
                pdUniqueItemRoute.loadInfo(uir, false);
                // The planned outgoing route takes precedence over the last outgoing route, which
                // matches the order used when the DTO route fields are filled below.
                if (uir.getPlannedOutRoute() != null) {
                    pdRoute.loadInfo(uir.getPlannedOutRoute());
                } else if (uir.getLastOutRoute() != null) {
                    pdRoute.loadInfo(uir.getLastOutRoute());
                }
                ui.setUniqueItemRoute(uir);
            } catch (Exception e) {
                ui.setUniqueItemRoute(null);
            }
        }

        dto = new DTOUniqueItemInfoForScansAndCounts();
        DeliveryPoint delPoint = null;
        DistributionPoint dip = null;
        Customer cust = null;

        // Pool item 0 means the item is still in corner stock, so it cannot be scanned or counted
        // and the user gets a stock message.
        if (ui.getPoolItem() == 0) {// if unique item is still in corner stock
            ABSResourceBundle bundle = getResourceBundle("PersistenceDelegateMessages_Res");
            String message = bundle.getString("msgItemStillStock");
            throw new ServerArchipelException(message);
        }

        // Non pool items take their delivery point from the wearer employment, checked in order:
        // direct delivery point, then the garment dispenser's, then the locker's. Pool items take
        // it from their distribution point.
        if (ui instanceof UniqueItemNonPool) {
            pdUniqueItemNonPool.loadDetails((UniqueItemNonPool) ui);

            WearerEmployment wEmp = ((UniqueItemNonPool) ui).getWearerEmployment();

            if (wEmp.getDeliveryPoint() != null)
                delPoint = wEmp.getDeliveryPoint();
            else if (wEmp.getGarmentDispenser() != null)
                delPoint = wEmp.getGarmentDispenser().getDeliveryPoint();
            else if (wEmp.getLocker() != null)
                delPoint = wEmp.getLocker().getDeliveryPoint();

            dip = wEmp.getDistributionPoint();
            cust = wEmp.getWearer().getCustomer();
        } else {
            pdUniqueItem.loadInfo(ui);
            if (((UniqueItemPool) ui).getDistributionPoint() != null) {
                pdDistributionPoint.loadRelatedInfo(((UniqueItemPool) ui).getDistributionPoint());
            }
            dip = ((UniqueItemPool) ui).getDistributionPoint();
            if (dip != null) {
                delPoint = dip.getDeliveryPoint();
                // For pool items with a distribution point, the customer comes from the department
                // and cust stays null, so the block below resets the customer id and number to -1
                // again.
                dto.setCustomerId(dip.getDepartment().getCustomer().getID());
                dto.setCustomerNumber(dip.getDepartment().getCustomer().getNumber());
            } else if (ui.getCustomer() != null) {
                cust = pdCustomer.getCustomerMinimalInfo(ui.getCustomer().getID());
            }
        }
        // With internal calculation, a customer who has no processed and internal activities for
        // this pair of business units is refused with a ScanException.
        if (hasInternalCalc && cust != null
                && !pdCustomerActivities.hasCustomerActivitiesProcessedAndInternal(cust.getID(),
                processingBusinessUnitId, internalBusinessUnitId)) {
            throw new ScanException(getResourceBundle().getString("msgNoCustomerActivities"));
        }
        dto.setDeliveryPointId(delPoint != null ? delPoint.getID() : -1);
        // If no distribution point object was loaded, the id stored on the item itself is used.
        dto.setDistributionPointId(dip == null ? ui.getDistributionPointID() : dip.getID());
        dto.setDepartmentId(dip != null && dip.getDepartment() != null ? dip.getDepartment().getID() : -1);

        if (cust == null) {
            dto.setCustomerId(-1);
            dto.setCustomerNumber(-1);
            dto.setCustomerName(null);
        } else {
            dto.setCustomerId(cust.getID());
            dto.setCustomerNumber(cust.getNumber());
            dto.setCustomerName(cust.getName());
        }

        // A planned out date wins even when no planned route is set; in that case only the date is
        // filled and the route id stays at its default.
        if (ui.getUniqueItemRoute() != null && ui.getUniqueItemRoute().getPlannedOutDate() != null) {
            if (ui.getUniqueItemRoute().getPlannedOutRoute() != null) {
                dto.setRouteId(ui.getUniqueItemRoute().getPlannedOutRoute().getID());
                dto.setRouteNumber(ui.getUniqueItemRoute().getPlannedOutRoute().getRouteNumber());
                dto.setRouteDescription(ui.getUniqueItemRoute().getPlannedOutRoute().getDescription());
            }
            dto.setRouteDate(ui.getUniqueItemRoute().getPlannedOutDate());
        } else if (ui.getUniqueItemRoute() != null && ui.getUniqueItemRoute().getLastOutRoute() != null) {
            dto.setRouteId(ui.getUniqueItemRoute().getLastOutRoute().getID());
            dto.setRouteNumber(ui.getUniqueItemRoute().getLastOutRoute().getRouteNumber());
            dto.setRouteDescription(ui.getUniqueItemRoute().getLastOutRoute().getDescription());
            dto.setRouteDate(ui.getUniqueItemRoute().getLastOutDate());
        } else {
            dto.setRouteId(-1);
            dto.setRouteNumber(-1);
            dto.setRouteDescription("");
            dto.setRouteDate(null);
        }

        Date sysDate = new Date(System.currentTimeMillis());
        // When no route date is known but a customer is, the next delivery date from the contract
        // service is used, starting today.
        if (dto.getRouteDate() == null && dto.getCustomerId() > 0) {
            Date nextDeliveryDate = contractService.getNextDeliveryDateWithRouteStop(sysDate,
                    dto.getCustomerId(), -1, 2, true, dto.getDeliveryPointId());

            dto.setRouteDate(nextDeliveryDate);
        }
        boolean existsActiveStopInRsc = false;
        // The active stop check only runs with a real route, a date and a customer; otherwise the
        // flag stays false.
        if (dto.getRouteId() > 0 && dto.getRouteDate() != null && dto.getCustomerId() > 0) {
            existsActiveStopInRsc = pdStop.getActiveStop(dto.getRouteId(), dto.getRouteDate(),
                    dto.getCustomerId(), dto.getDeliveryPointId()) > 0;
        }
        dto.setExistsActiveStopInRsc(existsActiveStopInRsc);

        if (dto.getRouteDate() != null) {
            int noDaysUserInstrScAndCount = AppServer.getInstance().getIntSettingValue(plant, "NODAYSUSERINSTRSCANDCOUNT");
            // The user instruction is only looked up when the setting is positive and the route
            // date lies after today by more than that many days. For example, with a setting of 3
            // and a route date 5 days ahead, the instruction is shown.
            if (noDaysUserInstrScAndCount > 0 && ABSUtil.compareSQLDates(sysDate, dto.getRouteDate()) < 0) {

                int daysInBetween = ABSUtil.getNoDaysInBetween(sysDate, dto.getRouteDate());
                if (daysInBetween > noDaysUserInstrScAndCount) {
                    String code = AppServer.getInstance().getStringSettingValue(plant, "SCANANDCOUNTUSERINSTR");
                    // A missing SCANANDCOUNTUSERINSTR setting is reported in the message, and that
                    // message is kept over any later one because each later step only sets the
                    // message when it is still null.
                    if (code == null || "".equals(code.trim())) {
                        msg = "SCANANDCOUNTUSERINSTR " + this.getResourceBundle().getString("msgEmptySysSetting");
                        dto.setMessage(msg);
                    }
                    GeneralUserInstruction instr = pdGeneralUserInstruction.getGeneralUserInstructionsForCode(code, sysDate);
                    if (instr == null) {
                        msg = this.getResourceBundle().getString("msgNoActiveUserInstruction") + " " + code + "";
                        dto.setMessage(dto.getMessage() == null ? msg : dto.getMessage());
                    } else {
                        DescriptionObject dObj = instr.getInstruction(this.getSession().getCurrentLanguage());
                        msg = dObj == null ? null : dObj.getDescription();
                        // If the text is empty in the session language, the English (US) languages
                        // are tried one by one until a non-empty description turns up.
                        if (msg == null || "".equals(msg.trim())) {
                            ArrayList<Language> additionalLanguages = this.pdLanguage.getAllLanguagesForCode("EN", "US");
                            if (additionalLanguages != null && additionalLanguages.size() > 0) {
                                Iterator<Language> it = additionalLanguages.iterator();
                                Language lang = null;
                                while (it.hasNext() && (msg == null || "".equals(msg.trim()))) {
                                    lang = it.next();
                                    dObj = instr.getInstruction(lang);
                                    msg = dObj == null ? null : dObj.getDescription();
                                }
                            }
                        }
                        // An instruction that has no text in any of the tried languages gives an
                        // "empty user instruction" message that names the code.
                        if (msg == null || "".equals(msg.trim())) {
                            msg = this.getResourceBundle().getString("msgEmptyUserInstruction") + " " + code + "";
                            dto.setMessage(dto.getMessage() == null ? msg : dto.getMessage());
                        }
                        dto.setMessage(dto.getMessage() == null ? msg : dto.getMessage());
                    }
                }
            }
        }

        // The message is never left null: if no step set it, msg is used, which is still "" when
        // no instruction check ran.
        dto.setMessage(dto.getMessage() == null ? msg : dto.getMessage());

        return dto;
    }

    /**
     * Same stop check as in getUniqueItemInforForScansAndCounts, for a route date passed as a
     * long; it returns false when any key value is missing.
     */
    public boolean existsActiveStopInRsc(long routeId, long dateL, long customerId, long deliveryPointId) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(dateL);
        if (routeId > 0 && date != null && customerId > 0) {
            return pdStop.getActiveStop(routeId, date, customerId, deliveryPointId) > 0;
        }
        return false;
    }

    /**
     * Get the Expected Unique Items
     *
     * @throws ServerArchipelException
     */
    public ArrayList getExpectedUniqueItems(
            long ldateOfNextDelivery, long customerID, long departmentID, long routeID,
            boolean showAllInOutscanSort, String batchNumber, long processingBusinessUnitID, long processingPlantDepartmentID,
            long internalBusinessUnitID, long internalPlantDepartmentID, int plantDepartmentSelection, boolean isGarmentBatchSort) throws ServerArchipelException {
        Date dateOfNextDelivery = ABSUtil.fromLongToDate(ldateOfNextDelivery);
        return pdUniqueItem.getExpectedUniqueItems(
                dateOfNextDelivery, customerID, departmentID, routeID, showAllInOutscanSort, batchNumber, processingBusinessUnitID, processingPlantDepartmentID,
                internalBusinessUnitID, internalPlantDepartmentID, plantDepartmentSelection, isGarmentBatchSort);
    }

    /**
     * Get the count of Unique Items that satisfy the criteria for mass application of the specified flag
     *
     * @param bPutFlag   true if flag is to be applied, false if flag is to be removed from Unique Items
     * @param flag       the flag itself
     * @param lflagDate  the starting date of the Unique Item Flag
     * @param filter     the filter to use for Unique Items selection
     * @param flagRemark Unique Item flag explanatory remark
     * @return the number of UniqueItems that satisfy the criteria
     * @throws ServerArchipelException if a data access problem occurs
     */
    public long getCountForUniqueItemsFlag(boolean bPutFlag, Flag flag, String flagRemark, long lflagDate, UniqueItemsSelectFilter filter)
            throws ServerArchipelException {
        Date flagDate = ABSUtil.fromLongToDate(lflagDate);
        return pdUniqueItemFlag.getCountForUniqueItemsFlag(bPutFlag, flag, flagRemark, flagDate, filter);
    }

    /**
     * Apply the specified flag to all Unique Items that satisfy the filter criteria
     *
     * @param pl         callback to procedure call method
     * @param bPutFlag   true if flag is to be applied, false if flag is to be removed from Unique Items
     * @param flag       the flag itself
     * @param lflagDate  the starting date of the Unique Item Flag
     * @param filter     the filter to use for Unique Items selection
     * @param flagRemark Unique Item flag explanatory remark
     * @throws ServerArchipelException if a data access problem occurs
     */
    @AbsTransactional(doCommit = true)
    public void putUniqueItemsFlag(CallbackObject pl, boolean bPutFlag, Flag flag, String flagRemark, long lflagDate, UniqueItemsSelectFilter filter)
            throws ServerArchipelException {
        Date flagDate = ABSUtil.fromLongToDate(lflagDate);
        pdUniqueItemFlag.putUniqueItemsFlag(pl, bPutFlag, flag, flagRemark, flagDate, filter);
    }

    /**
     * Get Unique Item for Return to Stock by specified id code
     *
     * @param idCodeStr the specified id code to be loaded
     * @return the specified Unique Item
     * @throws ServerArchipelException if a data access problem occurs
     */
    @AbsTransactional(throwToCaller = ScanException.class)
    public PersistentObject getUniqueItemForReturnToStock(String idCodeStr) throws ServerArchipelException, ScanException {
        return Main.getBean(ReturnToStockOrRagProcess.class).getUniqueItemForReturnToStock(idCodeStr);
    }

    /**
     * Return To Stock a specified Unique Item after detaching its emblems
     *
     * @param uniqueitem                              the Unique Item
     * @param prevSize                                for upsize, the size that was associated with the UI before
     * @param enteredPercentage                       the entered residual value percentage
     * @param calculatedPercentage                    the residual value percentage to be used for the calculations
     * @param normLifeTime                            Norm lifetime of the garment
     * @param prevQuality                             Previous quality grade of a Unique Item - if changed
     * @param scanFlags                               list of flags to be assigned to the UniqueItem
     * @param createWearerGarmBudgetTrans             true if wearer budget transactions are to be created
     * @param plpc                                    required Product List Per Customer
     * @param action                                  the specified Return To Stock Action
     * @param replacementWorkOrderID                  the ID of the replacement Work Order
     * @param residualValueHistoryTransactionType     the cause for the residual value transaction
     * @throws ServerArchipelException if a data access problem occurs
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void returnToStockUniqueItem(UniqueItem uniqueitem, SizeDefinition prevSize, double enteredPercentage, double calculatedPercentage, int normLifeTime,
                                        QualityGrade prevQuality, ArrayList scanFlags, boolean createWearerGarmBudgetTrans,
                                        ProductListPerCustomer plpc, int action, long replacementWorkOrderID, int residualValueHistoryTransactionType) throws ServerArchipelException {
        //detach all emblems of the unique item

        if (uniqueitem.getAllEmblems() != null && uniqueitem.getAllEmblems().size() > 0) {
            for (Iterator it = uniqueitem.getAllEmblems().iterator(); it.hasNext(); ) {
                UniqueItemEmblem uie = (UniqueItemEmblem) it.next();
                scanService.detachUniqueEmblem(uniqueitem, uie, null);
            }
        }
        getScanProcedures().returnToStockUniqueItem(uniqueitem, prevSize, enteredPercentage, calculatedPercentage, normLifeTime, prevQuality, scanFlags, createWearerGarmBudgetTrans, plpc, action, replacementWorkOrderID, residualValueHistoryTransactionType);
    }

    @Override
    public void returnToStockUniqueItemInBatch(List<DTOUniqueItemReturnToStock> uniqueitemDTOList) throws ServerArchipelException {
        for (DTOUniqueItemReturnToStock uniqueitemDTO : uniqueitemDTOList) {
            UniqueItem ui = uniqueitemDTO.getUniqueItem();
            ui.getUniqueItemFixedInfo().setStockRoomLocation(uniqueitemDTO.getStandardLocation());
            // Emblems are cleared before the call so returnToStockUniqueItem skips its emblem
            // detach loop for batch returns.
            ui.setAllEmblems(null);
            // The call goes through self(this) rather than this so that the proxy applies the
            // REQUIRES_NEW transaction of returnToStockUniqueItem, giving each item its own
            // commit; a failure on one item does not roll back the items already returned.
            this.self(this).returnToStockUniqueItem(ui, ui.getSizeDefinition(), uniqueitemDTO.getResidualValuePercentage(),
                    uniqueitemDTO.getResidualValuePercentage(), -1, ui.getUniqueItemFixedInfo().getQualityGrade(), null, false,
                    uniqueitemDTO.getResidualPlpc(), uniqueitemDTO.getReturnAction(), -1, 2);
        }
    }

    @Override
    public void ragUniqueItemInBatch(List<DTOUniqueItemReturnToStock> uniqueitemDTOList, RagReason ragReason) throws ServerArchipelException {
        for (DTOUniqueItemReturnToStock uniqueitemDTO : uniqueitemDTOList) {
            UniqueItem ui = uniqueitemDTO.getUniqueItem();
            // Emblems are cleared here as well, keeping the batch rag from touching emblem data.
            ui.setAllEmblems(null);
            // Same as above, calling through self(this) so each rag runs in its own new
            // transaction. Status code "20" selects residual value transaction type 3, every other
            // status uses 4; a wearer budget transaction is created only for items that are not
            // customer owned.
            this.self(this).ragUniqueItem(ui, ui.getSizeDefinition(), uniqueitemDTO.getResidualValuePercentage(),
                    uniqueitemDTO.getResidualValuePercentage(), -1, ragReason, ui.getUniqueItemFixedInfo().getQualityGrade(), null,
                    !ui.isCustomerOwned(), uniqueitemDTO.getResidualPlpc(), uniqueitemDTO.getReturnAction(), -1,
                    ui.getStatus().getCode().equals("20") ? 3 : 4);
        }
    }

    @AbsTransactional(doCommit = true)
    public void ragUniqueItemForOutscanSortBatch(long uniqueitemID, RagReason ragReason, ReasonCode reasonCode)
            throws ServerArchipelException {

        int normLifeTime = 0;
        double calculatedPercentage = 0;
        boolean createGarmentBugetTrans = false;
        UniqueItem uniqueItem = (UniqueItem) scanService.getUniqueItemOnTrans(uniqueitemID);
        ProductListPerCustomer plpc = null;
        SizeDefinition size = uniqueItem.getSizeDefinition();
        QualityGrade prevQuality = uniqueItem.getUniqueItemFixedInfo().getQualityGrade();
        // Only non pool items have their norm lifetime, residual percentage and product list
        // computed from the reason code; pool items are ragged with 0, 0 and no product list.
        if (uniqueItem instanceof UniqueItemNonPool) {
            ArrayList normValueAndResValue = getScanProcedures().
                    determineResidualValue(uniqueItem, reasonCode, new Date(System.currentTimeMillis()));
            // The list from determineResidualValue is read by position: 0 is the norm lifetime, 1
            // the residual percentage, 2 the product list per customer.
            normLifeTime = ((Integer) normValueAndResValue.get(0)).intValue();
            calculatedPercentage = ((Double) normValueAndResValue.get(1)).doubleValue();
            plpc = (ProductListPerCustomer) normValueAndResValue.get(2);
        }

        // The wearer garment budget transaction is created only when the item's customer has the
        // wearer garments budget setting.
        if (uniqueItem.getCustomer() != null) {
            Customer customer = new Customer();
            customer.setID(uniqueItem.getCustomer().getID());
            pdCustomer.loadInfo(customer);
            createGarmentBugetTrans = customer.isWearerGarmentsBudget();
        }
        scanService.ragUniqueItemOnTrans(uniqueItem, size, calculatedPercentage, calculatedPercentage, normLifeTime,
                ragReason, reasonCode, prevQuality, null, createGarmentBugetTrans, plpc, -1);
    }

    /**
     * Rag a specified Unique Item and Update all related information (Ignore Reason Code!)
     *
     * @param uniqueitem                          the Unique Item
     * @param prevSize                            for upsize, the size that was associated with the UI before
     * @param enteredPercentage                   the entered residual value percentage
     * @param calculatedPercentage                the residual value percentage to be used for the calculations
     * @param normLifeTime                        Norm lifetime of the garment
     * @param ragReason                           RAG Reason of this Unique Item been scanned as Rag
     * @param prevQuality                         Previous quality grade of a Unique Item - if changed
     * @param scanFlags                           list of flags to be assigned to the UniqueItem
     * @param createWearerGarmBudgetTrans         true if wearer budget transactions are to be created
     * @param plpc                                required Product List Per Customer
     * @param action                              the specified Return To Stock Action
     * @param workOrderReplacementID              the ID of the replacement Work Order
     * @param residualValueHistoryTransactionType the cause for the residual value transaction
     * @throws ServerArchipelException if a data access problem occurs
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void ragUniqueItem(UniqueItem uniqueitem, SizeDefinition prevSize, double enteredPercentage,
                              double calculatedPercentage, int normLifeTime, RagReason ragReason,
                              QualityGrade prevQuality, ArrayList scanFlags, boolean createWearerGarmBudgetTrans,
                              ProductListPerCustomer plpc, int action, long workOrderReplacementID, int residualValueHistoryTransactionType)
            throws ServerArchipelException {
        // This variant passes a null reason code to the full ragUniqueItem, running in its own new
        // transaction.
        this.ragUniqueItem(uniqueitem, prevSize, enteredPercentage, calculatedPercentage, normLifeTime, ragReason, null,
                prevQuality, scanFlags, createWearerGarmBudgetTrans, plpc, action, workOrderReplacementID, residualValueHistoryTransactionType);
    }

    /**
     * Rag a specified Unique Item and Update all related information
     *
     * @param uniqueitem                          the Unique Item
     * @param prevSize                            for upsize, the size that was associated with the UI before
     * @param enteredPercentage                   the entered residual value percentage
     * @param calculatedPercentage                the residual value percentage to be used for the calculations
     * @param normLifeTime                        Norm lifetime of the garment
     * @param ragReason                           RAG Reason of this Unique Item been scanned as Rag
     * @param reasonCode                          Reason Code of this Unique Item been scanned as Rag
     * @param prevQuality                         Previous quality grade of a Unique Item - if changed
     * @param scanFlags                           list of flags to be assigned to the UniqueItem
     * @param createWearerGarmBudgetTrans         true if wearer budget transactions are to be created
     * @param plpc                                required Product List Per Customer
     * @param action                              the specified Return To Stock Action
     * @param workOrderReplacementID              the ID of the replacement Work Order
     * @param residualValueHistoryTransactionType the cause for the residual value transaction
     * @throws ServerArchipelException if a data access problem occurs
     */
    @AbsTransactional(doCommit = true)
    public void ragUniqueItem(UniqueItem uniqueitem, SizeDefinition prevSize, double enteredPercentage, double calculatedPercentage,
                              int normLifeTime, RagReason ragReason, ReasonCode reasonCode,
                              QualityGrade prevQuality, ArrayList scanFlags, boolean createWearerGarmBudgetTrans,
                              ProductListPerCustomer plpc, int action, long workOrderReplacementID, int residualValueHistoryTransactionType)
            throws ServerArchipelException {
        scanService.ragUniqueItemOnTrans(uniqueitem, prevSize, enteredPercentage, calculatedPercentage, normLifeTime,
                ragReason, reasonCode, prevQuality, scanFlags, createWearerGarmBudgetTrans,
                plpc, action, workOrderReplacementID, residualValueHistoryTransactionType);
    }

    /**
     * Get All EmblemHistorys according to the specified Selection Criteria
     *
     * @param sc Selection criteria
     * @return EmblemHistory list
     * @throws ServerArchipelException if a data access problem occurs
     */
    public ArrayList getAllEmblemHistorys(SelectionCriteria sc) throws ServerArchipelException {
        // Object caching is switched on for the transaction before the collection is loaded.
        Transaction.startCaching(CacheManager.OBJECTS);
        return pdEmblemHistory.getCollection(sc);
    }

    /**
     * Get EmblemHistory Details according to the specified Selection Criteria
     *
     * @param sc Selection criteria
     * @return EmblemHistory Details list
     * @throws ServerArchipelException if a data access problem occurs
     */
    public ArrayList getDetailsEmblemHistory(SelectionCriteria sc) throws ServerArchipelException {
        return pdEmblemHistory.dynamicGetCollection(sc);
    }

    /**
     * Save an instance of the EmblemHistory specified.
     *
     * @param obj Specified instance
     * @throws ServerArchipelException if a data access problem occurs
     */
    @AbsTransactional(doCommit = true)
    public void updateEmblemHistory(EmblemHistory obj) throws ServerArchipelException {
        pdEmblemHistory.store(obj);
    }

    /**
     * Get All IssueHistorys according to the specified Selection Criteria
     *
     * @param sc the Selection criteria
     * @return IssueHistory list
     * @throws ServerArchipelException if a data access problem occurs
     */
    public ArrayList getAllIssueHistorys(SelectionCriteria sc) throws ServerArchipelException {
        // Object caching is switched on for the transaction before the collection is loaded.
        Transaction.startCaching(CacheManager.OBJECTS);
        return pdIssueHistory.getCollection(sc);
    }

    /**
     * Get IssueHistory Details according to the specified Selection Criteria
     *
     * @param sc Selection criteria
     * @return IssueHistory Details list
     * @throws ServerArchipelException if a data access problem occurs
     */
    public ArrayList getDetailsIssueHistory(SelectionCriteria sc) throws ServerArchipelException {
        return pdIssueHistory.dynamicGetCollection(sc);
    }

    /**
     * Save an instance of the IssueHistory specified.
     *
     * @param obj Specified instance
     * @throws ServerArchipelException if a data access problem occurs
     */
    @AbsTransactional(doCommit = true)
    public void updateIssueHistory(IssueHistory obj) throws ServerArchipelException {
        pdIssueHistory.store(obj);
    }
}
