/*
 * Builds a dialog that collects a date range and optional customer, product, cluster and
 * invoice-frequency ranges, then asks the application server's customer manager to run a CPL
 * renewal with them. initializeMainPanel creates the widgets, wires listeners that keep the ranges
 * consistent, lays them out and calls fillDefaults last. Changing the invoice frequency refilters
 * the cluster lists and customer fields and recomputes the end date through setEndDate. Choosing a
 * from customer decides whether a product range may be picked. actionOk validates the inputs,
 * turns checked "All" boxes into wide bounds and hands everything to MyThread, which makes the
 * server call off the calling thread while a progress view is tied to a callback object.
 */
package obvatia.forms.customer;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.billing.InvoiceFrequencyComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class CPLRenewalForm extends ABSSelectionDialog
{
    /**
     * Every label, title and message here is read from this bundle; this class assigns it only in
     * initializeMainPanel, so it must be loaded before any lookup, including the constructor's
     * setTitle.
     */
    ABSResourceBundle res;
    
    private JABSFaddingLabel lblActionSelection;

    private JLabel lblFromDate;
    private JABSDateField dfFromDate;    
    private JLabel lblToDate;
    private JABSDateField dfToDate;

    private JLabel lblFromCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JLabel lblToCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbAllCustomers;
    private JABSCheckBox cbTest;
    
    //For search-fields:
    Customer minCustomer;
    Customer maxCustomer;
    
    private JLabel lblFromProduct;
    private JLabel lblToProduct;
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;        
    private JABSCheckBox cbAllProducts;
    
    private JLabel lblFromCluster;
    private JLabel lblToCluster;
    private ClusterComboBox cmbFromCluster;
    private ClusterComboBox cmbToCluster;
    private JABSCheckBox cbAllClusters;
    
    private JABSCheckBox cbFrequency;
    private InvoiceFrequencyComboBox cmbInvoiceFrequency;
    
    /**
     * setTitle reads res, so this relies on res being loaded by the time super(f) returns.
     */
    public CPLRenewalForm(Frame f) throws Exception
    {        
        super(f);
        
        setTitle(res.getString("titleRenewal"));        
    }
           
    /**
     * Puts every widget into its starting state; it touches all components, so it can only run
     * after initializeMainPanel has created them.
     */
    private void fillDefaults()
    {             
        cbAllClusters.setSelected(true);
        
        // From date is the date ABSUtil builds from the current year with month 0 and day 1; the
        // to date is today, giving a range that starts at the year's beginning and ends now.
        dfFromDate.setDate(ABSUtil.getDateFromYearMonthDay(ABSUtil.getYearNumber(new java.sql.Date(System.currentTimeMillis())), 0, 1));
        dfToDate.setDate(new java.sql.Date(System.currentTimeMillis()));
        
        // A server failure here is only reported through ExceptionHandler; the remaining defaults
        // below are still applied and minCustomer and maxCustomer stay null.
        try
        {
            minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(true, false,
                    ABSSettings.getCurrentBusinessUnit().getID(), false, null);
            maxCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(true, false,
                    ABSSettings.getCurrentBusinessUnit().getID(), false, null);

            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
        }
        catch(Exception e)
        {
            ExceptionHandler.handle(e);
        }
        
        // All three "All" boxes start checked, so the matching from/to fields are disabled and
        // emptied through their helpers to agree with them.
        cbAllCustomers.setSelected(true);
        cbAllProducts.setSelected(true);
        
        setProductSelectionEnabled(false);
        setCustomerSelectionEnabled(false);
        
        cbAllClusters.setSelected(true);
        
        // No frequency filter by default, so its combo is disabled; the test-run box starts
        // checked.
        cbFrequency.setSelected(false);
        cmbInvoiceFrequency.setEnabled(false);
        cbTest.setSelected(true);
        
        // The cluster combos are disabled directly rather than through setClusterSelectionEnabled,
        // so their contents are not cleared.
        cmbFromCluster.setEnabled(false);
        cmbToCluster.setEnabled(false);
    }
    
    /**
     * Clears both customer fields whether enabling or disabling, so flipping the "All" box either
     * way forces a fresh choice of range.
     */
    private void setCustomerSelectionEnabled(boolean enabled)
    {
        srfFromCustomer.setEnabled(enabled);
        srfToCustomer.setEnabled(enabled);
        
        srfFromCustomer.setPersistentObject(null);
        srfToCustomer.setPersistentObject(null);
    }
    
    /**
     * Unlike the customer helper, contents are cleared only when disabling; enabling leaves the
     * combos as they are.
     */
    private void setClusterSelectionEnabled(boolean enabled){
        if (!enabled){
            cmbFromCluster.clearField();
            cmbToCluster.clearField();
        }
        cmbFromCluster.setEnabled(enabled);
        cmbToCluster.setEnabled(enabled);
    }
    
    /**
     * Builds and wires all widgets, places them on mainPanel, then applies defaults. Listeners may
     * name widgets created further down because they run only after this method has finished.
     */
    public void initializeMainPanel() throws Exception    
    {
        res = ABSResourceBundle.getBundle("CPLRenewal_Res");
        
        //Billing frequency
        cbFrequency = new JABSCheckBox();
        cbFrequency.setText(res.getString("lblInvFrequency"));        
        // Toggling the frequency box enables its combo and resets the from date: when checked it
        // goes back to the first date of the current year, when unchecked it stays empty, so
        // actionOk refuses until a from date is typed.
        cbFrequency.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {         
                cmbInvoiceFrequency.setEnabled(cbFrequency.isSelected());
                dfFromDate.clearField();
                if (cbFrequency.isSelected())
                    dfFromDate.setDate(ABSUtil.getDateFromYearMonthDay(ABSUtil.getYearNumber(
                            new java.sql.Date(System.currentTimeMillis())), 0, 1));
                
            }
        });
        
        cmbInvoiceFrequency = InvoiceFrequencyComboBox.createComboBox();
        // Loaded before its listener is attached, so this initial fill does not trigger the
        // refiltering below.
        cmbInvoiceFrequency.refresh(ABSSettings.getCurrentBusinessUnit(), 1,false);
        // A frequency choice drives the end date, the cluster lists and the customer filters;
        // customers are cleared each time because a chosen one may not match the new filter.
        cmbInvoiceFrequency.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {       
                setEndDate();
                
                // With a frequency selected, both cluster lists are reloaded for that frequency's
                // ID and both customer fields are limited to it.
                if (cmbInvoiceFrequency.getSelectedItem() != null)
                {
                    cmbFromCluster.refresh(((InvoiceFrequency) cmbInvoiceFrequency.getSelectedItem()).getID());
                    cmbToCluster.refresh(((InvoiceFrequency) cmbInvoiceFrequency.getSelectedItem()).getID());

                    srfFromCustomer.clearField();
                    srfFromCustomer.setFilterForInvoiceFrequency(((InvoiceFrequency) cmbInvoiceFrequency.getSelectedItem()).getID());
                    srfToCustomer.clearField();
                    srfToCustomer.setFilterForInvoiceFrequency(((InvoiceFrequency) cmbInvoiceFrequency.getSelectedItem()).getID());
                }
                else
                {
                    // No frequency: reload the unfiltered cluster lists, put the from combo on the
                    // first entry and the to combo on the last so the widest range is preselected,
                    // and set the customer filter to -1L.
                    cmbFromCluster.refresh();
                    cmbToCluster.refresh();
                    
                    cmbFromCluster.setSelectedIndex(0);
                    cmbToCluster.setSelectedIndex(cmbToCluster.getModel().getSize()-1);
                    
                    srfToCustomer.clearField();
                    srfFromCustomer.clearField();
                    
                    srfFromCustomer.setFilterForInvoiceFrequency(-1L);
                    srfToCustomer.setFilterForInvoiceFrequency(-1L);
                }
            }
        });        
        cmbInvoiceFrequency.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        //Cluster
        lblFromCluster = new JLabel();
        lblFromCluster.setText(res.getString("lblFromCluster_Text"));
        cmbFromCluster = ClusterComboBox.createComboBox();
        cmbFromCluster.refresh();
        cmbFromCluster.setNotNull(true);
        cmbFromCluster.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        lblToCluster = new JLabel();
        lblToCluster.setText(res.getString("lblTo"));
        cmbToCluster = ClusterComboBox.createComboBox();
        cmbToCluster.refresh();
        cmbToCluster.setNotNull(true);
        cmbToCluster.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        linkFromToField(cmbFromCluster,cmbToCluster);
        
        cbAllClusters = new JABSCheckBox();
        cbAllClusters.setText(res.getString("lblAll"));        
        // Checking "All" disables and clears the cluster combos; unchecking re-enables them.
        cbAllClusters.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {                
                setClusterSelectionEnabled(!cbAllClusters.isSelected());
            }
        });        
        
        //Date
        lblFromDate = new JLabel();
	lblFromDate.setText(res.getString("lblFromDate"));
	dfFromDate = new JABSDateField();
        // Editing the from date recomputes the to date whenever a frequency is selected.
        dfFromDate.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {                
                setEndDate();
            }
        });
        
	lblToDate = new JLabel();
	lblToDate.setText(res.getString("lblTo"));
	dfToDate = new JABSDateField();
        
        //Customer
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCust"));
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setFilterForProcessedBU(true);
        srfFromCustomer.setFilterForActive(false);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);                
        // If the to field still holds the very maxCustomer object (compared by reference) and a
        // from customer other than minCustomer is picked, the to field is set to that same
        // customer, narrowing the range to one customer. Product availability is then rechecked.
        srfFromCustomer.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if ( (srfFromCustomer.getSelectedCustomer() != null) && 
                     (srfToCustomer.getSelectedCustomer() != null)       && 
                     (!srfFromCustomer.getSelectedCustomer().equals(minCustomer)) && 
                     (srfToCustomer.getSelectedCustomer() == maxCustomer) )
                {
                    srfToCustomer.setPersistentObject(srfFromCustomer.getSelectedCustomer());
                }
                checkCustomerSelection();
            }
        });

        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblTo"));
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setFilterForProcessedBU(true);
        srfToCustomer.setFilterForActive(false);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Only the product availability follows a to-customer change; the to choice is never
        // copied back.
        srfToCustomer.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {                
                checkCustomerSelection();
            }
        });
        
        cbAllCustomers = new JABSCheckBox();
	cbAllCustomers.setText(res.getString("lblAll"));        
        // Checking "All" disables both customer fields and empties them.
        cbAllCustomers.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {                
                setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
            }
        });
        
        linkFromToField(srfFromCustomer, srfToCustomer);
        //Product
        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct"));
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setFilterForActive(false);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromProduct.setAllowedTypesOfMerchandize(1, 3, 2);
        
        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("lblTo"));
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setFilterForActive(false);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);        
        srfToProduct.setNotNull(true);
        srfToProduct.setAllowedTypesOfMerchandize(1, 3, 2);
        
        linkFromToField(srfFromProduct, srfToProduct);
        
        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("lblAll"));        
        // Unchecking "All" enables the product fields, filtered by the from customer when one is
        // set.
        cbAllProducts.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {      
                setProductSelectionEnabled(!cbAllProducts.isSelected());
            }
        });
        
       
        //Run test
        cbTest = new JABSCheckBox();
	cbTest.setText(res.getString("lblTestRun"));
        
        lblActionSelection = new JABSFaddingLabel();
	lblActionSelection.setText(res.getString("lblMiscellaneous"));
        
        // Each group shares its first grid number: frequency, clusters, customers, dates,
        // products, then the heading label and the test-run box.
        mainPanel = new ABSGridBagPanel();

        mainPanel.addComponent(cbFrequency,1,1);
        mainPanel.addComponent(cmbInvoiceFrequency,1,2);
        
        mainPanel.addComponent(lblFromCluster,2,1);
        mainPanel.addComponent(cmbFromCluster,2,2,2,1);
	mainPanel.addComponent(lblToCluster,2,4);
	mainPanel.addComponent(cmbToCluster,2,5,2,1);
        mainPanel.addComponent(cbAllClusters,2,7);
        
        mainPanel.addComponent(lblFromCustomer,3,1);
        mainPanel.addComponent(srfFromCustomer,3,2,2,1);
	mainPanel.addComponent(lblToCustomer,3,4);
	mainPanel.addComponent(srfToCustomer,3,5,2,1);
        mainPanel.addComponent(cbAllCustomers,3,7);
                
        mainPanel.addComponent(lblFromDate,4,1);
        mainPanel.addComponent(dfFromDate,4,2,1,1);
	mainPanel.addComponent(lblToDate,4,4);
	mainPanel.addComponent(dfToDate,4,5,1,1);
        
        mainPanel.addComponent(lblFromProduct,5,1);
        mainPanel.addComponent(srfFromProduct,5,2,2,1);
	mainPanel.addComponent(lblToProduct,5,4);
	mainPanel.addComponent(srfToProduct,5,5,2,1);
        mainPanel.addComponent(cbAllProducts,5,7);
        
        mainPanel.addFilledComponent(lblActionSelection,6,1,7,1, 2);
        mainPanel.addComponent(cbTest,7,2);
        
        // Called last because it sets values on every widget built above.
        fillDefaults();		
    }
    
    /**
     * Both branches reset products to "All" and disable the product fields; they differ only in
     * whether the "All" box can be unchecked, which is allowed only while a from customer is
     * selected, since enabling products filters them by that customer.
     */
    public void checkCustomerSelection()
    {
        if (srfFromCustomer.getSelectedCustomer() != null)
        {
            cbAllProducts.setSelected(true);
            cbAllProducts.setEnabled(true);
            setProductSelectionEnabled(false);
        }
        else
        {
            cbAllProducts.setSelected(true);
            cbAllProducts.setEnabled(false);
            setProductSelectionEnabled(false);
        }
    }
    
    /**
     * Enabling limits both product fields to the from customer's ID when one is selected;
     * disabling empties them before locking them.
     */
    private void setProductSelectionEnabled(boolean enabled)        
    {       
        if (enabled)
        {
            if (srfFromCustomer.getSelectedCustomer() != null)
            {
                srfFromProduct.setFilterForCustomer(srfFromCustomer.getSelectedCustomer().getID());
                srfToProduct.setFilterForCustomer(srfFromCustomer.getSelectedCustomer().getID());        
            }
            
            srfFromProduct.setEnabled(true);
            srfToProduct.setEnabled(true);
        }
        else
        {
            srfFromProduct.clearField();
            srfToProduct.clearField();
            
            srfFromProduct.setEnabled(false);
            srfToProduct.setEnabled(false);
        }
    }
    
    /**
     * Returns false, after showing an error message, on the first invalid input; on success it
     * starts the renewal thread and returns true at once without waiting for the server.
     */
    public boolean actionOk()
    {   
        // -1 and empty strings are the starting values; each range below either overwrites them or
        // rejects the input.
        long minCustomerNo = -1;
        long maxCustomerNo = -1;
        String minProduct = "";
        String maxProduct = "";
        
        Date fromDate = dfFromDate.getSQLDate();
        Date toDate = dfToDate.getSQLDate();
        
        // From date is required; the to date is required too and must not precede it.
        if (fromDate == null)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgEmptyDateFrom"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else if (toDate == null || fromDate.compareTo(toDate)>0)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgMinimum_date"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }    
        
        //Customer
        if (!cbAllCustomers.isSelected())
        {
            // An unset end keeps -1. Example: from 500 with to empty gives 500 > -1 and is
            // rejected, while from empty with to 300 passes as -1..300, and both empty pass as
            // -1..-1.
            if (srfFromCustomer.getSelectedCustomer() != null)
                minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
            if (srfToCustomer.getSelectedCustomer() != null)
            maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();

            if (minCustomerNo > maxCustomerNo)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinimum_cust"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }            
        }
        else
        {
            // "All" customers becomes the range 0 to 999999999999.
            minCustomerNo = 0;
            maxCustomerNo = 999999999999L;
        }
        
        //Product
        if (!cbAllProducts.isSelected())
        {
            // With a product range both ends are required; codes are compared as strings, so "B10"
            // counts as lower than "B2" because '1' sorts before '2'.
            if (srfFromProduct.getSelectedProduct() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Product"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProduct = srfFromProduct.getSelectedProduct().getCode();

            if (srfToProduct.getSelectedProduct() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Product") ,
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProduct = srfToProduct.getSelectedProduct().getCode();

            if (minProduct.compareTo(maxProduct)>0) 
            {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Product1"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            // "All" products becomes the string bounds " " to twelve 'Z' characters.
            minProduct= " ";
            maxProduct= "ZZZZZZZZZZZZ";
        }
        
        //Cluster
        String minCluster;
        String maxCluster;
        
        if (!cbAllClusters.isSelected())
        {
            if (cmbFromCluster.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinCluster"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Cluster codes are compared as strings, exactly like product codes.
            minCluster = ((Cluster)cmbFromCluster.getSelectedItem()).getCode();

            if (cmbToCluster.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCluster") ,
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxCluster = ((Cluster)cmbToCluster.getSelectedItem()).getCode();

            if (minCluster.compareTo(maxCluster)>0) 
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCluster1"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            // "All" clusters becomes " " to six 'Z' characters.
            minCluster = " ";
            maxCluster= "ZZZZZZ";
        }
        
        //Invoice frequency
        if (cmbInvoiceFrequency.getSelectedItem() == null && cbFrequency.isSelected())
        {
            // A checked frequency box with no selection is rejected.
            JOptionPane.showMessageDialog(this, res.getString("msgEmptyInvoice"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        // -1 is sent when no frequency applies, including when a frequency is selected but its box
        // is unchecked.
        long invoiceID = -1;
        if (cbFrequency.isSelected() && cmbInvoiceFrequency.getSelectedItem() != null)         
            invoiceID = ((InvoiceFrequency) cmbInvoiceFrequency.getSelectedItem()).getID();
        
        try
        {        
            // The constructor can throw RemoteException while setting up the callback; that is
            // reported and the dialog stays open by returning false.
            MyThread t = new MyThread(fromDate, toDate, minCustomerNo, maxCustomerNo, 
                minProduct, maxProduct, invoiceID, minCluster, maxCluster, cbTest.isSelected());
            t.start();
        }
        catch(Exception e) { ExceptionHandler.handle(e); return false;}
        
        return true;        
    }

    /**
     * Carries one renewal request: the constructor runs on the caller's thread and sets up
     * progress reporting, run() makes the blocking server call.
     */
    private class MyThread extends Thread
    {
        Date fromDate;
        Date toDate;
        
        long minCustomerNo;
        long maxCustomerNo;
        String minProduct;
        String maxProduct;
        String minCluster;
        String maxCluster;
        /**
         * -1 when no invoice frequency was chosen.
         */
        long frequencyID;
        boolean testRun;
        
        JGenerationProgress progress;    
              
        MyThread(Date fromDate, Date toDate, long minCustomerNo, long maxCustomerNo,
            String minProduct, String maxProduct, long frequencyID, String minCluster, String maxCluster,
            boolean testSelected) throws RemoteException
        {
            // Daemon, so a renewal still running does not by itself keep the JVM alive.
            setDaemon(true);

            this.fromDate = fromDate;
            this.toDate = toDate;
            
            this.minCustomerNo = minCustomerNo;
            this.maxCustomerNo = maxCustomerNo;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            testRun = testSelected;
            this.frequencyID = frequencyID;
            this.minCluster = minCluster;
            this.maxCluster = maxCluster;

            // The callback object's name is this thread's hash code as a string; the callback
            // thread is started before run() so it is already active when the server begins.
            progress = new JGenerationProgress(res.getString("titleRenewal"),false,true,true);
            CallbackObject callbackObj = new CallbackObject("" + hashCode());
            progress.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progress, callbackObj);
            callbackThread.start();
        }      
      
        /**
         * Dates go to the server as longs through ABSUtil.fromDateToLong; the same progress
         * callback object is passed along with every bound.
         */
        public void run()
        {
            try
            {
                ProxyAppServer.getInstance().getCustomerMgr().cplRenewal(
                    progress.getCallbackObject(), ABSUtil.fromDateToLong(fromDate), ABSUtil.fromDateToLong(toDate), 
                    minCustomerNo, maxCustomerNo,minProduct, maxProduct, frequencyID, minCluster, maxCluster, testRun);
            }
            catch(Exception ex)
            {
                // Any failure, remote or otherwise, ends the thread after showing a dialog with
                // the renewal-failed message.
                ExceptionHandler.handleWithDialog(ex, res.getString("msgFailCPLRenewal"));
            }
        }
    }

    /**
     * Sets the to date from the from date and the selected frequency's number; with no combo or no
     * selection it does nothing.
     */
    private void setEndDate(){                        
        if (cmbInvoiceFrequency!=null && cmbInvoiceFrequency.getSelectedItem() != null){
            int frqNr = ((InvoiceFrequency)cmbInvoiceFrequency.getSelectedItem()).getInvoiceFrequencyNumber();
            // Numbers 10 to 80 and 105 add days, 110 to 170 add months. Example: number 40 adds 28
            // days and 130 adds three months. Any number not listed leaves the to date as it was.
            switch (frqNr){
                case 10:dfToDate.setDate(ABSUtil.getDatePlusDays(dfFromDate.getSQLDate(),7));break;
                case 20:dfToDate.setDate(ABSUtil.getDatePlusDays(dfFromDate.getSQLDate(),14));break;
                case 105:dfToDate.setDate(ABSUtil.getDatePlusDays(dfFromDate.getSQLDate(),14));break;
                case 30:dfToDate.setDate(ABSUtil.getDatePlusDays(dfFromDate.getSQLDate(),21));break;
                case 40:dfToDate.setDate(ABSUtil.getDatePlusDays(dfFromDate.getSQLDate(),28));break;
                case 45:dfToDate.setDate(ABSUtil.getDatePlusDays(dfFromDate.getSQLDate(),28));break;
                case 50:dfToDate.setDate(ABSUtil.getDatePlusDays(dfFromDate.getSQLDate(),56));break;
                case 60:dfToDate.setDate(ABSUtil.getDatePlusDays(dfFromDate.getSQLDate(),84));break;
                case 65:dfToDate.setDate(ABSUtil.getDatePlusDays(dfFromDate.getSQLDate(),112));break;
                case 70:dfToDate.setDate(ABSUtil.getDatePlusDays(dfFromDate.getSQLDate(),182));break;
                case 80:dfToDate.setDate(ABSUtil.getDatePlusDays(dfFromDate.getSQLDate(),364));break;
                case 110:dfToDate.setDate(ABSUtil.getDatePlusMonths(dfFromDate.getSQLDate(),1));break;
                case 120:dfToDate.setDate(ABSUtil.getDatePlusMonths(dfFromDate.getSQLDate(),2));break;
                case 130:dfToDate.setDate(ABSUtil.getDatePlusMonths(dfFromDate.getSQLDate(),3));break;
                case 140:dfToDate.setDate(ABSUtil.getDatePlusMonths(dfFromDate.getSQLDate(),4));break;
                case 160:dfToDate.setDate(ABSUtil.getDatePlusMonths(dfFromDate.getSQLDate(),6));break;
                case 170:dfToDate.setDate(ABSUtil.getDatePlusMonths(dfFromDate.getSQLDate(),12));break;
            }             
        }
    }
}
