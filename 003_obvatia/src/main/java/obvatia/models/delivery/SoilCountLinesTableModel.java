/*
 * Shows the SoilCountLine rows of a soil count. The product, size definition and finishing method
 * each get a code column and a description column in the current language, followed by the counted
 * quantity, the system user's name and the timestamp. Column titles come from the KEYS array,
 * whose length is also the column count, so adding a column means adding a key and a case
 * together.
 */
package obvatia.models.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.SoilCountLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * The lines of a bag tag's soil count: product code and description, size code and description, finishing method
 * code and description, the quantity counted (blank while nothing is counted, -999), system user and timestamp.
 */
public class SoilCountLinesTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("BagTagStatusControl_Res");

	/**
	 * Bundle keys in column order: the index into this array is the column index.
	 */
	private static final String[] KEYS = { "colProduct", "colProductDescription", "colSize", "colSizeDescription", "colFinishingMethod",
			"colFinishingMethodDescription", "colCounted", "colSystemUser", "colTimestamp" };

	@Override
	public int getColumnCount() {
		return KEYS.length;
	}

	@Override
	public String getColumnName(int col) {
		// Valid only for indexes 0 to 8; any other index throws ArrayIndexOutOfBoundsException.
		return res.getString(KEYS[col]);
	}

	@Override
	public Class getColumnClass(int col) {
		return col == 6 ? Integer.class : col == 8 ? Timestamp.class : String.class;
	}

	/**
	 * Null-safe read of a description's text, shared by the three description columns.
	 */
	private static String description(DescriptionObject d) {
		return d == null ? null : d.getDescription();
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof SoilCountLine)) {
			return null;
		}
		SoilCountLine line = (SoilCountLine) getObjectAt(row);
		switch (col) {
		case 0:
			return line.getProduct() == null ? null : line.getProduct().getCode();
		case 1:
			return line.getProduct() == null ? null : description(line.getProduct().getDescription(ABSSettings.getCurrentLanguage()));
		case 2:
			return line.getSizeDefinition() == null ? null : line.getSizeDefinition().getCode();
		case 3:
			return line.getSizeDefinition() == null ? null : description(line.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()));
		case 4:
			return line.getFinishingMethod() == null ? null : line.getFinishingMethod().getCode();
		case 5:
			return line.getFinishingMethod() == null ? null : description(line.getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()));
		case 6:
			// A null count and the -999 marker both give a blank cell; any other value, 0
			// included, is shown.
			return line.getCounted() == null || line.getCounted().intValue() == -999 ? null : line.getCounted();
		case 7:
			return ProxyAppServer.getInstance().getSysUserName(line.getSystemUserID());
		default:
			// The default branch serves column 8, the timestamp, and also any other index.
			return line.getTimestamp();
		}
	}
}
