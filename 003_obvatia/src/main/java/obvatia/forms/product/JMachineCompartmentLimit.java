/*
 * Edits a single MachineCompartmentLimit, whose only field is the lower weight limit, shown in a
 * real-number text field. The constructor sets a fresh MachineCompartmentLimit as the current
 * object, and jbInit builds the one field. The mapping methods copy its value to and from the
 * object, and persistence is one generic product manager call per operation.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.MachineCompartmentLimit;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Maintenance screen for a weight limit of a machine compartment.
 */
public class JMachineCompartmentLimit extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Machine_Res");
    protected JABSRealTextField txtLowerWeightLimit;

    /**
     * Starts with a new MachineCompartmentLimit, so the mapping methods have an object before any
     * load.
     */
    public JMachineCompartmentLimit() {
        super();
        setCurrentObject(new MachineCompartmentLimit());
    }

    /**
     * The ID returned by genericCreate is set on the current limit, so store and remove reach the
     * new record.
     */
    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericLoad(id, MachineCompartmentLimit.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(), MachineCompartmentLimit.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
    }

    /**
     * The value is passed on exactly as the field returns it; no range check is made here.
     */
    protected void mapScreenToObject(PersistentObject po) {
        MachineCompartmentLimit o = (MachineCompartmentLimit) po;
        o.setLowerWeightLimit(txtLowerWeightLimit.getValue());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        MachineCompartmentLimit o = (MachineCompartmentLimit) po;
        txtLowerWeightLimit.setValue(o.getLowerWeightLimit());
    }

    /**
     * The weight field is the only input, so it takes focus in every mode.
     */
    public JComponent getFocusedComponent(int mode) {
        return txtLowerWeightLimit;
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("Machine_Res");
        txtLowerWeightLimit = new JABSRealTextField(10, 2);

        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(new JLabel(res.getString("lblFromWeight")), 1, 1);
        panel.addComponent(txtLowerWeightLimit, 1, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
    }
}
