package obvatia.models.product;

import obvatia.bl.product.PlantProductSizeSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of PlantProductSizeSettings rows: plant code, product size code, packing amount, max
 * cart qty.
 */
public class PlantProductSizeSettingsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PlantProductSettings_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colPlantCode");
		case 1:
			return res.getString("colProductSizeCode");
		case 2:
			return res.getString("colPackingAmount");
		case 3:
			return res.getString("colMaxCartQty");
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
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof PlantProductSizeSettings)) {
			return null;
		}
		PlantProductSizeSettings plantProductSizeSettings = (PlantProductSizeSettings) getObjectAt(row);
		switch (col) {
		case 0:
			return plantProductSizeSettings.getPlant() == null
					? null : plantProductSizeSettings.getPlant().getCode();
		case 1:
			return plantProductSizeSettings.getProductSize() == null
					? null : plantProductSizeSettings.getProductSize().getCode();
		case 2:
			return plantProductSizeSettings.getPackingAmount();
		case 3:
			return plantProductSizeSettings.getMaxCartQty();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "plant.code";
		case 1:
			return "productSize.code";
		case 2:
			return "packingAmount";
		case 3:
			return "maxCartQty";
		default:
			return null;
		}
	}
}
