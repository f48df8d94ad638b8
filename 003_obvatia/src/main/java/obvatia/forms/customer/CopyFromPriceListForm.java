/*
 * Dialog that copies a chosen general price list into a customer's product list from a start date.
 * The constructor sets the date to today and loads the price lists for the customer's currency.
 * actionOk sends the copy to the contract manager and repopulates the attached table on success.
 * Whether the copy succeeds or fails, it then tells the table that the dialog closed, as
 * actionCancel also does.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Cursor;
import java.awt.Frame;
import java.sql.Date;

import javax.swing.JLabel;

@SuppressWarnings("serial")
public class CopyFromPriceListForm extends ABSSelectionDialog {

	// resources
	ABSResourceBundle res;

	// Components
	private JLabel lblPriceList;
	private GeneralPriceListComboBox cmbPriceList;
	private JLabel lblStartDate;
	private JABSDateField dfStartDate;

	private Customer customer;
	private JABSTablePanel tablePanel;

	public CopyFromPriceListForm(Frame frame) {
		// Uses an empty customer and no table panel, which cancel and OK then leave alone.
		this(frame, new Customer(), null);
	}
	
	/**
	 * res and the controls are only assigned in initializeMainPanel, so they must exist before
	 * this body runs; the 1 passed to the price list refresh is used as given.
	 */
	public CopyFromPriceListForm(Frame frame, Customer customer, JABSTablePanel tablePanel) {
		super(frame);
		setTitle(res.getString("titleCopyFromPriceList"));
		this.customer = customer;
		this.tablePanel = tablePanel; 
		dfStartDate.setDate(new Date(System.currentTimeMillis()));
		cmbPriceList.refresh(1, customer.getCurrency());
	}

	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
		
		lblPriceList = new JLabel();
		lblPriceList.setText(res.getString("lblPriceListText"));
		cmbPriceList = GeneralPriceListComboBox.createComboBox();
		cmbPriceList.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbPriceList.setNotNull(true);
		lblPriceList.setLabelFor(cmbPriceList);

		lblStartDate = new JLabel();
		lblStartDate.setText(res.getString("lblStartDate_Text"));
		dfStartDate = new JABSDateField();
		dfStartDate.setNotNull(true);
		lblStartDate.setLabelFor(dfStartDate);

		mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(lblPriceList, 1, 1);
		mainPanel.addComponent(cmbPriceList, 1, 2, 3, 1);
		mainPanel.addComponent(lblStartDate, 2, 1);
		mainPanel.addComponent(dfStartDate, 2, 2);
	} 

	// methods
	private boolean validateFields() {
		return true;
	}

	// implement methods of the ABSSelectionDialog
	public void actionCancel() {
		// Cancelling also notifies any table panel, so it learns the dialog closed without a copy.
		super.actionCancel();
		if (tablePanel != null)
			tablePanel.dialogClosed();
	}

	public boolean actionOk() {
		if (!validateFields()) {
			return false;
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		boolean returnValue = true;
		try {
			// The start date goes to the server as a long made by ABSUtil.fromDateToLong, and the
			// cast relies on a price list being selected.
			ProxyAppServer.getInstance().getContractMgr().copyPLPCFromPriceList(
					customer.getID(),
					((GeneralPriceList) cmbPriceList.getSelectedItem()).getID(),
					ABSUtil.fromDateToLong(dfStartDate.getSQLDate()));
			// The cast means an attached table panel must be a
			// ProductListPerCustomerResidentialTable; reloading it for the customer shows the
			// copied rows.
			if (tablePanel != null)
				((ProductListPerCustomerResidentialTable) tablePanel).populate(customer);
		} catch (Exception ex) {
			returnValue = false;
			ExceptionHandler.handleWithDialog(ex, res.getString("msgCopyFromPriceList"));
		} finally {
			// This finally restores the cursor and notifies the table even when the copy throws,
			// so the table hears about the close on both paths.
			setCursor(Cursor.getDefaultCursor());
			if (tablePanel != null)
				tablePanel.dialogClosed();
		}
		return returnValue;
	} 


}
