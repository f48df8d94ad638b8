package obvatia.models.garment;

import obvatia.bl.garment.GarmentBatchScan;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.Date;

/**
 * Table model of GarmentBatchScan rows: delivery date.
 */
public class GarmentBatchScansTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentBatch_Res");

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDeliveryDate");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Date.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof GarmentBatchScan)) {
			return null;
		}
		GarmentBatchScan garmentBatchScan = (GarmentBatchScan) getObjectAt(row);
		switch (col) {
		case 0:
			return garmentBatchScan.getDeliveryDate();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "deliveryDate";
		default:
			return null;
		}
	}
}
