package obvatia.forms.billing;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

/**
 * Data entry panel that hosts the invoice job scheduler: the invoice jobs and their schedule, each kept by its own
 * table; the panel itself stores nothing.
 */
public class InvoiceJobSchedulerForm extends JDataEntryPanel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceJob_Res");

    public InvoiceJobSchedulerForm(Frame f) {
        this(0, f);
    }

    public InvoiceJobSchedulerForm(int accessType, Frame f) {
        super(accessType, f, "", 0);
        setTitle(res.getString("titleInvoiceJobScheduler"));
    }

    protected JABSPresentationObject createPresentationObject() {
        return new JInvoiceJobScheduler(this);
    }

    protected void actionEnterPressed() {
    }

    public void enableKeyFields() {
    }

    public void firstKeyFieldGetFocus() {
    }

    public void firstModifiableFieldGetFocus() {
    }
}
