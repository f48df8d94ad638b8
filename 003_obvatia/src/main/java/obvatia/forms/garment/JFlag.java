/*
 * Provides the Swing detail screen for editing a garment Flag: it shows the flag's fields, copies
 * them back, and saves them through the application server's garment manager. jbInit first reads
 * which plant modules are present, then builds the components in initialize and lays them out,
 * adding some optional controls only when their module is there. mapObjectToScreen fills the
 * controls from a Flag and hides or locks those that do not fit its flag type, the modules, the
 * mode, the access level or its attached automatic flag. mapScreenToObject writes the controls
 * back, and create, store, load and remove do the persistence. The module flags and the sound ID
 * read during mapping are state shared between these steps.
 */
package obvatia.forms.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Sound;
import obvatia.bl.scan.AutomaticFlag;
import obvatia.models.garment.FlagTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSDescriptionsGrid;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.ChangeColorAdapter;
import obvatia.swing.button.JABSColorChooserButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Editor panel for one Flag, built on JABSPresentationObject, whose mode and access level decide
 * which controls stay editable.
 */
public class JFlag extends JABSPresentationObject {

    protected ABSResourceBundle res;
    protected JLabel lblTypeOfFlag;
    protected JABSStringTextField txtTypeOfFlag;
    protected JLabel lblCode;
    protected JABSStringTextField txtCode;
    protected JLabel lblDescription;
    protected JABSDescriptionField txtDescription;
    protected JLabel lblSortAddress;
    protected JABSStringTextField txtSortAddress;
    protected JABSCheckBox cbShowAlways;
    protected JABSCheckBox cbIncludeInCompletnessCheck;
    protected JABSCheckBox cbSound;
    protected ABSPlaySoundField playSound;
    protected JLabel lblColor;
    protected JABSStringTextField txtColor;
    protected JABSColorChooserButton btnColorChooser;
    protected JLabel lblPriority;
    protected JABSSpinField spPriority;
    protected JABSCheckBox cbAutoFlag;
    protected JTabbedPane tab;
    protected ScreensTable screensTable;
    protected JABSDescriptionsGrid descriptionsGrid;
    protected JABSCheckBox cbExportToGarmentDispenser;
    protected JLabel lblExportGDCode;
    protected JABSStringTextField txtExportGDCode;
    protected JABSCheckBox cbUseInWebApplication;
    protected JABSCheckBox cbPrintOnWashList;
    protected JABSCheckBox cbExportToPDA;
    protected JABSCheckBox cbRecallItemFromGD;
    protected JABSCheckBox cbAssignFlagCancelScan;
    private JABSFaddingLabel titleOptSetting;
    private JABSFaddingLabel titleTakeItemsOutOfCirc;
    private JABSCheckBox cbDefaultReasonCode;
    private ReasonCodeComboBox cmbDefaultReasonCode;
    /**
     * Sound attached to the flag as last shown on screen; set from flag.getSound() in
     * mapObjectToScreen.
     */
    private Sound sound = null;
    /**
     * ID of the sound the flag had when it was put on screen, or -1 if it had none; store uses it
     * to delete a sound that was replaced or removed.
     */
    private long initialSoundID = -1;
    private JABSCheckBox cbManualDeletion;
    private JLabel lblTransfer;
    private ABSRBBtnGroup transferGroup;
    /**
     * Module availability for the current plant, filled once by
     * initializeSystemSettingsAndModules; false when the lookup fails.
     */
    boolean useKUA;
    boolean hasBKLINTERNET;
    boolean hasPWBINTERNET;  
    boolean usePWB;
    boolean hasWEARERSERVICE;
    protected JABSCheckBox cbProhibitDelivery;
    protected JABSCheckBox cbUsedForGarmentRepair;
    /**
     * ID of the OutScan row in the DIALOGS table, looked up once in the constructor; it stays 0 if
     * that lookup throws.
     */
    private long dialogIdOutscan;

    /**
     * Starts with an empty Flag as the current object, then resolves the OutScan dialog ID that
     * changeProhibitDelivery matches against screen table rows; a lookup failure is only logged.
     */
    public JFlag() {
        super();
        setCurrentObject(new Flag());
        try {
            dialogIdOutscan = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("DIALOGS", "CODE", "dialog_id", "OutScan");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");
        }
    }

    /**
     * Copies a Flag onto the controls and sets each control's visibility and enabled state from
     * the flag type, the mode, the access level, the module flags and the attached automatic flag.
     * initialSoundID is reset here, so store later compares against the sound loaded by the most
     * recent mapping.
     */
    protected void mapObjectToScreen(PersistentObject po) {
        Flag flag = (Flag) po;
        // Set before the null check so that an empty screen still shows this option ticked.
        cbIncludeInCompletnessCheck.setSelected(true);

        if (po == null) {
            return;
        }

        // A flag with no stored ID yet takes its type from FlagTable, so a new record gets the
        // type currently chosen there.
        if (po.getID() <= 0) {
            flag.setFlagType(FlagTable.getFlagType());
        }

        // copy values from currentObject to screen
        initialSoundID = -1;

        txtTypeOfFlag.setText(FlagTableModel.getTypeOfFlag(flag.getFlagType()));
        txtTypeOfFlag.setEnabled(false);
        txtCode.setText(flag.getCode());
        txtDescription.setDescriptionObject(flag.getDescription(ABSSettings.getCurrentLanguage()));
        btnColorChooser.setHexadecimalColor(flag.getColor());
        // The colour can be picked only when the mode is not 3 and the access level is 0; txtColor
        // is never editable and only shows the chosen colour as its background.
        btnColorChooser.setEnabled(getMode() != 3 && getAccessLevel() == 0);
        txtColor.setBackground(btnColorChooser.getColor());
        txtColor.setEditable(false);
        sound = flag.getSound();
        // Any sound from the previously shown flag is cleared first, so a flag without a sound
        // does not inherit one.
        playSound.clearSound();

        if (sound == null) {
            cbSound.setSelected(false);
            playSound.setEnabled(false);
        } else {
            cbSound.setSelected(true);
            playSound.setEnabled(true);
            initialSoundID = sound.getID();
            playSound.setSound(sound);
            playSound.setOldValueFileName(sound.getFileName());
        }

        cbShowAlways.setSelected(flag.isShowAlways());
        if ((getMode() == 1)) { // New flag
            cbIncludeInCompletnessCheck.setSelected(true);
        } else {
            cbIncludeInCompletnessCheck.setSelected(flag.isIncludeInCompletnessCheck());
        }
        spPriority.setIntValue(flag.getPriority());
        cbAutoFlag.setSelected(flag.isAutoFlag());
        cbAutoFlag.setEnabled(false);
        // Flags of type 4 get neither the PDA export option nor the transfer choice; every other
        // type shows all four transfer buttons.
        if (flag.getFlagType() != 4) {
            cbExportToPDA.setVisible(true);
            lblTransfer.setVisible(true);
            transferGroup.setVisible(true);
            transferGroup.getRBButton(0).setVisible(true);
            transferGroup.getRBButton(1).setVisible(true);
            transferGroup.getRBButton(2).setVisible(true);
            transferGroup.getRBButton(3).setVisible(true);
        } else {
            cbExportToPDA.setVisible(false);
            lblTransfer.setVisible(false);
            transferGroup.setVisible(false);
            transferGroup.getRBButton(0).setVisible(false);
            transferGroup.getRBButton(1).setVisible(false);
            transferGroup.getRBButton(2).setVisible(false);
            transferGroup.getRBButton(3).setVisible(false);
        }

        AutomaticFlag autoFlag = flag.getAttachedAutoFlag();
        // The transfer choice starts at 0, is editable unless the access level is 1, and is locked
        // at 0 when the attached automatic flag is not transferable; otherwise the flag's stored
        // value is selected. Option 1 is additionally disabled when the automatic flag is not
        // deletable.
        if (transferGroup.isVisible()) {
            transferGroup.setSelectedValue(0);
            if (getAccessLevel() != 1) {
                lblTransfer.setEnabled(true);
                transferGroup.getRBButton(0).setEnabled(true);
                transferGroup.getRBButton(1).setEnabled(true);
                transferGroup.getRBButton(2).setEnabled(true);
                transferGroup.getRBButton(3).setEnabled(true);
            }
            if (autoFlag != null && !autoFlag.isTransferable()) {
                lblTransfer.setEnabled(false);
                transferGroup.getRBButton(0).setEnabled(false);
                transferGroup.getRBButton(1).setEnabled(false);
                transferGroup.getRBButton(2).setEnabled(false);
                transferGroup.getRBButton(3).setEnabled(false);
            } else {
                transferGroup.setSelectedValue(flag.getTransfer());
            }
            if (autoFlag != null && !autoFlag.isDeletable()) {
                transferGroup.getRBButton(1).setEnabled(false);
            }
        }

        //cbManualDeletion        
        cbManualDeletion.setEnabled(false);
        if (flag.isAutoFlag()) {
            cbManualDeletion.setVisible(true);
            if (autoFlag != null) {
                cbManualDeletion.setSelected(autoFlag.isDeletable());
            }
        } else {
            cbManualDeletion.setVisible(false);
        }

        ArrayList<DescriptionObject> foreignDesc = (ArrayList<DescriptionObject>) flag.getForeignDescriptions(ABSSettings.getCurrentLanguage());
        descriptionsGrid.setAllDescriptions(foreignDesc);
        // The flag's description set is rebuilt from the grid plus the main-language description,
        // the same way mapScreenToObject builds it.
        flag.setAllDescriptions(descriptionsGrid.getAllDescriptions());
        flag.addDescription(txtDescription.getDescriptionObject());
        txtSortAddress.setText(flag.getSortAddress());

        //KUA
        if (flag.getFlagType() == 1) {
            lblExportGDCode.setVisible(true);
            txtExportGDCode.setVisible(true);
            cbExportToGarmentDispenser.setVisible(true);
        } else {
            lblExportGDCode.setVisible(false);
            txtExportGDCode.setVisible(false);
            cbExportToGarmentDispenser.setVisible(false);
        }
        if (flag.getFlagType() == 1 && useKUA) {
            cbExportToGarmentDispenser.setSelected(flag.isExportToGarmentDispenser());
            txtExportGDCode.setText(flag.getExportGDCode());
            // Called after the checkbox is loaded so that the code field's enabled and mandatory
            // state follows the loaded value.
            actionCheckExportGarmentDispenser();
        }

        //PWB
        if (flag.getFlagType() == 4 && usePWB) {
            cbPrintOnWashList.setVisible(true);
            cbPrintOnWashList.setSelected(flag.isPrintOnWashList());
        } else {
            cbPrintOnWashList.setVisible(false);
        }

        cbUseInWebApplication.setSelected(flag.isUseInWebApplication());
        // Visibility uses the type selected in FlagTable rather than the flag's own type; the box
        // is shown when BKLINTERNET is present for type 1, or PWBINTERNET for type 4.
        cbUseInWebApplication.setVisible((hasBKLINTERNET && FlagTable.getFlagType() == 1) || (hasPWBINTERNET && FlagTable.getFlagType() == 4));

        cbExportToPDA.setSelected(flag.isExportToPDA());

        // The screens table is filled by mode: modes 2 and 3 load the stored options, locked in
        // mode 3 or when plant-specific options exist for the current plant; mode 1 builds an
        // editable default table; mode 4 loads the stored options and prepares them for
        // duplication. Other modes leave the table empty.
        screensTable.clearTable();
        // mow read the access to the different screens
        try {
            if ((2 == getMode()) || (3 == getMode())) {
                screensTable.populate(flag, true); // populate the table with the stored options
                if (flag.isHasSpecificPlantFlagOptionsForCurrentPlant() || (3 == getMode())) {
                    screensTable.setEnabled(false);
                } else {
                    screensTable.setEnabled(true);
                }
            } else if (1 == getMode()) {
                screensTable.populate(flag, false); // populate the table and enable the controls
                screensTable.setEnabled(true);
            } else if (4 == getMode()) {
                screensTable.populate(flag, true); // populate the table and enable the controls
                screensTable.setTableForDuplicateMode();
                screensTable.setEnabled(true);
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        //KUA
        if (flag.getFlagType() == 1 && useKUA) {
            cbRecallItemFromGD.setSelected(flag.isRecallItemsFromGD());
            cbRecallItemFromGD.setVisible(true);
        } else {
            cbRecallItemFromGD.setVisible(false);
        }

        //assignFlagCancelScan
        if (flag.getFlagType() == 1) {
            cbAssignFlagCancelScan.setSelected(flag.isAssignFlagCancelScan());
            cbAssignFlagCancelScan.setVisible(true);
        } else {
            // For types other than 1 the option is cleared as well as hidden, which matches
            // mapScreenToObject forcing it to false for those types.
            cbAssignFlagCancelScan.setSelected(false);
            cbAssignFlagCancelScan.setVisible(false);
        }

        // reason code
        if (flag.getDefaultReasonCode() == null) {
            cbDefaultReasonCode.setSelected(false);
            cmbDefaultReasonCode.clearField();
            cmbDefaultReasonCode.setEnabled(false);
            cmbDefaultReasonCode.setNotNull(false);
        } else {
            cbDefaultReasonCode.setSelected(true);
            cmbDefaultReasonCode.setSelectedItem(flag.getDefaultReasonCode());
            cmbDefaultReasonCode.setEnabled(3 != getMode() && 0 == getAccessLevel());
            cmbDefaultReasonCode.setNotNull(true);
        }

        //prohibit delivery
        cbProhibitDelivery.setEnabled(getMode() != 3 && getAccessLevel() == 0);
        if (flag.isAutoFlag()) {
            // the option is fixed for these automatic flags
            if (flag.getAttachedAutoFlag().getID() == 4
                    || flag.getAttachedAutoFlag().getID() == 7
                    || flag.getAttachedAutoFlag().getID() == 12
                    || flag.getAttachedAutoFlag().getID() == 16) {
                cbProhibitDelivery.setEnabled(false);
            }
        }
        cbProhibitDelivery.setSelected(flag.isProhibitDelivery());

        //used for garment repair
        cbUsedForGarmentRepair.setSelected(flag.isUsedForGarmentRepair());
        // The checkbox has a parent only when jbInit added it because WEARERSERVICE is present;
        // without one it is left as it is, so it is shown only for type 1 flags.
        if (cbUsedForGarmentRepair.getParent() != null) {
            cbUsedForGarmentRepair.setVisible(flag.getFlagType() == 1);
        }

        // if we invoke a revalidate then all table settings are ok
        this.revalidate();
        // In mode 2 a flag with plant-specific options for the current plant has its screens table
        // locked above, and the user is told why with a warning dialog.
        if ((2 == getMode()) && flag.isHasSpecificPlantFlagOptionsForCurrentPlant()) {
            JOptionPane.showMessageDialog(this, res.getString("msgPlantSpecificSettings"),
                    res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
        }
    }

    // copy values from screen to currentObject
    protected void mapScreenToObject(PersistentObject po) {
        if (po == null) {
            return;
        }

        Flag flag = (Flag) po;

        flag.setCode(txtCode.getText());
        flag.setAllDescriptions(descriptionsGrid.getAllDescriptions());
        flag.addDescription(txtDescription.getDescriptionObject());
        // Unticking the sound box stores no sound, and store then deletes the sound that was
        // loaded.
        if (cbSound.isSelected()) {
            flag.setSound(playSound.getSound());
        } else {
            flag.setSound(null);
        }
        flag.setShowAlways(cbShowAlways.isSelected());
        flag.setIncludeInCompletnessCheck(cbIncludeInCompletnessCheck.isSelected());
        flag.setColor(btnColorChooser.getHexadecimalColor());
        // The spinner is limited to 1 through 9 in initialize, so the narrowing to short cannot
        // lose digits.
        flag.setPriority((short) spPriority.getIntValue());
        flag.setSortAddress(txtSortAddress.getText());
        if (flag.getFlagType() == 1 && useKUA) {
            flag.setExportToGarmentDispenser(cbExportToGarmentDispenser.isSelected());
            flag.setExportGDCode(txtExportGDCode.getText());
        }
        flag.setUseInWebApplication(cbUseInWebApplication.isSelected());
        if (flag.getFlagType() == 4 && usePWB) {
            flag.setPrintOnWashList(cbPrintOnWashList.isSelected());
        }
        flag.setExportToPDA(cbExportToPDA.isSelected());

        if (flag.getFlagType() == 1 && useKUA) {
            flag.setRecallItemsFromGD(cbRecallItemFromGD.isSelected());
        }
        if (flag.getFlagType() == 1) {
            flag.setAssignFlagCancelScan(cbAssignFlagCancelScan.isSelected());
        } else {
            flag.setAssignFlagCancelScan(false);
        }

        if (cbDefaultReasonCode.isSelected()) {
            flag.setDefaultReasonCode((ReasonCode) cmbDefaultReasonCode.getSelectedItem());
        } else {
            flag.setDefaultReasonCode(null); //no code
        }

        flag.setProhibitDelivery(cbProhibitDelivery.isSelected());

        // The transfer value is written only when the group is visible, so type 4 flags keep
        // whatever transfer value they had.
        if (transferGroup.isVisible()) {
            flag.setTransfer(transferGroup.getSelectedValue());
        }

        flag.setUsedForGarmentRepair(cbUsedForGarmentRepair.isSelected());
    }

    /**
     * An ID of -1 means there is no record and returns null without a server call; any other ID is
     * loaded as a Flag through the garment manager.
     */
    public PersistentObject load(long id) throws Exception {
        if (id == -1) {
            return null;
        }
        // load from database by calling the appropriate methods from the action layer
        PersistentObject po = ProxyAppServer.getInstance().getGarmentMgr().genericLoad(id, Flag.class);
        return po;
    }

    /**
     * Updates the flag first, then deletes the sound that was loaded if the flag now has no sound
     * or a different one (for example loaded ID 15, now 22, deletes 15). The screen options are
     * saved last, under the flag's ID.
     */
    public void store() throws Exception {
        Flag flag = (Flag) getCurrentObject();

        ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(flag);
        if (initialSoundID != -1) {
            if (flag.getSound() == null || initialSoundID != flag.getSound().getID()) {
                ProxyAppServer.getInstance().getGarmentMgr().genericDelete(initialSoundID, Sound.class);
            }
        }
        //mow read the options that are on the screen
        screensTable.actionSave(flag.getID());
    }

    /**
     * The ID returned by genericCreate is set on the flag before the screen options are saved,
     * because those options are stored against that ID.
     */
    public void create() throws Exception { // create the object using the appropriate methods from the action layer
        Flag po = (Flag) getCurrentObject();

        //first create the flag, so we get the ID
        po.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(po));

        //mow read the options that are on the screen
        screensTable.saveFlagOptions(po);

    }

    /**
     * Deletes by the current object's ID only; the ScreensTable options are not handled here.
     */
    public void remove() throws Exception { // remove object by calling the appropriate methods from the action layer
        ProxyAppServer.getInstance().getGarmentMgr().genericDelete(getCurrentObject().getID(), Flag.class);
    }

    // initialize the screen components
    protected void initialize() {
        res = ABSResourceBundle.getBundle("Flag_Res");

        lblTypeOfFlag = new JLabel();
        lblTypeOfFlag.setText(res.getString("lblTypeOfFlag_Text"));

        txtTypeOfFlag = new JABSStringTextField();
        txtTypeOfFlag.setNoOfChars(30);
        txtTypeOfFlag.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblTypeOfFlag.setLabelFor(txtTypeOfFlag);

        lblCode = new JLabel();
        lblCode.setText(res.getString("lblCode_Text"));

        txtCode = new JABSStringTextField();
        txtCode.setNoOfChars(6);
        txtCode.setUppercase(true);
        txtCode.setNotNull(true);
        txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblCode.setLabelFor(txtCode);

        lblDescription = new JLabel();
        lblDescription.setText(res.getString("lblDescription_Text"));

        txtDescription = new JABSDescriptionField();
        txtDescription.setNoOfChars(50);
        txtDescription.setNotNull(true);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblDescription.setLabelFor(txtDescription);

        cbShowAlways = new JABSCheckBox();
        cbShowAlways.setText(res.getString("cbShowAlways_Text"));

        cbIncludeInCompletnessCheck = new JABSCheckBox();
        cbIncludeInCompletnessCheck.setText(res.getString("cbIncludeInCompletnessCheck_Text"));

        cbSound = new JABSCheckBox();
        cbSound.setText(res.getString("cbSound_Text"));
        // Ticking or unticking the sound box only enables, or clears and disables, the sound
        // field; see changeSound.
        cbSound.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                changeSound();
            }
        });

        playSound = new ABSPlaySoundField();
        playSound.setParentFrame(this);

        lblColor = new JLabel();
        lblColor.setText(res.getString("lblColor_Text"));

        txtColor = new JABSStringTextField();
        txtColor.setNoOfChars(6);
        txtColor.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
        txtColor.setText("");
        lblColor.setLabelFor(txtColor);

        btnColorChooser = new JABSColorChooserButton(false, this);
        // The button takes the width left over when the colour field is placed in a SHORT_FIELD
        // slot, minus 2; for example widths 80 and 50 give a 28-pixel button.
        int width = (int) (ABSGridBagPanel.SHORT_FIELD.getWidth() - ABSGridBagPanel.SHORT_2_FIELD.getWidth() - 2);
        int heigth = (int) (ABSGridBagPanel.SHORT_FIELD.getHeight());
        btnColorChooser.setPreferredSize(new Dimension(width, heigth));
        // A colour change marks the screen as changed and repaints the colour field, since
        // txtColor is not editable and the button is the only way to change it.
        btnColorChooser.addChangeColorListener(new ChangeColorAdapter() {

            public void colorChanged() {
                setSomethingChanged(true);
                txtColor.setBackground(btnColorChooser.getColor());
            }
        });

        lblPriority = new JLabel();
        lblPriority.setText(res.getString("lblPriority_Text"));

        spPriority = new JABSSpinField();
        spPriority.setNotNull(true);
        spPriority.setIntValue(1); //default
        // The default of 1 is the lowest allowed priority, and the spinner keeps values between 1
        // and 9.
        spPriority.setMinMaxValues(1, 9);
        spPriority.getAccessibleContext().setAccessibleName(res.getString(")_AccessibleName"));
        spPriority.setName("spPriority");
        lblPriority.setLabelFor(spPriority);

        cbAutoFlag = new JABSCheckBox();
        cbAutoFlag.setText(res.getString("cbAutoFlag"));

        cbManualDeletion = new JABSCheckBox();
        cbManualDeletion.setText(res.getString("cbManualDeletion"));

        lblTransfer = new JLabel();
        lblTransfer.setText(res.getString("lblTransfer"));

        // Only the ABSRBBtnGroup built from the inner model is kept; its four buttons are laid out
        // one by one in jbInit.
        transferGroup = new TransferRbBtnGroup().createABSRBBtnGroup();
        lblTransfer.setLabelFor(transferGroup);

        lblSortAddress = new JLabel();
        lblSortAddress.setText(res.getString("lblSortAddress_Text"));

        txtSortAddress = new JABSStringTextField();
        txtSortAddress.setNoOfChars(6);
        txtSortAddress.setNotNull(false);
        txtSortAddress.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblSortAddress.setLabelFor(txtSortAddress);

        descriptionsGrid = new JABSDescriptionsGrid();

        screensTable = new ScreensTable(this);
        
        cbExportToGarmentDispenser = new JABSCheckBox();
        cbExportToGarmentDispenser.setText(res.getString("lblExportToGarmentDispenser"));
        cbExportToGarmentDispenser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionCheckExportGarmentDispenser();
            }
        });

        lblExportGDCode = new JLabel();
        lblExportGDCode.setText(res.getString("lblExportGDCode"));

        txtExportGDCode = new JABSStringTextField();
        txtExportGDCode.setNoOfChars(6);
        txtExportGDCode.setUppercase(true);
        txtExportGDCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblExportGDCode.setLabelFor(txtExportGDCode);

        cbUseInWebApplication = new JABSCheckBox();
        cbUseInWebApplication.setText(res.getString("lblUseInWebApplication"));

        cbPrintOnWashList = new JABSCheckBox();
        cbPrintOnWashList.setText(res.getString("cbPrintOnWashList"));

        cbExportToPDA = new JABSCheckBox();
        cbExportToPDA.setText(res.getString("cbExportToPDA"));

        titleOptSetting = new JABSFaddingLabel();
        titleOptSetting.setText(res.getString("lblOptionalSettings"));
        
        cbRecallItemFromGD = new JABSCheckBox();
        cbRecallItemFromGD.setText(res.getString("lblRecallItemsFromGD"));

        cbAssignFlagCancelScan = new JABSCheckBox();
        cbAssignFlagCancelScan.setText(res.getString("cbAssignFlagCancelScan"));

        titleTakeItemsOutOfCirc = new JABSFaddingLabel();
        titleTakeItemsOutOfCirc.setText(res.getString("titleTakeItemsOutOfCirc"));

        cbDefaultReasonCode = new JABSCheckBox();
        cbDefaultReasonCode.setText(res.getString("cbDefaultReasonCode"));
        // defines whether the reason code field has to be notNull
        cbDefaultReasonCode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (cmbDefaultReasonCode != null) {
                    checkReasonCode();
                }
            }
        });
        cmbDefaultReasonCode = ReasonCodeComboBox.createComboBox();

        cmbDefaultReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        cbProhibitDelivery = new JABSCheckBox();
        cbProhibitDelivery.setText(res.getString("cbProhibitDelivery_Text"));
        cbProhibitDelivery.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                changeProhibitDelivery();
            }
        });

        cbUsedForGarmentRepair = new JABSCheckBox();
        cbUsedForGarmentRepair.setText(res.getString("cbUsedForGarmentRepair"));

        // The reason code combo offers only the entries matching these conditions, applied through
        // refresh after the combo is created.
        SelectionCriteria sc = new SelectionCriteria();

        sc.addCondition("garmentReason", 1, "Y", 9);
        sc.addCondition("invoiceAdjustment", 2, 1, 9);
        sc.addCondition("inventoryTrigger", 2, 4, 9);
        sc.addCondition("inventoryTrigger", 2, 7, 9);
        sc.addCondition("inventoryTrigger", 2, 8, 9);

        cmbDefaultReasonCode.refresh(sc);

        cmbDefaultReasonCode.getAccessibleContext().setAccessibleName(res.getString("cbDefaultReasonCode"));
    }

    /**
     * Reads five module flags for the current business unit's plant. Each flag is set to false
     * before its lookup, so a failure leaves that module treated as absent; the first three
     * failures go to the exception handler, the last two are only logged.
     */
    private void initializeSystemSettingsAndModules() {
        useKUA = false;
        try {
            useKUA = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "KUA");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        hasBKLINTERNET = false;
        try {
            hasBKLINTERNET = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BKLINTERNET");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        usePWB = false;
        try {
            usePWB = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PWBBASIS");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        hasWEARERSERVICE = false;
        try {
            hasWEARERSERVICE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WEARERSERVICE");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Error");
        }

        hasPWBINTERNET = false;
        try {
            hasPWBINTERNET = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PWBINTERNET");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Error");
        }
    }

    // create window for editing or struct details
    protected void jbInit() {
        // init all objects
        initializeSystemSettingsAndModules();
        initialize();

        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel(); //detailsPanel
        // first line
        int linenr = 1;
        gridBagPanel.addComponent(lblTypeOfFlag, linenr, 1);
        gridBagPanel.addFilledComponent(txtTypeOfFlag, linenr++, 2, 4, 1, 2);

        gridBagPanel.addComponent(lblCode, linenr, 1);
        gridBagPanel.addComponent(txtCode, linenr++, 2, 2, 1);

        gridBagPanel.addComponent(lblDescription, linenr, 1);
        gridBagPanel.addFilledComponent(txtDescription, linenr++, 2, 4, 1, 2);

        gridBagPanel.addComponent(lblColor, linenr, 1);
        gridBagPanel.addComponent(txtColor, linenr, 2);
        gridBagPanel.addComponent(btnColorChooser, linenr++, 3, 1, 1);

        gridBagPanel.addComponent(lblPriority, linenr, 1);
        gridBagPanel.addComponent(spPriority, linenr, 2);
        gridBagPanel.addComponent(cbAutoFlag, linenr, 4);
        gridBagPanel.addComponent(cbManualDeletion, linenr++, 5);

        gridBagPanel.addComponent(cbShowAlways, linenr++, 2, 4, 1);

        gridBagPanel.addComponent(cbIncludeInCompletnessCheck, linenr++, 2, 4, 1);

        gridBagPanel.addComponent(cbProhibitDelivery, linenr++, 2, 4, 1);

        // The garment repair option is placed only with WEARERSERVICE; mapObjectToScreen checks
        // its parent to know whether it was placed.
        if (hasWEARERSERVICE) {
            gridBagPanel.addComponent(cbUsedForGarmentRepair, linenr++, 2, 4, 1);
        }

        //optionalPanel
        ABSGridBagPanel gridBagPanel_OptSetting = new ABSGridBagPanel(); 
        linenr = 1;

        gridBagPanel_OptSetting.addFilledComponent(titleOptSetting, linenr++, 1, 6, 1, 2);

        gridBagPanel_OptSetting.addComponent(cbSound, linenr, 2, 2, 1);
        gridBagPanel_OptSetting.addComponent(playSound, linenr++, 4, 2, 1);

        // Each optional setting is placed only when its module is present, so the rows below move
        // up when modules are missing.
        if (hasBKLINTERNET || hasPWBINTERNET) {
            gridBagPanel_OptSetting.addComponent(cbUseInWebApplication, linenr++, 2);
        }

        if (useKUA) {
            gridBagPanel_OptSetting.addComponent(cbExportToGarmentDispenser, linenr, 2);
            gridBagPanel_OptSetting.addComponent(lblExportGDCode, linenr, 4);
            gridBagPanel_OptSetting.addComponent(txtExportGDCode, linenr++, 5);
        }

        if (usePWB) {
            gridBagPanel_OptSetting.addComponent(cbPrintOnWashList, linenr++, 2);
        }

        gridBagPanel_OptSetting.addComponent(cbExportToPDA, linenr++, 2);

        if (usePWB) {
            gridBagPanel_OptSetting.addComponent(cbPrintOnWashList, linenr++, 2);
        }


        //recall items from GD
        if (useKUA) {
            gridBagPanel_OptSetting.addComponent(cbRecallItemFromGD, linenr++, 2);
        }
        gridBagPanel_OptSetting.addComponent(cbAssignFlagCancelScan, linenr++, 2, 4, 1);
        gridBagPanel_OptSetting.addComponent(lblSortAddress, linenr, 1);
        gridBagPanel_OptSetting.addComponent(txtSortAddress, linenr++, 2, 1, 1);

        //transfer
        ABSGridBagPanel transferPanel = new ABSGridBagPanel();
        transferPanel.addComponent(lblTransfer, 1, 1);
        transferPanel.addComponent(transferGroup.getRBButton(0), 1, 2);
        transferPanel.addComponent(transferGroup.getRBButton(1), 2, 2);
        transferPanel.addComponent(transferGroup.getRBButton(2), 3, 2);
        transferPanel.addComponent(transferGroup.getRBButton(3), 4, 2);
        gridBagPanel_OptSetting.addComponent(transferPanel, linenr++, 1, 4, 1);

        //reason code
        gridBagPanel_OptSetting.addFilledComponent(titleTakeItemsOutOfCirc, linenr++, 1, 6, 1, 2);
        gridBagPanel_OptSetting.addComponent(cbDefaultReasonCode, linenr, 1);
        gridBagPanel_OptSetting.addComponent(cmbDefaultReasonCode, linenr++, 2, 4, 1);


        // BorderLayout.NORTH keeps the optional settings at the top of the tab instead of
        // stretching them over its height.
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(gridBagPanel_OptSetting, BorderLayout.NORTH);

        // tabbedPane
        tab = new JTabbedPane();
        tab.add(res.getString("Screens"), screensTable);
        tab.add(res.getString("lblOptionalSettings"), panel);
        // The foreign descriptions tab appears only when more than one language is configured.
        if (ABSSettings.getAllConfiguredLanguages().size() > 1) {
            tab.add(res.getString("Foreign_descriptions"), descriptionsGrid);
        }

        // The tab pane is placed at grid row 12, below the detail rows above, whose count depends
        // on WEARERSERVICE.
        gridBagPanel.addFilledComponent(tab, 12, 1, 5, 7, 1);

        // finalize layout
        setLayout(new java.awt.BorderLayout());
        add(gridBagPanel, java.awt.BorderLayout.CENTER); //all

    }

    /**
     * The code field gets focus in every mode.
     */
    public JComponent getFocusedComponent(int mode) {

        switch (mode) {
            case 2:
                return txtCode;
        }
        return txtCode; //default
    }

    /**
     * Rows newly added to the screens table count as a change even when no other field changed.
     */
    public boolean isSomethingChanged() {
        if (super.isSomethingChanged() || screensTable.areNewRowsInTable()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unticking clears the selected sound, so mapScreenToObject stores none and store deletes the
     * sound that was loaded.
     */
    public void changeSound() {
        if (cbSound.isSelected()) {
            playSound.setEnabled(true);
        } else {
            playSound.clearSound();
            playSound.setEnabled(false);
        }
    }

    // only if garment dispenser
    protected void actionCheckExportGarmentDispenser() {
        if (useKUA && cbExportToGarmentDispenser.isVisible() && cbExportToGarmentDispenser.isSelected()) {
            txtExportGDCode.setEnabled(cbExportToGarmentDispenser.isEnabled());
            txtExportGDCode.setNotNull(true);
        } else {
            txtExportGDCode.setEnabled(false);
            txtExportGDCode.setNotNull(false);
            txtExportGDCode.setText("");
        }
    }

    /**
     * The combo stays editable only while its checkbox is ticked, the mode is not 3 and the access
     * level is 0. When it is not editable its value is cleared, and it is mandatory exactly when
     * it is enabled.
     */
    private void checkReasonCode() {
        boolean enabled = cbDefaultReasonCode.isSelected() && getMode() != 3 && getAccessLevel() == 0;
        if (!enabled) {
            cmbDefaultReasonCode.clearField();
        }
        cmbDefaultReasonCode.setEnabled(enabled);
        cmbDefaultReasonCode.setNotNull(cmbDefaultReasonCode.isEnabled());
    }

    /**
     * Only ticking the box changes the table; unticking leaves the screens table as it is. Each
     * row holds an ArrayList whose element 1 is the dialog ID, and the row matching the OutScan ID
     * gets the values set below.
     */
    private void changeProhibitDelivery() {
        if (cbProhibitDelivery.isSelected()) {
            //If prohibit delivery is selected, the row of the OutScan dialog (if existing)
            //gets columns 1 and 4 set to true and column 5 set to false
            for (int row = 0; row < screensTable.getTableModel().getRowCount(); row++) {
                ArrayList fo = (ArrayList) screensTable.getTableModel().getObjectAt(row);
                if (fo != null) {
                    if (((Long) fo.get(1)) == dialogIdOutscan) {
                        screensTable.getTableModel().setValueAt(true, row, 1);
                        screensTable.getTableModel().setValueAt(true, row, 4);
                        screensTable.getTableModel().setValueAt(false, row, 5);
                    }
                }
            }
        }
    }

    /**
     * Returns the OutScan dialog ID resolved in the constructor, or 0 if that lookup failed.
     */
    public long getDialogIdOutscan() {
        return dialogIdOutscan;
    }

    /**
     * Model for the four transfer options; each value equals its array index, from 0 to 3, and the
     * texts come from res, which must be loaded before this constructor runs.
     */
    private class TransferRbBtnGroup extends ABSRBBtnGroupModel {

        TransferRbBtnGroup() {
            optionValues = new int[4];
            optionText = new String[4];

            optionValues[0] = 0;
            optionText[0] = res.getString("rbNoTransfer");

            optionValues[1] = 1;
            optionText[1] = res.getString("rbTransferRemove");

            optionValues[2] = 2;
            optionText[2] = res.getString("rbTransferMove");

            optionValues[3] = 3;
            optionText[3] = res.getString("rbTransferAsk");
        }
    }
}
