/*
 * Supplies a five-column grid for PriceListPerMarketSegment rows: price type, the linked general
 * price list's code and description, start date, and the system user's name looked up through
 * ProxyAppServer. Headers come from the MarketSegment_Res bundle. Any row that is not a
 * PriceListPerMarketSegment shows null in every cell, and a missing general price list empties
 * only its two columns.
 */
package obvatia.models.customer;

import obvatia.bl.customer.PriceListPerMarketSegment;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of the PriceListPerMarketSegment children of a market segment: price type, price list code, start date, price
 * list description, system user.
 */
public class PriceListPerMarketSegmentTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MarketSegment_Res");

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		// Header keys in column order, so col picks its key directly; an index past the last key
		// gives an empty header.
		String[] keys = { "colPriceType", "colCode", "colStartDate", "colDescription", "colSystemUser" };
		return col < keys.length ? res.getString(keys[col]) : "";
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			// Column 0 reports the radio-button group class from PriceListPrioritiesTableModel
			// instead of a number class, while its cells hold whatever getPriceType returns.
			return PriceListPrioritiesTableModel.PriceTypeRBGroup.class;
		case 2:
			return java.sql.Date.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof PriceListPerMarketSegment)) {
			return null;
		}
		PriceListPerMarketSegment pl = (PriceListPerMarketSegment) getObjectAt(row);
		switch (col) {
		case 0:
			return pl.getPriceType();
		case 1:
			return pl.getGeneralPriceList() == null ? null : pl.getGeneralPriceList().getCode();
		case 2:
			return pl.getStartDate();
		case 3:
			return pl.getGeneralPriceList() == null ? null : pl.getGeneralPriceList().getDescription();
		case 4:
			return ProxyAppServer.getInstance().getSysUserName(pl.getSystemUserID());
		default:
			return null;
		}
	}
}
