/*
 * Turns turnover forecast headers into a five-column grid, reading each cell from the header
 * object that the base model holds for the row. Headings are looked up by key in the forecast
 * resource bundle. The system user column turns the stored ID into a name through the application
 * server proxy. getColumnProperty ties the three data columns to the header's property names.
 */
package obvatia.models.billing;

import obvatia.bl.billing.TurnoverForecastHeader;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of TurnoverForecastHeader rows: date, total amount, week, system user, timestamp.
 */
public class MaintainTurnoverForecastDataTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainTurnoverForecastData_Res");

	@Override
	public int getColumnCount() {
		// Indexes 0 to 4, matching each switch below.
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDate");
		case 1:
			return res.getString("colTotalAmount");
		case 2:
			return res.getString("colWeek");
		case 3:
			return res.getString("colSystemUser");
		case 4:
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
			return Double.class;
		case 2:
			return Integer.class;
		case 3:
			return String.class;
		case 4:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null for a row that is not a TurnoverForecastHeader, so a foreign object never reaches
		// the cast.
		if (!(getObjectAt(row) instanceof TurnoverForecastHeader)) {
			return null;
		}
		TurnoverForecastHeader turnoverForecastHeader = (TurnoverForecastHeader) getObjectAt(row);
		switch (col) {
		case 0:
			return turnoverForecastHeader.getDate();
		case 1:
			return turnoverForecastHeader.getTotalAmount();
		case 2:
			return turnoverForecastHeader.getWeek();
		case 3:
			return ProxyAppServer.getInstance().getSysUserName(turnoverForecastHeader.getSystemUserID());
		case 4:
			return turnoverForecastHeader.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Date, total amount and week (0 to 2) name header properties; system user and timestamp
		// return null.
		switch (col) {
		case 0:
			return "date";
		case 1:
			return "totalAmount";
		case 2:
			return "week";
		default:
			return null;
		}
	}
}
