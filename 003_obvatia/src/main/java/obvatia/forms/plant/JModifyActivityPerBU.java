/*
 * Edits which business unit invoices an activity of a business unit, picked from a
 * BusinessUnitComboBox. The constructor starts on a new BusinessUnitActivities. The create, load,
 * remove and store methods go through the plant manager of ProxyAppServer's instance, and the
 * created ID is written back onto the current object. The combo box built in jbInit is the only
 * widget. Both mapping methods read and write it, so jbInit must have run before them.
 */
package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.BusinessUnitActivities;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Screen for an activity of a business unit: the business unit that invoices it.
 */
public class JModifyActivityPerBU extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("BusinessUnit_Res");
    protected BusinessUnitComboBox cmbInvoicedbyBussinesUnit;

    public JModifyActivityPerBU() {
        super();
        setCurrentObject(new BusinessUnitActivities(-1));
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        po.setID(ProxyAppServer.getInstance().getPlantMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getPlantMgr().genericLoad(id, BusinessUnitActivities.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getPlantMgr().genericDelete(getCurrentObject().getID(), BusinessUnitActivities.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getPlantMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        BusinessUnitActivities o = (BusinessUnitActivities) po;
        // The selection is cast to BusinessUnit; when nothing is selected, null is stored as the
        // invoicing unit.
        o.setInvoicedbyBussinesUnit((BusinessUnit) cmbInvoicedbyBussinesUnit.getSelectedItem());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        BusinessUnitActivities o = (BusinessUnitActivities) po;
        // The entry is selected by the unit's ID. When no invoicing unit is set, the selection is
        // cleared so that a choice from an earlier record does not stay shown.
        if (o.getInvoicedbyBussinesUnit() != null) {
            cmbInvoicedbyBussinesUnit.setSelectedItemByID(o.getInvoicedbyBussinesUnit().getID());
        } else {
            cmbInvoicedbyBussinesUnit.setSelectedItem(null);
        }
    }

    public JComponent getFocusedComponent(int mode) {
        return cmbInvoicedbyBussinesUnit;
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("BusinessUnit_Res");
        cmbInvoicedbyBussinesUnit = BusinessUnitComboBox.createComboBox();
        cmbInvoicedbyBussinesUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        ABSGridBagPanel panel = new ABSGridBagPanel();
        // There is a single row: the label in column 1 and the combo box in column 2.
        panel.addComponent(new JLabel(res.getString("lblInvoicedByBusinessUnit")), 1, 1);
        panel.addComponent(cmbInvoicedbyBussinesUnit, 1, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
    }
}
