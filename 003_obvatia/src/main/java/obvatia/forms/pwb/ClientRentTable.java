/*
 * Lists a client's rent lines, one per product, size and finishing method, and opens either the
 * adjustment detail dialog or a view dialog for the selected line, depending on the mode. For a
 * client with ID -1 the lines are built locally by aggregating the client's in-memory adjustments;
 * otherwise they are loaded from the application server. The view dialog hosts a
 * JClientRentAdjustment presentation that embeds a ClientRentAdjustmentsTable filtered to the
 * selected line. Closing that dialog after a change repopulates this table, and deleting from this
 * table does nothing.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientRentAdjustment;
import obvatia.bl.pwb.ClientRentAdjustmentView;
import obvatia.models.pwb.ClientRentTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ClientRentTable extends JABSTablePanel {
	protected ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");

	// Model fields
	private Client client;

	public ClientRentTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 99);
		setTitle(res.getString("clientRentTablelabel"));

		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
		setDisplayCounterInStatusBar(false);
		table.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_INTERVAL_SELECTION);
	}

	/**
	 * Setting the client triggers populate at once, so getCollection runs with the new client; the
	 * client must be non-null.
	 */
	public void setClient(Client client) {
		this.client = client;
		populate();
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new ClientRentTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {

		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 180));
		tcm.addColumn(new TableColumn(1, 180));
		tcm.addColumn(new TableColumn(2, 100));
		tcm.addColumn(new TableColumn(3, 100));
		tcm.addColumn(new TableColumn(4, 100));
		tcm.addColumn(new TableColumn(5, 100));

		return tcm;
	}

	/**
	 * The Modify button gets a find icon and a new label so it acts as a view button. The res null
	 * check covers a call made before this class's field initializers have run.
	 */
	@Override
	protected void refreshToolbar() {
		super.refreshToolbar();

		// Set View button icon

		btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon(
				"/obvatia/icons/find.gif"));
		if (res == null) {
			res = ABSResourceBundle.getBundle("Client_Res");
		}
		btnModify.setText(res.getString("clientRentTableViewButton"));
		btnModify.setToolTipText(res.getString("clientRentTableViewButton"));

		if (ABSSettings.isShowToolbarText()) {
			btnModify.setABSText();
		}
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions)
			throws Exception {
		if (client.getID() == -1) { // treba da filtriram
			return filterAdjustmentLinesForRentTab(client
					.getAllClientRentAdjustments());

		} else { // client is existing in the database

			return ProxyAppServer.getInstance().getPWBMgr()
					.loadAllForClientScreen(client.getID());
		}
	}

	/**
	 * Merges adjustments into one line per product, size and finishing method, working on the
	 * objects returned by makeCopy. Quantities dated today or earlier are summed and future ones
	 * add nothing, while the date becomes the latest one seen. Example for one key: 10 on a past
	 * date, 5 on a later past date and 3 tomorrow give quantity 15 dated tomorrow. Returns null
	 * for null or empty input, and the result order follows HashMap iteration.
	 */
	public ArrayList filterAdjustmentLinesForRentTab(ArrayList list) {

		if (list == null || list.size() == 0)
			return null;

		HashMap map = new HashMap();
		ArrayList result = new ArrayList();
		String key = null;

		Date currentDate = new Date(System.currentTimeMillis());

		for (int i = 0; i < list.size(); i++) {
			ClientRentAdjustmentView line = (ClientRentAdjustmentView) list
					.get(i);
			// The key joins the three IDs with underscores; for example, product 5, size 2 and
			// method 7 give "5_2_7".
			key = line.getProduct().getID() + "_"
					+ line.getSizeDefinition().getID() + "_"
					+ line.getFinishingMethod().getID();

			line = (ClientRentAdjustmentView) line.makeCopy();

			// The first line for a key becomes the accumulator; if that line is future-dated, its
			// quantity starts at 0.
			if (map.get(key) == null) {
				if (ABSUtil.compareSQLDates(line.getAdjustmentDate(),
						currentDate) > 0) { // DATE_LATER
					line.setQuantity(0);
				}
				map.put(key, line);

			} else { // nije null
				ClientRentAdjustmentView previousLine = (ClientRentAdjustmentView) map
						.get(key);

				// Update qty only if this adjustment is not in the future
				if (ABSUtil.compareSQLDates(line.getAdjustmentDate(),
						currentDate) <= 0) { // DATE_SAME OR DATE_EARLIER
					previousLine.setQuantity(previousLine.getQuantity()
							+ line.getQuantity());
				}

				if (ABSUtil.compareSQLDates(previousLine.getAdjustmentDate(),
						line.getAdjustmentDate()) < 0) {
					// The date is cloned so the accumulator does not share a Date object with the
					// line.
					previousLine.setAdjustmentDate((Date) line
							.getAdjustmentDate().clone());
				}
			}
		}

		result.addAll(map.values());
		return result;
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		// I dont need to do anything here
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// Modes 1, 6 and 4 open the adjustment detail dialog, and modes 2 and 3 open the rent
		// view. Any other mode returns null, which openDialog reports as not implemented.
		if (getMode() == 1
				|| getMode() == 6
				|| getMode() == 4) {

			return new ClientRentAdjustmentDetailDialog(getAccessLevel(),
					tableModel) {

				@Override
				public Client getClient() {
					return ClientRentTable.this.client;
				}

				@Override
				public int getOpenedFrom() {
					return 0;
				}

				@Override
				public JABSPresentationObject getParentPresentation() {
					return ClientRentTable.this.getParentPresentationObject();
				}
			};

		} else {

			if (getMode() == 2
					|| getMode() == 3) {

				return new ClientRentDialog(getAccessLevel(), tableModel);
			}
		}
		return null;
	}

	@Override
	protected void openDialog(int mode) throws Exception {
		// The mode is set before the dialog is created, because createDataEntryDialog chooses the
		// dialog class from it.
		setMode(mode);
		dataEntryDialog = createDataEntryDialog();
		if (dataEntryDialog != null) {
			dataEntryDialog.setMode(mode);
			dataEntryDialog.setParentObject(getParentObject());
			dataEntryDialog.setAccessLevel(getAccessLevel());
			dataEntryDialog.actionOpen(mode, this, getParentPresentationObject());
		}
		else {
			JOptionPane.showMessageDialog(this,
					res.getString("msgFunctionalityNotImplemented"),
					res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
		}
	}

	private class ClientRentDialog extends JDataEntryDialog {
		public ClientRentDialog(int accessLevel, IABSTableModel myModel)
				throws Exception {
			super(accessLevel, myModel, false);
			this.setTitleForm(ClientRentTable.this.res.getString("clientRentDialogTitle"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			return new JClientRentAdjustment();
		}

		/**
		 * Save and Cancel are hidden, and Exit is shown only at access level 0.
		 */
		@Override
		public void refreshToolbar(int accessLevel) {
			if (toolBar != null) {
				btnSave.setVisible(false);
				btnCancel.setVisible(false);

				if (accessLevel == 0) {
					btnExit.setVisible(true);
				} else {
					btnExit.setVisible(false);
				}

				toolBar.repaint();
			}
		}

		public ClientRentAdjustment getSelectedObject() {
			int selectedRow = table.getSelectedRow();
			if (selectedRow == -1) {
				return null;
			}

			int modelRow = table.convertViewRowToModelRow(selectedRow);

			ClientRentAdjustment rentAdj = (ClientRentAdjustment) getTableModel()
					.getObjectAt(modelRow);

			return rentAdj;
		}

		/**
		 * Returns false only when child dialogs cannot be closed, and true otherwise. The grid row
		 * is refreshed when nothing changed or at access level 1. An iconified dialog is restored
		 * at its former location and size.
		 */
		@Override
		protected boolean canChangeRecord() {

			if (!(absPresentationObject.canCloseChildDialogs())) {
				return false;
			}

			if (absPresentationObject.isSomethingChanged() == false) {
				updateCurrentRecordGrid();
				return true;

			} else { // if something is changed
				if (this.getAccessLevel() == 1) {
					updateCurrentRecordGrid();
					return true;
				}

				if (getState() == ICONIFIED) {
					// restore the iconified dialog so the changes are shown

					Point p = getLocation();
					Dimension size = getSize();
					setState(NORMAL);
					setLocation(p);
					setSize(size);
					setVisible(true);
					return true;
				}
			}

			return true;
		}

		@Override
		public synchronized boolean actionClose() {
			// The superclass close runs first. If the presentation reports changes, the flag is
			// cleared and the outer table is repopulated so the list is reloaded.
			boolean ok = super.actionClose();
			if (getPresentationObject().isSomethingChanged()) {
				getPresentationObject().setOnlySomethingChanged(false);
				ClientRentTable.this.populate();
			}

			return ok;
		}
	}

	// inner class

	private class JClientRentAdjustment extends JABSPresentationObject {

		// GUI
		private ClientRentAdjustmentsTable dataTable;

		public JClientRentAdjustment() {
			// Starts with an empty view object until mapObjectToScreen receives the selected line.
			setCurrentObject(new ClientRentAdjustmentView());
		}

		protected void initialize() {
			dataTable = new ClientRentAdjustmentsTable(this,
					ClientRentTable.this.getParentPresentationObject());
		}

		@Override
		protected void jbInit() {
			initialize();
			this.setLayout(new BorderLayout());
			add(dataTable, BorderLayout.CENTER);
		}

		/**
		 * Client and current rent must be set before populate, because the embedded table's
		 * getCollection reads both.
		 */
		@Override
		protected void mapObjectToScreen(PersistentObject po) {
			dataTable.setClient(ClientRentTable.this.client);
			dataTable.setCurrentRentAdjustment((ClientRentAdjustmentView) po);
			dataTable.populate();
		}

		@Override
		protected void mapScreenToObject(PersistentObject po) {
		}

		/**
		 * Routes to setOnlySomethingChanged, the same call actionClose uses to reset the flag.
		 */
		@Override
		public void setSomethingChanged(boolean somethingChanged) {
			super.setOnlySomethingChanged(somethingChanged);
		}

		/**
		 * Ids of 0 or below return null without a server call.
		 */
		@Override
		public PersistentObject load(long oID) throws Exception {
			if (oID > 0) {
				return ProxyAppServer.getInstance().getPWBMgr()
						.loadClientRentAdjustmentView(oID);
			}
			return null;
		}

		@Override
		public void store() throws Exception {
		}

		@Override
		public void create() throws Exception {
		}

		@Override
		public void remove() {
		}
	}
}
