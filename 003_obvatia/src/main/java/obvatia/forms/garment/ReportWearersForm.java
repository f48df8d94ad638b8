/*
 * Builds and runs a dialog that previews the wearers report for ranges of customers, departments
 * and wearers, with group-by, sort-by and two flag options. initializeMainPanel creates the fields
 * and wires their listeners, then fillDefaults preloads the lowest and highest customer of the
 * current business unit. The department and wearer rows depend on the customer range: their "all"
 * boxes can only be cleared when both ends name the same customer, and any change to the customers
 * resets them to "all". actionOk checks each range, turns "all" into a fixed full range, and hands
 * the values to a daemon thread. That thread fills the report parameters, registers a report run
 * on the application server and opens a print preview.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.garment.WearerEmployment;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportWearersForm extends ABSReportFormSelectionDialog {

    public ReportWearersForm(Frame owner) throws Exception {
        super(owner);
    }

    /**
     * Puts the dialog into its starting state: customer selection active and filled with the
     * business unit's lowest and highest customer, departments and wearers set to "all", no
     * grouping, sort by the first option, and both flags off.
     */
    private void fillDefaults() {

        /* filling customer and wearer range */ 
        /* filling default values */
        cbAllCustomers.setSelected(false);

        try {
            // Both ends come from the application server for the current business unit. The
            // results are also kept in minCustomer and maxCustomer so that
            // setCustomerSelectionEnabled can restore them later.
            minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(true, false,
                                                                                                  ABSSettings.getCurrentBusinessUnit().getID(), true, null);
            maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(true, false,
                                                                                                  ABSSettings.getCurrentBusinessUnit().getID(), true, null);

            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
            cbAllDepartments.setSelected(true);
            cbAllWearers.setSelected(true);

            // Department and wearer lists are filtered by a single customer, so their "all" boxes
            // can only be cleared when both customers exist and are equal. For example, a lowest
            // customer of 100 and a highest of 250 leave both boxes locked on "all".
            cbAllDepartments.setEnabled((minCustomer != null && maxCustomer != null &&
                                                 minCustomer.equals(maxCustomer)));
            cbAllWearers.setEnabled((minCustomer != null && maxCustomer != null &&
                                             minCustomer.equals(maxCustomer)));

            // Starts with the department and wearer fields cleared and disabled, which matches
            // their "all" boxes being checked.
            setDepartmentSelectionEnabled(false);
            setWearerSelectionEnabled(false);
        } catch (Exception e) {
            // A server failure is reported here, but the radio and checkbox defaults below are
            // outside the try, so they are still set.
            ExceptionHandler.handle(e);
        }

        rbGroupBy.setSelectedValue(1);

        rbSortBy.setSelectedValue(1);

        cbShowInactiveWearers.setSelected(false);

        cbSelections.setSelected(false);

    } //fillDefaults



    /**
     * Driven by the all-customers checkbox with the opposite value. Turning selection off clears
     * both customer fields and locks the department and wearer "all" boxes. Turning it on refills
     * the fields from the cached min and max customer. In both cases departments and wearers
     * return to "all" with their fields cleared and disabled.
     */
    private void setCustomerSelectionEnabled(boolean enabled) {

        if (!enabled) {
            srfFromCustomer.clearField();
            srfToCustomer.clearField();

            cbAllDepartments.setEnabled(false);
            cbAllWearers.setEnabled(false);

        }
        srfFromCustomer.setEnabled(enabled);
        srfToCustomer.setEnabled(enabled);

        if (enabled) {
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);

            // The same single-customer rule as in fillDefaults, applied to the restored range.
            cbAllDepartments.setEnabled((minCustomer != null && maxCustomer != null &&
                                                 minCustomer.equals(maxCustomer)));
            cbAllWearers.setEnabled((minCustomer != null && maxCustomer != null &&
                                             minCustomer.equals(maxCustomer)));
        }
        cbAllDepartments.setSelected(true);
        cbAllWearers.setSelected(true);

        setDepartmentSelectionEnabled(false);
        setWearerSelectionEnabled(false);

    } //setCustomerSelectionEnabled


    /**
     * Enables or disables the wearer range fields and clears them when disabled. When enabled,
     * both wearer fields are filtered to the selected customer.
     */
    private void setWearerSelectionEnabled(boolean enabled) {
        srfFromWearer.setEnabled(enabled);
        srfToWearer.setEnabled(enabled);

        if (!enabled) {
            srfFromWearer.clearField();
            srfToWearer.clearField();
        }

        if (enabled) {
            // With either customer missing, the fields stay enabled but receive no customer
            // filter.
            if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null)
                return;

            srfFromWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
            // Both wearer fields filter on the from-customer. This is enough because cbAllWearers
            // can only be cleared when the from-customer and to-customer are equal.
            srfToWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());

        } //if

    } //setWearerSelectionEnabled


    /**
     * Enables or disables the department combo boxes and clears them when disabled. When enabled,
     * it reloads both lists for the chosen customer and preselects the widest range.
     */
    private void setDepartmentSelectionEnabled(boolean enabled) {
        cmbFromDepartment.setEnabled(enabled);
        cmbToDepartment.setEnabled(enabled);

        if (!enabled) {
            cmbFromDepartment.clearField();
            cmbToDepartment.clearField();
        }

        if (enabled) {
            if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null)
                return;

            // Both lists load the from-customer's departments. Department selection is only
            // reachable when the from-customer and to-customer are the same.
            cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
            cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
            cmbFromDepartment.setSelectedIndex(0);
            // The to-department goes to the last entry, so the default covers every department.
            // With 4 departments, the from index is 0 and the to index is 3.
            cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
        }

    } //setDepartmentSelectionEnabled




    /**
     * Creates every control and lays them out, then applies the defaults. res is loaded first
     * because the labels and the two radio-group models read their texts from it.
     */
    public void initializeMainPanel() throws Exception {
        res = ABSResourceBundle.getBundle("ReportWearersForm_Res");

        /* customer selection */

        lblCustomerSelection = new JABSFaddingLabel();
        lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));

        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));

        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromCustomer.setNotNull(true);
        srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
        // Any confirmed change to either customer end re-runs checkCustomerSelection, which resets
        // the dependent department and wearer rows.
        srfFromCustomer.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                checkCustomerSelection();
            }
        });

        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblToCustomer_Text"));

        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setNotNull(true);
        srfToCustomer.setFilterForProcessedOrDefaultBU(true);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                checkCustomerSelection();
            }
        });

        // Pairs the from and to customer fields through the base dialog. The department and wearer
        // pairs are linked the same way below.
        linkFromToField(srfFromCustomer, srfToCustomer);

        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("cbAllCustomers_Text"));
        cbAllCustomers.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
            }
        });

        /*divisions*/

        lblFromDepartment = new JLabel();
        lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));

        cmbFromDepartment = DepartmentComboBox.createComboBox();
        cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromDepartment.setNotNull(true);

        lblToDepartment = new JLabel();
        // The department and wearer rows reuse the customer resource keys for their "to" label and
        // their "all" checkbox text.
        lblToDepartment.setText(res.getString("lblToCustomer_Text"));

        cmbToDepartment = DepartmentComboBox.createComboBox();
        cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToDepartment.setNotNull(true);

        linkFromToField(cmbFromDepartment, cmbToDepartment);

        cbAllDepartments = new JABSCheckBox();
        cbAllDepartments.setText(res.getString("cbAllCustomers_Text"));
        cbAllDepartments.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
            }
        });


        /* wearer selection */
        lblFromWearer = new JLabel();
        lblFromWearer.setText(res.getString("lblFromWearer_Text"));

        srfFromWearer = new JABSWearerEmploymentSearchField();
        // Both wearer fields are set with setFilterForActive(false). Inactive wearers are then
        // handled by the show-inactive flag passed to the report.
        srfFromWearer.setFilterForActive(false);
        srfFromWearer.setNotNull(true);
        srfFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToWearer = new JLabel();
        lblToWearer.setText(res.getString("lblToCustomer_Text"));

        srfToWearer = new JABSWearerEmploymentSearchField();
        srfToWearer.setFilterForActive(false);
        srfToWearer.setNotNull(true);
        srfToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        linkFromToField(srfFromWearer, srfToWearer);

        cbAllWearers = new JABSCheckBox();
        cbAllWearers.setText(res.getString("cbAllCustomers_Text"));
        cbAllWearers.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setWearerSelectionEnabled(!cbAllWearers.isSelected());
            }            
        });

        /* miscellaneous selection */

        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

        lblGroupBy = new JLabel();
        lblGroupBy.setText(res.getString("lblGroupBy_Text"));

        // Must run after res is assigned, because the model's constructor reads option texts from
        // it.
        rbGroupBy = new GroupByRBBtnGroup().createABSRBBtnGroup();

        lblSortBy = new JLabel();
        lblSortBy.setText(res.getString("lblSortBy_Text"));

        rbSortBy = new SortByRBBtnGroup().createABSRBBtnGroup();

        cbShowInactiveWearers = new JABSCheckBox();
        cbShowInactiveWearers.setText(res.getString("cbShowInactiveWearers_Text"));

        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));

        /* creating main panel */

        mainPanel = new ABSGridBagPanel();
        // The grid has three selection rows (customer, department, wearer), each with a from
        // field, a to field and an "all" box. Below them are the group-by and sort-by radio
        // buttons and the two flag checkboxes.
        mainPanel.addFilledComponent(lblCustomerSelection, 1, 1, 9, 1, 2);
        mainPanel.addComponent(lblFromCustomer, 2, 1);
        mainPanel.addComponent(srfFromCustomer, 2, 2, 3, 1);
        mainPanel.addComponent(lblToCustomer, 2, 5);
        mainPanel.addComponent(srfToCustomer, 2, 6, 3, 1);

        mainPanel.addComponent(cbAllCustomers, 2, 9, 1, 1);

        mainPanel.addComponent(lblFromDepartment, 3, 1);
        mainPanel.addComponent(cmbFromDepartment, 3, 2, 3, 1);
        mainPanel.addComponent(lblToDepartment, 3, 5);
        mainPanel.addComponent(cmbToDepartment, 3, 6, 3, 1);

        mainPanel.addComponent(cbAllDepartments, 3, 9, 1, 1);

        mainPanel.addComponent(lblFromWearer, 4, 1);
        mainPanel.addComponent(srfFromWearer, 4, 2, 3, 1);
        mainPanel.addComponent(lblToWearer, 4, 5);
        mainPanel.addComponent(srfToWearer, 4, 6, 3, 1);

        mainPanel.addComponent(cbAllWearers, 4, 9, 1, 1);

        mainPanel.addFilledComponent(lblMiscellaneousSelection, 5, 1, 9, 1, 2);

        mainPanel.addComponent(lblGroupBy, 6, 1);
        // Buttons are fetched by their option value, 1 to 5 for group-by and 1 to 3 for sort-by,
        // matching the values set in the radio-group models.
        mainPanel.addComponent(rbGroupBy.getRBButton(1), 6, 2, 3, 1);
        mainPanel.addComponent(rbGroupBy.getRBButton(2), 7, 2, 3, 1);
        mainPanel.addComponent(rbGroupBy.getRBButton(3), 8, 2, 3, 1);
        mainPanel.addComponent(rbGroupBy.getRBButton(4), 9, 2, 3, 1);
        mainPanel.addComponent(rbGroupBy.getRBButton(5), 10, 2, 3, 1);
        
        mainPanel.addComponent(lblSortBy, 6, 5 , 2, 1);
        mainPanel.addComponent(rbSortBy.getRBButton(1), 6, 7, 3, 1);
        mainPanel.addComponent(rbSortBy.getRBButton(2), 7, 7, 3, 1);
        mainPanel.addComponent(rbSortBy.getRBButton(3), 8, 7, 3, 1);

        // An empty label spaces the radio buttons from the checkboxes.
        mainPanel.addComponent(new JLabel("    "), 11, 1);
        mainPanel.addComponent(cbShowInactiveWearers, 12, 2, 3, 1);
        mainPanel.addComponent(cbSelections, 13, 2, 3, 1);

        /* fill default values */
        fillDefaults();

    } //initializeMainPanel



    /* runs report and returns true if success, otherwise returns false. If method returns false, than closing window will not performed
 */

    public boolean actionOk() {
        // Each range is checked in turn, customers, then departments, then wearers. The first
        // missing end or reversed range shows an error and returns false, which keeps the dialog
        // open.
        long minCustomerNo, maxCustomerNo, minDepartmentCode, maxDepartmentCode, minWearerNo, maxWearerNo;

        // c is never read after this line.
        Calendar c = Calendar.getInstance();

        if (!cbAllCustomers.isSelected()) {

            /* min customer */
            if (srfFromCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Customer"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;

            }
            else {
                minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
            }

            /* max customer */
            if (srfToCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Customer"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;

            }
            else {
                maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
            }

            /* MIN > MAX */
            if (maxCustomerNo < minCustomerNo) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Customer1"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }

        }
        else {
            // For all customers, the customer bounds span from 0 to the fixed upper value. The
            // department and wearer checks below still set their own bounds from their own
            // checkboxes.
            minCustomerNo = 0L;
            maxCustomerNo = Long.parseLong("999999999");
            minDepartmentCode = 0L;
            maxDepartmentCode = Long.parseLong("999999");
            minWearerNo = 0L;
            maxWearerNo = Long.parseLong("999999999999");
        } //if

        if (!cbAllDepartments.isSelected()) {

            /* min department */
            if (cmbFromDepartment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Department"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;

            }
            else {
                // Department bounds use the department number of each selected combo entry.
                minDepartmentCode =   ((Department) cmbFromDepartment.getSelectedItem()).getNumber();
            }

            /* max department */
            if (cmbToDepartment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Department"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;

            }
            else {
                maxDepartmentCode = ((Department) cmbToDepartment.getSelectedItem()).getNumber();
            }

            /* MIN > MAX */
            if (maxDepartmentCode < minDepartmentCode) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Department1"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }

        }
        else {
            // For all departments, the bounds span from 0 to the fixed upper value used for
            // department codes.
            minDepartmentCode = 0L;
            maxDepartmentCode = Long.parseLong("999999");
        } //if

        if (!cbAllWearers.isSelected()) {
            if (srfFromWearer.getPersistentObject() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Wearer_should"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                // The search field holds a wearer employment, so the wearer number is read through
                // its wearer.
                minWearerNo = ( (WearerEmployment) srfFromWearer.getPersistentObject()).getWearer().getWearerNumber();
            }

            if (srfToWearer.getPersistentObject() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Wearer_should"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                maxWearerNo = ( (WearerEmployment) srfToWearer.getPersistentObject()).getWearer().getWearerNumber();
            }

            if (maxWearerNo < minWearerNo) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Wearer_should1"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }else {
            // For all wearers, the bounds span from 0 to the largest of the fixed upper values.
            minWearerNo = 0;
            maxWearerNo = Long.parseLong("999999999999");
        } //if

        try {
            // The report runs on a separate thread, so returning true lets the dialog close at
            // once. Errors while building the report are handled inside the thread and cannot keep
            // the dialog open.
            new MyThread(minCustomerNo, maxCustomerNo, minDepartmentCode, maxDepartmentCode, minWearerNo, maxWearerNo, rbGroupBy.getSelectedValue(),
                         rbSortBy.getSelectedValue(), cbShowInactiveWearers.isSelected(), cbSelections.isSelected()).start();

            return true;
        } catch (Exception e) {
            ExceptionHandler.handle(e);

            return false;
        }

    } //actionOk

    /**
     * The parameter is ignored: the method only moves keyboard focus to the OK button.
     */
    public void setFormOpenedFromMenu(boolean isFormOpenedFromMenu) {
        btnOk.requestFocusInWindow();
    }


    /**
     * Runs when either customer field fires an action, and does nothing until both ends are set.
     * It then re-applies the single-customer rule and resets departments and wearers to "all" with
     * their fields disabled.
     */
    public void checkCustomerSelection() {
        if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null)
            return;

        cbAllDepartments.setSelected(true);
        cbAllWearers.setSelected(true);

        // Only an exact match of both ends allows a narrower department or wearer range, because
        // those lists depend on one customer.
        if (! srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())) {
            cbAllDepartments.setEnabled(false);
            cbAllWearers.setEnabled(false);
        } else {
            cbAllDepartments.setEnabled(true);
            cbAllWearers.setEnabled(true);
        }

        setDepartmentSelectionEnabled(false);
        setWearerSelectionEnabled(false);
    }

    /**
     * Defines the five group-by options with values 1 to 5. Value 1 means no grouping, and run()
     * turns each of values 2 to 5 into its own report flag.
     */
    private class GroupByRBBtnGroup extends ABSRBBtnGroupModel {

        GroupByRBBtnGroup() {
            optionValues = new int[5];
            optionText   = new String[5];

            optionValues[0] = 1;
            optionText[0]   = res.getString("No_groupping");

            optionValues[1] = 2;
            optionText[1]   = res.getString("Department");

            optionValues[2] = 3;
            optionText[2]   = res.getString("Delivery_Point");

            optionValues[3] = 4;
            optionText[3]   = res.getString("Cost_Center");

            optionValues[4] = 5;
            optionText[4]   = res.getString("Garment_Dispenser");

        }

    }

    /**
     * Defines the three sort options with values 1 to 3. The selected value goes to the report
     * unchanged as PARAM_SORT.
     */
    private class SortByRBBtnGroup extends ABSRBBtnGroupModel {

        SortByRBBtnGroup() {
            optionValues = new int[3];
            optionText   = new String[3];

            optionValues[0] = 1;
            optionText[0]   = res.getString("Wearer_number");

            optionValues[1] = 2;
            optionText[1]   = res.getString("Wearer_search_name");
            
            optionValues[2] = 3;
            optionText[2]   = res.getString("Admin_");

        }

    }


    /**
     * Holds a copy of every choice taken when actionOk ran, so later edits in the dialog do not
     * affect a report that is already being built.
     */
    private class MyThread extends Thread {
        long minCustomerNo, maxCustomerNo, minDepartmentCode, maxDepartmentCode, minWearerNo, maxWearerNo;
        int groupBy, sortBy;
        boolean inactiveWearers, selections;


        MyThread(long minCustomerNo, long maxCustomerNo, long minDepartmentCode, long maxDepartmentCode,
                 long minWearerNo, long maxWearerNo, int groupBy, int sortBy, boolean inactiveWearers,
                 boolean selections) throws RemoteException {


            // As a daemon, this thread does not keep the JVM alive on its own while the report is
            // being built.
            setDaemon(true);

            this.minCustomerNo = minCustomerNo;
            this.maxCustomerNo = maxCustomerNo;

            this.minDepartmentCode = minDepartmentCode;
            this.maxDepartmentCode = maxDepartmentCode;

            this.minWearerNo = minWearerNo;
            this.maxWearerNo = maxWearerNo;

            this.groupBy = groupBy;
            this.sortBy  = sortBy;

            this.inactiveWearers = inactiveWearers;
            this.selections = selections;
        }

        /**
         * Sets the report parameters as strings, registers a report run on the server, and opens
         * the preview. Any failure goes to ExceptionHandler instead of being thrown.
         */
        public void run() {
            try {
                ReportEngineNew ren = new ReportEngineNew(reportName);

                /*set report parameters*/

                ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
                ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
                ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
                ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
                ren.setParameter("{?PARAM_MIN_WEARER}", String.valueOf(minWearerNo));
                ren.setParameter("{?PARAM_MAX_WEARER}", String.valueOf(maxWearerNo));
                // The plant name is read from the current business unit when the thread runs, not
                // when OK was pressed.
                ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
                ren.setParameter("{?PARAM_SHOW_INACTIVE}", String.valueOf(inactiveWearers));
                // Each grouping becomes its own true/false parameter, and at most one of them is
                // true. For example, groupBy 3 gives "true" only for PARAM_SHOW_DELIVERYPOINTS,
                // and groupBy 1 gives "false" for all four.
                ren.setParameter("{?PARAM_SHOW_DEPARTMENTS}", String.valueOf(groupBy == 2));
                ren.setParameter("{?PARAM_SHOW_DELIVERYPOINTS}", String.valueOf(groupBy == 3));
                ren.setParameter("{?PARAM_SHOW_COSTCENTERS}", String.valueOf(groupBy == 4));
                ren.setParameter("{?PARAM_SHOW_GARMENTDISPENSERS}", String.valueOf(groupBy == 5));
                ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
                ren.setParameter("{?PARAM_SORT}", String.valueOf(sortBy));
                ArrayList parameters = new ArrayList();
                // Passes the current business unit ID to the server in a ReportParam. The ID
                // returned by createReportParams is then sent to the report as
                // PARAM_REPORT_RUN_ID, tying this run to those stored values.
                ReportParam rp = new ReportParam();
                rp.setNumber9Value(ABSSettings.getCurrentBusinessUnit().getID());
                parameters.add(rp);
                long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
                ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
                // Runs only after every parameter, including the run ID, has been set.
                PrintingEngineManager.getInstance().printPreview(ren);
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
    }


    /**
     * Must be loaded before any control or radio-group model is built, because they all read their
     * texts from it.
     */
    ABSResourceBundle res;

    JABSFaddingLabel lblCustomerSelection;
    JABSFaddingLabel lblMiscellaneousSelection;

    private JLabel lblFromCustomer;
    private JLabel lblToCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbAllCustomers;

    private JLabel lblFromDepartment;
    private JLabel lblToDepartment;
    private DepartmentComboBox cmbFromDepartment;
    private DepartmentComboBox cmbToDepartment;
    private JABSCheckBox cbAllDepartments;

    private JLabel lblFromWearer;
    private JLabel lblToWearer;
    private JABSWearerEmploymentSearchField srfFromWearer;
    private JABSWearerEmploymentSearchField srfToWearer;
    private JABSCheckBox cbAllWearers;

    private JLabel lblGroupBy;
    private JLabel lblSortBy;
    private ABSRBBtnGroup rbGroupBy;
    private ABSRBBtnGroup rbSortBy;

    private JABSCheckBox cbShowInactiveWearers;
    private JABSCheckBox cbSelections;

    /**
     * Set in fillDefaults and read again whenever customer selection is re-enabled, so the range
     * returns to the same endpoints. Either can be null if the server lookup returned nothing or
     * failed.
     */
    Customer minCustomer;
    Customer maxCustomer;

    /**
     * The report file name that run() passes to ReportEngineNew.
     */
    private static final String reportName = "Wearers.rpt";


}
