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

/**
 * Handles settlement and soil count processing for billing.
 */
@Service
@Scope("prototype")
public class SettlementAndSoilCountProcessing implements MethodObject {

    private static final String TAB = "\t";
    private static final String SP = " ";
    ABSResourceBundle res = ABSResourceBundle.getBundle ("ServerMessages_Res");
    ABSResourceBundle resSettlement = ABSResourceBundle.getBundle ("CompleteSettlement_Res");
    private Session session = AppServer.getCurrentSession ();
    private BillingService billingService;
    private ContractService contractService;
    private DeliveryService deliveryService;
    private OrsService orsService;
    private ApplicationAccessService applicationAccessService;
    IPDRouteControl pdRouteControl;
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

    private BusinessUnit actualBusinessUnit = null;
    private boolean useRouteCheckInScreen;
    private int soilCountCheckDelScheme;
    private int noDeliveryOFRejects;
    boolean hasInternalCalc = false;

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

        String retMessage = "";
        String errorMessage = "";
        try {
            long routeControlID = routeControl.getID ();
            // errorMessage is reassigned before each step so the catch-all handler below can
            // report which step failed; the order of these assignments follows the order of the
            // steps.
            errorMessage = res.getString ("msgCompleteSoilTicket_1") + "*" + SP;
            // Lock RouteControl
            pdRouteControl.lockRouteControl (routeControlID);
            // The route control is locked first, then its soil tickets and lines; both locks are
            // taken before any data is loaded, so the loaded values cannot change during
            // completion.
            pdSoilTicket.lockSoilTicketsAndLines (routeControlID);
            pdRouteControl.loadInfo (routeControl);
            pdRoute.loadInfo (routeControl.getRoute ());
            // The driver is optional; its details are loaded only when one is assigned to the
            // route.
            if (routeControl.getRoute ().getDriver () != null) {
                pdEmployee.loadInfo (routeControl.getRoute ().getDriver ());
            }
            proxyPL.setMessage (res.getString ("msgCompleteSoilTicket_2") + " " + routeControl.getRoute ().getRouteNumber () + "/" + routeControl.getDrivingDate ());
            // Unprocessed soil tickets of this route control
            SelectionCriteria sc = new SelectionCriteria ();
            // Only tickets of this route control whose processed flag is "N" are selected, so
            // tickets completed by an earlier run are not written again.
            sc.addCondition ("routeControl", 1, routeControlID, 9);
            sc.addCondition ("processed", 1, "N", 9);
            errorMessage = res.getString ("msgCompleteSoilTicket_3") + " " + routeControl.getDrivingDate ();

            ArrayList soilTickets = pdSoilTicket.getCollection (sc);
            errorMessage = TAB + res.getString ("msgCompleteSoilTicket_5") + " ";

            completeSoilTickets (proxyPL, soilTickets, routeControl, setNotExitForNotVistingDate);

            // Soil count status 3 is set only after every ticket has been passed to
            // completeSoilTickets; errors on single lines are reported there and do not stop this
            // step.
            routeControl.setSoilcountstatus (3);
            errorMessage = TAB + TAB + res.getString ("msgCompleteSoilTicket_7") + " ";
            pdRouteControl.store (routeControl);

            int settingRouteControl = AppServer.getInstance ().getIntSettingValue (getActualBusinessUnit ().getPlant (), "ROUTECONTROLCREATION");
            // Only with ROUTECONTROLCREATION 3 or 4 is the same RouteControl object reused as the
            // template for next week's record, so its state is changed in memory after it has been
            // stored.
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

                // All settlement totals are reset to zero so that nothing from this week's
                // settlement carries over into the new record.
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
                    // A unique-constraint violation means next week's route control already
                    // exists; it is reported as an error message and does not fail the completion
                    // of this week.
                    pdRouteControl.create (routeControl, false);
                } catch (UniqueConstrainedException ee) {
                    proxyPL.setErrorMessage (errorMessage + " " + res.getString ("msgCompleteSoilTicket_9"));
                }
            }
        } catch (ProcessCancelledException pce) {
            // cancellation is passed on to the caller
            throw pce;
        } catch (NoDataFoundException e) {
            // When no data is found, the database message is returned with its "ORA-01403:" prefix
            // removed; the message may be null.
            retMessage = e.getOriginalMessage ();
            if (retMessage != null) {
                retMessage = retMessage.replaceAll ("ORA-01403:", "");
            }
        } catch (Exception e) {
            // Any other failure is logged, reported through proxyPL and returned as a message
            // instead of being thrown, so a caller looping over route controls can go on with the
            // next one.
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
        boolean recordOnSiteInventory = AppServer.getInstance ().getBooleanSettingValue (getActualBusinessUnit ().getPlant (), "RECORDONSITEINVENTORY");
        int ssDelVarDateDetermination = AppServer.getInstance ().getIntSettingValue (getActualBusinessUnit ().getPlant (), "DELVARDATEDETERMINATION");
        long sizeStarID = pdSizeDefinition.getSizeStarID ();
        long dipID;
        long customerID;
        // A null or empty ticket list does nothing; no progress bar is set and no ticket is marked
        // as processed.
        if ((soilTickets != null) && (soilTickets.size () > 0)) {
            if (proxyPL != null) {
                proxyPL.setNoOfSubunitsBar (soilTickets.size ());
            }
            Iterator ith = soilTickets.iterator ();
            while (ith.hasNext ()) {
                // The progress bar is incremented before the null check, so a null entry still
                // advances the bar.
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
                // dipID is looked up once per ticket from the customer and is used for the soil
                // history and the on-site inventory, whatever department the lines belong to.
                dipID = pdCustomer.getLastDistibutionOfLastDepartment (customerID);
                // Load all soil ticket lines
                soilTicket.setAllSoilTicketsLines (pdSoilTicketLine.loadAll (soilTicket.getID ()));
                ArrayList soilTicketLines = soilTicket.getAllSoilTicketsLines ();
                if ((soilTicketLines != null) && (soilTicketLines.size () > 0)) {
                    Iterator itl = soilTicketLines.iterator ();
                    while (itl.hasNext ()) {
                        SoilTicketLine soilTicketLine = (SoilTicketLine) itl.next ();
                        // A count of -999 in the light frame, keypad or converted field is counted
                        // as 0. The abused and loss counts are added without that check. Example:
                        // light frame -999, keypad 5, converted 2, abused 1, loss 1 gives qtySoil
                        // 9.
                        int qtySoil = (soilTicketLine.getCountLightFrame () == -999) ? 0 : soilTicketLine.getCountLightFrame ();
                        qtySoil += (soilTicketLine.getCountKeyPad () == -999) ? 0 : soilTicketLine.getCountKeyPad ();
                        qtySoil += (soilTicketLine.getCountConverted () == -999) ? 0 : soilTicketLine.getCountConverted ();
                        qtySoil += soilTicketLine.getCountAbused ();
                        qtySoil += soilTicketLine.getCountLoss ();
                        int qtyAbused = soilTicketLine.getCountAbused ();
                        int qtyLoss = soilTicketLine.getCountLoss ();
                        // Writing the soils into the history
                        try {
                            // qtySoil already includes the abused and loss quantities; they are
                            // also passed separately. A failure here is reported and the line's
                            // other steps still run.
                            writeUpdateSoilHistory (soilTicket, soilTicketLine, customerID, dipID, qtySoil, qtyAbused, 0, 0, qtyLoss);
                        } catch (Exception e) {
                            ExceptionHandlerServer.handle (e);
                            if (proxyPL != null) {
                                proxyPL.setErrorMessage (TAB + TAB + res.getString ("msgCompleteSoilTicket_6") + " " + soilTicketLine.getProduct ().getCode () + "/" + soilTicketLine.getSizeDefinition ().getCode () + "/" + soilTicketLine.getFinishingMethod ().getCode () + " " + e.getMessage ());
                            }
                        }
                        if (! soilTicketLine.isUnrelatedLoan ()) {
                            // When an inactive product-list-per-customer entry matches the
                            // product, size, finishing method and count date, the returns are
                            // booked on that entry and no delivery variation is written for the
                            // line.
                            long plpcID = pdProductListPerCustomer.getMostRecentInactivePLPC (soilTicket.getCustomer ().getID (),
                                              soilTicketLine.getProduct ().getID (), soilTicketLine.getSizeDefinition ().getID (),
                                              soilTicketLine.getFinishingMethod ().getID (), soilTicket.getCountDate ());
                            if (plpcID > -1) {
                                ProductListPerCustomer plpc = new ProductListPerCustomer (plpcID);
                                pdProductListPerCustomer.loadInfo (plpc);
                                // The returned quantity grows by the soil count without abused and
                                // loss. Example: qtySoil 9, abused 1, loss 1 adds 7.
                                plpc.setQuantityReturned (plpc.getQuantityReturned () + qtySoil - qtyAbused - qtyLoss);
                                pdProductListPerCustomer.storeInfo (plpc);
                            }
                            else {
                                // Write delivery variations
                                try {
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
                        // For unrelated loans the reference number is the split-up description of
                        // the ticket's invoice, or null when no invoice with that number exists.
                        if (soilTicketLine.isUnrelatedLoan ()) {
                            InvoiceHeader ih = pdInvoiceHeader.getInvoiceHeaderByNumber (soilTicket.getInvoiceNumber ());
                            String referenceNumber = ((ih != null) ? ih.getSplitUpDesc () : null);
                            try {
                                // The quantity passed is qtySoil plus qtyAbused, so abused items
                                // are counted twice; loss is included once, through qtySoil. A
                                // positive result is reported only as a warning.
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
                        // With on-site inventory recording enabled, the full soil count is booked
                        // as a negative adjustment with type 4, referenced by the soil ticket
                        // number; lines with a count of 0 are skipped.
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
                // The ticket is marked as processed even if some of its lines failed, so a later
                // run will not select it again.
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

        // A single route control ID is wrapped in a one-element list so that the same list-based
        // settlement path is used for single and multiple route controls.
        ArrayList<RouteControl> routeControlList = new ArrayList<RouteControl> (1);
        routeControlList.add (new RouteControl (routeControlID));
        return completeSettlement (proxyPL, routeControlList, hasBlueMartiniModule);
    }
}
