/*
 * Shows each UHFTagFilter row in three columns: the scan prefix filter, the system user's name,
 * and whether the filter is a container tag. Headers come from the UHFTagFilter_Res bundle.
 */
package obvatia.models.uhf;

import obvatia.bl.uhf.UHFTagFilter;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of UHFTagFilter rows: scan prefix filter, system user, container tag.
 */
public class UHFTagFilterTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("UHFTagFilter_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colScanPrefixFilter");
		case 1:
			return res.getString("colSystemUser");
		case 2:
			return res.getString("colContainerTag");
		default:
			return "";
		}
	}

	/**
	 * Column 2 is Boolean, so a JTable's default renderer shows the container tag flag as a check
	 * box.
	 */
	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 2:
			return Boolean.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof UHFTagFilter)) {
			return null;
		}
		UHFTagFilter uhfTagFilter = (UHFTagFilter) getObjectAt(row);
		switch (col) {
		case 0:
			return uhfTagFilter.getScanPrefixFilter();
		case 1:
			// The name is resolved from the system user ID through ProxyAppServer on each read.
			return ProxyAppServer.getInstance().getSysUserName(uhfTagFilter.getSystemUserID());
		case 2:
			return uhfTagFilter.isContainerTag();
		default:
			return null;
		}
	}

	/**
	 * Column 1 is skipped because the user name is derived rather than stored, so it maps to no
	 * property and gives null.
	 */
	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "scanPrefixFilter";
		case 2:
			return "containerTag";
		default:
			return null;
		}
	}
}
