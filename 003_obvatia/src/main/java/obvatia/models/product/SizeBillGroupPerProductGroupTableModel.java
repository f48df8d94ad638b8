/*
 * Lists SizeBillGroupPerProdGroup rows in three columns: the code of the linked size billing
 * group, the name of the user who last saved the row, and the timestamp. Only the first column has
 * a property path, 'sizeBillingGroup.code', which walks from the row to the group as getValueAt
 * does.
 */
package obvatia.models.product;

import obvatia.bl.product.SizeBillGroupPerProdGroup;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of SizeBillGroupPerProdGroup rows: size billing group code, system user, timestamp.
 */
public class SizeBillGroupPerProductGroupTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SizeBillingGroups_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colSizeBillingGroupCode");
		case 1:
			return res.getString("colSystemUser");
		case 2:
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
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof SizeBillGroupPerProdGroup)) {
			return null;
		}
		SizeBillGroupPerProdGroup sizeBillGroupPerProdGroup = (SizeBillGroupPerProdGroup) getObjectAt(row);
		switch (col) {
		case 0:
			// A row with no linked group shows an empty code.
			return sizeBillGroupPerProdGroup.getSizeBillingGroup() == null
					? null : sizeBillGroupPerProdGroup.getSizeBillingGroup().getCode();
		case 1:
			// The stored user ID is turned into a name through the ProxyAppServer singleton each
			// time the cell is read.
			return ProxyAppServer.getInstance().getSysUserName(sizeBillGroupPerProdGroup.getSystemUserID());
		case 2:
			return sizeBillGroupPerProdGroup.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "sizeBillingGroup.code";
		// The system user and timestamp columns get null here, so they have no property path.
		default:
			return null;
		}
	}
}
