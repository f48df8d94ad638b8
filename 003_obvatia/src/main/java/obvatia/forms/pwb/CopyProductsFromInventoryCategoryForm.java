/*
 * Dialog that copies the products of an inventory category, chosen from another customer, into the
 * category it was opened for. Choosing a customer in the search field reloads the source combo
 * box, and OK is enabled only when that box has entries. OK then starts a daemon thread that calls
 * the server's copyProductsFromInventoryCategory. The thread opens a progress dialog, which a
 * CallbackThread feeds through a shared callback object; when that dialog reports the process
 * finished, the caller's table panel is reloaded with the target category's products. The table
 * panel is told through dialogClosed on both OK and cancel.
 */
package obvatia.forms.pwb;

import obvatia.bl.customer.Customer;
import obvatia.bl.pwb.InventoryCategory;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class CopyProductsFromInventoryCategoryForm extends ABSSelectionDialog implements ActionListener {
	/**
	 * The constructor reads this right after super(frame), so it relies on initializeMainPanel
	 * having run from there; an explicit initializer on this field would run after super(frame)
	 * and wipe that value.
	 */
	ABSResourceBundle res;

	private JLabel lblInventoryCategory;	
	private JABSRedisplayField txtInventoryCategory;
	private JLabel lblCopyFromCustomer;	
	private JABSCustomerSearchField srfCopyFromCustomer;
	private JLabel lblFromInventoryCategory;	
	private InventoryCategoryComboBox cmbFromInventoryCategory;
	private JABSCheckBox cbEraseProductsBeforeCopying;
	/**
	 * Target category the products are copied into; null when the dialog is opened through the
	 * no-argument constructor.
	 */
	private InventoryCategory ic;
	/**
	 * Gets dialogClosed on OK and cancel and is reloaded when the copy finishes; processFinished
	 * casts it to ProductsPerInventoryCategoryTable, so a panel passed here must be of that type.
	 */
	private JABSTablePanel tablePanel;
	/**
	 * Shared between the dialog and its copy thread: the thread's constructor creates it, and run
	 * later reads the callback object from it.
	 */
	private JGenerationProgress progressDlg;
	
	public CopyProductsFromInventoryCategoryForm() {
		this(MainFrame.getInstance(), null, null);
	}

	public CopyProductsFromInventoryCategoryForm(Frame frame, InventoryCategory ic, JABSTablePanel tablePanel) {
		super(frame);
		setTitle(res.getString("titleCopyProductsFromInventoryCategory"));
		this.ic = ic;
		this.tablePanel = tablePanel;
		if (ic != null) {
			txtInventoryCategory.setText(ic.getCategoryCode(), ic.getDescription());
		}
	}

	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("ClientCategories_Res");

		lblInventoryCategory = new JLabel();
		lblInventoryCategory.setText(res.getString("lblInventoryCategory_Text"));
		
		txtInventoryCategory = new JABSRedisplayField();
		txtInventoryCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblInventoryCategory.setLabelFor(txtInventoryCategory);
		
		lblCopyFromCustomer = new JLabel();
		lblCopyFromCustomer.setText(res.getString("lblCopyFromCustomer"));
		
		srfCopyFromCustomer = new JABSCustomerSearchField();
		srfCopyFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfCopyFromCustomer.setFilterForActive(false);
		srfCopyFromCustomer.setFilterForDefaultBU(true);
		srfCopyFromCustomer.setFilterForPWB(true);
		lblCopyFromCustomer.setLabelFor(srfCopyFromCustomer);
		// Selecting a customer fires actionPerformed below, which reloads the source category
		// list.
		srfCopyFromCustomer.addActionListener(this);

		lblFromInventoryCategory = new JLabel();
		lblFromInventoryCategory.setText(res.getString("lblInventoryCategory_Text"));
		
		cmbFromInventoryCategory = InventoryCategoryComboBox.createComboBox();
		cmbFromInventoryCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblFromInventoryCategory.setLabelFor(cmbFromInventoryCategory);
			
		cbEraseProductsBeforeCopying = new JABSCheckBox();
		cbEraseProductsBeforeCopying.setText(res.getString("cbEraseProductsBeforeCopying"));
		
		mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(lblInventoryCategory, 1, 1);
		mainPanel.addComponent(txtInventoryCategory, 1, 2);
		mainPanel.addComponent(lblCopyFromCustomer, 2, 1);
		mainPanel.addComponent(srfCopyFromCustomer, 2, 2);
		mainPanel.addComponent(lblFromInventoryCategory, 3, 1);
		mainPanel.addComponent(cmbFromInventoryCategory, 3, 2);
		mainPanel.addFilledComponent(cbEraseProductsBeforeCopying, 4, 2);
		
		// OK stays disabled until actionPerformed finds at least one source category for the
		// chosen customer.
		btnOk.setEnabled(false);
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == srfCopyFromCustomer) {
			Customer selCustomer = srfCopyFromCustomer.getSelectedCustomer();
			if (selCustomer != null) {
				// The target's useForInvoicing value is passed along with the customer ID, so the
				// list depends on both.
				cmbFromInventoryCategory.refresh(selCustomer.getID(), ic.getUseForInvoicing());
        if (cmbFromInventoryCategory.getModel() != null) {
          // Zero entries shows an error and leaves OK disabled; exactly one entry is selected at
          // once; with two or more, OK is enabled before anything is picked, which is why actionOk
          // checks the selection again.
          if (cmbFromInventoryCategory.getModel().getSize() < 1)
            JOptionPane.showMessageDialog(this, res.getString("msgNoInventoryCategory"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
          else if (cmbFromInventoryCategory.getModel().getSize() == 1)
            cmbFromInventoryCategory.setSelectedIndex(0);
          btnOk.setEnabled((cmbFromInventoryCategory.getModel().getSize() > 0));
        }
			}
			else {
				// With no customer chosen, the source list is emptied and OK disabled again.
				cmbFromInventoryCategory.clearField();
				btnOk.setEnabled(false);
			}
		}
	}
	
	public void actionCancel() {
		super.actionCancel();
		if (tablePanel != null)
			tablePanel.dialogClosed();
	}
	
	/**
	 * False, returned for a missing selection or a failure while starting the thread, means no
	 * copy was started; true is returned as soon as the thread starts, before the server has
	 * copied anything.
	 */
	public boolean actionOk() {
		if (cmbFromInventoryCategory.getSelectedItem() == null || srfCopyFromCustomer.getSelectedCustomer() == null)
			return false;
		else {
			try {
				// The thread constructor opens the progress dialog and can throw RemoteException
				// while reading the target's IDs, which the catch below reports.
				new CopyProductsFromInventoryCategoryThread(((InventoryCategory)cmbFromInventoryCategory.getSelectedItem()).getID(), 
						srfCopyFromCustomer.getSelectedCustomer().getID(), cbEraseProductsBeforeCopying.isSelected(), ic).start();
			}
			catch (Exception ex) {
				ExceptionHandler.handle(ex);
				return false;
			}
			if (tablePanel != null)
				tablePanel.dialogClosed();
			return true;
		}
	}	
	
	// Runs the copy on the server while a progress dialog receives callbacks
	private class CopyProductsFromInventoryCategoryThread extends Thread implements ABSProcessListener {
		long fromInventoryCategoryID;
		long toInventoryCategoryID;
		long toCustomerID;
		boolean eraseProducts;
		int useForInvoicing;
		InventoryCategory ic;
		
		CopyProductsFromInventoryCategoryThread(long fromInventoryCategoryID, long fromCustomerID, boolean eraseProducts, InventoryCategory ic) throws RemoteException {	
			// Daemon, so a copy still waiting on the server does not keep the JVM alive on exit.
			setDaemon(true);
			
			// Target IDs and the useForInvoicing value are read from ic, so the copy goes into the
			// category the dialog was opened for.
			this.toInventoryCategoryID = ic.getID();
			this.toCustomerID = ic.getCustomer().getID();
			this.fromInventoryCategoryID = fromInventoryCategoryID;
			this.eraseProducts = eraseProducts;
			this.useForInvoicing = ic.getUseForInvoicing();
			this.ic = ic;
			// Created and shown on the calling thread, before start(), so progressDlg and its
			// callback object already exist when run uses them.
			progressDlg = new JGenerationProgress(res.getString("titleCopyProductsFromInventoryCategory"), false, true, true);
			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true);
			progressDlg.addABSProcessListener(this);
			// The callback object is named after this thread's hash code and given to both the
			// progress dialog and a CallbackThread that passes server progress to it; run sends
			// the same object to the server.
			CallbackObject callbackObj = new CallbackObject("" + hashCode());
	    progressDlg.setCallbackObject(callbackObj);
	    CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
	    callbackThread.start();
		}
		
		public void run() {
			try {
        // Blocks this thread until the server call returns.
        ProxyAppServer.getInstance().getPWBMgr().copyProductsFromInventoryCategory(progressDlg.getCallbackObject(), 
        		fromInventoryCategoryID, toInventoryCategoryID, toCustomerID, eraseProducts, useForInvoicing);
			}
			catch (Exception ex) {
				// The progress dialog is closed before the error dialog opens, so it does not stay
				// up over the error.
				progressDlg.dispose();
				ExceptionHandler.handleWithDialog(ex, res.getString("titleCopyProductsFromInventoryCategory"));
			}
		}

		public void processStarted() {
		}

		/**
		 * Reloads the target category's products into the table so the copied rows show up; errors
		 * are shown in a dialog titled like this form.
		 */
		public void processFinished() {
			try {
				if (tablePanel != null) {
				  ((ProductsPerInventoryCategoryTable)tablePanel).populate(ProxyAppServer.getInstance().getPWBMgr().getAllInventoryCategoryProducts(ic.getID()));
				}
			}
			catch (Exception ex) {
				ExceptionHandler.handleWithDialog(ex, res.getString("titleCopyProductsFromInventoryCategory"));
			}
		}
	}
}
