/*
 * Renders DTOProductInBatch rows in eleven columns: six text columns pairing codes with
 * descriptions for product, size definition and finishing method, the descriptions coming through
 * the inherited descriptionOf helper, followed by five quantity columns. Headers are read from the
 * Batch_Res bundle by key.
 */
package obvatia.models.pwb;

import obvatia.dto.pwb.DTOProductInBatch;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of DTOProductInBatch rows, in the order in which the batch's query gives them: product code and
 * description, size definition code and description, finishing method code and description, qty scanned in, qty counted
 * in, qty scanned out, qty counted out, qty checkpoint scanned.
 */
public class ProductsInBatchTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Batch_Res");

	@Override
	public int getColumnCount() {
		// Eleven matches the cases 0 to 10 in getColumnName and getValueAt, and the split at 6 in
		// getColumnClass.
		return 11;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colProductCode");
		case 1:
			return res.getString("colProductDescription");
		case 2:
			return res.getString("colSizeDefinitionCode");
		case 3:
			return res.getString("colSizeDefinitionDescription");
		case 4:
			return res.getString("colFinishingMethodCode");
		case 5:
			return res.getString("colFinishingMethodDescription");
		case 6:
			return res.getString("colQtyScannedIn");
		case 7:
			return res.getString("colQtyCountedIn");
		case 8:
			return res.getString("colQtyScannedOut");
		case 9:
			return res.getString("colQtyCountedOut");
		case 10:
			return res.getString("colQtyCheckpointScanned");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Relies on column order, with indexes 0 to 5 for codes and descriptions and 6 to 10 for
		// quantities: column 5 is String, column 6 Integer, and any index of 11 or more is also
		// treated as Integer.
		return col < 6 ? String.class : Integer.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A null or non-DTO row shows null in all columns.
		if (!(getObjectAt(row) instanceof DTOProductInBatch)) {
			return null;
		}
		DTOProductInBatch dtoProductInBatch = (DTOProductInBatch) getObjectAt(row);
		switch (col) {
		case 0:
			return dtoProductInBatch.getProduct() == null ? null : dtoProductInBatch.getProduct().getCode();
		case 1:
			// Whatever getProduct returns, null included, is handed to descriptionOf.
			return descriptionOf(dtoProductInBatch.getProduct());
		case 2:
			return dtoProductInBatch.getSizeDefinition() == null
					? null : dtoProductInBatch.getSizeDefinition().getCode();
		case 3:
			return descriptionOf(dtoProductInBatch.getSizeDefinition());
		case 4:
			return dtoProductInBatch.getFinishingMethod() == null
					? null : dtoProductInBatch.getFinishingMethod().getCode();
		case 5:
			return descriptionOf(dtoProductInBatch.getFinishingMethod());
		case 6:
			// The five quantities are returned as the DTO gives them, under the Integer column
			// class.
			return dtoProductInBatch.getQtyScannedIn();
		case 7:
			return dtoProductInBatch.getQtyCountedIn();
		case 8:
			return dtoProductInBatch.getQtyScannedOut();
		case 9:
			return dtoProductInBatch.getQtyCountedOut();
		case 10:
			return dtoProductInBatch.getQtyCheckpointScanned();
		default:
			return null;
		}
	}
}
