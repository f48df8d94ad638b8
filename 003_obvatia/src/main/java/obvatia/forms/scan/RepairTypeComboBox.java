package obvatia.forms.scan;

import obvatia.bl.scan.RepairType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Combo box of repair types: code and description, all of them or those of one category.
 */
public class RepairTypeComboBox extends JABSComboBox {

	private RepairTypeComboModel model;
	private boolean onlyActive;

	private RepairTypeComboBox(RepairTypeComboModel model, boolean onlyActive) {
		super(model);
		this.model = model;
		this.onlyActive = onlyActive;
	}

	/**
	 * @return a combo of all repair types
	 */
	public static RepairTypeComboBox createComboBox() {
		return createComboBox(false);
	}

	/**
	 * @return a combo of the repair types, only the active ones when asked for
	 */
	public static RepairTypeComboBox createComboBox(boolean onlyActive) {
		RepairTypeComboBox cmb = new RepairTypeComboBox(new RepairTypeComboModel(), onlyActive);
		cmb.refresh(-1);
		return cmb;
	}

	/**
	 * @return a combo of the repair types of the category; all of them for a negative category
	 */
	public static RepairTypeComboBox createComboBox(int category) {
		RepairTypeComboBox cmb = new RepairTypeComboBox(new RepairTypeComboModel(), false);
		cmb.refresh(category);
		return cmb;
	}

	/**
	 * Lists the repair types of the category; all of them for a negative category.
	 */
	public void refresh(int category) {
		SelectionCriteria sc = new SelectionCriteria();
		if (category >= 0) {
			sc.addCondition("CATEGORY", 1, Integer.valueOf(category), 9);
		}
		if (onlyActive) {
			sc.addCondition("active", 1, "Y", 9);
		}
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getScanMgr().genericGetAll(sc, RepairType.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}

	/**
	 * Model of the combo: repair type code and description.
	 */
	public static final class RepairTypeComboModel extends ABSCodeDescriptionTableModel {

		public Object getValueAt(int row, int col) {
			Object obj = getObjectAt(row);
			if (!(obj instanceof RepairType)) {
				return null;
			}
			switch (col) {
				case 0:
					return ((RepairType) obj).getCode();
				case 1:
					return ((RepairType) obj).getDescription();
				default:
					return null;
			}
		}

		public Class getColumnClass(int col) {
			return String.class;
		}
	}
}
