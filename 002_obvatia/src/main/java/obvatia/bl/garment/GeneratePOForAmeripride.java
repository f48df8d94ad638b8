/*
 * Approves a batch of work orders and sorts them into fulfilment paths by apparel center step and
 * stock availability. It then writes purchase order headers and lines to the database for the
 * lines that need supplying. approveWorkOrderAndGeneratePO drives the run: it splits the work
 * orders, hands each group to garmentService.approveWorkOrders, then passes the resulting lines to
 * generatePOForDirectOrder (one header per customer and fulfillment group) and
 * generatePOForDeliveryOrder (stock top-ups per supplier and stock room, plus direct lines per
 * supplier). generatePOForPickedOrders is a second entry point that builds purchase orders for
 * already picked work orders from their stock reservation quantities. Progress and a tab-separated
 * report go through a progress listener and, in the approval run, a log file held in a field that
 * the helpers share.
 */
package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierProduct;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderLineEmblem;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSupplier;
import obvatia.dal.product.IPDSupplierProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes each bean lookup build a new instance, so the session captured at
 * construction, the settings read in the constructor and the logProcessing field belong to that
 * instance rather than being shared.
 */
@Service
@Scope("prototype")


public class GeneratePOForAmeripride implements MethodObject {

    
    private HelperService helperService;
    private StockRoomService stockRoomService;
    private GarmentService garmentService;
   
    
    /**
     * Captured once when the instance is built, so every method works for the user, business unit,
     * language and locale of the session that was current at that moment.
     */
    private Session session=AppServer.getCurrentSession();
    /**
     * Read from the USEWORKORDERPICKING setting; when true, step 2 work orders go through picking
     * and step 3 lines are left out of the step 5a stock purchase orders.
     */
    boolean useWorkOrderPicking;
    IPDProduct pdProduct;
    IPDWorkOrder pdWorkOrder;
    IPDWorkOrderLine pdWorkOrderLine;
    IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
    IPDPurchaseOrderHeader pdPurchaseOrderHeader;
    IPDPurchaseOrderLine pdPurchaseOrderLine;
    IPDSupplierProduct pdSupplierProduct;
    IPDStockRoom pdStockRoom;
    IPDSupplier pdSupplier;
    IPDQualityGrade pdQualityGrade;
    IPDStockReservationPerGrade pdStockReservationPerGrade;
    IPDCustomer pdCustomer;
    IPDProductListPerCustomer pdProductListPerCustomer;
    /**
     * Days subtracted from a work order's needed date to get a purchase order's requested date; 0
     * when the setting cannot be read.
     */
    int defaultRequestedDelDays;
    /**
     * APPARELEXPORTLAYOUT setting: at 1, step 3 lines go to the direct group 5b and step 5b never
     * joins lines onto existing purchase orders; any other value, including the default 0, sends
     * them to group 5a.
     */
    int ssAPPARELEXPORTLAYOUT;
    /**
     * res supplies the server message for a failed log close; res1 supplies every report text and
     * column title used below.
     */
    ABSResourceBundle res;
    ABSResourceBundle res1;

    
    public long absLogProcessJob_ID = -1;

    public static final String LOG_DIRECTORY = "processes";
    public static final String LOG_NAME = "GeneratePO";
    
    /**
     * Log file of the approval run, set in approveWorkOrderAndGeneratePO and read by
     * generatePOForDirectOrder to choose between a file row and a progress-only line. It stays
     * null until an approval run creates it.
     */
    private ScheduledProcessLogFile logProcessing = null;

    /**
     * Formats the run time and each work order's needed date in the report. SimpleDateFormat keeps
     * internal state, so it must not be used from several threads at once.
     */
    private final SimpleDateFormat sdf=  new SimpleDateFormat("dd/MM/yyyy HH:mm");
    private static final String SPACE = " ";
    /**
     * Carriage return plus line feed, written before each report table to leave a blank line.
     */
    private static final String NEWLINE = "\r\n";
    private static final String TAB = "\t";
    private static final int LINE_LENGTH = 80; //for the ---------- lines in the file

    protected Logger logger = Logger.getLogger(this.getClass());


    public GeneratePOForAmeripride() {
        
        // The session language code is lower-cased and combined with the JVM default country to
        // choose the bundle locale; language NL on a JVM with country BE loads the nl_BE bundles.
        String languageCode = session.getCurrentLanguage().getCode();
        Locale defaultLocale = Locale.getDefault();
        String country = defaultLocale.getCountry();

        languageCode = languageCode.toLowerCase();
        
        try {
            // A missing or unreadable DEFAULTREQUESTEDDELDAYS falls back to 0, so requested dates
            // are then the needed date moved by 0 days.
            defaultRequestedDelDays = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "DEFAULTREQUESTEDDELDAYS");
        } catch (ServerArchipelException e) {
            defaultRequestedDelDays = 0;
        } 
        try {
            // A failure is only logged; useWorkOrderPicking then keeps its default false and step
            // 2 takes the non-picking path.
            useWorkOrderPicking = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "USEWORKORDERPICKING");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error system setting USEWORKORDERPICKING");
        } 
        
        try {
            // On failure ssAPPARELEXPORTLAYOUT stays 0, which routes step 3 lines to group 5a and
            // lets step 5b join existing purchase orders.
            ssAPPARELEXPORTLAYOUT = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "APPARELEXPORTLAYOUT");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error system setting APPARELEXPORTLAYOUT");
        }
        
        // Both bundles are loaded here with the locale built above, because every report line and
        // error text below is read from them.
        res = ABSResourceBundle.getBundle("ServerMessages_Res", new Locale(languageCode, country));
        res1 = ABSResourceBundle.getBundle("WorkOrderApproval_Res", new Locale(languageCode, country));
        
    }


    
    /**
     * Approves the given work orders and generates the purchase orders for them.
     * The work orders are split into steps depending on their apparel center step:
     * step 1 and the direct orders of step 2 get direct purchase orders,
     * step 3 and the embroidery/printing lines get purchase orders per supplier.
     * 
     * @param workOrders ArrayList of WorkOrders
     */
    public void approveWorkOrderAndGeneratePO(CallbackObject pl,
                                    ArrayList workOrders,
                                    int startRent,
                                    long lstartRentDate,
                                    ReasonCode reasonCode,
                                    boolean salesPriceDefined,
                                    double discount,
                                    String callingDlg                                    
                                    ) throws ServerArchipelException
    {
        // The start rent date arrives as a long; it is turned into a java.sql.Date here and back
        // into a long for each approveWorkOrders call below.
        java.sql.Date startRentDate = ABSUtil.fromLongToDate(lstartRentDate);
        
        // Wraps the caller's callback so that the progress bar, the messages and the final
        // endProcess all go through one object.
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);

        // Reset so that a log file left from an earlier call on this instance is not written or
        // closed by this run if creating the new one fails.
        logProcessing = null;
        
        long absLogProcessJobID = -1;

        int settingLogDestination = 0;
        // The plant's log destination setting decides both whether a log job record is created and
        // how ScheduledProcessLogFile writes.
        settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(session.getCurrentBusinessUnit().getPlant());

        try {
            // StreamAndLog logging : create absLogProcess db record if necessary
            if (settingLogDestination > -1 && settingLogDestination != 1) {
                LogProcessJob logProcessJob = (LogProcessJob) Main.getBean(LogProcessJob.class);
                ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(callingDlg); 
                AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);

                // If the job bean returns no record, the ID stays -1 and the finally block skips
                // the end-timestamp update, which only runs for IDs above 0.
                absLogProcessJobID = absLogProcessJob != null ? absLogProcessJob.getID() : -1;
            }

            // The log is named GeneratePO with the current timestamp and carries the job ID. From
            // here on, each addLineToLog call that is given this file also writes to it.
            logProcessing = new ScheduledProcessLogFile(LOG_NAME, ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())), "", 3, absLogProcessJobID, settingLogDestination);

            proxyPL.startProcess();

            // The bar is sized to the number of work orders passed in; an empty list gives a bar
            // of 0 units, and the steps below then work on empty groups.
            proxyPL.setNoOfUnitsBar(workOrders.size());
            addLineToLog(proxyPL, logProcessing, res1.getString("msgApprove_Work_Orders"));  
            addLineToLog(proxyPL, logProcessing, res1.getString("msgApprove_Date_Time") + TAB + sdf.format(Calendar.getInstance().getTime()));            
            addLineToLog(proxyPL, logProcessing, res1.getString("msgSystem_User") + TAB + TAB + session.getSysUserProfile().getFullName());

            // The groups are step 1, step 2 for picking, step 2 without picking (later split per
            // work order into from stock or direct) and step 3.
            Iterator it = workOrders.iterator();
            ArrayList workOrdersStep1 = new ArrayList();
            ArrayList workOrdersStep2 = new ArrayList();//rest : direct or from stock
            ArrayList workOrdersStep2Direct = new ArrayList(); //to be sent directly
            ArrayList workOrdersStep2FromStock = new ArrayList();
            ArrayList workOrdersStep3 = new ArrayList();
            
            ArrayList workOrdersTemp; 
            ArrayList workOrdersStep2ForPicking = new ArrayList(); 

            //wo is workorder (also temporarily)
            //wol is workorderline (also temporarily)
            ArrayList qtys = new ArrayList();
            WorkOrder wo= null;
            WorkOrderLine wol = null;

            //split the work orders according to their apparel center step
            while (it.hasNext())
            {
                wo = (WorkOrder)it.next();
                    // The checks run in order, so a work order for which
                    // getWorkOrderForApparelCenter returns an object for step 1 lands in step 1
                    // even if it would also match step 2; one matching neither goes to step 3.
                    if (pdWorkOrder.getWorkOrderForApparelCenter(wo, 1) != null) {
                        workOrdersStep1.add(wo);
                    } else if (pdWorkOrder.getWorkOrderForApparelCenter(wo, 2) != null) {
                        if (!useWorkOrderPicking) {
                            workOrdersStep2.add(wo);
                        } else {
                            // Picking work orders are marked not ordered before approval; the
                            // purchase order paths set the ordered column to Y only for lines of
                            // passive-stock products.
                            wo.setOrdered(false);
                            workOrdersStep2ForPicking.add(wo);
                        }
                    } else {
                        workOrdersStep3.add(wo);
                    }
            }

            // Writes the column titles of the work order table that the step logs below fill.
            addWorkOrderHeaderToLog(proxyPL, logProcessing);

            // Step 1: approve and log as direct
             if (workOrdersStep1.size() > 0) {
                 addWorkOrdersToLog(proxyPL, logProcessing, workOrdersStep1, true);
                 // Step 1 work orders are approved together with 1L, the value that the step 2
                 // loop below pairs with the Direct log label.
                 garmentService.approveWorkOrders(proxyPL, workOrdersStep1, 1L, startRent, ABSUtil.fromDateToLong(startRentDate), reasonCode, salesPriceDefined, discount, true, true);
             }     
            
            // Step 2 with work order picking
            addWorkOrdersToLog(proxyPL, logProcessing, workOrdersStep2ForPicking, !useWorkOrderPicking);
            // workOrdersStep2ForPicking only fills when useWorkOrderPicking is true, so real work
            // orders here always get 2L and the stock label; with picking off the call receives an
            // empty list, since there is no size check.
            garmentService.approveWorkOrders(proxyPL, workOrdersStep2ForPicking, useWorkOrderPicking ? 2L : 1L, startRent, ABSUtil.fromDateToLong(startRentDate), reasonCode, salesPriceDefined, discount, false, false);

            // Step 2 without picking: from stock or direct depending on the available stock
            Collections.sort(workOrdersStep2, new WOComparator());
            // Sorting by needed date, then by work order number, makes the per-work-order stock
            // checks and approvals below run earliest-needed first.
            it = workOrdersStep2.iterator(); // all workorders from workorderlist step 2            

            while (it.hasNext()) {
                wo = (WorkOrder) it.next();
                // Lines are reloaded from the database for each work order; step 4 later reuses
                // this list, so a step 2 direct work order carries these lines into
                // generatePOForDirectOrder.
                wo.setAllWorkOrderLines(pdWorkOrderLine.loadAll(wo.getID(), true, true));
                        
                // Stays -1 when the work order names no processing stock room, and is passed on to
                // the stock query as is.
                long processingStockRoomID = -1;
                if (wo.getProcessingStockRoom() != null) {
                    processingStockRoomID = wo.getProcessingStockRoom().getID();
                }
                
                // m_rowsAvailable counts lines whose physical stock covers both the quantity and
                // the reservations; m_rowsReserved counts lines covered physically but with more
                // reserved than on hand. Both restart at 0 for each work order.
                int m_toBeDelivered;
                int m_rowsAvailable = 0;
                int m_rowsReserved = 0;
                                            
               //test every itemquantity if it is available in stock for the given customer (if applicable) and the processingstockroom
                if (wo.getAllWorkOrderLines() != null) {
                    Iterator itWOL = wo.getAllWorkOrderLines().iterator();
                    while (itWOL.hasNext()) {
                        wol = (WorkOrderLine) itWOL.next();
                        // The quantity still to deliver is ordered minus cancelled; a fully
                        // cancelled line, such as 5 ordered and 5 cancelled, neither counts as
                        // available nor blocks the work order.
                        m_toBeDelivered = (wol.getQuantityOrdered() - wol.getQuantityCancelled());
                        if (m_toBeDelivered == 0) {
                            continue;
                        }

                        // The stock query uses a customer ID only when the customer has a positive
                        // related value and the product, size and finishing method are in that
                        // customer's product list; in every other case it asks with customer 0.
                        long customerID = wo.getCustomer() != null ? wo.getCustomer().getID() : 0;
                        if (customerID > 0 && pdCustomer.getCustomerRelatedValue(customerID) <= 0) {
                            customerID = 0;
                        }
                        if (customerID > 0 && !pdProductListPerCustomer.getPLPCCustomerRelated(customerID, wol.getProduct().getID(), wol.getSizeDefinition().getID(), wol.getFinishingMethod().getID())) {
                            customerID = 0;
                        }
                        
                        // Called with the customer chosen above, the customer-owned flag, product,
                        // size, requested grade priority, unique-code flag, processing stock room
                        // and line ID. The result is read by index: 0 is physical stock, 1 is
                        // reserved stock.
                        qtys = pdStockRoom.getPhysicalAndReservedStock(customerID, wo.isCustomerOwned(), wol.getProduct().getID(), wol.getSizeDefinition().getID(), wol.getRequestedGrade().getPriority(), wol.isCodeUniquely(), processingStockRoomID, wol.getID());
                                                     
                        long m_physical = (Long) qtys.get(0);
                        long m_reserved = (Long) qtys.get(1);
                        // One line short of physical stock makes the whole work order direct: both
                        // counters are cleared and the remaining lines are not checked. For
                        // example, 8 to deliver against 6 physical stops here even if earlier
                        // lines were available.
                        if (m_toBeDelivered > m_physical) {
                            m_rowsAvailable = 0;
                            m_rowsReserved = 0;
                            break;
                        } else if (m_reserved > m_physical) {
                            m_rowsReserved++;
                        } else {
                            m_rowsAvailable ++;
                        }
                        
                    }
                }
                    
                // Availability 1 needs at least one available line and no reserved line; otherwise
                // the value the work order already had is kept. A work order whose lines are all
                // fully cancelled has both counters at 0 and is not set to 1.
                if (m_rowsReserved == 0 && m_rowsAvailable > 0) {
                    wo.setAvailability(1);
                } 
                
                // Each step 2 work order is approved on its own in a one-element list, so the
                // stock check of the next work order runs after this approval.
                workOrdersTemp = new ArrayList();
                workOrdersTemp.add(wo);
                // Availability 1 goes to stock with 2L and the Stock label; any other value goes
                // direct with 1L and the Direct label. Only the direct ones reach the purchase
                // order step 4 below.
                if (wo.getAvailability() == 1) {
                    workOrdersStep2FromStock.add(wo);
                    addWorkOrderToLog(proxyPL, logProcessing, wo, false);
                    garmentService.approveWorkOrders(proxyPL, workOrdersTemp, 2L, startRent, ABSUtil.fromDateToLong(startRentDate), reasonCode, salesPriceDefined, discount, true, false);
                } else {
                    workOrdersStep2Direct.add(wo);
                    addWorkOrderToLog(proxyPL, logProcessing, wo, true);
                    garmentService.approveWorkOrders(proxyPL, workOrdersTemp, 1L, startRent, ABSUtil.fromDateToLong(startRentDate), reasonCode, salesPriceDefined, discount, true, false);
                }
            }
            
            // Step 3: other work orders
            addWorkOrdersToLog(proxyPL, logProcessing, workOrdersStep3, false);
            // Step 3 work orders are all logged with the Stock label and approved together with
            // 2L; their lines become the step 5 input below.
            if (workOrdersStep3.size() > 0) {
                garmentService.approveWorkOrders(proxyPL, workOrdersStep3, 2L, startRent, ABSUtil.fromDateToLong(startRentDate), reasonCode, salesPriceDefined, discount, true, false);
            }
            
            
            // Step 4 collects the lines of step 1 and step 2 direct work orders; step 2 work
            // orders served from stock and picking work orders get no purchase order lines in this
            // method.
            ArrayList workOrdersStep4 = new ArrayList();
            ArrayList workOrderLinesStep4 = new ArrayList();
            ArrayList workOrderLinesStep5a = new ArrayList();
            ArrayList workOrderLinesStep5b = new ArrayList();
            workOrdersStep4.addAll(workOrdersStep1);
            workOrdersStep4.addAll(workOrdersStep2Direct);

            Iterator it4 = workOrdersStep4.iterator();
            while (it4.hasNext())
            {
                wo = (WorkOrder)it4.next();
                Iterator itWOL4 = wo.getAllWorkOrderLines().iterator();
                while (itWOL4.hasNext()) {
                    wol = (WorkOrderLine)itWOL4.next();           
                    // Each line is pointed at its work order so the comparator and the purchase
                    // order code can read customer, needed date and processing stock room from the
                    // line alone.
                    wol.setWorkOrder(wo);

                    //fulfillment group 4 goes to the delivery order step
                    if (ABSUtil.toInt(wol.getFulfillmentGroup(), 0) == 4) {
                        // The group is read with ABSUtil.toInt and default 0; lines with group 4
                        // are moved to the step 5b list, and all other step 4 lines go to
                        // generatePOForDirectOrder.
                        workOrderLinesStep5b.add(wol);
                    } else {
                        workOrderLinesStep4.add(wol);
                    }
                }
            }

            // Sorting by customer, then fulfillment group, puts lines of the same customer and
            // group next to each other. generatePOForDirectOrder needs this because it opens a new
            // header whenever either value changes from the previous line.
            Collections.sort(workOrderLinesStep4, new WOLApparelCenterComparator());
            // Writes the purchase order table titles once; the generate methods then add one row
            // per header.
            addPurchaseOrderHeaderToLog(proxyPL, logProcessing);
            generatePOForDirectOrder(proxyPL, workOrderLinesStep4);

           
            // Step 5: lines of the step 3 work orders, split by the apparel export layout
            Iterator it5 = workOrdersStep3.iterator();
            while (it5.hasNext()) {
                wo = (WorkOrder) it5.next();
                if (wo.getAllWorkOrderLines() != null) {
                    Iterator itWOL5 = wo.getAllWorkOrderLines().iterator();
                    while (itWOL5.hasNext()) {
                        wol = (WorkOrderLine) itWOL5.next();
                        wol.setWorkOrder(wo);

                        // With layout 1 every step 3 line is ordered directly in group 5b;
                        // otherwise it is checked against stock minimums in group 5a. The 5b list
                        // already holds the fulfillment group 4 lines from step 4, and these stay
                        // ahead of the step 3 lines.
                        if (ssAPPARELEXPORTLAYOUT == 1) {
                            workOrderLinesStep5b.add(wol);
                        } else {
                            workOrderLinesStep5a.add(wol);
                        }
                    }
                }
            }
            //with work order picking the step 5a lines are not processed here
            if (useWorkOrderPicking) {
                // Only 5a is cleared; step 5b lines, including the fulfillment group 4 ones, are
                // still ordered.
                workOrderLinesStep5a = new ArrayList();
            }
            
            // The delivery order step is skipped when both lists are empty; the purchase order
            // list it returns is not used here.
            if (workOrderLinesStep5a.size() > 0 || workOrderLinesStep5b.size() > 0) {
                generatePOForDeliveryOrder(proxyPL, workOrderLinesStep5a, workOrderLinesStep5b);
            }
            
              
        } catch (ServerArchipelException e) {
            // Only ServerArchipelException is handed to the handler; any other exception leaves
            // the method after the finally block has run.
            ExceptionHandlerServer.handle(e);
        } finally {
            // Closing the log, stamping the job record and ending the progress run all happen even
            // after a failure; a failure to close the log is only logged, so the other two still
            // run.
            try {
                if (logProcessing != null){
                    logProcessing.end();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
            }

            if (absLogProcessJobID > 0) {
                // The end timestamp is written only when a job record was created, that is, when
                // its ID is above 0.
                Main.getBean(LogProcessJob.class).updateAbsLogProcessJobForEndTimestamp(absLogProcessJobID);
            }
            
            proxyPL.endProcess(session);
            
        }
    }

    /**
     * Direct purchase orders for the apparel center supplier, grouped on customer
     * and fulfillment group. Each work order line gets its own purchase order line.
     */
    private void generatePOForDirectOrder(ProxyCallbackProgressListener proxyPL, ArrayList workOrderLinesStep4)
            throws ServerArchipelException {
        // The generator bean is used here only to look up the supplier product that gives each
        // line its purchase price.
        PurchaseRequestGenerator purchaseRequestGenerator = (PurchaseRequestGenerator) Main.getBean(PurchaseRequestGenerator.class);
        Iterator it = workOrderLinesStep4.iterator();
        // prevCustomer and prevFulfillmentGroup both start at -999, so the first line opens a
        // header unless its customer ID and fulfillment group are both -999.
        Customer prevCustomer = new Customer(-999);
        Integer prevFulfillmentGroup = -999;
        PurchaseOrderHeader po = new PurchaseOrderHeader(-1);
        StockRoomSupplier stockRoomSupplier = null;
        WorkOrderLine wol= null;
        // Every header in this method goes to the one supplier and stock room returned for the
        // apparel center; the product's own supplier, fetched below, only gives the currency.
        stockRoomSupplier = pdSupplier.getSupplierForApparelCenter();

        SupplierProduct supplierProduct = null;

        //bloc QualityGrade
        QualityGrade grade = pdQualityGrade.getQualityGradeForHighPriority(true, false);

        //bloc status
        long statusNewID = AppServer.getInstance().getStatusID("PO", "10", session.getLocale());
        long statusWaitingApprovalID = AppServer.getInstance().getStatusID("PO", "05", session.getLocale());
        Status statusNew = new Status(statusNewID); 
        Status statusWaitingApproval = new Status(statusWaitingApprovalID); 

        while (it.hasNext()) {
            wol = (WorkOrderLine) it.next();
            // Null entries are skipped without touching prevCustomer, so the next real line is
            // compared with the last processed one.
            if (wol == null) {
                continue;
            }
            
            // The apparel center supplier's product for this product and size gives the supplier
            // codes on the line; when none exists the codes stay null.
            SupplierProduct sp = pdSupplierProduct.getSupplierProductForSuppProdSize(stockRoomSupplier.getSupplier().getID(), wol.getProduct().getID(), wol.getSizeDefinition().getID());
            
            // A missing customer or fulfillment group is replaced by -1 on the objects themselves,
            // so the change test below and any later reader see -1 instead of null.
            if (wol.getWorkOrder().getCustomer() == null) {
                wol.getWorkOrder().setCustomer(new Customer(-1));
            }
            if (wol.getFulfillmentGroup() == null) {
                wol.setFulfillmentGroup(-1);
            }
            // A new header starts whenever the customer ID or fulfillment group differs from the
            // previous processed line; consecutive lines of the same pair share it. Sorted input
            // A/1, A/1, A/2, B/2 gives three headers.
            if (wol.getWorkOrder().getCustomer().getID() != prevCustomer.getID() ||
                wol.getFulfillmentGroup().intValue() != prevFulfillmentGroup.intValue()) {
                
                Supplier supplier = pdProduct.getSupplierInfo(wol.getProduct().getID());
                
                // When no supplier is known, the line is reported and skipped. Because
                // prevCustomer and prevFulfillmentGroup are not updated, the next line of the same
                // pair tries again to open a header.
                if (stockRoomSupplier == null || supplier == null) {
                    // With a log file the message goes into the purchase order table; without one,
                    // as when generatePOForPickedOrders runs on a fresh instance, it only reaches
                    // the progress listener.
                    if (logProcessing != null){
                        addPurchaseOrdersToLog(proxyPL, logProcessing, po, res1.getString("msgProduct") + wol.getProduct().getCode() + SPACE + res1.getString("msgSize") + wol.getSizeDefinition().getCode() + SPACE + res1.getString("msgNotDefinedSupp"));
                    } else {
                        addLineToLog(proxyPL,res1.getString("msgProduct") + wol.getProduct().getCode() + SPACE + res1.getString("msgSize") + wol.getSizeDefinition().getCode() + SPACE + res1.getString("msgNotDefinedSupp"));
                    }
                    continue;                    
                }
                Currency currency = supplier.getCurrency();
                // Each header starts with ID -1 and purchase order number -999 and takes its ID
                // from create below; the log row prints the purchase order number as it stands
                // after create.
                po = new PurchaseOrderHeader(-1);
                po.setPurchaseOrderNumber(-999);
                po.setSupplier(stockRoomSupplier.getSupplier());
                po.setBusinessUnit(session.getCurrentBusinessUnit());
                po.setStockRoom(stockRoomSupplier.getStockroom());
                po.setOrderDate(new Date(System.currentTimeMillis()));
                po.setOrderUser_id(session.getSysUserProfile().getID());
                // The requested date is the first line's needed date moved back by
                // defaultRequestedDelDays; with the setting at 3 it falls three days before the
                // needed date. Later lines on the same header do not change it.
                po.setRequestedDate(ABSUtil.getDatePlusDays(wol.getWorkOrder().getNeededDate(), -1 * defaultRequestedDelDays));
                po.setStatus(!stockRoomSupplier.getSupplier().isDisplayInactive() ? statusNew : statusWaitingApproval);
                po.setOrdertype(1); //personalized
                // Export, confirm, receiving and cancel dates take ABSUtil.getABSMaxDate, and the
                // matching user IDs and batch number take -999, the same starting values every
                // header in this class gets.
                po.setExportDate(ABSUtil.getABSMaxDate());
                po.setExportUser_id(-999);
                po.setExportBatchnumber(-999);
                po.setApprovalDate(new Date(System.currentTimeMillis()));
                po.setApprovalUser_id(session.getSysUserProfile().getID());


                po.setConfirmDate(ABSUtil.getABSMaxDate());
                po.setConfirmedUser_id(-999);
                po.setFirstReceivingDate(ABSUtil.getABSMaxDate());
                po.setLastReceivingDate(ABSUtil.getABSMaxDate());
                po.setCustomer(null);
                po.setCurrency(currency);
                // Origin 4 is shared by the approval-run headers; the picked-orders path uses 5.
                po.setOrigin(4);
                po.setCancelDate(ABSUtil.getABSMaxDate());
                po.setCancelUser_id(-999);
                po.setOrderAmount(0.0); //not yet known: update in POL
                po.setPlantCompany(null); //not needed
                po.setFinExpDate(null);
                po.setPurchaseorderType(stockRoomSupplier.getSupplier().getSupplierType());
                po.setSupplyingStockroom(stockRoomSupplier.getStockroom());
                po.setProcessedToWorkOrder(false);
                po.setDeliveryPointLinkId(null);
                po.setShipmentType(stockRoomSupplier.getSupplier().getShipmentType());

                // The header is inserted before any line so its ID exists for the lines; its
                // amount is rewritten after each line.
                po.setID(pdPurchaseOrderHeader.create(po));

                if (logProcessing != null){
                    addPurchaseOrdersToLog(proxyPL, logProcessing, po, null);
                } else {
                    addLineToLog(proxyPL,po.getPurchaseOrderNumber() + TAB + TAB + po.getSupplier().getSupplierNumber() + SPACE + po.getSupplier().getName());
                }
                
                
            }
            
            // The price lookup is done only when supplier, product and size are all present;
            // otherwise the line is priced at 0.
            if (stockRoomSupplier.getSupplier() != null && wol.getProduct() != null && wol.getSizeDefinition() != null) {
                supplierProduct = purchaseRequestGenerator.getSupplierProduct(stockRoomSupplier.getSupplier().getID(), wol.getProduct().getID(), wol.getSizeDefinition().getID(), true);
            } else {
                supplierProduct = null;
            }

            //bloc purchaseorderline
            PurchaseOrderLine pol = new PurchaseOrderLine(-1);
            pol.setPurchaseOrderHeader(po);
            pol.setProduct(wol.getProduct());
            pol.setSizeDefinition(wol.getSizeDefinition());
            pol.setQualityGrade(grade);
            pol.setSupplierProductCode(sp != null ? sp.getSupplierProductCode() : null);
            pol.setSupplierSizeCode(sp != null ? sp.getSupplierSizeCode() : null);
            // Each work order line gets its own purchase order line, all of it direct issue: 10
            // ordered and 2 cancelled gives 8 ordered, 0 for stock and 8 direct.
            pol.setQuantityOrdered(wol.getQuantityOrdered() - wol.getQuantityCancelled());
            
            pol.setQuantityOrderedStock(0);
            pol.setQuantityOrderedDirrectIssue(wol.getQuantityOrdered() - wol.getQuantityCancelled());
                
            pol.setQuantityReceived(0);
            pol.setQuantityCancelled(0);
            pol.setQuantityConfirmed(0);
            
            // The price is the supplier product's actual price, or 0 when there is no supplier
            // product or no actual price.
            pol.setPurchasePrice(supplierProduct != null && supplierProduct.getActualPrice() != null ? supplierProduct.getActualPrice().getPrice() : 0);
            
            pol.setConfirmedDate(ABSUtil.getABSMaxDate());
            pol.setConfirmationUser_id(-999);
            pol.setUniqueitem(false);
            pol.setRemark(wol.getInstructions());
            pol.setTaxCode(null);
            pol.setTurnoverGroup(null);
            pol.setPacking(0);
            pol.setFinExpDate(null);
            pol.setFinExpQtyOrdered(0);
            pol.setFinExpQtyCancelled(0);

            // Inserting the line first gives it the ID that the work order line is linked to
            // below.
            pol.setID(pdPurchaseOrderLine.create(pol));

            // Running total of quantity times price over the header's lines: 8 at 2.50 added to
            // 20.00 gives 40.00.
            po.setOrderAmount(po.getOrderAmount() + pol.getQuantityOrdered()*pol.getPurchasePrice());
            
            // Before each store, the header takes the system user ID and timestamp returned by
            // lockAndGetUpdateInfo, so it carries the row's current update info. The header is
            // therefore stored once per line, not once per header.
            POUpdateInfo poupd = pdPurchaseOrderHeader.lockAndGetUpdateInfo(po);
            po.setSystemUserID(poupd.getSystemUserID()); 
            po.setTimestamp(poupd.getTimestamp()); 
            pdPurchaseOrderHeader.store(po);
            
            // Writes the new purchase order line's ID into the work order line's
            // PURCHASEORDERLINE_ID column.
            pdWorkOrderLine.updateColumn("WORKORDERLINE", "WORKORDERLINE_ID", wol.getID(), "PURCHASEORDERLINE_ID", pol.getID(), java.sql.Types.NUMERIC);

            // For passive-stock products, the header's stock room gets a stock definition per item
            // and a reservation per grade for the line's grade, created if missing, and the
            // reservation's ordered and direct-issue quantities are updated. The work order's
            // ordered column is set to Y only when the stock definition ID is positive.
            if (wol.getProduct().isRecordPassiveStock()){
                
                long sdpiID = stockRoomService.createOrGetStockDefinitionPerItem(po.getStockRoom().getID(), pol.getProduct().getID(), pol.getSizeDefinition().getID(), -1, false, true);
                 if (sdpiID > 0) {
                    long srgID = stockRoomService.createOrGetStockReservationPerGrade(sdpiID, pol.getQualityGrade().getID(), true);
                     if (srgID > 0) {
                        pdStockReservationPerGrade.updateQtyOrderedDirectIssue(srgID, pol.getQuantityOrdered(), pol.getQuantityOrderedDirrectIssue(), pol.isUniqueitem() );
                    }

                    wol.getWorkOrder();
                    wol.getWorkOrder();
                    wol.getWorkOrder();

                    pdWorkOrder.updateColumn("WORKORDER", "WORKORDER_ID", wol.getWorkOrder().getID(), "ordered", "Y", java.sql.Types.VARCHAR);
                 }
            }           
            // Stored only after a line was written; these values drive the header change test for
            // the next line.
            prevCustomer = wol.getWorkOrder().getCustomer();
            prevFulfillmentGroup = wol.getFulfillmentGroup();
        }
    }

    /**
     * Step 5a: stock purchase orders per supplier and stockroom for the stock reservations
     * whose stock falls below the minimum quantity.
     * Step 5b: direct purchase orders per supplier for the remaining work order lines,
     * reusing purchase orders of step 5a where possible.
     *
     * @return the created purchase orders
     */
    public ArrayList generatePOForDeliveryOrder(ProxyCallbackProgressListener proxyPL, ArrayList workOrderLinesStep5a, ArrayList workOrderLinesStep5b)
            throws ServerArchipelException {
        // Three phases share the header list: step 5a creates stock headers, step 5b joins direct
        // lines onto them or adds new headers, and the list is then returned.
        PurchaseRequestGenerator purchaseRequestGenerator = (PurchaseRequestGenerator) Main.getBean(PurchaseRequestGenerator.class);
        Iterator it = workOrderLinesStep5a.iterator();
        ArrayList poList = new ArrayList();
        PurchaseOrderHeader po = new PurchaseOrderHeader(-1);
        PurchaseOrderLine pol = new PurchaseOrderLine(-1);
        // prevSupplier, prevStockRoom and prevSrg all start at ID -999, so the first qualifying
        // entry opens a header and a line unless its IDs equal -999.
        Supplier prevSupplier = new Supplier(-999); 
        StockRoom prevStockRoom = new StockRoom(-999); //init with invalid value
        SupplierProduct supplierProduct = null;
        WorkOrderLine wol = null;
        WorkOrderLine wolUpdate = null;

        // IDs of the non-null step 5a lines; the stock reservation query below runs only when
        // there is at least one.
        ArrayList wolIDs = new ArrayList();
        StockReservationPerGrade prevSrg = new StockReservationPerGrade(-999);

        //bloc status
        long statusNewID = AppServer.getInstance().getStatusID("PO", "10", session.getLocale());
        long statusWaitingApprovalID = AppServer.getInstance().getStatusID("PO", "05", session.getLocale());
        Status statusNew = new Status(statusNewID); 
        Status statusWaitingApproval = new Status(statusWaitingApprovalID); 

        //bloc QualityGrade
        QualityGrade grade = pdQualityGrade.getQualityGradeForHighPriority(true, false);

        Iterator itWOLUpdate = null;
        
        Supplier supplierDirect = null;
        Iterator itPO = null;
        
        while (it.hasNext()) {
            wol = (WorkOrderLine)it.next();
            if (wol == null) {
                continue;
            }            
            wolIDs.add(wol.getID());
        }
            
        
        if (wolIDs.size() > 0) {
            // Returns SrpgApparelCenter entries for those lines, each read below for supplier,
            // stock room, stock definition, quantities and the work order lines it covers; the
            // constant 4 is passed as is.
            ArrayList srgList = pdStockReservationPerGrade.getStockReservationPerGradeForApparelCenter(wolIDs, 4);
            Iterator itSrg = srgList.iterator();
            while (itSrg.hasNext()) {
                SrpgApparelCenter srgAC = (SrpgApparelCenter)itSrg.next();
                // Entries without supplier, stock definition or stock room are logged on a new
                // line and skipped, because the header and the minimum check below need all three.
                if (srgAC.getSupplier() == null || srgAC.getStockDefinitionPerItem() == null || srgAC.getStockRoom() == null) {
                    addLineToLog(proxyPL, logProcessing, "Product skipped " + res1.getString("msgProduct") + SPACE + srgAC.getProduct().getCode() + SPACE + res1.getString("msgSize") + SPACE + srgAC.getSizeDefinition().getCode() + " srgAC.getSupplier():= " + srgAC.getSupplier() + ", srgAC.getStockDefinitionPerItem()= " + srgAC.getStockDefinitionPerItem() + ", srgAC.getStockRoom()=" + srgAC.getStockRoom(), true);
                    continue;
                }
                
                supplierProduct = purchaseRequestGenerator.getSupplierProduct(srgAC.getSupplier().getID(), srgAC.getProduct().getID(), srgAC.getSizeDefinition().getID(), true);
                
                // Without a supplier product there is no price or minimum order quantity, so the
                // entry is reported and skipped.
                if (supplierProduct == null) {
                    addLineToLog(proxyPL, logProcessing, res1.getString("msgProduct") + SPACE + srgAC.getProduct().getCode() + SPACE + res1.getString("msgSize") + SPACE + srgAC.getSizeDefinition().getCode() + SPACE + res1.getString("msgNotDefinedSupp") + (srgAC.getSupplier() != null ? "(" + res1.getString("msgSupplier") + SPACE + srgAC.getSupplier().getSupplierNumber() + " - " + srgAC.getSupplier().getName() + ")" : ""));
                    continue;                        
                }

                // Projected stock is physical minus reserved plus already ordered, and an order is
                // placed only when it falls below the stock definition's minimum. With 30
                // physical, 20 reserved and 10 ordered the projection is 20, so a minimum of 50
                // orders and a minimum of 20 does not.
                if (srgAC.getQtyPhysicalOnStock() - srgAC.getQtyReserved() + srgAC.getQtyOrdererd() < srgAC.getStockDefinitionPerItem().getMinQtyNew()) {

                    //create or reuse po
                    //bloc purchaseorderheader                
                    if (prevSupplier.getID() != srgAC.getSupplier().getID() || 
                        prevStockRoom.getID() != srgAC.getStockRoom().getID()) {

                        //store the previous purchase order before starting a new one
                        if (po.getID() > 0 && po.getOrderAmount() > 0) {
                            // Only a header that was inserted and has a positive amount is written
                            // back; the starting header with ID -1 is never stored.
                            pdPurchaseOrderHeader.storeInfo(po);
                        }
                        po = new PurchaseOrderHeader(-1);
                        po.setPurchaseOrderNumber(-999);
                        po.setSupplier(srgAC.getSupplier());
                        po.setBusinessUnit(session.getCurrentBusinessUnit());
                        po.setStockRoom(srgAC.getStockRoom());
                        po.setOrderDate(new Date(System.currentTimeMillis()));
                        po.setOrderUser_id(session.getSysUserProfile().getID());
                        po.setRequestedDate(ABSUtil.getDatePlusDays(srgAC.getWorkOrder().getNeededDate(), -1 * defaultRequestedDelDays));
                        // Code 10 unless the supplier's isDisplayInactive flag is set, then code
                        // 05.
                        po.setStatus(!srgAC.getSupplier().isDisplayInactive() ? statusNew : statusWaitingApproval);
                        // Buyer code AC gives order type 2, anything else gives 0; lines on type 2
                        // headers get no remark, no turnover group and packing 0.
                        po.setOrdertype("AC".equals(srgAC.getBuyerCode()) ? 2 : 0);
                        po.setExportDate(ABSUtil.getABSMaxDate());
                        po.setExportUser_id(-999);
                        po.setExportBatchnumber(-999);
                        po.setApprovalDate(new Date(System.currentTimeMillis()));
                        po.setApprovalUser_id(session.getSysUserProfile().getID());
                        po.setConfirmDate(ABSUtil.getABSMaxDate());
                        po.setConfirmedUser_id(-999);
                        po.setFirstReceivingDate(ABSUtil.getABSMaxDate());
                        po.setLastReceivingDate(ABSUtil.getABSMaxDate());
                        po.setCustomer(null);
                        po.setCurrency(srgAC.getSupplier().getCurrency());
                        po.setOrigin(4);
                        po.setCancelDate(ABSUtil.getABSMaxDate());
                        po.setCancelUser_id(-999);
                        po.setOrderAmount(0.0); //not yet known: update in POL
                        po.setPlantCompany(null); //not needed
                        po.setFinExpDate(null);
                        po.setPurchaseorderType(srgAC.getSupplier().getSupplierType());
                        // Supplier type 0 leaves the supplying stock room null; any other type
                        // uses the entry's stock room.
                        po.setSupplyingStockroom(srgAC.getSupplier().getSupplierType() == 0 ? null : srgAC.getStockRoom()); //for suppliertype = external
                        po.setProcessedToWorkOrder(false);
                        po.setDeliveryPointLinkId(null);
                        po.setID(pdPurchaseOrderHeader.create(po));
                        // Added to the returned list as soon as it is inserted, so step 5b can
                        // find it by supplier.
                        poList.add(po);
                        addPurchaseOrdersToLog(proxyPL, logProcessing, po, null);
                        prevSupplier = srgAC.getSupplier();
                        prevStockRoom = srgAC.getStockRoom();
                    }
                    
                    //bloc purchaseorderline
                    if (prevSrg.getID() != srgAC.getStockReservationPerGrade().getID()) { //only once for every stock reservation per grade
                        
                        // The shortfall to the minimum: a minimum of 50 with a projection of 20
                        // gives 30.
                        long qtyRequested = srgAC.getStockDefinitionPerItem().getMinQtyNew() - (srgAC.getQtyPhysicalOnStock() - srgAC.getQtyReserved() + srgAC.getQtyOrdererd());
                        // Minimum order quantity divided by box quantity; the cast to double keeps
                        // the fraction before ABSUtil.roundUp, and 24 over a box quantity of 12
                        // gives 2.
                        long qtySupplierProduct = ABSUtil.roundUp(   (double)    supplierProduct.getMinOrderQty() / supplierProduct.getBoxQuantity()   );
                    
                         pol = new PurchaseOrderLine(-1);                        
                         pol.setPurchaseOrderHeader(po);
                         pol.setProduct(srgAC.getProduct());
                         pol.setSizeDefinition(srgAC.getSizeDefinition());
                         pol.setQualityGrade(grade);
                         pol.setSupplierProductCode(supplierProduct.getSupplierProductCode());
                         pol.setSupplierSizeCode(supplierProduct.getSupplierSizeCode());
                                // The stock quantity is exactly the shortfall; the direct-issue
                                // part is the entry's summed work order line quantity when
                                // getDeliverFrom returns 1L, otherwise 0.
                                pol.setQuantityOrderedStock((int)qtyRequested); 
                                pol.setQuantityOrderedDirrectIssue(wol.getWorkOrder().getDeliverFrom() == 1L ? (int)srgAC.getSumWolOrdered() : 0);
                                // The total is the larger of shortfall and rounded minimum, plus
                                // direct issue: shortfall 30, minimum 2 and direct 5 give 35;
                                // shortfall 1, minimum 2 and direct 0 give 2.
                                pol.setQuantityOrdered((int)(Math.max(qtyRequested, qtySupplierProduct) + pol.getQuantityOrderedDirrectIssue()));
                         pol.setQuantityReceived(0);
                         pol.setQuantityCancelled(0);
                         pol.setQuantityConfirmed(0);
                         pol.setPurchasePrice(supplierProduct.getActualPrice() != null ? supplierProduct.getActualPrice().getPrice() : 0);
                         pol.setConfirmedDate(ABSUtil.getABSMaxDate());
                         pol.setConfirmationUser_id(-999);
                         pol.setUniqueitem(false);
                         pol.setRemark(po.getOrdertype() == 2 ? null : supplierProduct.getRemark());
                         pol.setTaxCode(null);
                         pol.setTurnoverGroup(po.getOrdertype() == 2 ? null : supplierProduct.getTurnoverGroup());
                         pol.setPacking(po.getOrdertype() == 2 ? 0 : supplierProduct.getPacking()); 
                         pol.setFinExpDate(null);
                         pol.setFinExpQtyOrdered(0);
                         pol.setFinExpQtyCancelled(0);
                         pol.setID(pdPurchaseOrderLine.create(pol));
                        // The line is also kept in the header's line list, which step 5b scans to
                        // add quantities onto a line with matching product and size.
                        if (po.getAllPurchaseOrderLines() == null) {
                            po.setAllPurchaseOrderLines(new ArrayList());
                        }
                        po.getAllPurchaseOrderLines().add(pol);

                         po.setOrderAmount(po.getOrderAmount() + pol.getQuantityOrdered()*pol.getPurchasePrice());
                           
                        // Same lock-then-store sequence as for direct orders, so the header amount
                        // is persisted after every line.
                        POUpdateInfo poupd = pdPurchaseOrderHeader.lockAndGetUpdateInfo(po);
                        po.setSystemUserID(poupd.getSystemUserID());
                        po.setTimestamp(poupd.getTimestamp());
                        pdPurchaseOrderHeader.store(po);
                        // Every work order line covered by the entry is linked to this one
                        // purchase order line.
                        itWOLUpdate = srgAC.getWorkOrderLines().iterator();
                        while (itWOLUpdate.hasNext()) {
                            wolUpdate =(WorkOrderLine)itWOLUpdate.next();
                            pdWorkOrderLine.updateColumn("WORKORDERLINE", "WORKORDERLINE_ID", wolUpdate.getID(), "PURCHASEORDERLINE_ID", pol.getID(), java.sql.Types.NUMERIC);
                        }
                        
                        // Same passive-stock update as for direct orders, except that
                        // createOrGetStockDefinitionPerItem gets false as its last argument.
                        if (pol.getProduct() != null && pol.getProduct().isRecordPassiveStock()) {

                            long sdpiID = stockRoomService.createOrGetStockDefinitionPerItem(po.getStockRoom().getID(), pol.getProduct().getID(), pol.getSizeDefinition().getID(), -1, false, false);
                            if (sdpiID > 0) {
                                long srgID = stockRoomService.createOrGetStockReservationPerGrade(sdpiID, pol.getQualityGrade().getID(), true);
                                if (srgID > 0) {
                                   pdStockReservationPerGrade.updateQtyOrderedDirectIssue(srgID, pol.getQuantityOrdered(), pol.getQuantityOrderedDirrectIssue(), pol.isUniqueitem()); 
                               }

                                pdWorkOrder.updateColumn("WORKORDER", "WORKORDER_ID", wol.getWorkOrder().getID(), "ordered", "Y", java.sql.Types.VARCHAR);
                            }
                        }
                        
                        // Remembering the entry's reservation means that a directly following
                        // entry for the same reservation adds no second line; only consecutive
                        // repeats are caught.
                        prevSrg = srgAC.getStockReservationPerGrade();
                    }
                        
                    
                } else {
                    // When stock suffices, no line is written; without an open header the loop
                    // moves straight on.
                    if (prevSupplier.getID() == -999 && prevStockRoom.getID() == -999) {
                        continue;
                    }
                } //sufficient stock
            } //end srgAC
        }

        it = workOrderLinesStep5b.iterator();
        // po is cleared so that, if the first step 5b line has no supplier, addPurchaseOrdersToLog
        // gets null and writes no row.
        po = null;

        boolean foundPO = false;
        boolean foundPOL = false;
        
        //group step 5b) direct
        while (it.hasNext()) {
            // Both flags restart for each line: foundPO records that a header of the same supplier
            // exists, foundPOL that such a header already had a line for this product and size.
            foundPO = false;
            foundPOL = false;
            wol= (WorkOrderLine) it.next();
            if (wol == null) {
                continue;
            }
                        
            try {
                // The lookup uses the processing stock room ID or -1, and passes the customer ID
                // only for customer-owned work orders, -1 otherwise. When it returns null, the
                // product's supplier info is used with the processing stock room as its supplying
                // stock room.
                supplierDirect = pdSupplier.getSupplierForWorkOrderLine(wol.getWorkOrder().getProcessingStockRoom() != null ?  wol.getWorkOrder().getProcessingStockRoom().getID() : -1, wol.getProduct().getID(), wol.getWorkOrder().isCustomerOwned(), wol.getWorkOrder().isCustomerOwned() ? wol.getWorkOrder().getCustomer().getID() : -1, wol.getSizeDefinition().getID());
                if (supplierDirect == null) {
                    supplierDirect = pdProduct.getSupplierInfo(wol.getProduct().getID());
                    supplierDirect.setSupplyingStockroom(wol.getWorkOrder().getProcessingStockRoom());
                }
            } catch (Exception e) {
                // a failed lookup leaves supplierDirect unchanged
            }
            
            // A line with no supplier is logged twice, as a skipped product on a new line and as a
            // remark row after the current header, and gets no purchase order.
            if (supplierDirect == null) {
                addLineToLog(proxyPL,logProcessing, "Product skipped : " + wol.getProduct().getCode() + SPACE + res1.getString("msgSize") + SPACE + wol.getSizeDefinition().getCode() + ". Cause: no supplier found " , true);
                addPurchaseOrdersToLog(proxyPL,logProcessing, po, res1.getString("msgProduct") + wol.getProduct().getCode() + SPACE + res1.getString("msgSize") + wol.getSizeDefinition().getCode() + SPACE + res1.getString("msgNotDefinedSupp"));
                continue;
            }

            //add the line to an existing purchase order of the same supplier
            if (ssAPPARELEXPORTLAYOUT != 1) {
                itPO = poList.iterator();
                while (itPO.hasNext()) {
                    po = (PurchaseOrderHeader) itPO.next();
                    if (po.getSupplier().getID() == supplierDirect.getID()) {
                        foundPO = true;
                        itWOLUpdate = po.getAllPurchaseOrderLines().iterator();
                        while (itWOLUpdate.hasNext()) {
                            pol =(PurchaseOrderLine)itWOLUpdate.next();
                            if (pol.getProduct().getID() == wol.getProduct().getID() && pol.getSizeDefinition().getID() == wol.getSizeDefinition().getID()) {
                                // Direct issue and total both grow by ordered minus cancelled:
                                // adding a work order line of 6 ordered and 1 cancelled to a
                                // purchase order line of 30 makes it 35, with direct issue up by
                                // 5.
                                pol.setQuantityOrderedDirrectIssue(pol.getQuantityOrderedDirrectIssue() + wol.getQuantityOrdered() - wol.getQuantityCancelled());
                                pol.setQuantityOrdered(pol.getQuantityOrdered() + wol.getQuantityOrdered() - wol.getQuantityCancelled());
                                
                                po.setOrderAmount(po.getOrderAmount() + pol.getQuantityOrderedDirrectIssue()*pol.getPurchasePrice());
                                // Header and line are written with storeInfo, without the
                                // lockAndGetUpdateInfo step used when step 5a lines were created.
                                pdPurchaseOrderHeader.storeInfo(po);
                                
                                foundPOL = true;
                                pdPurchaseOrderLine.storeInfo(pol);
                                pdWorkOrderLine.updateColumn("WORKORDERLINE", "WORKORDERLINE_ID", wol.getID(), "PURCHASEORDERLINE_ID", pol.getID(), java.sql.Types.NUMERIC);

                            }
                        }
                        if (!foundPOL) {
                            createPurchaseOrderLineDirect(wol, po, supplierDirect, grade, purchaseRequestGenerator);
                        }
                    }
                }
            }
            // When no header of this supplier exists, a new one is built, inserted, logged and
            // given its one line, then added to the list so that later step 5b lines of the same
            // supplier join it.
            if (!foundPO) {
                //create new PO with pol (always)
                po = createPurchaseOrderDirect(wol, supplierDirect);
                pdPurchaseOrderHeader.create(po);
                addPurchaseOrdersToLog(proxyPL, logProcessing, po, null);
                pol = createPurchaseOrderLineDirect(wol, po, supplierDirect, grade, purchaseRequestGenerator);
                // createPurchaseOrderLineDirect leaves the header amount alone, so the line's
                // quantity times price is added here.
                po.setOrderAmount(po.getOrderAmount() + pol.getQuantityOrdered()*pol.getPurchasePrice());
                
                pdPurchaseOrderHeader.storeInfo(po);
                poList.add(po);
                
            }
            
            // Same passive-stock update as above, but both quantity arguments are the line's
            // direct-issue quantity.
            if (wol.getProduct().isRecordPassiveStock()) {

                long sdpiID = stockRoomService.createOrGetStockDefinitionPerItem(po.getStockRoom().getID(), pol.getProduct().getID(), pol.getSizeDefinition().getID(), -1, false, true);
                 if (sdpiID > 0) {
                    long srgID = stockRoomService.createOrGetStockReservationPerGrade(sdpiID, pol.getQualityGrade().getID(), true);
                     if (srgID > 0) {
                        pdStockReservationPerGrade.updateQtyOrderedDirectIssue(srgID, pol.getQuantityOrderedDirrectIssue(), pol.getQuantityOrderedDirrectIssue(), pol.isUniqueitem());
                    }

                    wol.getWorkOrder();
                    wol.getWorkOrder();
                    wol.getWorkOrder();

                    pdWorkOrder.updateColumn("WORKORDER", "WORKORDER_ID", wol.getWorkOrder().getID(), "ordered", "Y", java.sql.Types.VARCHAR);
                 }
            }
        }        
        // Holds every header created in step 5a and step 5b, in creation order.
        return poList;
    }

    /**
     * Entry point for picked work orders: it sets up a listener with a logger under the given
     * dialog code, writes the report heading and delegates to the private overload. Any exception
     * goes to ExceptionHandlerServer.handle, and endProcess runs in every case.
     */
    public void generatePOForPickedOrders(CallbackObject pl, ArrayList workOrders, String dialogCode) throws ServerArchipelException {
        ProxyCallbackProgressListenerWithLogger proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "GeneratePOForPickedOrders", session, true);
        try {
            proxyPL.startProcess();
            proxyPL.setNoOfUnitsBar(workOrders.size());
            addLineToLog(proxyPL, res1.getString("titleGeneratePurchaseOrders"));
            addLineToLog(proxyPL, res1.getString("msgApprove_Date_Time") + TAB + sdf.format(Calendar.getInstance().getTime()));
            addLineToLog(proxyPL, res1.getString("msgSystem_User") + TAB + TAB + session.getSysUserProfile().getFullName());
            addLineToLog(proxyPL, res1.getString("msgPurchaseOrder") + TAB + res1.getString("msgSupplier") + TAB + TAB + TAB + res1.getString("msgWorkOrder"));
            // An 80-character dash line under the column titles.
            addLineToLog(proxyPL, ABSUtil.LeftPad("", LINE_LENGTH, '-'));

            generatePOForPickedOrders(proxyPL, workOrders);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                // This run opens no log file; logProcessing is non-null only if
                // approveWorkOrderAndGeneratePO ran earlier on the same instance, and that file is
                // then closed here.
                if (logProcessing != null){
                    logProcessing.end();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
            }

            proxyPL.endProcess(session);
        }
    }

    /* The ordered quantity in the srg is used to calculate the quantity to purchase */
    private void generatePOForPickedOrders(ProxyCallbackProgressListener proxyPL, ArrayList workOrders) throws ServerArchipelException {
        // Work orders are split first: apparel center work orders go through
        // generatePOForDirectOrder, and the rest through the stock reservations of their lines.
        ArrayList poList = new ArrayList<PurchaseOrderHeader>();
        PurchaseRequestGenerator purchaseRequestGenerator = (PurchaseRequestGenerator) Main.getBean(PurchaseRequestGenerator.class);

        PurchaseOrderHeader po = new PurchaseOrderHeader(-1);
        PurchaseOrderLine pol = new PurchaseOrderLine(-1);
        Supplier prevSupplier = new Supplier(-999);
        StockRoom prevStockRoom = new StockRoom(-999); //init with invalid value
        SupplierProduct supplierProduct = null;
        WorkOrder wo = null;
        WorkOrderLine wolUpdate = null;

        // woIDs holds IDs of work orders with at least one line outside the apparel center test;
        // woACs holds work orders with at least one fulfillment group 1 or 3 line that has direct
        // embroidery emblems. One work order can be in both.
        ArrayList woIDs = new ArrayList();
        ArrayList woACs = new ArrayList();
        // allWOs collects logged work order numbers joined by * to decide whether a continuation
        // row of work order numbers is written; poChanged suppresses that row right after a new
        // header.
        String allWOs = "";
        boolean poChanged = false;

        // Product and size of the last written line; a line is written only when either changes
        // between consecutive entries.
        long prevProductID = -1;
        long prevSizeID = -1;
        long crtProductID = -1;
        long crtSizeID = -1;

        // Only status code 10 is looked up, so picked-order headers never get the waiting-approval
        // status, whatever the supplier's flag.
        long statusID = AppServer.getInstance().getStatusID("PO", "10", session.getLocale());
        Status status = new Status(statusID);

        QualityGrade grade = pdQualityGrade.getQualityGradeForHighPriority(true, false);
        
        Iterator it = workOrders.iterator();
        Iterator itWOLUpdate = null;
        
        boolean woToGeneratePO = false;
        while (it.hasNext()) {
            wo = (WorkOrder)it.next();
            woToGeneratePO = true;
            try {
                // A RecordChangedException is reported with the user and time from its update
                // info, and that work order is skipped. Any other ServerArchipelException rolls
                // back the transaction and ends the whole run.
                pdWorkOrder.checkTimestamp(wo);

            } catch (RecordChangedException rcEx) {
                String username = null;
                try {
                    // The user name is only a detail of the message; when it cannot be read, the
                    // message is built without it.
                    username = AppServer.getInstance().getSysUserName(rcEx.getPOUpdateInfo().getSystemUserID());
                } catch (Exception exxx) {
                    username = null;
                }
                proxyPL.setErrorMessage(
                        "ERROR: " + res1.getString("msgWorkOrder_already_generating_P_O") + " " + wo.getWorkOrderNumber()
                        + " " + res1.getString("msgWorkOrder_already_generating_P_1")
                        + " " + rcEx.getPOUpdateInfo().getTimestamp()
                        + (username != null ? " " + res1.getString("msgWorkOrder_already_generating_P_2") + " " + username + " " : "")
                        + res1.getString("msgWorkOrder_already_generating_P_3"));

                woToGeneratePO = false;
            } catch (ServerArchipelException sae) {
                // The transaction is rolled back and the failure rethrown with the
                // already-generating message text.
                Transaction.rollback();
                throw new ServerArchipelException(res1.getString("msgWorkOrder_already_generating_P_O"), sae.getOriginalMessage());
            }

            if (woToGeneratePO) {
                //workorderlines
                ArrayList lines = pdWorkOrderLine.loadAll(wo.getID());
                // A work order without lines only advances the progress bar, and this is the only
                // place where this method moves it.
                if (lines == null || lines.size() == 0) {
                    proxyPL.incrementBar();
                    continue;
                } else {
                    //Apparel Center logic
                    Iterator it2 = lines.iterator();
                    while (it2.hasNext()) {
                        WorkOrderLine wol = (WorkOrderLine)it2.next();
                        // The fulfillment group here is read from the product, not from the work
                        // order line.
                        int fulfillmentGroup = pdProduct.getFulfillmentGroup(wol.getProduct().getID());
                        
                        if ((fulfillmentGroup == 1 || fulfillmentGroup == 3) &&
                            pdWorkOrderLineEmblem.existsEmblemsDirectEmbroidery(wol.getID())) {
                            if (!woACs.contains(wo)) {
                                woACs.add(wo);
                            }
                        } else {
                            if (!woIDs.contains(wo.getID())) {
                                woIDs.add(wo.getID());
                            }
                        }
                    }
                }
            }
        }

        // Apparel center work orders have their lines reloaded, each fully loaded and linked to
        // its work order, then sorted by customer and fulfillment group as
        // generatePOForDirectOrder needs. updateWorkOrderForAC is then called with the work order
        // list.
        if (woACs != null && woACs.size() > 0) {

            ArrayList wolACs = new ArrayList();
            Iterator itAC = woACs.iterator();
            while (itAC.hasNext()) {
                WorkOrder w = (WorkOrder)itAC.next();
                ArrayList lines = pdWorkOrderLine.loadAll(w.getID());
                if (lines == null || lines.size() <= 0) {
                    continue;
                }

                Iterator itWol = lines.iterator();
                while (itWol.hasNext()) {
                    WorkOrderLine wol = (WorkOrderLine)itWol.next();
                    pdWorkOrderLine.load(wol);
                    wol.setWorkOrder(w);
                    wolACs.add(wol);
                }
            }

            Collections.sort(wolACs, new WOLApparelCenterComparator());
            // A second table heading with order type and remark columns, matching the rows that
            // generatePOForDirectOrder writes.
            addLineToLog(proxyPL, NEWLINE);
            addLineToLog(proxyPL, res1.getString("msgPurchaseOrder") + TAB + res1.getString("msgSupplier") + TAB + TAB + res1.getString("msgOrderType") + TAB + TAB + res1.getString("msgRemark"));
            addLineToLog(proxyPL, ABSUtil.LeftPad("", LINE_LENGTH, '-'));
            generatePOForDirectOrder(proxyPL, wolACs);
            pdWorkOrder.updateWorkOrderForAC(woACs);
        }
        if (woIDs != null && woIDs.size() > 0) {
            // One query returns entries for all collected work order IDs; the grouping below
            // relies on entries of the same supplier and stock room, and of the same product and
            // size, following each other.
            ArrayList srgList = pdStockReservationPerGrade.getStockReservationPerGradeForPickedOrdersAC(woIDs);
            Iterator itSrg = srgList.iterator();
            while (itSrg.hasNext()) {
                SrpgApparelCenter srgAC = (SrpgApparelCenter)itSrg.next();
                // Entries without supplier or stock room are logged with their values and skipped.
                if (srgAC.getSupplier() == null || srgAC.getStockRoom() == null) {
                    addLineToLog(proxyPL, "Product skipped " + res1.getString("msgProduct") + SPACE + srgAC.getProduct().getCode() + SPACE + 
                                res1.getString("msgSize") + SPACE + srgAC.getSizeDefinition().getCode() + SPACE  + " Supplier(" + ")= " + 
                                (srgAC.getSupplier() == null ? "null " : srgAC.getSupplier().getSupplierNumber()) + SPACE + ", StockRoom(" + ")=" + 
                                (srgAC.getStockRoom() == null ? "null " : srgAC.getStockRoom().getID()) + SPACE + ", QtyOrdererd(" + ")=" + 
                                srgAC.getQtyOrdererd() + ", WorkOrder.WorkOrderNumber(" + ")=" + srgAC.getWorkOrder().getWorkOrderNumber());
                    continue;
                }
                supplierProduct = purchaseRequestGenerator.getSupplierProduct(srgAC.getSupplier().getID(), srgAC.getProduct().getID(), srgAC.getSizeDefinition().getID(), true);
                // A missing supplier product is only reported; the entry is still ordered, with
                // null codes, price 0 and a rounded minimum taken from 1.
                if (supplierProduct == null) {
                    addLineToLog(proxyPL, res1.getString("msgProduct") + SPACE + srgAC.getProduct().getCode() + SPACE + res1.getString("msgSize") + SPACE + srgAC.getSizeDefinition().getCode() + SPACE + res1.getString("msgNotDefinedSupp") + (srgAC.getSupplier() != null ? "(" + res1.getString("msgSupplier") + SPACE + srgAC.getSupplier().getSupplierNumber() + " - " + srgAC.getSupplier().getName() + ")" : ""));
                }
                // Only entries with a positive ordered quantity produce a line; the others are
                // logged as skipped.
                if (srgAC.getQtyOrdererd() > 0) {
                    //create or reuse po
                    //bloc purchaseorderheader                
                    if (prevSupplier.getID() != srgAC.getSupplier().getID() ||
                        prevStockRoom.getID() != srgAC.getStockRoom().getID()) {
                        
                        //store the previous purchase order before starting a new one
                        if (po.getID() > 0 && po.getOrderAmount() > 0) {
                            pdPurchaseOrderHeader.storeInfo(po);
                        }
                        // Set on each new header so that no continuation row of work order numbers
                        // is written for its first line.
                        poChanged = true;
                        po = new PurchaseOrderHeader(-1);
                        po.setPurchaseOrderNumber(-999);
                        po.setSupplier(srgAC.getSupplier());
                        po.setBusinessUnit(session.getCurrentBusinessUnit());
                        po.setStockRoom(srgAC.getStockRoom());
                        po.setOrderDate(new Date(System.currentTimeMillis()));
                        po.setOrderUser_id(session.getSysUserProfile().getID());
                        // Needed date of the entry's work order moved back by
                        // defaultRequestedDelDays.
                        po.setRequestedDate(ABSUtil.getDatePlusDays(srgAC.getWorkOrder().getNeededDate(), -1 * defaultRequestedDelDays));
                        po.setStatus(status);
                        po.setOrdertype("AC".equals(srgAC.getBuyerCode()) ? 2 : 0);
                        po.setExportDate(ABSUtil.getABSMaxDate());
                        po.setExportUser_id(-999);
                        po.setExportBatchnumber(-999);
                        po.setApprovalDate(new Date(System.currentTimeMillis()));
                        po.setApprovalUser_id(session.getSysUserProfile().getID());
                        po.setConfirmDate(ABSUtil.getABSMaxDate());
                        po.setConfirmedUser_id(-999);
                        po.setFirstReceivingDate(ABSUtil.getABSMaxDate());
                        po.setLastReceivingDate(ABSUtil.getABSMaxDate());
                        po.setCustomer(null);
                        po.setCurrency(srgAC.getSupplier().getCurrency());
                        // Origin 5 here, against 4 in the other paths.
                        po.setOrigin(5);
                        po.setCancelDate(ABSUtil.getABSMaxDate());
                        po.setCancelUser_id(-999);
                        po.setOrderAmount(0); //not yet known: update in POL
                        po.setPlantCompany(null); //not needed
                        po.setFinExpDate(null);
                        po.setPurchaseorderType(srgAC.getSupplier().getSupplierType());
                        // For supplier types other than 0, the supplying stock room comes from the
                        // supplier itself, not from the entry's stock room as in step 5a.
                        po.setSupplyingStockroom(srgAC.getSupplier().getSupplierType() == 0 ? null : srgAC.getSupplier().getSupplyingStockroom()); //for suppliertype = external
                        po.setProcessedToWorkOrder(false);
                        po.setDeliveryPointLinkId(null);

                        po.setID(pdPurchaseOrderHeader.create(po));
                        
                        poList.add(po);
                        // The header row also lists the work order numbers of the entry that
                        // opened it.
                        addLineToLog(proxyPL, po.getPurchaseOrderNumber() + TAB + TAB + po.getSupplier().getSupplierNumber() + SPACE  + po.getSupplier().getName() + TAB + srgAC.getWorkOrderNumbersForLog());
                                                
                        prevSupplier = srgAC.getSupplier();
                        prevStockRoom = srgAC.getStockRoom();
                    }
                    // A new line is written only when product or size differs from the previous
                    // written line; a following entry for the same product and size adds nothing.
                    if (srgAC.getProduct().getID() != prevProductID || srgAC.getSizeDefinition().getID() != prevSizeID) {
                        // allWOs is seeded with the first work order number, so the first line
                        // never writes a continuation row.
                        if (allWOs.isEmpty()) {
                            allWOs = srgAC.getWorkOrder().getWorkOrderNumber() + "";
                        }
                        
                        // A continuation row lists the entry's work order numbers under the work
                        // order column, prefixed with a comma when they already contain one. It is
                        // written only when this work order's number is not yet in allWOs and no
                        // new header was just opened.
                        if (!allWOs.contains(srgAC.getWorkOrder().getWorkOrderNumber() + "") && !poChanged) {
                             addLineToLog(proxyPL,TAB + TAB + TAB + TAB + TAB + ((srgAC.getWorkOrderNumbersForLog() != null && srgAC.getWorkOrderNumbersForLog().contains(",")) ? ", " : "") + srgAC.getWorkOrderNumbersForLog());                            
                        }
                        poChanged = false;
                        allWOs += "*" + srgAC.getWorkOrderNumbersForLog();

                        // The purchase quantity is the larger of the entry's ordered quantity and
                        // the rounded minimum over box quantity: ordered 3 with minimum 24 and box
                        // 12 gives 3, and ordered 1 gives 2.
                        long qtyRequested = srgAC.getQtyOrdererd();
                        long qtySupplierProduct = ABSUtil.roundUp(supplierProduct != null ? (double) supplierProduct.getMinOrderQty() / supplierProduct.getBoxQuantity() : 1);

                        pol = new PurchaseOrderLine(-1);
                        pol.setPurchaseOrderHeader(po);
                        pol.setProduct(srgAC.getProduct());
                        pol.setSizeDefinition(srgAC.getSizeDefinition());
                        pol.setQualityGrade(grade);
                        pol.setSupplierProductCode(po.getOrdertype() == 2 ? null : supplierProduct != null ? supplierProduct.getSupplierProductCode() : null);
                        pol.setSupplierSizeCode(po.getOrdertype() == 2 ? null : supplierProduct != null ? supplierProduct.getSupplierSizeCode() : null);
                        pol.setQuantityOrderedStock((int) Math.max(qtyRequested, qtySupplierProduct));
                        //all issues are from stock         
                        pol.setQuantityOrderedDirrectIssue(0);
                        // The total equals the stock quantity, since direct issue is 0.
                        pol.setQuantityOrdered(pol.getQuantityOrderedStock() + pol.getQuantityOrderedDirrectIssue());
                        pol.setQuantityReceived(0);
                        pol.setQuantityCancelled(0);
                        pol.setQuantityConfirmed(0);
                        pol.setPurchasePrice(supplierProduct != null && supplierProduct.getActualPrice() != null ? supplierProduct.getActualPrice().getPrice() : 0);
                        pol.setConfirmedDate(ABSUtil.getABSMaxDate());
                        pol.setConfirmationUser_id(-999);
                        pol.setUniqueitem(false);
                        pol.setRemark(po.getOrdertype() == 2 ? null : supplierProduct != null ? supplierProduct.getRemark() : null);
                        pol.setTaxCode(null);
                        pol.setTurnoverGroup(po.getOrdertype() == 2 ? null : supplierProduct != null ? supplierProduct.getTurnoverGroup() : null);
                        pol.setPacking(po.getOrdertype() == 2 ? 0 : supplierProduct != null ? supplierProduct.getPacking() : 0);
                        pol.setFinExpDate(null);
                        pol.setFinExpQtyOrdered(0);
                        pol.setFinExpQtyCancelled(0);

                        pol.setID(pdPurchaseOrderLine.create(pol));


                        if (po.getAllPurchaseOrderLines() == null) {
                            po.setAllPurchaseOrderLines(new ArrayList());
                        }
                        po.getAllPurchaseOrderLines().add(pol);
                        
                        po.setOrderAmount(po.getOrderAmount() + pol.getQuantityOrdered() * pol.getPurchasePrice());
                        // Unlike the approval paths, the header amount is written with storeInfo
                        // after each line, without the lock step.
                        pdPurchaseOrderHeader.storeInfo(po);

                        // Every work order line covered by the entry is linked to this purchase
                        // order line; each one whose product records passive stock also sets its
                        // own work order's ordered column to Y. No stock reservation quantities
                        // are updated in this path.
                        itWOLUpdate = srgAC.getWorkOrderLines().iterator();
                        while (itWOLUpdate.hasNext()) {
                            wolUpdate = (WorkOrderLine)itWOLUpdate.next();
                            pdWorkOrderLine.updateColumn("WORKORDERLINE", "WORKORDERLINE_ID", wolUpdate.getID(), "PURCHASEORDERLINE_ID", pol.getID(), java.sql.Types.NUMERIC);
                            if (wolUpdate.getProduct() != null && wolUpdate.getProduct().isRecordPassiveStock()) {
                                srgAC.getWorkOrder();
                                srgAC.getWorkOrder();
                                srgAC.getWorkOrder();
                                pdWorkOrder.updateColumn("WORKORDER", "WORKORDER_ID", wolUpdate.getWorkOrder().getID(), "ordered", "Y", java.sql.Types.VARCHAR);
                            }
                        }
                        // Remembered so that the next entry with the same product and size adds no
                        // line.
                        prevProductID = srgAC.getProduct().getID();
                        prevSizeID = srgAC.getSizeDefinition().getID();
                    }
                } else {
                    // Entries with a zero or negative ordered quantity are reported with supplier,
                    // stock room, quantity and work order number, and get no line.
                    addLineToLog(proxyPL, "Product skipped " + res1.getString("msgProduct") + SPACE + srgAC.getProduct().getCode() + SPACE + 
                                res1.getString("msgSize") + SPACE + srgAC.getSizeDefinition().getCode() + SPACE  + " Supplier(" + ")= " + 
                                (srgAC.getSupplier() == null ? "null " : srgAC.getSupplier().getSupplierNumber()) + SPACE + ", StockRoom(" + ")=" + 
                                (srgAC.getStockRoom() == null ? "null " : srgAC.getStockRoom().getID()) + SPACE + ", QtyOrdererd(" + ")=" + 
                                srgAC.getQtyOrdererd() + ", WorkOrder.WorkOrderNumber(" + ")=" + srgAC.getWorkOrder().getWorkOrderNumber());
                    if (prevSupplier.getID() == -999 && prevStockRoom.getID() == -999) {
                    }
                }
            }
        }
    }




    /**
     * Builds, but does not insert, a direct header for one supplier; the caller inserts it and
     * adds its lines. The stock room is the supplier's supplying stock room, which the step 5b
     * fallback sets to the processing stock room. Status and order type follow the step 5a rules,
     * with the buyer code read from the supplier.
     */
    private PurchaseOrderHeader createPurchaseOrderDirect(WorkOrderLine wol, Supplier supplierDirect) throws ServerArchipelException {
        long statusNewID = AppServer.getInstance().getStatusID("PO", "10", session.getLocale());
        long statusWaitingApprovalID = AppServer.getInstance().getStatusID("PO", "05", session.getLocale());
        Status statusNew = new Status(statusNewID); 
        Status statusWaitingApproval = new Status(statusWaitingApprovalID); 

        PurchaseOrderHeader po = new PurchaseOrderHeader(-1);
        po.setPurchaseOrderNumber(-999);
        po.setSupplier(supplierDirect);
        po.setBusinessUnit(session.getCurrentBusinessUnit());
        po.setStockRoom(supplierDirect.getSupplyingStockroom());
        po.setOrderDate(new java.sql.Date(System.currentTimeMillis()));
        po.setOrderUser_id(session.getSysUserProfile().getID());
        po.setRequestedDate(ABSUtil.getDatePlusDays(wol.getWorkOrder().getNeededDate(), -1 * defaultRequestedDelDays));
        po.setStatus(!supplierDirect.isDisplayInactive() ? statusNew : statusWaitingApproval); 
        po.setOrdertype("AC".equals(supplierDirect.getBuyerCode()) ? 2 : 0);
        po.setExportDate(ABSUtil.getABSMaxDate());
        po.setExportUser_id(-999);
        po.setExportBatchnumber(-999);
        po.setApprovalDate(new java.sql.Date(System.currentTimeMillis()));
        po.setApprovalUser_id(session.getSysUserProfile().getID());
        po.setConfirmDate(ABSUtil.getABSMaxDate());
        po.setConfirmedUser_id(-999);
        po.setFirstReceivingDate(ABSUtil.getABSMaxDate());
        po.setLastReceivingDate(ABSUtil.getABSMaxDate());
        po.setCustomer(null);
        po.setCurrency(supplierDirect.getCurrency());
        po.setOrigin(4);
        po.setCancelDate(ABSUtil.getABSMaxDate());
        po.setCancelUser_id(-999);
        po.setOrderAmount(0); //not yet known: update in POL
        po.setPlantCompany(null); //not needed
        po.setFinExpDate(null);
        po.setPurchaseorderType(supplierDirect.getSupplierType());
        // Supplier type 0 gives no supplying stock room; other types use the work order's
        // processing stock room.
        po.setSupplyingStockroom(supplierDirect.getSupplierType() == 0 ? null : wol.getWorkOrder().getProcessingStockRoom());
        po.setProcessedToWorkOrder(false);
        po.setDeliveryPointLinkId(null);
        return po;
    }

    /**
     * Inserts one purchase order line for the remaining quantity of a work order line, all as
     * direct issue, priced from the given supplier's product. It appends the line to the header's
     * list and links the work order line, but leaves the header amount to the caller.
     */
    private PurchaseOrderLine createPurchaseOrderLineDirect(WorkOrderLine wol, PurchaseOrderHeader po, Supplier supplierDirect, QualityGrade grade, PurchaseRequestGenerator purchaseRequestGenerator) throws ServerArchipelException {
        SupplierProduct supplierProduct = purchaseRequestGenerator.getSupplierProduct(supplierDirect.getID(), wol.getProduct().getID(), wol.getSizeDefinition().getID(), true);
        PurchaseOrderLine pol = new PurchaseOrderLine(-1);
        pol.setPurchaseOrderHeader(po);
        pol.setProduct(wol.getProduct());
        pol.setSizeDefinition(wol.getSizeDefinition());
        pol.setQualityGrade(grade);
        pol.setSupplierProductCode(supplierProduct != null ? supplierProduct.getSupplierProductCode() : null);
        pol.setSupplierSizeCode(supplierProduct != null ? supplierProduct.getSupplierSizeCode() : null);
        pol.setQuantityOrderedStock(0);
        pol.setQuantityOrderedDirrectIssue(wol.getQuantityOrdered() - wol.getQuantityCancelled());
        pol.setQuantityOrdered(pol.getQuantityOrderedDirrectIssue());

        pol.setQuantityReceived(0);
        pol.setQuantityCancelled(0);
        pol.setQuantityConfirmed(0);
        pol.setPurchasePrice(supplierProduct != null && supplierProduct.getActualPrice() != null ? supplierProduct.getActualPrice().getPrice() : 0);
        pol.setConfirmedDate(ABSUtil.getABSMaxDate());
        pol.setConfirmationUser_id(-999);
        pol.setUniqueitem(false);
        // For order type 2 headers, or when no supplier product exists, remark, turnover group and
        // packing stay empty.
        pol.setRemark(supplierProduct != null && po.getOrdertype() != 2 ? supplierProduct.getRemark() : null);
        pol.setTaxCode(null);
        pol.setTurnoverGroup(supplierProduct != null && po.getOrdertype() != 2 ? supplierProduct.getTurnoverGroup() : null);
        pol.setPacking(supplierProduct != null && po.getOrdertype() != 2 ? supplierProduct.getPacking() : 0);
        pol.setFinExpDate(null);
        pol.setFinExpQtyOrdered(0);
        pol.setFinExpQtyCancelled(0);

        pol.setID(pdPurchaseOrderLine.create(pol));
        if (po.getAllPurchaseOrderLines() == null) {
            po.setAllPurchaseOrderLines(new ArrayList());
        }
        po.getAllPurchaseOrderLines().add(pol);
        //link the work order line to the new purchase order line
        pdWorkOrderLine.updateColumn("WORKORDERLINE", "WORKORDERLINE_ID", wol.getID(), "PURCHASEORDERLINE_ID",  pol.getID(), java.sql.Types.NUMERIC);
        return pol;
    }

    /**
     * Writes a blank line, the two-row column heading of the work order table and the dash line
     * beneath it.
     */
    private void addWorkOrderHeaderToLog(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw) {
        //Create table
        addLineToLog(proxyPL, fw, NEWLINE);
        addLineToLog(proxyPL, fw, res1.getString("msgWorkOrder") + TAB + TAB + res1.getString("msgCustomer") + TAB + res1.getString("msgDateNeeded") + TAB + res1.getString("msgFromStock"));
        addLineToLog(proxyPL, fw, res1.getString("msgNumber") + TAB + TAB + TAB + TAB + TAB + res1.getString("msgDirectPurchase"));
        addLineToLog(proxyPL, fw, ABSUtil.LeftPad("", LINE_LENGTH, '-'));
    }

    /**
     * Blank line, one-row purchase order heading and dash line, matching the rows that
     * addPurchaseOrdersToLog writes.
     */
    private void addPurchaseOrderHeaderToLog(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw) {
        //create table
        addLineToLog(proxyPL, fw, NEWLINE);
        addLineToLog(proxyPL, fw, res1.getString("msgPurchaseOrder") + TAB + res1.getString("msgSupplier") + TAB + TAB + res1.getString("msgOrderType") + TAB + TAB + res1.getString("msgRemark"));
        addLineToLog(proxyPL, fw, ABSUtil.LeftPad("", LINE_LENGTH, '-'));
    }

    /**
     * Logs one row per work order, all with the same Direct or Stock label; an empty list writes
     * nothing.
     */
    private void addWorkOrdersToLog(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, ArrayList workOrders, boolean isDirect) {
        WorkOrder wo = null;
        Iterator it = workOrders.iterator();
        while (it.hasNext()) {
            wo = (WorkOrder) it.next();
            addWorkOrderToLog(proxyPL, fw, wo, isDirect);
        }
    }

    /**
     * Row layout: number, then customer number or an extra tab when there is no customer so that
     * later columns stay aligned, then needed date, then the Direct or Stock label.
     */
    private void addWorkOrderToLog(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, WorkOrder wo, boolean isDirect) {
        addLineToLog(proxyPL, fw, wo.getWorkOrderNumber() + TAB + TAB
                + (wo.getCustomer() != null ? wo.getCustomer().getNumber() + "" : TAB)
                + TAB + sdf.format(wo.getNeededDate()) 
                + TAB + (isDirect ? res1.getString("msgDirect") : res1.getString("msgStock")));
    }

    /**
     * Order types 0, 1 and 2 map to the msgOther, msgPersonalized and msgStandard texts; any other
     * type leaves the text null, which the concatenation prints as null. A null header writes
     * nothing.
     */
    private void addPurchaseOrdersToLog(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, PurchaseOrderHeader po, String remark) {
        String type = null;
        if (po == null) {
            return;
        }
        
        switch (po.getOrdertype()) {
            case 0:
                type = res1.getString("msgOther");
                break;
            case 1:
                type = res1.getString("msgPersonalized");
                break;
            case 2:
                type = res1.getString("msgStandard");
                break;
            default:
                break;
        }
        addLineToLog(proxyPL, fw, po.getPurchaseOrderNumber() + TAB + po.getSupplier().getSupplierNumber() + TAB + po.getSupplier().getName() + TAB + type + TAB + (remark != null ? remark : ""));
    }

    /**
     * Passes false as the new-line flag to the file.
     */
    private void addLineToLog(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message) {
        addLineToLog(proxyPL, fw, message, false);
    }

    /**
     * The progress message is always set; a ServerArchipelException from the file write is only
     * logged, so report trouble does not stop purchase order generation.
     */
    private void addLineToLog(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message, boolean newLine) {
        proxyPL.setMessage(message);

        try {
            fw.addMessageLine(message, -1, newLine);
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
    }

    /**
     * Progress-only variant, used where no log file is in play, as in generatePOForPickedOrders.
     */
    private void addLineToLog(ProxyCallbackProgressListener proxyPL, String message) {
        proxyPL.setMessage(message);
    }

    /**
     * Orders work orders by needed date through ABSUtil.compareSQLDates, then by ascending work
     * order number; numbers 7 and 12 on the same date sort 7 first.
     */
    private static class WOComparator implements Comparator
    {
        public int compare(Object obj_1,Object obj_2)
        {
            WorkOrder wo_1 = (WorkOrder)obj_1;
            WorkOrder wo_2 = (WorkOrder)obj_2;

            //compare dates
            int result = ABSUtil.compareSQLDates(wo_1.getNeededDate(), wo_2.getNeededDate());

            if (result == 0){//-> compare work order numbers
                result = wo_1.getWorkOrderNumber() == wo_2.getWorkOrderNumber() ? 0 : wo_1.getWorkOrderNumber() < wo_2.getWorkOrderNumber() ? -1 : 1;
            }

            return result;
        }
    }

    /**
     * Orders work order lines by customer ID, with lines whose work order has no customer first,
     * then by fulfillment group, null first. Two lines without a customer compare equal whatever
     * their fulfillment groups.
     */
    private static class WOLApparelCenterComparator implements Comparator
    {
        public int compare(Object obj_1,Object obj_2)
        {
            WorkOrderLine wol_1 = (WorkOrderLine)obj_1;
            WorkOrderLine wol_2 = (WorkOrderLine)obj_2;

            Customer cust1 = wol_1.getWorkOrder().getCustomer();
            Customer cust2 = wol_2.getWorkOrder().getCustomer();

            Integer fulfillment1 = wol_1.getFulfillmentGroup();
            Integer fulfillment2 = wol_2.getFulfillmentGroup();

            if (cust1 == null) {
                if (cust2 == null) {
                    return 0;
                }
                return -1;
            }
            if (cust2 == null) {
                return 1;                            
            }

            int result = cust1.getID() == cust2.getID() ? 0 : cust1.getID() < cust2.getID() ?  -1 :  1;

            if (result == 0) {
                if (fulfillment1 == null) {
                    if (fulfillment2 == null) {
                        return 0;
                    }
                    return -1;
                }
                if (fulfillment2 == null) {
                    return 1;
                }
                result = fulfillment1.intValue() == fulfillment2.intValue() ? 0 : fulfillment1.intValue() < fulfillment2.intValue() ?  -1 :  1;
            }

            return result;
        }
    }
}
