/*
 * Presents embroidery colours in five columns, with headings from the EmblemTemplate_Res bundle
 * and each cell read from the EmbroideryColor row object the base class holds. Colour code and
 * description come from the linked colour, and the description is the one for the current
 * language.
 */
package obvatia.models.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.garment.EmbroideryColor;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of EmbroideryColor rows: sequence number, system user, timestamp, color code, color description.
 */
public class EmbroideryColorTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("EmblemTemplate_Res");

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colSequenceNumber");
		case 1:
			return res.getString("colSystemUser");
		case 2:
			return res.getString("colTimestamp");
		case 3:
			return res.getString("colColorCode");
		case 4:
			return res.getString("colDescription");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Only the sequence number (Integer) and the timestamp (Timestamp) differ from the String
		// default.
		switch (col) {
		case 0:
			return Integer.class;
		case 2:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A null row object or one that is not an EmbroideryColor gives null in every column.
		if (!(getObjectAt(row) instanceof EmbroideryColor)) {
			return null;
		}
		EmbroideryColor embroideryColor = (EmbroideryColor) getObjectAt(row);
		switch (col) {
		case 0:
			return embroideryColor.getSequenceNumber();
		case 1:
			// The user ID is resolved to a name through the application server proxy on each call.
			return ProxyAppServer.getInstance().getSysUserName(embroideryColor.getSystemUserID());
		case 2:
			return embroideryColor.getTimestamp();
		case 3:
			return embroideryColor.getColor() == null ? null : embroideryColor.getColor().getCode();
		case 4:
			// Two null checks guard the chain: no colour, or no description in the current
			// language from ABSSettings, both give null.
			DescriptionObject description = embroideryColor.getColor() == null ? null
					: embroideryColor.getColor().getDescription(ABSSettings.getCurrentLanguage());
			return description == null ? null : description.getDescription();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Only the sequence number and the colour code have property paths; the other three
		// columns return null.
		switch (col) {
		case 0:
			return "sequenceNumber";
		case 3:
			return "color.code";
		default:
			return null;
		}
	}
}
