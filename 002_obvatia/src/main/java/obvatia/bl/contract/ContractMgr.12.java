package obvatia.bl.contract;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.dal.AbsTransactional;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractBrand;
import obvatia.dal.contract.IPDContractCompliancy;
import obvatia.dal.contract.IPDContractComponentQtyCtrl;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractCustomerQM;
import obvatia.dal.contract.IPDContractEmbTempBrand;
import obvatia.dal.contract.IPDContractPriceList;
import obvatia.dal.contract.IPDContractProduct;
import obvatia.dal.contract.IPDContractProductBgProtection;
import obvatia.dal.contract.IPDContractProductBrand;
import obvatia.dal.contract.IPDContractProductOrderDelivery;
import obvatia.dal.contract.IPDContractWearerFuncBrand;
import obvatia.dal.contract.IPDContractWearerFunction;
import obvatia.dal.contract.IPDEDI_I_ContractPO;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dto.contract.DTOContractCustomerForQuantityControl;
import obvatia.dto.contract.DTOEDI_I_ContractPOHeader;
import obvatia.dto.contract.DTOEDI_I_ContractPOLine;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ContractMgr extends GenericManager implements IContractMgr
{
	/**
	 * Delegates are transient, so they are not written when the manager is serialized and must be
	 * supplied again afterwards.
	 */
	private transient IPDProductListPerCustomer pdProductListPerCustomer;
	private transient IPDSizeDefinition pdSizeDefinition;
	private transient IPDPriceListPerCustomer pdPriceListPerCustomer;
	private transient IPDContract pdContract;
	private transient IPDContractPriceList pdContractPriceList;
	private transient IPDContractCustomer pdContractCustomer;
	private transient IPDContractCompliancy pdContractCompliancy;
	private transient IPDContractProduct pdContractProduct;
	private transient IPDContractProductBrand pdContractProductBrand;
	private transient IPDContractWearerFunction pdContractWearerFunction;
	private transient IPDContractBrand pdContractBrand;
	private transient IPDContractEmbTempBrand pdContractEmbTempBrand;
	private transient IPDContractWearerFuncBrand pdContractWearerFuncBrand;
	private transient IPDContractComponentQtyCtrl pdContractComponentQtyCtrl;
	private transient IPDEDI_I_ContractPO pdEDI_I_ContractPO;
	private transient IPDContractProductOrderDelivery pdContractProductOrderDelivery;
	private transient IPDContractProductBgProtection pdContractProductBgProtection;
	private transient IPDContractCustomerQM pdContractCustomerQM;
	private transient IPDGeneralPriceList pdGeneralPriceList;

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
		// The quantity-control record is created before the customer flags are updated. Both calls
		// run in one committing transaction, so a failure in the second call leaves neither change
		// committed.
		pdContractComponentQtyCtrl.create(contractComponentQtyCtrl);
		pdContractCustomer.updateContractCustomersForQuantityControl(contractCustomersForQuantityControl);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void storeContractComponentsForQuantityControl(ContractComponentQtyCtrl contractComponentQtyCtrl, List<DTOContractCustomerForQuantityControl> contractCustomersForQuantityControl)
			throws ServerArchipelException
	{
		// Same order and single commit as the create path, but stores an existing quantity-control
		// record instead of inserting one.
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
		// The process is fetched from the Spring context for each call rather than injected, so
		// each run gets the bean the context provides.
		ProcessAddCustomerToContract processAddCustomerToContract = Main.getBean(ProcessAddCustomerToContract.class);
		ContractCustomer cc = pdContractCustomer.getContractCustomer(customerID, contractID);
		// Only the contract is given. The -1, 0 and null values leave every other setting unset,
		// and the final true is passed through as-is. Only the emblem template step is run
		// afterwards.
		processAddCustomerToContract.initialize(null, new Contract(contractID), null, null, -1L, -1L, -1, null, -1, null, -1, null, 0, null, -1, null, true);
		// The contract customer is passed exactly as loaded; a missing pairing of customer and
		// contract is not checked here.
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
		// The delegate method name has a doubled "s" and must be called by that exact name.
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

	/**
	 * Price lookups use a temporary customer product list built from the contract and product, not
	 * a stored one. The result is -999.0 when no rent price list applies.
	 */
	@Override
	public double getRentProductPricePerContract(Contract contract, Product product, long finishingMethodID) throws ServerArchipelException
	{
		// returned when the contract has no rent price list
		double rentPrice = -999.0;
		PricesPDHelper pricesPDHelper = Main.getBean(PricesPDHelper.class);
		long contractProductID = -1;

		ProductListPerCustomer plpc = contractService.createDummyPLPC(contract, product);
		plpc.setFinishingMethod(new FinishingMethod(finishingMethodID));
		// The lookup uses the size definition returned by getSizeStarID, so the price is not tied
		// to one specific size.
		long sizeDefinitionID = pdSizeDefinition.getSizeStarID();
		// The contract product ID is looked up here, but the price calculation below uses only the
		// product list and the rent price list.
		contractProductID = pdContractProduct.getContractProductForContractAndPLPC(contract.getID(), product.getID(), sizeDefinitionID, finishingMethodID);

		ContractProduct cp = new ContractProduct(contractProductID);
		// Billing method 3 is set on the temporary product list before it is passed to the price
		// helper.
		plpc.setBillingMethod(3);

		// Prices are evaluated as of today's date, while the price lists below are filtered by the
		// contract's start and end dates. A list valid in that range may therefore still give no
		// price for today.
		Date date = new Date(System.currentTimeMillis());

		List<ContractPriceList> contractList = pdContractPriceList.getAvailableContractPriceLists(contract.getID(), contract.getStartDate(), contract.getEndDate());
		ContractPriceList rentList = null;

		// Only the first list with price type 2 is used. If several lists have that type, the
		// order returned by getAvailableContractPriceLists decides which one applies.
		for (ContractPriceList cp1 : contractList)
		{
			if (cp1.getPriceType() == 2)
			{
				rentList = cp1;
				break;
			}
		}

		// If no type 2 list exists, the -999.0 set above is returned unchanged and no price lookup
		// is made.
		if (rentList != null)
		{
			rentPrice = pricesPDHelper.getGeneralRentPriceForReleaseProduct(rentList, plpc, date, true, false);
		}

		return rentPrice;
	}

	@Override
	public ArrayList<StandardDeliveryLine> getAllStandardDeliveryLinesForContractProduct(long contractProductID, int tabNo, long qmGID) throws ServerArchipelException
	{
		return contractService.getAllStandardDeliveryLinesForContractProductAndTab(contractProductID, tabNo, qmGID);
	}
}
