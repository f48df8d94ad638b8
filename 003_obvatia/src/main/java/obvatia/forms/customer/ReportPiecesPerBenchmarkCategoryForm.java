/*
 * Builds a dialog that collects a year, a month or week range and from/to ranges for debtors,
 * customers, market segments and benchmark categories, then runs the PiecesPerBenchmarkCategory
 * report with them. initializeMainPanel creates and lays out every field and ends with
 * fillDefaults, which sets the current period and the initial All choices. Each All checkbox and
 * the period radio group call a set...SelectionEnabled method that enables, clears or resets its
 * fields. actionOk checks the inputs, turns each All choice into a wide bound pair and resolves a
 * language code. It then hands all values to a daemon MyThread, which fills the report engine
 * parameters, stores a parameter row on the application server and previews or prints.
 */
package obvatia.forms.customer;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.BenchmarkCategory;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.MarketSegment;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Dialog with the inherited OK flow; the shared state is the Swing fields below plus defaultMonth,
 * defaultWeek and prevValue, which the period methods and the radio listener read and write.
 */
public class ReportPiecesPerBenchmarkCategoryForm extends ABSReportFormSelectionDialog {

    /**
     * Resource bundle for every label and message text; it is assigned only in
     * initializeMainPanel, yet the constructor and PeriodRBBtnGroup also read it, so it must be
     * loaded before either of those runs.
     */
    ABSResourceBundle res;
    JABSFaddingLabel lblCustomerSelection;
    JABSFaddingLabel lblMiscellaneousSelection;
    private JLabel lblYear;
    private JABSSpinField dfYear;
    private JLabel lblPeriod;
    private ABSRBBtnGroup btnGroupPeriod;
    private JABSSpinField dfMinWeek;
    private JLabel lblToWeek;
    private JABSSpinField dfMaxWeek;
    private JABSSpinField dfMinMonth;
    private JLabel lblToMonth;
    private JABSSpinField dfMaxMonth;
    private JLabel lblFromDebtor;
    private JLabel lblToDebtor;
    private JABSCustomerSearchField srfFromDebtor;
    private JABSCustomerSearchField srfToDebtor;
    private JABSCheckBox cbAllDebtors;
    private JLabel lblFromCustomer;
    private JLabel lblToCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbAllCustomers;
    private JLabel lblFromMarketSegment;
    private JLabel lblToMarketSegment;
    private MarketSegmentComboBox cmbFromMarketSegment;
    private MarketSegmentComboBox cmbToMarketSegment;
    private JABSCheckBox cbAllMarketSegments;
    private JLabel lblFromBenchmarkCategory;
    private JLabel lblToBenchmarkCategory;
    private BenchmarkCategoryComboBox cmbFromBenchmarkCategory;
    private BenchmarkCategoryComboBox cmbToBenchmarkCategory;
    private JABSCheckBox cbAllBenchmarkCategorys;
    private JABSCheckBox cbPreview;
    private JABSCheckBox cbSelections;
    /**
     * Used both to open the report engine in MyThread and as the key for the saved print
     * configuration in fillDefaults, so the two always refer to the same report file.
     */
    private static final String reportName = "PiecesPerBenchmarkCategory.rpt";
    /**
     * Month and week of the current date, captured once in fillDefaults and written back into the
     * range fields each time the matching period option is turned on again.
     */
    int defaultMonth;
    int defaultWeek;

    /**
     * Last period option seen by MyRBChangeListener; -1 matches neither PER_MONTH nor PER_WEEK, so
     * the first real change is never skipped.
     */
    int prevValue = -1;

    /**
     * Passes the frame to the base dialog, then sets the title from res.
     */
    public ReportPiecesPerBenchmarkCategoryForm(Frame f) throws Exception {
        super(f);
        // res is only assigned in initializeMainPanel, so this line needs that method to have run
        // already; otherwise res is still null here.
        this.setTitle(res.getString("titleReportPiecesPerBenchmarkCategory"));
    }

    @Override
    public void initializeMainPanel() throws Exception {
        // Loaded before any field is built, because every label text below and the
        // PeriodRBBtnGroup constructor read from it.
        res = ABSResourceBundle.getBundle("ReportPiecesPerBenchmarkCategoryForm_Res");
        lblCustomerSelection = new JABSFaddingLabel();
        lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
        lblYear = new JLabel();
        lblYear.setText(res.getString("lblYear_Text"));
        dfYear = new JABSSpinField();
        // Year is limited to 1980 through 2099 and marked not-null; actionOk still treats a value
        // of 0 as a missing year.
        dfYear.setMinMaxValues(1980, 2099);
        dfYear.setNotNull(true);
        lblYear.setLabelFor(dfYear);
        lblPeriod = new JLabel();
        lblPeriod.setText(res.getString("lblPeriod_Text"));
        // The group model is an inner class that reads res in its constructor, so it can only be
        // created after the bundle load above.
        btnGroupPeriod = (new PeriodRBBtnGroup()).createABSRBBtnGroup();
        // Reacts to period radio changes so that only the month pair or only the week pair stays
        // enabled.
        btnGroupPeriod.addPropertyChangeListener(new MyRBChangeListener());
        dfMinMonth = new JABSSpinField();
        // Months 1 to 12 here and weeks 1 to 53 below; 0 is never a valid value, which is why
        // actionOk uses 0 to mean empty.
        dfMinMonth.setMinMaxValues(1, 12);
        lblToMonth = new JLabel();
        lblToMonth.setText(res.getString("lblTo"));
        dfMaxMonth = new JABSSpinField();
        dfMaxMonth.setMinMaxValues(1, 12);
        dfMinWeek = new JABSSpinField();
        dfMinWeek.setMinMaxValues(1, 53);
        lblToWeek = new JLabel();
        lblToWeek.setText(res.getString("lblTo"));
        dfMaxWeek = new JABSSpinField();
        dfMaxWeek.setMinMaxValues(1, 53);
        lblFromDebtor = new JLabel();
        lblFromDebtor.setText(res.getString("lblFromDebtor_Text"));
        srfFromDebtor = new JABSCustomerSearchField();
        srfFromDebtor.setNotNull(true);
        // All four search fields turn off setFilterForActive, but only this debtor pair also calls
        // setSearchForDebtor(true), which is the one setting that differs from the customer pair.
        srfFromDebtor.setFilterForActive(false);
        srfFromDebtor.setSearchForDebtor(true);
        srfFromDebtor.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToDebtor = new JLabel();
        lblToDebtor.setText(res.getString("lblTo"));
        srfToDebtor = new JABSCustomerSearchField();
        srfToDebtor.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToDebtor.setNotNull(true);
        srfToDebtor.setFilterForActive(false);
        srfToDebtor.setSearchForDebtor(true);
        // Ties the from and to debtor fields into one range pair through the inherited helper; the
        // customer, market segment and benchmark category pairs below are joined the same way.
        linkFromToField(srfFromDebtor, srfToDebtor);
        cbAllDebtors = new JABSCheckBox();
        cbAllDebtors.setText(res.getString("lblAll"));
        // Checked means all debtors: the handler clears and disables both fields, and actionOk
        // then sends the full 0 to 999999999999 range.
        cbAllDebtors.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setDebtorSelectionEnabled(!cbAllDebtors.isSelected());
            }
        });
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setNotNull(true);
        srfFromCustomer.setFilterForActive(false);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblTo"));
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.setNotNull(true);
        srfToCustomer.setFilterForActive(false);
        linkFromToField(srfFromCustomer, srfToCustomer);
        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("lblAll"));
        cbAllCustomers.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
            }
        });
        lblFromMarketSegment = new JLabel();
        lblFromMarketSegment.setText(res.getString("lblFromMarketSegment_Text"));
        cmbFromMarketSegment = MarketSegmentComboBox.createComboBox();
        cmbFromMarketSegment.setNotNull(true);
        cmbFromMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToMarketSegment = new JLabel();
        lblToMarketSegment.setText(res.getString("lblTo"));
        cmbToMarketSegment = MarketSegmentComboBox.createComboBox();
        cmbToMarketSegment.setNotNull(true);
        cmbToMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromMarketSegment, cmbToMarketSegment);
        cbAllMarketSegments = new JABSCheckBox();
        cbAllMarketSegments.setText(res.getString("lblAll"));
        cbAllMarketSegments.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setMarketSegmentSelectionEnabled(!cbAllMarketSegments.isSelected());
            }
        });
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection"));
        lblFromBenchmarkCategory = new JLabel();
        lblFromBenchmarkCategory.setText(res.getString("lblFromBenchmarkCategory_Text"));
        cmbFromBenchmarkCategory = BenchmarkCategoryComboBox.createComboBox();
        cmbFromBenchmarkCategory.setNotNull(true);
        // Both benchmark category combos are refreshed before linking, so their lists are filled
        // when fillDefaults and the enable methods pick the first and last entries.
        cmbFromBenchmarkCategory.refresh();
        cmbFromBenchmarkCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToBenchmarkCategory = new JLabel();
        lblToBenchmarkCategory.setText(res.getString("lblTo"));
        cmbToBenchmarkCategory = BenchmarkCategoryComboBox.createComboBox();
        cmbToBenchmarkCategory.setNotNull(true);
        cmbToBenchmarkCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToBenchmarkCategory.refresh();
        linkFromToField(cmbFromBenchmarkCategory, cmbToBenchmarkCategory);
        cbAllBenchmarkCategorys = new JABSCheckBox();
        cbAllBenchmarkCategorys.setText(res.getString("lblAll"));
        cbAllBenchmarkCategorys.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setBenchmarkCategorySelectionEnabled(!cbAllBenchmarkCategorys.isSelected());
            }
        });
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));
        // In every addComponent call the first number is the form line, from 1 to 11, and the
        // second is the column. The All checkboxes all sit in column 9, and the from and to fields
        // each take three columns.
        mainPanel = new ABSGridBagPanel();
        mainPanel.addComponent(lblYear, 1, 1);
        mainPanel.addComponent(dfYear, 1, 2, 3, 1);
        mainPanel.addComponent(lblPeriod, 2, 1);
        mainPanel.addComponent(btnGroupPeriod.getRBButton(PeriodRBBtnGroup.PER_MONTH), 2, 2, 2, 1);
        mainPanel.addComponent(dfMinMonth, 2, 4, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
        mainPanel.addComponent(lblToMonth, 2, 5);
        mainPanel.addComponent(dfMaxMonth, 2, 6, 1, 1);
        mainPanel.addComponent(btnGroupPeriod.getRBButton(PeriodRBBtnGroup.PER_WEEK), 3, 2, 2, 1);
        mainPanel.addComponent(dfMinWeek, 3, 4, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
        mainPanel.addComponent(lblToWeek, 3, 5);
        mainPanel.addComponent(dfMaxWeek, 3, 6, 1, 1);
        mainPanel.addFilledComponent(lblCustomerSelection, 4, 1, 9, 1, 2);
        mainPanel.addComponent(lblFromDebtor, 5, 1);
        mainPanel.addComponent(srfFromDebtor, 5, 2, 3, 1);
        mainPanel.addComponent(lblToDebtor, 5, 5);
        mainPanel.addComponent(srfToDebtor, 5, 6, 3, 1);
        mainPanel.addComponent(cbAllDebtors, 5, 9, 1, 1);
        mainPanel.addComponent(lblFromCustomer, 6, 1);
        mainPanel.addComponent(srfFromCustomer, 6, 2, 3, 1);
        mainPanel.addComponent(lblToCustomer, 6, 5);
        mainPanel.addComponent(srfToCustomer, 6, 6, 3, 1);
        mainPanel.addComponent(cbAllCustomers, 6, 9, 1, 1);
        mainPanel.addComponent(lblFromMarketSegment, 7, 1);
        mainPanel.addComponent(cmbFromMarketSegment, 7, 2, 3, 1);
        mainPanel.addComponent(lblToMarketSegment, 7, 5);
        mainPanel.addComponent(cmbToMarketSegment, 7, 6, 3, 1);
        mainPanel.addComponent(cbAllMarketSegments, 7, 9, 1, 1);
        mainPanel.addFilledComponent(lblMiscellaneousSelection, 8, 1, 9, 1, 2);
        mainPanel.addComponent(lblFromBenchmarkCategory, 9, 1);
        mainPanel.addComponent(cmbFromBenchmarkCategory, 9, 2, 3, 1);
        mainPanel.addComponent(lblToBenchmarkCategory, 9, 5);
        mainPanel.addComponent(cmbToBenchmarkCategory, 9, 6, 3, 1);
        mainPanel.addComponent(cbAllBenchmarkCategorys, 9, 9, 1, 1);
        mainPanel.addComponent(cbSelections, 10, 2, 3, 1);
        mainPanel.addComponent(cbPreview, 11, 2, 3, 1);
        // Runs last because it writes into every field created above; calling it earlier would hit
        // fields that are still null.
        fillDefaults();
    }

    /**
     * Sets the start state: current year, month and week, the month period, All checked for
     * debtors, segments and categories, and a required customer range. It must run after all
     * fields exist.
     */
    private void fillDefaults() {
        Calendar cal = Calendar.getInstance();
        dfYear.setIntValue(ABSUtil.getYearNumber(cal.getTime()));
        defaultMonth = ABSUtil.getMonthNumber(cal.getTime());
        defaultWeek = ABSUtil.getWeekNumber(cal.getTime());
        dfMinMonth.setIntValue(defaultMonth);
        dfMaxMonth.setIntValue(defaultMonth);
        dfMinWeek.setIntValue(defaultWeek);
        dfMaxWeek.setIntValue(defaultWeek);
        // The radio value, the field enabling and prevValue are set together, so the listener
        // treats the month option as already active and does not reset the month fields again.
        btnGroupPeriod.setSelectedValue(PeriodRBBtnGroup.PER_MONTH);
        setPeriodSelectionEnabled(PeriodRBBtnGroup.PER_MONTH);
        prevValue = PeriodRBBtnGroup.PER_MONTH;
        cbAllDebtors.setSelected(true);
        setDebtorSelectionEnabled(false);
        // Customers start with All unchecked, so the customer from/to fields are enabled and must
        // be filled before actionOk accepts the dialog.
        cbAllCustomers.setSelected(false);
        setCustomerSelectionEnabled(true);
        cbAllMarketSegments.setSelected(true);
        setMarketSegmentSelectionEnabled(false);
        cbAllBenchmarkCategorys.setSelected(true);
        setBenchmarkCategorySelectionEnabled(false);
        cbSelections.setSelected(true);
        // Looks up the saved print settings for this form and report on this workstation; when
        // none exist, preview defaults to on.
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportPiecesPerBenchmarkCategory", reportName, ABSSettings.getWorkstationSettings());
        cbPreview.setSelected((fpc != null ? fpc.isPreview() : true));
    }

    /**
     * Disabling clears both debtor fields first, so a hidden range cannot reach actionOk; enabling
     * leaves them empty for the user to fill.
     */
    private void setDebtorSelectionEnabled(boolean enabled) {
        if (!enabled) {
            srfFromDebtor.clearField();
            srfToDebtor.clearField();
        }
        srfFromDebtor.setEnabled(enabled);
        srfToDebtor.setEnabled(enabled);
    }

    /**
     * Works the same way as the debtor version, for the customer search fields.
     */
    private void setCustomerSelectionEnabled(boolean enabled) {
        if (!enabled) {
            srfFromCustomer.clearField();
            srfToCustomer.clearField();
        }
        srfFromCustomer.setEnabled(enabled);
        srfToCustomer.setEnabled(enabled);
    }

    /**
     * Disabling sets both selections to null; enabling selects the first entry in the from combo
     * and the last entry in the to combo, so the default range covers the whole list.
     */
    private void setMarketSegmentSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromMarketSegment.setSelectedItem(null);
            cmbToMarketSegment.setSelectedItem(null);
        }
        cmbFromMarketSegment.setEnabled(enabled);
        cmbToMarketSegment.setEnabled(enabled);
        if (enabled) {
            cmbFromMarketSegment.setSelectedIndex(0);
            // getSize() - 1 is the last index; with five segments the to combo gets index 4.
            cmbToMarketSegment.setSelectedIndex(cmbToMarketSegment.getModel().getSize() - 1);
        }
    }

    /**
     * Works the same way as the market segment version, for the benchmark category combos.
     */
    private void setBenchmarkCategorySelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromBenchmarkCategory.setSelectedItem(null);
            cmbToBenchmarkCategory.setSelectedItem(null);
        }
        cmbFromBenchmarkCategory.setEnabled(enabled);
        cmbToBenchmarkCategory.setEnabled(enabled);
        if (enabled) {
            cmbFromBenchmarkCategory.setSelectedIndex(0);
            cmbToBenchmarkCategory.setSelectedIndex(cmbToBenchmarkCategory.getModel().getSize() - 1);
        }
    }

    /**
     * Any option other than PER_MONTH is handled as weekly. The active pair is reset to the
     * default values and the inactive pair is cleared, so actionOk only ever sees one filled pair.
     */
    private void setPeriodSelectionEnabled(int option) {
        boolean perMonth = (option == PeriodRBBtnGroup.PER_MONTH);
        dfMinMonth.setEnabled(perMonth);
        dfMaxMonth.setEnabled(perMonth);
        dfMinWeek.setEnabled(!perMonth);
        dfMaxWeek.setEnabled(!perMonth);
        // Checks the enabled state that was just set, not the option value. Example: with the week
        // option in week 14, the month fields are cleared and both week fields become 14.
        if (!dfMinMonth.isEnabled()) {
            dfMinMonth.clearField();
            dfMaxMonth.clearField();
        } else {
            dfMinMonth.setIntValue(defaultMonth);
            dfMaxMonth.setIntValue(defaultMonth);
        }
        if (!dfMinWeek.isEnabled()) {
            dfMinWeek.clearField();
            dfMaxWeek.clearField();
        } else {
            dfMinWeek.setIntValue(defaultWeek);
            dfMaxWeek.setIntValue(defaultWeek);
        }
    }

    @Override
    public boolean actionOk() {
        int year = dfYear.getIntValue();
        // An empty spin field reads as 0 here, so 0 means no value was entered.
        if (year == 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgYear"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The pair for the period that is not chosen stays 0, and MyThread passes those zeros to
        // the report unchanged.
        int minMonth = 0;
        int maxMonth = 0;
        int minWeek = 0;
        int maxWeek = 0;
        if (btnGroupPeriod.getSelectedValue() == PeriodRBBtnGroup.PER_MONTH) {
            minMonth = dfMinMonth.getIntValue();
            maxMonth = dfMaxMonth.getIntValue();
            if (minMonth == 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinMonth"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (maxMonth == 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxMonth"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Equal bounds are allowed; for example, min 3 and max 2 fail, while 3 and 3 select a
            // single month.
            if (maxMonth < minMonth) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxMonth1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minWeek = dfMinWeek.getIntValue();
            maxWeek = dfMaxWeek.getIntValue();
            if (minWeek == 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinWeek"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (maxWeek == 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxWeek"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (maxWeek < minWeek) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxWeek1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        // Each number is read only after its field is checked for null, so getNumber is never
        // called on a missing customer.
        long minDebtorNumber, maxDebtorNumber;
        if (!cbAllDebtors.isSelected()) {
            if (srfFromDebtor.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinDebtor"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minDebtorNumber = srfFromDebtor.getSelectedCustomer().getNumber();
            if (srfToDebtor.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDebtor"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxDebtorNumber = srfToDebtor.getSelectedCustomer().getNumber();
            if (maxDebtorNumber < minDebtorNumber) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDebtor1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minDebtorNumber = 0;
            // With All checked, the bounds become 0 to twelve nines, a range wide enough to cover
            // every debtor number up to that value.
            maxDebtorNumber = 999999999999l;
        }
        // The customer pair follows the same rules as the debtor pair, with the same full-range
        // values when All is checked.
        long minCustomerNumber = 0, maxCustomerNumber = 0;
        if (!cbAllCustomers.isSelected()) {
            if (srfFromCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minCustomerNumber = srfFromCustomer.getSelectedCustomer().getNumber();
            if (srfToCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxCustomerNumber = srfToCustomer.getSelectedCustomer().getNumber();
            if (maxCustomerNumber < minCustomerNumber) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minCustomerNumber = 0;
            maxCustomerNumber = 999999999999l;
        }
        String minMarketSegment = "", maxMarketSegment = "";
        if (!cbAllMarketSegments.isSelected()) {
            if (cmbFromMarketSegment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinMarketSegment"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minMarketSegment = ((MarketSegment) cmbFromMarketSegment.getSelectedItem()).getCode();
            if (cmbToMarketSegment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxMarketSegment"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxMarketSegment = ((MarketSegment) cmbToMarketSegment.getSelectedItem()).getCode();
            // Codes are compared as strings with compareTo; for example, from "B" to "A" gives a
            // positive result and is rejected.
            if (minMarketSegment.compareTo(maxMarketSegment) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxMarketSegment1"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // With All checked, a single space and "ZZZZZZ" serve as the low and high string
            // bounds for the report instead of real codes.
            minMarketSegment = " ";
            maxMarketSegment = "ZZZZZZ";
        }
        // The benchmark category codes use the same null checks, string ordering and All bounds as
        // the market segments.
        String minBenchmarkCategory = "", maxBenchmarkCategory = "";
        if (!cbAllBenchmarkCategorys.isSelected()) {
            if (cmbFromBenchmarkCategory.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinBenchmarkCategory"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minBenchmarkCategory = ((BenchmarkCategory) cmbFromBenchmarkCategory.getSelectedItem()).getCode();
            if (cmbToBenchmarkCategory.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxBenchmarkCategory"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxBenchmarkCategory = ((BenchmarkCategory) cmbToBenchmarkCategory.getSelectedItem()).getCode();
            if (minBenchmarkCategory.compareTo(maxBenchmarkCategory) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxBenchmarkCategory1"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minBenchmarkCategory = " ";
            maxBenchmarkCategory = "ZZZZZZ";
        }
        boolean preview = cbPreview.isSelected();
        boolean selections = cbSelections.isSelected();
        // Uses the user's current language when its isTranslateDescription flag is set; otherwise
        // it uses the language of the current business unit's plant.
        Language language = null;
        if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
            language = ABSSettings.getCurrentLanguage();
        } else {
            // use language of plant
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        }
        try {
            // Reloads the language by ID from the server; if that fails, the error is handled and
            // the language object already chosen is used instead.
            language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        String languageCode = language.getCode();
        try {
            // All values are copied into the thread before it starts, so later changes to the
            // dialog do not affect a report that is running. An exception while creating the
            // thread keeps the dialog open by returning false.
            new MyThread(year, minMonth, maxMonth, minWeek, maxWeek,
                    minDebtorNumber, maxDebtorNumber, minCustomerNumber, maxCustomerNumber,
                    minMarketSegment, maxMarketSegment, minBenchmarkCategory, maxBenchmarkCategory, selections, preview, languageCode).start();
            return true;
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
    }

    /**
     * Background worker that holds a copy of every report bound. It fills the engine parameters,
     * stores a parameter row for the run and then shows or prints the report away from the event
     * thread.
     */
    private class MyThread extends Thread {

        int year;
        int minMonth;
        int maxMonth;
        int minWeek;
        int maxWeek;
        long minDebtorNumber;
        long maxDebtorNumber;
        long minCustomerNumber;
        long maxCustomerNumber;
        String minMarketSegment;
        String maxMarketSegment;
        String minBenchmarkCategory;
        String maxBenchmarkCategory;
        boolean selections;
        boolean preview;
        String languageCode;

        MyThread(int year, int minMonth, int maxMonth, int minWeek, int maxWeek,
                long minDebtorNumber, long maxDebtorNumber,
                long minCustomerNumber, long maxCustomerNumber, String minMarketSegment, String maxMarketSegment,
                String minBenchmarkCategory, String maxBenchmarkCategory,
                boolean selections, boolean preview, String languageCode) throws RemoteException {
            // Daemon thread, so a report that is still running does not keep the JVM alive on
            // exit.
            this.setDaemon(true);
            this.year = year;
            this.minWeek = minWeek;
            this.maxWeek = maxWeek;
            this.minMonth = minMonth;
            this.maxMonth = maxMonth;
            this.minDebtorNumber = minDebtorNumber;
            this.maxDebtorNumber = maxDebtorNumber;
            this.minCustomerNumber = minCustomerNumber;
            this.maxCustomerNumber = maxCustomerNumber;
            this.minMarketSegment = minMarketSegment;
            this.maxMarketSegment = maxMarketSegment;
            this.minBenchmarkCategory = minBenchmarkCategory;
            this.maxBenchmarkCategory = maxBenchmarkCategory;
            this.selections = selections;
            this.preview = preview;
            this.languageCode = languageCode;
        }

        @Override
        public void run() {
            try {
                ReportEngineNew ren = new ReportEngineNew(reportName);
                ren.setParameter("{?PARAM_YEAR}", String.valueOf(year));
                ren.setParameter("{?PARAM_MIN_WEEK}", String.valueOf(minWeek));
                ren.setParameter("{?PARAM_MAX_WEEK}", String.valueOf(maxWeek));
                ren.setParameter("{?PARAM_MIN_MONTH}", String.valueOf(minMonth));
                ren.setParameter("{?PARAM_MAX_MONTH}", String.valueOf(maxMonth));
                ren.setParameter("{?PARAM_MIN_BILLTO_CUSTOMER}", String.valueOf(minDebtorNumber));
                ren.setParameter("{?PARAM_MAX_BILLTO_CUSTOMER}", String.valueOf(maxDebtorNumber));
                ren.setParameter("{?PARAM_MIN_DELIVER_CUSTOMER}", String.valueOf(minCustomerNumber));
                ren.setParameter("{?PARAM_MAX_DELIVER_CUSTOMER}", String.valueOf(maxCustomerNumber));
                ren.setParameter("{?PARAM_MIN_MARKETSEGMENT}", String.valueOf(minMarketSegment));
                ren.setParameter("{?PARAM_MAX_MARKETSEGMENT}", String.valueOf(maxMarketSegment));
                ren.setParameter("{?PARAM_MIN_BENCHMARKCATEGORY}", String.valueOf(minBenchmarkCategory));
                ren.setParameter("{?PARAM_MAX_BENCHMARKCATEGORY}", String.valueOf(maxBenchmarkCategory));
                // Sent as the text "true" or "false".
                ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
                ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
                // The business unit is read when the thread runs, not when OK was pressed.
                ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
                // Year, min week, max week, min month and max month go into number slots 1 to 5 in
                // that order; this slot layout is what gets stored under the run ID.
                ReportParam rp = new ReportParam();
                rp.setNumber1Value(year);
                rp.setNumber2Value(minWeek);
                rp.setNumber3Value(maxWeek);
                rp.setNumber4Value(minMonth);
                rp.setNumber5Value(maxMonth);
                ArrayList parameters = new ArrayList();
                parameters.add(rp);
                // The server returns an ID for the stored parameter list, and the report receives
                // it as PARAM_REPORT_RUN_ID so it can find that row.
                long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
                ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
                // The preview flag copied from the checkbox picks between the preview and direct
                // print calls of the printing engine.
                if (preview) {
                    PrintingEngineManager.getInstance().printPreview(ren);
                } else {
                    PrintingEngineManager.getInstance().print(ren);
                }
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
    }

    /**
     * Radio model with two options. It is an inner class so its constructor can read res, which
     * means it must be created after the bundle is loaded.
     */
    private class PeriodRBBtnGroup extends ABSRBBtnGroupModel {

        public final static int PER_MONTH = 1;
        public final static int PER_WEEK = 2;

        PeriodRBBtnGroup() {
            // optionValues and optionText are parallel arrays: index 0 is PER_MONTH with its label
            // and index 1 is PER_WEEK.
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = PER_MONTH;
            optionText[0] = res.getString("rbMonth");
            optionValues[1] = PER_WEEK;
            optionText[1] = res.getString("rbWeek");
        }
    }

    /**
     * Keeps the month and week fields in step with the radio group. It acts only when the option
     * actually changes, so a repeated event does not overwrite ranges the user has typed.
     */
    private class MyRBChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Handles only events from the period group; events from any other source are ignored.
            if (evt.getSource() == btnGroupPeriod) {
                switch (btnGroupPeriod.getSelectedValue()) {
                    case (PeriodRBBtnGroup.PER_MONTH):
                        // Example: the user sets months 2 to 5, then an event arrives with
                        // PER_MONTH still selected. prevValue already equals PER_MONTH, so the
                        // fields are not reset to the default month.
                        if (prevValue != PeriodRBBtnGroup.PER_MONTH) {
                            setPeriodSelectionEnabled(PeriodRBBtnGroup.PER_MONTH);
                        }
                        break;
                    case (PeriodRBBtnGroup.PER_WEEK):
                        if (prevValue != PeriodRBBtnGroup.PER_WEEK) {
                            setPeriodSelectionEnabled(PeriodRBBtnGroup.PER_WEEK);
                        }
                        break;
                }
                // Recorded after every event from the group, including values that match neither
                // case, so the next comparison uses the latest selection.
                prevValue = btnGroupPeriod.getSelectedValue();
            }
        }
    }
}
