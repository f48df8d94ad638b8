/*
 * Edits a region's code and its description in the current language. The constructor starts on a
 * blank Region. Create, load, remove and store pass the current object, or its ID with
 * Region.class, to the plant manager of ProxyAppServer's instance. jbInit builds the two fields
 * that the mapping methods copy to and from the region, so it must have run before either of them.
 */
package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Region;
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
 * Maintenance screen for a region.
 */
public class JRegion extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Region_Res");
    protected JABSStringTextField txtCode;
    protected JABSDescriptionField txtDescription;

    public JRegion() {
        super();
        setCurrentObject(new Region());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The ID the manager returns is set on the current object, which remove and store later
        // read it from.
        po.setID(ProxyAppServer.getInstance().getPlantMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getPlantMgr().genericLoad(id, Region.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getPlantMgr().genericDelete(getCurrentObject().getID(), Region.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getPlantMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        Region o = (Region) po;
        o.setCode(txtCode.getText());
        // The description is added through addDescription rather than set; only the one for the
        // current language is shown again by mapObjectToScreen.
        o.addDescription(txtDescription.getDescriptionObject());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        Region o = (Region) po;
        txtCode.setText(o.getCode());
        // The description is looked up for the language held by ABSSettings.
        txtDescription.setDescriptionObject(o.getDescription(ABSSettings.getCurrentLanguage()));
    }

    public JComponent getFocusedComponent(int mode) {
        // The code field gets the focus in every mode, because mode is ignored.
        return txtCode;
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("Region_Res");
        txtCode = new JABSStringTextField();
        // Only the code is marked as required; the description field is not.
        txtCode.setNotNull(true);
        txtCode.setNoOfChars(12);
        txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtDescription = new JABSDescriptionField();
        txtDescription.setNoOfChars(40);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        ABSGridBagPanel panel = new ABSGridBagPanel();
        // Row 1 holds the code and row 2 the description, each with its label in column 1 and its
        // field in column 2.
        panel.addComponent(new JLabel(res.getString("lblCode")), 1, 1);
        panel.addComponent(txtCode, 1, 2);
        panel.addComponent(new JLabel(res.getString("lblDescription")), 2, 1);
        panel.addComponent(txtDescription, 2, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
    }
}
