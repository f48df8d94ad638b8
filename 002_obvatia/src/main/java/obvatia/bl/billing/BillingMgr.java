package obvatia.bl.billing;
import obvatia.bl.GenericManager;
import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDContact;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.billing.IPDARBalance;
import obvatia.dal.billing.IPDARTransLedgerAccounts;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.billing.IPDBankInstitution;
import obvatia.dal.billing.IPDCSVExport;
import obvatia.dal.billing.IPDCityCounty;
import obvatia.dal.billing.IPDClientInvoiceHeader;
import obvatia.dal.billing.IPDCreditCardTransaction;
import obvatia.dal.billing.IPDCustomerBillingComment;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.billing.IPDEmployeeTurnoverGroup;
import obvatia.dal.billing.IPDFinanceCharge;
import obvatia.dal.billing.IPDGenericInvoiceHeaderForExport;
import obvatia.dal.billing.IPDInvoiceAppendix;
import obvatia.dal.billing.IPDInvoiceAppendixDefinition;
import obvatia.dal.billing.IPDInvoiceCorrectionType;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceHeaderCurrency;
import obvatia.dal.billing.IPDInvoiceJobSchedule;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDLedgerAccountsPerProduct;
import obvatia.dal.billing.IPDLedgerAcctsPerTurnovergroup;
import obvatia.dal.billing.IPDLegalEntity;
import obvatia.dal.billing.IPDMiscellaneousCharge;
import obvatia.dal.billing.IPDPaymentTransaction;
import obvatia.dal.billing.IPDPlantInvoiceFrequency;
import obvatia.dal.billing.IPDPlantInvoiceLineType;
import obvatia.dal.billing.IPDPlantTurnoverGroup;
import obvatia.dal.billing.IPDRemitBatch;
import obvatia.dal.billing.IPDRouteAssistantTransaction;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDRouteTransTypeReasonCode;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDSafetyCheckPerTruck;
import obvatia.dal.billing.IPDSoilBagTag;
import obvatia.dal.billing.IPDSoilCount;
import obvatia.dal.billing.IPDSoilCountLine;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDSpecialCharge;
import obvatia.dal.billing.IPDStatement;
import obvatia.dal.billing.IPDStatementLine;
import obvatia.dal.billing.IPDStates;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.billing.IPDTaxDefinition;
import obvatia.dal.billing.IPDTurnoverForecastHeader;
import obvatia.dal.billing.IPDTurnoverGroup;
import obvatia.dal.billing.IPDWebPortalPaymentSession;
import obvatia.dal.customer.IPDAutoSoilQuantity;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCurrencyExchangeRate;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDCustomerDownPayment;
import obvatia.dal.customer.IPDCustomerDownPaymentInvLine;
import obvatia.dal.customer.IPDCustomerInvLineTypeTaxDef;
import obvatia.dal.customer.IPDCustomerInvLineTypeTogDef;
import obvatia.dal.customer.IPDCustomerProductTaxDef;
import obvatia.dal.customer.IPDCustomerProductTogDef;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDPaymentTerms;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDWeighingCategoryPerCustomer;
import obvatia.dal.database.IPDDatabaseScriptCustomer;
import obvatia.dal.delivery.IPDBagTag;
import obvatia.dal.delivery.IPDCleanCountDelivery;
import obvatia.dal.delivery.IPDDeliveryHistory;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDDepot;
import obvatia.dal.plant.IPDDivision;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.product.IPDWeekStatistics;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDProofOfVisitHistory;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode=ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class BillingMgr extends GenericManager implements IBillingMgr {
    
//=============================================================== constants ==
    
    static final String SPACE = " ";
    /**
     * CRLF and LF are both kept so that text built here can use either line ending as the target
     * needs.
     */
    static final String CRLF = "\r\n";
    static final String LF = "\n";
    
//================================================================ members ==
    
    // a. persistent objects :
    
    private transient IPDStates pdStates;
    private transient IPDCityCounty pdCityCounty;
    private transient IPDTaxDefinition pdTaxDefinition;
    private transient IPDSpecialCharge pdSpecialCharge;
    private transient IPDCustomerSpecialCharge pdCustomerSpecialCharge;
    private transient IPDCustomerBillingComment pdCustomerBillingComment;
    private transient IPDInvoiceLineType pdInvoiceLineType;
    private transient IPDProductFinishingMethod pdProductFinishingMethod;
    
    private transient IPDRouteControl pdRouteControl;
    private transient IPDRouteStop pdRouteStop;
    private transient IPDTurnoverGroup pdTurnoverGroup;
    private transient IPDPlantTurnoverGroup pdPlantTurnoverGroup;
    private transient IPDEmployee pdEmployee;
    private transient IPDEmployeeTurnoverGroup pdEmployeeTurnoverGroup;
    private transient IPDPlantInvoiceLineType pdPlantInvoiceLineType;
    private transient IPDPlantInvoiceFrequency pdPlantInvoiceFrequency;
    private transient IPDStatus pdStatus;
    private transient IPDInvoiceHeader pdInvoiceHeader;
    private transient IPDClientInvoiceHeader pdClientInvoiceHeader;
    private transient IPDInvoiceLine pdInvoiceLine;
    private transient IPDARTransaction pdARTransaction;
    private transient IPDRemitBatch pdRemitBatch;
    private transient IPDARTransactionType pdARTransactionType;
    private transient IPDCustomer pdCustomer;
    private transient IPDProductListPerCustomer pdProductListPerCustomer;
    private transient IPDStatementLine pdStatementLine;
    private transient IPDStatement pdStatementHeader;
    private transient IPDSoilTicket pdSoilTicket;
    private transient IPDFinanceCharge pdFinanceCharge;
    private transient IPDARBalance pdARBalance;
    private transient IPDSoilCount pdSoilCount;
    private transient IPDSoilCountLine pdSoilCountLine;
    private transient IPDDepot pdDepot;
    private transient IPDDeliveryHistory pdDeliveryHistory;
    private transient IPDPackingNoteLine pdPackingNoteLine;
    private transient IPDCustomerActivities pdCustomerActivities;
    private transient IPDInvoiceJobSchedule pdInvoiceJobSchedule;
    private transient IPDInvoiceAppendix pdInvoiceAppendix;
    private transient IPDInvoiceAppendixDefinition pdInvoiceAppendixDefinition;
    private transient IPDLedgerAcctsPerTurnovergroup pdLedgerAcctsPerTurnovergroup;
    private transient IPDARTransLedgerAccounts pdARTransLedgerAccounts;
    private transient IPDBankInstitution pdBankInstitution;
    private transient IPDStop pdStop;
    private transient IPDMiscellaneousCharge pdMiscellaneousCharge;
    private transient IPDPaymentTerms pdPaymentTerms;
    private transient IPDPlant pdPlant;
    private transient IPDCurrency pdCurrency;
    private transient IPDRoute pdRoute;
    private transient IPDStraightEvenReturn pdStraightEvenReturn;
    private transient IPDPackingNote pdPackingNote;
    private transient IPDDeliveryScan pdDeliveryScan;
    private transient IPDUniqueItemRoute pdUniqueItemRoute;
    private transient IPDSafetyCheckPerTruck pdSafetyCheckPerTruck;
    private transient IPDCreditCardTransaction pdCreditCardTransaction;
    private transient IPDProduct pdProduct;
    private transient IPDContact pdContact;
    private transient IPDReasonCode pdReasonCode;
    private transient IPDEmailSetting pdEmailSetting;
    private transient IPDCustomerProductTaxDef pdCustomerProductTaxDef;
    private transient IPDCustomerProductTogDef pdCustomerProductTogDef;
    private transient IPDTurnoverForecastHeader pdTurnoverForecastHeader;
    private transient IPDWeighingCategoryPerCustomer pdWeighingCategoryPerCustomer;
    private transient IPDCustomerInvLineTypeTaxDef pdCustomerInvLineTypeTaxDef;
    private transient IPDCustomerInvLineTypeTogDef pdCustomerInvLineTypeTogDef;
    private transient IPDCustomerBillingInfo pdCustomerBillingInfo;
    private transient IPDBusinessUnit pdBusinessUnit;
    private transient IPDDivision pdDivision;
    private transient IPDProofOfVisitHistory pdProofOfVisitHistory;
    private transient IPDLedgerAccountsPerProduct pdLedgerAccntsPerProduct;
    private transient IPDGenericInvoiceHeaderForExport pdGenericInvoiceHeaderForExport;
    private transient IPDInvoiceCorrectionType pdInvoiceCorrectionType;
    private transient IPDWorkOrder pdWorkOrder;
    private transient IPDCSVExport pdCSVExport;
    private transient IPDWeekStatistics pdWeekStatistics;
    private transient IPDRouteAssistantTransaction pdRouteAssistantTransaction;
    private transient IPDPaymentTransaction pdPaymentTransaction;
    private transient IPDDistributionPoint pdDistributionPoint;
    private transient IPDBagTag pdBagTag;
    private transient IPDDeliveryVariations pdDeliveryVariations;
    private transient IPDCleanCountDelivery pdCleanCountDelivery;
    private transient IPDRouteTransTypeReasonCode pdRouteTransTypeReasonCode;
    private transient IPDRouteTransaction pdRouteTransaction;
    private transient IPDAutoSoilQuantity pdAutoSoilQuantity;
    private transient IPDSoilBagTag pdSoilBagTag;
    private transient IPDClientDeliveryNote pdClientDeliveryNote;
    private transient IPDLegalEntity pdLegalEntity;
    private transient IPDCustomerDownPayment pdCustomerDownPayment;
    private transient IPDCustomerDownPaymentInvLine pdCustomerDownPaymentInvLine;
    private transient IPDInvoiceHeaderCurrency pdInvoiceHeaderCurrency;
    private transient IPDCurrencyExchangeRate pdCurrencyExchangeRate;
    private transient IPDDatabaseScriptCustomer pdDatabaseScriptCustomer;
    
    /**
     * Unlike the other store fields, this one is not transient, so it is included if the manager
     * is serialized.
     */
    private IPDWebPortalPaymentSession pdWebPortalPaymentSession;
    
    // b. misc :
    
    /**
     * formater, sample: 20110802_14h23
     */

    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
    /**
     * Produces text such as 02.08.2011 14:23:05, with 24-hour time and seconds. It has the same
     * thread-safety caveat as sdf.
     */
    private final SimpleDateFormat sdfTime = new SimpleDateFormat("dd.MM.yyyy HH':'mm':'ss");

//================================================================ methods ==

    /**
     * update a collection of taxdef
     */

    @AbsTransactional(doCommit = true)
    public void updateTaxDefinitions(long stateID, ArrayList taxDefinitions) throws ServerArchipelException {
        // stateID is not used here. The whole collection is handed to the store, so which state
        // each record belongs to depends on the objects in the list.
        pdTaxDefinition.storeAllTaxDefinitions(taxDefinitions); 
    }

    /**
     * return all the CustomerSpecialCharge for a given customerID
     * @return ArrayList containing CustomerSpecialCharge objects
     */

    public ArrayList getAllCustomerSpecialCharges(long customerID) throws ServerArchipelException {
        // The two-argument form passes false for the second flag of loadAll. The overload below
        // passes the same flag and adds the weight filter.
        return pdCustomerSpecialCharge.loadAll(customerID, false);
    }
    
    /**
     * onlyPerWeight is forwarded as a third argument to narrow the result. The fixed false flag
     * stays the same as in the single-argument form.
     */
    public ArrayList getAllCustomerSpecialCharges(long customerID, boolean onlyPerWeight) throws ServerArchipelException {
        return pdCustomerSpecialCharge.loadAll(customerID, false, onlyPerWeight);
    }
    
    public PersistentObject getCustomerSpecialCharge(long customer_id, long specialcharge_id)
        throws ServerArchipelException {

        // The object carries only the customer and special charge keys until load fills the
        // remaining fields. Both ids together identify the row.
        CustomerSpecialCharge obj = new CustomerSpecialCharge();
        obj.setCustomer(new Customer(customer_id));
        obj.setID(specialcharge_id);
        pdCustomerSpecialCharge.load(obj);
       
        return obj;
        
    }

    /**
     * return a customerspecialcharge if it exists otherwise a specialcharge
     */

    public PersistentObject getCustomerSpecialChargeORSpecialCharge(long customerID, long specialChargeID)
        throws ServerArchipelException
    {
        try
        {
            // Resolves the customer id through the CUSTOMERSPECIALCHARGE row for this customer and
            // special charge. When no such row exists, this throws ExhaustedResultSetException,
            // which selects the fallback below.
            customerID = HelperService.getIDByCode("CUSTOMERSPECIALCHARGE", "CUSTOMER_ID", "CUSTOMER_ID", customerID, 
                                                                            "SPECIALCHARGE_ID", specialChargeID);
            CustomerSpecialCharge customerSpecialCharge = new CustomerSpecialCharge();
            customerSpecialCharge.setCustomer(new Customer(customerID));
            customerSpecialCharge.setID(specialChargeID);
            pdCustomerSpecialCharge.load(customerSpecialCharge);
            return customerSpecialCharge;
        }
        catch (ExhaustedResultSetException erse)
        {
            // The fallback returns a SpecialCharge rather than a CustomerSpecialCharge, so callers
            // must check the runtime type of the PersistentObject they get back.
            SpecialCharge specialCharge = new SpecialCharge(specialChargeID);
            pdSpecialCharge.load(specialCharge);
            return specialCharge;
        }
    }

    /**
     * delete a customer specialcharge
     */

    @AbsTransactional(doCommit = true)
    public void deleteCustomerSpecialCharge(long customer_id, long specialcharge_id)
        throws ServerArchipelException
    {
        // Removes the customer special charge together with its connected charges in one store
        // call. It runs inside the committing transaction declared on this method.
        pdCustomerSpecialCharge.removeRecordsAndConnectedCharges(customer_id, specialcharge_id);
        
    }

    /**
     * remove customer billing comment lines
     */

    @AbsTransactional(doCommit = true)
    public void deleteCustomerBillingComment(long id, int type)
        throws ServerArchipelException
    {
        pdCustomerBillingComment.removeCustomerBillingComment(id, type);
    }

    /**
     * return the invoicelinetype for a given type
     */
    
    public InvoiceLineType getInvoiceLineTypeForType(int type)
        throws ServerArchipelException
    {
        return pdInvoiceLineType.getInvoiceLineTypeForType(type);
    }

    /**
     * update SpecialCharges connected to different parents
     */

    @AbsTransactional(doCommit = true)
    public void updateSpecialChargesCollection(int collectionType, ArrayList parentIDs, ArrayList specialCharges)
        throws ServerArchipelException
    {
        String addSqlStatement = "";
        String removeSqlStatement = "";
        
        switch (collectionType)
        {
            case 1:
                addSqlStatement = "insert into PRODUCTGROUPCHARGE"
                                + "(PRODUCTGROUP_ID, SPECIALCHARGE_ID, SYSTEMUSER_ID, TIMESTAMP) "
                                + " values (?, ?, ?, ?)";
                removeSqlStatement = "delete from PRODUCTGROUPCHARGE where PRODUCTGROUP_ID = ? and SPECIALCHARGE_ID = ?";
                break;
                
            case 2:
                // Column order here puts SPECIALCHARGE_ID before PRODUCT_ID and
                // FINISHINGMETHOD_ID, unlike the other link tables. The binding in
                // updateRelatedSpecialCharges depends on this order.
                addSqlStatement = "insert into PRODUCTFINISHINGMETHODCHARGE"
                                + "(SPECIALCHARGE_ID, PRODUCT_ID, FINISHINGMETHOD_ID, SYSTEMUSER_ID, TIMESTAMP)"
                                + " values (?, ?, ?, ?, ?)";
                removeSqlStatement = "delete from PRODUCTFINISHINGMETHODCHARGE where SPECIALCHARGE_ID = ? and PRODUCT_ID = ?"
                                   + " and FINISHINGMETHOD_ID = ?";
                break;
                
            case 3:
                addSqlStatement = "insert into FINISHINGMETHODCHARGE"
                                + "(FINISHINGMETHOD_ID, SPECIALCHARGE_ID, SYSTEMUSER_ID, TIMESTAMP)"
                                + " values (?, ?, ?, ?)";
                removeSqlStatement = "delete from FINISHINGMETHODCHARGE where FINISHINGMETHOD_ID = ? and SPECIALCHARGE_ID = ?";
                break;
                
            case 4:
                addSqlStatement = "insert into WEIGHINGCATEGORYCHARGE "
                                + "(WEIGHINGCATEGORY_ID, SPECIALCHARGE_ID, SYSTEMUSER_ID, TIMESTAMP) "
                                + " values (?, ?, ?, ?)";
                removeSqlStatement = "delete from WEIGHINGCATEGORYCHARGE where WEIGHINGCATEGORY_ID = ? and SPECIALCHARGE_ID = ?";
                break;
                
            // Case 5 uses the special charge as the parent, so parentIDs.get(0) is a special
            // charge id and specialCharges holds the linked invoice line types.
            case 5:
                addSqlStatement = "insert into INVOICELINETYPECHARGE"
                                + "(SPECIALCHARGE_ID, INVOICELINETYPE_ID, SYSTEMUSER_ID, TIMESTAMP)"
                                + " values (?, ?, ?, ?)";
                removeSqlStatement = "delete from INVOICELINETYPECHARGE where SPECIALCHARGE_ID = ? and INVOICELINETYPE_ID = ? ";
                break;
                
            // Case 6 writes to the same INVOICELINETYPECHARGE table as case 5 with the parent role
            // reversed. Here the invoice line type is the parent, while case 5 uses the special
            // charge as the parent.
            case 6:
                addSqlStatement = "insert into INVOICELINETYPECHARGE"
                                + "(INVOICELINETYPE_ID, SPECIALCHARGE_ID, SYSTEMUSER_ID, TIMESTAMP)"
                                + " values (?, ?, ?, ?)";
                removeSqlStatement = "delete from INVOICELINETYPECHARGE where INVOICELINETYPE_ID = ? and SPECIALCHARGE_ID = ?";
                break;
                
            default:
                // An unknown collection type returns without touching any table and without an
                // error, so a wrong type code fails silently.
                return;
        }

        // product finishing method charges have two parent ids (product, finishing method)
        if (collectionType == 2)
        {
            pdProductFinishingMethod.updateRelatedSpecialCharges(addSqlStatement,
                                                                 removeSqlStatement,
                                                                 (Long) parentIDs.get(0),
                                                                 (Long) parentIDs.get(1),
                                                                 specialCharges);
        }
        else if (collectionType == 5 || 
                 collectionType == 6)
        {
            pdInvoiceLineType.updateRelatedChildren(addSqlStatement,
                                                    removeSqlStatement,
                                                    (Long) parentIDs.get(0),
                                                    specialCharges);
        }
        else
        {
            pdSpecialCharge.updateRelatedChildren(addSqlStatement,
                                                  removeSqlStatement,
                                                  (Long) parentIDs.get(0),
                                                  specialCharges);
        }
        
    }
    
    /**
     * load Special Charges for a given parent
     */
    
    public ArrayList loadSpecialCharges(int collectionType, ArrayList parentIDs)
        throws ServerArchipelException
    {
        String loadSqlStatement = "";
        
        switch (collectionType)
        {
            case 1:
                loadSqlStatement = "select PRODUCTGROUP_ID, SPECIALCHARGE_ID, SYSTEMUSER_ID, TIMESTAMP "
                                 + " from PRODUCTGROUPCHARGE where PRODUCTGROUP_ID = ?";
                break;
                                
            case 2:
                loadSqlStatement = null;
                break;
                    
            case 3:
                loadSqlStatement = "select FINISHINGMETHOD_ID, SPECIALCHARGE_ID, SYSTEMUSER_ID, TIMESTAMP"
                                 + " from FINISHINGMETHODCHARGE where FINISHINGMETHOD_ID = ?";               
                break;
                
            case 4:
                loadSqlStatement = "select WEIGHINGCATEGORY_ID, SPECIALCHARGE_ID, SYSTEMUSER_ID, TIMESTAMP "
                                 + " from WEIGHINGCATEGORYCHARGE where WEIGHINGCATEGORY_ID = ?";
                break;
                
            case 5:
                loadSqlStatement = "select SPECIALCHARGE_ID, INVOICELINETYPE_ID, SYSTEMUSER_ID, TIMESTAMP"
                                 + " from INVOICELINETYPECHARGE where SPECIALCHARGE_ID = ? ";
                break;
             
            case 6:
                loadSqlStatement = "select INVOICELINETYPECHARGE.INVOICELINETYPE_ID, INVOICELINETYPECHARGE.SPECIALCHARGE_ID, " +
                        "        INVOICELINETYPECHARGE.SYSTEMUSER_ID, INVOICELINETYPECHARGE.TIMESTAMP " +
                        "from INVOICELINETYPECHARGE, SPECIALCHARGE " +
                        "where INVOICELINETYPECHARGE.INVOICELINETYPE_ID = ? " +
                        "    and INVOICELINETYPECHARGE.SPECIALCHARGE_ID = SPECIALCHARGE.SPECIALCHARGE_ID " +
                        "    and SPECIALCHARGE.FIXEDAMOUNT = 'N' " ;
                break;
                
            default:
                // An unknown collection type returns null rather than an empty list, so callers
                // must check for null before iterating.
                return null;
        }

        // Case 2 needs two parent ids (product, finishing method), so parentIDs must hold at least
        // two Long values. Its load statement stays null because the product-finishing-method
        // store is called with the ids and a fixed 1, never with SQL text.
        if (collectionType == 2)
        {
            return pdProductFinishingMethod.loadRelatedSpecialCharges(((Long) parentIDs.get(0)).longValue(),
                                                                      ((Long) parentIDs.get(1)).longValue(),
                                                                      1);
        }
        else if (collectionType == 5)
        {
            return pdInvoiceLineType.loadRelatedChildren(loadSqlStatement,
                                                         (Long) parentIDs.get(0),
                                                         "obvatia.bl.billing.InvoiceLineType");
        }
        else
        {
            // Case 6 reaches this branch with a join that keeps only special charges whose
            // FIXEDAMOUNT is 'N'. The list it returns is therefore narrower than the set of rows
            // updateSpecialChargesCollection writes for the same type.
            return pdSpecialCharge.loadRelatedChildren(loadSqlStatement,
                                                       (Long) parentIDs.get(0),
                                                       "obvatia.bl.billing.SpecialCharge");
        }
    }
    
    /**
     * Return a list of SpecialChargesWrapper that represent all of the special charges (also the PRODUCTGROUP charges)
     * related to a pgfm combination
     */

    public ArrayList getAllPGFMSpecialCharges(long productGroupID, long finMethodID) throws ServerArchipelException {
        try {
            return pdSpecialCharge.getAllPGFMSpecialCharges(productGroupID, finMethodID);
        } catch (ServerArchipelException ex) {
            // Errors are only logged, and null is returned in place of a list. Callers must tell
            // null apart from an empty result, even though the method still declares
            // ServerArchipelException.
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            
            return null;
        }
    }

    /**
     * Return a list of InvoiceLineWrapper that represent all of the invoice line types that fall under the given one
     */

    public ArrayList getAllInvoiceLineTypeChild(SelectionCriteria sc) throws ServerArchipelException {
        
        try {
            return pdInvoiceLineType.getAllInvoiceLineTypeChild(sc);
        } catch (ServerArchipelException ex) {
            // As above, a store failure is only logged and yields null, so an empty list means no
            // children while null means the lookup failed.
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            
            return null;
        }
    }

}
