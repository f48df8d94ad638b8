/*
 * Edits a Machine and shows its compartments and washing processes in two tabbed grids, plus a
 * field with the total of the compartments' maximum loads. Showing a machine fills the header,
 * repopulates the compartment grid and, for a stored machine, the washing process grid, then
 * recomputes the total. Saving copies the header and the rows of both grids onto the machine and,
 * for a machine with no plant yet, takes the plant from the parent presentation object.
 * removeCompartment and updateMaxLoad work on the compartment list and the total outside the
 * mapping cycle.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Machine;
import obvatia.bl.product.MachineType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.bl.product.MachineCompartment;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Maintenance screen for a machine.
 */
public class JMachine extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Machine_Res");
    protected JABSStringTextField txtCode;
    protected JABSStringTextField txtDescription;
    protected JABSRedisplayField txtMaxLoad;
    protected MachineTypeComboBox cmbMachineType;
    protected MachineCompartmentsTable compartmentsTable;
    protected MachineWashingProcessTable washingProcessTable;

    /**
     * Starts with an unsaved Machine(-1), so the mapping methods have an object before any load.
     */
    public JMachine() {
        super();
        setCurrentObject(new Machine(-1));
    }

    /**
     * Writes the ID returned by genericCreate back onto the current machine, so store and remove
     * use the new record.
     */
    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericLoad(id, Machine.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(), Machine.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        Machine o = (Machine) po;
        o.setCode(txtCode.getText());
        o.setDescription(txtDescription.getText());
        // The machine type is overwritten with the combo's selection, which may be null.
        o.setMachineType((MachineType) cmbMachineType.getSelectedItem());
        // a new machine belongs to the plant of the grid it is added in, and is stored with its compartments and washing processes
        if (o.getPlant() == null && getParentPresObjGeneric() != null && getParentPresObjGeneric().getObject() instanceof Plant) {
            o.setPlant((Plant) getParentPresObjGeneric().getObject());
        }
        // Each list is a new ArrayList copy of the grid's rows, so later changes to the grid's own
        // list do not change what the machine holds. The row objects themselves are still shared.
        o.setAllMachineCompartment(new ArrayList(compartmentsTable.getDataArray()));
        o.setAllMachineWashingProcess(new ArrayList(washingProcessTable.getDataArray()));
    }

    protected void mapObjectToScreen(PersistentObject po) {
        Machine o = (Machine) po;
        txtCode.setText(o.getCode());
        txtDescription.setText(o.getDescription());
        // With no type the combo is cleared; otherwise the type is selected by its ID.
        if (o.getMachineType() == null) {
            cmbMachineType.setSelectedItem(null);
        } else {
            cmbMachineType.setSelectedItemByID(o.getMachineType().getID());
        }
        // Compartments are populated even for an unsaved machine. Washing processes are populated
        // only once the ID is above zero; before that, their grid is emptied.
        compartmentsTable.populate();
        if (o.getID() > 0) {
            washingProcessTable.populate();
        } else {
            washingProcessTable.clearTable();
        }
        // Runs last, so the total reflects the compartments just populated.
        updateMaxLoad();
    }

    /** Takes a deleted compartment out of the machine. */
    public void removeCompartment(MachineCompartment compartment) {
        // Uses List.remove on the current object's list, which matches by equals. A null machine,
        // a null list or a compartment not in the list leaves everything unchanged.
        Machine machine = (Machine) getObject();
        if (machine != null && machine.getAllMachineCompartment() != null) {
            machine.getAllMachineCompartment().remove(compartment);
        }
    }

    /** Shows the machine's total maximum load: the sum of its compartments'. */
    public void updateMaxLoad() {
        if (compartmentsTable == null || txtMaxLoad == null) {
            return; // still being built
        }
        // Sums the rows in the grid's table model, not the machine's own list, and skips rows
        // flagged 'D'. For example, max loads of 40 and 60 plus a 'D' row of 30 give 100; with no
        // rows the field shows 0.
        int total = 0;
        for (Object o : compartmentsTable.getTableModel().getDataArray()) {
            MachineCompartment compartment = (MachineCompartment) o;
            if (compartment.getDbFlag() != 'D') {
                total += compartment.getMaxLoad();
            }
        }
        txtMaxLoad.setText(String.valueOf(total));
    }

    public JComponent getFocusedComponent(int mode) {
        return txtCode;
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("Machine_Res");
        txtCode = new JABSStringTextField();
        txtCode.setNotNull(false);
        txtCode.setNoOfChars(12);
        txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtDescription = new JABSStringTextField();
        txtDescription.setNotNull(false);
        txtDescription.setNoOfChars(40);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(new JLabel(res.getString("colCode")), 1, 1);
        panel.addComponent(txtCode, 1, 2);
        panel.addComponent(new JLabel(res.getString("colDescription")), 2, 1);
        panel.addComponent(txtDescription, 2, 2);
        txtMaxLoad = new JABSRedisplayField();
        txtMaxLoad.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        panel.addComponent(new JLabel(res.getString("lblMaxLoad")), 3, 1);
        panel.addComponent(txtMaxLoad, 3, 2);
        cmbMachineType = MachineTypeComboBox.createComboBox();
        // The machine type combo is filled here, while the screen is being built.
        cmbMachineType.refresh();
        cmbMachineType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        panel.addComponent(new JLabel(res.getString("lblMachineType")), 4, 1);
        panel.addComponent(cmbMachineType, 4, 2);
        // Both grids receive this screen in their constructors.
        compartmentsTable = new MachineCompartmentsTable(this);
        washingProcessTable = new MachineWashingProcessTable(this);
        javax.swing.JTabbedPane tabs = new javax.swing.JTabbedPane();
        tabs.addTab(res.getString("titleCompartments"), compartmentsTable);
        tabs.addTab(res.getString("MachineWashingProcess"), washingProcessTable);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        add(tabs, BorderLayout.CENTER);
    }
}
