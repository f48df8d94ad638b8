/*
 * Builds a dialog that collects filter ranges for a survey analysis report and runs that report on
 * a background thread. initializeMainPanel creates every widget, wires each All checkbox to enable
 * or lock its From/To pair, lays the rows out on a grid and finally calls fillDefaults. actionOk
 * validates each range in turn, substitutes wide fixed bounds wherever All is ticked, resolves a
 * language code, and hands everything to MyThread. The thread sets the report parameters, stores a
 * parameter row on the application server to get a run ID, then prints or previews. The widget
 * fields are the only state shared between these steps.
 */
package obvatia.forms.customer;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.customer.SurveyType;
import obvatia.bl.customer.SurveyTypeQuestionCategory;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.ServiceTeam;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.ServiceTeamComboBox;
import obvatia.models.customer.SurveyTypeQuestionCategoryComboModel;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;

/**
 * Report selection dialog for survey analysis; it supplies its own main panel through
 * initializeMainPanel and its own validation and launch through actionOk.
 */
public class ReportSurveyAnalysisForm extends ABSReportFormSelectionDialog{
    
    /**
     * Resource bundle for every label, title and error text on this form; it is assigned only in
     * initializeMainPanel, so any getString call before that would find it null.
     */
    ABSResourceBundle res;
    
    
    
    /**
     * Section header labels; each is placed across nine grid columns above its group of rows.
     */
    JABSFaddingLabel lblCustomerSelection;
    JABSFaddingLabel lblSurveySelection;
    JABSFaddingLabel lblMiscellaneousSelection;
    
    private JLabel lblSurveyType;
    /**
     * Survey type selection; every change runs checkSurveyTypeSelection, which resets the question
     * category range, and the selected type's ID is what the category lists are loaded for.
     */
    private SurveyTypeComboBox cmbSurveyType;
    private SurveyTypeQuestionCategoryComboModel qcatModel;
    private JLabel lblFromQuestionCategory;
    private JLabel lblToQuestionCategory;
    /**
     * Question category range; both lists stay empty until the All box is cleared, at which point
     * they are loaded for the selected survey type.
     */
    private SurveyTypeQuestionCategoryComboBox cmbFromQuestionCategory;
    private SurveyTypeQuestionCategoryComboBox cmbToQuestionCategory;
    /**
     * Each All checkbox owns its From/To pair: ticked means the pair is cleared and disabled and
     * actionOk sends fixed wide bounds instead of reading the pair.
     */
    private JABSCheckBox cbAllQuestionCategories;
    private JLabel lblFromDate;
    private JLabel lblToDate;
    /**
     * Survey date range; fillDefaults puts the same date into both fields.
     */
    private JABSDateField dfFromDate;
    private JABSDateField dfToDate;
    private JABSRedisplayDate rdFromDate;
    private JABSRedisplayDate rdToDate;
    private JLabel lblFromBusinessUnit;
    private JLabel lblToBusinessUnit;
    /**
     * Business unit range; both lists are loaded for the plant of the current business unit, and a
     * change on either side re-evaluates the customer search restriction.
     */
    private BusinessUnitComboBox cmbFromBusinessUnit;
    private BusinessUnitComboBox cmbToBusinessUnit;
    private JABSCheckBox cbAllBusinessUnits;
    
    private JLabel lblFromRoute;
    private JLabel lblToRoute;
    /**
     * Route range, compared by numeric route number in actionOk.
     */
    private RouteComboBox cmbFromRoute;
    private RouteComboBox cmbToRoute;
    private JABSCheckBox cbAllRoutes;
    
    private JLabel lblFromCustomer;
    private JLabel lblToCustomer;
    /**
     * Customer range as search fields rather than lists, compared by customer number;
     * checkBUSelection can narrow what they search.
     */
    private JABSCustomerSearchField srfFromCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbAllCustomers;
    
    private JLabel lblFromMarketSegment;
    private JLabel lblToMarketSegment;
    private MarketSegmentComboBox cmbFromMarketSegment;
    private MarketSegmentComboBox cmbToMarketSegment;
    private JABSCheckBox cbAllMarketSegments;
    
    /**
     * Sales area range, compared by code in actionOk.
     */
    protected JLabel lblFromSalesArea;
    protected JLabel lblToSalesArea;
    protected SalesAreaComboBox cmbFromSalesArea;
    protected SalesAreaComboBox cmbToSalesArea;
    protected JABSCheckBox cbAllSalesAreas;

    
    /**
     * Service team range, compared by code in actionOk.
     */
    protected JLabel lblFromServiceTeam;
    protected JLabel lblToServiceTeam;
    protected ServiceTeamComboBox cmbFromServiceTeam;
    protected ServiceTeamComboBox cmbToServiceTeam;
    protected JABSCheckBox cbAllServiceTeams;
    
    /**
     * Output options read once in actionOk and passed to the report as flags; cbPreview picks
     * preview over direct printing.
     */
    private JABSCheckBox cbShowDetails;
    private JABSCheckBox cbPrintComments;
    private JABSCheckBox cbShowTotal;
    private JABSCheckBox cbPreview;
    
    /**
     * Customers placed into the From and To search fields when the customer range is enabled,
     * instead of selecting list indices as the combo ranges do.
     */
    Customer minCustomer;
    Customer maxCustomer;
    
    /**
     * Report file handed to ReportEngineNew; fillDefaults names the same file as a literal when
     * looking up the print configuration, so both must change together.
     */
    private static final String reportName = "SurveyAnalysis.rpt";
    
    /**
     * res is assigned only in initializeMainPanel, so this title lookup depends on that method
     * having run before this line.
     */
    public ReportSurveyAnalysisForm(Frame f ) throws Exception{
        super(f);
        setTitle(res.getString("titlePrintSurveyReport"));
        
    }
    /**
     * Resets the form to its starting state; it runs last in initializeMainPanel because it
     * touches nearly every widget created there.
     */
    private void fillDefaults(){

        
        // Business units and routes are both loaded for the plant of the current business unit, so
        // the lists offered are scoped to that plant.
        cmbFromBusinessUnit.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
        cmbToBusinessUnit.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());

        
        cmbFromRoute.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
        cmbToRoute.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
        
        // Takes the current time as a java.sql.Date and moves it back one week, so the default is
        // the day seven days before today.
        Calendar cal = Calendar.getInstance();
        java.sql.Date d2 = new java.sql.Date(cal.getTime().getTime());
        d2 = ABSUtil.getDatePlusWeeks(d2, -1);
        cal.setTime(d2);
        
        // Both fields get that same day, so the default range is a single day; actionOk accepts it
        // because equal dates pass the from-after-to check.
        dfFromDate.setDate(d2);
        dfToDate.setDate(d2);
        
        // Each pair is handled the same way: tick All first, then disable the pair, which also
        // clears both fields so no stale range is left showing.
        cbAllQuestionCategories.setSelected(true);
        setQuestionCategorySelectionEnabled(false);
        cbAllBusinessUnits.setSelected(true);
        setBusinessUnitSelectionEnabled(false);
        cbAllRoutes.setSelected(true);
        setRouteSelectionEnabled(false);
        cbAllCustomers.setSelected(true);
        setCustomerSelectionEnabled(false);
        cbAllMarketSegments.setSelected(true);
        setMarketSegmentSelectionEnabled(false);
        cbAllSalesAreas.setSelected(true);
        setSalesAreaSelectionEnabled(false);
        cbAllServiceTeams.setSelected(true);
        setServiceTeamSelectionEnabled(false);

        // Details and comments start on; the grand total starts off.
        cbShowDetails.setSelected(true);
        cbPrintComments.setSelected(true);
        cbShowTotal.setSelected(false);

        // Looks up a saved print configuration for this form, report and workstation; when none
        // exists (null) preview defaults to ticked, otherwise it follows the saved preview flag.
        FormPrintConfiguration fpc 
		= PrintingEngineManager.getInstance().hasPrintConfiguration("ReportSurveyAnalysis", "SurveyAnalysis.rpt", ABSSettings.getWorkstationSettings());
        cbPreview.setSelected(fpc != null ? (fpc.isPreview()) : true);
    }
    
    /**
     * Runs on every survey type change because the category lists belong to a single survey type
     * and an earlier range would no longer fit.
     */
    private void checkSurveyTypeSelection(){
        // The range is forced back to All and disabled only when it is currently enabled, which
        // also empties both category fields.
        cbAllQuestionCategories.setSelected(true);
        if(cmbFromQuestionCategory.isEnabled())
            setQuestionCategorySelectionEnabled(false);
        // With no survey type the All box is ticked and locked, so the category combos cannot be
        // opened; once a type is chosen the user may clear All.
        if(cmbSurveyType.getSelectedItem() == null){
            cbAllQuestionCategories.setEnabled(false);
        }else{
            cbAllQuestionCategories.setEnabled(true);
        }
    }
    
    /**
     * Disabling empties both category fields; enabling reloads both lists for the selected survey
     * type's ID and then spans the whole list.
     */
    private void setQuestionCategorySelectionEnabled(boolean enabled){
        cmbFromQuestionCategory.setEnabled(enabled);
        cmbToQuestionCategory.setEnabled(enabled);
        if(!enabled){
            cmbFromQuestionCategory.clearField();
            cmbToQuestionCategory.clearField();
        }
        
        // When no survey type is selected the lists are not reloaded and keep whatever they last
        // held; checkSurveyTypeSelection keeps All locked in that case.
        if(enabled){
            ArrayList qcat = null;
            if(cmbSurveyType.getSelectedItem() != null){            
                SurveyType st = (SurveyType) cmbSurveyType.getSelectedItem();
                cmbFromQuestionCategory.refresh(st.getID());
                cmbToQuestionCategory.refresh(st.getID());
            }
            // First entry in From and last in To gives the widest range; with four categories From
            // takes index 0 and To index 3.
            cmbFromQuestionCategory.setSelectedIndex(0);
            cmbToQuestionCategory.setSelectedIndex(cmbToQuestionCategory.getModel().getSize() - 1);
        }        
    }
    
    /**
     * Same clear-then-disable pattern for the date fields; clearing while disabling stops a hidden
     * date from being read later.
     */
    private void setDateSelectionEnabled(boolean enabled){
        if(!enabled){
            dfFromDate.clearField();
            dfToDate.clearField();
        }
        dfFromDate.setEnabled(enabled);
        dfToDate.setEnabled(enabled);
    }
    
    /**
     * Customer choices depend on the business unit range, so every business unit change first
     * resets the customer range to All.
     */
    private void checkBUSelection() {
        cbAllCustomers.setSelected(true);
        if(srfFromCustomer.isEnabled())
            setCustomerSelectionEnabled(false);

        // Either side empty falls through to the last branch and removes the customer restriction.
        if(cmbFromBusinessUnit.getSelectedItem() !=null && cmbToBusinessUnit.getSelectedItem() !=null ){
            // Only when From and To hold the same unit is the customer search narrowed to it; for
            // unit ID 7 both fields get one condition on DPbusinessunit_id with value 7.
            if(cmbToBusinessUnit.getSelectedItem().equals(cmbFromBusinessUnit.getSelectedItem())){
                // a single business unit is selected: limit the customer search to it
                long buID = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getID();
                SelectionCriteria sc = new SelectionCriteria();
                // One SelectionCriteria object is shared by both search fields, so both search
                // under the same condition.
                sc.addCondition("DPbusinessunit_id", 1, Long.valueOf(buID), 9);
                srfFromCustomer.setAdditionalSelectionCriteria(sc);
                srfToCustomer.setAdditionalSelectionCriteria(sc);	    
            } else {
                srfFromCustomer.setAdditionalSelectionCriteria(null);
                srfToCustomer.setAdditionalSelectionCriteria(null);
            }	
        }
        else{
      	    srfFromCustomer.setAdditionalSelectionCriteria(null);
            srfToCustomer.setAdditionalSelectionCriteria(null);
        }
    }
    
    /**
     * Business units are the only pair whose selection is set to null before the fields are
     * cleared.
     */
    private void setBusinessUnitSelectionEnabled(boolean enabled){
    
        if(!enabled){
            cmbFromBusinessUnit.setSelectedItem(null);
            cmbFromBusinessUnit.clearField();
            cmbToBusinessUnit.setSelectedItem(null);
            cmbToBusinessUnit.clearField();
        }
        cmbFromBusinessUnit.setEnabled(enabled);
        cmbToBusinessUnit.setEnabled(enabled);
        
        // Enabling selects the first unit in From and the last in To, so the starting range covers
        // every unit in the list.
        if(enabled){
            cmbFromBusinessUnit.setSelectedIndex(0);
            cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize() - 1);    
        }
    }
    
    /**
     * Routes follow the same clear, disable, or enable-and-span pattern; From takes index 0 and To
     * the last index.
     */
    private void setRouteSelectionEnabled(boolean enabled){

        if(!enabled){
            cmbFromRoute.clearField();
            cmbToRoute.clearField();
        }
        cmbFromRoute.setEnabled(enabled);
        cmbToRoute.setEnabled(enabled);
        
        if(enabled){
    
            cmbFromRoute.setSelectedIndex(0);
            cmbToRoute.setSelectedIndex(cmbToRoute.getModel().getSize() - 1);
            
        }
    }
    
    /**
     * Customer search fields have no list to span, so enabling fills them from minCustomer and
     * maxCustomer instead.
     */
    private void setCustomerSelectionEnabled(boolean enabled){
        if(!enabled){
            srfFromCustomer.clearField();
            srfToCustomer.clearField();
        }
        srfFromCustomer.setEnabled(enabled);
        srfToCustomer.setEnabled(enabled);
        
        if(enabled){
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
            
        }
    }
    
    /**
     * Market segments follow the clear, disable, or enable-and-span pattern used for routes.
     */
    private void setMarketSegmentSelectionEnabled(boolean enabled){
        if(!enabled){
            cmbFromMarketSegment.clearField();
            cmbToMarketSegment.clearField();
        }
        cmbFromMarketSegment.setEnabled(enabled);
        cmbToMarketSegment.setEnabled(enabled);
        
        if(enabled){
    
            cmbFromMarketSegment.setSelectedIndex(0);
            cmbToMarketSegment.setSelectedIndex(cmbToMarketSegment.getModel().getSize() - 1);
            
        }
    }
    
    /**
     * Sales areas use the same pattern; From takes index 0 and To takes the last index of its own
     * model.
     */
    private void setSalesAreaSelectionEnabled(boolean enabled){
        if(!enabled){
            cmbFromSalesArea.clearField();
            cmbToSalesArea.clearField();
        }
        cmbFromSalesArea.setEnabled(enabled);
        cmbToSalesArea.setEnabled(enabled);
        
        if(enabled){
    
            cmbFromSalesArea.setSelectedIndex(0);
            cmbToSalesArea.setSelectedIndex(cmbToSalesArea.getModel().getSize() - 1);
            
        }
    }

    /**
     * Service teams use the same pattern as sales areas.
     */
    private void setServiceTeamSelectionEnabled(boolean enabled){
        if(!enabled){
            cmbFromServiceTeam.clearField();
            cmbToServiceTeam.clearField();
        }
        cmbFromServiceTeam.setEnabled(enabled);
        cmbToServiceTeam.setEnabled(enabled);
        
        
        if(enabled){
    
            cmbFromServiceTeam.setSelectedIndex(0);
            cmbToServiceTeam.setSelectedIndex(cmbToServiceTeam.getModel().getSize() - 1);
            
        }
    }
    /**
     * Order matters here: the bundle is loaded first because every label needs it, then widgets
     * are created and linked, then laid out, and fillDefaults runs last once every field exists.
     */
    @Override
    public void initializeMainPanel() throws Exception {
        // Every text on the form is looked up by key in this bundle.
        res = ABSResourceBundle.getBundle("ReportSurveyAnalysisForm_Res");
        
        
        lblSurveySelection = new JABSFaddingLabel();
        lblSurveySelection.setText(res.getString("lblSurveySelection_Text"));
        
        lblSurveyType = new JLabel();
        lblSurveyType.setText(res.getString("lblSurveyType_Text"));
        cmbSurveyType = SurveyTypeComboBox.createComboBox();
        // Each selection widget here is marked not-null; actionOk still checks each value itself
        // before reading it.
        cmbSurveyType.setNotNull(true);
        cmbSurveyType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Re-evaluates the category range on every survey type change.
        cmbSurveyType.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                checkSurveyTypeSelection();
            }
        });
        
        lblFromQuestionCategory = new JLabel();
        lblFromQuestionCategory.setText(res.getString("lblFromQuestionCategory_Text"));
        // Category combos start with no survey type; their lists are filled later by refresh with
        // a survey type ID.
        cmbFromQuestionCategory = SurveyTypeQuestionCategoryComboBox.createComboBox(null);
        cmbFromQuestionCategory.setNotNull(true);
        cmbFromQuestionCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        lblToQuestionCategory = new JLabel();
        lblToQuestionCategory.setText(res.getString("lblTo"));
        cmbToQuestionCategory = SurveyTypeQuestionCategoryComboBox.createComboBox(null);
        cmbToQuestionCategory.setNotNull(true);
        cmbToQuestionCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        cbAllQuestionCategories = new JABSCheckBox();
        cbAllQuestionCategories.setText(res.getString("lblAll"));
        cbAllQuestionCategories.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                setQuestionCategorySelectionEnabled(!cbAllQuestionCategories.isSelected());
            }
        });
        
        // Each From/To pair is registered with the base dialog through linkFromToField right after
        // both of its fields exist.
        linkFromToField(cmbFromQuestionCategory, cmbToQuestionCategory);
        
        lblFromDate = new JLabel();
        lblFromDate.setText(res.getString("lblFromDate_Text"));
        dfFromDate = new JABSDateField();
        dfFromDate.setNotNull(true);
        
        rdFromDate = new JABSRedisplayDate();
        rdFromDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        rdFromDate.setRedisplayFor(dfFromDate);
        
        lblToDate = new JLabel();
        lblToDate.setText(res.getString("lblTo"));
        dfToDate = new JABSDateField();
        dfToDate.setNotNull(true);
        
        rdToDate = new JABSRedisplayDate();
        rdToDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        rdToDate.setRedisplayFor(dfToDate);
        
        lblCustomerSelection = new JABSFaddingLabel();
        lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
        
        lblFromBusinessUnit = new JLabel();
        lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
        cmbFromBusinessUnit = new BusinessUnitComboBox();
        cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromBusinessUnit.setNotNull(true);
        // Both business unit combos run checkBUSelection, so a change on either side updates the
        // customer search restriction.
        cmbFromBusinessUnit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                checkBUSelection();
            }
        });
      
        lblToBusinessUnit = new JLabel();
        lblToBusinessUnit.setText(res.getString("lblTo"));
        cmbToBusinessUnit = new BusinessUnitComboBox();
        cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToBusinessUnit.setNotNull(true);
        cmbToBusinessUnit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                checkBUSelection();
            }
        });
        
        // The business unit pair is linked after both combos and their listeners are set up.
        linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);
        
        cbAllBusinessUnits = new JABSCheckBox();
        cbAllBusinessUnits.setText(res.getString("lblAll"));
        cbAllBusinessUnits.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
            }
        });
        
        lblFromRoute = new JLabel();
        lblFromRoute.setText(res.getString("lblFromRoute_Text"));
        cmbFromRoute = RouteComboBox.createComboBox(true);
        cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromRoute.setNotNull(true);
        
        lblToRoute = new JLabel();
        lblToRoute.setText(res.getString("lblTo"));
        cmbToRoute = RouteComboBox.createComboBox(true);
        cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToRoute.setNotNull(true);
        
        linkFromToField(cmbFromRoute, cmbToRoute);
        
        cbAllRoutes = new JABSCheckBox();
        cbAllRoutes.setText(res.getString("lblAll"));
        cbAllRoutes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                setRouteSelectionEnabled(!cbAllRoutes.isSelected());
            }
        });
        
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
        // Customer search fields are set the same way on both sides so the From and To searches
        // behave alike.
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setNotNull(true);
        srfFromCustomer.setFilterForActive(false);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblTo"));
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setNotNull(true);
        srfToCustomer.setFilterForActive(false);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        // The customer pair is linked like the combo pairs even though these are search fields.
        linkFromToField(srfFromCustomer, srfToCustomer);
        
        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("lblAll"));
        cbAllCustomers.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
            }
        });
        
        lblFromMarketSegment = new JLabel();
        lblFromMarketSegment.setText(res.getString("lblFromMarketSegment")); 
        cmbFromMarketSegment = MarketSegmentComboBox.createComboBox();
        cmbFromMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromMarketSegment.setNotNull(true);
        
        lblToMarketSegment = new JLabel();
        lblToMarketSegment.setText(res.getString("lblTo"));
        cmbToMarketSegment = MarketSegmentComboBox.createComboBox();
        cmbToMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToMarketSegment.setNotNull(true);
        
        linkFromToField(cmbFromMarketSegment, cmbToMarketSegment);
        
        cbAllMarketSegments = new JABSCheckBox();
        cbAllMarketSegments.setText(res.getString("lblAll"));
        cbAllMarketSegments.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                setMarketSegmentSelectionEnabled(!cbAllMarketSegments.isSelected());
            }
        });
	
        lblFromSalesArea = new JLabel();
        lblFromSalesArea.setText(res.getString("lblFromSalesArea"));
        cmbFromSalesArea = SalesAreaComboBox.createComboBox();
        cmbFromSalesArea.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromSalesArea.setNotNull(true);
        
        lblToSalesArea = new JLabel();
        lblToSalesArea.setText(res.getString("lblTo"));
        cmbToSalesArea = SalesAreaComboBox.createComboBox();
        cmbToSalesArea.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToSalesArea.setNotNull(true);
        
        linkFromToField(cmbFromSalesArea, cmbToSalesArea);
        
        cbAllSalesAreas = new JABSCheckBox();
        cbAllSalesAreas.setText(res.getString("lblAll"));
        cbAllSalesAreas.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                setSalesAreaSelectionEnabled(!cbAllSalesAreas.isSelected());
            }
        });
        
        lblFromServiceTeam = new JLabel();
        lblFromServiceTeam.setText(res.getString("lblFromServiceTeam")); 
        cmbFromServiceTeam = ServiceTeamComboBox.createComboBox();
        cmbFromServiceTeam.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromServiceTeam.setNotNull(true);
        
        lblToServiceTeam = new JLabel();
        lblToServiceTeam.setText(res.getString("lblTo"));
        cmbToServiceTeam = ServiceTeamComboBox.createComboBox();
        cmbToServiceTeam.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToServiceTeam.setNotNull(true);
        
        linkFromToField(cmbFromServiceTeam, cmbToServiceTeam);
        
        cbAllServiceTeams = new JABSCheckBox();
        cbAllServiceTeams.setText(res.getString("lblAll"));
        cbAllServiceTeams.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                setServiceTeamSelectionEnabled(!cbAllServiceTeams.isSelected());
            }
        });
        
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
        
        cbShowDetails = new JABSCheckBox();
        cbShowDetails.setText(res.getString("cbShowDetails_Text"));
        

        cbShowTotal = new JABSCheckBox();
        cbShowTotal.setText(res.getString("cbShowTotal_Text"));

        cbPrintComments = new JABSCheckBox();
        cbPrintComments.setText(res.getString("cbPrintComments_Text"));
        
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));
        
        // Each selection row uses the same slots: label at 1, From field at 2, To label at 5, To
        // field at 6 and All box at 9.
        mainPanel = new ABSGridBagPanel();

        // Section headers use addFilledComponent and span nine columns across the full row width.
        mainPanel.addFilledComponent(lblSurveySelection, 1, 1, 9, 1, 2);
        // Survey rows come first, then customer-side filters from the customer header on, then the
        // output options.
        mainPanel.addComponent(lblSurveyType, 2, 1);
        mainPanel.addComponent(cmbSurveyType, 2, 2, 3, 1);
        mainPanel.addComponent(lblFromQuestionCategory, 3, 1);
        mainPanel.addComponent(cmbFromQuestionCategory, 3, 2, 3, 1);
        mainPanel.addComponent(lblToQuestionCategory, 3, 5);
        mainPanel.addComponent(cmbToQuestionCategory, 3, 6, 3, 1);
        mainPanel.addComponent(cbAllQuestionCategories, 3, 9, 1, 1);
        mainPanel.addComponent(lblFromDate, 4, 1);
        mainPanel.addComponent(dfFromDate, 4, 2, 1, 1);
        mainPanel.addComponent(lblToDate, 4, 5);
        mainPanel.addComponent(dfToDate, 4, 6, 1, 1);
          
        mainPanel.addFilledComponent(lblCustomerSelection, 5, 1, 9, 1, 2);
        mainPanel.addComponent(lblFromBusinessUnit, 6, 1);
        mainPanel.addComponent(cmbFromBusinessUnit, 6, 2, 3, 1);
        mainPanel.addComponent(lblToBusinessUnit, 6, 5);
        mainPanel.addComponent(cmbToBusinessUnit, 6, 6, 3, 1);
        mainPanel.addComponent(cbAllBusinessUnits, 6, 9, 1, 1);
        mainPanel.addComponent(lblFromRoute, 7, 1);
        mainPanel.addComponent(cmbFromRoute, 7, 2, 3, 1);
        mainPanel.addComponent(lblToRoute, 7, 5);
        mainPanel.addComponent(cmbToRoute, 7, 6, 3, 1);
        mainPanel.addComponent(cbAllRoutes, 7, 9, 1, 1);
        mainPanel.addComponent(lblFromCustomer, 8, 1);
        mainPanel.addComponent(srfFromCustomer, 8, 2, 3, 1);
        mainPanel.addComponent(lblToCustomer, 8, 5);
        mainPanel.addComponent(srfToCustomer, 8, 6, 3, 1);
        mainPanel.addComponent(cbAllCustomers, 8, 9, 1, 1);
        mainPanel.addComponent(lblFromMarketSegment, 9, 1);
        mainPanel.addComponent(cmbFromMarketSegment, 9, 2, 3, 1);
        mainPanel.addComponent(lblToMarketSegment, 9, 5);
        mainPanel.addComponent(cmbToMarketSegment, 9, 6, 3, 1);
        mainPanel.addComponent(cbAllMarketSegments, 9, 9, 1, 1);
        mainPanel.addComponent(lblFromSalesArea, 10, 1);
        mainPanel.addComponent(cmbFromSalesArea, 10, 2, 3, 1);
        mainPanel.addComponent(lblToSalesArea, 10, 5);
        mainPanel.addComponent(cmbToSalesArea, 10, 6, 3, 1);
        mainPanel.addComponent(cbAllSalesAreas, 10, 9, 1, 1);
        mainPanel.addComponent(lblFromServiceTeam, 11, 1);
        mainPanel.addComponent(cmbFromServiceTeam, 11, 2, 3, 1);
        mainPanel.addComponent(lblToServiceTeam, 11, 5);
        mainPanel.addComponent(cmbToServiceTeam, 11, 6, 3, 1);
        mainPanel.addComponent(cbAllServiceTeams, 11, 9, 1, 1);
        
        mainPanel.addFilledComponent(lblMiscellaneousSelection, 12, 1, 9, 1, 2);
        mainPanel.addComponent(cbShowDetails, 13, 2, 2, 1);
        mainPanel.addComponent(cbShowTotal, 13, 6, 2, 1);
        mainPanel.addComponent(cbPrintComments, 14, 2, 2, 1);
        mainPanel.addComponent(cbPreview, 14, 6, 2, 1);
        
        // Defaults are applied only after every widget has been created and placed.
        fillDefaults();
    }
    
    /**
     * Checks survey type, categories, dates, business units, routes, customers, market segments,
     * sales areas and service teams in that order; the first failure shows an error dialog and
     * returns false, and success starts the report thread and returns true.
     */
    @Override
    public boolean actionOk() {
        // Survey type is always required; category lists cannot be loaded without one.
        if(cmbSurveyType.getSelectedItem() == null){
            javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgSurveyType"), res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
            return false;
        } 
        // Only the survey type's code goes to the report.
        String surveyType = ((SurveyType) cmbSurveyType.getSelectedItem()).getCode();
        
        String minQuestionCategory, maxQuestionCategory;
        // Question categories are compared by description, not code; From "Delivery" with To
        // "Billing" gives compareTo > 0 and is rejected.
        if(!cbAllQuestionCategories.isSelected() ){
            if(cmbFromQuestionCategory.getSelectedItem() == null){
                javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMinimum_QuestionCategory"), res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minQuestionCategory = ((SurveyTypeQuestionCategory)cmbFromQuestionCategory.getSelectedItem()).getDescription();
            if(cmbToQuestionCategory.getSelectedItem()==null){
                javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaximum_QuestionCategory"), res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxQuestionCategory = ((SurveyTypeQuestionCategory)cmbToQuestionCategory.getSelectedItem()).getDescription();
            
            if(minQuestionCategory.compareTo(maxQuestionCategory) > 0){
                javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaximum_QuestionCategory1"), res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else{
            // With All ticked, a single space and thirty Z's are sent as the category bounds.
            minQuestionCategory = " ";
            maxQuestionCategory = "ZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZ";
        }
        
        java.sql.Date minDate, maxDate;
        // Each date field is checked for a value first, then read as an SQL date.
        if(dfFromDate.getDate() == null){
            javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMinimum_date"), res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
            return false;
        }
        minDate = dfFromDate.getSQLDate();
        if(dfToDate.getDate() == null){
            javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaximum_date"), res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
            return false;
        }
        maxDate = dfToDate.getSQLDate();
        // A From date after the To date is rejected; equal dates are allowed.
        if(minDate.compareTo(maxDate)>0){
            javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMinimum_date1"), res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
            return false;            
        }
         
        // Business units are compared by code as strings, so "B" to "A" is rejected.
        String minBUCode, maxBUCode;
        if(!cbAllBusinessUnits.isSelected() ){
            if(cmbFromBusinessUnit.getSelectedItem() == null){
                javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMinimum_BusinessUnit"), res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minBUCode = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getCode();
            if(cmbToBusinessUnit.getSelectedItem()==null){
                javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaximum_BusinessUnit"), res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxBUCode = ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).getCode();
            
            if(minBUCode.compareTo(maxBUCode) > 0){
                javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaximum_BusinessUnit1"), res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else{
            // With All ticked, a space and six Z's are sent as the business unit bounds.
            minBUCode = " ";
            maxBUCode = "ZZZZZZ";
        }
        
        // Routes are compared numerically by route number, so a range from 12 to 5 is rejected.
        long minRoute, maxRoute;
        if(!cbAllRoutes.isSelected() ){
            if(cmbFromRoute.getSelectedItem() == null){
                javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Route"), res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minRoute = ((Route)cmbFromRoute.getSelectedItem()).getRouteNumber();
            if(cmbToRoute.getSelectedItem()==null){
                javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Route"), res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxRoute = ((Route)cmbToRoute.getSelectedItem()).getRouteNumber();
            
            if(maxRoute<minRoute){
                javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Route1"), res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else{
            // With All ticked, route numbers 0 to 999999 are sent.
            minRoute = 0;
            maxRoute = 999999;
        }
        
        // Customers are compared by customer number, not by name.
        long minCustomerNo, maxCustomerNo;
        if(!cbAllCustomers.isSelected() ){
            if(srfFromCustomer.getSelectedCustomer() == null){
                javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMinimum_customer"), res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
            if(srfToCustomer.getSelectedCustomer()==null){
                javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer"), res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
            
            if(maxCustomerNo < minCustomerNo){
                javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer1"), res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else{
            minCustomerNo = 0;
            // The L suffix is required because 999999999999 is above the int range (about 2.1
            // billion) and would not compile as an int literal.
            maxCustomerNo = 999999999999L;
        }
        
        // Market segments, sales areas and service teams are all compared by code with
        // String.compareTo.
        String minMarketSegmentCode, maxMarketSegmentCode;
        if(!cbAllMarketSegments.isSelected() ){
            if(cmbFromMarketSegment.getSelectedItem() == null){
                javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMinMarketSegment"), res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minMarketSegmentCode = ((MarketSegment)cmbFromMarketSegment.getSelectedItem()).getCode();
            if(cmbToMarketSegment.getSelectedItem()==null){
                javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaxMarketSegment"), res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxMarketSegmentCode = ((MarketSegment)cmbToMarketSegment.getSelectedItem()).getCode();
            
            if(minMarketSegmentCode.compareTo(maxMarketSegmentCode)>0){
                javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaxMarketSegment1"), res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else{
            // A space and six Z's are the wide bounds here, as for sales areas and service teams.
            minMarketSegmentCode = " "; 
            maxMarketSegmentCode = "ZZZZZZ";
        }
        
        String minSalesAreaCode,maxSalesAreaCode;
        if (!cbAllSalesAreas.isSelected()){
            if(cmbFromSalesArea.getSelectedItem()==null){
                javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMinSalesArea"),res.getString("msgError"),javax.swing.JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minSalesAreaCode = ((SalesArea)cmbFromSalesArea.getSelectedItem()).getCode();
            if(cmbToSalesArea.getSelectedItem()==null){
                javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaxSalesArea"),res.getString("msgError"),javax.swing.JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxSalesAreaCode = ((SalesArea)cmbToSalesArea.getSelectedItem()).getCode();
            // Rejected when the From code sorts after the To code.
            if(minSalesAreaCode.compareTo(maxSalesAreaCode)>0){
                javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaxSalesArea1"),res.getString("msgError"),javax.swing.JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
        	minSalesAreaCode = " ";
        	maxSalesAreaCode = "ZZZZZZ";
        }
        
        String minServiceTeamCode,maxServiceTeamCode;
        if(!cbAllServiceTeams.isSelected()){
            if(cmbFromServiceTeam.getSelectedItem() == null){
                javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMinServiceTeam"),res.getString("msgError"),javax.swing.JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minServiceTeamCode = ((ServiceTeam)cmbFromServiceTeam.getSelectedItem()).getCode();
            if(cmbToServiceTeam.getSelectedItem() == null){
                javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaxServiceTeam"),res.getString("msgError"),javax.swing.JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxServiceTeamCode = ((ServiceTeam)cmbToServiceTeam.getSelectedItem()).getCode();
            // Same ordering check as the other code ranges.
            if(minServiceTeamCode.compareTo(maxServiceTeamCode)>0){
                javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaxServiceTeam1"),res.getString("msgError"),javax.swing.JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else{
            minServiceTeamCode = " ";
            maxServiceTeamCode = "ZZZZZZ";
        }
        
        // Options are read now and passed into the thread as primitives, so ticking a box after OK
        // does not change the running report.
        boolean showDetails = cbShowDetails.isSelected();
        boolean showTotal = cbShowTotal.isSelected();
        boolean printComments = cbPrintComments.isSelected();
        boolean preview = cbPreview.isSelected();
        
        Language language = null;
        
        // The current language is used when it translates descriptions; otherwise the plant's
        // language is used.
        if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
            language = ABSSettings.getCurrentLanguage();
        } else {
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        }
        
        // Reloads the chosen language by ID from the server; if the load throws, the exception is
        // handled and the previous language object is kept.
        try {
	  	    language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
	    } catch (Exception ex) {
	  	    ExceptionHandler.handle(ex);
	    }
        
  	    // Only the language code is passed on to the report.
  	    String languageCode = language.getCode();
            
        // Every filter value goes into the thread as a snapshot, so run never reads the dialog
        // widgets.
        try {
            new MyThread(surveyType, minQuestionCategory, maxQuestionCategory, minDate, maxDate,
                    minBUCode, maxBUCode, minRoute, maxRoute, minCustomerNo, maxCustomerNo, minMarketSegmentCode,
                    maxMarketSegmentCode,minSalesAreaCode,maxSalesAreaCode,
                    minServiceTeamCode,maxServiceTeamCode, showDetails,showTotal,printComments,preview, languageCode).start();
            // True only means the thread was started; errors during the report run are handled
            // inside run and never reach this return value.
            return true;
        } catch(Exception e) {
            ExceptionHandler.handle(e);
            return false;
        } 
        
    }
    
    /**
     * Background runner for one report request; it holds copies of the validated filter values.
     */
    private class MyThread extends Thread {
        
        /**
         * Filter values as accepted by actionOk, including the wide bounds used when All was
         * ticked.
         */
        String surveyType,minQuestionCategory,maxQuestionCategory,minBUCode,maxBUCode,minMarketSegmentCode,maxMarketSegmentCode,minServiceTeamCode,maxServiceTeamCode;
        String languageCode,minSalesAreaCode,maxSalesAreaCode;
        java.sql.Date minDate,maxDate;
        long minRoute, maxRoute,minCustomerNo,maxCustomerNo;
        boolean showDetails,showTotal,printComments,preview;
        
        /**
         * Takes the already validated values; it performs no checks of its own.
         */
        MyThread(String surveyType,String minQuestionCategory,String maxQuestionCategory,java.sql.Date minDate, java.sql.Date maxDate,String minBUCode,String maxBUCode,long minRoute,long maxRoute,long minCustomerNo,long maxCustomerNo,String minMarketSegmentCode,String maxMarketSegmentCode,String minSalesAreaCode, String maxSalesAreaCode, String minServiceTeamCode,String maxServiceTeamCode,
                boolean showDetails, boolean showTotal, boolean printComments, boolean preview, String languageCode)
  	      throws java.rmi.RemoteException{
              super();
              // Daemon mode has to be set before start, so it is set in the constructor; a daemon
              // thread does not keep the JVM running on its own.
              setDaemon(true);
              this.surveyType = surveyType;
              this.minQuestionCategory = minQuestionCategory;
              this.maxQuestionCategory = maxQuestionCategory;
              this.minDate = minDate;
              this.maxDate = maxDate;
              this.minBUCode = minBUCode;
              this.maxBUCode = maxBUCode;
              this.minRoute = minRoute;
              this.maxRoute = maxRoute;
              this.minCustomerNo = minCustomerNo;
              this.maxCustomerNo = maxCustomerNo;
              this.minMarketSegmentCode=minMarketSegmentCode;
              this.maxMarketSegmentCode=maxMarketSegmentCode;
              this.minSalesAreaCode=minSalesAreaCode;
              this.maxSalesAreaCode=maxSalesAreaCode;
              this.minServiceTeamCode=minServiceTeamCode;
              this.maxServiceTeamCode=maxServiceTeamCode;
              this.showDetails = showDetails;
              this.showTotal=showTotal;
              this.printComments=printComments;
              this.preview=preview;
              this.languageCode = languageCode;
  	}
  	/**
  	 * Turns every value into a string report parameter and then either prints or previews.
  	 */
  	@Override
  	public void run() {
                                   
            // Any failure while building, storing or printing is passed to ExceptionHandler inside
            // this thread.
            try {
                ReportEngineNew ren  = new ReportEngineNew(reportName);  
                // String.valueOf turns each value into report text; dates render as yyyy-mm-dd and
                // booleans as "true" or "false".
                ren.setParameter("{?PARAM_SURVEYTYPE}", String.valueOf(surveyType));
                ren.setParameter("{?PARAM_MIN_QUESTIONCATEGORY}", String.valueOf(minQuestionCategory));
                ren.setParameter("{?PARAM_MAX_QUESTIONCATEGORY}", String.valueOf(maxQuestionCategory));
                // java.sql.Date's string form is what the report receives for both date bounds.
                ren.setParameter("{?PARAM_MIN_SURVEYDATE}", String.valueOf(minDate));
                ren.setParameter("{?PARAM_MAX_SURVEYDATE}", String.valueOf(maxDate));
                ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", String.valueOf(minBUCode));
                ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", String.valueOf(maxBUCode));
                ren.setParameter("{?PARAM_MIN_ROUTE}", String.valueOf(minRoute));
                ren.setParameter("{?PARAM_MAX_ROUTE}", String.valueOf(maxRoute));
                ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
                ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
                ren.setParameter("{?PARAM_MIN_MARKETSEGMENT}", String.valueOf(minMarketSegmentCode));
                ren.setParameter("{?PARAM_MAX_MARKETSEGMENT}", String.valueOf(maxMarketSegmentCode));
                ren.setParameter("{?PARAM_MIN_SALESAREA}", String.valueOf(minSalesAreaCode));
                ren.setParameter("{?PARAM_MAX_SALESAREA}", String.valueOf(maxSalesAreaCode));
                ren.setParameter("{?PARAM_MIN_SERVICETEAM}", String.valueOf(minServiceTeamCode));
                ren.setParameter("{?PARAM_MAX_SERVICETEAM}", String.valueOf(maxServiceTeamCode));
                // Option flags reach the report as "true" or "false" strings.
                ren.setParameter("{?PARAM_SHOW_DETAILS}", String.valueOf(showDetails));
                ren.setParameter("{?PARAM_SHOW_GRANDTOTAL}", String.valueOf(showTotal));
                ren.setParameter("{?PARAM_SHOW_COMMENTS}", String.valueOf(printComments));
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
                
                // The plant name is read from the current settings when the thread runs, not when
                // OK was pressed.
                ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
                
                // Route range, plant code and business unit range are stored on the server as one
                // ReportParam row.
                ArrayList parameters = new ArrayList();
                
                // Number1/Number2 carry the route bounds and the string values carry the plant
                // code and business unit bounds.
                ReportParam rp = new ReportParam();
                rp.setNumber1Value(minRoute);
                rp.setNumber2Value(maxRoute);
                rp.setStringValue(ABSSettings.getCurrentBusinessUnit().getPlant().getCode());
                rp.setStringValue1(minBUCode);
                rp.setStringValue2(maxBUCode);
                parameters.add(rp);
                
				// createReportParams returns a run ID for the stored parameters; it must exist
				// before printing because the report receives it as PARAM_REPORT_RUN_ID.
				long reportRunID = 
					ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);			
				
				// The run ID links this report run to the parameter row stored just before.
				ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
                
                // Preview unticked sends the report straight to print; ticked opens the preview
                // instead.
                if(!preview) {
                    PrintingEngineManager.getInstance().print(ren);
                } else {
                    PrintingEngineManager.getInstance().printPreview(ren);
                }
                
            } catch(Exception e) {
                // Errors are reported here because the dialog's actionOk has already returned by
                // the time they occur.
                ExceptionHandler.handle(e);
            }
            
        }
    }
}
