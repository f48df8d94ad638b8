package obvatia.bl.delivery;

import obvatia.bl.GenericService;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.Stay;
import obvatia.bl.product.Product;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDContainer;
import obvatia.dal.delivery.IPDContainerScan;
import obvatia.dal.delivery.IPDContainerType;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteContainer;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDPickedUpContainers;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.ors.IPDUniqueORPack;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DeliveryService extends GenericService {

    private IPDStatus pdStatus;

    private IPDPackingNote pdPackingNote;

    private IPDPackingNoteLine pdPackingNoteLine;

    private IPDProduct pdProduct;

    private IPDCustomer pdCustomer;

    private IPDDepartment pdDepartment;

    private IPDDistributionPoint pdDistributionPoint;

    private IPDStop pdStop;

    private IPDRouteControl pdRouteControl;

    private IPDProductListPerCustomer pdProductListPerCustomer;

    private IPDContainer pdContainer;

    private IPDPackingNoteContainer pdPackingNoteContainer;

    private IPDDeliveryScan pdDeliveryScan;

    private IPDContainerScan pdContainerScan;

    private IPDPickedUpContainers pdPickedUpContainers;

    private IPDContainerType pdContainerType;

    private IPDUniqueItem pdUniqueItem;

    private IPDReasonCode pdReasonCode;

    private IPDUniqueORPack pdUniqueORPack;

    /**
     * Builds one bulk packing note from several notes and links each of them to it. The list must
     * be non-empty: distribution point, delivery point and transport article are taken from the
     * first note only.
     */
    public PackingNote createBulkPackingNoteForMultiReadOutscanShipment(List<PackingNote> packingNotes) throws ServerArchipelException {

        PackingNote pn = new PackingNote();
        Status status = new Status(AppServer.getInstance().getStatusID("PN", "10", getSession().getLocale()));
        pdStatus.loadInfo(status);
        pn.setNoteNumber(pdPackingNote.getNoteNumber(getSession().getCurrentBusinessUnit().getCode()));
        pn.setProductionDate(new java.sql.Date(System.currentTimeMillis()));
        pn.setDeliveryDate(new java.sql.Date(System.currentTimeMillis()));
        pn.setStatus(status);
        pn.setPlantDepartment(getSession().getDefaultPlantDepartmentForSession());
        pn.setProcessBU(getSession().getCurrentBusinessUnit());
        pn.setDistributionPoint(packingNotes.get(0).getDistributionPoint());
        pn.setDeliveryPoint(packingNotes.get(0).getDeliveryPoint());
        pn.setTransportArticle(packingNotes.get(0).getTransportArticle());
        pn.setInvoiceBU(getSession().getCurrentBusinessUnit());
        pn.setOriginalDate(new java.sql.Date(System.currentTimeMillis()));
        pn.setOrigin(14);
        // The bulk note must be stored before the loop, because each linked note and each bulk
        // line refers to its generated ID.
        long bulkPackingNoteID = pdPackingNote.create(pn);
        pn.setID(bulkPackingNoteID);

        // Lines are loaded from the database after the note is linked, and each line object is
        // rewritten by addLineOnBulkPackingNote, so p's line list ends up pointing at the bulk
        // note.
        for (PackingNote p : packingNotes) {
            pdPackingNote.updatePakingNoteWithBulkPackingNote(p, bulkPackingNoteID);
            p.setAllPackingNoteLines(pdPackingNoteLine.loadAll(p.getID()));
            for (PackingNoteLine pnl : p.getAllPackingNoteLines()) {
                addLineOnBulkPackingNote(pn, pnl);
            }
        }

        return pn;
    }

    /**
     * Re-targets the given line onto the bulk note: resetting the ID to -1 makes create() insert a
     * new row, so the source line object is changed in place and no longer describes its own
     * packing note afterwards.
     */
    private void addLineOnBulkPackingNote(PackingNote bulkPackingNote, PackingNoteLine pnl) throws ServerArchipelException {
        // The four quantities are saved first and written back below, so the bulk line carries
        // exactly the source amounts and the same values can be added to an existing bulk line
        // when the insert hits the unique constraint.
        int savToBeDelivered = pnl.getToBeDeliveredAmount();
        int savStandard = pnl.getStandardAmount();
        int savVarAmount = pnl.getVariationAmount();
        int savDeliveredAmount = pnl.getDeliveredAmount();
        pnl.setID(-1L);
        pnl.setPackingNote(bulkPackingNote);

        pnl.setToBeDeliveredAmount(savToBeDelivered);
        pnl.setVariationAmount(savVarAmount);
        pnl.setStandardAmount(savStandard);
        pnl.setDeliveredAmount(savDeliveredAmount);
        // Per-line extras (COG quantity, replacements, location, remarks) are zeroed or cleared so
        // that only the delivered and ordered amounts are summed onto the bulk note.
        pnl.setDeliveredCogQty(0);

        pnl.setLocation(null);
        pnl.setRemarkForPackingInstructions(null);

        pnl.setAutoReplacementQty(0);
        pnl.setReplacementQty(0);
        pnl.setReplacementLossQty(0);
        pnl.setUpdateRentQty(0);

        pnl.setOrigin(1);

        // A second line with the same product, size definition and finishing method fails the
        // unique constraint; the catch below adds its quantities to the existing bulk line
        // instead, so duplicates merge rather than fail.
        try {
            pdPackingNoteLine.create(pnl, false);
        } catch (UniqueConstrainedException e) {
            // line already exists on the bulk packing note: add the quantities to it
            pdPackingNoteLine.updateBulkPackingNoteLineWithDelivered(bulkPackingNote.getID(), pnl.getProduct().getID(),
                    pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), savToBeDelivered, savVarAmount, savStandard, savDeliveredAmount);
        }
    }

    public void processPackingNotesLinkedToBulkDeliveryNote(PackingNote bulkPackingNote) throws ServerArchipelException {
        processPackingNotesLinkedToBulkDeliveryNote(bulkPackingNote, true);
    }

    /**
     * Processes every note linked to the bulk note as a delivery note, then stores the bulk note
     * with status 40. Any exception is passed to the server handler, so a failure part way leaves
     * the earlier notes processed.
     */
    public void processPackingNotesLinkedToBulkDeliveryNote(PackingNote bulkPackingNote, boolean copyContainer) throws ServerArchipelException {

        try {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("bulkpackingnote", 1, bulkPackingNote.getID(), 9);
            ArrayList<PackingNote> packingNotes = pdPackingNote.getCollection(sc);
            if (packingNotes != null) {

                for (PackingNote pn : packingNotes) {

                    // Only for the ELI company short name are delivered quantities set from
                    // ordered quantities before the note is processed.
                    if (CustomerCode.ELI.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName())) {
                        pdPackingNoteLine.updateDeliveredWithOrderedAllPackingNoteLines(pn);
                    }
                    deliveryService.processDeliveryNote(null, pn, getSession().getCurrentBusinessUnit().getPlant(), false, false);
                }
            }

            // The bulk note is reloaded before the status change so the store does not write back
            // stale fields.
            pdPackingNote.loadInfo(bulkPackingNote);
            bulkPackingNote.setStatus(new Status(AppServer.getInstance().getStatusID("PN", "40", getSession().getLocale())));
            pdPackingNote.store(bulkPackingNote);

            // Containers can only be copied after the status change, as the copy reads the
            // containers already attached to the bulk note.
            if (copyContainer) {
                copyContainerFromBulkPackingNoteToCPNs(bulkPackingNote.getID());
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
    }

    /**
     * Rebuilds the bulk note's lines from scratch: old notes are unlinked and all bulk lines
     * deleted first, otherwise quantities would be added twice through the merge in
     * addLineOnBulkPackingNote.
     */
    public void refreshLinesOnBulkPackingNote(PackingNote bulkPackingNote, List<PackingNote> packingNotes) throws ServerArchipelException {

        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("bulkpackingnote", 1, bulkPackingNote.getID(), 9);

        ArrayList<PackingNote> oldPackingNotes = pdPackingNote.getCollection(sc);

        updateAllPakingNotesWithBulkPackingNoteNull(oldPackingNotes);

        pdPackingNoteLine.deleteLinesOnBulkPackingNote(bulkPackingNote);

        for (PackingNote p : packingNotes) {
            pdPackingNote.updatePakingNoteWithBulkPackingNote(p, bulkPackingNote.getID());
            p.setAllPackingNoteLines(pdPackingNoteLine.loadAll(p.getID()));
            for (int i = 0; i < p.getAllPackingNoteLines().size(); i++) {
                PackingNoteLine pnl = p.getAllPackingNoteLines().get(i);
                addLineOnBulkPackingNote(bulkPackingNote, pnl);
            }
        }
    }

    /**
     * Copies the first container found on the bulk note to each linked note by reusing one object
     * and changing only its packing note ID. No container scan is made for these copies. Nothing
     * happens if the bulk note has no container.
     */
    public void copyContainerFromBulkPackingNoteToCPNs(long bulkPackingNote) throws SQLException, ServerArchipelException {

        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("bulkpackingnote", 1, bulkPackingNote, 9);

        ArrayList<PackingNote> packingNotesLinkToBulk = pdPackingNote.getCollection(sc);

        PackingNoteContainer pnc = pdPackingNoteContainer.getPackingNoteContainerFromPN(bulkPackingNote);

        if (pnc != null) {
            pdPackingNoteContainer.loadInfo(pnc);

            for (PackingNote pnb : packingNotesLinkToBulk) {
                pnc.setPackingNoteID(pnb.getID());
                pnc.setCreateContainerScanAfterStore(false);
                pdPackingNoteContainer.create(pnc);
            }
        }
    }

    /**
     * A negative value from the delivery-variation lookup means none was found; the product's own
     * packing sequence is used then.
     */
    public int getPackingSequenceForDeliveryVariations(long productID) throws ServerArchipelException {
        int packingSequence = pdProduct.getPackingSequenceForDeliveryVariations(productID);
        if (packingSequence < 0) {
            Product product = new Product(productID);
            pdProduct.loadInfo(product);
            packingSequence = product.getPackingSequence();
        }
        return packingSequence;
    }

    public List<PackingNoteLine> findPackingNoteLinesFromMultiplePackingNotes(List<PackingNote> packingNotes) throws ServerArchipelException {
        ArrayList<PackingNoteLine> packingNoteLines = new ArrayList<PackingNoteLine>();
        for (PackingNote pn : packingNotes) {
            ArrayList<PackingNoteLine> packingNoteLinesCurrentPN = pdPackingNoteLine.loadAll(pn.getID());
            for (PackingNoteLine pnl : packingNoteLinesCurrentPN) {
                pnl.setPackingNote(pn);
                pdPackingNoteLine.loadDetails(pnl);
            }
            packingNoteLines.addAll(packingNoteLinesCurrentPN);
        }
        return packingNoteLines;
    }

    /**
     * Links one container to the bulk note and to each given note, once per pair, then writes one
     * container scan. If the stay lookup fails it is only logged and the stay ID stays 0.
     */
    public void updateContainersForMultiReadPackingNotes(long containerID, PackingNote bulkPackingNote, List<PackingNote> packingNotes) throws ServerArchipelException {
        long transactionTypeID = 0;
        try {
            transactionTypeID = 540L;
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }

        long stayID = 0;
        try {
            stayID = AppServer.getInstance().getStayID(2, 20, getSession().getLocale());
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }

        Container container = new Container(containerID);
        pdContainer.loadInfo(container);

        if (bulkPackingNote != null) {
            createPackingNoteContainerIfNotExists(transactionTypeID, stayID, container, bulkPackingNote);
        }

        if (packingNotes != null) {
            // Notes are handled from last to first, so the container ends up holding the first
            // note's distribution point and note number, since each link overwrites them.
            for (int i = packingNotes.size() - 1; i >= 0; i--) {
                PackingNote pn = packingNotes.get(i);

                createPackingNoteContainerIfNotExists(transactionTypeID, stayID, container, pn);
            }
        }

        // create container scan
        ContainerScan cs = container.makeScan(getSession().toUserSession(), transactionTypeID);
        cs.setDistributionPoint(container.getDistributionPoint());
        pdContainerScan.create(cs);
    }

    /**
     * The existence check keeps the link unique per note and container, so each call adds at most
     * one shipment per note to the container counter.
     */
    private void createPackingNoteContainerIfNotExists(long transactionTypeID, long stayID, Container container, PackingNote pn) throws ServerArchipelException {
        if (!pdPackingNoteContainer.existsPackingNoteContainerForPN(pn.getID(), container.getID())) {
            PackingNoteContainer packingNoteContainer = createPackingNoteContainer(pn, container);
            pdPackingNoteContainer.create(packingNoteContainer);

            updateContainerForPackingNoteMultiRead(container, pn, packingNoteContainer, transactionTypeID, stayID);
        }
    }

    private PackingNoteContainer createPackingNoteContainer(PackingNote bulkPackingNote, Container container) throws ServerArchipelException {
        PackingNoteContainer packingNoteContainer = new PackingNoteContainer();
        packingNoteContainer.setContainer(container);
        packingNoteContainer.setPackingNoteID(bulkPackingNote.getID());
        // The sequence number is taken from the next free number for this note, so links made one
        // after another get increasing numbers.
        packingNoteContainer.setSequenceNumber(pdPackingNoteContainer.getNextAvailableSequenceNrForPackingNote(bulkPackingNote.getID()));
        packingNoteContainer.setTareWeight(0.0d);
        packingNoteContainer.setGrossWeight(0.0d);
        packingNoteContainer.setSoilPortion(0.0d);
        packingNoteContainer.setWeightDecimals(0);
        packingNoteContainer.setCreateContainerScanAfterStore(false);
        return packingNoteContainer;
    }

    /**
     * Shifts the current stay, business unit and distribution point into the "previous" or "last"
     * fields before overwriting them. The container is reloaded first so that repeated calls
     * within one loop build on the values just stored.
     */
    private void updateContainerForPackingNoteMultiRead(Container container, PackingNote packingNote, PackingNoteContainer packingNoteContainer, long transactionTypeID, long stayID) throws ServerArchipelException {
        pdContainer.loadInfo(container);
        container.setPrevStay(container.getStay());
        container.setStay(new Stay(stayID));
        container.setStayChangeDate(new Timestamp(System.currentTimeMillis()));
        container.setLastOutScanDate(new Timestamp(System.currentTimeMillis()));
        container.setLastBusinessUnit(container.getBusinessUnit());
        container.setBusinessUnit(getSession().getCurrentBusinessUnit());
        if (container.getDistributionPoint() != null) {
            container.setLastDistributionPoint(new DistributionPointLink(container.getDistributionPoint().getID()));
        } else {
            container.setLastDistributionPoint(null);
        }
        container.setNumberOfShipments(container.getNumberOfShipments() + 1);
        container.setLastNoteNumber(packingNote.getNoteNumber());
        container.setDistributionPoint(packingNote.getDistributionPoint());
        pdContainer.store(container);
    }

    /**
     * True as soon as one line's product is coded uniquely in the customer's product list for
     * today; false for a note with no lines.
     */
    public boolean hasScanProductsOnPackingNoteLines(PackingNote packingNote) throws ServerArchipelException {
        ArrayList<PackingNoteLine> packingNoteLines = pdPackingNoteLine.loadAll(packingNote.getID());
        if (packingNoteLines != null) {
            for (PackingNoteLine pnl : packingNoteLines) {
                ProductListPerCustomer plpc = 
                pdProductListPerCustomer.getProductListPerCustomer(new java.sql.Date(System.currentTimeMillis()), packingNote.getCustomer().getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), -1, false, true);
                if (plpc != null && plpc.isCodeUniquely()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The list must not be null; each note's link to a bulk note is cleared one by one.
     */
    public void updateAllPakingNotesWithBulkPackingNoteNull(List<PackingNote> packingNotes) throws ServerArchipelException {
        for (PackingNote pn : packingNotes) {
            pdPackingNote.updatePakingNoteWithBulkPackingNoteNull(pn);
        }
    }

    /**
     * Rejects a null route control. Customers come only from stops that were not moved out or
     * cancelled.
     */
    public List<Customer> findAllCustomersForRouteControl(RouteControl routeControl) throws ServerArchipelException {
        if (routeControl == null) {
            throw new IllegalArgumentException();
        }

        List<Customer> customers = pdRouteControl.getAllCustomerForNonMovedOutOrCancelledStopsForRouteControl(routeControl);

        for (Customer c : customers) {
            pdCustomer.loadInfo(c);
        }

        return customers;
    }

    public List<PickedUpContainers> findPickedUpContainersForCustomer(RouteControl routeControl, Customer customer) throws ServerArchipelException {
        List<PickedUpContainers> pickedUpContainers = pdPickedUpContainers.findContainersForCustomer(routeControl, customer);
        return loadDetailsOnPickedUpContainers(pickedUpContainers);
    }

    public List<PickedUpContainers> findPickedUpContainersForRouteControl(RouteControl routeControl) throws ServerArchipelException {
        List<PickedUpContainers> pickedUpContainers = pdPickedUpContainers.findContainersForRouteControl(routeControl);
        return loadDetailsOnPickedUpContainers(pickedUpContainers);
    }

    /**
     * Fills in the stop, container type, distribution point and its department on each entry in
     * place; the same list is returned.
     */
    public List<PickedUpContainers> loadDetailsOnPickedUpContainers(List<PickedUpContainers> pickedUpContainers) throws ServerArchipelException {

        for (PickedUpContainers c : pickedUpContainers) {
            pdStop.load(c.getStop());
            pdContainerType.loadInfo(c.getContainerType());

            pdDistributionPoint.loadInfo(c.getDistributionPoint());
            pdDepartment.loadInfo(c.getDistributionPoint().getDepartment());
        }

        return pickedUpContainers;
    }

    /**
     * Seeds picked-up containers for a route control only when it has none yet, so repeated
     * initialization does not duplicate them.
     */
    public void addContainerPickedUpsIfNeededAtInitialization(RouteControl routeControl) throws ServerArchipelException {
        List<PickedUpContainers> pickedUpContainers = findPickedUpContainersForRouteControl(routeControl);

        if (pickedUpContainers == null || pickedUpContainers.isEmpty()) {
            pickedUpContainers = pdPickedUpContainers.findContainerPickupToAddToRouteControl(routeControl);

            for (PickedUpContainers p : pickedUpContainers) {
                pdPickedUpContainers.create(p);
            }
        }
    }

    /**
     * Undo mode 1 cancels the whole OR pack with the DN cancel reason code and the session
     * employee. Any other mode takes one off the delivered quantity, then disconnects the pack
     * item and every item inside it one by one.
     */
    public void disconnectORPack(PackingNoteLine pnl, Long uniqueItemID, int undoMode, String chargeNumber) throws ServerArchipelException {

        UniqueItem uniqueItem = (UniqueItem) scanService.getUniqueItemOnTrans(uniqueItemID);

        if (undoMode != 1) {

            pdPackingNoteLine.updateDeliveredQty(true, -1, pnl.getID(), true);

            disconnectORItem(pnl, uniqueItem);
            List<UniqueItem> uiListPackContent = pdUniqueItem.getAllUniqueItemForORPackContent(uniqueItem.getID());

            for (UniqueItem uiPackContent : uiListPackContent) {
                pdUniqueItem.load(uiPackContent);
                disconnectORItem(pnl, uiPackContent);
            }
        } else {

            long employeeID = getSession().getSysUserProfile().getEmployee().getID();
            long reasonCodeID = pdReasonCode.getReasonCodeForCancelORPacksForDN(false).getID();

            pdUniqueORPack.cancelPack(uniqueItem.getID(), reasonCodeID, employeeID, chargeNumber, 0);
        }
    }

    public void disconnectORItem(PackingNoteLine pnl, UniqueItem uniqueItem) throws ServerArchipelException {
        pdUniqueItem.updateUniqueItemPreviousStatusAndStay(uniqueItem);
        pdUniqueItem.updateUniqueItemORPack(uniqueItem.getID());
        scanService.createNewTransactionWithStatusCancelled(uniqueItem, null);
        pdDeliveryScan.deleteAllDeliveryScansConectedToUniqueItem(uniqueItem.getID(), pnl.getPackingNote().getID());
    }

    /**
     * True only if every ID is a pre-packing note; an empty list gives true, and a null element
     * fails on unboxing.
     */
    public boolean arePrePackingNotes(List<Long> packingNoteIDs) throws ServerArchipelException {

        for (Long l : packingNoteIDs) {
            long pn = l;
            boolean isPrePacking = pdPackingNote.isPrePackingNote(pn);

            if (!isPrePacking) {
                return false;
            }
        }

        return true;
    }

    /**
     * Reverts an outscan. For pool items (pool flag 1) the last distribution point is restored
     * too. The delivered quantity drops by the number of delivery scans restored, which may be
     * more than one.
     */
    public void undoOutscan(PackingNoteLine pnl, Long uniqueItemID) throws ServerArchipelException {
        UniqueItem uniqueItem = (UniqueItem) scanService.getUniqueItemOnTrans(uniqueItemID);
        pnl.setPackingNote(pdPackingNote.loadInfoForErrorMessage(pnl.getPackingNote().getID()));

        if (uniqueItem.getPoolItem() == 1) {
            pdUniqueItem.updateUniqueItemLastDistributionPoint(uniqueItem);
        }

        pdUniqueItem.updateUniqueItemPreviousState(uniqueItem);
        scanService.createNewTransactionWithStatusCancelled(uniqueItem, null);

        // A customer-owned item charged wash-only for COG reduces the COG quantity instead of the
        // normal delivered quantity; the first argument of updateDeliveredQty chooses which.
        boolean decreaseCOG = uniqueItem.isCustomerOwned()
                && (pdProductListPerCustomer.isProductChargeWashOnlyForCog(pnl.getPackingNote().getDeliveryDate(),
                        pnl.getPackingNote().getCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID()));

        int numberOfUpdatedDeliveryScans = restoreDeliveryScans(pnl.getPackingNote().getID(), uniqueItem);
        pdPackingNoteLine.updateDeliveredQty(!decreaseCOG, -numberOfUpdatedDeliveryScans, pnl.getID(), true);
    }

    /**
     * Takes back one wash when COUNTWASHESAT is 'O', or when it is 'I' and the previous stay
     * matches stay (1, 20). The total never goes below 0. An empty setting value makes charAt
     * throw.
     */
    public void updateUniqueItemWashes(long uniqueItemID) throws ServerArchipelException {
        UniqueItem uniqueItem = (UniqueItem) scanService.getUniqueItemOnTrans(uniqueItemID);

        char countWashesAt = AppServer.getInstance().getStringSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "COUNTWASHESAT").charAt(0);
        long stayID = AppServer.getInstance().getStayID(1, 20, getSession().getLocale());

        if (countWashesAt == 'O' || (countWashesAt == 'I' && uniqueItem.getPrevStay().getID() == stayID)) {
            if (uniqueItem.getWashesTotal() > 0) {
                pdUniqueItem.updateUniqueItemWashesTotal(uniqueItem.getID(), uniqueItem.getWashesTotal() - 1);
            }
        }
    }
}
