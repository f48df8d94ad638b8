/*
 * Lists a contract's purchase orders in a child table of the contract form, with add, modify and
 * duplicate going through the inner ContractPurchaseOrdersDialog, plus a replace PO number action
 * and an "only active" checkbox. Rows reach the table through populate, either directly or through
 * populateGrid, which reloads a contract's orders by contract ID. populate caches the full list in
 * data, and getCollection returns that cache without calling the server. The isReplacePONumber
 * flag is set by the replace action, read by openDialog to configure the reused dialog, and
 * cleared afterwards. Cell renderers colour the expiration date and invoiced amount and format
 * amounts with the decimals from getInvoiceAmountDecimals.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.customer.Currency;
import obvatia.models.customer.ContractPurchaseOrdersTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSDuplicateButton;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.ABSTableSorter;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ContractPurchaseOrdersTable extends JABSTablePanel {
	ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");
	protected JABSButton btnReplacePONumber;
	protected JCheckBox cbOnlyShowActive;
	/**
	 * Unfiltered rows from the last populate call; null until then.
	 */
	private ArrayList data;
	private Action actionReplacePONumber;
	/**
	 * Read only in openDialog; it is true only while actionReplacePONumberBtnPressed is running.
	 */
	private boolean isReplacePONumber = false;
	
	public ContractPurchaseOrdersTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 111);
		
		setTitle(res.getString("titlePurchaseOrderNumbers"));
		// The child table takes on the parent form's access level.
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
		setDisplayCounterInStatusBar(false);
	}

	public ContractPurchaseOrdersTable(JABSPresentationObject parentDataEntryForm, int configChildReadonly, boolean ownCounter, boolean sortOnFirstColumn, boolean populateOnOpen, boolean fetchOnePage) {
		// Sets none of the title, access level or parent; a subclass calling this must set them
		// itself.
		super(false, configChildReadonly, ownCounter, sortOnFirstColumn, populateOnOpen, fetchOnePage);
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// Returns the cached list, so this table's own reload shows whatever populate last stored,
		// which is null before any populate.
		return data;
	}

	public void deleteRecord(long id) throws Exception {
		// no deletion from the database while the parent contract is being added
		if (getParentPresentationObject() == null || getParentPresentationObject().getMode() != 1) {
			ProxyAppServer.getInstance().getContractMgr().deleteContractPurchaseOrder(id);
		}
	}

	protected IABSTableModel initTableModel() {
		return new ContractPurchaseOrdersTableModel();
	}
	
	
	 


	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		ContractPurchaseOrdersDialog cpod = new ContractPurchaseOrdersDialog(getAccessLevel(), tableModel);
		return cpod;
	}

	/**
	 * Called from duplicate or modify buttons. Opens the dialog filled with
	 * the selected record in the table, without replacing the PO number.
	 * @param mode the dialog mode
	 */
	protected void openDialogFromExistingRow(int mode) throws Exception {
		// Cleared so that modify and duplicate never open in replace mode, even though the replace
		// action reaches the same base method.
		isReplacePONumber = false;
		super.openDialogFromExistingRow(mode);
	}

	/**
	 * open the presentation object (dialog) in a specific mode <BR>
	 * This is to:<br>
	 * -Open the dataEntryDialog and establish its parentObject and parentPresentationObject.<br> 
	 * @param mode: doAdd, doModify.... <BR>
	 */
	protected void openDialog(int mode) throws Exception {
		// Only when both the requested mode and the parent form's mode are 1: a message asks the
		// user to save the contract first and no dialog opens.
		if (mode == 1 && getParentPresentationObject() != null && getParentPresentationObject().getMode() == 1) {
			JOptionPane.showMessageDialog(this, res.getString("msgContractShouldBeSavedFirst"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// The dialog is built once and reused, so the parent object, access level and replace flag
		// below are set again on every open.
		if (dataEntryDialog == null) {
			dataEntryDialog = createDataEntryDialog();
		}
		
		dataEntryDialog.setParentObject(getParentObject());
		dataEntryDialog.setAccessLevel(getAccessLevel());
		((ContractPurchaseOrdersDialog)this.dataEntryDialog).setReplacePONumber(isReplacePONumber);
		dataEntryDialog.actionOpen(mode, this, getParentPresentationObject());
	}

	
	
	//INNER CLASS
	public class ContractPurchaseOrdersDialog extends JDataEntryDialog {

		private ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");
		
		public ContractPurchaseOrdersDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("titlePurchaseOrderNumbers"));
		}

		protected JABSPresentationObject createPresentationObject() {
			// The presentation form is wired to the outer table's data entry form, not to this
			// dialog.
			JContractPurchaseOrder cpo = new JContractPurchaseOrder(getMode(),getAccessLevel(),ContractPurchaseOrdersTable.this.getDataEntryFormIC());
			return cpo;
		}

		/**
		 * Requires the presentation object to be a JContractPurchaseOrder, as
		 * createPresentationObject builds it.
		 */
		public void setReplacePONumber(boolean replacePONumber) {
			((JContractPurchaseOrder)getPresentationObject()).setReplacePONumber(replacePONumber);
		}
		
		
	}//End of inner Class ContractPurchaseOrdersDialog
	

	/**
	 * populate the tableModel
	 * 
	 */
	public void populate(ArrayList data) {
		ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
		// Stored before the parameter is replaced by the filtered list, so the cache always keeps
		// every row.
		this.data =data;
				
		if (cbOnlyShowActive.isSelected()) {
			// All three conditions must hold: expiration date today or later; value 0 or value
			// above the invoiced amount; and close action 1. For example, value 500 with 200
			// invoiced and close action 1 is kept, while the same row with 500 invoiced is
			// dropped.
			data = (ArrayList) data.stream().filter(d -> ABSUtil.compareSQLDates(((ContractPurchaseOrder)d).getExpirationDate(), new Date(System.currentTimeMillis())) >= 0 && (((ContractPurchaseOrder)d).getValue() == 0 || ((ContractPurchaseOrder)d).getValue() > ((ContractPurchaseOrder)d).getInvoicedAmount()) && ((ContractPurchaseOrder)d).getCloseAction() == 1).collect(Collectors.toList());
		}
		poChildTM.populate(data);
	}	

	
	protected TableColumnModel initTableColumnModel() {
	  	TableColumnModel tcm = new DefaultTableColumnModel();
	  	// Column indices must match the table model and the renderer indices in configureTable.
	  	// Model columns 5 and 6 get no view column here but are read by the renderers.
	  	tcm.addColumn(new TableColumn(0, 75));  //PO Number
	  	tcm.addColumn(new TableColumn(1, 320)); //Description
	  	tcm.addColumn(new TableColumn(2, 75));  //Expir date
	  	tcm.addColumn(new TableColumn(3, 75));  //value
	  	tcm.addColumn(new TableColumn(4, 75));  //invoiced amount
	  	return tcm;
	}
	
	protected void createAddToolPanel() {
		addToolPanel = new JPanel();
		// Covers a call made before this class's field initializers have run, such as one from the
		// base constructor.
		if(res == null)res = ABSResourceBundle.getBundle("Contract_Res");
		cbOnlyShowActive = new JCheckBox(res.getString("cbOnlyActive"));
		cbOnlyShowActive.addItemListener(new MyItemListener());
		addToolPanel.add(cbOnlyShowActive);
	}
	
	/**
	 * Listener for cbOnlyShowActive
	 *
	 */
	private class MyItemListener implements ItemListener {

		public void itemStateChanged(ItemEvent ie){
			// A toggle reloads only when a parent contract is set; otherwise the shown rows stay
			// as they are.
			if(getParentObject() != null){
				populateGrid();
			}
		}
	}
	
	public void populateGrid(){
		// The parent object must be a Contract, or the cast throws outside the try block.
		Contract contract = (Contract)getParentObject();
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CONTRACT_ID", 1, contract.getID(), 9);
		try {
			// The server receives the active flag, and populate then applies its own client-side
			// filter to the result as well.
			contract.setContractPurchaseOrderList(ProxyAppServer.getInstance().getContractMgr().getAllContractPurchaseOrders(sc, cbOnlyShowActive.isSelected()));
			populate(contract.getContractPurchaseOrderList());
		} catch (Exception e) {
			// Failures are only logged, so the contract's list and the table keep their previous
			// contents.
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
	}
	
	
	/********************** 
	 * annadir btn especiales
	 * 
	 */
	@Override
	protected ArrayList getButtonsToolBarSpecial(){
		// Loaded again here because this can run before the field initializer has set res.
		res = ABSResourceBundle.getBundle("Contract_Res");
		btnReplacePONumber = new JABSDuplicateButton(true);
		
		btnReplacePONumber.setText(res.getString("btnReplacePONumber_Text"));
		btnReplacePONumber.setToolTipText(res.getString("btnReplacePONumber_Text"));
		btnReplacePONumber.setTABTraverseable(false);
		btnReplacePONumber.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/replaceitem.gif"));
		actionReplacePONumber = new ReplacePONumberAction();
		// The trailing true binds F3 on key release rather than on key press.
		linkActionToButton(actionReplacePONumber, btnReplacePONumber, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0, true));
		ArrayList listToolBar = new ArrayList();
		listToolBar.add(btnReplacePONumber);
		return listToolBar;
	}

	public class ReplacePONumberAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			actionReplacePONumberBtnPressed();
		}
	} 

	public void actionReplacePONumberBtnPressed() {
		isReplacePONumber = true;
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// If actionsBeforeDuplicate returns false, no dialog opens; the finally block still
			// clears the flag.
			if (!this.actionsBeforeDuplicate()) {
				setCursor(Cursor.getDefaultCursor());
				return;
			}
			// Calls the base method directly, skipping this class's override, which would clear
			// the flag before the dialog reads it. The mode 4 passed here goes to openDialog.
			super.openDialogFromExistingRow(4);			
	  	} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
		} finally {
			isReplacePONumber = false;
			setCursor(Cursor.getDefaultCursor());
		}
	}
	
	public JABSButton getModifyButton(){
		return btnModify;
	}
	
	public JABSButton getDuplicateButton(){
		return btnDuplicate;
	}
	
	public JABSButton getAddButton(){
		return btnAdd;
	}
	
	/**
	 * configure the table.
	 */
	protected void configureTable() {
		// Indices match initTableColumnModel: 2 is the expiration date, 3 the value and 4 the
		// invoiced amount.
		table.setCellRenderer(3, new AmountCellRenderer());
		table.setCellRenderer(2, new MyColorExpDateCellRenderer());
		table.setCellRenderer(4, new MyColorInvAmountCellRenderer());
	}
	
	protected int getInvoiceAmountDecimals() {
		Currency currency = null;
		// The contract's own currency is used first; without a contract or currency, the default
		// currency of the current plant's country applies.
		if (getParentObject() instanceof Contract) {
			currency = ((Contract)getParentObject()).getCurrency();
		}
		if (currency == null) {
			currency =(ABSSettings.getCurrentBusinessUnit().getPlant()).getCountry().getDefaultCurrency();
		}
		int currencyInvoiceAmountDecimals = currency.getInvoiceAmountDecimals();
		return currencyInvoiceAmountDecimals;
	}

	private class MyColorInvAmountCellRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int col) {

			JABSTable absTable = null;
			if (table instanceof JABSTable) {
				absTable = (JABSTable) table;
			}

			if (absTable == null) {
				// Nothing is rendered in a table that is not a JABSTable.
				return null;
			}

			setHorizontalAlignment(RIGHT);			
			
			try {

				ABSTableSorter tableSorter = (ABSTableSorter)absTable.getModel();		
				if (value == null) {
					Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
					return comp;
				}
					

				// 0 = normal, 1 = exceeded, 2 = warning
				int status = 0;
				// Red when the invoiced amount reaches the PO value and is not 0; otherwise yellow
				// when the invoiced share reaches a positive warning percentage. For example,
				// value 1000, invoiced 850 and warning 80 gives 85 percent, which is yellow;
				// invoiced 1000 is red, and invoiced 0 is never red.
				double invoicedAmount = (Double)value;
				double poValue = (Double)tableSorter.getValueAt(row, 3);
				double warnPercentage = (Double)tableSorter.getValueAt(row, 5);
				if (invoicedAmount >= poValue && invoicedAmount != 0) {
					status = 1;
				} else if ((invoicedAmount/poValue)*100 >= warnPercentage && warnPercentage > 0){
					status = 2;
				}
									

				switch (status) {
	       			case 1 : setBackground(ABSStyleProperties.NEW_RED_COLOR);
	       				break;
	       			case 2 : setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);
	       				break;
	       			// Uncoloured rows keep the alternating stripe: even rows use the alternate
	       			// colour.
	       			default : setBackground(Color.WHITE);
	       				if (row % 2 == 0)
	       					setBackground(ABSStyleProperties.tableAlternateColor);
	       				break;
				}
			} catch (Exception ex) {
				// A failed cast or lookup only loses the colour; the amount is still formatted
				// below.
				ExceptionHandler.handle(ex);
			}

            Double amount = (Double)value;
    		int currencyInvoiceAmountDecimals = getInvoiceAmountDecimals();
    		// Uses the default locale; with 2 decimals, 1234.5 shows as 1,234.50 in an English
    		// locale.
    		NumberFormat numberFormat = NumberFormat.getInstance();
    		numberFormat.setMaximumFractionDigits(currencyInvoiceAmountDecimals);
    		numberFormat.setMinimumFractionDigits(currencyInvoiceAmountDecimals);

    		Component comp = null;
    		if (table != null)
    			comp = super.getTableCellRendererComponent(table, numberFormat.format(amount.doubleValue()), isSelected, hasFocus, row, col);
			return comp;
		}
	}//End of inner Class MyColorInvAmountCellRenderer
	

	
	/**
	 * Inner class.
	 * Renderer that colors the expiration date cell: red when the date
	 * has already passed, yellow when it falls within the warning days.
	 *
	 */
	private static class MyColorExpDateCellRenderer extends DefaultTableCellRenderer {

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int col) {

			JABSTable absTable = table instanceof JABSTable ? (JABSTable) table : null;

			if (absTable != null) {
				try {

					ABSTableSorter tableSorter = (ABSTableSorter)absTable.getModel();		
					if (value == null) {
						Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
						return comp;
					}
	
	
					// 0 = normal, 1 = expired, 2 = warning
					int status = 0;
					java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
					// Red when today is after the date. Otherwise yellow when the date falls on or
					// before today plus the warning days from model column 6, so a date 5 days
					// ahead turns yellow with 7 warning days but not with 3.
					if (ABSUtil.compareSQLDates(today, (java.sql.Date)value) > 0) {
						status = 1;
					} else {	
						Integer warnDays = (Integer)tableSorter.getValueAt(row, 6);
						if (ABSUtil.compareSQLDates(ABSUtil.getDatePlusDays(today, warnDays), (java.sql.Date)value) >= 0) {
							status = 2;
						}
					}				
	
	
	
	
					switch (status) {
		       			case 1 : setBackground(ABSStyleProperties.NEW_RED_COLOR);
		       				break;
		       			case 2 : setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);
		       				break;
		       			default : setBackground(Color.WHITE);
		       				if (row % 2 == 0)
		       					setBackground(ABSStyleProperties.tableAlternateColor);
		       				break;
					}
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
				}
				
			}
    		// The date object is rendered as is, over the background set above.
    		Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			return comp;
		}
	}//End of inner Class MyColorExpDateCellRenderer
	
	

	/**
	 * Formats amounts right-aligned with the invoice amount
	 * decimals of the currency.
	 *
	 */
	private class AmountCellRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int col) {
			
            setHorizontalAlignment(RIGHT);

            if (value == null) {
                Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
                // Empty cells drop any tool tip left over from earlier rows, since one renderer
                // instance paints every cell.
                setToolTipText(null);
        		return comp;
            }
            
            Double amount = (Double)value;
    		int currencyInvoiceAmountDecimals = getInvoiceAmountDecimals();
    		NumberFormat numberFormat = NumberFormat.getInstance();
    		numberFormat.setMaximumFractionDigits(currencyInvoiceAmountDecimals);
    		numberFormat.setMinimumFractionDigits(currencyInvoiceAmountDecimals);
            
    		Component comp = super.getTableCellRendererComponent(table, numberFormat.format(amount.doubleValue()), isSelected, hasFocus, row, col);
    		return comp;
		}
	}//End of inner Class AmountCellRenderer


	protected void refreshToolbar() {
		super.refreshToolbar();
		// Re-evaluates the replace button whenever the toolbar is refreshed, not only when the
		// selection changes.
		valueChanged(null);
	}


   public void valueChanged(ListSelectionEvent e) {
	   // The button is null until getButtonsToolBarSpecial runs, and stays null in subclasses that
	   // override it to return null.
	   if (btnReplacePONumber == null)
		   return;
	   
	   btnReplacePONumber.setEnabled(false);
	   // Enabled only at access level 0, with at least one row and a parent form whose mode is not
	   // 3; the selected row is not checked.
	   if (getAccessLevel() == 0 && tableModel.getRowCount() != 0) {
		   boolean parentInModify = (getParentPresentationObject() != null && getParentPresentationObject().getMode() != 3);
		   if (btnReplacePONumber != null) { 
			   btnReplacePONumber.setEnabled((getAccessLevel() == 0) && (parentInModify));
		   }
	   }
   }

}//End of class ContractPurchaseOrdersTable
