/*
 * Edits one PurgePlantConfig record: a plant, one of that plant's purge tables, and the number of
 * weeks to keep rows. The table combo only offers tables for a plant, so both the plant combo's
 * listener and mapObjectToScreen refresh it, with -1 standing for no plant. create, load, store
 * and remove hand the current object, or its ID, to the server's generic calls.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PurgePlantConfig;
import obvatia.bl.applicationaccess.PurgeTable;
import obvatia.bl.plant.Plant;
import obvatia.forms.plant.PlantComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Maintenance screen for how many weeks a table of a plant keeps its rows before they are purged.
 */
public class JPurgePlantConfig extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PurgePlantConfig_Res");
    protected PlantComboBox cmbPlant;
    protected PurgeTableComboBox cmbPurgeTable;
    protected JABSSpinField spNumberOfWeeksToKeep;

    public JPurgePlantConfig() {
        super();
        // A new screen starts with a fresh PurgePlantConfig, so create and store have an object
        // before anything is loaded.
        setCurrentObject(new PurgePlantConfig());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The ID returned for the new record is kept on the current object, so a later store or
        // remove reaches the same record.
        po.setID(ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(id, PurgePlantConfig.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(getCurrentObject().getID(), PurgePlantConfig.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        PurgePlantConfig o = (PurgePlantConfig) po;
        // With nothing chosen, getSelectedItem gives null, which the casts let through, so the
        // object then holds a null plant or table.
        o.setPlant((Plant) cmbPlant.getSelectedItem());
        o.setPurgeTable((PurgeTable) cmbPurgeTable.getSelectedItem());
        o.setNumberOfWeeksToKeep(spNumberOfWeeksToKeep.getIntValue());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        PurgePlantConfig o = (PurgePlantConfig) po;
        // The plant is selected by ID; a record without a plant clears the selection instead.
        if (o.getPlant() != null) {
            cmbPlant.setSelectedItemByID(o.getPlant().getID());
        } else {
            cmbPlant.setSelectedItem(null);
        }
        // The list is refreshed for the stored plant before the stored table is selected. This way
        // the table is looked up among that plant's tables, whether or not selecting the plant
        // already fired the listener.
        cmbPurgeTable.refreshAvailableTablesForPlant(o.getPlant() == null ? -1 : o.getPlant().getID());
        if (o.getPurgeTable() != null) {
            cmbPurgeTable.setSelectedItemByID(o.getPurgeTable().getID());
        } else {
            cmbPurgeTable.setSelectedItem(null);
        }
        spNumberOfWeeksToKeep.setIntValue(o.getNumberOfWeeksToKeep());
    }

    public JComponent getFocusedComponent(int mode) {
        // The plant comes first because the table choice depends on it.
        return cmbPlant;
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("PurgePlantConfig_Res");
        cmbPlant = PlantComboBox.createComboBox(false);
        cmbPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Starts with no tables; only a refresh for a plant fills it.
        cmbPurgeTable = PurgeTableComboBox.createEmptyComboBox();
        // the tables offered are those of the chosen plant
        cmbPlant.addActionListener(e -> cmbPurgeTable.refreshAvailableTablesForPlant(
                cmbPlant.getSelectedItem() == null ? -1 : ((Plant) cmbPlant.getSelectedItem()).getID()));
        cmbPurgeTable.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Holds the number of weeks as an int, read and written through getIntValue and
        // setIntValue.
        spNumberOfWeeksToKeep = new JABSSpinField();

        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(new JLabel(res.getString("lblPlant")), 1, 1);
        panel.addComponent(cmbPlant, 1, 2);
        panel.addComponent(new JLabel(res.getString("lblPurgeTable")), 2, 1);
        panel.addComponent(cmbPurgeTable, 2, 2);
        panel.addComponent(new JLabel(res.getString("lblNumberOfWeeksToKeep")), 3, 1);
        panel.addComponent(spNumberOfWeeksToKeep, 3, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
    }
}
