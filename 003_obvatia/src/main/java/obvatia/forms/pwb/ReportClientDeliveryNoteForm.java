/*
 * A dialog that collects the selection criteria for the client delivery note report and starts
 * that report on a background thread. The criteria are a customer plus from/to ranges for
 * departments, clients, batches, note numbers and delivery dates, along with a year/week and a
 * preview flag. initializeMainPanel creates every widget, lays them out on an ABSGridBagPanel and
 * finishes with fillDefaults, so all fields start in their "all" state. Each "all" checkbox and
 * the customer field call a small action method that clears, disables or enables the matching pair
 * of fields. actionOk checks the fields top to bottom and turns each "all" choice into a 0 to
 * 999999999999 range, or null dates. It then picks a report language and passes the values to
 * MyThread, which calls PrintClientDeliveryNoteReport.
 */
package obvatia.forms.pwb;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.Client;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportClientDeliveryNoteForm extends ABSReportFormSelectionDialog {

    /**
     * Loaded at the start of initializeMainPanel; every label text and every error message in
     * actionOk is read from it, so it must be set before either runs.
     */
    ABSResourceBundle res;

    JABSFaddingLabel titleBatchSelection;
    JABSFaddingLabel titleDeliveryNoteSelection;
    JABSFaddingLabel titleMiscellaneousSelection;


    JLabel lblCustomer;
    JABSCustomerSearchField srfCustomer;


    JLabel lblFromDepartment;
    JLabel lblToDepartment;
    DepartmentComboBox cmbFromDepartment;
    DepartmentComboBox cmbToDepartment;
    JABSCheckBox cbAllDepartments;

    JLabel lblFromClient;
    JLabel lblToClient;
    JABSClientSearchField cmbFromClient;
    JABSClientSearchField cmbToClient;
    JABSCheckBox cbAllClients;

    JLabel lblYearWeek;
    JABSSpinField sfYear;
    JABSSpinField sfWeek;



    JLabel lblFromBatch;
    JLabel lblToBatch;
    JABSBatchSearchField cmbFromBatch;
    JABSBatchSearchField cmbToBatch;
    JABSCheckBox cbAllBatch;


    JLabel lblFromNoteNumber;
    JLabel lblToNoteNumber;
    JABSNumberTextField srfFromNote;
    JABSNumberTextField srfToNote;
    JABSCheckBox cbAllNotes;


    JLabel lblFromDeliveryDate;
    JLabel lblToDeliveryDate;
    JABSDateField dfFromDate;
    JABSDateField dfToDate;
    JABSCheckBox cbAllDates;

    JABSCheckBox cbPreview;



    public ReportClientDeliveryNoteForm(Frame f) throws Exception{
        super(f);
    }


    /**
     * Puts every selection into its widest state after the widgets exist. actionCustomer runs
     * first because, with no customer chosen yet, it disables the department and client checkboxes
     * and forces them to "all". Each checkbox is then set and its action method is called
     * directly, so the paired fields are cleared and disabled to match the checkbox.
     */
    private void fillDefaults(){


        actionCustomer();

        cbAllDepartments.setSelected(true);
        actionAllDepartments();

        cbAllClients.setSelected(true);
        actionAllClients();


        // Year and week come from today's date through ABSUtil; both spinners must hold a value,
        // because actionOk refuses to continue when either is empty.
        sfYear.setIntValue(ABSUtil.getYearNumber(new java.sql.Date(System.currentTimeMillis())));
        sfWeek.setIntValue(ABSUtil.getWeekNumber(new java.sql.Date(System.currentTimeMillis())));

        cbAllBatch.setSelected(true);
        actionAllBatch();

        cbAllNotes.setSelected(true);
        actionAllNotes();

        cbAllDates.setSelected(true);
        actionAllDates();

        // Preview is the default output choice; actionOk passes the checkbox state through
        // unchanged as the preview flag.
        cbPreview.setSelected(true);

    }

    /**
     * Builds all components before laying any out, then calls fillDefaults last, because the
     * action methods it triggers touch every field and checkbox.
     */
    public void initializeMainPanel() throws Exception {
        res = ABSResourceBundle.getBundle("ReportClientDeliveryNoteForm_Res");


        //Customer
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
        srfCustomer = new JABSCustomerSearchField();
        // A customer is mandatory: actionOk stops with an error when none is selected, and the
        // department and client choices depend on it.
        srfCustomer.setNotNull(true);
        srfCustomer.setFilterForProcessedBU(true);
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfCustomer.setFilterForPWB(true);
        // Choosing or clearing a customer reloads the department lists, re-filters the client
        // fields or forces the dependent selections back to "all".
        srfCustomer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                actionCustomer();
            }
        });

        //Department
        lblFromDepartment = new JLabel();
        lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
        // The department list starts empty of customer context; actionCustomer refreshes both
        // combos with the selected customer's ID.
        cmbFromDepartment = DepartmentComboBox.createComboBox();
        cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblFromDepartment.setLabelFor(cmbFromDepartment);

        lblToDepartment = new JLabel();
        lblToDepartment.setText(res.getString("lblToDepartment_Text"));
        cmbToDepartment = DepartmentComboBox.createComboBox();
        cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToDepartment.setLabelFor(cmbToDepartment);

        cbAllDepartments = new JABSCheckBox();
        cbAllDepartments.setText(res.getString("cbAllDepartments_Text"));
        cbAllDepartments.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionAllDepartments();
            }
        });

        linkFromToField(cmbFromDepartment, cmbToDepartment);



        //Client
        lblFromClient = new JLabel();
        lblFromClient.setText(res.getString("lblFromClient_Text"));
        cmbFromClient = new JABSClientSearchField();
        cmbFromClient.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToClient = new JLabel();
        lblToClient.setText(res.getString("lblToDepartment_Text"));
        cmbToClient = new JABSClientSearchField();
        cmbToClient.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromClient, cmbToClient);


        cbAllClients = new JABSCheckBox();
        cbAllClients.setText(res.getString("cbAllDepartments_Text"));
        cbAllClients.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionAllClients();
            }
        });



        //Batch SelectionTitle
        titleBatchSelection = new JABSFaddingLabel();
        titleBatchSelection.setText(res.getString("titleBatchSelection_Text"));


        //Year / Week
        lblYearWeek = new JLabel();
        lblYearWeek.setText(res.getString("lblYearWeek_Text"));
        sfYear = new JABSSpinField();
        // Years outside 1900 to 3000 are not accepted by the spinner.
        sfYear.setMinMaxValues(1900 , 3000);
        sfYear.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        // Any change to the year or week pushes the new pair into both batch search fields through
        // populateBatch.
        sfYear.addChangeListener( new javax.swing.event.ChangeListener(){

            public void stateChanged(javax.swing.event.ChangeEvent e) {
                populateBatch();
            }
        });


        sfWeek = new JABSSpinField();
        // Up to 53 weeks are allowed because some years have a 53rd week.
        sfWeek.setMinMaxValues(1 , 53);
        sfWeek.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        sfWeek.addChangeListener( new javax.swing.event.ChangeListener(){

            public void stateChanged(javax.swing.event.ChangeEvent e) {
                populateBatch();
            }
        });


        //Batch
        lblFromBatch = new JLabel();
        lblFromBatch.setText(res.getString("lblFromBatch_Text"));
        cmbFromBatch = new JABSBatchSearchField();
        cmbFromBatch.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Batch fields may be empty; only actionOk, with the "all" box unchecked, requires both
        // ends.
        cmbFromBatch.setNotNull(false);

        lblToBatch = new JLabel();
        lblToBatch.setText(res.getString("lblToDepartment_Text"));
        cmbToBatch = new JABSBatchSearchField();
        cmbToBatch.setNotNull(false);
        cmbToBatch.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromBatch, cmbToBatch);

        cbAllBatch = new JABSCheckBox();
        cbAllBatch.setText(res.getString("cbAllDepartments_Text"));
        cbAllBatch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               actionAllBatch();
            }
        });



        titleDeliveryNoteSelection = new JABSFaddingLabel();
        titleDeliveryNoteSelection.setText(res.getString("titleDeliveryNoteSelection_Text"));

        //note number
        lblFromNoteNumber = new JLabel();
        lblFromNoteNumber.setText(res.getString("lblFromNoteNumber_Text"));
        srfFromNote = new JABSNumberTextField();
        // Twelve characters fit the largest value used for this range, 999999999999, which is
        // twelve nines.
        srfFromNote.setNoOfChars(12);
        srfFromNote.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToNoteNumber = new JLabel();
        lblToNoteNumber.setText(res.getString("lblToDepartment_Text"));
        srfToNote = new JABSNumberTextField();
        srfToNote.setNoOfChars(12);
        srfToNote.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        cbAllNotes = new JABSCheckBox();
        cbAllNotes.setText(res.getString("cbAllDepartments_Text"));
        cbAllNotes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionAllNotes();
            }
        });

        //note Dates
        lblFromDeliveryDate = new JLabel();
        lblFromDeliveryDate.setText(res.getString("lblFromDeliveryDate_Text"));
        dfFromDate = new JABSDateField();

        lblToDeliveryDate = new JLabel();
        lblToDeliveryDate.setText(res.getString("lblToDepartment_Text"));
        dfToDate = new JABSDateField();

        cbAllDates = new JABSCheckBox();
        cbAllDates.setText(res.getString("cbAllDepartments_Text"));
        cbAllDates.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionAllDates();
            }
        });
        linkFromToField(dfFromDate, dfToDate);


        //Miscellaneous Selection
        titleMiscellaneousSelection = new JABSFaddingLabel();
        titleMiscellaneousSelection.setText(res.getString("titleMiscellaneousSelection_Text"));

        //Preview or print
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));




        //Layout
        mainPanel = new ABSGridBagPanel();
        mainPanel.addComponent(lblCustomer, 1, 1);
        mainPanel.addComponent(srfCustomer, 1, 2, 3, 1);

        mainPanel.addComponent(lblFromDepartment, 2, 1);
        mainPanel.addComponent(cmbFromDepartment, 2, 2, 3, 1);
        mainPanel.addComponent(lblToDepartment, 2, 5);
        mainPanel.addComponent(cmbToDepartment, 2, 6, 2, 1);
        mainPanel.addComponent(cbAllDepartments, 2, 8);

        mainPanel.addComponent(lblFromClient, 3, 1);
        mainPanel.addComponent(cmbFromClient, 3, 2, 3, 1);
        mainPanel.addComponent(lblToClient, 3, 5);
        mainPanel.addComponent(cmbToClient, 3, 6, 2, 1);
        mainPanel.addComponent(cbAllClients, 3, 8);

        // Section titles span the full width used by the label, from field, to field and checkbox
        // of each row below them.
        mainPanel.addFilledComponent(titleBatchSelection, 4, 1, 8, 1, 2);
        mainPanel.addComponent(lblYearWeek, 5, 1);
        mainPanel.addComponent(sfYear, 5, 2);
        mainPanel.addComponent(sfWeek, 5, 3);
        mainPanel.addComponent(lblFromBatch, 6, 1);
        mainPanel.addComponent(cmbFromBatch, 6, 2, 2, 1);
        mainPanel.addComponent(lblToBatch, 6, 5);
        mainPanel.addComponent(cmbToBatch, 6, 6, 2, 1);
        mainPanel.addComponent(cbAllBatch, 6, 8);


        mainPanel.addFilledComponent(titleDeliveryNoteSelection, 7, 1, 8, 1, 2);
        mainPanel.addComponent(lblFromNoteNumber, 8, 1);
        mainPanel.addComponent(srfFromNote, 8, 2, 3, 1);
        mainPanel.addComponent(lblToNoteNumber, 8, 5);
        mainPanel.addComponent(srfToNote, 8, 6, 2, 1);
        mainPanel.addComponent(cbAllNotes, 8, 8);

        mainPanel.addComponent(lblFromDeliveryDate, 9, 1);
        mainPanel.addComponent(dfFromDate, 9, 2, 3 ,1);
        mainPanel.addComponent(lblToDeliveryDate, 9, 5);
        mainPanel.addComponent(dfToDate, 9, 6, 2, 1);
        mainPanel.addComponent(cbAllDates, 9, 8);


        mainPanel.addFilledComponent(titleMiscellaneousSelection, 10, 1, 8, 1, 2);
        mainPanel.addComponent(cbPreview, 11, 2, 3, 1);


        // Must stay after all fields are created and added, since it reads and changes every one
        // of them.
        fillDefaults();

    }


    /**
     * Keeps the department and client selections consistent with the customer field. With a
     * customer, both "all" checkboxes become usable, the department combos are reloaded for that
     * customer's ID and both client fields are filtered to that customer. Without one, both
     * checkboxes are disabled and forced on, so no department or client range can remain from an
     * earlier customer.
     */
    private void actionCustomer(){
        Customer cust = srfCustomer.getSelectedCustomer();
        if(cust != null){
            cbAllDepartments.setEnabled(true);
            cbAllClients.setEnabled(true);

            cmbFromDepartment.refresh(cust.getID());
            cmbToDepartment.refresh(cust.getID());

            cmbFromClient.setCustomerToFilterFor(cust);
            cmbToClient.setCustomerToFilterFor(cust);

        }else{

            cbAllDepartments.setEnabled(false);
            cbAllDepartments.setSelected(true);
            cbAllClients.setEnabled(false);
            cbAllClients.setSelected(true);

            // Clears and disables the department and client fields to match the forced "all" state.
            actionAllDepartments();
            actionAllClients();

        }
    }

    /**
     * When checked, both combos are emptied and disabled. When unchecked, the range is preset to
     * the whole list: for a list of 5 departments the from combo gets index 0 and the to combo
     * index 4. The last index is taken from the from combo's model; both combos are refreshed with
     * the same customer ID in actionCustomer.
     */
    private void actionAllDepartments(){
        if(cbAllDepartments.isSelected()){
            cmbFromDepartment.setSelectedItem(null);
            cmbFromDepartment.setEnabled(false);
            cmbToDepartment.setSelectedItem(null);
            cmbToDepartment.setEnabled(false);

        }else{
            cmbFromDepartment.setSelectedIndex(0);
            cmbFromDepartment.setEnabled(true);
            cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
            cmbToDepartment.setEnabled(true);
        }
    }

    /**
     * Checking clears both client fields and disables them. Unchecking only enables them and
     * leaves them empty, so actionOk will insist on both ends being chosen.
     */
    private void actionAllClients(){
        if(cbAllClients.isSelected()){
            cmbFromClient.setPersistentObject(null);
            cmbFromClient.setEnabled(false);
            cmbToClient.setPersistentObject(null);
            cmbToClient.setEnabled(false);

        }else{
            cmbFromClient.setEnabled(true);
            cmbToClient.setEnabled(true);
 
        }
    }

    /**
     * Same handling as the clients: checking clears and disables both batch fields, and unchecking
     * only enables them with no preset batch.
     */
    private void actionAllBatch(){
        if(cbAllBatch.isSelected()){
            cmbFromBatch.setPersistentObject(null);
            cmbFromBatch.setEnabled(false);
            cmbToBatch.setPersistentObject(null);
            cmbToBatch.setEnabled(false);

        }else{
            cmbFromBatch.setEnabled(true);
            cmbToBatch.setEnabled(true);

        }
    }

    /**
     * Unchecking presets 0 and 999999999999, the same bounds actionOk uses for "all", so
     * unchecking without editing selects the same notes.
     */
    private void actionAllNotes(){
        if(cbAllNotes.isSelected()){
            srfFromNote.setText("");
            srfFromNote.setEnabled(false);
            srfToNote.setText("");
            srfToNote.setEnabled(false);

        }else{
            srfFromNote.setEnabled(true);
            srfFromNote.setValue(0L);
            srfToNote.setEnabled(true);
            srfToNote.setValue(999999999999L);

        }
    }

     /**
      * Unchecking presets both dates to today, a one-day range, so actionOk's from-after-to check
      * passes until the user changes a date.
      */
     private void actionAllDates(){
        if(cbAllDates.isSelected()){
            dfFromDate.setDate(null);
            dfFromDate.setEnabled(false);
            dfToDate.setDate(null);
            dfToDate.setEnabled(false);

        }else{
            dfFromDate.setEnabled(true);
            dfFromDate.setDate(new Date(System.currentTimeMillis()));
            dfToDate.setEnabled(true);
            dfToDate.setDate(new Date(System.currentTimeMillis()));
        }
    }


    /**
     * Validates the criteria in a fixed order: customer, departments, clients, year, week,
     * batches, note numbers, delivery dates. The first problem shows an error dialog and returns
     * false, and nothing after it is checked. It returns true only after the report thread has
     * been created and started. For an unchecked range, both ends must be filled, and from may
     * equal to but may not be greater. For example, departments 3 to 3 pass, while 5 to 3 are
     * rejected.
     */
    public boolean actionOk() {
        if (srfCustomer.getSelectedCustomer() == null){
            JOptionPane.showMessageDialog(this,
                    res.getString("Customer_should_be")
                    , res.getString("Error"), JOptionPane.OK_OPTION );
            return false;
        }


        long customerID = srfCustomer.getSelectedCustomer().getID();

        long minDepartment;
        long maxDepartment;

         // Department ranges compare department numbers from getNumber, not the customer ID used
         // elsewhere.
         if(!cbAllDepartments.isSelected() ){

           if (cmbFromDepartment.getSelectedItem() == null){
                JOptionPane.showMessageDialog(this,
                        res.getString("From_department")
                        , res.getString("Error"), JOptionPane.OK_OPTION );
                return false;
            }

           minDepartment = ((Department) cmbFromDepartment.getSelectedItem()).getNumber();

           if (cmbToDepartment.getSelectedItem() == null){
                JOptionPane.showMessageDialog(this,
                        res.getString("To_client_should_be")
                        , res.getString("Error"), JOptionPane.OK_OPTION );
                return false;
           }

           maxDepartment = ((Department) cmbToDepartment.getSelectedItem()).getNumber();


           if (minDepartment > maxDepartment ){
            JOptionPane.showMessageDialog(this,
                    res.getString("To_department_should")
                    , res.getString("Error"), JOptionPane.OK_OPTION );
            return false;
           }

         }else{
           // "All" becomes the widest numeric range, 0 to 999999999999; the same bounds are used
           // for clients, batches and notes.
           minDepartment = 0;
           maxDepartment = 999999999999L;
        }



        long minClient;
        long maxClient;

         if(!cbAllClients.isSelected() ){

           if (cmbFromClient.getPersistentObject() == null){
                JOptionPane.showMessageDialog(this,
                        res.getString("From_client_should_be")
                        , res.getString("Error"), JOptionPane.OK_OPTION );
                return false;
            }

           // Client ranges compare client numbers from getClientNumber.
           minClient = ((Client) cmbFromClient.getPersistentObject()).getClientNumber();

           if (cmbToClient.getPersistentObject() == null){
                JOptionPane.showMessageDialog(this,
                        res.getString("To_client_should_be")
                        , res.getString("Error"), JOptionPane.OK_OPTION );
                return false;
           }

           maxClient = ((Client) cmbToClient.getPersistentObject()).getClientNumber();


           if (minClient > maxClient ){
            JOptionPane.showMessageDialog(this,
                    res.getString("To_client_should_be1")
                    , res.getString("Error"), JOptionPane.OK_OPTION );
            return false;
           }

         }else{
           minClient = 0;
           maxClient = 999999999999L;
        }


        int year;

        // Year and week are required even though the batch range can be "all"; both are always
        // sent to the report.
        if(sfYear.isFilled()){
          year = sfYear.getIntValue();
        }else{
            JOptionPane.showMessageDialog(this,
                  res.getString("Year_should_be_filled")
                  , res.getString("Error"), JOptionPane.OK_OPTION );
            return false;
        }

        int week;

        if(sfWeek.isFilled()){
          week = sfWeek.getIntValue();
        }else{
            JOptionPane.showMessageDialog(this,
                  res.getString("Week_should_be_filled")
                  , res.getString("Error"), JOptionPane.OK_OPTION );
            return false;
        }



        long minBatchnr;
        long maxBatchnr;

        if(!cbAllBatch.isSelected()){
            if(cmbFromBatch.getPersistentObject() == null){
                JOptionPane.showMessageDialog(this,
                        res.getString("From_batch_should_be")
                        , res.getString("Error"), JOptionPane.OK_OPTION );
                return false;
            }

            // Batch ranges compare batch numbers from getBatchNumber.
            minBatchnr = ((Batch) cmbFromBatch.getPersistentObject()).getBatchNumber();

            if(cmbToBatch.getPersistentObject() == null){
                JOptionPane.showMessageDialog(this,
                        res.getString("To_batch_should_be")
                        , res.getString("Error"), JOptionPane.OK_OPTION );
                return false;
            }

            maxBatchnr = ((Batch) cmbToBatch.getPersistentObject()).getBatchNumber();

            if(minBatchnr > maxBatchnr){
                JOptionPane.showMessageDialog(this,
                        res.getString("To_batch_should_be1")
                        , res.getString("Error"), JOptionPane.OK_OPTION );
                return false;
            }



        }else{
            minBatchnr = 0;
            maxBatchnr = 999999999999L;
        }


        long minNote;
        long maxNote;

        if(!cbAllNotes.isSelected()){
            if(!srfFromNote.isFilled()){
                JOptionPane.showMessageDialog(this,
                        res.getString("From_note_number")
                        , res.getString("Error"), JOptionPane.OK_OPTION );
                return false;
            }

            // Note numbers are read as long values from the number fields.
            minNote = srfFromNote.getValue();

            if(!srfToNote.isFilled()){
                JOptionPane.showMessageDialog(this,
                        res.getString("To_note_number_should")
                        , res.getString("Error"), JOptionPane.OK_OPTION );
                return false;
            }

            maxNote = srfToNote.getValue();

            if( minNote > maxNote ){
                JOptionPane.showMessageDialog(this,
                        res.getString("To_note_number_should1")
                        , res.getString("Error"), JOptionPane.OK_OPTION );
                return false;
            }


        }else{
            minNote = 0;
            maxNote = 999999999999L;
        }

        Date minDate;
        Date maxDate;

        if(!cbAllDates.isSelected()){
            if(!dfFromDate.isFilled()){
                JOptionPane.showMessageDialog(this,
                        res.getString("From_delivery_date")
                        , res.getString("Error"), JOptionPane.OK_OPTION );
                return false;
            }

            minDate = dfFromDate.getSQLDate();

            if(!dfToDate.isFilled()){
                JOptionPane.showMessageDialog(this,
                        res.getString("To_delivery_date")
                        , res.getString("Error"), JOptionPane.OK_OPTION );
                return false;
            }

            maxDate = dfToDate.getSQLDate();

            // compareSQLDates returning more than zero means the from date is later than the to
            // date; equal dates are accepted as a one-day range.
            if(ABSUtil.compareSQLDates(minDate, maxDate) > 0 ){
                JOptionPane.showMessageDialog(this,
                        res.getString("To_delivery_date1")
                        , res.getString("Error"), JOptionPane.OK_OPTION );
                return false;
            }

        }else{
            // With all dates selected, no bounds are sent: both dates are passed as null instead
            // of a wide range.
            minDate = null;
            maxDate = null;
        }

        boolean preview = cbPreview.isSelected();


        // Uses the current UI language when its descriptions are translated; otherwise it uses the
        // language of the current business unit's plant.
        Language language = null;
        if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
            language = ABSSettings.getCurrentLanguage();
        } else {
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        }

        try {
            // Reloads the language by its ID through the customer manager. If that fails, the
            // handler is called and the language chosen above is kept.
            language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }



        // Only the language code is handed to the report thread.
        String languageCode = language.getCode();

        try {
            // All criteria are captured as values at the moment OK is pressed, so the background
            // work never reads the dialog's widgets.
            MyThread mt = new MyThread(
                customerID,
                minDepartment,
                maxDepartment,
                minClient,
                maxClient,
                year,
                week,
                minBatchnr,
                maxBatchnr,
                minNote,
                maxNote,
                minDate,
                maxDate,
                preview,
                languageCode
            );

            // start returns at once; the report runs off the calling thread, and the dialog
            // reports success without waiting for it.
            mt.start();

            return true;


        } catch (Exception e) {
            ExceptionHandler.handle(e);

        }

        return false;
    }

    /**
     * Carries one set of report criteria from actionOk to a background run. Each instance holds
     * the values given to its constructor, and run passes them to the report in a single call.
     */
    public static class MyThread extends Thread {
        long customerID;
        long minDepartment;
        long maxDepartment;
        long minClient;
        long maxClient;
        int year;
        int week;
        long minBatchnr;
        long maxBatchnr;
        long minNote;
        long maxNote;
        Date minDate;
        Date maxDate;
        boolean preview;
        String languageCode;


        MyThread(long customerID, long minDepartment, long maxDepartment, long minClient, long maxClient,
                 int year, int week, long minBatcnr, long maxBatchnr, long minNote, long maxNote,
                 Date minDate, Date maxDate, boolean preview, String languageCode) throws RemoteException {

            this.customerID = customerID;
            this.minDepartment = minDepartment;
            this.maxDepartment = maxDepartment;
            this.minClient = minClient;
            this.maxClient = maxClient;
            this.year = year;
            this.week = week;
            this.minBatchnr = minBatcnr;
            this.maxBatchnr = maxBatchnr;
            this.minNote = minNote;
            this.maxNote = maxNote;
            this.minDate = minDate;
            this.maxDate = maxDate;
            this.preview = preview;
            this.languageCode = languageCode;

            // As a daemon thread it does not keep the JVM running if the application exits while a
            // report is still being produced.
            setDaemon(true);

        }

        /**
         * Reads the business unit ID when the thread runs, not when OK was pressed. It passes the
         * stored criteria to printClientDeliveryNoteReportMultiParams. There the language code
         * comes before the preview flag, the reverse of the constructor's order.
         */
        public void run() {
            ArrayList returnData = null;

            try {
                PrintClientDeliveryNoteReport pcdn = new PrintClientDeliveryNoteReport(1);
                pcdn.printClientDeliveryNoteReportMultiParams(
                        ABSSettings.getCurrentBusinessUnit().getID(),
                        this.customerID,
                        this.minDepartment,
                        this.maxDepartment,
                        this.minClient,
                        this.maxClient,
                        this.year,
                        this.week,
                        this.minBatchnr,
                        this.maxBatchnr,
                        this.minNote,
                        this.maxNote,
                        this.minDate,
                        this.maxDate,
                        this.languageCode,
                        this.preview);

            } catch (Exception ex) {
                // Any failure while producing the report goes to ExceptionHandler and ends the
                // thread; actionOk has already returned true by then.
                ExceptionHandler.handle(ex);
            }
        }
    }


    /**
     * Sends the current year and week to both batch search fields, so both ends of the batch range
     * are set to the same year and week; it runs on every change to either spinner.
     */
    private void populateBatch() {
        int year = sfYear.getIntValue();
        int week = sfWeek.getIntValue();
        cmbFromBatch.setYearWeek(year, week);
        cmbToBatch.setYearWeek(year, week);

    }
}
