/*
 * Runs the business steps for work orders, purchase orders, wearers and lockers. For work orders
 * it cancels or approves them while undoing or making stock reservations, budget transactions and
 * purchase order quantities. For purchase orders it approves, sends and confirms them. It stores
 * wearers and employments while keeping locker statuses consistent, and books a confirmed mounting
 * order into a packing note, delivery history, a sales note, rental quantities and on-site
 * inventory. Most reads and writes go through the data-access fields, while helpers such as
 * ReserveProductSizeGradeOnStock, BackOrderProcessing and PurchaseOrderProcessing are fetched per
 * call with Main.getBean, and optional behaviour is switched by AppServer module checks and system
 * settings read at call time. Most methods work inside the caller's transaction; the few that
 * commit or roll back themselves say so below.
 */
package obvatia.bl.garment;

import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.customer.CustomerService;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.billing.MBYOProcessing;
import obvatia.bl.delivery.Status;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDMatOrderingInfo;
import obvatia.dal.customer.IPDProductConvWrInventory;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductConversionCPL;
import obvatia.dal.customer.IPDProductConversionLine;
import obvatia.dal.customer.IPDProductConversionSize;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDTemporaryDeliveryStop;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.delivery.IPDDeliveryHistory;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.dal.garment.BackOrderProcessing;
import obvatia.dal.garment.IPDBackOrderPurchaseOrderWOL;
import obvatia.dal.garment.IPDBackOrderWOL;
import obvatia.dal.garment.IPDBackOrderWOLE;
import obvatia.dal.garment.IPDFlag;
import obvatia.dal.garment.IPDLocker;
import obvatia.dal.garment.IPDMUAWearerProfile;
import obvatia.dal.garment.IPDPOHeaderConfirmation;
import obvatia.dal.garment.IPDPOLineConfirmation;
import obvatia.dal.garment.IPDPhaseOutWearerInventory;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDPurchaseRequisition;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerBudgetTransaction;
import obvatia.dal.garment.IPDWearerEmpPrice;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInvPrice;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderLineEmblem;
import obvatia.dal.garment.IPDWorkOrderLineReservation;
import obvatia.dal.garment.IPDWorkOrderStockTransaction;
import obvatia.dal.garment.PurchaseOrderProcessing;
import obvatia.dal.garment.ReserveProductSizeGradeOnStock;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDDepot;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDAggSupplierOrderingTerms;
import obvatia.dal.product.IPDAggSupplierPriceTerms;
import obvatia.dal.product.IPDPackContents;
import obvatia.dal.product.IPDPlantProductSettings;
import obvatia.dal.product.IPDPlantProductSizeSettings;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Service;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.exceptions.OutOfServiceException;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.PackingNoteLinePerDelScheme;
import obvatia.bl.delivery.PnLinePerDelSchemeNonSee;
import obvatia.bl.delivery.StraightEvenReturn;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.product.PlantProductSizeSettings;
import obvatia.exceptions.ConfirmMountingOrderException;
import java.sql.Time;
import obvatia.bl.HelperService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.delivery.DeliveryHistory;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.scan.TransactionType;
import obvatia.dto.DTOCodeDesc;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.mail.MailSender;
import obvatia.mail.SendEmailException;
import obvatia.util.SendReportsFromServer;
import java.util.List;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionLine;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.plant.PlantCompany;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.garment.WorkOrderReplenismentProcessing;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.RecordChangedException;
import obvatia.bl.product.DTOSupplierOrderingTerm;
import obvatia.bl.product.Product;
import obvatia.dal.garment.IPurchaseRequisitionPriceFinder;
import obvatia.dal.garment.PurchaseRequisitionPriceFinderFactory;
import java.util.Collections;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Spring service bean. Its fields hold only references to data-access objects and other services,
 * so everything a call works on lives in parameters and locals, and callers reach helper beans
 * through Main.getBean.
 */
@Service
public class GarmentService extends GenericService  {

    /**
     * Data-access objects through which the methods below load, store, create and query records;
     * every method assumes the ones it uses are set before it runs.
     */
    private IPDReasonCode pdReasoncode;
    private IPDCostCenter pdCostCenter;
    private IPDQualityGrade pdQualityGrade;
    private IPDLocker pdLocker;
    private IPDWearer pdWearer;
    private IPDWearerEmployment pdWearerEmployment;
    private IPDWearerInventory pdWearerInventory;
    private IPDWorkOrder pdWorkOrder;
    private IPDWorkOrderLine pdWorkOrderLine;
    private IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
    private IPDCustomer pdCustomer;
    private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
    private IPDBusinessUnit pdBusinessUnit;
	/** Property pdPurchaseOrderLine */
	private IPDPurchaseOrderLine pdPurchaseOrderLine;
    private IPDUniqueItem pdUniqueItem;
    private IPDStatus pdStatus;
    private IPDDepartment pdDepartment;
    private IPDDistributionPoint pdDistributionPoint;
	/** Property pdProductListPerCustomer */
	private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDProductConversionLine pdProductConversionLine;
    private IPDProductConversionSize pdProductConversionSize;
    private IPDPhaseOutWearerInventory pdPhaseOutWearerInventory;
    private IPDStockReservationPerGrade pdStockReservationPerGrade;
	/** Property pdProductSize */
	private IPDProductSize pdProductSize;
    private IPDEmailSetting pdEmailSetting;
    private IPDWEBUser pdWEBUser;
    private IPDPlant pdPlant;
    private IPDLanguage pdLanguage;
	/** Property pdStandardDeliveryLine */
	private IPDStandardDeliveryLine	pdStandardDeliveryLine;
    private IPDStockQuantity pdStockQuantity;
    private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
	/** Property pdPlantProductSettings */
	private IPDPlantProductSettings pdPlantProductSettings;
	/** Property pdPlantProductSizeSettings */
	private IPDPlantProductSizeSettings pdPlantProductSizeSettings;
	/** Property pdPackingNote */
	private IPDPackingNote pdPackingNote;
	/** Property pdPackingNoteLine */
	private IPDPackingNoteLine pdPackingNoteLine;
    private IPDDeliveryHistory pdDeliveryHistory;
	/** Property pdOnSiteInventoryAdjustment */
	private IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment; 
	/** Property pdPackContents */
	private IPDPackContents pdPackContents;
    private IPDStockTransaction pdStockTransaction;
    private IPDWorkOrderStockTransaction pdWorkOrderStockTransaction;
	/** Property pdStraightEvenReturn */
	private IPDStraightEvenReturn pdStraightEvenReturn;
	/** Property pdMatOrderingInfo */
	private IPDMatOrderingInfo pdMatOrderingInfo;
	/** Property pdTemporaryDeliveryStop */
	private IPDTemporaryDeliveryStop pdTemporaryDeliveryStop;
    private IPDProductConversion pdProductConversion;
    private IPDProductConvWrInventory pdProductConvWrInventory;
    private IPDProductConversionCPL pdProductConversionCPL;
    private IPDWearerBudgetTransaction pdWearerBudgetTransaction;
    private IPDFlag pdFlag;
    private IPDBackOrderWOL pdBackOrderWOL;
    private IPDBackOrderWOLE pdBackOrderWOLE;
    private IPDPOLineConfirmation pdPOLineConfirmation;
    private IPDPOHeaderConfirmation pdPOHeaderConfirmation;
    private IPDDepot pdDepot;
    private IPDAggSupplierOrderingTerms pdAggSupplierOrderingTerms;
    private IPDAggSupplierPriceTerms pdAggSupplierPriceTerms;
    private IPDPurchaseRequisition pdPurchaseRequisition;
    private IPDWorkOrderLineReservation pdWorkOrderLineReservation;
    private IPDMUAWearerProfile pdMUAWearerProfile;
    private IPDWearerEmpPrice pdWearerEmpPrice;
    private IPDWearerInvPrice pdWearerInvPrice;
    private IPDBackOrderPurchaseOrderWOL pdBackOrderPurchaseOrderWOL;
    /**
     * Collaborating services, used for report parameters, related-customer lookups, packing note
     * lines per delivery scheme, and stock definitions or pickable quantities.
     */
    private ApplicationAccessService applicationAccessService;
    private CustomerService customerService;
    private DeliveryService deliveryService;
    private StockRoomService stockRoomService;

    /**
     * Get the qualitygrade for the given priority
     *
     * @param priority priority for a quality grade
     * @return the quality grade
     */
    public QualityGrade getQualityGradeForPriority(int priority) throws ServerArchipelException {
        // The first row of the collection is returned, so with several grades for one priority the
        // result depends on the collection's order. When nothing matches, a translated exception
        // is thrown; the direct-issue cancel path needs the grade of priority 1 and stops there
        // before writing anything.
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("priority", 1, priority, 9);
        ArrayList qualityGrades = pdQualityGrade.getCollection(sc);
        if (qualityGrades != null && qualityGrades.size() > 0) {
            return (QualityGrade)qualityGrades.get(0);
        }
        throw new ServerArchipelException(getResourceBundle().getString("msgQualityGrade1") + " " + priority + " " + getResourceBundle().getString("msgQualityGrade2"));
    }

    /**
     * This method gets called in case of cancelation of a workorder.
     *
     * @param workOrderID primary key of a WorkOrder
     * @param directIssue indicator to update direct issue quantities
     */
    public void updateWorkOrderStatusToCancel(long workOrderID, boolean directIssue) throws ServerArchipelException {
        // Cancels as a plain work order, neither mounting nor dismounting, with no web user.
        updateWorkOrderStatusToCancel(workOrderID, directIssue, false, false);
    }

    public void updateWorkOrderStatusToCancel(long workOrderID, boolean directIssue, boolean isMountingOrder, boolean isDismountingOrder) throws ServerArchipelException{
        // -1 is passed as the web user when none is known; it reaches
        // pdWorkOrder.updateWorkOrderStatusToCancel unchanged.
        updateWorkOrderStatusToCancel(workOrderID, directIssue, isMountingOrder, isDismountingOrder, -1);
    }

    public void updateWorkOrderStatusToCancel(long workOrderID, boolean directIssue, boolean isMountingOrder, boolean isDismountingOrder, long webUserId) throws ServerArchipelException {

        boolean updateDirectIssueQuantities = directIssue;
        boolean hasModuleApparel = false;
        // A module check that throws counts as the apparel interface module being absent.
        try {
            hasModuleApparel = AppServer.getInstance().hasModule("APPARELINTERFACE");
        } catch (Exception ex) {
            hasModuleApparel = false;
        }

        // Direct-issue quantities are returned only for plain work orders and mounting orders; in
        // this method a dismounting order leaves them alone. Example: directIssue true with
        // isDismountingOrder true gives false, while directIssue true with isMountingOrder true
        // gives true.
        updateDirectIssueQuantities = updateDirectIssueQuantities && ((!isMountingOrder && !isDismountingOrder) || isMountingOrder);
        if (updateDirectIssueQuantities) {
            // The grade of priority 1 is the grade whose stock reservation gets the cancelled
            // direct-issue quantity back; if it cannot be found, the exception stops the cancel
            // before any purchase order line is touched.
            QualityGrade gradeNew = getQualityGradeForPriority(1);
            ArrayList amounts = pdWorkOrder.getCancelAmounts(workOrderID);
            if (amounts != null) {
                ArrayList quantitiesCancel = new ArrayList();
                // the amounts come in triples: quantity, purchase line id, passive stock flag
                Iterator it = amounts.iterator();
                while (it.hasNext()) {
                    int qty = (Integer) it.next();
                    long purchaseLineID = (Long) it.next();
                    // The third element is compared as a string with "Y", so any other value,
                    // including "N", counts as a product without passive stock.
                    boolean recordPassiveStock = (it.next().toString().equals("Y"));
                    updateDirectIssueQuantitiesForCancelWorkOrder(purchaseLineID, gradeNew.getID(), qty, recordPassiveStock);
                }
            }
        }

        // The work order is loaded only after the direct-issue step, which needs nothing but the
        // ID; the reason code is loaded too so its inventory trigger can be read.
        WorkOrder wo = new WorkOrder(workOrderID);
        pdWorkOrder.loadInfo(wo);
        pdReasoncode.loadInfo(wo.getReasonCode());
        //check to see if this is a replacement WO
        if (wo.getReasonCode() != null && wo.getReasonCode().getInventoryTrigger() == 6) {
            //remove the MBYOs
            if(AppServer.getInstance().hasModule("MERCHANDISEBUYOUTCHARGE")){
                MBYOProcessing mbyoProcessing = Main.getBean(MBYOProcessing.class);
                mbyoProcessing.deleteAllMBYOforReplacementWorkOrder(workOrderID);
            }
            //blank out the replaced WOL on the WOLs of this replacement WO
            pdWorkOrder.updateReplacementWOLs(wo.getID());
        }

        if (!isMountingOrder && !isDismountingOrder) {
            //for all workorderlines -cancelled quantity of the budget
            //create budget transactions
            createWearerBudgetTransaction(wo);
        }

        //for workorderlines with a purchaseorderline, cancel the remaining quantity on that purchaseorderline
        if (hasModuleApparel || wo.getOrigin() == 8) {
            // Purchase order line quantities are returned only for orders whose deliver-from is 2,
            // and only when the apparel interface module is present or the origin is 8.
            if (wo.getDeliverFrom() == 2L) {
                wo.setAllWorkOrderLines(pdWorkOrderLine.loadAll(workOrderID));
                if (wo.getAllWorkOrderLines() != null && wo.getAllWorkOrderLines().size() > 0) {
                    Iterator it = wo.getAllWorkOrderLines().iterator();
                    WorkOrderLine wol = null;
                    while (it.hasNext()) {
                        wol = (WorkOrderLine) it.next();
                        // Open quantity = ordered - filled - cancelled. Example: 10 ordered, 4
                        // filled and 1 cancelled give 5 to take off the linked purchase order
                        // line.
                        int qtyToCancel = wol.getQuantityOrdered() - wol.getQuantityFilled() - wol.getQuantityCancelled();
                        if (wol.getPurchaseOrderLine() != null) {
                            updateQuantityForCancelWorkOrder(wol.getPurchaseOrderLine().getID(), qtyToCancel, wol.getProduct().isRecordPassiveStock());
                        }
                    }
                }
            }
        }

        //if advanced purchasing module, cancel any related backorders
        if (AppServer.getInstance().hasModule("ADVANCEDPURCHASING")) {
            BackOrderProcessing backOrderProcessing = Main.getBean(BackOrderProcessing.class);
            backOrderProcessing.cancelBackOrderLinesForWorkOrder(wo);
        }

        // The status update comes after the budget and purchase order steps above, which read the
        // lines' quantities as they stood before it. The flag tells the data layer whether this is
        // a mounting or dismounting order, and webUserId is passed as given.
        pdWorkOrder.updateWorkOrderStatusToCancel(workOrderID, isMountingOrder || isDismountingOrder, webUserId);
        // Dismounting orders keep their stock reservations per grade; every other kind has them
        // decreased.
        if (!isDismountingOrder) {
            decreaseStockReservationPerGradeForWorkOrder(workOrderID);
        }

        //cancel the purchase orders related to this workorder
        if (wo.getOrigin() == 8 && wo.getReferenceNumber() != null) {
            cancelPurchaseOrdersFromWO(wo);
        }
    }

    /**
     * This method creates a WearerBudgetTransaction for the cancel workorder
     * with reserved budget adjustment
     *
     * @param wo the Workorder
     */
    public void createWearerBudgetTransaction(WorkOrder wo) throws ServerArchipelException {
        boolean hasWearerGarmentBudgetModule = false;
        try {
            hasWearerGarmentBudgetModule = AppServer.getInstance().hasModule("WEARERGARMENTSBUDGET");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        // Budget transactions are written only with the WEARERGARMENTSBUDGET module. A module
        // check that throws goes to ExceptionHandlerServer.handle, and if that returns, the flag
        // stays false and nothing is written.
        if (!hasWearerGarmentBudgetModule) {
            return;
        }
        // Only work orders tied to a wearer employment carry a budget. The employment, wearer and
        // customer are loaded in this order because each load fills the link that the next one
        // reads.
        if (wo.getWearerEmployment() != null) {
            pdWearerEmployment.loadInfo(wo.getWearerEmployment());
            pdWearer.loadInfo(wo.getWearerEmployment().getWearer());
            pdCustomer.loadInfo(wo.getWearerEmployment().getWearer().getCustomer());
            // The customer-level budget switch must be on as well as the module.
            if (wo.getWearerEmployment().getWearer().getCustomer().isWearerGarmentsBudget()) {
                //get the current budget
                Date currentDate = new Date(System.currentTimeMillis());
                long[] wearerActBudget = new long[4];
                // The actual budget is read once, for today. Index 1 is used as the actual budget
                // and index 2 as the actual reserved amount. The array allocated on the line above
                // is replaced by this result, which may be null.
                wearerActBudget = pdWearerEmployment.getWearerActualBudget(wo.getWearerEmployment().getID(), currentDate, currentDate);

                //reserved adjustment
                wo.setAllWorkOrderLines(pdWorkOrderLine.loadAll(wo.getID()));
                if (wo.getAllWorkOrderLines() != null && wo.getAllWorkOrderLines().size() > 0) {
                    Iterator it = wo.getAllWorkOrderLines().iterator();
                    WorkOrderLine wol = null;
                    while (it.hasNext()) {
                        wol = (WorkOrderLine) it.next();
                        WearerBudgetTransaction wbt = new WearerBudgetTransaction();
                        wbt.setWearerEmployment(wo.getWearerEmployment());
                        wbt.setTransactionDate(currentDate);
                        wbt.setActualBudget(wearerActBudget != null ? (int) wearerActBudget[1] : 0);
                        // The reserved adjustment is minus the line's open quantity times its
                        // budget value. Example: 5 ordered, 2 filled, 1 cancelled and a value of
                        // 10 give -(2 × 10) = -20.
                        wbt.setReservedAdjustment(-1
                                * (wol.getQuantityOrdered() - wol.getQuantityFilled() - wol.getQuantityCancelled())
                                * wol.getWearerGarmentBudgetValue());
                        // Running reserved = previous reserved + adjustment, floored at 0. With 50
                        // reserved and -20 the transaction records 30. Without budget data the
                        // adjustment alone is used, and the floor turns a negative adjustment into
                        // 0.
                        wbt.setActualReserved(wearerActBudget != null ? (int) wearerActBudget[2] + wbt.getReservedAdjustment() : wbt.getReservedAdjustment());
                        if (wbt.getActualReserved() < 0) {
                            wbt.setActualReserved(0);
                        }
                        // Writing the new reserved value back into the array chains the lines, so
                        // in the example the next line starts from 30 rather than from the stored
                        // 50.
                        if (wearerActBudget != null) {
                            wearerActBudget[2] = wbt.getActualReserved();
                        }
                        wbt.setOrigin((byte) 7);
                        wbt.setWorkWorderNumber(wo.getWorkOrderNumber());
                        wbt.setProduct(wol.getProduct());
                        // Lines with nothing open, or with a budget value of 0, give an adjustment
                        // of 0 and write no transaction.
                        if (wbt.getReservedAdjustment() != 0) {
                            pdWearerBudgetTransaction.create(wbt);
                        }
                    }
                }
            }
        }
    }

    /**
     * This method calculates and decreases the stock reservation per grades for
     * the given workorder, when workorder picking is not used.
     *
     * @param workOrderID primary key
     */
    public void decreaseStockReservationPerGradeForWorkOrder(long workOrderID) throws ServerArchipelException {
        /* first, handle the overall workorder related stock reservations */
        boolean useWorkOrderPicking = AppServer.getBooleanSettingValue("USEWORKORDERPICKING");
        // Reservations are removed here only when work order picking is off; with
        // USEWORKORDERPICKING on, this method changes nothing.
        if (!useWorkOrderPicking) {
            pdWorkOrder.updateStockReservationsPerGradeForCancel(workOrderID);
            //now delete the emblem reservations
            ArrayList emblems = pdWorkOrderLineEmblem.loadAllWO(workOrderID);
            if (emblems != null && emblems.size() > 0) {
                // Emblem reservations are deleted one by one through a reservation helper
                // initialised for the session's current business unit plant, so the session must
                // have a current business unit.
                ReserveProductSizeGradeOnStock reserve = Main.getBean(ReserveProductSizeGradeOnStock.class);
                reserve.initialize(getSession().getCurrentBusinessUnit().getPlant());
                Iterator it = emblems.iterator();
                WorkOrderLineEmblem embl = null;
                while (it.hasNext()) {
                    embl = (WorkOrderLineEmblem) it.next();
                    reserve.deleteWorkOrderLineEmblemReservation(embl.getID());
                }
            }
        }
    }

    /**
     * This method updates the quantity ordered of a cancelled workorder
     * for the purchaseline related to the workorderline.
     *
     * @param purchaseLineID primary key
     * @param qty the quantity to cancel
     * @param recordPassiveStock does the product have passive stock
     */
    public void updateQuantityForCancelWorkOrder(long purchaseLineID, int qty, boolean recordPassiveStock) throws ServerArchipelException {
        // The line, its header and the header's status are loaded in this order because each load
        // fills the object the next one reads.
        PurchaseOrderLine line = new PurchaseOrderLine(purchaseLineID);
        pdPurchaseOrderLine.loadInfo(line);
        pdPurchaseOrderHeader.loadInfo(line.getPurchaseOrderHeader());
        pdStatus.loadInfo(line.getPurchaseOrderHeader().getStatus());
        String status = line.getPurchaseOrderHeader().getStatus().getCode();
        // Only purchase orders whose status code is "10" are changed; in any other status the line
        // and the reservations stay as they are.
        if (status.equals("10")) {
            // The data layer returns the quantity it actually cancelled, and that value, not qty,
            // is taken off the stock reservation.
            int qtyCancelled = pdPurchaseOrderLine.updateQuantityCancelledDeliverFromStock(purchaseLineID, qty);
            if (recordPassiveStock) {
                //also update the stock reservation per grade
                StockReservationPerGrade srg = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade(line.getPurchaseOrderHeader().getStockRoom().getID(),
                        line.getProduct().getID(),
                        line.getSizeDefinition().getID(),
                        false,
                        -1,
                        line.getQualityGrade().getID());
                // The reservation is looked up for the header's stockroom and the line's product,
                // size and grade, with no customer. When none exists, only the purchase order line
                // is changed.
                if (srg != null) {
                    pdStockReservationPerGrade.updateQtyOrdered(srg.getID(), qtyCancelled, line.isUniqueitem());
                }
            }
        }
    }

    /**
     * This method updates the quantity ordered direct issue of a cancelled workorder
     * for the purchaseline related to the workorderline.
     *
     * @param purchaseLineID primary key
     * @param gradeID primary key of the quality grade
     * @param qty the quantity to cancel
     * @param recordPassiveStock does the product have passive stock
     */
    public void updateDirectIssueQuantitiesForCancelWorkOrder(long purchaseLineID, long gradeID, int qty, boolean recordPassiveStock) throws ServerArchipelException {
        PurchaseOrderLine line = new PurchaseOrderLine(purchaseLineID);
        pdPurchaseOrderLine.loadInfo(line);
        pdPurchaseOrderHeader.loadInfo(line.getPurchaseOrderHeader());
        pdStatus.loadInfo(line.getPurchaseOrderHeader().getStatus());
        String status = line.getPurchaseOrderHeader().getStatus().getCode();
        // As in updateQuantityForCancelWorkOrder, only status code "10" is changed, and the
        // quantity the data layer reports back is what the reservation loses.
        if (status.equals("10")) {
            int qtyCancelled = pdPurchaseOrderLine.updateQuantityOrderedDirectIssue(purchaseLineID, qty);
            if (recordPassiveStock) {
                //also update the stock reservation per grade
                StockReservationPerGrade srg = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade(line.getPurchaseOrderHeader().getStockRoom().getID(),
                        line.getProduct().getID(),
                        line.getSizeDefinition().getID(),
                        line.getPurchaseOrderHeader().getCustomer() != null,
                        line.getPurchaseOrderHeader().getCustomer() == null ? -1 : line.getPurchaseOrderHeader().getCustomer().getID(),
                        gradeID);
                // Unlike the non-direct-issue variant, this lookup uses the header's customer when
                // there is one, and the grade passed in by the caller instead of the line's grade.
                if (srg != null) {
                    pdStockReservationPerGrade.updateQtyOrderedDirectIssue(srg.getID(), qtyCancelled, line.isUniqueitem());
                }
            }
        }
    }

    /**
     * This method cancels the quantities of the workorderlines on the
     * purchaseorderlines related to the given workorder
     *
     * @param wo workorder
     */
    public void cancelPurchaseOrdersFromWO(WorkOrder wo) throws ServerArchipelException {
        // The whole method runs inside one try. Any failure, including a work order with no
        // matching purchase order, goes to ExceptionHandlerServer.handle after whatever was
        // already stored.
        try {
            // statusID belongs to purchase order status code "50". An order already in that status
            // is left alone; otherwise the order gets this status at the end unless one of its
            // work order lines has been filled.
            long statusID = AppServer.getInstance().getStatusID("PO", "50", getSession().getLocale());
            PurchaseOrderHeader po = pdPurchaseOrderHeader.getPOHForStockTransHeader(wo);
            pdPurchaseOrderHeader.loadInfo(po);
            boolean updatePOStatus = true;
            if (po.getStatus().getID() != statusID) {
                ArrayList lines = pdPurchaseOrderLine.loadAll(po.getID());
                if (lines != null) {
                    Iterator it2 = lines.iterator();
                    while (it2.hasNext()) {
                        PurchaseOrderLine line = (PurchaseOrderLine) it2.next();
                        //get the related workorderline
                        WorkOrderLine wol = pdWorkOrderLine.getWOLForCancelPO(
                                wo.getID(),
                                line.getProduct().getID(),
                                line.getSizeDefinition().getID(),
                                line.isUniqueitem(),
                                line.getQualityGrade().getID());
                        // A line's cancelled quantity becomes the work order line's only if that
                        // does not exceed the ordered quantity and is larger than the line's own;
                        // otherwise the line's value stays. The line's own value is read here,
                        // before the work order line value is copied onto the line.
                        int m_cancelled = ((line.getQuantityOrdered() - wol.getQuantityCancelled()) >= 0 && wol.getQuantityCancelled() > line.getQuantityCancelled()) ? wol.getQuantityCancelled() : line.getQuantityCancelled();
                        line.setQuantityCancelled(wol.getQuantityCancelled());
                        // Example: the line has 10 ordered and 2 cancelled, and the work order
                        // line has 5 cancelled. Since 10 - 5 >= 0 and 5 > 2, m_cancelled is 5.
                        // With 3 ordered for direct issue, m_cancelledDirectIssue is min(5, 3) =
                        // 3.
                        int m_cancelledDirectIssue = Math.min(m_cancelled, line.getQuantityOrderedDirrectIssue());
                        //update the stockreservationpergrades too
                        StockReservationPerGrade srg = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade(po.getStockRoom().getID(),
                                line.getProduct().getID(),
                                line.getSizeDefinition().getID(),
                                po.getCustomer() != null,
                                po.getCustomer() == null ? -1 : po.getCustomer().getID(),
                                line.getQualityGrade().getID());
                        if (srg != null) {
                            if (line.isUniqueitem()) {
                                // The full m_cancelled, not its change against the line's earlier
                                // cancelled quantity, is taken off the ordered totals, with 0 as
                                // the floor. Unique and non-unique items keep separate totals.
                                srg.setQtyUniqueOrdered(Math.max(srg.getQtyUniqueOrdered() - m_cancelled, 0L));
                                srg.setQtyUniqueOrderedDirectIssue(Math.max(srg.getQtyUniqueOrderedDirectIssue() - m_cancelledDirectIssue, 0L));
                            } else {
                                srg.setQtyNonUniqueOrdered(Math.max(srg.getQtyNonUniqueOrdered() - m_cancelled, 0L));
                                srg.setQtyNonUniqueOrderedDirectIssue(Math.max(srg.getQtyNonUniqueOrderedDirectIssue() - m_cancelledDirectIssue, 0L));
                            }
                            pdStockReservationPerGrade.store(srg);
                        }
                        // A single filled work order line keeps the header out of status "50"; the
                        // lines themselves are still stored.
                        if (wol.getQuantityFilled() > 0) {
                            updatePOStatus = false;
                        }
                        // This overwrites the value set a few lines up, so the stored line carries
                        // the quantity chosen by the rule above.
                        line.setQuantityCancelled(m_cancelled);
                        pdPurchaseOrderLine.store(line);
                        //for backorders which are related to po lines
                        if (hasModuleAdvancedPurchasing()) {
                            PurchaseOrderProcessing purchaseOrderProcessing = Main.getBean(PurchaseOrderProcessing.class);
                            purchaseOrderProcessing.cancelAllPurchaseOrderLineDetails(line);
                        }
                    }
                }
                // Only the status, cancel date and cancel user depend on updatePOStatus; the
                // header is stored either way.
                if (updatePOStatus) {
                    po.setStatus(new Status(statusID));
                    po.setCancelDate(new Date(System.currentTimeMillis()));
                    po.setCancelUser_id(getSession().getSysUserProfile().getID());
                }
                pdPurchaseOrderHeader.store(po);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
    }


	/**
	 * Direct issue is assumed when the order's deliver-from is 1. Failures are only logged with a
	 * translated message, so the caller never sees an exception from here.
	 */
	public void cancelWorkOrder(WorkOrder wo) {
		try {
			updateWorkOrderStatusToCancel(wo.getID(), wo.getDeliverFrom() == 1);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, this.getResourceBundle().getString("msgWork_Order_cannot_be"));
		}
	}

	public void updateWorkOrderExecutedBy(long woID) throws ServerArchipelException {
		pdWorkOrder.updateWorkOrderExecutedBy(woID);
	}

	/**
	 * Stores a wearer with its employments while keeping locker statuses consistent. Lockers that
	 * lose their last employment are released, lockers taken are marked used, and lockers entered
	 * without an ID are created. When the inactive date changed, inventories get their quit
	 * quantities, and with a real inactive date and releaseLockers the employments give up their
	 * lockers. Afterwards the automatic flag, new work orders, unique items and inventory end
	 * dates are handled as the switches ask.
	 */
	public void updateWearerAndLockerOnTrans(PersistentObject obj, boolean bCommitTrans, boolean bUpdateWearerInventory,
			boolean cancelWorkOrders, boolean releaseLockers, boolean isComingFromPDA) throws ServerArchipelException {
		try {
			// obj must be a Wearer; any other type makes the cast throw, and that exception lands
			// in the catch at the end.
			Wearer wearer = (Wearer) obj;
			ArrayList empl = wearer.getWearerEmployments();
			ArrayList emplToAdd = null;
			// per locker: how many connections were released (+) or taken (-) during this update
			Map<Long, Integer> lockerAvailability = new HashMap<Long, Integer>();
			// Seeded with an entry for the null key; lockers are counted under their own IDs.
			lockerAvailability.put(null, 0);
			if (empl != null && empl.size() > 0) {
				Iterator it = empl.iterator();
				WearerEmployment we = null;
				WearerEmployment prevWe = null;
				Locker prevLocker = null;
				Locker currLocker = null;
				Locker prevExternalLocker = null;
				Locker currExternalLocker = null;
				while (it.hasNext()) {
					we = (WearerEmployment) it.next();
					if(wearer.isChangeDateInactive()) {
						// An inactive date equal to the ABS max date is treated as emptied. In
						// that case quit quantities go back to 0 and no locker is released.
						boolean dateInactiveEmptied =  ABSUtil.compareSQLDates(wearer.getDateInactive(), ABSUtil.getABSMaxDate()) == 0;
						// Inventories are loaded only when the employment arrived without them,
						// and are attached only when the load returns rows.
						if (we.getWearerInventories() == null) {
							ArrayList<WearerInventory> inventories = pdWearerInventory.loadAll(we.getID());
							if(inventories != null && !inventories.isEmpty()) {
								we.setWearerInventories(inventories);
							}
						}
						if(we.getWearerInventories() != null) {
							Iterator it2 = we.getWearerInventories().iterator();
							while(it2.hasNext()) {
								WearerInventory wi = (WearerInventory) it2.next();
								if(dateInactiveEmptied) {
									wi.setIssuedQuit(0);
								} else {
									// Otherwise the whole circulating plus free-of-charge quantity
									// is marked as issued at quit. Example: 4 circulating and 1
									// free of charge give 5.
									wi.setIssuedQuit(wi.getCircInventory() + wi.getFreeOfChargerQty());
								}
							}
						}
						// Lockers are released only when the inactive date is real and the caller
						// asks for it. The external locker counts only for customers whose main
						// customer type is 3.
						if(!dateInactiveEmptied && releaseLockers) {
							if (wearer.getCustomer().getMainCustomerType() == 3 && we.getExternalLocker() != null) {
								updateLockerToAvailable(we.getExternalLocker(), lockerAvailability);
								we.setExternalLocker(null);
							}
							if (we.getLocker() != null) {
								updateLockerToAvailable(we.getLocker(), lockerAvailability);
								// Before the locker is dropped, its delivery point moves onto the
								// employment. When the locker has none, the distribution point's
								// delivery point is used instead.
								we.setDeliveryPoint(we.getLocker().getDeliveryPoint());
								if(we.getDeliveryPoint() == null) {
									we.setDeliveryPoint(we.getDistributionPoint().getDeliveryPoint());
								}
								we.setLocker(null);
							}
						}
					}
					// These are read after the release step, so a locker released just above is
					// already null here.
					currLocker = we.getLocker();
					currExternalLocker = we.getExternalLocker();
					// Existing employments are compared with their stored version. A stored locker
					// that is gone or replaced is released; for main customer type 3, a changed
					// external locker is released and the new one marked used.
					if (we.getID() > 0) {
						prevWe = new WearerEmployment(we.getID());
						pdWearerEmployment.loadJustInfo(prevWe);
						prevLocker = prevWe.getLocker();
						prevExternalLocker = prevWe.getExternalLocker();
						if (prevLocker != null &&
								(currLocker == null || currLocker.getID() != prevLocker.getID())) {
							updateLockerToAvailable(prevLocker, lockerAvailability);
						}
						if(wearer.getCustomer().getMainCustomerType() == 3) {
							if(prevExternalLocker != null) {
								if(currExternalLocker == null || currExternalLocker.getID() != prevExternalLocker.getID()) {
									updateLockerToAvailable(prevExternalLocker, lockerAvailability);
									if(currExternalLocker != null) {
										updateLockerToUsed(currExternalLocker, lockerAvailability);
									}
								}
							} else if(currExternalLocker != null && currExternalLocker.getID() > 0) {
								// An external locker that appears on an employment which had none
								// is marked used only when it already has an ID.
								updateLockerToUsed(currExternalLocker, lockerAvailability);
							}
						}
					} else {
						if (emplToAdd == null) {
							emplToAdd = new ArrayList();
						}
						emplToAdd.add(we);
					}
					// Every current locker with an ID is marked used again even when unchanged,
					// which lowers its counter in lockerAvailability. A locker without an ID is
					// created; it first gets the delivery point registered for its bank and this
					// customer, or else the distribution point's delivery point.
					if (currLocker != null) {
						if (currLocker.getID() > 0) {
							updateLockerToUsed(currLocker, lockerAvailability);
						} else {
							if (currLocker.getDeliveryPoint() == null) {
								long id = pdLocker.getBankDeliveryPoint(currLocker.getBank(), wearer.getCustomer().getID());
								if (id > 0) {
									currLocker.setDeliveryPoint(new DeliveryPoint(id));
								} else {
									DistributionPoint dp = genericLoad(we.getDistributionPoint().getID(), DistributionPoint.class);
									currLocker.setDeliveryPoint(dp.getDeliveryPoint());
								}
							}
							insertLockerToUsed(currLocker, lockerAvailability);
						}
						we.setLocker(currLocker);
					}
				}
			}
			// Clearing the inactive date removes the wearer's flag. Setting it attaches automatic
			// flag 8 for the session's plant, or for -1 without one, starting on the inactive
			// date.
			if(wearer.isChangeDateInactive()) {
				if(ABSUtil.compareSQLDates(wearer.getDateInactive(), ABSUtil.getABSMaxDate()) == 0) {
					wearer.setFlag(null);
					wearer.setFlagStartDate(null);
				} else {
					Flag flag = AppServer.getInstance().getAutoFlag(8,
							(getSession() != null && getSession().getCurrentBusinessUnit() != null
							&& getSession().getCurrentBusinessUnit().getPlant() != null ?
									getSession().getCurrentBusinessUnit().getPlant().getID() : -1));
					wearer.setFlag(flag);
					wearer.setFlagStartDate(wearer.getDateInactive());
				}
			}
			// The customer's budget switch is refreshed from the database before the wearer is
			// stored, so the store works with the current value.
			wearer.getCustomer().setWearerGarmentsBudget(pdCustomer.isWearerGarmentBudget(wearer.getCustomer().getID()));
			pdWearer.store(wearer);
			// Each new work order of the wearer is cancelled through the plain overload, with
			// direct issue when its deliver-from is 1.
			if (cancelWorkOrders) {
				ArrayList wolist = pdWorkOrder.getNewWorkOrdersForWearer(wearer.getID());
				Iterator it = wolist.iterator();

				while (it.hasNext()) {
					WorkOrder line = (WorkOrder) it.next();
					updateWorkOrderStatusToCancel(line.getID(), line.getDeliverFrom() == 1);
				}
			}
			if(wearer.isRemoveResValueFromUI()) {
				pdUniqueItem.updateUIResValInfoForWearer(wearer.getID());
			}
			// Inventory end dates follow the wearer's inactive date. Flags on unique items are
			// attached or removed only for a reactivation that does not come from the PDA.
			if (bUpdateWearerInventory) {
				pdWearerInventory.updateWearerInventoriesEndDate(wearer.getID(), wearer.getDateInactive());
				if(!isComingFromPDA && wearer != null && wearer.getActivateAction() == Wearer.ActivateAction.REACTIVATE) {
					pdWearerInventory.attachOrRemoveFlagUniqueItem(null, true, null, wearer);
				}
			}
			// Commit here, and rollback in the catch, happen only when the caller hands over
			// transaction control; otherwise both are left to the caller.
			if (bCommitTrans) {
				Transaction.commit();
			}
		} catch (Exception ex) {
			if (bCommitTrans) {
				Transaction.rollback();
			}
			ExceptionHandlerServer.handle(ex);
		}
	}

	/**
	 * Releases a locker only when at most one stored employment is still connected, after
	 * subtracting the releases already counted in this update, and then counts this release.
	 * Example: the database reports 2 connections. The first call sees 2 - 0 = 2 and only records
	 * 1; the second sees 2 - 1 = 1 and sets status 1 with no connected employment.
	 */
	private void updateLockerToAvailable(Locker locker, Map<Long, Integer> lockerAvailability) throws ServerArchipelException {
		Integer la = lockerAvailability.get(locker.getID());
		if(pdLocker.getNoOfConnectedEmployments(locker.getID()) - (la == null ? 0 : la.intValue()) <=1) {
			pdLocker.loadInfo(locker);
			locker.setLockerStatus((short) 1);
			locker.setConnectedWearerEmp(null);
			pdLocker.store(locker);
		}
		lockerAvailability.put(locker.getID(), (la == null ? 0 : la.intValue()) + 1);
	}

	/**
	 * Marks the locker with status 2 and counts one use against it, so a later release of the same
	 * locker in this update sees one more connection than the database reports.
	 */
	private void updateLockerToUsed(Locker locker, Map<Long, Integer> lockerAvailability) throws ServerArchipelException {
		pdLocker.loadInfo(locker);
		locker.setLockerStatus((short) 2);
		pdLocker.store(locker);
		Integer la = lockerAvailability.get(locker.getID());
		lockerAvailability.put(locker.getID(), (la == null ? 0 : la.intValue()) - 1);
	}

	/**
	 * Creates a locker that has no ID yet, with status 2. The counter is keyed by the new ID,
	 * which has just been set.
	 */
	private void insertLockerToUsed(Locker locker, Map<Long, Integer> lockerAvailability) throws ServerArchipelException {
		locker.setLockerStatus((short) 2);
		long id = pdLocker.create(locker);
		locker.setID(id);
		Integer la = lockerAvailability.get(locker.getID());
		lockerAvailability.put(locker.getID(), (la == null ? 0 : la.intValue()) - 1);
	}

	/**
	 * Recalculates without forcing.
	 */
	public void recalculateReservations(CallbackObject pl, ArrayList workOrders,
			boolean directIssue, String dialogCode) throws ServerArchipelException {
		recalculateReservations(pl, workOrders, directIssue, dialogCode, false);
	}

	/**
	 * Removes and remakes the stock reservations of each work order, reporting through a logging
	 * progress proxy. Orders whose pick list is printed are skipped unless their recalculate flag
	 * is set. Only orders with deliver-from 2 and loaded lines get new line and emblem
	 * reservations. Nothing is committed here; a failure rolls back the transaction and ends the
	 * loop, and the proxy's process is ended in every case.
	 */
	public void recalculateReservations(CallbackObject pl, ArrayList workOrders,
			boolean directIssue, String dialogCode, boolean forceRecalculation) throws ServerArchipelException {
		ABSResourceBundle resWO = ABSResourceBundle.getBundle("WorkOrder_Res", this.getSession().getLocale());
		ProxyCallbackProgressListenerWithLogger proxyPL =
				new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "RecalculateReservations", this.getSession(), true);
		proxyPL.setMessage("\t\t\t" + resWO.getString("msgRecalculateWOR") + "\n");
		proxyPL.startProcess();
		Iterator it = null;
		Iterator itWOL = null;
		WorkOrder wo = null;
		WorkOrderLine wol = null;
		ReserveProductSizeGradeOnStock reserve = Main.getBean(ReserveProductSizeGradeOnStock.class);
		reserve.initialize(this.getSession().getCurrentBusinessUnit().getPlant());
		proxyPL.setNoOfUnitsBar(workOrders.size());
		try {
			it = workOrders.iterator();
			while (it.hasNext()) {
				wo = (WorkOrder) it.next();
				// The flag is read from the caller's object before the load, so the caller's value
				// decides whether a printed pick list is skipped.
				boolean couldRecalculateReservations = wo.isRecalculateReservations();
				pdWorkOrder.load(wo);
				if(wo.isPickListPrinted() && !couldRecalculateReservations) {
					proxyPL.setMessage("\n" + resWO.getString("msgPick_List_Already_Generated") + " " + wo.getWorkOrderNumber() + "\n ");
					continue;
				}
				proxyPL.setMessage("\n" + resWO.getString("msgRemovedForWO") + " " + wo.getWorkOrderNumber() +
						" " + resWO.getString("msgCustomerLC") + " " + (wo.getCustomer() != null ? wo.getCustomer().getNumber() + "" : " ") +
						" " + resWO.getString("msgWearerLC") + " " + (wo.getWearerEmployment() != null ? wo.getWearerEmployment().getWearer().getWearerNumber() + "" : " ") +
						" " + resWO.getString("msgEmploymentLC") + " " + (wo.getWearerEmployment() != null ? (wo.getWearerEmployment().getSequenceNumber()+1) + "" : " "));
				// Existing reservations are removed first, which happens only when work order
				// picking is off, and then the reservation timestamp is set to now.
				decreaseStockReservationPerGradeForWorkOrder(wo.getID());
				pdWorkOrder.updateColumn("WORKORDER", "RESERVATIONTIMESTAMP", wo.getID(),
						new Timestamp(System.currentTimeMillis()), Types.TIMESTAMP);
				if(wo.getAllWorkOrderLines() != null && wo.getDeliverFrom() == 2) {
					itWOL = wo.getAllWorkOrderLines().iterator();
					proxyPL.setNoOfSubunitsBar(wo.getAllWorkOrderLines().size());
					while(itWOL.hasNext()) {
						proxyPL.setMessage("\n" + resWO.getString("msgRecalculateWOR") + " " + wo.getWorkOrderNumber() +
								" " + resWO.getString("msgCustomerLC") + " " + (wo.getCustomer() != null ? wo.getCustomer().getNumber() + "" : " ") +
								" " + resWO.getString("msgWearerLC") + " " + (wo.getWearerEmployment() != null ? wo.getWearerEmployment().getWearer().getWearerNumber() + "" : " ") +
								" " + resWO.getString("msgEmploymentLC") + " " + (wo.getWearerEmployment() != null ? (wo.getWearerEmployment().getSequenceNumber()+1) + "" : " "));
						wol = (WorkOrderLine) itWOL.next();
						// The line's ordered quantity is reduced in memory to its open part,
						// ordered minus filled, so the new reservation covers only what is still
						// open. Example: 8 ordered with 3 filled reserves 5.
						wol.setQuantityOrdered(wol.getQuantityOrdered() - wol.getQuantityFilled());
						reserve.makeWorkOrderLineReservation(wol, wo, false, forceRecalculation);
						proxyPL.incrementSubUnitsBar();
					}
					ArrayList emblems = pdWorkOrderLineEmblem.loadAllWO(wo.getID());
					if(emblems != null && emblems.size() > 0) {
						Iterator it2 = emblems.iterator();
						while(it2.hasNext()) {
							WorkOrderLineEmblem embl = (WorkOrderLineEmblem) it2.next();
							reserve.makeWorkOrderLineEmblemReservation(embl);
						}
					}
				}
				proxyPL.incrementBar();
			}
		} catch (Exception ex) {
			// The rollback covers every order handled so far in this call, not just the current
			// one, since nothing was committed in between.
			Transaction.rollback();
			if (proxyPL != null) {
				proxyPL.setMessage(resWO.getString(" proxyPL_Message52"));
			}
			ExceptionHandlerServer.handle(ex);
		} finally {
			proxyPL.endProcess(this.getSession());
		}
	}

	/**
	 * With quit and releaseLocker, the full update in updateWearerAndLockerOnTrans runs: it
	 * releases lockers and cancels new work orders. Otherwise only the wearer is stored. The
	 * automatic flag follows the inactive date, a changed date creates transactions for
	 * employments with a garment dispenser, and inventory end dates follow. Only
	 * ServerArchipelException is caught, and bCommit decides whether this method commits.
	 */
	public void updateWearer(Wearer wearer, boolean quit, boolean bCommit, long webUserID, boolean releaseLocker)
			throws ServerArchipelException {
		try {
			if(quit && releaseLocker) {
				updateWearerAndLockerOnTrans(wearer, bCommit, true, true, true, false);
			} else {
				Wearer prevWearer = new Wearer(wearer.getID());
				pdWearer.loadInfo(prevWearer);
				// The stored inactive date is compared with the new one; a new date equal to the
				// ABS max date counts as empty.
				boolean dateInactiveChanged = ABSUtil.compareSQLDates(prevWearer.getDateInactive(), wearer.getDateInactive()) != 0;
				boolean dateInactiveEmpty = ABSUtil.compareSQLDates(wearer.getDateInactive(), ABSUtil.getABSMaxDate()) == 0; 
				// Quitting, or moving to a real inactive date, attaches automatic flag 8 for the
				// session's plant when such a flag exists; the flag starts on the inactive date.
				if(quit || (dateInactiveChanged && !dateInactiveEmpty)) {
					Flag flag = AppServer.getInstance().getAutoFlag(8,
							(getSession() != null && getSession().getCurrentBusinessUnit() != null
							&& getSession().getCurrentBusinessUnit().getPlant() != null ?
									getSession().getCurrentBusinessUnit().getPlant().getID() : -1));
					if (flag != null) {
						wearer.setFlag(flag);
						wearer.setFlagStartDate(wearer.getDateInactive());
					}
				}
				// Emptying the inactive date removes the flag, even when the branch above just set
				// it.
				if(dateInactiveChanged && dateInactiveEmpty) {
					wearer.setFlag(null);
					wearer.setFlagStartDate(null);
				}
				// The garment budget check runs before storeInfo, with the web user passed on.
				pdWearer.checkGarmentBudgetTransaction(wearer, webUserID);
				pdWearer.storeInfo(wearer);
				// prevWearer is not reloaded, so this gives the same result as
				// dateInactiveChanged.
				if(ABSUtil.compareSQLDates(prevWearer.getDateInactive(), wearer.getDateInactive()) != 0) {
					wearer.setChangeWearerGD(true);
					pdWearerEmployment.setWearer(wearer);
					Iterator it = wearer.getWearerEmployments().iterator();
					while(it.hasNext()) {
						WearerEmployment we = (WearerEmployment) it.next();
						// Only employments with a garment dispenser get transactions. The
						// distribution point and department are loaded when their links are still
						// empty, since each supplies the next link, and the cost center is then
						// loaded.
						if (we.getGarmentDispenser() != null) {
							if(we.getDistributionPoint().getDepartment() == null) {
								pdDistributionPoint.loadInfo(we.getDistributionPoint());
							}
							if(we.getDistributionPoint().getDepartment().getCostCenter() == null) {
								pdDepartment.loadInfo(we.getDistributionPoint().getDepartment());
							}
							pdCostCenter.loadInfo(we.getDistributionPoint().getDepartment().getCostCenter());
							pdWearerEmployment.createGDTransactionsForChangeWearer(we);
						}
					}
				}
				pdWearerInventory.updateWearerInventoriesEndDate(wearer.getID(), wearer.getDateInactive());
			}
			if (bCommit) {
				Transaction.commit();
			}
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}

	/**
	 * Approves the given work orders one at a time and commits each approved order on its own.
	 * Orders approved before a failure stay approved, and a rejected order rolls back only its own
	 * changes. deliverFrom 8 gives status code "30" and no reservation helper; any other value
	 * gives status "10" and a helper for the session's plant. An exception escaping an order rolls
	 * back the current transaction and ends the loop.
	 */
	public void approveWorkOrders(ProxyCallbackProgressListener proxyPL, ArrayList<WorkOrder> workOrders,
			long deliverFrom, int startRent, long lstartRentDate, ReasonCode reasonCode,
			boolean salesPriceDefined, double discount, boolean generatePO, boolean skipReasonCode) throws ServerArchipelException {
		// The start rent date arrives as a long and is turned into a SQL date once for all orders.
		java.sql.Date startRentDate = ABSUtil.fromLongToDate(lstartRentDate);
		Status status = null;
		ReserveProductSizeGradeOnStock reserve = null;
		try {
			if(deliverFrom == 8) {
				status = new Status(AppServer.getInstance().getStatusID(
					"WO", "30", getSession().getLocale()));
				status.setCode("30");
			} else {
				status = new Status(AppServer.getInstance().getStatusID(
						"WO", "10", getSession().getLocale()));
				
				status.setCode("10");
				reserve = Main.getBean(ReserveProductSizeGradeOnStock.class);
				reserve.initialize(this.getSession().getCurrentBusinessUnit().getPlant());
			}
			// A failure reading AUTOMPROCINTPO is logged and leaves 0, which means no purchase
			// order is confirmed after approval.
			int useAutomProcIntPO = 0;
			try {
				useAutomProcIntPO = AppServer.getIntSettingValue("AUTOMPROCINTPO");
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "AUTOMPROCINTPO");
			}
			boolean hasExtendedCustomerService = AppServer.getInstance().hasModule("EXTENDEDCUSTOMERSERVICE");
			int numberOfWOsApproved = 0;
			IPricesPDHelper pdPrices = Main.getBean(PricesPDHelper.class);
			for(WorkOrder wo : workOrders) {
				boolean woApproved = approveOneWorkOrder(proxyPL, wo, deliverFrom, startRent, reasonCode, salesPriceDefined,
						discount, generatePO, skipReasonCode, startRentDate, status, reserve, useAutomProcIntPO, pdPrices,
						hasExtendedCustomerService);
				if(woApproved) {
					proxyPL.setMessage(getResourceBundle().getString("msgWOApproved") + " " + wo.getWorkOrderNumber());
					numberOfWOsApproved++;
					Transaction.commit();
				} else {
					Transaction.rollback();
				}
			}
			// The count covers only orders that were committed.
			proxyPL.setMessage("<" + numberOfWOsApproved + "> " + getResourceBundle().getString("msgNoOfWOsApproved"));
		} catch(ProcessCancelledException pce) {
			Transaction.rollback();
		} catch(Exception e) {
			Transaction.rollback();
			proxyPL.setErrorMessage(getResourceBundle().getString("msgApproveWorkOrder") + " " + e.getMessage());
			ExceptionHandlerServer.handle(e);
		}
	}


	/**
	 * Approves one work order and returns false when it is already past status "05", or when a
	 * line or emblem reservation fails. Other exceptions are logged and shown on the progress
	 * listener, and the result is false as well.
	 */
	private boolean approveOneWorkOrder(ProxyCallbackProgressListener proxyPL, WorkOrder wo, long deliverFrom, int startRent, ReasonCode reasonCode,
			boolean salesPriceDefined, double discount, boolean generatePO, boolean skipReasonCode, java.sql.Date startRentDate,
			Status status, ReserveProductSizeGradeOnStock reserve, int useAutomProcIntPO, IPricesPDHelper pdPrices,
			boolean hasExtendedCustomerService) throws ServerArchipelException {

		boolean woApproved = true;
		boolean hasADVANCEDPURCHASING = AppServer.getInstance().hasModule("ADVANCEDPURCHASING");

		try {
			// Load info to check if work order is already approved
			Date expectedCompleteDate = wo.getExpectedCompleteDate();
			pdWorkOrder.lockAndGetUpdateInfo(wo);
			pdWorkOrder.loadInfo(wo);
			
			// Only orders still in status code "05" are approved; any other order gets a message
			// and one step on the progress bar. The status compared is the one loaded just above.
			if (wo.getStatus().getID() != AppServer.getInstance().getStatusID("WO", "05", this.getSession().getLocale())) {
				proxyPL.setErrorMessage(wo.getWorkOrderNumber() + " " + this.getResourceBundle().getString("msgAlreadyApproved"));
				proxyPL.incrementBar();
				return false;
			}

			// With deliverFrom 8 the order is stored with deliver-from 2 and completed now, and
			// the rent and reason code fields are left alone. Otherwise they are copied from the
			// call, with the reason code only when not skipped and not null.
			if (deliverFrom == 8L) {
				wo.setDeliverFrom(2L);
				wo.setCompletionDate(new Date(System.currentTimeMillis()));
			} else {
				wo.setDeliverFrom(deliverFrom);
				wo.setStartRentFrom(startRent);
				wo.setStartRentDate(startRentDate);
				wo.setSalesPriceDefined(salesPriceDefined);
				if (!skipReasonCode && reasonCode != null) {
					wo.setReasonCode(reasonCode);
				}
			}
			wo.setStatus(status);
			wo.setApprovalUser(this.getSession().getSysUserProfile());
			wo.setApprovalTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
			if(!hasExtendedCustomerService && expectedCompleteDate!= null) wo.setExpectedCompleteDate(expectedCompleteDate);
			pdWorkOrder.store(wo);

			// The two line loads differ only in their first two switches, which are true when a
			// purchase order is to be generated.
			if (generatePO) {
				wo.setAllWorkOrderLines(pdWorkOrderLine.loadAll(wo.getID(), true, true, false, false, true));
			}
			else {
				wo.setAllWorkOrderLines(pdWorkOrderLine.loadAll(wo.getID(), false, false, false, false, true));
			}
			
			//if deliver from is not complete from customer stock and start rent date has value
			if(deliverFrom != 8L && startRentDate != null) {
				//get determineStartRentSetting
				int determineStartRent = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "DETERMINESTARTRENT");
				wo.getAllWorkOrderLines().stream().forEach(wol -> {
					//if startRentSetting is Start rent date (1) or Start rent date/Start rent period (2) then for each work order line set start rent date (in Java Object)
					if((determineStartRent == 1 ||  determineStartRent == 2) && wol.getStartRentDate() == null) {
						wol.setStartRentDate(startRentDate);
					}
				});
			}

			// For origin 8 with advanced purchasing, back-order allocations held softly for this
			// order are deleted before new reservations are made.
			if (hasADVANCEDPURCHASING && wo.getOrigin() == 8) {
				BackOrderProcessing backOrderProcessing = Main.getBean(BackOrderProcessing.class);
				backOrderProcessing.deleteBackOrderAllocationsSoftlyReservedForWorkOrder(wo.getID());
			}

			if (wo.getAllWorkOrderLines() != null) {
				ProductListPerCustomer plpc = null;
				GenericPrice gPrice = null;
				ArrayList sPriceLists = null;

				// Sales prices are looked up only when the delivery is not from 8 and
				// salesPriceDefined is set. Billing method 4 price lists active on the needed date
				// are read once per order, and plpc is reused for every line with its product and
				// size replaced.
				if (deliverFrom != 8L && salesPriceDefined) {
					plpc = new ProductListPerCustomer();
					sPriceLists = pdPrices.getAllActivePriceLists(wo.getCustomer(), 4, wo.getNeededDate(), true);
					if (sPriceLists != null) {
						plpc.setBillingMethod(4);
						plpc.setCustomerID(wo.getCustomer().getID());
					}
				}
				
				// used for extendedCustomerService for getExpectedDeliveryDate
				long stockRoomID = -1L, customerID = -1L, wearerID = -1L, businessUnitID = -1L, departmentID = -1L;
				// Without the extended customer service module these keep their -1, -999 and 0
				// starting values and are not read. With the module, today's date as a long is
				// passed as the minimum future date.
				long lminimumFutureDate = -999L;
				int customerType = 0;
				boolean woChanged = false;
				if (hasExtendedCustomerService) {
					stockRoomID = wo.getProcessingStockRoom().getID();
					customerID = wo.getCustomer() != null ? wo.getCustomer().getID() : -1L;
					if (wo.getWearerEmployment() != null) {
						Wearer wearer = pdWearer.getWearerInfoFromWearerEmployment(wo.getWearerEmployment().getID());
						if (wearer != null) {
							wearerID = wearer.getID();
						}
					}
					businessUnitID = wo.getBusinessUnit().getID();
					if (wo.getDistributionPoint() != null) {
						Department department = pdDepartment.getDepartmentForCustomerDistributionPoint(customerID, wo.getDistributionPoint().getID(), false);
						if (department != null) {
							departmentID = department.getID();
						}
					} else if (wo.getWearerEmployment() != null) {
						departmentID = pdDepartment.getDepartmentIDForWearerEmployment(wo.getWearerEmployment().getID());
					}


					lminimumFutureDate = ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()));

					// Customer type 1 is passed for origin 8 and 0 otherwise.
					customerType = (wo.getOrigin() == 8 ? 1 : 0);
				}

				for (WorkOrderLine wol : wo.getAllWorkOrderLines()) {
					// Reservations are made only for deliverFrom 2. An OutOfServiceException marks
					// the order not approved and skips the line. Because woApproved then stays
					// false, later lines still get a reservation attempt but none of the updates
					// below.
					if (deliverFrom == 2L) {
						try {
							reserve.makeWorkOrderLineReservation(wol, wo);
						}
						catch (OutOfServiceException ex) {
							proxyPL.setErrorMessage(this.getResourceBundle().getString("msgApproveWorkOrder1") + " " + wo.getWorkOrderNumber() + " " + ex.getMessage());
							woApproved = false;
							continue;
						}
					}
					if (woApproved) {
						if (!skipReasonCode && reasonCode != null) {
							wol.setReasonCode(reasonCode);
						}
						if (deliverFrom == 8L) {
							// For deliverFrom 8 the line is filled with its whole uncancelled
							// quantity. Example: 6 ordered with 1 cancelled fills 5.
							wol.setQuantityFilled(wol.getQuantityOrdered() - wol.getQuantityCancelled());
							wol.setCompletionDate(wo.getCompletionDate());
						}

						if (deliverFrom != 8L && salesPriceDefined) {
							plpc.setProduct(wol.getProduct());
							plpc.setSizeDefinition(wol.getSizeDefinition());
							gPrice = pdPrices.findPrice(4, sPriceLists, plpc, wo.getNeededDate());
							if (gPrice != null) {
								wol.setSalesPrice(gPrice.getPrice());
							}
							wol.setDiscount(discount);
						}

						if (hasExtendedCustomerService) {
							long productID = wol.getProduct().getID();
							int prewash = wol.getPrewash();
							// Origin 6 orders use merchandise type 1, and others use the product's
							// type. A processing business unit is looked up only for prewash 1:
							// from the order for origin 9, otherwise from the wearer inventory of
							// this product and customer.
							int typeOfMerchandise = wo.getOrigin() == 6 ? 1 : wol.getProduct().getTypeOfMerchandise();
							long processingBusinessUnitID = -1L;
							if (prewash == 1) {
								processingBusinessUnitID = wo.getOrigin() == 9 ? businessUnitID : pdWearerInventory.getProcessingBUForWI(productID, customerID);
							}
							ExpectedDeliveryDateHelper expectedDeliveryDateHelper = Main.getBean(ExpectedDeliveryDateHelper.class);

							DTOWorkOrderDelivery dto = null;
							try {
								// A failure in either date calculation goes to
								// ExceptionHandlerServer.handle, and if that returns, the line
								// keeps the date it had.
								dto = expectedDeliveryDateHelper.calculateExpectedDeliveryDateForExtendedCustomerService(stockRoomID, customerID,
										wearerID, businessUnitID, lminimumFutureDate, false, processingBusinessUnitID, prewash, departmentID,
										typeOfMerchandise, customerType);
								if (dto.getDefaultDeliveryDate() != null) {
									wol.setExpectedDate(dto.getDefaultDeliveryDate());
								}
							} catch (ServerArchipelException e) {
								ExceptionHandlerServer.handle(e);
							}
							
							try {
								dto = expectedDeliveryDateHelper.calculateInternalShippingDateForExtendedCustomerService(stockRoomID, customerID,
										businessUnitID, lminimumFutureDate, prewash, processingBusinessUnitID);

								// The internal shipping date is copied even when the result has
								// none.
								wol.setInternalShippingDate(dto.getDefaultDeliveryDate());
							} catch (ServerArchipelException e) {
								ExceptionHandlerServer.handle(e);
							}
							
							// Update only when the line date is later or the work order date is the max date
							// Compare dates - takes into account nulls
							if (ABSUtil.compareSQLDates(wol.getExpectedDate(), ABSUtil.getABSMaxDate()) != 0 &&
									(ABSUtil.compareSQLDates(wol.getExpectedDate(), wo.getExpectedCompleteDate()) > 0
											|| ABSUtil.compareSQLDates(wo.getExpectedCompleteDate(), ABSUtil.getABSMaxDate()) == 0)) {
								// The order keeps the latest line date. Example: while the order
								// date is the ABS max date, the first line's date is taken; a
								// later line date replaces it, and an earlier one is ignored.
								wo.setExpectedCompleteDate(wol.getExpectedDate());
								woChanged = true;
							}
							// Compare dates - takes into account nulls & max date
							if (ABSUtil.compareSQLDates(wol.getInternalShippingDate(), ABSUtil.getABSMaxDate()) != 0 &&
									(ABSUtil.compareSQLDates(wol.getInternalShippingDate(), wo.getInternalShippingDate()) > 0
											|| ABSUtil.compareSQLDates(wo.getInternalShippingDate(), ABSUtil.getABSMaxDate()) == 0)) {
								wo.setInternalShippingDate(wol.getInternalShippingDate());
								woChanged = true;
							}
						}

						// Approval status 1 marks the line; a store that fails is only logged and
						// does not stop the approval.
						wol.setApprovalStatus(1);
						try {
							pdWorkOrderLine.storeInfo(wol);
						} catch (Exception e1) {
							ExceptionHandlerServer.handleWithLogOnly(e1, "");
						}
					}
				}

				if(hasADVANCEDPURCHASING) {
					// With advanced purchasing, 2 is passed when any reservation of this order has
					// a quantity and 1 when none has, for the data layer to update the order's
					// deliver-from.
					long dlvfrom =  pdWorkOrderLineReservation.existWorkOrderlineReservationWithQty(wo.getID()) ? 2L : 1L;
					//update workorder.deliverfrom if nessasry
					pdWorkOrder.updateWorkOrderDeliverFromToStock(wo.getID(), dlvfrom);
				}
				// The order is stored again only when one of its dates moved.
				if(woChanged) {
					pdWorkOrder.storeInfo(wo);
				}
			}
			// Back orders for a direct purchase order are processed only for deliverFrom 1 with
			// advanced purchasing.
			if (wo.getAllWorkOrderLines() != null && deliverFrom == 1L && hasADVANCEDPURCHASING) {
				processBackOrdersForDirectPO(wo);
			}
			
			// Make work order emblem reservations
			ArrayList<WorkOrderLineEmblem> emblems = pdWorkOrderLineEmblem.loadAllWO(wo.getID());
			// reserve is null for deliverFrom 8, so no emblem reservations are made then. An
			// OutOfServiceException on one emblem marks the order not approved, but the remaining
			// emblems are still tried.
			if (reserve != null && emblems != null && emblems.size() > 0) {
				for (WorkOrderLineEmblem embl : emblems) {
					try {
						reserve.makeWorkOrderLineEmblemReservation(embl);
					} catch (OutOfServiceException ex) {
						proxyPL.setErrorMessage(this.getResourceBundle().getString("msgApproveWorkOrder") + " " + wo.getWorkOrderNumber() + " " + ex.getMessage());
						woApproved = false;
					}
				}
			}
		}
		catch (Exception ex) {
			// Any other exception marks the order not approved; it is logged and reported but not
			// rethrown, so approveWorkOrders rolls back only this order.
			woApproved = false;
			proxyPL.setErrorMessage(this.getResourceBundle().getString("msgApproveWorkOrder") + " " + wo.getWorkOrderNumber() + " " + ex.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}

		proxyPL.incrementBar();

		//check for proc. pur. order integ..
		if (woApproved && wo.getOrigin() == 8 && useAutomProcIntPO > 0) {
			PurchaseOrderHeader po = pdPurchaseOrderHeader.getPOHForStockTransHeader(wo);
			pdPurchaseOrderHeader.load(po);
			po.setConfirmDate(wo.getConfirmedDeliveryDateDummy());
			confirmPurchaseOrder(po);
		}

		return woApproved;
	}

	/**
	 * Processes every loaded line, so wo.getAllWorkOrderLines() must not be null. A failure goes
	 * to ExceptionHandlerServer.handle after the lines already processed.
	 */
	public void processBackOrdersForDirectPO(WorkOrder wo) throws ServerArchipelException {
		ReserveProductSizeGradeOnStock reserve = Main.getBean(ReserveProductSizeGradeOnStock.class);
		reserve.initialize(this.getSession().getCurrentBusinessUnit().getPlant());

		Iterator it = wo.getAllWorkOrderLines().iterator();
		try {
			while (it.hasNext()) {
				WorkOrderLine wol = (WorkOrderLine) it.next();

				// Read system parameter
				boolean useStockRoomPriority = AppServer.getInstance().getBooleanSettingValue(this.getSession().getCurrentBusinessUnit().getPlant(),
						"USESTOCKROOMPRIORITY");

				// USESTOCKROOMPRIORITY is read for each line from the session's plant; for origins
				// 8 and 9 it is switched off.
				if (wo.getOrigin() == 8)
					useStockRoomPriority = false;
				if (wo.getOrigin() == 9) 
					useStockRoomPriority = false;

				processBackOrdersForDirectPOPerWoLine(wo, reserve, wol, useStockRoomPriority);

			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}

	/**
	 * Picks the purchase stockroom for the line's reservation and finds its stock reservation per
	 * grade for the product, size and requested grade with no customer. It then hands back-order
	 * processing the open quantity, ordered - cancelled. The business unit is the order's, or the
	 * session's when the order has none.
	 */
	public void processBackOrdersForDirectPOPerWoLine(WorkOrder wo, ReserveProductSizeGradeOnStock reserve, WorkOrderLine wol,
			boolean useStockRoomPriority) throws ServerArchipelException {

		long buID = -1L;
		if (wo != null && wo.getBusinessUnit() != null) {
			buID = wo.getBusinessUnit().getID();
		} else {
			buID = this.getSession().getCurrentBusinessUnit().getID();
		}

		ArrayList<StockRoom> stockrooms = reserve.getStockroomsForReservations(wo, wol);

		StockRoom purchaseStockroom = reserve.getPurchaseStockroomForReservation(stockrooms, false,
				wo.getProcessingStockRoom() != null ? wo.getProcessingStockRoom().getID() : -1L,
				useStockRoomPriority, buID);

		StockReservationPerGrade srg = reserve.getSRGForReservation(purchaseStockroom.getID(), wol.getProduct().getID(),
				wol.getSizeDefinition().getID(),
				false, -1L, wol.getRequestedGrade().getID());

		// Process Backorder Allocation and WO/PO info
		BackOrderProcessing backOrderProcessing = Main.getBean(BackOrderProcessing.class);
		backOrderProcessing.processBackOrderWOL(wol.isCodeUniquely(), wol.getID(), srg, wol.getQuantityOrdered() - wol.getQuantityCancelled(),wol.getRequestedGrade());


	}

	/**
	 * Confirms a purchase order header and, when a confirm date is set, its lines. The header
	 * moves from status "20" to "25" only when it carries a real confirm date. Lines come from
	 * po.getAllPurchaseOrderLines(), so they must be loaded beforehand; with none loaded, only the
	 * header is handled.
	 */
	public void confirmPurchaseOrder(PurchaseOrderHeader po) throws ServerArchipelException {

		boolean updateLines = false;

		if (po.getStatus().getID() == AppServer.getInstance().getStatusID("PO", "20", this.getSession().getLocale())
				&& ABSUtil.compareSQLDates(po.getConfirmDate(), ABSUtil.getABSMaxDate()) != 0) {
			long statusID = AppServer.getInstance().getStatusID("PO", "25", this.getSession().getLocale());
			po.setStatus(new Status(statusID));
			po.setConfirmedUser_id(this.getSession().getSysUserProfile().getID());
			updateLines = true;
		}

		// Read before storeInfo overwrites it, so lines still carrying the old header date can be
		// recognised below.
		Date oldConfirmDate = pdPurchaseOrderHeader.getConfirmDateForPurchaseOrder(po.getID());

		pdPurchaseOrderHeader.storeInfo(po);

		//if module AdvancedPurchasing update purchase order confirmation header
		if (hasModuleAdvancedPurchasing()) {
			// An existing header confirmation is refreshed with today, the session user and the
			// confirm date; otherwise one is created from the order.
			POHeaderConfirmation pohc = pdPOHeaderConfirmation.getConfirmationForPOH(po.getID());
			if (pohc != null) {
				pohc.setConfirmationTimestamp(new java.sql.Date(System.currentTimeMillis()));
				pohc.setConfirmationUserID(this.getSession().getSysUserProfile().getID());
				pohc.setConfirmedDeliveryDate(po.getConfirmDate());
				pdPOHeaderConfirmation.store(pohc);
			} else {
				pdPOHeaderConfirmation.createConfirmationForPO(po);
			}
		}

		//if the confirm date is set, update the lines too
		updateLines = updateLines || ABSUtil.compareSQLDates(po.getConfirmDate(), ABSUtil.getABSMaxDate()) != 0;

		if (updateLines) {
			//update lines
			ArrayList lines = po.getAllPurchaseOrderLines();
			if (lines != null) {
				ExpectedDeliveryDateHelper expectedDeliveryDateHelper = Main.getBean(ExpectedDeliveryDateHelper.class);
				Iterator it = lines.iterator();
				while (it.hasNext()) {
					PurchaseOrderLine pol = (PurchaseOrderLine) it.next();
					// A line is updated when it is still unconfirmed, meaning its date is the ABS
					// max date, or when it still carries the previous header date and that date
					// was real. A line confirmed on a date of its own keeps that date.
					if (ABSUtil.compareSQLDates(pol.getConfirmedDate(), ABSUtil.getABSMaxDate()) == 0 ||
							( ABSUtil.compareSQLDates(pol.getConfirmedDate(), oldConfirmDate) == 0
									&& ABSUtil.compareSQLDates(oldConfirmDate, ABSUtil.getABSMaxDate()) != 0 ) ) {
						if (!hasModuleAdvancedPurchasing()) {
							// Without advanced purchasing, the confirmed quantity is simply
							// ordered minus cancelled.
							pol.setQuantityConfirmed(pol.getQuantityOrdered() - pol.getQuantityCancelled());
						} else {
							// With it, only the remainder is confirmed and recorded as a line
							// confirmation. Example: 10 ordered, 2 cancelled and 3 already
							// confirmed set the confirmed quantity to 5. With no remainder no
							// confirmation is created, but the date, user and expected date are
							// still written.
							if (pol.getQuantityOrdered() - pol.getQuantityCancelled() - pol.getQuantityConfirmed() > 0) {
								pol.setQuantityConfirmed(pol.getQuantityOrdered() - pol.getQuantityCancelled() - pol.getQuantityConfirmed());
								pdPOLineConfirmation.createConfirmationForPOL(pol);
							}
						}
						pol.setConfirmationUser_id(this.getSession().getSysUserProfile().getID());
						pol.setConfirmedDate(po.getConfirmDate());
						expectedDeliveryDateHelper.updateExpectedDateForPOLConfirmation(pol);
						pdPurchaseOrderLine.store(pol);
					}
				}
			}
		}
	}

	/**
	 * Confirms the purchase order completely, or otherwise from the latest line confirmation date;
	 * without any line confirmation a confirmed purchase order is unconfirmed.
	 * @param po
	 * @param completeConfirmation
	 * @throws ServerArchipelException
	 */
	public void confirmPurchaseOrderAdvancedPurchasing(PurchaseOrderHeader po, boolean completeConfirmation) throws ServerArchipelException {


		if (completeConfirmation) {

			confirmPurchaseOrder(po);

		} else {

			Date maxConfirmationDate = pdPOLineConfirmation.getPurchaseOrderLineConfirmationMaxDateForPO(po.getID());

			// The header is confirmed from the latest line confirmation date only when it is in
			// status "20"; in any other status nothing changes. Lines only get their expected
			// dates recalculated.
			if (maxConfirmationDate != null) {
				if (po.getStatus().getID() == AppServer.getInstance().getStatusID("PO", "20",
						this.getSession().getLocale())) {
					long statusID = AppServer.getInstance().getStatusID("PO", "25",
							this.getSession().getLocale());
					po.setStatus(new Status(statusID));
					po.setConfirmedUser_id(this.getSession().getSysUserProfile().getID());
					po.setConfirmDate(maxConfirmationDate);

					pdPurchaseOrderHeader.storeInfo(po);

					//update lines confirmation date
					ArrayList lines = po.getAllPurchaseOrderLines();
					if (lines != null) {
						ExpectedDeliveryDateHelper expectedDeliveryDateHelper = Main.getBean(ExpectedDeliveryDateHelper.class);
						Iterator it = lines.iterator();
						while (it.hasNext()) {
							PurchaseOrderLine pol = (PurchaseOrderLine) it.next();
							expectedDeliveryDateHelper.updateExpectedDateForPOLConfirmationAdvancedPurchasing(pol);
						}
					}
				}
			} else if (po.getStatus().getID() == AppServer.getInstance().getStatusID("PO", "25",
					this.getSession().getLocale())) {
				// With no line confirmation at all, a header in status "25" is unconfirmed.
				PurchaseOrderProcessing purchaseOrderProcessing = Main.getBean(PurchaseOrderProcessing.class);
				purchaseOrderProcessing.unconfirmPurchaseOrder(po);
			}
		}

	}

	public boolean isWearerInventoryWFComplete(long wearerEmpID, long wearerFunctionID) throws ServerArchipelException {
		return pdWearerInventory.isWearerInventoryWFComplete(wearerEmpID, wearerFunctionID);
	}


	/**
	 * Searches the header's lines for the same product, size, requested grade and unique flag,
	 * with an extra condition on the line's own ID. Under advanced purchasing the prewash setting
	 * and each modification that is set must also match. Returns the first match's ID, or -1 when
	 * nothing matches or the query fails and the handler returns.
	 */
	public long existsPOL(PurchaseOrderLine pol)  throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("purchaseOrderHeader", 1, Long.valueOf(pol.getPurchaseOrderHeader().getID()), 9);
		sc.addCondition("product", 1, Long.valueOf(pol.getProduct().getID()), 9);
		sc.addCondition("sizeDefinition", 1, Long.valueOf(pol.getSizeDefinition().getID()), 9);
		sc.addCondition("requestedgrade_id", 1, Long.valueOf(pol.getQualityGrade().getID()), 9);
		sc.addCondition("uniqueitem", 1, pol.isUniqueitem()?"Y":"N", 9);
		sc.addCondition("purchaseorderline_id", 2,  Long.valueOf(pol.getID()), 9);
		
		boolean hasAdvancedPurchasing = false;
		try{
			hasAdvancedPurchasing = AppServer.getInstance().hasModule("ADVANCEDPURCHASING");
		}catch(Exception ex){
			hasAdvancedPurchasing = false;
		}
		
		if(hasAdvancedPurchasing){
			sc.addCondition("prewashbysupplier", 1, Integer.valueOf(pol.getPrewashBySupplier()), 9);
		   if(pol.getModification1() != null)	sc.addCondition("modification1", 1, Long.valueOf(pol.getModification1().getID()), 9);
		   if(pol.getModification2() != null)	sc.addCondition("modification2", 1, Long.valueOf(pol.getModification2().getID()), 9);
		   if(pol.getModification3() != null)	sc.addCondition("modification3", 1, Long.valueOf(pol.getModification3().getID()), 9);
		}
			
		try {
			ArrayList polList = pdPurchaseOrderLine.getCollection(sc);
		
			if (polList != null && polList.size() > 0) {
				PurchaseOrderLine returnedPOL = (PurchaseOrderLine) polList.get(0);
				return returnedPOL.getID();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}

		return -1;
	}

	/**
	 * Books a confirmed mounting order into one packing note dated on the mounting date. Each work
	 * order line gets a packing note line with its delivery-scheme lines, an optional straight
	 * even return, delivery history and on-site inventory adjustments. A line with no product list
	 * entry for the customer, whether active on the mounting date or not, aborts with
	 * ConfirmMountingOrderException type 2. Settings are fetched again only when product, size or
	 * finishing method differs from the previous line.
	 */
	public void createPackingNoteAndDeliveryHistoriesForConfirmMountingOrder(Date mountingDate, WorkOrder wo, long invoiceBusinessUnitID,
			StandardDelivery stdDeliv) throws ServerArchipelException {

		// aanmaken pakbon
		// steeds alle werkbon-lijnen in één pakbon

		boolean createPnlLinePerDelScheme = AppServer.getBooleanSettingValue("CREATEPNLINEPERDELSCHEME");
		// Read once for all lines; it decides whether straight even returns are marked as falling
		// in a yearly stop.
		int pickupStrEvenAtTempStop = AppServer.getIntSettingValue("PICKUPSTREVENATTEMPSTOP"); 
		
		PackingNote pn = new PackingNote();
		pn.setNoteNumber(pdPackingNote.getNoteNumber(getSession().getCurrentBusinessUnit().getCode()));
		pn.setProductionDate(mountingDate);
		pn.setDeliveryDate(mountingDate);
		pn.setOriginalDate(mountingDate);
		pn.setStatus(new Status(AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale())));
		pn.setDistributionPoint(wo.getDistributionPoint());
		pn.setDeliveryPoint(wo.getDistributionPoint().getDeliveryPoint());
		pn.setPlantDepartment(stdDeliv.getPlantDepartment());
		pn.setTransportArticle(stdDeliv.getTransportArticle());
		pn.setSequenceNumber((byte) 1);
		pn.setOccupancy(wo.getDepartment().getOccupancy());
		pn.setEmployee(null);
		pn.setProcessBU(getSession().getCurrentBusinessUnit());
		pn.setInvoiceBU(new BusinessUnit(invoiceBusinessUnitID));
		pn.setRoute(wo.getRoute());
		pn.setDeadline(new Time(mountingDate.getTime()));
		pn.setRemark(wo.getDistributionPoint().getRemarkOnDeliveryNote(mountingDate));
		pn.setDeliveryRemark(false);
		pn.setOrigin(10);
		pn.setRouteControl(wo.getRouteControl());
		pn.setConsignmentNoteID(-1);
		pn.setStraightEvenReturn(false);
		pn.setShowOnInvoiceAppendix(false);
		pn.setStop(wo.getStop());
		
		if(logger.isInfoEnabled()){
			logger.info("create apcking note with number "+pn.getNoteNumber());	
		}
		
		// The note is created before any line, so each line can point to it; its straight even
		// return flag is stored again once the first line gets delivery schemes.
		pdPackingNote.create(pn);
		
		boolean pnUpdatedForStraightEvenReturn = false; 
		
		// werkbon-lijn --> pakbon-lijn
		if (wo.getAllWorkOrderLines() != null && wo.getAllWorkOrderLines().size() > 0) {
			
			boolean recordOnSiteInventory = AppServer.getBooleanSettingValue("RECORDONSITEINVENTORY"); 

			PackingNoteLine pnl = null;
			PackingNoteLinePerDelScheme pnlds = null;
			PnLinePerDelSchemeNonSee pnldsNonSee = null;
			
			WorkOrderLine wol = null;
			PlantProductSettings pps = null;
			PlantProductSizeSettings ppss = null;
			int productSizeBundleSize = 0;
			ProductListPerCustomer plpc = null;
			
			long prevProductID = -1, prevSizeID = -1, prevFinMethID = -1;
			boolean isActivePLPC = false;
			
			DeliverySchemeProcedures dsProcedures = Main.getBean(DeliverySchemeProcedures.class);
			ArrayList deliveryschemes = null;

			pn.setAllPackingNoteLines(new ArrayList());
			Iterator it = wo.getAllWorkOrderLines().iterator();
			while (it.hasNext()) {
				wol = (WorkOrderLine) it.next();

				// Each line first tries the product list entry active on the mounting date. When
				// there is none, an entry with no date filter is taken and isActivePLPC becomes
				// false, which later decides the piece weight in delivery history.
				isActivePLPC = true;
				
				plpc = pdProductListPerCustomer.getProductListPerCustomer(mountingDate, wo.getCustomer().getID(), wol.getProduct().getID(), 
						    wol.getSizeDefinition().getID(), wol.getFinishingMethod().getID());
			
				if(plpc == null){
					if(logger.isInfoEnabled()){
						logger.info("active plpc not found, loog for inactive plpc");	
					}
					isActivePLPC = false;
					plpc = pdProductListPerCustomer.getProductListPerCustomer(null, wo.getCustomer().getID(), wol.getProduct().getID(), 
						    wol.getSizeDefinition().getID(), wol.getFinishingMethod().getID());
				}
				
				if(plpc == null){
						throw new ConfirmMountingOrderException("", "", 2, wo.getWorkOrderNumber(), 
								wol.getProduct().getCode(), wol.getSizeDefinition().getCode(), wol.getFinishingMethod().getCode());
				}

				// sales-items: only process straight even exchange logo mats
				if (wol.isSalesItem()) {

					// Sales items are skipped unless their entry is straight even exchange and a
					// logo mat.
					if (!plpc.isStraightEvenExchange() || !pdMatOrderingInfo.isLogoMat(plpc.getID())) {
						continue;
					}
				}

				if(logger.isInfoEnabled()){
					logger.info("processing wol.id " +wol.getID()+", wol.getQtyFirstDelivery()="+wol.getQtyFirstDelivery());	
				}
				
				// The entry is fetched for every line, but delivery schemes, plant product
				// settings and bundle sizes are refreshed only when the key differs from the
				// previous line's.
				if (prevProductID != wol.getProduct().getID() || prevSizeID != wol.getSizeDefinition().getID()
						|| prevFinMethID != wol.getFinishingMethod().getID()) {

					if(logger.isInfoEnabled()){
						logger.info("prod/size/finMeth changed look for plpc ");	
					}
					
					
					if(logger.isInfoEnabled()){
						logger.info("found PLPC with ID "+plpc.getID()+
								", billingMethod:"+plpc.getBillingMethod()+
								", ChargeWashesOnlyForCOG:"+plpc.getChargeWashesOnlyForCOG()+
								", ChargeRentInactiveSeason:"+plpc.isChargeRentInactiveSeason()+
								", seasonType ID:"+(plpc.getSeasonType()==null?-1:plpc.getSeasonType().getID())+"");	
					}
					
					// afleverstops enkel ophalen bij straight even exchange of pakbonlijnen per afleverstop
					if (plpc.isStraightEvenExchange() || createPnlLinePerDelScheme) {
						deliveryschemes = pdStandardDeliveryLine.getAllDeliverySchemes(plpc.getID());
					}
					
					if (prevProductID != wol.getProduct().getID()) {
						// eerst naar de PlantProductSettings kijken
						if(logger.isInfoEnabled()){
							logger.info("look for PlantProductSettings for product ID " +wol.getProduct().getID());	
						}
						pps = pdPlantProductSettings.getUnique(getSession().getCurrentBusinessUnit().getPlant().getID(), wol.getProduct().getID());
					}
	
					// Plant size settings are skipped when the entry has its own bundle size,
					// because that size wins below.
					if ((prevProductID != wol.getProduct().getID() || prevSizeID != wol.getSizeDefinition().getID()) && plpc.getCustomBundleSize() <= 0){
						// eerst naar de PlantProductSizeSettings kijken
						if(logger.isInfoEnabled()){
							logger.info("look for PlantProductSizeSettings for product/size " +wol.getProduct().getID()+"/" +wol.getSizeDefinition().getID() );	
						}
						ppss = pdPlantProductSizeSettings.getUnique(getSession().getCurrentBusinessUnit().getPlant().getID(), wol.getProduct().getID(), wol.getSizeDefinition().getID());
						if(ppss == null || ppss.getPackingAmount()== null){
							if(logger.isInfoEnabled()){
								logger.info("look for ProductSize for product/size " +wol.getProduct().getID()+"/" +wol.getSizeDefinition().getID() );	
							}
							 productSizeBundleSize = pdProductSize.getBundleSize(wol.getProduct().getID(), wol.getSizeDefinition().getID());
						}
					}
				}

				prevProductID = wol.getProduct().getID();
				prevSizeID = wol.getSizeDefinition().getID();
				prevFinMethID = wol.getFinishingMethod().getID();

				pnl = new PackingNoteLine();
				pnl.setDbFlag('I');
				pnl.setPackingNote(pn);
				pnl.setMountingOrderLine(wol);
				pnl.setProduct(wol.getProduct());
				// Plant product settings give the packing sequence; without them the product's own
				// sequence is used.
				if (pps != null && pps.getPackingSequence() != null)
					pnl.setPackingSequence(pps.getPackingSequence());
				else
					pnl.setPackingSequence(wol.getProduct().getPackingSequence());
				pnl.setStandardAmount(0);
				pnl.setVariationAmount(0);
				pnl.setFinishingMethod(wol.getFinishingMethod());
				pnl.setDeliveredAmount(wol.getQtyMounted());
				pnl.setNoChargeFirstIssue(0);
				pnl.setNoChargeFirstIssueCog(0);
				// Further down, the delivered COG quantity equals the mounted quantity only for a
				// customer-owned order whose entry charges washes only for COG (values 1 or 3) and
				// whose billing method is 1, 3 or 5, or 4 for merchandise types 1 and 2; in every
				// other case it is 0.
				pnl.setNoChargeActiveSeason(0);
				
				// Omdat klanteigendom alleen in de betreffende producten zit; daarom ook direct dataveld deliveredCogQty vullen
				// als dit voor de betreffende plpc de bedoeling is

				if(
						wo.isCustomerOwned() 
						&& (
							  plpc.getChargeWashesOnlyForCOG() == 1 || plpc.getChargeWashesOnlyForCOG() == 3
							)
						&& (	plpc.getBillingMethod() == 1
								|| plpc.getBillingMethod() == 3 
								|| plpc.getBillingMethod() == 5
								|| (
										plpc.getBillingMethod() == 4 && (
																wol.getProduct().getTypeOfMerchandise() == 1 
															|| wol.getProduct().getTypeOfMerchandise() == 2
															)
									)
							)
					)
					pnl.setDeliveredCogQty(wol.getQtyMounted());
				else
					pnl.setDeliveredCogQty(0);

				pnl.setPrice(null);
				pnl.setPriceCOG(null);
				pnl.setDiscount((byte) 0);
				pnl.setSizeDefinition(wol.getSizeDefinition());
				pnl.setLocation(null);
				pnl.setRemarkForPackingInstructions(null);
				pnl.setToBeDeliveredAmount(0);
				pnl.setCustomDesc(plpc.getCustomDescription());
				pnl.setCustomCode(plpc.getCustomCode());
				pnl.setAutoReplacementQty(0);
				pnl.setReplacementQty(0);
				pnl.setUpdateRentQty(0);
				pnl.setAdjustmentReason(null);
				pnl.setOrigin(10);

				// Bundle size takes the first available of: the entry's custom bundle size, the
				// plant size packing amount, the product size bundle size, then the product's
				// packing amount. Example: a custom size of 0 with a plant packing amount of 12
				// gives 12.
				if (plpc.getCustomBundleSize() > 0)
					pnl.setBundleQty(plpc.getCustomBundleSize());
				else if (ppss != null && ppss.getPackingAmount() != null)
					pnl.setBundleQty(ppss.getPackingAmount().intValue());
				else if (productSizeBundleSize > 0)
					pnl.setBundleQty(productSizeBundleSize);
				else
					pnl.setBundleQty(wol.getProduct().getPackingAmount());

				pnl.setScannedBundles(0L);
				if(logger.isInfoEnabled()){
					logger.info("create PackingNoteLine for prod/size/finmeth id: " +wol.getProduct().getID()+"/"+wol.getSizeDefinition().getID()+"/"+wol.getFinishingMethod().getID()  );	
				}
			
				// per afleverstop
				deliveryService.createPackingNoteLinePerDeliveryScheme(plpc, deliveryschemes, pnl, pn);	
				// per equivalente afleverstop
				deliveryService.createPackingNoteLinePerDeliverySchemeNoSER(dsProcedures, createPnlLinePerDelScheme, deliveryschemes, plpc, pnl, pn);

				// The first line that ends up with delivery schemes marks the whole note as
				// straight even return; the note is stored once for this.
				if(pnl.getAllDeliverySchemes() != null && pnl.getAllDeliverySchemes().size() > 0 && !pnUpdatedForStraightEvenReturn) {
					
					pn.setStraightEvenReturn(true);
					pdPackingNote.storeInfo(pn);
					pnUpdatedForStraightEvenReturn = true;
				}
				
				// The line is created after its delivery-scheme lines are built, and its new ID is
				// set before the straight even return and delivery history refer to it.
				pnl.setID(pdPackingNoteLine.create(pnl)); 
				pn.getAllPackingNoteLines().add(pnl);

				if (plpc.isStraightEvenExchange()) {
				
					// The first delivery-scheme line gives the quantity expected back, so this
					// assumes the line has at least one scheme; nothing is recorded when that
					// quantity is 0 or less.
					int qty = ((PackingNoteLinePerDelScheme) pnl.getAllDeliverySchemes().get(0)).getDeliveredQty();
					if(qty > 0){
					   StraightEvenReturn straightevenreturn = new StraightEvenReturn();
					   straightevenreturn.setProcessBusinessUnit(pn.getProcessBU());
					   straightevenreturn.setDistributionPoint(pn.getDistributionPoint());
					   straightevenreturn.setProduct(pnl.getProduct());
					   straightevenreturn.setSizeDefinition(pnl.getSizeDefinition());
					   straightevenreturn.setFinishingMethod(pnl.getFinishingMethod());
					   straightevenreturn.setDeliveryScheme(((PackingNoteLinePerDelScheme) pnl.getAllDeliverySchemes().get(0)).getDeliveryScheme());
					   straightevenreturn.setPickUpDate(mountingDate);
							straightevenreturn.setQtyExpected(qty);
							straightevenreturn.setEndContract(false);
							// With soil count method 2 the delivered amount counts as already
							// returned; any other method starts at 0.
							straightevenreturn.setQtyReturned(plpc.getSoilCountMethod() == 2 ? pnl.getDeliveredAmount() : 0 );
							straightevenreturn.setPackingNoteLine(pnl);
							straightevenreturn.setStop(pn.getStop());
							straightevenreturn.setStatus(new Status(AppServer.getInstance().getStatusID("SR", "10", getSession()
									.getLocale())));
							
							// Delivery schemes are scanned, each with its temporary stops loaded,
							// until one has a year-week stop on the mounting date. The return is
							// marked as in a yearly stop only when such a stop exists and
							// PICKUPSTREVENATTEMPSTOP is 2 or 3.
							Iterator itDel = deliveryschemes.iterator();
							boolean hasYearlyStop = false;
							while(itDel.hasNext()){
								StandardDeliveryLine sdl = (StandardDeliveryLine)itDel.next(); 
								sdl.setTemporaryDeliveryStops(pdTemporaryDeliveryStop.loadAll(sdl.getID()));
								if(sdl.getYearWeekStop(mountingDate) != null){
									hasYearlyStop = true;
									break;
								}
							}
							straightevenreturn.setInYearlyStop((pickupStrEvenAtTempStop == 2 || pickupStrEvenAtTempStop == 3 ) && hasYearlyStop);
						
						pdStraightEvenReturn.create(straightevenreturn);
					}
				}

				// Origin -1 is passed, so shortage is counted in the delivery history.
				createOrUpdateDeliveryHistory(mountingDate, wo.getCustomer(), wo.getDepartment(), wo.getDistributionPoint(),
						pnl, plpc, isActivePLPC, -1);

				// On-site inventory is booked only with RECORDONSITEINVENTORY and a non-zero
				// delivered amount, as adjustment type 2 referenced by the note number.
				if (recordOnSiteInventory && pnl.getDeliveredAmount() != 0 ) {

					// aanmaken van een on site voorraadmutatie voor registratie voorraad op klantlocatie
					// dus: deliveryDate, custID, dipID, prodID, 
					//        sizeDefID, finMethID, 2 (levering), pn.getNoteNumber(), pnl.getDeliveredAmount
					
					if(logger.isInfoEnabled()){
						logger.info("updateOnSiteInventoryAdjustment for date/custID/dipID/prodId/sizeId/fmID/reference/amount: "+
								pn.getDeliveryDate()+"/"+
								wo.getCustomer().getID()+"/"+
								wo.getDistributionPoint().getID()+"/"+
								pnl.getProduct().getID()+"/"+
								pnl.getSizeDefinition().getID()+"/"+
								pnl.getFinishingMethod().getID()+"/"+
								String.valueOf(pn.getNoteNumber())+"/"+
								pnl.getDeliveredAmount());	
					}
					
					pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(
							pn.getDeliveryDate(),
							wo.getCustomer().getID(),
							wo.getDistributionPoint().getID(),
							pnl.getProduct().getID(),
							pnl.getSizeDefinition().getID(),
							pnl.getFinishingMethod().getID(),
							2,
							String.valueOf(pn.getNoteNumber()),
							pnl.getDeliveredAmount(),
							false,
							null);

					// check als er pack contents zijn; zo ja; dan die verwerken ook voor voorraad...
					
					ArrayList pnlc = pdPackContents.getAggregateContent(pnl.getProduct().getID(), pn.getDeliveryDate()); 
					
					if(pnlc != null && pnlc.size() > 0){
						
						PackContents pc = null;
						Iterator itc = pnlc.iterator();
						while(itc.hasNext()){
							pc = (PackContents)itc.next();
							
							if(logger.isInfoEnabled()){
								logger.info("updateOnSiteInventoryAdjustment for PackContents date/custID/dipID/prodId/sizeId/fmID/reference/amount: "+
										pn.getDeliveryDate()+"/"+
										wo.getCustomer().getID()+"/"+
										wo.getDistributionPoint().getID()+"/"+
										pc.getProduct().getID()+"/"+
										pc.getSizeDefinition().getID()+"/"+
										pc.getFinishingMethod().getID()+"/"+
										String.valueOf(pn.getNoteNumber())+"/"+
										pnl.getDeliveredAmount() * pc.getAmount());	
							}
							
							// Each pack component is booked with the delivered amount times its
							// amount per pack. Example: 4 packs of a component with amount 3 book
							// 12.
							pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(
									pn.getDeliveryDate(),
									wo.getCustomer().getID(),
									wo.getDistributionPoint().getID(),
									pc.getProduct().getID(),  
									pc.getSizeDefinition().getID(),
									pc.getFinishingMethod().getID(),
									2,
									String.valueOf(pn.getNoteNumber()),
									pnl.getDeliveredAmount() * pc.getAmount(),
									false,
									null);
							
						} // wend
					}
					
				}
			}
		}
		
	}


    /**
* Creates or updates delivery <code>DeliveryHistory</code> record
*
* @param deliveryDate delivery date
* @param customer customer
* @param department department
* @param distribPoint distribution point
* @param pnl PackingNoteLine reference
* @param plpc ProductListPerCustomer record
* @param isActivePLPC is PLPC active
* @param pnlOrigin origin of the packing note line
* @exception ServerArchipelException
*/
    public void createOrUpdateDeliveryHistory(Date deliveryDate, Customer customer, Department department, DistributionPoint distribPoint,
                                              PackingNoteLine pnl, ProductListPerCustomer plpc, boolean isActivePLPC, int pnlOrigin)
            throws ServerArchipelException {

        // The piece weight is filled only when the company short name equals the ANG customer
        // code, ignoring case.
        String company = AppServer.getInstance().getCompanyShortName();
        boolean isANG = (company != null && CustomerCode.ANG.getCode().equalsIgnoreCase(company));
        // Pack products are stored with pack indication 3 and everything else with 1. The
        // indication is part of the lookup key, as is the product ID repeated as parent product.
        short packIndication = 1;
        if (pnl.getProduct().isPack()) {
            packIndication = 3;
        }


        boolean updateExistingRecord = true;
        if (logger.isInfoEnabled()) {
            logger.info("createOrUpdateDeliveryHistory: isANG=" + isANG + ". Look for DH: "
                        + " cust/dep/dip/prod/size/fm/date/bu/parentProd/packIndication: \n"
                        + customer.getID() + "/" + department.getID() + "/" + distribPoint.getID()
                        + "/" + pnl.getProduct().getID() + "/" + pnl.getSizeDefinition().getID()
                        + "/" + pnl.getFinishingMethod().getID() + "/" + deliveryDate + "/"
                        + pnl.getPackingNote().getProcessBU().getID() + "/"
                        + pnl.getProduct().getID() + "/" + packIndication);
        }
        DeliveryHistory dh =
            (DeliveryHistory)pdDeliveryHistory.getUnique(customer.getID(), department.getID(), distribPoint.getID(),
                                                         pnl.getProduct().getID(),pnl.getSizeDefinition().getID(),
                                                         pnl.getFinishingMethod().getID(),deliveryDate,
                                                         pnl.getPackingNote().getProcessBU().getID(), pnl.getProduct().getID(), packIndication);

        // A new record starts with zero amounts and prices, and its day, week and year are derived
        // from the delivery date.
        if (dh == null) {
            // create
            if (logger.isInfoEnabled()) {
                logger.info("DH not found, create a new one");
            }
            updateExistingRecord = false;
            dh = new DeliveryHistory();
            dh.setCustomerLink(new CustomerLink(customer.getID()));
            dh.setDepartmentLink(new DepartmentLink(department.getID()));
            dh.setDistributionPointLink(new DistributionPointLink(distribPoint.getID()));
            dh.setProductLink(new ProductLink(pnl.getProduct().getID()));
            dh.getProductLink().setProduct(pnl.getProduct());
            dh.setSizeDefinitionLink(new SizeDefinitionLink(pnl.getSizeDefinition().getID()));
            dh.setFinishingMethod(pnl.getFinishingMethod());
            dh.setCurrency(customer.getCurrency());
            dh.setDeliveryDate(deliveryDate);
            dh.setDayNumber(ABSUtil.getABSDayOfWeek(deliveryDate));
            dh.setWeek(ABSUtil.getWeekNumber(deliveryDate));
            dh.setYear(ABSUtil.getYearNumberOfWeek(deliveryDate));
            dh.setPrice(0);
            dh.setDiscount(0);
            dh.setInternalPrice(0);
            dh.setProcessBusinessUnit(pnl.getPackingNote().getProcessBU());
            dh.setInvoiceBusinessUnit(pnl.getPackingNote().getInvoiceBU());
            dh.setPackIndication(packIndication);
            dh.setParentProductID(pnl.getProduct().getID());
            dh.setParentPackProductID(pnl.getProduct().getID());

            // insert piece weight only for ANG
            if (isANG) {
                // The piece weight is the entry's soil weight when an active entry was found,
                // otherwise the product's theoretical weight; for any other company it is 0.
                if (plpc != null && isActivePLPC) {
                    dh.setPieceWeight(plpc.getSoilWeight());
                } else {
                    dh.setPieceWeight(pnl.getProduct().getTheoreticalWeight());
                }
            } else {
                dh.setPieceWeight(0);
            }
            dh.setAmountOrdered(0);
            dh.setAmountDelivered(0);
            dh.setAmountShortage(0);
            dh.setAmountStandard(0);
        }

        //update
        dh.setAmountOrdered(dh.getAmountOrdered() + pnl.getStandardAmount() + pnl.getVariationAmount());
        // Amounts accumulate onto an existing record: ordered grows by standard plus variation,
        // delivered by the delivered amount, and standard by the standard amount.
        dh.setAmountDelivered(dh.getAmountDelivered() + pnl.getDeliveredAmount());
        // shortage is not counted for lines of origin 12
        if (pnlOrigin != 12) {
            // Only an actual shortfall is added. Example: 10 to be delivered with 7 delivered adds
            // 3, and over-delivery adds nothing.
            if (pnl.getDeliveredAmount() < pnl.getToBeDeliveredAmount()){
                dh.setAmountShortage(dh.getAmountShortage() + pnl.getToBeDeliveredAmount() -
                                     pnl.getDeliveredAmount());
            } else {
                dh.setAmountShortage(dh.getAmountShortage() + 0);
            }
        }
        dh.setAmountStandard(dh.getAmountStandard() + pnl.getStandardAmount());
        // The record keeps the ID of the last packing note line booked into it.
        dh.setPackingNoteLineID(pnl.getID());
        if(updateExistingRecord) {
            // update
            pdDeliveryHistory.store(dh);
        } else {
            // create
            pdDeliveryHistory.create(dh);
        }
    }

    /**
     * Creates one sales note, stored as a completed work order, for the mounting order's lines
     * returned by getLinesForSalesNoteConfirmMountingOrder; with no such lines nothing is created.
     * The reason code comes from the REASONCODEFORMOSALES setting, and a missing or unknown code
     * aborts with ConfirmMountingOrderException type 7 before anything is written.
     */
    public void createSalesNoteForConfirmMountingOrder(Date date, WorkOrder mountingOrder) throws ServerArchipelException {

        ArrayList<WorkOrderLine> linesForSalesNote = pdWorkOrder.getLinesForSalesNoteConfirmMountingOrder(mountingOrder.getID());

        if (logger.isInfoEnabled()) {
            logger.info("SalesNote for workOrderID:" + mountingOrder.getID() + ", linesForSalesNote size=" +
                        (linesForSalesNote != null ? linesForSalesNote.size() : -1));
        }

        if (linesForSalesNote != null && linesForSalesNote.size() > 0) {

            // A failure reading the setting is logged with the plant and leaves the code null,
            // which leads to the type 7 exception below.
            String reasonCode = null;
            try {
                reasonCode = AppServer.getStringSettingValue("REASONCODEFORMOSALES");
            } catch (Exception ex) {
                ExceptionHandlerServer.addToLog("Error when determine reasoncode based on REASONCODEFORMOSALES system setting for plantID = " +
                                          getSession().getCurrentBusinessUnit().getPlant().getID() + " please check !");
                ExceptionHandlerServer.handle(ex);
                reasonCode = null;
            }

            long reasonCodeID = -1;
            try {
                if (reasonCode != null) {
                    reasonCodeID = HelperService.getIDByCode("REASONCODE", "CODE", "REASONCODE_ID", reasonCode);
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.addToLog(ex.getMessage());
                reasonCodeID = -1;
            }

            if (reasonCodeID <= 0) {
                throw new ConfirmMountingOrderException("", "", 7,
                                                        mountingOrder.getWorkOrderNumber());
            }

            if (logger.isInfoEnabled()) {
                logger.info("use ReasonCode code/id: "+reasonCode+"/"+reasonCodeID);
            }

            AppServer.getIntSettingValue("PICKUPSTREVENATTEMPSTOP");

            //insert corresponding sales note (header and lines)
            WorkOrder sn = new WorkOrder();
            // -999 is the work order number the sales note is given before pdWorkOrder.create. The
            // error-2 exception below reports the mounting order's number instead.
            sn.setWorkOrderNumber(-999);
            sn.setMountingOrder(mountingOrder);
            sn.setBusinessUnit(mountingOrder.getBusinessUnit());
            sn.setOrigin(6);
            sn.setDeliverFrom(2L);

            // A customer with direct invoicing of sales notes forces a direct invoice; otherwise
            // MOSALESNOTEDIRECTINVOICE decides.
            if (mountingOrder.getCustomer().isDirectInvSalesNotes()) {
                sn.setDirectInvoice(true);
            } else {
                sn.setDirectInvoice(AppServer.getBooleanSettingValue("MOSALESNOTEDIRECTINVOICE"));
            }

            sn.setStatus(new Status(AppServer.getInstance().getStatusID("WO", "30",
                                                                        getSession().getLocale())));

            //date = completion date of mounting order
            sn.setCompletionDate(date);
            sn.setRequestDate(date);
            //entry date = today
            sn.setEntryDate(new Date(System.currentTimeMillis()) );
            //neededdate = same as completiondate of mounting order
            sn.setNeededDate(date);
            //expected mounted date, mounting date and mounted date = same as MO ('in reference to MO')
            sn.setExpectedMountingDate(mountingOrder.getExpectedMountingDate());
            //expected complete date = same as completion date mounting order
            sn.setExpectedCompleteDate(date);
            //confirmation date = confirmation date of mounting order
            sn.setConfirmationDate(mountingOrder.getConfirmationDate());

            sn.setMountingDate(mountingOrder.getMountingDate());

            sn.setCustomer(mountingOrder.getCustomer());
            sn.setCustomerOwned(mountingOrder.isCustomerOwned());
            sn.setDistributionPoint(mountingOrder.getDistributionPoint());
            sn.setProcessingStockRoom(mountingOrder.getProcessingStockRoom());
            sn.setReasonCode(new ReasonCode(reasonCodeID));
            sn.setOrderPriority(mountingOrder.getOrderPriority());
            sn.setDriverSales(false);
            sn.setMountingOrderSales(true);
            sn.setInvoiceBusinessUnit(mountingOrder.getBusinessUnit());
            sn.setAllWorkOrderLines(new ArrayList<WorkOrderLine>());

            WorkOrderLine snl = null;
            WorkOrderLine wol = null;
            Iterator it = linesForSalesNote.iterator();
            ProductListPerCustomer plpc = null;
            long prevProductID = -1;
            long prevSizeID = -1;
            long prevFinMethID = -1;
            StandardDeliveryLine sdl = null;

            while (it.hasNext()) {

                wol = (WorkOrderLine)it.next();
                if (logger.isInfoEnabled()) {
                    logger.info("process wol ID: " + wol.getID());
                }

                // The product list entry is only checked, not copied. It is looked up for today
                // rather than for the given date, and if neither an active nor an inactive entry
                // exists the method aborts with type 2.
                if (prevProductID != wol.getProduct().getID() ||
                    prevSizeID != wol.getSizeDefinition().getID() ||
                    prevFinMethID != wol.getFinishingMethod().getID()) {

                    if (logger.isInfoEnabled()) {
                        logger.info("prod/size/finMeth changed look for plpc ");
                    }

                    //lookup plpc for product/size/fm /today
                    plpc =pdProductListPerCustomer.getProductListPerCustomer(new Date(System.currentTimeMillis()), sn.getCustomer().getID(),
                                                                             wol.getProduct().getID(), wol.getSizeDefinition().getID(),
                                                                             wol.getFinishingMethod().getID());

                    //if not found: lookup inactive plpc and use this one
                    if (plpc == null) {
                        if (logger.isInfoEnabled()) {
                            logger.info("active plpc not found, loog for inactive plpc");
                        }

                        plpc =pdProductListPerCustomer.getProductListPerCustomer(null, sn.getCustomer().getID(),
                                                                             wol.getProduct().getID(), wol.getSizeDefinition().getID(),
                                                                             wol.getFinishingMethod().getID());
                    }

                    if (plpc == null) {
                        throw new ConfirmMountingOrderException("", "", 2, mountingOrder.getWorkOrderNumber(), wol.getProduct().getCode(),
                                                                wol.getSizeDefinition().getCode(), wol.getFinishingMethod().getCode());
                    }

                    prevProductID = wol.getProduct().getID();
                    prevSizeID = wol.getSizeDefinition().getID();
                    prevFinMethID = wol.getFinishingMethod().getID();
                }

                snl = new WorkOrderLine();
                snl.setWorkOrder(sn);
                snl.setDbFlag('I');
                snl.setProduct(wol.getProduct());
                snl.setSizeDefinition(wol.getSizeDefinition());
                snl.setFinishingMethod(wol.getFinishingMethod());
                snl.setRequestedGrade(wol.getRequestedGrade());
                snl.setReasonCode(wol.getReasonCode());
                snl.setQuantityOrdered(wol.getQuantityOrdered());
                snl.setCompletionDate(mountingOrder.getCompletionDate());

                snl.setSalesItem(wol.isSalesItem());
                snl.setSalesPrice(wol.getSalesPrice());
                snl.setStartService(wol.isStartService());
                snl.setToBeMounted(wol.isToBeMounted());
                snl.setQtyFirstDelivery(wol.getQtyFirstDelivery());
                snl.setQtyMounted(wol.getQtyMounted());
                snl.setRentalQuantityAdjustment(wol.getRentalQuantityAdjustment());

                // Each sales line is marked as fully filled with its ordered quantity.
                snl.setQuantityFilled(wol.getQuantityOrdered());

                snl.setSalesEmployee1(wol.getSalesEmployee1());
                snl.setSalesEmployee2(wol.getSalesEmployee2());

                sn.getAllWorkOrderLines().add(snl);
            }

            if (logger.isInfoEnabled()) {
                logger.info("create SalesNote and lines");
            }

            //store sales note and lines
            pdWorkOrder.create(sn);
        }
    }

    /**
* Updates rental quantities records (RentalQuantityAdjustment) based on provided mounting order
*
* @param workOrderID work order (mounting order/dismounting order) ID
* @param mountingDate confirmation date or date provided by user entry
* @param workOrderNumber work order (mounting order/dismounting order) number
* @param isDismountingOrder is dismounting order
* @exception ServerArchipelException
*/
    public void updateRentalQuantitiesForConfirmMountingOrder(long workOrderID, Date mountingDate, long workOrderNumber,
                                                              boolean isDismountingOrder) throws ServerArchipelException {

        //retrieve RQA records that belong to MO
        if (logger.isInfoEnabled()) {
            logger.info("determine RQA records to update" +
                        (isDismountingOrder?" for dismounting order":" for mounting order") + " ID:" + workOrderID);
        }

        // When there are no records at all, the method ends with ConfirmMountingOrderException
        // type 1.
        ArrayList rqaList = pdRentalQuantityAdjustment.getRentalQuantitiesForConfirmMountingOrder(workOrderID);
        if (rqaList != null && rqaList.size() > 0) {
            // if rqa count>0

            RentalQuantityAdjustment rqa = null;
            WorkOrderLine wol = null;
            int qty = 0;
            Iterator it = rqaList.iterator();

            long prevPlpdID = -1;
            int qtyRQAPLPD = 0;

            while (it.hasNext()) {

                rqa = (RentalQuantityAdjustment)it.next();

                // For dismounting orders, each PLPD's rental quantity is checked when the loop
                // moves to the next PLPD, and the last one after the loop. A negative total aborts
                // with type 8, carrying the adjustment date of the record the loop is on. This
                // relies on rqaList keeping the records of one PLPD together.
                if (isDismountingOrder) {
                    //if qtyRQA for previous PLPD < 0 raise ex
                    if (rqa.getProductListPerDistributionPoint().getID() != prevPlpdID) {
                        //difference in RQA records list: check previous PLPD
                        if (prevPlpdID != -1) {
                            //not at first
                            //qtyRQA per plpd
                            qtyRQAPLPD = pdRentalQuantityAdjustment.getRentalQuantitiesForDismounting(prevPlpdID, mountingDate);
                        }
                    if (isDismountingOrder && qtyRQAPLPD < 0) {
                        ConfirmMountingOrderException cfEx = new ConfirmMountingOrderException("", "", 8);
                            cfEx.setDate(rqa.getAdjustmentDate());
                            throw cfEx;
                        }
                       //set prev
                        prevPlpdID =  rqa.getProductListPerDistributionPoint().getID();
                    }

                }

                wol = pdWorkOrderLine.getWorkOrderLineForRentalQuantityAdjustment(workOrderID, rqa.getID());
                if (logger.isInfoEnabled()) {
                    logger.info("processing RQA id:" + rqa.getID() + ", isStartService:" + rqa.isStartService() +
                                ", wol ID=" + (wol==null?-1:wol.getID()));
                }

                // calculate 'relative' qty = 100 * (qtyMounted - qtyFirstDelivery) / percentageFirstDelivery
                if (wol != null) {
                    // Relative quantity = 100 × (mounted - first delivery) / percentage first
                    // delivery, in integer arithmetic. Example: 12 mounted, 10 first delivery and
                    // 50 percent give 4; with 30 percent, 100 × 2 / 30 gives 6. A percentage of 0
                    // throws ArithmeticException, and without a matching line the quantity is 0.
                    qty = 100 * (wol.getQtyMounted() - wol.getQtyFirstDelivery()) / wol.getProduct().getPercentageFirstDelivery();
                } else {
                    qty = 0;
                }

                // Start-service records move to the mounting date.
                if (rqa.isStartService()) {
                    rqa.setAdjustmentDate(mountingDate);
                }
                // The relative quantity is added to the stored quantity, while the first-delivery
                // quantity is replaced by the mounted quantity, or 0 without a line.
                rqa.setQuantity(rqa.getQuantity() + qty);
                //first delivery quantity = quantity mounted on the work order line
                rqa.setQuantityFirstDelivery((wol != null ? wol.getQtyMounted() : 0));
                pdRentalQuantityAdjustment.store(rqa);

                //in case of start service, update the start date of the standard delivery lines of this PLPD
                if (rqa.isStartService() && ! isDismountingOrder) {
                    //do not update sdl startdate when dismounting
                    if (logger.isInfoEnabled()) {
                        logger.info("updateStartDateForConfirmMountingOrder for PLPD id:" +
                                    rqa.getProductListPerDistributionPoint().getID());
                    }
                    pdStandardDeliveryLine.updateStartDateForConfirmMountingOrder(
                        rqa.getProductListPerDistributionPoint().getID(), mountingDate);
                }
            }

            //check for dismounting for last PLPD
            if (isDismountingOrder) {
                if (prevPlpdID != -1) {
                    //not at first
                    //qtyRQA per plpd
                    qtyRQAPLPD = pdRentalQuantityAdjustment.getRentalQuantitiesForDismounting(prevPlpdID, mountingDate);
                }
                if (isDismountingOrder && qtyRQAPLPD < 0) {
                    ConfirmMountingOrderException cfEx = new ConfirmMountingOrderException("", "", 8);
                    cfEx.setDate(rqa.getAdjustmentDate());
                    throw cfEx;
                }
            }

         } else {
            //no RQA records found: no update
            throw new ConfirmMountingOrderException("", "", 1, workOrderNumber);
        }

    }

    /**
     * Books the mounted quantities of a dismounting order off the on-site inventory as adjustment
     * type 1, with negative amounts referenced by the work order number. Each pack component is
     * booked the same way, multiplied by its amount. Nothing happens without RECORDONSITEINVENTORY
     * or without lines, and lines with no mounted quantity are skipped.
     */
    public void updateOnSiteInventoryForDismountingOrder(WorkOrder wo, Date mountingDate) throws ServerArchipelException {

        boolean recordOnSiteInventory = AppServer.getBooleanSettingValue("RECORDONSITEINVENTORY");
        if (!recordOnSiteInventory) {
            return;
        }

        ArrayList woLines = pdWorkOrder.getLinesForUpdatingOnSiteInventory(wo.getID());
        if (woLines != null && woLines.size() != 0) {

            Iterator it = woLines.iterator();
            WorkOrderLine wol = null;
            ArrayList pnlc = null;
            PackContents pc = null;

            while (it.hasNext()) {
                wol = (WorkOrderLine)it.next();

                if (logger.isInfoEnabled()) {
                    logger.info("processing WOL id=" + wol.getID() + ", qtyMounted=" + wol.getQtyMounted());
                }

                //book the mounted quantity off the on-site inventory
                if (wol.getQtyMounted() > 0) {

                    if (logger.isInfoEnabled()) {
                        logger.info("updateOnSiteInventoryAdjustment for date/custID/dipID/prodId/sizeId/fmID/reference/amount: " +
                                    mountingDate + "/" + wo.getCustomer().getID() + "/" + wo.getDistributionPoint().getID() + "/" +
                                    wol.getProduct().getID() + "/" + wol.getSizeDefinition().getID() + "/" +
                                    wol.getFinishingMethod().getID() + "/" +  String.valueOf(wo.getWorkOrderNumber()) + "/" +  (-1 * wol.getQtyMounted()));
                    }
                    pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(mountingDate,
                        wo.getCustomer().getID(), wo.getDistributionPoint().getID(),
                        wol.getProduct().getID(), wol.getSizeDefinition().getID(),
                        wol.getFinishingMethod().getID(), 1, String.valueOf(wo.getWorkOrderNumber()),
                        (- 1 * wol.getQtyMounted()), false, null);

                    //update pack components
                    //retrieve all pack contents of the product
                    pnlc = pdPackContents.getAggregateContent(wol.getProduct().getID(), mountingDate);
                    if (pnlc != null && pnlc.size() > 0) {
                        Iterator itc = pnlc.iterator();
                        while (itc.hasNext()) {
                            pc = (PackContents)itc.next();

                            //update on-site-inventory
                            if (logger.isInfoEnabled()) {
                                logger.info("updateOnSiteInventoryAdjustment for PackContents date/custID/dipID/prodId/sizeId/fmID/reference/amount: " +
                                            mountingDate + "/" + wo.getCustomer().getID() + "/" +
                                            wo.getDistributionPoint().getID() + "/" + wol.getProduct().getID() + "/" +
                                            wol.getSizeDefinition().getID() + "/" + wol.getFinishingMethod().getID() + "/" +
                                            String.valueOf(wo.getWorkOrderNumber()) + "/" + (-1 * wol.getQtyMounted() * pc.getAmount()));
                            }

                            // Example: 5 mounted packs with a component amount of 2 book -10 of
                            // that component.
                            pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(mountingDate,
                                wo.getCustomer().getID(), wo.getDistributionPoint().getID(),
                                pc.getProduct().getID(), pc.getSizeDefinition().getID(),
                                pc.getFinishingMethod().getID(), 1, String.valueOf(wo.getWorkOrderNumber()),
                                (- 1 * wol.getQtyMounted() * pc.getAmount()), false, null);
                        }
                    }
                }
                it.remove();
            }
        } else {
            //no work order lines found: no update
            //nothing to do - no error!
        }
    }

    /**
* Checks whether the phase-in products of a product conversion are not garments.
*
* @param productConversionId product conversion ID
* @return 0 = ok
* 1 = a rental quantity adjustment record exists for the phase-in products
* 4 = a standard delivery line amount exists for the phase-in products
* @exception ServerArchipelException
*/
    public int checksForPhaseInProductsThatAreNotGarments(long productConversionId) throws ServerArchipelException {

        //Check if package content has a RQA Record
        boolean hasRQA = pdProductConversionCPL.existsRQAForPhaseInProducts(productConversionId);

        // The rental quantity check runs first, so 1 is returned when both conditions hold.
        if (hasRQA) {
            return 1;
        } else {
            //Check if Product is stored in SDL as Percentage Package
            boolean hasSDLAmount = pdProductConversionCPL.existsSDLAmountForPhaseInProducts(productConversionId);

            if (hasSDLAmount) {
                return 4;
            }
        }
        return 0;
    }

    /**
* Retrieves the quality grade used for new garments
*
* @return the first quality grade marked as new garment
* @exception ServerArchipelException if no such quality grade is found
*/
    public QualityGrade getQualityGradeForNewGarment() throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("newGarment", 1, "Y", 9);
        ArrayList qualityGrades = pdQualityGrade.getCollection(sc);

        if (qualityGrades != null && qualityGrades.size() > 0) {
            return (QualityGrade)qualityGrades.get(0);
        }
        throw new ServerArchipelException(getResourceBundle().getString("msgQualityGradeNotFound"));
    }

    public long getDefaultNewWearerNumber(long customerID) throws ServerArchipelException {
        long defaultWearer = getDefaultNewWearerNumber(customerID, false);
        return defaultWearer;
}


	public long getDefaultNewWearerNumber(long customerID, boolean forInsert) throws ServerArchipelException
	{
		long wearerNumber = 0;
		try{			
			// DEFAULTWEARERNR 1 gives the first free number and 2 gives getMaxWearerNumber's
			// result. Any other value gives the first free number only when forInsert, and 0
			// otherwise. A failure is logged and also returns 0.
			int defaultWearerNr = AppServer.getIntSettingValue("DEFAULTWEARERNR"); 
			if (defaultWearerNr == 1)
				wearerNumber = pdWearer.getFirstFreeWearerNumber(customerID);
			else if (defaultWearerNr == 2)
				wearerNumber = pdWearer.getMaxWearerNumber(customerID);
			else if (forInsert)
				wearerNumber = pdWearer.getFirstFreeWearerNumber(customerID);	
		}catch (Exception ex){
			ExceptionHandlerServer.handleWithLogOnly(ex,"Determine new wearer number !");
		}
		return wearerNumber;
	}

	/**
	 * Ties a locker, and an optional external locker, to the locker's connected employment with
	 * status 2. Unless the customer uses locker management, an existing locker whose bank or
	 * number was edited is not renamed. Instead the stored locker is released when at most one
	 * employment uses it, and a new locker is created with the edited bank and number. A locker
	 * without an ID is created. Unique-key clashes become LockerAlreadyExistsException.
	 */
	public void updateLockerStatus(Locker locker, Customer customer, DistributionPoint dip, Locker externalLocker) throws ServerArchipelException
	{
		if (locker == null) return;
		WearerEmployment wearerEmp = locker.getConnectedWearerEmp();		
		if (locker.getID() > 0)
		{
			pdCustomer.loadInfo(customer);
			// The caller's bank, number and delivery point are saved before loadInfo replaces them
			// with the stored values, so an edit can be detected.
			String savBank = locker.getBank();
			String savLocker = locker.getLocker();
			DeliveryPoint dp = locker.getDeliveryPoint();
			pdLocker.loadInfo(locker);
			// Two null banks also count as equal.
			boolean bankIsEqual = ((savBank == null && locker.getBank() == null) || (savBank != null && locker.getBank() != null && locker.getBank().equals(savBank)));  		
			if (!customer.isLockerManagement()){
				if (bankIsEqual && locker.getLocker().equals(savLocker)){
					locker.setLockerStatus((short) 2);						
					locker.setConnectedWearerEmp(wearerEmp);
					pdLocker.store(locker);
				}
				else{
                    if (pdLocker.getNoOfConnectedEmployments(locker.getID()) <=1) {
						locker.setLockerStatus((short) 1);
						locker.setConnectedWearerEmp(null);							
						pdLocker.store(locker);
                    }
					// The new locker takes the caller's delivery point. Failing that it takes the
					// delivery point registered for the bank and customer, and otherwise the
					// distribution point's delivery point.
					Locker newlocker = new Locker();
					newlocker.setDeliveryPoint(dp);
					if (newlocker.getDeliveryPoint() == null){
						long id = pdLocker.getBankDeliveryPoint(savBank, customer.getID());
						if (id > 0)
							newlocker.setDeliveryPoint(new DeliveryPoint(id));
						else{
							pdDistributionPoint.loadInfo(dip);
							newlocker.setDeliveryPoint(dip.getDeliveryPoint());
						}
					}
					newlocker.setBank(savBank);
					newlocker.setLocker(savLocker);
					newlocker.setLockerStatus((short) 2);
					newlocker.setCustomer(customer);
					newlocker.setConnectedWearerEmp(wearerEmp);
					try{
						long newL = pdLocker.create(newlocker);
						locker.setID(newL);
					}
					catch (UniqueConstrainedException uce){
						throw new LockerAlreadyExistsException(uce);
					}
				}
			}
			else{// locker management set to YES, so we simply assign the locker as is without checking the bank/number
				locker.setLockerStatus((short) 2);						
				locker.setConnectedWearerEmp(wearerEmp);
				try{
					pdLocker.store(locker);
				}
				catch (UniqueConstrainedException uce){
					throw new LockerAlreadyExistsException(uce);
				}
			}					
		}
		else{
			if (locker.getDeliveryPoint() == null){
				long id = pdLocker.getBankDeliveryPoint(locker.getBank(), customer.getID());
				if (id > 0)
					locker.setDeliveryPoint(new DeliveryPoint(id));
				else{
					pdDistributionPoint.loadInfo(dip);
					locker.setDeliveryPoint(dip.getDeliveryPoint());
				}
			}
			locker.setLockerStatus((short) 2);
			locker.setConnectedWearerEmp(wearerEmp);
			locker.setCustomer(customer);
			try{
				long idl = pdLocker.create(locker);
				locker.setID(idl);
			}
			catch (UniqueConstrainedException uce){
				throw new LockerAlreadyExistsException(uce);
			}
		}
		// The external locker is reloaded in full and marked used for the same employment.
		if (externalLocker != null)
		{	
			pdLocker.load(externalLocker);
			externalLocker.setLockerStatus((short) 2);
			externalLocker.setConnectedWearerEmp(wearerEmp);
			try{
				pdLocker.store(externalLocker);
			}
			catch (UniqueConstrainedException uce){
				throw new LockerAlreadyExistsException(uce);
			}
		}		
	}

	public void deleteWearerEmployment(long id) throws ServerArchipelException
	{
		WearerEmployment wEmp = new WearerEmployment(id);
		pdWearerEmployment.loadInfo(wEmp);
		pdWearer.loadInfo(wEmp.getWearer());
		pdWearerEmployment.setWearer(wEmp.getWearer());
		pdWearerEmployment.remove(id);
		// The count is taken after the removal, so the locker is released only when no employment
		// uses it any more.
		if (wEmp.getLocker() != null && pdLocker.getNoOfConnectedEmployments(wEmp.getLocker().getID()) == 0){
			pdLocker.loadInfo(wEmp.getLocker());
			wEmp.getLocker().setLockerStatus((short) 1);
			wEmp.getLocker().setConnectedWearerEmp(null);					
			pdLocker.store(wEmp.getLocker());
		}
        // Remaining employments are renumbered from the removed sequence number onwards.
        pdWearerEmployment.renumberEmployments(wEmp.getWearer().getID(), wEmp.getSequenceNumber());
	}

	public void deleteWearerEmploymentAndWearer(long id, boolean noActions) throws ServerArchipelException
	{
		
		WearerEmployment we = new WearerEmployment(id);
		pdWearerEmployment.loadInfo(we);
		pdWearer.loadInfo(we.getWearer());
		pdWearerEmployment.setWearer(we.getWearer());
		// The count is taken before the removal, so at most one connection means only this
		// employment holds the locker. With noActions, storeInfo and the three-argument remove are
		// used instead of store and remove.
		if (we.getLocker() != null && pdLocker.getNoOfConnectedEmployments(we.getLocker().getID()) <= 1){
				Locker locker = we.getLocker();
				pdLocker.loadInfo(locker);
				locker.setLockerStatus((short) 1);
				locker.setConnectedWearerEmp(null);					
				if (noActions){								
					pdLocker.storeInfo(locker);								
				}
				else									
					pdLocker.store(locker);				
		}
		if (we.getExternalLocker() != null && pdLocker.getNoOfConnectedEmployments(we.getExternalLocker().getID()) <= 1){
			Locker externallocker = we.getExternalLocker();
			pdLocker.loadInfo(externallocker);
			externallocker.setLockerStatus((short) 1);
			externallocker.setConnectedWearerEmp(null);					
			if (noActions){								
				pdLocker.storeInfo(externallocker);								
			}
			else									
				pdLocker.store(externallocker);
		}								
		// The number of employments is read before the removal; it decides below whether to
		// renumber the others or to delete the wearer too.
		int noEmpl = pdWearerEmployment.getNumberOfEmployments(we.getWearer().getID());
		if (noActions){
			pdWearerEmployment.removeLink(id);
			pdWearerEmployment.remove(id, true, false);
		}
		else{
			pdWearerEmployment.remove(id);
		}
        // renumber sequence
        if( noEmpl > 1) {
            ArrayList empls = pdWearerEmployment.getInfoCollection(we.getWearer().getID());
            WearerEmployment wes =null;
            for(Iterator it=empls.iterator(); it.hasNext(); ) {
               wes = (WearerEmployment) it.next();
               // Only employments after the removed one move down by one. Example: with sequences
               // 0, 1 and 2 and sequence 1 removed, 2 becomes 1.
               if( wes.getSequenceNumber() > we.getSequenceNumber() ) {
                  wes.setSequenceNumber((short)(wes.getSequenceNumber()-1));
                  wes.setWearer(we.getWearer());
                  if (noActions)
                     pdWearerEmployment.storeInfo(wes);
                  else
                     pdWearerEmployment.store(wes);               
               }
            }
        }         
		// When this was the wearer's only employment, the wearer is removed as well.
		if (noEmpl <= 1){			
			if (noActions)
				pdWearer.remove(we.getWearer().getID(),true, false);			
			else
				pdWearer.remove(we.getWearer().getID());
		}
	}

	public WearerInventory getWearerInvMinInfoToIssue(long wearerEmploymentID, long productID, long sizeDefinitionID) throws ServerArchipelException
	{
		// The wearer inventory is found by product, size and employment; this lookup is not
		// guarded, so a failure here reaches the caller.
		long wearerInventoryID = HelperService.getIDByCode("WEARERINVENTORY", "WEARERINVENTORY_ID", "PRODUCT_ID", Long.valueOf(productID), "SIZEDEFINITION_ID", Long.valueOf(sizeDefinitionID), "WEAREREMPLOYMENT_ID", Long.valueOf(wearerEmploymentID));
		WearerInventory wearerInventory = new WearerInventory(wearerInventoryID);
		pdWearerInventory.loadInfo(wearerInventory); // lädt auch den Wearer Employement
		long gdID = -1;
		try{
			// Any failure reading the employment's garment dispenser leaves -1, and the employment
			// then gets no dispenser.
			gdID = HelperService.getIDByCode("WEAREREMPLOYMENT", "WEAREREMPLOYMENT_ID", "GARMENTDISPENSER_ID", Long.valueOf(wearerInventory.getWearerEmployment().getID()));
		}
		catch(Exception exc){
			gdID =-1;
		}
		if (gdID > 0)
			wearerInventory.getWearerEmployment().setGarmentDispenser(new GarmentDispenser(gdID));
		return wearerInventory;		
	}

	/**
	 * Writes stock movements for the mounted quantities of a work order's lines. With passive
	 * stock recording and a size, stock quantity is decreased by the mounted quantity. Each line
	 * gets its own stock transaction for minus the mounted quantity, typed in-circulation or sold
	 * depending on whether it is a sales item, and timestamped on the mounting date with the
	 * system time. It is then linked through updateStockTransaction and a work order stock
	 * transaction holding the positive quantity.
	 */
	public void registerStockMovements (long woID, boolean isRecordPassiveStock, TransactionType inCircTruckStock, TransactionType soldTruckStock, Date mountingDate) throws ServerArchipelException
	{
		
		ArrayList allWOLs = pdWorkOrderLine.getWOLsForRegisterStockMovements(woID);
		StockTransaction st;
		Iterator it = allWOLs.iterator();
		WorkOrderStockTransaction wost;
		while(it.hasNext())
		{
			
			WorkOrderLine wol = (WorkOrderLine) it.next();
			
			// Product Stock
			if (isRecordPassiveStock && wol.getSizeDefinition() != null)
			  pdStockQuantity.decreaseQtyUniqueOrNotUnique(wol.getFinishingMethod().getID(), wol.getSizeDefinition().getID(), wol.getQtyMounted(), wol.isCodeUniquely());

			// Truck Stock
			// every WO line leads to an own stock transaction
		
			st = new StockTransaction();
			st.setStockReservationPerGrade(new StockReservationPerGrade(wol.getFinishingMethod().getID()));
			st.setTransactionDate(mountingDate);
			st.setReasoncode(wol.getReasonCode());
			if (!wol.isSalesItem())				
				st.setTransactionType(inCircTruckStock);			
			else			
				st.setTransactionType(soldTruckStock);
						
			st.setUniqueStock(wol.isCodeUniquely());
			st.setQuantity(-wol.getQtyMounted());
			st.setTransactionTimestamp(ABSUtil.getTimestampForDateWithSystemTime(mountingDate));
			if (wol.getSizeDefinition() != null)
				st.setFromStockRoomLocation(new StockRoomLocation(wol.getSizeDefinition().getID()));
			// The transaction is created first because the link update and the work order stock
			// transaction need its ID.
			st.setID(pdStockTransaction.create(st));

			// connect to product and wo		
			
			pdStockTransaction.updateStockTransaction(st.getID(), st.getTransactionType().getID(), st.getStockReservationPerGrade().getID() , pdWorkOrderLine.getParentWONumber(wol.getID()), 10);			
			
			wost=new WorkOrderStockTransaction();		
			wost.setStockTransaction(st);
			wost.setWorkOrderLine(wol);	
			wost.setQuantity(wol.getQtyMounted());		
			pdWorkOrderStockTransaction.create(wost);
				
		}
	}

	public WorkOrder updateWorkOrderStatusToPriority(long workOrderID, boolean checkOnWoStatusInProgress) throws ServerArchipelException
	{
		WorkOrder wo = new WorkOrder(workOrderID);
		pdWorkOrder.load(wo);
		// when requested, only a workorder that is in progress is set to priority
		if (checkOnWoStatusInProgress && !wo.getStatus().getCode().equalsIgnoreCase("20"))  
			return wo; 
		Status s = wo.getStatus();
		// The loaded status object is reused: its code is set to "25" and it is reloaded by unique
		// index, which gives it that status's ID and descriptions.
		s.setCode("25");
		pdStatus.loadByUniqueIndex(s); // loads the status with the new code
		wo.setStatus(s);
		// Whether the exported flag is reset is decided by the data layer from the new status ID.
		boolean resetExportFlag = pdWorkOrder.shouldResetExportedFlagOnChangeOfStatus(workOrderID, s.getID());
		if (resetExportFlag)
			wo.setExported(false);
		pdWorkOrder.store(wo);
		Language lang = getSession().getCurrentLanguage(); 
		// The returned order carries a code and description DTO in the session language; a status
		// without a description in that language gives null.
		String statusDesc = s.getDescription(lang) != null ? s.getDescription(lang).getDescription() : null;  
		wo.setDTOStatus(new DTOCodeDesc(s.getID(), s.getCode(), lang, statusDesc));
		return wo;
	}

	/**
	 * Exports the given work orders to one PDF and mails it to the web user's address. The plant
	 * needs exactly one email setting of document type 5. A ServerArchipelException is thrown when
	 * that setting is missing or repeated, the mail API check fails, or the export fails or yields
	 * no file; a failing send is only logged. The list must not be empty, since its first order
	 * gives the number used for the export.
	 */
	public void sendWorkOrderViaEmail(List<WorkOrder> workorders, long webUserID) throws ServerArchipelException
	{
		WEBUser wu = new WEBUser(webUserID);
		pdWEBUser.loadInfo(wu);
		pdLanguage.loadInfo(wu.getLanguage());
		pdPlant.loadInfo(wu.getPlant());
		// The plant language is loaded when the user's language does not translate descriptions;
		// the same choice picks languageCode below.
		if (!wu.getLanguage().isTranslateDescription())
			pdLanguage.loadInfo(wu.getPlant().getLanguage());
		
		MailSender mailSender = new MailSender();		
		try{
			AppServer.getInstance().checkMailApiVersion(ServerMgr.isNoRevision());
		}
		catch(Exception e){
			throw new ServerArchipelException(getResourceBundle().getString("msgEmail3") + " " + AppServer.getInstance().getMailApiVersion() + " "+ getResourceBundle().getString("msgEmail4")+" " + AppServer.getInstance().getServerVersion());
		}
		mailSender.setDebug(AppServer.getInstance().getIntSettingValue(wu.getPlant(), "DEBUG_LEVEL") != 0);

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("PLANT_ID", 1, Long.valueOf(wu.getPlant().getID()), 9);
		sc.addCondition("documentType", 1, Long.valueOf(5), 9);    // 5 is code for workorder
		ArrayList alEmailSettings = pdEmailSetting.getCollection(sc);

		if (alEmailSettings != null && alEmailSettings.size() == 1)
		{
			// Each mail setting that cannot be read is logged and stays at its default: an empty
			// string, or port 0.
			String smtpServerName = "";
			String mailUserName = "";
			String mailUserPass = "";
			try
			{
				smtpServerName = AppServer.getInstance().getStringSettingValue(wu.getPlant(), "SMTPSERVERNAME");
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex,"Error getting SystemSetting SMTPSERVERNAME");
			}
			try
			{
				mailUserName = AppServer.getInstance().getStringSettingValue(wu.getPlant(), "MAILUSERNAME");
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex,"Error getting SystemSetting MAILUSERNAME");
			}
			try
			{
				mailUserPass = AppServer.getInstance().getStringSettingValue(wu.getPlant(), "MAILUSERPASSWORD");
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex,"Error getting SystemSetting MAILUSERPASSWORD");
			}
			int mailPort = 0;
			try
			{
				mailPort = AppServer.getInstance().getIntSettingValue(wu.getPlant(), "MAILPORT");
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex,"Error getting SystemSetting MAILPORT");
			}
			boolean emailViaSecureSMTPs = AppServer.getInstance().getBooleanSettingValue(wu.getPlant(), "EMAILVIASECURESMTPS");
			String pdfExportPath = AppServer.getInstance().getStringSettingValue(wu.getPlant(), "PDFEXPORTPATH");
			SendReportsFromServer sendReports =  Main.getBean(SendReportsFromServer.class);			
			sendReports.initialize(pdfExportPath, 1);			
			
			ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();
			ReportParam rp = null;
			WorkOrder wo = workorders.get(0);
			long oneWONumber  = wo.getWorkOrderNumber();
			for(int i=0; i<workorders.size(); i++)
			{				
				wo = (WorkOrder)workorders.get(i);	
				// One report parameter per work order ID; the run ID created from them is passed
				// to the export.
				rp = new ReportParam(wo.getID());				
				parameters.add(rp);
			}			
			long reportRunID = -1;
			String languageCode=wu.getLanguage().isTranslateDescription() ? wu.getLanguage().getCode() : wu.getPlant().getLanguage().getCode();
			String attachement = null;
			try{
				reportRunID = applicationAccessService.createReportParams(parameters);	
				attachement = sendReports.exportWorkOrder(wu.getPlant(), workorders, reportRunID, oneWONumber, languageCode);
			}
			catch (Exception rex) {
				ExceptionHandlerServer.handleWithLogOnly(rex,"Cannot export workorders to PDF!");
				attachement = null;
				throw new ServerArchipelException("Cannot export workorders to PDF!");
			}
			if (attachement != null && !attachement.trim().equalsIgnoreCase(""))
			{
				EmailSetting emailSetting = (EmailSetting)alEmailSettings.get(0);
				mailSender.setSmtpServer(smtpServerName);
				mailSender.setMailPort(mailPort);
				mailSender.setUserName(mailUserName);
				mailSender.setPassword(mailUserPass);
				mailSender.setUseSTARTTLS(emailViaSecureSMTPs);
				
								
				try
				{
						String[] attachements = new String[1];
						attachements[0] = attachement;		
						String[] to = new String[1];
						to[0] = wu.getEmailAddress();
						mailSender.sendEmail(to, null, null, emailSetting.getFromAccount(), emailSetting.getSubject(), emailSetting.getBody(), attachements);
			    }
				catch (SendEmailException see)
				{
					ExceptionHandlerServer.handleWithLogOnly(see,"Error sending mail to " + wu.getEmailAddress());
				}
			}
			else
				throw new ServerArchipelException("No workorders to be send!");
		}
		else
			throw new ServerArchipelException(getResourceBundle().getString("msgEmail1")+" "+wu.getPlant().getCode()+" " + getResourceBundle().getString("msgEmail2"));
	}	

	/**
	 * Works in two progress steps: export the orders to a file when exportPath is given, then mark
	 * them sent through updatePurchaseOrdersHeaderStatus. A cancel or failure rolls back the
	 * transaction and still advances the progress bar. Failures are also reported and handed to
	 * ExceptionHandlerServer.handle.
	 */
	public void sendPurchaseOrdersByFile(CallbackObject pl, ArrayList<PurchaseOrderHeader> purchaseorders, boolean isResend, String exportPath) throws ServerArchipelException
	{	
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl); 
		try{
			proxyPL.setNoOfSubunitsBar(2);
			if(exportPath != null)
				Main.getBean(ExportToRedKapVFast.class).exportOrders(proxyPL, purchaseorders, exportPath);
			proxyPL.incrementSubUnitsBar();
			updatePurchaseOrdersHeaderStatus(purchaseorders, isResend, proxyPL);
			proxyPL.incrementSubUnitsBar();
		}
		catch(ProcessCancelledException pce)
		{			
			Transaction.rollback();
			proxyPL.incrementSubUnitsBar();
		}
		catch(Exception e)
		{			
			Transaction.rollback();
			proxyPL.setErrorMessage(getResourceBundle().getString("msgError1") + " " +e.getMessage());
			ExceptionHandlerServer.handle(e);
			proxyPL.incrementSubUnitsBar();
		}
	}	


	/**
	 * Sets each order to status "20" with today's export date and the session user. On resend,
	 * orders not in status "10" or already exported are skipped. A store that fails is reported
	 * and logged, and the loop goes on with the next order; proxyPL may be null.
	 */
	private void updatePurchaseOrdersHeaderStatus(
			ArrayList<PurchaseOrderHeader> purchaseorders, boolean isResend,
			ProxyCallbackProgressListener proxyPL)
			throws ServerArchipelException {
		long statusID = AppServer.getInstance().getStatusID("PO", "20",
				getSession().getLocale());
		Status status = new Status(statusID);
		if (proxyPL != null)
			proxyPL.setNoOfSubunitsBar(purchaseorders.size());
		for (PurchaseOrderHeader po : purchaseorders) {
			// on resend only the approved, not yet exported orders are updated
			if (isResend
					&& (!po.getStatus().getCode().equals("10") || (po
							.getExportDate() != null && ABSUtil.compareSQLDates(
							po.getExportDate(), ABSUtil.getABSMaxDate()) != 0)))
				continue;
			if (proxyPL != null)
				proxyPL.setMessage(getResourceBundle().getString(
						"msgPurchaseOrder")
						+ " " + po.getPurchaseOrderNumber());
			po.setStatus(status);
			po.setExportDate(new java.sql.Date(System.currentTimeMillis()));
			po.setExportUser_id(getSession().getSysUserProfile().getID());
			try {
				pdPurchaseOrderHeader.storeInfo(po);
			} catch (Exception e) {
				if (proxyPL != null)
					proxyPL.setErrorMessage(getResourceBundle().getString(
							"msgError1")
							+ " " + e.getMessage());
				ExceptionHandlerServer.handleWithLogOnly(e,
						"msgSendPurchaseOrder");
			}
		}
	}

	/**
	 * A module check that throws counts as the module being absent.
	 */
	public boolean hasModuleKARDEXSHUTTLE() {
		boolean hasKARDEXSHUTTLE = false;
		try {
			hasKARDEXSHUTTLE = AppServer.getInstance().hasModule("KARDEXSHUTTLE");
		} catch (Exception e) {
			hasKARDEXSHUTTLE = false;
		}
		return hasKARDEXSHUTTLE;
	}

	/**
	 * Checks the module without naming a plant, and a failing check counts as absent;
	 * hasAdvancedPurchasing below asks for the session's plant instead.
	 */
	private boolean hasModuleAdvancedPurchasing() {
		boolean hasModuleAdvancedPurchasing = false;
		try {
			hasModuleAdvancedPurchasing = AppServer.getInstance()
					.hasModule("ADVANCEDPURCHASING");
		} catch (Exception e) {
			hasModuleAdvancedPurchasing = false;
		}
		return hasModuleAdvancedPurchasing;
	}

	public void exportKardexShuttle(PurchaseOrderHeader po)
			throws ServerArchipelException {
			Main.getBean(ExportKardexShuttle.class).exportPurchaseOrder(po);
	}

	/**
	 * Approves a purchase order. It is rejected with RecordChangedException when it already has an
	 * approval date and user. Otherwise it gets a number from the business unit's sequence and its
	 * status and approval data. Each passive-stock line's ordered and direct-issue quantities are
	 * added to the matching stock reservation per grade, which is created when missing. Only
	 * ServerArchipelException is caught and handed to ExceptionHandlerServer.handle.
	 */
	public void approvePurchaseOrder(PurchaseOrderHeader purchaseOrderHeader)
			throws ServerArchipelException {
		try {
			QualityGrade qualityGradeNew = new QualityGrade();
			// The plant company is taken from the caller's object before the load and set back
			// before storing, so the caller's value is what gets stored.
			PlantCompany plantCompany = purchaseOrderHeader.getPlantCompany();
			pdPurchaseOrderHeader.load(purchaseOrderHeader);
			if (ABSUtil.compareSQLDates(new java.util.Date(purchaseOrderHeader
					.getApprovalDate().getTime()), new java.util.Date(ABSUtil
					.getABSMaxDate().getTime())) != 0
					&& purchaseOrderHeader.getApprovalUser_id() > 0) {
				POUpdateInfo poUpdateInfo = new POUpdateInfo(
						purchaseOrderHeader.getApprovalUser_id(),
						new Timestamp(purchaseOrderHeader.getApprovalDate()
								.getTime()));
				throw new RecordChangedException(poUpdateInfo);
			}

			// Supplier type 0 books the quantities on the new-garment grade instead of the line's
			// grade.
			if (purchaseOrderHeader.getSupplier().getSupplierType() == 0)
				qualityGradeNew = getQualityGradeForNewGarment();
			
			// approve PO
			int useAutomProcIntPO = 0;
			try {
				useAutomProcIntPO = AppServer
						.getIntSettingValue("AUTOMPROCINTPO");
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
			BusinessUnit poBu = new BusinessUnit(purchaseOrderHeader
					.getBusinessUnit().getID());
			pdBusinessUnit.load(poBu);
			String buCode = poBu.getCode();
			try {
				// The order number comes from the sequence named SEQ_PURCHASEORDER_ plus the
				// business unit code; a failure goes to the exception handler.
				purchaseOrderHeader.setPurchaseOrderNumber(pdPurchaseOrderHeader
						.getSequenceNextVal("SEQ_PURCHASEORDER_" + buCode));
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}

			long statusID = -1;
			// With AUTOMPROCINTPO 1 and order type 1 the order goes straight to status "20" and is
			// stamped as exported; otherwise it gets status "10".
			if (useAutomProcIntPO == 1
					&& purchaseOrderHeader.getPurchaseorderType() == 1) {
				statusID = AppServer.getInstance().getStatusID("PO", "20",
						getSession().getLocale());
				purchaseOrderHeader.setExportDate(new java.sql.Date(System
						.currentTimeMillis()));
				purchaseOrderHeader.setExportUser_id(getSession()
						.getSysUserProfile().getID());
			} else
				statusID = AppServer.getInstance().getStatusID("PO", "10",
						getSession().getLocale());

			purchaseOrderHeader.setStatus(new Status(statusID));
			purchaseOrderHeader.setApprovalDate(new java.sql.Date(System
					.currentTimeMillis()));
			purchaseOrderHeader.setApprovalUser_id(getSession()
					.getSysUserProfile().getID());
			purchaseOrderHeader.setPlantCompany(plantCompany);
			// The creation business unit defaults to the order's business unit when it is missing
			// or has no valid ID.
			if(purchaseOrderHeader.getCreationBusinessUnit() == null || (purchaseOrderHeader.getCreationBusinessUnit() != null && purchaseOrderHeader.getCreationBusinessUnit().getID() <= 0))
				purchaseOrderHeader.setCreationBusinessUnit(new BusinessUnit(purchaseOrderHeader.getBusinessUnit().getID()));

			pdPurchaseOrderHeader.store(purchaseOrderHeader);
			// update stock
			if (purchaseOrderHeader.getAllPurchaseOrderLines() != null) {
				for (Iterator it = purchaseOrderHeader.getAllPurchaseOrderLines()
						.iterator(); it.hasNext();) {
					PurchaseOrderLine purchaseOrderLine = (PurchaseOrderLine) it
							.next();
					if (purchaseOrderLine.getProduct().isRecordPassiveStock()) {
						long customerID = -1;
						boolean customerOwned = false;
						if (purchaseOrderHeader.getCustomer() != null) {
							customerID = purchaseOrderHeader.getCustomer()
									.getID();
							customerOwned = true;
						}
						// For an order with a customer, the stock definition is customer-owned and
						// keyed on that customer; otherwise customer -1 is used.
						long stockDefinitionPerItemID = stockRoomService
								.createOrGetStockDefinitionPerItem(
										purchaseOrderHeader.getStockRoom()
												.getID(),
										purchaseOrderLine.getProduct().getID(),
										purchaseOrderLine.getSizeDefinition()
												.getID(), customerID,
										customerOwned, true,
										purchaseOrderHeader.getSupplier()
												.getID());
						long stockReservationPerGradeID = 0;
						// A missing reservation leaves ID 0, and a new one is then created with
						// zero reserved quantities.
						try{
							long qualityGradeID = purchaseOrderLine.getQualityGrade().getID();
							if(purchaseOrderHeader.getSupplier().getSupplierType() == 0)
								qualityGradeID = qualityGradeNew.getID();
							stockReservationPerGradeID = HelperService
								.getIDByCode(
										"STOCKRESERVATIONPERGRADE",
										"STOCKRESERVATIONPERGRADE_ID",
										"STOCKDEFINITIONPERITEM_ID",
										Long.valueOf(stockDefinitionPerItemID),
										"QUALITYGRADE_ID",
										Long.valueOf(qualityGradeID));
						}
						catch(ExhaustedResultSetException e){
							stockReservationPerGradeID = 0;
						}
						StockReservationPerGrade stockReservationPerGrade = new StockReservationPerGrade(
								stockReservationPerGradeID);
						stockReservationPerGrade
								.setStockDefinitionPerItem(new StockDefinitionPerItem(
										stockDefinitionPerItemID));
						if(purchaseOrderHeader.getSupplier().getSupplierType() == 0)
							stockReservationPerGrade
								.setQualityGrade(new QualityGrade(qualityGradeNew.getID()));
						else
							stockReservationPerGrade
							.setQualityGrade(new QualityGrade(purchaseOrderLine
									.getQualityGrade().getID()));
						
						if(stockReservationPerGradeID > 0)
							pdStockReservationPerGrade
								.loadInfo(stockReservationPerGrade);
						else{
							stockReservationPerGrade.setQtyUniqueReserved(0);
							stockReservationPerGrade.setQtyNonUniqueReserved(0);
							stockReservationPerGrade.setQtyUniqueWithModifReserved(0);
							stockReservationPerGrade.setQtyNonUnique(0);
						}
						// Unique and non-unique items add to separate ordered and direct-issue
						// totals. Example: a unique line with 10 ordered, 4 of them for direct
						// issue, adds 10 and 4.
						if (purchaseOrderLine.isUniqueitem()) {
							stockReservationPerGrade
									.setQtyUniqueOrdered(stockReservationPerGrade
											.getQtyUniqueOrdered()
											+ purchaseOrderLine
													.getQuantityOrdered());
							stockReservationPerGrade.setQtyUniqueOrderedDirectIssue(stockReservationPerGrade.getQtyUniqueOrderedDirectIssue() + purchaseOrderLine.getQuantityOrderedDirrectIssue());
						} else {
							stockReservationPerGrade
									.setQtyNonUniqueOrdered(stockReservationPerGrade
											.getQtyNonUniqueOrdered()
											+ purchaseOrderLine
													.getQuantityOrdered());
							stockReservationPerGrade.setQtyNonUniqueOrderedDirectIssue(stockReservationPerGrade.getQtyNonUniqueOrderedDirectIssue() + purchaseOrderLine.getQuantityOrderedDirrectIssue());
						}
						if(stockReservationPerGradeID > 0)
							pdStockReservationPerGrade.store(stockReservationPerGrade);
						else
							pdStockReservationPerGrade.create(stockReservationPerGrade);
					}
					// Work orders linked to each line are updated whether or not the product
					// records passive stock.
					pdWorkOrder.updateForPurchaseOrderApproval(purchaseOrderLine
							.getID());
				}
				// With advanced purchasing, generated quantity differences are also moved to
				// replenishment.
				if(AppServer.getInstance().hasModule("ADVANCEDPURCHASING"))
					processReplenishmentWO(purchaseOrderHeader);
			}
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	private void processReplenishmentWO(
			PurchaseOrderHeader purchaseOrderHeader)
			throws ServerArchipelException {
		PurchaseOrderProcessing purchaseOrderProcessing = Main
				.getBean(PurchaseOrderProcessing.class);
		purchaseOrderProcessing
				.putGeneratedDiffPurchaseOrderQuantityOnReplenishment(purchaseOrderHeader
						.getID());

		// Replenishment work order lines are moved only when ship-to is 1 and a ship-to stockroom
		// is set.
		if (purchaseOrderHeader.getShipTo() == 1
				&& purchaseOrderHeader.getShipToStockroom() != null) {
			List<WorkOrderLine> replWOLines = pdWorkOrderLine
					.getReplenishmentForPOHOrderingStockroom(purchaseOrderHeader
							.getID());
			WorkOrderReplenismentProcessing workorderReplenismentProcessing = Main
					.getBean(WorkOrderReplenismentProcessing.class);
			workorderReplenismentProcessing
					.moveReplenishmentToPOShipToStockroom(purchaseOrderHeader
							.getShipToStockroom().getID(), replWOLines);
		}
	}

	public void approveInternalPurchaseOrder(
			PurchaseOrderHeader purchaseOrderHeader)
			throws ServerArchipelException {

		try {
			// Confirm Date
			Date confirmationDate = purchaseOrderHeader.getConfirmDate();
			// The confirm date is saved before approvePurchaseOrder loads the header again, and
			// set back afterwards so confirmPurchaseOrder uses the caller's date.
			approvePurchaseOrder(purchaseOrderHeader);

			// send by file
			ArrayList poList = new ArrayList();
			poList.add(purchaseOrderHeader);
			// Sending with no listener and no export path only updates the header to status "20".
			// confirmPurchaseOrder needs that status before it moves the order to "25".
			sendPurchaseOrdersByFile(null, poList, false, null);

			purchaseOrderHeader.setConfirmDate(confirmationDate);
			// Export failures are only logged and do not stop the confirmation.
			try{
				if (hasModuleKARDEXSHUTTLE())
					exportKardexShuttle(purchaseOrderHeader);
			}
			catch(Exception e)
			{
				ExceptionHandlerServer.handleWithLogOnly(e,
						e.getMessage());
			}
			confirmPurchaseOrder(purchaseOrderHeader);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * Deletes a product conversion and returns a result code. Status 0 removes it directly and
	 * returns 0. For status 1 with product category 0, outstanding work orders return 3, wearer
	 * inventory changes return 1, and otherwise the phase-in wearer inventories are removed first.
	 * For other categories, the checks may return 1 or 4, and otherwise the phase-in standard
	 * delivery lines are set inactive as of today. A committed removal returns 2; other statuses
	 * are left untouched and return 0.
	 */
	public int deleteProductConversion(long productConversionId)
			throws ServerArchipelException {
		ProductConversion pc = new ProductConversion(productConversionId);
		pdProductConversion.loadInfo(pc);
		if (pc.getStatus() == 0) {
			pdProductConversion.remove(productConversionId);
		}
		if (pc.getStatus() == 1) {
			if (pc.getProductCategory() == 0) {
				boolean hasOutstandingWorkOrders = pdProductConvWrInventory
						.hasOutstandingWorkOrdersForPhaseInProduct(pc);
				if (hasOutstandingWorkOrders)
					return 3;
				boolean hasWiInCirc = pdProductConvWrInventory
						.existsWearerInventoryChanesForPhaseInProducts(productConversionId);
				if (hasWiInCirc)
					return 1;
				boolean allPowiProcessed = false;
				ArrayList<Long> wearerInventoryds = pdProductConvWrInventory
						.getAllPhaseInWearerInventoriesForProductConversion(productConversionId);
				if (wearerInventoryds != null) {
					for (Long id : wearerInventoryds)
						pdWearerInventory.remove(id.longValue());
					allPowiProcessed = true;
				}
				pdProductConversion.remove(productConversionId);
				// When the data layer returns no list at all, the conversion is still removed, but
				// the method returns 0 and leaves the commit to the caller.
				if (allPowiProcessed) {
					Transaction.commit();
					return 2;
				}
			} else {
				int deleteStatus = checksForPhaseInProductsThatAreNotGarments(productConversionId);
				if (deleteStatus != 0)
					return deleteStatus;
				boolean allSDLProcessed = false;
				Date currentDate = new Date(System.currentTimeMillis());
				ArrayList<Long> standardDeliveryLineIds = pdProductConversionCPL
						.getAllPhaseInPLDPsForProductConversion(productConversionId);
				if (standardDeliveryLineIds != null) {
					for (Long id : standardDeliveryLineIds)
						pdStandardDeliveryLine.updateColumn(
								"STANDARDDELIVERYLINE", "DATEINACTIVE",
								id.longValue(), currentDate);
					allSDLProcessed = true;
				}
				pdProductConversion.remove(productConversionId);
				if (allSDLProcessed) {
					Transaction.commit();
					return 2;
				}
			}
		}
		return 0;
	}

	/**
	 * Copies a wearer inventory onto the conversion's destination product for a new employment,
	 * with the destination size and finishing method and every quantity at 0. The copy is added to
	 * newWearerInventories, and the old inventory is recorded as phased out towards it. Every
	 * exception is handed to ExceptionHandlerServer.handle.
	 */
	public void createWIConversion(WearerInventory wi,
			SizeDefinition destSize, EmblemTemplate destEmblemTemplate,
			long newCustomerID, ProductConversion pc_to,
			WearerEmployment newWE, ArrayList newWearerInventories)
			throws ServerArchipelException {
		try {
			// The product list entry active today for the new customer gives the conversion line,
			// whose destination entry supplies the finishing method.
			ProductListPerCustomer plpc = pdProductListPerCustomer
					.getProductListPerCustomer(new Date(System
							.currentTimeMillis()), newCustomerID, wi
							.getProduct().getID(), wi.getSizeDefinition()
							.getID(), wi.getFinishingMethod().getID());
			ProductConversionLine pcl = pdProductConversionLine
					.getProductLineToConvertTo(plpc.getID(), pc_to.getID());
			// create wi_to
			WearerInventory wiConv = (WearerInventory) wi.makeCopy();
			wiConv.setProduct(pc_to.getDestinationProduct());
			wiConv.setWearerEmployment(newWE);
			wiConv.setSizeDefinition(destSize);
			wiConv.setFinishingMethod(pcl.getDestinationPLPC()
					.getFinishingMethod());
			wiConv.setMaxInventory(0);
			wiConv.setMaxFreeOfCharge(0);
			wiConv.setCircInventory(0);
			wiConv.setFreeOfChargerQty(0);
			wiConv.setChangesPerWeek(0);
			wiConv.setReturnedQty(0);
			wiConv.setDateActive(new Date(System.currentTimeMillis()));
			wiConv
					.setEmblemTemplate(destEmblemTemplate != null ? destEmblemTemplate
							: pc_to.getDestinationEmblemTemplate());

			long idWICOnv = -1;
			// If a row for this employment, product and size already exists, the ID of that row is
			// used instead; other create errors are passed on.
			try {
				wiConv.setID(pdWearerInventory.create(wiConv));
			} catch (Exception e) {
				if (e instanceof UniqueConstrainedException) {
					idWICOnv = pdWearerInventory.getWearerInventoryID(newWE
							.getID(), pc_to.getDestinationProduct().getID(),
							destSize.getID());
					wiConv.setID(idWICOnv);
				} else {
					throw e;
				}
			}
			newWearerInventories.add(wiConv);

			// tabela ProductConversionSize have precedence over ProductConversion
			ProductConversionSize pcs;
			ProductConversionSize newPcs = null;
			if (pc_to != null) {
				pcs = pdProductConversionSize.getProductConversionSize(pc_to
						.getID(), wi.getSizeDefinition().getID());

				// A size conversion row is kept only when its destination size ID equals the
				// inventory's current size ID; otherwise null is stored.
				if (pcs != null
						&& pcs.getDestinationSizeDefinition() != null
						&& pcs.getDestinationSizeDefinition().getID() == wi
								.getSizeDefinition().getID())
					newPcs = pcs;
			}

			// The phase-out record takes the old inventory's ID. When one already exists it is
			// loaded and pointed at the new inventory instead; other exceptions from this create
			// are not rethrown.
			PhaseOutWearerInventory phaseOutWearerInventory = new PhaseOutWearerInventory(
					wi.getID());
			phaseOutWearerInventory.setPhaseInWearerInventory(wiConv);
			phaseOutWearerInventory.setProductConversionSize(newPcs);
			try {
				pdPhaseOutWearerInventory.create(phaseOutWearerInventory);
			} catch (Exception e) {
				if (e instanceof UniqueConstrainedException) {
					pdPhaseOutWearerInventory.load(phaseOutWearerInventory);
					phaseOutWearerInventory.setPhaseInWearerInventory(wiConv);
					phaseOutWearerInventory.setProductConversionSize(newPcs);
					pdPhaseOutWearerInventory.store(phaseOutWearerInventory);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	public Flag getFlagForAutomaticFlagID(long autoFlagID)
			throws ServerArchipelException {
		return pdFlag.getFlagForAutomaticFlagID(autoFlagID);
	}

	/**
	 * These sales order figures are computed by the work order data-access object; this service
	 * passes the IDs, weight and date through unchanged.
	 */
	public double getSalesOrderLinesWeight(long woID) throws ServerArchipelException {
		return pdWorkOrder.getSalesOrderLinesWeight(woID);
	}

	public double getSalesOrderTransportCosts(long woID, long plantID) throws ServerArchipelException {
		return pdWorkOrder.getSalesOrderTransportCosts(woID,plantID);
	}

	public double getSalesOrderDeliveryTermUnitPrice(long woID,double weight, Date deliveryDate) throws ServerArchipelException{
		return  pdWorkOrder.getSalesOrderDeliveryTermUnitPrice(woID, weight, deliveryDate);
	}

	public double getSalesOrderLinesTotalAmount(long woID) throws ServerArchipelException{
		return pdWorkOrder.getSalesOrderLinesTotalAmount(woID);
	}

	public double getSalesOrderLinesTotalDiscount(long woID) throws ServerArchipelException{
		return pdWorkOrder.getSalesOrderLinesTotalDiscount(woID);
	}

	public double getSalesOrderLinesEmblemTotalAmount(long woID) throws ServerArchipelException{
		return pdWorkOrder.getSalesOrderLinesEmblemTotalAmount(woID);
	}

	public double getSalesOrderLinesEmblemTotalDiscount(long woID, long plantID) throws ServerArchipelException{
		return pdWorkOrder.getSalesOrderLinesEmblemTotalDiscount(woID, plantID);
	}


	/**
	 * Drops the line's reservations and back-order entries, then has WorkOrderGenerator process
	 * the line again for a direct purchase order, using a reservation helper for the session's
	 * plant.
	 */
	public void putWOLReservationsInBackOrder(WorkOrderLine wol) throws ServerArchipelException
	{		
		ReserveProductSizeGradeOnStock reserve = (ReserveProductSizeGradeOnStock) Main.getBean(ReserveProductSizeGradeOnStock.class);
		reserve.initialize(getSession().getCurrentBusinessUnit().getPlant());
		
		WorkOrderGenerator workOrderGenerator = (WorkOrderGenerator)Main.getBean(WorkOrderGenerator.class);
		WorkOrder wo = wol.getWorkOrder();
		pdWorkOrder.loadInfo(wo);
		
		pdWorkOrderLine.removeWorkOrderlineReservationsForWOL(wol.getID());
		pdBackOrderWOL.deleteBackOrderWOLForWOL(wol.getID());
		workOrderGenerator.processBackOrderWOlForDirectPO(wo, wol, reserve);
	}

	/**
	 * Drops the emblem's reservation and back-order entry, then rebuilds the back order against
	 * the purchase stockroom chosen for the emblem's work order. It stops after the deletions when
	 * no product or size can be found for the emblem. The reservation per grade is looked up with
	 * customer 0.
	 */
	public void putWOLEmblemReservationsInBackOrder(WorkOrderLineEmblem wole) throws ServerArchipelException
	{
		ReserveProductSizeGradeOnStock reserve = (ReserveProductSizeGradeOnStock) Main.getBean(ReserveProductSizeGradeOnStock.class);
		reserve.initialize(getSession().getCurrentBusinessUnit().getPlant());
		
		BackOrderProcessing backOrderProcessing = (BackOrderProcessing)Main.getBean(BackOrderProcessing.class);
		
		reserve.deleteWorkOrderLineEmblemReservation(wole.getID());
		pdBackOrderWOLE.deleteBackOrderWOLEmblemForWOLE(wole.getID());
		
		WorkOrder workorder = pdWorkOrderLineEmblem.getWorkOrderOriginAndStockRoom(wole.getID());
		ArrayList stockrooms = reserve.getStockroomsForEmblemProcessing(workorder);
		
		StockRoom purchaseStockroom = reserve.getPurchaseStockroomForEmblemProcessing(stockrooms);			
		
		Product product = reserve.getProductForEmblemProcessing(wole);
		if (product==null) return;
			
		SizeDefinition size = reserve.getSizeForEmblemProcessing(wole);
		if (size==null) return;
			
		QualityGrade qg = reserve.getQualityGradeForEmblemProcessing();
		StockReservationPerGrade srpg = reserve.getSRGForReservation(purchaseStockroom.getID(), product.getID(), size.getID(), false, 0, qg.getID());
		backOrderProcessing.synchronizeBackOrderWOLE(false, wole.getID(), srpg, wole.getQtyRequested(), qg);
	}	

	/**
	 * Writes a budget transaction for a change in a line's cancelled quantity, when the module and
	 * the customer's budget switch are on and the order has a wearer employment. Adjustment =
	 * -(new cancelled - previous cancelled) × budget value, so cancelling 2 more at a value of 10
	 * gives -20. Reserved becomes the current reserved amount plus the adjustment, floored at 0.
	 */
	public void processWearerBudget(WorkOrderLine prevWol, WorkOrderLine wol) throws ServerArchipelException
	{
		boolean hasWearerGarmentBudgetModule = false;
		try
		{
			hasWearerGarmentBudgetModule = AppServer.getInstance().hasModule("WEARERGARMENTSBUDGET");
			
		}catch (Exception e) 
		{	
			ExceptionHandlerServer.handle(e);
		}
		
		if (hasWearerGarmentBudgetModule && wol.getWorkOrder().getCustomer() != null && wol.getWorkOrder().getCustomer().isWearerGarmentsBudget())
		{																												
			// The work order is reloaded before the second check, so the switch and employment are
			// read from stored data.
			pdWorkOrder.load(wol.getWorkOrder());
			if (wol.getWorkOrder().getCustomer().isWearerGarmentsBudget() && wol.getWorkOrder().getWearerEmployment() != null)
			{
				if (prevWol.getQuantityCancelled() != wol.getQuantityCancelled())
				{	
					Date currentDate = new java.sql.Date(System.currentTimeMillis());
					
					long [] wearerActBudget = new long[4];
					wearerActBudget = pdWearerEmployment.getWearerActualBudget(wol.getWorkOrder().getWearerEmployment().getID(), currentDate, currentDate);
				
					WearerBudgetTransaction wbt = new WearerBudgetTransaction();
					wbt.setWearerEmployment(wol.getWorkOrder().getWearerEmployment());
					wbt.setTransactionDate(currentDate);
					wbt.setActualBudget((wearerActBudget != null) ? (int)wearerActBudget[1] : 0);
					wbt.setReservedAdjustment(-1 * (wol.getQuantityCancelled() - prevWol.getQuantityCancelled()) * wol.getWearerGarmentBudgetValue());
					
					wbt.setActualReserved((wearerActBudget != null)?((int)wearerActBudget[2] + wbt.getReservedAdjustment()):(wbt.getReservedAdjustment()));				
					if (wbt.getActualReserved() < 0)
						wbt.setActualReserved(0);
					
					wbt.setOrigin((byte) 7);
					wbt.setWorkWorderNumber(wol.getWorkOrder().getWorkOrderNumber());
					wbt.setProduct(wol.getProduct());
					if (wbt.getReservedAdjustment() != 0)
						pdWearerBudgetTransaction.create(wbt);
				}
			}
		}
	}

	/**
	 * Scales each emblem's requested quantity to a change in the line's open quantity, then
	 * resynchronises the emblem's reservations. Any exception is only logged.
	 */
	public void updateEmblemsWhenChangingWorkOrderLine(WorkOrderLine previuosWol, WorkOrderLine wol) 
	{
		ReserveProductSizeGradeOnStock reserve = (ReserveProductSizeGradeOnStock) Main.getBean(ReserveProductSizeGradeOnStock.class);
		reserve.initialize(getSession().getCurrentBusinessUnit().getPlant());
		int qtyCancelled;
		try
		{
			// qtyCancelled = previous open quantity (ordered - cancelled) - new open quantity; it
			// is negative when the line grew.
			qtyCancelled = previuosWol.getQuantityOrdered() - previuosWol.getQuantityCancelled()
							- wol.getQuantityOrdered() +  wol.getQuantityCancelled();
		
			ArrayList<WorkOrderLineEmblem> workOrderLineEmblems = pdWorkOrderLineEmblem.loadAll(wol.getID());
			
			for(Iterator<WorkOrderLineEmblem> iterator = workOrderLineEmblems.iterator();iterator.hasNext();)
			{
				WorkOrderLineEmblem workOrderLineEmblem = iterator.next();
			   
				if(hasModuleAdvancedPurchasing())
				{
					BackOrderProcessing backOrderProcessing = (BackOrderProcessing)Main.getBean(BackOrderProcessing.class);
					int emblemProcessedLevel = backOrderProcessing.getBackOrderExecutionProcessingLevelForWorkOrderLineEmbl(workOrderLineEmblem.getID());
					
					// With advanced purchasing, emblems at processing level 1 or 3, or at level 2
					// when the line grew, are left untouched and not resynchronised.
					if(emblemProcessedLevel == 1
							|| emblemProcessedLevel == 3
							|| (emblemProcessedLevel == 2 &&  qtyCancelled < 0))
						
						continue;
				}
			   
				if(qtyCancelled != 0)
				{
					int qtyToCancel = qtyCancelled;
					
					int qtyRequested = workOrderLineEmblem.getQtyRequested();
					// When the requested quantity is an exact multiple of the previous open
					// quantity, the change is multiplied by that factor; otherwise the raw change
					// is taken. Example: open 10 becomes 6, a change of 4. With 20 requested, that
					// is 2 per piece, so 8 go and 12 remain; with 15 requested, 4 go and 11
					// remain. A previous open quantity of 0 throws ArithmeticException, which is
					// logged.
					int rest = qtyRequested % (previuosWol.getQuantityOrdered() - previuosWol.getQuantityCancelled());
               
					if(rest == 0)
					{
						int result = qtyRequested / (previuosWol.getQuantityOrdered() - previuosWol.getQuantityCancelled());
                 
						qtyToCancel = (qtyCancelled) * result; 
					}
				
					workOrderLineEmblem.setQtyRequested(qtyRequested - qtyToCancel);
					pdWorkOrderLineEmblem.store(workOrderLineEmblem);
				}
            
				reserve.syncronizeEmblemReservations(workOrderLineEmblem);
			}			
		}
		catch (Exception exception)
		{
			ExceptionHandlerServer.addToLogOnly("An exception has occurred: " + exception.getMessage());
		}		
	}

	/**
	 * Cancels what is still open on a purchase order line. The open and direct-issue quantities
	 * leave the stock reservation per grade, floored at 0, and the line's cancelled quantity
	 * becomes its ordered quantity. The reservation uses the line's grade for order type 1 when it
	 * has one, and gradeNew otherwise. Example: 10 ordered, 3 cancelled and 5 for direct issue
	 * take 7 and 5 off.
	 */
	public void cancelPurchaseOrderLine(QualityGrade gradeNew, PurchaseOrderHeader po, PurchaseOrderLine line) throws ServerArchipelException
	{
		// Update the SRPGs ordered quantities
		int cancelledQty = line.getQuantityOrdered() - line.getQuantityCancelled();
		int cancelledDirectIssueQty = Math.min(cancelledQty, line.getQuantityOrderedDirrectIssue());

		long gradeID = gradeNew.getID();
		if (po.getPurchaseorderType() == 1 && line.getQualityGrade()!= null)
			gradeID = line.getQualityGrade().getID();

		StockReservationPerGrade srg = (StockReservationPerGrade)pdStockReservationPerGrade.getStockReservationPerGrade(po.getStockRoom().getID(), line.getProduct().getID(), line.getSizeDefinition().getID(), (po.getCustomer() != null), po.getCustomer() == null? -1 : po.getCustomer().getID(), gradeID);
		if (srg != null)
		{
			if (line.isUniqueitem())
			{
				srg.setQtyUniqueOrdered(Math.max(srg.getQtyUniqueOrdered() - cancelledQty, 0));
				srg.setQtyUniqueOrderedDirectIssue(Math.max(srg.getQtyUniqueOrderedDirectIssue() - cancelledDirectIssueQty, 0));
			}
			else
			{
				srg.setQtyNonUniqueOrdered(Math.max(srg.getQtyNonUniqueOrdered() - cancelledQty, 0));
				srg.setQtyNonUniqueOrderedDirectIssue(Math.max(srg.getQtyNonUniqueOrderedDirectIssue() - cancelledDirectIssueQty, 0));
			}
			pdStockReservationPerGrade.store(srg);
		}
			
		line.setQuantityCancelled(line.getQuantityOrdered());
		pdPurchaseOrderLine.store(line);
		
		if(hasModuleAdvancedPurchasing())
		{
			PurchaseOrderProcessing purchaseOrderProcessing = (PurchaseOrderProcessing) Main.getBean(PurchaseOrderProcessing.class);
			purchaseOrderProcessing.cancelAllPurchaseOrderLineDetails(line);
		}
		
		
	}	

	public WorkOrder getWorkOrderByNrForShipping(long workOrderNumber) throws ServerArchipelException
	{
		WorkOrder  workOrder = pdWorkOrder.getWorkOrderByNumber(workOrderNumber);
		if (workOrder == null)
			return null;
		
		if (workOrder.getRoute() != null && workOrder.getRoute().getDepot() != null)
			pdDepot.loadInfo(workOrder.getRoute().getDepot());
		
		// For orders of any origin but 6, each line's ordered quantity is replaced in memory by
		// the count from getNumberOfUiForOutscanStockroomShippingPerWOL, with cancelled set to 0.
		if (workOrder.getOrigin() != 6)
			for (WorkOrderLine wol : workOrder.getAllWorkOrderLines())
			{
				wol.setQuantityOrdered(pdUniqueItem.getNumberOfUiForOutscanStockroomShippingPerWOL(workOrder.getID(), wol.getID()));
				wol.setQuantityCancelled(0);				
			}
		
		return workOrder;
	}

	public boolean hasAdvancedPurchasing()
	{
		boolean hasADVANCEDPURCHASING= false;
		try
		{
			// Unlike hasModuleAdvancedPurchasing, this asks for the current plant's code; failures
			// are logged and count as absent.
			hasADVANCEDPURCHASING = AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(),"ADVANCEDPURCHASING");
		}
		catch (Exception ex)
		{
			hasADVANCEDPURCHASING = false;			
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}		
		return hasADVANCEDPURCHASING;
	}

	public void updateEDIPurchasingOrderHeaderAndLines(ArrayList<PurchaseOrderHeader> ordersByEDI, boolean isResend) throws ServerArchipelException{
		
		for(PurchaseOrderHeader poh: ordersByEDI){
			pdPurchaseOrderHeader.updateEDIPurchasingOrderHeaderAndLines(poh.getID());
		}
		
		
	}

	public void updatePurchaseOrdersHeaderStatus(CallbackObject pl, ArrayList<PurchaseOrderHeader> ordersToUpdateStatus, boolean isResend) throws ServerArchipelException{
		// Wraps the callback in a progress proxy for the private variant above.
		updatePurchaseOrdersHeaderStatus(ordersToUpdateStatus, isResend, new ProxyCallbackProgressListener(pl));
	}	

	/**
	 * Loads the aggregated supplier ordering terms at the given level for a stockroom and
	 * supplier. Each term is filled with laundry product codes, a default price and the
	 * volume-price switch. When volume prices exist and ADVPURCHPRICETERMSPRIO is not 0, the price
	 * is recalculated from the aggregated requisition quantity. termsLevel must be 1, 2 or 3,
	 * since the loop reads the list without a null check.
	 */
	public ArrayList<DTOSupplierOrderingTerm> getSupplierOrderingTermsForPurchaseRequisition(long stockroomID, long supplierID, int termsLevel) throws ServerArchipelException
	{
		IPurchaseRequisitionPriceFinder priceFinder = PurchaseRequisitionPriceFinderFactory.getPriceFinder();
		ArrayList<DTOSupplierOrderingTerm> dtoOrderingTerms = null;
		
		// terms level: 1 = supplier model, 2 = supplier product, 3 = supplier product size
		switch (termsLevel)
		{
			case 1:		
				dtoOrderingTerms = pdAggSupplierOrderingTerms.getSupplierModelOrderingTermsForPurchaseRequisition(stockroomID, supplierID);		
				break;
			case 2:
				dtoOrderingTerms = pdAggSupplierOrderingTerms.getSupplierProductOrderingTermsForPurchaseRequisition(stockroomID, supplierID);
				break;
			case 3:
				dtoOrderingTerms = pdAggSupplierOrderingTerms.getSupplierProductSizeOrderingTermsForPurchaseRequisition(stockroomID, supplierID);
				break;
		}
		
		for (DTOSupplierOrderingTerm dto : dtoOrderingTerms)
		{	
			dto.setLaundryProductCodes(pdPurchaseRequisition.getLaundryProductCodesForAggregatePREQ(stockroomID, dto.getAggSupplierOrderingTermsID()));
			
			// The ID passed to the price finder is the supplier model, product or product size ID
			// that matches the level.
			long id = -1;
			switch (termsLevel)
			{
				case 1:
					id = dto.getSupplierModelID();		
					break;
				case 2:
					id = dto.getSupplierProductID();		
					break;
				case 3:
					id = dto.getSupplierProductSizeID();		
					break;
		}
			priceFinder.fillDefaultPrice(dto, termsLevel, id);
			dto.setVolumePriceDefined(pdAggSupplierPriceTerms.isVolumePriceDefinedForPurchaseRequisition(dto.getAggSupplierPriceTermLevel(), id));
			
			// The setting is read again for each term.
			boolean fillAggDeliveryTermPrice = AppServer.getIntSettingValue("ADVPURCHPRICETERMSPRIO") != 0;
			if (dto.isVolumePriceDefined() && fillAggDeliveryTermPrice)
			{
				// Recalc needed is 0 when the price terms sit at level 3, and 2 otherwise.
				dto.setRecalcNeeded(dto.getAggSupplierPriceTermLevel() == 3 ? 0 : 2);
				
				int aggregateQtySum = pdPurchaseRequisition.getAggregatedPurchaseRequisitionQty(dto, false);
				priceFinder.fillPrice(dto, aggregateQtySum);
			}
		}
		return dtoOrderingTerms;
	}

	/**
	 * Sets the bank from t and the locker number as lockerCode left-padded with zeros to
	 * paddingLength, then creates the locker. A failed create is logged and not counted. Example:
	 * paddingLength 4 and code 7 give 0007; code 12345 is longer than 4 and gets no padding.
	 * Returns the running count, plus one on success.
	 */
	private int setLockerFieldsAndCreate (Locker locker, Object t, int paddingLength, int lockerCode, 
					long customerID, long deliveryPointID, int numberOfLockersCreated)
	{		
		locker.setBank((String.valueOf(t)));
		String padding = "";
		if (paddingLength >= String.valueOf(lockerCode).length()) {
		   int paddingLengthForCurrentLocker = paddingLength - String.valueOf(lockerCode).length();
		   padding = paddingLength > 0 ? new String(new char[paddingLengthForCurrentLocker]).replace('\0', '0') : "";		    	 
		}
		locker.setLocker(String.valueOf(padding + lockerCode));
		locker.setCustomer(new Customer(customerID));
		locker.setDeliveryPoint(new DeliveryPoint(deliveryPointID));
		try {
			pdLocker.create(locker);
			numberOfLockersCreated++;
		} catch (Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly(e, "Locker is not created again, already exists");	
		}
		return numberOfLockersCreated;
	}

	/**
	 * Creates numberOfLockers lockers, numbered from lockerStartCode, for each of numberOfBanks
	 * banks, and returns how many were actually created. A numeric bank start gives consecutive
	 * numbers, so 3 with 2 banks gives 3 and 4; a non-numeric one is expanded by
	 * ABSUtil.constructListOfConsecutiveString with skipIOU. An empty bank list creates the
	 * lockers once with an empty bank. A non-numeric lockerStartCode throws NumberFormatException
	 * to the caller.
	 */
	public int addMultipleLockers(long customerID, long deliveryPointID,
			String bankStartCode, 
			long numberOfBanks,
			String lockerStartCode, 
			long numberOfLockers, 
			boolean skipIOU, 
			int paddingLength)
	throws ServerArchipelException
	{		
		List bankLists = new ArrayList();
		int numberOfLockersCreated = 0;
		try {
			int bankStart = Integer.parseInt(bankStartCode);
			bankLists.addAll(IntStream
					.range(bankStart, (int) (bankStart + numberOfBanks))
					.mapToObj(bankNumber -> bankNumber)
					.collect(Collectors.toList()));
		} catch (NumberFormatException ne)
		{  
			int i = 1;			
			ABSUtil.constructListOfConsecutiveString(bankStartCode,numberOfBanks,skipIOU,bankLists, i);			
		}		
		
		int lockerStart = Integer.parseInt(lockerStartCode);
		
		if (bankLists.size() > 0) {
			for (Object t: bankLists) {
				for (int lockerCode = lockerStart; lockerCode < (lockerStart + numberOfLockers); lockerCode++) 
				{
					Locker locker  = new Locker();
					numberOfLockersCreated = setLockerFieldsAndCreate (locker, t, paddingLength, lockerCode, customerID, deliveryPointID, numberOfLockersCreated);
				}
			}
			
		} else {
			for (int lockerCode = lockerStart; lockerCode < (lockerStart + numberOfLockers); lockerCode++) 
			{
				Locker locker  = new Locker();
				numberOfLockersCreated = setLockerFieldsAndCreate (locker, "", paddingLength, lockerCode, customerID, deliveryPointID, numberOfLockersCreated);
			}
		}
		return numberOfLockersCreated;
	}

	/**
	 * Returns true when any entry of bankAndLockerList equals a stored key for the customer and
	 * delivery point. The key is the bank followed by the locker number, or the locker number
	 * alone when the bank is null; bank A with locker 12 gives A12.
	 */
	public boolean existBankLockers(long customerID, long deliveryPointID, List<String> bankAndLockerList) throws ServerArchipelException{

		boolean existBankLockersRecords=false;
	    // Starts as an empty list so the comparison still runs when the lookup fails and the
	    // handler returns.
	    ArrayList<Locker> banksLockersList = new ArrayList<Locker>();
		try {
			try {
				banksLockersList = pdLocker.getAllLockersForDeliveryPointAndCustomer(customerID, deliveryPointID);
			}catch(ServerArchipelException ex) {
				ExceptionHandlerServer.handle(ex);		
			}			

		}finally {
		}	
		
		List<String> retrievedList = banksLockersList.stream()
	            .flatMap(bankLocker -> Stream.of(bankLocker.getBank()==null?bankLocker.getLocker():bankLocker.getBank()+bankLocker.getLocker()))
	            .collect(Collectors.toList());	
		
		existBankLockersRecords = !Collections.disjoint(bankAndLockerList, retrievedList);

		
		return existBankLockersRecords;		
	}	


	/**
	 * Loads approval rows for the conditions and fills each with pickable quantities. The
	 * preferred stockroom is the value of the processingstockroom_id condition, which must be a
	 * Long, or 0 without one.
	 */
	public List<DTOWorkOrderLineApproval> getCollectionForApproval(SelectionCriteria conditions, boolean loadAvailableQty) throws ServerArchipelException {
		long preferredStockroom = 0;
		SelectionCriteria.ConditionObject co = conditions.getConditionForField("processingstockroom_id");
		if (co!=null)
			preferredStockroom = (Long)co.value;
		List<DTOWorkOrderLineApproval> collectionForApproval = pdWorkOrderLine.getCollectionForApproval(conditions, loadAvailableQty);
		for (DTOWorkOrderLineApproval wo : collectionForApproval) {
			long customerID = -1;
			long relatedCustomerID = -1;
			// Rows with a customer ID above 0 get a related customer, looked up through the common
			// and other customer links.
			if (wo.getCustomerId() > 0) {
				customerID = wo.getCustomerId();
				Customer cust = new Customer(wo.getCustomerId());
				cust.setCommonCustomer(new Customer(wo.getCommonCustomerId()));
				cust.setOtherCustomer(new Customer(wo.getOtherCustomerId()));
				relatedCustomerID = customerService.getWOCustomerRelatedID(cust, wo.getProductID(), wo.getSizeID(), wo.getProductFinishingMethodId());
			}
			boolean custRelated = relatedCustomerID > 0;
			boolean customerOwned = wo.getCustomerOwned().equals("Y");
			boolean woForWearers = wo.getWearerEmploymentLinkId() > 0;
			boolean onlyNonUnique = !wo.isWolCodeUniquely();
			try {
				boolean includeModifications = true;
				// The pickable quantity is asked twice, with and without modifications, and the
				// quantity with modifications is the difference. Example: 7 with and 5 without
				// give 7 pickable and 2 with modifications. A negative total shows 0 pickable, but
				// the difference is still taken from the raw values.
				long qtyPickableTotal = stockRoomService.getQuantityPickableForWOL(wo.getWolID(), customerID, customerOwned, wo.getProductID(), wo.getSizeID(), wo.getQualityGradePriority(), onlyNonUnique, includeModifications, relatedCustomerID, custRelated, 
						preferredStockroom, wo.getOrigin(), woForWearers);
				long qtyPickableNoModifications = stockRoomService.getQuantityPickableForWOL(wo.getWolID(), customerID, customerOwned, wo.getProductID(), wo.getSizeID(), wo.getQualityGradePriority(), onlyNonUnique, !includeModifications, relatedCustomerID, custRelated, 
						preferredStockroom, wo.getOrigin(), woForWearers);
				
				wo.setPickableQty((int)(qtyPickableTotal>0?qtyPickableTotal:0));
				wo.setPickableQtyWithModifications((int)(qtyPickableTotal-qtyPickableNoModifications));
				
			} catch (ServerArchipelException e) {
				// A failed lookup leaves the row's quantities unset, and the loop moves on unless
				// the handler rethrows.
				ExceptionHandlerServer.handle(e);
			}
			
			
		}
		return collectionForApproval;
	}

	/**
	 * Stores the wearer through storeInfo alone, with none of the flag, budget or locker steps of
	 * updateWearer.
	 */
	public void updateWearerLite(Wearer wearer) throws ServerArchipelException {
		pdWearer.storeInfo(wearer);
	}

	/**
	 * Stores the profile through storeInfo.
	 */
	public void updateWearerProfile(MUAWearerProfile wearerProfile) throws ServerArchipelException {
		pdMUAWearerProfile.storeInfo(wearerProfile);
	}

	/**
	 * For every employment with this wearer function at this customer, writes each default price:
	 * the price starting on the same date is updated, or a new one is created. Progress is
	 * reported through proxyPL. A null list does nothing. A cancel or failure rolls back the
	 * transaction, and nothing is committed here.
	 */
	public void updateWearerFunctionPrices(ProxyCallbackProgressListener proxyPL, long customerId, long wearerFunctionId,
														ArrayList<DefaultWearerPrice> al) throws ServerArchipelException {
		final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		sdf.format(Calendar.getInstance().getTime());
		
		
		if (al==null) return;
		try {
			ArrayList<WearerEmployment> alWearerEmployments = pdWearerEmployment.getWearerEmploymentsForWearerFunction(wearerFunctionId, customerId);
			for (WearerEmployment we : alWearerEmployments) {
				Wearer wearer = we.getWearer();
				pdWearer.loadInfo(wearer);
				proxyPL.setMessage(getResourceBundle().getString("lmsgWearer")+' '+wearer.getWearerNumber()+' '+wearer.getFullName());
				for (DefaultWearerPrice dwp: al) {
					// get wearerempprice instance from db
					WearerEmpPrice wearerempprice = pdWearerEmpPrice.getWearerEmpPrice(we.getID(), dwp.getStartDate());
					if (wearerempprice!=null) {
						// update, from the table
						proxyPL.setMessage(getResourceBundle().getString("lmsgUpdatePrice")+' '+wearerempprice.getPrice()+' '+getResourceBundle().getString("lmsgWith")+' '+dwp.getPrice());
						wearerempprice.setPrice(dwp.getPrice());
						
						pdWearerEmpPrice.store(wearerempprice);						
					} else {
						// create new, from the table
						proxyPL.setMessage(getResourceBundle().getString("lmsgCreateWePrice")+' '+dwp.getPrice());
						
						wearerempprice= new WearerEmpPrice();
						wearerempprice.setWearerEmployment(we);
						wearerempprice.setStartDate(dwp.getStartDate());
						wearerempprice.setPrice(dwp.getPrice());
						pdWearerEmpPrice.create(wearerempprice);
					}

				}
			}
			
			
			
		} catch (ProcessCancelledException pce) {
			Transaction.rollback();
		} catch (Exception e) {
			Transaction.rollback();
			proxyPL.setErrorMessage(getResourceBundle().getString("lmsgUpdateFunctionPrices")+' '+e.getMessage());
			ExceptionHandlerServer.handle(e);
		} 
	}

	/**
	 * Same as updateWearerFunctionPrices, but for the wearer inventories selected by customer,
	 * wearer function, product and finishing method, writing inventory prices keyed by start date.
	 */
	public void updateStandardInventoryPrices(ProxyCallbackProgressListener proxyPL, long customerId, long wearerFunctionId, long productId, long fmId,
																				ArrayList<DefaultWearerInvPrice> al) throws ServerArchipelException {
		final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		sdf.format(Calendar.getInstance().getTime());
		
		if (al==null) return;
		try {
			ArrayList<WearerInventory> alWearerInventories = pdWearerInventory.getWearerInventoriesForPriceUpdate(customerId, wearerFunctionId, productId, fmId);
			for (WearerInventory wi : alWearerInventories) {
				Wearer wearer = wi.getWearerEmployment().getWearer();
				pdWearer.loadInfo(wearer);
				proxyPL.setMessage(getResourceBundle().getString("lmsgWearer")+' '+wearer.getWearerNumber()+' '+wearer.getFullName());
				for (DefaultWearerInvPrice dwip: al) {
					// get wearerinvprice instance from db
					WearerInvPrice wearerinvprice = pdWearerInvPrice.getWearerInvPrice(wi.getID(), dwip.getStartDate());
					if (wearerinvprice!=null) {
						// update, from the table
						proxyPL.setMessage(getResourceBundle().getString("lmsgUpdatePrice")+' '+wearerinvprice.getPrice()+' '+getResourceBundle().getString("lmsgWith")+' '+dwip.getPrice());
						wearerinvprice.setPrice(dwip.getPrice());
						
						pdWearerInvPrice.store(wearerinvprice);						
					} else {
						// create new, from the table
						proxyPL.setMessage(getResourceBundle().getString("lmsgCreateWePrice")+' '+dwip.getPrice());
						
						wearerinvprice= new WearerInvPrice();
						wearerinvprice.setWearerInventory(wi);
						wearerinvprice.setStartDate(dwip.getStartDate());
						wearerinvprice.setPrice(dwip.getPrice());
						pdWearerInvPrice.create(wearerinvprice);
					}

				}
			}
			
			
			
		} catch (ProcessCancelledException pce) {
			Transaction.rollback();
		} catch (Exception e) {
			Transaction.rollback();
			proxyPL.setErrorMessage(getResourceBundle().getString("lmsgUpdateFunctionPrices")+' '+e.getMessage());
			ExceptionHandlerServer.handle(e);
		} 
	}

	/**
	 * Loads each order's lines onto the order itself and returns the orders that have at least one
	 * line rejected by validateWOLForRecalc.
	 */
	public ArrayList<WorkOrder> getInvalidWoForRecalculation(ArrayList<WorkOrder> woList) throws ServerArchipelException {
		ArrayList<WorkOrder> invalidWo = new ArrayList<WorkOrder>();
		// check for each WO
		for (WorkOrder workOrder : woList) {
			// load wols
			workOrder.setAllWorkOrderLines(pdWorkOrderLine.loadAll(workOrder.getID()));
			// check if any of the lines are invalid
			if (!validateWOForRecalc(workOrder.getAllWorkOrderLines())) {
				invalidWo.add(workOrder);
			}
		}
		return invalidWo;
	}

	/**
	 * Stops at the first rejected line.
	 */
	private boolean validateWOForRecalc(ArrayList<WorkOrderLine> allWorkOrderLines) throws ServerArchipelException {
		for (WorkOrderLine workOrderLine : allWorkOrderLines) {
			if (!validateWOLForRecalc(workOrderLine.getID())) return false;
		}
		return true;
	}

	private boolean validateWOLForRecalc(long workorderLineID) throws ServerArchipelException {
		// check if we're dealing with a backorder or not
		BackOrderWOL bol = pdBackOrderWOL.getBackOrderWOL(workorderLineID);
		// if it's not a BO, it's valid
		if (bol==null) return true;
		boolean exists1 = pdBackOrderPurchaseOrderWOL.existsBackOrderPurchaseOrderWOLForWorkOrderLine(workorderLineID);
		boolean exists2 = pdBackOrderWOL.isBOWOLLinkedToPurchaseRequisition(bol.getID());
		// valid if neither is true
		if (exists1 || exists2) return false;
		return true;
	}

}
