/*
 * Shows a delivery-to-customer panel in its own window, tied to an optional parent form. popup
 * builds one, and the constructor runs jbInit, which adds the panel, sets the titles, sizes and
 * places the window beside the parent and makes it visible. Destroying the window destroys the
 * inner panel first.
 */
package obvatia.forms.garment;

import obvatia.forms.ABSSimpleFrame;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Dimension;

public class DeliveryToCustomerForm extends ABSSimpleFrame
{
    protected JDeliveryToCustomer deliveryToCustomerDialog;
    ABSResourceBundle res = ABSResourceBundle.getBundle("ShipmentListStatusControl_Res");

    JABSPresentationObject parentDataEntryForm;

    public DeliveryToCustomerForm() throws Exception
    {
        this(null);
    }
    
    public static void popup(JABSPresentationObject parentDataEntryForm) throws Exception
    {
        // The window shows itself inside jbInit, so the new instance is not kept.
        new DeliveryToCustomerForm(parentDataEntryForm);
    }

    public  DeliveryToCustomerForm(JABSPresentationObject parentDataEntryForm) throws Exception
    {
        this.parentDataEntryForm = parentDataEntryForm;
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            // Only exceptions from super.jbInit reach this catch, since the rest of jbInit handles
            // its own.
            e.printStackTrace();
        }
    }
    @Override
    public void jbInit() throws Exception
    {
        super.jbInit();
        try
        {
            deliveryToCustomerDialog = new JDeliveryToCustomer(parentDataEntryForm);
            getContentPane().add(deliveryToCustomerDialog);
            setTitleDialog(res.getString("titleDeliveryToCustomer"));
            setTitle(res.getString("titleDeliveryToCustomer"));
            pack();
            // The fixed 780 by 550 size replaces the size pack just computed.
            setSize(new Dimension(780, 550));
    		setLocationRelativeTo(parentDataEntryForm);

            setVisible(true);
        }
        catch(Exception e)
        {
            ExceptionHandler.handle(e);
        }
    }

    @Override
	public void actionDestroy()
    {
    	// Null when building the panel failed in jbInit, in which case only the frame itself is
    	// destroyed.
    	if(deliveryToCustomerDialog != null)
    	{
    		deliveryToCustomerDialog.actionDestroy();
    	}
        super.actionDestroy();
    }
}
