package obvatia.models.pwb;

import obvatia.dto.pwb.DTOProductInBatch;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of DTOProductInBatch rows: finishing method code, product code, qty checkpoint
 * scanned, qty counted in, qty counted out, qty scanned in, qty scanned out, size definition code.
 */
public class ProductsInBatchTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Batch_Res");

	@Override
	public int getColumnCount() {
		return 8;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colFinishingMethodCode");
		case 1:
			return res.getString("colProductCode");
		case 2:
			return res.getString("colQtyCheckpointScanned");
		case 3:
			return res.getString("colQtyCountedIn");
		case 4:
			return res.getString("colQtyCountedOut");
		case 5:
			return res.getString("colQtyScannedIn");
		case 6:
			return res.getString("colQtyScannedOut");
		case 7:
			return res.getString("colSizeDefinitionCode");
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
			return Integer.class;
		case 3:
			return Integer.class;
		case 4:
			return Integer.class;
		case 5:
			return Integer.class;
		case 6:
			return Integer.class;
		case 7:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof DTOProductInBatch)) {
			return null;
		}
		DTOProductInBatch dtoProductInBatch = (DTOProductInBatch) getObjectAt(row);
		switch (col) {
		case 0:
			return dtoProductInBatch.getFinishingMethod() == null
					? null : dtoProductInBatch.getFinishingMethod().getCode();
		case 1:
			return dtoProductInBatch.getProduct() == null ? null : dtoProductInBatch.getProduct().getCode();
		case 2:
			return dtoProductInBatch.getQtyCheckpointScanned();
		case 3:
			return dtoProductInBatch.getQtyCountedIn();
		case 4:
			return dtoProductInBatch.getQtyCountedOut();
		case 5:
			return dtoProductInBatch.getQtyScannedIn();
		case 6:
			return dtoProductInBatch.getQtyScannedOut();
		case 7:
			return dtoProductInBatch.getSizeDefinition() == null
					? null : dtoProductInBatch.getSizeDefinition().getCode();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "finishingMethod.code";
		case 1:
			return "product.code";
		case 2:
			return "qtyCheckpointScanned";
		case 3:
			return "qtyCountedIn";
		case 4:
			return "qtyCountedOut";
		case 5:
			return "qtyScannedIn";
		case 6:
			return "qtyScannedOut";
		case 7:
			return "sizeDefinition.code";
		default:
			return null;
		}
	}
}
