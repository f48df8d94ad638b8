/*
 * Shows the reason codes of a route transaction type in four columns: code, description in the
 * current language, the name of the system user who made the last change, and the timestamp. The
 * base class passes each child object to getValueAtColumn, which casts it to
 * RouteTransTypeReasonCode. isCellEditable returns false for every cell. Only the code and
 * description columns have property names.
 */
package obvatia.models.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.billing.RouteTransTypeReasonCode;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

public class RouteTransTypeReasonCodeTableModel extends ABSPOChildTableModel {
	
	ABSResourceBundle res = ABSResourceBundle.getBundle("RouteTransactionCategory_Res");
	
	@Override
	protected Object getValueAtColumn(IPOChild poChild, int col) {
		RouteTransTypeReasonCode lp = (RouteTransTypeReasonCode)poChild;
		switch(col) {
		   case 0:
		   	// A child with no reason code shows empty code and description cells.
		   	return lp.getReasonCode()==null?null:lp.getReasonCode().getCode();
		   case 1:
			return lp.getReasonCode()==null?null:lp.getReasonCode().getDescription(ABSSettings.getCurrentLanguage());
		   case 2:
				// The stored user ID is turned into a user name through the application server on
				// every read of this cell.
				return ProxyAppServer.getInstance().getSysUserName(lp.getSystemUserID()); //column create/modified by
		   case 3:
				return lp.getTimestamp();
		   default:
		   	return null;
		}
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		RouteTransTypeReasonCode lp = (RouteTransTypeReasonCode)getObjectAt(row);
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// No cell can be edited, whatever the row or column.
		return false;
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		   case 0:
		      return res.getString("colReasonCode_Code");
		   case 1:
		      return res.getString("colReasonCode_Description");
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
			   return String.class;
		   case 2:
			   return String.class;
		   case 3:
			   return Timestamp.class;
			default:
			   return String.class;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		   case 0:
			   return "reasoncode";
		   case 1:
			   return "description";
		   case 2:
			   return null;
		   case 3:
			   return null;
			default:
			   return null;
		}
	}
	
}
