/*
 * Swing edit form for a catalogue type, made of the inherited code and multilingual description
 * fields plus an "active" check box. Create, load, update and delete go to the product manager of
 * the application-server proxy through its generic calls on the current object. The two map
 * methods let the parent copy its own fields first, then copy the check box in or out.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.CatalogueType;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public final class JCatalogueType extends JPOCodeMLDescription {

    private JABSCheckBox cbActive;

    private ABSResourceBundle res;

    /**
     * Starts with an empty catalogue type as the current object; the description length of 30
     * matches the character limit set on the description field in initialize.
     */
    public JCatalogueType() {
        this.setCurrentObject(new CatalogueType());
        setDescriptionLength(30);
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The server returns the new ID, which is written back so later store and remove calls
        // reach the created record.
        po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericLoad(id, CatalogueType.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(), CatalogueType.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
    }

    protected void initialize() {
        // The parent runs first because the inherited code and description fields must exist
        // before they are sized here.
        super.initialize();
        res = ABSResourceBundle.getBundle("CatalogueTypes_Res");
        txtDescription.setNoOfChars(30);
        txtCode.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        cbActive = new JABSCheckBox();
        cbActive.setText(res.getString("lblActive"));
    }

    protected void mapScreenToObject(PersistentObject po) {
        super.mapScreenToObject(po);
        CatalogueType catType = (CatalogueType) po;
        catType.setActive(cbActive.isSelected());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        super.mapObjectToScreen(po);
        CatalogueType catType = (CatalogueType) po;
        cbActive.setSelected(catType.isActive());
    }

    protected void jbInit() {
        initialize();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        // Empty label with a fixed preferred size, placed in column 3 beside the code field to pad
        // that row.
        JLabel dummy = new JLabel();
        dummy.setPreferredSize(ABSGridBagPanel.DIMENSION_43);
        gridBagPanel.addComponent(lblCode, 1, 1);
        gridBagPanel.addComponent(txtCode, 1, 2, 1, 1);
        gridBagPanel.addComponent(dummy, 1, 3, 1, 1);
        gridBagPanel.addComponent(lblDescription, 2, 1);
        gridBagPanel.addComponent(txtDescription, 2, 2, 4, 1);
        gridBagPanel.addComponent(cbActive, 3, 2);
        // The grid of other-language descriptions is only shown when more than one language is
        // configured.
        if (ABSSettings.getAllConfiguredLanguages().size() > 1) {
            gridBagPanel.addFilledComponent(descriptionsGrid, 4, 1, 5, 7, 1);
        }
        setLayout(new BorderLayout());
        add(gridBagPanel, BorderLayout.CENTER);
    }
}
