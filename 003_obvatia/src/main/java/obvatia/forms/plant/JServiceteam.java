/*
 * Edits a service team: its code, a plain text description, a sort address and the plant it
 * belongs to. The constructor starts on a blank ServiceTeam. Create, load, remove and store go
 * through the plant manager of ProxyAppServer's instance. jbInit builds the four widgets that the
 * two mapping methods read and write. The plant is picked in a PlantComboBox, matched by ID when
 * shown and taken from the selection when saved.
 */
package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.ServiceTeam;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Maintenance screen for a service team of a plant.
 */
public class JServiceteam extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Plant_Res");
    protected JABSStringTextField txtCode;
    protected JABSStringTextField txtDescription;
    protected JABSStringTextField txtSortAddress;
    protected PlantComboBox cmbPlant;

    public JServiceteam() {
        super();
        setCurrentObject(new ServiceTeam());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The returned ID is written onto the current object, so remove and store address the
        // created team.
        po.setID(ProxyAppServer.getInstance().getPlantMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getPlantMgr().genericLoad(id, ServiceTeam.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getPlantMgr().genericDelete(getCurrentObject().getID(), ServiceTeam.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getPlantMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        ServiceTeam o = (ServiceTeam) po;
        o.setCode(txtCode.getText());
        // The description here is a single plain string set with setDescription, not a description
        // object per language.
        o.setDescription(txtDescription.getText());
        o.setSortAddress(txtSortAddress.getText());
        // The selection is cast to Plant; when nothing is selected, null is stored as the team's
        // plant.
        o.setPlant((Plant) cmbPlant.getSelectedItem());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        ServiceTeam o = (ServiceTeam) po;
        txtCode.setText(o.getCode());
        txtDescription.setText(o.getDescription());
        txtSortAddress.setText(o.getSortAddress());
        // The plant is selected by its ID. A team without a plant clears the selection, so the
        // plant of a record shown earlier does not stay selected.
        if (o.getPlant() != null) {
            cmbPlant.setSelectedItemByID(o.getPlant().getID());
        } else {
            cmbPlant.setSelectedItem(null);
        }
    }

    public JComponent getFocusedComponent(int mode) {
        // The code field gets the focus in every mode.
        return txtCode;
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("Plant_Res");
        txtCode = new JABSStringTextField();
        // The code is the only field marked as required.
        txtCode.setNotNull(true);
        txtCode.setNoOfChars(12);
        txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtDescription = new JABSStringTextField();
        txtDescription.setNotNull(false);
        txtDescription.setNoOfChars(40);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtSortAddress = new JABSStringTextField();
        txtSortAddress.setNotNull(false);
        txtSortAddress.setNoOfChars(12);
        txtSortAddress.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        cmbPlant = PlantComboBox.createComboBox(false);
        cmbPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        ABSGridBagPanel panel = new ABSGridBagPanel();
        // Rows 1 to 4 hold code, description, sort address and plant, with labels in column 1 and
        // widgets in column 2.
        panel.addComponent(new JLabel(res.getString("lblCode")), 1, 1);
        panel.addComponent(txtCode, 1, 2);
        panel.addComponent(new JLabel(res.getString("lblDescription")), 2, 1);
        panel.addComponent(txtDescription, 2, 2);
        panel.addComponent(new JLabel(res.getString("lblSortAddress")), 3, 1);
        panel.addComponent(txtSortAddress, 3, 2);
        panel.addComponent(new JLabel(res.getString("lblPlant")), 4, 1);
        panel.addComponent(cmbPlant, 4, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
    }
}
