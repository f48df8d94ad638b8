/*
 * Edits a QualityTestType: its code and its description in the user's current language.
 * Persistence calls go to the product manager through ProxyAppServer, with the current object or
 * with its ID and the QualityTestType class, and create puts the returned ID on the object. The
 * description travels as a description object. mapObjectToScreen hands the field the one for
 * ABSSettings.getCurrentLanguage(), and mapScreenToObject gives the field's object back to
 * addDescription.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.QualityTestType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Maintenance screen for a quality test type: its code and descriptions.
 */
public class JQualityTestType extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("QualityTestType_Res");
    protected JABSStringTextField txtCode;
    protected JABSDescriptionField txtDescription;

    public JQualityTestType() {
        super();
        // A new QualityTestType is current from the start, so the casts in the mappings hold
        // before any load.
        setCurrentObject(new QualityTestType());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The ID from genericCreate is kept on the object, so later store and remove calls act on
        // the new row.
        po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericLoad(id, QualityTestType.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(), QualityTestType.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        QualityTestType o = (QualityTestType) po;
        o.setCode(txtCode.getText());
        // The field's description object is added as it is. Unlike JSizeType, this screen does not
        // reset the object's descriptions in other languages first.
        o.addDescription(txtDescription.getDescriptionObject());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        QualityTestType o = (QualityTestType) po;
        txtCode.setText(o.getCode());
        // getDescription may return null when no description exists for the language; that value
        // is passed to the field unchanged.
        txtDescription.setDescriptionObject(o.getDescription(ABSSettings.getCurrentLanguage()));
    }

    public JComponent getFocusedComponent(int mode) {
        return txtCode;
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("QualityTestType_Res");
        txtCode = new JABSStringTextField();
        // The code is required and takes up to 12 characters. The description field gets no
        // setNotNull call and takes 40.
        txtCode.setNotNull(true);
        txtCode.setNoOfChars(12);
        txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtDescription = new JABSDescriptionField();
        txtDescription.setNoOfChars(40);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(new JLabel(res.getString("lblCode")), 1, 1);
        panel.addComponent(txtCode, 1, 2);
        panel.addComponent(new JLabel(res.getString("lblDescription")), 2, 1);
        panel.addComponent(txtDescription, 2, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
    }
}
