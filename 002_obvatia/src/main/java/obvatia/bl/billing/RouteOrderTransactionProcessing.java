/*
 * Processes the approved order transactions of one route control. Each transaction gets its
 * customer, is dispatched by its transaction type ID to a handler, and then has its processing
 * status and error text written back. The handlers create or end wearers, employments, lockers and
 * wearer inventories, change maximum quantities and prices, raise work orders or replacement
 * orders, and book delivery variations or rental quantity adjustments. Each handler returns an
 * empty string on success or an error text. initialize must run first, since it sets the settings,
 * dates and inventory list the handlers use; processRouteOrderTransactions then sets the listener
 * and the shared list of approved transactions.
 */
package obvatia.bl.billing;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerExtraInfo;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmpPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderGenerationResult;
import obvatia.bl.garment.WorkOrderGenerator;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDRouteTransactionType;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.PDCustomerExtraInfo;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.garment.IPDDefaultWearerPrice;
import obvatia.dal.garment.IPDLocker;
import obvatia.dal.garment.IPDOrderPriority;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInvPrice;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.ReplacementRenewalProcedure;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * This class process all route order transactions.
 */
@Service
@Scope("prototype")
public class RouteOrderTransactionProcessing implements MethodObject {

    /**
     * Session taken when the object is built; it supplies the business unit and plant for settings
     * and flags, and the system user stored as processor of each transaction.
     */
    private Session session = AppServer.getCurrentSession();
    private ContractService contractService;
    private GarmentService garmentService;

    private static final String TAB = "\t";
    private static final String SPACE = " ";
    public static final String CRLF = "\r\n";
    /**
     * Success result of every handler; updateProcessingStatusOnRouteTrans turns it into status 2
     * and any other text into status 3.
     */
    public static final String PROCESS_OK = "";
    /**
     * Returned by checkIfProdSizeExistsPerWearer when its check fails with an exception.
     */
    public static final String GENERIC_ERROR = "Error";

    /**
     * Data-access objects for the tables the handlers read and write.
     */
    private IPDUniqueItem pdUniqueItem;
    private IPDWearer pdWearer;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDWearerInventory pdWearerInventory;
    private IPDWearerEmployment pdWearerEmployment;
    private IPDWorkOrder pdWorkOrder;
    private IPDNonUniqueItem pdNonUniqueItem;
    private IPDWearerInvPrice pdWearerInvPrice;
    private IPDStop pdStop;
    private IPDRouteTransaction pdRouteTransaction;
    private IPDRouteTransactionType pdRouteTransactionType;
    private IPDReasonCode pdReasonCode;
    private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
    private IPDCustomer pdCustomer;
    private IPDInvoiceLine pdInvoiceLine;
    private IPDPackingNote pdPackingNote;
    private IPDOrderPriority pdOrderPriority;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDInvoiceHeader pdInvoiceHeader;
    private IPDLocker pdLocker;
    private IPDScan pdScan;
    private IPDDefaultWearerPrice pdDefaultWearerPrice;
    private IPDUniqueItemNonPool pdUniqueItemNonPool;
    private IPDDepartment pdDepartment;
    /**
     * Supplies the default start date of an invoice line for one-time orders.
     */
    private BillingService billingService;
    /**
     * Loads customer extra info, whose merchandise buyout flag decides whether buyout records are
     * made.
     */
    private PDCustomerExtraInfo pdCustomerExtraInfo;

    /**
     * Passed on to work order generation; stays false when the plant setting cannot be read.
     */
    private boolean settingSwingSuitDelivery;
    /**
     * Today's date as set by initialize; used to judge historical wearer inventories and returned
     * as driving date when the route control's date cannot be read.
     */
    Date currentDate;
    /**
     * Route date capped at today, or null when no route date was given; a new wearer inventory
     * without its own start date starts on it.
     */
    Date dateForUpdate;
    /**
     * Progress listener for the current run, set by processRouteOrderTransactions and used by
     * every handler for messages.
     */
    ProxyCallbackProgressListenerWithLogger proxyPL;
    private boolean isAUS;
    /**
     * First number tried when a free wearer number is searched; 0 is raised to 1 before use.
     */
    private int defaultWearerNr;
    /**
     * Replacement flag setting handed to both replacement paths; defaults to 1 when the setting
     * cannot be read.
     */
    private int settingActivateReplacementFlag;
    /**
     * When 1, the collected wearer inventories are handed to work order generation; any other
     * value hands null instead.
     */
    private int wearerInventorySelection;

    /**
     * Approved transactions of the run. The main loop removes each one before handling it, so the
     * list holds only the transactions still to come, which the checks for other transactions of
     * the same wearer rely on.
     */
    ArrayList<RouteTransaction> approvedRouteTransactions;
    /**
     * Wearer inventories stored by add-wearer, add-product and increase-quantity handling since
     * the last work order attempt; generateWorkOrderImportPDA empties it after each attempt.
     */
    private ArrayList wearerInventoriesForWorkOrders;

    /**
     * Reads the plant settings into fields and fixes the dates for this run. Each read has its own
     * try block, so a failing setting is only logged and its field keeps the default set just
     * before it, or its current value where none is set. It must run before
     * processRouteOrderTransactions, which needs the inventory list created here.
     */
    public void initialize(Date dateRoute) throws ServerArchipelException {
        wearerInventoriesForWorkOrders = new ArrayList<WearerInventory>();
        settingSwingSuitDelivery = false;
        try {
            settingSwingSuitDelivery = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "SWINGSUITDELIVERY");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting SWINGSUITDELIVERY System setting");
        }
        settingActivateReplacementFlag = 1;
        try {
            settingActivateReplacementFlag = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "ACTIVATEREPLACEMENTFLAG");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting ACTIVATEREPLACEMENTFLAG System setting");
        }
        currentDate = new Date(System.currentTimeMillis());
        // a route date in the future is replaced by the current date
        if (dateRoute != null)
        {
            // Example: a route date two days ahead gives today; a route date last week is kept as
            // it is.
            dateForUpdate = dateRoute.after(currentDate) ? currentDate : dateRoute;
        } else {
            dateForUpdate = null;
        }
        try {
            // No default is set before this read, so on failure the field keeps its current value;
            // processAddWearerTrans raises 0 to 1 before using it.
            defaultWearerNr = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "DEFAULTWEARERNR");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting DEFAULTWEARERNR System setting");
        }
        try {
            // Compares the database code with "AUS"; on a failed read the field keeps its current
            // value.
            isAUS = (AppServer.getInstance().getDatabaseCode()).equals("AUS");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
        }
        wearerInventorySelection = 0;
        try {
            wearerInventorySelection = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "WEARERINVENTORYSELECTION");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting WEARERINVENTORYSELECTION System setting");
        }
    }

    /**
     * Runs all approved transactions of the given route control. The approved list is read once;
     * each transaction is taken off it, its customer and type are resolved, the matching handler
     * runs, and for the handled types the transaction is reloaded and stored with status and
     * message. After the loop the rejected transactions of the route control are processed. Any
     * exception escaping the loop is reported and ends the run.
     */
    public void processRouteOrderTransactions(ProxyCallbackProgressListenerWithLogger proxyPL, RouteControl rc, SettlementAndSoilCountProcessing settlementAndSoilCountProcessing) {
        // Handler bean for type 752 payments, fetched once per run.
        ProcessPaymentTransForArTransShadow processPaymentTransForArTransShadow = Main.getBean(ProcessPaymentTransForArTransShadow.class);
        this.approvedRouteTransactions = null;
        this.proxyPL = proxyPL;
        try {
            //select all route order transactions approved
            SelectionCriteria sc = new SelectionCriteria();
            // Selects the transactions of this route control that have approval status 1.
            sc.addCondition("ROUTECONTROL_ID", 1, Long.valueOf(rc.getID()), 9);
            sc.addCondition("approvalStatus", 1, Long.valueOf(1L), 9);
            approvedRouteTransactions = pdRouteTransaction.getRouteOrderTransactionsForProcessing(sc);

            if (proxyPL != null) {
                // One progress step per transaction plus one for the closing rejected-transaction
                // step.
                proxyPL.setNoOfSubunitsBar(approvedRouteTransactions.size() + 1);
            }
            if (approvedRouteTransactions != null && approvedRouteTransactions.size() > 0) {
                Iterator<RouteTransaction> itr = approvedRouteTransactions.iterator();
                String errorMessage = "";
                RouteTransaction routeTrans = null;
                Stop stop = null;
                long routeControlID = rc.getID();
                // Driving date of the route control, fetched once and passed to the quit, increase
                // and decrease handlers.
                Date drivingDate = getDrivingDate(routeControlID);
                Language plantLanguage = session.getCurrentBusinessUnit().getPlant().getLanguage();
                Customer customer = null;
                while (itr.hasNext()) {
                    if (proxyPL != null) {
                        proxyPL.incrementSubUnitsBar();
                    }
                    routeTrans = (RouteTransaction) itr.next();
                    // Removing the transaction before it is handled keeps the later checks for
                    // another transaction of the same wearer from finding the current one; the
                    // list shrinks to the transactions still to come.
                    itr.remove();
                    //work with stops
                    stop = null;
                    customer = null;
                    try {
                        // A directly linked customer takes precedence over the stop's customer.
                        // When neither is set, customer stays null and the transaction is marked
                        // with an error below.
                        if (routeTrans.getCustomerLink() != null && routeTrans.getCustomerLink().getID() > 0) {
                            //  transactions where there is no stop assigned but only a customer
                            customer = new Customer(routeTrans.getCustomerLink().getID());
                            // Loading fills the customer number and name used in the progress
                            // messages and the customer data the handlers read.
                            pdCustomer.load(customer);
                        } else if (routeTrans.getStop() != null && routeTrans.getStop().getID() > 0) {
                            //  transactions  with stop
                            stop = pdStop.getCustomerForStop(routeTrans.getStop().getID());
                            customer = stop.getCustomer();
                            pdCustomer.load(customer);
                        }
                    } catch (ServerArchipelException e) {
                        String msgError = "Error while searching stop for" + (routeTrans.getStop() != null ? " stopID " + routeTrans.getStop().getID() : " customerID " + routeTrans.getCustomerLink().getID());
                        proxyPL.setErrorMessage(TAB + TAB + msgError);
                        ExceptionHandlerServer.handleWithLogOnly(e, "");
                        // A failed lookup returns from the whole run, so the remaining
                        // transactions and the rejected-transaction step are not reached.
                        return;
                    }
                    // Get the transaction Type
                    long transTypeID = (routeTrans.getRouteTransactionType()).getID();
                    // On a load failure the error is reported, the type object keeps only its ID,
                    // and processing goes on.
                    RouteTransactionType rtt = new RouteTransactionType(transTypeID);
                    try {
                        pdRouteTransactionType.load(rtt);
                    } catch (ServerArchipelException e) {
                        proxyPL.setErrorMessage(TAB + TAB + "Error : " + e.getMessage());
                        ExceptionHandlerServer.addToLogOnly("Error loading info for  with id" + transTypeID);
                    }
                    routeTrans.setRouteTransactionType(rtt);
                    //check if transaction was approved
                    if (routeTrans.getApprovalStatus() == 1) {
                        // Uses the description in the plant language when there is one, else the
                        // factory description.
                        String rttDesc = (rtt.getDescription(plantLanguage) != null ? rtt.getDescription(plantLanguage).getDescription() : rtt.getFactoryDescription());
                        // The handler is chosen by the transaction type ID. 304 and 305 share the
                        // exchange handler, 308 and 309 share the inventory handler, and 805 and
                        // 807 share the garment replacement handler. A transaction without
                        // customer is marked with an error. Any other type is left as it is to
                        // its own processing, such as the contract transactions (500 to 507).
                        if (!(transTypeID >= 300L && transTypeID <= 310L || transTypeID == 752L || transTypeID == 805L || transTypeID == 807L)) {
                            continue;
                        }
                        // With no customer the message is still stored below, giving status 3.
                        if (customer == null) {
                            errorMessage = "No customer or stop found for this transaction";
                            proxyPL.setErrorMessage(TAB + TAB + errorMessage);
                        } else if (transTypeID == 300L) {
                            // Every branch logs the same progress line, adding the stop number
                            // only when the customer came through a stop.
                            proxyPL.setMessage(TAB + TAB + "Process transaction " + rttDesc + (stop != null ? " for stop " + stop.getStopNumber() + "," : "") + " customer " + customer.getNumber() + " " + customer.getName());
                            errorMessage = processAddWearerTrans(routeTrans, customer);
                        } else if (transTypeID == 301L) {
                            proxyPL.setMessage(TAB + TAB + "Process transaction " + rttDesc + (stop != null ? " for stop " + stop.getStopNumber() + "," : "") + " customer " + customer.getNumber() + " " + customer.getName());
                            // The driving date is the date checked against the wearer's start
                            // date.
                            errorMessage = processQuitWearerTrans(routeTrans, drivingDate);
                        } else if (transTypeID == 302L) {
                            proxyPL.setMessage(TAB + TAB + "Process transaction " + rttDesc + (stop != null ? " for stop " + stop.getStopNumber() + "," : "") + " customer " + customer.getNumber() + " " + customer.getName());
                            errorMessage = processAddProduct(routeTrans, customer);
                        } else if (transTypeID == 303L) {
                            proxyPL.setMessage(TAB + TAB + "Process transaction " + rttDesc + (stop != null ? " for stop " + stop.getStopNumber() + "," : "") + " customer " + customer.getNumber() + " " + customer.getName());
                            errorMessage = processQuitProduct(routeTrans, customer);
                        } else if (transTypeID == 307L) {
                            proxyPL.setMessage(TAB + TAB + "Process transaction " + rttDesc + (stop != null ? " for stop " + stop.getStopNumber() + "," : "") + " customer " + customer.getNumber() + " " + customer.getName());
                            // Increase and decrease also get the driving date, which becomes the
                            // start date of any new price record.
                            errorMessage = processIncreaseQtyProductTrans(routeTrans, drivingDate, customer);
                        } else if (transTypeID == 306L) {
                            proxyPL.setMessage(TAB + TAB + "Process transaction " + rttDesc + (stop != null ? " for stop " + stop.getStopNumber() + "," : "") + " customer " + customer.getNumber() + " " + customer.getName());
                            errorMessage = processDecreaseQtyProductTrans(routeTrans, drivingDate);
                        } else if (transTypeID == 305L) {
                            proxyPL.setMessage(TAB + TAB + "Process transaction " + rttDesc + (stop != null ? " for stop " + stop.getStopNumber() + "," : "") + " customer " + customer.getNumber() + " " + customer.getName());
                            errorMessage = processExchangeProductTrans(routeTrans, customer, drivingDate);
                        } else if (transTypeID == 304L) {
                            proxyPL.setMessage(TAB + TAB + "Process transaction " + rttDesc + (stop != null ? " for stop " + stop.getStopNumber() + "," : "") + " customer " + customer.getNumber() + " " + customer.getName());
                            errorMessage = processExchangeProductTrans(routeTrans, customer, drivingDate);
                        } else if (transTypeID == 309L || transTypeID == 308L) {
                            proxyPL.setMessage(TAB + TAB + "Process transaction " + rttDesc + (stop != null ? " for stop " + stop.getStopNumber() + "," : "") + " customer " + customer.getNumber() + " " + customer.getName());
                            // Types 308 and 309 share one handler that takes the sign of the
                            // quantity from the type.
                            errorMessage = processIncreaseOrDecreaseInventory(routeTrans, customer, settlementAndSoilCountProcessing);
                        } else if (transTypeID == 310L) {
                            proxyPL.setMessage(TAB + TAB + "Process transaction " + rttDesc + (stop != null ? " for stop " + stop.getStopNumber() + "," : "") + " customer " + customer.getNumber() + " " + customer.getName());
                            errorMessage = processOneTimeOrder(routeTrans, customer, settlementAndSoilCountProcessing);
                        } else if (transTypeID == 805L || transTypeID == 807L) {
                            proxyPL.setMessage(TAB + TAB + "Process transaction " + rttDesc + (stop != null ? " for stop " + stop.getStopNumber() + "," : "") + " customer " + customer.getNumber() + " " + customer.getName());
                            // The handler sets a status on the transaction itself, but the reload
                            // and status update below set it again from the returned message.
                            errorMessage = processScanGarmentReplaceTrans(routeTrans, settingActivateReplacementFlag);
                            if (!errorMessage.equals("")) {
                                proxyPL.setErrorMessage(TAB + TAB + errorMessage);
                            }
                        } else if (transTypeID == 752L) {
                            proxyPL.setMessage(TAB + TAB + "Process transaction " + rttDesc + (stop != null ? " for stop " + stop.getStopNumber() + "," : "") + " customer " + customer.getNumber() + " " + customer.getName());
                            // The payment bean does its own processing; a non-empty message is
                            // reported as it comes back.
                            errorMessage = processPaymentTransForArTransShadow.processApplyPaymentTrans(routeTrans);
                            if (!errorMessage.equals("")) {
                                proxyPL.setErrorMessage(errorMessage);
                            }
                        }
                        // The transaction is reloaded before the status is written. This keeps
                        // changes that the handlers stored themselves, such as a work order
                        // number, and brings in the current timestamp for the store.
                        // The wearer number and dates set by the handlers are put back after it.
                        long wearerNrTrans = routeTrans.getNumberValue7();
                        Date dateValue1Trans = routeTrans.getDateValue1();
                        Date dateValue2Trans = routeTrans.getDateValue2();
                        pdRouteTransaction.load(routeTrans);
                        routeTrans.setNumberValue7(wearerNrTrans);
                        routeTrans.setDateValue1(dateValue1Trans);
                        routeTrans.setDateValue2(dateValue2Trans);
                        updateProcessingStatusOnRouteTrans(routeTrans, errorMessage);
                        pdRouteTransaction.store(routeTrans);
                    }
                } // end while
            } // end if
            // Runs once after the loop, also when no approved transaction was found.
            pdRouteTransaction.processRejectedTransForRouteControl(rc.getID());
            if (proxyPL != null) {
                proxyPL.incrementSubUnitsBar();
            }
        } catch (Exception e) {
            // Any exception, including one from storing a status, stops the run here; transactions
            // not yet reached stay unprocessed.
            proxyPL.setErrorMessage(TAB + TAB + e.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
    }

    /**
     * Handles type 300. When the transaction has no wearer yet, it validates the data, finds a
     * free wearer number, creates the wearer and its first employment with prices and locker, and
     * links the new wearer to the other add-wearer transactions with the same master. It then adds
     * the requested product through processCreateWearerInvTrans on the first employment. For a
     * transaction already linked to a wearer by an earlier one, only that last step runs.
     */
    public String processAddWearerTrans(RouteTransaction invTrans, Customer cust) {
        String msgError = "Error on creating wearer method";
        //validate InvTrans 
        msgError = checkValidAddWearerInvTrans(invTrans, cust);
        if (!msgError.equals("")) {
            return msgError;
        }
        // The wearer is already set when an earlier add-wearer transaction with the same master
        // created it; then only the inventory line is added.
        if (invTrans.getWearer() == null) { //if the route trans is not processed !
            //create wearer first and go through the list
            try {
                // The number search starts from at least 1.
                if (defaultWearerNr == 0) {
                    defaultWearerNr = 1;
                }
                long wearerNr = -1;
                // The message is set before the call so a failure reports which requested number
                // failed; this set-message-then-call pattern recurs through the class.
                msgError = "Get a new wearer number when necessary for " + invTrans.getNumberValue7() + " check for errors in server log !!";
                // start from the default wearer number to get a free wearer number
                wearerNr = pdWearer.getFirstFreeWearerPerCustomerNumber(cust.getID(), invTrans.getNumberValue7(), defaultWearerNr, null);
                if (wearerNr != invTrans.getNumberValue7()) {
                    msgError = "A new wearer number " + wearerNr + " was generated because the wearer from PDA with number " + invTrans.getNumberValue7() + " already exists!";
                    proxyPL.setMessage(TAB + TAB + msgError);
                    invTrans.setNumberValue7(wearerNr);
                }
            } catch (Exception ex) {
                proxyPL.setErrorMessage(TAB + TAB + msgError);
                return msgError;
            }

            //create wearer
            Wearer wearer = new Wearer();
            // Wearer fields are taken from the transaction's generic string and date slots as
            // marked.
            wearer.setWearerNumber(invTrans.getNumberValue7());
            wearer.setCustomer(cust);
            wearer.setFullName(invTrans.getStringValue1()); //fullname
            wearer.setFirstName(invTrans.getStringValue4()); //firstname
            wearer.setEmblemName(invTrans.getStringValue2()); // emblem
            wearer.setSearchName(invTrans.getStringValue3()); // search
            wearer.setRemark(invTrans.getStringValue5()); //wearerremark
            wearer.setDateActive(invTrans.getDateValue1()); //start date
            wearer.setDateInactive(invTrans.getDateValue2()); //end date 
            wearer.setDummyForPool(false);
            wearer.setSex('M');
            wearer.setCustomerEmployeeNumber(invTrans.getStringValue8());
            wearer.setFlag(null);
            wearer.setFlagStartDate(null);

            try {
                proxyPL.setMessage(TAB + TAB + "Creating wearer  " + wearer.getWearerNumber() + ", " + wearer.getFullName());
                pdWearer.create(wearer);
            } catch (Exception e) {
                msgError = "Error when create wearer record " + invTrans.getNumberValue7();
                proxyPL.setErrorMessage(TAB + TAB + msgError + e.getMessage());
                return msgError;
            }

            WearerEmployment we = new WearerEmployment();
            // Sequence number 1 makes this the employment getWearerEmpl picks for later
            // transactions of this wearer.
            we.fillDefaultValues();
            we.setWearer(wearer);
            we.setSequenceNumber((short) 1);

            long dpID = -1;
            DistributionPoint dp = null;

            String bankStr = invTrans.getStringValue9();
            String lockerStr = invTrans.getStringValue10();
            try {
                // The department number comes from numberValue8; deptNr only appears in the
                // following message.
                msgError = "Department ID " + invTrans.getNumberValue8() + "does not exists";
                long deptNr = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "DEPARTMENTNUMBER", invTrans.getNumberValue8());

                msgError = "First Distribution point record for wearer " + invTrans.getNumberValue7() + " on department " + deptNr + " can not be found.";
                // Looks up by numberValue8 directly, not by deptNr.
                dpID = pdDistributionPoint.getFirstDistributionPointOfDepartment(invTrans.getNumberValue8(), false);

                dp = new DistributionPoint(dpID);
                pdDistributionPoint.load(dp);
                we.setDistributionPoint(dp);
                // no delivery point on the employment when a bank or locker is given
                if (bankStr != null && !bankStr.equals("") || lockerStr != null && !lockerStr.equals("") || invTrans.getDoubleValue2() > 0.0)
                {
                    we.setDeliveryPoint(null);
                } else {
                    we.setDeliveryPoint(dp.getDeliveryPoint());
                }

            } catch (Exception e) {
                proxyPL.setErrorMessage(TAB + TAB + msgError + e.getMessage());
                return msgError;
            }

            // Function ID from numberValue10; zero or negative leaves the employment without
            // function, which also skips the default prices.
            we.setWearerFunction((invTrans.getNumberValue10() <= 0) ? null : new WearerFunction(invTrans.getNumberValue10()));
            //wearer employment prices
            if ((cust.getGarmentRentSpecification() == 3 || cust.getGarmentRentSpecification() == 5) && we.getWearerFunction() != null)
            {
                // Only for garment rent specification 3 or 5 with a function are the default
                // prices of that function copied onto the employment.
                ArrayList prices = null;
                ArrayList wearerEmpPrices = null;
                // - load the default wearer prices for the specified function (where function = function from transaction)
                // - copy the collection to the new wearer employment
                try {
                    prices = pdDefaultWearerPrice.loadAll(we.getWearerFunction().getID());
                } // no default price found is not fatal, just proceed
                catch (Exception e) {
                    // A missing price list is reported but not returned, so the wearer and
                    // employment are still created.
                    msgError = "No fixed wearer price found for this wearer function";
                    proxyPL.setErrorMessage(TAB + TAB + msgError + e.getMessage());
                }
                if (prices != null && prices.size() > 0) {
                    DefaultWearerPrice defaultWearerPrice = null;
                    wearerEmpPrices = new ArrayList();
                    // Each default price becomes a new employment price flagged 'I' with the same
                    // price, start date, user and timestamp; the first one in list order also
                    // becomes the actual price.
                    for (Iterator iterator = prices.iterator(); iterator.hasNext();) {
                        defaultWearerPrice = (DefaultWearerPrice) iterator.next();
                        WearerEmpPrice wearerEmpPrice = new WearerEmpPrice(-1); //create
                        wearerEmpPrice.setDbFlag('I');
                        wearerEmpPrice.setPrice(defaultWearerPrice.getPrice());
                        wearerEmpPrice.setStartDate(defaultWearerPrice.getStartDate());
                        wearerEmpPrice.setSystemUserID(defaultWearerPrice.getSystemUserID());
                        wearerEmpPrice.setTimestamp(defaultWearerPrice.getTimestamp());
                        wearerEmpPrice.setWearerEmployment(we);
                        wearerEmpPrices.add(wearerEmpPrice);
                        if (we.getActualPrice() == null) {
                            we.setActualPrice(wearerEmpPrice);
                        }
                    }
                    we.setDefaultPrices(wearerEmpPrices);
                }
            }
            we.setFlagStartDate(null);

            // At this point the transaction has no wearer yet, so the locker is created or updated
            // without a connected employment; a locker error yields null and the employment is
            // created without locker.
            we.setLocker(createOrUpdateLocker(invTrans, cust));
            //create the wearer employment
            try {
                msgError = "Error when create wearer employment record for wearer " + invTrans.getNumberValue7() + " :please check if wearer employment already exists.";
                // A create failure returns the preset message without reporting it to the
                // listener.
                pdWearerEmployment.create(we);
            } catch (Exception e) {
                return msgError;
            }

            // The wearer gets a one-element employment list, so get(0) below returns the new
            // employment.
            ArrayList wearerEmployments = new ArrayList();
            wearerEmployments.add(we);
            wearer.setWearerEmployments(wearerEmployments);
            invTrans.setWearer(wearer);

            // link the new wearer on the other add wearer transactions with the same master transaction
            Iterator<RouteTransaction> itTrans = approvedRouteTransactions.listIterator();
            // The current transaction is already off the list, so only later ones are linked; they
            // then skip wearer creation and only add their product.
            while (itTrans.hasNext()) {
                RouteTransaction currentTrans = itTrans.next();
                if ((currentTrans.getRouteTransactionType().getID()) == 300L
                        && (invTrans.getMasterRouteTransaction() != null)
                        && (currentTrans.getMasterRouteTransaction() != null)
                        && (currentTrans.getMasterRouteTransaction().getID() == invTrans.getMasterRouteTransaction().getID())) {
                    currentTrans.setWearer(wearer);
                }
            }
        }//end if invTrans.getWearer() == null
        // First employment of the wearer; for a linked transaction it is the one created by the
        // earlier transaction.
        WearerEmployment wemp = (WearerEmployment) invTrans.getWearer().getWearerEmployments().get(0);
        // dateValue1 is passed as route date and becomes the base of the work order's requested
        // date.
        return processCreateWearerInvTrans(invTrans, cust, wemp, invTrans.getDateValue1());
    }

    /**
     * Validates an add-wearer transaction against the customer: it must not be processed before,
     * and the department (numberValue8), function (numberValue10) and locker (doubleValue2, cut to
     * a whole number) must each belong to this customer when given. Ownership is checked by
     * reading the record's CUSTOMER_ID by its ID and comparing. Example: locker 12.0 whose record
     * has customer ID 7 while cust has ID 9 gives the locker message. Runtime exceptions pass
     * through, checked ones become the current message, and "" means all checks passed.
     */
    public String checkValidAddWearerInvTrans(RouteTransaction invTrans, Customer cust) {
        String msgError = "Error on checking if valid Add Wrarer Transaction";
        try {
            // 300 is the add-wearer type whose earlier processing is checked.
            if (pdRouteTransaction.isRouteTransactionAlreadyProcessed(invTrans, 300)) {
                msgError = "Transaction was already processed! ";
                return msgError;
            }
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception ex) {
            proxyPL.setErrorMessage(TAB + TAB + msgError);
            return msgError;
        }
        // Zero or negative IDs are not checked.
        if (invTrans.getNumberValue8() > 0) {
            try {
                long custID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID", invTrans.getNumberValue8());
                msgError = "Department ID " + invTrans.getNumberValue8() + " does not exist any longer for customer " + cust.getNumber();
                if (custID != cust.getID()) {
                    proxyPL.setErrorMessage(TAB + TAB + msgError);
                    return msgError;
                }
            } catch (RuntimeException re) {
                throw re;
            } catch (Exception ex) {
                proxyPL.setErrorMessage(TAB + TAB + msgError);
                return msgError;
            }
        }

        // wearerfunction and customer must be the same
        if (invTrans.getNumberValue10() > 0) {
            try {
                msgError = "Function ID " + invTrans.getNumberValue10() + " does not exist any longer for customer " + cust.getNumber();
                long custID = HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID", "CUSTOMER_ID", invTrans.getNumberValue10());
                if (custID != cust.getID()) {
                    proxyPL.setErrorMessage(TAB + TAB + msgError);
                    return msgError;
                }
            } catch (RuntimeException re) {
                throw re;
            } catch (Exception ex) {
                proxyPL.setErrorMessage(TAB + TAB + msgError);
                return msgError;
            }
        }

        //if locker, customer must be the same!
        if (invTrans.getDoubleValue2() > 0) {
            try {
                msgError = "Locker ID " + (long) invTrans.getDoubleValue2() + " does not exist any longer for customer " + cust.getNumber();
                long custID = HelperService.getIDByCode("LOCKER", "LOCKER_ID", "CUSTOMER_ID", (long) invTrans.getDoubleValue2());
                if (custID != cust.getID()) {
                    proxyPL.setErrorMessage(TAB + TAB + msgError);
                    return msgError;
                }
            } catch (RuntimeException re) {
                throw re;
            } catch (Exception ex) {
                proxyPL.setErrorMessage(TAB + TAB + msgError);
                return msgError;
            }

        }
        return "";
    }

    // create or update locker in status occupied
    //if the locker id is not filled in, a new locker record is created.
    public Locker createOrUpdateLocker(RouteTransaction invTrans, Customer cust) {
        // Returns the locker to put on the employment: a new locker record when only a locker name
        // is given, the existing locker loaded and stored again when a locker ID is given, and
        // null when neither is given or creation or update fails. Both paths set status 2 and
        // connect the wearer's employment when the transaction already has a wearer.
        String msgError = "Error on create locker method";
        Locker locker = null;
        WearerEmployment we = null;
        Wearer w = null;
        // Without a wearer on the transaction the locker gets no connected employment.
        if (invTrans.getWearer() != null) {
            w = new Wearer(invTrans.getWearer().getID());
            try {
                pdWearer.load(w);
            } catch (ServerArchipelException e) {
                w = null;
            }
            if (w != null) {
                we = getWearerEmpl(w, invTrans.getRouteTransactionType());
            }
        }

        // A locker name in stringValue10 with no positive locker ID in doubleValue2 creates a new
        // record for the customer, with the bank from stringValue9 and the delivery point of the
        // department's first distribution point.
        if (invTrans.getStringValue10() != null && !invTrans.getStringValue10().equals("") && invTrans.getDoubleValue2() <= 0) {
            try {
                locker = new Locker();
                locker.setLocker(invTrans.getStringValue10());
                locker.setLockerStatus((short) 2);
                locker.setConnectedWearerEmp(we);
                locker.setCustomer(cust);
                locker.setBank(invTrans.getStringValue9());
                long dpID = pdDistributionPoint.getFirstDistributionPointOfDepartment(invTrans.getNumberValue8(), false);

                DistributionPoint dp = new DistributionPoint(dpID);
                pdDistributionPoint.load(dp);
                locker.setDeliveryPoint(dp.getDeliveryPoint());

                pdLocker.create(locker);
            } catch (Exception ex) {
                proxyPL.setErrorMessage(TAB + TAB + msgError + ex.getMessage());
                return null;
            }
        } else if (invTrans.getDoubleValue2() > 0) {
            // The locker ID travels as a double and is cut to a whole number.
            try {
                msgError = "Error when load locker ID record " + invTrans.getDoubleValue2() + " for wearer " + invTrans.getNumberValue7() + " : Please check, locker does not exits ";
                locker = new Locker();
                locker.setID((long) invTrans.getDoubleValue2());
                pdLocker.load(locker);
                locker.setLockerStatus((short) 2);
                locker.setConnectedWearerEmp(we);
                msgError = "Error when update locker record with status occupied  : locker/ bank  " + locker.getLocker() + "/ " + locker.getBank() + " for wearer " + invTrans.getNumberValue7();
                pdLocker.store(locker);
            } catch (Exception e) {
                proxyPL.setErrorMessage(TAB + TAB + msgError + e.getMessage());
                return null;
            }
        }
        // Null when neither a locker name nor a locker ID is given.
        return locker;
    }

    /**
     * Handles type 301. It confirms the wearer still exists, rejects a route date before the
     * wearer's start date, sets the end date from dateValue2, and for every employment with a
     * locker takes the delivery point from the locker, or else from the distribution point, and
     * drops the locker. Buyout records are made when the module is active. The wearer and lockers
     * are then updated in one service call, and only its success yields "".
     */
    public String processQuitWearerTrans(RouteTransaction routeTrans, Date routeDate) {
        String msgError = "Error on quit wearer method";
        try {
            // Reading the wearer ID by itself serves as an existence check; a failed lookup lands
            // in the outer catch.
            long idW = HelperService.getIDByCode("WEARER", "WEARER_ID", "WEARER_ID", routeTrans.getWearer().getID());
            if (idW == routeTrans.getWearer().getID()) {
                Wearer w = new Wearer(idW);
                try {
                    pdWearer.load(w);
                } catch (Exception ex) {
                    msgError = "Error when loading wearer information : ";
                    return msgError;
                }
                // Example: a driving date one day before the wearer's start date returns this
                // message and nothing is changed.
                if (routeDate.compareTo(w.getDateActive()) < 0) {
                    msgError = "Route date is smaller than start date of wearer  " + w.getWearerNumber() + ", wearer can not be quit ";
                    return msgError;
                }
                w.setChangeDateInactive(true);
                w.setDateInactive(routeTrans.getDateValue2());

                ArrayList wearerEmplList = w.getWearerEmployments();
                Iterator it = wearerEmplList.iterator();
                int i = 0;
                while (it.hasNext()) {
                    WearerEmployment we = (WearerEmployment) it.next();
                    // Employments without locker keep their delivery point.
                    if (we.getLocker() != null) {
                        we.setDeliveryPoint(we.getLocker().getDeliveryPoint());
                        we.setLocker(null); // delink from locker
                        we.setDbFlag('U');
                        we.setWearer(w); //link
                        if (we.getDeliveryPoint() == null) {
                            we.setDeliveryPoint(we.getDistributionPoint().getDeliveryPoint());
                        }
                    }
                    //organise merchandise
                    if (AppServer.getInstance().hasModule("MERCHANDISEBUYOUTCHARGE")) {
                        // Runs for every employment, with or without locker.
                        createMBYORecords(we);
                    }

                }
                try {
                    msgError = "Error on procedure for quit wearer: update wearer/ release lockers " + w.getWearerNumber() + ", wearer can not be quit";
                    // Checked exceptions from this call fall through to return the preset message.
                    garmentService.updateWearerAndLockerOnTrans(w, false, true, true, true, true);
                    return PROCESS_OK;
                } catch (RuntimeException re) {
                    throw re;
                } catch (Exception e) {
                }
                return msgError;
            }
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
            // Reached when the existence lookup throws a checked exception.
            msgError = "Wearer does not exists anymore. ";
            return msgError;
        }
        // Reached when the lookup returns an ID other than the wearer's.
        msgError = "Wearer does not exists anymore.";
        return msgError;
    }

    /**
     * Handles type 303. It checks the wearer and the product data, finds the employment, then ends
     * the wearer inventory named on the transaction: end date from dateValue2, the whole
     * circulating quantity marked to be returned, maximum 0. Circulating garments get the plant's
     * automatic flag, and buyout records are made when module and customer settings allow. Without
     * a wearer inventory on the transaction it returns the 'cannot be found' message.
     */
    public String processQuitProduct(RouteTransaction routeTrans, Customer cust) {
        String msgError = "Error on quit product method";
        try {
            Wearer w = null;

            msgError = "Wearer does not exist anymore";
            w = checkIfExistsWearer(routeTrans.getWearer().getID(), routeTrans.getRouteTransactionType());
            if (w == null) {
                return msgError;
            }
            msgError = getTransInvDetail(routeTrans, w);

            if (routeTrans == null)
            {
                return PROCESS_OK;
            }
            WearerEmployment we = null;
            // This check also covers the finishing method and emblem template from numberValue5
            // and numberValue6.
            msgError = existsProdSize(routeTrans.getNumberValue3(), routeTrans.getNumberValue4(), routeTrans.getNumberValue5(), routeTrans.getNumberValue6(), cust);
            if (!msgError.equals("")) {
                return msgError;
            }
            //end check
            msgError = "Error when determining wearer employment!";
            we = getWearerEmpl(w, routeTrans.getRouteTransactionType());
            if (we == null) {
                return msgError;
            }
            msgError = "Product does not exists when try to quit a wearer inventory record";
            // The codes only feed the messages; a missing one throws and is caught at the end of
            // the method.
            String prodCode = getCodeValue("PRODUCT", "PRODUCT_ID", routeTrans.getNumberValue3());
            msgError = "Size definition does not exists when try to quit a wearer inventory record";
            String sizeCode = getCodeValue("SIZEDEFINITION", "SIZEDEFINITION_ID", routeTrans.getNumberValue4());

            WearerInventory wInv = routeTrans.getWearerInventory();
            // dateValue2 is the quit date and also the base of the flag date.
            Date routeDate = routeTrans.getDateValue2();
            if (wInv != null) {
                pdWearerInventory.load(wInv);
                //the quit date may not be before the start date of the wearer inventory
                if (routeDate.compareTo(wInv.getDateActive()) < 0) {
                    msgError = "Route date is smaller than start date of wearer inventory of wearer " + w.getWearerNumber() + " this product " + prodCode + " size " + sizeCode + "  can not be quit on this date";
                    proxyPL.setErrorMessage(TAB + TAB + msgError);
                    return msgError;
                }
                wInv.setDateInActive(routeTrans.getDateValue2());
                //garments still in circulation are to be returned
                wInv.setQtyToBeReturnedDecreaseMax(wInv.getCircInventory());
                wInv.setMaxInventory(0);
                try {
                    msgError = "Error when update wearer inventory for quit. ";
                    pdWearerInventory.store(wInv);
                    //get the flag for quit wearer first
                    msgError = "Error when update with flag for quit wearer all garments in circulation.";
                    // Automatic flag of the plant, or of plant ID -1 when there is no business
                    // unit or plant; without a flag no garment is flagged.
                    Flag flag = AppServer.getInstance().getAutoFlag(24, session.getCurrentBusinessUnit() != null && session.getCurrentBusinessUnit().getPlant() != null ? session.getCurrentBusinessUnit().getPlant().getID() : -1);
                    if (flag != null) {
                        //flag date is the route date, or the current date when the route date is in the future
                        Calendar cal = java.util.Calendar.getInstance();
                        Date currentDate = new java.sql.Date(cal.getTime().getTime());
                        // Example: a quit date next week flags with today's date; a quit date of
                        // yesterday flags with yesterday.
                        if (currentDate.compareTo(new java.sql.Date(routeDate.getTime())) <= 0) {
                            // Unique items are picked by their status ID; non-unique items get the
                            // same flag and date.
                            pdUniqueItem.putFlagForWInvInCirculationGarments(wInv.getID(), AppServer.getInstance().getStatusID("UI", "20", session.getLocale()), flag.getID(), currentDate);
                            pdNonUniqueItem.updateNonUniqueItemFlagWhenUpdWearerInv(flag.getID(), -1, currentDate, wInv.getID(), false);
                        } else {
                            pdUniqueItem.putFlagForWInvInCirculationGarments(wInv.getID(), AppServer.getInstance().getStatusID("UI", "20", session.getLocale()), flag.getID(), new Date(routeDate.getTime()));
                            pdNonUniqueItem.updateNonUniqueItemFlagWhenUpdWearerInv(flag.getID(), -1, new Date(routeDate.getTime()), wInv.getID(), false);
                        }
                    }
                    //merchandise buyout charge
                    if (AppServer.getInstance().hasModule("MERCHANDISEBUYOUTCHARGE")) {
                        MBYOProcessing mbyoProcessing = Main.getBean(MBYOProcessing.class);
                        CustomerExtraInfo cei = new CustomerExtraInfo(cust.getID());
                        try {
                            pdCustomerExtraInfo.loadInfo(cei);
                        } catch (NoDataFoundException sqle) {
                            //no problem when none found
                            cei = null;
                        }
                        // Needs extra info on the wearer's customer and the buyout flag in the
                        // extra info of the transaction's customer.
                        if (w.getCustomer().getCustomerExtraInfo() != null && cei != null && cei.isMerchandiseBuyoutCharge()) {
                            mbyoProcessing.createMBYOPerWinv(cust.getID(), wInv.getID(), routeDate, null, false, false);
                        }
                    }
                    return PROCESS_OK;
                } catch (ServerArchipelException ex) {
                    proxyPL.setErrorMessage(TAB + TAB + msgError);
                    return msgError;
                }
            }
        } catch (ServerArchipelException | ProcessCancelledException ex) {
            proxyPL.setErrorMessage(TAB + TAB + msgError + " " + ex.getMessage());
            return msgError;
        }
        msgError = "Wearer inventory cannot be found";
        return msgError;
    }

    /**
     * Handles type 302: loads the wearer and its employment, then creates the product line and
     * possibly the work order through processCreateWearerInvTrans with dateValue1 as route date.
     * Any exception is reported and returns the last preset message.
     */
    public String processAddProduct(RouteTransaction routeTrans, Customer cust) {
        String msgError = "Error on add product method";
        try {
            Wearer w = null;
            msgError = "Wearer does not exist anymore";
            w = checkIfExistsWearer(routeTrans.getWearer().getID(), routeTrans.getRouteTransactionType());
            if (w == null) {
                return msgError;
            }

            WearerEmployment we = null;
            msgError = "Error when determining wearer employment!";
            we = getWearerEmpl(w, routeTrans.getRouteTransactionType());
            if (we == null) {
                return msgError;
            }

            msgError = "Error importing wearer inventory!";
            // The employment is reloaded and linked back to the wearer so the wearer number is at
            // hand for messages.
            pdWearerEmployment.load(we);
            we.setWearer(w);
            getTransInvDetail(routeTrans, w);
            return processCreateWearerInvTrans(routeTrans, cust, we, routeTrans.getDateValue1());
        } catch (Exception e) {
            proxyPL.setErrorMessage(TAB + TAB + "Error : " + e.getMessage());
            return msgError;
        }

    }

    /**
     * Creates the wearer inventory line for an add-wearer or add-product transaction. It checks
     * the product data, resolves the finishing method, fills quantities, dates and grade, creates
     * the line or updates an earlier one, adds it to the collection for work orders, and creates a
     * work order when no later transaction of the same kind exists for the wearer. routeDate is
     * the base of the work order's requested date.
     */
    public String processCreateWearerInvTrans(RouteTransaction routeTrans, Customer cust, WearerEmployment we, Date routeDate) {
        String msgError = "Error on creating wearer inventory method";
        WearerInventory updateWearerInventory = null;
        boolean wiFound = false;

        // for a new wearer only check that product, size, finishing method and emblem template exist
        if (routeTrans.getRouteTransactionType().getID() == 300L) { // create
            msgError = existsProdSize(routeTrans.getNumberValue3(), routeTrans.getNumberValue4(), routeTrans.getNumberValue5(), routeTrans.getNumberValue6(), cust);
            if (!msgError.equals("")) {
                return msgError;
            }
        }
        // Type 300 skips this; other types except 302 are checked for a duplicate line on the
        // wearer, and the message stops processing only for IDs 302 and above.
        if (routeTrans.getRouteTransactionType().getID() != 300L) {
            // add product is not checked here
            if (routeTrans.getRouteTransactionType().getID() != 302L) {
                msgError = checkIfProdSizeExistsPerWearer(routeTrans.getWearer().getID(), routeTrans.getNumberValue3(), routeTrans.getNumberValue4(), routeTrans.getNumberValue5(), routeTrans.getNumberValue6(), we, cust);
                if (!msgError.equals("") && routeTrans.getRouteTransactionType().getID() >= 302L) {

                    return msgError;
                }
            }
        } else {
            //check if it is a "historical record"           
            ArrayList listWI = getProductSizePerWearer(routeTrans.getNumberValue3(), routeTrans.getNumberValue4(), routeTrans.getNumberValue5(), routeTrans.getNumberValue6(), we, cust);
            // For type 300, the existing lines of the same product, size and finishing method on
            // the employment are examined.
            try {
                if (listWI != null && listWI.size() != 0) {
                    //when historical : delete wearerinventory or update
                    wiFound = true;
                    WearerInventory wi;
                    for (Iterator it = listWI.iterator(); it.hasNext();) {
                        wi = (WearerInventory) it.next();
                        // A line that ended today or earlier with nothing in circulation is
                        // deleted. Example: a line ended last month with circulation 0 is deleted;
                        // wiFound turns false after any deletion, whatever the other lines are,
                        // and a new line is then created.
                        if (wi.getDateInActive().compareTo(currentDate) <= 0 && wi.getCircInventory() == 0) {
                            pdWearerInventory.deleteWearerInventory(wi.getID());
                            wiFound = false;
                        } else {
                            // Other lines with an end date up to the maximum date and no work
                            // order line become the line to update; with several, the last one in
                            // the list is taken.
                            if (wi.getDateInActive().compareTo(ABSUtil.getABSMaxDate()) <= 0 && !pdWorkOrder.existsWorkOrderLine(wi)) {
                                updateWearerInventory = wi;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Errors here are only reported and the new line is still built.
                proxyPL.setErrorMessage(TAB + TAB + ex.getMessage());
            }
        }

        WearerInventory wi = new WearerInventory();
        wi.fillDefaultValues();
        wi.setWearerEmployment(we);
        wi.setProduct(new Product(routeTrans.getNumberValue3()));
        wi.setSizeDefinition(new SizeDefinition(routeTrans.getNumberValue4()));
        String prodCode = "";
        String sizeCode = "";
        String finMethodCode = "";
        msgError = ("");
        try {
            msgError = "Product does not exists";
            prodCode = getCodeValue("PRODUCT", "PRODUCT_ID", routeTrans.getNumberValue3());
            msgError = "Size definition does not exists";
            sizeCode = getCodeValue("SIZEDEFINITION", "SIZEDEFINITION_ID", routeTrans.getNumberValue4());
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
            return msgError;
        }
        // get finishing method from plpc if finishing method is not filled in
        long idFM = routeTrans.getNumberValue5();
        if (idFM == 0) {
            try {
                // If the product list entry has no finishing method, idFM stays 0 and the 'No
                // finishing method' message is returned below.
                ProductListPerCustomer plpc = pdProductListPerCustomer.getPLPCWithFirstFinishingMethod(cust.getID(), routeTrans.getNumberValue3(), routeTrans.getNumberValue4());
                if (plpc.getFinishingMethod() != null) {
                    idFM = plpc.getFinishingMethod().getID();
                }
            } catch (RuntimeException re) {
                throw re;
            } catch (Exception e) {
                msgError = "Error when determine first finishing method for customer " + cust.getNumber() + " product " + prodCode + " size " + sizeCode;
                return msgError;
            }
        }

        // All further work needs a finishing method; without one the else branch returns a
        // message.
        if (idFM > 0) {
            wi.setFinishingMethod(new FinishingMethod(idFM));
            try {
                msgError = "Finishing method ID " + idFM + "does not exists";
                finMethodCode = getCodeValue("FINISHINGMETHOD", "FINISHINGMETHOD_ID", idFM);
            } catch (RuntimeException re) {
                throw re;
            } catch (Exception e) {
                return msgError;
            }

            // Emblem template only when numberValue6 is positive.
            if (routeTrans.getNumberValue6() > 0) {
                wi.setEmblemTemplate(new EmblemTemplate(routeTrans.getNumberValue6())); //emblem
            }
            // Maximum from numberValue1 and changes per week from numberValue2, both cut to int.
            wi.setMaxInventory((int) routeTrans.getNumberValue1());
            wi.setChangesPerWeek((int) routeTrans.getNumberValue2());
            // The start date falls back to the capped route date from initialize.
            wi.setDateActive(routeTrans.getDateValue1() != null ? routeTrans.getDateValue1() : dateForUpdate);
            wi.setDateInActive(routeTrans.getDateValue2());
            wi.setDateInActive(ABSUtil.getABSMaxDate());
            wi.setPersonalizedGarment(true);
            // Special grade from doubleValue3 cut to a whole number; zero means none, and an
            // unknown grade returns a message.
            long gradeID = (long) routeTrans.getDoubleValue3();
            if (gradeID > 0) {
                String qgCode = "";
                try {
                    qgCode = getCodeValue("QUALITYGRADE", "QUALITYGRADE_ID", gradeID);
                } catch (Exception e) {
                    proxyPL.setMessage(TAB + TAB + "Requested grade does not exists: " + qgCode + " " + e.getMessage());
                    return "Requested grade does not exists: " + gradeID;
                }
                wi.setSpecialGrade(new QualityGrade(gradeID));
            }
            try {
                // When a kept line exists its ID and timestamp are taken so the store updates that
                // line; if wiFound is set but no line was chosen, nothing is written, and the line
                // is still collected below.
                if (wiFound)
                {
                    //the current active record still exists; only update is necessary
                    if (updateWearerInventory != null) {
                        wi.setID(updateWearerInventory.getID());
                        wi.setTimestamp(updateWearerInventory.getTimestamp());
                        pdWearerInventory.store(wi);
                    }
                } else {
                    // A create failure is reported with the 'already exists' message.
                    pdWearerInventory.create(wi);
                }
            } catch (Exception e) {
                msgError = "Error importing wearer inventory for wearer " + we.getWearer().getWearerNumber() + " product " + prodCode + " size " + sizeCode + " finishing method " + finMethodCode + ". Inventory line already exists!";
                proxyPL.setMessage(TAB + TAB + msgError + " " + e.getMessage());
                return msgError;
            }

            // Collected so the next work order generation can take this line; the list is cleared
            // after that attempt.
            wearerInventoriesForWorkOrders.add(wi);

            long transTypeID = (routeTrans.getRouteTransactionType()).getID();
            // the work order is only created when no other transaction of these types remains for this wearer
            boolean existAnyOtherTransOfTheseTypes = transTypeID == 300L ? existsOtherTransAddWearerForThisWearer(routeTrans) : existsTransOfAddProductOrIncreaseInventoryForThisWearer(routeTrans);

            // Example: two 302 transactions for one wearer in one run: the first finds the second
            // still in the list and returns ""; the second finds none and generates one work order
            // after both lines were collected.
            if (!existAnyOtherTransOfTheseTypes) {
                try {
                    msgError = "Error when create work order for wearer " + we.getWearer().getWearerNumber() + ".";
                    long woNumber = generateWorkOrderImportPDA(routeDate, routeTrans, cust, we); 
                    // -1 means no work order; on this path that is returned as an error message,
                    // unlike the increase-quantity path.
                    if (woNumber > -1) {
                        msgError = "Work order " + woNumber + " is created for wearer " + we.getWearer().getWearerNumber() + ".";
                        proxyPL.setMessage(TAB + TAB + msgError);

                        return PROCESS_OK;
                    } else {
                        msgError = "No Work Order it is created for wearer " + we.getWearer().getWearerNumber() + ".";
                        proxyPL.setMessage(TAB + TAB + msgError);
                        return msgError;
                    }
                } catch (Exception e) {
                    proxyPL.setErrorMessage(TAB + TAB + msgError + " " + e.getMessage());
                    return msgError;
                }
            }
            return PROCESS_OK; //no error:  it NOT first transaction
        } else {
            msgError = "No finishing method for customer " + cust.getNumber() + " product " + prodCode + " size " + sizeCode + ".";
            return msgError;
        }

    }

    /**
     * Returns the loaded wearer, or null when the ID no longer exists, the lookup fails or loading
     * fails; only the mismatch and the load failure are reported to the listener.
     */
    public Wearer checkIfExistsWearer(long wID, RouteTransactionType routeTransType) {
        String msgError = "Error on checking if exists wearer method";
        Wearer w = null;
        try {
            // Reading the ID by itself serves as the existence check.
            long idW = HelperService.getIDByCode("WEARER", "WEARER_ID", "WEARER_ID", wID);
            if (idW != wID) {
                msgError = "Wearer does not exists anymore.";
                proxyPL.setErrorMessage(TAB + TAB + msgError);
                return null;
            }
            w = new Wearer(idW);
            try {
                pdWearer.load(w);
                return w;
            } catch (Exception ex) {
                msgError = "Error when load wearer ";
                proxyPL.setErrorMessage(TAB + TAB + msgError + ex.getMessage());
                return null;
            }
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception ex) {
            msgError = "Wearer does not exists anymore.";
            return null;
        }
    }

    /**
     * Handles type 306. For every wearer inventory of the product and size on the employment it
     * sets the new maximum and changes per week, and when the maximum drops below the circulating
     * quantity marks the excess to be returned. A non-zero price makes a new price record from the
     * driving date, buyout records are made when enabled, and the return flags of unique items are
     * updated. Any exception is reported and returns the last preset message.
     */
    public String processDecreaseQtyProductTrans(RouteTransaction routeTrans, Date routeDate) {
        String msgError = "Error on decreasing quantity product method";
        try {
            Wearer w = null;
            try {

                msgError = "Wearer does not exist anymore";
                w = checkIfExistsWearer(routeTrans.getWearer().getID(), routeTrans.getRouteTransactionType());
                if (w == null) {
                    return msgError;
                }

            } catch (Exception e) {
                proxyPL.setErrorMessage(TAB + TAB + "Error : " + e.getMessage());
                ExceptionHandlerServer.handleWithLogOnly(e, "Error");
                return msgError;
            }
            // The employment with sequence number 1, or the last one in the list.
            WearerEmployment we = getWearerEmpl(w, routeTrans.getRouteTransactionType());

            //check if product/size still exist
            msgError = getTransInvDetail(routeTrans, w);

            if (!msgError.equals("")) {
                return msgError;
            }

            msgError = "Product does not exist for this wearer";
            // The callee takes (wearer, product, template, size, ...), so -1 fills the template
            // slot and numberValue4 the size.
            ArrayList listWI = getWearerInvForProdSizePerWearer(routeTrans.getWearer().getID(), routeTrans.getNumberValue3(), -1, routeTrans.getNumberValue4(), w, we);
            if (listWI == null) {//product does not exist - no decrease
                return msgError;
            }
            // All matching lines get the same new values.
            for (Iterator itWearerInv = listWI.iterator(); itWearerInv.hasNext();) {

                WearerInventory wInv = (WearerInventory) itWearerInv.next();
                //when you decrease the max you should also decrease the qty to be returned !!!
                int newMaxInventoryTrans = (int) routeTrans.getNumberValue1();
                int chgTrans = (int) routeTrans.getNumberValue2();
                // The price comes from doubleValue1 cut to an int, so any fraction is dropped; 0
                // means no price change.
                int priceTrans = (int) routeTrans.getDoubleValue1();
                if (newMaxInventoryTrans < wInv.getCircInventory()) {
                    // Items with flag 7, items with either replacement flag and customer-owned
                    // items are taken off the excess.
                    int itemsRetToStock = pdScan.getNoOfUniqueItemNonPoolForFlag(wInv.getID(), 7, false);
                    int itemsWithFlagReplacement = (int) pdScan.getNoOfUniqueItemNonPoolForBothReplacementFlag(wInv.getID(), false, false);
                    int itemsCustomerOwned = pdScan.getNoOfUniqueItemsCustomerOwned(wInv.getID(), false);
                    // Example: circulation 10, new maximum 6, 1 item with flag 7, 1 with a
                    // replacement flag, 0 customer-owned gives 10 - 6 - 2 = 2 to return; a
                    // negative result is stored as 0. When the new maximum is not below
                    // circulation the quantity to return is left unchanged.
                    int difference = wInv.getCircInventory() - newMaxInventoryTrans - (itemsRetToStock + itemsWithFlagReplacement + itemsCustomerOwned); //is inventory - (return to stock items and damage items and customer owned !!)
                    wInv.setQtyToBeReturnedDecreaseMax(difference > 0 ? difference : 0);
                }
                wInv.setMaxInventory(newMaxInventoryTrans);
                wInv.setChangesPerWeek(chgTrans);
                msgError = "Product does not exists when try to decrease qty on a wearer inventory record";
                String prodCode = getCodeValue("PRODUCT", "PRODUCT_ID", routeTrans.getNumberValue3());
                msgError = "Size definition does not exists when try to decrease qty on a wearer inventory record";
                String sizeCode = getCodeValue("SIZEDEFINITION", "SIZEDEFINITION_ID", routeTrans.getNumberValue4());

                msgError = "Error when update wearer inventory record for wearer : " + w.getWearerNumber() + " product " + prodCode + " size " + sizeCode;
                pdWearerInventory.store(wInv);

                //also save the changed price for this wearer and product
                if (priceTrans != 0) // not changed if 0
                {
                    WearerInvPrice wiPrice = new WearerInvPrice();
                    wiPrice.setWearerInventory(wInv);
                    wiPrice.setPrice(priceTrans);
                    // The driving date is the price start date; a create failure returns the
                    // message naming product, size and start date.
                    wiPrice.setStartDate(new java.sql.Date(routeDate.getTime()));
                    msgError = "Error importing wearer inventory price record for wearer : " + w.getWearerNumber() + ". Please check if already exist a price for the same product " + prodCode + " size " + sizeCode + " start date " + wiPrice.getStartDate();
                    pdWearerInvPrice.create(wiPrice);
                }
                // Create MBYO per wearer inventory record
                if (AppServer.getInstance().hasModule("MERCHANDISEBUYOUTCHARGE")) {
                    MBYOProcessing mbyoProcessing = Main.getBean(MBYOProcessing.class);
                    // The customer is loaded onto the wearer when missing so its extra info can be
                    // read.
                    if (routeTrans.getWearer().getCustomer() == null)
                    {
                        pdWearer.loadInfo(routeTrans.getWearer());
                    }
                    CustomerExtraInfo cei = new CustomerExtraInfo(routeTrans.getWearer().getCustomer().getID());
                    try {
                        pdCustomerExtraInfo.loadInfo(cei);
                    } catch (NoDataFoundException sqle) {
                        //no problem when none found
                        cei = null;
                    }
                    if (cei != null && cei.isMerchandiseBuyoutCharge()) {
                        mbyoProcessing.createMBYOPerWinv(routeTrans.getWearer().getCustomer().getID(), wInv.getID(), routeDate, null, false, false);
                    }
                }

                // Updates the return flags of the line's unique items after each store.
                pdWearerInventory.attachOrRemoveFlagUniqueItemWhenReturned(wInv, true, null, w);
            }
        } // do the necessary updates
        catch (ProcessCancelledException ex) {
            proxyPL.setErrorMessage(TAB + TAB + msgError);
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
            return msgError;
        } catch (Exception ex) {
            proxyPL.setErrorMessage(TAB + TAB + msgError);
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
            return msgError;
        }
        return PROCESS_OK;
    }

    /**
     * For every type but 300, confirms that product (numberValue3) and size (numberValue4) resolve
     * to codes; returns "" when they do or for type 300, else the message of the first that fails.
     */
    public String getTransInvDetail(RouteTransaction routeTrans, Wearer w) {
        String msg = "Error getting inventory transaction details method";
        if (routeTrans.getRouteTransactionType().getID() != 300L) {
            //check if product/size still exist
            msg = "Product does not exists";
            try {
                getCodeValue("PRODUCT", "PRODUCT_ID", routeTrans.getNumberValue3());
                msg = "Size definition  does not exists";
                getCodeValue("SIZEDEFINITION", "SIZEDEFINITION_ID", routeTrans.getNumberValue4());
            } catch (RuntimeException re) {
                throw re;
            } catch (Exception e) {
                return msg;
            }
        }
        return "";
    }

    /**
     * Handles type 307: takes the first wearer inventory of the product and size on the
     * employment, raises the maximum, lowers any quantity still to be returned, sets changes per
     * week and grade, stores it, adds a price record when the price is non-zero, and creates a
     * work order when no later 302 or 307 transaction exists for the wearer. Getting no work order
     * still returns "".
     */
    public String processIncreaseQtyProductTrans(RouteTransaction routeTrans, Date routeDate, Customer customer) { //takes the first wearer inventory found to update
        String msgError = "Error on increasing quantity product method";
        try {
            Wearer w = null;
            try {
                msgError = "Wearer does not exist anymore";
                w = checkIfExistsWearer(routeTrans.getWearer().getID(), routeTrans.getRouteTransactionType());
                if (w == null) {
                    return msgError;
                }

            } catch (Exception e) {
                proxyPL.setErrorMessage(TAB + TAB + "Error : " + e.getMessage());
                ExceptionHandlerServer.handleWithLogOnly(e, "Error");
                return msgError;
            }
            msgError = "Error while determining wearer employment";
            WearerEmployment we = getWearerEmpl(w, routeTrans.getRouteTransactionType());
            if (we == null) {
                return msgError;
            }

            getTransInvDetail(routeTrans, w);
            msgError = "Product does not exist for this wearer";
            // Same lookup as for decrease, with -1 in the template slot.
            ArrayList listWI = getWearerInvForProdSizePerWearer(routeTrans.getWearer().getID(), routeTrans.getNumberValue3(), -1, routeTrans.getNumberValue4(), w, we);
            if (listWI == null) {//product does not exist - no increase
                return msgError;
            }
            Iterator itWearerInv = listWI.iterator();
            WearerInventory wInv;
            if (itWearerInv.hasNext()) { // take first element
                wInv = (WearerInventory) itWearerInv.next();
            } else {// no update and no creation when no product exists
                return PROCESS_OK;
            }
            // Quantities and price are cut to int; a zero price leaves the price unchanged.
            int maxInventoryTrans = (int) routeTrans.getNumberValue1();
            int chgTrans = (int) routeTrans.getNumberValue2();
            int priceTrans = (int) routeTrans.getDoubleValue1();
            // Only lines with a pending return are adjusted; the rise in maximum is taken off the
            // quantity to return first. Example: 3 to return, maximum 5 raised to 7 gives 3 - 2 =
            // 1; raised to 10 gives 3 - 5 = -2, stored as 0.
            if (wInv.getQtyToBeReturnedDecreaseMax() > 0)
            {
                int diffNewOldMaxInv = maxInventoryTrans - wInv.getMaxInventory();
                int newQtyToBeReturnedDecreaseMax = wInv.getQtyToBeReturnedDecreaseMax() - diffNewOldMaxInv;
                wInv.setQtyToBeReturnedDecreaseMax((newQtyToBeReturnedDecreaseMax >= 0) ? newQtyToBeReturnedDecreaseMax : 0);
            } // if the max is increased the items still to be returned are lowered first
            wInv.setMaxInventory(maxInventoryTrans);
            wInv.setChangesPerWeek(chgTrans);
            // An unknown grade throws from the code lookup and is caught in the outer handler.
            long gradeID = (long) routeTrans.getDoubleValue3();
            if (gradeID > 0) {
                msgError = "Requested grade does not exists when try to increase qty on a wearer inventory record";
                getCodeValue("QUALITYGRADE", "QUALITYGRADE_ID", gradeID);
                wInv.setSpecialGrade(new QualityGrade(gradeID));
            }
            msgError = "Product does not exists when try to increase qty on a wearer inventory record";
            String prodCode = getCodeValue("PRODUCT", "PRODUCT_ID", routeTrans.getNumberValue3());
            msgError = "Size definition does not exists when try to increase qty on a wearer inventory record";
            String sizeCode = getCodeValue("SIZEDEFINITION", "SIZEDEFINITION_ID", routeTrans.getNumberValue4());
            try {
                msgError = "Error when update wearer inventory record for wearer : " + w.getWearerNumber() + " Product " + prodCode + " Size " + sizeCode;
                pdWearerInventory.store(wInv);
                // Collected for the work order even when the work order is left to a later
                // transaction.
                wearerInventoriesForWorkOrders.add(wInv);

                //also save the changed price for this wearer and product
                if (priceTrans != 0) {
                    WearerInvPrice wiPrice = new WearerInvPrice();
                    wiPrice.setWearerInventory(wInv);
                    wiPrice.setPrice(priceTrans);
                    wiPrice.setStartDate(new java.sql.Date(routeDate.getTime()));
                    try {
                        msgError = "Error importing wearer inventory price record for wearer : " + w.getWearerNumber() + ". Please check if already exists a price for the same product " + prodCode + " size " + sizeCode + " and start date " + wiPrice.getStartDate();
                        pdWearerInvPrice.create(wiPrice);
                    } catch (Exception e) {
                        proxyPL.setErrorMessage(TAB + TAB + msgError);
                        ExceptionHandlerServer.handleWithLogOnly(e, "Error");
                        return msgError;
                    }

                }
                //create workorder for increase inventory when no other such transaction remains for this wearer

                if (existsTransOfAddProductOrIncreaseInventoryForThisWearer(routeTrans)) {
                    // A later 302 or 307 of this wearer will generate the work order after this
                    // line was collected.
                    return PROCESS_OK;
                } else {
                    try {
                        msgError = "Error when create work order for this transaction for wearer " + w.getWearerNumber() + ".";
                        long woNumber = generateWorkOrderImportPDA(routeDate, routeTrans, customer, we); 
                        if (woNumber > -1) {
                            msgError = TAB + TAB + "Work order " + woNumber + " is created for wearer " + we.getWearer().getWearerNumber() + ".";
                            proxyPL.setMessage(msgError);
                            return PROCESS_OK;
                        } else {
                            // No work order is not an error here.
                            return PROCESS_OK;
                        }
                    } catch (Exception e) {
                        proxyPL.setErrorMessage(TAB + TAB + e.getMessage());
                        ExceptionHandlerServer.handleWithLogOnly(e, "Error");
                        return msgError;
                    }
                }

            } catch (Exception ex) {
                proxyPL.setErrorMessage(TAB + TAB + "Error : " + ex.getMessage());
                ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
                return msgError;
            }
        } // do the necessary updates              
        catch (ServerArchipelException | ProcessCancelledException ex) {
            proxyPL.setErrorMessage(TAB + TAB + "Error : " + ex.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
            return msgError;
        }
    }

    /**
     * Handles types 304 and 305 alike. It checks the wearer and new product data, refuses a
     * product, size, finishing method and template combination the wearer already has, builds one
     * replacement selection from the old line to the new one, and passes it to the replacement
     * procedure with the next delivery date after the route date as requested date. Each created
     * work order number is stored on the transaction. It returns "" once the procedure has run,
     * even when it created no work orders; buyout records follow when enabled.
     */
    public String processExchangeProductTrans(RouteTransaction invTrans, Customer cust, Date routeDate) {
        String msgError = "Error on exchangeProduct method";
        int transID = (invTrans.getRouteTransactionType().getID() == 304L) ? 304 : 305;
        try {
            Wearer w = null;
            try {
                msgError = "Wearer does not exist anymore";
                w = checkIfExistsWearer(invTrans.getWearer().getID(), invTrans.getRouteTransactionType());
                if (w == null) {
                    return msgError;
                }

            } catch (Exception e) {
                proxyPL.setErrorMessage(TAB + TAB + "Error : " + e.getMessage());
                ExceptionHandlerServer.handleWithLogOnly(e, "Error" + e.getMessage());
                return msgError;
            }
            WearerEmployment we = getWearerEmpl(w, invTrans.getRouteTransactionType());

            //check if product/size still exist
            msgError = getTransInvDetail(invTrans, w);
            if (!msgError.equals("")) {
                return msgError;
            }

            try {

                // Loads the employment's related records before the replacement uses it.
                pdWearerEmployment.loadRelatedInfo(we);

                ReasonCode reasonCode = null;
                long reasonCodeID = -1;
                // A reason code that cannot be loaded is reported, and processing goes on with
                // whatever reasonCode holds, possibly null.
                try {
                    reasonCode = new ReasonCode(invTrans.getReasonCode().getID());
                    pdReasonCode.load(reasonCode);
                } catch (Exception e) {
                    proxyPL.setErrorMessage(TAB + TAB + "Error : " + e.getMessage());
                    ExceptionHandlerServer.addToLogOnly("Error loading info for reasonCode ID " + reasonCodeID);
                }

                //new product, size, finishing method and emblem template
                long newProdID = 0;
                long newSizeID = 0;
                long fmID = 0;
                long embTmpID = 0;
                newProdID = invTrans.getNumberValue3();
                newSizeID = invTrans.getNumberValue4();
                fmID = invTrans.getNumberValue5();
                embTmpID = invTrans.getNumberValue6();
                // the new product size may not already exist for this wearer
                msgError = checkIfProdSizeExistsPerWearer(we.getWearer().getID(), newProdID, newSizeID, fmID, embTmpID, we, cust);
                // Non-empty when the combination already exists on the employment or a check
                // failed.
                if (!msgError.equals("")) {
                    return msgError;
                }

                msgError = "Error on Product size change function!";
                ArrayList selections = null;

                // Null or empty only when building the selection failed.
                selections = productSizeChange(we, invTrans, routeDate, cust);
                if (selections == null || selections.size() < 1) {
                    return msgError;
                }

                msgError = "Replacement : Error, please see log file of this process: ";
                ReplacementRenewalProcedure replren = Main.getBean(ReplacementRenewalProcedure.class);
                // Delivery point of this employment, used to find the next delivery day with a
                // route stop.
                long dpID = pdWearer.getDeliveryPointOfEmployment(w.getID(), we.getSequenceNumber());
                // requestedDate
                Date requestedDate = contractService.getNextDeliveryDateWithRouteStop(ABSUtil.getDatePlusDays(routeDate, 1), we.getWearer().getCustomer().getID(), -1, 2, true, dpID);

                //order priority
                OrderPriority orderPriority = null;
                // Default work order priority; when none is set, a priority object built from the
                // work order type value is used.
                orderPriority = pdOrderPriority.getDefaultPriority(OrderPriority.OrderType.WORKORDER, true);
                if (orderPriority == null) {
                    orderPriority = new OrderPriority(OrderPriority.OrderType.WORKORDER.getValue());
                }
                replren.setDiffCircMethod(1);
                String workOrderRef = invTrans.getStringValue6();
                String workOrderRemark = invTrans.getStringValue7();
                // Work order reference and remark come from stringValue6 and stringValue7, the
                // order date from dateValue1, the end date from dateValue2 and the grade from
                // doubleValue3.
                ArrayList woList = replren.replaceSelectionsOnTrans(null, true, we.getWearer().getCustomer().getID(), selections, false, workOrderRef, invTrans.getDateValue1(), requestedDate, reasonCode, 2,
                        false, false, settingActivateReplacementFlag, workOrderRemark, false, null, -1, we.getWearer().getID(), false, null, false, 4, orderPriority.getID(),
                        -1, invTrans.getDateValue2(), null, (long) invTrans.getDoubleValue3(), false);
                
                if (woList != null && woList.size() > 0) {
                    WorkOrder woGen = null;
                    Iterator itWO = woList.iterator();
                    StringBuilder buff = new StringBuilder(TAB + "Replacement: Work order(s) created:");
                    while (itWO.hasNext()) {
                        woGen = (WorkOrder) itWO.next();
                        // Each number is stored on the transaction at once; with several work
                        // orders the last one stays, and the main loop reloads the transaction so
                        // it keeps this number.
                        invTrans.setWorkOrderNumber(woGen.getWorkOrderNumber());
                        pdRouteTransaction.store(invTrans);                            
                        buff.append(woGen.getWorkOrderNumber());
                        buff.append("; ");
                    }
                    proxyPL.setMessage(TAB + TAB + buff.toString());
                } else {
                    // This message is only logged; the method still returns "" below.
                    msgError = "Replacement: no work orders created, please check log file for existing work orders ";
                    proxyPL.setMessage(TAB + TAB + msgError);
                }

                // Buyout records are made only when the transaction names a wearer inventory.
                if (AppServer.getInstance().hasModule("MERCHANDISEBUYOUTCHARGE") && invTrans.getWearerInventory() != null) {
                    CustomerExtraInfo cei = new CustomerExtraInfo(cust.getID());
                    try {
                        pdCustomerExtraInfo.loadInfo(cei);
                    } catch (NoDataFoundException sqle) {
                        //no problem when none found
                        cei = null;
                    }
                    if (cei != null && cei.isMerchandiseBuyoutCharge()) {
                        MBYOProcessing mbyoProcessing = Main.getBean(MBYOProcessing.class);
                        mbyoProcessing.createMBYOPerWinv(cust.getID(), invTrans.getWearerInventory().getID(), routeDate, null, false, false);
                    }
                }

                return PROCESS_OK;
            } catch (ServerArchipelException | ProcessCancelledException e) {
                proxyPL.setErrorMessage(TAB + TAB + "Error : " + e.getMessage());
                ExceptionHandlerServer.handleWithLogOnly(e, "Error");
            }
        } catch (ProcessCancelledException ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
            proxyPL.setErrorMessage(TAB + TAB + "Error : " + ex.getMessage());
        }
        return msgError;

    }

    /**
     * Returns the employment with sequence number 1, or the last one in the list when none has it,
     * and null for a wearer without employments. Each visited employment gets the wearer set back
     * on it. The type argument does not change the choice.
     */
    public WearerEmployment getWearerEmpl(Wearer w, RouteTransactionType routeTransType) {
        String msgError = "Error when get wearer employment for wearer : " + w.getWearerNumber();
        WearerEmployment we = null;
        try {
            // Loop on wearer employments of the wearer and stop at the first sequence number
            ArrayList weList = w.getWearerEmployments();
            if (weList != null && weList.size() > 0) {
                Iterator itWE = weList.iterator();
                while (itWE.hasNext()) {
                    we = (WearerEmployment) itWE.next();

                    we.setWearer(w);
                    if (we.getSequenceNumber() == 1) {
                        break;
                    }

                } // end while

            }
            if (we != null) {
                return we;
            }
            msgError = "There are no wearer employments for this wearer " + w.getWearerNumber();
            return null;
        } catch (Exception ex) {
            if (proxyPL != null) {
                proxyPL.setErrorMessage(TAB + TAB + ex.getMessage());
            }
            return null;
        }
    }

    /**
     * Checks that each positive ID still exists by reading the record's own ID column by that ID;
     * zero or negative IDs are skipped. Returns "" when all given IDs exist, else the message for
     * the first that does not, reported when a listener is set. Example: product 40 found, size 0
     * skipped, finishing method 9 not found gives 'Fin method 9 does not exist any longer!'.
     */
    public String existsProdSize(long pID, long sID, long fID, long tID, Customer cust) {
        String msgError = "Error when checking if product, size, fm exists method";
        // check if product exists
        if (pID > 0) {
            try {
                msgError = "Product " + pID + " does not exist any longer!";
                long prodID = HelperService.getIDByCode("PRODUCT", "PRODUCT_ID", "PRODUCT_ID", pID);
                if (prodID != pID) {
                    if (proxyPL != null) {
                        proxyPL.setErrorMessage(TAB + TAB + msgError);
                    }
                    return msgError;
                }
            } catch (Exception ex) {
                if (proxyPL != null) {
                    proxyPL.setErrorMessage(TAB + TAB + msgError + " " + ex.getMessage());
                }
                return msgError;
            }
        }  // check if size exists
        if (sID > 0) {
            try {
                msgError = "Size " + sID + " does not exist any longer!";
                long sizeID = HelperService.getIDByCode("SIZEDEFINITION", "SIZEDEFINITION_ID", "SIZEDEFINITION_ID", sID);
                if (sizeID != sID) {
                    if (proxyPL != null) {
                        proxyPL.setErrorMessage(TAB + TAB + msgError);
                    }
                    return msgError;
                }
            } catch (Exception ex) {
                if (proxyPL != null) {
                    proxyPL.setErrorMessage(TAB + TAB + msgError + " " + ex.getMessage());
                }
                return msgError;
            }
        }  // check if fin method exists
        if (fID > 0) {
            try {
                msgError = "Fin method " + fID + " does not exist any longer!";
                long finID = HelperService.getIDByCode("FINISHINGMETHOD", "FINISHINGMETHOD_ID", "FINISHINGMETHOD_ID", fID);
                if (finID != fID) {
                    if (proxyPL != null) {
                        proxyPL.setErrorMessage(TAB + TAB + msgError);
                    }
                    return msgError;
                }
            } catch (Exception ex) {
                if (proxyPL != null) {
                    proxyPL.setErrorMessage(TAB + TAB + msgError + " " + ex.getMessage());
                }
                return msgError;
            }
        }
        // check if emblem template exists - only check for exist not if it belongs to the customer
        if (tID > 0) {
            try {
                msgError = "Emblem template " + tID + " does not exist any longer for customer " + cust.getNumber();
                HelperService.getIDByCode("EMBLEMTEMPLATE", "EMBLEMTEMPLATE_ID", "CUSTOMER_ID", tID);                
            } catch (Exception ex) {
                if (proxyPL != null) {
                    proxyPL.setErrorMessage(TAB + TAB + msgError + " " + ex.getMessage());
                }
                return msgError;
            }
        }
        return PROCESS_OK;
    }

    /**
     * Reads the CODE column of the record whose idStr column equals idValue. A failed read throws
     * ExhaustedResultSetException; a null or empty code returns the column name instead, so
     * callers always get some text for messages. Example: a product with an empty code gives
     * "PRODUCT_ID".
     */
    private String getCodeValue(String tableName, String idStr, long idValue) throws ServerArchipelException {
        // A null or empty column name is returned unchanged without a read.
        if (idStr == null || idStr.equals("")) {
            return idStr;
        }
        String rtn = "";

        String[] codeFld = new String[1];
        codeFld[0] = idStr;
        Long[] codeVal = new Long[1];
        codeVal[0] = idValue;
        String fldName = "CODE";

        try {
            rtn = (String) HelperService.getObjectByCode(tableName, fldName, 1, codeFld, codeVal);
        } catch (Exception ex) {
            rtn = "";
            throw new ExhaustedResultSetException("No data found !");
        }
        if (rtn == null || rtn.equals("")) {
            rtn = idStr;
        }
        return rtn;
    }

    //check if this garment already exists for this wearer
    public String checkIfProdSizeExistsPerWearer(long wID, long pID, long sID, long fID, long tID, WearerEmployment we, Customer cust) {
        // Returns "" when product, size, finishing method and template exist and the employment
        // has no wearer inventory matching product, size and, when positive, finishing method and
        // template; otherwise a message naming the codes. Any exception gives GENERIC_ERROR.
        String msgError = "Error when checking if product,size,fm exists per wearer method";

        try {
            msgError = existsProdSize(pID, sID, fID, tID, cust);
            if (!msgError.equals("")) {
                return msgError;
            }

            msgError = "Product does not exists";
            String prodCode = getCodeValue("PRODUCT", "PRODUCT_ID", pID);
            msgError = "Size definition does not exists";
            String sizeCode = getCodeValue("SIZEDEFINITION", "SIZEDEFINITION_ID", sID);
            msgError = "Fin method does not exists";
            String finCode = "";
            if (fID > 0) {
                finCode = getCodeValue("FINISHINGMETHOD", "FINISHINGMETHOD_ID", fID);
            }
            // check if article does not already exists for the person
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("product", 1, Long.valueOf(pID), 9);
            sc.addCondition("sizeDefinition", 1, Long.valueOf(sID), 9);
            if (fID > 0) {
                sc.addCondition("finishingMethod", 1, Long.valueOf(fID), 9);
            }
            if (tID > 0) {
                sc.addCondition("emblemTemplate", 1, Long.valueOf(tID), 9);
            }

            // Matching is by employment, so a line on another employment of the same wearer is not
            // counted.
            sc.addCondition("weareremployment_id", 1, Long.valueOf(we.getID()), 9);
            ArrayList listWI = pdWearerInventory.getCollection(sc);

            if (listWI == null || listWI.size() == 0) {
                return PROCESS_OK;
            } else {
                msgError = "Product " + prodCode + " size " + sizeCode + " fin method " + finCode + " already exist for this wearer " + we.getWearer().getWearerNumber();
                proxyPL.setErrorMessage(TAB + TAB + msgError);
                return msgError;
            }
        } catch (Exception ex) {
            if (proxyPL != null) {
                proxyPL.setErrorMessage(TAB + TAB + ex.getMessage());
            }
            return GENERIC_ERROR;
        }
    }

    /**
     * Returns the wearer inventories of the employment for product, size and, when positive,
     * finishing method; null when one of the IDs no longer exists or on error, and possibly an
     * empty list otherwise. The emblem template only takes part in the existence check.
     */
    public ArrayList getProductSizePerWearer(long pID, long sID, long fID, long tID, WearerEmployment we, Customer cust) {
        String msgError = "Error getting product,size, fm per wearer method";
        try {
            boolean bOkProdSize = existsProdSize(pID, sID, fID, tID, cust).equals("");
            if (!bOkProdSize) {
                return null;
            }
            // get the wearer inventories of this article for the person
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("product", 1, Long.valueOf(pID), 9);
            sc.addCondition("sizeDefinition", 1, Long.valueOf(sID), 9);
            if (fID > 0) {
                sc.addCondition("finishingMethod", 1, Long.valueOf(fID), 9);
            }
          
            sc.addCondition("weareremployment_id", 1, Long.valueOf(we.getID()), 9);
            ArrayList listWI = pdWearerInventory.getCollection(sc);
            return listWI;

        } catch (Exception ex) {
            proxyPL.setErrorMessage(TAB + TAB + "Error: " + ex.getMessage());
            return null;
        }
    }

    /**
     * Generates a work order for the wearer employment, stores the first work order number on the
     * transaction and, for add-wearer with master, add-product and increase-quantity types, on the
     * transactions sharing its master. Returns that number, or -1 when nothing was generated or a
     * checked error occurred. The collected inventory list is emptied after each attempt that
     * returns from the generator or fails with a checked error.
     */
    public long generateWorkOrderImportPDA(Date dateRoute, RouteTransaction routeTrans, Customer cust, WearerEmployment we) {

        //generate work order
        OrderPriority orderPriority = null;
        try {
            // The transaction's reason code is passed to the generator.
            long idReason = routeTrans.getReasonCode().getID();
            CustomerInternetOptions cio = new CustomerInternetOptions();
            // Replaces the customer's internet options with a fresh object whose
            // garments-use-functions is false, so false is what the generator receives below.
            cio.setID(cust.getID());
            cio.setGarmentsUseFunctions(false);
            cust.setCustomerInternetOptions(cio);
            orderPriority = pdOrderPriority.getDefaultPriority(OrderPriority.OrderType.WORKORDER, false);
            if (orderPriority == null) {
                orderPriority = new OrderPriority(OrderPriority.OrderType.WORKORDER.getValue());
            }
            WorkOrderGenerator workOrderGenerator = Main.getBean(WorkOrderGenerator.class);
            // Falls back to the route date itself when the next delivery day with a route stop,
            // searched from the day after, cannot be found.
            Date requestedDate = new Date(dateRoute.getTime());
            try {
                long dpID = pdWearer.getDeliveryPointOfEmployment(we.getWearer().getID(), we.getSequenceNumber());
                requestedDate = contractService.getNextDeliveryDateWithRouteStop(ABSUtil.getDatePlusDays(dateRoute, 1), we.getWearer().getCustomer().getID(), -1, 2, true, dpID);
            } catch (Exception ex) {
                proxyPL.setErrorMessage(TAB + TAB + "Error: " + ex.getMessage());
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }

            WorkOrderGenerationResult workOrderGenerationResult;
            // Reference and remark come from stringValue6 and stringValue7; the collected
            // inventories go in only when the selection setting is 1.
            workOrderGenerationResult = workOrderGenerator.generateWorkOrderFromWEBOnTransProcess(false, we.getID(), idReason, requestedDate,
                    routeTrans.getStringValue6(), routeTrans.getStringValue7(),
                    settingSwingSuitDelivery, cust.getCustomerInternetOptions().isGarmentsUseFunctions(), null, false,
                    false, 4, false, -1, -1L, orderPriority.getID(), false, false, wearerInventorySelection == 1 ? wearerInventoriesForWorkOrders : null, -1L, null);

            // the collected wearer inventories are only used for one work order generation
            wearerInventoriesForWorkOrders = new ArrayList<WearerInventory>();

            List<WorkOrder> workOrderList = workOrderGenerationResult.getWorkOrderList();

            if (workOrderList == null || workOrderList.isEmpty()) {
                return -1;
            }

            // Only the first generated work order is recorded.
            WorkOrder work = workOrderList.get(0);
            routeTrans.setWorkOrderNumber(work.getWorkOrderNumber());
            pdRouteTransaction.store(routeTrans);            
            //put work order number also on the other transactions with the same master
            if ((routeTrans.getRouteTransactionType().getID() == 300L && routeTrans.getMasterRouteTransaction() != null)
                    || routeTrans.getRouteTransactionType().getID() == 302L
                    || routeTrans.getRouteTransactionType().getID() == 307L) {
                // The second argument is true for type 300 only; each found transaction is
                // reloaded before storing so its other fields are current.
                List<RouteTransaction> transactionList = pdRouteTransaction.getRouteTransactionsWithSameMaster(routeTrans, routeTrans.getRouteTransactionType().getID() == 300L);
                if (transactionList != null && transactionList.size() > 0) {
                    RouteTransaction rt;
                    for (Iterator<RouteTransaction> it = transactionList.iterator(); it.hasNext();) {
                        rt = it.next();
                        pdRouteTransaction.load(rt);
                        rt.setWorkOrderNumber(work.getWorkOrderNumber());
                        pdRouteTransaction.store(rt);
                    }
                }
            }
            return routeTrans.getWorkOrderNumber();
        } catch (ServerArchipelException | ProcessCancelledException e) {
            wearerInventoriesForWorkOrders = new ArrayList<WearerInventory>();
            proxyPL.setErrorMessage(TAB + TAB + "Error: " + e.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        return -1;
    }

    /**
     * Writes status 2 for an empty message or 3 for any other text, together with the session
     * user, the current time and the message itself.
     */
    private void updateProcessingStatusOnRouteTrans(RouteTransaction rt, String errorMessage) {
        rt.setProcessStatus(errorMessage.equals(PROCESS_OK) ? 2 : 3);
        rt.setProcessedBySystemUserID((session.getSysUserProfile()).getID());
        rt.setProcessedTimestamp(new Timestamp(System.currentTimeMillis()));
        rt.setProcessErrorMessage(errorMessage);
    }

    /**
     * Reads the driving date of the route control. ID 0 gives null with a message; a failed read
     * gives today's date from initialize; runtime exceptions pass through.
     */
    private Date getDrivingDate(long routeControlID) throws Exception {
        if (routeControlID != 0) {
            try {
                String[] colNames = {"ROUTECONTROL_ID"};
                Object[] colValues = {routeControlID};
                return HelperService.getObjectByCode("ROUTECONTROL", "DRIVINGDATE", 1, colNames, colValues, Date.class);
            } catch (RuntimeException re) {
                throw re;
            } catch (Exception ex) {
                if (proxyPL != null) {
                    proxyPL.setErrorMessage(TAB + TAB + "Error when determine driving date route    " + routeControlID);
                }
                return currentDate; //if not found take the current day
            }
        }
        if (proxyPL != null) {
            proxyPL.setErrorMessage(TAB + TAB + "Error routeControlID not set, please check!" + routeControlID);
        }
        return null;
    }

    /**
     * Returns the wearer inventories of the employment for product and size, or null when there
     * are none or on error; null is how callers learn the product is not on the wearer. Finishing
     * method and template are not matched, so every line of that product and size is returned.
     */
    public ArrayList getWearerInvForProdSizePerWearer(long wID, long pID, long tID, long sID, Wearer w, WearerEmployment we) {
        String msgError = "";
        try {
            // check on product
            msgError = "Product does not exists";
            String prodCode = getCodeValue("PRODUCT", "PRODUCT_ID", pID);
            msgError = "Size definition does not exists";
            String sizeCode = getCodeValue("SIZEDEFINITION", "SIZEDEFINITION_ID", sID);

            // check if article exists for the person
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("product", 1, Long.valueOf(pID), 9);
            sc.addCondition("sizeDefinition", 1, Long.valueOf(sID), 9);
            sc.addCondition("weareremployment_id", 1, Long.valueOf(we.getID()), 9);

            msgError = "Error when get the product " + prodCode + " size " + sizeCode + " for this wearer " + w.getWearerNumber();
            ArrayList listWI = pdWearerInventory.getCollection(sc);

            if (listWI == null || listWI.size() == 0) {
                if (proxyPL != null) {
                    proxyPL.setErrorMessage(TAB + TAB + "Product " + prodCode + " size " + " " + sizeCode + " does not exist for this wearer " + w.getWearerNumber());
                }
                return null;
            } else {
                return listWI;
            }
        } catch (Exception ex) {
            proxyPL.setErrorMessage(TAB + TAB + msgError);
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
            return null;
        }
    }

    /**
     * Builds the single replacement selection for an exchange. The old product and size come from
     * the transaction's wearer inventory, else from its old product list entry, and stay 0 when
     * neither is set. The destination takes product, size, finishing method and template from
     * numberValue3 to numberValue6, maximum and changes per week from numberValue1 and
     * numberValue2, and runs from the route date to the maximum date. Errors are logged and give
     * null.
     */
    private ArrayList productSizeChange(WearerEmployment wearerEmployment, RouteTransaction invTrans, Date routeDate, Customer cust) throws ServerArchipelException {
        WearerInventory wearerInventoryOld = null;
        ReplacementRenewal replace = null;
        ArrayList selections = null;
        ProductListPerCustomer oldPLPC = null;
        try {
            long wearerInventoryID = 0;
            long prodID = 0;
            long sizeID = 0;
            long newProdID = 0;
            long newSizeID = 0;
            long fmID = 0;
            long embTmpID = 0;

            //change product and size and finishing method to be replaced to the new one
            newProdID = invTrans.getNumberValue3();
            newSizeID = invTrans.getNumberValue4();
            fmID = invTrans.getNumberValue5();
            embTmpID = invTrans.getNumberValue6();
            if (invTrans.getWearerInventory() != null) { // preferred way
                WearerInventory wiOld = invTrans.getWearerInventory();
                pdWearerInventory.load(wiOld);
                prodID = wiOld.getProduct().getID();
                sizeID = wiOld.getSizeDefinition().getID();
            } else if (invTrans.getOldPlpc() != null) // otherwise take the old product list per customer
            {
                oldPLPC = pdProductListPerCustomer.loadPLPCminInfo(invTrans.getOldPlpc().getID());
                prodID = oldPLPC.getProduct().getID();
                sizeID = oldPLPC.getSizeDefinition().getID();
            }
            replace = new ReplacementRenewal();
            replace.setWearerEmployment(wearerEmployment);
            replace.setProduct(new Product(prodID));
            replace.setSize(new SizeDefinition(sizeID));

            replace.setDestProduct(new Product(newProdID));
            replace.setDestSize(new SizeDefinition(newSizeID));

            // A zero finishing method leaves the destination finishing method unset; a template
            // needs a positive ID.
            if (fmID != 0) {
                replace.setDestFinishingMethod(new FinishingMethod(fmID));
            }
            if (embTmpID > 0) {
                replace.setDestEmblemTemplate(new EmblemTemplate(embTmpID));
            }

            replace.setDestMaxInventory((int) invTrans.getNumberValue1());
            replace.setDestChangesPerWeek((int) invTrans.getNumberValue2());
            replace.setDestStartDate(new java.sql.Date(routeDate.getTime()));
            replace.setDestEndDate(ABSUtil.getABSMaxDate());

            if (selections == null) {
                selections = new ArrayList();
            }
            selections.add(replace); //only one product/ size change per single item transaction

            return selections;
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error on Product size change function!" + ex.getMessage());
            return null;
        }
    }

    //actions depend on the inventory trigger of the reason code
    public String processIncreaseOrDecreaseInventory(RouteTransaction invTrans, Customer customer, SettlementAndSoilCountProcessing settlementAndSoilCountProcessing) {

        // Handles types 308 and 309. It finds the first distribution point of the customer's first
        // department and the product list entry there, returning a message without one. The
        // quantity is signed by type, a missing delivery date is derived from the invoice line,
        // and the reason code's inventory trigger decides the booking: 1 a rental quantity
        // adjustment, 2 a delivery variation, 3 a booking and its reversal, 4 a minimum quantity
        // change, 6 a delivery variation without rental quantity.
        String msgError = "Error on processIncreaseOrDecreaseInventory method";
        // Any type other than 308 is treated as 309.
        int transTypeID = (invTrans.getRouteTransactionType().getID() == 308L) ? 308 : 309;
        try {
            ReasonCode reasonCode = null;
            long reasonCodeID = -1;
            try {
                reasonCode = new ReasonCode(invTrans.getReasonCode().getID());
                pdReasonCode.load(reasonCode);
            } catch (Exception e) {
                proxyPL.setErrorMessage(TAB + TAB + "Error : " + e.getMessage());
                ExceptionHandlerServer.addToLogOnly("Error loading info for reasonCode ID " + reasonCodeID);
            }
            Product product = new Product(invTrans.getNumberValue3());
            SizeDefinition size = new SizeDefinition(invTrans.getNumberValue4());
            FinishingMethod finMethod = new FinishingMethod(invTrans.getNumberValue5());
            long dipID = pdDistributionPoint.getFirstDistributionPointOfDepartment(pdDepartment.getFirstDepartmentOfCustomer(customer.getID()), false);
            DistributionPoint dip = new DistributionPoint(dipID);
            ProductListPerDistributionPoint plpdp = pdProductListPerDistributionPoint.getPLPD(dipID, product.getID(), size.getID(), finMethod.getID());
            msgError = "No actions based on adjustment reasons will be done for this routetransaction because product list per distribution point was not found (dip/ product/ size/ finMeth) : " + dipID + "/ " + product.getID() + "/ " + size.getID() + "/ " + finMethod.getID();
            if (plpdp == null) {
                return msgError;
            }
            
            // Example: 308 with 5 or -5 books -5; 309 with 5 books 5 and with -5 books -5.
            int qtyFromTrans = (int) invTrans.getNumberValue1();

            // for transaction type 308 the quantity is always negative
            int qty = transTypeID == 309 ? qtyFromTrans : (qtyFromTrans < 0) ? qtyFromTrans : qtyFromTrans * -1;

            Date deliveryDate = invTrans.getDateValue1();
            // Only when the transaction has no delivery date and names an invoice line: the next
            // delivery date after the day following the invoice date is used and written to
            // dateValue1, and for trigger 3 dateValue2 becomes seven days later, the reversal
            // date.
            if (deliveryDate == null && invTrans.getInvoiceLine() != null) {
                try {
                    DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
                    Date invoiceDate = pdInvoiceHeader.getInvoiceDateFromInvoiceLine(invTrans.getInvoiceLine().getID());
                    deliveryDate = deliverySchemeProcedures.getNextDeliveryDate(ABSUtil.getDatePlusDays(invoiceDate, 1), customer.getID(), -1, 0, false);
                } catch (ServerArchipelException e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
                    msgError = "Next delivery date cannot be determined for this transaction";
                    proxyPL.setErrorMessage(TAB + TAB + msgError);
                    return msgError;
                }
                invTrans.setDateValue1(deliveryDate);
                if (reasonCode.getInventoryTrigger() == 3) {
                    invTrans.setDateValue2(ABSUtil.getDatePlusDays(deliveryDate, 7));
                }
            }
            DeliveryVariations delVar = null;

            // creation of a delivery variation record            
            delVar = new DeliveryVariations();
            delVar.setDistributionPoint(dip);
            delVar.setProduct(product);
            delVar.setSizeDefinition(size);
            delVar.setFinishingMethod(finMethod);
            delVar.setFixedAmount(false);
            delVar.setReference(null);
            delVar.setProcessed(false);
            delVar.setPackingNote(null);
            delVar.setCauseNote(null);
            // Origin 8 and the reason code are set on this booking; trigger 6 below replaces both.
            delVar.setOrigin(8);
            delVar.setUpdateRentQty(true);
            delVar.setAdjustmentReason(reasonCode);
        
            delVar.setAmount(qty);
            delVar.setDeliveryDate(deliveryDate);

            if (reasonCode.getInventoryTrigger() == 1) {
                RentalQuantityAdjustment rentQty = null;
                rentQty = new RentalQuantityAdjustment();
                rentQty.setProductListPerDistributionPoint(plpdp);
                rentQty.setRemark(null);
                rentQty.setReasonCode(reasonCode);
                rentQty.setAdjustmentDate(deliveryDate);
                rentQty.setQuantity(qty);
                settlementAndSoilCountProcessing.updateRentalQtyAdjustment(rentQty);
            }
            if (reasonCode.getInventoryTrigger() == 2) {
                settlementAndSoilCountProcessing.updateDeliveryVariations(delVar);
            }
            // Trigger 3 works from the invoice line; a line of type 1 with related product 2 books
            // nothing.
            if (reasonCode.getInventoryTrigger() == 3) {
                InvoiceLineProduct il = new InvoiceLineProduct(invTrans.getInvoiceLine().getID());
                pdInvoiceLine.loadInfo(il);
                
                long packingNoteIDForSpecialOrder = -1;
                try {
                    // Packing note of origin 5 for the invoice; stays -1 when none is found or the
                    // lookup fails.
                    packingNoteIDForSpecialOrder = pdPackingNote.getPackingNoteIDForinvoiceAndOrigin(invTrans.getInvoiceHeader().getID(), 5);
                } catch (Exception erse) {
                    ExceptionHandlerServer.handleWithLogOnly(erse, "Error");
                }

                if (!(il.getInvoiceLineType().getID() == 1L && il.getRelatedProduct() == 2)) {
                    // A type 1 line with such a packing note skips the first booking but still
                    // gets the reversal.
                    if (!(packingNoteIDForSpecialOrder > 0 && il.getInvoiceLineType().getID() == 1L)) {
                        settlementAndSoilCountProcessing.updateDeliveryVariations(delVar);
                    }
                    // reverse the quantity on the second date of the transaction
                    delVar.setDeliveryDate(invTrans.getDateValue2());
                    // The reversal negates the sign-corrected quantity that was booked. For 308
                    // with +5, -5 is booked and then +5.
                    delVar.setAmount(-qty);
                    settlementAndSoilCountProcessing.updateDeliveryVariations(delVar);
                }
            }
            if (reasonCode.getInventoryTrigger() == 4) {
                // Trigger 4 passes the signed quantity and delivery date to the minimum-quantity
                // update of the customer's product list.
                pdProductListPerCustomer.updateMinQtyInProductListPerCustomer(customer.getID(), product.getID(), size.getID(), finMethod.getID(), qty, deliveryDate);
            }
            // The variation is booked without reason code, with origin 7 and without rental
            // quantity update.
            if (reasonCode.getInventoryTrigger() == 6) { //no rental qty
                delVar.setUpdateRentQty(false);
                delVar.setAdjustmentReason(null);
                delVar.setOrigin(7);
                delVar.setDeliveryDate(deliveryDate);
                settlementAndSoilCountProcessing.updateDeliveryVariations(delVar);
            }

            return PROCESS_OK;
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
            proxyPL.setErrorMessage(TAB + TAB + "Error : " + ex.getMessage());
        }
        return msgError;
    }

    /**
     * Handles type 310. Like the inventory handler it needs a product list entry at the first
     * distribution point of the customer's first department, but it books the quantity as given,
     * not signed by type, as one delivery variation with origin 8 that does not update the rental
     * quantity, whatever the reason code's trigger.
     */
    public String processOneTimeOrder(RouteTransaction invTrans, Customer customer, SettlementAndSoilCountProcessing settlementAndSoilCountProcessing) {
        DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
        String msgError = "Error on processIncreaseOrDecreaseInventory method";
        int transTypeID = (int) invTrans.getRouteTransactionType().getID();
        try {
            ReasonCode reasonCode = null;
            long reasonCodeID = -1;
            try {
                reasonCode = new ReasonCode(invTrans.getReasonCode().getID());
                pdReasonCode.load(reasonCode);
            } catch (Exception e) {
                proxyPL.setErrorMessage(TAB + TAB + "Error : " + e.getMessage());
                ExceptionHandlerServer.addToLogOnly("Error loading info for reasonCode ID " + reasonCodeID);
            }
            Product product = new Product(invTrans.getNumberValue3());
            SizeDefinition size = new SizeDefinition(invTrans.getNumberValue4());
            FinishingMethod finMethod = new FinishingMethod(invTrans.getNumberValue5());
            long dipID = pdDistributionPoint.getFirstDistributionPointOfDepartment(pdDepartment.getFirstDepartmentOfCustomer(customer.getID()), false);
            DistributionPoint dip = new DistributionPoint(dipID);
            ProductListPerDistributionPoint plpdp = pdProductListPerDistributionPoint.getPLPD(dipID, product.getID(), size.getID(), finMethod.getID());
            msgError = "No actions based on adjustment reasons will be done for this routetransaction because product list per distribution point was not found (dip/ product/ size/ finMeth) : " + dipID + "/ " + product.getID() + "/ " + size.getID() + "/ " + finMethod.getID();
            if (plpdp == null) {
                return msgError;
            }

            int qty = (int) invTrans.getNumberValue1();

            Date deliveryDate = invTrans.getDateValue1();

            // A missing delivery date comes from the billing default start date of the invoice
            // line; if that lookup fails the error is only logged and the date stays null.
            if (deliveryDate == null && invTrans.getInvoiceLine() != null) {
                try {
                    pdInvoiceHeader.getInvoiceDateFromInvoiceLine(invTrans.getInvoiceLine().getID());
                    deliveryDate = billingService.getDefaultStartDateForInvoiceLineAdjust(invTrans.getInvoiceLine().getID());
                } catch (ServerArchipelException e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
                }
                invTrans.setDateValue1(deliveryDate);
                // For trigger 3 the second date is set seven days after the delivery date; this
                // handler books no reversal on it.
                if (reasonCode.getInventoryTrigger() == 3) {
                    invTrans.setDateValue2(ABSUtil.getDatePlusDays(deliveryDate, 7));
                }
            }
            DeliveryVariations delVar = null;
            // creation of a delivery variation record            
            delVar = new DeliveryVariations();
            delVar.setDistributionPoint(dip);
            delVar.setProduct(product);
            delVar.setSizeDefinition(size);
            delVar.setFinishingMethod(finMethod);
            delVar.setFixedAmount(false);
            delVar.setReference(null);
            delVar.setProcessed(false);
            delVar.setPackingNote(null);
            delVar.setCauseNote(null);
            delVar.setOrigin(8);
            delVar.setUpdateRentQty(false); // the rental quantity is not updated

            delVar.setAmount(qty);
            delVar.setDeliveryDate(deliveryDate);
            settlementAndSoilCountProcessing.updateDeliveryVariations(delVar);

            return PROCESS_OK;
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
            proxyPL.setErrorMessage(TAB + TAB + "Error : " + ex.getMessage());
        }
        return msgError;
    }

    //checks on the collection of remaining approved transactions whether a 300 transaction exists for this wearer
    private boolean existsOtherTransAddWearerForThisWearer(RouteTransaction routeTrans) {
        // A null wearer on either side never matches. Later 300 transactions of the same master
        // carry the wearer set by the first one, so they count here, and the last of them creates
        // the work order.
        boolean exists = false;
        for (Iterator<RouteTransaction> it = approvedRouteTransactions.iterator(); it.hasNext();) {
            RouteTransaction rtIt = it.next();
            if ((rtIt.getRouteTransactionType().getID()) == 300L
                    && routeTrans.getWearer() != null && rtIt.getWearer() != null && routeTrans.getWearer().getID() == rtIt.getWearer().getID()) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    //checks on the collection of remaining approved transactions whether a 302 or 307 transaction exists for this wearer
    private boolean existsTransOfAddProductOrIncreaseInventoryForThisWearer(RouteTransaction routeTrans) {
        // Same rule as the add-wearer check for 302 and 307 together, so a 302 and a later 307 of
        // one wearer lead to one work order.
        boolean exists = false;
        for (Iterator<RouteTransaction> it = approvedRouteTransactions.iterator(); it.hasNext();) {
            RouteTransaction rtIt = it.next();
            if (((rtIt.getRouteTransactionType().getID()) == 302L || rtIt.getRouteTransactionType().getID() == 307L)
                    && routeTrans.getWearer() != null && rtIt.getWearer() != null && routeTrans.getWearer().getID() == rtIt.getWearer().getID()) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Handles types 805 and 807. It finds the scanned unique item by the ID code in stringValue1
     * and, when it is a non-pool item without a replacement work order line, passes one
     * replacement selection for it to the replacement procedure, ordered on the driving date and
     * requested for the next delivery day. Returns "" on success and an error text otherwise; the
     * main loop sets the status again from that text.
     */
    public String processScanGarmentReplaceTrans(RouteTransaction routeTransaction, int settingActivateReplacementFlag) throws ServerArchipelException {
        ReasonCode reasonCode = new ReasonCode(routeTransaction.getReasonCode().getID());
        // Status 3 stays unless the replacement goes through.
        routeTransaction.setProcessStatus(3);

        String msgError = "";
        try {
            pdReasonCode.load(reasonCode);
            UniqueItem ui;
            // True for both types the main loop sends here, which use the two-argument lookup.
            boolean isOverruledGradeRouteTransaction = routeTransaction.getRouteTransactionType().getID() == 805L
                    || routeTransaction.getRouteTransactionType().getID() == 807L;
            if (isOverruledGradeRouteTransaction) {
                ui = pdUniqueItem.getUniqueItemByIDCode(session.getCurrentBusinessUnit().getID(), routeTransaction.getStringValue1());
            } else {
                // Other types look the item up using the database setting for garment IDs unique
                // over all business units.
                ui = pdUniqueItem.getUniqueItemByIDCode(session.getCurrentBusinessUnit().getID(), routeTransaction.getStringValue1(), false, AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID());
            }
            // Driving date of the transaction's own route control; it is the order date and the
            // base of the requested date.
            Date drivingDate = getDrivingDate(routeTransaction.getRouteControl().getID());
            if (ui != null) {
                pdUniqueItem.load(ui);
                // Pool items are not replaced on this path.
                if (!(ui instanceof UniqueItemNonPool)) {
                    msgError = "Error replacing " + routeTransaction.getStringValue1() + " . Replace not allowed for pool items.";
                } else {
                    UniqueItemNonPool uip = new UniqueItemNonPool(ui.getID());
                    pdUniqueItemNonPool.load(uip);
                    // An item that already has a replacement work order line is not replaced
                    // again.
                    if (uip.getReplacementWorkOrderLine() == null) {
                        pdWearerEmployment.loadRelatedInfo(uip.getWearerEmployment());
                        ReplacementRenewal rr = createReplacementRenewal(ui, uip);
                        ArrayList<ReplacementRenewal> selections = new ArrayList<ReplacementRenewal>();
                        selections.add(rr);
                        ReplacementRenewalProcedure replren = Main.getBean(ReplacementRenewalProcedure.class);
                        Wearer wearer = uip.getWearerEmployment().getWearer();
                        Date requestedDate = calculateRequestedDate(drivingDate, uip, wearer);
                        OrderPriority orderPriority = getOrderPriority();
                        // True for 806 and 807, passed to the procedure as its damage-scan flag
                        // search switch.
                        boolean searchForDamageScanFlag = routeTransaction.getRouteTransactionType().getID() == 806L
                                || routeTransaction.getRouteTransactionType().getID() == 807L;
                        // Reference and remark come from stringValue2 and stringValue4, the grade
                        // from doubleValue3, and the end date is the maximum date.
                        replren.replaceSelectionsOnTrans(null, false, uip.getWearerEmployment().getWearer().getCustomer().getID(), selections, false, routeTransaction.getStringValue2(), new java.sql.Date(drivingDate.getTime()), requestedDate, reasonCode, 2, false, false, settingActivateReplacementFlag,
                                routeTransaction.getStringValue4(), false, null, -1, uip.getWearerEmployment().getWearer().getID(), false, null, false, 4, orderPriority.getID(), -1, ABSUtil.getABSMaxDate(), null, (long) routeTransaction.getDoubleValue3(), searchForDamageScanFlag);
                        routeTransaction.setProcessStatus(2);
                        return PROCESS_OK;
                    } else {
                        msgError = "Error replacing " + routeTransaction.getStringValue1() + " . Replacement already in progress.";
                    }
                }
            } else {
                msgError = "If not found then store error message\n"
                        + TAB + TAB + "Error replacing " + routeTransaction.getStringValue1() + " . Unique item not found.\n";
            }
            return msgError;
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
            // Any failure, including a reason code that cannot be loaded, is returned with the
            // reason code ID.
            msgError = "Error replacing " + routeTransaction.getStringValue1() + ".  reasoncode with ID " + routeTransaction.getReasonCode().getID() + " deleted from flag table.";
            return msgError;
        }
    }

    /**
     * Default work order priority, or a priority object built from the work order type value when
     * none is set.
     */
    private OrderPriority getOrderPriority() throws ServerArchipelException {
        OrderPriority orderPriority = pdOrderPriority.getDefaultPriority(OrderPriority.OrderType.WORKORDER, true);
        if (orderPriority == null) {
            orderPriority = new OrderPriority(OrderPriority.OrderType.WORKORDER.getValue());
        }
        return orderPriority;
    }

    /**
     * Starts from the day after the driving date and moves to the next delivery day with a route
     * stop at the employment's delivery point; if that fails the day after stays and a debug
     * message is written.
     */
    private Date calculateRequestedDate(Date drivingDate, UniqueItemNonPool uip, Wearer wearer) {
        Date requestedDate = ABSUtil.getDatePlusDays(drivingDate, 1);
        try {
            long dpID = pdWearer.getDeliveryPointOfEmployment(wearer.getID(), uip.getWearerEmployment().getSequenceNumber());
            requestedDate = contractService.getNextDeliveryDateWithRouteStop(requestedDate, uip.getWearerEmployment().getWearer().getCustomer().getID(), -1, 2, true, dpID);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            if (proxyPL != null) {
                proxyPL.setDebugMessage(TAB + TAB + "Error getting requestedDate " + ex.getMessage());
            }
        }
        return requestedDate;
    }

    /**
     * One selection for one unique item: the item's product, size and finishing method on its
     * employment, with the item's ID added.
     */
    private ReplacementRenewal createReplacementRenewal(UniqueItem ui, UniqueItemNonPool uip) {
        ReplacementRenewal rr = new ReplacementRenewal();
        rr.setWearerEmployment(uip.getWearerEmployment());
        rr.setEmploymentNr(uip.getWearerEmployment().getSequenceNumber());
        rr.setProduct(ui.getProduct());
        rr.setSize(ui.getSizeDefinition());
        rr.setFinishingMethod(ui.getFinishingMethod());
        rr.addUniqueID(uip.getID());
        return rr;
    }

    /**
     * Makes buyout records for one employment when the customer's extra info has the buyout flag;
     * missing extra info counts as no flag. The wearer's customer is loaded first when missing.
     */
    private void createMBYORecords(WearerEmployment we) throws ServerArchipelException {
        MBYOProcessing mbyoProcessing = Main.getBean(MBYOProcessing.class);
        Wearer w = we.getWearer();
        if (w.getCustomer() == null) {
            pdWearer.loadInfo(w);
        }
        CustomerExtraInfo cei = new CustomerExtraInfo(w.getCustomer().getID());
        try {
            pdCustomerExtraInfo.loadInfo(cei);
        } catch (NoDataFoundException sqle) {
            //no problem when none found
            cei = null;
        }
        if (cei != null && cei.isMerchandiseBuyoutCharge()) {
            mbyoProcessing.createMBYORecordsPerWempl(we, w.getCustomer().getID());
        }
    }

}
