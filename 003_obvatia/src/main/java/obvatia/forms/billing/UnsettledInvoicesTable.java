/*
 * Lists the unsettled invoices of one customer. populate(long) stores the customer ID and builds
 * the filter criteria, then passes them to the inherited populate. getCollection uses that stored
 * ID. It also reads the currency's decimals into a field shared with AmountCellRenderer and adds a
 * footer with that precision. It then queries the billing manager, covering all business units
 * only when the parent financial-details view says so. Opening a dialog disables customer
 * selection on the enclosing form, and closing it enables selection again.
 */
package obvatia.forms.billing;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.models.billing.UnsettledInvoicesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.FooterAmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class UnsettledInvoicesTable extends JABSTablePanel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerFinDetails_Res");
	/**
	 * Written by getCollection and read by AmountCellRenderer. It is 0 until a customer with a
	 * currency is loaded, and it keeps its last value when the customer is null.
	 */
	int decimals;
	/**
	 * Set only by populate(long). While it is 0, getCollection returns null.
	 */
	long customer_id;
	
	public UnsettledInvoicesTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 99);
		setTitle(res.getString("Unsettled_Invoices"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setParentPresentationObject(parentDataEntryForm);
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// The invoice header dialog works on this panel's table model.
		return new MaintainInvoiceHeaderDialog(getAccessLevel(),tableModel);
	}

	@Override
	public void deleteRecord(long id) throws Exception {		
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new UnsettledInvoicesTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0,80));
        tcm.addColumn(new TableColumn(1,100));
        tcm.addColumn(new TableColumn(2,100));
        tcm.addColumn(new TableColumn(3,100));
        tcm.addColumn(new TableColumn(4,100));
        tcm.addColumn(new TableColumn(5,150));
        
        return tcm;
	}

	@Override
	protected void configureTable() {
		// Only model index 4 receives the decimal-aware amount renderer.
		table.setCellRenderer(4, new AmountCellRenderer());
	}
	
	public Collection getCollection(SelectionCriteria sc) {
		// Both a parent object and a stored positive customer ID are needed. Otherwise no query is
		// made and null is returned.
		if (getParentObject() != null && customer_id > 0){
			boolean allBuSelected=false;
			
			if ((Object)getParentObject() instanceof CustomerBillingInfo) {
				Customer cust = ((CustomerBillingInfo)(Object)getParentObject()).getCustomer();
				if (cust != null) {
					decimals = cust.getCurrency().getInvoiceAmountDecimals();
				}
				// The footer gets the decimals just read, so its amounts use the same precision as
				// the rows.
				this.addFooter(new FooterAmountCellRenderer(this,decimals));
			}
			
			// allBuSelected stays false unless the parent is a JCustomerFinancialDetails that
			// reports all business units selected.
			if (getParentPresentationObject() != null && 
				getParentPresentationObject() instanceof JCustomerFinancialDetails) {
				allBuSelected = ((JCustomerFinancialDetails)getParentPresentationObject()).isAllBuSelected();
			}
			
			try {
				return ProxyAppServer.getInstance().getBillingMgr().getSimpleCollection(sc,customer_id,allBuSelected);
			}
			catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}
		return null;
	}

	public void populate(long customerID) {
		
		// Non-positive IDs are ignored, leaving customer_id and the table as they were.
		if (customerID <= 0){
			return;
		}
		
		SelectionCriteria sc = new SelectionCriteria();
		// The ID is stored before populate(sc) so that getCollection can use it.
		customer_id=customerID;
		
		//criteria "Doc.Type = 1, StatusType = IN, StatusCode = 1"
		sc.addCondition("documentType",1, Integer.valueOf(1), 9);
		sc.addCondition("status_type",1,"IN", 9);
		sc.addCondition("status_code",1,"1", 9);
		
		//criteria "BU = [BU value selected by the user]"
		if ( (getParentPresentationObject() != null && getParentPresentationObject() instanceof JCustomerFinancialDetails && !((JCustomerFinancialDetails)getParentPresentationObject()).isAllBuSelected())	 || 
			 (getParentPresentationObject() == null) ||
			 (getParentPresentationObject() != null && !(getParentPresentationObject() instanceof JCustomerFinancialDetails)) ){
			// This line is reached in every case except one: a JCustomerFinancialDetails parent
			// whose isAllBuSelected() is true. The business unit comes from
			// ABSSettings.getCurrentBusinessUnit().
			sc.addCondition("invoiceBusinessUnit",1,Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
		}
		populate(sc);
	}
	
	
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		// Assumes the parent object is a CustomerBillingInfo with a customer. The single header
		// row holds the label, the customer number and the customer name.
		CustomerBillingInfo cust = (CustomerBillingInfo)(Object)getParentObject();
		
		header.add(new ABSPrintGridHeaderRow(res.getString("Customer1"),
				Long.valueOf(cust.getCustomer().getNumber()), cust.getCustomer().getName()));
		
		return header;
	}
	
	public void dialogOpened() {
		super.dialogOpened();
		
		// Customer selection on the grandparent form is switched off while the dialog is open. The
		// same second argument, 3, is used when dialogClosed switches it back on.
		if (getParentPresentationObject() != null) {
			((CustomerFinancialDetailsForm)getParentPresentationObject().getParentDataEntryForm()).setCustomerSelectionEnabled(false,3);
		}
	}

	public void dialogClosed() {
		super.dialogClosed();
		
		if (getParentPresentationObject() != null) {
			((CustomerFinancialDetailsForm)getParentPresentationObject().getParentDataEntryForm()).setCustomerSelectionEnabled(true,3);
		}
	}
	
	class AmountCellRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			
			// Alignment is set before the null check, so empty cells are right-aligned as well.
			setHorizontalAlignment(RIGHT);
			
			if (value == null){
				Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
				setToolTipText(null);
				return comp;
			}
			
			Double amount = (Double)value;
			NumberFormat numberFormat = NumberFormat.getInstance();
			// Uses the outer decimals field. For example, with decimals 2, a value of 50.0 shows
			// as "50.00".
			numberFormat.setMaximumFractionDigits(decimals);
			numberFormat.setMinimumFractionDigits(decimals);
			Component comp = super.getTableCellRendererComponent(table, numberFormat.format(amount.doubleValue()), isSelected, hasFocus, row, col);
			return comp;	    
		}
	}
}
