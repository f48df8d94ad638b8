/*
 * Shows the client delivery notes that the delivery manager reports as not yet assigned to a route
 * control in an available table, lets the user move them to a selected table, and saves the
 * selected ones by assigning them to that route control. The header shows the route control's
 * driving date and route. setRouteControl must be called to load data; until then the available
 * list is empty. When the plant has the RESIDENTDELNOTE module, a residential-note column is
 * shown, and selecting a note also selects every other note in the same table that carries the
 * same packing note.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.sql.Date;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AvailableClientDeliveryNotes extends JABSAvailableOptions {

	private static final long serialVersionUID = 1L;

	/**
	 * Field initializers run only after the superclass constructor returns, and the field is
	 * transient, so code that may run earlier reloads it when it is null.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainClientDeliveryNotes_Res");

	private JLabel lblDate;
	private JABSRedisplayDate dfDate;
	private JLabel lblRoute;
	private JABSRedisplayField txtRoute;
	/**
	 * Set by initTableColumnModel; it controls both the extra column and whether
	 * SharedListSelectionHandler does anything.
	 */
	private boolean hasRESIDENTDELNOTE;
	private RouteControl routeControl;

	public AvailableClientDeliveryNotes(int accessLevel, JABSTablePanel parentTable) {
		super(accessLevel, parentTable, false, false, 2);

		setTitleForm(res.getString("titleLinkDelNote"));
		setTitleAvailable(res.getString("titleAvailable_DelNote"));
		setTitleSelected(res.getString("titleSelected_DelNote"));

		// routeControl is still null here, so this first pass yields an empty available list;
		// setRouteControl runs the settings again.
		initialSettings();

		refreshArrowToolbar();
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new myTableModel();
	}

	@Override
	protected javax.swing.table.TableColumnModel initTableColumnModel() {
		// Reset first, so a failed module check leaves the flag false and the fifth column hidden.
		hasRESIDENTDELNOTE = false;
		try {
			hasRESIDENTDELNOTE = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "RESIDENTDELNOTE");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Cannot check module RESIDENTDELNOTE");
		}

		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 90));
		tcm.addColumn(new TableColumn(2, 130));
		tcm.addColumn(new TableColumn(3, 105));
		// The model always reports five columns, but the view shows the residential-note column
		// (model index 4) only with the module.
		if (hasRESIDENTDELNOTE)
			tcm.addColumn(new TableColumn(4, 105));
		return tcm;
	}

	@Override
	protected void createGrids() {

		// Each call builds its own column model and queries the module again; the two tables
		// cannot share one TableColumnModel instance.
		tcm = initTableColumnModel();
		tcm1 = initTableColumnModel();

		model = initTableModel();
		model.addTableModelListener(this);
		table = new JABSTable(model, tcm);
		// The barrier starts off so that the selection handler reacts to user selections.
		table.setBarrierNoListener(false);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// selecting a note also selects the other notes of the same residential delivery note
		SharedListSelectionHandler slh = new SharedListSelectionHandler();
		// The handler needs both the table and its own model to turn view rows into note objects.
		slh.setTableUsed(table);
		slh.setModelUsed(model);
		table.getSelectionModel().addListSelectionListener(slh);
		// sort by customer number, client number, note number
		table.updateSortCriterias(2, true);
		table.updateSortCriterias(3, true);
		table.updateSortCriterias(0, true);
		table.addSortingChangeListener(this);

		model1 = initTableModel();
		model1.addTableModelListener(this);
		table1 = new JABSTable(model1, tcm1);
		table1.setBarrierNoListener(false);
		table1.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		SharedListSelectionHandler slh1 = new SharedListSelectionHandler();
		slh1.setTableUsed(table1);
		slh1.setModelUsed(model1);
		table1.getSelectionModel().addListSelectionListener(slh1);
	}

	@Override
	public ArrayList<ClientDeliveryNote> getInitialCollectionAvailable() {
		// Returned as is when there is no route control, so nothing is listed before
		// setRouteControl.
		ArrayList<ClientDeliveryNote> allCDNs = new ArrayList<ClientDeliveryNote>();
		if (routeControl == null)
			return allCDNs;

		try {
			allCDNs = ProxyAppServer.getInstance().getDeliveryMgr().getNotAssignedCDNs(routeControl);

			// keep only one note per note number, preserving order
			Map<Long, ClientDeliveryNote> cdnMap = new LinkedHashMap<Long, ClientDeliveryNote>();
			for (ClientDeliveryNote cdn : allCDNs)
				cdnMap.put(cdn.getNoteNumber(), cdn);

			allCDNs.clear();
			allCDNs.addAll(cdnMap.values());
		} catch (Exception ex) {
			// If the server call throws, the empty list created above is returned.
			ExceptionHandler.handle(ex);
		}
		return allCDNs;
	}

	@Override
	public ArrayList getCollectionSelected() {
		// The selected side always starts empty; notes reach it only through user moves.
		return new ArrayList<Object>();
	}

	@Override
	public PersistentObject selectedObject2TableObject(PersistentObject po) {
		return po;
	}

	@Override
	public void fillHeaderPanelControls() {

		// Without a route control or its route, the header fields are left as they are.
		if (routeControl == null || routeControl.getRoute() == null)
			return;

		dfDate.setDate(routeControl.getDrivingDate());
		// Route number and description are shown together in the redisplay field.
		txtRoute.setText(String.valueOf(routeControl.getRoute().getRouteNumber()), routeControl.getRoute()
				.getDescription());
	}

	@Override
	protected void createHeaderPanel() {

		ABSGridBagPanel panel = new ABSGridBagPanel();

		headerPanel = new JPanel();
		lblDate = new JLabel();
		lblDate.setText(res.getString("lblDateRoute"));
		dfDate = new JABSRedisplayDate(4);
		lblRoute = new JLabel();
		lblRoute.setText(res.getString("lblRoute"));
		txtRoute = new JABSRedisplayField();
		txtRoute.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);

		panel.addComponent(lblDate, 1, 1);
		panel.addComponent(dfDate, 1, 2);
		panel.addComponent(lblRoute, 2, 1);
		panel.addComponent(txtRoute, 2, 2);

		headerPanel.setLayout(new BorderLayout());
		headerPanel.add(panel, BorderLayout.WEST);
	}

	@SuppressWarnings("serial")
	private class myTableModel extends ABSPOTableModel {

		public myTableModel() {
			super();
		}

		public int getColumnCount() {
			return 5;
		}

		public String getColumnName(int col) {
			// Reloads the bundle when it has not been set yet, which can happen during superclass
			// construction or after deserialization.
			if (res == null)
				res = ABSResourceBundle.getBundle("MaintainClientDeliveryNotes_Res");

			switch (col) {
			case 0:
				return res.getString("lblNoteNumber_Text");
			case 1:
				return res.getString("lblDeliveryDate_Text");
			case 2:
				return res.getString("colCustomerNumber");
			case 3:
				return res.getString("colClientNumber");
			case 4:
				return res.getString("residentialDN");
			default:
				return null;
			}
		}

		@SuppressWarnings("unchecked")
		public Class getColumnClass(int col) {
			switch (col) {
			case 0:
				return Long.class;
			case 1:
				return Date.class;
			case 2:
				return Long.class;
			case 3:
				return Long.class;
			case 4:
				return Long.class;
			default:
				return null;
			}
		}

		public Object getValueAt(int row, int col) {
			ClientDeliveryNote cdn = (ClientDeliveryNote) this.getObjectAt(row);
			switch (col) {
			case 0:
				return cdn.getNoteNumber();
			case 1:
				return cdn.getDeliveryDate();
			case 2:
				return cdn.getCustomer().getNumber();
			case 3:
				return cdn.getClient().getClientNumber();
			// A note without a packing note falls through to the default branch and yields null.
			case 4:
				if (cdn.getPackingNote() != null)
					return cdn.getPackingNote().getNoteNumber();
			default:
				return null;
			}
		}
	}

	@Override
	protected boolean saveSelectedItems() {
		try {
			// With nothing selected, no server call is made and the save still counts as
			// successful.
			if (model1.getDataArray().size() != 0)
				ProxyAppServer.getInstance().getDeliveryMgr()
						.assignClientDeliveryNotesToRC(routeControl, model1.getDataArray());
			return true;
		} catch (Exception ex) {
			// On failure the error is shown in a dialog and false is returned.
			ExceptionHandler.handleWithDialog(ex, "");
		}
		return false;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
		// Re-runs the initial settings so that the lists are rebuilt for the new route control.
		initialSettings();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void actionSelectOne() {
		try {
			// plausibilities
			if (!isValidToSelect())
				return;

			int[] selectedRows = table.getSelectedRows();
			int row;
			int rowCount = table.getSelectedRowCount();
			if (rowCount <= 0)
				return;
			setSomethingChanged(true);

			// plausibilities for all selected objects
			for (int i = 0; i < rowCount; i++) {
				row = table.convertViewRowToModelRow(selectedRows[i]);
				if (row < 0 || model.getRowCount() <= 0)
					continue;
				if (!isOkToSelect((PersistentObject) model.getObjectAt(row))) // check the record to select
					return;
			}

			// adding the new objects
			for (int i = 0; i < rowCount; i++) {
				row = table.convertViewRowToModelRow(selectedRows[i]);
				if (row < 0 || model.getRowCount() <= 0)
					continue;
				model1.addObject(model.getObjectAt(row));
			}

			// build the new available objects after selection
			ArrayList newAvailableModel = new ArrayList();
			for (int j = 0; j < model.getRowCount(); j++) {
				boolean found = false;
				for (int k = 0; k < rowCount; k++) {
					if (j == selectedRows[k]) {
						found = true;
						break;
					}
				}
				if (!found)
					newAvailableModel.add(model.getObjectAt(table.convertViewRowToModelRow(j)));
			}

			model.setDataArray(newAvailableModel);
			table.sort();

			// select the next available row
			int nextFocusedAvailableRow = selectedRows[rowCount - 1] - rowCount + 1;
			// if it is the last row, move selection to the previous one in the table
			if (nextFocusedAvailableRow == model.getRowCount() && model.getRowCount() >= 1)
				nextFocusedAvailableRow = model.getRowCount() - 1;
			if (model.getRowCount() > 0)
				table.setRowSelectionInterval(nextFocusedAvailableRow, nextFocusedAvailableRow);
			if (model.getRowCount() > 0)
				table.requestFocus();
			else {
				// Once the available table is empty, focus moves to the selected table and its
				// first row is selected.
				table1.requestFocus();
				table1.setRowSelectionInterval(0, 0);
			}
			refreshArrowToolbar();
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, ex.toString());
		}
	}

	// extends the selection to all notes sharing a residential delivery note with a selected one
	class SharedListSelectionHandler implements ListSelectionListener {
		private JABSTable tableUsed;
		private IABSTableModel modelUsed;

		public void setModelUsed(IABSTableModel modelUsed) {
			this.modelUsed = modelUsed;
		}

		public void setTableUsed(JABSTable tableUsed) {
			this.tableUsed = tableUsed;
		}

		/**
		 * Only acts with the module, after a finished adjustment, with a selection, and when the
		 * change did not come from this handler's own updates.
		 */
		public void valueChanged(ListSelectionEvent event) {
			if (!hasRESIDENTDELNOTE || event.getValueIsAdjusting() || tableUsed == null
					|| tableUsed.isBarrierNoListener() || tableUsed.getSelectedRow() < 0)
				return;

			// Collects the packing note numbers of the selected rows, each only once; notes
			// without a packing note add nothing.
			ArrayList<Long> selectedResidentialDNs = new ArrayList<Long>(tableUsed.getSelectedRowCount());
			for (int i = 0; i < tableUsed.getSelectedRowCount(); i++) {
				ClientDeliveryNote clientdeliverynote = (ClientDeliveryNote) modelUsed.getObjectAt(tableUsed
						.convertViewRowToModelRow(tableUsed.getSelectedRows()[i]));
				if (clientdeliverynote == null || clientdeliverynote.getPackingNote() == null
						|| selectedResidentialDNs.contains(clientdeliverynote.getPackingNote().getNoteNumber()))
					continue;
				selectedResidentialDNs.add(clientdeliverynote.getPackingNote().getNoteNumber());
			}
			// The barrier makes the selection changes below return early from this handler instead
			// of re-entering it.
			tableUsed.setBarrierNoListener(true);
			for (int i = 0; i < tableUsed.getRowCount(); i++) {
				ClientDeliveryNote clientdeliverynote = (ClientDeliveryNote) modelUsed.getObjectAt(tableUsed
						.convertViewRowToModelRow(i));
				if (clientdeliverynote == null || clientdeliverynote.getPackingNote() == null
						|| !selectedResidentialDNs.contains(clientdeliverynote.getPackingNote().getNoteNumber()))
					continue;
				// Example: if rows 0 and 2 share packing note 9 and row 0 is selected, row 2 is
				// added to the selection.
				tableUsed.addRowSelectionInterval(i, i);
			}
			tableUsed.setBarrierNoListener(false);
		}
	}

}
