package obvatia.bl.pwb;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.DeliveryHistory;
import obvatia.bl.delivery.WeighingHistory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.WeighingCategoryLink;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDDeliveryHistory;
import obvatia.dal.delivery.IPDWeighingHistory;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.pwb.IPDBatch;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.pwb.IPDClientInvoiceCategory;
import obvatia.dal.pwb.IPDLTXSortSession;
import obvatia.dal.pwb.IPDLTXSortingDeviceMessage;
import obvatia.dal.pwb.IPDTouchScreenPage;
import obvatia.dal.pwb.IPDUniqueResidentialItem;
import obvatia.dto.pwb.DTOClientDeliveryNote;
import obvatia.dto.pwb.DTOClientDeliveryNoteForWeb;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class PWBMgr extends GenericManager implements IPWBMgr {

    private transient IPDClient pdClient;
    private transient IPDUniqueResidentialItem pdUniqueResidentialItem;
    private transient IPDCustomer pdCustomer;
    private transient IPDTouchScreenPage pdTouchScreenPage;
    private transient IPDClientDeliveryNote pdClientDeliveryNote;
    private transient IPDBatch pdBatch;
    private transient IPDProduct pdProduct;
    private transient IPDClientInvoiceCategory pdClientInvoiceCategory;
    private transient IPDLTXSortingDeviceMessage pdLTXSortingDeviceMessage;
    private transient IPDLTXSortSession pdLTXSortSession;
    private transient IPDProductListPerCustomer pdProductListPerCustomer;
    private transient IPDDeliveryHistory pdDeliveryHistory;
    private transient IPDWeighingHistory pdWeighingHistory;

    /**
     * SUPPORTS joins a running transaction if there is one but does not start one. File export
     * work runs without its own transaction.
     */
    @Override
    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    public byte checkExportPathForLCTSort(String path) throws ServerArchipelException {
        // PWBProcedures is fetched from the context on each call rather than held in a field.
        PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
        return pwbProcedures.checkExportPathForLCTSort(path);
    }

    @Override
    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    public void exportLCTSort(URIScanInfo po, String path, String charset) throws ServerArchipelException {
        PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
        pwbProcedures.exportLCTSort(po, path, charset);
    }

    @Override
    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    public void deleteOldLCTFiles(File parent) throws ServerArchipelException {
        PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
        pwbProcedures.deleteFiles(parent);
    }

    @Override
    public boolean getChangeDelDateInBatch(long batchId) throws ServerArchipelException {
        return pdClientDeliveryNote.getChangeDelDateInBatch(batchId);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void updateDelDateInBatch(long batchID, long date, ArrayList<Long> selCDNIDs) throws ServerArchipelException {
        // Moves every client delivery note in the batch to the new date and rebuilds delivery and
        // weighing history under that date. Closed notes add their quantities and soil weight to
        // the history rows for the new date. The old-date history is adjusted only through the
        // resident or private-person updates for those client kinds.
        ArrayList<DTOClientDeliveryNote> list = pdClientDeliveryNote.getClientDelNotesInBatch(batchID);
        int isResidentOrPrivatePerson = 0;
        Customer cust = null;
        Date dhDate = null;
        Date newDate = ABSUtil.fromLongToDate(date);

        int clientInvoicedBasedOn = AppServer.getIntSettingValue("CLIENTINVOICEDBASEDON");
        boolean pwbScanByRoute = AppServer.getBooleanSettingValue("PWBSCANBYROUTE");
        ClientDeliveryNoteProcessing clientDeliveryNoteProcessing = null;
        if (pwbScanByRoute) {
            clientDeliveryNoteProcessing = Main.getBean(ClientDeliveryNoteProcessing.class);
        }

        if (list != null) {
            Set<Long> rdnSet = new HashSet<> ();
            for (int i = 0; i < list.size(); i++) {
                // cust is loaded for every note because its currency is needed for new history
                // rows and its ID for rerouting.
                DTOClientDeliveryNote note = (DTOClientDeliveryNote) list.get(i);
                cust = new Customer(note.getCustomerID());
                pdCustomer.loadInfo(cust);

                // Only closed notes touch history. Open notes skip history and, when route
                // scanning is on, are still rerouted below.
                if (note.getClosingDate() != null) {
                    // CLIENTINVOICEDBASEDON selects the history date and the quantities. With 0 it
                    // uses the delivery date and the out quantities (scanned plus counted). Any
                    // other value uses the batch date and the in quantities.
                    if (clientInvoicedBasedOn == 0) {
                        dhDate = note.getDeliveryDate();
                    } else {
                        dhDate = note.getBatchDate();
                    }
                    // Codes 1 and 2 each adjust history with their own client-type update. Any
                    // other result leaves the old-date history as it is.
                    isResidentOrPrivatePerson = pdClient.isClientResidentOrPrivatePerson(note.getClientID());

                    if (isResidentOrPrivatePerson == 1) {
                        pdDeliveryHistory.updateForClientDeliveryNotesClientResident(note.getClientID(), note.getID(),
                                note.getCustomerID(), dhDate, newDate);
                        // Weighing history is written only when the note has a weighing category
                        // and a non-zero gross weight. This same guard appears again in the line
                        // loop below.
                        if (note.getWeighingCategoryID() > 0 && note.getGrossWeight() != 0) {
                            pdWeighingHistory.updateWeighingHistoryForClientResident(note.getClientID(), note.getID(),
                                    note.getCustomerID(), note.getWeighingCategoryID(), dhDate, newDate);
                        }
                    } else if (isResidentOrPrivatePerson == 2) {
                        pdDeliveryHistory.updateForClientDeliveryNotesClientPrivatePerson(note.getClientID(),
                                note.getID(), note.getCustomerID(), dhDate, newDate);
                        if (note.getWeighingCategoryID() > 0 && note.getGrossWeight() != 0) {
                            pdWeighingHistory.updateWeighingHistoryForClientPrivatePerson(note.getClientID(), note.getID(),
                                    note.getCustomerID(), note.getWeighingCategoryID(), dhDate, newDate);
                        }
                    }

                    DistributionPoint dp = pdClientDeliveryNote.getDistributionPoint(note.getID());
                    DeliveryHistory dh = null;
                    for (int j = 0; j < note.getNoteLines().size(); j++) {
                        ClientDeliveryNoteLine line = (ClientDeliveryNoteLine) note.getNoteLines().get(j);
                        pdProduct.loadInfo(line.getProduct());
                        // Looks up the delivery history row for the new date by customer,
                        // department, distribution point, product, size, finishing method and
                        // process business unit. Pack indication is 3 for pack products and 1
                        // otherwise. A miss creates the row, and a hit adds to its amount.
                        dh = (DeliveryHistory) pdDeliveryHistory.getUnique(note.getCustomerID(), dp.getDepartment().getID(),
                                dp.getID(), line.getProduct().getID(), line.getSizeDefinition().getID(),
                                line.getFinishingMethod().getID(), newDate, note.getProcessBussinesUnitID(), line.getProduct().getID(),
                                line.getProduct().isPack() ? (short) 3 : (short) 1);
                        if (dh == null) {
                            // The product's own ID is stored as the parent pack product ID, and
                            // the looked-up parent goes in the parent product field.
                            long parentID = pdProduct.getParentProductId(line.getProduct().getID());
                            dh = new DeliveryHistory();
                            dh.setCustomerLink(new CustomerLink(note.getCustomerID()));
                            dh.setDepartmentLink(new DepartmentLink(dp.getDepartment().getID()));
                            dh.setDistributionPointLink(new DistributionPointLink(dp.getID()));
                            dh.setProductLink(new ProductLink(line.getProduct().getID()));
                            dh.setParentPackProductID(line.getProduct().getID());//keeping the parent pack product id
                            dh.setParentProductID(parentID);
                            dh.setSizeDefinitionLink(new SizeDefinitionLink(line.getSizeDefinition().getID()));
                            dh.setFinishingMethod(new FinishingMethod(line.getFinishingMethod().getID()));
                            dh.setCurrency(new Currency(cust.getCurrency().getID()));
                            dh.setDeliveryDate(newDate);
                            dh.setDayNumber(ABSUtil.getABSDayOfWeek(dh.getDeliveryDate()));
                            dh.setWeek(ABSUtil.getWeekNumber(dh.getDeliveryDate()));
                            dh.setYear(ABSUtil.getYearNumberOfWeek(dh.getDeliveryDate()));
                            // A row created here records deliveries only, so the ordered amount
                            // starts at 0.
                            dh.setAmountOrdered(0);
                            if (clientInvoicedBasedOn == 0) {
                                dh.setAmountDelivered(line.getQtyScannedOut() + line.getQtyCountedOut());
                            } else {
                                dh.setAmountDelivered(line.getQtyScannedIn() + line.getQtyCountedIn());
                            }
                            if (line.getProduct().isPack()) {
                                dh.setPackIndication((short) 3);
                            } else {
                                dh.setPackIndication((short) 1);
                            }
                            dh.setProcessBusinessUnit(new BusinessUnit(note.getProcessBussinesUnitID()));
                            // A positive invoice business unit on the note wins. Otherwise it
                            // comes from the product settings for this customer and product.
                            if (note.getInvoiceBussinesUnitID() > 0) {
                                dh.setInvoiceBusinessUnit(new BusinessUnit(note.getInvoiceBussinesUnitID()));
                            } else {
                                dh.setInvoiceBusinessUnit(pdProduct.getInvoiceBusinessUnit(note.getCustomerID(), line.getProduct().getID()));
                            }
                            pdDeliveryHistory.create(dh);
                        } else {
                            if (clientInvoicedBasedOn == 0) {
                                dh.setAmountDelivered(dh.getAmountDelivered() + line.getQtyScannedOut() + line.getQtyCountedOut());
                            } else {
                                dh.setAmountDelivered(dh.getAmountDelivered() + line.getQtyScannedIn() + line.getQtyCountedIn());
                            }
                            pdDeliveryHistory.store(dh);
                        }

                        // This check sits inside the note-line loop. A note with several lines
                        // therefore adds its soil weight once per line to the same weighing row.
                        // For example, gross 50 and tare 10 over 3 lines adds 120.
                        if (note.getWeighingCategoryID() > 0 && note.getGrossWeight() != 0) {
                            WeighingHistory wh = (WeighingHistory) pdWeighingHistory.getUnique(note.getCustomerID(),
                                    dp.getDepartment().getID(), dp.getID(), note.getWeighingCategoryID(), newDate, note.getProcessBussinesUnitID());
                            if (wh == null) {
                                wh = new WeighingHistory();
                                wh.setCustomerLink(new CustomerLink(note.getCustomerID()));
                                wh.setDepartmentLink(new DepartmentLink(dp.getDepartment().getID()));
                                wh.setDistributionPointLink(new DistributionPointLink(dp.getID()));
                                wh.setWeighingCategoryLink(new WeighingCategoryLink(note.getWeighingCategoryID()));
                                wh.setWeighingDate(newDate);
                                wh.setDayNumber(ABSUtil.getABSDayOfWeek(wh.getWeighingDate()));
                                wh.setWeek(ABSUtil.getWeekNumber(wh.getWeighingDate()));
                                wh.setYear(ABSUtil.getYearNumberOfWeek(wh.getWeighingDate()));
                                // Soil weight is gross minus tare, and clean weight starts at 0.
                                wh.setSoilWeight(note.getGrossWeight() - note.getTareWeight());
                                wh.setCleanWeight(0);
                                wh.setProcessBusinessUnit(new BusinessUnit(note.getProcessBussinesUnitID()));
                                // When the note has no invoice business unit (0 or less), the
                                // process business unit is used for invoicing as well.
                                wh.setInvoiceBusinessUnit(new BusinessUnit((note.getInvoiceBussinesUnitID() <= 0)
                                        ? note.getProcessBussinesUnitID() : note.getInvoiceBussinesUnitID()));
                                pdWeighingHistory.create(wh);
                            } else {
                                wh.setSoilWeight(wh.getSoilWeight() + note.getGrossWeight() - note.getTareWeight());
                                pdWeighingHistory.store(wh);
                            }
                        }
                    }
                }

                // A null selCDNIDs means every note in the batch is rerouted. Otherwise only the
                // listed note IDs are rerouted. This applies only when PWBSCANBYROUTE is on, which
                // is the only case where clientDeliveryNoteProcessing is non-null.
                if (pwbScanByRoute && ((selCDNIDs == null) || (selCDNIDs != null && selCDNIDs.contains(note.getID())))) {
                    // rdnSet is shared across all notes in the loop, so the per-note calls can see
                    // what earlier notes in the same batch already recorded.
                    clientDeliveryNoteProcessing.updateDeliveryDateAndRouteInfoOnCDN(note.getID(), newDate, cust.getID(),
                            note.getClientID(), note.getProcessBussinesUnitID(), note.getPackingNoteID(), rdnSet, false, true, null);
                }
            }
        }

        // With route scanning on, dates are changed note by note above. Otherwise one batch-wide
        // update sets the date on every note, including notes that are not closed.
        if (!pwbScanByRoute) {
            pdClientDeliveryNote.updateDelDateInBatch(batchID, newDate);
        }
    }

    @Override
    public long getMinDeliveryDateInBatch(long batchID) throws ServerArchipelException {
        // The stored earliest delivery date is returned as a long, converted by ABSUtil.
        return ABSUtil.fromDateToLong(pdClientDeliveryNote.getMinDeliveryDateInBatch(batchID));
    }

    @Override
    public boolean existsTouchScreenPageForApplication(int application_id) throws ServerArchipelException {
        return pdTouchScreenPage.existsTouchScreenPageForApplication(application_id);
    }

    @Override
    public int existsURIForCustomerScreenOutscan(long customer_id, int mode) throws ServerArchipelException {
        return pdUniqueResidentialItem.existsURIForCustomerScreenOutscan(customer_id, mode);
    }

    /**
     * Free-charge labels count only when the FAKT module is installed and the client has billing
     * info with a positive free-label count.
     */
    @Override
    public boolean existsFreeChargeLabels(long clientID) throws ServerArchipelException {
        boolean hasModuleFakt = AppServer.getInstance().hasModule("FAKT");
        if (!hasModuleFakt) {
            return false;
        }
        Client client = pdClient.getClientByID(clientID);
        if (client != null && client.getBillingInfo() != null) {
            // Details are loaded before the free-label count is read from the billing info.
            pdClient.loadDetails(client);
            return client.getBillingInfo().getLabelsFreeOfCharge() > 0;
        }

        return false;
    }

    @Override
    public long getClientSameShortCountCode(long customerID, long clientID, String shortCountCode) throws ServerArchipelException {
        return pdClient.getClientSameShortCountCode(customerID, clientID, shortCountCode);
    }

    @Override
    public ArrayList<ClientInvoiceCategory> getAllClientInvoiceCategoryForWeb(long customerID, boolean onlyDefault) throws ServerArchipelException {
        return pdClientInvoiceCategory.getAllClientInvoiceCategoryForWeb(customerID, onlyDefault);
    }

    @Override
    public DTOSelectClient getClientForExactMatchingShortCode(long customerID, String code) throws ServerArchipelException {
        return pdClient.getClientForExactMatchingShortCode(customerID, code);
    }

    @Override
    public ArrayList getAllClientsForShortCode(long customerID, String code, boolean showParticipantsOnly) throws ServerArchipelException {
        return pdClient.getAllClientsForShortCode(customerID, code, showParticipantsOnly);
    }

    @Override
    public DTOSelectProductSizeFinMethod getPSFMForExactMatchingShortCode(long customerID, String shortCode) throws ServerArchipelException {
        return pdProductListPerCustomer.getPSFMForExactMatchingShortCode(customerID, shortCode);
    }

    @Override
    public ArrayList getAllPSFMForShortCode(long customerID, String shortCode) throws ServerArchipelException {
        return pdProductListPerCustomer.getAllPSFMForShortCode(customerID, shortCode);
    }

    @Override
    public ArrayList getCommandForMovingDevice(long workstationID) throws ServerArchipelException {
        return pdLTXSortingDeviceMessage.getCommandForMovingDevice(workstationID);
    }

    @Override
    public ArrayList getGarmentsPerClient(long clientID, boolean delayedProducts, long languageID) throws ServerArchipelException {
        return pdUniqueResidentialItem.getGarmentsPerClient(clientID, delayedProducts, languageID);
    }

    @Override
    public ArrayList<DTOClientDeliveryNoteForWeb> getClientDeliveryNotes(long clientID) throws ServerArchipelException {
        return pdClientDeliveryNote.getClientDeliveryNotes(clientID);
    }

    @Override
    public boolean clientHasInvoices(long clientID) throws ServerArchipelException {
        return pdUniqueResidentialItem.clientHasInvoices(clientID);
    }

    @Override
    public ArrayList getClientInvoices(long clientID) throws ServerArchipelException {
        return pdUniqueResidentialItem.getClientInvoices(clientID);
    }

    //LTX
    @Override
    public ArrayList getCustomersForNewSortSession(SelectionCriteria sc) throws ServerArchipelException {
        return pdCustomer.getCustomersForNewSortSession(sc);
    }

    /**
     * Marks the batch as status 3, creating it with origin 7 when batchID is -1. It then creates
     * the sort session for the workstation's sorting station. Always returns true, and failures
     * surface as exceptions.
     */
    @Override
    @AbsTransactional(doCommit = true)
    public boolean createNewSessionForSortDeviceScan(long batchID, Customer customer, long workStationID) throws ServerArchipelException {
        Batch batch = new Batch(batchID);
        // A batchID of -1 means no batch exists yet. A new one is built for the customer and then
        // stored.
        if (batchID != -1) {
            pdBatch.loadInfo(batch);
            batch.setStatus(3);
            pdBatch.storeInfo(batch);
        } else {
            batch = pwbService.makeBatch(customer.getID());
            batch.setOrigin(7);
            batch.setStatus(3);
            pdBatch.create(batch);
        }
        LTXSortSession sortSession = new LTXSortSession();
        long sortingStationID = -1;
        String sqlString = " SELECT MIN(T.LTXSORTINGSTATION_ID) FROM LTXSORTINGSTATION T, WORKSTATION W WHERE T.WORKSTATION_ID = W.WORKSTATION_ID  ";
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("W.WORKSTATION_ID", 1, Long.valueOf(workStationID), 9);
        // Takes the lowest sorting station ID linked to this workstation. It falls back to -1 when
        // there is none.
        sortingStationID = ABSUtil.toLong(pdBatch.selectOneColumnGeneric(sqlString, sc), -1);
        sortSession.setLtxSortingStation(new LTXSortingStation(sortingStationID));

        sqlString = " SELECT LSM.SORTTYPE FROM LTXSORTINGMETHOD LSM WHERE 1 = 1  ";
        sc = new SelectionCriteria();
        // The customer's residential settings must carry a sorting method. Its sort type defaults
        // to 0 when the query returns nothing.
        sc.addCondition("LSM.LTXSORTINGMETHOD_ID", 1,
                Long.valueOf(customer.getCustomerResidentialSettings().getLtxSortingMethod().getID()), 9);
        int sortType = ABSUtil.toInt(pdBatch.selectOneColumnGeneric(sqlString, sc), 0);
        sortSession.setSortType(sortType);

        sortSession.setBatch(batch);
        sortSession.setCustomer(new Customer(customer.getID()));

        // The session is created before attaching so that its generated ID can be passed along.
        pdLTXSortSession.create(sortSession);//we need an Id for the attach function
        if(sortType == 0){
            // Clients are attached to locations only for sort type 0. The original batchID is
            // passed, which is -1 when the batch was just created above.
            pwbService.attachClientsToLocations(customer, batchID, sortingStationID, sortSession.getID());
        }
        return true;
    }

    @Override
    public ArrayList getAllBatchesForSortDeviceScan(long customerID) throws ServerArchipelException {
        return pdBatch.getAllBatchesForSortDeviceScan(customerID);
    }

    @Override
    public ArrayList<Client> getAllClientsForWebReporting(long customerId, String departments) throws ServerArchipelException {
        return pdClient.getAllClientsForWebReporting(customerId, departments);
    }

    @Override
    public ArrayList<Client> getAllClientsForWebReporting(long customerId, List<Long> departmentIds) throws ServerArchipelException {
        return pdClient.getAllClientsForWebReporting(customerId, departmentIds);
    }

    @Override
    public Client getClientInfoForUniqueResidentialItem(long uniqueResidentialItemId) throws ServerArchipelException {
        return pdUniqueResidentialItem.getClientInfoForUniqueResidentialItem(uniqueResidentialItemId);
    }

    @Override
    public long existsUniqueResidentialItemForIDcode(String IDCODE, long webUserPlantID, long clientID, boolean seqOne, long customerID, UniqueIdConfiguration foundConfiguration) throws ServerArchipelException {
        return pdUniqueResidentialItem.existsUniqueResidentialItemForIDcode(IDCODE, webUserPlantID, clientID, seqOne, customerID, foundConfiguration);
    }

    @Override
    public long existsSecondaryUniqueResidentialItemForIDcode(String IDCODE, long webUserPlantID, long clientID, long customerID) throws ServerArchipelException {
        return pdUniqueResidentialItem.existsSecondaryUniqueResidentialItemForIDcode(IDCODE, webUserPlantID, clientID, customerID);
    }
}
