/*
 * Edits a service charge event's name and charge code. Both are plain text fields, copied one to
 * one between screen and object by the two mapping methods. The constructor starts on a blank
 * ServiceChargeEvent. Persistence goes through the plant manager of ProxyAppServer's instance, and
 * create writes the returned ID back onto the current object. The labels come from the
 * BusinessUnit_Res bundle.
 */
package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.ServiceChargeEvent;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Maintenance screen for a service charge event: its name and charge code.
 */
public class JServiceChargeEvent extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("BusinessUnit_Res");
    protected JABSStringTextField txtName;
    protected JABSStringTextField txtChargeCode;

    public JServiceChargeEvent() {
        super();
        setCurrentObject(new ServiceChargeEvent());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // Storing the new ID on the current object lets remove and store act on the record just
        // created.
        po.setID(ProxyAppServer.getInstance().getPlantMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getPlantMgr().genericLoad(id, ServiceChargeEvent.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getPlantMgr().genericDelete(getCurrentObject().getID(), ServiceChargeEvent.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getPlantMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        ServiceChargeEvent o = (ServiceChargeEvent) po;
        o.setName(txtName.getText());
        // The charge code is taken as typed, with no check against other events.
        o.setChargeCode(txtChargeCode.getText());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        ServiceChargeEvent o = (ServiceChargeEvent) po;
        txtName.setText(o.getName());
        txtChargeCode.setText(o.getChargeCode());
    }

    public JComponent getFocusedComponent(int mode) {
        // The name field gets the focus whatever the mode.
        return txtName;
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("BusinessUnit_Res");
        txtName = new JABSStringTextField();
        // The name is not marked as required through setNotNull.
        txtName.setNotNull(false);
        txtName.setNoOfChars(60);
        txtName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtChargeCode = new JABSStringTextField();
        // The charge code is not marked as required either, so the screen demands neither value.
        txtChargeCode.setNotNull(false);
        txtChargeCode.setNoOfChars(20);
        txtChargeCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        ABSGridBagPanel panel = new ABSGridBagPanel();
        // Row 1 holds the name and row 2 the charge code, with labels in column 1 and fields in
        // column 2.
        panel.addComponent(new JLabel(res.getString("lblServiceChargeEventName")), 1, 1);
        panel.addComponent(txtName, 1, 2);
        panel.addComponent(new JLabel(res.getString("lblServiceChargeCode")), 2, 1);
        panel.addComponent(txtChargeCode, 2, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
    }
}
