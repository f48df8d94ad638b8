package obvatia.forms.garment;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.FlagOptions;
import obvatia.bl.garment.PlantFlagOptions;
import obvatia.models.garment.ScreensTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The scan screens of a flag, one row per screen, with what the screen does with the flag (show, remove, selectable,
 * confirm, ask to accept). Rows of screens the flag has no stored options for yet are created on save, the others updated.
 * Per plant, the grid holds the flag's options in the current plant, which replace its general options there.
 */
public class ScreensTable extends JABSTablePanel {

	/** IDs of the screens whose options are stored for the flag */
	private HashSet<Long> storedDialogIDs = new HashSet<Long>();

	/** whether the grid holds the options of the current plant */
	private boolean perPlant;

	public ScreensTable(JABSPresentationObject parentDataEntryForm) {
		this(parentDataEntryForm, false);
	}

	public ScreensTable(JABSPresentationObject parentDataEntryForm, boolean perPlant) {
		super(false, 0);
		this.perPlant = perPlant;
		setParentPresentationObject(parentDataEntryForm);
		setAccessLevel(parentDataEntryForm.getAccessLevel());
	}

	protected IABSTableModel initTableModel() {
		return new ScreensTableModel();
	}

	/**
	 * Fills the grid with every active scan screen of the flag's type: type 4 the residential item scans, the other
	 * types the garment scans. With stored, the flag's stored options are shown; screens without stored options and
	 * every screen of a new flag start with show ticked only. Per plant, the stored options are those of the current
	 * plant, and the flag's general options are the starting values.
	 */
	public void populate(Flag flag, boolean stored) throws Exception {
		ScreensTableModel model = (ScreensTableModel) tableModel;
		model.setFlagType(flag.getFlagType());
		model.isSelectable(!flag.isAutoNotSelectableFlag());
		storedDialogIDs.clear();

		ArrayList<FlagOptions> rows = new ArrayList<FlagOptions>();
		ArrayList<Dialogs> dialogs = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(new SelectionCriteria(), Dialogs.class);
		ArrayList<FlagOptions> storedOptions = new ArrayList<FlagOptions>();
		ArrayList<FlagOptions> startOptions = new ArrayList<FlagOptions>();
		if (flag.getID() > 0) {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("flag_id", 1, Long.valueOf(flag.getID()), 9);
			if (!perPlant) {
				if (stored) {
					storedOptions = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, FlagOptions.class);
				}
			} else {
				startOptions = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, FlagOptions.class);
				if (stored) {
					sc.addCondition("PLANT", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
					for (PlantFlagOptions pfo : ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, PlantFlagOptions.class)) {
						FlagOptions fo = new FlagOptions();
						fo.setID(pfo.getID());
						fo.setDialogs(pfo.getDialogs());
						fo.setShow(pfo.isShow());
						fo.setRemove(pfo.isRemove());
						fo.setSelectable(pfo.isSelectable());
						fo.setConfirm(pfo.isConfirm());
						fo.setAskAccept(pfo.isAskAccept());
						fo.setSystemUserID(pfo.getSystemUserID());
						fo.setTimestamp(pfo.getTimestamp());
						storedOptions.add(fo);
					}
				}
			}
		}
		for (Dialogs dialog : dialogs) {
			if (!dialog.isActive() || !(flag.getFlagType() == 4 ? dialog.isResidentialItemScan() : dialog.isGarmentscan())) {
				continue;
			}
			FlagOptions fo = null;
			for (FlagOptions storedFo : storedOptions) {
				if (storedFo.getDialogs() != null && storedFo.getDialogs().getID() == dialog.getID()) {
					fo = storedFo;
					storedDialogIDs.add(Long.valueOf(dialog.getID()));
				}
			}
			for (FlagOptions startFo : startOptions) {
				if (fo == null && startFo.getDialogs() != null && startFo.getDialogs().getID() == dialog.getID()) {
					fo = startFo;
				}
			}
			if (fo == null) {
				fo = new FlagOptions();
				fo.setID(flag.getID());
				fo.setShow(true);
			}
			fo.setDialogs(dialog);
			rows.add(fo);
		}
		tableModel.populate(rows);
		refreshToolbar();
	}

	/** A disabled grid takes no edits. */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		getTable().setEnabled(enabled);
	}

	/** A duplicated flag is a new flag: every row is created when it is saved. */
	public void setTableForDuplicateMode() {
		storedDialogIDs.clear();
	}

	/** @return whether the grid holds rows that are not stored yet, or changed rows */
	public boolean areNewRowsInTable() {
		return tableModel.isAnythingEdited() || (tableModel.getRowCount() > storedDialogIDs.size());
	}

	/** Saves every row for the flag with the given ID. */
	public void actionSave(long flagID) throws Exception {
		save(flagID);
	}

	/** Saves every row for the just created flag. */
	public void saveFlagOptions(Flag flag) throws Exception {
		storedDialogIDs.clear();
		save(flag.getID());
	}

	private void save(long flagID) throws Exception {
		cancelEditing();
		if (perPlant) {
			savePlantOptions(flagID);
			return;
		}
		Iterator it = tableModel.getDataArray().iterator();
		while (it.hasNext()) {
			ArrayList row = (ArrayList) it.next();
			Long dialogID = (Long) row.get(1);
			FlagOptions fo = new FlagOptions();
			fo.setID(flagID);
			fo.setDialogs(new Dialogs(dialogID.longValue()));
			fo.setShow(Boolean.TRUE.equals(row.get(3)));
			fo.setRemove(Boolean.TRUE.equals(row.get(4)));
			fo.setSelectable(Boolean.TRUE.equals(row.get(5)));
			fo.setConfirm(Boolean.TRUE.equals(row.get(6)));
			fo.setAskAccept(Boolean.TRUE.equals(row.get(7)));
			if (storedDialogIDs.contains(dialogID)) {
				ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(fo);
			} else {
				ProxyAppServer.getInstance().getGarmentMgr().genericCreate(fo);
				storedDialogIDs.add(dialogID);
			}
		}
	}

	/** replaces the flag's options in the current plant by the rows */
	private void savePlantOptions(long flagID) throws Exception {
		ArrayList<PlantFlagOptions> options = new ArrayList<PlantFlagOptions>();
		Iterator it = tableModel.getDataArray().iterator();
		while (it.hasNext()) {
			ArrayList row = (ArrayList) it.next();
			PlantFlagOptions pfo = new PlantFlagOptions();
			pfo.setDialogs(new Dialogs(((Long) row.get(1)).longValue()));
			pfo.setShow(Boolean.TRUE.equals(row.get(3)));
			pfo.setRemove(Boolean.TRUE.equals(row.get(4)));
			pfo.setSelectable(Boolean.TRUE.equals(row.get(5)));
			pfo.setConfirm(Boolean.TRUE.equals(row.get(6)));
			pfo.setAskAccept(Boolean.TRUE.equals(row.get(7)));
			options.add(pfo);
		}
		ProxyAppServer.getInstance().getGarmentMgr().storePlantFlagOptions(flagID,
				ABSSettings.getCurrentBusinessUnit().getPlant().getID(), options);
	}
}
