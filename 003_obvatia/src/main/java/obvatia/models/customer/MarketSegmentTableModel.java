/*
 * Shows market segments in six columns: code, description, system user, timestamp and two
 * internal-PO flags. The constructor checks once whether the ERPINTEGRATION module is active for
 * the current plant. isColumnSuposeToShow combines that flag with the company short name to decide
 * whether the two flag columns appear.
 */
package obvatia.models.customer;

import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.MarketSegment;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.StringAsNumber;

import java.sql.Timestamp;

public class MarketSegmentTableModel extends ABSPOTableModel {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("MarketSegment_Res");
	
	/**
	 * Computed only once per model, so a module change after construction is not seen by this
	 * instance.
	 */
	private boolean hasERPINTEGRATION;

	public MarketSegmentTableModel() {
		try {
			hasERPINTEGRATION = ProxyAppServer.getInstance().
					hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ERPINTEGRATION");
		} catch (Exception e) {
			hasERPINTEGRATION = false;
			ExceptionHandler.handle(e);
		}
	}
	
	public int getColumnCount() {
		return 6;
	}

	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colSystem_user");
		case 3:
			return res.getString("colTimestamp");
		case 4:
			return res.getString("colUseForIntPO");
		case 5:
			return res.getString("colDefaultForIntPO");

		default:
			return null;
		}
	}

	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return StringAsNumber.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return Timestamp.class;
		case 4:
			return Boolean.class;
		case 5:
			return Boolean.class;
		default:
			return String.class;
		}
	}

	public Object getValueAt(int row, int col) {
		MarketSegment marketSegment = (MarketSegment) getObjectAt(row);

		if (marketSegment == null) {
			return null;
		}

		switch (col) {
		case 0:
			return marketSegment.getCode();
		case 1:
			// The NullPointerException arises when no description exists for the current language;
			// the cell is then empty.
			try {
				return marketSegment.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
			} catch (NullPointerException npe) {
				return null;
			}
		case 2:
			// Resolves the user ID to a name through the server on each read.
			return ProxyAppServer.getInstance().getSysUserName(marketSegment.getSystemUserID());
		case 3:
			return marketSegment.getTimestamp();
		case 4:
			return marketSegment.isUseForInternalPO();
		case 5:
			return marketSegment.isDefaultForInternalPO();
		default:
			return null;
		}
	}

	/**
	 * Without ERP, column 4 is hidden and, unless the company is SMG, so is column 5. With ERP at
	 * SMG every column shows. With ERP at any other company only column 5 is hidden. The company
	 * name is compared case-insensitively on every call.
	 */
	@Override
	public boolean isColumnSuposeToShow(int column) {
		if(!hasERPINTEGRATION && column == 4){
			return false;
		}

		// at SMG with ERP integration: always showing, else not showing column 5
		boolean isSMG = CustomerCode.SMG.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName());
		if (hasERPINTEGRATION && isSMG) {
			return true;
		}

		// This point is reached only when the company is not SMG or ERP is absent.
		if (column == 5) {// default doesn't show
			return false;
		}
		return true;
	}

}
