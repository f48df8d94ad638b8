/*
 * Closes one or more batches for a year and week. initializeMainPanel builds the form rows, the
 * constructor fills year, week and batch number, and actionOk checks an optional delivery date
 * before starting MyThread. MyThread opens a progress dialog tied to a callback object and runs
 * the server's closeBatch on its own thread. When the progress dialog reports completion, MyThread
 * notifies the caller's listener and, if requested, prints the residential delivery notes of each
 * batch. Server settings and a plant module, read once while the panel is built, decide which
 * optional rows appear.
 */
package obvatia.forms.pwb;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.pwb.Batch;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class CloseBatchDialog extends ABSSelectionDialog {

    /**
     * Assigned in initializeMainPanel, not at declaration; transient keeps it out of
     * serialization.
     */
    transient ABSResourceBundle res;

    JLabel lblYearWeek;
    JABSRedisplayField txtWeek;
    JABSRedisplayField txtYear;

    JLabel lblBatchNumber;
    JABSRedisplayField txtBatchNumber;

    JABSFaddingLabel titleClose;

    JLabel lblEmployee;
    JABSEmployeeSearchField srfEmployee;
    
    JABSCheckBox cbExtraHandling;
    
    int year;
    int week;
    /**
     * Batches to close. Elements are cast to Batch, and a list with exactly one element turns on
     * the per-customer date logic in checkDelDate and computeDefaultForDelDate.
     */
    ArrayList objects;
    /**
     * Optional caller listener, may be null. It is added to the progress dialog and is also called
     * from MyThread.processFinished.
     */
    transient ABSProcessListener progressListener;

    boolean reqEmployee;

    boolean changeDelDate;
    /**
     * Raw CHANGEDELIVERYDATE value: 1 or more shows the date row, and 2 or 3 relax the past-date
     * limit for sysadmins in checkDelDate.
     */
    int ssCHANGEDELIVERYDATE;
    JABSCheckBox cbSpecificDelDate;
    private JABSDateField dfSpecificDelDate;
    /**
     * Date accepted by checkDelDate, or null when no specific date was requested; handed to
     * MyThread.
     */
    private java.sql.Date specificDelDate;
    
    /**
     * Stays false if the module lookup throws, which leaves cbGenerateRDN null.
     */
    private boolean hasRESIDENTDELNOTE;
    JABSCheckBox cbGenerateRDN;
    
    /**
     * Uses the main frame with no listener, year and week 0 and no batches, so init leaves the
     * batch number field empty.
     */
    public CloseBatchDialog() {
        this(MainFrame.getInstance(), null, 0, 0, null);
    }

    public CloseBatchDialog(Frame f, ABSProcessListener progressListener, int year, int week, ArrayList objects) {
        super(f);
        // res and the text fields are only assigned in initializeMainPanel, so that method must
        // already have run by the time this line executes.
        this.setTitle(res.getString("Close_Batch"));
        this.year = year;
        this.week = week;
        this.objects = objects;
        this.progressListener = progressListener;
        init();
        pack();
    }

    /**
     * With more than one batch a resource text replaces the number; with exactly one, that batch's
     * number is shown.
     */
    private void init() {
        txtYear.setText(year + "");
        txtWeek.setText(week + "");
        if (objects != null) {
            if (objects.size() > 1) {
                txtBatchNumber.setText(res.getString(" txtBatchNumber_Text"));
            } else {
                txtBatchNumber.setText(((Batch) objects.get(0)).getBatchNumber() + "");
            }
        }
    }

    public void initializeMainPanel() throws Exception {
        res = ABSResourceBundle.getBundle("Batch_Res");

        this.lblYearWeek = new JLabel();
        lblYearWeek.setText(res.getString("lblYearWeek_Text"));
        this.txtYear = new JABSRedisplayField();
        txtYear.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        this.txtWeek = new JABSRedisplayField();
        txtWeek.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        this.lblBatchNumber = new JLabel();
        lblBatchNumber.setText(res.getString("lblBatchNumber_Text"));
        this.txtBatchNumber = new JABSRedisplayField();
        txtBatchNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        titleClose = new JABSFaddingLabel();
        titleClose.setText(res.getString("titleClose_Text"));
        lblEmployee = new JLabel();
        lblEmployee.setText(res.getString("lblEmployee_Text"));
        srfEmployee = new JABSEmployeeSearchField("Batch");
        srfEmployee.setNotNull(true);
        srfEmployee.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfEmployee.setFilterForActivePlantAndDialog(true);
        lblEmployee.setLabelFor(srfEmployee);
        cbExtraHandling=new JABSCheckBox();                                      
        cbExtraHandling.setText(res.getString("cbExtraHandling_Text"));   
        cbExtraHandling.setSelected(false);
        // Row counter: rows 1 to 3 are fixed, and each optional row takes the next free row. For
        // example, with no employee row the date row is row 4 and the note checkbox row 5.
        int index = 1;
        mainPanel = new ABSGridBagPanel();
        mainPanel.addComponent(lblYearWeek, index, 1);
        mainPanel.addComponent(txtYear, index, 2);
        mainPanel.addComponent(txtWeek, index++, 3);
        mainPanel.addComponent(lblBatchNumber, index, 1);
        mainPanel.addComponent(txtBatchNumber, index++, 2, 2, 1);
        mainPanel.addFilledComponent(titleClose, index++, 1, 4, 1, 2);
        // Any positive setting adds the employee row. Without it, srfEmployee still exists and
        // actionOk still reads it, so the employee stays -1.
        reqEmployee = ProxyAppServer.getInstance().getIntegerSettingValue("RECORDEMPLCLIENTDELNOTE") > 0;
        if (reqEmployee) {
            mainPanel.addComponent(lblEmployee, index, 1);
            mainPanel.addComponent(srfEmployee, index++, 2, 2, 1);
        }
        ssCHANGEDELIVERYDATE = ProxyAppServer.getInstance().getIntegerSettingValue("CHANGEDELIVERYDATE");
        changeDelDate = ssCHANGEDELIVERYDATE >= 1;
        if (changeDelDate) {
            dfSpecificDelDate = new JABSDateField();
            // The date field stays disabled and empty until the checkbox is ticked. Ticking fills
            // it from computeDefaultForDelDate, and unticking clears it again.
            dfSpecificDelDate.setEnabled(false);
            dfSpecificDelDate.setNotNull(true);
            dfSpecificDelDate.clearField();
            cbSpecificDelDate = new JABSCheckBox();
            cbSpecificDelDate.setText(res.getString("cbSpecificDelDate_Text"));
            cbSpecificDelDate.setSelected(false);
            cbSpecificDelDate.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (cbSpecificDelDate.isSelected()) {
                        dfSpecificDelDate.setEnabled(true);
                        dfSpecificDelDate.setDate(computeDefaultForDelDate());
                    } else {
                        dfSpecificDelDate.clearField();
                        dfSpecificDelDate.setEnabled(false);
                    }
                }
            });
            mainPanel.addComponent(cbSpecificDelDate, index, 2);
            mainPanel.addComponent(dfSpecificDelDate, index++, 3);
        }
        try {
            hasRESIDENTDELNOTE=ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"RESIDENTDELNOTE");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        if (hasRESIDENTDELNOTE) {
            cbGenerateRDN = new JABSCheckBox();
            cbGenerateRDN.setText(res.getString("cbGenerateRDN_Text"));   
            // Ticked by default, so notes are printed after closing unless the user opts out.
            cbGenerateRDN.setSelected(true);        
            mainPanel.addComponent(cbGenerateRDN, index++, 2);
        }
    }

    /**
     * Returns true and clears specificDelDate when no specific date is wanted. Otherwise it
     * returns true only after the date passes every check, and then stores it.
     */
    private boolean checkDelDate() {
        if (changeDelDate) {
            if (cbSpecificDelDate.isSelected()) {
                java.util.Date sysdate = new java.util.Date(System.currentTimeMillis());
                try {
                    SysUserProfile currentUser = (SysUserProfile) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class);
                    java.sql.Date dateDel = dfSpecificDelDate.getSQLDate();
                    if (dateDel == null) {
                        JOptionPane.showMessageDialog(this, res.getString("Delivery_Date3"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    // For setting 2 or 3, a sysadmin may go back up to 42 days: on day 50 of a
                    // year the earliest allowed date is day 8. Everyone else needs a date not
                    // earlier than now, as ABSUtil.compareSQLDates compares them.
                    if (((ssCHANGEDELIVERYDATE == 3) || (ssCHANGEDELIVERYDATE == 2)) && currentUser.isSysadmin()) {
                        if (ABSUtil.compareSQLDates(dateDel, ABSUtil.getDatePlusDays(new java.sql.Date(sysdate.getTime()), -42)) < 0) {
                            JOptionPane.showMessageDialog(this, res.getString("Delivery_Date6"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                    } else {
                        if (ABSUtil.compareSQLDates(dateDel, sysdate) < 0) {
                            JOptionPane.showMessageDialog(this, res.getString("Delivery_Date"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                    }

                    // Only for exactly one batch with a customer: the customer's delivery days are
                    // loaded onto it. A date that is not one of those days needs Yes (option 0) in
                    // the warning dialog to go on.
                    if ((objects != null) && (objects.size() == 1) && (((Batch) objects.get(0)).getCustomer() != null)) {
                        Customer cust = ((Batch) objects.get(0)).getCustomer();
                        cust.setPwbDeliveryDays(ProxyAppServer.getInstance().getCustomerMgr().getDeliveryDaysPerCustomer(cust.getID(), 5));
                        if (!cust.isDeliveredPWBOnDate(dateDel)) {
                            if (0 != JOptionPane.showConfirmDialog(this, res.getString("msgNotResidentialDay") + "\n" + res.getString("msgContinue"), res.getString("msgWarning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)) {
                                return false;
                            }
                        }
                    }
                    specificDelDate = dateDel;
                    return true;
                } catch (Exception ex) {
                    ExceptionHandler.handleWithDialog(ex, res.getString("Delivery_Date_Err"));
                    return false;
                }
            }
        }
        specificDelDate = null;
        return true;
    }

    /**
     * A single batch with a customer takes its default from ChangeDelDateDialog. Any other case,
     * including no batches, gets the current time.
     */
    private java.sql.Date computeDefaultForDelDate() {
        if ((objects != null) && (objects.size() == 1) && (((Batch) objects.get(0)).getCustomer() != null)) {
            return ChangeDelDateDialog.computeDefaultForDelDate((Batch) objects.get(0));
        } else {
            return new java.sql.Date(System.currentTimeMillis());
        }
    }

    /**
     * Returns false only when the date check fails. Once the worker has started, or its start
     * failed and was reported, it returns true.
     */
    public boolean actionOk() {
        if (!checkDelDate()) {
            return false;
        }
        long employee_id = -1;
        if (srfEmployee.getSelectedEmployee() != null) {
            employee_id = srfEmployee.getSelectedEmployee().getID();
        }
        try {
            // cbGenerateRDN exists only when the module is present, so the ternary passes false
            // instead of reading a null checkbox.
            new MyThread(cbExtraHandling.isSelected(), specificDelDate, employee_id, hasRESIDENTDELNOTE ? cbGenerateRDN.isSelected() : false, objects).start();
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("Error1"));
        }
        return true;
    }

    /**
     * Worker that closes the batches on its own thread and listens to its own progress dialog for
     * completion.
     */
    private class MyThread extends Thread implements ABSProcessListener {

        ABSResourceBundle res = ABSResourceBundle.getBundle("Batch_Res");
        JGenerationProgress progressDlg;
        boolean extraHandling;
        long employee_id;
        java.sql.Date spDelDate;
        boolean generateRDN;
        ArrayList<Batch> batches;

        /**
         * Runs on the caller's thread before start(). It shows the progress dialog and registers
         * this worker and the outer listener on it. It then starts a CallbackThread that feeds the
         * dialog from a callback object named after this worker's hash code; run passes that
         * object to the server.
         */
        MyThread(boolean extraHandling, Date specificDelDate, long employee_id, boolean generateRDN,ArrayList<Batch> batches) throws RemoteException {
            this.extraHandling = extraHandling;
            this.spDelDate = specificDelDate;
            this.employee_id = employee_id;
            this.generateRDN=generateRDN;
            this.batches=batches;
            progressDlg = new JGenerationProgress(res.getString("Close_Batch"), true, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(this);
            if (progressListener != null) {
                progressDlg.addABSProcessListener(progressListener);
            }
            CallbackObject callbackObj = new CallbackObject(this.hashCode() + "");
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }

        /**
         * Notifies the outer listener first, then prints notes only when generation was requested.
         */
        public void processFinished() {
            if (progressListener != null) {
                progressListener.processFinished();
            }
            if(generateRDN){
                printRDNs();
            }
        }

        public void processStarted() {
        }

        /**
         * A ProcessCancelledException ends the thread silently; any other failure is shown in a
         * dialog.
         */
        public void run() {
            try {
                ProxyAppServer.getInstance().getPWBMgr().closeBatch(progressDlg.getCallbackObject(), batches, 
                        employee_id, extraHandling, ABSUtil.fromDateToLong(spDelDate), generateRDN);
            } catch (ProcessCancelledException e) {
//ignore
            } catch (Exception ex) {
                ExceptionHandler.handleWithDialog(ex, res.getString("Error1"));
            }
        }

         /**
          * Uses the current language if it translates descriptions, else the plant's language,
          * reloaded by ID. Each batch with notes gets its own DeliveryNote.rpt print job. Because
          * the try wraps the whole loop, any exception stops it and later batches go unprinted.
          */
         public void printRDNs(){
            ArrayList<PackingNote> rdns=null;
            Language language = null;
                        
            try {
                if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
                    language = ABSSettings.getCurrentLanguage();
                } else {
                    language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
                } 
                language = (Language) ProxyAppServer.getInstance().getCustomerMgr()
                    .genericLoad(language.getID(), Language.class);
                for (Iterator it = batches.iterator(); it.hasNext();) {
                    Batch iterBatch = (Batch) it.next();
                    rdns = ProxyAppServer.getInstance().getPWBMgr().getResidentialDeliveryNotesForBatch(iterBatch.getID(),-1);
                    // An empty result for a batch skips only that batch; the following batches
                    // are still printed.
                    if (rdns==null || rdns.size()==0)
                        continue;
                    ReportEngineNew ren = new ReportEngineNew("DeliveryNote.rpt");
                    ren.setParameter("{?REPRINT}", String.valueOf(false));
                    ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(false));
                    ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
                    ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();
                    ReportParam rp = null;
                    for (PackingNote note: rdns) {
                        // One report parameter per note number, tagged with the chosen language
                        // code.
                        rp=new ReportParam(note.getNoteNumber(),1,language.getCode());
                        parameters.add(rp);
                    }                        
                    // The server stores the parameter list and returns a run ID, and the report
                    // receives that ID instead of the note numbers.
                    long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr()
                                        .createReportParams(parameters);
                    ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
                    PrintingEngineManager.getInstance().doPrintConfigured(ren,null,
                            0, "Batch", true, 0, ABSSettings.getWorkstationSettings());
                }
            } catch (Exception e) {
                ExceptionHandler.handleWithDialog(e,"");
            }
        }
    }
}
