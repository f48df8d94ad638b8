/*
 * Swing maintenance form for a Modification record: it builds the input fields, copies values
 * between the screen and the current Modification, and sends create, load, update and delete calls
 * to the product manager on the application server. jbInit must run first: it reads the module
 * licences, then calls initialize to build the components, then lays them out. The licence flags
 * decide which components exist and which rows appear, and the mapping methods check the same flag
 * before touching the optional components. validateObject adds a server-side check before a
 * changed stock flag can be saved in mode 2.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;
import obvatia.bl.product.Modification;
import obvatia.bl.scan.RepairType;
import obvatia.forms.garment.FlagComboBox;
import obvatia.forms.scan.RepairTypeComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSDescriptionsGrid;
import obvatia.swing.JABSLegacyCodeTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Maintenance for Modification
 */
public class JModification
    extends JABSPresentationObject {

    /**
     * Loaded in initialize before RBExecutedBy is built, because that model reads its option texts
     * from this bundle.
     */
    ABSResourceBundle res;
    protected JABSStringTextField txtCode;
    protected JLabel lblCode;
    protected JABSDescriptionField txtDescription;
    protected JLabel lblDescription;
    protected JLabel lblLegacyCode;
    protected JABSStringTextField txtLegacyCode;
    protected JABSCheckBox cbStockedTogether;
    protected JABSCheckBox cbUseInWebApplication;
    protected JABSDescriptionsGrid descriptionsGrid;
    /**
     * Server setting LEGACY_CODE; 1 hides the legacy code field and 2 makes it read-only. Falls
     * back to 1 when the lookup throws a NullPointerException.
     */
    int settingLegacyCode;
    /**
     * True only when the plant of the current business unit has the BKLINTERNET module; decides
     * whether the web application checkbox is laid out.
     */
    protected boolean isBKLInternetLicence;
    /**
     * Set from the VARIABLESERVICES module before initialize runs. The repair type and unconfirmed
     * flag components exist only when it is true, so every use of them is guarded by this flag.
     */
    private boolean hasVariableServices;
    private JABSCheckBox cbRepairTypeLOG;
    private RepairTypeComboBox cmbRepairTypeLOG;
    private JABSCheckBox cbRepairTypeCOG;
    private RepairTypeComboBox cmbRepairTypeCOG;
    private JABSCheckBox cbFlagForUnconfirmed;
    private FlagComboBox cmbFlagForUnconfirmed;

    private JLabel lblExecutedBy;
    private ABSRBBtnGroup rbExecutedBy;

    private JLabel lblDateInactive;
    private JABSDateField dfDateInactive;

    public JModification() {
        // Starts with an empty Modification so the screen always has an object to map into.
        setCurrentObject(new Modification());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The server returns the new ID, which is written back so later store and remove calls
        // address the created record.
        long id = ProxyAppServer.getInstance().getProductMgr().genericCreate(po);
        po.setID(id);
    }

    public PersistentObject load(long id) throws Exception {
        // Returns the loaded object without making it the current object.
        PersistentObject po = ProxyAppServer.getInstance().getProductMgr().
            genericLoad(id, Modification.class);
        return po;
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(),
            Modification.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        Modification modification = (Modification)po;
        modification.setCode(txtCode.getText());
        // The grid holds only foreign-language descriptions, so the whole list is set first and
        // the current-language description from the single field is then added to it.
        modification.setAllDescriptions(descriptionsGrid.getAllDescriptions());
        modification.addDescription(txtDescription.getDescriptionObject());
        modification.setLegacyModificationCode(txtLegacyCode.getText());
        modification.setStockWithStandardSize(cbStockedTogether.isSelected());
        modification.setUseInWebApplication(cbUseInWebApplication.isSelected());

        modification.setExecutedBy(rbExecutedBy.getSelectedValue());
        // An empty date field is saved as the application's maximum date rather than null.
        modification.setDateInactive(dfDateInactive.getSQLDate() != null ? dfDateInactive.getSQLDate() :
                                     ABSUtil.getABSMaxDate());

        // When the module is absent these components are null and the object's repair types and
        // flag are left as they are.
        if (hasVariableServices) {
            modification.setRepairType((RepairType)cmbRepairTypeLOG.getSelectedItem());
            modification.setRepairTypeCOG((RepairType)cmbRepairTypeCOG.getSelectedItem());
            modification.setUnconfirmedFlag((Flag)cmbFlagForUnconfirmed.getSelectedItem());
        }
    }

    /**
     * settingLegacyCode = 2 --> make read only
     */
    protected void mapObjectToScreen(PersistentObject po) {
        Modification modification = (Modification)po;
        txtCode.setText(modification.getCode());
        txtDescription.setDescriptionObject(modification.getDescription(ABSSettings.
            getCurrentLanguage()));
        ArrayList foreignDesc = (ArrayList)modification.
            getForeignDescriptions(ABSSettings.getCurrentLanguage());
        descriptionsGrid.setAllDescriptions(foreignDesc);
        // Read-only mode is applied here on each load; nothing shown turns the field back on.
        if (settingLegacyCode == 2) {
            txtLegacyCode.setEnabled(false);
        }
        txtLegacyCode.setText(modification.getLegacyModificationCode());
        cbStockedTogether.setSelected(modification.isStockWithStandardSize());
        cbUseInWebApplication.setSelected(modification.isUseInWebApplication());

        if (hasVariableServices) {
            // Each checkbox is ticked when the object has a value, then its helper enables the
            // combo and makes it required to match. The helper is called directly instead of
            // through the checkbox listener, because the listener would also clear the combo, and
            // the stored value is selected only after that.
            cbRepairTypeLOG.setSelected(modification.getRepairType() != null);
            actionRepairTypeLogSelected();
            cmbRepairTypeLOG.setSelectedItem(modification.getRepairType());

            cbRepairTypeCOG.setSelected(modification.getRepairTypeCOG() != null);
            actionRepairTypeCogSelected();
            cmbRepairTypeCOG.setSelectedItem(modification.getRepairTypeCOG());

            cbFlagForUnconfirmed.setSelected(modification.getUnconfirmedFlag() != null);
            actionFlagSelected();
            cmbFlagForUnconfirmed.setSelectedItem(modification.getUnconfirmedFlag());
        }

        // In mode 1 the object's values are ignored: executed-by gets 0, which is neither option
        // value 1 nor 2 of RBExecutedBy, and the inactive date gets the maximum date.
        if (getMode() == 1) {
            rbExecutedBy.setSelectedValue(0);
            dfDateInactive.setDate(ABSUtil.getABSMaxDate());
        }
        else {
            rbExecutedBy.setSelectedValue(modification.getExecutedBy());
            dfDateInactive.setDate(modification.getDateInactive());
        }
    }

    public JComponent getFocusedComponent(int mode) {
        // Mode 2 puts focus on the description, since the code is shown then too; every other mode
        // starts on the code field.
        switch (mode) {
            case 2:
                return txtDescription;
            default:
                return txtCode;
        }
    }

    private void actionRepairTypeLogSelected() {
        // An unticked checkbox disables the combo and drops its not-null rule, so an empty repair
        // type passes validation; mapScreenToObject then stores null.
        cmbRepairTypeLOG.setEnabled(cbRepairTypeLOG.isSelected());
        cmbRepairTypeLOG.setNotNull(cbRepairTypeLOG.isSelected());
    }

    private void actionRepairTypeCogSelected() {
        cmbRepairTypeCOG.setEnabled(cbRepairTypeCOG.isSelected());
        cmbRepairTypeCOG.setNotNull(cbRepairTypeCOG.isSelected());
    }

    private void actionFlagSelected() {
        cmbFlagForUnconfirmed.setEnabled(cbFlagForUnconfirmed.isSelected());
        cmbFlagForUnconfirmed.setNotNull(cbFlagForUnconfirmed.isSelected());
    }

    protected void initialize() {
        try {
            // Must run before the legacy code components are built, because their visibility
            // depends on this value.
            settingLegacyCode = ProxyAppServer.getInstance().getIntegerSettingValue("LEGACY_CODE");
        }
        catch (NullPointerException e) {
            settingLegacyCode = 1;
        }

        res = ABSResourceBundle.getBundle("Modification_Res");

        txtCode = new JABSStringTextField();
        txtCode.setNoOfChars(10);
        txtCode.setNotNull(true);
        txtCode.setUppercase(true);
        txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        lblCode = new JLabel();
        lblCode.setText(res.getString("lblCode_Text"));
        lblCode.setLabelFor(txtCode);

        lblDescription = new JLabel();
        lblDescription.setText(res.getString("lblDescription_Text"));
        txtDescription = new JABSDescriptionField();
        txtDescription.setNoOfChars(40);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblDescription.setLabelFor(txtDescription);

        lblLegacyCode = new JLabel();
        lblLegacyCode.setText(res.getString("lblLegacyCode_Text"));
        lblLegacyCode.setAlignmentX(3.0F);
        txtLegacyCode = new JABSLegacyCodeTextField(lblLegacyCode);
        // settingLegacyCode = 1 --> do not display
        if (settingLegacyCode == 1) {
            lblLegacyCode.setVisible(false);
            txtLegacyCode.setVisible(false);
        }

        cbStockedTogether = new JABSCheckBox();
        cbStockedTogether.setText(res.getString("cbStockedTogether_Text"));
        cbUseInWebApplication = new JABSCheckBox();
        cbUseInWebApplication.setText(res.getString("cbUseInWebApplication"));

        // Relies on jbInit having set hasVariableServices before calling this method; otherwise
        // these fields stay null.
        if (hasVariableServices) {
            cbRepairTypeLOG = new JABSCheckBox();
            cbRepairTypeLOG.setText(res.getString("cbRepairTypeLOG"));
            // A click by the user clears the combo before enabling or disabling it, so toggling
            // the checkbox off and on always starts from an empty choice.
            cbRepairTypeLOG.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cmbRepairTypeLOG.setSelectedItem(null);
                    actionRepairTypeLogSelected();
                }
            });
            cmbRepairTypeLOG = RepairTypeComboBox.createComboBox(1);
            cmbRepairTypeLOG.setNotNull(true);
            cmbRepairTypeLOG.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

            cbRepairTypeCOG = new JABSCheckBox();
            cbRepairTypeCOG.setText(res.getString("cbRepairTypeCOG"));
            cbRepairTypeCOG.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cmbRepairTypeCOG.setSelectedItem(null);
                    actionRepairTypeCogSelected();
                }
            });
            cmbRepairTypeCOG = RepairTypeComboBox.createComboBox(2);
            cmbRepairTypeCOG.setNotNull(true);
            cmbRepairTypeCOG.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

            cbFlagForUnconfirmed = new JABSCheckBox();
            cbFlagForUnconfirmed.setText(res.getString("cbFlagForUnconfirmed"));
            cbFlagForUnconfirmed.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cmbFlagForUnconfirmed.setSelectedItem(null);
                    actionFlagSelected();
                }
            });
            cmbFlagForUnconfirmed = FlagComboBox.createComboBox();
            cmbFlagForUnconfirmed.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbFlagForUnconfirmed.setExcludeNoSelectableAF(true);
            cmbFlagForUnconfirmed.refresh(1);
        }

        lblExecutedBy = new JLabel();
        lblExecutedBy.setText(res.getString("lblExecutedBy"));
        // Built here, after res is loaded, because the model's constructor reads its texts from
        // the bundle.
        rbExecutedBy = new RBExecutedBy().createABSRBBtnGroup();
        lblExecutedBy.setLabelFor(rbExecutedBy);

        lblDateInactive = new JLabel();
        lblDateInactive.setText(res.getString("dfDateInactive"));
        dfDateInactive = new JABSDateField();
        lblDateInactive.setLabelFor(dfDateInactive);

        descriptionsGrid = new JABSDescriptionsGrid();

    }

    protected void jbInit() {

        // A failed lookup counts as no licence and the error is reported; the form is still built.
        try {
            isBKLInternetLicence = ProxyAppServer.getInstance().hasModule(ABSSettings.
                getCurrentBusinessUnit().getPlant().getCode(), "BKLINTERNET");
        }
        catch (Exception e) {
            isBKLInternetLicence = false;
            ExceptionHandler.handle(e);
        }

        try {
            // On failure the flag keeps its default of false, so the optional components are
            // neither built nor used.
            hasVariableServices = ProxyAppServer.getInstance().hasModule(ABSSettings.
                getCurrentBusinessUnit().getPlant().getCode(), "VARIABLESERVICES");
        }
        catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        // Component creation has to follow the two licence lookups, since both flags shape what
        // initialize builds.
        initialize();

        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        gridBagPanel.addComponent(lblCode, 1, 1);
        gridBagPanel.addComponent(txtCode, 1, 2, 1, 1);
        gridBagPanel.addComponent(lblLegacyCode, 1, 3, 1, 1);
        gridBagPanel.addComponent(txtLegacyCode, 1, 4, 1, 1);
        gridBagPanel.addComponent(lblDescription, 2, 1);
        gridBagPanel.addFilledComponent(txtDescription, 2, 2, 3, 1,
                                        GridBagConstraints.HORIZONTAL);
        gridBagPanel.addComponent(cbStockedTogether, 3, 2, 2, 1);

        // Rows from 4 on depend on the licences. With neither module, executed-by is row 4, date
        // row 6 and the descriptions grid row 8; with both, the web checkbox is row 4, the three
        // combos rows 5 to 7, executed-by row 8, date row 10 and grid row 12.
        int line = 4;
        if (isBKLInternetLicence) {
            gridBagPanel.addComponent(cbUseInWebApplication, line++, 2, 1, 1);
        }
        if (hasVariableServices) {
            gridBagPanel.addComponent(cbRepairTypeLOG, line, 2, 1, 1);
            // Each combo spans columns 3 and 4 beside its checkbox in column 2, and line advances
            // only after the combo so both share one row.
            gridBagPanel.addFilledComponent(cmbRepairTypeLOG, line++, 3, 2, 1, GridBagConstraints.HORIZONTAL);
            gridBagPanel.addComponent(cbRepairTypeCOG, line, 2, 1, 1);
            gridBagPanel.addFilledComponent(cmbRepairTypeCOG, line++, 3, 2, 1, GridBagConstraints.HORIZONTAL);
            gridBagPanel.addComponent(cbFlagForUnconfirmed, line, 2, 1, 1);
            gridBagPanel.addFilledComponent(cmbFlagForUnconfirmed, line++, 3, 2, 1, GridBagConstraints.HORIZONTAL);
        }

        gridBagPanel.addComponent(lblExecutedBy, line, 1);
        gridBagPanel.addComponent(rbExecutedBy.getRBButton(1), line, 2, 1, 1);
        gridBagPanel.addComponent(rbExecutedBy.getRBButton(2), line++, 3, 1, 1);

        // Leaves an empty row between the executed-by buttons and the inactive date.
        line++;
        gridBagPanel.addComponent(lblDateInactive, line, 1);
        gridBagPanel.addComponent(dfDateInactive, line, 2);
        line++;

        // With the increment above, this leaves one more empty row before the descriptions grid.
        line++;
        // The grid is shown only when more than one language is configured, but the mapping
        // methods still read and fill it either way.
        if (ABSSettings.getAllConfiguredLanguages().size() > 1) {
            gridBagPanel.addFilledComponent(descriptionsGrid, line++, 1, 4, 7, GridBagConstraints.BOTH);
        }

        setLayout(new BorderLayout());
        add(gridBagPanel, BorderLayout.CENTER);

    }

    /**
     * Option model for the executed-by radio buttons: value 1 uses the text of rbInternal and
     * value 2 the text of rbExternal.
     */
    private class RBExecutedBy
        extends ABSRBBtnGroupModel {
        public RBExecutedBy() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("rbInternal");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbExternal");
        }
    }

    @Override
    protected boolean validateObject() {

        if (!super.validateObject()) {
            return false;
        }

        // Only mode 2 runs the stock flag check; other modes pass once the base validation passes.
        if (getMode() == 2) {
            try {
                long id = ((Modification)currentObject).getID();
                boolean oldFlag = ((Modification)currentObject).isStockWithStandardSize();
                // When the checkbox still equals the stored flag, no server call is needed.
                if (oldFlag == cbStockedTogether.isSelected()) {
                    return true;
                }
                // The server decides from the record ID and the stored flag whether the flag may
                // be changed.
                boolean canChange = ProxyAppServer.getInstance().getProductMgr()
                    .canChangeStockWithStandardSizeFlag(id, oldFlag);
                if (canChange) {
                    return true;
                }
                // The first part of the message depends on the direction of the change, and the
                // same closing text is appended for both directions.
                String message = oldFlag ?
                    res.getString("msgStockFlag1") :
                    res.getString("msgStockFlag2");
                message += " " + res.getString("msgStockFlag3");
                JOptionPane.showMessageDialog(this, message, res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
            catch (Exception ex) {
                // If the server check throws, the error is shown and the save is blocked.
                ExceptionHandler.handleWithDialog(ex, "");
                return false;
            }
        }

        return true;
    }

}
