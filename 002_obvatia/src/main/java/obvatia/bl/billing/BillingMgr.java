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
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.cache.CacheManager;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.Transaction;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.util.Iterator;
import obvatia.bl.Main;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.pwb.Client;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.exceptions.RecordChangedException;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.customer.Language;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.util.ITableRowHelper;
import obvatia.bl.ServerMgr;
import obvatia.bl.invgen.InvoiceGeneratorDirectEU;
import obvatia.bl.invgen.InvoiceGeneratorDirectUS;
import obvatia.bl.invgen.InvoiceParametersForDirectDTO;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.io.IOException;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.CustomerCode;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import java.util.Calendar;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.session.Session;
import obvatia.exceptions.ReversePaymentException;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import java.util.HashMap;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Route;
import obvatia.dto.billing.DTORouteControlPackingStatus;
import obvatia.bl.customer.DeliverySchemeProcedures;
import java.util.Collections;
import java.util.Comparator;
import obvatia.bl.customer.CustomerInvLineTypeTogDef;
import obvatia.bl.customer.CustomerProductTaxDef;
import obvatia.bl.customer.CustomerProductTaxTurnoverDef;
import obvatia.bl.customer.CustomerProductTogDef;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.invgen.InvoiceGeneratorSalesNoteEU;
import obvatia.bl.invgen.InvoiceGeneratorSalesNoteUS;
import obvatia.bl.invgen.InvoiceGeneratorTurnoverForecast;
import obvatia.bl.invgen.InvoiceParametersForDirectInvoiceEUDTO;
import obvatia.bl.invgen.InvoiceParametersForTurnoverDTO;
import obvatia.exceptions.ABSSecurityException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.Debtor;
import obvatia.bl.delivery.ExportRoutePlanningInfo;
import obvatia.bl.invgen.InvoiceGeneratorDeliveryNoteEU;
import obvatia.bl.invgen.InvoiceGeneratorSalesOrderFromDelNote;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.delivery.Status;
import obvatia.bl.invgen.InvoiceGeneratorDirectClientInvoicesForBatches;
import java.sql.Timestamp;
import java.util.Map;
import obvatia.bl.invgen.InvoiceGeneratorClientExcessAmounts;
import java.sql.SQLException;
import java.util.List;
import obvatia.bl.customer.CGPCountButtonDTO;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.CleanCountDelivery;
import obvatia.dto.billing.DTORouteInfoCGP;
import obvatia.bl.AmountPerDay;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.customer.AutoSoilQuantity;
import obvatia.bl.customer.Day;
import obvatia.mail.MailSender;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import java.io.File;
import obvatia.bl.customer.CurrencyExchangeRate;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.CustomerDownPayment;
import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.bl.database.DatabaseScript;
import obvatia.bl.invgen.InvoiceGeneratorDownPayment;
import obvatia.bl.invgen.InvoiceGeneratorForCorrections;
import obvatia.bl.invgen.InvoiceGeneratorPeriodical;
import obvatia.bl.invgen.InvoiceGeneratorSampleDirectUS;
import obvatia.bl.plant.PlantTaxExportSettings;
import obvatia.dto.DTONumber;
import obvatia.exceptions.CreditCardTransactionUSAEPayWebProcessException;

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
    
	// ----------------------------------------------------------------------
	private transient IPDStates pdStates;
    private transient IPDCityCounty pdCityCounty;
    private transient IPDTaxDefinition pdTaxDefinition;
    // Persistent-object accessors.
    private transient IPDSpecialCharge pdSpecialCharge;
    private transient IPDCustomerSpecialCharge pdCustomerSpecialCharge;
    private transient IPDCustomerBillingComment pdCustomerBillingComment;
    //PERSISTENT OBJECT DATA GATEWAYS
    private transient IPDInvoiceLineType pdInvoiceLineType;
    private transient IPDProductFinishingMethod pdProductFinishingMethod;
    
	//declare pd objects
	private transient IPDRouteControl pdRouteControl;
    private transient IPDRouteStop pdRouteStop;
    private transient IPDTurnoverGroup pdTurnoverGroup;
    private transient IPDPlantTurnoverGroup pdPlantTurnoverGroup;
	private transient IPDEmployee pdEmployee = null;
    private transient IPDEmployeeTurnoverGroup pdEmployeeTurnoverGroup;
    private transient IPDPlantInvoiceLineType pdPlantInvoiceLineType;
    private transient IPDPlantInvoiceFrequency pdPlantInvoiceFrequency;
    private transient IPDStatus pdStatus;
	private transient IPDInvoiceHeader pdInvoiceHeader = null;
    private transient IPDClientInvoiceHeader pdClientInvoiceHeader;
	private transient IPDInvoiceLine pdInvoiceLine = null;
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
	private transient IPDStop pdStop = null;
    private transient IPDMiscellaneousCharge pdMiscellaneousCharge;
    private transient IPDPaymentTerms pdPaymentTerms;
    private transient IPDPlant pdPlant;
    private transient IPDCurrency pdCurrency;
    private transient IPDRoute pdRoute;
    private transient IPDStraightEvenReturn pdStraightEvenReturn;
	private transient IPDPackingNote pdPackingNote = null;
    private transient IPDDeliveryScan pdDeliveryScan;
    private transient IPDUniqueItemRoute pdUniqueItemRoute;
    private transient IPDSafetyCheckPerTruck pdSafetyCheckPerTruck;
    private transient IPDCreditCardTransaction pdCreditCardTransaction;
    private transient IPDProduct pdProduct;
    private transient IPDContact pdContact;
    private transient IPDReasonCode pdReasonCode;
	private transient IPDEmailSetting pdEmailSetting = null;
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
	private transient IPDRouteTransaction pdRouteTransaction = null;
	private transient IPDAutoSoilQuantity pdAutoSoilQuantity = null;
	private transient IPDSoilBagTag pdSoilBagTag = null;
    private transient IPDClientDeliveryNote pdClientDeliveryNote;
	private transient IPDLegalEntity pdLegalEntity = null;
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

    private transient BillingService billingService;

    private transient ApplicationAccessService applicationAccessService;
    
    // b. misc :
    
    /**
     * formater, sample: 20110802_14h23
     */

	/**
	 * These formatters are fields of this bean and are reused by every call to it. sdf produces
	 * the timestamp part of the log file name, and sdfTime formats the step start and end times.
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


    @Override
    public ArrayList getAllInvoiceLineTypeChildPerPlant(SelectionCriteria sc, long plantId, long customerBudgetDefStartDate, long customerBudgetDefEndDate, long customerID) throws ServerArchipelException
    {
        try
        {
            // The dates come in as longs and are turned into java.sql.Date before the query.
            return pdInvoiceLineType.getAllInvoiceLineTypeChildPerPlant(sc, plantId,
                    ABSUtil.fromLongToDate(customerBudgetDefStartDate),
                    ABSUtil.fromLongToDate(customerBudgetDefEndDate),
                    customerID);
        }
         catch (ServerArchipelException ex)
        {
            // A ServerArchipelException from the lookup is only logged, and the caller gets null
            // instead of the exception.
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return null;
        }
    }

    @Override
    public ArrayList getAllInvoiceLineTypeChild(SelectionCriteria sc, long contractPurchaseOrderID) throws ServerArchipelException
    {
        return pdInvoiceLineType.getAllInvoiceLineTypeChild(sc, contractPurchaseOrderID);
    }

    @Override
    public ArrayList getRouteControls(ArrayList idList) throws ServerArchipelException
    {
        // A null or empty ID list gives null, not an empty list. Every element must be a Long, or
        // the cast throws ClassCastException.
        if (idList != null && idList.size() >= 1)
        {
            ArrayList objList = new ArrayList(idList.size());
            Iterator itList = idList.iterator();

            while (itList.hasNext())
            {
                long id = ((Long) itList.next()).longValue();
                RouteControl obj = new RouteControl(id);
                pdRouteControl.load(obj);

                // The pick-up-only flag is worked out separately for each ID, so each route
                // control costs two data calls.
                boolean hasOnlyPickStops = pdStop.routeControlHasOnlyPickUpStops(id);

                obj.setHasOnlyPickStops(hasOnlyPickStops);

                objList.add(obj);
            }

            return objList;
        }

        return null;
    }

    @Override
    @AbsTransactional(doCommit=true)
    public long addRouteControl(RouteControl obj) throws ServerArchipelException
    {
        return pdRouteControl.create(obj);
    }

    @Override
    @AbsTransactional(propagation=AbsPropagation.SUPPORTS)
    public ArrayList addRouteControl(ArrayList<RouteControl> objList) throws ServerArchipelException
    {
        if (objList == null)
        {
            return null;
        }
        
        Iterator<RouteControl> itList = objList.iterator();
        RouteControl rc;
        
        // each route control is created in its own transaction
        while (itList.hasNext())
        {
            rc = itList.next();
            // The call goes through self(this) so that the REQUIRES_NEW setting on
            // updatePackingStatusFromRC takes effect; calling it directly on this would skip the
            // proxy and run every create in the caller's transaction. With a separate transaction
            // per item, an exception on one element leaves the elements before it committed.
            self(this).updatePackingStatusFromRC(rc);
        }
        
        return objList;
    }

    @Override
    @AbsTransactional(doCommit=true, propagation=AbsPropagation.REQUIRES_NEW)
    public void updatePackingStatusFromRC(RouteControl rc) throws ServerArchipelException
    {
        // The status is read before create because create may change it on rc.
        int originalPackingStatus = rc.getPackingstatus();
        long id = pdRouteControl.create(rc);
        // The generated ID is written back to rc so that the caller's list holds persisted IDs.
        rc.setID(id);
        
        // restore the packing status if creating the route control changed it
        if (originalPackingStatus == 1 
                && rc.getPackingstatus() != originalPackingStatus)
        {
            pdRouteControl.updateColumn("ROUTECONTROL", "PACKINGSTATUS", id, rc.getPackingstatus(), 2);
        }
    }

    @Override
    @AbsTransactional(doCommit=true)
    public void updateRouteControl(RouteControl obj) throws ServerArchipelException
    {
        pdRouteControl.store(obj);
    }

    @AbsTransactional(doCommit=true)
    public void updateRouteControlNoTimeStampCheck(RouteControl obj) throws ServerArchipelException
    {
        pdRouteControl.storeInfo(obj);
    }    

    @Override
    @AbsTransactional(doCommit=true)
    public void deleteRouteControl(long id) throws ServerArchipelException
    {
        pdRouteControl.remove(id);
    }

    @Override
    public ArrayList uploadRouteControlsFromPocketPC(CallbackObject skpl, Employee employee, ArrayList routeControls, ArrayList safety, String directory, String configVersion, ArrayList garmentFlagsPerCust, ArrayList garmToReplacePerCust,
                                                     ArrayList invTransPerCust, ArrayList invTransContractPerCust, String plantCode, String pdaCode) throws ServerArchipelException
    {
        // The argument after invTransContractPerCust is always null on this path.
        return billingService.uploadRouteControlsFromPocketPC(skpl, employee, routeControls, safety, directory, configVersion, garmentFlagsPerCust, garmToReplacePerCust, invTransPerCust, invTransContractPerCust, null, plantCode, pdaCode);
    }

    @Override
    public long getDefaultStartDateForInvoiceLineAdjust(long invoiceLineID) throws ServerArchipelException
    {
        // The service returns a date, which is turned into the long form that callers of this
        // manager use.
        return ABSUtil.fromDateToLong(billingService.getDefaultStartDateForInvoiceLineAdjust(invoiceLineID));
    }

    @Override
    public PersistentObject getRouteControlForRouteAndDate(long routeID, long ldeliveryDate) throws ServerArchipelException
    {
        return billingService.getRouteControlForRouteAndDate(routeID, ABSUtil.fromLongToDate(ldeliveryDate));
    }

    @Override
    public RouteControlsArray getRouteControlsForRouteAndDate(RouteControlsArray routeControls) throws ServerArchipelException
    {
        // A null wrapper, a null list or an empty list all give null, not an empty array.
        if (routeControls == null || routeControls.getRouteControls() == null || routeControls.getRouteControls().size() == 0)
        {
            return null;
        }

        RouteControlsArray newData = new RouteControlsArray();
        newData.setRouteControls(new ArrayList(routeControls.getRouteControls().size()));
        RouteControl rc = null;

        Iterator it = routeControls.getRouteControls().iterator();

        while (it.hasNext())
        {
            rc = (RouteControl) it.next();
            // Each input entry is used only for its route ID and driving date. The result has one
            // entry per input in the same order, and an entry may be whatever the service returns
            // when nothing matches.
            newData.getRouteControls().add(billingService.getRouteControlForRouteAndDate(rc.getRoute().getID(), rc.getDrivingDate()));
        }

        return newData;
    }

    @Override
    public PersistentObject getRouteControlForRouteAndDate(long routeID, long ldeliveryDate, boolean excludeCompletedRouteControl) throws ServerArchipelException
    {
        Date deliveryDate = ABSUtil.fromLongToDate(ldeliveryDate);

        RouteControl routecontrol = pdRouteControl.getRouteControlForRouteAndDate(routeID, deliveryDate, excludeCompletedRouteControl);

        if (routecontrol != null)
        {
            // The totals are filled on the connection of the current transaction, so they read the
            // same data as the route control load above. If nothing is found, null is returned
            // without filling.
            routecontrol = pdInvoiceHeader.fillRouteControlTotalAmountsFromInvoiceHeader(Transaction.getConnection(), routecontrol);
        }

        return routecontrol;
    }

    @Override
    public PersistentObject getRouteControlForRouteAndDateC(long routeID, long ldeliveryDate) throws ServerArchipelException
    {
        return billingService.getRouteControlForRouteAndDateC(routeID, ldeliveryDate);
    }

    @Override
    public ArrayList getRouteControlsForDriverDeparture(long employeeNumber, boolean onlyExported) throws ServerArchipelException
    {
        return pdRouteControl.getCollectionForDriverDeparture(employeeNumber, onlyExported);
    }

    @Override
    public ArrayList getAllTurnoverGroupsCombo(SelectionCriteria sc) throws ServerArchipelException
    {
        return pdTurnoverGroup.getCollection(sc, false, false);
    }

    @Override
    public ArrayList getTurnoverGroupsNotAllocatable() throws ServerArchipelException
    {
        return pdTurnoverGroup.getTurnoverGroupsNotAllocatable();
    }

    @Override
    public ArrayList getTurnoverGroupsForPlant(long plantID) throws ServerArchipelException
    {
        SelectionCriteria sc = new SelectionCriteria();
        // This filters on the plant column, using the plant ID with operator code 1 and type code
        // 9 as SelectionCriteria expects.
        sc.addCondition("plant", 1, Long.valueOf(plantID), 9);
        ArrayList res = new ArrayList();
        // Object caching is switched on for the rest of the transaction before the collection is
        // loaded, so repeated turnover-group lookups can be served from the cache.
        Transaction.startCaching(CacheManager.OBJECTS);
        ArrayList aux = pdPlantTurnoverGroup.getCollection(sc);
        Iterator it = aux.iterator();
        while (it.hasNext())
        {
            PlantTurnoverGroup tg = (PlantTurnoverGroup) it.next();
            // Only the TurnoverGroup side of each plant link is returned, in the order the
            // collection is loaded.
            res.add(tg.getTurnoverGroup());
        }
        return res;
    }

    @Override
    public ArrayList getAllPlantTurnoverGroups(SelectionCriteria sc) throws ServerArchipelException
    {
        Transaction.startCaching(CacheManager.OBJECTS);
        return pdPlantTurnoverGroup.getCollection(sc);
    }

    @Override
    public PersistentObject getPlantTurnoverGroup(long plantID, long turnoverGroupID) throws ServerArchipelException
    {
        // A key-only object is built from the two IDs, and load fills in the remaining fields.
        PlantTurnoverGroup obj = new PlantTurnoverGroup();
        obj.setPlant(new Plant(plantID));
        obj.setTurnoverGroup(new TurnoverGroup(turnoverGroupID));
        pdPlantTurnoverGroup.load(obj);
        return obj;
    }

    @Override
    @AbsTransactional(doCommit=true)
    public long addPlantTurnoverGroup(PlantTurnoverGroup obj) throws ServerArchipelException
    {
        return pdPlantTurnoverGroup.create(obj);
    }

    @Override
    @AbsTransactional(doCommit=true)
    public void updatePlantTurnoverGroup(PlantTurnoverGroup obj) throws ServerArchipelException
    {
        pdPlantTurnoverGroup.store(obj);
    }

    @Override
    @AbsTransactional(doCommit=true)
    public void deletePlantTurnoverGroup(long plantID, long turnoverGroupID, boolean bDeleteEmpTurnOverGroup) throws ServerArchipelException
    {
        pdPlantTurnoverGroup.removePlantTurnoverGroup(plantID, turnoverGroupID, bDeleteEmpTurnOverGroup);
    }

    @Override
    public ArrayList getAllEmployeeTurnoverGroups(SelectionCriteria sc) throws ServerArchipelException
    {
        Transaction.startCaching(CacheManager.OBJECTS);
        return pdEmployeeTurnoverGroup.getCollection(sc);
    }

    @Override
    @AbsTransactional(doCommit=true)
    public long addEmployeeTurnoverGroup(EmployeeTurnoverGroup obj) throws ServerArchipelException
    {
        return pdEmployeeTurnoverGroup.create(obj);
    }

    @Override
    @AbsTransactional(doCommit=true)
    public void updateEmployeeTurnoverGroup(EmployeeTurnoverGroup obj) throws ServerArchipelException
    {
        pdEmployeeTurnoverGroup.store(obj);
    }

    @Override
    @AbsTransactional(doCommit=true)
    public void deleteEmployeeTurnoverGroup(long empID, long turnoverGroupID) throws ServerArchipelException
    {
        pdEmployeeTurnoverGroup.removeEmployeeTurnoverGroup(empID, turnoverGroupID);
    }

    @Override
    public ArrayList getAllPlantInvoiceLineTypes(SelectionCriteria sc) throws ServerArchipelException
    {
        Transaction.startCaching(CacheManager.OBJECTS);
        return pdPlantInvoiceLineType.getCollection(sc);
    }

    @Override
    public PersistentObject getPlantInvoiceLineType(long plantID, long invoiceLineTypeID) throws ServerArchipelException
    {
        PlantInvoiceLineType obj = null;
        obj = new PlantInvoiceLineType();
        obj.setPlant(new Plant(plantID));
        obj.setInvoiceLineType(new InvoiceLineType(invoiceLineTypeID));
        // Unlike the other getters this one uses loadInfo with a flag, and create below likewise
        // passes true.
        pdPlantInvoiceLineType.loadInfo(obj, true);
        return obj;
    }

    @Override
    @AbsTransactional(doCommit=true)
    public long addPlantInvoiceLineType(PlantInvoiceLineType obj) throws ServerArchipelException
    {
        return pdPlantInvoiceLineType.create(obj, true);
    }

    @Override
    @AbsTransactional(doCommit=true)
    public void updatePlantInvoiceLineType(PlantInvoiceLineType obj) throws ServerArchipelException
    {
        pdPlantInvoiceLineType.store(obj);
    }

    @Override
    @AbsTransactional(doCommit=true)
    public void updatePlantInvoiceLineTypes(long plantID, ArrayList invoiceLineTypes) throws ServerArchipelException
    {
        // All line types for the plant are stored in one call, inside a single committed
        // transaction.
        pdPlantInvoiceLineType.storeAll(plantID, invoiceLineTypes);
        // The criteria built after storeAll are not used by anything that follows.
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("plant", 1, Long.valueOf(plantID), 9);
    }

    @Override
    public ArrayList getAllPlantInvoiceFrequencys(SelectionCriteria sc) throws ServerArchipelException
    {
        Transaction.startCaching(CacheManager.OBJECTS);
        return pdPlantInvoiceFrequency.getCollection(sc);
    }

    @Override
    public PersistentObject getPlantInvoiceFrequency(long plantID, long invoiceFrequencyID) throws ServerArchipelException
    {
        PlantInvoiceFrequency obj = new PlantInvoiceFrequency();
        obj.setPlant(new Plant(plantID));
        obj.setInvoiceFrequency(new InvoiceFrequency(invoiceFrequencyID));
        pdPlantInvoiceFrequency.load(obj);
        return obj;
    }

    @Override
    @AbsTransactional(doCommit=true)
    public long addPlantInvoiceFrequency(PlantInvoiceFrequency obj) throws ServerArchipelException
    {
        return pdPlantInvoiceFrequency.create(obj);
    }

    @Override
    @AbsTransactional(doCommit=true)
    public void updatePlantInvoiceFrequency(PlantInvoiceFrequency obj) throws ServerArchipelException
    {
        pdPlantInvoiceFrequency.store(obj);
    }

    @Override
    @AbsTransactional(doCommit=true)
    public void deletePlantInvoiceFrequency(long plantID, long invoiceFrequencyID, int documenttype) throws ServerArchipelException
    {
        pdPlantInvoiceFrequency.removePlantInvoiceFrequency(plantID, invoiceFrequencyID, documenttype);
    }

    @Override
    public ArrayList getInvoiceNumbersForRouteControls(ArrayList routeControls) throws ServerArchipelException
    {
        return pdInvoiceHeader.getInvoiceNumbersForRouteControls(routeControls);
    }

    @Override
    public ArrayList getInvoicesToPrintForRouteControls(ArrayList routeControls, boolean orderByStopNrAsc) throws ServerArchipelException
    {
        return pdInvoiceHeader.getInvoicesToPrintForRouteControls(routeControls, orderByStopNrAsc);
    }

    @Override
    public ArrayList getInvoicesToPrintForDeliveryNotes(ArrayList deliveryNotes) throws ServerArchipelException
    {
        return pdInvoiceHeader.getInvoicesToPrintForDeliveryNotes(deliveryNotes);
    }

    @Override
    public ArrayList getSoilTicketIDsForRouteControls(ArrayList routeControls) throws ServerArchipelException
    {
        return pdSoilTicket.getSoilTicketNumbersForRouteControls(routeControls, true);
    }

    @Override
    public PersistentObject getInvoiceHeader(long id) throws ServerArchipelException
    {
        return billingService.getInvoiceHeader(id);
    }

    /**
     * Gets the Invoice and all related info necessary for update in Special
     * Order form.
     * @param invoiceID
     * @throws ServerArchipelException
     */
    @Override
    public ArrayList getInvoiceInfoAfterUpdateOfSpecialOrder(long invoiceID) throws ServerArchipelException
    {
        return pdInvoiceHeader.getInvoiceInfoAfterUpdateOfSpecialOrder(invoiceID);
    }

    @Override
    @AbsTransactional(doCommit=true)
    public void updateInvoiceHeader(InvoiceHeader obj, boolean updateRCSettlementStatus) throws ServerArchipelException
    {
        // The header is stored before the route control prebill and pay-this amounts are
        // recalculated, so the recalculation reads the new values. updateRCSettlementStatus is not
        // read here.
        pdInvoiceHeader.store(obj);

        InvoiceHeader invoiceHeader = obj;

        if (invoiceHeader.getRouteControl() != null)
        {
            pdInvoiceHeader.updateRCPrebillAndPayThisAmount(invoiceHeader.getRouteControl());
        }

        pdInvoiceHeader.updateSubsetExtraInfo(invoiceHeader, null);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void deleteInvoiceHeader(InvoiceHeader invoiceHeader) throws ServerArchipelException
    {
        long id = invoiceHeader.getID();
        // An ID that no longer exists returns quietly, which makes a second delete of the same
        // invoice do nothing.
        if (!pdInvoiceHeader.existsInvoice(invoiceHeader.getID()))
        {
            return;
        }
        ArrayList<InvoiceHeader> addInvoices = null;

        pdInvoiceHeader.loadInfo(invoiceHeader);
        // Split-up siblings are looked up only when there is a customer, because the lookup needs
        // the customer ID. The invoice frequency and business unit are dereferenced without a null
        // check, so they must be set whenever a split-up code is present.
        if (invoiceHeader.getSplitUpCode() != null && invoiceHeader.getCustomer()!=null)
        { 
            //the invoice customer may be null
            addInvoices = pdInvoiceHeader.getAddSplitUpInvoices(id, invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceDate(), invoiceHeader.getInvoiceFrequency().getID(), invoiceHeader.getInvoiceBusinessUnit().getID(), 0, "1");
        }

        // When the invoice has a credited invoice header, its consolidated brothers replace any
        // split-up invoices found above, so only one of the two related sets is removed together
        // with the invoice.
        if (invoiceHeader.getCreditedInvoiceHeader() != null)
        {
            addInvoices = pdInvoiceHeader.getBrothersPartofConsolidatedInvoice(id, "1");
        }

        if (addInvoices == null)
        {
            addInvoices = new ArrayList();
        }

        // The invoice being deleted is always added to the set, so every later step covers it even
        // when it has no related invoices.
        addInvoices.add(invoiceHeader);
        // The order matters: additional info is cleaned first, then the headers are removed, then
        // the route control amounts and invoice status are recalculated, and only then are the
        // packing notes of these invoices brought up to date.
        pdInvoiceHeader.cleanAdditionalInfo(addInvoices, false);

        pdInvoiceHeader.removeInvoiceHeaders(addInvoices);
        pdInvoiceHeader.updateRCPrebillAndPayThisAmount(addInvoices);
        pdInvoiceHeader.resetRCInvoiceStatus(addInvoices);
        
        ArrayList<Long> packingNotesIDs = pdPackingNote.getPackingNotesForDeletedTestInvoices(addInvoices);        
        
        pdPackingNote.updateInvoiceStatus(packingNotesIDs);
        
    }

    @Override
    public RouteControl fillRouteControlTotalAmountsFromInvoiceHeader(RouteControl rc) throws ServerArchipelException
    {
        return pdInvoiceHeader.fillRouteControlTotalAmountsFromInvoiceHeader(rc);
    }

    @Override
    @AbsTransactional(doCommit=true)
    public ArrayList updateInvoiceHeaderRouteControl(ArrayList invoiceHeaders, RouteControl rc, boolean checkInvoiceDate) throws ServerArchipelException
    {
        return billingService.updateInvoiceHeaderRouteControl(invoiceHeaders, rc, checkInvoiceDate, false);
    }

    @Override
    public ArrayList getAllInvoiceHeaders(SelectionCriteria sc, String orderByColumn, Boolean missingPrice, int memoryImprove) throws ServerArchipelException
    {
        // memoryImprove 0 selects the standard collection, 1 selects the lower-memory variant, and
        // any other value selects the dynamic query with fixed options.
        if (memoryImprove==0) return pdInvoiceHeader.getCollection(sc, orderByColumn, missingPrice);
        if (memoryImprove==1) return pdInvoiceHeader.getCollectionMemoryImprov(sc, orderByColumn, missingPrice);
        return pdInvoiceHeader.dynamicGetCollection(sc, orderByColumn, true, null, true, 3, false, null, missingPrice);
    }

    @Override
    public ArrayList getAllClientInvoiceHeaders(SelectionCriteria sc, String orderByColumn, Boolean missingPrice, int memoryImprove) throws ServerArchipelException
    {
        if (memoryImprove==0) return pdClientInvoiceHeader.getCollection(sc, orderByColumn, missingPrice);
        if (memoryImprove==1) return pdClientInvoiceHeader.getCollectionMemoryImprov(sc, orderByColumn, missingPrice);
        return pdClientInvoiceHeader.dynamicGetCollection(sc, orderByColumn, true, null, true, 3, false, null, missingPrice);
    }

    @Override
    public ArrayList getAllClientInvoiceHeaders(SelectionCriteria sc, String orderByColumn) throws ServerArchipelException
    {
        // This overload always passes true as its third argument.
        return pdClientInvoiceHeader.getCollection(sc, orderByColumn, true);
    }

    @Override
    public ArrayList getAllInvoiceHeaders(SelectionCriteria sc, String orderByColumn, boolean filterForRouteControlNotNull, int memoryImprovement) throws ServerArchipelException
    {
        if (memoryImprovement==0) return pdInvoiceHeader.getCollection(sc, orderByColumn, filterForRouteControlNotNull);
        if (memoryImprovement==1) return pdInvoiceHeader.getCollectionMemoryImprov(sc, orderByColumn, filterForRouteControlNotNull);
        // The dynamic query receives mode 1 when the route control must not be null and mode 2
        // otherwise, and passes true as its final argument.
        return pdInvoiceHeader.dynamicGetCollection(sc, orderByColumn, true, null, true, filterForRouteControlNotNull?1:2, false, null, true);
    }


	@AbsTransactional(doCommit=true)
	public void adjustInvoiceHeader(InvoiceHeader obj) throws ServerArchipelException {
		long previousAdjReasonID = 0;
		InvoiceManualMaintenance invoiceManualMaintenance;

		//read the stored adjustment reason before it is overwritten by store
		previousAdjReasonID = HelperService.getIDByCode("INVOICEHEADER", "INVOICEHEADER_ID", "ADJUSTMENTREASON_ID", obj.getID());
		pdInvoiceHeader.store(obj);
		
		InvoiceHeader invoiceHeader = (InvoiceHeader)obj;
		
		// consolidated invoice
		boolean updateCreditSqueezeAmount = !invoiceHeader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice();
		
		// This runs only when an adjustment reason is set for the first time. Existing line
		// adjustments are removed and the route control for this invoice number is cleared.
		// Replacing one reason with another skips this step.
		if(previousAdjReasonID == 0 &&  invoiceHeader.getAdjustmentReason() != null) {
			pdInvoiceLine.removeAllInvoiceLineAdjustments(invoiceHeader.getID());
			pdSoilTicket.updateRouteControl(invoiceHeader.getInvoiceNumber(), null, null);
		}
		
		// When the header has no line collection, the method returns here and the header amounts
		// below are not updated.
		if (invoiceHeader.getInvoiceLines() == null)
			return;

		InvoiceLine invLine = null;

		invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
		invoiceManualMaintenance.refreshDBInfoForManualIH();
		boolean autoRecalculate = AppServer.getBooleanSettingValue("SETTLEMENTAUTORECALC");
		
		//check for new or updated invoice lines
		Iterator itInvLines = invoiceHeader.getInvoiceLines().iterator();
		InvoiceLine newInvoiceLine = null;
		// When an adjustment reason is present, no lines are stored or created, but the header
		// amounts are still recalculated.
		if (invoiceHeader.getAdjustmentReason() == null) {
			while (itInvLines.hasNext()) {
				invLine = ((InvoiceLine)itInvLines.next());
				newInvoiceLine = null;
	
				// Only new lines are inserted: flag 'I', or flag 'U' with a negative ID, which is
				// a line not yet saved. Any other 'U' line is just stored, and other flags are
				// left alone.
				if (invLine.getDbFlag() != 'I' && (invLine.getDbFlag() != 'U' || invLine.getID() >= 0))
				{
					//existing lines are only stored
					if (invLine.getDbFlag() == 'U')
						pdInvoiceLine.store(invLine);
					continue;
				}
				
				// When the SETTLEMENTAUTORECALC setting is off, new lines go through the
				// manual-maintenance add methods. Only product and various lines are handled
				// there, and other line types are skipped.
				if (!autoRecalculate)
				{
					if (invLine instanceof InvoiceLineProduct)
						invoiceManualMaintenance.addManualInvoiceLineProduct((InvoiceLineProduct)invLine, false, false, false);
					if (invLine instanceof InvoiceLineVarious)
						invoiceManualMaintenance.addManualInvoiceLineVarious((InvoiceLineVarious)invLine, false, false, false);
					continue;
				}
				
				// With auto recalculation on, the line gets the next free number for its line type
				// on this header and is then created directly.
				int lineNumber = invoiceManualMaintenance.getNextLineNumber(invoiceHeader.getID(), invLine.getInvoiceLineType().getType());
				invLine.setLineNumber(lineNumber);
	
				pdInvoiceLine.create(invLine);
			}
		}
		// Credit squeeze is updated only when the debtor is not billed on a consolidated invoice.
		pdInvoiceHeader.updateInvoiceHeaderAmounts(invoiceHeader, true, false, false, updateCreditSqueezeAmount);
	}

	public InvoiceHeader getVirtualInvoiceHeader(InvoiceLine changedInvoiceLine, boolean newLine) throws ServerArchipelException {
		InvoiceManualMaintenance invoiceManualMaintenance;

		invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
		invoiceManualMaintenance.refreshDBInfoForManualIH();
		
		if (changedInvoiceLine.getInvoiceHeader().getCustomer().getStates() != null)
			invoiceManualMaintenance.loadStatesTaxGroup(changedInvoiceLine.getInvoiceHeader().getCustomer().getStates());
		
		return invoiceManualMaintenance.getVirtualInvoiceHeader(changedInvoiceLine, newLine);
	}

	public InvoiceHeader getVirtualInvoiceHeaderAddedInvoiceLine(ArrayList<InvoiceLine> changedInvoiceLines, boolean newLine) throws ServerArchipelException {
		InvoiceManualMaintenance invoiceManualMaintenance;
		InvoiceHeader ih = null;
		
		invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
		invoiceManualMaintenance.refreshDBInfoForManualIH();
		
		boolean newObjAdded = false;
		
		for (InvoiceLine changedInvoiceLine : changedInvoiceLines)
		{
			// From the second line on, each line is attached to the virtual header built so far,
			// so the changes add up on one header.
			if (ih != null)
				changedInvoiceLine.setInvoiceHeader(ih);
			if (changedInvoiceLine.getInvoiceHeader().getCustomer().getStates() != null)
				invoiceManualMaintenance.loadStatesTaxGroup(changedInvoiceLine.getInvoiceHeader().getCustomer().getStates());
			ih = invoiceManualMaintenance.getVirtualInvoiceHeader(changedInvoiceLine, newLine);
			if (!newObjAdded) {
				// The first changed line is put at index 0 of the first virtual header. The remove
				// after the loop takes index 0 off the header that is returned. If the list is
				// empty, null is returned.
				ih.getInvoiceLines().add(0, changedInvoiceLine);
				newObjAdded  = true;
			}				
		}
		
		if (newObjAdded)
			ih.getInvoiceLines().remove(0);

		return ih;
	}

	public PersistentObject getInvoiceLine(long id) throws ServerArchipelException {
		return billingService.getInvoiceLine(id);
	}

	public PersistentObject getInvoiceLineForLossCharge(long wiID) throws ServerArchipelException {
		long invId;
		invId = pdInvoiceLine.getInvoiceLineForLossCharge(wiID);

		// The lookup result means: a positive value is a line ID to load, 0 means no line, and -1
		// returns a placeholder product line with ID -1. Any other value returns null.
		if (invId > 0)
			return billingService.getInvoiceLine(invId);
		if (invId == 0)
			return null;
	
		if (invId == -1)
			return (new InvoiceLineProduct(-1L));

		return null;
	}

	public PersistentObject getInvoiceLineExcessAmount(long id) throws ServerArchipelException {
		try {
	        InvoiceLine obj = new InvoiceLineExcessAmount(id);
	    	pdInvoiceLine.load(obj);
	    	return (PersistentObject)obj;
		} catch (Exception ex) {
			// Load failures are only logged, and the caller gets null.
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
 		}
		return null;
	}

	@AbsTransactional(doCommit=true)
	public void deleteInvoiceLineWithUpdatingAmounts(InvoiceLine invoiceLine, boolean updateMinInvoiceAmount, boolean updateSpecialCharges) throws ServerArchipelException {
		try {
			InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
				
			InvoiceHeader invoiceHeader = invoiceLine.getInvoiceHeader();

			invoiceManualMaintenance.refreshDBInfoForManualIH(invoiceHeader.getCustomer().getID());
			if (invoiceHeader.getCustomer().getStates() != null)
				invoiceManualMaintenance.loadStatesTaxGroup(invoiceHeader.getCustomer().getStates());

			boolean isPWBClientInvoice = invoiceHeader.getInvoiceHeaderClient() != null;

			if (!invoiceManualMaintenance.isSettlementActive()) {
				// The cost center must be read before the remove below, because the row no longer
				// exists afterwards.
				invoiceLine.setCostCenter(pdInvoiceLine.getCostCenter(invoiceLine.getID()));
			}
			pdInvoiceLine.remove(invoiceLine.getID());

			Currency plantCountryCurrency = null;
			Currency customerInvoiceCurrency = null;
			ArrayList<Currency> currencies = null;
			
			// The currencies list stays null unless the INVOICECURRENCY module is active. When it
			// is built, it holds the invoice, customer-invoice and plant currencies, in that
			// order.
			if (AppServer.getInstance().hasModule("INVOICECURRENCY")) {
				invoiceManualMaintenance.setRoundTotalAmntInvoice(invoiceHeader.getCustomer());
				customerInvoiceCurrency = invoiceHeader.getCustomer().getInvoiceCurrency();
				plantCountryCurrency = pdCurrency.getPlantCurrencyByBU(invoiceHeader.getInvoiceBusinessUnit().getID());
				
				invoiceManualMaintenance.setCustomerInvoiceCurrency(customerInvoiceCurrency);
				invoiceManualMaintenance.setPlantCountryCurrency(plantCountryCurrency);
				
				currencies = new ArrayList<Currency>();
				currencies.add(invoiceHeader.getCurrency());
				currencies.add(customerInvoiceCurrency);
				currencies.add(plantCountryCurrency);
			}			

    		boolean updateCreditSqueezeAmount = true;
    		// Client invoices always update credit squeeze. Others skip it only when the debtor is
    		// consolidated and the header is added to the consolidated invoice.
    		if (!isPWBClientInvoice)
    			updateCreditSqueezeAmount = updateCreditSqueezeAmount && (!invoiceHeader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice() || !invoiceHeader.isAddtoConsolidatedInv());
    		
    		// Tax lines are recalculated only when credit squeeze is updated, the header is not
    		// converted from legacy, and the plant defines a tax line type.
    		boolean updateTaxLines = updateCreditSqueezeAmount &&
    				!invoiceHeader.isConvertedFromLegacy() && 
    				invoiceManualMaintenance.isTaxInvoiceLineTypeDefinedForPlant();
    		
    		//the deleted line no longer contributes any amount to the dependent lines
    		invoiceLine.setAmount(0);
    		invoiceLine.setAdjustmentAmount(0);

    		invoiceLine.setAdjustmentReason(null);
			
			// A concurrent change makes this throw RecordChangedException. The catch below
			// rethrows it with the localized msgInvoiceChanged text, keeping the update info.
			pdInvoiceHeader.checkTimestamp(invoiceHeader);
			
			
    		// Special charges are reloaded from storage for the customer before the percentage,
    		// applied-to and amount-dependent charge lines are recalculated. This order matters,
    		// because the later updates read the earlier results.
    		if (!isPWBClientInvoice && updateSpecialCharges && invoiceManualMaintenance.isSpecialChargeInvoiceLineTypeDefinedForPlant()) {
				invoiceHeader.getCustomer().setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(invoiceHeader.getCustomer().getID()));
				invoiceLine.setAllSpecialCharges(invoiceManualMaintenance.getSpecialChargeCollection(invoiceLine));
				ArrayList specialChargePriceLists = Main.getBean(PricesPDHelper.class).getAllActivePriceLists(invoiceHeader.getCustomer(), 10, invoiceHeader.getEndDate(), true);
					invoiceManualMaintenance.updatePercentageSpecialChargeLines(invoiceHeader, invoiceLine.getAllSpecialCharges(), invoiceLine.getAmount(), true, updateTaxLines, specialChargePriceLists, currencies);

					invoiceManualMaintenance.updateSpChargeAppliedToSpecialChargeInvLine(invoiceHeader, true, updateTaxLines, specialChargePriceLists);
	
					invoiceManualMaintenance.updateSpecialChargeInvoiceLineInvAmtDependent(invoiceHeader, true, updateTaxLines, specialChargePriceLists);
			}
    		// Deleting a line of type 17 does not trigger the minimum invoice amount update.
    		if (updateMinInvoiceAmount && invoiceLine.getInvoiceLineType().getType() != 17 && invoiceManualMaintenance.isMinInvAmountInvoiceLineTypeDefinedForPlant()) {
	    			invoiceManualMaintenance.updateMinimumInvoiceAmountLines(invoiceHeader, true, updateTaxLines, false, false, currencies);
	    	}
			
    		// Lines of type 18 and lines without a tax group leave the tax lines untouched.
    		if (!isPWBClientInvoice && updateTaxLines && invoiceLine.getInvoiceLineType().getType() != 18 && invoiceLine.getTaxGroup() != null) {
    			CostCenter oldCostCenter = null;
    			// For a line of type 15, its own cost center is passed so the matching tax line
    			// can be found.
    			if (invoiceLine.getInvoiceLineType().getType() == 15 && ((InvoiceLineVarious)invoiceLine).getCostCenter() != null)
    				oldCostCenter = ((InvoiceLineVarious)invoiceLine).getCostCenter();
    			invoiceManualMaintenance.updateTaxGroupLines(invoiceLine, true, !invoiceHeader.isConvertedFromLegacy(), oldCostCenter, currencies);
    		}
			pdInvoiceHeader.updateInvoiceHeaderAmounts(invoiceLine.getInvoiceHeader(), true, true, true, updateCreditSqueezeAmount);

			if (AppServer.getInstance().hasModule("INVOICECURRENCY")) {
				// The header is reloaded after its amounts are stored, so the currency rows are
				// built from the updated totals.
				pdInvoiceHeader.load(invoiceHeader);	
				invoiceManualMaintenance.createOrUpdateInvoiceHeaderCurrencyWithLines(invoiceHeader, false);
			}			
							
		} catch (RecordChangedException ex) {
			throw new RecordChangedException(ex.getPOUpdateInfo(), getResourceBundle().getString("msgInvoiceChanged"));
		}

	}

	public boolean isInvoiceLineTypeDefinedForPlant(int type) throws ServerArchipelException {
		return isInvoiceLineTypeDefinedForPlant(type, true);
	}

	public boolean isInvoiceLineTypeDefinedForPlant(int type, boolean refresh) throws ServerArchipelException {
		return billingService.isInvoiceLineTypeDefinedForPlant(type, refresh);
	}

	public boolean shouldAddMinInvAmountLine(InvoiceLine invoiceLine, boolean isCalledForDelete) throws ServerArchipelException {
		
		Customer customer = invoiceLine.getInvoiceHeader().getCustomer();
		InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
		invoiceManualMaintenance.refreshDBInfoForManualIH(customer.getID());
		
		if (!invoiceManualMaintenance.isMinInvAmountInvoiceLineTypeDefinedForPlant())
			return false;

		// Client invoices take the minimum from the client's invoice category. All other invoices
		// use the customer's minimum for this header.
		double minInvoiceAmountPerCustomer = 0.0;
		
		if (invoiceLine.getInvoiceHeader().getInvoiceHeaderClient() == null)
			minInvoiceAmountPerCustomer = customer.getMinimumInvoiceAmount(invoiceLine.getInvoiceHeader());
		else {
			Client client = invoiceLine.getInvoiceHeader().getInvoiceHeaderClient().getClient();
			minInvoiceAmountPerCustomer = client.getBillingInfo().getInvoiceCategory().getMinInvoiceAmount();
		}
	
		// A minimum of zero or less, or one already met by this line's amount, never needs a
		// minimum-amount line.
		if (minInvoiceAmountPerCustomer <= 0 || minInvoiceAmountPerCustomer <= invoiceLine.getAmount())
			return false;

		return pdInvoiceLine.shouldAddMinInvAmountLine(minInvoiceAmountPerCustomer, invoiceLine, isCalledForDelete);		
	}

	@Override
	public double getSumOfInvoiceLineAmountsOrAdjustments(long invoiceHeaderID) throws ServerArchipelException {
		return pdInvoiceLine.getSumOfAmountsOrAdjustments(invoiceHeaderID);
	}


	@AbsTransactional(doCommit = true)
	public ArrayList addManualInvoiceHeader(InvoiceHeader obj, boolean updateForMinimumInvoiceAmount, boolean updateSpecialCharges,
			boolean updateRCSettlementStatus, BusinessUnit invoiceBU) throws ServerArchipelException {
		InvoiceHeader invoiceHeader = (InvoiceHeader) obj;
		boolean isPWBClientInvoice = invoiceHeader.getInvoiceHeaderClient() != null;
		boolean throwWarningException = false;
		String errorMsg = null;
		InvoiceManualMaintenance invoiceManualMaintenance = (InvoiceManualMaintenance) Main.getBean(InvoiceManualMaintenance.class);
		invoiceManualMaintenance.refreshDBInfoForManualIH(invoiceHeader.getCustomer().getID());
		
		if(invoiceBU == null) {
			invoiceManualMaintenance.fillManualInvoiceHeaderInfo(invoiceHeader);
		} else {
			invoiceManualMaintenance.fillManualInvoiceHeaderInfo(invoiceHeader, invoiceBU);
		}
		
		if (invoiceHeader.getCustomer().getStates() != null) {
			invoiceManualMaintenance.loadStatesTaxGroup(invoiceHeader.getCustomer().getStates());
		}

		invoiceHeader.setContainResidentialService(isPWBClientInvoice ? 1 : 0);
		boolean updateCreditSqueeze = true;
		// Client invoices always update credit squeeze. Other invoices skip it when the debtor
		// bills consolidated and this invoice is added to the consolidated one. Tax lines are only
		// updated when credit squeeze is updated.
		if (!isPWBClientInvoice) {
			updateCreditSqueeze = updateCreditSqueeze && !(invoiceHeader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice()
					&& invoiceHeader.isAddtoConsolidatedInv());
		}
		
		boolean updateTaxLines = updateCreditSqueeze && invoiceManualMaintenance.isTaxInvoiceLineTypeDefinedForPlant();
		
		if (invoiceHeader.getRouteControl() != null) {
			Stop stop = billingService.getStopForRouteControlAndCustomer(invoiceHeader.getCustomer(), invoiceHeader.getRouteControl());
			if (stop == null) {
				errorMsg = getResourceBundle().getString("msgCustomer") + " " + invoiceHeader.getCustomer().getNumber() + " "
						+ getResourceBundle().getString("msgDoesNotHaveActiveStop");
			} else {
				// Status 1 keeps the invoice but detaches it from the route, stop and route stop,
				// and the warning is returned to the caller. Status 2 means the stop was moved,
				// and the whole invoice is refused.
				if (stop.getStatus() == 1) {
					errorMsg = getResourceBundle().getString("msgBilling4") + " " + stop.getStopNumber() + " "
							+ getResourceBundle().getString("msgBilling5") + " "
							+ invoiceHeader.getRouteControl().getRoute().getRouteNumber() + "/" + invoiceHeader.getRouteControl().getDrivingDate() + " "
							+ getResourceBundle().getString("msgBilling6") + " " + invoiceHeader.getCustomer().getNumber() + " "
							+ getResourceBundle().getString("msgBilling12");
					throwWarningException = true;
					invoiceHeader.setRouteControl(null);
					invoiceHeader.setStop(null);
					invoiceHeader.setRouteStop(null);
				} else {
					if (stop.getStatus() == 2) {
						errorMsg = getResourceBundle().getString("msgBilling2") + " "
								+ stop.getMoveToStop().getRouteControl().getRoute().getRouteNumber() + " "
								+ stop.getMoveToStop().getRouteControl().getRoute().getDescription() + " "
								+ getResourceBundle().getString("msgBilling3") + " "
								+ stop.getMoveToStop().getRouteControl().getDrivingDate() + " " + ". "
								+ getResourceBundle().getString("msgBilling9");
						throw new ServerArchipelException(errorMsg);
					} else {
						invoiceHeader.setStop(stop);
					}
				}
			}
		}

		boolean withExtraInfoSet = true;
		Currency currency = null;
		Currency plantCountryCurrency = null;
		Currency customerInvoiceCurrency = null;
		if (AppServer.getInstance().hasModule("INVOICECURRENCY")) {
			plantCountryCurrency = pdCurrency.getPlantCurrencyByBU(invoiceHeader.getInvoiceBusinessUnit().getID());
			customerInvoiceCurrency = invoiceHeader.getCustomer().getInvoiceCurrency();
			currency = invoiceHeader.getCurrency();
			
			invoiceManualMaintenance.setCustomerInvoiceCurrency(customerInvoiceCurrency);
			invoiceManualMaintenance.setPlantCountryCurrency(plantCountryCurrency);
			
			// When the invoice currency differs from the plant's currency, a rate for the invoice
			// date must exist before anything is written. Otherwise the call fails without
			// creating the header. currency must be non-null when the module is on.
			if (!plantCountryCurrency.equals(currency)) {
				ArrayList exchangeRateValues = pdCurrencyExchangeRate.getExchangeRateForCurrenciesAndDate(currency.getID(), 
						plantCountryCurrency.getID(), invoiceHeader.getInvoiceDate());
				
				if (exchangeRateValues.isEmpty()) {
					errorMsg = "No exchangeRate for plantCountryCurrency";
					throw new ServerArchipelException(errorMsg);
				}
			}
	
			if (customerInvoiceCurrency != null && !customerInvoiceCurrency.equals(currency)) {
				ArrayList exchangeRateValues = pdCurrencyExchangeRate.getExchangeRateForCurrenciesAndDate(currency.getID(), 
						customerInvoiceCurrency.getID(), invoiceHeader.getInvoiceDate());
				
				if (exchangeRateValues.isEmpty()) {
					errorMsg = "No exchangeRate for currency : " + customerInvoiceCurrency.getCode();
					throw new ServerArchipelException(errorMsg);
				}
			}
		}
		
		// The header is persisted here, and every line below relies on the generated ID being set
		// on the object.
		long id = pdInvoiceHeader.create(withExtraInfoSet, invoiceHeader);
		invoiceHeader.setID(id);
		
		// Active special charge price lists of the customer
		ArrayList specialChargePriceLists = ((PricesPDHelper) Main.getBean(PricesPDHelper.class)).getAllActivePriceLists(
				invoiceHeader.getCustomer(), 10, invoiceHeader.getEndDate(), true);
		
		if (updateSpecialCharges) {
			invoiceManualMaintenance.updateFixedAmountSpecialChargeLines(invoiceHeader, true, updateTaxLines, specialChargePriceLists);
		}
		/* We first add Product lines and various lines and then we will calculate Special Charges */
		if (obj.getInvoiceLines() != null) {
			Iterator itInvLines = obj.getInvoiceLines().iterator();
			while (itInvLines.hasNext()) {
				InvoiceLine invLine = (InvoiceLine) itInvLines.next();
				if (invLine instanceof InvoiceLineProduct) {
					invoiceManualMaintenance.addManualInvoiceLineProduct((InvoiceLineProduct) invLine, updateForMinimumInvoiceAmount,
							updateTaxLines, false);
					if (updateSpecialCharges && !isPWBClientInvoice) {
						invoiceManualMaintenance.updateSpecialChargesForInvoiceLine(invLine, true, updateTaxLines, specialChargePriceLists);
					}
				}
				if (invLine instanceof InvoiceLineVarious) {
					invoiceManualMaintenance.addManualInvoiceLineVarious((InvoiceLineVarious) invLine, updateForMinimumInvoiceAmount,
							updateTaxLines, false);
					if (updateSpecialCharges && !isPWBClientInvoice) {
						invoiceManualMaintenance.updateSpecialChargesForInvoiceLine(invLine, true, updateTaxLines, specialChargePriceLists);
					}
				}
			}
		}

		if (updateSpecialCharges && !isPWBClientInvoice) {
			invoiceManualMaintenance.updateSpChargeAppliedToSpecialChargeInvLine(invoiceHeader, true, updateTaxLines, specialChargePriceLists);
			invoiceManualMaintenance.updateSpecialChargeInvoiceLineInvAmtDependent(invoiceHeader, true, updateTaxLines, specialChargePriceLists);
		}

		if (updateForMinimumInvoiceAmount) {
			invoiceManualMaintenance.updateMinimumInvoiceAmountLines(obj, true, updateTaxLines, false, true, null);
		}

		pdInvoiceHeader.updateInvoiceHeaderAmounts(invoiceHeader, true, true, true, updateCreditSqueeze);

		if (AppServer.getInstance().hasModule("INVOICECURRENCY")) {
			// Reloading refreshes amounts written by updateInvoiceHeaderAmounts. The load may
			// replace the currency, so the currency captured before the load is put back before
			// the header currency records are built.
			pdInvoiceHeader.load(invoiceHeader);
			invoiceHeader.setCurrency(currency);
			invoiceManualMaintenance.createOrUpdateInvoiceHeaderCurrencyWithLines(invoiceHeader, true);
		}

		// The result is a positional list: index 0 is the new id (Long), index 1 is the warning or
		// null, and index 2 is the invoice business unit.
		ArrayList idAndMsg = new ArrayList();
		// The message is only returned for the detached-stop warning (status 1). A missing active
		// stop only leaves errorMsg set and is cleared here, so the invoice is created silently.
		if (!throwWarningException) {
			errorMsg = null;
		}
		idAndMsg.add(Long.valueOf(id));
		idAndMsg.add(errorMsg);
		idAndMsg.add(invoiceHeader.getInvoiceBusinessUnit());

		return idAndMsg;
	}

	public InvoiceLine getPSFMInfoForInvoiceLine(InvoiceLine invLine, InvoiceLine newInvoiceLine) throws ServerArchipelException {
		billingService.fillPSFMInfoForInvoiceLine(invLine, newInvoiceLine);
		return newInvoiceLine;
	}

	@AbsTransactional(doCommit = true)
	public long addManualCreditInvoiceHeader(ArrayList invoiceHeaders, boolean restoreCutOff, ArrayList invoiceComments)
			throws ServerArchipelException {

		long id = -1;
		ArrayList temp = new ArrayList(); 
		Iterator itH1 = invoiceHeaders.iterator();
		
		boolean restoreCutOffDate = false;
		String invoiceRemark = null;
		String internalRemark = null;
		
		while (itH1.hasNext()) {

			InvoiceHeader originalInvoiceHeader = (InvoiceHeader) itH1.next();
			restoreCutOffDate = originalInvoiceHeader.isAlreadyPaid();
			invoiceRemark = originalInvoiceHeader.getInvoiceComments();
			internalRemark = originalInvoiceHeader.getInternalRemark();
			
			// Loading overwrites the caller's in-memory fields. The alreadyPaid flag, invoice
			// comments and internal remark are saved before the load and restored after it, so the
			// caller's choices survive.
			pdInvoiceHeader.load(originalInvoiceHeader);
			originalInvoiceHeader.setAlreadyPaid(restoreCutOffDate);
			originalInvoiceHeader.setInvoiceComments(invoiceRemark);
			originalInvoiceHeader.setInternalRemark(internalRemark);
			
			temp.add(originalInvoiceHeader);
		}
		
		// Keep only one invoice of each group of split-up invoices
		ArrayList splitInvoicesToRemove = new ArrayList();

		for (int i = 0; i < temp.size(); i++) {
			// Pairwise scan over the loaded headers: for each split-up pair (i, j), j is marked
			// for removal unless i or j is already marked, so one member of each group survives.
			// Duplicates in the input are compared too.
			for (int j = 0; j < temp.size(); j++) {
				if (billingService.isSplitUpInvoice((InvoiceHeader) temp.get(i), (InvoiceHeader) temp.get(j))) {
					if (!splitInvoicesToRemove.contains(temp.get(j)) && !splitInvoicesToRemove.contains(temp.get(i)))
						splitInvoicesToRemove.add(temp.get(j));
				}
			}
		}
		if (splitInvoicesToRemove.size() > 0)
			temp.removeAll(splitInvoicesToRemove);
		Iterator itH = temp.iterator();
		ArrayList comments = new ArrayList();
		while (itH.hasNext()) {
			InvoiceHeader originalInvoiceHeader = (InvoiceHeader) itH.next();

			comments.clear();
			comments.add(originalInvoiceHeader.getInvoiceComments());
			// getInternalRemark() must not be null here, or toString() throws.
			comments.add(originalInvoiceHeader.getInternalRemark().toString());

			// A header whose ID equals its parent ID is the parent of a consolidated invoice. Its
			// children are credited first, each with its own rewritten comments, and the parent is
			// credited after them, so the returned id is the parent's credit note.
			if (originalInvoiceHeader.getID() == originalInvoiceHeader.getParentInvoiceHeaderID()) {
				// Consolidated parent invoice: a credit note is made for each child as well
				ArrayList childInvoices = pdInvoiceHeader.getChildsOfConsolidatedInvoice(originalInvoiceHeader.getID());
				if (childInvoices != null && childInvoices.size() > 0) {
					Iterator it = childInvoices.iterator();
					while (it.hasNext()) {
						long childInvoiceID = ((Long) it.next()).longValue();
						// each child id is followed by a second value that is not used here
						it.next();
						InvoiceHeader originalChildInvoiceHeader = new InvoiceHeader(childInvoiceID);
						pdInvoiceHeader.load(originalChildInvoiceHeader);

						ArrayList childComments = new ArrayList();

						// replaceAll treats the parent invoice number as a regular expression.
						// With purely numeric invoice numbers this is a literal match, so every
						// occurrence of the parent number in the copied remark becomes the child
						// number.
						String invoiceCommentsChild = originalInvoiceHeader.getInvoiceComments().replaceAll(
								String.valueOf(originalInvoiceHeader.getInvoiceNumber()),
								String.valueOf(originalChildInvoiceHeader.getInvoiceNumber()));
						String internalCommentsChild = originalInvoiceHeader.getInternalRemark().toString()
								.replaceAll(String.valueOf(originalInvoiceHeader.getInvoiceNumber()),
										String.valueOf(originalChildInvoiceHeader.getInvoiceNumber()));

						childComments.add(invoiceCommentsChild);
						childComments.add(internalCommentsChild);

						billingService.addManualCreditInvoiceHeaderAndAddInvoices(originalChildInvoiceHeader,
								originalInvoiceHeader.isAlreadyPaid(), true, childComments);
					}
				}
				id = billingService.addManualCreditInvoiceHeaderAndAddInvoices(originalInvoiceHeader,
						originalInvoiceHeader.isAlreadyPaid(), false, comments);
			} else {
				// All other cases, including consolidated children: only the selected invoice is credited
				id = billingService.addManualCreditInvoiceHeaderAndAddInvoices(originalInvoiceHeader,
						originalInvoiceHeader.isAlreadyPaid(), true, comments);
			}
		}
		// Returns the id of the last credit note created, in iteration order. It is -1 when no
		// headers were given.
		return id;
	}

	@AbsTransactional(doCommit = true)
	public void updateManualInvoiceLine(InvoiceLine obj, boolean updateForMinimumInvoiceAmount, boolean updateSpecialCharges,
			boolean updateTaxLines, boolean updateCreditSqueezeAmount) throws ServerArchipelException {
		try {
			InvoiceLine invoiceLine = obj;
			InvoiceManualMaintenance invoiceManualMaintenance = (InvoiceManualMaintenance) Main.getBean(InvoiceManualMaintenance.class);
			invoiceManualMaintenance.refreshDBInfoForManualIH(invoiceLine.getInvoiceHeader().getCustomer().getID());
			if (invoiceLine.getInvoiceHeader().getCustomer().getStates() != null) {
				invoiceManualMaintenance.loadStatesTaxGroup(invoiceLine.getInvoiceHeader().getCustomer().getStates());
			}
			// Fails with RecordChangedException if the header changed since it was read. The catch
			// below rethrows it with the invoice-changed message.
			pdInvoiceHeader.checkTimestamp(invoiceLine.getInvoiceHeader());
			boolean isPWBClientInvoice = (invoiceLine.getInvoiceHeader().getInvoiceHeaderClient() != null);
			CostCenter oldCostCenter = null;
			// Only for type 15 lines outside settlement: if the stored cost center differs from
			// the new one, the old cost center info is deleted before the store. The old value is
			// kept for the tax group update.
			if (!isPWBClientInvoice && !invoiceManualMaintenance.isSettlementActive() && invoiceLine.getInvoiceLineType().getType() == 15) {
				oldCostCenter = pdInvoiceLine.getCostCenter(invoiceLine.getID());
				if (oldCostCenter != null && invoiceLine.getCostCenter() != null && !oldCostCenter.equals(invoiceLine.getCostCenter())) {
					pdInvoiceLine.deleteCostCenterInfo(invoiceLine.getID());
				}
			}
			pdInvoiceLine.store(invoiceLine);

			Currency plantCountryCurrency = null;
			Currency customerInvoiceCurrency = null;
			ArrayList<Currency> currencies = null;
			if (AppServer.getInstance().hasModule("INVOICECURRENCY")) {
				customerInvoiceCurrency = invoiceLine.getInvoiceHeader().getCustomer().getInvoiceCurrency();
				plantCountryCurrency = pdCurrency.getPlantCurrencyByBU(invoiceLine.getInvoiceHeader().getInvoiceBusinessUnit().getID());
				invoiceManualMaintenance.setRoundTotalAmntInvoice(invoiceLine.getInvoiceHeader().getCustomer());
				invoiceManualMaintenance.setCustomerInvoiceCurrency(customerInvoiceCurrency);
				invoiceManualMaintenance.setPlantCountryCurrency(plantCountryCurrency);
				
				// The list position is the currency type passed on: 0 is the invoice currency, 1
				// the customer invoice currency and 2 the plant currency. Null entries are
				// skipped, but positions stay fixed, so the loop always runs over indexes 0 to 2.
				currencies = new ArrayList<Currency>();
				currencies.add(invoiceLine.getInvoiceHeader().getCurrency());
				currencies.add(customerInvoiceCurrency);
				currencies.add(plantCountryCurrency);

				for (int i=0;i<=2;i++) {
					Currency currency = currencies.get(i);
					if (currency!=null) {
						boolean sameCurrency = currency.equals(invoiceLine.getInvoiceHeader().getCurrency());
                        InvoiceHeaderCurrency ihc =  new InvoiceHeaderCurrency(invoiceLine.getInvoiceHeader().getID());
                        ihc.setCurrency(currency);
                        ihc.setInvoiceCurrencyType(i);
                        pdInvoiceHeaderCurrency.load(ihc);
                        // Takes the rate stored on the header currency record of the same type, so
                        // line amounts use the header's rate rather than a fresh one.
                        currency.setExchangeRate(ihc.getExchangeRate());
                        invoiceManualMaintenance.createOrUpdateInvoiceLineCurrency(invoiceLine, false, currency, i, sameCurrency);
					}
				}
			}
			
			if (!isPWBClientInvoice) {
				if (!invoiceManualMaintenance.isSettlementActive()) {
					if (invoiceLine.getCostCenter() != null) {
						invoiceManualMaintenance.createCostCenterRecords(invoiceLine);
					}
				}
				invoiceLine.setAllSpecialCharges(invoiceManualMaintenance.getSpecialChargeCollection(invoiceLine));
				if (updateSpecialCharges) {
					// Active special charge price lists of the customer
					ArrayList specialChargePriceLists = ((PricesPDHelper) Main.getBean(PricesPDHelper.class)).getAllActivePriceLists(
							invoiceLine.getInvoiceHeader().getCustomer(), 10,
							invoiceLine.getInvoiceHeader().getEndDate(), true);
					invoiceManualMaintenance.updateSpecialChargesForInvoiceLine(invoiceLine, true, updateTaxLines, specialChargePriceLists);
					invoiceManualMaintenance.updateSpChargeAppliedToSpecialChargeInvLine(invoiceLine.getInvoiceHeader(), true,
							updateTaxLines, specialChargePriceLists);
					invoiceManualMaintenance.updateSpecialChargeInvoiceLineInvAmtDependent(invoiceLine.getInvoiceHeader(), true,
							updateTaxLines, specialChargePriceLists);
				}
			}
			if (updateForMinimumInvoiceAmount) {
				invoiceManualMaintenance.updateMinimumInvoiceAmountLines(invoiceLine.getInvoiceHeader(), true, updateTaxLines, false, false, currencies);
			}
			// Cost center records are written again after the minimum invoice amount update, the
			// same as the step before special charges.
			if (!isPWBClientInvoice) {
				if (!invoiceManualMaintenance.isSettlementActive()) {
					if (invoiceLine.getCostCenter() != null) {
						invoiceManualMaintenance.createCostCenterRecords(invoiceLine);
					}
				}
			}

			if (updateTaxLines) {
				invoiceManualMaintenance.updateTaxGroupLines(invoiceLine, true, true, oldCostCenter, currencies);
			}

			pdInvoiceHeader.updateInvoiceHeaderAmounts(invoiceLine.getInvoiceHeader(), true, true, true, updateCreditSqueezeAmount);

			// updating object in memory.
			InvoiceHeader invoiceHeader = invoiceLine.getInvoiceHeader();

			if (AppServer.getInstance().hasModule("INVOICECURRENCY")) {
				pdInvoiceHeader.load(invoiceHeader);
				invoiceManualMaintenance.createOrUpdateInvoiceHeaderCurrencyWithLines(invoiceHeader, false);
			}
		} catch (RecordChangedException ex) {
			throw new RecordChangedException(ex.getPOUpdateInfo(), getResourceBundle().getString("msgInvoiceChanged"));
		}
	}


    @AbsTransactional(doCommit = true)
    public InvoiceLineProduct addManualInvoiceLineProduct(InvoiceLineProduct invoiceLineProduct, boolean updateForMinimumInvoiceAmount, boolean updateSpecialCharges, boolean updateTaxLines) throws ServerArchipelException {
        InvoiceLineProduct ilp = null;
        ArrayList<Currency> currencies = null;
        try {
            // check timestamp of invoice header
            pdInvoiceHeader.checkTimestamp(invoiceLineProduct.getInvoiceHeader());

            // An invoice with a client header is a PWB Client invoice. For such an invoice,
            // special charges are never recalculated.
            boolean isPWBClientInvoice = invoiceLineProduct.getInvoiceHeader().getInvoiceHeaderClient() != null;
            InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
            invoiceManualMaintenance.refreshDBInfoForManualIH(invoiceLineProduct.getInvoiceHeader().getCustomer().getID());

            // Fill the currency info, if the INVOICECURRENCY module is installed.
            if (AppServer.getInstance().hasModule("INVOICECURRENCY")) {
                invoiceManualMaintenance.setRoundTotalAmntInvoice(invoiceLineProduct.getInvoiceHeader().getCustomer());
                // The plant and customer invoice currencies are looked up only once per
                // maintenance instance. On later calls the cached values are reused.
                if (invoiceManualMaintenance.getPlantCountryCurrency() == null) {
                    Currency plantCountryCurrency = pdCurrency.getPlantCurrencyByBU(invoiceLineProduct.getInvoiceHeader().getInvoiceBusinessUnit().getID());
                    invoiceManualMaintenance.setCustomerInvoiceCurrency(invoiceLineProduct.getInvoiceHeader().getCustomer().getInvoiceCurrency());
                    invoiceManualMaintenance.setPlantCountryCurrency(plantCountryCurrency);
                }
                // The order of the currency list is fixed: invoice currency, then customer invoice
                // currency, then plant currency. The loop below reads exactly three entries.
                currencies = new ArrayList<Currency>();
                currencies.add(invoiceLineProduct.getInvoiceHeader().getCurrency());
                currencies.add(invoiceManualMaintenance.getCustomerInvoiceCurrency());
                currencies.add(invoiceManualMaintenance.getPlantCountryCurrency());
                for (int i = 0; i <= 2; i++) {
                    Currency currency = currencies.get(i);
                }
            }
            if (invoiceLineProduct.getInvoiceHeader().getCustomer().getStates() != null) {
                invoiceManualMaintenance.loadStatesTaxGroup(invoiceLineProduct.getInvoiceHeader().getCustomer().getStates());
            }

            // create ilp
            ilp = invoiceManualMaintenance.addManualInvoiceLineProduct(invoiceLineProduct, updateForMinimumInvoiceAmount, updateTaxLines, AppServer.getInstance().hasModule("INVOICECURRENCY"));
            // update minimum invoice amount
            if (updateForMinimumInvoiceAmount) {
                // Minimum-invoice lines are recalculated before the special charges. This way the
                // charges see the adjusted invoice lines.
                invoiceManualMaintenance.updateMinimumInvoiceAmountLines(invoiceLineProduct.getInvoiceHeader(), true, updateTaxLines, false, false, currencies);
            }

            // if this invoice is not a PWB Client invoice, update special charges (and SpCharge's applied to another SpCharge)
            if (!isPWBClientInvoice && updateSpecialCharges) {
                ArrayList specialChargePriceLists = Main.getBean(PricesPDHelper.class).getAllActivePriceLists(invoiceLineProduct.getInvoiceHeader().getCustomer(), 10, invoiceLineProduct.getInvoiceHeader().getEndDate(), true);
                invoiceManualMaintenance.updateSpecialChargesForInvoiceLine(ilp, true, updateTaxLines, specialChargePriceLists);
                invoiceManualMaintenance.updateSpChargeAppliedToSpecialChargeInvLine(invoiceLineProduct.getInvoiceHeader(), true, updateTaxLines, specialChargePriceLists);
                invoiceManualMaintenance.updateSpecialChargeInvoiceLineInvAmtDependent(invoiceLineProduct.getInvoiceHeader(), true, updateTaxLines, specialChargePriceLists);
            }
            // load invoice header
            pdInvoiceHeader.load(invoiceLineProduct.getInvoiceHeader());

            // updates invoice header amounts
            pdInvoiceHeader.updateInvoiceHeaderAmounts(invoiceLineProduct.getInvoiceHeader(), true, true, true, updateTaxLines);
            // Runs after the header amounts are updated, so the currency rows are rebuilt from the
            // final totals. The header is reloaded before the amounts are updated so that the
            // latest stored values are used.
            if (AppServer.getInstance().hasModule("INVOICECURRENCY")) {
                invoiceManualMaintenance.createOrUpdateInvoiceHeaderCurrencyWithLines(invoiceLineProduct.getInvoiceHeader(), false);
            }

        } catch (RecordChangedException ex) {
            // The update info is kept so the caller can still identify the changed record. Only
            // the message is replaced.
            throw new RecordChangedException(ex.getPOUpdateInfo(), getResourceBundle().getString("msgInvoiceChanged"));
        } catch (SeqNextValFailure snvfe) {
            throw snvfe;

        }
        return ilp;
    }

    @AbsTransactional(doCommit = true)
    public InvoiceLineVarious addManualInvoiceLineVarious(InvoiceLineVarious invoiceLineVarious, boolean updateForMinimumInvoiceAmount, boolean updateSpecialCharges, boolean updateTaxLines) throws ServerArchipelException {
        InvoiceLineVarious ilv = null;
        try {
            // special charges are only updated when this invoice is not a PWB Client invoice
            boolean isPWBClientInvoice = invoiceLineVarious.getInvoiceHeader().getInvoiceHeaderClient() != null;

            // check timestamp of invoice header
            pdInvoiceHeader.checkTimestamp(invoiceLineVarious.getInvoiceHeader());
            InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
            invoiceManualMaintenance.refreshDBInfoForManualIH(invoiceLineVarious.getInvoiceHeader().getCustomer().getID());

            ArrayList<Currency> currencies = null;
            if (AppServer.getInstance().hasModule("INVOICECURRENCY")) {
                invoiceManualMaintenance.setRoundTotalAmntInvoice(invoiceLineVarious.getInvoiceHeader().getCustomer());
                if (invoiceManualMaintenance.getPlantCountryCurrency() == null) {
                    Currency plantCountryCurrency = pdCurrency.getPlantCurrencyByBU(invoiceLineVarious.getInvoiceHeader().getInvoiceBusinessUnit().getID());
                    invoiceManualMaintenance.setCustomerInvoiceCurrency(invoiceLineVarious.getInvoiceHeader().getCustomer().getInvoiceCurrency());
                    invoiceManualMaintenance.setPlantCountryCurrency(plantCountryCurrency);
                    // The currency list is built only when the plant currency was not cached yet.
                    // Otherwise it stays null for the percentage and minimum-amount updates.
                    currencies = new ArrayList<Currency>();
                    currencies.add(invoiceLineVarious.getInvoiceHeader().getCurrency());
                    currencies.add(invoiceLineVarious.getInvoiceHeader().getCustomer().getInvoiceCurrency());
                    currencies.add(plantCountryCurrency);
                }
            }
            if (invoiceLineVarious.getInvoiceHeader().getCustomer().getStates() != null) {
                invoiceManualMaintenance.loadStatesTaxGroup(invoiceLineVarious.getInvoiceHeader().getCustomer().getStates());
            }
            // create ilv
            ilv = invoiceManualMaintenance.addManualInvoiceLineVarious(invoiceLineVarious, updateForMinimumInvoiceAmount, updateTaxLines, AppServer.getInstance().hasModule("INVOICECURRENCY"));
            if (!isPWBClientInvoice && updateSpecialCharges) {
                ArrayList specialChargePriceLists = Main.getBean(PricesPDHelper.class).getAllActivePriceLists(invoiceLineVarious.getInvoiceHeader().getCustomer(), 10, invoiceLineVarious.getInvoiceHeader().getEndDate(), true);
                // update special charges (percentage) for invoice line
                invoiceManualMaintenance.updatePercentageSpecialChargeLines(ilv.getInvoiceHeader(), ilv.getAllSpecialCharges(), ilv.getAmount(), true, updateTaxLines, specialChargePriceLists, currencies);

                invoiceManualMaintenance.updateSpChargeAppliedToSpecialChargeInvLine(invoiceLineVarious.getInvoiceHeader(), true, updateTaxLines, specialChargePriceLists);
                invoiceManualMaintenance.updateSpecialChargeInvoiceLineInvAmtDependent(invoiceLineVarious.getInvoiceHeader(), true, updateTaxLines, specialChargePriceLists);
            }

            if (updateForMinimumInvoiceAmount) {
                invoiceManualMaintenance.updateMinimumInvoiceAmountLines(invoiceLineVarious.getInvoiceHeader(), true, updateTaxLines, false, false, currencies);

            }
            // updates invoice header amounts
            pdInvoiceHeader.updateInvoiceHeaderAmounts(invoiceLineVarious.getInvoiceHeader(), true, true, true, updateTaxLines);
            // The header is reloaded after its amounts are updated, so the currency rows are built
            // from the stored totals.
            if (AppServer.getInstance().hasModule("INVOICECURRENCY")) {
                InvoiceHeader invoiceHeader = invoiceLineVarious.getInvoiceHeader();
                pdInvoiceHeader.load(invoiceHeader);
                invoiceManualMaintenance.createOrUpdateInvoiceHeaderCurrencyWithLines(invoiceHeader, false);
            }
        } catch (RecordChangedException ex) {
            throw new RecordChangedException(ex.getPOUpdateInfo(), getResourceBundle().getString("msgInvoiceChanged"));
        } catch (SeqNextValFailure snvfe) {
            throw snvfe;
        }
        return ilv;
    }

    @AbsTransactional(doCommit = true)
    public void cancelInvoiceHeader(InvoiceHeader invoiceHeaderToCancel) throws ServerArchipelException {
        // The route control totals are recalculated after cancellation, so they exclude the
        // cancelled invoice. When there is no route control, an empty list is passed.
        billingService.cancelInvoiceHeader(invoiceHeaderToCancel);
        ArrayList routeControls = new ArrayList();

        // update route control amounts when cancelling an invoice
        if (invoiceHeaderToCancel.getRouteControl() != null) {
            routeControls.add(invoiceHeaderToCancel.getRouteControl());
        }
        pdInvoiceHeader.updateRouteControlTotalAmountsFromInvoiceHeader(routeControls);
    }

    public ArrayList getInvoiceLineCodeAndDescription(int type, long itemID, long plpcID, long customerID) throws ServerArchipelException {
        ArrayList ret = null;

        InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
        // Refreshes the cached database info before each lookup, so stale settings are not used.
        invoiceManualMaintenance.refreshDBInfoForManualIH();
        ret = invoiceManualMaintenance.getInvoiceLineCodeAndDescription(type, itemID, plpcID, customerID);
        return ret;
    }

    public ArrayList getSpecialChargeCollection(InvoiceLine invoiceLine) throws ServerArchipelException {
        // Defaults to refreshing the collection.
        return getSpecialChargeCollection(invoiceLine, true);
    }

    public ArrayList getSpecialChargeCollection(InvoiceLine invoiceLine, boolean refresh) throws ServerArchipelException {
        return billingService.getSpecialChargeCollection(invoiceLine, refresh);
    }

    public InvoiceLine fillVirtualInvoiceLineManual(InvoiceLine invLine) throws ServerArchipelException {
        InvoiceLine ret = null;

        InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
        invoiceManualMaintenance.refreshDBInfoForManualIH();
        ret = invoiceManualMaintenance.fillVirtualInvoiceLineManual(invLine);
        return ret;
    }

    public ArrayList getARTransactionsForCustomerFinancialDetails(SelectionCriteria sc, Language language, boolean allBu) throws ServerArchipelException {
        ITableRowHelper tableRowHelper = new AllARTransactionTableRowHelper(AppServer.getInstance(), language);
        return (pdARTransaction.getARTransactionsForCustomerFinancialDetails(sc, tableRowHelper, allBu));
    }

    /**
     * Adds a parent AR transaction (Credit) and immediately applies cash against
     * a collection of open debit transactions.
     *
     * @param obj Credit transaction object.
     * @param payments a collection of CashApplication.
     * @param difference the difference amount passed to the cash application
     * @param discount the discount flag passed to the cash application
     *
     * @return the ID of parent payment on success.
     * @throws ServerArchipelException
     *
     */
    @AbsTransactional(doCommit = true)
    public long addARTransaction(ARTransaction obj, ArrayList payments, double difference, boolean discount) throws ServerArchipelException {
        // create parent payment
        long parentID = addARTransaction(obj);

        // apply payments
        billingService.applyCash(payments, obj.getID(), difference, discount);

        return parentID;
    }

    @AbsTransactional(doCommit = true)
    public long addARTransaction(ARTransaction obj) throws ServerArchipelException {

        long id = pdARTransaction.create(obj);
        // The generated ID is written back to obj so that callers, and the cash application, can
        // refer to the new row.
        obj.setID(id);

        // The credit card transaction is created only after the AR transaction, and only when one
        // is attached.
        if (obj.getCreditCardTransaction() != null) {
            pdCreditCardTransaction.create(obj.getCreditCardTransaction());
        }

        return id;

    }

    @AbsTransactional(doCommit = true)
    public long addCreditCardOnDemandTransaction(BusinessUnit businessUnit, String profileNumber, double amount) throws ServerArchipelException {

        CreditCardTransaction cct = new CreditCardTransaction();
        cct.setBusinessUnit(businessUnit);
        // The creation date is the server's current time, truncated to a SQL date.
        cct.setCreationDate(new Date(System.currentTimeMillis()));
        cct.setOrigin(6); //CreditCard OnDemand
        cct.setStatus(0); // Pending
        cct.setProfileNumber(profileNumber);
        cct.setMerchantID(businessUnit.getMerchantId());
        cct.setAmount(amount);
        long id = pdCreditCardTransaction.create(cct);

        return id;

    }

    @AbsTransactional(doCommit = true)
    public void updateARTransaction(PersistentObject obj) throws ServerArchipelException {
        ARTransaction at = (ARTransaction) obj;

        pdARTransaction.store(at);

        if (at.getCreditCardTransaction() != null) {
            // A credit card transaction flagged 'D' is deleted. One with an ID of zero or less has
            // never been stored, so it is inserted. Anything else is updated.
            if (at.getCreditCardTransaction().getDBFlag() == 'D') {
                pdCreditCardTransaction.remove(at.getCreditCardTransaction().getID());
            } else {
                if (at.getCreditCardTransaction().getID() <= 0) {
                    pdCreditCardTransaction.create(at.getCreditCardTransaction());
                } else {
                    pdCreditCardTransaction.store(at.getCreditCardTransaction());
                }
            }
        }
    }

    /**
     * Any failure is only logged and results in null, so callers cannot tell an error apart from
     * having no data. The same applies to the other lookups that follow this pattern.
     */
    public ArrayList getFromDateDebitARTransactions(long customerLinkID, long ldate, boolean allBu, boolean improvePerf) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        try {
            return pdARTransaction.getFromDateDebitARTransactions(customerLinkID, date, allBu, improvePerf);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return null;
        }
    }

    public ArrayList getFromDateCreditARTransactions(long customerLinkID, long ldate, boolean allBu, boolean memoryImpr) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        try {
            return pdARTransaction.getFromDateCreditARTransactions(customerLinkID, date, allBu, memoryImpr);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return null;
        }
    }

    public ArrayList getFromDateCreditARTransactionsForWeb(long customerLinkID, long ldate) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        ArrayList transactions = null;

        // The -1L business unit argument is passed as-is for the web lookup.
        transactions = pdARTransaction.getFromDateCreditARTransactions(customerLinkID, date, -1L);
        if (transactions != null && transactions.size() > 0) {
            Iterator it = transactions.iterator();

            while (it.hasNext()) {
                ARTransaction at = (ARTransaction) it.next();

                String savRemitt = at.getRemitIdentification();

                // The credit's remit identification and date are passed through so that only
                // debits tied to this credit are returned.
                ArrayList data = pdARTransaction.getDebitsForCredit(at.getID(), at.getBillToCustomerLinK().getID(), savRemitt, at.getArtransactionDate(), -1L);
                if (data != null && data.size() > 0) {
                    Iterator itt = data.iterator();

                    while (itt.hasNext()) {
                        CashApplication detCA = (CashApplication) itt.next();
                        ARTransaction det = detCA.getDebitARTransaction();
                        // skip child invoices and unapplied cash
                        if (det.getInvoiceHeader() != null
                                && det.getInvoiceHeader().getParentInvoiceHeaderID() > 0
                                && det.getInvoiceHeader().getID() != det.getInvoiceHeader().getParentInvoiceHeaderID()) {
                            itt.remove();
                        } else if (detCA.isUnapplied_YN()) {
                            itt.remove();
                        } else {
                            if (det.getARTransactionType() != null) {
                                pdARTransactionType.loadInfo(det.getARTransactionType());
                            }
                        }
                    }

                    // The filtered list is attached even when every entry was removed, so a credit
                    // can end up with an empty list rather than null.
                    at.setPayments(data);

                } else {
                    at.setPayments(null);

                }
            }
            return transactions;
        }

        // Returns null, not an empty list, when there are no credits. Callers must check for null.
        return null;
    }

    public ArrayList getOpenDebitARTransactions(long customerLinkID, boolean allBu, boolean memoryImpr) throws ServerArchipelException {
        try {
            return pdARTransaction.getOpenDebitARTransactions(customerLinkID, allBu, memoryImpr);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return null;
        }
    }

    public ArrayList getOpenCreditARTransactions(long customerLinkID, boolean allBu, boolean memoryImpr) throws ServerArchipelException {
        try {

            return pdARTransaction.getOpenCreditARTransactions(customerLinkID, allBu, memoryImpr);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return null;
        }
    }

    public ArrayList getDebitsForCredit(long paymentID, long custID, String remitID, long ldate, long businessUnitID) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        try {
            return pdARTransaction.getDebitsForCredit(paymentID, custID, remitID, date, businessUnitID);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return null;
        }
    }

    public ArrayList getDebitARTransactionsForWEB(long custID, long ldate, int type, long languageID, boolean selectOnlyInvoiceTransactionsForWeb) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        ArrayList transactions = null;

        // A type of -1 selects all debits from the given date without any aging filter. Every
        // other type starts from the open debits, which are then trimmed by age bucket and by a
        // non-zero open amount.
        if (type == -1) {
            transactions = pdARTransaction.getFromDateDebitARTransactions(custID, date, -1L, false, selectOnlyInvoiceTransactionsForWeb, false);
        } else {
            transactions = pdARTransaction.getOpenDebitARTransactions(custID, -1L, false, selectOnlyInvoiceTransactionsForWeb, false);
        }

        if (transactions != null && transactions.size() > 0) {
            int arAgingMethod = billingService.getARAggingMethod();
            int age = 0;
            Date startDate = null;
            Date startDate30 = null;
            Date startDate60 = null;
            Date currentDate = new Date(System.currentTimeMillis());
            int currentMonth = ABSUtil.getMonthNumber(currentDate);
            int currentYear = ABSUtil.getYearNumber(currentDate);
            // The start dates are fetched only for aging method 2. Any other method value goes
            // through the date-comparison branch below with null start dates.
            if (arAgingMethod == 2) {
                startDate = billingService.getStartDate(1, currentMonth, currentYear);
                startDate30 = billingService.getStartDate(2, currentMonth, currentYear);
                startDate60 = billingService.getStartDate(3, currentMonth, currentYear);
            }

            Iterator it = transactions.iterator();

            while (it.hasNext()) {
                ARTransaction at = (ARTransaction) it.next();
                boolean Ok = true;
                // Filtering happens only when a date was derived from ldate. With no date, every
                // transaction is kept and still gets its payments attached.
                if (date != null) {
                    // Aging method 1 trusts the age stored on the transaction. The type filters
                    // overlap rather than form exclusive bands: type 30 keeps everything older
                    // than 30 days, so it also contains what type 60 and type 90 return.
                    if (arAgingMethod == 1) {
                        if (type == 0) {
                            Ok = at.getAge() <= 30 && at.getAmountOpen() != 0;
                        }
                        if (type == 30) {
                            Ok = at.getAge() > 30 && at.getAmountOpen() != 0;
                        }
                        if (type == 60) {
                            Ok = at.getAge() > 60 && at.getAmountOpen() != 0;
                        }
                        if (type == 90) {
                            Ok = at.getAge() > 90 && at.getAmountOpen() != 0;
                        }
                    } else {
                        //in this case compare specific dates
                        if (ABSUtil.compareSQLDates(at.getArtransactionDate(), startDate) > 0) {
                            age = 1;
                        } else if (ABSUtil.compareSQLDates(at.getArtransactionDate(), startDate30) > 0 && ABSUtil.compareSQLDates(at.getArtransactionDate(), startDate) <= 0) {
                            age = 31;

                        } else if (ABSUtil.compareSQLDates(at.getArtransactionDate(), startDate60) > 0 && ABSUtil.compareSQLDates(at.getArtransactionDate(), startDate30) <= 0) {
                            age = 61;

                        } else if (ABSUtil.compareSQLDates(at.getArtransactionDate(), startDate60) <= 0) {
                            age = 91;
                        }
                        if (type == 0) {
                            Ok = age <= 30 && at.getAmountOpen() != 0;
                        }
                        if (type == 30) {
                            Ok = age > 30 && at.getAmountOpen() != 0;
                        }
                        if (type == 60) {
                            Ok = age > 60 && at.getAmountOpen() != 0;
                        }
                        if (type == 90) {
                            Ok = age > 90 && at.getAmountOpen() != 0;
                        }

                    }

                }

                if (!Ok) {
                    it.remove();
                } else {
                    ArrayList data = pdARTransaction.getCreditsForDebit(at.getID(), languageID);
                    if (data != null && data.size() > 0) {
                        // Remove unapplied cash
                        Iterator itt = data.iterator();
                        while (itt.hasNext()) {
                            CashApplication detCA = (CashApplication) itt.next();
                            // Unapplied cash entries are removed, so only real applications are
                            // shown against the debit.
                            if (detCA.isUnapplied_YN()) {
                                itt.remove();
                            }
                        }
                        at.setPayments(data);
                    } else {
                        at.setPayments(null);
                    }

                }
            }
        }
        return transactions;
    }

    public ArrayList getCreditsForDebit(long arTransactionID) throws ServerArchipelException {
        try {
            return pdARTransaction.getCreditsForDebit(arTransactionID);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return null;
        }
    }


    /**
     * Returns true when the new mechanism ran, or when the old one returned a non-null invoice
     * list.
     */
    public boolean generateRCInvoices(CallbackObject pl, int sortingType, ArrayList routeControls, boolean invoices,
                                      boolean soilTickets, boolean routeList, boolean exportSoilTickets, String dialogCode) throws ServerArchipelException {
        try {
            // REDESIGN is read from the refreshed properties file on each call, so a change takes
            // effect without restart; it defaults to YES. TEST first runs both mechanisms side by
            // side, then still falls through: since TEST is not YES, the old mechanism runs once
            // more and its result is returned.
            String propertyRedesign = ServerMgr.getRefreshedPropertiesFile().getProperty("REDESIGN", "YES");
            if ("TEST".equalsIgnoreCase(propertyRedesign))
                generateTwoInvoicesForSamePeriodRedesignedandOldMechanism(pl, sortingType, routeControls, invoices,
                        soilTickets, routeList, exportSoilTickets, dialogCode);

            if ("YES".equalsIgnoreCase(propertyRedesign)) {
                generateRCInvoices_New(pl, sortingType, routeControls, invoices,
                        soilTickets, routeList, exportSoilTickets, dialogCode);
                return true;
            } else {
                return generateRCInvoices_OldMechanism(pl, sortingType, routeControls, invoices,
                        soilTickets, routeList, exportSoilTickets, dialogCode);
            }
        } catch (ProcessCancelledException pce) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    @AbsTransactional(batchMode = true)
    public void generateTwoInvoicesForSamePeriodRedesignedandOldMechanism(CallbackObject pl, int sortingType, ArrayList<RouteControl> routeControls, boolean invoices, boolean soilTickets,
                                                                          boolean routeList, boolean exportSoilTickets, String dialogCode) throws ServerArchipelException {
        InvoiceDirectGenerator invoiceDirectGenerator = Main.getBean(InvoiceDirectGenerator.class);
        // Deep copies are taken before the old generator runs, because that run can change the
        // RouteControl objects, and the new mechanism must see the state from before either run.
        ArrayList routeControlCopy = new ArrayList<>();
        for (RouteControl r : routeControls) {
            RouteControl rcCopy = (RouteControl) r.makeCopy();
            routeControlCopy.add(rcCopy);
        }
        // The old generator runs with commits suppressed so its writes stay uncommitted until the
        // rollback that follows; noCommit is a static flag on ServerMgr, so it is not reset if
        // generateRCInvoices throws.
        ServerMgr.noCommit = true;
        ArrayList<InvoiceHeader> invoiceList = invoiceDirectGenerator.generateRCInvoices(pl, sortingType, routeControls, invoices,
                soilTickets, routeList, exportSoilTickets, dialogCode);
        ServerMgr.noCommit = false;
        // Discards everything the old generator wrote, so the new mechanism below starts from the
        // same data; the returned InvoiceHeader objects stay in memory and are re-saved after.
        Transaction.rollback();

        // Runs in its own transaction (REQUIRES_NEW), so its result is committed apart from the
        // re-saved old-mechanism invoices below.
        generateWithNewMechanism(pl, sortingType, routeControlCopy, invoices, soilTickets, routeList, exportSoilTickets, dialogCode);

        if (invoiceList == null)
            return;

        for (InvoiceHeader ih : invoiceList) {
            try {
                ih.setInvoiceComments("Old_Mechanism");
                // Number 0 is passed for each re-saved old invoice; comments mark it
                // "Old_Mechanism" so both results for the same period can be told apart.
                ih.setInvoiceNumber(0L);
                invoiceDirectGenerator.createInvoiceHeaderAndLines(ih, null, null);
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "Can not commit Old Mechanism");
            }
        }

        Transaction.commit();
    }

    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW)
    public void generateWithNewMechanism(CallbackObject pl, int sortingType, ArrayList<RouteControl> routeControls, boolean invoices, boolean soilTickets,
                                         boolean routeList, boolean exportSoilTickets, String dialogCode) throws ServerArchipelException {
        generateRCInvoices_New(pl, sortingType, routeControls, invoices,
                soilTickets, routeList, exportSoilTickets, dialogCode);
    }

    public void generateRCInvoices_New(CallbackObject pl, int sortingType, ArrayList<RouteControl> routeControls, boolean invoices, boolean soilTickets,
                                       boolean routeList, boolean exportSoilTickets, String dialogCode) throws ServerArchipelException {
        InvoiceGeneratorDirectUS invoiceGeneratorDirectUS = Main.getBean(InvoiceGeneratorDirectUS.class);
        InvoiceParametersForDirectDTO invoiceParametersForGlobalUseDTO = new InvoiceParametersForDirectDTO();
        invoiceParametersForGlobalUseDTO.setCallbackobject(pl);
        invoiceParametersForGlobalUseDTO.setSorttype(sortingType);
        invoiceParametersForGlobalUseDTO.setInvoices(invoices);
        invoiceParametersForGlobalUseDTO.setSoiltickets(soilTickets);
        invoiceParametersForGlobalUseDTO.setRoutelist(routeList);
        invoiceParametersForGlobalUseDTO.setExportsoilticket(exportSoilTickets);
        invoiceParametersForGlobalUseDTO.setDialogcode(dialogCode);
        invoiceParametersForGlobalUseDTO.setProcessingFileName("GenerateTestInvoices");
        invoiceGeneratorDirectUS.doGenerate(routeControls, invoiceParametersForGlobalUseDTO);
        // A failed cost specification for one route control is only logged, so the rest are still
        // processed.
        for (RouteControl routeControl : routeControls) {
            try {
                invoiceGeneratorDirectUS.doGenerateDpCostSpecification(routeControl);
            } catch (ServerArchipelException ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
        }
    }

    @AbsTransactional(batchMode = true)
    public boolean generateRCInvoices_OldMechanism(CallbackObject pl, int sortingType, ArrayList routeControls, boolean invoices, boolean soilTickets,
                                                   boolean routeList, boolean exportSoilTickets, String dialogCode) throws ServerArchipelException {
        InvoiceDirectGenerator invoiceDirectGenerator = Main.getBean(InvoiceDirectGenerator.class);
        return invoiceDirectGenerator.generateRCInvoices(pl, sortingType, routeControls, invoices,
                soilTickets, routeList, exportSoilTickets, dialogCode) != null;
    }

    @AbsTransactional
    public ArrayList generateDirectEUInvoices(CallbackObject pl, BusinessUnit invoiceBU, ArrayList routeControls,
                                              int sortingType, boolean routeList, String dialogCode) throws ServerArchipelException {
        String propertyRedesign = "NO";
        // REDESIGN_EU is separate from REDESIGN and also defaults to YES; the "NO" initial value
        // only matters if reading the file throws.
        try {
            propertyRedesign = ServerMgr.getRefreshedPropertiesFile().getProperty("REDESIGN_EU", "YES");

            if ("YES".equalsIgnoreCase(propertyRedesign))
                return generateDirectEUInvoices_New(pl, invoiceBU, routeControls, sortingType, routeList, dialogCode);
            else
                return generateDirectEUInvoices_OldMechanism(pl, invoiceBU, routeControls, sortingType, routeList, dialogCode);
        } catch (ProcessCancelledException pce) {
            ExceptionHandlerServer.handleWithLogOnly(pce, dialogCode);
        } catch (IOException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, dialogCode);
        }
        // Null is returned after cancellation or a properties read failure, both logged under
        // dialogCode.
        return null;
    }

    public ArrayList generateDirectEUInvoices_New(CallbackObject pl, BusinessUnit invoiceBU, ArrayList routeControls, int sortingType,
                                                  boolean routeList, String dialogCode) throws ServerArchipelException {
        InvoiceGeneratorDirectEU invoiceGeneratorDirectEU = Main.getBean(InvoiceGeneratorDirectEU.class);
        InvoiceParametersForDirectDTO invoiceParametersForGlobalUseDTO = new InvoiceParametersForDirectDTO();
        invoiceParametersForGlobalUseDTO.setCallbackobject(pl);
        invoiceParametersForGlobalUseDTO.setSorttype(sortingType);
        invoiceParametersForGlobalUseDTO.setRoutelist(routeList);
        invoiceParametersForGlobalUseDTO.setInvoiceBU(invoiceBU);
        invoiceParametersForGlobalUseDTO.setDialogcode(dialogCode);
        invoiceParametersForGlobalUseDTO.setProcessingFileName("GenerateTestInvoices");
        return invoiceGeneratorDirectEU.doGenerate(routeControls, invoiceParametersForGlobalUseDTO);
    }

    public ArrayList generateDirectEUInvoices_OldMechanism(CallbackObject pl, BusinessUnit invoiceBU, ArrayList routeControls,
                                                           int sortingType, boolean routeList, String dialogCode) throws ServerArchipelException {
        InvoiceGenerator invoiceGenerator = Main.getBean(InvoiceGenerator.class);
        ArrayList invoicesWithLines = invoiceGenerator.generateDirectEUInvoices(pl, invoiceBU, routeControls, sortingType, routeList, dialogCode);
        Iterator it = invoicesWithLines.iterator();
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
        while (it.hasNext()) {
            InvoiceHeader ih = (InvoiceHeader) it.next();
            // Lines are dropped from each header before returning, so callers receive headers
            // only.
            ih.setInvoiceLines(null);
            ArrayList ihList = pdInvoiceHeader.getExportResendPostingToAxapta(ih.getID());
            try {
                // Only the first entry returned for the header is exported; an empty or null
                // result skips the export.
                if ((ihList != null) && (ihList.size() > 0)) {
                    InvoiceHeader ihexp = (InvoiceHeader) ihList.get(0);
                    pdInvoiceHeader.export_AxaptaDK(ihexp);
                }

            } catch (Exception e) {
                billingService.showMessage(proxyPL, null, "ExportResendPostingToAxapta failed");
                ExceptionHandlerServer.handleWithLogOnly(e, getResourceBundle().getString("msgError1"));
            }
        }
        return invoicesWithLines;
    }

    /**
     * startdate is a long converted with ABSUtil.fromLongToDate; true only when at least one
     * exchange rate exists for the currency pair on that date. Any error is handled and reported
     * as false.
     */
    public boolean existsCurrency(long currencyID, long customerInvoiceCurrencyID, long startdate) throws ServerArchipelException {

        Date d = ABSUtil.fromLongToDate(startdate);
        try {
            return !pdCurrencyExchangeRate.getExchangeRateForCurrenciesAndDate(currencyID, customerInvoiceCurrencyID, d).isEmpty();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return false;
        }
    }


	public boolean generateRevenueForecastAndWeekStatics(CallbackObject pl, BusinessUnit invoiceBU, Cluster cluster, InvoiceFrequency invoiceFrequency, long minCustomerNo, long maxCustomerNo,
														 boolean allCustomers, long lcutOffDate, long ltoDate, boolean excludeCustomersInCluster, boolean pwbCustomers, 
														 int pwbSelection, boolean pwbClients, long minClientNo, long maxClientNo, boolean allClients, 
														 Boolean isEndOfYearInvoicing, String dialogName, boolean weekStatistics, boolean postRevenueToLedger) throws ServerArchipelException
	{
		Date dcutOffDate = ABSUtil.fromLongToDate(lcutOffDate);
		Date toDate = ABSUtil.fromLongToDate(ltoDate);
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		proxyPL.startProcess();

		int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(getSession().getCurrentBusinessUnit().getPlant());
		long absLogProcessJobID = -1;
		// A setting of -1 or 1 creates no process job, so the job ID stays -1 for the log file. A
		// job ID of -1 also remains if job creation returns null.
		if (settingLogDestination > -1 && settingLogDestination != 1)
		{
			LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
			ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(dialogName);
			AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
			if (absLogProcessJob != null)
				absLogProcessJobID = absLogProcessJob.getID();
		}

		String name = "GenerateRevenueInvoices";
		ScheduledProcessLogFile logProcessing = new ScheduledProcessLogFile(name, sdf.format(Calendar.getInstance().getTime()), absLogProcessJobID, settingLogDestination);

		boolean areRevenueInvoices = true;
		Date generationDateOfInvoices = null;
		long lgenerationDateOfInvoices = -1;
		ArrayList generatedInvoices;
		try
		{
			billingService.showMessage(proxyPL, logProcessing, "STARTED 'STEP1: Generate revenue (test) invoices'. START Time: "+sdfTime.format(Calendar.getInstance().getTime()));

			// When the property is absent, the DTO-based generation is used. Only an explicit
			// value other than YES selects InvoiceGenerator.
			String propertyRedesign = ServerMgr.getRefreshedPropertiesFile().getProperty("REDESIGN_EU", "YES");
			if ("YES".equalsIgnoreCase(propertyRedesign))
			{
				InvoiceParametersForPeriodicalInvoiceDTO dto = new InvoiceParametersForPeriodicalInvoiceDTO();
				dto.setCallbackobject(pl);
				dto.setInvoiceBU(invoiceBU);
				dto.setCluster(cluster);
				dto.setInvoiceFrequency(invoiceFrequency);
				dto.setMinCustomerNo(minCustomerNo);
				dto.setMaxCustomerNo(maxCustomerNo);
				dto.setAllCustomers(allCustomers);
				dto.setCutOffDate(dcutOffDate);
				dto.setInvoiceDate(toDate);
				dto.setExcludeCustomersInCluster(excludeCustomersInCluster);
				dto.setPwbCustomers(pwbCustomers);
				dto.setPwbSelection(pwbSelection);
				dto.setPwbClients(pwbClients);
				dto.setMinClientNo(minClientNo);
				dto.setMaxClientNo(maxClientNo);
				dto.setAllClients(allClients);
				// These are the DTO fields set here. isEndOfYearInvoicing and dialogName are
				// passed only on the InvoiceGenerator path.
				dto.setProcessingFileName("GenerateTestInvoicesForRevenue");
				dto.setGenerateRevenueInvoices(true);

				generatedInvoices = generatePeriodicalInvoice(dto);
			}
			else
			{
				InvoiceGenerator invoiceGenerator = Main.getBean(InvoiceGenerator.class);
				generatedInvoices = invoiceGenerator.generateInvoices(proxyPL, invoiceBU, cluster, invoiceFrequency, minCustomerNo, maxCustomerNo, allCustomers, dcutOffDate, null, null, 
																	  toDate, excludeCustomersInCluster, null, null, false, pwbCustomers, pwbSelection, pwbClients, minClientNo,
																	  maxClientNo, allClients, false, false, isEndOfYearInvoicing, false, dialogName, areRevenueInvoices, false, 
																	  null, null, null, false, null, null, null, null, null, null);
			}
			// This timestamp is taken only after generation succeeds. Steps 2 and 6 use it to
			// select invoices, so it must be set before either of them runs.
			generationDateOfInvoices = new Date(System.currentTimeMillis());
			lgenerationDateOfInvoices = ABSUtil.fromDateToLong(generationDateOfInvoices);
			
			billingService.showMessage(proxyPL, logProcessing, "ENDED 'STEP1: Generate revenue (test) invoices'. END Time: "+sdfTime.format(generationDateOfInvoices));
		}
		catch (Exception ex)
		{
			billingService.showErrorMessage(proxyPL, logProcessing, "Error while generating revenue test invoices: "+ex.getMessage()+" "+" Check error log!");
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error while generating revenue test invoices.");
			// A generation failure aborts the whole run and returns false. The listener and the
			// log file are not ended on this path.
			return false;
		}
		ArrayList finalizedNormalInvoices = null;
		ArrayList finalizedConsolidatedInvoices = null;
		// A null cluster or frequency becomes -1 for the ID-based queries in steps 2 and 6.
		long clusterID = cluster != null ? cluster.getID() : -1;
		long invoiceFrequencyID = invoiceFrequency != null ? invoiceFrequency.getID() : -1;
		
		try
		{
			//SECOND STEP: WE NEED TO FINALIZE THE INVOICES
			billingService.showMessage(proxyPL, logProcessing, "STARTED 'STEP2: Finalize revenue invoices'. Time: "+sdfTime.format(Calendar.getInstance().getTime()));
			billingService.showMessage(proxyPL, logProcessing, "FIRST FINALIZE 'NORMAL' INVOICES IF ANY: ");
			
			// Action 2 selects invoices in status IN/1 and finalizes them. The generation
			// timestamp from step 1 is the from date, and -999L stands in for the to date. Because
			// excludeManualInvoices is true, manual invoices are left out.
			finalizedNormalInvoices = getInvoicesToPrint(proxyPL, 2, clusterID, invoiceFrequencyID,
															minCustomerNo, maxCustomerNo, -1, -1, lgenerationDateOfInvoices, -999L,
															false, false, true, pwbCustomers, pwbSelection, allCustomers, pwbClients, allClients, 
															minClientNo, maxClientNo, false, false, false, invoiceBU, dialogName, false, areRevenueInvoices, postRevenueToLedger, false);

			if (finalizedNormalInvoices == null || finalizedNormalInvoices.size() == 0)
				billingService.showMessage(proxyPL, logProcessing, "NO FINALIZED NORMAL INVOICES!");

			billingService.showMessage(proxyPL, logProcessing, "NEXT FINALIZE CONSOLIDATED INVOICES IF ANY: ");

			// Consolidated invoices are picked up with the same generation timestamp, cluster,
			// frequency and customer range as the normal ones.
			finalizedConsolidatedInvoices = getConsolidatedInvoicesToPrint(proxyPL, false, lgenerationDateOfInvoices, clusterID, invoiceFrequencyID, minCustomerNo, maxCustomerNo,
																		   -1, -1, -999L, -999L, false, -999L,
																		   false, false, true, false, areRevenueInvoices, postRevenueToLedger, false);

			// The list is narrowed to invoices allowed for revenue finalization before it is
			// checked for emptiness. The later steps therefore see only the filtered list.
			InvoiceHeader.filterAllowableFor(finalizedConsolidatedInvoices, InvoiceHeader.ALLOWABLE_FOR.finalizeRevenueInvoices);
			
			if (finalizedConsolidatedInvoices == null || finalizedConsolidatedInvoices.size() == 0)
				billingService.showMessage(proxyPL, logProcessing, "NO FINALIZED CONSOLIDATED INVOICES!");
			
			billingService.showMessage(proxyPL, logProcessing, "ENDED 'STEP2: Finalize revenue (test) invoices'. END Time: "+sdfTime.format(Calendar.getInstance().getTime()));
		}
		catch (Exception ex)
		{
			billingService.showErrorMessage(proxyPL, logProcessing, "Error while finalizing revenue test invoices."+ex.getMessage()+" "+" Check error log!");
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error while finalizing revenue test invoices.");
			// A finalization failure also aborts the run. Nothing is posted, no statistics are
			// written and no cleanup happens.
			return false;
		}

		if (postRevenueToLedger)
		{
			try
			{
				//THIRD STEP: WE NEED TO POST REVENUE INVOICES TO THE LEDGER
				billingService.showMessage(proxyPL, logProcessing, "STARTED 'STEP3: Post the revenue to the ledger'. START Time: "+sdfTime.format(Calendar.getInstance().getTime()));

				// The export runs when at least one of the two lists is non-empty. Either list may
				// still be null or empty when it is passed on.
				if ((finalizedNormalInvoices != null && finalizedNormalInvoices.size() > 0) || (finalizedConsolidatedInvoices != null && finalizedConsolidatedInvoices.size() > 0))
				{
					ExportRevenueInvoices exportRevenueInvoices = Main.getBean(ExportRevenueInvoices.class);
					exportRevenueInvoices.exportInvoices(proxyPL, finalizedNormalInvoices, finalizedConsolidatedInvoices);
				}
				else
					billingService.showMessage(proxyPL, logProcessing, "NO FINALIZED INVOICES FOUND TO EXPORT !");

				billingService.showMessage(proxyPL, logProcessing, "ENDED 'STEP3: Post the revenue to the ledger'. END Time: "+sdfTime.format(Calendar.getInstance().getTime()));
			}
			catch (Exception ex)
			{
				billingService.showErrorMessage(proxyPL, logProcessing, "Error while Posting the revenue to the ledger."+ex.getMessage()+" "+" Check error log!");
				// Failures in steps 3, 4/5 and 6 are logged only. The run continues to the next
				// step and still returns true.
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error while Posting the revenue to the ledger.");
			}
		}
		if (weekStatistics)
		{
			try
			{
				//FOURTH&FIFTH STEP: EMPTY THE CURRENT PERIOD AND FILL THE WEEKSTATISTICS USING FINALIZED INVOICES
				billingService.showMessage(proxyPL, logProcessing, "STARTED 'STEP4&5: Empty the current period and Fill the WeekStatistics'. START Time: "+sdfTime.format(Calendar.getInstance().getTime()));
				if (finalizedNormalInvoices != null && finalizedNormalInvoices.size() > 0)
					self(this).fillWeekStatistics(finalizedNormalInvoices, areRevenueInvoices);
				else
					billingService.showMessage(proxyPL, logProcessing, "NO finalized normal invoices found to write to WEEKSTATISTICS! ");

				if (finalizedConsolidatedInvoices != null && finalizedConsolidatedInvoices.size() > 0)
					self(this).fillWeekStatistics(finalizedConsolidatedInvoices, areRevenueInvoices);
				else
					billingService.showMessage(proxyPL, logProcessing, "NO finalized consolidated invoices found to write to WEEKSTATISTICS! ");

				billingService.showMessage(proxyPL, logProcessing, "ENDED 'STEP4&5: Empty the current period and Fill the WeekStatistics'. END Time: "+sdfTime.format(Calendar.getInstance().getTime()));
			}
			catch (Exception ex)
			{
				billingService.showErrorMessage(proxyPL, logProcessing, "Error while filling WeekStatistics table"+ex.getMessage()+" "+" Check error log!");
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error while filling WeekStatistics table");
			}
		}
		
		// generatedInvoices is always assigned here, because the only path out of step 1 without
		// assigning it is the catch, which returns false. Cleanup runs only when step 1 produced
		// invoices.
		if (generatedInvoices == null || (generatedInvoices != null && generatedInvoices.size() == 0))
		{
			billingService.showMessage(proxyPL, logProcessing, " 'Step6: Remove the revenue invoices' : No invoices were generated so nothing to clean up! ");
		}
		else
		{
			int cleanActionType;
			// Action 2 is used when anything was finalized in step 2, and action 1 when nothing
			// was. The same generation timestamp and customer/client range as step 2 select the
			// invoices to remove.
			if (((finalizedNormalInvoices != null && finalizedNormalInvoices.size() > 0) || (finalizedConsolidatedInvoices != null && finalizedConsolidatedInvoices.size() > 0)))
				cleanActionType = 2;
			else
				cleanActionType = 1;
			try
			{
				// SIXTH STEP: NEED TO REMOVE THE REVENUE INVOICES
				billingService.showMessage(proxyPL, logProcessing, "Started 'Step6: Remove the revenue invoices'. START Time: "+sdfTime.format(Calendar.getInstance().getTime()));
				self(this).cleanupInvoices(proxyPL, cleanActionType, clusterID, invoiceFrequencyID, minCustomerNo, maxCustomerNo, -1, -1, lgenerationDateOfInvoices,
												-999L, false,
												false, pwbCustomers, pwbSelection, allCustomers, pwbClients, allClients, minClientNo, maxClientNo, areRevenueInvoices);
				billingService.showMessage(proxyPL, logProcessing, "Ended 'Step6: Remove the revenue invoices'. END Time: "+sdfTime.format(Calendar.getInstance().getTime()));
			}
			catch (Exception ex)
			{
				billingService.showErrorMessage(proxyPL, logProcessing, "Error while removing the revenue invoices"+ex.getMessage()+" "+" Check error log!");
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error while removing the revenue invoices");
			}
		}
		if (proxyPL != null)
			proxyPL.endProcess(getSession());
		
		if (logProcessing != null)
			logProcessing.end();
		return true;
	}

	/**
	 * This runs in its own transaction that commits on return. Callers go through self(this)
	 * instead of calling it directly, so this setting is not bypassed. Week statistics written
	 * here persist even if a later step fails.
	 */
	@Override
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void fillWeekStatistics(ArrayList invoiceHeaders, boolean generateRevenueInvoices) throws ServerArchipelException
	{
		pdWeekStatistics.fillWeekStatistics(invoiceHeaders, generateRevenueInvoices);
	}

	@SuppressWarnings({ "rawtypes", "unused" })
	@Override
	public ArrayList getInvoicesToPrint(ProxyCallbackProgressListener proxyPL, int actionType, long clusterID, long invoiceFrequencyID,
										long minCustomerNr, long maxCustomerNr, long minInvoiceNr, long maxInvoiceNr, long lfromDate, long ltoDate,
										boolean exportEDIFakt, boolean excludeCustInACluster, boolean excludeManualInvoices, boolean pwbCustomers, 
										int pwbSelection, boolean allCustomers, boolean pwbClients, boolean allClients, long minClientNo, long maxClientNo, 
										boolean printInvoices, boolean includeExternalInvoices, boolean includePayByInvoices, BusinessUnit startBusinessUnit,
										String dialogCode, boolean fillWeekStatistics, boolean finalizeRevenueInvoices, boolean postRevenueToLedger, boolean downPaymentInvoices) throws ServerArchipelException
	{
		if (startBusinessUnit == null)
			startBusinessUnit = getSession().getCurrentBusinessUnit();
		Date fromDate = ABSUtil.fromLongToDate(lfromDate);
		Date toDate = ABSUtil.fromLongToDate(ltoDate);
		try
		{
			if (proxyPL != null)
			{
				// Starting only when the listener is not already started lets a caller that
				// already started it, such as the revenue run, share one progress process.
				if (!proxyPL.isProcessStarted())
					proxyPL.startProcess();
			}
			long statusID;
			// Actions 1 and 2 select status IN/1. Every other action selects IN/2.
			if (actionType == 1 || actionType == 2)
				statusID = AppServer.getInstance().getStatusID("IN", "1", getSession().getLocale());
			else
				statusID = AppServer.getInstance().getStatusID("IN", "2", getSession().getLocale());
				
			// Only actions 2 and 3 check the consolidated flag. Only action 1 sorts by delivery-to
			// customer number.
			boolean checkConsolidatedInvoice = (actionType == 2 || actionType == 3);
			boolean consolidatedInvoice = false; //normally we dont have any to print
			boolean sortByDelToCustomerNumber = (actionType == 1);
			
			boolean isUnd = CustomerCode.UND.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
			ArrayList data = null;
			// For the UND company with action 4, no query is run. In that case data stays null,
			// and the UND export receives null together with fromDate.
			if (!isUnd || actionType != 4) //get invoices
				data = pdInvoiceHeader.getInvoicesToPrint(clusterID, invoiceFrequencyID, minCustomerNr, maxCustomerNr, minInvoiceNr, maxInvoiceNr, fromDate,
														  toDate, statusID, checkConsolidatedInvoice, consolidatedInvoice, sortByDelToCustomerNumber,
														  actionType == 2,
														  excludeCustInACluster, excludeManualInvoices, pwbCustomers, pwbSelection, allCustomers, pwbClients,
														  allClients, minClientNo, maxClientNo, includeExternalInvoices, includePayByInvoices, actionType, startBusinessUnit.getID(),
														  finalizeRevenueInvoices, downPaymentInvoices);
			
			// action 4 exports the invoices, action 2 finalizes them; any other action only returns the selection
			if (actionType == 2 || actionType == 4)
			{
				if (actionType == 4)
				{
					if (isUnd)
					{
						proxyPL.setNoOfUnitsBar(1);
						Main.getBean(ExportInvoicesToUnd.class).exportInvoices(proxyPL, data, fromDate);
					}
					else
					{
						proxyPL.setNoOfUnitsBar(1);
						EDIFaktSystem ediFaktSystem = Main.getBean(EDIFaktSystem.class);
						if ("NLI".equals(AppServer.getInstance().getDatabaseCode()))
							return ediFaktSystem.exportInvoicesToEDI(proxyPL, clusterID, invoiceFrequencyID, minCustomerNr, maxCustomerNr,
																	 minInvoiceNr, maxInvoiceNr, fromDate, toDate, excludeCustInACluster, excludeManualInvoices);
					}
					// Action 4 returns null, except for a non-UND company on the NLI database,
					// where the EDI export result is returned instead.
					return null;
				}
				else
				{
					ArrayList data2 = new ArrayList();

					// Finalization works on invoice IDs, so the headers are reduced to their IDs.
					// For action 2, data must not be null here.
					for (Iterator it = data.iterator(); it.hasNext();)
					{
						InvoiceHeader invoiceHeader = (InvoiceHeader) it.next();
						data2.add(invoiceHeader.getID());
					}
					// Two progress units are reserved when an export follows finalization, one for
					// each incrementBar pair below. Otherwise one unit is reserved.
					if (exportEDIFakt || isUnd)
						proxyPL.setNoOfUnitsBar(2);
					else
						proxyPL.setNoOfUnitsBar(1);

					InvoiceFinalization invoiceFinalization = Main.getBean(InvoiceFinalization.class);
					ArrayList result = invoiceFinalization.finalizeInvoices(proxyPL, data2, clusterID, invoiceFrequencyID, minCustomerNr, maxCustomerNr,
																			printInvoices, fromDate, toDate, pwbCustomers, pwbClients, minClientNo,
																			maxClientNo, includeExternalInvoices, includePayByInvoices, startBusinessUnit,
																			finalizeRevenueInvoices, postRevenueToLedger, fillWeekStatistics);

					if (isUnd)
					{
						proxyPL.incrementBar();
						Main.getBean(ExportInvoicesToUnd.class).exportInvoices(proxyPL, result, null);
						proxyPL.incrementBar();
					}
					else if (exportEDIFakt)
					{
						proxyPL.incrementBar();
						EDIFaktSystem ediFaktSystem = Main.getBean(EDIFaktSystem.class);
						if ("NLI".equals(AppServer.getInstance().getDatabaseCode()))
							ediFaktSystem.exportInvoicesToEDI(proxyPL, clusterID, invoiceFrequencyID, minCustomerNr, maxCustomerNr,
																			 minInvoiceNr, maxInvoiceNr, fromDate, toDate, excludeCustInACluster, excludeManualInvoices);
						proxyPL.incrementBar();
					}
					// Week statistics are filled from the finalization result only when both flags
					// are set. The revenue run passes false for fillWeekStatistics, so it fills
					// them itself in step 4/5 from the normal and the consolidated lists
					// separately.
					if (fillWeekStatistics && finalizeRevenueInvoices && result != null && result.size() > 0)
						self(this).fillWeekStatistics(result, finalizeRevenueInvoices);
					return result;
				}
			}
			return data;
		}
		catch (Exception e)
		{
			// Any failure is logged, reported on the listener if there is one, and turned into a
			// null result. Callers therefore have to treat null as a possible return value.
			ExceptionHandlerServer.handleWithLogOnly(e, "Finalize Invoices");
			if (proxyPL != null)
				proxyPL.setErrorMessage("ERROR "+e.getMessage());
			return null;
		}
		finally
		{
			// The listener is left open while revenue invoices are being finalized. The revenue
			// run calls this method as one step among several and closes the listener itself once
			// step 6 is done.
			if (proxyPL != null && !finalizeRevenueInvoices)
				proxyPL.endProcess(getSession());
		}
	}

	@Override
	public ArrayList generateInvoices(CallbackObject pl, BusinessUnit invoiceBU, Cluster cluster, InvoiceFrequency invoiceFrequency, long minCustomerNo, long maxCustomerNo,
										boolean allCustomers, long lcutOffDate, long lfromDate, long ltoDate, long linvoiceDate, boolean excludeCustomersInCluster,
										long lfromDateInAdvance, long ltoDateInAdvance, boolean onlySales, boolean pwbCustomers, int pwbSelection, boolean pwbClients, 
										long minClientNo, long maxClientNo, boolean allClients, boolean onlyGenerateCorectionInv, boolean generateCreditInvoice,
										Boolean isEndOfYearInvoicing, boolean corectionsOnly, String dialogCode, boolean generateRevenueInvoices, boolean closeActivitiesForPeriod, long lDownPaymentsDate) throws ServerArchipelException
	{
		// This overload passes false and nulls for the extra parameters of the longer
		// generateInvoices and forwards everything else unchanged.
		return generateInvoices(pl, invoiceBU, cluster, invoiceFrequency, minCustomerNo, maxCustomerNo, allCustomers, lcutOffDate, lfromDate, ltoDate, linvoiceDate, 
								excludeCustomersInCluster, lfromDateInAdvance, ltoDateInAdvance, onlySales, pwbCustomers, pwbSelection, pwbClients, minClientNo,
								maxClientNo, allClients, onlyGenerateCorectionInv, generateCreditInvoice, isEndOfYearInvoicing, corectionsOnly, dialogCode, generateRevenueInvoices,
								closeActivitiesForPeriod, false, null, null, null, lDownPaymentsDate);
	}


	public ArrayList generateInvoices(CallbackObject pl, BusinessUnit invoiceBU, Cluster cluster,
			InvoiceFrequency invoiceFrequency, long minCustomerNo, long maxCustomerNo, boolean allCustomers,
			long lcutOffDate, long lfromDate, long ltoDate, long linvoiceDate, boolean excludeCustomersInCluster,
			long lfromDateInAdvance, long ltoDateInAdvance, boolean onlySales, boolean pwbCustomers, int pwbSelection,
			boolean pwbClients, long minClientNo, long maxClientNo, boolean allClients, boolean onlyGenerateCorectionInv,
			boolean generateCreditInvoice, Boolean isEndOfYearInvoicing, boolean corectionsOnly, String dialogCode,
			boolean generateRevenueInvoices, boolean closeActivitiesForPeriod, boolean directInvoiceAllServices, RouteControl rc,
			RouteStop routeStop, Stop stop, long lDownPaymentsDate) throws ServerArchipelException {
		Date cutOffDate = ABSUtil.fromLongToDate(lcutOffDate);
		Date fromDate = ABSUtil.fromLongToDate(lfromDate);
		Date toDate = ABSUtil.fromLongToDate(ltoDate);
		Date invoiceDate = ABSUtil.fromLongToDate(linvoiceDate);
		Date fromDateInAdvance = ABSUtil.fromLongToDate(lfromDateInAdvance);
		Date toDateInAdvance = ABSUtil.fromLongToDate(ltoDateInAdvance);
		Date downPaymentsDate = ABSUtil.fromLongToDate(lDownPaymentsDate);
		try {
			// REDESIGN_EU chooses the invoicing path and is reread on every call, so a change
			// takes effect without a restart. A missing key counts as "YES". Any value other than
			// YES or TEST, in any case, falls through to the InvoiceGenerator path below.
			String propertyRedesign = ServerMgr.getRefreshedPropertiesFile().getProperty("REDESIGN_EU", "YES");

			if ("YES".equalsIgnoreCase(propertyRedesign)){

				// A down payments date takes priority over every other option in the YES branch.
				// None of the periodical or correction settings are used on that path.
				if (downPaymentsDate != null){
					return generateDownPaymentInvoice(pl, dialogCode, invoiceFrequency, minCustomerNo, maxCustomerNo, allCustomers, linvoiceDate, lDownPaymentsDate, invoiceBU);
				}

				InvoiceParametersForPeriodicalInvoiceDTO dto = new InvoiceParametersForPeriodicalInvoiceDTO();
				dto.setCallbackobject(pl);
				dto.setInvoiceDate(invoiceDate);
				dto.setInvoiceBU(invoiceBU);
				dto.setCluster(cluster);
				dto.setInvoiceFrequency(invoiceFrequency);
				dto.setMinCustomerNo(minCustomerNo);
				dto.setMaxCustomerNo(maxCustomerNo);
				dto.setAllCustomers(allCustomers);
				dto.setCutOffDate(cutOffDate);
				dto.setFromDate(fromDate);
				dto.setToDate(toDate);
				dto.setExcludeCustomersInCluster(excludeCustomersInCluster);
				dto.setFromDateInAdvance(fromDateInAdvance);
				dto.setToDateInAdvance(toDateInAdvance);
				dto.setOnlySales(onlySales);
				dto.setPwbCustomers(pwbCustomers);
				dto.setPwbSelection(pwbSelection);
				dto.setPwbClients(pwbClients);
				dto.setMinClientNo(minClientNo);
				dto.setMaxClientNo(maxClientNo);
				dto.setAllClients(allClients);
				dto.setOnlyGenerateCorectionInv(onlyGenerateCorectionInv);
				dto.setCorectionsOnly(corectionsOnly);
				dto.setGenerateCreditInvoice(generateCreditInvoice);
				dto.setCloseActivitiesForPeriod(closeActivitiesForPeriod);
				dto.setProcessingFileName("GenerateTestInvoices");
				dto.setDialogcode(dialogCode);
				dto.setDirectInvoiceAllServices(directInvoiceAllServices);
				dto.setRouteControl(rc);
				dto.setRouteStop(routeStop);
				dto.setStop(stop);

				// Either correction flag sends the run to correction invoicing. Only when both are
				// false is the periodical run used.
				if (onlyGenerateCorectionInv || corectionsOnly) {
					return generateCorrectionInvoice(dto);
				} else {
					return generatePeriodicalInvoice(dto);
				}
			} else if ("TEST".equalsIgnoreCase(propertyRedesign)){
				// The TEST branch builds the DTO without the close activities, dialog code, direct
				// invoice and route settings. It also passes false and nulls for direct invoicing
				// and the route control, route stop and stop, so those inputs are ignored here.
				InvoiceParametersForPeriodicalInvoiceDTO dto = new InvoiceParametersForPeriodicalInvoiceDTO();
				dto.setCallbackobject(pl);
				dto.setInvoiceDate(invoiceDate);
				dto.setInvoiceBU(invoiceBU);
				dto.setCluster(cluster);
				dto.setInvoiceFrequency(invoiceFrequency);
				dto.setMinCustomerNo(minCustomerNo);
				dto.setMaxCustomerNo(maxCustomerNo);
				dto.setAllCustomers(allCustomers);
				dto.setCutOffDate(cutOffDate);
				dto.setFromDate(fromDate);
				dto.setToDate(toDate);
				dto.setExcludeCustomersInCluster(excludeCustomersInCluster);
				dto.setFromDateInAdvance(fromDateInAdvance);
				dto.setToDateInAdvance(toDateInAdvance);
				dto.setOnlySales(onlySales);
				dto.setPwbCustomers(pwbCustomers);
				dto.setPwbSelection(pwbSelection);
				dto.setPwbClients(pwbClients);
				dto.setMinClientNo(minClientNo);
				dto.setMaxClientNo(maxClientNo);
				dto.setAllClients(allClients);
				dto.setGenerateCreditInvoice(generateCreditInvoice);
				dto.setOnlyGenerateCorectionInv(onlyGenerateCorectionInv);
				dto.setCorectionsOnly(corectionsOnly);
				dto.setProcessingFileName("GenerateTestInvoices");
				return generateTwoInvoicesForPeriodical(pl, dto, invoiceBU, cluster, invoiceFrequency, minCustomerNo,
						maxCustomerNo, allCustomers, lcutOffDate, lfromDate, ltoDate, linvoiceDate, excludeCustomersInCluster,
						lfromDateInAdvance, ltoDateInAdvance, onlySales, pwbCustomers, pwbSelection, pwbClients, minClientNo,
						maxClientNo, allClients, onlyGenerateCorectionInv, generateCreditInvoice, isEndOfYearInvoicing,
						corectionsOnly, dialogCode, generateRevenueInvoices, closeActivitiesForPeriod, false, null, null, null,
						lDownPaymentsDate);
			}
		} catch (IOException e) {
			// If the properties file cannot be read, the error is only printed and execution
			// continues to the InvoiceGenerator path, the same as for an unrecognised property
			// value.
			e.printStackTrace();
		}

		if (directInvoiceAllServices) {
			// For direct invoicing of all services, generation runs in a nested dummy session for
			// the invoice business unit. That session carries the caller's user profile, so
			// user-based checks still see the original user.
			Session ds = billingService.makeDummySession(invoiceBU);

			ds.setSysUserProfile(getSession().getSysUserProfile());

			try {
				AppServer.startNestedSession(ds);

				InvoiceGenerator invoiceGenerator = Main.getBean(InvoiceGenerator.class);

				return invoiceGenerator.generateInvoices(pl, invoiceBU, cluster, invoiceFrequency, minCustomerNo,
						maxCustomerNo, allCustomers, cutOffDate, fromDate, toDate, invoiceDate, excludeCustomersInCluster,
						fromDateInAdvance, toDateInAdvance, onlySales, pwbCustomers, pwbSelection, pwbClients, minClientNo,
						maxClientNo, allClients, onlyGenerateCorectionInv, generateCreditInvoice, isEndOfYearInvoicing,
						corectionsOnly, dialogCode, generateRevenueInvoices, closeActivitiesForPeriod, rc, routeStop, stop, directInvoiceAllServices, downPaymentsDate);
			} finally {
				// The nested session is always ended, even when generation throws, so the caller's
				// session is restored.
				AppServer.endNestedSession();
			}
		} else {
			InvoiceGenerator invoiceGenerator = Main.getBean(InvoiceGenerator.class);

			return invoiceGenerator.generateInvoices(pl, invoiceBU, cluster, invoiceFrequency, minCustomerNo, maxCustomerNo,
					allCustomers, cutOffDate, fromDate, toDate, invoiceDate, excludeCustomersInCluster, fromDateInAdvance,
					toDateInAdvance, onlySales, pwbCustomers, pwbSelection, pwbClients, minClientNo, maxClientNo,
					allClients, onlyGenerateCorectionInv, generateCreditInvoice, isEndOfYearInvoicing, corectionsOnly,
					dialogCode, generateRevenueInvoices, closeActivitiesForPeriod, rc, routeStop, stop, directInvoiceAllServices, downPaymentsDate);
		}
	}

	public void exportSoilTickets(CallbackObject progress, ArrayList routeControlIDs, boolean asc, String dialogCode)
			throws ServerArchipelException {
		Main.getBean(ExportSoilTicket.class).exportSoilTicketsFromRouteControlList(progress, routeControlIDs, asc, dialogCode);
	}

	/**
	 * Looks up an AR transaction type by debit/credit side and type number. Any failure is only
	 * logged and the caller gets null, so callers must treat null as "not found or lookup failed".
	 */
	public PersistentObject getARTransactionType(String debitCredit, int typeNumber) throws ServerArchipelException {
		try {
			return pdARTransactionType.getARTransactionType(debitCredit, typeNumber);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return null;
	}

	/**
	 * Picks a transaction type for the given usage and side, leaving out the type whose id is
	 * excludingArTransactionTypeId. As with getARTransactionType, a failed lookup is logged and
	 * yields null.
	 */
	public ARTransactionType getARTransactionTypeForUsage(int usage, String debitCredit, long excludingArTransactionTypeId) throws ServerArchipelException {
		ARTransactionType tt = null;
		try {
			tt = pdARTransactionType.getARTransactionTypeForUsage(usage, debitCredit, excludingArTransactionTypeId);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return tt;
	}

	public int getDefaultTypeNumber() throws ServerArchipelException {
		return pdARTransactionType.getDefaultTypeNumber();
	}

	@AbsTransactional(doCommit = true)
	public void applyCash(ArrayList debits, long parentTransactionID, double difference, boolean discount) throws ServerArchipelException {
		billingService.applyCash(debits, parentTransactionID, difference, discount);
	}

	public ArrayList getAppliedDebits(long artransactionID, long remitbatchID) throws ServerArchipelException {
		try {
			return pdARTransaction.getAppliedDebits(artransactionID, remitbatchID);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return null;
	}

	public void generateStatement(CallbackObject pl, boolean genFinanceCharge, long lcutOffDateFinance, int sortOn,
			long lcutOffDate, long lstatementDate, long minCustNo, long maxCustNo, long frequencyID,
			boolean includeZeroAmount, String minChainCode, String maxChainCode, long layoutID, String dialogCode, long defaultBUId) throws ServerArchipelException {
		Date cutOffDateFinance = ABSUtil.fromLongToDate(lcutOffDateFinance);

		StatementGenerator sg = Main.getBean(StatementGenerator.class);
		ProxyCallbackProgressListenerWithLogger proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode,
				"GenerateStatement", getSession(), true);
		try {
			proxyPL.startProcess();

			// Finance charges are generated before statements, so statements produced in the same
			// run can include the new charges.
			if (genFinanceCharge) {
				sg.generateFinanceChargesOnTrans(proxyPL, cutOffDateFinance);
			}

			// A sortOn of -1 means finance charges only. The method returns before any statement
			// is generated or printed, and the finally block still ends the progress process.
			if (sortOn == -1) {
				return;
			}

			// These calls go through self(this) so the REQUIRES_NEW transactions on the target
			// methods apply. Generation commits in its own transaction before printing starts, and
			// a print failure does not roll back the generated statements.
			self(this).generateStatement(sortOn, minCustNo, maxCustNo, frequencyID, includeZeroAmount, minChainCode,
					maxChainCode, layoutID, defaultBUId, sg, proxyPL, lcutOffDate, lstatementDate);
			self(this).printAndExportStatement(pl, sortOn, minCustNo, maxCustNo, frequencyID, includeZeroAmount, minChainCode,
					maxChainCode, layoutID, defaultBUId, lcutOffDate, lstatementDate, sg, proxyPL);
		} catch (Exception e) {
			// Errors are logged and reported on the progress listener rather than rethrown, so the
			// caller gets no exception from a failed run.
			ExceptionHandlerServer.handleWithLogOnly(e, "");

			proxyPL.setMessage("Error: " + e.getMessage());
		} finally {
			proxyPL.endProcess(getSession());
		}
	}

	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void printAndExportStatement(CallbackObject pl, int sortOn, long minCustNo, long maxCustNo, long frequencyID,
			boolean includeZeroAmount, String minChainCode, String maxChainCode, long layoutID, long defaultBUId, long lcutOffDate,
			long lstatementDate, StatementGenerator sg, ProxyCallbackProgressListenerWithLogger proxyPL) throws ServerArchipelException {
		Date cutOffDate = ABSUtil.fromLongToDate(lcutOffDate);
		Date statementDate = ABSUtil.fromLongToDate(lstatementDate);
		// The print invoice date is the first day of the cut-off month. For example, a cut-off of
		// the 17th gives the 1st of that same month.
		Date printInvoiceDate = ABSUtil.getDateFirstDayOfMonth(cutOffDate);
		billingService.printAndExportStatement(pl, sortOn, minCustNo, maxCustNo, frequencyID, includeZeroAmount,
				minChainCode, maxChainCode, layoutID, defaultBUId, cutOffDate, statementDate, printInvoiceDate, sg, proxyPL);
	}

	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void generateStatement(int sortOn, long minCustNo, long maxCustNo, long frequencyID, boolean includeZeroAmount,
			String minChainCode, String maxChainCode, long layoutID, long defaultBUId, StatementGenerator sg,
			ProxyCallbackProgressListenerWithLogger proxyPL, long lcutOffDate, long lstatementDate) throws ServerArchipelException {
		Date cutOffDate = ABSUtil.fromLongToDate(lcutOffDate);
		Date statementDate = ABSUtil.fromLongToDate(lstatementDate);
		// The final 0 is passed through as given to the statement generator.
		sg.generateStatementsOnTrans(proxyPL, sortOn, cutOffDate, statementDate, minCustNo, maxCustNo, frequencyID,
				includeZeroAmount, minChainCode, maxChainCode, layoutID, defaultBUId, 0);
	}

	public PersistentObject getStatementHeader(long id) throws ServerArchipelException {
		// Statements are loaded as InvoiceHeader objects. The lines are read separately by
		// matching statementHeader to the header's id.
		InvoiceHeader invoiceHeader = new InvoiceHeader(id);
		pdInvoiceHeader.loadInfo(invoiceHeader);
		pdInvoiceHeader.getInvoiceExtraInfo(invoiceHeader);
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("statementHeader", 1, Long.valueOf(invoiceHeader.getID()), 9);
		invoiceHeader.setInvoiceLines(pdStatementLine.getCollection(sc));
		return invoiceHeader;
	}

	public ArrayList getStatementsForOpenCharges(ArrayList openCharges, long billToCustomerLink_ID)
			throws ServerArchipelException {
		return pdStatementHeader.getStatementsForOpenCharges(openCharges, billToCustomerLink_ID);
	}

	public ArrayList getStatementsForReprint(long ldate, long minCustNo, long maxCustNo, int sortOn, long frequencyID,
			String minChainCode, String maxChainCode, long layoutID, long defaultBUId) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		return pdStatementHeader.getStatementsForReprint(date, minCustNo, maxCustNo, sortOn, frequencyID, minChainCode,
				maxChainCode, layoutID, defaultBUId);
	}

	public ArrayList getInvoicesToPrintForStatement(ArrayList statements,
			ArrayList<Long> printStatementCutOffDateList) throws ServerArchipelException {
		return billingService.getInvoicesToPrintForStatement(statements,
				ABSUtil.fromLongListToDateList(printStatementCutOffDateList));
	}

	public PersistentObject getInvoiceInfoForPrinting(long invoiceId) throws ServerArchipelException {
		return pdInvoiceHeader.getInvoiceInfoForPrinting(invoiceId, 1);
	}

	public void completeSoilTicket(CallbackObject pl, ArrayList routeControls, String dialogCode) throws ServerArchipelException {
		ProxyCallbackProgressListenerWithLogger proxyPL = null;

		try {
			proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "CompleteSoilTicket", getSession(), true);
			proxyPL.startProcess();
			// The progress bar counts one unit per route control and advances even when that route
			// control fails.
			proxyPL.setNoOfUnitsBar(routeControls.size());

			for (Iterator it = routeControls.iterator(); it.hasNext();) {
				RouteControl rc = (RouteControl) it.next();

				try {
					SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = Main.getBean(SettlementAndSoilCountProcessing.class);

					settlementAndSoilCountProcessing.completeSoilTicketsForOneRouteControl(proxyPL, rc, false);
					// Each route control commits or rolls back on its own, so earlier successes
					// stay saved when a later one fails. Other failures are swallowed and the loop
					// continues. Cancellation rolls back only the current route control and stops
					// the loop.
					Transaction.commit();
				} catch (ProcessCancelledException pce) {
					Transaction.rollback();
					break;
				} catch (Exception e) {
					Transaction.rollback();
				}

				proxyPL.incrementBar();
			}
		} finally {
			// proxyPL is assigned on the first line of the try, so it is set here unless its
			// constructor threw.
			proxyPL.endProcess(getSession());
		}
	}

	@SuppressWarnings("unchecked")
	public ArrayList completeSettlement(CallbackObject pl, long routeControlID, String dialogCode)
			throws ServerArchipelException {
		ArrayList list = new ArrayList();
		ProxyCallbackProgressListenerWithLogger proxyPL = null;

		try {
			proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "CompleteSettlement", getSession(),
					true);
			proxyPL.startProcess();

			SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = Main
					.getBean(SettlementAndSoilCountProcessing.class);

			// The BLUEMARTINI module flag is passed to the settlement processing. An explicit
			// commit follows because this overload has no committing transactional annotation.
			list = settlementAndSoilCountProcessing.completeSettlement(proxyPL, routeControlID,
					AppServer.getInstance().hasModule("BLUEMARTINI"));
			Transaction.commit();
		} catch (Exception e) {
			// On failure the message goes to the progress listener before the handler is called,
			// so the user sees it even if the handler throws. If the handler does not throw, the
			// returned list is whatever was assigned, possibly still empty.
			proxyPL.setMessage("Error: " + e.getMessage());
			ExceptionHandlerServer.handle(e);
		} finally {
			proxyPL.endProcess(getSession());
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	@AbsTransactional(doCommit = true)
	public ArrayList completeSettlement(CallbackObject pl, ArrayList<RouteControl> routeControlList, String dialogCode)
			throws ServerArchipelException {
		ArrayList list = new ArrayList();
		ProxyCallbackProgressListenerWithLogger proxyPL = null;

		try {
			proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "CompleteSettlement", getSession(),
					true);
			proxyPL.startProcess();

			SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = Main
					.getBean(SettlementAndSoilCountProcessing.class);

			list = settlementAndSoilCountProcessing.completeSettlement(proxyPL, routeControlList,
					AppServer.getInstance().hasModule("BLUEMARTINI"));
		} catch (Exception e) {
			proxyPL.setMessage("Error: " + e.getMessage());
			ExceptionHandlerServer.handle(e);
		} finally {
			proxyPL.endProcess(getSession());
		}
		return list;
	}

	public ArrayList<InvoiceHeader> getAllStatementsForWeb(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<InvoiceHeader> statements = null;

		statements = pdStatementHeader.getCollection(sc);
		ArrayList lines = null;

		// Each statement gets its lines, and an empty result is stored as null. Callers must
		// therefore check lines for null rather than for emptiness. A null or empty statement
		// collection is returned unchanged.
		if (statements != null && statements.size() > 0) {
			for (Iterator it = statements.iterator(); it.hasNext();) {
				InvoiceHeader statement = (InvoiceHeader) it.next();
				SelectionCriteria sc1 = new SelectionCriteria();

				sc1.addCondition("statementHeader", 1, Long.valueOf(statement.getID()), 9);
				lines = pdStatementLine.getCollection(sc1);

				if (lines != null && lines.size() > 0) {
					statement.setInvoiceLines(lines);
				} else {
					statement.setInvoiceLines(null);
				}
			}
		}

		return statements;
	}

	@AbsTransactional(doCommit = true)
	public void unapplyPayment(long artransactionID, HashMap debitTransWithNeutralizingWriteOffs)
			throws ServerArchipelException {
		pdARTransaction.unapplyPayment(artransactionID, debitTransWithNeutralizingWriteOffs);
	}

	@AbsTransactional(doCommit = true)
	public void reversePayment(long artransactionID, long transactionTypeID, boolean recordNsfFee, String remark)
			throws ReversePaymentException, ServerArchipelException {
		pdARTransaction.reversePayment(artransactionID, transactionTypeID, recordNsfFee, remark);
	}

	public boolean isPaymentReversed(long arTransactionID) throws ServerArchipelException {
		return pdARTransaction.isPaymentReversed(arTransactionID);
	}

	/**
	 * Returns the latest finance charge cut-off date, converted to the long form used by the
	 * callers' date parameters.
	 */
	public long getMaxCutOffDate() throws ServerArchipelException {
		return ABSUtil.fromDateToLong(pdFinanceCharge.getMaxCutOffDate());
	}


	/**
	 * Process a soil ticket in one transaction. If the route control is marked
	 * with soil count status 1, it is set to status 2, and the ticket is processed
	 * further when it is flagged as processed.
	 * 
	 * @param routeControlID the ID of the route control
	 * @param soilTicket     a SoilTicket object to be processed
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void processCompleteSoilTicket(long routeControlID, SoilTicket soilTicket) throws ServerArchipelException {

		// Mode 0 is passed on when reloading the soil quantities after a concurrent change.
		int countMode = 0;
		// If another session changed the soil ticket meanwhile, the quantities are reloaded and
		// the store is tried once more; a second RecordChangedException propagates and ends the
		// transaction.
		try {
			// store the soil ticket
			pdSoilTicket.store(soilTicket);

		} catch (RecordChangedException rce) {

			// reload the soil quantities into the soil ticket
			billingService.reloadSoilQuantities(soilTicket, countMode);

			// store the soil ticket
			pdSoilTicket.store(soilTicket);
		}

		// Reasonability is updated only after the ticket has been stored successfully.
		pdSoilTicket.updateSoilReasonability(soilTicket);

		// Only a route control in soil count status 1 is moved to status 2; any other status is
		// left untouched. The route control is loaded first so the store writes current data with
		// the new status.
		if (soilTicket.getRouteControl() != null && soilTicket.getRouteControl().getSoilcountstatus() == 1) {
			pdRouteControl.loadInfo(soilTicket.getRouteControl());
			soilTicket.getRouteControl().setSoilcountstatus(2);
			// store the new soil count status of the route control
			pdRouteControl.storeInfo(soilTicket.getRouteControl());
		}

		// Process the soil ticket into a soil count
		if (soilTicket.isProcessed()) {
			// process the complete soil count
			SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = Main
					.getBean(SettlementAndSoilCountProcessing.class);
			// The last argument is false; the soil count is processed only once the ticket is
			// flagged as processed.
			settlementAndSoilCountProcessing.processCompleteSoilTicket(routeControlID, soilTicket, false);
		}
	}

	/**
	 * Method to process a complete soil count.
	 * 
	 * @param soilCount   a SoilCount object to be processed
	 * @param useBatchJob if true, the processing is done in a batch job
	 * @throws ServerArchipelException
	 */
	public void processCompleteSoilCount(SoilCount soilCount, boolean useBatchJob) throws ServerArchipelException {
		// Defaults: not from a client, no cleanroom batch (-1), no customer container (null), and
		// -999 as the sterilization date.
		processCompleteSoilCount(soilCount, useBatchJob, false, -1, null, -999);
	}
	/**
	 * Method to process a complete soil count.
	 * 
	 * @param soilCount         a SoilCount object to be processed
	 * @param useBatchJob       if true, the processing is done in a batch job
	 * @param fromClient        if true, the request comes from a client
	 * @param cleanroomBatchID
	 * @param customerContainer
	 * @param sterilizationDate
	 * 
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void processCompleteSoilCount(SoilCount soilCount, boolean useBatchJob, boolean fromClient,
			long cleanroomBatchID, String customerContainer, long sterilizationDate) throws ServerArchipelException {
		billingService.processCompleteSoilCount(soilCount, useBatchJob, fromClient, cleanroomBatchID, customerContainer,
				sterilizationDate);

	}
	/**
	 * Returns a list of all invoice appendix definitions.
	 * 
	 * @param sc the selection criterias
	 * @return ArrayList
	 * @throws ServerArchipelException
	 */
	public ArrayList getAllInvoiceAppendixDefinitions(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList all = null;

		// Object caching is switched on for the transaction before the collection is read.
		Transaction.startCaching(CacheManager.OBJECTS);
		all = pdInvoiceAppendixDefinition.getCollection(sc);

		// A null or empty result is returned as is, so callers must accept null.
		if (all == null || all.size() == 0) {
			return all;
		}

		String companyShortName = AppServer.getInstance().getCompanyShortName();
		// An absent short name is replaced by an empty string so equalsIgnoreCase can be called on
		// it; every definition that carries a customer code is then filtered out.
		if (companyShortName == null) {
			companyShortName = "";
		}

		// check the company
		Iterator it = all.iterator();
		InvoiceAppendixDefinition iadef = null;
		while (it.hasNext()) {
			iadef = (InvoiceAppendixDefinition) it.next();

			// A definition bound to a customer code is kept only when that code matches the
			// company short name, compared case-insensitively; a definition with no customer code
			// applies to every company.
			if (iadef.getCustomerCode() != null && !companyShortName.equalsIgnoreCase(iadef.getCustomerCode())) {
				it.remove();
			}

			// check the module
			if (iadef.getModule() != null) {
				// A definition tied to a module is dropped when the application server does not
				// have that module. This check runs even when the company check above already
				// removed the element, so calling remove() a second time on the same iterator step
				// would throw IllegalStateException; keep the two checks mutually exclusive if
				// this is changed.
				if (!AppServer.getInstance().hasModule(iadef.getModule())) {
					it.remove();
				}
			}
		}

		return all;
	}
	/**
	 * Returns a list of all ledger accounts per turnover group.
	 * 
	 * @param sc the selection criterias
	 * @return ArrayList
	 * @throws ServerArchipelException
	 */
	public ArrayList getAllLedgerAccountsPerTournoverGroups(SelectionCriteria sc) throws ServerArchipelException {

		// Object caching is switched on before the read, as for the other collection getters.
		Transaction.startCaching(CacheManager.OBJECTS);
		return pdLedgerAcctsPerTurnovergroup.getCollection(sc);
	}
	/**
	 * Get all cost center reports for a certain invoice line.
	 * 
	 * @param invoiceLineID the ID of the invoice line
	 * @return ArrayList the list of cost center reports
	 * @throws ServerArchipelException
	 */
	public ArrayList getCostCenterReports(long invoiceLineID) throws ServerArchipelException {
		return pdInvoiceLine.getCostCenterReports(invoiceLineID);
	}
	/**
	 * Get all cost center report lines for a certain invoice line.
	 * 
	 * @param invoiceLineID the ID of the invoice line
	 * @return ArrayList the list of cost center report lines
	 * @throws ServerArchipelException
	 */
	public ArrayList getCostCenterReportLines(long invoiceLineID) throws ServerArchipelException {
		return pdInvoiceLine.getCostCenterReportLines(invoiceLineID);
	}
	/**
	 * Reload the most basic info for a customer, so (s)he can be used in the
	 * invoicing process. The info includes:
	 * <UL>
	 * <LI>Minimal info about the customer</LI>
	 * <LI>The payment terms of the customer</LI>
	 * <LI>The special charges</LI>
	 * <LI>The invoice comment</LI>
	 * <LI>The state and the city and county tax authorities</LI>
	 * </UL>
	 * 
	 * @param customer the customer to update
	 * @return Customer
	 * @throws ServerArchipelException
	 */
	public Customer loadCustomerInfoForInvoice(Customer customer) throws ServerArchipelException {
		// Defaults to all invoice comments (false) with -999 as the date for active comments.
		return loadCustomerInfoForInvoice(customer, false, -999);
	}
	/**
	 * Reload the most basic info for a customer, so (s)he can be used in the
	 * invoicing process. The info includes:
	 * <UL>
	 * <LI>Minimal info about the customer</LI>
	 * <LI>The payment terms of the customer</LI>
	 * <LI>The special charges</LI>
	 * <LI>The invoice comment</LI>
	 * <LI>The state and the city and county tax authorities</LI>
	 * </UL>
	 * 
	 * @param customer               the customer to update
	 * @param activeInvoiceComments  flag passed on when loading the invoice
	 *                               comment
	 * @param dateForActiveComments  a long presenting the date for which the
	 *                               comments will be checked
	 * @return Customer
	 * @throws ServerArchipelException
	 */
	public Customer loadCustomerInfoForInvoice(Customer customer, boolean activeInvoiceComments,
			long dateForActiveComments) throws ServerArchipelException {
		pdCustomer.loadCustomerInfoForInvoice(customer);

		// Payment terms are loaded only when billing info is present. getDebtor() itself must not
		// be null here, or this line throws a NullPointerException.
		if (customer.getDebtor().getCustomerBillingInfo() != null) {
			pdPaymentTerms.loadInfo(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms());
		}

		// The special charges are replaced wholesale by a fresh load, so any unsaved changes on
		// the customer object are lost.
		customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer.getID(), false, false, true, true));

		// 1 stands for the invoice comment type
		customer.setInvoiceComment(pdCustomerBillingComment.loadComment(customer.getID(), 1, activeInvoiceComments,
				ABSUtil.fromLongToDate(dateForActiveComments)));

		// Tax authorities are loaded only when they are set on the customer; any of them may be
		// absent.
		if (customer.getStates() != null) {
			pdStates.load(customer.getStates());
		}
		if (customer.getCityTaxAuthority() != null) {
			pdCityCounty.load(customer.getCityTaxAuthority());
		}
		if (customer.getCountyTaxAuthority() != null) {
			pdCityCounty.load(customer.getCountyTaxAuthority());
		}

		return customer;
	}
	/**
	 * This method is responsible for processing the invoices for a specific
	 * selection
	 * 
	 * @param pl A ProgressListener object on which the calling program can listen
	 *           for status.
	 * @param sc The criteria for the ARTransactions, which determine which invoices
	 *           will be processed
	 * @throws ServerArchipelException
	 */
	public void processInvoicesAll(CallbackObject pl, SelectionCriteria sc) throws ServerArchipelException {

		// The transaction DAO is switched into lock-and-update mode only while this selection is
		// read and booked; the finally block always switches it back, even when an error occurs.
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try {
			pdARTransaction.setLockAndGetUpdateInfo(true);
			ArrayList data = pdARTransaction.getCollection(sc);
			proxyPL.startProcess();
			Main.getBean(BookkeepingSystem.class).processTransactions(proxyPL, data);

		} catch (Exception e) {
			// Errors are logged and reported through the listener message instead of being thrown,
			// so the caller sees no exception.
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			proxyPL.setMessage("Error: " + e.getMessage());
			return;
		} finally {
			pdARTransaction.setLockAndGetUpdateInfo(false);
			// endProcess is always called, whether the booking succeeds or fails.
			proxyPL.endProcess(getSession());
		}

	}
	/**
	 * This method is responsible for processing the invoices
	 * 
	 * @param pl             A ProgressListener object on which the calling
	 *                       program can listen for status.
	 * @param arTransactions A list of ARTransaction objects that must be booked
	 */
	public void processInvoices(CallbackObject pl, ArrayList arTransactions) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);

		processInvoices(proxyPL, arTransactions);
	}
	/**
	 * This method is responsible for processing the invoices
	 * 
	 * @param proxyPL a ProxyCallbackProgressListener object on which the calling
	 *                program can listen for status.
	 * @param arTransactions A list of ARTransaction objects that must be booked
	 * @throws ServerArchipelException
	 */
	public void processInvoices(ProxyCallbackProgressListener proxyPL, ArrayList arTransactions)
			throws ServerArchipelException {
		try {

			// A listener that a caller has already started is not restarted, so this overload can
			// be chained inside a larger process.
			if (proxyPL != null && !proxyPL.isProcessStarted()) {
				proxyPL.startProcess();
			}
			Main.getBean(BookkeepingSystem.class).processTransactions(proxyPL, arTransactions);

		} catch (Exception e) {
			// As in processInvoicesAll, errors are swallowed after logging; the listener only gets
			// a message.
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			if (proxyPL != null) {
				proxyPL.setMessage("Error: " + e.getMessage());
			}
			return;
		} finally {
			// The process is ended only when a session exists; without one the listener is left
			// open.
			if (proxyPL != null && getSession() != null) {
				proxyPL.endProcess(getSession());
			}
		}

	}
	/**
	 * This method is responsible for exporting the selected transactions for a
	 * specific financial period.
	 * 
	 * @param pl
	 *                A ProgressListener object on which the calling program
	 *                can listen for status.
	 * @param period
	 *                The period for which the bookkeeping mutations must be
	 *                written.
	 * @param exportAccount
	 *                The external account that will be exported.
	 * @param sc
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void exportTransactionsExact(CallbackObject pl, int period, int exportAccount, SelectionCriteria sc)
			throws ServerArchipelException {
		// create an arraylist filled with all the ARTransactions to be exported
		Transaction.startCaching(CacheManager.OBJECTS);
		// Every transaction that matches the criteria is exported; the selection is not filtered
		// any further here.
		ArrayList arTransactions = pdARTransaction.getCollection(sc);

		Main.getBean(BookkeepingSystem.class).exportTransactionsExact(pl, arTransactions, period, exportAccount);
	}
	/**
	 * This method is responsible for exporting the given transactions for a
	 * specific financial period.
	 * 
	 * @param pl
	 *                A ProgressListener object on which the calling program
	 *                can listen for status.
	 * 
	 * @param arTransactions
	 * @param period
	 *                The period for which the bookkeeping mutations must be
	 *                written.
	 * @param exportAccount
	 *                The external account that will be exported.
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void exportTransactionsExact(CallbackObject pl, ArrayList arTransactions, int period, int exportAccount)
			throws ServerArchipelException {
		Main.getBean(BookkeepingSystem.class).exportTransactionsExact(pl, arTransactions, period, exportAccount);
	}
	/**
	 * This method is responsible for exporting the selected transactions for a
	 * specific financial period.
	 * 
	 * @param pl
	 *                A ProgressListener object on which the calling program
	 *                can listen for status.
	 * @param period
	 *                The period for which the bookkeeping mutations must be
	 *                written.
	 * @param exportAccount
	 *                The external account that will be exported.
	 * @param sc
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void exportTransactionsFibu(CallbackObject pl, int period, int exportAccount, SelectionCriteria sc)
			throws ServerArchipelException {
		// create an arraylist filled with all the ARTransactions to be exported
		Transaction.startCaching(CacheManager.OBJECTS);
		// Selection works as in the Exact export, but the transactions are handed to the Fibu
		// export.
		ArrayList arTransactions = pdARTransaction.getCollection(sc);

		Main.getBean(BookkeepingSystem.class).exportTransactionsFibu(pl, arTransactions, period, exportAccount);
	}
	/**
	 * This method is responsible for exporting the given transactions for a
	 * specific financial period.
	 * 
	 * @param pl
	 *                A ProgressListener object on which the calling program
	 *                can listen for status.
	 * @param arTransactions
	 * @param period
	 *                The period for which the bookkeeping mutations must be
	 *                written.
	 * @param exportAccount
	 *                The external account that will be exported.
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void exportTransactionsFibu(CallbackObject pl, ArrayList arTransactions, int period, int exportAccount)
			throws ServerArchipelException {
		Main.getBean(BookkeepingSystem.class).exportTransactionsFibu(pl, arTransactions, period, exportAccount);
	}
	/**
	 * This method is responsible for retrieving the invoice appendixes for a
	 * specific criteria.
	 * 
	 * @param clusterID         the cluster id
	 * @param invoiceFrequencyID the invoiceFrequencyID
	 * @param minCustomerNr     the minimum customer number
	 * @param maxCustomerNr     the maximum customer number
	 * @param minInvoiceNr      the minimum invoice number
	 * @param maxInvoiceNr      the maximum invoice number
	 * @param lfromDate         the date that will be used to filter the invoices
	 * @param ltoDate           the date that will be used to filter the invoices
	 * @param appendixes        the list of invoice appendixes
	 * @param excludeCustInACluster   a check if customers in a cluster must be
	 *                          excluded
	 * @param applyAppendixFrequency a check if the invoice appendix frequency has
	 *                          to be applied on the appendixes
	 * @return ArrayList
	 * @throws ServerArchipelException
	 */
	public ArrayList getInvoiceAppendixesToPrint(long clusterID, long invoiceFrequencyID, long minCustomerNr,
			long maxCustomerNr, long minInvoiceNr, long maxInvoiceNr, long lfromDate, long ltoDate, ArrayList appendixes,
			boolean excludeCustInACluster, boolean applyAppendixFrequency) throws ServerArchipelException {
		// The from and to dates are converted from long values here, before the DAO is queried.
		Date fromDate = ABSUtil.fromLongToDate(lfromDate);
		Date toDate = ABSUtil.fromLongToDate(ltoDate);

		return pdInvoiceHeader.getInvoiceAppendixesToPrint(clusterID, invoiceFrequencyID, minCustomerNr, maxCustomerNr,
				minInvoiceNr, maxInvoiceNr, fromDate, toDate, appendixes, excludeCustInACluster, applyAppendixFrequency);
	}
	/**
	 * This method is responsible for retrieving the invoice appendixes for a list
	 * of invoice headers.
	 * 
	 * @param appendixes
	 * @param invoiceHeaders
	 * @return All InvoiceAppendixes for a certain list of InvoiceHeaders
	 * @throws ServerArchipelException
	 */
	public ArrayList getInvoiceAppendixesToPrint(ArrayList appendixes, ArrayList invoiceHeaders)
			throws ServerArchipelException {

		return pdInvoiceHeader.getInvoiceAppendixesToPrint(appendixes, invoiceHeaders);
	}
	/**
	 * This method is responsible to reset the processed flag for a set of invoices.
	 * 
	 * @param transactions the collection of ARTransactions
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void resetProcessedFlag(ArrayList transactions) throws ServerArchipelException {

		pdARTransaction.resetProcessedFlag(transactions);

	}
	/**
	 * This method is responsible to reset the exported flag for a set of invoices.
	 * 
	 * @param sc the selection criteria of the ARTransactions
	 * @return ArrayList the list of changed ARTransactions
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public ArrayList resetExportedFlag(SelectionCriteria sc) throws ServerArchipelException {

		Transaction.startCaching(CacheManager.OBJECTS);
		// The transactions are read inside the same committing transaction in which their flags
		// are reset.
		return billingService.resetExportedFlag(pdARTransaction.getCollection(sc));
	}
	@AbsTransactional(doCommit = true)
	public ArrayList resetExportedFlag(ArrayList transactions) throws ServerArchipelException {
		return billingService.resetExportedFlag(transactions);
	}
	public ArrayList getARTransactionLedgerAcc(long arTransactionID) throws ServerArchipelException {
		return pdARTransLedgerAccounts.loadAll(arTransactionID);
	}

	/**
	 * Wraps the callback object in a logging progress listener and retrieves the
	 * invoices to print.
	 * 
	 * @param pl               A ProgressListener object on which the calling
	 *                         program can listen for status.
	 * @param actionType
	 * @param clusterID        the cluster id
	 * @param invoiceFrequencyID the invoiceFrequencyID
	 * @param minCustomerNr    the minimum customer number
	 * @param maxCustomerNr    the maximum customer number
	 * @param minInvoiceNr     the minimum invoice number
	 * @param maxInvoiceNr     the maximum invoice number
	 * @param lfromDate        the date that will be used to filter the invoices
	 * @param ltoDate          the date that will be used to filter the invoices
	 * @param excludeCustInACluster  a check if customers in a cluster must be
	 *                         excluded
	 * @param pwbCustomers     if true, customers with PWB invoices will be included
	 *                         in the selection
	 * @param pwbSelection
	 * @param allCustomers     if true, all customers will be selected
	 * @param pwbClients       if true, clients with PWB invoices will be included
	 *                         in the seletion
	 * @param allClients
	 * @param minClientNo
	 * @param maxClientNo
	 * @param printInvoices    a check if the invoices must be printed
	 * @param includeExternalInvoices
	 * @param includePayByInvoices
	 * @param startBusinessUnit a business unit, from which invoices must be
	 *                         considered
	 * @param dialogCode       the dialog code, so we are able to show the
	 *                         messages in the correct language
	 * @param fillWeekStatistics
	 * @param postRevenueToLedger
	 * @param finalizeRevenueInvoices
	 *                         boolean
	 * 
	 * @return ArrayList the list of invoice customers
	 * @throws ServerArchipelException
	 */
	public ArrayList getInvoicesToPrint(CallbackObject pl, int actionType, long clusterID, long invoiceFrequencyID,
			long minCustomerNr, long maxCustomerNr, long minInvoiceNr, long maxInvoiceNr, long lfromDate, long ltoDate,
			boolean exportEDIFakt, boolean excludeCustInACluster, boolean excludeManualInvoices, boolean pwbCustomers,
			int pwbSelection, boolean allCustomers, boolean pwbClients, boolean allClients, long minClientNo,
			long maxClientNo, boolean printInvoices, boolean includeExternalInvoices, boolean includePayByInvoices,
			BusinessUnit startBusinessUnit, String dialogCode, boolean fillWeekStatistics,
			boolean finalizeRevenueInvoices, boolean postRevenueToLedger, boolean downPaymentInvoices)
			throws ServerArchipelException {

		// Without a callback object no listener is created and null is passed on.
		ProxyCallbackProgressListenerWithLogger proxyPL = null;
		if (pl != null) {
			// The logger writes to the "PrintEUInvoices" log in the language given by the dialog
			// code.
			proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "PrintEUInvoices",
					getSession(), true);
		}

		return getInvoicesToPrint(proxyPL, actionType, clusterID, invoiceFrequencyID, minCustomerNr, maxCustomerNr,
				minInvoiceNr, maxInvoiceNr, lfromDate, ltoDate, exportEDIFakt, excludeCustInACluster,
				excludeManualInvoices, pwbCustomers, pwbSelection, allCustomers, pwbClients, allClients, minClientNo,
				maxClientNo, printInvoices, includeExternalInvoices, includePayByInvoices, startBusinessUnit,
				dialogCode, fillWeekStatistics, finalizeRevenueInvoices, postRevenueToLedger, downPaymentInvoices);

	}
	/**
	 * Returns invoice customer object, filled with info needed for printing an
	 * invoice.
	 * 
	 * @param obj An object containing arTransaction id, and customer id link of the
	 *            customer of whom the data must be retrieved
	 * @return PersistentObject An invoiceCustomer object containing all information
	 *         for the printing of the invoice
	 * @throws ServerArchipelException
	 */
	public PersistentObject getCustomerInfoForPrint(PersistentObject obj) throws ServerArchipelException {

		return pdInvoiceHeader.getCustomerInfoForPrint(obj);
	}
	/**
	 * Returns invoice customer object, filled with info needed for exporting an
	 * invoice.
	 * 
	 * @param obj An object containing arTransaction id of the customer of whom the
	 *            data must be retrieved
	 * @return PersistentObject An object containing the information for the export
	 *         of the invoice
	 * @throws ServerArchipelException
	 */
	public PersistentObject getInvoiceInfoForExport(PersistentObject obj) throws ServerArchipelException {
		return billingService.getInvoiceInfoForExport(obj);

	}
	/**
	 * Returns the invoice header, filled with info needed for exporting an
	 * invoice, including its appendixes.
	 * 
	 * @param obj An invoice header
	 * @return InvoiceHeader The invoice header containing all data
	 * @throws ServerArchipelException
	 */
	public InvoiceHeader getInvoiceInfoAppendixForExport(InvoiceHeader obj) throws ServerArchipelException {
		// Retrieve Info for all lines on the invoice for this customer
		billingService.getInvoiceInfoForExport(obj);
		// The delivery note appendixes replace any appendixes already set on the header.
		ArrayList alApp = pdInvoiceAppendix.getDNAppendixesForDirectInvoice(obj.getID());
		obj.setAllAppendixes(alApp);
		return obj;
	}
	/**
	 * Returns statement object, filled with info needed for exporting an statement.
	 * 
	 * @param statementNumber The statementnumber of the statement that must be
	 *                        exported
	 * @return PersistentObject
	 * @throws ServerArchipelException
	 */
	public PersistentObject getStatementInfoForExport(long statementNumber) throws ServerArchipelException {

		return pdInvoiceHeader.getStatementInfoForExport(statementNumber);
	}
	/**
	 * Count the number of invoices to delete for the given selection criteria.
	 * 
	 * @param actionType          the action to execute
	 * @param clusterID
	 * @param invoiceFrequencyID
	 * @param minCustomerNr
	 * @param maxCustomerNr
	 * @param minInvoiceNr
	 * @param maxInvoiceNr
	 * @param lfromDate
	 * @param ltoDate
	 * @param excludeCustInACluster
	 * @param pwbCustomers
	 * @param pwbSelection
	 * @param allCustomers
	 * @param pwbClients
	 * @param allClients
	 * @param minClientNo
	 * @param maxClientNo
	 * @return the number of deletable invoices
	 * @throws ServerArchipelException
	 */
	public long countInvoicesToDelete(int actionType, long clusterID, long invoiceFrequencyID, long minCustomerNr,
			long maxCustomerNr, long minInvoiceNr, long maxInvoiceNr, long lfromDate, long ltoDate,
			boolean excludeCustInACluster, boolean pwbCustomers, int pwbSelection, boolean allCustomers,
			boolean pwbClients, boolean allClients, long minClientNo, long maxClientNo) throws ServerArchipelException {

		Date fromDate = ABSUtil.fromLongToDate(lfromDate);
		Date toDate = ABSUtil.fromLongToDate(ltoDate);

		// The final false is passed so that revenue invoices are not included in the count.
		ArrayList invoiceHeaderList = pdInvoiceHeader.getInvoicesToDelete(actionType, clusterID, invoiceFrequencyID,
				minCustomerNr, maxCustomerNr, minInvoiceNr, maxInvoiceNr, fromDate, toDate, excludeCustInACluster,
				pwbCustomers, pwbSelection, allCustomers, pwbClients, allClients, minClientNo, maxClientNo, false);
		// A null list from the DAO counts as zero invoices.
		if (invoiceHeaderList == null) {
			return 0;
		} else {
			return invoiceHeaderList.size();
		}

	}
	/**
	 * Remove or restore the invoices for the given selection criteria.
	 * 
	 * @param pl                     A ProgressListener object on which the calling
	 *                               program can listen for status.
	 * @param actionType             the action to execute
	 * @param clusterID
	 * @param invoiceFrequencyID
	 * @param minCustomerNr
	 * @param maxCustomerNr
	 * @param minInvoiceNr
	 * @param maxInvoiceNr
	 * @param lfromDate
	 * @param ltoDate
	 * @param isRestore
	 * @param excludeCustInACluster
	 * @param pwbCustomers           restore or remove invoices when all or when
	 *                               customers with PWB invoices are selected
	 * @param pwbSelection           criterium to select PWB invoices
	 * @param allCustomers
	 * @param pwbClients
	 * @param allClients
	 * @param minClientNo
	 * @param maxClientNo
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void cleanupInvoices(CallbackObject pl, int actionType, long clusterID, long invoiceFrequencyID,
			long minCustomerNr, long maxCustomerNr, long minInvoiceNr, long maxInvoiceNr, long lfromDate, long ltoDate,
			boolean isRestore, boolean excludeCustInACluster, boolean pwbCustomers, int pwbSelection,
			boolean allCustomers, boolean pwbClients, boolean allClients, long minClientNo, long maxClientNo)
			throws ServerArchipelException {

		ProxyCallbackProgressListener proxyPL = null;
		if (pl != null) {
			proxyPL = new ProxyCallbackProgressListener(pl);
		}

		// Revenue invoices are never cleaned up through this overload; the last argument is always
		// false.
		cleanupInvoices(proxyPL, actionType, clusterID, invoiceFrequencyID, minCustomerNr, maxCustomerNr, minInvoiceNr,
				maxInvoiceNr, lfromDate, ltoDate, isRestore, excludeCustInACluster, pwbCustomers, pwbSelection,
				allCustomers, pwbClients, allClients, minClientNo, maxClientNo, false);
	}
	/**
	 * Runs in its own transaction, separate from any caller's transaction, and commits
	 * independently of it.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void cleanupInvoices(ProxyCallbackProgressListener proxyPL, int actionType, long clusterID,
			long invoiceFrequencyID, long minCustomerNr, long maxCustomerNr, long minInvoiceNr, long maxInvoiceNr,
			long lfromDate, long ltoDate, boolean isRestore, boolean excludeCustInACluster, boolean pwbCustomers,
			int pwbSelection, boolean allCustomers, boolean pwbClients, boolean allClients, long minClientNo,
			long maxClientNo, boolean cleanRevenueInvoices) throws ServerArchipelException {

		Date fromDate = ABSUtil.fromLongToDate(lfromDate);
		Date toDate = ABSUtil.fromLongToDate(ltoDate);

		Main.getBean(CleanupInvoices.class).cleanupInvoices(proxyPL, actionType, clusterID, invoiceFrequencyID,
				minCustomerNr, maxCustomerNr, minInvoiceNr, maxInvoiceNr, fromDate, toDate, isRestore,
				excludeCustInACluster, pwbCustomers, pwbSelection, allCustomers, pwbClients, allClients, minClientNo,
				maxClientNo, cleanRevenueInvoices);

	}
	public ArrayList getAllARBalances(SelectionCriteria sc) throws ServerArchipelException {

		Transaction.startCaching(CacheManager.OBJECTS);
		return pdARBalance.getCollection(sc);
	}

	/**
	 * The period is committed explicitly only when the close completes; a cancellation skips the
	 * commit and is not reported to the caller.
	 */
	public void closeFinancialPeriod(CallbackObject pl) throws ServerArchipelException {
		MaintainARBalance mairb = Main.getBean(MaintainARBalance.class);
		try {
			mairb.initialize();
			mairb.closeFinancialPeriod(pl);
			Transaction.commit();
		} catch (ProcessCancelledException e) {
			// cancelled: nothing is committed
		}
	}

	/**
	 * As with closing, the commit happens only when the reopen is not cancelled.
	 */
	public void reopenFinancialPeriod(CallbackObject pl, long arBalanceID) throws ServerArchipelException {
		MaintainARBalance mairb = Main.getBean(MaintainARBalance.class);
		try {
			mairb.initialize();
			mairb.reopenFinancialPeriod(pl, arBalanceID);
			Transaction.commit();
		} catch (ProcessCancelledException e) {
			// cancelled: nothing is committed
		}
	}

	public PackingNote getPackingNoteForSpecialOrder(long packingNoteID) throws ServerArchipelException {
		PackingNote packingNote = new PackingNote(packingNoteID);

		// load the packing note
		pdPackingNote.load(packingNote);

		// load all the lines of the packing note
		ArrayList pnlLines = pdPackingNoteLine.loadAll(packingNote.getID());

		// Returns null unless the note has invoice status 2 and the billing service accepts its
		// lines; only then is the first line read, so an empty line list must already have been
		// rejected by checkInvoiceHeader before get(0) is reached.
		if (packingNote.getInvoiceStatus() == 2 && billingService.checkInvoiceHeader(pnlLines)) {
			// get the first package note line
			PackingNoteLine pnLine = (PackingNoteLine) pnlLines.get(0);

			// With no linked invoice header the packing note is still returned, just without the
			// special order shortcut; callers must handle both a filled and an unfilled note.
			if (pnLine.getInvoiceHeader() != null) {
				// load the relevant data about the linked invoice header
				InvoiceHeader invoiceHeader = (InvoiceHeader) billingService
						.getInvoiceHeader(pnLine.getInvoiceHeader().getID());
				// The header is marked special before its extra info is loaded.
				invoiceHeader.setSpecial(true);

				pdInvoiceHeader.getInvoiceExtraInfo(invoiceHeader);
				// its customer as invoicing reads it, and its debtor with its billing info: the form takes the order's currency from the
				// customer, the changes of its lines the customer's taxes and states and the debtor's consolidation
				pdCustomer.loadCustomerInfoForInvoice(invoiceHeader.getCustomer());
				invoiceHeader.setDebtor(invoiceHeader.getCustomer().getDebtor());

				// set the invoice header, so the special order info can be shown
				packingNote.setInvoiceHeaderShortCut(invoiceHeader);
			}

			// give back the package note (non filled or filled)
			return packingNote;
		} else {
			return null;
		}
	}

	@AbsTransactional(doCommit = true)
	public PackingNote createSpecialOrder(PackingNote packingNote, boolean updateForMinimumInvoiceAmount,
			boolean updateSpecialCharges, boolean loadAllspecialCharges) throws ServerArchipelException {

		// create a special order maintenance object
		SpecialOrderMaintenance specialOrderMaintenance = Main.getBean(SpecialOrderMaintenance.class);

		// refresh the info for the manual invoice header
		InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
		// The database info for manual invoice headers is refreshed before any special charges are
		// collected from it.
		invoiceManualMaintenance.refreshDBInfoForManualIH();

		// Requires an invoice header shortcut on the packing note; without one this throws a
		// NullPointerException.
		if (loadAllspecialCharges) {
			// set allspecialcharges for all invoice lines
			Iterator it = packingNote.getInvoiceHeaderShortCut().getInvoiceLines().iterator();
			while (it.hasNext()) {
				InvoiceLine invoiceLine = (InvoiceLine) it.next();

				invoiceLine.setAllSpecialCharges(invoiceManualMaintenance.getSpecialChargeCollection(invoiceLine));
			}
		}

		// The special order maintenance object commits its changes itself, within this committing
		// transaction.
		return specialOrderMaintenance.createSpecialOrderAndCommitChanges(packingNote, updateForMinimumInvoiceAmount,
				updateSpecialCharges);
	}

	@AbsTransactional(doCommit = true)
	public void updateSpecialOrder(PackingNote packingNote) throws ServerArchipelException {
		SpecialOrderMaintenance specialOrderMaintenance = Main.getBean(SpecialOrderMaintenance.class);

		specialOrderMaintenance.updateSpecialOrder(packingNote);
	}


	/**
	 * Each special-order change runs in a committing transaction and delegates to the
	 * SpecialOrderMaintenance bean.
	 */
	@AbsTransactional(doCommit = true)
	public InvoiceLine createSpecialOrderLine(PackingNote packingNote, InvoiceLine invoiceLine,
			boolean updateForMinimumInvoiceAmount, boolean updateSpecialCharges) throws ServerArchipelException {
		SpecialOrderMaintenance specialOrderMaintenance = Main.getBean(SpecialOrderMaintenance.class);
		return specialOrderMaintenance.createSpecialOrderLine(packingNote, invoiceLine, updateForMinimumInvoiceAmount, updateSpecialCharges);
	}

	@AbsTransactional(doCommit = true)
	public void updateSpecialOrderLine(PackingNote packingNote, InvoiceLine invoiceLine,
			boolean updateForMinimumInvoiceAmount, boolean updateSpecialCharges) throws ServerArchipelException {
		SpecialOrderMaintenance specialOrderMaintenance = Main.getBean(SpecialOrderMaintenance.class);
		specialOrderMaintenance.updateSpecialOrderLine(packingNote, invoiceLine, updateForMinimumInvoiceAmount, updateSpecialCharges);
	}

	@AbsTransactional(doCommit = true)
	public void deleteSpecialOrderLine(PackingNote packingNote, InvoiceLine invoiceLine, boolean updateSpecialCharges)
			throws ServerArchipelException {
		SpecialOrderMaintenance specialOrderMaintenance = Main.getBean(SpecialOrderMaintenance.class);
		specialOrderMaintenance.deleteSpecialOrderLine(packingNote, invoiceLine, updateSpecialCharges);
	}

	@AbsTransactional(doCommit = true)
	public PackingNote updateSpecialOrderStatus(PackingNote packingNote, String statusCode)
			throws ServerArchipelException {
		SpecialOrderMaintenance specialOrderMaintenance = Main.getBean(SpecialOrderMaintenance.class);
		specialOrderMaintenance.updateSpecialOrderStatus(packingNote, statusCode);
		// The packing note is re-read after the status change, so the caller gets the stored state
		// rather than the object it passed in.
		return getPackingNoteForSpecialOrder(packingNote.getID());
	}

	public long getSpecialOrderID(long customerID, long ldeliveryDate, String referenceNumber)
			throws ServerArchipelException {
		// The delivery date arrives as a long and is converted to a SQL date before the lookup.
		Date deliveryDate = ABSUtil.fromLongToDate(ldeliveryDate);
		SpecialOrderMaintenance specialOrderMaintenance = Main.getBean(SpecialOrderMaintenance.class);
		return specialOrderMaintenance.getSpecialOrderID(customerID, deliveryDate, referenceNumber);
	}

	@Override
	public long getMinInvoiceDate() throws ServerArchipelException {
		// The earliest invoice date is returned as a long through the same date conversion used
		// for incoming dates.
		return ABSUtil.fromDateToLong(pdInvoiceHeader.getMinInvoiceDate());
	}

	@Override
	public void printInvoices (CallbackObject pl, ArrayList invoiceIDList, boolean sortingType, boolean passIDs) throws ServerArchipelException{
		printInvoices(pl, invoiceIDList, sortingType, passIDs, null);
	}

	@Override
	public void printInvoices (CallbackObject pl, ArrayList invoiceIDList, boolean sortingType, boolean passIDs, String dialogCode) throws ServerArchipelException{
				
		// The company short name picks the invoice printer. The comparison ignores case, and any
		// name matching none of the listed codes uses the default text-file printer.
		String companyName = AppServer.getInstance().getCompanyShortName();
				
		if (CustomerCode.AMM.getCode().equalsIgnoreCase(companyName)) {
			Main.getBean(PrintAmeriPrideInvoiceToTextFile.class).printInvoices(pl, invoiceIDList, sortingType, passIDs, dialogCode);
		} else if (CustomerCode.LEE.getCode().equalsIgnoreCase(companyName)) {
			PrintInvoiceToTextFileLeef printInvoiceToTextFileLeef = Main.getBean(PrintInvoiceToTextFileLeef.class);
			// This printer is initialised before each print because it is obtained as a bean here,
			// not configured beforehand.
			printInvoiceToTextFileLeef.initialize(false, null);
			printInvoiceToTextFileLeef.printInvoices(pl, invoiceIDList, sortingType, passIDs, dialogCode);
		} else if (CustomerCode.PCO.getCode().equalsIgnoreCase(companyName)) {
			Main.getBean(PrintInvoiceToTextFileParis.class).printInvoices(pl, invoiceIDList, sortingType, passIDs, dialogCode);
		} else if (CustomerCode.UNI.getCode().equalsIgnoreCase(companyName)) {
			Main.getBean(PrintInvoiceToTextFileUnitex.class).printInvoices(pl, invoiceIDList, sortingType, passIDs, dialogCode);
		} else {
			Main.getBean(PrintInvoiceToTextFile.class).printInvoices(pl, invoiceIDList, sortingType, passIDs, dialogCode);
		}
	}

	public void printRouteSettlement(CallbackObject pl, ArrayList routeControlIDList, boolean sortingType,
			String dialogCode) throws ServerArchipelException {
		// Commit happens only after the report generator finishes. A cancelled run falls into the
		// catch and leaves the transaction uncommitted.
		try {
			RouteSettlementReportGenerator routeSettlementReportGenerator = 
					Main.getBean(RouteSettlementReportGenerator.class);
			routeSettlementReportGenerator.printRouteSettlement(pl, routeControlIDList, sortingType, dialogCode);
			Transaction.commit();
		} catch (ProcessCancelledException e) {
			// a cancelled process ends without commit
		}
	}

	public void printSoilTicket(CallbackObject pl, ArrayList soilTicketIDList, long languageID, String dialogCode)
			throws ServerArchipelException {
		
		String companyName = AppServer.getInstance().getCompanyShortName();
		
		// Soil tickets use a company-specific text-file printer for two codes. All other companies
		// get the report generator.
		if (CustomerCode.HUE.getCode().equalsIgnoreCase(companyName)) {
			Main.getBean(PrintSoilTicketToTextFileHUE.class).printSoilTicket(pl, soilTicketIDList, languageID, dialogCode);
		} else if (CustomerCode.LEE.getCode().equalsIgnoreCase(companyName)) {
			Main.getBean(PrintSoilTicketToTextFile.class).printSoilTicket(pl, soilTicketIDList, languageID, dialogCode);
		}
		else {
			SoilTicketReportGenerator soilTicketReportGenerator = Main.getBean(SoilTicketReportGenerator.class);
	        soilTicketReportGenerator.printSoilTicket(pl, soilTicketIDList, languageID, dialogCode);	
		}	
	}

	@Override
	public void printStatements(final CallbackObject pl, final ArrayList statementNumberList, final int sortingType, final boolean attachInvoices, final long printInvoiceDate, final String dialogCode) throws ServerArchipelException {
		Date printDate = ABSUtil.fromLongToDate(printInvoiceDate);
		String companyName = AppServer.getInstance().getCompanyShortName();
		
		// Only this company's statement printer receives the attach-invoices flag and the print
		// date. The default printer ignores both.
		if (CustomerCode.LEE.getCode().equalsIgnoreCase(companyName))
			Main.getBean(PrintStatementToTextFileLeef.class).printStatements(pl, statementNumberList, sortingType, attachInvoices, printDate, dialogCode);
		else
			Main.getBean(PrintStatementToTextFile.class).printStatements(pl, statementNumberList, sortingType, dialogCode);
	}

	public ArrayList getAllStops(SelectionCriteria sc, boolean minimalInfo, long deliveredForRcID, boolean isToBeDeliveredStop) throws ServerArchipelException{
		return pdStop.getCollection(sc, minimalInfo, deliveredForRcID, isToBeDeliveredStop);
	}

	public ArrayList<Stop> getAllStopsForMaps(SelectionCriteria sc, long deliveredForRcID, boolean isSettlementActive)  throws ServerArchipelException{
		// Stops are loaded with minimal information. The settlement flag is passed in the position
		// used by getAllStops for the to-be-delivered flag.
		ArrayList<StopVO> stopsList = (ArrayList<StopVO>)pdStop.getCollection(sc, true, deliveredForRcID, isSettlementActive);
		return pdStop.getStopsForMaps(stopsList);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void createSoilTickets(CallbackObject pl, ArrayList routeControls, String dialogCode) throws ServerArchipelException{
		SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = Main.getBean(SettlementAndSoilCountProcessing.class);
		settlementAndSoilCountProcessing.createSoilTickets(pl, routeControls, dialogCode);
	}

	public ArrayList getAllTurnoverGroupsWithSpLedgerAcc(long countryID, long marketSegmentID) throws ServerArchipelException{
		ArrayList allTurnoverGroupsWithSpLedgerAcc = new ArrayList();
		SelectionCriteria sc = new SelectionCriteria();
		// Only active turnover groups are loaded. Each one then gets the ledger accounts specific
		// to the given country and market segment.
		sc.addCondition("active", 1, "Y", 9);
		ArrayList allTurnoverGroups = pdTurnoverGroup.getCollection(sc, false);
		Iterator it = allTurnoverGroups.iterator();
		while(it.hasNext()){
			TurnoverGroup tg = (TurnoverGroup)it.next();
			tg.setLedgerAccounts(pdLedgerAcctsPerTurnovergroup.loadAllSpecific(countryID, marketSegmentID, tg.getID()));
			allTurnoverGroupsWithSpLedgerAcc.add(tg);
		}
		return allTurnoverGroupsWithSpLedgerAcc;
	}

	@AbsTransactional(doCommit = true)
	public void storeAllSpecificLedgerAccounts(ArrayList specificLedgerAccounts) throws ServerArchipelException{
		pdLedgerAcctsPerTurnovergroup.storeAllSpecific(specificLedgerAccounts);

	}

	public TurnoverGroup getTurnoverGroupWithSpLedgerAcc(long countryID, long marketSegmentID, long turnoverGroupID) throws ServerArchipelException{
		// The group is built from its ID and filled by loadInfo before its specific ledger
		// accounts are attached.
		TurnoverGroup tg = new TurnoverGroup(turnoverGroupID);
		pdTurnoverGroup.loadInfo(tg);
		tg.setLedgerAccounts(pdLedgerAcctsPerTurnovergroup.loadAllSpecific(countryID, marketSegmentID, tg.getID()));
		return tg;
	}

	@AbsTransactional(doCommit = true)
	public int cancelGeneratedInvoices(CallbackObject pl, ArrayList routeControls, String dialogCode) throws ServerArchipelException{
		// The listener is ended in the finally block, so progress and logging are closed even when
		// a ServerArchipelException aborts the loop.
		ProxyCallbackProgressListenerWithLogger proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "CancelGeneratedInvoices", getSession(), true);
		int countManualInvoices = 0;
		int cancelRedeliveryInvoice = 0;
		try {
			// A missing or unreadable setting is logged and treated as 0, so cancelling still runs
			// using the lookups by route control only.
			cancelRedeliveryInvoice = AppServer.getIntSettingValue("CANCELREDELIVERYINVOICE");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting CANCELREDELIVERYINVOICE");
			cancelRedeliveryInvoice = 0;
		}

	try{
		proxyPL.startProcess();
		Iterator it = routeControls.iterator();
		RouteControl rc;
		InvoiceHeader ih;
		// The main bar counts route controls, and the sub-bar is reset per route control to the
		// number of invoices found for it.
		proxyPL.setNoOfUnitsBar(routeControls.size());
		while(it.hasNext()) {
			rc = (RouteControl)it.next();
			pdRouteControl.loadInfo(rc);
			pdRoute.loadInfo(rc.getRoute());
			proxyPL.setMessage(getResourceBundle().getString("msgRoute_control_from_date") + " " + rc.getDrivingDate() + " " + getResourceBundle().getString("msgRoute") + " " + rc.getRoute().getRouteNumber());
			ArrayList generatedInvoices = null;
			ArrayList manualInvoices = null;
			ArrayList reDelivInvoices = null;
			// A setting of 0 selects the lookups by route control only and never loads redelivery
			// invoices. Any other value selects the lookups by route control and driving date.
			// Only positive values also load redelivery invoices, so a negative value behaves like
			// the dated lookups without redelivery.
			if (cancelRedeliveryInvoice == 0) {
				generatedInvoices = pdInvoiceHeader.getGeneratedInvoiceHeaders(rc.getID());
				manualInvoices = pdInvoiceHeader.getManualInvoiceHeaders(rc.getID());
			} else {
				generatedInvoices = pdInvoiceHeader.getGeneratedInvoiceHeaders(rc.getID(), rc.getDrivingDate(), false);
				manualInvoices = pdInvoiceHeader.getManualInvoiceHeaders(rc.getID(), rc.getDrivingDate(), false);
				if (cancelRedeliveryInvoice > 0) {
					reDelivInvoices = pdInvoiceHeader.getRedelivInvoiceHeaders(rc.getID(), rc.getDrivingDate());
				}
			}
			boolean noGeneratedInvoices = ((generatedInvoices == null) || (generatedInvoices.size() == 0));
			boolean noManualInvoices = ((manualInvoices == null) || (manualInvoices.size() == 0));
			boolean noRedeliverInvoices = ((reDelivInvoices == null) || (reDelivInvoices.size() == 0));
			// A route control with no invoices of any kind still has its status updated in the
			// else branch, so it is never left waiting on invoices that do not exist.
			if (!noGeneratedInvoices || !noManualInvoices || !noRedeliverInvoices) {
				int countInvoices = 0;
				if (!noGeneratedInvoices) {
					countInvoices += generatedInvoices.size();
				}
				if (!noManualInvoices) {
					countInvoices += manualInvoices.size();
				}
				// Only manual invoices add to the returned count. Generated and redelivery
				// invoices are counted for the progress bar alone.
				if (!noManualInvoices) {
					countManualInvoices += manualInvoices.size();
				}
				if (!noRedeliverInvoices) {
					countInvoices += reDelivInvoices.size();
				}
				// Example: 3 generated, 2 manual and 1 redelivery invoice give a sub-bar of 6.
				// Each loop below increments it once per invoice, including redelivery invoices
				// that are only skipped.
				proxyPL.setNoOfSubunitsBar(countInvoices);
				boolean error = false;
				// Manual invoices are detached from the route control rather than cancelled. A
				// failure marks the route control as in error but does not stop the remaining
				// invoices.
				for (Iterator it3 = manualInvoices.iterator(); it3.hasNext();) {
					ih = (InvoiceHeader)it3.next();
					try {
						pdInvoiceHeader.disconnectIHFromRC(ih, true);
						proxyPL.setMessage("\t" + getResourceBundle().getString("msgInvoice") + " " + ih.getInvoiceNumber() + " " + getResourceBundle().getString("msgDisconnected"));
					}
					catch(Exception e) {
						error = true;
						proxyPL.setMessage(getResourceBundle().getString("msgFailed_to_disconnect_invoice") + " " + ih.getInvoiceNumber() + " " +  e.getMessage());
						ExceptionHandlerServer.handleWithLogOnly(e, getResourceBundle().getString("msgFailed_to_disconnect_invoice"));
					}	
					proxyPL.incrementSubUnitsBar();
				}				
				
				// Generated invoices are cancelled one by one. An exception is logged and reported
				// through the listener, and the loop moves on to the next invoice.
				for (Iterator it2 = generatedInvoices.iterator(); it2.hasNext();) {
					ih = (InvoiceHeader)it2.next();
					try {		
						billingService.cancelInvoiceHeader(ih);
						proxyPL.setMessage("\t" + getResourceBundle().getString("msgInvoice") + " " + ih.getInvoiceNumber() + " " + getResourceBundle().getString("msgCancelled"));
					}
					catch(Exception e) {
						error = true;
						proxyPL.setMessage(getResourceBundle().getString("msgFailed_to_cancel_invoice") + " " + ih.getInvoiceNumber() + " " +  e.getMessage());
						//log exception; no throw, continue with next invoice
						ExceptionHandlerServer.handleWithLogOnly(e, getResourceBundle().getString("msgFailed_to_cancel_invoice"));
					}	
					proxyPL.incrementSubUnitsBar();
				}
				if (!noRedeliverInvoices && (cancelRedeliveryInvoice > 0)) {
					for (Iterator it4 = reDelivInvoices.iterator(); it4.hasNext();) {
						ih = (InvoiceHeader)it4.next();
						// A setting of 1 detaches redelivery invoices like manual ones. Any higher
						// value leaves them untouched and only reports them as skipped.
						if (cancelRedeliveryInvoice == 1) {
							try {
								
								pdInvoiceHeader.disconnectIHFromRC(ih, true);
								proxyPL.setMessage("\t" + getResourceBundle().getString("msgInvoice") + " " + ih.getInvoiceNumber() + " " + getResourceBundle().getString("msgDisconnected"));
							}
							catch(Exception e) {
								error = true;
								proxyPL.setMessage(getResourceBundle().getString("msgFailed_to_disconnect_invoice") + " " + ih.getInvoiceNumber() + " " +  e.getMessage());
								ExceptionHandlerServer.handleWithLogOnly(e, getResourceBundle().getString("msgFailed_to_disconnect_invoice"));
							}	
						}
						else {
							//the redelivery invoices are just skipped
							proxyPL.setMessage("\t" + getResourceBundle().getString("msgInvoice") + " " + ih.getInvoiceNumber() + " " + getResourceBundle().getString("msgSkipped"));
						}
						proxyPL.incrementSubUnitsBar();
					}				
				}
				// if an error occurs for one invoice the route control is not updated
				if(!error) {
					pdRouteControl.updateRouteControlAfterCancelInvoice(rc.getID());
				}				
			} else {
				proxyPL.setMessage("\t" + getResourceBundle().getString("msgNo_generated_invoices."));
				pdRouteControl.updateRouteControlAfterCancelInvoice(rc.getID());
			}
			proxyPL.incrementBar();
		}		
		// Totals are recalculated for all route controls passed in, after the loop, including
		// those left unchanged because of an invoice error.
		pdInvoiceHeader.updateRouteControlTotalAmountsFromInvoiceHeader(routeControls);
	} catch (ServerArchipelException e) {
		proxyPL.setMessage("Error: " + e.getMessage());
		ExceptionHandlerServer.handle(e);
	} finally {
		proxyPL.endProcess(getSession());
	}	
	// The result is the number of manual invoices found across all processed route controls, not
	// the number that were successfully detached.
	return countManualInvoices;
}

	public RouteStop getFirstRouteStopForRouteAndCustomer(long customerID, long routeID) throws ServerArchipelException{
		// Null is returned when the customer has no stop on the route. The depot is loaded only
		// when the route has one.
		RouteStop rs = pdRouteStop.getRouteStopForCustomerForRoute(customerID, routeID);
		if(rs != null){
			pdRouteStop.load(rs);
			if(rs.getRoute().getDepot() != null){
				pdDepot.loadInfo(rs.getRoute().getDepot());
			}
		}
		
		return rs;
	}

	@Override
	public ArrayList getConsolidatedInvoicesToPrint(CallbackObject pl, boolean onlyPrint, long linvoiceDate, long clusterID, long frequencyID, long minCustomerNumber, long maxCustomerNumber, long fromInvoiceNumber, long toInvoiceNumber, long lfromInvoiceDate, long ltoInvoiceDate, boolean excludeCustomersInCluster, long lTestInvoicesDate, boolean printInvoices, boolean includeExternalInvoices, boolean includePayByInvoices, boolean fillWeekStatistics, boolean downPaymentInvoices) throws ServerArchipelException{
		// The client callback is wrapped in a progress listener. The two extra flags passed to the
		// overload are always false from this entry point.
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		return getConsolidatedInvoicesToPrint(proxyPL, onlyPrint, linvoiceDate, clusterID, frequencyID, minCustomerNumber, maxCustomerNumber, fromInvoiceNumber, toInvoiceNumber, lfromInvoiceDate, ltoInvoiceDate, excludeCustomersInCluster, lTestInvoicesDate, printInvoices, includeExternalInvoices, includePayByInvoices, fillWeekStatistics, false, false, downPaymentInvoices);
	}


    public ArrayList getConsolidatedInvoicesToPrint(ProxyCallbackProgressListener proxyPL, boolean onlyPrint,
            long linvoiceDate, long clusterID, long frequencyID, long minCustomerNumber, long maxCustomerNumber,
            long fromInvoiceNumber, long toInvoiceNumber, long lfromInvoiceDate, long ltoInvoiceDate,
            boolean excludeCustomersInCluster, long lTestInvoicesDate, boolean printInvoices,
            boolean includeExternalInvoices, boolean includePayByInvoices, boolean fillWeekStatistics,
            boolean finalizeRevenueInvoices, boolean postRevenueToLedger,
            boolean downPaymentInvoices) throws ServerArchipelException {
        final java.sql.Date invoiceDate = ABSUtil.fromLongToDate(linvoiceDate);
        final java.sql.Date fromInvoiceDate = ABSUtil.fromLongToDate(lfromInvoiceDate);
        final java.sql.Date toInvoiceDate = ABSUtil.fromLongToDate(ltoInvoiceDate);
        final java.sql.Date testInvoicesDate = ABSUtil.fromLongToDate(lTestInvoicesDate);

        final InvoiceConsolidatedGenerator invGenerator = Main.getBean(InvoiceConsolidatedGenerator.class);

        invGenerator.initializeInvoiceLineTypes();
        if (!onlyPrint) {
            final ArrayList genInvoices = invGenerator.generateInvoices(proxyPL, invoiceDate, clusterID, frequencyID,
                    minCustomerNumber, maxCustomerNumber, excludeCustomersInCluster, testInvoicesDate, printInvoices,
                    includeExternalInvoices,
                    includePayByInvoices, finalizeRevenueInvoices, postRevenueToLedger, fillWeekStatistics,
                    downPaymentInvoices);
            if (fillWeekStatistics && finalizeRevenueInvoices && genInvoices != null && genInvoices.size() > 0) {
                self(this).fillWeekStatistics(
                        genInvoices,
                        finalizeRevenueInvoices);
            }
            return genInvoices;
        }
        if (!printInvoices) {
            return null;
        }

        try {
            if (!proxyPL.isProcessStarted()) {
                proxyPL.startProcess();
            }
            invGenerator.writeSelections(proxyPL, invoiceDate, clusterID, frequencyID, minCustomerNumber,
                    maxCustomerNumber, fromInvoiceNumber, toInvoiceNumber, fromInvoiceDate, toInvoiceDate);

            proxyPL.setMessage(getResourceBundle().getString("msgFindInvoices"));
            proxyPL.setNoOfUnitsBar(1);
            final ArrayList data = pdInvoiceHeader.getConsolidatedInvoicesToPrint(invoiceDate, clusterID, frequencyID,
                    minCustomerNumber, maxCustomerNumber,
                    fromInvoiceNumber, toInvoiceNumber, fromInvoiceDate, toInvoiceDate,
                    AppServer.getInstance().getStatusID("IN", "2", getSession().getLocale()),
                    excludeCustomersInCluster, includeExternalInvoices,
                    includePayByInvoices,
                    finalizeRevenueInvoices);
            proxyPL.incrementBar();
            if (data == null || data.size() == 0) {
                proxyPL.setMessage(getResourceBundle().getString("msgNoInvoiceFound"));
            }

            return data;
        } finally {
            if (proxyPL != null && !finalizeRevenueInvoices) {
                proxyPL.endProcess(getSession());
            }
        }
    }

    public ArrayList getConsolidatedInvoices(long linvoiceDate, long clusterID, long frequencyID, long minCustomerNumber,
            long maxCustomerNumber, long fromInvoiceNumber, long toInvoiceNumber,
            long lfromInvoiceDate, long ltoInvoiceDate,
            boolean excludeCustomersInCluster, boolean includeExternalInvoices,
            boolean includePayByInvoices, boolean finalizeRevenueInvoices,
            boolean emailInvoiceProcess, long invoiceBusinessUnitId) throws ServerArchipelException {
        final java.sql.Date fromInvoiceDate = ABSUtil.fromLongToDate(lfromInvoiceDate);
        final java.sql.Date toInvoiceDate = ABSUtil.fromLongToDate(ltoInvoiceDate);
        final java.sql.Date invoiceDate = ABSUtil.fromLongToDate(linvoiceDate);
        ArrayList data = null;
        data = pdInvoiceHeader.getConsolidatedInvoicesToPrint(invoiceDate, clusterID, frequencyID, minCustomerNumber,
                maxCustomerNumber,
                fromInvoiceNumber, toInvoiceNumber, fromInvoiceDate, toInvoiceDate,
                AppServer.getInstance().getStatusID("IN", "2", getSession().getLocale()),
                excludeCustomersInCluster, includeExternalInvoices, includePayByInvoices,
                finalizeRevenueInvoices, emailInvoiceProcess, invoiceBusinessUnitId);
        return data;
    }

    @AbsTransactional(doCommit = true)
    public void cancelMiscellaneousCharge(long id) throws ServerArchipelException {
        pdMiscellaneousCharge.updateColumn("MISCELLANEOUSCHARGE", "CHARGESTATUS", id, Integer.valueOf(1));
    }

    public PersistentObject getSoilCount(long id, boolean loadCirculatingInventory, boolean fromSoilCountEntryPerConsPoint,
                                         boolean calledFromCleanroomBatch, long washingProcessID,
                                         long cleanroomBatchID) throws ServerArchipelException {
        final SoilCount obj = new SoilCount(id);
        pdSoilCount.loadInfo(obj);
        SelectionCriteria sc = new SelectionCriteria();
        if (fromSoilCountEntryPerConsPoint) {
            sc.addCondition("fromSoilCountEntryPerCons", -1, Long.valueOf(obj.getDistributionPoint().getID()), -1);
        }
        final ArrayList allLines = pdSoilCountLine.loadAll(sc,
                obj.getID(), true, -1L, obj.getDistributionPoint().getID(),
                obj.getCountDate(), false, calledFromCleanroomBatch, washingProcessID, cleanroomBatchID);
        obj.setAllSoilLines(allLines);

        return obj;
    }

    public ArrayList getProductsForSoilCount(long customerID, long ldate) throws ServerArchipelException {

        return pdProductListPerCustomer.getProductsForSoilCount(customerID, ABSUtil.fromLongToDate(ldate),
                billingService.hasInternalCalcModule());
    }

    public ArrayList getSizesForSoilCount(long customerID, long ldate, long productID) throws ServerArchipelException {
        return pdProductListPerCustomer.getSizesForSoilCount(customerID, ABSUtil.fromLongToDate(ldate), productID);
    }

    public ArrayList getProductsForSoilCountFromWashPriceTable(long customerID,
            long ldate) throws ServerArchipelException {
        return pdProductListPerCustomer.getProductsForSoilCountFromWashPriceTable(customerID,
                ABSUtil.fromLongToDate(ldate), billingService.hasInternalCalcModule());
    }

    public ArrayList getSizesForSoilCountFromWashPriceTable(long customerID, long ldate,
            long productID) throws ServerArchipelException {
        return pdProductListPerCustomer.getSizesForSoilCountFromWashPriceTable(customerID,
                ABSUtil.fromLongToDate(ldate), productID);
    }

    public SoilCount getSoilCount(long dipID, long customerID, long ldate, boolean loadCirculatingInventory) throws ServerArchipelException {
        String companyShortName = AppServer.getInstance().getCompanyShortName();
        if (companyShortName == null) {
            companyShortName = "";
        }
        final boolean isBDE = CustomerCode.BDE.getCode().equalsIgnoreCase(companyShortName);
        final SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = Main.getBean(
                SettlementAndSoilCountProcessing.class);
        return settlementAndSoilCountProcessing.getSoilCount(dipID, customerID, ldate, loadCirculatingInventory, isBDE);
    }

    @AbsTransactional(doCommit = true)
    public SoilCount getOrCreateSoilCountForBagTagScan(long bagTagID, long distributionPointID) throws ServerArchipelException {
        return pdSoilCount.getOrCreateSoilCountForBagTagScan(bagTagID, distributionPointID);
    }

    @AbsTransactional(doCommit = true)
    public long getOrCreateSoilCount(SoilCount soilCount) throws ServerArchipelException {
        long id = pdSoilCount.getUnique(soilCount);
        if (id <= 0) {
            id = pdSoilCount.create(soilCount);
        }
        return id;
    }

    @AbsTransactional(doCommit = true)
    public void updateAndProcessSoilCountLinesForTs(SoilCount soilCount) throws ServerArchipelException {
        if (soilCount == null) {
            return;
        }
        for (final Iterator it = soilCount.getAllSoilLines().iterator(); it.hasNext();) {
            final SoilCountLine scl = (SoilCountLine) it.next();
            if (scl.getDbFlag() == 'I') {
                scl.setID(pdSoilCountLine.create(scl));
            }
            if (scl.getCounted() > 0) {
                pdSoilCountLine.updateSoilCountLine(scl.getID(), 3, scl.getCounted());
            }
            if (scl.getAbused() > 0) {
                pdSoilCountLine.updateSoilCountLine(scl.getID(), 4, scl.getAbused());
            }
        }
        for (final Iterator ite = soilCount.getAllSoilLines().iterator(); ite.hasNext();) {
            final SoilLine stl = (SoilLine) ite.next();
            if (stl.getCountKeyPad() == -999) {
                stl.setCountKeyPad(stl.getCounted());
            } else if (stl.getCounted() != -999) {
                stl.setCountKeyPad(stl.getCountKeyPad()
                        + stl.getCounted());
            }
            if (stl.getCountAbused() == -999) {
                stl.setCountAbused(stl.getAbused());
            } else {
                stl.setCountAbused(stl.getCountAbused()
                        + stl.getAbused());
            }
            stl.setDbFlag('U');
        }
        billingService.processCompleteSoilCount(soilCount, false, false, -1L, null, -1L);
    }

    @AbsTransactional(doCommit = true)
    public void updateAndProcessSoilCountLinesForTsBagTag(SoilCount soilCount, long customerID) throws ServerArchipelException {
        billingService.calculateSoilCountLines(soilCount, customerID);
        billingService.processCompleteSoilCountBagTag(soilCount, customerID);
    }

    @AbsTransactional(doCommit = true)
    public void updateSoilCountLinesForTsBagTag(SoilCount soilCount, long customerID) throws ServerArchipelException {
        billingService.calculateSoilCountLines(soilCount, customerID);
        pdSoilCountLine.storeAll(soilCount.getID(), soilCount.getAllSoilLines());
        pdBagTag.updateSortedBagTag(soilCount.getBagTag().getID());
        pdStop.processScanBagTag(soilCount.getBagTag().getID());
        final RouteControl rc = pdBagTag.getBagTagRouteControl(soilCount.getBagTag().getID());
        if (rc != null) {
            pdRouteControl.updateColumn("ROUTECONTROL", "SOILCOUNTSTATUS", rc.getID(), Integer.valueOf(2));
        }
    }

    @AbsTransactional(doCommit = true)
    public SoilCountLine updateSoilCountLine(long slID, int col, int qty) throws ServerArchipelException {
        return pdSoilCountLine.updateSoilCountLine(slID, col, qty);
    }

    @AbsTransactional(doCommit = true)
    public long addSoilCountLine(PersistentObject obj, boolean createContactRecord,
            boolean createSoilCountRecord) throws ServerArchipelException {
        if (!(createContactRecord || createSoilCountRecord)) {
            return genericCreate(obj);
        }
        SoilCountLine scl = (SoilCountLine) obj;
        long id = -1;
        if (createSoilCountRecord && (scl.getSoilCount().getID() <= 0)) {
            final SoilCount soilCount = scl.getSoilCount();
            long scID = pdSoilCount.getUnique(soilCount);
            if (scID <= 0) {
                scID = pdSoilCount.create(soilCount);
            }
            soilCount.setID(scID);
            scl.setSoilCount(soilCount);
        }
        id = pdSoilCountLine.create(scl);
        scl.setID(id);
        if (createContactRecord) {
            final int qty = scl.getCountKeyPad();
            final BusinessUnit bu = getSession().getCurrentBusinessUnit();

            boolean hasCMgr = AppServer.getInstance().hasModule("CONTACTMANAGER");

            Language lg = null;
            if (bu.getPlant() != null) {
                lg = bu.getPlant().getLanguage();
            }
            pdBusinessUnit.loadInfo(bu);
            if (bu.getPlant().getLanguage() == null) {
                bu.getPlant().setLanguage(lg);
            }

            if (hasCMgr && (bu.getCreateContactCOG() == 1 || bu.getCreateContactCOG() == 3)) {
                scl = pdSoilCountLine.getLineForContactManager(id);
                final ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(
                        scl.getSoilCount().getCountDate(),
                        scl.getSoilCount().getDistributionPoint().getDepartment().getCustomer().getID(),
                        scl.getProduct().getID(),
                        scl.getSizeDefinition().getID(),
                        scl.getFinishingMethod().getID(), -1, false);
                if (plpc == null) {
                    billingService.createContactForSoilCount(bu, scl.getSoilCount().getDistributionPoint(),
                            scl.getSoilCount().getCountDate(), scl.getProduct().getCode(),
                            scl.getSizeDefinition().getCode(),
                            scl.getFinishingMethod().getCode(), qty, 0);
                }
            }
        }
        return id;
    }

    @AbsTransactional(doCommit = true)
    public void updateRoutesReadyForMarkedTransfer(ArrayList routes, int option,
            boolean packingNoteObligated) throws ServerArchipelException {
        for (final Iterator it = routes.iterator(); it.hasNext();) {
            final RouteControl rc = (RouteControl) it.next();
            pdRouteControl.updateMarkTransfer(rc.getID(), option, packingNoteObligated, rc.hasOnlyPickStops());
        }
    }

    @AbsTransactional(doCommit = true)
    public ArrayList moveStops(ArrayList stops, long ldestDate, Route destRoute,
            int originalRoutPackingStatus, long originalRCDrivingDate,
            long sourceStockroomLocID, long targetStockroomLocID) throws ServerArchipelException {
        final java.sql.Date destDate = ABSUtil.fromLongToDate(ldestDate);
        boolean hasWashRoom = false;
        boolean hasPWBBasis = false;
        int sysSettingDeliveryDateDetermination = 0;
        int ssDelVarDateDetermination = 0;
        boolean ssPWBScanByRoute = false;
        ArrayList pnIDs = new ArrayList();
        ArrayList woIDs = new ArrayList();
        final ArrayList idS = new ArrayList(2);
        hasWashRoom = AppServer.getInstance().hasModule("WASHROOM");
        hasPWBBasis = AppServer.getInstance().hasModule("PWBBASIS");
        sysSettingDeliveryDateDetermination = AppServer.getIntSettingValue(
                "DELIVERYDETERMINATION");
        ssDelVarDateDetermination = AppServer.getIntSettingValue("DELVARDATEDETERMINATION");
        ssPWBScanByRoute = AppServer.getBooleanSettingValue("PWBSCANBYROUTE");
        final RouteControl rc = pdRouteControl.getRouteControlForRouteAndDate(destRoute.getID(),
                destDate);
        Stop newStop;
        RouteControl originalRC = null;
        // Vse zaustavitve se vedno premikajo na istega destRoute (tako tudi ob
        // transferu), zato uporabim isti RouteControl pri transferu
        for (final Iterator it = stops.iterator(); it.hasNext();) {
            final Stop stop = (Stop) it.next();
            if (originalRC == null) {
                originalRC = stop.getRouteControl();
                originalRC.setPackingstatus(originalRoutPackingStatus);
                originalRC.setDrivingDate(ABSUtil.fromLongToDate(originalRCDrivingDate));
            }

            newStop = (Stop) stop.makeCopy();
            newStop.setStatus(3); // NEW

            newStop.setRouteControl(rc);

            // tretje potem "autonumber" updatea numer1
            newStop.setStopNumber(0);
            newStop.setArrivalTime(null);
            newStop.setDepartureTime(null);
            newStop.setReasonCode(null);
            newStop.setEmailStatusCNTUsageRpt(0);
            newStop.setID(pdStop.create(newStop));
            stop.setMoveToStop(newStop);
            stop.setStatus(2); // Move to
            pdStop.store(stop);
            pdStraightEvenReturn.updateRecordsForMoveStop(stop.getID(),
                    newStop.getID());
            final ArrayList<Long> packingNotesUpdated = pdDeliveryHistory.updateDeliveryHistoryForRouteStop(stop.getID(), destDate);
            if (hasWashRoom) {
                pnIDs = pdPackingNote.getPackingNotesToMove(stop.getID());
                woIDs = pdWorkOrder.updateMountingAndSalesOrdersToMove(stop.getRouteControl().getID(),
                        stop.getID(), rc, newStop.getID());
            }
            pdDeliveryVariations.updateProcessedDeliveryVariationsForMoveStop(stop.getID(), destDate);
            pdPackingNote.updatePackingNotesForMoveStop(stop.getID(),
                    newStop.getID(), rc, 0, destDate);
            pdDeliveryScan.updateDeliveryScansForCancelOrMoveStop(
                    stop.getID(), rc.getID());

            if (hasPWBBasis && ssPWBScanByRoute) {
                pdClientDeliveryNote.updateClientDeliveryNotesForMoveStop(stop.getID(),
                        newStop.getID(), rc, 0, destDate);
            }

            if (sysSettingDeliveryDateDetermination == 1) {
                // pobrise stare zapise scannanih predmetov
                pdUniqueItemRoute.updateUniqueItemsForCancelOrMoveStop(stop.getID(), true,
                        rc.getRoute().getID(), newStop.getID(), rc.getDrivingDate(), true);
                // doda nove zape predmeta
                pdUniqueItemRoute.updateUniqueItemsForMoveStop(stop.getID(), -1L, rc.getRoute().getID(),
                        newStop.getID(), rc.getDrivingDate());
                if (packingNotesUpdated != null) {
                    for (final Long pnId : packingNotesUpdated) {
                        pdUniqueItemRoute.updateUniqueItemsForMoveStop(stop.getID(), pnId, rc.getRoute().getID(),
                                newStop.getID(), rc.getDrivingDate());
                    }
                }
            }
            if ((ssDelVarDateDetermination == 1)
                    && (ABSUtil.compareSQLDates(originalRC.getDrivingDate(), destDate)
                    != 0)) {
                pdDeliveryVariations.updateNotProcessedDeliveryVariationsForMoveStop(stop.getID(),
                        destDate, originalRC.getDrivingDate());
            }
            if (AppServer.getInstance().hasModule("BAGTAGS")) {
                pdBagTag.updateBagTagsForMoveStop(stop, newStop);
            }
        }

        // Packing status of the destination and of the original route control
        boolean updateRouteControl = false;
        final DTORouteControlPackingStatus dtoPackingStatus = pdRouteControl.updateRouteControlPackingStatus(rc);
        if ((originalRC != null) && (originalRC.getPackingstatus() == 2) && (dtoPackingStatus != null)) {
            if (((dtoPackingStatus.getPackingStatusAfterUpdate() == 1)
                    || (dtoPackingStatus.getPackingStatusAfterUpdate() == -1))) {
                if ((dtoPackingStatus.getCountStatusInProgress() + dtoPackingStatus.getCountStatusProcessed())
                        == 0) {
                    updateRouteControl = true;
                }
            }
        }
        if (updateRouteControl) {
            pdRouteControl.updateColumn("ROUTECONTROL", "PACKINGSTATUS", rc.getID(), Integer.valueOf(2), 2);
        }
        if (originalRC != null) {
            pdRouteControl.updatePackingStatusForRouteControlAfterMovedIN_OUT_CANCEL_Stop(originalRC,
                    false);
        }
        idS.add(0, pnIDs);
        idS.add(1, woIDs);
        if (hasWashRoom && (idS != null) && (idS.size() > 0)) {
            for (final Iterator itWo = woIDs.iterator(); itWo.hasNext();) {
                final ArrayList woData = (ArrayList) itWo.next();
                final long woID = ((Long) woData.get(0)).longValue();
                final int origin = ((Integer) woData.get(1)).intValue();
                billingService
                        .processWorkOrderToMove(woID, origin, sourceStockroomLocID, targetStockroomLocID, false,
                                destDate);
                // POSEBEJ COMMITAM NASLEDNJU POSAMEZNO WORK ORDER TASKO
                Transaction.commit();
            }
            for (final Iterator itPn = pnIDs.iterator(); itPn.hasNext();) {
                final long woID = ((Long) itPn.next()).longValue();
                billingService.processWorkOrderToMove(woID, 90, sourceStockroomLocID, targetStockroomLocID, true,
                        destDate);
                // POSEBEJ COMMITAM NASLEDNJO POSAMEZNO PACKING NOTE TASKO
                Transaction.commit();
            }
        }
        return idS;
    }


	@AbsTransactional(doCommit=true)
	public void cancelStop(long stopID, boolean reactivateStop) throws ServerArchipelException {
		billingService.cancelStop(stopID, reactivateStop);
	}

	// Cancel multiple bring stops with no delivery
	@AbsTransactional(doCommit=true)
	public ArrayList cancelBringStopNoDelivery(ArrayList routeControlList, String msgStop, String msgForCustomer, String msg, int settingActionForBringStops) throws ServerArchipelException {
		ArrayList list = new ArrayList();
		// Setting value 1 is passed on as a flag to the query. Any other value selects with the
		// flag false.
		ArrayList stopList = pdRouteStop.getStopsSatusBring(routeControlList, settingActionForBringStops == 1);
		for (Object aStopList : stopList) {
			Stop stop = (Stop) aStopList;
			// Only stops without work orders or packing notes are collected. Stops that have them
			// are left untouched.
			boolean existStop = pdWorkOrder.existWorkOrdersAndPackNotesForCancelStop(stop);
			if (!existStop) {
				// Setting 3 only logs a warning per stop to the database. The stops are returned
				// to the caller and are not changed.
				if (settingActionForBringStops == 3) {
					String msgWarning = msgStop + " " + stop.getStopNumber() + " " + msgForCustomer + " " + stop.getCustomer().getNumber() + " " + msg;
					ExceptionHandlerServer.writeMessageToDatabase(2, getSession().getSysUserProfile().getName(), msgWarning, null, null, null);
				}
				list.add(stop);
			}
		}
		// Setting 1 cancels the collected stops and setting 2 deletes them. In both cases null is
		// returned. Other settings return the collected list, which may be empty.
		if (settingActionForBringStops == 1 || settingActionForBringStops == 2) {
			if (list != null && list.size() > 0) {
				cancelOrDeleteStop(list, settingActionForBringStops == 1);
				list = null;
			}
		}
		return list;
	}

	@AbsTransactional(doCommit=true)
	public void cancelOrDeleteStop(ArrayList stopList, boolean cancelOrDelete) throws ServerArchipelException  {
		int sysSettingDeliveryDateDetermination = AppServer.getIntSettingValue("DELIVERYDETERMINATION");
		boolean hasPWBBasis = AppServer.getInstance().hasModule("PWBBASIS");
		boolean ssPWBScanByRoute = AppServer.getBooleanSettingValue("PWBSCANBYROUTE");
		// Dependent records are updated before the stops themselves change status or are removed.
		pdStraightEvenReturn.updateRecordsForCancelStop(stopList);
		pdPackingNote.updatePackingNotesForCancelStop(stopList);
		pdDeliveryScan.updateDeliveryScansForCancelOrMoveStop(stopList, -1);
		// Client delivery notes are only touched when the PWBBASIS module is present and PWB
		// scanning by route is enabled.
		if (hasPWBBasis && ssPWBScanByRoute) {
			pdClientDeliveryNote.updateClientDeliveryNotesForCancelStop(stopList);
		}
		// Unique item routes are only updated when delivery date determination is setting 1.
		if (sysSettingDeliveryDateDetermination == 1) 
			pdUniqueItemRoute.updateUniqueItemsForCancelOrMoveStop(stopList, false, -1, -1, null, false);	
		pdWorkOrder.updateWorkOrdersForCancelStop(stopList);
		// true only sets the stop status to 1. false also clears contacts, invoice headers, proof
		// of visit history and soil ticket links before the stops are removed.
		if (cancelOrDelete) {
			pdStop.updateStopsStatus(stopList, 1);
		} else {
			pdContact.updateContactForCancelStop(stopList);
			pdInvoiceHeader.updateInvoiceHeaderForCancelStop(stopList);
			pdProofOfVisitHistory.updateProofOfVisitForCancelStop(stopList);
			pdStop.unlinkFromStop(stopList, "SOILTICKET");
			pdStop.removeStops(stopList);
		}
	}

	@AbsTransactional(doCommit=true)
	public void reactivateStop(long stopID , long ldrivingDate) throws ServerArchipelException {
		Date drivingDate = ABSUtil.fromLongToDate(ldrivingDate);
		Stop stop = new Stop(stopID);
		pdStop.loadInfo(stop);
		// Status 0 is the active state that the stop returns to.
		stop.setStatus(0);
		pdStop.store(stop);
		//load routestop and routecontrol
		if (stop.getRouteStop() != null){
			pdRouteStop.loadInfo(stop.getRouteStop());
		}
		pdRouteControl.loadInfo(stop.getRouteControl());
		//update the straight even return records for the stop
		pdStraightEvenReturn.updateRecordsForStop(stop.getCustomer().getID(), drivingDate, stop.getID(), stop.getDeliveryPoint(), stop.getRouteControl().getPlant().getID());
	}

	@AbsTransactional(doCommit=true)
	public void autoOrderStops(ArrayList stops) throws ServerArchipelException {
		int i, j;
		Stop stop1, stop2;
		
		// Sorts by current stop number so stops numbered 0 come first and the rest keep their
		// existing relative order.
		Collections.sort(stops, new StopComparator());
		
		if (stops != null && stops.size() != 0) {
			// Move stops without a number behind the last stop of the same customer,
			// preferably one with the same delivery point.
			for (i=0; i<stops.size(); i++) {
				stop1 = (Stop)stops.get(i);
				if (stop1.getStopNumber() == 0) {
					int found = 0;
					// A missing delivery point counts as 0, so two stops without delivery points
					// are treated as having the same delivery point.
					long dp1 = 0;
					long dp2 = 0;
					if (stop1.getDeliveryPoint() != null)
						dp1 = stop1.getDeliveryPoint().getID();
					// Scans from the end towards i. A customer-only match is kept only while
					// nothing has been found, so it ends up as the highest such index. Every
					// customer-and-delivery-point match overwrites the result, so the lowest such
					// index above i wins.
					for (j=(stops.size() - 1); j>i; j--) {
						stop2 = (Stop)stops.get(j);
						// dp2 is not reset per iteration, so a stop without a delivery point keeps
						// the value of the previously scanned stop.
						if (stop2.getDeliveryPoint() != null)
							dp2 = stop2.getDeliveryPoint().getID();
						if (stop1.getCustomer().getID() == stop2.getCustomer().getID() && dp1 == dp2) {
							found = (j + 1);
						}
						else if (stop1.getCustomer().getID() == stop2.getCustomer().getID() && found == 0) {
							found = (j + 1);
						}
					}
					// found is the index just after the matching stop. Inserting there first and
					// then removing index i, which is always lower, leaves stop1 directly behind
					// the match.
					if (found > 0) {
						// A non-zero number keeps the moved stop from being picked up again when
						// the loop reaches its new position.
						stop1.setStopNumber(-1);
						stops.add(found, stop1);
						stops.remove(i);
						// The element that shifted into index i has not been checked yet.
						i--;
					}
				}
			}
			
			Iterator it = stops.iterator();
			j=0;
			while (it.hasNext()) {
				Stop stop = (Stop) it.next();
					
				// Number the stops in steps of 5, starting with 1
				stop.setStopNumber(Math.max(1, j * 5));
				pdStop.store(stop);
				// Packing notes, client delivery notes and work orders carry a copy of the stop
				// number, so they are updated along with the stop.
				pdPackingNote.updatePackingNotesForStopNumber(stop.getID(), stop.getStopNumber());
				pdClientDeliveryNote.updateClientDeliveryNotesForStopNumber(stop.getID(), stop.getStopNumber());
				pdWorkOrder.updateWorkOrderForStopNumber(stop.getID(), stop.getStopNumber());
				j++;
			}
		}
	}

	/**
	 * Orders stops by stop number in ascending order. Equal numbers compare as 0.
	 */
	private static class StopComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			Stop stop1 = (Stop) o1;
			Stop stop2 = (Stop) o2;
			if (stop1.getStopNumber() > stop2.getStopNumber())
				return 1;
			else if (stop1.getStopNumber() < stop2.getStopNumber())
				return -1;
			else
				return 0;
		}
	}

	@AbsTransactional(doCommit=true)
	public void swapStops(Stop stop1, Stop stop2) throws ServerArchipelException {
		// Both stops, together with the records that copy their numbers, are written inside one
		// committing transaction.
		try {
			int stopnr1 = stop1.getStopNumber();
			int stopnr2 = stop2.getStopNumber();

			stop1.setStopNumber(stopnr2);
			pdStop.store(stop1);
			pdPackingNote.updatePackingNotesForStopNumber(stop1.getID(), stopnr2);
			pdClientDeliveryNote.updateClientDeliveryNotesForStopNumber(stop1.getID(), stopnr2);
			pdWorkOrder.updateWorkOrderForStopNumber(stop1.getID(), stopnr2);

			stop2.setStopNumber(stopnr1);
			pdStop.store(stop2);
			pdPackingNote.updatePackingNotesForStopNumber(stop2.getID(), stopnr1);
			pdClientDeliveryNote.updateClientDeliveryNotesForStopNumber(stop2.getID(), stopnr1);
			pdWorkOrder.updateWorkOrderForStopNumber(stop2.getID(), stopnr1);
		} catch (RecordChangedException ex) {
			// The lock conflict is rethrown with a localized message but keeps the original update
			// info.
			throw new RecordChangedException(ex.getPOUpdateInfo(), getResourceBundle().getString("Stop_is_locked"));
		}
	}

	/**
	 * Returns null when the customer has no route stop on the visit date. Returns a RouteStop with
	 * ID 0 when a stop with status 1 or 2 already exists. Returns a RouteStop with ID -1 when
	 * stops without a route stop (ID -1) exist. Returns the route stop itself when it has no
	 * stops, and null otherwise.
	 */
	public RouteStop getFirstRouteStopWithoutStop(long routeControlID, long visitDate, long customerID, long deliveryPointID, long routeID) throws ServerArchipelException {
		RouteStop emptyRs = null;
		DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
		RouteStop routeStop = deliverySchemesProcedures.getRouteStopForCustomer(ABSUtil.fromLongToDate(visitDate), customerID, deliveryPointID,  routeID);
		if (routeStop == null)
			return null;
		
		ArrayList stops = pdStop.getStopsPerRouteStop(routeStop.getID(), routeControlID, customerID);
		if (stops == null || stops.size() == 0) {
			emptyRs = routeStop;
		} else {
			for (Object stop : stops) {
				if (((Stop) stop).getStatus() == 1 || ((Stop) stop).getStatus() == 2) {
					// There is already an active stop
					return new RouteStop(0L);
				}
			}
		}

		// If the route stop already has stops, check if there already exists a stop with RouteStopID -1
		if (emptyRs == null) {
			stops = pdStop.getStopsPerRouteStop(-1L, routeControlID, customerID);
			if (stops != null && stops.size() > 0) {
				return new RouteStop(-1L);
			}
		}
		
		return emptyRs;
	}

	@AbsTransactional(doCommit=true)
	public void renumberStops(long routeControlID) throws ServerArchipelException {
		Stop stop;
		Iterator it;
		int prevStopNr;
		ArrayList stopsNr;
		// Stops without a number get the lowest free positive numbers, filled in list order. For
		// example, with existing numbers 1, 2 and 5, the zeros become 3, 4 and 6.
		ArrayList stops = pdStop.getCollectionToAutoOrder(routeControlID, false);
		if (stops == null || stops.size() == 0)
			return;

		it = stops.iterator();
		stopsNr = new ArrayList();
		while (it.hasNext()) {
			stop = (Stop) it.next();
			if (stop.getStopNumber() > 0) {
				stopsNr.add(Integer.valueOf(stop.getStopNumber()));
			}
		}
		
		// Give all stops with number 0 a new number that doesn't overlap with existing numbers.
		prevStopNr = 0;
		it = stops.iterator();
		while (it.hasNext()) {
			stop = (Stop) it.next();
			if (stop.getStopNumber() == 0) {
				// search for the next number that is not yet used
				prevStopNr = prevStopNr + 1;
				while (stopsNr.contains(Integer.valueOf(prevStopNr))) {
					 prevStopNr+= 1;
				}
				stop.setStopNumber(prevStopNr);
				// Adds the new number to the used set so that the next zero stop skips it.
				stopsNr.add(Integer.valueOf(prevStopNr));
				pdStop.store(stop);
				pdPackingNote.updatePackingNotesForStopNumber(stop.getID(), prevStopNr);
				pdClientDeliveryNote.updateClientDeliveryNotesForStopNumber(stop.getID(), prevStopNr);
				pdWorkOrder.updateWorkOrderForStopNumber(stop.getID(), prevStopNr);				
			}
		}
	}

	public boolean checkAppendixGarmentCharges(long invHeaderID) throws ServerArchipelException{
		return billingService.checkAppendixGarmentCharges(invHeaderID);
	}

	public ArrayList checkAppendixGarmentCharges(long invHeaderID, String languageCode) throws ServerArchipelException{
		return billingService.checkAppendixGarmentCharges(invHeaderID,languageCode);
	}

	public boolean checkAppendixToBeReturnedGarments(long customerNumber, String languageCode, long invHeaderId) throws ServerArchipelException{
		return billingService.checkAppendixToBeReturnedGarments(customerNumber, languageCode, invHeaderId);
	}

	public boolean checkAppendixInvoiceAdditions(long invHeaderID, String languageCode) throws ServerArchipelException{
		return billingService.checkAppendixInvoiceAdditions(invHeaderID, languageCode);
	}

	public void exportInvoicesToEDIFakt(CallbackObject pl, long masterAccountID, long lfromDate,  long ltoDate) throws ServerArchipelException {
		Date toDate = ABSUtil.fromLongToDate(ltoDate);
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try {
			proxyPL.startProcess();

			EDIFaktSystem ediFaktSystem = Main.getBean(EDIFaktSystem.class);
			ediFaktSystem.exportInvoicesToEDIFakt(proxyPL, masterAccountID, ABSUtil.fromLongToDate(lfromDate), toDate);
		} catch (ProcessCancelledException pce) {
			return;
		} finally {
			proxyPL.endProcess(getSession());
		}
	}

	public void exportInvoicesToEDIFaktOIO(CallbackObject pl, boolean exportedFromScheduledProcess, int ediMethod, long _fromDate, long _toDate, long minDebtorNr, long maxDebtorNr, long minPayByNr, long maxPayByNr, long minInvoiceFrequency, long maxInvoiceFrequency, String minCluster, String maxCluster) throws ServerArchipelException {
		Date fromDate = ABSUtil.fromLongToDate(_fromDate);
		Date toDate = ABSUtil.fromLongToDate(_toDate);
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try {
			proxyPL.startProcess();
			
			EDIFaktSystem ediFaktSystem = Main.getBean(EDIFaktSystem.class);
			// The scheduled-process flag is not passed on. The export receives null and -1 in
			// those positions.
			ediFaktSystem.exportInvoicesToEDIFaktOIO(proxyPL, null, ediMethod, fromDate, toDate, minDebtorNr,maxDebtorNr,minPayByNr, maxPayByNr, minInvoiceFrequency, maxInvoiceFrequency, minCluster, maxCluster, -1L);
		} catch(ProcessCancelledException pce) {
			return;
		} finally {
			proxyPL.endProcess(getSession());
		}
	}

	public void exportInvoicesToAvenance(CallbackObject pl, long masterAccountID, long lfromDate, long ltoDate) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try {
			proxyPL.startProcess();

			ExportInvoicesToAvenance exportInvoicesToAvenance = Main.getBean(ExportInvoicesToAvenance.class);
			exportInvoicesToAvenance.exportInvoicesToAvenance( proxyPL,  masterAccountID,  ABSUtil.fromLongToDate(lfromDate),  ABSUtil.fromLongToDate(ltoDate));
		} catch (ProcessCancelledException pce) {
			return;
		} finally {
			proxyPL.endProcess(getSession());
		}
	}

	public InvoiceHeader getMinSplitupInvoice(long invoiceHeaderID)throws ServerArchipelException{
		InvoiceHeader minInvoice = new InvoiceHeader(invoiceHeaderID);
		pdInvoiceHeader.loadInfo(minInvoice);
		// An invoice without a split-up code is not part of a split, so there is no minimum to
		// find.
		if(minInvoice.getSplitUpCode()==null)
			return null;
		ArrayList invoicesSplitUp = pdInvoiceHeader.getAddSplitUpInvoices(minInvoice.getID(), minInvoice.getCustomer().getID() ,
				            minInvoice.getInvoiceDate() , minInvoice.getInvoiceFrequency().getID(), minInvoice.getInvoiceBusinessUnit().getID());
		Iterator it = invoicesSplitUp.iterator();
		while(it.hasNext()){
			InvoiceHeader ih = (InvoiceHeader)it.next();
			// Keeps the split-up invoice with the lowest invoice number, starting from the
			// requested invoice.
			if(ih.getInvoiceNumber()<minInvoice.getInvoiceNumber()){
				minInvoice=ih;
			}
		}
		minInvoice = (InvoiceHeader)pdInvoiceHeader.getInvoiceInfoForExport(minInvoice);
		return minInvoice;
	}

	public ArrayList getAppendixesToPrintForInvoice(long invoiceID, boolean reprint, boolean exceptAcceptGiro)throws ServerArchipelException{
			// Appendix type 0 is used when no type is given.
			return getAppendixesToPrintForInvoice(invoiceID,0,reprint,exceptAcceptGiro);
	}

	public ArrayList getAppendixesToPrintForInvoice(long invoiceID, int appendixType, boolean reprint, boolean exceptAcceptGiro)throws ServerArchipelException{
		return pdInvoiceHeader.getAppendixesToPrintForInvoice(invoiceID, appendixType, reprint, exceptAcceptGiro);
	}

	public ArrayList getAppendixesToPrintForInvoice(long invoiceID, boolean reprint, boolean exceptAcceptGiro, boolean onlyDirect) throws ServerArchipelException{
		return pdInvoiceHeader.getAppendixesToPrintForInvoice(invoiceID, 0 ,reprint,exceptAcceptGiro, onlyDirect);	
	}

	@AbsTransactional(doCommit=true)
	public void deleteSafetyCheckPerTruck(long parentID, long safetyCheckID)throws ServerArchipelException {
		pdSafetyCheckPerTruck.removeSafetyCheckPerTruck(parentID, safetyCheckID);
	}

	public int settleCreditCardTransactions(CallbackObject pl, HashMap cctsPerRB,long buID,  String dialogCode) throws ServerArchipelException{
		int status;
		try {
			status = ProcessCreditCardTransactionsFactory.getProcessCreditCardTransaction().settleTransactions(pl, cctsPerRB, buID, null, dialogCode, null);
		} catch(ProcessCancelledException pce) {
			// A cancelled settlement is reported as status 3 instead of an exception.
			status = 3;
		}
		return status;
	}

	public ArrayList finalizeInvoice(InvoiceHeader invoiceHeader) throws ServerArchipelException{
		try{
			ArrayList result;
			ArrayList oneInvoice = new ArrayList();
			oneInvoice.add(Long.valueOf(invoiceHeader.getID()));
			InvoiceFinalization invoiceFinalization = Main.getBean(InvoiceFinalization.class);
			BusinessUnit invoiceBU = getSession().getCurrentBusinessUnit();
			// When the invoice belongs to a business unit other than the session's, that unit and
			// its plant are loaded and used for finalization.
			if(invoiceHeader.getInvoiceBusinessUnit().getID() != getSession().getCurrentBusinessUnit().getID()){
				pdBusinessUnit.loadInfo(invoiceHeader.getInvoiceBusinessUnit());
				pdPlant.loadInfo(invoiceHeader.getInvoiceBusinessUnit().getPlant());
				invoiceBU= invoiceHeader.getInvoiceBusinessUnit();
			}
			result = invoiceFinalization.finalizeInvoices(null, oneInvoice, -1L, -1L, -1L, -1L, null, true, true, false, true, null, true, false, -1L, -1L, false, false, false, false, -1L, invoiceBU, false, false, false);
			return result;
		} catch (IOException ioe){
			// An IOException is only logged, and the method then returns null.
			ExceptionHandlerServer.handleWithLogOnly(ioe, "Finalize Invoices");
		}
		return null;
	}

    @Override
    public CreditCardTransaction findCreditCardTransaction(long arTransactionID) throws ServerArchipelException {
    	try {
			return billingService.findCreditCardTransaction(arTransactionID);
		} catch (ExhaustedResultSetException e) {
			// No matching transaction results in null.
			return null;
		}
    }

	public boolean isLastGeneratedInvoice(InvoiceHeader invoiceHeader)throws ServerArchipelException{
		return  pdInvoiceHeader.isLastGeneratedInvoice(invoiceHeader);
	}

	public boolean hasSpecialInvoiceLineType(long customerID, long specialChargeID) throws ServerArchipelException {
		return pdCustomerSpecialCharge.hasSpecialInvoiceLineType(customerID,specialChargeID);
	}

	public boolean hasUnSettledInvoiceLine(String specialChargeCode) throws ServerArchipelException {
		return pdInvoiceLine.hasUnSettledInvoiceLine(specialChargeCode);
	}

	public InvoiceHeader getInvoiceHeaderByNumber (long nr) throws ServerArchipelException {
		return pdInvoiceHeader.getInvoiceHeaderByNumber(nr);
	}

	@AbsTransactional(doCommit=true)
	public void updateColumn(String tableName, String columnName, long id, Object value, int sqlType) throws ServerArchipelException {
		pdCustomer.updateColumn(tableName, columnName, id, value, sqlType);
	}

	public String writeSendInvoicesLog(CallbackObject pl, String logName, String msg, boolean sendEmail, int documentType)throws ServerArchipelException {
		return writeSendInvoicesLog(pl,logName,msg,sendEmail,documentType,false);
	}

	public String writeSendInvoicesLog(CallbackObject pl, String logName, String msg, boolean sendEmail, int documentType,boolean  addCallbackMessage)throws ServerArchipelException {
		return  EmailInvoicesProcess.writeSendInvoicesLog(pl, logName, msg, sendEmail, getSession(), documentType, addCallbackMessage);
	}

	public void sendInvoice(CallbackObject pl, String logName, long invoiceHeaderID, int documentType, boolean sendEmail) throws ServerArchipelException{
		EmailInvoicesProcess emailInvoicesProcess = Main.getBean(EmailInvoicesProcess.class);
		emailInvoicesProcess.sendInvoice(pl, logName, invoiceHeaderID, documentType, sendEmail);
	}


    public ArrayList sendAllInvoices(CallbackObject pl, String logName,
			ArrayList invoices, int documentType, boolean sendEmail, String dlgName)
			throws ServerArchipelException {
		// The three nulls are optional arguments that this entry point does not use.
		return EmailInvoicesProcess.sendAllInvoices(pl, logName, invoices, documentType,
				sendEmail, getSession(), pdInvoiceHeader, pdEmailSetting,
				pdBusinessUnit, dlgName, null, null, null, pdCustomer);
	}

    /**
     * The invoice date arrives as a long and is turned into a java.sql.Date before it goes to the
     * data layer.
     */
    public ArrayList getAddSplitUpInvoices(long invoiceHeaderID, long delToCustomerID, long linvoiceDate, long invoiceFrequencyID, long invoiceBusinessUnitID, int actionType, String statusCode, boolean checkInvoiceDate, boolean ignoreInvoiceNumberZero) throws ServerArchipelException{
        java.sql.Date invoiceDate = ABSUtil.fromLongToDate( linvoiceDate );
        return pdInvoiceHeader.getAddSplitUpInvoices(invoiceHeaderID, delToCustomerID, invoiceDate, invoiceFrequencyID, invoiceBusinessUnitID, actionType, statusCode, checkInvoiceDate, ignoreInvoiceNumberZero);
    }

    public ArrayList getAllCustomerProductTaxTurnoverDefs(long customerID, long productID) throws ServerArchipelException{
        return pdCustomerProductTaxDef.getAllCustomerProductTaxTurnoverDefs(customerID, productID);
    }

    /**
     * Deletes and inserts run in one committed transaction, so a failure part way does not leave
     * the product with its tax rows removed and only some recreated.
     */
    @AbsTransactional(doCommit=true)
    public void storeCustomerProductTaxTurnoverDefs(PersistentObject po) throws ServerArchipelException{
        CustomerProductTaxTurnoverDef cpttd = (CustomerProductTaxTurnoverDef)po;
        
        // All tax rows for this customer and product are removed first, so a tax left null on the
        // DTO ends up with no row; the five blocks below then recreate only the non-null ones.
        pdCustomerProductTaxDef.deleteCustomerProductTax(cpttd.getCustomerID(), cpttd.getProduct().getID());
        
        // tax definition types: 1 rent, 2 wash, 3 replacement, 4 sales, 5 wash COG
        if(cpttd.getRentTax()!=null){
            CustomerProductTaxDef cptd = new CustomerProductTaxDef();
            cptd.setCustomer(new Customer(cpttd.getCustomerID()));
            cptd.setProduct(cpttd.getProduct());
            cptd.setType(1);
            cptd.setTaxGroup(cpttd.getRentTax());
            pdCustomerProductTaxDef.create(cptd);
        }
        if(cpttd.getWashTax()!=null){
            CustomerProductTaxDef cptd = new CustomerProductTaxDef();
            cptd.setCustomer(new Customer(cpttd.getCustomerID()));
            cptd.setProduct(cpttd.getProduct());
            cptd.setType(2);
            cptd.setTaxGroup(cpttd.getWashTax());
            pdCustomerProductTaxDef.create(cptd);
        }
        if(cpttd.getReplacementTax()!=null){
            CustomerProductTaxDef cptd = new CustomerProductTaxDef();
            cptd.setCustomer(new Customer(cpttd.getCustomerID()));
            cptd.setProduct(cpttd.getProduct());
            cptd.setType(3);
            cptd.setTaxGroup(cpttd.getReplacementTax());
            pdCustomerProductTaxDef.create(cptd);
        }
        if(cpttd.getSalesTax()!=null){
            CustomerProductTaxDef cptd = new CustomerProductTaxDef();
            cptd.setCustomer(new Customer(cpttd.getCustomerID()));
            cptd.setProduct(cpttd.getProduct());
            cptd.setType(4);
            cptd.setTaxGroup(cpttd.getSalesTax());
            pdCustomerProductTaxDef.create(cptd);
        }
        if(cpttd.getWashCOGTax()!=null){
            CustomerProductTaxDef cptd = new CustomerProductTaxDef();
            cptd.setCustomer(new Customer(cpttd.getCustomerID()));
            cptd.setProduct(cpttd.getProduct());
            cptd.setType(5);
            cptd.setTaxGroup(cpttd.getWashCOGTax());
            pdCustomerProductTaxDef.create(cptd);
        }
        
        // The turnover groups of all five tax types are gathered into one list and applied by
        // their db flag: 'U' updates, 'D' deletes by customer, product, type and turnover group,
        // 'I' inserts. Any other flag is skipped, so unchanged rows are left as they are.
        ArrayList turnovers = new ArrayList();
        if(cpttd.getRentTurnoverGroups()!=null)
            turnovers.addAll(cpttd.getRentTurnoverGroups());
        if(cpttd.getWashTurnoverGroups()!=null)
            turnovers.addAll(cpttd.getWashTurnoverGroups());
        if(cpttd.getReplacementTurnoverGroups()!=null)
            turnovers.addAll(cpttd.getReplacementTurnoverGroups());
        if(cpttd.getSalesTurnoverGroups()!=null)
            turnovers.addAll(cpttd.getSalesTurnoverGroups());
        if(cpttd.getWashCOGTurnoverGroups()!=null)
            turnovers.addAll(cpttd.getWashCOGTurnoverGroups());
        Iterator it = turnovers.iterator();
        while(it.hasNext()){
            CustomerProductTogDef cptd =(CustomerProductTogDef)it.next();
            switch(cptd.getDbFlag()){
                case 'U':
                    pdCustomerProductTogDef.store(cptd);
                    break;
                case 'D':
                    pdCustomerProductTogDef.deleteCustomerProductTog(cptd.getCustomer().getID(), cptd.getProduct().getID(), cptd.getType(), cptd.getTurnoverGroup().getID());
                    break;
                case 'I':
                    pdCustomerProductTogDef.create(cptd);
                    break;
            }
        }
    }

    public long getNoOfCustGDefTaxChangedForProduct(long productID, long newTaxID) throws ServerArchipelException{
        return pdProduct.getNoOfCustGDefTaxChangedForProduct(productID, newTaxID);
    }

    public long getNoOfCustGDefTaxChangedForInvoiceLineType(long invLineTypeID, long newTaxID) throws ServerArchipelException{
        return pdInvoiceLineType.getNoOfCustGDefTaxChangedForInvoiceLineType(invLineTypeID, newTaxID);
    }

    public long getNoOfCustGDefTaxChangedForSpecialCharge(long specialChargeID, long newTaxID) throws ServerArchipelException{
        return pdSpecialCharge.getNoOfCustGDefTaxChangedForSpecialCharge(specialChargeID, newTaxID);
    }

    /**
     * Chooses between the old and the new turnover forecast generator using the REDESIGN property,
     * which is read again on every call.
     */
    public void generateTurnoverForecast(CallbackObject pl, int year, int fromWeekNo, int toWeekNO, boolean skip, String calledFromDialog) throws ServerArchipelException{
    	// "NO" is kept only if reading the properties file throws IOException, so an unreadable
    	// file selects the old generator. A readable file with no REDESIGN key selects the new
    	// one.
    	String propertyRedesign = "NO";
    	try {
    		propertyRedesign = ServerMgr.getRefreshedPropertiesFile().getProperty("REDESIGN", "YES");
    	}
    	catch(IOException e){
    		e.printStackTrace();
    	}
    	if ("YES".equalsIgnoreCase(propertyRedesign)) {
    		// redesign:
    		generateTurnoverForecast_New(pl, year, fromWeekNo, toWeekNO, skip, calledFromDialog);
    	} else {
    		// old way:
    		TurnoverForecastGenerator invoiceDirectGenerator = Main.getBean(TurnoverForecastGenerator.class);
    		invoiceDirectGenerator.generateTurnoverForecast(pl, this.getSession().getCurrentBusinessUnit(), new Date(System.currentTimeMillis()), year, fromWeekNo, toWeekNO, skip, calledFromDialog);
    	}
    }

    public void generateTurnoverForecast_New(CallbackObject pl, int year, int fromWeekNo, int toWeekNo, boolean skip, String calledFromDialog) throws ServerArchipelException{
    	InvoiceGeneratorTurnoverForecast invoiceGeneratorTurnoverForecast = Main.getBean(InvoiceGeneratorTurnoverForecast.class);
    	
    	InvoiceParametersForTurnoverDTO invoiceParamForTurnoverDTO = new InvoiceParametersForTurnoverDTO();
    	invoiceParamForTurnoverDTO.setCallbackobject(pl);
    	invoiceParamForTurnoverDTO.setYear(year);
    	invoiceParamForTurnoverDTO.setFromWeekNo(fromWeekNo);
    	invoiceParamForTurnoverDTO.setToWeekNo(toWeekNo);
    	invoiceParamForTurnoverDTO.setSkip(skip);
    	invoiceParamForTurnoverDTO.setBusinessUnit(this.getSession().getCurrentBusinessUnit());
    	// The forecast date is today's date, not a value derived from the year or week arguments.
    	invoiceParamForTurnoverDTO.setForecastDate(new Date(System.currentTimeMillis()));
    	invoiceParamForTurnoverDTO.setProcessingFileName("GenerateTurnoverForecast");
    	
    	// Collects every customer to invoice for the current business unit; the range 0 to
    	// 999999999999 is meant to take in all customer numbers.
    	ArrayList customers = pdCustomer.getCustomersToInvoice(-1L, 0L, 999999999999L, false, false, null, this.getSession().getCurrentBusinessUnit(), false);
		
    	invoiceGeneratorTurnoverForecast.doGenerate(customers, invoiceParamForTurnoverDTO);
    }

    public boolean hasTurnoverGroups(BusinessUnit businessUnit, int year, int fromWeek, int toWeek) throws ServerArchipelException{
        return pdTurnoverForecastHeader.hasTurnoverGroups(businessUnit, year, fromWeek, toWeek);
    }

    public PersistentObject getWeighingCategPerCustomerTaxDefinition(long weighingCategPerCustID) throws ServerArchipelException{
        WeighingCategoryPerCustomer wc = new WeighingCategoryPerCustomer(weighingCategPerCustID);
        pdWeighingCategoryPerCustomer.loadInfo(wc);
        // The true flag asks for the details of the weighing category to be loaded together with
        // the info loaded just before.
        pdWeighingCategoryPerCustomer.loadWeighingCategoryPerCustomerDetails(wc, true);
        return wc;
    }

    public ArrayList getAllCustomerSpecialChargesTaxes(long customerID) throws ServerArchipelException{
        return pdCustomerSpecialCharge.loadAll(customerID, true);
    }

    public PersistentObject getCustomerSpecialChargeAndTaxes(long customerID, long specialChargeID) throws ServerArchipelException{
        // The object is built with the special charge id and then its customer is set, so the load
        // below can find the customer's row.
        CustomerSpecialCharge csc = new CustomerSpecialCharge(specialChargeID);
        csc.setCustomer(new Customer(customerID));
        pdCustomerSpecialCharge.loadCustomerSpecialCharge(csc, true);
        return csc;
    }

    public ArrayList getCustomerInvLineTypeTaxTurnoverDef(long customerID, long invoiceLineTypeID) throws ServerArchipelException{
        return pdInvoiceLineType.getCustomerInvLineTypeTaxTurnoverDef(customerID, invoiceLineTypeID);
    }

    /**
     * Defaults isWMU to false.
     */
    public ARTransaction getLastCollectedARTransaction(long customerID) throws ServerArchipelException{
        return this.getLastCollectedARTransaction(customerID, false);
    }

    public ARTransaction getLastCollectedARTransaction(long customerID, boolean isWMU) throws ServerArchipelException{
        return billingService.getLastCollectedARTransaction(customerID, isWMU);
    }

    public ARAgingControlDTO getFinancialAggingInformation(SelectionCriteria sc) throws ServerArchipelException{
        return billingService.getFinancialAggingInformation(sc);
    }

    @AbsTransactional(doCommit = true)
    public void storeCustomerInvLineTypeTaxTurnoverDef(PersistentObject po) throws ServerArchipelException{
        CustomerInvLineTypeTaxTurnoverDef obj = (CustomerInvLineTypeTaxTurnoverDef)po;

        // Same pattern as for products: the tax definition is deleted and rewritten from the DTO,
        // while turnover groups are applied row by row by db flag.
        pdCustomerInvLineTypeTaxDef.removeCustomerInvLineTypeTaxDef(obj.getCustomer().getID(), obj.getInvLineType().getID());

        if(obj.getTax()!=null){
            pdCustomerInvLineTypeTaxDef.create(obj.getTax());
        }
        
        if(obj.getTurnovergroups()!=null){
            Iterator it = obj.getTurnovergroups().iterator();
            while(it.hasNext()){
                CustomerInvLineTypeTogDef tg = (CustomerInvLineTypeTogDef)it.next();
                switch(tg.getDbFlag()){
                    case 'U':
                        pdCustomerInvLineTypeTogDef.store(tg);
                        break;
                    case 'D':
                        // The delete keys on the parent object's customer and line type, not on
                        // the turnover group row's own fields.
                        pdCustomerInvLineTypeTogDef.removeCustomerInvLineTypeTogDef(obj.getCustomer().getID(), obj.getInvLineType().getID(), tg.getTurnoverGroup().getID());
                        break;
                    case 'I':
                        pdCustomerInvLineTypeTogDef.create(tg);
                        break;
                }
            }
        }
    }

    public void checkInvoicePrintingForWebSecurity(int invoiceType, long invoiceNumber, long webCustomerID)
            throws ServerArchipelException {
        long custID = -1;
        long payByCustID = -1;
        long arTransBillTo = -1;
        // Each lookup is caught and only logged, so one failing query does not stop the others
        // from being tried.
        try {
            custID = pdInvoiceHeader.getCustomerInvoiceByNumberAndType(invoiceType, invoiceNumber);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        try {
            payByCustID = pdInvoiceHeader.getPayByCustomerFromInvoiceNumberAndType(invoiceType, invoiceNumber);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        try {
            arTransBillTo = pdARTransaction.getARTransBillToCustID(invoiceNumber);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        // A lookup that threw leaves its id at -1, so three failed lookups end in
        // NoDataFoundException. The invoice and pay-by ids count as found only when above zero,
        // while the AR bill-to id counts already at zero.
        if (custID <= 0 && payByCustID <= 0 && arTransBillTo < 0) {
            throw new NoDataFoundException("", "");
        } else if ((custID != webCustomerID && payByCustID != webCustomerID) && arTransBillTo != webCustomerID) {
            throw new ABSSecurityException();
        }
    }

    /**
     * Older generator path, also chosen by settlement state: the direct US generator when
     * settlement is active, otherwise the EU one.
     */
    public ArrayList generateSalesNotesInvoices_OldMechanism(CallbackObject pl, ArrayList workOrders, long myDate, String calledFromDialog) throws ServerArchipelException{
        java.sql.Date date = ABSUtil.fromLongToDate(myDate);
        try {
			if(AppServer.getInstance().isSettlementActive(this.getSession()))
			{
				InvoiceDirectGenerator invoiceDirectGenerator = Main.getBean(InvoiceDirectGenerator.class);
				return invoiceDirectGenerator.generateSalesNotesDirectUSInvoices(pl, workOrders, date, calledFromDialog);
			} else {
				InvoiceGenerator invoiceGenerator = Main.getBean(InvoiceGenerator.class);
				return invoiceGenerator.generateSalesNotesDirectEUInvoices(pl, workOrders, date, calledFromDialog);
			}
		} catch (ProcessCancelledException pce) {
			// cancelled by user
			return new ArrayList();
		}
    }

    /**
     * Settlement-active sessions use the US path switched by REDESIGN, the rest use the EU path
     * switched by REDESIGN_EU; both default to the new mode if the key is missing.
     */
    public ArrayList<InvoiceHeader> generateSalesNotesInvoices(CallbackObject pl, ArrayList workOrders, long myDate, String calledFromDialog) throws ServerArchipelException {
    	try {
			if(AppServer.getInstance().isSettlementActive(this.getSession())) {
				// US:
				String propertyRedesign = ServerMgr.getRefreshedPropertiesFile().getProperty("REDESIGN", "YES");
				if ("YES".equalsIgnoreCase(propertyRedesign)) {
					// new mode:
					return generateSalesNotesInvoicesUS_New(pl, workOrders, myDate, calledFromDialog);
				} else {
					// old mode:
					return generateSalesNotesInvoices_OldMechanism(pl, workOrders, myDate, calledFromDialog);
				}
			} else {
				// EU: 
				String propertyRedesign = ServerMgr.getRefreshedPropertiesFile().getProperty("REDESIGN_EU", "YES");
				if ("YES".equalsIgnoreCase(propertyRedesign)) {
					// new mode:
					return generateSalesNotesInvoices_New(pl, workOrders, myDate, calledFromDialog);
				} else  {
					// old mode:
					return generateSalesNotesInvoices_OldMechanism(pl, workOrders, myDate, calledFromDialog);
				}
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return new ArrayList<>();
		}
    }

    public ArrayList<InvoiceHeader> generateSalesNotesInvoices_New(CallbackObject pl, ArrayList workOrders, long myDate, String calledFromDialog) throws ServerArchipelException {
    	InvoiceGeneratorSalesNoteEU invoiceGeneratorSalesNote = Main.getBean(InvoiceGeneratorSalesNoteEU.class);
    	
    	InvoiceParametersForDirectInvoiceEUDTO invoiceParamForInvoiceGenSalesNoteDTO = new InvoiceParametersForDirectInvoiceEUDTO();
    	invoiceParamForInvoiceGenSalesNoteDTO.setCallbackobject(pl);
    	invoiceParamForInvoiceGenSalesNoteDTO.setInvoiceDate(ABSUtil.fromLongToDate(myDate));
    	invoiceParamForInvoiceGenSalesNoteDTO.setProcessingFileName("CustomerSalesNoteInvoices");
    	
    	invoiceGeneratorSalesNote.doGenerate(workOrders, invoiceParamForInvoiceGenSalesNoteDTO);
    	// The EU generator keeps its results on the bean, so they are fetched after doGenerate.
    	// The US variant returns them from doGenerate itself.
    	return invoiceGeneratorSalesNote.getInvoices();
    }

    public ArrayList<InvoiceHeader> generateSalesNotesInvoicesUS_New(CallbackObject pl, ArrayList workOrders, long myDate, String calledFromDialog) throws ServerArchipelException{
    	InvoiceGeneratorSalesNoteUS invoiceGeneratorSalesNoteUS = Main.getBean(InvoiceGeneratorSalesNoteUS.class);
		
    	// The US path also uses the EU parameter DTO, and only the callback, invoice date and
    	// processing file name are set on it.
    	InvoiceParametersForDirectInvoiceEUDTO invoiceParamForInvoiceGenSalesNoteDTO = new InvoiceParametersForDirectInvoiceEUDTO();
    	invoiceParamForInvoiceGenSalesNoteDTO.setCallbackobject(pl);
    	invoiceParamForInvoiceGenSalesNoteDTO.setInvoiceDate(ABSUtil.fromLongToDate(myDate));
    	invoiceParamForInvoiceGenSalesNoteDTO.setProcessingFileName("GenerateSalesNotesInvoices");
    	
		return invoiceGeneratorSalesNoteUS.doGenerate(workOrders, invoiceParamForInvoiceGenSalesNoteDTO);
    }


	/**
	 * Builds an ARTransaction around the invoice (document type 1) or statement (type 2) with this
	 * number in the current business unit. It is used when no AR transaction row is found for
	 * remittance.
	 */
	@Override
	public PersistentObject getInvoiceHeaderStatementForRemittance(long invoiceNr, boolean invoice) throws ServerArchipelException {
		boolean debtorChanged = false;
		long id = 0;

		if (invoice) {
			id = HelperService.getIDByCode("INVOICEHEADER", "INVOICEHEADER_ID", "INVOICENUMBER",
					invoiceNr, "DOCUMENTTYPE", 1 /*invoice*/, "INVOICEBUSINESSUNIT_ID", getSession().getCurrentBusinessUnit().getID());
		} else {
			id = HelperService.getIDByCode("INVOICEHEADER", "INVOICEHEADER_ID", "INVOICENUMBER",
					invoiceNr, "DOCUMENTTYPE", 2 /*statement*/, "INVOICEBUSINESSUNIT_ID", getSession().getCurrentBusinessUnit().getID());
		}

		ARTransaction arTrans = new ARTransaction();

		InvoiceHeader obj = new InvoiceHeader(id);
		pdInvoiceHeader.loadInfo(obj);
		pdCustomer.loadInfo(obj.getDebtor());

		// A debtor without its own billing info is replaced by its bill-to customer, and that
		// customer's billing info must then exist, since a NoDataFoundException there is not
		// caught.
		CustomerBillingInfo cbi = new CustomerBillingInfo(obj.getDebtor().getID());
		try {
			pdCustomerBillingInfo.loadInfo(cbi);
		}catch(NoDataFoundException ndfe){
			cbi = null;
		}

		if (cbi == null) {
			long id_debtor = pdCustomer.getBillToCustomerID(obj.getDebtor().getID());
			obj.setDebtor(new Debtor(id_debtor));

			pdCustomer.loadInfo(obj.getDebtor());

			cbi = new CustomerBillingInfo(obj.getDebtor().getID());
			pdCustomerBillingInfo.loadInfo(cbi);

			debtorChanged = true;
		} else {
			debtorChanged = false;
		}

		// A pay-by customer overrides the debtor again, whether or not the bill-to step ran. It is
		// applied after the bill-to step, so the pay-by customer's debtor wins.
		if (cbi.getPayByCustomer() != null) {
			pdCustomer.loadInfo(cbi.getPayByCustomer());
			Debtor debtor = cbi.getPayByCustomer().getDebtor();
			pdCustomer.loadInfo(debtor);

			obj.setDebtor(debtor);

			cbi = new CustomerBillingInfo(debtor.getID());
			pdCustomerBillingInfo.loadInfo(cbi);
		}

		obj.getDebtor().setCustomerBillingInfo(cbi);
		pdCurrency.loadInfo(obj.getDebtor().getCurrency());
		// OwnDebtor reflects only the bill-to substitution; a pay-by override alone still leaves
		// it true.
		if (debtorChanged)
			obj.getDebtor().setOwnDebtor(false);
		else
			obj.getDebtor().setOwnDebtor(true);

		arTrans.setInvoiceHeader(obj);
		arTrans.setProcessBusinessUnitID(getSession().getCurrentBusinessUnit());

		// Document type is read from the loaded header, not from the invoice flag.
		if (obj.getDocumentType() == 2) {
			// this is a statement => we need to find it payments
			arTrans.setPayments(pdARTransaction.findPaymentsForStatement(invoiceNr));
			// A null payment list marks the statement as already paid; an empty list does not.
			if (arTrans.getPayments() == null) {
				obj.setAlreadyPaid(true);
			}

			// check whether the statement can be applied
			pdARTransaction.checkStatementForApply(obj);

		}
		return arTrans;
	}

	/**
	 * if invoice is true, the searched invoiceNr belongs to an invoice
	 * (document type 1); if it is false it belongs to a statement (document type 2)
	 *
	 * @param invoiceNr
	 * @param invoice
	 * @throws ServerArchipelException
	 */
	@Override
	public ARTransaction getInvoiceHeaderFromARTransactionForRemittance(long invoiceNr, boolean invoice,
			boolean loadArtrans, int filterForBU) throws ServerArchipelException {
		ARTransaction ar = null;
		if (invoice) {
			ar = pdARTransaction.getInvoiceHeaderFromARTransactionForRemittance(invoiceNr, 1, getSession().getCurrentBusinessUnit().getID(), loadArtrans, filterForBU);
		} else {
			ar = pdARTransaction.getInvoiceHeaderFromARTransactionForRemittance(invoiceNr, 2, getSession().getCurrentBusinessUnit().getID(), loadArtrans, filterForBU);
		}
		if (ar == null) {
			// Falls back to building the header directly when no AR transaction matches, so
			// callers get a result even for documents not yet in AR.
			return (ARTransaction) getInvoiceHeaderStatementForRemittance(invoiceNr, invoice);
		} else {
			return ar;
		}
	}

	/**
	 * Routes to the sales-order generator when called from "SalesOrder", or from
	 * "MaintainDeliveryNotes" on tab 4. Every other caller goes to the delivery-note generator,
	 * which also receives debtorID and the note list on the DTO. calledFromDialog must not be
	 * null, or equals throws. The result is always false.
	 */
	public boolean generateDirectEUInvoicesForDeliveryNotes_New(CallbackObject pl, boolean oneInvoiceForAll, BusinessUnit invoiceBU, ArrayList deliveryNotes, long linvoiceDate, String calledFromDialog, int tabNr, long debtorID) throws ServerArchipelException {
		
		if(calledFromDialog.equals("SalesOrder" )|| (calledFromDialog.equals("MaintainDeliveryNotes") && tabNr == 4)){
			InvoiceGeneratorSalesOrderFromDelNote invGenSalesOrder = Main.getBean(InvoiceGeneratorSalesOrderFromDelNote.class);	
			InvoiceParametersForDirectInvoiceEUDTO invParamForSalesOrderDTO = new InvoiceParametersForDirectInvoiceEUDTO();
			invParamForSalesOrderDTO.setCallbackobject(pl);
			invParamForSalesOrderDTO.setInvoiceDate(ABSUtil.fromLongToDate(linvoiceDate));
			invParamForSalesOrderDTO.setInvoiceBU(invoiceBU);
			invParamForSalesOrderDTO.setForSalesOrder(true);
			invParamForSalesOrderDTO.setOneInvoiceForAll(oneInvoiceForAll);
			
			invParamForSalesOrderDTO.setProcessingFileName("GenerateDirectInvoices");		
			invGenSalesOrder.doGenerate(deliveryNotes, invParamForSalesOrderDTO);
		}else{
			InvoiceGeneratorDeliveryNoteEU invoiceGeneratorDN = Main.getBean(InvoiceGeneratorDeliveryNoteEU.class);
			
			InvoiceParametersForDirectInvoiceEUDTO invParamForInvGenDelNoteDTO = new InvoiceParametersForDirectInvoiceEUDTO();
			invParamForInvGenDelNoteDTO.setDeliveryNotes(deliveryNotes);
			invParamForInvGenDelNoteDTO.setCallbackobject(pl);
			invParamForInvGenDelNoteDTO.setDebtorID(debtorID);
			invParamForInvGenDelNoteDTO.setOneInvoiceForAll(oneInvoiceForAll);
			invParamForInvGenDelNoteDTO.setInvoiceDate(ABSUtil.fromLongToDate(linvoiceDate));
			invParamForInvGenDelNoteDTO.setInvoiceBU(invoiceBU);
			invParamForInvGenDelNoteDTO.setProcessingFileName("GenerateDirectInvoices");
			invoiceGeneratorDN.doGenerate(deliveryNotes, invParamForInvGenDelNoteDTO);
		}
		
		return false;
	}

	/**
	 * Chooses between the redesigned generator and the older InvoiceGenerator through REDESIGN_EU
	 * in the refreshed properties file. A missing key means "YES"; only if reading the file throws
	 * IOException does the value stay "NO" and the older path run.
	 */
	public boolean generateDirectEUInvoicesForDeliveryNotes(CallbackObject pl, boolean oneInvoiceForAll, BusinessUnit invoiceBU, ArrayList deliveryNotes, long linvoiceDate, String calledFromDialog, int tabNr, long debtorID) throws ServerArchipelException {

		String propertyRedesign = "NO";
		try {
			propertyRedesign = ServerMgr.getRefreshedPropertiesFile().getProperty("REDESIGN_EU", "YES");
		} catch (IOException e) {
			ExceptionHandlerServer.handle(e);
		}
		Date invoiceDate = ABSUtil.fromLongToDate(linvoiceDate);

		// Only the first delivery note is checked: if its invoice business unit differs from the
		// one passed in, that unit replaces invoiceBU for the whole list.
		Iterator it = deliveryNotes.iterator();
		if (it.hasNext()) {
			PackingNote deliveryNote = (PackingNote)it.next();
			if (invoiceBU.getID() != deliveryNote.getInvoiceBU().getID()) {

				pdBusinessUnit.load(deliveryNote.getInvoiceBU());
				// The older generator runs inside a nested session built for the delivery note's
				// business unit and carrying the caller's user profile. The dummy session is also
				// built on the redesign path, but it is not used there.
				Session ds = billingService.makeDummySession(deliveryNote.getInvoiceBU());
				ds.setSysUserProfile(getSession().getSysUserProfile());

				invoiceBU = deliveryNote.getInvoiceBU();

				// The redesign path receives the replaced invoiceBU and runs without the nested
				// session.
				if ("YES".equalsIgnoreCase(propertyRedesign)){
					return generateDirectEUInvoicesForDeliveryNotes_New(pl, oneInvoiceForAll, invoiceBU, deliveryNotes, linvoiceDate, calledFromDialog, tabNr, debtorID);
				}else{
					try {
						AppServer.startNestedSession(ds);

						InvoiceGenerator invoiceGenerator = Main.getBean(InvoiceGenerator.class);
						return invoiceGenerator.generateDirectEUInvoicesForDeliveryNotes(pl, oneInvoiceForAll, invoiceBU, deliveryNotes,
								invoiceDate, calledFromDialog, tabNr, debtorID);
					}
					finally {
						// The nested session is ended in finally, so the caller's session is
						// restored even when generation throws.
						AppServer.endNestedSession();
					}
				}
			}
		}

		if ("YES".equalsIgnoreCase(propertyRedesign)){
			return generateDirectEUInvoicesForDeliveryNotes_New(pl, oneInvoiceForAll, invoiceBU, deliveryNotes, linvoiceDate, calledFromDialog, tabNr, debtorID);
		}else {
			InvoiceGenerator invoiceGenerator = Main.getBean(InvoiceGenerator.class);
			return invoiceGenerator.generateDirectEUInvoicesForDeliveryNotes(pl, oneInvoiceForAll, invoiceBU, deliveryNotes, invoiceDate, calledFromDialog, tabNr, debtorID);
		}
	}

	/**
	 * Auto order the route stops for the selected route 
	 * @param routeID
	 */
	@Override
	@AbsTransactional(doCommit=true)
	public void autoOrderRouteStops(long routeID) throws ServerArchipelException {
		/** first: load all route stops */
		ArrayList routeStops = pdRouteStop.loadAll(routeID);
		// A route with no stops is left untouched and nothing is stored.
		if ((routeStops == null) || (routeStops.size() == 0)){
			return;
		}

		/** second: assign route stop numbers 1, 5, 10, ... */
		Iterator it = routeStops.iterator();
		RouteStop routeStop = null;
		// Stops are numbered 1, 5, 10, 15, ... in load order; for four stops that gives 1, 5, 10,
		// 15. The gaps leave room to insert stops by hand without renumbering.
		int crtStopNr = 1;

		ArrayList renumberredRouteStops = new ArrayList();
		while (it.hasNext()) {
			routeStop = (RouteStop) it.next();
			routeStop.setStopNumber(crtStopNr);
			// Every stop is flagged 'U' so storeAll writes the new number back.
			routeStop.setDbFlag('U');
			renumberredRouteStops.add(routeStop);
			if (crtStopNr==1){
				crtStopNr = 5;
			}else{
				crtStopNr = crtStopNr + 5;
			}
		}

		/** third: store all modifications */
		pdRouteStop.storeAll(routeID, renumberredRouteStops, true);
	}

	/**
	 * Parameter :  invoiceID: long - id from invoiceheader table	 
	 * Returns :	the consolidated layout
	 */
	public String getConsolidatedInvoiceLayout(long invoiceID)throws ServerArchipelException{
		return pdInvoiceHeader.getConsolidatedInvoiceLayout(invoiceID);
	}

	/**
	 * Parameter :  invoiceID: long - id from invoiceheader table	 
	 * Returns :	the invoice layout
	 */
	public String getInvoiceLayout(long invoiceID)throws ServerArchipelException{
		return pdInvoiceHeader.getInvoiceLayout(invoiceID);
	}

	public boolean existsInvoice(SelectionCriteria sc)throws ServerArchipelException {
		return pdInvoiceHeader.existsInvoice(sc);
	}

	/**
	 * gets all special charges for the client invoice category
	 * @return ArrayList containing the SpecialCharges requested
	 */
	public ArrayList getAllSpecialChargesForClientInvoiceCategory() throws ServerArchipelException{
		return pdSpecialCharge.getAllSpecialChargesForClientInvoiceCategory();
	}

	/**
	 * returns true if the turnover group has employees associated with it
	 * @param turnoverGroupID - the id of the turnover group to be checked
	 * @throws ServerArchipelException
	 */
	public boolean hasEmployeeTurnOverGroup(long turnoverGroupID)throws ServerArchipelException{
		return pdPlantTurnoverGroup.hasEmployeeTurnOverGroup(turnoverGroupID);
	}

	/**
	 * A user cancel ends quietly without commit. Other ServerArchipelException and IOException
	 * failures go to the server exception handler instead of propagating, so the caller is not
	 * told the export failed.
	 */
	public void exportInvoicesToRotaform(CallbackObject pl, long minDateL,long maxDateL)throws ServerArchipelException{
		try{
			ExportInvoicesToRotaform exportInvoicesToRotaform = Main.getBean(ExportInvoicesToRotaform.class);
			exportInvoicesToRotaform.exportInvoices(pl,ABSUtil.fromLongToDate(minDateL),ABSUtil.fromLongToDate(maxDateL));
			Transaction.commit();
		}catch(ProcessCancelledException pc){
			//Process cancelled by user - do nothing
		}catch(ServerArchipelException | IOException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 *	Export selected invoices for ROTAFORM import 
	 * @param invoiceIDs
	 */
	public void exportInvoicesToRotaform(ArrayList invoiceIDs, boolean createLog, boolean createPdfFilesForDocuware)throws ServerArchipelException{
		try{			
			ExportInvoicesToRotaform exportInvoicesToRotaform = Main.getBean(ExportInvoicesToRotaform.class);
			exportInvoicesToRotaform.exportInvoices(invoiceIDs, createLog, createPdfFilesForDocuware);
			Transaction.commit();
		}catch(ProcessCancelledException pc){
			//Process cancelled by user - do nothing
		}catch(IOException | ServerArchipelException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * check if route control was not imported from pocket pc
	 * @param routeControlID - id of route control to be checked
	 * @return - true if is not imported
	 */
	public boolean isRouteControlNotImportedFromPocketPC(long routeControlID)throws ServerArchipelException{
		return pdRouteControl.isRouteControlNotImportedFromPocketPC(routeControlID);
	}

	/**
	 * gets additional pwb data for the appendix of an invoice
	 * @param invoiceID - the id of the invoice for which the pwb data is requested
	 * @return ArrayList of additional pwb data
	 */
	public ArrayList getAdditionalPwbDataForInvoiceAppendix(long invoiceID)throws ServerArchipelException{
		return billingService.getAdditionalPwbDataForInvoiceAppendix(invoiceID);
	}

	/**
	 * gets the payment type for a specified pay by customer
	 * @param payByCustID - id of pay by customer
	 * @return payment type
	 */
	public int getPaymenttypeForPayByCustomer(long payByCustID)throws ServerArchipelException{
		return pdInvoiceHeader.getPaymenttypeForPayByCustomer(payByCustID);
	}

	/**
	 * gets invoice info data for a pay by list
	 */
	public ArrayList getInvoiceInfoFromPayByListForPrinting(long minCustomerNo, long maxCustomerNo,				
			long minInvoiceDate, long maxInvoiceDate,String minBUName,String maxBUName)throws ServerArchipelException{

		return pdInvoiceHeader.getInvoiceInfoFromPayByListForPrinting( minCustomerNo, maxCustomerNo,				
				ABSUtil.fromLongToDate(minInvoiceDate), ABSUtil.fromLongToDate( maxInvoiceDate), minBUName, maxBUName);

	}

	@AbsTransactional(doCommit=true)
	public void updateInvoicesForPaidAmount(ArrayList invoices)throws ServerArchipelException{
		pdInvoiceHeader.updateInvoicesForPaidAmount(invoices);
	}

	public void resendPostingsToAxapta(CallbackObject pl, long minInvoiceNr, long maxInvoiceNr, long lminDate, long lmaxDate,  boolean ballInvoices)throws ServerArchipelException{

		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);

		try{
			proxyPL.startProcess();

			// -1 for both bounds asks the data layer for all invoices regardless of number.
			if(ballInvoices){
				minInvoiceNr=-1;
				maxInvoiceNr=-1;
			}
			ArrayList invoiceList = pdInvoiceHeader.getExportResendPostingToAxapta(minInvoiceNr, maxInvoiceNr, ABSUtil.fromLongToDate(lminDate), ABSUtil.fromLongToDate(lmaxDate));
			// With nothing to export, the bar is set to one unit and filled so the client sees the
			// process complete.
			if (invoiceList==null || invoiceList.size()==0){
				proxyPL.setNoOfUnitsBar(1);
				proxyPL.incrementBar();
				return;
			}
			proxyPL.setMessage(getResourceBundle().getString("msgExportPostingsAxapta"));			

			Iterator it = invoiceList.iterator();
			InvoiceHeader ih=null;
			proxyPL.setNoOfUnitsBar(invoiceList.size());

			while (it.hasNext()){
				ih =(InvoiceHeader)it.next();
				proxyPL.setMessage(getResourceBundle().getString("msgExportInvNumber") + " : " + ih.getInvoiceNumber());

				// Each invoice is exported separately; an exception stops the loop and leaves
				// later invoices unexported, with only the message reported to the client.
				pdInvoiceHeader.export_AxaptaDK(ih);
				proxyPL.incrementBar();
			}

		}catch(ProcessCancelledException pc){
			//cancelled
		}catch(Exception e){
			proxyPL.setErrorMessage(e.getMessage());
		}finally{
			proxyPL.endProcess(getSession());
		}
	}

	@Override
	@AbsTransactional(doCommit=true)
	public Customer transferTransactionToBillTo(ArrayList arTransactionIDs, long newDebtorID, ArrayList invoiceheader_ids) throws ServerArchipelException {
		return	 pdARTransaction.updateForTransferBillTo(arTransactionIDs, newDebtorID, invoiceheader_ids);
	}

	@Override
	public void printBagTagsUnitext(CallbackObject pl, ArrayList routeControls, String dialogCode)throws ServerArchipelException{
		String companyName = AppServer.getInstance().getCompanyShortName();
		if (CustomerCode.UNI.getCode().equalsIgnoreCase(companyName)){
			ArrayList soilTicketsIDs = getSoilTicketIDsForRouteControls(routeControls);
			PrintBagTagsForUnitex printBagTagsForUnitex = Main.getBean(PrintBagTagsForUnitex.class);
			printBagTagsForUnitex.printBagTagsUnitext(pl, soilTicketsIDs, dialogCode);
		}
	}

	/**
	 * Exports weekly route planing info 
	 * @param pl CallbackObject used for updating progress
	 * @param year
	 * @param minWeek
	 * @param maxWeek
	 * @exception ServerArchipelException
	 */  
	@Override
	@AbsTransactional(doCommit=true)
	public void exportRoutePlanningInfo(CallbackObject pl, int year, int minWeek, int maxWeek) throws ServerArchipelException{
		ExportRoutePlanningInfo exportRoutePlanningInfo = Main.getBean(ExportRoutePlanningInfo.class);
		exportRoutePlanningInfo.doExport(pl, year, minWeek, maxWeek);
	}

	@Override
	public void exportProducts(CallbackObject pl, boolean expProducts, boolean expWeighingCat, String minProduct, String maxProduct, String minWeighingCat, String maxWeighingCat, int select, boolean activeOnly) throws ServerArchipelException{
		// Commits only after a complete export; a cancel skips the commit, and endProcess always
		// runs.
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try{
			proxyPL.startProcess();			
			ExportToProteus exportToProteus = Main.getBean(ExportToProteus.class);
			exportToProteus.exportProductsAndWeighingCat(proxyPL, expProducts, expWeighingCat, minProduct, maxProduct, minWeighingCat, maxWeighingCat, select, activeOnly);
			Transaction.commit();
		}catch(ProcessCancelledException pce){
			//Process cancelled by user - do nothing
		}finally{
			proxyPL.endProcess(getSession());
		}
	}

	@Override
	public void exportInvoicesToProteus(CallbackObject pl, Cluster cluster, long minCustomerNr, long maxCustomerNr, int year, int period, long invDate, boolean onlyNotExported) throws ServerArchipelException{
		Date invoiceDate = ABSUtil.fromLongToDate(invDate);
		ExportToProteus exportToProteus = Main.getBean(ExportToProteus.class);
		exportToProteus.exportInvoices(pl, cluster, minCustomerNr, maxCustomerNr, year, period, invoiceDate, onlyNotExported);
	}

	/**
	 * Exporta informatii de matsort
	 * @param pl CallbackObject used for updating progress
	 * @param routes
	 * @exception ServerArchipelException
	 */    
	@Override
	public void exportMatSortInfo(CallbackObject pl, ArrayList routes)throws ServerArchipelException{
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try{
			proxyPL.startProcess();
			ExportMatSortInfo exportMatSortInfo = Main.getBean(ExportMatSortInfo.class);
			exportMatSortInfo.exportMatSortInfo(proxyPL, routes);
		}catch(ProcessCancelledException pce){
			//Process cancelled by user - do nothing
		}finally{
			proxyPL.endProcess(getSession());
		}
	}

	public void exportMatSortInfoPositek(CallbackObject pl, ArrayList routes) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try{
			proxyPL.startProcess();
			ExportMatSortInfoPositek exportMatSortInfoPositek = Main.getBean(ExportMatSortInfoPositek.class);
			exportMatSortInfoPositek.exportMatSortInfoPositek(proxyPL, routes);
		}catch(ProcessCancelledException pce){
			//Process cancelled by user - do nothing
		}finally{
			proxyPL.endProcess(getSession());
		}
		
	}

	@Override
	public InvoiceHeader getPreviousGeneratedInvoice(long customerID) throws ServerArchipelException{
		// The -1, null, false and -1 arguments leave the search limited to the customer only.
		return pdInvoiceHeader.getPreviousGeneratedInvoice(customerID, -1, null, false, -1);
	}

	@Override
	public ArrayList getInvoiceFrequenciesForBDE(long plant_ID) throws ServerArchipelException {
		return pdPlantInvoiceFrequency.getInvoiceFrequenciesForBDE(plant_ID);
	}

	@Override
	@AbsTransactional(doCommit=true)
	public void removeLedgerAccProduct(long prodID, long stockID, long accTypeID) throws ServerArchipelException{
		pdLedgerAccntsPerProduct.removeLedgerAccProduct(prodID, stockID, accTypeID);
	}

	@Override
	@AbsTransactional(doCommit=true)
	public void deleteLedgerAccntsPerProductStock(long prodID, long stockID) throws ServerArchipelException{
		pdLedgerAccntsPerProduct.deleteLedgerAccntsPerProductStock(prodID, stockID);
	}

	@Override
	public ArrayList getAllLedgerAccPerProd(long prodID) throws ServerArchipelException{
		return pdLedgerAccntsPerProduct.getAllLedgerAccPerProd(prodID);
	}


	public ArrayList getAllLedgerAccPerProdStock(long prodID, long stockID,
			long ledgerAccTypeID) throws ServerArchipelException {
		return pdLedgerAccntsPerProduct.getAllLedgerAccPerProdStock(prodID, stockID, ledgerAccTypeID);
	}

	public boolean existLedgerAccPerProdStock(long prodID, long stockID)
			throws ServerArchipelException {
		return pdLedgerAccntsPerProduct.existLedgerAccPerProdStock(prodID, stockID);
	}

	public ArrayList<String> getReasonGroupsForCombo() throws ServerArchipelException {
		return pdReasonCode.getReasonGroupsForCombo();
	}

	public ArrayList getStopsForVisits(SelectionCriteria sc,
			StandardDelivery sd, Customer cust, long stop_id)
			throws ServerArchipelException {
		return pdStop.getStopsForVisits(sc, sd, cust, stop_id);

	}

	public Stop getStopAndInfo(long stop_id)
			throws ServerArchipelException{
		// If the lookup returns null, the caller gets a Stop carrying only the ID. Otherwise the
		// first row replaces it.
		Stop stop = new Stop(stop_id);
		ArrayList data = pdStop.getStopsForVisits(null, null, null, stop_id);
		if (data != null){
			stop = (Stop)data.get(0);
		}
		return stop;
	}

	public boolean existLedgerAccPerProd(long ledAccTypeID, long stockID)
			throws ServerArchipelException {
		return pdLedgerAccntsPerProduct.existLedgerAccPerProd(ledAccTypeID, stockID);
	}

	public ArrayList getPendingDeliveries(SelectionCriteria sc, 
			long distributionPoint_id,
			long customer_id, 
			long deliveryPoint_ID, 
			long dateL, long customerNextVisitL)
			throws ServerArchipelException {

		ArrayList data = null;
		// There are always two slots. Slot 0 holds the stop number as a String, and slot 1 holds a
		// Route or a String. Both stay "" when nothing is found, and either becomes "<multiple>"
		// when more than one match exists.
		ArrayList stopRouteInfo = new ArrayList(2);
		stopRouteInfo.add("");
		stopRouteInfo.add("");
		// The result is always [pending delivery data, stop/route info] in that order.
		ArrayList result = new ArrayList(2);
		Date deliveryDate = ABSUtil.fromLongToDate(dateL);
		Date customerNextVisitDate = ABSUtil.fromLongToDate(customerNextVisitL);
		data = pdProductListPerCustomer.getPendingDeliveries(sc,
				distributionPoint_id, customer_id, deliveryDate, customerNextVisitDate);
		// determine stop information
		ArrayList stopInfo = getStopsForPendingDeliveries(ABSUtil.fromDateToLong(deliveryDate), customer_id, deliveryPoint_ID);
		if (stopInfo != null && stopInfo.size() > 0) {
			// set stop number
			if (stopInfo.size() == 1) {
				Stop s = (Stop) stopInfo.get(0);
				stopRouteInfo.set(0, String.valueOf(s.getStopNumber()));
			} else {
				stopRouteInfo.set(0, "<multiple>");
			}
		}
		// determine route information
		ArrayList routeInfo = getRoutesForPendingDeliveries(dateL, customer_id, deliveryPoint_ID);
		if (routeInfo != null && routeInfo.size() > 0) {
			if (routeInfo.size() == 1) {
				Route r = (Route) routeInfo.get(0);
				//set route
				stopRouteInfo.set(1, r);
			} else {
				// multiple routes
				stopRouteInfo.set(1, "<multiple>");
			}
		}
		result.add(data);
		result.add(stopRouteInfo);
		return result;
	}

	public BankInstitution getDefaultLaundryBankInstitution()
			throws ServerArchipelException {
		return pdBankInstitution.getDefaultLaundryBankInstitution();
	}

	public ArrayList getChildInvoicesForPrintInvoiceJob(long consInvoiceID)
			throws ServerArchipelException {
		return pdGenericInvoiceHeaderForExport.getChildInvoicesForPrintInvoiceJob(consInvoiceID);
	}

	public ArrayList getInvoicesForPrintInvoiceJob(String minInvoiceJobCode,
			String maxInvoiceJobCode, String minBUCode,
			String maxBUCode, long minDateL, long maxDateL)
			throws ServerArchipelException {
		Date minDate = ABSUtil.fromLongToDate(minDateL);
		Date maxDate = ABSUtil.fromLongToDate(maxDateL);
		// Results are limited to the current user's profile.
		return pdGenericInvoiceHeaderForExport.getInvoicesForPrintInvoiceJob(minInvoiceJobCode,maxInvoiceJobCode, minBUCode, maxBUCode, getSession().getSysUserProfile().getID(), minDate, maxDate);
	}

	public String exportConfigXML(CallbackObject pl, Plant plant, Employee employee, RouteControl routeControl) throws ServerArchipelException {
		RouteAssistantWebServices routeAssistantWebServices = Main.getBean(RouteAssistantWebServices.class);
		routeAssistantWebServices.initialize(plant);
		// The PDA version is only forced when a callback object is given. Otherwise the service
		// keeps its own setting.
		if (pl != null) {
			routeAssistantWebServices.setVersionPDA("13.00");
		}
		return routeAssistantWebServices.exportConfigZipXML(plant, employee, routeControl).toString();
	}

	public String exportAdjReasonsXML(CallbackObject pl, Language plantLanguage, Plant plant) throws ServerArchipelException {
		RouteAssistantWebServices routeAssistantWebServices = Main.getBean(RouteAssistantWebServices.class);
		routeAssistantWebServices.initialize(plant);
		routeAssistantWebServices.setVersionPDA("12.00");
		return routeAssistantWebServices.exportAdjReasonsZipXML(plantLanguage).toString();
	}

	public ArrayList exportRouteControlXML(CallbackObject pl, RouteControl routeControl, boolean createFileYN, Plant plant, Language currentLanguage) throws ServerArchipelException {
		// Same export with no log file.
		return exportRouteControlXML(pl,routeControl,createFileYN,plant,currentLanguage,null);
	}

    public ArrayList exportRouteControlXML(CallbackObject pl, RouteControl routeControl,
			boolean createFileYN, Plant plant,
			Language currentLanguage, RALogFile log) throws ServerArchipelException {
		ArrayList fileXML = new ArrayList();
		RouteAssistantWebServices routeAssistantWebServices = Main.getBean(RouteAssistantWebServices.class);
		routeAssistantWebServices.initialize(plant);

		// A driver without a mobile device gets the zipped export with PDA version 12.00. A device
		// whose version is below 12.00 gets the plain XML export. All others get the
		// zipped export without a forced version.
		if (routeControl.getDriver().getMobileDevice() == null) {
			routeAssistantWebServices.setVersionPDA("12.00");
			fileXML = routeAssistantWebServices.exportRouteControlZipXML(pl, routeControl, createFileYN, plant, currentLanguage, log);
		} else if (!RouteAssistantBasicWebServices.isZipVersion(routeControl.getDriver().getMobileDevice()
				.getRouteAssistantVersion())) {
			fileXML = routeAssistantWebServices.exportRouteControlXML(pl, routeControl, createFileYN, plant, currentLanguage);
		} else {
			fileXML = routeAssistantWebServices.exportRouteControlZipXML(pl, routeControl, createFileYN, plant, currentLanguage, log);
		}

		return fileXML;
	}

	public ArrayList getInvoiceJobSchedules(SelectionCriteria sc,
			long processingDate, boolean onlyScheduledJobs)
			throws ServerArchipelException {
		return pdInvoiceJobSchedule.getInvoiceJobSchedules(sc, ABSUtil.fromLongToDate(processingDate), onlyScheduledJobs);
	}

	public boolean existsARTransactionsForCustomer(long customerID)
			throws ServerArchipelException {
		return pdARTransaction.existsARTransactionsForCustomer(customerID);
	}

	public ArrayList getStopsForPendingDeliveries(long deliveryDate,
			long customer_ID, long deliveryPoint_ID)
			throws ServerArchipelException {
		return pdStop.getStopsForPendingDeliveries(ABSUtil.fromLongToDate(deliveryDate), customer_ID, deliveryPoint_ID);

	}

	public void updatePrintDate(ArrayList invoiceHeaders, boolean updateExternalRUN) throws ServerArchipelException {
		ArrayList allStops = null;
		pdInvoiceHeader.updatePrintDate(invoiceHeaders, updateExternalRUN);
	}

	public long getNoOfCreditedChildrenForConsolidatedInvoices(long parentInvoiceID) throws ServerArchipelException {
		try {
			return pdInvoiceHeader.getNoOfCreditedChildrenForConsolidatedInvoices(parentInvoiceID);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		// Failures are only logged, and 0 is returned, which looks the same as having no credited
		// children.
		return 0;
	}

	public boolean checkNotFinalizedInvoices(long customerID, long fromBUID, long invoiceFrequencyID) throws ServerArchipelException{
		// Returns true only when no not-finalized invoices exist. A null list counts as none.
		boolean ret = true;
		ArrayList lst = pdInvoiceHeader.getNotFinalizedInvoices(customerID, fromBUID, invoiceFrequencyID);
		if(lst!=null){
			if (lst.size()>0){
				ret = false;
			}
		}
		return ret;
	}

	public boolean getNotFinalizedInvoicesPerActivity(long customerID, long fromBUID, long activityID) throws ServerArchipelException{
		return pdInvoiceHeader.getNotFinalizedInvoicesPerActivity(customerID, fromBUID, activityID);
	}

	public boolean existsInvoiceWithEndDateBiggerThanCutOffDate(long cutOffDate, long customerID, long invoiceFreqID, long buID) throws ServerArchipelException{
		return pdInvoiceHeader.existsInvoiceWithEndDateBiggerThanCutOffDate(ABSUtil.fromLongToDate(cutOffDate), customerID, invoiceFreqID, buID);
	}

	public boolean existsInvoicePerActivWithEndDateBiggerThanCutOffDate(long cutOffDate, long customerID, long activityID, long buID) throws ServerArchipelException{
		return pdInvoiceHeader.existsInvoicePerActivWithEndDateBiggerThanCutOffDate(ABSUtil.fromLongToDate(cutOffDate), customerID, activityID, buID);
	}

	@AbsTransactional(doCommit = true)
	public void updateRouteControlSortingStatus(ArrayList routes, int option) throws ServerArchipelException {
		pdRouteControl.updateRouteControlSortingStatus(routes, option);		
	}

	public PersistentObject getInvoiceCorrectionType(long id)throws ServerArchipelException{
		InvoiceCorrectionType ilt = new InvoiceCorrectionType(id);
		pdInvoiceCorrectionType.loadInfo(ilt);
		return ilt;
	}

	@AbsTransactional(doCommit = true)
	public void swapSequence(ArrayList invCorrectionTypes)throws ServerArchipelException{
		pdInvoiceCorrectionType.swapSequence(invCorrectionTypes);
	}

	public long getARAgingDueDate(long invoiceHeaderID) throws ServerArchipelException {
		// The due date is returned to the caller as a long.
		return ABSUtil.fromDateToLong(billingService.getARAgingDueDate(invoiceHeaderID));
	}

	public ArrayList calculateCancellationFee(long dateCancellation, long custID,
			long minDepartmentCode, long maxDepartmentCode,
			long minDistPoinCode, long maxDistPoinCode, String minProdCode,
			String maxProdCode, String minSizeCode, String maxSizeCode,
			String minFMCode, String maxFMCode) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		try {
			result = Main.getBean(CalculateCancellationFee.class).calculateCancellationFee(dateCancellation, custID, minDepartmentCode, maxDepartmentCode, minDistPoinCode, maxDistPoinCode, minProdCode, maxProdCode, minSizeCode, maxSizeCode, minFMCode, maxFMCode);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e,"");
		}
		// On failure the error is logged and an empty list is returned.
		return result;
	}

	public ArrayList getPaymentForUnapply(long arTransactionID) throws ServerArchipelException {
		return pdARTransaction.getPaymentForUnapply(arTransactionID);
	}

	@AbsTransactional(doCommit = true)
	public void unapplySelectedPayment(long artransactionID, long paymentID, HashMap debitTransWithNeutralizingWriteOffs, long cashApplicationID) throws ServerArchipelException {
		pdARTransaction.unapplySelectedPayment(artransactionID, paymentID, debitTransWithNeutralizingWriteOffs, cashApplicationID);
	}

	public CostCenter getFirstCostCenterInvLineForInvHeader(
			InvoiceHeader invoiceHeader) throws ServerArchipelException {
		return pdInvoiceLine.getFirstCostCenterInvLineForInvHeader(invoiceHeader);
	}

	@AbsTransactional(doCommit = true)
	public void updateCostCenterInvLines(long invoiceHeaderID, long costCenterID) throws ServerArchipelException {
		pdInvoiceLine.updateCostCenterInvLines(invoiceHeaderID, costCenterID);
	}

	public ArrayList paramReportsPrintDirectInvoice(ArrayList invoices,
			boolean passNumbers, boolean useInvoiceCopies, boolean sampleInvoice) throws ServerArchipelException {
		return paramReportsPrintDirectInvoice(invoices, passNumbers, useInvoiceCopies, 0, sampleInvoice);
	}

	public ArrayList paramReportsPrintDirectInvoice(ArrayList invoices, boolean passNumbers, boolean useInvoiceCopies, int noOfCopies, boolean sampleInvoice) throws ServerArchipelException {
		ArrayList parameters = new ArrayList();
		Iterator it = invoices.iterator();
		InvoiceHeader invoiceHeader = null;
		HashMap custListAR = new HashMap();
		int invoiceCopies;
		ReportParam rp = null;
        long key;
        double amt00;
        double amt30;
        double amt60;
        double amt90;
		// The company name is read once, since it is the same for every invoice in the loop.
		String companyName = AppServer.getInstance().getCompanyShortName();
		while (it.hasNext()) {
			invoiceHeader = null;
			if (!passNumbers){
				invoiceHeader = (InvoiceHeader) it.next();
			} else {
				// In number mode the list holds Long invoice numbers, not headers. Null entries
				// are skipped and produce no report parameter.
				Long invNr = (Long)it.next(); 
				if (invNr != null) {
					invoiceHeader = new InvoiceHeader();
					invoiceHeader.setInvoiceNumber(invNr.longValue());
				}
			}
			if (invoiceHeader != null) {
				invoiceCopies = 0;
				// rp is built from the number passed in, before the header is reloaded below.
				rp = new ReportParam(invoiceHeader.getInvoiceNumber(), 0);
				
				if(sampleInvoice){
					// Sample invoices are looked up as documents with type 8 instead of as regular
					// invoice headers.
					invoiceHeader = pdInvoiceHeader.getDocumentHeaderByNumber(invoiceHeader.getInvoiceNumber(), 8);
				} else {
					invoiceHeader = pdInvoiceHeader.getInvoiceHeaderByNumber(invoiceHeader.getInvoiceNumber());
				}
				Customer cust = invoiceHeader.getCustomer();
				// The customer from the header is replaced by the print-specific customer info,
				// which is the one used for the print decision.
				cust = (Customer) pdInvoiceHeader.getCustomerInfoForPrint(invoiceHeader);
				//customer does not want to print invoice
				CustomerBillingInfo customerBillingInfo = cust.getCustomerBillingInfo();
				// A sample invoice always prints. Otherwise the invoice is skipped when the
				// billing info sets printInvoice to 0 or the customer's invoice copies are 0. A
				// missing billing info does not block printing.
				if ((sampleInvoice) || (!(customerBillingInfo != null && customerBillingInfo.getPrintInvoice() == 0) && cust.getInvoiceCopies() != 0)) {
					// Copies are 0 when useInvoiceCopies is false; otherwise an explicit
					// noOfCopies above 0 wins over the customer's setting. For example, noOfCopies
					// 0 and a customer setting of 3 gives 3.
					invoiceCopies = useInvoiceCopies ? noOfCopies > 0 ? noOfCopies : cust.getInvoiceCopies() : 0;
					//check for hue, swe, wmu&amm customers
					if (CustomerCode.HUE.getCode().equalsIgnoreCase(companyName) || 
							CustomerCode.SWE.getCode().equalsIgnoreCase(companyName) ||
							CustomerCode.WMU.getCode().equalsIgnoreCase(companyName) ||
							CustomerCode.AMM.getCode().equalsIgnoreCase(companyName)) {
						key = cust.getID();
						ArrayList amnts;
						// Amounts are cached per customer ID for this call, so several invoices of
						// one customer fetch them only once.
						if (!custListAR.containsKey(key)) {
							amnts = billingService.getFinancialAmounts(cust.getID());
							custListAR.put(key, amnts);
						} else {
							amnts = (ArrayList)custListAR.get(key);
						}
						// The list index maps to report fields like this: 0 goes to number7, 1 to
						// number3, 2 to number5, 3 to number6. Changing either side breaks the
						// report layout.
						amt00 = ((Double)amnts.get(0)).doubleValue();
						amt30 = ((Double)amnts.get(1)).doubleValue();
						amt60 = ((Double)amnts.get(2)).doubleValue();
						amt90 = ((Double)amnts.get(3)).doubleValue();
						rp.setNumber3Value(amt30);
						rp.setNumber5Value(amt60);
						rp.setNumber6Value(amt90);
						rp.setNumber7Value(amt00);
					}
					
					parameters.add(rp);
					// rp itself is copy zero, so only invoiceCopies - 1 more entries are added.
					// With 3 copies the list gets rp, then copies numbered 1 and 2. With 0 or 1
					// copies only rp is added.
					if (invoiceCopies > 1) {
						for (int k=1; k < invoiceCopies; k++) {
							ReportParam rpCopy = (ReportParam) rp.makeCopy();
							rpCopy.setCopyNumber(k);
							parameters.add(rpCopy);
						}
					}
				}
			}
		}
		return parameters;
	}

	public ArrayList getFinancialAmountsForInvoice(long invoiceNumber)
	throws ServerArchipelException {
		Customer cust = pdInvoiceHeader.getCustInfoForFinancialDetails(invoiceNumber);
		return billingService.getFinancialAmounts(cust);
	}

	public boolean checkInvoicesForPayByCustomer(long customerID) throws ServerArchipelException {
		return pdInvoiceHeader.checkInvoicesForPayByCustomer(customerID);
	}

	public ArrayList<String> getWorkOrdersAndPackNotesForCancelStop(long stop_id) throws ServerArchipelException {
		return pdWorkOrder.getWorkOrdersAndPackNotesForCancelStop(stop_id);
	}

	public ArrayList getARTransactionTypesForWriteOff(boolean credit) throws ServerArchipelException {
		return pdARTransactionType.getARTransactionTypesForWriteOff(credit);
	}

	public ArrayList getRoutesForPendingDeliveries(long deliveryDate,
			long customer_ID, long deliveryPoint_ID)
			throws ServerArchipelException {
		return pdRoute.getRoutesForPendingDeliveries(ABSUtil.fromLongToDate(deliveryDate), customer_ID, deliveryPoint_ID);
	}

	public ArrayList getInfoForComboBox(SelectionCriteria sc)
			throws ServerArchipelException {
		return pdPlantInvoiceFrequency.getInfoForComboBox(sc);
	}

	public long getBillToCustomerID(long delToCustomerID)
			throws ServerArchipelException {
		try {
			return pdCustomer.getBillToCustomerID(delToCustomerID);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		// -1 signals that the lookup failed. The exception is only logged.
		return -1;
	}

	public ArrayList getARTransSimpleCollection(SelectionCriteria sc) throws ServerArchipelException {
		return pdARTransaction.getARTransSimpleCollection(sc);
	}

	public Customer getCustomerFromInvoiceNumber(long invoiceNr)throws ServerArchipelException {
		return pdInvoiceHeader.getCustomerFromInvoiceNumber(invoiceNr, getSession().getCurrentBusinessUnit().getID());
	}

	public boolean isValidCombination(SelectionCriteria sc) throws ServerArchipelException {
		// A combination is valid only when no AR transactions match the criteria.
		return !pdARTransaction.existsARTransactions(sc);
	}

	public ArrayList getSimpleCollection(SelectionCriteria sc,
			long customer_id, boolean allBu) throws ServerArchipelException {
		return pdInvoiceHeader.getSimpleCollection(sc,customer_id, allBu);
	}

	@AbsTransactional(doCommit = true)
	public RemitBatch addAndGetRemitBatch(long status_id) throws ServerArchipelException {
		// A new batch belongs to the session's current business unit, is dated now and starts with
		// a total of 0.
		RemitBatch rb = new RemitBatch();
		rb.setBusinessUnit(getSession().getCurrentBusinessUnit());
		rb.setStatus(new Status(status_id));
		rb.setBatchDate(new Date(Calendar.getInstance().getTime().getTime()));
		rb.setTotalAmount(0.0);
		long id = 0;
		
		id = pdRemitBatch.create(rb);
		rb.setID(id);
		// It is reloaded after create, so the returned batch and its status reflect the stored
		// values, not the ones set above.
		pdRemitBatch.loadInfo(rb);
		pdStatus.loadInfo(rb.getStatus());
		return rb;
	}

	public RemitBatch getRemitBatchWithRoute(long remitBatchID)throws ServerArchipelException {
		RemitBatch rb = new RemitBatch(remitBatchID);
		// The batch must be loaded before its minimum route is filled in on the same object.
		pdRemitBatch.load(rb);
		pdRemitBatch.getMinRouteForRemitBatch(rb);
		return rb;
	}


	public ArrayList generateDirectClientInvoicesForBatches(CallbackObject pl, BusinessUnit invoiceBU, ArrayList batches, long linvoiceDate, String calledFromDialog) throws ServerArchipelException{
		InvoiceGenerator invoiceGenerator = null;
		Date invoiceDate = null;


		try {
			// The property file is re-read on every call, so switching REDESIGN_EU takes effect
			// without a restart. A missing key counts as "YES" and selects the new generator; only
			// an explicit other value keeps the old one.
			String propertyRedesign = ServerMgr.getRefreshedPropertiesFile().getProperty("REDESIGN_EU", "YES");

			if("YES".equalsIgnoreCase(propertyRedesign))
				return generateDirectClientInvoicesForBatches_New(pl, invoiceBU, batches, linvoiceDate, calledFromDialog);

			invoiceDate = ABSUtil.fromLongToDate(linvoiceDate);


			invoiceGenerator = Main.getBean(InvoiceGenerator.class);		




			return invoiceGenerator.generateDirectClientInvoicesForBatches(pl,invoiceBU,batches, invoiceDate, calledFromDialog);

		}
		catch(Exception ex){ 
			ExceptionHandlerServer.handle(ex);
			return null;
		}


	}

	/**
	 * Builds the parameter object for the batch generator and returns the invoices it produced.
	 * The date arrives as a long and is converted once here. The processing file name is always
	 * "GenerateTestInvoices", whatever the dialog.
	 */
	public ArrayList generateDirectClientInvoicesForBatches_New(CallbackObject pl, BusinessUnit invoiceBU, ArrayList batches, 
			long invoiceDate, String calledFromDialog) throws ServerArchipelException{
		InvoiceGeneratorDirectClientInvoicesForBatches invoiceGenerator =  Main.getBean(InvoiceGeneratorDirectClientInvoicesForBatches.class);
		InvoiceParametersForDirectInvoiceEUDTO invoiceParametersDTO = new InvoiceParametersForDirectInvoiceEUDTO();
		invoiceParametersDTO.setCallbackobject(pl);
		invoiceParametersDTO.setInvoiceDate(ABSUtil.fromLongToDate(invoiceDate));
		invoiceParametersDTO.setProcessingFileName("GenerateTestInvoices");
		invoiceParametersDTO.setInvoiceBU(invoiceBU);
		invoiceParametersDTO.setDialogcode(calledFromDialog);
		invoiceGenerator.doGenerate(batches, invoiceParametersDTO);
		
		// The result is read from the generator after doGenerate, so the bean obtained above must
		// be the same instance that ran the generation.
		return invoiceGenerator.getInvoices();
	}

	public ArrayList getInvoicesToPrintForBatches(ArrayList batches) throws ServerArchipelException {
		return pdInvoiceHeader.getInvoicesToPrintForBatches(batches);
	}

	/**
	 * Collects the write-offs behind the debit transactions that a transaction was applied to,
	 * keyed by debit AR transaction ID. For a payment the map may be empty but is never null;
	 * otherwise the result is null when no write-off list is returned for debitARTransactionID.
	 */
	public HashMap getWriteOffTransForUnappyPayment(long artrans_ID, boolean isPayment, long debitARTransactionID) throws ServerArchipelException {
		HashMap debitTransWithWriteOffs = null;  //key is debit artans ID, value is ArrayList of writeoffs for this artrans
		ArrayList arWriteOffs = null;
		ARTransaction at = null;
		ArrayList appliedDebits = null;
		
		// The result of this lookup is not used; the branches below depend only on the arguments
		// passed in.
		pdARTransaction.getMinInfo(artrans_ID);

		if (isPayment) { 
			 debitTransWithWriteOffs = new HashMap();
			 arWriteOffs = null;
			 // The second argument 0L is passed unchanged; every debit applied to the payment is
			 // visited in turn.
			 appliedDebits = pdARTransaction.getAppliedDebits(artrans_ID,0L);
	
			 if (appliedDebits!=null) { 
				Iterator it = appliedDebits.iterator();
				while (it.hasNext()) { 
					at = (ARTransaction) it.next();
	
					arWriteOffs = pdARTransaction.getWriteOffTransaction(at.getID(),false);
	
					// Debits with no write-offs are left out of the map, so a missing key means
					// "nothing to undo" for that debit.
					if (arWriteOffs!=null && arWriteOffs.size()>0) { 
						debitTransWithWriteOffs.put(at.getID(),arWriteOffs);
					}
				}
			}
		} else { 
			 // When the transaction is not a payment, only the one given debit is looked up and
			 // artrans_ID plays no part in the result.
			 ArrayList atCredit = pdARTransaction.getWriteOffTransaction(debitARTransactionID,false);
			 if (atCredit!=null) { 
				// debitTransWithWriteOffs is always null on this path, so this check always
				// creates the map.
				if(debitTransWithWriteOffs==null) { 
					debitTransWithWriteOffs = new HashMap();
				}

				debitTransWithWriteOffs.put(debitARTransactionID,atCredit);
				
			} 
		}
		return debitTransWithWriteOffs;
	}

	public ArrayList getARTransactionsForOpenChargesInApplyCash(SelectionCriteria sc) throws ServerArchipelException {
		return pdARTransaction.getARTransactionsForOpenChargesInApplyCash(sc);
	}

	@AbsTransactional(doCommit = true)
	public void prepareCSVExport(InvoiceHeader invoiceHeader, long csvExportSessionNo, int decimals, 
								  int appendixCsvType) throws ServerArchipelException {
		ExportInvoiceAppendixToCSV exportInvoiceAppendixToCSV = Main.getBean(ExportInvoiceAppendixToCSV.class);
		exportInvoiceAppendixToCSV.prepareExport(invoiceHeader, csvExportSessionNo, decimals, appendixCsvType);	
	}

	@AbsTransactional(doCommit = true)
	public void exportToCSV(long csvExportSessionNo) throws ServerArchipelException {
		ExportInvoiceAppendixToCSV exportInvoiceAppendixToCSV = Main.getBean(ExportInvoiceAppendixToCSV.class);
		exportInvoiceAppendixToCSV.resetValuesForExportToCostsPerWearerCSV();
		exportInvoiceAppendixToCSV.exportToCSV(csvExportSessionNo);	
	}

	public long getCsvExportSessionNo() throws ServerArchipelException {
		return pdCSVExport.getCsvExportSessionNo();
	}

	@AbsTransactional(doCommit = true)
	public void exportInvoicesClieop03(CallbackObject co, ArrayList selectedBUs, java.util.Date fromInvoiceDate, java.util.Date toInvoiceDate, 
			long fromInvoiceNumber, long toInvoiceNumber, java.util.Date processDate, boolean reSend) throws ServerArchipelException
	{
		ProxyCallbackProgressListenerWithLogger proxy = null;

		try {
			proxy = new ProxyCallbackProgressListenerWithLogger(co,  "ExportAutomaticCollectionFileClieop03Form", 
					   											"ExportAutomaticCollectionFileClieop03", getSession(), true);
			
			ExportAutomaticCollectionFileClieop03 exporter = Main.getBean(ExportAutomaticCollectionFileClieop03.class);
			exporter.initialize(proxy);
			exporter.startExport(selectedBUs, fromInvoiceDate, toInvoiceDate, fromInvoiceNumber, toInvoiceNumber, processDate, reSend);
		}
		catch (Exception ex) {
			if(proxy != null) proxy.endProcess(getSession());
			ExceptionHandlerServer.handle(ex);
		}
	}

	public DTOExportData getRecordsForExportWeekStatistics(CallbackObject co, ArrayList allBuIDs, 
			long minBillTo, long maxBillTo, int rWeek, int year) throws ServerArchipelException 
	{
		ProxyCallbackProgressListenerWithLogger proxy = null;
		DTOExportData data = null;

		try {
			proxy = new ProxyCallbackProgressListenerWithLogger(co,  "ExportWeekStatistics", "ExportWeekStatistics", getSession(), true);
			
			data = pdWeekStatistics.getRecordsForExportWeekStatistics(allBuIDs, minBillTo, maxBillTo, rWeek, year);
		}
		catch (Exception ex) {
			if(proxy != null) {
				proxy.endProcess(getSession());
				ExceptionHandlerServer.handle(ex);
			}
		}
		return data;
	}

	public ArrayList<CostCenterInvoiceLine> getCostCenterInvoiceLines(long invoiceLineID) throws ServerArchipelException { 
		return pdInvoiceLine.getCostCenterInvoiceLines(invoiceLineID);
	}

	public long getCostCenterIdFromCostCenterInvoiceLines(long invoiceHeaderID) throws ServerArchipelException { 
		return pdInvoiceLine.getCostCenterIdFromCostCenterInvoiceLines(invoiceHeaderID);
	}

	@AbsTransactional(doCommit = true)
	public void removeFinanceChargesForCustomer() throws ServerArchipelException {
		pdFinanceCharge.removeFinanceChargesForCustomer();
	}

	/**
	 * Returns the date of the outstanding finance charges converted to a long, for clients that
	 * exchange dates as longs.
	 */
	public long existOutstandingFinanceChargesForCustomer() throws ServerArchipelException {
		return ABSUtil.fromDateToLong(pdFinanceCharge.existOutstandingFinanceChargesForCustomer());
	}

	public ArrayList getDetailsAllRouteControls(SelectionCriteria sc) throws ServerArchipelException{
		return pdRouteControl.dynamicGetCollection(sc);
	}

	public RouteAssistantTransaction loadRATforPermanentStopChange(long rat_ID) throws ServerArchipelException {
		return pdRouteAssistantTransaction.loadRATforPermanentStopChange(rat_ID);
	}

	public ArrayList getRouteStops(long route_ID, long dateActive) throws ServerArchipelException {
		return pdRouteAssistantTransaction.getRouteStops(route_ID, ABSUtil.fromLongToDate(dateActive));
	}

	@AbsTransactional(doCommit = true)
	public void createNewPermanentRouteStop(RouteAssistantTransaction rat) throws ServerArchipelException
	{
		pdRouteStop.createNewPermanentRouteStop(rat);
	}

	public PersistentObject getPaymentTransaction(long id) throws ServerArchipelException{
		PaymentTransaction pt = new PaymentTransaction(id);
		pdPaymentTransaction.load(pt);
		return pt;
	}

	public ArrayList getAllPaymentTransactions(SelectionCriteria sc, boolean isNew, 
			boolean isCorrected, boolean isError, boolean isProcessed) throws ServerArchipelException{
		return pdPaymentTransaction.getCollection(sc,isNew,isCorrected,isError,isProcessed);
	}

	@AbsTransactional(doCommit = true)
	public void updatePaymentTransaction(PersistentObject obj) throws ServerArchipelException{
		PaymentTransaction pt = (PaymentTransaction) obj;
		pdPaymentTransaction.store(pt);
	}

	public void importReconciliationFile(String remark, long dialog_id) throws ServerArchipelException {
		pdInvoiceHeader.importReconciliationFile(remark, dialog_id);
	}

	public void importNotReconciliatedPayments(String remark, long dialog_id) throws ServerArchipelException {
		pdInvoiceHeader.importNotReconciliatedPayments(remark, dialog_id);
	}

	public long exportCustomerData(long dialog_id, boolean notexported, String minbucode, String maxbucode, 
									long mincustomer, long maxcustomer, long mindate, long maxdate)throws ServerArchipelException {
		return pdInvoiceHeader.exportCustomerData(dialog_id,notexported,minbucode,maxbucode,mincustomer,
										maxcustomer, ABSUtil.fromLongToDate(mindate),ABSUtil.fromLongToDate(maxdate));
	}

	public void exportInvoiceData(boolean notexported, String minbucode, String maxbucode, long mincustomer,
			long maxcustomer, long mindate, long maxdate, long abslogprocessjobid)throws ServerArchipelException {
		pdGenericInvoiceHeaderForExport.exportInvoiceData(notexported,minbucode,maxbucode,mincustomer,
				maxcustomer, ABSUtil.fromLongToDate(mindate),ABSUtil.fromLongToDate(maxdate), abslogprocessjobid);
	}

	public void processPaymentTransaction(CallbackObject pl, ArrayList paymentTransactions, 
								String remark) throws ServerArchipelException{
		new PaymentTransactionProcedures(getSession()).processPaymentTransaction(pl, paymentTransactions, remark, pdInvoiceHeader);
	}

	public void processOpenCredit(CallbackObject pl, ArrayList paymentTransactions, 
								String remark) throws ServerArchipelException{
		new PaymentTransactionProcedures(getSession()).processOpenCredit(pl, paymentTransactions, remark, pdInvoiceHeader);
	}

	public boolean hasCreditedInvoiceLines(long parentInvoiceID, boolean useForPartialCrediting) throws ServerArchipelException
	{
		try { 
			return pdInvoiceHeader.hasCreditedInvoiceLines(parentInvoiceID, useForPartialCrediting);
		}
		catch(Exception ex){ 
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			return false;
		}
	}

	@AbsTransactional(doCommit = true)
	public void addManualCreditInvoiceHeader(InvoiceHeader originalInvoiceHeader, ArrayList invoiceComments, boolean isPartlyCredited) throws ServerArchipelException {
		// The ID is read but not used.
		originalInvoiceHeader.getID();
		ArrayList invLines = originalInvoiceHeader.getInvoiceLines();
		
		// only credit when the invoice lines are loaded
		if ((invLines!=null) && (invLines.size()!=0)) { 
			// false and true are passed unchanged as the second and third arguments.
			billingService.addManualCreditInvoiceHeader(originalInvoiceHeader, false, true, invoiceComments, isPartlyCredited);
		}
	}

	public ARTransactionType getARTransactionTypeForUsage(int usage, boolean credit) throws ServerArchipelException {
		ARTransactionType tt = null;
		try {
			tt = pdARTransactionType.getARTransactionTypeForUsage(usage,credit);
		}catch(Exception ex){ 
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return tt;
	}

	public void resendBatch(CallbackObject pl, ArrayList credicardTransactions, long buID, RemitBatch rb, String dialogCode) throws ServerArchipelException {
		// Commits explicitly, since this method has no doCommit annotation of its own. A cancelled
		// process skips the commit and is otherwise ignored.
		try {
			ProcessCreditCardTransactionsFactory.getProcessCreditCardTransaction().resendBatch(pl, credicardTransactions, buID, rb, null, dialogCode);
			Transaction.commit();
		} catch (ProcessCancelledException e) {
		}
	}

	@AbsTransactional(doCommit = true)
	public void refundTransactions(CallbackObject pl, ArrayList transactions, long buID, 
									ArrayList<ARTransaction> refundARTrans, boolean fullRefund, 
									double refundAmount, String remark, String dialogCode) throws ServerArchipelException
	{
		
		// A cancel by the user ends the refund quietly; the doCommit annotation still applies to
		// what was written before the cancel.
		try {
			ProcessCreditCardTransactionsFactory.getProcessCreditCardTransaction().refundTransactions(pl, transactions, buID, refundARTrans, fullRefund, 
															refundAmount, remark, null, dialogCode);
		} catch (ProcessCancelledException e) { }
	}

	public <T extends PersistentObject> String testCreditCardCredentials(T creditCardDto) throws ServerArchipelException {
		return ProcessCreditCardTransactionsFactory.getProcessCreditCardTransaction().testCredentials(creditCardDto);
	}

	@AbsTransactional(doCommit = true)
	public boolean changePasswordForSFTPAccount(long bu_id, String password, String oldPassword, 
						Timestamp currentTimestamp) throws ServerArchipelException {

		return pdBusinessUnit.changePasswordForSFTPAccount(bu_id,password, oldPassword, currentTimestamp);
	}

	public boolean existNotExportedInvStralfors(long oldDebtorID) throws ServerArchipelException{
		return pdInvoiceHeader.existNotExportedInvStralfors(oldDebtorID);
	}

	public boolean existNotExportedInvItella(long oldDebtorID) throws ServerArchipelException{
		return pdInvoiceHeader.existNotExportedInvItella(oldDebtorID);
	}

	public boolean isInvoiceLineCredited(long invLineID) throws ServerArchipelException { 
		return pdInvoiceLine.isInvoiceLineCredited(invLineID);
	}

	public boolean checkIfExistsRouteStop(int stopNumber, long dateActive, long routeID) throws ServerArchipelException
	{
		return pdRouteStop.checkIfExistsRouteStop(stopNumber,ABSUtil.fromLongToDate(dateActive),routeID);
	}

	/**
	 * Finalizes only the manually selected invoices. The -1L values and null arguments leave the
	 * other selection ranges unset, and the fixed flags choose this path through
	 * InvoiceFinalization. pl may be null, and progress is then not reported.
	 */
	public ArrayList finalizeInvoices(CallbackObject pl, 
			ArrayList selectedManualInvoices, 
			boolean hasWeekStatistics,
			boolean fromMaintainInvoices,
			boolean includeExternalInvoices) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL  = null;
		if (pl != null) { 
			proxyPL = new ProxyCallbackProgressListener(pl);
		}
		ArrayList	result = null;
		
		try {
			
			if(proxyPL!=null)
				proxyPL.startProcess();
			// The bar has one unit, which is advanced once after the whole finalization returns.
			if(proxyPL!=null)
				proxyPL.setNoOfUnitsBar(1);

			InvoiceFinalization invoiceFinalization = Main.getBean(InvoiceFinalization.class);
			
			result = invoiceFinalization.finalizeInvoices(
					  proxyPL,
					  selectedManualInvoices, 
					  -1L, 
					  -1L,
					  -1L, 
					  -1L, 
					  null,
					  true,
					  true,
					  false,
					  false,
					  null,
					  true,
					  false,
					  -1L,
					  -1L,
					  includeExternalInvoices,
					  false,
					  false,
					  false,
					  -1L, 
					  null, 
					  false,
					  false,
					  hasWeekStatistics,
					  fromMaintainInvoices);
			
			if(proxyPL!=null)
				proxyPL.incrementBar();
		}catch(IOException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Finalize Invoices");
			result = null;
		}
		return result;
	}

	public ArrayList getARTransactionForComboBox(long cct_artransID) throws ServerArchipelException {
		try{
			return pdARTransaction.getARTransactionForComboBox(cct_artransID);
		}catch(Exception ex){ 
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			return null;
		}
	}

	/**
	 * If the check fails, the error is logged and 1 is returned, so a failure reads as whatever 1
	 * means to the caller and not as 0.
	 */
	public int checkInvoiceNumber(long invoiceNumber, long customerID) throws ServerArchipelException { 
		try{
			return pdInvoiceHeader.checkInvoiceNumber(invoiceNumber,customerID);
		}catch(Exception ex){ 
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			return 1;
		}
	}

	/**
	 * Gets each remit batch's current count of new credit card transactions from the database and
	 * returns the first batch whose count rose above the stored one. For example, a stored count
	 * of 3 and a current count of 4 returns that batch. An empty map returns null. Map order
	 * decides which batch is returned when several grew.
	 */
	public RemitBatch checkRemitBatchContainingNewCCT(HashMap noOfCCTPerRB) throws ServerArchipelException {
		try{
			if (noOfCCTPerRB.isEmpty())
				return null;
			Map.Entry pairs;
			long x;
			Iterator it = noOfCCTPerRB.entrySet().iterator();
			while (it.hasNext()) {
				pairs = (Map.Entry) it.next();
				// If the count cannot be read, -1 is compared, and since a stored count is not
				// below -1 such a batch is never reported.
				x = -1L;
				try {
					x = pdCreditCardTransaction.getNumberOfNewCCTInARemitBatch(
						((RemitBatch) pairs.getKey()).getID());
				}catch(Exception ex){ 
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
				}
				// the remit batch now holds more new transactions than counted before
				if ((Long) pairs.getValue() < x)
					return (RemitBatch)pairs.getKey();
			}
			return null;
		}catch(Exception ex){ 
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			return null;
		}
	}

	public BusinessUnit loadBUforCreditCard(long bu_ID) throws ServerArchipelException {
		return pdBusinessUnit.loadBUforCreditCard(bu_ID);
	}

	@AbsTransactional(doCommit = true)
	public void cancelCreditCardTransaction(CallbackObject pl, CreditCardTransaction parentCreditCardTrans, 
												ARTransactionType arTransType, String remarkText, 
												int action, boolean cancelStatement, long buID, String dialogCode) 
												throws ServerArchipelException {
		try {
			ProcessCreditCardTransactionsFactory.getProcessCreditCardTransaction().cancelTransaction(pl, parentCreditCardTrans,
																									 arTransType, remarkText, 
																									 action, cancelStatement, 
																									 buID, dialogCode);
			
			// Commits at once after the cancel so the outcome is stored before returning; a cancel
			// by the user skips it.
			Transaction.commit();
		} catch (ProcessCancelledException e) { }
	}

	public SoilCount getSoilCountForInternalCalc(long dipID, long customerID, long ldate, 
												 boolean loadCirculatingInventory,BusinessUnit processingBU, boolean fromSoilCountEntryPerCons, 
												 boolean calledFromCleanroomBatch, long washingProcessID, long cleanroomBatchID) throws ServerArchipelException {
		SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = Main.getBean(SettlementAndSoilCountProcessing.class);
		return settlementAndSoilCountProcessing.getSoilCountForInternalCalc(dipID,customerID,ldate, 
				loadCirculatingInventory, processingBU, fromSoilCountEntryPerCons, calledFromCleanroomBatch, 
				washingProcessID, cleanroomBatchID);
	}

	public ArrayList getCollectionForDirectInvoiceAppendixes(SelectionCriteria sc) throws ServerArchipelException{
		return pdInvoiceAppendix.getCollectionForDirectInvoiceAppendixes(sc);
	}


    /**
     * This method exports the all invoices
     *
     * @param pl
     * @throws ServerArchipelException
     */
    public void exportAccPac(final CallbackObject pl) throws ServerArchipelException {
        long absLogProcessJobPartID = -1;
        long absLogProcessJobID = -1;

        int settingLogDestination = -1;

        ScheduledProcessLogFile logProcessing = null;
        String folderName = null;
        final Timestamp startTimestamp = new Timestamp(System.currentTimeMillis());

        final ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);

        try {

            proxyPL.startProcess();
            proxyPL.setNoOfUnitsBar(1);

            settingLogDestination = ScheduledProcessLogFile
                .getSettingLogDestination(getSession().getCurrentBusinessUnit().getPlant());
            folderName = AppServer.getStringSettingValue("FINEXPORTDIRECTORY");
            final LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
            final ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(
                "MaintainARInvoices");
            final AbsLogProcessJob absLogProcessJob = logProcessJob
                .createAbsLogProcessJobObject(contextAbsLogprocess);

            if (absLogProcessJob != null) {
                absLogProcessJobID = absLogProcessJob.getID();
            }
            try {
                logProcessing = new ScheduledProcessLogFile("Export invoices to Accpac",
                    String.valueOf(startTimestamp), null, 0, absLogProcessJobID, settingLogDestination, folderName);
            } catch (final ServerArchipelException e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }

            // If creating the log file failed above, logProcessing is still null here and this
            // line throws a NullPointerException, which the SQLException handler below does not
            // catch.
            absLogProcessJobPartID = logProcessing.getAbsLogProcessJobPartID();
            int result;
            final Map<Integer, Object> mapResult = pdInvoiceHeader.callAccPacExport(absLogProcessJobPartID);
            // Key 5 of the procedure result holds the status code; zero means success, with key 6
            // the export file name and key 7 the invoice count, and any other code puts the error
            // text under key 4.
            result = ((Integer) mapResult.get(5)).intValue();
            if (result != 0) {

                proxyPL.setMessage((String) mapResult.get(4));

            } else {
                proxyPL.setMessage(getResourceBundle().getString("msgCreateExportFile") + " "
                    + mapResult.get(Integer.valueOf(6)) + ".");
                proxyPL.setMessage(getResourceBundle().getString("msgInvoiceExp") + mapResult.get(Integer.valueOf(7)));
            }

            proxyPL.incrementBar();
        } catch (final SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            proxyPL.endProcess(getSession());

            if (logProcessing != null) {
                logProcessing.end();
            }
        }
        return;
    }

    public boolean isBuDefinedInBusinessUnitsPerUserGroupForCurrentUser(final long businessUnitID, final long customerID)
        throws ServerArchipelException {

        return pdRemitBatch.isBuDefinedInBusinessUnitsPerUserGroupForCurrentUser(businessUnitID, customerID);

    }

    public ArrayList getCollectionForClientRestExcessAmounts(final SelectionCriteria sc)
        throws ServerArchipelException {
        // Any failure is logged only and null is returned, so callers must handle a null list.
        try {
            return pdInvoiceLine.getCollectionForClientRestExcessAmounts(sc);
        } catch (final Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return null;
        }

    }

    public void generateClientExcessAmountInvoices(final CallbackObject pl, final ArrayList customers,
        final long invoiceDate) throws ServerArchipelException {
        try {

            // The REDESIGN_EU property defaults to YES, so the new generator runs unless the
            // property is explicitly set to some other value; the properties file is reread on
            // every call.
            final String propertyRedesign = ServerMgr.getRefreshedPropertiesFile().getProperty("REDESIGN_EU", "YES");
            if ("YES".equalsIgnoreCase(propertyRedesign)) {
                generateClientExcessAmountInvoices_New(pl, customers, invoiceDate);
            } else {
                generateClientExcessAmountInvoices_OldMechanism(pl, customers, invoiceDate);
            }
        } catch (final Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }

    }

    public void generateClientExcessAmountInvoices_OldMechanism(final CallbackObject pl, final ArrayList customers,
        final long invoiceDate) throws ServerArchipelException {
        final ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);

        try {
            proxyPL.startProcess();
            final InvoiceGenerator invoiceGenerator = Main.getBean(InvoiceGenerator.class);
            invoiceGenerator.generateClientExcessAmountInvoices(proxyPL, customers, ABSUtil.fromLongToDate(invoiceDate));
        } catch (final ProcessCancelledException e) {

        } catch (final Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            proxyPL.endProcess(getSession());
        }

    }

    /**
     * Unlike the old mechanism, this path does not wrap the callback in a progress listener here;
     * the callback goes into the parameter DTO and is passed to the generator.
     */
    public void generateClientExcessAmountInvoices_New(final CallbackObject pl, final ArrayList<Customer> customers,
        final long invoiceDate) throws ServerArchipelException {

        final InvoiceGeneratorClientExcessAmounts invoiceGeneratorClientExcessAmounts = Main
            .getBean(InvoiceGeneratorClientExcessAmounts.class);

        final InvoiceParametersForDirectInvoiceEUDTO invoiceParametersForClientExcessAmountsDTO = new InvoiceParametersForDirectInvoiceEUDTO();

        invoiceParametersForClientExcessAmountsDTO.setCallbackobject(pl);
        invoiceParametersForClientExcessAmountsDTO.setInvoiceDate(ABSUtil.fromLongToDate(invoiceDate));
        invoiceParametersForClientExcessAmountsDTO.setProcessingFileName("ClientExcessAmountInvoices");
        invoiceParametersForClientExcessAmountsDTO.setDialogcode("ClientExcessAmount");

        invoiceGeneratorClientExcessAmounts.doGenerate(customers, invoiceParametersForClientExcessAmountsDTO);
    }

    public ArrayList getCollectionInvoiceLineExcessAmount(final SelectionCriteria sc) throws ServerArchipelException {
        try {
            return pdInvoiceLine.getCollectionInvoiceLineExcessAmount(sc);
        } catch (final Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return null;
        }
    }

    /**
     * Saves the approval status (1 approved, 2 rejected, 0 pending) of the given route transactions
     *
     * @param list
     * @throws ServerArchipelException
     */
    @AbsTransactional(doCommit = true)
    public void saveApprovalStatusForRouteTransactions(final List<RouteTransaction> list)
        throws ServerArchipelException {
        final List<RouteTransaction> approvedRouteTransactions = new ArrayList<>();
        final List<RouteTransaction> rejectedRouteTransactions = new ArrayList<>();
        final List<RouteTransaction> pendingRouteTransactions = new ArrayList<>();
        // The three status checks are independent; a status other than 0, 1 or 2 is silently left
        // out of every group and is not saved.
        for (final RouteTransaction rt : list) {
            if (rt.getApprovalStatus() == 1) {
                approvedRouteTransactions.add(rt);
            }
            if (rt.getApprovalStatus() == 2) {
                rejectedRouteTransactions.add(rt);
            }
            if (rt.getApprovalStatus() == 0) {
                pendingRouteTransactions.add(rt);
            }
        }

        // Each non-empty group is saved in its own call, all inside the single committed
        // transaction of this method.
        if (!approvedRouteTransactions.isEmpty()) {
            pdRouteTransaction.approveRejectContractAdjustments(approvedRouteTransactions, 1);
        }
        if (!rejectedRouteTransactions.isEmpty()) {
            pdRouteTransaction.approveRejectContractAdjustments(rejectedRouteTransactions, 2);
        }
        if (!pendingRouteTransactions.isEmpty()) {
            pdRouteTransaction.approveRejectContractAdjustments(pendingRouteTransactions, 0);
        }
    }

    /**
     * Get dummy InvoiceLineExcessAmount
     */
    public InvoiceLineExcessAmount getInvoiceLineExcessAmountDummy(final long ihID) throws ServerArchipelException {
        return pdInvoiceLine.getInvoiceLineExcessAmountDummy(ihID);
    }

    /**
     * Reloads the soil lines of every soil count referenced by the lines of the given soil count
     *
     * @param soilCount
     *            - the soil count object to be loaded
     * @param loadCirculatingInventory
     * @param fromSoilCountEntryPerConsPoint
     *            if called from soil count entry per consumption point
     * @param calledFromCleanroomBatch
     *            if called from cleanroom batch creation
     * @param washingProcessID
     *            - the washing process id
     * @param cleanroomBatchID
     * @return the soil count with loaded soil lines
     * @throws ServerArchipelException
     */
    public PersistentObject getSoilCountAfterProcessingForInternalCalc(final SoilHeader soilCount,
        final boolean loadCirculatingInventory, final boolean fromSoilCountEntryPerConsPoint,
        final boolean calledFromCleanroomBatch, final long washingProcessID, final long cleanroomBatchID)
        throws ServerArchipelException {
        if (soilCount == null) {
            return null;
        }
        final ArrayList allLines = soilCount.getAllSoilLines();
        // The soil lines are cleared first and then rebuilt from the reloaded counts, so the
        // caller gets back only freshly loaded lines and never a mix of old and new ones.
        soilCount.setAllSoilLines(new ArrayList());
        final ArrayList soilCountIDs = new ArrayList();
        final SelectionCriteria sc = new SelectionCriteria();
        final SelectionCriteria.ConditionObject co = new SelectionCriteria.ConditionObject();
        // The same condition object is added once and reused; its value is overwritten for each
        // soil count before loadAll, so every query filters on that count's distribution point.
        if (fromSoilCountEntryPerConsPoint) {
            sc.addCondition(co);
            co.field = "fromSoilCountEntryPerCons";
        }
        if ((allLines != null) && (allLines.size() > 0)) {
            long soilCountID = -1;
            SoilCount soilCountTemp = null;
            for (int j = 0; j < allLines.size(); j++) {
                final SoilCountLine sclTemp = (SoilCountLine) allLines.get(j);
                // A soil count is reloaded only once: the quick check against the previous ID
                // skips consecutive lines of the same count, and the ID list catches counts that
                // reappear later in non-adjacent lines.
                if ((sclTemp.getSoilCount().getID() != soilCountID)
                    && (!soilCountIDs.contains(Long.valueOf(sclTemp.getSoilCount().getID())))) {
                    soilCountIDs.add(Long.valueOf(sclTemp.getSoilCount().getID()));
                    soilCountID = sclTemp.getSoilCount().getID();
                    soilCountTemp = new SoilCount(sclTemp.getSoilCount().getID());
                    pdSoilCount.loadInfo(soilCountTemp);
                    if (fromSoilCountEntryPerConsPoint) {
                        co.value = soilCountTemp.getDistributionPoint().getID();
                    }
                    final ArrayList soilLinesTemp = pdSoilCountLine.loadAll(sc, soilCountTemp.getID(), true, -1,
                        soilCountTemp.getDistributionPoint().getID(), soilCountTemp.getCountDate(), true,
                        calledFromCleanroomBatch, washingProcessID, cleanroomBatchID);
                    soilCountTemp.setAllSoilLines(soilLinesTemp);
                    soilCount.getAllSoilLines().addAll(soilLinesTemp);
                }
            }
        }
        return soilCount;
    }

    @AbsTransactional(doCommit = true)
    public <T extends PersistentObject> void resetPassword(final T creditcardResObj) throws ServerArchipelException {
        ProcessCreditCardTransactionsFactory.getProcessCreditCardTransaction().resetPassword(creditcardResObj);
    }

    public ArrayList getSoilCountsLinesForBagTag(final long bagTagId) throws ServerArchipelException {
        long soilCountId = 0;
        try {
            // A bag tag with no matching soil count, or any lookup error, results in null rather
            // than an exception; a non-positive ID also returns null.
            soilCountId = HelperService.getIDByCode("SOILCOUNT", "BAGTAG_ID", "SOILCOUNT_ID", Long.valueOf(bagTagId));
        } catch (final Exception e) {
            return null;
        }

        if (soilCountId > 0) {
            return pdSoilCountLine.loadAll(soilCountId);
        }
        return null;
    }

    /**
     * Export AR transactions
     *
     * @param pl
     * @throws ServerArchipelException
     */
    public void exportARExchecker(final CallbackObject pl, ArrayList arTransactions, final SelectionCriteria sc)
        throws ServerArchipelException {
        final ArrayList parameters = new ArrayList();
        final ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
        try {
            proxyPL.startProcess();
            proxyPL.setNoOfUnitsBar(1);
            final long systemUser_ID = getSession().getSysUserProfile() != null
                ? getSession().getSysUserProfile().getID()
                : -1;
            final BusinessUnit bu = pdBusinessUnit
                .loadMinimalInfo(getSession().getCurrentBusinessUnit().getID());
            pdDivision.load(bu.getDivision());
            String divisionCode = bu.getDivision().getCode();
            // Division codes 1, 2 and 3 are mapped to the letters the export expects; any other
            // code is passed through unchanged.
            if (bu.getDivision().getCode().equals("1")) {
                divisionCode = "L";
            } else if (bu.getDivision().getCode().equals("2")) {
                divisionCode = "C";
            } else if (bu.getDivision().getCode().equals("3")) {
                divisionCode = "W";
            }
            // When criteria are given they replace the passed transaction list; an empty result
            // ends the method without a message, and the finally block still closes the progress
            // dialog.
            if (sc != null) {
                arTransactions = pdARTransaction.getCollection(sc);

                if ((arTransactions == null) || (arTransactions.size() == 0)) {
                    return;
                }

            }
            // Each AR transaction ID is stored as a report parameter so the export procedure can
            // read the selection by report run ID rather than receiving a list.
            final Iterator it = arTransactions.iterator();
            ReportParam rp = null;
            ARTransaction ar = null;
            String msg = null;
            while (it.hasNext()) {
                ar = (ARTransaction) it.next();
                rp = new ReportParam(ar.getID(), 0);
                rp.setNumber1Value(ar.getID());
                parameters.add(rp);
            }

            long reportRunID = -1;

            // If storing the parameters fails, reportRunID stays -1 and the export procedure is
            // still called with it.
            try {
                reportRunID = applicationAccessService.createReportParams(parameters);
            } catch (final Exception e) {
                ExceptionHandlerServer.handle(e);
            }
            int result;
            final Map<Integer, Object> map = pdGenericInvoiceHeaderForExport
                .exportARExchecker(reportRunID, divisionCode, systemUser_ID);
            // This procedure uses different keys from the AccPac export: the status is under 6,
            // the error text under 5 and the success message under 7.
            result = ((Integer) map.get(6)).intValue();
            if (result != 0) {

                proxyPL.setMessage((String) map.get(5));

            } else {
                msg = (String) map.get(7);
                proxyPL.setMessage(billingService.formatStringWithNewLine(msg));
            }
            proxyPL.incrementBar();

        } catch (final ProcessCancelledException e) {

        } catch (final SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            proxyPL.endProcess(getSession());
        }
    }

    public boolean hasInvoiceAppendixesForSalesNote(final long customerCode) throws ServerArchipelException {
        return pdInvoiceAppendix.hasInvoiceAppendixesForSalesNote(customerCode);
    }

    public ArrayList getAppendixesToPrintForInvoiceWithSC(final long invoiceID, final SelectionCriteria sc,
        final boolean reprint, final boolean exceptAcceptGiro, final boolean onlyDirect) throws ServerArchipelException {
        return pdInvoiceHeader.getAppendixesToPrintForInvoiceWithSC(invoiceID, sc, reprint, exceptAcceptGiro,
            onlyDirect);
    }

    /**
     * This method gets all the soil tickets for the routes that were selected
     *
     * @param routeControls
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getSoilTicketsForRouteControls(final ArrayList routeControls) throws ServerArchipelException {

        ArrayList soilTicketList = null;
        try {
            final ArrayList soilTicketIDList = getSoilTicketIDsForRouteControls(routeControls);
            soilTicketList = new ArrayList();
            // IDs of zero or less are skipped; a positive ID with no soil ticket aborts the whole
            // method after logging, and the outer handler then returns null.
            for (int i = 0; i < soilTicketIDList.size(); i++) {
                final long soilTicketID = ((Long) soilTicketIDList.get(i)).longValue();
                if (soilTicketID > 0) {
                    final SoilTicket st = new SoilTicket(soilTicketID);
                    try {
                        pdSoilTicket.load(st);
                    } catch (final NoDataFoundException e) {
                        ExceptionHandlerServer.addToLogOnly("Soil Ticket " + soilTicketID + " not found");
                        throw e;
                    }
                    soilTicketList.add(st);
                }
            }

            for (int i = 0; i < soilTicketList.size(); i++) {
                final SoilTicket st = (SoilTicket) soilTicketList.get(i);

                int soilTicketNo = 0;
                boolean hasRouteNumber = false, hasCustomer = false;
                if (st.getRouteControl() != null) {
                    pdRouteControl.loadInfo(st.getRouteControl());
                    pdRoute.loadInfo(st.getRouteControl().getRoute());
                    hasRouteNumber = true;
                }
                if (st.getCustomer() != null) {
                    pdCustomer.loadInfo(st.getCustomer());
                    hasCustomer = true;
                }
                // The number of soil tickets from the route stop is looked up only when the ticket
                // has both a route control and a customer; otherwise it is left unset.
                if (hasRouteNumber && hasCustomer) {
                    long routeStopID = 0;
                    try {
                        routeStopID = HelperService.getIDByCode("ROUTESTOP", "ROUTESTOP_ID", "CUSTOMER_ID",
                            Long.valueOf(st.getCustomer().getID()), "ROUTE_ID",
                            Long.valueOf(st.getRouteControl().getRoute().getID()),
                            "STOPNUMBER", Integer.valueOf(st.getRouteStopNumber()));
                        final RouteStop rs = new RouteStop(routeStopID);
                        pdRouteStop.loadInfo(rs);
                        soilTicketNo = rs.getSoilTickets();
                        st.setNoSoilTicketsFromRS(soilTicketNo);
                    } catch (final ExhaustedResultSetException ers) {
                        // no route stop for this customer, route and stop number: fall back to the stop's route stop
                        try {
                            final Stop s = new Stop(st.getStop().getID());
                            pdStop.loadInfo(s);
                            if (s.getRouteStop() != null) {
                                final RouteStop rs = new RouteStop(s.getRouteStop().getID());
                                pdRouteStop.loadInfo(rs);
                                soilTicketNo = rs.getSoilTickets();
                                st.setNoSoilTicketsFromRS(soilTicketNo);
                            }
                        } catch (final ExhaustedResultSetException e) {
                            // If the stop has no route stop either, the ticket keeps its default
                            // count and the loop goes on to the next ticket.
                            continue;
                        }
                    }
                }
            }
            return soilTicketList;
        } catch (final ServerArchipelException ex) {

            ExceptionHandlerServer.handle(ex);
        }

        return null;
    }

    public DTOExportData getRecordsForExportWeekStatisticsPerWeek(final CallbackObject co, final ArrayList allBuIDs,
        final long minBillTo, final long maxBillTo, final int fromWeek, final int fromYear, final int toWeek,
        final int toYear) throws ServerArchipelException {
        ProxyCallbackProgressListenerWithLogger proxy = null;
        DTOExportData data = null;
        try {

            proxy = new ProxyCallbackProgressListenerWithLogger(co, "ExportWeekStatistics", "ExportWeekStatistics",
                getSession(), true);

            data = pdWeekStatistics.getRecordsForExportWeekStatisticsPerWeek(allBuIDs, minBillTo, maxBillTo, fromWeek,
                fromYear, toWeek, toYear);

        } catch (final Exception ex) {
            if (proxy != null) {
                proxy.endProcess(getSession());
            }
        }
        return data;
    }

    /**
     * Returns route controls for a specific route range and delivery date
     *
     * @param minRouteNo
     * @param maxRouteNo
     * @param ldeliveryDate
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList<RouteControl> getRouteControlsForRouteRangeAndDate(final long minRouteNo, final long maxRouteNo,
        final long ldeliveryDate) throws ServerArchipelException {
        // The delivery date arrives as a long and is converted to a SQL date before the query.
        final Date ddeliveryDate = ABSUtil.fromLongToDate(ldeliveryDate);
        return pdRouteControl.getRouteControlsForRouteRangeAndDate(minRouteNo, maxRouteNo, ddeliveryDate);
    }

    /**
     * Checks if the specified Product List per Customer is already defined in Seasonal Delivery lists.
     *
     * @param plpcID
     * @return
     * @throws ServerArchipelException
     */
    public boolean existsSDLForPLPC(final long plpcID) throws ServerArchipelException {
        return pdProductListPerCustomer.existsSDLForPLPC(plpcID);
    }

    /**
     * Updates the flag "To be sent and show on Web" for the specified invoice headers
     *
     * @param invoiceHeaders
     * @throws ServerArchipelException
     */
    @AbsTransactional(doCommit = true)
    public void updateInvoiceHeadersForShowOnWeb(final ArrayList<InvoiceHeader> invoiceHeaders)
        throws ServerArchipelException {
        pdInvoiceHeader.updateInvoiceHeadersForShowOnWeb(invoiceHeaders);
    }

    public ArrayList<InvoiceHeader> getChildrenForConsolidatedInvoices(final long parentInvoiceID)
        throws ServerArchipelException {
        return pdInvoiceHeader.getChildrenForConsolidatedInvoices(parentInvoiceID);
    }


 @AbsTransactional (doCommit = true)
    public void exportToFinanceSun(          CallbackObject pl,
                                             ArrayList arTransactions,
                                             int period,
                                             int bookKeepingSystem)
            throws ServerArchipelException {
        // The listener is created before the try block so that the finally block can always end
        // the process, even when an error occurs.
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
        try {
            proxyPL.startProcess();
            proxyPL.setNoOfUnitsBar(1);
            // When the session has no system user profile, -1 is passed as the user id.
            long systemUser_ID = (getSession().getSysUserProfile()!=null)?getSession().getSysUserProfile().getID():-1;
            // The exported flag is reset for the given transactions before the export runs, so
            // that they are picked up again by this run.
            pdARTransaction.resetExportedFlagOther(arTransactions, 7);
            Map<Integer, Object> map = null;
            // Book-keeping system 11 is exported through the BGG routine; every other value goes
            // to the Sun finance export with the same user and period.
            if (bookKeepingSystem == 11) {
                map = pdGenericInvoiceHeaderForExport.exportToBGG(systemUser_ID, period);
            } else {
                map = pdGenericInvoiceHeaderForExport.exportToFinanceSun(systemUser_ID, period);
            }
            // Keys 4 and 5 of the export result hold the status code and the message text; a
            // missing key 4 makes the unboxing throw a NullPointerException before the progress
            // bar moves.
            int result = ((Integer)map.get(4)).intValue();
            if (proxyPL != null) {
                proxyPL.setMessage((String)map.get(5));
            }
            // Any non-zero status undoes the whole export, including the exported-flag reset done
            // just before; a zero status leaves the work for the commit that the method-level
            // transaction performs.
            if (result != 0) { //rollback only in case of an error
            	Transaction.rollback();
            }
            proxyPL.incrementBar();
        }
        catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            proxyPL.endProcess(getSession());
        }

    }

	 public Timestamp getTimestampFromPLPC(long plpcID) throws ServerArchipelException {
		return pdProductListPerCustomer.getTimestampFromPLPC(plpcID);
	}

    @AbsTransactional(doCommit = true)
    public Map<DistributionPoint, List> getCGPCountButtonsForSoil(long customerID) throws ServerArchipelException {
        List resList = null;
        Map<DistributionPoint, List> result = null;
        Date today = new Date(System.currentTimeMillis());
        //list of all distribution points for this customer per department environment
        int setting = AppServer.getIntSettingValue("DEFAULTSOILPRODUCTS");
        List<DistributionPoint> distributionPoints = null;
        // Setting 1 uses all distribution points of the customer and setting 2 only the first one;
        // any other value leaves the list null, so the method returns null.
        if (setting == 1) {
            distributionPoints = pdDistributionPoint.getAllDistributionPointsForCustomer(customerID);
        } else if (setting == 2) {
            distributionPoints = new ArrayList<DistributionPoint>(1);
            // A null first distribution point is still added here, so the size check below does
            // not catch it.
            distributionPoints.add(pdDistributionPoint.getFirstDistributionPointOfCustomer(customerID));
        }
        if (distributionPoints == null || distributionPoints.size() == 0) return null;
        //create Map that will be returned to client
        result = new HashMap<DistributionPoint, List>(distributionPoints.size());
        //iterate each DP; each returned record will become a button on UI
        Iterator<DistributionPoint> it = distributionPoints.iterator();
        while (it.hasNext()) {
            DistributionPoint dp = it.next();
            //load the department info of the dp
            pdDistributionPoint.loadDepartmentInfo(dp);
            //each DP will then get its buttons...(DP buttons)
            List<CGPCountButtonDTO> buttonDTOsPerDP = billingService.loadCGPCountButtonsBase(customerID, dp.getID(), true);
            // Distribution points without buttons get no entry in the result map.
            if (buttonDTOsPerDP == null || buttonDTOsPerDP.size() == 0) continue; //ignore this dp and proceed with next
            resList = new ArrayList();
            //firstly let me load or create the head record for this DP
            SoilCount sc = new SoilCount();
            sc.setDistributionPoint(dp);
            sc.setCountDate(today);
            sc.setProcessBusinessUnit(getSession().getCurrentBusinessUnit());
            long scId = pdSoilCount.getUnique(sc);
            // The head record is unique per distribution point, today's date and the current
            // process business unit; it is created only when the lookup returns no positive id.
            if (scId <= 0) { 	//need to create it
                scId = pdSoilCount.create(sc);
            }
            sc.setID(scId);
            if (scId > 0) {
                pdSoilCount.load(sc);
            }
            //each button will be connected to a single soil count line (taken with unique function)
            Iterator<CGPCountButtonDTO> itDTO = buttonDTOsPerDP.iterator();
            while (itDTO.hasNext()) {
                CGPCountButtonDTO cb = itDTO.next();
                cb.setSoilCountId(scId);
                // A soil count head that could neither be found nor created leaves the button with
                // that id but with no count line and no values.
                if (scId <= 0) continue;
                SoilCountLine scl = new SoilCountLine();
                scl.setSoilCount(sc);
                scl.setProduct(cb.getProduct());
                scl.setSizeDefinition(cb.getSizeDefinition());
                scl.setFinishingMethod(cb.getFinishingMethod());
                scl.setDelayedEvenExchange(cb.getDelayedEvenExchange());
                scl.setUnrelatedLoan(cb.isUnrelatedLoan());
                long sclId = pdSoilCountLine.getUnique(scl);
                // A newly created line is also added to the head's in-memory line list, which is
                // created on first use; lines that already existed are not added.
                if (sclId <= 0) {
                    sclId = pdSoilCountLine.create(scl);
                    if (sc.getAllSoilLines() == null) {
                        sc.setAllSoilLines(new ArrayList());
                    }
                    sc.getAllSoilLines().add(scl);
                }
                cb.setSoilCountLineId(sclId);
                if (sclId > 0) { 	//and it should...
                    scl.setID(sclId);
                    pdSoilCountLine.loadInfo(scl);
                    //-999 means not counted
                    cb.setSoilCountValue((scl.getCountKeyPad() == -999)?0:scl.getCountKeyPad());
                    cb.setProcessedCountValue(scl.getProcessedSoilCount());
                }
            }
            // Each map value is a two-element list: index 0 is the SoilCount head and index 1 is
            // the list of button DTOs.
            resList.add(sc);
            //then add the button list...
            resList.add(buttonDTOsPerDP);
            result.put(dp, resList);
        }
        return result;
    }

    /**
     * @param customerID
     * @param deliveryDate
     * @param isRouteCollection
     * @return
     * @throws ServerArchipelException
     */
    public Map<DistributionPoint, List> getCGPCountButtonsForClean(long customerID,
                                                               long deliveryDate,
                                                               boolean isRouteCollection)
        throws ServerArchipelException {
        Map<DistributionPoint, List> result = null;
        //list of all distribution points for this customer per department environment
        int setting = AppServer.getIntSettingValue("DEFAULTSOILPRODUCTS");
        List<DistributionPoint> distributionPoints = null;
        if (setting == 1) {
            distributionPoints = pdDistributionPoint.getAllDistributionPointsForCustomer(customerID);
        } else if (setting == 2) {
            distributionPoints = new ArrayList<DistributionPoint>(1);
            distributionPoints.add(pdDistributionPoint.getFirstDistributionPointOfCustomer(customerID));
        }
        if (distributionPoints == null || distributionPoints.size() == 0) return null;
        //create Map that will be returned to client
        result = new HashMap<DistributionPoint, List>(distributionPoints.size());
        //iterate each DP; each returned record will become a button on UI
        Iterator<DistributionPoint> it = distributionPoints.iterator();
        while (it.hasNext()) {
            DistributionPoint dp = it.next();
            //load the department info of the dp
            pdDistributionPoint.loadDepartmentInfo(dp);
            //each DP will then get its buttons...(DP buttons)
            List<CGPCountButtonDTO> buttonDTOsPerDP = billingService.loadCGPCountButtonsBase(customerID, dp.getID(), false);
            if (buttonDTOsPerDP == null || buttonDTOsPerDP.size() == 0) continue; //ignore this dp and proceed with next
            Iterator<CGPCountButtonDTO> itDTO = buttonDTOsPerDP.iterator();
            while (itDTO.hasNext()) {
                CGPCountButtonDTO cb = itDTO.next();

                // The soil count value shows the outstanding delivery variation quantity for this
                // product, size and finishing method; the same delivery date is passed as both the
                // start and the end of the range.
                int value = pdDeliveryVariations.getQuantityOutstandingDeliveryVariationsPerDP(dp.getID(),
                		cb.getProduct().getID(),
                		cb.getSizeDefinition().getID(),
                		cb.getFinishingMethod().getID(),
                		ABSUtil.fromLongToDate(deliveryDate),
                		ABSUtil.fromLongToDate(deliveryDate), 1);
                cb.setSoilCountValue(value);

                // The clean count and the processed count call the same sum with different flags:
                // false and false for the clean value, true and true for the processed value.
                value = pdCleanCountDelivery.getSumForDP(dp.getID(),
                		cb.getProduct().getID(),
                		cb.getSizeDefinition().getID(),
                		cb.getFinishingMethod().getID(),
                		ABSUtil.fromLongToDate(deliveryDate), false, false);
                cb.setCleanCountValue(value);

                value = pdCleanCountDelivery.getSumForDP(dp.getID(),
                		cb.getProduct().getID(),
                		cb.getSizeDefinition().getID(),
                		cb.getFinishingMethod().getID(),
                		ABSUtil.fromLongToDate(deliveryDate), true, true);
                cb.setProcessedCountValue(value);


                CleanCountDelivery ccd = new CleanCountDelivery();
                ccd.setDistributionPoint(dp);
                ccd.setProduct(cb.getProduct());
                ccd.setSizeDefinition(cb.getSizeDefinition());
                ccd.setFinishingMethod(cb.getFinishingMethod());
                ccd.setDeliveryDate(ABSUtil.fromLongToDate(deliveryDate));
                ccd.setWorkstation(getSession().getWorkstation());
                // Only an existing clean count delivery is looked up here, keyed also on the
                // session's workstation; nothing is created in this method.
                long id = pdCleanCountDelivery.getUnique(ccd);
                cb.setCleanCountDeliveryId(id);
            }
            // Unlike the soil variant, the map value here is the button list itself, without a
            // head record.
            result.put(dp, buttonDTOsPerDP);
        }
        return result;
    }

    @AbsTransactional(doCommit = true)
    public void updateCleanCountDelivery(long id, int qty) throws ServerArchipelException {
    	// The quantity is added to the stored value rather than replacing it, so a negative qty
    	// lowers the count.
    	pdCleanCountDelivery.updateByAddingToColumn("CLEANCOUNTDELIVERY", "CLEANCOUNTDELIVERY_ID", id, "QUANTITY", qty);
    }

    @AbsTransactional(doCommit = true)
	public void updateNotConnectedNotes(long routeControlId) throws ServerArchipelException {
    	ArrayList<RouteControl> ret = null;
    	pdRouteControl.updateNotConnectedNotes(routeControlId);
	}

    @AbsTransactional(doCommit = true)
	public void updateRouteControlPackingStatus(long routeControlId, int packingStatus) throws ServerArchipelException {
    	ArrayList<RouteControl> ret = null;
    	pdRouteControl.updateRouteControlPackingStatus(routeControlId, packingStatus);
	}

    public DTORouteInfoCGP getRouteInfoCGPRouteCollection(long routeControlId) throws ServerArchipelException {
    	return pdRouteControl.getRouteInfoCGPRouteCollection(routeControlId);
	}

	public ArrayList<RouteControl> getAllRoutesForCgpRouteCollection(SelectionCriteria sc) throws ServerArchipelException {
		return pdRouteControl.getAllRoutesForCgpRouteCollection(sc);
	}

	@AbsTransactional(doCommit = true)
	public void updateRoutesControlCollectWorkstation(long districtID, long workstationID, ArrayList routeControls) throws ServerArchipelException {
		 pdRouteControl.updateRoutesControlCollectWorkstation(districtID, workstationID, routeControls);
	}

	@AbsTransactional(doCommit = true)
    public void exportToPocWin4(  CallbackObject pl, ArrayList arTransactions, String exportCustomers, String exportInvoices)
                                 throws ServerArchipelException {
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
        try {
            proxyPL.startProcess();
            proxyPL.setNoOfUnitsBar(1);
            long systemUser_ID = (getSession().getSysUserProfile()!=null)?getSession().getSysUserProfile().getID():-1;
            // Flag value 8 is used for this export, while the Sun and BGG export uses 7.
            pdARTransaction.resetExportedFlagOther(arTransactions, 8);
            pdGenericInvoiceHeaderForExport.exportToPocWin4(systemUser_ID, exportCustomers ,exportInvoices);
            proxyPL.incrementBar();
        }
        catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            proxyPL.endProcess(getSession());
        }
	}

	/**
	 * Returns the line for Autotreplacement for the specific invoice, products and size group and FinishingMethod.
	 */
	public InvoiceLineProduct getInvoiceLineProductTypeAutoReplacement(
			long invoiceHeaderID, long productID, long sizeID, long fmID, int lineNumber) throws ServerArchipelException {
			InvoiceLineProduct autoReplacementLine = pdInvoiceLine.getInvoiceLineProductTypeAutoReplacement(
					invoiceHeaderID, productID, sizeID, fmID, lineNumber);
			// Special charges are loaded only when the line has none yet, so a list that is
			// already present is kept.
			if (autoReplacementLine!=null && autoReplacementLine.getAllSpecialCharges()==null){
				autoReplacementLine.setAllSpecialCharges(getSpecialChargeCollection(autoReplacementLine));
			}
			return autoReplacementLine;
	}

	/**
	 * When the customer has no separate invoice business unit (-1), the debtor id itself is loaded
	 * as a business unit id.
	 */
	public BusinessUnit getInvoiceBUForCustomer(long debtorID) throws ServerArchipelException{
		long invoiceBUID = pdCustomerActivities.getInvoiceBUForCustomer(debtorID);
		if (invoiceBUID != -1) {
			return pdBusinessUnit.loadMinimalInfoWithDescription(invoiceBUID);
		} else {
			return pdBusinessUnit.loadMinimalInfoWithDescription(debtorID);
		}
	}

	public ArrayList getAvailableReasonCodesForRouteTrans(long routeTransactionType_ID) throws ServerArchipelException {
		return pdRouteTransTypeReasonCode.getAvailableReasonCodesForRouteTrans(routeTransactionType_ID);
	}

    public ArrayList getReasonCodesForSpecificRouteTransactionType(long routeTransactionType_ID) throws ServerArchipelException {
        return pdRouteTransTypeReasonCode.getReasonCodesForSpecificRouteTransactionType(routeTransactionType_ID);
    }

	/**
	 * This method returns the routeControl records for the check-in screen.
	 */
	public ArrayList getRoutesForCheckInScreen(SelectionCriteria conditions) throws  ServerArchipelException {
		return pdRouteControl.getRoutesForCheckInScreen(conditions);
	}

	public ArrayList getStopsPerRouteForCheckInScreen(SelectionCriteria conditions) throws  ServerArchipelException {
		return pdStop.getStopsPerRouteForCheckInScreen(conditions);
	}

	public ArrayList getInvoiceAdjustmentsTransactionsForCheckInScreen(SelectionCriteria conditions) throws  ServerArchipelException {
		return pdRouteTransaction.getInvoiceAdjustmentsTransactionsForCheckInScreen(conditions);
	}

	public ArrayList<RouteTransaction> getContractAdjustmentsTransactionsForCheckInScreen(SelectionCriteria conditions) throws  ServerArchipelException {
		return pdRouteTransaction.getContractAdjustmentsTransactionsForCheckInScreen(conditions);
	}

	/** Single entity variant which uses the plural getter */
	public RouteTransaction getContractAdjustmentsTransaction(long routeControlID, long routeTransactionID) throws  ServerArchipelException {
		RouteTransaction rt = null;
		SelectionCriteria conditions = new SelectionCriteria();
		// The arguments after the column name are passed as they stand to the selection criteria.
		conditions.addCondition("ROUTECONTROL_ID", 1, Long.valueOf(routeControlID), 9);
		conditions.addCondition("route_transaction_ID", 1, Long.valueOf(routeTransactionID), 9);
		ArrayList<RouteTransaction> rtList =  pdRouteTransaction.getContractAdjustmentsTransactionsForCheckInScreen(conditions);
		if (rtList!=null && !rtList.isEmpty()){
			rt = rtList.get(0);
		}
		return rt;
	}

	public ArrayList getCollectionForRouteDistrictManagerCombo(SelectionCriteria conditions)
	throws ServerArchipelException {
		return pdRouteControl.getCollectionForRouteDistrictManagerCombo(conditions);
	}

	public void exportInvoicesOIOUBL(CallbackObject pl, ArrayList selectedInvoices)
	throws ServerArchipelException{
		long absLogProcessJobPartID = -1;
		long absLogProcessJobID = -1;
		int settingLogDestination = -1;
		ScheduledProcessLogFile logProcessing = null;
		String folderName = null;
		Timestamp startTimestamp = new Timestamp(System.currentTimeMillis());

		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);

		try{
			proxyPL.startProcess();
			proxyPL.setNoOfUnitsBar(1);

			settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(getSession().getCurrentBusinessUnit().getPlant());
			folderName = AppServer.getStringSettingValue("FINEXPORTDIRECTORY");

			//create the log process job and its part
			LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
			ContextAbsLogProcessJobCreation contextAbsLogprocess =  new ContextAbsLogProcessJobCreation("MaintainInvoices") ;
			AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);

			if(absLogProcessJob!=null){
				// Without a created job the id stays -1 and is still passed to the log file.
				absLogProcessJobID = absLogProcessJob.getID();
			}
			try {
				// A failure to create the log file is only logged, which leaves logProcessing
				// null, and the next line then throws a NullPointerException.
				logProcessing = new ScheduledProcessLogFile("Export OIOUBL", String.valueOf(startTimestamp), null, 0,
					absLogProcessJobID, settingLogDestination, folderName);
			} catch (ServerArchipelException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
			absLogProcessJobPartID = logProcessing.getAbsLogProcessJobPartID();
			//get the selected invoices to send again via oioubl.
			if (selectedInvoices!=null && selectedInvoices.size()>0){
				pdGenericInvoiceHeaderForExport.updateInvoiceHeaderEdiInfoForResendOIOUBL(selectedInvoices);
			}
			pdGenericInvoiceHeaderForExport.exportInvoicesOIOUBL(absLogProcessJobPartID);
			proxyPL.incrementBar();
			// This method commits explicitly because it does not carry the commit annotation that
			// the other export methods use.
			Transaction.commit();
			return;
		}catch (ProcessCancelledException e) {
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return;
		} finally {
			proxyPL.endProcess(getSession());
		}
	}


	public void exportCommissionBySalesPersonReport(CallbackObject pl,long plantID, long minDate, long maxDate, long minRoute, long maxRoute, boolean showDrivers, boolean showSalesPersons, boolean showAccountManagers, int showLevel, boolean showTotalsPerEmployee, boolean preview, boolean printSelections, String langCode, boolean showInvoiceDetails, boolean emailReport, boolean exportReport ) throws ServerArchipelException 
	{
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try
		{
			long absLogProcessJobPartID = -1;
			long absLogProcessJobID = -1;
			int settingLogDestination = -1;
			ScheduledProcessLogFile logProcessing = null;
			String folderName = null;
            
            proxyPL.startProcess();
            
			settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(getSession().getCurrentBusinessUnit().getPlant());
			folderName = AppServer.getStringSettingValue("COMMISSIONEXPORTDIR");
			
			LogProcessJob logProcessJob = (LogProcessJob) Main.getBean(LogProcessJob.class);
			ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation("ReportCommissionBySalesPerson");
	        AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
	        if (absLogProcessJob != null) 
	        {
	        	absLogProcessJobID = absLogProcessJob.getID();
	        }
			try
			{
				logProcessing = new ScheduledProcessLogFile("Email_Export_CommissionReport","",null, 0, absLogProcessJobID, settingLogDestination, folderName);
			}
			catch (ServerArchipelException e)
			{
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
			absLogProcessJobPartID = logProcessing.getAbsLogProcessJobPartID();
			
			ArrayList<Employee> employeeList = pdEmployee.getAllEmployeeForCommissionReport(plantID, langCode, ABSUtil.fromLongToDate(minDate), ABSUtil.fromLongToDate(maxDate));
			if (employeeList.size()>0)
			{
				proxyPL.setNoOfUnitsBar(employeeList.size());
				Iterator it = employeeList.iterator();
				String pathExportPDF = AppServer.getStringSettingValue("COMMISSIONEXPORTDIR")+File.separatorChar+"COMMISSION";
				File dir = new File(pathExportPDF);
				boolean folderCreated = false;
				if (dir.isDirectory() == false) 
				{	
					folderCreated = dir.mkdirs();
					if (!folderCreated) 
						throw new Exception("Failed to create file!");
				}
				
				MailSender mailSender = billingService.getMailSender(plantID);
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("PLANT_ID", 1, Long.valueOf(plantID), 9);
				sc.addCondition("documentType", 1, Long.valueOf(15L), 9);
				ArrayList alEmailSettings = pdEmailSetting.getCollection(sc);
				if (alEmailSettings==null || alEmailSettings.size() != 1)
				{
					billingService.showMessage(proxyPL, logProcessing, "There is no email setting defined for commission document type!\r\n");
					throw new Exception();
				}
				EmailSetting emailSetting = (EmailSetting)alEmailSettings.get(0);
				while (it.hasNext())
				{			
					Employee empl = (Employee)it.next();
					ReportEngineNew ren =  new ReportEngineNew("CommissionBySalesPerson.rpt");
					
					ren.setParameter("{?PARAM_EXPORT}", String.valueOf(true));
					ren.setParameter("{?PARAM_EMPLOYEENUMBER}", String.valueOf(empl.getEmployeeNumber()));
					ren.setParameter("{?PARAM_PLANT}", String.valueOf(plantID));
					ren.setParameter("{?PARAM_STARTDATE}", String.valueOf(minDate));
					ren.setParameter("{?PARAM_ENDDATE}", String.valueOf(maxDate));
					ren.setParameter("{?PARAM_FROM_ROUTE}", String.valueOf(minRoute));
					ren.setParameter("{?PARAM_TO_ROUTE}", String.valueOf(maxRoute));
					ren.setParameter("{?PARAM_SHOW_DRIVERS}", String.valueOf(showDrivers));
					ren.setParameter("{?PARAM_SHOW_SALESPERSONS}", String.valueOf(showSalesPersons));
					ren.setParameter("{?PARAM_SHOW_ACCOUNTMANAGERS}", String.valueOf(showAccountManagers));
					ren.setParameter("{?PARAM_TOTALS_PER_TURNOVERGROUP}", String.valueOf(showLevel==2));
					ren.setParameter("{?PARAM_TOTALS_PER_EMPLOYEE}", String.valueOf(showTotalsPerEmployee));
					ren.setParameter("{?PARAM_PRINT_SELECTIONS}", String.valueOf(printSelections));
					ren.setParameter("{?PARAM_LANGUAGE_CODE}", String.valueOf(langCode));
					ren.setParameter("{?PARAM_SHOW_INVOICE_DETAILS}", String.valueOf(showInvoiceDetails));
		       
					PrintingEngineManager.getInstance().setReportServerName(ServerMgr.getInstance().getReportServerHost());
					PrintingEngineManager.getInstance().setReportServerRMIport(ServerMgr.getInstance().getReportServerRMIPort());
					PrintingEngineManager.getInstance().connectReportServer();
		    
					if(emailReport)
					{
						billingService.showMessage(proxyPL, logProcessing, getResourceBundle("SendInvoice_Res").getString("msgEmailEmployee") + empl.getEmployeeNumber()+"\r\n");
						String pathExportPDFEmail = AppServer.getStringSettingValue("PDFEXPORTPATH")+File.separatorChar+"COMMISSION";
						Calendar cal = Calendar.getInstance();
						String nameDate = ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.YEAR))) +
						ABSUtil.fill2chars(String.valueOf(1+cal.get(Calendar.MONTH)))+
						ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))+
						ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)))+
						ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MINUTE)))+
						ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.SECOND)));

						String path = pathExportPDFEmail+File.separatorChar +String.valueOf(empl.getEmployeeNumber());
						ren.setFileNameForExport(String.valueOf(empl.getEmployeeNumber()+" - " +nameDate));
						ren.setPdfExportPath(path);
						ren.setInvoiceInfo(new ReportEngineNew.InvoiceInfo((long) 1, 4, 1));
						PrintingEngineManager.getInstance().exportReportOnServerAndReturnPageCount(ren, getSession().getWorkstationCode(), getSession().getLocale(), "PDF", null, 2);
						
						String fileName = path +File.separatorChar+String.valueOf(empl.getEmployeeNumber())+" - " +nameDate +".pdf";
						File fileToSend = new File(fileName);
						if (fileToSend.exists())
						{
							String employeeMailAddress = pdEmployee.getEmployeeEmailAddressForEmpNumberAndPlant(empl.getEmployeeNumber(), plantID); 
							if (employeeMailAddress == null)
							{
								billingService.showMessage(proxyPL, logProcessing, getResourceBundle("SendInvoice_Res").getString("msgNotSentToEmployee") + String.valueOf(empl.getEmployeeNumber())+" because there is no email address specified."+"\r\n");
								proxyPL.incrementBar();
							}
							else
							{
								String[] to = {employeeMailAddress};
								String[] cc = {emailSetting.getToCC()};
								String[] bcc = {emailSetting.getToBCC()};
								if (emailSetting.getDelay()!=0) Thread.sleep(emailSetting.getDelay());
								mailSender.sendEmail(to, cc, bcc, emailSetting.getFromAccount(), emailSetting.getSubject(),emailSetting.getBody(),fileName);
								billingService.showMessage(proxyPL, logProcessing, getResourceBundle("SendInvoice_Res").getString("msgSuccessfulSentToEmployee") + empl.getEmployeeNumber()+"\r\n");
							}
						}
					}
					
					if (exportReport)
					{
						billingService.showMessage(proxyPL, logProcessing,getResourceBundle("SendInvoice_Res").getString("msgExportEmployee") + empl.getEmployeeNumber()+"\r\n");
						String pathExportPDFEmail = AppServer.getStringSettingValue("COMMISSIONEXPORTDIR")+File.separatorChar+"COMMISSION";
						String path = pathExportPDFEmail+File.separatorChar +String.valueOf(empl.getEmployeeNumber());
						
						Calendar cal = Calendar.getInstance();
						String nameDate = ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.YEAR))) +
								ABSUtil.fill2chars(String.valueOf(1+cal.get(Calendar.MONTH)))+
								ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))+
								ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)))+
								ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MINUTE)))+
								ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.SECOND)));

						ren.setFileNameForExport(String.valueOf(empl.getEmployeeNumber())+ "-" +empl.getName() +"-"+nameDate);
						ren.setPdfExportPath(path);
						ren.setInvoiceInfo(new ReportEngineNew.InvoiceInfo((long) 1, 4, 1));
						PrintingEngineManager.getInstance().exportReportOnServerAndReturnPageCount(ren, getSession().getWorkstationCode(), getSession().getLocale(), "PDF", null, 2);
						
						billingService.showMessage(proxyPL, logProcessing, getResourceBundle("SendInvoice_Res").getString("msgSuccessfulExportedToEmployee") + empl.getEmployeeNumber()+"\r\n");	
						billingService.showMessage(proxyPL, logProcessing, getResourceBundle("SendInvoice_Res").getString("msgFolder")+ path+"\r\n");	
					}					
					proxyPL.incrementBar();
				}
			}
			else
			{
				proxyPL.setNoOfUnitsBar(1);
				billingService.showMessage(proxyPL, logProcessing, "No Employee to send email / export.\r\n");	
				proxyPL.incrementBar();
			}
			
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				proxyPL.endProcess(getSession());
	        } catch (Exception e) {
	        	ExceptionHandlerServer.handle(e);
	        }
	    }	 
	} 

	public ArrayList getOrderTransactionsForCheckInScreen(SelectionCriteria conditions) throws ServerArchipelException
	{
		return pdRouteTransaction.getOrderTransactionsForCheckInScreen(conditions);
	}

	public int countRouteTransPerCategory(long routeControl_id, long routeTransCategory_id, boolean approveManually) throws ServerArchipelException
	{
		return pdRouteTransaction.countRouteTransPerCategory(routeControl_id, routeTransCategory_id, approveManually);		
	}

	@AbsTransactional(doCommit = true)
	public void storeAllRouteTransactions(ArrayList<RouteTransaction> routeTransactionList) throws ServerArchipelException 
	{		
		for (RouteTransaction rt : routeTransactionList) {
			pdRouteTransaction.updateRouteTransaction(rt);
		}
	}

	public boolean existsAutoSoilThatExceedsDelQty(long plpcID, int quantity, int dayNr, long standardDeliveryLineID) throws ServerArchipelException
	{
		return pdAutoSoilQuantity.existsAutoSoilThatExceedsDelQty(plpcID, quantity, dayNr, standardDeliveryLineID);
		
	}

	public PersistentObject getSoilBagTag(String soilBagTagNumber) throws ServerArchipelException
	{
		SoilBagTag sbt = null;
		try 
		{
			sbt = pdSoilBagTag.getSoilBagTag(soilBagTagNumber);			
			return sbt;

		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}

	public ArrayList getSoilBagTagNumbersForSoilTicket(long soilTicketID) throws ServerArchipelException
	{
		return pdSoilBagTag.getSoilBagTagNumbersForSoilTicket(soilTicketID);
	}

	@AbsTransactional(doCommit = true)
	public void updateStatus(String scannedSoilBagTag) throws ServerArchipelException{
		pdSoilBagTag.updateStatus(scannedSoilBagTag);
	}

	@AbsTransactional(doCommit = true)
	public void updateASQ(long plpcID, int dayNr, int amount) throws ServerArchipelException{
		pdAutoSoilQuantity.updateASQ(plpcID, dayNr, amount);
	}

	@AbsTransactional(doCommit = true)
	public void removeASQ(long plpcID, int dayNr) throws ServerArchipelException{
		pdAutoSoilQuantity.removeASQ(plpcID, dayNr);
	}

	public void insertOrUpdateOrRemoveASQ(ArrayList oldDelAmounts, ArrayList newDelAmounts, long plpcID) throws ServerArchipelException
	{
		try{
			if (newDelAmounts != null)
			{
				/**
				 * Iterator iterating the new delivery amounts
				 */
				Iterator itNewDelAmounts = newDelAmounts.iterator();
				while (itNewDelAmounts.hasNext())
				{
					AmountPerDay apdNew = (AmountPerDay)itNewDelAmounts.next();
					/**
					 * Iterator iterating the old delivery amounts
					 */
					if (oldDelAmounts != null)
					{
						Iterator itOldDelAmounts = oldDelAmounts.iterator();
						while (itOldDelAmounts.hasNext())
						{
							AmountPerDay apdOld = (AmountPerDay)itOldDelAmounts.next();
							if ((apdNew.getDayNumber() == apdOld.getDayNumber()) && (apdNew.getAmount() != apdOld.getAmount()))
								self(this).updateASQ(plpcID, apdNew.getDayNumber(), apdNew.getAmount());
						}
					}
					/**
					 *	the new delivery amount is not among the old ones and
					 *  no ASQ exists yet for this day, so we need to insert a new ASQ 
					 */
					if (((oldDelAmounts == null) && (pdAutoSoilQuantity.getQtyForPlpcAndDay(plpcID, apdNew.getDayNumber()) == -1)) || 
					    (oldDelAmounts != null && oldDelAmounts.contains(apdNew) == false && pdAutoSoilQuantity.getQtyForPlpcAndDay(plpcID, apdNew.getDayNumber()) == -1))
					{
						AutoSoilQuantity asq = new AutoSoilQuantity();
						asq.setDay(new Day(apdNew.getDayNumber()));
						asq.setProductListPerCustomer(new ProductListPerCustomer(plpcID));
						asq.setQuantity(apdNew.getAmount());
						pdAutoSoilQuantity.create(asq);
						Transaction.commit();
					}
					/**
					 * the new delivery amount is not among the old ones but
					 * an ASQ already exists for this day, so it is updated
					 */
					if (((oldDelAmounts == null) && (pdAutoSoilQuantity.getQtyForPlpcAndDay(plpcID, apdNew.getDayNumber())!= -1)) ||
					    (oldDelAmounts != null && oldDelAmounts.contains(apdNew) == false && pdAutoSoilQuantity.getQtyForPlpcAndDay(plpcID, apdNew.getDayNumber())!= -1))
						updateASQ(plpcID, apdNew.getDayNumber(), apdNew.getAmount());
				}
			}
			if (oldDelAmounts != null)
			{
				Iterator itOldDelAmounts = oldDelAmounts.iterator();
				while (itOldDelAmounts.hasNext())
				{
					AmountPerDay apdOld = (AmountPerDay)itOldDelAmounts.next();
					if ((newDelAmounts != null) &&(newDelAmounts.contains(apdOld) == false))
					{
						self(this).removeASQ(plpcID, apdOld.getDayNumber());
					}
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
	}

	public boolean existsAutoSoil(ArrayList oldDelAmounts, ArrayList newDelAmounts, long plpcID, long sdlID) throws ServerArchipelException{
		
		boolean existAutoSoil = false;
		try{
				/**
				 * Iterator iterating the new delivery amounts
				 */
			Iterator itNewDelAmounts = newDelAmounts.iterator();
			while (itNewDelAmounts.hasNext())
			{
					AmountPerDay apdNew = (AmountPerDay)itNewDelAmounts.next();
					/**
					 * Iterator iterating the old delivery amounts
					 */
					Iterator itOldDelAmounts = oldDelAmounts.iterator();
					while (itOldDelAmounts.hasNext())
					{
						AmountPerDay apdOld = (AmountPerDay)itOldDelAmounts.next();
						if ((apdNew.getDayNumber() == apdOld.getDayNumber()) && (apdNew.getAmount() != apdOld.getAmount()) )
						{
							// only a decreased delivery quantity can be exceeded by auto soil
							if ((apdNew.getAmount() > 0) && (apdOld.getAmount() > 0) && (apdNew.getAmount() < apdOld.getAmount()))
							{
								
								existAutoSoil = existsAutoSoilThatExceedsDelQty(plpcID,apdNew.getAmount(), apdNew.getDayNumber(), sdlID);
								if (existAutoSoil) return true;
							}
						}
					}
				}
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		return existAutoSoil;
	}

	public boolean existsInvoiceFinalized(ArrayList invoiceHeaderIDs) throws ServerArchipelException{
		return pdInvoiceHeader.existsInvoiceFinalized(invoiceHeaderIDs);
	}

	public String getEmailAddressForInvoiceHeader(long invoiceHeaderID) throws ServerArchipelException{
		return pdInvoiceHeader.getEmailAddressForInvoiceHeader(invoiceHeaderID);
	}

	public TaxGroup getDefaultMiscTaxGroup(long invLineTypeID) throws ServerArchipelException {
		return pdInvoiceLineType.getDefaultMiscTaxGroup(invLineTypeID);
	}

	public TurnoverGroup getDefaultMiscTurnoverGroup() throws ServerArchipelException {
		// 15 is the miscellaneous invoice line type
		return pdInvoiceLineType.getTurnoverGroupOfInvoiceLineType(15);
	}

	public int hasOrdersPending(long routeControl_id, long routeTransCategory_id) throws ServerArchipelException{
		return pdRouteTransaction.hasOrdersPending(routeControl_id, routeTransCategory_id);
		
	}

	public boolean existsInvoiceLineForContractPOCustomer(long contractPurchaseOrderID, long customerID) throws ServerArchipelException{		
		return pdInvoiceLine.existsInvoiceLineForContractPOCustomer(contractPurchaseOrderID, customerID);		
	}

	/**
	 * Returns an ArrayList of {@link Stop} matching the given selection criteria.
	 *
	 * @param sc the selection criteria
	 * @param minimalInfo true to load only minimal information
	 * @param deliveredForRcID id used for the delivered-for filter
	 * @param isToBeDeliveredStop true for to-be-delivered stops
	 * @param isSettlementActive true if settlement is active
	 * @return ArrayList of {@link Stop}
	 * @throws ServerArchipelException
	 */
	public ArrayList getAllStops(SelectionCriteria sc, boolean minimalInfo,long deliveredForRcID, boolean isToBeDeliveredStop, boolean isSettlementActive) throws ServerArchipelException 
	{
		return pdStop.getCollection(sc, minimalInfo, deliveredForRcID, isToBeDeliveredStop, isSettlementActive);
	}

	public ArrayList<Boolean> existNotesForCancelStop(long stopId) throws ServerArchipelException {
		return pdPackingNote.existNotesForCancelStop(stopId);
	}

	public ArrayList<LegalEntity> getAllLegalEntities(SelectionCriteria sc ) throws ServerArchipelException
	{
		return pdLegalEntity.getCollectionForGrid(sc);
	}

	public boolean existsLegalEntity() throws ServerArchipelException{
		return pdLegalEntity.existsLegalEntity();
	}


    // Stores the stop and, if requested, updates the CNT usage report email flag of its route control.
	@AbsTransactional(doCommit = true)
    public void updateStop(Stop stop, boolean updateRouteControlEmailStatusCNT) throws ServerArchipelException {
		// The stop is stored first; the route control flag is updated only afterwards and only on
		// request.
		pdStop.store(stop);

		if (updateRouteControlEmailStatusCNT) {
			// Sets the CNT usage report email flag to true for the stop's route control; a stop
			// without a route control fails here.
			pdRouteControl.updateEmailCNTUsageRpt(stop.getRouteControl().getID(), true);
		}
	}

	/**
	 * Checks whether the given routes contain unlinked delivery notes.
	 */
	public boolean areRoutesUnlinked(ArrayList routes) throws ServerArchipelException {
		return pdRouteControl.calculateDnNotLinked(routes);
	}

	/**
	 * Loads a single customer down payment with its details.
	 */
	public PersistentObject getCustomerDownPayment(long customerID, long customerDownPaymentID) throws ServerArchipelException {
	    // Only the customer and ID are set before loading; load fills the header and loadDetails
	    // its lines, in that order.
	    CustomerDownPayment obj = new CustomerDownPayment();
	    obj.setCustomer(new Customer(customerID));
	    obj.setID(customerDownPaymentID);
	    pdCustomerDownPayment.load(obj);
        pdCustomerDownPayment.loadDetails(obj);
        return obj;
	}

	/**
	 * Deletes a customer down payment.
	 */
	@AbsTransactional(doCommit=true)
	public void deleteCustomerDownPayment(long customerDownPaymentID) throws ServerArchipelException {
	    pdCustomerDownPayment.remove(customerDownPaymentID);
	}

	/**
	 * Checks whether the given invoice line type is defined per plant.
	 */
	public boolean isInvoiceLineTypeDefinedPerPlant(int type) throws ServerArchipelException {
		return pdPlantInvoiceLineType.isInvoiceLineTypeDefinedPerPlant(type);
	}

	/**
	 * Returns the down payment history lines matching the given selection criteria.
	 */
    public ArrayList<CustomerDownPaymentInvLine> getCustomerDownPaymentHistoryLines(SelectionCriteria sc) throws ServerArchipelException {
        return pdCustomerDownPaymentInvLine.getCustomerDownPaymentHistoryLines(sc);
    }

    /**
     * Dates arrive as long values and are converted before the overlap check; the down payment's
     * own ID is passed along with the customer and cost center.
     */
    public boolean existsCustomerDownPaymentOverlap(long customerDownPaymentID, long customerID, long costCenterID, long lStartDate, long lEndDate) throws ServerArchipelException {
        java.sql.Date startDate = ABSUtil.fromLongToDate(lStartDate);
        java.sql.Date endDate = ABSUtil.fromLongToDate(lEndDate);
        return pdCustomerDownPayment.existsCustomerDownPaymentOverlap(customerDownPaymentID, customerID, costCenterID, startDate, endDate);
    }

    public boolean existsMultiplePaymentTerms(long customerDownPaymentID, long customerID, long paymentTermsID) throws ServerArchipelException {
       return pdCustomerDownPayment.existsMultiplePaymentTerms(customerDownPaymentID, customerID, paymentTermsID);
    }

    public boolean isCustDebtor(long cust_id) throws ServerArchipelException {
        return pdCustomer.isCustDebtor(cust_id);
    }

    @AbsTransactional(doCommit = true)
    public void updateBusinessUnitInvoicePeriodCloseDate(long buId, long invoicePeriodCloseDate) throws ServerArchipelException {
        // The same close date is written to the business unit and used as the cut-off for its
        // customer activities, inside one committed transaction.
        pdBusinessUnit.updateBusinessUnitInvoicePeriodCloseDate(buId, ABSUtil.fromLongToDate(invoicePeriodCloseDate));
        pdCustomerActivities.updateCutOffDateForCustomerActivities(ABSUtil.fromLongToDate(invoicePeriodCloseDate), buId);
    }

    public boolean areThereCustomerActivitiesNotInvoced(long buId, long invoicePeriodCloseDate) throws ServerArchipelException {
        ArrayList<CustomerActivities> custActiv = pdCustomerActivities.getCustomerActivitiesNotInvoced(buId, ABSUtil.fromLongToDate(invoicePeriodCloseDate));
        // Only a null result means everything is invoiced; the list is not checked for being
        // empty, so an empty list still logs and returns true.
        if (custActiv == null) {
            return false;
        } else {
            billingService.logCustomerActivitiesNotInvoced(custActiv);
            return true;
        }
    }

    public long getMinimumCutOffDateForCurrentBusinessUnit() throws ServerArchipelException {
        return pdCustomerActivities.getMinimumCutOffDateForCurrentBusinessUnit();
    }

    public ArrayList<StatementLine> getStatementLinesForInvoiceHeaderID(long id) throws ServerArchipelException {
        SelectionCriteria sc1 = new SelectionCriteria();
        // Selects statement lines whose statementHeader matches the given invoice header ID.
        sc1.addCondition("statementHeader", 1, id, 9);
        return pdStatementLine.getCollection(sc1);
    }

    public ArrayList<InvoiceHeaderCurrency> getInvoiceHeaderCurrencies(SelectionCriteria sc) throws ServerArchipelException {
        ArrayList<InvoiceHeaderCurrency> list = null;
        try {
            list = pdInvoiceHeaderCurrency.getInvoiceHeaderCurrencies(sc);
            // each with its currency's code and decimals, which the grids show
            for (InvoiceHeaderCurrency ihc : list)
                if (ihc.getCurrency() != null)
                    pdCurrency.loadInfo(ihc.getCurrency());
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        return list;
    }

    public ArrayList<SpecialCharge> getAllSpecialChargesForSpecialChargeControl(long customerID) throws ServerArchipelException {
        ArrayList<SpecialCharge> specialCharges = null;
        try {
            specialCharges = pdSpecialCharge.getAllSpecialChargesForSpecialChargeControl(customerID);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            specialCharges = null;
        }
        return specialCharges;
    }

    public double getExchangeRateForCurrency(CurrencyExchangeRate currentExchangeRate) throws ServerArchipelException {
        return pdCurrencyExchangeRate.getExchangeRateForCurrency(currentExchangeRate);
    }

    public boolean hasTestInvoices(long customerID) throws ServerArchipelException {
        return pdInvoiceHeader.hasTestInvoices(customerID);
    }

    /**
     * Generates sample invoices, using generateSampleInvoicesNew when the "REDESIGN"
     * property is YES (the default), otherwise the GenerateSampleInvoices bean.
     */
    @AbsTransactional(batchMode = true)
    public boolean generateSampleInvoices(CallbackObject pl, long minCustomerNumber, long maxCustomerNumber, long chainID, long masterAccountID, long deliveryDate)
                                                                                    throws ServerArchipelException {
        try {
            // The properties file is re-read on each call, so a change to REDESIGN takes effect
            // without a restart; a missing key counts as YES.
            String propertyRedesign = ServerMgr.getRefreshedPropertiesFile().getProperty("REDESIGN", "YES");
            if ("YES".equalsIgnoreCase(propertyRedesign)) {
                generateSampleInvoicesNew(pl, minCustomerNumber, maxCustomerNumber, chainID, masterAccountID, deliveryDate);
                // The new path returns no result of its own, so true is returned whenever it
                // finishes without an exception.
                return true;
            } else {
                GenerateSampleInvoices bean = (GenerateSampleInvoices) Main.getBean(GenerateSampleInvoices.class);
                return bean.generateSampleInvoices(pl, minCustomerNumber, maxCustomerNumber, chainID, masterAccountID, deliveryDate);
            }
        } catch (ProcessCancelledException pce) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    public void generateSampleInvoicesNew(CallbackObject pl, long minCustomerNo, long maxCustomerNo,
                                                        long chainID, long masterAccountID, long deliveryDate) throws ServerArchipelException {
        InvoiceGeneratorSampleDirectUS invoiceGeneratorSample = (InvoiceGeneratorSampleDirectUS) Main
                .getBean(InvoiceGeneratorSampleDirectUS.class);
        InvoiceParametersForDirectDTO invoiceParam = new InvoiceParametersForDirectDTO();
        invoiceParam.setCallbackobject(pl);
        invoiceParam.setInvoices(true);
        invoiceParam.setDialogcode("GenerateSampleInvoices");
        invoiceParam.setProcessingFileName("GenerateSampleInvoices");
        invoiceParam.setMinCustomerNo(minCustomerNo);
        invoiceParam.setMaxCustomerNo(maxCustomerNo);
        invoiceParam.setChainID(chainID);
        invoiceParam.setMasterAccountID(masterAccountID);
        // The delivery date is converted to a date before selection; the same route control list
        // is both stored in the parameters and passed to doGenerate.
        ArrayList<RouteControl> routeControls = (ArrayList<RouteControl>) pdRouteControl.getCollectionForSampleInvoices(minCustomerNo, maxCustomerNo,
                chainID, masterAccountID, ABSUtil.fromLongToDate(deliveryDate));
        invoiceParam.setRouteControls(routeControls);
        invoiceGeneratorSample.doGenerate(routeControls, invoiceParam);
    }

    public List<Long> getSampleInvoicesForRouteControls(List<RouteControl> routeControls) throws ServerArchipelException {
        return pdInvoiceHeader.getSampleInvoicesForRouteControls(routeControls);
    }

    public List<RouteControl> getCollectionForSampleInvoices(long minCustomerNumber, long maxCustomerNumber, long chainID, long masterAccountID,
            long deliveryDateDate) throws ServerArchipelException {

        return pdRouteControl.getCollectionForSampleInvoices(minCustomerNumber, maxCustomerNumber, chainID, masterAccountID, ABSUtil
                .fromLongToDate(deliveryDateDate));
    }

    public InvoiceHeader getSampleInvoiceHeaderByNumber(long nr) throws ServerArchipelException {
        // Type code 8 selects the sample invoice header with this number.
        return (InvoiceHeader) pdInvoiceHeader.getDocumentHeaderByNumber(nr, 8);
    }

    @AbsTransactional(doCommit = true)
    public void removeAllSampleInvoices() throws ServerArchipelException {
        pdInvoiceHeader.removeAllSampleInvoices();
    }

    public boolean runInvoiceScript(CallbackObject pl, InvoiceHeader invoiceHeader, String languageCode, String reference, String comment, String filePath)
            throws ServerArchipelException {
        // The progress listener is optional; with a null callback the script runs without start
        // and end notifications.
        ProxyCallbackProgressListener proxyPL = null;
        if (pl != null) {
            proxyPL = new ProxyCallbackProgressListener(pl);
        }
        try {
            if (proxyPL != null) {
                proxyPL.startProcess();
            }
            return ((RunInvoiceDatabaseScripts) Main.getBean(RunInvoiceDatabaseScripts.class)).runInvoiceScript(proxyPL, invoiceHeader, languageCode, reference, comment, filePath);
        } catch (ProcessCancelledException pce) {
            return false;
        } catch(Exception e){
            // Other failures go to the handler; if it does not throw, the method falls through to
            // return false.
            ExceptionHandlerServer.handle(e);
        } finally {
            if(proxyPL != null) {
                proxyPL.endProcess(getSession());
            }
        }
        return false;
    }

    public List<DatabaseScript> getDatabaseScriptsForInvoice(long customerID) throws ServerArchipelException {
        return pdDatabaseScriptCustomer.getDatabaseScriptsForInvoice(customerID);
    }

    /**
     * Uses the current session's business unit, so the result depends on the caller's session.
     */
    public Currency getCurrencyForCurrentBU() throws ServerArchipelException {
        return pdCurrency.getPlantCurrencyByBU(getSession().getCurrentBusinessUnit().getID());
    }

    public ArrayList generateDownPaymentInvoice(CallbackObject pl, String dialogCode,
            InvoiceFrequency invoiceFrequency, long minCustomerNo,
            long maxCustomerNo, boolean allCustomers, long lInvoiceDate, long lDownPaymentsDate, BusinessUnit invoiceBU) throws ServerArchipelException {

        InvoiceGeneratorDownPayment invoiceGenerator = (InvoiceGeneratorDownPayment) Main.getBean(InvoiceGeneratorDownPayment.class);
        Date downPaymentsDate = ABSUtil.fromLongToDate(lDownPaymentsDate);
        Date invoiceDate = ABSUtil.fromLongToDate(lInvoiceDate);
        InvoiceParametersForPeriodicalInvoiceDTO dto = new InvoiceParametersForPeriodicalInvoiceDTO();
        dto.setCallbackobject(pl);
        dto.setInvoiceDate(invoiceDate);
        dto.setDownPaymentsDate(downPaymentsDate);
        dto.setInvoiceBU(invoiceBU);
        dto.setDialogcode(dialogCode);
        dto.setProcessingFileName("GenerateTestInvoices");

        // Customer selection passes null, 0 and false for the options not offered by this call.
        ArrayList customers =   invoiceGenerator.getCustomersToInvoice(invoiceBU, null, invoiceFrequency, minCustomerNo, maxCustomerNo, allCustomers, false, 0, false, false, null);
        invoiceGenerator.doGenerate(customers, dto);
        // Always returns null; the generated invoices are not handed back to the caller.
        return null;
    }

    public ArrayList generatePeriodicalInvoice(InvoiceParametersForPeriodicalInvoiceDTO dto) throws ServerArchipelException {
        InvoiceGeneratorPeriodical invoiceGenerator = (InvoiceGeneratorPeriodical) Main.getBean(InvoiceGeneratorPeriodical.class);
        // Passing null tells nothing about the customers here; selection is left to the generator
        // and the DTO.
        return invoiceGenerator.doGenerate(null, dto);
    }

    public ArrayList generateCorrectionInvoice(InvoiceParametersForPeriodicalInvoiceDTO dto) throws ServerArchipelException {
        InvoiceGeneratorForCorrections invoiceGenerator = (InvoiceGeneratorForCorrections) Main.getBean(InvoiceGeneratorForCorrections.class);
        invoiceGenerator.doGenerate(null, dto);
        // Always returns null, unlike generatePeriodicalInvoice, which returns the generator's
        // result.
        return null;
    }

    /**
     * Generates periodical invoices in two passes: first with the legacy InvoiceGenerator
     * bean in a rolled-back transaction, then with the new generator, committing the
     * invoices produced by the old mechanism.
     */
    @AbsTransactional(batchMode = true)
    public ArrayList generateTwoInvoicesForPeriodical(CallbackObject pl, InvoiceParametersForPeriodicalInvoiceDTO dto,
            BusinessUnit invoiceBU, Cluster cluster,
            InvoiceFrequency invoiceFrequency,
            long minCustomerNo, long maxCustomerNo,
            boolean allCustomers, long lcutOffDate,
            long lfromDate, long ltoDate,
            long linvoiceDate, boolean excludeCustomersInCluster,
            long lfromDateInAdvance, long ltoDateInAdvance,
            boolean onlySales,
            boolean pwbCustomers, int pwbSelection,
            boolean pwbClients, long minClientNo,
            long maxClientNo, boolean allClients,
            boolean onlyGenerateCorectionInv, boolean generateCreditInvoice,
            Boolean isEndOfYearInvoicing, boolean corectionsOnly,
            String dialogCode, boolean generateRevenueInvoices,
            boolean closeActivitiesForPeriod, boolean directInvoiceAllServices, RouteControl rc, RouteStop routeStop, Stop stop, long lDownPaymentsDate) throws ServerArchipelException {

        // Clears no state of its own; the flag is read elsewhere, and while it is true the legacy
        // generator below is expected not to commit, so its work can still be undone by the
        // rollback that follows.
        ServerMgr.noCommit = true;

        Date cutOffDate = ABSUtil.fromLongToDate(lcutOffDate);
        Date fromDate = ABSUtil.fromLongToDate(lfromDate);
        Date toDate = ABSUtil.fromLongToDate(ltoDate);
        Date invoiceDate = ABSUtil.fromLongToDate(linvoiceDate);
        Date fromDateInAdvance = ABSUtil.fromLongToDate(lfromDateInAdvance);
        Date toDateInAdvance = ABSUtil.fromLongToDate(ltoDateInAdvance);
        Date downPaymentsDate = ABSUtil.fromLongToDate(lDownPaymentsDate);

        InvoiceGenerator invoiceGeneratorOld = (InvoiceGenerator) Main.getBean(InvoiceGenerator.class);
        ArrayList<InvoiceHeader> invoiceList = invoiceGeneratorOld.generateInvoices(pl, invoiceBU, cluster, invoiceFrequency, minCustomerNo,
                maxCustomerNo, allCustomers, cutOffDate, fromDate, toDate, invoiceDate, excludeCustomersInCluster, fromDateInAdvance, toDateInAdvance, onlySales, pwbCustomers, pwbSelection,
                pwbClients, minClientNo, maxClientNo, allClients, onlyGenerateCorectionInv, generateCreditInvoice, isEndOfYearInvoicing, corectionsOnly, dialogCode,
                generateRevenueInvoices, closeActivitiesForPeriod, rc, routeStop, stop, directInvoiceAllServices, downPaymentsDate);

        // Reset before the rollback and the second pass so the new generator and the later commit
        // run with normal commit behaviour; if generateInvoices throws, this line is skipped and
        // the static flag stays true for every later caller.
        ServerMgr.noCommit = false;

        // Discards everything the legacy generator wrote, so the new generator starts from the
        // same data; only the in-memory InvoiceHeader objects in invoiceList survive.
        Transaction.rollback();

        InvoiceGeneratorPeriodical invoiceGenerator = (InvoiceGeneratorPeriodical) Main.getBean(InvoiceGeneratorPeriodical.class);
        // The result of the new generator is not returned; the caller receives the legacy list
        // instead.
        invoiceGenerator.doGenerate(null, dto);

        // A null list from the legacy generator means nothing is re-saved and no explicit commit
        // is issued here.
        if(invoiceList != null) {
            for (InvoiceHeader ih: invoiceList) {
                try {
                    // Marks each re-saved legacy header so it can be told apart from the headers
                    // produced by the new generator.
                    ih.setInvoiceComments("Old_Mechanism");
                    // Number 0 is set before saving so the legacy copy does not keep the number it
                    // was given in the rolled-back pass.
                    ih.setInvoiceNumber(0L);
                    invoiceGeneratorOld.saveInvoiceHeader(null, null, null, ih, "", false, true , false, false, false, false);
                } catch (Exception e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, "Can not commit Old Mechanism");
                }
            }
            // One commit for the new generator's output and all re-saved legacy headers together.
            Transaction.commit();
        }

        return invoiceList;
    }

    public boolean existOpenTransactionsForContract(List<Long> routeControlIDList) throws ServerArchipelException {
        return pdRouteTransaction.existOpenTransactionsForContract(routeControlIDList);
    }

    public String testHuTaxToken(PlantTaxExportSettings taxSettings) throws ServerArchipelException {
        return ((HungarianTaxExportTest)Main.getBean(HungarianTaxExportTest.class)).testToken(taxSettings);
    }

    public void resendHuTaxInvoices(CallbackObject callbackObject, ArrayList<Long> invIDs) throws ServerArchipelException {
        ((HungarianTaxExport)Main.getBean(HungarianTaxExport.class)).doProcessForResend(callbackObject, invIDs);
    }

    public List<BusinessUnit> getAllProcessingBUForCustomer(long customerID) throws ServerArchipelException {
        return pdCustomerActivities.getAllProcessingBUForCustomer(customerID);
    }

    public CustomerBillingComment loadInvoiceComment(long parentID) throws ServerArchipelException {
        return pdCustomerBillingComment.loadInvoiceComment(parentID);
    }

    /**
     * Committed, since obtaining the web form URL may write state for the payment.
     */
    @AbsTransactional(doCommit=true)
    public DTONumber getEbizWebFormURL(DTOCardPaymentRequest dtoCardPaymentRequest) throws CreditCardTransactionUSAEPayWebProcessException {
        return ((ProcessCreditCardTransactionUSAEPayWeb)Main.getBean(ProcessCreditCardTransactionUSAEPayWeb.class)).getEbizWebFormURL(dtoCardPaymentRequest);
    }

    public DTOCardPaymentInfo getPaymentInfo(DTOCardPaymentRequest dtoCardPaymentRequest) throws ServerArchipelException {
        return ((ProcessCreditCardTransactionUSAEPayWeb)Main.getBean(ProcessCreditCardTransactionUSAEPayWeb.class)).getPaymentInfo(dtoCardPaymentRequest);
    }

    /**
     * Committed so that the processed payment and any handled open credits are stored together.
     */
    @AbsTransactional(doCommit=true)
    public void processEBIZPayment(Customer customer, long transactionLookupKey, long webUserId, boolean processOpenCredits) throws ServerArchipelException {
        ((ProcessCreditCardTransactionUSAEPayWeb)Main.getBean(ProcessCreditCardTransactionUSAEPayWeb.class)).processEBIZPayment(customer, transactionLookupKey, webUserId, processOpenCredits);
    }

    @AbsTransactional(doCommit=true)
    public void deleteWebPortalPaymentSession(long transactionLookupKey) throws ServerArchipelException {
        pdWebPortalPaymentSession.remove(transactionLookupKey);
    }

    public int getNumberOfItemsScannedForReturn(long routeControlID) throws ServerArchipelException {
        return pdRouteTransaction.getNumberOfItemsScannedForReturn(routeControlID);
    }

    public int getNumberOfItemsProcessedForRouteReturns(long routeControlID) throws ServerArchipelException {
        return pdRouteTransaction.getNumberOfItemsProcessedForRouteReturns(routeControlID);
    }

    public List<DTONumber> getDisplayedToScanProductsForRouteReturns(long routeControlID) throws ServerArchipelException {
        return pdRouteTransaction.getDisplayedToScanProductsForRouteReturns(routeControlID);
    }

    public List<RouteControl> getRouteControlWithPAStatusImported(long drivingDate, long plantID, long depotID) throws ServerArchipelException {
        return pdRouteControl.getRouteControlWithPAStatusImported(ABSUtil.fromLongToDate(drivingDate), plantID, depotID);
    }

    @AbsTransactional(doCommit = true)
    public void updateRouteTransactionForRouteReturns(long routeTransactionId, int numberValue3) throws ServerArchipelException {
        pdRouteTransaction.updateRouteTransactionForRouteReturns(routeTransactionId, numberValue3);
    }

	@Override
	public ArrayList getLastPaymentInfoFromNr(long statementNumber) throws ServerArchipelException {
		return pdStatementHeader.getLastPaymentInfoFromNr(statementNumber);
	}

	/** the invoices that the statement's lines name, for printing with it; with a date only those of that date or later */
	@Override
	public ArrayList getInvoicesForStatement(long statementHeaderID, java.sql.Date printInvoiceDate) throws ServerArchipelException {
		InvoiceHeader statement = new InvoiceHeader(statementHeaderID);
		pdInvoiceHeader.loadInfo(statement);
		ArrayList<Long> numbers = new ArrayList<Long>();
		numbers.add(statement.getInvoiceNumber());
		ArrayList invoices = new ArrayList();
		for (Long number : pdStatementLine.getInvoicesToPrintForStatement(numbers)) {
			InvoiceHeader invoice = (InvoiceHeader) pdInvoiceHeader.getDocumentHeaderByNumber(number.longValue(), 1);
			if (invoice != null && (printInvoiceDate == null || invoice.getInvoiceDate() == null || !invoice.getInvoiceDate().before(printInvoiceDate)))
				invoices.add(invoice);
		}
		return invoices;
	}

	/** the customer product tax form's store: the customer's tax rows of the product, written again */
	@AbsTransactional(doCommit = true)
	@Override
	public void storeCustomerProductTaxTurnoverDef(PersistentObject po) throws ServerArchipelException {
		storeCustomerProductTaxTurnoverDefs(po);
	}
}
