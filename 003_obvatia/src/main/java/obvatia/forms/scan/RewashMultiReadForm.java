/*
 * Provides a data entry panel that hosts a rewash multi-read presentation. The presentation's COM
 * devices panel is placed at the east side of the title label. Close and destroy are passed to the
 * presentation before the superclass handles them. The field, focus and Enter hooks do nothing.
 */
package obvatia.forms.scan;

import obvatia.forms.MainFrame;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class RewashMultiReadForm extends JDataEntryPanel {

    private ABSResourceBundle res;

    private JRewashMultiRead presentation;

    public RewashMultiReadForm() throws Exception {
        this(MainFrame.getInstance());
    }

    public RewashMultiReadForm(Frame frame) throws Exception {
        super(0, frame, "", 0, false);

        res = ABSResourceBundle.getBundle("MultiReadScan_Res");
        setTitle(res.getString("Rewash_Multi_Read"));
        // Relies on presentation already being set, and createPresentationObject is the only place
        // that assigns it.
        titleLabel.add(presentation.getCOMDevicesPanel(), "East");

    }

    @Override
    protected JABSPresentationObject createPresentationObject() {
        presentation = new JRewashMultiRead(this);
        return presentation;
    }

    @Override
    public void clearAllFields() {

    }

    @Override
    public void enableKeyFields() {

    }

    @Override
    public void firstKeyFieldGetFocus() {

    }

    @Override
    public void firstModifiableFieldGetFocus() {

    }

    @Override
    public boolean actionClose() {
        // The presentation is notified before the superclass close runs, whatever that close then
        // returns.
        presentation.actionBeforeClosing();
        return super.actionClose();
    }

    @Override
    public boolean actionDestroy() {
        // The presentation is torn down before the superclass destroy, regardless of that call's
        // result.
        presentation.actionDestroy();
        return super.actionDestroy();
    }

    @Override
    protected void actionEnterPressed() {

    }


}
