/*
 * Dialog that wraps a CustomerAllowedContainerTypesTable for the customer held by an optional
 * parent presentation object. The constructor stores that parent form and then runs jbInit. jbInit
 * builds the table, passes it the customer, loads it once and places it in the centre of the
 * content pane. populateTable lets callers replace the rows afterwards without rebuilding the
 * dialog.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerContainerType;
import obvatia.forms.ABSSimpleDialog;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;

public class CustomerAllowedContainerTypesDialog extends ABSSimpleDialog

{
	private ABSResourceBundle res;
	private JABSPresentationObject parentDataEntryForm;
    
	protected CustomerAllowedContainerTypesTable customerAllowedContainerTypesTable;

	

	public CustomerAllowedContainerTypesDialog(Frame frame) 
	{
		this(frame, null);
	}


	public CustomerAllowedContainerTypesDialog(Frame frame, JABSPresentationObject parentDataEntryForm) 
	{
		super(frame);
		this.parentDataEntryForm = parentDataEntryForm;
		try 
		{
			// Errors from jbInit go to ExceptionHandler instead of being thrown. The dialog is
			// still constructed and may have no table.
			jbInit();
		}
		catch (Exception e) 
		{
			ExceptionHandler.handle(e);
		}
	}
	
	
    public void jbInit() throws Exception 
    {
		super.jbInit();

		res = ABSResourceBundle.getBundle("AllowedContainerTypes_Res");

		setTitleDialog(res.getString("titleAllowedContainerTypes"));
		
		// The cast requires the dialog's parent to be a Frame. The customer and first-row
		// selection are set before populate() so both are in place when the table first loads.
		customerAllowedContainerTypesTable = new CustomerAllowedContainerTypesTable((Frame)getParent(), parentDataEntryForm);
		customerAllowedContainerTypesTable.setOneFaddingLabel();
		if(parentDataEntryForm != null)
			customerAllowedContainerTypesTable.setCustomer(((Customer)parentDataEntryForm.getObject()));
		customerAllowedContainerTypesTable.setSelectFirstLineAfterPopulate(true);
		customerAllowedContainerTypesTable.populate();
		customerAllowedContainerTypesTable.setPreferredSize(new Dimension(550,400));

		getContentPane().add(customerAllowedContainerTypesTable, BorderLayout.CENTER);
		}
	
	
	public void populateTable(ArrayList<CustomerContainerType> data)
	{
		// A null list is ignored by the table's populate, so the current rows stay.
		customerAllowedContainerTypesTable.populate(data);
	}
}
