/*
 * Lists the flags that have options of their own in the current plant, narrowed to the flag type
 * last passed to actionFlagTypeChanged. populate turns that type into a flag-type condition,
 * getCollection adds the current-plant condition, and the garment manager returns the matching
 * flags. Rows open in a PlantFlagDialog that shows JPlantFlagOptions on the same table model.
 * Opening and closing that dialog is reported with code 2 to the parent, but only when the parent
 * is a FlagFormPresentationObject.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.Flag;
import obvatia.models.garment.FlagTableModel;
import obvatia.models.garment.FlagType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The flags of the type picked in the flag form that have options of their own in the current plant. Deleting a row
 * removes those options, so the flag's general options hold in the plant again.
 */
public class PlantFlagTable extends JABSTablePanel {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("Flag_Res");
	/**
	 * Null until a type is picked. It decides both what populate loads and whether Add is enabled.
	 */
	private FlagType lastFlagType;

	/**
	 * The parent must not be null, since its access level is read here.
	 */
	public PlantFlagTable(JABSPresentationObject parent) {
		super(true, 111);
		setParentPresentationObject(parent);
		setAccessLevel(parent.getAccessLevel());
		setTitle(res.getString("plantSpecificFlagsTabTitle"));
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		if (sc == null) {
			sc = new SelectionCriteria();
		}
		// The plant condition is appended to the caller's criteria, so the flag-type condition
		// from populate and this one both apply.
		sc.addCondition("plantFlagOptionsDefinedForPlant", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
		return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, Flag.class);
	}

	/** removes the flag's options in the current plant */
	public void deleteRecord(long nID) throws Exception {
		// nID is the flag ID. The plant is the one of the current business unit at the moment of
		// deletion.
		ProxyAppServer.getInstance().getGarmentMgr().storePlantFlagOptions(nID,
				ABSSettings.getCurrentBusinessUnit().getPlant().getID(), new ArrayList());
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// The dialog gets the grid's own table model, so its rows are the ones shown in the grid.
		return new PlantFlagDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() {
		return new FlagTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// the same columns as FlagTable
		tcm.addColumn(new TableColumn(0, 52));
		// Model columns 4 to 6 have no view column.
		tcm.addColumn(new TableColumn(1, 300));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 75));
		tcm.addColumn(new TableColumn(7, 100));
		return tcm;
	}

	protected void configureTable() {
		table.setDefaultRenderer(Color.class, new FlagTable.MyColorCellRenderer());
	}

	/** Shows the flags of the type; with none the grid is empty. */
	public void actionFlagTypeChanged(FlagType ft) {
		// Stored before populate, so populate and refreshToolbar both see the new type.
		lastFlagType = ft;
		populate();
	}

	public void populate() {
		// Without a type the grid is cleared and no query is sent.
		if (lastFlagType == null) {
			clearTable();
		} else {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("flagType", 1, Long.valueOf(lastFlagType.getID()), 9);
			populate(sc);
		}
		// Runs on both branches, so Add follows the current type.
		refreshToolbar();
	}

	public void actionRefreshGrid() {
		populate();
	}

	/** Add needs a picked type and access level 0. */
	protected void refreshToolbar() {
		super.refreshToolbar();
		// Guarded because btnAdd may be null here.
		if (btnAdd != null) {
			btnAdd.setEnabled(lastFlagType != null && getAccessLevel() == 0);
		}
	}

	public void dialogOpened() {
		super.dialogOpened();
		// Other kinds of parent get only the superclass behaviour.
		if (getParentPresentationObject() instanceof FlagFormPresentationObject) {
			((FlagFormPresentationObject) getParentPresentationObject()).childDialogOpened(2);
		}
	}

	public void dialogClosed() {
		super.dialogClosed();
		if (getParentPresentationObject() instanceof FlagFormPresentationObject) {
			((FlagFormPresentationObject) getParentPresentationObject()).childDialogClosed(2);
		}
	}

	private class PlantFlagDialog extends JDataEntryDialog {

		public PlantFlagDialog(int accessType, IABSTableModel myModel) throws Exception {
			super(accessType, myModel, true);
			setTitleForm(ABSResourceBundle.getBundle("Flag_Res").getString("plantSpecificFlagsTabTitle"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JPlantFlagOptions();
		}
	}
}
