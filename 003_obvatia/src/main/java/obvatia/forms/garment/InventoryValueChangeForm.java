/*
 * Lets the user change the recorded value of a product's passive stock and run that change on the
 * server as either a test run or a committed update. initializeMainPanel first loads the plant
 * country's default currency, then builds every field and wires their listeners. Any change to
 * product, size or grade range, stock type or customer calls displayActualQuantity, which asks the
 * stock room manager for the current quantity and value and derives the old piece value from them.
 * A new piece value that differs from the old one, together with a reason code, enables OK and
 * Test Run. Both buttons go through startPriceUpdateProcedure, which checks the selections and
 * hands a snapshot of them to MyThread for the server call under a progress dialog.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * All components are created in initializeMainPanel rather than in the constructor, so the
 * listeners and helper methods below can only run after that method has built the fields they
 * read.
 */
public class InventoryValueChangeForm extends ABSSelectionDialog {

    /**
     * Supplies every label, message and option text; the same bundle is fetched again at the start
     * of initializeMainPanel.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("AveragePurchasePrice_Res");
    JABSOKButton btnTest;
    /**
     * Only the name is stored here; getPriceUpdateSelectionsFileName joins it to the user's config
     * folder.
     */
    String priceUpdateFileName = "AvgPriceUpdateSelections.properties";
    JABSFaddingLabel titleSizeTypeSelection;
    JABSFaddingLabel titleNewValue;
    JLabel lblProduct;
    JLabel lblStockType;
    JLabel lblOldPieceV;
    JLabel lblNewPieceV;
    JLabel lblReason;
    JLabel lblRemark;
    JLabel lblGeneralStock;
    JLabel lblStockCust;
    JLabel lblStockGeneralT;
    JABSProductSearchField srfProduct;
    /**
     * Index 0 belongs to the size range row and index 1 to the grade range row, and the same split
     * holds for cbSelectAll.
     */
    JLabel[] lblTo;
    /**
     * A checked box means the whole range is used: the matching from/to combos are disabled and
     * the update receives placeholder codes.
     */
    JABSCheckBox[] cbSelectAll;
    JLabel lblSize;
    SizeDefinitionComboBox cmbFromSize;
    SizeDefinitionComboBox cmbToSize;
    JLabel lblGrade;
    QualityGradeComboBox cmbFromGrade;
    QualityGradeComboBox cmbToGrade;
    JLabel lblActualQuantity;
    JABSRedisplayField txtActualQuantity;
    JLabel lblActualValue;
    JABSRealTextField txtActualValue;
    JABSRedisplayField txtActualValueCurrency;
    ABSRBBtnGroup rbSelect;
    JABSCustomerSearchField srfCustomer;
    JABSRealTextField txtOldPieceValue;
    JABSRedisplayField txtOldPieceCurrency;
    JABSRealTextField txtNewPieceValue;
    JABSRedisplayField txtNewPieceCurrency;
    ReasonCodeComboBox cmbReason;
    JABSStringTextField txtRemark;
    /**
     * Fraction digits for the old and new piece value fields, taken from the country's default
     * currency.
     */
    int decimals;
    /**
     * Fraction digits for the total stock value field, taken from the currency's invoice amount
     * setting.
     */
    int invDecimals;
    /**
     * Its code is shown beside each amount field and its ID is sent with the update; it stays null
     * until initializeMainPanel has loaded it.
     */
    Currency currency;
    ArrayList allComponents = null;

    /** Creates a new instance of InventoryValueChangeForm */
    public InventoryValueChangeForm(Frame f) throws Exception {
        // The title is set after super(f), because the resource bundle field is only initialised
        // once the superclass constructor has returned.
        super(f);
        setTitle(res.getString("titleInventoryValueChange"));
    }

    /**
     * Backs the stock type radio group. Each option's value is sent to the server as the stock
     * type, and the rest of the dialog treats value 2 as stock that belongs to a customer.
     */
    private class SelectRBBtnGroup extends ABSRBBtnGroupModel {

        SelectRBBtnGroup() {
            super();
            optionValues = new int[3];
            optionText = new String[3];

            optionValues[0] = 1;
            optionText[0] = res.getString("General_Stock");
            optionValues[1] = 2;
            optionText[1] = res.getString("Stock_related_to_customer");
            optionValues[2] = 3;
            optionText[2] = res.getString("General_All");
        }
    }

    private class SelectChangeListener implements PropertyChangeListener {

        /**
         * Reacts only to the stock type group. Under the customer option the quantity refresh
         * waits until a customer is chosen, and the customer field's own listener then performs
         * it.
         */
        public void propertyChange(final PropertyChangeEvent evt) {
            if (evt.getSource() == rbSelect) {
                actionSelectRB();
                // With value 1 or 3 the refresh always runs. With value 2 it runs only when a
                // customer is already selected.
                if (rbSelect.getSelectedValue() != 2 ||
                        (rbSelect.getSelectedValue() == 2 &&
                        srfCustomer.getSelectedCustomer() != null)) {
                    displayActualQuantity();
                }
            }
        }
    }

    private void actionSelectRB() {
        // The customer field can be edited only when the customer option is chosen and its button
        // is enabled.
        srfCustomer.setEnabled(rbSelect.getSelectedValue() == 2 && rbSelect.getRBButton(2).isEnabled());

        if (rbSelect.getSelectedValue() != 2) {
            // Clears a customer left over from an earlier choice, so that the quantity query and
            // the update do not receive it under another stock type.
            srfCustomer.setPersistentObject(null);
        }

    }

    @Override
    public void initializeMainPanel() throws Exception {
        // The bundle is fetched again here so that every text below comes from the same bundle
        // object.
        res = ABSResourceBundle.getBundle("AveragePurchasePrice_Res");

        // currency and decimals of the plant's country
        try {
            // The country is reloaded through the customer manager so that its default currency,
            // with both decimal counts, is available; any failure here is passed on to the caller.
            Country country = ABSSettings.getCurrentBusinessUnit().getPlant().getCountry();
            // The country from the settings is replaced by the copy loaded from the server, and
            // the currency and decimals below are read from that copy.
            country = (Country) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(country.getID(), Country.class);
            invDecimals = country.getDefaultCurrency().getInvoiceAmountDecimals();
            decimals = country.getDefaultCurrency().getDecimals();
            currency = country.getDefaultCurrency();
        } catch (Exception e) {
            // The exception is rethrown unchanged, so a failed currency load stops the dialog from
            // being built.
            throw e;
        }

        //-- TEST RUN BUTTON ---
        btnTest = new JABSOKButton();
        // Test Run uses the same validation and thread as OK but passes false as the commit flag.
        btnTest.setText(res.getString("btnTest_Run"));
        btnTest.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                // The dialog closes only when actionTestRun reports true.
                if (actionTestRun()) {
                    MainFrame.getInstance().markButtonSelected(false);
                    dispose();
                }
            }
        });
        // The south panel is rebuilt so the buttons appear in the order OK, Test Run, Cancel.
        southPanel.removeAll();
        southPanel.add(btnOk);
        southPanel.add(btnTest);
        southPanel.add(btnCancel);
        // Both action buttons start disabled and are turned on only by enableButton.
        btnTest.setEnabled(false);
        btnOk.setEnabled(false);

        //--- lblTo ---
        lblTo = new JLabel[2];
        for (int i = 0; i < lblTo.length; i++) {
            lblTo[i] = new JLabel();
            lblTo[i].setText(res.getString("lblTo"));
        }

        //--- cbSelectAll ---
        cbSelectAll = new JABSCheckBox[2];
        for (int i = 0; i < cbSelectAll.length; i++) {
            cbSelectAll[i] = new JABSCheckBox();
            cbSelectAll[i].setText(res.getString("cbAll"));
        }

        //--- srfCustomer ---
        srfCustomer = new JABSCustomerSearchField();
        // Both business unit filters are switched on for the customer search.
        srfCustomer.setFilterForInvoicedBU(true);
        srfCustomer.setFilterForDefaultBU(true);
        srfCustomer.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The refresh needs both a product and a customer, because the customer ID is part
                // of the query.
                if (srfProduct.getSelectedProduct() != null &&
                        srfCustomer.getSelectedCustomer() != null) {
                    displayActualQuantity();
                }
            }
        });

        lblProduct = new JLabel();
        lblProduct.setText(res.getString("lblProduct"));
        srfProduct = new JABSProductSearchField();
        srfProduct.setType('B');
        srfProduct.setFilterForBusinessUnit(false);
        // The search includes products that record passive stock, and the listener below rejects
        // any chosen product that lacks this flag.
        srfProduct.setSearchForRecordPassiveStock(true);
        srfProduct.getAccessibleContext().setAccessibleName(lblProduct.getText());
        lblProduct.setLabelFor(srfProduct);
        srfProduct.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                // A product without passive stock recording is cleared before the error message is
                // shown, so the steps that follow run with no product.
                if (srfProduct.getSelectedProduct() != null &&
                        !srfProduct.getSelectedProduct().isRecordPassiveStock()) {
                    srfProduct.clearField();
                    JOptionPane.showMessageDialog(srfProduct, res.getString("msgProductPassive_should"),
                            res.getString("Error"),
                            JOptionPane.ERROR_MESSAGE);
                }
                // The range combos are enabled or cleared again on each product change, because
                // their contents are loaded for the current product.
                setSizeDefinitionSelectionEnabled(!cbSelectAll[0].isSelected());
                setGradeDefinitionSelectionEnabled(!cbSelectAll[1].isSelected());
                // The totals are reloaded for the new product, or set to zero when none is
                // selected, and the new value field follows the product's presence.
                displayActualQuantity();
                setNewValueEnabled();
            }
        });

        cmbFromSize = SizeDefinitionComboBox.createComboBox();
        cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblGrade = new JLabel();
        lblGrade.setText(res.getString("Grade"));
        cmbFromGrade = QualityGradeComboBox.createComboBox();
        cmbFromGrade.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        //--- lblActualQuantity cntl ---
        lblActualQuantity = new JLabel();
        lblActualQuantity.setText(res.getString("lblActualQuantity_Text1"));
        txtActualQuantity = new JABSRedisplayField();
        txtActualQuantity.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        //--- lblActualValue cntl ---
        lblActualValue = new JLabel();
        lblActualValue.setText(res.getString("lblActualValue_Text1"));
        txtActualValue = new JABSRealTextField();
        txtActualValue.setNoOfChars(10);
        txtActualValue.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        // The total value uses the invoice decimals, while the piece value fields below use the
        // currency's ordinary decimals.
        txtActualValue.setFractionDigits(invDecimals);
        txtActualValueCurrency = new JABSRedisplayField();
        txtActualValueCurrency.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        // currency is dereferenced here, so it must have been loaded by the try block above.
        txtActualValueCurrency.setText(currency.getCode());



        //--- titleSizeTypeSelection cntl ----
        titleSizeTypeSelection = new JABSFaddingLabel();
        titleSizeTypeSelection.setText(res.getString("titleSizeTypeSelection"));

        //--- lblSize ---
        lblSize = new JLabel();
        lblSize.setText(res.getString("lblFrom_Size"));

        cmbFromSize = SizeDefinitionComboBox.createComboBox();
        // Each end of the size range reloads the totals as soon as its selection changes.
        cmbFromSize.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                displayActualQuantity();
            }
        });
        lblSize.setLabelFor(cmbFromSize);
        cmbToSize = SizeDefinitionComboBox.createComboBox();
        cmbToSize.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                displayActualQuantity();
            }
        });
        lblTo[0].setLabelFor(cmbToSize);

        lblSize.setVisible(true);
        cbSelectAll[0].setVisible(true);
        cmbFromSize.setVisible(true);
        cmbToSize.setVisible(true);
        lblTo[0].setLabelFor(cmbToSize);
        // All sizes is checked at the start, so the size range stays inactive until the user
        // unchecks the box.
        cbSelectAll[0].setSelected(true);
        cbSelectAll[0].addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                // Unchecking the box enables the range and preselects its full extent, and
                // checking it again clears both combos. The totals are reloaded in both cases.
                setSizeDefinitionSelectionEnabled(!(cbSelectAll[0].isSelected()));
                displayActualQuantity();
            }
        });

        lblGrade = new JLabel();
        lblGrade.setText(res.getString("lblFrom_Grade"));

        cmbFromGrade = QualityGradeComboBox.createComboBox();
        // Each end of the grade range reloads the totals, in the same way as the size combos.
        cmbFromGrade.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                displayActualQuantity();
            }
        });
        lblGrade.setLabelFor(cmbFromGrade);
        cmbToGrade = QualityGradeComboBox.createComboBox();
        cmbToGrade.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                displayActualQuantity();
            }
        });
        lblTo[1].setLabelFor(cmbToGrade);
        lblGrade.setVisible(true);
        cbSelectAll[1].setVisible(true);
        cmbFromGrade.setVisible(true);
        cmbToGrade.setVisible(true);
        lblTo[1].setLabelFor(cmbToGrade);
        // All grades is checked at the start, in the same way as the sizes.
        cbSelectAll[1].setSelected(true);
        cbSelectAll[1].addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                setGradeDefinitionSelectionEnabled(!(cbSelectAll[1].isSelected()));
                displayActualQuantity();
            }
        });

        mainPanel = new ABSGridBagPanel();

        mainPanel.addComponent(lblProduct, 1, 1);
        mainPanel.addFilledComponent(srfProduct, 1, 2, 2, 1, GridBagConstraints.HORIZONTAL);

        mainPanel.addFilledComponent(lblActualValue, 1, 4, 2, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(txtActualValue, 1, 6);
        mainPanel.addComponent(txtActualValueCurrency, 1, 7);

        mainPanel.addFilledComponent(lblActualQuantity, 2, 4, 2, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(txtActualQuantity, 2, 6);

        //--- lblStockType ---
        lblStockType = new JLabel();
        lblStockType.setText(res.getString("lblStockType_Text"));
        // The group's three buttons are placed one per row below, and the customer field sits on
        // the same row as button 2.
        rbSelect = new SelectRBBtnGroup().createABSRBBtnGroup();
        // Stock type changes reach the dialog only through this listener.
        rbSelect.addPropertyChangeListener(new SelectChangeListener());

        mainPanel.addFilledComponent(titleSizeTypeSelection, 3, 1, 8, 1, GridBagConstraints.HORIZONTAL);

        mainPanel.addComponent(lblSize, 4, 1);
        mainPanel.addFilledComponent(cmbFromSize, 4, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblTo[0], 4, 4);
        mainPanel.addFilledComponent(cmbToSize, 4, 5, 3, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(cbSelectAll[0], 4, 8);
        // No product exists yet at this point, so the size range is switched off and its combos
        // are cleared.
        setSizeDefinitionSelectionEnabled(false);

        mainPanel.addComponent(lblGrade, 5, 1);
        mainPanel.addFilledComponent(cmbFromGrade, 5, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblTo[1], 5, 4);
        mainPanel.addFilledComponent(cmbToGrade, 5, 5, 3, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(cbSelectAll[1], 5, 8);
        // The grade range starts switched off and cleared for the same reason.
        setGradeDefinitionSelectionEnabled(false);

        mainPanel.addComponent(lblStockType, 6, 1);
        mainPanel.addFilledComponent(rbSelect.getRBButton(1), 6, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addFilledComponent(rbSelect.getRBButton(2), 7, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addFilledComponent(rbSelect.getRBButton(3), 8, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addFilledComponent(srfCustomer, 7, 5, 3, 1, GridBagConstraints.HORIZONTAL);

        //--- titleNewValue cntl ---
        titleNewValue = new JABSFaddingLabel();
        titleNewValue.setText(res.getString("titleNewValue"));
        lblOldPieceV = new JLabel();
        lblOldPieceV.setText(res.getString("lblOldPieceValue"));

        txtOldPieceValue = new JABSRealTextField();
        // Old and new piece values are shown with the currency's ordinary decimal count.
        txtOldPieceValue.setFractionDigits(decimals);
        txtOldPieceValue.setNoOfChars(10);
        txtOldPieceValue.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        txtOldPieceCurrency = new JABSRedisplayField();
        txtOldPieceCurrency.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        txtOldPieceCurrency.setText(currency.getCode());

        cmbReason = ReasonCodeComboBox.createComboBox();
        cmbReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblNewPieceV = new JLabel();
        lblNewPieceV.setText(res.getString("lblNewPieceValue"));

        txtNewPieceValue = new JABSRealTextField();
        txtNewPieceValue.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        txtNewPieceValue.setNoOfChars(10);
        txtNewPieceValue.setFractionDigits(decimals);
        // Each change to the new piece value re-evaluates whether OK and Test Run may be used.
        txtNewPieceValue.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(final PropertyChangeEvent evt) {
                enableButton();
            }
        });
        // The field stays disabled until setNewValueEnabled finds a product.
        txtNewPieceValue.setEnabled(false);
        // Choosing a reason code also re-evaluates the buttons, because a reason is required.
        cmbReason.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                enableButton();
            }
        });
        txtNewPieceCurrency = new JABSRedisplayField();
        txtNewPieceCurrency.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        txtNewPieceCurrency.setText(currency.getCode());

        lblReason = new JLabel();
        lblReason.setText(res.getString("lblReasonCode"));
        lblRemark = new JLabel();
        lblRemark.setText(res.getString("lblRemark_Text"));
        txtRemark = new JABSStringTextField();
        // The remark field accepts at most 50 characters.
        txtRemark.setNoOfChars(50);
        txtRemark.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        mainPanel.addFilledComponent(titleNewValue, 9, 1, 8, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblOldPieceV, 10, 1);
        mainPanel.addComponent(txtOldPieceValue, 10, 2);
        mainPanel.addComponent(txtOldPieceCurrency, 10, 3);
        mainPanel.addComponent(lblNewPieceV, 11, 1);
        mainPanel.addComponent(txtNewPieceValue, 11, 2);
        mainPanel.addComponent(txtNewPieceCurrency, 11, 3);
        mainPanel.addFilledComponent(lblReason, 10, 4, 2, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addFilledComponent(cmbReason, 10, 6, 21, 1, GridBagConstraints.HORIZONTAL);

        mainPanel.addComponent(lblRemark, 12, 1);
        mainPanel.addFilledComponent(txtRemark, 12, 2, 6, 1, GridBagConstraints.HORIZONTAL);

        // General stock is the first choice shown.
        rbSelect.getRBButton(1).setSelected(true);
    }

    public void checkCustomerSelection() {
        if (srfCustomer.getSelectedCustomer() == null) {
            return;
        }
    }

    private void setCustomerSelectionEnabled(boolean enabled) {
        // Enabling the field also marks it as required, and disabling it removes that requirement.
        srfCustomer.setEnabled(enabled);
        srfCustomer.setNotNull(enabled);
    }

    private void setSizeDefinitionSelectionEnabled(boolean enabled) {
        // A range can only be active while a product is set, because its entries are loaded for
        // that product's ID.
        enabled = enabled && (srfProduct.getPersistentObject() != null);
        cmbFromSize.setEnabled(enabled);
        cmbFromSize.setNotNull(enabled);
        cmbToSize.setEnabled(enabled);
        cmbToSize.setNotNull(enabled);
        if (enabled) {
            cmbFromSize.refresh(srfProduct.getObjectID());
            cmbToSize.refresh(srfProduct.getObjectID());
            // The first and last entries are preselected, so the range covers the whole list: with
            // sizes S, M and L loaded, from becomes S and to becomes L.
            cmbFromSize.setSelectedIndex(0);
            cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize() - 1);
        } else {
            cmbFromSize.clearField();
            cmbToSize.clearField();
        }
    }

    private void setGradeDefinitionSelectionEnabled(boolean enabled) {
        // Grade ranges also need a product, because the product decides which grades are offered.
        enabled = enabled && (srfProduct.getPersistentObject() != null);
        cmbFromGrade.setEnabled(enabled);
        cmbFromGrade.setNotNull(enabled);
        cmbToGrade.setEnabled(enabled);
        cmbToGrade.setNotNull(enabled);
        if (enabled) {
            // Products that use the grade category defect get the full grade list. All others get
            // only the new and used grades.
            if (((Product) srfProduct.getPersistentObject()).isUseGradeCategoryDefect()) {
                cmbFromGrade.refresh();
                cmbToGrade.refresh();
            } else {
                cmbFromGrade.refreshOnlyForNewAndUsed();
                cmbToGrade.refreshOnlyForNewAndUsed();
            }
            // As with sizes, the first and last grades are preselected so the range covers the
            // whole list.
            cmbFromGrade.setSelectedIndex(0);
            cmbToGrade.setSelectedIndex(cmbToGrade.getModel().getSize() - 1);
        } else {
            cmbFromGrade.clearField();
            cmbToGrade.clearField();
        }
    }

    /**
     * Returns false and moves focus to the first empty size combo, but only when the all box at
     * index i is unchecked. Otherwise it returns true.
     */
    private boolean checkSizeDefinition(int i) {
        boolean allSizes = cbSelectAll[i].isSelected();
        if (!allSizes) {
            if (cmbFromSize.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgFrom_Size_Code_should"),
                        res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                cmbFromSize.requestFocus();
                return false;
            }
            if (cmbToSize.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgTo_Size_Code_should"),
                        res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                cmbToSize.requestFocus();
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean actionOk() {
        // A committed update asks for confirmation first; any answer but yes leaves the dialog open
        // with nothing sent.
        if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, res.getString("msgAre_you_sure_to_do"), res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION)) {
            return false;
        }

        // true is the commit flag, so this run is asked to keep its changes.
        if (!startPriceUpdateProcedure(true)) {
            return false;
        }

        return false;
    }

    @Override
    public void actionCancel() {
        super.actionCancel();
    }

    public boolean actionTestRun() {
        // false is passed as the commit flag, and whatever the procedure returns is ignored.
        startPriceUpdateProcedure(false);
        return false;
    }

    /**
     * Reads every input on the calling thread and rejects an incomplete or inverted selection with
     * a message and focus on the offending field. If the checks pass, it starts MyThread with the
     * collected values. It returns true only once that thread has started, and false after a
     * validation message or an exception, which ExceptionHandler reports.
     */
    private boolean startPriceUpdateProcedure(boolean canCommit) {
        try {
            boolean allSizes = false;
            boolean allGrades = false;
            // "0" is the code sent for a range whose all box is checked; a real code replaces it
            // only when the range is used.
            String fromSizeCode = "0";
            String toSizeCode = "0";
            String fromGradeCode = "0";
            String toGradeCode = "0";
            String productCode = "0";
            long productID = 0L;
            long currencyID = currency.getID();
            String actualValue = txtActualValue.getText();
            String actualQty = txtActualQuantity.getText();
            int stockType = rbSelect.getSelectedValue();
            // When no customer is selected, a blank name and ID 0 are sent.
            String customer = " ";
            long customerID = 0;
            if (srfCustomer.getSelectedCustomer() != null) {
                customer = srfCustomer.getSelectedCustomer().getName();
                customerID = srfCustomer.getSelectedCustomer().getID();
            }
            // Customer-related stock cannot be updated without a customer, so this is rejected
            // before any other check.
            if (stockType == 2 && srfCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Stock_related_to_customer"),
                        res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                srfCustomer.requestFocus();
                return false;
            }
            String oldPieceValue = txtOldPieceValue.getText();
            // The new value is passed on as a number, while the old piece value and the totals are
            // passed as the text shown in their fields.
            double newPieceValue = txtNewPieceValue.getValue();
            long reasonCodeID = 0;
            // When no reason is selected the ID stays 0, although enableButton normally keeps the
            // buttons disabled in that case.
            if (cmbReason.getSelectedItem() != null) {
                reasonCodeID = ((ReasonCode) cmbReason.getSelectedItem()).getID();
            }
            String remark = txtRemark.getText();
            // The product is required and its code and ID are both sent.
            if (srfProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgProduct_should"),
                        res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                srfProduct.requestFocus();
                return false;
            } else {
                productCode = srfProduct.getSelectedProduct().getCode();
                productID = srfProduct.getSelectedProduct().getID();
            }

            allSizes = cbSelectAll[0].isSelected();
            if (!allSizes) {
                fromSizeCode = ((SizeDefinition) cmbFromSize.getSelectedItem()).getCode();
                toSizeCode = ((SizeDefinition) cmbToSize.getSelectedItem()).getCode();
                // The codes are compared as strings, character by character. "M" against "L" is
                // greater than zero and is rejected, while "10" against "9" is less than zero and
                // is accepted.
                if (fromSizeCode.compareTo(toSizeCode) > 0) {
                    JOptionPane.showMessageDialog(this, res.getString("msgTo_Size_Code_should1"),
                            res.getString("Error"),
                            JOptionPane.ERROR_MESSAGE);
                    cmbToSize.requestFocus();
                    return false;
                }
            }

            allGrades = (cbSelectAll[1].isSelected());
            if (!allGrades) {
                fromGradeCode = ((QualityGrade) cmbFromGrade.getSelectedItem()).getCode();
                toGradeCode = ((QualityGrade) cmbToGrade.getSelectedItem()).getCode();
                // Grade codes are checked the same way: a from grade that sorts after the to grade
                // is rejected.
                if (fromGradeCode.compareTo(toGradeCode) > 0) {
                    JOptionPane.showMessageDialog(this, res.getString("msgTo_Size_Code_should1"),
                            res.getString("Error"),
                            JOptionPane.ERROR_MESSAGE);
                    cmbToGrade.requestFocus();
                    return false;
                }
            }

            (new MyThread(allSizes, allGrades, fromSizeCode, toSizeCode,
                    fromGradeCode, toGradeCode, productCode, productID, currencyID, actualValue,
                    actualQty, stockType, customer, customerID, oldPieceValue,
                    newPieceValue, reasonCodeID, remark, canCommit)).start();
            // true only means the thread was started; the server call runs afterwards, and its
            // errors are handled inside the thread.
            return true;
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
    }

    /**
     * Holds a copy of every selection, so the background run does not read any Swing field. The
     * constructor runs on the caller's thread and opens the progress dialog and its callback
     * thread before start() is called. run() then makes the single server call.
     */
    private class MyThread extends Thread implements ABSProcessListener {

        ABSResourceBundle res = ABSResourceBundle.getBundle("AveragePurchasePrice_Res");
        JGenerationProgress progressDlg;
        /**
         * These defaults are all overwritten by the constructor.
         */
        boolean allSizes = true;
        boolean allGrades = true;
        String fromSizeCode = "0";
        String toSizeCode = "0";
        String fromGradeCode = "0";
        String toGradeCode = "0";
        String productCode = "0";
        long productID = 0L;
        long currencyID = 0;
        String actualValue = "0.0";
        String actualQty = "0.0";
        int stockType = 2;
        String customer = " ";
        long customerID = 0;
        String oldPieceValue = "0.0";
        double newPieceValue = 0.00;
        long reasonCodeID = 0;
        String remark = "";
        boolean canCommit = false;

        MyThread(boolean allSizes, boolean allGrades, String fromSizeCode,
                String toSizeCode, String fromGradeCode, String toGradeCode,
                String productCode, long productID, long currencyID, String actualValue,
                String actualQty, int stockType, String customer, long customerID,
                String oldPieceValue, double newPieceValue, long reasonCodeID, String remark,
                boolean canCommit) throws RemoteException {

            super();
            // As a daemon, this thread does not keep the JVM running if the application exits
            // while the update is still in progress.
            setDaemon(true);
            this.allSizes = allSizes;
            this.allGrades = allGrades;
            this.fromSizeCode = fromSizeCode;
            this.toSizeCode = toSizeCode;
            this.fromGradeCode = fromGradeCode;
            this.toGradeCode = toGradeCode;
            this.productCode = productCode;
            this.productID = productID;
            this.currencyID = currencyID;
            this.actualValue = actualValue;
            this.actualQty = actualQty;
            this.stockType = stockType;
            this.customer = customer;
            this.customerID = customerID;
            this.oldPieceValue = oldPieceValue;
            this.newPieceValue = newPieceValue;
            this.reasonCodeID = reasonCodeID;
            this.remark = remark;
            this.canCommit = canCommit;

            String Hlp_Message = res.getString("titleInventoryValueChange");
            progressDlg = new JGenerationProgress(Hlp_Message, false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(this);
            // The callback object is named by this thread's hash code and is handed to both the
            // progress dialog and the server call.
            CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
            progressDlg.setCallbackObject(callbackObj);
            // The callback thread is given both the progress dialog and the callback object and is
            // started before the server call is made.
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }

        /**
         * Required by ABSProcessListener; no work is done when the process starts or finishes.
         */
        public void processFinished() {
        }

        public void processStarted() {
        }

        public void run() {
            try {
                try {
                    // The business unit ID is read when the thread runs, not when the selections
                    // were collected.
                    ProxyAppServer.getInstance().getStockRoomMgr().updateAvgPrices(progressDlg.getCallbackObject(),
                            ABSSettings.getCurrentBusinessUnit().getID(), allSizes, allGrades,
                            fromSizeCode,
                            toSizeCode, fromGradeCode, toGradeCode, productCode, productID, currencyID,
                            actualValue, actualQty, stockType, customer, customerID, oldPieceValue, newPieceValue,
                            reasonCodeID, remark, canCommit);
                } catch (ProcessCancelledException e) {
                    // A cancelled run ends quietly: no message is shown, and the progress dialog
                    // is not disposed here.
                    ;
                } catch (Exception ex) {
                    // Any other failure closes the progress dialog first, so that the error dialog
                    // is not left behind it.
                    progressDlg.dispose();
                    ExceptionHandler.handleWithDialog(ex, res.getString("msgError_appeared_while"));
                }
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    private String getPriceUpdateSelectionsFileName() {
        // The name is appended with no separator added, so the path lies inside the folder only
        // when getUserConfigFolder ends with one.
        return MainFrame.getFolders().getUserConfigFolder() + priceUpdateFileName;
    }

    private void deletePriceUpdateSelectionsFile() {
        try {
            File file = new File(getPriceUpdateSelectionsFileName());
            // File.delete reports a missing file by returning false rather than throwing, and that
            // result is not checked.
            file.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the product, the customer ID (0 when none is selected), the stock type, both all flags
     * and the range codes to the server. It reads a Long quantity from index 0 of the result and a
     * Double value from index 1. Without a product, nothing is queried and both results stay zero.
     */
    protected void displayActualQuantity() {
        long actualQty = 0;
        double actualValue = 0;
        try {
            if (srfProduct.getSelectedProduct() != null) {
                // An empty combo yields a null code, which happens whenever its all box is
                // checked, because the combo is cleared then.
                String minSize = cmbFromSize.getSelectedItem() != null ? (((SizeDefinition) cmbFromSize.getSelectedItem()).getCode()) : null;
                String maxSize = cmbToSize.getSelectedItem() != null ? (((SizeDefinition) cmbToSize.getSelectedItem()).getCode()) : null;
                String minGrade = cmbFromGrade.getSelectedItem() != null ? (((QualityGrade) cmbFromGrade.getSelectedItem()).getCode()) : null;
                String maxGrade = cmbToGrade.getSelectedItem() != null ? (((QualityGrade) cmbToGrade.getSelectedItem()).getCode()) : null;

                ArrayList ll = ProxyAppServer.getInstance().getStockRoomMgr().getAllStockroomsStockValueAvgpp(srfProduct.getObjectID(),
                        srfCustomer.getSelectedCustomer() != null ? srfCustomer.getObjectID() : 0,
                        rbSelect.getSelectedValue(),
                        cbSelectAll[0].isSelected(),
                        cbSelectAll[1].isSelected(),
                        minSize, maxSize, minGrade, maxGrade);

                // Any failure in the query is reported and the product is cleared, so the fields
                // then show quantity 0 and value 0 and no update can be started.
                actualQty = ((Long) ll.get(0)).longValue();
                actualValue = ((Double) ll.get(1)).doubleValue();
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            srfProduct.clearField();
            setNewValueEnabled();
        }
        // These fields are filled after the try block, so after a failure or with no product they
        // show quantity 0 and value 0.
        txtActualQuantity.setText(actualQty + "");
        txtActualValue.setValue(actualValue);
        // The total value and the old piece value are display only; the user edits only the new
        // piece value.
        txtActualValue.setEnabled(false);
        if (actualQty != 0) {
            // The old piece value is the total value divided by the quantity: 250.0 over 40 pieces
            // gives 6.25. With no stock the value is set to 0.0 instead of dividing by zero.
            txtOldPieceValue.setValue(actualValue / actualQty);
        } else {
            txtOldPieceValue.setValue(0.0);
        }
        txtOldPieceValue.setEnabled(false);


    }

    /**
     * The buttons are enabled only when a reason is chosen and the new value's text differs from
     * the old value's text. An old value of 6.25 with a new value of 6.25 keeps both buttons
     * disabled.
     */
    private void enableButton() {
        if (!txtOldPieceValue.getText().equals(txtNewPieceValue.getText()) && cmbReason.getSelectedItem() != null) {
            btnOk.setEnabled(true);
            btnTest.setEnabled(true);
        } else {
            btnOk.setEnabled(false);
            btnTest.setEnabled(false);
        }
    }

    /**
     * The new value can be entered only while a product is set, which keeps the buttons disabled
     * until a product's totals have been loaded.
     */
    private void setNewValueEnabled() {
        if (srfProduct.getPersistentObject() != null) {
            txtNewPieceValue.setEnabled(true);
        } else {
            txtNewPieceValue.setEnabled(false);
        }
    }
}
