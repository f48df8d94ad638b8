/*
 * Dialog that collects a customer selection, an invoice date, a year and a period, checks them,
 * and starts an invoice export on the application server's billing manager in a background thread.
 * initializeMainPanel builds the widgets, registers this object as their listener and then calls
 * fillDefaults. propertyChange and itemStateChanged keep the cluster box, the customer range
 * fields and the all-customers box in step with the chosen mode. actionOk validates the input,
 * turns it into either a cluster or a customer-number range, and starts MyThread. MyThread opens a
 * progress dialog, links it to the server call through a callback object, and runs the export.
 */
package obvatia.forms.billing;

import obvatia.bl.customer.Cluster;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.customer.ClusterComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

@SuppressWarnings("serial") 
public class ExportInvoicesToProteusForm extends ABSSelectionDialog
implements PropertyChangeListener, ItemListener, ActionListener
{
    /**
     * Filled in initializeMainPanel; every label, title and error message of the form reads from
     * it.
     */
    ABSResourceBundle res;
    
    private JABSFaddingLabel titleCustomerSelection;
    /**
     * Two options: value 1 selects customers by cluster, value 2 by customer-number range.
     * propertyChange and actionOk branch on these numbers.
     */
    private ABSRBBtnGroup btnGroupSelectCustomersBy;
    private ClusterComboBox cmbCluster;
    private JABSCustomerSearchField srfFromCustomer;
    private JLabel lblToCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbAllCustomers;
    private JLabel lblYear;
    private JLabel lblPeriod;
    private JLabel lblStartWeek;
    private JABSSpinField spYear;
    private JABSSpinField spPeriod;
    private JLabel lblInvoiceDate;
    private JABSDateField dfInvoiceDate;
    private JABSFaddingLabel titleMiscSelections;
    private JLabel lblNotExported;
    private JABSCheckBox cbNotExported;
    
    /**
     * Written by MyThread's constructor and read by its run method and its exception handlers, so
     * it belongs to the export most recently started from this form.
     */
    private JGenerationProgress progressDlg;
    /**
     * Result of the server's module check in initializeMainPanel; false when that check throws.
     */
    private boolean useModuleProteus;
    /**
     * Captured in fillDefaults and used only to derive the default year.
     */
    private Date today;

    public ExportInvoicesToProteusForm(Frame f) throws Exception {
        super(f);
        setTitle("Export Invoices to Proteus");       
    }
    
    /**
     * Puts the form in cluster mode with the all-customers box cleared and the range fields
     * disabled, then picks a default year from the current week. The period spinner is left empty,
     * so the user must choose a period before actionOk will accept the form.
     */
    private void fillDefaults()
    {
        // Reloads the cluster list before the mode is set, so the box offers current clusters.
        cmbCluster.refresh();
       
        btnGroupSelectCustomersBy.setSelectedValue(1);
        cbAllCustomers.setSelected(false);
        srfFromCustomer.setEnabled(false);
        srfToCustomer.setEnabled(false);
        today = new Date(System.currentTimeMillis());

        
        //fill year/period
        int week = ABSUtil.getWeekNumber(today);
        int year = ABSUtil.getYearNumberOfWeek(today);
        // Integer division groups weeks in fours. For example, week 3 gives 1 + 2/4 = 1, so the
        // previous year is preselected, and week 10 gives 1 + 9/4 = 3, so the current year is
        // preselected.
        int period = 1 + (week - 1) / 4;
        if (period == 1)
            spYear.setIntValue(year - 1);
        else
            spYear.setIntValue(year);
        spPeriod.setValue(null);

    }
    
    /**
     * Builds the form in a fixed order: resource bundle, module check, widgets, listeners, layout,
     * defaults. addListeners runs before fillDefaults, so the default mode and checkbox changes
     * reach propertyChange and itemStateChanged if the controls fire events for them.
     */
    public void initializeMainPanel() throws Exception
    {
        res = ABSResourceBundle.getBundle("ExportToProteus_Res");
        useModuleProteus = false;
        try
        {
            // Any failure is reported and counts as the module being absent. This includes a null
            // business unit or plant, since the catch takes every Exception.
            useModuleProteus = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"EXPORTPROTEUS");
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
            useModuleProteus = false;
        }
        
        //select customers
        titleCustomerSelection = new JABSFaddingLabel();
        titleCustomerSelection.setText(res.getString("msgExportInvoice_21"));
        btnGroupSelectCustomersBy = new SelectCustomersByRBBtnGroup().createABSRBBtnGroup();
        cmbCluster = ClusterComboBox.createComboBox();
        cmbCluster.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Both ends of the range are set up with the same search options, so they offer the same
        // customers.
        srfFromCustomer.setFilterForInvoicedOrDefaultBU(true);
        srfFromCustomer.setSearchForDebtor(false);
        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("msgExportInvoice_34"));
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.setFilterForInvoicedOrDefaultBU(true);
        srfToCustomer.setSearchForDebtor(false);
        lblToCustomer.setLabelFor(srfToCustomer);
        cbAllCustomers = new JABSCheckBox(res.getString("msgExportInvoice_22"));
        linkFromToField(srfFromCustomer,srfToCustomer);
        
        //misc
        lblYear = new JLabel();
        lblYear.setText(res.getString("msgExportInvoice_24"));
        spYear = new JABSSpinField();
        // The period spinner allows 13 values, matching the thirteen four-week periods that
        // fillDefaults' formula yields for weeks 1 to 52.
        spYear.setMinMaxValues(1950,2099);
        lblYear.setLabelFor(spYear);
        lblPeriod = new JLabel();
        lblPeriod.setText(res.getString("msgExportInvoice_25"));
        spPeriod = new JABSSpinField();
        spPeriod.setMinMaxValues(1,13);
        lblPeriod.setLabelFor(spPeriod);
        lblInvoiceDate = new JLabel();
        lblInvoiceDate.setText(res.getString("msgExportInvoice_31"));
        dfInvoiceDate = new JABSDateField();
        dfInvoiceDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        
        titleMiscSelections = new JABSFaddingLabel();
        titleMiscSelections.setText(res.getString("msgExportInvoice_26"));
        lblNotExported = new JLabel();
        lblNotExported.setText(res.getString("msgExportInvoice_27"));
        cbNotExported = new JABSCheckBox(res.getString("msgExportInvoice_28"));
        lblNotExported.setLabelFor(cbNotExported);

        addListeners();
        
        // Customer-selection controls are placed under the first title and the date, year, period
        // and not-exported controls under the second.
        mainPanel = new ABSGridBagPanel();
        mainPanel.addFilledComponent(titleCustomerSelection,1,1,8,1,GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(btnGroupSelectCustomersBy.getRBButton(1),2,1,2,1);
        mainPanel.addComponent(cmbCluster,2,3,3,1);
        mainPanel.addComponent(btnGroupSelectCustomersBy.getRBButton(2),3,1,2,1);
        mainPanel.addComponent(srfFromCustomer,3,3,3,1,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,0.5,1.0);
        mainPanel.addComponent(lblToCustomer,3,6,1,1);
        mainPanel.addComponent(srfToCustomer,3,7,1,1,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,0.5,1.0);
        mainPanel.addComponent(cbAllCustomers,3,8,1,1);
        
        //misc
        mainPanel.addFilledComponent(titleMiscSelections,4,1,8,1,GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblInvoiceDate,5,1,1,1);
        mainPanel.addComponent(dfInvoiceDate,5,2,2,1);
        mainPanel.addComponent(lblYear,5,4,1,1);
        mainPanel.addComponent(spYear,5,5,1,1);
        mainPanel.addComponent(lblPeriod,5,6,1,1);
        mainPanel.addComponent(spPeriod,5,7,1,1); 
        mainPanel.addComponent(lblNotExported,6,1,1,1);
        mainPanel.addComponent(cbNotExported,6,2,2,1);
        
        fillDefaults();
    }
    
    /**
     * Defines the two customer-selection options; the values 1 and 2 set here are the values the
     * rest of the form tests. It loads the same bundle into its own field.
     */
    private class SelectCustomersByRBBtnGroup extends ABSRBBtnGroupModel
    {
      ABSResourceBundle res = ABSResourceBundle.getBundle("ExportToProteus_Res");
        SelectCustomersByRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0]=1;
            optionText[0]=res.getString("msgExportInvoice_29");
            optionValues[1]=2;
            optionText[1]=res.getString("msgExportInvoice_30");
        }
    }
    
    /**
     * Switching to mode 1 (cluster) makes the cluster required and clears and disables the
     * customer range. Switching to mode 2 (range) clears the cluster, makes both range fields
     * required and empties them. It also checks the all-customers box, which hands the range
     * fields to itemStateChanged.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        if (evt.getSource()==btnGroupSelectCustomersBy)
        {
            cmbCluster.setEnabled(btnGroupSelectCustomersBy.getSelectedValue()==1);
            cbAllCustomers.setEnabled(btnGroupSelectCustomersBy.getSelectedValue()==2);
            srfFromCustomer.setEnabled(btnGroupSelectCustomersBy.getSelectedValue()==2);
            srfToCustomer.setEnabled(btnGroupSelectCustomersBy.getSelectedValue()==2);
            if (btnGroupSelectCustomersBy.getSelectedValue()==1)
            {
                cbAllCustomers.setSelected(false);
                cmbCluster.setNotNull(true);
                cmbCluster.setSelectedItem(null);
                srfFromCustomer.setNotNull(false);
                srfFromCustomer.setEnabled(false);
                srfFromCustomer.setPersistentObject(null);
                srfToCustomer.setNotNull(false);
                srfToCustomer.setEnabled(false);
                srfToCustomer.setPersistentObject(null);
            }
            else
            {
                cbAllCustomers.setSelected(true);
                cmbCluster.setNotNull(false);
                cmbCluster.setSelectedItem(null);
                srfFromCustomer.setNotNull(true);
                srfFromCustomer.setPersistentObject(null);
                srfToCustomer.setNotNull(true);
                srfToCustomer.setPersistentObject(null);
            }
        }
    }
    
    /**
     * Only the all-customers box is handled; item events from the cluster box are ignored here.
     * Checking the box empties, disables and un-requires both range fields. Unchecking re-enables
     * them as required fields; they stay empty, because checking had cleared them.
     */
    public void itemStateChanged(ItemEvent e)
    {
        if (e.getSource()==cbAllCustomers)
        {
            if (e.getStateChange() == ItemEvent.SELECTED) 
            {
                srfFromCustomer.setEnabled(false);
                srfFromCustomer.setPersistentObject(null);
                srfFromCustomer.setNotNull(false);
                srfToCustomer.setEnabled(false);
                srfToCustomer.setPersistentObject(null);
                srfToCustomer.setNotNull(false);
            }
            else
            {
                srfFromCustomer.setEnabled(true);
                srfFromCustomer.setNotNull(true);
                srfToCustomer.setEnabled(true);
                srfToCustomer.setNotNull(true);
            }
        }
    }
    
    /**
     * Must register the same listeners that removeListeners takes off, so the two stay symmetric.
     */
    protected void addListeners()
    {
        btnGroupSelectCustomersBy.addPropertyChangeListener(this);
        cmbCluster.addItemListener(this);
        srfFromCustomer.addActionListener(this);
        srfToCustomer.addActionListener(this);
        cbAllCustomers.addItemListener(this);
    }
    
    protected void removeListeners()
    {
        btnGroupSelectCustomersBy.removePropertyChangeListener(this);
        cmbCluster.removeItemListener(this);
        srfFromCustomer.removeActionListener(this);
        srfToCustomer.removeActionListener(this);
        cbAllCustomers.removeItemListener(this);
    }
    
    /**
     * Shows an error and returns false at the first failed check. The checks run in this order:
     * cluster in mode 1, both range ends in mode 2 unless all customers is checked, invoice date,
     * period. Only after every check passes does it detach the listeners and start the export
     * thread.
     */
    public boolean actionOk()
    {
        if (btnGroupSelectCustomersBy.getSelectedValue()==1)
        {
            if (cmbCluster.getSelectedItem()==null)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgExportInvoice_36"),
                res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        if (btnGroupSelectCustomersBy.getSelectedValue()==2)
        {
            if (!cbAllCustomers.isSelected())
            {
                if (srfFromCustomer.getSelectedCustomer()==null)
                {
                    JOptionPane.showMessageDialog(this,res.getString("msgExportInvoice_37"),
                    res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                if (srfToCustomer.getSelectedCustomer()==null)
                {
                    JOptionPane.showMessageDialog(this,res.getString("msgExportInvoice_38"),
                    res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }
        if (dfInvoiceDate.getDate()==null)
        {
            JOptionPane.showMessageDialog(this,res.getString("msgExportInvoice_39"),
            res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (spPeriod.getValue()==null)
        {
            JOptionPane.showMessageDialog(this,res.getString("msgExportInvoice_25"),
            res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
            return false;
        }
        removeListeners();
       
        long minCustomerNo = 0;
        long maxCustomerNo = 0;
        // When a cluster is chosen, the customer range stays 0 to 0. The range is computed only
        // when no cluster is selected, which is the case in mode 2.
        Cluster cluster = (Cluster)cmbCluster.getSelectedItem();
        if (cluster==null)
        {
            if (cbAllCustomers.isSelected())
            {
                minCustomerNo = 0;
                // All customers is sent as the widest range, 0 to 999999999.
                maxCustomerNo = 999999999;
            }
            else
            {
                // isFilled guards each end, although validation above already required both when
                // all customers is unchecked.
                if (srfFromCustomer.isFilled()) minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
                if (srfToCustomer.isFilled()) maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
            }
        }
        // Year and period are read as they stand; the period was checked above to be filled.
        int year = 0, period = 0;
        Date invoiceDate = null;
        
        year = spYear.getIntValue();
        period = spPeriod.getIntValue();
        invoiceDate = dfInvoiceDate.getSQLDate();


        try
        {
            // The MyThread constructor opens the progress dialog on the calling thread before
            // start. If the constructor throws, the exception is reported and actionOk returns
            // false.
            new MyThread(cluster,minCustomerNo,maxCustomerNo,year,period,invoiceDate,cbNotExported.isSelected()).start();
            return true;
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
            return false;
        }
    }
    
    /**
     * Holds a copy of the validated selection for use off the UI thread. Its constructor sets up
     * the progress dialog and the callback link before the thread starts.
     */
    private class MyThread extends Thread
    {
        Cluster cluster;
        long minCustomerNr;
        long maxCustomerNr;
        int year;
        int period;
        Date invoiceDate;
        boolean onlyNotExported;
        
        MyThread(Cluster cluster, long minCustomerNr,long maxCustomerNr,
        int year,int period,Date invoiceDate,boolean onlyNotExported) throws RemoteException
        {
            // A daemon thread does not keep the JVM alive if the application exits during an
            // export.
            setDaemon(true);
            this.cluster = cluster;
            this.minCustomerNr = minCustomerNr;
            this.maxCustomerNr = maxCustomerNr;
            this.year = year;
            this.period = period;
            this.invoiceDate = invoiceDate;
            this.onlyNotExported = onlyNotExported;
            progressDlg = new JGenerationProgress(res.getString("msgExportInvoice_32"),false,true,true);
            progressDlg.setSize(800, 400);
            progressDlg.setVisible(true);
            // The callback object is named after this thread's hash code. CallbackThread is
            // started with both the dialog and the callback object, and run passes the same object
            // to the server.
            CallbackObject callbackObj = new CallbackObject("" + hashCode());
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(
                progressDlg, callbackObj);
            callbackThread.start();
        }
        
        public void processFinished()
        {
        }
        
        public void processStarted()
        {
        }
        
        public void run()
        {
            try
            {
                // Blocks this thread until the remote export returns; the invoice date is sent as
                // a long produced by ABSUtil.fromDateToLong.
                ProxyAppServer.getInstance().getBillingMgr().exportInvoicesToProteus(progressDlg.getCallbackObject(),
                      cluster,minCustomerNr,maxCustomerNr,year,period,
                      ABSUtil.fromDateToLong(invoiceDate),onlyNotExported);
            }
            catch(ProcessCancelledException pce)
            {
                // On cancellation the dialog is asked to end its process; if that throws, it is
                // disposed instead.
                try
                {
                    progressDlg.endProcess(); 
                }
                catch(Exception e)
                {
                    progressDlg.dispose();
                }   
            }
            catch(Exception ex)
            {
                // Any other failure closes the progress dialog and then shows the error with an
                // export-specific message.
                progressDlg.dispose();
                ExceptionHandler.handleWithDialog(ex,res.getString("msgExportInvoice_33"));
            }
        }
    }
}
