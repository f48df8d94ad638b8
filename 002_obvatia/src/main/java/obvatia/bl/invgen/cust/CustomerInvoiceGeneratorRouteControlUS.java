/*
 * Builds US route-control invoices for one customer at a route stop. validateCustomerAndLogInfo
 * decides whether the customer is invoiced at all, and createInvoiceHeaderObject prepares the
 * header and billing info. doGenerateInvoiceLines then runs a fixed chain of line generators on
 * that one header. collect supplies each named customer collection from the data-access objects;
 * generators and helpers here read them through getInitialCollection. After
 * saveInvoiceHeaderAndLines, updateProcessedCustomerCollection reads the processed collections in
 * the invoice entities to mark the source documents as invoiced and adds the invoice amounts to
 * the RouteControl totals. A separate credit-loss invoice is built only when the customer has
 * wearer inventories with credits.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.MiscellaneousCharge;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Status;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.garment.SQLease;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.line.AbstractInvoiceLineRentGenerator;
import obvatia.bl.invgen.line.InvoiceLineAutoReplace;
import obvatia.bl.invgen.line.InvoiceLineBudgetProtection;
import obvatia.bl.invgen.line.InvoiceLineCashDelay;
import obvatia.bl.invgen.line.InvoiceLineCreditLoss;
import obvatia.bl.invgen.line.InvoiceLineCustomGarmentCharge;
import obvatia.bl.invgen.line.InvoiceLineEasyCare;
import obvatia.bl.invgen.line.InvoiceLineEmblem;
import obvatia.bl.invgen.line.InvoiceLineFinanceCharge;
import obvatia.bl.invgen.line.InvoiceLineGarmentInsurance;
import obvatia.bl.invgen.line.InvoiceLineImageCare;
import obvatia.bl.invgen.line.InvoiceLineLease;
import obvatia.bl.invgen.line.InvoiceLineLossCharge_Garments;
import obvatia.bl.invgen.line.InvoiceLineLossCharge_UnrelatedLoan;
import obvatia.bl.invgen.line.InvoiceLineLossCharge_oldPLPCforUS;
import obvatia.bl.invgen.line.InvoiceLineMerchandiseBuyoutCharge_Garments;
import obvatia.bl.invgen.line.InvoiceLineMerchandiseBuyoutCharge_NonGarments;
import obvatia.bl.invgen.line.InvoiceLineMinimum;
import obvatia.bl.invgen.line.InvoiceLineMiscellaneous;
import obvatia.bl.invgen.line.InvoiceLineRemainValue;
import obvatia.bl.invgen.line.InvoiceLineRepair;
import obvatia.bl.invgen.line.InvoiceLineReplace;
import obvatia.bl.invgen.line.InvoiceLineReplaceLoss;
import obvatia.bl.invgen.line.InvoiceLineRestocking;
import obvatia.bl.invgen.line.InvoiceLineSoilClean_Weighing;
import obvatia.bl.invgen.line.InvoiceLineSpecialCharge;
import obvatia.bl.invgen.line.InvoiceLineStatementFee;
import obvatia.bl.invgen.line.InvoiceLineStockCharge;
import obvatia.bl.invgen.line.InvoiceLineTaxes;
import obvatia.bl.invgen.line.OLDPLPCbased_InvoiceLineLOSS;
import obvatia.bl.invgen.line.rent.InvoiceLineRentDirectUS;
import obvatia.bl.invgen.line.rent.InvoiceLineRentWearer;
import obvatia.bl.invgen.line.sales.InvoiceLineSales;
import obvatia.bl.invgen.line.sales.InvoiceLineSalesFromWO;
import obvatia.bl.invgen.line.wash.InvoiceLineWashGenerator;
import obvatia.bl.scan.EmblemHistory;
import obvatia.bl.scan.IssueHistory;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.bl.scan.RepairHistory;
import obvatia.dal.billing.IPDCityCounty;
import obvatia.dal.billing.IPDStates;
import obvatia.dal.customer.IPDCustomerBudgetProtection;
import obvatia.dal.garment.IPDDeliveredQtyPerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.StatusQuoScheduledProcess;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * With Spring prototype scope, each Main.getBean lookup gives a new instance, so the
 * invoiceHeader, parameters and invoice-entity state used during one customer's run are not shared
 * with another lookup.
 */
@Service
@Scope(value = "prototype")
public class CustomerInvoiceGeneratorRouteControlUS extends CustomerInvoiceGeneratorRouteControlParent{

    /**
     * Loads the customer's states record in initializeCustomerDetails, and only when the customer
     * has one.
     */
    IPDStates pdStates;
    /**
     * Used twice in initializeCustomerDetails, once for the city and once for the county tax
     * authority, each only when it is set.
     */
    IPDCityCounty pdCityCounty;
    /**
     * Loads budget-protection info only when line type 11 is defined, the budget-protection module
     * is on and the customer has such a record.
     */
    IPDCustomerBudgetProtection pdCustomerBudgetProtection;    
    /**
     * Records loss invoice lines in updateInvoiceSourceDocuments: once for all loss wearer
     * inventories and a second time, with the invoice date, for the loss-decrease inventories
     * unless the garment skip flag is set.
     */
    IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
    /**
     * Marks loss invoice lines for the processed "R" loss wearer inventories, using the invoice
     * date.
     */
    IPDUniqueItem pdUniqueItem;
    /**
     * Marks items as charged for loss from both loss lists, and for the decrease list only when
     * the garment skip flag is not set.
     */
    IPDUniqueItemNonPool pdUniqueItemNonPool;
    /**
     * Does the same charged-for-loss marking as the non-pool handle, but takes no stay-based flag.
     */
    IPDNonUniqueItem pdNonUniqueItem;
    /**
     * Links delivered-quantity rows to the saved invoice ID and the route's driving date.
     */
    IPDDeliveredQtyPerInventory pdDeliveredQtyPerInventory;
    /**
     * Marks the invoiced sales and credit-note work orders after the invoice is saved.
     */
    IPDWorkOrder pdWorkOrder;
    
    /**
     * Prefixes log lines so that a detail written with two or three tabs sits indented under the
     * heading written with fewer.
     */
    public static final String TAB = "\t";
    
    public CustomerInvoiceGeneratorRouteControlUS() {        
    }
    
    /**
     * Each generator gets invoiceHeader, the header built by createInvoiceHeaderObject, and adds
     * its lines to it. The calls run strictly in the order written, so a generator sees only the
     * lines that the generators before it have added.
     */
    @Override
    public void doGenerateInvoiceLines(RouteStop routeStop) throws ServerArchipelException {

        // Each step below follows one pattern: fetch the generator bean, then call
        // doGenerateDirectLines with the same header, so all lines of one customer invoice
        // accumulate on a single InvoiceHeader.
        AbstractInvoiceLineRentGenerator l1 = Main.getBean(InvoiceLineRentDirectUS.class);
        l1.doGenerateDirectLines(invoiceHeader);

        InvoiceLineWashGenerator l2 = Main.getBean(InvoiceLineWashGenerator.class);
        l2.doGenerateDirectLines(invoiceHeader);

        InvoiceLineSales l3 = Main.getBean(InvoiceLineSales.class);
        l3.doGenerateDirectLines(invoiceHeader);

        InvoiceLineReplace l4 = Main.getBean(InvoiceLineReplace.class);
        l4.doGenerateDirectLines(invoiceHeader);

                
        InvoiceLineReplaceLoss l5 = Main.getBean(InvoiceLineReplaceLoss.class);
        l5.doGenerateDirectLines(invoiceHeader); 

        InvoiceLineAutoReplace l6 = Main.getBean(InvoiceLineAutoReplace.class);
        l6.doGenerateDirectLines(invoiceHeader);        

        InvoiceLineLossCharge_Garments l7 = 
                Main.getBean(InvoiceLineLossCharge_Garments.class);
        l7.doGenerateDirectLines(invoiceHeader);

        InvoiceLineImageCare l8 = Main.getBean(InvoiceLineImageCare.class);
        l8.doGenerateDirectLines(invoiceHeader);

        InvoiceLineEasyCare l9 = Main.getBean(InvoiceLineEasyCare.class);
        l9.doGenerateDirectLines(invoiceHeader);

        InvoiceLineBudgetProtection l10 = Main.getBean(InvoiceLineBudgetProtection .class);
        l10.doGenerateDirectLines(invoiceHeader);
        
        InvoiceLineLossCharge_oldPLPCforUS l11 = 
                Main.getBean(InvoiceLineLossCharge_oldPLPCforUS.class);
        l11.doGenerateDirectLines(invoiceHeader);
        
        InvoiceLineRentWearer l12 = 
                Main.getBean(InvoiceLineRentWearer.class);
        l12.doGenerateDirectLines(invoiceHeader);
        
        OLDPLPCbased_InvoiceLineLOSS l13 = Main.getBean(OLDPLPCbased_InvoiceLineLOSS.class);
        l13.doGenerateDirectLines(invoiceHeader);        
        
        InvoiceLineLossCharge_UnrelatedLoan l14 = Main.getBean(InvoiceLineLossCharge_UnrelatedLoan.class);
        l14.doGenerateDirectLines(invoiceHeader);        
        
        // Both merchandise-buyout generators run here. Their invoiced items are later marked in
        // updateInvoiceSourceDocuments only when the MERCHANDISEBUYOUTCHARGE module is present.
        InvoiceLineMerchandiseBuyoutCharge_Garments lMBYOGarment = Main.getBean(InvoiceLineMerchandiseBuyoutCharge_Garments.class);
        lMBYOGarment.doGenerateDirectLines(invoiceHeader); 
        
        InvoiceLineMerchandiseBuyoutCharge_NonGarments lMBYONonGarment = Main.getBean(InvoiceLineMerchandiseBuyoutCharge_NonGarments.class);
        lMBYONonGarment.doGenerateDirectLines(invoiceHeader);        
               
        InvoiceLineSoilClean_Weighing l15 = Main.getBean(InvoiceLineSoilClean_Weighing.class);
        l15.doGenerateDirectLines(invoiceHeader);
        
        InvoiceLineSalesFromWO l16 = Main.getBean(InvoiceLineSalesFromWO.class);
        l16.doGenerateDirectLines(invoiceHeader);  
        
        InvoiceLineGarmentInsurance l17 = Main.getBean(InvoiceLineGarmentInsurance.class);
        l17.doGenerateDirectLines(invoiceHeader); 
        
        InvoiceLineCustomGarmentCharge lGarmentCharge = Main.getBean(InvoiceLineCustomGarmentCharge.class);
        lGarmentCharge.doGenerateDirectLines(invoiceHeader);
                
        InvoiceLineEmblem l18 = Main.getBean(InvoiceLineEmblem.class);
        l18.doGenerateDirectLines(invoiceHeader);
        
        InvoiceLineRestocking l19 = Main.getBean(InvoiceLineRestocking.class);
        l19.doGenerateDirectLines(invoiceHeader);
        
        InvoiceLineRemainValue l20 = Main.getBean(InvoiceLineRemainValue.class);
        l20.doGenerateDirectLines(invoiceHeader);

        InvoiceLineLease il21 = Main.getBean(InvoiceLineLease.class);
        il21.doGenerateDirectLines(invoiceHeader);
        
        InvoiceLineStockCharge l21 = Main.getBean(InvoiceLineStockCharge.class);
        l21.doGenerateDirectLines(invoiceHeader);
        
        InvoiceLineMiscellaneous l22 = Main.getBean(InvoiceLineMiscellaneous.class);
        l22.doGenerateDirectLines(invoiceHeader);
        
        InvoiceLineRepair l23 = Main.getBean(InvoiceLineRepair.class);
        l23.doGenerateDirectLines(invoiceHeader);
        
        InvoiceLineSpecialCharge l24 = Main.getBean(InvoiceLineSpecialCharge.class);
        l24.doGenerateDirectLines(invoiceHeader);
        
        // The minimum, finance charge and statement fee generators run after every charge
        // generator above and before taxes.
        InvoiceLineMinimum l25 = Main.getBean(InvoiceLineMinimum.class);
        l25.doGenerateDirectLines(invoiceHeader);
        
        InvoiceLineFinanceCharge l26 = Main.getBean(InvoiceLineFinanceCharge.class);
        l26.doGenerateDirectLines(invoiceHeader);
        
        InvoiceLineStatementFee l27 = Main.getBean(InvoiceLineStatementFee.class);
        l27.doGenerateDirectLines(invoiceHeader);

        // Taxes come after every generator above except cash delay. Moving a generator across this
        // call changes which lines already exist on the header when the tax lines are generated.
        InvoiceLineTaxes ltaxes = Main.getBean(InvoiceLineTaxes.class);
        ltaxes.doGenerateDirectLines(invoiceHeader);        

        // Cash delay is the only generator that runs after taxes. Its source is the ARTRANSACTION
        // collection of outstanding cash-delay transactions.
        InvoiceLineCashDelay l28 = Main.getBean(InvoiceLineCashDelay.class);
        l28.doGenerateDirectLines(invoiceHeader);
                
        // show warning for WINV not found in PLPC
        showWINVWarnings(parameters, invoiceHeader.getInvoiceDate());    
        
        // Copies the initially collected source documents into the processed collections (those that
        // the line generators do not hand on). After the invoice is saved, updateInvoiceSourceDocuments
        // marks exactly these as invoiced.
        saveCustomerInitialCollectionIntoProcessedInvoiceEntities();
    }
    
    /**
     * Every getInitialCollection result is added with addAll. A null collection would throw a
     * NullPointerException. The delivery notes, weighing tickets, sales history, miscellaneous
     * charges, issues, emblems, restockings, remaining values, lease lines and repairs are handed on
     * by their line generators, each only when it invoiced them.
     */
    private void saveCustomerInitialCollectionIntoProcessedInvoiceEntities() throws ServerArchipelException {
        ProcessedCustomerCollections processedInvoiceEntities = getInvoiceEntities().getProcessedInvoiceEntities();
    }

    @Override
    protected InvoiceHeader createInvoiceHeaderObject(
            InvoiceParametersForCustomerDTO invoiceParametersForCustomerDTO, 
            Customer customer, 
            InvoiceHeaderCreator invoiceHeaderCreator) throws ServerArchipelException {
        
        // The creator builds the header from this generator, the customer, the parameters and the
        // direct invoice frequency held in the invoice entities.
        InvoiceHeader invoiceHeader = invoiceHeaderCreator.createInvoiceHeaderObject(
                this,  customer, invoiceParametersForCustomerDTO, getInvoiceEntities().getDirectInvoiceFrequency()
        );
        // The end date is set equal to the invoice date, so the invoiced period closes on the
        // invoice date itself.
        invoiceHeader.setEndDate(invoiceHeader.getInvoiceDate());

        // The utility bean is fetched only the first time. Later headers made by the same instance
        // reuse it.
        if (utilityBean == null) {
            utilityBean = Main.getBean(CustomerInvoice_UtillityBean.class);
        }
        
        // This runs once the header exists. It works on the same invoice entities whose
        // getRentStoppedWearerInventoryIDs set getWearerInventories uses to drop rent-stopped
        // inventories.
        utilityBean.setGarmentRentStop(invoiceHeader, getInvoiceEntities(), parentInvoiceGenerator);        

        //load customer billing info
        loadCustomerBillingInfo(invoiceHeader);        

        // This is read after loadCustomerBillingInfo, which puts a billing info on the debtor when
        // none is there, so billingInfo is not null here.
        CustomerBillingInfo billingInfo = invoiceHeader.getDebtor().getCustomerBillingInfo();

        checkStatementSettings(
                customer, 
                invoiceHeader, 
                billingInfo);

        // sample invoices get the sample type, all others the normal type
        invoiceHeader.setInvoiceType(invoiceParametersForCustomerDTO.isSampleInvoice() ? 
                9 :
                 1);

        // This runs last, with the final invoice date. The isSkip...DIRECTINVHANDLINGCHARGES flags
        // checked in updateInvoiceSourceDocuments are read from the same invoice entities passed
        // here.
        utilityBean.defineSkipVariables(invoiceParametersForCustomerDTO, getInvoiceEntities(),getSettingOrModule(), invoiceHeader.getInvoiceDate());
        return invoiceHeader;
    }

    /**
     * Returns false to skip the customer. The per-customer lists are reset and the customer is
     * logged before any check, so a skipped customer still gets its log entry.
     */
    @Override
    protected boolean validateCustomerAndLogInfo(RouteStop routeStop, Customer customer, Date invoiceDate) 
            throws ServerArchipelException {
        
        actionsAfterSwitchingCustomer(customer);
        logCustomerInformation(customer);
        
        // Customers not visited on the invoice date stop here, before their delivery days, tax
        // authorities and budget protection are loaded.
        if (!isCustomerVisitedOrHasMovedStops(routeStop, customer, invoiceDate)) {
            return false;
        }
        
        initializeCustomerDetails(customer);
        
        // A customer already invoiced in this week's generation is rejected after its details are
        // loaded.
        if (checkIfExistsAnOtherGenerateInvoiceForThisWeek(customer, invoiceDate)){
            return false;
        }
        return true;
    }  
    
    /**
     * Builds a separate credit invoice from the customer's wearer-inventory credits. When there
     * are none, nothing is created.
     */
    @Override
    protected void createAnOtherInvoiceHeader_for_CREDIT_LOSS() throws ServerArchipelException {
        InvoiceHeader creditLossInvoiceHeader = null;
        // The per-customer invoice entities are reset before the credit-loss lines are generated.
        // These same entities, with their processed collections, are then passed to
        // createCreditInvoiceRouteControlUS.
        getInvoiceEntities().resetInvoiceEntitiesForCustomer();
        
        ArrayList<WearerInventory> wearerInvCredits = 
                (ArrayList<WearerInventory>) getInitialCollection(CustomerCollection.WERERINVENTORY_CREDITS);

                // A null or empty credits list leaves creditLossInvoiceHeader null, and neither
                // the line generator nor the creator is called.
                if ( wearerInvCredits!= null && wearerInvCredits.size() != 0) {
                    // The credit header starts as makeCopy of the main invoiceHeader, then gets
                    // type 4 before the credit-loss generator adds its lines.
                    creditLossInvoiceHeader = (InvoiceHeader) invoiceHeader.makeCopy();

                    creditLossInvoiceHeader.setInvoiceType(4);

                    InvoiceLineCreditLoss l29 = Main.getBean(InvoiceLineCreditLoss.class);
                    l29.doGenerateDirectLines(creditLossInvoiceHeader);

                    InvoiceHeaderCreator invoiceHeaderCreator = Main.getBean(InvoiceHeaderCreator.class);
                    // The creator's result replaces the local header and may be null. The log line
                    // is written only for a non-null result, using its invoice number.
                    creditLossInvoiceHeader = invoiceHeaderCreator.createCreditInvoiceRouteControlUS(
                            getInvoiceEntities(), creditLossInvoiceHeader, parameters, getInvoiceEntities().getProcessedInvoiceEntities());

                    if (creditLossInvoiceHeader != null) {
                        write_processLOG(TAB + TAB + "Create loss credit invoice " + 
                            creditLossInvoiceHeader.getInvoiceNumber());
                    }
                }

    }    

    @Override
    protected InvoiceHeader saveInvoiceHeaderAndLines(InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO parameters) throws ServerArchipelException {
        // The status is taken from the invoice status map by key "1" and set before
        // createInvoiceUS. The header that createInvoiceUS returns replaces the invoiceHeader
        // field and is returned.
        InvoiceHeaderCreator invoiceHeaderCreator = Main.getBean(InvoiceHeaderCreator.class);
        invoiceHeader.getCustomer().getNumber();
        invoiceHeader.setStatus(
            (Status) getInvoiceEntities().getStatusInvoice().get("1"));
        invoiceHeader = invoiceHeaderCreator.createInvoiceUS(invoiceHeader, getInvoiceEntities());
        return invoiceHeader;
    }    

    
    /*
     Logs warnings for wearer inventories without a lease charge, for inactive ones not found in
     the product catalog and for active ones not found in the product catalog that have replaced items.
    */
    private void showWINVWarnings(InvoiceParametersForCustomerDTO param, java.util.Date invoiceDate) 
            throws ServerArchipelException {
        // Both lists come from getInitialCollection. A null or empty list skips its block without
        // logging.
        ArrayList<WearerInventory> wearerInventories = 
                (ArrayList<WearerInventory>) getInitialCollection(CustomerCollection.WEARERINVENTORIES);
        ArrayList<WearerInventory> oldWInvLines = 
                (ArrayList<WearerInventory>) getInitialCollection(CustomerCollection.OLD_WEARERINV);
        // Every entry still in WEARERINVENTORIES at this point gets a detail line under one
        // heading warning.
        if ( wearerInventories!= null && wearerInventories.size() != 0 ) {
            write_warningLOG(
                    TAB + TAB + " WARNING No lease charged for wearer inventories, please check if OK");
            for (Iterator it = wearerInventories.iterator(); it.hasNext();) {
                WearerInventory wInv = (WearerInventory) it.next();
                // The wearer inventory is loaded from the lists first, because the log line
                // dereferences its employment, wearer, product, size definition and finishing
                // method.
                loadWearerInvntoryFromLists(wInv);                
                write_warningLOG(TAB + TAB + TAB + "Wearer: " + wInv.getWearerEmployment().getWearer().getWearerNumber() +    
                    ", Employment Seq: " + wInv.getWearerEmployment().getSequenceNumber() +
                    ", Product: " + wInv.getProduct().getCode() +    
                    ", Size Definition: " + wInv.getSizeDefinition().getCode() +
                    ", Finishing Method: " + wInv.getFinishingMethod().getCode()
                );
            }
        }
        //lines for inactive WearerInventory
        if ( oldWInvLines!= null && oldWInvLines.size() != 0 ) {
            boolean inactiveWIMessageGiven = false;
            for (Iterator it = oldWInvLines.iterator(); it.hasNext();) {
                WearerInventory wInv = (WearerInventory) it.next();
                // An entry is skipped, and kept in the list, only when compareSQLDates rates both
                // its own inactive date and its wearer's inactive date above the invoice date. If
                // either comparison is 0 or below, the entry is logged and removed.
                if (ABSUtil.compareSQLDates(wInv.getDateInActive(), invoiceDate) > 0 &&
                        ABSUtil.compareSQLDates(wInv.getWearerEmployment().getWearer().getDateInactive(), invoiceDate) > 0) {
                    //currently visible loss lines
                    continue;
                }
                loadWearerInvntoryFromLists(wInv);                
                // The heading is written once, just before the first entry that is not skipped. If
                // every entry is skipped, no heading appears.
                if (!inactiveWIMessageGiven) {
                    write_warningLOG(TAB + TAB + "WARNING Wearer inventories (inactive) not found in product catalog:");                    
                    inactiveWIMessageGiven = true;
                }
                write_warningLOG(TAB + TAB + TAB + "Wearer: " + wInv.getWearerEmployment().getWearer().getWearerNumber() +    
                    ", Employment Seq: " + wInv.getWearerEmployment().getSequenceNumber() +
                    ", Product: " + wInv.getProduct().getCode() +    
                    ", Size Definition: " + wInv.getSizeDefinition().getCode() +
                    ", Finishing Method: " + wInv.getFinishingMethod().getCode()
                );
                // The removal goes through the iterator, the only way to drop an element from the
                // list while looping over it, and it shrinks the OLD_WEARERINV list itself.
                it.remove();//won't be used    
            }
        }
        
        //replaced inventory
        if (oldWInvLines!= null && oldWInvLines.size() != 0) {
            boolean activeWIForReplacedItemsMessageGiven = false;
            for (Iterator it = oldWInvLines.iterator(); it.hasNext();) {
                WearerInventory wInv = (WearerInventory) it.next();   
                loadWearerInvntoryFromLists(wInv);                         
                if (!activeWIForReplacedItemsMessageGiven) {
                    write_warningLOG(TAB + TAB + "WARNING Wearer inventories (active) not found in product catalog and have replaced items: ");
                    activeWIForReplacedItemsMessageGiven = true;
                }
                write_warningLOG(TAB + TAB + TAB + "Wearer: " + wInv.getWearerEmployment().getWearer().getWearerNumber() +    
                    ", Employment Seq: " + wInv.getWearerEmployment().getSequenceNumber() +
                    ", Product: " + wInv.getProduct().getCode() +    
                    ", Size Definition: " + wInv.getSizeDefinition().getCode() +
                    ", Finishing Method: " + wInv.getFinishingMethod().getCode() + 
                    ", no of replaced items: " + wInv.getCircInventory()
                );
            }
        }

    }

    /**
     * Works out whether a print-statement fee applies. The check runs only when line type 33 is
     * defined, sendStatement is 1 and statements are not sent by e-mail.
     */
    private void checkStatementSettings(
            Customer customer, 
            InvoiceHeader invoiceHeader, 
            CustomerBillingInfo billingInfo
    ) throws ServerArchipelException {
        boolean addPrintStatementFee = false;

        final boolean checkStatementSettings = isInvoiceLineTypeDefined(33) &&
                (billingInfo.getSendStatement()==1) && !billingInfo.isSendStatementByEMail();

        if (checkStatementSettings) {
            // With no previous statement date for the customer, the flag stays false.
            Date lastStatementDate = pdInvoiceHeader.getLastCustomerStatementDate(customer.getID());
            if (lastStatementDate!=null) {
                // With a statement per customer, the period check is narrowed to this header's
                // customer ID. Otherwise -1 is passed.
                long delToCustomerID = 
                        billingInfo.isStatementPerCustomer() ? 
                            invoiceHeader.getCustomer().getID() :
                            -1;

                // The fee flag is true when no generated invoice exists for this billing info
                // between the last statement date and the invoice date. For example, a last
                // statement on the 1st with no invoice generated up to an invoice dated the 20th
                // gives true.
                addPrintStatementFee = !pdInvoiceHeader.existsGeneratedInvoiceInPeriod(
                        billingInfo.getID(), 
                        lastStatementDate, 
                        invoiceHeader.getInvoiceDate(), 
                        delToCustomerID
                );
            }
        }
    }    
    
    /**
     * Reuses the billing info already on the debtor. Only when it is null is a new one made from
     * the debtor ID and loaded from the database. The result is then always set back on the
     * debtor.
     */
    private void loadCustomerBillingInfo(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        CustomerBillingInfo billingInfo = invoiceHeader.getDebtor().getCustomerBillingInfo ();
        if (billingInfo==null){
            billingInfo = new CustomerBillingInfo (invoiceHeader.getDebtor().getID());
            pdCustomerBillingInfo.loadInfo(billingInfo);
        }
        invoiceHeader.getDebtor().setCustomerBillingInfo(billingInfo);        
    }    

    /**
     * Runs only for customers that passed the visit check. It loads what the line generators read
     * later: delivery days, surcharge pricing, tax authorities and budget protection.
     */
    private void initializeCustomerDetails(Customer customer) throws ServerArchipelException 
    {
        //load customer delivery days
        customer.setGarmentDeliveryDays(pdCustomer.getAllDeliveryDays(customer.getID(),2));
        customer.setLinenDeliveryDays(pdCustomer.getAllDeliveryDays(customer.getID(),1));
        customer.setUseProdSizeSurchargePricing(pdCustomer.getUseProdSizeSurchargePricing(customer.getID()));
        parentInvoiceGenerator.writeDebugMessage(6, "Customer GARMENT DELIVERY DAYS="+customer.getGarmentDeliveryDays());
        parentInvoiceGenerator.writeDebugMessage(6, "Customer LINNEN DELIVERY DAYS="+customer.getLinenDeliveryDays());

        if (customer.getStates() != null) {
            pdStates.loadInfo(customer.getStates());
        }
        if (customer.getCityTaxAuthority() != null) {
            pdCityCounty.load(customer.getCityTaxAuthority());
        }
        if (customer.getCountyTaxAuthority() != null) {
            pdCityCounty.load(customer.getCountyTaxAuthority());
        }
        // Budget protection needs all three conditions. A customer without a budget-protection
        // record is skipped even when the line type and the module are active.
        if (isInvoiceLineTypeDefined(11) && 
                getSettingOrModule().isModuleBudgetProtection() && customer.getCustomerBudgetProtection() != null) {
            pdCustomerBudgetProtection.loadInfo(customer.getCustomerBudgetProtection());
        }
    }

    /**
     * Logs the stop and customer, then asks DeliverySchemeProcedures whether the customer was
     * visited on the invoice date, passing the flags true and false. Any exception is logged with
     * its message only and counts as not visited, so the method returns false instead of throwing.
     */
    private boolean isCustomerVisitedOrHasMovedStops(RouteStop routeStop, Customer customer, Date invoiceDate)
    {
        parentInvoiceGenerator.writeProcessLOG("Process Route Stop " + routeStop.getStopNumber() + ", Customer " + customer.getNumber());
        parentInvoiceGenerator.writeDebugMessage(2, "Garment Rent Specification: " + customer.getGarmentRentSpecification());
        try {
            DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
            if (deliverySchemeProcedures.isCustomerVisitedOrHasMovedInStop(
                    invoiceDate, 
                    customer.getID(), 
                    true,
                    false
            )){
                return true;            
            } else {
                parentInvoiceGenerator.writeProcessLOG("\t\tCustomer " + customer.getNumber() + ": Customer is not visited on this date");
            }
        } catch (Exception ex) {
            parentInvoiceGenerator.writeProcessLOG("\t\t" + ex.getMessage());
        }
        return false;
    }

    /**
     * Maps each CustomerCollection name to one data-access query for the customer in the
     * parameters. Any name without a case throws, so a new collection needs a case here.
     */
    @Override
    protected List<?> collect(CustomerCollection name) throws ServerArchipelException 
    {
        InvoiceParametersForCustomerDTO param = getParam();
        Customer customer = param.getCustomer();
        
        // The invoice date comes from the global parameters, so every collection of this run uses
        // the same date.
        Date invoiceDate = getGlobalParam().getInvoiceDate();
        // The weighing-ticket status with key "30" is looked up once, before the switch, and its
        // ID is used by all four ticket cases.
        Status statusWTicket = (Status) getInvoiceEntities().getStatusWeighingTicket().get("30");

        switch (name) {
            case PLPC:
                return pdProductListPerCustomer.getPLPCToInvoice(customer, invoiceDate, getInvoiceEntities().getPlantLanguage().getID());
            // SALES_NOTES has no statements of its own and falls through, so it returns the same
            // loss-charge PLPC query as OLD_PLPC.
            case SALES_NOTES:
            case OLD_PLPC:
                return pdProductListPerCustomer.getPLPCForLossChargesToInvoice(customer, invoiceDate, getInvoiceEntities().getPlantLanguage().getID());
            case OLD_WEARERINV:
                // The last argument is true only when the system setting CHARGELOSSUSINGSTAY
                // equals 1. The warning weeks come from the settings.
                return pdWearerInventory.getOldWearerInvOrWithReplacedItemsToInvoice(
                        customer.getID(), 
                        invoiceDate, 
                        getSettingOrModule().getWeeksWarnLossCharge(), 
                        false, 
                        null,
                        (getSettingOrModule().getIntSystemSetting("CHARGELOSSUSINGSTAY")==1)
                );
            case DELIVERYNOTE:
                return getDeliveryNotes(param, customer, invoiceDate);
            case WEARERINVENTORIES:
                return getWearerInventories(param, customer, invoiceDate);
            case REPL_WI_ID:
                return getRepl_WI_IDs(param, invoiceDate);
            case WEARERINVENTORIES_FOR_WASH:
                return pdWearerInventory.getWearerInvForLeaseWashToInvoice(
                    customer.getID(),
                    invoiceDate,
                    getSettingOrModule().isModuleDeliveredQtyPerInventory());
            case DELIVERYSCAN_FOR_WASH:
                return getDeliveryScanForWash(param, customer);
            case WEIGHINGCATEGORYPERCUSTOMER:   
                return pdWeighingCategoryPerCustomer.getWCPCToInvoice(customer, invoiceDate);
            case SOILTICKET:
                // In both ticket queries and both line queries, the third argument is true for the
                // SOIL cases and false for the CLEAN cases. Everything else passed is the same.
                return pdWeighingTicket.getNotInvoicedTickets(customer.getID(), 
                        statusWTicket.getID(), 
                        true,
                        session.getCurrentBusinessUnit().getID(), 
                        invoiceDate, 
                        false );
            case SOILTICKETLINES:
                return pdWeighingTicketLine.getLinesToInvoice(customer.getID(), 
                      statusWTicket.getID(), 
                      true, 
                      session.getCurrentBusinessUnit().getID(), 
                      invoiceDate);
            case CLEANTICKET:
                return pdWeighingTicket.getNotInvoicedTickets(customer.getID(), 
                       statusWTicket.getID(), 
                        false, 
                        session.getCurrentBusinessUnit().getID(),
                        invoiceDate,
                        false );
            case CLEANTICKETLINES:
                return pdWeighingTicketLine.getLinesToInvoice(customer.getID(), 
                       statusWTicket.getID(), 
                        false, 
                        session.getCurrentBusinessUnit().getID(),
                        invoiceDate);
            case SALESHISTORYLINES:
                return pdGarmentSalesHistory.getLinesToInvoice(
                        session.getCurrentBusinessUnit(),  
                        customer,
                        invoiceDate);
            case SALES_CREDIT_NOTELINES:
                return getSalesAndCreditNoteLines(param, customer);
            case ARTRANSACTION:
                return pdARTransaction.getOutstandCashDelayTransactions(
                        customer.getDebtor().getID(), 
                        customer.getID()
                );
            case EMBLEMHISTORY:
                return pdEmblemHistory.getLinesToInvoice(session.getCurrentBusinessUnit(), customer, invoiceDate);
            case ISSUEHISTORY:
                return pdIssueHistory.getLinesToInvoice(session.getCurrentBusinessUnit(), customer, invoiceDate);
            case ISSUEHISTORY_FOR_SPECIALSIZECHARGE:
                return pdIssueHistory.getLinesToInvoiceForSpecialSize(session.getCurrentBusinessUnit(), customer, invoiceDate);
            case RESTOCKINGLINES:
                // Restocking asks for out-of-circulation lines of charge type 2 with the flag
                // false. getRemainValueLines uses types 1, 4 and 3 with the flag true.
                return pdOutOfCirculationHistory.getLinesToInvoice(session.getCurrentBusinessUnit(), customer, invoiceDate, 
                        2, false);
            case SQSTOCKCHARGE:
                // The stock-charge window runs from ABSUtil's minimum date up to the invoice date,
                // which covers every uninvoiced charge up to that day.
                return pdSQStockCharge.getLinesToInvoiceForCustomer(customer.getID(),
                        session.getCurrentBusinessUnit().getID(), ABSUtil.getABSMinDate(), invoiceDate, null);
            case MISCLINES:
                return pdMiscellaneousCharge.getNotInvoicedLines(
                        customer.getID(),
                        0,
                        session.getCurrentBusinessUnit().getID(),
                        invoiceDate);
            case REMAINING_VALUE:
                return getRemainValueLines(customer, invoiceDate);
            case SQLEASEITEMSLINES:
                // When line type 22 is defined, the SQ lease process runs for the customer first,
                // so the query below sees its results. Otherwise the lines are only read.
                if (isInvoiceLineTypeDefined(22)) {
                    StatusQuoScheduledProcess sqProcess = Main.getBean(StatusQuoScheduledProcess.class);
                    // run the SQ lease processing for the customer before its lines are collected
                    sqProcess.runSQLeaseFromInvoicing(customer.getID());
                }
                return pdSQLease.getLinesToInvoiceForCustomer(customer.getID(),
                        session.getCurrentBusinessUnit().getID());
            case REPAIRLINES:
                return pdRepairHistory.getLinesToInvoice(session.getCurrentBusinessUnit(), customer, invoiceDate);
            case INSURANCELINES_PER_PSFM:
                return getInsuranceLines(customer, invoiceDate);
            case WERERINVENTORY_CREDITS: 
                return pdWearerInventory.getAllWearerInventoriesWithCredits(customer.getID());
            // The result of the unique-item query is wrapped as the single element of a new list.
            // A caller therefore gets a one-element list, not the lines themselves. The non-unique
            // case does the same, and MBYO_NONGARMENTS returns its query result directly.
            case MBYO_UNIQUE_GARMENTS:{
                List list = new ArrayList();
                list.add(pdUniqueItemMBYO.getLinesToInvoice(customer.getID(), invoiceDate));
                return list;
            }
            case MBYO_NONUNIQUE_GARMENTS:{
                List list = new ArrayList();    
                list.add(pdNonUniqueItemMBYO.getLinesToInvoice(customer.getID(),invoiceDate));
                return list;
            }
            case MBYO_NONGARMENTS:{
                return pdNonGarmentMBYO.getLinesToInvoice(customer.getID(), invoiceDate);
            }

            // The exception message names the collection and this class's collect method.
            default:
                throw new IllegalArgumentException("Collection " + name + 
                        " not implemented!!! Check " + 
                        this.getClass().getName() + ".collect method");
        }
    }
    
    /**
     * Returns null when no insurance lines apply. With US delivery days, lines are read only on a
     * billing day. Otherwise they are read only when no other invoice was generated this week. In
     * both branches insurance method 1 picks the in-circulation query, and any other value picks
     * the maximum-quantity query.
     */
    private ArrayList<CustomerProdSizeFM> getInsuranceLines(Customer customer, Date invoiceDate) 
            throws ServerArchipelException {
        ArrayList<CustomerProdSizeFM> insuranceLinesPerPSFM=null;
        if (getSettingOrModule().isDeliveryDaysUS()) {
            if (isBilledOnDay(customer, invoiceDate)) {
                if (getSettingOrModule().getInvoiceInsuranceMethod() == 1) {
                    insuranceLinesPerPSFM = pdWearerInventory.getInCircInventoryPerPSFM(customer.getID(), invoiceDate);
                } else {
                    insuranceLinesPerPSFM = pdWearerInventory.getMaxInventoryPerPSFM(customer.getID(), invoiceDate);
                }
            }
        } else {
            if (!checkIfExistsAnOtherGenerateInvoiceForThisWeek(customer, invoiceDate)){
                if (getSettingOrModule().getInvoiceInsuranceMethod() == 1) {
                    insuranceLinesPerPSFM = pdSQItemInCirculation.getLinesToInvoiceForCustomerPerPSFM(customer.getID(), invoiceDate);
                } else {
                    insuranceLinesPerPSFM = pdSQItemInCirculation.getLinesToInvoiceForCustomerPerPSFM_MaxQty(customer.getID(), invoiceDate);
                }
            }
        }
        return insuranceLinesPerPSFM;
    }
    
    private List<?> getRemainValueLines(Customer customer, Date invoiceDate) 
            throws ServerArchipelException {
        // The remaining-value lines are out-of-circulation lines of charge types 1, 4 and 3, read
        // with the flag true.
        ArrayList<Integer> allowedChargeTypes = new ArrayList<Integer>();
        allowedChargeTypes.add(1);
        allowedChargeTypes.add(4);
        allowedChargeTypes.add(3);
        return pdOutOfCirculationHistory.getLinesToInvoice(session.getCurrentBusinessUnit(), 
                customer, invoiceDate, allowedChargeTypes, true);
    }
    
    private List<?> getSalesAndCreditNoteLines(InvoiceParametersForCustomerDTO param, Customer customer) 
            throws ServerArchipelException {
        // The route is checked unless US delivery days are on and DirectInvoiceHandlingCharges is
        // 1 or 2. For example, with value 2 and US delivery days, lines from any route are
        // collected.
        boolean shouldCheckRoute = true;
        if (getSettingOrModule().isDeliveryDaysUS() && 
            (getSettingOrModule().getDirectInvoiceHandlingCharges() == 1 ||
            getSettingOrModule().getDirectInvoiceHandlingCharges() == 2) 
        ){
            shouldCheckRoute = false;
        }
        RouteControl routeControl = param.getRouteControl();
        // The route ID comes from the RouteControl in the parameters. The emblem flag is true only
        // when the emblems-on-sales-note setting is 1.
        return pdWorkOrderLine.getLinesToInvoiceForSalesCreditNotes(session.getCurrentBusinessUnit(), 
                customer, routeControl.getRoute().getID(),
                false,
                (getSettingOrModule().getSettingEmblemsOnSalesNote()==1),
                shouldCheckRoute);
    }    
    
    private List<?> getDeliveryScanForWash(InvoiceParametersForCustomerDTO param, Customer customer) 
            throws ServerArchipelException {
        // The delivery notes are copied into a new list with addAll. A null DELIVERYNOTE
        // collection would throw a NullPointerException here.
        ArrayList<PackingNote> deliveryNotes = new ArrayList<>();
        deliveryNotes.addAll((Collection<? extends PackingNote>) getInitialCollection(CustomerCollection.DELIVERYNOTE));    
        return pdDeliveryScan.getDeliveryScansPerWearerToInvoice(
                deliveryNotes,
                getInvoiceEntities().getPlantLanguage().getID(),
                customer);
    }    
    
    private List<?> getWearerInventories(InvoiceParametersForCustomerDTO param, Customer customer, Date invoiceDate) 
            throws ServerArchipelException {
        RouteControl routeControl = param.getRouteControl();
        // True only for garment rent specifications 1, 2, 3, 4 and 6. Specification 5 or any other
        // value gives false. It takes effect only together with the company WMU setting.
        boolean allGarmentRentSecification =
                customer.getGarmentRentSpecification() == 1 ||
                customer.getGarmentRentSpecification() == 2 ||
                customer.getGarmentRentSpecification() == 3 ||    
                customer.getGarmentRentSpecification() == 4 ||
                customer.getGarmentRentSpecification() == 6;
        boolean sampleInvoice = param.isSampleInvoice(); 
        // the wearer inventories under a temporary rent stop (setGarmentRentStop) are not charged
        List<WearerInventory> wearerInventories = pdWearerInventory.getWearerInvToInvoice(customer.getID(), invoiceDate, 
                false,
                routeControl.getDrivingDate(),
                        getSettingOrModule().isForCompanyWMU() && allGarmentRentSecification,
                null,
                sampleInvoice,
                (getSettingOrModule().getIntSystemSetting("CHARGELOSSUSINGSTAY")==1)                    
                        );
        // The query result is filtered after loading. Any inventory whose ID is in the
        // rent-stopped set held by the invoice entities is dropped, so the returned list holds
        // only inventories that are not rent-stopped.
        wearerInventories.removeIf(wi -> getInvoiceEntities().getRentStoppedWearerInventoryIDs().contains(wi.getID()));
        return wearerInventories;
    }
    
    /**
     * Collects the IDs of replacement wearer inventories that have no invoiceable items in
     * circulation on the invoice date. The list is empty when charging replaced products is off or
     * there are no wearer inventories.
     */
    private List<?> getRepl_WI_IDs(InvoiceParametersForCustomerDTO param, Date 
            invoiceDate) throws ServerArchipelException {    
        ArrayList<WearerInventory> wearerInventories = new ArrayList<>();
        // This works on a new list holding the WEARERINVENTORIES entries, so the sort below does
        // not reorder the shared collection.
        wearerInventories.addAll(
                            (Collection<? extends WearerInventory>) getInitialCollection(CustomerCollection.WEARERINVENTORIES));
                    ArrayList<Long> notInvoicedReplacingWI = new ArrayList<>();
                    if (getSettingOrModule().isChargeReplacedProduct() && wearerInventories.size() > 0) {
                        // inventories with a replacement still to be charged are handled first
                        Collections.sort(wearerInventories, new MyWearerInventoryComparator());
                        
                        for (Iterator it = wearerInventories.iterator(); it.hasNext();) {
                            WearerInventory wInventory = (WearerInventory) it.next();
                            // Only entries marked "Y" are looked at. Any replacement ID of 0 or
                            // less means no replacement and is skipped.
                            if ("Y".equals(wInventory.getReplStillToBeCharged())) {
                                long replWiID = pdWearerInventory.getReplacementWearerInventoryID(wInventory.getID(), false);
                                if (replWiID > 0) {
                                    boolean considerRepl = pdWearerInventory.hasInvoicableItemsInCirculation(replWiID, invoiceDate);
                                        // An ID is added at most once even when several
                                        // inventories share the same replacement. Replacements
                                        // that still have invoiceable items in circulation are
                                        // never added.
                                        if (!considerRepl && !notInvoicedReplacingWI.contains(replWiID)){
                                                notInvoicedReplacingWI.add(replWiID);
                                        }
                                    }
                            }
                        }
                    }
        return notInvoicedReplacingWI;
    
    }

    /**
     * Orders wearer inventories by replStillToBeCharged: "Y" first, then "N", then null. For
     * example, "Y" against null gives -1, null against "N" gives 1, and two equal values give 0.
     */
    protected static class MyWearerInventoryComparator
            implements Comparator, Serializable {

        @Override
        public int compare(Object o1, Object o2) {
            WearerInventory wi1 = (WearerInventory) o1;
            WearerInventory wi2 = (WearerInventory) o2;
            if ("Y".equals(wi1.getReplStillToBeCharged()) && !"Y".equals(wi2.getReplStillToBeCharged())) {
                return -1;//replStill before all
            } else if ("N".equals(wi1.getReplStillToBeCharged()) && wi2.getReplStillToBeCharged() == null) {
                return -1;//N before empty
            } else if (wi1.getReplStillToBeCharged() == null && wi2.getReplStillToBeCharged() != null) {
                return 1;//empty after all
            } else if ("N".equals(wi1.getReplStillToBeCharged()) && "Y".equals(wi2.getReplStillToBeCharged())) {
                return 1;//N after Y
            }
            return 0;
        }
        
    }

    /**
     * Called first in validateCustomerAndLogInfo, before any check on the newly switched customer.
     */
    protected void actionsAfterSwitchingCustomer(Customer customer) throws ServerArchipelException {
        emptyBasicInfoListsPerCustomer();
        
    }

    private void emptyBasicInfoListsPerCustomer() {
    }
    
    private void emptyBasicInfoLists() {
        
        
    }    

    /**
     * Does nothing at debug level 0. At any other level it writes one multi-line debug message.
     * Every exception, including one from a null invoice frequency, currency or language, is only
     * logged, so a logging failure never stops invoicing.
     */
    private void logCustomerInformation(Customer customer) throws ServerArchipelException {
        try {
            if (getSettingOrModule().getDEBUG_LEVEL() == 0) {
                return;
            }
            parentInvoiceGenerator.writeDebugMessage(getSettingOrModule().getDEBUG_LEVEL(), "Customer information: DateActive =" + customer.getDateActive() + ";DateInactive = " + customer.getDateInactive()
                    + ";\n                    SPLITINVOICES = " + customer.getSplitInvoices() + ";\n                    INVOICEADDRESS = " + customer.getInvoiceAddress() + ";\n                    InvoiceFrequency = " + customer.getInvoiceFrequency().getID()
                    + ";\n                    Extraname1 = " + customer.getExtraname1() + ";Extraname2 = " + customer.getExtraname2() + ";\n                    GarmentRentSpecification = "
                    + customer.getGarmentRentSpecification() + ";\n                    Currency:CODE = " + customer.getCurrency().getCode() + ";Decimals = " + customer.getCurrency().getDecimals() + ";InvAmtDecimals = " + customer.getCurrency().getInvoiceAmountDecimals()
                    + ";\n                    LanguageID = " + customer.getLanguage().getID() + ";\n                    RentPeriod = " + customer.getRentPeriod() + ";\n                    EmblemSpecification = " + customer.getEmblemSpecification()
                    + ";\n                    InsurancePriceType = " + customer.getInsurancePriceType() + ";\n                    GarmentInsurance = " + customer.getGarmentInsurance() + ";\n                    States=" + customer.getStates() + ";CityTaxAuthority = "
                    + customer.getCityTaxAuthority() + ";CountyTaxAuthority = " + customer.getCountyTaxAuthority() + ";\n                    MinimumInvoiceAmount = " + customer.getMinimumInvoiceAmount()
                    + ";\n                    DirectInvDeliveries = " + customer.isDirectInvDeliveries()
                    + ((customer.getCustomerLockerManagement() != null) ? "\n                    CustomerLockerManagement: ChargeRent =" + customer.getCustomerLockerManagement().getChargeRent() + ";FixedNumberBank ="
                            + customer.getCustomerLockerManagement().getFixedNumberBank() + ";ChargeService ="
                            + customer.getCustomerLockerManagement().getChargeService()
                            : "\n                    CustomerLockerManagement = NULL ")
            );
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
        }
    }

    @Override
    protected void resetInvoiceEntities() {
            getInvoiceEntities().resetInvoiceEntitiesForCustomer();        
    }
    
    /**
     * A sample invoice takes its own ID as the invoice number after the sample-number update, and
     * no source documents are marked invoiced. Only a normal invoice goes through
     * updateInvoiceSourceDocuments.
     */
    @Override
    protected void updateProcessedCustomerCollection(
            InvoiceHeader invoiceHeader,
            ProcessedCustomerCollections processedInvoiceEntities) throws ServerArchipelException {
        if (parameters.isSampleInvoice()) {
            pdInvoiceHeader.updateSampleInvoiceNumber(invoiceHeader);
            invoiceHeader.setInvoiceNumber(invoiceHeader.getID());
        } else {
            updateInvoiceSourceDocuments(processedInvoiceEntities, invoiceHeader, getInvoiceEntities(), parameters.getRouteControl());
        }        
    }
    
    /**
     * Marks every source document found in the processed collections with the saved invoice. It
     * then adds the invoice amounts to the route totals, assigns the consignment invoice number
     * and may record customer and wearer changes. Each skip flag in the invoice entities leaves
     * its documents uninvoiced.
     */
    private void updateInvoiceSourceDocuments(
            ProcessedCustomerCollections processedInvoiceEntities,
            InvoiceHeader invoiceHeader,
            InvoiceEntities invoiceEntities,
            RouteControl routeControl)throws ServerArchipelException{

        // Delivery notes are handled only when the processed list exists. When the BM4
        // bill-on-B-day-only setting is 1, updateDeliveryNotesForBM4 is used instead of the plain
        // update.
        if (processedInvoiceEntities.getProcessedDeliveryNotes() != null) {
            if (getSettingOrModule().getBm4BillOnBDayOnly() == 1) {
                updateDeliveryNotesForBM4(processedInvoiceEntities, invoiceHeader);
            } else {
                pdPackingNote.setDeliveryNotesToInvoiced(
                        processedInvoiceEntities.getProcessedDeliveryNotes(), invoiceHeader); //  update DeliveryNote
            }
        }
        // Soil and clean tickets are marked through the same call, once for each processed list.
        pdWeighingTicket.setWeighingTicketsToInvoiced(processedInvoiceEntities.getProcessedSoilTickets(), invoiceHeader); // update Weighing ticket
        pdWeighingTicket.setWeighingTicketsToInvoiced(processedInvoiceEntities.getProcessedCleanTickets(), invoiceHeader); // update Weighing ticket
        // The garment handling-charges skip flag keeps these sales-history lines uninvoiced. The
        // same flag gates the loss-decrease updates further down.
        if (! invoiceEntities.isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm()) {
            pdGarmentSalesHistory.setLinesToInvoiced(processedInvoiceEntities.getSalesHistoryLines(), invoiceHeader);
        }
        // The processed wearer inventories get the swing-suit-set charged update with the values 1
        // and 2.
        pdWearerInventory.updateSwingSuitSetCharged(
                processedInvoiceEntities.getProcessedWearerInventories(), 
                (short) 1, 
                (short) 2);                 //mark wearer inventory
     
        // update wearerInventory the field replStillToBeCharged in the correct way
        pdWearerInventory.updateReplStillToBeCharged(processedInvoiceEntities.getProcessedWearerInventories());                
        
        // The processed miscellaneous lines are marked first. The cancelled lines are then marked
        // for the same invoice without a list.
        pdMiscellaneousCharge.setLinesToInvoiced(processedInvoiceEntities.getMiscLines(), invoiceHeader);                                
        pdMiscellaneousCharge.setCancelledLinesToInvoiced(invoiceHeader);
        
        // The issue histories, the special-size issue histories (flag true), the emblems and the
        // restocking lines share one skip flag.
        if (!invoiceEntities.isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES()) {
            pdIssueHistory.setLinesToInvoiced(processedInvoiceEntities.getIssueHistories(), invoiceHeader, false);
            pdIssueHistory.setLinesToInvoiced(processedInvoiceEntities.getIssueHistoriesForSpecialSizeCharge(), invoiceHeader, true);
            pdEmblemHistory.setLinesToInvoiced(processedInvoiceEntities.getEmblemHistories(), invoiceHeader);
            pdOutOfCirculationHistory.setLinesToInvoiced(processedInvoiceEntities.getRestockingLines(), invoiceHeader);
        }
        // Remaining-value lines have their own skip flag and are separate from the restocking
        // lines above, though both go through the same out-of-circulation update.
        if (!invoiceEntities.isSkipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES()) {
            pdOutOfCirculationHistory.setLinesToInvoiced(processedInvoiceEntities.getRemainingValueLines(), invoiceHeader);
        }
        pdSQLease.setLinesToInvoiced(processedInvoiceEntities.getSqLeaseItemsLines(), invoiceHeader);
        // the stock charges are invoiced when the stock charge line type made their line
        if (isInvoiceLineTypeDefined(23)) {
            // The stock charges are marked by customer ID, business unit ID and invoice ID, not
            // from a processed list.
            pdSQStockCharge.setLinesToInvoiced(invoiceHeader.getCustomer().getID(), 
                    session.getCurrentBusinessUnit().getID(), invoiceHeader.getID());
        }
        if (!invoiceEntities.isSkipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES()) {
            pdRepairHistory.setLinesToInvoiced(processedInvoiceEntities.getRepairLines(), invoiceHeader);
        }

        pdWearerInventory.updateLossInvoiceLine(processedInvoiceEntities.getProcessedLossWearerInventories());
        // The setting is read once, and the same value goes to the fixed-info, non-pool loss
        // updates below.
        boolean updateBasedOnStay = (getSettingOrModule().getIntSystemSetting("CHARGELOSSUSINGSTAY") == 1);

        pdUniqueItemFixedInfo.updateLossInvoiceLine(
            processedInvoiceEntities.getProcessedLossWearerInventories(),
                updateBasedOnStay
        );
        
        // The loss-decrease inventories are updated only without the garment skip flag. The plain
        // loss inventories above are always updated.
        if (! invoiceEntities.isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm()) {          
            pdUniqueItemFixedInfo.updateLossInvoiceLine(
                processedInvoiceEntities.getProcessedLossDecreaseWearerInventories(),
                    invoiceHeader.getInvoiceDate(),
                    updateBasedOnStay,
                    false
            );
        }
        pdUniqueItem.updateLossInvoiceLine(processedInvoiceEntities.getProcessedLossWearerInventoriesR(),
                invoiceHeader.getInvoiceDate());               
          
        pdUniqueItemNonPool.updateChargedForLoss(
                processedInvoiceEntities.getProcessedLossWearerInventories(), 
                processedInvoiceEntities.getProcessedLossWearerInventoriesR(),  
                invoiceHeader.getInvoiceDate(),
                updateBasedOnStay);
        
        if (! invoiceEntities.isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm()) {         
            pdUniqueItemNonPool.updateChargedForLossDecreaseMaxInv(
                processedInvoiceEntities.getProcessedLossDecreaseWearerInventories(),
                invoiceHeader.getInvoiceDate(),
                updateBasedOnStay
            );
        }
        
          
        pdNonUniqueItem.updateChargedForLoss(
                processedInvoiceEntities.getProcessedLossWearerInventories(),
                processedInvoiceEntities.getProcessedLossWearerInventoriesR(),
                invoiceHeader.getInvoiceDate()
        );
        if (! invoiceEntities.isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm()) {        
            pdNonUniqueItem.updateChargedForLossDecreaseInv(processedInvoiceEntities.getProcessedLossDecreaseWearerInventories(),
                    invoiceHeader.getInvoiceDate());
        }
        
        // The delivered-quantity rows are linked to the saved invoice ID and the RouteControl's
        // driving date.
        pdDeliveredQtyPerInventory.setLinesToInvoiced(
                invoiceHeader.getID(), 
                processedInvoiceEntities.getProcessedWearerInventoriesForDeliveredQty(), 
                routeControl.getDrivingDate());
        
        // The same invoiced sales and credit-note list marks both the work orders and, through
        // setLinesToInvoicedForWO, the garment sales history.
        pdWorkOrder.setLinesToInvoiced(
                processedInvoiceEntities.getSalesAndCreditNotesInvoiced(), 
                invoiceHeader);
        pdGarmentSalesHistory.setLinesToInvoicedForWO(
                processedInvoiceEntities.getSalesAndCreditNotesInvoiced(), 
                invoiceHeader);    
        
        // The generation status on the RouteControl is set to 2 after every document update above.
        routeControl.setInvoicesGenStatus(2); // Set invoice generation status
        
        // Payment method 1 adds to the COD totals and payment method 2 to the charge totals. Any
        // other method leaves them unchanged. For example, a pre-billed amount of 100 adds 100 to
        // both the pre-billed total and the pay-this-amount total.
        if (invoiceHeader.getCustomer().getPaymentMethod() == 1) {
            routeControl.setTotalCodPreBilled(routeControl.getTotalCodPreBilled()+invoiceHeader.getPreBilledAmount());
            routeControl.setTotalCodPayThisAmnt(routeControl.getTotalCodPayThisAmnt()+invoiceHeader.getPreBilledAmount());
            routeControl.setTotalCodPlusAdj(routeControl.getTotalCodPlusAdj()+invoiceHeader.getTotalPlusAdjustment());
            routeControl.setTotalCodMinusAdj(routeControl.getTotalCodMinusAdj()+invoiceHeader.getTotalMinusAdjustment());
        }
        if (invoiceHeader.getCustomer().getPaymentMethod() == 2) {
            routeControl.setTotalChargePreBilled(routeControl.getTotalChargePreBilled()+invoiceHeader.getPreBilledAmount());
            routeControl.setTotalChargePayThisAmnt(routeControl.getTotalChargePayThisAmnt()+invoiceHeader.getPreBilledAmount());
            routeControl.setTotalChargePlusAdj(routeControl.getTotalChargePlusAdj()+invoiceHeader.getTotalPlusAdjustment());
            routeControl.setTotalChargeMinusAdj(routeControl.getTotalChargeMinusAdj()+invoiceHeader.getTotalMinusAdjustment());
        }        
        
        // The merchandise-buyout items are marked only when that module is present. They are read
        // from getInvoiceEntities' processed collections, not from the processedInvoiceEntities
        // parameter.
        if (hasModule("MERCHANDISEBUYOUTCHARGE")) {
            pdUniqueItemMBYO.updateMBYOInvoiceLine(invoiceEntities.getProcessedInvoiceEntities().getProcessedUniqueItemMBYO());

            pdNonUniqueItemMBYO.updateMBYOInvoiceLine(invoiceEntities.getProcessedInvoiceEntities().getProcessedNonUniqueItemMBYO());

            pdNonGarmentMBYO.updateMBYOInvoiceLine(invoiceEntities.getProcessedInvoiceEntities().getProcessedNonGarmentItemMBYO());
        }
        
        // The consignment-sequence invoice number is assigned after all source documents have been
        // marked.
        pdInvoiceHeader.updateInvoiceNumber(invoiceHeader, "SEQ_CONSIGNMENT_");
        
        // record customer and wearer changes when the invoice date is a billing day
        if (getSettingOrModule().isModuleCUSTOMERAUDITREPORTS() && 
                getSettingOrModule().isDeliveryDaysUS()	) {
            // The type 1 delivery days are loaded, and each entry of type 'B' whose day number
            // equals the invoice date's day of week triggers the change update. Two matching
            // entries would trigger it twice. A null or empty list triggers nothing.
            ArrayList deliveryDays = pdCustomer.loadDeliveryDays(
                    invoiceHeader.getCustomer().getID(), 1);
            int day = ABSUtil.getABSDayOfWeek(invoiceHeader.getInvoiceDate());			
            if (deliveryDays != null && deliveryDays.size() > 0) {
                Iterator it= deliveryDays.iterator();
                while(it.hasNext()) {
                    DeliveryDay dd= (DeliveryDay) it.next();
                    if (dd.getDeliveryType() == 'B' && 
                            dd.getDayNumber()==day) {
                        pdInvoiceHeader.updateChanges_Customer_Wearer(invoiceHeader.getID(), invoiceHeader.getCustomer().getID());
                    }	
                }	
            }	
        }		
    }

    /**
     * On the BM4 path the delivery notes are marked invoiced, packing-note links are inserted for
     * the header, and the delivered wash lines are first cleared of, then set to, this invoice
     * header ID. The containers of the same notes are marked last.
     */
    private void updateDeliveryNotesForBM4(
            ProcessedCustomerCollections processedInvoiceEntities,
            InvoiceHeader invoiceHeader) throws ServerArchipelException {
        pdPackingNote.updateDeliveryNotesToInvoiced(
                processedInvoiceEntities.getProcessedDeliveryNotes(),
                invoiceHeader);

        pdPackingNote.insertPNLForInvoiceHeader(
                processedInvoiceEntities.getProcessedDeliveryNotes(),
                invoiceHeader);                                        
                                                
            pdPackingNoteLine.removeInvoiceHeaderForDeliveredWashLines(invoiceHeader.getID());
            pdPackingNoteLine.updateInvoiceHeaderForDeliveredWashLines(invoiceHeader.getID());
            
            pdPackingNote.updatePackingNoteContainerToInvoiced(
                    processedInvoiceEntities.getProcessedDeliveryNotes(), 
                    invoiceHeader);

    }

}
