/*
 * Lists EmblemTemplateLinePrice records in seven columns with headers from
 * PriceListPerCustomer_Res. The four switch methods share one column numbering, so a column is
 * added or moved in all of them and in the count. Only the linked emblem template line is
 * dereferenced, with a null guard, and the system user name is looked up rather than stored.
 */
package obvatia.models.customer;

import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of EmblemTemplateLinePrice rows: start date, creation timestamp, creation user id,
 * emblem template line description, end date, system user, timestamp.
 */
public class EmblemTemplateLinePricesTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");

	@Override
	public int getColumnCount() {
		// Columns 0 to 6; any other index falls to each switch's default.
		return 7;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colStartDate");
		case 1:
			return res.getString("colCreationTimestamp");
		case 2:
			return res.getString("colCreationUserID");
		case 3:
			return res.getString("colEmblemTemplateLineDescription");
		case 4:
			return res.getString("colEndDate");
		case 5:
			return res.getString("colSystemUser");
		case 6:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Date.class;
		case 1:
			return Timestamp.class;
		case 2:
			// The creation user stays a raw Long ID, whereas column 5 turns the system user ID
			// into a name.
			return Long.class;
		case 3:
			return String.class;
		case 4:
			return Date.class;
		case 5:
			return String.class;
		case 6:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows that are null or not an EmblemTemplateLinePrice show empty.
		if (!(getObjectAt(row) instanceof EmblemTemplateLinePrice)) {
			return null;
		}
		EmblemTemplateLinePrice emblemTemplateLinePrice = (EmblemTemplateLinePrice) getObjectAt(row);
		switch (col) {
		case 0:
			return emblemTemplateLinePrice.getStartDate();
		case 1:
			return emblemTemplateLinePrice.getCreationTimestamp();
		case 2:
			return emblemTemplateLinePrice.getCreationUserID();
		case 3:
			// A price with no template line shows null instead of throwing.
			return emblemTemplateLinePrice.getEmblemTemplateLine() == null
					? null : emblemTemplateLinePrice.getEmblemTemplateLine().getDescription();
		case 4:
			return emblemTemplateLinePrice.getEndDate();
		case 5:
			return ProxyAppServer.getInstance().getSysUserName(emblemTemplateLinePrice.getSystemUserID());
		case 6:
			return emblemTemplateLinePrice.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "startDate";
		case 1:
			return "creationTimestamp";
		case 2:
			return "creationUserID";
		case 3:
			return "emblemTemplateLine.description";
		case 4:
			return "endDate";
		// Columns 5 and 6, system user and timestamp, have no property.
		default:
			return null;
		}
	}
}
