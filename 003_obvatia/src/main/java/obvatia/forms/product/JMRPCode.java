/*
 * Edits a single MRPCode made up of a code and a description. The constructor sets a fresh
 * MRPCode(-1) as the current object, and jbInit builds the two text fields. The mapping methods
 * copy text between those fields and the object, and persistence goes through one generic product
 * manager call for each of create, load, delete and update.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.MRPCode;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Maintenance screen for an MRP code.
 */
public class JMRPCode extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MRPCode_Res");
    protected JABSStringTextField txtCode;
    protected JABSStringTextField txtDescription;

    /**
     * Starts with a blank MRPCode, so the screen has an object to map before anything is loaded.
     */
    public JMRPCode() {
        super();
        setCurrentObject(new MRPCode(-1));
    }

    /**
     * The ID returned by genericCreate is set on the current object, so later store and remove
     * calls reach the new record.
     */
    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericLoad(id, MRPCode.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(), MRPCode.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
    }

    /**
     * Both texts are copied as they stand; no checks are made here.
     */
    protected void mapScreenToObject(PersistentObject po) {
        MRPCode o = (MRPCode) po;
        o.setCode(txtCode.getText());
        o.setDescription(txtDescription.getText());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        MRPCode o = (MRPCode) po;
        txtCode.setText(o.getCode());
        txtDescription.setText(o.getDescription());
    }

    public JComponent getFocusedComponent(int mode) {
        return txtCode;
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("MRPCode_Res");
        txtCode = new JABSStringTextField();
        // The code is marked not-null with 20 chars; the description may be null and gets 40.
        txtCode.setNotNull(true);
        txtCode.setNoOfChars(20);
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
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
    }
}
