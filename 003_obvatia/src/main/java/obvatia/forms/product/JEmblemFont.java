/*
 * Edits an EmblemFont record that has a description and an active flag. jbInit first calls
 * initialize to create the widgets and then lays them out. mapObjectToScreen and mapScreenToObject
 * copy values between the widgets and the record passed in. load, store and create go through the
 * product manager's generic methods, and create writes the returned ID into the current object.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.EmblemFont;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class JEmblemFont extends JABSPresentationObject {
    private ABSResourceBundle res;

    private JLabel lblDescription;
    private JABSStringTextField txtDescription;
    private JABSCheckBox 	cbActive;
    
    /**
     * Starts with a new EmblemFont as the current object.
     */
    public JEmblemFont() {
        super();
        setCurrentObject(new EmblemFont());
    }
    
    /**
     * The record passed in must be an EmblemFont; any other type fails the cast.
     */
    protected void mapObjectToScreen(PersistentObject po) {
        EmblemFont emblemfont = (EmblemFont) po;
        txtDescription.setText(emblemfont.getDescription());
        cbActive.setSelected(emblemfont.isActive());
    }
    
    protected void mapScreenToObject(PersistentObject po) {
        EmblemFont emblemfont = (EmblemFont) po;
        emblemfont.setDescription(txtDescription.getText());
        emblemfont.setActive(cbActive.isSelected());
    }
    
    public PersistentObject load(long oID) throws Exception {
        return ProxyAppServer.getInstance().
        getProductMgr().genericLoad(oID, EmblemFont .class);
    }
    /**
     * The whole current object is sent to genericUpdate.
     */
    public void store() throws Exception {
        ProxyAppServer.getInstance().
        getProductMgr().genericUpdate(getCurrentObject());
    }
    
    /**
     * The ID from genericCreate is set on the current object itself, so that same instance is what
     * store later passes to genericUpdate.
     */
    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        po.setID(ProxyAppServer.getInstance().
        getProductMgr().genericCreate(po));
    }

    public void remove() throws Exception {
    }

    protected void initialize()
    {
        res = ABSResourceBundle.getBundle("Product_Res");
        
        lblDescription = new JLabel();
        lblDescription.setText(res.getString("lblFontName_Text"));
        
        txtDescription = new JABSStringTextField();
        txtDescription.setNotNull(true);
        txtDescription.setNoOfChars(30);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblDescription.setLabelFor(txtDescription);
        
        cbActive = new JABSCheckBox();
        cbActive.setText(res.getString("cbActive"));
        cbActive.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    }

    /**
     * initialize must run first, because the layout below adds the widgets it creates. The active
     * checkbox goes in row 2, column 2, under the description field.
     */
    protected void jbInit()
    {
        initialize();
        
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        gridBagPanel.addComponent(lblDescription, 1,1);
        gridBagPanel.addComponent(txtDescription, 1,2);    
        gridBagPanel.addComponent(cbActive, 2,2);
        
        setLayout(new BorderLayout());
        add(gridBagPanel, BorderLayout.WEST);
    }
}
