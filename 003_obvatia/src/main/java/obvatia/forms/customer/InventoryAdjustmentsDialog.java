/*
 * Data-entry dialog that hosts a JRentalQuantityAdjustments form switched to the on-site inventory
 * type. The form is created in createPresentationObject, and the constructor uses it right after
 * super(...), so it relies on the superclass constructor having made that call. Close and save
 * hide the dialog only when the record may be left or was saved.
 */
package obvatia.forms.customer;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class InventoryAdjustmentsDialog  extends JDataEntryDialog
{
	
	ABSResourceBundle res;
	/**
	 * Has no initializer on purpose. A field initializer would run after the superclass
	 * constructor and would overwrite the form assigned by createPresentationObject.
	 */
	public JRentalQuantityAdjustments jRentalQuantityAdjustments;
	public static final int TYPE_ONSITEINVENTORY = 2;

	public InventoryAdjustmentsDialog(int accessLevel,IABSTableModel model) throws Exception
	{
		super(accessLevel,model,true);
		jRentalQuantityAdjustments.setType(TYPE_ONSITEINVENTORY);
		
	}
	@Override
	public boolean actionClose() 
	{
	   	// Returns false and keeps the dialog open when canChangeRecord refuses or throws. The
	   	// exception is only printed.
	   	try{
		   	if(!canChangeRecord())
		   		return false;
			setVisible(false);
			return true;
	   	}catch(Exception e){e.printStackTrace();}
		return false;

	}

	@Override
	public boolean actionSave()
	{
	
		// The dialog is hidden only after a successful save. Otherwise it stays open and false is
		// returned.
		if(saveCurrentRecord())
		{
			setVisible(false);
		}
		else return false;
		return true;
	}
	@Override
	public void setVisible(boolean b)
	{
		super.setVisible(b);
		if(!b) 
					return;

	}



	@Override
	protected JABSPresentationObject createPresentationObject() 
	{
		// Loads the bundle here rather than in a field initializer, since this method runs before
		// the subclass fields are initialized.
		res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
		setTitleForm( res.getString("titleRentalQuantity"));
		jRentalQuantityAdjustments = new JRentalQuantityAdjustments(this);
		jRentalQuantityAdjustments.setSomethingChanged(false);
		return jRentalQuantityAdjustments;
	}
}
