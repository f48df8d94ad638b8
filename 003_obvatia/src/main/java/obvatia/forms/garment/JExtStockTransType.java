/*
 * Shows one ExtStockTransType loaded by id through the garment manager. Only its active flag and
 * its descriptions can be changed; code, key code and factory description are shown read-only.
 * mapObjectToScreen fills the fields from the object, and mapScreenToObject writes back the active
 * flag, the grid's descriptions and the current-language description. store then passes the object
 * to the garment manager's updateExtStockTransType. Before saving, validateObject refuses to
 * deactivate a type that the garment manager reports as in use, and refuses an empty
 * current-language description.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ExtStockTransType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSDescriptionsGrid;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JExtStockTransType extends JABSPresentationObject {
    /**
     * Resource for diferent languages
     */
    private ABSResourceBundle res;

    /**
     * This is the object-code
     */
    private JLabel lblCode;

    private JABSStringTextField txtCode;

    /**
     * This is the description used in the Factory
     */
    private JLabel lblFactoryDescription;

    private JABSStringTextField txtFactoryDescription;

    /**
     * This is the description in the current language
     */
    private JLabel lblDescription;

    private JABSDescriptionField txtDescription;

    /**
     * This is the keycode for the object
     */
    private JLabel lblKeyCode;

    private JABSStringTextField txtKeyCode;

    /*
     * Label and JCheckBox on if the object is active
     */
    private JLabel lblActive;

    private JABSCheckBox cbActive;

    /**
     * Grid for managing the objects descriptions in other languages
     */
    protected JABSDescriptionsGrid descriptionsGrid;

    /**
     * Starts with a new object whose id is -1 until load supplies one.
     */
    public JExtStockTransType() {
        setCurrentObject(new ExtStockTransType(-1l));
    }

    public void create() throws Exception {
    }

    public PersistentObject load(long id) throws Exception {
        PersistentObject po = ProxyAppServer.getInstance().getGarmentMgr().getExtStockTransType(id);
        return po;
    }

    public void remove() throws Exception {
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getGarmentMgr().updateExtStockTransType((ExtStockTransType) getCurrentObject());
    }

    /**
     * Only the description field and the active check box are editable; the code, key code and
     * factory description fields are set not editable. The active box starts checked until an
     * object is mapped.
     */
    protected void initialize() {
        res = ABSResourceBundle.getBundle("ReasonCode_Res");

        lblCode = new JLabel();
        txtCode = new JABSStringTextField();
        txtCode.setNoOfChars(12);
        txtCode.setEditable(false);
        lblCode.setLabelFor(txtCode);
        lblCode.setText(res.getString("lblCode_Text"));

        lblKeyCode = new JLabel();
        txtKeyCode = new JABSStringTextField();
        txtKeyCode.setNoOfChars(12);
        txtKeyCode.setEditable(false);
        lblKeyCode.setLabelFor(txtKeyCode);
        lblKeyCode.setText(res.getString("lblKeyCode_Text"));

        lblFactoryDescription = new JLabel();
        txtFactoryDescription = new JABSStringTextField();
        txtFactoryDescription.setNoOfChars(40);
        txtFactoryDescription.setEditable(false);
        lblFactoryDescription.setLabelFor(txtFactoryDescription);
        lblFactoryDescription.setText(res.getString("lblFactoryDescription_Text"));

        lblDescription = new JLabel();
        txtDescription = new JABSDescriptionField();
        txtDescription.setNoOfChars(40);
        txtDescription.setEditable(true);
        txtDescription.setNotNull(false);
        lblDescription.setLabelFor(txtDescription);
        lblDescription.setText(res.getString("lblDescription_Text"));

        lblActive = new JLabel();
        cbActive = new JABSCheckBox();
        cbActive.setSelected(true);
        lblActive.setText(res.getString("lblActive_Text"));
        lblActive.setLabelFor(cbActive);

        descriptionsGrid = new JABSDescriptionsGrid();
        descriptionsGrid.setDescriptionLength(30);
    }

    protected void jbInit() {
        initialize();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

        gridBagPanel.addComponent(lblCode, 1, 1);
        gridBagPanel.addFilledComponent(txtCode, 1, 2, 2, 1, GridBagConstraints.HORIZONTAL);

        gridBagPanel.addComponent(lblKeyCode, 2, 1);
        gridBagPanel.addFilledComponent(txtKeyCode, 2, 2, 4, 1, GridBagConstraints.HORIZONTAL);

        gridBagPanel.addComponent(lblFactoryDescription, 3, 1);
        gridBagPanel.addFilledComponent(txtFactoryDescription, 3, 2, 4, 1, GridBagConstraints.HORIZONTAL);

        gridBagPanel.addComponent(lblDescription, 4, 1);
        gridBagPanel.addFilledComponent(txtDescription, 4, 2, 4, 1, GridBagConstraints.HORIZONTAL);

        // The active check box sits on the first row, after the code field, with its label to its
        // right.
        gridBagPanel.addComponent(cbActive, 1, 4);
        gridBagPanel.addComponent(lblActive, 1, 5);

        // The grid for other languages is laid out only when more than one language is configured,
        // but both mapping methods still fill and read it even when it is not shown.
        if (ABSSettings.getAllConfiguredLanguages().size() > 1)
            gridBagPanel.addFilledComponent(descriptionsGrid, 8, 1, 10, 7, GridBagConstraints.BOTH);

        setLayout(new BorderLayout());
        add(gridBagPanel, BorderLayout.CENTER);
    }

    protected void mapScreenToObject(PersistentObject po) {
        // A null object is ignored and nothing is written.
        if (po == null)
            return;
        ExtStockTransType st = (ExtStockTransType) po;

        st.setActive(cbActive.isSelected());
        // The grid's list is set first and the current-language field's description is added after
        // it, so the field's edit is applied last.
        st.setAllDescriptions(descriptionsGrid.getAllDescriptions());
        st.addDescription(txtDescription.getDescriptionObject());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        if (po == null)
            return;
        ExtStockTransType st = (ExtStockTransType) po;

        // Code, key code and factory description are only displayed; mapScreenToObject does not
        // read them back.
        txtCode.setText(st.getCode());
        txtKeyCode.setText(st.getKeycode());
        txtFactoryDescription.setText(st.getFactoryDescription());
        txtDescription.setDescriptionObject(st.getDescription(ABSSettings.getCurrentLanguage()));
        ArrayList foreignDesc = st.getAllDescriptions();
        cbActive.setSelected(st.isActive());
        descriptionsGrid.setAllDescriptions(foreignDesc);
    }

    /**
     * Perform additional validations for ReasonCode before saving changes to DB.
     * 
     * @return true: all validations passed, false: not all validations passed.
     */
    protected boolean validateObject() {

        if (!super.validateObject())
            return false;

        // With no object, -1 is passed to the in-use check.
        long objId = (getObject() == null) ? -1L : getObject().getID();

        /* A reason code that is still in use may not be made inactive */
        if (!cbActive.isSelected()) {
            // Asks the garment manager whether this id is still in use. If it is, the box is
            // checked again for the user and the save stops. Any exception from the call is passed
            // to ExceptionHandler and also stops the save.
            try {
                boolean b = ProxyAppServer.getInstance().getGarmentMgr().existReasonCode(objId);
                if (b) {
                    JOptionPane.showMessageDialog(this, res.getString("msg_Active"), res.getString("Error"),
                            JOptionPane.ERROR_MESSAGE);
                    cbActive.setSelected(true);
                    return false;
                }
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
                return false;
            }
        }

        // At least, Description field should be filled.
        if (txtDescription.getText().equals("")) {
            // This check runs after the in-use check, so when both would fail only the in-use
            // message is shown.
            JOptionPane.showMessageDialog(this, res.getString("msgDescription"), res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }
}
