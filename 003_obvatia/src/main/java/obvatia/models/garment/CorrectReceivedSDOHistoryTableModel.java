/*
 * Lists, read-only, the stock transactions by which a work order line of a stock delivery order
 * was received. getValueAt wraps the DTO's values in Long and Double so they match the types
 * getColumnClass reports to the table's renderers.
 */
package obvatia.models.garment;

import obvatia.dto.garment.DTOStockTransaction;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Read-only receptions (stock transactions) of a work order line of a stock delivery order: when,
 * document number, stockroom location, quantity and price.
 */
public class CorrectReceivedSDOHistoryTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CorrectReceivedSDOQty_Res");

	@Override
	public Object getValueAt(int row, int col) {
		DTOStockTransaction st = (DTOStockTransaction) getObjectAt(row);
		switch (col) {
			case 0:
				return st.getTransactionTimestamp();
			case 1:
				// Document number and quantity are boxed as Long, matching getColumnClass.
				return Long.valueOf(st.getDocumentNumber());
			// With area A, row 3 and location 12 the cell reads A-3-12; without an area it reads
			// 3-12.
			case 2:
				// The location as area-row-location, the area only where the location has one.
				return (st.getAreaCode() != null ? st.getAreaCode() + "-" : "") + st.getRowCode() + "-" + st.getLocationCode();
			case 3:
				return Long.valueOf(st.getQuantity());
			case 4:
				return Double.valueOf(st.getCalculationPrice());
			default:
				return null;
		}
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Every cell is read-only, the quantity and price included.
		return false;
	}

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
			case 0:
				return res.getString("colTransactionDate");
			case 1:
				return res.getString("colDocumentNumber");
			case 2:
				return res.getString("colLocation");
			case 3:
				return res.getString("colQuantity");
			case 4:
				return res.getString("colPrice");
			default:
				return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
			case 0:
				return Timestamp.class;
			case 1:
				return Long.class;
			case 3:
				return Long.class;
			case 4:
				return Double.class;
			// Column 2, the built location text, falls to the default and is a String.
			default:
				return String.class;
		}
	}
}
