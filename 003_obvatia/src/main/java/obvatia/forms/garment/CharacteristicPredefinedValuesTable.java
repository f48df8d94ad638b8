package obvatia.forms.garment;

import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Grid of a characteristic's predefined values, edited in place: sequence number, value and whether it is the default.
 * The subclasses tell which value of the rows (number or text) the grid shows.
 */
public abstract class CharacteristicPredefinedValuesTable extends JABSTablePanel {

	protected ABSResourceBundle res = ABSResourceBundle.getBundle("Characteristics_Res");

	public CharacteristicPredefinedValuesTable(JABSPresentationObject parent) {
		super(false, 0);
		if (res == null) {
			res = ABSResourceBundle.getBundle("Characteristics_Res");
		}
		setTitle(res.getString("Predefined_Values"));
		setAccessLevel(parent.getAccessLevel());
		setParentPresentationObject(parent);
	}

	/** @return the class of the value column */
	protected abstract Class getValueClass();

	/** @return the value of the row that the grid shows */
	protected abstract Object getValue(CharacteristicPredefValue cpv);

	/** sets the value typed into the grid on the row */
	protected abstract void setValue(CharacteristicPredefValue cpv, Object value);

	protected IABSTableModel initTableModel() {
		return new PredefValuesTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 50));
		tcm.addColumn(new TableColumn(1, 250));
		tcm.addColumn(new TableColumn(2, 75));
		return tcm;
	}

	/**
	 * The rows are CharacteristicPredefValue objects; value and default can be changed while the grid is enabled.
	 */
	private class PredefValuesTableModel extends ABSPOTableModel {

		public int getColumnCount() {
			return 3;
		}

		public String getColumnName(int col) {
			ABSResourceBundle r = ABSResourceBundle.getBundle("Characteristics_Res");
			switch (col) {
			case 0:
				return r.getString("colSequenceNumber");
			case 1:
				return r.getString("colValue");
			case 2:
				return r.getString("colDefault");
			default:
				return "";
			}
		}

		public Class getColumnClass(int col) {
			switch (col) {
			case 0:
				return Integer.class;
			case 1:
				return getValueClass();
			case 2:
				return Boolean.class;
			default:
				return String.class;
			}
		}

		public Object getValueAt(int row, int col) {
			CharacteristicPredefValue cpv = (CharacteristicPredefValue) getObjectAt(row);
			if (cpv == null) {
				return null;
			}
			switch (col) {
			case 0:
				return cpv.getSequenceNumber();
			case 1:
				return getValue(cpv);
			case 2:
				return cpv.isDefaultValue();
			default:
				return null;
			}
		}

		public boolean isCellEditable(int row, int col) {
			return col > 0 && CharacteristicPredefinedValuesTable.this.isEnabled() && getAccessLevel() == 0;
		}

		public void setValueAt(Object value, int row, int col) {
			CharacteristicPredefValue cpv = (CharacteristicPredefValue) getObjectAt(row);
			if (cpv == null) {
				return;
			}
			if (col == 1) {
				setValue(cpv, value);
			} else if (col == 2) {
				cpv.setDefaultValue(Boolean.TRUE.equals(value));
			}
			if (cpv.getDbFlag() != 'I') {
				cpv.setDbFlag('U');
			}
			isAnythingEdited = true;
			fireTableRowsUpdated(row, row);
			getParentPresentationObject().setSomethingChanged(true);
		}
	}
}
