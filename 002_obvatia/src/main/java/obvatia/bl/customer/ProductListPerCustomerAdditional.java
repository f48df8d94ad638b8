package obvatia.bl.customer;

import java.io.FileWriter;
import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.bl.contract.ContractService;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductGroupPerCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.ProductListPerCustomerPDAdditional;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Copies the active product list lines of one customer to the customers of a selection
 * (CopyProductListPerCustomerForm). canCommit false is the test run: the same changes are made
 * and reported, then rolled back.
 */
@Service
@Scope("prototype")
public class ProductListPerCustomerAdditional implements Serializable {

	private static final long serialVersionUID = 1L;

	/** createOrCopy of the form: create the missing product groups per customer. */
	public static final int PGPC_TYPE_CREATE = 1;
	/** createOrCopy of the form: copy only lines whose product group the customer already has. */
	public static final int PGPC_TYPE_COPY = 2;

	private transient IPDProductListPerCustomer pdProductListPerCustomer;
	private transient IPDProductGroupPerCustomer pdProductGroupPerCustomer;
	private transient IPDProduct pdProduct;
	private transient ContractService contractService;

	public ProductListPerCustomerAdditional() {
	}

	/**
	 * Each active line of fromCustomerID (of the product group and code range unless all, of the
	 * ticked types of merchandise 1 non garments, 2 garments, 3 sales, 4 emblems, 5 residential)
	 * is copied, from the customer's start date, to each customer of the selection that has no
	 * active line of the same product, size and finishing method, with its delivery days and, when
	 * asked, its customer specific prices and discounts.
	 */
	public void copyProductListPerCustomer(ProxyCallbackProgressListener pl, FileWriter log, long fromCustomerID,
			long fromProductGroupID, boolean allProductGroups, boolean allProducts, String fromProductCode,
			String toProductCode, boolean nonGarments, boolean garments, boolean sales, boolean emblems,
			boolean residential, long minCustomerNo, long maxCustomerNo, boolean onlyChain, long chainID,
			boolean onlyMarketSegment, long marketSegmentID, boolean onlyBU, long businessUnitID, int createOrCopy,
			boolean customerSpecificPrices, boolean canCommit) throws ServerArchipelException {
		ABSResourceBundle res = ABSResourceBundle.getBundle("CopyProductListPerCustomer_Res");
		ArrayList<Integer> types = new ArrayList<Integer>();
		boolean[] typeFlags = { nonGarments, garments, sales, emblems, residential };
		for (int i = 0; i < typeFlags.length; i++) {
			if (typeFlags[i]) {
				types.add(Integer.valueOf(i + 1));
			}
		}
		ProductListPerCustomerPDAdditional pdAdditional = Main.getBean(ProductListPerCustomerPDAdditional.class);
		long languageID = AppServer.getCurrentSession().getCurrentLanguage().getID();
		Date today = new Date(System.currentTimeMillis());
		int copied = 0;
		try {
			ArrayList plpcs = pdAdditional.getAllActivePLPCforCopy(fromCustomerID, fromProductGroupID, allProductGroups,
					allProducts, fromProductCode, toProductCode, types);
			ArrayList customers = pdAdditional.getAllCustomersForCopyPLPC(fromCustomerID, minCustomerNo, maxCustomerNo,
					onlyChain, chainID, onlyMarketSegment, marketSegmentID, onlyBU, businessUnitID);
			if (plpcs == null || customers == null) {
				return;
			}
			if (customerSpecificPrices) {
				pdAdditional.prepareStatementCustomerSpecificPriceAndDiscount();
			}
			for (Object c : customers) {
				Customer cust = (Customer) c;
				contractService.showMessage(pl, log, res.getString("msgCustomer") + " " + cust.getNumber() + " " + cust.getName());
				Set<Long> groupIDs = new HashSet<Long>();
				for (Object g : pdProductGroupPerCustomer.getAllProductGroupsPerCustomer(cust.getID(), languageID, true)) {
					groupIDs.add(Long.valueOf(((ProductGroup) g).getID()));
				}
				for (Object o : plpcs) {
					if (pl != null && pl.isProcessCancelled()) {
						throw new ProcessCancelledException();
					}
					ProductListPerCustomer plpc = (ProductListPerCustomer) o;
					long productID = plpc.getProduct().getID();
					long sizeID = plpc.getSizeDefinition() == null ? -1 : plpc.getSizeDefinition().getID();
					long fmID = plpc.getFinishingMethod() == null ? -1 : plpc.getFinishingMethod().getID();
					String line = "   " + plpc.getProduct().getCode() + " " + (plpc.getSizeDefinition() == null ? "" : plpc.getSizeDefinition().getCode());
					if (pdProductListPerCustomer.getProductListPerCustomer(today, cust.getID(), productID, sizeID, fmID) != null) {
						contractService.showMessage(pl, log, line + ": " + res.getString("msgProductExists"));
						continue;
					}
					ProductGroup group = plpc.getProduct().getProductGroup();
					if (createOrCopy == PGPC_TYPE_COPY && (group == null || !groupIDs.contains(Long.valueOf(group.getID())))) {
						contractService.showMessage(pl, log, line + ": " + res.getString("msgNoProductGroup"));
						continue;
					}
					long newID = copyLine(pdAdditional, plpc, cust, createOrCopy == PGPC_TYPE_CREATE);
					if (customerSpecificPrices) {
						pdAdditional.createCustomerSpecificPriceAndDiscount(plpc.getID(), newID, productID, sizeID, fromCustomerID,
								cust.getID(), cust.getDateActive());
					}
					copied++;
					contractService.showMessage(pl, log, line + ": " + res.getString("msgProductCopied"));
				}
			}
			contractService.showMessage(pl, log, res.getString("msgNumberCopied") + ": " + copied);
			if (canCommit) {
				Transaction.commit();
			} else {
				Transaction.rollback();
			}
		} catch (RuntimeException e) {
			Transaction.rollback();
			throw e;
		} finally {
			if (customerSpecificPrices) {
				pdAdditional.closeStatementCustomerSpecificPriceAndDiscount();
			}
		}
	}

	/**
	 * Stores a copy of the line for the customer, starting on the customer's start date, with the
	 * customer's DEE delivery scheme (the same one, else one of the same frequency) and its
	 * delivery days; the missing product group and activities are created when asked, and a
	 * standard line takes the standard status of the product from the customer's former one.
	 */
	private long copyLine(ProductListPerCustomerPDAdditional pdAdditional, ProductListPerCustomer plpc, Customer cust,
			boolean createPgpc) throws ServerArchipelException {
		ProductListPerCustomer copy = (ProductListPerCustomer) plpc.makeCopy();
		copy.setID(-1);
		copy.setCustomer(cust);
		copy.setCustomerID(cust.getID());
		copy.setDateActive(cust.getDateActive());
		long schemeID = -1;
		DeliveryScheme scheme = plpc.getDeeDeliveryScheme();
		if (scheme != null && scheme.getID() > 0) {
			schemeID = pdAdditional.existsCustomerDeliveryScheme(cust.getID(), scheme.getID()) ? scheme.getID()
					: pdAdditional.getDEEDeliverySchemeID(cust.getID(), scheme.getFrequency());
			copy.setDeeDeliveryScheme(schemeID > 0 ? new DeliveryScheme(schemeID) : null);
		}
		if (createPgpc) {
			pdProduct.createPgpcAndCustomerActivities(copy.getProduct(), cust);
		}
		if (copy.getClientFilterStandardProductFm() == 1) {
			long standardID = pdProductListPerCustomer.getExistingStandardProduct(cust.getID(), copy.getProduct().getID());
			if (standardID > 0) {
				pdProductListPerCustomer.removeStandardFromProduct(standardID);
			}
		}
		long id = pdProductListPerCustomer.create(copy);
		pdAdditional.createProductDeliveryDay(cust.getID(), id, schemeID, copy.getProduct().getTypeOfMerchandise());
		return id;
	}
}
