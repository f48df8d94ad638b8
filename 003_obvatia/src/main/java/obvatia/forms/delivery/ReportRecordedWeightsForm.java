/*
 * Dialog that collects the settings for the recorded-weights report and starts the report on a
 * background thread. initializeMainPanel builds every control, wires their listeners, lays them
 * out on a nine-column grid and then calls fillDefaults to set the starting state. The customer,
 * department and weighing-category ranges depend on each other through checkCustomerSelection and
 * the three set...SelectionEnabled helpers, which enable, clear and reload the dependent combos.
 * actionOk validates the input and turns "All" choices and untouched defaults into wide numeric or
 * text bounds. It hands the values to MyThread, which stores a ReportParam row on the server and
 * prints or previews the report with the returned run ID.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.product.WeighingCategory;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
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
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportRecordedWeightsForm extends ABSReportFormSelectionDialog {

    /**
     * Loaded in initializeMainPanel and read by the constructor, by CustomerBuRBBtnGroup and by
     * every message in actionOk, so it must be set before any of them runs.
     */
    ABSResourceBundle res;
    JABSFaddingLabel  lblDateSelection ;
    JABSFaddingLabel  lblCustomerSelection ;
    JABSFaddingLabel lblWeighingCategorySelection ;
    JABSFaddingLabel  lblShowLevelsSelection ;
    JABSFaddingLabel lblMiscellaneousSelection ;
    
    
    private JLabel lblFromDate;
    private JABSDateField dfFromDate;
    private JABSRedisplayDate rdFromDate;

    private JLabel lblToDate;
    private JABSDateField dfToDate;
    private JABSRedisplayDate rdToDate;

    private JLabel lblFromCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JLabel lblToCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbAllCustomers;
    private ABSRBBtnGroup btnCustomerBu;
    private JLabel lblFromDepartment;
    private DepartmentComboBox cmbFromDepartment;
    private JLabel lblToDepartment;
    private DepartmentComboBox cmbToDepartment;
    private JABSCheckBox cbAllDepartments;

    private ABSRBBtnGroup btnGroupSoilClean;
    private JLabel lblFromWeighingCategory;
    private JLabel lblToWeighingCategory;
    private WeighingCategoryComboBox cmbFromWeighingCategory;
    private WeighingCategoryComboBox  cmbToWeighingCategory;
    private JABSCheckBox cbAllWeighingCategories;

    private JABSCheckBox cbCustomerLevel;
    private JABSCheckBox cbDepartmentLevel;
    private JABSCheckBox cbDistributionLevel;
    private JABSCheckBox cbPriceLevel;

    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPreview;
    private JABSCheckBox cbPagePerCustomer;
    private JABSCheckBox cbCustomerLanguage;
    private LanguageComboBox  cmbLanguage;
    

    /**
     * Bounds read from the customer search fields in fillDefaults; setCustomerSelectionEnabled
     * restores them, and actionOk compares against them to tell whether the user left the range at
     * its default.
     */
    Customer minCustomer;
    Customer maxCustomer;

    /**
     * Report file opened by MyThread; fillDefaults looks up the print configuration with the same
     * file name written out as a literal.
     */
    private static final String reportName = "RecordedWeights.rpt";

    /**
     * Reads res right after super, so the bundle must already be loaded by initializeMainPanel
     * when this line runs, or getString fails with a null res.
     */
    public ReportRecordedWeightsForm(Frame f) throws Exception {
        super(f);
        setTitle(res.getString("titleReport_Recorded_Weights"));
    }

    /**
     * Two-option model for the business-unit filter: value 1 limits customers to the current
     * business unit and value 2 covers all of them; actionOk sends true only for value 1. It reads
     * the outer res, so it may only be built after res is loaded.
     */
    private class CustomerBuRBBtnGroup extends ABSRBBtnGroupModel {
        CustomerBuRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("rbCustomerCurBu");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbCustomerAllBu");
        }
    }

    /**
     * Sets the start state after every control exists: the customer range spans the lowest to
     * highest customer, department and weighing-category ranges are locked to "All", and the
     * language choice is off.
     */
    private void fillDefaults() {
        try {
            minCustomer = (Customer) srfFromCustomer.getMinMaxValue(true);
            maxCustomer = (Customer) srfToCustomer.getMinMaxValue(false);
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        cbAllCustomers.setSelected(false);
        cbAllDepartments.setSelected(true);
        // Departments can only be narrowed when the range holds a single customer, e.g. both
        // bounds are customer 1001; with two different customers the box stays checked and
        // disabled.
        cbAllDepartments.setEnabled(
            minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer));
        setDepartmentSelectionEnabled(false);
        btnCustomerBu.setSelectedValue(1);
        
        // Both category combos load the full list from the link table, not a list limited to one
        // customer.
        cmbFromWeighingCategory.loadDataFromLinkTable();
        cmbToWeighingCategory.loadDataFromLinkTable();
        cbAllWeighingCategories.setSelected(true);
        setWeighingCategorySelectionEnabled(false);
        cbSelections.setSelected(true);
        btnGroupSoilClean.setSelectedValue(1);

        // Preview defaults to the saved per-workstation print configuration for this report, or to
        // preview when none is stored.
        FormPrintConfiguration fpc =
                PrintingEngineManager.getInstance().
                hasPrintConfiguration("ReportRecordedWeights", "RecordedWeights.rpt", ABSSettings.getWorkstationSettings());
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
        cbPagePerCustomer.setSelected(false);
        cbCustomerLanguage.setSelected(false);
        // The language combo is optional and empty until the customer-language box is ticked; see
        // that box's listener.
        cmbLanguage.setNotNull(false);
        cmbLanguage.setSelectedItem(null);
        cmbLanguage.setEnabled(false);
      
    }

    /**
     * Disabling clears both combos so no stale category is read in actionOk; enabling selects the
     * first entry in the from-combo and the last in the to-combo, so the range starts out covering
     * the whole list.
     */
    private void setWeighingCategorySelectionEnabled(boolean b) {
        if (!b) {
        	cmbFromWeighingCategory.clearField();
        	cmbToWeighingCategory.clearField();
        }
        cmbFromWeighingCategory.setEnabled(b);
        cmbToWeighingCategory.setEnabled(b);
        if (b) {
        	cmbFromWeighingCategory.setSelectedIndex(0);
        	cmbToWeighingCategory.setSelectedIndex(cmbToWeighingCategory.getModel().getSize() - 1);
        }
    }

    /**
     * Handles the customer "All" box. Turning the range off clears both fields, forces departments
     * back to "All" and reloads the full category list. Turning it on restores the min/max
     * defaults and re-runs checkCustomerSelection, so departments and categories match the
     * restored range.
     */
    private void setCustomerSelectionEnabled(boolean b) {
        if (!b) {
            srfFromCustomer.clearField();
            srfToCustomer.clearField();

            // Without a customer range there is no single customer whose departments could be
            // listed, so the department range is locked.
            cbAllDepartments.setSelected(true);
            cbAllDepartments.setEnabled(false);
            setDepartmentSelectionEnabled(false);
         	
            // The category range is reset to span the whole list only while it is being edited;
            // when its "All" box is checked the combos stay disabled and empty.
            cmbFromWeighingCategory.loadDataFromLinkTable();
            cmbToWeighingCategory.loadDataFromLinkTable();
        	if (cmbFromWeighingCategory.isEnabled()){
            	cmbFromWeighingCategory.setSelectedIndex(0);
            	cmbToWeighingCategory.setSelectedIndex(cmbToWeighingCategory.getModel().getSize() - 1);
        	}
        }
        srfFromCustomer.setEnabled(b);
        srfToCustomer.setEnabled(b);

        if (b) {
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
            checkCustomerSelection();
        }
    }

    /**
     * Disabling empties both department combos. Enabling loads the departments of the
     * from-customer into both and selects first and last so the range spans all of them. Enabling
     * is only reachable through cbAllDepartments, which is enabled only when both customers are
     * the same.
     */
    private void setDepartmentSelectionEnabled(boolean b) {
        if (!b) {
            cmbFromDepartment.setSelectedItem(null);
            cmbToDepartment.setSelectedItem(null);
        }
        cmbFromDepartment.setEnabled(b);
        cmbToDepartment.setEnabled(b);

        if (b) {
            // If either customer field is empty the combos are left enabled but not loaded, and
            // actionOk then falls back to the bounds 0 and 999999.
            if (srfFromCustomer.getSelectedCustomer() == null ||
                srfToCustomer.getSelectedCustomer() == null) {
                return;
            }
            cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
            cmbFromDepartment.setSelectedIndex(0);
            cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
            cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
        }
    }

    /**
     * Builds all controls in on-screen order, attaches their listeners and places them on the
     * grid. fillDefaults runs last because it touches nearly every control created here.
     */
    public void initializeMainPanel() throws Exception {
    	res = ABSResourceBundle.getBundle("ReportRecordedWeightsForm_Res"); 
    	
    	boolean onlyOneBU = true; 

        lblDateSelection = new JABSFaddingLabel();
        lblDateSelection.setText(res.getString("lblDateSelection_Text"));
        
        lblFromDate = new JLabel();
        lblFromDate.setText(res.getString("lblFrom_Date"));
        dfFromDate = new JABSDateField();
        // Both dates are required, and actionOk also rejects an empty date with its own message.
        dfFromDate.setNotNull(true);
        rdFromDate = new JABSRedisplayDate();
        rdFromDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        rdFromDate.setRedisplayFor(dfFromDate);

        lblToDate = new JLabel();
        lblToDate.setText(res.getString("lblToCustomer_Text"));
        dfToDate = new JABSDateField();
        dfToDate.setNotNull(true);
        rdToDate = new JABSRedisplayDate();
        rdToDate.setRedisplayFor(dfToDate);
        rdToDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        lblCustomerSelection = new JABSFaddingLabel();
        lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
        
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setSearchForNotExisting(true);
        srfFromCustomer.setFilterForActive(false);
        srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Each change to either customer bound re-evaluates whether department and category ranges
        // can be narrowed.
        srfFromCustomer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkCustomerSelection();
            }
        });

        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblToCustomer_Text"));
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setSearchForNotExisting(true);
        srfToCustomer.setFilterForActive(false);
        srfToCustomer.setFilterForProcessedOrDefaultBU(true);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkCustomerSelection();
            }
        });
        linkFromToField(srfFromCustomer, srfToCustomer);
        
        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("lblAll"));
        // Checking "All" disables the customer range and unchecking it re-enables it; see
        // setCustomerSelectionEnabled.
        cbAllCustomers.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
            }
        });

       	// Its radio buttons are only placed on the grid when onlyOneBU is false, and fillDefaults
       	// selects value 1.
       	btnCustomerBu = (new CustomerBuRBBtnGroup()).createABSRBBtnGroup();

       	lblFromDepartment = new JLabel();
        lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
        cmbFromDepartment = DepartmentComboBox.createComboBox();
        cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToDepartment = new JLabel();
        lblToDepartment.setText(res.getString("lblToCustomer_Text"));
        cmbToDepartment = DepartmentComboBox.createComboBox();
        cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromDepartment, cmbToDepartment);

        cbAllDepartments = new JABSCheckBox();
        cbAllDepartments.setText(res.getString("lblAll"));
        // Checking "All" locks and clears the department range; unchecking loads departments for
        // the selected customer.
        cbAllDepartments.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
            }
        });


        lblWeighingCategorySelection = new JABSFaddingLabel();
        lblWeighingCategorySelection.setText(res.getString("lblWeighingCategorySelection_Text"));
        
        // Value 1 stands for soil weights and value 2 for clean weights; actionOk turns value 1
        // into the soil flag.
        btnGroupSoilClean = (new SoilCleanRBBtnGroup()).createABSRBBtnGroup();

        lblFromWeighingCategory = new JLabel();
        lblFromWeighingCategory.setText(res.getString("lblFromWeighingCategory_Text"));

        cmbFromWeighingCategory = WeighingCategoryComboBox.createComboBox();
        cmbFromWeighingCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToWeighingCategory = new JLabel();
        lblToWeighingCategory.setText(res.getString("lblToCustomer_Text"));
        cmbToWeighingCategory = WeighingCategoryComboBox.createComboBox();
        cmbToWeighingCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromWeighingCategory, cmbToWeighingCategory);

        cbAllWeighingCategories = new JABSCheckBox();
        cbAllWeighingCategories.setText(res.getString("lblAll"));
        // Same pattern as departments: checking "All" clears and disables the category combos,
        // unchecking fills them with the full-list range.
        cbAllWeighingCategories.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setWeighingCategorySelectionEnabled(!cbAllWeighingCategories.isSelected());
            }
        });

        lblShowLevelsSelection = new JABSFaddingLabel();
        lblShowLevelsSelection.setText(res.getString("lblShowLevelsSelection_Text"));
        
        cbCustomerLevel = new JABSCheckBox();
        cbCustomerLevel.setText(res.getString("cbCustomerLevel_Text"));
        // The show levels nest customer, then department, then distribution point. Clearing a
        // level clears every level below it, e.g. unticking customer also unticks department and
        // distribution.
        cbCustomerLevel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                if (!cbCustomerLevel.isSelected()) {
                    cbDepartmentLevel.setSelected(false);
                    cbDistributionLevel.setSelected(false);
                }
            }
        });

        cbDepartmentLevel = new JABSCheckBox();
        cbDepartmentLevel.setText(res.getString("cbDepartmentLevel_Text"));
        // Ticking department also ticks customer above it; unticking it clears distribution below
        // it.
        cbDepartmentLevel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                if (cbDepartmentLevel.isSelected()) {
                    cbCustomerLevel.setSelected(true);
                } else {
                    cbDistributionLevel.setSelected(false);
                }
            }
        });
        cbDistributionLevel = new JABSCheckBox();
        cbDistributionLevel.setText(res.getString("cbDistributionLevel_Text"));
        // Ticking distribution ticks both levels above it; unticking it leaves them as they are.
        cbDistributionLevel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                if (cbDistributionLevel.isSelected()) {
                    cbDepartmentLevel.setSelected(true);
                    cbCustomerLevel.setSelected(true);
                }
            }
        });

        cbPriceLevel = new JABSCheckBox();
        cbPriceLevel.setText(res.getString("cbPriceLevel_Text"));
        
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
        

       	cbSelections = new JABSCheckBox();
    	cbSelections.setText(res.getString("cbSelections_Text"));
    	
    	cbPreview = new JABSCheckBox();
    	cbPreview.setText(res.getString("cbPreview_Text"));
    	
    	cbPagePerCustomer = new JABSCheckBox();
    	cbPagePerCustomer.setText(res.getString("cbPagePerCustomer_Text"));
        
    	cbCustomerLanguage = new JABSCheckBox();
    	cbCustomerLanguage.setText(res.getString("cbCustomerLanguage_Text"));
    	// Reads cmbLanguage, which is created a few lines below; the listener only runs on a user
    	// click, after this method has finished. When ticked, the combo becomes required, is
    	// reloaded and starts on the same language actionOk would use by default. When unticked it
    	// is made optional, cleared and disabled.
    	cbCustomerLanguage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
    			if ( cbCustomerLanguage.isSelected()){
					cmbLanguage.setEnabled(true);
					cmbLanguage.setNotNull(true);
			        cmbLanguage.refresh(new SelectionCriteria());
        			// The current user language is used when it translates descriptions, otherwise
        			// the language of the current business unit's plant.
        			if (ABSSettings.getCurrentLanguage().isTranslateDescription()){
        				cmbLanguage.setSelectedItem(ABSSettings.getCurrentLanguage());
        			} else {
        				cmbLanguage.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage());
        			}
    			}else{
    				cmbLanguage.setNotNull(false);
    				cmbLanguage.setSelectedItem(null);
    				cmbLanguage.setEnabled(false);
    			}
            }
        });
        
    	cmbLanguage = LanguageComboBox.createComboBox();
    	cmbLanguage.setNotNull(false);
    	cmbLanguage.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    	
    	
        
        // Row counter i moves down one grid row per line of controls; the section captions span
        // all nine columns, and each range row puts label, from-field, label, to-field and "All"
        // box in columns 1, 2-4, 5, 6-8 and 9.
        mainPanel = new ABSGridBagPanel();
		int i = 1;
        mainPanel.addFilledComponent(lblDateSelection, i, 1, 9, 1, 2);
        i ++;
        mainPanel.addComponent(lblFromDate, i, 1);
        mainPanel.addComponent(dfFromDate, i, 2, 1, 1);
        mainPanel.addComponent(rdFromDate, i, 3, 2, 1);
        mainPanel.addComponent(lblToDate, i, 5, 1, 1);
        mainPanel.addComponent(dfToDate, i, 6, 1, 1);
        mainPanel.addComponent(rdToDate, i, 7, 2, 1);
        i ++;
        mainPanel.addFilledComponent(lblCustomerSelection, i, 1, 9, 1, 2);
        
        if (!onlyOneBU){
        	i ++;
        	mainPanel.addComponent(btnCustomerBu.getRBButton(1), i, 2, 3, 1);
        	mainPanel.addComponent(btnCustomerBu.getRBButton(2), i, 6, 3, 1);
        }
        i ++;
        mainPanel.addComponent(lblFromCustomer, i, 1);
        mainPanel.addComponent(srfFromCustomer, i, 2, 3, 1);
        mainPanel.addComponent(lblToCustomer, i, 5);
        mainPanel.addComponent(srfToCustomer, i, 6, 3, 1);
        mainPanel.addComponent(cbAllCustomers, i, 9, 1, 1);
        i ++;
        mainPanel.addComponent(lblFromDepartment, i, 1);
        mainPanel.addComponent(cmbFromDepartment, i, 2, 3, 1);
        mainPanel.addComponent(lblToDepartment, i, 5);
        mainPanel.addComponent(cmbToDepartment, i,6 ,3 , 1);
        mainPanel.addComponent(cbAllDepartments, i, 9, 1, 1);

        i ++;
        mainPanel.addFilledComponent(lblWeighingCategorySelection, i, 1, 9, 1, 2);
        i ++;
        mainPanel.addComponent(btnGroupSoilClean.getRBButton(1), i, 2, 3, 1);
        mainPanel.addComponent(btnGroupSoilClean.getRBButton(2), i, 6, 3, 1);
        i ++;
        mainPanel.addComponent(lblFromWeighingCategory, i, 1);
        mainPanel.addComponent(cmbFromWeighingCategory, i, 2, 3, 1);
        mainPanel.addComponent(lblToWeighingCategory, i,5);
        mainPanel.addComponent(cmbToWeighingCategory, i, 6, 3, 1);
        mainPanel.addComponent(cbAllWeighingCategories, i, 9, 1, 1);
        i ++;
        mainPanel.addFilledComponent(lblShowLevelsSelection, i, 1, 4, 1, 2);
        mainPanel.addFilledComponent(lblMiscellaneousSelection, i, 5, 5, 1, 2);
        i ++;
        mainPanel.addComponent(cbCustomerLevel, i, 1, 4, 1);
        mainPanel.addComponent(cbSelections, i, 6, 3, 1);
        i ++;
        mainPanel.addComponent(cbDepartmentLevel, i, 1, 4, 1);
        mainPanel.addComponent(cbPreview, i, 6, 3, 1);
        i ++;
        mainPanel.addComponent(cbDistributionLevel, i, 1, 4, 1);
        mainPanel.addComponent(cbPagePerCustomer, i, 6, 3, 1);
        i ++;
        mainPanel.addComponent(cbPriceLevel, i, 1, 4, 1);
        mainPanel.addComponent(cbCustomerLanguage, i, 6, 3, 1);
        i ++;
        mainPanel.addComponent(cmbLanguage, i, 6, 3, 1);

        

        
        // Must come after the layout, since it reads and sets state on the controls created above.
        fillDefaults();
    }

    /**
     * Validates the input and starts the report thread. Returns false, leaving the dialog open, on
     * the first invalid value with a message; returns true once the thread has started. Report
     * errors inside the thread surface later through ExceptionHandler and do not change this
     * result.
     */
    public boolean actionOk() {

    	 // Validate date selection
        Date minDate = null;
        Date maxDate = null;
        // Each date is checked for emptiness before it is converted, so getSQLDate is only called
        // on a filled field.
        if (dfFromDate.getDate() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Date_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        minDate = dfFromDate.getSQLDate();
        if (dfToDate.getDate() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Date_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        maxDate = dfToDate.getSQLDate();
        // Equal dates pass, so a one-day range is valid; only a from-date after the to-date is
        // rejected.
        if (minDate.compareTo(maxDate) > 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Date_should1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        long minCustomerNo;
        long maxCustomerNo;
        // Customer numbers bound the report query. "All" becomes 0 to 999999999999, wide enough to
        // cover every customer number.
        if (!cbAllCustomers.isSelected()) {

            if (srfFromCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinimum_customer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
            if (srfToCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();

            // An untouched default range is widened the same way as "All". For example, if the
            // defaults were customers 1001 and 9999 and the user kept them, the report receives 0
            // and 999999999999 instead.
            if (minCustomer != null && maxCustomer != null &&
                minCustomerNo == minCustomer.getNumber() &&
                maxCustomerNo == maxCustomer.getNumber()) {
                minCustomerNo = 0;
                maxCustomerNo = 999999999999L;
            }
        } else {
            minCustomerNo = 0;
            maxCustomerNo = 999999999999L;
        }

       	// True when option 1, current business unit, is selected.
       	boolean customerBuFilter = btnCustomerBu.getSelectedValue() == 1;
        
        long minDepartmentCode;
        long maxDepartmentCode;
        // An empty bound falls back to the widest value, 0 below or 999999 above, so a half-filled
        // range still works.
        if (!cbAllDepartments.isSelected()) {
            if (cmbFromDepartment.getSelectedItem() != null) {
                minDepartmentCode = ((Department) cmbFromDepartment.getSelectedItem()).getNumber();
            } else {
                minDepartmentCode = 0;
            }
            if (cmbToDepartment.getSelectedItem() != null) {
                maxDepartmentCode = ((Department) cmbToDepartment.getSelectedItem()).getNumber();
            } else {
                maxDepartmentCode = 999999;
            }
        } else {
            minDepartmentCode = 0;
            maxDepartmentCode = 999999;
        }
        
        String minWeighingCategory;
        String maxWeighingCategory;
        // Categories are compared as codes, so the open bounds are a single space below and
        // "ZZZZZZ" above.
        if (!cbAllWeighingCategories.isSelected()) {
            if (cmbFromWeighingCategory.getSelectedItem() != null) {
                minWeighingCategory = ((WeighingCategory) cmbFromWeighingCategory.getSelectedItem()).getCode();
            } else {
                minWeighingCategory = " ";
            }
            if (cmbToWeighingCategory.getSelectedItem() != null) {
                maxWeighingCategory = ((WeighingCategory) cmbToWeighingCategory.getSelectedItem()).getCode();
            } else {
                maxWeighingCategory = "ZZZZZZ";
            }
        } else {
            minWeighingCategory = " ";
            maxWeighingCategory = "ZZZZZZ";
        }
        
        // Snapshot of the checkbox states, read here on the UI thread and handed to MyThread so
        // the thread never touches Swing controls.
        boolean customerLevel = cbCustomerLevel.isSelected();
        boolean departmentLevel = cbDepartmentLevel.isSelected();
        boolean distributionLevel = cbDistributionLevel.isSelected();
        boolean priceLevel = cbPriceLevel.isSelected();
        boolean selections = cbSelections.isSelected();
        boolean soil = btnGroupSoilClean.getSelectedValue()==1;
        boolean preview = cbPreview.isSelected();
    	boolean PagePerCustomer = cbPagePerCustomer.isSelected();
    	boolean useCustomerLanguage = cbCustomerLanguage.isSelected();
        String languageCode;
        
        // With the customer-language filter on, the user must pick a language; otherwise the code
        // comes from the current or plant language.
        if (cbCustomerLanguage.isSelected()){
            if (cmbLanguage.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgLanguage"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            languageCode = ((Language)cmbLanguage.getSelectedItem()).getCode();	
        } else {
        	// Same choice as the customer-language listener: the user language if it translates
        	// descriptions, else the plant language.
        	Language language = null;
			if (ABSSettings.getCurrentLanguage().isTranslateDescription()){
				language = ABSSettings.getCurrentLanguage();
			} else {
				language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
			}
			// The language is reloaded from the server by ID before its code is read. If the load
			// fails the error is reported and the unreloaded language object is used.
			try {
				language = (Language) ProxyAppServer.getInstance().
				getCustomerMgr ().genericLoad(language.getID(), Language.class);
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
            languageCode = language.getCode();	
        }
 

        // The thread gets every value as a constructor argument and starts at once; only a failure
        // to create or start it makes actionOk return false.
        try {
			new MyThread(
				minDate,
				maxDate,
				minCustomerNo,
				maxCustomerNo,
				customerBuFilter,
				minDepartmentCode,
				maxDepartmentCode,
				minWeighingCategory,
				maxWeighingCategory,
				customerLevel,
				departmentLevel,
				distributionLevel,
				selections,
				soil,
				preview,
				PagePerCustomer,
				useCustomerLanguage,
				languageCode,
				priceLevel).
            start();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }

        return true;
    }

   

    /**
     * Called from both customer fields and from setCustomerSelectionEnabled. Does nothing until
     * both bounds are filled. A single customer unlocks the department "All" box and loads that
     * customer's categories. A range of different customers locks departments to "All" and loads
     * the full category list.
     */
    public void checkCustomerSelection() {
        if (srfFromCustomer.getSelectedCustomer() == null ||
            srfToCustomer.getSelectedCustomer() == null) {
            return;
        }

        // Relies on Customer.equals to detect a one-customer range, e.g. from and to both set to
        // customer 1001.
        if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())) {
            cbAllDepartments.setSelected(true);
            cbAllDepartments.setEnabled(true);
            setDepartmentSelectionEnabled(false);
         	
            // Categories are loaded for the to-customer's ID, which in this branch is the same
            // customer as the from-field.
            cmbFromWeighingCategory.refresh(srfToCustomer.getSelectedCustomer().getID());
            cmbToWeighingCategory.refresh(srfToCustomer.getSelectedCustomer().getID());
        	if (cmbFromWeighingCategory.isEnabled()){
            	cmbFromWeighingCategory.setSelectedIndex(0);
            	cmbToWeighingCategory.setSelectedIndex(cmbToWeighingCategory.getModel().getSize() - 1);
            }

        } else {
            // Department "All" is checked and disabled, so departments can't be narrowed across
            // several customers.
            cbAllDepartments.setSelected(true);
            cbAllDepartments.setEnabled(false);
            setDepartmentSelectionEnabled(false);
         	
            cmbFromWeighingCategory.loadDataFromLinkTable();
            cmbToWeighingCategory.loadDataFromLinkTable();
        	if (cmbFromWeighingCategory.isEnabled()){
            	cmbFromWeighingCategory.setSelectedIndex(0);
            	cmbToWeighingCategory.setSelectedIndex(cmbToWeighingCategory.getModel().getSize() - 1);
            }
        }
        return;
    }

    /**
     * Two-option model for soil (value 1) or clean (value 2) weights. It loads its own copy of the
     * bundle, so it does not depend on the outer res being set.
     */
    private class SoilCleanRBBtnGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportRecordedWeightsForm_Res");

        SoilCleanRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("Soil_Weights");
            optionValues[1] = 2;
            optionText[1] = res.getString("Clean_Weights");
        }
    }


    /**
     * Daemon worker that fills and runs the report off the UI thread. It holds a copy of every
     * value actionOk collected and only reads the shared ABSSettings and server proxies.
     */
    private class MyThread extends Thread {
        Date minDate;
        Date maxDate;
        long minCustomerNo;
        long maxCustomerNo;
       	boolean customerBuFilter;
        long minDepartmentCode;
        long maxDepartmentCode;
        String minWeighingCategory;
        String maxWeighingCategory;
        boolean customerLevel;
        boolean departmentLevel;
        boolean distributionLevel;
        boolean selections;
        boolean soil;
        boolean preview;
    	boolean PagePerCustomer;
    	boolean useCustomerLanguage;
        String languageCode;
        boolean priceLevel;
        

        MyThread(Date minDate, Date maxDate, long minCustomerNo,
                 long maxCustomerNo, 
                 boolean customerBuFilter,
                 long minDepartmentCode, long maxDepartmentCode,
                 String minWeighingCategory, String maxWeighingCategory,
                 boolean customerLevel, boolean departmentLevel, boolean distributionLevel,
                 boolean selections, boolean soil, boolean preview, boolean PagePerCustomer, 
                 boolean useCustomerLanguage, String languageCode, boolean priceLevel)
            throws RemoteException {
            // Marked daemon so a running report does not keep the JVM alive after the application
            // exits.
            setDaemon(true);
            this.minDate = minDate;
            this.maxDate = maxDate;
            this.minCustomerNo = minCustomerNo;
            this.maxCustomerNo = maxCustomerNo;
            this.customerBuFilter = customerBuFilter;
            this.minDepartmentCode = minDepartmentCode;
            this.maxDepartmentCode = maxDepartmentCode;
            this.minWeighingCategory = minWeighingCategory;
            this.maxWeighingCategory = maxWeighingCategory;
            this.customerLevel = customerLevel;
            this.departmentLevel = departmentLevel;
            this.distributionLevel = distributionLevel;
            this.selections = selections;
            this.PagePerCustomer = PagePerCustomer;
            this.soil = soil;
            this.preview = preview;
            this.priceLevel = priceLevel;
            this.useCustomerLanguage = useCustomerLanguage;
            this.languageCode = languageCode;
            
            
        }

        /**
         * Passes each selection to the report engine as a string parameter, stores a ReportParam
         * row on the server, passes the returned run ID to the report, and then prints or
         * previews. Any failure, including a missing TAXDEFINITION setting, goes to
         * ExceptionHandler and the report is not produced.
         */
        public void run() {

            try {
                // Compares the plant's TAXDEFINITION setting with "US"; the result later chooses
                // the country ID stored in the ReportParam row.
                boolean isTaxDefinitionUS = (ProxyAppServer.getInstance().getSettingValue
                                             (ABSSettings.getCurrentBusinessUnit().getPlant(), "TAXDEFINITION").equals("US"));
                ReportEngineNew ren = new ReportEngineNew(reportName);
                ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
                ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
                ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
                ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
                ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
                ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
                ren.setParameter("{?PARAM_SOIL}", String.valueOf(soil));
                ren.setParameter("{?PARAM_MIN_WEIGHINGCATEGORY}", minWeighingCategory);
                ren.setParameter("{?PARAM_MAX_WEIGHINGCATEGORY}", maxWeighingCategory);
                ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
                ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
                ren.setParameter("{?PARAM_SHOW_CUSTOMERS}", String.valueOf(customerLevel));
                ren.setParameter("{?PARAM_SHOW_DEPARTMENTS}", String.valueOf(departmentLevel));
                ren.setParameter("{?PARAM_SHOW_DISTRIBUTIONPOINTS}",String.valueOf(distributionLevel));
                ren.setParameter("{?PARAM_PAGE_PER_CUSTOMER}", String.valueOf(PagePerCustomer));
                ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(useCustomerLanguage));
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
                ren.setParameter("{?PARAM_SHOW_PRICE}", String.valueOf(priceLevel));
                ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
                ren.setParameter("{?PARAM_CUSTOMER_BU_FILTER}", String.valueOf(customerBuFilter));
                ArrayList parameters = new ArrayList();
                // The ReportParam row stores flags as values: price determination 1 when prices
                // are shown, else 0, and soil type "Y" for soil weights, else "N".
                int priceDetermination = 0;
                if ( priceLevel ) {
                    priceDetermination = 1;
                }      	        
                String soilType = "Y";
                if ( !soil ) {
                    soilType = "N";
                }
                // The taxable country's ID is stored, except under a US tax definition, where -1
                // is stored instead.
                Country c = ProxyAppServer.getInstance().getCustomerMgr().getTaxableCountry();
                long countryID = c.getID();
                if ( isTaxDefinitionUS ) {
                    countryID = -1;
                }
                // The positional arguments carry price determination, zero, soil type, country ID
                // and the customer and department bounds. The setters add the business unit ID,
                // both dates and both weighing-category bounds.
                ReportParam rp = new ReportParam(
                        priceDetermination, 0, soilType, countryID, minCustomerNo, maxCustomerNo,
                        minDepartmentCode, maxDepartmentCode);
                rp.setNumber9Value(ABSSettings.getCurrentBusinessUnit().getID());
                rp.setDateValue1(minDate);
                rp.setDateValue2(maxDate);
                rp.setStringValue1(minWeighingCategory);
                rp.setStringValue2(maxWeighingCategory);


                parameters.add(rp);
                // The server stores the parameter list and returns a run ID; the report receives
                // it as PARAM_REPORT_RUN_ID alongside its direct parameters.
                long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
                ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
               
                // The preview flag captured in actionOk decides between printing straight away and
                // opening a preview.
                if (!preview){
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
