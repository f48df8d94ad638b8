/*
 * Maps an IssueHistory row and a column index, 0 to 18, to a grid cell value; other indexes and a
 * null row give null. The wearer and the cost center are reached once before the switch, through
 * the wearer employment and the distribution point. Every chain is null-guarded, so a missing link
 * yields a null cell. The user name and the localized reason text rely on the two fields set at
 * construction, which the DTO subclass reuses.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.Wearer;
import obvatia.proxy.ProxyAppServer;

/**
 * The cells of an issue in the issue history grid, by column: date in circulation, customer,
 * wearer, item, product, reason, quantity, status, user and time, invoicing business unit, amount
 * and cost center.
 */
public class IssueHistoryTableRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so a deserialized helper has no proxy and column 12 then returns null instead of
	 * a name.
	 */
	protected final transient ProxyAppServer proxyAppServer;
	protected final Language language;

	public IssueHistoryTableRowHelper(ProxyAppServer proxyAppServer, Language language) {
		this.proxyAppServer = proxyAppServer;
		this.language = language;
	}

	/**
	 * With both values null, column 12 always returns null.
	 */
	public IssueHistoryTableRowHelper() {
		this(null, null);
	}

	public Object getValueAtColumn(Object rowObject, int column) {
		IssueHistory ih = (IssueHistory) rowObject;
		if (ih == null) {
			return null;
		}
		// Both lookups run for every column, though only columns 3, 4, 17 and 18 use them.
		Wearer wearer = ih.getWearerEmployment() != null ? ih.getWearerEmployment().getWearer() : null;
		CostCenter costCenter = ih.getDistributionPoint() != null ? ih.getDistributionPoint().getCostCenter() : null;
		switch (column) {
		case 0:
			return ih.getInCircDate();
		case 1:
			return ih.getCustomer() != null ? Long.valueOf(ih.getCustomer().getNumber()) : null;
		case 2:
			return ih.getCustomer() != null ? ih.getCustomer().getName() : null;
		case 3:
			return wearer != null ? Long.valueOf(wearer.getWearerNumber()) : null;
		case 4:
			return wearer != null ? wearer.getFullName() : null;
		case 5:
			return ih.getPrimaryID();
		case 6:
			return ih.getProduct() != null ? ih.getProduct().getCode() : null;
		case 7:
			return ih.getProduct() != null ? ih.getProduct().getDescription() : null;
		case 8:
			return ih.getReasonCode() != null ? ih.getReasonCode().getCode() : null;
		case 9:
			// The reason text is chosen for the language given at construction.
			DescriptionObject d = ih.getReasonCode() != null ? ih.getReasonCode().getDescription(language) : null;
			return d != null ? d.getDescription() : null;
		case 10:
			return Integer.valueOf(ih.getQuantity());
		case 11:
			return String.valueOf(ih.getIssueStatus());
		case 12:
			return proxyAppServer != null ? proxyAppServer.getSysUserName(ih.getSystemUserID()) : null;
		case 13:
			return ih.getTimestamp();
		case 14:
			return ih.getInvoicedBusinessUnit() != null ? ih.getInvoicedBusinessUnit().getCode() : null;
		case 15:
			return ih.getInvoicedBusinessUnit() != null ? ih.getInvoicedBusinessUnit().getDescription() : null;
		case 16:
			return Double.valueOf(ih.getAmount());
		case 17:
			return costCenter != null ? costCenter.getCode() : null;
		case 18:
			return costCenter != null ? costCenter.getDescription() : null;
		default:
			return null;
		}
	}
}
