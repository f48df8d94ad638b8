package obvatia.bl.contract;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.contract.IPDCompliancyGroupAttributes;
import obvatia.dal.contract.IPDCompliancyTemplateLine;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractCompliancy;
import obvatia.dal.contract.IPDContractComponentGrmCharges;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractDiscountList;
import obvatia.dal.contract.IPDContractPriceList;
import obvatia.dal.contract.IPDContractProduct;
import obvatia.dal.contract.IPDContractProductBilling;
import obvatia.dal.customer.IPDGeneralBgProtectionPrice;
import obvatia.dal.customer.IPDGeneralDiscountList;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.dto.contract.DTOProductCompliancyStatus;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ContractMgr extends GenericManager implements IContractMgr {

    private transient IPDProductListPerCustomer pdProductListPerCustomer;
    private transient IPDGeneralPriceList pdGeneralPriceList;
    private transient IPDGeneralDiscountList pdGeneralDiscountList;
    private transient IPDPriceListPerCustomer pdPriceListPerCustomer;
    private transient IPDContract pdContract;

    private transient IPDContractPriceList pdContractPriceList;
    private transient IPDContractCustomer pdContractCustomer;
    private transient IPDContractCompliancy pdContractCompliancy;
    private transient IPDCompliancyTemplateLine pdCompliancyTemplateLine;
    private transient IPDContractDiscountList pdContractDiscountList;
    private transient IPDGeneralBgProtectionPrice pdGeneralBgProtectionPrice;
    private transient IPDCompliancyGroupAttributes pdCompliancyGroupAttributes;
    private transient IPDContractProductBilling pdContractProductBilling;
    private transient IPDContractProduct pdContractProduct;
    private transient IPDContractComponentGrmCharges pdContractComponentGrmCharges;

    private transient IPDRouteTransaction pdRouteTransaction;

    /**
     * Makes the contract's compliancy rows follow the template: rows whose attribute matches a
     * template line take that line's rule, and template lines with no matching row get a new row.
     * Last, the template ID is written to the contract.
     */
    @AbsTransactional(doCommit = true)
    public void applyCompliancyTemplateToContract(long contractID, long compliancyTemplateID) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("contract_id", 1, contractID, 9);
        // Every compliancy row of the contract is loaded once here. The same list is used both for
        // matching and for removal, so rows created in this call are not in it.
        ArrayList<ContractCompliancy> existingCCList = pdContractCompliancy.getCollection(sc);
        ArrayList<CompliancyTemplateLine> ctlList = pdCompliancyTemplateLine.loadAll(compliancyTemplateID);

        boolean contractCompliancyUpdatedOrAdded = false;
        // Every template line is compared with every existing row, so the cost is lines × rows.
        // For example, 20 lines and 30 rows give 600 attribute ID checks.
        for (Iterator<CompliancyTemplateLine> it = ctlList.iterator(); it.hasNext();) {
            CompliancyTemplateLine ctl = it.next();

            boolean ccFound = false;
            // The inner loop does not stop at the first match. If two existing rows share one
            // attribute ID, both get the rule and both are stored.
            for (Iterator<ContractCompliancy> it1 = existingCCList.iterator(); it1.hasNext();) {
                ContractCompliancy contractCompliancy = it1.next();
                // Attributes are matched by their primitive ID, not by object identity. A null
                // contract attribute on a row or a line fails here with a NullPointerException.
                if (contractCompliancy.getContractAttribute().getID() == ctl.getContractAttribute().getID()) {
                    contractCompliancy.setCompliancyRule(ctl.getCompliancyRule());
                    pdContractCompliancy.store(contractCompliancy);
                    ccFound = true;
                    // Set on every match, even when the rule stays the same. So any template line
                    // that matches an existing row counts as an update.
                    contractCompliancyUpdatedOrAdded = true;
                }
            }
            // When no existing row has this attribute, a new row is created. It points at the
            // contract through an object built from the ID alone.
            if (!ccFound) {
                ContractCompliancy cc = new ContractCompliancy();
                cc.setCompliancyRule(ctl.getCompliancyRule());
                cc.setContract(new Contract(contractID));
                cc.setContractAttribute(ctl.getContractAttribute());
                pdContractCompliancy.create(cc);
                // Creating a row also sets the flag. So any template with at least one line leaves
                // the flag true once the first loop ends.
                contractCompliancyUpdatedOrAdded = true;
            }
        }
        // Rows whose attribute is not in the template are removed only when the first loop changed
        // nothing. That can only happen when the template has no lines, and then no row can match,
        // so every existing row is removed.
        if (!contractCompliancyUpdatedOrAdded) {
            for (Iterator<ContractCompliancy> it1 = existingCCList.iterator(); it1.hasNext();) {
                ContractCompliancy contractCompliancy = it1.next();
                boolean ccFound = false;
                for (Iterator<CompliancyTemplateLine> it = ctlList.iterator(); it.hasNext();) {
                    CompliancyTemplateLine ctl = it.next();
                    // As above, the scan goes on after a match. The result is just whether any
                    // template line has this attribute.
                    if (contractCompliancy.getContractAttribute().getID() == ctl.getContractAttribute().getID()) {
                        ccFound = true;
                    }
                }
                if (!ccFound) {
                    pdContractCompliancy.remove(contractCompliancy.getID());
                }
            }
        }
        // The contract's template column is written on every path, including when no compliancy
        // row changed.
        pdContract.updateColumn("CONTRACT", "COMPLIANCYTEMPLATE_ID", contractID, Long.valueOf(compliancyTemplateID));
    }

    /**
     * The selection criteria go unchanged to the dynamic collection query for contract customers.
     */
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

    /**
     * Finds one general price effective on the given date. The long is turned into a SQL date
     * before the lookup.
     */
    @Override
    public GenericPrice findGeneralContractPrice(int priceType, GeneralPriceList priceList, PersistentObject po, long ldate) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        return Main.getBean(obvatia.dal.customer.PricesPDHelper.class).findGeneralPrice(priceType, priceList, po, date, true, false);
    }

    /**
     * Finds general prices in force from the given date up to the system's maximum date. The two
     * true flags are passed to the helper as they stand.
     */
    public ArrayList findGeneralPrice(int priceType, GeneralPriceList priceList, PersistentObject parentPO, long ldate) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        return Main.getBean(obvatia.dal.customer.PricesPDHelper.class).findGeneralPrice(priceType, priceList, parentPO, date, ABSUtil.getABSMaxDate(), true, true);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public ContractDiscountList saveAllGeneralContractDiscounts(int priceType, Contract contract, ArrayList discounts) throws ServerArchipelException {
        return pdContractDiscountList.createOrUpdateGeneralDiscountListForContract(priceType, contract, discounts);
    }

    /**
     * Finds one general discount effective on the given date for the given list and object.
     */
    @Override
    public GenericDiscount findGeneralContractDiscount(int priceType, GeneralDiscountList priceList, PersistentObject po, long ldate) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        return Main.getBean(obvatia.dal.customer.PricesPDHelper.class).findGeneralDiscount(priceType, priceList, po, date);
    }

    /**
     * The price lookup is reused for discounts, with the first flag false instead of true as in
     * findGeneralPrice. The range again runs from the given date to the maximum date.
     */
    @Override
    public ArrayList<GenericDiscount> findGeneralDiscount(int priceType, PersistentObject priceList, ProductListPerCustomer parentPO, long ldate) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        return Main.getBean(obvatia.dal.customer.PricesPDHelper.class).findGeneralPrice(priceType, priceList, parentPO, date, ABSUtil.getABSMaxDate(), false, true);
    }

    /**
     * Loads both discount lists for the contract. Any exception is only logged, not thrown, so
     * callers get null on failure and must check for it.
     */
    public ArrayList getContractDiscountLists(SelectionCriteria selectionCriteria, long contractID) throws ServerArchipelException {
        ArrayList discountLists = null;
        try {
            discountLists = pdGeneralDiscountList.loadBothDiscountlists(selectionCriteria, contractID);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        return discountLists;
    }

    /**
     * Deletes one general price or discount, depending on the boolean flag, and commits.
     */
    @AbsTransactional(doCommit = true)
    public void deleteGeneralPriceDiscount(int priceType, PersistentObject genericPriceDiscount, boolean price) throws ServerArchipelException {
        Main.getBean(obvatia.dal.customer.PricesPDHelper.class).deleteGeneralPriceDiscount(priceType, genericPriceDiscount, price);
    }

    /**
     * Returns all budget protection prices that match the criteria, as found by the prices helper.
     */
    public List<GenericPrice> getAllBudgetProtectionPriceForCustomer(SelectionCriteria sc) throws ServerArchipelException {
        return Main.getBean(obvatia.dal.customer.PricesPDHelper.class).getAllBudgetProtectionPriceForCustomer(sc);
    }

    /**
     * Returns the budget protection prices of one general price list, filtered by the criteria.
     */
    public List<GeneralBgProtectionPrice> getAllGeneralBgProtectionPrices(SelectionCriteria sc, long generalPriceListID) throws ServerArchipelException {
        return pdGeneralBgProtectionPrice.getInfoCollection(sc, generalPriceListID);
    }

    /**
     * The next four methods hand creation of special prices to the contract service, each in its
     * own committed transaction.
     */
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

    /**
     * Returns the size-based special prices linked to a parent price, for showing in a tooltip.
     */
    public ArrayList getGeneralSizeSpecialPricesForToolTip(int priceType, GenericPrice parentPrice) throws ServerArchipelException {
        return Main.getBean(obvatia.dal.customer.PricesPDHelper.class).getGeneralSizeSpecialPricesForToolTip(priceType, parentPrice);
    }

    /**
     * Sets one compliancy rule on every product of the contract for the attribute group named by
     * the table.
     */
    @AbsTransactional(doCommit = true)
    public void updateCompliancyRuleForAllContractProducts(long contractID, int compliancyRule, String groupAttributeTableName) throws ServerArchipelException {
        pdContractCompliancy.updateCompliancyRuleForAllContractProducts(contractID, compliancyRule, groupAttributeTableName);
    }

    /**
     * A null or empty list returns at once, so no store call and no data access happen for it.
     */
    @AbsTransactional(doCommit = true)
    public void saveAllCompliancyContractAttributes(ArrayList<CompliancyGroupAttributes> lines, long contractID) throws ServerArchipelException {
        if (lines == null || lines.size() == 0) {
            return;
        }
        pdCompliancyGroupAttributes.storeAll(contractID, lines);
    }

    /**
     * Loads the compliancy attributes of one numbered group under the given parent.
     */
    public ArrayList<CompliancyGroupAttributes> loadAllForAttributeGroup(long parentID, int groupNumber) throws ServerArchipelException {
        return pdCompliancyGroupAttributes.loadAllForAttributeGroup(parentID, groupNumber);
    }

    /**
     * Sets the compliancy rule used for pricing on every billing row of the contract's products.
     */
    @AbsTransactional(doCommit = true)
    public void updateCompliancyRulePricingForAllContractProducts(long contractID, int compliancyRule) throws ServerArchipelException {
        pdContractProductBilling.updateCompliancyRulePricingForAllContractProducts(contractID, compliancyRule);
    }

    /**
     * Loads both price lists that match the contract code and searches them for changes-per-week
     * prices up to the contract end date. The checkFreq and matchExactCustomerFrequency arguments
     * are not used; fixed flags true and false are passed instead.
     */
    @Override
    public ArrayList<GenericPrice> findContractChangesPerWeekPrices(long contractID, long contractEndDate, ProductListPerCustomer po, boolean checkFreq, boolean matchExactCustomerFrequency, String contractCode) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("code", 16, contractCode, 9);
        ArrayList contractPriceLists = pdGeneralPriceList.loadBothPricelists(sc, contractID);
        return Main.getBean(obvatia.dal.customer.PricesPDHelper.class).findContractChangesPerWeekPrices(contractPriceLists, po, ABSUtil.fromLongToDate(contractEndDate), true, false);
    }

    /**
     * The contract's existing price lists are loaded first, with empty criteria, so that
     * create-or-update can see them.
     */
    @AbsTransactional(doCommit = true)
    public ContractPriceList createOrUpdateGeneralBgProtectionPriceListForContract(int priceType, Contract contract, ArrayList<GeneralBgProtectionPrice> prices) throws ServerArchipelException {
        List<GeneralPriceList> contractPriceLists = getContractPriceLists(new SelectionCriteria(), contract.getID());
        return pdContractPriceList.createOrUpdateGeneralBgProtectionPriceListForContract(priceType, contract, prices, contractPriceLists);
    }

    /**
     * Finds the contract's general budget protection price for the product and price component on
     * the given date.
     */
    public GenericPrice findContractGeneralBudgetProtectionPrice(long contractID, ProductListPerCustomer plpc, int priceComponent, long longDate) throws ServerArchipelException {
        return pdGeneralBgProtectionPrice.findContractGeneralBudgetProtectionPrice(contractID, plpc, priceComponent, ABSUtil.fromLongToDate(longDate));
    }

    /**
     * Returns all of the contract's general budget protection prices for the product and price
     * component, with no date filter.
     */
    public ArrayList<GenericPrice> getAllGeneralBgProtectionPricesForContractProduct(long contractID, ProductListPerCustomer plpc, int priceComponent) throws ServerArchipelException {
        return pdGeneralBgProtectionPrice.getAllGeneralBgProtectionPricesForContractProduct(contractID, plpc, priceComponent);
    }

    /**
     * Returns the compliancy value stored for the contract attribute with this name.
     */
    public int getContractCompliancyForContractAttributeName(long contractID, String attributeName) throws ServerArchipelException {
        return pdContractCompliancy.getContractCompliancyForContractAttributeName(contractID, attributeName);
    }

    /**
     * The image-care and insurance price lookups for a contract product are handed to the contract
     * service.
     */
    @Override
    public ArrayList getAllGeneralImageCarePricesForContractProduct(ProductListPerCustomer plpc, long contractID) throws ServerArchipelException {
        return contractService.getAllGeneralImageCarePricesForContractProduct(plpc, contractID);
    }

    @Override
    public GenericPrice findGenericInsurancePriceForContractProduct(ProductListPerCustomer plpc, long contractID) throws ServerArchipelException {
        return contractService.findGenericInsurancePriceForContractProduct(plpc, contractID);
    }



    /**
     * The compliancy getters below only pass through to the data layer or the contract service; no
     * filtering happens here.
     */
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

    /**
     * Loads the extra billing data of a contract product. The flag controls whether a missing row
     * is logged.
     */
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

    /**
     * A customer product list counts as linked only when an enforced common compliancy exists for
     * it.
     */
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

    /**
     * Reports whether the contract uses size surcharge pricing on its component charges.
     */
    @Override
    public boolean isContractProdSizeSurchargePricing(long contractID) throws ServerArchipelException {
        return pdContractComponentGrmCharges.isContractProdSizeSurchargePricing(contractID);
    }

    /**
     * The next three lookups return contract descriptive data found through a product or a
     * customer product list ID.
     */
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

    /**
     * Updates the contract adjustment transactions for one route transaction from the check-in
     * screen, and commits.
     */
    @AbsTransactional(doCommit = true)
    @Override
    public void updateContractAdjustmentsTransactionsForCheckInScreen(RouteTransaction routetransaction) throws ServerArchipelException {
        pdRouteTransaction.updateContractAdjustmentsTransactionsForCheckInScreen(routetransaction);
    }

    /**
     * The check-in delivery screen runs the ordinary check-in update first and then the
     * same-department update, both in one committed transaction.
     */
    @AbsTransactional(doCommit = true)
    @Override
    public void updateContractAdjustmentsTransactionsForCheckInDeliveryScreen(RouteTransaction routetransaction) throws ServerArchipelException {
        pdRouteTransaction.updateContractAdjustmentsTransactionsForCheckInScreen(routetransaction);
        pdRouteTransaction.updateContractAdjustmentsTransactionsForCheckInScreenOnSameDepartment(routetransaction);
    }

    /**
     * All updates share one transaction. If any item throws, the updates after it are not run.
     */
    @AbsTransactional(doCommit = true)
    @Override
    public void updateAllContractAdjustmentsTransactionsForCheckInScreen(ArrayList<RouteTransaction> routeTransactionList) throws ServerArchipelException {
        for (RouteTransaction rt : routeTransactionList) {
            pdRouteTransaction.updateContractAdjustmentsTransactionsForCheckInScreen(rt);
        }
    }

    /**
     * Returns the editable flags that control contract adjustment at route check-in, read from the
     * contract, the customer product list or the product list as the method name says.
     */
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

}
