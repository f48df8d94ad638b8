/*
 * Builds a two-tab search screen that lists sales and credit notes: the first tab filters by one
 * chosen customer and the second covers all customers, and each tab has its own filter widgets and
 * its own SalesNotesTable. initialize reads module flags and integer settings from ProxyAppServer
 * and creates the widgets, jbInit lays them out and wires the listeners, and
 * selectShowWorkOrdersOption loads the stock rooms that match the business-unit radio group rbBU.
 * refreshGrid(tab) turns that tab's filter state into a SelectionCriteria and populates the tab's
 * table. It skips the query when the filters still match the last* fields saved by the previous
 * run. Choosing a customer, pressing Enter or Tab in an invoice-number field, or focusing a table
 * calls refreshGrid, while the rbBU listener reloads the stock rooms and clears both tables.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.StockRoom;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.button.JABSUserInstructionButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Holds the widgets of both tabs, the last* snapshot that refreshGrid compares against to skip
 * repeated queries, and the module flags and settings read once in initialize.
 */
public final class JMaintainSalesNotes extends JABSPresentationObject {
	private static final long serialVersionUID = 1L;
	/**
	 * Loaded in initialize and again in jbInit. The inner button-group models read it in their
	 * constructors, so it must be set before any of them is created.
	 */
	protected transient ABSResourceBundle res;
	private javax.swing.JLabel lblSelect;
	protected ABSRBBtnGroup btnGroupSelect;
	private javax.swing.JLabel lblStatus;
	protected JABSCheckBox cbNew;
	protected JABSCheckBox cbInProgress;
	protected JABSCheckBox cbCompleted;
	private JABSDateField dfCompletedFromDate;
	protected JABSCheckBox cbCancelled;
	private JABSCheckBox cbWaitingForApproval;
	private javax.swing.JLabel lblInvoiceStatus;
	protected ABSRBBtnGroup btnGroupInvoice;
	private JABSCheckBox cbOnlyInvoice;
	/**
	 * Enabled only while invoice option 4 is chosen. Pressing Enter or Tab in it refreshes the tab
	 * that is currently shown.
	 */
	protected JABSNumberTextField txtInvoiceNumber;

	protected javax.swing.JLabel lblStockRoom;
	/**
	 * Its data array is copied into cmbStockRoom_All by selectShowWorkOrdersOption and by
	 * BURBChangeListener, so both tabs offer the same stock rooms.
	 */
	protected StockRoomComboBox cmbStockRoom;
	protected javax.swing.JLabel lblCustomer;
	/**
	 * Required for tab 0, because refreshGrid(0) clears the table and stops while no customer is
	 * selected. Its action calls actionCustomerSelected.
	 */
	protected JABSCustomerSearchField srfCustomer;
	//Route
	private JABSCheckBox cbRoute;
	/**
	 * The route check box, route date, route combo and their labels are created only when
	 * hasWashRoom is true. Otherwise they stay null, and each use of them in this class is guarded
	 * by hasWashRoom.
	 */
	private javax.swing.JLabel lblRouteDate;
	private JABSDateField dfRouteDate;
	private javax.swing.JLabel lblRoute;
	private RouteComboBox cmbRoute;
	/**
	 * Table for the per-customer tab, built with mode 1. Its actionsBeforeRefresh returns
	 * shouldPopulate.
	 */
	private SalesNotesTable salesNotesTable;
	/*********ALL CUSTOMERS *********/
	/**Filter options **/
	private javax.swing.JLabel lblSelect_All;
	/**
	 * The _All widgets mirror the per-customer ones for the all-customers tab. They have no
	 * customer field, and refreshGrid(1) reads only these widgets.
	 */
	protected ABSRBBtnGroup btnGroupSelect_All;
	private javax.swing.JLabel lblStatus_All;
	protected JABSCheckBox cbNew_All;
	protected JABSCheckBox cbInProgress_All;
	protected JABSCheckBox cbCompleted_All;
	private JABSDateField dfCompletedFromDate_All;
	protected JABSCheckBox cbCancelled_All;
	private JABSCheckBox cbWaitingForApproval_All;
	private javax.swing.JLabel lblInvoiceStatus_All;
	protected ABSRBBtnGroup btnGroupInvoice_All;
	private JABSCheckBox cbOnlyInvoice_All;
	protected JABSNumberTextField txtInvoiceNumber_All;
	//Route
	private JABSCheckBox cbRoute_All;
	private javax.swing.JLabel lblRouteDate_All;
	private JABSDateField dfRouteDate_All;
	private javax.swing.JLabel lblRoute_All;
	private RouteComboBox cmbRoute_All;

	protected javax.swing.JLabel lblStockRoom_All;
	protected StockRoomComboBox cmbStockRoom_All;
	/**Infotable **/
	private SalesNotesTable salesNotesTable_All;
	/**
	 * Index 0 is the per-customer tab and index 1 is the all-customers tab. MyKeyAdapter uses the
	 * selected index to choose which tab refreshGrid works on.
	 */
	private javax.swing.JTabbedPane tabbedPanel;
	/**
	 * lastSelect through lastInvoiceNumber, lastOnlyInvoice and lastCompletedDate are shared by
	 * both tabs and hold whichever tab refreshed last. Only the stock room and route control have
	 * separate _All copies, and lastCustomer is used by tab 0 alone.
	 */
	private int lastSelect;
	private int lastInvoiceStatus;
	/**
	 * ID of the customer used in the last tab-0 query. The skip check in refreshGrid compares it
	 * with the current customer's ID.
	 */
	private long lastCustomer;
	private long lastStockRoom;
	/**
	 * Stores -1 when no stock room was selected. The skip check in refreshGrid also requires a
	 * selected stock room, so a null selection never leads to a skipped query.
	 */
	private long lastStockRoom_All;
	private boolean lastOnlyInvoice;
	private boolean lastNew;
	private boolean lastProgress;
	private boolean lastCompleted;
	private boolean lastCancelled;
	private boolean lastWaitingForApproval;
	/**
	 * refreshGrid stores the completed-from date here, while fillLastValue resets it to null on
	 * the early-exit paths.
	 */
	private Date lastCompletedDate;
	private long lastInvoiceNumber;
	private Customer customer;
	/**
	 * RouteControl used in the last tab-0 query. The two are compared by ID, and both being null
	 * also counts as a match.
	 */
	private RouteControl lastRouteControl;
	private RouteControl lastRouteControl_All;
	/**
	 * Makes the tab change listener call tabDefaultValue only on the first tab switch, so the
	 * defaults of the tab that was not shown at start are applied once.
	 */
	private boolean firsttime = true;
	/**
	 * True only when the current plant has the WASHROOM module. It stays false if the lookup
	 * throws, and it controls whether the route filters exist at all.
	 */
	private boolean hasWashRoom;
	/**
	 * When set, refreshGrid filters on a copy of this route control instead of the route widgets.
	 * The note-type groups and the rbBU buttons are then locked.
	 */
	private RouteControl paramRouteControl;
	/**
	 * Read from MSNSHOWWAITAPPROVALSO. Only the value 1 puts the waiting-for-approval check boxes
	 * into the layouts; otherwise the tab-0 box is hidden.
	 */
	private int showWaitForApprovalSysSetting;
	/**
	 * Set by refreshGrid from whether a stock room is selected, and returned by the tab-0 table's
	 * actionsBeforeRefresh override.
	 */
	private boolean shouldPopulate = true;
	private boolean shouldPopulate_All = true;
	/**
	 * Choice between processed-by (1) and created-by (2). It decides which stock rooms are loaded
	 * and is sent with every query as retrieveDataOption.
	 */
	protected ABSRBBtnGroup rbBU;
	/**
	 * False when the stock room list has at most one entry. setEnabled then keeps both rbBU
	 * buttons disabled.
	 */
	private boolean enableRbBU = true;
	private javax.swing.JLabel lblShowSalesNotes;
	/**
	 * While true, the next refreshGrid call cannot be skipped by the cache check.
	 * BURBChangeListener sets it, and refreshGrid clears it once a query has been issued.
	 */
	private boolean retrieveWOchanged = true;
	/**
	 * Read from SALESNOTERESERVATION. When it is 1 and the tab-0 waiting box is hidden, queries
	 * ask for waiting-for-approval notes whatever the box says.
	 */
	private int salesNoteReservationSetting;
	protected boolean hasCentralStock;
	/**
	 * Switches the invoice filters between notesInvoiceStatus and invoiceheader_id/invoicenumber
	 * conditions. It also relabels invoice options 3 and 4 and hides the invoice-number widgets.
	 */
	protected boolean hasTrade;
	private JABSUserInstructionButton btnUserInstruction;
	/**
	 * Read from MSNBUFILTERONCUSTOMERS. The value 1 turns on setFilterForProcessedOrDefaultBU on
	 * the customer search field.
	 */
	private int msnBuFilterOnCustomer;

	/**
	 * Resets both populate flags, then loads the reservation setting and the stock rooms.
	 * selectShowWorkOrdersOption dereferences cmbStockRoom and rbBU, so they must already exist
	 * when super() returns.
	 */
	public JMaintainSalesNotes() {
		super();
		this.shouldPopulate = true;
		this.shouldPopulate_All = true;
		this.selectShowWorkOrdersOption();
	}

	/**
	 * Passes false to the superclass whatever argument arrives, so this form never reports a
	 * pending change through this method.
	 */
	@Override
	public void setSomethingChanged(boolean somethingChanged) {
		super.setSomethingChanged(false);
	}

	/**
	 * Like the no-argument constructor, this depends on cmbStockRoom and rbBU existing by the time
	 * selectShowWorkOrdersOption runs.
	 */
	public JMaintainSalesNotes(DataEntryFormIC dataEntryFormIC) {
		super(dataEntryFormIC);
		this.selectShowWorkOrdersOption();
	}

	/**
	 * create, load, remove and store have empty bodies, and load returns null; the screen reads
	 * notes through its tables instead.
	 */
	@Override
	public void create() throws Exception {
	}

	@Override
	public obvatia.bl.PersistentObject load(long id) throws Exception {
		return null;
	}

	@Override
	public void remove() throws Exception {
	}

	@Override
	public void store() throws Exception {
	}

	/**
	 * A non-null route control forces the note type to 2 (Sales_Notes) on both tabs and locks
	 * those groups. It also disables both rbBU buttons and selects button 2. A null argument only
	 * clears the field and leaves the widgets as they are.
	 */
	public void setParamRouteControl(RouteControl paramRouteControl) {
		this.paramRouteControl = paramRouteControl;
		if (this.paramRouteControl != null) {
			this.btnGroupSelect.setSelectedValue(2);
			this.btnGroupSelect.setEnabled(false);
			this.btnGroupSelect_All.setSelectedValue(2);
			this.btnGroupSelect_All.setEnabled(false);

			this.rbBU.getRBButton(1).setEnabled(false);
			this.rbBU.getRBButton(2).setEnabled(false);
			this.rbBU.getRBButton(2).setSelected(true);
		}
	}

	public RouteControl getParamRouteControl() {
		return this.paramRouteControl;
	}

	/**
	 * Maps values 1, 2 and 3 to All_Notes, Sales_Notes and Credit_Notes. refreshGrid turns 1 into
	 * an all_notes condition, 2 into origin 6 and 3 into origin 7.
	 */
	private class SelectRBBtnGroup extends ABSRBBtnGroupModel {
		SelectRBBtnGroup() {
			super();
			this.optionValues = new int[3];
			this.optionText = new String[3];
			this.optionValues[0] = 1;
			this.optionText[0] = res.getString("All_Notes");
			this.optionValues[1] = 2;
			this.optionText[1] = res.getString("Sales_Notes");
			this.optionValues[2] = 3;
			this.optionText[2] = res.getString("Credit_Notes");
		}
	}

	/**
	 * The labels of options 3 and 4 depend on hasTrade, so hasTrade must be read before this model
	 * is built. initialize reads it before creating btnGroupInvoice.
	 */
	private class InvoiceRBBtnGroup extends ABSRBBtnGroupModel {
		InvoiceRBBtnGroup() {
			super();
			this.optionValues = new int[4];
			this.optionText = new String[4];
			this.optionValues[0] = 1;
			this.optionText[0] = res.getString("All_Notes");
			this.optionValues[1] = 2;
			this.optionText[1] = res.getString("Not_Invoiced");
			this.optionValues[2] = 3;

			this.optionText[2] = hasTrade ? res.getString("Partially_Invoiced") : res.getString("Test_Invoice");

			this.optionValues[3] = 4;

			this.optionText[3] = hasTrade ? res.getString("Completely_Invoiced") : res.getString("Final_Invoice");
		}
	}

	/**
	 * Registered on the note-type and invoice groups of both tabs, but it acts only on the two
	 * invoice groups. Any invoice change first disables and clears the invoice number and the
	 * only-invoice box, then re-enables both only for option 4. For example, switching from 4 to 2
	 * discards a typed number.
	 */
	private class MyRBChangeListener implements java.beans.PropertyChangeListener {
		@Override
		public void propertyChange(java.beans.PropertyChangeEvent evt) {
			if (evt.getSource() == btnGroupInvoice) {
				txtInvoiceNumber.setEnabled(false);
				txtInvoiceNumber.clearField();
				cbOnlyInvoice.setEnabled(false);
				cbOnlyInvoice.setSelected(false);

				switch (btnGroupInvoice.getSelectedValue()) {

				case 4:
					txtInvoiceNumber.setEnabled(true);
					cbOnlyInvoice.setEnabled(true);
					break;
				default:
					break;
				}
			}

			if (evt.getSource() == btnGroupInvoice_All) {
				txtInvoiceNumber_All.setEnabled(false);
				txtInvoiceNumber_All.clearField();
				cbOnlyInvoice_All.setEnabled(false);
				cbOnlyInvoice_All.setSelected(false);

				switch (btnGroupInvoice_All.getSelectedValue()) {
				case 4:
					txtInvoiceNumber_All.setEnabled(true);
					cbOnlyInvoice_All.setEnabled(true);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Refreshes tab 0 first, so the table matches the new customer. The instruction button is then
	 * enabled only when that customer has user instructions, and is disabled when no customer is
	 * chosen.
	 */
	protected void actionCustomerSelected() {
		refreshGrid(0);

		if (srfCustomer.getSelectedCustomer() != null) {
			if (this.btnUserInstruction != null) {
				btnUserInstruction.setEnabled(btnUserInstruction.hasUserInstruction(srfCustomer.getSelectedCustomer()));
			}
		} else

		{
			btnUserInstruction.setEnabled(false);
		}
	}

	/**
	 * Snapshot taken on refreshGrid's early-exit paths. It resets lastCompletedDate to null and
	 * leaves lastCustomer, the stock room and the route control untouched, so the next full
	 * refresh still compares those against their last queried values.
	 */
	private void fillLastValue(int tabindex) {

		if (tabindex == 0) {
			this.lastSelect = btnGroupSelect.getSelectedValue();
			this.lastNew = cbNew.isSelected();
			this.lastProgress = cbInProgress.isSelected();
			this.lastCompleted = cbCompleted.isSelected();
			this.lastCancelled = cbCancelled.isSelected();
			this.lastWaitingForApproval = cbWaitingForApproval.isSelected();
			this.lastCompletedDate = null;
			this.lastInvoiceStatus = btnGroupInvoice.getSelectedValue();
			this.lastInvoiceNumber = txtInvoiceNumber.getValue();
			this.lastOnlyInvoice = cbOnlyInvoice.isSelected();
		}
		if (tabindex == 1) {
			this.lastSelect = btnGroupSelect_All.getSelectedValue();
			this.lastNew = cbNew_All.isSelected();
			this.lastProgress = cbInProgress_All.isSelected();
			this.lastCompleted = cbCompleted_All.isSelected();
			this.lastCancelled = cbCancelled_All.isSelected();
			this.lastWaitingForApproval = cbWaitingForApproval_All.isSelected();
			this.lastCompletedDate = null;
			this.lastInvoiceStatus = btnGroupInvoice_All.getSelectedValue();
			this.lastInvoiceNumber = txtInvoiceNumber_All.getValue();
			this.lastOnlyInvoice = cbOnlyInvoice_All.isSelected();
		}

	}

	/**
	 * Steps in order: exit early with an empty table when a required input is missing, resolve the
	 * route control, skip when nothing changed, build the criteria, populate the table, and save
	 * the snapshot. For example, a tab-0 call with no customer clears the table and returns
	 * without contacting the server.
	 */
	private void refreshGrid(int tabindex) {
		//at least customer should be filled for the first tab , for the second all customers can be filled
		if (srfCustomer.getSelectedCustomer() == null && tabindex == 0) {
			// Forgetting the customer keeps getCustomer consistent with the now empty table.
			setCustomer(null);
			salesNotesTable.getTableModel().removeAllRows();
			salesNotesTable.isGridPopulated(false);
			fillLastValue(tabindex);
			return;
		}

		// Only-invoice with an invoice number of 0 cannot match anything, so the table is emptied
		// without running a query.
		if (cbOnlyInvoice.isSelected() && txtInvoiceNumber.getValue() == 0 && tabindex == 0) {
			salesNotesTable.getTableModel().removeAllRows();
			salesNotesTable.isGridPopulated(false);
			fillLastValue(tabindex);
			return;
		}

		if (cbOnlyInvoice_All.isSelected() && txtInvoiceNumber_All.getValue() == 0 && tabindex == 1) {
			salesNotesTable_All.getTableModel().removeAllRows();
			salesNotesTable_All.isGridPopulated(false);
			fillLastValue(tabindex);
			return;
		}

		// Stays null without the washroom module, so route conditions are added only when
		// hasWashRoom is true.
		RouteControl rc = null;
		if (hasWashRoom) {
			// A ticked route filter with no date or no route empties the table instead of querying
			// without the route restriction.
			if (tabindex == 0 && cbRoute.isSelected() && (dfRouteDate.getDate() == null || cmbRoute.getSelectedItem() == null)) {
				salesNotesTable.getTableModel().removeAllRows();
				salesNotesTable.isGridPopulated(false);
				fillLastValue(tabindex);
				return;
			}
			if (tabindex == 1 && cbRoute_All.isSelected()
					&& (dfRouteDate_All.getDate() == null || cmbRoute_All.getSelectedItem() == null)) {
				salesNotesTable_All.getTableModel().removeAllRows();
				salesNotesTable_All.isGridPopulated(false);
				fillLastValue(tabindex);
				return;
			}

			// A route control passed in from outside takes precedence over the route widgets.
			// makeCopy gives this query its own instance.
			if (this.paramRouteControl != null) {
				rc = (RouteControl) this.paramRouteControl.makeCopy();
			} else {
				if (tabindex == 0 && cbRoute.isSelected() && dfRouteDate.getDate() != null && cmbRoute.getSelectedItem() != null) {
					try {
						// Looks up the route control by route ID and by the route date converted
						// to a long. Any exception leaves rc null, and the query then runs with no
						// route condition.
						rc = (RouteControl) ProxyAppServer.getInstance().getBillingMgr().getRouteControlForRouteAndDate(
								((Route) cmbRoute.getSelectedItem()).getID(), ABSUtil.fromDateToLong(dfRouteDate.getSQLDate()));
					} catch (Exception ex) {
						rc = null;
					}
				}
				if (tabindex == 1 && cbRoute_All.isSelected() && dfRouteDate_All.getDate() != null
						&& cmbRoute_All.getSelectedItem() != null) {
					try {
						rc = (RouteControl) ProxyAppServer.getInstance().getBillingMgr().getRouteControlForRouteAndDate(
								((Route) cmbRoute_All.getSelectedItem()).getID(), ABSUtil.fromDateToLong(dfRouteDate_All.getSQLDate()));
					} catch (Exception ex) {
						rc = null;
					}
				}

			}

		}

		// The populated flag is set before the skip check, so a refresh that is skipped still
		// leaves the table marked as populated.
		if (tabindex == 0)
			salesNotesTable.isGridPopulated(true);
		if (tabindex == 1)
			salesNotesTable_All.isGridPopulated(true);

		if (tabindex == 0) {
			// Skips the query only when every tab-0 input equals the snapshot, retrieveWOchanged
			// is false and a stock room is selected. For example, pressing Enter twice without
			// editing anything runs the query only once.
			if ((srfCustomer.getSelectedCustomer().getID() == this.lastCustomer) && (!this.retrieveWOchanged)
					&& ((StockRoom) cmbStockRoom.getSelectedItem() != null
							&& ((StockRoom) cmbStockRoom.getSelectedItem()).getID() == this.lastStockRoom) && this.lastSelect == btnGroupSelect
					.getSelectedValue() && this.lastNew == cbNew.isSelected() && this.lastProgress == cbInProgress.isSelected()
					&& this.lastCompleted == cbCompleted.isSelected()
					&& ABSUtil.compareSQLDates(this.lastCompletedDate, dfCompletedFromDate.getSQLDate()) == 0
					&& this.lastCancelled == cbCancelled.isSelected() && this.lastWaitingForApproval == cbWaitingForApproval.isSelected()
					&& this.lastInvoiceStatus == btnGroupInvoice.getSelectedValue()
					&& this.lastInvoiceNumber == txtInvoiceNumber.getValue() && this.lastOnlyInvoice == cbOnlyInvoice.isSelected()
					&& ((this.lastRouteControl != null && rc != null && this.lastRouteControl.getID() == rc.getID()) || (this.lastRouteControl == null && rc == null))) {
				return;
			}
		}
		if (tabindex == 1) {
			// Same skip check for tab 1, without a customer and against the _All stock room and
			// route control.
			if ((this.lastSelect == btnGroupSelect_All.getSelectedValue()) && !this.retrieveWOchanged
					&& ((StockRoom) cmbStockRoom_All.getSelectedItem() != null
							&& ((StockRoom) cmbStockRoom_All.getSelectedItem()).getID() == this.lastStockRoom_All) && (this.lastNew == cbNew_All.isSelected())
					&& (this.lastProgress == cbInProgress_All.isSelected()) && (this.lastCompleted == cbCompleted_All.isSelected())
					&& ((ABSUtil.compareSQLDates(this.lastCompletedDate, (dfCompletedFromDate_All.getSQLDate())) == 0)) && this.lastCancelled == cbCancelled_All.isSelected()
					&& this.lastWaitingForApproval == cbWaitingForApproval_All.isSelected()
					&& this.lastInvoiceStatus == btnGroupInvoice_All.getSelectedValue()
					&& this.lastInvoiceNumber == txtInvoiceNumber_All.getValue() && this.lastOnlyInvoice == cbOnlyInvoice_All.isSelected()
					&& ((this.lastRouteControl_All != null && rc != null && this.lastRouteControl_All.getID() == rc.getID()) || (this.lastRouteControl_All == null && rc == null))) {
				return;
			}
		}

		// Each condition below passes 9 as its last argument. The conditions accumulate in the
		// order they are added.
		SelectionCriteria sc = new SelectionCriteria();

		// Added to every query, whatever the tab or filters.
		sc.addCondition("justSalesOrCreditNotes", 1, Boolean.valueOf(true), 9);

		if (rc != null) {
			sc.addCondition("routecontrol", 1, Long.valueOf(rc.getID()), 9);
		}

		// Only tab 0 restricts the query to a customer, so tab 1 searches across all customers.
		if (tabindex == 0) {
			sc.addCondition("customerLinkId", 1, Long.valueOf(srfCustomer
					.getSelectedCustomer().getID()), 9);
		}

		// Each note-type value adds exactly one condition, because the selected value is a single
		// one of 1, 2 or 3.
		if (tabindex == 0 && btnGroupSelect.getSelectedValue() == 1 || tabindex == 1 && btnGroupSelect_All.getSelectedValue() == 1) {
			sc
					.addCondition("all_notes", 1, Integer.valueOf(1), 9);
		}

		if (tabindex == 0 && btnGroupSelect.getSelectedValue() == 2 || tabindex == 1 && btnGroupSelect_All.getSelectedValue() == 2) {
			sc
					.addCondition("origin", 1, Integer.valueOf(6), 9);
		}

		if (tabindex == 0 && btnGroupSelect.getSelectedValue() == 3 || tabindex == 1 && btnGroupSelect_All.getSelectedValue() == 3) {
			sc
					.addCondition("origin", 1, Integer.valueOf(7), 9);
		}

		// With no status box ticked on the active tab, six code conditions with operator 2 are
		// added instead of per-status flags. The waiting flag is Y only when the reservation
		// setting is 1 and the tab-0 waiting box is hidden, and both tabs decide this from the
		// tab-0 box.
		if (tabindex == 0
				&& (cbNew.isSelected() == false && cbInProgress.isSelected() == false && cbCompleted.isSelected() == false
						&& cbCancelled.isSelected() == false && this.cbWaitingForApproval.isSelected() == false)

				|| tabindex == 1
				&& (cbNew_All.isSelected() == false && cbInProgress_All.isSelected() == false && cbCompleted_All.isSelected() == false && this.cbCancelled_All
						.isSelected() == false && this.cbWaitingForApproval_All.isSelected() == false)) {

			sc.addCondition("code", 2, "30", 9);
			sc.addCondition("code", 2, "10", 9);
			sc.addCondition("code", 2, "15", 9);
			sc.addCondition("code", 2, "25", 9);
			sc.addCondition("code", 2, "20", 9);
			sc.addCondition("code", 2, "40", 9);
			sc.addCondition("status_waitingforapproval", 1,
					this.salesNoteReservationSetting == 1 && !this.cbWaitingForApproval.isVisible() ? "Y" : "N", 9);
		} else {

			if (tabindex == 0) {

				// On tab 0, a reservation setting of 1 with a hidden waiting box forces Y. For
				// example, setting 1 with the box hidden and unticked still sends Y.
				boolean showWaitingForApproval = this.cbWaitingForApproval.isSelected();
				showWaitingForApproval = this.salesNoteReservationSetting == 1 && !this.cbWaitingForApproval.isVisible() ? true : showWaitingForApproval;

				sc.addCondition("status_new", 1, cbNew.isSelected() ? "Y" : "N",
						9);
				sc.addCondition("status_inprogress", 1, cbInProgress.isSelected() ? "Y" : "N",
						9);
				sc.addCondition("status_completed", 1, cbCompleted.isSelected() ? "Y" : "N",
						9);
				sc.addCondition("status_cancelled", 1, cbCancelled.isSelected() ? "Y" : "N",
						9);
				sc.addCondition("status_waitingforapproval", 1, showWaitingForApproval ? "Y"
						: "N", 9);
				// The completed-from date limits the query only while Completed is ticked and a
				// date is entered.
				if (cbCompleted.isSelected() && dfCompletedFromDate.getSQLDate() != null) {
					sc.addCondition("completeddate", 1, dfCompletedFromDate.getSQLDate(),
							9);
				}
			}
			if (tabindex == 1) {

				sc.addCondition("status_new", 1, cbNew_All.isSelected() ? "Y" : "N",
						9);
				sc.addCondition("status_inprogress", 1, cbInProgress_All.isSelected() ? "Y"
						: "N", 9);
				sc.addCondition("status_completed", 1, cbCompleted_All.isSelected() ? "Y"
						: "N", 9);
				sc.addCondition("status_cancelled", 1, cbCancelled_All.isSelected() ? "Y"
						: "N", 9);
				sc.addCondition("status_waitingforapproval", 1, this.cbWaitingForApproval_All
						.isSelected() ? "Y" : "N", 9);
				if (cbCompleted_All.isSelected() && dfCompletedFromDate_All.getSQLDate() != null) {
					sc.addCondition("completeddate", 1, dfCompletedFromDate_All.getSQLDate(),
							9);
				}
			}
		}

		// Options 2, 3 and 4 send notesInvoiceStatus 0, 1 and 2 when the trade module is present.
		// Without it they use invoiceheader_id with operator 13 or 14 plus invoicenumber
		// conditions. Option 1 adds nothing.
		if (tabindex == 0 && btnGroupInvoice.getSelectedValue() == 2 || tabindex == 1 && btnGroupInvoice_All.getSelectedValue() == 2) {
			if (hasTrade) {
				sc.addCondition("notesInvoiceStatus", 1, Integer.valueOf(0), 9);
			} else {
				sc.addCondition("invoiceheader_id", 13, null, 9);
			}
		}
		if (tabindex == 0 && btnGroupInvoice.getSelectedValue() == 3 || tabindex == 1 && btnGroupInvoice_All.getSelectedValue() == 3) {
			if (hasTrade) {
				sc.addCondition("notesInvoiceStatus", 1, Integer.valueOf(1), 9);
			} else {
				sc.addCondition("invoiceheader_id", 14, null, 9);
				sc.addCondition("invoicenumber", 1, Long.valueOf(0L), 9);
			}
		}
		if (tabindex == 0 && btnGroupInvoice.getSelectedValue() == 4 || tabindex == 1 && btnGroupInvoice_All.getSelectedValue() == 4) {
			if (hasTrade) {
				sc.addCondition("notesInvoiceStatus", 1, Integer.valueOf(2), 9);
			} else {
				sc.addCondition("invoiceheader_id", 14, null, 9);
				// An invoice number of 0 adds invoicenumber with operator 2 against 0. Any other
				// number is matched with operator 1; for example, typing 1234 adds invoicenumber
				// 1234.
				if (tabindex == 1) {
					if (txtInvoiceNumber_All.getValue() == 0) {
						sc.addCondition("invoicenumber", 2, Long.valueOf(0L), 9);
					} else {
						sc.addCondition("invoicenumber", 1, Long.valueOf(txtInvoiceNumber_All.getValue()),
								9);
					}
				}
				if (tabindex == 0) {
					if (txtInvoiceNumber.getValue() == 0) {
						sc.addCondition("invoicenumber", 2, Long.valueOf(0L), 9);
					} else {
						sc.addCondition("invoicenumber", 1, Long.valueOf(txtInvoiceNumber.getValue()),
								9);
					}
				}
			}
		}

		if (tabindex == 0) {

			// A null stock room or the one coded <All> adds no stock room condition, so notes of
			// every stock room in the list are returned.
			if (this.cmbStockRoom.getSelectedItem() != null
					&& !(((StockRoom) this.cmbStockRoom.getSelectedItem()).getCode().equals("<All>"))) {

				sc.addCondition("processingstockroom_id", 1, Long.valueOf(((StockRoom) this.cmbStockRoom
						.getSelectedItem()).getID()), 9);
			}

			// Carries the rbBU value (1 or 2) as a byte.
			sc.addCondition("retrieveDataOption", 1,
					Byte.valueOf((byte) rbBU.getSelectedValue()), 9);

			// Without a stock room the table is emptied and not populated, and the error dialog
			// further down explains why.
			if (this.cmbStockRoom.getSelectedItem() == null) {
				this.shouldPopulate = false;
				salesNotesTable.getTableModel().removeAllRows();
			} else {
				this.shouldPopulate = true;
			}

			if (this.shouldPopulate) {
				salesNotesTable.setSelectionCriteria(sc);
				salesNotesTable.populate();
			}
		}

		if (tabindex == 1) {
			// The populate flag is decided before the stock room condition is added, and the table
			// only receives the criteria when a stock room is selected.
			if (this.cmbStockRoom_All.getSelectedItem() == null) {
				this.shouldPopulate_All = false;
				salesNotesTable_All.getTableModel().removeAllRows();
			} else {
				this.shouldPopulate_All = true;
			}
			if ((this.cmbStockRoom_All.getSelectedItem() != null)
					&& !(((StockRoom) this.cmbStockRoom_All.getSelectedItem()).getCode().equals("<All>"))) {
				sc.addCondition("processingstockroom_id", 1, Long.valueOf(((StockRoom) this.cmbStockRoom_All
						.getSelectedItem()).getID()), 9);
			}
			sc.addCondition("retrieveDataOption", 1,
					Byte.valueOf((byte) rbBU.getSelectedValue()), 9);

			if (this.shouldPopulate_All) {
				salesNotesTable_All.setSelectionCriteria(sc);
				salesNotesTable_All.populate();
			}
		}

		if (tabindex == 0) {
			// Snapshot after the query, used by the next skip check. -1 stands for no stock room.
			this.lastCustomer = srfCustomer.getSelectedCustomer().getID();
			this.lastStockRoom = ((this.cmbStockRoom.getSelectedItem() != null) ? ((StockRoom) this.cmbStockRoom.getSelectedItem()).getID()
					: -1);
			this.lastSelect = btnGroupSelect.getSelectedValue();
			this.lastNew = cbNew.isSelected();
			this.lastProgress = cbInProgress.isSelected();
			this.lastCompleted = cbCompleted.isSelected();
			this.lastCancelled = cbCancelled.isSelected();
			this.lastWaitingForApproval = cbWaitingForApproval.isSelected();
			this.lastCompletedDate = dfCompletedFromDate.getSQLDate();
			this.lastInvoiceStatus = btnGroupInvoice.getSelectedValue();
			this.lastInvoiceNumber = txtInvoiceNumber.getValue();
			this.lastOnlyInvoice = cbOnlyInvoice.isSelected();
			this.lastRouteControl = rc;

			this.salesNotesTable.refreshButtons();
			// Makes the customer of the rows now shown available through getCustomer.
			setCustomer(srfCustomer.getSelectedCustomer());

			if (this.cmbStockRoom.getSelectedItem() == null) {
				// The dialog is shown after the snapshot is saved. The table is cleared and focus
				// returns to the stock room field.
				javax.swing.JOptionPane.showMessageDialog(this.salesNotesTable, res.getString("msgStockRoom_should_be_filled"), res
						.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
				this.salesNotesTable.clearTable();
				this.cmbStockRoom.requestFocus();
			}
		}

		if (tabindex == 1) {
			this.lastStockRoom_All = ((this.cmbStockRoom_All.getSelectedItem() != null) ? ((StockRoom) this.cmbStockRoom_All.getSelectedItem())
					.getID() : -1);
			this.lastSelect = btnGroupSelect_All.getSelectedValue();
			this.lastNew = cbNew_All.isSelected();
			this.lastProgress = cbInProgress_All.isSelected();
			this.lastCompleted = cbCompleted_All.isSelected();
			this.lastCancelled = cbCancelled_All.isSelected();
			this.lastWaitingForApproval = cbWaitingForApproval_All.isSelected();
			this.lastCompletedDate = dfCompletedFromDate_All.getSQLDate();
			this.lastInvoiceStatus = btnGroupInvoice_All.getSelectedValue();
			this.lastInvoiceNumber = txtInvoiceNumber_All.getValue();
			this.lastOnlyInvoice = cbOnlyInvoice_All.isSelected();
			this.lastRouteControl_All = rc;
			this.salesNotesTable_All.refreshButtons();
			// The all-customers tab has no single customer, so getCustomer returns null after it
			// refreshes.
			setCustomer(null);

			if (this.cmbStockRoom_All.getSelectedItem() == null) {
				this.salesNotesTable_All.clearTable();
				this.cmbStockRoom_All.requestFocus();
				javax.swing.JOptionPane.showMessageDialog(this.salesNotesTable_All, res.getString("msgStockRoom_should_be_filled"), res
						.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
				// Returns before retrieveWOchanged is reset, so the flag keeps its current value.
				return;
			}
		}

		// Cleared only after a query was issued, so that later unchanged refreshes can be skipped.
		this.retrieveWOchanged = false;

	}

	/**
	 * Holds the customer of the last tab-0 refresh, or null after an all-customers refresh or an
	 * empty-customer refresh.
	 */
	public void setCustomer(Customer cust) {
		this.customer = cust;
	}

	public Customer getCustomer() {
		return this.customer;
	}

	/**
	 * Reads the module flags and settings first, because the invoice labels and the visibility of
	 * widgets built below depend on them. Each lookup falls back to false or 0 when it throws.
	 * WASHROOM and the two integer settings report through ExceptionHandler.handle, while
	 * CENTRALSTOCK and TRADE are only logged.
	 */
	@SuppressWarnings("boxing")
	protected void initialize() {
		res = ABSResourceBundle.getBundle("MaintainSalesNotes_Res");

		this.shouldPopulate = true;
		this.shouldPopulate_All = true;

		this.hasWashRoom = false;
		try {
			this.hasWashRoom = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WASHROOM");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			this.hasWashRoom = false;
		}

		this.showWaitForApprovalSysSetting = 0;
		try {
			this.showWaitForApprovalSysSetting = ProxyAppServer.getInstance().getIntegerSettingValue("MSNSHOWWAITAPPROVALSO");

		} catch (Exception ex) {
			this.showWaitForApprovalSysSetting = 0;
			ExceptionHandler.handle(ex);
		}

		hasCentralStock = false;
		try {
			hasCentralStock = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CENTRALSTOCK");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			hasCentralStock = false;
		}

		hasTrade = false;
		try {
			hasTrade = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TRADE");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			hasTrade = false;
		}
		this.msnBuFilterOnCustomer = 0;
		try {
			this.msnBuFilterOnCustomer = ProxyAppServer.getInstance().getIntegerSettingValue("MSNBUFILTERONCUSTOMERS");
		} catch (Exception ex) {
			this.msnBuFilterOnCustomer = 0;
			ExceptionHandler.handle(ex);
		}

		//--------------FOR ONE CUSTOMER--------------
		this.lblSelect = new javax.swing.JLabel();
		this.lblSelect.setText(res.getString("lblSelect_Text"));

		// MyRBChangeListener ignores events from the note-type groups; it acts only on the invoice
		// groups.
		this.btnGroupSelect = new SelectRBBtnGroup().createABSRBBtnGroup();
		this.btnGroupSelect.addPropertyChangeListener(new MyRBChangeListener());

		this.lblStatus = new javax.swing.JLabel();
		this.lblStatus.setText(res.getString("lblStatus_Text"));
		this.cbNew = new JABSCheckBox();
		this.cbNew.setText(res.getString("lblNew_Text"));
		// Tab 0 starts with only New ticked here. fillDefaultValue later also ticks In Progress.
		this.cbNew.setSelected(true);
		this.cbInProgress = new JABSCheckBox();
		this.cbInProgress.setText(res.getString("lblInProgress_Text"));

		this.cbCompleted = new JABSCheckBox();
		this.cbCompleted.setText(res.getString("lblCompleted_Text"));

		this.dfCompletedFromDate = new JABSDateField();
		this.cbCancelled = new JABSCheckBox();
		this.cbCancelled.setText(res.getString("lblCancelled_Text"));

		this.cbWaitingForApproval = new JABSCheckBox();
		this.cbWaitingForApproval.setText(res.getString("cbWaitingForApproval_Text"));

		this.lblInvoiceStatus = new javax.swing.JLabel();
		this.lblInvoiceStatus.setText(res.getString("lblInvoiceStatus_Text"));

		this.btnGroupInvoice = new InvoiceRBBtnGroup().createABSRBBtnGroup();
		this.btnGroupInvoice.addPropertyChangeListener(new MyRBChangeListener());

		this.cbOnlyInvoice = new JABSCheckBox();
		this.cbOnlyInvoice.setText(res.getString("lblOnlyInvoice_Text"));
		// With the trade module the invoice options filter on notesInvoiceStatus alone, so the
		// invoice-number widgets are hidden.
		this.cbOnlyInvoice.setVisible(!this.hasTrade);

		this.txtInvoiceNumber = new JABSNumberTextField();
		this.txtInvoiceNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		this.txtInvoiceNumber.setPositive(true);
		this.txtInvoiceNumber.setVisible(!this.hasTrade);

		this.txtInvoiceNumber.addKeyListener(new MyKeyAdapter());

		this.lblStockRoom = new javax.swing.JLabel();
		this.lblStockRoom.setText(res.getString("lblStockroom"));

		this.cmbStockRoom = StockRoomComboBox.createComboBox();
		this.cmbStockRoom.setNotNull(true);
		// Loads the stock rooms for the current business unit. selectShowWorkOrdersOption reloads
		// them later with the rbBU-specific flags.
		this.cmbStockRoom.refreshCurrentBU();

		this.cmbStockRoom.setPreferredSize(new java.awt.Dimension(220, 19));
		this.cmbStockRoom.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e) {
			}});
		this.lblStockRoom.setLabelFor(this.cmbStockRoom);

		this.lblCustomer = new javax.swing.JLabel();
		this.lblCustomer.setText(res.getString("lblCustomer_Text"));

		this.srfCustomer = new JABSCustomerSearchField();
		// Only the value 1 turns the business-unit filter on; any other value leaves the search
		// field's default.
		if(this.msnBuFilterOnCustomer==1){
			this.srfCustomer.setFilterForProcessedOrDefaultBU(true);
		}
		this.srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.srfCustomer.setNotNull(true);
		this.srfCustomer.setShowInstructions(true, "MaintainSalesNotes");
		this.lblCustomer.setLabelFor(this.srfCustomer);

		if (this.hasWashRoom) {
			this.cbRoute = new JABSCheckBox(res.getString("cbRoute"));

			this.lblRouteDate = new javax.swing.JLabel();
			this.lblRouteDate.setText(res.getString("lblRouteDate_Text"));
			this.dfRouteDate = new JABSDateField();

			this.lblRoute = new javax.swing.JLabel();
			this.lblRoute.setText(res.getString("lblRoute_Text"));

			this.cmbRoute = RouteComboBox.createComboBox();
			this.cmbRoute.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);

			this.cbRoute.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					actionRoute(e);
				}

			});

			// Reacts only to selectedItem events from the date field, reloading the routes that
			// have route controls on the chosen date.
			this.dfRouteDate.addPropertyChangeListener(new java.beans.PropertyChangeListener(){
				public void propertyChange(java.beans.PropertyChangeEvent evt) {
					if (evt.getPropertyName().equals("selectedItem")) {
						cmbRoute.refreshForRouteControls(dfRouteDate.getSQLDate());
					}
				}
			});

		}

		// Ties the table's own refresh to shouldPopulate, so the table does not reload while no
		// stock room is selected.
		this.salesNotesTable = new SalesNotesTable(this, 1) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean actionsBeforeRefresh() {
				return JMaintainSalesNotes.this.shouldPopulate;
			}
		};
		// Hidden in tab 0 because the form's own btnUserInstruction sits beside the customer
		// field.
		this.salesNotesTable.btnUserInstruction.setVisible(false);
		// Gaining focus refreshes tab 0. The skip check in refreshGrid keeps repeated focus
		// changes from re-querying.
		this.salesNotesTable.getTable().addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(FocusEvent e) {
				refreshGrid(0);
			}
		});

		this.salesNotesTable.setPreferredSize(new java.awt.Dimension(400, 200));

		//--------------FOR ALL CUSTOMERS--------------
		this.lblSelect_All = new javax.swing.JLabel();
		this.lblSelect_All.setText(res.getString("lblSelect_Text"));

		this.btnGroupSelect_All = new SelectRBBtnGroup().createABSRBBtnGroup();
		this.btnGroupSelect_All.addPropertyChangeListener(new MyRBChangeListener());

		this.lblStatus_All = new javax.swing.JLabel();
		this.lblStatus_All.setText(res.getString("lblStatus_Text"));

		this.cbNew_All = new JABSCheckBox();
		this.cbNew_All.setText(res.getString("lblNew_Text"));
		this.cbNew_All.setSelected(true);
		this.cbInProgress_All = new JABSCheckBox();
		this.cbInProgress_All.setText(res.getString("lblInProgress_Text"));

		this.dfCompletedFromDate_All = new JABSDateField();

		this.cbCompleted_All = new JABSCheckBox();
		this.cbCompleted_All.setText(res.getString("lblCompleted_Text"));
		// Invoice options 3 and 4 are enabled only while Completed is ticked or the trade module
		// is present. Unticking resets the invoice option to 1 and clears the date, and ticking
		// fills in today's date. For example, without trade, ticking enables options 3 and 4 and
		// sets the date to today.
		this.cbCompleted_All.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnGroupInvoice_All.getRBButton(3).setEnabled(cbCompleted_All.isSelected() || hasTrade);
				btnGroupInvoice_All.getRBButton(4).setEnabled(cbCompleted_All.isSelected() || hasTrade);
				dfCompletedFromDate_All.setEnabled(cbCompleted_All.isSelected());
				if (btnGroupInvoice_All.getSelectedValue() == 4) {
					txtInvoiceNumber_All.setEnabled(cbCompleted_All.isSelected());
					cbOnlyInvoice_All.setEnabled(cbCompleted_All.isSelected());
				}
				if (!cbCompleted_All.isSelected()) {
					btnGroupInvoice_All.setSelectedValue(1);
					dfCompletedFromDate_All.setDate(null);
				} else {
					dfCompletedFromDate_All.setDate(new java.sql.Date(System.currentTimeMillis()));
				}
			}
		});
		this.cbCancelled_All = new JABSCheckBox();
		this.cbCancelled_All.setText(res.getString("lblCancelled_Text"));

		this.cbWaitingForApproval_All = new JABSCheckBox();
		this.cbWaitingForApproval_All.setText(res.getString("cbWaitingForApproval_Text"));

		this.lblInvoiceStatus_All = new javax.swing.JLabel();
		this.lblInvoiceStatus_All.setText(res.getString("lblInvoiceStatus_Text"));

		this.btnGroupInvoice_All = new InvoiceRBBtnGroup().createABSRBBtnGroup();
		this.btnGroupInvoice_All.addPropertyChangeListener(new MyRBChangeListener());

		this.cbOnlyInvoice_All = new JABSCheckBox();
		this.cbOnlyInvoice_All.setText(res.getString("lblOnlyInvoice_Text"));
		this.cbOnlyInvoice_All.setVisible(!this.hasTrade);

		this.txtInvoiceNumber_All = new JABSNumberTextField();
		this.txtInvoiceNumber_All.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		this.txtInvoiceNumber_All.setPositive(true);

		this.txtInvoiceNumber_All.setVisible(!this.hasTrade);

		this.txtInvoiceNumber_All.addKeyListener(new MyKeyAdapter());

		//Route
		if (this.hasWashRoom) {
			this.cbRoute_All = new JABSCheckBox(res.getString("cbRoute"));

			this.lblRouteDate_All = new javax.swing.JLabel();
			this.lblRouteDate_All.setText(res.getString("lblRouteDate_Text"));
			this.dfRouteDate_All = new JABSDateField();

			this.lblRoute_All = new javax.swing.JLabel();
			this.lblRoute_All.setText(res.getString("lblRoute_Text"));

			this.cmbRoute_All = RouteComboBox.createComboBox();
			this.cmbRoute_All.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);

			this.cbRoute_All.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					actionRoute(e);
				}

			});

			this.dfRouteDate_All.addPropertyChangeListener(new java.beans.PropertyChangeListener(){
				public void propertyChange(java.beans.PropertyChangeEvent evt) {
					if (evt.getPropertyName().equals("selectedItem")) {
						cmbRoute_All.refreshForRouteControls(dfRouteDate_All.getSQLDate());
					}
				}
			});
		}

		this.lblStockRoom_All = new javax.swing.JLabel();
		this.lblStockRoom_All.setText(res.getString("lblStockroom"));

		this.cmbStockRoom_All = StockRoomComboBox.createComboBox();
		this.cmbStockRoom_All.setNotNull(true);
		this.cmbStockRoom_All.refreshCurrentBU();

		this.cmbStockRoom_All.setPreferredSize(new java.awt.Dimension(220, 19));

		this.lblStockRoom_All.setLabelFor(this.cmbStockRoom_All);

		// Table for the all-customers tab, built with mode 2. Its refresh is gated by
		// shouldPopulate_All.
		this.salesNotesTable_All = new SalesNotesTable(this, 2) {

			private static final long serialVersionUID = 1L;

			@Override
			public boolean actionsBeforeRefresh() {
				return JMaintainSalesNotes.this.shouldPopulate_All;
			}
		};

		// Shown here because the all-customers tab has no separate instruction button.
		this.salesNotesTable_All.btnUserInstruction.setVisible(true);
		// Gaining focus refreshes tab 1, with the same skip check as tab 0.
		this.salesNotesTable_All.getTable().addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				refreshGrid(1);
			}
		});

		this.salesNotesTable_All.setPreferredSize(new java.awt.Dimension(400, 200));
		this.salesNotesTable_All.setEnabledAddButton(true);
		this.salesNotesTable_All.refreshButtons();

		this.lblShowSalesNotes = new javax.swing.JLabel();
		this.lblShowSalesNotes.setText(res.getString("lblShowSalesNotes"));

		this.rbBU = new BURBBtnGroup().createABSRBBtnGroup();
		// Starts on processed-by. The change listener is attached later, in
		// selectShowWorkOrdersOption.
		this.rbBU.setSelectedValue(1);

		// Disabled until a customer with instructions is selected. A click shows the instructions
		// of the customer currently in the search field.
		this.btnUserInstruction = new JABSUserInstructionButton(this.getParentFrame(), "MaintainSalesNotes");
		this.btnUserInstruction.setEnabled(false);
		this.btnUserInstruction.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				btnUserInstruction.showManualInfo(srfCustomer.getSelectedCustomer());
			}
		});
	}

	/**
	 * Acts only with the washroom module and no route control passed in. Ticking enables the date
	 * and sets it to today; unticking clears it. The route combo is cleared in both cases and
	 * enabled only when ticked.
	 */
	private void actionRoute(ActionEvent e) {
		if (this.hasWashRoom && this.paramRouteControl == null) {
			boolean b = false;
			if (e.getSource().equals(this.cbRoute)) {
				b = this.cbRoute.isSelected();
				this.dfRouteDate.setEnabled(b);
				if (b) {
					this.dfRouteDate.setDate(new java.sql.Date(System.currentTimeMillis()));
				} else {
					this.dfRouteDate.clearField();
				}

				this.cmbRoute.clearField();
				this.cmbRoute.setEnabled(b);
			} else if (e.getSource().equals(this.cbRoute_All)) {
				b = this.cbRoute_All.isSelected();
				this.dfRouteDate_All.setEnabled(b);
				if (b) {
					this.dfRouteDate_All.setDate(new java.sql.Date(System.currentTimeMillis()));
				} else {
					this.dfRouteDate_All.clearField();
				}

				this.cmbRoute_All.clearField();
				this.cmbRoute_All.setEnabled(b);
			}
		}
	}

	/**
	 * Enter or Tab in an invoice-number field refreshes the tab currently shown. Any index other
	 * than 1 is treated as tab 0.
	 */
	private class MyKeyAdapter extends java.awt.event.KeyAdapter {

		@Override
		public void keyPressed(java.awt.event.KeyEvent e) {
			if (e.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
				if (tabbedPanel.getSelectedIndex() == 1) {
					refreshGrid(1);
				} else {
					refreshGrid(0);
				}
			}
			if (e.getKeyCode() == java.awt.event.KeyEvent.VK_TAB) {
				if (tabbedPanel.getSelectedIndex() == 1) {
					refreshGrid(1);
				} else {
					refreshGrid(0);
				}
			}
		}

		@Override
		public void keyTyped(java.awt.event.KeyEvent e) {
		}

		@Override
		public void keyReleased(java.awt.event.KeyEvent e) {
		}
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
	}

	/**
	 * Resets the tab-0 filters to All notes with New and In Progress ticked, and both tables are
	 * emptied. Invoice options 3 and 4 stay enabled only with the trade module, since Completed is
	 * unticked. When no stock room is selected, the combo's all-stock-rooms entry is chosen.
	 */
	private void fillDefaultValue() {
		this.btnGroupSelect.setSelectedValue(1);
		this.cbNew.setSelected(true);
		this.cbInProgress.setSelected(true);
		this.cbCompleted.setSelected(false);
		this.dfCompletedFromDate.setEnabled(false);
		this.dfCompletedFromDate.setDate(null);
		this.cbCancelled.setSelected(false);
		this.cbWaitingForApproval.setSelected(false);
		this.btnGroupInvoice.getRBButton(3).setEnabled(this.hasTrade);
		this.btnGroupInvoice.getRBButton(4).setEnabled(this.hasTrade);
		this.btnGroupInvoice.setSelectedValue(1);
		this.cbOnlyInvoice.setSelected(false);
		this.cbOnlyInvoice.setEnabled(false);
		this.txtInvoiceNumber.setEnabled(false);

		if (this.hasWashRoom) {
			// A route control passed in locks the route widgets to its driving date and route, and
			// locks the note type to Sales_Notes.
			if (this.paramRouteControl != null) {
				this.cbRoute.setSelected(true);
				this.cbRoute.setEnabled(false);
				this.dfRouteDate.setDate(this.paramRouteControl.getDrivingDate());
				this.dfRouteDate.setEnabled(false);
				this.cmbRoute.setSelectedItem(this.paramRouteControl.getRoute());
				this.cmbRoute.setEnabled(false);

				this.btnGroupSelect.setSelectedValue(2);
				this.btnGroupSelect.setEnabled(false);
			} else {
				this.cbRoute.setSelected(false);
				this.dfRouteDate.clearField();
				this.dfRouteDate.setEnabled(false);
				this.cmbRoute.clearField();
				this.cmbRoute.setEnabled(false);
				// Without a fixed route, the route filter can be used only on created-by (rbBU 2).
				this.cbRoute.setEnabled(this.rbBU.getSelectedValue() == 1 ? false : true);
			}
		}
		this.salesNotesTable.getTableModel().removeAllRows();
		this.salesNotesTable_All.getTableModel().removeAllRows();

		if (this.cmbStockRoom.getSelectedItem() == null) {
			this.cmbStockRoom.setSelectedItem(this.cmbStockRoom.getAllStockRoom());
		}

		if (this.cmbStockRoom_All.getSelectedItem() == null) {
			this.cmbStockRoom_All.setSelectedItem(this.cmbStockRoom_All.getAllStockRoom());
		}
		this.salesNotesTable.refreshButtons();
	}

	/**
	 * Same reset for the all-customers tab. It also picks the only stock room when the list has
	 * exactly one entry, before falling back to the all-stock-rooms entry.
	 */
	private void fillDefaultValue_All() {
		this.btnGroupSelect_All.setSelectedValue(1);
		this.cbNew_All.setSelected(true);
		this.cbInProgress_All.setSelected(true);
		this.cbCompleted_All.setSelected(false);
		this.dfCompletedFromDate_All.setEnabled(false);
		this.dfCompletedFromDate_All.setDate(null);
		this.cbCancelled_All.setSelected(false);
		this.cbWaitingForApproval_All.setSelected(false);
		this.btnGroupInvoice_All.getRBButton(3).setEnabled(this.hasTrade);
		this.btnGroupInvoice_All.getRBButton(4).setEnabled(this.hasTrade);
		this.btnGroupInvoice_All.setSelectedValue(1);
		this.cbOnlyInvoice_All.setSelected(false);
		this.cbOnlyInvoice_All.setEnabled(false);
		this.txtInvoiceNumber_All.setEnabled(false);
		if (this.hasWashRoom) {
			if (this.paramRouteControl != null) {
				this.cbRoute_All.setSelected(true);
				this.cbRoute_All.setEnabled(false);
				this.dfRouteDate_All.setDate(this.paramRouteControl.getDrivingDate());
				this.dfRouteDate_All.setEnabled(false);
				this.cmbRoute_All.setSelectedItem(this.paramRouteControl.getRoute());
				this.cmbRoute_All.setEnabled(false);

				this.btnGroupSelect_All.setSelectedValue(2);
				this.btnGroupSelect_All.setEnabled(false);
			} else {
				this.cbRoute_All.setSelected(false);
				this.dfRouteDate_All.clearField();
				this.dfRouteDate_All.setEnabled(false);
				this.cmbRoute_All.clearField();
				this.cmbRoute_All.setEnabled(false);
				this.cbRoute_All.setEnabled(this.rbBU.getSelectedValue() == 1 ? false : true);
			}
		}
		// For example, a list holding one stock room selects that room instead of the
		// all-stock-rooms entry.
		if (this.cmbStockRoom_All.getDataArray().size() == 1) {
			this.cmbStockRoom_All.setSelectedItem(this.cmbStockRoom_All.getDataArray().get(0));
		}
		this.salesNotesTable_All.getTableModel().removeAllRows();
		if (this.cmbStockRoom_All.getSelectedItem() == null) {
			this.cmbStockRoom_All.setSelectedItem(this.cmbStockRoom_All.getAllStockRoom());
		}
		this.salesNotesTable_All.refreshButtons();
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
	}

	/**
	 * Initializes the GUI.
	 *
	 */
	@SuppressWarnings("boxing")
	@Override
	protected void jbInit() {

		// res is loaded before initialize and loaded again inside it. Both grids below use x as
		// the column and y as the row.
		res = ABSResourceBundle.getBundle("MaintainSalesNotes_Res");
		this.initialize();

		ABSGridBagPanel panelCB = new ABSGridBagPanel();
		panelCB.addComponent(lblShowSalesNotes, 1, 1);
		panelCB.addComponent(rbBU.getRBButton(1), 1, 2);
		panelCB.addComponent(rbBU.getRBButton(2), 1, 3);

		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

		// The per-customer grid puts the filters in columns 1 to 5, the stock room in column 6,
		// the customer in column 7 and the table from column 8.
		int x = 1, y = 1;
		gridBagPanel.addComponent(lblSelect, x, y);

		y++;
		gridBagPanel.addComponent(btnGroupSelect.getRBButton(1), x, y, 1, 1);
		x++;
		gridBagPanel.addComponent(btnGroupSelect.getRBButton(2), x, y, 1, 1);
		x++;
		gridBagPanel.addComponent(btnGroupSelect.getRBButton(3), x, y, 1, 1);

		x = 1;

		y++;
		gridBagPanel.addComponent(lblStatus, x, y, 1, 1);
		y++;
		gridBagPanel.addComponent(this.cbNew, x, y, 1, 1);
		x++;
		gridBagPanel.addComponent(this.cbInProgress, x, y, 1, 1);
		x++;
		gridBagPanel.addComponent(this.cbCompleted, x, y, 1, 1);
		y++;
		gridBagPanel.addComponent(this.dfCompletedFromDate, x, y, 1, 1);
		x++;
		// Steps back up one row so that Cancelled lines up with Completed, leaving the date field
		// alone on the row below.
		y--;
		gridBagPanel.addComponent(this.cbCancelled, x, y, 1, 1);

		// The waiting box is added to the layout only with setting 1. Otherwise it is hidden,
		// which also affects the waiting-for-approval conditions in refreshGrid.
		if (this.showWaitForApprovalSysSetting == 1) {
			x++;
			gridBagPanel.addComponent(this.cbWaitingForApproval, x, y, 1, 1);
		} else {
			this.cbWaitingForApproval.setVisible(false);
		}

		x = 1;
		y++;

		gridBagPanel.addComponent(this.lblInvoiceStatus, x, y);

		x = 1;
		y++;

		gridBagPanel.addComponent(this.btnGroupInvoice.getRBButton(1), x, y, 1, 1);

		x++;
		gridBagPanel.addComponent(this.btnGroupInvoice.getRBButton(2), x, y, 1, 1);

		x++;
		gridBagPanel.addComponent(this.btnGroupInvoice.getRBButton(3), x, y, 1, 1);

		x++;
		gridBagPanel.addComponent(this.btnGroupInvoice.getRBButton(4), x, y, 1, 1);

		y++;
		gridBagPanel.addComponent(this.cbOnlyInvoice, x, y, 2, 1);
		// Skips a row so that the invoice number sits two rows below the only-invoice box.
		y += 2;
		gridBagPanel.addComponent(this.txtInvoiceNumber, x, y, 1, 1);

		x = 6;
		y = 1;
		gridBagPanel.addComponent(lblStockRoom, x, y);
		y++;
		gridBagPanel.addComponent(cmbStockRoom, x, y, 6, 1);

		x = 7;
		y = 1;
		gridBagPanel.addComponent(lblCustomer, x, y);
		y++;
		gridBagPanel.addComponent(this.srfCustomer, x, y, 4, 1);
		y+=3;
		gridBagPanel.addComponent(this.btnUserInstruction, x, y, 1, 2, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(-12, 0, 0, 12));
		x = 1;

		if (this.hasWashRoom) {

			// Route widgets go in rows 7 to 9, below the invoice filters.
			y = 7;
			gridBagPanel.addComponent(this.cbRoute, x, y, 1, 1);

			y++;
			gridBagPanel.addComponent(this.lblRouteDate, x, y, 1, 1);

			y++;
			gridBagPanel.addComponent(this.dfRouteDate, x, y, 1, 1);

			y = 8;
			x = 2;
			gridBagPanel.addComponent(this.lblRoute, x, y, 1, 1);

			y++;
			gridBagPanel.addComponent(this.cmbRoute, x, y, 1, 1);
		}

		x = 8;
		y = 1;
		//      add infotable to panel

		gridBagPanel.addFilledComponent(salesNotesTable, x, y, 9, 7, 1);

		ABSGridBagPanel gridBagAllPanel = new ABSGridBagPanel();
		//      Filter ALL CUSTOMERS options

		x = 1;
		y = 1;
		gridBagAllPanel.addComponent(lblSelect_All, x, y);

		y++;
		gridBagAllPanel.addComponent(this.btnGroupSelect_All.getRBButton(1), x, y, 1, 1);
		x++;
		gridBagAllPanel.addComponent(this.btnGroupSelect_All.getRBButton(2), x, y, 1, 1);
		x++;
		gridBagAllPanel.addComponent(this.btnGroupSelect_All.getRBButton(3), x, y, 1, 1);

		x = 1;
		y++;

		// --- Emission Status.
		gridBagAllPanel.addComponent(lblStatus_All, x, y, 1, 1);

		y++;
		gridBagAllPanel.addComponent(this.cbNew_All, x, y, 1, 1);
		x++;
		gridBagAllPanel.addComponent(this.cbInProgress_All, x, y, 1, 1);
		x++;
		gridBagAllPanel.addComponent(this.cbCompleted_All, x, y, 1, 1);
		y++;
		gridBagAllPanel.addComponent(this.dfCompletedFromDate_All, x, y, 1, 1);
		x++;
		// Placed one row up, level with Completed, while y still points at the date row until the
		// next line.
		gridBagAllPanel.addComponent(this.cbCancelled_All, x, y - 1, 1, 1);

		y = y - 1;
		x++;

		// Shown only with setting 1, but unlike tab 0 the box is not hidden otherwise; it is
		// simply left out of the layout.
		if (this.showWaitForApprovalSysSetting == 1) {
			gridBagAllPanel.addComponent(this.cbWaitingForApproval_All, x, y, 1, 1);

		}
		y++;
		x = 1;
		gridBagAllPanel.addComponent(this.lblInvoiceStatus_All, x, y);

		x = 1;
		y++;
		gridBagAllPanel.addComponent(this.btnGroupInvoice_All.getRBButton(1), x, y, 1, 1);
		x++;
		gridBagAllPanel.addComponent(this.btnGroupInvoice_All.getRBButton(2), x, y, 1, 1);
		x++;
		gridBagAllPanel.addComponent(this.btnGroupInvoice_All.getRBButton(3), x, y, 1, 1);
		x++;
		gridBagAllPanel.addComponent(this.btnGroupInvoice_All.getRBButton(4), x, y, 1, 1);

		y++;
		gridBagAllPanel.addComponent(this.cbOnlyInvoice_All, x, y, 2, 1);

		y += 2;

		gridBagAllPanel.addComponent(this.txtInvoiceNumber_All, x, y, 1, 1);

		if (this.hasWashRoom) {

			y = 7;
			x = 1;
			gridBagAllPanel.addComponent(this.cbRoute_All, x, y, 1, 1);

			y++;
			gridBagAllPanel.addComponent(this.lblRouteDate_All, x, y, 1, 1);

			y++;
			gridBagAllPanel.addComponent(this.dfRouteDate_All, x, y, 1, 1);

			x = 2;
			y = 8;
			gridBagAllPanel.addComponent(this.lblRoute_All, x, y, 1, 1);

			y++;
			gridBagAllPanel.addComponent(this.cmbRoute_All, x, y, 1, 1);
		}

		//            Select StockRoom used  all customers

		x = 6;
		y = 1;
		gridBagAllPanel.addComponent(this.lblStockRoom_All, x, y);
		y++;
		gridBagAllPanel.addComponent(cmbStockRoom_All, x, y, 6, 1);

		x = 7;

		//      add infotable to panel
		gridBagAllPanel.addFilledComponent(this.salesNotesTable_All, x, 1, 9, 7, 1);

		// The rbBU row sits above the tabs, so one setting applies to both tabs.
		JPanel panelNorth = new JPanel(new java.awt.BorderLayout());

		panelNorth.add(panelCB, BorderLayout.WEST);

		this.setLayout(new java.awt.BorderLayout());
		this.tabbedPanel = new javax.swing.JTabbedPane();
		this.tabbedPanel.addTab(res.getString("tabPerCustomer"), gridBagPanel);
		this.tabbedPanel.addTab(res.getString("tabAll"), gridBagAllPanel);

		this.add(panelNorth, BorderLayout.NORTH);
		this.add(this.tabbedPanel, BorderLayout.CENTER);
		// Tab 0 is selected before its defaults are applied. Tab 1 receives its defaults on the
		// first tab switch, through firsttime.
		this.tabbedPanel.setSelectedIndex(0);
		this.tabDefaultValue();

		// Same rules as the tab-1 Completed listener, applied to the tab-0 widgets.
		this.cbCompleted.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnGroupInvoice.getRBButton(3).setEnabled(cbCompleted.isSelected() || hasTrade);
				btnGroupInvoice.getRBButton(4).setEnabled(cbCompleted.isSelected() || hasTrade);
				dfCompletedFromDate.setEnabled(cbCompleted.isSelected());
				if (btnGroupInvoice.getSelectedValue() == 4) {
					txtInvoiceNumber.setEnabled(cbCompleted.isSelected());
					cbOnlyInvoice.setEnabled(cbCompleted.isSelected());
				}
				if (!cbCompleted.isSelected()) {
					btnGroupInvoice.setSelectedValue(1);
					dfCompletedFromDate.setDate(null);
				} else {
					dfCompletedFromDate.setDate(new java.sql.Date(System.currentTimeMillis()));
				}
			}
		});

		// Ticking only-invoice makes the invoice number a required field.
		this.cbOnlyInvoice.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {
				txtInvoiceNumber.setNotNull(cbOnlyInvoice.isSelected());
			}
		});

		// Choosing a customer refreshes tab 0 and updates the instruction button.
		this.srfCustomer.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				actionCustomerSelected();
			}
		});

		this.cbOnlyInvoice_All.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {
				txtInvoiceNumber_All.setNotNull(cbOnlyInvoice_All.isSelected());
			}
		});
		

		
		// Runs on every tab switch. The defaults are applied only on the first one.
		this.tabbedPanel.addChangeListener(new javax.swing.event.ChangeListener(){

			public void stateChanged(javax.swing.event.ChangeEvent e) {

				if (firsttime) {
					tabDefaultValue();
					firsttime = false;
				}

				// Select values are 1 to 3, so -1 never matches. The two tabs share the last filter
				// fields, so this forces the next refresh of the tab shown past the cache even when
				// its filters look unchanged.
				lastSelect = -1;

			}

		});


	}

	public int getSelectedTab()

	{
		return this.tabbedPanel.getSelectedIndex();

	}

	/**
	 * Applies the defaults of the tab currently shown, and only that tab's.
	 */
	private void tabDefaultValue() {

		if (this.tabbedPanel.getSelectedIndex() == 0) {
			this.fillDefaultValue();

		} else {
			this.fillDefaultValue_All();

		}
	}

	/**
	 * Every enable or disable call also resets the tab-0 filters. rbBU is then disabled again when
	 * there are too few stock rooms to choose from.
	 */
	@Override
	public void setEnabled(boolean enabled) {

		super.setEnabled(enabled);
		this.fillDefaultValue();
		if (!this.enableRbBU) {
			this.rbBU.getRBButton(1).setEnabled(false);
			this.rbBU.getRBButton(2).setEnabled(false);
		}

	}

	/**
	 * Forwards to both tables, skipping any that were never created.
	 */
	public void closeComports() {
		if (this.salesNotesTable != null) {
			this.salesNotesTable.closeComports();
		}
		if (this.salesNotesTable_All != null) {
			this.salesNotesTable_All.closeComports();
		}
	}

	/**
	 * Loads the processed-by stock rooms first. With more than one stock room both rbBU buttons
	 * stay usable. Otherwise the listener is attached before value 2 is set, so any change event
	 * reaches BURBChangeListener, the buttons are locked and the created-by list is reloaded. Tab
	 * 1 then shares the resulting list.
	 */
	private void selectShowWorkOrdersOption() {
		this.salesNoteReservationSetting = ProxyAppServer.getInstance().getIntegerSettingValue("SALESNOTERESERVATION");

		this.cmbStockRoom.refreshCurrentBU(true,false);
		this.rbBU.setSelectedValue(1);

		java.beans.PropertyChangeListener lst = new BURBChangeListener();

		// For example, three stock rooms leave the processed-by/created-by choice open, while a
		// single stock room locks it to created-by.
		if (this.cmbStockRoom.getDataArray() != null && this.cmbStockRoom.getDataArray().size() > 1) {
			this.rbBU.getRBButton(1).setEnabled(true);
			this.rbBU.getRBButton(2).setEnabled(true);
			enableRbBU = true;
			this.rbBU.addPropertyChangeListener(lst);
		} else {
			this.rbBU.addPropertyChangeListener(lst);
			this.rbBU.setSelectedValue(2);

			this.rbBU.getRBButton(1).setEnabled(false);
			this.rbBU.getRBButton(2).setEnabled(false);
			this.rbBU.getRBButton(2).setSelected(true);
			enableRbBU = false;
			this.cmbStockRoom.refreshCurrentBU(true,true);
		}

		this.cmbStockRoom_All.setDataArray(this.cmbStockRoom.getDataArray());
	}

	/**
	 * Value 1 is labelled lblProcessedBy and value 2 lblCreatedBy. The two refreshCurrentBU flag
	 * pairs used elsewhere follow this choice.
	 */
	public class BURBBtnGroup extends ABSRBBtnGroupModel {

		BURBBtnGroup() {
			super();
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("lblProcessedBy");

			optionValues[1] = 2;
			optionText[1] = res.getString("lblCreatedBy");
		}
	}

	/**
	 * Value 1 reloads stock rooms with (true,false) and clears and disables the route filters on
	 * both tabs. Value 2 reloads with (true,true). Either way, defaults are set for empty stock
	 * room selections, tab 1 receives the new list, both tables are cleared and the next refresh
	 * is forced.
	 */
	public class BURBChangeListener implements PropertyChangeListener {

		public void propertyChange(java.beans.PropertyChangeEvent evt) {

			if (rbBU.getSelectedValue() == 1) {
				cmbStockRoom.refreshCurrentBU(true,false);
				if (hasWashRoom) {				
					cbRoute.setSelected(false);
					dfRouteDate.clearField();
					dfRouteDate.setEnabled(false);
					cmbRoute.clearField();
					cmbRoute.setEnabled(false);					
					
					cbRoute_All.setSelected(false);
					dfRouteDate_All.clearField();
					dfRouteDate_All.setEnabled(false);
					cmbRoute_All.clearField();
					cmbRoute_All.setEnabled(false);					
				}
			} else if (rbBU.getSelectedValue() == 2) {
				cmbStockRoom.refreshCurrentBU(true,true);
			}

			if (cmbStockRoom.getSelectedItem() == null) {
				cmbStockRoom.setSelectedItem(cmbStockRoom.getAllStockRoom());
			}

			// Both combos show the same list after each reload.
			cmbStockRoom_All.setDataArray(cmbStockRoom.getDataArray());

			if (cmbStockRoom_All.getSelectedItem() == null) {
				cmbStockRoom_All.setSelectedItem(cmbStockRoom_All.getAllStockRoom());
			}

			salesNotesTable.clearTable();
			salesNotesTable_All.clearTable();
			// Forces the next refreshGrid call to query, even if every other filter matches the
			// snapshot.
			retrieveWOchanged = true;
			
			if (hasWashRoom && paramRouteControl==null) {				
				// Route filters are usable only on created-by, and only while no route control was
				// passed in.
				cbRoute.setEnabled(rbBU.getSelectedValue() == 1 ? false : true);
				cbRoute_All.setEnabled(rbBU.getSelectedValue() == 1 ? false : true);					
			}
		}
	}

}
