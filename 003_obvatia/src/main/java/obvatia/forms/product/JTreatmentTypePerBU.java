/*
 * Edits one TreatmentTypePerBU record, which ties a treatment type from the combo box to the
 * business unit given through setBusinessUnit and holds a register-by-default flag.
 * mapObjectToScreen and mapScreenToObject copy the record to and from the widgets, and load,
 * store, create and remove send it through the product manager from ProxyAppServer. jbInit builds
 * the widgets by calling initialize and then lays them out. setBusinessUnit must be called before
 * mapScreenToObject or create, because both read the businessUnit field. create also gives the new
 * record a sequence number one above the highest already stored for that business unit.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.product.TreatmentTypePerBU;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;

public class JTreatmentTypePerBU extends JABSPresentationObject {

    private ABSResourceBundle res;
    private JLabel lblBusinessUnit;
    private JABSRedisplayField txtBusinessUnit;
    private JLabel lblTreatmentType;
    private TreatmentTypeComboBox cmbTreatmentType;
    private JABSCheckBox cbRegisterByDefault;
    /**
     * Set only by setBusinessUnit. mapScreenToObject writes it into the record, and create filters
     * on its ID, so create needs it to be non-null.
     */
    private BusinessUnit businessUnit;

    public JTreatmentTypePerBU() {
        // Starts with an empty record so the form has a current object before anything is loaded.
        setCurrentObject(new TreatmentTypePerBU());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        TreatmentTypePerBU treatmenttypeperbu = (TreatmentTypePerBU) po;
        cmbTreatmentType.setSelectedItem(treatmenttypeperbu.getTreatmentType());
        // Set after the combo box, so the checkbox shows the record's own flag and not the type's
        // default that treatmentTypeSelected may copy in when the selection changes.
        cbRegisterByDefault.setSelected(treatmenttypeperbu.isRegisterByDefault());
        // the treatment type can't be changed in mode 2
        cmbTreatmentType.setEnabled(getMode() != 2);
    }

    protected void mapScreenToObject(PersistentObject po) {
        TreatmentTypePerBU treatmenttypeperbu = (TreatmentTypePerBU) po;
        // The business unit comes from the field, not from any widget, so a record created here
        // always gets the unit last passed to setBusinessUnit.
        treatmenttypeperbu.setBusinessUnit(businessUnit);
        treatmenttypeperbu.setTreatmentType((TreatmentType) cmbTreatmentType.getSelectedItem());
        treatmenttypeperbu.setRegisterByDefault(cbRegisterByDefault.isSelected());
    }

    /**
     * This method is used to load the specified object from the database.
     *
     * @param oID the ID of the object to load.
     */
    public PersistentObject load(long oID) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericLoad(oID, TreatmentTypePerBU.class);
    }

    /**
     * This method is used to store the object currently edited in the database
     * If an error occurs an Exception is thrown.
     */
    public void store() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
    }

    /**
     * This method is called to create the object currently edited in the
     * database
     */
    public void create() throws Exception {
        SelectionCriteria sc = new SelectionCriteria();
        // The business unit ID is passed as text, built by concatenating it with an empty string.
        sc.addCondition("businessunit_id", 1, "" + businessUnit.getID(), 9);
        ArrayList all = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, TreatmentTypePerBU.class);
        Iterator it = all.iterator();
        // The scan starts at 0, so a business unit with no records gives the new one sequence
        // number 1. With existing numbers 1, 2 and 5, max ends at 5 and the new record gets 6.
        short max = 0;
        while (it.hasNext()) {
            TreatmentTypePerBU ttbu = (TreatmentTypePerBU) it.next();
            if (ttbu.getSequenceNumber() > max) {
                max = ttbu.getSequenceNumber();
            }
        }
        TreatmentTypePerBU ttbu = (TreatmentTypePerBU) getCurrentObject();
        ++max;
        ttbu.setSequenceNumber(max);

        // genericCreate returns the new record's ID, which is written back so later store or
        // remove calls target the created row.
        ttbu.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(ttbu));
    }

    /**
     * This method is called to delete the object currently edited from the
     * database
     */
    public void remove() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(
                getCurrentObject().getID(), TreatmentTypePerBU.class);
    }

    /**
     * Runs on every action from the combo box and copies the chosen type's default registration
     * flag into the checkbox, replacing what the user had ticked. A null selection leaves the
     * checkbox as it is.
     */
    public void treatmentTypeSelected() {
        TreatmentType tt = (TreatmentType) cmbTreatmentType.getSelectedItem();
        if (tt != null) {
            cbRegisterByDefault.setSelected(tt.isRegisterByDefault());
        }
    }

    /**
     * Initialize the components.
     */
    protected void initialize() {

        // load the resource bundle
        res = ABSResourceBundle.getBundle("TreatmentTypesPerBU_Res");
        lblBusinessUnit = new JLabel();
        lblBusinessUnit.setText(res.getString("lblBusinessUnit_Text"));
        txtBusinessUnit = new JABSRedisplayField();
        txtBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblBusinessUnit.setLabelFor(txtBusinessUnit);

        lblTreatmentType = new JLabel();
        lblTreatmentType.setText(res.getString("lblTreatmentType_Text"));
        cmbTreatmentType = TreatmentTypeComboBox.createComboBox();
        cmbTreatmentType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbTreatmentType.refreshAllActive();
        cmbTreatmentType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                treatmentTypeSelected();
            }
        });
        lblTreatmentType.setLabelFor(cmbTreatmentType);

        cbRegisterByDefault = new JABSCheckBox();
        cbRegisterByDefault.setText(res.getString("cbRegisterByDefault_Text"));
        cbRegisterByDefault.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    }

    /**
     * Visually arrange the components.
     */
    protected void jbInit() {
        // The widgets are created here, immediately before they are placed in the layout below.
        this.initialize();

        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        int idx = 1;
        // idx counts grid rows, with column 1 for labels and column 2 for fields. The checkbox
        // takes row 3 without a label, because its own text describes it.
        gridBagPanel.addComponent(lblBusinessUnit, idx, 1);
        gridBagPanel.addComponent(txtBusinessUnit, idx, 2);

        gridBagPanel.addComponent(lblTreatmentType, ++idx, 1);
        gridBagPanel.addComponent(cmbTreatmentType, idx, 2);

        gridBagPanel.addComponent(cbRegisterByDefault, ++idx, 2);

        this.setLayout(new BorderLayout());
        this.add(gridBagPanel, BorderLayout.CENTER);
    }

    public void setBusinessUnit(BusinessUnit businessUnit) {
        this.businessUnit = businessUnit;
        // A null business unit is stored but leaves the display text unchanged.
        if (businessUnit != null) {
            txtBusinessUnit.setText(businessUnit.getCode(), businessUnit.getDescription());
        }
    }
}
