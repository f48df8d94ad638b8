package obvatia.models.scan;

import obvatia.bl.scan.UniqueItem;
import obvatia.dto.scan.DTOUniqueItemReturnToStock;
import obvatia.swing.JABSTable;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * Unique items returned to stock or recorded as rag in a batch, one DTOUniqueItemReturnToStock a
 * row: the item (columns 0 to 9), its residual value, editable in column 10, the return action, the
 * location and the last scan. Columns 17 to 36 are kept free and never shown; column 37 is the
 * return action as chosen for the tab.
 */
public class ReturnToStockOrRagInBatchTableModel extends ABSPOTableModel {

	private static final long serialVersionUID = 1L;

	/** The tab the table stands on. */
	public enum TableTab {
		RETURN_TO_STOCK, RECORD_AS_RAG
	}

	/** Edits the residual value percentage of column 10; shared by the tables of both tabs. */
	public static final TableCellEditor residualValueCellEditor = new DefaultCellEditor(new JTextField());

	private static final int COLUMNS = 38;

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ReturnToStock_Res");
	private final TableTab tab;

	public ReturnToStockOrRagInBatchTableModel() {
		this(TableTab.RETURN_TO_STOCK);
	}

	public ReturnToStockOrRagInBatchTableModel(TableTab tab) {
		this.tab = tab;
	}

	public TableTab getTab() {
		return tab;
	}

	@Override
	public int getColumnCount() {
		return COLUMNS;
	}

	@Override
	public boolean isColumnSuposeToShow(int col) {
		return col < 17 || col == 37;
	}

	@Override
	public String getColumnName(int col) {
		return col < 17 || col == 37 ? res.getString("col" + col) : "";
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 9: case 10: case 11: return Double.class;
		case 12: case 15: case 37: return Integer.class;
		case 16: return Timestamp.class;
		default: return String.class;
		}
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return col == 10;
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof DTOUniqueItemReturnToStock)) {
			return null;
		}
		DTOUniqueItemReturnToStock dto = (DTOUniqueItemReturnToStock) getObjectAt(row);
		UniqueItem ui = dto.getUniqueItem();
		switch (col) {
		case 0: return ui == null ? null : ui.getPrimaryID();
		case 1: return ui == null || ui.getProduct() == null ? null : ui.getProduct().getCode();
		case 2: return ui == null || ui.getSizeDefinition() == null ? null : ui.getSizeDefinition().getCode();
		case 3: return ui == null || ui.getCustomer() == null ? null : String.valueOf(ui.getCustomer().getNumber());
		case 4: return ui == null || ui.getCustomer() == null ? null : ui.getCustomer().getName();
		case 5: return ui == null || ui.getFinishingMethod() == null ? null : ui.getFinishingMethod().getCode();
		case 6: return ui == null || ui.getStatus() == null ? null : ui.getStatus().getCode();
		case 7: return ui == null || ui.getStay() == null ? null : ui.getStay().getCode();
		case 8: return ui == null || ui.getUniqueItemFixedInfo() == null || ui.getUniqueItemFixedInfo().getQualityGrade() == null
				? null : ui.getUniqueItemFixedInfo().getQualityGrade().getCode();
		case 9: return ui == null ? null : ui.getReplacementPrice();
		case 10: return dto.getResidualValuePercentage();
		case 11: return ui == null ? null : ui.getReplacementPrice() * dto.getResidualValuePercentage() / 100;
		case 12: return dto.getReturnAction();
		case 13: return dto.getStandardLocation() == null ? null : dto.getStandardLocation().getLocationCode();
		case 14: return dto.getResidualPlpc() == null || dto.getResidualPlpc().getProduct() == null ? null
				: dto.getResidualPlpc().getProduct().getCode();
		case 15: return ui == null ? null : ui.getWashesTotal();
		case 16: return ui == null ? null : ui.getLastScanDate();
		case 37: return tab == TableTab.RECORD_AS_RAG ? 2 : 1;
		default: return null;
		}
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		if (col == 10 && getObjectAt(row) instanceof DTOUniqueItemReturnToStock) {
			try {
				((DTOUniqueItemReturnToStock) getObjectAt(row)).setResidualValuePercentage(
						value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value).replace(',', '.')));
			} catch (NumberFormatException e) {
				return;
			}
			fireTableRowsUpdated(row, row);
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0: return "primaryID";
		case 10: return "residualValuePercentage";
		case 12: return "returnAction";
		default: return null;
		}
	}

	/** Shows the prices and residual amounts of a table of this model as currency amounts. */
	public static class MyCurrencyCellRenderer extends AmountCellRenderer {
		private static final long serialVersionUID = 1L;

		private final JABSTable table;

		public MyCurrencyCellRenderer(JABSTable table) {
			super(2, true);
			this.table = table;
		}

		/** Puts the renderer on the price columns 9 and 11 of the table. */
		public void configure() {
			table.setCellRenderer(9, this);
			table.setCellRenderer(11, this);
		}
	}
}
