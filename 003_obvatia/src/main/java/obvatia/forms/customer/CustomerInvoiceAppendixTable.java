/*
 * Table panel listing a customer's invoice appendixes, with four visible columns and number and
 * date editors. populate reads the customer from the parent object, records its ID (-1 when there
 * is none) and reloads through getCollection. getCollection takes rows from the customer manager
 * for a positive ID, or from the JCustomer's in-memory list in modes 1 and 6. Every table change
 * is copied back into the parent JCustomer. Deleting and saving lines go through the customer
 * manager.
 */
package obvatia.forms.customer;

import obvatia.bl.billing.CustomerInvoiceAppendix;
import obvatia.bl.customer.Customer;
import obvatia.models.customer.CustomerInvoiceAppendixTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.DateCellEditor;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.NumberCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CustomerInvoiceAppendixTable extends JABSTablePanel {
   /**
    * Set by populate. A value of 0 or less means rows are not loaded from the server.
    */
   long customerID;
   ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
   /**
    * Only stored here and read back through isDirect.
    */
   boolean direct;
   
	public CustomerInvoiceAppendixTable(JABSPresentationObject parentDataEntryForm)   {
		super(false, 101);
      setTitle(res.getString("titleCustomerInvoiceAppendixes"));
      if (parentDataEntryForm != null)
		   setAccessLevel(parentDataEntryForm.getAccessLevel());
      setDelFromDatabase(true);
      setParentPresentationObject(parentDataEntryForm);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// New rows are picked in an AvailableInvoiceAppendix dialog that gets this panel's access
		// level.
		return new AvailableInvoiceAppendix(getAccessLevel(), this, true);
	}

   /**
    * Ignores id and deletes the selected row instead. The view row is converted to a model row so
    * a sorted table still yields the right object. The server call uses the appendix's own
    * customer ID and ID.
    */
   public void deleteRecord(long id) throws Exception   {
      CustomerInvoiceAppendix cia = (CustomerInvoiceAppendix)getTableModel().
         getObjectAt(getTable().convertViewRowToModelRow(getTable().getSelectedRow()));

      ProxyAppServer.getInstance().getCustomerMgr().deleteCustomerInvoiceAppendix(
         cia.getCustomerID(), cia.getID());
   }

   /**
	 * initTableModel
	 * 
	 * @return IABSTableModel
	 */
	protected IABSTableModel initTableModel() {
		return new CustomerInvoiceAppendixTableModel();
	}

	/**
	 * initTableColumnModel
	 * 
	 * @return TableColumnModel
	 */
	protected TableColumnModel initTableColumnModel() {
		// Shows model columns 0, 1, 4 and 5 with widths 80, 220, 100 and 100, which leaves columns
		// 2 and 3 hidden.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 80));
		tcm.addColumn(new TableColumn(1, 220));
		tcm.addColumn(new TableColumn(4, 100));
		tcm.addColumn(new TableColumn(5, 100));
		return tcm;
	}

	/**
	 * configureTable
	 */
	protected void configureTable() {

		// The editors use indexes 4 and 5, the same numbers used for the visible model columns
		// above.
		table.setCellEditor(4,
         NumberCellEditor.createNumberCellEditor(2, true));
      DateCellEditor dce = DateCellEditor.createDateCellEditor();
      table.setCellEditor(5, dce);
	}

	/**
	 * populate
	 */
	public void populate() {
      Customer customer = (Customer)getParentObject();
      // With no parent customer the ID becomes -1, so getCollection skips the server load.
      customerID = customer == null ? -1 : customer.getID();
      populate(null);
	}

   /**
    * getCollection
    *
    * @return Collection
    */
   public Collection getCollection(SelectionCriteria sc) throws Exception  {
      // If neither branch applies, for example a new customer outside modes 1 and 6, this returns
      // null.
      if (customerID > 0)  {
         return ProxyAppServer.getInstance().getCustomerMgr().loadAllCustomerInvoiceAppendixes(customerID);
      }
      else if (getParentPresentationObject() != null && getParentPresentationObject() instanceof JCustomer &&
               (getParentPresentationObject().getMode() == 1 ||
                getParentPresentationObject().getMode() == 6))
      {
         return ((JCustomer)getParentPresentationObject()).getAllInvoiceAppendixesForAddMode();
      }
      else  return null;
   }

   // stores all appendixes except those flagged as deleted
   public void saveAllLines() {
      // For example, three rows with one flagged 'D' store two.
      ArrayList invoiceAppendixes = tableModel.getDataArray();
      ArrayList newInvoiceAppendixes = new ArrayList();
      if (invoiceAppendixes != null) {
         Iterator it = invoiceAppendixes.iterator();
         while (it.hasNext()) {
            CustomerInvoiceAppendix cia = (CustomerInvoiceAppendix)it.next();
            if (cia.getDbFlag() != 'D')
               newInvoiceAppendixes.add(cia);
         }
      }
      try  {
         ProxyAppServer.getInstance().getCustomerMgr().storeAllCustomerInvoiceAppendixes(
               ((Customer)getParentObject()).getID(), newInvoiceAppendixes);
         tableModel.setDataArray(newInvoiceAppendixes);
      }
      catch (Exception ex) {
         ExceptionHandler.handleWithDialog(ex, "");
      }
   }

   public ArrayList getHeaderForPrint() {
      ArrayList header = new ArrayList();
      Customer customer = (Customer)getParentObject();
      // Expects a parent customer to be set, since its number and name fill the print header.
      header.add(new ABSPrintGridHeaderRow("Customer", Long.valueOf(customer.getNumber()), customer.getName()));
      return header;
   }

   public void tableChanged(TableModelEvent e) {
      // After the base handling, the current data array is copied into the parent. Any non-null
      // parent must therefore be a JCustomer.
      super.tableChanged(e);
      if(getParentPresentationObject() != null)
         ((JCustomer)getParentPresentationObject()).setCustomerInvoiceAppendixes(tableModel.getDataArray());
   }

   public void setDirect(boolean direct) {
      this.direct = direct;
   }

   public void setCustomerID(long customerID) {
      this.customerID = customerID;
   }

   public long getCustomerID() {
      return customerID;
   }

   public boolean isDirect() {
      return direct;
   }
}
