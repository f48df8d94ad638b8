/*
 * Dialog that shows one invoice header in a JMaintainInvoiceHeader presentation; the constructor
 * builds, packs, centers and shows it. setInvoice loads the header by ID and sets the presentation
 * and its line table to fixed mode and access values.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.forms.ABSSimpleDialog;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Frame;

public class MaintainInvHeaderForm extends ABSSimpleDialog
{
	JMaintainInvoiceHeader pres;
	ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerFinDetails_Res"); 

	public MaintainInvHeaderForm(Frame f)
	{
		super(f);
		try
		{
	      jbInit();
		}
	   	catch (Exception e)
	   	{
	      // A build failure is only printed, and the dialog is still packed and shown.
	      e.printStackTrace();
	   	}
	   	pack();
	   	centerDialog();
      	setVisible(true);
	}
	
    public void jbInit() throws Exception
    {
		super.jbInit();
		pres = new  JMaintainInvoiceHeader();
		setTitleDialog(res.getString("titlesMaintainInvoices"));
		getContentPane().add(pres, BorderLayout.CENTER);
	}
	
	public void setInvoice(InvoiceHeader invoiceHeader) throws Exception
	{
		// Loads the header again by the given header's ID and shows the loaded object rather than
		// the one passed in.
		InvoiceHeader ih = (InvoiceHeader)pres.load(invoiceHeader.getID());
        pres.setCalledFromRecordLostCustomer(true);
		pres.setCurrentObject(ih);
		pres.setMode(3);
		pres.setAccessLevel(1);
		pres.getInvoiceLineTable().setAccessLevel(1);
	}	
	
	/**
	 * Destroys the presentation before the dialog's own teardown.
	 */
	public void actionDestroy()
	{
		if (pres != null)
		{
			pres.actionDestroy();
		}
		super.actionDestroy();
	}
}
