package obvatia.bl.billing;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.contract.RouteContractTransactionProcessing;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.delivery.DeliveryNoteProcessing;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.RagReason;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.billing.IPDCashApplication;
import obvatia.dal.billing.IPDCreditCardTransaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDRemitBatch;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDStates;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.contract.IPDEDI_O_Invoice;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDCustomerExtraInfo;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDRagReason;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.DeadlockException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class SettlementAndSoilCountProcessing implements MethodObject {

    ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
    ABSResourceBundle resSettlement = ABSResourceBundle.getBundle("CompleteSettlement_Res");

    private Session session = AppServer.getCurrentSession();
    private DeliveryService deliveryService;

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
    IPDReasonCode pdReasonCode;
    IPDRemitBatch pdRemitBatch;
    IPDTaxGroup pdTaxGroup;
    IPDInvoiceLineType pdInvoiceLineType;
    IPDPlant pdPlant;
    IPDStates pdStates;
    IPDProductListPerDistributionPoint pdPLPDP;
    IPDPackingNote pdPackingNote;
    IPDStop pdStop;
    IPDProductListPerCustomer pdProductListPerCustomer;
    IPDRagReason pdRagReason;
    IPDUniqueItem pdUniqueItem;
    IPDUniqueItemFlag pdUniqueItemFlag;
    IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
    IPDNonUniqueItem pdNonUniqueItem;
    IPDCurrency pdCurrency;
    IPDBusinessUnit pdBusinessUnit;
    IPDWearerInventory pdWearerInventory;
    IPDUniqueItemNonPool pdUniqueItemNonPool;
    IPDCustomerBillingInfo pdCustomerBillingInfo;
    IPDCreditCardTransaction pdCreditCardTransaction;
    IPDCashApplication pdCashApplication;
    IPDContractPurchaseOrder pdContractPurchaseOrder;
    IPDContract pdContract;
    IPDRouteTransaction pdRouteTransaction;
    IPDCustomerExtraInfo pdCustomerExtraInfo;

    private boolean useRouteCheckInScreen;

    /**
     * Settles each route control in turn: invoices, AR transactions, loss processing, inventory
     * variations, then route totals. It returns the invoices to export to PDF, or null on failure.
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
            DeliveryNoteProcessing deliveryNoteProcessing = Main.getBean(DeliveryNoteProcessing.class);
            deliveryNoteProcessing.initialize(false, null);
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

            // A failure reading this setting is logged and treated as false rather than aborting.
            useRouteCheckInScreen = false;
            try {
                useRouteCheckInScreen = AppServer.getInstance().getBooleanSettingValue(
                        getActualBusinessUnit().getPlant(), "USEROUTECHECKINSCREEN");
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "Error retrieving system setting USEROUTECHECKINSCREEN !");
            }

            // Auto flag 14 for the plant, or -1 when no plant is known.
            lossFlag = AppServer.getInstance().getAutoFlag(14, (session != null && getActualBusinessUnit() != null
                    && getActualBusinessUnit().getPlant() != null ? getActualBusinessUnit().getPlant().getID() : -1)); //LOSS flag

            isTaxDefinitionUS = AppServer.getInstance().isTaxDefinitionUS(session);
            boolean hasVariableServices = AppServer.getInstance().hasModule(
                    session.getCurrentBusinessUnit().getPlant().getCode(), "VARIABLESERVICES");
            boolean hasContractPO = AppServer.getInstance().hasModule(
                    session.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTPO");

            long statusCancelledInvoiceID = AppServer.getInstance().getStatusID("IN", "3", session.getLocale());
            Status statusCancelledInvoice = new Status(statusCancelledInvoiceID);
            long statusSettledInvoiceID = AppServer.getInstance().getStatusID("IN", "2", session.getLocale());
            Status statusSettledInvoice = new Status(statusSettledInvoiceID);
            boolean hasCreditCardInterface = AppServer.getInstance().hasModule(
                    session.getCurrentBusinessUnit().getPlant().getCode(), "CREDITCARDINTERFACE");
            // The credit type 5 id used for credit card transactions.
            long arTransactionTypeC5 = pdARTransactionType.getARTransactionType("C", 5).getID();

            int nrOfRouteControlsToSettle = routeControlList.size();
            // Progress units: one per invoice, one or two per route depending on SETTLEMENTACTIVE,
            // and one more per route when the check-in screen is used.
            int nrOfProgressBars = pdInvoiceHeader.getNumberOfInvoicesForRoutes(routeControlList)
                    + nrOfRouteControlsToSettle * (settingSettlementActive ? 2 : 1) + nrOfRouteControlsToSettle
                    * (useRouteCheckInScreen ? 1 : 0);

            boolean hasUSPS = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                    "USPS");
            proxyPL.setNoOfUnitsBar(nrOfProgressBars);

            Iterator<RouteControl> itRC = routeControlList.iterator();
            while (itRC.hasNext()) {
                RouteControl currentRC = (RouteControl) itRC.next();

                boolean skip = false;
                long arTransID = 0;
                long arTransIDForInvoiceD1 = 0;
                CustomerLink billToCustomer = new CustomerLink();
                CustomerLink delToCustomer = new CustomerLink();
                ReasonCode reasonCodeProcessLostItems = null;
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

                DistributionPoint dip = new DistributionPoint();
                Product product = new Product();
                SizeDefinition size = new SizeDefinition();
                FinishingMethod finMethod = new FinishingMethod();
                ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint();
                RentalQuantityAdjustment rentQty = null;
                DeliveryVariations delVar = null;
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

                // Headers, lines, the route control and, when settlement is active, packing notes
                // are locked before anything is read. Concurrent changes then surface as a
                // DeadlockException, reported as a changed record.
                long currentRouteControlID = currentRC.getID();
                // lock Invoice Header and Invoice Lines
                pdInvoiceHeader.lockInvoiceHeadersAndLines(currentRouteControlID);
                pdRouteControl.lockRouteControl(currentRouteControlID);
                if (settingSettlementActive) {
                    pdPackingNote.lockPackingNotes(currentRouteControlID);
                }

                RouteControl routeControl = new RouteControl(currentRouteControlID);
                pdRouteControl.loadInfo(routeControl);
                pdRouteControl.loadDetails(routeControl);
                proxyPL.setMessage(
                        "\t" + resSettlement.getString("msgCompleteSettlement_33") + " "
                                + routeControl.getRoute().getRouteNumber() + " "
                                + ABSUtil.getDefaultDateFormat().format(routeControl.getDrivingDate()));

                sc.resetConditions();
                ArrayList allReasonCodes = pdReasonCode.getCollection(sc);
                BusinessUnit theOnlyBU = null;
                BusinessUnit processBU = null;
                ArrayList allBUs = pdBusinessUnit.getCollection(null);
                // A single business unit is used directly as the process BU for all AR
                // transactions.
                if (allBUs != null && allBUs.size() == 1)
                    theOnlyBU = (BusinessUnit) allBUs.get(0);

                sc.resetConditions();
                sc.addCondition("routeControl", 1, Long.valueOf(currentRouteControlID), 9);
                if (hasContractPO)
                    sc.addCondition("status", 2, Long.valueOf(statusSettledInvoiceID), 9);

                ArrayList invoiceHeaders = pdInvoiceHeader.getCollection(sc, true);
                boolean completeSettlement = true;
                if (invoiceHeaders != null && invoiceHeaders.size() > 0) {
                    ArrayList taxGroups = null;
                    ArrayList taxAuthoritiesUS = null;
                    ArrayList states = null;
                    // Slots of types that are not defined stay null.
                    TurnoverGroup[] turnoverGroups = new TurnoverGroup[35];
                    TurnoverGroup tgCreditSqueeze = null;
                    TurnoverGroup[] turnoverGroupsPerSubtypesRepair = null;
                    ArrayList invoiceLineSubTypesRepair = null;
                    HashMap<Long, TurnoverGroup> turnoverGroupsPerSubtypesEmblem = null;
                    ArrayList<InvoiceLineSubType> invoiceLineSubTypesEmblem = null;
                    ArrayList invoiceLineTypes = null;
                    if (hasVariableServices) {
                        try {
                            invoiceLineSubTypesRepair = pdInvoiceLineType
                                    .getInvoiceLineSubtypePerType(6L);
                        } catch (Exception e) {
                            proxyPL.setMessage("\t\t" + e.getMessage());
                        }
                        turnoverGroupsPerSubtypesRepair = new TurnoverGroup[10];
                    }
                    try {
                        invoiceLineSubTypesEmblem = pdInvoiceLineType
                                .getInvoiceLineSubtypePerType(12L);
                    } catch (Exception e) {
                        proxyPL.setMessage("\t\t" + e.getMessage());
                    }
                    // Emblem subtypes are always read so line type 12 can find its groups. A
                    // failed read is only reported as a message.
                    turnoverGroupsPerSubtypesEmblem = new HashMap<Long, TurnoverGroup>();
                    if (isUseTurnoverGroup) {
                        try {
                            if (!isTaxDefinitionUS) {
                                // check tax authority / tax group turnover group
                                taxGroups = pdTaxGroup.loadTaxGroupsForAllCountries();
                                if (taxGroups == null || taxGroups.size() == 0) {
                                    throw new ServerArchipelException(res.getString("msgNo_tax_group_found"), "");
                                }
                                StringBuilder msgBuilder = new StringBuilder("");
                                Iterator itt = taxGroups.iterator();
                                String msg = "";
                                while (itt.hasNext()) {
                                    TaxGroup tg = (TaxGroup) itt.next();
                                    // A tax group is reported only if it lacks both turnover
                                    // groups. The same text is appended twice with two message
                                    // keys.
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
                                    // A missing US state turnover group marks every invoice of the
                                    // route with reject reason 3 before aborting.
                                    pdInvoiceHeader.updateInvoicesForSettlementRejectReason(invoiceHeaders, 3);
                                    throw new ServerArchipelException(msg, "");
                                }
                            }
                            // check credit squeeze turnover group
                            if (!isTaxDefinitionUS) {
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
                                // Turnover groups are indexed by line type number, so each type
                                // must be below 35. Repair subtypes must be below 10, or indexing
                                // fails.
                                turnoverGroups[(int) ilt.getType()] = ilt.getTurnoverGroup();
                            }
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
                            proxyPL.setMessage(resSettlement.getString("msgCompleteSettlement_2") + "\n"
                                    + ex.getMessage());
                            throw ex;
                        }

                    }

                    Iterator it = invoiceHeaders.iterator();
                    ArrayList wiLinesForRagInBatchOrMakeCOG = new ArrayList();
                    ArrayList wiLinesForMakeCOGGracePeriod = new ArrayList();
                    IPDEDI_O_Invoice pdEDI_O_Invoice = null;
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

                        boolean generateARTransaction = true;
                        wiLinesForRagInBatchOrMakeCOG.clear();
                        wiLinesForMakeCOGGracePeriod.clear();
                        boolean moveInvoice = false;
                        pdInvoiceHeader.loadInfo(invoice);
                        // if creation of AR Transaction with Pay This Amount = 0 AND setting ARTRANSFORZEROINVOICE IS NOT SET TO Y
                        if ((invoice.getPayThisAmount() == 0 && !settingARTransForZeroInvoice)
                                || invoice.getStatus().getID() == statusSettledInvoiceID)
                            generateARTransaction = false;

                        if (invoice.getAdjustmentReason() != null) {
                            reasonCode = getReasonCode(allReasonCodes, invoice.getAdjustmentReason().getID());
                            // Cancel codes 3 and 4 move the invoice, which is then not stored
                            // again here. Codes 1 and 2 cancel it without a debit. Code 0 just
                            // resets the amount to the pre-billed amount.
                            if (reasonCode.getCancelInvoice() == 3
                                    || reasonCode.getCancelInvoice() == 4)
                                moveInvoice = true;
                            if (reasonCode.getCancelInvoice() == 1
                                    || reasonCode.getCancelInvoice() == 2)
                                generateARTransaction = false;
                        }
                        String customerName = invoice.getCustomer().getName();
                        pdCustomer.loadCustomerInfoForInvoice(invoice.getCustomer());
                        // The loaded customer info replaces the name, so the name from before the
                        // load is kept as the legal name.
                        invoice.getCustomer().setLegalName(customerName);
                        if (invoice.getCustomer().getDebtor().getCustomerBillingInfo() != null) {
                            pdCustomerBillingInfo.loadInfo(invoice.getCustomer().getDebtor().getCustomerBillingInfo());
                            if (invoice.getCustomer().getDebtor().getCustomerBillingInfo().getPayByCustomer() != null) {
                                invoice.setPayByCustomer(invoice.getCustomer().getDebtor().getCustomerBillingInfo()
                                        .getPayByCustomer());
                                invoice.setSendInvoiceBy(invoice.getCustomer().getDebtor().getCustomerBillingInfo()
                                        .getSendInvoiceBy());
                            }
                        }
                        // This stays -1 when the lookup fails or finds nothing. The special-order
                        // handling below is enabled only for positive ids.
                        long packingNoteIDForSpecialOrder = -1; /*for Special Order invoices will have ROUTE = null and 
						 STOP = DN connected to that invoice, DN will serve to keep business unit of that invoice*/
                        try {
                            packingNoteIDForSpecialOrder = pdPackingNote.getPackingNoteIDForinvoiceAndOrigin(invoice
                                    .getID(), 5);
                        } catch (Exception e) {

                        }

                        if (invoice.getAdjustmentReason() != null) {
                            if (moveInvoice) {
                                if (reasonCode.getCancelInvoice() == 3) {
                                    pdRouteControl.loadInfo(invoice.getRouteControl());
                                    pdBusinessUnit.loadInfo(invoice.getInvoiceBusinessUnit());
                                    RouteControl newRouteControl = pdRouteControl.getRouteForMoveInvoice(invoice
                                            .getInvoiceBusinessUnit().getPlant().getID(), invoice.getRouteControl()
                                            .getDrivingDate(), invoice.getRouteStop().getRoute().getRouteNumber());
                                    // No target route control aborts the whole settlement.
                                    if (newRouteControl == null)
                                        throw new ServerArchipelException(
                                                resSettlement.getString("msgCompleteSettlement_31"), "");
                                    long deliveyPointID = -1;
                                    long contactPersonID = -1;
                                    int deliveryFee = 0;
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
                                    // The moved invoice goes to the matching route control on the
                                    // same driving date with its pre-billed amount and no
                                    // adjustment reason. Its soil tickets follow it.
                                    invoice.setPayThisAmount(invoice.getPreBilledAmount());
                                    invoice.setAdjustmentReason(null);
                                    pdInvoiceHeader
                                            .updateInvoiceHeaderRouteControl(invoice, newRouteControl, stop);
                                    pdSoilTicket.updateRouteControl(invoice.getInvoiceNumber(), newRouteControl, stop);
                                    try {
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
                                // Cancelled and reset invoices are detached from the route control
                                // together with their soil tickets, then stored below with the
                                // adjustment status.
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
                                if (isTaxDefinitionUS) {
                                    Customer c = invoice.getCustomer();
                                    // get info of invoice (invoice info,adjustment reason, status, remark)
                                    pdInvoiceHeader.loadInfo(invoice);
                                    // loadInfo replaces the customer object, so the fully loaded
                                    // customer is put back before the tax authorities are read.
                                    invoice.setCustomer(c);
                                    // get the the taxes incurred by the customer
                                    taxAuthoritiesUS = pdInvoiceHeader.getTaxAuthorities(invoice);
                                } else {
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
                            dip.setID(pdDistributionPoint.getFirstDistributionPointOfDepartment(pdDepartment
                                    .getFirstDepartmentOfCustomer(invoice.getCustomer().getID()), false));
                            pdDistributionPoint.loadInfo(dip);

                            boolean exportToPDF = (invoice.getCustomer().getDebtor().getCustomerBillingInfo() != null
                                    && (invoice.getCustomer().getDebtor().getCustomerBillingInfo()
                                    .isSendDirectInvoiceByEmail() || invoice.getCustomer().getDebtor()
                                    .getCustomerBillingInfo().isSendDirectInvoiceByFax()));
                            // Email status 3 is set only for non-zero amounts on customers who get
                            // invoices by email or fax.
                            if (exportToPDF && invoice.getPayThisAmount() != 0)
                                invoice.setEmailStatus(3);

                            //	CHECK IF CUSTOMER LOSS CHARGE SETTING WAS DONE IN THE MEANTIME
                            if (!invoice.getCustomer().isChargeLossCharge()) {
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
                                            // A negative max inventory is processed right away.
                                            // Other items are deferred to the end-of-invoice
                                            // batch, which also sets them inactive.
                                            if (wi.getMaxInventory() < 0) {
                                                ArrayList wiList = new ArrayList();
                                                wiList.add(wi.getID());

                                                if (processLossInSettlement == 1) {
                                                    if (ragReasonProcessLostItems == null)
                                                        throw new Exception(
                                                                resSettlement.getString("msgCompleteSettlement_30"));

                                                    // The rag date is set back by the warning period.
                                                    // For example, an invoice date of day 100 with 3
                                                    // weeks gives day 79.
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
                                double invoicePayThisAmount = 0;
                                Iterator itl = invoiceLines.iterator();
                                while (itl.hasNext()) {
                                    skip = false;
                                    InvoiceLine line = (InvoiceLine) itl.next();
                                    proxyPL.setMessage("\t\t" + resSettlement.getString("msgCompleteSettlement_4")
                                            + " " + line.getCode() + "/" + line.getDescription());
                                    if (isUseTurnoverGroup) {
                                        try {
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
                                        InvoiceLineProduct invoiceline = (InvoiceLineProduct) line;

                                        /*AUTOMATIC LOSS CHARGE PART (ALMC) for a line of extend*/
                                        if (invoice.getStatus().getID() != statusCancelledInvoice.getID()
                                                && invoiceline.getInvoiceLineType().getID() == 9L
                                                && invoiceline.getInvoiceLineSubType() != 16L
                                                && invoiceline.isExtend()) {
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
                                                // Setting 1 reverses an earlier loss charge whenever
                                                // the line is a credit. Setting 0 reverses it only
                                                // when billed plus adjusted quantity nets to exactly
                                                // 0.
                                                if ((rechargeLossAfterCredit == 1 && invoiceline
                                                        .getAdjustmentBilledQty() < 0)
                                                        || (rechargeLossAfterCredit == 0 && invoiceline.getBilledQty()
                                                                + invoiceline.getAdjustmentBilledQty() == 0)) { //occures when extending, wearer was charged for loss and new extend is more then 0 or when client wants to recharge only if balance between billed quantity and credited quantity is 0
                                                    pdUniqueItemNonPool.updateChargedForLossToNo(wearerInv);
                                                    pdNonUniqueItem.updateChargedForLossToNo(wearerInv);//for Non Unique - the item is NOT resurrected
                                                    pdWearerInventory.updateLossInvoiceLine(wearerInv, true);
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
                                                // Subtypes 36 and 39 handle lost items right away
                                                // and set the loss flag per line. Other subtypes
                                                // defer to lists that are processed after the
                                                // invoice is stored. A non-zero grace period routes
                                                // them to make-COG instead of rag.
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
                                                    // Processing lost items needs the reason code found
                                                    // at the start of the route. If it is missing, the
                                                    // whole settlement aborts.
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
                                        // This counts the header adjustment reason of the line, if
                                        // any, plus each recorded adjustment. Slot 0 holds the
                                        // header adjustment when present, dated invoice date + 7
                                        // days for both start and end. The listed adjustments
                                        // follow, shifted by startIndex.
                                        int sizevector = (invoiceline.getAdjustmentReason() != null ? 1 : 0)
                                                + (invoiceLineAdj != null ? invoiceLineAdj.size() : 0);
                                        long[] adjID = new long[sizevector];
                                        int[] qty = new int[sizevector];
                                        Date[] dtStart = new Date[sizevector];
                                        Date[] dtEnd = new Date[sizevector];
                                        int startIndex = 0;
                                        invoicePayThisAmount += invoiceline.isExtend() ? invoiceline.getAmount() : 0;
                                        if (invoiceline.getAdjustmentReason() != null) {
                                            adjID[startIndex] = invoiceline.getAdjustmentReason().getID();
                                            qty[startIndex] = (int) invoiceline.getAdjustmentBilledQty();
                                            dtStart[startIndex] = ABSUtil.getDatePlusDays(invoice.getInvoiceDate(), 7);
                                            dtEnd[startIndex] = ABSUtil.getDatePlusDays(invoice.getInvoiceDate(), 7);
                                            // With an adjustment, the line contributes its
                                            // adjustment amount instead of its original amount.
                                            // The amount added above plus this difference nets to
                                            // adjustmentAmount. For example, amount 50 and
                                            // adjustment amount 30 give 50 + (30 - 50) = 30. Lines
                                            // that are not extended contribute nothing.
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
                                            // Type-1 lines with related product 1 or 2 do not need
                                            // a product list entry at the distribution point. For
                                            // all other lines, a missing entry (negative id) skips
                                            // the line with a message.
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
                                                    // This continue skips the PO checks for this line as
                                                    // well. Because it comes before the loop end, those
                                                    // checks never run for a line without a product list
                                                    // entry.
                                                    continue;
                                                }
                                            }
                                        }

                                        if (!skip) {
                                            // update the current rental quantity of the plpdp
                                            for (int i = 0; i < sizevector; i++) {
                                                reasonCode = getReasonCode(allReasonCodes, adjID[i]);
                                                // These shared objects only exist when the route
                                                // check-in screen is not used. Every use of them
                                                // below must stay behind the same check, or it will
                                                // fail on null.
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
                                                    // Trigger 3 posts two opposite variations. The first
                                                    // uses the start date and the signed quantity. The
                                                    // second uses the end date and the negated quantity.
                                                    // It is not done for type-1 lines with related
                                                    // product 2. For a special-order invoice's type-1
                                                    // line, the first posting is replaced by a message,
                                                    // but the reversal is still posted.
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
                                                            // This negates the amount set for this adjustment
                                                            // above. It relies on delVar being reset at the top
                                                            // of every adjustment iteration.
                                                            delVar.setAmount(-delVar.getAmount());
                                                            updateDeliveryVariations(delVar);
                                                        }
                                                    }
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
                                                    if (reasonCode.getInventoryTrigger() == 6) {
                                                        // update delvar on todays date
                                                        if (!useRouteCheckInScreen) {
                                                            // Trigger 6 reuses delVar with origin 7 and today's
                                                            // date and does not update the rental quantity.
                                                            // These settings persist until the next iteration
                                                            // reassigns origin and updateRentQty.
                                                            delVar.setUpdateRentQty(false);
                                                            delVar.setOrigin(7);
                                                            delVar.setDeliveryDate(new Date(System.currentTimeMillis()));
                                                            proxyPL.setMessage("\t\t\t" + resSettlement.getString("msgCompleteSettlement_11"));
                                                            updateDeliveryVariations(delVar);
                                                        }
                                                    }
                                                }

                                                // Trigger 10 also applies to merchandise type 3. It
                                                // reuses whatever origin and date delVar last held
                                                // in this iteration.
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
                                        if (line.getAdjustmentReason() != null) {
                                            invoicePayThisAmount += line.isExtend() ? line.getAmount() : 0;
                                            invoicePayThisAmount += line.isExtend() ? line.getAdjustmentAmount()
                                                    - line.getAmount() : 0;
                                        } else {
                                            invoicePayThisAmount += line.isExtend() ? line.getAmount() : 0;
                                        }
                                    }
                                    String iltDescription = "";
                                    if (invoiceLineTypes != null
                                            && invoiceLineTypes.indexOf(line.getInvoiceLineType()) > -1) {
                                        iltDescription = ((InvoiceLineType) invoiceLineTypes.get(invoiceLineTypes
                                                .indexOf(line.getInvoiceLineType()))).getFactoryDescription();
                                    }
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
                                        // When the customer requires a PO, a line without one
                                        // (except type 18) rejects the whole invoice with reason
                                        // 1. This is written to the database at once, even though
                                        // the invoice itself is not stored.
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
                                            // This also stops any later PO checks for this line.
                                            skip = true;

                                        } else if (line.getContractPO() != null) {
                                            // charged amount
                                            // check if line matches with a specific contract line
                                            //check if lines contract price == line price
                                            pdContractPurchaseOrder.loadInfo(line.getContractPO());
                                            pdContract.loadInfo(line.getContractPO().getContract());
                                            if (line.getContractPOLine() != null
                                                    && line.getContractPO().getContract().getPurchaseOrderType() != 0
                                                    && line.getContractPO().getContract().getPurchaseOrderType() != 3) {
                                                loadContractPOLineFromList(line.getContractPOLine());
                                                // A contract price different from the invoice line
                                                // price rejects the invoice with reason 2. This only
                                                // applies for purchase order types other than 0 and
                                                // 3.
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
                                            // If this line would push the PO past its value, close
                                            // action 0 rejects the invoice. Close action 1 only
                                            // warns and still books the amount.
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
                                            // The PO's invoiced amount is updated per line as it
                                            // goes. Lines already booked stay booked even if a
                                            // later line rejects the invoice.
                                            if (!skip) {
                                                pdContractPurchaseOrder.updateInvoicedAmount(line.getContractPO()
                                                        .getID(), line.getContractPO().getInvoicedAmount() + amount);
                                            }
                                        }
                                    }
                                }
                                // The pay-this amount is rebuilt from the lines. It is only
                                // changed when the invoice has lines, so an invoice with no lines
                                // keeps its stored amount.
                                invoice.setPayThisAmount(invoicePayThisAmount);
                            }
                            // A rejected invoice is neither marked settled nor stored, and its AR
                            // and loss post-processing is skipped. The rest of the route
                            // continues, but the route ends with settlement status 4 instead of 3.
                            if (invoiceNotSettled) {
                                completeSettlement = false;
                                continue;
                            }
                            // AR transactions are also created when cash was collected
                            if (generateARTransaction || invoice.getCashCollected() != 0) {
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
                                if (processBU == null)
                                    processBU = getActualBusinessUnit();

                                if (generateARTransaction) {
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
                                    // The process business unit was already set above for the
                                    // export id. It is overwritten just before creation with the
                                    // resolved processBU, so the value passed to the create call
                                    // is processBU.
                                    arTransID = createArTransactionWithExtraLog(arTrans, invoice);

                                    // make sure that arTransDetailTotalsNotInBalance is 0
                                    double amountNotInBalance = pdARTransaction.getNotInBalanceAmount(arTransID);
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
                                // For this company code, payment transactions go through the
                                // shadow-transaction processor. The plain cash-collected credit
                                // below is then never created, even when cash was collected.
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
                                    arTrans.setID(arTransID);

                                    // Collection type 2 sends the whole credit to a remit batch
                                    // and skips cash application. The batch is created lazily on
                                    // first use and reused for all later invoices of every route
                                    // in this call. Its total is written once per route after the
                                    // invoice loop.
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
                                        // Cash can only be applied when this run created the
                                        // invoice's debit transaction. If generateARTransaction
                                        // was false, arTransIDForInvoiceD1 is still 0 and the
                                        // credit stays unapplied.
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
                                        // Only the surplus over the invoice amount is offered to
                                        // older open cash delay debits. For example, 120.00
                                        // collected against 100.00 to pay offers 20.00, rounded to
                                        // the currency's invoice decimals. If those debits cannot
                                        // take it, the whole credit transaction is parked in the
                                        // remit batch instead.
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
                                                        // Each cash delay debit is closed with its full
                                                        // remaining open amount, that is, amount minus total
                                                        // applied. This relies on
                                                        // canCloseCashDelaysTransactions having returned
                                                        // only debits that the surplus can cover.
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

                            updateContractCustomerInstallDateAndContractDates(settingSettlementActive, invoice);

                            invoice.setStatus(statusSettledInvoice);
                            invoice.setSettlementRejectReason(-999);
                        }
                        // store the record in the pdInvoiceHeader
                        proxyPL.setMessage("\t" + resSettlement.getString("msgCompleteSettlement_13"));
                        // For a moved invoice, the header row must not be rewritten.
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
                            ARTransaction ar = new ARTransaction();
                            ar.setBusinessUnit(session.getCurrentBusinessUnit());
                            ar.setBillToCustomerLinK(new CustomerLink(invoice.getCustomer().getDebtor().getID()));
                            ar.setDelToCustomerLink(null);
                            ar.setArtransactionDate(invoice.getInvoiceDate());

                            ar.setDebitCredit("C");
                            ar.setARTransactionType(new ARTransactionType(arTransactionTypeC5));
                            ar.setCurrency(invoice.getCustomer().getDebtor().getCurrency());
                            // A payment discount is given as a percentage of the amount to pay.
                            // For example, 200.00 at 2 gives 200.00 - 4.00 = 196.00, rounded to
                            // the currency's decimals.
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
                        if (invoiceLinesAdj != null && invoiceLinesAdj.size() > 0) {
                            proxyPL.setMessage("\t" + resSettlement.getString("msgCompleteSettlement_25"));
                            createCorrectionDeliveryNote(invoice, invoiceLinesAdj);
                            invoiceLinesAdj = null;
                        }

                        //do ragInBatch if for each wi in wiLinesForRagInBatchOrMakeCOG if wi not set inactive
                        if (wiLinesForRagInBatchOrMakeCOG != null && wiLinesForRagInBatchOrMakeCOG.size() > 0
                                && processLossInSettlement > 0) {
                            // Duplicates are removed, because the same wearer inventory can be
                            // collected from several lines.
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
                        if (hasUSPS) {
                            createEdiRecordForInvoiceHeader(pdEDI_O_Invoice, invoice);

                            for (InvoiceLine il: invoice.getInvoiceLines()) {
                                createEdiRecordForInvoiceLine(pdEDI_O_Invoice, invoice, il);
                            }
                        }
                        proxyPL.incrementBar();
                    }
                }
                // Route transactions are approved only when settlement does not come from the
                // check-in screen.
                if(!useRouteCheckInScreen)
                	pdRouteTransaction.approveAllTransForRouteControl(routeControl.getID());
                
                proxyPL.setMessage("\t" + resSettlement.getString("msgCompleteSettlement_45"));
                RouteContractTransactionProcessing routeContractTransactionProcessing = Main
                        .getBean(RouteContractTransactionProcessing.class);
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
                    ArrayList aStraightEvenReturn = deliveryService.getAllDeliveriesAndPickUps(routeControl);
                    deliveryService.processDeliveriesAndPickUps(routeControl, aStraightEvenReturn);
                    routeControl.setStraightEvenReturnStatus(2);
                }

                // set correct settlement status - with or without errors
                routeControl.setSettlementstatus(completeSettlement ? 3 : 4);
                if (routeControl.getPackingstatus() != 4)
                    // we keep track of delivery notes as well
                    routeControl.setPackingstatus(4);
                // Spare routes are marked as having invoices fully generated.
                if (routeControl.getInvoicesGenStatus() != 3) { // when a spare route - we set it to cpmpletely generated...
                    pdRoute.loadInfo(routeControl.getRoute());
                    if (routeControl.getRoute().isSpareRoute())
                        routeControl.setInvoicesGenStatus(3);
                }
                pdInvoiceHeader.updateRCPrebillAndPayThisAmount(currentRouteControlID);
                routeControl = pdInvoiceHeader.fillRouteControlTotalAmountsFromInvoiceHeader(routeControl);
                updateRouteControlTotals(routeControl);

                proxyPL.setMessage("\t" + resSettlement.getString("msgCompleteSettlement_15"));
                pdRouteControl.storeInfo(routeControl);
                proxyPL.incrementBar();

                // The shared remit batch total is cumulative across routes and is restored after
                // each route.
                if (remitbatch != null) {
                    remitbatch.setTotalAmount(remitBatchTotalAmount);
                    pdRemitBatch.store(remitbatch);
                }
            }
        } catch (Exception e) {
            // Any failure discards the PDF list, so the caller gets null and nothing is exported.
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
    
}
