package obvatia.forms.garment;

import obvatia.bl.garment.Image;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Combo model of images, shown by code and image name; the empty placeholder row shows empty.
 */
public class ImageComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Image_Res");

	public int getColumnCount() {
		return 2;
	}

	public String getColumnName(int col) {
		return res.getString(col == 0 ? "colCode" : "lblImageName");
	}

	public Class getColumnClass(int col) {
		return String.class;
	}

	public Object getValueAt(int row, int col) {
		Object obj = getObjectAt(row);
		if (obj == null || obj.equals(nullValue)) {
			return null;
		}
		Image image = (Image) obj;
		return col == 0 ? image.getCode() : image.getImageName();
	}
}
