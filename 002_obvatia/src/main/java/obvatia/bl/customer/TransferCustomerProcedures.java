/*
 * Checks whether customers can move from one business unit to another and, on a real run, rewrites
 * their records to the new unit; it also checks and deactivates ranges of customers. The route
 * transfer first rejects routes whose customers do not share one unit, then sends each customer
 * through the private list-returning transferCustomer overload. That overload runs either the
 * process-unit check set or the invoice-unit check set, then applies updates only when every check
 * passed and the run is not a test run. Each check helper lists its outstanding records to the
 * progress listener and a per-run log file, and returns false for blocking findings. The instance
 * fields settlementActive, hasCRMInterface and cashApplicationUsed carry per-run settings from the
 * entry methods to the helpers.
 */
package obvatia.bl.customer;

import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SoilTicket;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.Activity;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.FileEncodingWriter;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each injection point its own instance, so per-run fields such as
 * settlementActive are not shared between beans. Two overlapping runs on one instance would still
 * overwrite each other's fields.
 */
@Service
@Scope("prototype")
public class TransferCustomerProcedures extends AbstractTransferProcedures {

    // set by transferCustomer and inactivateCustomers, read by checkOutstandingLoss
    boolean settlementActive;

    /**
     * Re-read for the session's current plant at the start of every customer transfer. It is
     * consulted only when the customer's default unit is switched during a process-unit transfer.
     */
    boolean hasCRMInterface;

    /**
     * Set at the start of inactivateCustomers and left at -1 when the setting lookup throws. A
     * value of 1 suppresses the accounts-receivable check even when settlement is active.
     */
    int cashApplicationUsed;
    
    /**
     * Picks the resource bundle "TransferCustomer_Res" and a process name, "InactivateCustomers"
     * when the flag is set and "TransferCustomers" otherwise, then hands both to the inherited
     * two-argument initialize.
     */
    public void initialize(boolean inactivate) throws ServerArchipelException {
        initialize(ABSResourceBundle
                .getBundle("TransferCustomer_Res"), (inactivate ? "InactivateCustomers"
                : "TransferCustomers"));
    }

    /**
     * Moves every customer on a route to toBU and returns true only when the route passed its
     * pre-checks and every customer transfer succeeded. Three pre-checks come first: open packing
     * route controls abort the run, customers split across units abort it, and, for process units,
     * an existing route with the same number and day on the target plant marks it failed. If every
     * customer succeeds, a process-unit transfer moves the route to the target plant, and a real
     * run exports each customer.
     */
    public boolean transferRoute(CallbackObject pl, Route route,
                                 BusinessUnit fromBU, BusinessUnit toBU, boolean testRun,
                                 boolean isProcessBU)
            throws ServerArchipelException {
        // Held as null until the file is created so the finally block can tell whether there is
        // anything to close.
        FileWriter logProcessing = null;
        // The proxy wraps the caller's callback; messages and progress-bar steps go through it,
        // and endProcess in the finally block closes it with the session.
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(
                pl);
        boolean ok = false;
        // Formats driving dates in the listing of incomplete route controls as day, month and
        // four-digit year separated by dashes.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String title1 = null;
        String msg = null;
        // Width that the date column is padded to, so the route text in that listing starts at the
        // same column on every row.
        final int COL1 = 25;
        final int COL2 = 25;
        int noOfUnits = 0;
        try {
            proxyPL.startProcess();
            Customer customer = null;
            // The route must be loaded before its number and description are read for the log file
            // name and the header lines.
            pdRoute.loadInfo(route);
            // One log file per route, named after the route number; each customer transfer below
            // writes its own separate file as well.
            logProcessing = new FileEncodingWriter(createLogFile("TransferRoute_"
                    + route.getRouteNumber()));
            // Starts optimistic; every later failure only clears it, so the final value is the AND
            // of all the checks and customer results.
            ok = true;

            // The header states the route, whether process or invoice units are being changed, and
            // both units with their plant code and name. The log then explains itself without the
            // screen.
            showMessage(
                    proxyPL,
                    logProcessing,
                    res.getString("msgRoute") + ":" + " "
                            + route.getRouteNumber() + " "
                            + route.getDescription());
            showMessage(
                    proxyPL,
                    logProcessing,
                    isProcessBU ? res.getString("rbProcessBU")
                            : res.getString("rbInvoiceBU"));
            showMessage(
                    proxyPL,
                    logProcessing,
                    (isProcessBU ? res.getString("msgFromPrBU") : res
                            .getString("msgFromInvBU"))
                            + ":"
                            + " "
                            + fromBU.getCode()
                            + " "
                            + fromBU.getDescription()
                            + ", "
                            + " "
                            + res.getString("msgPlant")
                            + " "
                            + fromBU.getPlant().getCode()
                            + " "
                            + fromBU.getPlant().getName());
            showMessage(
                    proxyPL,
                    logProcessing,
                    (isProcessBU ? res.getString("msgToPrBU") : res
                            .getString("msgToInvBU"))
                            + ":"
                            + " "
                            + toBU.getCode()
                            + " "
                            + toBU.getDescription()
                            + ", "
                            + " "
                            + res.getString("msgPlant")
                            + " "
                            + toBU.getPlant().getCode()
                            + " "
                            + toBU.getPlant().getName());
            showMessage(proxyPL, logProcessing, " ");
            
            
            // Route controls on this route whose packing is not complete block the whole transfer.
            // An empty or null result lets it continue.
            ArrayList notCompletedRoutes = pdRouteControl
                    .getNotCompletePackingRouteControls(route.getID());
            if (notCompletedRoutes != null && notCompletedRoutes.size() > 0) {
                showErrorMessage(proxyPL, logProcessing,
                        res.getString("msgRouteHasPutUpDocuments"));
                title1 = res.getString("msgDrivingDate");
                // Column header: the driving-date title padded to 25 characters, two spaces, then
                // the route title. Each row below uses the same padding for the date.
                msg = ABSUtil.rightPad(title1, COL1, ' ') + "  "
                        + res.getString("msgRoute");
                showMessage(proxyPL, logProcessing, msg);
                RouteControl rc = null;
                for (Iterator it = notCompletedRoutes.iterator(); it.hasNext();) {
                    rc = (RouteControl) it.next();
                    title1 = dateFormat.format(rc.getDrivingDate());
                    msg = ABSUtil.rightPad(title1, COL1, ' ') + "  "
                            + route.getRouteNumber() + " "
                            + route.getDescription();
                    showMessage(proxyPL, logProcessing, msg);
                }
                showErrorMessage(proxyPL, logProcessing, " ");
                // Returning here still runs the finally block, which closes the route log and ends
                // the proxy process. The bar is given one unit and advanced so the caller's
                // progress reaches its end.
                ok = false;
                proxyPL.setNoOfUnitsBar(1);
                proxyPL.incrementBar();
                return false;
            }
            
            // all customers of the route must share the same process / invoice BU
            ArrayList allCustomers = pdRouteStop
                    .getCustomersForRoute(route.getID());
            // For process units, every customer's default unit id must equal the first customer's.
            // For invoice units, no customer may have more than one invoice unit. For example,
            // customers on units 10, 10, 12 stop at the third customer with found = true.
            if (allCustomers != null && allCustomers.size() > 0) {
                boolean found = false;
                if (isProcessBU) {
                    // The first customer's default unit is the reference, so the first loop pass
                    // compares it against itself and never sets found.
                    long prevBUid = ((Customer) allCustomers.get(0))
                            .getDefaultBU().getID();
                    // The "&& !found" in the loop condition stops iterating at the first mismatch.
                    for (Iterator it = allCustomers.iterator(); it.hasNext()
                            && !found;) {
                        customer = (Customer) it.next();
                        if (prevBUid != customer.getDefaultBU().getID()) {
                            found = true;
                        }
                    }
                } else {
                    ArrayList invBUids = null;
                    for (Iterator it = allCustomers.iterator(); it.hasNext()
                            && !found;) {
                        customer = (Customer) it.next();
                        // The lookup returns every invoice unit the customer's activities use.
                        // More than one means this customer alone is already split, so the route
                        // cannot move as a whole.
                        invBUids = pdCustomerActivities
                                .getAllInvoiceBUForCustomer(customer.getID());
                        if (invBUids != null && invBUids.size() > 1) {
                            found = true;
                        }
                    }
                }
                // The mismatch message is chosen by unit kind. The run then ends the same way as
                // the incomplete-packing case.
                if (found) {
                    if (isProcessBU) {
                        showErrorMessage(
                                proxyPL,
                                logProcessing,
                                res.getString("msgRouteCustomersNotOnSameBU")
                                        + " "
                                        + res
                                                .getString("msgRouteCustomersNotOnSameBU1"));
                    } else {
                        showErrorMessage(
                                proxyPL,
                                logProcessing,
                                res.getString("msgRouteCustomersNotOnSameInvoiceBU"));
                    }
                    showMessage(proxyPL, logProcessing, " ");
                    ok = false;
                    proxyPL.setNoOfUnitsBar(1);
                    proxyPL.incrementBar();
                    return false;
                }
            }
            // Bar units are the customers plus one, plus two more steps. With 4 customers that
            // gives 4 + 1 + 2 = 7. An empty or null customer list gives 1 + 2 = 3.
            if (allCustomers != null && allCustomers.size() > 0) {
                noOfUnits = allCustomers.size() + 1;
            } else {
                noOfUnits = 1;
            }
            noOfUnits++;
            noOfUnits++;
            proxyPL.setNoOfUnitsBar(noOfUnits);

            // if the route is process BU
            pdBusinessUnit.loadInfo(toBU);
            // When the target plant already has a route with the same number and driving day, the
            // route itself cannot be moved. ok becomes false, so the plant update and export below
            // are skipped. The customer loop still runs and logs each result.
            if (isProcessBU) {
                // The lookup keys on route number, the id of the route's driving day, and the id
                // of toBU's plant.
                Route destRoute = pdRoute.getRouteByNumberDayAndPlant(route
                        .getRouteNumber(), route.getDrivingDay().getID(), toBU
                        .getPlant().getID());
                if (destRoute != null) {
                    showErrorMessage(proxyPL, logProcessing,
                            res.getString("msgRouteAlreadyExists"));
                    // Column header for the conflicting route: day padded to 15, route padded to
                    // 25, then the plant title, with two spaces between columns.
                    title1 = ABSUtil.rightPad(res.getString("msgDay"), 15, ' ')
                            + "  " + ABSUtil.rightPad(res
                            .getString("msgRoute"), 25, ' ') + "  "
                            + res.getString("msgRoutePlant");
                    showMessage(proxyPL, logProcessing, title1);
                    title1 = "";
                    // Uses the driving day's description in the session language when one exists.
                    // If it is null or blank, the day's numeric id is printed instead. The result
                    // is cut to 15 characters to fit its column.
                    if (destRoute.getDrivingDay().getDescription(
                            session.getCurrentLanguage()) != null) {
                        title1 = destRoute.getDrivingDay().getDescription(
                                session.getCurrentLanguage()).getDescription();
                    }
                    if (title1 == null || title1.trim().equalsIgnoreCase("")) {
                        title1 = "" + destRoute.getDrivingDay().getID();
                    }
                    if (title1.length() > 15) {
                        title1 = title1.substring(0, 15);
                    }
                    // Route number and description are joined, then cut to 25 characters so the
                    // plant column stays aligned.
                    String hlp = "" + destRoute.getRouteNumber() + " "
                            + destRoute.getDescription();
                    if (hlp.length() > 25) {
                        hlp = hlp.substring(0, 25);
                    }
                    msg = ABSUtil.rightPad(title1, 15, ' ') + "  "
                            + ABSUtil.rightPad(hlp, 25, ' ') + "  "
                            + destRoute.getPlant().getCode() + " "
                            + destRoute.getPlant().getName();
                    showMessage(proxyPL, logProcessing, msg);
                    showMessage(proxyPL, logProcessing, " ");
                    ok = false;
                }
            }
            // Counts the pre-check step before the per-customer table starts.
            proxyPL.incrementBar();
            msg = "";
            // Table header for the per-customer results: customer number padded to 12, status
            // padded to 10, then the name of that customer's own log file.
            msg = ABSUtil.rightPad(res.getString("msgCustomer"), 12, ' ')
                    + "  "
                    + ABSUtil.rightPad(res.getString("msgStatus"), 10, ' ')
                    + "  " + res.getString("msgLogFileName");
            showMessage(proxyPL, logProcessing, msg);
            // Tallies printed after the table. Every customer increments exactly one of the two.
            int totalOk = 0;
            int totalErr = 0;
            if (allCustomers != null && allCustomers.size() > 0) {
                // Re-sizes the bar to one unit per customer. Inside each customer transfer,
                // progress goes to the sub-unit bar because withinRouteTransfer is true.
                proxyPL.setNoOfUnitsBar(allCustomers.size());
                boolean customerOk = false;
                String logFileName = null;
                long customerNumber = 0;
                ArrayList result = null;
                for (Iterator it = allCustomers.iterator(); it.hasNext();) {
                    customer = (Customer) it.next();
                    customerOk = false;
                    logFileName = null;
                    customerNumber = 0;
                    // The final true selects route mode: per-customer messages go only to the
                    // customer's log file, and its progress uses sub-units, so the route table
                    // stays readable.
                    result = transferCustomer(proxyPL, customer, fromBU, toBU, null,
                            isProcessBU, testRun, true);
                    // The result holds customer number, success flag and log file name. Any
                    // missing entry falls back to 0, false or null, so the row still prints; a
                    // null file name prints as "null".
                    if (result != null && result.size() == 3) {
                        customerNumber = result.get(0) != null ? ((Long) result
                                .get(0)).longValue() : 0;
                        customerOk = result.get(1) != null ? ((Boolean) result
                                .get(1)).booleanValue() : false;
                        logFileName = (String) result.get(2);
                    }
                    msg = ABSUtil.rightPad("" + customerNumber, 12, ' ')
                            + "  "
                            + ABSUtil
                                    .rightPad(
                                            customerOk ? res
                                                    .getString("msgStatusOk")
                                                    : res
                                                            .getString("magStatusFailed"),
                                            10, ' ') + "  " + logFileName;
                    showMessage(proxyPL, logProcessing, msg);
                    // A single failed customer clears ok for the whole route. The route's plant
                    // and the exports below then do not happen.
                    ok = ok && customerOk;
                    if (customerOk) {
                        totalOk++;
                    } else {
                        totalErr++;
                    }
                    proxyPL.incrementBar();
                }
            } else {
                // A route without customers counts as a failed transfer.
                showErrorMessage(proxyPL, logProcessing,
                        res.getString("msgRouteNoCustomers"));
                ok = false;
            }
            proxyPL.incrementBar();
            // Reached with ok true only when no pre-check failed, no target route clashed, and
            // every customer reported success.
            if (ok) {
                if (isProcessBU) {
                    // Moves the route to toBU's plant. The -1L passed as the depot id goes to
                    // updatePlantIDAndDepotID as given.
                    pdRoute.updatePlantIDAndDepotID(route.getID(), toBU
                            .getPlant().getID(), -1L);
                }
                // The per-customer export runs only on a real run, after all customers have
                // passed.
                if (!testRun) {
                    for (Iterator it = allCustomers.iterator(); it.hasNext();) {
                        customer = (Customer) it.next();
                        pdCustomer.export_AxaptaDK(customer, null);
                    }
                }
            }
            showMessage(proxyPL, logProcessing, " ");
            // Summary lines with the counts of succeeded and failed customers, followed by the
            // overall verdict.
            showMessage(proxyPL, logProcessing, totalOk + " "
                    + res.getString("totalOk"));
            showMessage(proxyPL, logProcessing, totalErr + " "
                    + res.getString("totalErr"));
            showMessage(proxyPL, logProcessing, " ");
            if (ok) {
                showMessage(proxyPL, logProcessing, res
                        .getString("magTransferOk"));
            } else {
                showErrorMessage(proxyPL, logProcessing, res
                        .getString("magTransferFailed"));
            }
            showMessage(proxyPL, logProcessing, " ");
            proxyPL.incrementBar();
        } catch (IOException ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("proxyPL_ErrorMessage1"));
            ok = false;
        } finally {
            // Closing the log is guarded separately, so a close failure is only logged and
            // endProcess still runs.
            try {
                if (logProcessing != null) {
                    logProcessing.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
            }
            proxyPL.endProcess(session);
        }
        return ok;
    }

    /**
     * Entry point for transferring one customer on its own. It starts and ends a proxy process
     * around the private boolean overload, exports the customer when that overload reports true,
     * and turns any exception into a logged false result.
     */
    public boolean transferCustomer(CallbackObject pl, Customer customer,
                                    BusinessUnit fromBU, BusinessUnit toBU, PlantDepartment plantDep, boolean isProcessBU,
                                    boolean testRun) throws ServerArchipelException {
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(
                pl);
        boolean ok = false;
        try {
            proxyPL.startProcess();
            // Resolves to the private boolean overload because the first argument is already a
            // ProxyCallbackProgressListener.
            ok = transferCustomer(proxyPL, customer, fromBU, toBU, plantDep, isProcessBU,
                    testRun);
            if (ok) {
                pdCustomer.export_AxaptaDK(customer, null);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("proxyPL_ErrorMessage1"));
            ok = false;
        } finally {
            proxyPL.endProcess(session);
        }
        return ok;
    }

    /**
     * Adapts the list-returning worker to a boolean in standalone mode (withinRouteTransfer
     * false). The flag at index 1 is the answer; a short list or a null flag counts as failure.
     */
    private boolean transferCustomer(ProxyCallbackProgressListener proxyPL,
                                     Customer customer, BusinessUnit fromBU, BusinessUnit toBU, PlantDepartment plantDep,
                                     boolean isProcessBU, boolean testRun) throws ServerArchipelException {
        ArrayList res = transferCustomer(proxyPL, customer, fromBU, toBU, plantDep, isProcessBU,
                testRun, false);
        if (res != null && res.size() == 3 && res.get(1) != null) {
            return ((Boolean) res.get(1)).booleanValue();
        }
        return false;
    }

    /**
     * Runs all checks for one customer and, when they pass on a real run, applies the unit change.
     * It returns [customer number, success, log file name]. Success is true only when no exception
     * or cancellation occurred and every blocking check passed. In route mode (withinRouteTransfer
     * true), every message call gets a null listener, so output goes only to the log file, and
     * progress steps use the sub-unit bar. Otherwise messages also reach the listener and steps
     * use the main bar.
     */
    private ArrayList transferCustomer(ProxyCallbackProgressListener proxyPL,
                                       Customer customer, BusinessUnit fromBU, BusinessUnit toBU, PlantDepartment plantDep,
                                       boolean isProcessBU, boolean testRun, boolean withinRouteTransfer)
            throws ServerArchipelException {
        // Filled only after the finally block, so the caller gets three entries even when an
        // exception ended the work early.
        ArrayList result = new ArrayList(3);
        // Stays 0 if loading the customer fails, and the route table then prints 0 for this
        // customer.
        long custNr = 0;
        String logFileNameStr = null;
        boolean ok = false;
        FileWriter logProcessing = null;
        // Each blocking check clears this. Warning-only checks such as labels, work orders and
        // soil tickets leave it untouched.
        boolean checkSucceeded = true;
        // Reset on every call, so a value from an earlier customer or an inactivation run cannot
        // leak into this one.
        settlementActive = false;
        boolean toBUhasInternalCalc = false;

        try {
            // Whether the target plant has the "INTERNALCALC" module. If the lookup throws, the
            // exception is handled and the value stays false, which skips the internal-processing
            // check and is passed to the internal-unit update.
            toBUhasInternalCalc = AppServer.getInstance().hasModule(
                    toBU.getPlant().getCode(), "INTERNALCALC");
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        try {
            // The settlement setting is read from the source plant, because the
            // accounts-receivable check below looks at the source unit's open items.
            settlementActive = AppServer.getInstance().getBooleanSettingValue(
                    fromBU.getPlant(), "SETTLEMENTACTIVE");
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }

        // Cleared first, so a failed lookup leaves the CRM plant update switched off.
        hasCRMInterface = false;
        try {
            hasCRMInterface = AppServer.getInstance().hasModule(
                    session.getCurrentBusinessUnit().getPlant().getCode(),
                    "CRMINTERFACE");
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }

        // Step counts per transfer kind: 21 for process units, 13 for invoice units. In route mode
        // they size the sub-unit bar inside the current route step.
        try {
            if (withinRouteTransfer) {
                proxyPL.setNoOfSubunitsBar((isProcessBU ? 21 : 13));
            } else {
                proxyPL.setNoOfUnitsBar((isProcessBU ? 21 : 13));
            }
            // The customer must be loaded before its number, invoice frequency and default units
            // are read below.
            pdCustomer.load(customer);
            custNr = customer.getNumber();
            pdPlant.loadInfo(fromBU.getPlant());
            pdPlant.loadInfo(toBU.getPlant());
            if (withinRouteTransfer) {
                proxyPL.incrementSubUnitsBar();
            } else {
                proxyPL.incrementBar();
            }
            // Each customer gets its own log file named after its number. Only the bare file name
            // is kept for the route table.
            File f = createLogFile("TransferCustomer_" + customer.getNumber());
            logFileNameStr = f.getName();
            logProcessing = new FileEncodingWriter(f);
            // Header block naming the customer and both units. It ends with a prompt to check the
            // items that follow.
            showMessage(
                    (withinRouteTransfer ? null : proxyPL),
                    logProcessing,
                    res.getString("msgCustomer") + ":" + " "
                            + customer.getNumber() + " " + customer.getName());
            showMessage(
                    (withinRouteTransfer ? null : proxyPL),
                    logProcessing,
                    (isProcessBU ? res.getString("msgFromPrBU") : res
                            .getString("msgFromInvBU"))
                            + ":"
                            + " "
                            + fromBU.getCode()
                            + " "
                            + fromBU.getDescription()
                            + ", "
                            + " "
                            + res.getString("msgPlant")
                            + " "
                            + fromBU.getPlant().getCode()
                            + " "
                            + fromBU.getPlant().getName());
            showMessage(
                    (withinRouteTransfer ? null : proxyPL),
                    logProcessing,
                    (isProcessBU ? res.getString("msgToPrBU") : res
                            .getString("msgToInvBU"))
                            + ":"
                            + " "
                            + toBU.getCode()
                            + " "
                            + toBU.getDescription()
                            + ", "
                            + " "
                            + res.getString("msgPlant")
                            + " "
                            + toBU.getPlant().getCode()
                            + " "
                            + toBU.getPlant().getName());
            showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                    res.getString("msgPleaseCheckAndC") + ":");

            // A move between plants cannot carry some settings over automatically, so numbered
            // reminders are written instead. pos numbers them 1 to 4 in the order shown.
            if (!fromBU.getPlant().equals(toBU.getPlant())) {
                int pos = 1;
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, "\t" + (pos++) + "\t"
                                + res.getString("msgSystemSetting") + " "
                                + fromBU.getPlant().getCode() + " "
                                + res.getString("msgHaveSimilar") + " "
                                + toBU.getPlant().getCode());
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, "\t" + (pos++) + "\t"
                                + res.getString("msgInvLineTypes") + " "
                                + toBU.getPlant().getCode());
                showMessage(
                        (withinRouteTransfer ? null : proxyPL),
                        logProcessing,
                        "\t"
                                + (pos++)
                                + "\t"
                                + res.getString("msgInvFreq")
                                + " "
                                + customer.getInvoiceFrequency()
                                .getFactoryDescription() + " "
                                + res.getString("msgApplicable") + " "
                                + toBU.getPlant().getCode());
                // An empty string sits where a statement frequency value would go, so this line
                // names the two plants but no frequency.
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, "\t" + (pos++) + "\t"
                                + res.getString("msgStatementFreq") + " "
                                + "" + " " + res.getString("msgForPlant") + " "
                                + fromBU.getPlant().getCode() + " "
                                + res.getString("msgIsSetForPlant") + " "
                                + toBU.getPlant().getCode());
            }
            // Process-unit checks. Each one writes a blank line and a heading, logs its findings,
            // and advances the bar by one step.
            if (isProcessBU) {
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, res.getString("msgCheckActivities"));
                // check if all activities of the customer, existing on "fromBU",
                // exists on "toBU"
                ArrayList allNotProcessedActivities = pdCustomerActivities
                        .getActivitiesNotProcessedByNewBU(customer.getID(),
                                fromBU.getID(), toBU.getID());
                if (allNotProcessedActivities != null
                        && allNotProcessedActivities.size() > 0) {
                    checkSucceeded = false;
                    showErrorMessage((withinRouteTransfer ? null : proxyPL),
                            logProcessing, "\r\n");
                    showErrorMessage((withinRouteTransfer ? null : proxyPL),
                            logProcessing, res.getString("msgTheFollAct") + " "
                                    + toBU.getCode() + "." + " "
                                    + res.getString("msgPleaseRec") + ".");
                    for (Iterator it = allNotProcessedActivities.iterator(); it
                            .hasNext();) {
                        // Guards only the inner description text against null. getDescription for
                        // the session language is assumed to return an object for every listed
                        // activity.
                        Activity act = (Activity) it.next();
                        showErrorMessage((withinRouteTransfer ? null : proxyPL),
                                logProcessing, act.getCode()
                                        + "\t"
                                        + (act.getDescription(session
                                        .getCurrentLanguage())
                                        .getDescription() != null ? act
                                        .getDescription(
                                                session
                                                        .getCurrentLanguage())
                                        .getDescription() : ""));
                    }
                } 
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, res.getString("msgCheckDelScans"));
                // Each check helper gets the same null-or-proxy listener as the messages around
                // it, so its listing follows the route-mode rule too.
                if (!checkDeliveryScans(customer, fromBU, (withinRouteTransfer ? null
                        : proxyPL), logProcessing)) {
                    checkSucceeded = false;
                }
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, res.getString("msgCheckPN"));
                if (!checkProcessPackingNotes(customer, fromBU, (withinRouteTransfer ? null
                        : proxyPL), logProcessing)) {
                    checkSucceeded = false;
                }
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, res.getString("msgCheckWT"));
                if (!checkWeighingTickets(customer, fromBU, (withinRouteTransfer ? null
                        : proxyPL), logProcessing)) {
                    checkSucceeded = false;
                }
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, res.getString("msgCheckGDTr"));
                if (!checkOutstandingGDTrans(customer, fromBU, (withinRouteTransfer ? null
                        : proxyPL), logProcessing)) {
                    checkSucceeded = false;
                }
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, res.getString("msgCheckLBL"));
                // Unprinted labels produce a warning only; the helper returns nothing, so they
                // never block the transfer.
                checkLabels(customer, fromBU, (withinRouteTransfer ? null
                        : proxyPL), logProcessing);
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }
                // Route stops and outstanding route controls are checked only for a standalone
                // transfer across plants. In a route transfer the route itself is moved instead.
                if (!withinRouteTransfer
                        && !fromBU.getPlant().equals(toBU.getPlant())) {
                    showMessage(proxyPL, logProcessing, "\r\n");
                    showMessage(proxyPL, logProcessing, res
                            .getString("msgCheckRS"));
                    ArrayList routeStops = pdRouteStop
                            .getRouteStopsForCustomerAndPlant(customer.getID(),
                                    fromBU.getPlant().getID());
                    // Route stops on the old plant give a warning only. On a real standalone run
                    // they are inactivated in the update phase below.
                    if (routeStops != null && routeStops.size() >= 1) {
                        showWarningMessage(proxyPL, logProcessing, res
                                .getString("msgPleaseCheckRS")
                                + " "
                                + toBU.getPlant().getCode());
                    }
                    showMessage(proxyPL, logProcessing, "\r\n");
                    showMessage(proxyPL, logProcessing, res
                            .getString("msgCheckRC"));
                    // The listener can be passed directly here because this branch runs only
                    // outside route mode.
                    if (!checkOutstandingRC(customer, fromBU, proxyPL,
                            logProcessing)) {
                        checkSucceeded = false;
                    }
                }
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, res.getString("msgCheckWO"));
                // Outstanding work orders are logged as warnings and do not affect checkSucceeded,
                // although the section opens with an error-level blank line.
                checkWorkOrders(customer, fromBU, (withinRouteTransfer ? null
                        : proxyPL), logProcessing);
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, res.getString("msgCheckST"));
                // Outstanding soil tickets are a warning only, like work orders.
                checkSoilTickets(customer, fromBU, (withinRouteTransfer ? null
                        : proxyPL), logProcessing);
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, res.getString("msgCheckIdenticalUI"));
                // Unique items that would collide with items already on toBU block the transfer.
                // This first pass (last argument true) reports with the "msgTheFollUI" text. The
                // second pass (false) reports with the "msgTheFollUISec" text.
                ArrayList identicalUniqueItems = pdUniqueItem
                        .getIdenticalUniqueItems(customer.getID(), fromBU
                                .getID(), toBU.getID(), true);
                if (identicalUniqueItems != null
                        && identicalUniqueItems.size() >= 1) {
                    checkSucceeded = false;
                    showErrorMessage((withinRouteTransfer ? null : proxyPL),
                            logProcessing, "\r\n");
                    showErrorMessage((withinRouteTransfer ? null : proxyPL),
                            logProcessing, res.getString("msgTheFollUI") + " "
                                    + toBU.getCode() + " ."
                                    + res.getString("msgPleaseProcess") + " .");

                    for (Iterator it = identicalUniqueItems.iterator(); it
                            .hasNext();) {
                        // Each entry of the result is a single id code string, printed on its own
                        // line.
                        String idCode = (String) it.next();
                        showErrorMessage((withinRouteTransfer ? null : proxyPL),
                                logProcessing, idCode);
                    }
                }
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, res.getString("msgCheckIdenticalUIS"));
                identicalUniqueItems = pdUniqueItem.getIdenticalUniqueItems(
                        customer.getID(), fromBU.getID(), toBU.getID(), false);
                if (identicalUniqueItems != null
                        && identicalUniqueItems.size() >= 1) {
                    checkSucceeded = false;
                    showErrorMessage((withinRouteTransfer ? null : proxyPL),
                            logProcessing, "\r\n");
                    showErrorMessage((withinRouteTransfer ? null : proxyPL),
                            logProcessing, res.getString("msgTheFollUISec")
                                    + " " + toBU.getCode() + " ."
                                    + res.getString("msgPleaseProcess") + " .");

                    for (Iterator it = identicalUniqueItems.iterator(); it
                            .hasNext();) {
                        String idCode = (String) it.next();
                        showErrorMessage((withinRouteTransfer ? null : proxyPL),
                                logProcessing, idCode);
                    }
                }
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, res.getString("msgFindMinMax"));
                // Four lookups give the lowest and highest ids on fromBU for this customer. The
                // third argument chooses the primary or secondary family and the fourth chooses
                // minimum or maximum. Each lookup is its own progress step.
                String minPrimaryId = pdUniqueItem.getMinMaxID(customer.getID(),
                        fromBU.getID(), true, true);
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }
                String maxPrimaryId = pdUniqueItem.getMinMaxID(customer.getID(),
                        fromBU.getID(), true, false);
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }
                String minSecondaryId = pdUniqueItem.getMinMaxID(customer
                        .getID(), fromBU.getID(), false, true);
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }
                String maxSecondaryId = pdUniqueItem.getMinMaxID(customer
                        .getID(), fromBU.getID(), false, false);
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }
                // Each flag becomes true once any id configuration of toBU accepts that id; none
                // is reset within the loop.
                boolean minPrimaryIdFits = false;
                boolean maxPrimaryIdFits = false;
                boolean minSecondaryIdFits = false;
                boolean maxSecondaryIdFits = false;
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, res.getString("msgCheckIDCodes"));
                // Restricts the configurations to those of toBU with package type 1. The numeric
                // codes passed to addCondition are handed to SelectionCriteria as they stand.
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("businessUnit", 1, new Long(toBU.getID()),
                        9);
                sc.addCondition("packageType", 1, new Integer(1),
                        9);
                ArrayList idCodeRanges = pdUniqueIdConfiguration
                        .getCollection(sc);
                if (idCodeRanges != null && idCodeRanges.size() >= 1) {
                    for (Iterator it = idCodeRanges.iterator(); it.hasNext();) {
                        UniqueIdConfiguration uiConf = (UniqueIdConfiguration) it
                                .next();
                        // Every id is tested against every configuration's own format, so a value
                        // matching any single range counts as fitting.
                        if (uiConf.doesMatchConfiguration(uiConf.getFormat(),
                                minPrimaryId)) {
                            minPrimaryIdFits = true;
                        }
                        if (uiConf.doesMatchConfiguration(uiConf.getFormat(),
                                maxPrimaryId)) {
                            maxPrimaryIdFits = true;
                        }
                        if (uiConf.doesMatchConfiguration(uiConf.getFormat(),
                                minSecondaryId)) {
                            minSecondaryIdFits = true;
                        }
                        if (uiConf.doesMatchConfiguration(uiConf.getFormat(),
                                maxSecondaryId)) {
                            maxSecondaryIdFits = true;
                        }
                    }
                }
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }
                // Reports only ids that exist and fit no configuration. A null id means nothing to
                // cover. For example, with no configurations on toBU, all four flags stay false
                // and every non-null id is listed. This is a warning and leaves checkSucceeded
                // unchanged.
                if ((!minPrimaryIdFits && minPrimaryId != null)
                        || (!maxPrimaryIdFits && maxPrimaryId != null)
                        || (!minSecondaryIdFits && minSecondaryId != null)
                        || (!maxSecondaryIdFits && maxSecondaryId != null)) {
                    showErrorMessage((withinRouteTransfer ? null : proxyPL),
                            logProcessing, "\r\n");
                    showWarningMessage((withinRouteTransfer ? null : proxyPL),
                            logProcessing, res.getString("msgPleaseUpdateID")
                                    + " " + toBU.getCode() + " "
                                    + res.getString("msgToAlsoInclude"));
                    if (!minPrimaryIdFits && minPrimaryId != null) {
                        showWarningMessage((withinRouteTransfer ? null
                                : proxyPL), logProcessing, res
                                .getString("msgMinPr")
                                + " " + minPrimaryId);
                    }
                    if (!maxPrimaryIdFits && maxPrimaryId != null) {
                        showWarningMessage((withinRouteTransfer ? null
                                : proxyPL), logProcessing, res
                                .getString("msgMaxPr")
                                + " " + maxPrimaryId);
                    }
                    if (!minSecondaryIdFits && minSecondaryId != null) {
                        showWarningMessage((withinRouteTransfer ? null
                                : proxyPL), logProcessing, res
                                .getString("msgMinSec")
                                + " " + minSecondaryId);
                    }
                    if (!maxSecondaryIdFits && maxSecondaryId != null) {
                        showWarningMessage((withinRouteTransfer ? null
                                : proxyPL), logProcessing, res
                                .getString("msgMaxSec")
                                + " " + maxSecondaryId);
                    }
                }
                // The internal-processing check runs only when the target plant has the internal
                // calculation module.
                if (toBUhasInternalCalc) {
                    showMessage((withinRouteTransfer ? null : proxyPL),
                            logProcessing, "\r\n");
                    showMessage((withinRouteTransfer ? null : proxyPL),
                            logProcessing, res
                                    .getString("msgCheckInternalProcessingBUs"));
                    if (!checkInternalProcessingBU(customer, toBU,
                            (withinRouteTransfer ? null : proxyPL),
                            logProcessing)) {
                        checkSucceeded = false;
                    }
                    if (withinRouteTransfer) {
                        proxyPL.incrementSubUnitsBar();
                    } else {
                        proxyPL.incrementBar();
                    }
                }    
            } else {
                // Invoice-unit checks. The invoice frequency must be loaded first because its
                // number decides which of the two not-invoiced checks applies.
                pdInvoiceFrequency.loadInfo(customer.getInvoiceFrequency());
                // A non-zero invoice frequency number checks activities that are not yet invoiced.
                // A frequency number of 0 instead checks route controls that are not yet invoiced.
                if (customer.getInvoiceFrequency().getInvoiceFrequencyNumber() != 0) {
                    showMessage((withinRouteTransfer ? null : proxyPL),
                            logProcessing, "\r\n");
                    showMessage((withinRouteTransfer ? null : proxyPL),
                            logProcessing, res.getString("msgCheckNotInvAct"));
                    // check if all activities of the customer are invoiced
                    ArrayList notInvoicedActivities = pdCustomerActivities
                            .getActivitiesNotInvoicedYet(customer.getID(), fromBU
                                    .getID());
                    // Activities that are not invoiced are listed as errors and fail the check.
                    if (notInvoicedActivities != null
                            && notInvoicedActivities.size() >= 1) {
                        checkSucceeded = false;
                        showErrorMessage((withinRouteTransfer ? null : proxyPL),
                                logProcessing, "\r\n");
                        showErrorMessage((withinRouteTransfer ? null : proxyPL),
                                logProcessing, res.getString("msgThereAreAct")
                                        + ".");
                        showErrorMessage((withinRouteTransfer ? null : proxyPL),
                                logProcessing, res.getString("msgActivity")
                                        + "\t" + "\t" + "\t"
                                        + res.getString("msgInvoicedtill"));
                        // Each row gives activity code, description (blank when missing) and the
                        // activity's cut-off date, separated by tabs.
                        for (Iterator it = notInvoicedActivities.iterator(); it
                                .hasNext();) {
                            CustomerActivities ca = (CustomerActivities) it
                                    .next();
                            showErrorMessage((withinRouteTransfer ? null
                                    : proxyPL), logProcessing, ca.getActivity()
                                    .getCode()
                                    + "\t"
                                    + ((ca.getActivity().getDescription(
                                    session.getCurrentLanguage()) != null && ca
                                    .getActivity().getDescription(
                                            session.getCurrentLanguage())
                                    .getDescription() != null) ? ca
                                    .getActivity().getDescription(
                                            session.getCurrentLanguage())
                                    .getDescription()
                                    : "")
                                    + "\t" + ca.getCutOffDate());
                        }
                    }
                } else {
                    showMessage((withinRouteTransfer ? null : proxyPL),
                            logProcessing, "\r\n");
                    showMessage((withinRouteTransfer ? null : proxyPL),
                            logProcessing, res.getString("msgCheckNotInvRC"));
                    if (!checkNotInvoicedRC(customer, fromBU, (withinRouteTransfer ? null
                            : proxyPL), logProcessing)) {
                        checkSucceeded = false;
                    }
                }
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, res.getString("msgCheckNotFinalInv"));
                // From here each check compares the customer's open invoice data on fromBU, and
                // any blocking finding clears checkSucceeded. The checks run regardless of earlier
                // failures, so the log lists every problem in one pass.
                if (!checkNotFinalInvoices(customer, fromBU, (withinRouteTransfer ? null
                        : proxyPL), logProcessing)) {
                    checkSucceeded = false;
                }
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, res.getString("msgCheckPN"));
                if (!checkInvoicePackingNotes(customer, fromBU, (withinRouteTransfer ? null
                        : proxyPL), logProcessing)) {
                    checkSucceeded = false;
                }
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, res.getString("msgCheckInvWT"));
                if (!checkInvoiceWeighingTickets(customer, fromBU,
                        (withinRouteTransfer ? null : proxyPL), logProcessing)) {
                    checkSucceeded = false;
                }
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, res.getString("msgCheckEmblemHist"));
                if (!checkEmblemHistory(customer, fromBU, (withinRouteTransfer ? null
                        : proxyPL), logProcessing)) {
                    checkSucceeded = false;
                }
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, res.getString("msgCheckGarmHist"));
                if (!checkGarmentHistory(customer, fromBU, (withinRouteTransfer ? null
                        : proxyPL), logProcessing)) {
                    checkSucceeded = false;
                }
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, res.getString("msgCheckIssHist"));
                if (!checkIssueHistory(customer, fromBU, (withinRouteTransfer ? null
                        : proxyPL), logProcessing)) {
                    checkSucceeded = false;
                }
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, res.getString("msgCheckMiscCharge"));
                if (!checkMiscellaneousCharge(customer, fromBU,
                        (withinRouteTransfer ? null : proxyPL), logProcessing)) {
                    checkSucceeded = false;
                }
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, res.getString("msgCheckResVal"));
                // The same history helper runs twice: true checks residual values and false checks
                // restocking fees, each with its own messages.
                if (!checkOutOfCirculationHistory(customer, fromBU,
                        (withinRouteTransfer ? null : proxyPL), logProcessing,
                        true)) {
                    checkSucceeded = false;
                }
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, res.getString("msgCheckRestFee"));
                if (!checkOutOfCirculationHistory(customer, fromBU,
                        (withinRouteTransfer ? null : proxyPL), logProcessing,
                        false)) {
                    checkSucceeded = false;
                }
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, res.getString("msgCheckLabels"));
                if (!checkPrintQueue(customer, fromBU,
                        (withinRouteTransfer ? null : proxyPL), logProcessing)) {
                    checkSucceeded = false;
                }
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, res.getString("msgCheckRepH"));
                if (!checkRepairHistory(customer, fromBU,
                        (withinRouteTransfer ? null : proxyPL), logProcessing)) {
                    checkSucceeded = false;
                }
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }
                // Open receivables are checked only when settlement is active on the source plant.
                // This step does not advance the bar.
                if (settlementActive) {
                    showMessage((withinRouteTransfer ? null : proxyPL),
                            logProcessing, "\r\n");
                    showMessage((withinRouteTransfer ? null : proxyPL),
                            logProcessing, res.getString("msgCheckARTrans"));
                    if (!checkARTransaction(customer, fromBU,
                            (withinRouteTransfer ? null : proxyPL), logProcessing)) {
                        checkSucceeded = false;
                    }
                }
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL),
                        logProcessing, res.getString("msgCheckWIC"));
                // Wearer inventory credits are looked up by customer alone, with no unit filter.
                if (!checkWearerInventoryCredit(customer,
                        (withinRouteTransfer ? null : proxyPL), logProcessing)) {
                    checkSucceeded = false;
                }
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }
            }
            // Updates run only after every blocking check passed and only when the run is not a
            // test run. A test run stops after the listing.
            if (checkSucceeded && !testRun) {
                if (isProcessBU) {
                    showMessage((withinRouteTransfer ? null : proxyPL),
                            logProcessing, "\r\n");
                    showMessage((withinRouteTransfer ? null : proxyPL),
                            logProcessing, res.getString("msgConvertActivity")
                                    + " " + toBU.getCode());
                    // Moves the customer's activities from fromBU to toBU. The returned list holds
                    // activities that toBU already processed; they are reported as warnings and do
                    // not stop the update.
                    ArrayList actAlreadyProcessedByToBU = pdCustomerActivities
                            .updateProcessBU(customer.getID(), fromBU.getID(),
                                    toBU.getID());
                    if (actAlreadyProcessedByToBU != null
                            && actAlreadyProcessedByToBU.size() >= 1) {
                        showWarningMessage((withinRouteTransfer ? null
                                : proxyPL), logProcessing, res
                                .getString("msgActivitiesAlready"));
                        for (Iterator it = actAlreadyProcessedByToBU.iterator(); it
                                .hasNext();) {
                            CustomerActivities ca = (CustomerActivities) it
                                    .next();
                            showWarningMessage((withinRouteTransfer ? null
                                    : proxyPL), logProcessing, ca.getActivity()
                                    .getCode()
                                    + "\t"
                                    + ((ca.getActivity().getDescription(
                                    session.getCurrentLanguage())
                                    .getDescription() != null) ? ca
                                    .getActivity().getDescription(
                                            session.getCurrentLanguage())
                                    .getDescription() : ""));
                        }
                    }
                    if (withinRouteTransfer) {
                        proxyPL.incrementSubUnitsBar();
                    } else {
                        proxyPL.incrementBar();
                    }
                    showMessage((withinRouteTransfer ? null : proxyPL),
                            logProcessing, "\r\n");
                    showMessage((withinRouteTransfer ? null : proxyPL),
                            logProcessing, res.getString("msgConvertUniqueIDs")
                                    + " " + toBU.getCode());
                    // Moves the customer's unique items to the new unit. The check passes above
                    // make sure that no identical ids exist on toBU.
                    pdUniqueItem.transferUniqueItemsToNewBU(customer.getID(),
                            fromBU.getID(), toBU.getID());
                    // Stops, straight-even returns and route stops are changed only for a
                    // standalone transfer between different plants.
                    if (!withinRouteTransfer) {
                        if (!fromBU.getPlant().equals(toBU.getPlant())) {
                            ArrayList stops = pdStop
                                    .getStopsForCustomerAndPlant(customer
                                            .getID(), fromBU.getPlant().getID());
                            if (stops != null && stops.size() >= 1) {
                                showMessage(proxyPL, logProcessing, "\r\n");
                                showMessage(proxyPL, logProcessing, res
                                        .getString("msgStops")
                                        + " "
                                        + fromBU.getPlant().getCode());
                                for (Iterator it = stops.iterator(); it
                                        .hasNext();) {
                                    Stop stop = (Stop) it.next();
                                    //cancel stops
                                    if (stop.getRouteControl()
                                            .getPackingstatus() != 4
                                            && stop.getStatus() != 1) {
                                        // A stop is cancelled unless its route control's packing
                                        // status is 4 or its own status is 1. The false argument
                                        // is passed to cancelStop as given.
                                        billingService.cancelStop(stop.getID(), false);
                                    }
                                    //straight -even returns
                                    showMessage(proxyPL, logProcessing, res
                                            .getString("msgStraightEvenReturn")
                                            + " " + stop.getStopNumber());
                                    // Straight-even return records of every listed stop are
                                    // re-pointed from fromBU to toBU, whether or not the stop was
                                    // cancelled.
                                    pdStraightEvenReturn
                                            .updateRecordsForChangeBU(
                                                    stop.getID(), fromBU
                                                            .getID(), toBU
                                                            .getID());
                                }
                            }
                            // One bar step for the stop handling. It runs only in standalone mode,
                            // so it uses the main bar.
                            proxyPL.incrementBar();
                            // Unlike the check phase, this list is used without a null test, so
                            // the lookup must return a list here.
                            ArrayList routeStops = pdRouteStop
                                    .getRouteStopsForCustomerAndPlant(customer
                                            .getID(), fromBU.getPlant().getID());
                            if (routeStops.size() >= 1) {
                                showMessage(proxyPL, logProcessing, res
                                        .getString("msgRouteStop"));
                                for (Iterator it = routeStops.iterator(); it
                                        .hasNext();) {
                                    RouteStop routeStop = (RouteStop) it.next();
                                    String[] colNames = new String[] { "ROUTESTOP_ID" };
                                    Object[] colValues = new Object[] { new Long(
                                            routeStop.getID()) };
                                    // The inactive date is read from column DATEINACTIVE of table
                                    // ROUTESTOP, keyed by ROUTESTOP_ID. It is set on the object
                                    // and then passed to inactivateRouteStop.
                                    Date dateInactive = (Date) HelperService
                                            .getObjectByCode("ROUTESTOP",
                                                    "DATEINACTIVE",
                                                    1,
                                                    colNames, colValues,
                                                    Date.class);
                                    routeStop.setInactiveDate(dateInactive);
                                    pdRouteStop.inactivateRouteStop(routeStop
                                            .getID(), routeStop
                                            .getInactiveDate());
                                }
                            }
                        }
                    }
                    if (withinRouteTransfer) {
                        proxyPL.incrementSubUnitsBar();
                    } else {
                        proxyPL.incrementBar();
                    }
                    // The customer's default unit is switched only if it was fromBU. A customer
                    // defaulting to another unit keeps that default even though its fromBU
                    // activities moved.
                    if (customer.getDefaultBU().equals(fromBU)) {
                        showMessage((withinRouteTransfer ? null : proxyPL),
                                logProcessing, res.getString("msgCustBU"));
                        pdCustomer.updateColumn("CUSTOMER",
                                "DEFAULTBUSINESSUNIT_ID", customer.getID(),
                                new Long(toBU.getID()));
                        // With the CRM interface module, the external customer record is given the
                        // target plant's code.
                        if (hasCRMInterface) {
                            pdCustomerInterface.updatePlantForCustomer(toBU
                                    .getPlant().getCode(), customer.getNumber());
                        }
                    }
                    if (!fromBU.getPlant().equals(toBU.getPlant())) {
                        // The target plant's default department is looked up first, because
                        // standard deliveries are re-pointed to it below.
                        PlantDepartment defaultPlantDepartment = pdPlantDepartment
                                .getDefaultPlantDepartment(toBU.getPlant()
                                        .getID());
                        // An explicit plantDep is applied only when the customer's current
                        // department belongs to the source plant. It then replaces the customer's
                        // department and the departments of all its customer departments. A route
                        // transfer passes null and skips this.
                        if (plantDep != null
                                && customer.getPlantDepartment() != null
                                && customer.getPlantDepartment().getPlant() != null
                                && (customer.getPlantDepartment().getPlant()
                                .getID() == fromBU.getPlant().getID())) {
                            pdCustomer.updateColumn("CUSTOMER",
                                    "PLANTDEPARTMENT_ID", customer.getID(),
                                    new Long(plantDep.getID()));
                            pdDepartment
                                    .updatePlantDepartmensForCustomerDepartments(
                                            customer.getID(), plantDep.getID());
                        }
                        // Standard deliveries move to the target plant's default department. When
                        // that plant has none, -1 is passed.
                        pdStandardDelivery
                                .updateStandardDeliveryPlantDepartmentForCustomer(
                                        customer.getID(),
                                        defaultPlantDepartment == null ? -1
                                                : defaultPlantDepartment
                                                .getID());
                    }
                    // Rental and residential-rent units change for same-plant and cross-plant
                    // moves alike.
                    pdProductListPerCustomer.updateRentBUFromPLPC(customer
                            .getID(), fromBU.getID(), toBU.getID());
                    pdResidentialRent.updateResidentialRentBU(customer.getID(),
                            fromBU.getID(), toBU.getID());
                    // A false result means no internal processing unit could be assigned.
                    // checkSucceeded is cleared so the returned result reports failure, although
                    // the updates above are already done.
                    if (!pdCustomerActivities.updateInternalProcessBU(customer
                            .getID(), toBU.getID(), toBUhasInternalCalc)) {
                        checkSucceeded = false;
                        showErrorMessage(proxyPL, logProcessing, "\r\n");
                        showErrorMessage(proxyPL, logProcessing, res
                                .getString("msgNoInternalProcessingBU")
                                + ".");
                    } else {
                        showMessage((withinRouteTransfer ? null : proxyPL),
                                logProcessing, "\r\n");
                        showMessage((withinRouteTransfer ? null : proxyPL),
                                logProcessing, res
                                        .getString("msgUpdatingInternalBUs")
                                        + " " + toBU.getCode());
                    }
                } else {
                    // Invoice-unit update: the customer's activities move to the new invoice unit,
                    // and the default invoice unit changes only if it was fromBU.
                    if (withinRouteTransfer) {
                        proxyPL.incrementSubUnitsBar();
                    } else {
                        proxyPL.incrementBar();
                    }
                    showMessage((withinRouteTransfer ? null : proxyPL),
                            logProcessing, res.getString("msgUpdateInvAct"));
                    pdCustomerActivities.updateInvoiceBU(customer.getID(),
                            fromBU.getID(), toBU.getID());
                    if (customer.getDefaultInvoiceBU().equals(fromBU)) {
                        showMessage((withinRouteTransfer ? null : proxyPL),
                                logProcessing, res.getString("msgCustInvoiceBU"));
                        pdCustomer.updateColumn("CUSTOMER",
                                "DEFAULTINVOICEBUSINESSUNIT_ID", customer
                                .getID(), new Long(toBU.getID()));
                    }
                }
            } else {
                // When updates are skipped, the bar still advances by the update phase's step
                // count, three for process units and one for invoice units, so it ends where a
                // real run would.
                if (isProcessBU) {
                    if (withinRouteTransfer) {
                        proxyPL.incrementSubUnitsBar();
                        proxyPL.incrementSubUnitsBar();
                        proxyPL.incrementSubUnitsBar();
                    } else {
                        proxyPL.incrementBar();
                        proxyPL.incrementBar();
                        proxyPL.incrementBar();
                    }
                } else {
                    if (withinRouteTransfer) {
                        proxyPL.incrementSubUnitsBar();
                    } else {
                        proxyPL.incrementBar();
                    }
                }
            }
            // Final step for writing the result.
            if (withinRouteTransfer) {
                proxyPL.incrementSubUnitsBar();
            } else {
                proxyPL.incrementBar();
            }
            // Reached only when no exception occurred. ok reflects that the run completed, while
            // checkSucceeded reflects the findings.
            ok = true;
        } catch (ProcessCancelledException pce) {
            ok = false;
        } catch (Exception ex) {
            proxyPL.setErrorMessage(res.getString("proxyPL_ErrorMessage1")
                    + ex.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("proxyPL_ErrorMessage1"));
            ok = false;
        } finally {
            try {
                if (logProcessing != null) {
                    logProcessing.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
            }
        }
        // Example: customer 4711 whose checks all passed returns [4711, true, that customer's log
        // file name]. If creating the log file failed, index 2 is null and index 1 is false.
        result.add(0, new Long(custNr));
        result.add(1, Boolean.valueOf(ok && checkSucceeded));
        result.add(2, logFileNameStr);
        return result;
    }

    /**
     * Fails when the source unit still has delivery scans outstanding for the customer. Each
     * outstanding row is a list of department, product text and piece count, printed with the
     * department padded to 10 characters.
     */
    protected boolean checkDeliveryScans(Customer customer, BusinessUnit fromBU,
                                         ProxyCallbackProgressListener proxyPL, FileWriter logProcessing)
            throws ServerArchipelException {
        ArrayList allNotProcessedDeliveryScans = pdDeliveryScan
                .getOutstandingRecords(customer.getID(), fromBU.getID());
        boolean checkSucceeded = true;
        if (allNotProcessedDeliveryScans != null
                && allNotProcessedDeliveryScans.size() > 0) {
            checkSucceeded = false;
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res
                            .getString("msgThereAre") + "." + " "
                            + res.getString("msgPleaseAdd") + ".");
            showErrorMessage(proxyPL, logProcessing, res
                    .getString("msgDepartment")
                    + "\t"
                    + res.getString("msgProduct")
                    + "\t"
                    + res.getString("msgNoPieces"));
            for (Iterator it = allNotProcessedDeliveryScans.iterator(); it
                    .hasNext();) {
                ArrayList line = (ArrayList) it.next();
                showErrorMessage(proxyPL, logProcessing,
                        ABSUtil.rightPad("" + line.get(0), 10, ' ') + "\t"
                                + (String) line.get(1) + "\t" + line.get(2));
            }
        }
        return checkSucceeded;
    }

    /**
     * Fails when the customer has packing notes outstanding on the source unit. It lists each
     * note's number and delivery date.
     */
    protected boolean checkProcessPackingNotes(Customer customer,
                                               BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
                                               FileWriter logProcessing) throws ServerArchipelException {
        ArrayList outstandingPN = pdPackingNote.getOutstandingNotes(customer
                .getID(), fromBU.getID());
        boolean checkSucceeded = true;
        if (outstandingPN != null && outstandingPN.size() > 0) {
            checkSucceeded = false;
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res
                            .getString("msgTheFollPack")
                            + "."
                            + " "
                            + res.getString("msgPleaseProcess") + ".");
            showErrorMessage(proxyPL, logProcessing, res
                    .getString("msgDelNote")
                    + "\t" + res.getString("msgDeliverydate"));
            for (Iterator it = outstandingPN.iterator(); it.hasNext();) {
                PackingNote pn = (PackingNote) it.next();
                showErrorMessage(proxyPL, logProcessing, "" + pn.getNoteNumber()
                        + "\t" + pn.getDeliveryDate());
            }
        }
        return checkSucceeded;
    }

    /**
     * Fails on outstanding weighing tickets on the source unit. Each row shows ticket number,
     * weighing date and a "Soil" or "Clean" label taken from isSoilTicket.
     */
    protected boolean checkWeighingTickets(Customer customer,
                                           BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
                                           FileWriter logProcessing) throws ServerArchipelException {
        ArrayList outstandingTickets = pdWeighingTicket.getOutstandingTickets(
                customer.getID(), fromBU.getID());
        boolean checkSucceeded = true;
        if (outstandingTickets != null && outstandingTickets.size() > 0) {
            checkSucceeded = false;
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res
                            .getString("msgTheFollWeig")
                            + "."
                            + " "
                            + res.getString("msgPleaseProcess") + ".");
            showErrorMessage(proxyPL, logProcessing, res
                    .getString("msgTicketnumber")
                    + "\t"
                    + res.getString("msgWeighingdate")
                    + "\t"
                    + res.getString("msgType"));
            for (Iterator it = outstandingTickets.iterator(); it
                    .hasNext();) {
                WeighingTicket wt = (WeighingTicket) it.next();
                showErrorMessage(proxyPL, logProcessing, ""
                        + wt.getTicketNumber()
                        + "\t"
                        + wt.getWeighingDate()
                        + "\t"
                        + " "
                        + (wt.isSoilTicket() ? res.getString("Soil") : res
                        .getString("Clean")));
            }
        }
        return checkSucceeded;
    }

    /**
     * Fails when outstanding transactions exist for the customer on the source unit. Only the
     * presence of such transactions is reported, not their details.
     */
    protected boolean checkOutstandingGDTrans(Customer customer,
                                              BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
                                              FileWriter logProcessing) throws ServerArchipelException {
        boolean existOutstandingGDTrans = pdGDTransaction
                .existOutstandingTransactions(customer.getID(), fromBU.getID());
        boolean checkSucceeded = true;
        if (existOutstandingGDTrans) {
            checkSucceeded = false;
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res
                            .getString("msgThereAreNotExp")
                            + "."
                            + " "
                            + res.getString("msgPleaseExp") + ".");
        }
        return checkSucceeded;
    }

    /**
     * Warns when labels for the customer on the source unit have not been printed. It returns
     * nothing, so callers cannot treat this as blocking.
     */
    protected void checkLabels(Customer customer, BusinessUnit fromBU,
                               ProxyCallbackProgressListener proxyPL, FileWriter logProcessing)
            throws ServerArchipelException {
        boolean existNotPrintedLabels = pdPrintQueue
                .existNotPrintedLabels(customer.getID(), fromBU.getID());
        if (existNotPrintedLabels) {
            showWarningMessage(proxyPL, logProcessing, "\r\n");
            showWarningMessage(proxyPL, logProcessing, res
                            .getString("msgThereAreStill")
                            + "."
                            + " "
                            + res.getString("msgPleaseCheck"));
        }
    }

    /**
     * Fails on outstanding route controls of the customer, filtered by both the source plant and
     * the source unit. It lists route number and driving date.
     */
    protected boolean checkOutstandingRC(Customer customer, BusinessUnit fromBU,
                                         ProxyCallbackProgressListener proxyPL, FileWriter logProcessing)
            throws ServerArchipelException {
        ArrayList outstandingRC = pdRouteControl.getOutstandingRecords(customer
                .getID(), fromBU.getPlant().getID(), fromBU.getID());
        boolean checkSucceeded = true;
        if (outstandingRC != null && outstandingRC.size() > 0) {
            checkSucceeded = false;
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res
                    .getString("msgRoute")
                    + "\t"
                    + res.getString("msgDrivingdate"));
            for (Iterator it = outstandingRC.iterator(); it.hasNext();) {
                RouteControl rc = (RouteControl) it.next();
                showErrorMessage(proxyPL, logProcessing, ""
                        + rc.getRoute().getRouteNumber() + "\t"
                        + rc.getDrivingDate());
            }
        }
        return checkSucceeded;
    }

    /**
     * Lists outstanding work orders of the customer on the source unit as warnings, with the order
     * number padded to 15 characters. It never blocks.
     */
    protected void checkWorkOrders(Customer customer, BusinessUnit fromBU,
                                   ProxyCallbackProgressListener proxyPL, FileWriter logProcessing)
            throws ServerArchipelException {
        ArrayList outstandingWO = pdWorkOrder.getOutstandingWorkOrders(customer
                .getID(), fromBU.getID());
        if (outstandingWO != null && outstandingWO.size() >= 1) {
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showWarningMessage(proxyPL, logProcessing, res
                            .getString("msgThereAreWO")
                            + "."
                            + " "
                            + res.getString("msgPleaseCC") + ".");
            showWarningMessage(proxyPL, logProcessing, res
                    .getString("msgWONo")
                    + "\t" + res.getString("msgNeededdate"));
            for (Iterator it = outstandingWO.iterator(); it.hasNext();) {
                WorkOrder wo = (WorkOrder) it.next();
                showWarningMessage(proxyPL, logProcessing, ABSUtil.rightPad(""
                        + wo.getWorkOrderNumber(), 15, ' ')
                        + "\t" + wo.getNeededDate());
            }
        }
    }

    /**
     * Lists outstanding soil tickets on the source unit as warnings, with number padded to 15 and
     * count date. It never blocks.
     */
    protected void checkSoilTickets(Customer customer, BusinessUnit fromBU,
                                    ProxyCallbackProgressListener proxyPL, FileWriter logProcessing)
            throws ServerArchipelException {
        ArrayList outstandingST = pdSoilTicket.getOutstandingTickets(customer
                .getID(), fromBU.getID());
        if (outstandingST != null && outstandingST.size() >= 1) {
            showWarningMessage(proxyPL, logProcessing, "\r\n");
            showWarningMessage(proxyPL, logProcessing, res
                            .getString("msgThereAreNoST")
                            + "."
                            + " "
                            + res.getString("msgPleaseProcess") + ".");
            showWarningMessage(proxyPL, logProcessing, res
                    .getString("msgSoilTicketNo")
                    + "\t"
                    + res.getString("msgCountdate"));
            for (Iterator it = outstandingST.iterator(); it.hasNext();) {
                SoilTicket st = (SoilTicket) it.next();
                showWarningMessage(
                        proxyPL,
                        logProcessing,
                        ABSUtil.rightPad("" + st.getSoilTicketNumber(), 15,
                                ' ')
                                + "\t" + st.getCountDate());
            }
        }
    }

    /**
     * Fails when invoices for the customer on the given unit are not finalized. It lists invoice
     * number (padded to 15) and invoice date.
     */
    protected boolean checkNotFinalInvoices(Customer customer,
                                            BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
                                            FileWriter logProcessing) throws ServerArchipelException {
        ArrayList notFinalizedInv = pdInvoiceHeader.getNotFinalizedInvoices(
                customer.getID(), fromBU.getID());
        boolean checkSucceeded = true;
        if (notFinalizedInv != null && notFinalizedInv.size() > 0) {
            checkSucceeded = false;
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res
                            .getString("msgUnsettled") + "."
                            + " " + res.getString("msgPleaseSettle") + ".");
            showErrorMessage(proxyPL, logProcessing, res
                    .getString("msgInvoicenumber")
                    + "\t"
                    + res.getString("msgInvoicedate"));
            for (Iterator it = notFinalizedInv.iterator(); it.hasNext();) {
                InvoiceHeader ih = (InvoiceHeader) it.next();
                showErrorMessage(
                        proxyPL,
                        logProcessing,
                        ABSUtil.rightPad("" + ih.getInvoiceNumber(), 15, ' ')
                                + "\t" + ih.getInvoiceDate());
            }
        }
        return checkSucceeded;
    }

    /**
     * Fails on packing notes that are outstanding and not invoiced on the given unit. It lists
     * note number and delivery date.
     */
    protected boolean checkInvoicePackingNotes(Customer customer,
                                               BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
                                               FileWriter logProcessing) throws ServerArchipelException {
        ArrayList outstandingPN = pdPackingNote
                .getOutstandingNotInvoicedNotes(customer.getID(), fromBU.getID());
        boolean checkSucceeded = true;
        if (outstandingPN != null && outstandingPN.size() > 0) {
            checkSucceeded = false;
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res
                            .getString("msgThePackDel") + "."
                            + " " + res.getString("msgPleaseInvoice") + ".");
            showErrorMessage(proxyPL, logProcessing, res
                    .getString("msgDelNote")
                    + "\t"
                    + res.getString("msgDeliverydate"));
            for (Iterator it = outstandingPN.iterator(); it.hasNext();) {
                PackingNote pn = (PackingNote) it.next();
                showErrorMessage(proxyPL, logProcessing, ABSUtil.rightPad(""
                        + pn.getNoteNumber(), 15, ' ')
                        + "\t" + pn.getDeliveryDate());
            }
        }
        return checkSucceeded;
    }

    /**
     * Fails on route controls not yet invoiced for the customer on the given unit. Rows show
     * driving date, route number and route description.
     */
    protected boolean checkNotInvoicedRC(Customer customer,
                                         BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
                                         FileWriter logProcessing) throws ServerArchipelException {
        // for customers with invoice frequency = 0 routes should be fully
        // invoiced prior to transfer
        ArrayList notInvoicedRec = pdRouteControl
                .getOutstandingNotInvoicedRecords(customer.getID(), fromBU
                        .getID());
        boolean checkSucceeded = true;
        if (notInvoicedRec != null && notInvoicedRec.size() > 0) {
            checkSucceeded = false;
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res
                    .getString("msgThereAreRoutes")
                    + "."
                    + " "
                    + res.getString("msgPleaseComplete") + ".");
            showErrorMessage(proxyPL, logProcessing, res
                    .getString("msgDrivingdate")
                    + "\t"
                    + res.getString("msgRoute"));
            for (Iterator it = notInvoicedRec.iterator(); it.hasNext();) {
                RouteControl rc = (RouteControl) it.next();
                showErrorMessage(proxyPL, logProcessing, ""
                        + rc.getDrivingDate() + " " + "\t"
                        + rc.getRoute().getRouteNumber() + "\t"
                        + rc.getRoute().getDescription());
            }
        }
        return checkSucceeded;
    }

    /**
     * Invoice-side counterpart of checkWeighingTickets: it fails on tickets not yet invoiced on
     * the given unit, in the same row layout with the ticket number padded.
     */
    protected boolean checkInvoiceWeighingTickets(Customer customer,
                                                  BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
                                                  FileWriter logProcessing) throws ServerArchipelException {
        ArrayList outstandingTickets = pdWeighingTicket
                .getOutstandingNotInvoicedTickets(customer.getID(), fromBU.getID());
        boolean checkSucceeded = true;
        if (outstandingTickets != null && outstandingTickets.size() > 0) {
            checkSucceeded = false;
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res
                            .getString("msgFollWT") + "."
                            + " " + res.getString("msgPleaseInvoice")
                            + ".");
            showErrorMessage(proxyPL, logProcessing, res
                    .getString("msgTicketnumber")
                    + "\t"
                    + res.getString("msgWeighingdate") + "\t" + res.getString("msgType"));
            for (Iterator it = outstandingTickets.iterator(); it.hasNext();) {
                WeighingTicket wt = (WeighingTicket) it.next();
                showErrorMessage(
                        proxyPL,
                        logProcessing,
                        ABSUtil.rightPad("" + wt.getTicketNumber(), 15, ' ')
                                + "\t" + wt.getWeighingDate()
                                + "\t"
                                + " "
                                + (wt.isSoilTicket() ? res.getString("Soil")
                                : res.getString("Clean")));
            }
        }
        return checkSucceeded;
    }

    /**
     * The history checks each make two existsNotInvoicedInfo calls on one table. The first, with
     * the fourth argument true, is blocking and clears checkSucceeded. The second, with false,
     * only adds a warning. The other flags stay the same within each pair.
     */
    protected boolean checkEmblemHistory(Customer customer,
                                         BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
                                         FileWriter logProcessing) throws ServerArchipelException {
        boolean checkSucceeded = true;
        boolean existRecordsNotInvoiced = pdInvoiceHeader.existsNotInvoicedInfo(
                "EMBLEMHISTORY", customer.getID(), fromBU.getID(), true, true, false);
        if (existRecordsNotInvoiced) {
            checkSucceeded = false;
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res
                    .getString("msgEmblems")
                    + ".");
        }
        existRecordsNotInvoiced = pdInvoiceHeader.existsNotInvoicedInfo(
                "EMBLEMHISTORY", customer.getID(), fromBU.getID(), false, true, false);
        if (existRecordsNotInvoiced) {
            showWarningMessage(proxyPL, logProcessing, "\r\n");
            showWarningMessage(proxyPL, logProcessing, res
                    .getString("msgEmblems1")
                    + ".");
        }
        return checkSucceeded;
    }

    /**
     * Two-level check on the "GARMENTSALESHISTORY" table: a blocking error for the first query and
     * a warning for the second. The fifth argument here is false, not true as for emblems.
     */
    protected boolean checkGarmentHistory(Customer customer,
                                          BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
                                          FileWriter logProcessing) throws ServerArchipelException {
        boolean checkSucceeded = true;
        boolean existRecordsNotInvoiced = pdInvoiceHeader.existsNotInvoicedInfo(
                "GARMENTSALESHISTORY", customer.getID(), fromBU.getID(), true, false,
                false);
        if (existRecordsNotInvoiced) {
            checkSucceeded = false;
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res
                    .getString("msgGarm")
                    + ".");
        }
        existRecordsNotInvoiced = pdInvoiceHeader.existsNotInvoicedInfo(
                "GARMENTSALESHISTORY", customer.getID(), fromBU.getID(), false, false,
                false);
        if (existRecordsNotInvoiced) {
            showWarningMessage(proxyPL, logProcessing, "\r\n");
            showWarningMessage(proxyPL, logProcessing, res
                    .getString("msgGarm1")
                    + ".");
        }
        return checkSucceeded;
    }

    /**
     * Two-level check on the "ISSUEHISTORY" table, with the same flag layout as the emblem check.
     */
    protected boolean checkIssueHistory(Customer customer, BusinessUnit fromBU,
                                        ProxyCallbackProgressListener proxyPL, FileWriter logProcessing)
            throws ServerArchipelException {
        boolean checkSucceeded = true;
        boolean existRecordsNotInvoiced = pdInvoiceHeader.existsNotInvoicedInfo(
                "ISSUEHISTORY", customer.getID(), fromBU.getID(), true, true, false);
        if (existRecordsNotInvoiced) {
            checkSucceeded = false;
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res
                    .getString("msgPrep")
                    + ".");
        }
        existRecordsNotInvoiced = pdInvoiceHeader.existsNotInvoicedInfo(
                "ISSUEHISTORY", customer.getID(), fromBU.getID(), false, true, false);
        if (existRecordsNotInvoiced) {
            showWarningMessage(proxyPL, logProcessing, "\r\n");
            showWarningMessage(proxyPL, logProcessing, res
                    .getString("msgPrep1")
                    + ".");
        }
        return checkSucceeded;
    }

    /**
     * Two-level check on the "PRINTQUEUE" table. It is reported under the charges messages and
     * blocks only through its first query.
     */
    protected boolean checkPrintQueue(Customer customer, BusinessUnit fromBU,
                                      ProxyCallbackProgressListener proxyPL, FileWriter logProcessing)
            throws ServerArchipelException {
        boolean checkSucceeded = true;
        boolean existRecordsNotInvoiced = pdInvoiceHeader.existsNotInvoicedInfo(
                "PRINTQUEUE", customer.getID(), fromBU.getID(), true, true, false);
        if (existRecordsNotInvoiced) {
            checkSucceeded = false;
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res
                    .getString("msgCharges")
                    + ".");
        }
        existRecordsNotInvoiced = pdInvoiceHeader.existsNotInvoicedInfo(
                "PRINTQUEUE", customer.getID(), fromBU.getID(), false, true, false);
        if (existRecordsNotInvoiced) {
            showWarningMessage(proxyPL, logProcessing, "\r\n");
            showWarningMessage(proxyPL, logProcessing, res
                    .getString("msgCharges1")
                    + ".");
        }
        return checkSucceeded;
    }

    /**
     * Two-level check on the "MISCELLANEOUSCHARGE" table, with the same flag layout as the garment
     * check.
     */
    protected boolean checkMiscellaneousCharge(Customer customer,
                                               BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
                                               FileWriter logProcessing) throws ServerArchipelException {
        boolean checkSucceeded = true;
        boolean existRecordsNotInvoiced = pdInvoiceHeader.existsNotInvoicedInfo(
                "MISCELLANEOUSCHARGE", customer.getID(), fromBU.getID(), true, false,
                false);
        if (existRecordsNotInvoiced) {
            checkSucceeded = false;
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res
                    .getString("msgMisc")
                    + ".");
        }
        existRecordsNotInvoiced = pdInvoiceHeader.existsNotInvoicedInfo(
                "MISCELLANEOUSCHARGE", customer.getID(), fromBU.getID(), false, false,
                false);
        if (existRecordsNotInvoiced) {
            showWarningMessage(proxyPL, logProcessing, "\r\n");
            showWarningMessage(proxyPL, logProcessing, res
                    .getString("msgMisc1")
                    + ".");
        }
        return checkSucceeded;
    }

    /**
     * Two-level check on the "OUTOFCIRCULATIONHISTORY" table. isResidualValue is passed as the
     * last query argument and also picks the residual-value or restocking-fee message pair.
     */
    protected boolean checkOutOfCirculationHistory(Customer customer,
                                                   BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
                                                   FileWriter logProcessing, boolean isResidualValue)
            throws ServerArchipelException {
        boolean checkSucceeded = true;
        boolean existRecordsNotInvoiced = pdInvoiceHeader.existsNotInvoicedInfo(
                "OUTOFCIRCULATIONHISTORY", customer.getID(), fromBU.getID(), true, false,
                isResidualValue);
        if (existRecordsNotInvoiced) {
            checkSucceeded = false;
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, (isResidualValue ? res
                    .getString("msgResVal") : res.getString("msgRestFee"))
                    + ".");
        }
        existRecordsNotInvoiced = pdInvoiceHeader.existsNotInvoicedInfo(
                "OUTOFCIRCULATIONHISTORY", customer.getID(), fromBU.getID(), false, false,
                isResidualValue);
        if (existRecordsNotInvoiced) {
            showWarningMessage(proxyPL, logProcessing, "\r\n");
            showWarningMessage(proxyPL, logProcessing, (isResidualValue ? res
                    .getString("msgResVal1") : res.getString("msgRestFee1"))
                    + ".");
        }
        return checkSucceeded;
    }

    /**
     * Two-level check on the "REPAIRHISTORY" table, reported with the repair-charge messages.
     */
    protected boolean checkRepairHistory(Customer customer, BusinessUnit fromBU,
                                         ProxyCallbackProgressListener proxyPL, FileWriter logProcessing)
            throws ServerArchipelException {
        boolean checkSucceeded = true;
        boolean existRecordsNotInvoiced = pdInvoiceHeader.existsNotInvoicedInfo(
                "REPAIRHISTORY", customer.getID(), fromBU.getID(), true, true, false);
        if (existRecordsNotInvoiced) {
            checkSucceeded = false;
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res
                    .getString("msgRepCharges")
                    + ".");
        }
        existRecordsNotInvoiced = pdInvoiceHeader.existsNotInvoicedInfo(
                "REPAIRHISTORY", customer.getID(), fromBU.getID(), false, true, false);
        if (existRecordsNotInvoiced) {
            showWarningMessage(proxyPL, logProcessing, "\r\n");
            showWarningMessage(proxyPL, logProcessing, res
                    .getString("msgRepCharges1")
                    + ".");
        }
        return checkSucceeded;
    }

    /**
     * Fails when open credits or debits exist for the customer on the given unit. Callers invoke
     * it only when settlement is active.
     */
    protected boolean checkARTransaction(Customer customer, BusinessUnit fromBU,
                                         ProxyCallbackProgressListener proxyPL, FileWriter logProcessing)
            throws ServerArchipelException {
        boolean openARTRansactions = pdARTransaction.existsOpenCreditsDebits(customer
                .getID(), fromBU.getID());
        boolean checkSucceeded = true;
        if (openARTRansactions) {
            checkSucceeded = false;
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res
                            .getString("msgPleaseAR") + ".");
        }
        return checkSucceeded;
    }

    /**
     * Fails when the customer has wearer inventory credits not yet credited. Each entry is a
     * two-element list of the wearer number (Long) and the credit. Rows pad wearer number and
     * return date to the right, and quantity and amount to the left.
     */
    protected boolean checkWearerInventoryCredit(Customer customer,
                                                 ProxyCallbackProgressListener proxyPL, FileWriter logProcessing)
            throws ServerArchipelException {
        ArrayList notCreditedWICs = pdWearerInventoryCredit
                .getNotCreditedWearerInventoryCredits(customer.getID());
        if (notCreditedWICs != null && notCreditedWICs.size() >= 1) {
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res
                    .getString("msgThereAreWIC"));
            showErrorMessage(proxyPL, logProcessing, ABSUtil.rightPad(res
                    .getString("msqWearerNumber"), 15, ' ')
                    + "\t"
                    + ABSUtil.rightPad(
                    res.getString("msgReturnDate"), 12, ' ')
                    + "\t"
                    + ABSUtil
                    .LeftPad(res.getString("msgQuantity"),
                            8, ' ') + "\t"
                    + ABSUtil.LeftPad(res.getString("msgAmount"),
                    10, ' '));
            for (Iterator it = notCreditedWICs.iterator(); it.hasNext();) {
                ArrayList element = (ArrayList) it.next();
                long wearerNumber = ((Long) element.get(0)).longValue();
                WearerInventoryCredit wic = (WearerInventoryCredit) element
                        .get(1);
                showErrorMessage(proxyPL, logProcessing,
                        ABSUtil.rightPad("" + wearerNumber, 15, ' ')
                                + "\t"
                                + ABSUtil.rightPad(""
                                + wic.getReturnDate(), 12, ' ')
                                + "\t"
                                + ABSUtil.LeftPad(""
                                + wic.getQuantity(), 8, ' ')
                                + "\t"
                                + ABSUtil.LeftPad(
                                "" + wic.getAmount(), 10,
                                ' '));
            }
            return false;
        }
        return true;
    }

    /**
     * Fails when the customer has an activity that cannot be handled by an internal processing
     * unit on the target unit.
     */
    protected boolean checkInternalProcessingBU(Customer customer,
                                                BusinessUnit toBU, ProxyCallbackProgressListener proxyPL,
                                                FileWriter logProcessing) throws ServerArchipelException {

        if (pdCustomerActivities.existsInvalidActivityForTransfer(customer
                .getID(), toBU.getID())) {
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res
                    .getString("msgNoInternalProcessingBU"));
            return false;
        }

        return true;
    }

    /**
     * Fails when the customer still has loss charges to invoice. It works from product-list
     * entries due for loss charges as of today, in the source plant's language. The listing header
     * is written once, before the first outstanding line. Called only by inactivateCustomers.
     */
    protected boolean checkOutstandingLoss(Customer customer,
                                           BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
                                           FileWriter logProcessing) throws ServerArchipelException {
        boolean checkSucceeded = true;
        Date currentDate = new Date(System.currentTimeMillis());
        pdBusinessUnit.load(fromBU);
        // The weeks setting is read from the source plant and limits which older wearer inventory
        // lines are fetched for type-2 products.
        int weeksWarnLossCharge = AppServer.getInstance().getIntSettingValue(
                fromBU.getPlant(), "WEEKSWARNLOSSCHARGE");
        List<WearerInventory> oldWInvLines = null;
        ArrayList plpcForLossNotInvoiced = pdProductListPerCustomer
                .getPLPCForLossChargesToInvoice(customer, currentDate, fromBU
                        .getPlant().getLanguage().getID());
        boolean writeLog = true;
        if (plpcForLossNotInvoiced != null
                && plpcForLossNotInvoiced.size() >= 1) {
            for (Iterator it = plpcForLossNotInvoiced.iterator(); it.hasNext();) {
                ProductListPerCustomer plpc = (ProductListPerCustomer) it
                        .next();
                // For products whose merchandise type is not 2, the outstanding quantity is
                // in-circulation minus returned. For example, 10 in circulation and 7 returned
                // lists 3. The continue skips the wearer-level check for such entries.
                if (plpc.getProduct().getTypeOfMerchandise() != 2) {
                    if (plpc.getInventoryInCirc() - plpc.getQuantityReturned() > 0) {
                        // writeLog makes the error header appear once per customer, and the first
                        // outstanding line also clears checkSucceeded.
                        if (writeLog) {
                            showErrorMessage(proxyPL, logProcessing, "\r\n");
                            showErrorMessage(proxyPL, logProcessing, res
                                    .getString("msgThereAreLoss"));
                            showErrorMessage(proxyPL, logProcessing, ABSUtil
                                    .rightPad(res
                                            .getString("msqWearerNumber"),
                                            15, ' ')
                                    + "\t"
                                    + ABSUtil.rightPad(res
                                    .getString("msgProduct"), 12,
                                    ' ') + "\t"
                                    + ABSUtil.LeftPad(res
                                    .getString("msgSize"), 8,
                                    ' ') + "\t"
                                    + ABSUtil.LeftPad(res
                                    .getString("msgAmount"), 10,
                                    ' '));
                            checkSucceeded = false;
                            writeLog = false;
                        }
                        // Entry-level lines have no wearer, so the wearer column is filled with 15
                        // spaces.
                        showErrorMessage(proxyPL, logProcessing, ABSUtil
                                .rightPad(" ", 15, ' ')
                                + "\t"
                                + ABSUtil.rightPad(""
                                + plpc.getProduct().getCode(), 12, ' ')
                                + "\t"
                                + ABSUtil.LeftPad(""
                                + plpc.getSizeDefinition().getCode(),
                                8, ' ')
                                + "\t"
                                + ABSUtil.LeftPad(""
                                + (plpc.getInventoryInCirc() - plpc
                                .getQuantityReturned()), 10, ' '));
                    }
                    continue;
                }
                // merchandise type 2: check the wearer inventory lines for loss charges
                if (customer.isChargeLossCharge()) {
                    // The wearer inventory lines are fetched again for every type-2 entry, and
                    // only lines matching that entry's product, size and finishing method are
                    // reported for it.
                    oldWInvLines = pdWearerInventory
                            .getOldWearerInvOrWithReplacedItemsToInvoice(
                                    customer.getID(), currentDate,
                                    weeksWarnLossCharge);
                    if (oldWInvLines != null) {
                        for (Iterator wInvIterator = oldWInvLines.iterator(); wInvIterator
                                .hasNext();) {
                            WearerInventory wInv = (WearerInventory) wInvIterator
                                    .next();
                            // The loss-charged quantity is loaded per line. The negated settlement
                            // flag is passed as the loader's second argument.
                            wInv.setLossChargedQty(pdWearerInventory
                                    .loadLossChargedQty(wInv.getID(),
                                            !settlementActive));

                            // A line counts when it matches the entry and circulation minus
                            // loss-charged minus the third quantity is positive. For example, 5 -
                            // 1 - 2 = 2 is listed as 2.
                            if (lineBelongToPlpc(plpc, wInv.getProduct(), wInv
                                    .getSizeDefinition(), wInv
                                    .getFinishingMethod())
                                    && wInv.getCircInventory()
                                    - wInv.getLossChargedQty()
                                    - wInv.getCircInvCOG() > 0) {
                                if (writeLog) {
                                    showErrorMessage(proxyPL, logProcessing,
                                            "\r\n");
                                    showErrorMessage(proxyPL, logProcessing,
                                            res.getString("msgThereAreLoss"));
                                    showErrorMessage(proxyPL, logProcessing,
                                            ABSUtil.rightPad(res
                                                            .getString("msqWearerNumber"),
                                                    15, ' ')
                                                    + "\t"
                                                    + ABSUtil
                                                    .rightPad(
                                                            res
                                                                    .getString("msgProduct"),
                                                            12, ' ')
                                                    + "\t"
                                                    + ABSUtil
                                                    .LeftPad(
                                                            res
                                                                    .getString("msgSize"),
                                                            8, ' ')
                                                    + "\t"
                                                    + ABSUtil
                                                    .LeftPad(
                                                            res
                                                                    .getString("msgAmount"),
                                                            10, ' '));
                                    checkSucceeded = false;
                                    writeLog = false;
                                }
                                // Product and size definition are loaded so their codes can be
                                // printed.
                                pdProduct.load(wInv.getProduct());
                                pdSizeDefinition.load(wInv.getSizeDefinition());
                                showErrorMessage(
                                        proxyPL,
                                        logProcessing,
                                        ABSUtil
                                                .rightPad(
                                                        ""
                                                                + wInv
                                                                .getWearerEmployment()
                                                                .getWearer()
                                                                .getWearerNumber(),
                                                        15, ' ')
                                                + "\t"
                                                + ABSUtil.rightPad(""
                                                + wInv.getProduct()
                                                .getCode(), 12,
                                                ' ')
                                                + "\t"
                                                + ABSUtil.LeftPad(""
                                                + wInv
                                                .getSizeDefinition()
                                                .getCode(), 8,
                                                ' ')
                                                + "\t"
                                                + ABSUtil
                                                .LeftPad(
                                                        ""
                                                                + (wInv
                                                                .getCircInventory()
                                                                - wInv
                                                                .getLossChargedQty() - wInv
                                                                .getCircInvCOG()),
                                                        10, ' '));
                            }
                        }
                    }
                }
            }
        }
        return checkSucceeded;
    }

    /**
     * Deactivates each active customer of the session's current unit whose number lies between
     * minCustomer and maxCustomer and who passes every check. Process checks use the session unit
     * and invoice checks use the customer's invoice unit. Each inactivation is committed on its
     * own. A test run only lists results. Any exception is logged and rethrown after the log is
     * closed.
     */
    public void inactivateCustomers(CallbackObject pl, long minCustomer,
                                    long maxCustomer, SelectionCriteria sc, boolean testRun)
            throws Exception {
        ProxyCallbackProgressListener proxyPL;
        FileWriter logProcessing = null;
        proxyPL = new ProxyCallbackProgressListener(pl);
        // Per-run settings are reset, then loaded from the current unit's plant. A failed lookup
        // leaves false and -1.
        settlementActive = false;
        cashApplicationUsed = -1;
        BusinessUnit fromBU = session.getCurrentBusinessUnit();
        try {
            settlementActive = AppServer.getInstance().getBooleanSettingValue(
                    fromBU.getPlant(), "SETTLEMENTACTIVE");
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        try {
            cashApplicationUsed = AppServer.getInstance().getIntSettingValue(
                    fromBU.getPlant(), "CASHAPPLICATIONUSED");
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }

        try {
            proxyPL.startProcess();
            proxyPL.setMessage(res.getString("titleInactivateCustomers"));
            proxyPL.setMessage(res.getString("msgFromCustomer") + " "
                    + minCustomer + " " + res.getString("msgto") + " "
                    + maxCustomer);
            // A single log file covers the whole range and starts with the selected number range.
            logProcessing = new FileEncodingWriter(createLogFile("InactivateCustomers"));
            logProcessing.write(res.getString("msgFromCustomer") + " "
                    + minCustomer + " " + res.getString("msgto") + " "
                    + maxCustomer + "\r\n");
            // The conditions are added to the caller's SelectionCriteria object: the number
            // bounds, the current unit's id and active_YN equal to "Y".
            sc.addCondition("customernumber", 4, new Long(minCustomer),
                    9);
            sc.addCondition("customernumber", 5, new Long(maxCustomer),
                    9);
            sc.addCondition("businessunit_id", 1, new Long(fromBU.getID()),
                    9);
            sc.addCondition("active_YN", 1, "Y", 9);
            ArrayList customers = pdCustomer.getCollectionForSearchField(null,
                    sc);
            // With no matching customers an error is shown and the method returns; the finally
            // block still closes the log and ends the process.
            if (customers == null || customers.size() == 0) {
                proxyPL.setErrorMessage(res.getString("msgNoCustomers"));
                return;
            }
            Iterator it = customers.iterator();
            // The bar is sized to one unit per customer. Each customer advances it twice, once
            // midway through the checks and once at the end.
            proxyPL.setNoOfUnitsBar(customers.size());
            while (it.hasNext()) {
                Customer customer = (Customer) it.next();
                pdCustomer.loadInfo(customer);
                pdInvoiceFrequency.loadInfo(customer.getInvoiceFrequency());
                // The customer's invoice unit id comes from its activities. The invoice-side
                // checks run against a BusinessUnit built from that id, even when it is -1.
                long invoiceBUID = pdCustomerActivities
                        .getInvoiceBUForCustomer(customer.getID());
                BusinessUnit invoiceBU = new BusinessUnit(invoiceBUID);
                showMessage(proxyPL, logProcessing, "");
                showMessage(proxyPL, logProcessing, res
                        .getString("msgCustomer")
                        + " "
                        + customer.getNumber()
                        + " "
                        + customer.getName());

                // Starts true for each customer; any blocking check below clears it, and all
                // checks run so the log shows every reason.
                boolean checkSucceeded = true;

                // Process-side checks against the current unit, the same set as a process-unit
                // transfer minus the unique-item and id checks. Labels, work orders and soil
                // tickets only warn.
                if (!checkDeliveryScans(customer, fromBU, proxyPL, logProcessing)) {
                    checkSucceeded = false;
                }
                if (!checkProcessPackingNotes(customer, fromBU, proxyPL,
                        logProcessing)) {
                    checkSucceeded = false;
                }
                if (!checkWeighingTickets(customer, fromBU, proxyPL,
                        logProcessing)) {
                    checkSucceeded = false;
                }
                if (!checkOutstandingGDTrans(customer, fromBU, proxyPL,
                        logProcessing)) {
                    checkSucceeded = false;
                }
                checkLabels(customer, fromBU, proxyPL, logProcessing);
                if (!checkOutstandingRC(customer, fromBU, proxyPL,
                        logProcessing)) {
                    checkSucceeded = false;
                }
                checkWorkOrders(customer, fromBU, proxyPL, logProcessing);
                checkSoilTickets(customer, fromBU, proxyPL, logProcessing);

                // The not-invoiced route control check applies only to invoice frequency number 0.
                // Unlike the transfer, no not-invoiced activity check runs for other frequencies.
                if (customer.getInvoiceFrequency().getInvoiceFrequencyNumber() == 0) {
                    if (!checkNotInvoicedRC(customer, invoiceBU, proxyPL,
                            logProcessing)) {
                        checkSucceeded = false;
                    }
                }
                if (!checkNotFinalInvoices(customer, invoiceBU, proxyPL,
                        logProcessing)) {
                    checkSucceeded = false;
                }
                if (!checkInvoicePackingNotes(customer, invoiceBU, proxyPL,
                        logProcessing)) {
                    checkSucceeded = false;
                }
                if (!checkInvoiceWeighingTickets(customer, invoiceBU, proxyPL,
                        logProcessing)) {
                    checkSucceeded = false;
                }
                if (!checkEmblemHistory(customer, invoiceBU, proxyPL,
                        logProcessing)) {
                    checkSucceeded = false;
                }
                if (!checkGarmentHistory(customer, invoiceBU, proxyPL,
                        logProcessing)) {
                    checkSucceeded = false;
                }
                if (!checkIssueHistory(customer, invoiceBU, proxyPL,
                        logProcessing)) {
                    checkSucceeded = false;
                }
                if (!checkMiscellaneousCharge(customer, invoiceBU, proxyPL,
                        logProcessing)) {
                    checkSucceeded = false;
                }
                if (!checkOutOfCirculationHistory(customer, invoiceBU, proxyPL,
                        logProcessing, true)) {
                    checkSucceeded = false;
                }
                if (!checkOutOfCirculationHistory(customer, invoiceBU, proxyPL,
                        logProcessing, false)) {
                    checkSucceeded = false;
                }
                proxyPL.incrementBar();
                if (!checkPrintQueue(customer, invoiceBU, proxyPL, logProcessing)) {
                    checkSucceeded = false;
                }
                if (!checkRepairHistory(customer, invoiceBU, proxyPL,
                        logProcessing)) {
                    checkSucceeded = false;
                }
                // Open receivables are checked only when settlement is active and
                // cashApplicationUsed is not 1.
                if (settlementActive && cashApplicationUsed != 1) {
                    if (!checkARTransaction(customer, invoiceBU, proxyPL,
                            logProcessing)) {
                        checkSucceeded = false;
                    }
                }
                // Uncredited wearer inventory credits block inactivation.
                if (!checkWearerInventoryCredit(customer, proxyPL, logProcessing)) {
                    checkSucceeded = false;
                }
                // For customers charged for loss with a known invoice unit, the grace period is
                // read from that unit's plant. Example: with 4 weeks, the customer's inactive date
                // plus 28 days is compared to today. A positive compareSQLDates result, meaning
                // the grace period has not ended, blocks inactivation.
                if (customer.isChargeLossCharge() && invoiceBUID != -1) {
                    BusinessUnit bu = new BusinessUnit(invoiceBUID);
                    pdBusinessUnit.loadInfo(bu);
                    int weeksLossGracePeriod = AppServer.getInstance()
                            .getIntSettingValue(bu.getPlant(), "WEEKSLOSSGRACEPERIOD");
                    Date currentDate = new Date(System.currentTimeMillis());
                    if (ABSUtil.compareSQLDates(
                            ABSUtil.getDatePlusDays(customer.getDateInactive(), weeksLossGracePeriod * 7),
                            currentDate) > 0) {
                        checkSucceeded = false;
                        showErrorMessage(proxyPL, logProcessing, "\r\n");
                        showErrorMessage(proxyPL, logProcessing,
                                res.getString("msgCustomerGracePeriod"));
                    }
                }
                // Outstanding loss charges are checked against the invoice unit.
                if (!checkOutstandingLoss(customer, invoiceBU, proxyPL,
                        logProcessing)) {
                    checkSucceeded = false;
                }
                
                if (checkSucceeded) {
                    showMessage(proxyPL, logProcessing, res
                                    .getString("msgCheckOk"));
                }
                // On a real run, ACTIVE is set to "N" and committed right away, so customers
                // already deactivated stay deactivated if a later customer throws.
                if (checkSucceeded && !testRun) {
                    pdCustomer.updateColumn("CUSTOMER", "ACTIVE", customer
                            .getID(), "N");
                    Transaction.commit();
                    showMessage(proxyPL, logProcessing, res
                            .getString("msgSetCustomerInactive"));
                }

                proxyPL.incrementBar();
            }
        } catch (Exception ex) {
            proxyPL.setErrorMessage(res
                    .getString("msgFailInactivateCustomer")
                    + ex.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgFailInactivateCustomer"));
            throw ex;
        } finally {
            try {
                if (logProcessing != null) {
                    logProcessing.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
            }
            proxyPL.endProcess(session);
        }
    }

    /**
     * True when the entry and the line share product and finishing method, and the sizes are equal
     * or the entry's size code is "*". For example, an entry with size "*" matches lines of every
     * size of that product and finishing method.
     */
    protected boolean lineBelongToPlpc(ProductListPerCustomer plpc, Product product,
                                       SizeDefinition sizeDef, FinishingMethod finMeth) {
        return plpc.getProduct().equals(product)
                && (plpc.getSizeDefinition().equals(sizeDef) || plpc.getSizeDefinition().getCode()
                .equals("*")) && plpc.getFinishingMethod().equals(finMeth);
    }

}
