/*
 * Builds and runs a selection dialog for a detailed report of mats in circulation. The dialog
 * collects ranges of customers, departments, distribution points, products and weeks, plus display
 * options, then hands them to the report engine on a background thread. The criteria cascade: a
 * department range can only be chosen when one customer is selected, and a distribution point
 * range only when one department is selected. Each level has an "All" checkbox, and changing a
 * higher level resets every level below it to "All". initializeMainPanel creates the widgets and
 * ends by calling fillDefaults, and actionOk validates the input, turns "All" into wide numeric or
 * text bounds, and starts MyThread.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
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
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Selection dialog for SQMatsInCirculationDetail.rpt
 */
public class ReportSQMatsInCircDetailedForm extends ABSReportFormSelectionDialog {

    /**
     * Resource bundle for every label and message; it is assigned in initializeMainPanel and is
     * read by the constructor, actionOk and the worker thread.
     */
    ABSResourceBundle res;
    JABSFaddingLabel lblMainSelection;
    JABSFaddingLabel lblMiscellaneousSelection;
    private JLabel lblYear;
    private JABSSpinField dfYear;
    private JLabel lblFromWeek;
    private JABSSpinField dfMinWeek;
    private JLabel lblNoOfWeeks;
    private JABSSpinField dfNoOfWeeks;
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
    private JLabel lblFromDistributionPoint;
    private JLabel lblToDistributionPoint;
    private DistributionPointComboBox cmbFromDistributionPoint;
    private DistributionPointComboBox cmbToDistributionPoint;
    private JABSCheckBox cbAllDistributionPoints;
    private JLabel lblFromProduct;
    private JLabel lblToProduct;
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;
    private JABSCheckBox cbAllProducts;
    private JABSCheckBox cbDepartmentLevel;
    private JABSCheckBox cbDPLevel;
    private JABSCheckBox cbSize;
    private JABSCheckBox cbGrandTotals;
    private JABSCheckBox cbPrintLegend;
    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPreview;

    /**
     * First and last customer loaded in fillDefaults. They fill the customer range again whenever
     * the "All" customers box is cleared.
     */
    Customer minCustomer;
    Customer maxCustomer;

    //name of the report
    private final static String reportName = "SQMatsInCirculationDetail.rpt";

    /**
     * Parent constructor for the report selection dialog, given its owner frame.
     */
    public ReportSQMatsInCircDetailedForm( Frame f ) throws Exception {
        super( f );
        // res is assigned only in initializeMainPanel, so that method must already have run inside
        // super(f) when this line executes.
        setTitle( res.getString( "titleReportSQMatsInCircDetailed" ) );
    }


    /**
     * Sets the opening state of every widget, so it must run after all of them exist. A failure
     * loading the customers is reported, and the rest of the defaults are still applied.
     */
    private void fillDefaults() {

        //Start date and end date
        Date mewDate = new Date( Calendar.getInstance().getTime().getTime() );
        // The default period is the five weeks ending with the current one. For example, a date in
        // week 20 gives a start five weeks earlier, in week 15, and the count of weeks is set to
        // 5.
        Date minDate = ABSUtil.getDatePlusWeeks( mewDate, -5 );
        dfMinWeek.setIntValue( ABSUtil.getWeekNumber( minDate ) );
        // The year is taken from the start week's date, not from today, so a start week that falls
        // in the previous year shows that year.
        dfYear.setIntValue( ABSUtil.getYearNumberOfWeek( minDate ) );
        dfNoOfWeeks.setIntValue( 5 );

        //Customer
        try {
            //call persistent method to get the first and the last customer
            minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer( false, true,
                    ABSSettings.getCurrentBusinessUnit().getID(), true, null );
            // Both lookups use the same flags and the current business unit, so the two customers
            // bound the same set of customers.
            maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer( false, true,
                    ABSSettings.getCurrentBusinessUnit().getID(), true, null );

            //set default values
            srfFromCustomer.setPersistentObject( minCustomer );
            srfToCustomer.setPersistentObject( maxCustomer );
            // The department range may only be opened when the first and last customer are the
            // same, meaning there is just one customer. A missing customer on either side keeps it
            // locked.
            cbAllDepartments.setEnabled( ( minCustomer != null && ( maxCustomer != null && minCustomer.equals( maxCustomer ) ) ) );
        }
        catch ( Exception e ) {
            // Any failure here leaves minCustomer or maxCustomer possibly null, which also leaves
            // the department "All" box disabled.
            ExceptionHandler.handle( e );
        }
        // The customer range starts as an explicit range, not "All", so the search fields hold the
        // first and last customer.
        cbAllCustomers.setSelected( false );

        //Department
        cbAllDepartments.setSelected( true );
        // Disabling the department combos also clears them and forces the distribution point level
        // to "All".
        setDepartmentSelectionEnabled( false );

        //Distribution points
        cbAllDistributionPoints.setSelected( true );
        // The distribution point "All" box stays locked until a single department is chosen (see
        // checkDepartmentSelection).
        cbAllDistributionPoints.setEnabled( false );
        setDistributionPointSelectionEnabled( false );


        //Product
        cbAllProducts.setSelected( true );
        setProductSelectionEnabled( false );

        //Miscellaneous
        cbSelections.setSelected( true );

        //Print preview check box
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().
        hasPrintConfiguration(
                "ReportSQMatsInCircDetailed",
                reportName,
                ABSSettings.getWorkstationSettings() );
        // With no saved print configuration for this form and report on this workstation, preview
        // is the default.
        cbPreview.setSelected( fpc != null ? fpc.isPreview() : true );
    }


    /**
     * Turning the product range off also clears both fields, so no hidden product codes stay
     * behind once "All" is ticked.
     */
    private void setProductSelectionEnabled( boolean enabled ) {
        if ( !enabled ) {
            srfFromProduct.clearField();
            srfToProduct.clearField();
        }
        srfFromProduct.setEnabled( enabled );
        srfToProduct.setEnabled( enabled );
    }

    /**
     * Enables or disables the distribution point range. Disabling clears both combos, and enabling
     * refills them for the selected department.
     */
    private void setDistributionPointSelectionEnabled( boolean enabled ) {
        if ( !enabled ) {
            cmbFromDistributionPoint.clearField();
            cmbToDistributionPoint.clearField();
        }
        cmbFromDistributionPoint.setEnabled( enabled );
        cmbToDistributionPoint.setEnabled( enabled );

        //if enabled = true -> set default values
        if ( enabled ) {
            // Without both departments selected there is nothing to load, so the combos are left
            // enabled but are not refilled.
            if ( cmbFromDepartment.getSelectedItem() == null || cmbToDepartment.getSelectedItem() == null )
                return;

            // Both combos are refilled from the from-department's ID, since a range is only
            // offered when from and to departments are equal.
            cmbFromDistributionPoint.refresh( ( (Department) cmbFromDepartment.getSelectedItem() ).getID() );
            // Selecting the first entry here and the last entry on the to-combo makes the default
            // range cover every listed distribution point.
            cmbFromDistributionPoint.setSelectedIndex( 0 );
            cmbToDistributionPoint.refresh( ( (Department) cmbFromDepartment.getSelectedItem() ).getID() );
            cmbToDistributionPoint.setSelectedIndex( cmbToDistributionPoint.getModel().getSize() - 1 );
        }

    }


    /**
     * Enables or disables the department range. Disabling also clears the combos and forces the
     * distribution point level back to "All". Enabling loads the selected customer's departments.
     */
    private void setDepartmentSelectionEnabled( boolean enabled ) {
        cmbFromDepartment.setEnabled( enabled );
        cmbToDepartment.setEnabled( enabled );

        if ( !enabled ) {
            cmbFromDepartment.clearField();
            cmbToDepartment.clearField();
            cbAllDistributionPoints.setSelected( true );
            setDistributionPointSelectionEnabled( false );
            // The distribution point "All" box is disabled after the call above, so it stays
            // locked while departments are not chosen one by one.
            cbAllDistributionPoints.setEnabled( false );
        }

        //fill departments
        if ( enabled ) {
            // Both customers must be present before departments can be loaded. Otherwise the
            // combos stay enabled but empty.
            if ( srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null )
                return;

            // Both department lists come from the from-customer, because the department range is
            // only reachable when from and to customers are equal.
            cmbFromDepartment.refresh( srfFromCustomer.getSelectedCustomer().getID(), true );
            cmbFromDepartment.setSelectedIndex( 0 );
            cmbToDepartment.refresh( srfFromCustomer.getSelectedCustomer().getID(), true );
            // The to-combo is set to the last index of the from-combo's list. That is the same
            // length here, since both lists were just loaded for the same customer.
            cmbToDepartment.setSelectedIndex( cmbFromDepartment.getModel().getSize() - 1 );
            // After the defaults are set, the rules for the distribution point level are applied
            // again.
            checkDepartmentSelection();
        }
    }


    /**
     * Run after a department combo changes. It always resets the distribution point level to
     * "All", then unlocks that box only if both departments are set and equal.
     */
    public void checkDepartmentSelection() {
        cbAllDistributionPoints.setSelected( true );
        setDistributionPointSelectionEnabled( false );
        // With a department missing, the distribution point "All" box keeps whatever enabled state
        // it already had.
        if ( cmbFromDepartment.getSelectedItem() == null || cmbToDepartment.getSelectedItem() == null ) return;

        // The box is unlocked only for one department. For example, from = to = department 12
        // unlocks it, while 12 to 15 keeps it locked.
        cbAllDistributionPoints.setEnabled( cmbFromDepartment.getSelectedItem().equals( cmbToDepartment.getSelectedItem() ) );
    }


    /**
     * Run after either customer field changes. It resets the department and distribution point
     * levels to "All", then unlocks the department box only when both customers are set and equal.
     */
    public void checkCustomerSelection() {
        //resets and disables 'all distribution points' checkbox
        cbAllDistributionPoints.setSelected( true );
        setDistributionPointSelectionEnabled( false );
        cbAllDistributionPoints.setEnabled( false );

        cbAllDepartments.setSelected( true );
        setDepartmentSelectionEnabled( false );
        // If either customer is missing, the department "All" box keeps its previous enabled
        // state.
        if ( ( srfFromCustomer.getSelectedCustomer() != null && srfToCustomer.getSelectedCustomer() != null ) ) {
            //enables 'all departments' checkbox
            cbAllDepartments.setEnabled( srfFromCustomer.getSelectedCustomer().equals( srfToCustomer.getSelectedCustomer() ) );
        }
    }


    /**
     * Switches the customer range on or off for the "All" customers box. Turning it off empties
     * both fields and locks the department level at "All".
     */
    private void setCustomerSelectionEnabled( boolean enabled ) {
        srfFromCustomer.setEnabled( enabled );
        srfToCustomer.setEnabled( enabled );

        if ( !enabled ) {
            srfFromCustomer.setPersistentObject( null );
            srfToCustomer.setPersistentObject( null );

            cbAllDepartments.setSelected( true );
            cbAllDepartments.setEnabled( false );
            setDepartmentSelectionEnabled( false );
        }
        else {
            // Turning the range back on restores the first and last customer loaded in
            // fillDefaults, not the values shown before.
            srfFromCustomer.setPersistentObject( minCustomer );
            srfToCustomer.setPersistentObject( maxCustomer );
            // Applies the cascade rules to the restored customers, so the department box unlocks
            // only if those two customers are equal.
            checkCustomerSelection();
        }
    }


    /**
     * Builds every widget and its listener, places them on the grid, and then calls fillDefaults.
     * The bundle is loaded first because every label text comes from it.
     */
    public void initializeMainPanel() throws Exception {
        res = ABSResourceBundle.getBundle( "ReportSQMatsInCircDetailedForm_Res" );

        lblMainSelection = new JABSFaddingLabel();
        lblMainSelection.setText( res.getString( "lblMainSelection_Text" ) );

        lblFromCustomer = new JLabel();
        lblFromCustomer.setText( res.getString( "lblFromCustomer_Text" ) );
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setFilterForInvoicedOrDefaultBU( true );
        srfFromCustomer.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        srfFromCustomer.setNotNull( true );
        // Any change of the from-customer runs the cascade again.
        srfFromCustomer.addActionListener(
                new ActionListener() {
                    public void actionPerformed( ActionEvent e ) {
                        checkCustomerSelection();
                    }

                }
        );
        lblToCustomer = new JLabel();
        lblToCustomer.setText( res.getString( "to" ) );
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setFilterForInvoicedOrDefaultBU( true );
        srfToCustomer.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        srfToCustomer.setNotNull( true );
        srfToCustomer.addActionListener(
                new ActionListener() {
                    public void actionPerformed( ActionEvent e ) {
                        checkCustomerSelection();
                    }

                }
        );

        // Pairs the two customer fields as a from/to range in the inherited form logic.
        linkFromToField( srfFromCustomer, srfToCustomer );
        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText( res.getString( "All" ) );
        cbAllCustomers.addActionListener(
                new ActionListener() {
                    public void actionPerformed( ActionEvent e ) {
                        // A ticked "All" box means the range fields are off.
                        setCustomerSelectionEnabled( !cbAllCustomers.isSelected() );
                    }

                }
        );
        lblFromDepartment = new JLabel();
        lblFromDepartment.setText( res.getString( "lblFromDepartment_Text" ) );
        cmbFromDepartment = DepartmentComboBox.createComboBox();
        cmbFromDepartment.setNotNull( true );
        cmbFromDepartment.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        // Changing either department combo runs the distribution point rules again.
        cmbFromDepartment.addActionListener(
                new ActionListener() {
                    public void actionPerformed( ActionEvent e ) {
                        checkDepartmentSelection();
                    }

                }
        );
        lblToDepartment = new JLabel();
        lblToDepartment.setText( res.getString( "to" ) );
        cmbToDepartment = DepartmentComboBox.createComboBox();
        cmbToDepartment.setNotNull( true );
        cmbToDepartment.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        cmbToDepartment.addActionListener(
                new ActionListener() {
                    public void actionPerformed( ActionEvent e ) {
                        checkDepartmentSelection();
                    }

                }
        );

        linkFromToField( cmbFromDepartment, cmbToDepartment );

        cbAllDepartments = new JABSCheckBox();
        cbAllDepartments.setText( res.getString( "All" ) );
        cbAllDepartments.addActionListener(
                new ActionListener() {
                    public void actionPerformed( ActionEvent e ) {
                        setDepartmentSelectionEnabled( !cbAllDepartments.isSelected() );
                    }

                }
        );

        lblFromDistributionPoint = new JLabel();
        lblFromDistributionPoint.setText( res.getString( "lblFromDistributionPoint_Text" ) );
        cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
        cmbFromDistributionPoint.setNotNull( true );
        cmbFromDistributionPoint.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        lblToDistributionPoint = new JLabel();
        lblToDistributionPoint.setText( res.getString( "to" ) );
        cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
        cmbToDistributionPoint.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        cmbToDistributionPoint.setNotNull( true );
        // The distribution point combos get no change listeners, because nothing below them
        // depends on their values.
        linkFromToField( cmbFromDistributionPoint, cmbToDistributionPoint );
        cbAllDistributionPoints = new JABSCheckBox();
        cbAllDistributionPoints.setText( res.getString( "All" ) );
        cbAllDistributionPoints.addActionListener(
                new ActionListener() {
                    public void actionPerformed( ActionEvent e ) {
                        setDistributionPointSelectionEnabled( !cbAllDistributionPoints.isSelected() );
                    }

                }
        );
        lblFromProduct = new JLabel();
        lblFromProduct.setText( res.getString( "lblFromProduct_Text" ) );
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setNotNull( true );
        srfFromProduct.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        lblToProduct = new JLabel();
        lblToProduct.setText( res.getString( "to" ) );
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setNotNull( true );
        srfToProduct.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        linkFromToField( srfFromProduct, srfToProduct );
        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText( res.getString( "All" ) );
        cbAllProducts.addActionListener(
                new ActionListener() {
                    public void actionPerformed( ActionEvent e ) {
                        setProductSelectionEnabled( !cbAllProducts.isSelected() );
                    }

                }
        );

        lblYear = new JLabel();
        lblYear.setText( res.getString( "lblYear_Text" ) );
        dfYear = new JABSSpinField();
        dfYear.setNotNull( true );
        // The same 1980–2099 limits are checked again in actionOk.
        dfYear.setMinMaxValues( 1980, 2099 );
        lblYear.setLabelFor( dfYear );

        lblFromWeek = new JLabel();
        lblFromWeek.setText( res.getString( "lblFromWeek_Text" ) );
        dfMinWeek = new JABSSpinField();
        dfMinWeek.setNotNull( true );
        // The spin field allows week 53 in any year. actionOk narrows this to the number of weeks
        // of the chosen year.
        dfMinWeek.setMinMaxValues( 1, 53 );
        lblFromWeek.setLabelFor( dfMinWeek );

        lblNoOfWeeks = new JLabel();
        lblNoOfWeeks.setText( res.getString( "lblNoOfWeeks_Text" ) );
        dfNoOfWeeks = new JABSSpinField();
        dfNoOfWeeks.setNotNull( true );
        // The number of weeks is capped at 53, so a range can reach into the following year but no
        // further.
        dfNoOfWeeks.setMinMaxValues( 1, 53 );
        lblNoOfWeeks.setLabelFor( dfNoOfWeeks );

        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText( res.getString( "lblMiscellaneousSelection_Text" ) );

        cbDepartmentLevel = new JABSCheckBox();
        cbDepartmentLevel.setText( res.getString( "Show_Department_level" ) );
        // Clearing the department level also clears the distribution point level, because
        // distribution point detail sits beneath department detail.
        cbDepartmentLevel.addActionListener(
                new ActionListener() {
                    public void actionPerformed( ActionEvent e ) {
                        if ( !cbDepartmentLevel.isSelected() ) {
                            cbDPLevel.setSelected( false );
                        }
                    }

                }
        );

        cbDPLevel = new JABSCheckBox();
        cbDPLevel.setText( res.getString( "cbDPLevel_Text" ) );
        // Ticking the distribution point level ticks the department level too, which keeps the
        // rule that distribution point level implies department level.
        cbDPLevel.addActionListener(
                new ActionListener() {
                    public void actionPerformed( ActionEvent e ) {
                        if ( cbDPLevel.isSelected() ) {
                            cbDepartmentLevel.setSelected( true );
                        }
                    }

                }
        );

        cbSize = new JABSCheckBox();
        cbSize.setText( res.getString( "Show_size" ) );

        cbGrandTotals = new JABSCheckBox();
        cbGrandTotals.setText( res.getString( "Show_grand_totals" ) );

        cbPrintLegend = new JABSCheckBox();
        cbPrintLegend.setText( res.getString( "cbPrintLegend_Text" ) );

        cbSelections = new JABSCheckBox();
        cbSelections.setText( res.getString( "cbSelections_Text" ) );

        cbPreview = new JABSCheckBox();
        cbPreview.setText( res.getString( "cbPreview_Text" ) );

        // Components are grouped by their first coordinate: 2 customer, 3 department, 4
        // distribution point, 5 product, 6–7 period, then the options.
        mainPanel = new ABSGridBagPanel();
        mainPanel.addFilledComponent( lblMainSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL );
        mainPanel.addComponent( lblFromCustomer, 2, 1 );
        mainPanel.addComponent( srfFromCustomer, 2, 2, 3, 1 );
        mainPanel.addComponent( lblToCustomer, 2, 5 );
        mainPanel.addComponent( srfToCustomer, 2, 6, 3, 1 );
        mainPanel.addComponent( cbAllCustomers, 2, 9, 1, 1 );
        mainPanel.addComponent( lblFromDepartment, 3, 1 );
        mainPanel.addComponent( cmbFromDepartment, 3, 2, 3, 1 );
        mainPanel.addComponent( lblToDepartment, 3, 5 );
        mainPanel.addComponent( cmbToDepartment, 3, 6, 3, 1 );
        mainPanel.addComponent( cbAllDepartments, 3, 9, 1, 1 );

        mainPanel.addComponent( lblFromDistributionPoint, 4, 1 );
        mainPanel.addComponent( cmbFromDistributionPoint, 4, 2, 3, 1 );
        mainPanel.addComponent( lblToDistributionPoint, 4, 5 );
        mainPanel.addComponent( cmbToDistributionPoint, 4, 6, 3, 1 );
        mainPanel.addComponent( cbAllDistributionPoints, 4, 9 );
        mainPanel.addComponent( lblFromProduct, 5, 1 );
        mainPanel.addComponent( srfFromProduct, 5, 2, 3, 1 );
        mainPanel.addComponent( lblToProduct, 5, 5 );
        mainPanel.addComponent( srfToProduct, 5, 6, 3, 1 );
        mainPanel.addComponent( cbAllProducts, 5, 9, 1, 1 );
        mainPanel.addComponent( lblYear, 6, 1 );
        mainPanel.addComponent( dfYear, 6, 2, 1, 1 );
        mainPanel.addComponent( lblFromWeek, 7, 1 );
        mainPanel.addComponent( dfMinWeek, 7, 2, 1, 1 );
        mainPanel.addComponent( lblNoOfWeeks, 7, 3 );
        mainPanel.addComponent( dfNoOfWeeks, 7, 4, 1, 1 );

        mainPanel.addFilledComponent( lblMiscellaneousSelection, 8, 1, 9, 1, GridBagConstraints.HORIZONTAL );
        mainPanel.addComponent( cbDepartmentLevel, 9, 1, 2, 1 );
        mainPanel.addComponent( cbSelections, 9, 6, 2, 1 );

        mainPanel.addComponent( cbDPLevel, 10, 1, 2, 1 );
        mainPanel.addComponent( cbPreview, 10, 6, 2, 1 );

        mainPanel.addComponent( cbSize, 11, 1, 2, 1 );

        mainPanel.addComponent( cbGrandTotals, 12, 1, 2, 1 );

        mainPanel.addComponent( cbPrintLegend, 13, 1, 2, 1 );

        // Must stay last, because fillDefaults touches every widget created above.
        fillDefaults();

    }

    /**
     * Validates the selections in a fixed order: customers, departments, distribution points,
     * products, year, week and count. The first failure shows an error and returns false without
     * starting the report. On success it works out the end week and the language and starts the
     * report thread.
     */
    public boolean actionOk() {
        long minCustomerNo;
        long maxCustomerNo;

        if ( !cbAllCustomers.isSelected() ) {
            if ( srfFromCustomer.getSelectedCustomer() == null ) {
                JOptionPane.showMessageDialog( this, res.getString( "msgMinCustomer" ), res.getString( "msgError" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
            if ( srfToCustomer.getSelectedCustomer() == null ) {
                JOptionPane.showMessageDialog( this, res.getString( "msgMaxCustomer" ), res.getString( "msgError" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
            // Customer numbers are compared, not the customers' display order. For example, from
            // 500 to 200 is rejected.
            if ( minCustomerNo > maxCustomerNo ) {
                JOptionPane.showMessageDialog( this, res.getString( "msgMaxCustomer1" ), res.getString( "msgError" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }
        }
        else {
            minCustomerNo = 0;
            // "All" customers becomes the bound pair 0 to 999999999999.
            maxCustomerNo = 999999999999L;
        }

        long minDepartmentCode;
        long maxDepartmentCode;
        if ( !cbAllDepartments.isSelected() ) {
            if ( cmbFromDepartment.getSelectedItem() == null ) {
                JOptionPane.showMessageDialog( this, res.getString( "msgMinDepartment" ), res.getString( "msgError" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            // Departments are bounded by their number, not by the ID used to load the lists.
            minDepartmentCode = ( (Department) cmbFromDepartment.getSelectedItem() ).getNumber();
            if ( cmbToDepartment.getSelectedItem() == null ) {
                JOptionPane.showMessageDialog( this, res.getString( "msgMaxDepartment" ), res.getString( "msgError" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            maxDepartmentCode = ( (Department) cmbToDepartment.getSelectedItem() ).getNumber();
            if ( minDepartmentCode > maxDepartmentCode ) {
                JOptionPane.showMessageDialog( this, res.getString( "msgMaxDepartment1" ), res.getString( "msgError" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }
        }
        else {
            minDepartmentCode = 0;
            // "All" departments becomes 0 to 999999, a smaller upper bound than for customers.
            maxDepartmentCode = 999999;
        }

        long minDistributionPointNo;
        long maxDistributionPointNo;
        if ( !cbAllDistributionPoints.isSelected() ) {
            //minimum value is current selected item in combobox
            if ( cmbFromDistributionPoint.getSelectedItem() == null ) {
                JOptionPane.showMessageDialog( this, res.getString( "msgMinConsumption" ), res.getString( "msgError" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            minDistributionPointNo = ( (DistributionPoint) cmbFromDistributionPoint.getSelectedItem() ).getDistributionPointNumber();
            //maximum value is current selected item in combobox
            if ( cmbToDistributionPoint.getSelectedItem() == null ) {
                JOptionPane.showMessageDialog( this, res.getString( "msgMaxConsumption" ), res.getString( "msgError" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            maxDistributionPointNo = ( (DistributionPoint) cmbToDistributionPoint.getSelectedItem() ).getDistributionPointNumber();
            // Distribution points are compared by distribution point number, and the error keys
            // use the word "Consumption", matching the report's parameter names.
            if ( maxDistributionPointNo < minDistributionPointNo ) {
                JOptionPane.showMessageDialog( this, res.getString( "msgMaxConsumption1" ), res.getString( "msgError" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }
        }
        else {
            //full range when all distribution points are selected
            minDistributionPointNo = 0;
            maxDistributionPointNo = 999999999;
        }

        String minProduct;
        String maxProduct;

        if ( !cbAllProducts.isSelected() ) {
            if ( srfFromProduct.getSelectedProduct() == null ) {
                JOptionPane.showMessageDialog( this, res.getString( "msgMinProduct" ), res.getString( "msgError" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            minProduct = srfFromProduct.getSelectedProduct().getCode();
            if ( srfToProduct.getSelectedProduct() == null ) {
                JOptionPane.showMessageDialog( this, res.getString( "msgMaxProduct" ), res.getString( "msgError" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            maxProduct = srfToProduct.getSelectedProduct().getCode();
            // Product codes are compared as strings, so "A10" sorts before "A9".
            if ( minProduct.compareTo( maxProduct ) > 0 ) {
                JOptionPane.showMessageDialog( this, res.getString( "msgMaxProduct1" ), res.getString( "msgError" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }
        }
        else {
            // "All" products becomes the text bounds " " and "ZZZZZZZZZZZZ", which the report
            // receives unchanged.
            minProduct = " ";
            maxProduct = "ZZZZZZZZZZZZ";
        }

        // A year of 0 gets its own message, separate from the out-of-range message below.
        if ( dfYear.getIntValue() == 0 ) {
            JOptionPane.showMessageDialog( this, res.getString( "msgYear" ), res.getString( "msgError" ), JOptionPane.ERROR_MESSAGE );
            return false;
        }

        if ( dfYear.getIntValue() < 1980 || dfYear.getIntValue() > 2099 ) {
            JOptionPane.showMessageDialog( this, res.getString( "msgYear1" ), res.getString( "msgError" ), JOptionPane.ERROR_MESSAGE );
            return false;
        }
        int minyear = dfYear.getIntValue();
        // The limit for the start week depends on the chosen year, so a year with 52 weeks rejects
        // week 53.
        int weeksinyear = ABSUtil.getWeeksInYear( minyear );

        if ( dfMinWeek.getIntValue() == 0 ) {
            JOptionPane.showMessageDialog( this, res.getString( "msgMinWeek" ), res.getString( "msgError" ), JOptionPane.ERROR_MESSAGE );
            return false;
        }

        if ( dfMinWeek.getIntValue() < 1 || dfMinWeek.getIntValue() > weeksinyear ) {
            // The message includes the actual number of weeks in that year.
            JOptionPane.showMessageDialog( this, res.getString( "msgMinWeek1" ) + String.valueOf( weeksinyear ) + " " + res.getString( "KEY" ), res.getString( "msgError" ), JOptionPane.ERROR_MESSAGE );
            return false;
        }
        int minweek = dfMinWeek.getIntValue();

        if ( dfNoOfWeeks.getIntValue() == 0 ) {
            JOptionPane.showMessageDialog( this, res.getString( "msgNumberOfWeeks" ), res.getString( "msgError" ), JOptionPane.ERROR_MESSAGE );
            return false;
        }

        if ( dfNoOfWeeks.getIntValue() > 53 || dfNoOfWeeks.getIntValue() < 1 ) {
            JOptionPane.showMessageDialog( this, res.getString( "msgNumberOfWeeks1" ), res.getString( "msgError" ), JOptionPane.ERROR_MESSAGE );
            return false;
        }
        int noofweeks = dfNoOfWeeks.getIntValue();

        int maxweek;
        int maxyear;

        //week range continues into the following year
        if ( minweek + noofweeks - weeksinyear > 1 ) {
            maxweek = minweek + noofweeks - weeksinyear - 1;
            maxyear = minyear + 1;
        }
        else {
            maxyear = minyear;
            maxweek = minweek + noofweeks - 1;
        }

        // The checkbox states are read now, on the UI thread, and passed by value, so later
        // changes to the dialog do not affect the running report.
        boolean dpLevel = cbDPLevel.isSelected();
        boolean departmentLevel = cbDepartmentLevel.isSelected();
        boolean size = cbSize.isSelected();
        boolean grandTotals = cbGrandTotals.isSelected();
        boolean printLegend = cbPrintLegend.isSelected();
        boolean selections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();

        //Language: current language or the plant's language
        Language language = null;

        // A language marked for translated descriptions is used as is. Otherwise the plant of the
        // current business unit supplies the language.
        if ( ABSSettings.getCurrentLanguage().isTranslateDescription() == true ) {
            language = ABSSettings.getCurrentLanguage();
        }
        else {
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        }

        try {
            // The language is reloaded from the server by ID. If that fails, the error is reported
            // and the object already held is used.
            language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad( language.getID(),
                    Language.class );
        }
        catch ( Exception ex ) {
            ExceptionHandler.handle( ex );
        }
        String languageCode = language.getCode();

        try {
            // The report is built and printed on the new thread, so true is returned as soon as it
            // starts. Errors inside the report run do not change this return value.
            new MyThread( minyear, maxyear, minweek, maxweek, noofweeks, weeksinyear, minCustomerNo, maxCustomerNo, minDepartmentCode, maxDepartmentCode,
                    minDistributionPointNo, maxDistributionPointNo, minProduct, maxProduct, departmentLevel, dpLevel, size, grandTotals, printLegend,
                    selections, preview, languageCode ).start();
            return true;
        }
        catch ( Exception e ) {
            // Only a failure to create or start the thread lands here. The method then returns
            // false.
            ExceptionHandler.handle( e );
            return false;
        }

    }


    /**
     * Background thread that fills and prints SQMatsInCirculationDetail.rpt
     */
    private class MyThread extends Thread {
        int minyear;
        int maxyear;
        int minweek;
        int maxweek;
        int noofweeks;
        int weeksinyear;
        long minCustomerNo;
        long maxCustomerNo;
        long minDepartmentCode;
        long maxDepartmentCode;
        long minDistributionPointNo;
        long maxDistributionPointNo;
        String minProduct;
        String maxProduct;
        boolean departmentLevel;
        boolean dpLevel;
        boolean size;
        boolean grandTotals;
        boolean printLegend;
        boolean selections;
        boolean preview;
        String languageCode;

        // constructor
        MyThread( int minyear, int maxyear, int minweek, int maxweek, int noofweeks, int weeksinyear, long minCustomerNo, long maxCustomerNo, long minDepartmentCode, long maxDepartmentCode,
                long minDistributionPointNo, long maxDistributionPointNo, String minProduct, String maxProduct, boolean departmentLevel, boolean dpLevel, 
                boolean size, boolean grandTotals, boolean printLegend, boolean selections, boolean preview, String languageCode ) throws RemoteException {
            // As a daemon, the thread does not keep the JVM running if the application exits
            // during a report run.
            setDaemon( true );
            this.minyear = minyear;
            this.maxyear = maxyear;
            this.minweek = minweek;
            this.maxweek = maxweek;
            this.noofweeks = noofweeks;
            this.weeksinyear = weeksinyear;
            this.minCustomerNo = minCustomerNo;
            this.maxCustomerNo = maxCustomerNo;
            this.minDepartmentCode = minDepartmentCode;
            this.maxDepartmentCode = maxDepartmentCode;
            this.minDistributionPointNo = minDistributionPointNo;
            this.maxDistributionPointNo = maxDistributionPointNo;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            this.departmentLevel = departmentLevel;
            this.dpLevel = dpLevel;
            this.size = size;
            this.grandTotals = grandTotals;
            this.printLegend = printLegend;
            this.selections = selections;
            this.preview = preview;
            this.languageCode = languageCode;
        }

        /**
         * Reads a server setting, fills the report's parameters and then prints or previews it.
         * Every failure is reported through ExceptionHandler and does not reach the dialog.
         */
        public void run() {
            //Create reportengine
            try {
                // If the setting cannot be read, the report still runs with the default value true
                // after the user is warned.
                boolean checkInvoiceBu = true;
                try {
                    checkInvoiceBu = ProxyAppServer.getInstance().getBooleanSettingValue( 
                            "CHECKINVOICEBUSINESSUNIT" );
                }
                catch ( Exception ex ) {
                    ExceptionHandler.handleWithDialog( ex, res.getString( "msgSystem_setting" )
                            + "CHECKINVOICEBUSINESSUNIT" +
                            res.getString( "msgdoes_not_exists_" ) );
                }
                
                // Parameter names are those defined in the report; each value is passed as a
                // string.
                ReportEngineNew ren = new ReportEngineNew( "SQMatsInCirculationDetail.rpt" );

                //Set parameters
                ren.setParameter( "{?PARAM_MIN_CUSTOMER}", String.valueOf( minCustomerNo ) );
                ren.setParameter( "{?PARAM_MAX_CUSTOMER}", String.valueOf( maxCustomerNo ) );
                ren.setParameter( "{?PARAM_MIN_DEPARTMENT}", String.valueOf( minDepartmentCode ) );
                ren.setParameter( "{?PARAM_MAX_DEPARTMENT}", String.valueOf( maxDepartmentCode ) );
                // The distribution point range goes to the report's CONSUMPTION parameters.
                ren.setParameter( "{?PARAM_MIN_CONSUMPTION}", String.valueOf( minDistributionPointNo ) );
                ren.setParameter( "{?PARAM_MAX_CONSUMPTION}", String.valueOf( maxDistributionPointNo ) );
                ren.setParameter( "{?PARAM_MIN_PRODUCT}", minProduct );
                ren.setParameter( "{?PARAM_MAX_PRODUCT}", maxProduct );
                ren.setParameter( "{?PARAM_MIN_YEAR}", String.valueOf( minyear ) );
                ren.setParameter( "{?PARAM_MAX_YEAR}", String.valueOf( maxyear ) );
                ren.setParameter( "{?PARAM_MIN_WEEK}", String.valueOf( minweek ) );
                ren.setParameter( "{?PARAM_MAX_WEEK}", String.valueOf( maxweek ) );
                ren.setParameter( "{?PARAM_NUMBER_OF_WEEKS}", String.valueOf( noofweeks ) );
                ren.setParameter( "{?PARAM_WEEKS_IN_YEAR}", String.valueOf( weeksinyear ) );
                ren.setParameter( "{?PARAM_SHOW_DEPARTMENT}", String.valueOf( departmentLevel ) );
                // The distribution point level option is passed as SHOW_CONSUMPTION.
                ren.setParameter( "{?PARAM_SHOW_CONSUMPTION}", String.valueOf( dpLevel ) );
                ren.setParameter( "{?PARAM_SHOW_SIZE}", String.valueOf( size ) );
                ren.setParameter( "{?PARAM_SHOW_GRANT_TOTAL}", String.valueOf( grandTotals ) );
                ren.setParameter( "{?PARAM_PRINT_LEGEND}", String.valueOf( printLegend ) );
                // Plant and business unit are read here, on the background thread, from the
                // settings in force when the thread runs.
                ren.setParameter( "{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName() );
                ren.setParameter( "{?PARAM_SHOW_SELECTION}", String.valueOf( selections ) );
                ren.setParameter( "{?PARAM_LANGUAGECODE}", String.valueOf( languageCode ) );
                ren.setParameter( "{?PARAM_BUSINESSUNIT_ID}", String.valueOf( ABSSettings.getCurrentBusinessUnit().getID() ) );
                ren.setParameter( "{?PARAM_CHECK_INVOICEBU}", String.valueOf( checkInvoiceBu ) );

                // The preview checkbox chooses between printing directly and opening a preview.
                if ( !preview ) {
                    PrintingEngineManager.getInstance().print( ren );
                }
                else {
                    PrintingEngineManager.getInstance().printPreview( ren );
                }

            }
            catch ( Exception e ) {
                ExceptionHandler.handle( e );
            }
        }
    };


}
