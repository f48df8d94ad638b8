package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.SortingDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;

/**
 * Choice of the sort fields of a sorting definition: the fields 1 to 13 (12, sorting by order, only with the
 * ORDERBASEDSORTING module), each at most once. The choice is stored with the parent's form (saveAllLines).
 */
public abstract class AvailableSortFieldsGeneric extends JABSAvailableOptions {

	protected ABSResourceBundle res;
	protected JLabel lblOwner;
	protected JABSRedisplayField txtOwner;

	public AvailableSortFieldsGeneric(int accessLevel, JABSTablePanel tablePanel, boolean dbAccessEnabled) {
		super(accessLevel, tablePanel, dbAccessEnabled);
		res = ABSResourceBundle.getBundle("SortingDefinition_Res");
		setTitleForm(res.getString("lblSort_Fields"));
		setTitleAvailable(res.getString("titleAvailableSortFields"));
		setTitleSelected(res.getString("titleSelectedSortFields"));
	}

	/** links a new sorting definition to the plant or customer of the grid */
	protected abstract void setOwner(SortingDefinition sortingDefinition);

	/** @return the text of the header's label */
	protected abstract String getOwnerLabel();

	protected IABSTableModel initTableModel() {
		return new SortFieldTableModel();
	}

	/** one new sorting definition for each sort field */
	public ArrayList getInitialCollectionAvailable() {
		boolean hasORDERBASEDSORTING = false;
		try {
			hasORDERBASEDSORTING = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ORDERBASEDSORTING");
		} catch (Exception e) {
			hasORDERBASEDSORTING = false;
		}
		ArrayList all = new ArrayList();
		for (int sortfield = 1; sortfield <= 13; sortfield++) {
			if (sortfield == 12 && !hasORDERBASEDSORTING) {
				continue;
			}
			SortingDefinition sd = new SortingDefinition(-1);
			sd.setSortfield(sortfield);
			sd.setDbFlag('I');
			all.add(sd);
		}
		return all;
	}

	/** the sort fields that no chosen row has */
	public ArrayList getCollectionAvailable() {
		ArrayList available = new ArrayList();
		Iterator it = initialCollectionAvailable.iterator();
		while (it.hasNext()) {
			SortingDefinition sd = (SortingDefinition) it.next();
			if (!isChosen(sd.getSortfield())) {
				available.add(sd);
			}
		}
		return available;
	}

	private boolean isChosen(int sortfield) {
		Iterator it = getTableModelSelected().getDataArray().iterator();
		while (it.hasNext()) {
			if (((SortingDefinition) it.next()).getSortfield() == sortfield) {
				return true;
			}
		}
		return false;
	}

	/** the grid's rows that are not deleted */
	public ArrayList getCollectionSelected() {
		ArrayList selected = new ArrayList();
		Iterator it = parentTablePanel.getTableModel().getDataArray().iterator();
		while (it.hasNext()) {
			SortingDefinition sd = (SortingDefinition) it.next();
			if (sd.getDbFlag() != 'D') {
				selected.add(sd);
			}
		}
		return selected;
	}

	public PersistentObject selectedObject2TableObject(PersistentObject po) {
		SortingDefinition sd = (SortingDefinition) po;
		if (sd.getDbFlag() == 'I') {
			setOwner(sd);
		}
		return sd;
	}

	/**
	 * The chosen rows get their position as sequence number; stored rows that are no longer chosen stay in the grid's
	 * list flagged 'D', so saveAllLines deletes them.
	 */
	protected boolean saveSelectedItems() {
		ArrayList chosen = getTableModelSelected().getDataArray();
		ArrayList removed = new ArrayList();
		Iterator it = parentTablePanel.getTableModel().getDataArray().iterator();
		while (it.hasNext()) {
			SortingDefinition sd = (SortingDefinition) it.next();
			if (sd.getDbFlag() != 'I' && !chosen.contains(sd)) {
				sd.setDbFlag('D');
				removed.add(sd);
			}
		}
		for (int i = 0; i < chosen.size(); i++) {
			SortingDefinition sd = (SortingDefinition) chosen.get(i);
			sd.setSequenceNumber((short) (i + 1));
			if (sd.getDbFlag() != 'I') {
				sd.setDbFlag('U');
			}
		}
		if (!super.saveSelectedItems()) {
			return false;
		}
		if (removed.size() > 0) {
			ArrayList rows = new ArrayList(parentTablePanel.getTableModel().getDataArray());
			rows.addAll(removed);
			parentTablePanel.getTableModel().setDataArray(rows);
		}
		return true;
	}

	protected void createHeaderPanel() {
		if (res == null) {
			res = ABSResourceBundle.getBundle("SortingDefinition_Res");
		}
		headerPanel = new ABSGridBagPanel();
		lblOwner = new JLabel(getOwnerLabel());
		txtOwner = new JABSRedisplayField();
		txtOwner.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblOwner.setLabelFor(txtOwner);
		((ABSGridBagPanel) headerPanel).addComponent(lblOwner, 1, 1);
		((ABSGridBagPanel) headerPanel).addComponent(txtOwner, 1, 2);
	}

	/** @return the text of a sort field */
	public static String getSortFieldName(int sortfield) {
		return ABSResourceBundle.getBundle("SortingDefinition_Res").getString("sortField_" + sortfield);
	}

	/**
	 * Rows of sorting definitions: sort field and its text.
	 */
	private static class SortFieldTableModel extends ABSPOTableModel {

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int col) {
			ABSResourceBundle r = ABSResourceBundle.getBundle("SortingDefinition_Res");
			return col == 0 ? r.getString("colSortField") : r.getString("colDescription");
		}

		public Class getColumnClass(int col) {
			return col == 0 ? Integer.class : String.class;
		}

		public Object getValueAt(int row, int col) {
			SortingDefinition sd = (SortingDefinition) getObjectAt(row);
			if (sd == null) {
				return null;
			}
			return col == 0 ? (Object) Integer.valueOf(sd.getSortfield()) : getSortFieldName(sd.getSortfield());
		}
	}
}
