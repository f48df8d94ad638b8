/*
 * Shows DeliveryTerm rows in a six-column grid. The description is taken in the current language,
 * the currency code is read through the currency, and the system user's name comes from the
 * ProxyAppServer singleton. getColumnName, getColumnClass, getValueAt and getColumnProperty share
 * one column numbering, so they must change together.
 */
package obvatia.models.delivery;

import obvatia.bl.delivery.DeliveryTerm;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of DeliveryTerm rows: code, description, currency code, max net order value, system
 * user, timestamp.
 */
public class DeliveryTermTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryTerm_Res");

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colCurrencyCode");
		case 3:
			return res.getString("colMaxNetOrderValue");
		case 4:
			return res.getString("colSystemUser");
		case 5:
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
			return String.class;
		case 3:
			return Double.class;
		case 4:
			return String.class;
		case 5:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows that are not DeliveryTerm instances, null included, show null in every column.
		if (!(getObjectAt(row) instanceof DeliveryTerm)) {
			return null;
		}
		DeliveryTerm deliveryTerm = (DeliveryTerm) getObjectAt(row);
		switch (col) {
		case 0:
			return deliveryTerm.getCode();
		case 1:
			// The description is fetched for ABSSettings' current language twice: once to test it
			// for null, once to read its text.
			return deliveryTerm.getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : deliveryTerm.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 2:
			return deliveryTerm.getCurrency() == null ? null : deliveryTerm.getCurrency().getCode();
		case 3:
			return deliveryTerm.getMaxNetOrderValue();
		case 4:
			// The user name is looked up through the proxy from the stored system user id each
			// time this cell is read.
			return ProxyAppServer.getInstance().getSysUserName(deliveryTerm.getSystemUserID());
		case 5:
			return deliveryTerm.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// The system user and timestamp columns have no property and return null.
		switch (col) {
		case 0:
			return "code";
		case 1:
			return "description";
		case 2:
			return "currency.code";
		case 3:
			return "maxNetOrderValue";
		default:
			return null;
		}
	}
}
