/*
 * A table panel that lists the system settings of the current business unit's plant, narrowed by
 * the group chosen in the header combo. The super constructor builds the header, and that step
 * sets both the bundle and the combo before the constructor body reads the bundle for the title.
 * Each change in the combo fetches the rows again. Opening a row goes through the inner dialog,
 * which shows that row's own object while database access is switched off. Delete does nothing.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SettingGroup;
import obvatia.models.applicationaccess.SystemSettingTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The overview of the system settings of the current plant, of one setting group or of all; a setting is changed in
 * the system setting form.
 */
public final class SystemSettingTable extends JABSTablePanel {

	/** assigned in createHeaderPanel, which the super constructor runs */
	private transient ABSResourceBundle res;
	private SettingGroupComboBox cmbSettingGroup;

	public SystemSettingTable(Frame parent) {
		super(true, 98);
		// This works only because res was assigned while the header was built. If the bundle were
		// loaded anywhere later, this line would get a null res.
		setTitle(res.getString("titleSystem_Settings"));
	}

	@Override
	protected void createHeaderPanel() {
		// Assigned here, not in a field initializer, because this method runs inside the super
		// constructor, before this class's initializers. An initializer would leave res null at
		// that point.
		res = ABSResourceBundle.getBundle("SystemSetting_Res");
		headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		cmbSettingGroup = SettingGroupComboBox.createComboBox();
		// the last entry stands for all groups
		cmbSettingGroup.setSelectedIndex(cmbSettingGroup.getItemCount() - 1);
		// Every selection change fetches the table rows again for the newly chosen group.
		cmbSettingGroup.addActionListener(e -> populate());
		headerPanel.add(new JLabel(res.getString("lblGroupName_Text")));
		headerPanel.add(cmbSettingGroup);
	}

	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// The last index gives a null group name, and any other index passes the chosen
		// SettingGroup's name. For example, with five entries, index 4 gives null and index 2
		// gives the name of the third group.
		String groupName = cmbSettingGroup.getSelectedIndex() == cmbSettingGroup.getItemCount() - 1 ? null
				: ((SettingGroup) cmbSettingGroup.getSelectedItem()).getGroupName();
		// This needs the current business unit to have a plant, because its ID is read without a
		// check.
		return ProxyAppServer.getInstance().getConfigurationMgr().getAllSystemSettings(
				ABSSettings.getCurrentBusinessUnit().getPlant().getID(), groupName, null, false);
	}

	/** Settings are not deleted. */
	@Override
	public void deleteRecord(long id) throws Exception {
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// The dialog gets the panel's own table model, so it can read the chosen row by its model
		// index.
		return new SystemSettingDialog(getAccessLevel(), tableModel);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new SystemSettingTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		// Eight columns with preferred widths. The model indexes 0 to 7 must match the columns of
		// SystemSettingTableModel.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 180));
		tcm.addColumn(new TableColumn(1, 120));
		tcm.addColumn(new TableColumn(2, 60));
		tcm.addColumn(new TableColumn(3, 300));
		tcm.addColumn(new TableColumn(4, 100));
		tcm.addColumn(new TableColumn(5, 100));
		tcm.addColumn(new TableColumn(6, 120));
		tcm.addColumn(new TableColumn(7, 120));
		return tcm;
	}

	/** The system setting form over the row chosen: the setting is taken from the table, not loaded. */
	private class SystemSettingDialog extends JDataEntryDialog {

		public SystemSettingDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("titleSystem_setting"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			return new JSystemSetting();
		}

		@Override
		protected void updatePresentationObject(int modelIndex) throws Exception {
			// The form is given the row object itself, so every row in the model must be a
			// PersistentObject.
			absPresentationObject.setCurrentObject((PersistentObject) tableModel.getObjectAt(modelIndex));
		}

		@Override
		public boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject) {
			// The flag stays off through the base open and the form's actionsAfterOpen. It is
			// switched on again only after both have run.
			dbAccessEnabled = false;
			boolean bOK = super.actionOpen(mode, tablePanel, parentPresentationObject);
			((JSystemSetting) absPresentationObject).actionsAfterOpen();
			// The flag is turned back on before the base result is returned, so calls made after
			// the open run with database access enabled.
			dbAccessEnabled = true;
			return bOK;
		}
	}
}
