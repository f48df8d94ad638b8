/*
 * Maps a RepairHistory and a column index, 0 to 25, to a grid cell value; other indexes and a null
 * repair give null. Unlike the issue history helper, the method takes the typed row, so no cast is
 * involved. Wearer and cost center are looked up once before the switch, each chain is
 * null-guarded, and numbers are boxed to Long, Integer or Double. The user name goes through the
 * app server proxy, and the repair type text is chosen for the stored language.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.Wearer;
import obvatia.proxy.ProxyAppServer;

/**
 * The cells of a repair in the repair history grid, by column: date, customer, wearer, item,
 * product, repair type, status, user and time, invoicing business unit, amounts, cost center,
 * category, distribution point, quantity and ownership.
 */
public class RepairHistoryTableRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient: after deserialization the proxy is null and column 11 returns null instead of a
	 * name.
	 */
	private final transient ProxyAppServer proxyAppServer;
	private final Language language;

	public RepairHistoryTableRowHelper(ProxyAppServer proxyAppServer, Language language) {
		this.proxyAppServer = proxyAppServer;
		this.language = language;
	}

	public Object getValueAtColumn(RepairHistory rh, int column) {
		if (rh == null) {
			return null;
		}
		Wearer wearer = rh.getWearerEmployment() != null ? rh.getWearerEmployment().getWearer() : null;
		CostCenter costCenter = rh.getDistributionPoint() != null ? rh.getDistributionPoint().getCostCenter() : null;
		switch (column) {
		case 0:
			return rh.getRepairDate();
		case 1:
			return rh.getCustomer() != null ? Long.valueOf(rh.getCustomer().getNumber()) : null;
		case 2:
			return rh.getCustomer() != null ? rh.getCustomer().getName() : null;
		case 3:
			return wearer != null ? Long.valueOf(wearer.getWearerNumber()) : null;
		case 4:
			return wearer != null ? wearer.getFullName() : null;
		case 5:
			return rh.getPrimaryID();
		case 6:
			return rh.getProduct() != null ? rh.getProduct().getCode() : null;
		case 7:
			return rh.getProduct() != null ? rh.getProduct().getDescription() : null;
		case 8:
			return rh.getRepairType() != null ? rh.getRepairType().getCode() : null;
		case 9:
			// Column 8 shows the repair type's code and this one its description in the stored
			// language; the cell is null if the type or its description is missing.
			DescriptionObject d = rh.getRepairType() != null ? rh.getRepairType().getDescription(language) : null;
			return d != null ? d.getDescription() : null;
		case 10:
			return String.valueOf(rh.getStatus());
		case 11:
			return proxyAppServer != null ? proxyAppServer.getSysUserName(rh.getSystemUserID()) : null;
		case 12:
			return rh.getTimestamp();
		case 13:
			return rh.getInvoicedBusinessUnit() != null ? rh.getInvoicedBusinessUnit().getCode() : null;
		case 14:
			return rh.getInvoicedBusinessUnit() != null ? rh.getInvoicedBusinessUnit().getDescription() : null;
		case 15:
			return Double.valueOf(rh.getAmount());
		case 16:
			return Integer.valueOf(rh.getMinutes());
		case 17:
			return Double.valueOf(rh.getPricePerMinute());
		case 18:
			return Double.valueOf(rh.getUnitPrice());
		case 19:
			return costCenter != null ? costCenter.getCode() : null;
		case 20:
			return costCenter != null ? costCenter.getDescription() : null;
		case 21:
			// The category is shown as text, and is null when the repair has no type.
			return rh.getRepairType() != null ? String.valueOf(rh.getRepairType().getCategory()) : null;
		case 22:
			// Columns 22 and 23 read the distribution point directly, while 19 and 20 go through
			// its cost center.
			return rh.getDistributionPoint() != null ? Long.valueOf(rh.getDistributionPoint().getDistributionPointNumber()) : null;
		case 23:
			return rh.getDistributionPoint() != null ? rh.getDistributionPoint().getDescription() : null;
		case 24:
			return Integer.valueOf(rh.getQuantity());
		case 25:
			return Boolean.valueOf(rh.isCustomerOwned());
		default:
			return null;
		}
	}
}
