/*
 * Collects the settings for a batch outscan in a dialog and hands the job to the application
 * server on a background thread. initializeMainPanel builds customer, wearer, work-order and
 * assign-date range rows plus an action choice, then fillDefaults puts every range into its "all"
 * state. Picking a customer opens up the wearer range and fixes that customer on the work-order
 * fields, and every wearer or checkbox change rebuilds the work-order search criteria. actionOk
 * checks each range and, for the first action, the employee and delivery date, then starts
 * MyThread, which calls the scan manager and may print delivery notes when the progress dialog
 * reports completion.
 */
package obvatia.forms.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.Employee;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.delivery.PrintDeliveryNoteReport;
import obvatia.forms.garment.JABSWearerEmploymentSearchField;
import obvatia.forms.garment.JABSWorkOrderSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPasswordField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Dialog to outscan work orders in batch.
 */
public class OutscanWorkOrdersInBatchForm extends ABSSelectionDialog {
    /**
     * Loaded first in initializeMainPanel; all labels, messages and the ActionRBBtnGroup option
     * texts read from it, so nothing that uses it may be built before that line runs.
     */
    ABSResourceBundle res;

    JABSFaddingLabel lblMiscellaneousSelection;
    JLabel lblFromCustomer;
    JLabel lblToCustomer;
    /**
     * Only one customer is chosen; its selection drives the wearer filter, the fixed customer of
     * the work-order fields and the suggested delivery date.
     */
    JABSCustomerSearchField srfCustomer;

    JLabel lblFromWearer;
    JLabel lblToWearer;
    JABSWearerEmploymentSearchField srfFromWearer;
    JABSWearerEmploymentSearchField srfToWearer;
    /**
     * When checked, the wearer fields are disabled and cleared, and actionOk sends the full range
     * 0 to 999999999999 instead of their numbers.
     */
    JABSCheckBox cbAllWearers;

    

    JABSWorkOrderSearchField srfFromWorkOrder;
    JABSWorkOrderSearchField srfToWorkOrder;

    JLabel lblFromWorkOrder;
    JLabel lblToWorkOrder;
    JABSCheckBox cbAllWorkOrders;

    JLabel lblFromAssignDate;
    JLabel lblToAssignDate;
    JABSDateField dfFromAssignDate;
    JABSDateField dfToAssignDate;
    JABSCheckBox cbAllDates;

    JLabel lblAction;
    /**
     * Holds values 1 and 2 from ActionRBBtnGroup; only value 1 enables the delivery date, employee
     * and print-note fields and triggers their checks in actionOk.
     */
    ABSRBBtnGroup rbAction;

    JLabel lblDeliveryDate;
    JABSDateField dfDeliveryDate;
    /**
     * Bound to dfDeliveryDate in initializeMainPanel so it shows whatever date that field holds.
     */
    JABSRedisplayDate txtRedisplayDeliveryDate;
    
   
    JLabel lblEmployee;
    /**
     * Created only when the workstation setting asks for an employee number on delivery notes, so
     * it stays null otherwise; checkActionSelection tests for null before touching it.
     */
    JABSPasswordField txtEmployee;
    JABSCheckBox cbPrintDeliveryNote;
    
    public OutscanWorkOrdersInBatchForm(Frame parent) throws Exception {
        super(parent);
    }

    /**
     * Runs as the last step of initializeMainPanel, once every component exists. The wearer
     * checkbox starts checked and disabled, and checkCustomerSelection enables it once a customer
     * is picked. Work-order and date ranges start as "all" but can be unchecked at once. The
     * action is set to 1 and checkActionSelection is called directly so the delivery fields match
     * it from the start.
     */
    private void fillDefaults() {
        cbAllWearers.setSelected(true);
        cbAllWearers.setEnabled(false);
        setWearerSelectionEnabled(false);
        cbAllWorkOrders.setSelected(true);
        cbAllWorkOrders.setEnabled(true);
        setWorkOrderSelectionEnabled(false);
        cbAllDates.setSelected(true);
        cbAllDates.setEnabled(true);
        setDateSelectionEnabled(false);
        rbAction.setSelectedValue(1);
        checkActionSelection();
        
        getDialogName();
    }

    /**
     * Clears both wearer fields when disabling, and when enabling restricts their search to the
     * currently selected customer.
     */
    private void setWearerSelectionEnabled(boolean enabled) {
        srfFromWearer.setEnabled(enabled);
        srfToWearer.setEnabled(enabled);

        if (enabled == false) {
            srfFromWearer.clearField();
            srfToWearer.clearField();
        }
        if (enabled) {
            srfFromWearer.setCustomerToFilterFor(srfCustomer.getSelectedCustomer());
            srfToWearer.setCustomerToFilterFor(srfCustomer.getSelectedCustomer());
        }
        // The work-order criteria include the wearer bounds, so they must be rebuilt whenever the
        // wearer fields change or are cleared; with cleared fields the wearer conditions simply
        // drop out.
        setWorkOrderSelectionEnabled(!cbAllWorkOrders.isSelected());
    }

    /**
     * Only on enable does it build new criteria; disabling just clears the fields and leaves the
     * last criteria on them, which are replaced the next time they are enabled.
     */
    private void setWorkOrderSelectionEnabled(boolean enabled) {
        srfFromWorkOrder.setEnabled(enabled);
        srfToWorkOrder.setEnabled(enabled);

        if (enabled == false) {
            srfFromWorkOrder.clearField();
            srfToWorkOrder.clearField();
        }
        if (enabled) {
            // One SelectionCriteria object is built and shared by both work-order fields, so the
            // from and to searches always offer the same set: the current business unit, the three
            // listed codes and any wearer bounds.
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("businessUnit", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
            sc.addCondition("code", 2, "05", 9);
            sc.addCondition("code", 2, "10", 9);
            sc.addCondition("code", 2, "40", 9);
            // Each wearer bound is added only if that field holds an object, so filling just the
            // from wearer narrows the search on one side only.
            if (srfFromWearer.getPersistentObject() != null) {
                sc.addCondition("wearerNumber", 4, Long.valueOf(((WearerEmployment) srfFromWearer.getPersistentObject()).getWearer().getWearerNumber()), 9);
            }
            if (srfToWearer.getPersistentObject() != null) {
                sc.addCondition("wearerNumber", 5, Long.valueOf(((WearerEmployment) srfToWearer.getPersistentObject()).getWearer().getWearerNumber()), 9);
            }
            srfFromWorkOrder.setAdditionalSelectionCriteria(sc);
            srfToWorkOrder.setAdditionalSelectionCriteria(sc);
        }
    }

    /**
     * Enabling fills both dates with today, so an unchecked "all dates" starts as a one-day range
     * that actionOk accepts as is.
     */
    private void setDateSelectionEnabled(boolean enabled) {
        dfFromAssignDate.setEnabled(enabled);
        dfToAssignDate.setEnabled(enabled);
        if (enabled == false) {
            dfFromAssignDate.clearField();
            dfToAssignDate.clearField();
        }
        if (enabled) {
            dfFromAssignDate.setDate(new Date(System.currentTimeMillis()));
            dfToAssignDate.setDate(new Date(System.currentTimeMillis()));
        }
    }

    @Override
    public void initializeMainPanel() throws Exception {
        res = ABSResourceBundle.getBundle("OutscanWorkOrdersInBatch_Res");
        // initialize components
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
        srfCustomer = new JABSCustomerSearchField();
        // The search field is told to filter for the processed or default business unit.
        srfCustomer.setFilterForProcessedOrDefaultBU(true);
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfCustomer.setNotNull(true);
        // Picking a customer resets the wearer range and refreshes the delivery date through
        // checkCustomerSelection.
        srfCustomer.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                checkCustomerSelection();
            }
        });
        lblFromWearer = new JLabel();
        lblFromWearer.setText(res.getString("lblFromWearer_Text"));
        srfFromWearer = new JABSWearerEmploymentSearchField();
        srfFromWearer.setFilterForActive(false);
        srfFromWearer.setNotNull(true);
        srfFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Both wearer fields call checkWearerSelection so the work-order search follows the new
        // wearer bounds.
        srfFromWearer.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                checkWearerSelection();
            }
        });
        lblToWearer = new JLabel();
        lblToWearer.setText(res.getString("lblToWearer_Text"));
        srfToWearer = new JABSWearerEmploymentSearchField();
        srfToWearer.setFilterForActive(false);
        srfToWearer.setNotNull(true);
        srfToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToWearer.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                checkWearerSelection();
            }
        });
        linkFromToField(srfFromWearer, srfToWearer);


        cbAllWearers = new JABSCheckBox();
        cbAllWearers.setText(res.getString("cbAllWearers_Text"));
        // The checkbox inverts into the enabled state: checked means the range fields are off.
        cbAllWearers.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setWearerSelectionEnabled(!(cbAllWearers.isSelected()));
            }
        });


        lblFromWorkOrder = new JLabel();
        lblFromWorkOrder.setText(res.getString("lblFromWorkOrder_Text"));
        srfFromWorkOrder = new JABSWorkOrderSearchField();
        srfFromWorkOrder.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        lblToWorkOrder = new JLabel();
        lblToWorkOrder.setText(res.getString("lblToWearer_Text"));
        srfToWorkOrder = new JABSWorkOrderSearchField();
        srfToWorkOrder.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(srfFromWorkOrder, srfToWorkOrder);
       
       
        cbAllWorkOrders = new JABSCheckBox();
        cbAllWorkOrders.setText(res.getString("cbAllWearers_Text"));
        cbAllWorkOrders.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setWorkOrderSelectionEnabled(!(cbAllWorkOrders.isSelected()));
            }
        });

        lblFromAssignDate = new JLabel();
        lblFromAssignDate.setText(res.getString("lblFromAssignDate_Text"));
        dfFromAssignDate = new JABSDateField();
       
        lblToAssignDate = new JLabel();
        lblToAssignDate.setText(res.getString("lblToWearer_Text"));
        dfToAssignDate = new JABSDateField();
       
        cbAllDates = new JABSCheckBox();
        cbAllDates.setText(res.getString("cbAllWearers_Text"));
        cbAllDates.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setDateSelectionEnabled(!(cbAllDates.isSelected()));
            }
        });

        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

        lblAction = new JLabel();
        lblAction.setText(res.getString("lblAction_Text"));
        // The model builds the two-button group; it reads res, which is already loaded at this
        // point.
        rbAction = new ActionRBBtnGroup().createABSRBBtnGroup();
        // Any property change from the group reruns checkActionSelection, which turns the delivery
        // fields on or off.
        rbAction.addPropertyChangeListener(new ActionChangeListener());

        lblDeliveryDate = new JLabel();
        lblDeliveryDate.setText(res.getString("lblDeliveryDate_Text"));
        dfDeliveryDate = new JABSDateField();
        txtRedisplayDeliveryDate = new JABSRedisplayDate(0);

        
        txtRedisplayDeliveryDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtRedisplayDeliveryDate.setRedisplayFor(dfDeliveryDate);

        // The same workstation setting guards creation here, placement in the layout and the
        // employee check in actionOk, so all three must change together.
        if (ABSSettings.getWorkstationSettings().isDelNoteReqEmployeeNumber()) {
            lblEmployee = new JLabel();
            lblEmployee.setText(res.getString("lblEmployee_Text"));
            txtEmployee = new JABSPasswordField();
            txtEmployee.setNoOfChars(6);
            txtEmployee.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        }

        cbPrintDeliveryNote = new JABSCheckBox();
        cbPrintDeliveryNote.setText(res.getString("cbPrintDeliveryNote_Text"));

        // create panels
        mainPanel = new ABSGridBagPanel();

        mainPanel.addComponent(lblFromCustomer, 1, 1);
        mainPanel.addComponent(srfCustomer, 1, 2, 2, 1);
        
        mainPanel.addComponent(lblFromWearer, 2, 1);
        mainPanel.addComponent(srfFromWearer, 2, 2, 2, 1);
        mainPanel.addComponent(lblToWearer, 2, 4);
        mainPanel.addComponent(srfToWearer, 2, 5, 2, 1);
        mainPanel.addComponent(cbAllWearers, 2, 7);

        
        mainPanel.addComponent(lblFromWorkOrder, 3, 1);
        mainPanel.addComponent(srfFromWorkOrder, 3, 2, 2, 1);
        mainPanel.addComponent(lblToWorkOrder, 3, 4);
        mainPanel.addComponent(srfToWorkOrder, 3, 5, 2, 1);
        mainPanel.addComponent(cbAllWorkOrders, 3, 7);
        
        
        mainPanel.addComponent(lblFromAssignDate, 4, 1);
        mainPanel.addComponent(dfFromAssignDate, 4, 2, 2, 1);
        mainPanel.addComponent(lblToAssignDate, 4, 4);
        mainPanel.addComponent(dfToAssignDate, 4, 5, 2, 1);
        mainPanel.addComponent(cbAllDates, 4, 7);

        mainPanel.addFilledComponent(lblMiscellaneousSelection, 5, 1, 7, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblAction, 6, 1);
        // Button 1 sits on row 6 with the delivery date, employee and print rows below it, and
        // button 2 on row 10, so the fields that apply only to option 1 appear between the two
        // options.
        mainPanel.addComponent(rbAction.getRBButton(1), 6, 2, 5, 1);
        mainPanel.addAnchoredComponent(lblDeliveryDate, 7, 3, 1, 1, GridBagConstraints.WEST);
        // Label and date share cell 7,3 and are told apart only by their west and east anchors;
        // the employee row repeats this pattern.
        mainPanel.addAnchoredComponent(dfDeliveryDate, 7, 3, 1, 1, GridBagConstraints.EAST);
        mainPanel.addComponent(txtRedisplayDeliveryDate, 7, 4, 4, 1);
        if (ABSSettings.getWorkstationSettings().isDelNoteReqEmployeeNumber()) {
            mainPanel.addAnchoredComponent(lblEmployee, 8, 3, 1, 1, GridBagConstraints.WEST);
            mainPanel.addAnchoredComponent(txtEmployee, 8, 3, 1, 1, GridBagConstraints.EAST);
        }
        mainPanel.addComponent(cbPrintDeliveryNote, 9, 3, 3, 1);
        mainPanel.addComponent(rbAction.getRBButton(2), 10, 2);
        
        // Must stay last, since it touches every field created above.
        fillDefaults();
    }

    /**
     * Each failed check shows an error and returns false; true is returned only once the
     * background thread has been started.
     */
    @Override
    public boolean actionOk() {
        Customer customer;
        long minCustomerNo = 0;
        long maxCustomerNo = 0;
        long minWearerNo;
        long maxWearerNo;
        long minWorkOrderNo;
        long maxWorkOrderNo;
        Date minDate;
        Date maxDate;
        Calendar cal = Calendar.getInstance();
        
        // Carries the current time of day, not just the date, and is used only for the employee
        // active-window check.
        Date currentDate = new Date(cal.getTime().getTime());

        customer = srfCustomer.getSelectedCustomer();
        if (customer == null) {
            JOptionPane.showMessageDialog(this, res.getString("Customer_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        

       

        // With a range chosen both ends are required and the to wearer may not have a lower
        // number: from 120 to 80 is rejected, 80 to 80 is accepted.
        if (cbAllWearers.isSelected() == false) {
            if (srfFromWearer.getPersistentObject() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_wearer_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minWearerNo = ((WearerEmployment) srfFromWearer.getPersistentObject()).getWearer().getWearerNumber();
            if (srfToWearer.getPersistentObject() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_wearer_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxWearerNo = ((WearerEmployment) srfToWearer.getPersistentObject()).getWearer().getWearerNumber();
            if (maxWearerNo < minWearerNo) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_wearer_should1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minWearerNo = 0;
            // The same fixed upper bound is used for work orders below whenever "all" is checked.
            maxWearerNo = 999999999999L;
        }

        if (cbAllWorkOrders.isSelected() == false) {
            if (srfFromWorkOrder.getPersistentObject() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_work_order"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minWorkOrderNo = ((WorkOrder) srfFromWorkOrder.getPersistentObject()).getWorkOrderNumber();
            if (srfToWorkOrder.getPersistentObject() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_work_order"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxWorkOrderNo = ((WorkOrder) srfToWorkOrder.getPersistentObject()).getWorkOrderNumber();
            if (maxWorkOrderNo < minWorkOrderNo) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_work_order1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minWorkOrderNo = 0;
            maxWorkOrderNo = 999999999999L;
      }

        // compareSQLDates above zero means the from date lies after the to date; with all dates
        // selected both bounds are passed on as null.
        if (cbAllDates.isSelected() == false) {
            if (dfFromAssignDate.getSQLDate() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_date_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minDate = dfFromAssignDate.getSQLDate();
            if (dfToAssignDate.getSQLDate() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_date_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxDate = dfToAssignDate.getSQLDate();
            if (ABSUtil.compareSQLDates(minDate, maxDate) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_date_should1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minDate = null;
            maxDate = null;
        }

        long employee_id = -1;
        Date deliveryDate = null;

        // For option 2 the employee id stays -1 and the delivery date null, and these values go to
        // the server unchanged.
        if (rbAction.getSelectedValue() == 1) {

            if (ABSSettings.getWorkstationSettings().isDelNoteReqEmployeeNumber()) {
                if (txtEmployee.isFilled() == false) {
                    JOptionPane.showMessageDialog(this, res.getString("Employee_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }


                // The password characters are turned into a String and parsed; input such as "12a"
                // throws, which is reported and clears the field.
                String emplStr = new String(txtEmployee.getPassword());
                Long emplNo = null;

                try {
                    emplNo = Long.valueOf(emplStr);

                } catch (Exception ex) {
                    ExceptionHandler.handleWithDialog(ex, res.getString("Employee_number"));
                    txtEmployee.setText("");
                    return false;
                }

                try {

                    // Looks the employee up by the plant of the current business unit together
                    // with the typed number.
                    SelectionCriteria sc = new SelectionCriteria();
                    sc.addCondition("plant_id", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
                    sc.addCondition("number", 1, emplNo, 9);
                    ArrayList employeeList = ProxyAppServer.getInstance().getPlantMgr().genericGetAll(sc, Employee.class);



                    if (employeeList.size() == 0 || employeeList == null) {
                        txtEmployee.setText("");
                        JOptionPane.showMessageDialog(this, res.getString("Employee_not_found_"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }

                    Iterator it = employeeList.iterator();


                    // Only the first result is inspected, and its number is compared again with
                    // the typed one before it is accepted.
                    if (it.hasNext()) {
                        Employee empl = (Employee) it.next();

                        if (empl.getEmployeeNumber() != emplNo.longValue()) {
                            txtEmployee.setText("");
                            JOptionPane.showMessageDialog(this, res.getString("Employee_not_found_"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                        // Rejects an employee whose active date lies after now or whose inactive
                        // date lies before now; an inactive date of yesterday fails, one of
                        // tomorrow passes.
                        if (empl.getDateActive().after(currentDate) || empl.getDateInactive().before(currentDate)) {
                            txtEmployee.setText("");
                            JOptionPane.showMessageDialog(this, res.getString("Employee_is_not"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                            return false;
                        } else {
                            employee_id = empl.getID();
                        }


                    }

                } catch (Exception ex) {
                    ExceptionHandler.handleWithDialog(ex, res.getString("Employee_not_found_"));
                    return false;
                }



            }
            
            deliveryDate = dfDeliveryDate.getSQLDate();
            if (deliveryDate == null) {
                JOptionPane.showMessageDialog(this, res.getString("DeliveryDate_is_not"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Dates before today are rejected; today itself passes this check.
            if (ABSUtil.compareSQLDates(deliveryDate, new Date(System.currentTimeMillis())) < 0) {
                JOptionPane.showMessageDialog(this, res.getString("DeliveryDate_future"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            boolean validDate = false;

            // If the server call throws, validDate stays false, so the customer-not-visited
            // message follows the handled exception.
            try {
                validDate = ProxyAppServer.getInstance().getContractMgr().isCustomerVisited(ABSUtil.fromDateToLong(deliveryDate), customer.getID(), true);
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
            if (! validDate) {
                JOptionPane.showMessageDialog(this, res.getString("Customer_is_not"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
           
        }

       
        try {
            // The MyThread constructor opens the progress dialog and starts the callback thread
            // before start() runs the server call; a RemoteException from the constructor ends
            // here and returns false.
            new MyThread(customer.getID(), minWearerNo, maxWearerNo, minWorkOrderNo, maxWorkOrderNo, minDate, maxDate, deliveryDate, employee_id, cbPrintDeliveryNote.isSelected(),getDialogName()).start();
       
            return true;
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
    }

    /**
     * Ignores an empty selection. Otherwise it checks the wearer checkbox and enables it, clears
     * the wearer range, which also rebuilds the work-order criteria, and fixes the customer on
     * both work-order fields. The delivery date is refreshed only while option 1 has the field
     * enabled.
     */
    public void checkCustomerSelection() {
        if (srfCustomer.getSelectedCustomer() == null) {
            return;
        }
        cbAllWearers.setSelected(true);
        cbAllWearers.setEnabled(true);
        setWearerSelectionEnabled(false);
        srfFromWorkOrder.setFixedCustomer(srfCustomer.getSelectedCustomer());
        srfToWorkOrder.setFixedCustomer(srfCustomer.getSelectedCustomer());
       
        if (dfDeliveryDate.isEnabled()) {
            dfDeliveryDate.setDate(getNextDeliveryDate());
        }
    }

    /**
     * A wearer change matters only to an active work-order range; with "all" checked the call just
     * clears the work-order fields.
     */
    public void checkWearerSelection() {
        setWorkOrderSelectionEnabled(!(cbAllWorkOrders.isSelected()));
    }

    /**
     * Carries a snapshot of the checked values, so later edits in the dialog do not affect a
     * running job. As the progress dialog's process listener it is told when processing ends and
     * can then print.
     */
    private class MyThread extends Thread implements ABSProcessListener {

        long customerID;
        long minWearer;
        long maxWearer;
        long minWorkOrder;
        long maxWorkOrder;
        Date minAssignDate;
        Date maxAssignDate;
        Date deliveryDate;
        long employeeID;
        boolean printDeliveryNote;
        
        /**
         * Built in the constructor, on the thread that called actionOk, rather than in run.
         */
        JGenerationProgress progressDlg;
        String calledFromDialog;

        MyThread(long customerID,
                long minWearer,
                long maxWearer,
                long minWorkOrder,
                long maxWorkOrder,
                Date minAssignDate,
                Date maxAssignDate,
                Date deliveryDate,
                long employeeID,
                boolean printDeliveryNote,String callingDialog) throws RemoteException {
            this.customerID = customerID;
            this.minWearer = minWearer;
            this.maxWearer = maxWearer;
            this.minWorkOrder = minWorkOrder;
            this.maxWorkOrder = maxWorkOrder;
            this.minAssignDate = minAssignDate;
            this.maxAssignDate = maxAssignDate;
            this.deliveryDate = deliveryDate;
            this.employeeID = employeeID;
            this.printDeliveryNote = printDeliveryNote;
            this.calledFromDialog = callingDialog;


            // As a daemon it does not keep the JVM alive if the application exits mid-run.
            this.setDaemon(true);

        
            progressDlg = new JGenerationProgress(res.getString("Outscan_workorders_in"), true, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(this);
            progressDlg.setCreateFinishedThread(true);
            // The callback object is named after this thread's hash code and is shared by the
            // progress dialog, the CallbackThread and, through getCallbackObject, the server call
            // in run.
            CallbackObject callbackObj = new CallbackObject(this.hashCode() + "");
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }

        /**
         * Dates are converted with fromDateToLong before the remote call; min and max assign dates
         * are null when all dates were chosen. Failures are handled here and not passed on.
         */
        @Override
        public void run() {
            try {
                ProxyAppServer.getInstance().getScanMgr().outScanWorkOrdersInBatch(progressDlg.getCallbackObject(),
                        customerID,
                        minWearer,
                        maxWearer,
                        minWorkOrder,
                        maxWorkOrder,
                        ABSUtil.fromDateToLong(minAssignDate),
                        ABSUtil.fromDateToLong(maxAssignDate),
                        ABSUtil.fromDateToLong(deliveryDate),
                        employeeID);
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
        
        /**
         * Prints only if the print checkbox was checked and the progress dialog collected at least
         * one processed object; that list is handed on as the notes.
         */
        @Override
        public void processFinished() {
            if (printDeliveryNote && progressDlg.getProcessedObjects().size() != 0) {
                processFinish(progressDlg.getProcessedObjects());
            }
        }

        @Override
        public void processStarted() {
        }

        /**
         * The same list is first printed and then written as a PDF report, both through one report
         * object created with the calling dialog's name.
         */
        private void processFinish(ArrayList notes) {
            try {
                PrintDeliveryNoteReport pnr = new PrintDeliveryNoteReport(calledFromDialog,-1);
                pnr.printDeliveryNotes(null, notes);
                pnr.createPDFDeliveryNotesRpt(null, notes);
                
               

            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
    }

    
    /**
     * Option values 1 and 2 match the getSelectedValue() == 1 tests elsewhere; texts come from
     * res, so this model may only be built after the bundle is loaded.
     */
    private class ActionRBBtnGroup extends ABSRBBtnGroupModel {

        ActionRBBtnGroup() {
            // prepare option values and option text:
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("Outscan_and_generate");
            optionValues[1] = 2;
            optionText[1] = res.getString("Outscan_Only");
        }
    }

    private class ActionChangeListener implements PropertyChangeListener {

        /**
         * Events from any source other than rbAction are ignored.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() == rbAction) {
                checkActionSelection();
            }
        }
    }

    /**
     * Option 1 enables the delivery date, the employee field if it exists and the print checkbox;
     * option 2 disables them and clears the date. Switching back to option 1 keeps an existing
     * date only if it is still valid, otherwise it asks for the next delivery date, which may be
     * null.
     */
    private void checkActionSelection() {
        boolean enabled = rbAction.getSelectedValue() == 1;
        dfDeliveryDate.setEnabled(enabled);
        if (txtEmployee != null) {
            txtEmployee.setEnabled(enabled);
        }
        cbPrintDeliveryNote.setEnabled(enabled);
       
        if (enabled == false) {
            dfDeliveryDate.setDate(null);
           
        }
        else {
            if (!isValidDeliveryDate(dfDeliveryDate.getSQLDate())) {
                dfDeliveryDate.setDate(getNextDeliveryDate());
            }
        }
    }

    /**
     * Returns false with no customer, a null date, a date before today, or when the server says
     * the customer is not visited that day. Server errors are only logged and count as invalid, so
     * no dialog appears while fields are being updated.
     */
    private boolean isValidDeliveryDate(Date dateToCheck) {
        if (srfCustomer.getSelectedCustomer() == null) {
            return false;
        }
        if (dateToCheck == null) {
            return false;
        }
        if (ABSUtil.compareSQLDates(dateToCheck, new Date(System.currentTimeMillis())) < 0 ) {
            return false;
        }
        boolean validDate = false;
        try {
            validDate = ProxyAppServer.getInstance().getContractMgr().isCustomerVisited(ABSUtil.fromDateToLong(dateToCheck),srfCustomer.getSelectedCustomer().getID(),true);
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e,e.getMessage());
            validDate = false;
        }
        return validDate;
    }
    
    /**
     * Starts from tomorrow, so today is never suggested. Each of at most eight steps makes one
     * server call through isValidDeliveryDate. Example: if the customer is visited only three days
     * from now, k=0 tests today+1, k=1 today+2, and k=2 finds today+3. Null is returned when no
     * customer is selected or none of the eight days is valid.
     */
    private Date getNextDeliveryDate() {
        // try the next eight days to find a suitable delivery date:
        if(srfCustomer.getSelectedCustomer() == null)return null;
        Date d = new Date(System.currentTimeMillis());
        boolean found = false;
        for (int k = 0; (k < 8) && !found; k ++) {
            // find next valid delivery date for the selected Customer:
            d = ABSUtil.getDatePlusDays(d, 1);
            if (isValidDeliveryDate(d)) {
                found = true;
            }
        }
        if (found) {
            return d;
        }
        else {
            return null; // no valid delivery date is known ...
        }
    }


}
