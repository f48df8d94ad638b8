/*
 * Edits the color number of a sorting color. The constructor gives the screen a new SortingColor,
 * and the two map methods copy its one text field to and from that object. create, load, remove
 * and store pass the current object, or its ID, to the product manager's generic operations on the
 * application server.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.SortingColor;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Maintenance screen for a sorting color.
 */
public class JSortingColor extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SortingColor_Res");
    protected JABSStringTextField txtColorNumber;

    public JSortingColor() {
        super();
        // Starts the screen with an empty SortingColor, so the map methods have an object to cast
        // before any record is loaded.
        setCurrentObject(new SortingColor());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The server returns the new record's ID. Storing it on the object lets remove and store
        // address that same record afterwards.
        po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericLoad(id, SortingColor.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(), SortingColor.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        SortingColor o = (SortingColor) po;
        o.setColorNumber(txtColorNumber.getText());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        SortingColor o = (SortingColor) po;
        txtColorNumber.setText(o.getColorNumber());
    }

    public JComponent getFocusedComponent(int mode) {
        return txtColorNumber;
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("SortingColor_Res");
        txtColorNumber = new JABSStringTextField();
        // The color number may be left empty, and the field is sized for 12 characters.
        txtColorNumber.setNotNull(false);
        txtColorNumber.setNoOfChars(12);
        txtColorNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(new JLabel(res.getString("colColorNumber")), 1, 1);
        panel.addComponent(txtColorNumber, 1, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
    }
}
