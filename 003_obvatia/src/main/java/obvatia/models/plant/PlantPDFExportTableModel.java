package obvatia.models.plant;

import obvatia.bl.plant.PlantPDFExport;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of a plant's PDF export keywords: the keyword and a check box telling whether the
 * plant exports it. The rows are saved with the plant.
 */
public class PlantPDFExportTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Plant_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colKeyword");
		case 1:
			return res.getString("colExport");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		return col == 1 ? Boolean.class : String.class;
	}

	/** Only the check box can be changed. */
	@Override
	public boolean isCellEditable(int row, int col) {
		return col == 1;
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof PlantPDFExport)) {
			return null;
		}
		PlantPDFExport export = (PlantPDFExport) getObjectAt(row);
		switch (col) {
		case 0:
			return export.getKeyword();
		case 1:
			return Boolean.valueOf(export.isSelected());
		default:
			return null;
		}
	}

	/** Ticking or clearing the box flags the row as changed. */
	@Override
	public void setValueAt(Object value, int row, int col) {
		if (col != 1 || !(getObjectAt(row) instanceof PlantPDFExport)) {
			return;
		}
		PlantPDFExport export = (PlantPDFExport) getObjectAt(row);
		export.setSelected(Boolean.TRUE.equals(value));
		updateObjectWithoutFire(row, export);
		fireTableRowsUpdated(row, row);
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "keyword";
		case 1:
			return "selected";
		default:
			return null;
		}
	}
}
