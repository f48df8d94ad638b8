/*
 * Dialog that collects the selections for the residual value charges report and then prints or
 * previews it on a background thread. The selections are ranges of dates, customers, products and
 * reason codes, plus an optional status charge and several level and output flags.
 * initializeMainPanel builds and lays out the widgets and then calls fillDefaults, which loads the
 * business unit's lowest and highest customer and ticks each 'All' box. The 'All' and status
 * checkboxes switch their fields on and off through the set...Enabled helpers. actionOk validates
 * the input on the calling thread, turns 'All' choices into wide bounds and hands a copy of every
 * value to a MyThread, which resolves a language code, registers a report run on the server and
 * passes the filled report engine to the printing engine.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Bean for Residual value charges report
 */

public class ReportResidualValueChargesForm extends ABSReportFormSelectionDialog
{
    /**
     * Resource bundle for every label and message. Only initializeMainPanel assigns it, yet the
     * constructor and StatusChargeModel also read it, so both depend on that method having run
     * first.
     */
    ABSResourceBundle res;
    JABSFaddingLabel lblMiscellaneousSelection;
    private JLabel lblFromCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JLabel lblToCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbAllCustomers;
    private JLabel lblFromDate;
    private JABSDateField dfFromDate;
    private JLabel lblToDate;
    private JABSDateField dfToDate;
    private JLabel lblFromProduct;
    private JLabel lblToProduct;
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;
    private JABSCheckBox cbAllProducts;
    private JLabel lblFromReason;
    private JLabel lblToReason;
    private ReasonCodeComboBox cmbFromReason;
    private ReasonCodeComboBox cmbToReason;
    private JABSCheckBox cbAllReasons;
    private JABSCheckBox cbStatusCharge;
    private JComboBox cmbStatusCharge;
    private ComboBoxModel cmbStatusChargeModel;
    private JABSCheckBox cbReasonCodeLevel;
    private JABSCheckBox cbProductLevel;
    private JABSCheckBox cbDateStatusLevel;
    private JABSCheckBox cbUniqueIDLevel;
    private JABSCheckBox cbSuppressZeroAmounts;
    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPreview;
    /**
     * Lowest and highest customer of the current business unit as loaded by fillDefaults. They are
     * put back into the customer fields when 'All' is unticked, and actionOk compares against them
     * to detect a full range. Both stay null if loading failed.
     */
    private Customer minCustomer;
    private Customer maxCustomer;

    /**
     * Report file name, used both to look up the stored print configuration and to build the
     * report engine.
     */
    private static final String reportName = "ResidualValueCharges.rpt";
    
    /**
     * Constructor
     * @param f
     */
    public ReportResidualValueChargesForm(Frame f)throws Exception
    {
        super( f );
        // Reads res, which only initializeMainPanel assigns, so res must already be set by the
        // time this line runs.
        setTitle(res.getString("ResidualValueCharges"));
    }

    /**
     * Enables or disables all customer selection fields
     * @param enabled
     */
    private void setCustomerSelectionEnabled( boolean enabled )
    {
        // Disabled fields are emptied so no stale range stays visible while 'All' is in effect.
        if( !enabled )
        {
            srfFromCustomer.clearField();
            srfToCustomer.clearField();
        }
        srfFromCustomer.setEnabled( enabled );
        srfToCustomer.setEnabled( enabled );
        // On enabling, the fields are refilled with the loaded lowest and highest customer, so the
        // range starts out covering the whole business unit. If loading failed, both values are
        // null.
        if( enabled )
        {
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
        }
    }

    /**
     * Enables or disables all product selection fields
     * @param enabled
     */
    private void setProductSelectionEnabled( boolean enabled )
    {
        // Unlike the customer fields, the product fields are not refilled on enabling, so the user
        // must pick both bounds before actionOk accepts the input.
        if( !enabled )
        {
            srfFromProduct.clearField();
            srfToProduct.clearField();
        }
        srfFromProduct.setEnabled( enabled );
        srfToProduct.setEnabled( enabled );
    }

    /**
     * Enables or disables all reason code selection fields
     * @param enabled
     */
    private void setReasonSelectionEnabled( boolean enabled )
    {
        cmbFromReason.setEnabled( enabled );
        cmbToReason.setEnabled( enabled );
        if( !enabled )
        {
            cmbFromReason.clearField();
            cmbToReason.clearField();
        }
        else
        {
            // Enabling preselects the first and the last entry, so the default range spans the
            // whole list in the order the combo holds it.
            cmbFromReason.setSelectedIndex( 0 );
            cmbToReason.setSelectedIndex(cmbToReason.getModel().getSize()-1);
        }

    }

    /**
     * Enables or disables the status charge selection field
     * @param enabled
     */
    private void setStatusChargeSelectionEnabled( boolean enabled )
    {
        cmbStatusCharge.setEnabled( enabled );
        if( !enabled )
        {
            // Index -1 leaves no entry selected, and that -1 is what actionOk later sends as the
            // status charge index. Enabling selects the first status instead.
            cmbStatusCharge.setSelectedIndex( -1 );
        }
        else
        {
            cmbStatusCharge.setSelectedIndex( 0 );
        }
    }

    /**
     * Fill fields with default values
     */
    private void fillDefaults()
    {
        try
        {

            // Both bounds are fetched for the current business unit. On any failure the error is
            // reported, the defaults below are still applied, and minCustomer and maxCustomer keep
            // their previous values (null on the first call).
            minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr()
                    .getMinCustomer(true, false, ABSSettings.getCurrentBusinessUnit().getID(), true,  null);
            maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr()
                    .getMaxCustomer(true, false, ABSSettings.getCurrentBusinessUnit().getID(), true,  null);
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
        }
        catch( Exception e )
        {
            ExceptionHandler.handle( e );
        }
        // Disabling right after this clears the fields that were just filled. The bounds survive
        // in minCustomer and maxCustomer and return when 'All' is unticked.
        cbAllCustomers.setSelected(true);
        setCustomerSelectionEnabled(false);
        // default = All on products
        cbAllProducts.setSelected( true );
        setProductSelectionEnabled( false );
        //All reason codes
        cbAllReasons.setSelected(true);
        setReasonSelectionEnabled(false);
        // Status filtering starts switched off, which also leaves the status combo with no
        // selection.
        cbStatusCharge.setSelected(false);
        setStatusChargeSelectionEnabled(false);
        // The four level boxes start ticked and zero amounts are shown by default. These flags
        // reach the report unchanged.
        cbReasonCodeLevel.setSelected( true );
        cbProductLevel.setSelected( true );
        cbDateStatusLevel.setSelected( true );
        cbUniqueIDLevel.setSelected( true );
        cbSuppressZeroAmounts.setSelected(false);
        cbSelections.setSelected( true );
        // Preview follows the print configuration stored for this report and workstation. When
        // none is stored, preview is the default.
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration
                ("ReportResidualValueCharges", reportName, ABSSettings.getWorkstationSettings());
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
    }

    /**
     * Builds each widget with its localized text, links each from/to pair and wires the 'All' and
     * status checkboxes to the enabling helpers. It then places everything on a new grid panel and
     * applies the defaults last. The bundle is loaded first because every label and the status
     * model read it.
     */
    public void initializeMainPanel() throws Exception
    {

        res = ABSResourceBundle.getBundle("ReportResidualValueChargesForm_Res");

        lblFromDate = new JLabel();
        lblFromDate.setText(res.getString("From_Date") );

        dfFromDate = new JABSDateField();
        // Both dates are mandatory. actionOk still checks them for null and refuses to start the
        // report without them.
        dfFromDate.setNotNull(true);

        lblToDate = new JLabel();
        lblToDate.setText(res.getString("to"));

        dfToDate = new JABSDateField();
        dfToDate.setNotNull(true);

        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("From_Customer") );

        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setNotNull(true);
        srfFromCustomer.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        srfFromCustomer.setFilterForProcessedOrDefaultBU(true);

        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("to"));

        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setFilterForProcessedOrDefaultBU(true);
        srfToCustomer.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        srfToCustomer.setNotNull(true);
        linkFromToField( srfFromCustomer, srfToCustomer );

        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("All"));
        // Ticking 'All' disables and clears the range fields, and unticking enables them again.
        // The product and reason boxes below follow the same pattern.
        cbAllCustomers.addActionListener(new java.awt.event.ActionListener(){
            public void actionPerformed(ActionEvent ae)
            {
                setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
            }
        });

        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("From_Product"));

        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        srfFromProduct.setNotNull(true);

        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("to"));

        srfToProduct = new JABSProductSearchField();
        srfToProduct.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        srfToProduct.setNotNull(true);
        linkFromToField( srfFromProduct, srfToProduct );

        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("All"));
        cbAllProducts.addActionListener(new java.awt.event.ActionListener(){
            public void actionPerformed(ActionEvent ae)
            {
                setProductSelectionEnabled(!cbAllProducts.isSelected());
            }
        });

        lblFromReason = new JLabel();
        lblFromReason.setText(res.getString("FromReason_Text"));

        cmbFromReason = ReasonCodeComboBox.createComboBox();
        cmbFromReason.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        cmbFromReason.setNotNull(true);

        lblToReason = new JLabel();
        lblToReason.setText(res.getString("to"));

        cmbToReason = ReasonCodeComboBox.createComboBox();
        cmbToReason.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        cmbToReason.setNotNull(true);
        linkFromToField(cmbFromReason, cmbToReason);

        cbAllReasons = new JABSCheckBox();
        cbAllReasons.setText(res.getString("All"));
        cbAllReasons.addActionListener(new java.awt.event.ActionListener(){
            public void actionPerformed(ActionEvent ae)
            {
                setReasonSelectionEnabled(!cbAllReasons.isSelected());
            }
        });

        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));

        cbStatusCharge = new JABSCheckBox();
        cbStatusCharge.setText(res.getString("StatusCharge_Text"));
        // Unlike the 'All' boxes, this checkbox enables its field when it is ticked.
        cbStatusCharge.addActionListener(new java.awt.event.ActionListener(){
            public void actionPerformed(ActionEvent ae)
            {
                setStatusChargeSelectionEnabled(cbStatusCharge.isSelected());
            }
        });
        
        // Passing a string selects the constructor that fills in the five status entries.
        StatusChargeModel cmbStatusChargeModel = new StatusChargeModel("");
        cmbStatusCharge = new JComboBox(cmbStatusChargeModel);
        cmbStatusCharge.setPreferredSize( ABSGridBagPanel.LONG_FIELD );

        cbReasonCodeLevel = new JABSCheckBox();
        cbReasonCodeLevel.setText(res.getString("ReasonCodeLevel_Text") );

        cbProductLevel = new JABSCheckBox();
        cbProductLevel.setText(res.getString("ProductLevel_Text"));

        cbDateStatusLevel = new JABSCheckBox();
        cbDateStatusLevel.setText(res.getString("DateStatusLevel_Text") );

        cbUniqueIDLevel = new JABSCheckBox();
        cbUniqueIDLevel.setText(res.getString("UniqueIDLevel_Text") );

        cbSuppressZeroAmounts = new JABSCheckBox();
        cbSuppressZeroAmounts.setText(res.getString("SuppressZeroAmounts_Text") );

        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("Print_Selections"));

        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("Preview_Before_Print"));

        mainPanel = new ABSGridBagPanel();

        mainPanel.addComponent(lblFromDate, 3, 1);
        mainPanel.addComponent(dfFromDate, 3, 2, 1, 1);
        mainPanel.addComponent(lblToDate, 3, 5, 1, 1);
        mainPanel.addComponent(dfToDate, 3, 6, 1, 1);

        mainPanel.addComponent(lblFromCustomer, 4, 1);
        mainPanel.addComponent(srfFromCustomer, 4, 2, 3, 1);
        mainPanel.addComponent(lblToCustomer, 4, 5);
        mainPanel.addComponent(srfToCustomer, 4, 6, 3, 1);
        mainPanel.addComponent(cbAllCustomers, 4, 9, 1, 1);

        mainPanel.addComponent(lblFromProduct, 5, 1);
        mainPanel.addComponent(srfFromProduct, 5, 2, 3, 1);
        mainPanel.addComponent(lblToProduct, 5, 5);
        mainPanel.addComponent(srfToProduct, 5, 6, 3, 1);
        mainPanel.addComponent(cbAllProducts, 5, 9, 1, 1);

        mainPanel.addComponent(lblFromReason, 6, 1);
        mainPanel.addComponent(cmbFromReason, 6, 2, 3, 1);
        mainPanel.addComponent(lblToReason, 6, 5);
        mainPanel.addComponent(cmbToReason, 6, 6, 3, 1);
        mainPanel.addComponent(cbAllReasons, 6, 9, 1, 1);

        mainPanel.addFilledComponent(lblMiscellaneousSelection, 7, 1, 9, 1, 2);

        mainPanel.addComponent(cbStatusCharge, 8, 2, 3, 1);
        mainPanel.addComponent(cmbStatusCharge, 8, 6, 3, 1);

        mainPanel.addComponent(cbReasonCodeLevel, 9, 2, 3, 1);
        mainPanel.addComponent(cbProductLevel, 10, 2, 3, 1);
        mainPanel.addComponent(cbDateStatusLevel, 11, 2, 3, 1);
        mainPanel.addComponent(cbUniqueIDLevel, 12, 2, 3, 1);
        
        mainPanel.addComponent(cbSuppressZeroAmounts, 9, 6, 3, 1);
        mainPanel.addComponent(cbSelections, 10, 6, 3, 1);
        mainPanel.addComponent(cbPreview, 11, 6, 3, 1);
        
        // Defaults come last because they touch nearly every widget created above.
        fillDefaults();
    }
    
    /**
     * When done, generate report
     */
    public boolean actionOk()
    {
        // Input is checked in this order: customers, dates, products, reason codes. The first
        // failure shows a localized error and returns false without starting anything. On success
        // all values are copied into a MyThread, the thread is started, and true is returned.
        long minCustomerNo;
        long maxCustomerNo;
        java.sql.Date minDate = null;
        java.sql.Date maxDate = null;
        
        
        if( !cbAllCustomers.isSelected() )
        {
        	if ( srfFromCustomer.getSelectedCustomer() == null )
            {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_customer"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();

            
            if (srfToCustomer.getSelectedCustomer() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_customer"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
                return false;
            }

            maxCustomerNo =srfToCustomer.getSelectedCustomer().getNumber();
            
            // Customer numbers compare numerically, so equal numbers select a single customer.
            if (maxCustomerNo < minCustomerNo)
            {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_customer_"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            // A range equal to the business unit's own lowest and highest customer is widened to
            // the same bounds that 'All' sends. For example, a lowest of 100 and a highest of 900
            // left unchanged become 0 and 999999999999.
            if (minCustomer != null && maxCustomer != null
                    && minCustomerNo==minCustomer.getNumber() && maxCustomerNo== maxCustomer.getNumber()){
                minCustomerNo = 0L;
                maxCustomerNo =  999999999999L;
            }           
            
        }
        else
        {
            // 'All' sends 0 to 999999999999 as the customer number bounds.
            minCustomerNo = 0;
            maxCustomerNo = 999999999999L;
        }

        if (dfFromDate.getDate() == null)
        {
            JOptionPane.showMessageDialog(this, res.getString("Minimum_Date_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
            return false;
        }
        else
        {
            minDate = dfFromDate.getSQLDate();
        }
            
        if (dfToDate.getDate()==null){
            JOptionPane.showMessageDialog(this, res.getString("Maximum_Date_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
            return false;
        }
        else
        {
            maxDate = dfToDate.getSQLDate();
        }

        // Equal dates are accepted and select a single day; only a start date after the end date
        // is refused.
        if (minDate.compareTo(maxDate)>0)
        {
            JOptionPane.showMessageDialog(this, res.getString("Minimum_Date_should1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
            return false;
        }

        String minProduct = "";
        String maxProduct = "";

        if( !cbAllProducts.isSelected() )
        {
        	if ( srfFromProduct.getSelectedProduct() == null )
            {
                JOptionPane.showMessageDialog( this, res.getString("Minimum_Product"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            minProduct = srfFromProduct.getSelectedProduct().getCode();

            if ( srfToProduct.getSelectedProduct() == null )
            {
                JOptionPane.showMessageDialog( this, res.getString("Maximum_Product"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
                return false;
            }

            maxProduct =srfToProduct.getSelectedProduct().getCode();
            // Product codes compare as strings, character by character. So 'A10' sorts before
            // 'A9', and a range from 'A9' to 'A10' is refused.
            if( minProduct.compareTo(maxProduct) > 0 )
            {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Product_"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
                return false;
            }
        }
        else
        {
            // 'All' sends a single space and twelve Z characters as the product code bounds.
            minProduct = " ";
            maxProduct = "ZZZZZZZZZZZZ";
        }

        String minReason = "";
        String maxReason = "";

        if( !cbAllReasons.isSelected() )
        {
        	if ( cmbFromReason.getSelectedItem() == null )
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinimumReason"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        	// The selected items are cast to ReasonCode, so when a range is chosen both combos
        	// must hold ReasonCode entries. Their codes then compare as strings, just like product
        	// codes.
        	ReasonCode rc = (ReasonCode)cmbFromReason.getSelectedItem();
        	minReason = rc.getCode();

            if ( cmbToReason.getSelectedItem() == null )
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximumReason"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        	rc = (ReasonCode)cmbToReason .getSelectedItem();
            maxReason = rc.getCode();
            if( minReason.compareTo(maxReason) > 0 )
            {
                JOptionPane.showMessageDialog( this, res.getString("msgMaximumReason1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
                return false;
            }
        }
        else
        {
            // 'All' sends a single space and six Z characters as the reason code bounds.
            minReason = " ";
            maxReason = "ZZZZZZ";
        }

        // Every value is read here on the calling thread so the worker never touches the widgets.
        // The status index is -1 when status filtering is off, because disabling the combo clears
        // its selection.
        int StatusCharge = cmbStatusCharge.getSelectedIndex();
        boolean SelectStatusCharge = cbStatusCharge.isSelected();
        boolean ReasonCodeLevel = cbReasonCodeLevel.isSelected();
        boolean ProductLevel = cbProductLevel.isSelected();
        boolean DateStatusLevel = cbDateStatusLevel.isSelected();
        boolean UniqueIDLevel = cbUniqueIDLevel.isSelected();
        boolean SuppressZeroAmounts = cbSuppressZeroAmounts.isSelected();
        boolean selections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();
        try
        {
            // Any exception while creating or starting the thread is reported and makes the method
            // return false.
            new MyThread(minDate, maxDate, minCustomerNo, maxCustomerNo, minProduct, maxProduct,
                    minReason, maxReason, StatusCharge, SelectStatusCharge, ReasonCodeLevel, ProductLevel,
                    DateStatusLevel, UniqueIDLevel, SuppressZeroAmounts, selections,  preview).start();
            return true;
        }
        catch( Exception e )
        {
            ExceptionHandler.handle(e);
            return false;
        }
    }
    
    /**
     * Worker thread that holds a snapshot of the validated selections. In run it resolves the
     * language, registers a report run and prints or previews the report, which keeps the server
     * and printing calls off the calling thread.
     */
    private class MyThread extends Thread
    {
        java.sql.Date minDate = null;
        java.sql.Date maxDate = null;
        long minCustomerNo;
        long maxCustomerNo;
        String minProduct;
        String maxProduct;
        String minReason;
        String maxReason;
        int StatusCharge;
        boolean SelectStatusCharge;
        boolean ReasonCodeLevel;
        boolean ProductLevel;
        boolean DateStatusLevel;
        boolean UniqueIDLevel;
        boolean SuppressZeroAmounts;
        boolean selections;
        boolean preview;

        MyThread(Date minDate, Date maxDate, long minCustomerNo, long maxCustomerNo,
                 String minProduct, String maxProduct,
                 String minReason, String maxReason, int StatusCharge,
                 boolean SelectStatusCharge, boolean ReasonCodeLevel,
                 boolean ProductLevel, boolean DateStatusLevel, boolean UniqueIDLevel,
                 boolean SuppressZeroAmounts, boolean selections, boolean preview)
                throws java.rmi.RemoteException
        {
            super();
            // As a daemon, the thread does not keep the JVM alive if the application exits
            // mid-report.
            setDaemon(true);
            this.minDate = minDate;
            this.maxDate =  maxDate;
            this.minCustomerNo = minCustomerNo;
            this.maxCustomerNo = maxCustomerNo;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            this.minReason = minReason;
            this.maxReason = maxReason;
            this.StatusCharge = StatusCharge;
            this.SelectStatusCharge = SelectStatusCharge;
            this.ReasonCodeLevel = ReasonCodeLevel;
            this.ProductLevel = ProductLevel;
            this.DateStatusLevel = DateStatusLevel;
            this.UniqueIDLevel = UniqueIDLevel;
            this.SuppressZeroAmounts = SuppressZeroAmounts;
            this.selections = selections;
            this.preview = preview;
        }

        public void run()
        {
            try
            {
                String languageCode = "";
                Language language = null;
                // Descriptions come in the user's language when that language is marked for
                // translation, and otherwise in the language of the business unit's plant.
                if ( ABSSettings.getCurrentLanguage().isTranslateDescription() )
                    language = ABSSettings.getCurrentLanguage();
                else
                    language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
                
                try 
                {
                    // The language is reloaded by ID from the server. If that fails, the error is
                    // shown and the code of the language object that was not reloaded is used.
                    language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
                }
                catch(Exception ex) 
                {
                    ExceptionHandler.handle(ex);
                }
                languageCode = language.getCode();

                // Every parameter is passed as text: dates as yyyy-mm-dd from
                // java.sql.Date.toString, numbers in decimal, and flags as "true" or "false".
                ReportEngineNew ren = new ReportEngineNew(reportName);
                ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf( minDate) ); 
                ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf( maxDate) ); 
                ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
                ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf( maxCustomerNo) );
                ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
                ren.setParameter("{?PARAM_MAX_PRODUCT}",maxProduct );
                ren.setParameter("{?PARAM_MIN_REASON}", String.valueOf( minReason));
                ren.setParameter("{?PARAM_MAX_REASON}", String.valueOf(maxReason) ); 
                ren.setParameter("{?PARAM_SELECT_STATUS}", String.valueOf(SelectStatusCharge));
                // This is the position of the chosen status entry, or -1 when none is selected. It
                // is sent even when status filtering is off, next to the select flag.
                ren.setParameter("{?PARAM_STATUSCHARGE}",String.valueOf( StatusCharge) );
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf( languageCode ));
                ren.setParameter("{?PARAM_LEVELREASONCODE}",String.valueOf(ReasonCodeLevel));
                ren.setParameter("{?PARAM_LEVELPRODUCT}", String.valueOf( ProductLevel) );      
                ren.setParameter("{?PARAM_LEVELDATESTATUS}",String.valueOf(DateStatusLevel));
                ren.setParameter("{?PARAM_LEVELUNIQUEID}", String.valueOf(UniqueIDLevel));
                ren.setParameter("{?PARAM_SUPPRESSZEROAMOUNTS}", String.valueOf(SuppressZeroAmounts));                
                ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections) );  
                ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()) );
                // The customer business unit filter is always switched on, matching the business
                // unit filter on both customer search fields.
                ren.setParameter("{?PARAM_CUSTOMER_BU_FILTER}", String.valueOf( true )); 


                // One parameter row carries the current business unit ID. The server stores it and
                // returns a run ID, which the report receives below.
                ReportParam rp = new ReportParam( 0 );
                rp.setNumber9Value( ABSSettings.getCurrentBusinessUnit().getID() );
                ArrayList parameters = new ArrayList();
                parameters.add( rp );                
                // If creating the report parameters fails, the error is shown and the report is not run.
                long reportRunID = -1;
                try
                {
                    reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams( parameters );
                }
                catch ( Exception e )
                {
                    ExceptionHandler.handle( e );
                    return;
                }
                ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf( reportRunID ) );

                // The choice between printing and preview uses the checkbox value captured in
                // actionOk.
                if( !preview )
                    PrintingEngineManager.getInstance().print(ren);
                else
                    PrintingEngineManager.getInstance().printPreview(ren);
            }
            catch( Exception e )
            {
                // Any other failure, including one raised while printing, is reported from this
                // thread and the report is dropped.
                ExceptionHandler.handle(e);
            }

        }
    }
    
    /**
     * Combo model for the status charge choice, whose entry positions double as the status charge
     * value sent to the report.
     */
    private class StatusChargeModel extends DefaultComboBoxModel
    {
        /**
         * Creates an empty model without any status entries.
         */
        StatusChargeModel()
        {
            super();
        }

        /**
         * Adds five localized labels in a fixed order, so the index sent as the status charge
         * parameter runs from 0 for status_0 to 4 for status_4. It reads the outer form's res, so
         * it can only be built after the bundle is loaded.
         */
        StatusChargeModel(String dummy){
            super();
            addElement(res.getString("status_0"));
            addElement(res.getString("status_1"));
            addElement(res.getString("status_2"));
            addElement(res.getString("status_3"));
            addElement(res.getString("status_4"));
        }
        
    }
    
}
