/*
 * Builds a dialog that collects the choices for a weekly report of recorded weights and hands them
 * to a report engine on a background thread. initializeMainPanel creates the widgets, wires their
 * listeners and lays them out, then fillDefaults sets the start state: the previous week, the full
 * customer range, and all departments, distribution points and weighing categories. Listeners keep
 * the choices in a cascade: a department range opens only when one single customer is chosen, and
 * a distribution point range only when one single department of that customer is chosen. A change
 * at one level resets the levels below it. actionOk checks the form and turns it into numeric and
 * text ranges, and MyThread sets them as report parameters, registers a report run on the
 * application server and then prints or previews.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.product.WeighingCategory;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.LanguageComboBox;
import obvatia.forms.product.WeighingCategoryComboBox;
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
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Report selection dialog whose widgets are all created in initializeMainPanel rather than in the
 * constructor, so the other methods here rely on that method having run before they read any
 * field.
 */
@SuppressWarnings("serial")
public class ReportWeekRecordedWeightsForm extends ABSReportFormSelectionDialog {

    /**
     * Resource bundle for every text in the dialog, assigned at the start of initializeMainPanel;
     * both radio-button models read it in their constructors, so they can only be built after that
     * assignment.
     */
    ABSResourceBundle        res;

    // titles
    JABSFaddingLabel        lblWeekSelection;
    JABSFaddingLabel        lblWeightSelection;
    JABSFaddingLabel        lblCustomerSelection;
    JABSFaddingLabel        lblWeighingCategorySelection;
    JABSFaddingLabel        lblShowLevelsSelection;
    JABSFaddingLabel        lblMiscellaneousSelection;

    // parameters

    // Week selection

    private JLabel          lblYear;
    /**
     * Report year, limited to 1980..2099 in initializeMainPanel; together with dfWeek it picks the
     * one week the report covers.
     */
    private JABSSpinField   dfYear;
    private JLabel          lblWeek;
    /**
     * Week number, limited to 1..53; actionOk treats a value of 0 as a field left empty.
     */
    private JABSSpinField   dfWeek;

    // customer selection

    private JLabel          lblFromCustomer;
    /**
     * Lower end of the customer range; its listener calls checkCustomerSelection, so departments,
     * distribution points and categories follow every change.
     */
    private JABSCustomerSearchField srfFromCustomer;
    private JLabel          lblToCustomer;
    private JABSCustomerSearchField srfToCustomer;
    /**
     * When checked, the customer fields are cleared and disabled, and actionOk sends the fixed
     * range 0..999999999999 instead of the chosen customers.
     */
    private JABSCheckBox    cbAllCustomers;
    /**
     * Built from CustomerBuRBBtnGroup; actionOk sets customerBuFilter to true when value 1 is
     * selected.
     */
    private ABSRBBtnGroup   btnCustomerBu;

    private JLabel          lblFromDepartment;
    private DepartmentComboBox cmbFromDepartment;
    private JLabel          lblToDepartment;
    private DepartmentComboBox cmbToDepartment;
    /**
     * Enabled only while one single customer is chosen (from equals to); unchecking it opens the
     * department range for that customer.
     */
    private JABSCheckBox    cbAllDepartments;

    private JLabel          lblFromDistributionPoint;
    private DistributionPointComboBox cmbFromDistributionPoint;
    private JLabel          lblToDistributionPoint;
    private DistributionPointComboBox cmbToDistributionPoint;
    /**
     * Enabled only while one single department is chosen; see checkDepartmentSelection.
     */
    private JABSCheckBox    cbAllDistributionPoints;

    // weighing categories

    private JLabel          lblFromWeighingCategory;
    private JLabel          lblToWeighingCategory;
    private WeighingCategoryComboBox cmbFromWeighingCategory;
    private WeighingCategoryComboBox cmbToWeighingCategory;
    /**
     * When checked, the category combos are cleared and disabled, and the report gets the text
     * range from a single space to ZZZZZZ.
     */
    private JABSCheckBox    cbAllWeighingCategories;

    // control levels

    private JABSCheckBox    cbCustomerLevel;
    private JABSCheckBox    cbDepartmentLevel;
    private JABSCheckBox    cbDistributionLevel;
    private JABSCheckBox    cbSelections;

    // miscellaneous

    private ABSRBBtnGroup   btnGroupSoilClean;
    /**
     * Chooses preview or direct print in MyThread.run; its default comes from the workstation
     * print configuration in fillDefaults.
     */
    private JABSCheckBox    cbPreview;
    private JABSCheckBox    cbPagePerCustomer;

    // use of customer languagecode
    private JABSCheckBox    cbCustomerLanguage;
    /**
     * Enabled, and required, only while cbCustomerLanguage is checked.
     */
    private LanguageComboBox cmbLanguage;

    // default values
    Customer                minCustomer;
    /**
     * Together with minCustomer, holds the customer bounds fetched once in fillDefaults. They are
     * put back into the search fields whenever the customer range is re-enabled, and compared to
     * decide whether the department choice may open.
     */
    Customer                maxCustomer;

    // predefined constants
    private static final String reportName = "WeekReportRecordedWeights.rpt";

    /**
     * The title uses res, which is assigned only in initializeMainPanel, so that method must
     * already have run by this line; otherwise getString would be called on null.
     */
    public ReportWeekRecordedWeightsForm(Frame f) throws Exception {
        super(f);
        this.setTitle(this.res.getString("titleWeekReportRecorded"));
    }


    // Local
    private class CustomerBuRBBtnGroup extends ABSRBBtnGroupModel {

        /**
         * Fills the two parallel arrays of the base model: index 0 holds value 1 with the
         * current-BU text, and index 1 holds value 2 with the all-BU text. Both arrays must stay
         * the same length. The texts come from the outer res, so this only works after res is
         * loaded.
         */
        CustomerBuRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];

            optionValues[0] = 1;
            optionText[0] = ReportWeekRecordedWeightsForm.this.res.getString("rbCustomerCurBu");
            optionValues[1] = 2;
            optionText[1] = ReportWeekRecordedWeightsForm.this.res.getString("rbCustomerAllBu");

        }

    }

    /**
     * Puts the dialog into its start state. It is called once, at the end of initializeMainPanel,
     * after every widget exists and has its listeners.
     */
    private void fillDefaults() {

        // Starts from now minus one week, so the dialog offers the week before the current one by
        // default.
        Calendar cal = Calendar.getInstance();
        Date d2 = new Date(cal.getTime().getTime());
        d2 = ABSUtil.getDatePlusWeeks(d2, -1);

        // Year and week both come from the same shifted date through the two ABSUtil helpers, so
        // they describe that one date's week.
        dfYear.setIntValue(ABSUtil.getYearNumberOfWeek(d2));
        dfWeek.setIntValue(ABSUtil.getWeekNumber(d2));

        // If fetching the bounds throws, the error is reported and the fields keep their previous
        // values; on this first call that leaves minCustomer and maxCustomer null.
        try {
            this.minCustomer = (Customer)srfFromCustomer.getMinMaxValue(true);
            this.maxCustomer = (Customer)srfToCustomer.getMinMaxValue(false);

            // The customer range starts filled with the full min..max span rather than with All
            // checked, so the user can narrow it straight away.
            this.srfFromCustomer.setPersistentObject(this.minCustomer);
            this.srfToCustomer.setPersistentObject(this.maxCustomer);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        // Value 1 is the current-BU option, so customerBuFilter starts as true.
        this.btnCustomerBu.setSelectedValue(1);
        this.cbAllCustomers.setSelected(false);

        this.cbAllDepartments.setSelected(true);
        // A department range only makes sense for one customer. With the default full span this
        // stays off unless the lowest and highest customer are the same one, and a null bound also
        // keeps it off.
        this.cbAllDepartments.setEnabled(this.minCustomer != null && this.maxCustomer != null && this.minCustomer.equals(this.maxCustomer));
        // With false this only clears and disables the department combos; the checkbox states set
        // just above are left as they are.
        this.setDepartmentSelectionEnabled(false);

        this.cbAllDistributionPoints.setSelected(true);
        // Distribution points depend on one single department, which cannot be chosen yet, so
        // their All box is checked and locked.
        this.cbAllDistributionPoints.setEnabled(false);
        this.setDistributionPointSelectionEnabled(false);

        // Both category lists load the general link-table data here. checkCustomerSelection
        // replaces it with the chosen customer's own categories once one single customer is
        // selected.
        this.cmbFromWeighingCategory.loadDataFromLinkTable();
        this.cmbToWeighingCategory.loadDataFromLinkTable();
        this.cbAllWeighingCategories.setSelected(true);
        this.setWeighingCategorySelectionEnabled(false);

        this.cbSelections.setSelected(true);
        // Value 1 is the soil option, so soil weights are the default.
        this.btnGroupSoilClean.setSelectedValue(1);

		// The print configuration for this form and report on this workstation decides the preview
		// default; without a configuration, preview is on.
		FormPrintConfiguration fpc = 
		PrintingEngineManager.getInstance().hasPrintConfiguration( "ReportWeekRecordedWeights", reportName,ABSSettings
                .getWorkstationSettings());
 
        this.cbPreview.setSelected(fpc!=null?fpc.isPreview():true);
        this.cbPagePerCustomer.setSelected(false);
        
        // Language starts unchecked, optional and empty, which matches the unchecked branch of the
        // cbCustomerLanguage listener.
        this.cbCustomerLanguage.setSelected(false);
        this.cmbLanguage.setNotNull(false);
        this.cmbLanguage.setSelectedItem(null);
        this.cmbLanguage.setEnabled(false);

    }

    /**
     * Opens or closes the weighing category range. Disabling clears both combos first, so they
     * show no stale category while All is checked. Enabling selects index 0 in the from combo and
     * the last index in the to combo, so the range starts as the whole list; for a list of 5
     * categories that is indexes 0 and 4.
     */
    private void setWeighingCategorySelectionEnabled(boolean enabled) {

        if(!enabled) {
            this.cmbFromWeighingCategory.clearField();
            this.cmbToWeighingCategory.clearField();
        }
        this.cmbFromWeighingCategory.setEnabled(enabled);
        this.cmbToWeighingCategory.setEnabled(enabled);

        if(enabled) {
            this.cmbFromWeighingCategory.setSelectedIndex(0);
            this.cmbToWeighingCategory.setSelectedIndex(
                this.cmbToWeighingCategory.getModel().getSize()-1);
        }

    }

    /**
     * Opens or closes the distribution point range. When enabling, it returns early unless both
     * customers and both departments are set, which leaves the combos enabled but unfilled. The
     * only caller that passes true is the All box, and checkDepartmentSelection enables that box
     * only when from and to department are equal, which in turn needs one single customer. So the
     * from customer and from department identify the single department whose points are loaded
     * into both lists.
     */
    private void setDistributionPointSelectionEnabled(boolean enabled) {
        this.cmbFromDistributionPoint.setEnabled(enabled);
        this.cmbToDistributionPoint.setEnabled(enabled);

        if (!enabled) {
            this.cmbFromDistributionPoint.setSelectedItem(null);
            this.cmbToDistributionPoint.setSelectedItem(null);
        }

        if (enabled) {
            if(this.srfFromCustomer.getSelectedCustomer() == null ||
                        this.srfToCustomer.getSelectedCustomer() == null) {
                    return;
            }

            if(this.cmbFromDepartment.getSelectedItem() == null ||
                    this.cmbToDepartment.getSelectedItem() == null) {
                return;
            }

	
			// Points are looked up by customer number and department number, while the department
			// list itself is loaded by customer ID. Selecting the first and last index makes the
			// starting range cover every point in the list.
			this.cmbFromDistributionPoint.refresh(this.srfFromCustomer.getSelectedCustomer().getNumber(), ((Department)cmbFromDepartment.getSelectedItem()).getNumber());
			this.cmbFromDistributionPoint.setSelectedIndex(0);
			this.cmbToDistributionPoint.refresh(this.srfFromCustomer.getSelectedCustomer().getNumber(),
											((Department)cmbFromDepartment.getSelectedItem()).getNumber());
			this.cmbToDistributionPoint.setSelectedIndex(this.cmbToDistributionPoint.getModel().getSize()-1);
			

        }

	
    }

    /**
     * Called from the All customers box with the opposite of its state. Disabling clears the
     * customer fields and forces departments and points back to All and locked, since no single
     * customer remains to narrow them. It then reloads the general category list and, if the
     * category range is open, selects it from first to last. Enabling puts back the stored min and
     * max customers and lets checkCustomerSelection rebuild the dependent state.
     */
    private void setCustomerSelectionEnabled(boolean enabled) {

        if (!enabled) {
            this.srfFromCustomer.clearField();
            this.srfToCustomer.clearField();

            this.cbAllDepartments.setSelected(true);
            this.cbAllDepartments.setEnabled(false);
            this.setDepartmentSelectionEnabled(false);

            this.cbAllDistributionPoints.setSelected(true);
            this.cbAllDistributionPoints.setEnabled(false);
            this.setDistributionPointSelectionEnabled(false);

            // The customer-specific category list that checkCustomerSelection may have loaded is
            // replaced by the general one, because no single customer is chosen any more.
            this.cmbFromWeighingCategory.loadDataFromLinkTable();
            this.cmbToWeighingCategory.loadDataFromLinkTable();

            // The first and last items are only reselected while the category range is open; with
            // All checked the combos stay disabled.
            if (cmbFromWeighingCategory.isEnabled()) {

            	this.cmbFromWeighingCategory.setSelectedIndex(0);
            	this.cmbToWeighingCategory.setSelectedIndex(
            			this.cmbToWeighingCategory.getModel().getSize()-1);
            }

        }

        // This runs for both states after the clearing above, so the fields are already empty when
        // they become disabled.
        this.srfFromCustomer.setEnabled(enabled);
        this.srfToCustomer.setEnabled(enabled);

        if (enabled) {
            this.srfFromCustomer.setPersistentObject(this.minCustomer);
            this.srfToCustomer.setPersistentObject(this.maxCustomer);

            // Called explicitly so the department and category state matches the restored min..max
            // pair right away.
            this.checkCustomerSelection();

        }

    }

    /**
     * Opens or closes the department range for the single chosen customer. Disabling clears both
     * combos before they are disabled. Enabling stops after enabling the combos if either customer
     * is missing. Otherwise it loads the from customer's departments into both combos, selects the
     * first and last department, and calls checkDepartmentSelection so the distribution point box
     * matches the new pair.
     */
    private void setDepartmentSelectionEnabled(boolean enabled) {

        if (!enabled) {
		
            this.cmbFromDepartment.setSelectedItem(null);
            this.cmbToDepartment.setSelectedItem(null);
		
        }

        this.cmbFromDepartment.setEnabled(enabled);
        this.cmbToDepartment.setEnabled(enabled);

        if (enabled) {

            if(this.srfFromCustomer.getSelectedCustomer() == null ||
                    this.srfToCustomer.getSelectedCustomer() == null) {
                return;
            }

            this.cmbFromDepartment.refresh(this.srfFromCustomer.getSelectedCustomer().getID(), false, true);
            this.cmbFromDepartment.setSelectedIndex(0);
            this.cmbToDepartment.refresh(this.srfFromCustomer.getSelectedCustomer().getID(), false, true);
            // Both combos were filled from the same customer, so the size of the from list also
            // gives the last index of the to list.
            this.cmbToDepartment.setSelectedIndex(this.cmbFromDepartment.getModel().getSize()-1);
            // With more than one department the first and last differ, so this locks the
            // distribution points at All; with only one department it unlocks their All box.
            this.checkDepartmentSelection();

        }
    }

    /**
     * Creates every widget, wires the listeners, places everything on the grid and finally calls
     * fillDefaults. res must be loaded first, because most of the lines that follow and both radio
     * models read it.
     */
    public void initializeMainPanel() throws Exception {

        this.res = ABSResourceBundle.getBundle("ReportWeekRecordedWeightsForm_Res");

        // While this flag is true, the BU radio buttons are never placed in the panel, so the
        // group keeps the value set in fillDefaults.
        boolean onlyOneBU = true;

        // titles

        this.lblWeekSelection = new JABSFaddingLabel();
        this.lblWeekSelection.setText(this.res.getString("lblWeekSelection_Text"));

        this.lblYear = new JLabel();
        this.lblYear.setText(this.res.getString("lblYear_Text"));

        this.dfYear = new JABSSpinField();
        this.dfYear.setMinMaxValues(1980, 2099);

        this.lblYear.setLabelFor(this.dfYear);

        this.lblWeek = new JLabel();
        this.lblWeek.setText(this.res.getString("lblWeek_Text"));

        this.dfWeek = new JABSSpinField();
        this.dfWeek.setMinMaxValues(1, 53);

        this.lblWeek.setLabelFor(this.dfWeek);

        this.lblCustomerSelection = new JABSFaddingLabel();
        this.lblCustomerSelection.setText(this.res.getString("lblCustomerSelection_Text"));

        this.lblFromCustomer = new JLabel();
        this.lblFromCustomer.setText(this.res.getString("lblFromCustomer_Text"));

        this.srfFromCustomer = new JABSCustomerSearchField();
        this.srfFromCustomer.setSearchForNotExisting(true);
        this.srfFromCustomer.setFilterForActive(false);
        this.srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
        this.srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        // Choosing a from customer rechecks whether one single customer is chosen, which opens or
        // closes the department choice.
        this.srfFromCustomer.addActionListener( new ActionListener()  {
            public void actionPerformed(ActionEvent e) {
                ReportWeekRecordedWeightsForm.this.checkCustomerSelection();
            }});

        this.lblToCustomer = new JLabel();
        this.lblToCustomer.setText(this.res.getString("lblToCustomer_Text"));

        this.srfToCustomer = new JABSCustomerSearchField();
        this.srfToCustomer.setSearchForNotExisting(true);
        this.srfToCustomer.setFilterForActive(false);
        this.srfToCustomer.setFilterForProcessedOrDefaultBU(true);
        this.srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        this.srfToCustomer.addActionListener( new ActionListener()  {
            public void actionPerformed(ActionEvent e) {
                ReportWeekRecordedWeightsForm.this.checkCustomerSelection();
            }});

        this.linkFromToField(this.srfFromCustomer, this.srfToCustomer);

        this.cbAllCustomers = new JABSCheckBox();
        this.cbAllCustomers.setText(this.res.getString("lblAll"));

        // The listener passes the inverted checkbox state: All checked turns the range fields off,
        // and unchecked turns them on.
        this.cbAllCustomers.addActionListener( new ActionListener()   {
            public void actionPerformed(ActionEvent e) {
                ReportWeekRecordedWeightsForm.this.setCustomerSelectionEnabled(!ReportWeekRecordedWeightsForm.this.cbAllCustomers.isSelected());
            }
        });

        // Needs res, loaded at the start of this method, because the model reads its option texts
        // from it.
        this.btnCustomerBu = new CustomerBuRBBtnGroup().createABSRBBtnGroup();

        this.lblFromDepartment = new JLabel();
        this.lblFromDepartment.setText(this.res.getString("lblFromDepartment_Text"));

        this.cmbFromDepartment = DepartmentComboBox.createComboBox();
        this.cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        // Each change of either department combo rechecks whether one single department is chosen,
        // which decides whether distribution points may be narrowed.
        this.cmbFromDepartment.addActionListener( new ActionListener()   {
            public void actionPerformed(ActionEvent e) {
                ReportWeekRecordedWeightsForm.this.checkDepartmentSelection();
            }
        });

        this.lblToDepartment = new JLabel();
        this.lblToDepartment.setText(this.res.getString("lblToCustomer_Text"));

        this.cmbToDepartment = DepartmentComboBox.createComboBox();
        this.cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        this.cmbToDepartment.addActionListener( new ActionListener()   {
            public void actionPerformed(ActionEvent e) {
                ReportWeekRecordedWeightsForm.this.checkDepartmentSelection();
            }
        });

        this.linkFromToField(this.cmbFromDepartment, this.cmbToDepartment);

        this.cbAllDepartments = new JABSCheckBox();
        this.cbAllDepartments.setText(this.res.getString("lblAll"));

        // Same inverted pattern as for customers: All checked closes the department range, and
        // unchecked loads the chosen customer's departments.
        this.cbAllDepartments.addActionListener( new ActionListener()   {
            public void actionPerformed(ActionEvent e) {
                ReportWeekRecordedWeightsForm.this.setDepartmentSelectionEnabled(!ReportWeekRecordedWeightsForm.this.cbAllDepartments.isSelected());
            }
        });

        this.lblFromDistributionPoint = new JLabel();
        this.lblFromDistributionPoint.setText(this.res.getString("lblFromDistributionPoint_Text"));

        this.cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
        this.cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        this.lblToDistributionPoint = new JLabel();
        this.lblToDistributionPoint.setText(this.res.getString("lblToCustomer_Text"));

        this.cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
        this.cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        this.linkFromToField(this.cmbFromDistributionPoint, this.cmbToDistributionPoint);

        this.cbAllDistributionPoints = new JABSCheckBox();
        this.cbAllDistributionPoints.setText(this.res.getString("lblAll"));

        this.cbAllDistributionPoints.addActionListener( new ActionListener()   {
            public void actionPerformed(ActionEvent e) {
                ReportWeekRecordedWeightsForm.this.setDistributionPointSelectionEnabled(!ReportWeekRecordedWeightsForm.this.cbAllDistributionPoints.isSelected());
            }
        });

        // weighing categories

        this.lblMiscellaneousSelection = new JABSFaddingLabel();
        this.lblMiscellaneousSelection.setText(this.res.getString("lblMiscellaneousSelection_Text"));

        this.lblFromWeighingCategory = new JLabel();
        this.lblFromWeighingCategory.setText(this.res.getString("lblFromWeighingCategory_Text"));

        this.cmbFromWeighingCategory = WeighingCategoryComboBox.createComboBox();
        this.cmbFromWeighingCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        this.lblToWeighingCategory = new JLabel();
        this.lblToWeighingCategory.setText(this.res.getString("lblToCustomer_Text"));

        this.cmbToWeighingCategory = WeighingCategoryComboBox.createComboBox();
        this.cmbToWeighingCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        this.linkFromToField(this.cmbFromWeighingCategory, this.cmbToWeighingCategory);

        this.cbAllWeighingCategories = new JABSCheckBox();
        this.cbAllWeighingCategories.setText(this.res.getString("lblAll"));

        // All checked clears and closes the category range; unchecked opens it with the whole list
        // selected.
        this.cbAllWeighingCategories.addActionListener( new ActionListener()   {
            public void actionPerformed(ActionEvent e) {
                ReportWeekRecordedWeightsForm.this.setWeighingCategorySelectionEnabled(!ReportWeekRecordedWeightsForm.this.cbAllWeighingCategories.isSelected());
            }
        });

        this.cbCustomerLevel = new JABSCheckBox();
        this.cbCustomerLevel.setText(this.res.getString("cbCustomerLevel_Text"));

        // The three level boxes form a chain of customer, department and distribution point;
        // clearing the customer level also clears both lower levels.
        this.cbCustomerLevel.addActionListener( new ActionListener()    {
            public void actionPerformed(ActionEvent e) {
                if (!ReportWeekRecordedWeightsForm.this.cbCustomerLevel.isSelected()) {
                    ReportWeekRecordedWeightsForm.this.cbDepartmentLevel.setSelected(false);
                    ReportWeekRecordedWeightsForm.this.cbDistributionLevel.setSelected(false);
                }
            }
        });

        this.cbDepartmentLevel = new JABSCheckBox();
        this.cbDepartmentLevel.setText(this.res.getString("cbDepartmentLevel_Text"));

        // Checking the department level also checks the customer level, and clearing it clears the
        // distribution point level, so these listeners never leave a lower level on without the
        // levels above it.
        this.cbDepartmentLevel.addActionListener( new ActionListener()    {
            public void actionPerformed(ActionEvent e) {
                if (ReportWeekRecordedWeightsForm.this.cbDepartmentLevel.isSelected()) {
                    ReportWeekRecordedWeightsForm.this.cbCustomerLevel.setSelected(true);
                } else {
                    ReportWeekRecordedWeightsForm.this.cbDistributionLevel.setSelected(false);
                }
            }
        });

        this.cbDistributionLevel = new JABSCheckBox();
        this.cbDistributionLevel.setText(this.res.getString("cbDistributionLevel_Text"));

        // Checking the distribution point level checks both levels above it; clearing it leaves
        // them as they are.
        this.cbDistributionLevel.addActionListener( new ActionListener()    {
            public void actionPerformed(ActionEvent e) {
                if (ReportWeekRecordedWeightsForm.this.cbDistributionLevel.isSelected()) {
                    ReportWeekRecordedWeightsForm.this.cbDepartmentLevel.setSelected(true);
                    ReportWeekRecordedWeightsForm.this.cbCustomerLevel.setSelected(true);
                }
            }
        });

        this.cbSelections = new JABSCheckBox();
        this.cbSelections.setText(this.res.getString("cbSelections_Text"));

        // Uses res like the BU model, so it must also be created after res is loaded.
        this.btnGroupSoilClean = new SoilCleanRBBtnGroup().createABSRBBtnGroup();

        this.cbPreview = new JABSCheckBox();
        this.cbPreview.setText(this.res.getString("cbPreview_Text"));

        this.cbPagePerCustomer = new JABSCheckBox();
        this.cbPagePerCustomer.setText(this.res.getString("cbPagePerCustomer_Text"));

        // group labels
        this.lblWeightSelection = new JABSFaddingLabel();
        this.lblWeightSelection.setText(this.res.getString("lblWeightSelection_Text"));

        this.lblWeighingCategorySelection = new JABSFaddingLabel();
        this.lblWeighingCategorySelection.setText(this.res.getString("lblWeighingCategorySelection_Text"));

        this.lblShowLevelsSelection = new JABSFaddingLabel();
        this.lblShowLevelsSelection.setText(this.res.getString("lblShowLevelsSelection_Text"));

        
        //Use of customer languagecode
        this.cbCustomerLanguage = new JABSCheckBox();
        this.cbCustomerLanguage.setText(this.res.getString("cbCustomerLanguage_Text"));
        // When checked, the language becomes required and the list is loaded with empty criteria.
        // It then preselects the current language if that language translates descriptions,
        // otherwise the language of the current business unit's plant; actionOk uses the same
        // choice when the box is unchecked. Unchecking makes the language optional, empties it and
        // disables it.
        this.cbCustomerLanguage.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                if(ReportWeekRecordedWeightsForm.this.cbCustomerLanguage.isSelected()){
                    ReportWeekRecordedWeightsForm.this.cmbLanguage.setEnabled(true);
                    ReportWeekRecordedWeightsForm.this.cmbLanguage.setNotNull(true);
                    ReportWeekRecordedWeightsForm.this.cmbLanguage.refresh(new SelectionCriteria());
                    if(ABSSettings.getCurrentLanguage().isTranslateDescription()){
                        ReportWeekRecordedWeightsForm.this.cmbLanguage.setSelectedItem(ABSSettings.getCurrentLanguage());
                    } else {
                        ReportWeekRecordedWeightsForm.this.cmbLanguage.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage());
                    }                            
                } else {
                    ReportWeekRecordedWeightsForm.this.cmbLanguage.setNotNull(false);
                    ReportWeekRecordedWeightsForm.this.cmbLanguage.setSelectedItem(null);
                    ReportWeekRecordedWeightsForm.this.cmbLanguage.setEnabled(false);
                }
            }

        
        });
        // Assigned after the listener above is registered; the listener reads this field only on a
        // later click, by which time it is set.
        this.cmbLanguage = LanguageComboBox.createComboBox();
        this.cmbLanguage.setNotNull(false);
        this.cmbLanguage.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        //end use of customer languagecode
        
        
        
        this.mainPanel = new ABSGridBagPanel();

        // i is the grid row and goes up once per line of the form. Columns 1 to 5 hold the left
        // group and 6 to 9 the right group; in the range rows, the from field spans columns 2 to
        // 4, the to field spans 6 to 8, and the All box sits in column 9.
        int i = 1;

        this.mainPanel.addFilledComponent(this.lblWeekSelection, i, 1, 5, 1, 2);
        this.mainPanel.addFilledComponent(this.lblWeightSelection, i, 6, 4, 1, 2);

        i++;
        this.mainPanel.addComponent(this.lblYear, i, 1);
        this.mainPanel.addComponent(this.dfYear, i, 2, 1, 1);
        // The soil and clean options, values 1 and 2, sit in the right-hand column beside year and
        // week.
        this.mainPanel.addComponent(this.btnGroupSoilClean.getRBButton(1), i, 6);

        i++;
        this.mainPanel.addComponent(this.lblWeek, i, 1);
        this.mainPanel.addComponent(this.dfWeek, i, 2, 1, 1);
        this.mainPanel.addComponent(this.btnGroupSoilClean.getRBButton(2), i, 6);

        i++;
        this.mainPanel.addFilledComponent(this.lblCustomerSelection, i, 1, 9, 1, 2);

        // Skipped while onlyOneBU is true, so the BU choice row is not added to the panel.
        if (!onlyOneBU) {
            i++;
            this.mainPanel.addComponent(this.btnCustomerBu.getRBButton(1), i, 2, 3, 1);
            this.mainPanel.addComponent(this.btnCustomerBu.getRBButton(2), i, 6, 3, 1);
        }
        i++;
        this.mainPanel.addComponent(this.lblFromCustomer, i, 1);
        this.mainPanel.addComponent(this.srfFromCustomer, i, 2, 3, 1);
        this.mainPanel.addComponent(this.lblToCustomer, i, 5);
        this.mainPanel.addComponent(this.srfToCustomer, i, 6, 3, 1);
        this.mainPanel.addComponent(this.cbAllCustomers, i, 9, 1, 1);

        i++;
        this.mainPanel.addComponent(this.lblFromDepartment, i, 1);
        this.mainPanel.addComponent(this.cmbFromDepartment, i, 2, 3, 1);
        this.mainPanel.addComponent(this.lblToDepartment, i, 5);
        this.mainPanel.addComponent(this.cmbToDepartment, i, 6, 3, 1);
        this.mainPanel.addComponent(this.cbAllDepartments, i, 9, 1, 1);

        i++;
        this.mainPanel.addComponent(this.lblFromDistributionPoint, i, 1);
        this.mainPanel.addComponent(this.cmbFromDistributionPoint, i, 2, 3, 1);
        this.mainPanel.addComponent(this.lblToDistributionPoint, i, 5);
        this.mainPanel.addComponent(this.cmbToDistributionPoint, i, 6, 3, 1);
        this.mainPanel.addComponent(this.cbAllDistributionPoints, i, 9, 1, 1);

        i++;
        this.mainPanel.addFilledComponent(this.lblWeighingCategorySelection, i, 1, 9, 1, 2);
        i++;
        this.mainPanel.addComponent(this.lblFromWeighingCategory, i, 1);
        this.mainPanel.addComponent(this.cmbFromWeighingCategory, i, 2, 3, 1);
        this.mainPanel.addComponent(this.lblToWeighingCategory, i, 5);
        this.mainPanel.addComponent(this.cmbToWeighingCategory, i, 6, 3, 1);
        this.mainPanel.addComponent(this.cbAllWeighingCategories, i, 9, 1, 1);

        i++;
        // The show-levels heading on the left and the miscellaneous heading on the right share one
        // row, and each heading's boxes stack below it in its own column.
        this.mainPanel.addFilledComponent(this.lblShowLevelsSelection, i, 1, 5, 1, 2);
        this.mainPanel.addFilledComponent(this.lblMiscellaneousSelection, i, 6, 4, 1, 2);

        i++;
        this.mainPanel.addComponent(this.cbCustomerLevel, i, 1, 4, 1);
        this.mainPanel.addComponent(this.cbSelections, i, 6, 2, 1);

        i++;
        this.mainPanel.addComponent(this.cbDepartmentLevel, i, 1, 2, 1);
        this.mainPanel.addComponent(this.cbPreview, i, 6, 2, 1);

        i++;
        this.mainPanel.addComponent(this.cbDistributionLevel, i, 1, 2, 1);
        this.mainPanel.addComponent(this.cbPagePerCustomer, i, 6, 2, 1);

        //Use of customer languagecode
        i++;
        this.mainPanel.addComponent(this.cbCustomerLanguage, i, 6, 2, 1);
        i++;
        // The language combo sits under its checkbox; fillDefaults runs after this last widget is
        // placed.
        this.mainPanel.addComponent(this.cmbLanguage, i, 6, 2, 1);
        //end use of customer languagecode

        this.fillDefaults();
    }

    /**
     * Checks the form and turns it into report ranges, then starts MyThread and returns true; each
     * failed check shows an error and returns false. The checks run in the order year, week,
     * customers, language, so the first missing value is the one reported. The report runs later
     * on the thread, so a true result only means the run was started.
     */
    public boolean actionOk() {
        int                     year;
        int                     week;
        long                    minCustomerNo;
        long                    maxCustomerNo;
        boolean                 customerBuFilter;
        long                    minDepartmentCode;
        long                    maxDepartmentCode;
        long                    minDistributionPointNo;
        long                    maxDistributionPointNo;
        String                  minWeighingCategory;
        String                  maxWeighingCategory;
        boolean                 customerLevel;
        boolean                 departmentLevel;
        boolean                 distributionLevel;
        boolean                 selections;
        boolean                 soil;
        boolean                 PagePerCustomer;
        boolean                 preview;
        boolean                 useCustomerLanguage;
        String 			        languageCode;

        year = this.dfYear.getIntValue();
        // A value of 0 from getIntValue is treated as an empty field.
        if (year == 0 ) {
            JOptionPane.showMessageDialog(this, this.res.getString("msgYear_should_be_filled"),
                                       this.res.getString("msgError"),
                                       JOptionPane.ERROR_MESSAGE);
            return false;
        }
        week = this.dfWeek.getIntValue();
        if (week == 0 ) {
            JOptionPane.showMessageDialog(this, this.res.getString("msgWeek_should_be_filled"),
                                       this.res.getString("msgError"),
                                       JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // When All is unchecked, both customers are required, and only their numbers go to the
        // report.
        if (!this.cbAllCustomers.isSelected()) {
            if (this.srfFromCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this,
                                           this.res.getString("msgMinimum_customer"),
                                           this.res.getString("msgError"),
                                           JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minCustomerNo = this.srfFromCustomer.getSelectedCustomer().getNumber();

            if (this.srfToCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this,
                                           this.res.getString("msgMaximum_customer"),
                                           this.res.getString("msgError"),
                                           JOptionPane.ERROR_MESSAGE);
                return false;
            }

            maxCustomerNo = this.srfToCustomer.getSelectedCustomer().getNumber();

        } else {
            // All customers becomes the numeric range 0..999999999999 for the min and max customer
            // parameters.
            minCustomerNo = 0;
            maxCustomerNo = 999999999999L;
        }
        // Value 1 of the BU group sets the filter; while the group is not shown it keeps the value
        // 1 set in fillDefaults, so the filter is true.
        customerBuFilter = this.btnCustomerBu.getSelectedValue() == 1;
        // A combo with no selection falls back to the open end of its range: a from department
        // numbered 3 with an empty to combo gives 3..999999, and All checked gives 0..999999.
        if (!this.cbAllDepartments.isSelected()) {
            if (this.cmbFromDepartment.getSelectedItem() != null) {
                minDepartmentCode = ((Department)this.cmbFromDepartment.getSelectedItem()).getNumber();
            } else {
                minDepartmentCode = 0;
            }
            if (this.cmbToDepartment.getSelectedItem() != null) {
                maxDepartmentCode = ((Department)this.cmbToDepartment.getSelectedItem()).getNumber();
            } else {
                maxDepartmentCode = 999999;
            }
        } else {
            minDepartmentCode = 0;
            maxDepartmentCode = 999999;
        }
        // Same pattern for distribution points, with 999999999 as the open upper end.
        if (!this.cbAllDistributionPoints.isSelected()) {
            if (this.cmbFromDistributionPoint.getSelectedItem() != null) {
                minDistributionPointNo = ((DistributionPoint)this.cmbFromDistributionPoint.getSelectedItem()).getDistributionPointNumber();
            } else {
                minDistributionPointNo = 0;
            }
            if (this.cmbToDistributionPoint.getSelectedItem() != null) {
                maxDistributionPointNo = ((DistributionPoint)this.cmbToDistributionPoint.getSelectedItem()).getDistributionPointNumber();
            } else {
                maxDistributionPointNo = 999999999;
            }
        } else {
            minDistributionPointNo = 0;
            maxDistributionPointNo = 999999999;
        }
        // Category codes are text, so the open range runs from a single space to ZZZZZZ; a chosen
        // from category with an empty to combo gives that code..ZZZZZZ.
        if (!this.cbAllWeighingCategories.isSelected()) {
            if (this.cmbFromWeighingCategory.getSelectedItem() != null) {
                minWeighingCategory = ((WeighingCategory)this.cmbFromWeighingCategory.getSelectedItem()).getCode();
            } else {
                minWeighingCategory = " ";
            }
            if (this.cmbToWeighingCategory.getSelectedItem() != null) {
                maxWeighingCategory = ((WeighingCategory)this.cmbToWeighingCategory.getSelectedItem()).getCode();
            } else {
                maxWeighingCategory = "ZZZZZZ";
            }
        } else {
            minWeighingCategory = " ";
            maxWeighingCategory = "ZZZZZZ";
        }

        customerLevel = this.cbCustomerLevel.isSelected();
        departmentLevel = this.cbDepartmentLevel.isSelected();
        distributionLevel = this.cbDistributionLevel.isSelected();
        selections = this.cbSelections.isSelected();
        // soil is true for option 1 and false for option 2, the clean weights.
        soil = this.btnGroupSoilClean.getSelectedValue() == 1;
        preview = this.cbPreview.isSelected();
        PagePerCustomer = this.cbPagePerCustomer.isSelected();
        
        //Use of customer languagecode
        useCustomerLanguage = this.cbCustomerLanguage.isSelected();
        
        // A checked language box requires a selected language. Its code is sent, and
        // useCustomerLanguage tells the report to filter on the customers' language.
        if(this.cbCustomerLanguage.isSelected()){
            if(this.cmbLanguage.getSelectedItem()==null){
                JOptionPane.showMessageDialog(this, this.res.getString("msgLanguage"), this.res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }else{
            	languageCode = ((Language)this.cmbLanguage.getSelectedItem()).getCode();
            }
        }else{ //default local language
        	// Unchecked: the code comes from the current language if it translates descriptions,
        	// otherwise from the plant language of the current business unit, the same choice the
        	// language listener preselects.
        	Language language = null;
            if(ABSSettings.getCurrentLanguage().isTranslateDescription()){
                language = ABSSettings.getCurrentLanguage();
            } else {
                language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
            }
            try{
            	// The language is loaded again by ID through the customer manager before its code
            	// is read; if that load throws, the object taken from the settings is kept and its
            	// code is used.
            	language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
            }catch(Exception e){}
            languageCode = language.getCode();
            //end use of customer languagecode
        }
        

        // All values are copied into the thread, so the report run reads none of the form's
        // widgets. An exception while creating or starting the thread is reported, and the method
        // returns false.
        try {
            (new MyThread(year, week, minCustomerNo, maxCustomerNo, customerBuFilter,
                          minDepartmentCode, maxDepartmentCode, minDistributionPointNo,
                          maxDistributionPointNo, minWeighingCategory, maxWeighingCategory,
                          customerLevel, departmentLevel, distributionLevel, selections,
                          soil, preview, PagePerCustomer, useCustomerLanguage, languageCode)).start();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }

        return true;
    }

    /**
     * Runs after each customer change and when the customer range is re-enabled, and does nothing
     * until both sides hold a customer. With one single customer (from equals to), the department
     * All box is unlocked and the category lists are loaded for that customer's ID. With a true
     * range, departments and points are locked at All and the general category list is loaded. In
     * both cases an open category range is then reselected from first to last.
     */
    public void checkCustomerSelection() {

        if(this.srfFromCustomer.getSelectedCustomer() != null &&
                this.srfToCustomer.getSelectedCustomer() != null) {

            if(this.srfFromCustomer.getSelectedCustomer().equals(this.srfToCustomer.getSelectedCustomer())) {
                // Departments are reset to All even for a single customer; the user has to uncheck
                // the box to pick a department range.
                this.cbAllDepartments.setSelected(true);
                this.cbAllDepartments.setEnabled(true);
                this.setDepartmentSelectionEnabled(false);

                this.cbAllDistributionPoints.setSelected(true);
                this.cbAllDistributionPoints.setEnabled(false);
                this.setDistributionPointSelectionEnabled(false);

                // Both category lists are loaded by the same customer's ID, so from and to offer
                // identical choices.
                this.cmbFromWeighingCategory.refresh(this.srfToCustomer.getSelectedCustomer().getID());
                this.cmbToWeighingCategory.refresh(this.srfToCustomer.getSelectedCustomer().getID());

                if (this.cmbFromWeighingCategory.isEnabled()) {
                    this.cmbFromWeighingCategory.setSelectedIndex(0);
                    this.cmbToWeighingCategory.setSelectedIndex(
                                    this.cmbToWeighingCategory.getModel().getSize()-1);
                }

            } else {

                this.cbAllDepartments.setSelected(true);
                this.cbAllDepartments.setEnabled(false);
                this.setDepartmentSelectionEnabled(false);

                this.cbAllDistributionPoints.setSelected(true);
                this.cbAllDistributionPoints.setEnabled(false);
                this.setDistributionPointSelectionEnabled(false);

                // Across several customers the general link-table list is used instead of one
                // customer's categories.
                this.cmbFromWeighingCategory.loadDataFromLinkTable();
                this.cmbToWeighingCategory.loadDataFromLinkTable();

                if (this.cmbFromWeighingCategory.isEnabled()) {
                    this.cmbFromWeighingCategory.setSelectedIndex(0);
                    this.cmbToWeighingCategory.setSelectedIndex(
                                    this.cmbToWeighingCategory.getModel().getSize()-1);
                }
            }

        }
    }

    /**
     * Unlocks the distribution point All box only when both department combos hold the same
     * department. Any other pair resets the points to All and locks the box, and if either side is
     * empty nothing changes. In both branches the point range itself is closed and the user must
     * uncheck All to open it.
     */
    public void checkDepartmentSelection() {

        if(this.cmbFromDepartment.getSelectedItem() != null &&
                this.cmbToDepartment.getSelectedItem() != null) {

            if(this.cmbFromDepartment.getSelectedItem().equals(this.cmbToDepartment.getSelectedItem())) {
                this.cbAllDistributionPoints.setSelected(true);
                this.cbAllDistributionPoints.setEnabled(true);
                this.setDistributionPointSelectionEnabled(false);
            } else {
                this.cbAllDistributionPoints.setSelected(true);
                this.cbAllDistributionPoints.setEnabled(false);
                this.setDistributionPointSelectionEnabled(false);
            }
        }
    }


	/**
	 * Two-option model: value 1 is soil weights and value 2 is clean weights; actionOk maps value
	 * 1 to soil being true and fillDefaults selects it.
	 */
	private class SoilCleanRBBtnGroup extends ABSRBBtnGroupModel {

        SoilCleanRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];

            optionValues[0] = 1;
            optionText[0] = ReportWeekRecordedWeightsForm.this.res.getString("Soil_Weights");

            optionValues[1] = 2;
            optionText[1] = ReportWeekRecordedWeightsForm.this.res.getString("Clean_Weights");

        }

    }

    /**
     * Holds a snapshot of the chosen report values and runs the report off the calling thread;
     * actionOk creates and starts a new one each time the dialog is accepted.
     */
    private class MyThread extends Thread {

        int                     year;
        int                     week;
        long                    minCustomerNo;
        long                    maxCustomerNo;
        boolean                 customerBuFilter;
        long                    minDepartmentCode;
        long                    maxDepartmentCode;
        long                    minDistributionPointNo;
        long                    maxDistributionPointNo;
        String                  minWeighingCategory;
        String                  maxWeighingCategory;
        boolean                 customerLevel;
        boolean                 departmentLevel;
        boolean                 distributionLevel;
        boolean                 selections;
        boolean                 soil;
        boolean                 preview;
        boolean                 PagePerCustomer;
        //Use of customer languagecode
        boolean                 useCustomerLanguage;
        String                  languageCode;

        MyThread( int year, int week,
                  long minCustomerNo, long maxCustomerNo, boolean customerBuFilter,
                  long minDepartmentCode, long maxDepartmentCode,
                  long minDistributionPointNo, long maxDistributionPointNo,
                  String minWeighingCategory, String maxWeighingCategory,
                  boolean customerLevel, boolean departmentLevel,
                  boolean distributionLevel, boolean selections,
                  boolean soil, boolean preview, boolean PagePerCustomer, boolean useCustomerLanguage,
                  String languageCode) throws RemoteException {
        // Daemon, so a report still running does not keep the JVM alive when the other threads
        // end.
        this.setDaemon(true);
        this.year = year;
        this.week = week;
        this.minCustomerNo = minCustomerNo;
        this.maxCustomerNo = maxCustomerNo;
        this.customerBuFilter = customerBuFilter;
        this.minDepartmentCode = minDepartmentCode;
        this.maxDepartmentCode = maxDepartmentCode;
        this.minDistributionPointNo = minDistributionPointNo;
        this.maxDistributionPointNo = maxDistributionPointNo;
        this.minWeighingCategory = minWeighingCategory;
        this.maxWeighingCategory = maxWeighingCategory;
        this.customerLevel = customerLevel;
        this.departmentLevel = departmentLevel;
        this.distributionLevel = distributionLevel;
        this.selections = selections;
        this.PagePerCustomer = PagePerCustomer;
        this.soil = soil;
        this.preview = preview;
        this.useCustomerLanguage = useCustomerLanguage;
        this.languageCode = languageCode;
    }

        /**
         * Sets every report parameter as text, registers a run on the application server to get an
         * ID, then adds that ID and the delivery-days setting before printing or previewing. Any
         * other exception along the way is reported through ExceptionHandler.
         */
        public void run() {
            try {

                // A new engine is built for each run from the same report file name.
                ReportEngineNew         ren  = new ReportEngineNew(reportName);

                // Numeric bounds are sent as decimal text, so the all-customers bound arrives as
                // 999999999999.
                ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(this.minCustomerNo));
                ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(this.maxCustomerNo));
                ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(this.minDepartmentCode));
                ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(this.maxDepartmentCode));
                ren.setParameter("{?PARAM_MIN_DISTRIBUTIONPOINT}", String.valueOf(this.minDistributionPointNo));
                ren.setParameter("{?PARAM_MAX_DISTRIBUTIONPOINT}", String.valueOf(this.maxDistributionPointNo));
                ren.setParameter("{?PARAM_MIN_WEIGHINGCATEGORY}", this.minWeighingCategory);
                ren.setParameter("{?PARAM_MAX_WEIGHINGCATEGORY}", this.maxWeighingCategory);
                ren.setParameter("{?PARAM_YEAR}", String.valueOf(this.year));
                ren.setParameter("{?PARAM_WEEK}", String.valueOf(this.week));
                // The plant name and the business unit are read from the current settings when the
                // thread runs, not from the snapshot.
                ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
                ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(this.selections));
                ren.setParameter("{?PARAM_SHOW_CUSTOMERS}", String.valueOf(this.customerLevel));
                ren.setParameter("{?PARAM_SHOW_DEPARTMENTS}", String.valueOf(this.departmentLevel));
                ren.setParameter("{?PARAM_SHOW_DISTRIBUTIONPOINTS}", String.valueOf(this.distributionLevel));
                ren.setParameter("{?PARAM_SOIL}", String.valueOf(this.soil));
                ren.setParameter("{?PARAM_PAGE_PER_CUSTOMER}", String.valueOf(this.PagePerCustomer));
                ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}",String.valueOf(this.useCustomerLanguage));
                // String.valueOf turns a null code into the text null rather than throwing.
                ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(this.languageCode));                
                ren.setParameter("{?PARAM_BUSINESSUNIT_ID}",String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
                ren.setParameter("{?PARAM_CUSTOMER_BU_FILTER}", String.valueOf(this.customerBuFilter));


                // A single ReportParam carries the current business unit ID; createReportParams
                // stores the list on the server and returns the ID that is passed on as
                // PARAM_REPORT_RUN_ID.
                ReportParam rp = new ReportParam(0);
                rp.setNumber9Value(ABSSettings.getCurrentBusinessUnit().getID());

                ArrayList parameters = new ArrayList();
                parameters.add(rp);
                
                // If creating the report parameters fails, the error is shown and the report is not run.
                long reportRunID = -1;
                try {
                    reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                    return;
                }
                
                ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
                // The delivery-days setting defaults to false; a failure to read it is only
                // logged, and the report still runs.
                boolean delDays = false;
                try
                {
                	delDays = ProxyAppServer.getInstance().getBooleanSettingValue("DELIVERYDAYS_US");
                }
                catch (Exception e) {
                    ExceptionHandler.handleWithLogOnly(e, "");
                    delDays = false;
				}
                ren.setParameter("{?PARAM_DELIVERYDAYS_US}", String.valueOf(delDays));
                
                // preview is the snapshot field chosen in the dialog, so a checked box opens the
                // preview and an unchecked box prints directly.
                if (!preview) {
                    PrintingEngineManager.getInstance().print(ren);
                } else {
                    PrintingEngineManager.getInstance().printPreview(ren);
                }

            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
    }

}
