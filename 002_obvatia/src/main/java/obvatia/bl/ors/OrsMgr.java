/*
 * Serves as the business-layer entry point for operating-room pack work: assembling packs against
 * packing-note lines, label printing, loading packs on carts, approving, rejecting or recalling
 * sterilization runs, and handling cleanroom batches with their carts, counts and box labels. Most
 * methods hand the call straight to one of the pd data-access fields or to OrsService. The longer
 * methods chain several of these in a fixed order and read the logged-in user, workstation,
 * business unit and locale through getSession(). Printing, recalls, cancellations and
 * sterilization confirmation go to executor beans fetched with Main.getBean; each is set up
 * through initialize (where it has one) before its action method runs. Most methods that write are
 * marked @AbsTransactional(doCommit = true), while cancelPacks commits or rolls back itself from
 * the job's result.
 */
package obvatia.bl.ors;

import obvatia.bl.GenericManager;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.billing.SoilLine;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.bl.scan.UniqueORPack;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDLabelPrinter;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDUniqueIdConfiguration;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.ors.IPDCart;
import obvatia.dal.ors.IPDCartType;
import obvatia.dal.ors.IPDCleanroomBatch;
import obvatia.dal.ors.IPDCleanroomBatchContent;
import obvatia.dal.ors.IPDCleanroomBatchCountContent;
import obvatia.dal.ors.IPDCleanroomBatchCustomer;
import obvatia.dal.ors.IPDCleanroomBatchPKBox;
import obvatia.dal.ors.IPDOrLabelsPerWorkstation;
import obvatia.dal.ors.IPDProductORPack;
import obvatia.dal.ors.IPDSterilizationRun;
import obvatia.dal.ors.IPDSterilizer;
import obvatia.dal.ors.IPDUniqueItemsPerSterilizationRun;
import obvatia.dal.ors.IPDUniqueORPack;
import obvatia.dal.ors.IPDUniqueORPackCart;
import obvatia.dal.ors.IPDUniqueORPackContents;
import obvatia.dal.ors.IPDUniqueORPackSterile;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.product.IPDMachineCompartment;
import obvatia.dal.product.IPDMachineCompartmentLimit;
import obvatia.dal.product.IPDPackContents;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDTreatmentType;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dto.DTOActive;
import obvatia.dto.DTODouble;
import obvatia.dto.ors.DTOAssemblePackContents;
import obvatia.dto.ors.DTOAssemblePacks;
import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.dto.ors.DTOCleanroomBatchContent;
import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.dto.ors.DTODepositORPackContents;
import obvatia.dto.ors.DTODepositORPacks;
import obvatia.dto.ors.DTOORPackStatusControlLabels;
import obvatia.dto.ors.DTOORPackStatusControlPacks;
import obvatia.dto.ors.DTOORPackStatusControlShowOrders;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.PackingNoteLineAssembledException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class OrsMgr extends GenericManager implements IOrsMgr {
	/**
	 * Used only by scanPacks, to create the print-queue record for a pack label when pack label
	 * printing is set to 2.
	 */
	private ApplicationAccessService applicationAccessService;
	/**
	 * Holds the shared ORS workflow steps this manager chains together: generating unique items,
	 * packs and scan records, loading packs on carts, and most of the multi-step cleanroom batch
	 * and sterilization-run updates.
	 */
	private OrsService orsService;

    /**
     * Each pd field below is a data-access gateway called directly by the methods of this class;
     * all are transient, so Java serialization of the bean leaves them out.
     */
    private transient IPDSterilizer pdSterilizer;

    private transient IPDCartType pdCartType;

    private transient IPDCart pdCart;

    private transient IPDBusinessUnit pdBusinessUnit;

    private transient IPDUniqueIdConfiguration pdUniqueIdConfiguration;

    private transient IPDProductORPack pdProductORPack;

    private transient IPDUniqueItem pdUniqueItem;

    private transient IPDWorkstation pdWorkstation;

    private transient IPDUniqueORPack pdUniqueORPack;

    private transient IPDUniqueORPackContents pdUniqueORPackContents;

    private transient IPDPackContents pdPackContents;

    private transient IPDSterilizationRun pdSterilizationRun;

    private transient IPDOrLabelsPerWorkstation pdOrLabelsPerWorkstation;

    private transient IPDUniqueORPackSterile pdUniqueORPackSterile;

    private transient IPDScan pdScan;

    private transient IPDUniqueORPackCart pdUniqueORPackCart;

    private transient IPDLabelPrinter pdLabelPrinter;

    private transient IPDReasonCode pdReasonCode;

    private transient IPDTreatmentType pdTreatmentType;

    private transient IPDSysUserProfile pdSysUserProfile;

    private transient IPDProductListPerCustomer pdProductListPerCustomer;

    private transient IPDPackingNoteLine pdPackingNoteLine;

    private transient IPDPackingNote pdPackingNote;

    private transient IPDProduct pdProduct;

    private transient IPDUniqueItemsPerSterilizationRun pdUniqueItemsPerSterilizationRun;

    private transient IPDCleanroomBatch pdCleanroomBatch;

    private transient IPDMachineCompartmentLimit pdMachineCompartmentLimit;

    private transient IPDCleanroomBatchContent pdCleanroomBatchContent;

    private transient IPDCleanroomBatchCustomer pdCleanroomBatchCustomer;

    private transient IPDCleanroomBatchCountContent pdCleanroomBatchCountContent;

    private transient IPDMachineCompartment pdMachineCompartment;

    private transient IPDRouteControl pdRouteControl;

    private transient IPDCleanroomBatchPKBox pdCleanroomBatchPKBox;

    @Override
    public ArrayList getCurrentContents(SelectionCriteria sc, long id) throws ServerArchipelException {
        return pdCart.getCurrentContents(sc, id);
    }

    @Override
    public int getNextValueForCartNumber(long plantID) throws ServerArchipelException {
        return pdCart.getNextValueForCartNumber(plantID);
    }

    @Override
    public UniqueIdConfiguration getUniqueIdConfiguration(int packageType) throws ServerArchipelException {
        return pdUniqueIdConfiguration.getGenerateConfiguration(packageType);
    }

    @Override
    public ArrayList getAllCartTypesForComboBox(SelectionCriteria sc) throws ServerArchipelException {
        return pdCartType.getAllCartTypesForComboBox(sc);
    }

    @Override
    public ArrayList getCollectionForCartsTable(SelectionCriteria sc) throws ServerArchipelException {
        return pdCartType.getCollectionForCartsTable(sc);
    }

    @Override
    public ArrayList getAllBusinessUnits() throws ServerArchipelException {
        return pdBusinessUnit.getAllBusinessUnits();
    }

    @Override
    public boolean isDeliverToBU(long BUID) throws ServerArchipelException {
        return pdBusinessUnit.isDeliverToBU(BUID);
    }

    @Override
    public ArrayList getAllORDeliverToBU(long orBUID) throws ServerArchipelException {
        return pdBusinessUnit.getAllORDeliverToBU(orBUID);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void removeORDeliverToBU(long orBUID, long deliverToBUID) throws ServerArchipelException {
        pdBusinessUnit.removeORDeliverToBU(orBUID, deliverToBUID);
    }

    @Override
    public ArrayList getAllProductsByExpirationCode(long expirationCodeID, SelectionCriteria sc)
            throws ServerArchipelException {
        return pdProductORPack.getAllProductsByExpirationCode(expirationCodeID, sc);
    }

    @Override
    public UniqueORPack getUniqueORPackWithContents(long uniqueItemID, boolean isRaggedItem)
            throws ServerArchipelException {
        return pdProductORPack.getUniqueORPackWithContents(uniqueItemID, isRaggedItem);
    }

    @Override
    public UniqueORPack getUniqueORPack(long uniqueItemID) throws ServerArchipelException {
        return pdProductORPack.getUniqueORPack(uniqueItemID);
    }

    @Override
    public ArrayList getORHistory(SelectionCriteria sc, long ORpackID, boolean isRagged) throws ServerArchipelException {
        return pdProductORPack.getORHistory(sc, ORpackID, isRagged);
    }

    @Override
    public UniqueORPack isORPackContents(boolean loadPack, long uniqueItemID, boolean checkDelivered)
            throws ServerArchipelException {
        // Finds the pack that contains the given item; when one is found, its full record is
        // loaded into the same object before returning, and a null result passes straight through
        // when the item is in no pack.
        UniqueORPack up = pdProductORPack.isORPackContents(uniqueItemID, checkDelivered);
        if (up != null) {
            pdUniqueORPack.load(up);
        }
        return up;
    }

    @Override
    public UniqueORPack isORPackContents(long uniqueItemID, boolean checkDelivered) throws ServerArchipelException {
        // Same lookup as the overload above, but the pack is returned exactly as the finder built
        // it, without the extra load.
        return pdProductORPack.isORPackContents(uniqueItemID, checkDelivered);
    }

    @Override
    public UniqueORPack isORPackContents(long uniqueItemID, boolean checkDelivered, boolean checkInscan,
            boolean checkCancelled, boolean checkRecalled) throws ServerArchipelException {
        // Variant that lets the caller switch the inscan, cancelled and recalled checks
        // individually, in addition to the delivered check.
        return pdProductORPack.isORPackContents(uniqueItemID, checkDelivered, checkInscan, checkCancelled,
                checkRecalled);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void updateCartForPackScan(Cart cart) throws ServerArchipelException {
        pdCart.updateCartForPackScan(cart);
    }

    @Override
    public CartInfo getCartByIDCodeOrNumberCheck(String IDCode) throws ServerArchipelException {
        return pdCart.getCartByIDCodeOrNumberCheck(IDCode);
    }

    @Override
    public CartInfo getCartByIDCodeOrNumberCheck(String IDCode, boolean checkForCounterSterilizationProcesses)
            throws ServerArchipelException {
        // Calls the four-argument lookup with -1 for the sterilizer and null for the first scanned
        // cart, adding only the counter-sterilization flag;
        // getCartByIDCodeOrNumberCheckForConfirmStrilization uses the three-argument form with a
        // sterilizer and a first cart instead.
        return pdCart.getCartByIDCodeOrNumberCheck(IDCode, -1, null, checkForCounterSterilizationProcesses);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void loadOnCart(long cartID, long uniqueItemId, long loadEmployeeID, long assembleEmployeeID,
            Timestamp timestamp, Stay stay, int type, long treatmentTypeID, long relatedCustomer)
            throws ServerArchipelException {
        // The incoming stay supplies only its type and number. AppServer resolves these to a stay
        // ID with the server's default locale, not the session locale used elsewhere in this
        // class. A new Stay with that ID replaces the parameter before the pack is loaded.
        stay = new Stay(AppServer.getInstance().getStayID(stay.getStayType(), stay.getStayNr(), Locale.getDefault()));
        orsService.loadOnCart(cartID, uniqueItemId, loadEmployeeID, assembleEmployeeID, timestamp, stay, type,
                treatmentTypeID, relatedCustomer);
    }

    @Override
    public int getNoOfPrintingLabelsPerWorkstation(long workstationID) throws ServerArchipelException {
        return pdWorkstation.getNoOfPrintingLabelsPerWorkstation(workstationID);
    }

    @Override
    public ArrayList<PrintQueue> printLabels(CallbackObject co, long workstation, long employeeID, int noOfORLW)
            throws ServerArchipelException {
        // The print executor is fetched from the container and set up through initialize with the
        // callback, no ID list, the workstation, the employee and the label count; printLabels
        // then does the work and returns the queue entries it produced.
        PrintLabelsExecutor printLabelsExecutor = Main.getBean(PrintLabelsExecutor.class);
        printLabelsExecutor.initialize(co, null, workstation, employeeID, noOfORLW);
        return printLabelsExecutor.printLabels();
    }

    @AbsTransactional(doCommit = true)
    @Override
    public ArrayList<PrintQueue> approveCharge(long sterilizationRunID, String chargeNumber, long treatmentTypeID,
            boolean cleanRoomCharge, long employeeID) throws ServerArchipelException {
        PrintLabelsExecutor printLabelsExecutor = Main.getBean(PrintLabelsExecutor.class);
        // No callback, no ID list, employee -1 and a count of 0 are used here. The workstation
        // comes from the current session, and the approving employee is passed to approveCharge
        // itself.
        printLabelsExecutor.initialize(null, null, getSession().getWorkstation().getID(), -1, 0);
        return printLabelsExecutor.approveCharge(sterilizationRunID, chargeNumber, treatmentTypeID, cleanRoomCharge,
                employeeID);
    }

    @Override
    public ArrayList<PrintQueue> printCleanroomLabels(CallbackObject co, long workstation, long employeeID,
            int noOfORLW, ArrayList orLabelsPerWorkstation) throws ServerArchipelException {
        PrintLabelsExecutor printLabelsExecutor = Main.getBean(PrintLabelsExecutor.class);
        // Same set-up as printLabels, but the caller's list of per-workstation label rows is
        // handed to the cleanroom printing routine.
        printLabelsExecutor.initialize(co, null, workstation, employeeID, noOfORLW);
        return printLabelsExecutor.printCleanRoomLabels(orLabelsPerWorkstation);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public ArrayList recallPacks(CallbackObject co, long sterilizationRunID, Employee employee, ReasonCode reasonCode,
            boolean createPackingNotes, boolean freeOfCharge, boolean printPackingNotes, boolean printRecallReport,
            boolean pageBreak) throws ServerArchipelException {
        // The packs to recall are the ones the data layer returns for this sterilization run; they
        // go to the executor exactly as returned.
        ArrayList packs = pdUniqueORPack.getPacksForRecallSterilizationRun(sterilizationRunID);

        RecallPacksExecutor recallPacksExecutor = Main.getBean(RecallPacksExecutor.class);
        recallPacksExecutor.initialize(co, packs, employee, reasonCode, createPackingNotes, freeOfCharge,
                printPackingNotes, printRecallReport, pageBreak);

        // After initialize and before recallPacks runs, a SterilizationRun is attached to the
        // executor together with the run flag. It carries only its ID plus the recall employee,
        // reason code and report flag. The overload below recalls an arbitrary pack list and sets
        // neither.
        SterilizationRun sr = new SterilizationRun(sterilizationRunID);
        sr.setRecallEmployee(employee);
        sr.setRecallReasonCode(reasonCode);
        sr.setRecallReportPrinted(printRecallReport);
        recallPacksExecutor.setIsRecallSterilizationRun(true);
        recallPacksExecutor.setSterilizationRun(sr);

        return recallPacksExecutor.recallPacks();
    }

    @AbsTransactional(doCommit = true)
    @Override
    public ArrayList recallPacks(CallbackObject co, ArrayList packs, Employee employee, ReasonCode reasonCode,
            boolean createPackingNotes, boolean freeOfCharge, boolean printPackingNotes, boolean printRecallReport,
            boolean pageBreak) throws ServerArchipelException {
        // Recalls the caller's own pack list; no sterilization run is attached to the executor
        // here.
        RecallPacksExecutor recallPacksExecutor = Main.getBean(RecallPacksExecutor.class);
        recallPacksExecutor.initialize(co, packs, employee, reasonCode, createPackingNotes, freeOfCharge,
                printPackingNotes, printRecallReport, pageBreak);
        return recallPacksExecutor.recallPacks();
    }

    @Override
    public ArrayList getORLabelsInfo(SelectionCriteria sc, int sterile, int showLabels, long customerID,
            long deliveryPointID, long procBusinessUnitID, long intBusinessUnitID, int dateType, long fromDate,
            long toDate) throws ServerArchipelException {
        // The from and to dates arrive as long values and are converted with
        // ABSUtil.fromLongToDate before the query; all other filters are passed through unchanged.
        return pdProductORPack.getORLabelsInfo(sc, sterile, showLabels, customerID, deliveryPointID, procBusinessUnitID,
                intBusinessUnitID, dateType, ABSUtil.fromLongToDate(fromDate), ABSUtil.fromLongToDate(toDate));
    }

    @Override
    public ArrayList getORCustomerInfo(SelectionCriteria sc, int sterile, int showLabels, long customerID,
            long deliveryPointID, long procBusinessUnitID, long intBusinessUnitID, int dateType, long fromDate,
            long toDate) throws ServerArchipelException {
        // Uses the same filter set and the same long-to-date conversion as getORLabelsInfo.
        return pdProductORPack.getORCustomerInfo(sc, sterile, showLabels, customerID, deliveryPointID,
                procBusinessUnitID, intBusinessUnitID, dateType, ABSUtil.fromLongToDate(fromDate),
                ABSUtil.fromLongToDate(toDate));
    }

    @Override
    public ArrayList getORCustomerDetailsInfo(long packingNoteID) throws ServerArchipelException {
        return pdProductORPack.getORCustomerDetailsInfo(packingNoteID);
    }

    @Override
    public ArrayList getOROrders(long productID, long sizeDefinitionID, long finishingMethodID, long procBUID,
            long intBUID, SelectionCriteria sc) throws ServerArchipelException {
        return pdProductORPack.getOROrders(productID, sizeDefinitionID, finishingMethodID, procBUID, intBUID, sc);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void saveOrUpdateORLabelsPerWorkstation(DTOORPackStatusControlLabels dto, boolean deleteAll)
            throws ServerArchipelException {
        // deleteAll is handed to the data layer together with the label DTO; the data layer
        // decides what it removes.
        pdProductORPack.saveOrUpdateORLabelsPerWorkstation(dto, deleteAll);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void assembleORPackContents(UniqueORPackContents uniqueORPackContents, UniqueItemScanInfo uniqueItemScanInfo)
            throws ServerArchipelException {
        pdUniqueORPackContents.assembleORPackContents(uniqueORPackContents, uniqueItemScanInfo);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public long addUniqueORPackContents(PersistentObject obj) throws ServerArchipelException {
        return pdUniqueORPackContents.addUniqueORPackContents(obj);
    }

    /**
     * Records one uniquely identified scanned item into an OR pack being assembled for a
     * packing-note line. First it checks that the line still needs packs and creates the pack when
     * uniqueORPackId is 0 or less. It then finds or creates the matching contents row and
     * assembles the item into it. When every content line is packed, it loads the pack on a cart
     * and counts it on the line. The returned DTOActive carries the pack ID and whether the pack
     * is now complete.
     */
    @AbsTransactional(doCommit = true)
    @Override
    public DTOActive processTSORSUniquePack(UniqueItemScanInfo uniqueItemScanInfo, DTOAssemblePacks dtoAssemblePack,
            long uniqueORPackId, DTOAssemblePackContents packContentToBeProcessed,
            PackContentsAlternative packContentsAlternative) throws ServerArchipelException {
        DTOActive ret = null;
        PackingNoteLine pnl = new PackingNoteLine(dtoAssemblePack.getID());
        // The line is passed through lockAndGetUpdateInfo and then fully loaded, so the quantity
        // check below and the later increment work on the values just read from the data layer.
        pdPackingNoteLine.lockAndGetUpdateInfo(pnl);
        pdPackingNoteLine.loadInfo(pnl);
        // A line is finished when its assembled quantity has reached the amount to deliver. With 5
        // to deliver and 5 assembled, the exception is thrown before any pack or contents row is
        // written.
        if (pnl.getToBeDeliveredAmount() <= pnl.getAssembledQuantity()) {
            throw new PackingNoteLineAssembledException("");
        }
        UniqueORPack uop = pdProductORPack.isORPackContents(uniqueItemScanInfo.getId());
        if (uop != null) {
            if (uniqueItemScanInfo.getStatusID() == AppServer.getInstance().getStatusID("OR", "10",
                    getSession().getLocale())) {
                ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(
                        new Date(System.currentTimeMillis()), uop.getCustomer().getID(), uop.getProduct().getID(),
                        uop.getSizeDefinition().getID(), uop.getFinishingMethod().getID());
                if (plpc != null && plpc.getDelayedEvenExchange() > 0) {
                }
            }
        }
        // The logged-in user's employee is handed to pack generation and, when the pack is
        // complete, to loadOnCart.
        Employee employee = getSession().getSysUserProfile().getEmployee();
        UniqueORPack uniqueORPack = new UniqueORPack(uniqueORPackId);
        boolean b = AppServer.getInstance().hasModule("ORSCUSTOMERRELATED");
        // A delivery point is attached only when the ORSCUSTOMERRELATED module is present and the
        // DTO names one; otherwise the pack is generated with null.
        DeliveryPoint deliveryPoint = (b && dtoAssemblePack.getDeliveryPoint() != null)
                ? new DeliveryPoint(dtoAssemblePack.getDeliveryPoint().getID()) : null;
        // An ID of 0 or less means no pack exists yet. Product data is loaded, then a unique item,
        // the pack and its scan record are generated in that order, each step using the object the
        // previous one returned. Otherwise the existing pack is loaded by its ID.
        if (uniqueORPackId <= 0) {
            ProductORPack productORPack = new ProductORPack(dtoAssemblePack.getProduct().getID());
            pdProductORPack.load(productORPack);
            pdProduct.loadInfo(productORPack);
            UniqueItem ui = orsService.generateUniqueItemForORS(dtoAssemblePack.getDistributionPoint().getID(),
                    productORPack, dtoAssemblePack.getSizeDefinition().getID(),
                    dtoAssemblePack.getFinishingMethod().getID(), dtoAssemblePack.getDeliveryDate());
            uniqueORPack = orsService.generateUniqueORPackForORS(productORPack, ui, employee, deliveryPoint,
                    dtoAssemblePack.getID());
            orsService.generateScanRecordForORS(ui, uniqueORPack);
        } else {
            pdUniqueORPack.loadInfo(uniqueORPack);
        }
        long uniqueORPackContentsID = 0;
        // Columns and values describe the exact contents position to look for. Row, position and
        // sequence numbers of 0 or less are passed as null, so row 0, position 3, sequence 1 is
        // sent as null, 3, 1.
        String[] columns = {"UNIQUEITEM_ID", "ROWNUMBER", "POSITIONNUMBER", "PACKSEQUENCE", "PRODUCT_ID",
                "SIZEDEFINITION_ID", "FINISHINGMETHOD_ID",};
        Object[] values = {uniqueORPack.getID(),
                (Integer.valueOf(packContentToBeProcessed.getRowNumber()).intValue() > 0
                        ? Integer.valueOf(packContentToBeProcessed.getRowNumber()) : null),
                (Integer.valueOf(packContentToBeProcessed.getPositionNumber()).intValue() > 0
                        ? Integer.valueOf(packContentToBeProcessed.getPositionNumber()) : null),
                (Integer.valueOf(packContentToBeProcessed.getPackSequence()).intValue() > 0
                        ? Integer.valueOf(packContentToBeProcessed.getPackSequence()) : null),
                packContentToBeProcessed.getProduct().getID(), packContentToBeProcessed.getSizeDefinition().getID(),
                packContentToBeProcessed.getFinishingMethod().getID(),};
        // Any exception from the lookup leaves the ID at 0, which sends the code into the branch
        // below that creates a new contents row.
        try {
            uniqueORPackContentsID = HelperService.getIDByCode("UNIQUEORPACKCONTENTS", "UNIQUEORPACKCONTENTS_ID", 7,
                    columns, values);
        } catch (Exception e) {
            uniqueORPackContentsID = 0;
        }
        UniqueORPackContents uniqueORPackContents = new UniqueORPackContents();
        uniqueORPackContents.setUniqueItem(new UniqueORPack(uniqueORPack.getID()));
        // The unique number for the UniqueORPackContents which is used for processing.
        uniqueORPackContents.getUniqueItem().setPrimaryID(uniqueItemScanInfo.getPrimaryID());
        // A new row is created only when no matching row exists. An alternative, when given,
        // replaces the product and size. Finishing method, sequence, row, position and remark
        // always come from the planned content.
        if (uniqueORPackContentsID == 0) {
            if (packContentsAlternative == null) {
                uniqueORPackContents.setProduct(new Product(packContentToBeProcessed.getProduct().getID()));
                uniqueORPackContents
                        .setSizeDefinition(new SizeDefinition(packContentToBeProcessed.getSizeDefinition().getID()));
            } else {
                uniqueORPackContents.setProduct(new Product(packContentsAlternative.getProduct().getID()));
                uniqueORPackContents
                        .setSizeDefinition(new SizeDefinition(packContentsAlternative.getSizeDefinition().getID()));
            }
            uniqueORPackContents
                    .setFinishingMethod(new FinishingMethod(packContentToBeProcessed.getFinishingMethod().getID()));
            // The non-unique quantity is 0 on this path, which records one uniquely identified
            // item; the non-unique method below stores the caller's quantity instead.
            uniqueORPackContents.setQtyNonUnique(0);
            uniqueORPackContents.setPackSequence(packContentToBeProcessed.getPackSequence());
            uniqueORPackContents.setRowNumber(packContentToBeProcessed.getRowNumber());
            uniqueORPackContents.setPositionNumber(packContentToBeProcessed.getPositionNumber());
            uniqueORPackContents.setRemark(packContentToBeProcessed.getRemark());
            uniqueORPackContentsID = pdUniqueORPackContents.create(uniqueORPackContents);
        }
        // From here the object carries either the found row ID or the newly created one, and
        // assembleORPackContents works on that row.
        uniqueORPackContents.setID(uniqueORPackContentsID);
        // Assembling the ORPackContents
        pdUniqueORPackContents.assembleORPackContents(uniqueORPackContents, uniqueItemScanInfo);
        // The pack counts as complete unless some content line reports isNotPackedComplete. The
        // loop stops at the first such line, and a null list leaves the pack complete.
        boolean completePack = true;
        ArrayList<DTOAssemblePackContents> packContents = pdUniqueORPackContents.getAllPackConetntsForAssemblePack(
                uniqueORPack.getID(), dtoAssemblePack.getProduct().getID(), dtoAssemblePack.getDeliveryDate());
        if (packContents != null) {
            Iterator<DTOAssemblePackContents> it = packContents.iterator();
            DTOAssemblePackContents dto = null;
            while (completePack && it.hasNext()) {
                dto = it.next();
                if (dto.isNotPackedComplete()) {
                    completePack = false;
                }
            }
        }
        if (completePack) {
            // With the ORSDEPOSIT module present, no treatment type on the pack (absent, or an ID
            // of 0 or less) and a non-empty non-sterile deposit location on the session business
            // unit, the stay for type 3 number 45 is used. In every other case the stay for type 3
            // number 30 is used.
            boolean hasOrsDeposit = AppServer.getInstance().hasModule("ORSDEPOSIT");
            long treatmentTypeId = uniqueORPack.getTreatmentType() == null ? -1
                    : uniqueORPack.getTreatmentType().getID();
            Stay stay = null;
            if (hasOrsDeposit && treatmentTypeId <= 0
                    && !ABSUtil.isEmpty(getSession().getCurrentBusinessUnit().getDepositLocationNonSterile())) {
                stay = new Stay(AppServer.getInstance().getStayID(3, 45, getSession().getLocale()));
            } else {
                stay = new Stay(AppServer.getInstance().getStayID(3, 30, getSession().getLocale()));
            }
            // The completed pack is loaded with the current time, the chosen stay, type 1 and its
            // treatment type. Only then does the line's assembled quantity go up by one, for
            // example from 2 to 3. Incomplete packs leave the line unchanged.
            orsService.loadOnCart(uniqueORPack, -1, -1, employee.getID(), new Timestamp(System.currentTimeMillis()),
                    stay, 1, treatmentTypeId, -1);
            pnl.setAssembledQuantity(pnl.getAssembledQuantity() + 1);
            pdPackingNoteLine.storeInfo(pnl);
        }
        // The pack ID is returned even when the pack is incomplete. The caller can pass it back as
        // uniqueORPackId on the next scan to keep filling the same pack instead of generating
        // another. Active tells whether the pack was completed by this call.
        ret = new DTOActive(uniqueORPack.getID());
        ret.setActive(completePack);
        return ret;
    }

    @AbsTransactional(doCommit = true)
    @Override
    public PrintQueue printORSPackLabel(long uniqueORPackId) throws ServerArchipelException {
        // The pack and its unique-item pool record share the same ID. Both are loaded, then the
        // pool record's business unit, before OrsService builds the print-queue entry from them.
        UniqueORPack uniqueORPack = new UniqueORPack(uniqueORPackId);
        UniqueItemPool uip = new UniqueItemPool(uniqueORPackId);
        pdUniqueORPack.loadInfo(uniqueORPack);
        pdUniqueItem.loadInfo(uip);
        pdBusinessUnit.load(uip.getBusinessUnit());
        return orsService.createPrintQueueForTSORS(uniqueORPack, uip);
    }

    /**
     * Adds a quantity of a non-unique article, with its lot number, to an OR pack being assembled
     * for a packing-note line. It uses the same line check, pack creation and completion steps as
     * processTSORSUniquePack. Unlike that method it never looks for an existing contents row, so
     * each call adds a new row carrying the quantity and lot number.
     */
    @AbsTransactional(doCommit = true)
    @Override
    public DTOActive processTSORSNonUniquePackContent(long uniqueORPackId, DTOAssemblePacks dtoAssemblePack,
            long deliveryDateL, DTOAssemblePackContents dtoPackContent, PackContentsAlternative packContentsAlternative,
            String lotNumber, int quantity) throws ServerArchipelException {
        // The delivery date arrives as a long and is converted once. It feeds the completeness
        // query below, while pack generation uses the date held in the DTO.
        Date deliveryDate = ABSUtil.fromLongToDate(deliveryDateL);
        DTOActive ret = null;
        PackingNoteLine pnl = new PackingNoteLine(dtoAssemblePack.getID());
        pdPackingNoteLine.lockAndGetUpdateInfo(pnl);
        pdPackingNoteLine.loadInfo(pnl);
        // Throws before any write when the line is already fully assembled, for example with 4
        // assembled of 4 to deliver.
        if (pnl.getToBeDeliveredAmount() <= pnl.getAssembledQuantity()) {
            throw new PackingNoteLineAssembledException("");
        }
        Employee employee = getSession().getSysUserProfile().getEmployee();

        UniqueORPack uniqueORPack = new UniqueORPack(uniqueORPackId);
        // An ID of 0 or less creates a new pack exactly as in the unique path, including the
        // ORSCUSTOMERRELATED check for the delivery point.
        if (uniqueORPackId <= 0) {
            ProductORPack productORPack = new ProductORPack(dtoAssemblePack.getProduct().getID());
            pdProductORPack.load(productORPack);
            pdProduct.loadInfo(productORPack);

            boolean b = AppServer.getInstance().hasModule("ORSCUSTOMERRELATED");
            DeliveryPoint deliveryPoint = (b && dtoAssemblePack.getDeliveryPoint() != null)
                    ? new DeliveryPoint(dtoAssemblePack.getDeliveryPoint().getID()) : null;

            UniqueItem ui = orsService.generateUniqueItemForORS(dtoAssemblePack.getDistributionPoint().getID(),
                    productORPack, dtoAssemblePack.getSizeDefinition().getID(),
                    dtoAssemblePack.getFinishingMethod().getID(), dtoAssemblePack.getDeliveryDate());
            uniqueORPack = orsService.generateUniqueORPackForORS(productORPack, ui, employee, deliveryPoint,
                    dtoAssemblePack.getID());
            orsService.generateScanRecordForORS(ui, uniqueORPack);
        } else {
            pdUniqueORPack.loadInfo(uniqueORPack);
        }
        UniqueORPackContents uniqueORPackContents = new UniqueORPackContents();
        uniqueORPackContents.setUniqueItem(new UniqueORPack(uniqueORPack.getID()));
        uniqueORPackContents.setPackSequence(dtoPackContent.getPackSequence());
        uniqueORPackContents.setRowNumber(dtoPackContent.getRowNumber());
        uniqueORPackContents.setPositionNumber(dtoPackContent.getPositionNumber());
        // The alternative replaces only product and size; finishing method, sequence, row,
        // position and remark always come from the planned content.
        if (packContentsAlternative == null) {
            uniqueORPackContents.setProduct(new Product(dtoPackContent.getProduct().getID()));
            uniqueORPackContents.setSizeDefinition(new SizeDefinition(dtoPackContent.getSizeDefinition().getID()));
        } else {
            uniqueORPackContents.setProduct(new Product(packContentsAlternative.getProduct().getID()));
            uniqueORPackContents
                    .setSizeDefinition(new SizeDefinition(packContentsAlternative.getSizeDefinition().getID()));
        }
        uniqueORPackContents.setFinishingMethod(new FinishingMethod(dtoPackContent.getFinishingMethod().getID()));
        // Quantity and lot number are stored on the new row, and addUniqueORPackContents returns
        // the row's ID, which is set back on the object.
        uniqueORPackContents.setQtyNonUnique(quantity);
        uniqueORPackContents.setRemark(dtoPackContent.getRemark());
        uniqueORPackContents.setLotNumber(lotNumber);
        uniqueORPackContents.setID(pdUniqueORPackContents.addUniqueORPackContents(uniqueORPackContents));
        // Same completeness rule as the unique path: the first content line reporting
        // isNotPackedComplete makes the pack incomplete, and a null list counts as complete.
        boolean completePack = true;
        ArrayList<DTOAssemblePackContents> packContents = pdUniqueORPackContents.getAllPackConetntsForAssemblePack(
                uniqueORPack.getID(), dtoAssemblePack.getProduct().getID(), deliveryDate);
        if (packContents != null) {
            Iterator<DTOAssemblePackContents> it = packContents.iterator();
            DTOAssemblePackContents dto = null;
            while (completePack && it.hasNext()) {
                dto = it.next();
                if (dto.isNotPackedComplete()) {
                    completePack = false;
                }
            }
        }
        // On completion the stay is chosen with the same deposit rule, the pack goes on a cart,
        // and the line's assembled quantity rises by one.
        if (completePack) {
            boolean hasOrsDeposit = AppServer.getInstance().hasModule("ORSDEPOSIT");
            long treatmentTypeId = uniqueORPack.getTreatmentType() == null ? -1
                    : uniqueORPack.getTreatmentType().getID();
            Stay stay = null;
            if (hasOrsDeposit && treatmentTypeId <= 0
                    && !ABSUtil.isEmpty(getSession().getCurrentBusinessUnit().getDepositLocationNonSterile())) {
                stay = new Stay(AppServer.getInstance().getStayID(3, 45, getSession().getLocale()));
            } else {
                stay = new Stay(AppServer.getInstance().getStayID(3, 30, getSession().getLocale()));
            }
            orsService.loadOnCart(uniqueORPack, -1, -1, employee.getID(), new Timestamp(System.currentTimeMillis()),
                    stay, 1, treatmentTypeId, -1);
            pnl.setAssembledQuantity(pnl.getAssembledQuantity() + 1);
            pdPackingNoteLine.storeInfo(pnl);

        }
        // Returns the pack ID and the completion flag, so the next call can reuse the pack by
        // passing the ID back.
        ret = new DTOActive(uniqueORPack.getID());
        ret.setActive(completePack);
        return ret;
    }

    @Override
    public int lotNumberDefined(long packID, long productID, long sizeID, String lotNr)
            throws ServerArchipelException {
        return pdUniqueORPackContents.lotNumberDefined(packID, productID, sizeID, lotNr);
    }

    @Override
    public int lotNumberDefinedForPackContent(long productId, long sizeDefinitionId, String lotNr)
            throws ServerArchipelException {
        return pdUniqueORPackContents.lotNumberDefinedForPackContent(productId, sizeDefinitionId, lotNr);
    }

    /**
     * This method is not annotated to commit; the boolean from cancelPacks decides the
     * transaction, with a commit on true and a rollback on false.
     */
    @Override
    public void cancelPacks(CallbackObject co, List<List<Object>> IDs, long reasonCodeID, long employeeID)
            throws ServerArchipelException {
        CancelPacksJob cancelPacksJob = Main.getBean(CancelPacksJob.class);
        // The job receives the callback, the ID lists, the reason code and the employee, plus a
        // trailing 0 argument, before cancelPacks runs.
        cancelPacksJob.initialize(co, IDs, reasonCodeID, employeeID, 0);
        boolean processOk = cancelPacksJob.cancelPacks();

        if (processOk) {
            Transaction.commit();
        } else {
            Transaction.rollback();
        }
    }

    @Override
    public ArrayList<PrintQueue> reprintLabels(CallbackObject co, ArrayList IDs) throws ServerArchipelException {
        PrintLabelsExecutor printLabelsExecutor = Main.getBean(PrintLabelsExecutor.class);
        // Reprinting works from the caller's ID list; workstation and employee are -1 and the
        // label count is 0.
        printLabelsExecutor.initialize(co, IDs, -1, -1, 0);
        return printLabelsExecutor.reprintLabels();
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void stopAssembleORPackContents(long uniqueORPackID) throws ServerArchipelException {
        pdUniqueORPackContents.stopAssembleORPackContents(uniqueORPackID);
    }

    @Override
    public ArrayList getORPacks(SelectionCriteria sc, long intBusinessUnitID, long procBusinessUnitID, int dateType,
            long fromDate, long toDate, boolean forDepositORPack) throws ServerArchipelException {
        return pdUniqueORPack.getORPacks(sc, intBusinessUnitID, procBusinessUnitID, dateType,
                ABSUtil.fromLongToDate(fromDate), ABSUtil.fromLongToDate(toDate), forDepositORPack);
    }

    @Override
    public ArrayList getORPackContents(SelectionCriteria sc) throws ServerArchipelException {
        return pdUniqueORPack.getORPackContents(sc);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public UniqueItemScanInfo getUniqueItemInfoForScanInPack(String IDCode, int packageType, long packContentsID,
            byte allowPackContents, boolean useForMultiScan, long parentPackID, long packID, boolean checkPackContents)
            throws ServerArchipelException {
        return pdUniqueItem.getUniqueItemInfoForScanInPack(IDCode, packageType, packContentsID, allowPackContents,
                useForMultiScan, parentPackID, packID, checkPackContents);
    }

    @Override
    public ArrayList getORProcessOrders(long BUID, long productID, int sterile, Long packingDate)
            throws ServerArchipelException {
        return pdProductORPack.getORProcessOrders(BUID, productID, sterile, packingDate);
    }

    @Override
    public ArrayList getAllORProductsMinimalInfo() throws ServerArchipelException {
        return pdProductORPack.getAllORProductsMinimalInfo();
    }

    @Override
    public CartInfo getCartByIDCodeOrNumberCheckForConfirmStrilization(String IDCode, int cartNumber, long sterilizerID,
            CartInfo firstScannedCart) throws ServerArchipelException {
        return pdCart.getCartByIDCodeOrNumberCheck(IDCode, sterilizerID, firstScannedCart);
    }

    @Override
    public long processingConfirmSterilization(ArrayList carts, ArrayList characteristics, long sterilizerID,
            String chargeNr, long treatmentTypeID, long employeeID, long rejectReasonCodeID, int action)
            throws ServerArchipelException {
        // Starts at -1, which is returned unchanged when the action is not 1 to 4.
        long sterilizationRun = -1;
        ConfirmSterilizationProcessing csp = Main.getBean(ConfirmSterilizationProcessing.class);

        // Action 1 calls confirmSterilization, 2 rejectSterilizationCancelPacks, 3
        // rejectSterilizationResterilize and 4 rejectSterilizationUnloadCart. Only 1 passes the
        // characteristics list, and 2 to 4 pass the reject reason code.
        switch (action) {
            case 1:
                sterilizationRun = csp.confirmSterilization(carts, characteristics, sterilizerID, chargeNr,
                        treatmentTypeID, employeeID);
                break;
            case 2:
                sterilizationRun = csp.rejectSterilizationCancelPacks(carts, sterilizerID, chargeNr, treatmentTypeID,
                        employeeID, rejectReasonCodeID);
                break;
            case 3:
                sterilizationRun = csp.rejectSterilizationResterilize(carts, sterilizerID, chargeNr, treatmentTypeID,
                        employeeID, rejectReasonCodeID);
                break;
            case 4:
                sterilizationRun = csp.rejectSterilizationUnloadCart(carts, sterilizerID, chargeNr, treatmentTypeID,
                        employeeID, rejectReasonCodeID);
                break;
            default:
                break;
        }

        return sterilizationRun;
    }

    /**
     * Builds the per-workstation label queue from selected orders. For each packing note it
     * gathers the undelivered lines of pack type 2 and their OR contents, subject to the productID
     * rule, into a map of label rows. It can then reduce each row by the labels already available,
     * and writes the result together with the delivery point.
     */
    @AbsTransactional(doCommit = true)
    @Override
    public void processOrders(ArrayList list, boolean allOrdered, boolean clearQueue, long productID, int sterileType,
            long deliveryPointID) throws ServerArchipelException {
        // Label rows are accumulated by orsService.addPNLToHasMap, which decides the key for each
        // entry.
        HashMap<String, DTOOrLabelsPerWorkstation> productMap = new HashMap<String, DTOOrLabelsPerWorkstation>();
        // With clearQueue, the session workstation's existing label rows are deleted before any
        // new rows are collected.
        if (clearQueue) {
            pdWorkstation.deleteOrLabelsPerWorkstation(getSession().getWorkstation().getID());
        }
        for (int i = 0; i < list.size(); i++) {
            // Each selected row supplies a packing-note ID; the note and all its lines are loaded,
            // and the lines are attached to the note.
            DTOORPackStatusControlShowOrders object = (DTOORPackStatusControlShowOrders) list.get(i);
            PackingNote packingNote = new PackingNote(object.getID());
            pdPackingNote.load(packingNote);
            ArrayList packLines = pdPackingNoteLine.loadAll(packingNote.getID());
            packingNote.setAllPackingNoteLines(packLines);
            if (packLines != null) {
                for (int k = 0; k < packLines.size(); k++) {
                    PackingNoteLine packLine = (PackingNoteLine) packLines.get(k);
                    pdProduct.loadInfo(packLine.getProduct());
                    // Only lines still short of their amount to deliver, and whose product has
                    // pack type 2, are used. A line with 3 delivered of 5 qualifies; one with 5 of
                    // 5 is skipped together with its contents.
                    if (packLine.getDeliveredAmount() < packLine.getToBeDeliveredAmount()
                            && packLine.getProduct().getPackType() == 2) {
                        // A productID above 0 keeps only that product, and below 0 accepts any
                        // product whose OR pack record loads. Exactly 0 matches neither branch, so
                        // no line or content is added.
                        if (productID > 0 && packLine.getProduct().getID() == productID) {
                            orsService.addPNLToHasMap(productMap, packLine, null);
                        } else if (productID < 0) {
                            ProductORPack productOR = new ProductORPack(packLine.getProduct().getID());
                            // A product without a loadable OR pack record triggers continue, which
                            // skips this line and its contents below.
                            try {
                                pdProductORPack.load(productOR);
                            } catch (Exception e) {
                                continue;
                            }
                            if (sterileType == 1 && productOR.getSterile() == sterileType) {
                                orsService.addPNLToHasMap(productMap, packLine, null);
                            } else if (sterileType == 0 && productOR.getSterile() == sterileType) {
                                orsService.addPNLToHasMap(productMap, packLine, null);
                            } else {
                                orsService.addPNLToHasMap(productMap, packLine, null);
                            }
                        }
                        // The line's OR contents are examined with the same product rule and added
                        // with the content attached; here a load failure skips only that one
                        // content.
                        ArrayList packContents = pdPackingNoteLine.getAllORPackingNoteLineContents(packLine.getID());
                        if (packContents != null) {
                            for (int j = 0; j < packContents.size(); j++) {
                                PackContents content = (PackContents) packContents.get(j);
                                if (productID > 0 && content.getProduct().getID() == productID) {
                                    orsService.addPNLToHasMap(productMap, packLine, content);
                                } else if (productID < 0) {
                                    ProductORPack productOR = new ProductORPack(content.getProduct().getID());
                                    try {
                                        pdProductORPack.load(productOR);
                                    } catch (Exception e) {
                                        continue;
                                    }
                                    if (sterileType == 1 && productOR.getSterile() == sterileType) {
                                        orsService.addPNLToHasMap(productMap, packLine, content);
                                    } else if (sterileType == 0 && productOR.getSterile() == sterileType) {
                                        orsService.addPNLToHasMap(productMap, packLine, content);
                                    } else {
                                        orsService.addPNLToHasMap(productMap, packLine, content);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // When not every order is wanted in full, each row's quantity is reduced by the labels
        // already available for its product, size and finishing method. For example, 10 needed
        // with 4 available leaves 6.
        if (allOrdered == false) {
            // Subtract the labels that are already available
            Set<String> keys = productMap.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                String key = it.next();
                DTOOrLabelsPerWorkstation label = productMap.get(key);
                double availableNow = pdProductORPack.getAvailableLabelsForProductID(label.getProductID(),
                        label.getSizeDefinitionID(), label.getFinishingMethodID());
                label.setQuantity(label.getQuantity() - availableNow);

            }
        }
        // All collected rows are written in one call together with the delivery point.
        ArrayList orders = new ArrayList(productMap.values());
        pdWorkstation.updateORLabelsPerWorkstation(orders, deliveryPointID);
    }

    @Override
    public boolean isChargeNumberUnique(String chargeNumber) throws ServerArchipelException {
        return pdSterilizationRun.isChargeNumberUnique(chargeNumber);
    }

    @Override
    public boolean isCartLoaded(long treatmentTypeID) throws ServerArchipelException {
        return pdCart.isCartLoaded(treatmentTypeID);
    }

    @Override
    public int getLabelsPerORPack(long productID) throws ServerArchipelException {
        return pdProductORPack.getLabelsPerORPack(productID);
    }

    @Override
    public long getFirstDateWithAssemblePacksData(SelectionCriteria sc) throws ServerArchipelException {
        // The earliest date is returned as a long via ABSUtil.fromDateToLong.
        return ABSUtil.fromDateToLong(pdProductORPack.getFirstDateWithAssemblePacksData(sc));
    }

    @Override
    public void registerPackingNoteLinePerSession(long packingNoteLineId) {
        // Records in AppServer that this session is working on the line. getDataForAssemblePacks
        // reads this registry to flag lines held by another session, and the unregister method
        // below clears this session's entry.
        AppServer.getInstance().registerPackingNoteLinePerSession(getSession(), packingNoteLineId);
    }

    @Override
    public void unregisterPackingNoteLinePerSession() {
        AppServer.getInstance().unregisterPackingNoteLinePerSession(getSession());
    }

    /**
     * Loads the assemble-pack rows. When the GROUP_TYPE condition equals 3, it also marks each row
     * that another session has registered, using the registry filled by
     * registerPackingNoteLinePerSession.
     */
    @Override
    public ArrayList<DTOAssemblePacks> getDataForAssemblePacks(SelectionCriteria sc) throws ServerArchipelException {
        ArrayList<DTOAssemblePacks> ret = null;
        boolean perPackingNoteLine = false;
        if (sc != null) {
            // Without a GROUP_TYPE condition the group type stays 1, so no row is checked; the
            // condition value must be an Integer for the cast to succeed.
            int groupType = 1; // Default one.
            SelectionCriteria.ConditionObject co = sc.getConditionForField("GROUP_TYPE");
            if (co != null) {
                groupType = (Integer) co.value;
            }
            perPackingNoteLine = groupType == 3;
        }
        // A null criteria object skips the group check and is passed to the query as null.
        ret = pdProductORPack.getDataForAssemblePacks(sc);
        if (perPackingNoteLine && ret != null) {
            Iterator<DTOAssemblePacks> it = ret.iterator();
            DTOAssemblePacks dto = null;
            while (it.hasNext()) {
                dto = it.next();
                dto.setProcessedByAnotherWorkstation(AppServer.getInstance()
                        .isPackingNoteLineProcessedByOtherSession(getSession(), dto.getID()));
            }
        }
        return ret;
    }

    /**
     * Moves the line's packing note from status PN 10 to PN 20 when it is still at 10, and leaves
     * a note at any other status as it is. Returns a DTO with the line's quantities and whether
     * the status changed.
     */
    @AbsTransactional(doCommit = true)
    @Override
    public DTOAssemblePacks putPackingNoteInProgressForTSORS(long packingNoteLineId) throws ServerArchipelException {
        DTOAssemblePacks dto = null;
        PackingNoteLine pnl = new PackingNoteLine(packingNoteLineId);
        pdPackingNoteLine.loadInfo(pnl);
        pdPackingNote.loadInfo(pnl.getPackingNote());
        boolean statusChanged = false;
        long statusId = AppServer.getInstance().getStatusID("PN", "10", getSession().getLocale());
        if (pnl.getPackingNote().getStatus().getID() == statusId) {
            statusId = AppServer.getInstance().getStatusID("PN", "20", getSession().getLocale());
            pdPackingNote.updatePackingNoteStatus(pnl.getPackingNote().getID(), statusId);
            statusChanged = true;
        }
        dto = new DTOAssemblePacks(packingNoteLineId);
        dto.setToBeDeliveredQuantity(pnl.getToBeDeliveredAmount());
        dto.setAssembledQuantity(pnl.getAssembledQuantity());
        // Quantity still to assemble is the amount to deliver minus the amount assembled, for
        // example 8 - 3 = 5.
        dto.setToDoQuantity(pnl.getToBeDeliveredAmount() - pnl.getAssembledQuantity());
        dto.setPackingNoteStatusChanged(statusChanged);
        return dto;
    }

    @Override
    public ArrayList<DTOAssemblePackContents> getAllPackConetntsForAssemblePack(long uniqueORPackId, long packProductId,
            long deliveryDateL) throws ServerArchipelException {
        Date deliveryDate = ABSUtil.fromLongToDate(deliveryDateL);
        ArrayList<DTOAssemblePackContents> ret = null;
        ret = pdUniqueORPackContents.getAllPackConetntsForAssemblePack(uniqueORPackId, packProductId, deliveryDate);
        return ret;
    }

    @Override
    public ArrayList getCollectionForProductLotNumber(long productID, String lotNumber, boolean showOnlyAvailable,
            long businessUnitID) throws ServerArchipelException {
        return pdProduct.getCollectionForProductLotNumber(productID, lotNumber, showOnlyAvailable, businessUnitID);
    }

    @Override
    public ArrayList getCollectionForProductLotNumberDetails(long businessUnitID, long productID, String lotNumber,
            long sizeDefinitionID, int receivedOrUsed) throws ServerArchipelException {
        return pdProduct.getCollectionForProductLotNumberDetails(businessUnitID, productID, lotNumber,
                sizeDefinitionID, receivedOrUsed);
    }

    @Override
    public ArrayList getAllSterilizationRun(SelectionCriteria sc) throws ServerArchipelException {
        return pdSterilizationRun.getCollection(sc);
    }

    @Override
    public ArrayList getAllPacksForSterilizationRun(long sterilizationRunID) throws ServerArchipelException {
        return pdUniqueORPack.getAllPacksForSterilizationRun(sterilizationRunID);
    }

    @Override
    public DTOORPackStatusControlPacks loadPackForSterilizationRunStatusControl(long packID)
            throws ServerArchipelException {
        return pdUniqueORPack.loadPackForSterilizationRunStatusControl(packID);
    }

    @Override
    public ArrayList loadPacksPrintRecallReportForSterilizatioRun(long sterilizationRunID)
            throws ServerArchipelException {
        return pdUniqueORPack.loadPacksPrintRecallReportForSterilizatioRun(sterilizationRunID);
    }

    @Override
    public void updateSterilizationRunReprintRecallReport(long sterilizationRunID) throws ServerArchipelException {
        pdSterilizationRun.updateSterilizationRunReprintRecallReport(sterilizationRunID);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void unloadFromCart(long uiID, long empID) throws ServerArchipelException {
        pdUniqueORPack.unloadFromCart(uiID, empID);
    }

    @Override
    public void loadOrLAbelsPerWorkstation(PersistentObject obj) throws ServerArchipelException {
        // The generic object is cast to OrLabelsPerWorkstation, so any other type fails with
        // ClassCastException before the load.
        pdOrLabelsPerWorkstation.load((OrLabelsPerWorkstation) obj);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void removeOrLAbelsPerWorkstation(PersistentObject obj) throws ServerArchipelException {
        pdOrLabelsPerWorkstation.removeObject(obj);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void updateORLabelForWorkstation(OrLabelsPerWorkstation orLabelsPerWorkstation,
            OrLabelsPerWorkstation prevOrLabel) throws ServerArchipelException {
        pdOrLabelsPerWorkstation.updateORLabelForWorkstation(orLabelsPerWorkstation, prevOrLabel);
    }

    /**
     * Frees the run's carts, updates the status of its packs and then sets the run to status 6, in
     * that order.
     */
    @AbsTransactional(doCommit = true)
    @Override
    public void completeCharge(long sterilizationRunID) throws ServerArchipelException {
        pdCart.updateCartToAvailable(sterilizationRunID);
        pdUniqueORPackSterile.updateStatusPacks(sterilizationRunID);
        pdSterilizationRun.updateStatus(sterilizationRunID, 6);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void disconnectCart(long cartID) throws ServerArchipelException {
        pdCart.disconnectCart(cartID);
    }

    /**
     * Cancels each pack that has a sterile record on the run, passing the charge number and the
     * value 2 to cancelPack. It then frees the run's carts and records the rejection reason and
     * employee on the run.
     */
    @AbsTransactional(doCommit = true)
    @Override
    public void rejectCancelPacks(long srID, String chargeNumber, long reasonCodeID, long employeeID)
            throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        // Selects the sterile records whose STERILIZATIONRUN_ID equals the run. A null result
        // skips the cancel loop, but the cart and run updates still happen.
        sc.addCondition("STERILIZATIONRUN_ID", 1, Long.valueOf(srID), 9);
        ArrayList uniqueorpacksterile = pdUniqueORPackSterile.getCollection(sc);
        if (uniqueorpacksterile != null) {
            for (int i = 0; i < uniqueorpacksterile.size(); i++) {
                UniqueORPackSterile uorps = (UniqueORPackSterile) uniqueorpacksterile.get(i);
                pdUniqueORPack.cancelPack(uorps.getUniqueItem().getID(), reasonCodeID, employeeID, chargeNumber, 2);
            }
        }
        pdCart.updateCartToAvailable(srID);
        pdSterilizationRun.updateRejectionStatusReasonCodeAndEmployee(srID, reasonCodeID, employeeID);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void rejectUnloadCarts(long srID, String chargeNumber, long reasonCodeID, long empID)
            throws ServerArchipelException {
        // The stay for type 3 number 40 is resolved once with the session locale and applied to
        // every pack of the run.
        long stayConfirmSterilization = AppServer.getInstance().getStayID(3, 40, getSession().getLocale());
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("STERILIZATIONRUN_ID", 1, Long.valueOf(srID), 9);
        ArrayList uniqueorpacksterile = pdUniqueORPackSterile.getCollection(sc);
        if (uniqueorpacksterile != null) {
            for (int i = 0; i < uniqueorpacksterile.size(); i++) {
                UniqueORPackSterile uorps = (UniqueORPackSterile) uniqueorpacksterile.get(i);
                // For each pack, the run update moves it to that stay with the charge number. A
                // scan of transaction type 633 is written with the reason code, the new stay, the
                // previous stay from the sterile record, the current time and the charge number.
                pdSterilizationRun.updatePackForSterilizationRun(uorps, stayConfirmSterilization, chargeNumber);
                Scan scan = new Scan();
                scan.setTransactionType(new TransactionType(633));
                scan.setReasonCode(new ReasonCode(reasonCodeID));
                scan.setStay(new Stay(stayConfirmSterilization));
                scan.setPrevStay(new Stay(uorps.getStay().getID()));
                scan.setTimestamp(new Timestamp(System.currentTimeMillis()));
                scan.setBatchnumber(chargeNumber);
                pdScan.create(scan);
            }
        }
        // Carts are released and the rejection data stored only after all packs have been
        // processed.
        pdCart.updateCartToAvailable(srID);
        pdSterilizationRun.updateRejectionStatusReasonCodeAndEmployee(srID, reasonCodeID, empID);
    }

    /**
     * Same steps as rejectUnloadCarts, except that the scans use transaction type 631.
     */
    @AbsTransactional(doCommit = true)
    @Override
    public void rejectSR(long srID, String chargeNumber, long reasonCodeID, long empID) throws ServerArchipelException {
        long stayConfirmSterilization = AppServer.getInstance().getStayID(3, 40, getSession().getLocale());
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("STERILIZATIONRUN_ID", 1, Long.valueOf(srID), 9);
        ArrayList uniqueorpacksterile = pdUniqueORPackSterile.getCollection(sc);
        if (uniqueorpacksterile != null) {
            for (int i = 0; i < uniqueorpacksterile.size(); i++) {
                UniqueORPackSterile uorps = (UniqueORPackSterile) uniqueorpacksterile.get(i);
                pdSterilizationRun.updatePackForSterilizationRun(uorps, stayConfirmSterilization, chargeNumber);
                Scan scan = new Scan();
                scan.setTransactionType(new TransactionType(631));
                scan.setReasonCode(new ReasonCode(reasonCodeID));
                scan.setStay(new Stay(stayConfirmSterilization));
                scan.setPrevStay(new Stay(uorps.getStay().getID()));
                scan.setTimestamp(new Timestamp(System.currentTimeMillis()));
                scan.setBatchnumber(chargeNumber);
                pdScan.create(scan);
            }
        }
        pdCart.updateCartToAvailable(srID);
        pdSterilizationRun.updateRejectionStatusReasonCodeAndEmployee(srID, reasonCodeID, empID);
    }

    /**
     * Same pack updates and type 631 scans as rejectSR, but the run's carts are not made
     * available; only the rejection reason and employee are stored.
     */
    @AbsTransactional(doCommit = true)
    @Override
    public void resterilizeSR(long srID, String chargeNumber, long reasonCodeID, long empID)
            throws ServerArchipelException {
        long stayConfirmSterilization = AppServer.getInstance().getStayID(3, 40, getSession().getLocale());
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("STERILIZATIONRUN_ID", 1, Long.valueOf(srID), 9);
        ArrayList uniqueorpacksterile = pdUniqueORPackSterile.getCollection(sc);
        if (uniqueorpacksterile != null) {
            for (int i = 0; i < uniqueorpacksterile.size(); i++) {
                UniqueORPackSterile uorps = (UniqueORPackSterile) uniqueorpacksterile.get(i);
                pdSterilizationRun.updatePackForSterilizationRun(uorps, stayConfirmSterilization, chargeNumber);
                Scan scan = new Scan();
                scan.setTransactionType(new TransactionType(631));
                scan.setReasonCode(new ReasonCode(reasonCodeID));
                scan.setStay(new Stay(stayConfirmSterilization));
                scan.setPrevStay(new Stay(uorps.getStay().getID()));
                scan.setTimestamp(new Timestamp(System.currentTimeMillis()));
                scan.setBatchnumber(chargeNumber);
                pdScan.create(scan);
            }
        }
        pdSterilizationRun.updateRejectionStatusReasonCodeAndEmployee(srID, reasonCodeID, empID);
    }

    /**
     * Same three steps as completeCharge, but the final status update goes through
     * updateStatusSRForRejection with 6L.
     */
    @AbsTransactional(doCommit = true)
    @Override
    public void completeChargeSR(long srID) throws ServerArchipelException {
        pdCart.updateCartToAvailable(srID);
        pdUniqueORPackSterile.updateStatusPacks(srID);
        pdSterilizationRun.updateStatusSRForRejection(srID, 6L);
    }

    /**
     * Scans one pack into a sterilization run. It links the pack to the run and to the run's first
     * cart, moves the unique item to status OR 30 and stay 3/40, writes a scan of transaction type
     * 630, and may queue a label print. It throws when the pack is already on this cart or on
     * another one; otherwise it returns the print-queue entry or null.
     */
    @AbsTransactional(doCommit = true)
    @Override
    public PrintQueue scanPacks(SterilizationRun sterilizationRun, UniqueItemScanInfo uis)
            throws ServerArchipelException {
        // This start time is used only for the duration written in the extra-logging footer.
        long beginTime = System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        boolean isScansLoggingEnabled = false;
        // A failure while reading the extra-logging switch turns logging off instead of stopping
        // the scan.
        try {
            isScansLoggingEnabled = AppServer.getInstance().isScansExtraloggingEnabled();
        } catch (Exception e) {
            isScansLoggingEnabled = false;
        }
        if (isScansLoggingEnabled) {
            ExceptionHandlerServer.addToLog(ABSUtil._getHeaderForExtralogging(uis.getPrimaryID()));
        }
        PrintQueue pq = null;
        int settingPackLabelPrinting = 0;
        // The PACKLABELPRINTING setting decides label printing below. A failed read is logged and
        // treated as 0, which skips printing because only the value 2 prints.
        try {
            settingPackLabelPrinting = AppServer.getIntSettingValue("PACKLABELPRINTING");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
            settingPackLabelPrinting = 0;
        }
        // Both values come from the current clock. The timestamp is stamped on the item's status,
        // stay and scan dates; the date feeds the week, year and day numbers.
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        Date date = new Date(System.currentTimeMillis());
        // Checked before anything is written, so the choice below between updating and creating
        // the sterile record reflects the state at the start of the scan.
        boolean existUniqueORPackSterile = pdUniqueORPackSterile.existUniqueORPackSterileForUniqueItem(uis.getId());
        if (isScansLoggingEnabled) {
            ExceptionHandlerServer.addToLog("2. BEFORE UPDATE TREATMENT TYPE " + uis.getPrimaryID() + " TIME: "
                    + dateFormat.format(new java.util.Date(System.currentTimeMillis())));
        }
        // The pack takes over the run's treatment type before the item is loaded.
        pdUniqueORPack.updateTreatmentType(sterilizationRun.getTreatmentType().getID(), uis.getId());
        if (isScansLoggingEnabled) {
            ExceptionHandlerServer.addToLog("3. AFTER UPDATE TREATMENT TYPE " + uis.getPrimaryID() + " TIME: "
                    + dateFormat.format(new java.util.Date(System.currentTimeMillis())));
        }
        UniqueItem uniqueItem = new UniqueItemPool(uis.getId());
        pdUniqueItem.load(uniqueItem);
        // Current status and stay are copied to the previous fields before being overwritten, so
        // the scan record below can carry both the old and the new stay.
        uniqueItem.setPrevStatus(uniqueItem.getStatus());
        long statusId = AppServer.getInstance().getStatusID("OR", "30", getSession().getLocale());
        uniqueItem.setStatus(new Status(statusId));
        uniqueItem.setStatusChangeDate(timestamp);
        uniqueItem.setPrevStay(uniqueItem.getStay());
        long stayId = AppServer.getInstance().getStayID(3, 40, getSession().getLocale());
        uniqueItem.setStay(new Stay(stayId));
        uniqueItem.setStayChangeDate(timestamp);
        uniqueItem.setLastScanDate(timestamp);
        uniqueItem.setBatchNumber(sterilizationRun.getChargeNumber());

        // The run's first cart is used for the sterile record and the cart link; the run must have
        // a cart attached, because cart.getID() is called further down.
        Cart cart = pdCart.getFirstCartForSterilizationRun(sterilizationRun.getID());
        UniqueORPackSterile urps = new UniqueORPackSterile(uis.getId());
        // An existing sterile record only gets the run, its timestamp and its employee, and its
        // loaded cart is left unchanged. A new record is created with those values, the run's
        // first cart and the item link.
        if (existUniqueORPackSterile) {
            pdUniqueORPackSterile.load(urps);
            urps.setSterilizationRun(sterilizationRun);
            urps.setSterilizationTimestamp(sterilizationRun.getTimestamp());
            urps.setSterilizationEmployee(sterilizationRun.getEmployee());
            pdUniqueORPackSterile.store(urps);
        } else {
            urps.setSterilizationRun(sterilizationRun);
            urps.setSterilizationTimestamp(sterilizationRun.getTimestamp());
            urps.setSterilizationEmployee(sterilizationRun.getEmployee());
            urps.setCart(cart);
            urps.setUniqueItem(new UniqueORPackSterile(uis.getId()));
            pdUniqueORPackSterile.create(urps);
        }
        UniqueORPackCart uniqueORPackCart = new UniqueORPackCart();
        uniqueORPackCart.setCart(cart);
        uniqueORPackCart.setUniqueItem(uniqueItem);
        if (isScansLoggingEnabled) {
            ExceptionHandlerServer.addToLog("4. BEFORE EXIST/CREATE AND LOAD CARTS " + uis.getPrimaryID() + " TIME: "
                    + dateFormat.format(new java.util.Date(System.currentTimeMillis())));
        }
        // A pack already linked to this same cart rolls the transaction back, then throws
        // PackAllreadyScanned.
        if (pdUniqueORPackCart.existUniqueORPackCartForUniqueItem(uniqueItem.getID(), cart.getID())) {
            Transaction.rollback();
            throw new ServerArchipelException("PackAllreadyScanned");
        } else {
            // A returned cart ID other than -1 means the pack already sits on a different cart;
            // that cart is loaded so its number can go into the PackAllreadyScannedOnANotherCart
            // exception.
            long cardID = pdUniqueORPackCart.existUniqueORPackForUniqueItem(uniqueItem.getID());
            if (cardID == -1) {
                pdUniqueORPackCart.create(uniqueORPackCart);
                if (isScansLoggingEnabled) {
                    ExceptionHandlerServer.addToLog("5. AFTER EXIST/CREATE AND LOAD CARTS " + uis.getPrimaryID()
                            + " TIME: " + dateFormat.format(new java.util.Date(System.currentTimeMillis())));
                }
            } else {
                Cart c = new Cart(cardID);
                pdCart.loadInfo(c);
                throw new ServerArchipelException("PackAllreadyScannedOnANotherCart", String.valueOf(c.getCartNumber()));
            }
            if (isScansLoggingEnabled) {
                ExceptionHandlerServer.addToLog("6. BEFORE GET CUST DIP FOR OR PACK " + uis.getPrimaryID() + " TIME: "
                        + dateFormat.format(new java.util.Date(System.currentTimeMillis())));
            }
            // The first element, when present, is treated as the pack's customer and linked on the
            // scan; an empty list leaves the scan without a customer.
            ArrayList<PersistentObject> customerData = pdUniqueORPack
                    .getCustDepDistribPointForUniqueORPack(uniqueItem.getID());
            Customer cust = customerData.isEmpty() ? null : (Customer) customerData.get(0);
            if (isScansLoggingEnabled) {
                ExceptionHandlerServer.addToLog("7. AFTER GET CUST DIP FOR OR PACK " + uis.getPrimaryID() + " TIME: "
                        + dateFormat.format(new java.util.Date(System.currentTimeMillis())));
            }
            if (isScansLoggingEnabled) {
                ExceptionHandlerServer.addToLog("8. BEFORE CREATE SCAN RECORD " + uis.getPrimaryID() + " TIME: "
                        + dateFormat.format(new java.util.Date(System.currentTimeMillis())));
            }
            // The scan is built from the item with transaction type 630. It is then filled with
            // the session business unit and station, the item's new status and stay, its previous
            // stay, calendar numbers for today, and the run's charge number and treatment type.
            Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 630);
            scan.setBusinessUnit(getSession().getCurrentBusinessUnit());
            scan.setPrimaryID(uniqueItem.getPrimaryID());
            scan.setScanTimestamp(timestamp);
            // A distribution point link is added only for a positive distribution point ID.
            if (uniqueItem.getDistributionPointID() > 0) {
                scan.setDistributionPointLink(new DistributionPointLink(uniqueItem.getDistributionPointID()));
            }
            scan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
            scan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
            scan.setStatus(uniqueItem.getStatus());
            scan.setStay(uniqueItem.getStay());
            scan.setScanStation(getSession().getWorkstationCode());
            scan.setWeek(ABSUtil.getWeekNumber(date));
            scan.setYear(ABSUtil.getYearNumber(date));
            scan.setDayNo(ABSUtil.getABSDayOfWeek(date));
            scan.setPrevStay(uniqueItem.getPrevStay());
            scan.setUniqueItemLink(new UniqueItemLink(uis.getId()));
            scan.setBatchnumber(sterilizationRun.getChargeNumber());
            scan.setTreatmentType(sterilizationRun.getTreatmentType());
            if (cust != null) {
                scan.setCustomerLink(new CustomerLink(cust.getID()));
            }
            pdScan.create(scan);
            if (isScansLoggingEnabled) {
                ExceptionHandlerServer.addToLog("9. AFTER CREATE SCAN RECORD " + uis.getPrimaryID() + " TIME: "
                        + dateFormat.format(new java.util.Date(System.currentTimeMillis())));
            }

            // The item's business unit and plant are loaded before any print-queue entry is built
            // from the item.
            pdBusinessUnit.loadInfoAndPlant(uniqueItem.getBusinessUnit());
            // Labels print only when the setting is 2. The layout comes from the pack's product,
            // and the printer from that layout and the session workstation. Without a configured
            // printer no queue entry is made and null is returned.
            if (settingPackLabelPrinting == 2) {
                if (isScansLoggingEnabled) {
                    ExceptionHandlerServer.addToLog("10. BEFORE CREATE PRINT QUEUE " + uis.getPrimaryID() + " TIME: "
                            + dateFormat.format(new java.util.Date(System.currentTimeMillis())));
                }
                if (isScansLoggingEnabled) {
                    ExceptionHandlerServer.addToLog("BEFORE getAssemblyLabelLayoutIDFromProductORPack "
                            + uis.getPrimaryID() + " TIME: "
                            + dateFormat.format(new java.util.Date(System.currentTimeMillis())));
                }
                long labelLayoutID = pdProductORPack
                        .getAssemblyLabelLayoutIDFromProductORPack(uniqueItem.getProduct().getID());
                if (isScansLoggingEnabled) {
                    ExceptionHandlerServer.addToLog("AFTER getAssemblyLabelLayoutIDFromProductORPack "
                            + uis.getPrimaryID() + " TIME: "
                            + dateFormat.format(new java.util.Date(System.currentTimeMillis())));
                }
                if (isScansLoggingEnabled) {
                    ExceptionHandlerServer.addToLog("BEFORE getConfiguredLabelPrinter " + uis.getPrimaryID()
                            + " TIME: " + dateFormat.format(new java.util.Date(System.currentTimeMillis())));
                }
                LabelPrinter labelPrinter = pdLabelPrinter.getConfiguredLabelPrinter(labelLayoutID,
                        getSession().getWorkstation().getID());
                if (isScansLoggingEnabled) {
                    ExceptionHandlerServer.addToLog("AFTER getConfiguredLabelPrinter " + uis.getPrimaryID() + " TIME: "
                            + dateFormat.format(new java.util.Date(System.currentTimeMillis())));
                }
                if (labelPrinter != null) {
                    pq = applicationAccessService.createPrinterQueueRecord(uniqueItem, 6, labelPrinter.getID(),
                            labelLayoutID, 1, null, -1, null, true, false);
                }
                if (isScansLoggingEnabled) {
                    ExceptionHandlerServer.addToLog("11. AFTER CREATE PRINT QUEUE " + uis.getPrimaryID() + " TIME: "
                            + dateFormat.format(new java.util.Date(System.currentTimeMillis())));
                }
            }
            // The item is stored last, after the scan record, with its new status, stay, dates and
            // batch number.
            pdUniqueItem.store(uniqueItem);
            if (isScansLoggingEnabled) {
                ExceptionHandlerServer.addToLog(
                        ABSUtil._getFooterForExtralogging(uis.getPrimaryID(), beginTime));
            }
            return pq;
        }
    }

    /**
     * Records a sterilization run reported by a sterilizer charge file. It reuses the run returned
     * by findSterilizationRunCleanRoomChargeForSterilizer when there is one, otherwise it starts a
     * new run. It fills in sterilizer, business unit, treatment type and a fixed system user, then
     * marks the run sterilized or rejected according to sterilizationOK.
     */
    @AbsTransactional(doCommit = true)
    @Override
    public void addSterilizationRunForChargeFile(String sterilizerCode, String chargeNumber,
            String[] tratmentTypeCodes, boolean sterilizationOK, long sterilizationOrRejectTimestamp)
            throws ServerArchipelException {
        // Runs created from a charge file are attributed to the system user with this login and to
        // that user's employee.
        String MMM_USER = "MMM";
        SterilizationRun sr = null;
        // Reuse an unfinished clean room charge of this sterilizer, if there is one
        sr = pdSterilizationRun.findSterilizationRunCleanRoomChargeForSterilizer(sterilizerCode);
        if (sr == null) {
            sr = new SterilizationRun();
        } else {
            // A found run is loaded in full before its fields are overwritten below.
            pdSterilizationRun.loadInfo(sr);
        }

        // OrsService picks one treatment type code from the reported codes, and that code is then
        // turned into an ID.
        String treatmentTypeCode = orsService.getTreatmentTypeForCode(tratmentTypeCodes);
        long treatmentTypeID = pdTreatmentType.getTreatmentTypeForCode(treatmentTypeCode);
        Sterilizer s = null;
        // An unknown sterilizer code is logged with the current time, the code and the stack frame
        // at index 1 of the current thread. The NoDataFoundException is then rethrown, so no run
        // is created or stored.
        try {
            s = pdSterilizer.getSterilizerByCode(sterilizerCode);
        } catch (NoDataFoundException ndfEx) {
            ExceptionHandlerServer.addToLogOnly(
                    String.format("%s %s: No Sterilizer found for [sterilizerCode= %s] / [code.Line= %s]",
                            ABSUtil.getCurrentDateTimeToString(), "No data found Exception Warning", sterilizerCode,
                            Thread.currentThread().getStackTrace()[1]));
            throw ndfEx;
        }

        SysUserProfile mmmUser = pdSysUserProfile.findSysUser(MMM_USER);
        pdSysUserProfile.loadDetails(mmmUser);
        Employee em = mmmUser.getEmployee();

        sr.setBusinessUnit(s.getBusinessUnit());
        sr.setEmployee(em);
        sr.setTreatmentType(new TreatmentType(treatmentTypeID));
        sr.setSterilizer(s);
        sr.setSystemUserID(mmmUser.getID());
        sr.setChargeNumber(chargeNumber);
        // A successful run gets the sterilization timestamp and status 1. A rejected run gets
        // status 2, the reject date, and the system user's employee as the rejecting employee.
        if (sterilizationOK) {
            sr.setSterilizationTimestamp(new Timestamp(sterilizationOrRejectTimestamp));
            sr.setStatus(1);
        } else {
            sr.setStatus(2);
            sr.setRejectTimestamp(new Date(sterilizationOrRejectTimestamp));
            sr.setRejectEmployee(em);
            // The reject reason comes from the reason codes flagged orpackreason Y. The last one
            // whose code is REJECT, ignoring case, wins; otherwise the first in the list is used.
            // An empty list makes list.get(0) throw IndexOutOfBoundsException.
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("orpackreason", 1, "Y", 9);
            List<ReasonCode> list = pdReasonCode.getCollection(sc);
            ReasonCode rejectionReasonCode = null;

            for (ReasonCode rc : list) {
                if (rc.getCode().equalsIgnoreCase("REJECT")) {
                    rejectionReasonCode = rc;
                }
            }
            if (rejectionReasonCode == null) {
                rejectionReasonCode = list.get(0);
            }
            sr.setRejectReasonCode(rejectionReasonCode);
        }
        // A run with a positive ID, as returned by the finder, is stored; a new run is created
        // instead.
        if (sr.getID() > 0) {
            pdSterilizationRun.store(sr);
        } else {
            pdSterilizationRun.create(sr);
        }
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void updateCoolDownTime(long sterilizationRunID, int coolDownTime) throws ServerArchipelException {
        pdSterilizationRun.updateCoolDownTime(sterilizationRunID, coolDownTime);
    }

    @Override
    public ArrayList<Workstation> getWorkstationsForTCPListen() throws ServerArchipelException {
        return pdWorkstation.getWorkstationsForTCPListen();
    }

    @Override
    public ArrayList<Workstation> getWorkstationsForTCPListenForSterilizers() throws ServerArchipelException {
        return pdWorkstation.getWorkstationsForTCPListenForSterilizers();
    }

    @Override
    public SterilizationRun getSterilizationRunForDock(long cartID) throws ServerArchipelException {
        return pdSterilizationRun.getSterilizationRunForDock(cartID);
    }

    @Override
    public int getSRStatus(long sterilizationRunID) throws ServerArchipelException {
        return pdSterilizationRun.getSRStatus(sterilizationRunID);
    }

    @Override
    public SterilizationRun getSterilizationRunForSterilizerScan(String ipAddress, long port, long cartID)
            throws ServerArchipelException {
        return pdSterilizationRun.getSterilizationRunForSterilizerScan(ipAddress, port, cartID);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public long createSterilizationRunWithCartsAttached(SterilizationRun sr, ArrayList cartsToBeAdded)
            throws ServerArchipelException {
        // The new run's ID is set back on the object before the carts are connected to it.
        sr.setID(pdSterilizationRun.create(sr));
        if (cartsToBeAdded != null && cartsToBeAdded.size() > 0) {
            // Only the carts' IDs are passed on; a null or empty list creates the run without
            // carts and without setting a cool-down time.
            ArrayList cartsIDs = new ArrayList();
            for (int i = 0; i < cartsToBeAdded.size(); i++) {
                cartsIDs.add(((Cart) cartsToBeAdded.get(i)).getID());
            }
            try {
                pdCart.connectCartToSterilizationRun(sr.getID(), cartsIDs);
                // When no cool-down start is set, the run's details are loaded and its cool-down
                // time is set from its treatment type, or to 0 when it has none.
                if (sr.getCoolDownStartTime() == null) {
                    pdSterilizationRun.loadDetails(sr);
                    pdSterilizationRun.updateCoolDownTime(sr.getID(),
                            sr.getTreatmentType() != null ? sr.getTreatmentType().getCooldowntime() : 0);
                }
            } catch (Exception ex) {
                // Failures while connecting carts or setting the cool-down are passed to
                // ExceptionHandlerServer.handle; if that returns, the ID of the already created
                // run is still returned.
                ExceptionHandlerServer.handle(ex);
            }
        }
        return sr.getID();
    }

    @Override
    public boolean isFMDefinedInPackContents(long packContentsID, long uiID) throws ServerArchipelException {
        return pdPackContents.isFMDefinedInPackContents(packContentsID, uiID);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public UniqueItemsPerSterilizationRun storeIDCodePerSterilizationRun(String IDCode, SterilizationRun sr,
            Workstation ws) throws ServerArchipelException {
        UniqueItemsPerSterilizationRun ui = pdUniqueItemsPerSterilizationRun.storeIDCodePerSterilizationRun(IDCode, sr,
                ws);
        return ui;
    }

    @Override
    public int getQtyIDCodesPerSterilizationRun(SterilizationRun sr, long productID, long sizeID, long fmID)
            throws ServerArchipelException {
        return pdUniqueItemsPerSterilizationRun.getQtyIDCodesPerSterilizationRun(sr, productID, sizeID, fmID);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void disconnectUniqueItem(long sterilizationRunID, long uniqueItemID, long productID, long sizeID, long fmID)
            throws ServerArchipelException {
        pdUniqueItemsPerSterilizationRun.disconnectUniqueItem(sterilizationRunID, uniqueItemID, productID, sizeID, fmID);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void updateAassembleTimestamp(long uniqueORPackID, boolean endAssemble) throws ServerArchipelException {
        pdUniqueORPack.updateAssembleTimestamp(uniqueORPackID, endAssemble);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void updateChargeNumber(long sterilizationRunID, String chargeNumber) throws ServerArchipelException {
        pdSterilizationRun.updateChargeNumber(sterilizationRunID, chargeNumber);
    }

    @Override
    public int getNumberOfCarts(long sterilizationRunID) throws ServerArchipelException {
        return pdSterilizationRun.getNumberOfCarts(sterilizationRunID);
    }

    @Override
    public boolean isCartStillAvailable(long cartID) throws ServerArchipelException {
        boolean result = true;
        result = pdCart.isCartStillAvailable(cartID);
        return result;
    }

    @Override
    public List<Cart> getCollectionForCartComboBox(SelectionCriteria sc) throws ServerArchipelException {
        return pdCart.getCollectionForComboBox(sc);
    }

    @Override
    public List<Cart> getCollectionForCartComboBoxModifyBatch(SelectionCriteria sc, long batchId)
            throws ServerArchipelException {
        return pdCart.getCollectionForComboBoxModifyBatch(sc, batchId);

    }

    @Override
    public List<DTOCleanroomBatchContent> getCleanroomBatchContent(long cleanroomBatchID)
            throws ServerArchipelException {
        return orsService.getCleanroomBatchContent(cleanroomBatchID);
    }

    @Override
    public DTOCleanroomBatchDetails getCleanroomBatchScannedContent(long cleanroomBatchID, long cleanroombatchCustomerId,
            long cleanroombatchContentId) throws ServerArchipelException {
        return pdCleanroomBatchContent.getCleanroomBatchScannedDetails(cleanroomBatchID, cleanroombatchCustomerId,
                cleanroombatchContentId);
    }

    @Override
    public DTODouble getPiecesAndWeight(long cleanroomBatchID, long machineCompartmentID)
            throws ServerArchipelException {
        // The result's second number is passed as the weight. When it is 0 or more and a
        // compartment is given, the limit color for that weight is stored as the name.
        DTODouble dto = null;
        dto = pdCleanroomBatch.getPiecesAndWeight(cleanroomBatchID, false);
        if (dto.getNumber2() >= 0 && machineCompartmentID > 0) {
            dto.setName(pdMachineCompartmentLimit.getColorForWeight(machineCompartmentID, dto.getNumber2()));
        }
        return dto;
    }

    @Override
    public DTODouble getMaxAndCurrentWeight(long cleanroomBatchID, long machineCompartmentID)
            throws ServerArchipelException {
        DTODouble dto = null;
        // Same weight color as getPiecesAndWeight. Then the first number is moved into the ID and
        // replaced by the compartment's maximum load, so 12 in number becomes ID 12 and number
        // becomes the max load.
        dto = pdCleanroomBatch.getPiecesAndWeight(cleanroomBatchID, false);
        if (dto.getNumber2() >= 0 && machineCompartmentID > 0) {
            dto.setName(pdMachineCompartmentLimit.getColorForWeight(machineCompartmentID, dto.getNumber2()));
        }
        dto.setID(dto.getNumber());
        dto.setNumber(pdMachineCompartment.getMaxLoad(machineCompartmentID));
        return dto;
    }

    @Override
    public int getMaxLoadForMachineCompartment(long machineCompartmentID) throws ServerArchipelException {
        return pdMachineCompartment.getMaxLoad(machineCompartmentID);
    }

    @Override
    public String getColorFromMachineCompartmentLimit(long machineCompartmentID, double weight)
            throws ServerArchipelException {
        return pdMachineCompartmentLimit.getColorForWeight(machineCompartmentID, weight);
    }

    @Override
    public ArrayList<DTOCleanroomBatch> getCollectionForCleanroomBatchSearchField(SelectionCriteria sc)
            throws ServerArchipelException {
        return pdCleanroomBatch.getCollectionForSearchField(sc);
    }

    @Override
    public List<DTOCleanroomBatch> getCollectionForCleanroomBatchControl(SelectionCriteria sc)
            throws ServerArchipelException {
        List<DTOCleanroomBatch> list = null;
        list = orsService.getCollectionForCleanroomBatchControl(sc);
        return list;

    }

    @Override
    public List<DTOCleanroomBatchDetails> getCleanroomBatchViewDetails(long cleanroomBatchID,
            long cleanroomBatchCustomerId) throws ServerArchipelException {
        // Starts as an empty list but is replaced by whatever the data layer returns.
        List<DTOCleanroomBatchDetails> list = Collections.emptyList();
        list = pdCleanroomBatchContent.getCleanroomBatchDetails(cleanroomBatchID, cleanroomBatchCustomerId);
        return list;
    }

    @Override
    public String getCustomerContainerForCleanroombatch(long cleanroomBatchId, long customerNo)
            throws ServerArchipelException {
        return pdCleanroomBatch.getCustomerContainerForCleanroombatch(cleanroomBatchId, customerNo);
    }

    @Override
    public String getCustomerContainerForOutscan(UniqueItemScanInfo uisi, long cbId) throws ServerArchipelException {
        // Takes the customer number from the scan info itself; getCustomerContainerForOutscanPool
        // passes one chosen by the caller instead.
        return orsService.getCustomerContainerForOutscan(uisi, cbId, uisi.getCustomerNumber());
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void updateCleanroomBatch(DTOCleanroomBatch cleanroomBatchDto) throws ServerArchipelException {
        // Carts are first disconnected from the batch (cart -1 with this batch ID), then the
        // batch's internal card cart is connected, and only then is the batch row updated.
        pdCart.disconnectCartFromCleanroombatch(-1, cleanroomBatchDto.getID());
        pdCart.connectCartToCleanroombatch(cleanroomBatchDto.getID(), cleanroomBatchDto.getInternalBatchCardID());
        pdCleanroomBatch.updateCleanroomBatch(cleanroomBatchDto);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public boolean disconnectCartFromCleanroomBatch(long cleanRoomBatchID, long cartID) throws ServerArchipelException {
        return pdCart.disconnectCartFromCleanroombatch(cartID, -1);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public long addCleanroomBatch(CleanroomBatch cleanroomBatch) throws ServerArchipelException {
        long id = -1;
        // The batch row is created first; its internal cart, when set, is connected afterwards
        // using cleanroomBatch.getID().
        id = pdCleanroomBatch.create(cleanroomBatch);
        if (cleanroomBatch.getInternalCart() != null) {
            pdCart.connectCartToCleanroombatch(cleanroomBatch.getID(), cleanroomBatch.getInternalCart().getID());
        }
        return id;

    }

    @AbsTransactional(doCommit = true)
    @Override
    public void storeCleanroomBatch(CleanroomBatch cleanroomBatch, boolean cartChanged) throws ServerArchipelException {
        // Only when the cart changed are carts disconnected from the batch and the new internal
        // cart connected; the batch is stored in either case.
        if (cartChanged) {
            pdCart.disconnectCartFromCleanroombatch(-1, cleanroomBatch.getID());
            pdCart.connectCartToCleanroombatch(cleanroomBatch.getID(), cleanroomBatch.getInternalCart().getID());
        }
        pdCleanroomBatch.store(cleanroomBatch);

    }

    @AbsTransactional(doCommit = true)
    @Override
    public void updatePrintedCleanroomBatch(CleanroomBatch cleanroomBatch) throws ServerArchipelException {
        // The internal cart is disconnected from the batch before the printed state is saved.
        pdCart.disconnectCartFromCleanroombatch(cleanroomBatch.getInternalCart().getID(), cleanroomBatch.getID());
        pdCleanroomBatch.updatePrintedCleanroomBatch(cleanroomBatch);
    }

    @Override
    public CleanroomBatch.CustomerValidation validateCustomerForCleanroomBatch(long customerID, long cleanroomBatchID)
            throws ServerArchipelException {
        // The checks run in order and the first one that fails sets the result, so later checks
        // are not run; NO_ERROR remains only when all three pass.
        CleanroomBatch.CustomerValidation result = CleanroomBatch.CustomerValidation.NO_ERROR;
        boolean validMarketSegment = pdCleanroomBatch.validateMarketSegment(customerID, cleanroomBatchID);
        if (!validMarketSegment) {
            result = CleanroomBatch.CustomerValidation.ERROR_FOR_MARKET_SEGMENT;
        } else {
            boolean validOwnBatch = pdCleanroomBatch.validateOwnBatchCustomer(customerID, cleanroomBatchID);
            if (!validOwnBatch) {
                result = CleanroomBatch.CustomerValidation.ERROR_FOR_OWN_BATCH;
            } else {
                boolean validNotOwnBatch = pdCleanroomBatch.validateNotOwnBatchCustomer(customerID, cleanroomBatchID);
                if (!validNotOwnBatch) {
                    result = CleanroomBatch.CustomerValidation.ERROR_FOR_ALREADY_EXIST_OWNBATCHCUSTOMER_IN_BATCH;
                }
            }
        }
        return result;
    }

    @Override
    public boolean isWashingProcesAlternative(String washingProcessCode, String cleanroomWashingProcessCode)
            throws ServerArchipelException {
        return pdCleanroomBatch.validateWashingProcess(washingProcessCode, cleanroomWashingProcessCode);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void updateCleanroomBatchToNextStatus(List<Long> cleanroomBatchIDList, int currentStatus,
            int cleanroomBatchCompletionSystemSetting) throws ServerArchipelException {
        orsService.updateCleanroomBatchToNextStatus(cleanroomBatchIDList, currentStatus,
                cleanroomBatchCompletionSystemSetting);
    }

    @Override
    public boolean existsPickUpContainersForThisDateAndCustomer(long collectionDate, long distrPointID)
            throws ServerArchipelException {
        // The collection date arrives as a long and is converted before the pickup-container
        // check.
        return pdRouteControl.existsPickUpContainersForThisDateAndCustomer(ABSUtil.fromLongToDate(collectionDate),
                distrPointID);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void updateCleanroomBatchToPreviousStatus(List<Long> cleanroomBatchIDList, int currentStatus,
            int cleanroomBatchCompletionSystemSetting) throws ServerArchipelException {
        orsService.updateCleanroomBatchToPreviousStatus(cleanroomBatchIDList, currentStatus,
                cleanroomBatchCompletionSystemSetting);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void updateRepairBatch(long cleanroomBatchID, boolean isRepairBatch) throws ServerArchipelException {
        pdCleanroomBatch.updateRepairBatch(cleanroomBatchID, isRepairBatch);
    }

    @Override
    public boolean validateWashingProcessForBatchItems(long cleanroomBatchID, long washingProcessID)
            throws ServerArchipelException {
        return pdCleanroomBatch.validateWashingProcessForBatchItems(cleanroomBatchID, washingProcessID);
    }

    @Override
    public long isItemScannedInOtherBatch(long uisiId, long cleanroomBatchID) throws ServerArchipelException {
        return pdCleanroomBatch.isItemOutscanedInOtherBatch(uisiId, cleanroomBatchID);
    }

    @Override
    public List<CleanroomBatch.ItemValidation> validateOutscannedItemInCleanroomBatch(UniqueItemScanInfo uisi,
            CleanroomBatch cleanroomBatch, boolean fromOutscanPool, long selectedCustomerID,
            long selectedDistributionPointID, boolean fromFlagScanPool, int ssUnexpAllowanceCRBOutScan) {
        // Any exception from the service is passed to handleWithLogOnly, and a one-element list
        // holding ERROR is returned in place of the service result.
        ArrayList<CleanroomBatch.ItemValidation> result = new ArrayList<CleanroomBatch.ItemValidation>();
        try {
            return orsService.validateOutscannedItemInCleanroomBatch(uisi, cleanroomBatch, fromOutscanPool,
                    selectedCustomerID, selectedDistributionPointID, fromFlagScanPool, ssUnexpAllowanceCRBOutScan);

        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            result.add(CleanroomBatch.ItemValidation.ERROR);
        }

        return result;
    }

    @Override
    public int getCleanroomBatchStatus(long cleanroomBatchID) throws ServerArchipelException {
        int result = 0;
        // Reads the batch status column for the given ID; ABSUtil.toInt receives 0 as its fallback
        // value.
        result = ABSUtil.toInt(pdCleanroomBatch.selectOneColumnGeneric(
                "select CB.BATCHSTATUS from CLEANROOMBATCH CB where CB.CLEANROOMBATCH_ID = " + cleanroomBatchID), 0);
        return result;
    }

    @Override
    public List<DTOCleanroomBatchDetails> getCleanroomBatchViewContents(long cleanroomBatchID, boolean forPacking)
            throws ServerArchipelException {
        return pdCleanroomBatchContent.getCleanroomBatchViewContents(cleanroomBatchID, forPacking);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void deleteCleanroomBatchContent(List<DTOCleanroomBatchDetails> dtoCleanroomBatchDetails)
            throws ServerArchipelException {
        orsService.deleteCleanroomBatchContent(dtoCleanroomBatchDetails);

    }

    @AbsTransactional(doCommit = true)
    @Override
    public void updateCleanCountsForCleanroomBatch(long cleanroomBatchID, List<DTOCleanroomBatchDetails> data,
            boolean updateBatchStatus) throws ServerArchipelException {
        // Clean counts are saved with the flag false, and when updateBatchStatus is set the batch
        // then moves to status 8. The autocomplete methods below pass true and set status 8
        // through updateColumn instead.
        pdCleanroomBatchContent.updateCleanCountsForCleanroomBatch(cleanroomBatchID, data, false);
        if (updateBatchStatus) {
            CleanroomBatch batch = new CleanroomBatch(cleanroomBatchID);
            batch.setBatchStatus(8);
            pdCleanroomBatch.changeCleanroomBatchStatus(batch);
        }

    }

    @Override
    public List<CleanroomBatchCountContent> getCleanroomBatchCountContents(long cleanroomBatchCustomerID)
            throws ServerArchipelException {
        List<CleanroomBatchCountContent> list = Collections.emptyList();
        list = pdCleanroomBatchCountContent.getCleanroomBatchCountContents(cleanroomBatchCustomerID);
        return list;
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void deleteCleanroomBatchCountContent(List<CleanroomBatchCountContent> cleanroomBatchCountContents)
            throws ServerArchipelException {
        // Passes true as the second argument of the service delete.
        orsService.deleteCleanroomBatchCountContent(cleanroomBatchCountContents, true);

    }

    @AbsTransactional(doCommit = true)
    @Override
    public void modifyCleanroomBatchCountContent(CleanroomBatchCountContent cbcc) throws ServerArchipelException {
        orsService.modifyCleanroomBatchCountContent(cbcc);

    }

    @AbsTransactional(doCommit = true)
    @Override
    public void updateBatchWhenReopen(long cleanroomBatchID) throws ServerArchipelException {
        pdCleanroomBatch.updateBatchWhenReopen(cleanroomBatchID);

    }

    @AbsTransactional(doCommit = true)
    @Override
    public void updateDeliveryDateForCleanroomBatchCustomer(CleanroomBatchCustomer cleanroomBatchCustomer)
            throws ServerArchipelException {
        orsService.updateDeliveryDateForCleanroomBatchCustomer(cleanroomBatchCustomer);

    }

    @Override
    public int getQuantityForSoilCountLine(long cleanroomBatchID, SoilCountLine scl, String customerContainer)
            throws ServerArchipelException {
        int quantity = 0;
        quantity = pdCleanroomBatchCountContent.getQuantityForSoilCountLine(cleanroomBatchID, scl, customerContainer);
        return quantity;
    }

    @Override
    public List<DTOCleanroomBatch> getCollectionForCleanroomBatchPacking(SelectionCriteria sc)
            throws ServerArchipelException {
        List<DTOCleanroomBatch> list = null;
        list = pdCleanroomBatch.getCollectionForCleanroomBatchPacking(sc);
        return list;
    }

    @Override
    public List<TreatmentType> getTreatmentTypesForSterilizer(Sterilizer s) throws ServerArchipelException {
        List<TreatmentType> list = null;
        list = pdTreatmentType.getTreatmentTypesForSterilizer(s);
        return list;
    }

    @Override
    public SterilizationRun findSterilizationRunForCleanroomBatchOrItem(long cleanroomBatchID,
            DTOCleanroomBatchDetails cleanroomBatchDetailsDto, boolean redisplaySterilizationForCurrentProduct)
            throws ServerArchipelException {

        return orsService.findSterilizationRunForCleanroomBatchOrItem(cleanroomBatchID, cleanroomBatchDetailsDto,
                redisplaySterilizationForCurrentProduct);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void createSterilizationRunAndUpdateCleanRoomBatch(SterilizationRun sterilizationRun,
            DTOCleanroomBatchDetails cleanroomBatchDetailsDto, long cleanroomBatchId) throws ServerArchipelException {

        orsService.createSterilizationRunAndUpdateCleanRoomBatch(sterilizationRun, cleanroomBatchDetailsDto,
                cleanroomBatchId);

    }

    @AbsTransactional(doCommit = true)
    @Override
    public void updateSterilizationRunAndUpdateCleanRoomBatch(SterilizationRun sterilizationRun,
            DTOCleanroomBatchDetails cleanroomBatchDetailsDto, long cleanroomBatchId) throws ServerArchipelException {
        // Only the run's ID is used; it is handed to addSterilizationRunForCleanRoomBatchProduct
        // together with the DTO and the batch ID.
        orsService.addSterilizationRunForCleanRoomBatchProduct(sterilizationRun.getID(), cleanroomBatchDetailsDto,
                cleanroomBatchId);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void updateAfterBatchRejection(CleanroomBatch cleanroomBatch, long cartID)
            throws ServerArchipelException {

        orsService.rejectAndUpdateCleanroomBatch(cleanroomBatch, cartID);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void updateSterilizationRunAndCountForAutocomplete(SterilizationRun sterilizationRun,
            List<DTOCleanroomBatchDetails> productsForAutocompleteWithSterilizationRequired, long cleanroomBatchId,
            List<DTOCleanroomBatchDetails> cleanroomBatchDetails) throws ServerArchipelException {
        // Sterilization is added first for the products that need it, then counts are saved with
        // the flag true, and finally the BATCHSTATUS column is set to 8.
        orsService.addSterilizationForAutocomplete(sterilizationRun, productsForAutocompleteWithSterilizationRequired,
                cleanroomBatchId);
        pdCleanroomBatchContent.updateCleanCountsForCleanroomBatch(cleanroomBatchId, cleanroomBatchDetails, true);
        pdCleanroomBatch.updateColumn("CLEANROOMBATCH", "CLEANROOMBATCH_ID", cleanroomBatchId, "BATCHSTATUS",
                8, 1);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void updateCleanCountDeliveryForAutocomplete(long cleanroomBatchId,
            List<DTOCleanroomBatchDetails> cleanroomBatchDetails) throws ServerArchipelException {
        // Same count update and status 8 as the autocomplete above, without adding a sterilization
        // run.
        pdCleanroomBatchContent.updateCleanCountsForCleanroomBatch(cleanroomBatchId, cleanroomBatchDetails, true);
        pdCleanroomBatch.updateColumn("CLEANROOMBATCH", "CLEANROOMBATCH_ID", cleanroomBatchId, "BATCHSTATUS",
                8, 1);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void updateBatchStatusToCompleted(long batchId) throws ServerArchipelException {
        // The single batch ID is wrapped in a list because the data layer's completion call takes
        // a list.
        List<Long> cleanroomBatchIDList = new ArrayList<Long>();
        cleanroomBatchIDList.add(batchId);
        pdCleanroomBatch.updateCleanroomBatchStatusToCompleted(cleanroomBatchIDList);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void closeCleanroomBatch(CleanroomBatch batch, int status) throws ServerArchipelException {
        orsService.closeCleanroomBatch(batch, status);
    }

    @Override
    public List<DistributionPoint> getDistributionPointsForBatch(long cleanroomBatchID)
            throws ServerArchipelException {
        return pdCleanroomBatchCustomer.getDistributionPointsForBatch(cleanroomBatchID);
    }

    @Override
    public int getNextBoxLabelNumber(long cleanroomBatchID) throws ServerArchipelException {
        return pdCleanroomBatchPKBox.getNextBoxLabelNumber(cleanroomBatchID);
    }

    @Override
    public List<CleanroomBatchPKBoxQty> getProductsForBoxLabel(long cleanroomBatchID, long distributionPointID,
            int boxNumber, boolean showAdditionalBatches) throws ServerArchipelException {
        return pdCleanroomBatchPKBox.getProductsForBoxLabel(cleanroomBatchID, distributionPointID, boxNumber,
                showAdditionalBatches);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public long createOrUpdateBoxLabel(List<CleanroomBatchPKBoxQty> boxQuantitiesList)
            throws ServerArchipelException {
        return orsService.createOrUpdateBoxLabel(boxQuantitiesList);
    }

    @Override
    public DTOCleanroomBatchContent getBatchInfoForBoxNumber(long cleanroomBatchId, int boxNumber)
            throws ServerArchipelException {
        return pdCleanroomBatchCustomer.getBatchInfoForBoxNumber(cleanroomBatchId, boxNumber);
    }

    @Override
    public List<DTOCleanroomBatchDetails> getCleanroomBatchViewSummary(long cleanroomBatchId)
            throws ServerArchipelException {
        return pdCleanroomBatchContent.getCleanroomBatchSummary(cleanroomBatchId);
    }

    @Override
    public List<String> getDepositInSterileOrNonSterile(long buId, boolean isSterile) throws ServerArchipelException {
        return pdBusinessUnit.getDepositInSterileOrNonSterile(buId, isSterile);
    }

    @Override
    public ArrayList getAllBUORDeliverToBU(long orBUID) throws ServerArchipelException {
        return pdBusinessUnit.getAllBUORDeliverToBU(orBUID);
    }

    /**
     * @param orBUID
     *            the deliver_to business unit
     */
    @Override
    public ArrayList getAllBUORProducingForBU(long orBUID) throws ServerArchipelException {
        return pdBusinessUnit.getAllBUORProducingForBU(orBUID);
    }

    @Override
    public int existsORPackOnProducingDepositLocation(long businessUnitID, String oldSterileLocation,
            String oldNonSterileLocation) throws ServerArchipelException {
        return orsService.existsORPackOnProducingDepositLocation(businessUnitID, oldSterileLocation,
                oldNonSterileLocation);
    }

    @Override
    public boolean existsORPackOnDeliveryDepositLocation(long buID, long deliveryBUID, String oldLocation,
            int locationType) throws ServerArchipelException {
        return pdUniqueORPack.existsORPackOnDeliveryDepositLocation(buID, deliveryBUID, oldLocation, locationType);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void updateDeliveryDepositLocationForORPack(long buID, long deliveryBUID, String oldLocation,
            String newLocation, int locationType) throws ServerArchipelException {
        pdUniqueORPack.updateDeliveryDepositLocationForORPack(buID, deliveryBUID, oldLocation, newLocation,
                locationType);
    }

    @Override
    public ORDeliverBusinessUnit getORDeliveryBU(long orBusinessUnitID, long deliveryToBusinessUnitID)
            throws ServerArchipelException {
        return pdBusinessUnit.getORDeliverBU(orBusinessUnitID, deliveryToBusinessUnitID);
    }

    @Override
    public ArrayList<DTODepositORPacks> getDepositORPacks(SelectionCriteria sc) throws ServerArchipelException {
        return pdUniqueORPack.getDepositORPacks(sc);
    }

    @Override
    public ArrayList<DTODepositORPackContents> getDepositORPackDetails(SelectionCriteria sc, long productID,
            long sizeDefinitionID, long finishingMethodID, long prodBUID, long deliveryBUID)
            throws ServerArchipelException {
        return pdUniqueORPack.getDepositORPackDetails(sc, productID, sizeDefinitionID, finishingMethodID, prodBUID,
                deliveryBUID);
    }

    @Override
    public long getSterilizationDateIfRequired(long cleanroomBatchId, long distributionPointId)
            throws ServerArchipelException {
        // The date from the data layer is returned as a long via ABSUtil.fromDateToLong.
        return ABSUtil
                .fromDateToLong(pdCleanroomBatchCustomer.getSterilizationDateIfRequired(cleanroomBatchId, distributionPointId));
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void updateSterilizationDateForBatch(CallbackObject callbackObj, long newSterilizationDateLong,
            long cleanroomBatchID) throws ServerArchipelException {
        orsService.updateSterilizationDateForBatch(callbackObj, newSterilizationDateLong, cleanroomBatchID);

    }

    @Override
    public boolean isSterilizationDateRequired(List<SoilLine> soilLines, long customerId)
            throws ServerArchipelException {
        return orsService.isSterilizationDateRequired(soilLines, customerId);

    }

    @Override
    public boolean existItemsInBatchWithSterilizationDate(long cleanroomBatchId) throws ServerArchipelException {
        return pdCleanroomBatch.existItemsInBatchWithSterilizationDate(cleanroomBatchId);

    }

    @Override
    public String getCustomerContainerForOutscanPool(UniqueItemScanInfo uniqueItemScanInfo, long cleanroomBatchID,
            long customerNumber) throws ServerArchipelException {
        return orsService.getCustomerContainerForOutscan(uniqueItemScanInfo, cleanroomBatchID, customerNumber);
    }

    @Override
    public long getMaxSoilCountDateForCleanRoomBatch(long businessUnitID, long dpID) throws ServerArchipelException {
        java.sql.Date rDate = pdCleanroomBatch.getMaxSoilCountDateForCleanRoomBatch(businessUnitID, dpID);
        // A null date is reported as -1; otherwise the date is converted to a long.
        if (rDate != null) {
            return ABSUtil.fromDateToLong(rDate);
        }
        return -1;
    }

    @Override
    public boolean validateScanInGarmentInCRBC(UniqueItemScanInfo uisi, long cleanroomBatchID,
            int ssUnexpAllowanceCRBOutScan) throws ServerArchipelException {
        return pdCleanroomBatch.validateScanInGarmentInCRBC(uisi, cleanroomBatchID, ssUnexpAllowanceCRBOutScan);

    }

    @Override
    public SterilizationRun findSterilizationRunForChargeNumberAndBU(long businessUnitID, String chargeNumber)
            throws ServerArchipelException {
        return pdSterilizationRun.findSterilizationRunForChargeNumberAndBU(businessUnitID, chargeNumber);

    }

    @AbsTransactional(doCommit = true)
    @Override
    public void addSterilizationRunForCleanRoomBatch(long sterilizationRunID,
            DTOCleanroomBatchDetails cleanroomBatchDetailsDto, long cleanroomBatchId) throws ServerArchipelException {
        orsService.addSterilizationRunForCleanRoomBatch(sterilizationRunID, cleanroomBatchDetailsDto,
                cleanroomBatchId);

    }

}
