/*
 * Swing table panel that lists, for one customer, each route stop with its delivery scheme and
 * day, and offers Move, delete and an active-only filter. Rows come from getCollection, which
 * loads from the delivery manager and, when the checkbox is set, narrows the list with
 * transformCollection. Row selection and refreshToolbar both decide button states from the access
 * level, where 0 means full access, and from the route optics module flag. Deletion first passes
 * through actionsBeforeDelete, which can cancel it. Cell renderers colour inactive route stops and
 * contact persons.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.DeliverySchemesPerStop;
import obvatia.bl.delivery.RouteStop;
import obvatia.forms.customer.JCustomer;
import obvatia.models.delivery.DeliverySchemesPerStopTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Listens to its own table selection to drive the Move button, and to that button's clicks to
 * start a move.
 */
public class DeliverySchemesPerStopTable extends JABSTablePanel
		implements ListSelectionListener, ActionListener {

	/**
	 * Loaded from the Route_Res bundle in getButtonsToolBarSpecial; the inner dialog keeps its own
	 * copy.
	 */
	private ABSResourceBundle res;

	private JABSButton btnMove;

	/**
	 * Set by populate(Customer); getCollection returns null while it is null or has no positive
	 * ID, and the delete checks use its ID.
	 */
	private Customer customer;

	/**
	 * Read only by MyColorCellRenderer; set by the two-flag constructor after the chained
	 * constructor has finished.
	 */
	private boolean showInactiveRoutesWithColor = false;

	/**
	 * Full list from the last server load, kept before any active-only narrowing; prevCustomerId
	 * records whose list it is and can be overwritten from outside.
	 */
	private ArrayList cachedData;
	private long prevCustomerId;

	/**
	 * True when the current business unit's plant has the ROUTEOPTTCS module, unless built from
	 * the customer screen; when true, Move and Delete stay disabled and the base toolbar buttons
	 * are adjusted.
	 */
	private boolean hasRouteOpticsModule;

	private JCheckBox cbOnlyShowActive;

	/**
	 * True when the server's database code equals the AMM customer code, ignoring case; it changes
	 * the inactive-colour rule and drops the F2 shortcut of the modify button.
	 */
	private boolean isAMM;

	/**
	 * Uses configuration 102 with no inactive colouring.
	 */
	public DeliverySchemesPerStopTable(JCustomer parentDataEntryForm) {
		this(parentDataEntryForm, 102);
	}

	public DeliverySchemesPerStopTable(JCustomer parentDataEntryForm, boolean inactiveRoutesWithColor,
			boolean fromCustomerScreen) {
		this(parentDataEntryForm,
				102,
				fromCustomerScreen);
		this.showInactiveRoutesWithColor = inactiveRoutesWithColor;
	}

	public DeliverySchemesPerStopTable(JCustomer parentDataEntryForm, boolean inactiveRoutesWithColor) {
		this(parentDataEntryForm,inactiveRoutesWithColor,false);
	}

	public DeliverySchemesPerStopTable(JCustomer parentDataEntryForm, int config) {
		this(parentDataEntryForm,config, false);
	}
	
	/**
	 * With no parent form the access level is 1; otherwise the parent's level is copied.
	 */
	public DeliverySchemesPerStopTable(JCustomer parentDataEntryForm, int config, boolean fromCustomerScreen) {
		super(false, config);
		setTitle(res.getString("Route_Stops"));

		if (parentDataEntryForm == null) {
			setAccessLevel(1);
		} else {
			setAccessLevel(parentDataEntryForm.getAccessLevel());
		}

		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
		setDisplayCounterInStatusBar(false);

		table.getSelectionModel().addListSelectionListener(this);

		hasRouteOpticsModule = false;
		// A failed module query is only logged and leaves the flag false, so the editing buttons
		// stay governed by access level alone.
		try {
			hasRouteOpticsModule = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEOPTTCS");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
			hasRouteOpticsModule = false;
		}
		
		// When opened from the customer screen the module restriction is dropped, whatever the
		// server answered.
		if (fromCustomerScreen) {
			hasRouteOpticsModule = false;
		}

		isAMM = false;
		// A failed database code lookup goes to the full exception handler, not log-only, and
		// leaves AMM behaviour off.
		try {
			isAMM = CustomerCode.AMM.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			isAMM = false;
		}

		// Guarded because btnModify can be null here; only the key-release F2 stroke bound for the
		// focused window is removed.
		if(isAMM && btnModify != null){
			// remove the shortcut for the modify button on AMM
			btnModify.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true));
		}

	}

	/**
	 * After the base close handling, the parent customer form, if present, refreshes its delivery
	 * grids so dialog edits show there.
	 */
	@Override
	public void dialogClosed() {
		super.dialogClosed();
		if(getParentPresentationObject()!=null){
			((JCustomer)getParentPresentationObject()).refreshDeliveryGrids(true, false);
		}
	}

	/**
	 * Always false here, so getButtonsToolBarSpecial always builds the Move button; a subclass
	 * returning true gets no special buttons.
	 */
	public boolean isFromMasterAccount() {
		return false;
	}

	/**
	 * Skips intermediate events during a selection drag and re-evaluates Move once the selection
	 * settles.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) {
			return;
		}

		enableMoveRouteButton();
	}

	/**
	 * Move is enabled only for a selected row whose route stop has no inactive date or one after
	 * today, while the module flag is false, and then only at access level 0. Example: an inactive
	 * date tomorrow compares greater than today, so a full-access user gets Move; an inactive date
	 * of today disables it.
	 */
	private void enableMoveRouteButton() {
		int selectedRow = table.getSelectedRow();
		if (selectedRow == -1) {
			if (btnMove != null) {
				btnMove.setEnabled(false);
			}
			return;
		}

		boolean fullAccess = (getAccessLevel() == 0);

		int modelRow = table.convertViewRowToModelRow(selectedRow);
		// A row that cannot be mapped to the model leaves the button in its previous state.
		if (modelRow == -1) {
			return;
		}

		DeliverySchemesPerStop dsps = (DeliverySchemesPerStop) tableModel.getObjectAt(modelRow);
		if (btnMove != null) {

			if (dsps != null && (dsps.getRouteStop().getInactiveDate() == null || ABSUtil.compareSQLDates(
					dsps.getRouteStop().getInactiveDate(), new java.sql.Date(System.currentTimeMillis())) > 0)
					&& !hasRouteOpticsModule) {
				btnMove.setEnabled(fullAccess);
			} else {
				btnMove.setEnabled(false);
			}
		}
	}

	/**
	 * Handles the Move button: copies the row's day and delivery scheme onto the stop's route,
	 * refuses a stop that was already moved, and otherwise opens MoveStopDialog for the customer
	 * and stop. Any failure is shown in an error dialog.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			int modelRow = table.convertViewRowToModelRow(table.getSelectedRow());
			if (modelRow == -1) {
				return;
			}

			DeliverySchemesPerStop dsps = (DeliverySchemesPerStop) tableModel.getObjectAt(modelRow);
			// add delscheme and driving day to the route
			dsps.getRouteStop().getRoute().setDrivingDay(dsps.getDay());
			dsps.getRouteStop().getRoute().setDeliveryScheme(dsps.getDeliveryscheme());
		
			// A moved-to stop with a positive ID is loaded from the server only to name its stop
			// and route number in the refusal message.
			if(dsps.getRouteStop().getMovedRouteStop()!=null && dsps.getRouteStop().getMovedRouteStop().getID()>0){
				RouteStop rs = (RouteStop)ProxyAppServer.getInstance().getHelperMgr().genericLoad(dsps.getRouteStop().getMovedRouteStop().getID(), RouteStop.class);
				String message = res.getString("msgTheStopHasAlreadyBeenMoved") + " " + rs.getStopNumber() +
					" " + res.getString("msgOfRoute")+" "+rs.getRoute().getRouteNumber()+" " + res.getString("msgSoItCannotBeMovedOnceMore");
				JOptionPane.showMessageDialog(null, message, 
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return;
			}
					
			MoveStopDialog dlg = new MoveStopDialog(getParentFrame(), customer, dsps.getRouteStop(),
					(JCustomer) getParentPresentationObject());
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, res.getString("Error"));
		}
	}

	/**
	 * One header row with customer number and name, or an empty list when no customer is set.
	 */
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		if (customer != null) {
			header.add(new ABSPrintGridHeaderRow(res.getString("Customer"), new Long(customer.getNumber()),
					customer.getName()));
		}
		return header;
	}

	/**
	 * Stores the customer, reloads the grid, then refreshes the toolbar so Move and Delete match
	 * the new rows and access level.
	 */
	public void populate(Customer customer) {
		this.customer = customer;
		populate();
		refreshToolbar();
	}

	/**
	 * The checkbox state is passed to the server and the full result is cached. With the checkbox
	 * cleared the cached list is returned as is; with it set, transformCollection may return null
	 * when nothing is active now or in the future. The checkbox must already exist, so
	 * createAddToolPanel has to run first.
	 */
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		if (customer == null || customer.getID() <= 0) {
			return null;
		}
		cachedData = ProxyAppServer.getInstance().getDeliveryMgr().geAllDeliverySchemesPerStop(customer.getID(), false,
				cbOnlyShowActive.isSelected());
		prevCustomerId = customer.getID();
		if (!cbOnlyShowActive.isSelected()) {
			return cachedData;
		} else {
			return transformCollection(cachedData);
		}
	}

	/**
	 * Keeps entries whose route stop reports active, in original order; null input gives null.
	 */
	private ArrayList filterActiveRouteStops(ArrayList rsList) {
		if (rsList == null) {
			return null;
		} else {
			ArrayList newRsList = new ArrayList();
			Iterator it = rsList.iterator();
			DeliverySchemesPerStop dsps;
			while (it.hasNext()) {
				dsps = (DeliverySchemesPerStop) it.next();
				if (dsps.getRouteStop().isActive())
					newRsList.add(dsps);
			}
			return newRsList;
		}
	}

	/**
	 * Chooses the active-only view. If any stop is active now, all active entries are returned and
	 * future ones dropped. Otherwise one future entry is returned alone, and several are sorted by
	 * active date, keeping only those sharing the earliest date. Example: no active stops, and
	 * future stops starting in 10, 3 and 3 days, give the two 3-day entries. With neither active
	 * nor future entries the result is null.
	 */
	public ArrayList transformCollection(ArrayList data) {
		if (data == null) {
			return null;
		}
		ArrayList newDataActive = new ArrayList();
		ArrayList newDataFutureActive = new ArrayList();
		Iterator it = data.iterator();
		DeliverySchemesPerStop dsps = null;
		boolean foundActive = false;
		while (it.hasNext()) {
			dsps = (DeliverySchemesPerStop) it.next();
			RouteStop rs = dsps.getRouteStop();
			if (rs.isActive()) {
				foundActive = true;
				newDataActive.add(dsps);
			}
			if (rs.isActiveFuture()) {
				newDataFutureActive.add(dsps);
			}
		}
		if (foundActive) {
			return newDataActive;
		} else {
			if (newDataFutureActive.size() == 1)
				return newDataFutureActive;
			if (newDataFutureActive.size() > 1) {
				Collections.sort(newDataFutureActive, new MyComparator());
				return getFirstFutureRS(newDataFutureActive);
			}
		}
		return null;

	}

	/**
	 * Expects a non-empty list sorted by active date; takes the first entry and each following one
	 * whose active date compares equal, stopping at the first later date.
	 */
	private ArrayList getFirstFutureRS(ArrayList a) {
		ArrayList result = new ArrayList();
		DeliverySchemesPerStop ds = null;
		ds = (DeliverySchemesPerStop) a.get(0);
		result.add(ds);
		int i = 1;
		while (i < a.size() && ABSUtil.compareSQLDates(ds.getRouteStop().getActiveDate(),
				((DeliverySchemesPerStop) a.get(i)).getRouteStop().getActiveDate()) == 0) {
			result.add(a.get(i));
			i++;
		}
		return result;
	}

	/**
	 * A server result of 1 asks the user to confirm cleaning standards, and any answer but Yes
	 * cancels the delete. Otherwise the stop is checked for a return route stop, and if one is
	 * found a warning names its route and stop, but deletion still goes ahead.
	 */
	protected boolean actionsBeforeDelete(Object obj) throws Exception {
		DeliverySchemesPerStop dsps = (DeliverySchemesPerStop) obj;
		int ret = ProxyAppServer.getInstance().getDeliveryMgr().canDeleteRouteStop(customer.getID(), dsps.getID(),
				dsps.getDay().getID());

		if (ret == 1
				&& 0 != JOptionPane.showConfirmDialog(this, res.getString("msgCleanStandards"),
						res.getString("msgWarning"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
			return false;
		}
		RouteStop foundRS = null;
		// The return route lookup receives only the stop, so the customer ID travels on it.
		dsps.getRouteStop().setCustomer(new Customer(customer.getID()));
		foundRS = ProxyAppServer.getInstance().getDeliveryMgr().getRouteStopForReturnRoute(dsps.getRouteStop());
		if (foundRS != null) {
			JOptionPane.showMessageDialog(this, res.getString("msgReturnRoute") + " "
					+ foundRS.getRoute().getRouteNumber() + " " + res.getString("msgStop") + " "
					+ foundRS.getStopNumber() + "." + "\n" + res.getString("msgReturnRoute3"),
					res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
		}

		return true;
	}

	/**
	 * Deletes on the server without refreshing the parent grids.
	 */
	public void deleteRecord(long id) throws Exception {
		deleteRecord(id, false);
	}

	/**
	 * With the refresh flag set, the parent must be a JCustomer, since it is cast and used without
	 * a null check.
	 */
	public void deleteRecord(long id, boolean refreshDeliveryGrids) throws Exception {
		ProxyAppServer.getInstance().getDeliveryMgr().deleteRouteStop(id);
		if(refreshDeliveryGrids){
			((JCustomer)getParentPresentationObject()).refreshDeliveryGrids(true, false);
		}
	}

	/**
	 * The dialog gets the current access level and this grid's table model.
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new DeliverySchemesPerStopDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() {
		return new DeliverySchemesPerStopTableModel();
	}

	/**
	 * Shows model columns 1, 2, 4, 10 and 12 in that order with fixed preferred widths; model
	 * columns not added here are not displayed.
	 */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();

		TableColumn column = null;
		column = new TableColumn(1, 90);
		tcm.addColumn(column);
		column = new TableColumn(2, 100);
		tcm.addColumn(column);
		column = new TableColumn(4, 75);
		tcm.addColumn(column);
		column = new TableColumn(10, 100);
		tcm.addColumn(column);
		column = new TableColumn(12, 75);
		tcm.addColumn(column);

		return tcm;
	}

	/**
	 * res is loaded before the master-account check, so it is set even when no buttons are built.
	 * Move starts disabled until a row selection enables it.
	 */
	protected ArrayList getButtonsToolBarSpecial() {
		res = ABSResourceBundle.getBundle("Route_Res");
		if (isFromMasterAccount()) {
			return null;
		}

		ArrayList tbList = new ArrayList();
		btnMove = new JABSButton(true);
		btnMove.setText(res.getString("btnMove_Text"));
		btnMove.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveStop.gif"));
		btnMove.setToolTipText(res.getString("btnMove_Text"));
		btnMove.addActionListener(this);
		btnMove.setEnabled(false);
		tbList.add(btnMove);

		return tbList;

	}

	protected void openDialog(int mode) throws Exception {
		// The dialog opens read-only when the module is present and editable only when the module
		// is absent.
		super.openDialogReadOnly(!hasRouteOpticsModule, mode);
	}

	/**
	 * A parent form in mode 3 lowers full access to level 1, and nothing in this class raises it
	 * again. Delete and the base toolbar buttons then follow the module flag and access level, and
	 * Move is re-evaluated for the current selection.
	 */
	protected void refreshToolbar() {
		super.refreshToolbar();

		if (getParentPresentationObject() != null) {
			if (getParentPresentationObject().getMode() == 3 && getAccessLevel() == 0) {
				setAccessLevel(1);
			}
		}
		boolean fullAccess = (getAccessLevel() == 0);
		if (btnDelete != null)
			btnDelete.setEnabled(!hasRouteOpticsModule && fullAccess);
		enableMoveRouteButton();
		adjustToolbarButtons(hasRouteOpticsModule || !fullAccess);
	}

	/**
	 * The checkbox starts selected, so the default view is active-only; each toggle reloads
	 * through OnlyActiveCheckBoxListener.
	 */
	protected void createAddToolPanel() {
		addToolPanel = new JPanel();
		cbOnlyShowActive = new JCheckBox(res.getString("cbOnly_show_active"));
		cbOnlyShowActive.addItemListener(new OnlyActiveCheckBoxListener());
		addToolPanel.add(cbOnlyShowActive);
		cbOnlyShowActive.setEnabled(true);
		cbOnlyShowActive.setSelected(true);
	}

	/**
	 * Columns 0 and 1 render a Day by code and description, 2 and 3 colour by route stop activity,
	 * 5 and 6 by contact person activity.
	 */
	protected void configureTable() {
		table.setCellRenderer(0, new MyDayCodeCellRenderer());
		table.setCellRenderer(1, new MyDayDescriptionCellRenderer());
		table.setCellRenderer(2, new MyColorCellRenderer());
		table.setCellRenderer(3, new MyColorCellRenderer());
		table.setCellRenderer(5, new MyContactPersonCellRenderer());
		table.setCellRenderer(6, new MyContactPersonCellRenderer());
	}

	/**
	 * ####################################################################### # INNER CLASSES #
	 * #######################################################################
	 */

	private static class MyDayCodeCellRenderer extends DefaultTableCellRenderer {
		/**
		 * Null renders as empty text; any other value must be a Day and shows its code in the
		 * current language.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int col) {
			if (value == null) {
				Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
				return comp;
			}
			Day day = (Day) value;
			Component comp = super.getTableCellRendererComponent(table, day.getCode(ABSSettings.getCurrentLanguage()),
					isSelected, hasFocus, row, col);
			return comp;
		}
	}

	private static class MyDayDescriptionCellRenderer extends DefaultTableCellRenderer {
		/**
		 * Same null handling as the code renderer, but shows the Day's description.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int col) {
			if (value == null) {
				Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
				return comp;
			}

			Day day = (Day) value;
			Component comp = super.getTableCellRendererComponent(table,
					day.getDescription(ABSSettings.getCurrentLanguage()), isSelected, hasFocus, row, col);
			return comp;

		}
	}

	/**
	 * Data entry dialog whose form is a JRouteStop; it loads its own Route_Res bundle for the
	 * title.
	 */
	private class DeliverySchemesPerStopDialog extends JDataEntryDialog {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Route_Res");

		public DeliverySchemesPerStopDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			setTitleForm(res.getString("DeliverySchemesPerSt"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JRouteStop();
		}
	}

	private class MyColorCellRenderer extends DefaultTableCellRenderer {

		/**
		 * The row object comes from the model row, not the cell value. With colouring on, AMM
		 * databases mark stops not active in the future as inactive, while others mark stops not
		 * active now. The background is set before calling the base renderer, which applies it to
		 * unselected cells.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int col) {
			int modelRow = ((JABSTable) table).convertViewRowToModelRow(row);
			DeliverySchemesPerStop dsps = (DeliverySchemesPerStop) ((ABSPOTableModel) getTableModel())
					.getObjectAt(modelRow);

			if (showInactiveRoutesWithColor && (dsps != null) && (dsps.getRouteStop() != null)
					&& (isAMM ? !dsps.getRouteStop().isActiveFuture() : !dsps.getRouteStop().isActive())) {
				setBackground(ABSSettings.COLOR_INACTIVE);
			} else {
				setBackground(ABSSettings.COLOR_ACTIVE);
			}
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			return comp;
		}
	}

	private class OnlyActiveCheckBoxListener implements ItemListener {
		/**
		 * Reacts only to select or deselect events from the checkbox, reloading the grid each
		 * time.
		 */
		public void itemStateChanged(ItemEvent ie) {
			if (ie.getSource() == cbOnlyShowActive
					&& (ie.getStateChange() == ItemEvent.SELECTED || ie.getStateChange() == ItemEvent.DESELECTED)) {
				populate();
			}
		}

	}

	private class MyContactPersonCellRenderer extends DefaultTableCellRenderer {

		/**
		 * Colours the cell inactive only when the stop has a contact person who is not active; a
		 * missing contact person gets the active colour.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int col) {
			DeliverySchemesPerStop dsps = (DeliverySchemesPerStop) (getTableModel())
					.getObjectAt(getTable().convertViewRowToModelRow(row));
			if ((dsps != null) && (dsps.getRouteStop() != null) && (dsps.getRouteStop().getContactPerson() != null)
					&& (!dsps.getRouteStop().getContactPerson().isActive())) {
				setBackground(ABSSettings.COLOR_INACTIVE);
			} else {
				setBackground(ABSSettings.COLOR_ACTIVE);
			}
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			return comp;
		}
	}

	/**
	 * Orders entries by route stop active date; transformCollection uses it before picking the
	 * earliest future entries.
	 */
	private static class MyComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			DeliverySchemesPerStop ds1 = (DeliverySchemesPerStop) o1;
			DeliverySchemesPerStop ds2 = (DeliverySchemesPerStop) o2;
			return ABSUtil.compareSQLDates(ds1.getRouteStop().getActiveDate(), ds2.getRouteStop().getActiveDate());
		}
	}

	/**
	 * Lets callers overwrite the customer ID recorded by the last load.
	 */
	public void setPrevCustomerId(long prevCustomerId) {
		this.prevCustomerId = prevCustomerId;
	}

	public long getPrevCustomerId() {
		return this.prevCustomerId;
	}

	/**
	 * Detaches this panel from Move and destroys the button before the base cleanup.
	 */
	public boolean actionDestroy(boolean poolJPO) {
		if (btnMove != null) {
			btnMove.removeActionListener(this);
			btnMove.actionDestroy();
		}
		return super.actionDestroy(poolJPO);
	}
}
