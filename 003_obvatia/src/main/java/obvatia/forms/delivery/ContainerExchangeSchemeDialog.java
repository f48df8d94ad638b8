/*
 * A data entry dialog that hosts a JContainerExchangeScheme panel, titled from the
 * ExchangeCart_Res bundle. It passes a container primary ID and a distribution point on to that
 * panel. Closing the window disposes the dialog through actionClose before the inherited event
 * handling runs.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.DistributionPoint;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.awt.event.WindowEvent;

public class ContainerExchangeSchemeDialog extends JDataEntryDialog {
    private ABSResourceBundle res = ABSResourceBundle.getBundle("ExchangeCart_Res");

    public ContainerExchangeSchemeDialog(int accessLevel, IABSTableModel myModel) throws Exception {
        super(accessLevel, myModel, true, true);
        setTitleForm(res.getString("titleContainerExchangeScheme"));
    }

    public boolean actionClose() {
        this.dispose();
        return true;
    }

    protected void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            // actionClose returns true, so the closing event is never swallowed.
            if (!actionClose()) {
                return;
            }
        }
        super.processWindowEvent(e);
    }

    protected JABSPresentationObjectGeneric<?> createPresentationObject() {
        return new JContainerExchangeScheme();
    }

    /**
     * The cast relies on absPresentationObject being the JContainerExchangeScheme made by
     * createPresentationObject; both setters only forward.
     */
    public void setContainerPrimaryID(String primaryID) {
        ((JContainerExchangeScheme)absPresentationObject).setContainerPrimaryID(primaryID);
    }

    public void setDistributionPoint(DistributionPoint distributionPoint) {
        ((JContainerExchangeScheme)absPresentationObject).setDistributionPoint(distributionPoint);
    }
}
