package obvatia.forms.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.ors.Sterilizer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.applicationaccess.WorkstationComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

//The "Business Unit" field is shown only when the MMM Sterilizer module is active
public class JSterilizer extends JABSPresentationObject {

    //localisation
    private ABSResourceBundle res;

    protected JPanel panelMain;

    protected JLabel lblCode;
    protected JABSStringTextField txtCode;
    protected JLabel lblDescription;
    protected JABSDescriptionField txtDescription;
    protected JABSCheckBox cbActive;
    protected SterilizerProcessesTable sterilizerProcessesTable;

    //MMM Sterilizer
    protected JLabel lblBusinessUnit;
    protected BusinessUnitComboBox cmbBusinessUnit;
    protected JABSFaddingLabel lblBU;

    //Controls to enable adding Workstation for scanning purposes
    protected JLabel lblWorkstation;
    protected JABSFaddingLabel lblScannerNetwork;
    protected WorkstationComboBox cmbWorkstation;
    private boolean hasMMMSterilizer;
    private boolean isSMG;

    //To enable corrective changes on Plant combobox
    //Plant field--when set triggers a new refresh of data for other combos on this form
    //Therefore need to keep track of it
    private long prevPlantID;

    public JSterilizer() {
        setCurrentObject(new Sterilizer());
    }
    
    /**
     * Method to create a record of this type
     *
     * @throws Exception
     */
    @Override
    public void create() throws Exception {

        PersistentObject po = getCurrentObject();

        // normal case
        po.setID(ProxyAppServer.getInstance().getOrsMgr().genericCreate(po));

    }

    /**
     * Method to load a record of this type
     *
     * @throws Exception
     */
    @Override
    public PersistentObject load(long id) throws Exception {

        // normal case

        PersistentObject po = ProxyAppServer.getInstance().getOrsMgr().genericLoad(id, Sterilizer.class);
        return po;
    }

    /**
     * Method to remove a record of this type
     *
     * @throws Exception
     */
    @Override
    public void remove() throws Exception {
        ProxyAppServer.getInstance().getOrsMgr().genericDelete(getCurrentObject().getID(), Sterilizer.class);
    }

    /**
     * Method to update a record of this type
     *
     * @throws Exception
     */
    @Override
    public void store() throws Exception {
        ProxyAppServer.getInstance().getOrsMgr().genericUpdate(getCurrentObject());
    }

    /**
     * Method to map the screen values to the object
     */
    @Override
    protected void mapScreenToObject(PersistentObject po) {
        Sterilizer c = (Sterilizer) po;
        // The cast above runs first; a null input still returns here without changes.
        if (po == null) return;
        c.setCode(this.txtCode.getText());
        c.setDescription(this.txtDescription.getText());
        c.setActive(this.cbActive.isSelected());
        // Process rows are taken from the table model as they stand, including unsaved edits.
        c.setAllSterilizerProcesses(sterilizerProcessesTable.getTableModel().getDataArray());

        //MMM Sterilizer
        if (hasMMMSterilizer) {
            c.setBusinessUnit((BusinessUnit) cmbBusinessUnit.getSelectedItem());
        }

        //Workstation
        if (isSMG) {
            c.setWorkstation((Workstation) cmbWorkstation.getSelectedItem());
        }

    }

    /**
     * Method to map object db data to the screen
     */
    @Override
    protected void mapObjectToScreen(PersistentObject po) {

        if (po == null) return;

        Sterilizer c = (Sterilizer) po;
        this.txtCode.setText(c.getCode());
        this.txtDescription.setText(c.getDescription());
        this.cbActive.setSelected(c.isActive());
        sterilizerProcessesTable.populate(c.getAllSterilizerProcesses());

        // New records without a plant take the plant of the current business unit; this fills the
        // object itself, not only the screen.
        if (getMode() == 1 && c.getPlant() == null) {
            c.setPlant(ABSSettings.getCurrentBusinessUnit().getPlant());
        }

        // Dependent combos are rebuilt only when the plant differs from the last one shown, so
        // moving between records of the same plant keeps the loaded lists.
        if (c.getPlant() != null && c.getPlant().getID() != prevPlantID) {
            //plant selection has been changed! Rebuild the dependent combos
            //populate workstations only if SMG is using this library
            if (isSMG) {
                SelectionCriteria sc1 = new SelectionCriteria();
                // Workstation choices are limited to the sterilizer's plant.
                sc1.addCondition("plantID",1,Long.valueOf(c.getPlant().getID()),9);
            	this.cmbWorkstation.refreshForCGP(sc1);
            }

            //populate Business Units only if Module 'MMM Sterilizer' is allowed
            if (hasMMMSterilizer) {
                SelectionCriteria sc = new SelectionCriteria();
                // The business unit list is filtered by plant and the ORServicingBU condition;
                // "combo" and "ORServicingBU" are passed with a single space as their value.
                sc.addCondition("combo", 1, " ", 9);
                sc.addCondition("plantID", 1, Long.valueOf(c.getPlant().getID()), 9);
                sc.addCondition("ORServicingBU", 1, " ", 9);
                cmbBusinessUnit.refresh(sc);
            }
        }

        //Workstation comboBox selection
        //populate only if SMG
        if (isSMG) {
            // Selection happens after any refresh above so the item can exist in the new list.
            cmbWorkstation.setSelectedItem(c.getWorkstation());
        }

        //Business Unit comboBox selection
        //populate only if 'MMM Sterilizer' is active
        if (hasMMMSterilizer) {
            cmbBusinessUnit.setSelectedItem(c.getBusinessUnit());
        }

        //keep track of to know when a plant changed event occurs!
        if (c.getPlant() != null) {
            // Stored for the plant comparison on the next mapping; -1 forces a rebuild when the
            // next object has a plant.
            prevPlantID = c.getPlant().getID();
        } else {
            prevPlantID = -1;
        }

    }

    @Override
    protected boolean validateObject() {

        if (!super.validateObject()) {
            return false;
        }

        return true;
    }

    /**
     * @see JABSPresentationObject#getFocusedComponent(int)
     */
    @Override
    public JComponent getFocusedComponent(int mode) {
        switch (mode) {
            // In mode 2 the code field is not focused first; focus goes to the description.
            case 2:
                return this.txtDescription;
            default:
                return this.txtCode;
        }
    }

    protected void initialize() {
        res = ABSResourceBundle.getBundle("Sterilizer_Res");

        //MMM Sterilizer module and customer check
        try {
            // Both flags stay false if this lookup throws, since the error is only logged; the
            // business unit and workstation controls are then neither built nor shown.
            hasMMMSterilizer = ProxyAppServer.getInstance().
                hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MMMSTERILIZER");
            // Compares the company short name with the SMG customer code, ignoring case.
            isSMG = CustomerCode.SMG.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName());
        }
        catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }

        this.lblCode = new JLabel();
        this.lblCode.setText(res.getString("lblCode"));
        txtCode = new JABSStringTextField();
        txtCode.setNotNull(true);
        // Code is at most 6 characters and forced to upper case.
        txtCode.setNoOfChars(6);
        txtCode.setUppercase(true);
        txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        this.lblCode.setLabelFor(txtCode);

        this.lblDescription = new JLabel();
        this.lblDescription.setText(res.getString("lblDescription"));
        txtDescription = new JABSDescriptionField();
        txtDescription.setNoOfChars(30);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        this.lblDescription.setLabelFor(txtDescription);

        cbActive = new JABSCheckBox();
        cbActive.setText(res.getString("lblActive"));

        // Controls are created only when the module is active; every use of them elsewhere checks
        // the same flag, because they are null otherwise.
        if (hasMMMSterilizer) {
            //MMM Sterilizer
            this.lblBusinessUnit = new JLabel();
            this.lblBusinessUnit.setText(res.getString("lblBusinessUnit_Text"));
            cmbBusinessUnit = new BusinessUnitComboBox();
            cmbBusinessUnit.setNotNull(true);
            cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            this.lblBusinessUnit.setLabelFor(cmbBusinessUnit);

            this.lblBU = new JABSFaddingLabel();
            this.lblBU.setText(res.getString("lblBU_Text"));
        }

        if (isSMG) {
            //Workstation
            lblWorkstation = new JLabel();
            lblWorkstation.setText(res.getString("lblWorkstation_Text"));
            cmbWorkstation = WorkstationComboBox.createComboBox();
            cmbWorkstation.setNotNull(true);
            cmbWorkstation.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            lblWorkstation.setLabelFor(cmbWorkstation);

            lblScannerNetwork = new JABSFaddingLabel();
            lblScannerNetwork.setText(res.getString("lblScannerNetwork_Text"));
        }

    }

    @Override
    protected void jbInit() {

        initialize();

        ABSGridBagPanel mainPanel = new ABSGridBagPanel();
        // The processes table is created here, not in initialize(), and must exist before any
        // mapping runs.
        sterilizerProcessesTable = new SterilizerProcessesTable(this);

        int index = 1;

        //Header information
        mainPanel.addComponent(lblCode, index, 1);
        mainPanel.addComponent(txtCode, index, 2);
        mainPanel.addComponent(cbActive, index++, 3);
        mainPanel.addComponent(lblDescription, index, 1, 1, 1);
        mainPanel.addComponent(txtDescription, index++, 2, 2, 1);
        // Row index only increases for sections that are shown, so the processes table moves up
        // when either section is hidden.
        if (hasMMMSterilizer) {
            //MMMSterilizer information
            mainPanel.addFilledComponent(lblBU, index++, 1, 3, 1, 2);
            mainPanel.addComponent(lblBusinessUnit, index, 1, 1, 1);
            mainPanel.addComponent(cmbBusinessUnit, index++, 2, 2, 1);
        }
        if (isSMG) {
            //Workstation Information
            mainPanel.addFilledComponent(lblScannerNetwork, index++, 1, 3, 1, 2);
            mainPanel.addComponent(lblWorkstation, index, 1, 1, 1);
            mainPanel.addComponent(cmbWorkstation, index++, 2, 2, 1);
        }
        mainPanel.addFilledComponent(sterilizerProcessesTable, index++, 1, 3, 3, 1);

        this.setLayout(new BorderLayout());
        this.add(mainPanel, BorderLayout.CENTER);
    }
}
