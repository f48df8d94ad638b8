/*
 * Swing panel that lists the product conversion records of one chosen customer and starts
 * conversions of them on the server. A header with three radio buttons and a customer search field
 * decides which records getCollection loads. Switching the radio button clears the customer and
 * swaps the search field's filters through customerTypeSelected, turning the old type's filters
 * off before the new type's go on. Flags read from the server in the constructor shape those
 * filters and are handed to the edit dialog. Convert and Test Convert start a MyThread that calls
 * the server while a progress dialog follows it through a callback, and the list is reloaded when
 * the call ends.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.ProductConversion;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.models.customer.ProductConversionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Also listens to the table's selection, so the Add, Modify and Delete buttons are re-checked each
 * time the selected row changes.
 */
public class CustomerProductConversionTable extends JABSTablePanel implements ListSelectionListener {
	private ABSRBBtnGroup rbCustomerType;
	private JABSCustomerSearchField srfCustomer;
	private ABSResourceBundle res; 
	/**
	 * Radio value whose filters are currently on the search field; it starts at 0 to match
	 * defaultSelection and is updated only after the old filters are switched off.
	 */
	private int prevCustomerType = 0;
	private JABSButton btnConvert;
	private JABSButton btnCancel;
	private JABSButton btnTestConvert;

	private JABSCheckBox cbOnlyShowNew;
	
	/**
	 * Each flag defaults to false and stays false when its server lookup fails, because the
	 * exception is only logged.
	 */
	private boolean hasInternalCalc;
	/**
	 * The three setting flags decide in customerTypeSelected whether type 0 is narrowed to garment
	 * customers, and they are passed on to JCustomerProductConversion.
	 */
	private boolean ssALLOWGARMENTPRODUCTCONV;
	private boolean ssALLOWORPACKPRODUCTCONV;
	private boolean ssALLOWLINENPRODUCTCONV;

	public CustomerProductConversionTable(Frame f) {
		super(true, 111);		
		if (res == null) {
			res = ABSResourceBundle.getBundle("CustomerProductConversion_Res"); 
		}
		setTitle(res.getString("titleProductConversions"));

		table.getSelectionModel().addListSelectionListener(this);
		
		// The header set its filters before the flags below were loaded, so they are switched off
		// here and set again once the flags are known.
		customerTypeSelected(rbCustomerType.getSelectedValue(), false);
		hasInternalCalc = false;
		try {
			// Whether the current business unit's plant has the INTERNALCALC module; it changes
			// which business unit filter customer type 0 uses.
			hasInternalCalc = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "INTERNALCALC");
		}
		
		ssALLOWGARMENTPRODUCTCONV = false;
		try {
			ssALLOWGARMENTPRODUCTCONV = ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWGARMENTPRODUCTCONV");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}

		ssALLOWORPACKPRODUCTCONV = false;
		try {
			ssALLOWORPACKPRODUCTCONV = ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWORPACKPRODUCTCONV");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}
		
		ssALLOWLINENPRODUCTCONV = false;
		try {
			ssALLOWLINENPRODUCTCONV = ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWLINENPRODUCTCONV");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}
		// Turns the selected type's filters back on now that hasInternalCalc and the three setting
		// flags hold their real values.
		customerTypeSelected(rbCustomerType.getSelectedValue(), true);

	}

	/**
	 * Switches the search field filters for one radio value on or off. Calls come in pairs (old
	 * value with false, then new value with true), so a type's filters are cleared before
	 * another's are applied. Values other than 0, 1 and 2 change nothing.
	 */
	private void customerTypeSelected(int custType, boolean active) {
		switch (custType) {
		case 0:
			if (hasInternalCalc) {
				// When active, customers are filtered by the current business unit's ID; passing
				// -1 switches that filter off.
				srfCustomer.setFilterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId(active ? ABSSettings.getCurrentBusinessUnit().getID() : -1L);
			
			} else {
				srfCustomer.setFilterForBusinessUnit(active);
			}
			// The garment-only filter applies only when garment conversion is allowed and both
			// other conversion kinds are not; with two or more allowed, type 0 lists customers of
			// all kinds.
			if ( ssALLOWGARMENTPRODUCTCONV
				&&(!ssALLOWORPACKPRODUCTCONV)
				&&(!ssALLOWLINENPRODUCTCONV)) {
				srfCustomer.setFilterForGarmentCustomers(active);
			}		
			break;
		case 1:
			srfCustomer.setSearchForDebtor(active);
			srfCustomer.setFilterForDefaultBU(active);
			break;
		case 2:
			srfCustomer.setFilterForDefaultBU(active);
			srfCustomer.setFilterForMasterAccount(active);
			break;
	    default:
	    	break;
		}
	}

	/**
	 * Re-applies the panel's own button rules after the base refresh, which would otherwise leave
	 * Add, Modify and Delete as the base class sets them.
	 */
	protected void refreshToolbar() {
		super.refreshToolbar();
		checkButtonsEnabled();
	}

    public void createAddToolPanel() {
        // The constructor, this method and createHeaderPanel each check res, so whichever of them
        // runs first loads the bundle.
        if (res == null) {
			res = ABSResourceBundle.getBundle("CustomerProductConversion_Res"); 
        } 

        addToolPanel = new JPanel();

        cbOnlyShowNew = new JABSCheckBox(res.getString("cbOnlyShowNew")); 
        // Checked by default, so the list starts with only status 0 records; toggling it reloads
        // the list through getCollection.
        cbOnlyShowNew.setSelected(true);
        cbOnlyShowNew.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		populate();
        	}
        });

        addToolPanel.add(cbOnlyShowNew);
    }

	/**
	 * Add needs full access (access level 0) and a chosen customer. Modify and Delete also need a
	 * non-empty grid and a selected row.
	 */
	private void checkButtonsEnabled() {
		boolean fullAccess = (getAccessLevel() == 0);
		boolean gridFilled = tableModel.getRowCount() != 0;
		btnAdd.setEnabled(fullAccess && srfCustomer.getSelectedCustomer() != null);
		ProductConversion pc = null;
		// With no selection the row stays below 0, pc stays null, and Modify and Delete are
		// disabled.
		int row = table.convertViewRowToModelRow(table.getSelectedRow());
		if (row > -1) {
			pc = (ProductConversion)getTableModel().getObjectAt(row);				
		}
		// Modify is allowed for records with status 0 or 1.
		btnModify.setEnabled(fullAccess && gridFilled && pc != null && (pc.getStatus() == 0 || pc.getStatus() == 1));
		// Because && binds before ||, Delete is allowed for status 0, or for status 1 only when
		// the product category is 0. Example: status 1 with category 2 enables Modify but not
		// Delete.
		btnDelete.setEnabled(fullAccess && gridFilled && pc != null && (pc.getStatus() == 0 || pc.getStatus() == 1 && pc.getProductCategory() == 0));
	}

	/**
	 * Mode 2 is refused while Modify is disabled, so a request arriving other than through that
	 * button still obeys the same status rules.
	 */
	protected void openDialog(int mode) throws Exception {
		if (!btnModify.isEnabled() && mode == 2) return;
		super.openDialog(mode);
	} 

	public void valueChanged(ListSelectionEvent e) {
		checkButtonsEnabled();					
	}

	/**
	 * Selects customer type 0 and switches on its filters. In createHeaderPanel this runs before
	 * the property listener is added, so it does not reload the list there.
	 */
	private void defaultSelection() {
		rbCustomerType.setSelectedValue(0);
		customerTypeSelected(rbCustomerType.getSelectedValue(), true);
	}
	
	/**
	 * Gives the open dialog, if one exists, the current customer and type so new records are
	 * entered for them.
	 */
	private void resetCustomerSelection() {
		if (dataEntryDialog != null) {
			((ProductConversionDialog)dataEntryDialog).resetCustomerSelection();
		}
	}

	protected void createHeaderPanel() {		
		if (res == null) {
			res = ABSResourceBundle.getBundle("CustomerProductConversion_Res"); 
		}
		headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));		
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setNotNull(true);
		srfCustomer.setEnabled(true);
		srfCustomer.setFilterForActive(true);
		srfCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		// A new customer reloads the list, becomes the parent object for new records, and is
		// pushed into the dialog.
		srfCustomer.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				populate();
				setParentObject(srfCustomer.getSelectedCustomer());
				resetCustomerSelection();
			}
		});
		rbCustomerType = (new ProductConversionTableModel.RunRBTnGroup()).createABSRBBtnGroup();
		defaultSelection();
		// On a type change the chosen customer is cleared, since it was found under the old type's
		// filters, and the list is reloaded; with no customer, getCollection returns null. The old
		// type's filters must be switched off before prevCustomerType is overwritten.
		rbCustomerType.addPropertyChangeListener(new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt) {
				srfCustomer.setPersistentObject(null);
				populate();
				customerTypeSelected(prevCustomerType, false);
				customerTypeSelected(rbCustomerType.getSelectedValue(), true);
				prevCustomerType = rbCustomerType.getSelectedValue();
				resetCustomerSelection();
			}
		});
		headerPanel.add(rbCustomerType.getRBButton(0));
		headerPanel.add(rbCustomerType.getRBButton(1));
		headerPanel.add(rbCustomerType.getRBButton(2));
		headerPanel.add(srfCustomer);
	}
	
	/**
	 * Any open dialog is closed first; if it refuses to close, nothing is converted. The
	 * confirmation uses option type 0, which is JOptionPane.YES_NO_OPTION.
	 */
	private void actionConvert() {
		if ((dataEntryDialog == null) || dataEntryDialog.actionClose()) {
			if (JOptionPane.showConfirmDialog(this, res.getString("msgSureConvert2") + "\n" +
					res.getString("msgSureConvert3"),
					res.getString("msgQuestion"),
					0) == JOptionPane.YES_OPTION) {
				int customerSelection = rbCustomerType.getSelectedValue();
				// With no customer selected, nothing is converted.
				if (srfCustomer.getSelectedCustomer() == null) {
					return;
				}
				long customerId = srfCustomer.getSelectedCustomer().getID();
				try {
					// testRun false asks the server for a real conversion of the selected customer
					// and type.
					MyThread thread = new MyThread(customerSelection, customerId, false);
					thread.start();
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
					return;
				}
			}
		}
	}
	
	/**
	 * Same as actionConvert but without a confirmation, and it passes testRun true to the server.
	 */
	private void actionTestConvert() {
		if (dataEntryDialog == null || dataEntryDialog.actionClose()) {
			int customerSelection = rbCustomerType.getSelectedValue();
			if (srfCustomer.getSelectedCustomer() == null) {
				return;
			}
			long customerId = srfCustomer.getSelectedCustomer().getID();
			try {
				MyThread thread = new MyThread(customerSelection, customerId, true);
				thread.start();	
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
				return;
			}
		
		}
	}

	/**
	 * Looks up status 0 conversions with no customer condition. Only when some exist and the user
	 * confirms are the customer and type reset and the list reloaded; with none, nothing changes
	 * and no question is asked.
	 */
	private void actionCancel() {
		try {
			SelectionCriteria conditions = new SelectionCriteria();
			conditions.addCondition("STATUS", 1, Integer.valueOf(0), 9);
			ArrayList all = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(conditions, ProductConversion.class);
			if (all != null && all.size() > 0 && JOptionPane.showConfirmDialog(this, res.getString("msgNotAllProcessed")+" \t"+ res.getString("msgSureCancel"), res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				srfCustomer.setPersistentObject(null);
				defaultSelection();
				populate();
			}
		}catch (Exception e) {
			ExceptionHandler.handle(e, "");
		}
	}

	protected void createFooterPanel() {
		footerPanel = new JPanel();

		btnConvert = new JABSButton();
		btnConvert.setText(res.getString("btnConvert"));
		btnConvert.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionConvert();
			}
		});
	
		btnTestConvert = new JABSButton();
		btnTestConvert.setText(res.getString("btnTestConvert"));
		btnTestConvert.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionTestConvert();
			}
		});
		
		btnCancel = new JABSButton();
		btnCancel.setText(res.getString("btnCancel"));
		btnCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionCancel();
			}
		});
		
		// Buttons are added in the order Test Convert, Convert, Cancel.
		footerPanel.add(btnTestConvert);
		footerPanel.add(btnConvert);
		footerPanel.add(btnCancel);
	}

	/**
	 * The incoming conditions are replaced, not extended. Example: customer ID 42, type 1 and the
	 * checkbox checked give three conditions: STATUS 0, CUSTOMERLINK 42 and CUSTOMERSELECTION 1.
	 * With no customer it returns null without a server call.
	 */
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		if (srfCustomer.getSelectedCustomer() == null) {
			return null;
		}
		conditions = new SelectionCriteria();
		if (cbOnlyShowNew.isSelected()) {
			conditions.addCondition("STATUS", 1, Integer.valueOf(0), 9);
		}
		conditions.addCondition("CUSTOMERLINK", 1, Long.valueOf(srfCustomer.getSelectedCustomer().getID()), 9);
		conditions.addCondition("CUSTOMERSELECTION", 1, Integer.valueOf(rbCustomerType.getSelectedValue()), 9);
		return ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(conditions, ProductConversion.class);
	}

	/**
	 * Dummy implementation; deletion is done in actionsBeforeDelete.
	 * @see obvatia.swing.JABSTablePanel#deleteRecord(long)
	 */
	public void deleteRecord(long id) throws Exception {
		// does nothing
	}
	
	/**
	 * The server deletes the record here, so deleteRecord has nothing left to do. Only status 0
	 * returns true and lets the base delete go on; other statuses are reported to the user and
	 * stop it.
	 */
	protected boolean actionsBeforeDelete(Object obj) throws Exception {
		if (!super.actionsBeforeDelete(obj)) {
			return false;
		}

		ProductConversion pc = (ProductConversion)obj;
		
		int deleteStatus = ProxyAppServer.getInstance().getGarmentMgr().deleteProductConversion(pc.getID());
		
		handleDeleteProductConversion(pc, deleteStatus, this, res.getString("msgPhasedInProductsInCirc2"));
			
		return deleteStatus == 0;
	}

	/**
	 * Static so other components can show the same messages for a server delete status. Statuses
	 * 1, 3 and 4 are errors with additionalMessage appended. Status 2 is a warning that depends on
	 * the product category and omits additionalMessage. Status 0 and any other value show nothing.
	 */
	public static void handleDeleteProductConversion(ProductConversion pc, int deleteStatus, Component parentComponent, String additionalMessage) {
		ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerProductConversion_Res"); 

		switch (deleteStatus) {
		case 1:
			JOptionPane.showMessageDialog(
					parentComponent, 
					res.getString("msgPhasedInProductsInCirc1")+ "\n"+res.getString("msgPhasedInProductsInCirc11")+"\n" + additionalMessage, 
					res.getString("Error"), 
					JOptionPane.ERROR_MESSAGE);
			break;
		case 2:
			String message;
			if (pc.getProductCategory() == 0) {
				message = res.getString("msgCheckPlpcOnDelete");
			} else {
				message = res.getString("msgCheckPlpcAndCPLOnDelete");
			}
			JOptionPane.showMessageDialog(
					parentComponent, 
					message, 
					res.getString("msgWarning"), 
					JOptionPane.WARNING_MESSAGE);
			break;
		case 3:
			JOptionPane.showMessageDialog(
					parentComponent, 
					res.getString("msgPhasedInProductsInCircWo")+ "\n"+additionalMessage,
					res.getString("Error"), 
					JOptionPane.ERROR_MESSAGE);
			break;
		case 4:
			JOptionPane.showMessageDialog(
					parentComponent, 
					res.getString("msgPhasedInStandardAmountsExist")+ "\n"+additionalMessage, 
					res.getString("Error"), 
					JOptionPane.ERROR_MESSAGE);
			break;
		default:
			return;
		}
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new ProductConversionDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() {
		return new ProductConversionTableModel();
	}
	
	/**
	 * Seven columns, model indices 0 to 6, each starting 75 pixels wide.
	 */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 75));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 75));
		tcm.addColumn(new TableColumn(4, 75));
		tcm.addColumn(new TableColumn(5, 75));
		tcm.addColumn(new TableColumn(6, 75));
		return tcm;
	}

	/**
	 * Inner edit dialog that reads the panel's search field, radio group and setting flags. Its
	 * resetCustomerSelection hides the panel method of the same name, so the constructor call sets
	 * the presentation object's customer and type.
	 */
	private class ProductConversionDialog extends JDataEntryDialog {
		public ProductConversionDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("titleProductConversions"));
			resetCustomerSelection();
		}
		
		protected JABSPresentationObject createPresentationObject() {
			return new JCustomerProductConversion(ssALLOWGARMENTPRODUCTCONV, ssALLOWORPACKPRODUCTCONV, ssALLOWLINENPRODUCTCONV);
		}
		
		public void resetCustomerSelection() {
			((JCustomerProductConversion)absPresentationObject).setCustomerSelection(srfCustomer.getSelectedCustomer(), rbCustomerType.getSelectedValue());				
		}
		
		/**
		 * Cached values in the presentation object are cleared before each open so they don't
		 * carry over from the last record, and Save and Exit is re-checked once the base open has
		 * loaded the form.
		 */
		public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject) {
			if (absPresentationObject != null) {
				((JCustomerProductConversion)absPresentationObject).resetCachedVariables();
			}
			boolean result = super.actionOpen(mode, tablePanel, parentPresentationObject);
			if (absPresentationObject != null) {
				((JCustomerProductConversion)absPresentationObject).checkAndEnableSaveAndExit();
			}
			return result;
		}
		
	}
	
	private class MyThread extends Thread {
		/**
		 * Uses its own bundle, not the panel's res, for the progress dialog title.
		 */
		private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductConversionProcedures_Res"); 
		private int customerSelection;
		private long customerId;
		private boolean testRun;
		private JGenerationProgress progressDlg;
		
		/**
		 * The progress dialog and callback thread are created here, on the calling thread, before
		 * start. run uses this thread's own progressDlg, so a second conversion does not replace it.
		 */
		MyThread(int customerSelection, long customerId, boolean testRun) throws RemoteException {
			this.customerSelection = customerSelection;
			this.customerId = customerId;
			this.testRun = testRun;
			progressDlg = new JGenerationProgress(res.getString("titleCustomerProductConversion"), false, true, true);
			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true);
			// The callback is named after this thread's hash code, which keeps it apart from the
			// callback of another conversion running at the same time.
			CallbackObject callbackObj = new CallbackObject("" + hashCode());
			progressDlg.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();

		}
		/**
		 * ProcessCancelledException ends the run with no message. Any other failure disposes the
		 * progress dialog and shows the error. The finally block reloads the list in every case.
		 */
		public void run() {
			try {
				ProxyAppServer.getInstance().getCustomerMgr().convertProductsForCustomer(progressDlg.getCallbackObject(), "CustomerProductConversion", customerSelection, customerId, testRun);
			} catch (ProcessCancelledException e) {
				
			} catch (Exception ex) {
				progressDlg.dispose();
				ExceptionHandler.handleWithDialog(ex, "");			
			}finally{
				populate();
			}
		}
	}
}
