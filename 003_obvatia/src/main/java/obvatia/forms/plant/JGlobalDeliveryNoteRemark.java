/*
 * Edits one delivery note remark. It uses the delivery manager of ProxyAppServer's instance, not
 * the plant manager. The constructor takes the DataEntryFormIC that hosts it and sets no current
 * object of its own. The only widget is a remark field built in jbInit. Saving from the screen
 * also ties the remark to the parent object, which has to be a Plant.
 */
package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.DeliveryNoteRemark;
import obvatia.bl.plant.Plant;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Maintenance screen for a remark printed on every delivery note.
 */
public class JGlobalDeliveryNoteRemark extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Plant_Res");
    protected JABSStringTextField txtRemark;

    public JGlobalDeliveryNoteRemark(DataEntryFormIC dataEntryFormIC) {
        super(dataEntryFormIC);
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The returned ID goes back onto the current object, so the later remove and store address
        // the saved record.
        po.setID(ProxyAppServer.getInstance().getDeliveryMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(id, DeliveryNoteRemark.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getDeliveryMgr().genericDelete(getCurrentObject().getID(), DeliveryNoteRemark.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getDeliveryMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        DeliveryNoteRemark o = (DeliveryNoteRemark) po;
        // The Plant cast that follows throws a ClassCastException when the parent is of another
        // type; a null parent is stored as a null plant.
        o.setRemark(txtRemark.getText());
        // the remark belongs to the plant whose table it is added in
        o.setPlant((Plant) getParentObject());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        DeliveryNoteRemark o = (DeliveryNoteRemark) po;
        // The plant is not shown on the screen; it is only taken from the parent when saving.
        txtRemark.setText(o.getRemark());
    }

    public JComponent getFocusedComponent(int mode) {
        return txtRemark;
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("Plant_Res");
        txtRemark = new JABSStringTextField();
        // The remark is not marked as required, so the field may be left empty.
        txtRemark.setNotNull(false);
        txtRemark.setNoOfChars(2000);
        txtRemark.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        ABSGridBagPanel panel = new ABSGridBagPanel();
        // There is a single row, with the label in column 1 and the remark field in column 2.
        panel.addComponent(new JLabel(res.getString("lblRemark")), 1, 1);
        panel.addComponent(txtRemark, 1, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
    }
}
