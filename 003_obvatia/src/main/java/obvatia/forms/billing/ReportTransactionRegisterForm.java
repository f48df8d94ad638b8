/*
 * Collects the filter ranges and options for a transaction register report in a dialog, checks
 * them, and hands them to a background thread that prints or previews the report.
 * initializeMainPanel builds and lays out the widgets and then applies the defaults from
 * fillDefaults. Each All check box toggles its from/to pair through a matching set...Enabled
 * method. The two transaction-type radio groups reload the transaction-type combo boxes through
 * refreshARTransactions. On OK, actionOk reads every widget, turns any All choice into wide fixed
 * bounds, and passes plain values to MyThread, which fills the report engine parameters and prints
 * or previews.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Each range is a from/to pair of widgets plus an All check box; while All is ticked the pair is
 * emptied and disabled, and actionOk replaces it with fixed bounds.
 */
public class ReportTransactionRegisterForm extends ABSReportFormSelectionDialog {
    /**
     * Loaded only in initializeMainPanel; the constructor and actionOk read it for titles and
     * error texts, so it must be set before either runs.
     */
    ABSResourceBundle res;

    private JABSFaddingLabel lblTransactionSelection;
    private JLabel lblFromDate;
    private JABSDateField dfMinDate;
    private JLabel lblToDate;
    private JABSDateField dfMaxDate;
    private JLabel lblFromBusinessUnit;
    private BusinessUnitComboBox cmbMinBusinessUnit;
    private JLabel lblToBusinessUnit;
    private BusinessUnitComboBox cmbMaxBusinessUnit;
    private JABSCheckBox cbAllBusinessUnits;
    private JLabel lblFromCustomer;
    private JLabel lblTo_TextCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbAllCustomers;

    private JABSFaddingLabel lblTransactionTypeSelection;
    private JLabel lblTransactionType;
    private ABSRBBtnGroup btnDebitCredit;
    private ABSRBBtnGroup btnARTransactionType;
    private JLabel lblFromTransactionType;
    private JLabel lblToTransactionType;
    private ARTransactionTypeComboBox cmbFromARTransactionType;
    private ARTransactionTypeComboBox cmbToARTransactionType;
    private JABSCheckBox cbAllARTransactionTypes;

    private JABSFaddingLabel lblMiscellaneousSelection;
    private JLabel lblShowCust;
    private ABSRBBtnGroup btnShowCust;
    private JABSCheckBox cbPrintSelections;
    private JABSCheckBox cbPreview;

    /**
     * Builds the dialog through the superclass constructor, then sets the title from the resource
     * bundle.
     */
    public ReportTransactionRegisterForm(Frame f) throws Exception {
        super(f);
        // res is assigned only in initializeMainPanel, so this line depends on that method having
        // already run during super(f).
        setTitle(res.getString("titleTransactionRegister"));
    }

    /**
     * Called at the end of initializeMainPanel, after every widget exists; the dialog opens with
     * today as both dates and every range set to All.
     */
    private void fillDefaults() {
        // The same instant is used for both date fields, so the default range covers exactly one
        // day, the current one.
        java.sql.Date now = new java.sql.Date(System.currentTimeMillis());
        dfMinDate.setDate(now);
        dfMaxDate.setDate(now);
        cbAllBusinessUnits.setSelected(true);
        setBusinessUnitSelectionEnabled(false);

        cbAllCustomers.setSelected(true);
        setCustomerSelectionEnabled(false);

        // Value 3 is the third option in both group models: both debit and credit, and all
        // transaction kinds. This gives the widest transaction-type filter.
        btnDebitCredit.setSelectedValue(3);
        btnARTransactionType.setSelectedValue(3);
        cbAllARTransactionTypes.setSelected(true);
        setTransactionTypeSelectionEnabled(false);

        // Value 0 is the first option of ShowCustRBBtnGroup, labelled by the rbDelToCust text.
        btnShowCust.setSelectedValue(0);
        cbPrintSelections.setSelected(true);
        cbPreview.setSelected(true);
    }

    /**
     * Supplies the three options of the debit/credit radio group: values 1, 2 and 3, with texts
     * from the report's own bundle. It uses its own res field, which shadows the dialog's, so it
     * does not depend on initializeMainPanel having loaded it.
     */
    private class DebitCreditRBBtnGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportTransactionRegister_Res");

        DebitCreditRBBtnGroup() {
            // optionValues and optionText are parallel arrays: index i holds the value stored for
            // a button and the text shown for it.
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 1;
            optionText[0] = res.getString("rbDebit");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbCredit");
            optionValues[2] = 3;
            optionText[2] = res.getString("rbBoth");
        }
    }

    private class ARTransactionTypeRBBtnGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportTransactionRegister_Res");

        ARTransactionTypeRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 1;
            optionText[0] = res.getString("rbPredefinedTrans");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbMiscellaneousTrans");
            optionValues[2] = 3;
            optionText[2] = res.getString("rbAllTrans");
        }
    }

    /**
     * Only two options here, with values 0 and 1; the selected value is later sent to the report
     * as PARAM_SHOWCUSTOMER.
     */
    private class ShowCustRBBtnGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportTransactionRegister_Res");

        ShowCustRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 0;
            optionText[0] = res.getString("rbDelToCust");
            optionValues[1] = 1;
            optionText[1] = res.getString("rbBillToCust");
        }
    }

    /**
     * Turns the transaction-type range on or off. Turning it off first clears both selections, so
     * a disabled pair never holds a stale range.
     */
    private void setTransactionTypeSelectionEnabled(boolean enabled) {
        // Clearing happens before disabling, while the combos can still change their selection.
        if (!enabled) {
            cmbFromARTransactionType.setSelectedItem(null);
            cmbToARTransactionType.setSelectedItem(null);
        }
        cmbFromARTransactionType.setEnabled(enabled);
        cmbToARTransactionType.setEnabled(enabled);

        // Turning it on preselects the first entry in the from box and the last entry in the to
        // box, so the range starts out covering the whole list.
        if (enabled) {
            cmbFromARTransactionType.setSelectedIndex(0);
            cmbToARTransactionType.setSelectedIndex(cmbToARTransactionType.getModel().getSize() - 1);
        }
    }

    /**
     * Clears both customer fields whether the range is being turned on or off. A newly enabled
     * range therefore starts empty, and actionOk refuses OK until both customers are picked.
     */
    private void setCustomerSelectionEnabled(boolean enabled) {
        if (!enabled) {
            srfFromCustomer.clearField();
            srfToCustomer.clearField();
        }
        srfFromCustomer.setEnabled(enabled);
        srfToCustomer.setEnabled(enabled);

        // Clearing again after enabling means the user always starts from empty fields rather than
        // from a value left over from an earlier selection.
        if (enabled) {
            srfFromCustomer.clearField();
            srfToCustomer.clearField();
        }
    }

    /**
     * Same pattern for business units. Disabling clears both boxes; enabling preselects the user's
     * current business unit in both, so the starting range is that single unit.
     */
    private void setBusinessUnitSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbMinBusinessUnit.clearField();
            cmbMaxBusinessUnit.clearField();
        }
        cmbMinBusinessUnit.setEnabled(enabled);
        cmbMaxBusinessUnit.setEnabled(enabled);
        // Both ends get the same unit, so the min-greater-than-max check in actionOk passes until
        // the user changes one side.
        if (enabled) {
            cmbMinBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
            cmbMaxBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
        }
    }

    /**
     * Creates every widget, wires the All check boxes and radio groups to their handlers, places
     * everything on a grid, and finally applies the defaults. fillDefaults must stay last, because
     * it touches widgets created above.
     */
    @Override
    public void initializeMainPanel() throws Exception {
        // Loaded first, because every label text below and later error messages in actionOk come
        // from this bundle.
        res = ABSResourceBundle.getBundle("ReportTransactionRegister_Res");
        lblTransactionSelection = new JABSFaddingLabel();
        lblTransactionSelection.setText(res.getString("lblTransactionSelection_Text"));
        lblFromDate = new JLabel();
        lblFromDate.setText(res.getString("lblFromDate_Text"));
        dfMinDate = new JABSDateField();
        lblFromDate.setLabelFor(dfMinDate);
        lblToDate = new JLabel();
        lblToDate.setText(res.getString("lblTo"));
        dfMaxDate = new JABSDateField();
        lblToDate.setLabelFor(dfMaxDate);
        dfMinDate.setNotNull(true);
        dfMinDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        dfMaxDate.setNotNull(true);
        dfMaxDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        // Both date fields are not-null, and actionOk also rejects empty dates before comparing
        // them.
        linkFromToField(dfMinDate, dfMaxDate);
        lblFromBusinessUnit = new JLabel();
        lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
        cmbMinBusinessUnit = new BusinessUnitComboBox();
        cmbMinBusinessUnit.setNotNull(true);
        cmbMinBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbMinBusinessUnit.populateWithBusinessUnitsPerSystemUser();
        lblFromBusinessUnit.setLabelFor(cmbMinBusinessUnit);
        lblToBusinessUnit = new JLabel();
        lblToBusinessUnit.setText(res.getString("lblTo"));
        cmbMaxBusinessUnit = new BusinessUnitComboBox();
        cmbMaxBusinessUnit.setNotNull(true);
        cmbMaxBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbMaxBusinessUnit.populateWithBusinessUnitsPerSystemUser();
        lblToBusinessUnit.setLabelFor(cmbMaxBusinessUnit);
        linkFromToField(cmbMinBusinessUnit, cmbMaxBusinessUnit);
        cbAllBusinessUnits = new JABSCheckBox();
        cbAllBusinessUnits.setText(res.getString("lblAll"));
        // Ticking All disables and clears the pair; unticking re-enables it with the defaults set
        // in setBusinessUnitSelectionEnabled.
        cbAllBusinessUnits.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
            }
        });

        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
        srfFromCustomer = new JABSCustomerSearchField();
        // Both customer search fields are limited through setFilterForBU_orIBU_OfCurrentUserGroup,
        // so the two ends of the range search the same set of customers.
        srfFromCustomer.setFilterForBU_orIBU_OfCurrentUserGroup(true);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromCustomer.setNotNull(true);
        lblTo_TextCustomer = new JLabel();
        lblTo_TextCustomer.setText(res.getString("lblTo"));
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setFilterForBU_orIBU_OfCurrentUserGroup(true);
        srfToCustomer.setNotNull(true);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(srfFromCustomer, srfToCustomer);
        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("lblAll"));
        cbAllCustomers.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
            }
        });

        lblTransactionTypeSelection = new JABSFaddingLabel();
        lblTransactionTypeSelection.setText(res.getString("lblTransactionTypeSelection_Text"));
        lblTransactionType = new JLabel();
        lblTransactionType.setText(res.getString("lblTransactionType_Text"));
        // The group model only describes the options; createABSRBBtnGroup turns it into the actual
        // button group stored in the field.
        btnDebitCredit = (new DebitCreditRBBtnGroup()).createABSRBBtnGroup();
        // Any property change on either radio group reloads the transaction-type combos, because
        // which types they list depends on both group values.
        btnDebitCredit.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                refreshARTransactions();
            }

        });
        btnARTransactionType = (new ARTransactionTypeRBBtnGroup()).createABSRBBtnGroup();
        btnARTransactionType.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                refreshARTransactions();
            }

        });
        lblFromTransactionType = new JLabel();
        lblFromTransactionType.setText(res.getString("lblFromTransactionType_Text"));
        // These combos are created empty of any filter; refreshARTransactions later reloads their
        // entries from the two radio groups.
        cmbFromARTransactionType = ARTransactionTypeComboBox.createComboBox();
        cmbFromARTransactionType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromARTransactionType.setNotNull(true);
        lblToTransactionType = new JLabel();
        lblToTransactionType.setText(res.getString("lblTo"));
        cmbToARTransactionType = ARTransactionTypeComboBox.createComboBox();
        cmbToARTransactionType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToARTransactionType.setNotNull(true);
        linkFromToField(cmbFromARTransactionType, cmbToARTransactionType);
        cbAllARTransactionTypes = new JABSCheckBox();
        cbAllARTransactionTypes.setText(res.getString("lblAll"));
        cbAllARTransactionTypes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setTransactionTypeSelectionEnabled(!cbAllARTransactionTypes.isSelected());
            }
        });

        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
        lblShowCust = new JLabel();
        lblShowCust.setText(res.getString("lblShowCust_Text"));
        btnShowCust = (new ShowCustRBBtnGroup()).createABSRBBtnGroup();
        cbPrintSelections = new JABSCheckBox();
        cbPrintSelections.setText(res.getString("cbPrintSelections_Text"));
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));

        // The panel is replaced here, so components added before this point would be lost; all
        // placement happens below.
        mainPanel = new ABSGridBagPanel();

        // idx is the current grid row. Each row's last addComponent call uses idx++, which moves
        // later components to the next row.
        int idx = 1;
        //transaction selection
        mainPanel.addFilledComponent(lblTransactionSelection, idx++, 1, 9, 1, 2);
        // Columns follow a fixed scheme on every range row: from-label at 1, from-field at 2
        // spanning 3, to-label at 5, to-field at 6 spanning 3, and the All box at 9.
        mainPanel.addComponent(lblFromDate, idx, 1);
        mainPanel.addComponent(dfMinDate, idx, 2, 3, 1);
        mainPanel.addComponent(lblToDate, idx, 5);
        mainPanel.addComponent(dfMaxDate, idx++, 6, 3, 1);

        mainPanel.addComponent(lblFromBusinessUnit, idx, 1);
        mainPanel.addComponent(cmbMinBusinessUnit, idx, 2, 3, 1);
        mainPanel.addComponent(lblToBusinessUnit, idx, 5);
        mainPanel.addComponent(cmbMaxBusinessUnit, idx, 6, 3, 1);
        // The All check box closes the row, so it carries the idx++.
        mainPanel.addComponent(cbAllBusinessUnits, idx++, 9, 1, 1);

        mainPanel.addComponent(lblFromCustomer, idx, 1);
        mainPanel.addComponent(srfFromCustomer, idx, 2, 3, 1);
        mainPanel.addComponent(lblTo_TextCustomer, idx, 5);
        mainPanel.addComponent(srfToCustomer, idx, 6, 3, 1);
        mainPanel.addComponent(cbAllCustomers, idx++, 9, 1, 1);

        // transaction type selection
        mainPanel.addFilledComponent(lblTransactionTypeSelection, idx++, 1, 9, 1, 2);
        // The two radio groups are placed side by side, one option per row: debit/credit in column
        // 2 and transaction kind in column 6.
        mainPanel.addComponent(lblTransactionType, idx, 1);
        // getRBButton is given the option values defined in the group model (1 to 3 here, 0 and 1
        // for the show-customer group), not zero-based positions.
        mainPanel.addComponent(btnDebitCredit.getRBButton(1), idx, 2, 3, 1);
        mainPanel.addComponent(btnARTransactionType.getRBButton(1), idx++, 6, 3, 1);
        mainPanel.addComponent(btnDebitCredit.getRBButton(2), idx, 2, 3, 1);
        mainPanel.addComponent(btnARTransactionType.getRBButton(2), idx++, 6, 3, 1);
        mainPanel.addComponent(btnDebitCredit.getRBButton(3), idx, 2, 3, 1);
        mainPanel.addComponent(btnARTransactionType.getRBButton(3), idx++, 6, 3, 1);
        mainPanel.addComponent(lblFromTransactionType, idx, 1);
        mainPanel.addComponent(cmbFromARTransactionType, idx, 2, 3, 1);
        mainPanel.addComponent(lblToTransactionType, idx, 5);
        mainPanel.addComponent(cmbToARTransactionType, idx, 6, 2, 1);
        mainPanel.addComponent(cbAllARTransactionTypes, idx++, 9, 1, 1);

        // miscelaneous selection
        mainPanel.addFilledComponent(lblMiscellaneousSelection, idx++, 1, 9, 1, 2);
        mainPanel.addComponent(lblShowCust, idx, 1);
        // The show-customer options use values 0 and 1, matching ShowCustRBBtnGroup, and share
        // rows with the print-selections and preview check boxes.
        mainPanel.addComponent(btnShowCust.getRBButton(0), idx, 2, 3, 1);
        mainPanel.addComponent(cbPrintSelections, idx++, 6, 1, 1);
        mainPanel.addComponent(btnShowCust.getRBButton(1), idx, 2, 3, 1);
        mainPanel.addComponent(cbPreview, idx++, 6, 1, 1);

        //fill default values
        fillDefaults();

    }

    /**
     * Reloads both transaction-type combos for the current kind and debit/credit values, then
     * forces All back on. Any range chosen before the filter changed is dropped, and the user must
     * untick All to pick from the new lists.
     */
    private void refreshARTransactions() {
        cmbFromARTransactionType.refreshForPredefinedAndCreditDebit(btnARTransactionType.getSelectedValue(), btnDebitCredit.getSelectedValue());
        cmbToARTransactionType.refreshForPredefinedAndCreditDebit(btnARTransactionType.getSelectedValue(), btnDebitCredit.getSelectedValue());
        // Ticking the box in code does not go through its action listener, so the next line
        // applies the disabled state itself.
        cbAllARTransactionTypes.setSelected(true);
        setTransactionTypeSelectionEnabled(!cbAllARTransactionTypes.isSelected());
    }

    /**
     * Validates the ranges in a fixed order: dates, business units, customers, then transaction
     * types. The first failure shows an error dialog and returns false, so the dialog stays open.
     * On success it copies all values into a new MyThread and returns true once the thread has
     * started.
     */
    @Override
    public boolean actionOk() {
        // The null checks come before getSQLDate, so the comparison below always has two dates to
        // work with.
        if (dfMinDate.getDate() == null) {
            JOptionPane.showMessageDialog(this, res.getString("Min_date_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (dfMaxDate.getDate() == null) {
            JOptionPane.showMessageDialog(this, res.getString("Max_date_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Dates compare chronologically; for example a from date of the 10th with a to date of the
        // 9th is rejected.
        java.sql.Date minDate = dfMinDate.getSQLDate();
        java.sql.Date maxDate = dfMaxDate.getSQLDate();
        if (minDate.compareTo(maxDate) > 0) {
            JOptionPane.showMessageDialog(this, res.getString("Min_date_Max_date_"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Declared without a value; each branch below either assigns both codes or returns early.
        String minBusinessUnitCode;
        String maxBusinessUnitCode;
        // Codes are compared as strings, not numbers. For example, "9" sorts after "10", so
        // choosing 9 to 10 is rejected as min greater than max.
        if (!cbAllBusinessUnits.isSelected()) {
            if (cmbMinBusinessUnit.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Min_BU_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minBusinessUnitCode = ((BusinessUnit)cmbMinBusinessUnit.getSelectedItem()).getCode();
            if (cmbMaxBusinessUnit.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Max_BU_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxBusinessUnitCode = ((BusinessUnit)cmbMaxBusinessUnit.getSelectedItem()).getCode();
            // Both items are cast to BusinessUnit, so the combo is expected to hold only
            // BusinessUnit entries.
            if (minBusinessUnitCode.compareTo(maxBusinessUnitCode) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_BU_should1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // In String order a space sorts before digits and uppercase letters, and "ZZZZZZ"
            // sorts after any code of up to six such characters. These fixed bounds stand in for
            // all business units.
            minBusinessUnitCode = " ";
            maxBusinessUnitCode = "ZZZZZZ";
        }

        // Customers are compared by their numeric number, unlike the string codes used for
        // business units and transaction types.
        long minCustomerNo;
        long maxCustomerNo;
        if (!cbAllCustomers.isSelected()) {
            if (srfFromCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
            if (srfToCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
            // Equal numbers are allowed, so a single customer can be chosen by picking it at both
            // ends.
            if (maxCustomerNo < minCustomerNo) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // With All ticked the range is 0 to 999999999999, twelve nines.
            minCustomerNo = 0;
            maxCustomerNo = 999999999999L;
        }

        String minARTransactionType;
        String maxARTransactionType;
        // Same checks as for business units, using the transaction-type codes in String order.
        if (!cbAllARTransactionTypes.isSelected()) {
            if (cmbFromARTransactionType.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinTransactionType"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minARTransactionType = ((ARTransactionType)cmbFromARTransactionType.getSelectedItem()).getCode();
            if (cmbToARTransactionType.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxTransactionType"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxARTransactionType = ((ARTransactionType)cmbToARTransactionType.getSelectedItem()).getCode();
            if (minARTransactionType.compareTo(maxARTransactionType) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxTransactionType1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // The All bounds here run from a space to "ZZZ", in the same way as the business-unit
            // bounds.
            minARTransactionType = " ";
            maxARTransactionType = "ZZZ";
        }

        // Every value is read here, on the calling thread, so the report thread only gets plain
        // values and never reads Swing widgets.
        int debitCredit = btnDebitCredit.getSelectedValue();
        int arTransType = btnARTransactionType.getSelectedValue();
        int showCust = btnShowCust.getSelectedValue();
        boolean selections = cbPrintSelections.isSelected();
        boolean preview = cbPreview.isSelected();
        // Returning true only after start succeeds means the dialog stays open if the thread
        // cannot be created or started.
        try {
            (new MyThread(minDate, maxDate, minBusinessUnitCode, maxBusinessUnitCode, minCustomerNo, maxCustomerNo, minARTransactionType, maxARTransactionType, selections, preview, debitCredit, arTransType, showCust)).start();
            return true;
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
    }
    /**
     * Carries one snapshot of the checked selection into a background thread, so building and
     * printing the report does not block the dialog.
     */
    private class MyThread extends Thread {
        Date minDate;
        Date maxDate;
        String minBusinessUnitCode;
        String maxBusinessUnitCode;
        long minCustomerNo;
        long maxCustomerNo;
        String minARTransactionType;
        String maxARTransactionType;
        boolean selections;
        boolean preview;

        int debitCredit;
        int arTransType;
        int showCust;

        /**
         * Only stores the values; all report work happens in run.
         */
        MyThread(Date minDate, Date maxDate, String minBusinessUnitCode, String maxBusinessUnitCode, long minCustomerNo, long maxCustomerNo, String minARTransactionType, String maxARTransactionType, boolean selections, boolean preview, int debitCredit, int arTransType, int showCust) throws RemoteException {
            // A daemon thread does not keep the JVM alive, so exiting the application does not
            // wait for a running report.
            setDaemon(true);
            this.minDate = minDate;
            this.maxDate = maxDate;
            this.minBusinessUnitCode = minBusinessUnitCode;
            this.maxBusinessUnitCode = maxBusinessUnitCode;
            this.minCustomerNo = minCustomerNo;
            this.maxCustomerNo = maxCustomerNo;
            this.minARTransactionType = minARTransactionType;
            this.maxARTransactionType = maxARTransactionType;
            this.selections = selections;
            this.preview = preview;

            this.debitCredit = debitCredit;
            this.arTransType = arTransType;
            this.showCust = showCust;
        }

        /**
         * Picks the report language, loads it from the application server, sets every report
         * parameter as a string, then prints directly or opens a preview. Any exception is passed
         * to ExceptionHandler, because nothing up the call chain can catch it on this thread.
         */
        @Override
        public void run() {
            try {
                ReportEngineNew ren = new ReportEngineNew("TransactionRegister.rpt");
                Language language = null;
                // If the user's current language has isTranslateDescription set, that language is
                // used. Otherwise the language of the current business unit's plant is used.
                if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
                    language = ABSSettings.getCurrentLanguage();
                } else {
                    language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
                }
                // The chosen language is reloaded from the server by its ID, and its code is what
                // is later sent as PARAM_LANGUAGECODE.
                language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
                // String.valueOf on a java.sql.Date gives the yyyy-mm-dd form, so a day such as
                // the 3rd of March in year 2 is sent as 0002-03-03.
                ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
                ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
                ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", minBusinessUnitCode);
                ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", maxBusinessUnitCode);
                ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
                ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
                ren.setParameter("{?PARAM_DEBITCREDIT}", String.valueOf(debitCredit));
                ren.setParameter("{?PARAM_ARTRANSACTIONTYPE}", String.valueOf(arTransType));
                ren.setParameter("{?PARAM_MIN_ARTRANSACTIONTYPECODE}", minARTransactionType);
                ren.setParameter("{?PARAM_MAX_ARTRANSACTIONTYPECODE}", maxARTransactionType);
                ren.setParameter("{?PARAM_SHOWCUSTOMER}", String.valueOf(showCust));
                // Booleans become the text "true" or "false".
                ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(selections));
                ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
                ren.setParameter("{?PARAM_ARTRANSACTIONTYPE}", String.valueOf(arTransType));

                ren.setParameter("{?PARAM_SYSTEMUSER_ID}", String.valueOf(ProxyAppServer.getInstance().getCurrentSysUserID()));
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
                // The preview check box decides the output: unticked sends the report straight to
                // printing, ticked opens a preview.
                if (!preview)
                    PrintingEngineManager.getInstance().print(ren);
                else
                    PrintingEngineManager.getInstance().printPreview(ren);
            } catch (Exception e) {
                // This runs off the event thread, so the exception is reported here; the dialog
                // has already returned true and closed its OK step.
                ExceptionHandler.handle(e);
            }
        }
    }
}
