/*
 * Screen panel for sending items to the laundry. It builds a JSendToLaundry presentation and puts
 * that presentation's COM devices panel at the right of its title. Close and destroy requests are
 * handed on to the presentation.
 */
package obvatia.forms.scan;

import obvatia.forms.MainFrame;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Frame;

public class SendToLaundryForm extends JDataEntryPanel {
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");
    /**
     * Has no initializer, so a value assigned during the super constructor survives; adding '=
     * null' would reset it after super returns.
     */
    private JSendToLaundry presentation;
    
    public SendToLaundryForm() {
        this(MainFrame.getInstance());
    }
    
    public SendToLaundryForm(Frame parent) {
        super(0, parent, "", 0, false);
        setTitle(res.getString("titleSendToLaundry"));
        // Needs presentation to be set already through createPresentationObject, or this line
        // throws a NullPointerException.
        titleLabel.add(presentation.getCOMDevicesPanel(), BorderLayout.EAST);
    }

    protected JABSPresentationObject createPresentationObject() {
        presentation = new JSendToLaundry(this);
        return presentation;
    }
    
    public void enableKeyFields() {
    }
    
    public void firstKeyFieldGetFocus() {
    }
    
    public void firstModifiableFieldGetFocus() {
    }

    @Override
    protected void actionEnterPressed() {}

    @Override
	public boolean actionClose()
    {
        // The presentation's pre-close check decides this result.
        return ((JSendToLaundry)presentation).actionBeforeClosing();
    }

	public boolean actionDestroy() {
    	((JSendToLaundry)presentation).actionDestroy();
        return super.actionDestroy();
    }	
}
