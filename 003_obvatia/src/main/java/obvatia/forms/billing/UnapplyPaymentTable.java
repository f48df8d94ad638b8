/*
 * Shows the payments that can be unapplied from the AR transaction held as this panel's parent
 * object. getCollection asks the billing manager for those payments by the transaction's ID. The
 * column model and configureTable define the grid's layout. AmountsCellRenderer right-aligns
 * amounts and formats them with the invoice-amount decimals of the transaction's bill-to customer
 * currency.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.bl.customer.Currency;
import obvatia.models.billing.UnapplyPaymentTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.text.NumberFormat;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class UnapplyPaymentTable extends JABSTablePanel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("CashApplicationUnapply_Res");
	
	public UnapplyPaymentTable( JABSPresentationObject parentDataEntryForm){
		super(true, 96);
		setTitle(res.getString("lblTitle"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setParentPresentationObject(parentDataEntryForm);
		// Multiple-interval selection lets the user pick several payments, adjacent or not, in one
		// go.
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}
	
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// No entry dialog is supplied by this panel.
		return null;
	}

	/**
	 * Deleting a record has no effect in this panel.
	 */
	public void deleteRecord(long id) throws Exception {
	}

	protected IABSTableModel initTableModel() {
		return new UnapplyPaymentTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		
        // Model indexes 0 to 6, each with a preferred width; the order of addColumn calls gives
        // the display order.
        TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(0,80));
        tcm.addColumn(new TableColumn(1,120));
        tcm.addColumn(new TableColumn(2,100));
        tcm.addColumn(new TableColumn(3,100));
        tcm.addColumn(new TableColumn(4,100));
        tcm.addColumn(new TableColumn(5,100));
        tcm.addColumn(new TableColumn(6,100));
  
        return tcm;
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) {
		
		// The parent object must be an ARTransaction. A missing or unsaved transaction (ID 0 or
		// less) returns null without any server call.
		ARTransaction arTrans = (ARTransaction)getParentObject();
		if (arTrans != null && arTrans.getID()>0){
			try {
				return ProxyAppServer.getInstance().getBillingMgr().getPaymentForUnapply(arTrans.getID());
			} catch (Exception ex) {
				// After the handler reports the failure, control falls through to return null.
				ExceptionHandler.handle(ex);
			}
		}	
		return null;
	}
	
	@Override
	protected void createFooterPanel() {
	}
	
	@Override
	protected void configureTable() {
		// Amount formatting is installed only on model indexes 6 and 7.
		table.setCellRenderer(6,new AmountsCellRenderer());
		table.setCellRenderer(7,new AmountsCellRenderer());
	}
	
	class AmountsCellRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			
			// Right alignment is set first, so blank and formatted cells are both right-aligned.
			setHorizontalAlignment(RIGHT);
			if (table instanceof JABSTable){
				JABSTable absTable = (JABSTable)table;
				// A null amount renders as an empty cell with no tooltip.
				if (value == null){
					Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
					setToolTipText(null);
					return comp;
				}
				ARTransaction arTrans = (ARTransaction)getParentObject();
				Double amount = (Double)value;
				// Stays 0 if the currency lookup fails, so amounts then show no fraction digits.
				// For example, 1234.56 becomes "1,235" instead of "1,234.56" in a locale that uses
				// comma grouping.
				int decimals = 0;
				try {
					// The currency is fetched from the server each time a non-null cell is
					// rendered.
					Currency currency = ProxyAppServer.getInstance().getCustomerMgr().getCustomerCurrency(arTrans.getBillToCustomerLinK().getID());
					decimals = currency.getInvoiceAmountDecimals();
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
				}
				NumberFormat numberFormat = NumberFormat.getInstance();
				// Setting the minimum and maximum fraction digits to the same value fixes the
				// digit count exactly, padding with zeros where needed.
				numberFormat.setMaximumFractionDigits(decimals);
				numberFormat.setMinimumFractionDigits(decimals);
				Component comp = super.getTableCellRendererComponent(table, numberFormat.format(amount.doubleValue()), isSelected, hasFocus, row, col);
				return comp;	            
			}
			else
				return null;
		}
		
	}
	
}
