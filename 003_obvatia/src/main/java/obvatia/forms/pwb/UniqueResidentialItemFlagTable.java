package obvatia.forms.pwb;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.pwb.UniqueResidentialItemFlag;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The flags of a unique residential item. Flags are chosen in JABSAvailableFlagResidential; a
 * chosen flag's start date and remark are changed in JUniqueResidentialItemFlag; a changed or
 * removed stored flag stays as a 'U' or 'D' row until the flags are saved with the item. With a
 * list of items (setArrayListUI) the chosen flags are added to each of them.
 */
public class UniqueResidentialItemFlagTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	private ArrayList arrayListUI;
	private FlagDialog flagDialog;

	public UniqueResidentialItemFlagTable(JABSPresentationObject parent) {
		super(false, CONFIG_ADD | CONFIG_MODIFY | CONFIG_DELETE);
		setParentPresentationObject(parent);
		setDelFromDatabase(false);
	}

	/** A flag of the item is opened in its own dialog, on the item the flags are shown for. */
	protected void openDialogFromExistingRow(int mode) throws Exception {
		if (flagDialog == null) {
			flagDialog = new FlagDialog(getAccessLevel(), tableModel);
		}
		setMode(mode);
		flagDialog.setParentObject(getParentPresentationObject().getCurrentObject());
		flagDialog.setAccessLevel(getAccessLevel());
		flagDialog.actionOpen(mode, this, getParentPresentationObjectGeneric());
	}

	/** The start date and remark of one flag of the item, kept in the grid until the flags are saved. */
	private static class FlagDialog extends JDataEntryDialog {

		private static final long serialVersionUID = 1L;

		FlagDialog(int accessLevel, IABSTableModel model) throws Exception {
			super(accessLevel, model, false);
			setTitleForm(ABSResourceBundle.getBundle("MaintainUnique_Res").getString("titleFlags"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JUniqueResidentialItemFlag();
		}
	}

	protected IABSTableModel initTableModel() {
		return new FlagTableModel();
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		JABSAvailableFlagResidential dialog = new JABSAvailableFlagResidential(getAccessLevel(), this);
		dialog.setArrayUI(arrayListUI);
		return dialog;
	}

	public void setArrayListUI(ArrayList arrayListUI) {
		this.arrayListUI = arrayListUI;
	}

	public void populate(ArrayList flags) {
		getTableModel().populate(flags == null ? new ArrayList() : flags);
		displayCounter();
	}

	/** Opens the flag choice for the items of the list, starting from no flags. */
	public void actionAdd(ArrayList arrayUI) {
		setArrayListUI(arrayUI);
		getTableModel().removeAllRows();
		setMode(2);
		actionAdd();
	}

	/** A stored flag is kept as a 'D' row, so that saving removes it; a new one just goes. */
	protected boolean actionsBeforeDelete(Object obj) throws Exception {
		UniqueResidentialItemFlag flag = (UniqueResidentialItemFlag) obj;
		if (flag.getDbFlag() == 'I') {
			return true;
		}
		flag.setDbFlag('D');
		((FlagTableModel) getTableModel()).fireTableDataChanged();
		getParentPresentationObject().setSomethingChanged(true);
		return false;
	}

	/** Saves the chosen flags on every item of the list, or on the parent item. */
	public void saveAllLines() {
		try {
			ArrayList flags = getTableModel().getDataArray();
			if (arrayListUI != null) {
				for (Iterator it = arrayListUI.iterator(); it.hasNext();) {
					UniqueResidentialItem uri = (UniqueResidentialItem) it.next();
					ProxyAppServer.getInstance().getPWBMgr().storeAllUniqueResidentialItemFlags(uri.getID(), flags);
				}
			} else {
				PersistentObject parent = getParentPresentationObject().getCurrentObject();
				if (parent != null) {
					ProxyAppServer.getInstance().getPWBMgr().storeAllUniqueResidentialItemFlags(parent.getID(), flags);
				}
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	/** Code, description, start date and remark of each flag; 'D' rows show as removed. */
	private static class FlagTableModel extends ABSPOTableModel {

		private static final long serialVersionUID = 1L;
		private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainUnique_Res");

		public int getColumnCount() {
			return 4;
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0: return res.getString("Code");
			case 1: return res.getString("Description");
			case 2: return res.getString("lblStartDate_Text");
			case 3: return res.getString("lblRemark_Text");
			default: return "";
			}
		}

		public Class getColumnClass(int col) {
			return col == 2 ? Date.class : String.class;
		}

		/** a stored flag changed in its dialog is saved with the item */
		public void updateObject(int row, Object obj) throws TableModelConstraintException {
			UniqueResidentialItemFlag flag = (UniqueResidentialItemFlag) obj;
			if (flag.getDbFlag() == ' ') {
				flag.setDbFlag('U');
			}
			super.updateObject(row, obj);
		}

		public Object getValueAt(int row, int col) {
			UniqueResidentialItemFlag flag = (UniqueResidentialItemFlag) getObjectAt(row);
			switch (col) {
			case 0: return flag.getDbFlag() == 'D' ? "(-) " + flag.getCode() : flag.getCode();
			case 1:
				DescriptionObject description = flag.getDescription(ABSSettings.getCurrentLanguage());
				return description != null ? description.getDescription() : flag.getDescription();
			case 2: return flag.getStartDate();
			case 3: return flag.getFreeText();
			default: return null;
			}
		}
	}
}
