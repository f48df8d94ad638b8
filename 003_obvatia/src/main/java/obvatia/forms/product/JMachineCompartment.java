/*
 * Edits one MachineCompartment: a code, a description and an integer maximum load in the header,
 * with its weight limits in a grid below. Showing a compartment fills the fields and always
 * repopulates the limit grid. Saving copies the three fields back and, when the compartment has no
 * machine yet, takes the machine from the parent presentation object. removeCompartmentLimit drops
 * a limit from the current compartment's list, and persistence is one generic product manager call
 * per operation.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Machine;
import obvatia.bl.product.MachineCompartment;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.bl.product.MachineCompartmentLimit;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Maintenance screen for a compartment of a machine.
 */
public class JMachineCompartment extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Machine_Res");
    protected JABSStringTextField txtCode;
    protected JABSStringTextField txtDescription;
    protected JABSSpinField spMaxLoad;
    protected MachineCompartmentLimitTable limitsTable;

    /**
     * Starts with MachineCompartment(-1) as the current object, so there is always something to
     * map.
     */
    public JMachineCompartment() {
        super();
        setCurrentObject(new MachineCompartment(-1));
    }

    /**
     * The ID from genericCreate is stored on the current compartment, so store and remove address
     * the new record.
     */
    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericLoad(id, MachineCompartment.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(), MachineCompartment.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        MachineCompartment o = (MachineCompartment) po;
        o.setCode(txtCode.getText());
        o.setDescription(txtDescription.getText());
        // The maximum load is read from the spin field as an int.
        o.setMaxLoad(spMaxLoad.getIntValue());
        // a new compartment belongs to the machine of the grid it is added in
        if (o.getMachine() == null && getParentPresObjGeneric() != null && getParentPresObjGeneric().getObject() instanceof Machine) {
            o.setMachine((Machine) getParentPresObjGeneric().getObject());
        }
    }

    protected void mapObjectToScreen(PersistentObject po) {
        MachineCompartment o = (MachineCompartment) po;
        txtCode.setText(o.getCode());
        txtDescription.setText(o.getDescription());
        spMaxLoad.setIntValue(o.getMaxLoad());
        // The limit grid is repopulated for every compartment shown, whether it is stored or not.
        limitsTable.populate();
    }

    /** Takes a deleted weight limit out of the compartment. */
    public void removeCompartmentLimit(MachineCompartmentLimit limit) {
        // Works on the current object's limit list with List.remove, which matches by equals. If
        // the compartment or its list is null, or the limit is absent, nothing changes.
        MachineCompartment compartment = (MachineCompartment) getObject();
        if (compartment != null && compartment.getAllMachineCompartmentLimit() != null) {
            compartment.getAllMachineCompartmentLimit().remove(limit);
        }
    }

    public JComponent getFocusedComponent(int mode) {
        return txtCode;
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("Machine_Res");
        txtCode = new JABSStringTextField();
        // The code is marked not-null with 12 chars; the description is optional and gets 40.
        txtCode.setNotNull(true);
        txtCode.setNoOfChars(12);
        txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtDescription = new JABSStringTextField();
        txtDescription.setNotNull(false);
        txtDescription.setNoOfChars(40);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        spMaxLoad = new JABSSpinField();

        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(new JLabel(res.getString("lblCompartment")), 1, 1);
        panel.addComponent(txtCode, 1, 2);
        panel.addComponent(new JLabel(res.getString("colDescription")), 2, 1);
        panel.addComponent(txtDescription, 2, 2);
        panel.addComponent(new JLabel(res.getString("lblMaxLoad")), 3, 1);
        panel.addComponent(spMaxLoad, 3, 2);
        // The limit grid goes in the centre, so it gets all the space left below the header.
        limitsTable = new MachineCompartmentLimitTable(this);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        add(limitsTable, BorderLayout.CENTER);
    }
}
