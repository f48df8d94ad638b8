package obvatia.bl.customer;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;

/**
 * The row of the customer sales prices table (CustomerSalesPricesTableModel), built the way the
 * client's CustomerReplacementPriceTableModel builds the row of a replacement price.
 */
public class CustomerSalesPriceTableRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Gives the names of the system users; not kept when the helper crosses to another side. */
	private final transient AppServer appServer;
	/** The text shown for the contract of a price list that several contract customers share. */
	private final String multipleText;
	private final Language language;
	private final boolean hasMasterAccountManagement;
	private final boolean hasPriceRatification;
	private final boolean isChargeSpecialSizeDefinedForSales;

	public CustomerSalesPriceTableRowHelper(AppServer appServer, String multipleText, Language language, boolean hasMasterAccountManagement, boolean hasPriceRatification, boolean isChargeSpecialSizeDefinedForSales) {
		this.appServer = appServer;
		this.multipleText = multipleText;
		this.language = language;
		this.hasMasterAccountManagement = hasMasterAccountManagement;
		this.hasPriceRatification = hasPriceRatification;
		this.isChargeSpecialSizeDefinedForSales = isChargeSpecialSizeDefinedForSales;
	}

	/**
	 * @return the row of a customer or general sales price: ID, product code and description, size
	 *         code and description, price, start date, system user, timestamp, DB flag, general
	 *         price list ID and contract ID (-1 when none), ID again, priority, price list code and
	 *         description, usage, agreed, contract code and description (master account
	 *         management only), volume, creation user and timestamp, ratification date, user and
	 *         timestamp (price ratification only), size billing group (charge special size only)
	 */
	public ArrayList mapObjectToRow(GenericPrice gp) {
		CustomerSalesPrice csp = gp instanceof CustomerSalesPrice ? (CustomerSalesPrice) gp : null;
		GeneralSalesPrice gsp = csp == null ? (GeneralSalesPrice) gp : null;
		Product product = csp != null ? csp.getProduct() : gsp.getProduct();
		SizeDefinition size = csp != null ? csp.getSizeDefinition() : gsp.getSizeDefinition();
		GeneralPriceList gpl = gsp == null ? null : gsp.getGeneralPriceList();
		ContractPriceList cpl = gpl == null ? null : gpl.getContractPriceList();
		Contract contract = cpl == null ? null : cpl.getContract();
		ArrayList row = new ArrayList(27);
		row.add(Long.valueOf(gp.getID()));
		row.add(product == null ? null : product.getCode());
		row.add(product == null ? null : product.getDescription());
		row.add(size == null ? null : size.getCode());
		row.add(size == null ? null : size.getDescription());
		row.add(Double.valueOf(gp.getPrice()));
		row.add(gp.getStartDate());
		row.add(sysUserName(gp.getSystemUserID()));
		row.add(gp.getTimestamp());
		row.add(String.valueOf(gp.getDbFlag()));
		row.add(Long.valueOf(gpl == null ? -1 : gpl.getID()));
		row.add(Long.valueOf(contract == null ? -1 : contract.getID()));
		row.add(Long.valueOf(gp.getID()));
		row.add(Integer.valueOf(gp.getPriority()));
		row.add(gpl == null ? null : gpl.getCode());
		row.add(gpl == null ? null : gpl.getDescription());
		if (gpl != null && hasMasterAccountManagement) {
			row.add(Integer.valueOf(gpl.getUsage()));
			row.add(Boolean.valueOf(cpl != null && cpl.isAgreed()));
			if (contract != null && contract.getContractCustomer() != null && contract.getContractCustomer().size() > 1) {
				row.add(multipleText);
				row.add(null);
			} else {
				row.add(contract == null ? null : contract.getCode());
				row.add(contract == null ? null : contract.getDescription());
			}
		} else {
			row.add(null);
			// a customer's own price is never agreed in a contract
			row.add(gpl == null && hasMasterAccountManagement ? Boolean.FALSE : null);
			row.add(null);
			row.add(null);
		}
		row.add(Integer.valueOf(gp.getVolume()));
		row.add(sysUserName(gp.getCreationUserID()));
		row.add(gp.getCreationTimestamp());
		if (hasPriceRatification) {
			row.add(gp.getRatificationStartDate());
			row.add(sysUserName(gp.getRatificationUserID()));
			row.add(gp.getRatificationTimestamp());
		} else {
			row.add(null);
			row.add(null);
			row.add(null);
		}
		SizeBillingGroup group = csp != null ? csp.getSizeBillingGroup() : gsp.getSizeBillingGroup();
		row.add(isChargeSpecialSizeDefinedForSales && group != null ? group.getDescription() : null);
		return row;
	}

	private String sysUserName(long sysUserID) {
		return appServer == null ? null : appServer.getSysUserName(sysUserID);
	}
}
