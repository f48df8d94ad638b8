package obvatia.bl.billing;

import obvatia.bl.GenericManager;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.cache.CacheManager;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDClientInvoiceHeader;
import obvatia.dal.billing.IPDEmployeeTurnoverGroup;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDPlantInvoiceFrequency;
import obvatia.dal.billing.IPDPlantInvoiceLineType;
import obvatia.dal.billing.IPDPlantTurnoverGroup;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.billing.IPDTurnoverGroup;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class BillingMgr extends GenericManager implements IBillingMgr
{
    //PERSISTENT OBJECT DATA GATEWAYS
    private transient IPDInvoiceLineType pdInvoiceLineType;
    private transient IPDRouteControl pdRouteControl;
    private transient IPDTurnoverGroup pdTurnoverGroup;
    private transient IPDPlantTurnoverGroup pdPlantTurnoverGroup;
    private transient IPDEmployeeTurnoverGroup pdEmployeeTurnoverGroup;
    private transient IPDPlantInvoiceLineType pdPlantInvoiceLineType;
    private transient IPDPlantInvoiceFrequency pdPlantInvoiceFrequency;
    private transient IPDInvoiceHeader pdInvoiceHeader;
    private transient IPDClientInvoiceHeader pdClientInvoiceHeader;
    private transient IPDSoilTicket pdSoilTicket;
    private transient IPDStop pdStop;
    private transient IPDPackingNote pdPackingNote;
    //BILLING MANAGER

    @Override
    public ArrayList getAllInvoiceLineTypeChildPerPlant(SelectionCriteria sc, long plantId, long customerBudgetDefStartDate, long customerBudgetDefEndDate, long customerID) throws ServerArchipelException
    {
        try
        {
            // The dates come in as longs and are turned into java.sql.Date before the query.
            return pdInvoiceLineType.getAllInvoiceLineTypeChildPerPlant(sc, plantId,
                    ABSUtil.fromLongToDate(customerBudgetDefStartDate),
                    ABSUtil.fromLongToDate(customerBudgetDefEndDate),
                    customerID);
        }
         catch (ServerArchipelException ex)
        {
            // A ServerArchipelException from the lookup is only logged, and the caller gets null
            // instead of the exception.
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return null;
        }
    }

    @Override
    public ArrayList getAllInvoiceLineTypeChild(SelectionCriteria sc, long contractPurchaseOrderID) throws ServerArchipelException
    {
        return pdInvoiceLineType.getAllInvoiceLineTypeChild(sc, contractPurchaseOrderID);
    }

    @Override
    public ArrayList getRouteControls(ArrayList idList) throws ServerArchipelException
    {
        // A null or empty ID list gives null, not an empty list. Every element must be a Long, or
        // the cast throws ClassCastException.
        if (idList != null && idList.size() >= 1)
        {
            ArrayList objList = new ArrayList(idList.size());
            Iterator itList = idList.iterator();

            while (itList.hasNext())
            {
                long id = ((Long) itList.next()).longValue();
                RouteControl obj = new RouteControl(id);
                pdRouteControl.load(obj);

                // The pick-up-only flag is worked out separately for each ID, so each route
                // control costs two data calls.
                boolean hasOnlyPickStops = pdStop.routeControlHasOnlyPickUpStops(id);

                obj.setHasOnlyPickStops(hasOnlyPickStops);

                objList.add(obj);
            }

            return objList;
        }

        return null;
    }

    @Override
    @AbsTransactional(doCommit=true)
    public long addRouteControl(RouteControl obj) throws ServerArchipelException
    {
        return pdRouteControl.create(obj);
    }
    
    @Override
    @AbsTransactional(propagation=AbsPropagation.SUPPORTS)
    public ArrayList addRouteControl(ArrayList<RouteControl> objList) throws ServerArchipelException
    {
        if (objList == null)
        {
            return null;
        }
        
        Iterator<RouteControl> itList = objList.iterator();
        RouteControl rc;
        
        // each route control is created in its own transaction
        while (itList.hasNext())
        {
            rc = itList.next();
            // The call goes through self(this) so that the REQUIRES_NEW setting on
            // updatePackingStatusFromRC takes effect; calling it directly on this would skip the
            // proxy and run every create in the caller's transaction. With a separate transaction
            // per item, an exception on one element leaves the elements before it committed.
            self(this).updatePackingStatusFromRC(rc);
        }
        
        return objList;
    }
    
    @Override
    @AbsTransactional(doCommit=true, propagation=AbsPropagation.REQUIRES_NEW)
    public void updatePackingStatusFromRC(RouteControl rc) throws ServerArchipelException
    {
        // The status is read before create because create may change it on rc.
        int originalPackingStatus = rc.getPackingstatus();
        long id = pdRouteControl.create(rc);
        // The generated ID is written back to rc so that the caller's list holds persisted IDs.
        rc.setID(id);
        
        // restore the packing status if creating the route control changed it
        if (originalPackingStatus == 1 
                && rc.getPackingstatus() != originalPackingStatus)
        {
            pdRouteControl.updateColumn("ROUTECONTROL", "PACKINGSTATUS", id, rc.getPackingstatus(), 2);
        }
    }

    @Override
    @AbsTransactional(doCommit=true)
    public void updateRouteControl(RouteControl obj) throws ServerArchipelException
    {
        pdRouteControl.store(obj);
    }
    
    @AbsTransactional(doCommit=true)
    public void updateRouteControlNoTimeStampCheck(RouteControl obj) throws ServerArchipelException
    {
        pdRouteControl.storeInfo(obj);
    }    

    @Override
    @AbsTransactional(doCommit=true)
    public void deleteRouteControl(long id) throws ServerArchipelException
    {
        pdRouteControl.remove(id);
    }

    @Override
    public ArrayList uploadRouteControlsFromPocketPC(CallbackObject skpl, Employee employee, ArrayList routeControls, ArrayList safety, String directory, String configVersion, ArrayList garmentFlagsPerCust, ArrayList garmToReplacePerCust,
                                                     ArrayList invTransPerCust, ArrayList invTransContractPerCust, String plantCode, String pdaCode) throws ServerArchipelException
    {
        // The argument after invTransContractPerCust is always null on this path.
        return billingService.uploadRouteControlsFromPocketPC(skpl, employee, routeControls, safety, directory, configVersion, garmentFlagsPerCust, garmToReplacePerCust, invTransPerCust, invTransContractPerCust, null, plantCode, pdaCode);
    }

    @Override
    public long getDefaultStartDateForInvoiceLineAdjust(long invoiceLineID) throws ServerArchipelException
    {
        // The service returns a date, which is turned into the long form that callers of this
        // manager use.
        return ABSUtil.fromDateToLong(billingService.getDefaultStartDateForInvoiceLineAdjust(invoiceLineID));
    }

    @Override
    public PersistentObject getRouteControlForRouteAndDate(long routeID, long ldeliveryDate) throws ServerArchipelException
    {
        return billingService.getRouteControlForRouteAndDate(routeID, ABSUtil.fromLongToDate(ldeliveryDate));
    }

    @Override
    public RouteControlsArray getRouteControlsForRouteAndDate(RouteControlsArray routeControls) throws ServerArchipelException
    {
        // A null wrapper, a null list or an empty list all give null, not an empty array.
        if (routeControls == null || routeControls.getRouteControls() == null || routeControls.getRouteControls().size() == 0)
        {
            return null;
        }

        RouteControlsArray newData = new RouteControlsArray();
        newData.setRouteControls(new ArrayList(routeControls.getRouteControls().size()));
        RouteControl rc = null;

        Iterator it = routeControls.getRouteControls().iterator();

        while (it.hasNext())
        {
            rc = (RouteControl) it.next();
            // Each input entry is used only for its route ID and driving date. The result has one
            // entry per input in the same order, and an entry may be whatever the service returns
            // when nothing matches.
            newData.getRouteControls().add(billingService.getRouteControlForRouteAndDate(rc.getRoute().getID(), rc.getDrivingDate()));
        }

        return newData;
    }

    @Override
    public PersistentObject getRouteControlForRouteAndDate(long routeID, long ldeliveryDate, boolean excludeCompletedRouteControl) throws ServerArchipelException
    {
        Date deliveryDate = ABSUtil.fromLongToDate(ldeliveryDate);

        RouteControl routecontrol = pdRouteControl.getRouteControlForRouteAndDate(routeID, deliveryDate, excludeCompletedRouteControl);

        if (routecontrol != null)
        {
            // The totals are filled on the connection of the current transaction, so they read the
            // same data as the route control load above. If nothing is found, null is returned
            // without filling.
            routecontrol = pdInvoiceHeader.fillRouteControlTotalAmountsFromInvoiceHeader(Transaction.getConnection(), routecontrol);
        }

        return routecontrol;
    }

    @Override
    public PersistentObject getRouteControlForRouteAndDateC(long routeID, long ldeliveryDate) throws ServerArchipelException
    {
        return billingService.getRouteControlForRouteAndDateC(routeID, ldeliveryDate);
    }

    @Override
    public ArrayList getRouteControlsForDriverDeparture(long employeeNumber, boolean onlyExported) throws ServerArchipelException
    {
        return pdRouteControl.getCollectionForDriverDeparture(employeeNumber, onlyExported);
    }

    @Override
    public ArrayList getAllTurnoverGroupsCombo(SelectionCriteria sc) throws ServerArchipelException
    {
        return pdTurnoverGroup.getCollection(sc, false, false);
    }

    @Override
    public ArrayList getTurnoverGroupsNotAllocatable() throws ServerArchipelException
    {
        return pdTurnoverGroup.getTurnoverGroupsNotAllocatable();
    }

    @Override
    public ArrayList getTurnoverGroupsForPlant(long plantID) throws ServerArchipelException
    {
        SelectionCriteria sc = new SelectionCriteria();
        // This filters on the plant column, using the plant ID with operator code 1 and type code
        // 9 as SelectionCriteria expects.
        sc.addCondition("plant", 1, Long.valueOf(plantID), 9);
        ArrayList res = new ArrayList();
        // Object caching is switched on for the rest of the transaction before the collection is
        // loaded, so repeated turnover-group lookups can be served from the cache.
        Transaction.startCaching(CacheManager.OBJECTS);
        ArrayList aux = pdPlantTurnoverGroup.getCollection(sc);
        Iterator it = aux.iterator();
        while (it.hasNext())
        {
            PlantTurnoverGroup tg = (PlantTurnoverGroup) it.next();
            // Only the TurnoverGroup side of each plant link is returned, in the order the
            // collection is loaded.
            res.add(tg.getTurnoverGroup());
        }
        return res;
    }

    @Override
    public ArrayList getAllPlantTurnoverGroups(SelectionCriteria sc) throws ServerArchipelException
    {
        Transaction.startCaching(CacheManager.OBJECTS);
        return pdPlantTurnoverGroup.getCollection(sc);
    }

    @Override
    public PersistentObject getPlantTurnoverGroup(long plantID, long turnoverGroupID) throws ServerArchipelException
    {
        // A key-only object is built from the two IDs, and load fills in the remaining fields.
        PlantTurnoverGroup obj = new PlantTurnoverGroup();
        obj.setPlant(new Plant(plantID));
        obj.setTurnoverGroup(new TurnoverGroup(turnoverGroupID));
        pdPlantTurnoverGroup.load(obj);
        return obj;
    }

    @Override
    @AbsTransactional(doCommit=true)
    public long addPlantTurnoverGroup(PlantTurnoverGroup obj) throws ServerArchipelException
    {
        return pdPlantTurnoverGroup.create(obj);
    }

    @Override
    @AbsTransactional(doCommit=true)
    public void updatePlantTurnoverGroup(PlantTurnoverGroup obj) throws ServerArchipelException
    {
        pdPlantTurnoverGroup.store(obj);
    }

    @Override
    @AbsTransactional(doCommit=true)
    public void deletePlantTurnoverGroup(long plantID, long turnoverGroupID, boolean bDeleteEmpTurnOverGroup) throws ServerArchipelException
    {
        pdPlantTurnoverGroup.removePlantTurnoverGroup(plantID, turnoverGroupID, bDeleteEmpTurnOverGroup);
    }

    @Override
    public ArrayList getAllEmployeeTurnoverGroups(SelectionCriteria sc) throws ServerArchipelException
    {
        Transaction.startCaching(CacheManager.OBJECTS);
        return pdEmployeeTurnoverGroup.getCollection(sc);
    }

    @Override
    @AbsTransactional(doCommit=true)
    public long addEmployeeTurnoverGroup(EmployeeTurnoverGroup obj) throws ServerArchipelException
    {
        return pdEmployeeTurnoverGroup.create(obj);
    }

    @Override
    @AbsTransactional(doCommit=true)
    public void updateEmployeeTurnoverGroup(EmployeeTurnoverGroup obj) throws ServerArchipelException
    {
        pdEmployeeTurnoverGroup.store(obj);
    }

    @Override
    @AbsTransactional(doCommit=true)
    public void deleteEmployeeTurnoverGroup(long empID, long turnoverGroupID) throws ServerArchipelException
    {
        pdEmployeeTurnoverGroup.removeEmployeeTurnoverGroup(empID, turnoverGroupID);
    }

    @Override
    public ArrayList getAllPlantInvoiceLineTypes(SelectionCriteria sc) throws ServerArchipelException
    {
        Transaction.startCaching(CacheManager.OBJECTS);
        return pdPlantInvoiceLineType.getCollection(sc);
    }

    @Override
    public PersistentObject getPlantInvoiceLineType(long plantID, long invoiceLineTypeID) throws ServerArchipelException
    {
        PlantInvoiceLineType obj = null;
        obj = new PlantInvoiceLineType();
        obj.setPlant(new Plant(plantID));
        obj.setInvoiceLineType(new InvoiceLineType(invoiceLineTypeID));
        // Unlike the other getters this one uses loadInfo with a flag, and create below likewise
        // passes true.
        pdPlantInvoiceLineType.loadInfo(obj, true);
        return obj;
    }

    @Override
    @AbsTransactional(doCommit=true)
    public long addPlantInvoiceLineType(PlantInvoiceLineType obj) throws ServerArchipelException
    {
        return pdPlantInvoiceLineType.create(obj, true);
    }

    @Override
    @AbsTransactional(doCommit=true)
    public void updatePlantInvoiceLineType(PlantInvoiceLineType obj) throws ServerArchipelException
    {
        pdPlantInvoiceLineType.store(obj);
    }

    @Override
    @AbsTransactional(doCommit=true)
    public void updatePlantInvoiceLineTypes(long plantID, ArrayList invoiceLineTypes) throws ServerArchipelException
    {
        // All line types for the plant are stored in one call, inside a single committed
        // transaction.
        pdPlantInvoiceLineType.storeAll(plantID, invoiceLineTypes);
        // The criteria built after storeAll are not used by anything that follows.
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("plant", 1, Long.valueOf(plantID), 9);
    }

    @Override
    public ArrayList getAllPlantInvoiceFrequencys(SelectionCriteria sc) throws ServerArchipelException
    {
        Transaction.startCaching(CacheManager.OBJECTS);
        return pdPlantInvoiceFrequency.getCollection(sc);
    }

    @Override
    public PersistentObject getPlantInvoiceFrequency(long plantID, long invoiceFrequencyID) throws ServerArchipelException
    {
        PlantInvoiceFrequency obj = new PlantInvoiceFrequency();
        obj.setPlant(new Plant(plantID));
        obj.setInvoiceFrequency(new InvoiceFrequency(invoiceFrequencyID));
        pdPlantInvoiceFrequency.load(obj);
        return obj;
    }

    @Override
    @AbsTransactional(doCommit=true)
    public long addPlantInvoiceFrequency(PlantInvoiceFrequency obj) throws ServerArchipelException
    {
        return pdPlantInvoiceFrequency.create(obj);
    }

    @Override
    @AbsTransactional(doCommit=true)
    public void updatePlantInvoiceFrequency(PlantInvoiceFrequency obj) throws ServerArchipelException
    {
        pdPlantInvoiceFrequency.store(obj);
    }

    @Override
    @AbsTransactional(doCommit=true)
    public void deletePlantInvoiceFrequency(long plantID, long invoiceFrequencyID, int documenttype) throws ServerArchipelException
    {
        pdPlantInvoiceFrequency.removePlantInvoiceFrequency(plantID, invoiceFrequencyID, documenttype);
    }

    @Override
    public ArrayList getInvoiceNumbersForRouteControls(ArrayList routeControls) throws ServerArchipelException
    {
        return pdInvoiceHeader.getInvoiceNumbersForRouteControls(routeControls);
    }

    @Override
    public ArrayList getInvoicesToPrintForRouteControls(ArrayList routeControls, boolean orderByStopNrAsc) throws ServerArchipelException
    {
        return pdInvoiceHeader.getInvoicesToPrintForRouteControls(routeControls, orderByStopNrAsc);
    }
    
    @Override
    public ArrayList getInvoicesToPrintForDeliveryNotes(ArrayList deliveryNotes) throws ServerArchipelException
    {
        return pdInvoiceHeader.getInvoicesToPrintForDeliveryNotes(deliveryNotes);
    }

    @Override
    public ArrayList getSoilTicketIDsForRouteControls(ArrayList routeControls) throws ServerArchipelException
    {
        return pdSoilTicket.getSoilTicketNumbersForRouteControls(routeControls, true);
    }

    @Override
    public PersistentObject getInvoiceHeader(long id) throws ServerArchipelException
    {
        return billingService.getInvoiceHeader(id);
    }

    /**
     * Gets the Invoice and all related info necessary for update in Special
     * Order form.
     * @param invoiceID
     * @throws ServerArchipelException
     */
    @Override
    public ArrayList getInvoiceInfoAfterUpdateOfSpecialOrder(long invoiceID) throws ServerArchipelException
    {
        return pdInvoiceHeader.getInvoiceInfoAfterUpdateOfSpecialOrder(invoiceID);
    }

    @Override
    @AbsTransactional(doCommit=true)
    public void updateInvoiceHeader(InvoiceHeader obj, boolean updateRCSettlementStatus) throws ServerArchipelException
    {
        // The header is stored before the route control prebill and pay-this amounts are
        // recalculated, so the recalculation reads the new values. updateRCSettlementStatus is not
        // read here.
        pdInvoiceHeader.store(obj);

        InvoiceHeader invoiceHeader = obj;

        if (invoiceHeader.getRouteControl() != null)
        {
            pdInvoiceHeader.updateRCPrebillAndPayThisAmount(invoiceHeader.getRouteControl());
        }

        pdInvoiceHeader.updateSubsetExtraInfo(invoiceHeader, null);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void deleteInvoiceHeader(InvoiceHeader invoiceHeader) throws ServerArchipelException
    {
        long id = invoiceHeader.getID();
        // An ID that no longer exists returns quietly, which makes a second delete of the same
        // invoice do nothing.
        if (!pdInvoiceHeader.existsInvoice(invoiceHeader.getID()))
        {
            return;
        }
        ArrayList<InvoiceHeader> addInvoices = null;

        pdInvoiceHeader.loadInfo(invoiceHeader);
        // Split-up siblings are looked up only when there is a customer, because the lookup needs
        // the customer ID. The invoice frequency and business unit are dereferenced without a null
        // check, so they must be set whenever a split-up code is present.
        if (invoiceHeader.getSplitUpCode() != null && invoiceHeader.getCustomer()!=null)
        { 
            //the invoice customer may be null
            addInvoices = pdInvoiceHeader.getAddSplitUpInvoices(id, invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceDate(), invoiceHeader.getInvoiceFrequency().getID(), invoiceHeader.getInvoiceBusinessUnit().getID(), 0, "1");
        }

        // When the invoice has a credited invoice header, its consolidated brothers replace any
        // split-up invoices found above, so only one of the two related sets is removed together
        // with the invoice.
        if (invoiceHeader.getCreditedInvoiceHeader() != null)
        {
            addInvoices = pdInvoiceHeader.getBrothersPartofConsolidatedInvoice(id, "1");
        }

        if (addInvoices == null)
        {
            addInvoices = new ArrayList();
        }

        // The invoice being deleted is always added to the set, so every later step covers it even
        // when it has no related invoices.
        addInvoices.add(invoiceHeader);
        // The order matters: additional info is cleaned first, then the headers are removed, then
        // the route control amounts and invoice status are recalculated, and only then are the
        // packing notes of these invoices brought up to date.
        pdInvoiceHeader.cleanAdditionalInfo(addInvoices, false);

        pdInvoiceHeader.removeInvoiceHeaders(addInvoices);
        pdInvoiceHeader.updateRCPrebillAndPayThisAmount(addInvoices);
        pdInvoiceHeader.resetRCInvoiceStatus(addInvoices);
        
        ArrayList<Long> packingNotesIDs = pdPackingNote.getPackingNotesForDeletedTestInvoices(addInvoices);        
        
        pdPackingNote.updateInvoiceStatus(packingNotesIDs);
        
    }

    @Override
    public RouteControl fillRouteControlTotalAmountsFromInvoiceHeader(RouteControl rc) throws ServerArchipelException
    {
        return pdInvoiceHeader.fillRouteControlTotalAmountsFromInvoiceHeader(rc);
    }

    @Override
    @AbsTransactional(doCommit=true)
    public ArrayList updateInvoiceHeaderRouteControl(ArrayList invoiceHeaders, RouteControl rc, boolean checkInvoiceDate) throws ServerArchipelException
    {
        return billingService.updateInvoiceHeaderRouteControl(invoiceHeaders, rc, checkInvoiceDate, false);
    }

    @Override
    public ArrayList getAllInvoiceHeaders(SelectionCriteria sc, String orderByColumn, Boolean missingPrice, int memoryImprove) throws ServerArchipelException
    {
        // memoryImprove 0 selects the standard collection, 1 selects the lower-memory variant, and
        // any other value selects the dynamic query with fixed options.
        if (memoryImprove==0) return pdInvoiceHeader.getCollection(sc, orderByColumn, missingPrice);
        if (memoryImprove==1) return pdInvoiceHeader.getCollectionMemoryImprov(sc, orderByColumn, missingPrice);
        return pdInvoiceHeader.dynamicGetCollection(sc, orderByColumn, true, null, true, 3, false, null, missingPrice);
    }

    @Override
    public ArrayList getAllClientInvoiceHeaders(SelectionCriteria sc, String orderByColumn, Boolean missingPrice, int memoryImprove) throws ServerArchipelException
    {
        if (memoryImprove==0) return pdClientInvoiceHeader.getCollection(sc, orderByColumn, missingPrice);
        if (memoryImprove==1) return pdClientInvoiceHeader.getCollectionMemoryImprov(sc, orderByColumn, missingPrice);
        return pdClientInvoiceHeader.dynamicGetCollection(sc, orderByColumn, true, null, true, 3, false, null, missingPrice);
    }

    @Override
    public ArrayList getAllClientInvoiceHeaders(SelectionCriteria sc, String orderByColumn) throws ServerArchipelException
    {
        // This overload always passes true as its third argument.
        return pdClientInvoiceHeader.getCollection(sc, orderByColumn, true);
    }

    @Override
    public ArrayList getAllInvoiceHeaders(SelectionCriteria sc, String orderByColumn, boolean filterForRouteControlNotNull, int memoryImprovement) throws ServerArchipelException
    {
        if (memoryImprovement==0) return pdInvoiceHeader.getCollection(sc, orderByColumn, filterForRouteControlNotNull);
        if (memoryImprovement==1) return pdInvoiceHeader.getCollectionMemoryImprov(sc, orderByColumn, filterForRouteControlNotNull);
        // The dynamic query receives mode 1 when the route control must not be null and mode 2
        // otherwise, and passes true as its final argument.
        return pdInvoiceHeader.dynamicGetCollection(sc, orderByColumn, true, null, true, filterForRouteControlNotNull?1:2, false, null, true);
    }




}
