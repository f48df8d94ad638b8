/*
 * Edits one business unit, kept as the current object. jbInit builds a grid of code, description,
 * plant, division, a servicing check box and the prefixes and lengths used to number documents,
 * with four tables in tabs below it. mapObjectToScreen fills the grid from the unit and then fills
 * the tables only when the unit has a stored ID, clearing them otherwise; mapScreenToObject copies
 * the grid fields back. create, load, store and remove each pass the current object or an ID to a
 * generic call of the plant manager, and create and store send only the current object.
 */
package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Division;
import obvatia.bl.plant.Plant;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * Maintenance screen for a business unit: code, description, plant, division and the numbering of its documents, with
 * its activities, its internal calculation, its pre-wash days and its special scans in tabs below.
 */
public class JBusinessUnit extends JABSPresentationObject {

    /**
     * Field initializers run only after the super constructor returns, so any code the super
     * constructor calls sees res as null until jbInit assigns it.
     */
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("BusinessUnit_Res");
    /**
     * These component fields have no initializers. An initializer, even "= null", would run after
     * the super constructor and would overwrite whatever had been set in them by then.
     */
    protected JABSStringTextField txtCode;
    protected JABSStringTextField txtDescription;
    protected PlantComboBox cmbPlant;
    protected DivisionComboBox cmbDivision;
    protected JABSCheckBox cbOrServicingBU;
    protected BusinessUnitActivitiesTable activitiesTable;
    protected BusinessUnitInternalCalcInfoTable internalCalcInfoTable;
    protected PreWashDaysDefinitionTable preWashDaysTable;
    protected BusinessUnitSpecialScansTable specialScansTable;
    protected JABSStringTextField txtPackNoteNumberPrefix;
    protected JABSSpinField spPackNoteNumberLength;
    protected JABSStringTextField txtWorkOrderNumberPrefix;
    protected JABSStringTextField txtPurchaseOrderNumberPrefix;
    protected JABSSpinField spPurchaseOrderNumberLength;
    protected JABSStringTextField txtPickListNumberPrefix;
    protected JABSSpinField spPickListNumberLength;

    public JBusinessUnit() {
        super();
        // A new, empty BusinessUnit becomes the current object, so the screen starts out in the
        // state of an unsaved unit.
        setCurrentObject(new BusinessUnit());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The ID returned by genericCreate is set on the current object, so later store and remove
        // calls address the record that was just created.
        po.setID(ProxyAppServer.getInstance().getPlantMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        // This returns the loaded unit without making it the current object.
        return ProxyAppServer.getInstance().getPlantMgr().genericLoad(id, BusinessUnit.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getPlantMgr().genericDelete(getCurrentObject().getID(), BusinessUnit.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getPlantMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        // Every grid field is written back. A combo with nothing selected gives a null plant or
        // division, and the spin fields give their int values.
        BusinessUnit o = (BusinessUnit) po;
        o.setCode(txtCode.getText());
        o.setDescription(txtDescription.getText());
        o.setPlant((Plant) cmbPlant.getSelectedItem());
        o.setDivision((Division) cmbDivision.getSelectedItem());
        o.setOrServicingBU(cbOrServicingBU.isSelected());
        o.setPackNoteNumberPrefix(txtPackNoteNumberPrefix.getText());
        o.setPackNoteNumberLength(spPackNoteNumberLength.getIntValue());
        o.setWorkOrderNumberPrefix(txtWorkOrderNumberPrefix.getText());
        o.setPurchaseOrderNumberPrefix(txtPurchaseOrderNumberPrefix.getText());
        o.setPurchaseOrderNumberLength(spPurchaseOrderNumberLength.getIntValue());
        o.setPickListNumberPrefix(txtPickListNumberPrefix.getText());
        o.setPickListNumberLength(spPickListNumberLength.getIntValue());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        BusinessUnit o = (BusinessUnit) po;
        txtCode.setText(o.getCode());
        txtDescription.setText(o.getDescription());
        // The combo is selected by the plant's ID, so the entry in the combo with that ID is
        // chosen; a unit with no plant clears the selection.
        if (o.getPlant() != null) {
            cmbPlant.setSelectedItemByID(o.getPlant().getID());
        } else {
            cmbPlant.setSelectedItem(null);
        }
        if (o.getDivision() != null) {
            cmbDivision.setSelectedItemByID(o.getDivision().getID());
        } else {
            cmbDivision.setSelectedItem(null);
        }
        cbOrServicingBU.setSelected(o.isOrServicingBU());
        txtPackNoteNumberPrefix.setText(o.getPackNoteNumberPrefix());
        spPackNoteNumberLength.setIntValue(o.getPackNoteNumberLength());
        txtWorkOrderNumberPrefix.setText(o.getWorkOrderNumberPrefix());
        txtPurchaseOrderNumberPrefix.setText(o.getPurchaseOrderNumberPrefix());
        spPurchaseOrderNumberLength.setIntValue(o.getPurchaseOrderNumberLength());
        txtPickListNumberPrefix.setText(o.getPickListNumberPrefix());
        spPickListNumberLength.setIntValue(o.getPickListNumberLength());
        // The pre-wash table is handed the unit before either branch below, so the unit is set
        // whether that table is then populated or cleared.
        preWashDaysTable.setBu(o);
        // An ID above 0 means the unit is stored, for example after create has set it. For a new
        // unit all four tables are cleared, so no rows are left over from a unit shown earlier.
        // Only the activities table is filled from the object's own list; the other three populate
        // themselves.
        if (o.getID() > 0) {
            activitiesTable.populate(o.getAllActivities());
            internalCalcInfoTable.populate();
            preWashDaysTable.populate();
            specialScansTable.populate();
        } else {
            activitiesTable.clearTable();
            internalCalcInfoTable.clearTable();
            preWashDaysTable.clearTable();
            specialScansTable.clearTable();
        }
    }

    public JComponent getFocusedComponent(int mode) {
        // Focus goes to the code field in every mode.
        return txtCode;
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("BusinessUnit_Res");
        txtCode = new JABSStringTextField();
        // The code is required and takes up to 12 characters, while the description is optional
        // and takes up to 40.
        txtCode.setNotNull(true);
        txtCode.setNoOfChars(12);
        txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtDescription = new JABSStringTextField();
        txtDescription.setNotNull(false);
        txtDescription.setNoOfChars(40);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbPlant = PlantComboBox.createComboBox(false);
        cmbPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbDivision = DivisionComboBox.createComboBox();
        cmbDivision.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cbOrServicingBU = new JABSCheckBox();
        cbOrServicingBU.setText(res.getString("cbOrServicingBU"));
        // Each prefix field is optional and takes up to 10 characters; the spin fields keep their
        // defaults.
        txtPackNoteNumberPrefix = new JABSStringTextField();
        txtPackNoteNumberPrefix.setNotNull(false);
        txtPackNoteNumberPrefix.setNoOfChars(10);
        txtPackNoteNumberPrefix.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        spPackNoteNumberLength = new JABSSpinField();
        txtWorkOrderNumberPrefix = new JABSStringTextField();
        txtWorkOrderNumberPrefix.setNotNull(false);
        txtWorkOrderNumberPrefix.setNoOfChars(10);
        txtWorkOrderNumberPrefix.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtPurchaseOrderNumberPrefix = new JABSStringTextField();
        txtPurchaseOrderNumberPrefix.setNotNull(false);
        txtPurchaseOrderNumberPrefix.setNoOfChars(10);
        txtPurchaseOrderNumberPrefix.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        spPurchaseOrderNumberLength = new JABSSpinField();
        txtPickListNumberPrefix = new JABSStringTextField();
        txtPickListNumberPrefix.setNotNull(false);
        txtPickListNumberPrefix.setNoOfChars(10);
        txtPickListNumberPrefix.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        spPickListNumberLength = new JABSSpinField();

        // The grid uses rows 1 to 12, with labels in column 1 and fields in column 2. The check
        // box sits in column 2 of row 5 without a label, since it carries its own text.
        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(new JLabel(res.getString("lblBU_Text")), 1, 1);
        panel.addComponent(txtCode, 1, 2);
        panel.addComponent(new JLabel(res.getString("lblDescription")), 2, 1);
        panel.addComponent(txtDescription, 2, 2);
        panel.addComponent(new JLabel(res.getString("lblPlant")), 3, 1);
        panel.addComponent(cmbPlant, 3, 2);
        panel.addComponent(new JLabel(res.getString("lblDivision")), 4, 1);
        panel.addComponent(cmbDivision, 4, 2);
        panel.addComponent(cbOrServicingBU, 5, 2);
        panel.addComponent(new JLabel(res.getString("lblPackNoteNumberPrefix")), 6, 1);
        panel.addComponent(txtPackNoteNumberPrefix, 6, 2);
        panel.addComponent(new JLabel(res.getString("lblPackNoteNumberLength")), 7, 1);
        panel.addComponent(spPackNoteNumberLength, 7, 2);
        panel.addComponent(new JLabel(res.getString("lblWorkOrderNumberPrefix")), 8, 1);
        panel.addComponent(txtWorkOrderNumberPrefix, 8, 2);
        panel.addComponent(new JLabel(res.getString("lblPurchaseOrderNumberPrefix")), 9, 1);
        panel.addComponent(txtPurchaseOrderNumberPrefix, 9, 2);
        panel.addComponent(new JLabel(res.getString("lblPurchaseOrderNumberLength")), 10, 1);
        panel.addComponent(spPurchaseOrderNumberLength, 10, 2);
        panel.addComponent(new JLabel(res.getString("lblPickListNumberPrefix")), 11, 1);
        panel.addComponent(txtPickListNumberPrefix, 11, 2);
        panel.addComponent(new JLabel(res.getString("lblPickListNumberLength")), 12, 1);
        panel.addComponent(spPickListNumberLength, 12, 2);
        // Each table is given this screen as its parent.
        activitiesTable = new BusinessUnitActivitiesTable(this);
        internalCalcInfoTable = new BusinessUnitInternalCalcInfoTable(this);
        preWashDaysTable = new PreWashDaysDefinitionTable(this);
        specialScansTable = new BusinessUnitSpecialScansTable(this);
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(res.getString("titleActivities"), activitiesTable);
        tabs.addTab(res.getString("lblInternalCalculationSpecification"), internalCalcInfoTable);
        tabs.addTab(res.getString("titlePreWash"), preWashDaysTable);
        tabs.addTab(res.getString("titleSpecialScans"), specialScansTable);
        // The grid sits at the top, and the tabs fill the remaining space.
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        add(tabs, BorderLayout.CENTER);
    }
}
