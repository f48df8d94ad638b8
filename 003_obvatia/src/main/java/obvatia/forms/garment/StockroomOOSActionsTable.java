/*
 * Edits, for one stockroom, the out-of-service restriction of each action in a two-column grid,
 * and saves the changes through the stockroom manager. populate loads the stored rows flagged 'X',
 * or else the default rows from getEmptyStockroomOOSActions. The model's setValueAt flags an
 * edited stored row 'U' and marks the parent form changed. actionSave sends the 'I' rows as
 * inserts and the 'U' rows as updates, then sets them back to 'X'. The restriction editor is a
 * shared combo box that is refilled for each edit from getRestrictions, which caches each action's
 * allowed restrictions. populate must run before editing or saving, because actionRefreshGrid,
 * getCollection and the dialog hooks supply no rows.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockroomOOSActions;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The restriction a stockroom applies to each action while it is out of service. A new stockroom
 * gets one row per action with the default restriction; the rows are inserted or updated when the
 * stockroom is saved. The restriction is picked from those the action allows.
 */
public class StockroomOOSActionsTable extends JABSTablePanel {

	/**
	 * The superclass constructor runs before this initializer, so any code it reaches would see
	 * res as null. The constructor and getColumnName therefore reload the bundle whenever res is
	 * null.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoom_Res");

	/** The restrictions allowed per action ID, read once per action. */
	private Map<Long, ArrayList> restrictionsPerAction = new HashMap<Long, ArrayList>();

	public StockroomOOSActionsTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 0);
		setParentPresentationObject(parentDataEntryForm);
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		if (res == null)
			res = ABSResourceBundle.getBundle("StockRoom_Res");
		setTitle(res.getString("titleOOSActions"));
	}

	/**
	 * Returns no dialog: rows are edited in place in the grid through the combo editor.
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	/**
	 * Deletes nothing. The row set is whatever populate got from the stockroom manager.
	 */
	public void deleteRecord(long id) throws Exception {
	}

	protected IABSTableModel initTableModel() {
		return new StockroomOOSActionsModel();
	}

	/**
	 * Model column 0 is the action and column 1 is the restriction, each 300 pixels wide.
	 */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 300));
		tcm.addColumn(new TableColumn(1, 300));
		return tcm;
	}

	/**
	 * Returns null because populate fills the model directly from the stockroom manager.
	 */
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return null;
	}

	/** The rows come only from populate. */
	public void actionRefreshGrid() {
	}

	/**
	 * The renderer shows an OOSRestriction by its description and passes any other value through
	 * unchanged, so a null item renders blank.
	 */
	protected void configureTable() {
		final JComboBox cmbRestriction = new JComboBox();
		cmbRestriction.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				Object text = value instanceof OOSRestriction ? ((OOSRestriction) value).getDescription() : value;
				return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
			}
		});
		// One combo is shared by every row, so its items are rebuilt on each edit from the
		// restrictions allowed for that row's action.
		table.setCellEditor(1, new DefaultCellEditor(cmbRestriction) {
			public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
				// Converts the view row to a model row, so the right object is used when view and
				// model order differ.
				StockroomOOSActions soa = (StockroomOOSActions) tableModel.getObjectAt(
						StockroomOOSActionsTable.this.table.convertViewRowToModelRow(row));
				cmbRestriction.removeAllItems();
				OOSRestriction current = null;
				for (Iterator it = getRestrictions(soa.getOOSAction().getID()).iterator(); it.hasNext();) {
					OOSRestriction r = (OOSRestriction) it.next();
					cmbRestriction.addItem(r);
					// Matches by ID rather than by identity, because the row's restriction and the
					// cached list come from separate server calls. With no match, current stays
					// null and the combo shows nothing selected.
					if (soa.getOOSRestriction() != null && r.getID() == soa.getOOSRestriction().getID())
						current = r;
				}
				// The superclass call first sets the combo to the cell value, which is the
				// description string from getValueAt. setSelectedItem afterwards selects the
				// matching OOSRestriction object.
				Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
				cmbRestriction.setSelectedItem(current);
				return c;
			}
		});
	}

	/**
	 * Reads each action's restrictions once. A failed or null read is reported and cached as an
	 * empty list, so that action is not asked again and its combo stays empty.
	 */
	private ArrayList getRestrictions(long actionID) {
		ArrayList list = restrictionsPerAction.get(actionID);
		if (list == null) {
			try {
				list = ProxyAppServer.getInstance().getStockRoomMgr().getAllOOSRestrictions(actionID);
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
			if (list == null)
				list = new ArrayList();
			restrictionsPerAction.put(actionID, list);
		}
		return list;
	}

	/**
	 * Loads the rows of the stockroom; a new stockroom, or one that has none yet, gets the default
	 * rows, flagged 'I' to be inserted on save. Stored rows start flagged 'X' (unchanged).
	 */
	public void populate(StockRoom stockroom, boolean forNewStockroom) throws Exception {
		ArrayList rows = null;
		// A stockroom without a positive ID has nothing stored, so only the defaults are read for
		// it.
		if (!forNewStockroom && stockroom.getID() > 0) {
			rows = ProxyAppServer.getInstance().getStockRoomMgr().getAllStockroomOOSActions(stockroom.getID());
			if (rows != null) {
				for (Iterator it = rows.iterator(); it.hasNext();)
					((StockroomOOSActions) it.next()).setDbFlag('X');
			}
		}
		// Example: stored stockroom 12 with three rows keeps them, all flagged 'X'. If the read
		// for it returns null or an empty list, the default rows for ID 12 replace them.
		if (rows == null || rows.isEmpty())
			rows = ProxyAppServer.getInstance().getStockRoomMgr().getEmptyStockroomOOSActions(stockroom.getID());
		tableModel.populate(rows);
	}

	/** Inserts the new rows for the stockroom with the given ID and updates the changed ones. */
	public void actionSave(long stockroomID) throws Exception {
		// Commits an open cell edit first, so its value reaches the row flags before they are
		// scanned.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		ArrayList inserts = new ArrayList();
		ArrayList updates = new ArrayList();
		// Rows with any flag other than 'I' or 'U' are left out of both lists.
		for (int row = 0; row < tableModel.getRowCount(); row++) {
			StockroomOOSActions soa = (StockroomOOSActions) tableModel.getObjectAt(row);
			if (soa.getDbFlag() == 'I') {
				// Inserted rows take the stockroom from the ID passed in, since a new stockroom
				// may have had no ID when populate loaded its defaults.
				soa.setStockRoom(new StockRoom(stockroomID));
				inserts.add(soa);
			} else if (soa.getDbFlag() == 'U') {
				updates.add(soa);
			}
		}
		// Inserts are sent with true and updates with false. Each call is skipped when its list is
		// empty.
		if (!inserts.isEmpty())
			ProxyAppServer.getInstance().getStockRoomMgr().updateStockroomOOSActions(inserts, true);
		if (!updates.isEmpty())
			ProxyAppServer.getInstance().getStockRoomMgr().updateStockroomOOSActions(updates, false);
		// Flags are reset only after both calls return. If either call throws, the rows keep 'I'
		// or 'U' and a later save sends them again.
		for (Iterator it = inserts.iterator(); it.hasNext();)
			((StockroomOOSActions) it.next()).setDbFlag('X');
		for (Iterator it = updates.iterator(); it.hasNext();)
			((StockroomOOSActions) it.next()).setDbFlag('X');
	}

	/** Action and restriction; only the restriction is edited. */
	public class StockroomOOSActionsModel extends ABSPOTableModel {

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int col) {
			// The model may be asked for column names before the outer field is set; see res.
			if (StockroomOOSActionsTable.this.res == null)
				StockroomOOSActionsTable.this.res = ABSResourceBundle.getBundle("StockRoom_Res");
			switch (col) {
			case 0: return StockroomOOSActionsTable.this.res.getString("colOOSAction");
			case 1: return StockroomOOSActionsTable.this.res.getString("colOOSRestriction");
			default: return null;
			}
		}

		/**
		 * Both columns report String, since getValueAt returns descriptions rather than objects.
		 */
		public Class getColumnClass(int col) {
			return String.class;
		}

		public Object getValueAt(int row, int col) {
			StockroomOOSActions soa = (StockroomOOSActions) getObjectAt(row);
			switch (col) {
			case 0: return soa.getOOSAction() != null ? soa.getOOSAction().getDescription() : null;
			case 1: return soa.getOOSRestriction() != null ? soa.getOOSRestriction().getDescription() : null;
			default: return null;
			}
		}

		/**
		 * Only the restriction column is editable, and only while the panel is enabled and the
		 * access level is 0.
		 */
		public boolean isCellEditable(int row, int col) {
			return col == 1 && StockroomOOSActionsTable.this.isEnabled() && getAccessLevel() == 0;
		}

		public void setValueAt(Object value, int row, int col) {
			// Ignores anything that is not an OOSRestriction, such as null when the combo has
			// nothing selected.
			if (col != 1 || !(value instanceof OOSRestriction))
				return;
			StockroomOOSActions soa = (StockroomOOSActions) getObjectAt(row);
			// Picking the restriction already set, compared by ID, changes no flag and fires no
			// update.
			if (soa.getOOSRestriction() != null && soa.getOOSRestriction().getID() == ((OOSRestriction) value).getID())
				return;
			soa.setOOSRestriction((OOSRestriction) value);
			// A row flagged 'I' stays an insert, and any other row becomes 'U'. Example: a stored
			// 'X' row switched to another restriction turns 'U', and actionSave then sends it as
			// an update.
			if (soa.getDbFlag() != 'I')
				soa.setDbFlag('U');
			isAnythingEdited = true;
			if (getParentPresentationObject() != null)
				getParentPresentationObject().setSomethingChanged(true);
			fireTableRowsUpdated(row, row);
		}
	}
}
