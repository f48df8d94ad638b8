/*
 * Builds a Swing form that creates unique residential item records for a chosen customer and
 * client and prints their labels, either one item per scanned ID code or a typed quantity
 * generated on the server. jbInit calls initialize, which reads system settings before creating
 * the controls; it then lays the controls out, attaches listeners and calls fillDefaults. Changing
 * the customer or client field re-runs enableDisableLabelLayoutCombo, disableChargelabelsCheckbox
 * and enableDisablePatchingPrice, in that order, so the label layout, label charging and patching
 * controls follow the current selection. The "when" group (value 1 or 2) decides whether product,
 * size, finishing method, washing process and color are stored on the new items. A scan triggers
 * btnGenerate.doClick, which validates and calls generateURI; the button's invalidToGenerate flag
 * reports the result back, and a Swing timer clears the scan field after each scan.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.pwb.UniqueResidentialItemProduct;
import obvatia.exceptions.InvalidWorkstationException;
import obvatia.exceptions.InvalidWorkstationPrintLabelException;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.LabelLayoutComboBox;
import obvatia.forms.product.ColorComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.forms.product.WashingProcessComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.IScanListener;
import obvatia.scan.JIDCodeField;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRadioButton;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JABSTextField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSoundsProvider;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;
import obvatia.util.SoundPlayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Generate labels presentation
 */
public class GenerateLabelsPresentation extends JABSPresentationObject {

    /**
     * Shared by all instances; every label text and message key in this form is looked up in this
     * bundle, including those used by the nested option-group models.
     */
    private static ABSResourceBundle res = ABSResourceBundle.getBundle("GenerateLabels_Res"); //$NON-NLS-1$

    protected JABSCustomerSearchField srfCustomer;
    protected JABSClientSearchField srfClient;
    private LabelLayoutComboBox cmbLabelLayout;
    private JLabel lblLabelLayout;
    protected ABSRBBtnGroup btnGroupWhen;
    protected ABSRBBtnGroup rbGroupPatching;
    protected ProductComboBox cmbProduct;
    private SizeDefinitionComboBox cmbSizeDefinition;
    private FinishingMethodComboBox cmbFinishingMethod;
    private JABSCheckBox cbWashingProcess;
    private WashingProcessComboBox cmbWashingProcess;
    private JABSCheckBox cbColor;
    private ColorComboBox cmbColor;
    private JABSTextField txtRemark;
    private JABSCheckBox cbGenerateClientDeliveryNote;
    private JABSCheckBox cbChargeLabels;
    private JABSRadioButton rbScanID;
    protected JIDCodeField idCodeField;
    private JABSRadioButton rbGenerate;
    private JABSRealTextField spQty;
    private JABSButtonGenerate btnGenerate;
    private JPanel scanPanel;
    private JABSFaddingLabel titlePreviousScan;
    private Client client;
    private JABSTablePanel tablePanel = null;
    private ButtonGroup bgScan;
    /**
     * Read from the BATCHNRFORLABELS setting. When it is 0, the delivery-note checkbox is
     * unchecked and disabled; any other value checks and enables it. If the read fails, the field
     * keeps its default of 0.
     */
    private int batchNrForLabels;
    /**
     * Read from CLIENTLABELLAYOUTCHOICE. A value of 0 disables the label layout combo; any other
     * value enables it. The combo's selection is set either way.
     */
    private int sysSetting_ClientLabelLayoutChoice;
    /**
     * Read from CHARGERESIDENTIALLABELS. Only the values 3 and 5 make the charge-labels checkbox
     * visible, selected and placed in its own layout row; for any other value it stays hidden and
     * unselected.
     */
    private int sysSetting_ChargeResidentialLabels;
    /**
     * Loaded on the first generateURI call and reused afterwards. A failed lookup leaves it null,
     * so the next call tries again.
     */
    private Status inCirculationStatus;
    private Status unassignedStatus;
    private Stay inScanStay;
    /**
     * Set to true at the start of every generateURI call, even when that call stores nothing.
     * Exposed through wereLabelsGenerated().
     */
    private boolean wereLabelsGenerated;
    /**
     * Filled by prepareConfiguration and passed to idCodeField so scanned codes can be checked.
     * genConfig is the first entry whose generateIDCodes flag is set, or null.
     */
    private ArrayList configurations;
    private UniqueIdConfiguration genConfig = new UniqueIdConfiguration();
    /**
     * Set while actionSelectClient updates the customer filter of the client field, so that
     * actionSelectCustomer returns at once and does not clear the client that was just chosen.
     */
    private boolean fromClient;
    /**
     * Mirror of fromClient: set while actionSelectCustomer clears the client field, so that
     * actionSelectClient returns at once instead of reloading data.
     */
    private boolean fromCustomer;
    /**
     * Last non-null customer handled by actionSelectCustomer. The comparison is by reference, so
     * choosing the same customer object again keeps the current client and product.
     */
    private Customer oldCustomer = null;
    private static Dimension LONG_4_FIELD = new Dimension(505, 19);
    private JLabel lblCustomer;
    private JLabel lblClient;
    private JLabel lblAssignProduct;
    private JLabel lblProduct;
    private JLabel lblSize;
    private JLabel lblFinishingMethod;
    private JLabel lblRemark;
    private JLabel lblPatching;
    /**
     * Default background of the scan panel. It is captured once in initialize and restored after
     * each OK or error color.
     */
    private Color savColor;
    /**
     * Delay in milliseconds for the scan-clear timer. It falls back to 800 when the setting cannot
     * be read.
     */
    private int scanMessageTime;
    private Timer timer;
    /**
     * True while the scan listener is running. The timer callback skips clearIDCode during that
     * time, so a scan being processed is not wiped by the previous scan's timer.
     */
    private boolean processing = false;
    private String prevIDCode;
    /**
     * When the INTERNALCALC module exists for the current plant, the customer search is also
     * filtered by the current business unit's ID.
     */
    boolean hasINTERNALCALC = false;
    /**
     * Both flags are set by fillDefaults from whether matching ID configurations exist. They
     * decide whether the scan mode and the generate mode can be used.
     */
    private boolean scanIDActive;
    private boolean generateActive;

    /**
     * Option model for the "when" group. The loop fills optionValues with {1, 2} (i = 0 gives 1, i
     * = 1 gives 2). Value 1 uses the "later" text and leaves product details empty; value 2 uses
     * the "now" text and stores product, size, finishing method, color and washing process on new
     * items.
     */
    private class WhenRBBtnGroup extends ABSRBBtnGroupModel {
    	
    	WhenRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            for (int i = 0; i < optionValues.length; i++) {
                optionValues[i] = i + 1;
            }
            optionText[0] = res.getString("rbLater_Text"); //$NON-NLS-1$
            optionText[1] = res.getString("rbNow_Text"); //$NON-NLS-1$
        }

    }

    /**
     * Option model for patching. Value 1 is the "charge patching" option and value 2 is "no
     * charge". generateURI charges patching only when value 1 is selected and the group is
     * enabled.
     */
    private class PatchingRBBtnGroup extends ABSRBBtnGroupModel {
    	
    	PatchingRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("rbChargePatching_Text"); //$NON-NLS-1$
            optionValues[1] = 2;
            optionText[1] = res.getString("rbNoChargePatching_Text"); //$NON-NLS-1$
        }

    }

    /**
     * Returns only the client preset through setClient. A client chosen later in the search field
     * does not change this value.
     */
    public Client getClient() {
        return client;
    }

    public void setTablePanel(JABSTablePanel tablePanel) {
        this.tablePanel = tablePanel;
    }

    /**
     * Counterpart to the openComPorts call in prepareConfiguration. A failure is shown in a dialog
     * and not rethrown.
     */
    void closeComPorts() {
        try {
            idCodeField.closeComPorts();
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgComports_cannot_be"));
        }
    }

    /**
     * Locks the form to one client: both search fields are filled and disabled. The client must
     * not be null, because its customer is read, and initialize must have run so that the fields
     * exist. Afterwards the dependent controls are refreshed in the same order fillDefaults uses.
     */
    public void setClient(Client client) {
        this.client = client;
        srfCustomer.setPersistentObject(client.getCustomer());
        srfCustomer.setEnabled(false);
        srfClient.setPersistentObject(client);
        srfClient.setEnabled(false);
        enableDisableLabelLayoutCombo();
        disableChargelabelsCheckbox();
        enableDisablePatchingPrice();
    }

    /**
     * Must run after initialize, since it configures idCodeField. The loaded configurations are
     * handed to the field before the COM ports are opened. If the ports fail to open, a dialog is
     * shown but the field is still made editable and its device panel is added to the east side of
     * the given label.
     */
    void prepareConfiguration(JABSFaddingLabel label) {
        configurations = getUniqueIdConfigurations();
        genConfig = getGenerationConfiguration(configurations);
        idCodeField.setUniqueIdConfigurations(configurations);
        try {
            idCodeField.openComPorts();
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgComports_cannot_be"));
        }
        idCodeField.setEditable(true);
        label.add(idCodeField.getCOMDevicesPanel(), BorderLayout.EAST);
    }

    /**
     * This will disable charge labels checkBox if there is the free charge Labels for Client.
     * Does nothing when no Client is selected.
     */
    private void disableChargelabelsCheckbox() {
        if (srfClient.getPersistentObject() == null) {
            return;
        }
        Client client = (Client) srfClient.getPersistentObject();
        boolean existsFreeOfCharge = false;
        try {
            // If the server check fails, the client is treated as having no free labels, which can
            // switch the charge checkbox back on in the branch below.
            existsFreeOfCharge = ProxyAppServer.getInstance().getPWBMgr().existsFreeChargeLabels(client.getID());
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "Error"); //$NON-NLS-1$
            existsFreeOfCharge = false;
        }
        // The checkbox is disabled and unselected only when it is currently enabled, so repeated
        // calls for the same client do not change it again.
        if (existsFreeOfCharge) {
            if (cbChargeLabels.isEnabled()) {
                cbChargeLabels.setEnabled(false);
                cbChargeLabels.setSelected(false);
            }
        } else if (!cbChargeLabels.isEnabled()
                && ((sysSetting_ChargeResidentialLabels == 3) || (sysSetting_ChargeResidentialLabels == 5))) {
            // Restores the checkbox (visible, enabled and selected) when a client without free
            // labels follows one that had them, but only when the charge setting is 3 or 5.
            cbChargeLabelsSelection(true);
        }
    }

    /**
     * Selects the customer's configured residential label layout in the combo. When there is no
     * customer, no residential settings, or the lookup fails, null is selected, which clears any
     * earlier choice. The enabled state is then taken from sysSetting_ClientLabelLayoutChoice.
     */
    private void enableDisableLabelLayoutCombo() {

        CustomerResidentialSettings crs = null;
        LabelLayout defaultLabelLayout = null;

        // Uses -1 when no customer is selected; the customerID > 0 test then skips the server
        // call.
        long customerID = srfCustomer.getSelectedCustomer() != null
                ? srfCustomer.getSelectedCustomer().getID() : -1;

        try {
            if (customerID > 0) {
                crs = ProxyAppServer.getInstance().getPWBMgr().getCustomerResidentialSettings(customerID);
            }
            if (crs != null) {
                defaultLabelLayout = crs.getLabelLayout();
            }
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("Error_NotCustomerResidentialSettings")); //$NON-NLS-1$
        }
        cmbLabelLayout.setSelectedItem(defaultLabelLayout);

        // Only the value 0 locks the combo; every other setting value leaves it enabled, so the
        // user can override the default layout.
        switch (sysSetting_ClientLabelLayoutChoice) {

            case 0:
                if (cmbLabelLayout.isEnabled()) {
                    cmbLabelLayout.setEnabled(false);
                }
                break;
            default:
                if (!cmbLabelLayout.isEnabled()) {
                    cmbLabelLayout.setEnabled(true);
                }
        }
    }

    /* (non-Javadoc)
     * @see obvatia.swing.JABSPresentationObject#initialize()
     */
    protected void initialize() {
        // Must come first: later lines read hasINTERNALCALC, batchNrForLabels,
        // sysSetting_ChargeResidentialLabels and scanMessageTime, which this call fills.
        getModulesAndSystemSettings();

        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setPreferredSize(LONG_4_FIELD);
        srfCustomer.setFilterForPWB(true);
        srfCustomer.setFilterForDefaultBU(false);
        srfCustomer.setFilterForBusinessUnit(true);
        if (hasINTERNALCALC) {
            srfCustomer.setFilterCustActivitiesInternalProcessBU(
                    ABSSettings.getCurrentBusinessUnit().getID());
        }
        srfClient = new JABSClientSearchField();
        srfClient.setPreferredSize(LONG_4_FIELD);
        srfClient.setFilterForActive(true);
        srfClient.setNoResidentsWithStopsFilter(true);
        lblLabelLayout = new JLabel();
        lblLabelLayout.setText(res.getString("lblLabelLayout_txt"));
        cmbLabelLayout = LabelLayoutComboBox.createComboBox(3);
        cmbLabelLayout.setPreferredSize(LONG_4_FIELD);
        btnGroupWhen = new WhenRBBtnGroup().createABSRBBtnGroup();
        cmbProduct = ProductComboBox.createComboBox();
        cmbProduct.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        cmbSizeDefinition = SizeDefinitionComboBox.createComboBox();
        cmbSizeDefinition.setOptimiseCombo(false);
        cmbSizeDefinition.setNotNull(true);
        cmbSizeDefinition.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        cmbFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbFinishingMethod.setOptimiseCombo(false);
        cmbFinishingMethod.setNotNull(true);
        cmbFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        cbWashingProcess = new JABSCheckBox();
        cbWashingProcess.setText(res.getString("cbWashingProcess_txt"));
        cmbWashingProcess = WashingProcessComboBox.createComboBox();
        cmbWashingProcess.setNotNull(true);
        cmbWashingProcess.setPreferredSize(new Dimension(390, 19));
        cbColor = new JABSCheckBox();
        cbColor.setText(res.getString("cbColor_txt"));
        cmbColor = ColorComboBox.createComboBox();
        cmbColor.setNotNull(true);
        cmbColor.setPreferredSize(new Dimension(390, 19));
        txtRemark = new JABSTextField();
        txtRemark.setPreferredSize(LONG_4_FIELD);
        // Limits the remark to 80 characters. validateData checks the same limit again before
        // generating.
        txtRemark.setNoOfChars(80);
        cbGenerateClientDeliveryNote = new JABSCheckBox();
        cbGenerateClientDeliveryNote.setText(res.getString("cbGenerateClientDeliveryNote_txt"));
        // With BATCHNRFORLABELS at 0, no client delivery note can be requested; otherwise a
        // delivery note is requested by default and can be switched off.
        if (batchNrForLabels == 0) {
            cbGenerateClientDeliveryNote.setSelected(false);
            cbGenerateClientDeliveryNote.setEnabled(false);
        } else {
            cbGenerateClientDeliveryNote.setSelected(true);
            cbGenerateClientDeliveryNote.setEnabled(true);
        }

        cbChargeLabels = new JABSCheckBox();
        cbChargeLabels.setText(res.getString("chargeLabels"));

        rbGroupPatching = new PatchingRBBtnGroup().createABSRBBtnGroup();
        rbGroupPatching.setVisible(true);

        // The same 3-or-5 test decides in jbInit whether the checkbox gets a layout row, so the
        // visibility set here and the layout stay consistent.
        if ((sysSetting_ChargeResidentialLabels == 3) || (sysSetting_ChargeResidentialLabels == 5)) {
            cbChargeLabelsSelection(true);
        } else {
            cbChargeLabelsSelection(false);
        }

        rbScanID = new JABSRadioButton();
        rbScanID.setText(res.getString("rbScanID_txt"));
        rbScanID.setFont(ABSScanSettings.IDCODE_FONT);
        rbGenerate = new JABSRadioButton();
        rbGenerate.setPreferredSize(new Dimension(290, 19));
        rbGenerate.setText(res.getString("rbGenerate_txt"));
        rbGenerate.setFont(ABSScanSettings.IDCODE_FONT);
        // Makes scan mode and generate mode exclusive. generateURI chooses its path by asking
        // which of the two is selected.
        bgScan = new ButtonGroup();
        bgScan.add(rbScanID);
        bgScan.add(rbGenerate);
        idCodeField = new JIDCodeField();
        // Error messages are off by default; the generate button's handler switches them on only
        // to repeat a failed scan check so that its message is shown.
        idCodeField.setShowErrorMsg(false);
        idCodeField.setPreferredSize(new Dimension(410, 28));
        // Accepts a positive whole number of up to four characters. generateURI casts the value to
        // int, and validateData rejects anything below 1.
        spQty = new JABSRealTextField();
        spQty.setNotNull(true);
        spQty.setNoOfChars(4);
        spQty.setFractionDigits(0);
        spQty.setPositive(true);
        spQty.setSize(ABSGridBagPanel.TINY_FIELD);
        spQty.setFont(ABSScanSettings.IDCODE_FONT);
        btnGenerate = new JABSButtonGenerate();
        btnGenerate.setText(res.getString("btnGenerate_txt"));
        btnGenerate.setFont(ABSScanSettings.IDCODE_FONT);
        btnGenerate.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
        btnGenerate.setMargin(new Insets(3, 0, 3, 0));
        lblCustomer = new JLabel(res.getString("lblCustomer_txt"));
        lblClient = new JLabel(res.getString("lblClient_txt"));
        lblAssignProduct = new JLabel(res.getString("lblAssignProduct_txt"));
        lblProduct = new JLabel(res.getString("lblProduct_txt"));
        lblSize = new JLabel(res.getString("lblSize_txt"));
        lblFinishingMethod = new JLabel(res.getString("lblFinishingMethod_txt"));
        lblRemark = new JLabel(res.getString("lblRemark_txt"));
        lblPatching = new JLabel(res.getString("lblPatching_txt"));
        scanPanel = new JPanel();
        // Captured before any scan colors are applied, so it holds the panel's original
        // background.
        savColor = scanPanel.getBackground();

        // The callback stops the timer on its first firing, so it acts as a one-shot delay of
        // scanMessageTime after each scan. It clears the scan field only if no new scan is being
        // processed.
        timer = new Timer(scanMessageTime, new ActionListener() {

            public synchronized void actionPerformed(ActionEvent e) {
                if (e.getSource() == timer) {
                    if (timer.isRunning()) {
                        timer.stop();
                    }
                    if (!processing) {
                        clearIDCode();
                    }
                }
            }
        });
    }

    /**
     * Visibility, enabled state and selection all follow the one flag. Passing true therefore also
     * turns label charging on by default.
     */
    private void cbChargeLabelsSelection(boolean enable) {
        cbChargeLabels.setVisible(enable);
        cbChargeLabels.setEnabled(enable);
        cbChargeLabels.setSelected(enable);
    }

    /**
     * Each setting is read in its own try block, so one failure does not stop the others. A failed
     * integer read leaves the field unchanged, except scanMessageTime, which falls back to 800.
     */
    protected void getModulesAndSystemSettings() {
        try {
            batchNrForLabels = ProxyAppServer.getInstance().getIntegerSettingValue("BATCHNRFORLABELS"); //$NON-NLS-1$
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, ""); //$NON-NLS-1$
        }

        try {
            sysSetting_ClientLabelLayoutChoice
                    = ProxyAppServer.getInstance().getIntegerSettingValue("CLIENTLABELLAYOUTCHOICE"); //$NON-NLS-1$
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, " CLIENTLABELLAYOUTCHOICE"); //$NON-NLS-1$
        }
        try {
            sysSetting_ChargeResidentialLabels
                    = ProxyAppServer.getInstance().getIntegerSettingValue("CHARGERESIDENTIALLABELS"); //$NON-NLS-1$
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, " CHARGERESIDENTIALLABELS"); //$NON-NLS-1$
        }
        try {
            // The module check uses the plant code of the current business unit. Unlike the other
            // reads here, a failure is reported through the general exception handler.
            hasINTERNALCALC = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().
                    getCode(), "INTERNALCALC"); //$NON-NLS-1$  
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        try {
            scanMessageTime
                    = ProxyAppServer.getInstance().getIntegerSettingValue("SCANMESSAGETIME"); //$NON-NLS-1$
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Error"); //$NON-NLS-1$
            scanMessageTime = 800;
        }
    }

    /**
     * Button that carries a result flag. doClick returns nothing, so the scan listener reads
     * invalidToGenerate afterwards to learn whether validation or generation failed.
     */
    private class JABSButtonGenerate extends JABSButton {

        private boolean invalidToGenerate = false;

        public void setInvalidToGenerate(boolean invalidToGenerate) {
            this.invalidToGenerate = invalidToGenerate;
        }

        public boolean isInvalidToGenerate() {
            return invalidToGenerate;
        }
    }

    /**
     * Resets the scan field for the next scan: the text is emptied, editing is re-enabled, the
     * panel background is restored and the signal lights are switched off (errors there are
     * ignored). Focus ends on the ID field.
     */
    private void clearIDCode() {
        idCodeField.setText("");
        idCodeField.setEditable(true);
        scanPanel.setBackground(savColor);
        try {
            ABSSettings.sendEventSignalLightScanALLOff();
        } catch (Exception e) {
        }
        scanPanel.requestFocus();
        idCodeField.requestFocus();
    }

    /* (non-Javadoc)
     * @see obvatia.swing.JABSPresentationObject#jbInit()
     */
    @Override
    protected void jbInit() {
        // Must run before the layout code below, because all the components added to the panel are
        // created in initialize.
        initialize();

        ABSGridBagPanel mainPanel = new ABSGridBagPanel();
        // Going by these calls, the first number is the row and the second the column: labels sit
        // in column 1 and their fields start in column 2 of the same row.
        mainPanel.addComponent(lblCustomer, 2, 1);
        mainPanel.addComponent(lblClient, 3, 1);
        mainPanel.addComponent(lblLabelLayout, 4, 1);
        mainPanel.addComponent(lblAssignProduct, 5, 1);
        mainPanel.addComponent(lblRemark, 14, 1);
        mainPanel.addComponent(lblPatching, 17, 1);
        mainPanel.addFilledComponent(srfCustomer, 2, 2, 5, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addFilledComponent(srfClient, 3, 2, 5, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addFilledComponent(cmbLabelLayout, 4, 2, 5, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(btnGroupWhen.getRBButton(1), 5, 2);
        mainPanel.addComponent(btnGroupWhen.getRBButton(2), 6, 2);
        mainPanel.addComponent(lblProduct, 7, 2);
        mainPanel.addComponent(lblSize, 8, 2);
        mainPanel.addComponent(lblFinishingMethod, 9, 2);
        mainPanel.addFilledComponent(cmbProduct, 7, 3, 4, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addFilledComponent(cmbSizeDefinition, 8, 3, 4, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addFilledComponent(cmbFinishingMethod, 9, 3, 4, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addFilledComponent(cbWashingProcess, 10, 3, 4, 1, GridBagConstraints.HORIZONTAL);
        JLabel washingSpacer = new JLabel();
        washingSpacer.setPreferredSize(ABSGridBagPanel.TINY_3_FIELD);
        JPanel washingPanel = new JPanel();
        washingPanel.add(washingSpacer);
        washingPanel.add(cmbWashingProcess);
        mainPanel.addComponent(washingPanel, 11, 3, 3, 1);
        JLabel colorSpacer = new JLabel();
        colorSpacer.setPreferredSize(ABSGridBagPanel.TINY_3_FIELD);
        JPanel colorPanel = new JPanel();
        colorPanel.add(colorSpacer);
        colorPanel.add(cmbColor);
        mainPanel.addFilledComponent(cbColor, 12, 3, 4, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(colorPanel, 13, 3, 3, 1);
        mainPanel.addComponent(txtRemark, 14, 2, 5, 1);
        mainPanel.addComponent(cbGenerateClientDeliveryNote, 15, 2, 2, 1);
        // The charge checkbox takes row 16 only when the charge setting is 3 or 5; otherwise row
        // 16 is left empty. Either way row is 17 afterwards, so the patching buttons land on rows
        // 17 and 18 next to lblPatching, scanning on row 19, the previous-scan title on 20 and
        // generating on 21.
        int row = 16;
        if ((sysSetting_ChargeResidentialLabels == 3) || (sysSetting_ChargeResidentialLabels == 5)) {
            mainPanel.addComponent(cbChargeLabels, row++, 2, 2, 1);
        } else {
            row++;
        }
        mainPanel.addFilledComponent(rbGroupPatching.getRBButton(1), row++, 2, 1, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addFilledComponent(rbGroupPatching.getRBButton(2), row++, 2, 1, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(rbScanID, row, 1, 3, 1);
        scanPanel.add(idCodeField);
        mainPanel.addFilledComponent(scanPanel, row++, 3, 4, 1, GridBagConstraints.HORIZONTAL);
        titlePreviousScan = new JABSFaddingLabel();
        titlePreviousScan.setText(res.getString("titlePreviousScan_Text"));
        mainPanel.addFilledComponent(titlePreviousScan, row++, 4, 4, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(rbGenerate, row, 1, 3, 1);
        mainPanel.addComponent(spQty, row, 4);
        mainPanel.addFilledComponent(btnGenerate, row, 5, 1, 1, GridBagConstraints.HORIZONTAL);

        setLayout(new BorderLayout());
        JPanel pn = new JPanel(new BorderLayout());
        pn.add(mainPanel, BorderLayout.WEST);
        add(pn, BorderLayout.NORTH);
        // Listeners are attached before fillDefaults, so the selections made there already fire
        // the item and property listeners.
        addListeners();
        fillDefaults();

    }

    /* (non-Javadoc)
     * @see obvatia.swing.JABSPresentationObject#initPO()
     */
    protected void initPO() {
        // The products are disabled through invokeLater so that this runs after events still
        // queued by fillDefaults, and its result is not undone by them.
        fillDefaults();
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                setProductsRelatedControlsEnabled(false);
            }
        });

    }

    /**
     * The first query decides whether scan mode is offered and the second whether generate mode is
     * offered. Both are limited to package type 5 and the current business unit. If a query fails,
     * the matching flag keeps its previous value.
     */
    public void fillDefaults() {

        SelectionCriteria sc;
        ArrayList data;
        sc = new SelectionCriteria();
        sc.addCondition("packageType", 1,
                Integer.valueOf(5),
                9); //$NON-NLS-1$
        sc.addCondition("primaryID", 1,
                Boolean.TRUE,
                9); //$NON-NLS-1$
        sc.addCondition("generateIDCodes", 2,
                Boolean.TRUE,
                9); //$NON-NLS-1$
        sc.addCondition("businessUnit", 1,
                ABSSettings.getCurrentBusinessUnit().getID(),
                9); //$NON-NLS-1$
        try {
            data = ProxyAppServer.getInstance().getConfigurationMgr().
                    getAllUniqueIdConfigurations(sc);
            scanIDActive = !data.isEmpty();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        sc = new SelectionCriteria();
        sc.addCondition("packageType", 1,
                Integer.valueOf(5),
                9); //$NON-NLS-1$
        sc.addCondition("generateIDCodes", 1,
                Boolean.TRUE,
                9); //$NON-NLS-1$
        sc.addCondition("businessUnit", 1,
                ABSSettings.getCurrentBusinessUnit().getID(),
                9); //$NON-NLS-1$
        try {
            data = ProxyAppServer.getInstance().getConfigurationMgr().
                    getAllUniqueIdConfigurations(sc);
            generateActive = !data.isEmpty();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        srfCustomer.setNotNull(true);
        srfClient.setNotNull(true);
        // With a preset client, the customer is fixed to that client's customer; without one, the
        // customer search is reset to the business-unit filter.
        if (null != client) {
            srfCustomer.setPersistentObject(client.getCustomer());
            srfCustomer.setEnabled(false);
            srfClient.setPersistentObject(client);
        } else {
            srfCustomer.setFilterForDefaultBU(false);
            srfCustomer.setFilterForBusinessUnit(true);
        }
        // Restricts the color list to colors whose useForResidentialServices value is 1.
        sc = new SelectionCriteria();
        sc.addCondition("useForResidentialServices",
                1,
                (byte) 1,
                9); //$NON-NLS-1$
        cmbColor.refresh(sc);
        // Every reset returns the form to "later", so product details start empty.
        btnGroupWhen.setSelectedValue(1);
        rbScanID.setEnabled(scanIDActive);
        idCodeField.setEnabled(scanIDActive);
        if (scanIDActive) {
            rbScanID.setSelected(true);
        }
        rbGenerate.setEnabled(generateActive);
        spQty.setEnabled(generateActive);
        // When both modes are available, rbScanID is selected first and rbGenerate last. The
        // button group then deselects rbScanID, and its item listener leaves generate mode active
        // with a quantity of 1.
        if (generateActive) {
            spQty.setValue(1.0d);
            rbGenerate.setSelected(true);
        }
        enableDisableLabelLayoutCombo();
        disableChargelabelsCheckbox();
        enableDisablePatchingPrice();

    }

    private void addListeners() {

        // Both search-field handlers check the fromClient or fromCustomer guard first, so changes
        // made by one handler to the other field do not loop back.
        srfCustomer.addActionListener(ev -> actionSelectCustomer());

        srfClient.addActionListener(ev -> actionSelectClient());

        cmbProduct.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                // Product controls stay enabled only in "now" mode. A chosen product reloads the
                // contract sizes for the customer and that product and the product's washing
                // processes. This assumes a customer is selected, since product lists are loaded
                // per customer.
                Product product = (Product) cmbProduct.getSelectedItem();
                setProductsRelatedControlsEnabled(2 == btnGroupWhen.getSelectedValue());
                if (product != null) {
                    Customer customer = srfCustomer.getSelectedCustomer();
                    cmbSizeDefinition.refreshContractSizesForUniqueResidentialItem(
                            customer.getID(), product.getID());
                    cmbSizeDefinition.setEnabled(1 != btnGroupWhen.getSelectedValue());
                    cmbWashingProcess.refreshForProduct(product.getID());
                }
            }
        });

        // Each size change reloads or clears the finishing methods.
        cmbSizeDefinition.addActionListener(ev -> actionRefreshFinishingMethods());

        // Switching to "now" enables the product controls, defaults patching to charged when that
        // is allowed, and loads the customer's products; with no customer it stops before loading.
        // Switching to "later" clears every product-related selection, disables the controls and
        // sets patching to not charged.
        btnGroupWhen.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent event) {
                String propertyName = event.getPropertyName();
                Object newValue = event.getNewValue();
                if ("selectedValue".equals(propertyName)) { //$NON-NLS-1$
                    int nv = ((Integer) newValue).intValue();
                    if (2 == nv) {
                        setProductsRelatedControlsEnabled(true);
                        if (rbGroupPatching.isEnabled()) {
                            rbGroupPatching.setSelectedValue(1);
                        }
                        Customer customer = srfCustomer.getSelectedCustomer();
                        if (null == customer) {
                            return;
                        }
                        cmbProduct.refreshForUniqueResidentialItem(
                                customer.getID());
                    } else {
                        cmbProduct.setSelectedItem(null);
                        cmbSizeDefinition.removeAllItems();
                        cmbFinishingMethod.removeAllItems();
                        cmbWashingProcess.setSelectedItem(null);
                        cmbColor.setSelectedItem(null);
                        setProductsRelatedControlsEnabled(false);
                        if (rbGroupPatching.isEnabled()) {
                            rbGroupPatching.setSelectedValue(2);
                        }
                    }
                }
            }
        });

        // Unchecking clears the selected washing process, so generateURI stores null and
        // validateData skips the washing check.
        cbWashingProcess.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                if (!cbWashingProcess.isSelected()) {
                    cmbWashingProcess.setSelectedItem(null);
                    cmbWashingProcess.setEnabled(false);
                } else {
                    cmbWashingProcess.setEnabled(true);
                }
            }
        });

        // Same pattern as the washing checkbox: unchecking clears the selected color so no
        // specific color is stored.
        cbColor.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                if (!cbColor.isSelected()) {
                    cmbColor.setSelectedItem(null);
                    cmbColor.setEnabled(false);
                } else {
                    cmbColor.setEnabled(true);
                }
            }
        });

        // Fires on both selection and deselection of rbScanID. Only the input of the active mode
        // is enabled, both inputs are cleared, and generate mode starts with a quantity of 1.
        rbScanID.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent event) {
                idCodeField.setEnabled(rbScanID.isSelected());
                spQty.setEnabled(!rbScanID.isSelected());
                idCodeField.setText("");
                spQty.clearField();
                if (!rbScanID.isSelected()) {
                    spQty.setValue(1.0d);
                }
                ABSSettings.sendEventSignalLightScanALLOff(false);
                scanPanel.setBackground(savColor);
            }
        });

        // Focus on the radio button is passed straight on to the ID field, so a scanner can type
        // into it at once.
        rbScanID.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent fe) {
                idCodeField.grabFocus();
            }

        });

        // Handles one scan at a time. processing blocks the timer from clearing the field, and
        // editing is switched off until the field is cleared again.
        idCodeField.addScanListener(new IScanListener() {

            @Override
            public void scanPerformed(ScanEvent event) {
                try {
                    processing = true;
                    idCodeField.setEditable(false);
                    //  Scan OK
                    if (event.isScanOk()) {
                        // A primary ID that already exists (or a failed check) stops processing
                        // here. The timer is not started, so the finally block clears the field at
                        // once.
                        if (primaryIDAlreadyExist(idCodeField.getText())) {
                            scanPanel.setBackground(ABSScanSettings.COLOR_ERROR);
                            SoundPlayer.playSound(ABSSoundsProvider.getInstance().getErrorScanningSound(false));
                            JOptionPane.showMessageDialog(idCodeField.getRootPane(),
                                    res.getString("primaryIDAlreadyExdists_Msg"), //$NON-NLS-1$
                                    res.getString("msgError1"), //$NON-NLS-1$
                                    JOptionPane.ERROR_MESSAGE);

                            return;
                        }
                        // The code is taken from the event before doClick, because the button
                        // handler empties idCodeField on success.
                        prevIDCode = event.getIDCode();
                        // This runs the button's action listener synchronously. When it returns,
                        // isInvalidToGenerate() shows whether validation or generation failed
                        // for this scan.
                        btnGenerate.doClick();
                        if (!btnGenerate.isInvalidToGenerate()) {
                            scanPanel.setBackground(ABSScanSettings.COLOR_OK);
                            SoundPlayer.playSound(ABSSoundsProvider.getInstance().getGoodScanningSound(false));
                            titlePreviousScan.setText(res.getString("titlePreviousScan_Text") + " " + prevIDCode);
                        } else {
                            // Reset so that the next scan starts without the failure from this
                            // one.
                            btnGenerate.setInvalidToGenerate(false);
                        }
                    } //  Scan not OK
                    else if (!event.isScanOk()) {
                        scanPanel.setBackground(ABSScanSettings.COLOR_ERROR);
                        SoundPlayer.playSound(ABSSoundsProvider.getInstance().getErrorScanningSound(false));
                        JOptionPane.showMessageDialog(idCodeField.getRootPane(),
                                event.getErrorMessage(),
                                res.getString("msgError1"), //$NON-NLS-1$
                                JOptionPane.ERROR_MESSAGE);
                    }
                    // Once started, the field is cleared by the timer after scanMessageTime
                    // instead of right away, which leaves the OK or error color visible.
                    timer.start();
                } finally {
                    // If the timer was not started (duplicate ID or an exception), the field is
                    // cleared here immediately.
                    processing = false;
                    if (!timer.isRunning()) {
                        clearIDCode();
                    }
                }
            }

        });

        rbGenerate.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent fe) {
                spQty.grabFocus();
            }

        });

        // Shared by manual clicks and by scans through doClick. invalidToGenerate is reset first
        // and set again on any failure. In scan mode, a failed check is repeated with messages
        // switched on so that the field shows why it failed.
        btnGenerate.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                btnGenerate.setInvalidToGenerate(false);
                if (!validateData()) {
                    btnGenerate.setInvalidToGenerate(true);
                    return;
                }
                if (rbScanID.isSelected()) {
                    idCodeField.setShowErrorMsg(false);
                    boolean scanOK = idCodeField.isScanOk();
                    if (!scanOK) {
                        idCodeField.grabFocus();
                        scanPanel.setBackground(ABSScanSettings.COLOR_ERROR);
                        SoundPlayer.playSound(ABSSoundsProvider.getInstance().getErrorScanningSound(false));
                        idCodeField.setShowErrorMsg(true);
                        idCodeField.isScanOk();
                        idCodeField.setText("");
                        idCodeField.grabFocus();
                        scanPanel.setBackground(savColor);
                        ABSSettings.sendEventSignalLightScanALLOff(false);
                        return;
                    }
                    // Repeats the duplicate check, because a manual click can reach this point
                    // without going through the scan listener.
                    if (primaryIDAlreadyExist(idCodeField.getText())) {
                        scanPanel.setBackground(ABSScanSettings.COLOR_ERROR);
                        SoundPlayer.playSound(ABSSoundsProvider.getInstance().getErrorScanningSound(false));
                        JOptionPane.showMessageDialog(idCodeField.getRootPane(),
                                res.getString("primaryIDAlreadyExdists_Msg"), //$NON-NLS-1$
                                res.getString("msgError1"), //$NON-NLS-1$
                                JOptionPane.ERROR_MESSAGE);
                        idCodeField.setText("");
                        idCodeField.setEditable(true);
                        return;
                    }
                    scanPanel.setBackground(ABSScanSettings.COLOR_OK);
                    try {
                        // In scan mode, generateURI rethrows only
                        // InvalidWorkstationPrintLabelException; that case is shown here with its
                        // original message and marks the attempt as failed.
                        generateURI();
                    } catch (InvalidWorkstationPrintLabelException iwple) {
                        scanPanel.setBackground(ABSScanSettings.COLOR_ERROR);
                        SoundPlayer.playSound(ABSSoundsProvider.getInstance().getErrorScanningSound(false));
                        JOptionPane.showMessageDialog(idCodeField.getRootPane(), res.getString("error_gen") + ": " + iwple.getOriginalMessage(),
                                res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                        btnGenerate.setInvalidToGenerate(true);
                        return;
                    } catch (Exception e) {
                    }
                    idCodeField.setText("");
                    idCodeField.setEditable(true);
                } else {
                    scanPanel.setBackground(ABSScanSettings.COLOR_OK);
                    try {
                        generateURI();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Each control needs the flag plus its prerequisites. For example, with b true, a product
     * chosen and no size, the size combo is enabled but the finishing method is not; the washing
     * and color combos also need their checkboxes.
     */
    void setProductsRelatedControlsEnabled(boolean b) {
        cmbProduct.setEnabled(b);
        Product product = (Product) cmbProduct.getSelectedItem();
        SizeDefinition sd = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
        cmbSizeDefinition.setEnabled(b && (null != product));
        cmbFinishingMethod.setEnabled(b && (null != product) && (null != sd));
        cbWashingProcess.setEnabled(b && (null != product));
        cmbWashingProcess.setEnabled(b && cbWashingProcess.isSelected() && (null != product));
        cbColor.setEnabled(b && (null != product));
        cmbColor.setEnabled(b && cbColor.isSelected() && (null != product));

    }

    /**
     * Finishing methods are loaded only when both a size and a client are selected, filtered by
     * customer, product and client, with -1 given for the finishing method. The product is assumed
     * to be set, since sizes are loaded only after a product is chosen.
     */
    private void actionRefreshFinishingMethods() {
        SizeDefinition sd = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
        cmbFinishingMethod.setEnabled(sd != null);
        if (sd != null && srfClient.getPersistentObject() != null) {
            cmbFinishingMethod.refreshForClientFilter(
                    srfCustomer.getSelectedCustomer().getID(),
                    ((Product) cmbProduct.getSelectedItem()).getID(),
                    -1, /* finishingmethod */
                    srfClient.getPersistentObject().getID());
        } else {
            cmbFinishingMethod.removeAllItems();
        }

    }

    /**
     * Clearing the customer also clears the client and returns to "later". A different customer
     * clears the client, limits client search to that customer plus a dateInactive condition
     * against today, and resets the product. fromCustomer is raised around the client changes.
     */
    private void actionSelectCustomer() {
        if (fromClient) {
            return;
        }
        Customer customer = srfCustomer.getSelectedCustomer();
        if (null == customer) {
            fromCustomer = true;
            srfClient.setPersistentObject(null);
            fromCustomer = false;
            srfClient.setCustomerToFilterFor(null);
            btnGroupWhen.setSelectedValue(1);
        } else {
            fromCustomer = true;
            if (customer != oldCustomer) {
                srfClient.setPersistentObject(null);
                srfClient.setCustomerToFilterFor(customer);
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("dateInactive", 3, //$NON-NLS-1$
                        new Date(System.currentTimeMillis()), 9);
                srfClient.setAdditionalSelectionCriteria(sc);
                cmbProduct.setEnabled(2 == btnGroupWhen.getSelectedValue());
                cmbProduct.setSelectedItem(null);
            }
            fromCustomer = false;
            oldCustomer = customer;
        }
        fromCustomer = false;
        enableDisableLabelLayoutCombo();
        enableDisablePatchingPrice();

    }

    /**
     * Reloads the chosen client from the server. If no customer is selected yet, the client's own
     * customer is loaded and put into the customer field. In "now" mode the products for that
     * customer are reloaded. A failure is reported and the dependent controls are still refreshed
     * below.
     */
    private void actionSelectClient() {

        if (fromCustomer) {
            return;
        }
        Client client = (Client) srfClient.getPersistentObject();
        if (null == client) {
            cmbFinishingMethod.setSelectedItem(null);
        } else {
            try {

                client = (Client) ProxyAppServer.getInstance().getPWBMgr().getClient(
                        client.getID());
                Customer customerSelected = srfCustomer.getSelectedCustomer();
                Customer cc = null;
                if (customerSelected != null) {
                    cc = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
                            customerSelected.getID(), Customer.class);
                } else {
                    cc = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
                            client.getCustomer().getID(), Customer.class);
                    srfCustomer.setPersistentObject(cc);
                }
                fromClient = true;
                srfClient.setCustomerToFilterFor(cc);
                fromClient = false;

                cmbFinishingMethod.setSelectedItem(null);
                if (btnGroupWhen.getSelectedValue() == 2) {
                    setProductsRelatedControlsEnabled(true);
                    cmbProduct.refreshForUniqueResidentialItem(cc.getID());
                }
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }

        enableDisableLabelLayoutCombo();
        disableChargelabelsCheckbox();
        enableDisablePatchingPrice();

    }

    /* (non-Javadoc)
     * @see obvatia.swing.JABSPresentationObject#actionOk()
     */
    public boolean actionOk() {
        // Always returns true; the form's work happens in generateURI, not on OK.
        return true;
    }

    /* (non-Javadoc)
     * @see obvatia.swing.JABSPresentationObject#actionDestroy()
     */
    @Override
    public void actionDestroy() {
        // Stops a pending clear so the timer does not fire after the form is destroyed.
        super.actionDestroy();
        if (timer.isRunning()) {
            timer.stop();
        }
    }

    boolean wereLabelsGenerated() {
        return wereLabelsGenerated;
    }

    /**
     * generates objects for label generation
     *
     * @throws Exception
     */
    private void generateURI() throws Exception {
        // Builds a template item and either stores one item for the scanned code or has the server
        // create and print qt items. Statuses and the stay are loaded lazily. A missing label
        // layout shows a dialog and returns before anything is stored. The table is refreshed at
        // the end even when generation failed.
        wereLabelsGenerated = true;
        Date date = new Date(System.currentTimeMillis());
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        if (null == inCirculationStatus) {
            try {
                inCirculationStatus
                        = (Status) ProxyAppServer.getInstance().getDeliveryMgr()
                        .getStatus("UR", "10"); //$NON-NLS-1$ //$NON-NLS-2$
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }

        if (null == unassignedStatus) {
            try {
                unassignedStatus
                        = (Status) ProxyAppServer.getInstance().getDeliveryMgr()
                        .getStatus("UR", "20"); //$NON-NLS-1$ //$NON-NLS-2$
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }

        if (null == inScanStay) {
            try {
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("stayType", 1, //$NON-NLS-1$
                        Integer.valueOf(5),
                        9);

                sc.addCondition("stayNr", 1, //$NON-NLS-1$
                        Integer.valueOf(90),
                        9);

                ArrayList data = ProxyAppServer.getInstance().getGarmentMgr().
                        genericGetAll(sc, Stay.class);
                // Uses the first matching stay. An empty result makes get(0) throw, which is
                // handled like any other lookup failure.
                inScanStay = (Stay) data.get(0);
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }

        long labelLayoutID = -1;
        try {
            // A null selection makes getID throw, and the catch turns that into the missing-layout
            // message.
            labelLayoutID = ((LabelLayout) cmbLabelLayout.getSelectedItem()).getID();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, res.getString("labelLayout_null"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            cmbLabelLayout.getEditor().getEditorComponent().requestFocus();
            return;
        }
        UniqueResidentialItemProduct urip = new UniqueResidentialItemProduct();
        // A new item starts with sequence 1, zero washes, repairs and rewashes, price 0 and no
        // last scan dates.
        urip.setSequenceNumber(1);
        Client client = (Client) srfClient.getPersistentObject();
        try {
            // The client is read again from the server, so the item refers to its current state;
            // on failure the search field's object is used.
            client = (Client) ProxyAppServer.getInstance().getPWBMgr().getClient(
                    client.getID());
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        urip.setClient(client);
        urip.setPrintDate(date);
        // "Later" (value 1) uses unassignedStatus; "now" (value 2) uses inCirculationStatus.
        urip.setStatus(1 == btnGroupWhen.getSelectedValue() ? unassignedStatus : inCirculationStatus);
        urip.setStatusChangeDate(timestamp);
        urip.setLastStatus(null);
        urip.setStay(inScanStay);
        urip.setLastStayDate(timestamp);
        urip.setLastStay(null);
        urip.setLastInScanDate(null);
        urip.setLastOutScanDate(null);
        urip.setLastRewashDate(null);
        urip.setLastRepairDate(null);
        urip.setNumberOfWashes(0);
        urip.setNumberOfRepairs(0);
        urip.setNumberOfRewashes(0);
        urip.setPrice(0.0d);
        urip.setRemark(txtRemark.getText());
        urip.setLastChangeDate(date);
        // Only "now" items get product details and an assign date; "later" items leave them unset.
        if (2 == btnGroupWhen.getSelectedValue()) {
            urip.setProduct((Product) cmbProduct.getSelectedItem());
            urip.setSizeDefinition((SizeDefinition) cmbSizeDefinition.getSelectedItem());
            urip.setFinishingMethod((FinishingMethod) cmbFinishingMethod.getSelectedItem());
            urip.setSpecificColor((obvatia.bl.product.Color) cmbColor.getSelectedItem());
            urip.setSpecificWashingProcess((WashingProcess) cmbWashingProcess.getSelectedItem());
            urip.setAssignDate(date);
        }
        // With no product, -1 is passed as the product ID. A positive result sets that business
        // unit on the item; zero, a negative value or a failure falls back to the current business
        // unit.
        long processBuId = -1;
        try {
            processBuId = ProxyAppServer.getInstance().getCustomerMgr().getProcessBUForPWBProduct(
                    urip.getClient().getCustomer().getID(),
                    urip.getProduct() != null ? urip.getProduct().getID() : -1);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            processBuId = -1;
        }
        if (processBuId > 0) {
            urip.setBusinessunit(new BusinessUnit(processBuId));
        } else {
            urip.setBusinessunit(ABSSettings.getCurrentBusinessUnit());
        }
        // Scan mode stores a single item with the scanned primary ID and keeps the returned ID.
        // Any failure marks the button invalid; only the workstation print-label exception is
        // passed on to the caller.
        if (rbScanID.isSelected()) {
            try {
                urip.setPrimaryid(idCodeField.getText());
                long id = ProxyAppServer.getInstance().getPWBMgr().addUniqueResidentialItemForPrintingLabels(
                        urip, cbGenerateClientDeliveryNote.isSelected(), labelLayoutID);
                urip.setID(id);
            } catch (Exception e) {
                ExceptionHandler.handle(e);
                btnGenerate.setInvalidToGenerate(true);
                if (e instanceof InvalidWorkstationPrintLabelException) {
                    throw e;
                }
            }
        } else {
            if (rbGenerate.isSelected()) {
                // The quantity is truncated to int; for example 3.0 gives 3 items.
                int qt = (int) spQty.getValue();
                try {
                    setCursor(Cursor.getPredefinedCursor(
                            Cursor.WAIT_CURSOR));
                    // Charging needs the checkbox both selected and enabled, so a checkbox
                    // disabled for a client with free labels never charges.
                    boolean userSaysToCharge = cbChargeLabels.isSelected() && cbChargeLabels.isEnabled();
                    boolean userSaysToChargePatching = ((1 == rbGroupPatching.getSelectedValue()) && (rbGroupPatching.isEnabled()));
                    ArrayList posToPrint = ProxyAppServer.getInstance().getPWBMgr().
                            createUniqueResidentialItems(urip, qt, cbGenerateClientDeliveryNote.isSelected(), labelLayoutID, userSaysToCharge,
                                    userSaysToChargePatching);

                    // The list returned by the server is passed straight to label printing.
                    ProxyAppServer.getInstance().printLabelDirectly(posToPrint);
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                    // The extra workstation text is added only for InvalidWorkstationException;
                    // other failures show the generic message.
                    JOptionPane.showMessageDialog(this,
                            res.getString("error_gen") + (e instanceof InvalidWorkstationException ? ": " + res.getString("workstation_null") : ""),
                            res.getString("msgError"),
                            JOptionPane.ERROR_MESSAGE);

                } finally {
                    // Runs in finally, so the wait cursor is removed even when creation or
                    // printing fails.
                    setCursor(Cursor.getPredefinedCursor(
                            Cursor.DEFAULT_CURSOR));
                }
            }
        }

        if (tablePanel != null) {
            tablePanel.actionRefreshGrid();
        }
    }

    /**
     * Static lookup of the configurations for package type 5 in the current business unit. On
     * failure a dialog is shown and null is returned; getGenerationConfiguration accepts null.
     */
    public static ArrayList getUniqueIdConfigurations() {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("packageType", 1,
                Integer.valueOf(5),
                9); //$NON-NLS-1$
        sc.addCondition("businessUnit", 1,
                ABSSettings.getCurrentBusinessUnit().getID(),
                9);
        sc.addCondition("primaryID", 1,
                Boolean.TRUE,
                9); //$NON-NLS-1$
        sc.addCondition("generateIDCodes", 1,
                Boolean.FALSE,
                9); //$NON-NLS-1$
        try {
            return ProxyAppServer.getInstance().getConfigurationMgr().
                    getAllUniqueIdConfigurations(sc);
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e,
                    "Failed to retrieve unique ID configurations!");
        }
        return null;
    }

    /**
     * Returns the first configuration in list order whose generateIDCodes flag is set. A null
     * list, an empty list or no match returns null.
     */
    public static UniqueIdConfiguration getGenerationConfiguration(ArrayList configurations) {
        if (null == configurations || (configurations.size() == 0)) {
            return null;
        }

        Iterator it = configurations.iterator();
        UniqueIdConfiguration config;

        while (it.hasNext()) {
            config = (UniqueIdConfiguration) it.next();
            if (config.isGenerateIDCodes()) {
                return config;
            }
        }
        return null;
    }

    /**
     * Checks whether any item in the current business unit already has this primary ID. If the
     * lookup fails, the method returns true, so a scan is refused rather than risking a duplicate.
     */
    private boolean primaryIDAlreadyExist(String primaryID) {
        try {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("businessunit", 1,
                    ABSSettings.getCurrentBusinessUnit().getID(),
                    9);
            sc.addCondition("primaryid", 1,
                    primaryID,
                    9);
            ArrayList data = ProxyAppServer.getInstance().getPWBMgr().genericGetAll(sc, UniqueResidentialItem.class);
            return !data.isEmpty();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        return true;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows its own message:
     * customer, client, label layout, then the product details in "now" mode, then the remark
     * length, and in generate mode the quantity and a configured label printer.
     */
    private boolean validateData() {
        Customer customer = srfCustomer.getSelectedCustomer();
        if (null == customer) {
            JOptionPane.showMessageDialog(this, res.getString("customer_null"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            srfCustomer.getEditor().getEditorComponent().requestFocus();
            return false;
        }
        Client client = (Client) srfClient.getPersistentObject();
        if (null == client) {
            JOptionPane.showMessageDialog(this, res.getString("client_null"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            srfClient.getEditor().getEditorComponent().requestFocus();
            return false;
        }

        LabelLayout labelLayout = (LabelLayout) cmbLabelLayout.getSelectedItem();
        if (labelLayout == null) {
            JOptionPane.showMessageDialog(this, res.getString("labelLayout_null"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            cmbLabelLayout.getEditor().getEditorComponent().requestFocus();
            return false;
        }

        if (2 == btnGroupWhen.getSelectedValue()) {
            Product product = (Product) cmbProduct.getSelectedItem();
            if (null == product) {
                JOptionPane.showMessageDialog(this, res.getString("product_null"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            SizeDefinition sd = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
            if (null == sd) {
                JOptionPane.showMessageDialog(this, res.getString("size_definition_null"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                cmbSizeDefinition.getEditor().getEditorComponent().requestFocus();
                return false;
            }
            FinishingMethod fm = (FinishingMethod) cmbFinishingMethod.getSelectedItem();
            if (null == fm) {
                JOptionPane.showMessageDialog(this, res.getString("finishing_method_null"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                cmbFinishingMethod.getEditor().getEditorComponent().requestFocus();
                return false;
            }
            if (cbWashingProcess.isSelected()) {
                WashingProcess wp = (WashingProcess) cmbWashingProcess.getSelectedItem();
                if (null == wp) {
                    JOptionPane.showMessageDialog(this, res.getString("washing_process_null"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    cmbWashingProcess.getEditor().getEditorComponent().requestFocus();
                    return false;
                }
            }
            if (cbColor.isSelected()) {
                obvatia.bl.product.Color cl = (obvatia.bl.product.Color) cmbColor.getSelectedItem();
                if (null == cl) {
                    JOptionPane.showMessageDialog(this, res.getString("color_null"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    cmbColor.getEditor().getEditorComponent().requestFocus();
                    return false;
                }
            }
        }
        // Uses the document length, so text longer than 80 characters is rejected.
        if (txtRemark.getDocument().getLength() > 80) {
            JOptionPane.showMessageDialog(this, res.getString("remark_too_big"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (rbGenerate.isSelected()) {
            // Rejects an empty field or a value below 1; for example 0 fails, 1 passes.
            if (!spQty.isFilled() || 1 > spQty.getValue()) {
                JOptionPane.showMessageDialog(this, res.getString("quantity_null"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            LabelPrinter codeLabelPrinter = null;
            try {
                // The printer is looked up for the chosen layout and this workstation; a failed
                // lookup counts as no printer. Scan mode skips this check.
                codeLabelPrinter = ProxyAppServer.getInstance().getScanMgr().getConfiguredLabelPrinter(
                        labelLayout.getID(), ABSSettings.getWorkstationSettings().getID());
            } catch (Exception ex) {
                ExceptionHandler.handleWithLogOnly(ex, res.getString("Error_NoPrinterLabel"));
                codeLabelPrinter = null;
            }
            if (codeLabelPrinter == null) {
                JOptionPane.showMessageDialog(this, res.getString("Error_NoPrinterLabel"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }

        }
        return true;
    }

    /* (non-Javadoc)
     * @see obvatia.swing.JABSPresentationObject#create()
     */
    @Override
    public void create() throws Exception {
        // Nothing is stored through this hook; items are created by generateURI.
        return;
    }

    /* (non-Javadoc)
     * @see obvatia.swing.JABSPresentationObject#load(long)
     */
    @Override
    public PersistentObject load(long id) throws Exception {
        // No single object is loaded; null is returned for every id.
        return null;
    }

    /* (non-Javadoc)
     * @see obvatia.swing.JABSPresentationObject#remove()
     */
    @Override
    public void remove() throws Exception {
        return;
    }

    /* (non-Javadoc)
     * @see obvatia.swing.JABSPresentationObject#store()
     */
    @Override
    public void store() throws Exception {
        return;
    }

    @Override
    protected void mapObjectToScreen(PersistentObject po) {
        // Ignores po and only refreshes the controls that depend on the customer and client.
        enableDisableLabelLayoutCombo();
        disableChargelabelsCheckbox();
        enableDisablePatchingPrice();

    }

    @Override
    protected void mapScreenToObject(PersistentObject po) {
    }

    /**
     * Patching can be chosen only when the customer has a patching price under the
     * CUSTOMERLABELLAYOUTPRICE_PWB_PATCHING key. The default is charged in "now" mode and not
     * charged in "later" mode. With no customer, no price or a failed lookup, the group is
     * disabled and set to not charged.
     */
    protected void enableDisablePatchingPrice() {
        long customerID
                = srfCustomer.getSelectedCustomer() != null
                ? srfCustomer.getSelectedCustomer().getID()
                : -1;
        boolean hasPatchingPrice = false;
        try {
            if (customerID > 0) {
                IPOPrice patchingPrice
                        = ProxyAppServer.getInstance().getGarmentMgr().getActualPrice(
                                customerID,
                                "CUSTOMERLABELLAYOUTPRICE_PWB_PATCHING");
                if (patchingPrice != null) {
                    hasPatchingPrice = true;
                }
            }

        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("Error_PatchingPrice"));
        }

        if (hasPatchingPrice) {
            rbGroupPatching.setEnabled(true);
            if (btnGroupWhen.getSelectedValue() == 2) {
                rbGroupPatching.setSelectedValue(1);
            } else {
                rbGroupPatching.setSelectedValue(2);
            }
        } else {
            rbGroupPatching.setEnabled(false);
            rbGroupPatching.setSelectedValue(2);
        }

    }

    /**
     * Always returns true.
     */
    protected boolean checkProductFMFilter() {
        return true;
    }

}
