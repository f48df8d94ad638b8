/*
 * Shows EmblemTemplatePrice records in four columns with headers from PriceListPerCustomer_Res,
 * the same bundle the template line price model uses. The switch methods share one column
 * numbering, and getColumnCount must match it.
 */
package obvatia.models.customer;

import obvatia.bl.garment.EmblemTemplatePrice;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of EmblemTemplatePrice rows: emblem template code, start date, system user,
 * timestamp.
 */
public class EmblemTemplatePricesTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colEmblemTemplateCode");
		case 1:
			return res.getString("colStartDate");
		case 2:
			return res.getString("colSystemUser");
		case 3:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;
		case 1:
			// Typed as java.util.Date so the table formats start dates as dates.
			return Date.class;
		case 2:
			return String.class;
		case 3:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof EmblemTemplatePrice)) {
			return null;
		}
		EmblemTemplatePrice emblemTemplatePrice = (EmblemTemplatePrice) getObjectAt(row);
		switch (col) {
		case 0:
			// A price without a template gives a null code rather than an exception.
			return emblemTemplatePrice.getEmblemTemplate() == null
					? null : emblemTemplatePrice.getEmblemTemplate().getCode();
		case 1:
			return emblemTemplatePrice.getStartDate();
		case 2:
			// The name is resolved from the system user ID on each read.
			return ProxyAppServer.getInstance().getSysUserName(emblemTemplatePrice.getSystemUserID());
		case 3:
			return emblemTemplatePrice.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "emblemTemplate.code";
		case 1:
			return "startDate";
		// Only columns 0 and 1 have a property; system user and timestamp return null.
		default:
			return null;
		}
	}
}
