/*
 * Edits one ProductRanking, a ranking text and a priority, created, loaded, updated and deleted
 * through the product manager's generic calls. mapObjectToScreen and mapScreenToObject move those
 * two values between the object and the fields.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.ProductRanking;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Maintenance screen for a product ranking.
 */
public class JProductRanking extends JABSPresentationObject {

    /**
     * jbInit loads the same bundle before this initializer runs, so res holds it either way.
     */
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductRanking_Res");
    protected JABSStringTextField txtRanking;
    protected JABSSpinField spPriority;

    public JProductRanking() {
        super();
        setCurrentObject(new ProductRanking());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The ID that genericCreate returns is set on the current object for later stores.
        po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericLoad(id, ProductRanking.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(), ProductRanking.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        ProductRanking o = (ProductRanking) po;
        o.setRanking(txtRanking.getText());
        // The priority is cast to short, so a spin value outside the short range wraps. For
        // example, 40000 is stored as -25536.
        o.setPriority((short) spPriority.getIntValue());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        ProductRanking o = (ProductRanking) po;
        txtRanking.setText(o.getRanking());
        spPriority.setIntValue(o.getPriority());
    }

    public JComponent getFocusedComponent(int mode) {
        return txtRanking;
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("ProductRanking_Res");
        txtRanking = new JABSStringTextField();
        // The ranking is optional and limited to 12 characters.
        txtRanking.setNotNull(false);
        txtRanking.setNoOfChars(12);
        txtRanking.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        spPriority = new JABSSpinField();

        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(new JLabel(res.getString("lblRanking")), 1, 1);
        panel.addComponent(txtRanking, 1, 2);
        // The priority label reuses the bundle's column key.
        panel.addComponent(new JLabel(res.getString("colPriority")), 2, 1);
        panel.addComponent(spPriority, 2, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
    }
}
