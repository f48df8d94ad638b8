package obvatia.dal.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerMinResValueAmount;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractEmbTemp;
import obvatia.bl.contract.ContractEmbTempLine;
import obvatia.bl.contract.ContractEmbTempLinePrice;
import obvatia.bl.contract.ContractEmbTempPrice;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRentDiscount;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.CustomerWashDiscount;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.DiscountListPerCustomer;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralSpecSizeChargePrice;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.bl.garment.EmblemTemplatePrice;
import obvatia.bl.product.PriceTypeBySSChargeSpecialSize;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.ProductService;
import obvatia.bl.product.SizeBillGroupPerProdGroup;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.scan.IssueHistory;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractEmbTempLinePrice;
import obvatia.dal.contract.IPDContractEmbTempPrice;
import obvatia.dal.contract.IPDContractPriceList;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.product.IPDSizeBillGroupPerProdGroup;
import obvatia.dal.product.IPDSizeBillingGroup;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PricesPDHelper implements IPricesPDHelper, MethodObject {

	private IPDGeneralPriceList pdGeneralPriceList;

	private IPDCustomerRentPrice pdCustomerRentPrice;

	private IPDCustomerReplacementPrice pdCustomerReplacementPrice;
	
	private IPDCustomerSalesPrice pdCustomerSalesPrice;

	private IPDContract pdContract;

	private IPDCustomer pdCustomer;

	private IPDSizeBillingGroup pdSizeBillingGroup;

	private IPDProductGroup pdProductGroup;

	private IPDSizeBillGroupPerProdGroup pdSizeBillGroupPerProdGroup;

	private IPDContractEmbTempPrice pdContractEmbTempPrice;

	private IPDContractEmbTempLinePrice pdContractEmbTempLinePrice; 

	private boolean hasChargeSpecialSize;

	protected ProductService productService;

	private  IPDContractPriceList pdContractPriceList;

	// For rent prices only//
	private GenericPrice findGeneralSpecialSizeChargeRentPrice(
			GeneralPriceList generalPriceList, IssueHistory ih, Date date) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		int idx;

		try {
			sqlStatement = " "
					+ "select GENERALSPECSIZECHARGEPRICE_ID, GENERALPRICELIST_ID, TIMESTAMP, SYSTEMUSER_ID, PRICE, STARTDATE "
					+ " from GENERALSPECSIZECHARGEPRICE "
					+ " where GENERALPRICELIST_ID = ? "
					+ " and PRODUCT_ID = ? and SIZEDEFINITION_ID =? "
					+ " and STARTDATE <= ? order by STARTDATE desc";
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setLong(idx++, generalPriceList.getID());
			stmt.setLong(idx++, ih.getProduct().getID());
			stmt.setLong(idx++, ih.getSizeDefinition().getID());
			stmt.setDate(idx++, date);

			rs = stmt.executeQuery();
			// No row means no special-size charge applies on this date, and the caller gets null
			// rather than an exception.
			if (!rs.next())
				return null;

			// Product and size are taken from ih, not read back, because the query has already
			// filtered on exactly those IDs. Column 2 is selected but never read.
			GeneralSpecSizeChargePrice grp = new GeneralSpecSizeChargePrice(rs.getLong(1));
			grp.setGeneralPriceList(generalPriceList);
			grp.setProduct(ih.getProduct());
			grp.setSizeDefinition(ih.getSizeDefinition());
			grp.setTimestamp(rs.getTimestamp(3));
			grp.setSystemUserID(rs.getLong(4));
			grp.setPrice(rs.getDouble(5));
			grp.setStartDate(rs.getDate(6));
			return (GenericPrice) (Object) grp;

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Closes the result set and statement on every path, including the early null return.
			// The connection stays open because it belongs to the current Transaction.
			DbUtils.close(rs, stmt);
		}

		return null;
	}

	// ////search methods//

	@Override
	public GenericDiscount findGeneralDiscount(int priceType,
			GeneralDiscountList priceList, PersistentObject po, Date date)
					throws ServerArchipelException {

		// Price type 2 is rent, 1 is wash and 5 is weight, as shown by the finder each one calls.
		// Any other type returns null, and po must be the matching type or the cast throws
		// ClassCastException.
		switch (priceType) {
		case 2:
			return (GenericDiscount) findGeneralRentPriceDiscount(priceList, (ProductListPerCustomer) po, date, false, true, false);
		case 1:
			return (GenericDiscount) findGeneralWashPriceDiscount(priceList, (ProductListPerCustomer) po, date, false);
		case 5:
			return (GenericDiscount) findGeneralWeightPriceDiscount(priceList, (WeighingCategoryPerCustomer) po, date, false);
		default:
			return null;
		}
	}

	/**
	 * @return customer-specific or general discount
	 */
	@Override
	public GenericDiscount findDiscount(int priceType, PersistentObject po,
			Date date) throws ServerArchipelException {

		// This check runs before the casts below, so a price type that does not apply, or a po
		// without the data it needs, returns null instead of failing a cast.
		if (!isPriceApplicable(priceType, po))
			return null;

		Customer customer = null;

		// For weight discounts the customer comes from the weighing category. For the others a
		// bare Customer is built from the ID alone, with no load, so that branch never yields
		// null.
		if (priceType == 5)
			customer = ((WeighingCategoryPerCustomer) po).getCustomer();
		else
			customer = new Customer(((ProductListPerCustomer) po).getCustomerID());

		if (customer == null)
			return null;

		ArrayList discountLists = getAllActivePriceLists(customer, priceType, date, false);
		return findDiscount(priceType, discountLists, po, date);
	}

	@Override
	public GenericDiscount findDiscount(int priceType, ArrayList discountLists, PersistentObject po, Date date) throws ServerArchipelException {
		// Delegates with checkPriceApplicable set to true, so callers using this overload always
		// get the applicability check.
		return findDiscount(priceType, discountLists, po, date, true);
	}
	/**
	 * check for customer-specific and general discounts
	 * @throws ServerArchipelException
	 */
	@Override
	public GenericDiscount findDiscount(int priceType, ArrayList discountLists, PersistentObject po, Date date, boolean checkPriceApplicable) throws ServerArchipelException {

		// check if specified price type is valid and data required is available
		if (checkPriceApplicable && !isPriceApplicable(priceType, po))
			return null;

		// check if not empty
		if ((discountLists == null) || (discountLists.size() == 0))
			return null;

		// The first list in iteration order that yields a discount wins, so the caller must pass
		// the lists sorted by priority. The winning list's priority is copied onto the discount
		// that is returned.
		Iterator it = discountLists.iterator();
		
		/*
		 * The list should be sorted by priorities
		 */
		while (it.hasNext()) {
			DiscountListPerCustomer discountListPerCustomer = (DiscountListPerCustomer) it.next();
			GenericDiscount discount = null;

			// An entry with no general discount list stands for the customer's own discounts, so
			// those are searched instead of a general list.
			if (discountListPerCustomer.getGeneralDiscountList() == null)
				discount = findCustomerDiscount(priceType, po, date);
			else
				discount = findGeneralDiscount(priceType, discountListPerCustomer.getGeneralDiscountList(), po, date);

			if (discount != null) {
				discount.setPriority(discountListPerCustomer.getPriority());
				return discount;
			}
		}
		return null;
	}

	// ////Saving methods//

	@Override
	public void saveAllCustomerPrices(int priceType, PersistentObject parent, ArrayList prices) throws ServerArchipelException {
		// Delegates with contractPrices set to false, so the prices are always saved through the
		// delegate for their price type.
		saveAllCustomerPrices(priceType, parent, prices, false);
	}
	
	/**
	 * Saves the prices of the parent; with contractPrices set, prices of a contract
	 * emblem template (line) are saved through the contract's price list where needed.
	 */
	@Override
	public void saveAllCustomerPrices(int priceType, PersistentObject parent, ArrayList prices, boolean contractPrices) throws ServerArchipelException {
		if ((prices == null) || prices.isEmpty())
			return;

		// The delegate may be null for some price types. The loop below then still links each
		// price to its parent but persists nothing.
		IPersistenceDelegate pd = getPricePDForType(priceType);
		GenericPrice gp = null;

		if(contractPrices){
			if(parent instanceof ContractEmbTemp){
				pd = pdContractEmbTempPrice;
			}
			if(parent instanceof ContractEmbTempLine) {
				// A type 7 price on an emblem template line with no product is kept as a line
				// price. Any other line price is written into the contract's general price list
				// instead, and the method returns early, so the per-price loop never runs.
				if(priceType == 7  &&  ((ContractEmbTempLine) parent).getProduct() == null)
					pd = pdContractEmbTempLinePrice;
				else {
					long contractID = ((ContractEmbTempLine) parent).getContractEmbTemp().getContractID();
					Contract  contract = new Contract (contractID);
					// The contract is loaded first because saveAllGeneralContractPrices reads its
					// code, currency, user group and dates when it has to create a new price list.
					pdContract.loadInfo(contract);
					saveAllGeneralContractPrices(priceType, contract, prices);
					return;
				}	
			}
		}

		Iterator it = prices.iterator();
		while (it.hasNext()) {
			gp = (GenericPrice) it.next();
			// Each price is linked to the parent before it is persisted, so new rows carry the
			// parent reference. A parent of the wrong type makes the cast throw.
			if (gp instanceof CustomerRentPrice)
				((CustomerRentPrice) gp).setProductListPerCustomer((ProductListPerCustomer) parent);
			if (gp instanceof CustomerWashPrice)
				((CustomerWashPrice) gp).setProductListPerCustomer((ProductListPerCustomer) parent);
			if(gp instanceof EmblemTemplateLinePrice)
				((EmblemTemplateLinePrice) gp).setEmblemTemplateLine((EmblemTemplateLine)parent);
			if((Object) gp instanceof EmblemTemplatePrice)
				((EmblemTemplatePrice) (Object) gp).setEmblemTemplate((EmblemTemplate)parent);
			if (gp instanceof CustomerMinResValueAmount)
				((CustomerMinResValueAmount) gp).setProductListPerCustomer((ProductListPerCustomer) parent);
			if(gp instanceof ContractEmbTempPrice)
				((ContractEmbTempPrice) gp).setContractEmbTemp((ContractEmbTemp) parent);
			if(gp instanceof ContractEmbTempLinePrice)
				((ContractEmbTempLinePrice) gp).setContractEmbTempLine((ContractEmbTempLine) parent);

			if (pd != null) {
				// The DB flag decides the action: 'I' creates, 'U' stores and 'D' removes by ID.
				// Any other flag is skipped without any change.
				switch (gp.getDbFlag()) {
				case 'I':
					if(parent instanceof ProductListPerCustomer) {
						// The size billing group must be set before create, so that the stored row
						// carries it. Special-size copies are then created from this
						// already-created base price.
						setSizeBillingGroup(parent, gp);
						pd.create(gp);
						if (gp instanceof CustomerRentPrice) {
							createSpecialCustomerRentPrices((ProductListPerCustomer)parent, (CustomerRentPrice) gp);
						} else if (gp instanceof CustomerSalesPrice) {
							createSpecialCustomerSalesPrices((ProductListPerCustomer)parent, (CustomerSalesPrice) gp);
						} else if (gp instanceof CustomerReplacementPrice) {	
							createSpecialCustomerReplacementPrices((ProductListPerCustomer)parent, (CustomerReplacementPrice) gp);
						}
					} else {
						pd.create(gp);
					}
					break;
				case 'U':
					pd.store(gp);
					break;
				case 'D':
					pd.remove(gp.getID());
				}
			}
		}
	}

	@Override
	public ContractPriceList saveAllGeneralContractPrices(int priceType, Contract contract, ArrayList prices) throws ServerArchipelException {

		// Reuses the contract's general price list for this price type if it has one. Otherwise it
		// creates a new active, default list with automatic price updates, and links it to the
		// contract over the contract's start and end dates, marked as agreed.
		ContractPriceList cpl = pdContractPriceList.getGeneralPriceListForContract(priceType, contract, true);

		if (cpl != null) {
			// Replaces the price lines of the existing list, then saves the changes through
			// actionsAfterStorePO.
			cpl.getGeneralPriceList().setPriceLines(prices);
			pdGeneralPriceList.actionsAfterStorePO(cpl.getGeneralPriceList());
		} else {
			GeneralPriceList generalpricelist = new GeneralPriceList();
			generalpricelist.setPriceType(priceType);
			generalpricelist.setCode(contract.getCode());
			generalpricelist.setDescription(contract.getDescription());
			generalpricelist.setActive(true);
			generalpricelist.setAutoPriceUpdate(true);
			generalpricelist.setPriceIndexCode(null);
			generalpricelist.setCurrency(contract.getCurrency());
			generalpricelist.setSystemUserID(getSession().getSysUserProfile().getID());
			generalpricelist.setTimestamp(new Timestamp(System.currentTimeMillis()));
			generalpricelist.setUsage(1);
			generalpricelist.setUserGroup(contract.getUserGroup());

			generalpricelist.setDefaultPriceList(true);

			generalpricelist.setPriceLines(prices);
			pdGeneralPriceList.create(generalpricelist);

			cpl = new ContractPriceList();
			cpl.setContract(contract);
			cpl.setGeneralPriceList(generalpricelist);
			cpl.setStartDate(contract.getStartDate());
			cpl.setEndDate(contract.getEndDate());
			cpl.setAgreed(true);
			cpl.setSystemUserID(getSession().getSysUserProfile().getID());
			cpl.setTimestamp(new Timestamp(System.currentTimeMillis()));
			cpl.setPriceType((short) priceType);
			pdContractPriceList.create(cpl);
		}

		return cpl;
	}

	@Override
	public void setSizeBillingGroup(PersistentObject parent, GenericPrice gp) throws ServerArchipelException {

		// Only rent, sales and replacement prices carry a size billing group, so every other price
		// type is left unchanged.
		if(!(gp instanceof CustomerRentPrice) 
				&& !(gp instanceof CustomerSalesPrice)
				&& !(gp instanceof CustomerReplacementPrice))
			return;

		boolean customerUsesSPecialPrices = pdCustomer.getUseProdSizeSurchargePricing(((ProductListPerCustomer) parent).getCustomer().getID());

		if(hasChargeSpecialSize()  &&  customerUsesSPecialPrices) {

			// The size code "*" means the price covers all sizes, so it gets the standard billing
			// group. A specific size gets the default billing group for its product and size.
			if("*".equals(((ProductListPerCustomer) parent).getSizeDefinition().getCode())) { 
				SizeBillingGroup standardSizeBillingGroup = pdSizeBillingGroup.getStandardSizeBillingGroup();
				setBillingGroupsForSpecialPrices(gp, standardSizeBillingGroup);

			} else {
				setBillingGroupsForSpecialPrices(gp,
						productService.getDefaultSizeBillingGroupForProductSize(
								((ProductListPerCustomer) parent).getProduct().getID(), 
								((ProductListPerCustomer) parent).getSizeDefinition().getID()));
			}
		}
	}

	private void setBillingGroupsForSpecialPrices(GenericPrice gp,
			SizeBillingGroup standardSizeBillingGroup) {
		if (gp instanceof CustomerRentPrice)
			((CustomerRentPrice) gp).setSizeBillingGroup(standardSizeBillingGroup);
		if (gp instanceof CustomerSalesPrice)
			((CustomerSalesPrice) gp).setSizeBillingGroup(standardSizeBillingGroup);
		if (gp instanceof CustomerReplacementPrice)
			((CustomerReplacementPrice) gp).setSizeBillingGroup(standardSizeBillingGroup);
	}

	@Override
	public void createSpecialCustomerRentPrices(ProductListPerCustomer plpc, CustomerRentPrice customerRentPrice) throws ServerArchipelException {

		boolean customerUsesSPecialPrices = pdCustomer.getUseProdSizeSurchargePricing(plpc.getCustomer().getID());

		// Copies are made only for an all-sizes ("*") rent price, when special-size charging is
		// on, the customer uses surcharge pricing, and the options cover rent prices.
		if(hasChargeSpecialSize()  &&  "*".equals(plpc.getSizeDefinition().getCode())  &&  customerUsesSPecialPrices
				&& PriceTypeBySSChargeSpecialSize.isForRentPrice(getSSSizeSpecialChargeOptions())) {

			ProductGroup productGroup = pdProductGroup.getProductGroupForProduct(plpc.getProduct().getID());
			ArrayList<SizeBillGroupPerProdGroup> sizeBillGroupPerPGList = pdSizeBillGroupPerProdGroup.loadAll(productGroup.getID());

			for(SizeBillGroupPerProdGroup sizeBillGroupPerPG : sizeBillGroupPerPGList) {
				CustomerRentPrice customerRentPriceCopy = (CustomerRentPrice) customerRentPrice.makeCopy();
				customerRentPriceCopy.setSizeBillingGroup(sizeBillGroupPerPG.getSizeBillingGroup());
				double price = customerRentPriceCopy.getPrice();
				// Each copy is the base price raised by its billing group's surcharge percentage.
				// For example, a base of 20.00 with a 15% surcharge gives 20.00 * 115 / 100 =
				// 23.00, and with 0% the price stays the same. There is one copy per size billing
				// group of the product's group.
				customerRentPriceCopy.setPrice(price * (100 + sizeBillGroupPerPG.getSurchargePercentage()) / 100);
				pdCustomerRentPrice.create(customerRentPriceCopy);
			}
		}
	}

	@Override
	public void createSpecialCustomerSalesPrices(ProductListPerCustomer plpc, CustomerSalesPrice customerSalesPrice) throws ServerArchipelException {

		boolean customerUsesSPecialPrices = pdCustomer.getUseProdSizeSurchargePricing(plpc.getCustomer().getID());

		// These are the same conditions and the same surcharge copies as for rent prices, applied
		// to sales prices when the options cover sales.
		if(hasChargeSpecialSize()  &&  "*".equals(plpc.getSizeDefinition().getCode())  &&  customerUsesSPecialPrices
				&& PriceTypeBySSChargeSpecialSize.isForSalesPrice(getSSSizeSpecialChargeOptions())) {

			ProductGroup productGroup = pdProductGroup.getProductGroupForProduct(plpc.getProduct().getID());
			ArrayList<SizeBillGroupPerProdGroup> sizeBillGroupPerPGList = pdSizeBillGroupPerProdGroup.loadAll(productGroup.getID());

			for(SizeBillGroupPerProdGroup sizeBillGroupPerPG : sizeBillGroupPerPGList) {
				CustomerSalesPrice customerSalesPriceCopy = (CustomerSalesPrice) customerSalesPrice.makeCopy();
				customerSalesPriceCopy.setSizeBillingGroup(sizeBillGroupPerPG.getSizeBillingGroup());
				double price = customerSalesPriceCopy.getPrice();
				customerSalesPriceCopy.setPrice(price * (100 + sizeBillGroupPerPG.getSurchargePercentage()) / 100);
				pdCustomerSalesPrice.create(customerSalesPriceCopy);
			}
		}
	}

	@Override
	public void createSpecialCustomerReplacementPrices(ProductListPerCustomer plpc, CustomerReplacementPrice customerReplacementPrice) throws ServerArchipelException {

		boolean customerUsesSPecialPrices = pdCustomer.getUseProdSizeSurchargePricing(plpc.getCustomer().getID());

		// These are the same conditions and the same surcharge copies as for rent prices, applied
		// to replacement prices when the options cover replacement.
		if(hasChargeSpecialSize()  &&  "*".equals(plpc.getSizeDefinition().getCode())  &&  customerUsesSPecialPrices
				&& PriceTypeBySSChargeSpecialSize
				.isForReplacementPrice(getSSSizeSpecialChargeOptions())) {

			ProductGroup productGroup = pdProductGroup.getProductGroupForProduct(plpc.getProduct().getID());
			ArrayList<SizeBillGroupPerProdGroup> sizeBillGroupPerPGList = pdSizeBillGroupPerProdGroup.loadAll(productGroup.getID());

			for(SizeBillGroupPerProdGroup sizeBillGroupPerPG : sizeBillGroupPerPGList) {
				CustomerReplacementPrice customerReplacementPriceCopy = (CustomerReplacementPrice) customerReplacementPrice.makeCopy();
				customerReplacementPriceCopy.setSizeBillingGroup(sizeBillGroupPerPG.getSizeBillingGroup());
				double price = customerReplacementPriceCopy.getPrice();
				customerReplacementPriceCopy.setPrice(price * (100 + sizeBillGroupPerPG.getSurchargePercentage()) / 100);
				pdCustomerReplacementPrice.create(customerReplacementPriceCopy);
			}
		}
	}

	@Override
	public void saveAllCustomerDiscounts(int priceType, PersistentObject parent, ArrayList discounts) throws ServerArchipelException {


		if ((discounts == null) || discounts.isEmpty())
			return;

		// Unlike saving prices, this delegate is used without a null check, so a discount type
		// with no delegate throws a NullPointerException on the first flagged discount.
		IPersistenceDelegate pd = getDiscountPDForType(priceType);

		GenericDiscount gp = null;

		Iterator it = discounts.iterator();

		while (it.hasNext()) {
			gp = (GenericDiscount) it.next();
			if ((Object) gp instanceof CustomerRentDiscount)
				((CustomerRentDiscount) (Object) gp).setProductListPerCustomer((ProductListPerCustomer) parent);
			if ((Object) gp instanceof CustomerWashDiscount)
				((CustomerWashDiscount) (Object) gp).setProductListPerCustomer((ProductListPerCustomer) parent);

			// 'I' creates, 'U' stores and 'D' removes. Any other flag leaves the discount
			// unchanged.
			switch (gp.getDbFlag()) {
			case 'I':
				pd.create(gp);
				break;
			case 'U':
				pd.store(gp);
				break;
			case 'D':
				pd.remove(gp.getID());
			}

		}

	}

}
