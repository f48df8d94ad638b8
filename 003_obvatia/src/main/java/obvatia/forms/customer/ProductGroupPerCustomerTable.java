/*
 * Lists the product groups for the customer chosen in the master selector, reading them through
 * the contract manager's product-group methods. Both getCollection and populate build the same
 * criteria: the customer ID, "active" = Y only when active-only is requested, and
 * "forCentralStockRoom" = Y. Deleting uses the selected customer together with the row ID, and
 * editing opens a dialog bound to the shared table model.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.forms.CustomerMasterDetailTable;
import obvatia.models.customer.ProductGroupPerCustomerTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The product groups per customer.
 */
@SuppressWarnings("serial")
public final class ProductGroupPerCustomerTable extends CustomerMasterDetailTable
{
	public ProductGroupPerCustomerTable(Frame parent)
	{
		super(parent);
	   
		// Field initialisers, including res below, run after super(parent) returns, so res is
		// already set here.
		setTitle(res.getString("Title"));
		this.srfCustomer.setFilterForActive(false);
		srfCustomer.setFilterForFutureActive(true);
		
	}
	ABSResourceBundle res   = ABSResourceBundle.getBundle("ProductgroupPerCustomer_Res");
	
	@Override
	public void deleteRecord(long id) throws Exception 
	{
		// A customer must be selected, because its ID is read before the call.
		ProxyAppServer.getInstance().getContractMgr().deleteProductGroupPerCustomer(srfCustomer.getSelectedCustomer().getID(),id);
	}
	
	@Override
	public Collection getCollection(SelectionCriteria conditions) 
	{
		try 
		{
			if (srfCustomer.getSelectedCustomer() == null)
				return null;
	
			// Default criteria are added only when the caller passed none, so caller-supplied
			// conditions are used as given.
			if (conditions.getConditions().size() == 0)
			{
				conditions.addCondition("customer_id", 1, 
									Long.valueOf(srfCustomer.getSelectedCustomer().getID()),
									9);
	
				if (cbOnlyShowActive.isSelected())
					conditions.addCondition("active", 1, 
										"Y", 9);
										
				conditions.addCondition("forCentralStockRoom", 1, 
										"Y", 9);
	
			}
	
			return ProxyAppServer.getInstance().getContractMgr().getAllProductGroupPerCustomers(conditions);
		}
		catch (Exception ex)
		{
			// Any failure is reported through ExceptionHandler, and an empty result (null) is
			// returned rather than rethrown.
			ExceptionHandler.handle(ex);
			return null;
		}
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception 
	{
		// The dialog works on the same tableModel as the table, so its changes act on these rows.
		return new ProductgroupPerCustomerDialog(getAccessLevel(), tableModel);
	}
	
	@Override
	protected IABSTableModel initTableModel() 
	{
		return new ProductGroupPerCustomerTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() 
	{
		DefaultTableColumnModel tcm = new DefaultTableColumnModel();
		
		tcm.addColumn(new TableColumn(0, 	75));
		tcm.addColumn(new TableColumn(1, 	150));
		tcm.addColumn(new TableColumn(2, 	100));
		tcm.addColumn(new TableColumn(3, 	100));
		tcm.addColumn(new TableColumn(4, 	100));
		tcm.addColumn(new TableColumn(5, 	40	));
		
    return tcm;	
	}
	
	boolean showInvoiceGroupingCode = true;
	@Override
	protected void populate(Customer customer, boolean onlyShowActive)
	{
		if (customer != null)	
		{
			// Records whether the customer splits invoices, with 1 meaning yes.
			boolean shouldSplitPerInvoiceGroupingCode = (customer.getSplitInvoices() == 1);
			
			if (showInvoiceGroupingCode != shouldSplitPerInvoiceGroupingCode)
			{
				showInvoiceGroupingCode = shouldSplitPerInvoiceGroupingCode;
			}

			long customerID = customer.getID();
			
			// prepare the Query conditions
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("customer_id", 1, 
								Long.valueOf(customerID), 9);
			if (onlyShowActive)
				sc.addCondition("active", 1, "Y", 9);
										
			sc.addCondition("forCentralStockRoom", 1, "Y", 9);
			// The same criteria as the default path in getCollection, but the active filter comes
			// from the parameter instead of the checkbox.
			populate(sc);
		}
		else
		{
			// With no customer, the grid is emptied instead of queried.
			tableModel.removeAllRows();
		}
	}
	
	@Override
	public void actionRefreshGrid()  
	{   
		// A false result from actionsBeforeRefresh cancels the whole refresh, including
		// actionsAfterRefresh.
		if (!actionsBeforeRefresh())
		  return;

		// Without a selected customer, the base reload is skipped, but actionsAfterRefresh still
		// runs.
		if (srfCustomer.getSelectedCustomer() != null)
			super.actionRefreshGrid();
			
		actionsAfterRefresh();
	}  
		/**
	 * The data entry dialog for a product group per customer.
	 */
	private class ProductgroupPerCustomerDialog extends JDataEntryDialog
	{
		public ProductgroupPerCustomerDialog(int accessLevel, IABSTableModel myModel) throws Exception
		{
			super(accessLevel, myModel);
	        // The title comes from the enclosing table's resource bundle.
	        setTitleForm(ProductGroupPerCustomerTable.this.res.getString("titleProduct_Group_Per"));
		}
		
		@Override
		protected JABSPresentationObject createPresentationObject() 
		{
			return new JProductGroupPerCustomer();
		}	
	}
}
