package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.models.delivery.UnrelatedLoanTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.NumberCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Loans of one customer, filtered by the radio group: 1 shows outstanding loans, 2 shows all from
 * a date, 3 shows all with a reference. Edits are saved in bulk.
 */
public class UnrelatedLoanTable extends JABSTablePanel implements
		PropertyChangeListener {
	
	private ABSResourceBundle res;

	private Customer customer;

	Date sysDate = new Date(System.currentTimeMillis());

	// selection stuff components

	private ABSRBBtnGroup btnGroupShow;
	private JABSDateField dfFromDate;
	private JABSStringTextField txtReference;
	private JABSButton btnSave;
	private JABSButton btnCancel;

	private AbstractAction actionSave = null;
	private AbstractAction actionCancel = null;

	// mydata
	private boolean somethingChanged = false;

	public UnrelatedLoanTable(
			JABSPresentationObject parentDataEntryForm) {
		// The superclass constructor runs createHeaderPanel, which sets res and the header fields,
		// so these are usable here.
		super(false, 96);

		setTitle(res.getString("titleLoans")); 

		// add listeners
		btnGroupShow.addPropertyChangeListener(new MyPropertyChangeListener());
		dfFromDate.addDateChangeListener(new MyDateListener());
		txtReference.addActionListener(new MyActionListener());
		txtReference.addFocusListener(new MyFocusListener());

		// Selecting option 1 fires the group listener, which enables or disables the filter fields
		// and loads data.
		btnGroupShow
				.setSelectedValue(1);

		// This listener marks the table as changed on every "text" property change, which enables
		// Save and Cancel.
		table.addPropertyChangeListener(this);
		setParentPresentationObject(parentDataEntryForm);

	}

	protected void createHeaderPanel() {
		res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
		
		// define the header panel
		JPanel myPanel = new JPanel();

		btnGroupShow = (new ShowRBGroup()).createABSRBBtnGroup();
		dfFromDate = new JABSDateField();
		txtReference = new JABSStringTextField();
		txtReference.setNoOfChars(30);
		txtReference.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		myPanel.add(btnGroupShow.getRBButton(1));
		myPanel.add(btnGroupShow.getRBButton(2));
		myPanel.add(dfFromDate);
		myPanel.add(btnGroupShow.getRBButton(3));
		myPanel.add(txtReference);

		headerPanel = new JPanel();
		headerPanel.setLayout(new BorderLayout());
		headerPanel.add(myPanel, BorderLayout.WEST);

	}

	/**
	 * Function that creates the base actions for the table buttons, toolbar,
	 * and menu. On extended tables , this method will be called first to create
	 * the default actions, then add any extra actions.
	 */
	@Override
	protected void createActionsAndButtons() {

		super.createActionsAndButtons();

		actionSave = new SaveAction();
		btnSave = new JABSSaveButton(true);
		linkActionToButton(actionSave, btnSave, KeyStroke.getKeyStroke(
				KeyEvent.VK_F2, 0, true));

		actionCancel = new CancelAction();
		btnCancel = new JABSCancelButton(true);
		linkActionToButton(actionCancel, btnCancel, KeyStroke.getKeyStroke(
				KeyEvent.VK_ESCAPE, 0, true));

	}

	/**
	 * Function returns the array list of the special buttons to be added to the
	 * toolbar.Derived classes can override this method.
	 * 
	 * @return : returns the list of special buttons for the toolbar
	 */
	@Override
	protected ArrayList getButtonsToolBarSpecial() {
		ArrayList tbList = new ArrayList();
		tbList.add(btnSave);
		tbList.add(btnCancel);
		return tbList;
	}

	public void populate() {
		// Unsaved edits are offered for saving before reload, because getCollection clears the
		// changed flag.
		if (isSomethingChanged()) {
			if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this,
					res.getString("msgYou_made_some_changes"), res.getString("titleQuestion"),
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
				saveAllLines();
				if (isSomethingChanged())
					return;
			}
		}
		// If the user declines, the edits are discarded by the reload.
		super.populate();
	}

	public void populate(Customer customer) {
		this.customer = customer;

		super.populate();
	}

	/**
	 * Function to refresh the data in the table.
	 * 
	 */
	public Collection getCollection(SelectionCriteria conditions)
			throws Exception {

		// cancel edit
		table.editingCanceled(null);
		// Loading drops any pending edits, so the changed flag is reset here.
		setSomethingChanged(false);

		// Until a customer is set, the table stays empty and no server call is made.
		if (customer == null)
			return null;
		String reference = txtReference.getText();
		// A blank reference is sent as null so the server applies no reference filter.
		if (reference != null && reference.trim().equals(""))
			reference = null;

		return ProxyAppServer.getInstance().getDeliveryMgr()
				.getAllUnrelatedLoans(customer.getID(),
						btnGroupShow.getSelectedValue() == 1,
						ABSUtil.fromDateToLong(dfFromDate.getSQLDate()),
						reference);
	}

	/**
	 * Function called by actionDelete , to perform the actual delete
	 * operation.
	 * 
	 */
	public void deleteRecord(long id) throws Exception {
	}

	/**
	 * Function should create an instance of the Class that will be used to
	 * display the data entry dialog screen.
	 * 
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new UnrelatedLoanDialog(getAccessLevel(), tableModel);
	}

	/**
	 * Function to return the table model to be used for the table.Should create
	 * the class of the table model and pass it back
	 * 
	 */
	protected IABSTableModel initTableModel() {
		return new UnrelatedLoanTableModel() {
			public boolean isCellEditable(int row, int col) {
				// Cells are read-only while the customer is inactive as of today. A null customer
				// counts as active.
				return super.isCellEditable(row, col)
						&& UnrelatedLoanTable.this.isCustomerActive();
			}
		};
	}

	private boolean isCustomerActive() {
		boolean custNotActive = customer != null
				&& !customer.isActiveAlsoConsideringDates(new java.sql.Date(
						System.currentTimeMillis()));
		return !custNotActive;
	}

	/**
	 * Function to return the table columns model to be used for the table.
	 * 
	 */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		int i = 0;
		// There are twelve columns. Model indexes 6, 7 and 8 are read by checkLines as delivered,
		// returned and corrected quantity.
		tcm.addColumn(new TableColumn(i++, 75));
		tcm.addColumn(new TableColumn(i++, 75));
		tcm.addColumn(new TableColumn(i++, 75));
		tcm.addColumn(new TableColumn(i++, 75));
		tcm.addColumn(new TableColumn(i++, 144));
		tcm.addColumn(new TableColumn(i++, 75));
		tcm.addColumn(new TableColumn(i++, 75));
		tcm.addColumn(new TableColumn(i++, 75));
		tcm.addColumn(new TableColumn(i++, 75));
		tcm.addColumn(new TableColumn(i++, 75));
		tcm.addColumn(new TableColumn(i++, 75));
		tcm.addColumn(new TableColumn(i++, 75));
		return tcm;

	}

	// to know if any changes are made
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("text")) {
			setSomethingChanged(true);
		}
	}

	/**
	 * Returns the somethingChanged.
	 * 
	 * @return boolean
	 */
	public boolean isSomethingChanged() {
		return somethingChanged;
	}

	/**
	 * Sets the somethingChanged.
	 * 
	 * @param somethingChanged
	 *            The somethingChanged to set
	 */
	public void setSomethingChanged(boolean somethingChanged) {
		this.somethingChanged = somethingChanged;
		// enable save and cancel
		btnSave.setEnabled(somethingChanged);
		btnCancel.setEnabled(somethingChanged);
	}

	/**
	 * Function is called to allow any special configuration on the table such
	 * as renders, editors..etc. This function is usually called by the
	 * populate() function, therefore, ideally it should be called once, at the
	 * first populate() call.
	 */
	@Override
	protected void configureTable() {
		// set number editor for the corrected quantity column
		NumberCellEditor nce = NumberCellEditor.createNumberCellEditor(5);
		// Column 8 is the corrected quantity, checked in checkLines.
		table.setCellEditor(8, nce);
	}

	// custom action for save
	private class SaveAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			saveAllLines();
		}
	}

	// custom action for refresh
	private class CancelAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			try {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// Cancel discards edits by reloading, and populate first asks whether to save
				// them.
				populate();
			} catch (Exception ex) {
				ExceptionHandler.handleWithDialog(ex, ex.toString(),
						getParentFrame());
				return;
			} finally {
				setCursor(Cursor.getDefaultCursor());
			}
		}
	}

	public void saveAllLines() {
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// if something is editing, save it first
			if (table.isEditing()) {
				// The active cell edit is committed first so its value is included. If the editor
				// rejects the value, nothing is saved.
				TableCellEditor editor = table.getCellEditor();
				if (editor != null && !editor.stopCellEditing())
					return;
				table.editingStopped(null);
			}

			// check lines
			if (!checkLines()) {
				return;
			}

			// get all array
			ArrayList al = tableModel.getDataArray();

			// keep only lines not flagged 'X'
			ArrayList result = new ArrayList();
			Iterator it = al.iterator();
			while (it.hasNext()) {
				UnrelatedLoan ul = (UnrelatedLoan) it.next();
				// Lines flagged 'X' are left out, and all other lines are sent to the server.
				if (ul.getDbFlag() != 'X') {
					result.add(ul);
				}
			}

			// save
			ProxyAppServer.getInstance().getDeliveryMgr()
					.saveAllUnrelatedLoans(result);
			// The flag is cleared only after the server call returns. On an exception it stays
			// set.
			setSomethingChanged(false);
		} catch (Exception ex) {
			ExceptionHandler
					.handleWithDialog(ex, ex.toString(), getParentFrame());
			return;
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	// check all lines
	private boolean checkLines() {
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			int modelRow = table.convertViewRowToModelRow(i);
			// Only lines flagged 'U' are validated.
			if (((UnrelatedLoan) tableModel.getObjectAt(modelRow)).getDbFlag() != 'U') {
				continue;
			}

			// get corr quantity and already returned
			int correctedQty = ((Integer) tableModel.getValueAt(modelRow,
					8)).intValue();
			int retQty = ((Integer) tableModel.getValueAt(modelRow,
					7)).intValue();
			int delQty = ((Integer) tableModel.getValueAt(modelRow,
					6)).intValue();
			// value and corr value
			int totalRetQty = correctedQty + retQty;

			// Corrected plus returned must lie in 0..delivered. With delivered 10 and returned 4,
			// the correction must be between -4 and 6.
			if (totalRetQty < 0) {
				table.setRowSelectionInterval(i, i);
				// Enter-to-next-row is turned off while the dialog is shown and turned back on
				// afterwards.
				table.setNextRowOnEnter(false);
				JOptionPane.showMessageDialog(getRootPane(),
						res.getString("msgYou_cannot_make"),
						res.getString("titleError1"), JOptionPane.ERROR_MESSAGE);
				table.setNextRowOnEnter(true);
				return false;
			} else if (totalRetQty > delQty) {
				table.setRowSelectionInterval(i, i);
				table.setNextRowOnEnter(false);
				JOptionPane.showMessageDialog(getRootPane(),
						res.getString("msgYou_cannot_return"),
						res.getString("titleError1"), JOptionPane.ERROR_MESSAGE);
				table.setNextRowOnEnter(true);
				return false;
			}
		}

		return true;
	}

	private class UnrelatedLoanDialog extends JDataEntryDialog {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

		/**
		 * @param accessLevel
		 * @param myModel
		 */
		public UnrelatedLoanDialog(int accessLevel, IABSTableModel myModel)
				throws Exception {
			super(accessLevel, myModel, false);
			setTitleForm(res.getString("titleUnrelatedLoan")); 
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			// This dialog has no presentation object.
			return null;

		}

	}

	private static class ShowRBGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

		public ShowRBGroup() {
			// The option values 1..3 are the ones tested by getCollection and the group listener.
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 1;
			optionText[0] = res.getString("lblShow_Outstanding_Only"); 
			optionValues[1] = 2;
			optionText[1] = res.getString("lblShow_All_from"); 
			optionValues[2] = 3;
			optionText[2] = res.getString("lblShow_All_with"); 
		}

	}

	// listeners for the selection criteria
	private class MyPropertyChangeListener implements PropertyChangeListener {

		public MyPropertyChangeListener() {
		}

		public void propertyChange(PropertyChangeEvent evt) {
			// repopulate after change
			if (evt.getSource() == btnGroupShow) {
				// sets the control to enabled or disabled
				dfFromDate
						.setEnabled(btnGroupShow.getSelectedValue()
								 == 2);
				txtReference
						.setEnabled(btnGroupShow.getSelectedValue()
								 == 3);
				
				// A disabled filter field is cleared, so a stale date or reference is not sent to
				// the server.
				if (!dfFromDate.isEnabled())
					dfFromDate.setDate(null);
				if (!txtReference.isEnabled())
					txtReference.setText(null);
				// Options 2 and 3 empty the table until a date or reference is entered, and
				// entering one triggers the reload.
				if (btnGroupShow.getSelectedValue() == 1)
					populate();
				else {
					tableModel.removeAllRows();
				}
			}
		}
	}

	private class MyDateListener implements DateChangeListener {

		public MyDateListener() {
		}

		public void dateChanged(DateChangeEvent ev) {
			Calendar cal = (Calendar) ev.getNewValue();
			// A cleared date does not reload the table.
			if (cal != null) {
				populate();
			}
		}
	}

	private class MyFocusListener implements FocusListener {

		public MyFocusListener() {
		}

		public void focusGained(FocusEvent e) {
		}

		public void focusLost(FocusEvent e) {
			// The reference reloads on focus loss or Enter, and only when it is not blank.
			if (e.getSource() == txtReference
					&& txtReference.getText() != null
					&& !txtReference.getText().trim().equals(""))
				populate();
		}

	}

	private class MyActionListener implements ActionListener {

		public MyActionListener() {
		}

		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == txtReference
					&& txtReference.getText() != null
					&& !txtReference.getText().trim().equals(""))
				populate();
		}

	}

}
