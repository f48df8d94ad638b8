/*
 * Modal dialog that edits one product group's settings at one plant. initializeMainPanel probes
 * which server modules exist and builds the widgets and grid. The constructor then fills them from
 * an optional existing PlantProductSettings and hides rows whose module or server setting is
 * absent. Each optional setting is a checkbox paired with a field, and the action methods keep the
 * field enabled and filled only while its box is ticked. actionOk validates the ticked rows,
 * builds a fresh settings object from them in createPPS, and sends it with the selected plant and
 * group IDs to the server's product manager. Module flags are shared fields, read by construction,
 * the listeners and createPPS to decide which widgets exist and which values are written.
 */
package obvatia.forms.product;

import obvatia.bl.garment.StockRoom;
import obvatia.bl.ors.TreatmentCheckScheme;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.garment.StockRoomComboBox;
import obvatia.forms.garment.TreatmentCheckComboBox;
import obvatia.forms.plant.PlantComboBox;
import obvatia.models.product.PackingProductTypeSelection;
import obvatia.models.product.PlantProductSettingsTableModel;
import obvatia.models.product.PutUpSelection;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class PlantSpecificProductGroupSettingsForm extends ABSSelectionDialog{

    /**
     * Labels and messages come from here; it is assigned in initializeMainPanel, so it is null
     * until that method has run.
     */
    ABSResourceBundle res;
    private JLabel lblPlant;
    private PlantComboBox cmbPlant;
    private JLabel lblProductGroup;
    private ProductGroupComboBox cmbProductGroup;
    private JABSFaddingLabel lblPlantSpecificProdSettings;
    private JABSCheckBox cbPackingSeq;
    private JABSSpinField spPackingSeq;
    private JABSCheckBox cbMaxCartQty;
    private JABSSpinField spMaxCartQty;
    private JABSCheckBox cbFulfillmentGroup;
    private JABSNumberTextField txtFulfillmentGroup;
    private JABSCheckBox cbPutUpType;
    private JABSComboBox cmbPutUpType;
    private JABSCheckBox cbTreatmentCheckScheme;
    private TreatmentCheckComboBox cmbTreatmentCheckScheme;
    private JABSCheckBox cbDefaultStockroom;
    private StockRoomComboBox cmbDefaultStockroom;
    private JABSCheckBox cbStatus;
    private JABSCheckBox cbActive;
    private JABSCheckBox cbFixed;
    private JABSCheckBox cbAllowRouteAssistantAdd;
    /**
     * Opening component, told via dialogClosed after each save attempt; when not null it must be a
     * JPlantProductSettings, as actionOk casts it.
     */
    private JABSPresentationObject parentPresentationObject;
    /**
     * APPARELINTERFACE module of the current business unit's plant; shows the fulfillment group
     * row and turns on its check in actionOk.
     */
    private boolean hasApparelInterface;
    /**
     * CENTRALSTOCK module flag; shows or hides the default stockroom combo and the fixed box.
     */
    private boolean hasCentralStock;
    /**
     * Integer server setting; only the value 1 shows the treatment check row, and 0 stays if the
     * lookup fails.
     */
    private int settingUseTreatmentCheck;
    /**
     * Integer server setting; 2 or 3 shows the Status and Active boxes, any other value hides
     * them.
     */
    private int settingAddProductPerPlant;
    /**
     * Merchandise type of the edited product, or -1 when no settings were passed; route assistant
     * enabling and the stockroom list filter both depend on it.
     */
    private int typeOfMerchandise;
    /**
     * Set in initializeMainPanel; when false cbAllowRouteAssistantAdd is never created, so every
     * use of that box is guarded by this flag.
     */
    private boolean hasRouteAssistantContract;
    /**
     * Unlike the other module flags this is looked up for the selected plant, and the plant
     * combo's listener refreshes it; any lookup error leaves it false.
     */
    private boolean hasModuleBKLINTERNET;
    /**
     * First set from the LOADOPTIMIZER module in initializeMainPanel, which decides whether the
     * packing rows are laid out at all, then overwritten by the constructor argument, which drives
     * their visibility and whether createPPS writes them.
     */
    private boolean hasLoadOpt;
    /**
     * When false the two pair-scan boxes are never created, and every read of them sits behind a
     * short-circuit && on this flag.
     */
    private boolean hasCleanroomBatchesModule;
    private JABSCheckBox cbMinApprovalQty;
    private JABSSpinField spMinApprovalQty;
    private JABSCheckBox cbPackingGroup;
    private JABSSpinField spPackingGroup;
    private JABSCheckBox cbPackingProductType;
    private JABSComboBox cmbPackingProductType;
    private JABSCheckBox cbCRBPairScan;
    private JABSCheckBox cbCRBPairScanValue;

    /**
     * Uses the main frame with no parent, plant, group or settings and passes true for the load
     * optimizer; with the null plant the BKLINTERNET lookup throws inside its try and the flag
     * stays false.
     */
    public PlantSpecificProductGroupSettingsForm() {
        this(MainFrame.getInstance(), null, null, null, null, true);
    }

    public PlantSpecificProductGroupSettingsForm(Frame pFrame,JABSPresentationObject partenPresObject, Plant plant, ProductGroup pg, PlantProductSettings pps, boolean hasLoadOptimizer) {
        super(pFrame, true, false, "");
        // res and every widget used from here on are created in initializeMainPanel, so that
        // method must already have run during the super call; otherwise these lines fail with a
        // NullPointerException.
        setTitle(res.getString("titlePlantSpecificProductGroupSettings"));
        this.parentPresentationObject = partenPresObject;
        final boolean hasSettingLoadOptimizer = hasLoadOptimizer;
        // Replaces the module result found in initializeMainPanel, so createPPS and the packing
        // action methods follow the caller's flag while the laid-out rows follow the module
        // lookup.
        hasLoadOpt = hasLoadOptimizer;
        cmbPlant.setSelectedItem(plant);
        cmbProductGroup.setSelectedItem(pg);

        // check if the apparelinterface exists
        hasApparelInterface = false;

        try {
            // Each lookup below sits in its own try, so one failing call leaves only its flag at
            // the default set just above it and construction continues.
            hasApparelInterface = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "APPARELINTERFACE");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        // check the variable USETREATMENTCHECK
        settingUseTreatmentCheck = 0;

        try {
            settingUseTreatmentCheck = ProxyAppServer.getInstance().getIntegerSettingValue("USETREATMENTCHECK");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        // check if CENTRALSTOCK module exists
        hasCentralStock = false;

        try {
            hasCentralStock = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CENTRALSTOCK");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        // check if BKLINTERNET exists for selected plant
        hasModuleBKLINTERNET = false;
        try {
            // Uses the passed plant, not the business unit's plant; errors, including a null
            // plant, are swallowed without a message.
            hasModuleBKLINTERNET = ProxyAppServer.getInstance().hasModule(plant.getCode(), "BKLINTERNET");
        } catch (Exception e) {
            hasModuleBKLINTERNET = false;
        }

        // check ADDPRODUCTPERPLANT
        settingAddProductPerPlant = 0;

        try {
            settingAddProductPerPlant = ProxyAppServer.getInstance().getIntegerSettingValue("ADDPRODUCTPERPLANT");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        // Fill packing sequence from the existing settings, disable it when none is set
        if (pps != null) {
            if (pps.getPackingSequence() != null) {
                spPackingSeq.setIntValue(pps.getPackingSequence().intValue());
                cbPackingSeq.setSelected(true);
            } else {
                cbPackingSeq.setSelected(false);
                spPackingSeq.clearField();
                spPackingSeq.setEnabled(false);
            }
        } else {
            // A new entry starts with both controls enabled.
            cbPackingSeq.setEnabled(true);
            spPackingSeq.setEnabled(true);
        }

        // Follows the constructor argument; with existing settings the same
        // fill-or-clear-and-disable pattern as packing sequence applies.
        if (hasSettingLoadOptimizer) {
            spMaxCartQty.setVisible(true);
            cbMaxCartQty.setVisible(true);
            if (pps != null) {
                if (pps.getMaxCartQty() != null) {
                    spMaxCartQty.setIntValue(pps.getMaxCartQty().intValue());
                    cbMaxCartQty.setSelected(true);
                } else {
                    cbMaxCartQty.setSelected(false);
                    spMaxCartQty.clearField();
                    spMaxCartQty.setEnabled(false);
                }
            } else {
                cbMaxCartQty.setEnabled(true);
                spMaxCartQty.setEnabled(true);
            }
        } else {
            spMaxCartQty.setVisible(false);
            cbMaxCartQty.setVisible(false);
        }

        // check if fulfillmentGroup must be visible
        if (hasApparelInterface) {
            cbFulfillmentGroup.setVisible(true);
            txtFulfillmentGroup.setVisible(true);
            txtFulfillmentGroup.setEnabled(true);
        } else {
            cbFulfillmentGroup.setVisible(false);
            txtFulfillmentGroup.setVisible(false);
        }

        // Fill fulfillment group from the existing settings, disable it when none is set
        if (hasApparelInterface) {
            if (pps != null) {
                if (pps.getFulfillmentGroup() != null) {
                    txtFulfillmentGroup.setText(String.valueOf(pps.getFulfillmentGroup()));
                    cbFulfillmentGroup.setSelected(true);
                } else {
                    cbFulfillmentGroup.setSelected(false);
                    txtFulfillmentGroup.clearField();
                    txtFulfillmentGroup.setEnabled(false);
                }
            } else {
                cbFulfillmentGroup.setEnabled(true);
                txtFulfillmentGroup.setEnabled(true);
            }
        }

        // Fill put-up type from the existing settings
        if (pps != null) {
            // The box is ticked whenever settings exist, whatever put-up code they hold; if the
            // user unticks it, createPPS stores -1.
            cmbPutUpType.setSelectedItem(new PutUpSelection(pps.getPutUpType(), ""));
            cbPutUpType.setSelected(true);
        }

        if (settingUseTreatmentCheck == 1) {
            cbTreatmentCheckScheme.setVisible(true);
            cmbTreatmentCheckScheme.setVisible(true);
            if (pps != null) {
                // Only merchandise types 1 and 2 get an enabled scheme; the block after this can
                // still disable the combo, so type 1 with no stored scheme ends with the box
                // enabled and unticked and the combo cleared and disabled.
                if (pps.getProduct().getTypeOfMerchandise() == 1 || pps.getProduct().getTypeOfMerchandise() == 2) {
                    cbTreatmentCheckScheme.setEnabled(true);
                    cmbTreatmentCheckScheme.setEnabled(true);
                } else {
                    cbTreatmentCheckScheme.setEnabled(false);
                    cmbTreatmentCheckScheme.setEnabled(false);
                }
            } else {
                cbTreatmentCheckScheme.setEnabled(true);
                cmbTreatmentCheckScheme.setEnabled(true);
            }
            if (pps != null) {
                // Check if CheckScheme needed for selected product
                if (pps.getTreatmentCheckScheme() != null) {
                    cbTreatmentCheckScheme.setSelected(true);
                    cmbTreatmentCheckScheme.setSelectedItem(pps.getTreatmentCheckScheme());
                } else {
                    cbTreatmentCheckScheme.setSelected(false);
                    cmbTreatmentCheckScheme.clearField();
                    cmbTreatmentCheckScheme.setEnabled(false);
                }
            } else {
                // New entries start unticked with the combo disabled; ticking the box runs
                // actionTreatmentCheckScheme to enable it.
                cbTreatmentCheckScheme.setSelected(false);
                cmbTreatmentCheckScheme.clearField();
                cmbTreatmentCheckScheme.setEnabled(false);
            }
        } else {
            cbTreatmentCheckScheme.setVisible(false);
            cmbTreatmentCheckScheme.setVisible(false);
        }

        // Check if Default Stockroom needed for selected product
        if (hasCentralStock) {
            cbDefaultStockroom.setVisible(true);
            cmbDefaultStockroom.setVisible(true);
            cbFixed.setVisible(true);
            if (pps != null) {
                // Check if Stockroom needed for selected product
                if (pps.getDefaultStockroom() == null) {
                    cbDefaultStockroom.setSelected(false);
                    cbFixed.setEnabled(false);
                } else {
                    cbDefaultStockroom.setSelected(true);
                    // The list is narrowed to the product's merchandise type and selected plant
                    // before the stored stockroom is selected in it; the cast expects the plant
                    // combo to hold a selection here.
                    cmbDefaultStockroom.refreshTOM(pps.getProduct().getTypeOfMerchandise(), ((Plant) cmbPlant.getSelectedItem()).getID());
                    // Mark the data in the cmb box that corresponds to the record data
                    cmbDefaultStockroom.setSelectedItem(pps.getDefaultStockroom());
                    // Enable the fixed stockroom check box
                    cbFixed.setEnabled(true);
                }
                // The fixed flag is copied even when no default stockroom is stored, in which case
                // the box shows it but stays disabled.
                if (pps.isFixedStockroom()) {
                    cbFixed.setSelected(true);
                }
            }
        } else {
            cbDefaultStockroom.setVisible(false);
            cmbDefaultStockroom.setVisible(false);
            cbFixed.setVisible(false);
        }

        // Check if Status and Active are necessary - they apply only if 'Add Product per Plant'
        if ((settingAddProductPerPlant == 2) || (settingAddProductPerPlant == 3)) {
            cbStatus.setVisible(true);
            cbActive.setVisible(true);
            if (pps != null) {
                // Both boxes take the same stored active flag, so an inactive record shows Status
                // unticked and createPPS then leaves active unset unless the user ticks Status.
                cbStatus.setSelected(pps.isActive());
                cbActive.setSelected(pps.isActive());
            }
        } else {
            cbActive.setVisible(false);
            cbStatus.setVisible(false);
        }
        if(pps != null) {
            // Set after the stockroom block, which reads the product directly; the route assistant
            // check below and actionDefaultStockroom read this field.
            typeOfMerchandise = pps.getProduct().getTypeOfMerchandise();
        } else {
            typeOfMerchandise = -1;
        }

        // Check if AllowRouteAssistantAdd is necessary - applies if RouteAssistantContract-module present
        if (hasRouteAssistantContract) {
            // Ticked only for existing settings with the flag set, and enabled only for types 1
            // and 3, so a new entry (-1) shows it disabled.
            cbAllowRouteAssistantAdd.setSelected((pps != null) && pps.isAllowRouteAssistantAdd());
            if ((typeOfMerchandise == 1) || (typeOfMerchandise == 3)) {
                cbAllowRouteAssistantAdd.setEnabled(true);
            } else {
                cbAllowRouteAssistantAdd.setEnabled(false);
            }
        }

        // Min approval qty applies only if the BKLINTERNET module is present
        if (hasModuleBKLINTERNET) {
            // Initial visibility for the passed plant; later plant changes recompute it through
            // actionMinApprovalQty.
            spMinApprovalQty.setVisible(true);
            cbMinApprovalQty.setVisible(true);
        } else {
            spMinApprovalQty.setVisible(false);
            cbMinApprovalQty.setVisible(false);
        }

        // Packing group applies only if 'Load Optimizer' present
        if (hasLoadOptimizer) {
            // These rows only appear if LOADOPTIMIZER was also found while the layout was built,
            // because only then were they added to the panel.
            cbPackingGroup.setVisible(true);
            spPackingGroup.setVisible(true);
        } else {
            cbPackingGroup.setVisible(false);
            spPackingGroup.setVisible(false);
        }


        // Packing product type applies only if 'Load Optimizer' present
        if(hasLoadOptimizer) {
            cbPackingProductType.setVisible(true);
            cmbPackingProductType.setVisible(true);
        } else {
            cbPackingProductType.setVisible(false);
            cmbPackingProductType.setVisible(false);
        }

    }


    /**
     * Builds a new object from the form instead of changing the one passed in; each optional value
     * is written only when its box is ticked, otherwise left at the object's default, except
     * put-up and packing product type, which get -1. The product group is not set here; actionOk
     * passes its ID separately.
     */
    private PlantProductSettings createPPS() {
        PlantProductSettings pps = new PlantProductSettings();

        pps.setPlant((Plant) cmbPlant.getSelectedItem());
        if (cbPackingSeq.isSelected()) {
            pps.setPackingSequence((Integer) spPackingSeq.getValue());
        }
        if (cbMaxCartQty.isSelected()) {
            pps.setMaxCartQty((Integer) spMaxCartQty.getValue());
        }
        if (cbFulfillmentGroup.isSelected()) {
            // actionOk has already rejected empty text when this row is shown, so the text parses
            // as an integer.
            pps.setFulfillmentGroup(Integer.valueOf(txtFulfillmentGroup.getText()));
        }
        if (cbPutUpType.isSelected()) {
            // actionOk has rejected a ticked box with no selection, so the selected entry is
            // present.
            pps.setPutUpType(((PutUpSelection) cmbPutUpType.getSelectedItem()).getCode());
        } else {
            pps.setPutUpType(-1);
        }
        if (cbTreatmentCheckScheme.isSelected()) {
            pps.setTreatmentCheckScheme((TreatmentCheckScheme) cmbTreatmentCheckScheme.getSelectedItem());
        }
        if (cbDefaultStockroom.isSelected()) {
            pps.setDefaultStockroom((StockRoom) cmbDefaultStockroom.getSelectedItem());
            // Fixed is only recorded together with a default stockroom.
            pps.setFixedStockroom(cbFixed.isSelected());
        }
        if (cbStatus.isSelected()) {
            // Active is written only while Status is ticked.
            pps.setActive(cbActive.isSelected());
        }
        // Written ticked or not whenever the module exists, unlike the other rows.
        if (hasRouteAssistantContract) {
            pps.setAllowRouteAssistantAdd(cbAllowRouteAssistantAdd.isSelected());
        }

        // The module check comes first because a plant change hides this row without unticking it,
        // and a hidden but ticked box must not be saved.
        if (hasModuleBKLINTERNET && cbMinApprovalQty.isSelected()) {
            pps.setMinApprovalQty((Integer)spMinApprovalQty.getValue());
        }

        // Uses the constructor's flag; with it false neither packing value is written, not even
        // the -1.
        if (hasLoadOpt) {
            if (cbPackingGroup.isSelected()) {
                pps.setPackingGroup((Integer) spPackingGroup.getValue());
            }
            if (cbPackingProductType.isSelected()) {
                pps.setPackingProductType(((PackingProductTypeSelection)cmbPackingProductType.getSelectedItem()).getCode());
            } else {
                pps.setPackingProductType(-1);
            }
        }
        
        // The short-circuit keeps the pair-scan boxes from being read when the module is absent
        // and they were never created.
        if(hasCleanroomBatchesModule && cbCRBPairScan.isSelected()) {
            pps.setCleanRoomBatchPairScan(cbCRBPairScanValue.isSelected());
        }
        
        return pps;
    }

    @Override
    public boolean actionOk() {
        if (hasApparelInterface) {
            // Example: ticked with "2" is rejected and "3" passes; with the field set up for one
            // positive digit of at most 4, only 1, 3 and 4 get through.
            if ((cbFulfillmentGroup.isSelected()) && (txtFulfillmentGroup.getText().equals("0") || txtFulfillmentGroup.getText().equals("2") || txtFulfillmentGroup.getText().isEmpty())) {
                // Message type 0 is JOptionPane.ERROR_MESSAGE, as in the checks below.
                JOptionPane.showMessageDialog(this, res.getString("Value_must_be_1_3_4"), res.getString("msgError"), 0);
                return false;
            }
        }
        if (cbPutUpType.isSelected() && cmbPutUpType.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("PutUpType_must_be_filled"), res.getString("msgError"), 0);
            return false;
        }
        if (cbTreatmentCheckScheme.isSelected() && cmbTreatmentCheckScheme.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("TreatmentCheck_must_be_filled"), res.getString("msgError"), 0);
            return false;
        }
        if (cbPackingProductType.isSelected() && cmbPackingProductType.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("PackingProductType_must_be_filled"), res.getString("msgError"), 0);
            return false;
        }
        // Built only after every check has passed.
        PlantProductSettings pps = createPPS();
        boolean err = false;

        try {
            // Same condition createPPS uses before writing the pair-scan value, and it also avoids
            // touching boxes that were never created.
            boolean pairScan =  hasCleanroomBatchesModule &&  cbCRBPairScan.isSelected();
            // The Status box state travels beside pps, matching createPPS, which writes active
            // only while Status is ticked.
            ProxyAppServer.getInstance().getProductMgr().updatePlantProduct(pps, ((ProductGroup) cmbProductGroup.getSelectedItem()).getID(), ((Plant) cmbPlant.getSelectedItem()).getID(), cbStatus.isSelected(), pairScan);
        } catch (Exception e) {
            // A failure shows a dialog and is recorded so the method returns false.
            ExceptionHandler.handleWithDialog(e, "");
            err = true;
        }

        // Notified after every attempt that reached the server call, successful or not; failed
        // checks return earlier without notifying.
        if (parentPresentationObject != null) {
            ((JPlantProductSettings) parentPresentationObject).dialogClosed();
        }

        return !err;
    }

    @Override
    public void initializeMainPanel() throws Exception {
        // Must be loaded first because every label and checkbox below reads its text from it.
        res = ABSResourceBundle.getBundle("PlantProductSettings_Res");

        // Check if RouteAssistantContract-module is available
        hasRouteAssistantContract = false;

        try {
            // These module checks use the current business unit's plant, not the plant chosen in
            // the dialog.
            hasRouteAssistantContract = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTCONTRACT");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        hasLoadOpt = false;

        try {
            hasLoadOpt = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "LOADOPTIMIZER");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        
        try {
            // A failure is only logged, leaving the flag at its default false.
            hasCleanroomBatchesModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"CLEANROOMBATCHES");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "Error loading module CLEANROOMBATCHES");
        }

        lblPlant = new JLabel();
        lblPlant.setText(res.getString("lblPlant"));
        cmbPlant = PlantComboBox.createEmptyComboBox();
        cmbPlant.refreshForSystemUser(null);
        cmbPlant.setNotNull(true);
        cmbPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        // Runs for any property change of the plant combo; with a plant selected it queries
        // BKLINTERNET for that plant and reruns the three action methods so those rows match the
        // new flags.
        cmbPlant.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getSource() == cmbPlant) {
                    try {
                        final Plant plant = (Plant)cmbPlant.getSelectedItem();
                        // A cleared selection leaves flags and rows as they were.
                        if (plant != null) {
                            try {
                                hasModuleBKLINTERNET = ProxyAppServer.getInstance().hasModule(plant.getCode(), "BKLINTERNET");
                            } catch (Exception e) {
                                hasModuleBKLINTERNET = false;
                            }

                            actionMinApprovalQty();
                            actionPackingGroup();
                            actionPackingProductType();

                        }
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }
                }
            }
        });
        
        lblProductGroup = new JLabel();
        lblProductGroup.setText(res.getString("lblProductGroup"));
        cmbProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbProductGroup.setNotNull(true);
        cmbProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblProductGroup.setLabelFor(cmbProductGroup);

        lblPlantSpecificProdSettings = new JABSFaddingLabel(res.getString("titlePlantSpecificProdSettings"), UIManager.getFont("FaddingLabel.font"));

        cbPackingSeq = new JABSCheckBox(res.getString("cbPackingSeq"));
        cbPackingSeq.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                PlantSpecificProductGroupSettingsForm.this.actionPackingSeq();
            }
        });

        spPackingSeq = new JABSSpinField();
        spPackingSeq.setNotNull(true);
        // Packing sequence accepts 0 to 999999.
        spPackingSeq.setMinMaxValues(0, 999999);

        cbMaxCartQty = new JABSCheckBox(res.getString("cbMaxCartQty"));
        cbMaxCartQty.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                PlantSpecificProductGroupSettingsForm.this.actionMaxCartQty();
            }
        });

        spMaxCartQty = new JABSSpinField();
        spMaxCartQty.setNotNull(true);
        // Max cart quantity is capped lower than the other spin fields, at 9999.
        spMaxCartQty.setMinMaxValues(0, 9999);

        cbFulfillmentGroup = new JABSCheckBox(res.getString("cbFulfillmentGroup"));
        cbFulfillmentGroup.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                PlantSpecificProductGroupSettingsForm.this.actionFulfillmentGroup();
            }
        });

        txtFulfillmentGroup = new JABSNumberTextField();
        txtFulfillmentGroup.setPositive(true);
        // One character, positive, at most 4, so only 0 to 4 can be typed; actionOk further
        // removes 0 and 2.
        txtFulfillmentGroup.setNoOfChars(1);
        txtFulfillmentGroup.setMaxValue(4L);
        txtFulfillmentGroup.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

        cbPutUpType = new JABSCheckBox(res.getString("cbPutUpType"));

        cbPutUpType.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                PlantSpecificProductGroupSettingsForm.this.actionPutUpType();
            }
        });
        // This combo has no listener of its own; only its checkbox enables or clears it.
        cmbPutUpType = PlantProductSettingsTableModel.createPutUpTypeComboBox();
        cmbPutUpType.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);

        cbTreatmentCheckScheme = new JABSCheckBox(res.getString("cbTreatmentCheck"));
        cbTreatmentCheckScheme.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                PlantSpecificProductGroupSettingsForm.this.actionTreatmentCheckScheme();
            }
        });
        cmbTreatmentCheckScheme = TreatmentCheckComboBox.createComboBox();
        cmbTreatmentCheckScheme.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        cmbTreatmentCheckScheme.setNotNull(true);

        cbDefaultStockroom = new JABSCheckBox(res.getString("cbDefaultStockroom"));
        cbDefaultStockroom.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                PlantSpecificProductGroupSettingsForm.this.actionDefaultStockroom();
            }
        });
        cmbDefaultStockroom = StockRoomComboBox.createComboBox();
        // May stay empty; its action listener keeps cbFixed enabled only while a stockroom is
        // chosen.
        cmbDefaultStockroom.setNotNull(false);
        cmbDefaultStockroom.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        cmbDefaultStockroom.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                PlantSpecificProductGroupSettingsForm.this.actionStockroom();
            }
        });
        // Has no listener; actionStockroom, actionDefaultStockroom and the constructor decide
        // whether it is enabled.
        cbFixed = new JABSCheckBox(res.getString("cbFixed"));
        
        // Has no listener; actionStatus enables or clears it.
        cbActive = new JABSCheckBox(res.getString("cbActive"));

        cbStatus = new JABSCheckBox(res.getString("cbStatus"));
        cbStatus.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                PlantSpecificProductGroupSettingsForm.this.actionStatus();
            }
        });
        
        cbMinApprovalQty = new JABSCheckBox(res.getString("cbMinApprovalQty"));
        cbMinApprovalQty.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                actionMinApprovalQty();
            }
        });
        spMinApprovalQty = new JABSSpinField();
        spMinApprovalQty.setNotNull(true);
        spMinApprovalQty.setMinMaxValues(0, 999999);
        

        cbPackingGroup = new JABSCheckBox(res.getString("cbPackingGroup"));
        cbPackingGroup.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                actionPackingGroup();
            }
        });
        spPackingGroup = new JABSSpinField();
        // Unlike the other spin fields the packing group may be left empty.
        spPackingGroup.setNotNull(false);
        spPackingGroup.setMinMaxValues(0, 999999);

        cbPackingProductType = new JABSCheckBox(res.getString("cbProductGroupType"));
        cbPackingProductType.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                PlantSpecificProductGroupSettingsForm.this.actionPackingProductType();
            }
        });
        
        cmbPackingProductType = PlantProductSettingsTableModel.createPackingProductTypeComboBox();
        cmbPackingProductType.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        
        // Check if RouteAssistantContract-module is available
        if (hasRouteAssistantContract) {
            // Created only with the module present; every later use checks
            // hasRouteAssistantContract first.
            cbAllowRouteAssistantAdd = new JABSCheckBox(res.getString("cbAllowRouteAssistantAdd"));
        }
        
        if(hasCleanroomBatchesModule) {
            cbCRBPairScan = new JABSCheckBox(res.getString("cbCRBPairScan"));
            cbCRBPairScan.addActionListener(ev -> actionCRBPairScan());
            cbCRBPairScanValue = new JABSCheckBox(res.getString("cbCRBPairScanValue"));
        }

        mainPanel = new ABSGridBagPanel();
        // Each row's second call uses line++ so the next pair starts one row lower; cbFixed shares
        // the stockroom row because the combo's call does not advance line.
        int line = 1;
        mainPanel.addComponent(lblPlant, line, 1);
        mainPanel.addComponent(cmbPlant, line++, 2, 3, 1);
        mainPanel.addComponent(lblProductGroup, line, 1);
        mainPanel.addComponent(cmbProductGroup, line++, 2, 3, 1);
        mainPanel.addFilledComponent(lblPlantSpecificProdSettings, line++, 1, 8, 1, 2);
        mainPanel.addComponent(cbPackingSeq, line, 1);
        mainPanel.addComponent(spPackingSeq, line++, 2, 3, 1);
        mainPanel.addComponent(cbMaxCartQty, line, 1);
        mainPanel.addComponent(spMaxCartQty, line++, 2, 3, 1);
        mainPanel.addComponent(cbFulfillmentGroup, line, 1);
        mainPanel.addComponent(txtFulfillmentGroup, line++, 2, 3, 1);
        mainPanel.addComponent(cbPutUpType, line, 1);
        mainPanel.addComponent(cmbPutUpType, line++, 2, 3, 1);
        mainPanel.addComponent(cbTreatmentCheckScheme, line, 1);
        mainPanel.addComponent(cmbTreatmentCheckScheme, line++, 2, 3, 1);
        mainPanel.addComponent(cbDefaultStockroom, line, 1);
        mainPanel.addComponent(cmbDefaultStockroom, line, 2, 3, 1);
        mainPanel.addComponent(cbFixed, line++, 6, 3, 1);
        mainPanel.addComponent(cbStatus, line, 1);        
        mainPanel.addComponent(cbActive, line++, 2, 3 ,1);
        // The min approval row is always added, since the plant is only known after the layout is
        // built; its visibility follows the plant. Other rows are only added for modules found at
        // build time, and later plant changes can only hide or show rows that were added here.
        mainPanel.addComponent(cbMinApprovalQty, line, 1);
        mainPanel.addComponent(spMinApprovalQty, line++, 2, 3, 1);
        if (hasLoadOpt) {
            mainPanel.addComponent(cbPackingGroup, line, 1);
            mainPanel.addComponent(spPackingGroup, line++, 2, 3, 1);

            mainPanel.addComponent(cbPackingProductType, line, 1);
            mainPanel.addComponent(cmbPackingProductType, line++, 2, 3, 1);
        }
        if (hasRouteAssistantContract) {
            // A lone checkbox takes a whole row.
            mainPanel.addComponent(cbAllowRouteAssistantAdd, line++, 1);
        }
        
        if(hasCleanroomBatchesModule) {
            mainPanel.addComponent(cbCRBPairScan, line, 1);
            mainPanel.addComponent(cbCRBPairScanValue, line++, 2, 3, 1);
        }
               
    }

    /**
     * The toggle methods share a pattern: enable both controls, then clear and disable the field
     * when the box is unticked, so re-ticking starts empty and no value lingers in a field
     * createPPS ignores.
     */
    public void actionPackingSeq() {
        cbPackingSeq.setEnabled(true);
        spPackingSeq.setEnabled(true);
        if (!cbPackingSeq.isSelected()) {
            spPackingSeq.clearField();
            spPackingSeq.setEnabled(false);
        } else {
            spPackingSeq.setEnabled(true);
        }
    }

    public void actionMaxCartQty() {
        cbMaxCartQty.setEnabled(true);
        spMaxCartQty.setEnabled(true);

        if (!cbMaxCartQty.isSelected()) {
            spMaxCartQty.clearField();
            spMaxCartQty.setEnabled(false);
        } else {
            spMaxCartQty.setEnabled(true);
        }
    }
    
    /**
     * Also run by the plant listener; visibility follows the flag, and with the module missing it
     * returns before touching enabled state.
     */
    public void actionMinApprovalQty() {
        cbMinApprovalQty.setVisible(hasModuleBKLINTERNET);
        spMinApprovalQty.setVisible(hasModuleBKLINTERNET);
        if(!hasModuleBKLINTERNET) return;
        
        cbMinApprovalQty.setEnabled(true);
        spMinApprovalQty.setEnabled(true);

        if (!cbMinApprovalQty.isSelected()) {
            spMinApprovalQty.clearField();
            spMinApprovalQty.setEnabled(false);
        } else {
            spMinApprovalQty.setEnabled(true);
        }
    }    

    /**
     * Follows hasLoadOpt, the constructor's flag, which may differ from the module result used
     * when laying out the rows.
     */
    public void actionPackingGroup() {
        cbPackingGroup.setVisible(hasLoadOpt);
        spPackingGroup.setVisible(hasLoadOpt);
        if(!hasLoadOpt) return;
        cbPackingGroup.setEnabled(true);
        spPackingGroup.setEnabled(true);

        if (!cbPackingGroup.isSelected()) {
            spPackingGroup.clearField();
            spPackingGroup.setEnabled(false);
        } else {
            spPackingGroup.setEnabled(true);
        }
    }

    /**
     * The combo is cleared when unticked; createPPS then writes -1 for the packing product type.
     */
    public void actionPackingProductType() {
        cbPackingProductType.setVisible(hasLoadOpt);
        cmbPackingProductType.setVisible(hasLoadOpt);
        if(!hasLoadOpt) return;
        cbPackingProductType.setEnabled(true);
        cmbPackingProductType.setEnabled(true);

        if (!cbPackingProductType.isSelected()) {
            cmbPackingProductType.clearField();
            cmbPackingProductType.setEnabled(false);
        } else {
            cmbPackingProductType.setEnabled(true);
        }
    }

    /**
     * The text is cleared when unticked, so a re-ticked box must be filled before actionOk accepts
     * it.
     */
    public void actionFulfillmentGroup() {
        cbFulfillmentGroup.setEnabled(true);
        txtFulfillmentGroup.setEnabled(true);

        if (!cbFulfillmentGroup.isSelected()) {
            txtFulfillmentGroup.clearField();
            txtFulfillmentGroup.setEnabled(false);
        } else {
            txtFulfillmentGroup.setEnabled(true);
        }
    }

    /**
     * Unticking Status also unticks and disables Active, matching createPPS, which reads Active
     * only while Status is ticked.
     */
    public void actionStatus() {
        cbStatus.setEnabled(true);
        cbActive.setEnabled(true);

        if (!cbStatus.isSelected()) {
            cbActive.setSelected(false);
            cbActive.setEnabled(false);
        } else {
            cbActive.setEnabled(true);
        }
    }

    /**
     * Unlike the other toggles it does not re-enable its checkbox first.
     */
    public void actionPutUpType() {
        if (!cbPutUpType.isSelected()) {
            cmbPutUpType.clearField();
            cmbPutUpType.setEnabled(false);
        } else {
            cmbPutUpType.setEnabled(true);
        }
    }

    public void actionTreatmentCheckScheme() {
        cbTreatmentCheckScheme.setEnabled(true);
        cmbTreatmentCheckScheme.setEnabled(true);

        if (!cbTreatmentCheckScheme.isSelected()) {
            cmbTreatmentCheckScheme.clearField();
            cmbTreatmentCheckScheme.setEnabled(false);
        } else {
            cmbTreatmentCheckScheme.setEnabled(true);
        }
    }

    /**
     * Unticking also clears and disables Fixed; ticking refreshes the list for typeOfMerchandise,
     * which is -1 when the dialog opened without settings.
     */
    public void actionDefaultStockroom() {
        cbDefaultStockroom.setEnabled(true);
        cmbDefaultStockroom.setEnabled(true);

        if (!cbDefaultStockroom.isSelected()) {
            cmbDefaultStockroom.clearField();
            cmbDefaultStockroom.setEnabled(false);
            cbFixed.setSelected(false);
            cbFixed.setEnabled(false);
        } else {
            cmbDefaultStockroom.setEnabled(true);
            // Limit the stockrooms to the product's type of merchandise for the selected plant
            if(cmbPlant.getSelectedItem() != null) {
                cmbDefaultStockroom.refreshTOM(typeOfMerchandise, ((Plant) cmbPlant.getSelectedItem()).getID());
            }
        }
    }

    /**
     * Runs on each action of the stockroom combo; Fixed is offered only while a stockroom is
     * chosen and is unticked when the selection is empty.
     */
    public void actionStockroom() {
        if (cmbDefaultStockroom.getSelectedItem() != null) {
            cbFixed.setEnabled(true);
        } else {
            cbFixed.setEnabled(false);
            cbFixed.setSelected(false);
        }
    }

    /**
     * Registered only when the module exists; the value box is enabled exactly while the outer box
     * is ticked and cleared when it is unticked.
     */
    private void actionCRBPairScan() {
        cbCRBPairScanValue.setEnabled(cbCRBPairScan.isSelected());
        if(!cbCRBPairScan.isSelected()) {
            cbCRBPairScanValue.clearField();
        }
    }
}
