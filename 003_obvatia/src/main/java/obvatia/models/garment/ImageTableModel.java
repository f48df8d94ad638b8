/*
 * Presents images as three columns (image type, system user and timestamp), with headers from the
 * Image_Res bundle. Only the image type has a property name.
 */
package obvatia.models.garment;

import obvatia.bl.garment.Image;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of Image rows: image type, system user, timestamp.
 */
public class ImageTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Image_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colImageType");
		case 1:
			return res.getString("colSystemUser");
		case 2:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	/**
	 * Image type is Integer and the timestamp a sql Timestamp; the user name and any other index
	 * are String.
	 */
	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Integer.class;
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
		// Any other row object, null included, shows as empty.
		if (!(getObjectAt(row) instanceof Image)) {
			return null;
		}
		Image image = (Image) getObjectAt(row);
		switch (col) {
		case 0:
			return image.getImageType();
		case 1:
			// The user name is looked up through the application server proxy from the stored ID
			// on every read.
			return ProxyAppServer.getInstance().getSysUserName(image.getSystemUserID());
		case 2:
			return image.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "imageType";
		default:
			return null;
		}
	}
}
