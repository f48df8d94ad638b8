package obvatia.bl.contract;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.FreeOfChargeAdjustment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.contract.IPDCompliancyTemplateLine;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractComponentGrmCharges;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractCustomerBrand;
import obvatia.dal.contract.IPDContractCustomerQM;
import obvatia.dal.contract.IPDContractEmbTemp;
import obvatia.dal.contract.IPDContractPrimaryToSecLink;
import obvatia.dal.contract.IPDContractProduct;
import obvatia.dal.contract.IPDContractProductBrand;
import obvatia.dal.contract.IPDContractProductPLPC;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDFreeOfChargeAdjustment;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProduct;
import obvatia.dto.contract.DTOCompliancyProductAttributes;
import obvatia.dto.contract.DTOContractPOMonitor;
import obvatia.dto.contract.DTOContractPONumber;
import obvatia.dto.contract.DTOContractProductPLPC;
import obvatia.dto.contract.DTOContractPurchaseOrderUsage;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * A service class which operates on Contract entities. It is used
 * as a helper class, grouping together all the functions necessary for managing
 * the Contracts.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ContractMgr extends GenericManager implements IContractMgr {

    
    private transient IPDCustomer pdCustomer;
    private transient IPDProduct pdProduct;
    
    private transient IPDFinishingMethod pdFinishingMethod;
    private transient IPDFreeOfChargeAdjustment pdFreeOfChargeAdjustment;
    private transient IPDContract pdContract;
    private transient IPDContractCustomer pdContractCustomer;
    private transient IPDContractPurchaseOrder pdContractPurchaseOrder;
    private transient IPDCompliancyTemplateLine pdCompliancyTemplateLine;
    private transient IPDContractProduct pdContractProduct;
    private transient IPDContractProductPLPC pdContractProductPLPC;
    private transient IPDContractComponentGrmCharges pdContractComponentGrmCharges;
    private transient IPDRouteTransaction pdRouteTransaction;
    private transient IPDContractPrimaryToSecLink pdContractPrimaryToSecLink;
    private transient IPDInvoiceLine pdInvoiceLine;
    private transient IPDContractProductBrand pdContractProductBrand;
    private transient IPDContractCustomerBrand pdContractCustomerBrand;
    private transient IPDContractEmbTemp pdContractEmbTemp;
    private transient IPDContractCustomerQM pdContractCustomerQM;

    @Override
    public boolean getNonContractSuggestedRulesForTemplate(long templateID) throws ServerArchipelException {
        return pdCompliancyTemplateLine.getNonContractSuggestedRulesForTemplate(templateID);
    }
    
    @Override
    @AbsTransactional(doCommit = true, throwToCaller = {ContractProductValidationException.class})
    public void releaseContractProduct(long contractproductID) throws ServerArchipelException, ContractProductValidationException {
        contractService.releaseContractProduct(contractproductID);
    }

    @Override
    @AbsTransactional(doCommit=true)
    public void terminateContractProduct(long contractProductID) throws ServerArchipelException {
        // The end date of the contract product is updated and committed straight away, without the
        // validation done by releaseContractProduct.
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
        // A single customer is wrapped in a one-element list so it can use the same process as
        // processAddCustomersToContract; brand is null, both emblem-template and wearer-function
        // options are passed as 1 with no ID lists, and the final flag is false.
        processAddCustomerToContract.initialize(pl, contract, Arrays.asList(new ContractCustomer[]{new ContractCustomer(customer)}), null, dfStartDateLong, dfEndDateLong, rbCopyPOSelected, contractPurchaseOrders, rbCopyPriceListSelected, contractPriceLists, rbCopyProductSelected, contractProductIDs, 1, null, 1, null, false);
        processAddCustomerToContract.doProcess();        
    }
    
    @Override
    public void processAddCustomersToContract(CallbackObject pl, Contract contract, List<ContractCustomer> contractCustomers, ContractBrand contractBrand, long dfStartDateLong, long dfEndDateLong,
            int rbCopyPOSelected, ArrayList<ContractPurchaseOrder> contractPurchaseOrders, int rbCopyPriceListSelected, ArrayList<ContractPriceList> contractPriceLists,
            int rbCopyProductSelected, ArrayList<Long> contractProductIDs, int rbCopyEmblemTemplatesSelected, List<Long> contractEmblemTemplatesIDs,
            int rbContractWearerFunctions, ArrayList<ContractWearerFunction> selectedContractWearerFunctions) throws ServerArchipelException {
        ProcessAddCustomerToContract processAddCustomerToContract = Main.getBean(ProcessAddCustomerToContract.class);
        // The final false flag matches the single-customer overload, so both entry points
        // initialise the process the same way apart from the lists supplied.
        processAddCustomerToContract.initialize(pl, contract, contractCustomers, contractBrand, dfStartDateLong, dfEndDateLong, rbCopyPOSelected, contractPurchaseOrders, rbCopyPriceListSelected, contractPriceLists,
                rbCopyProductSelected, contractProductIDs, rbCopyEmblemTemplatesSelected, contractEmblemTemplatesIDs, rbContractWearerFunctions, selectedContractWearerFunctions, false);
        processAddCustomerToContract.doProcess();
    }
    
    @Override
    public void processAddProductsToContract(CallbackObject pl, Contract contract, boolean cbCopyPrices, int rbCopyProductSelected, ArrayList<Long> contractProductIDs) throws ServerArchipelException {
        ProcessAddPLPCToContract processAddPLPCToContract = Main.getBean(ProcessAddPLPCToContract.class);
        
        processAddPLPCToContract.initialize(pl,contract,cbCopyPrices,rbCopyProductSelected,contractProductIDs);
        processAddPLPCToContract.doProcess();
    }
    
    @Override
    public void processAddProductToCustomers(CallbackObject pl, ContractProduct contractProduct, List<ContractCustomer> contractCustomers) throws ServerArchipelException {
        ABSResourceBundle res = getResourceBundle("ContractComponents_Res");
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
        try {
            proxyPL.startProcess();
            proxyPL.setNoOfUnitsBar(contractCustomers.size());
            ProcessAddCustomerToContract processAddCustomerToContract = Main.getBean(ProcessAddCustomerToContract.class);
            // Settings are read once on the shared process bean before the loop, because the same
            // instance is passed to addProductToOneCustomer for each customer.
            processAddCustomerToContract.readSystemSettingsAndModules();
            proxyPL.setMessage(res.getString("msgAddingContractProduct") +" "+ contractProduct.getProduct().getCode());
            // The product parts are read once for this single contract product and reused for
            // every customer, rather than queried again inside the loop.
            Map<ContractProduct, List<ContractProduct>> contractProductParts = pdContractProduct.getContractProductsForCopyPLPC(contractProduct.getContract().getID(), contractProduct.getStartDate(), contractProduct.getEndDate(), Arrays.asList(new Long[]{contractProduct.getID()}), false, -1L);
            for (ContractCustomer contractCustomer : contractCustomers) {
                try {
                    pdCustomer.loadInfo(contractCustomer.getCustomer());
                    //add the product in the contract for the customer
                    self(this).addProductToOneCustomer(contractProduct, res, proxyPL, processAddCustomerToContract, contractProductParts, contractCustomer);
                } catch(Exception e) {
                    proxyPL.setErrorMessage(e.getMessage());
                    ExceptionHandlerServer.handleWithLogOnly(e, "Error");
                }
                // The bar advances for failed customers too, so it reaches the unit count set from
                // contractCustomers.size() whether or not each addition succeeded.
                proxyPL.incrementBar();
            }            
        } catch (ProcessCancelledException e) {                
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

    /**
     * Each call commits in its own new transaction, so one customer can fail without rolling back
     * the others; this only takes effect when the call comes through the proxy.
     */
    @AbsTransactional(propagation=AbsPropagation.REQUIRES_NEW, doCommit=true)
    public void addProductToOneCustomer(ContractProduct contractProduct, ABSResourceBundle res, ProxyCallbackProgressListener proxyPL, ProcessAddCustomerToContract processAddCustomerToContract
            , Map<ContractProduct, List<ContractProduct>> contractProductParts, ContractCustomer contractCustomer) throws ServerArchipelException {
        proxyPL.setMessage(res.getString("msgCustomer") +" "+ contractCustomer.getCustomer().getNumber());
        // The map was built for this one product, so this lookup uses the same ContractProduct key
        // that was passed when the map was created.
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
        Date adjDate = pdFreeOfChargeAdjustment.getExpirationDateOfReferenceContract(ABSUtil.fromLongToDate(beforeDate), plpdID);
        // A null date means no reference contract was found before beforeDate for this PLPC.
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
        ArrayList<DTOContractPONumber> linkedContractPOs = pdContractPurchaseOrder.getAllCPOsLinkedToInvoice(invoiceHeaderID);
        linkedContractPOs = contractService.filteredLinkedContractPOs(linkedContractPOs, customerID, lInvoiceDate);
        // entry for the invoice lines that have no purchase order attached
        DTOContractPONumber blankPO = new DTOContractPONumber();
        // Long.MAX_VALUE is used as the ID so this synthetic entry for unattached invoice lines
        // cannot collide with a real purchase order ID; callers that look up or sort by ID will
        // see it as a separate, last-ranked row.
        blankPO.setID(Long.MAX_VALUE);
        blankPO.setInvoiceNumber(String.valueOf(invoiceNumber));
        blankPO.setInvoiceDate(ABSUtil.fromLongToDate(lInvoiceDate));
        blankPO.setInvoicedValue(pdInvoiceLine.getAmountOfInvoiceLinesWithNoAttachedPO(invoiceHeaderID));
        // The blank entry is always appended after filtering, so the result is never empty even
        // when no purchase order is linked; its invoiced value is the total of the invoice lines
        // that have no purchase order.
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

    /**
     * No doCommit annotation is set here, unlike the other store methods, so the commit follows
     * the class-level transactional default.
     */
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

    /**
     * As with the emblem-template variant, only the class-level transactional default applies to
     * this update.
     */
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
        // The garment rent specification for the contract is read first because it filters which
        // merchandise garments are offered.
        int contractGarmentRentSpecification = pdContractComponentGrmCharges.getContractGarmentRentSpecification(contractID);
        return pdProduct.getAvailableMerchandiseGarmentsForContract(contractID, contractGarmentRentSpecification);
    }

    @Override
    public ArrayList<FinishingMethod> getAvailableFinishingMethodsForContractProduct(long contractID, long productID) throws ServerArchipelException {
        return pdFinishingMethod.getAvailableFinishingMethodsForContractProduct(contractID, productID);
    }
}
