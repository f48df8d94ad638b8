package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.EmployeeFunction;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Maintenance screen for an employee function.
 */
public class JEmployeeFunction extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Employee_Res");
    protected JABSStringTextField txtCode;
    protected JABSStringTextField txtDescription;
    protected JABSCheckBox cbActive;

    public JEmployeeFunction() {
        super();
        setCurrentObject(new EmployeeFunction());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        po.setID(ProxyAppServer.getInstance().getPlantMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getPlantMgr().genericLoad(id, EmployeeFunction.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getPlantMgr().genericDelete(getCurrentObject().getID(), EmployeeFunction.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getPlantMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        EmployeeFunction o = (EmployeeFunction) po;
        o.setCode(txtCode.getText());
        o.setDescription(txtDescription.getText());
        o.setActive(cbActive.isSelected());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        EmployeeFunction o = (EmployeeFunction) po;
        txtCode.setText(o.getCode());
        txtDescription.setText(o.getDescription());
        cbActive.setSelected(o.isActive());
    }

    /** The dialog also asks this when it is cancelled in modify mode. */
    @Override
    public boolean validateObject() {
        return super.validateObject();
    }

    public JComponent getFocusedComponent(int mode) {
        return txtCode;
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("Employee_Res");
        txtCode = new JABSStringTextField();
        txtCode.setNotNull(true);
        txtCode.setNoOfChars(12);
        txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtDescription = new JABSStringTextField();
        txtDescription.setNotNull(false);
        txtDescription.setNoOfChars(40);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cbActive = new JABSCheckBox();
        cbActive.setText(res.getString("cbActive"));

        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(new JLabel(res.getString("lblCode")), 1, 1);
        panel.addComponent(txtCode, 1, 2);
        panel.addComponent(new JLabel(res.getString("lblDescription")), 2, 1);
        panel.addComponent(txtDescription, 2, 2);
        panel.addComponent(cbActive, 3, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
    }
}
