/*
 * Base dialog for showing one GeneralPriceList in a JDataEntryDialog that has no table model.
 * Subclasses decide the form by implementing createPresentationObject. Both loadObject and
 * setObjectToShow create that form lazily, so either one may be called first. The cancel button
 * copies the exit button's label, and cancelling or closing the window hides the dialog.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;

import java.awt.event.WindowEvent;

public abstract class CustomGeneralPriceListDialog extends JDataEntryDialog

{
    ABSResourceBundle res;
    Customer customer;

	public CustomGeneralPriceListDialog(int accessLevel) throws Exception 
	{
		super(accessLevel, null, false, false);
		btnCancel.setText(btnExit.getText());
		btnCancel.setToolTipText(btnExit.getToolTipText());
        btnCancel.setABSText();
		
		res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
		setTitleForm(res.getString("titleGeneral_Price_ListWash"));
	}


	protected abstract JABSPresentationObject createPresentationObject();
		
	
	public PersistentObject loadObject(long objID) throws Exception
	{
		if (absPresentationObject == null) 
			absPresentationObject = createPresentationObject();
		// Loading is delegated to the subclass's presentation object, and whatever its load(objID)
		// returns is passed back unchanged.
		return absPresentationObject.load(objID);
	}
	
	
	public void setObjectToShow(GeneralPriceList gpl)
	{
		if (absPresentationObject == null) 
		{
			absPresentationObject = createPresentationObject();
		}
		absPresentationObject.setCurrentObject(gpl);
	}
	

	public void actionCancel()
	{
		super.actionClose();
		this.setVisible(false);
	}

	
	protected void processWindowEvent(WindowEvent e) 
	{
		if (e.getID() == WindowEvent.WINDOW_CLOSING) 
		{
			// The dialog is hidden on WINDOW_CLOSING before the superclass processes the event.
			this.setVisible(false);
		}
		super.processWindowEvent(e);
	}
}
