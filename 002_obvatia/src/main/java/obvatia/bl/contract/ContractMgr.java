package obvatia.bl.contract;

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

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ContractMgr
    extends GenericManager
    implements IContractMgr
{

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

    public PersistentObject getDefaultTransportArticle()
        throws ServerArchipelException
    {
        return pdTransportArticle.getDefaultTransportArticle();
    }


    /**
     * Checks the EAN within the weighing categories of one customer. wcpcID is passed so the
     * record being edited can be told apart from the others.
     */
    public boolean isEANWNumberUnique(long customerID,
        long wcpcID, long eanNumber)
        throws ServerArchipelException
    {
           return pdWeighingCategoryPerCustomer.isEANNumberUnique(customerID, wcpcID, eanNumber);
    }

    /**
     * Same check as above, but against the product list per customer, keyed by plpcID.
     */
    public boolean isEANPNumberUnique(long customerID,
        long plpcID, long eanNumber)
        throws ServerArchipelException
    {
           return pdProductListPerCustomer.isEANNumberUnique(customerID, plpcID, eanNumber);
    }
    
    /**
     * Checks the EAN against the contract product miscellaneous data of one contract, for the
     * given contract product.
     */
    public boolean isEANNumberUnique(long contractID,
        long contractProductID, long eanNumber)
        throws ServerArchipelException
    {
           return pdContractProductMiscellaneous.isEANNumberUnique(contractID, contractProductID, eanNumber);
    }
    
    /**
     * Checks the NAN the same way, but also takes the product id.
     */
    public boolean isNANNumberUnique(long contractID,
        long productID, long contractProductID, long nanNumber)
        throws ServerArchipelException
    {
           return pdContractProductMiscellaneous.isNANNumberUnique(contractID, productID, contractProductID, nanNumber);
    }



    /**
     * The delivery date arrives as a long and is converted to a SQL date before the lookup.
     */
    public WeighingCategory getResidentialWeighingCategory(long customerID, long deliveryDate)
        throws ServerArchipelException {
        return pdWeighingCategoryPerCustomer.getResidentialWeighingCategory(customerID,
                ABSUtil.fromLongToDate(deliveryDate));
    }

    /**
     * Overloads differ only in which business unit ids and flags are passed. Each one forwards to
     * the matching getCollectionByBU.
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
     * The start and end dates arrive as longs and are converted with ABSUtil before the check. The
     * extra where fields and values are passed through in the same order, so the two lists must
     * line up index by index.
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
	    	
		Date date = ABSUtil.fromLongToDate(ldate);
	    	WeighingCategoryPerCustomer weighingCategoryPerCustomer=null;
	    	weighingCategoryPerCustomer = pdWeighingCategoryPerCustomer.getWeighingCategoryPerCustomer(customerID, weighingCategoryID, date);
			
			// No customer-specific row is active on this date, so a transient record is built from
			// the two ids alone, with invoice method 3. It is returned so that price and discount
			// lookups still run against it; it is never stored here.
			if (weighingCategoryPerCustomer == null) {
				weighingCategoryPerCustomer = new WeighingCategoryPerCustomer();
				weighingCategoryPerCustomer.setCustomer(new Customer(customerID));
				weighingCategoryPerCustomer.setWeighingCategory(new WeighingCategory(weighingCategoryID));
				weighingCategoryPerCustomer.setInvoiceMethod(3);
			}
			
			// Price and discount are both looked up with type 5 for the same record and date, and
			// attached to it. When no customer row was found, the lookup works from the bare
			// customer and weighing category ids on the transient record.
			weighingCategoryPerCustomer.setCurrentPrice(5,
				Main.getBean(PricesPDHelper.class).findPrice(5, weighingCategoryPerCustomer, date));

			weighingCategoryPerCustomer.setCurrentDiscount(5,
				Main.getBean(PricesPDHelper.class).findDiscount(5, weighingCategoryPerCustomer, date));
			
			return weighingCategoryPerCustomer;		
	}

    public ArrayList getAllProductGroupPerCustomers(SelectionCriteria sc)
        throws ServerArchipelException {
        // Object caching is turned on for the rest of the current transaction before the
        // collection is read. Later lookups in the same transaction may be served from that cache.
        Transaction.startCaching(CacheManager.OBJECTS);

        return pdProductGroupPerCustomer.getCollection(sc);
    }



    /**
     * The final true limits the result to active product groups.
     */
    public ArrayList getAllActiveProductGroupsPerCustomer(long customerID, long languageID)
        throws ServerArchipelException {
        return pdProductGroupPerCustomer.getAllProductGroupsPerCustomer(customerID, languageID, true);
    }

    /**
     * Builds a key object holding only the customer and product group ids and lets load fill in
     * the rest. The same instance is returned whether or not a row matched.
     */
    public PersistentObject getProductGroupPerCustomer(long customer_id, long productgroup_id)
        throws ServerArchipelException {
        ProductGroupPerCustomer productGroupPerCustomer = new ProductGroupPerCustomer();
        productGroupPerCustomer.setCustomer(new Customer(customer_id));
        productGroupPerCustomer.setProductGroup(new ProductGroup(productgroup_id));
        pdProductGroupPerCustomer.load(productGroupPerCustomer);
        return productGroupPerCustomer;
    }

    /**
     * Commits on success. Returns the value produced by create.
     */
    @AbsTransactional(doCommit = true)
    public long addProductGroupPerCustomer(ProductGroupPerCustomer obj)
        throws ServerArchipelException {
        return pdProductGroupPerCustomer.create(obj);
    }


    /**
     * Commits on success.
     */
    @AbsTransactional(doCommit = true)
    public void updateProductGroupPerCustomer(ProductGroupPerCustomer obj)
        throws ServerArchipelException {
        pdProductGroupPerCustomer.store(obj);
    }

    /**
     * Commits on success. The active-line check and the removal run in the same transaction.
     */
    @AbsTransactional(doCommit = true)
    public void deleteProductGroupPerCustomer(long customer_id, long productgroup_id)
        throws ServerArchipelException {
        // Deletion is refused while any product list per customer lines are still active for this
        // customer and product group. With a count of 3, the message reads a newline, "3 ", and
        // then the localized "msgrecord_s_found_in" text. It is thrown as a WarningException, and
        // nothing is removed.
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

    /**
     * A webUserID of -1 disables web-user filtering. fromWeb is passed through unchanged.
     */
    public List<StandardDelivery> getAllStandardDeliverysPerCustomer(long customerID,
                                                                      boolean onlyActive, boolean activeDeps,
                                                                      long webUserID, int fromWeb)
    throws ServerArchipelException {
        // A web user id of -1 means no web-user filter. A given id is kept only when the user can
        // reach at least one of this customer's departments; a null or empty list resets it to -1,
        // so the query returns the customer's deliveries unfiltered rather than returning none.
        if (webUserID != -1L) {
            //-- first you need to check whether the web user has access to any of this customer's departments
            //-- if it has no access, then ignore the WebUser in the filtering
            ArrayList<Department> result = pdWEBUser.getAllDepartmentsForWEBUserAndCustomer(webUserID, customerID);
            if ((result == null) || result.isEmpty()) {
                webUserID = -1L;
            }
        }

        return pdStandardDelivery.getCollection(customerID, onlyActive, activeDeps, webUserID, fromWeb);
    }

    public ArrayList getDetailsAllStandardDeliverysPerCustomer(long customerID,
                                                               boolean onlyActive,
                                                               SelectionCriteria sc)
        throws ServerArchipelException
    {
        // Fixed arguments: active departments are not required, -1 means no web user filter, and
        // -1 is passed as the fromWeb flag. Filtering comes only from the selection criteria and
        // onlyActive.
        return pdStandardDelivery.dynamicGetCollection(customerID, onlyActive, false, -1L, -1, sc);
    }
}
