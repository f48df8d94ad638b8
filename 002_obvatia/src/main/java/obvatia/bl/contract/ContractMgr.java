package obvatia.bl.contract;

import obvatia.bl.billing.BillingService;
import obvatia.bl.customer.CustomerService;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.ProductGroupPerCustomer;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.WeighingCategory;
import obvatia.cache.CacheManager;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.contract.IPDCompetitor;
import obvatia.dal.contract.IPDCompliancyGroupAttributes;
import obvatia.dal.contract.IPDCompliancyTemplateLine;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractAmendment;
import obvatia.dal.contract.IPDContractAttribute;
import obvatia.dal.contract.IPDContractBrand;
import obvatia.dal.contract.IPDContractCompliancy;
import obvatia.dal.contract.IPDContractComponentGrmCharges;
import obvatia.dal.contract.IPDContractComponentQtyCtrl;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractCustomerBrand;
import obvatia.dal.contract.IPDContractCustomerQM;
import obvatia.dal.contract.IPDContractDiscountList;
import obvatia.dal.contract.IPDContractEmbTemp;
import obvatia.dal.contract.IPDContractEmbTempBrand;
import obvatia.dal.contract.IPDContractPriceList;
import obvatia.dal.contract.IPDContractPrimaryToSecLink;
import obvatia.dal.contract.IPDContractProduct;
import obvatia.dal.contract.IPDContractProductBgProtection;
import obvatia.dal.contract.IPDContractProductBilling;
import obvatia.dal.contract.IPDContractProductBrand;
import obvatia.dal.contract.IPDContractProductMiscellaneous;
import obvatia.dal.contract.IPDContractProductOrderDelivery;
import obvatia.dal.contract.IPDContractProductPLPC;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.contract.IPDContractPurchaseOrderLine;
import obvatia.dal.contract.IPDContractType;
import obvatia.dal.contract.IPDContractWearerFuncBrand;
import obvatia.dal.contract.IPDContractWearerFunction;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dal.contract.IPDEDI_I_ContractPO;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerCostReportPrice;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDCustomerRentDiscount;
import obvatia.dal.customer.IPDCustomerSalesPrice;
import obvatia.dal.customer.IPDCustomerWashDiscount;
import obvatia.dal.customer.IPDCustomerWeightDiscount;
import obvatia.dal.customer.IPDDefResidualValueScheme;
import obvatia.dal.customer.IPDDeliveryScheme;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDiscountListPerCustomer;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDFreeOfChargeAdjustment;
import obvatia.dal.customer.IPDGainLostReason;
import obvatia.dal.customer.IPDGeneralBgProtectionPrice;
import obvatia.dal.customer.IPDGeneralDiscountList;
import obvatia.dal.customer.IPDGeneralEmblemPrice;
import obvatia.dal.customer.IPDGeneralInsurancePrice;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.customer.IPDGeneralRentPrice;
import obvatia.dal.customer.IPDGeneralRepairPrice;
import obvatia.dal.customer.IPDGeneralReplacementPrice;
import obvatia.dal.customer.IPDGeneralSalesPrice;
import obvatia.dal.customer.IPDGeneralSpecSizeChargePrice;
import obvatia.dal.customer.IPDGeneralSpecialChargePrice;
import obvatia.dal.customer.IPDGeneralWashPrice;
import obvatia.dal.customer.IPDGeneralWeightPrice;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPDPriceListPerMarketSegment;
import obvatia.dal.customer.IPDProductGroupPerCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDResValSchemePerPLPCReasonCode;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.customer.IPDSeason;
import obvatia.dal.customer.IPDSeasonType;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDTemporaryDeliveryStop;
import obvatia.dal.customer.IPDTransportArticle;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.customer.IPDWeighingCategoryPerCustomer;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.delivery.IPDInternetOrder;
import obvatia.dal.delivery.IPDReferenceWeighing;
import obvatia.dal.delivery.IPDReferenceWeighingDetails;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.delivery.IPDStockCountSchedule;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.dal.garment.IPDFinishingCode;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.ors.IPDTreatmentCheckScheme;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDBusinessUnitActivities;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.product.IPDWashingProcess;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;
import obvatia.bl.AmountPerDay;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.MatOrderingInfo;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerCustomerTableRowHelper;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.InternetOrder;
import obvatia.bl.delivery.InternetOrderLine;
import obvatia.bl.product.ProductSize;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.PDProductListPerCustomer;
import obvatia.dal.customer.ProductListPerCustomerPDHelper;
import obvatia.dto.delivery.DTOStandardDeliveryLineLoadParameters;
import obvatia.util.ITableRowHelper;
import java.sql.Types;
import java.util.Iterator;
import java.util.Map;
import obvatia.bl.IPOChild;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.FreeOfChargeAdjustment;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.product.Activity;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.bl.HelperService;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.PriceListPerMarketSegment;
import obvatia.bl.customer.Season;
import java.util.Hashtable;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.ProductsInServiceTableRowHelper;
import obvatia.bl.customer.SeasonType;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInventory;
import obvatia.dal.product.ProductInServiceTableHelper;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import java.io.File;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.InheritPriceListFromMAInterface;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.customer.ResValSchemePerPLPCReasonCode;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.BusinessUnitActivities;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.DTODeliveryDateWithRouteStop;
import obvatia.dto.customer.DTORouteDeliveryDateInfo;
import obvatia.dto.garment.DTOWearerProduct;
import obvatia.exceptions.NoDataFoundException;
import java.util.Calendar;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.PriceListCodeChangedException;
import obvatia.bl.customer.ProductListPerCustomerAdditional;
import obvatia.dal.AbsPropagation;
import obvatia.dal.customer.ContractTablePDHelper;
import obvatia.util.FileEncodingWriter;
import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Timestamp;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.DTOEmail;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.PriceIndex;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.garment.IPOPrice;
import obvatia.mail.MailSender;
import obvatia.mail.SendEmailException;
import obvatia.util.ABSEmailUtil;
import obvatia.bl.customer.CustomerSalesPriceTableRowHelper;
import obvatia.bl.delivery.ReferenceWeighing;
import obvatia.bl.delivery.ReferenceWeighingDetails;
import obvatia.bl.product.PriceTypeBySSChargeSpecialSize;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.dto.contract.DTOProductCompliancyStatus;
import obvatia.dto.contract.DTOCompliancyProductAttributes;
import obvatia.dto.contract.DTOContractPOMonitor;
import obvatia.dto.contract.DTOContractPONumber;
import obvatia.dto.contract.DTOContractProductPLPC;
import obvatia.dto.contract.DTOContractPurchaseOrderUsage;
import java.util.Arrays;
import java.util.HashMap;
import obvatia.dto.contract.DTOContractCustomerForQuantityControl;
import obvatia.dto.contract.DTOEDI_I_ContractPOHeader;
import obvatia.dto.contract.DTOEDI_I_ContractPOLine;

/**
 * A Spring service behind a class-targeting scoped proxy, so callers reach it through a generated
 * subclass rather than the plain object. The class-level AbsTransactional applies to every public
 * method. Methods that must commit, or that need a different propagation, repeat the annotation
 * with their own attributes, and those settings only take effect for calls that pass through the
 * proxy.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ContractMgr
    extends GenericManager
    implements IContractMgr
{

    /**
     * Data-access objects, one per table area, that the methods below call. They are transient, so
     * Java serialization leaves them out, and this class only reads them, so each one must already
     * be set before any method that uses it runs; a method whose field is unset fails on its first
     * call to it.
     */
    private transient IPDCompetitor pdCompetitor;
    private transient IPDTransportArticle pdTransportArticle;
    private transient IPDWeighingCategoryPerCustomer pdWeighingCategoryPerCustomer;
    private transient IPDProductGroupPerCustomer pdProductGroupPerCustomer;
    private transient IPDStandardDelivery pdStandardDelivery;
    private transient IPDStandardDeliveryLine pdStandardDeliveryLine;
	private transient IPDProductListPerCustomer pdProductListPerCustomer;
    private transient IPDGainLostReason pdGainLostReason;
    private transient IPDDeliveryScheme pdDeliveryScheme;
    private transient IPDResidualValueScheme pdResidualValueScheme;
    private transient IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
    private transient IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
    private transient IPDContractsPerCustomer pdContractsPerCustomer;
    private transient IPDDistributionPoint pdDistributionPoint;
    private transient IPDDepartment pdDepartment;
    private transient IPDCustomer pdCustomer;
    private transient IPDWearer pdWearer;
    private transient IPDInternetOrder pdInternetOrder;
    private transient IPDProduct pdProduct;
    private transient IPDFinishingMethod pdFinishingMethod;
    private transient IPDProductSize pdProductSize;
    private transient IPDSizeDefinition pdSizeDefinition;
    private transient IPDBusinessUnit pdBusinessUnit;
    private transient IPDTemporaryDeliveryStop pdTemporaryDeliveryStop;
    private transient IPDFreeOfChargeAdjustment pdFreeOfChargeAdjustment;
    private transient IPDGeneralPriceList pdGeneralPriceList;
    private transient IPDGeneralDiscountList pdGeneralDiscountList;
    private transient IPDGeneralWashPrice pdGeneralWashPrice;
    private transient IPDGeneralRentPrice pdGeneralRentPrice;
    private transient IPDGeneralReplacementPrice pdGeneralReplacementPrice;
    private transient IPDGeneralSalesPrice pdGeneralSalesPrice;
    private transient IPDGeneralEmblemPrice pdGeneralEmblemPrice;
    private transient IPDGeneralWeightPrice pdGeneralWeightPrice;
    private transient IPDGeneralRepairPrice pdGeneralRepairPrice;
    private transient IPDPriceListPerCustomer pdPriceListPerCustomer;
    private transient IPDCustomerSalesPrice pdCustomerSalesPrice;
    private transient IPDDiscountListPerCustomer pdDiscountListPerCustomer;
    private transient IPDCustomerWashDiscount pdCustomerWashDiscount;
    private transient IPDCustomerRentDiscount pdCustomerRentDiscount;
    private transient IPDCustomerWeightDiscount pdCustomerWeightDiscount;
    private transient IPDPriceListPerMarketSegment pdPriceListPerMarketSegment;
    private transient IPDSeasonType pdSeasonType;
    private transient IPDStockCountSchedule pdStockCountSchedule;
    private transient IPDGeneralInsurancePrice pdGeneralInsurancePrice;
    private transient IPDSeason pdSeason;
    private transient IPDWorkOrderLine pdWorkOrderLine;
    private transient IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
    private transient IPDStraightEvenReturn pdStraightEvenReturn;
    private transient IPDWearerInventory pdWearerInventory;
    private transient IPDWorkOrder pdWorkOrder;
    private transient IPDResValSchemePerPLPCReasonCode pdResValSchemePerPLPCReasonCode;
    private transient IPDDefResidualValueScheme pdDefResidualValueScheme;
    private transient IPDCustomerActivities pdCustomerActivities;
    private transient IPDBusinessUnitActivities pdBusinessUnitActivities;
    private transient IPDProductGroup pdProductGroup;
    private transient IPDWEBUser pdWEBUser;
    private transient IPDStop pdStop;
    private transient IPDContractType pdContractType;
    private transient IPDContractAmendment pdContractAmendment;
    /**
     * Both this field and pdContractCustomer below have the IPDContractCustomer type. This one
     * serves the contract-customer link methods such as loadAllContractCustomers,
     * storeAllContractCustomer, getActiveCustomerContract, hasCustomerDefinedAnyContract and
     * hasDifferentMasterAccount; the compliancy, brand and quantity-control queries use
     * pdContractCustomer instead.
     */
    private transient IPDContractCustomer pdCustomerContracts;
    private transient IPDContract pdContract;
    private transient IPDAddress pdAddress;
    private transient IPDContractPriceList pdContractPriceList;
    private transient IPDStatus pdStatus;
    private transient IPDWashingProcess pdWashingProcess;
    private transient IPDFinishingCode pdFinishingCode;
    private transient IPDTreatmentCheckScheme pdTreatmentCheckScheme;
    private transient IPDLabelLayout pdLabelLayout;
    private transient IPDGeneralSpecialChargePrice pdGeneralSpecialChargePrice;
    private transient IPDGeneralSpecSizeChargePrice pdGeneralSpecSizeChargePrice;
    private transient IPDEmailSetting pdEmailSetting;
    private transient IPDCustomerCostReportPrice pdCustomerReportPrice;
    /**
     * Second IPDContractCustomer field, used by the compliancy queries, the in-use list, the brand
     * and quantity-control methods and getContractCustomer.
     */
    private transient IPDContractCustomer pdContractCustomer;
    private transient IPDContractPurchaseOrder pdContractPurchaseOrder;
    private transient IPDContractPurchaseOrderLine pdContractPurchaseOrderLine;
    private transient IPDInvoiceLineType pdInvoiceLineType;
    private transient IPDReferenceWeighing pdReferenceWeighing;
    private transient IPDReferenceWeighingDetails pdReferenceWeighingDetails;
    private transient IPDContractCompliancy pdContractCompliancy;
    private transient IPDCompliancyTemplateLine pdCompliancyTemplateLine;
    private transient IPDContractAttribute pdContractAttribute;
    private transient IPDContractProductMiscellaneous pdContractProductMiscellaneous;
    private transient IPDContractDiscountList pdContractDiscountList;
    private transient IPDGeneralBgProtectionPrice pdGeneralBgProtectionPrice;
    private transient IPDCompliancyGroupAttributes pdCompliancyGroupAttributes;
    private transient IPDContractProductBilling pdContractProductBilling;
    private transient IPDContractProduct pdContractProduct;
    private transient IPDContractProductPLPC pdContractProductPLPC;
    private transient IPDContractComponentGrmCharges pdContractComponentGrmCharges;
    private transient IPDRouteTransaction pdRouteTransaction;
    private transient IPDContractPrimaryToSecLink pdContractPrimaryToSecLink;
    private transient IPDInvoiceLine pdInvoiceLine;
    private transient IPDContractProductBrand pdContractProductBrand;
    private transient IPDContractCustomerBrand pdContractCustomerBrand ;
    private transient IPDContractEmbTemp pdContractEmbTemp;
    private transient IPDContractWearerFunction pdContractWearerFunction;
    private transient IPDContractBrand pdContractBrand;
    private transient IPDContractEmbTempBrand pdContractEmbTempBrand;
    private transient IPDContractWearerFuncBrand pdContractWearerFuncBrand;
    private transient IPDContractComponentQtyCtrl pdContractComponentQtyCtrl;
    private transient IPDEDI_I_ContractPO pdEDI_I_ContractPO;
    private transient IPDContractProductOrderDelivery pdContractProductOrderDelivery;
    private transient IPDContractProductBgProtection pdContractProductBgProtection;
    private transient IPDContractCustomerQM pdContractCustomerQM;
    /**
     * Service beans holding heavier logic. Most multi-step writes and many lookups go to
     * contractService; customerService is called only for the customer delivery check and the
     * price-index list, helperService only for the user-group list of the contract screen, and
     * billingService only for the soil-count contact made by createPLPC.
     */
    private transient ContractService contractService;
    private transient CustomerService customerService;
    private transient HelperService helperService;
    private transient BillingService billingService;

    /**
     * Returns whatever the transport-article store treats as the default; there are no arguments
     * and no conversion.
     */
    public PersistentObject getDefaultTransportArticle()
        throws ServerArchipelException
    {
        return pdTransportArticle.getDefaultTransportArticle();
    }


    /**
     * Asks the weighing-category-per-customer store whether the EAN number is free for the
     * customer, given the weighing-category-per-customer ID. The EAN and NAN checks that follow
     * ask the product-list-per-customer store and the contract-product miscellaneous store in the
     * same way, each returning the store's answer unchanged.
     */
    public boolean isEANWNumberUnique(long customerID,
        long wcpcID, long eanNumber)
        throws ServerArchipelException
    {
           return pdWeighingCategoryPerCustomer.isEANNumberUnique(customerID, wcpcID, eanNumber);
    }

    public boolean isEANPNumberUnique(long customerID,
        long plpcID, long eanNumber)
        throws ServerArchipelException
    {
           return pdProductListPerCustomer.isEANNumberUnique(customerID, plpcID, eanNumber);
    }
    
    /**
     * Checks EAN uniqueness at contract level, against the contract-product miscellaneous store,
     * rather than per customer; isNANNumberUnique below adds the product ID to the same kind of
     * check.
     */
    public boolean isEANNumberUnique(long contractID,
        long contractProductID, long eanNumber)
        throws ServerArchipelException
    {
           return pdContractProductMiscellaneous.isEANNumberUnique(contractID, contractProductID, eanNumber);
    }
    
    public boolean isNANNumberUnique(long contractID,
        long productID, long contractProductID, long nanNumber)
        throws ServerArchipelException
    {
           return pdContractProductMiscellaneous.isNANNumberUnique(contractID, productID, contractProductID, nanNumber);
    }



    /**
     * The delivery date arrives as a long and is converted with ABSUtil.fromLongToDate before
     * asking for the residential weighing category of the customer on that day.
     */
    public WeighingCategory getResidentialWeighingCategory(long customerID, long deliveryDate)
        throws ServerArchipelException {
        return pdWeighingCategoryPerCustomer.getResidentialWeighingCategory(customerID,
                ABSUtil.fromLongToDate(deliveryDate));
    }

    /**
     * The getAllWeighingCategoryPerCustomersByBU overloads, including the one further down that
     * adds an internal processing business unit, differ only in which business-unit IDs and flags
     * they hand to getCollectionByBU; each passes its arguments through unchanged.
     */
    public ArrayList getAllWeighingCategoryPerCustomersByBU(long customer_id, long processBU_id, long invoiceBU_id, boolean callFromWeighingTicketTS,
                    boolean checkInvoiceBU)
        throws ServerArchipelException
    {
        return pdWeighingCategoryPerCustomer.getCollectionByBU(customer_id, processBU_id, invoiceBU_id, callFromWeighingTicketTS, checkInvoiceBU);
    }

    public ArrayList getAllWeighingCategoryPerCustomersByBU(long customer_id, long processBU_id, 
                    boolean callFromWeighingTicketTS, boolean checkInvoiceBU)
        throws ServerArchipelException
    {
        return pdWeighingCategoryPerCustomer.getCollectionByBU(customer_id, processBU_id, callFromWeighingTicketTS, checkInvoiceBU);
    }

    public ArrayList<WeighingCategoryPerCustomer> getAllWeighingCategoryPerCustomersByBU(long customer_id, long processBU_id, long invoiceBU_id)
            throws ServerArchipelException
    {
        return pdWeighingCategoryPerCustomer.getCollectionByBU(customer_id, processBU_id, invoiceBU_id);
    }

    public ArrayList getAllWeighingCategoryPerCustomersByBU(long customer_id, long processBU_id)
        throws ServerArchipelException
    {
        return pdWeighingCategoryPerCustomer.getCollectionByBU(customer_id, processBU_id);
    }


    /**
     * Both bounds are converted to java.sql.Date before the life-span check; the extra where-field
     * and where-value lists are passed through unchanged. checkLifeSpanPriceListPerCustomer does
     * the same for price lists per customer.
     */
    public boolean checkLifeSpanWeighingCategoryPerCustomer(long id, long lstartDate, long lendDate,
                                                            ArrayList additionalWhereFields,
                                                            ArrayList additionalWhereValues)
        throws ServerArchipelException
    {
        Date startDate = ABSUtil.fromLongToDate(lstartDate);
        Date endDate = ABSUtil.fromLongToDate(lendDate);
        return pdWeighingCategoryPerCustomer.checkLifeSpan(id, startDate, endDate, additionalWhereFields, additionalWhereValues);
    }

    /**
     * looks after a weighing category price for a given weighing category per customer and date
     */
    public WeighingCategoryPerCustomer getWeighingCategoryPerCustomerAndActivePrice(long customerID, long weighingCategoryID, long ldate)
	    		throws ServerArchipelException {
	    	
		// The record found for the date may be null; in that case a placeholder is built below so
		// that a price and discount can still be looked up for the customer and category.
		Date date = ABSUtil.fromLongToDate(ldate);
	    	WeighingCategoryPerCustomer weighingCategoryPerCustomer=null;
	    	weighingCategoryPerCustomer = pdWeighingCategoryPerCustomer.getWeighingCategoryPerCustomer(customerID, weighingCategoryID, date);
			
			// The placeholder carries only the customer and weighing category IDs and invoice
			// method 3. Nothing here stores it, so when the customer has no entry for the category
			// the caller receives an object without a database record.
			if (weighingCategoryPerCustomer == null) {
				weighingCategoryPerCustomer = new WeighingCategoryPerCustomer();
				weighingCategoryPerCustomer.setCustomer(new Customer(customerID));
				weighingCategoryPerCustomer.setWeighingCategory(new WeighingCategory(weighingCategoryID));
				weighingCategoryPerCustomer.setInvoiceMethod(3);
			}
			
			// Price type 5 is the type that loadAllPriceLines maps to general weight prices. The
			// price and then the discount that PricesPDHelper finds for the date are both attached
			// to the object under that type before it is returned.
			weighingCategoryPerCustomer.setCurrentPrice(5,
				Main.getBean(PricesPDHelper.class).findPrice(5, weighingCategoryPerCustomer, date));

			weighingCategoryPerCustomer.setCurrentDiscount(5,
				Main.getBean(PricesPDHelper.class).findDiscount(5, weighingCategoryPerCustomer, date));
			
			return weighingCategoryPerCustomer;		
	}

    public ArrayList getAllProductGroupPerCustomers(SelectionCriteria sc)
        throws ServerArchipelException {
        // Object caching is started on the current transaction before the collection is read;
        // getAllReferenceWeighingPerCustomers does the same.
        Transaction.startCaching(CacheManager.OBJECTS);

        return pdProductGroupPerCustomer.getCollection(sc);
    }



    public ArrayList getAllActiveProductGroupsPerCustomer(long customerID, long languageID)
        throws ServerArchipelException {
        // The literal true is the third argument of getAllProductGroupsPerCustomer, the flag that
        // makes this the active variant; the customer and language IDs are passed through.
        return pdProductGroupPerCustomer.getAllProductGroupsPerCustomer(customerID, languageID, true);
    }

    public PersistentObject getProductGroupPerCustomer(long customer_id, long productgroup_id)
        throws ServerArchipelException {
        // Builds an object keyed by customer and product group and lets load fill in the rest, so
        // the pair of IDs, not a record ID, identifies the entry.
        ProductGroupPerCustomer productGroupPerCustomer = new ProductGroupPerCustomer();
        productGroupPerCustomer.setCustomer(new Customer(customer_id));
        productGroupPerCustomer.setProductGroup(new ProductGroup(productgroup_id));
        pdProductGroupPerCustomer.load(productGroupPerCustomer);
        return productGroupPerCustomer;
    }

    @AbsTransactional(doCommit = true)
    public long addProductGroupPerCustomer(ProductGroupPerCustomer obj)
        throws ServerArchipelException {
        return pdProductGroupPerCustomer.create(obj);
    }


    @AbsTransactional(doCommit = true)
    public void updateProductGroupPerCustomer(ProductGroupPerCustomer obj)
        throws ServerArchipelException {
        pdProductGroupPerCustomer.store(obj);
    }

    @AbsTransactional(doCommit = true)
    public void deleteProductGroupPerCustomer(long customer_id, long productgroup_id)
        throws ServerArchipelException {
        // Refuses to delete while product list per customer lines are still active for this
        // customer and group: checkForActiveLines counts them in PRODUCTLISTPERCUSTOMER, and any
        // count above zero raises a WarningException instead of removing. With 3 lines the message
        // is a newline, then "3 ", then the bundle text msgrecord_s_found_in, and nothing is
        // removed.
        long noOfPLPCRecords = pdProductGroupPerCustomer.checkForActiveLines("PRODUCTLISTPERCUSTOMER",
                                                                             customer_id, 
                                                                             productgroup_id);
        if (noOfPLPCRecords > 0) {
            String strWarningT = "\n" + String.valueOf(noOfPLPCRecords) + " " +
                                 getResourceBundle().getString("msgrecord_s_found_in");

            throw new WarningException(strWarningT, "");
        }else{
           pdProductGroupPerCustomer.removeProductGroupPerCustomer(customer_id, productgroup_id);
        }
    }


    public List<StandardDelivery> getAllStandardDeliverysPerCustomer(long customerID, boolean onlyActive)
        throws ServerArchipelException
    {
           return pdStandardDelivery.getCollection(customerID, onlyActive);
    }

    public List<StandardDelivery> getAllStandardDeliverysPerCustomer(long customerID,
                                                                      boolean onlyActive, boolean activeDeps,
                                                                      long webUserID, int fromWeb)
    throws ServerArchipelException {
        // A webUserID of -1L means no web-user filter. The block below also falls back to -1L when
        // the user can reach none of the customer's departments, so such a user gets the
        // customer's unfiltered list rather than an empty one.
        if (webUserID != -1L) {
            //-- first you need to check whether the web user has access to any of this customer's departments
            //-- if it has no access, then ignore the WebUser in the filtering
            ArrayList<Department> result = pdWEBUser.getAllDepartmentsForWEBUserAndCustomer(webUserID, customerID);
            if ((result == null) || result.isEmpty()) {
                webUserID = -1L;
            }
        }

        // onlyActive, activeDeps and fromWeb are passed through unchanged together with the
        // possibly reset web user ID.
        return pdStandardDelivery.getCollection(customerID, onlyActive, activeDeps, webUserID, fromWeb);
    }

    public ArrayList getDetailsAllStandardDeliverysPerCustomer(long customerID,
                                                               boolean onlyActive,
                                                               SelectionCriteria sc)
        throws ServerArchipelException
    {
        // The detail list uses dynamicGetCollection with the selection criteria; active
        // departments are not required (false), no web-user filter applies (-1L) and fromWeb is
        // -1.
        return pdStandardDelivery.dynamicGetCollection(customerID, onlyActive, false, -1L, -1, sc);
    }

    public PersistentObject getStandardDeliveryForConsumptionPoint(long id, long customerID) throws ServerArchipelException{
        // Only the standard delivery ID is set on the object; the customer ID travels separately
        // so the store can load the details needed for a consumption point.
        StandardDelivery standardDelivery = new StandardDelivery();
        standardDelivery.setID(id);
        pdStandardDelivery.loadDetailsForConsumptionPoint(standardDelivery, customerID);
        return standardDelivery;
    }

    @AbsTransactional(doCommit=true)
    public long addStandardDelivery(StandardDelivery obj) throws ServerArchipelException{
        long id = pdStandardDelivery.create(obj);
        return id;
    }

    @AbsTransactional(doCommit=true)
    public void updateStandardDelivery(StandardDelivery obj, boolean updatePLPDforPlannedData, boolean updateSDLforRecalcMinStockQty, boolean updateSDLforRecalcStdDelQty) throws ServerArchipelException{
        // The standard delivery is stored first; the optional follow-up updates below are all
        // keyed by its ID, so they act on the record just written.
        pdStandardDelivery.store(obj);

        if (updatePLPDforPlannedData){
            // Refreshes the planned data of the product lists per distribution point that belong
            // to this standard delivery.
            pdProductListPerDistributionPoint.updatePLPDForPlannedData(obj.getID());
        }

        // Sets RECALCULATEMINSTOCKQTY to 'N' as a VARCHAR on every STANDARDDELIVERYLINE row whose
        // STANDARDDELIVERY_ID is this delivery; the next statement does the same for
        // RECALCULATESTDDELIVERYQTY. Both flags are independent, so either, both or neither column
        // may be reset.
        if (updateSDLforRecalcMinStockQty)
            pdStandardDeliveryLine.updateColumn("STANDARDDELIVERYLINE", "STANDARDDELIVERY_ID", obj.getID(), "RECALCULATEMINSTOCKQTY", "N", Types.VARCHAR);

        if (updateSDLforRecalcStdDelQty)
            pdStandardDeliveryLine.updateColumn("STANDARDDELIVERYLINE", "STANDARDDELIVERY_ID", obj.getID(), "RECALCULATESTDDELIVERYQTY", "N", Types.VARCHAR);
    }

    @AbsTransactional(doCommit=true)
    public void deleteStandardDelivery(long id) throws ServerArchipelException{
        pdStandardDelivery.remove(id);
    }

    /**
     * Lists the sequences in use at the distribution point; getStandardDelivery and
     * getDeliveryStandard then fetch one delivery by distribution point and sequence number.
     */
    public ArrayList getAllSequencesStandardDelivery(long distributionpoint_id) throws ServerArchipelException{
        return pdStandardDelivery.getAllSequences(distributionpoint_id);
    }

    public StandardDelivery getStandardDelivery(long distributionpoint_id, byte sequence) throws ServerArchipelException{
        return pdStandardDelivery.getDeliveryStandard(distributionpoint_id, sequence);
    }

    public PersistentObject getStandardDeliveryLine(long id) throws ServerArchipelException{
        StandardDeliveryLine standardDeliveryLine = new StandardDeliveryLine();
        standardDeliveryLine.setID(id);
		// Loads the line and then walks up its owners in order, standard delivery, distribution
		// point and department, because each loadInfo reads the object filled by the step before
		// it; changing the order would load from unfilled references.
		pdStandardDeliveryLine.load(standardDeliveryLine);
		pdStandardDelivery.loadInfo(standardDeliveryLine.getStandardDelivery());
		pdDistributionPoint.loadInfo(standardDeliveryLine.getStandardDelivery().getDistributionPoint());
		pdDepartment.loadInfo(standardDeliveryLine.getStandardDelivery().getDistributionPoint().getDepartment());
		
		// A line without a delivery scheme is allowed; only the scheme's info is skipped then.
		if(standardDeliveryLine.getDeliveryScheme() !=null){
		    pdDeliveryScheme.loadInfo(standardDeliveryLine.getDeliveryScheme());
		}
		
		// Points the line's product list per distribution point at the distribution point just
		// loaded, so both references share one object whose department info is filled in.
		standardDeliveryLine.getProductListPerDistrPoint().setDistributionPoint(standardDeliveryLine.getStandardDelivery().getDistributionPoint());
        return standardDeliveryLine;
    }

    @AbsTransactional(doCommit=true)
    public long addStandardDeliveryLine(StandardDeliveryLine obj, boolean logUniqueConstrainedException, long routeAssistantTransaction_ID) throws ServerArchipelException{
    	// The whole add runs in contractService; the flag for logging unique-constraint failures
    	// and routeAssistantTransaction_ID are passed through unchanged.
    	return contractService.addStandardDeliveryLine(obj, logUniqueConstrainedException, routeAssistantTransaction_ID);    	
    }

    @AbsTransactional(doCommit=true)
    public void updateStandardDeliveryLine(final StandardDeliveryLine sdl, final boolean updateStraightEvenReturnRecords, final long oldDeliverySchemeID) throws ServerArchipelException{
    	// Stores a changed line and then brings dependent data into step: straight-even returns
    	// when asked, and the standard delivery amounts of every unprocessed internet order line
    	// at the same distribution point that matches the line's product, size, finishing method
    	// and ordering method.
    	boolean hasFixedDeliveryAdjustCirc=false;
    	try{
    		// If the module lookup throws, the module counts as absent and only the change flag
    		// decides below.
    		hasFixedDeliveryAdjustCirc = AppServer.getInstance().hasModule("FIXEDDELIVERYADJUSTCIRC");
    	} catch (Exception e){
    		hasFixedDeliveryAdjustCirc = false;
    	}    	
    	// The product list per distribution point is stored before the line when the lowest
    	// change-flag bit is set or the module is present. Example: change flags 5 (binary 101)
    	// store it; flags 4 (binary 100) store it only when the module is on.
    	if ((sdl.getChangeFlags() & 1) != 0 || hasFixedDeliveryAdjustCirc){
    		pdProductListPerDistributionPoint.store(sdl.getProductListPerDistrPoint());
    	}
    	
    	pdStandardDeliveryLine.store(sdl);
    	
    	// When asked, the pickup date is the next delivery date from today under the line's
    	// delivery scheme, and outstanding straight-even returns of the current business unit,
    	// distribution point, product, size and finishing method are updated with the new scheme
    	// ID, oldDeliverySchemeID and that date.
    	if (updateStraightEvenReturnRecords){
    		Date pickUpDate = null;
    		DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
    		
    		pickUpDate = deliverySchemesProcedures.getNextDeliveryDate(new Date(System.currentTimeMillis()), sdl.getDeliveryScheme() , sdl, true, sdl.getProductListPerDistrPoint().getDistributionPoint().getDepartment().getCustomer().getID(), false);
    		
	    	pdStraightEvenReturn.updateOutstandingStraightEvenReturns(getSession().getCurrentBusinessUnit().getID(), 
	    			sdl.getProductListPerDistrPoint().getDistributionPoint().getID(), 
	    			sdl.getProductListPerDistrPoint().getProduct().getID(), 
	    			sdl.getProductListPerDistrPoint().getSizeDefinition().getID(), 
	    			sdl.getProductListPerDistrPoint().getFinishingMethod().getID(), sdl.getDeliveryScheme().getID(), oldDeliverySchemeID, pickUpDate);
    	}
    	
    	//after update of sdl, update related internetOrderLines STANDARDDELIVERYAMOUNT
    	
    	//load all unprocessed internet orders of the distribution point
		ArrayList<InternetOrder> internetOrders = pdInternetOrder.getNotProcessedForDistrPoint(sdl.getProductListPerDistrPoint().getDistributionPoint().getID());
    	
    	// With no unprocessed orders at the distribution point there is nothing to adjust, and the
    	// method ends after the stores above.
    	if (internetOrders == null || internetOrders.isEmpty())
    		return;
    	
    	//if there are unprocessed orders
    	Iterator<InternetOrder> it = internetOrders.iterator();
    	// Stays -1 until the customer's language has been read, so the customer info is loaded
    	// only for the first order that gets past the date checks below.
    	long languageID = -1;
    	while (it.hasNext()){
    		InternetOrder io = it.next();
    		// Orders dated outside the line's active period are skipped, and so are orders on
    		// dates the line's product list is not counted.
    		if (!sdl.isActive(io.getDate()))
    			continue;
    		
    		// skip dates on which the line is not counted
    		if (!sdl.getProductListPerDistrPoint().isCounted(io.getDate()))
    			continue;
    		
    		// The product list per customer is rebuilt from the line's stored PLPC ID and its info
    		// reloaded for every qualifying order; its customer ID is needed for the amount
    		// recalculation.
    		ProductListPerCustomer plpc = new ProductListPerCustomer(sdl.getProductListPerCustomerID());
			pdProductListPerCustomer.loadInfo(plpc);
    		
            if (languageID == -1){
            	pdCustomer.loadInfo(plpc.getCustomer());
            	languageID = plpc.getCustomer().getLanguage().getID();
            }
    		
    		// The order is loaded in full only here, so its lines are available; orders skipped
    		// above are never loaded.
    		pdInternetOrder.load(io);
    		
    		// An order without lines leaves the iterator null and contributes nothing.
    		Iterator<InternetOrderLine> itIOL = io.getInternetOrderLines() != null ? io.getInternetOrderLines().iterator() : null;
    		if(itIOL != null){
	    		while (itIOL.hasNext()){
	    			InternetOrderLine iol = itIOL.next();
	    			
	    			// a line matching the sdl takes its amount for the order's weekday
	    			if (iol.getProduct().getID() == sdl.getProductListPerDistrPoint().getProduct().getID()
	    					&& iol.getSizeDefinition().getID() == sdl.getProductListPerDistrPoint().getSizeDefinition().getID()
	    					&& iol.getFinishingMethod().getID() == sdl.getProductListPerDistrPoint().getFinishingMethod().getID()
	    					&& iol.getType() == sdl.getProductListPerDistrPoint().getOrderingMethod()
	    					&& sdl.getAllAmounts() != null){
		    			//load amounts
		    			Iterator<AmountPerDay> itAmt = sdl.getAllAmounts().iterator();
		    			// Scans the line's amounts for the entry whose day number equals the ABS
		    			// weekday of the order date. If no day matches, or the order line does not
		    			// match the line's product, size, finishing method and ordering method,
		    			// the order line keeps the amount it already had.
		    			while (itAmt.hasNext()){
		    				AmountPerDay amount = itAmt.next();
		    				if (amount.getDayNumber() == ABSUtil.getABSDayOfWeek(io.getDate())){
		    					iol.setStandardDeliveryAmount(amount.getAmount());
		    				}    					
		    			}	    				
	    			}
	    			
	    			//recalculate the Amount
	    			if (sdl.getProductListPerDistrPoint().getDistributionPoint().getDepartment() == null){
	    				// The department is loaded only when the distribution point lacks it,
	    				// because its ID is needed for the recalculation below.
	    				pdDistributionPoint.loadDepartmentInfo(sdl.getProductListPerDistrPoint().getDistributionPoint());
	    			}
	    			
	    			// returnStdAmount is only asked when the order line holds a positive amount. A
	    			// zero result, or a skipped call, sets the amount to 0; a non-zero result
	    			// leaves the amount set above in place. Example: amount 4 with a result of 0
	    			// becomes 0; amount 4 with a non-zero result stays 4.
	    			int stdAmount = 0;
	    			if (iol.getStandardDeliveryAmount() != null && iol.getStandardDeliveryAmount().intValue() > 0)
	    				stdAmount = pdInternetOrder.returnStdAmount(sdl.getID(), io.getDate(), plpc.getCustomer().getID(), sdl.getProductListPerDistrPoint().getDistributionPoint().getDepartment().getID(), iol.getStandardDeliveryAmount());
	    			if (stdAmount == 0)
	    				iol.setStandardDeliveryAmount(stdAmount);
	    			
	    			try {
	    				pdInternetOrder.createOrStoreLine(io.getID(), iol, false);
	    			}catch (Exception e){/* lines that cannot be stored are skipped */}
	    		}
    		}
    	}
    	
    }

    @AbsTransactional(doCommit=true)
    public void deleteStandardDeliveryLine(long id) throws ServerArchipelException{
    	// The line is loaded before removal because its product list per distribution point,
    	// distribution point and product data are needed after the record is gone.
    	StandardDeliveryLine sdl = new StandardDeliveryLine(id);
    	pdStandardDeliveryLine.load(sdl);		
        pdStandardDeliveryLine.remove(sdl.getID());
        // The product list per distribution point is removed as well once no other standard
        // delivery line depends on it.
        if (pdProductListPerDistributionPoint.getNoOfDependentSDL(sdl.getProductListPerDistrPoint().getID()) == 0){
    		pdProductListPerDistributionPoint.remove(sdl.getProductListPerDistrPoint().getID());
    	}
        
		//after delete of sdl, delete related internetorderlines
		if (ABSUtil.compareSQLDates(sdl.getDateInactive(), new Date(System.currentTimeMillis())) >= 0){
			// Unprocessed internet order lines for the distribution point, product, size and
			// finishing method are deleted only when the removed line's inactive date is today or
			// later. Example: an inactive date of yesterday compares below zero, so the orders
			// stay.
			pdInternetOrder.deleteNotProcessedForDistrPoint(sdl.getProductListPerDistrPoint().getDistributionPoint().getID(), sdl.getProductListPerDistrPoint().getProduct().getID(),
					sdl.getProductListPerDistrPoint().getSizeDefinition().getID(), sdl.getProductListPerDistrPoint().getFinishingMethod().getID());
		}
    }

    public ArrayList getAllStandardDeliveryLinesForPLPC(long plpcID) throws ServerArchipelException{
    	// Loads every line of one product list per customer: the ID field carries the PLPC ID, the
    	// line flag is set and additional data is loaded.
    	DTOStandardDeliveryLineLoadParameters sdlLoadDTO = new DTOStandardDeliveryLineLoadParameters();
    	sdlLoadDTO.setId(plpcID);
    	sdlLoadDTO.setLine(true);
    	sdlLoadDTO.setLoadAditional(true);
        return pdStandardDeliveryLine.loadAll(sdlLoadDTO);
    }

    public ArrayList getAllStandardDeliveryLinesForPLPCEndDate(long plpcID, long customerID) throws ServerArchipelException{
    	
    	// initialize parameters
    	DTOStandardDeliveryLineLoadParameters sdlLoadDTO = new DTOStandardDeliveryLineLoadParameters();
    	sdlLoadDTO.setId(plpcID);
    	sdlLoadDTO.setLine(true);
    	sdlLoadDTO.setDate(null);
    	
    	sdlLoadDTO.setWebUserLanguageID(-1);
    	sdlLoadDTO.setCustID(customerID);
    	sdlLoadDTO.setLoadAditional(true);
    	sdlLoadDTO.setEndPLPC(true);
    	
        return pdStandardDeliveryLine.loadAll(sdlLoadDTO);
    }

    public ArrayList getAllStandardDeliveryLinesForSD(long sdID) throws ServerArchipelException{
    	// Here the ID field carries the standard delivery ID and the line flag stays unset.
    	DTOStandardDeliveryLineLoadParameters sdlLoadDTO = new DTOStandardDeliveryLineLoadParameters();
    	sdlLoadDTO.setId(sdID);
    	sdlLoadDTO.setLoadAditional(true);
        return pdStandardDeliveryLine.loadAll(sdlLoadDTO);
    }

    @AbsTransactional(doCommit=true)
    public void saveAllStandardDeliveryLines(ArrayList<StandardDeliveryLine> lines) throws ServerArchipelException{
    	// A null or empty list is a no-op. Otherwise everything is stored in one call under the
    	// standard delivery of the first line, so every line in the list is expected to belong to
    	// that same standard delivery.
    	if (lines == null || lines.size() == 0) {
            return;
        }
        StandardDeliveryLine sdl = lines.get(0);
        pdStandardDeliveryLine.storeAll(sdl.getStandardDelivery().getID(), lines);
    }

	public StandardDeliveryLine loadInfoBDE(StandardDeliveryLine sdl) throws ServerArchipelException {
		return pdStandardDelivery.loadInfoBDE(sdl);
	}

    public ArrayList getAllActiveProductsPerCustomer(long customerID, long languageID, boolean budgetRelevant) throws ServerArchipelException{
        // The literal true selects active products only; budgetRelevant is passed through.
        return pdProductListPerCustomer.getAllProductsPerCustomer(customerID, languageID, true, budgetRelevant);
    }

    public ProductListPerCustomer existsConvertedPlpc(long plpcId) throws ServerArchipelException{
        return pdProductListPerCustomer.existsConvertedPlpc(plpcId);
    }

    public ArrayList getAllProductContractSizes(final long customerID, final long productID, final boolean takeSizesFromProductWhenSizeStar, final long distributionPointID,
														final boolean excludeConvertedPlpc, final long fmID, java.util.Map<Long, ProductSize> productSizesMap) throws ServerArchipelException{
    	 // Uses today as the delivery date and hands the caller's size map to contractService; the
    	 // overload below takes the delivery date from the caller and passes a null map.
    	 return contractService.getAllProductContractSizes(customerID, productID, takeSizesFromProductWhenSizeStar, distributionPointID,
    			excludeConvertedPlpc, fmID,  ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())), productSizesMap);
    }

    public ArrayList getAllProductContractSizes(final long customerID, final long productID, final boolean takeSizesFromProductWhenSizeStar, final long distributionPointID,
    		final boolean excludeConvertedPlpc, final long fmID, final long deliveryDate) throws ServerArchipelException{
    	return contractService.getAllProductContractSizes(customerID, productID, takeSizesFromProductWhenSizeStar, distributionPointID, excludeConvertedPlpc, fmID, deliveryDate, null);
    }

    public ArrayList getProdContractSizeDefInPriceListPerCustomer(long customerID, long productID,
    		                                                      long filterForPriceListPerCustomer_CustomerID,long filterForPriceListPerCustomer_FinMethodID) throws ServerArchipelException{
    	 return pdProductListPerCustomer.getProdContractSizesInPriceListPerCustomer(customerID, productID, filterForPriceListPerCustomer_CustomerID, filterForPriceListPerCustomer_FinMethodID);
    }

	public ArrayList getDetailsAllProductListsPerCustomer(SelectionCriteria sc, long customerID, boolean onlyActive, boolean loadPrices, boolean loadRentalQuantity,boolean loadFixedQuantity, String visibleColumn) throws ServerArchipelException{
		// Shorter form that passes no table row helper and disables rent on stock at customer
		// level.
		return getDetailsAllProductListsPerCustomer(sc, customerID, onlyActive, loadPrices, loadRentalQuantity, loadFixedQuantity, visibleColumn, null, false);
		}

	public ArrayList getDetailsAllProductListsPerCustomer(SelectionCriteria sc, long customerID, boolean onlyActive, boolean loadPrices, boolean loadRentalQuantity,
											 boolean loadFixedQuantity, String visibleColumn, ITableRowHelper tableRowHelper, boolean enableRentOnStockAtCustomerLevel) throws ServerArchipelException{
		// Without a visible column the plain dynamic collection is used, with today's date and
		// loadFixedQuantity passed twice, and the row helper and rent-on-stock flag play no part.
		// Otherwise the helper bean builds the rows and receives the access field cast to
		// PDProductListPerCustomer, so that field must hold that class.
		if (visibleColumn == null || visibleColumn.equals("")) {
			return pdProductListPerCustomer.dynamicGetCollection(sc, customerID, onlyActive, loadPrices, loadRentalQuantity, loadFixedQuantity, new Date(System.currentTimeMillis()) , loadFixedQuantity);
		} 
		ProductListPerCustomerPDHelper pdProductListPerCustomerHelper = Main.getBean(ProductListPerCustomerPDHelper.class);
		return pdProductListPerCustomerHelper.dynamicGetCollection(getSession(), sc, customerID, onlyActive, loadPrices, loadRentalQuantity, loadFixedQuantity, new Date(System.currentTimeMillis()) , loadFixedQuantity, visibleColumn, (PDProductListPerCustomer) pdProductListPerCustomer, tableRowHelper, enableRentOnStockAtCustomerLevel);
	}

	/**
	 * Returns the product lists of the given customer.
	 *
	 *
	 * @return the product lists per customer
	 */
	@Override
	public ArrayList getAllProductListsPerCustomer(SelectionCriteria sc, long customerID, boolean onlyActive, boolean loadPrices, String visibleColumns, boolean enableRentOnStockAtCustomerLevel) throws ServerArchipelException {

		// A failing read of UNDERUSEMETHOD falls back to method 0.
		int underusemethod = 0;
		try {
			underusemethod = AppServer.getIntSettingValue("UNDERUSEMETHOD");
		} catch (Exception e) {
			underusemethod = 0;
		}
		
		// Charging wash COG per change is on only when CHARGEWASHCOGCHG/WEEK is set and
		// CHANGESWEEKRELATEDTOMAX equals 2; unlike the setting above, these reads are not guarded,
		// so a failure here reaches the caller.
		boolean ssCOGEnabled = AppServer.getBooleanSettingValue("CHARGEWASHCOGCHG/WEEK") && AppServer.getIntSettingValue("CHANGESWEEKRELATEDTOMAX")==2;
		// The row helper receives the session language, one flag per licensed module, the underuse
		// method, the COG flag and this manager itself; all module flags are read afresh on every
		// call.
		ITableRowHelper tableRowHelper = new ProductListPerCustomerTableRowHelper(AppServer.getInstance(), 
    			getSession().getCurrentLanguage(), 
    			AppServer.getInstance().hasModule("UNDERUSE"),
    			AppServer.getInstance().hasModule("WEARERGARMENTSBUDGET"),
    			AppServer.getInstance().hasModule("CENTRALSTOCK"),
    			AppServer.getInstance().hasModule("BUDGETCONTROL"), underusemethod,
    			AppServer.getInstance().hasModule("RELATEDLOANBILLING"),
    			AppServer.getInstance().hasModule("TEXTILECONTROLLING"),
    			AppServer.getInstance().hasModule("SELFPAYINGCLIENTS"),
    			AppServer.getInstance().hasModule("COMMISSION"),
    			this, AppServer.getInstance().hasModule("BUDGETMGMTINVOICING"),
    			AppServer.getInstance().hasModule("WEBPORTALBI"),ssCOGEnabled,
    			AppServer.getInstance().hasModule("MINRESIDUALVALUEAMOUNT"),
    			AppServer.getInstance().hasModule("CHARGESPECIALSIZE"),
    			AppServer.getInstance().hasModule("CONTRACTMANAGEMENT"),
    			AppServer.getInstance().hasModule("CONTRACTMANAGEMENTBRAND"));
		
		// Rental and fixed quantities are always loaded for this list.
		return getDetailsAllProductListsPerCustomer(sc, customerID, onlyActive, loadPrices, true, true, visibleColumns, tableRowHelper, enableRentOnStockAtCustomerLevel);
	}

	@AbsTransactional(doCommit=true)
    public long addProductListPerCustomerAndSDL(ProductListPerCustomer plpc, ArrayList sdlLines, MatOrderingInfo matInfo, long routeAssistantTransaction_ID, boolean updateActualCostReportPrice, boolean loadContractCode) throws ServerArchipelException{
    	// Creates the product list entry and its standard delivery lines in one committed call
    	// through contractService; the mat ordering info and both flags are passed through.
    	return contractService.addProductListPerCustomerAndSDL(plpc, sdlLines, matInfo, routeAssistantTransaction_ID, updateActualCostReportPrice, loadContractCode);
    }

    @AbsTransactional(doCommit=true)
    public long addProductListPerCustomer(ProductListPerCustomer productListPerCustomer, boolean createPgpcAndCustomerActivities) throws ServerArchipelException{
    	long id = 0;
    	// Optionally prepares the customer first: its info is loaded, and the product group per
    	// customer and customer activities needed for the product are created before the product
    	// list entry itself.
    	if (createPgpcAndCustomerActivities){
    		pdCustomer.loadInfo(productListPerCustomer.getCustomer());
    		pdProduct.createPgpcAndCustomerActivities(productListPerCustomer.getProduct(), productListPerCustomer.getCustomer());
    	}
    	long standardPLPCID;

		// When the client filter marks the new entry as standard (value 1), the existing standard
		// entry of the same customer and product, if any (ID above zero), loses that mark before
		// the create.
		if (productListPerCustomer.getClientFilterStandardProductFm()==1){
    		standardPLPCID=pdProductListPerCustomer.getExistingStandardProduct(productListPerCustomer.getCustomer().getID(), productListPerCustomer.getProduct().getID());
    		if(standardPLPCID>0){
    			pdProductListPerCustomer.removeStandardFromProduct(standardPLPCID);
    		}
    	}
        id = pdProductListPerCustomer.create(productListPerCustomer);
        return id;
    }

    @AbsTransactional(doCommit=true)
    public void updateProductListPerCustomer(ProductListPerCustomer obj, boolean updateUnderlyingSDLEndDate, boolean quitMat, boolean updateActualCostReportPrice) throws ServerArchipelException{
    	contractService.updateProductListPerCustomer(obj, updateUnderlyingSDLEndDate, quitMat, updateActualCostReportPrice);
    }

	public int getFixedRentQuantity(long ldate, long customerID, long productID, long sizeID, long finMethodID, boolean checkAlsoForDate) throws ServerArchipelException {
		// The date is converted; checkAlsoForDate is passed through unchanged.
		Date date = ABSUtil.fromLongToDate(ldate);
		return pdProductListPerCustomer.getFixedRentQuantity(date, customerID, productID, sizeID, finMethodID, checkAlsoForDate);
	}


      @AbsTransactional(doCommit = true)
      public void deleteProductListPerCustomer(long id) throws ServerArchipelException {
          contractService.deleteProductListPerCustomer(id);
      }

      public ProductListPerCustomer getProductListPerCustomerAndActivePrices(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long ldate, boolean getDummy) throws ServerArchipelException {
          Date date = ABSUtil.fromLongToDate(ldate);
          // The date is converted and getDummy passed through unchanged to contractService.
          return contractService.getProductListPerCustomerAndActivePrices(customerID, productID, sizeDefinitionID, finishingMethodID, date, getDummy);
      }

      public ProductListPerCustomer getProductListPerCustomerForReplacementRenewal(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long ldate) throws ServerArchipelException {
          Date date = ABSUtil.fromLongToDate(ldate);
          ProductListPerCustomer plpc = null;
          // Looks up with the extra flags this path uses and, when found, fills the residual value
          // scheme if one is set and the size definition.
          plpc = pdProductListPerCustomer.getProductListPerCustomer(date, customerID, productID, sizeDefinitionID, finishingMethodID, -1, true, true, false, false);
          if (plpc != null) {
              if (plpc.getResidualValueScheme() != null) pdResidualValueScheme.loadInfo(plpc.getResidualValueScheme());
              pdSizeDefinition.loadInfo(plpc.getSizeDefinition());
          }
          return plpc;
      }

      public ProductListPerCustomer getProductListPerCustomerSmallInfo(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long ldate) throws ServerArchipelException {
          Date date = ABSUtil.fromLongToDate(ldate);
          // A smaller lookup with a different flag pair and no follow-up loading.
          return pdProductListPerCustomer.getProductListPerCustomer(date, customerID, productID, sizeDefinitionID, finishingMethodID,-1, false, true);
      }

      public ProductListPerCustomer getProductListPerCustomerAndProductSize(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long ldate) throws ServerArchipelException {
          Date date = ABSUtil.fromLongToDate(ldate);
          ProductListPerCustomer plpc = null;
          plpc = pdProductListPerCustomer.getProductListPerCustomer(date, customerID, productID, sizeDefinitionID, finishingMethodID);
          // Replaces the found entry's size definition with the product size record for the
          // product and size; null is returned unchanged.
          if (plpc != null) plpc.setSizeDefinition(pdProductSize.getProductSize(productID, sizeDefinitionID));
          return plpc;
      }

      public ProductListPerCustomer getProductListPerCustomerForResValue(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long ldate) throws ServerArchipelException {
          Date date = ABSUtil.fromLongToDate(ldate);
          ProductListPerCustomer plpc = null;
          plpc = pdProductListPerCustomer.getProductListPerCustomerForResValue(date, customerID, productID, sizeDefinitionID, finishingMethodID);
          return plpc;
      }

      public ProductListPerCustomer getProductListPerCustomerForIssue(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long ldate) throws ServerArchipelException {
          Date date = ABSUtil.fromLongToDate(ldate);
          ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomerForIssue(date, customerID, productID, sizeDefinitionID, finishingMethodID);
          // The residual value scheme is filled only when the entry and its scheme both exist.
          if(plpc!=null && plpc.getResidualValueScheme()!=null){
         	 pdResidualValueScheme.loadInfo(plpc.getResidualValueScheme());
          }
          return plpc;
      }

      public boolean isProductInActiveSeasonChargedWashings(long ldate, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, int weekNo) throws ServerArchipelException  {
          Date date = ABSUtil.fromLongToDate(ldate);
          // weekNo is passed through unchanged with the converted date.
          return pdProductListPerCustomer.isProductInActiveSeasonChargedWashings(date, customerID, productID, sizeDefinitionID, finishingMethodID, weekNo);
      }

      /**
       * Gives the next delivery date (based on the department of a given customer).
       *
       * @param date               time reference
       * @param customerID
       * @param departmentID
       * @param typeOfMerchandise
       * @param checkNonBusinessDays
       * @param lookForStopMovedin
       * @param addNrDays
       * @param deliveryPointID
       * @return the next delivery date as a long
       */
      public long getNextDeliveryDate(long date, long customerID, long departmentID, int typeOfMerchandise,
                                      boolean checkNonBusinessDays, boolean lookForStopMovedin, long addNrDays, long deliveryPointID) throws ServerArchipelException {

          // Calls contractService's within-transaction variant with the converted date and
          // converts the result back to the long form.
          Date nextDeliveryDate = contractService.getNextDeliveryDateWithinTrans(ABSUtil.fromLongToDate(date), customerID, departmentID, typeOfMerchandise,
                  checkNonBusinessDays, lookForStopMovedin, addNrDays, deliveryPointID);

          return ABSUtil.fromDateToLong(nextDeliveryDate);
      }

      /**
       * Gives the next route stop (based on the department of a given customer).
       *
       * @param date
       * @param customerID
       * @param departmentID
       * @param typeOfMerchandise
       * @param checkNonBusinessDays
       * @param deliveryPointID
       * @return the next route stop
       * @throws ServerArchipelException
       */
      public RouteStop getNextRouteStopForCustomer(long date, long customerID,
                                                   long departmentID, int typeOfMerchandise, boolean checkNonBusinessDays, long deliveryPointID)
                      throws ServerArchipelException {

          DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
          // The date is converted before DeliverySchemeProcedures is asked for the route stop.
          return deliverySchemesProcedures.getNextRouteStopForCustomer(ABSUtil.fromLongToDate(date), customerID, departmentID,
                  typeOfMerchandise, checkNonBusinessDays, deliveryPointID);
      }

      public PersistentObject getRentalQuantityAdjustment(long id) throws ServerArchipelException {
          RentalQuantityAdjustment rqa = new RentalQuantityAdjustment();
          rqa.setID(id);
          pdRentalQuantityAdjustment.load(rqa);
          // When the adjustment has a mounting work order, that order and then its status are
          // loaded too; the status load needs the order loaded first.
          if(rqa.getMountingOrder()!=null){
        	  pdWorkOrder.load(rqa.getMountingOrder());
        	  pdStatus.load(rqa.getMountingOrder().getStatus());
          }
          return rqa;
      }

      @AbsTransactional(doCommit = true)
      public long addRentalQuantityAdjustment(PersistentObject obj, long routeAssistantTransaction_ID) throws ServerArchipelException {
          // contractService does the add; routeAssistantTransaction_ID is passed through.
          return contractService.addRentalQuantityAdjustment(obj, routeAssistantTransaction_ID);
      }

      public PersistentObject getFreeOfChargeAdjustment(long id) throws ServerArchipelException {
          FreeOfChargeAdjustment fca = new FreeOfChargeAdjustment();
          fca.setID(id);
          pdFreeOfChargeAdjustment.load(fca);
          return fca;
      }

      public ArrayList getAllPLPDPForPLPC(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
          // Lists every product list per distribution point for the customer's product, size and
          // finishing method.
          return pdProductListPerDistributionPoint.getAllPLPDP(customerID, productID, sizeDefinitionID, finishingMethodID);
      }

      @AbsTransactional(doCommit = true)
      public POUpdateInfo swapPLPDPCountSequences(long plpdpID1, long plpdpID2) throws ServerArchipelException {
          // Swaps the count sequences of two rows and returns the update info produced by the
          // store.
          return pdProductListPerDistributionPoint.swapRows(plpdpID1, plpdpID2);
      }

      /**
       * @param originalPlpdpIdOrder
       * @param newPlpdpIdOrder
       * @param webUserId
       * @throws ServerArchipelException
       */
      @AbsTransactional(doCommit = true)
      public void swapPLPDPCountSequencesForWeb(long[] originalPlpdpIdOrder, long[] newPlpdpIdOrder, long webUserId) throws ServerArchipelException {

          // Applies a new row order by pairwise swaps: wherever the running original differs from
          // the new order at position i, the two rows are swapped in the store and the running
          // array is updated to match, so later positions compare against the order as it now
          // stands. newPlpdpIdOrder must hold the same IDs rearranged and be at least as long.
          if(originalPlpdpIdOrder != null && originalPlpdpIdOrder.length>0){

          for(int i=0;i<originalPlpdpIdOrder.length;i++) {

              long plpdpId1 = originalPlpdpIdOrder[i];
              long plpdpId2 = newPlpdpIdOrder[i];

              if (plpdpId1 != plpdpId2) {
                  pdProductListPerDistributionPoint.swapRows(plpdpId1, plpdpId2, webUserId);

                  // keep the original order in step with the swap just done
                  int idx=-1;
                  // Example: original A,B,C and new C,A,B. At 0, A and C are swapped, giving
                  // C,B,A; at 1, B and A are swapped, giving C,A,B; at 2 both hold B and nothing
                  // happens. The caller's original array ends up changed in place.
                  for(int j=0;j<originalPlpdpIdOrder.length;j++) {
                      if(originalPlpdpIdOrder[j] == plpdpId2){
                          idx = j;
                          break;
                      }
                  }
                  originalPlpdpIdOrder[i] = plpdpId2;
                  originalPlpdpIdOrder[idx] = plpdpId1;
              }
          }
       }
      }

      public ArrayList getAllContractsPerCustomers(long customerID) throws ServerArchipelException {
          return pdContractsPerCustomer.loadAll(customerID);
      }

      public long getRelatedEndDate(long valContractID, long valDate, int queryForCategory) throws ServerArchipelException{
    	  // valDate and queryForCategory are passed through in long form.
    	  return pdContractPrimaryToSecLink.getRelatedEndDate(valContractID, valDate, queryForCategory);
      }

      public PersistentObject getActiveContract(long customerID, long lDate) throws ServerArchipelException {
          // Converts the date and asks for the contract active for the customer on that day.
          Date dDate = ABSUtil.fromLongToDate(lDate);
          return pdContractsPerCustomer.getActiveContract(customerID, dDate);
      }

      @AbsTransactional(doCommit = true)
      public void recordLostBusiness(CallbackObject pl, Customer customer, boolean lostCompleteCustomer, Activity activity,
                                     long linactiveDate, GainLostReason lostReason, Competitor competitor, boolean markAllWearersAsInactive, long flagStartDate) throws ServerArchipelException {
          // Passes everything, including the callback and the flag start date in long form, to
          // contractService in one committed call.
          contractService.recordLostBusiness(pl, customer, lostCompleteCustomer, activity, linactiveDate, lostReason, competitor, markAllWearersAsInactive, flagStartDate);
      }

      @AbsTransactional(doCommit = true)
      public void copyProductListPerDistributionPoint(CallbackObject pl, long fromConsumptionPointID, long toConsumptionPointID,
                                                      boolean copyDeliveryStandards, boolean copyNormStockLevels,
                                                      boolean copyRentalQuantities, boolean copyTemporaryStops) throws ServerArchipelException {
          ProxyCallbackProgressListener proxyPL = null;
          // The logging listener records the run under the titles given here; it is started before
          // any work, so the finally block can always end it.
          proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, "Consumption Point Logistics", "Copy consumption point logistics", getSession());
          proxyPL.startProcess();

          try {
              DistributionPoint fromDip = new DistributionPoint(fromConsumptionPointID);
              DistributionPoint toDip = new DistributionPoint(toConsumptionPointID);
              pdDistributionPoint.loadInfo(fromDip);
              pdDistributionPoint.loadInfo(toDip);
              pdDepartment.loadInfo(fromDip.getDepartment());
              pdDepartment.loadInfo(toDip.getDepartment());

              // Whether the two points share a department decides below whether delivery amounts
              // are filtered by the destination's delivery days.
              boolean sameDepartment = (fromDip.getDepartment().getID() == toDip.getDepartment().getID());

              pdCustomer.loadInfo(fromDip.getDepartment().getCustomer());
              Customer customer = fromDip.getDepartment().getCustomer();
              // A standard quantity definition of 2 keeps the amounts unfiltered even across
              // departments.
              boolean usageStandards = (customer.getStandardQtyDefinition() == 2);

              // Lines are copied between the sequence-1 standard deliveries of the two points.
              StandardDelivery fromSD = pdStandardDelivery.getDeliveryStandard(fromDip.getID(), (byte) 1);
              StandardDelivery toSD = pdStandardDelivery.getDeliveryStandard(toDip.getID(), (byte) 1);

              Date today = new Date(System.currentTimeMillis());

              // Source lines are sorted by count sequence so the new count sequences at the
              // destination follow the same order; the destination's lines are read once, for the
              // duplicate check.
              ArrayList<StandardDeliveryLine> standardDeliveryLines = pdStandardDeliveryLine.loadAll(fromSD.getID());
              contractService.sortbyPlpdCountSequence(standardDeliveryLines);
              ArrayList<StandardDeliveryLine> standardDeliveryLinesTo = pdStandardDeliveryLine.loadAll(toSD.getID());
              // With no source lines the method reports and returns; the finally block still ends
              // the process.
              if (standardDeliveryLines == null || standardDeliveryLines.size() == 0) {
                  proxyPL.setMessage("No lines found !");
                  return;
              }
              proxyPL.setNoOfUnitsBar(standardDeliveryLines.size());
              for (Iterator<StandardDeliveryLine> it = standardDeliveryLines.iterator(); it.hasNext();) {
                  proxyPL.incrementBar();
                  StandardDeliveryLine sdl = it.next();
                  ProductListPerDistributionPoint oldPLPDP = sdl.getProductListPerDistrPoint();
                  long oldPLPDP_ID = oldPLPDP.getID();
                  // Only lines active today, from active date to inactive date inclusive, are
                  // copied.
                  if (ABSUtil.compareSQLDates(sdl.getDateActive(), today) <= 0 &&
                          ABSUtil.compareSQLDates(sdl.getDateInactive(), today) >= 0) {
                      // A line is skipped when the destination already had a line for the same
                      // product, size and finishing method when the run began; lines created
                      // during this run are not in that list.
                      boolean isFound = false;
                      for(Iterator<StandardDeliveryLine> itx = standardDeliveryLinesTo.iterator(); itx.hasNext();) {
                          StandardDeliveryLine sdlTo = itx.next();
                          long productID1 = sdl.getProductListPerDistrPoint().getProduct().getID();
                          long productID2 = sdlTo.getProductListPerDistrPoint().getProduct().getID();
                          long sizeID1 = sdl.getProductListPerDistrPoint().getSizeDefinition().getID();
                          long sizeID2 = sdlTo.getProductListPerDistrPoint().getSizeDefinition().getID();
                          long fmID1 = sdl.getProductListPerDistrPoint().getFinishingMethod().getID();
                          long fmID2 = sdlTo.getProductListPerDistrPoint().getFinishingMethod().getID();
                          if ((productID1 == productID2) && (sizeID1 == sizeID2) && (fmID1 == fmID2)) {
                              isFound = true;
                              proxyPL.setMessage(getResourceBundle().getString("msgNotCopiedDuplicateFound") + " " +
                                      sdl.getProductListPerDistrPoint().getProduct().getCode() + " / " +
                                      sdl.getProductListPerDistrPoint().getSizeDefinition().getCode() + " / " +
                                      sdl.getProductListPerDistrPoint().getFinishingMethod().getCode() + ".");
                              break;
                          }
                      }
                      if (!isFound) {
                          try {
                              // The source line object itself is reused: it is pointed at the
                              // destination delivery, made active from today and later inserted as
                              // a new record.
                              sdl.setStandardDelivery(toSD);
                              sdl.setDateActive(today);
                              // Without copyDeliveryStandards the amounts are dropped. Across
                              // departments, unless usage standards apply, only days the
                              // destination department is delivered on are kept; for example
                              // amounts for days 1, 3 and 5 with deliveries on 1 and 5 keep days 1
                              // and 5.
                              if (!copyDeliveryStandards)
                                  sdl.setAllAmounts(null);
                              else if (!sameDepartment && !usageStandards) {
                                  ArrayList<AmountPerDay> amounts = sdl.getAllAmounts();
                                  if (amounts != null) {
                                      ArrayList<AmountPerDay> newAmounts = new ArrayList<>();
                                      for (Iterator<AmountPerDay> it1 = amounts.iterator(); it1.hasNext();) {
                                          AmountPerDay am = it1.next();
                                          if (toDip.getDepartment().isDeliveredOn(am.getDayNumber()))
                                              newAmounts.add(am);
                                      }
                                      sdl.setAllAmounts(newAmounts);
                                  }
                              }
                              // The product list per distribution point moves to the destination
                              // with last year's and planned quantities reset to zero.
                              sdl.getProductListPerDistrPoint().setDistributionPoint(toDip);
                              sdl.getProductListPerDistrPoint().setDelQtyPrevYear(0);
                              sdl.getProductListPerDistrPoint().setPrevYear(0);
                              sdl.getProductListPerDistrPoint().setPlannedDelQtyCurrentYear(0);

                              // Each new row goes after the highest count sequence now at the
                              // destination, which is read again for every line.
                              sdl.getProductListPerDistrPoint().setCountSequence((short)
                                     (pdProductListPerDistributionPoint.getMaxSequenceForDistributionPoint(toDip.getID()) + 1));

                              // Without copyNormStockLevels the row's norm stock amounts are
                              // cleared.
                              if (!copyNormStockLevels)
                                  sdl.getProductListPerDistrPoint().setAllAmounts(null);

                              // If the destination already has this product, size and finishing
                              // method, the unique constraint fails and the line is pointed at a
                              // new object carrying only the existing row's ID.
                              try {
                                  sdl.getProductListPerDistrPoint().setID(pdProductListPerDistributionPoint.create(sdl.getProductListPerDistrPoint()));
                              } catch (UniqueConstrainedException ex) {
                                  sdl.setProductListPerDistrPoint(new ProductListPerDistributionPoint(
                                          pdProductListPerDistributionPoint.getPLPDPID(toDip.getID(), sdl.getProductListPerDistrPoint().getProduct().getID(),
                                          sdl.getProductListPerDistrPoint().getSizeDefinition().getID(),
                                          sdl.getProductListPerDistrPoint().getFinishingMethod().getID())));

                              }
                              // All rental quantity adjustments of the source row are summed into
                              // one adjustment dated today with the copy remark, taking the first
                              // non-null reason code met. Example: quantities 4, -1 and 2 give one
                              // adjustment of 5. Nothing is created when the source has none.
                              if (copyRentalQuantities) {
                                  ArrayList<RentalQuantityAdjustment> rentalQuantities = pdRentalQuantityAdjustment.loadAll(oldPLPDP_ID);
                                  if(rentalQuantities!=null && rentalQuantities.size()>0){
                                      RentalQuantityAdjustment rqa = new RentalQuantityAdjustment();
                                      rqa.setProductListPerDistributionPoint(sdl.getProductListPerDistrPoint());
                                      rqa.setAdjustmentDate(new Date(System.currentTimeMillis()));
                                      rqa.setRemark(getResourceBundle().getString("msgCopyfrom_another"));
                                      int amount =0;
                                      for(RentalQuantityAdjustment r : rentalQuantities){
                                          if(rqa.getReasonCode()==null){
                                              rqa.setReasonCode(r.getReasonCode());
                                          }
                                          amount += r.getQuantity();
                                      }
                                      rqa.setQuantity(amount);
                                      pdRentalQuantityAdjustment.create(rqa);
                                  }
                              }
                              // Temporary stops are marked 'I' so they count as new rows under the
                              // copied line.
                              if (copyTemporaryStops) {
                                  ArrayList temporaryDeliveryStops = sdl.getTemporaryDeliveryStops();
                                  ArrayList tempDeliveryStops = new ArrayList();
                                  if (temporaryDeliveryStops != null) {
                                      for (Iterator it2 = temporaryDeliveryStops.iterator(); it2.hasNext();) {
                                          IPOChild tds = (IPOChild) it2.next();
                                          tds.setDbFlag('I');
                                          tempDeliveryStops.add(tds);
                                      }
                                  }
                                  sdl.setTemporaryDeliveryStops(tempDeliveryStops);
                              }
                              // The line is created only after its product list per distribution
                              // point has an ID.
                              pdStandardDeliveryLine.create(sdl);
                              proxyPL.setMessage("Create Product " + oldPLPDP.getProduct().getCode());
                          } catch (Exception ex) {
                              // A failure on one line is reported and logged, and the loop moves
                              // on to the next line.
                              proxyPL.setMessage("Fail to add Product " + oldPLPDP.getProduct().getCode() + " " + ex.getMessage());
                              ExceptionHandlerServer.handleWithLogOnly(ex, "Copy Standard Deliveries");
                          }
                      }
                  }
              }
          } catch (ServerArchipelException | ProcessCancelledException ex) {
              // Store errors and cancellation end the whole run with the message; the listener is
              // ended in every case.
              proxyPL.setMessage(ex.getMessage());
              ExceptionHandlerServer.handle(ex);
          } finally {
              proxyPL.endProcess(getSession());
          }


      }


    /**
     * Creates, at the destination consumption point, a product list per distribution point and
     * standard delivery lines for every active product list entry of the customer, reporting one
     * padded table row per product. It commits itself at the end rather than carrying doCommit.
     */
    public void copyFromProductListPerCustomer(CallbackObject pl, long destinationConsumptionPointID, long customerID,boolean includeDEEProducts) throws ServerArchipelException {
        ProductListPerCustomer plpc;
        ProductListPerDistributionPoint newPlpd;
        CustomerDeliverySchemePerWeek cds;
        StandardDeliveryLine sdh;
        Season season;
        String msg,msg_prod;
        String msg_OK="OK";
        String msg_NotOK="Not OK";
        ProxyCallbackProgressListener proxyPL=null;
        String errorMessage="";
        
        boolean createrecord=false;
        ArrayList<Season> seasons;
        int noCopiedProducts=0;
        StringBuilder sb;
        try{
            proxyPL=new ProxyCallbackProgressListener(pl);
            proxyPL.startProcess();
            
            // errorMessage is set before each lookup, so if one throws, the catch below reports
            // which step failed.
            errorMessage=getResourceBundle().getString("msgFailed_to_find_source");
            long toDepartmentID = HelperService.getIDByCode("DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID", "DEPARTMENT_ID", Long.valueOf(destinationConsumptionPointID));
            
            errorMessage=getResourceBundle().getString("msgFailed_to_find5");
            // If the destination's department has a stock count schedule, new rows get ordering
            // method 1, otherwise 2.
            ArrayList<Department> stockCountScheduleDep = pdStockCountSchedule.getAllDeptForCustomer(customerID);
            boolean isDepartmentStockSchedule = false;
            if (stockCountScheduleDep.contains(new Department(toDepartmentID))) {
                isDepartmentStockSchedule = true;
            }
        
            errorMessage=getResourceBundle().getString("msgFailed_to_find6");
            // Active entries only. With none a RuntimeException is thrown, which the catch below
            // does not handle, so it reaches the caller after the finally block has run.
            ArrayList<ProductListPerCustomer> products=pdProductListPerCustomer.getCollection(null,customerID, true,false,false,false);
            if ( products==null || products.isEmpty()){
                throw new RuntimeException( getResourceBundle().getString("msgNoPLPCFound"));
            }
            // Products are handled in product-code order.
            products=contractService.sortByProductCodes(products);
            
            // The customer's first delivery scheme is used for every new line; with none, lines
            // get no scheme and a message says so.
            ArrayList<CustomerDeliverySchemePerWeek> delSchemes=pdCustomerDeliveryScheme.loadAllInfo(customerID);
            cds=null;
            if(delSchemes==null || delSchemes.size()==0){
                  proxyPL.setMessage( getResourceBundle().getString("msgNoDelScheme"));
            }else{
                cds=(CustomerDeliverySchemePerWeek)delSchemes.get(0);
            }
            
            errorMessage=getResourceBundle().getString("msgFailed_to_find7");
            long toCPStdDelivID = pdStandardDelivery.getDeliveryStandardForDistributionPoint(destinationConsumptionPointID);
            
            proxyPL.setNoOfUnitsBar(products.size());
            // Header columns are padded to 12, 9, 10, 9 and 10 characters and followed by a
            // 75-dash rule; product rows use the same widths.
            msg=ABSUtil.rightPad(getResourceBundle().getString("msgProductCode"),12,' ')+" "+
            ABSUtil.rightPad(getResourceBundle().getString("msgSizeCode"),9,' ')+" "+
            ABSUtil.rightPad(getResourceBundle().getString("msgFinMethod"),10,' ')+" "+
            ABSUtil.rightPad(getResourceBundle().getString("msgCopy"),9,' ')+" "+
            ABSUtil.rightPad(getResourceBundle().getString("msgRemark"),10,' ')+" "
            ;
                                             
            proxyPL.setMessage(msg);
            proxyPL.setMessage(ABSUtil.rightPad("",75,'-'));
            for (int i = 0; i < products.size(); i++) {
                proxyPL.incrementBar();
                  
                plpc = (ProductListPerCustomer)products.get(i);
                msg_prod=ABSUtil.rightPad(plpc.getProduct().getCode(),12,' ')+" "+
                        ABSUtil.rightPad(plpc.getSizeDefinition().getCode(),9,' ')+" "+
                        ABSUtil.rightPad(plpc.getFinishingMethod().getCode(),10,' ')+" "            
                ;
                // Entries with size "*" are reported as not copied and no row is made for them.
                if(plpc.getSizeDefinition().getCode().equals("*")){
                    msg=msg_prod;
                    msg+=ABSUtil.rightPad(msg_NotOK,9,' ')+" "+
                         ABSUtil.rightPad(getResourceBundle().getString("msgSize*"),10,' ');

                    proxyPL.setMessage(msg);
                    continue;
                }
                try{
                    newPlpd = new ProductListPerDistributionPoint();
                    newPlpd.setDistributionPoint(new DistributionPoint(destinationConsumptionPointID));
                    // The count sequence is read afresh per product, so each new row goes last.
                    newPlpd.setCountSequence((short)(pdProductListPerDistributionPoint.getMaxSequenceForDistributionPoint(destinationConsumptionPointID)+1));
                    newPlpd.setProduct(plpc.getProduct());
                    newPlpd.setSizeDefinition(plpc.getSizeDefinition());
                    newPlpd.setFinishingMethod(plpc.getFinishingMethod());
                    newPlpd.setOrderingMethod((byte)(isDepartmentStockSchedule ? 1 : 2));
                    // Holiday usage factor 100 and zeroed yearly quantities are the values a new
                    // row starts with.
                    newPlpd.setHolydayUsageFactor(100);
                    newPlpd.setDelQtyPrevYear(0);
                    newPlpd.setPrevYear(0);
                    newPlpd.setPlannedDelQtyCurrentYear(0);
                    
                    errorMessage=getResourceBundle().getString("msgFailed_to_create");
                    // When DEE products are excluded, an entry with a nonzero delayed even
                    // exchange is reported and skipped before anything is created.
                    if(!includeDEEProducts && plpc.getDelayedEvenExchange()!= (byte)0){
                        msg=msg_prod;
                        msg+=ABSUtil.rightPad(msg_NotOK,9,' ')+" "+
                             ABSUtil.rightPad(getResourceBundle().getString("msgNoFixedDelivery"),10,' ');
                        proxyPL.setMessage(msg);
                        
                        continue;
                    }
                    // On a unique-constraint clash the existing row for the point, product, size
                    // and finishing method is reused.
                    try{
                        newPlpd.setID(pdProductListPerDistributionPoint.create(newPlpd));
                        createrecord=true;
                    }catch(UniqueConstrainedException ex){
                        msg=msg_prod;
                        newPlpd.setID(pdProductListPerDistributionPoint.getPLPDPID(destinationConsumptionPointID, newPlpd.getProduct().getID(),newPlpd.getSizeDefinition().getID(),newPlpd.getFinishingMethod().getID() ));
                    }

                    // With a season type, one line is made per season, all on the same row.
                    if(plpc.getSeasonType()!=null){                          
                        seasons=pdSeason.loadAll(plpc.getSeasonType().getID());
                        if(seasons!=null){
                            sb=new StringBuilder(msg);
                            // Whether lines already existed is checked once before the season
                            // loop, so lines made for earlier seasons in this loop do not block
                            // later ones.
                            boolean sdlExistedBefore = pdStandardDeliveryLine.existsLinesForProductListDistributionPoint(newPlpd.getID());
                            for (int j=0;j<seasons.size();j++){
                                season=(Season)seasons.get(j);
                                sdh=new StandardDeliveryLine();
                                sdh.setStandardDelivery(new StandardDelivery(toCPStdDelivID));
                                sdh.setProductListPerDistrPoint(newPlpd);
                                sdh.setDateActive(new Date(System.currentTimeMillis()));
                                sdh.setDateInactive(plpc.getDateInactive());
                                sdh.setProductListPerCustomerID(plpc.getID());
                                sdh.setSeason(season);
                                if(includeDEEProducts || plpc.getDelayedEvenExchange()==(byte)0 ) sdh.setDeliveryScheme(cds);

                                errorMessage=getResourceBundle().getString("msgFailed_to_create4");
                                if(!includeDEEProducts && plpc.getDelayedEvenExchange()!= (byte)0 && sdh.getDeliveryScheme()==null){
                                    sb = new StringBuilder(msg_prod);
                                    sb.append(ABSUtil.rightPad(msg_NotOK, 9, ' ') + " " + ABSUtil.rightPad(getResourceBundle().getString("msgNoFixedDelivery"), 10, ' '));
                                    proxyPL.setMessage(String.valueOf(sb));

                                    createrecord = false;
                                    break;
                                } else {
                                    boolean sdlExists = sdlExistedBefore;
                                    // When lines existed before, each season appends a not-copied
                                    // note and no line is made.
                                    if (sdlExists) {
                                        sb.append(ABSUtil.rightPad(msg_NotOK, 9, ' ') + " " + ABSUtil.rightPad(getResourceBundle().getString("msgAlreadyExist"), 10, ' '));
                                        proxyPL.setMessage(String.valueOf(sb));
                                        continue;
                                    }
                                    pdStandardDeliveryLine.create(sdh);
                                    createrecord = true;
                                }
                            }                      
                            msg=String.valueOf(sb);
                        }
                    }else{
                        // Without a season type a single line is made unless lines already exist
                        // for the row.
                        sdh=new StandardDeliveryLine();
                        sdh.setStandardDelivery(new StandardDelivery(toCPStdDelivID));
                        sdh.setProductListPerDistrPoint(newPlpd);
                        sdh.setDateActive(new Date(System.currentTimeMillis()));
                        sdh.setDateInactive(plpc.getDateInactive());
                        sdh.setProductListPerCustomerID(plpc.getID());
                        if(includeDEEProducts || plpc.getDelayedEvenExchange()==(byte)0 ) sdh.setDeliveryScheme(cds);
                        errorMessage=getResourceBundle().getString("msgFailed_to_create4");
                        if(!includeDEEProducts && plpc.getDelayedEvenExchange()!= (byte)0 && sdh.getDeliveryScheme()==null){
                            msg=msg_prod;
                            msg+=ABSUtil.rightPad(msg_NotOK,9,' ')+" "+
                                 ABSUtil.rightPad(getResourceBundle().getString("msgNoFixedDelivery"),10,' ');
                            proxyPL.setMessage(msg);

                            createrecord=false;
                        } else {
                            boolean sdlExists = pdStandardDeliveryLine.existsLinesForProductListDistributionPoint(newPlpd.getID());
                            if (sdlExists) {
                                msg += ABSUtil.rightPad(msg_NotOK, 9, ' ') + " " + ABSUtil.rightPad(getResourceBundle().getString("msgAlreadyExist"), 10, ' ');
                                proxyPL.setMessage(msg);
                                continue;
                            }
                            pdStandardDeliveryLine.create(sdh);
                            createrecord=true;
                        }
                    }
                    // Each product that got at least one new line is counted once and reported OK;
                    // the flag is then cleared for the next product.
                    if(createrecord){
                        proxyPL.setMessage(msg_prod+" "+ABSUtil.rightPad(msg_OK,9,' ') );
                        createrecord=false;
                        noCopiedProducts++;
                    }
                }catch (Exception ex) {
                    // A failure on one product is reported and logged, and the loop continues.
                    proxyPL.setMessage( getResourceBundle().getString("msgFailProduct")+plpc.getProduct().getCode()+" "+ex.getMessage());
                    ExceptionHandlerServer.handleWithLogOnly(ex, "Copy Standard Deliveries");
                }
            }
            // Commits everything created in the loop in one go; a store error or cancellation
            // before this point skips the commit.
            Transaction.commit();
        }catch(ServerArchipelException|ProcessCancelledException ex){
            // Reports the step that was running when the error occurred.
            proxyPL.setMessage(errorMessage);
        }finally{
            // The total is reported in every case, even after a failure.
            proxyPL.setMessage( getResourceBundle().getString("msgTotalProductsCopied")+" "+noCopiedProducts);
            proxyPL.endProcess(getSession());
        }
    }

    public long getPLPCFinishingMethod(long customerID, long productID, long sizeID) throws ServerArchipelException {
        return pdProductListPerCustomer.getPLPCFinishingMethod(customerID, productID, sizeID);
    }

    public long getFinishingMethodForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
        return pdProductListPerCustomer.getFinishingMethodForProductSizeFM(customerID, productID, sizeID, finishingMethodID);
    }

    public ArrayList getAllGeneralPriceLists(String visibleColumn, SelectionCriteria sc) throws ServerArchipelException {
        // The visible column and criteria are passed through to the grid query.
        return pdGeneralPriceList.getCollectionForGrid(visibleColumn, sc);
    }

    public ArrayList getAllPriceListPerCustomers(SelectionCriteria sc, boolean onlyActive) throws ServerArchipelException {
        return pdPriceListPerCustomer.getCollection(sc, onlyActive);
    }

    /**
     * The same life-span check as for weighing categories, on price lists per customer.
     */
    public boolean checkLifeSpanPriceListPerCustomer(long id, long lstartDate, long lendDate, ArrayList additionalWhereFields, ArrayList additionalWhereValues) throws ServerArchipelException {
        Date startDate = ABSUtil.fromLongToDate(lstartDate);
        Date endDate = ABSUtil.fromLongToDate(lendDate);
                
        return pdPriceListPerCustomer.checkLifeSpan(id, startDate, endDate, additionalWhereFields, additionalWhereValues);
    }

    public ArrayList getAllDiscountListPerCustomers(SelectionCriteria sc, boolean onlyActive) throws ServerArchipelException {
        return pdDiscountListPerCustomer.getCollection(sc, onlyActive);
    }   

    public boolean existsCustomerSpecificPrice(long customerId, int priceListType) throws ServerArchipelException {
        return pdPriceListPerCustomer.existsCustomerSpecificPrice(customerId, priceListType);
    }   

    @AbsTransactional(doCommit=true)
    public void saveAllCustomerDiscounts(int priceType, ArrayList lines) throws ServerArchipelException {
        // Saves discount lines by price type: 1 wash, 2 rent, 5 weight. Any other type matches no
        // case, so nothing is stored; type 3, for example, returns without effect.
        switch (priceType) {
            case 1 :
                pdCustomerWashDiscount.storeAllCustomerWashDiscounts(lines);
                break;
            case 2 :
                pdCustomerRentDiscount.storeAllCustomerRentDiscounts(lines);
                break;    
            case 5 :
                pdCustomerWeightDiscount.storeAllCustomerWeightDiscounts(lines);
                break;  
        }   
    }

    @AbsTransactional(doCommit=true)
    public void saveAllCustomerPrices(int priceType, PersistentObject parentPO, ArrayList prices) throws ServerArchipelException {
        // Contract prices are used when the parent is a contract emblem template or one of its
        // lines; any other parent saves customer prices.
        boolean useContractPrices = parentPO instanceof ContractEmbTemp || parentPO instanceof ContractEmbTempLine; 
        Main.getBean(PricesPDHelper.class).saveAllCustomerPrices(priceType, parentPO, prices, useContractPrices);
    }

    @AbsTransactional(doCommit=true)
    public void saveAllCustomerDiscounts(int priceType, PersistentObject parentPO, ArrayList discounts) throws ServerArchipelException {
        Main.getBean(PricesPDHelper.class).saveAllCustomerDiscounts(priceType, parentPO, discounts);
    }  

    public ArrayList getAllCustomerPrices(int priceType, PersistentObject parentPO) throws ServerArchipelException {
        return Main.getBean(PricesPDHelper.class).getAllCustomerPrices(priceType, parentPO);
    }

    public ArrayList getAllCustomerDiscounts(int priceType, PersistentObject parentPO) throws ServerArchipelException {
        return Main.getBean(PricesPDHelper.class).getAllCustomerDiscounts(priceType, parentPO);
    }

    public ArrayList getAllBudgetProtectionCustomerPrices(PersistentObject parentPO, int priceComponent) throws ServerArchipelException {
        return Main.getBean(PricesPDHelper.class).getAllBudgetProtectionCustomerPrices(parentPO, priceComponent);
    }

    public GenericPrice findPrice(int priceType, PersistentObject po, long ldate) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        // The long date is converted before contractService finds the price of the given type for
        // the object.
        return contractService.findPrice(priceType, po, date);
    }    

    public GenericPrice findPriceWithVolume(int priceType, PersistentObject po, long ldate, int qty) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        // Switches the PricesPDHelper bean to separate wash COG prices before the volume lookup;
        // the switch is not reset here.
        Main.getBean(PricesPDHelper.class).setWashCOGPriceSeparate(true);
        return Main.getBean(PricesPDHelper.class).findPriceWithVolume(priceType, po, date, qty);
    }   

    public CustomerWashPrice findCustomerWashPrice(ProductListPerCustomer plpc, long ldate, int washPriceType) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        // The three true flags and washPriceType go to the helper's wash price and discount
        // lookup, whose result is cast to CustomerWashPrice.
        return (CustomerWashPrice)Main.getBean(PricesPDHelper.class).findCustomerWashPriceDiscount(plpc, date, true, true, true, washPriceType);
    }

    public GenericDiscount findDiscount(int priceType, PersistentObject po, long ldate) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        return Main.getBean(PricesPDHelper.class).findDiscount(priceType, po, date);
    }    

    @AbsTransactional(doCommit=true)
    public void deleteCustomerPrice(int priceType, GenericPrice price) throws ServerArchipelException {
        Main.getBean(PricesPDHelper.class).deleteCustomerPrice(priceType, price);
    }

     @AbsTransactional(doCommit=true)
    public void deleteCustomerDiscount(int priceType, GenericDiscount discount) throws ServerArchipelException {
        Main.getBean(PricesPDHelper.class).deleteCustomerDiscount(priceType, discount);
    }    

    public Hashtable getSpecificPriceListPriorities(long customerID, long ldate) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        // Returns the customer's specific price-list priorities valid on the date;
        // getSpecificDiscountListPriorities does the same for discount lists.
        return Main.getBean(PricesPDHelper.class).getSpecificPriceListPriorities(customerID, date);
    } 

    public Hashtable getSpecificDiscountListPriorities(long customerID, long ldate) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        return Main.getBean(PricesPDHelper.class).getSpecificDiscountListPriorities(customerID, date);
    } 

    public ArrayList getCurrentCWRentPrices(ProductListPerCustomer plpc, boolean matchExactCustomerFrequency) throws ServerArchipelException {
        // Both current-price helpers use today's date.
        return Main.getBean(PricesPDHelper.class).findChangesPerWeekPrices(plpc, new Date(System.currentTimeMillis()), true, matchExactCustomerFrequency);
    }

    public ArrayList getCurrentWashPrices(ProductListPerCustomer plpc) throws ServerArchipelException {
        return Main.getBean(PricesPDHelper.class).findWashPrices(plpc, new Date(System.currentTimeMillis()));
    }

    public Hashtable<Integer, GenericPrice> getAllProductListPerCustomerPrices(ProductListPerCustomer plpc) throws ServerArchipelException {
        // contractService collects the entry's current prices keyed by price type.
        return contractService.getAllProductListPerCustomerPrices(plpc);
    }

    public Hashtable getAllProductListPerCustomerDiscounts(ProductListPerCustomer plpc) throws ServerArchipelException {
        // Collects today's rent (type 2) and wash (type 1) discounts keyed by type; a type without
        // a discount is left out, so the table can be empty.
        Hashtable allDiscounts = new Hashtable(2);
        Date currDate = new Date(System.currentTimeMillis());
        GenericDiscount gd = Main.getBean(PricesPDHelper.class).findDiscount(2, plpc, currDate);
        if (gd != null) {
            allDiscounts.put(2, gd);
        }
        gd = Main.getBean(PricesPDHelper.class).findDiscount(1, plpc, currDate);
        if (gd != null) {
            allDiscounts.put(1, gd);
        }      
        return allDiscounts;
    }

    public GenericRentPrice getDefaultWearerInventoryPrice(int noOfChanges, long customerID, long productID, 
                                                        long sizeDefinitionID, long finishingMethodID, long ldate, 
                                                        boolean useSysSettingSetPricePerChange, boolean fromWearerInv) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        try {
            // The price-per-change setting is honoured only when the caller asks for it and
            // SETPRICEPERCHANGE is true; a failing read turns it off.
            useSysSettingSetPricePerChange = (useSysSettingSetPricePerChange && AppServer.getBooleanSettingValue("SETPRICEPERCHANGE"));
        }
        catch (Exception e) {
            useSysSettingSetPricePerChange = false;
        }
        // The lookup is always for price type 2 with best fit disabled, and fromWearerInv is
        // passed through.
        return Main.getBean(PricesPDHelper.class).findChangesPerWeekPrice( 2, noOfChanges, customerID, productID, sizeDefinitionID, finishingMethodID, date, false, useSysSettingSetPricePerChange, fromWearerInv);
    }

    public PersistentObject getPriceListPerMarketSegment(long id) throws ServerArchipelException {
        // Market segment price lists use the same load, create, store and remove pattern as the
        // other plain records here.
        PriceListPerMarketSegment obj = new PriceListPerMarketSegment(id);
        pdPriceListPerMarketSegment.load(obj);
        return obj;
    }


    @AbsTransactional(doCommit = true)
    public long addPriceListPerMarketSegment(PriceListPerMarketSegment obj) throws ServerArchipelException {
        return pdPriceListPerMarketSegment.create(obj);
    }

    @AbsTransactional(doCommit = true)
    public void updatePriceListPerMarketSegment(PriceListPerMarketSegment obj) throws ServerArchipelException {
        pdPriceListPerMarketSegment.store(obj);
    }

    @AbsTransactional(doCommit = true)
    public void deletePriceListPerMarketSegment(long id) throws ServerArchipelException {
        pdPriceListPerMarketSegment.remove(id);
    }

    /**
     * Returns the priority of the CUSTOMER or Market Segment specific price list for the PiPrices. 
     *
     * @param    customerID	ID of the customer in or for which the service has to be performed.
     * @param    priceType      (PiPrices Type) which the service wants to set.
     * @param    ldate          the date as a long value
     * 
     * @return 	returns the priority of the specific price list for the PiPrices Type.
     * @throws    ServerArchipelException
     */
    public int getSpecificPriceListPriority(long customerID, int priceType, long ldate) throws ServerArchipelException{
       	Date date = ABSUtil.fromLongToDate(ldate);
       	return Main.getBean(PricesPDHelper.class).getSpecificPriceListPriority(customerID, priceType, date);
    }

	public ArrayList getAllSeasonsForSeasonType(long seasonTypeID)
			throws ServerArchipelException {
		// The season type is loaded once and the same object set on every season of the list.
		SeasonType st = new SeasonType(seasonTypeID);
		pdSeasonType.loadInfo(st);

        ArrayList seasons = pdSeason.loadAll(seasonTypeID);

        for (Iterator it = seasons.iterator(); it.hasNext();) {
            Season s = (Season) it.next();
            s.setSeasonType(st);
        }

        return seasons;

	}

	/**
	 * 
	 * Retrieves the seasons for the given customer, product and sizeID.
	 */
	public ArrayList getSeasonsForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID)
	throws ServerArchipelException{
		return pdSeason.getSeasonsForProductSizeFM(customerID,productID,sizeID,finishingMethodID);
	}

	/**
	 * 
	 * Retrieves the seasons for the given customer, product and sizeID.
	 */
	public ArrayList getSeasonsForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID, boolean filterDate)
	throws ServerArchipelException{
		return pdSeason.getSeasonsForProductSizeFM(customerID,productID,sizeID,finishingMethodID,filterDate);
	}

	/**
	 * 
	 * Retrieves the seasons for the given customer, product and sizeID.
	 */
	public ArrayList getSeasonsForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID, boolean filterDate, boolean checkSize)
	throws ServerArchipelException{
		return pdSeason.getSeasonsForProductSizeFM(customerID,productID,sizeID,finishingMethodID,filterDate, checkSize);
	}

	/**
     * Checks whether product lists per customer exist for the given season type.
     * @param seasonTypeID The ID of the season type to check.
     * @return true if product lists per customer exist for the season type
     */
	public boolean existsPLPCForSeasonType (long seasonTypeID )
	throws ServerArchipelException{
		return pdSeasonType.existsPLPCForSeasonType(seasonTypeID);
	}

	public ArrayList getAllPLPCSeasons (long plpcID ) throws ServerArchipelException{
		// Returns null, not an empty list, when the entry has no season type (an ID of zero or
		// below).
		long seasonTypeID = pdProductListPerCustomer.getSeasonTypeID(plpcID);
		
		if ( seasonTypeID <= 0)
			return null;

		SeasonType st = new SeasonType(seasonTypeID);
		pdSeasonType.loadInfo(st);

        ArrayList seasons = pdSeason.loadAll(seasonTypeID);
        
        for (Iterator it = seasons.iterator(); it.hasNext();) {
            Season s = (Season) it.next();
            s.setSeasonType(st);
        }

		return seasons;
	}

	/**
	 * Checks whether a delivery has to be planned for the specified customer on the specified date.
	 * @param lvisitDate Date to be checked
	 * @param customerID ID of the customer
	 * @param checkNonBusinessDays True means check should take non-business days into account
	 * @return true if the customer has to be visited.
	 */
	public boolean isCustomerVisited(long lvisitDate, long customerID, boolean checkNonBusinessDays)
	throws ServerArchipelException {

		Date visitDate = ABSUtil.fromLongToDate(lvisitDate);
		
		// DeliverySchemeProcedures answers with the converted visit date; the variant below adds
		// the moved-in stop check.
		DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
		return deliverySchemesProcedures.isCustomerVisited(visitDate, customerID, checkNonBusinessDays);
	}

	/**
	 *  Checks whether a delivery has to be planned for the specified customer on the specified date.
	 * @param lvisitDate Date to be checked
	 * @param customerID ID of the customer
	 * @param checkNonBusinessDays True means check should take non-business days into account
	 * @param weekCheck True means check should take the week sortiment into account
	 * @return true if the customer has to be visited or if the customer has a movement in stop
	 */
	public boolean isCustomerVisitedOrHasMovedInStop(long lvisitDate, long customerID, boolean checkNonBusinessDays, boolean weekCheck)
	throws ServerArchipelException {

		Date visitDate = ABSUtil.fromLongToDate(lvisitDate);
		
		DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
		return deliverySchemesProcedures.isCustomerVisitedOrHasMovedInStop(visitDate, customerID, checkNonBusinessDays, weekCheck);
	}

	/**
	* Get a collection of products in service, based on the selection criteria.
	* 
	* @param sc SelectionCriteria
	* 
	* @return the ArrayList of dataContainer
	*/
    public ArrayList getProductsInServiceDataContainer(SelectionCriteria sc, boolean loadPrices, boolean loadRentalQuantity) 
      throws ServerArchipelException{
    	// Each setting read is guarded and falls back to off or 0 on failure, except
    	// RECORDONSITEINVENTORY further down.
    	boolean ssCOGEnabled = false;
        try {
        	ssCOGEnabled = AppServer.getBooleanSettingValue("CHARGEWASHCOGCHG/WEEK") && (AppServer.getIntSettingValue("CHANGESWEEKRELATEDTOMAX") == 2);
        } catch (Exception e) { }

        int access = 0;
        try {
            access = AppServer.getIntSettingValue("PRICEACCESS");
        } catch (Exception e) { }
        // Prices are shown for PRICEACCESS above 1, for example 2 or 3 but not 1.
        boolean displayPrices = access > 1;

        // access is reused here. If reading DISCOUNTACCESS fails, it is reset to 0, so the
        // discount decision is not made from the PRICEACCESS value.
        try {
            access = AppServer.getIntSettingValue("DISCOUNTACCESS");
        } catch (Exception e) { access = 0; }
        boolean displayDiscounts = access == 2 || access == 3;

        // This read is not guarded, so a failure reaches the caller.
        boolean recordOnSite = AppServer.getBooleanSettingValue("RECORDONSITEINVENTORY");

        ProductsInServiceTableRowHelper tableRowHelper = new ProductsInServiceTableRowHelper(AppServer.getInstance(), getSession().getCurrentLanguage(), 
        		AppServer.getInstance().hasModule("UNDERUSE"), recordOnSite, ssCOGEnabled, displayPrices, displayDiscounts);
        
        // The table helper is configured for this call just before the collection is read.
        ProductInServiceTableHelper helper = Main.getBean(ProductInServiceTableHelper.class);
        helper.initialize(tableRowHelper, loadPrices, loadRentalQuantity, recordOnSite);
        
       	return helper.dynamicGetCollection(sc);
    }

	/**
	 * Get price index codes present in the price lists
	 * @param sc selection criteria for the search
	 * @return a list of price index codes
	 */
	public ArrayList getPriceIndexCodes(SelectionCriteria sc)throws ServerArchipelException{
		return pdGeneralPriceList.getPriceIndexCodes(sc);
	}

	/**
	 * Returns the current rent price of the product for the customer.
	 * @param customerID
	 * @param productID
	 * @return the price of the product for the customer at the current date
	 * @throws ServerArchipelException
	 */
	public double getRentProductPricePerCustomer(long customerID, long productID)
	throws ServerArchipelException{
		// Uses today as the price date.
		return Main.getBean(PricesPDHelper.class).findCustomerProductPrice(customerID, productID, new Date (System.currentTimeMillis()));
	}

    public	ArrayList existsProductListPerCustomer(ProductListPerCustomer plpc) throws ServerArchipelException {
    	ArrayList al = null;
		// Returns a two-element list: the existence result as an Integer, then the same entry that
		// was passed in.
		int val = pdProductListPerCustomer.existsProductListPerCustomer(plpc);
		
		al = new ArrayList(2);
		al.add(Integer.valueOf(val));
		al.add(plpc);
		
		return al;
	}

    /**
    Checks the existence of a product list per customer.
    @param plpc ProductListPerCustomer
    @return int result of the existence check
    */
    public	int existsPLPC(ProductListPerCustomer plpc)	throws ServerArchipelException {
		// The literal false is the second argument; the overload below also passes sizeStar.
		return pdProductListPerCustomer.existsProductListPerCustomer(plpc, false);
	}

    /**
    Checks the existence of a product list per customer.
    @param plpc ProductListPerCustomer
    @param sizeStar passed on to the existence check
    @return int result of the existence check
    */
    public	int existsPLPC(ProductListPerCustomer plpc, boolean sizeStar)	throws ServerArchipelException {
		return pdProductListPerCustomer.existsProductListPerCustomer(plpc, false, sizeStar);
	}

    /**
     * Update all wearer inventories for a given plpc and with given new finishing method
     * @param pl  callback for displaying the progress in a progress bar
     * @param dialogCode 
     * @param plpcOld  old ProductListPerCustomer object
     * @param plpcNew  new ProductListPerCustomer object
     * @param val
     * @param minDepID  Minimum Department ID
     * @param maxDepID   Maximum Department ID
     * @param minDepCode  Minimum Department Code
     * @param maxDepCode  Maximum Department Code
     * @param minDipID   Minimum Dipartment ID
     * @param maxDipID   Maximum Dipartment ID
     * @param minDipCode   Minimum Dipartment Code
     * @param maxDipCode   Maximum Dipartment Code
     * @param minFunctionID  Minimum Wearer Function ID
     * @param maxFunctionID  Maximum Wearer Function ID
     * @param minFunctionCode  Minimum Wearer Function Code
     * @param maxFunctionCode  Maximum Wearer Function Code
     * @param reasonCodeID   Reason Code ID
     * @param reasonCode    Reason Code
     * @throws ServerArchipelException 
     */
    @AbsTransactional(doCommit = true)
    public void changeFinishingMethod(CallbackObject pl, String dialogCode, ProductListPerCustomer plpcOld, ProductListPerCustomer plpcNew, 
    		int val, long minDepID, long maxDepID, long minDepCode, long maxDepCode, long minDipID, long maxDipID, long minDipCode, 
    		long maxDipCode, long minFunctionID, long maxFunctionID, String minFunctionCode, 
    		String maxFunctionCode, long reasonCodeID, String reasonCode)
    			throws ServerArchipelException {
    	// All filter bounds and the reason code go unchanged to contractService in one committed
    	// call.
    	contractService.changeFinishingMethod(pl, dialogCode, plpcOld, plpcNew, val, minDepID, maxDepID, minDepCode, maxDepCode, 
    			minDipID, maxDipID, minDipCode, maxDipCode, minFunctionID, maxFunctionID, minFunctionCode, maxFunctionCode, 
    			reasonCodeID, reasonCode);
    }

	/**
	 * Connect the template methode to the given garments
	 * @param pl              Callback to the screen
	 * @param dialogCode      Contains the name of the dialog
	 * @param plpc            Contains the plpc for the selected garment
	 * @param wf              A wearer function (can be null!)
	 * @param bOverwriteExisting overwrite existing emblem on the garment
	 * @param bAddFlagForMisingEmblem Add flagmissing emblem on missing emblem 
	 * @param bRemoveFlagForMisingEmblem Remove flagmissing emblem on missing emblem for disconnect
	 * @param min_Dep         Minimum department
	 * @param max_Dep         Maximum department
	 * @param connectYN       Emblem will be connected or disconnected
	 * @exception ServerArchipelException
	 *            when something goes wrong
	 */
	@AbsTransactional(doCommit = true)
	public void connectTemplateMethod(CallbackObject pl, String dialogCode,	ProductListPerCustomer plpc,
			WearerFunction wf, boolean bOverwriteExisting, boolean bAddFlagForMisingEmblem, 
			boolean bRemoveFlagForMisingEmblem, Department min_Dep, Department max_Dep, boolean connectYN) throws ServerArchipelException
	{
		ABSResourceBundle resPLPC     = null;
		final String LOG_DIRECTORY_CONNECTTMP    = "Processes";

		ScheduledProcessLogFile processingLog = null;

		ProxyCallbackProgressListener proxyPL = null;
		try
		{									
			// Labels and messages come from the ProductListPerCustomer_Res bundle.
			resPLPC = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

			proxyPL = new ProxyCallbackProgressListener(pl);

			// A log job record is made only when the plant's log destination setting is above -1
			// and not 1; otherwise the job ID stays -1.
			int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(getSession().getCurrentBusinessUnit().getPlant());

			long absLogProcessJobID = -1;
			AbsLogProcessJob absLogProcessJob = null;
			if (settingLogDestination > -1 && settingLogDestination != 1)
			{
				LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
				ContextAbsLogProcessJobCreation contextAbsLogprocess =  new ContextAbsLogProcessJobCreation(dialogCode) ;
				absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
				absLogProcessJobID = (absLogProcessJob !=null)?absLogProcessJob.getID(): -1;
			}

			String logMask = ABSUtil.getUniqueMaskForLogFile();

			// Logs go to a Processes subfolder of the configured log folder, or to a relative
			// Processes folder when none is configured.
			String folder=LOG_DIRECTORY_CONNECTTMP;
			if (ABSFolders.getInstance().getLogFolder().length() > 0) {
				folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + LOG_DIRECTORY_CONNECTTMP;
			}
			// The log file name tells connect runs from disconnect runs.
			if ( connectYN ) {
				processingLog = new ScheduledProcessLogFile("ConnectTemplateToWearer", logMask, absLogProcessJobID, settingLogDestination, folder);
			} else {
				processingLog = new ScheduledProcessLogFile("DisconnectTemplateFromWearer", logMask, absLogProcessJobID, settingLogDestination, folder);
			}
			
			// start the process 
			proxyPL.startProcess();
			
			// The header lists customer, product, size, finishing method and department range,
			// labels padded to 35 characters and codes to 12.
			contractService.showMessage(proxyPL, processingLog,  ABSUtil.rightPad(resPLPC.getString("lblCustomer_Text"), 35, ' ') 
													+ ": "+ ABSUtil.rightPad(String.valueOf( plpc.getCustomer().getNumber() ), 12, ' ')
													+ " " + plpc.getCustomer().getName());  
			contractService.showMessage(proxyPL, processingLog,  ABSUtil.rightPad(resPLPC.getString("lblProduct_Text2"), 35, ' ') 
													+ ": "+ ABSUtil.rightPad( plpc.getProduct().getCode(), 12, ' ')
													+ " " + plpc.getProduct().getDescription(getSession().getCurrentLanguage()));  
			contractService.showMessage(proxyPL, processingLog,  ABSUtil.rightPad(resPLPC.getString("lblSizeDefinition_Text"), 35, ' ') 
											+ ": "+ ABSUtil.rightPad( plpc.getSizeDefinition().getCode(), 12, ' ')  
											+ " " + plpc.getSizeDefinition().getDescription(getSession().getCurrentLanguage()));  
			contractService.showMessage(proxyPL, processingLog,  ABSUtil.rightPad(resPLPC.getString("lblFinishingMethod_Text"), 35, ' ') 
											+ ": "+ ABSUtil.rightPad( plpc.getFinishingMethod().getCode(), 12, ' ')  
											+ " " + plpc.getFinishingMethod().getDescription(getSession().getCurrentLanguage()));  
			contractService.showMessage(proxyPL, processingLog,  "");  
			contractService.showMessage(proxyPL, processingLog,  ABSUtil.rightPad(resPLPC.getString("lblFromDepartment_Text"), 35, ' ') 
											+ ": "+ ABSUtil.rightPad( String.valueOf(min_Dep.getNumber()), 12, ' ')  
											+ " " + min_Dep.getDescription());  
			contractService.showMessage(proxyPL, processingLog,  ABSUtil.rightPad(resPLPC.getString("lblToDepartment_Text"), 35, ' ') 
											+ ": "+ ABSUtil.rightPad( String.valueOf(max_Dep.getNumber()), 12, ' ')  
											+ " " + max_Dep.getDescription());  
			
			String swearerfunction = ABSUtil.rightPad(resPLPC.getString("msgWearerFunction"), 35, ' ') + ": ";
			// A null wearer function is shown as all wearer functions.
			if ( wf == null ) {
				swearerfunction = swearerfunction + resPLPC.getString("rbAllWearerFunction");
			} else {
				swearerfunction = swearerfunction + " " + ABSUtil.rightPad( wf.getCode(), 12, ' ')  + " " + wf.getDescription();
			}
			contractService.showMessage(proxyPL, processingLog, swearerfunction);  
			
			// Connect runs log the overwrite and add-flag options; disconnect runs log only the
			// remove-flag option.
			if ( connectYN ) {
				if ( bOverwriteExisting ) {	
					contractService.showMessage(proxyPL, processingLog,  ABSUtil.rightPad(resPLPC.getString("cbOverwriteExistingEmblem"), 35, ' ') 
									+ ": "+ resPLPC.getString("msgYes"));  
				} else {
					contractService.showMessage(proxyPL, processingLog,  ABSUtil.rightPad(resPLPC.getString("cbOverwriteExistingEmblem"), 35, ' ') 
									+ ": "+ resPLPC.getString("msgNo"));	
				}

				if ( bAddFlagForMisingEmblem ) {	
					contractService.showMessage(proxyPL, processingLog,  ABSUtil.rightPad(resPLPC.getString("cbAddFlagforMissingEmblems"), 35, ' ') 
							+ ": "+ resPLPC.getString("msgYes"));  
				} else {
					contractService.showMessage(proxyPL, processingLog,  ABSUtil.rightPad(resPLPC.getString("cbAddFlagforMissingEmblems"), 35, ' ') 
							+ ": "+ resPLPC.getString("msgNo"));	
				}
			} else {
				if ( bRemoveFlagForMisingEmblem ) {							
					contractService.showMessage(proxyPL, processingLog,  ABSUtil.rightPad(resPLPC.getString("cbRemoveFlagforMissingEmblems"), 35, ' ') 
							+ ": "+ resPLPC.getString("msgYes"));  
				} else {
					contractService.showMessage(proxyPL, processingLog,  ABSUtil.rightPad(resPLPC.getString("cbRemoveFlagforMissingEmblems"), 35, ' ') 
							+ ": "+ resPLPC.getString("msgNo"));	
				}
			}
			
			contractService.showMessage(proxyPL, processingLog,  "   ");  
			contractService.showMessage(proxyPL, processingLog,  "   ");
			
			Flag flagMissingEmblem = null;
			if ( bAddFlagForMisingEmblem || bRemoveFlagForMisingEmblem ) {
				// The missing-emblem flag is automatic flag 11 for the session's plant, or for
				// plant -1 when the session, business unit or plant is missing; without it the run
				// stops with an error.
				flagMissingEmblem = AppServer.getInstance().getAutoFlag(11,
								(getSession()!=null && getSession().getCurrentBusinessUnit()!=null && getSession().getCurrentBusinessUnit().getPlant()!=null) 
										? getSession().getCurrentBusinessUnit().getPlant().getID() : -1);
				if ( flagMissingEmblem == null ) {
					contractService.showErrorMessage(null, processingLog, resPLPC.getString("msgMissingFlagEmblem"));
					throw new ServerArchipelException(resPLPC.getString("msgMissingFlagEmblem"));
				}
			}			 
			
			// -1 selects all wearer functions in the inventory query.
			long wfID = -1;
			if ( wf != null ) {
				wfID = wf.getID();
			}
			
			// For size "*" no size filter is applied (-1).
			long sizeID = -1;
			if ( !plpc.getSizeDefinition().getCode().equals("*") ) {
				sizeID = plpc.getSizeDefinition().getID();
			}
			// Departments are filtered by number, not ID, between the two given departments.
			ArrayList winvForEmblem = pdWearerInventory.getAllWearerInventoriesForUpdateEmblem(plpc.getCustomer().getID(),
										   plpc.getProduct().getID(),
										   sizeID, plpc.getFinishingMethod().getID(),
										   wfID, bOverwriteExisting, min_Dep.getNumber(), max_Dep.getNumber(), connectYN);
			
			// Finding no inventory is an error that ends the run; the finally block still closes
			// listener and log.
			if ( winvForEmblem == null || winvForEmblem.size() == 0) {
				String msg = resPLPC.getString("msgNoWearerInvForEmployee") + " " + plpc.getCustomer().getNumber();
				contractService.showErrorMessage(null, processingLog, msg);
				throw new ServerArchipelException(msg);
			}
			
			proxyPL.setNoOfUnitsBar(winvForEmblem.size());
            
            // A wearer heading is written whenever the wearer differs from the previous
            // inventory's, so inventories of one wearer are expected to arrive together.
            long lastWearerID = -1;
           	for (Iterator it=winvForEmblem.iterator(); it.hasNext();) 
			{
				proxyPL.incrementBar();
				WearerInventory winv = (WearerInventory) it.next();
				
				if ( lastWearerID != winv.getWearerEmployment().getWearer().getID() ) {
					contractService.showMessage(proxyPL, processingLog, resPLPC.getString("msgWearer") + " " 
							+ winv.getWearerEmployment().getWearer().getWearerNumber() + " "
							+ winv.getWearerEmployment().getWearer().getFullName());   
					lastWearerID = winv.getWearerEmployment().getWearer().getID();
				}
				
				
				long emblemTemplateID;
				// Connecting sets the entry's emblem template; disconnecting passes -999.
				if ( connectYN ) {
					emblemTemplateID = plpc.getEmblemTemplate().getID();
				} else {
					emblemTemplateID = -999L;
				}
				
				String sizeCode = plpc.getSizeDefinition().getCode();
				// For size "*" the inventory's own size is shown.
				if (plpc.getSizeDefinition().getCode().equals("*")) {
					// Determine the size 
					sizeCode = winv.getSizeDefinition().getCode();
				}
				String productSizeFm =  resPLPC.getString("lblProduct_Text2") + ": " + plpc.getProduct().getCode() + ", " 
												+ resPLPC.getString("lblSizeDefinition_Text") + ": " + sizeCode + ", " 
												+ resPLPC.getString("lblFinishingMethod_Text") + ": " + plpc.getFinishingMethod().getCode();
				
				// updateEmblem reports success or failure; a failure is logged and the loop goes
				// on.
				if ( pdWearerInventory.updateEmblem(winv.getID(), emblemTemplateID ) ) {
					contractService.showMessage(proxyPL, processingLog, "   " + resPLPC.getString("msgWearerInvForEmployee") + " " 
							+ winv.getWearerEmployment().getSequenceNumber() + " " + productSizeFm + " "
							+ resPLPC.getString("msgUpdated") );
					
				} else {
					// Log error
					contractService.showErrorMessage(proxyPL, processingLog, resPLPC.getString("msgWearerInvForEmployee") + " " 
							+ winv.getWearerEmployment().getSequenceNumber() + " " + productSizeFm + " "
							+ resPLPC.getString("msgErrorUpdate") );
				}
				
				

				 // Show the work orders that are not completed yet in the log file
                ArrayList wolist = pdWorkOrder.existsNotCompletedWorkOrders(winv.getWearerEmployment().getID(),plpc.getProduct().getID(),plpc.getSizeDefinition().getID(),plpc.getFinishingMethod().getID());
                // Open work orders are joined with "; " after each, so orders A and B print as "A;
                // B; "; nothing is printed for an empty list.
                String workorder = "";
                
                StringBuilder sb = new StringBuilder(workorder);
                if (wolist != null) {
                	Iterator it1 = wolist.iterator();
                	while (it1.hasNext()) {
                		
                		sb = sb.append(it1.next() + "; ");
                		
                	}
                	workorder = String.valueOf(sb);
                	if (!workorder.equals("")) {
                		contractService.showMessage(proxyPL, processingLog, "   "+ resPLPC.getString("msgWorkOrders") + " " + workorder);
                	}
                }
				
				
				 // flagMissingEmblem cannot be null here because the earlier check ends the run
				 // when it is missing; each item list is written only when its text is not empty.
				 if (bAddFlagForMisingEmblem || bRemoveFlagForMisingEmblem){
	                    //In case of error due to unique complement , the error must be logged to the log file
	                    String uniqueitems = pdWearerInventory.getUniqueItemForUpdateEmblem(winv.getID(), flagMissingEmblem.getID(), connectYN);
	                    if (!uniqueitems.equals("")) {
	                    	contractService.showMessage(proxyPL, processingLog, "   " + resPLPC.getString("msgUniqueItems") + " " + uniqueitems);
	                    }
	                    
	                    //In case of error due to complement already existing(non-unique) complement , the error must be logged to the log file
	                    String nonuniqueitems = pdWearerInventory.getNonUniqueItemForUpdateEmblem(winv.getID(), flagMissingEmblem.getID(), connectYN);
	                    if (!nonuniqueitems.equals("")) {
	                    	contractService.showMessage(proxyPL, processingLog, "   " + resPLPC.getString("msgNonUniqueItems") + " " + nonuniqueitems);
	                    }
	                }	
				
			}
            contractService.showMessage(proxyPL, processingLog, "  ");
            contractService.showMessage(proxyPL, processingLog, "  ");
			
			
		}
		finally
		{
			// The listener and the log are closed in separate try blocks so a failure ending one
			// does not leave the other open.
			try
			{
				if (proxyPL != null) proxyPL.endProcess(getSession());
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex, "");				
			}

			try
			{
				if (processingLog != null)
					processingLog.end();
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex, getResourceBundle().getString("Error_closing_log"));				
			}
		}
	}


	public boolean existsNotCompletedWorkOrders(ArrayList wearerInvetories){
		// Stops at the first inventory with an open work order. Any exception is logged and the
		// result so far returned, which is false unless a match was found; each DTO's ID goes
		// first in the lookup.
		if((wearerInvetories == null) || (wearerInvetories.size() == 0)) 
			return false;
			
		boolean ret = false;
		try{
			DTOWearerProduct wi = null;
			ArrayList data = null;
			Iterator it = wearerInvetories.iterator();
			while(!ret && it.hasNext()){
				wi = (DTOWearerProduct)it.next();
				data = pdWorkOrder.existsNotCompletedWorkOrders(
						wi.getID(), wi.getProductId(), wi.getSizeId(), wi.getFinshingMethodId());
				ret = (data != null) &&  (data.size() > 0);
			}
			
		}catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		
		return ret;
	}

    public long getNextDeliveryDateForRouteStop(long ldate, long routeStopID, int dayOfWeek, long customerId) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
        // A route stop without delivery schemes simply gets the first matching weekday after the
        // date.
        ArrayList deliverySchemes = pdDeliveryScheme.getDeliverySchemesPerRouteStop(routeStopID);
        // startDate is the given weekday after the date; the loop below moves it one week at a
        // time.
        Date startDate = ABSUtil.getNextDayAfterDate(date, dayOfWeek);
        if(deliverySchemes != null && deliverySchemes.size() > 0) {
            Date currentDate = new Date(System.currentTimeMillis());  
            // Loops until a week qualifies or the maximum date is passed. With customerId other
            // than -1 and not positive, or a customer never delivered on any scheme week, no week
            // qualifies.
            while (ABSUtil.compareSQLDates(startDate, ABSUtil.getABSMaxDate()) <= 0) {
                Iterator it = deliverySchemes.iterator();
                while (it.hasNext()) {
                    DeliveryScheme ds = (DeliveryScheme)it.next();
                    int year = ABSUtil.getYearNumberOfWeek(startDate);
                    int week = ABSUtil.getWeekNumber(startDate);
                    // For each scheme the week of startDate is tested against the scheme's
                    // frequency and offset; the first qualifying week whose weekday falls today or
                    // later gives the date, compared with today and not with the given date.
                    if (DeliverySchemeProcedures.isWeekDeliveryWeek (year, week,
                                ds.getFrequency(), ds.getOffsetWeek())) {
                        // Calendar.getInstance starts from the current moment in the default time
                        // zone and locale; year, week of year and weekday are then set, so week
                        // numbering follows that locale's rules.
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.WEEK_OF_YEAR, week);
                        cal.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                        if (ABSUtil.compareSQLDates(cal.getTime(), currentDate) >= 0) {
                            long deliveryDate = ABSUtil.fromDateToLong(new Date(cal.getTime().getTime()));
                            if (customerId == -1) {
                                return deliveryDate;
                            } else if (customerId > 0 && customerService.isCustomerDeliveredOnDate(customerId, deliveryDate)) {
                                return deliveryDate;
                            }
                        }
                    }
                }
                startDate = ABSUtil.getDatePlusWeeks(startDate, 1);
            }
            // Reaching the maximum date without a match is an error naming the route stop.
            throw new ServerArchipelException("No delivery date found for route stop " + routeStopID);
        } else {
            return ABSUtil.fromDateToLong(startDate);
        }
      }

    public long getNextDeliveryDateWithRouteStop(long ldate, long customerID, long departmentID, 
    		int typeOfMerchandise, boolean checkNonBusinessDays, long deliveryPointID) throws ServerArchipelException{
    	Date date = ABSUtil.fromLongToDate(ldate);
	    // Converts the date, lets contractService find the delivery date with route stop, and
	    // converts the result back.
	    return  ABSUtil.fromDateToLong(contractService.getNextDeliveryDateWithRouteStop(date, 
				customerID, departmentID, typeOfMerchandise, checkNonBusinessDays, deliveryPointID));
    }

	public DTODeliveryDateWithRouteStop getNextDeliveryDateWithRouteStopFromWearer(long ldate, long customerID, 
			long departmentID, int typeOfMerchandise, boolean checkNonBusinessDays, long wearerID, long plpcID,
			boolean useCustomerPlantWhenNoPlpc) throws ServerArchipelException{
		return contractService.getNextDeliveryDateWithRouteStopFromWearer(ldate, customerID, departmentID, typeOfMerchandise, 
				checkNonBusinessDays,wearerID, plpcID, useCustomerPlantWhenNoPlpc);
	}

	public DTORouteDeliveryDateInfo getNextDeliveryDateAndRouteStop(long startDateL, long processingPlantID, long customerID, 
	 		 int typeOfMerchandise, boolean checkNonBusinessDays, long deliveryPointID) throws ServerArchipelException{
		 // The start date is converted; the result is contractService's DTO unchanged.
		 Date startDate = ABSUtil.fromLongToDate(startDateL);
		 DTORouteDeliveryDateInfo dto=null;
		 dto = contractService.getNextDeliveryDateAndRouteStop(startDate, processingPlantID, customerID, 
				 typeOfMerchandise, checkNonBusinessDays, deliveryPointID);
		 return dto;
	 }

	    @AbsTransactional(doCommit = true)
	    public void copyPLPCFromPriceList(long customerID, long generalPriceListID, long startDate) throws ServerArchipelException {
	    	// The start date is converted before the copy runs.
	    	pdProductListPerCustomer.copyPLPCFromPriceList(customerID, generalPriceListID, ABSUtil.fromLongToDate(startDate));
	    }

	    public ArrayList loadAllPriceLines(GeneralPriceList generalpricelist, SelectionCriteria sc) throws ServerArchipelException {
	    	// Maps the list's price type to its line store: 1 wash, 2 rent, 3 replacement, 4
	    	// sales, 5 weight, 6 repair, 7 emblem, 9 insurance, 10 special charge, 12 special size
	    	// charge. Other types, such as 8 or 11, return null.
	    	switch (generalpricelist.getPriceType()) {
	        case 2: {
	        	return pdGeneralRentPrice.loadAll(generalpricelist.getID(), sc);
	        }

	        case 1: {
	        	return pdGeneralWashPrice.loadAll(generalpricelist.getID(), sc);
	        }

	        case 3: {
	        	return pdGeneralReplacementPrice.loadAll(generalpricelist.getID(), sc);
	        }

	        case 4: {
	        	return pdGeneralSalesPrice.loadAll(generalpricelist.getID(), sc);
	        }

	        case 5: {
	        	return pdGeneralWeightPrice.loadAll(generalpricelist.getID(), sc);
	        }

	        case 6: {
	        	return pdGeneralRepairPrice.loadAll(generalpricelist.getID(), sc);
	        }

	        case 7: {
	        	return pdGeneralEmblemPrice.loadAll(generalpricelist.getID(), sc);
	        }

	        case 9: {
	        	return pdGeneralInsurancePrice.loadAll(generalpricelist.getID(), sc);
	        }
	        
	        case 10: {
	        	return pdGeneralSpecialChargePrice.loadAll(generalpricelist.getID(), sc);
	        }
	        
	        case 12: {
	        	return pdGeneralSpecSizeChargePrice.loadAll(generalpricelist.getID(), sc);
	        }

	        default: return null;
	        }
	    }	    

	    public void inheritPriceListMA(CallbackObject pl, boolean add, boolean update, boolean delete, 
						               PriceListPerCustomer plpcOld, PriceListPerCustomer plpc) throws ServerArchipelException{
	    	// The bean takes the three flags first and the callback fourth, so the argument order
	    	// differs from this method's.
	    	Main.getBean(InheritPriceListFromMAInterface.class).inheritPriceListMA(add, update, delete, pl, plpcOld, plpc);
	    }

	    @AbsTransactional(doCommit = true)
	    public long addResValSchemePerPLPCReasonCode(ResValSchemePerPLPCReasonCode obj) throws ServerArchipelException {
	    	// Residual value schemes per PLPC and reason code use plain create, store, load and
	    	// remove calls.
	    	return pdResValSchemePerPLPCReasonCode.create(obj);
	    }

	    @AbsTransactional(doCommit = true)
	    public void updateResValSchemePerPLPCReasonCode(ResValSchemePerPLPCReasonCode obj)  throws ServerArchipelException{
	    	pdResValSchemePerPLPCReasonCode.store(obj);
	    }

	    public PersistentObject getResValSchemePerPLPCReasonCode(long id) throws ServerArchipelException{
	    	ResValSchemePerPLPCReasonCode obj = new ResValSchemePerPLPCReasonCode();
	    	obj.setID(id);
	    	pdResValSchemePerPLPCReasonCode.load(obj);
	    	return obj;
	    }

	    public ArrayList loadAllResValSchemePerPLPCReasonCode(long plpcID) throws ServerArchipelException{
	    	return pdResValSchemePerPLPCReasonCode.loadAllResValSchemePerPLPCReasonCodes(plpcID);
	    }

	    @AbsTransactional(doCommit = true)
	    public void deleteResValSchemePerPLPCReasonCode(long id) throws ServerArchipelException{
	    	pdResValSchemePerPLPCReasonCode.remove(id);
	    }

	    public ResidualValueScheme getResidualValSchemeForPLPCReasonCode(long plpcID, long reasonCodeID) throws ServerArchipelException{
	    	return pdResValSchemePerPLPCReasonCode.getResidualValSchemeForPLPCReasonCode(plpcID, reasonCodeID);
	    }

	    public boolean isWashCOGPriceDefined() throws ServerArchipelException{
	    	// The COG helpers narrow step by step: products with a COG price, then sizes of a
	    	// product, then finishing methods of a product and size.
	    	return Main.getBean(PricesPDHelper.class).isWashCOGPriceDefined();
	    }

	    public ArrayList getAllProductsWithCOGPrice() throws ServerArchipelException{
	    	return Main.getBean(PricesPDHelper.class).getAllProductsWithCOGPrice();
	    }

	    public ArrayList getAllSizesWithCOGPrice(long productID) throws ServerArchipelException{
	    	return Main.getBean(PricesPDHelper.class).getAllSizesWithCOGPrice(productID);
	    }

	    public ArrayList getAllFinMethodsWithCOGPrice(long productID, long sizeDefID) throws ServerArchipelException{
	    	return Main.getBean(PricesPDHelper.class).getAllFinMethodsWithCOGPrice(productID, sizeDefID);
	    }

	    public ArrayList getAllProductListPerCustomer(long customerID, long businessUnitID, long invoiceBusinessUnitID,
	    											  long internalProcessingBUID, Boolean onlyActive, ArrayList allowedMerchandizeTypes, 
	    											  ArrayList allowedBillingMethods, String uniquePoolProducts, boolean replaceSizeStartWithRealSizes,
	    											  boolean loadProcessingBU, boolean useCogAllowedOnlyPLPCExt) throws ServerArchipelException{
	    	return pdProductListPerCustomer.getAllProductListPerCustomer(customerID, businessUnitID, invoiceBusinessUnitID, 
	    															 internalProcessingBUID, onlyActive, allowedMerchandizeTypes, allowedBillingMethods,
	    															 uniquePoolProducts, replaceSizeStartWithRealSizes, loadProcessingBU, useCogAllowedOnlyPLPCExt);	   
	    }

	    @AbsTransactional(doCommit = true)
		public ProductListPerCustomer createPLPC(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException{
	    	// Today is the start date; the entry stays active until the ABS maximum date.
	    	Date date = new Date(System.currentTimeMillis());
	    	Customer customer = new Customer(customerID);
	    	pdCustomer.loadInfo(customer);
	    	Product product = new Product(productID);
	    	pdProduct.loadInfo(product);
	    	pdProductGroup.loadInfo(product.getProductGroup());
	    	ProductListPerCustomer plpc = new ProductListPerCustomer();
            plpc.setCustomer(customer);
            plpc.setProduct(product);
            SizeDefinition sizeDefinition = new SizeDefinition(sizeDefinitionID);
            pdSizeDefinition.loadInfo(sizeDefinition);
            plpc.setSizeDefinition(sizeDefinition);
            FinishingMethod finishingMethod = new FinishingMethod(finishingMethodID);
            pdFinishingMethod.loadInfo(finishingMethod);
            plpc.setFinishingMethod(finishingMethod);
            plpc.setDateActive(date);
            plpc.setDateInactive(ABSUtil.getABSMaxDate());
            // The entry is coded uniquely, billed with method 4, and takes delayed even exchange
            // and customer-related settings from the customer.
            plpc.setCodeUniquely(true);
            plpc.setBillingMethod(4);
            plpc.setDelayedEvenExchange(customer.getReturnGarments());
            plpc.setCustomerRelated(customer.getCustomerRelated() != 0);
    		// A default residual value scheme is looked up by the customer's market segment and
    		// the product's group; an ID of zero or below leaves the entry without one.
    		long rvsID = pdDefResidualValueScheme.getDefaultResidualValueID(customer.getMarketSegment().getID(),
    					product.getProductGroup().getID());
    		if (rvsID > 0)
    			plpc.setResidualValueScheme(new ResidualValueScheme(rvsID));
            // The remaining fields get fixed values: no on-site count, 0 depreciation, soil count
            // method 0, inventory billing type 1, no return stock and charge-washes-only-for-COG
            // 3.
            plpc.setOnSiteInventoryCount(false);
            plpc.setPercentageAfterDepreciation(0.0F);
            plpc.setSoilCountMethod(0); 	            
            plpc.setInventoryBillingType(1); 	            
            plpc.setReturnStockAllowed(false);
            plpc.setChargeWashesOnlyForCOG(3);	            
	        // The entry is created first; the product group per customer and customer activity it
	        // relies on are then checked and made if missing, in the same transaction.
	        pdProductListPerCustomer.create(plpc);
	    	ProductGroupPerCustomer pgpc = new ProductGroupPerCustomer();
	    	pgpc.setCustomer(customer);
	    	pgpc.setProductGroup(product.getProductGroup());
	        // A missing product group per customer, signalled by NoDataFoundException, is created
	        // as active.
	        try {
	        	pdProductGroupPerCustomer.loadInfo(pgpc, false);
	        }
	        catch(NoDataFoundException ndfe){
	        	pgpc.setActive(true);
	        	pdProductGroupPerCustomer.create(pgpc);
	        }
	        CustomerActivities ca = new CustomerActivities();
	        ca.setCustomer(customer);
	        ca.setActivity(product.getProductGroup().getActivity());
	        ca.setProcessBusinessUnit(getSession().getCurrentBusinessUnit());
	        // A missing customer activity for the group's activity and current business unit is
	        // created with that unit's invoicing unit; if the unit has no such activity defined,
	        // an exception stops the method.
	        try {
	        	pdCustomerActivities.loadInfo(ca);
	        }
	        catch(NoDataFoundException ndfe){
	            BusinessUnitActivities bua = (BusinessUnitActivities)pdBusinessUnitActivities.loadBUA(product.getProductGroup().getActivity().getID(), getSession().getCurrentBusinessUnit().getID()); 
	            if (bua == null)
	            	throw new ServerArchipelException("Plpc not created, business unit activity not defined for activity ID " + product.getProductGroup().getActivity().getID());
	            ca.setInvoiceBusinessUnit(bua.getInvoicedbyBussinesUnit());
	            ca.setCutOffDate(null);
	            ca.setFinalInvoiceCreated(false);
	        	pdCustomerActivities.create(ca);
	        }
            // Reloads the entry so the caller gets what was stored.
            pdProductListPerCustomer.load(plpc);	        
	        // With the contact manager module, a soil-count contact is made when the business
	        // unit's create-contact-COG setting is 2 or 3.
	        if (contractService.hasModuleContactManager()){
	        	BusinessUnit businessUnit = new BusinessUnit(getSession().getCurrentBusinessUnit().getID());
	        	pdBusinessUnit.loadInfo(businessUnit);
	        	if (businessUnit.getCreateContactCOG() == 2 || businessUnit.getCreateContactCOG() == 3){
	        		billingService.createContactForSoilCount(businessUnit, plpc.getCustomer(), date, plpc.getProduct().getCode(), 
	        				plpc.getSizeDefinition().getCode(), plpc.getFinishingMethod().getCode(), 1, 1);
	        	}
	        }
    		return plpc;
	    }

		public PersistentObject getStandardDeliveryMinInfoForWeb(long id, long languageID, boolean onlyForNormStock) throws ServerArchipelException {
	    	// Loads the delivery header and today's lines in the web user's language.
	    	Date cDate =  new Date(System.currentTimeMillis());
	    	StandardDelivery standardDelivery = (StandardDelivery)pdStandardDelivery.getStandardDeliveryMinInfoForWeb(id);
	    	DTOStandardDeliveryLineLoadParameters sdlLoadDTO = new DTOStandardDeliveryLineLoadParameters();
	    	sdlLoadDTO.setId(id);
	    	sdlLoadDTO.setDate(cDate);
	    	sdlLoadDTO.setWebUserLanguageID(languageID);
	    	sdlLoadDTO.setEndPLPC(true);
	    	standardDelivery.setAllStandardDeliveryHistories(pdStandardDeliveryLine.loadAll(sdlLoadDTO));
	    	if (standardDelivery.getAllStandardDeliveryHistories() != null){
	    		Iterator it = standardDelivery.getAllStandardDeliveryHistories().iterator();
	    		StandardDeliveryLine sdl = null;
	    		ProductListPerCustomer plpc = null;
	    		while (it.hasNext()){
	    			sdl = (StandardDeliveryLine)it.next();
	    			// For norm stock only, lines whose ordering method is not 1 are removed from
	    			// the list.
	    			if (onlyForNormStock){
	    				if (sdl.getProductListPerDistrPoint().getOrderingMethod() != 1){
	    					it.remove();
	    					continue;
	    				}
	    			}
	    			// The PLPC comes from the line's own ID when it has one, otherwise from a
	    			// lookup today by the point's customer and the line's product, size and
	    			// finishing method.
	    			if (sdl.getProductListPerCustomerID() > 0){
	    				plpc = new ProductListPerCustomer(sdl.getProductListPerCustomerID());
	    				pdProductListPerCustomer.loadInfo(plpc);
	    			}
	    			else plpc = pdProductListPerCustomer.getProductListPerCustomer(cDate,
											standardDelivery.getDistributionPoint().getDepartment().getCustomer().getID(), sdl.getProductListPerDistrPoint().getProduct().getID(),
											sdl.getProductListPerDistrPoint().getSizeDefinition().getID(), sdl.getProductListPerDistrPoint().getFinishingMethod().getID());
    				// A custom code replaces the product code, and a custom description replaces
    				// all product descriptions with a single one of kind 'X' in the web user's
    				// language.
    				if (plpc != null){
    					if (plpc.getCustomCode() != null)
    						sdl.getProductListPerDistrPoint().getProduct().setCode(plpc.getCustomCode());
    					if (plpc.getCustomDescription() != null){
    						sdl.getProductListPerDistrPoint().getProduct().removeAllDescriptions();
    						sdl.getProductListPerDistrPoint().getProduct().addDescription(new DescriptionObject('X', new Language(languageID), plpc.getCustomDescription()));
    					}
    				}
	    		}
	    		// Keeps the first line per product list per distribution point and removes the
	    		// rest. Example: lines for rows 7, 7 and 9 keep the first 7 and the 9. An emptied
	    		// list is stored as null.
	    		if (onlyForNormStock){
	    			//remove the entries of the same product list per distribution point
	    			ArrayList allLines = standardDelivery.getAllStandardDeliveryHistories();
	    			if (allLines == null)
	    				allLines = new ArrayList();
	    			ArrayList newLines = new ArrayList();
	    			it = allLines.iterator();
	    			while (it.hasNext()){
	    				sdl = (StandardDeliveryLine)it.next();
	    				if (newLines.contains(sdl.getProductListPerDistrPoint().getID())){
	    					it.remove();
	    					continue;
	    				}
	    				newLines.add(sdl.getProductListPerDistrPoint().getID());
	    			}
	    			if (allLines.size() == 0)
	    				allLines = null;
	    			standardDelivery.setAllStandardDeliveryHistories(allLines);
	    		}
	    	}
	    	return standardDelivery;
		}

	    public boolean isPLPCUniqueCoded(long custID) throws ServerArchipelException{
	    	return pdProductListPerCustomer.isPLPCUniqueCoded(custID);
	    }


	public StandardDelivery getDeliveryStandard(long distrPoint_ID, byte sequence)
		throws ServerArchipelException {
		// The same lookup as getStandardDelivery.
		return pdStandardDelivery.getDeliveryStandard(distrPoint_ID,
														sequence);
	}

	public ArrayList loadAllContractCustomers(long customerID, boolean onlyShowActive)
	throws ServerArchipelException{
		return pdCustomerContracts.loadAll(customerID, onlyShowActive);
	}

	public ArrayList loadAllAvailableContracts(SelectionCriteria sc, int select, 
			String containsValue, long custID, long linkedToCustID)
	throws ServerArchipelException{
		return pdCustomerContracts.loadAllAvailableContracts(sc, select, containsValue, custID, 
				linkedToCustID);
	}

	@AbsTransactional(doCommit=true)
	public void storeAllContractCustomer(long customerID, ArrayList contracts) 
								throws ServerArchipelException{
		// Stores all given contract links of the customer in one committed call.
		pdCustomerContracts.storeContractCustomer(customerID, contracts);
	}

	@AbsTransactional(doCommit=true)
	public void putEndDateOnCustPriceLists(ContractCustomer contractCust, boolean putEndDate)
														throws ServerArchipelException{
		pdCustomerContracts.putEndDateOnCustPriceLists(contractCust, putEndDate);
	}

	public ArrayList getAllContractsForSearchField(CallbackObject pl, 
			SelectionCriteria sc) throws ServerArchipelException {
		return pdContract.getCollectionForSearchField(pl, sc);
	}

	public ArrayList getAllContractsForSearchFieldTable(CallbackObject pl, 
			SelectionCriteria sc) throws ServerArchipelException {
		// The table variant goes through the ContractTablePDHelper bean.
		ContractTablePDHelper pdContractTableHelper = Main.getBean(ContractTablePDHelper.class);
		return pdContractTableHelper.dynamicGetCollectionForSearchField(pl, sc);
	}

	public PersistentObject getContract(long id) 
	throws ServerArchipelException {
		Contract contract = new Contract();
		contract.setID(id);
		pdContract.load(contract);
		return contract;
	}

	public ArrayList getAllGeneralPriceListsForCombo_MA(SelectionCriteria sc) 
	throws ServerArchipelException {
		return pdGeneralPriceList.getCollectionForCombo_MAManagement(sc);
	}

	public ArrayList getAllContractPriceLists(long generalPriceListID)
	throws ServerArchipelException{
		return pdContractPriceList.getAllContractPriceLists(generalPriceListID);
	}

	public boolean isProductDefinedInCustomerContract(long productID, long customerID)
	throws ServerArchipelException{
		return pdContractPriceList.isProductDefinedInCustomerContract(productID, customerID);
	}

	public boolean isProductDefinedInPriceListPerCustomer(long customerID, 
			long productID, long sizeDefinitionID, long finishingMethodID)
	throws ServerArchipelException{
		return pdPriceListPerCustomer.isProductDefinedInPriceListPerCustomer(
				customerID, productID, sizeDefinitionID, finishingMethodID);
	}

	public ArrayList getContractPriceLists(SelectionCriteria sc, long contractID)
	throws ServerArchipelException {
		return contractService.getContractPriceLists(sc, contractID);
	}

	public PersistentObject getContractAndBothPricelists(long contractCustID, long contractID)
	throws ServerArchipelException {
		Contract contract = new Contract();
		ContractCustomer contractC = null;
		
		// With a contract customer ID above zero, the contract is found through that link and
		// contractID is ignored; a failed lookup is handled and null returned.
		if (contractCustID > 0) {
			//the passed contractID will be ignored in this case
			contractC = new ContractCustomer();
			contractC.setID(contractCustID);
			try {
				pdCustomerContracts.loadInfo(contractC);
				contractID = contractC.getContractID();
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
				return null;
			}
		}
		// Fills the contract step by step: info and details, both price lists, address if any,
		// employee data, amendments, the customer link when given, and purchase orders.
		contract.setID(contractID);
		pdContract.loadInfo(contract);
		pdContract.loadDetails(contract); 
		
		SelectionCriteria sc = new SelectionCriteria();
		contract.setContractGeneralPricelist(
			pdGeneralPriceList.loadBothPricelists(sc, contract.getID()));
		if (contract.getAddress() != null)
			pdAddress.load(contract.getAddress());
		pdContract.loadEmployeeData(contract);

		// Amendments and purchase orders are each selected by CONTRACT_ID with a fresh criteria
		// object.
		sc = new SelectionCriteria();
		sc.addCondition("CONTRACT_ID", 
			1, Long.valueOf(contract.getID()), 9);
		contract.setContractAmendments(pdContractAmendment.getCollection(sc));

		sc = new SelectionCriteria();
		sc.addCondition("code", 
			1, contract.getCode(), 9);

		if (contractC != null) {
			contract.setCustomerContractCache(contractC);
		}
		
		sc = new SelectionCriteria();
		sc.addCondition("CONTRACT_ID", 
			1, Long.valueOf(contract.getID()), 9);
		contract.setContractPurchaseOrderList(pdContractPurchaseOrder.getCollection(sc));
		
		return contract;
	}

	public ContractCustomer getActiveCustomerContract(long customerID, long lDate) 
	throws ServerArchipelException {
		Date dDate = ABSUtil.fromLongToDate(lDate);
		// Converts the date and returns the customer's contract link active that day.
		return pdCustomerContracts.getActiveContractCustomer(customerID, dDate);
	}

	@AbsTransactional(doCommit=true)
	public void updateContractAndBothPricelists(Contract contract) 
	throws ServerArchipelException {
		contractService.updateContractAndBothPricelists(contract);
	}

	@AbsTransactional(propagation=AbsPropagation.SUPPORTS) 
	public void addContractAndBothPricelists(Contract contract) 
	throws ServerArchipelException {
		// The insert runs through self(this) in its own committed transaction, so the contract is
		// stored before the message is checked; a non-empty message then reaches the caller as
		// PriceListCodeChangedException while the contract stays saved.
		String message = self(this).addContractAndBothPricelistsProcess(contract);
		if(!message.equals("")){
			throw new PriceListCodeChangedException(message);
		}
	}

	@AbsTransactional(propagation=AbsPropagation.REQUIRES_NEW, doCommit=true) 
	public String addContractAndBothPricelistsProcess(Contract contract) 
	throws ServerArchipelException {
		// Public and called through self(this) so that its REQUIRES_NEW setting applies.
		return contractService.addContractAndBothPricelists(contract);
	}

	public PersistentObject getContractAmendment(long id)
	throws ServerArchipelException {
		ContractAmendment obj = new ContractAmendment(id);
		pdContractAmendment.load(obj);
		return obj;
	}

	@AbsTransactional(doCommit=true)
	public void updateContractAmendment(ContractAmendment obj) 
	throws ServerArchipelException {
		pdContractAmendment.store(obj);
	}

	@AbsTransactional(doCommit=true)
	public long addContractAmendment(ContractAmendment obj) 
	throws ServerArchipelException {
		return pdContractAmendment.create(obj);
	}

	@AbsTransactional(doCommit=true)
	public void deleteContractAmendment(long id)
	throws ServerArchipelException {
		pdContractAmendment.remove(id);
	}

	public ArrayList getAllGeneralPriceListsForContractPriceListCombo(int priceType, 
		long contractID) throws ServerArchipelException {
		return pdGeneralPriceList.getAllGeneralPriceListsForContractPriceListCombo(
			priceType, contractID);
	}

	public String getMaxNumericCodeForType(int priceType)
	throws ServerArchipelException {
		// Asks the store for a numeric code for the type, as text; addGeneralAndContractPriceList
		// uses it to replace a clashing code.
		return pdGeneralPriceList.getMaxNumericCodeForType(priceType);
	}

	@AbsTransactional(doCommit=true)
	public void inactivateContractPriceList(ContractPriceList cpl, 
			boolean putEndDateOnCustomerPriceList)
	throws ServerArchipelException {
		
		// Passes the contract price list's ID, contract, general list, end date and whether
		// customer price lists end too.
		pdGeneralPriceList.inactivateContractPriceList(cpl.getID(), cpl.getContract().getID(),
			cpl.getGeneralPriceList().getID(), cpl.getEndDate(), putEndDateOnCustomerPriceList);
		
	}

	@AbsTransactional(doCommit=true)
	public long connectGeneralPriceList(
		ContractPriceList cpl, long gplID)
	throws ServerArchipelException {
		// The general price list gets usage 0; it is stored only when the usage was different, and
		// the contract link is created after.
		GeneralPriceList gpl = new GeneralPriceList(gplID);
		pdGeneralPriceList.loadInfo(gpl);
		if (gpl.getUsage() != 0) {
			gpl.setUsage(0);
			pdGeneralPriceList.store(gpl);
		}
		return pdContractPriceList.create(cpl);
	}

	@AbsTransactional(doCommit=true)
	public void updateGeneralAndContractPriceList(PersistentObject obj)
	throws ServerArchipelException {
		GeneralPriceList gpl = (GeneralPriceList)obj;
		ContractPriceList cpl = gpl.getContractPriceList();
		pdGeneralPriceList.store(gpl);
		if (cpl != null) {
			cpl.setGeneralPriceList(gpl);
			// The stored contract price list is loaded before the update so its start date can be
			// compared; when it changed, price lists per customer of this general list move to the
			// new start date.
			ContractPriceList oldCpl = new ContractPriceList(cpl.getID());
			pdContractPriceList.loadContractPriceList(oldCpl, false);
			pdContractPriceList.store(cpl);
			if (ABSUtil.compareSQLDates(oldCpl.getStartDate(), 
					cpl.getStartDate()) != 0) {
				pdPriceListPerCustomer.updatePriceListPerCustomerForContractPriceListStartDate(
					gpl.getID(), cpl.getStartDate());
			}
		}
	}

	@AbsTransactional(doCommit=true)
	public long addGeneralAndContractPriceList(PersistentObject obj)
	throws ServerArchipelException {
		int currentSaveNr = 0;
		boolean saved = false;
		long id = 0;

		boolean hasMasterAccountManagementModule = false;
		try {
			hasMasterAccountManagementModule = AppServer.getInstance().
					hasModule("MASTERACCOUNTMANAGEMENT");
		}
		catch (Exception ue) {ExceptionHandlerServer.handle(ue);}
		// with this module, a code clash is retried with a fresh numeric code
		int saveMaxNR = hasMasterAccountManagementModule ? 10 : 1; 
				
		// Retries a code clash with a new numeric code: up to 10 tries with the master account
		// management module, 1 without. Example without it: the first clash makes the count 1,
		// equal to the limit, so it is handled and 0 returned.
		GeneralPriceList gpl = (GeneralPriceList)obj;
		
		while (saved == false) {
			try {
				id = pdGeneralPriceList.create(gpl);
				gpl.setID(id);
				// createSpecialSizePrices is called on this object directly, so it runs in this
				// transaction rather than under its own annotation.
				createSpecialSizePrices(gpl);
				saved = true;
			}
			catch (UniqueConstrainedException ex) {
				currentSaveNr++;
				// Each failure rolls back the whole transaction before the retry or exit.
				Transaction.rollback();
				if (currentSaveNr != saveMaxNR) {
					gpl.setCode(getMaxNumericCodeForType(gpl.getPriceType()));
				}
				else {
					ExceptionHandlerServer.handle(ex);
					break;
				}
			}
			catch (Exception e) {
				Transaction.rollback();
				ExceptionHandlerServer.handle(e);
				break;
			}
		}
		// An unsaved list returns the unassigned ID, 0, and no contract link is made.
		if (saved == false) return id;
		gpl.setID(id);
		ContractPriceList cpl = gpl.getContractPriceList();
		// A contract price list on the general list is linked and price lists per customer take
		// its start date.
		if (cpl != null) {
			cpl.setGeneralPriceList(gpl);
			pdContractPriceList.create(cpl);
			pdPriceListPerCustomer.updatePriceListPerCustomerForContractPriceListStartDate(
					gpl.getID(), cpl.getStartDate());
		}
		return gpl.getID();
	}

	public boolean matchDeliveryScheme(DeliveryScheme dScheme1, DeliveryScheme dScheme2)
		throws ServerArchipelException{
		return pdDeliveryScheme.matchDeliveryScheme(dScheme1, dScheme2);
	}

	public ArrayList getStatusFromStopsForDateField(long distributionPointID, 
												long customerIDOfDistribPoint, int year,
												long processingBusinessUnitID)
			throws ServerArchipelException{
		return pdStop.getStatusFromStopsForDateField(distributionPointID, 
						customerIDOfDistribPoint, year, processingBusinessUnitID);
	}

	public ArrayList getStatusFromStopsForDateField(long distributionPointID, 
												long customerIDOfDistribPoint, int year, 
												boolean checkStopsWihtoutDistributionPoint, 
												long processingBusinessUnitID)
		throws ServerArchipelException{
		// The second overload also passes checkStopsWihtoutDistributionPoint; both hand the year
		// and business unit through.
		return pdStop.getStatusFromStopsForDateField(distributionPointID, 
								customerIDOfDistribPoint, year, 
								checkStopsWihtoutDistributionPoint, processingBusinessUnitID);
	}

	public boolean getStopForCustomerForDate(long customerID, long drivingDate, boolean checkRouteStop)
	throws ServerArchipelException {
		// True when a stop exists for the customer on the converted driving date.
		Stop stopOnDate = pdStop.getStopForCustomerForDate(customerID, 
			ABSUtil.fromLongToDate(drivingDate), checkRouteStop);
		if (stopOnDate != null) {
			return true;
		}
		return false;
	}

	public ArrayList getPriceListsPerContractCustomer(SelectionCriteria sc) 
	throws ServerArchipelException {
		return pdPriceListPerCustomer.getPriceListsPerContractCustomer(sc);
	}

	public void copyProductListPerCustomer(CallbackObject pl, long fromCustomerID, 
		long fromProductGroupID, boolean allProductGroups, boolean allProducts, 
		String fromProductCode, String toProductCode, boolean nonGarments, boolean garments, 
		boolean sales, boolean emblems, boolean residential, long minCustomerNo, long maxCustomerNo, 
		boolean onlyChain, long chainID, boolean onlyMarketSegment, 
		long marketSegmentID, boolean onlyBU, long businessUnitID, int createOrCopy, 
		boolean customerSpecificPrices, boolean canCommit)
	throws ServerArchipelException {
		
		// The log file is opened under Processes and closed in finally.
		String LOG_DIRECTORY_CONNECTTMP = "Processes";
		FileWriter logProcessing = null;
		ABSResourceBundle resCopyPLPC = ABSResourceBundle.getBundle("CopyProductListPerCustomer_Res");
		ProxyCallbackProgressListener proxyPL = null;
		
		// A null callback runs without a progress listener; messages still go to the log file.
		if (pl != null) {
			proxyPL = new ProxyCallbackProgressListener(pl);
		}
		try {
			if (proxyPL != null) {
				proxyPL.startProcess();
			}
			logProcessing = new FileEncodingWriter(ContractService.createLogFile("CopyProductListPerCustomer", LOG_DIRECTORY_CONNECTTMP));
			
			contractService.showMessage(proxyPL, logProcessing, resCopyPLPC.getString("titleCopyProductListPerCustomer"));

			contractService.showMessage(proxyPL, logProcessing, 
				resCopyPLPC.getString("msgDateTime") + ": " + new Timestamp(System.currentTimeMillis()));
			
			contractService.showMessage(proxyPL, logProcessing, 
				resCopyPLPC.getString("msgSystemuser") + ": " + getSession().getSysUserProfile().getName());
			
			// The copy runs in the ProductListPerCustomerAdditional bean; canCommit is passed on.
			Main.getBean(ProductListPerCustomerAdditional.class).copyProductListPerCustomer(proxyPL, logProcessing, fromCustomerID, 
				fromProductGroupID, allProductGroups, allProducts, 
				fromProductCode, toProductCode, nonGarments, garments,
				sales, emblems, residential, minCustomerNo, maxCustomerNo, 
				onlyChain, chainID, onlyMarketSegment, 
				marketSegmentID, onlyBU, businessUnitID, 
				createOrCopy, customerSpecificPrices, canCommit);
			
		} catch (Exception e) {
			if (proxyPL != null) {
				String errStr = "Error: ";
				// For store errors only the first line of the original message is shown; other
				// exceptions show their message.
				if(e instanceof ServerArchipelException) {
					try {
						errStr = (new BufferedReader(new StringReader(
								((ServerArchipelException)e).getOriginalMessage()))).readLine();
					}
					catch (IOException e1) { }
				}
				else {
					errStr = e.getMessage();
				}
				proxyPL.setErrorMessage("Error: " + errStr);
			}
			
			// Every failure is logged here and not rethrown, so the caller returns normally.
			ExceptionHandlerServer.handleWithLogOnly(e, "Copy ProductListPerCustomer");
		} finally {
			
			try {
				if (logProcessing != null) 
					logProcessing.close();
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, getResourceBundle()
						.getString("Error_closing_log"));
			}
			if (proxyPL != null) {
				proxyPL.endProcess(this.getSession());
			}
		}
		
	}

	@AbsTransactional(doCommit=true)
	public long createReportParamsForCustomerPrices(CallbackObject progressBar, 
		long forDateLongValue, long minCustomerNumber, long maxCustomerNumber, long buID) 
		throws ServerArchipelException{
		// The listener is never null here; it is ended in finally whether or not the report
		// parameters are made.
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progressBar);
		try{
			Date forDate = ABSUtil.fromLongToDate(forDateLongValue);
			proxyPL.startProcess();
			long reportParamID = pdProductListPerCustomer.createReportParamsForCustomerPrices(
				proxyPL, forDate, minCustomerNumber, maxCustomerNumber, buID);
			return reportParamID;
		}finally {
			if (proxyPL != null) {
				proxyPL.endProcess(this.getSession());
			}
		}
	}

	public boolean existsWOsForPurchaseOrderHeaders(ArrayList purchaseOrderHeaders)
	throws ServerArchipelException{
		return pdWorkOrderLine.existsWOsForPurchaseOrderHeaders(purchaseOrderHeaders);
	}

	public boolean hasCustomerDefinedAnyContract(long customerID)
	throws ServerArchipelException {
		return pdCustomerContracts.hasCustomerDefinedAnyContract(customerID);
	}

	public boolean getAllActivePriceLists(Customer customer, int priceType, long date, boolean price) 
	throws ServerArchipelException {
		// True when at least one price list of the type is active for the customer on the
		// converted date.
		ArrayList ar = 
			Main.getBean(PricesPDHelper.class).getAllActivePriceLists(customer, priceType, ABSUtil.fromLongToDate(date), price);
		return ar != null && ar.size() > 0;
	}

	public CustomerRentPrice findCustomerChangesPerWeekFrequency(ProductListPerCustomer plpc, long date) 
	throws ServerArchipelException {
		return Main.getBean(PricesPDHelper.class).findCustomerChangesPerWeekFrequency(
			plpc, ABSUtil.fromLongToDate(date));
	}

	public CustomerRentPrice findCustomerChangesPerWeekFrequencyBySizeBillingGroup(ProductListPerCustomer plpc, long date) 
	throws ServerArchipelException {
		return Main.getBean(PricesPDHelper.class).findCustomerChangesPerWeekFrequencyBySizeBillingGroup(
			plpc, ABSUtil.fromLongToDate(date));
	}

	//findBestFitPriceForGivenNoOfChanges == null use settings
	public GenericRentPrice findPricePerPLPCAndFrequency(ProductListPerCustomer plpc, 
		long date, int changesPerWeek, Boolean findBestFitPriceForGivenNoOfChanges) 
	throws ServerArchipelException {
		
		GenericRentPrice gPrice = null;

		boolean useSysSettingSetPricePerChange = false;
		try {
			useSysSettingSetPricePerChange = AppServer.getBooleanSettingValue("SETPRICEPERCHANGE");
		}
		catch (Exception e) {
			useSysSettingSetPricePerChange = false;
		}
		// With a null flag the setting decides: SETPRICEPERCHANGE true turns best fit off, false
		// turns it on; a given flag wins. Example: null and a true setting give false.
		boolean findBestFitPriceForGivenNoOfChangesPerWeek = 
			findBestFitPriceForGivenNoOfChanges == null ? 
					!useSysSettingSetPricePerChange : findBestFitPriceForGivenNoOfChanges.booleanValue();
				
		// The rent type comes from the entry with false as argument; the setting value is passed
		// as well.
		gPrice = Main.getBean(PricesPDHelper.class).findChangesPerWeekPrice(
			plpc.getRentType(false), changesPerWeek, plpc.getCustomer().getID(), 
			plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), 
			plpc.getFinishingMethod().getID(), ABSUtil.fromLongToDate(date), 
			findBestFitPriceForGivenNoOfChangesPerWeek, useSysSettingSetPricePerChange);
		return gPrice;
	}


    @Override
    public ArrayList getFixedInfoForCombosInContractScreen() throws ServerArchipelException {
        // Builds seven lists for the contract screen at fixed positions 0 to 6, in the numbered
        // order marked below; a failing list is logged and replaced by null so later positions do
        // not shift.
        ArrayList info = new ArrayList(13);
        SelectionCriteria sc = new SelectionCriteria();
        try { // 0
            sc.addCondition("ACTIVE", 1, "Y", 9);
            sc.addCondition("AUTHRIGHTSCONTRACT", 1, "Y", 9);
            info.add(helperService.genericGetAll(sc, UserGroup.class));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }
        try { // 1
            info.add(pdContractType.getCollection(null));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }
        try { // 2
            info.add(contractService.genericGetAll(null, Country.class));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }
        try { // 3 listContractReasons
            sc.resetConditions();
            sc.addCondition("gainreason", 1, "Y", 9);
            info.add(pdGainLostReason.getCollection(sc));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }
        try { // 4 listCompetitors
            info.add(pdCompetitor.getCollection(null));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }
        try { // 5 listlostreasons
            sc.resetConditions();
            sc.addCondition("lostreason", 1, "Y", 9);
            info.add(pdGainLostReason.getCollection(sc));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }
        try { // 6 listPriceIndex
            info.add(customerService.genericGetAll(null, PriceIndex.class));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }

        return info;
    }

    @Override
    public ArrayList getFixedInfoForCombosInPLPCScreen() throws ServerArchipelException {
        // Nine lists for the PLPC screen at positions 0 to 8, with the same null-on-failure rule
        // so positions stay fixed.
        ArrayList info = new ArrayList(9);
        SelectionCriteria sc = new SelectionCriteria();
        try { // 0
            info.add(pdResidualValueScheme.getCollection(null));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }
        try { // 1
            sc.addCondition("active", 1, "Y", 9);
            info.add(pdSeasonType.getCollection(sc));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }
        sc.resetConditions();
        try { // 2
            sc.addCondition("type", 1, Integer.valueOf(0), 9);
            info.add(pdWashingProcess.getCollection(sc));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }
        sc.resetConditions();
        try { // 3
            sc.addCondition("active", 1, "Y", 9);
            info.add(pdFinishingCode.getCollection(sc));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }
        sc.resetConditions();
        try { // 4
            sc.addCondition("active_YN", 1, Boolean.valueOf(true), 9);
            info.add(pdTreatmentCheckScheme.getCollection(sc));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }
        sc.resetConditions();
        try { // 5 listContractReasons
            sc.addCondition("gainreason", 1, "Y", 9);
            info.add(pdGainLostReason.getCollection(sc));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }
        try { // 6 listCompetitors
            info.add(pdCompetitor.getCollection(null));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }
        sc.resetConditions();
        try { // 7 listlostreasons
            sc.addCondition("lostreason", 1, "Y", 9);
            info.add(pdGainLostReason.getCollection(sc));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }
        sc.resetConditions();
        try { // 8 listOfLabelLayouts
            sc.addCondition("labelType", 1, Integer.valueOf(5), 9);
            info.add(pdLabelLayout.getCollection(sc));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }
        return info;
    }

    @Override
    public long getDeliveryStandardForDistributionPoint(long distributionpointID)
            throws ServerArchipelException {
        return pdStandardDelivery.getDeliveryStandardForDistributionPoint(distributionpointID);
    }

    @Override
    public boolean existsNotCompletedWorkOrders(long wearerEmploymentID, long productID, long sizeDefinitionID, long finishingMethodID)
            throws ServerArchipelException {
        // True when the store returns a non-empty list of open work orders.
        ArrayList list = pdWorkOrder.existsNotCompletedWorkOrders(wearerEmploymentID, productID, sizeDefinitionID, finishingMethodID);
        return (list.size() > 0);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void addTempDelStops(
            PersistentObject obj, long customerID, long productID, long sizeID, long fmID,
            long tempDelStopStartDate, long tempDelStopEndDate, ArrayList overlappingTempDelStop_ids)
            throws ServerArchipelException {

        // The caller's overlap list is changed: its first element is removed, leaving stop IDs.
        // The stop object is reused for every line, its ID reset to -1 and flagged 'I' before each
        // create.
        TemporaryDeliveryStop tempDelStop = (TemporaryDeliveryStop) obj;
        boolean mustReplaceOverlappingStops = true;

        // If there are any overlapping temporary delivery stops, the list starts with a boolean
        // telling whether these stops have to be replaced or extended...
        if (overlappingTempDelStop_ids != null) {
            // The first element contains the mustReplaceOverlappingStops value
            mustReplaceOverlappingStops = (Boolean) overlappingTempDelStop_ids.get(0);
            // Remove first element from the list...
            overlappingTempDelStop_ids.remove(0);
            if (mustReplaceOverlappingStops) {
                // First remove all existing overlapping temporary delivery stops that will be replaced...
                pdTemporaryDeliveryStop.removeOverlappingTempStops(overlappingTempDelStop_ids);
            }
        }

        // Get all standard delivery lines for the given input...
        ArrayList standardDeliveryLines = pdStandardDeliveryLine.getStandardDeliveriesLinesWithoutOverlappingTempDelStop(
                customerID,
                productID,
                sizeID,
                fmID,
                ABSUtil.fromLongToDate(tempDelStopStartDate),
                ABSUtil.fromLongToDate(tempDelStopEndDate),
                (mustReplaceOverlappingStops ? null : overlappingTempDelStop_ids));

        // Save a temporary delivery stop for each line...
        Iterator it = standardDeliveryLines.iterator();
        // When extending, the overlapping stop IDs are passed to the line query; when replacing,
        // null is passed because those stops are already removed.
        while (it.hasNext()) {
            StandardDeliveryLine sdl = (StandardDeliveryLine) it.next();
            tempDelStop.setStandardDeliveryLine(sdl);
            tempDelStop.setID(-1L);
            tempDelStop.setDbFlag('I');
            pdTemporaryDeliveryStop.create(tempDelStop);
        }

        // If we have to extend the existing stops, and overlapping stops are found, the 
        // ranges should be extended accordingly...
        if (!mustReplaceOverlappingStops && overlappingTempDelStop_ids != null && overlappingTempDelStop_ids.size() > 0) {
            pdTemporaryDeliveryStop.updateOverlappingTempDelStops(
                    overlappingTempDelStop_ids,
                    ABSUtil.fromLongToDate(tempDelStopStartDate),
                    ABSUtil.fromLongToDate(tempDelStopEndDate));
        }

    }

    @Override
    public ArrayList getOverlappingTemporaryDelStops(long customerID, long productID, long sizeID, long fmID, long tempDelStopStartDate, long tempDelStopEndDate) throws ServerArchipelException {
        // Both dates are converted before the overlap query.
        return pdTemporaryDeliveryStop.getOverlappingTemporaryDelStops(
                customerID,
                productID,
                sizeID,
                fmID,
                ABSUtil.fromLongToDate(tempDelStopStartDate),
                ABSUtil.fromLongToDate(tempDelStopEndDate));
    }

    @Override
    public ArrayList getWorkOrderIDsPerPurchaseOrderIDs(long poID) throws ServerArchipelException {
        return pdWorkOrderLine.getWorkOrderIDsPerPurchaseOrderIDs(poID);
    }

    @Override
    public boolean existsWorkOrderLine(WearerInventory wi) throws ServerArchipelException {
        return pdWorkOrder.existsWorkOrderLine(wi);
    }

    @Override
    public ArrayList getWorkOrderIDsForReport(long stockRoomID, String languageCode, ArrayList worders) throws ServerArchipelException {
        return pdWorkOrderLine.getWorkOrderIDsForReport(stockRoomID, languageCode, worders);
    }

    @Override
    public ArrayList notAllowedPriceListsDefined(SelectionCriteria sc) throws ServerArchipelException {
        return pdGeneralPriceList.notAllowedPriceListsDefined(sc);
    }

    @Override
    public ArrayList notAllowedPriceListsDefined(SelectionCriteria sc, boolean isForCurrentCustomerOnly) throws ServerArchipelException {
        return pdGeneralPriceList.notAllowedPriceListsDefined(sc, isForCurrentCustomerOnly);
    }

    @Override
    public int getCountSequencePLPDP(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID)
            throws ServerArchipelException {
        return pdProductListPerDistributionPoint.getSeqPLPDP_PDA(distributionPointID, productID, sizeDefinitionID, finishingMethodID);
    }

    @Override
    public PriceListPerCustomer getPriceListPerCustomer(
            long cust_id, int priceType, long gpl_id, long dateActive)
            throws ServerArchipelException {
        // The active date is converted before the lookup.
        return pdPriceListPerCustomer.getPriceListPerCustomer(cust_id, priceType, gpl_id, ABSUtil.fromLongToDate(dateActive));
    }

    @Override
    public Contract loadContractForSearchField(String contractCode) throws ServerArchipelException {
        return pdContract.loadContractForSearchField(contractCode);
    }

    @Override
    public ArrayList getAllWeighingCategoryPerCustomersByBU(long customer_id,
            long processBU_id,
            long invoiceBU_id,
            long internalProcessingBU_ID,
            boolean callFromWeighingTicketTS,
            boolean checkInternalBU,
            boolean checkInvoiceBU)
            throws ServerArchipelException {
        return pdWeighingCategoryPerCustomer.getCollectionByBU(customer_id, processBU_id, invoiceBU_id, internalProcessingBU_ID,
                callFromWeighingTicketTS, checkInternalBU, checkInvoiceBU);
    }

    @Override
    public ArrayList getCutOffDateAndInvoicingBU(long customerID) throws ServerArchipelException {
        return pdCustomerActivities.getCutOffDateAndInvoicingBU(customerID);
    }

    @Override
    public IPOPrice getActualPriceForPLPC(long plpc_ID, long date) throws ServerArchipelException {
        return pdCustomerReportPrice.getActualPrice(plpc_ID, ABSUtil.fromLongToDate(date));
    }

    @Override
    public boolean hasDifferentMasterAccount(long contractID, long newCustomerID) throws ServerArchipelException {
        return pdCustomerContracts.hasDifferentMasterAccount(contractID, newCustomerID);
    }

    /**
     * Sends an email with the info of each given contact to its follow-up user.
     *
     * @param conatctIDs the IDs of the contacts
     * @return the names of the follow-up users without an email address
     * @exception ServerArchipelException when the plant has no single email setting for contacts
     */
    @Override
    public ArrayList sendEmail(ArrayList conatctIDs) throws ServerArchipelException {

        // Names of follow-up users without an email address are collected once each and returned.
        ArrayList withoutEmail = new ArrayList();
        Contact contact;
        for (Long contactID : (ArrayList<Long>) conatctIDs) {

            // Each contact is loaded and the email settings checked for its follow-up user, or -1
            // when it has none.
            contact = (Contact) genericLoad(contactID.longValue(), Contact.class);

            ABSEmailUtil absEmailUtil = (ABSEmailUtil) Main.getBean(ABSEmailUtil.class);
            DTOEmail dtoEmail = absEmailUtil.emailSettingValidations(getSession(), (contact.getFollowUpByUser() != null ? contact.getFollowUpByUser().getID() : -1L));

            //get Email setting rules
            SelectionCriteria sc = new SelectionCriteria();
            // Settings for the current plant with document type 8 are read for every contact;
            // anything other than exactly one aborts the call, including contacts not yet sent.
            sc.addCondition("PLANT_ID", 1, Long.valueOf(getSession().getCurrentBusinessUnit().getPlant().getID()), 9);
            sc.addCondition("documentType", 1, Long.valueOf(8L), 9);
            ArrayList alEmailSettings = pdEmailSetting.getCollection(sc);
            if (alEmailSettings == null || alEmailSettings.size() != 1) {
                throw new ServerArchipelException(getResourceBundle().getString("msgEmail1") + " "
                        + getResourceBundle().getString("msgGenStatementsPlant") + " "
                        + getSession().getCurrentBusinessUnit().getPlant().getCode() + " "
                        + getResourceBundle().getString("msgTypeLog") + " "
                        + getResourceBundle().getString("msgEmail2")
                        + " "
                        + getResourceBundle().getString("msgAddSettings"));
            } else {
                EmailSetting emailSetting = (EmailSetting) alEmailSettings.get(0);

                // we prepare the email sender object
                MailSender mailSender = dtoEmail.getMailSender();
                // The sender from the validation result is set up with server, port, credentials
                // and STARTTLS.
                mailSender.setSmtpServer(dtoEmail.getSmtpServerName());
                mailSender.setMailPort(dtoEmail.getMailPort());
                mailSender.setUserName(dtoEmail.getMailUserName());
                mailSender.setPassword(dtoEmail.getMailUserPass());
                mailSender.setUseSTARTTLS(dtoEmail.isEmailViaSecureSMTPs());

                String status = "";
                // Statuses 1 to 4 have texts; any other status leaves it empty.
                switch (contact.getStatus()) {
                    case 1:
                        status = getResourceBundle().getString("msgContactStatus1");
                        break;
                    case 2:
                        status = getResourceBundle().getString("msgContactStatus2");
                        break;
                    case 3:
                        status = getResourceBundle().getString("msgContactStatus3");
                        break;
                    case 4:
                        status = getResourceBundle().getString("msgContactStatus4");
                        break;
                }

                // we prepare the body of the email for the contact
                String body = new StringBuilder().append(getResourceBundle().getString("msgCustomer")).append(" ").append(" - ").append(" ").append(contact.getCustomerLink().getCustomerNumber()).append(" ").append(contact.getCustomerLink().getName()).append("\r\n")
                        .append(getResourceBundle().getString("msgContact")).append(contact.getCallNumber()).append((contact.getContactCategory() != null) && (contact.getContactCategory().getDescription(getSession().getCurrentLanguage()) != null) ? contact.getContactCategory().getDescription(getSession().getCurrentLanguage()).getDescription() : "").append("\r\n")
                        .append(getResourceBundle().getString("msgCause")).append((contact.getContactCause() != null) && (contact.getContactCause().getDescription(getSession().getCurrentLanguage()) != null) ? contact.getContactCause().getDescription(getSession().getCurrentLanguage()).getDescription() : "").append("\r\n")
                        .append(getResourceBundle().getString("msgStatus")).append(status).append("\r\n")
                        .append(getResourceBundle().getString("msgReportedby")).append(contact.getContactPersonName()).append("\r\n")
                        .append(getResourceBundle().getString("msgPriority")).append(contact.getPriority()).append("\r\n")
                        .append(getResourceBundle().getString("msgFollowUpRequiredBy")).append(contact.getFollowUpByUserName()).append("\r\n")
                        .append(getResourceBundle().getString("msgContactNotes")).append(contact.getContactNotes()).append("\r\n")
                        .append(getResourceBundle().getString("msgFollowUpNotes")).append((contact.getFollowUpNotes() != null ? contact.getFollowUpNotes() : "")).toString();

                try {
                    String[] to = new String[1];
                    to[0] = dtoEmail.getMailTo();
                    // With no recipient the contact is skipped and the user's name recorded.
                    if (to[0] == null) {
                        if (!withoutEmail.contains(contact.getFollowUpByUserName())) {
                            withoutEmail.add(contact.getFollowUpByUserName());
                        }
                        continue;
                    }

                    // The configured delay is waited in milliseconds before each send.
                    if (emailSetting.getDelay() > 0) {
                        Thread.sleep(emailSetting.getDelay());
                    }

                    mailSender.sendEmail(to, null, null, emailSetting.getFromAccount(),
                            getResourceBundle().getString("msgContact") + " " + contact.getCallNumber() + " - "
                            + contact.getCustomerLink().getCustomerNumber() + " " + contact.getCustomerLink().getName() + " "
                            + ((contact.getContactCategory() != null) && (contact.getContactCategory().getDescription(getSession().getCurrentLanguage()) != null) ? contact.getContactCategory().getDescription(getSession().getCurrentLanguage()).getDescription() : ""),
                            body, (String[]) null);
                } catch (SendEmailException see) {
                    // A failed send is handled and the loop moves to the next contact.
                    ExceptionHandlerServer.handle(see);
                } catch (InterruptedException e) {
                    ExceptionHandlerServer.handle(e);
                }
            }
        }
        return withoutEmail;
    }

    @Override
    public DeliveryScheme getHighestFreqDelSchemePerCustomerPLPC(long customerID, long prodID, long sizeID, long fmID)
            throws ServerArchipelException {
        return pdDeliveryScheme.getHighestFreqDelSchemePerCustomerPLPC(customerID, prodID, sizeID, fmID);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void updateDeeDeliveryScheme(long plpcID, long deliverySchemeID)
            throws ServerArchipelException {
        pdProductListPerCustomer.updateDeeDeliveryScheme(plpcID, deliverySchemeID);
    }

    @Override
    public ArrayList getAllOtherPLPCs(long plpcID, SelectionCriteria sc)
            throws ServerArchipelException {
        return pdProductListPerCustomer.getAllOtherPLPCs(plpcID, sc);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void updateChargeExcess(int chargeExcess, ArrayList plpcIDs)
            throws ServerArchipelException {
        // Sets the charge-excess value on every listed entry.
        pdProductListPerCustomer.updateChargeExcess(chargeExcess, plpcIDs);
    }

    @Override
    public ArrayList getPLPCDeliveryHistory(SelectionCriteria sc)
            throws ServerArchipelException {
        return pdProductListPerCustomer.getPLPCDeliveryHistory(sc);
    }

    @Override
    public ArrayList getCollectionForRelatedLoanBilling(SelectionCriteria sc) throws ServerArchipelException {
        return pdRentalQuantityAdjustment.getCollectionForRelatedLoanBilling(sc);
    }

    @Override
    public ArrayList getCollectionForReportResidualPoolItems(SelectionCriteria sc, long customer_ID) throws ServerArchipelException {
        return pdResidualValueScheme.getCollectionForReportResidualPoolItems(sc, customer_ID);
    }


   // Contracts  ********************************************************************************************************
   @AbsTransactional(doCommit = true)
   public void updateEndDateOnCustContract(ContractCustomer contractCust) throws ServerArchipelException
   {
      pdCustomerContracts.updateEndDateOnCustContract(contractCust);
   }

   @AbsTransactional(doCommit = true)
   public void disconnectPriceListFromContract(long gpl_ID, long cpl_ID, int pricetype) throws ServerArchipelException
   {
      // Unlinks in three steps: the contract price list is marked not agreed, the general list's
      // usage set to 0, and price lists per customer of the type disconnected.
      pdContractPriceList.updateColumn("CONTRACTPRICELIST", "AGREED", cpl_ID, "N");
      pdGeneralPriceList.updateColumn("GENERALPRICELIST", "USAGE", gpl_ID, 0);
      pdPriceListPerCustomer.disconnectPriceListFromContract(gpl_ID, pricetype);
   }

   public boolean isPriceListInUseByCustomers(long gpl_id, int priceType) throws ServerArchipelException
   {
      return pdPriceListPerCustomer.isPriceListInUseByCustomers(gpl_id, priceType);
   }

   @AbsTransactional(doCommit = true)
   public void deletePriceListFromContractAndGeneralPriceList(long cpl_id, long gpl_id) throws ServerArchipelException
   {
      // The contract link is removed before the general price list.
      pdContractPriceList.remove(cpl_id);
      pdGeneralPriceList.remove(gpl_id);
   }

   public boolean arePricesDefinedForPriceList(long generalPriceListID, int priceType) throws ServerArchipelException
   {
      boolean arePricesDefinedForPriceList = false;
      arePricesDefinedForPriceList = pdGeneralPriceList.arePricesDefinedForPriceList(generalPriceListID, priceType);
      return arePricesDefinedForPriceList;
   }

   // Standard deliveries ********************************************************************************************************
   public long getDeliveryPointOfEmployment(long wearerID, int seqNr) throws ServerArchipelException
   {
      return pdWearer.getDeliveryPointOfEmployment(wearerID, seqNr);
   }

   public Map<Integer, List<Integer>> calculateVisitScheme(long customerID, long departmentID, int year, StandardDeliveryLine stdDeliveryLine, long languageID) throws ServerArchipelException
   {

      DeliverySchemeProcedures dsp = Main.getBean(DeliverySchemeProcedures.class);
      return dsp.calculateVisitScheme(customerID, departmentID, year, stdDeliveryLine, languageID);
   }

   public long getCutOffDateForProduct(long customerID, long productID) throws ServerArchipelException
   {
      // The cut-off date is returned in long form.
      return ABSUtil.fromDateToLong(pdCustomerActivities.getCutOffDateForProduct(customerID, productID));
   }

   //  PLPD *****************************************************************************************************
   public ArrayList getPLPDCollectionForInventoryTab(SelectionCriteria sc, long distribPointID) throws ServerArchipelException
   {
      return pdProductListPerDistributionPoint.getPLPDCollectionForInventoryTab(sc, distribPointID);
   }

   public ProductListPerDistributionPoint getProductListPerDistributionPointForInventory(long plpdID) throws ServerArchipelException
   {
      return pdProductListPerDistributionPoint.getProductListPerDistributionPointForInventory(plpdID);
   }

   //Customer Prices ********************************************************************************************************
   public ArrayList getCustomerSalesPricesOptimized(SelectionCriteria sc) throws ServerArchipelException
   {
      ArrayList data = null;
      ArrayList results = new ArrayList();

      // Module flags and the special-size setting are read on every call, even when the raw
      // collection is returned.
      ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
      boolean hasMASTERACCOUNTMANAGEMENT = AppServer.getInstance().hasModule("MASTERACCOUNTMANAGEMENT");
      boolean hasPriceRatification = AppServer.getInstance().hasModule("PRICERATIFICATION");
      boolean isChargeSpecialSizeDefinedForSales = (AppServer.getInstance().hasModule("CHARGESPECIALSIZE") && PriceTypeBySSChargeSpecialSize.isForSalesPrice(AppServer.getIntSettingValue("CHANGESWEEKRELATEDTOMAX")));

      data = pdCustomerSalesPrice.getCollection(sc);
      if (sc.getBeginRow() == 0)
      {  // begin row 0: the collection is returned without mapping to rows
         return data;
      }

      GenericPrice gp;
      CustomerSalesPriceTableRowHelper rowHelper;

      // Each price is turned into a table row by a new row helper built for it.
      for (Iterator it = data.iterator(); it.hasNext();)
      {
         gp = (GenericPrice) it.next();

         rowHelper = new CustomerSalesPriceTableRowHelper(AppServer.getInstance(), res.getString("lblMultiple"), getSession().getCurrentLanguage(), hasMASTERACCOUNTMANAGEMENT, hasPriceRatification, isChargeSpecialSizeDefinedForSales);
         results.add(rowHelper.mapObjectToRow(gp));
      }
      return results;
   }

   public GenericPrice findInsurancePrice(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long date, boolean hasImageCare) throws ServerArchipelException
   {
      return Main.getBean(PricesPDHelper.class).findInsurancePrice(customerID, productID, sizeDefinitionID, finishingMethodID, ABSUtil.fromLongToDate(date), hasImageCare);
   }

   public GenericPrice findBudgetPrice(long customerID, long productID, long sizeDefinitionID, int priceComponent, long date) throws ServerArchipelException
   {
      return Main.getBean(PricesPDHelper.class).findBudgetProtectionPrice(customerID, productID, sizeDefinitionID, priceComponent, ABSUtil.fromLongToDate(date));
   }

   //General Price Lists ********************************************************************************************************
   public ArrayList getGeneralPriceLists(SelectionCriteria sc) throws ServerArchipelException
   {
      return pdGeneralPriceList.getCollection(sc);
   }

   public long getNextDeliveryDatePerSDL(long customerID, long departmentID, int typeOfMerchandise, boolean checkNonBusinessDays, boolean perPLPC, long productID, long sizeDefinitionID, long fmID, boolean isOutscanBulk)
           throws ServerArchipelException
   {
      // Starts from today with -1L for the delivery point; the per-PLPC filter arguments pass
      // through.
      Date date = Main.getBean(DeliverySchemeProcedures.class).getNextDeliveryDate(new Date(System.currentTimeMillis()), customerID, departmentID, typeOfMerchandise, checkNonBusinessDays, -1L, perPLPC, productID, sizeDefinitionID, fmID, isOutscanBulk);
      return ABSUtil.fromDateToLong(date);
   }

   public double calculateActualReplacementPrice(ProductListPerCustomer plpc, UniqueItemFixedInfo uif) throws ServerArchipelException
   {

      return contractService.calculateActualReplacementPrice(plpc, uif);
   }

   // Contract Purchase Orders ****************************************************************************************************/
   public ArrayList getAllContractPurchaseOrders(SelectionCriteria sc, boolean showOnlyActive) throws ServerArchipelException
   {
      return pdContractPurchaseOrder.getCollection(sc, showOnlyActive);
   }

   public PersistentObject getContractPurchaseOrder(long id) throws ServerArchipelException
   {
      ContractPurchaseOrder obj = new ContractPurchaseOrder(id);
      pdContractPurchaseOrder.load(obj);
      return obj;
   }

   @AbsTransactional(doCommit = true)
   public long addContractPurchaseOrder(ContractPurchaseOrder cpo) throws ServerArchipelException
   {
      // Adding and updating purchase orders go through contractService; lines and removal use the
      // stores directly.
      return contractService.addContractPurchaseOrder(cpo);
   }

   @AbsTransactional(doCommit = true)
   public void updateContractPurchaseOrder(ContractPurchaseOrder cpo) throws ServerArchipelException
   {
      contractService.updateContractPurchaseOrder(cpo);
   }

   @AbsTransactional(doCommit = true)
   public void deleteContractPurchaseOrder(long id) throws ServerArchipelException
   {
      pdContractPurchaseOrder.remove(id);
   }

   @AbsTransactional(doCommit = true)
   public void updateContractPOInvLineTypeCollection(ArrayList parentIDs, ArrayList contractPOInvLineType) throws ServerArchipelException
   {
      // Only the first parent ID is used; both statements take the purchase order ID and invoice
      // line type ID, and the insert also takes system user and timestamp.
      String addSqlStatement = "insert into CONTRACTPOINVOICELINETYPE(CONTRACTPURCHASEORDER_ID, INVOICELINETYPE_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)";
      String removeSqlStatement = "delete from CONTRACTPOINVOICELINETYPE where CONTRACTPURCHASEORDER_ID = ? and INVOICELINETYPE_ID = ? ";
      pdInvoiceLineType.updateRelatedChildren(addSqlStatement, removeSqlStatement, (Long) parentIDs.get(0), contractPOInvLineType);
   }

   public ArrayList loadContractPOInvLineTypeCollection(ArrayList parentIDs) throws ServerArchipelException
   {
      // Reads the invoice line types of the first parent ID as obvatia.bl.billing.InvoiceLineType
      // objects.
      String loadSqlStatement = "select CONTRACTPURCHASEORDER_ID, INVOICELINETYPE_ID, SYSTEMUSER_ID, TIMESTAMP from CONTRACTPOINVOICELINETYPE where CONTRACTPURCHASEORDER_ID = ? ";
      return pdInvoiceLineType.loadRelatedChildren(loadSqlStatement, (Long) parentIDs.get(0), "obvatia.bl.billing.InvoiceLineType");
   }

   public boolean existDifferentDefBUForCustLinkedToPO(long contractPurchaseOrderID) throws ServerArchipelException
   {
      return pdContractPurchaseOrder.existDifferentDefBUForCustLinkedToPO(contractPurchaseOrderID);
   }

   //Contract PO Lines ****************************************************************************************************
   public PersistentObject getContractPurchaseOrderLine(long id) throws ServerArchipelException
   {
      ContractPurchaseOrderLine obj = new ContractPurchaseOrderLine(id);
      pdContractPurchaseOrderLine.load(obj);
      return obj;
   }

   @AbsTransactional(doCommit = true)
   public long addContractPurchaseOrderLine(ContractPurchaseOrderLine obj) throws ServerArchipelException
   {
      return pdContractPurchaseOrderLine.create(obj);
   }

   @AbsTransactional(doCommit = true)
   public void updateContractPurchaseOrderLine(ContractPurchaseOrderLine obj) throws ServerArchipelException
   {
      pdContractPurchaseOrderLine.store(obj);
   }

   @AbsTransactional(doCommit = true)
   public void deleteContractPurchaseOrderLine(long id) throws ServerArchipelException
   {
      pdContractPurchaseOrderLine.remove(id);
   }

   @AbsTransactional(doCommit = true)
   public void updatePLPDQtyCurrentYear(long plpdID, long qty) throws ServerArchipelException
   {
      // Writes the quantity, boxed as Long, into PLANNEDDELQTYCURRENTYEAR of the row.
      pdProductListPerDistributionPoint.updateColumn("PRODUCTLISTPERDISTRIBPOINT", "PLANNEDDELQTYCURRENTYEAR", plpdID, Long.valueOf(qty));
   }

   public boolean isPriceForVolume1(long prod_id, long size_id, long gpl_id, long gsp_id, int mode) throws ServerArchipelException
   {
      return pdGeneralSalesPrice.isPriceForVolume1(prod_id, size_id, gpl_id, gsp_id, mode);
   }

   public boolean hasGeneralPriceListWithVolumePricing(long cust_id, long prod_id, long size_id) throws ServerArchipelException
   {
      return pdGeneralPriceList.hasGeneralPriceListWithVolumePricing(cust_id, prod_id, size_id);
   }

   public int noOfCPSameCombinedTransportationNr(long custID, int combinedTransportationNr, long standarddeliveryID) throws ServerArchipelException
   {
      return pdStandardDelivery.noOfCPSameCombinedTransportationNr(custID, combinedTransportationNr, standarddeliveryID);
   }

   //Product VOLUME WEIGHT ****************************************************************************************************
   public ArrayList getAllReferenceWeighingPerCustomers(SelectionCriteria sc) throws ServerArchipelException
   {
      // Object caching is started on the transaction before the read, as for product groups per
      // customer.
      Transaction.startCaching(CacheManager.OBJECTS);
      return pdReferenceWeighing.getCollection(sc);
   }

   public PersistentObject getReferenceWeighingPerCustomer(long id) throws ServerArchipelException
   {
      ReferenceWeighing obj = new ReferenceWeighing(id);
      pdReferenceWeighing.load(obj);
      return obj;
   }

   @AbsTransactional(doCommit = true)
   public long addReferenceWeighingPerCustomer(ReferenceWeighing obj) throws ServerArchipelException
   {
      return pdReferenceWeighing.create(obj);
   }

   @AbsTransactional(doCommit = true)
   public void updateReferenceWeighingPerCustomer(ReferenceWeighing obj) throws ServerArchipelException
   {
      pdReferenceWeighing.store(obj);
   }

   @AbsTransactional(doCommit = true)
   public void deleteReferenceWeighingPerCustomer(long id) throws ServerArchipelException
   {
      pdReferenceWeighing.remove(id);
   }

   /******************************************* reference weighing details   ***********************/
   @AbsTransactional(doCommit = true)
   public void deleteReferenceWeighingDetails(long id) throws ServerArchipelException
   {
      pdReferenceWeighingDetails.remove(id);
   }

   public PersistentObject getReferenceWeighingDetails(long id) throws ServerArchipelException
   {
      ReferenceWeighingDetails obj = new ReferenceWeighingDetails(id);
      pdReferenceWeighingDetails.load(obj);
      return obj;
   }

   @AbsTransactional(doCommit = true)
   public long addReferenceWeighingDetails(ReferenceWeighingDetails obj) throws ServerArchipelException
   {
      return pdReferenceWeighingDetails.create(obj);
   }

   @AbsTransactional(doCommit = true)
   public void updateReferenceWeighingDetails(ReferenceWeighingDetails obj) throws ServerArchipelException
   {
      pdReferenceWeighingDetails.store(obj);
   }

   //other
   public boolean existAnotherReferenceWeighingWithHigherDate(long customerID, long weighingCategoryID, long lWeighingDate, long referenceWeighingID) throws ServerArchipelException
   {
      Date weighingDate = ABSUtil.fromLongToDate(lWeighingDate);
      return pdReferenceWeighing.existAnotherReferenceWeighingWithHigherDate(customerID, weighingCategoryID, weighingDate, referenceWeighingID);
   }

   public double getPieceWeight(long productID, long sizeID) throws ServerArchipelException
   {
      return pdReferenceWeighingDetails.getPieceWeight(productID, sizeID);
   }

   public Map<Long, ProductSize> getProductAllSizes(long productID) throws ServerArchipelException
   {
      return pdProductSize.getProductAllSizes(productID);
   }

   public ProductSize getProductSize(long productID, long sizeDefinitionID) throws ServerArchipelException
   {
      // Finds the product size and then loads it in full.
      ProductSize ps = pdProductSize.getProductSize(productID, sizeDefinitionID);
      pdProductSize.load(ps);
      return ps;
   }

   // General Price Lists
   public List<DTOPriceRatification> getGeneralPricesForRatificationDialog(int priceType, long generalPriceListID, long currencyID) throws ServerArchipelException
   {
      // Ratification covers general prices, general discounts, customer prices and customer
      // discounts, each with a dialog read, a committed confirm and a committed delete.
      return pdGeneralPriceList.getGeneralPricesForRatificationDialog(priceType, generalPriceListID, currencyID);
   }

   @AbsTransactional(doCommit = true)
   public void confirmRatificationForGeneralPrices(List<DTOPriceRatification> prices) throws ServerArchipelException
   {
      pdGeneralPriceList.confirmRatification(prices);
   }

   @AbsTransactional(doCommit = true)
   public void deleteGeneralPricesForRatification(List<DTOPriceRatification> prices) throws ServerArchipelException
   {
      pdGeneralPriceList.deleteForRatification(prices);
   }

   // General Discount Lists
   public List<DTOPriceRatification> getGeneralDiscountsForRatificationDialog(int priceType, long generalPriceListID) throws ServerArchipelException
   {
      return pdGeneralDiscountList.getGeneralDiscountsForRatificationDialog(priceType, generalPriceListID);
   }

   @AbsTransactional(doCommit = true)
   public void confirmRatificationForGeneralDiscounts(List<DTOPriceRatification> prices) throws ServerArchipelException
   {
      pdGeneralDiscountList.confirmRatification(prices);

   }

   @AbsTransactional(doCommit = true)
   public void deleteGeneralDiscountsForRatification(List<DTOPriceRatification> prices) throws ServerArchipelException
   {
      pdGeneralDiscountList.deleteForRatification(prices);
   }

   // Customer Sales Price
   public List<DTOPriceRatification> getCustomerPricesForRatificationDialog(long customerID, int priceType, long currencyID) throws ServerArchipelException
   {
      return pdPriceListPerCustomer.getCustomerPricesForRatificationDialog(customerID, priceType, currencyID);
   }

   @AbsTransactional(doCommit = true)
   public void confirmRatificationForCustomerPrices(List<DTOPriceRatification> prices) throws ServerArchipelException
   {
      pdPriceListPerCustomer.confirmRatification(prices);
   }

   @AbsTransactional(doCommit = true)
   public void deleteCustomerPricesForRatification(List<DTOPriceRatification> prices) throws ServerArchipelException
   {
      pdPriceListPerCustomer.deleteForRatification(prices);
   }

   //Customer Discounts
   public List<DTOPriceRatification> getCustomerDiscountsForRatificationDialog(long customerID, int priceType) throws ServerArchipelException
   {
      return pdDiscountListPerCustomer.getCustomerDiscountsForRatificationDialog(customerID, priceType);
   }

   @AbsTransactional(doCommit = true)
   public void confirmRatificationForCustomerDiscounts(List<DTOPriceRatification> prices) throws ServerArchipelException
   {
      pdDiscountListPerCustomer.confirmRatification(prices);
   }

   @AbsTransactional(doCommit = true)
   public void deleteCustomerDiscountsForRatification(List<DTOPriceRatification> prices) throws ServerArchipelException
   {
      pdDiscountListPerCustomer.deleteForRatification(prices);
   }

   public POUpdateInfo getPOUpdateInfo(long contractId) throws ServerArchipelException
   {
      return pdContract.getPOUpdateInfo(contractId);
   }

   public ArrayList<ContractCompliancy> getAllContractCompliancyForContract(long contractID) throws ServerArchipelException
   {
      // get contract compliancies per contract
      SelectionCriteria sc = new SelectionCriteria();
      // Each compliancy gets its attribute and contract info loaded before the list is returned.
      sc.addCondition("contract_id", 1, Long.valueOf(contractID), 9);
      ArrayList<ContractCompliancy> list = pdContractCompliancy.getCollection(sc);

      for (ContractCompliancy cc : list)
      {
         pdContractAttribute.loadInfo(cc.getContractAttribute());
         pdContract.loadInfo(cc.getContract());
      }

      return list;
   }


    @AbsTransactional(doCommit = true)
    public void applyCompliancyTemplateToContract(long contractID, long compliancyTemplateID) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("contract_id", 1, contractID, 9);
        ArrayList<ContractCompliancy> existingCCList = pdContractCompliancy.getCollection(sc);
        ArrayList<CompliancyTemplateLine> ctlList = pdCompliancyTemplateLine.loadAll(compliancyTemplateID);

        boolean contractCompliancyUpdatedOrAdded = false;
        // Each template line updates every existing compliancy with the same attribute, or creates
        // one when none matches.
        for (Iterator<CompliancyTemplateLine> it = ctlList.iterator(); it.hasNext();) {
            CompliancyTemplateLine ctl = it.next();

            boolean ccFound = false;
            for (Iterator<ContractCompliancy> it1 = existingCCList.iterator(); it1.hasNext();) {
                ContractCompliancy contractCompliancy = it1.next();
                if (contractCompliancy.getContractAttribute().getID() == ctl.getContractAttribute().getID()) {
                    contractCompliancy.setCompliancyRule(ctl.getCompliancyRule());
                    pdContractCompliancy.store(contractCompliancy);
                    ccFound = true;
                    contractCompliancyUpdatedOrAdded = true;
                }
            }
            if (!ccFound) {
                ContractCompliancy cc = new ContractCompliancy();
                cc.setCompliancyRule(ctl.getCompliancyRule());
                cc.setContract(new Contract(contractID));
                cc.setContractAttribute(ctl.getContractAttribute());
                pdContractCompliancy.create(cc);
                contractCompliancyUpdatedOrAdded = true;
            }
        }
        // Rows whose attribute is not in the template are removed. With a template without lines
        // no row can match, so every existing row is removed.
        for (Iterator<ContractCompliancy> it1 = existingCCList.iterator(); it1.hasNext();) {
            // The existing list was read before the creates, so compliancies created above are
            // never removed here.
            ContractCompliancy contractCompliancy = it1.next();
            boolean ccFound = false;
            for (Iterator<CompliancyTemplateLine> it = ctlList.iterator(); it.hasNext();) {
                CompliancyTemplateLine ctl = it.next();
                if (contractCompliancy.getContractAttribute().getID() == ctl.getContractAttribute().getID()) {
                    ccFound = true;
                }
            }
            if (!ccFound) {
                pdContractCompliancy.remove(contractCompliancy.getID());
            }
        }
        // Records the template on the contract last.
        pdContract.updateColumn("CONTRACT", "COMPLIANCYTEMPLATE_ID", contractID, Long.valueOf(compliancyTemplateID));
    }

    public ArrayList getContractInUseByCustomers(SelectionCriteria sc) throws ServerArchipelException {
        return pdContractCustomer.dynamicGetCollection(sc);
    }

    public boolean isSystemUserInMaintenanceGroup(long contractID, long systemUserID) throws ServerArchipelException {
        return pdContract.isSystemUserInMaintenanceGroup(contractID, systemUserID);
    }

    public boolean existsCustAndPriceType(long customerID, int priceType) throws ServerArchipelException {
        return pdPriceListPerCustomer.existsCustAndPriceType(customerID, priceType);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public ContractPriceList saveAllGeneralContractPrices(int priceType, Contract contract, ArrayList prices) throws ServerArchipelException {
        return contractService.saveAllGeneralContractPrices(priceType, contract, prices);
    }

    @Override
    public GenericPrice findGeneralContractPrice(int priceType, GeneralPriceList priceList, PersistentObject po, long ldate) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        // Passes true and false as the last flags; findGeneralPrice below asks for prices from the
        // date up to the ABS maximum date with true and true.
        return Main.getBean(obvatia.dal.customer.PricesPDHelper.class).findGeneralPrice(priceType, priceList, po, date, true, false);
    }

    public ArrayList findGeneralPrice(int priceType, GeneralPriceList priceList, PersistentObject parentPO, long ldate) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        return Main.getBean(obvatia.dal.customer.PricesPDHelper.class).findGeneralPrice(priceType, priceList, parentPO, date, ABSUtil.getABSMaxDate(), true, true);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public ContractDiscountList saveAllGeneralContractDiscounts(int priceType, Contract contract, ArrayList discounts) throws ServerArchipelException {
        return pdContractDiscountList.createOrUpdateGeneralDiscountListForContract(priceType, contract, discounts);
    }

    @Override
    public GenericDiscount findGeneralContractDiscount(int priceType, GeneralDiscountList priceList, PersistentObject po, long ldate) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        return Main.getBean(obvatia.dal.customer.PricesPDHelper.class).findGeneralDiscount(priceType, priceList, po, date);
    }

    @Override
    public ArrayList<GenericDiscount> findGeneralDiscount(int priceType, PersistentObject priceList, ProductListPerCustomer parentPO, long ldate) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        // Discounts use the same findGeneralPrice call, with false and true as the last flags.
        return Main.getBean(obvatia.dal.customer.PricesPDHelper.class).findGeneralPrice(priceType, priceList, parentPO, date, ABSUtil.getABSMaxDate(), false, true);
    }

    public ArrayList getContractDiscountLists(SelectionCriteria selectionCriteria, long contractID) throws ServerArchipelException {
        ArrayList discountLists = null;
        try {
            // Any failure is logged and null returned.
            discountLists = pdGeneralDiscountList.loadBothDiscountlists(selectionCriteria, contractID);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        return discountLists;
    }

    @AbsTransactional(doCommit = true)
    public void deleteGeneralPriceDiscount(int priceType, PersistentObject genericPriceDiscount, boolean price) throws ServerArchipelException {
        Main.getBean(obvatia.dal.customer.PricesPDHelper.class).deleteGeneralPriceDiscount(priceType, genericPriceDiscount, price);
    }

    public List<GenericPrice> getAllBudgetProtectionPriceForCustomer(SelectionCriteria sc) throws ServerArchipelException {
        return Main.getBean(obvatia.dal.customer.PricesPDHelper.class).getAllBudgetProtectionPriceForCustomer(sc);
    }

    public List<GeneralBgProtectionPrice> getAllGeneralBgProtectionPrices(SelectionCriteria sc, long generalPriceListID) throws ServerArchipelException {
        return pdGeneralBgProtectionPrice.getInfoCollection(sc, generalPriceListID);
    }

    @AbsTransactional(doCommit = true)
    public void createSpecialGeneralRentPrices(GeneralRentPrice generalRentPrice) throws ServerArchipelException {
        contractService.createSpecialGeneralRentPrices(generalRentPrice);
    }

    @AbsTransactional(doCommit = true)
    public void createSpecialGeneralSalesPrices(GeneralSalesPrice generalSalesPrice) throws ServerArchipelException {
        contractService.createSpecialGeneralSalesPrices(generalSalesPrice);
    }

    @AbsTransactional(doCommit = true)
    public void createSpecialSizePrices(GeneralPriceList gpl) throws ServerArchipelException {
        contractService.createSpecialSizePrices(gpl);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void createSpecialGeneralReplacementPrices(GeneralReplacementPrice generalReplacementPrice) throws ServerArchipelException {
        contractService.createSpecialGeneralReplacementPrices(generalReplacementPrice);
    }

    public ArrayList getGeneralSizeSpecialPricesForToolTip(int priceType, GenericPrice parentPrice) throws ServerArchipelException {
        return Main.getBean(obvatia.dal.customer.PricesPDHelper.class).getGeneralSizeSpecialPricesForToolTip(priceType, parentPrice);
    }

    @AbsTransactional(doCommit = true)
    public void updateCompliancyRuleForAllContractProducts(long contractID, int compliancyRule, String groupAttributeTableName) throws ServerArchipelException {
        pdContractCompliancy.updateCompliancyRuleForAllContractProducts(contractID, compliancyRule, groupAttributeTableName);
    }

    @AbsTransactional(doCommit = true)
    public void saveAllCompliancyContractAttributes(ArrayList<CompliancyGroupAttributes> lines, long contractID) throws ServerArchipelException {
        // Null or empty lines store nothing.
        if (lines == null || lines.size() == 0) {
            return;
        }
        pdCompliancyGroupAttributes.storeAll(contractID, lines);
    }

    public ArrayList<CompliancyGroupAttributes> loadAllForAttributeGroup(long parentID, int groupNumber) throws ServerArchipelException {
        return pdCompliancyGroupAttributes.loadAllForAttributeGroup(parentID, groupNumber);
    }

    @AbsTransactional(doCommit = true)
    public void updateCompliancyRulePricingForAllContractProducts(long contractID, int compliancyRule) throws ServerArchipelException {
        pdContractProductBilling.updateCompliancyRulePricingForAllContractProducts(contractID, compliancyRule);
    }

    @Override
    public ArrayList<GenericPrice> findContractChangesPerWeekPrices(long contractID, long contractEndDate, ProductListPerCustomer po, boolean checkFreq, boolean matchExactCustomerFrequency, String contractCode) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        // The contract's price lists are filtered by a code condition on contractCode before the
        // change-per-week prices are found.
        sc.addCondition("code", 16, contractCode, 9);
        ArrayList contractPriceLists = pdGeneralPriceList.loadBothPricelists(sc, contractID);
        return Main.getBean(obvatia.dal.customer.PricesPDHelper.class).findContractChangesPerWeekPrices(contractPriceLists, po, ABSUtil.fromLongToDate(contractEndDate), checkFreq, matchExactCustomerFrequency);
    }

    @AbsTransactional(doCommit = true)
    public ContractPriceList createOrUpdateGeneralBgProtectionPriceListForContract(int priceType, Contract contract, ArrayList<GeneralBgProtectionPrice> prices) throws ServerArchipelException {
        // Reads the contract's price lists through getContractPriceLists first so the store can
        // create or update the budget protection list among them.
        List<GeneralPriceList> contractPriceLists = getContractPriceLists(new SelectionCriteria(), contract.getID());
        return pdContractPriceList.createOrUpdateGeneralBgProtectionPriceListForContract(priceType, contract, prices, contractPriceLists);
    }

    public GenericPrice findContractGeneralBudgetProtectionPrice(long contractID, ProductListPerCustomer plpc, int priceComponent, long longDate) throws ServerArchipelException {
        return pdGeneralBgProtectionPrice.findContractGeneralBudgetProtectionPrice(contractID, plpc, priceComponent, ABSUtil.fromLongToDate(longDate));
    }

    public ArrayList<GenericPrice> getAllGeneralBgProtectionPricesForContractProduct(long contractID, ProductListPerCustomer plpc, int priceComponent) throws ServerArchipelException {
        return pdGeneralBgProtectionPrice.getAllGeneralBgProtectionPricesForContractProduct(contractID, plpc, priceComponent);
    }

    public int getContractCompliancyForContractAttributeName(long contractID, String attributeName) throws ServerArchipelException {
        return pdContractCompliancy.getContractCompliancyForContractAttributeName(contractID, attributeName);
    }

    @Override
    public ArrayList getAllGeneralImageCarePricesForContractProduct(ProductListPerCustomer plpc, long contractID) throws ServerArchipelException {
        return contractService.getAllGeneralImageCarePricesForContractProduct(plpc, contractID);
    }

    @Override
    public GenericPrice findGenericInsurancePriceForContractProduct(ProductListPerCustomer plpc, long contractID) throws ServerArchipelException {
        return contractService.findGenericInsurancePriceForContractProduct(plpc, contractID);
    }

    @Override
    public List<DTOCustomerContractCompliancy> getCustomerContractProductBillingCompliancy(long contractID) throws ServerArchipelException {
        return pdContractCustomer.getCustomerContractProductBillingCompliancy(contractID);
    }

    @Override
    public List<DTOCustomerContractCompliancy> getCustomerContractProductLogisticsCompliancy(long contractID) throws ServerArchipelException {
        return pdContractCustomer.getCustomerContractProductLogisticsCompliancy(contractID);
    }

    @Override
    public List<DTOCustomerContractCompliancy> getCustomerContractProductMiscellaneousCompliancy(long contractID) throws ServerArchipelException {
        return pdContractCustomer.getCustomerContractProductMiscellaneousCompliancy(contractID);
    }

    @Override
    public List<DTOCustomerContractCompliancy> getCustomerContractProductBudgetProtection(long contractID) throws ServerArchipelException {
        return pdContractCustomer.getCustomerContractProductBudgetProtection(contractID);
    }

    @Override
    public List<DTOCustomerContractCompliancy> getCustomerContractProductImageCare(long contractID) throws ServerArchipelException {
        return pdContractCustomer.getCustomerContractProductImageCare(contractID);
    }

    @Override
    public List<DTOProductCompliancyStatus> getProductBillingCompliancyStatus(long contractID, long customerID) throws ServerArchipelException {
        return pdContractProduct.getProductBillingCompliancyStatus(contractID, customerID);
    }

    @Override
    public List<DTOCustomerContractCompliancy> getCustomerLogisticsCompliancyForContractProduct(long contractProductID) throws ServerArchipelException {
        return pdContractCustomer.getCustomerLogisticsCompliancyForContractProduct(contractProductID);
    }

    @Override
    public List<DTOCustomerContractCompliancy> getCustomerMiscellaneousCompliancyForContractProduct(long contractProductID) throws ServerArchipelException {
        return pdContractCustomer.getCustomerMiscellaneousCompliancyForContractProduct(contractProductID);
    }

    @Override
    public List<DTOCustomerContractCompliancy> getCommonProductsPricingCompliancy(long contractID) throws ServerArchipelException {
        return contractService.getCommonProductsPricingCompliancy(contractID);
    }

    @Override
    public List<DTOProductCompliancyStatus> getProductLogisticsCompliancyStatus(long contractID, long customerID) throws ServerArchipelException {
        return pdContractProduct.getProductLogisticsCompliancyStatus(contractID, customerID);
    }

    @Override
    public List<DTOProductCompliancyStatus> getProductMiscellaneousCompliancyStatus(long contractID, long customerID) throws ServerArchipelException {
        return pdContractProduct.getProductMiscellaneousCompliancyStatus(contractID, customerID);
    }

    @Override
    public List<DTOCustomerContractCompliancy> getCustomerImageCareCompliancyForContractProduct(long contractProductID) throws ServerArchipelException {
        return pdContractCustomer.getCustomerImageCareCompliancyForContractProduct(contractProductID);
    }

    @Override
    public List<DTOCustomerContractCompliancy> getCustomerBudgetProtectionForContractProduct(long contractProductID) throws ServerArchipelException {
        return pdContractCustomer.getCustomerBudgetProtectionForContractProduct(contractProductID);
    }

    @Override
    public List<DTOCustomerContractCompliancy> getCustomerAddBillingCompliancyForContractProduct(long contractProductID) throws ServerArchipelException {
        return pdContractCustomer.getCustomerAddBillingCompliancyForContractProduct(contractProductID);
    }

    @Override
    public ContractProductAddBilling loadContractProductAddBilling(long contractProductID, boolean logNoDataFound) throws ServerArchipelException {
        return contractService.loadContractProductAddBilling(contractProductID, logNoDataFound);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void storeContractProductAddBilling(ContractProductAddBilling contractProductAddBilling) throws ServerArchipelException {
        contractService.storeContractProductAddBilling(contractProductAddBilling);
    }

    @Override
    public List<DTOProductCompliancyStatus> getProductPricingCompliancyStatus(long contractID, long customerID) throws ServerArchipelException {
        return contractService.getProductPricingCompliancyStatus(contractID, customerID);
    }

    @Override
    public List<DTOCustomerContractCompliancy> getContractProductPricingCompliancy(long contractID, long contractProductID) throws ServerArchipelException {
        return contractService.getContractProductPricingCompliancy(contractID, contractProductID);
    }

    @Override
    public List<DTOCustomerContractCompliancy> getCustomerBillingCompliancyForContractProduct(long contractID, long contractProductID) throws ServerArchipelException {
        return contractService.getCustomerBillingCompliancyForContractProduct(contractID, contractProductID);
    }

    @Override
    public boolean isPLPCLinkedToContract(long productListPerCustomerID) throws ServerArchipelException {
        return pdContractCompliancy.existsEnforcedCommonCompliancyForPLPC(productListPerCustomerID);
    }

    @Override
    public List<DTOProductCompliancyStatus> getProductBgProtectionCompliancyStatus(long contractID, long customerID) throws ServerArchipelException {
        return contractService.getProductBgProtectionCompliancyStatus(contractID, customerID);
    }

    @Override
    public List<DTOProductCompliancyStatus> getProductImageCareCompliancyStatus(long contractID, long customerID) throws ServerArchipelException {
        return pdContractProduct.getProductImageCareCompliancyStatus(contractID, customerID);
    }

    @Override
    public boolean isContractProdSizeSurchargePricing(long contractID) throws ServerArchipelException {
        return pdContractComponentGrmCharges.isContractProdSizeSurchargePricing(contractID);
    }

    @Override
    public String getContractDescriptionFromProductContractID(long contractProductID) throws ServerArchipelException {
        return pdContract.getContractDescriptionFromProductContractID(contractProductID);
    }

    @Override
    public String getContractDescriptionFromProductPLPC_ID(long plpcID) throws ServerArchipelException {
        return pdContract.getContractDescriptionFromProductPLPC_ID(plpcID);
    }

    @Override
    public String getContractCodeForPLPC(long plpcID) throws ServerArchipelException {
        return pdProductListPerCustomer.getContractCodeForPLPC(plpcID);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void updateContractAdjustmentsTransactionsForCheckInScreen(RouteTransaction routetransaction) throws ServerArchipelException {
        pdRouteTransaction.updateContractAdjustmentsTransactionsForCheckInScreen(routetransaction);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void updateContractAdjustmentsTransactionsForCheckInDeliveryScreen(RouteTransaction routetransaction) throws ServerArchipelException {
        // The check-in update runs first, then the same-department update, in one transaction.
        pdRouteTransaction.updateContractAdjustmentsTransactionsForCheckInScreen(routetransaction);
        pdRouteTransaction.updateContractAdjustmentsTransactionsForCheckInScreenOnSameDepartment(routetransaction);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public void updateAllContractAdjustmentsTransactionsForCheckInScreen(ArrayList<RouteTransaction> routeTransactionList) throws ServerArchipelException {
        // Each route transaction gets the check-in update in turn.
        for (RouteTransaction rt : routeTransactionList) {
            pdRouteTransaction.updateContractAdjustmentsTransactionsForCheckInScreen(rt);
        }
    }

    @Override
    public ArrayList<Boolean> getEditableValuesFromContractForContractAdjustmentOnRouteCheckIn(long contract_ID) throws ServerArchipelException {

        return pdContract.getEditableValuesFromContractForContractAdjustmentOnRouteCheckIn(contract_ID);
    }

    @Override
    public ArrayList<Boolean> getEditableValuesFromPLPCForContractAdjustmentOnRouteCheckIn(long plpc_id) throws ServerArchipelException {
        return pdContract.getEditableValuesFromPLPCForContractAdjustmentOnRouteCheckIn(plpc_id);
    }

    @Override
    public ArrayList<Boolean> getEditableValuesFromPLDPForContractAdjustmentOnRouteCheckIn(long pldp_id) throws ServerArchipelException {
        return pdContract.getEditableValuesFromPLDPForContractAdjustmentOnRouteCheckIn(pldp_id);
    }


    @Override
    public boolean getNonContractSuggestedRulesForTemplate(long templateID) throws ServerArchipelException {
        return pdCompliancyTemplateLine.getNonContractSuggestedRulesForTemplate(templateID);
    }

    @Override
    @AbsTransactional(doCommit = true, throwToCaller = {ContractProductValidationException.class})
    public void releaseContractProduct(long contractproductID) throws ServerArchipelException, ContractProductValidationException {
        // ContractProductValidationException is listed in throwToCaller, so it reaches the caller.
        contractService.releaseContractProduct(contractproductID);
    }

    @Override
    @AbsTransactional(doCommit=true)
    public void terminateContractProduct(long contractProductID) throws ServerArchipelException {
        // Terminating only sets the end date of the contract product.
        pdContractProduct.updateEndDate(contractProductID);
    }

    @Override
    public ArrayList<ContractCustomer> getAvailableContractCustomersForAddingProduct(long contractID, long contractProductID, boolean restrictToCustomersWithBrands) throws ServerArchipelException {
        return pdContractCustomer.getAvailableContractCustomersForAddingProduct(contractID, contractProductID, restrictToCustomersWithBrands);
    }

    @Override
    @AbsTransactional(doCommit=true, throwToCaller = {ContractProductValidationException.class})
    public <T extends PersistentObject> ArrayList<T> genericSaveContractProduct(ArrayList<T> list, long contractProductID) throws ServerArchipelException, ContractProductValidationException {
        return contractService.genericStoreValidateContractProduct(list,contractProductID);
    }

    @Override
    public boolean allowNonContractProductsForSpecificCustomer(long customerId) throws ServerArchipelException {
        return pdContractCustomer.allowNonContractProductsForSpecificCustomer(customerId);
    }

    @Override
    public boolean existContractsLinkedToCustomer(long customerID) throws ServerArchipelException {
        return pdContractCustomer.existContractsLinkedToCustomer(customerID);
    }

    /** Adds one customer to the contract through ProcessAddCustomerToContract.
     * @throws ServerArchipelException 
     */
    @Override
    public void processAddCustomerToContract(CallbackObject pl, Contract contract, Customer customer, long dfStartDateLong, long dfEndDateLong,
            int rbCopyPOSelected, ArrayList<ContractPurchaseOrder> contractPurchaseOrders, int rbCopyPriceListSelected, ArrayList<ContractPriceList> contractPriceLists,
            int rbCopyProductSelected, ArrayList<Long> contractProductIDs) throws ServerArchipelException {
        ProcessAddCustomerToContract processAddCustomerToContract = Main.getBean(ProcessAddCustomerToContract.class);
        // Wraps the single customer as the only contract customer, with no brand, option 1 for
        // emblem templates and wearer functions with no lists, and false last.
        processAddCustomerToContract.initialize(pl, contract, Arrays.asList(new ContractCustomer[]{new ContractCustomer(customer)}), null, dfStartDateLong, dfEndDateLong, rbCopyPOSelected, contractPurchaseOrders, rbCopyPriceListSelected, contractPriceLists, rbCopyProductSelected, contractProductIDs, 1, null, 1, null, false);
        processAddCustomerToContract.doProcess();        
    }

    @Override
    public void processAddCustomersToContract(CallbackObject pl, Contract contract, List<ContractCustomer> contractCustomers, ContractBrand contractBrand, long dfStartDateLong, long dfEndDateLong,
            int rbCopyPOSelected, ArrayList<ContractPurchaseOrder> contractPurchaseOrders, int rbCopyPriceListSelected, ArrayList<ContractPriceList> contractPriceLists,
            int rbCopyProductSelected, ArrayList<Long> contractProductIDs, int rbCopyEmblemTemplatesSelected, List<Long> contractEmblemTemplatesIDs,
            int rbContractWearerFunctions, ArrayList<ContractWearerFunction> selectedContractWearerFunctions) throws ServerArchipelException {
        ProcessAddCustomerToContract processAddCustomerToContract = Main.getBean(ProcessAddCustomerToContract.class);
        // All choices go through to the process bean with false as the last flag.
        processAddCustomerToContract.initialize(pl, contract, contractCustomers, contractBrand, dfStartDateLong, dfEndDateLong, rbCopyPOSelected, contractPurchaseOrders, rbCopyPriceListSelected, contractPriceLists,
                rbCopyProductSelected, contractProductIDs, rbCopyEmblemTemplatesSelected, contractEmblemTemplatesIDs, rbContractWearerFunctions, selectedContractWearerFunctions, false);
        processAddCustomerToContract.doProcess();
    }

    @Override
    public void processAddProductsToContract(CallbackObject pl, Contract contract, boolean cbCopyPrices, int rbCopyProductSelected, ArrayList<Long> contractProductIDs) throws ServerArchipelException {
        ProcessAddPLPCToContract processAddPLPCToContract = Main.getBean(ProcessAddPLPCToContract.class);
        
        // The bean is initialised with the choices and then run.
        processAddPLPCToContract.initialize(pl,contract,cbCopyPrices,rbCopyProductSelected,contractProductIDs);
        processAddPLPCToContract.doProcess();
    }

    @Override
    public void processAddProductToCustomers(CallbackObject pl, ContractProduct contractProduct, List<ContractCustomer> contractCustomers) throws ServerArchipelException {
        ABSResourceBundle res = getResourceBundle("ContractComponents_Res");
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
        try {
            proxyPL.startProcess();
            // Settings and modules are read once, and the product's parts once, for all customers.
            proxyPL.setNoOfUnitsBar(contractCustomers.size());
            ProcessAddCustomerToContract processAddCustomerToContract = Main.getBean(ProcessAddCustomerToContract.class);
            processAddCustomerToContract.readSystemSettingsAndModules();
            proxyPL.setMessage(res.getString("msgAddingContractProduct") +" "+ contractProduct.getProduct().getCode());
            Map<ContractProduct, List<ContractProduct>> contractProductParts = pdContractProduct.getContractProductsForCopyPLPC(contractProduct.getContract().getID(), contractProduct.getStartDate(), contractProduct.getEndDate(), Arrays.asList(new Long[]{contractProduct.getID()}), false, -1L);
            for (ContractCustomer contractCustomer : contractCustomers) {
                try {
                    // Each customer is added through self(this) in its own committed transaction,
                    // so one customer's failure is reported and logged without undoing the others.
                    pdCustomer.loadInfo(contractCustomer.getCustomer());
                    //add the product in the contract for the customer
                    self(this).addProductToOneCustomer(contractProduct, res, proxyPL, processAddCustomerToContract, contractProductParts, contractCustomer);
                } catch(Exception e) {
                    proxyPL.setErrorMessage(e.getMessage());
                    ExceptionHandlerServer.handleWithLogOnly(e, "Error");
                }
                proxyPL.incrementBar();
            }            
        } catch (ProcessCancelledException e) {                
            // Cancellation stops the loop; the listener is ended in finally.
            if(proxyPL != null) {
                proxyPL.setErrorMessage(e.getMessage());
            }
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            if(proxyPL != null) {
                proxyPL.endProcess(AppServer.getCurrentSession());
            }
        }
    }

    @AbsTransactional(propagation=AbsPropagation.REQUIRES_NEW, doCommit=true)
    public void addProductToOneCustomer(ContractProduct contractProduct, ABSResourceBundle res, ProxyCallbackProgressListener proxyPL, ProcessAddCustomerToContract processAddCustomerToContract
            , Map<ContractProduct, List<ContractProduct>> contractProductParts, ContractCustomer contractCustomer) throws ServerArchipelException {
        proxyPL.setMessage(res.getString("msgCustomer") +" "+ contractCustomer.getCustomer().getNumber());
        // Copies the lists the customer still needs, then creates its product list entry from the
        // product and its parts.
        List<ContractProduct> productParts = contractProductParts.get(contractProduct);
        processAddCustomerToContract.copyListIfNecessary(contractProduct, processAddCustomerToContract, contractCustomer, productParts, contractService);
        processAddCustomerToContract.createAndInsertToDBProductListPerCustomer(contractProduct, productParts, contractCustomer);
    }

    @Override
    public ContractProduct getActiveContractForPLPC(long productListPerCustomerID) throws ServerArchipelException {
        return pdContractProduct.getActiveContractForPLPC(productListPerCustomerID);
    }

    @Override
    public HashMap<Integer, DTOCompliancyProductAttributes> getComplianceRulesForContractAttribute(long contractID, long contractProductID) throws ServerArchipelException {
        return contractService.getComplianceRulesForContractAttribute(contractID, contractProductID);
    }

    @Override
    public List<DTOContractProductPLPC> getNonContractProducts(long contractID) throws ServerArchipelException {
        return pdContractProductPLPC.getNonContractProducts(contractID);
    }

    @Override
    public ArrayList<ContractCustomer> getAvailableCustomersForAddingToContract(long contractID, long currencyID, long nationalAccountID, long chainID, String customerName, long customerNumber) throws ServerArchipelException {
        return contractService.getAvailableCustomersForAddingToPrimaryContract(contractID, currencyID, nationalAccountID, chainID, customerName, customerNumber);
    }

    @Override
    public boolean isContractAllowNotContractProductsForPLPC(long customerID) throws ServerArchipelException {
        return pdContract.isContractAllowNotContractProductsForPLPC(customerID);
    }

    @Override
    public long getExpirationDateOfReferenceContract(long beforeDate, long plpdID) throws ServerArchipelException {
        // The reference contract's expiration before the date is returned in long form.
        Date adjDate = pdFreeOfChargeAdjustment.getExpirationDateOfReferenceContract(ABSUtil.fromLongToDate(beforeDate), plpdID);
        if (adjDate == null) {
            // 'There is no active Contract for the PLPC.'
            return -999;
        } else {
            return ABSUtil.fromDateToLong(adjDate);
        }
    }

    @Override
    public FreeOfChargeAdjustment getFreeOfChargeAdjustment(int adjustmentType, long plpdID, long fcaID) throws ServerArchipelException {
        return pdFreeOfChargeAdjustment.getFreeOfChargeAdjustment(adjustmentType, plpdID, fcaID);
    }

    @Override
    public boolean existsFreeOfChargeAdjustmentType1or4(long adjustmentDate, long plpdID) throws ServerArchipelException {
        return pdFreeOfChargeAdjustment.existsFreeOfChargeAdjustmentType1or4(ABSUtil.fromLongToDate(adjustmentDate), plpdID);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void approveRouteTransactions(List<RouteTransaction> routeTransactions) throws ServerArchipelException {
        // 1 = approve
        pdRouteTransaction.approveRejectContractAdjustments(routeTransactions, 1);   
    }

    @Override
    public Contract getPrimaryContract(long secondaryId) throws ServerArchipelException {
        return pdContractPrimaryToSecLink.getPrimaryContract(secondaryId);
    }

    @Override
    public boolean existCustomersLinkedToContract(long contractId) throws ServerArchipelException {
        return pdContractCustomer.existCustomersLinkedToContract(contractId);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void rejectRouteTransactions(List<RouteTransaction> routeTransactions) throws ServerArchipelException {
        // 2 = reject
        pdRouteTransaction.approveRejectContractAdjustments(routeTransactions, 2);      
    }

    @Override
    @AbsTransactional(doCommit=true)
    public void actionsAfterCreateFromDialog(FreeOfChargeAdjustment fca) throws ServerArchipelException {
        pdFreeOfChargeAdjustment.actionsAfterCreateFromDialog(fca);
    }

    @Override
    public ArrayList<ContractDTO> getSecondaryContractsPerContract(SelectionCriteria sc) throws ServerArchipelException {
        return contractService.getSecondaryContracts(sc);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void storeContractComponents(PersistentObject component) throws ServerArchipelException {
        contractService.storeContractComponents(component);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void storeContractBillingComments(ContractBillingComments component) throws ServerArchipelException {
        contractService.storeContractBillingComments(component);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void terminateContract(CallbackObject pl, Contract contract, long lostReasonCodeID, long lostCompetitorID, long newTerminationDateLong , boolean shouldTerminateComponents) throws ServerArchipelException {
        contractService.terminateContract(pl, contract, lostReasonCodeID, lostCompetitorID, newTerminationDateLong, shouldTerminateComponents);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void extendContract(CallbackObject pl, Contract contract, long contractEndDate, int newDuration, long newEndDateLong, long renegotiatedDateLong) throws ServerArchipelException {
        contractService.extendContract(pl, contract, contractEndDate, newDuration, newEndDateLong, renegotiatedDateLong);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void createContractComponents(PersistentObject component) throws ServerArchipelException {
        contractService.createContractComponents(component);
    }

    @Override
    public ArrayList<DTOContractPOMonitor> getCollectionForContractPOMonitor(SelectionCriteria sc) throws ServerArchipelException {
        return pdContractPurchaseOrder.dynamicGetCollection(sc);
    }

    @Override
    public ArrayList<DTOContractPurchaseOrderUsage> getCollectionForContractPurchaseOrderUsage(long contractPurchaseOrderID) throws ServerArchipelException {
        return pdContractPurchaseOrder.getCollectionForContractPurchaseOrderUsage(contractPurchaseOrderID);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void changeContractPO(HashMap<DTOContractPONumber, DTOContractPONumber> contractPoList, long invoiceHeaderID, String invoiceNumber, String parentDialog) throws ServerArchipelException {
        contractService.changeContractPO(contractPoList, invoiceHeaderID, invoiceNumber, parentDialog);
    }

    @Override
    public ArrayList<DTOContractPONumber> getAllCPOsLinkedToInvoiceIncludingBlank(long invoiceHeaderID, long customerID, long invoiceNumber, long lInvoiceDate) throws ServerArchipelException {
        // Linked purchase orders are filtered by customer and invoice date, then a blank entry
        // with ID Long.MAX_VALUE, invoice number, date and unlinked-line total is appended.
        ArrayList<DTOContractPONumber> linkedContractPOs = pdContractPurchaseOrder.getAllCPOsLinkedToInvoice(invoiceHeaderID);
        linkedContractPOs = contractService.filteredLinkedContractPOs(linkedContractPOs, customerID, lInvoiceDate);
        // entry for the invoice lines that have no purchase order attached
        DTOContractPONumber blankPO = new DTOContractPONumber();
        blankPO.setID(Long.MAX_VALUE);
        blankPO.setInvoiceNumber(String.valueOf(invoiceNumber));
        blankPO.setInvoiceDate(ABSUtil.fromLongToDate(lInvoiceDate));
        blankPO.setInvoicedValue(pdInvoiceLine.getAmountOfInvoiceLinesWithNoAttachedPO(invoiceHeaderID));
        linkedContractPOs.add(blankPO);
        
        return linkedContractPOs;
    }    

    @Override
    public boolean isContractUsingSurchargePricing(long customerID) throws ServerArchipelException {
        return pdContract.isContractUsingSurchargePricing(customerID);
    }

    @Override
    public boolean isContractAllowNonContractProducts(long customerID) throws ServerArchipelException {
        return pdContract.isContractAllowNonContractProducts(customerID);
    }

    @Override
    public boolean isContractNotAllowNonContractEmbTemp(long customerID) throws ServerArchipelException {
        return pdContract.isContractNotAllowNonContractEmbTemp(customerID);
    }

    @Override
    public boolean isContractNotAllowNonContractWearerFunc(long customerID) throws ServerArchipelException {
        return pdContract.isContractNotAllowNonContractWearerFunc(customerID);
    }

    @Override
    public ArrayList<ContractProductBrand> getAvailableContractProductsForBrand(long contractID, long brandID) throws ServerArchipelException {
        return pdContractProductBrand.getAvailableContractProductsForBrand(contractID, brandID);
    }

    @Override
    public ArrayList<ContractProductBrand> getSelectedContractProductsForBrand(long brandID) throws ServerArchipelException {
        return pdContractProductBrand.getSelectedContractProductsForBrand(brandID);
    }

    @Override
    public ArrayList<ContractCustomerBrand> getSelectedContractCustomersForBrand(long brandID) throws ServerArchipelException {
        return pdContractCustomerBrand.getSelectedContractCustomersForBrand(brandID);
    }

    @Override
    public ArrayList<ContractCustomerBrand> getAvailableContractCustomersForBrand(long contractID, long brandID) throws ServerArchipelException {
        return pdContractCustomerBrand.getAvailableContractCustomersForBrand(contractID, brandID);
    }

    @Override
    public ArrayList<ContractCustomerQM> getAvailableContractCustomersForQM(long contractID, long brandID) throws ServerArchipelException {
        return pdContractCustomerQM.getAvailableContractCustomersForQM(contractID, brandID);
    }

    @Override
    public boolean existCustomersUsingBrand(long brandID) throws ServerArchipelException {
        return pdContractCustomerBrand.existCustomersUsingBrand(brandID);
    }

    @Override
    public boolean checkIfCustomerProductsAreInThisBrandOrBrandLess(long customerID, long contractID, List<Long> contractProductIDs) throws ServerArchipelException {
        return pdContractCustomerBrand.checkIfCustomerProductsAreInThisBrandOrBrandLess(customerID, contractID, contractProductIDs);
    }

    @Override
    public boolean checkIfCustomersHavePLPCForThisContractProduct(ContractProductBrand contractProductBrand, List<Long> contractCustomersIDs) throws ServerArchipelException {
        return pdContractCustomerBrand.checkIfCustomersHavePLPCForThisContractProduct(contractProductBrand, contractCustomersIDs);
    }

    @Override
    public boolean customerHasBrandedContract(long customerID) throws ServerArchipelException {
        return pdContract.customerHasBrandedContract(customerID);
    }

    @Override
    public void storeContractComponentsForEmblemTemplates(long contractID, boolean allowNonContractEmbTemp) throws ServerArchipelException {
        pdContract.updateContractForEmblemTemplate(contractID, allowNonContractEmbTemp);
    }

    @Override
    public int getCompliancyAttributeRuleForContractEmblemTemplate(long contractID) throws ServerArchipelException {
        return pdContract.getCompliancyAttributeRuleForContractEmblemTemplate(contractID);
    }

    @Override
    public ArrayList<ContractEmbTemp> getAvailableContractEmblemTemplates(long contractID) throws ServerArchipelException {
        return pdContractEmbTemp.getAvailableContractEmblemTemplates(contractID);
    }

    @Override
    public void storeContractComponentsForWearerFunctions(long contractID, boolean allowNonContractWearerFunction) throws ServerArchipelException {
        pdContract.updateContractForWearerFunctions(contractID, allowNonContractWearerFunction);
    }

    @Override
    public int getCompliancyAttributeRuleForContractWearerFunction(long contractID) throws ServerArchipelException {
        return pdContract.getCompliancyAttributeRuleForContractWearerFunction(contractID);
    }

    @Override
    public ArrayList<Product> getAvailableMerchandiseGarmentsForContract(long contractID) throws ServerArchipelException {
        // The contract's garment rent specification is read first and narrows the available
        // garments.
        int contractGarmentRentSpecification = pdContractComponentGrmCharges.getContractGarmentRentSpecification(contractID);
        return pdProduct.getAvailableMerchandiseGarmentsForContract(contractID, contractGarmentRentSpecification);
    }

    @Override
    public ArrayList<FinishingMethod> getAvailableFinishingMethodsForContractProduct(long contractID, long productID) throws ServerArchipelException {
        return pdFinishingMethod.getAvailableFinishingMethodsForContractProduct(contractID, productID);
    }


	public ArrayList<ContractWearerFunction> getAvailableContractWearerFunctions(long contractID) throws ServerArchipelException
	{
		return pdContractWearerFunction.getAvailableContractWearerFunctions(contractID);
	}

	@Override
	public boolean isInvoiceCommentFromContractAndIsEnforced(long customerId) throws ServerArchipelException
	{
		return pdContract.isInvoiceCommentFromContractAndIsEnforced(customerId);
	}

	@Override
	public boolean isStatementCommentFromContractAndIsEnforced(long customerId) throws ServerArchipelException
	{
		return pdContract.isStatementCommentFromContractAndIsEnforced(customerId);
	}

	@Override
	public ArrayList<ContractBrand> getContractBrandsForContract(long contractID) throws ServerArchipelException
	{
		return pdContractBrand.loadAll(contractID);
	}

	@Override
	public ArrayList<ContractEmbTempBrand> getAvailableContractEmblemTemplatesForBrand(long contractID, long brandID) throws ServerArchipelException
	{
		return pdContractEmbTempBrand.getAvailableContractEmblemTemplatesForBrand(contractID, brandID);
	}

	@Override
	public ArrayList<ContractWearerFuncBrand> getAvailableContractWearerFunctionsForBrand(long contractID, long brandID) throws ServerArchipelException
	{
		return pdContractWearerFuncBrand.getAvailableContractWearerFunctionsForBrand(contractID, brandID);
	}

	@Override
	public List<DTOContractCustomerForQuantityControl> getContractCustomersForQuantityControl(long contractID) throws ServerArchipelException
	{
		return pdContractCustomer.getContractCustomersForQuantityControl(contractID);
	}

	@Override
	public boolean hasAccessForUserGroup(long gpl_id, long userGrpId) throws ServerArchipelException
	{
		return pdPriceListPerCustomer.hasAccessForUserGroup(gpl_id, userGrpId);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void createContractComponentsForQuantityControl(ContractComponentQtyCtrl contractComponentQtyCtrl, List<DTOContractCustomerForQuantityControl> contractCustomersForQuantityControl)
			throws ServerArchipelException
	{
		// The component and the customers' quantity-control settings are saved together in one
		// committed call.
		pdContractComponentQtyCtrl.create(contractComponentQtyCtrl);
		pdContractCustomer.updateContractCustomersForQuantityControl(contractCustomersForQuantityControl);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void storeContractComponentsForQuantityControl(ContractComponentQtyCtrl contractComponentQtyCtrl, List<DTOContractCustomerForQuantityControl> contractCustomersForQuantityControl)
			throws ServerArchipelException
	{
		pdContractComponentQtyCtrl.store(contractComponentQtyCtrl);
		pdContractCustomer.updateContractCustomersForQuantityControl(contractCustomersForQuantityControl);
	}

	@Override
	public boolean getQtyControl(long customerID, long productID, long sizeDefinitionID, long finishigMethodID, int requiredQtyControlInt) throws ServerArchipelException
	{
		return pdContractComponentQtyCtrl.getQtyControl(customerID, productID, sizeDefinitionID, finishigMethodID, requiredQtyControlInt);
	}

	@Override
	public boolean getConsumptionPointQtyControl(long customerID) throws ServerArchipelException
	{
		return pdContractComponentQtyCtrl.getConsumptionPointQtyControl(customerID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateEmblemTemplateGroupForCompliancy(long customerID, long contractID) throws ServerArchipelException
	{
		ProcessAddCustomerToContract processAddCustomerToContract = Main.getBean(ProcessAddCustomerToContract.class);
		ContractCustomer cc = pdContractCustomer.getContractCustomer(customerID, contractID);
		// Uses the add-customer process only for emblem templates: initialised with placeholders
		// and true last, then run for the one contract customer.
		processAddCustomerToContract.initialize(null, new Contract(contractID), null, null, -1L, -1L, -1, null, -1, null, -1, null, 0, null, -1, null, true);
		processAddCustomerToContract.doProcessEmblemTemplates(cc);
	}

	@Override
	public ArrayList<DTOEDI_I_ContractPOHeader> getContractPOsAwaitingImport() throws ServerArchipelException
	{
		return pdEDI_I_ContractPO.getContractPOsAwaitingImport();
	}

	@Override
	public ArrayList<DTOEDI_I_ContractPOLine> getContractPOLinesAwaitingImport(String uspsOrderNumber) throws ServerArchipelException
	{
		return pdEDI_I_ContractPO.getContractPOLinessAwaitingImport(uspsOrderNumber);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deleteEDI_I_ContractPO(String uspsOrderNumber) throws ServerArchipelException
	{
		pdEDI_I_ContractPO.deleteEDI_I_ContractPO(uspsOrderNumber);
	}

	@Override
	public boolean isContractProductBrandless(long contractID, long productID, long finishingMethodID) throws ServerArchipelException
	{
		return pdContractProductBrand.isContractProductBrandless(contractID, productID, finishingMethodID);
	}

	@Override
	public ContractComponentQtyCtrl getContractComponentQtyControl(long contractID) throws ServerArchipelException
	{
		return pdContractComponentQtyCtrl.getContractComponentQtyControl(contractID);
	}

	@Override
	public boolean hasDefaultPriceForSelectedCurrency(int priceType, long currencyID) throws ServerArchipelException
	{
		return pdGeneralPriceList.hasDefaultPriceForSelectedCurrency(priceType, currencyID);
	}

	public int getAllowReturnToStockForContractProduct(long contractProductID) throws ServerArchipelException
	{
		return pdContractProductOrderDelivery.getAllowReturnToStockForContractProduct(contractProductID);
	}

	public boolean getGarmentLossForContractProduct(long contractProductID) throws ServerArchipelException
	{
		return pdContractProductBgProtection.getGarmentLossForContractProduct(contractProductID);
	}

	public boolean getGarmentMaintenanceForContractProduct(long contractProductID) throws ServerArchipelException
	{
		return pdContractProductBgProtection.getGarmentMaintenanceForContractProduct(contractProductID);
	}

	public boolean getMBYOForContractProduct(long contractProductID) throws ServerArchipelException
	{
		return pdContractProductBgProtection.getMBYOForContractProduct(contractProductID);
	}

	public boolean isMerchandiseBuyoutCharge(long customerID) throws ServerArchipelException
	{
		return pdProductListPerCustomer.isMerchandiseBuyoutCharge(customerID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateCompliancyRuleForEmblemTemplates(long contractID, int compliancyRule) throws ServerArchipelException
	{
		pdContractCompliancy.updateCompliancyRuleForEmblemTemplates(contractID, compliancyRule);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateCompliancyRuleForWearerFunctions(long contractID, int compliancyRule) throws ServerArchipelException
	{
		pdContractCompliancy.updateCompliancyRuleForWearerFunctions(contractID, compliancyRule);
	}

	@Override
	public boolean existCustomersUsingQM(long brandID) throws ServerArchipelException
	{
		return pdContractCustomerQM.existCustomersUsingQM(brandID);
	}

	@Override
	public double getRentProductPricePerContract(Contract contract, Product product, long finishingMethodID) throws ServerArchipelException
	{
		// returned when the contract has no rent price list
		double rentPrice = -999.0;
		PricesPDHelper pricesPDHelper = Main.getBean(PricesPDHelper.class);
		long contractProductID = -1;

		// A dummy entry for the contract and product is priced with size "*", the given finishing
		// method and billing method 3.
		ProductListPerCustomer plpc = contractService.createDummyPLPC(contract, product);
		plpc.setFinishingMethod(new FinishingMethod(finishingMethodID));
		long sizeDefinitionID = pdSizeDefinition.getSizeStarID();
		contractProductID = pdContractProduct.getContractProductForContractAndPLPC(contract.getID(), product.getID(), sizeDefinitionID, finishingMethodID);

		ContractProduct cp = new ContractProduct(contractProductID);
		plpc.setBillingMethod(3);

		Date date = new Date(System.currentTimeMillis());

		// The first rent list (type 2) among the contract's available price lists in its period is
		// used.
		List<ContractPriceList> contractList = pdContractPriceList.getAvailableContractPriceLists(contract.getID(), contract.getStartDate(), contract.getEndDate());
		ContractPriceList rentList = null;

		for (ContractPriceList cp1 : contractList)
		{
			if (cp1.getPriceType() == 2)
			{
				rentList = cp1;
				break;
			}
		}

		if (rentList != null)
		{
			// Example: lists of types 1 and 2 give the type 2 list's price; only type 1 keeps
			// -999.0.
			rentPrice = pricesPDHelper.getGeneralRentPriceForReleaseProduct(rentList, plpc, date, true, false);
		}

		return rentPrice;
	}

	@Override
	public ArrayList<StandardDeliveryLine> getAllStandardDeliveryLinesForContractProduct(long contractProductID, int tabNo, long qmGID) throws ServerArchipelException
	{
		return contractService.getAllStandardDeliveryLinesForContractProductAndTab(contractProductID, tabNo, qmGID);
	}


	@Override
	public java.util.ArrayList getAllProductContractFinishingMethods(long customerID, long productID, boolean onlyActive,
			boolean excludePhasedOut, long date) throws ServerArchipelException {
		// the finishing methods of the customer's product list lines of the product, on the date (today for none)
		Date day = date > 0 ? ABSUtil.fromLongToDate(date) : new Date(System.currentTimeMillis());
		// The SQL grows with the flags, and so do the date parameters: customer and product
		// always, two dates for onlyActive, one for excludePhasedOut; both flags give five.
		String sql = "select distinct FM.FINISHINGMETHOD_ID, FM.CODE from FINISHINGMETHOD FM, PRODUCTLISTPERCUSTOMER PLPC "
				+ "where PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ? and PLPC.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID"
				+ (onlyActive ? " and PLPC.DATEACTIVE <= ? and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE > ?)" : "")
				+ (excludePhasedOut ? " and not exists (select 1 from PRODUCTCONVERSION PC where PC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID "
						+ "and PC.SOURCEPRODUCT_ID = PLPC.PRODUCT_ID and PC.STARTDATE <= ?)" : "")
				+ " order by FM.CODE";
		java.util.ArrayList<FinishingMethod> methods = new java.util.ArrayList<FinishingMethod>();
		// The connection belongs to the transaction and is not closed here; only the statement and
		// result set are.
		try (java.sql.PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql)) {
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, productID);
			if (onlyActive) {
				stmt.setDate(index++, day);
				stmt.setDate(index++, day);
			}
			if (excludePhasedOut)
				stmt.setDate(index++, day);
			try (java.sql.ResultSet rs = stmt.executeQuery()) {
				while (rs.next())
					methods.add(new FinishingMethod(rs.getLong(1)));
			}
		} catch (java.sql.SQLException e) {
			// An SQL failure is handled and whatever was read so far is returned.
			ExceptionHandlerServer.handle(e);
		}
		// Only IDs were read; descriptions are filled here by loadInfo.
		for (FinishingMethod method : methods)
			pdFinishingMethod.loadInfo(method);
		return methods;
	}

	@Override
	public java.util.ArrayList getAllFinishingMethodsWithCOGPrice(long productID, long sizeID) throws ServerArchipelException {
		// The same as getAllFinMethodsWithCOGPrice.
		return getAllFinMethodsWithCOGPrice(productID, sizeID);
	}
}
