package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.applicationaccess.WorkstationPLCConfig;
import obvatia.bl.garment.Sound;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Depot;
import obvatia.forms.garment.ABSPlaySoundField;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.DepotComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * PLC Relay configuration for workstation: relay number, connected business
 * unit (the business unit which router the workstation is scanning), Depot
 * (from which the request for more stock is seen) and the sound played when the
 * relay is fired for that particular relay number and business unit
 * combination.
 */
public class JWorkstationPLCConfiguration extends JABSPresentationObject {

    private transient ABSResourceBundle res;

    private javax.swing.JLabel lblWorkstation;
    private JABSRedisplayField txtWorkstation;
    private javax.swing.JLabel lblRelayNumber;
    private JABSSpinField sfRelay;
    private javax.swing.JLabel lblBusinessUnit;
    private BusinessUnitComboBox cmbBusinessUnit;
    private javax.swing.JLabel lblDepot;
    private DepotComboBox cmbDepot;
    private javax.swing.JLabel lblSound;
    private ABSPlaySoundField playSound;

    public JWorkstationPLCConfiguration() {
        // Starts from an empty config, so a newly opened form has an object to map into and
        // create.
        setCurrentObject(new WorkstationPLCConfig());
    }

    /**
     * Reads the properties of the object and displays them on screen.
     *
     * @param po the object that needs to be display.
     */
    protected void mapObjectToScreen(PersistentObject po) {
        WorkstationPLCConfig plc = (WorkstationPLCConfig) po;
        // The parent is the Workstation that owns this relay. When there is none, the workstation
        // field keeps its current text.
        Workstation ws = (Workstation) getParentObject();
        if (ws != null) {
            txtWorkstation.setText(ws.getCode(), ws.getDescription());
        }
        sfRelay.setIntValue(plc.getRelaisNumber());
        cmbBusinessUnit.setSelectedItem(plc.getBusinessUnit());
        cmbDepot.setSelectedItem(plc.getDepot());
        Sound sound = plc.getSound();
        // Cleared first so that a config without a sound does not still show the sound of a
        // previously displayed record.
        playSound.clearSound();
        playSound.setSound(sound);
        if (sound != null) {
            // The old file name is recorded only when a sound exists.
            playSound.setOldValueFileName(sound.getFileName());
        }
    }

    /**
     * Transfer the values from the screen to the object that is going to be
     * persisted.
     *
     * @param po the object that is going to be persisted.
     */
    protected void mapScreenToObject(PersistentObject po) {
        Workstation workstation = (Workstation) getParentObject();
        WorkstationPLCConfig plc = (WorkstationPLCConfig) po;
        // The workstation comes from the parent object, not the screen, because txtWorkstation is
        // display only.
        plc.setWorkstation(workstation);
        plc.setRelaisNumber(sfRelay.getIntValue());
        plc.setBusinessUnit((BusinessUnit) cmbBusinessUnit.getSelectedItem());
        plc.setDepot((Depot) cmbDepot.getSelectedItem());
        plc.setSound(playSound.getSound());
    }

    protected void initialize() {
        res = ABSResourceBundle.getBundle("StockroomShipping_Res");
        lblWorkstation = new javax.swing.JLabel();
        lblWorkstation.setText(res.getString("lblWorkstation"));
        lblWorkstation.setName("lblWorkstation");

        txtWorkstation = new JABSRedisplayField();
        txtWorkstation.setPreferredSize(ABSGridBagPanel.LONG_4_FIELD);
        txtWorkstation.setName("txtWorkstation");
        lblWorkstation.setLabelFor(txtWorkstation);

        lblRelayNumber = new javax.swing.JLabel();
        lblRelayNumber.setText(res.getString("lblRelayNumber"));
        lblRelayNumber.setName("lblRelayNumber");
        sfRelay = new JABSSpinField();
        // Relay numbers are limited to 1..99, and the field is required.
        sfRelay.setMinMaxValues(1, 99);
        sfRelay.setNotNull(true);
        sfRelay.setName("sfRelay");
        lblRelayNumber.setLabelFor(sfRelay);

        lblBusinessUnit = new javax.swing.JLabel();
        lblBusinessUnit.setText(res.getString("lblBusinessUnit"));
        lblBusinessUnit.setName("lblBusinessUnit");
        cmbBusinessUnit = BusinessUnitComboBox.createComboBox();
        // Without auto-selection the combo can stay empty. A null business unit or depot is then
        // stored as is.
        cmbBusinessUnit.setAutoSelectFirstRow(false);
        // Only business units that manage stock for the plant of the current business unit are
        // offered.
        cmbBusinessUnit.refreshBUsManagingStockForPlant(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
        cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_4_FIELD);
        cmbBusinessUnit.setName("cmbBusinessUnit");
        lblBusinessUnit.setLabelFor(cmbBusinessUnit);

        lblDepot = new javax.swing.JLabel();
        lblDepot.setText(res.getString("lblDepot"));
        lblDepot.setName("lblDepot");
        cmbDepot = DepotComboBox.createComboBox();
        cmbDepot.setAutoSelectFirstRow(false);
        // Depots are limited the same way, to the managed stock plant of the current business
        // unit.
        cmbDepot.populateWithDepotsForManagedStockPlant(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
        cmbDepot.setPreferredSize(ABSGridBagPanel.LONG_4_FIELD);
        cmbDepot.setName("cmbDepot");
        lblDepot.setLabelFor(cmbDepot);

        lblSound = new javax.swing.JLabel();
        lblSound.setText(res.getString("lblSound"));
        lblSound.setName("lblSound");
        playSound = new ABSPlaySoundField();
        playSound.setParentFrame(this);
        playSound.setName("playSound");
        lblSound.setLabelFor(playSound);
    }

    protected void jbInit() {
        initialize();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        // Each label shares its row with the field after it. The post-increment on the field moves
        // to the next row. The sound row is last, so it does not increment.
        int line = 1;
        gridBagPanel.addComponent(lblWorkstation, line, 1);
        gridBagPanel.addComponent(txtWorkstation, line++, 2, 1, 1);
        gridBagPanel.addComponent(lblRelayNumber, line, 1);
        gridBagPanel.addComponent(sfRelay, line++, 2);
        gridBagPanel.addComponent(lblBusinessUnit, line, 1);
        gridBagPanel.addComponent(cmbBusinessUnit, line++, 2, 1, 1);
        gridBagPanel.addComponent(lblDepot, line, 1);
        gridBagPanel.addComponent(cmbDepot, line++, 2, 1, 1);
        gridBagPanel.addComponent(lblSound, line, 1);
        gridBagPanel.addComponent(playSound, line, 2, 3, 1, 13, 1, new Insets(2, 0, 2, 0));

        setLayout(new BorderLayout());
        add(gridBagPanel, BorderLayout.CENTER);
    }

    public PersistentObject load(long oID) throws Exception {
        return ProxyAppServer.getInstance().getConfigurationMgr().genericLoad(oID, WorkstationPLCConfig.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getConfigurationMgr().updateWorkstationPLCConfig(
                (WorkstationPLCConfig) getCurrentObject());
    }

    public void create() throws Exception {
        WorkstationPLCConfig po = (WorkstationPLCConfig) getCurrentObject();
        // The server assigns the ID on add. It is written back so later updates and the ID check
        // in validateObject recognise this record.
        po.setID(ProxyAppServer.getInstance().getConfigurationMgr().addWorkstationPLCConfig(po));
    }

    public void remove() throws Exception {
    }

    /**
     * Overrides the default validation method
     *
     * @return boolean if the object is ready to be persisted
     */
    protected boolean validateObject() {
        // The duplicate check runs only when the base validation has passed.
        boolean result = super.validateObject();
        String errorMessage = "";
        if (result) {
            WorkstationPLCConfig currentPlc = (WorkstationPLCConfig) getCurrentObject();
            // first retrieve the table model and check if there is another similar object
            WorkstationPLCRelaisTable.JWorkstationPLCConfigDialog dialog =
                    (WorkstationPLCRelaisTable.JWorkstationPLCConfigDialog) getParentDataEntryForm();
            ArrayList<WorkstationPLCConfig> plcList = dialog.getTableModel().getDataArray();
            for (WorkstationPLCConfig plc : plcList) {
                // Rows are matched by ID, so editing a row does not conflict with its own entry in
                // the table.
                if (currentPlc.getID() == plc.getID()) {
                    // The same object, so it can't be a duplicate
                    continue;
                }
                //  result is true if the relay numbers differ and either the depots differ or
                // one of the depots is not specified (meaning all depots)
                result = currentPlc.getRelaisNumber() != plc.getRelaisNumber();
                // A relay number may appear only once, whatever the depot. With relay 3 on depot A
                // already listed, relay 3 on depot B is rejected, relay 4 on depot A is rejected,
                // and relay 4 with no depot is accepted.
                if (result) {
                    // Relay number unique => check depot, we can't have the same depot twice in the list
                    // we can if one of the depot is null, this means all the depots are selected
                    if (currentPlc.getDepot() != null && plc.getDepot() != null) {
                        // Depots are compared by ID, not by reference.
                        result = currentPlc.getDepot().getID() != plc.getDepot().getID();
                        if (!result) {
                            // the depots are the same
                            errorMessage = res.getString("msgThere_is_another_depot");
                        }
                    }
                } else {
                    errorMessage = res.getString("msgThere_is_another_relay");
                }
                // Stopping at the first conflict keeps errorMessage matched to that conflict.
                if (!result) {
                    // a conflict was found, so we can stop checking
                    break;
                }
            }
            // One message for the first conflict found. The caller only sees false.
            if (!result) {
                JOptionPane.showMessageDialog(this, errorMessage,
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            }
        }
        return result;
    }
}
