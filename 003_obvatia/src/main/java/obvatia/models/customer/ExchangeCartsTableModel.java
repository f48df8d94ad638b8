/*
 * Displays ExchangeCart records in twelve columns with headers from StandardDelivery_Res.
 * getColumnName, getColumnClass, getValueAt and getColumnProperty switch on the same index, so
 * they change together with getColumnCount. Cells come straight from the cart's getters, with
 * three exceptions. The container type and distribution point are followed one link with a null
 * guard, and the system user's name is looked up from its ID.
 */
package obvatia.models.customer;

import obvatia.bl.delivery.ExchangeCart;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of ExchangeCart rows: replacement primary id, container type code, date active, date
 * inactive, distribution point description, last disinfection date, last in scan date, last note
 * number, last out scan date, number of days at cust prev, system user, timestamp.
 */
public class ExchangeCartsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StandardDelivery_Res");

	@Override
	public int getColumnCount() {
		// Indexes 0 to 11; any other index gets each switch's default: an empty header, String
		// class, a null cell and a null property.
		return 12;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colReplacementPrimaryID");
		case 1:
			return res.getString("colContainerTypeCode");
		case 2:
			return res.getString("colDateActive");
		case 3:
			return res.getString("colDateInactive");
		case 4:
			return res.getString("colDistributionPointDescription");
		case 5:
			return res.getString("colLastDisinfectionDate");
		case 6:
			return res.getString("colLastInScanDate");
		case 7:
			return res.getString("colLastNoteNumber");
		case 8:
			return res.getString("colLastOutScanDate");
		case 9:
			return res.getString("colNumberOfDaysAtCustPrev");
		case 10:
			return res.getString("colSystemUser");
		case 11:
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
			return String.class;
		case 2:
			return Date.class;
		case 3:
			return Date.class;
		case 4:
			return String.class;
		case 5:
			// The disinfection and scan dates (5, 6, 8) are declared as Timestamps, while the
			// active and inactive dates (2, 3) are plain Dates; each class here should describe
			// what getValueAt returns for that column.
			return Timestamp.class;
		case 6:
			return Timestamp.class;
		case 7:
			// Note number (7) and days at customer (9) are declared Long, so a JTable renders them
			// with its Number renderer.
			return Long.class;
		case 8:
			return Timestamp.class;
		case 9:
			return Long.class;
		case 10:
			return String.class;
		case 11:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof ExchangeCart)) {
			return null;
		}
		ExchangeCart exchangeCart = (ExchangeCart) getObjectAt(row);
		switch (col) {
		case 0:
			return exchangeCart.getReplacementPrimaryID();
		case 1:
			// A cart without a container type shows null.
			return exchangeCart.getContainerType() == null ? null : exchangeCart.getContainerType().getCode();
		case 2:
			return exchangeCart.getDateActive();
		case 3:
			return exchangeCart.getDateInactive();
		case 4:
			return exchangeCart.getDistributionPoint() == null
					? null : exchangeCart.getDistributionPoint().getDescription();
		case 5:
			return exchangeCart.getLastDisinfectionDate();
		case 6:
			return exchangeCart.getLastInScanDate();
		case 7:
			return exchangeCart.getLastNoteNumber();
		case 8:
			return exchangeCart.getLastOutScanDate();
		case 9:
			return exchangeCart.getNumberOfDaysAtCustPrev();
		case 10:
			// Looked up from the system user ID on each read.
			return ProxyAppServer.getInstance().getSysUserName(exchangeCart.getSystemUserID());
		case 11:
			return exchangeCart.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "replacementPrimaryID";
		case 1:
			return "containerType.code";
		case 2:
			return "dateActive";
		case 3:
			return "dateInactive";
		case 4:
			return "distributionPoint.description";
		case 5:
			return "lastDisinfectionDate";
		case 6:
			return "lastInScanDate";
		case 7:
			return "lastNoteNumber";
		case 8:
			return "lastOutScanDate";
		case 9:
			return "numberOfDaysAtCustPrev";
		// System user (10) and timestamp (11) have no property.
		default:
			return null;
		}
	}
}
