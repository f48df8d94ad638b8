/*
 * A data-entry panel, titled from the MultiReadScan bundle, whose work is done by a
 * JReceiveFromLaundry presentation created in createPresentationObject. Close and destroy let the
 * presentation clean up before the base class runs, and the key-field and Enter hooks do nothing.
 */
package obvatia.forms.scan;

import obvatia.forms.MainFrame;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Frame;

public class ReceiveFromLaundryForm extends JDataEntryPanel {

    private transient ABSResourceBundle res;
    private JReceiveFromLaundry presentation;

    public ReceiveFromLaundryForm(){
        this(MainFrame.getInstance());
    }

    public ReceiveFromLaundryForm(Frame frame){
        super(0, frame, "", 0, false);

        res = ABSResourceBundle.getBundle("MultiReadScan_Res");

        setTitle(res.getString("titleReceiveFromLaundry"));

        // presentation has no field initializer, so a value assigned during super(...) is kept for
        // this call.
        titleLabel.add(presentation.getCOMDevicesPanel(), BorderLayout.EAST);
    }

    public boolean actionClose() {
        presentation.actionBeforeClosing();

        return super.actionClose();
    }

    @Override
    protected JABSPresentationObject createPresentationObject() {
        presentation = new JReceiveFromLaundry(this);

        return presentation;
    }

    @Override
    public void enableKeyFields() {

    }

    @Override
    public boolean actionDestroy() {
        presentation.actionDestroy();

        return super.actionDestroy();
    }

    @Override
    protected void actionEnterPressed() {

    }

    @Override
    public void firstKeyFieldGetFocus() {

    }

    @Override
    public void firstModifiableFieldGetFocus() {
       
    }
}
