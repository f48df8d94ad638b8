/*
 * Shows a single Contract read-only through a JContract form inside a JDataEntryDialog that has no
 * table model. Callers either pass a Contract to setObjectToShow or use loadObject to fetch one by
 * id from the contract manager. In both paths the presentation object is created lazily on first
 * use. Cancelling or closing the window hides the dialog rather than leaving it open.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.forms.contract.JContract;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;

import java.awt.event.WindowEvent;

public class CustomContractDialog extends JDataEntryDialog

{
    ABSResourceBundle res;

	public CustomContractDialog(int accessLevel) throws Exception 
	{
		super(accessLevel, null, false, false);
		// The cancel button takes the exit button's text and tooltip. Together with actionCancel
		// below, this makes it behave as an exit.
		btnCancel.setText(btnExit.getText());
		btnCancel.setToolTipText(btnExit.getToolTipText());
        btnCancel.setABSText();
		
		res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
		setTitleForm(res.getString("titleContract"));
	}


	protected JABSPresentationObject createPresentationObject() 
	{
		return new JContract();
	}

	
	public PersistentObject loadObject(long objID) throws Exception
	{
		if (absPresentationObject == null) 
		{
			absPresentationObject = createPresentationObject();
		}
		// The presentation object is created here but not given the result. The contract is
		// fetched by id together with both its price lists and returned to the caller.
		PersistentObject po = ProxyAppServer.getInstance().getContractMgr().getContractAndBothPricelists(-1, objID);
		return po;
	}
	
	
	public void setObjectToShow(Contract c)
	{
		if (absPresentationObject == null) 
		{
			absPresentationObject = createPresentationObject();
		}
		absPresentationObject.setCurrentObject(c);
	}
	

	public void actionCancel()
	{
		super.actionClose();
		this.setVisible(false);
	}

	
	protected void processWindowEvent(WindowEvent e) 
	{
		// The dialog is hidden on WINDOW_CLOSING before the superclass processes the event.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) 
		{
			this.setVisible(false);
		}
		super.processWindowEvent(e);
	}
}
