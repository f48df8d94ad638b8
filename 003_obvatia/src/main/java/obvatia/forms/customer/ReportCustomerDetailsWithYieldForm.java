/*
 * Builds a dialog that collects the selections for a customer details-with-yield report and then
 * runs that report in the background. The selections are a week range of at most five weeks, a
 * business unit, one customer, and optional ranges of activities, product groups, weighing
 * categories and products. initializeMainPanel creates and lays out the controls, then
 * fillDefaults seeds a five-week window and ticks every "all" box. Choosing a business unit
 * narrows the customer search, and choosing a customer refreshes the range combos and product
 * filters for that customer. actionOk validates the input, turns empty or "all" ranges into wide
 * string bounds, and hands every value to a daemon MyThread, which sets the report parameters and
 * previews or prints the report.
 */
package obvatia.forms.customer;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.WeighingCategory;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.product.ActivityComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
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
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Report selection dialog whose inherited mainPanel receives the grid built in
 * initializeMainPanel. actionOk reports each rejected input in an error dialog and returns false,
 * and it returns true only once the report thread has been started.
 */
public class ReportCustomerDetailsWithYieldForm extends ABSReportFormSelectionDialog
{

    /**
     * Loaded at the start of initializeMainPanel and used for every label and message text. The
     * constructor reads it as well, so it has to be set before the title line runs.
     */
    ABSResourceBundle res;
    
    JLabel lblFromYearWeek;
    JLabel lblToYearWeek;
    JABSSpinField dfFromYearW;
    JABSSpinField dfToYearW;
    JABSSpinField dfFromWeek;
    JABSSpinField dfToWeek;    
    /**
     * dateCurrent, dateMin and dateMax are set only by fillDefaults, to seed the week spinners.
     * actionOk works out its own local dateMin and dateMax from the spinner values and never reads
     * these fields.
     */
    Date dateCurrent;
    Date dateMin;
    Date dateMax;
    
    JLabel lblBusinessUnit;
    BusinessUnitComboBox cmbBusinessUnit;
    JLabel lblFromCustomer;
    JABSCustomerSearchField srfFromCustomer;
    /**
     * Rebuilt each time actionBusinessUnitSelected runs for a non-null business unit, and then
     * passed to the customer search field.
     */
    SelectionCriteria scCustomer;
    
    JABSFaddingLabel lblProductPerActivity;    
    JLabel lblFromActivity;
    JLabel lblToActivity;
    ActivityComboBox cmbFromActivity;
    ActivityComboBox cmbToActivity;
    JABSCheckBox cbAllActivitys;
    
    JLabel lblFromProductGroup;
    JLabel lblToProductGroup;
    ProductGroupComboBox cmbFromProductGroup;
    ProductGroupComboBox cmbToProductGroup;
    JABSCheckBox cbAllProductGroups;
    
    JLabel lblFromWeighingCategory;
    JLabel lblToWeighingCategory;
    WeighingCategoryComboBox cmbMinWeighingCategory; 
    WeighingCategoryComboBox cmbMaxWeighingCategory; 
    JABSCheckBox cbAllWeighingCategories;
    
    JLabel lblFromProduct;
    JLabel lblToProduct;
    JABSProductSearchField srfFromProduct;
    JABSProductSearchField srfToProduct;
    JABSCheckBox cbAllProducts;
    
    JABSFaddingLabel lblMiscellaneousSelection;
    JLabel lblShowLevel;
    ABSRBBtnGroup rbShowLevel;    
    JABSCheckBox cbActiveProductsOnly;    
    JABSCheckBox cbPreview;
            
    
    /**
     * Report definition that MyThread.run hands to ReportEngineNew.
     */
    private static final String reportName = "CustomerDetailsWithYield.rpt";
    
    public ReportCustomerDetailsWithYieldForm( java.awt.Frame f ) throws Exception
    {
        super( f );
        // res is assigned only in initializeMainPanel, so that method must already have run by
        // this point; otherwise this line throws a NullPointerException.
        super.setTitle( res.getString( "titleReport_Profitability" ) );
    }
    
    public void initializeMainPanel() throws Exception
    {
        // The bundle is loaded first because every label created below reads its text from it.
        res = ABSResourceBundle.getBundle( "ReportCustomerDetailsWithYieldForm_Res" );
                
        lblFromYearWeek = new JLabel();
        lblFromYearWeek.setText( res.getString( "lblFromYearWeek_Text" ) );
        dfFromYearW = new JABSSpinField();
        // Years are limited to 1980–2099 and weeks to 1–53. actionOk checks again, treating a year
        // of 0 and a week outside 1–53 as input that is missing or invalid.
        dfFromYearW.setMinMaxValues(1980, 2099);
        dfFromWeek = new JABSSpinField();
        dfFromWeek.setMinMaxValues(1, 53);
        lblToYearWeek = new JLabel();
        lblToYearWeek.setText( res.getString( "lblTo_Text" ) );
        dfToYearW = new JABSSpinField();
        dfToYearW.setMinMaxValues(1980, 2099);
        dfToWeek = new JABSSpinField();
        dfToWeek.setMinMaxValues(1, 53);

        
        lblBusinessUnit = new JLabel();
        lblBusinessUnit.setText( res.getString( "lblBusinessUnit_Text" ) );
        cmbBusinessUnit = new BusinessUnitComboBox();
        // The list holds the units for the current system user, and the current business unit is
        // preselected. That selection is made before the listener below is attached, so it does
        // not call actionBusinessUnitSelected, and the customer search starts without a
        // business-unit condition.
        cmbBusinessUnit.populateWithBusinessUnitsPerSystemUser();
        cmbBusinessUnit.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        cmbBusinessUnit.setSelectedItem( ABSSettings.getCurrentBusinessUnit() );
        lblBusinessUnit.setLabelFor( cmbBusinessUnit );
        cmbBusinessUnit.addActionListener( new java.awt.event.ActionListener()
        {
            public void actionPerformed( java.awt.event.ActionEvent e )
            {
                actionBusinessUnitSelected();
            }
        } );
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText( res.getString( "lblFromCustomer_Text" ) );
        srfFromCustomer = new JABSCustomerSearchField();
        // The field is marked not-null. actionOk also refuses to go on without a selected
        // customer, because the report takes a single customer number.
        srfFromCustomer.setNotNull( true );
        srfFromCustomer.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        // Picking a customer rescopes the activity, product group, weighing category and product
        // controls to that customer through actionCustomerSelected.
        srfFromCustomer.addActionListener( new java.awt.event.ActionListener()
                {
            public void actionPerformed( java.awt.event.ActionEvent e )
            {
                actionCustomerSelected();
            }
        
        } );
        
        lblProductPerActivity = new obvatia.swing.JABSFaddingLabel();
        lblProductPerActivity.setText( res.getString( "lblProductPerActivity" ) );

        lblFromActivity = new JLabel();
        lblFromActivity.setText( res.getString( "lblFromActivity_Text" ) );
        cmbFromActivity = ActivityComboBox.createComboBox();
        cmbFromActivity.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        cmbFromActivity.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
            }
        }); 
        lblToActivity = new JLabel();
        lblToActivity.setText( res.getString( "lblTo_Text" ) );
        cmbToActivity = ActivityComboBox.createComboBox();
        cmbToActivity.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        cmbToActivity.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
            }
        }); 
        // Pairs the from and to activity combos through the inherited linkFromToField. Product
        // groups, weighing categories and products are paired the same way below.
        linkFromToField(cmbFromActivity, cmbToActivity);
        
        cbAllActivitys = new JABSCheckBox();
        cbAllActivitys.setText( res.getString( "lblAll" ) );
        // Ticking "all" disables and clears both activity combos. Unticking re-enables them and
        // selects the first and last entries, which gives the full range as a starting point.
        cbAllActivitys.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                setActivitySelectionEnabled( ! cbAllActivitys.isSelected() );
            }
        } );
        
        lblFromProductGroup = new JLabel();
        lblFromProductGroup.setText( res.getString( "lblFromProductGroup_Text" ) );
        cmbFromProductGroup = ProductGroupComboBox.createComboBox( null );
        cmbFromProductGroup.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        cmbFromProductGroup.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
            }
        }); 
        lblToProductGroup = new JLabel();
        lblToProductGroup.setText( res.getString( "lblTo_Text" ) );
        cmbToProductGroup = ProductGroupComboBox.createComboBox( null);
        cmbToProductGroup.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        cmbToProductGroup.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
            }
        }); 
        linkFromToField(cmbFromProductGroup, cmbToProductGroup);
        
        cbAllProductGroups = new JABSCheckBox();
        cbAllProductGroups.setText( res.getString( "lblAll" ) );
        cbAllProductGroups.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                setProductGroupSelectionEnabled( ! cbAllProductGroups.isSelected() );
            }
        } );
        
        lblFromWeighingCategory = new JLabel();
        lblFromWeighingCategory.setText( res.getString("lblFromWeighingCategory_Text"));
        cmbMinWeighingCategory = WeighingCategoryComboBox.createComboBox();
        // Both weighing category combos are not-null. When their "all" box is unticked, actionOk
        // demands a selection in each, instead of defaulting an open end as it does for activities
        // and product groups.
        cmbMinWeighingCategory.setNotNull( true );
        cmbMinWeighingCategory.setPreferredSize( ABSGridBagPanel.LONG_FIELD );    
        lblFromWeighingCategory.setLabelFor( cmbMinWeighingCategory );

        lblToWeighingCategory = new JLabel();
        lblToWeighingCategory.setText( res.getString("lblTo_Text"));
        cmbMaxWeighingCategory = WeighingCategoryComboBox.createComboBox();
        cmbMaxWeighingCategory.setNotNull( true );
        cmbMaxWeighingCategory.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        linkFromToField( cmbMinWeighingCategory, cmbMaxWeighingCategory );
        
        cbAllWeighingCategories = new JABSCheckBox();
        cbAllWeighingCategories.setText( res.getString( "lblAll" ) );
        cbAllWeighingCategories.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                setWeighingCategorySelectionEnabled( ! cbAllWeighingCategories.isSelected() );
            }
        } );
        
        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct_Text"));
        srfFromProduct = new JABSProductSearchField();
        // Both product search fields are filtered to active products. actionCustomerSelected later
        // adds a customer filter on top of this.
        srfFromProduct.setFilterForActive(true);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);        
          
        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("lblTo_Text"));
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setFilterForActive(true);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(srfFromProduct, srfToProduct);
        
        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("lblAll"));
        cbAllProducts.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setProductSelectionEnabled(!cbAllProducts.isSelected());
            }
        });
        
        lblMiscellaneousSelection = new obvatia.swing.JABSFaddingLabel();
        lblMiscellaneousSelection.setText( res.getString( "lblMiscellaneous" ) );

        lblShowLevel = new JLabel();
        lblShowLevel.setText(res.getString("lblShowLevel_Text"));
        // The group offers the values 1, 2 and 3 with the activity, product group and product
        // captions. The selected value reaches the report as PARAM_SHOWLEVEL.
        rbShowLevel = new ShowLevelRBBtnGroup().createABSRBBtnGroup();

        cbActiveProductsOnly = new JABSCheckBox();
        cbActiveProductsOnly.setText(res.getString("cbActiveProductsOnly_Text"));
                
        cbPreview = new obvatia.swing.JABSCheckBox();
        cbPreview.setText( res.getString( "cbPreview_Text" ) );
        
        // line is the grid row. The last addComponent of each row uses line++, so the next
        // component starts a new row. In each range row, column 1 holds the from label, columns
        // 2–3 the from control, column 4 the "to" label, columns 5–6 the to control and column 7
        // the "all" box.
        int line = 1;
        mainPanel = new ABSGridBagPanel();        
        
        mainPanel.addComponent( lblFromYearWeek, line, 1, 1, 1);
        mainPanel.addComponent( dfFromYearW, line, 2, 1, 1);        
        mainPanel.addComponent( dfFromWeek, line, 3, 1, 1);        
        mainPanel.addComponent( lblToYearWeek, line, 4, 1, 1);
        mainPanel.addComponent( dfToYearW, line, 5, 1, 1);        
        mainPanel.addComponent( dfToWeek, line++, 6, 1, 1);        
        mainPanel.addComponent( lblBusinessUnit, line, 1 );
        mainPanel.addComponent( cmbBusinessUnit, line++, 2, 2, 1 );
        mainPanel.addComponent( lblFromCustomer, line, 1 );
        mainPanel.addComponent( srfFromCustomer, line++, 2, 2, 1 );
        
        // The section heading takes a row of its own, because line is advanced as soon as it is
        // placed.
        mainPanel.addFilledComponent( lblProductPerActivity, line++, 1, 9, 1, 2 );
        mainPanel.addComponent( lblFromActivity, line, 1 );
        mainPanel.addComponent( cmbFromActivity, line, 2, 2, 1 );
        mainPanel.addComponent( lblToActivity, line, 4, 1, 1 );
        mainPanel.addComponent( cmbToActivity, line, 5, 2, 1 );
        mainPanel.addComponent( cbAllActivitys, line++, 7, 1, 1 );
        
        mainPanel.addComponent( lblFromProductGroup, line, 1 );
        mainPanel.addComponent( cmbFromProductGroup, line, 2, 2, 1 );
        mainPanel.addComponent( lblToProductGroup, line, 4, 1, 1 );
        mainPanel.addComponent( cmbToProductGroup, line, 5, 2, 1 );
        mainPanel.addComponent( cbAllProductGroups, line++, 7, 1, 1 );
        
        mainPanel.addComponent(lblFromWeighingCategory, line, 1);
        mainPanel.addComponent(cmbMinWeighingCategory, line, 2, 2, 1);
        mainPanel.addComponent(lblToWeighingCategory, line, 4, 1, 1 );
        mainPanel.addComponent(cmbMaxWeighingCategory, line, 5, 2, 1);
        mainPanel.addComponent(cbAllWeighingCategories, line++, 7, 1, 1);
        
        mainPanel.addComponent(lblFromProduct, line, 1);
        mainPanel.addComponent(srfFromProduct, line, 2, 2, 1);
        mainPanel.addComponent(lblToProduct, line, 4, 1, 1 );
        mainPanel.addComponent(srfToProduct, line, 5, 2, 1);
        mainPanel.addComponent(cbAllProducts, line++, 7, 1, 1);
        
        mainPanel.addFilledComponent( lblMiscellaneousSelection, line++, 1, 9, 1, 2 );
        mainPanel.addComponent( lblShowLevel, line, 1 );
        // The three show-level radio buttons stack in column 2 on three successive rows. The
        // active-products box and the preview box sit beside the first two buttons, in column 5.
        mainPanel.addComponent( rbShowLevel.getRBButton(1), line, 2, 2, 1 );
        mainPanel.addComponent(cbActiveProductsOnly,  line++, 5, 2, 1);
        mainPanel.addComponent( rbShowLevel.getRBButton(2), line, 2, 2, 1 );
        mainPanel.addComponent( cbPreview, line++, 5, 2, 1 );
        mainPanel.addComponent( rbShowLevel.getRBButton(3), line, 2, 2, 1 );        

        // Defaults are applied only once every control exists, because fillDefaults fills the
        // spinners and clicks the "all" boxes.
        fillDefaults();
    }
    
    private void fillDefaults()
    {        
    	Calendar cal = Calendar.getInstance();
        dateCurrent = new Date(cal.getTime().getTime());
        dateCurrent = ABSUtil.getDatePlusMonths(dateCurrent, 0);
        dateMax = dateCurrent;
        dateMin = dateCurrent;

        // When getABSDayOfWeek returns 6, the window ends with the current week. Otherwise it ends
        // with the previous week, found by stepping back one week from today. Either way, dateMax
        // is the last date of that week.
        if(ABSUtil.getABSDayOfWeek(dateCurrent) == 6)
        {
            dateMax = ABSUtil.getLastWeekDate(ABSUtil.getYearNumberOfWeek(dateCurrent), ABSUtil.getWeekNumber(dateCurrent));
            // dateMin is the day after the last date of the week five weeks before dateMax, so the
            // window covers five whole weeks. Example: with dateMax at the end of week 20,
            // stepping back five weeks lands in week 15, and the day after week 15 ends is the
            // first day of week 16, giving weeks 16 to 20.
            dateMin = ABSUtil.getDatePlusDays(ABSUtil.getLastWeekDate(ABSUtil.getYearNumberOfWeek(ABSUtil.getDatePlusWeeks(dateMax, -5)), ABSUtil.getWeekNumber(ABSUtil.getDatePlusWeeks(dateMax, -5))), 1);
        }
        else
        {
            // Same calculation as the branch above, except that dateMax is taken from the week one
            // week back from today instead of from today's week.
            dateMax = ABSUtil.getLastWeekDate(ABSUtil.getYearNumberOfWeek(ABSUtil.getDatePlusWeeks(dateCurrent, -1)), ABSUtil.getWeekNumber(ABSUtil.getDatePlusWeeks(dateCurrent, -1) ));
            dateMin = ABSUtil.getDatePlusDays(ABSUtil.getLastWeekDate(ABSUtil.getYearNumberOfWeek(ABSUtil.getDatePlusWeeks(dateMax, -5)), ABSUtil.getWeekNumber(ABSUtil.getDatePlusWeeks(dateMax, -5))), 1);
        }
        // The year spinners take the year from getYearNumberOfWeek, which is paired with
        // getWeekNumber. actionOk rebuilds the dates from the same year-and-week pair through
        // getLastWeekDate.
        dfFromYearW.setIntValue( ABSUtil.getYearNumberOfWeek( dateMin ) );
        dfToYearW.setIntValue( ABSUtil.getYearNumberOfWeek( dateMax ) );
        dfFromWeek.setIntValue( ABSUtil.getWeekNumber( dateMin ) );
        dfToWeek.setIntValue( ABSUtil.getWeekNumber( dateMax ) );

        // doClick toggles the box and runs its listener. The call after it forces the combos
        // disabled and cleared whichever way the toggle went. Because doClick toggles, calling
        // fillDefaults a second time would untick these boxes again.
        cbAllActivitys.doClick();
        setActivitySelectionEnabled( false );
        cbAllProductGroups.doClick();
        setProductGroupSelectionEnabled( false );
        cbAllWeighingCategories.doClick();
        setWeighingCategorySelectionEnabled( false );
        cbAllProducts.doClick();
        setProductSelectionEnabled(false);
        // The default show level is 3, the product level. Preview is on and the active-products
        // filter is off.
        rbShowLevel.setSelectedValue( 3 );
        cbActiveProductsOnly.setSelected(false);
        cbPreview.setSelected(true);
    }
    
    /**
     * Checks the input in screen order and stops at the first problem with an error dialog and
     * false: the week range, then the business unit, the customer, and the four code ranges. Only
     * when every check passes does it resolve the language and start MyThread. A true result means
     * the thread was started, not that the report has finished.
     */
    public boolean actionOk()
    {
        // verify input

    	long customerNr = 0;
    	
    	int minyear = dfFromYearW.getIntValue();
    	// A year of 0 is treated as not entered.
    	if(minyear == 0)
    	{
            JOptionPane.showMessageDialog( this, 
                    res.getString( "msgMinimum_year" ),
                    res.getString( "msgError" ),
                    JOptionPane.ERROR_MESSAGE );
            
            return false;
    	}
    	int minweek = dfFromWeek.getIntValue();
    	if(minweek <=0 || minweek > 53)
    	{
            JOptionPane.showMessageDialog( this, 
                    res.getString( "msgMinimum_week" ),
                    res.getString( "msgError" ),
                    JOptionPane.ERROR_MESSAGE );
            
            return false;
    	}
    	int maxyear = dfToYearW.getIntValue();
    	if(maxyear == 0)
    	{
            JOptionPane.showMessageDialog( this, 
                    res.getString( "msgMaximum_year" ),
                    res.getString( "msgError" ),
                    JOptionPane.ERROR_MESSAGE );
            
            return false;
    	}
    	int maxweek = dfToWeek.getIntValue();
    	if(maxweek <=0 || maxweek > 53)
    	{
            JOptionPane.showMessageDialog( this, 
                    res.getString( "msgMaximum_week" ),
                    res.getString( "msgError" ),
                    JOptionPane.ERROR_MESSAGE );
            
            return false;
    	}
    	// Order is checked by year first and by week only within the same year, so week 2 of a
    	// later year is accepted after week 50 of an earlier one.
    	if(minyear > maxyear)
    	{
            JOptionPane.showMessageDialog( this, 
                    res.getString( "msgMaximum_year1" ),
                    res.getString( "msgError" ),
                    JOptionPane.ERROR_MESSAGE );
            
            return false;    		
    	}
    	if(minyear == maxyear && maxweek < minweek)
    	{
            JOptionPane.showMessageDialog( this, 
                    res.getString( "msgMaximum_week1" ),
                    res.getString( "msgError" ),
                    JOptionPane.ERROR_MESSAGE );
            
            return false;    	    		
    	}
    	// weeksinyear is taken for the starting year only. It is used to count the weeks left in
    	// that year when the range crosses into the next year, and it is also passed to the
    	// report.
    	int weeksinyear = ABSUtil.getWeeksInYear( minyear );
    	// The last week date minus six days gives the first day of the starting week, so dateMin
    	// to dateMax run from the start of minweek to the end of maxweek. These locals shadow the
    	// fields of the same names.
    	Date dateMin = ABSUtil.getDatePlusDays(ABSUtil.getLastWeekDate(minyear, minweek), -6);
    	Date dateMax = ABSUtil.getLastWeekDate(maxyear, maxweek);
    	if(maxyear != minyear)
    	{
        	// A range may cross into the next year only, with at most five weeks in total.
        	// Example: in a 52-week start year, minweek 49 leaves 52 - 49 + 1 = 4 weeks, so
        	// maxweek 1 gives 5 and is accepted, while maxweek 2 gives 6 and is rejected.
        	if(maxyear > minyear + 1 || 
        	   (weeksinyear - minweek + 1) + maxweek > 5)
        	{
                JOptionPane.showMessageDialog( this, 
                        res.getString( "msgMaximum_week2" ),
                        res.getString( "msgError" ),
                        JOptionPane.ERROR_MESSAGE );
                
                return false;    	    		        		
        	}
    	}
    	else
    	{
        	// Within one year the count includes both ends. Weeks 10 to 14 give 14 - 10 + 1 = 5
        	// and are accepted, while weeks 10 to 15 give 6 and are rejected.
        	if( (maxweek - minweek) + 1 > 5)
        	{
                JOptionPane.showMessageDialog( this, 
                        res.getString( "msgMaximum_week2" ),
                        res.getString( "msgError" ),
                        JOptionPane.ERROR_MESSAGE );
                
                return false;    	    		        		
        	}
    	}
    	
        if ( cmbBusinessUnit.getSelectedItem() == null )
        {            
            JOptionPane.showMessageDialog( this, 
                                           res.getString( "msgBusinessunit_should" ), 
                                           res.getString( "Error" ), 
                                           JOptionPane.ERROR_MESSAGE );           
            return false;
        }        
        // Only the business unit's code is passed on to the report.
        String buCode = ( (BusinessUnit) cmbBusinessUnit.getSelectedItem() ).getCode();

        
        if ( srfFromCustomer.getSelectedCustomer() == null )
        {            
            JOptionPane.showMessageDialog( this, 
                                           res.getString( "msgCustomer_should" ), 
                                           res.getString( "Error" ), 
                                           JOptionPane.ERROR_MESSAGE );           
            return false;
        }        
        // The customer's number, not its ID, becomes PARAM_CUSTOMER_NUMBER.
        customerNr = ( srfFromCustomer.getSelectedCustomer() ).getNumber();
        
        String minActivityCode;
        String maxActivityCode;
        // With "all" unticked, each end of the activity range is the selected code. An empty from
        // side falls back to a single space and an empty to side to six Z's, so choosing only one
        // end still gives an open-ended range.
        if ( ! cbAllActivitys.isSelected() )
        {
            if ( cmbFromActivity.getSelectedItem() != null )
            {
                minActivityCode = ( (obvatia.bl.product.Activity) cmbFromActivity.getSelectedItem() ).getCode();
            }
            else
            {
                minActivityCode = " ";
            }
            if( cmbToActivity.getSelectedItem() != null )
            {
                maxActivityCode = ( (obvatia.bl.product.Activity) cmbToActivity.getSelectedItem() ).getCode();
            }
            else
            {
                maxActivityCode = "ZZZZZZ";
            }
        }
        else
        {
            // "All" uses the same wide bounds as two empty combos would.
            minActivityCode = " ";
            maxActivityCode = "ZZZZZZ";
        }
        // The comparison ignores case. With the wide bounds, "ZZZZZZ" sorts after a space, so the
        // "all" case always passes this check.
        if ( maxActivityCode.compareToIgnoreCase( minActivityCode ) < 0 )
        {
            JOptionPane.showMessageDialog( this, 
                                           res.getString( "msgMaximum_activity1" ), 
                                           res.getString( "msgError" ), 
                                           JOptionPane.ERROR_MESSAGE );
            return false;
        }
        
        String minProductGroup;
        String maxProductGroup;
        // Product groups follow the same pattern as activities, with the same space and six-Z
        // bounds for empty or "all" selections.
        if ( ! cbAllProductGroups.isSelected() )
        {
            if ( cmbFromProductGroup.getSelectedItem() != null )
            {
                    minProductGroup = ( (obvatia.bl.product.ProductGroup) cmbFromProductGroup.getSelectedItem() ).getCode();
            }
            else
            {
                minProductGroup = " ";
            }
            if( cmbToProductGroup.getSelectedItem() != null )
            {
                    maxProductGroup = ( (obvatia.bl.product.ProductGroup) cmbToProductGroup.getSelectedItem() ).getCode();
            }
            else
            {
                maxProductGroup = "ZZZZZZ";
            }
        }
        else
        {
            minProductGroup = " ";
            maxProductGroup = "ZZZZZZ";
        }
        if ( maxProductGroup.compareToIgnoreCase( minProductGroup ) < 0 )
        {
            JOptionPane.showMessageDialog( this, 
                                           res.getString( "msgMaximum_product_group1" ), 
                                           res.getString( "msgError" ), 
                                           JOptionPane.ERROR_MESSAGE );
            return false;
        }
        
        
        String minWeigh;
        String maxWeigh;
        // When "all" is unticked, both weighing categories are required; a missing side is an
        // error instead of an open end.
        if ( ! cbAllWeighingCategories.isSelected() )
        {
            if ( cmbMinWeighingCategory.getSelectedItem() == null )
            {
                JOptionPane.showMessageDialog( this, 
                                               res.getString( "msgMinimum_weigh_categ" ), 
                                               res.getString( "msgError" ), 
                                               JOptionPane.ERROR_MESSAGE );
                return false;
            }
            minWeigh = ( (WeighingCategory) cmbMinWeighingCategory.getSelectedItem() ).getCode();
            
            if ( cmbMaxWeighingCategory.getSelectedItem() == null )
            {
                JOptionPane.showMessageDialog( this, 
                                               res.getString( "msgMaximum_weigh_categ" ), 
                                               res.getString( "msgError" ), 
                                               JOptionPane.ERROR_MESSAGE );
                return false;
            }
            maxWeigh = ( (WeighingCategory) cmbMaxWeighingCategory.getSelectedItem() ).getCode();
	        // This comparison is case-sensitive. The check after the branch runs for both branches
	        // and repeats the comparison ignoring case.
	        if ( minWeigh.compareTo( maxWeigh ) > 0 )
	        {
	            JOptionPane.showMessageDialog( this, 
	                                           res.getString( "msgMaximum_weigh_categ1" ), 
	                                           res.getString( "msgError" ), 
	                                           JOptionPane.ERROR_MESSAGE );
	            return false;
	        }
        }
        else
        {
            // The wide bounds used when every weighing category is wanted.
            minWeigh = " ";
            maxWeigh = "ZZZZZZ";
        }
        if ( maxWeigh.compareToIgnoreCase(minWeigh) < 0 )
        {
            JOptionPane.showMessageDialog( this, 
                                           res.getString( "msgMaximum_weigh_categ1" ), 
                                           res.getString( "msgError" ), 
                                           JOptionPane.ERROR_MESSAGE );
            return false;
        }


        
        String minProduct;
        String maxProduct;
        // Products are chosen through search fields, and getSelectedProduct is null for a side
        // left empty.
        if (!cbAllProducts.isSelected())
        {
            if ( srfFromProduct.getSelectedProduct() != null)
            {
                minProduct = (srfFromProduct.getSelectedProduct()).getCode();
        }
            else
            {
            	minProduct = " ";
        }
            if( srfToProduct.getSelectedProduct() != null)
            {
            	maxProduct = (srfToProduct.getSelectedProduct()).getCode();
        }
            else
            {
            	// Products use twelve Z's as the upper bound; every other range here uses six.
            	maxProduct = "ZZZZZZZZZZZZ";
            }
        }
        else
        {
        	minProduct = " ";
        	maxProduct = "ZZZZZZZZZZZZ";
        }
        // A to product that sorts before the from product, ignoring case, is rejected.
        if ( maxProduct.compareToIgnoreCase(minProduct) < 0)
        {
            JOptionPane.showMessageDialog( this, 
                                           res.getString( "msgMaximum_product1" ), 
                                           res.getString( "msgError" ), 
                                           JOptionPane.ERROR_MESSAGE );
            return false;
        }
        
        obvatia.bl.customer.Language language = null;
        
        // The current language is used when it translates descriptions; otherwise the language of
        // the current business unit's plant is used.
        if ( ABSSettings.getCurrentLanguage().isTranslateDescription() )
        {
            language = ABSSettings.getCurrentLanguage();
        }
        else
        {
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        }
        try
        {
            // The chosen language is reloaded from the server by its ID. If that fails, the
            // exception is dropped and the object already held is kept, so languageCode still
            // comes from a Language instance.
            language = (obvatia.bl.customer.Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad( language.getID(), obvatia.bl.customer.Language.class );
        }
        catch( Exception e )
        {
            // nothing useful to do
        }
        String languageCode = language.getCode();
        
        // The value is 1, 2 or 3, as defined in ShowLevelRBBtnGroup.
        int showLevel = rbShowLevel.getSelectedValue();
        
        try
        {
            // Every value is copied into the thread before it starts, so later edits in the dialog
            // do not change a running report. actionOk returns without waiting for the thread.
            new MyThread(minyear, maxyear, minweek, maxweek, weeksinyear, dateMin, dateMax, buCode,
		            	 customerNr, minActivityCode, maxActivityCode, minProductGroup, maxProductGroup,
		            	 minWeigh, maxWeigh, minProduct, maxProduct, languageCode,
		            	 showLevel, cbActiveProductsOnly.isSelected(), cbPreview.isSelected()).start();
            return true;
        } 
        catch (Exception e) 
        {
            // Reached if creating or starting the thread throws. The error goes to
            // ExceptionHandler and actionOk returns false.
            obvatia.util.ExceptionHandler.handle(e);
    
            return false;
        }    
    }

    /**
     * Does nothing when no business unit is selected. Otherwise it builds a new SelectionCriteria
     * with one condition on defaultbu_id holding the selected unit's ID and gives it to the
     * customer search field. Creating a new object each time keeps conditions from piling up in
     * scCustomer. A customer that is already selected is left as it is.
     */
    protected void actionBusinessUnitSelected()
    {
        if ( cmbBusinessUnit.getSelectedItem() == null )
            return;
        scCustomer = new obvatia.util.SelectionCriteria();
        scCustomer.addCondition( "defaultbu_id", 
                                 1,
                                 Long.valueOf( ( (obvatia.bl.plant.BusinessUnit) cmbBusinessUnit.getSelectedItem() ).getID() ),
                                 9 );
        srfFromCustomer.setAdditionalSelectionCriteria( scCustomer );
    }
    
    /**
     * Does nothing when no customer is chosen. Otherwise it passes the customer's ID to all six
     * range combos and to both product search fields. The "all" boxes are left as they are.
     */
    protected void actionCustomerSelected()
    {
        if ( srfFromCustomer.getSelectedCustomer() == null )
            return;
        cmbFromActivity.refresh( srfFromCustomer.getSelectedCustomer().getID() );
        cmbToActivity.refresh( srfFromCustomer.getSelectedCustomer().getID() );
        cmbFromProductGroup.refresh( srfFromCustomer.getSelectedCustomer().getID() );
        cmbToProductGroup.refresh( srfFromCustomer.getSelectedCustomer().getID() );
        cmbMinWeighingCategory.refresh( srfFromCustomer.getSelectedCustomer().getID() );
        cmbMaxWeighingCategory.refresh( srfFromCustomer.getSelectedCustomer().getID() );
        srfFromProduct.setFilterForCustomer( srfFromCustomer.getSelectedCustomer().getID() );
        srfToProduct.setFilterForCustomer( srfFromCustomer.getSelectedCustomer().getID() );
    }
    
    /**
     * Disabling sets both combos to null. Enabling selects the first entry as from and the last
     * entry as to, so the range starts out covering the whole list.
     */
    private void setActivitySelectionEnabled( boolean enabled )
    {
        cmbFromActivity.setEnabled( enabled );
        cmbToActivity.setEnabled( enabled );
        if ( ! enabled )
        {
            cmbFromActivity.setSelectedItem( null );
            cmbToActivity.setSelectedItem( null );
        }
        else
        {
            cmbFromActivity.setSelectedIndex( 0 );
            cmbToActivity.setSelectedIndex( cmbToActivity.getModel().getSize() -1 );
        }
   }
    
    /**
     * Same rules as for activities, applied to the two product group combos.
     */
    private void setProductGroupSelectionEnabled( boolean enabled )
    {
        cmbFromProductGroup.setEnabled( enabled );
        cmbToProductGroup.setEnabled( enabled );
        if ( ! enabled )
        {
            cmbFromProductGroup.setSelectedItem( null );
            cmbToProductGroup.setSelectedItem( null );
        }
        else
        {
            cmbFromProductGroup.setSelectedIndex( 0 );
            cmbToProductGroup.setSelectedIndex( cmbToProductGroup.getModel().getSize() -1 );            
        }
   }
    
    /**
     * Setting these not-null combos to null while disabled has no effect on the report, because
     * actionOk reads them only when the "all" box is unticked.
     */
    private void setWeighingCategorySelectionEnabled( boolean  enabled )
    {
        cmbMinWeighingCategory.setEnabled( enabled );
        cmbMaxWeighingCategory.setEnabled( enabled );
        if ( ! enabled )
        {
            cmbMinWeighingCategory.setSelectedItem( null );
            cmbMaxWeighingCategory.setSelectedItem( null );
        }
        else
        {
            cmbMinWeighingCategory.setSelectedIndex( 0 );
            cmbMaxWeighingCategory.setSelectedIndex( cmbMaxWeighingCategory.getModel().getSize() -1 );            
        }
   }
    
    /**
     * Only disabling clears the fields. Enabling leaves them as they are, and empty fields are
     * read by actionOk as a space to twelve Z's range.
     */
    private void setProductSelectionEnabled( boolean enabled )
    {
        srfFromProduct.setEnabled( enabled );
        srfToProduct.setEnabled( enabled );
        if ( ! enabled )
        {
        		srfFromProduct.clearField();
        	 	srfToProduct.clearField();
        }
    }
    
    /**
     * Supplies the option values and captions read by createABSRBBtnGroup. It loads the same
     * resource bundle as the form for its captions.
     */
    private class ShowLevelRBBtnGroup extends ABSRBBtnGroupModel
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle( "ReportCustomerDetailsWithYieldForm_Res" );
        
        ShowLevelRBBtnGroup()
        {
        	// optionValues and optionText are parallel arrays: entry i pairs a value with its
        	// caption.
        	optionValues = new int[3];
        	optionText = new String[3];
        	
        	optionValues[0] = 1;
        	optionText[0] = res.getString( "rbActivity_Text" );

        	optionValues[1] = 2;
        	optionText[1] = res.getString( "rbProductGroup_Text" );

        	optionValues[2] = 3;
        	optionText[2] = res.getString( "rbProduct_Text" );
        }
    }

     /**
      * Carries a snapshot of the validated selections into a separate thread, so that building and
      * showing the report happens off the thread that called actionOk.
      */
     private class MyThread extends Thread
    {
    	int minyear;
    	int maxyear;
    	int minweek;
    	int maxweek;
    	int weeksinyear;
    	java.sql.Date dateMin;
    	java.sql.Date dateMax;
    	String buCode;
    	long customerNr;
    	String minActivityCode;
    	String maxActivityCode;
    	String minProductGroup;
    	String maxProductGroup;
    	String minWeigh;
    	String maxWeigh;
    	String minProduct;
    	String maxProduct;
    	String languageCode;
    	
    	int showLevel;
    	boolean activeProductsOnly;
    	
        boolean preview;
    	
		MyThread(final int minyear, final int maxyear, final int minweek, final int maxweek,
				int weeksinyear, final Date dateMin, final Date dateMax, final String buCode, final long customerNr,
				final String minActivityCode, final String maxActivityCode, final String minProductGroup,
				String maxProductGroup, final String minWeigh, final String maxWeigh,
				String minProduct, final String maxProduct, final String languageCode, final int showLevel,
				final boolean activeProductsOnly, final boolean preview)
				throws RemoteException
		{
			// As a daemon thread it does not keep the JVM alive, so a report still running when
			// all non-daemon threads have ended is abandoned.
			setDaemon(true);
			this.minyear = minyear;
			this.maxyear = maxyear;
			this.minweek = minweek;
			this.maxweek = maxweek;
			this.weeksinyear = weeksinyear;
			this.dateMin = dateMin;
			this.dateMax = dateMax;
			this.buCode = buCode;
			this.customerNr = customerNr;
			this.minActivityCode = minActivityCode;
			this.maxActivityCode = maxActivityCode;
			this.minProductGroup = minProductGroup;
			this.maxProductGroup = maxProductGroup;
			this.minWeigh = minWeigh;
			this.maxWeigh = maxWeigh;
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			this.languageCode = languageCode;
			this.showLevel = showLevel;
			this.activeProductsOnly = activeProductsOnly;
			this.preview = preview;
		}
     
        /** Executes Report */
        public void run()
        {
            try
            {  
                // The engine is created for reportName, and each parameter is then set as a string
                // under its placeholder name.
                ReportEngineNew ren = new ReportEngineNew(reportName);

                ren.setParameter("{?PARAM_MIN_YEAR}", String.valueOf(minyear));
                ren.setParameter("{?PARAM_MIN_WEEK}", String.valueOf(minweek));
                ren.setParameter("{?PARAM_MAX_YEAR}", String.valueOf(maxyear));
                ren.setParameter("{?PARAM_MAX_WEEK}", String.valueOf(maxweek));
                ren.setParameter("{?PARAM_WEEKS_IN_YEAR}", String.valueOf(weeksinyear));	
                // String.valueOf on a java.sql.Date gives its yyyy-mm-dd text.
                ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(dateMin));
                ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(dateMax));
                // The start dates of weeks two to five are dateMin plus 7, 14, 21 and 28 days. For
                // example, a range starting on the first day of week 16 yields the starts of weeks
                // 17 to 20. They are computed even for a range shorter than five weeks, in which
                // case some of them fall after dateMax.
                ren.setParameter("{?PARAM_WEEK2_DATE}", String.valueOf(ABSUtil.getDatePlusDays(dateMin, 7)));
                ren.setParameter("{?PARAM_WEEK3_DATE}", String.valueOf(ABSUtil.getDatePlusDays(dateMin, 14)));
                ren.setParameter("{?PARAM_WEEK4_DATE}", String.valueOf(ABSUtil.getDatePlusDays(dateMin, 21)));
                ren.setParameter("{?PARAM_WEEK5_DATE}", String.valueOf(ABSUtil.getDatePlusDays(dateMin, 28)));
                ren.setParameter( "{?PARAM_BUSINESSUNIT_CODE}", buCode );
                ren.setParameter( "{?PARAM_CUSTOMER_NUMBER}", String.valueOf( customerNr ) );
                ren.setParameter( "{?PARAM_MIN_ACTIVITY}", String.valueOf( minActivityCode ) );
                ren.setParameter( "{?PARAM_MAX_ACTIVITY}", String.valueOf( maxActivityCode ) );
                ren.setParameter( "{?PARAM_MIN_PRODUCTGROUP}", String.valueOf( minProductGroup ) );
                ren.setParameter( "{?PARAM_MAX_PRODUCTGROUP}", String.valueOf( maxProductGroup ) );
                ren.setParameter( "{?PARAM_MIN_WEIGHINGCAT}", String.valueOf( minWeigh ) );
                ren.setParameter( "{?PARAM_MAX_WEIGHINGCAT}", String.valueOf( maxWeigh ) );
                ren.setParameter( "{?PARAM_MIN_PRODUCT}", String.valueOf( minProduct ) );
                ren.setParameter( "{?PARAM_MAX_PRODUCT}", String.valueOf( maxProduct ) );
                ren.setParameter( "{?PARAM_SHOWLEVEL}", String.valueOf( showLevel ) );
                // The flag is sent as the text true or false.
                ren.setParameter( "{?PARAM_ACTIVEPRODUCTSONLY}", String.valueOf( activeProductsOnly ) );
                // The current system user ID is fetched from ProxyAppServer when the thread runs,
                // not captured in actionOk.
                ren.setParameter( "{?PARAM_SYSTEMUSER_ID}", String.valueOf( ProxyAppServer.getInstance().getCurrentSysUserID() ) );
                ren.setParameter( "{?PARAM_LANGUAGECODE}", String.valueOf( languageCode ) );
                
               // Preview
                if (preview) 
                {
                    // With preview ticked, the report is shown through printPreview; otherwise
                    // print is called directly.
                    PrintingEngineManager.getInstance().printPreview(ren);
                } 
                else 
                {
                    PrintingEngineManager.getInstance().print(ren);
                }
            }
            catch(Exception e)
            {
                // Any failure while building or printing the report is handled here on the report
                // thread, after actionOk has already returned true.
                obvatia.util.ExceptionHandler.handle( e );
            }	    	    
    	}

    }
}
