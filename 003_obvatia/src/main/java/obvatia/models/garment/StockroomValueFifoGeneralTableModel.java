/*
 * Shows one StockValueFifoGeneral per row in five read-only columns. Headers come from the
 * StockValueFifo_Res bundle, which it shares with the FIFO detail model. Product code and
 * description come through the row's product, which may be absent, while the quantities and the
 * value are read directly.
 */
package obvatia.models.garment;

import obvatia.bl.garment.StockValueFifoGeneral;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Stock value per product of a stockroom: product code, description, general stock quantity,
 * customer stock quantity and value.
 */
public class StockroomValueFifoGeneralTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StockValueFifo_Res");

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colProductCode");
		case 1:
			return res.getString("colProductDescription");
		case 2:
			return res.getString("colGeneralStockQty");
		case 3:
			return res.getString("colCustomerStockQty");
		case 4:
			return res.getString("colValue");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Only the two quantity columns and the value column are typed; columns 0 and 1 and any
		// unknown index fall through to String.
		switch (col) {
		case 2:
		case 3:
			return Long.class;
		case 4:
			return Double.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// The row object is cast without a type check, so every row must hold a
		// StockValueFifoGeneral.
		StockValueFifoGeneral svfg = (StockValueFifoGeneral) getObjectAt(row);
		switch (col) {
		case 0:
			// A missing product leaves both product columns empty rather than failing.
			return svfg.getProduct() != null ? svfg.getProduct().getCode() : null;
		case 1:
			return svfg.getProduct() != null ? svfg.getProduct().getDescription() : null;
		case 2:
			return svfg.getGeneralStockQty();
		case 3:
			return svfg.getCustomerStockQty();
		case 4:
			return svfg.getValue();
		default:
			return null;
		}
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}
}
