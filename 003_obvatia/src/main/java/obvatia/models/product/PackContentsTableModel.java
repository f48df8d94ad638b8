/*
 * Each PackContents row is mapped to cells by index. Descriptions go through the inherited
 * descriptionOf helper, while codes are read directly with a null check on the linked product,
 * size definition or finishing method. Headers come from the Product_Res bundle. getColumnProperty
 * names only the product code and the plain fields amount, remark, location, row number and
 * position number. The description, size, finishing method and weight columns return null there.
 */
package obvatia.models.product;

import obvatia.bl.product.PackContents;
import obvatia.models.POSequenceTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of PackContents rows, the contents of a pack in the order of its form (JPackContents): product code and
 * description, size code and description, amount, remark, location, row number, position number, finishing method
 * code (9) and description (10), which PackContentsTable colours with the finishing method's colour, and the
 * theoretical weight (17).
 */
public class PackContentsTableModel extends POSequenceTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");

	@Override
	public int getColumnCount() {
		return 18;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colProductCode");
		case 1:
			return res.getString("lblProduct_Text");
		case 2:
			return res.getString("colSizeCode");
		case 3:
			return res.getString("lblSize_Text");
		case 4:
			return res.getString("colAmount");
		case 5:
			return res.getString("colRemark");
		case 6:
			return res.getString("colLocation");
		case 7:
			return res.getString("colRowNumber");
		case 8:
			return res.getString("colPositionNumber");
		case 9:
			return res.getString("lblFinishingCode");
		case 10:
			return res.getString("lblFinishingMethod_Text");
		case 17:
			return res.getString("colMTheoreticalWeight");
		default:
			return "";
		}
	}

	/**
	 * Amount, row number and position number report Integer, the weight reports Double, and the
	 * rest report String.
	 */
	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 4:
		case 7:
		case 8:
			return Integer.class;
		case 17:
			return Double.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Non-PackContents or null rows give null cells.
		if (!(getObjectAt(row) instanceof PackContents)) {
			return null;
		}
		PackContents packContents = (PackContents) getObjectAt(row);
		switch (col) {
		case 0:
			// A pack line with no product shows an empty code; the description column passes the
			// null product on to descriptionOf.
			return packContents.getProduct() == null ? null : packContents.getProduct().getCode();
		case 1:
			return descriptionOf(packContents.getProduct());
		case 2:
			return packContents.getSizeDefinition() == null ? null : packContents.getSizeDefinition().getCode();
		case 3:
			return descriptionOf(packContents.getSizeDefinition());
		case 4:
			return packContents.getAmount();
		case 5:
			return packContents.getRemark();
		case 6:
			return packContents.getLocation();
		case 7:
			return packContents.getRowNumber();
		case 8:
			return packContents.getPositionNumber();
		case 9:
			return packContents.getFinishingMethod() == null ? null : packContents.getFinishingMethod().getCode();
		case 10:
			return descriptionOf(packContents.getFinishingMethod());
		case 17:
			// Wrapped with Double.valueOf to match the Double class that getColumnClass reports
			// for column 17.
			return Double.valueOf(packContents.getMTheoreticalWeight());
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			// Nested path into the linked product rather than a field of the pack line.
			return "product.code";
		case 4:
			return "amount";
		case 5:
			return "remark";
		case 6:
			return "location";
		case 7:
			return "rowNumber";
		case 8:
			return "positionNumber";
		default:
			return null;
		}
	}
}
