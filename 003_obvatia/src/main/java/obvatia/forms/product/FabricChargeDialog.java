/*
 * Data-entry dialog for a single fabric charge, using JFabricCharge as its editing form and
 * setting its title from the fabric bundle.
 */
package obvatia.forms.product;

import obvatia.bl.product.FabricCharge;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class FabricChargeDialog extends JDataEntryDialog {

    /**
     * Field initializers run after the superclass constructor, so res is ready for setTitleForm
     * but not during super(...).
     */
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Fabric_Res");

    public FabricChargeDialog(int accessLevel, IABSTableModel myModel) throws Exception {
        super(accessLevel, myModel);
        setTitleForm(res.getString("titleFabricCharge"));
    }

    @Override
    protected JABSPresentationObjectGeneric<FabricCharge> createPresentationObject() {
        return new JFabricCharge();
    }

    @Override
    public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject) {
        if (tablePanel != null) {
            ((JFabricCharge) absPresentationObject).setFabric(((FabricChargeTable) tablePanel).getSelectedFabric());
        }
        return super.actionOpen(mode, tablePanel, parentPresentationObject);
    }
}
