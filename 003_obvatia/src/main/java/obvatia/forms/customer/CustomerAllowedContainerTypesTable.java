/*
 * Lists the container types allowed for one customer, which is taken from the parent presentation
 * object when one is given. The panel is reduced to adding only. delete, modify and duplicate are
 * hidden, the customer field is read-only, and the add button takes the modify button's look.
 * Adding opens an AvailableCustomerContainerTypes chooser bound to this table, the customer and
 * the parent form. This table supplies no query, delete action or entry dialog of its own. Rows
 * are set through populate(ArrayList), and after a delete the parent form is only marked as
 * changed.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.forms.CustomerMasterDetailTable;
import obvatia.models.customer.CustomerAllowedContainerTypesTableModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CustomerAllowedContainerTypesTable extends CustomerMasterDetailTable 

{
	private ABSResourceBundle res = ABSResourceBundle.getBundle("AllowedContainerTypes_Res");
	
	private JABSPresentationObject parentDataEntryForm;
	private AvailableCustomerContainerTypes availableCustomerContainerTypes;
    private Customer customer;
    
    
	public CustomerAllowedContainerTypesTable(Frame frame, JABSPresentationObject parentDataEntryForm) 
	{
		super(frame, 111);
		this.parentDataEntryForm = parentDataEntryForm;
		setTitle(res.getString("titleAllowedContainerTypes"));
		if(parentDataEntryForm != null)
			customer = (Customer)parentDataEntryForm.getObject();
		initializeComponents();
	}


	public void populate(ArrayList<?> al)
	{
		if(al == null)
			return;
		// The cast requires the model from initTableModel to be an ABSPOChildTableModel. A null
		// list returns early and leaves the current rows as they are.
		ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)tableModel;
		poChildTM.setDataArrayDBSensitive(al);
	}
	
	
	private void initializeComponents()
	{
		// The customer shown in srfCustomer is null when no parent form was given.
		btnDelete.setVisible(false);
		btnModify.setVisible(false);
		btnDuplicate.setVisible(false);
		srfCustomer.setEnabled(false);
		srfCustomer.setPersistentObject(customer);
	}


	protected void addAction() 
	{
		// A new chooser is created on every add, replacing the previous one. It is given the
		// customer and parent form, then opened through actionOpen with this table passed back to
		// it.
		availableCustomerContainerTypes = new AvailableCustomerContainerTypes(getAccessLevel(), this, false);
		availableCustomerContainerTypes.setParentObject(customer);
		availableCustomerContainerTypes.setParentPresentationObject(parentDataEntryForm);
		availableCustomerContainerTypes.actionOpen(2, this);
	}
	
	
	protected TableColumnModel initTableColumnModel() 
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 250));
		
		return tcm;
	}
	
	
	protected void jbInit()
	{
		super.jbInit();
		// the add button takes over the modify button's icon and text
		btnAdd.setWithinToolBar(false);
		btnAdd.setIcon(btnModify.getIcon());
		btnAdd.setText(btnModify.getText());
		btnAdd.setWithinToolBar(true);
		
	}

	
	/**
	 * Left empty, so this panel builds no add tool panel.
	 */
	protected void createAddToolPanel() 
	{
	}

	
	public ArrayList<?> getHeaderForPrint() 
	{
		// The print header is empty.
		return new ArrayList();
	}

	/**
	 * Nothing is removed on the server here. actionsAfterDelete only marks the parent presentation
	 * object as changed.
	 */
	public void deleteRecord(long id) throws Exception 
	{}


	protected void actionsAfterDelete()
	{
		getParentPresentationObject().setSomethingChanged(true);
	}
	
		
	public Collection<?> getCollection(SelectionCriteria conditions) 
	{
		// No query result is supplied. Rows come in through populate(ArrayList).
		return null;
	}


	protected DataEntryFormIC createDataEntryDialog() throws Exception 
	{
		// There is no entry dialog and no editing of an existing row; changes are made through the
		// chooser in addAction.
		return null;
	}


	protected void openDialogFromExistingRow(int mode) 
	{}


	protected IABSTableModel initTableModel() 
	{
		return new CustomerAllowedContainerTypesTableModel();
	}


	/**
	 * Empty, so loading rows by customer and active flag does nothing in this table.
	 */
	protected void populate(Customer cust, boolean onlyShowActive) {
	}

	/**
	 * Replaces only the field that addAction uses. srfCustomer keeps the customer set in the
	 * constructor.
	 */
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
}
