/*
 * Edits a SizeType: its code, its description in the current language, a usage type number, and
 * its list of size definitions, which a SizeTypeSizeDefinitionTable shows below the fields.
 * Persistence calls go to the product manager through ProxyAppServer, with the current object or
 * with its ID and the SizeType class, and create sets the returned ID on the object.
 * mapScreenToObject rebuilds the descriptions and takes the grid's rows as the size definitions.
 * mapObjectToScreen fills the fields and repopulates the grid.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.SizeType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Maintenance screen for a size type.
 */
public class JSizeType extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SizeType_Res");
    protected JABSStringTextField txtCode;
    protected JABSDescriptionField txtDescription;
    protected JABSSpinField spUsageType;
    protected SizeTypeSizeDefinitionTable sizeDefinitionTable;

    public JSizeType() {
        super();
        // A new SizeType is current from the start, so the mapping casts hold before any load.
        setCurrentObject(new SizeType(-1));
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // Putting the returned ID on the object lets store and remove address the new row.
        po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericLoad(id, SizeType.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(), SizeType.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        SizeType o = (SizeType) po;
        o.setCode(txtCode.getText());
        // the description in the user's language, beside those in the other languages
        o.setAllDescriptions(o.getForeignDescriptions(ABSSettings.getCurrentLanguage()));
        o.addDescription(txtDescription.getDescriptionObject());
        o.setUsageType(spUsageType.getIntValue());
        // The grid's rows become the size definitions, so edits made in the grid reach the object
        // only through this mapping.
        o.setSizeDefinitions(sizeDefinitionTable.getDataArray());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        SizeType o = (SizeType) po;
        txtCode.setText(o.getCode());
        txtDescription.setDescriptionObject(o.getDescription(ABSSettings.getCurrentLanguage()));
        spUsageType.setIntValue(o.getUsageType());
        // A null list is replaced by an empty one, so populate always receives a list.
        sizeDefinitionTable.populate(o.getSizeDefinitions() == null ? new java.util.ArrayList() : o.getSizeDefinitions());
    }

    public JComponent getFocusedComponent(int mode) {
        return txtCode;
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("SizeType_Res");
        txtCode = new JABSStringTextField();
        txtCode.setNotNull(true);
        txtCode.setNoOfChars(12);
        txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtDescription = new JABSDescriptionField();
        txtDescription.setNotNull(false);
        txtDescription.setNoOfChars(40);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // The usage type is a plain int spin value; no range is set here.
        spUsageType = new JABSSpinField();

        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(new JLabel(res.getString("lblCode")), 1, 1);
        panel.addComponent(txtCode, 1, 2);
        panel.addComponent(new JLabel(res.getString("lblDescription_Text")), 2, 1);
        panel.addComponent(txtDescription, 2, 2);
        panel.addComponent(new JLabel(res.getString("lblUsageType")), 3, 1);
        panel.addComponent(spUsageType, 3, 2);
        // The grid is built after the header panel, with this screen as its owner, and it fills
        // the CENTER area.
        sizeDefinitionTable = new SizeTypeSizeDefinitionTable(this);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        add(sizeDefinitionTable, BorderLayout.CENTER);
    }
}
