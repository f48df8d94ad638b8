/*
 * Settles route controls and completes soil tickets and soil counts for billing. Counted returns
 * become soil history rows, delivery variations, returned quantities on inactive
 * product-list-per-customer rows, unrelated-loan updates and on-site inventory adjustments.
 * Settlement walks every invoice of a route control, applies adjustment reasons, loss charges,
 * rental and delivery-variation effects and contract purchase-order checks, then creates AR
 * transactions and cash applications and marks the invoice settled. Nearly all persistence goes
 * through the pd data access fields. Plant settings come from AppServer for the business unit
 * returned by getActualBusinessUnit. Route controls, soil tickets and invoice headers are locked
 * before they are loaded and changed.
 */
package obvatia.bl.billing;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.ors.OrsService;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDARTransactionShadow;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.billing.IPDCashApplication;
import obvatia.dal.billing.IPDCashApplicationShadow;
import obvatia.dal.billing.IPDCreditCardTransaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDRemitBatch;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDSoilCount;
import obvatia.dal.billing.IPDSoilCountLine;
import obvatia.dal.billing.IPDSoilHistory;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDSoilTicketLine;
import obvatia.dal.billing.IPDStates;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractProduct;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.contract.IPDContractPurchaseOrderLine;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDCustomerExtraInfo;
import obvatia.dal.customer.IPDDeliveryScheme;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductConversionCPL;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDTemporaryDeliveryStop;
import obvatia.dal.customer.IPDTransportArticle;
import obvatia.dal.delivery.IPDBagTag;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDUnrelatedLoan;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.ors.IPDCleanroomBatch;
import obvatia.dal.ors.IPDCleanroomBatchCountContent;
import obvatia.dal.ors.IPDCleanroomBatchCustomer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.product.IPDWashingProcessAlternative;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDRagReason;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import obvatia.bl.Main;
import obvatia.bl.contract.RouteContractTransactionProcessing;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.delivery.DeliveryNoteProcessing;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.RagReason;
import obvatia.dal.contract.IPDEDI_O_Invoice;
import obvatia.exceptions.DeadlockException;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.HashMap;
import obvatia.bl.contract.ContractDTO;
import obvatia.bl.contract.EDI_O_Invoice;
import obvatia.bl.delivery.BagTag;
import obvatia.exceptions.RecordChangedException;
import java.util.Map;
import obvatia.bl.HelperService;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.delivery.PackingNoteGenerator;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.ors.CleanroomBatchCountContent;
import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.exceptions.ExhaustedResultSetException;
import java.util.Calendar;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.dal.Transaction;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.TransportArticle;
import obvatia.util.ABSFolders;
import obvatia.util.HelperTools;
import java.io.File;
import java.text.SimpleDateFormat;

/**
 * Handles settlement and soil count processing for billing.
 */
@Service
@Scope("prototype")
public class SettlementAndSoilCountProcessing implements MethodObject {

    /**
     * TAB and SP build the indentation and spacing of progress and error messages; each nesting
     * level of a step adds one TAB, so a soil ticket line message sits one TAB deeper than the
     * message of its ticket.
     */
    private static final String TAB = "\t";
    private static final String SP = " ";
    /**
     * res holds the shared server texts and resSettlement the settlement texts keyed
     * msgCompleteSettlement_n; most user-facing messages in the class are read from one of these
     * two bundles, while soil ticket creation and the AR creation error use fixed English text.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle ("ServerMessages_Res");
    ABSResourceBundle resSettlement = ABSResourceBundle.getBundle ("CompleteSettlement_Res");
    /**
     * The session is read once, when the object is built. Workstation, locale, current business
     * unit, module checks and the user recorded on cash applications all come from it, so an
     * instance works for the session that was current when it was created.
     */
    private Session session
            = obvatia.bl.session.AppServer.getCurrentSession();
    /**
     * Collaborating services: deliveryService processes delivery notes, straight-even pick-ups and
     * route calculation, contractService finds the next delivery date that has a route stop, and
     * applicationAccessService logs when no delivery date could be determined.
     */
    private BillingService billingService;
    private ContractService contractService;
    private DeliveryService deliveryService;
    private OrsService orsService;
    private ApplicationAccessService applicationAccessService;
	//data access objects
	IPDRouteControl pdRouteControl;	
    //DAL pointers
    IPDRoute pdRoute;
    IPDInvoiceHeader pdInvoiceHeader;
    IPDInvoiceLine pdInvoiceLine;
    IPDARTransaction pdARTransaction;
    IPDARTransactionType pdARTransactionType;
    IPDCustomer pdCustomer;
    IPDDepartment pdDepartment;
    IPDDistributionPoint pdDistributionPoint;
    IPDSoilTicket pdSoilTicket;
    IPDSoilTicketLine pdSoilTicketLine;
    IPDSoilHistory pdSoilHistory;
    IPDDeliveryVariations pdDeliveryVariations;
    IPDProduct pdProduct;
    IPDSizeDefinition pdSizeDefinition;
    IPDReasonCode pdReasonCode;
    IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
    IPDRemitBatch pdRemitBatch;
    IPDTaxGroup pdTaxGroup;
    IPDInvoiceLineType pdInvoiceLineType;
    IPDPlant pdPlant;
    IPDStates pdStates;
    IPDDeliveryScheme pdDeliveryScheme;
    IPDProductListPerDistributionPoint pdPLPDP;
    IPDPackingNote pdPackingNote;
    IPDUnrelatedLoan pdUnrelatedLoan;
    IPDStop pdStop;
    IPDRouteStop pdRouteStop;
    IPDProductListPerCustomer pdProductListPerCustomer;
    IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
    IPDTransportArticle pdTransportArticle;
    IPDRagReason pdRagReason;
    IPDUniqueItem pdUniqueItem;
    IPDUniqueItemFlag pdUniqueItemFlag;
    IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
    IPDNonUniqueItem pdNonUniqueItem;
    IPDCurrency pdCurrency;
    IPDBusinessUnit pdBusinessUnit;
    IPDWearerInventory pdWearerInventory;
    IPDSoilCount pdSoilCount;
    IPDSoilCountLine pdSoilCountLine;
    IPDProductFinishingMethod pdProductFinishingMethod;
    IPDUniqueItemNonPool pdUniqueItemNonPool;
    IPDCustomerActivities pdCustomerActivities;
    IPDCustomerBillingInfo pdCustomerBillingInfo;
    IPDCreditCardTransaction pdCreditCardTransaction;
    IPDCashApplication pdCashApplication;
    IPDBagTag pdBagTag;
    IPDEmployee pdEmployee;
    IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
    IPDUniqueItemRoute pdUniqueItemRoute;
    IPDContractPurchaseOrderLine pdContractPurchaseOrderLine;
    IPDContractPurchaseOrder pdContractPurchaseOrder;
    IPDContract pdContract;
    IPDContractProduct pdContractProduct;
    IPDProductConversionCPL pdProductConversionCPL;
    IPDProductConversion pdProductConversion;
    IPDRouteTransaction pdRouteTransaction;
    IPDPlantDepartment pdPlantDepartment;
    IPDTemporaryDeliveryStop pdTemporaryDeliveryStop;
    IPDStandardDeliveryLine pdStandardDeliveryLine;
    IPDWashingProcessAlternative pdWashingProcessAlternative;
    IPDCleanroomBatchCustomer pdCleanroomBatchCustomer;
    IPDCleanroomBatchCountContent pdCleanroomBatchCountContent;
    IPDCleanroomBatch pdCleanroomBatch;
    IPDARTransactionShadow pdARTransactionShadow;
    IPDCashApplicationShadow pdCashApplicationShadow;
    IPDContractCustomer pdContractCustomer;
    IPDCustomerExtraInfo pdCustomerExtraInfo;

    /**
     * Business unit whose plant supplies the system settings read here; while it is null,
     * getActualBusinessUnit falls back to the session's current business unit. Module checks in
     * settlement use the session's business unit whatever this field holds.
     */
    private BusinessUnit actualBusinessUnit = null;
    /**
     * Set at the start of every completeSettlement call from USEROUTECHECKINSCREEN. When true,
     * settlement writes no rental quantity adjustments or delivery variations and does not approve
     * route transactions, and the progress bar gets one extra unit per route control.
     */
    private boolean useRouteCheckInScreen;
    /**
     * Value of SOILCOUNTCHECKDELSCHEME, read again each time a soil delivery variation is written
     * or a soil count is built; 0 when the setting cannot be read. With 1, the delivery date
     * follows the active delivery scheme and soil count lines are filtered on it.
     */
    private int soilCountCheckDelScheme;
    /**
     * Value of NODELIVERYOFREJECTS, read again before each reject variation; 0 when the setting is
     * missing. With 1 the reject variation is stored as processed and a correction delivery note
     * is created and processed at once.
     */
    private int noDeliveryOFRejects;
    /**
     * Set from the INTERNALCALC module each time writeDeliveryVariationsSoilCount runs; it then
     * decides how the plant and plant department of a soil delivery variation are found.
     * getSoilCounts uses its own local of the same name.
     */
    boolean hasInternalCalc = false;

    /**
     * Contract purchase-order lines already loaded during settlement, searched with indexOf and so
     * by equals; the list is never cleared, so it grows for the life of the instance and later
     * lines equal to a cached one take its price and quantity.
     */
    protected ArrayList contractPOLineList = new ArrayList ();



    /**
     * This method completes the soil tickets for one Route Control.
     * @param proxyPL the interface for callback tasks
     * @param routeControl the route control whose soil tickets are completed
     * @param setNotExitForNotVistingDate passed on to the delivery variations
     * @return an error message, or an empty string
     * @throws ServerArchipelException
     */
    public String completeSoilTicketsForOneRouteControl (ProxyCallbackProgressListenerWithLogger proxyPL,
            RouteControl routeControl, boolean setNotExitForNotVistingDate)
            throws ServerArchipelException, ProcessCancelledException {

        // Stays empty on success; it only gets text when a NoDataFoundException or another
        // exception is caught below.
        String retMessage = "";
        String errorMessage = "";
        try {
            long routeControlID = routeControl.getID ();
            // errorMessage is replaced before each step, so the catch block reports the step that
            // was running when the failure happened.
            errorMessage = res.getString ("msgCompleteSoilTicket_1") + "*" + SP;
            // Lock RouteControl
            pdRouteControl.lockRouteControl (routeControlID);
            pdSoilTicket.lockSoilTicketsAndLines (routeControlID);
            pdRouteControl.loadInfo (routeControl);
            pdRoute.loadInfo (routeControl.getRoute ());
            // A route may have no driver; the driver is loaded only when set, because it is copied
            // onto next week's route control below.
            if (routeControl.getRoute ().getDriver () != null) {
                pdEmployee.loadInfo (routeControl.getRoute ().getDriver ());
            }
            proxyPL.setMessage (res.getString ("msgCompleteSoilTicket_2") + " " + routeControl.getRoute ().getRouteNumber () + "/" + routeControl.getDrivingDate ());
            // Unprocessed soil tickets of this route control
            SelectionCriteria sc = new SelectionCriteria ();
            sc.addCondition ("routeControl", 1, routeControlID, 9);
            sc.addCondition ("processed", 1, "N", 9);
            errorMessage = res.getString ("msgCompleteSoilTicket_3") + " " + routeControl.getDrivingDate ();

            ArrayList soilTickets = pdSoilTicket.getCollection (sc);
            errorMessage = TAB + res.getString ("msgCompleteSoilTicket_5") + " ";

            completeSoilTickets (proxyPL, soilTickets, routeControl, setNotExitForNotVistingDate);

            // Soil count status 3 marks the soil count of this route control as done; it is stored
            // before the optional creation of next week's route control, which reuses and resets
            // the same object.
            routeControl.setSoilcountstatus (3);
            errorMessage = TAB + TAB + res.getString ("msgCompleteSoilTicket_7") + " ";
            pdRouteControl.store (routeControl);

            // With ROUTECONTROLCREATION 3 or 4 the object just stored is turned into next week's
            // route control: every status goes back to 1, every total to 0 and the print flags to
            // false, then it is created as a new row. The caller's routeControl object is changed
            // by this.
            int settingRouteControl = AppServer.getInstance ().getIntSettingValue (getActualBusinessUnit ().getPlant (), "ROUTECONTROLCREATION");
            if ((settingRouteControl == 3) || (settingRouteControl == 4)) {
                // Create the route control for the following week
                routeControl.setDrivingDate (ABSUtil.getDatePlusDays (routeControl.getOriginalDrivingDate (), 7));
                routeControl.setOriginalDrivingDate (ABSUtil.getDatePlusDays (routeControl.getOriginalDrivingDate (), 7));
                routeControl.setDriver (routeControl.getRoute ().getDriver ());
                routeControl.setPackingstatus (1);
                routeControl.setSettlementstatus (1);
                routeControl.setSoilcountstatus (1);
                routeControl.setInvoicesGenStatus (1);
                routeControl.setSoilTicketPrinted (false);
                routeControl.setRouteListPrinted (false);
                routeControl.setStartTime (null);
                routeControl.setReturnDate (null);
                routeControl.setReturnTime (null);

                routeControl.setTotalChargePreBilled (0.0);
                routeControl.setTotalChargeMinusAdj (0.0);
                routeControl.setTotalChargePlusAdj (0.0);
                routeControl.setTotalChargeUndelivered (0.0);
                routeControl.setTotalChargePayThisAmnt (0.0);
                routeControl.setTotalCodPreBilled (0.0);
                routeControl.setTotalCodMinusAdj (0.0);
                routeControl.setTotalCodPlusAdj (0.0);
                routeControl.setTotalCodUndelivered (0.0);
                routeControl.setTotalCodPayThisAmnt (0.0);
                routeControl.setTotalCodDelayed (0.0);
                routeControl.setTotalCashCollected (0.0);
                routeControl.setVoucherAmount (0.0);
                routeControl.setOverageAmount (0.0);
                routeControl.setTotalChargeCollections (0.0);
                routeControl.setPocketPCStatus (0);
                routeControl.setStraightEvenReturnStatus (0);
                errorMessage = TAB + TAB + res.getString ("msgCompleteSoilTicket_8");
                try {
                    // A UniqueConstrainedException means next week's route control already exists;
                    // it is reported through proxyPL but not rethrown, so the method still returns
                    // an empty string.
                    pdRouteControl.create (routeControl, false);
                } catch (UniqueConstrainedException ee) {
                    proxyPL.setErrorMessage (errorMessage + " " + res.getString ("msgCompleteSoilTicket_9"));
                }
            }
        } catch (ProcessCancelledException pce) {
            // cancellation is passed on to the caller
            throw pce;
        } catch (NoDataFoundException e) {
            retMessage = e.getOriginalMessage ();
            if (retMessage != null) {
                retMessage = retMessage.replaceAll ("ORA-01403:", "");
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly (e, errorMessage);
            proxyPL.setErrorMessage (errorMessage + " " + e.getMessage ());
            retMessage = e.getMessage ();
        }

        return retMessage;
    }


    /**
     * This method writes the soils into the history and the delivery variations
     * from the whole set of Soil Tickets which are present in the array.
     * @param proxyPL the interface for callback tasks
     * @param soilTickets  the array with all the SoilTickets
     * @param routeControl the route control for which we complete the soil tickets
     * @param setNotExitForNotVistingDate passed on to the delivery variations
     * @throws ServerArchipelException
     */
    public void completeSoilTickets (ProxyCallbackProgressListener proxyPL, ArrayList soilTickets, RouteControl routeControl,
                                     boolean setNotExitForNotVistingDate) throws ServerArchipelException {
        // Both settings are read once for the whole list. RECORDONSITEINVENTORY switches on the
        // on-site adjustments and DELVARDATEDETERMINATION is passed through to the delivery date
        // calculation of every line.
        boolean recordOnSiteInventory = AppServer.getInstance ().getBooleanSettingValue (getActualBusinessUnit ().getPlant (), "RECORDONSITEINVENTORY");
        int ssDelVarDateDetermination = AppServer.getInstance ().getIntSettingValue (getActualBusinessUnit ().getPlant (), "DELVARDATEDETERMINATION");
        // ID of the size star definition; it is passed to the delivery variation writer, which
        // writes no shortage, reject, abused or loss variation for that size.
        long sizeStarID = pdSizeDefinition.getSizeStarID ();
        long dipID;
        long customerID;
        // A null or empty list does nothing: no progress units are set and no ticket is touched.
        if ((soilTickets != null) && (soilTickets.size () > 0)) {
            if (proxyPL != null) {
                proxyPL.setNoOfSubunitsBar (soilTickets.size ());
            }
            Iterator ith = soilTickets.iterator ();
            while (ith.hasNext ()) {
                if (proxyPL != null) {
                    proxyPL.incrementSubUnitsBar ();
                }
                SoilTicket soilTicket = (SoilTicket) ith.next ();
                if (proxyPL != null) {
                    proxyPL.setMessage (TAB + res.getString ("msgCompleteSoilTicket_4") + " " + soilTicket.getSoilTicketNumber ());
                }
                if (soilTicket == null) {
                    continue;
                }
                customerID = soilTicket.getCustomer ().getID ();
                // All soil history rows and on-site adjustments of a ticket use the last
                // distribution point of the customer's last department, not a point taken from the
                // ticket.
                dipID = pdCustomer.getLastDistibutionOfLastDepartment (customerID);
                // Load all soil ticket lines
                soilTicket.setAllSoilTicketsLines (pdSoilTicketLine.loadAll (soilTicket.getID ()));
                ArrayList soilTicketLines = soilTicket.getAllSoilTicketsLines ();
                if ((soilTicketLines != null) && (soilTicketLines.size () > 0)) {
                    Iterator itl = soilTicketLines.iterator ();
                    while (itl.hasNext ()) {
                        SoilTicketLine soilTicketLine = (SoilTicketLine) itl.next ();
                        // -999 marks a count that was never entered and counts as 0; abused and
                        // loss are added as they are. Example: light frame -999, keypad 10,
                        // converted -999, abused 2, loss 1 gives qtySoil 13, qtyAbused 2 and
                        // qtyLoss 1.
                        int qtySoil = (soilTicketLine.getCountLightFrame () == -999) ? 0 : soilTicketLine.getCountLightFrame ();
                        qtySoil += (soilTicketLine.getCountKeyPad () == -999) ? 0 : soilTicketLine.getCountKeyPad ();
                        qtySoil += (soilTicketLine.getCountConverted () == -999) ? 0 : soilTicketLine.getCountConverted ();
                        qtySoil += soilTicketLine.getCountAbused ();
                        qtySoil += soilTicketLine.getCountLoss ();
                        int qtyAbused = soilTicketLine.getCountAbused ();
                        int qtyLoss = soilTicketLine.getCountLoss ();
                        // Writing the soils into the history
                        try {
                            // A failing history write is logged and reported with the
                            // product/size/finishing code, and the line still goes on to the loan,
                            // variation and inventory steps.
                            writeUpdateSoilHistory (soilTicket, soilTicketLine, customerID, dipID, qtySoil, qtyAbused, 0, 0, qtyLoss);
                        } catch (Exception e) {
                            ExceptionHandlerServer.handle (e);
                            if (proxyPL != null) {
                                proxyPL.setErrorMessage (TAB + TAB + res.getString ("msgCompleteSoilTicket_6") + " " + soilTicketLine.getProduct ().getCode () + "/" + soilTicketLine.getSizeDefinition ().getCode () + "/" + soilTicketLine.getFinishingMethod ().getCode () + " " + e.getMessage ());
                            }
                        }
                        if (! soilTicketLine.isUnrelatedLoan ()) {
                            // A product no longer on the customer's active list is booked on the
                            // most recent inactive product-list-per-customer row instead of
                            // producing a delivery variation.
                            long plpcID = pdProductListPerCustomer.getMostRecentInactivePLPC (soilTicket.getCustomer ().getID (),
                                              soilTicketLine.getProduct ().getID (), soilTicketLine.getSizeDefinition ().getID (),
                                              soilTicketLine.getFinishingMethod ().getID (), soilTicket.getCountDate ());
                            if (plpcID > -1) {
                                ProductListPerCustomer plpc = new ProductListPerCustomer (plpcID);
                                pdProductListPerCustomer.loadInfo (plpc);
                                // Only the plain soil is added to the returned quantity: with the
                                // example numbers 13 - 2 - 1 = 10.
                                plpc.setQuantityReturned (plpc.getQuantityReturned () + qtySoil - qtyAbused - qtyLoss);
                                pdProductListPerCustomer.storeInfo (plpc);
                            }
                            else {
                                // Write delivery variations
                                try {
                                    // The route of the route control and its driving date are
                                    // used; futureDeliveryDate and isFromRouteAssistant are false
                                    // and cleanroom batch -1. A failure is logged and reported,
                                    // and the line continues.
                                    writeDeliveryVariationsSoilCount (soilTicket, soilTicketLine, routeControl.getRoute ().getID (), sizeStarID,
                                                                      qtySoil, qtyAbused, routeControl.getDrivingDate (), false, false, qtyLoss,
                                                                      ssDelVarDateDetermination, -1L, setNotExitForNotVistingDate);
                                } catch (Exception e) {
                                    ExceptionHandlerServer.handle (e);
                                    if (proxyPL != null) {
                                        proxyPL.setErrorMessage (e.getMessage ());
                                    }
                                }
                            }
                        }
                        if (soilTicketLine.isUnrelatedLoan ()) {
                            // The reference for the loan is the split-up description of the
                            // invoice whose number is on the ticket, or null when no such invoice
                            // exists.
                            InvoiceHeader ih = pdInvoiceHeader.getInvoiceHeaderByNumber (soilTicket.getInvoiceNumber ());
                            String referenceNumber = ((ih != null) ? ih.getSplitUpDesc () : null);
                            try {
                                // The loan gets qtySoil plus qtyAbused, 15 with the example
                                // numbers; a result above 0 is reported as a warning naming the
                                // product/size/finishing code.
                                if (pdUnrelatedLoan.processUnrelatedLoan (soilTicket.getCustomer ().getID (), soilTicketLine.getProduct ().getID (),
                                        soilTicketLine.getSizeDefinition ().getID (), qtySoil + qtyAbused, referenceNumber,
                                        "returnedqty", true, soilTicket.getCountDate ()) > 0) {
                                    if (proxyPL != null) {
                                        proxyPL.setWarningMessage (res.getString ("msgCompleteSoilTicket_15") + " " + soilTicketLine.getProduct ().getCode () + "/" + soilTicketLine.getSizeDefinition ().getCode () + "/" + soilTicketLine.getFinishingMethod ().getCode ());
                                    }
                                }
                            } catch (Exception e) {
                                ExceptionHandlerServer.handle (e);
                                if (proxyPL != null) {
                                    proxyPL.setErrorMessage (e.getMessage ());
                                }
                            }
                        }
                        // Soiled items leave the customer's site, so the adjustment is the
                        // negative soil quantity, with origin 4 and the soil ticket number as
                        // reference.
                        if (recordOnSiteInventory && (qtySoil != 0)) {
                            try {
                                pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment (soilTicket.getCountDate (), customerID, dipID, soilTicketLine.getProduct ().getID (),
                                        soilTicketLine.getSizeDefinition ().getID (), soilTicketLine.getFinishingMethod ().getID (), 4, String.valueOf (soilTicket.getSoilTicketNumber ()), -qtySoil);
                            } catch (Exception e) {
                                ExceptionHandlerServer.handle (e);
                            }
                        }
                    }
                }
                // The ticket is marked processed and stored even when some of its lines failed, so
                // a later run skips it.
                soilTicket.setProcessed (true);
                pdSoilTicket.storeInfo (soilTicket);
            }

        }
    }


    /**
     * Completes the settlement of a single route control.
     * @param proxyPL ProxyCallBackProgressListener
     * @param routeControlID long
     * @param hasBlueMartiniModule boolean
     * @return ArrayList
     */
    public ArrayList completeSettlement (ProxyCallbackProgressListenerWithLogger proxyPL, long routeControlID,
                                         boolean hasBlueMartiniModule) throws ServerArchipelException {

        // Wraps the one ID in a single-element list; the list version loads the route control
        // itself, so only the ID needs to be set.
        ArrayList<RouteControl> routeControlList = new ArrayList<RouteControl> (1);
        routeControlList.add (new RouteControl (routeControlID));
        return completeSettlement (proxyPL, routeControlList, hasBlueMartiniModule);
    }

    /**
     * Settles each route control of the list in turn: locks invoices and route control, checks
     * turnover groups when used, processes every invoice (adjustment reasons, loss charges, rental
     * and delivery-variation updates, contract PO checks, AR transactions and cash), then runs
     * route contract and route order transactions, bundles delivery notes and stores statuses and
     * totals. Returns the invoices still to be exported to PDF over all route controls; any
     * exception ends the run, is reported through proxyPL and makes the result null.
     */
    public ArrayList completeSettlement(ProxyCallbackProgressListenerWithLogger proxyPL,
            ArrayList<RouteControl> routeControlList, boolean hasBlueMartiniModule) throws ServerArchipelException {
        boolean settingARTransForZeroInvoice = false;
        boolean settingSettlementActive = false;
        boolean isUseTurnoverGroup = false;
        boolean isTaxDefinitionUS = false;

        ArrayList invoicesToBeExportedToPDF = null;

        int weeksWarnLossCharge = 0;
        int processLossInSettlement = 0;
        int weeksLossGracePeriod = 0;
        int rechargeLossAfterCredit = 0;
        Flag lossFlag = null;

        RemitBatch remitbatch = null;
        double remitBatchTotalAmount = 0;
        try {
            // One delivery note processor is built and initialized for the whole call; it is
            // handed to the delivery note bundling of each route control when SETTLEMENTACTIVE is
            // on.
            DeliveryNoteProcessing deliveryNoteProcessing = Main.getBean(DeliveryNoteProcessing.class);
            deliveryNoteProcessing.initialize(false, null);
            // All these settings are read for the plant of getActualBusinessUnit and stay fixed
            // for every route control of the call.
            settingARTransForZeroInvoice = AppServer.getInstance().getBooleanSettingValue(
                    getActualBusinessUnit().getPlant(), "ARTRANSFORZEROINVOICE");
            settingSettlementActive = AppServer.getInstance().getBooleanSettingValue(
                    getActualBusinessUnit().getPlant(), "SETTLEMENTACTIVE");
            isUseTurnoverGroup = AppServer.getInstance().getBooleanSettingValue(getActualBusinessUnit().getPlant(),
                    "USETURNOVERGROUP");

            weeksWarnLossCharge = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(),
                    "WEEKSWARNLOSSCHARGE");
            processLossInSettlement = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(),
                    "PROCESSLOSSINSETTLEMENT");
            weeksLossGracePeriod = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(),
                    "WEEKSLOSSGRACEPERIOD");
            rechargeLossAfterCredit = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(),
                    "RECHARGELOSSAFTERCREDIT");

            // Read on its own so that a missing setting is logged and leaves the flag false
            // instead of aborting the settlement.
            useRouteCheckInScreen = false;
            try {
                useRouteCheckInScreen = AppServer.getInstance().getBooleanSettingValue(
                        getActualBusinessUnit().getPlant(), "USEROUTECHECKINSCREEN");
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "Error retrieving system setting USEROUTECHECKINSCREEN !");
            }

            // The plant ID falls back to -1 when there is no session, business unit or plant.
            lossFlag = AppServer.getInstance().getAutoFlag(14, (session != null && getActualBusinessUnit() != null
                    && getActualBusinessUnit().getPlant() != null ? getActualBusinessUnit().getPlant().getID() : -1)); //LOSS flag

            isTaxDefinitionUS = AppServer.getInstance().isTaxDefinitionUS(session);
            // Module checks use the plant code of the session's current business unit, not
            // getActualBusinessUnit.
            boolean hasVariableServices = AppServer.getInstance().hasModule(
                    session.getCurrentBusinessUnit().getPlant().getCode(), "VARIABLESERVICES");
            boolean hasContractPO = AppServer.getInstance().hasModule(
                    session.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTPO");

            // Status IDs for cancelled and settled invoices are looked up once in the session
            // locale; the Status objects are assigned to invoices below.
            long statusCancelledInvoiceID = AppServer.getInstance().getStatusID("IN", "3", session.getLocale());
            Status statusCancelledInvoice = new Status(statusCancelledInvoiceID);
            long statusSettledInvoiceID = AppServer.getInstance().getStatusID("IN", "2", session.getLocale());
            Status statusSettledInvoice = new Status(statusSettledInvoiceID);
            boolean hasCreditCardInterface = AppServer.getInstance().hasModule(
                    session.getCurrentBusinessUnit().getPlant().getCode(), "CREDITCARDINTERFACE");
            long arTransactionTypeC5 = pdARTransactionType.getARTransactionType("C", 5).getID();

            int nrOfRouteControlsToSettle = routeControlList.size();
            // Progress units: one per invoice, plus one or two per route control depending on
            // SETTLEMENTACTIVE, plus one more per route control with the check-in screen. Example:
            // 40 invoices on 3 route controls, settlement active, no check-in screen gives 40 + 6
            // + 0 = 46.
            int nrOfProgressBars = pdInvoiceHeader.getNumberOfInvoicesForRoutes(routeControlList)
                    + nrOfRouteControlsToSettle * (settingSettlementActive ? 2 : 1) + nrOfRouteControlsToSettle
                    * (useRouteCheckInScreen ? 1 : 0);

            boolean hasUSPS = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                    "USPS");
            proxyPL.setNoOfUnitsBar(nrOfProgressBars);

            Iterator<RouteControl> itRC = routeControlList.iterator();
            while (itRC.hasNext()) {
                RouteControl currentRC = (RouteControl) itRC.next();

                // These locals are recreated for every route control; skip is set again for each
                // invoice line.
                boolean skip = false;
                long arTransID = 0;
                long arTransIDForInvoiceD1 = 0;
                CustomerLink billToCustomer = new CustomerLink();
                CustomerLink delToCustomer = new CustomerLink();
                ReasonCode reasonCodeProcessLostItems = null;
                // The first reason code and the first rag reason flagged for processing lost items
                // are used; either can stay null, and the loss steps below throw when they need a
                // missing one.
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("processlostitems", 1, "Y", 9);
                ArrayList list = pdReasonCode.getCollection(sc);
                if (list != null && list.size() > 0)
                    reasonCodeProcessLostItems = (ReasonCode) list.get(0);

                RagReason ragReasonProcessLostItems = null;
                sc.resetConditions();
                sc.addCondition("PROCESSLOSTITEMS", 1, "Y", 9);
                list = pdRagReason.getCollection(sc);
                if (list != null && list.size() > 0)
                    ragReasonProcessLostItems = (RagReason) list.get(0);

                // One ARTransactionType object is shared by the debit and the credit of an
                // invoice; its ID is switched to D1 or C5 just before each transaction is built.
                // The D1 and C5 IDs are found by scanning all transaction types.
                ARTransactionType arType = new ARTransactionType();
                long arTypeD1ID = 0;
                long arTypeC5ID = 0;
                ArrayList arTypes = pdARTransactionType.getCollection(null);
                Iterator itat = arTypes.iterator();
                while (itat.hasNext()) {
                    ARTransactionType ar = (ARTransactionType) itat.next();
                    if (ar.getDebitCredit().equals("D") && ar.getTypeNumber() == 1) {
                        arTypeD1ID = ar.getID();
                        ar.getFactoryDescription();
                    }
                    if (ar.getDebitCredit().equals("C") && ar.getTypeNumber() == 5) {
                        arTypeC5ID = ar.getID();
                        ar.getFactoryDescription();
                    }
                }

                // These objects are reused for every invoice line; only their IDs change. rentQty
                // and delVar hold references to them, so setting an ID here changes what the next
                // rental or delivery variation write refers to.
                DistributionPoint dip = new DistributionPoint();
                Product product = new Product();
                SizeDefinition size = new SizeDefinition();
                FinishingMethod finMethod = new FinishingMethod();
                ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint();
                RentalQuantityAdjustment rentQty = null;
                DeliveryVariations delVar = null;
                // Without the check-in screen the two templates are built once per route control
                // and refilled per adjustment; with it they stay null and every use below is
                // guarded by the same flag.
                if (!useRouteCheckInScreen) {
                    rentQty = new RentalQuantityAdjustment();
                    rentQty.setProductListPerDistributionPoint(plpdp);
                    rentQty.setRemark(null);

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
                }

                long currentRouteControlID = currentRC.getID();
                // lock Invoice Header and Invoice Lines
                pdInvoiceHeader.lockInvoiceHeadersAndLines(currentRouteControlID);
                pdRouteControl.lockRouteControl(currentRouteControlID);
                if (settingSettlementActive) {
                    pdPackingNote.lockPackingNotes(currentRouteControlID);
                }

                // A fresh object is loaded with info and details instead of using the list
                // element, which may carry only an ID.
                RouteControl routeControl = new RouteControl(currentRouteControlID);
                pdRouteControl.loadInfo(routeControl);
                pdRouteControl.loadDetails(routeControl);
                proxyPL.setMessage(
                        "\t" + resSettlement.getString("msgCompleteSettlement_33") + " "
                                + routeControl.getRoute().getRouteNumber() + " "
                                + ABSUtil.getDefaultDateFormat().format(routeControl.getDrivingDate()));

                sc.resetConditions();
                // All reason codes are read once per route control; getReasonCode searches this
                // list for invoice and line adjustment reasons.
                ArrayList allReasonCodes = pdReasonCode.getCollection(sc);
                BusinessUnit theOnlyBU = null;
                BusinessUnit processBU = null;
                // With exactly one business unit defined, it is the processing business unit of
                // every AR transaction and no lookup per invoice is needed.
                ArrayList allBUs = pdBusinessUnit.getCollection(null);
                if (allBUs != null && allBUs.size() == 1)
                    theOnlyBU = (BusinessUnit) allBUs.get(0);

                sc.resetConditions();
                // With the CONTRACTPO module a further condition on the settled status ID is added
                // to the invoice selection.
                sc.addCondition("routeControl", 1, Long.valueOf(currentRouteControlID), 9);
                if (hasContractPO)
                    sc.addCondition("status", 2, Long.valueOf(statusSettledInvoiceID), 9);

                ArrayList invoiceHeaders = pdInvoiceHeader.getCollection(sc, true);
                // Cleared when any invoice is rejected; it decides the final settlement status, 3
                // when all invoices settled and 4 otherwise.
                boolean completeSettlement = true;
                if (invoiceHeaders != null && invoiceHeaders.size() > 0) {
                    ArrayList taxGroups = null;
                    ArrayList taxAuthoritiesUS = null;
                    ArrayList states = null;
                    // Turnover groups are indexed by invoice line type number, so type numbers
                    // must stay below 35; repair subtypes use a 10-slot array and emblem subtypes
                    // a map.
                    TurnoverGroup[] turnoverGroups = new TurnoverGroup[35];
                    TurnoverGroup tgCreditSqueeze = null;
                    TurnoverGroup[] turnoverGroupsPerSubtypesRepair = null;
                    ArrayList invoiceLineSubTypesRepair = null;
                    HashMap<Long, TurnoverGroup> turnoverGroupsPerSubtypesEmblem = null;
                    ArrayList<InvoiceLineSubType> invoiceLineSubTypesEmblem = null;
                    ArrayList invoiceLineTypes = null;
                    // Repair subtypes belong to line type 6 and are used only with
                    // VARIABLESERVICES; a failed load is only shown as a message.
                    if (hasVariableServices) {
                        try {
                            invoiceLineSubTypesRepair = pdInvoiceLineType
                                    .getInvoiceLineSubtypePerType(6L);
                        } catch (Exception e) {
                            proxyPL.setMessage("\t\t" + e.getMessage());
                        }
                        turnoverGroupsPerSubtypesRepair = new TurnoverGroup[10];
                    }
                    // Emblem subtypes belong to line type 12 and are loaded whether or not
                    // turnover groups are used; a failed load leaves the list null and is only
                    // shown as a message.
                    try {
                        invoiceLineSubTypesEmblem = pdInvoiceLineType
                                .getInvoiceLineSubtypePerType(12L);
                    } catch (Exception e) {
                        proxyPL.setMessage("\t\t" + e.getMessage());
                    }
                    turnoverGroupsPerSubtypesEmblem = new HashMap<Long, TurnoverGroup>();
                    // With turnover groups every rule is checked before any invoice is touched; a
                    // gap throws and ends the whole settlement call, not only this route control.
                    if (isUseTurnoverGroup) {
                        try {
                            if (!isTaxDefinitionUS) {
                                // check tax authority / tax group turnover group
                                taxGroups = pdTaxGroup.loadTaxGroupsForAllCountries();
                                // Outside the US every tax group needs a turnover group or a
                                // not-allocatable turnover group; all gaps are collected into one
                                // message before the exception is thrown.
                                if (taxGroups == null || taxGroups.size() == 0) {
                                    throw new ServerArchipelException(res.getString("msgNo_tax_group_found"), "");
                                }
                                StringBuilder msgBuilder = new StringBuilder("");
                                Iterator itt = taxGroups.iterator();
                                String msg = "";
                                while (itt.hasNext()) {
                                    TaxGroup tg = (TaxGroup) itt.next();
                                    if (tg.getTurnoverGroup() == null && tg.getNotAllocatableTurnoverGroup() == null) {
                                        ABSUtil.concatenateStringsToStringBuilder(msgBuilder, new String[]{
                                            res.getString("msgTurnover_group_for"),
                                            " ",
                                            tg.getCode(),
                                            ", ",
                                            res.getString("msgTurnover_group_for_country"),
                                            " ",
                                            tg.getCountry().getCode(),
                                            " ",
                                            res.getString("msgis_not_defined"),
                                            "\n",
                                            res.getString("msgTurnover_group_for1"),
                                            " ",
                                            tg.getCode(),
                                            ", ",
                                            res.getString("msgTurnover_group_for_country"),
                                            " ",
                                            tg.getCountry().getCode(),
                                            " ",
                                            res.getString("msgis_not_defined"),
                                            "\n"
                                        });
                                    }
                                }
                                msg = msgBuilder.toString();
                                if (!msg.equals(""))
                                    throw new ServerArchipelException(msg, "");
                            } else { //US -> state turnover group
                                String msg = "";
                                // In the US each state needs a turnover group; before throwing,
                                // all invoices of the route control get settlement reject reason
                                // 3.
                                states = pdStates.getCollection(null);
                                if (states != null && states.size() != 0) {
                                    Iterator its = states.iterator();
                                    while (its.hasNext()) {
                                        States state = (States) its.next();
                                        if (state.getTurnoverGroup() == null) {
                                            msg += resSettlement.getString("msgCompleteSettlement_1") + " "
                                                    + state.getCode() + " " + res.getString("msgis_not_defined") + "\n";
                                        }
                                    }
                                }
                                if (!msg.equals("")) {
                                    pdInvoiceHeader.updateInvoicesForSettlementRejectReason(invoiceHeaders, 3);
                                    throw new ServerArchipelException(msg, "");
                                }
                            }
                            // check credit squeeze turnover group
                            if (!isTaxDefinitionUS) {
                                // Outside the US the business unit must have a credit squeeze
                                // turnover group.
                                tgCreditSqueeze = (TurnoverGroup) pdPlant.creditSqueezeTGOfBU(getActualBusinessUnit()
                                        .getID());
                                if (tgCreditSqueeze == null) {
                                    throw new ServerArchipelException(res
                                            .getString("msgTurnover_group_forCreditSqueeze"), "");
                                }
                            }

                            // check invoice line type turnover group
                            InvoiceLineType ilt;
                            ilt = new InvoiceLineType();
                            sc.resetConditions();
                            // Every invoice line type is loaded again so that its turnover group
                            // can be placed at the slot of its type number.
                            invoiceLineTypes = pdInvoiceLineType.getCollection(null);
                            if (invoiceLineTypes == null || invoiceLineTypes.size() == 0) {
                                throw new ServerArchipelException(res.getString("msgNo_invoice_line"), "");
                            }

                            for (int i = 0; i < turnoverGroups.length; i++)
                                turnoverGroups[i] = null;
                            Iterator itlt = invoiceLineTypes.iterator();
                            while (itlt.hasNext()) {
                                ilt = (InvoiceLineType) itlt.next();
                                pdInvoiceLineType.loadInfo(ilt);
                                turnoverGroups[(int) ilt.getType()] = ilt.getTurnoverGroup();
                            }
                            // Repair subtypes are placed by subtype number, so they must be below
                            // 10.
                            if (hasVariableServices && turnoverGroupsPerSubtypesRepair != null) {
                                for (int i = 0; i < turnoverGroupsPerSubtypesRepair.length; i++)
                                    turnoverGroupsPerSubtypesRepair[i] = null;
                                Iterator ilsubtypeit = invoiceLineSubTypesRepair.iterator();
                                while (ilsubtypeit.hasNext()) {
                                    InvoiceLineSubType ilsubtype = (InvoiceLineSubType) ilsubtypeit.next();
                                    turnoverGroupsPerSubtypesRepair[(int) ilsubtype.getSubtype()] = ilsubtype
                                            .getTurnoverGroup();
                                }
                            }
                            if (invoiceLineSubTypesEmblem != null) {
                                for (InvoiceLineSubType ilsubtype : invoiceLineSubTypesEmblem) {
                                    turnoverGroupsPerSubtypesEmblem.put(ilsubtype.getSubtype(),
                                            ilsubtype.getTurnoverGroup());
                                }
                            }
                        } catch (Exception ex) {
                            // The message is shown and the exception rethrown, so it reaches the
                            // outer catch and the call returns null.
                            proxyPL.setMessage(resSettlement.getString("msgCompleteSettlement_2") + "\n"
                                    + ex.getMessage());
                            throw ex;
                        }

                    }

                    Iterator it = invoiceHeaders.iterator();
                    // Items whose loss is handled once the invoice has been stored; both lists are
                    // cleared at the start of every invoice.
                    ArrayList wiLinesForRagInBatchOrMakeCOG = new ArrayList();
                    ArrayList wiLinesForMakeCOGGracePeriod = new ArrayList();
                    IPDEDI_O_Invoice pdEDI_O_Invoice = null;
                    // With the USPS module one EDI data access bean is used for all invoices of
                    // the route control.
                    if (hasUSPS) {
                        pdEDI_O_Invoice = Main.getBean(IPDEDI_O_Invoice.class);
                    }
                    while (it.hasNext()) {
                        ARTransaction arTrans = new ARTransaction();
                        ARTransactionShadow arTransShadow = new ARTransactionShadow();
                        InvoiceHeader invoice = (InvoiceHeader) it.next();
                        boolean invoiceNotSettled = false;
                        pdInvoiceHeader.getInvoiceExtraInfo(invoice);
                        ArrayList invoiceLinesAdj = null;
                        proxyPL.setMessage("\t" + resSettlement.getString("msgCompleteSettlement_3") + " "
                                + invoice.getInvoiceNumber());
                        ReasonCode reasonCode = null;

                        // generateARTransaction starts true and is cleared by the rules below;
                        // arTransIDForInvoiceD1 stays 0 until this invoice's debit exists.
                        boolean generateARTransaction = true;
                        arTransIDForInvoiceD1 = 0;
                        wiLinesForRagInBatchOrMakeCOG.clear();
                        wiLinesForMakeCOGGracePeriod.clear();
                        boolean moveInvoice = false;
                        // loadInfo runs after getInvoiceExtraInfo and before the checks below,
                        // which read pay this amount, status and adjustment reason.
                        pdInvoiceHeader.loadInfo(invoice);
                        // if creation of AR Transaction with Pay This Amount = 0 AND setting ARTRANSFORZEROINVOICE IS NOT SET TO Y
                        if ((invoice.getPayThisAmount() == 0 && !settingARTransForZeroInvoice)
                                || invoice.getStatus().getID() == statusSettledInvoiceID)
                            generateARTransaction = false;

                        if (invoice.getAdjustmentReason() != null) {
                            // cancelInvoice 3 and 4 move the invoice and keep it from being stored
                            // at the end; 1 and 2 cancel it, so no AR transaction is made.
                            reasonCode = getReasonCode(allReasonCodes, invoice.getAdjustmentReason().getID());
                            if (reasonCode.getCancelInvoice() == 3
                                    || reasonCode.getCancelInvoice() == 4)
                                moveInvoice = true;
                            if (reasonCode.getCancelInvoice() == 1
                                    || reasonCode.getCancelInvoice() == 2)
                                generateARTransaction = false;
                        }
                        // The name the invoice carries is kept and written back as legal name
                        // after the customer is loaded for invoicing.
                        String customerName = invoice.getCustomer().getName();
                        pdCustomer.loadCustomerInfoForInvoice(invoice.getCustomer());
                        invoice.getCustomer().setLegalName(customerName);
                        // Pay-by customer and send-by are copied onto the invoice only when the
                        // billing info names a pay-by customer.
                        if (invoice.getCustomer().getDebtor().getCustomerBillingInfo() != null) {
                            pdCustomerBillingInfo.loadInfo(invoice.getCustomer().getDebtor().getCustomerBillingInfo());
                            if (invoice.getCustomer().getDebtor().getCustomerBillingInfo().getPayByCustomer() != null) {
                                invoice.setPayByCustomer(invoice.getCustomer().getDebtor().getCustomerBillingInfo()
                                        .getPayByCustomer());
                                invoice.setSendInvoiceBy(invoice.getCustomer().getDebtor().getCustomerBillingInfo()
                                        .getSendInvoiceBy());
                            }
                        }
                        long packingNoteIDForSpecialOrder = -1; /*for Special Order invoices will have ROUTE = null and 
						 STOP = DN connected to that invoice, DN will serve to keep business unit of that invoice*/
                        try {
                            // Origin 5 is looked up as the special order delivery note of this
                            // invoice; any failure leaves -1, meaning no such note.
                            packingNoteIDForSpecialOrder = pdPackingNote.getPackingNoteIDForinvoiceAndOrigin(invoice
                                    .getID(), 5);
                        } catch (Exception e) {

                        }

                        if (invoice.getAdjustmentReason() != null) {
                            // An invoice with an adjustment reason is not settled in this pass: no
                            // lines are processed, no AR is made and its status is not set to
                            // settled.
                            if (moveInvoice) {
                                if (reasonCode.getCancelInvoice() == 3) {
                                    pdRouteControl.loadInfo(invoice.getRouteControl());
                                    pdBusinessUnit.loadInfo(invoice.getInvoiceBusinessUnit());
                                    // Code 3 moves the invoice to the route control with the same
                                    // plant, driving date and route number found for the move;
                                    // none found throws and ends the whole call.
                                    RouteControl newRouteControl = pdRouteControl.getRouteForMoveInvoice(invoice
                                            .getInvoiceBusinessUnit().getPlant().getID(), invoice.getRouteControl()
                                            .getDrivingDate(), invoice.getRouteStop().getRoute().getRouteNumber());
                                    if (newRouteControl == null)
                                        throw new ServerArchipelException(
                                                resSettlement.getString("msgCompleteSettlement_31"), "");
                                    long deliveyPointID = -1;
                                    long contactPersonID = -1;
                                    int deliveryFee = 0;
                                    // Delivery point, contact person and delivery fee of the
                                    // current stop select or create the matching stop on the new
                                    // route control; -1 and 0 are used when there is no stop.
                                    if (invoice.getStop() != null) {
                                        pdStop.loadInfo(invoice.getStop());
                                        if (invoice.getStop().getDeliveryPoint() != null)
                                            deliveyPointID = invoice.getStop().getDeliveryPoint().getID();
                                        if (invoice.getStop().getContactPerson() != null)
                                            contactPersonID = invoice.getStop().getContactPerson().getID();
                                        deliveryFee = invoice.getStop().getDeliveryFee();
                                    }
                                    // see if this stop (or other) exists - if not, create it
                                    Stop stop = pdStop.getStopForCustomerForRoute(newRouteControl.getID(), invoice
                                            .getCustomer().getID(), deliveyPointID, contactPersonID, deliveryFee);

                                    pdRoute.loadInfo(newRouteControl.getRoute());
                                    // The moved invoice is reset to its prebilled amount and loses
                                    // its adjustment reason; header and soil ticket are pointed at
                                    // the new route control and stop.
                                    invoice.setPayThisAmount(invoice.getPreBilledAmount());
                                    invoice.setAdjustmentReason(null);
                                    pdInvoiceHeader
                                            .updateInvoiceHeaderRouteControl(invoice, newRouteControl, stop);
                                    pdSoilTicket.updateRouteControl(invoice.getInvoiceNumber(), newRouteControl, stop);
                                    try {
                                        // Only a special order invoice has a delivery note to
                                        // repoint; a failure here is ignored.
                                        if (packingNoteIDForSpecialOrder > 0) {
                                            stop.getRouteControl().setRoute(newRouteControl.getRoute());
                                            pdPackingNote.updatePackingNoteWithStop(packingNoteIDForSpecialOrder,
                                                    stop); //remove the stop from DN and change the BU if needed
                                        }
                                    } catch (Exception e) {

                                    }
                                } else if (reasonCode.getCancelInvoice() == 4) {
                                }
                            } else { // simply change the header
                                // Without a move the invoice leaves the route control and its soil
                                // ticket is disconnected; code 0 restores the prebilled amount, 2
                                // restores the put-up, and 1 or 2 cancel the invoice and clear its
                                // additional info.
                                invoice.setRouteControl(null);
                                pdSoilTicket.disconnectSoilTicketFromRouteControl(invoice.getInvoiceNumber(), invoice
                                        .getCustomer().getID());

                                if (reasonCode.getCancelInvoice() == 0) {
                                    invoice.setAdjustmentReason(null);
                                    invoice.setPayThisAmount(invoice.getPreBilledAmount());
                                }
                                if (reasonCode.getCancelInvoice() == 2) {
                                    pdInvoiceHeader.restorePutUpForInvoice(invoice.getID());
                                }
                                if (reasonCode.getCancelInvoice() == 1
                                        || reasonCode.getCancelInvoice() == 2) {
                                    invoice.setStatus(statusCancelledInvoice);
                                    pdInvoiceHeader.cleanAdditionalInfo(invoice.getID());
                                }
                            }
                        } else {
                            // if turnover group method is used, then the tax authority turnover group must be determined
                            if (isUseTurnoverGroup) {
                                // In the US the customer object is kept across loadInfo, which
                                // replaces it, and the tax authorities charged to the customer are
                                // read for the turnover groups of the lines.
                                if (isTaxDefinitionUS) {
                                    Customer c = invoice.getCustomer();
                                    // get info of invoice (invoice info,adjustment reason, status, remark)
                                    pdInvoiceHeader.loadInfo(invoice);
                                    invoice.setCustomer(c);
                                    // get the the taxes incurred by the customer
                                    taxAuthoritiesUS = pdInvoiceHeader.getTaxAuthorities(invoice);
                                } else {
                                    // Outside the US the tax groups are reloaded for the
                                    // customer's country, replacing the list loaded for all
                                    // countries; an empty result throws.
                                    if (taxGroups != null)
                                        taxGroups.clear();
                                    taxGroups = pdTaxGroup.loadTaxGroupsForCountry(invoice.getCustomer().getCountry()
                                            .getID());
                                    if (taxGroups == null || taxGroups.size() == 0) {
                                        throw new ServerArchipelException(res.getString("msgNo_tax_group_found"), "");
                                    }
                                }
                            }
                            pdCurrency.loadInfo(invoice.getCurrency());
                            // dip becomes the first distribution point of the customer's first
                            // department; the product list per distribution point lookups of this
                            // invoice's lines use it.
                            dip.setID(pdDistributionPoint.getFirstDistributionPointOfDepartment(pdDepartment
                                    .getFirstDepartmentOfCustomer(invoice.getCustomer().getID()), false));
                            pdDistributionPoint.loadInfo(dip);

                            // An invoice sent directly by e-mail or fax with a non-zero amount
                            // gets e-mail status 3.
                            boolean exportToPDF = (invoice.getCustomer().getDebtor().getCustomerBillingInfo() != null
                                    && (invoice.getCustomer().getDebtor().getCustomerBillingInfo()
                                    .isSendDirectInvoiceByEmail() || invoice.getCustomer().getDebtor()
                                    .getCustomerBillingInfo().isSendDirectInvoiceByFax()));
                            if (exportToPDF && invoice.getPayThisAmount() != 0)
                                invoice.setEmailStatus(3);

                            //	CHECK IF CUSTOMER LOSS CHARGE SETTING WAS DONE IN THE MEANTIME
                            if (!invoice.getCustomer().isChargeLossCharge()) {
                                // For customers without loss charge, possible loss lines are
                                // processed again; the returned wearer inventories are flagged as
                                // charged for loss for unique and non-unique items.
                                ArrayList al = pdInvoiceLine.processPossibleLossInvoiceLine(invoice.getCustomer()
                                        .getID(), invoice.getInvoiceDate(), invoice.getCustomer()
                                        .getGarmentInsurance(), weeksWarnLossCharge, processLossInSettlement > 0);
                                if (al != null && al.size() > 0) {
                                    // set EI flag to true for uniqueItem
                                    pdUniqueItemNonPool.updateChargedForLoss(al, null, null, false);
                                    pdNonUniqueItem.updateChargedForLoss(al, null, null);

                                    //rag in batch every item which was charged for loss
                                    if (processLossInSettlement > 0) {
                                        Iterator itt = al.iterator();
                                        while (itt.hasNext()) {
                                            WearerInventory wi = (WearerInventory) itt.next();
                                            // A negative max inventory is handled at once, one
                                            // item per call; other items wait in
                                            // wiLinesForRagInBatchOrMakeCOG until the invoice is
                                            // stored.
                                            if (wi.getMaxInventory() < 0) {
                                                ArrayList wiList = new ArrayList();
                                                wiList.add(wi.getID());

                                                if (processLossInSettlement == 1) {
                                                    if (ragReasonProcessLostItems == null)
                                                        throw new Exception(
                                                                resSettlement.getString("msgCompleteSettlement_30"));

                                                    // The date passed is the invoice date minus
                                                    // weeksWarnLossCharge weeks: invoice date the 29th
                                                    // with 2 weeks gives the 15th. Setting 1 rags items
                                                    // in batch, setting 2 makes them COG.
                                                    pdUniqueItem.ragInBatch(wiList, reasonCodeProcessLostItems,
                                                            ragReasonProcessLostItems, true, ABSUtil.getDatePlusDays(
                                                                    invoice.getInvoiceDate(),
                                                                    -1 * weeksWarnLossCharge * 7));
                                                    pdNonUniqueItem.ragInBatch(wiList, reasonCodeProcessLostItems,
                                                            ragReasonProcessLostItems, true, ABSUtil.getDatePlusDays(
                                                                    invoice.getInvoiceDate(),
                                                                    -1 * weeksWarnLossCharge * 7));
                                                } else if (processLossInSettlement == 2) {
                                                    pdUniqueItem.makeCOGFromCompleteSettlement(wiList,
                                                            reasonCodeProcessLostItems, true, ABSUtil
                                                                    .getDatePlusDays(invoice.getInvoiceDate(),
                                                                            -1 * weeksWarnLossCharge * 7));
                                                }
                                            } else {
                                                // Add wi record to list for makeCOG and updateWeinv dates (at the end of invoiceHeaders loop) instead of ragInBatch
                                                wiLinesForRagInBatchOrMakeCOG.add(wi.getID());
                                            }
                                        }
                                    }
                                }
                            }
                            //start merchandizebuyoutcharge processing
                            if (AppServer.getInstance().hasModule("MERCHANDISEBUYOUTCHARGE")
                                    && pdCustomerExtraInfo.isCustomerUsingMerchandiseBuyoutCharge(invoice.getCustomer()
                                            .getID())) {
                                // For customers on merchandise buyout charge, the items of this
                                // invoice are ragged in batch with the loss reasons; a missing rag
                                // reason throws.
                                if (ragReasonProcessLostItems == null)
                                    throw new Exception(resSettlement.getString("msgCompleteSettlement_30"));
                                pdUniqueItem.ragInBatchForMBYO(reasonCodeProcessLostItems, ragReasonProcessLostItems,
                                        invoice.getID());
                                pdNonUniqueItem.ragInBatchForMBYO(reasonCodeProcessLostItems,
                                        ragReasonProcessLostItems, invoice.getID());
                            }
                            //end merchandisebuyoutcharge

                            sc.resetConditions();
                            sc.addCondition("invoiceHeader", 1, Long.valueOf(invoice.getID()), 9);
                            ArrayList invoiceLines = pdInvoiceLine.getCollection(sc);
                            // for each invoice - retrieve the distributionpoint and the productlistperdistributionpoint and update the rentalvector
                            if (invoiceLines != null && invoiceLines.size() > 0) {
                                // Pay this amount is rebuilt from the extended lines and replaces
                                // the header amount after the loop.
                                double invoicePayThisAmount = 0;
                                Iterator itl = invoiceLines.iterator();
                                while (itl.hasNext()) {
                                    skip = false;
                                    InvoiceLine line = (InvoiceLine) itl.next();
                                    proxyPL.setMessage("\t\t" + resSettlement.getString("msgCompleteSettlement_4")
                                            + " " + line.getCode() + "/" + line.getDescription());
                                    if (isUseTurnoverGroup) {
                                        try {
                                            // Line type 6 with VARIABLESERVICES uses the repair
                                            // subtype groups, type 12 the emblem subtype map, any
                                            // other type the plain groups; a failure is shown and
                                            // rethrown.
                                            if (hasVariableServices
                                                    && (int) line.getInvoiceLineType().getID() == 6)
                                                pdInvoiceLine.updateTurnoverGroupForInvoiceLine(line, taxGroups,
                                                        isTaxDefinitionUS, turnoverGroups, invoice.getCustomer(),
                                                        invoice.getCurrency(), true, false, true, taxAuthoritiesUS,
                                                        turnoverGroupsPerSubtypesRepair);
                                            else if ((int) line.getInvoiceLineType().getID() == 12)
                                                pdInvoiceLine.updateTurnoverGroupForInvoiceLine(line, taxGroups,
                                                        isTaxDefinitionUS, turnoverGroups, invoice.getCustomer(),
                                                        invoice.getCurrency(), true, false, true, taxAuthoritiesUS,
                                                        null, null, null, null,
                                                        turnoverGroupsPerSubtypesEmblem);
                                            else
                                                pdInvoiceLine.updateTurnoverGroupForInvoiceLine(line, taxGroups,
                                                        isTaxDefinitionUS, turnoverGroups, invoice.getCustomer(),
                                                        invoice.getCurrency(), true, false, true, taxAuthoritiesUS);
                                        } catch (Exception ex) {
                                            proxyPL.setMessage("\t\t" + ex.getMessage());
                                            throw ex;
                                        }
                                    }

                                    // the lines for item rentals !!!
                                    if (line instanceof InvoiceLineProduct) {
                                        // Only product lines change rentals, losses and delivery
                                        // variations; other lines only add to the pay this amount.
                                        InvoiceLineProduct invoiceline = (InvoiceLineProduct) line;

                                        /*AUTOMATIC LOSS CHARGE PART (ALMC) for a line of extend*/
                                        if (invoice.getStatus().getID() != statusCancelledInvoice.getID()
                                                && invoiceline.getInvoiceLineType().getID() == 9L
                                                && invoiceline.getInvoiceLineSubType() != 16L
                                                && invoiceline.isExtend()) {
                                            // Automatic loss charge: only extended lines of type
                                            // 9, subtype not 16, on a non-cancelled invoice. The
                                            // wearer number, when there is a wearer employment, is
                                            // the reference for earlier loss charges.
                                            String referenceNumber = null;
                                            if (invoiceline.getWearerEmployment() != null)
                                                referenceNumber = String.valueOf(invoiceline.getWearerEmployment()
                                                        .getWearer().getWearerNumber());
                                            ArrayList wearerInventoriesChargedForLoss = pdInvoiceLine
                                                    .getWearerInventoriesToCreditLossChargeLine(invoiceline
                                                            .getProduct().getID(), invoiceline.getSizeDefinition()
                                                            .getID(), invoiceline.getWearerEmployment() != null ?
                                                            invoiceline.getWearerEmployment().getID() : 0);
                                            //delete the flag EI and the loss is only when the new extend is bigger then 0
                                            if (wearerInventoriesChargedForLoss != null
                                                    && wearerInventoriesChargedForLoss.size() > 0) {
                                                ArrayList wearerInv = pdWearerInventory
                                                        .fillInfoForWearerInv(wearerInventoriesChargedForLoss);
                                                // Earlier loss charges are undone when
                                                // rechargeLossAfterCredit is 1 and the line credits
                                                // quantity, or 0 and billed plus adjusted is 0, e.g.
                                                // billed 2 and adjusted -2.
                                                if ((rechargeLossAfterCredit == 1 && invoiceline
                                                        .getAdjustmentBilledQty() < 0)
                                                        || (rechargeLossAfterCredit == 0 && invoiceline.getBilledQty()
                                                                + invoiceline.getAdjustmentBilledQty() == 0)) { //occures when extending, wearer was charged for loss and new extend is more then 0 or when client wants to recharge only if balance between billed quantity and credited quantity is 0
                                                    pdUniqueItemNonPool.updateChargedForLossToNo(wearerInv);
                                                    pdNonUniqueItem.updateChargedForLossToNo(wearerInv);//for Non Unique - the item is NOT resurrected
                                                    pdWearerInventory.updateLossInvoiceLine(wearerInv, true);
                                                    // Subtype 36 resets loss replacement lines and 39
                                                    // loss decrease lines on the unique items; any other
                                                    // subtype resets the loss data on the fixed info.
                                                    if (invoiceline.getInvoiceLineSubType() == 36L)
                                                        pdUniqueItem
                                                                .resetToZeroLossReplacementInvoiceLineFromSettlement(
                                                                        wearerInv, invoice.getInvoiceDate());
                                                    else if (invoiceline.getInvoiceLineSubType() == 39L)
                                                        pdUniqueItem
                                                                .resetToZeroLossDecreaseInvoiceLineFromSettlement(
                                                                        wearerInv, invoice.getInvoiceDate());
                                                    else
                                                        pdUniqueItemFixedInfo
                                                                .resetToZeroLossInvoiceLineFromSettlement(wearerInv); // remove Loss_InvoiceLine and LossChargeDate from UNiqueItemFixedInfo where found previous loss
                                                }
                                            }
                                            // Loss lines are processed for the billed plus
                                            // adjusted quantity; a non-empty result lists the
                                            // wearer inventory IDs charged.
                                            ArrayList al = pdInvoiceLine.processLossInvoiceLine(invoice.getCustomer()
                                                    .getID(), invoiceline.getProduct().getID(), invoiceline
                                                    .getSizeDefinition().getID(), invoiceline.getFinishingMethod()
                                                    .getID(), invoiceline.getWearerEmployment() != null ? invoiceline
                                                            .getWearerEmployment().getID() : 0, invoice
                                                                    .getInvoiceDate(), invoiceline.getBilledQty()
                                                    + invoiceline.getAdjustmentBilledQty(), invoiceline
                                                    .getInvoiceLineSubType(), invoiceline.getRelatedProduct(),
                                                    /*in case of an extend - will try to find possible previous loss charges*/
                                                    referenceNumber, processLossInSettlement, weeksLossGracePeriod != 0,
                                                    invoice.getInvoiceType() == 2,
                                                    invoiceline.getID());

                                            if (al != null && al.size() > 0) {
                                                // For subtypes other than 36 and 39 the items wait
                                                // until the invoice is stored: the grace-period list
                                                // when WEEKSLOSSGRACEPERIOD is not 0, otherwise the
                                                // rag/COG list.
                                                if (invoiceline.getInvoiceLineSubType() != 36L
                                                        && invoiceline.getInvoiceLineSubType() != 39L) {
                                                    // set lossDateCharge on UniqueItemFixedInfo table
                                                    pdUniqueItemFixedInfo.updateLossChargeDate(invoiceline.getID(),
                                                            invoice.getInvoiceDate());

                                                    if (weeksLossGracePeriod != 0)
                                                        wiLinesForMakeCOGGracePeriod.addAll(al);
                                                    else
                                                        wiLinesForRagInBatchOrMakeCOG.addAll(al);
                                                } else { // if LOSSREPLACEMENT or LOSSDECREASE subtype
                                                    // Loss replacement and decrease items are handled at
                                                    // once, with the loss reasons required by the
                                                    // setting and the same date shifted back by the
                                                    // warning weeks.
                                                    if (processLossInSettlement > 0
                                                            && reasonCodeProcessLostItems == null)
                                                        throw new Exception(
                                                                resSettlement.getString("msgCompleteSettlement_29"));
                                                    if (processLossInSettlement == 1) {
                                                        if (ragReasonProcessLostItems == null)
                                                            throw new Exception(
                                                                    resSettlement
                                                                            .getString("msgCompleteSettlement_30"));
                                                        pdUniqueItem.ragInBatch(al, reasonCodeProcessLostItems,
                                                                ragReasonProcessLostItems, true, ABSUtil
                                                                        .getDatePlusDays(invoice.getInvoiceDate(),
                                                                                -1 * weeksWarnLossCharge * 7));
                                                        pdNonUniqueItem.ragInBatch(al, reasonCodeProcessLostItems,
                                                                ragReasonProcessLostItems, true, ABSUtil
                                                                        .getDatePlusDays(invoice.getInvoiceDate(),
                                                                                -1 * weeksWarnLossCharge * 7));
                                                    } else if (processLossInSettlement == 2) {
                                                        pdUniqueItem.makeCOGFromCompleteSettlement(al,
                                                                reasonCodeProcessLostItems, true, ABSUtil
                                                                        .getDatePlusDays(invoice.getInvoiceDate(),
                                                                                -1 * weeksWarnLossCharge * 7));
                                                    }
                                                    //update/create Flag Loss
                                                    if (lossFlag != null) {
                                                        //create uniqueItem flag and update flagType
                                                        pdUniqueItemFlag
                                                                .createUniqueItemFlagWhenForReplacedItems(invoiceline
                                                                        .getID(), lossFlag.getID(), invoice
                                                                                .getInvoiceDate());
                                                    }
                                                    // After flagging, the loss charge date goes on the
                                                    // fixed info; for an extended line with a wearer,
                                                    // the quantity to be returned of each item is set
                                                    // from the billed quantity.
                                                    pdUniqueItemFixedInfo.updateLossChargeDate(invoiceline.getID(),
                                                            invoice.getInvoiceDate()); //for History wizard requirements

                                                    //when creating losts for LOSSREPLACEMENT or LOSSDECREASE, the quantity which will be credited needs to be updated to be same as billed quantity when wearer returns the wearerinventories
                                                    if (invoiceline.getWearerEmployment() != null
                                                            && invoiceline.isExtend())
                                                        for (Object l : al)
                                                            pdWearerInventory
                                                                    .updateQtytoBeReturned(
                                                                            (Long) l,
                                                                            invoiceline.getInvoiceLineSubType() == 36L,
                                                                            invoiceline.getBilledQty());

                                                }
                                                //update wearerinv to contain lossinvoicedate
                                                pdWearerInventory.updateLossChargeDate(invoiceline.getID(),
                                                        invoice.getInvoiceDate());
                                            }
                                        }

                                        // A changed delivered quantity is collected for a
                                        // correction delivery note, reloading the line; lines
                                        // without product, size or finishing method only produce a
                                        // message.
                                        if (invoiceline.getAdjustmentDeliveredQty() != 0) {
                                            if (invoiceline.getProduct() != null
                                                    && invoiceline.getSizeDefinition() != null
                                                    && invoiceline.getFinishingMethod() != null) {
                                                if (invoiceLinesAdj == null)
                                                    invoiceLinesAdj = new ArrayList();
                                                InvoiceLine il = new InvoiceLineProduct(invoiceline.getID());
                                                pdInvoiceLine.loadInfo(il);
                                                invoiceLinesAdj.add(il);
                                            } else {
                                                proxyPL.setMessage(resSettlement
                                                        .getString("msgCompleteSettlement_27"));
                                            }
                                        }
                                        //calculate if this line has to be taken into financial consideration
                                        ArrayList invoiceLineAdj = invoiceline.getAllAdjustments();
                                        // One entry for the line's own adjustment reason plus one
                                        // per stored adjustment. Example: a reason and 2
                                        // adjustments give 3 entries; entry 0 takes the adjusted
                                        // billed quantity and invoice date + 7, entries 1 and 2
                                        // take quantity and dates of the adjustments.
                                        int sizevector = (invoiceline.getAdjustmentReason() != null ? 1 : 0)
                                                + (invoiceLineAdj != null ? invoiceLineAdj.size() : 0);
                                        long[] adjID = new long[sizevector];
                                        int[] qty = new int[sizevector];
                                        Date[] dtStart = new Date[sizevector];
                                        Date[] dtEnd = new Date[sizevector];
                                        int startIndex = 0;
                                        // For an extended line the amount is added, and with a
                                        // reason the difference to the adjustment amount as well,
                                        // so the net is the adjustment amount: amount 100 and
                                        // adjustment amount 80 give 100 + (80 - 100) = 80.
                                        invoicePayThisAmount += invoiceline.isExtend() ? invoiceline.getAmount() : 0;
                                        if (invoiceline.getAdjustmentReason() != null) {
                                            adjID[startIndex] = invoiceline.getAdjustmentReason().getID();
                                            qty[startIndex] = (int) invoiceline.getAdjustmentBilledQty();
                                            dtStart[startIndex] = ABSUtil.getDatePlusDays(invoice.getInvoiceDate(), 7);
                                            dtEnd[startIndex] = ABSUtil.getDatePlusDays(invoice.getInvoiceDate(), 7);
                                            invoicePayThisAmount += invoiceline.isExtend() ? invoiceline
                                                    .getAdjustmentAmount() - invoiceline.getAmount() : 0;
                                            startIndex++;
                                        }
                                        for (int i = startIndex; i < sizevector; i++) {
                                            adjID[i] = ((InvoiceLineAdjust) invoiceLineAdj.get(i - startIndex))
                                                    .getReasonCode().getID();
                                            qty[i] = (int) ((InvoiceLineAdjust) invoiceLineAdj.get(i - startIndex))
                                                    .getQuantity();
                                            dtStart[i] = ((InvoiceLineAdjust) invoiceLineAdj.get(i - startIndex))
                                                    .getStartDate();
                                            dtEnd[i] = ((InvoiceLineAdjust) invoiceLineAdj.get(i - startIndex))
                                                    .getEndDate();
                                        }

                                        if (invoiceline.getProduct() == null || invoiceline.getSizeDefinition() == null
                                                || invoiceline.getFinishingMethod() == null)
                                            skip = true;

                                        if (sizevector > 0 && !skip) {
                                            product.setID(invoiceline.getProduct().getID());
                                            size.setID(invoiceline.getSizeDefinition().getID());
                                            finMethod.setID(invoiceline.getFinishingMethod().getID());
                                            // Type 1 lines with related product 1 or 2 skip the
                                            // lookup; for others, no product list entry at the
                                            // distribution point shows a message and continue
                                            // skips the rest of the line, including the PO check.
                                            if (!(invoiceline.getRelatedProduct() == 1
                                                    && invoiceline.getInvoiceLineType().getID() == 1L || invoiceline
                                                        .getRelatedProduct() == 2
                                                    && invoiceline.getInvoiceLineType().getID() == 1L)) {
                                                plpdp.setID(pdPLPDP.getPLPDPID(dip.getID(), invoiceline.getProduct()
                                                        .getID(), invoiceline.getSizeDefinition().getID(), invoiceline
                                                                .getFinishingMethod().getID()));

                                                if (plpdp.getID() < 0) {
                                                    skip = true;
                                                    proxyPL.setMessage(resSettlement
                                                            .getString("msgCompleteSettlement_5")
                                                            + " "
                                                            + dip.getDistributionPointNumber()
                                                            + "/"
                                                            + invoiceline.getProduct().getCode()
                                                            + "/"
                                                            + invoiceline.getSizeDefinition().getCode()
                                                            + "/"
                                                            + invoiceline.getFinishingMethod().getCode());
                                                    continue;
                                                }
                                            }
                                        }

                                        if (!skip) {
                                            // update the current rental quantity of the plpdp
                                            for (int i = 0; i < sizevector; i++) {
                                                // The reason code decides the inventory effect;
                                                // every template value is set again for each entry,
                                                // so changes made by an earlier trigger do not carry
                                                // over.
                                                reasonCode = getReasonCode(allReasonCodes, adjID[i]);
                                                if (!useRouteCheckInScreen) {
                                                    rentQty.setReasonCode(reasonCode);
                                                    rentQty.setQuantity(qty[i]);
                                                    rentQty.setAdjustmentDate(new Date(System.currentTimeMillis()));

                                                    delVar.setAdjustmentReason(reasonCode);
                                                    delVar.setAmount(qty[i]);
                                                    delVar.setDeliveryDate(dtStart[i]);
                                                    delVar.setOrigin(8);
                                                    delVar.setUpdateRentQty(true);
                                                }
                                                // update the rental quantity of the plpdp
                                                if (invoiceline.getProduct().getTypeOfMerchandise() == 1) {
                                                    // Triggers 1, 2, 3, 4 and 6 apply only to
                                                    // merchandise type 1; trigger 1 raises the delivered
                                                    // amount on the invoice and, without the check-in
                                                    // screen, books the rental quantity adjustment.
                                                    if (reasonCode.getInventoryTrigger() == 1) {
                                                        // increase the inventory
                                                        proxyPL.setMessage("\t\t\t"
                                                                + resSettlement.getString("msgCompleteSettlement_6"));
                                                        pdInvoiceHeader.updateDeliveredAmountForInvoice(invoice.getID(),
                                                                invoiceline.getProduct().getID(),
                                                                invoiceline.getSizeDefinition().getID(),
                                                                invoiceline.getFinishingMethod().getID(),
                                                                invoiceline.getAdjustmentBilledQty());

                                                        if (!useRouteCheckInScreen)
                                                            updateRentalQtyAdjustment(rentQty);
                                                    }
                                                    if (reasonCode.getInventoryTrigger() == 2) { // adjusted inventory - description : adjust inventory for missed drop-off
                                                        if (!useRouteCheckInScreen) {
                                                            proxyPL.setMessage("\t\t\t"
                                                                    + resSettlement.getString("msgCompleteSettlement_7"));
                                                            updateDeliveryVariations(delVar);
                                                        }
                                                    }
                                                    // Type 1 lines with related product 2 are skipped. A
                                                    // special order delivery line only gets a message;
                                                    // other lines post the delivery on the start date,
                                                    // then the reverse amount on the end date.
                                                    if (reasonCode.getInventoryTrigger() == 3) { // adjusted inventory - we do a simple opposite delivery ==> extra pick up
                                                        if (!useRouteCheckInScreen
                                                                && (invoiceline.getInvoiceLineType().getID() != 1L
                                                                || invoiceline.getRelatedProduct() != 2)) {
                                                            if (packingNoteIDForSpecialOrder > 0L
                                                                    && invoiceline.getInvoiceLineType().getID() == 1L)
                                                                proxyPL.setMessage("\t\t\t"
                                                                        + resSettlement.getString("msgCompleteSettlement_8bis"));
                                                            else {
                                                                proxyPL.setMessage("\t\t\t"
                                                                        + resSettlement.getString("msgCompleteSettlement_8"));
                                                                if (!useRouteCheckInScreen) // do not update inventories in case settlement by route check in screen
                                                                    updateDeliveryVariations(delVar);
                                                            }

                                                            delVar.setDeliveryDate(dtEnd[i]);
                                                            // This negates the quantity of this adjustment, not
                                                            // the amount held on delVar, which may hold a merged
                                                            // total after the first posting.
                                                            delVar.setAmount(-qty[i]);
                                                            updateDeliveryVariations(delVar);
                                                        }
                                                    }
                                                    // Trigger 4 posts the variation and then raises the
                                                    // minimum quantity on the customer's product list by
                                                    // the entry quantity from its start date.
                                                    if (reasonCode.getInventoryTrigger() == 4) {
                                                        if (!useRouteCheckInScreen) {
                                                            proxyPL.setMessage("\t\t\t"
                                                                    + resSettlement.getString("msgCompleteSettlement_9"));
                                                            updateDeliveryVariations(delVar);
                                                            proxyPL.setMessage("\t\t\t"
                                                                    + resSettlement.getString("msgCompleteSettlement_10"));
                                                            pdProductListPerCustomer.updateMinQtyInProductListPerCustomer(invoice
                                                                    .getCustomer().getID(), invoiceline.getProduct().getID(),
                                                                    invoiceline.getSizeDefinition().getID(), invoiceline
                                                                            .getFinishingMethod().getID(), qty[i], dtStart[i]);
                                                        }
                                                    }
                                                    // Trigger 6 posts on today's date with origin 7 and
                                                    // without a rental quantity update.
                                                    if (reasonCode.getInventoryTrigger() == 6) {
                                                        // update delvar on todays date
                                                        if (!useRouteCheckInScreen) {
                                                            delVar.setUpdateRentQty(false);
                                                            delVar.setOrigin(7);
                                                            delVar.setDeliveryDate(new Date(System.currentTimeMillis()));
                                                            proxyPL.setMessage("\t\t\t" + resSettlement.getString("msgCompleteSettlement_11"));
                                                            updateDeliveryVariations(delVar);
                                                        }
                                                    }
                                                }

                                                // Trigger 10 applies to merchandise types 1 and 3
                                                // and posts without a rental quantity update.
                                                if ((invoiceline.getProduct().getTypeOfMerchandise() == 1 || invoiceline
                                                        .getProduct().getTypeOfMerchandise() == 3)
                                                        && reasonCode.getInventoryTrigger() == 10) {
                                                    if (!useRouteCheckInScreen) {
                                                        delVar.setUpdateRentQty(false);
                                                        proxyPL.setMessage("\t\t\t"
                                                                + resSettlement.getString("msgCompleteSettlement_28"));
                                                        updateDeliveryVariations(delVar);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // Non-product lines follow the same amount rule as product
                                        // lines: the net is the adjustment amount when a reason is
                                        // set, the amount otherwise, and nothing for lines that
                                        // are not extended.
                                        if (line.getAdjustmentReason() != null) {
                                            invoicePayThisAmount += line.isExtend() ? line.getAmount() : 0;
                                            invoicePayThisAmount += line.isExtend() ? line.getAdjustmentAmount()
                                                    - line.getAmount() : 0;
                                        } else {
                                            invoicePayThisAmount += line.isExtend() ? line.getAmount() : 0;
                                        }
                                    }
                                    String iltDescription = "";
                                    // The line type description is taken from the loaded line
                                    // types, found with indexOf and so by equals; it is only used
                                    // in the PO messages.
                                    if (invoiceLineTypes != null
                                            && invoiceLineTypes.indexOf(line.getInvoiceLineType()) > -1) {
                                        iltDescription = ((InvoiceLineType) invoiceLineTypes.get(invoiceLineTypes
                                                .indexOf(line.getInvoiceLineType()))).getFactoryDescription();
                                    }
                                    // Contract PO checks run only with CONTRACTPO, for extended
                                    // lines whose type includes the PO check, and only if the line
                                    // was not skipped.
                                    if (!skip
                                            && hasContractPO
                                            && line.isExtend()
                                            && line.getInvoiceLineType().isIncludePOCheck()) {
                                        String message = resSettlement.getString("msgCompleteSettlement_42") + " "
                                                + resSettlement.getString("msgCompleteSettlement_34") + " "
                                                + invoice.getInvoiceNumber() + " "
                                                + resSettlement.getString("msgCompleteSettlement_35") + " "
                                                + invoice.getCustomer().getNumber() + " "
                                                + resSettlement.getString("msgCompleteSettlement_36") + " "
                                                + iltDescription + " " + line.getCode();
                                        // A customer who needs a PO with a line without one, other
                                        // than type 18, rejects the invoice with reason 1; the
                                        // remaining lines are still processed, but the invoice is
                                        // not settled.
                                        if (invoice.getCustomer().getPoRequired() == 1 && line.getContractPO() == null
                                                && line.getInvoiceLineType().getID() != 18L) {
                                            // stop completing settleemnt
                                            invoice.setSettlementRejectReason(1);
                                            ArrayList invHeaders = new ArrayList();
                                            invHeaders.add(invoice);
                                            pdInvoiceHeader.updateInvoicesForSettlementRejectReason(invHeaders, 1);
                                            proxyPL.setErrorMessage(message + " "
                                                    + resSettlement.getString("msgCompleteSettlement_38"));
                                            invoiceNotSettled = true; // so that the rest of invoice will be rejected (so we don't create incomplete invoices)
                                            skip = true;

                                        } else if (line.getContractPO() != null) {
                                            // charged amount
                                            // check if line matches with a specific contract line
                                            //check if lines contract price == line price
                                            pdContractPurchaseOrder.loadInfo(line.getContractPO());
                                            pdContract.loadInfo(line.getContractPO().getContract());
                                            // For purchase order types other than 0 and 3, the
                                            // line price must equal the contract PO line price,
                                            // loaded once per line through the cache; a mismatch
                                            // rejects the invoice with reason 2.
                                            if (line.getContractPOLine() != null
                                                    && line.getContractPO().getContract().getPurchaseOrderType() != 0
                                                    && line.getContractPO().getContract().getPurchaseOrderType() != 3) {
                                                loadContractPOLineFromList(line.getContractPOLine());
                                                if (line.getContractPOLine().getPrice() != line.getPrice()) {
                                                    // stop completing settleemnt
                                                    invoice.setSettlementRejectReason(2);
                                                    ArrayList invHeaders = new ArrayList();
                                                    invHeaders.add(invoice);
                                                    pdInvoiceHeader.updateInvoicesForSettlementRejectReason(invHeaders, 2);
                                                    proxyPL.setErrorMessage(resSettlement
                                                            .getString("msgCompleteSettlement_39"));
                                                    invoiceNotSettled = true; // so that the rest of invoice will be rejected (so we don't create incomplete invoices)
                                                    skip = true;
                                                }
                                            }
                                            // check if invoice line amount will go outside limit set on PO
                                            double amount = line.getAdjustmentReason() != null ? line
                                                    .getAdjustmentAmount() : line.getAmount();
                                            if (line.getContractPO().getInvoicedAmount() + amount > line
                                                    .getContractPO().getValue()) {
                                                // stop processing invoice only if poclose = 0
                                                if (line.getContractPO().getCloseAction() == 0) {
                                                    proxyPL.setErrorMessage(message
                                                            + " "
                                                            + resSettlement.getString("msgCompleteSettlement_37")
                                                            + " "
                                                            + line.getContractPO().getPurchaseOrderNumber()
                                                            + " "
                                                            + resSettlement.getString("msgCompleteSettlement_41"));
                                                    invoiceNotSettled = true; // so that the rest of invoice will be rejected (so we don't create incomplete invoices)
                                                    skip = true;
                                                } else if (line.getContractPO().getCloseAction() == 1) {
                                                    proxyPL.setWarningMessage(message
                                                            + " "
                                                            + resSettlement.getString("msgCompleteSettlement_37")
                                                            + " "
                                                            + line.getContractPO().getPurchaseOrderNumber());
                                                }
                                            }
                                            // The invoiced amount of the PO grows by the line
                                            // amount only when the line was not rejected.
                                            if (!skip) {
                                                pdContractPurchaseOrder.updateInvoicedAmount(line.getContractPO()
                                                        .getID(), line.getContractPO().getInvoicedAmount() + amount);
                                            }
                                        }
                                    }
                                }
                                invoice.setPayThisAmount(invoicePayThisAmount);
                            }
                            // A rejected invoice keeps its status, gets no AR and is not stored;
                            // the bar is not moved for it and the route control ends with
                            // settlement status 4.
                            if (invoiceNotSettled) {
                                completeSettlement = false;
                                continue;
                            }
                            // AR transactions are also created when cash was collected
                            if (generateARTransaction || invoice.getCashCollected() != 0) {
                                // AR work starts when a debit is wanted or cash was collected; the
                                // company short name chooses the payment path below.
                                String companyName = AppServer.getInstance().getCompanyShortName();
                                pdRoute.loadInfo(routeControl.getRoute());
                                proxyPL.setMessage("\t\t" + resSettlement.getString("msgCompleteSettlement_12"));
                                arTrans.setBusinessUnit(invoice.getInvoiceBusinessUnit());
                                billToCustomer.setID(invoice.getDebtor().getID());
                                delToCustomer.setID(invoice.getCustomer().getID());
                                arTrans.setBillToCustomerLinK(billToCustomer);
                                arTrans.setDelToCustomerLink(delToCustomer);
                                arTrans.setArtransactionDate(routeControl.getDrivingDate());
                                arTrans.setCurrency(invoice.getCurrency());
                                arTrans.setRoute(routeControl.getRoute());
                                arTrans.setInvoiceHeader(invoice);
                                arTrans.setInvoiceNumber(invoice.getInvoiceNumber());
                                arTrans.setRemitBatch(null);
                                arTrans.setExportStatus(0);

                                //needed so that the right exportID will be set for this arTransID (per plant)
                                arTrans.setProcessBusinessUnitID(getActualBusinessUnit());

                                // We don't always have to use same BU as the invoice header when
                                // selecting the AR Transactions in the transaction export
                                processBU = (theOnlyBU != null ? theOnlyBU : pdInvoiceHeader
                                        .getProcessBUForARTransaction(invoice.getID(), true, invoice.getCustomer()
                                                .getDefaultBU().getID()));
                                // The processing business unit is the only business unit, else the
                                // one found for the invoice and the customer's default, else the
                                // actual one.
                                if (processBU == null)
                                    processBU = getActualBusinessUnit();

                                if (generateARTransaction) {
                                    // Collection type 1 is cash collected by the courier: payment
                                    // type 0, remit identification from the check number or
                                    // Settlement, and the remark from the giro reference for a
                                    // route 1000 BM invoice with hasBlueMartiniModule.
                                    if (invoice.getRealCollectionType() == 1) { // this is a cash collection by a courier
                                        arTrans.setPaymenttype(0); // cash
                                        if (invoice.getCheckNumber() == null)
                                            arTrans.setRemitIdentification("Settlement");
                                        else
                                            arTrans.setRemitIdentification(invoice.getCheckNumber());
                                        if (hasBlueMartiniModule && routeControl.getRoute().getRouteNumber() == 1000
                                                && invoice.getFormLayoutCode().equals("BM"))
                                            arTrans.setRemark(invoice.getAcceptGiroReference());
                                        else
                                            arTrans.setRemark("Payment by route");
                                    } else
                                        arTrans.setPaymenttype(1); //FT

                                    // The debit is the invoice: type D1 for the pay this amount,
                                    // open unless the amount is 0, with details summed per
                                    // turnover group and business unit.
                                    arTrans.setDebitCredit("D");
                                    arType.setID(arTypeD1ID);
                                    arTrans.setARTransactionType(arType);
                                    arTrans.setAmount(invoice.getPayThisAmount());
                                    arTrans.setTotalAppliedAmount(0);
                                    arTrans.setIsOpen_YN(invoice.getPayThisAmount() != 0);

                                    // create the complete ARTransaction (this is from invoice) and store

                                    // per tax group as well
                                    ArrayList arDetails = getTotalAdjustedAmountPerTurnoverGroupAndBU(invoiceLines,
                                            arTrans.getBusinessUnit());
                                    arTrans.setAllARTransactionDetails(arDetails);
                                    arTrans.setProcessBusinessUnitID(processBU);
                                    // A negative ID means the create failed and was logged; the
                                    // exception ends the whole settlement.
                                    arTransID = createArTransactionWithExtraLog(arTrans, invoice);
                                    if (arTransID < 0)
                                        throw new ServerArchipelException("Error in creating artransaction in complete settlement", "");

                                    // make sure that arTransDetailTotalsNotInBalance is 0
                                    double amountNotInBalance = pdARTransaction.getNotInBalanceAmount(arTransID);
                                    // The details must add up to the header amount; any difference
                                    // is reported with the invoice number and currency and ends
                                    // the settlement.
                                    if (amountNotInBalance != 0) {
                                        proxyPL.setErrorMessage(resSettlement.getString("msgCompleteSettlement_22")
                                                + " " + invoice.getInvoiceNumber() + " " + resSettlement
                                                .getString("msgCompleteSettlement_23") + " " + amountNotInBalance
                                                + invoice.getCurrency().getCode() + ".");
                                        throw new Exception(resSettlement.getString("msgCompleteSettlement_43"));
                                    }

                                    // keep the invoice's debit transaction for applying the collected cash
                                    arTransIDForInvoiceD1 = arTransID;
                                }
                                // When the company short name matches CustomerCode.CUS, payments
                                // go through ProcessPaymentTransForArTransShadow; otherwise
                                // collected cash becomes a C5 credit here.
                                if (CustomerCode.CUS.getCode().equalsIgnoreCase(companyName)) {
                                    ProcessPaymentTransForArTransShadow processPaymentTransForArTransShadow = Main
                                            .getBean(ProcessPaymentTransForArTransShadow.class);
                                    processPaymentTransForArTransShadow.createPaymentTransForArTransShadow(proxyPL,
                                            hasBlueMartiniModule, arTransIDForInvoiceD1, billToCustomer,
                                            delToCustomer, arType, arTypeC5ID, routeControl, arTrans, arTransShadow,
                                            invoice);
                                } else if (invoice.getCashCollected() != 0) {
                                    //add payment if there is one made.
                                    arTrans.setDebitCredit("C");
                                    // The same transaction object is reused for the credit: type
                                    // C5 for the cash collected, no details. BM invoices on route
                                    // 1000 with hasBlueMartiniModule get payment type 2, others 0
                                    // for cash or 1 with a check number.
                                    arType.setID(arTypeC5ID);
                                    arTrans.setARTransactionType(arType);
                                    arTrans.setAmount(invoice.getCashCollected());
                                    arTrans.setAllARTransactionDetails(null);
                                    if (invoice.getCheckNumber() == null)
                                        arTrans.setRemitIdentification("Settlement");
                                    else
                                        arTrans.setRemitIdentification(invoice.getCheckNumber());
                                    if (hasBlueMartiniModule && routeControl.getRoute().getRouteNumber() == 1000
                                            && invoice.getFormLayoutCode().equals("BM")) {
                                        arTrans.setPaymenttype(2); //CIP
                                        arTrans.setRemark(invoice.getAcceptGiroReference());
                                    } else {
                                        arTrans.setRemark("Payment by route");
                                        if (invoice.getCheckNumber() == null)
                                            arTrans.setPaymenttype(0); // Cash
                                        else
                                            arTrans.setPaymenttype(1); //FO
                                    }
                                    arTransID = createArTransactionWithExtraLog(arTrans, invoice);
                                    if (arTransID < 0)
                                        throw new ServerArchipelException("Error in creating artransaction in complete settlement", "");
                                    arTrans.setID(arTransID);

                                    // Collection type 2 puts the whole credit in the remit batch,
                                    // open, instead of applying it.
                                    if (invoice.getRealCollectionType() == 2) { // we need to add it to the remitbatch
                                        if (remitbatch == null) {
                                            remitbatch = pdRemitBatch.findRemitBatchOrCreateNewOne(invoice
                                                    .getCustomer().getID(), invoice.getInvoiceBusinessUnit());
                                            pdRemitBatch.loadInfo(remitbatch);
                                        }
                                        arTrans.setRemitBatch(remitbatch);
                                        remitBatchTotalAmount += arTrans.getAmount();
                                        arTrans.setIsOpen_YN(true);
                                        pdARTransaction.storeInfo(arTrans); // update the open/close flag on pdARTransaction
                                    } else {
                                        CashApplication ca = new CashApplication();
                                        // The credit is applied to the invoice's debit for the
                                        // smaller of the two amounts: pay 80 and cash 100 apply
                                        // 80, leaving 20 surplus.
                                        if (invoice.getPayThisAmount() != 0 && arTransIDForInvoiceD1 > 0) { // apply it only if there is an amount to pay
                                            ca.setCreditARTransaction(arTrans);
                                            ca.setDebitARTransaction(new ARTransaction(arTransIDForInvoiceD1));
                                            // apply the smallest between the amount paid and the amount cashed
                                            ca
                                                    .setAmount(invoice.getPayThisAmount() < invoice
                                                            .getCashCollected() ? invoice.getPayThisAmount()
                                                            : invoice.getCashCollected());
                                            ca.setApplyDate(new Date(System.currentTimeMillis()));
                                            ca.setApplyTimestamp(new Timestamp(System.currentTimeMillis()));
                                            ca.setApplySystemUserID(session.getSysUserProfile().getID());
                                            ca.setUnapplied_YN(false);
                                            ca.setUnapplyDate(null);
                                            ca.setUnapplySystemUserID(-1);
                                            ca.setUnapplyTimestamp(null);
                                            ca.setOrigin((byte) 2);
                                            pdCashApplication.create(ca);
                                        }

                                        // smarter approach - if there are open invoices of the same customer, then subtract them and put the remaining in a remit log (pdRemitBatch/pdARTransaction)
                                        ArrayList cashDelays = new ArrayList();
                                        // A surplus either closes open cash delay transactions of
                                        // the customer or goes into the remit batch. The surplus
                                        // is rounded to the currency's invoice decimals: cash 100
                                        // and pay 80 give 20.
                                        if (invoice.getCashCollected() > invoice.getPayThisAmount()) {
                                            // check whether open cash delay transactions can be closed with the surplus
                                            if (pdARTransaction.canCloseCashDelaysTransactions(invoice.getCustomer().getID(), arTypeD1ID, ABSUtil.round(invoice.getCashCollected()-invoice.getPayThisAmount(), invoice.getCurrency().getInvoiceAmountDecimals()),  arTransIDForInvoiceD1, cashDelays)) {
                                                // change the behaviour to use the cashdelay transactions
                                                if (cashDelays != null && cashDelays.size() > 0) {
                                                    Iterator itDelay = cashDelays.iterator();
                                                    while (itDelay.hasNext()) {
                                                        ARTransaction arDelay = (ARTransaction) itDelay.next();
                                                        // apply amount
                                                        ca = new CashApplication();
                                                        ca.setCreditARTransaction(arTrans);
                                                        ca.setDebitARTransaction(new ARTransaction(arDelay.getID()));
                                                        // Each delay transaction gets its open remainder,
                                                        // amount minus applied amount.
                                                        ca.setAmount(arDelay.getAmount() - arDelay.getTotalAppliedAmount());
                                                        ca.setApplyDate(new Date(System.currentTimeMillis()));
                                                        ca.setApplyTimestamp(new Timestamp(System.currentTimeMillis()));
                                                        ca.setApplySystemUserID(session.getSysUserProfile().getID());
                                                        ca.setUnapplied_YN(false);
                                                        ca.setUnapplyDate(null);
                                                        ca.setUnapplySystemUserID(-1);
                                                        ca.setUnapplyTimestamp(null);
                                                        ca.setOrigin((byte) 2);
                                                        pdCashApplication.create(ca);
                                                    }
                                                }
                                            } else { // put it in a remitbatch

                                                // One remit batch is found or created on first need
                                                // and serves all later credits of the call; the
                                                // credit is reloaded first so its stored amount is
                                                // used.
                                                if (remitbatch == null) {
                                                    remitbatch = pdRemitBatch.findRemitBatchOrCreateNewOne(invoice.getCustomer().getID(), invoice.getInvoiceBusinessUnit());
                                                    pdRemitBatch.loadInfo(remitbatch);
                                                }
                                                // we have to make sure that the AR transaction is updated with actual amount from DB
                                                pdARTransaction.loadInfo(arTrans);
                                                arTrans.setRemitBatch(remitbatch);
                                                remitBatchTotalAmount += arTrans.getAmount();
                                                arTrans.setIsOpen_YN(true);
                                                pdARTransaction.storeInfo(arTrans); // update the open/close flag on pdARTransaction
                                            }
                                        }
                                    }
                                }
                            }

                            // When settlement is active, install and contract dates may be set
                            // from this invoice's date.
                            updateContractCustomerInstallDateAndContractDates(settingSettlementActive, invoice);

                            // Only invoices that pass all checks reach settled status; reject
                            // reason -999 clears any earlier reject reason.
                            invoice.setStatus(statusSettledInvoice);
                            invoice.setSettlementRejectReason(-999);
                        }
                        // store the record in the pdInvoiceHeader
                        proxyPL.setMessage("\t" + resSettlement.getString("msgCompleteSettlement_13"));
                        if (!moveInvoice) // this is for the case when invoice is moved, we don't want to update the invoiceheader anymore cause this will also update the record which is set to 'M' status for tracking the moved invoice
                            pdInvoiceHeader.updateInvoiceForCompleteSettlement(invoice);

                        // generate credit card transaction if needed
                        if (hasCreditCardInterface &&
                                invoice.getCustomer().getDebtor() != null &&
                                invoice.getCustomer().getDebtor().getPaymentType() == 2 &&
                                invoice.getCustomer().getDebtor().getCustomerBillingInfo().getGeneratePayment() == 1 &&
                                invoice.getCustomer().getDebtor().getCustomerBillingInfo().getSendStatement() != 1 &&
                                invoice.getPreBilledAmount() > 0 &&
                                generateARTransaction) {
                            // With the credit card interface, a debtor paying by card (payment
                            // type 2) who generates payment, does not get statements, has a
                            // positive prebilled amount and a debit was made gets a C5 credit and
                            // a card transaction.
                            ARTransaction ar = new ARTransaction();
                            ar.setBusinessUnit(session.getCurrentBusinessUnit());
                            ar.setBillToCustomerLinK(new CustomerLink(invoice.getCustomer().getDebtor().getID()));
                            ar.setDelToCustomerLink(null);
                            ar.setArtransactionDate(invoice.getInvoiceDate());

                            // The amount is the pay this amount less the rounded payment discount:
                            // pay 200 with 2% discount gives 200 - 4.00 = 196.
                            ar.setDebitCredit("C");
                            ar.setARTransactionType(new ARTransactionType(arTransactionTypeC5));
                            ar.setCurrency(invoice.getCustomer().getDebtor().getCurrency());
                            if (invoice.getPaymentDiscount() == 0)
                                ar.setAmount(invoice.getPayThisAmount());
                            else
                                ar.setAmount(invoice.getPayThisAmount()
                                        - ABSUtil.round(invoice.getPayThisAmount()
                                                * (invoice.getPaymentDiscount() / (double) 100), ar.getCurrency()
                                                .getInvoiceAmountDecimals())); // there is a payment discount now
                            ar.setRoute(null);
                            ar.setPaymenttype(invoice.getCustomer().getDebtor().getPaymentMethod());
                            ar.setRemitIdentification(invoice.getInvoiceNumber() + "");
                            ar.setInvoiceNumber(0);
                            ar.setRemark(null);
                            ar.setRemitBatch(null);
                            ar.setInvoiceHeader(null);
                            ar.setOrigin(3);
                            ar.setIsOpen_YN(true);
                            // The credit's new ID is set on it before the card transaction that
                            // refers to it is created.
                            long ar_ID = pdARTransaction.create(ar);
                            ar.setID(ar_ID);

                            // create a new creditCardTransaction
                            CreditCardTransaction cct = new CreditCardTransaction();
                            cct.setCreationDate(new Date(System.currentTimeMillis()));
                            cct.setBusinessUnit(session.getCurrentBusinessUnit());
                            cct.setOrigin(5);
                            cct.setInvoiceHeader(invoice);
                            cct.setArtransaction(ar);
                            cct.setProfileNumber(invoice.getCustomer().getDebtor().getCustomerBillingInfo()
                                    .getProfileNumber());
                            cct.setMerchantID(session.getCurrentBusinessUnit().getMerchantId());
                            cct.setStatus(0);
                            cct.setLastExportTimestamp(null);
                            pdCreditCardTransaction.create(cct);
                        }
                        // One correction delivery note covers all lines of this invoice with a
                        // changed delivered quantity.
                        if (invoiceLinesAdj != null && invoiceLinesAdj.size() > 0) {
                            proxyPL.setMessage("\t" + resSettlement.getString("msgCompleteSettlement_25"));
                            createCorrectionDeliveryNote(invoice, invoiceLinesAdj);
                            invoiceLinesAdj = null;
                        }

                        //do ragInBatch if for each wi in wiLinesForRagInBatchOrMakeCOG if wi not set inactive
                        if (wiLinesForRagInBatchOrMakeCOG != null && wiLinesForRagInBatchOrMakeCOG.size() > 0
                                && processLossInSettlement > 0) {
                            // Duplicates are removed before the wearer items are ragged in batch
                            // (setting 1) or made COG (setting 2) and then set inactive on the
                            // invoice date.
                            wiLinesForRagInBatchOrMakeCOG = ABSUtil.removeDuplicates(wiLinesForRagInBatchOrMakeCOG);
                            if (reasonCodeProcessLostItems == null)
                                throw new Exception(resSettlement.getString("msgCompleteSettlement_29"));
                            if (processLossInSettlement == 1) {
                                if (ragReasonProcessLostItems == null)
                                    throw new Exception(resSettlement.getString("msgCompleteSettlement_30"));
                                pdUniqueItem.ragInBatch(wiLinesForRagInBatchOrMakeCOG, reasonCodeProcessLostItems,
                                        ragReasonProcessLostItems);
                                pdNonUniqueItem.ragInBatch(wiLinesForRagInBatchOrMakeCOG, reasonCodeProcessLostItems,
                                        ragReasonProcessLostItems);
                            }
                            if (processLossInSettlement == 2)
                                pdUniqueItem.makeCOGFromCompleteSettlement(wiLinesForRagInBatchOrMakeCOG,
                                        reasonCodeProcessLostItems);

                            pdWearerInventory.updateWearerInventoriesDateInactive(wiLinesForRagInBatchOrMakeCOG,
                                    invoice.getInvoiceDate());
                        }

                        /*if setting is to do make COG - records for wi in wiLinesForMakeCOGGracePeriod are all active
                         * (cause already being checked when creating initial insurances) ->
                         * do pdWearerInventory.updateWearerInventoriesDateInactive so only incative WI_s will be taken -
                         * BE CAREFUL TO PUT THIS IN THE END !!!!!!!!
                         * */
                        if (wiLinesForMakeCOGGracePeriod != null && wiLinesForMakeCOGGracePeriod.size() > 0
                                && weeksLossGracePeriod > 0) {
                            // Grace-period items are made COG, flagged with the loss flag when
                            // there is one, and set inactive as the last loss step of the invoice.
                            if (reasonCodeProcessLostItems == null)
                                throw new Exception(resSettlement.getString("msgCompleteSettlement_29"));

                            pdUniqueItem.makeCOGFromCompleteSettlement(wiLinesForMakeCOGGracePeriod,
                                    reasonCodeProcessLostItems);

                            /*set proper flag for every item - cause at the time of creating insurances it is not known if grace
                             * period settings are set - hence flag cannot be made on line above
                             */
                            //update/create Flag Loss
                            if (lossFlag != null) {
                                //create uniqueItem flag and update flagType
                                pdUniqueItemFlag.createUniqueItemFlagWhenMakeCOG(wiLinesForMakeCOGGracePeriod, lossFlag
                                        .getID(), invoice.getInvoiceDate());
                                pdNonUniqueItem.updateNonUniqueItemFlagWhenMakeCOG(wiLinesForMakeCOGGracePeriod,
                                        lossFlag.getID(), invoice.getInvoiceDate());
                            }

                            pdWearerInventory.updateWearerInventoriesDateInactive(wiLinesForMakeCOGGracePeriod, invoice
                                    .getInvoiceDate());
                        }
                        // With the USPS module one header record and one record per invoice line
                        // are written.
                        if (hasUSPS) {
                            createEdiRecordForInvoiceHeader(pdEDI_O_Invoice, invoice);

                            for (InvoiceLine il: invoice.getInvoiceLines()) {
                                createEdiRecordForInvoiceLine(pdEDI_O_Invoice, invoice, il);
                            }
                        }
                        proxyPL.incrementBar();
                    }
                }
                // Route transactions are approved unless the check-in screen is used.
                if(!useRouteCheckInScreen)
                	pdRouteTransaction.approveAllTransForRouteControl(routeControl.getID());
                
                proxyPL.setMessage("\t" + resSettlement.getString("msgCompleteSettlement_45"));
                RouteContractTransactionProcessing routeContractTransactionProcessing = Main
                        .getBean(RouteContractTransactionProcessing.class);
                // Route contract and then route order transactions follow the invoices; each takes
                // one progress unit.
                routeContractTransactionProcessing.processRouteContractTransactions(proxyPL, routeControl);
                proxyPL.incrementBar();

                proxyPL.setMessage("\t" + resSettlement.getString("msgCompleteSettlement_32"));
                RouteOrderTransactionProcessing routeOrderTransProcessing = Main
                        .getBean(RouteOrderTransactionProcessing.class);
                routeOrderTransProcessing.initialize(routeControl.getDrivingDate());
                routeOrderTransProcessing.processRouteOrderTransactions(proxyPL, routeControl, this);
                proxyPL.incrementBar();

                // Now look for invoices that haven't been converted to PDF
                if (invoicesToBeExportedToPDF == null)
                    invoicesToBeExportedToPDF = pdInvoiceHeader.getInvoicesToExportToPDF(currentRouteControlID, false);
                else
                    invoicesToBeExportedToPDF.addAll(pdInvoiceHeader.getInvoicesToExportToPDF(
                            currentRouteControlID, false));

                // The invoices still to be exported to PDF have just been appended for this route
                // control. With SETTLEMENTACTIVE, delivery notes not bundled at invoice generation
                // are bundled now.
                if (settingSettlementActive) {
                    proxyPL.setMessage("\t" + resSettlement.getString("msgCompleteSettlement_14"));
                    //packingNotes can be bundled as soon as the route/stop info is complete!!
                    //in case this has not reached us at the moment of invoice generation the DN's will be bundled at complete settlement
                    pdPackingNote.processDeliveryNotesOnCompleteSettlement(routeControl.getID(), routeControl
                            .getOriginalDrivingDate(), deliveryNoteProcessing);
                    proxyPL.incrementBar();
                }

                // some routecontrols (straigteven) depend on invoiceHeader entries to be updated/read otherwise they wont be complete
                // so they will be updated whenever there are items in the invoicecomplete batch
                if (routeControl.getPocketPCStatus() == 2
                        && routeControl.getStraightEvenReturnStatus() == 1) {
                    // A route control with pocket PC status 2 and straight-even return status 1
                    // gets its deliveries and pick-ups processed after the invoices, then status
                    // 2.
                    ArrayList aStraightEvenReturn = deliveryService.getAllDeliveriesAndPickUps(routeControl);
                    deliveryService.processDeliveriesAndPickUps(routeControl, aStraightEvenReturn);
                    routeControl.setStraightEvenReturnStatus(2);
                }

                // set correct settlement status - with or without errors
                routeControl.setSettlementstatus(completeSettlement ? 3 : 4);
                // Settlement status 3 or 4 from the invoice checks; packing status becomes 4, and
                // a spare route gets invoice generation status 3.
                if (routeControl.getPackingstatus() != 4)
                    // we keep track of delivery notes as well
                    routeControl.setPackingstatus(4);
                if (routeControl.getInvoicesGenStatus() != 3) { // when a spare route - we set it to cpmpletely generated...
                    pdRoute.loadInfo(routeControl.getRoute());
                    if (routeControl.getRoute().isSpareRoute())
                        routeControl.setInvoicesGenStatus(3);
                }
                // Prebilled and pay this amounts are recalculated from the invoice headers before
                // the totals are filled and copied onto the route control.
                pdInvoiceHeader.updateRCPrebillAndPayThisAmount(currentRouteControlID);
                routeControl = pdInvoiceHeader.fillRouteControlTotalAmountsFromInvoiceHeader(routeControl);
                updateRouteControlTotals(routeControl);

                proxyPL.setMessage("\t" + resSettlement.getString("msgCompleteSettlement_15"));
                pdRouteControl.storeInfo(routeControl);
                proxyPL.incrementBar();

                // The batch and its running total are shared by all route controls of the call, so
                // each store includes the amounts of earlier route controls.
                if (remitbatch != null) {
                    remitbatch.setTotalAmount(remitBatchTotalAmount);
                    pdRemitBatch.store(remitbatch);
                }
            }
        } catch (Exception e) {
            // Any exception clears the result, shows the error and the stopping message, and hands
            // the exception to the handler; a deadlock gets the changed-record message.
            invoicesToBeExportedToPDF = null;
            if (!(e instanceof DeadlockException)) {
                proxyPL.setErrorMessage(res.getString("Error") + " " + e.getMessage());
            } else {
                //"Another user has already changed this record.\nPlease try again later."
                proxyPL.setErrorMessage(res.getString("msgInvoiceChanged"));
            }
            proxyPL.setErrorMessage(resSettlement.getString("msgCompleteSettlement_16"));
            ExceptionHandlerServer.handle(e);
        }
        return invoicesToBeExportedToPDF;
    }


    /**
     * Writes the line record (type 2) of the USPS invoice export. Each line needs a contract PO
     * and a contract PO line; supplier, transaction set and contract are constants, and the
     * shipment quantity is set only for product lines.
     */
    private void createEdiRecordForInvoiceLine(IPDEDI_O_Invoice pdEDI_O_Invoice, InvoiceHeader invoice, InvoiceLine il) throws ServerArchipelException {
        EDI_O_Invoice edi_O_Invoice = new EDI_O_Invoice();
        edi_O_Invoice.setSupplierId(19723535);
        edi_O_Invoice.setTransactionSetID(870);
        edi_O_Invoice.setRecordTypeID(2);
        edi_O_Invoice.setShipmentID(invoice.getInvoiceNumber());
        edi_O_Invoice.setInvoiceNumber(invoice.getInvoiceNumber());
        edi_O_Invoice.setContractNumber("3CMROP-13-B-0019");
        edi_O_Invoice.setContractLineNumber(0);
        edi_O_Invoice.setUspsOrderNumber(il.getContractPO().getPurchaseOrderNumber());
        edi_O_Invoice.setSupplierOrderNumber(String.valueOf(invoice.getInvoiceNumber()));
        edi_O_Invoice.setUspsOrderLine(il.getContractPOLine().getLineNumber());
        edi_O_Invoice.setUnitOfMeasure("EA");
        edi_O_Invoice.setInvoiceQuantity(il.getBilledQty());
        edi_O_Invoice.setInvoiceAmount(il.getAmount());
        if (il instanceof InvoiceLineProduct){
            edi_O_Invoice.setShipmentQuantity(((InvoiceLineProduct) il).getDeliveredQty());
        }
        edi_O_Invoice.setShipmentTax(0);
        edi_O_Invoice.setShipmentFreight(0);
        edi_O_Invoice.setItemSerialNumber("");
        edi_O_Invoice.setPropertyControlNo("");
        pdEDI_O_Invoice.create(edi_O_Invoice);
    }

    /**
     * Writes the header record (type 1): city and state of the invoice address, the invoice date
     * as a number and the store number of the customer's extra info.
     */
    private void createEdiRecordForInvoiceHeader(IPDEDI_O_Invoice pdEDI_O_Invoice, InvoiceHeader invoice) throws ServerArchipelException {
        EDI_O_Invoice edi_O_Invoice = new EDI_O_Invoice();
        edi_O_Invoice.setSupplierId(19723535);
        edi_O_Invoice.setTransactionSetID(870);
        edi_O_Invoice.setRecordTypeID(1);
        edi_O_Invoice.setShipmentID(invoice.getInvoiceNumber());
        edi_O_Invoice.setShipmentCity(invoice.getCustomer().getInvoiceAddress().getCity());
        edi_O_Invoice.setShipmentZipCode(invoice.getCustomer().getInvoiceAddress().getState());
        edi_O_Invoice.setTrackingNumber("");
        edi_O_Invoice.setBillofLadingNumber("");
        edi_O_Invoice.setCarrierInvoiceNumber("");
        edi_O_Invoice.setCarrierId("");
        edi_O_Invoice.setShipDate(ABSUtil.fromDateToLong(invoice.getInvoiceDate()));
        edi_O_Invoice.setFedstripNumber(invoice.getCustomer().getCustomerExtraInfo().getStoreNumber());
        edi_O_Invoice.setTransactionStatus("P");
        pdEDI_O_Invoice.create(edi_O_Invoice);
    }

    /**
     * Runs only when settlement is active and the customer has an active contract customer without
     * an install date. The map goes from contract customer ID to contract ID; each gets the
     * invoice date as install date, and the first customer to get one triggers product end dates
     * and contract dates per the two settings.
     */
    public void updateContractCustomerInstallDateAndContractDates(final boolean settingSettlementActive, final InvoiceHeader invoice) throws ServerArchipelException {
        if (settingSettlementActive && pdContractCustomer.existsActiveContractCustomerWithoutInstallDate(invoice.getCustomer().getID())) {
            int ssContractStartDateControl = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "CONTRACTSTARTDATECONTROL");
            int ssContractEndDateControl = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "CONTRACTENDDATECONTROL");
            Map<Long, Long> contractCustomerList = pdInvoiceHeader.getContractCustomersForCustomerID(invoice.getCustomer().getID());
            contractCustomerList.entrySet().forEach(contractCustomerInfo -> {
                try {
                    pdContractCustomer.updateInstallDate(contractCustomerInfo.getKey(), ABSUtil.fromDateToLong(invoice.getInvoiceDate()));
                    if (!pdContract.hasOtherCustomersWithInstallDate(contractCustomerInfo.getKey(), contractCustomerInfo.getValue())) {
                        ContractDTO contract = pdContract.getContractMinimalInfo(contractCustomerInfo.getValue());
                        if (contract != null) {
                            if (ssContractEndDateControl == 1) {
                                pdContractProduct.updateContractProductsEndDates(contract, ABSUtil.fromDateToLong(invoice.getInvoiceDate()), ssContractEndDateControl == 1);
                            }
                            if (ssContractStartDateControl == 1 || ssContractEndDateControl == 1) {
                                pdContract.updateContractDates(contract, ABSUtil.fromDateToLong(invoice.getInvoiceDate()), ssContractStartDateControl == 1, ssContractEndDateControl == 1);
                            }
                        }
                    }
                } catch (ServerArchipelException e) {
                    // A failure is printed and the remaining contract customers are still handled.
                    e.printStackTrace();
                }
            });
        }
    }

    // Sums the line amounts per turnover group and processing business unit
    private ArrayList getTotalAdjustedAmountPerTurnoverGroupAndBU(ArrayList invoicelines, BusinessUnit arTransBU) {
        // Returns null for no lines. Only extended lines with a turnover group count, each with
        // its adjustment amount when adjusted. A line's processing business unit is used when set,
        // else arTransBU. Example: two lines of 50 and 30 on the same group and unit give one
        // detail of 80.
        ArrayList arDetails = null;
        if (invoicelines != null && invoicelines.size() > 0) {
            arDetails = new ArrayList();
            InvoiceLine line;
            Iterator it = invoicelines.iterator();
            while (it.hasNext()) {
                line = (InvoiceLine) it.next();
                if ((line.getTurnoverGroup() != null) && line.isExtend()) {
                    double amount = line.getAdjustmentReason() != null ? line.getAdjustmentAmount() : line.getAmount();
                    boolean exists = false;
                    if (arDetails != null && arDetails.size() > 0) {
                        ARTransactionDetail detail;
                        Iterator itd = arDetails.iterator();
                        while (itd.hasNext()) {
                            detail = (ARTransactionDetail) itd.next();
                            BusinessUnit bu = line.getProcessingBusinessUnit() != null ? line.getProcessingBusinessUnit() : arTransBU;
                            if (detail.getTurnoverGroup().getID() == line.getTurnoverGroup().getID()
                                    && detail.getBusinessUnit().getID() == bu.getID()) {
                                exists = true;
                                detail.setAmount(amount + detail.getAmount());
                                break;
                            }
                        }
                    }
                    if (!exists) {
                        ARTransactionDetail detail = new ARTransactionDetail();
                        detail.setTurnoverGroup(line.getTurnoverGroup());
                        detail.setAmount(amount);
                        detail.setDbFlag('I');
                        detail.setBusinessUnit(line.getProcessingBusinessUnit() != null ? line.getProcessingBusinessUnit() : arTransBU);
                        arDetails.add(detail);
                    }
                }
            }
        }
        return arDetails;
    }

    /**
     * Linear search by ID; returns null when no reason code has the ID.
     */
    private ReasonCode getReasonCode(ArrayList reasonCodes, long reasonCodeID) {
        ReasonCode r;
        Iterator it = reasonCodes.iterator();
        while (it.hasNext()) {
            r = (ReasonCode) it.next();
            if (r.getID() == reasonCodeID) {
                return r;
            }
        }
        return null;
    }

    /**
     * Returns the rental quantity adjustments of one product list per distribution point on one
     * date; updateRentalQtyAdjustment takes the first as the row a duplicate hits.
     */
    public ArrayList getRentalQtyAdjustmentQty(long plpdpID, Date adjDate) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("productListPerDistributionPoint", 1, Long.valueOf(plpdpID), 9);
        sc.addCondition("adjustmentDate", 1, adjDate, 9);
        return pdRentalQuantityAdjustment.getCollection(sc);
    }

    /**
     * Creates the adjustment; when one already exists for the same key, the quantities are added
     * onto it, e.g. existing 5 and new 3 store 8. The object keeps the existing ID and the summed
     * quantity; a failing store is only logged.
     */
    public void updateRentalQtyAdjustment(RentalQuantityAdjustment rentQty) throws ServerArchipelException {
        try {
            pdRentalQuantityAdjustment.create(rentQty, false);
        } catch (UniqueConstrainedException ex) {
            // load the existing record

            ArrayList al = getRentalQtyAdjustmentQty(rentQty.getProductListPerDistributionPoint().getID(),
                    rentQty.getAdjustmentDate());
            if (al != null && al.size() > 0) {
                Iterator it = al.iterator();
                RentalQuantityAdjustment existingRentQty = (RentalQuantityAdjustment) it.next();
                long id = existingRentQty.getID();
                int q = existingRentQty.getQuantity();
                rentQty.setID(id);
                rentQty.setQuantity(rentQty.getQuantity() + q);
                rentQty.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
                rentQty.setSystemUserID(AppServer.getCurrentSysUserID());
                try {
                    pdRentalQuantityAdjustment.store(rentQty);
                } catch (Exception e) {
                    ExceptionHandlerServer.handle(e);
                }
            }
        }
    }

    /**
     * Creates the variation; on a duplicate key the existing row is found by point, product, size,
     * finishing, date, origin and rental flag, and the amounts are added. The stored row gets
     * origin 8, and the object keeps that origin, ID and summed amount.
     */
    public void updateDeliveryVariations(DeliveryVariations delVar) throws ServerArchipelException {
        try {
            pdDeliveryVariations.create(delVar, false);
        } catch (UniqueConstrainedException ex) {
            // load the existing record

            ArrayList al = pdDeliveryVariations.getDeliveryVariationsQtyForCompleteSettlement(delVar.getDistributionPoint().getID(),
                    delVar.getProduct().getID(), delVar.getSizeDefinition().getID(), delVar.getFinishingMethod().getID(),
                    delVar.getDeliveryDate(), delVar.getOrigin(),
                    delVar.isUpdateRentQty());
            if (al != null && al.size() > 0) {
                long id = (Long) al.get(0);
                int q = (Integer) al.get(1);
                delVar.setID(id);
                delVar.setOrigin(8); // origin for aggregated delivery variations records
                delVar.setAmount(delVar.getAmount() + q);
                delVar.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
                delVar.setSystemUserID(AppServer.getCurrentSysUserID());

                try {
                    pdDeliveryVariations.storeInfo(delVar);
                } catch (Exception e) {
                    ExceptionHandlerServer.handle(e);
                }
            }
        }
    }

    /**
     * Locks the route control and loads it only to find the route whose ID is passed to the soil
     * header processing; a failed setting read leaves on-site inventory off.
     */
    public void processCompleteSoilTicket(long routeControlID, SoilTicket soilTicket,
                                          boolean setNotExitForNotVistingDate) throws ServerArchipelException {
        boolean recordOnSiteInventory = false;
        try {
            recordOnSiteInventory = AppServer.getInstance().getBooleanSettingValue(getActualBusinessUnit().getPlant(), "RECORDONSITEINVENTORY");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }

        pdRouteControl.lockRouteControl(routeControlID);
        RouteControl routeControl = new RouteControl(routeControlID);
        pdRouteControl.loadInfo(routeControl);
        processCompleteSoilHeader(routeControl.getRoute().getID(), soilTicket, recordOnSiteInventory,
                setNotExitForNotVistingDate);
    }

    /**
     * Soil counts have no route, so -999 is passed as the route ID, with no future delivery date
     * and no cleanroom batch.
     */
    public Date processCompleteSoilCount(SoilCount soilCount, boolean setNotExitForNotVistingDate) throws ServerArchipelException {
        boolean recordOnSiteInventory = false;
        try {
            recordOnSiteInventory = AppServer.getInstance().getBooleanSettingValue(getActualBusinessUnit().getPlant(),
                    "RECORDONSITEINVENTORY");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        Date date = processCompleteSoilHeader(-999L, soilCount, recordOnSiteInventory, false, -1L, null,
                setNotExitForNotVistingDate, null);
        return date;

    }

    /**
     * Cleanroom version: the batch ID, container and sterilization date are passed through, and
     * route -999 is used.
     */
    public Date processCompleteSoilCount(SoilCount soilCount, boolean futureDeliveryDate, long cleanroomBatchID,
                                         String customerContainer, boolean setNotExitForNotVistingDate, Date requiredSterilizationDate) throws ServerArchipelException {
        boolean recordOnSiteInventory = false;
        try {
            recordOnSiteInventory = AppServer.getInstance().getBooleanSettingValue(getActualBusinessUnit().getPlant(),
                    "RECORDONSITEINVENTORY");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        Date date = processCompleteSoilHeader(-999L, soilCount, recordOnSiteInventory, futureDeliveryDate,
                false, cleanroomBatchID, customerContainer, setNotExitForNotVistingDate, requiredSterilizationDate);
        return date;
    }

    public Date processCompleteSoilHeader(long routeID, SoilHeader soilHeader, boolean recordOnSiteInventory,
                                          boolean setNotExitForNotVistingDate) throws ServerArchipelException {
        // Defaults: no future delivery date, cleanroom batch -1, no container and no sterilization
        // date.
        return processCompleteSoilHeader(routeID, soilHeader, recordOnSiteInventory, false, -1L,
                null, setNotExitForNotVistingDate, null);
    }

    public Date processCompleteSoilHeader(boolean isFromRouteAssistant, long routeID, SoilHeader soilHeader,
                                          boolean recordOnSiteInventory, boolean setNotExitForNotVistingDate)
            throws ServerArchipelException {
        // Same defaults, passing isFromRouteAssistant through.
        return processCompleteSoilHeader(routeID, soilHeader, recordOnSiteInventory, false,
                isFromRouteAssistant, -1L, null, setNotExitForNotVistingDate, null);
    }

    /**
     * Books only what changed since the last processing of a bag tag count: keypad 12 processed 8
     * gives 4 soil. Lines with no change are skipped; processed counts are then raised to the
     * current counts and, when the stop has no bags left, the stop and route control are closed.
     */
    public void processCompleteSoilHeaderBagTag(long routeID, SoilCount soilHeader, boolean recordOnSiteInventory, long customerID) throws ServerArchipelException {
        long dipID = soilHeader.getDistributionPoint().getID();
        if (soilHeader.getBagTag() != null) {
            pdBagTag.load(soilHeader.getBagTag());
        }
        SoilCountLine soilLine;
        ArrayList soilLines = soilHeader.getAllSoilLines();
        if (soilLines != null && soilLines.size() > 0) {
            int M_SoilCount, M_CleanReturn, M_HeavySoil;
            Iterator itl = soilLines.iterator();
            l1:
            while (itl.hasNext()) {
                soilLine = (SoilCountLine) itl.next();
                pdSoilCountLine.load(soilLine);
                M_SoilCount = soilLine.getCountKeyPad() - soilLine.getProcessedSoilCount();
                if (M_SoilCount == -999) {
                    M_SoilCount = 0;
                }
                M_HeavySoil = soilLine.getCountHeavySoil() - soilLine.getProcessedHeavySoil();
                M_CleanReturn = soilLine.getCountCleanReturn() - soilLine.getProcessedCleanReturn();
                if (M_SoilCount == 0 && M_HeavySoil == 0 && M_CleanReturn == 0) {
                    continue l1;
                }
                // The three deltas are summed for history, returned quantity and on-site
                // inventory, but written as separate variation subtypes.
                int qtySoil = M_SoilCount + M_HeavySoil + M_CleanReturn;
                try {
                    writeUpdateSoilHistory(soilHeader, soilLine, customerID, dipID, qtySoil, 0, M_HeavySoil, M_CleanReturn, 0);
                } catch (Exception e) {
                    ExceptionHandlerServer.handle(e);
                }
                // Unlike the soil ticket path, the inactive product list row and the delivery
                // variations are both updated.
                long plpcID = pdProductListPerCustomer.getMostRecentInactivePLPC(customerID,
                        soilLine.getProduct().getID(), soilLine.getSizeDefinition().getID(),
                        soilLine.getFinishingMethod().getID(), soilHeader.getCountDate());
                if (plpcID > -1) {
                    ProductListPerCustomer plpc = new ProductListPerCustomer(plpcID);
                    pdProductListPerCustomer.loadInfo(plpc);
                    plpc.setQuantityReturned(plpc.getQuantityReturned() + qtySoil);
                    pdProductListPerCustomer.storeInfo(plpc);
                }
                try {
                    writeDeliveryVariationsSoilCountBagTag(soilHeader, soilLine, M_SoilCount, M_HeavySoil, M_CleanReturn);
                } catch (Exception e) {
                    ExceptionHandlerServer.handle(e);
                }
                //Record on site inventory adjustment
                if (recordOnSiteInventory && qtySoil != 0) {
                    try {
                        pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(
                                soilHeader.getCountDate(), customerID, dipID, soilLine.getProduct().getID(),
                                soilLine.getSizeDefinition().getID(), soilLine.getFinishingMethod().getID(),
                                4//origin
                                , null, -qtySoil);
                    } catch (Exception e) {
                        ExceptionHandlerServer.handle(e);
                    }
                }
            }
        }

        // Updating the processed counts
        SoilCountLine scl;
        // Every line, changed or not, is marked as updated with processed counts equal to current
        // counts, so the next run sees zero deltas; an unset keypad count is stored as 0.
        Iterator it = soilHeader.getAllSoilLines().iterator();
        while (it.hasNext()) {
            scl = (SoilCountLine) it.next();
            scl.setProcessedSoilCount(scl.getCountKeyPad() == -999 ? 0 : scl.getCountKeyPad());
            scl.setProcessedHeavySoil(scl.getCountHeavySoil());
            scl.setProcessedCleanReturn(scl.getCountCleanReturn());
            scl.setDbFlag('U');
        }

        try {
            pdSoilCountLine.storeAll(soilHeader.getID(), soilHeader.getAllSoilLines());
        } catch (RecordChangedException ex) {
            // When another session changed the lines, they are reloaded and merged into the
            // header's lines instead of being stored.
            ArrayList newSoilCountLines = pdSoilCountLine.loadAll(soilHeader.getID());
            BillingService.reloadSoilLines(newSoilCountLines, soilHeader.getAllSoilLines(), soilHeader, 0, true);
        }
        if (soilHeader.getBagTag() != null) {
            BagTag bt = soilHeader.getBagTag();
            // The bag tag gets status 1; once no bag is attached to its stop, the stop gets
            // sorting status 3 and its route control soil count status 3.
            pdBagTag.updateColumn("BAGTAG", "STATUS", bt.getID(),
                    Integer.valueOf(1));
            if (bt.getStop() != null) {
                int nrBags = pdBagTag.getNumberOfBagsAttachedToStop(bt.getStop().getID());
                if (nrBags == 0) {
                    pdStop.updateColumn("STOP", "SORTINGSTATUS", bt.getStop().getID(),
                            Integer.valueOf(3));
                    if (bt.getStop().getRouteControl() != null) {
                        RouteControl routeControl = bt.getStop().getRouteControl();
                        pdRouteControl.updateColumn("ROUTECONTROL", "SOILCOUNTSTATUS", routeControl.getID(),
                                Integer.valueOf(3));
                        pdRouteControl.loadInfo(routeControl);
                        pdRoute.loadInfo(routeControl.getRoute());
                        if (routeControl.getRoute().getDriver() != null) {
                            pdEmployee.loadInfo(routeControl.getRoute().getDriver());
                        }
                        int settingRouteControl = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(),
                                "ROUTECONTROLCREATION");
                        // Same next-week creation as for soil tickets: dates move 7 days from the
                        // original driving date, statuses reset and totals zeroed; an existing row
                        // is ignored.
                        if (settingRouteControl == 3 || settingRouteControl == 4) {
                            // create the route control for the same route one week later
                            routeControl.setDrivingDate(ABSUtil.getDatePlusDays(routeControl.getOriginalDrivingDate(), 7));
                            routeControl.setOriginalDrivingDate(ABSUtil.getDatePlusDays(routeControl.getOriginalDrivingDate(),
                                    7));
                            routeControl.setDriver(routeControl.getRoute().getDriver());
                            routeControl.setPackingstatus(1);
                            routeControl.setSettlementstatus(1);
                            routeControl.setSoilcountstatus(1);
                            routeControl.setInvoicesGenStatus(1);
                            routeControl.setSoilTicketPrinted(false);
                            routeControl.setRouteListPrinted(false);
                            routeControl.setStartTime(null);
                            routeControl.setReturnDate(null);
                            routeControl.setReturnTime(null);
                            routeControl.setTotalChargePreBilled(0);
                            routeControl.setTotalChargeMinusAdj(0);
                            routeControl.setTotalChargePlusAdj(0);
                            routeControl.setTotalChargeUndelivered(0);
                            routeControl.setTotalChargePayThisAmnt(0);
                            routeControl.setTotalCodPreBilled(0);
                            routeControl.setTotalCodMinusAdj(0);
                            routeControl.setTotalCodPlusAdj(0);
                            routeControl.setTotalCodUndelivered(0);
                            routeControl.setTotalCodPayThisAmnt(0);
                            routeControl.setTotalCodDelayed(0);
                            routeControl.setTotalCashCollected(0);
                            routeControl.setVoucherAmount(0);
                            routeControl.setOverageAmount(0);
                            routeControl.setTotalChargeCollections(0);
                            routeControl.setPocketPCStatus(0);
                            routeControl.setStraightEvenReturnStatus(0);
                            try {
                                pdRouteControl.create(routeControl, false);
                            } catch (UniqueConstrainedException e) {
                                // Do nothing
                            }
                        }
                    }
                }
            }
        }
    }


	/**
	 * Complete soil header settlement/soilcount
	 * 
	 * @param recordOnSiteInventory if this is true, on-site inventory adjustments are recorded for each soil line
	 * @return the delivery date of the last delivery variation written, or null
	 */
	public Date processCompleteSoilHeader(long routeID, SoilHeader soilHeader, boolean recordOnSiteInventory, boolean futureDeliveryDate, 
			long cleanroomBatchID, String customerContainer, boolean setNotExitForNotVistingDate, Date requiredSterilizationDate) throws ServerArchipelException {
		// Passes isFromRouteAssistant as false.
		return processCompleteSoilHeader(routeID,soilHeader,recordOnSiteInventory,
				futureDeliveryDate, false,cleanroomBatchID, customerContainer, setNotExitForNotVistingDate, requiredSterilizationDate);
	}

	/**
	 * Complete soil header settlement/soilcount
	 * 
	 * @param recordOnSiteInventory if this is true, on-site inventory adjustments are recorded for each soil line
	 * @param isFromRouteAssistant use the plant of the given route instead of the plant of the actual business unit
	 * @return the delivery date of the last delivery variation written, or null
	 */
	public Date processCompleteSoilHeader(long routeID, SoilHeader soilHeader, boolean recordOnSiteInventory, boolean futureDeliveryDate,
			boolean isFromRouteAssistant, long cleanroomBatchID, String customerContainer, boolean setNotExitForNotVistingDate, Date requiredSterilizationDate) throws ServerArchipelException {
		// date is the delivery date of the last variation written, or null. bkrouteID keeps the
		// passed route because routeID may be replaced by a found route for a line.
		Date date=null;
		long sizeStarID=0;
		int qtyAbused=0;
		int qtyCounted=0;
		long bkrouteID=routeID;
		long plantIdOfRoute =0;
		if(routeID>0) {
			// The plant of the passed route is used instead of the actual business unit's plant
			// when called from the route assistant.
			plantIdOfRoute = HelperService.getIDByCode("ROUTE","ROUTE_ID","PLANT_ID", Long.valueOf(routeID));
		}

		String referenceNumberUnrelatedLoan=null;
		String referenceNumber=null;
		long customerID=-1;
		long dipID=-1;
		long deptID=-1;
		long currencyID=-1;
		Currency currency=null;

		sizeStarID=pdSizeDefinition.getSizeStarID();

		int ssDelVarDateDetermination = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "DELVARDATEDETERMINATION");

		// Soil tickets take customer, ticket number as reference, the loan reference from the
		// ticket's invoice and the last point of the last department; soil counts take the count's
		// point and its customer and keep a null reference.
		if(soilHeader instanceof SoilTicket) {
			InvoiceHeader ih=pdInvoiceHeader.getInvoiceHeaderByNumber(((SoilTicket)soilHeader).getInvoiceNumber());
			referenceNumberUnrelatedLoan=ih!=null?ih.getSplitUpDesc():null;
			referenceNumber=String.valueOf(((SoilTicket)soilHeader).getSoilTicketNumber());
			customerID=((SoilTicket)soilHeader).getCustomer().getID();  

			dipID=pdCustomer.getLastDistibutionOfLastDepartment(customerID);
		}
		if(soilHeader instanceof SoilCount) {
			dipID=((SoilCount)soilHeader).getDistributionPoint().getID();
			customerID=pdDistributionPoint.getCustomerOfDistributionPoint(dipID);
		}

		ArrayList al=soilHeader.getAllSoilLines();
		if(al!=null&&al.size()>0) {
			Iterator itl=al.iterator();
			while(itl.hasNext()) {
				SoilLine soilLine=(SoilLine)itl.next();

				// -999 means not entered; a line is processed when counted, abused, rejected or
				// shortage is not 0. qtySoil is counted plus abused: 8 counted and 1 abused give
				// 9.
				qtyCounted=soilLine.getCounted()==-999?0:soilLine.getCounted();
				qtyAbused=soilLine.getAbused()==-999?0:soilLine.getAbused();

				if(qtyCounted != 0 || qtyAbused != 0 || soilLine.getRejectedTyped() != 0 || soilLine.getShortageTyped() != 0) {
					int qtySoil=qtyCounted+qtyAbused;

					try {
						//soil history
						writeUpdateSoilHistory(soilHeader, soilLine, customerID, dipID, qtySoil, qtyAbused, 0, 0, 0);
					} catch (Exception e) {
						ExceptionHandlerServer.handle(e);
					}

					//product list per customer
					if(!soilLine.isUnrelatedLoan()) {
						// On an inactive product list row only the counted quantity is returned, 8
						// in the example, and no delivery variation is written.
						long plpcID=pdProductListPerCustomer.getMostRecentInactivePLPC(customerID,soilLine.getProduct().getID(),soilLine.getSizeDefinition().getID(),
								soilLine.getFinishingMethod().getID(),soilHeader.getCountDate());
						if(plpcID>-1) {
							ProductListPerCustomer plpc=new ProductListPerCustomer(plpcID);
							pdProductListPerCustomer.loadInfo(plpc);
							plpc.setQuantityReturned(plpc.getQuantityReturned()+qtyCounted);
							pdProductListPerCustomer.storeInfo(plpc);
						} else {
							// The variation's base date is today for soil counts and the route
							// control driving date for soil tickets.
							Date date2=new Date(System.currentTimeMillis());
							if(soilHeader instanceof SoilTicket) {
								RouteControl routedata = ((SoilTicket)soilHeader).getRouteControl();
								pdRouteControl.loadInfo(routedata);
								date2=routedata.getDrivingDate();
							}

							try {							
								// routeID is restored for every line because a found route may
								// have replaced it for the previous line.
								routeID=bkrouteID;
								DeliveryVariations dvSoilCount=writeDeliveryVariationsSoilCount(soilHeader, soilLine, routeID,
										sizeStarID,qtySoil,qtyAbused,date2, futureDeliveryDate, isFromRouteAssistant, 0,
										ssDelVarDateDetermination, cleanroomBatchID, setNotExitForNotVistingDate);

								date=dvSoilCount.getDeliveryDate();

								Route route = null;
								int settingRouteControl = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "ROUTECONTROLCREATION");

								// With ROUTECONTROLCREATION 3 or 4, or a cleanroom batch, the
								// route delivering on the new delivery date is found: by route
								// stop when a route was passed, otherwise from the customer's
								// delivery schemes.
								if(settingRouteControl==3||settingRouteControl==4 || cleanroomBatchID > 0){
									RouteStop routeStop = null;

									if(routeID>0) {
										route=new Route(routeID);
										routeStop = pdRouteStop.getRouteStopForCustomerForDate(customerID,date,-1,(isFromRouteAssistant?plantIdOfRoute:getActualBusinessUnit().getPlant().getID()));
									}
									else {
										DeliverySchemeProcedures deliverySchemesProcedures =  Main.getBean(DeliverySchemeProcedures.class);
										routeStop = deliverySchemesProcedures.getRouteStopForCustomer(date,customerID,-1,getActualBusinessUnit().getPlant(),0);
									}

									if(routeStop!=null) {									
										route=routeStop.getRoute();
									}
		
									if(route!=null) {											
										pdRoute.loadInfo(route);
				
										if(route.getDriver()!=null) {													
											pdEmployee.loadInfo(route.getDriver());
										}
										
										routeID=route.getID();
		
										// With ROUTECONTROLCREATION 3 or 4 a route control is
										// created for the found route and delivery date when none
										// exists.
										if(settingRouteControl==3||settingRouteControl==4) {
											RouteControl rc=null;
											if(routeID>0) {
												rc=pdRouteControl.getRouteControlForRouteAndDate(routeID,date);
											}
											if(routeID>0&&rc==null) {
												rc = PackingNoteGenerator.createNewRouteControl(session, pdRouteControl, route, date, (isFromRouteAssistant?new Plant(plantIdOfRoute):route.getPlant()),1,true);
											}
										}
									}
								}

								// Cleanroom content is recorded only for soil counts in a batch
								// whose line has a product list entry.
								if(cleanroomBatchID > 0 && soilHeader instanceof SoilCount && ((SoilCountLine)soilLine).getPlpc() != null) {
									processingForCleanroomBatch(soilHeader, cleanroomBatchID, customerContainer, 
											(SoilCountLine)soilLine, qtySoil, dvSoilCount, route, requiredSterilizationDate, customerID);
								}
							}
							catch(Exception e) {
								ExceptionHandlerServer.handle(e);
							}
						}

					}

					//Unrelated loan
					if(soilLine.isUnrelatedLoan()) {
						// Unrelated loans get qtySoil plus qtyAbused, with the invoice's split-up
						// description as reference for soil tickets.
						try {
							pdUnrelatedLoan.processUnrelatedLoan(customerID,soilLine.getProduct().getID(),soilLine.getSizeDefinition().getID(),
									(qtySoil+qtyAbused),referenceNumberUnrelatedLoan,"returnedqty",true, soilHeader.getCountDate());
						} catch (Exception e) {
							ExceptionHandlerServer.handle(e);
						}
					}

					//On-site inventory
					if(recordOnSiteInventory&&(qtyCounted+qtyAbused)!=0) {
						// On-site adjustments: origin 4 for counted plus abused, 10 for shortages
						// and 11 for rejects, each booked negative.
						try {
							pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(soilHeader.getCountDate(), customerID, dipID,
									soilLine.getProduct().getID(), soilLine.getSizeDefinition().getID(),
									soilLine.getFinishingMethod().getID(), 4, referenceNumber, -(qtyCounted+qtyAbused));
						} catch (Exception e) {
							ExceptionHandlerServer.handle(e);
						}
					}

					if(recordOnSiteInventory&&soilLine.getShortageTyped()!=0) {
						try {
							pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(soilHeader.getCountDate(), customerID, dipID,
									soilLine.getProduct().getID(), soilLine.getSizeDefinition().getID(),
									soilLine.getFinishingMethod().getID(),
									10, referenceNumber, -soilLine.getShortageTyped());
						} catch (Exception e) {
							ExceptionHandlerServer.handle(e);
						}
					}

					if(recordOnSiteInventory&&soilLine.getRejectedTyped()!=0) {
						try {
							pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(soilHeader.getCountDate(), customerID, dipID,
									soilLine.getProduct().getID(), soilLine.getSizeDefinition().getID(),
									soilLine.getFinishingMethod().getID(),
									11, referenceNumber, -soilLine.getRejectedTyped());
						} catch (Exception e) {
							ExceptionHandlerServer.handle(e);
						}
					}

					//look up department and currency for shortages and rejects
					if(soilLine.getShortageTyped()+soilLine.getRejectedTyped()>0) {

						if(deptID==-1) {
							deptID=HelperService.getIDByCode("DISTRIBUTIONPOINT","DISTRIBUTIONPOINT_ID","DEPARTMENT_ID", Long.valueOf(dipID));
						}
						if(currencyID==-1) {
							currency = pdCustomer.getCustomerCurrency(customerID);
							currencyID=currency!=null?currency.getID():-1;
						}
					}
				}
			}
		}

		//update stops --
		if(soilHeader instanceof SoilCount) {
			// For soil counts the stops of the distribution point are updated once all lines are
			// done.
			pdStop.updateStopsForCompleteSoilCount(dipID);
		}
		//-- End update stops

		return date;
	}

	/**
	 * Finds or creates the batch customer row for this point, delivery date and route, then adds
	 * the soiled quantity to the matching content row.
	 */
	public void processingForCleanroomBatch(SoilHeader soilHeader, long cleanroomBatchID, String customerContainer,
			SoilCountLine soilLine, int qtySoil, DeliveryVariations dvSoilCount, Route route, Date requiredSterilizationDate, long customerID) throws ServerArchipelException {
		CleanroomBatchCustomer cleanroomBatchCustomer = createOrUpdateCleanroomBatchCustomer(soilHeader, cleanroomBatchID, dvSoilCount, route, requiredSterilizationDate);
		createOrUpdateCleanroomBatchCountContent(soilHeader, customerContainer, soilLine, qtySoil, dvSoilCount, requiredSterilizationDate, customerID, cleanroomBatchCustomer);
	}

	/**
	 * Content rows are unique by product, size, finishing, batch customer and container. A new row
	 * gets quantity, variation (when stored), workstation, soil weight and soil count; an existing
	 * row has the quantity added, e.g. 4 and 6 give 10.
	 */
	public void createOrUpdateCleanroomBatchCountContent(SoilHeader soilHeader, String customerContainer, SoilCountLine soilLine, int qtySoil, DeliveryVariations dvSoilCount, Date requiredSterilizationDate, long customerID, CleanroomBatchCustomer cleanroomBatchCustomer) throws ServerArchipelException {
		CleanroomBatchCountContent cleanroomBatchCountContent = new CleanroomBatchCountContent();
		cleanroomBatchCountContent.setProductLink(new ProductLink(soilLine.getProduct().getID()));
		cleanroomBatchCountContent.setSizeDefinitionLink(new SizeDefinitionLink(soilLine.getSizeDefinition().getID()));
		cleanroomBatchCountContent.setFinishingMethod(soilLine.getFinishingMethod());
		cleanroomBatchCountContent.setCleanroomBatchCustomer(cleanroomBatchCustomer);
		cleanroomBatchCountContent.setCustomerContainer(customerContainer);
		cleanroomBatchCountContent.setID(pdCleanroomBatchCountContent.getUnique(cleanroomBatchCountContent));
		requiredSterilizationDate = verifyIfSterilizationDateIsRequired(soilLine, requiredSterilizationDate, customerID);
		if(cleanroomBatchCountContent.getID()<=0) {
			cleanroomBatchCountContent.setQuantity(qtySoil);
			cleanroomBatchCountContent.setDeliveryVariations(dvSoilCount.getID() > 0 ? dvSoilCount : null);
			cleanroomBatchCountContent.setEntryWorkstation(session.getWorkstation());
			cleanroomBatchCountContent.setProductWeight(soilLine.getPlpc().getSoilWeight());
			cleanroomBatchCountContent.setSoilCount((SoilCount)soilHeader);
			if(requiredSterilizationDate != null) {
				cleanroomBatchCountContent.setRequiredSterilizationDate(requiredSterilizationDate);
			}
			pdCleanroomBatchCountContent.create(cleanroomBatchCountContent);
		}
		else {
			pdCleanroomBatchCountContent.updateByAddingToColumn("CLEANROOMBATCHCOUNTCONTENT", "CLEANROOMBATCHCOUNTCONTENT_ID", cleanroomBatchCountContent.getID(), "QUANTITY", qtySoil);
			if(requiredSterilizationDate != null) {
				pdCleanroomBatchCountContent.updateColumn("CLEANROOMBATCHCOUNTCONTENT", "REQUIREDSTERILIZATIONDATE", cleanroomBatchCountContent.getID(), requiredSterilizationDate);
			}
		}
	}

	/**
	 * A given sterilization date is kept only when the customer's product list requires
	 * sterilization for this product; otherwise null is returned and no date is written.
	 */
	public Date verifyIfSterilizationDateIsRequired(SoilCountLine soilLine, Date requiredSterilizationDate, long customerID) throws ServerArchipelException {
		if(requiredSterilizationDate != null) {
			boolean sterilizationDateRequired = pdProductListPerCustomer.isSterilizationRequired(customerID, soilLine.getProduct().getID(), soilLine.getSizeDefinition().getID(), 
					soilLine.getFinishingMethod().getID(), false);
			if(sterilizationDateRequired == false) {
				return null;
			}
		} 
		return requiredSterilizationDate;
	}

	/**
	 * The returned object has its ID set only when an existing row was found; a newly created row
	 * is passed on with its ID as the create left it.
	 */
	public CleanroomBatchCustomer createOrUpdateCleanroomBatchCustomer(SoilHeader soilHeader, long cleanroomBatchID, DeliveryVariations dvSoilCount, Route route, Date requiredSterilizationDate) throws ServerArchipelException {
		CleanroomBatchCustomer cleanroomBatchCustomer = new CleanroomBatchCustomer();
		cleanroomBatchCustomer.setCleanroomBatch(new CleanroomBatch(cleanroomBatchID));
		cleanroomBatchCustomer.setDistributionPoint(((SoilCount)soilHeader).getDistributionPoint());
		cleanroomBatchCustomer.setDeliveryDate(dvSoilCount.getDeliveryDate());
		cleanroomBatchCustomer.setDeliveryRoute(route);
		cleanroomBatchCustomer.setID(pdCleanroomBatchCustomer.getUnique(cleanroomBatchCustomer));
		if(requiredSterilizationDate != null) {
			cleanroomBatchCustomer.setRequiredSterilizationDate(requiredSterilizationDate);
		}
		if(cleanroomBatchCustomer.getID()<=0) {
			pdCleanroomBatchCustomer.create(cleanroomBatchCustomer);
		}
		return cleanroomBatchCustomer;
	}

	//history
	protected void writeUpdateSoilHistory(SoilHeader soilHeader, SoilLine soilLine, long customerID, long dipID, int qtySoil, int qtyAbused, int qtyHeavySoil, int qtyCleanReturn, int qtyLoss) throws Exception {
		// Soil history is one row per customer, point, product, size, process business unit,
		// receiving day and invoice business unit; quantities are added to an existing row.
		// Receiving date is the invoice date for tickets and the count date for counts.
		SoilHistory soilHistory = new SoilHistory();
		Date receivingDate=null;
		if(soilHeader instanceof SoilTicket)
			receivingDate=((SoilTicket)soilHeader).getInvoiceDate();
		if(soilHeader instanceof SoilCount)
			receivingDate=soilHeader.getCountDate();
		int dayNumber=ABSUtil.getABSDayOfWeek(receivingDate);
		int weekNumber=ABSUtil.getWeekNumber(receivingDate);
		int yearNumber=ABSUtil.getYearNumberOfWeek(receivingDate);

		soilHistory.setCustomerLink(new CustomerLink(customerID));
		soilHistory.setDistributionPoint(new DistributionPoint(dipID));
		soilHistory.setProductLink(new ProductLink(soilLine.getProduct().getID()));
		soilHistory.setSizeDefinitionLink(new SizeDefinitionLink(soilLine.getSizeDefinition().getID()));
		soilHistory.setProcessBusinessUnit(new BusinessUnit(soilHeader.getProcessBusinessUnit().getID()));
		soilHistory.setReceivingDate(receivingDate);
		soilHistory.setYear(yearNumber);
		soilHistory.setWeek(weekNumber);
		soilHistory.setDayNumber(dayNumber);

		soilHistory.setInvoiceHeader(null);
		if(soilHeader instanceof SoilCount) {
			if(((SoilCount)soilHeader).getBagTag() != null) {
				soilHistory.setBagTag(((SoilCount)soilHeader).getBagTag());
			}
		}

		// The invoice business unit for the customer's product is used when there is one, else the
		// process business unit.
		long invoiceBusinessUnitID = pdCustomerActivities.getInvoiceBUForCustProduct(soilHistory.getCustomerLink().getID(),soilHistory.getProductLink().getID(),soilHistory.getProcessBusinessUnit().getID());
		if(invoiceBusinessUnitID > 0){				
			soilHistory.setInvoiceBusinessUnit(new BusinessUnit(invoiceBusinessUnitID));
		}
		else{				
			soilHistory.setInvoiceBusinessUnit(soilHistory.getProcessBusinessUnit());
		}

		SoilHistory soilHistoryOLD = null;
		soilHistoryOLD=pdSoilHistory.getUnique(soilHistory, true);

		// ID -1 means no row yet: quantities are written as given. Otherwise the old quantities
		// are added, e.g. soil 5 plus 3 gives 8.
		if(soilHistoryOLD.getID()==-1) {
			soilHistory.setQuantitySoil(qtySoil);
			soilHistory.setQuantityAbused(qtyAbused);
			soilHistory.setQuantityHeavySoil(qtyHeavySoil);
			soilHistory.setQuantityCleanReturn(qtyCleanReturn);
			soilHistory.setQuantityLoss(qtyLoss);			
		} else {
			soilHistory.setID(soilHistoryOLD.getID());
			soilHistory.setQuantityAbused(soilHistoryOLD.getQuantityAbused() + qtyAbused);
			soilHistory.setQuantitySoil(soilHistoryOLD.getQuantitySoil() + qtySoil);
			soilHistory.setQuantityHeavySoil(soilHistoryOLD.getQuantityHeavySoil() + qtyHeavySoil);
			soilHistory.setQuantityCleanReturn(soilHistoryOLD.getQuantityCleanReturn() + qtyCleanReturn);
			soilHistory.setQuantityLoss(soilHistoryOLD.getQuantityLoss() + qtyLoss);
		}

		try {
			if(soilHistoryOLD.getID()==-1)
				pdSoilHistory.create(soilHistory, false);
			else
				pdSoilHistory.store(soilHistory);
		} catch (UniqueConstrainedException ex) {
			// a record with the same unique fields already exists, so store instead of create
			if(soilHistoryOLD.getID()==-1) {												
				// When create hits the unique constraint because another row appeared since the
				// lookup, that row is read again and this call's quantities are added to it.
				soilHistoryOLD=pdSoilHistory.getUnique(soilHistory, true);
				soilHistory.setID(soilHistoryOLD.getID());
				soilHistory.setQuantityAbused(soilHistoryOLD.getQuantityAbused() + qtyAbused);
				soilHistory.setQuantitySoil(soilHistoryOLD.getQuantitySoil() + qtySoil);
				soilHistory.setQuantityHeavySoil(soilHistoryOLD.getQuantityHeavySoil() + qtyHeavySoil);
				soilHistory.setQuantityCleanReturn(soilHistoryOLD.getQuantityCleanReturn() + qtyCleanReturn);
				soilHistory.setQuantityLoss(soilHistoryOLD.getQuantityLoss() + qtyLoss);
				pdSoilHistory.store(soilHistory);					
			}
		}
	}


    /**
     * Writes the delivery variations of one soil line and returns a copy of the soil variation as
     * it was before shortages and rejects reused it. The delivery date is derived from
     * DELVARDATEDETERMINATION or the line's exchange method, then the quantities go out as soil
     * (subtype 1), shortage (2), reject (3), abused (0) and loss (6, tickets only).
     */
    protected DeliveryVariations writeDeliveryVariationsSoilCount(SoilHeader soilHeader, SoilLine soilLine, long routeID, long sizeStarID, int qtySoil, int qtyAbused,
                                     Date drivingDate, boolean futureDeliveryDate, boolean isFromRouteAssistant, int qtyLoss, int ssDelVarDateDetermination, long cleanroomBatchID,
                                     boolean setNotExitForNotVistingDate)
            throws Exception {
        Date date = null;
        String errorMessage = "";
        DeliveryVariations dvSoilCountCopy = new DeliveryVariations();
        try {
            Date currentDate = new Date(System.currentTimeMillis());
            Calendar cal = Calendar.getInstance();
            DeliveryVariations dvSoilCount = new DeliveryVariations();
            DeliveryVariations dvReplacement = new DeliveryVariations();
            //Added for the soil count
            long dipID = -1;
            long customerID = -1;
            long delPointID = -1;
            long departmentID = -1;
            String reference = null;
            Date dvDate = null; // Invoice date for soil ticket and count date for soil count
            Date lastVisitDate = null; // Customer last visit for soil count exchange methods 1,2
            Route lastInRoute = null;

            DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
            try {
                // The module check result is kept in the field hasInternalCalc; a failure is
                // logged and leaves the earlier value.
                hasInternalCalc = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
            if (soilHeader instanceof SoilTicket) {
                // For soil tickets the reference is the ticket number and the base date the
                // invoice date.
                customerID = ((SoilTicket) soilHeader).getCustomer().getID();
                dipID = pdCustomer.getLastDistibutionOfLastDepartment(customerID);
                reference = String.valueOf(((SoilTicket) soilHeader).getSoilTicketNumber());
                dvDate = ((SoilTicket) soilHeader).getInvoiceDate();
            }
            long plantID = -1;
            long filterOnDeliverySchemeIdFromCpl = -1; // when a mat type is returned and it DEE scheme is defined, then filter on it.
            if (soilHeader instanceof SoilCount) {
                dipID = ((SoilCount) soilHeader).getDistributionPoint().getID();
                customerID = pdDistributionPoint.getCustomerOfDistributionPoint(dipID);
                // The point is loaded when its department is missing.
                if (((SoilCount) soilHeader).getDistributionPoint().getDepartment() == null) {
                    pdDistributionPoint.loadInfo(((SoilCount) soilHeader).getDistributionPoint());
                } //endif
                departmentID = ((SoilCount) soilHeader).getDistributionPoint().getDepartment().getID();
                reference =  ((SoilCount) soilHeader).getBatchNumber();
                dvDate = soilHeader.getCountDate();
                //check if the counted customer has visited in my dep activities - if not use the "last delivery date" for the delivery date
                if (((SoilCount) soilHeader).getDistributionPoint().getDeliveryPoint() == null) {
                    // The delivery point ID is only read here after a load when it was missing,
                    // and again below.
                    pdDistributionPoint.loadInfo(((SoilCount) soilHeader).getDistributionPoint());
                    delPointID = ((SoilCount) soilHeader).getDistributionPoint().getDeliveryPoint().getID();
                }
                // load the product when its type of merchandise is not known yet
                if (soilLine.getProduct().getTypeOfMerchandise() == 0) {
                    // The type of merchandise is needed for visit days and route lookups; 0 means
                    // it has not been loaded.
                    pdProduct.loadInfo(soilLine.getProduct());
                }
                boolean isVisited = false;
                try {
                    // When DELVARDATEDETERMINATION is 0, a customer visited on the count date
                    // still counts as not visited if that weekday is not one of its visit days for
                    // this type of merchandise.
                    isVisited = deliverySchemeProcedures.isCustomerVisitedOrHasMovedInStop(dvDate, customerID, true);
                    if (ssDelVarDateDetermination == 0) {
                        ArrayList custDays = pdCustomer.getVisitDaysOfCustomer(customerID, departmentID, soilLine.getProduct().getTypeOfMerchandise());
                        if (isVisited && custDays != null && custDays.size() > 0) {
                            int visitDay = ABSUtil.getABSDayOfWeek(dvDate);
                            if (!custDays.contains(visitDay)) {
                                isVisited = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, errorMessage);
                }
                // A count on a day the customer was not visited uses the last delivery date of the
                // header as base date, when there is one.
                if (!isVisited && soilHeader.getLastDeliveryDate() != null) {
                    dvDate = soilHeader.getLastDeliveryDate();
                }
                // With internal calc the plant of the product's processing unit is used, when
                // found; otherwise the plant of the header's process business unit.
                if (hasInternalCalc) {
                    BusinessUnit productProcessBU = pdCustomerActivities.getProductProcessingBUforInternal(customerID, soilLine.getProduct().getID());
                    if (productProcessBU != null) {
                        plantID = productProcessBU.getPlant().getID();
                    }
                } else {
                    plantID = pdPlant.getPlantForBusinessUnit(soilHeader.getProcessBusinessUnit().getID());
                }
                // For a return merchandise exchange with a DEE delivery scheme, the scheme with
                // the highest frequency on the standard delivery lines becomes the filter for
                // later date lookups; -1 means no filter.
                if (ProductListPerCustomer.isReturnMerchandiseForDeeDeliveryScheme(soilLine.getDelayedEvenExchange())) {
                    filterOnDeliverySchemeIdFromCpl = pdProductListPerCustomer.getHighestFreqDeliverySchemeIdFromSdl(
                            customerID, dipID, dvDate, soilLine.getProduct().getID(), soilLine.getSizeDefinition().getID(),
                            soilLine.getFinishingMethod().getID());
                }
                if( ((SoilCount) soilHeader).getDistributionPoint().getDeliveryPoint() != null)
                    delPointID = ((SoilCount) soilHeader).getDistributionPoint().getDeliveryPoint().getID();
                // The last route in and its date for the customer, before the base date, set
                // lastInRoute and lastVisitDate.
                ArrayList al = pdRoute.getLastInRouteAndRouteStopAndDateOfCustomer(customerID, dvDate, soilLine.getProduct().getTypeOfMerchandise(), delPointID, false, plantID, true, filterOnDeliverySchemeIdFromCpl);
                lastInRoute = (Route) al.get(0);
                lastVisitDate = (Date) al.get(1);
                // A soil count line whose product list entry has a location uses that location as
                // reference.
                if(soilLine instanceof SoilCountLine) {
                    SoilCountLine scl = (SoilCountLine) soilLine;
                    if(scl.getPlpc() != null && scl.getPlpc().getLocation() !=null &&scl.getPlpc().getLocation().length() > 0) {
                        reference = scl.getPlpc().getLocation();
                    }
                }
            }

            int maxDayNumber = -1;
            int actualDayNumber = -1;
            int dayNumber = ABSUtil.getABSDayOfWeek(dvDate);
            //Setting common for the two Delivery Variations, no ID is assigned here
            dvSoilCount.setDistributionPoint(new DistributionPoint(dipID));
            // Both variations get new objects holding only the IDs; soil gets origin 1 and subtype
            // 1, today as the default date, and the header's reference.
            dvSoilCount.setProduct(new Product(soilLine.getProduct().getID()));
            dvSoilCount.setSizeDefinition(new SizeDefinition(soilLine.getSizeDefinition().getID()));
            dvSoilCount.setFinishingMethod(new FinishingMethod(soilLine.getFinishingMethod().getID()));
            dvSoilCount.setOrigin(1);
            dvSoilCount.setSoilCountSubType(1);
            dvSoilCount.setFixedAmount(false);
            dvSoilCount.setProcessed(false);
            dvSoilCount.setPackingNote(null);
            dvSoilCount.setCauseNote(null);
            dvSoilCount.setUpdateRentQty(false);
            dvSoilCount.setAdjustmentReason(null);
            dvSoilCount.setDeliveryDate(currentDate);
            dvSoilCount.setReference(reference);

            // A cleanroom batch replaces the reference with the batch number.
            if (cleanroomBatchID > 0) {
                dvSoilCount.setCleanroomBatch(new CleanroomBatch(cleanroomBatchID));
                dvSoilCount.setReference(String.valueOf(pdCleanroomBatch.getNumber(cleanroomBatchID)));
            }

            PlantDepartment plantDep = null;
            // The plant department comes from the customer's product with internal calc from the
            // route assistant; otherwise the plant's default from the route assistant or the
            // workstation's.
            if (hasInternalCalc && isFromRouteAssistant) {
                plantDep = pdCustomerActivities.getCustProductPlantDepartForInternal(soilLine.getProduct().getID(), customerID);
            }
            if (plantDep == null) {
                if (isFromRouteAssistant) {
                    plantDep = pdPlantDepartment.getDefaultPlantDepartment(plantID);
                } else {
                    plantDep = session.getWorkstation().getPlantDepartment();
                }
            }
            dvSoilCount.setPlantDepartment(plantDep);
            dvSoilCount.setOldPlantDepartment(plantDep);
            if ((soilHeader instanceof SoilCount)) {
                dvSoilCount.setSoilCountDate(soilHeader.getCountDate());
            }

            // The replacement variation for abused and lost items uses origin 7 and the same plant
            // department.
            dvReplacement.setDistributionPoint(new DistributionPoint(dipID));
            dvReplacement.setProduct(new Product(soilLine.getProduct().getID()));
            dvReplacement.setSizeDefinition(new SizeDefinition(soilLine.getSizeDefinition().getID()));
            dvReplacement.setFinishingMethod(new FinishingMethod(soilLine.getFinishingMethod().getID()));
            dvReplacement.setOrigin(7);
            dvReplacement.setFixedAmount(false);
            dvReplacement.setProcessed(false);
            dvReplacement.setPackingNote(null);
            dvReplacement.setCauseNote(null);
            dvReplacement.setUpdateRentQty(false);
            dvReplacement.setAdjustmentReason(null);
            dvReplacement.setDeliveryDate(currentDate);
            dvReplacement.setReference(reference);
            dvReplacement.setPlantDepartment(plantDep);

            // With DELVARDATEDETERMINATION 1 the date comes from the unique item route for the
            // product list entry, found at the last visit date for counts or today for tickets,
            // falling back to the size star entry.
            if (ssDelVarDateDetermination == 1)
            {
                ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomerLoadInfo((soilHeader instanceof SoilCount) ? lastVisitDate :currentDate  , customerID, soilLine.getProduct().getID(), soilLine.getSizeDefinition().getID(), soilLine.getFinishingMethod().getID());
                if (plpc == null) {
                    plpc = pdProductListPerCustomer.getProductListPerCustomerLoadInfo((soilHeader instanceof SoilCount) ? lastVisitDate :currentDate, customerID, soilLine.getProduct().getID(), sizeStarID, soilLine.getFinishingMethod().getID());
                }
                long paramPlantID = pdCustomerActivities.getPlantIDForProcessingBUForPLPC(plpc.getID());
                UniqueItemRoute uir = pdUniqueItemRoute.determineDeliveryDateRouteSoil(paramPlantID, customerID, delPointID, departmentID, soilLine.getProduct().getTypeOfMerchandise(), dvDate,
                               plpc.getID(), dipID, "N", true);
                // A planned date before today is looked up again from that planned date.
                if (ABSUtil.compareSQLDates(uir.getPlannedOutDate(), currentDate) < 0) {
                    uir = pdUniqueItemRoute.determineDeliveryDateRouteSoil(paramPlantID, customerID, delPointID, departmentID, soilLine.getProduct().getTypeOfMerchandise(), uir.getPlannedOutDate(),
                       plpc.getID(), dipID, "N", true);
                }
                // A missing planned date is logged; the null date is handled by the fallback
                // further down.
                if (uir.getPlannedOutDate() == null)
                {
                    applicationAccessService.logNoPackdeterminedelivery(session, "NOPACKDETERMDELIVERY", Thread.currentThread().getStackTrace()[2], null);
                }
                dvSoilCount.setDeliveryDate(uir.getPlannedOutDate());
            } else {
                // Otherwise the line's exchange method chooses the date; tickets mostly use today
                // or the invoice date, counts the last visit date.
                int soilLineDelayedExchange = soilLine.getDelayedEvenExchange();
                switch (soilLineDelayedExchange) {
                    case 0: {
                        // Exchange commercially - the delivery date is the current date
                        dvSoilCount.setDeliveryDate(currentDate);
                        break;
                    }
                    // Methods 1 and 8 on counts take the next delivery date after the last visit;
                    // 1 starts one day later, 8 on the visit day itself.
                    case 1:
                    case 8: {
                        // Next delivery date          TODO delivery based on last visit date???
                        if (soilHeader instanceof SoilTicket) {
                            dvSoilCount.setDeliveryDate(currentDate);
                        }
                        if (soilHeader instanceof SoilCount) {
                            try
                            {
                                // method 1 starts the day after the last visit, method 8 on the last visit day
                                lastVisitDate = deliverySchemeProcedures.getNextDeliveryDate(ABSUtil.getDatePlusDays(lastVisitDate, (soilLine.getDelayedEvenExchange() == 1 ? 1 : 0)), customerID, departmentID, soilLine.getProduct().getTypeOfMerchandise(), true, filterOnDeliverySchemeIdFromCpl);
                            } catch (Exception ex) {
                                // Without setNotExitForNotVistingDate a failed lookup is rethrown;
                                // with it, the failure is logged and the last visit or today is
                                // used.
                                if (!setNotExitForNotVistingDate) {
                                    throw ex;
                                } else {
                                    ExceptionHandlerServer.addToLogOnly("lastVisitDate not use the next del date, for reason : " + ex.getMessage());
                                    if (lastVisitDate == null)
                                    {
                                        lastVisitDate = currentDate;
                                    }
                                }
                            }
                            if (lastVisitDate == null) {
                                lastVisitDate = currentDate;
                            }

                            dvSoilCount.setDeliveryDate(lastVisitDate);
                        }
                        break;
                    }

                    // Method 2: tickets use invoice date + 7; counts use the next day of the DEE
                    // scheme after the last visit when filtered, else last visit + 7.
                    case 2: {
                        // In a week        TODO delivery based on last visit date???
                        if (soilHeader instanceof SoilTicket) {
                            dvSoilCount.setDeliveryDate(ABSUtil.getDatePlusDays(dvDate, 7));
                        }
                        if (soilHeader instanceof SoilCount) {
                            if (filterOnDeliverySchemeIdFromCpl > 0) // a DEE delivery scheme is used: next visiting day of that scheme
                            {
                                Date nextVisitDate = currentDate;
                                try {
                                    nextVisitDate = deliverySchemeProcedures.getNextDeliveryDate(ABSUtil.getDatePlusDays(lastVisitDate, 1), customerID, departmentID, soilLine.getProduct().getTypeOfMerchandise(), true, filterOnDeliverySchemeIdFromCpl);
                                } catch (Exception ex) {
                                    ExceptionHandlerServer.addToLogOnly("lastVisitDate2 not use the next del date, for reason : " + ex.getMessage());
                                }
                                dvSoilCount.setDeliveryDate(nextVisitDate);
                            } else {
                                dvSoilCount.setDeliveryDate(ABSUtil.getDatePlusDays(lastVisitDate, 7));
                            }
                        }
                        break;
                    }
                    case 3: {
                        // Settlement
                        Product product = dvSoilCount.getProduct();
                        // Method 3 needs the product's type of merchandise to read the customer's
                        // delivery days.
                        pdProduct.loadInfo(product);
                        errorMessage = "\t\t" + res.getString("msgCompleteSoilTicket_12") + " ";

                        // maxDayNumber is the highest delivery day; actualDayNumber the highest
                        // day before the base date's weekday.
                        ArrayList customerDeliveryDays = pdCustomer.getAllDeliveryDays(customerID, product.getTypeOfMerchandise());
                        Iterator it = customerDeliveryDays.iterator();
                        while (it.hasNext()) {
                            Day day = (Day) it.next();
                            if (day.getID() > maxDayNumber) {
                                maxDayNumber = (int) day.getID();
                            }
                            if (day.getID() < dayNumber) {
                                if (actualDayNumber <= day.getID()) {
                                    actualDayNumber = (int) day.getID();
                                }
                            }
                        }
                        // With an earlier delivery day in the week, that weekday of the base week
                        // plus 10 days; otherwise the highest delivery day plus 7. Example: days 1
                        // and 4, base on day 5: day 4 of that week plus 10.
                        if (actualDayNumber < dayNumber && actualDayNumber > -1) {
                            cal.setTime(dvDate);
                            cal.set(Calendar.DAY_OF_WEEK, ABSUtil.fromABSToJavaDayOfWeek(actualDayNumber));
                            dvSoilCount.setDeliveryDate(ABSUtil.getDatePlusDays(new Date(cal.getTime().getTime()), 10));
                        } else {
                            cal.setTime(dvDate);
                            cal.set(Calendar.DAY_OF_WEEK, ABSUtil.fromABSToJavaDayOfWeek(maxDayNumber));
                            dvSoilCount.setDeliveryDate(ABSUtil.getDatePlusDays(new Date(cal.getTime().getTime()), 7));
                        }
                        break;
                    }
                    case 4: {
                        // Exchange method 4      Next customer delivery day after the "lastInRoute"
                        if (routeID == -999 && lastInRoute == null) {
                            // Method 4 without route and without a last route in throws a message
                            // naming customer, count date, delivery point and scheme; garment
                            // products without a garment delivery day get their own message.
                            Customer customer = new Customer(customerID);
                            pdCustomer.loadInfo(customer);
                            String deliverySchemeCode = null;
                            String deliveryPointCode = null;
                            try {
                                deliverySchemeCode  = (String)HelperService.getObjectByCode("deliveryscheme", "code", 1, new String[]{"deliveryscheme_id"}, new Object[]{filterOnDeliverySchemeIdFromCpl});
                                deliveryPointCode = (String)HelperService.getObjectByCode("deliverypoint", "code", 1, new String[]{"deliverypoint_id"}, new Object[]{delPointID});
                            }catch(ExhaustedResultSetException e) {
                                if (filterOnDeliverySchemeIdFromCpl < 0 && soilLine.getProduct().getTypeOfMerchandise() == 2 && !pdCustomerDeliveryScheme.existsDeliveryDayOfTypeOfMerchandise(customerID, 2)) {
                                    String msg = res.getString("msgFailed_to_find_GarmentDeliveryDay");
                                    throw new ServerArchipelException(msg);
                                }
                            }
                            if (soilLine.getProduct().getTypeOfMerchandise() == 2 && !pdCustomerDeliveryScheme.existsDeliveryDayOfTypeOfMerchandise(customerID, 2)) {
                                String msg = res.getString("msgFailed_to_find_GarmentDeliveryDay");
                                throw new ServerArchipelException(msg);
                            }
                            String msg = res.getString("msgCompleteSoilTicket_16") + " " + customer.getNumber() + " " + "/" + " " + soilHeader.getCountDate();
                            msg += ".\n" + (res.getString("msgCompleteSoilTicket_17_1") + " " + deliveryPointCode + " " + res.getString("msgCompleteSoilTicket_17_2") + " " + deliverySchemeCode + " " + res.getString("msgCompleteSoilTicket_17_3"));
                            String msg2 = msg + (plantID > 0?" PlantID=" + plantID:"");
                            throw new ServerArchipelException(msg, msg2);
                        }
                        // The last route in replaces the passed route ID.
                        if (lastInRoute != null) {
                            routeID = lastInRoute.getID();
                        }
                        Date nextDeliveryDate = pdDeliveryScheme.getDeliveryDateExchangeMethod4(routeID, customerID, delPointID, (soilHeader instanceof SoilCount) ? lastVisitDate : dvDate, cal, filterOnDeliverySchemeIdFromCpl);
                        // when the result lies before today and before dvDate, calculate again from dvDate
                        if (ABSUtil.compareSQLDates(nextDeliveryDate, currentDate) < 0 && ABSUtil.compareSQLDates(nextDeliveryDate, dvDate) < 0) {
                            // A date before both today and the base date is computed again from
                            // the base date.
                            nextDeliveryDate = pdDeliveryScheme.getDeliveryDateExchangeMethod4(routeID, customerID, delPointID, dvDate, cal, filterOnDeliverySchemeIdFromCpl);
                        }
                        dvSoilCount.setDeliveryDate(nextDeliveryDate);
                        break;
                    }
                    // Method 5 adds 14 days and method 6 adds 28 to the base date.
                    case 5: {
                        // In two weeks
                        dvSoilCount.setDeliveryDate(ABSUtil.getDatePlusDays(dvDate, 14));
                        break;
                    }
                    case 6: {
                         // In four weeks
                        dvSoilCount.setDeliveryDate(ABSUtil.getDatePlusDays(dvDate, 28));
                        break;
                    }
                    case 7: {
                        // Delivery scheme For returned materials
                        ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer((soilHeader instanceof SoilCount) ? lastVisitDate :currentDate, customerID, soilLine.getProduct().getID(), soilLine.getSizeDefinition().getID(), soilLine.getFinishingMethod().getID());
                        // Fall back to the productListPerCustomer record with the size star
                        if (plpc == null) {
                            // Method 7: the size star entry is used when none exists for the exact
                            // size; an entry with a DEE scheme gives the next date of that scheme,
                            // otherwise today for tickets or the last visit for counts.
                            plpc = pdProductListPerCustomer.getProductListPerCustomer((soilHeader instanceof SoilCount) ? lastVisitDate : currentDate, customerID, soilLine.getProduct().getID(), sizeStarID, soilLine.getFinishingMethod().getID());
                        }
                        if(plpc != null && plpc.getDeeDeliveryScheme() != null) {
                            //when exchange method 7 is set, then we obtain the delivery date from the delivery scheme defined
                            //in the plpc table
                            if (soilLine.getProduct().getTypeOfMerchandise() == 0) {
                                pdProduct.loadInfo(soilLine.getProduct());
                            }

                            boolean deliveryDaysUS = AppServer.getInstance().getBooleanSettingValue(
                                    getActualBusinessUnit().getPlant(),
                                    "DELIVERYDAYS_US" ) ;

                            Date deliveryDate  = null;

                            // DELIVERYDAYS_US uses the plant-based lookup from today for counts;
                            // otherwise the department-based lookup from the base date. Tickets
                            // use the driving date either way.
                            if ( deliveryDaysUS ) {
                                deliveryDate =
                                        deliverySchemeProcedures
                                                .getNextDeliveryDateAccordingToDeliveryScheme(
                                                        plpc.getDeeDeliveryScheme(),
                                                        getActualBusinessUnit().getPlant(),
                                                        customerID,
                                                        plpc,
                                                        soilLine.getProduct()
                                                                .getTypeOfMerchandise(),
                                                        (soilHeader instanceof SoilCount) ? currentDate : drivingDate
                                                );
                            } else {
                                deliveryDate =
                                        deliverySchemeProcedures
                                                .getNextDeliveryDateAccordingToDeliverySchemeAndDepartment(
                                                        plpc.getDeeDeliveryScheme(),
                                                        customerID,
                                                        soilLine.getProduct()
                                                                .getTypeOfMerchandise(),
                                                        (soilHeader instanceof SoilCount) ?  dvDate : drivingDate,
                                                        departmentID
                                                );
                            }

                            if(deliveryDate != null) {
                                dvSoilCount.setDeliveryDate(deliveryDate);
                            } else if(soilLine.getProduct().getTypeOfMerchandise() == 3){ //retry without type of merchandise
                                // Type 3 products with no date are retried without a type of
                                // merchandise.
                                if ( deliveryDaysUS ) {
                                    deliveryDate =
                                            deliverySchemeProcedures
                                                    .getNextDeliveryDateAccordingToDeliveryScheme(
                                                            plpc.getDeeDeliveryScheme(),
                                                            getActualBusinessUnit().getPlant(),
                                                            customerID,
                                                            plpc,
                                                            -1,
                                                            currentDate
                                                    );
                                } else {
                                    deliveryDate =
                                            deliverySchemeProcedures
                                                    .getNextDeliveryDateAccordingToDeliverySchemeAndDepartment(
                                                            plpc.getDeeDeliveryScheme(),
                                                            customerID,
                                                            -1,
                                                            dvDate,
                                                            departmentID
                                                    );
                                }


                                dvSoilCount.setDeliveryDate(deliveryDate);
                            }
                        } else {
                            if (soilHeader instanceof SoilTicket) {
                                dvSoilCount.setDeliveryDate(currentDate);
                            } else if (soilHeader instanceof SoilCount) {
                                dvSoilCount.setDeliveryDate(lastVisitDate);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            // when the delivery date is not in the future
            if (futureDeliveryDate && soilHeader instanceof SoilCount && ABSUtil.compareSQLDates(dvSoilCount.getDeliveryDate(), currentDate) <= 0) {
                // Find the next delivery date in the future
                    SoilCount soilCount = (SoilCount) soilHeader;
                    // A soil count wanting a future date that is today or earlier takes the next
                    // delivery date with a route stop from tomorrow.
                    Date deldate = contractService.getNextDeliveryDateWithRouteStop(ABSUtil.getDatePlusDays(currentDate, 1), soilCount.getDistributionPoint().getDepartment().getCustomer().getID(), soilCount.getDistributionPoint().getDepartment().getID(), 0, true, soilCount.getDistributionPoint().getDeliveryPoint().getID());
                    dvSoilCount.setDeliveryDate(deldate);
            }
            // In case the delivery date was not yet set (it was not possible to calculate it) use the current date or the last visit date
            if (dvSoilCount.getDeliveryDate() == null) {
                // Any date still null becomes today for tickets or the last visit date for counts.
                if (soilHeader instanceof SoilTicket) {
                    dvSoilCount.setDeliveryDate(currentDate);
                } else if (soilHeader instanceof SoilCount) {
                    dvSoilCount.setDeliveryDate(lastVisitDate);
                }
            }

         try
         {   // check if delivery scheme for new delvar
            // A missing setting is logged and disables the delivery scheme rule.
            soilCountCheckDelScheme   = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "SOILCOUNTCHECKDELSCHEME" );
         }
         catch(Exception exception) // the setting may be missing
         {
             ExceptionHandlerServer.handleWithLogOnly(exception, "Error getting system setting SOILCOUNTCHECKDELSCHEME");
            soilCountCheckDelScheme = 0;// the new logic will not be used if setting does not exist!
         }

         if(soilCountCheckDelScheme == 1)
         {
             // With SOILCOUNTCHECKDELSCHEME 1 the active scheme of the standard delivery line
             // gives the next date from the later of count date and today, when both scheme and
             // product list entry exist.
             long productID = dvSoilCount.getProduct().getID();
             long sizeDefinitionID = dvSoilCount.getSizeDefinition().getID();
             long finishingMethodID = dvSoilCount.getFinishingMethod().getID();
             long distributionPointID = dvSoilCount.getDistributionPoint().getID();
             // take current active scheme
             DeliveryScheme deliveryScheme  = pdStandardDeliveryLine.getDeliverySchemeByProductSizeDefinitionFinishingMethodDistributionPoint(
                     productID,
                     sizeDefinitionID,
                     finishingMethodID,
                     distributionPointID);

             ProductListPerCustomer productListPerCustomer = pdProductListPerCustomer.getProductListPerCustomer(date, customerID, productID);
             if(deliveryScheme!= null && productListPerCustomer != null)
             {

                 Date deliveryDate  =
                         deliverySchemeProcedures
                                 .getNextDeliveryDateAccordingToDeliveryScheme(
                                         deliveryScheme,
                                         dvSoilCount.getPlantDepartment().getPlant(),
                                         customerID,
                                         productListPerCustomer,
                                         pdProduct.getTypeOfMerchandise(productID),
                                         ABSUtil.getMaxDate(
                                                 soilHeader.getCountDate(),
                                                 new Date(System.currentTimeMillis())
                                         )
                                 );

                 dvSoilCount.setDeliveryDate(deliveryDate);
             }
         }
            // The replacement variation takes the final soil date.
            dvReplacement.setDeliveryDate(dvSoilCount.getDeliveryDate());

            // with a temporary delivery stop the delivery variations are marked as processed
            int ssAlwaysConsiderDelStopCPL   = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "ALWAYSCONSIDERDELSTOPCPL" );
            // With ALWAYSCONSIDERDELSTOPCPL 2 a temporary delivery stop on that date marks both
            // variations processed.
            if (ssAlwaysConsiderDelStopCPL ==2){
                boolean hasTempDeliveryStop = pdTemporaryDeliveryStop.hasTemporaryDeliveryStop(dvSoilCount.getProduct().getID(), dvSoilCount.getSizeDefinition().getID(),dvSoilCount.getFinishingMethod().getID(),dvSoilCount.getDistributionPoint().getID(), dvSoilCount.getDeliveryDate());
                if (hasTempDeliveryStop){
                    dvSoilCount.setProcessed(true);
                    dvReplacement.setProcessed(true);
                }
            }
            //Check for the TOP-UPS QuantityTypedSoil
            if (soilLine.getDelayedEvenExchange() != 0) {
                // Exchange method 0 writes no soil variation. A non-zero soil quantity is created,
                // or added to the existing row: existing 5 and new 3 store 8.
                if (qtySoil != 0) {
                    dvSoilCount.setAmount(qtySoil);

                    errorMessage = "\t\t\t" + res.getString("msgCompleteSoilTicket_13") + " ";
                    try {
                        // A phase-out conversion also writes the same variation for the
                        // destination product.
                        checkPhaseOutProductAndCreateDV(dvSoilCount);
                        pdDeliveryVariations.create(dvSoilCount, false);

                    } catch (UniqueConstrainedException ex) {
                        // Delivery variation that has the same values already exists
                        int amountS = dvSoilCount.getAmount();
                        long idDelS = pdDeliveryVariations.getUnique(dvSoilCount);
                        dvSoilCount.setID(idDelS);  //  have to set new id to store new element!
                        int newDvSoilCountAmount  =  dvSoilCount.getAmount() + amountS;
                        dvSoilCount.setAmount(newDvSoilCountAmount);

                        // An old plant department of 0 on the existing row is stored as none.
                        long oldPlantDepID = HelperService.getIDByCode("DELIVERYVARIATIONS", "DELIVERYVARIATIONS_ID", "OLDPLANTDEPARTMENT_ID", idDelS);
                        if (oldPlantDepID == 0) {
                            dvSoilCount.setOldPlantDepartment(null);
                        } else {
                            dvSoilCount.setOldPlantDepartment(new PlantDepartment(oldPlantDepID));
                        }

                        pdDeliveryVariations.store(dvSoilCount);
                    }
                }
            }
            // The copy is returned before shortage and reject reuse the same object.
            dvSoilCountCopy = (DeliveryVariations) dvSoilCount.makeCopy();
            //Check for the SHORTAGES QuantityTypedShortage///
            // When size definition is the size star then there is no delivery variation of this type
            if ((soilLine.getShortageTyped() != 0) && (dvSoilCount.getSizeDefinition().getID() != sizeStarID)) {
                // Shortages reuse the soil object as subtype 2, except for the size star.
                dvSoilCount.setAmount(soilLine.getShortageTyped());
                dvSoilCount.setSoilCountSubType(2);

                errorMessage = "\t\t\t" + res.getString("msgCompleteSoilTicket_13_2") + " ";
                try {
                    checkPhaseOutProductAndCreateDV(dvSoilCount);
                    pdDeliveryVariations.create(dvSoilCount, false);
                } catch (UniqueConstrainedException ex) {
                    // Delivery variation that has the same values already exists
                    int amountR = dvSoilCount.getAmount();
                    long id = pdDeliveryVariations.getUnique(dvSoilCount);
                    dvSoilCount.setID(id);

                    long oldPlantDepID = HelperService.getIDByCode("DELIVERYVARIATIONS", "DELIVERYVARIATIONS_ID", "OLDPLANTDEPARTMENT_ID", id);
                    if (oldPlantDepID == 0) {
                        dvSoilCount.setOldPlantDepartment(null);
                    } else {
                        dvSoilCount.setOldPlantDepartment(new PlantDepartment(oldPlantDepID));
                    }
                    dvSoilCount.setAmount(dvSoilCount.getAmount() + amountR);
                    pdDeliveryVariations.store(dvSoilCount);
                }
            }
            ///Check for the REJECTS ///
            // When size definition is the size star then there is no delivery variation of this type
            if ((soilLine.getRejectedTyped() != 0) && (dvSoilCount.getSizeDefinition().getID() != sizeStarID)) {
             // A missing reject setting is logged and counts as 0.
             try
                 {
                    noDeliveryOFRejects   = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "NODELIVERYOFREJECTS");
                 }
                 catch(Exception exception) // the setting may be missing
                 {
                     ExceptionHandlerServer.handleWithLogOnly(exception, "Error getting system setting NODELIVERYOFREJECTS");
                    noDeliveryOFRejects = 0;
                 }
                dvSoilCount.setAmount(soilLine.getRejectedTyped());
                dvSoilCount.setSoilCountSubType(3);
                errorMessage = "\t\t\t" + res.getString("msgCompleteSoilTicket_13_3") + " ";
                try {
                    // With NODELIVERYOFREJECTS 1 the reject is stored as processed and a
                    // correction delivery note returns it at once.
                    if(noDeliveryOFRejects == 1)
                    {
                        dvSoilCount.setProcessed(true);
                        createProcessCorrectionTicketForRejects(dvSoilCount,soilHeader,customerID);
                    }
                    checkPhaseOutProductAndCreateDV(dvSoilCount);
                    pdDeliveryVariations.create(dvSoilCount, false);
                } catch (UniqueConstrainedException ex) {
                    // Delivery variation that has the same values already exists
                    int amountR = dvSoilCount.getAmount();
                    long id = pdDeliveryVariations.getUnique(dvSoilCount);
                    dvSoilCount.setID(id);

                    long oldPlantDepID = HelperService.getIDByCode("DELIVERYVARIATIONS", "DELIVERYVARIATIONS_ID", "OLDPLANTDEPARTMENT_ID", id);
                    if (oldPlantDepID == 0) {
                        dvSoilCount.setOldPlantDepartment(null);
                    } else {
                        dvSoilCount.setOldPlantDepartment(new PlantDepartment(oldPlantDepID));
                    }
                    dvSoilCount.setAmount(dvSoilCount.getAmount() + amountR);
                    pdDeliveryVariations.store(dvSoilCount);
                }
            }

            //QuantityTypedAbused
            // When size definition is the size star then there is no delivery variation of this type
            if ((qtyAbused != 0) && (dvSoilCount.getSizeDefinition().getID() != sizeStarID)) {
                // Abused items go on the replacement object as subtype 0, except for the size
                // star.
                dvReplacement.setAmount(qtyAbused);
                dvReplacement.setSoilCountSubType(0);
                errorMessage = "\t\t\t" + res.getString("msgCompleteSoilTicket_14_1") + " ";
                try {
                    checkPhaseOutProductAndCreateDV(dvReplacement);
                    pdDeliveryVariations.create(dvReplacement, false);
                } catch (UniqueConstrainedException ex) {
                    // Delivery variation that has the same values already exists
                    int amountR = dvReplacement.getAmount();
                    long idDelR = pdDeliveryVariations.getUnique(dvReplacement);
                    dvReplacement.setID(idDelR);

                    dvReplacement.setAmount( dvReplacement.getAmount() + amountR);
                    pdDeliveryVariations.store(dvReplacement);
                }
            }
            //QuantityTypedLost, only for soil tickets
            // When size definition is the size star then there is no delivery variation of this type
            if (soilHeader instanceof SoilTicket) {
                // Lost items, only on soil tickets, go on the replacement object as subtype 6.
                if ((qtyLoss != 0) && (dvSoilCount.getSizeDefinition().getID() != sizeStarID)) {
                        dvReplacement.setAmount(qtyLoss);
                        dvReplacement.setSoilCountSubType(6);
                        errorMessage = "\t\t\t" + res.getString("msgCompleteSoilTicket_14_2") + " ";
                        try {
                            checkPhaseOutProductAndCreateDV(dvReplacement);
                            pdDeliveryVariations.create(dvReplacement, false);
                        } catch (UniqueConstrainedException ex) {
                            // Delivery variation that has the same values already exists
                            int amountR = dvReplacement.getAmount();
                            long idDelR = pdDeliveryVariations.getUnique(dvReplacement);
                            dvReplacement.setID(idDelR);

                            dvReplacement.setAmount(dvReplacement.getAmount() + amountR);
                            pdDeliveryVariations.store(dvReplacement);
                        }
                    }
            }
            return dvSoilCountCopy;
        } catch (Exception e) {
            // Failures are logged with the step in errorMessage and rethrown.
            ExceptionHandlerServer.handleWithLogOnly(e,errorMessage);
            throw e;
        }
    }


    /**
     * Bag tag counts use the planned delivery date of the bag tag. Positive deltas create or add;
     * negative deltas reduce an existing row, never below 0: 10 and -4 give 6, 10 and -15 give 0.
     * Subtypes 1, 4 and 5 are soil, heavy soil and clean return.
     */
    protected void writeDeliveryVariationsSoilCountBagTag(SoilHeader soilHeader, SoilLine soilLine, int qtySoil, int qtyHeavySoil, int qtyCleanReturn) throws Exception {
        String errorMessage = res.getString("msgCompleteSoilTicket_13");
        try {
            // Exchange method 0 writes nothing.
            if (soilLine.getDelayedEvenExchange() == 0) {
                return;
            }
            DeliveryVariations dvSoilCount = new DeliveryVariations();
            dvSoilCount.setDistributionPoint(new obvatia.bl.customer.DistributionPoint(((SoilCount) soilHeader).getDistributionPoint().getID()));
            dvSoilCount.setProduct(new Product(soilLine.getProduct().getID()));
            dvSoilCount.setSizeDefinition(new SizeDefinition(soilLine.getSizeDefinition().getID()));
            dvSoilCount.setFinishingMethod(new FinishingMethod(soilLine.getFinishingMethod().getID()));
            dvSoilCount.setOrigin(1);
            dvSoilCount.setFixedAmount(false);
            dvSoilCount.setProcessed(false);
            dvSoilCount.setPackingNote(null);
            dvSoilCount.setCauseNote(null);
            dvSoilCount.setUpdateRentQty(false);
            dvSoilCount.setAdjustmentReason(null);
            dvSoilCount.setReference(null);
            dvSoilCount.setSoilCountDate(soilHeader.getCountDate());

            if (((SoilCount) soilHeader).getBagTag() != null) {
                dvSoilCount.setDeliveryDate(((SoilCount) soilHeader).getBagTag().getPlannedDeliveryDate());
            }

            // sub type 1: soil
            if (qtySoil > 0) {
                // The existing row is loaded so the delta is added to its stored amount.
                dvSoilCount.setAmount(qtySoil);
                dvSoilCount.setSoilCountSubType(1);
                try {
                    pdDeliveryVariations.create(dvSoilCount, false);
                } catch (obvatia.exceptions.UniqueConstrainedException ex) {
                    int amountS = dvSoilCount.getAmount();
                    long idDelS = pdDeliveryVariations.getUnique(dvSoilCount);
                    dvSoilCount.setID(idDelS);
                    pdDeliveryVariations.loadInfo(dvSoilCount);
                    dvSoilCount.setAmount((dvSoilCount.getAmount() + amountS) > 0 ? (dvSoilCount.getAmount() + amountS) : 0);
                    pdDeliveryVariations.store(dvSoilCount);
                }
            } else if ((qtySoil < 0) && (qtySoil > -999)) {
                // A negative delta with no existing row writes nothing.
                dvSoilCount.setSoilCountSubType(1);
                long idDelS = pdDeliveryVariations.getUnique(dvSoilCount);
                if (idDelS > -1) {
                    dvSoilCount.setID(idDelS);
                    pdDeliveryVariations.loadInfo(dvSoilCount);
                    dvSoilCount.setAmount((dvSoilCount.getAmount() + qtySoil) > 0 ? (dvSoilCount.getAmount() + qtySoil) : 0);
                    pdDeliveryVariations.store(dvSoilCount);
                }
            }

            // sub type 4: heavy soil
            if (qtyHeavySoil > 0) {
                dvSoilCount.setAmount(qtyHeavySoil);
                dvSoilCount.setSoilCountSubType(4);
                try {
                    pdDeliveryVariations.create(dvSoilCount, false);
                } catch (obvatia.exceptions.UniqueConstrainedException ex) {
                    int amountS = dvSoilCount.getAmount();
                    long idDelS = pdDeliveryVariations.getUnique(dvSoilCount);
                    dvSoilCount.setID(idDelS);
                    pdDeliveryVariations.loadInfo(dvSoilCount);
                    dvSoilCount.setAmount(dvSoilCount.getAmount() + amountS);
                    pdDeliveryVariations.store(dvSoilCount);
                }
            } else if ((qtyHeavySoil < 0) && (qtyHeavySoil > -999)) {
                dvSoilCount.setSoilCountSubType(4);
                long idDelS = pdDeliveryVariations.getUnique(dvSoilCount);
                if (idDelS > -1) {
                    dvSoilCount.setID(idDelS);
                    pdDeliveryVariations.loadInfo(dvSoilCount);
                    dvSoilCount.setAmount((dvSoilCount.getAmount() + qtyHeavySoil) > 0 ? (dvSoilCount.getAmount() + qtyHeavySoil) : 0);
                    pdDeliveryVariations.store(dvSoilCount);
                }
            }

            // sub type 5: clean return
            if (qtyCleanReturn > 0) {
                dvSoilCount.setAmount(qtyCleanReturn);
                dvSoilCount.setSoilCountSubType(5);
                try {
                    pdDeliveryVariations.create(dvSoilCount, false);
                } catch (obvatia.exceptions.UniqueConstrainedException ex) {
                    int amountS = dvSoilCount.getAmount();
                    long idDelS = pdDeliveryVariations.getUnique(dvSoilCount);
                    dvSoilCount.setID(idDelS);
                    pdDeliveryVariations.loadInfo(dvSoilCount);
                    dvSoilCount.setAmount(dvSoilCount.getAmount() + amountS);
                    pdDeliveryVariations.store(dvSoilCount);
                }
            } else if ((qtyCleanReturn < 0) && (qtyCleanReturn > -999)) {
                dvSoilCount.setSoilCountSubType(5);
                long idDelS = pdDeliveryVariations.getUnique(dvSoilCount);
                if (idDelS > -1) {
                    int amountS = dvSoilCount.getAmount();
                    dvSoilCount.setID(idDelS);
                    pdDeliveryVariations.loadInfo(dvSoilCount);
                    dvSoilCount.setAmount((dvSoilCount.getAmount() + qtyCleanReturn) > 0 ? (dvSoilCount.getAmount() + qtyCleanReturn) : 0);
                    pdDeliveryVariations.store(dvSoilCount);
                }
            }

        } catch (Exception e) {
            obvatia.exceptions.ExceptionHandlerServer.handleWithLogOnly(e, errorMessage);
            throw e;
        }
    }

    /**
     * For each route control, creates the missing soil tickets of its stops and marks soil tickets
     * printed; each ticket is committed on its own, so earlier tickets stay when a later stop
     * fails.
     */
    public void createSoilTickets(obvatia.callback.CallbackObject pl, ArrayList routeControls, String dialogCode) throws obvatia.exceptions.ServerArchipelException {
        obvatia.util.ProxyCallbackProgressListenerWithLogger proxyPL = null;
        String errorMessage = "";

        try {
            // The listener is started here and ended in finally, whatever happens.
            proxyPL = new obvatia.util.ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "CreateSoilTickets", session, true);
            proxyPL.startProcess();

            Iterator itRC = routeControls.iterator();
            while (itRC.hasNext()) {
                RouteControl rc = (RouteControl) itRC.next();

                //lock routecontrol to be sure no one will modify routeStops,stops,...
                pdRouteControl.lockRouteControl(rc.getID());

                ArrayList stopsPerRouteControl = null;
                errorMessage = "Cannot find stops per route " + rc.getRoute().getRouteNumber() + " " + "for day" + " " + rc.getDrivingDate();
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("routeControl", 1, Long.valueOf(rc.getID()), 9);
                stopsPerRouteControl = pdStop.getCollection(sc);

                Iterator itSTOPS = stopsPerRouteControl.iterator();
                while (itSTOPS.hasNext()) {
                    Stop stop = (Stop) itSTOPS.next();

                    // Stops without a route stop, or whose route stop needs no soil tickets, are
                    // skipped.
                    if (stop.getRouteStop() == null) {
                        continue;
                    }
                    pdRouteStop.loadInfo(stop.getRouteStop());

                    if (stop.getRouteStop().getSoilTickets() <= 0) {
                        continue; //this stop should not have soil ticket
                    }

                    long soilTicketID = 0;
                    try {
                        errorMessage = "Cannot find soilticket for stop " + stop.getStopNumber() + " " + "/route" + " " + rc.getRoute().getRouteNumber()
                                + " " + "/day" + " " + rc.getDrivingDate() + " " + "/customer" + " " + stop.getCustomer().getNumber();

                        // No row for the stop ends in ExhaustedResultSetException and leaves 0,
                        // meaning a ticket must be created.
                        soilTicketID = obvatia.bl.HelperService.getIDByCode("SOILTICKET", "STOP_ID", "SOILTICKET_ID", Long.valueOf(stop.getID()));
                    } catch (obvatia.exceptions.ExhaustedResultSetException ex) {
                        // no soil ticket exists yet for this stop
                    } catch (Exception e) {
                        proxyPL.setErrorMessage(errorMessage + e.getMessage());
                    }

                    if (soilTicketID == 0) {
                        createSoilTicket(proxyPL, rc, stop);
                        obvatia.dal.Transaction.commit();
                    } else {
                        proxyPL.setMessage("For stop " + stop.getStopNumber() + " " + "soil ticket is already generated!");
                    }
                }
                // SOILTICKETSPRINTED becomes Y for the route control after all its stops.
                pdRouteControl.updateColumn("RouteControl", "SOILTICKETSPRINTED", rc.getID(), "Y");
            }

        } catch (obvatia.exceptions.ServerArchipelException | obvatia.util.ProcessCancelledException e) {
            proxyPL.setErrorMessage(errorMessage + " " + e.getMessage());
            obvatia.exceptions.ExceptionHandlerServer.handle(e, errorMessage);
        } finally {
            proxyPL.endProcess(session);
        }
    }

    /**
     * Builds a ticket for the stop with invoice number 0, the driving date as invoice date and the
     * maximum date as count, import and export date, one line per soiled product list entry. A
     * ticket without lines is not created.
     */
    protected void createSoilTicket(obvatia.util.ProxyCallbackProgressListener proxyPL, RouteControl routeControl, Stop stop) {
        String errorMessage = "";
        try {
            SoilTicket soilTicket = new SoilTicket();
            soilTicket.setCustomer(stop.getCustomer());
            soilTicket.setStop(stop);
            soilTicket.setRouteControl(routeControl);
            soilTicket.setRouteStopNumber(stop.getStopNumber());
            soilTicket.setInvoiceNumber(0L);
            soilTicket.setInvoiceDate(routeControl.getDrivingDate());
            soilTicket.setProcessBusinessUnit(getActualBusinessUnit());
            soilTicket.setCountDate(obvatia.util.ABSUtil.getABSMaxDate());
            soilTicket.setImportDate(obvatia.util.ABSUtil.getABSMaxDate());
            soilTicket.setExportDate(obvatia.util.ABSUtil.getABSMaxDate());
            soilTicket.setEmployee(null);
            soilTicket.setAllSoilTicketsLines(new ArrayList());

            errorMessage = "Cannot find soil lines";
            ArrayList soilPLPC = pdProductListPerCustomer.getSoilPLPC(stop.getCustomer(), routeControl.getDrivingDate());
            if (soilPLPC != null) {
                Iterator itSoilPLPC = soilPLPC.iterator();
                while (itSoilPLPC.hasNext()) {
                    errorMessage = "";
                    ProductListPerCustomer plpc = (ProductListPerCustomer) itSoilPLPC.next();
                    // no soil lines for uniquely coded merchandise of type 2 or for special sizes
                    if (
                        ( (plpc.getProduct().getTypeOfMerchandise() != 2)) 
                        ||  
                        ((plpc.getProduct().getTypeOfMerchandise() == 2) && plpc.isCodeUniquely() == false)
                        )
                    {
                        // Type 2 merchandise is included only when not coded uniquely, and
                        // special-size entries are left out.
                        if ((plpc.getSizeDefinition().getID() != pdProductListPerCustomer.getSpecialSizeID())) {
                            SoilTicketLine stl = new SoilTicketLine(-1L);
                            stl.setProduct(plpc.getProduct());
                            stl.setSizeDefinition(plpc.getSizeDefinition());
                            stl.setFinishingMethod(plpc.getFinishingMethod());
                            stl.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
                            stl.setUnrelatedLoan(false);
                            stl.setDbFlag('I');
                            soilTicket.getAllSoilTicketsLines().add(stl);
                        }
                    }
                }
            }

            if (soilTicket.getAllSoilTicketsLines() == null || soilTicket.getAllSoilTicketsLines().size() == 0) {
                proxyPL.setErrorMessage("No soil lines found. Soil ticket for stop " + stop.getStopNumber() + " " + "cannot be created.");
            } else {
                errorMessage = "Cannot create soil ticket for stop " + stop.getStopNumber();
                pdSoilTicket.create(soilTicket);
                proxyPL.setMessage("For stop " + stop.getStopNumber() + " " + "generated soil ticket" + " " + soilTicket.getSoilTicketNumber());
            }
        } catch (obvatia.exceptions.ServerArchipelException | obvatia.util.ProcessCancelledException e) {
            proxyPL.setErrorMessage(errorMessage + " " + "Soil ticket for stop" + " " + "cannot be created");
        }
    }

    /**
     * Creates one delivery note for the customer's first department and point with status PN 10
     * and origin 3 on the invoice date; lines of the same product, size and finishing are merged
     * by adding their changed delivered quantities. A missing default plant department throws.
     */
    private PackingNote createCorrectionDeliveryNote(InvoiceHeader invoice, ArrayList invoiceLines) throws Exception {
        PackingNote pn = new PackingNote();
        ArrayList pnl = new ArrayList(invoiceLines.size());

        obvatia.bl.customer.Department dep = new obvatia.bl.customer.Department(pdDepartment.getFirstDepartmentOfCustomer(invoice.getCustomer().getID()));
        pdDepartment.loadInfo(dep);
        obvatia.bl.customer.DistributionPoint dip = new obvatia.bl.customer.DistributionPoint(pdDistributionPoint.getFirstDistributionPointOfDepartment(dep.getID(), false));
        pdDistributionPoint.loadInfo(dip);

        pn.setNoteNumber(pdPackingNote.getNoteNumber(getActualBusinessUnit().getCode()));
        pn.setProductionDate(invoice.getInvoiceDate());
        pn.setDeliveryDate(invoice.getInvoiceDate());
        pn.setStatus(new Status(obvatia.bl.session.AppServer.getInstance().getStatusID("PN", "10", session.getLocale())));
        pn.setRemark(resSettlement.getString("msgCompleteSettlement_24"));
        pn.setDistributionPoint(dip);
        pn.setDeliveryPoint(dip.getDeliveryPoint());
        pn.setTransportArticle((obvatia.bl.customer.TransportArticle) pdTransportArticle.getDefaultTransportArticle());
        pn.setProcessBU(getActualBusinessUnit());
        pn.setInvoiceBU(invoice.getInvoiceBusinessUnit());
        pn.setPlantDepartment(session.getDefaultPlantDepartmentForSession());
        if (pn.getPlantDepartment() == null) {
            throw new obvatia.exceptions.ServerArchipelException(resSettlement.getString("msgCompleteSettlement_26"));
        }

        pn.setRoute(invoice.getRouteStop() != null ? invoice.getRouteStop().getRoute() : null);
        if (invoice.getStop() != null) {
            pdStop.loadInfo(invoice.getStop());
        }
        pn.setStop(invoice.getStop());
        pn.setStopNumber(invoice.getStop() != null ? invoice.getStop().getStopNumber() : 0);
        pn.setRouteControl(invoice.getRouteControl());
        pn.setSequenceNumber((byte) 1);
        pn.setOccupancy(dep.getOccupancy());
        pn.setInvoiceHeaderShortCut(invoice);
        pn.setOriginalDate(invoice.getInvoiceDate());
        pn.setEndDateForUse(invoice.getInvoiceDate());
        pn.setOrigin(3);
        pn.setDayNumber(ABSUtil.getABSDayOfWeek(invoice.getInvoiceDate()));
        pn.setCorrectedNoteNumber(0L);
        pn.setConsignmentNoteID(-1L);

        //PN-lines are grouped by product, size and finishing method
        java.util.Iterator it = invoiceLines.iterator();
        while (it.hasNext()) {
            InvoiceLineProduct invoiceline = (InvoiceLineProduct) it.next();

            //add to an existing line of the same product, size and finishing method
            PackingNoteLine pnlFound = getExistingPackingNoteLine(pnl, invoiceline);
            if (pnlFound != null) {
                pnlFound.setDeliveredAmount(pnlFound.getDeliveredAmount() + (int) invoiceline.getAdjustmentDeliveredQty());
                pnlFound.setInvoiceHeader(invoice);
                continue;
            }

            PackingNoteLine line = new PackingNoteLine();
            line.setDbFlag('I');
            line.setProduct(invoiceline.getProduct());
            line.setSizeDefinition(invoiceline.getSizeDefinition());
            line.setFinishingMethod(invoiceline.getFinishingMethod());
            line.setDeliveredAmount((int) invoiceline.getAdjustmentDeliveredQty());
            line.setCustomCode(invoiceline.getCode());
            // A description longer than 30 characters is cut to its first 29.
            if (invoiceline.getDescription() != null && invoiceline.getDescription().length() > 30) {
                line.setCustomDesc(invoiceline.getDescription().substring(0, 29));
            } else {
                line.setCustomDesc(invoiceline.getDescription());
            }
            line.setAdjustmentReason(invoiceline.getAdjustmentReason());
            line.setOrigin(3);
            line.setInvoiceHeader(invoice);
            line.setPutUpType(pdProductListPerCustomer.getSpecificPutUpTypeByPLPC(invoice.getInvoiceDate(), invoice.getCustomer().getID(), invoiceline.getProduct().getID(),
                    invoiceline.getSizeDefinition().getID(), invoiceline.getFinishingMethod().getID()));
            line.setPackingNote(pn);
            pnl.add(line);
        }

        pn.setAllPackingNoteLines(pnl);
        pdPackingNote.create(pn);

        return pn;
    }

    /**
     * Matches on equals of product, size and finishing; null for an empty list or no match.
     */
    private PackingNoteLine getExistingPackingNoteLine(ArrayList pnls, InvoiceLineProduct il) {
        if (pnls == null || pnls.size() < 1) {
            return null;
        } else {
            java.util.Iterator it = pnls.iterator();
            while (it.hasNext()) {
                PackingNoteLine pnl = (PackingNoteLine) it.next();
                if (il.getProduct().equals(pnl.getProduct())
                        && il.getSizeDefinition().equals(pnl.getSizeDefinition())
                        && il.getFinishingMethod().equals(pnl.getFinishingMethod())) {
                    return pnl;
                }
            }
        }

        return null;
    }

    /**
     * Converts the numeric date and returns null after handling any failure.
     */
    public SoilCount getSoilCount(long dipID, long customerID, long ldate, boolean loadCircInventory, boolean alsoLoanProd) throws obvatia.exceptions.ServerArchipelException {
        java.sql.Date date = obvatia.util.ABSUtil.fromLongToDate(ldate);
        try {
            return getSoilCount(dipID, customerID, date, false, loadCircInventory, false, alsoLoanProd, null);
        } catch (Exception e) {
            obvatia.exceptions.ExceptionHandlerServer.handle(e);
            return null;
        }
    }

    public ArrayList getSoilCounts(RouteControl routeControl, boolean loadDeliveryScheme, boolean loadCircInv, long stop_id) throws obvatia.exceptions.ServerArchipelException {
        return getSoilCounts(routeControl, loadDeliveryScheme, loadCircInv, stop_id, false);
    }


	/**
	 * Returns every soil count of each active distribution point on the route control's driving
	 * date, with lines and a stop; a stop ID other than -1 limits it to existing lines. Any
	 * failure returns null.
	 */
	public ArrayList getSoilCounts(RouteControl routeControl, boolean loadDeliveryScheme, boolean loadCircInv, long stop_id, boolean isForRouteAssistant) throws ServerArchipelException {
		try {
			boolean onlyExisting = false;
			if (stop_id != -1) {
				onlyExisting = true;
			}

			boolean hasInternalCalc = false;
			try {
				hasInternalCalc = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
						"INTERNALCALC");
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}

			ArrayList soilCounts = new ArrayList();

			// With stop ID -1 all points of the route control are used.
			ArrayList dipPerRouteControl = pdDistributionPoint.getAllActiveDistrPointsForRouteControl(routeControl.getID(), stop_id);

			if (dipPerRouteControl != null && dipPerRouteControl.size() > 0) {

				long previousCustomerID = -1;
				Stop firstStopPerCustomer = null;

				Iterator itDip = dipPerRouteControl.iterator();
				while (itDip.hasNext()) {
					DistributionPoint dip = (DistributionPoint) itDip.next();

					// get all soil counts
					ArrayList soilCountsPerDP = getAllSoilCount(dip.getID(), routeControl.getDrivingDate(), hasInternalCalc, null,
							dip.getDepartment().getCustomer().getID());

					Iterator itSCL = soilCountsPerDP.iterator();
					while (itSCL.hasNext()) {
						SoilCount soilCount2 = (SoilCount) itSCL.next();
						soilCount2 = getSoilCount(dip.getID(), dip.getDepartment().getCustomer().getID(), routeControl.getDrivingDate(),
								loadDeliveryScheme, loadCircInv, onlyExisting, false, soilCount2, hasInternalCalc, null,
								isForRouteAssistant);

						Stop stop = null;
						// The first stop for the point is used, else the customer's first stop in
						// the route control, looked up only when the customer changes from the
						// previous point.
						stop = pdStop.getFirstStopForDeliveryPoint(dip.getDepartment().getCustomer().getID(), routeControl.getID(),
								dip.getDeliveryPoint().getID());
						soilCount2.setDistributionPoint(dip);
						if (previousCustomerID != dip.getDepartment().getCustomer().getID()) {
							ArrayList stops = pdStop.getStopsForCustomerInRouteControl(dip.getDepartment().getCustomer().getID(),
									routeControl.getID(), true);
							firstStopPerCustomer = (Stop) stops.get(0);
						}
						soilCount2.setStop(stop == null ? firstStopPerCustomer : stop);

						previousCustomerID = dip.getDepartment().getCustomer().getID();
						soilCounts.add(soilCount2);
					}
				}
			}
			return soilCounts;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}

	/**
	 * Loads without delivery scheme or circulating inventory.
	 */
	protected SoilCount getSoilCount(long dipID, long customerID, Date date) throws ServerArchipelException {
		return getSoilCount(dipID, customerID, date, false, false);
	}

	protected SoilCount getSoilCount(long dipID, long customerID, Date date, boolean loadDeliveryScheme, boolean loadCircInv)
			throws ServerArchipelException {
		return getSoilCount(dipID, customerID, date, loadDeliveryScheme, loadCircInv, false);
	}

	protected SoilCount getSoilCount(long dipID, long customerID, Date date, boolean loadDeliveryScheme, boolean loadCircInv,
			boolean onlyExisting) throws ServerArchipelException {
		return getSoilCount(dipID, customerID, date, loadDeliveryScheme, loadCircInv, onlyExisting, false, null);
	}

	protected ArrayList getAllSoilCount(long dipID, Date date, boolean forInternalCalc, BusinessUnit processingBU)
			throws ServerArchipelException {
		return getAllSoilCount(dipID, date, forInternalCalc, processingBU, 0);
	}

	/**
	 * Returns the soil counts of a point and date, creating one per business unit that has none.
	 * With internal calc the units are the internal units related to the session's unit; otherwise
	 * those processing the customer's soiled product list. Example: units A and B with only A's
	 * count gives a new count for B.
	 */
	protected ArrayList getAllSoilCount(long dipID, Date date, boolean forInternalCalc, BusinessUnit processingBU, long customerID)
			throws ServerArchipelException {
		ArrayList soilCountList = new ArrayList();

		// get all
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("distributionPointLink", 1, Long.valueOf(dipID), 9);
		sc.addCondition("countDate", 1, date, 9);

		if (forInternalCalc) {
			sc.addCondition("forInternalCalc", 1, Long.valueOf(-1L), 9);
		}

		soilCountList = pdSoilCount.getCollection(sc);

		if (forInternalCalc) {
			// With internal calc only counts flagged for internal calc are read before the missing
			// ones are created.
			ArrayList<BusinessUnit> buList = pdCustomerActivities.getAllInternalRelatedBU(session.getCurrentBusinessUnit()
					.getID(), customerID);

			for (int i = 0; i < buList.size(); i++) {
				boolean create = true;

				if (soilCountList != null && soilCountList.size() > 0) {
					// if any soilcountline has the same processing bu as the
					// bulist at index i then no not create ...
					for (int j = 0; j < soilCountList.size(); j++) {
						SoilCount slc = (SoilCount) soilCountList.get(j);
						if (slc.getProcessBusinessUnit().getID() == (buList.get(i).getID())) {
							create = false;
							break;
						}
					}
				}
				if (create) {
					SoilCount soilCount = null;
					// if none of the soilcountlines has the same processing bu
					// as the buList create one for this bu
					soilCount = new SoilCount();// add all here because next
												// call record is got from db
					soilCount.setDistributionPoint(new DistributionPoint(dipID));
					soilCount.setCountDate(date);
					soilCount.setProcessBusinessUnit(buList.get(i));
					// The new count is reloaded after create so its stored values are used.
					soilCount.setID(pdSoilCount.create(soilCount));
					pdSoilCount.loadInfo(soilCount);
					soilCountList.add(soilCount);
				}
			}

		} else {
			ArrayList<BusinessUnit> buList = pdCustomerActivities.getAllProcessingBUForCustomerSoiledPLPC(date, customerID);

			for (int i = 0; i < buList.size(); i++) {
				boolean create = true;

				if (soilCountList != null && soilCountList.size() > 0) {
					// if any soilcountline has the same processing bu as the
					// bulist at index i then no not create ...
					for (int j = 0; j < soilCountList.size(); j++) {
						SoilCount slc = (SoilCount) soilCountList.get(j);
						if (slc.getProcessBusinessUnit().getID() == (buList.get(i).getID())) {
							create = false;
							break;
						}
					}
				}

				if (create) {
					SoilCount soilCount = null;
					// if none of the soilcountlines has the same processing bu
					// as the buList create one for this bu
					soilCount = new SoilCount();// add all here because next
												// call record is got from db
					soilCount.setDistributionPoint(new DistributionPoint(dipID));
					soilCount.setCountDate(date);
					soilCount.setProcessBusinessUnit(buList.get(i));
					soilCount.setID(pdSoilCount.create(soilCount));
					pdSoilCount.loadInfo(soilCount);
					soilCountList.add(soilCount);
				}
			}
		}

		return soilCountList;
	}

	protected SoilCount getSoilCount(long dipID, long customerID, Date date, boolean loadDeliveryScheme, boolean loadCircInv,
			boolean onlyExisting, boolean alsoLoanProd, SoilCount soilCount) throws ServerArchipelException {

		return getSoilCount(dipID, customerID, date, loadDeliveryScheme, loadCircInv, onlyExisting, alsoLoanProd, soilCount, false,
				null);

	}

	protected SoilCount getSoilCount(long dipID, long customerID, Date date, boolean loadDeliveryScheme, boolean loadCircInv,
			boolean onlyExisting, boolean alsoLoanProd, SoilCount soilCount, boolean forInternalCalc, BusinessUnit processingBU)
			throws ServerArchipelException {

		return getSoilCount(dipID, customerID, date, loadDeliveryScheme, loadCircInv, onlyExisting, alsoLoanProd, soilCount,
				forInternalCalc, processingBU, false);
	}

	protected SoilCount getSoilCount(long dipID, long customerID, Date date, boolean loadDeliveryScheme, boolean loadCircInv,
			boolean onlyExisting, boolean alsoLoanProd, SoilCount soilCount, boolean forInternalCalc, BusinessUnit processingBU,
			boolean isForRouteAssistant) throws ServerArchipelException {

		return getSoilCount(dipID, customerID, date, loadDeliveryScheme, loadCircInv, onlyExisting, alsoLoanProd, soilCount,
				forInternalCalc, processingBU, isForRouteAssistant, false, false, -1, -1);

	}

	/**
	 * Returns one soil count filled with lines: existing lines, new lines from the product list
	 * and unrelated loans unless only existing ones are wanted, and delivery schemes to display
	 * when asked. Returns null when the point has no soil count.
	 */
	protected SoilCount getSoilCount(long dipID, long customerID, Date date, boolean loadDeliveryScheme, boolean loadCircInv,
			boolean onlyExisting, boolean alsoLoanProd, SoilCount soilCount, boolean forInternalCalc, BusinessUnit processingBU,
			boolean isForRouteAssistant, boolean fromSoilCountEntryPerCons, boolean calledFromCleanroomBatch, long washingProcessID,
			long cleanroomBatchID) throws ServerArchipelException {

		ArrayList soilCountList = null;
		SelectionCriteria sc = new SelectionCriteria();

		// get only the soilcount thats linked to
		// fromsoilcountentrypercons
		if (fromSoilCountEntryPerCons) {
			// Only used to filter the line loads on the consumption entry.
			sc.addCondition("fromSoilCountEntryPerCons", -1, Long.valueOf(dipID), -1);
		}

		soilCountList = getAllSoilCount(dipID, date, forInternalCalc, processingBU, customerID);

		// if its for internal calc it will go for every processing
		// bu-aka every soilcountlist. If its for public calc it
		// will get the current bu of session only by a fresh load

		// if soil count is null, pick the one with the same processing bu
		// as the session
		if (soilCount == null || isForRouteAssistant) {
			// if there are soilcount lines created by any bu under this dip .
			if (soilCountList == null || soilCountList.size() < 1) {
				// Returns null when no soil count exists for the point and date.
				return null;
			} else {
				boolean foundCurrentBU = false;

				// The count of the session's business unit is taken, else the first of the list.
				if (soilCountList.size() != 0) {
					// default to the first record if none matches the current bu
					for (int i = 0; i < soilCountList.size(); i++) {
						soilCount = (SoilCount) soilCountList.get(i);

						if (soilCount.getProcessBusinessUnit().getID() == session.getCurrentBusinessUnit().getID()) {
							foundCurrentBU = true;
							break;
						}
					}

					if (!foundCurrentBU) {
						soilCount = (SoilCount) soilCountList.get(0);
					}
				} else {
					soilCount = new SoilCount();
				}
			}

		}

		ArrayList initialLines = null;
		// With internal calc the lines of every count are added to the chosen count.
		if (forInternalCalc && soilCountList != null) {
			for (int i = 0; i < soilCountList.size(); i++) {
				SoilCount soilCountTemp = (SoilCount) soilCountList.get(i);

				// do not initialize delivery scheme here, will be handled if
				// loadScheme is true in if-parts below
				soilCount.getAllSoilLines().addAll(
						pdSoilCountLine.loadAll(sc, soilCountTemp.getID(), false, customerID, calledFromCleanroomBatch ? dipID
								: -1, calledFromCleanroomBatch ? date : null, true, calledFromCleanroomBatch, washingProcessID,
								cleanroomBatchID));
			}

		} else {
			// do not initialize delivery scheme here, will be handled if
			// loadScheme is true in if-parts below
			ArrayList soilCountLinesArray = pdSoilCountLine.loadAll(sc, soilCount.getID());
			soilCount.setAllSoilLines(soilCountLinesArray);

		}

		// ensure the delay from PLPC is propagated through the soilCountLine
		initialLines = soilCount.getAllSoilLines();

		int delayevenexchange = 0;
		if (initialLines != null) {
			for (int i = 0; i < initialLines.size(); i++) {
				SoilCountLine soilCountLine = (SoilCountLine) initialLines.get(i);

				// The delayed exchange of every line is synced with the product list and stored
				// when it differs.
				delayevenexchange = pdProductListPerCustomer.getDelayedEvenExchangeFromPLCP(customerID, soilCountLine.getProduct()
						.getID(), soilCountLine.getSizeDefinition().getID(), soilCountLine.getFinishingMethod().getID());

				if (soilCountLine.getDelayedEvenExchange() != delayevenexchange) {
					soilCountLine.setDelayedEvenExchange(delayevenexchange);
					pdSoilCountLine.store(soilCountLine);
				}
			}
		}

		ArrayList allLines = new ArrayList();
		// New lines are built unless only existing lines are wanted, except for the route
		// assistant.
		if (!onlyExisting || isForRouteAssistant) { // skipped when only
													// preexisting soilcounts
													// are needed

			ArrayList allPLPC = null;

			if (!forInternalCalc) {
				allPLPC = pdProductListPerCustomer.getCollectionForSoilCount(dipID, customerID, date, soilCount.getID(),
						alsoLoanProd, soilCount.getProcessBusinessUnit().getID(), calledFromCleanroomBatch, washingProcessID);
			} else {
				allPLPC = pdProductListPerCustomer.getCollectionForSoilCountInternalCalc(dipID, customerID, date, soilCount,
						alsoLoanProd, calledFromCleanroomBatch, washingProcessID);
			}

			try {
				// optional filter on the delivery scheme, controlled by a
				// system setting
				soilCountCheckDelScheme = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(),
						"SOILCOUNTCHECKDELSCHEME");
			} catch (Exception exception) {
				ExceptionHandlerServer.handleWithLogOnly(exception, "Error getting system setting SOILCOUNTCHECKDELSCHEME"); 
				soilCountCheckDelScheme = 0;
			}

			// With SOILCOUNTCHECKDELSCHEME 1 the product list is filtered on the delivery scheme.
			if (soilCountCheckDelScheme == 1) {
				allPLPC = pdProductListPerCustomer.getSoilCountFilteredOnDeliveryScheme(allPLPC, dipID, date);
			}

			ArrayList allUnrelatedLoans;

			if (allPLPC != null) {
				Iterator it = allPLPC.iterator();

				while (it.hasNext()) {
					ProductListPerCustomer plpc = (ProductListPerCustomer) it.next();

					SoilCountLine scl = new SoilCountLine();
					scl.setSoilCount(soilCount);
					scl.setProduct(plpc.getProduct());
					scl.setSizeDefinition(plpc.getSizeDefinition());
					scl.setFinishingMethod(plpc.getFinishingMethod());
					scl.setDelayedEvenExchange(plpc.getDelayedEvenExchange()); // spawn
																				// delivery
																				// delay
																				// from
																				// plpc
					scl.setUnrelatedLoan(false);
					// New lines start with -999 counts, meaning not entered, and abused 0.
					scl.setCountConverted(-999);
					scl.setCountKeyPad(-999);
					scl.setCountLightFrame(-999);
					scl.setCountAbused(0);
					scl.setPlpc(plpc);
					scl.setDbFlag('I');
					allLines.add(scl);
				}
			}

			// load the unrelated loans for the soil ticket
			allUnrelatedLoans = pdUnrelatedLoan.getCollectionForSoilTicket(customerID, date, calledFromCleanroomBatch);

			// Unrelated loans are added only when the product list result is not null.
			if (allPLPC != null) {
				Iterator it = allUnrelatedLoans.iterator();

				while (it.hasNext()) {
					UnrelatedLoan unrelatedLoan = (UnrelatedLoan) it.next();

					SoilCountLine scl = new SoilCountLine();
					scl.setSoilCount(soilCount);
					scl.setProduct(unrelatedLoan.getProduct());
					scl.setSizeDefinition(unrelatedLoan.getSizeDefinition());

					ArrayList prodFinMeths = pdProductFinishingMethod.loadAll(unrelatedLoan.getProduct().getID(), true, false);

					// The product's first finishing method is used; loans without one are left
					// out.
					if (prodFinMeths != null && prodFinMeths.size() != 0) {
						// default finishing method to first replates product
						// finishing method
						scl.setFinishingMethod((FinishingMethod) prodFinMeths.get(0));

						scl.setUnrelatedLoan(true);

						// ensure we dont duplicate to entry for
						// product-sizedifinton-finishingmethod-dipID-date
						if (pdSoilCountLine.getUnique(scl) > -1) {
							// A loan line already stored for this count is not added again.
							continue;
						}

						scl.setCountConverted(-999);
						scl.setCountKeyPad(-999);
						scl.setCountLightFrame(-999);
						scl.setCountAbused(0);

						// retrieve the plpc (holds the soil weight)
						try {
							ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(date, customerID, scl
									.getProduct().getID(), scl.getSizeDefinition().getID(), scl.getFinishingMethod().getID());
							
							// can be null now, for calledFromCleanroomBatch, if no valid plpc exists for the unrelatedloan calculation
							scl.setPlpc(plpc);
						} catch (Exception e) {
							ExceptionHandlerServer.handle(e);
						}
						
						// In cleanroom batches a missing product list entry gets a blank one, and
						// soil weight falls back to the product's theoretical weight.
						if (calledFromCleanroomBatch) {	
							// add a blank plpc so we can start to set the soilweight
							if (scl.getPlpc() == null) {
								scl.setPlpc(new ProductListPerCustomer());
							}

							scl.getPlpc()
									.setSoilWeight(
											scl.getPlpc().getSoilWeight() > 0 ? scl.getPlpc().getSoilWeight() : scl.getProduct()
													.getTheoreticalWeight());
						}

						// insert dbflag
						scl.setDbFlag('I');

						long washingProcessToCheck = -1;
						if (calledFromCleanroomBatch && scl.getPlpc() != null) {
							washingProcessToCheck = scl.getPlpc().getWashProcess() != null ? scl.getPlpc().getWashProcess().getID()
									: scl.getProduct().getWashingProcess().getID();
						}

						// In cleanroom batches a line is kept only when its washing process
						// matches the batch's alternative.
						if (washingProcessToCheck == -1
								|| pdWashingProcessAlternative.washingProcessMatchesAlternative(washingProcessToCheck, washingProcessID))
							allLines.add(scl);
					}
				}

				soilCount.setAllSoilLines(allLines);

				// if forInternalCalc, only store the soil counts per
				// processing business unit
				if (!forInternalCalc) {

					// The count is stored with its new lines and reloaded.
					pdSoilCount.store(soilCount);

					pdSoilCount.loadInfo(soilCount);

				} else {
					ArrayList allLinesTemp = new ArrayList();

					if (soilCountList != null && soilCountList.size() > 0) {
						// find out what processing bu the soilcount line
						// is and adds it to the appropiate list
						for (int i = 0; i < soilCountList.size(); i++) {
							SoilCount soilCountTemp = (SoilCount) soilCountList.get(i);// current
																						// soilcountlist
							ArrayList soilLinesTemp = new ArrayList();// contains
																		// current
																		// sculs

							for (int j = 0; j < allLines.size(); j++) {
								SoilCountLine sclTemp = (SoilCountLine) allLines.get(j);

								// for current soilcountlist add current soil
								// lines to the list
								if (sclTemp.getPlpc() != null
										&& sclTemp.getPlpc().getProcessBU_ID() == soilCountTemp.getProcessBusinessUnit().getID()) {
									// With internal calc each count gets the lines whose product
									// list belongs to its processing unit; lines without a product
									// list entry are dropped.
									soilLinesTemp.add(sclTemp);
								}
							}

							soilCountTemp.setAllSoilLines(soilLinesTemp);
							pdSoilCount.store(soilCountTemp);

							pdSoilCount.loadInfo(soilCountTemp);

							if (loadCircInv) {

								soilLinesTemp = pdSoilCountLine.loadAll(sc, soilCountTemp.getID(), true, customerID, dipID, date,
										true, calledFromCleanroomBatch, washingProcessID, cleanroomBatchID);// circulatinginventory
																											// =
																											// true

							} else {
								// do not initialize delivery scheme here, will
								// be handled if loadScheme is true in if-parts
								// below
								soilLinesTemp = pdSoilCountLine.loadAll(sc, soilCountTemp.getID(), false, customerID, -1, calledFromCleanroomBatch ? date : null, true, calledFromCleanroomBatch, washingProcessID, cleanroomBatchID);
							}

							// This is not for circulating inventory but
							// delivery scheme
							if (loadDeliveryScheme && soilLinesTemp != null && soilLinesTemp.size() > 0) {
								SoilCountLine soilcountline = null;
								Iterator it2 = soilLinesTemp.iterator();
								while (it2.hasNext()) {
									soilcountline = (SoilCountLine) it2.next();
									soilcountline.setDeliverySchemeToDisplay(soilcountline.getDeliveryScheme());

									// if delivery scheme not defined for
									// the soil count line then select if any
									// that is availabe
									if (soilcountline.getDeliveryScheme() == null) {
										soilcountline.setDeliverySchemeToDisplay(pdSoilCountLine.getDeliverySchemeForSoilCountLine(
												date, dipID, soilcountline.getProduct().getID(), soilcountline
														.getSizeDefinition().getID(), soilcountline.getFinishingMethod()
														.getID()));
									}
								}
							}

							allLinesTemp.addAll(soilLinesTemp);
						}
					}

					allLines = allLinesTemp;// note: the current objects has the
											// current bu and not the soilcounts
											// processing bu ... so we query db
											// for the correct processing bu
					if (soilCount.getProcessBusinessUnit() != null) {
						// The count's processing unit is replaced by its code and description.
						soilCount.setProcessBusinessUnit(pdBusinessUnit.getBusinessUnitCodeAndDesc(soilCount.getProcessBusinessUnit()
								.getID()));
					}
				}
			}

			// The new lines are committed before they are loaded again.
			Transaction.commit();
		} // if (!onlyExisting)

		// if we are dealing with public bu
		if (!forInternalCalc) {
			// The lines are then reloaded, with circulating inventory when asked.
			if (loadCircInv) {
				allLines = pdSoilCountLine.loadAll(sc, soilCount.getID(), true, customerID, dipID, date, false,
						calledFromCleanroomBatch, washingProcessID, cleanroomBatchID);// circulatinginventory

			} else {
				// do not initialize delivery scheme here, will be handled if
				// loadScheme is true in if-parts below
				allLines = pdSoilCountLine.loadAll(sc, soilCount.getID(), false, -1, -1, calledFromCleanroomBatch ? date : null, false, calledFromCleanroomBatch, washingProcessID, cleanroomBatchID);

			}

			// This is not for circulating inventory but delivery scheme
			if (loadDeliveryScheme) {// meaning delivery scheme

				if (allLines != null && allLines.size() > 0) {
					SoilCountLine soilcountline = null;
					Iterator it = allLines.iterator();
					while (it.hasNext()) {
						soilcountline = (SoilCountLine) it.next();
						soilcountline.setDeliverySchemeToDisplay(soilcountline.getDeliveryScheme());

						// if delivery scheme not defined for the soil count
						// line then select if any that is availabe
						if (soilcountline.getDeliveryScheme() == null) {
							soilcountline.setDeliverySchemeToDisplay(pdSoilCountLine.getDeliverySchemeForSoilCountLine(date, dipID,
									soilcountline.getProduct().getID(), soilcountline.getSizeDefinition().getID(),
									soilcountline.getFinishingMethod().getID()));
						}
					}

				}

			}
		}

		// The lines loaded last replace the count's lines.
		soilCount.setAllSoilLines(allLines);
		return soilCount;
	}

	protected static String lastLogMask = "";


	/**
	 * Returns a log file in the processes folder named name_yyyyMMdd_HHhmm.log. The mask is pushed
	 * on minute by minute until it is later than the last one, so calls within one minute get
	 * distinct names: a second call at 10h05 gets 10h06.
	 */
	public static synchronized File createLogFile(String directory, String fileName)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
		Calendar cal = Calendar.getInstance();
		String logMask = sdf.format(cal.getTime());
		// move forward minute by minute until the mask is later than the last one used
		while (logMask.compareTo(lastLogMask) <= 0)
		{
			cal.add(Calendar.MINUTE, 1);
			logMask = sdf.format(cal.getTime());
		}
		lastLogMask = logMask;
		fileName = fileName + "_" + logMask + ".log";
		String folder = ABSFolders.getInstance().getLogFolder() + "processes";
		HelperTools.makeFolder(folder);
		return new File(folder, fileName);
	}

	/**
	 * Uses the set business unit, else the session's current one.
	 */
	public BusinessUnit getActualBusinessUnit()
	{
		return (actualBusinessUnit != null ? actualBusinessUnit : session.getCurrentBusinessUnit());
	}

	public void setActualBusinessUnit(BusinessUnit actualBusinessUnit)
	{
		this.actualBusinessUnit = actualBusinessUnit;
	}

	/**
	 * Creates with origin 3 and returns the new ID. On failure it logs invoice, business unit and
	 * status, looks for another transaction with the same unit, type, side and original, logs its
	 * ID and returns -1.
	 */
	public long createArTransactionWithExtraLog(ARTransaction arTrans, InvoiceHeader invoice) {
		long otherArTransactionID = -1;

		try {
			arTrans.setOrigin(3);
			return pdARTransaction.create(arTrans);
		} catch (Exception e) {
			Date date = new Date(System.currentTimeMillis());
			Exception exe = new Exception();
			if (invoice != null) {
				ExceptionHandlerServer.handleWithLogOnly(exe, "Error in creating artransaction in complete settlement : " + date + " BusinessUnit_id : "
						+ (session.getCurrentBusinessUnit() != null ? session.getCurrentBusinessUnit().getID() : -1) + " For invoice nr : "
						+ invoice.getInvoiceNumber() + " invoice_id" + invoice.getID() + " invoice status"
						+ (invoice.getStatus() != null ? invoice.getStatus().getID() : -1));
			}

			try {
				otherArTransactionID = pdARTransaction.verifyIfAnyOtherTransactionExist(arTrans.getBusinessUnit().getID(), arTrans.getARTransactionType().getID(),
						arTrans.getDebitCredit(), arTrans.getOriginalArtransaction());
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error in finding the other artransaction that exists !");
			}
			
			ExceptionHandlerServer.handleWithLogOnly(exe, "ARTransaction_id for the existing one is : " + otherArTransactionID);
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
	return -1;	
	}

	/**
	 * Loads with internal calc, passing the cleanroom batch arguments; returns null after handling
	 * any failure.
	 */
	public SoilCount getSoilCountForInternalCalc(long dipID, long customerID, long ldate, boolean loadCircInventory, BusinessUnit processingBU,
			boolean fromSoilCountEntryPerCons, boolean calledFromCleanroomBatch, long washingProcessID, long cleanroomBatchID) throws ServerArchipelException
	{
		Date date = ABSUtil.fromLongToDate(ldate);

		try
		{
			return getSoilCount(dipID, customerID, date, false, loadCircInventory, false, false, null, true, processingBU, false, fromSoilCountEntryPerCons,
					calledFromCleanroomBatch, washingProcessID, cleanroomBatchID);
		} catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}

	/**
	 * This method is used to update all total in the route control.
	 * 
	 * @param routeControl
	 *            RouteControl
	 */
	public void updateRouteControlTotals(RouteControl routeControl) throws ServerArchipelException
	{
		// Copies the invoice sums onto the route control totals; a null route control is ignored.
		if (routeControl != null)
		{
			routeControl.setTotalChargeMinusAdj(routeControl.getSumInvoicesTotalChargeMinusAdj());
			routeControl.setTotalChargePlusAdj(routeControl.getSumInvoicesTotalChargePlusAdj());
			routeControl.setTotalCodMinusAdj(routeControl.getSumInvoicesTotalCODMinusAdj());
			routeControl.setTotalCodPlusAdj(routeControl.getSumInvoicesTotalCODPlusAdj());
			routeControl.setTotalChargePayThisAmnt(routeControl.getSumInvoicesChargePayThisAmnt());
			routeControl.setTotalCodPayThisAmnt(routeControl.getSumInvoicesCODPayThisAmnt());
			routeControl.setTotalChargeUndelivered(routeControl.getSumInvoicesTotalChargeUndelivered());
			routeControl.setTotalCodUndelivered(routeControl.getSumInvoicesTotalCODUndelivered());
			routeControl.setTotalCodDelayed(routeControl.getSumInvoicesTotalCODDelayed());
			routeControl.setTotalCodPreBilled(routeControl.getTotalCodPreBilled()); 
			routeControl.setTotalChargePreBilled(routeControl.getTotalChargePreBilled());
			routeControl.setTotalChargeCollections(routeControl.getSumInvoicesTotalChargeCollections());
		}
	}

	/**
	 * A line already in the cache takes its cached price and quantity; a new one is loaded and
	 * added.
	 */
	protected void loadContractPOLineFromList(ContractPurchaseOrderLine contractPOLine) throws ServerArchipelException
	{
		int contractPOLineIndex = contractPOLineList.indexOf(contractPOLine);
		if (contractPOLineIndex >= 0)
		{
			ContractPurchaseOrderLine cpoLine = (ContractPurchaseOrderLine) contractPOLineList.get(contractPOLineIndex);
			contractPOLine.setPrice(cpoLine.getPrice());
			contractPOLine.setQuantity(cpoLine.getQuantity());
		} else
		{
			pdContractPurchaseOrderLine.loadInfo(contractPOLine);
			contractPOLineList.add(contractPOLine);
		}
	}

	/**
	 * When the product is being phased out for this point and date, the same variation is also
	 * written for the destination product, size and finishing; a duplicate adds the amounts.
	 */
	protected void checkPhaseOutProductAndCreateDV(DeliveryVariations deliveryVariation) throws ServerArchipelException {
		long phaseOutProdID = pdProductConversionCPL.getPhaseOutConversionProduct(deliveryVariation.getProduct().getID(), deliveryVariation.getSizeDefinition().getID(),
				deliveryVariation.getFinishingMethod().getID(), deliveryVariation.getDistributionPoint().getID(), deliveryVariation.getDeliveryDate());
		if(phaseOutProdID > 0) {
			ArrayList prodSizeFM = pdProductConversion.getPhaseOutDestinationProdSizeFM(deliveryVariation.getProduct().getID(), deliveryVariation.getSizeDefinition().getID(), deliveryVariation.getFinishingMethod().getID(),phaseOutProdID);
			if(prodSizeFM.size() > 0) {
				DeliveryVariations dvPhaseOut = (DeliveryVariations) deliveryVariation.makeCopy();
				dvPhaseOut.setProduct(new Product(((Long)prodSizeFM.get(0)).longValue()));
				dvPhaseOut.setSizeDefinition(new SizeDefinition(((Long)prodSizeFM.get(1)).longValue()));
				dvPhaseOut.setFinishingMethod(new FinishingMethod(((Long)prodSizeFM.get(2)).longValue()));
				try {
					pdDeliveryVariations.create(dvPhaseOut, false);
				}catch (UniqueConstrainedException ex) {
					int amountR = dvPhaseOut.getAmount();
					long id = pdDeliveryVariations.getUnique(dvPhaseOut);
					dvPhaseOut.setID(id);
					long oldPlantDepID = HelperService.getIDByCode("DELIVERYVARIATIONS", "DELIVERYVARIATIONS_ID", "OLDPLANTDEPARTMENT_ID", Long.valueOf(id));
					if (oldPlantDepID == 0) {
						dvPhaseOut.setOldPlantDepartment(null);
					}else {
						dvPhaseOut.setOldPlantDepartment(new PlantDepartment(oldPlantDepID));
					}
					dvPhaseOut.setAmount(dvPhaseOut.getAmount() + amountR);
					pdDeliveryVariations.store(dvPhaseOut);
				}
			}
		}
	}

	/**
	 * Builds a rejection delivery note with one line for the reject, stores it and processes it at
	 * once.
	 */
	private void createProcessCorrectionTicketForRejects(DeliveryVariations dvSoilCount, SoilHeader soilCount, long customerID) throws ServerArchipelException {
		PackingNote pn = createCorrectionTicketForRejects(dvSoilCount, soilCount, customerID);
		ArrayList<PackingNoteLine> pnl = createCorrectionTicketLineForRejects(dvSoilCount, customerID, pn);
		pn.setAllPackingNoteLines(pnl);
		pdPackingNote.create(pn);
		deliveryService.processDeliveryNote(null, pn, session.getCurrentBusinessUnit().getPlant(), true, false);
	}

	private ArrayList<PackingNoteLine> createCorrectionTicketLineForRejects(DeliveryVariations dvSoilCount, long customerID,
			PackingNote pn) throws ServerArchipelException {
		ArrayList<PackingNoteLine> pnl = new ArrayList<PackingNoteLine>(1);
		PackingNoteLine line = new PackingNoteLine();
		line.setDbFlag('I');
		line.setProduct(dvSoilCount.getProduct());
		line.setSizeDefinition(dvSoilCount.getSizeDefinition());
		line.setFinishingMethod(dvSoilCount.getFinishingMethod());
		// The line returns the reject: 3 rejects give delivered amount -3.
		line.setDeliveredAmount(dvSoilCount.getAmount() * -1);

		ArrayList<String> plpcInfo = pdProductListPerCustomer.getCustomDescriptions(dvSoilCount.getSoilCountDate(), dvSoilCount.getProduct().getID(), dvSoilCount
				.getSizeDefinition().getID(), dvSoilCount.getFinishingMethod().getID(), customerID);

		// fall back to the size star definition when nothing is found for the exact size
		if (plpcInfo == null){
			// The size star entry is used when no custom description exists for the exact size;
			// with none, custom code and description stay unset.
			long sizeStarID = pdSizeDefinition.getSizeStarID();
			plpcInfo = pdProductListPerCustomer.getCustomDescriptions(dvSoilCount.getSoilCountDate(), dvSoilCount.getProduct().getID(), sizeStarID, dvSoilCount
					.getFinishingMethod().getID(), customerID);
		}
	if(plpcInfo!= null){
		line.setCustomCode(plpcInfo.get(0));
		line.setCustomDesc(plpcInfo.get(1));
		} 
		line.setPackingNote(pn);

		pnl.add(line);
		return pnl;
	}

	/**
	 * The note has status PN 20, origin 3, occupancy 100, the soil count date and the default
	 * plant department; missing department or customer on the point are filled with placeholders.
	 */
	private PackingNote createCorrectionTicketForRejects(DeliveryVariations dvSoilCount, SoilHeader soilCount, long customerID) throws ServerArchipelException {
		PackingNote pn = new PackingNote();
		pn.setNoteNumber(pdPackingNote.getNoteNumber(getActualBusinessUnit().getCode()));
		pn.setProductionDate(dvSoilCount.getSoilCountDate());
		pn.setDeliveryDate(dvSoilCount.getSoilCountDate());
		pn.setStatus(new Status(AppServer.getInstance().getStatusID("PN", "20", session.getLocale())));
		pn.setDistributionPoint(dvSoilCount.getDistributionPoint());
		if(pn.getDistributionPoint().getDepartment() == null) {
			pn.getDistributionPoint().setDepartment(new Department());
		}
		if(pn.getDistributionPoint().getDepartment().getCustomer() == null) {
			pn.getDistributionPoint().getDepartment().setCustomer(new Customer(customerID));
		}
		pn.setPlantDepartment(session.getDefaultPlantDepartmentForSession());
		pn.setRemark(res.getString("msgRejection"));
		pn.setReferenceNumber("REJECTION");

		// set process BU
		pn.setProcessBU(soilCount.getProcessBusinessUnit());

		// set invoice bu and internalProcessingBU, the BU that will do the invoicing
		ArrayList<BusinessUnit> businessUnitList = pdCustomerActivities.getInternalAndInvBUForProduct(customerID, dvSoilCount.getProduct().getID(), soilCount
				.getProcessBusinessUnit().getID());
		// The first unit is the internal processing unit when its ID is positive, and the second
		// the invoice unit.
		if (businessUnitList != null)
		{
			BusinessUnit bu = businessUnitList.get(0);
			if (bu.getID() > 0)
				pn.setInternalProcessingBU(bu);
			pn.setInvoiceBU(businessUnitList.get(1));
		}

		pn.setTransportArticle((TransportArticle) pdTransportArticle.getDefaultTransportArticle());
		long deliveryPointID = pdDistributionPoint.getDeliveryPointForDistributionPoint(dvSoilCount.getDistributionPoint().getID());
		pn.setDeliveryPoint(new DeliveryPoint(deliveryPointID));
		// The route is calculated from the delivery point of the distribution point.
		deliveryService.calculateRouteOnPackingNote(pn);// calculate route
		pn.setSequenceNumber((byte) 1);
		pn.setOccupancy((short) 100);
		pn.setOrigin(3);
		pn.setOriginalDate(dvSoilCount.getSoilCountDate());
		pn.setEndDateForUse(dvSoilCount.getSoilCountDate());
		pn.setDayNumber(ABSUtil.getABSDayOfWeek(pn.getDeliveryDate()));
		return pn;
	}

}
