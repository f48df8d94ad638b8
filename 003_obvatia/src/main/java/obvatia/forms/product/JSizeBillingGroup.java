/*
 * Edits a SizeBillingGroup: its code, its description and whether it is the standard group.
 * create, load, store and remove forward to the product manager through ProxyAppServer, using the
 * current object or its ID with the SizeBillingGroup class. create copies the returned ID onto the
 * object. mapScreenToObject and mapObjectToScreen move the three values between the object and the
 * fields built in jbInit.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.SizeBillingGroup;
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
 * Maintenance screen for a size billing group.
 */
public class JSizeBillingGroup extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SizeBillingGroups_Res");
    protected JABSStringTextField txtCode;
    protected JABSStringTextField txtDescription;
    protected JABSCheckBox cbStandard;

    public JSizeBillingGroup() {
        super();
        // A new SizeBillingGroup is current until another object replaces it, so the mapping casts
        // hold from the start.
        setCurrentObject(new SizeBillingGroup(-1));
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // Keeping the returned ID on the object lets store and remove act on the row just created.
        po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericLoad(id, SizeBillingGroup.class);
    }

    public void remove() throws Exception {
        // Only the ID and the class are sent; the screen's values are not mapped here first.
        ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(), SizeBillingGroup.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        SizeBillingGroup o = (SizeBillingGroup) po;
        o.setCode(txtCode.getText());
        o.setDescription(txtDescription.getText());
        o.setStandard(cbStandard.isSelected());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        SizeBillingGroup o = (SizeBillingGroup) po;
        txtCode.setText(o.getCode());
        txtDescription.setText(o.getDescription());
        cbStandard.setSelected(o.isStandard());
    }

    public JComponent getFocusedComponent(int mode) {
        return txtCode;
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("SizeBillingGroups_Res");
        txtCode = new JABSStringTextField();
        // The code is required and takes up to 12 characters; the description is optional and
        // takes up to 40.
        txtCode.setNotNull(true);
        txtCode.setNoOfChars(12);
        txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtDescription = new JABSStringTextField();
        txtDescription.setNotNull(false);
        txtDescription.setNoOfChars(40);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cbStandard = new JABSCheckBox();
        cbStandard.setText(res.getString("cbStandard"));

        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(new JLabel(res.getString("colSizeBillingGroupCode")), 1, 1);
        panel.addComponent(txtCode, 1, 2);
        panel.addComponent(new JLabel(res.getString("lblDescription")), 2, 1);
        panel.addComponent(txtDescription, 2, 2);
        // The check box shows its own text from the bundle, so it takes column 2 of row 3 with no
        // label beside it.
        panel.addComponent(cbStandard, 3, 2);
        setLayout(new BorderLayout());
        // NORTH holds the grid at its preferred height at the top of the screen.
        add(panel, BorderLayout.NORTH);
    }
}
