/*
 * A data entry dialog that hosts a JContainerDeliveryStop panel, titled from the ExchangeCart_Res
 * bundle, and forwards a container primary ID to it. Closing the window disposes the dialog
 * through actionClose before the inherited window-event handling runs.
 */
package obvatia.forms.delivery;

import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.awt.event.WindowEvent;

public class ContainerDeliveryStopDialog extends JDataEntryDialog {
    private ABSResourceBundle res = ABSResourceBundle.getBundle("ExchangeCart_Res");

    public ContainerDeliveryStopDialog(int accessLevel, IABSTableModel myModel) throws Exception {
        super(accessLevel, myModel, true, true);
        setTitleForm(res.getString("titleContainerDeliveryStop"));
    }

    public boolean actionClose() {
        this.dispose();
        return true;
    }

    protected void processWindowEvent(WindowEvent e) {
        // actionClose always returns true here, so the closing event always reaches
        // super.processWindowEvent after dispose.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            if (!actionClose()) {
                return;
            }
        }
        super.processWindowEvent(e);
    }

    protected JABSPresentationObjectGeneric<?> createPresentationObject() {
        return new JContainerDeliveryStop();
    }

    public void setContainerPrimaryID(String primaryID) {
        ((JContainerDeliveryStop)absPresentationObject).setContainerPrimaryID(primaryID);
    }
}
