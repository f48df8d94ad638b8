/*
 * Opens a data-entry panel hosting the batch return-to-stock-or-rag presentation in modify mode.
 * createPresentationObject builds JReturnToStockOrRagInBatch, and focus and destroy calls are
 * passed to it. The scan table places its COM devices panel east of the title label through
 * setComDevicesPanel.
 */
package obvatia.forms.scan;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JPanel;

public class ReturnToStockOrRagInBatchForm extends JDataEntryPanel {
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ReturnToStock_Res");
    private JReturnToStockOrRagInBatch jabsPresentation;
    
    public ReturnToStockOrRagInBatchForm(Frame f) {
        this(0, f);
    }
    
    public ReturnToStockOrRagInBatchForm(int accessType, Frame f) {
        super(accessType, f, "", false);
        
        // This field has no initializer, so a value set by createPresentationObject during
        // super(...) is kept.
        if (jabsPresentation != null) {
            jabsPresentation.fillDefaults();

        }
        actionModify();
    }

    public void setComDevicesPanel(JPanel devicesPanel) {
        titleLabel.add(devicesPanel, BorderLayout.EAST);
    }
    
    @Override
    protected JABSPresentationObject createPresentationObject() {
        jabsPresentation = new JReturnToStockOrRagInBatch(this);
        return jabsPresentation;
    }

    @Override
    public void firstKeyFieldGetFocus() {
        if (jabsPresentation != null) {
            jabsPresentation.firstKeyFieldGetFocus();
        }
    }

    @Override
    public void firstModifiableFieldGetFocus() {
    }

    @Override
    public void enableKeyFields() {
    }

    @Override
    protected void actionEnterPressed() {
    }

    @Override
    public boolean actionDestroy() {
        jabsPresentation.saveSelection();
        jabsPresentation.setSomethingChanged(false);
        return super.actionDestroy();
    }
    
    @Override
    public void setTitle(String title) {
        // The argument is ignored in favour of the bundle title. Scanning access restrictions are
        // reapplied each time the title is set.
        super.setTitle(res.getString("titleReturnToStockOrRagInBatch"));
        if (jabsPresentation != null) {
            jabsPresentation.setAccessRestrictionsForScanning();
        }
    }
}
