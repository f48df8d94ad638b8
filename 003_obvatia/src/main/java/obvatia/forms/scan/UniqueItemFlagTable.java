package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * The flags of a unique item (or of several items at once); flags are added and removed in
 * JABSAvailableFlag and stored with the item.
 */
public class UniqueItemFlagTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainUnique_Res");
	/** the items that get the flags when several are flagged at once; null for one item */
	private ArrayList arrayListUI;

	public UniqueItemFlagTable(JUniqueItemFlags parent) {
		super(false, CONFIG_ADD | CONFIG_DELETE);
		setParentPresentationObject(parent);
		setDelFromDatabase(false);
		setTitle(res.getString("titleFlags"));
	}

	/** Shows the given flags. */
	public void populate(ArrayList flags) {
		tableModel.setDataArray(flags == null ? new ArrayList() : flags);
	}

	public void setArrayListUI(ArrayList arrayListUI) {
		this.arrayListUI = arrayListUI;
	}

	public ArrayList getArrayListUI() {
		return arrayListUI;
	}

	/** Adds flags to the given items, as the add button does. */
	public void actionAdd(ArrayList arrayUI) {
		setArrayListUI(arrayUI);
		actionAdd();
	}

	/**
	 * A flag that is already stored is only taken off the item after the user confirms it.
	 */
	public boolean myActionsBeforeDelete(JABSAvailableFlag dialog, PersistentObject po) {
		for (Object o : tableModel.getDataArray()) {
			UniqueItemFlag uif = (UniqueItemFlag) o;
			if (uif.getDbFlag() != 'I' && uif.getCode() != null && uif.getCode().equals(((obvatia.bl.garment.Flag) po).getCode())) {
				return JOptionPane.showConfirmDialog(dialog, res.getString("msgRemoveFlag"), res.getString("msgWarning"),
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
			}
		}
		return true;
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new JABSAvailableFlag(getAccessLevel(), this);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new UniqueItemFlagTableModel();
	}

	/** Flags of the item: code, description, start date and free text. */
	private class UniqueItemFlagTableModel extends ABSPOTableModel {
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return 4;
		}

		public Object getValueAt(int row, int col) {
			UniqueItemFlag uif = (UniqueItemFlag) getObjectAt(row);
			switch (col) {
			case 0: return uif.getCode();
			case 1: return uif.getDescription(ABSSettings.getCurrentLanguage()) == null ? null
					: uif.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
			case 2: return uif.getStartDate();
			case 3: return uif.getFreeText();
			default: return null;
			}
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0: return res.getString("colFlagCode");
			case 1: return res.getString("colFlagDescription");
			case 2: return res.getString("colStartDate");
			default: return res.getString("colFreeText");
			}
		}

		public Class getColumnClass(int col) {
			return col == 2 ? java.sql.Date.class : String.class;
		}
	}
}
