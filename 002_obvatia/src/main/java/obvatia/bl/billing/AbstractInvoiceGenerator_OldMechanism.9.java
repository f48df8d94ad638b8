package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Status;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.RepairHistory;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDTaxDefinition;
import obvatia.dal.contract.IPDContractPurchaseOrderLine;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class AbstractInvoiceGenerator_OldMechanism implements MethodObject {

    protected ABSResourceBundle res;
    protected Session session = AppServer.getCurrentSession();

    protected IPDFinishingMethod pdFinishingMethod;
    protected IPDProduct pdProduct;
    protected IPDProductGroup pdProductGroup;
    protected IPDSizeDefinition pdSizeDefinition;
    protected IPDTaxDefinition pdTaxDefinition;
    protected IPDContractPurchaseOrderLine pdContractPurchaseOrderLine;

    protected Status statusInvoice;
    protected Status statusFinalInvoice;
    protected Status statusPackingNote;
    protected Status statusDelNoteInProgress;
    protected Status statusDelNotePrinted;
    protected Status statusWNoteInProgress;
    protected Status statusWNotePrinted;

    protected int DEBUG_LEVEL = 0;

    // system settings
    protected String taxDefinition;             //TAXDEFINITION
    protected boolean deliveryDaysUS;           //DELIVERYDAYS_US
    protected int creditSqueezeType;            //CREDITSQUEEZETYPE
    protected boolean noRentOnDeliveryStop = false;  //NORENTONDELIEVERYSTOP
    protected boolean useLegalNameBillTo = true;
    protected boolean useLegalNameDelTo = true;
    protected boolean onlyMinAmountInvoice = false;//ONLYMINAMOUNTINVOICE
    protected boolean useTurnoverGroup;            //USETURNOVERGROUP
    protected boolean creditSqueezeToAR = false;   //CREDITSQUEEZETOAR
    protected boolean recOnSiteInventory;		   //RECORDONSITEINVENTORY
    protected boolean sqOnWearerLevel = false;     //SQONWEARERLEVEL
    protected int roundTotalAmntInvoice = 0;       //ROUNDTOTALINVOICEAMNT
    protected boolean setPricePerChange = false;   //SETPRICEPERCHANGE
    protected int weightDecimals = 1; //      WEIGHTDECIMALSMANUALINPUT
    protected int weeksWarnLossCharge = 0; //WEEKSWARNLOSSCHARGE
    protected boolean hasUnderUse;               // UNDERUSE
    protected boolean hasModuleWashChangesPerWeek; // WASHCHANGESPERWEEK
    boolean hasModuleCorrectionsInvoicesInAdvance;
    protected int acceptGiroFormat;				//ACCEPTGIROFORMAT
    protected boolean invoiceCollapseModels;	//INVCOLLAPSEMODELS
    protected int invoiceInsuranceMethod;       // INVOICEINSURANCEMETHOD
    protected int invoicePriceDeterminationMethod; //INVPRICEDETERMMETHOD
    protected boolean checkInvoicedBU;             //CHECKINVOICEBUSINESSUNIT
    protected boolean isNETPRICEONINVOICE;         //NETPRICEONINVOICE
    protected boolean hasBDE;
    protected boolean DISPLAY_TIME_MEMORY = false;
    protected Timestamp crtTimeStamp;
    protected long lastMemoryValue;
    
    protected ArrayList products = new ArrayList();
    protected ArrayList sizeDefinitions = new ArrayList();
    protected ArrayList finMethods = new ArrayList();
    protected ArrayList productGroups = new ArrayList();
    protected Hashtable productGroupsPerCustomer = new Hashtable();
    private Language previousLanguage = null;

    protected boolean hasModuleMasterAccountManagement;
    protected int underUseMethod; //UNDERUSEMETHOD
    protected Hashtable suppressTaxesPerStatePerTaxGroup = new Hashtable();
    protected boolean hasRENTBASEDONMAX;
    boolean hasInvoicePerActivity;
    protected int inAdvancePriceDate;
    protected int clientInvoicedBasedOn;

    protected boolean hasPWBRent;
    protected boolean hasBM2Excess;
    protected boolean hasRELATEDLOANBILLING;
    protected ArrayList contractPOLineList = new ArrayList();
    protected int invoiceInactiveCPLProducts;
    protected int lossForPoolMethod;
    
    protected CostCenter lastInvoicedCostCenter = null;
    
    protected boolean hasInvoiceCurrency;
    
    /**
     * This does nothing unless DISPLAY_TIME_MEMORY is set. The delta is measured against the
     * previous call, so the first call reports the delta from 0. A failing garbage collection is
     * only logged and does not stop the measurement.
     */
    protected void displayTimeAndMemory(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, String placeWhereCalled, boolean cleanUp) throws ServerArchipelException {
        if (!DISPLAY_TIME_MEMORY) {
            return;
        }

        try {
            if (cleanUp) {
                ABSUtil.runGC();
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
        }

        crtTimeStamp = new Timestamp(System.currentTimeMillis());
        long crtMemoryValue = ABSUtil.usedMemory();

        showMessage(proxyPL, logProcessing, "~~~~~   ~~~~~   " + placeWhereCalled + ", Time=" + crtTimeStamp + ", MemoryUsed" + (cleanUp ? " after calling gc" : "") + "=" + crtMemoryValue
                  + ", DELTA Memory= " + (crtMemoryValue - lastMemoryValue));
        lastMemoryValue = crtMemoryValue;
    }
    
    /**
     * Nothing is logged when DEBUG_LEVEL is 0. Any failure while building the text, including
     * reading the settings, is only logged, so it never interrupts invoicing.
     */
    protected void logSystemSettingsAndModules(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing) throws ServerArchipelException {
        try {
            if (DEBUG_LEVEL == 0) {
                return;
            }
            showDebugMessage(proxyPL, logProcessing, DEBUG_LEVEL, "System settings:     TAXDEFINITION=" + taxDefinition + ";\n" + "                   ZEROAMOUNTINVOICELINES=" + getIntSystemSetting("ZEROAMOUNTINVOICELINES") + ";\n" + "                   DELIVERYDAYS_US=" + deliveryDaysUS + ";\n" + "                   SQONWEARERLEVEL=" + sqOnWearerLevel + ";\n" + "                   USELEGALNAMEBILLTO=" + useLegalNameBillTo + ";\n" + "                   USELEGALNAMEDELTO=" + useLegalNameDelTo + ";\n" + "                   CREDITSQUEEZETYPE=" + creditSqueezeType + ";\n" + "                   CREDITSQUEEZETOAR=" + creditSqueezeToAR + ";\n" + "                   NORENTONDELIEVERYSTOP=" + noRentOnDeliveryStop + ";\n" + "                   ONLYMINAMOUNTINVOICE=" + onlyMinAmountInvoice + ";\n" + "                   RECORDONSITEINVENTORY=" + recOnSiteInventory + ";\n" + "                   USETURNOVERGROUP=" + useTurnoverGroup + ";\n" + "                   ROUNDTOTALINVOICEAMNT=" + roundTotalAmntInvoice + ";\n" + "                   SETPRICEPERCHANGE=" + setPricePerChange + ";\n" + "                   WEIGHTDECIMALSMANUALINPUT=" + weightDecimals + ";\n" + "                   INVCOLLAPSEMODELS=" + invoiceCollapseModels + ";\n" + "                   INVOICEINSURANCEMETHOD=" + invoiceInsuranceMethod + ";\n" + "                   WEEKSWARNLOSSCHARGE=" + weeksWarnLossCharge + ";\n" + "                   INVPRICEDETERMMETHOD=" + invoicePriceDeterminationMethod + ";\n" + "                   CHECKINVOICEBUSINESSUNIT=" + checkInvoicedBU + ";\n" + "                   NETPRICEONINVOICE=" + isNETPRICEONINVOICE + ";\n" + "                   CHARGEWASHCOGCHGWEEK=" + AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "CHARGEWASHCOGCHG/WEEK") + ";\n" + "                   CHARGEWASHCHGWEEK=" + AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "CHARGEWASHCHG/WEEK") + ";\n" +
            "                   CHANGESWEEKRELATEDTOMAX=" + AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "CHANGESWEEKRELATEDTOMAX") + ";\n" + "                   CHARGESOILWGHTONDELDATE=" + AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "CHARGESOILWGHTONDELDATE") + ";\n" + "                   UNDERUSEMETHOD=" + underUseMethod + ";\n" + "                   INADVANCEPRICEDATE=" + inAdvancePriceDate + ";\n" + "                   CLIENTINVOICEDBASEDON=" + clientInvoicedBasedOn + ";\n" + "                   INVOICEINACTIVECPLPRODUCT=" + invoiceInactiveCPLProducts + ";\n" + "                  LOSSFORPOOLMETHOD=" + lossForPoolMethod);
            showDebugMessage(proxyPL, logProcessing, DEBUG_LEVEL, "Modules        : UNDERUSE=" + hasUnderUse + ";\n" + "                WASHCHANGESPERWEEK=" + hasModuleWashChangesPerWeek + ";\n" + "                ACCEPTGIROFORMAT=" + acceptGiroFormat + ";\n" + "                MASTERACCOUNTMANAGEMENT=" + hasModuleMasterAccountManagement + ";\n" + "                BDE=" + hasBDE + ";\n" + "                CORRECTIONSINVOICESINADVANCE=" + hasModuleCorrectionsInvoicesInAdvance + ";\n" +
            "                RENTBASEDONMAX=" + hasRENTBASEDONMAX + ";\n" +
            "                INVOICEPERACTIVITY=" + hasInvoicePerActivity + ";\n" + "                BM2EXCESS=" + hasBM2Excess + ";\n" + "                RELATEDLOANBILLING=" + hasRELATEDLOANBILLING + ";\n" + "                INVOICECURRENCY=" + hasInvoiceCurrency + ";\n" + "                PWBRENT=" + hasPWBRent);
            showDebugMessage(proxyPL, logProcessing, DEBUG_LEVEL, "DATABASECODE    :" + AppServer.getInstance().getDatabaseCode());
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
        }
    }
    
    /**
     * The status fields must be set before this is called with DEBUG_LEVEL above 0. Otherwise the
     * resulting exception is only logged.
     */
    protected void logStatusIDs(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing) throws ServerArchipelException {
        try {
            if (DEBUG_LEVEL == 0) {
                return;
            }
            showDebugMessage(proxyPL, logProcessing, DEBUG_LEVEL, "Status IDs: INVOICE_UNSETTLED=" + statusInvoice.getID() + ";INVOICE_SETTLED=" + statusFinalInvoice.getID() + ";\n" + "            PACKINGNOTE=" + statusPackingNote.getID() + ";PACKINGNOTE_IN_PROGRESS=" + statusDelNoteInProgress.getID() + ";PACKINGNOTE_PRINTED=" + statusDelNotePrinted.getID() + ";\n" + "            WEIGHINGNOTE_IN_PROGRESS=" + statusWNoteInProgress.getID() + ";WEIGHINGNOTE_PRINTED=" + statusWNotePrinted.getID());
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
        }
    }
    
    private void logCustomerInformation(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, Customer customer) throws ServerArchipelException {
        try {
            if (DEBUG_LEVEL == 0) {
                return;
            }
            // Invoice frequency, currency and language are dereferenced without a check. Only the
            // locker management is tested for null.
            showDebugMessage(proxyPL, logProcessing, DEBUG_LEVEL, "Customer information: DateActive =" + customer.getDateActive() + ";DateInactive = " + customer.getDateInactive() + ";\n                    SPLITINVOICES = " + customer.getSplitInvoices() + ";\n                    INVOICEADDRESS = " + customer.getInvoiceAddress() + ";\n                    InvoiceFrequency = " + customer.getInvoiceFrequency().getID() + ";\n                    Extraname1 = " + customer.getExtraname1() + ";" + "Extraname2 = " + customer.getExtraname2() + ";\n                    GarmentRentSpecification = " + customer.getGarmentRentSpecification() + ";\n                    Currency:CODE = " + customer.getCurrency().getCode() + ";" + "Decimals = " + customer.getCurrency().getDecimals() + ";" + "InvAmtDecimals = " + customer.getCurrency().getInvoiceAmountDecimals() + ";\n                    LanguageID = " + customer.getLanguage().getID() + ";\n                    RentPeriod = " + customer.getRentPeriod() + ";\n                    EmblemSpecification = " + customer.getEmblemSpecification() + ";\n                    InsurancePriceType = " + customer.getInsurancePriceType() + ";\n                    GarmentInsurance = " + customer.getGarmentInsurance() + ";\n" + "                    States=" + customer.getStates() + ";" + "CityTaxAuthority = " + customer.getCityTaxAuthority() + ";" + "CountyTaxAuthority = " + customer.getCountyTaxAuthority() + ";\n" +
            "                    MinimumInvoiceAmount = " + customer.getMinimumInvoiceAmount() + ";\n" +
            "                    DirectInvDeliveries = " + customer.isDirectInvDeliveries() + (customer.getCustomerLockerManagement() != null ? "\n" + "                    CustomerLockerManagement: ChargeRent =" + customer.getCustomerLockerManagement().getChargeRent() + ";" + "FixedNumberBank =" + customer.getCustomerLockerManagement().getFixedNumberBank() + ";" + "ChargeService =" + customer.getCustomerLockerManagement().getChargeService() : "\n                    CustomerLockerManagement = NULL "));
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
        }
    }
    
    protected void actionsAfterSwitchingCustomer(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, Customer customer) throws ServerArchipelException {
        // The per-customer product group cache and the last invoiced cost center are reset every
        // time the customer switches, whether or not the language changes.
        emptyBasicInfoListsPerCustomer();
        lastInvoicedCostCenter = null;
        logCustomerInformation(proxyPL, logProcessing, customer);
        // cached descriptions are language dependent
        if (previousLanguage != null && !customer.getLanguage().equals(previousLanguage)) {
            emptyBasicInfoLists();
        }
        previousLanguage = customer.getLanguage();
    }
    
    private void emptyBasicInfoListsPerCustomer() {
        productGroupsPerCustomer.clear();
    }
    
    private void emptyBasicInfoLists() {
        productGroups.clear();
        // The list is cleared and then replaced. Any reference taken to the old list stays empty
        // afterwards.
        productGroups = new ArrayList();
        products.clear();
        sizeDefinitions.clear();
        finMethods.clear();
    }
    
    /**
     * The cache is matched with indexOf, which relies on ProductGroup.equals. On a hit, cached
     * fields are copied onto the caller's object. On a miss, the caller's object itself is loaded
     * and stored, so later changes to it change the cached entry too.
     */
    protected void getProductGroupFromList(ProductGroup productGroup) throws ServerArchipelException {
        int productGroupIndex = productGroups.indexOf(productGroup);
        if (productGroupIndex >= 0) {
            ProductGroup pg = (ProductGroup) productGroups.get(productGroupIndex);
            productGroup.setCode(pg.getCode());
            productGroup.setAllDescriptions(pg.getAllDescriptions());
            productGroup.setActivity(pg.getActivity());
        } else {
            pdProductGroup.loadInfo(productGroup);
            productGroups.add(productGroup);
        }
    }
    
    /**
     * Same caching rule as for product groups: only the fields copied below are filled on a cache
     * hit, so any other field pdProduct.loadInfo sets is left unset for products already seen.
     */
    protected void loadProductFromList(Product product) throws ServerArchipelException {
        int productIndex = products.indexOf(product);
        if (productIndex >= 0) {
            Product prod = (Product) products.get(productIndex);
            product.setCode(prod.getCode());
            product.setProductGroup(prod.getProductGroup());
            product.setShortDescription(prod.getShortDescription());
            product.setAllDescriptions(prod.getAllDescriptions());
            product.setTypeOfMerchandise(prod.getTypeOfMerchandise());
            product.setAllPackContents(prod.getAllPackContents());
            product.setParentProduct(prod.getParentProduct());
        } else {
            pdProduct.loadInfo(product);
            products.add(product);
        }
    }
    
    /**
     * Same caching rule: on a hit only the code and descriptions are copied.
     */
    protected void loadSizeDefinitionFromList(SizeDefinition sizeDefinition) throws ServerArchipelException {
        int sizeDefinitionIndex = sizeDefinitions.indexOf(sizeDefinition);
        if (sizeDefinitionIndex >= 0) {
            SizeDefinition sizeDef = (SizeDefinition) sizeDefinitions.get(sizeDefinitionIndex);
            sizeDefinition.setCode(sizeDef.getCode());
            sizeDefinition.setAllDescriptions(sizeDef.getAllDescriptions());
        } else {
            pdSizeDefinition.loadInfo(sizeDefinition);
            sizeDefinitions.add(sizeDefinition);
        }
    }
    
    /**
     * Same caching rule: on a hit the code, descriptions and price factor are copied.
     */
    protected void loadFinishingMethodFromList(FinishingMethod finishingMethod) throws ServerArchipelException {
        int finishingMethodIndex = finMethods.indexOf(finishingMethod);
        if (finishingMethodIndex >= 0) {
            FinishingMethod finMeth = (FinishingMethod) finMethods.get(finishingMethodIndex);
            finishingMethod.setCode(finMeth.getCode());
            finishingMethod.setAllDescriptions(finMeth.getAllDescriptions());
            finishingMethod.setPriceFactor(finMeth.getPriceFactor());
        } else {
            pdFinishingMethod.loadInfo(finishingMethod);
            finMethods.add(finishingMethod);
        }
    }
    
    /**
     * Same caching rule: on a hit only the price and quantity are copied. This list is not cleared
     * when the customer or language switches, so it lives as long as this object.
     */
    protected void loadContractPOLineFromList(ContractPurchaseOrderLine contractPOLine) throws ServerArchipelException {
        int contractPOLineIndex = contractPOLineList.indexOf(contractPOLine);
        if (contractPOLineIndex >= 0) {
            ContractPurchaseOrderLine cpoLine = (ContractPurchaseOrderLine) contractPOLineList.get(contractPOLineIndex);
            contractPOLine.setPrice(cpoLine.getPrice());
            contractPOLine.setQuantity(cpoLine.getQuantity());
        } else {
            pdContractPurchaseOrderLine.loadInfo(contractPOLine);
            contractPOLineList.add(contractPOLine);
        }
    }
    
    // caches the tax groups to suppress per state
    protected void loadStatesTaxGroup(States states) throws ServerArchipelException {
        if (suppressTaxesPerStatePerTaxGroup.containsKey(states)) {
            return;
        } else {
            ArrayList suppressPerTaxGroup = pdTaxDefinition.getTaxGroupsToSuppress(states);
            suppressTaxesPerStatePerTaxGroup.put(states, suppressPerTaxGroup);
        }
    }
    
    protected void splitRepairLinesPerSubtypes(ArrayList repairLines, Hashtable repairLinesPerSubtypes) {
        for (Iterator<RepairHistory> it = repairLines.iterator(); it.hasNext();) {
            RepairHistory rh = it.next();
            int subtype = 0;
            if (rh.getUniqueItem() == null && !rh.isCustomerOwned()
                    || rh.getUniqueItem() != null && !rh.getUniqueItem().isCustomerOwned()) {
                switch (rh.getRepairType().getCategory()) {
                    case 1:
                        subtype = 0;
                        break;
                    case 2:
                        subtype = 2;
                        break;
                    case 3:
                        subtype = 4;
                        break;
                }
            } else {
                switch (rh.getRepairType().getCategory()) {
                    case 1:
                        subtype = 1;
                        break;
                    case 2:
                        subtype = 3;
                        break;
                    case 3:
                        subtype = 5;
                        break;
                }
            }
            // Keys are the subtype as a String, so callers must look lists up with
            // String.valueOf(subtype), not an Integer. A list is created the first time a subtype
            // occurs, so a subtype with no repairs has no entry at all.
            if (repairLinesPerSubtypes.get(String.valueOf(subtype)) == null) {
                repairLinesPerSubtypes.put(String.valueOf(subtype), new ArrayList());
            }
            ((ArrayList) repairLinesPerSubtypes.get(String.valueOf(subtype))).add(rh);
        }
    }
    
    protected void splitRepairLinesPerSubtypesNoVariableServices(ArrayList repairLines, Hashtable repairLinesPerRepairTypeAndSubtype, int customerRepairOnInvoice) {
        Iterator it = repairLines.iterator();
        RepairHistory rh;
        int subtype = 0;
        long repairTypeID = -1;
        while (it.hasNext()) {
            rh = (RepairHistory) it.next();
            // Subtype is reset on every pass because the variable is shared across iterations;
            // without the reset an unmatched customerRepairOnInvoice would carry the previous
            // repair's subtype.
            subtype = 0;
            if (rh.getUniqueItem() == null && !rh.isCustomerOwned()
                    || rh.getUniqueItem() != null && !rh.getUniqueItem().isCustomerOwned()) {
                // With customerRepairOnInvoice 0, 1 or 2, repairs on items that are not customer
                // owned get subtype 0, 6 or 8 and customer-owned ones get 1, 7 or 9. Any other
                // value leaves subtype at 0.
                switch (customerRepairOnInvoice) {
                    case 0:
                        subtype = 0;
                        break;
                    case 1:
                        subtype = 6;
                        break;
                    case 2:
                        subtype = 8;
                        break;
                    default:
                        break;
                }
            } else {
                switch (customerRepairOnInvoice) {
                    case 0:
                        subtype = 1;
                        break;
                    case 1:
                        subtype = 7;
                        break;
                    case 2:
                        subtype = 9;
                        break;
                    default:
                        break;
                }
            }
            String key = null;
            repairTypeID = rh.getRepairType().getID();
            // key: subtype, repair type and subtype, or wearer, repair type and subtype
            if (customerRepairOnInvoice == 0) {
                key = String.valueOf(subtype);
            } else if (customerRepairOnInvoice == 1) {
                key = String.valueOf(repairTypeID) + '#' + String.valueOf(subtype);
            } else if (customerRepairOnInvoice == 2) {
                // Example: wearer 12, repair type 5, subtype 9 gives "12$5#9". Repairs without a
                // wearer employment are grouped under wearer -1.
                key = String.valueOf(rh.getWearerEmployment() != null ? rh.getWearerEmployment().getWearer().getID() : -1) + '$' + String.valueOf(repairTypeID) + '#' + String.valueOf(subtype);
            }
            
            // For a customerRepairOnInvoice other than 0, 1 or 2 the key stays null, and
            // Hashtable.get(null) throws a NullPointerException, so only those three values can be
            // passed here.
            if (repairLinesPerRepairTypeAndSubtype.get(key) == null) {
                repairLinesPerRepairTypeAndSubtype.put(key, new ArrayList());
            }
            ((ArrayList) repairLinesPerRepairTypeAndSubtype.get(key)).add(rh);
        }
    }
    
    /**
     * The AR transaction date is the invoice date unless the setting is above zero. In that case
     * it is the end date, or the next period start date if there is no end date, falling back to
     * the invoice date when both are null. The result can therefore be null only if the invoice
     * date is null.
     */
    public static final Date computeArTransactionDate(InvoiceHeader invoiceHeader, int fillARTransactionDateSysSetting) {
        Date arTransactionDate = invoiceHeader.getInvoiceDate();
        if (fillARTransactionDateSysSetting > 0) {
            if (invoiceHeader.getEndDate() == null) {
                if (invoiceHeader.getNextPeriodStartDate() == null) {
                    arTransactionDate = invoiceHeader.getInvoiceDate();
                } else {
                    arTransactionDate = invoiceHeader.getNextPeriodStartDate();
                }
            } else {
                arTransactionDate = invoiceHeader.getEndDate();
            }
        }
        return arTransactionDate;
    }

}
