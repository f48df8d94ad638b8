/*
 * A data-entry panel that hosts JStackCheckMultiRead for the stack check multi-read scan and adds
 * its device panel to the title bar. The presentation is created through createPresentationObject.
 * On close, the presentation's actionBeforeClosing runs before the normal close. The key-field,
 * clear and Enter hooks do nothing, so every action is left to the presentation.
 */
package obvatia.forms.scan;

import obvatia.forms.MainFrame;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

/**
 * Data-entry panel for the stack check multi-read scanning, as the other multi-read forms hold theirs. All work is
 * delegated to JStackCheckMultiRead, and key-field hooks are empty.
 */
public class StackCheckMultiReadForm extends JDataEntryPanel {

    /**
     * Assigned only in createPresentationObject. It has no initializer, so a value set while the
     * super constructor runs is not overwritten afterwards.
     */
    private JStackCheckMultiRead presentation;

    public StackCheckMultiReadForm() throws Exception {
        this(MainFrame.getInstance());
    }

    public StackCheckMultiReadForm(Frame frame) throws Exception {
        super(0, frame, "", 0, false);
        setTitle(ABSResourceBundle.getBundle("MultiReadScan_Res").getString("Stack_Check_Multi_Read"));
        // Uses presentation, so createPresentationObject must already have run during the super
        // constructor; otherwise this line would fail on a null reference.
        titleLabel.add(presentation.getCOMDevicesPanel(), "East");
    }

    @Override
    protected JABSPresentationObject createPresentationObject() {
        // The panel is passed to the presentation, which is kept here for the title bar and for
        // closing.
        presentation = new JStackCheckMultiRead(this);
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
        // The presentation is wound down before the panel closes.
        presentation.actionBeforeClosing();
        return super.actionClose();
    }

    @Override
    protected void actionEnterPressed() {
    }
}
