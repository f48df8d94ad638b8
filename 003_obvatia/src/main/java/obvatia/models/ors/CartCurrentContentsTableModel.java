/*
 * Maps each of the four column indexes to a header key in Cart_Res, a String class, a value pulled
 * from the VUPCartCurrentContents row, and a property path, keeping the four switches in step
 * index by index. Column 0 shows the product's code, 2 the treatment type's code and 3 the size
 * def's code, each null when the referenced object is null. Column 1 is the primary id itself,
 * with property path primaryID. For example index 3 gives header key colSizeDefCode, class String,
 * the size def's code and path sizeDef.code.
 */
package obvatia.models.ors;

import obvatia.bl.ors.VUPCartCurrentContents;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of VUPCartCurrentContents rows: product code, primary id, treatment type code, size
 * def code.
 */
public class CartCurrentContentsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Cart_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colProductCode");
		case 1:
			return res.getString("colPrimaryID");
		case 2:
			return res.getString("colTreatmentTypeCode");
		case 3:
			return res.getString("colSizeDefCode");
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
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// instanceof is false for a null row too, so an empty or foreign row shows null in every
		// column instead of failing the cast.
		if (!(getObjectAt(row) instanceof VUPCartCurrentContents)) {
			return null;
		}
		VUPCartCurrentContents vupCartCurrentContents = (VUPCartCurrentContents) getObjectAt(row);
		switch (col) {
		case 0:
			return vupCartCurrentContents.getProduct() == null
					? null : vupCartCurrentContents.getProduct().getCode();
		case 1:
			return vupCartCurrentContents.getPrimaryID();
		case 2:
			return vupCartCurrentContents.getTreatmentType() == null
					? null : vupCartCurrentContents.getTreatmentType().getCode();
		case 3:
			return vupCartCurrentContents.getSizeDef() == null
					? null : vupCartCurrentContents.getSizeDef().getCode();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "product.code";
		case 1:
			return "primaryID";
		case 2:
			return "treatmentType.code";
		case 3:
			return "sizeDef.code";
		default:
			return null;
		}
	}
}
