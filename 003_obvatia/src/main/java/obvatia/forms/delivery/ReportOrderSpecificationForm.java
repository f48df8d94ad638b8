/*
 * Collects the ranges and options for an order specification report, checks them, and hands them
 * to a background thread that fills the report's parameters and prints or previews it.
 * initializeMainPanel builds every widget, lays them out on a grid and then calls fillDefaults,
 * which loads the lowest and highest customer and sets the starting state of each range. Two
 * cascades link the ranges: customer to department to distribution point, and activity to product
 * group to product. A narrower range can be picked only when the wider range's from and to entries
 * are the same item; otherwise its All box stays ticked and locked. actionOk validates each range
 * in turn, replaces any ticked All range with fixed bounds, and starts MyThread. The resource
 * bundle res has to be loaded before the radio-button models are built, because their constructors
 * read their option texts from it.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.product.Activity;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.ActivityComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Dialog whose widgets are created in initializeMainPanel and whose OK handling is actionOk; the
 * check methods keep the cascaded ranges consistent whenever a from or to value changes.
 */
public class ReportOrderSpecificationForm extends ABSReportFormSelectionDialog 
{
    /**
     * Text bundle for every label, message and radio option; it is assigned at the start of
     * initializeMainPanel.
     */
    ABSResourceBundle res;
    
    /**
     * Section headings for the dates, customer, product and miscellaneous groups; each is placed
     * across the full grid width.
     */
    JABSFaddingLabel lblDateSelection;
    JABSFaddingLabel lblCustomerSelection;
    JABSFaddingLabel lblProductSelections;
    JABSFaddingLabel lblMiscellaneousSelection;
    
    //dates
    private JLabel lblFromDeliveryDate;
    private JLabel lblToDeliveryDate;
    private JABSDateField dfFromDeliveryDate;
    private JABSDateField dfToDeliveryDate;
    /**
     * Each of these is bound to its date field through setRedisplayFor and is placed right after
     * that field on the grid.
     */
    private JABSRedisplayDate rdFromDeliveryDate;
    private JABSRedisplayDate rdToDeliveryDate;
    
    //customers
    private JLabel lblFromCustomer;
    private JLabel lblToCustomer;
    /**
     * Both customer fields are required, and either one changing runs checkCustomerSelection,
     * which decides whether a department range may be chosen.
     */
    private JABSCustomerSearchField srfFromCustomer;
    private JABSCustomerSearchField srfToCustomer;
    /**
     * When ticked, the customer fields are cleared and locked, and the department and distribution
     * point ranges are forced to All.
     */
    private JABSCheckBox cbAllCustomers;
    
    //departments
    private JLabel lblFromDepartment;
    private JLabel lblToDepartment;
    /**
     * These are filled only for the customer picked in srfFromCustomer, so a department range
     * makes sense only when one customer is chosen.
     */
    private DepartmentComboBox cmbFromDepartment;
    private DepartmentComboBox cmbToDepartment;
    private JABSCheckBox cbAllDepartments;
    
    //distribution points
    private JLabel lblFromDistributionPoint;
    private JLabel lblToDistributionPoint;
    /**
     * Filled for one customer and one department; these combos have no listeners, so changing them
     * starts no further cascade.
     */
    private DistributionPointComboBox cmbFromDistributionPoint;
    private DistributionPointComboBox cmbToDistributionPoint;
    private JABSCheckBox cbAllDistributionPoints;
    
    //activities
    private JLabel lblFromActivity;
    private JLabel lblToActivity;
    /**
     * Loaded with the current business unit's activities in fillDefaults; when both point at the
     * same activity, the product group combos are filled for it.
     */
    private ActivityComboBox cmbFromActivity;
    private ActivityComboBox cmbToActivity;
    private JABSCheckBox cbAllActivities;
    
    //product groups
    private JLabel lblFromProductGroup;
    private JLabel lblToProductGroup;
    /**
     * Their items come from checkActivitySelection, which empties them unless a single activity is
     * chosen.
     */
    private ProductGroupComboBox cmbFromProductGroup;
    private ProductGroupComboBox cmbToProductGroup;
    private JABSCheckBox cbAllProductGroups;
    
    //products
    private JLabel lblFromProduct;
    private JLabel lblToProduct;
    /**
     * While a single product group is chosen, searches in these fields are filtered by it through
     * setFilterForProductGroup.
     */
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;
    private JABSCheckBox cbAllProducts;
    
    //controls in miscellaneous panel
    private JLabel lblReportType;
    /**
     * Holds options 1 and 2 from ReportTypeRBBtnGroup; the chosen value is sent as the report's
     * PARAM_SELECTDELIVERIES.
     */
    private ABSRBBtnGroup btnGroupReportType;
    private JLabel lblShowLevels;
    /**
     * Holds options 0 to 3 from ShowLevelsRBBtnGroup; each change runs checkPageBreakSelection,
     * and the value is sent as PARAM_GROUPBY.
     */
    private ABSRBBtnGroup btnGroupShowLevel;
    private JLabel lblPageBreak;
    /**
     * Holds options 0 to 2 from PageBreakRBBtnGroup; checkPageBreakSelection enables it and its
     * last option according to the show level.
     */
    private ABSRBBtnGroup btnGroupPageBreak;
    /**
     * Sent to the report as the text "true" or "false" in PARAM_PRINTSELECTIONS.
     */
    private JABSCheckBox cbSelections;
    /**
     * Picks between print and printPreview in MyThread.run; its default comes from the stored
     * print configuration.
     */
    private JABSCheckBox cbPreview;
    
    /**
     * The lowest and highest customers loaded in fillDefaults; setCustomerSelectionEnabled puts
     * them back into the customer fields whenever the All box is unticked. Both stay null if
     * loading them fails.
     */
    Customer minCustomer;
    Customer maxCustomer;

    /**
     * Name of the report file given to ReportEngineNew in MyThread.run; fillDefaults uses the same
     * file name as a literal when it looks up the print configuration.
     */
    private static final String reportName = "OrderSpecification.rpt";

    /**
     * The title is read from res, so res has to be loaded by the time this line runs.
     */
    public ReportOrderSpecificationForm(Frame f) throws Exception 
    {
        super(f);
        this.setTitle(res.getString("titleReportOrderSpecification"));
    }

    /**
     * Sets the starting state of every range and option. Each range is put in its All state
     * through its set...SelectionEnabled method, so the later ranges in the cascade are reset too.
     * It has to run after every widget exists, which is why initializeMainPanel calls it last.
     */
    private void fillDefaults()
    {
        try
        {
            // Looks up the first and last customer of the current business unit, so the customer
            // range starts out covering all of them instead of being empty.
            minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(true, false, ABSSettings.getCurrentBusinessUnit().getID(), true, null);
            maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(true, false, ABSSettings.getCurrentBusinessUnit().getID(), true, null);
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);            
        }
        catch (Exception e)
        {
            // On a failed lookup the error is reported and the defaults carry on, so min and max
            // customer may still be null below.
            ExceptionHandler.handle(e);
        }
        
        // Unlike the other ranges, customers start as an explicit range, filled with the values
        // loaded above, rather than as All.
        cbAllCustomers.setSelected(false);
        cbAllDepartments.setSelected(true);
        // The department All box can be unlocked only when one customer is selected. For example,
        // if the business unit has one customer, min equals max and the box is enabled; a null
        // from a failed lookup keeps it locked.
        cbAllDepartments.setEnabled(minCustomer!=null && maxCustomer!=null && minCustomer.equals(maxCustomer));
        setDepartmentSelectionEnabled(false);
        
        // Both activity combos are loaded before the All box is ticked, so later unticking has
        // items to select from.
        cmbFromActivity.refreshForBusinessUnitActivities(ABSSettings.getCurrentBusinessUnit().getID());
        cmbToActivity.refreshForBusinessUnitActivities(ABSSettings.getCurrentBusinessUnit().getID());
        cbAllActivities.setSelected(true);
        // Clearing the activities here leads checkActivitySelection to empty the product group
        // combos and lock their All box, so by default no product group or product range can be
        // picked.
        setActivitySelectionEnabled(false);
        
        cbAllProductGroups.setSelected(true);
        setProductGroupSelectionEnabled(false);
        
        cbAllProducts.setSelected(true);
        setProductSelectionEnabled(false);
        
        // Printing the selections is on by default.
        cbSelections.setSelected(true);
        
        // Returns null when no configuration is stored for this form, this report file and this
        // workstation; preview is then on by default.
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportOrderSpecification", "OrderSpecification.rpt", ABSSettings.getWorkstationSettings());
        cbPreview.setSelected(fpc!=null ? fpc.isPreview() : true);
        
        // Default report type is option 1 and show level 0; with show level 0 the page break group
        // is disabled, which matches what checkPageBreakSelection would set.
        btnGroupReportType.setSelectedValue(1);
        btnGroupShowLevel.setSelectedValue(0);
        btnGroupPageBreak.setSelectedValue(0);
        btnGroupPageBreak.setEnabled(false);
    }
    
    /**
     * Turns the product group range on or off. Turning it off clears both combos before disabling
     * them; turning it on selects the first and last items so the range starts out covering the
     * whole list. In both cases checkProductGroupSelection then resets the product range to match.
     */
    private void setProductGroupSelectionEnabled(boolean enabled)
    {
        if (!enabled)
        {
            // Clearing happens while the combos are still enabled, before setEnabled(false) below.
            cmbFromProductGroup.clearField();
            cmbToProductGroup.clearField();
        }
        cmbFromProductGroup.setEnabled(enabled);
        cmbToProductGroup.setEnabled(enabled);
        if (enabled)
        {
            // For a list of 5 groups the from combo gets index 0 and the to combo index 4, the
            // full range.
            cmbFromProductGroup.setSelectedIndex(0);
            cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
        }
        // Needed so the product filter and product All box follow the new group selection; without
        // it, a filter from an earlier single group could remain.
        checkProductGroupSelection();
    }
    
    /**
     * Turning the product range off clears both search fields before locking them; turning it on
     * only unlocks them and leaves them empty for the user to fill.
     */
    private void setProductSelectionEnabled(boolean enabled)
    {
        if (enabled)
        {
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
     * Turning the range off sets both combos to no item; turning it on selects the first and last
     * activity. Either way, checkActivitySelection then rebuilds the product group combos.
     */
    private void setActivitySelectionEnabled(boolean enabled)
    {
        cmbFromActivity.setEnabled(enabled);
        cmbToActivity.setEnabled(enabled);
        if (!enabled)
        {
            // A null selection is what checkActivitySelection treats as no activity chosen, which
            // empties the product group lists.
            cmbFromActivity.setSelectedItem(null);
            cmbToActivity.setSelectedItem(null);            
        }
        else        
        {
            cmbFromActivity.setSelectedIndex(0);
            cmbToActivity.setSelectedIndex(cmbToActivity.getModel().getSize()-1);
        }
        // Runs after the selections above so it sees the new from and to items.
        checkActivitySelection();
    }
    
    /**
     * Called with the inverse of the customer All box. Turning customers off clears the fields and
     * forces departments and distribution points to All and locked; turning them on restores the
     * loaded min and max customers.
     */
    private void setCustomerSelectionEnabled(boolean enabled)
    {
        if (!enabled)
        {
            // Department and distribution point state depends on the customers, so both are reset
            // here instead of being left pointing at a cleared customer.
            srfFromCustomer.clearField();
            srfToCustomer.clearField();
            
            cbAllDepartments.setSelected(true);
            cbAllDepartments.setEnabled(false);
            setDepartmentSelectionEnabled(false);

            // This repeats the distribution point reset that setDepartmentSelectionEnabled(false)
            // already does just above.
            cbAllDistributionPoints.setSelected(true);
            cbAllDistributionPoints.setEnabled(false);
            setDistributionPointSelectionEnabled(false);
        }
        srfFromCustomer.setEnabled(enabled);
        srfToCustomer.setEnabled(enabled);
        if (enabled)
        {
            // Restores the full range loaded in fillDefaults instead of leaving the fields empty;
            // nulls are set back if that load failed.
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
            // Decides from the restored customers whether the department All box can be unlocked.
            checkCustomerSelection();
        }
    }
    
    /**
     * Turning departments off clears both combos and forces distribution points to All and locked.
     * Turning them on refills both combos from the from-customer and selects the first and last
     * department.
     */
    private void setDepartmentSelectionEnabled(boolean enabled)
    {
        if (!enabled)
        {
            // Clearing departments makes any distribution point range meaningless, so it is reset
            // with them.
            cmbFromDepartment.setSelectedItem(null);
            cmbToDepartment.setSelectedItem(null);
            
            cbAllDistributionPoints.setSelected(true);
            cbAllDistributionPoints.setEnabled(false);
            setDistributionPointSelectionEnabled(false);
        }
        cmbFromDepartment.setEnabled(enabled);
        cmbToDepartment.setEnabled(enabled);
        if (enabled)
        {
            // The combos are already enabled at this point; when either customer is missing they
            // are left enabled without being refilled.
            if (srfFromCustomer.getSelectedCustomer()==null || srfToCustomer.getSelectedCustomer()==null)
                return;
            // Both combos are loaded from srfFromCustomer alone; this range is only unlocked when
            // the from and to customers are the same, so the list is that customer's departments.
            cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
            cmbFromDepartment.setSelectedIndex(0);
            cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
            // Both combos were just filled from the same customer, so the from combo's size gives
            // the to combo's last index: with 3 departments, the to combo selects index 2.
            cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize()-1);
            // Sets the distribution point All box according to whether from and to now name the
            // same department.
            checkDepartmentSelection();
        }
    }

    /**
     * Turning distribution points off clears both combos; turning them on refills them for the
     * from-customer and from-department and selects the first and last point.
     */
    private void setDistributionPointSelectionEnabled(boolean enabled)
    {
        cmbFromDistributionPoint.setEnabled(enabled);
        cmbToDistributionPoint.setEnabled(enabled);
        if (!enabled)
        {
            // Both the selection and the field are cleared on each combo.
            cmbFromDistributionPoint.setSelectedItem(null);
            cmbFromDistributionPoint.clearField();
            cmbToDistributionPoint.setSelectedItem(null);
            cmbToDistributionPoint.clearField();
        }
        if (enabled)
        {
            // With a customer or department missing, the combos stay enabled but are not refilled.
            if (srfFromCustomer.getSelectedCustomer()==null || srfToCustomer.getSelectedCustomer()==null)
                return;
            if (cmbFromDepartment.getSelectedItem() == null || cmbToDepartment.getSelectedItem() == null)
                return;
            // Only the from values are used, because this range is only unlocked when from and to
            // customer and from and to department are the same.
            cmbFromDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(), ((Department)cmbFromDepartment.getSelectedItem()).getNumber());
            cmbFromDistributionPoint.setSelectedIndex(0);
            cmbToDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(), ((Department)cmbFromDepartment.getSelectedItem()).getNumber());
            // Selecting the first and last entries makes the unlocked range start out as the whole
            // list for that department.
            cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize()-1);
        }
    }
    
    /**
     * Builds every control, wires the listeners that drive the cascades, places everything on a
     * grid panel, and sets the defaults last. res is loaded first because labels, messages and the
     * radio models all read from it.
     */
    public void initializeMainPanel() throws Exception
    {          
        // Has to come before the first getString call and before the radio models below are built.
        res = ABSResourceBundle.getBundle("ReportOrderSpecificationForm_Res");        
        
        //label for dates selection
        lblDateSelection = new JABSFaddingLabel();
        lblDateSelection.setText(res.getString("lblDateSelection_Text"));
        
        //from delivery date
        lblFromDeliveryDate = new JLabel();
        lblFromDeliveryDate.setText(res.getString("lblFromDeliveryDate_Text"));
        dfFromDeliveryDate = new JABSDateField();
        // Both dates are required; actionOk also rejects a missing date with its own message.
        dfFromDeliveryDate.setNotNull(true);
        rdFromDeliveryDate = new JABSRedisplayDate();
        rdFromDeliveryDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        // Ties this display to the from-date field; the to-date display below is tied the same
        // way.
        rdFromDeliveryDate.setRedisplayFor(dfFromDeliveryDate);
        
        //to delivery date
        lblToDeliveryDate = new JLabel();
        lblToDeliveryDate.setText(res.getString("lblTo"));
        dfToDeliveryDate = new JABSDateField();
        dfToDeliveryDate.setNotNull(true);
        rdToDeliveryDate = new JABSRedisplayDate();
        rdToDeliveryDate.setRedisplayFor(dfToDeliveryDate);
        rdToDeliveryDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        
        //label for customer selection
        lblCustomerSelection = new JABSFaddingLabel();
        lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
        
        //from customer
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
        srfFromCustomer = new JABSCustomerSearchField();
        // Both customer fields get the same search settings so the two ends of the range search
        // the same set of customers.
        srfFromCustomer.setSearchForNotExisting(true);
        srfFromCustomer.setFilterForActive(true);
        srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
        srfFromCustomer.setNotNull(true);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Each change of the from customer rechecks whether the department range may be unlocked.
        srfFromCustomer.addActionListener(new ActionListener() 
                    {
                        public void actionPerformed(ActionEvent e) 
                        {
                            checkCustomerSelection();
                        }                       
                    });        
        //to customer
        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblTo"));
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setSearchForNotExisting(true);
        srfToCustomer.setFilterForActive(true);
        srfToCustomer.setNotNull(true);
        srfToCustomer.setFilterForProcessedOrDefaultBU(true);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.addActionListener(new ActionListener() 
                    {
                        public void actionPerformed(ActionEvent e) 
                        {
                            checkCustomerSelection();
                        }                       
                    });
        // The customer fields are registered as a from/to pair; the other ranges are paired the
        // same way below.
        linkFromToField(srfFromCustomer,srfToCustomer);
        
        //all customers
        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("lblAll"));
        // The box's new state is inverted because a ticked All box means the range is not used.
        cbAllCustomers.addActionListener(new ActionListener() 
                    { 
                        public void actionPerformed(ActionEvent e) 
                        {
                            setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
                        }
                    });
                        
        //from department
        lblFromDepartment = new JLabel();
        lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
        cmbFromDepartment = DepartmentComboBox.createComboBox();
        cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromDepartment.setNotNull(true);        
        // Either department combo changing runs checkDepartmentSelection, which sets the
        // distribution point All box.
        cmbFromDepartment.addActionListener(new ActionListener() 
                    {
                        public void actionPerformed(ActionEvent e) 
                        {
                            checkDepartmentSelection();
                        }                       
                    });
        
        //to department
        lblToDepartment = new JLabel();
        lblToDepartment.setText(res.getString("lblTo"));
        cmbToDepartment = DepartmentComboBox.createComboBox();
        cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToDepartment.setNotNull(true);
        cmbToDepartment.addActionListener(new ActionListener() 
                    {
                        public void actionPerformed(ActionEvent e) 
                        {
                            checkDepartmentSelection();
                        }                       
                    });
        
        linkFromToField(cmbFromDepartment,cmbToDepartment);
        
        //all departments
        cbAllDepartments = new JABSCheckBox();
        cbAllDepartments.setText(res.getString("lblAll"));
        // Ticking or unticking the department All box switches the department range, which also
        // resets the distribution points.
        cbAllDepartments.addActionListener(new ActionListener() 
                    { 
                        public void actionPerformed(ActionEvent e) 
                        {
                            setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
                        }
                    });        

        //from distribution point
        lblFromDistributionPoint = new JLabel();
        lblFromDistributionPoint.setText(res.getString("lblFromDistributionPoint_Text"));
        cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
        cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // No listener is added to the distribution point combos; nothing further depends on them.
        cmbFromDistributionPoint.setNotNull(true);        
        
        //to distribution point
        lblToDistributionPoint = new JLabel();
        lblToDistributionPoint.setText(res.getString("lblTo"));
        cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
        cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToDistributionPoint.setNotNull(true);        
        linkFromToField(cmbFromDistributionPoint,cmbToDistributionPoint);
        
        //all distribution points
        cbAllDistributionPoints = new JABSCheckBox();
        cbAllDistributionPoints.setText(res.getString("lblAll"));
        cbAllDistributionPoints.addActionListener(new ActionListener() 
                    { 
                        public void actionPerformed(ActionEvent e) 
                        {
                            setDistributionPointSelectionEnabled(!cbAllDistributionPoints.isSelected());
                        }
                    });        

        //from activity
        lblFromActivity = new JLabel();
        lblFromActivity.setText(res.getString("lblFromActivity_Text"));
        cmbFromActivity = ActivityComboBox.createComboBox();
        cmbFromActivity.setNotNull(true);
        cmbFromActivity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        //to activity
        lblToActivity = new JLabel();
        lblToActivity.setText(res.getString("lblTo"));
        cmbToActivity = ActivityComboBox.createComboBox();
        cmbToActivity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToActivity.setNotNull(true);
        // Activity combos have no change listeners; the product group combos are rebuilt only
        // through setActivitySelectionEnabled.
        linkFromToField(cmbFromActivity, cmbToActivity);
        
        //all activities
        cbAllActivities = new JABSCheckBox();
        cbAllActivities.setText(res.getString("lblAll"));
        // Toggling the activity All box rebuilds the product group combos through
        // setActivitySelectionEnabled.
        cbAllActivities.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            setActivitySelectionEnabled(!cbAllActivities.isSelected());
                        }
                    });
        
        //label for product selection
        lblProductSelections = new JABSFaddingLabel();
        lblProductSelections.setText(res.getString("lblProductSelections_Text"));
        
        //from product group
        lblFromProductGroup = new JLabel();
        lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
        // The product group combos start without items; checkActivitySelection fills them once a
        // single activity is chosen.
        cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromProductGroup.setNotNull(true);        

        //to product group
        lblToProductGroup = new JLabel();
        lblToProductGroup.setText(res.getString("lblTo"));
        cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToProductGroup.setNotNull(true);
        linkFromToField(cmbFromProductGroup, cmbToProductGroup);
        
        //all product groups
        cbAllProductGroups = new JABSCheckBox();
        cbAllProductGroups.setText(res.getString("lblAll"));        
        // Toggling the product group All box switches the group range and, through
        // checkProductGroupSelection, resets the products.
        cbAllProductGroups.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
                        }
                    });
        
        //from product
        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct_Text"));
        srfFromProduct = new JABSProductSearchField();
        // The from and to product fields get the same type, the same allowed merchandise types and
        // the same filters, so both ends of the range search alike.
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 3);
        srfFromProduct.setSearchForNotExisting(true);
        // Inactive products are included in searches, unlike the customer fields, which filter for
        // active ones.
        srfFromProduct.setFilterForActive(false);
        srfFromProduct.setNotNull(true);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        //to product
        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("lblTo"));
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setType('B');
        srfToProduct.setAllowedTypesOfMerchandize(1, 2, 3);
        srfToProduct.setSearchForNotExisting(true);
        srfToProduct.setFilterForActive(false);
        srfToProduct.setNotNull(true);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);        
        linkFromToField(srfFromProduct, srfToProduct);
        
        //all products
        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("lblAll"));
        // Toggling the product All box locks or unlocks the product fields; products are the end
        // of this cascade.
        cbAllProducts.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            setProductSelectionEnabled(!cbAllProducts.isSelected());
                        }
                    });
        
        //label for miscellaneous selection
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
        
        //report type
        lblReportType = new JLabel();
        lblReportType.setText(res.getString("lblReportType_Text"));
        // Each group is built from its model; the models read texts from res, which is already
        // loaded at this point.
        btnGroupReportType = (new ReportTypeRBBtnGroup()).createABSRBBtnGroup();
        
        //show levels        
        lblShowLevels = new JLabel();
        lblShowLevels.setText(res.getString("lblShowLevels_Text"));
        btnGroupShowLevel = (new ShowLevelsRBBtnGroup()).createABSRBBtnGroup();
        // A change of show level resets the page break choice and decides which page break options
        // are enabled.
        btnGroupShowLevel.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    checkPageBreakSelection();
                }
            });

        //page breaks
        lblPageBreak = new JLabel();
        lblPageBreak.setText(res.getString("lblPageBreak_Text"));
        // The page break group has no listener of its own; it only reacts to show level changes.
        btnGroupPageBreak = (new PageBreakRBBtnGroup()).createABSRBBtnGroup();
        
        //print selections
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));
        
        //preview flag
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));
        
        
        // Every row below places the from control from column 2 and the to control from column 6,
        // with the All box in column 9, so the ranges line up in columns.
        mainPanel = new ABSGridBagPanel();

        // i is the current grid row and is increased once for each row of the form.
        int i = 1;
        // Section headings span nine columns, matching the width used by the range rows.
        mainPanel.addFilledComponent(lblDateSelection, i, 1, 9, 1, 2);
        i++;
        mainPanel.addComponent(lblFromDeliveryDate, i, 1);
        mainPanel.addComponent(dfFromDeliveryDate, i, 2, 1, 1);
        mainPanel.addComponent(rdFromDeliveryDate, i, 3, 2, 1);
        mainPanel.addComponent(lblToDeliveryDate, i, 5, 1, 1);
        mainPanel.addComponent(dfToDeliveryDate, i, 6, 1, 1);
        mainPanel.addComponent(rdToDeliveryDate, i, 7, 2, 1);
        i++;
        mainPanel.addFilledComponent(lblCustomerSelection, i, 1, 9, 1, 2);        
        i++;
        mainPanel.addComponent(lblFromCustomer, i, 1);
        mainPanel.addComponent(srfFromCustomer, i, 2, 3, 1);
        mainPanel.addComponent(lblToCustomer, i, 5);
        mainPanel.addComponent(srfToCustomer, i, 6, 3, 1);
        mainPanel.addComponent(cbAllCustomers, i, 9, 1, 1);
        i++;
        mainPanel.addComponent(lblFromDepartment, i, 1);
        mainPanel.addComponent(cmbFromDepartment, i, 2, 3, 1);
        mainPanel.addComponent(lblToDepartment, i, 5);
        mainPanel.addComponent(cmbToDepartment, i, 6, 3, 1);
        mainPanel.addComponent(cbAllDepartments, i, 9, 1, 1);
        i++;
        mainPanel.addComponent(lblFromDistributionPoint, i, 1);        
        mainPanel.addComponent(cmbFromDistributionPoint, i, 2, 3, 1);
        mainPanel.addComponent(lblToDistributionPoint, i, 5);
        mainPanel.addComponent(cmbToDistributionPoint, i, 6, 3, 1);
        mainPanel.addComponent(cbAllDistributionPoints, i, 9, 1, 1);
        i++;
        mainPanel.addFilledComponent(lblProductSelections, i, 1, 9, 1, 2);
        i++;
        mainPanel.addComponent(lblFromActivity, i, 1);
        mainPanel.addComponent(cmbFromActivity, i, 2, 3, 1);
        mainPanel.addComponent(lblToActivity, i, 5);
        mainPanel.addComponent(cmbToActivity, i, 6, 3, 1);
        mainPanel.addComponent(cbAllActivities, i, 9, 1, 1);
        i++;
        mainPanel.addComponent(lblFromProductGroup, i, 1);
        mainPanel.addComponent(cmbFromProductGroup, i, 2, 3, 1);
        mainPanel.addComponent(lblToProductGroup, i, 5);
        mainPanel.addComponent(cmbToProductGroup, i, 6, 3, 1);
        mainPanel.addComponent(cbAllProductGroups, i, 9, 1, 1);
        i++;        
        mainPanel.addComponent(lblFromProduct, i, 1);
        mainPanel.addComponent(srfFromProduct, i, 2, 3, 1);
        mainPanel.addComponent(lblToProduct, i, 5);
        mainPanel.addComponent(srfToProduct, i, 6, 3, 1);
        mainPanel.addComponent(cbAllProducts, i, 9, 1, 1);
        i++;
        mainPanel.addFilledComponent(lblMiscellaneousSelection, i, 1, 9, 1, 2);        
        i++;
        // In the miscellaneous block each row holds a report type or show level option on the left
        // and a page break option or a check box on the right, so the two columns share rows.
        mainPanel.addComponent(lblReportType, i, 1);        
        // The arguments to getRBButton match the option values defined in the models: 1 and 2 for
        // report type, 0 to 2 for page break and 0 to 3 for show level.
        mainPanel.addComponent(btnGroupReportType.getRBButton(1), i, 2, 2, 1);
        mainPanel.addAnchoredComponent(lblPageBreak, i, 4, GridBagConstraints.EAST);
        mainPanel.addComponent(btnGroupPageBreak.getRBButton(0), i, 6, 3, 1);
        i++;        
        mainPanel.addComponent(btnGroupReportType.getRBButton(2), i, 2, 2, 1);
        mainPanel.addComponent(btnGroupPageBreak.getRBButton(1), i, 6, 3, 1);
        i++;
        mainPanel.addComponent(lblShowLevels, i, 1);
        mainPanel.addComponent(btnGroupShowLevel.getRBButton(0), i, 2, 2, 1);
        mainPanel.addComponent(btnGroupPageBreak.getRBButton(2), i, 6, 3, 1);
        i++;        
        mainPanel.addComponent(btnGroupShowLevel.getRBButton(1), i, 2, 2, 1);
        mainPanel.addComponent(cbSelections, i, 6, 3, 1);
        i++;        
        mainPanel.addComponent(btnGroupShowLevel.getRBButton(2), i, 2, 2, 1);
        mainPanel.addComponent(cbPreview, i, 6, 3, 1);
        i++;        
        mainPanel.addComponent(btnGroupShowLevel.getRBButton(3), i, 2, 2, 1);
        // Called last because it sets and reads nearly every control created above.
        fillDefaults();
    }

    /**
     * Validates each range in order: dates, customers, departments, distribution points, product
     * groups, products, activities. The first failure shows an error and returns false. A range
     * whose All box is ticked skips the checks and takes fixed bounds. It then resolves the
     * language code and starts MyThread, returning true only if the thread was started.
     */
    public boolean actionOk()
    {
        // Both dates are required, so any path that passes the checks below has set them.
        Date minDeliveryDate = null;
        Date maxDeliveryDate = null;
        //check delivery date values
        if (dfFromDeliveryDate.getDate()==null)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgMinDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else 
            minDeliveryDate = dfFromDeliveryDate.getSQLDate();
        
        if (dfToDeliveryDate.getDate()==null)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else
            maxDeliveryDate = dfToDeliveryDate.getSQLDate();
        
        // A from date later than the to date makes compareTo positive and is rejected with
        // msgMaxDate1; equal dates are allowed.
        if (minDeliveryDate.compareTo(maxDeliveryDate)>0)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxDate1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        //check customer values
        long minCustomerNo, maxCustomerNo;
        // Customer numbers are compared as numbers, for example from 120 to 45 gives 120 > 45 and
        // is rejected.
        if (!cbAllCustomers.isSelected())
        {
            if (srfFromCustomer.getSelectedCustomer()==null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else 
                minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();

            if (srfToCustomer.getSelectedCustomer()==null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else
                maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
            
            if (minCustomerNo > maxCustomerNo)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }            
        }
        else
        {
            // The fixed bounds 0 and 999999999999 are sent when all customers are wanted; the
            // other numeric ranges use their own fixed upper bounds below.
            minCustomerNo = 0;
            maxCustomerNo = 999999999999L;
        }
        
        //check department values
        long minDepartmentCode, maxDepartmentCode;
        // The department range is only checked when its All box is unticked, which requires one
        // customer to be chosen.
        if (!cbAllDepartments.isSelected())
        {
            if (cmbFromDepartment.getSelectedItem()==null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinDepartment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else 
                minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();

            if (cmbToDepartment.getSelectedItem()==null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else
                maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
            
            // A from department numbered 7 with a to department numbered 3 gives 7 > 3 and is
            // rejected.
            if (minDepartmentCode > maxDepartmentCode)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }            
        }
        else
        {
            // Bounds used when all departments are wanted.
            minDepartmentCode = 0;
            maxDepartmentCode = 999999;
        }
        
        //check distribution points values
        long minDistributionPointNo, maxDistributionPointNo;
        // Distribution points are compared by getDistributionPointNumber, not by the object
        // itself.
        if (!cbAllDistributionPoints.isSelected())
        {
            if (cmbFromDistributionPoint.getSelectedItem()==null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinDistribPoint"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else 
                minDistributionPointNo = ((DistributionPoint)cmbFromDistributionPoint.getSelectedItem()).getDistributionPointNumber();

            if (cmbToDistributionPoint.getSelectedItem()==null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDistribPoint"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else
                maxDistributionPointNo = ((DistributionPoint)cmbToDistributionPoint.getSelectedItem()).getDistributionPointNumber();
            
            if (minDistributionPointNo > maxDistributionPointNo)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDistribPoint1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }            
        }
        else
        {
            // Bounds used when all distribution points are wanted.
            minDistributionPointNo = 0;
            maxDistributionPointNo = 999999999;
        }
        
        //check product group values
        String minProductGroup, maxProductGroup;
        // Product group codes are strings, so their order is checked with compareTo instead of a
        // numeric comparison.
        if (!cbAllProductGroups.isSelected())
        {
            if (cmbFromProductGroup.getSelectedItem()==null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinProductGroup"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else 
                minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();

            if (cmbToProductGroup.getSelectedItem()==null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProductGroup"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else
                maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();
            
            // String order applies: from "B" to "A" gives a positive compareTo and is rejected,
            // while "A" to "A" passes.
            if (minProductGroup.compareTo(maxProductGroup)>0)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProductGroup1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }            
        }
        else
        {
            // Fixed text bounds sent when all product groups are wanted; products and activities
            // below use their own fixed bounds.
            minProductGroup = " ";
            maxProductGroup = "ZZZZZZ";
        }
        
        //check product values
        String minProduct, maxProduct;
        // Products are read from the search fields with getSelectedProduct instead of a combo
        // selection.
        if (!cbAllProducts.isSelected())
        {
            if (srfFromProduct.getSelectedProduct()==null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinProduct"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else 
                minProduct = srfFromProduct.getSelectedProduct().getCode();

            if (srfToProduct.getSelectedProduct()==null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else
                maxProduct = srfToProduct.getSelectedProduct().getCode();
            
            // Codes are compared as strings.
            if (minProduct.compareTo(maxProduct)>0)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }            
        }
        else
        {
            // Bounds used when all products are wanted.
            minProduct = " ";
            maxProduct = "ZZZZZZZZZZZZ";
        }

        //check activity values
        String minActivity, maxActivity;
        // Activity codes are checked last, even though activities sit above product groups in the
        // cascade.
        if (!cbAllActivities.isSelected())
        {
            if (cmbFromActivity.getSelectedItem()==null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinActivity"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else
                minActivity = ((Activity)cmbFromActivity.getSelectedItem()).getCode();
            
            if (cmbToActivity.getSelectedItem()==null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxActivity"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else
                maxActivity = ((Activity)cmbToActivity.getSelectedItem()).getCode();
            
            // Codes are compared as strings; a from code that sorts after the to code is rejected.
            if (minActivity.compareTo(maxActivity)>0)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxActivity1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            // Bounds used when all activities are wanted.
            minActivity = " ";
            maxActivity = "ZZZZZZ";
        }

        // The radio groups always have a value, since fillDefaults selects one in each, so they
        // need no validation.
        int reportType = btnGroupReportType.getSelectedValue();
        int showLevel = btnGroupShowLevel.getSelectedValue();
        int pageBreak = btnGroupPageBreak.getSelectedValue();
        boolean selections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();
        Language language = null;
        // The current language is used when it has the translate-description flag; otherwise the
        // language of the business unit's plant is used.
        if (ABSSettings.getCurrentLanguage().isTranslateDescription())
            language = ABSSettings.getCurrentLanguage();
        else
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        try
        {
            // Reloads the chosen language by ID through the customer manager before its code is
            // read.
            language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
        }
        catch (Exception ex)
        {
        }
        // Only the language code reaches the report, as PARAM_LANGUAGECODE.
        String languageCode = language.getCode();
        
        try
        {
            // All validated values are copied into the thread, so the report runs without blocking
            // the dialog and without reading the widgets again.
            new MyThread(   minDeliveryDate, maxDeliveryDate,
                            minCustomerNo, maxCustomerNo,
                            minDepartmentCode, maxDepartmentCode,
                            minDistributionPointNo, maxDistributionPointNo,
                            minProduct, maxProduct,
                            minProductGroup, maxProductGroup,
                            selections, preview, languageCode, 
                            minActivity, maxActivity,
                            reportType, showLevel, pageBreak)
                .start();
        }
        catch (Exception e)
        {
            // If the thread cannot be created, the error is reported and false is returned.
            ExceptionHandler.handle(e);
            return false;
        }
        
        // true is returned once the thread has started, before the report itself has run.
        return true;
    }

    /**
     * Called when either department combo changes. Both branches tick the distribution point All
     * box and reset the range; they differ only in whether the box may be unticked. For example,
     * from and to set to the same department unlock it, while different departments keep it
     * locked.
     */
    public void checkDepartmentSelection()
    {
        if (cmbFromDepartment.getSelectedItem()==null || cmbToDepartment.getSelectedItem()==null)
            return;
        // The Department items are compared with equals; a single department is needed because the
        // distribution point combos are filled for one department.
        if (cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.getSelectedItem()))
        {
            cbAllDistributionPoints.setSelected(true);
            cbAllDistributionPoints.setEnabled(true);
            setDistributionPointSelectionEnabled(false);
        }
        else
        {
            // Different departments keep the distribution points at All and locked.
            cbAllDistributionPoints.setSelected(true);
            cbAllDistributionPoints.setEnabled(false);
            setDistributionPointSelectionEnabled(false);            
        }
    }
    
    /**
     * Called when either customer field changes or customers are re-enabled. Departments and
     * distribution points are reset to All every time; the department All box is unlocked only
     * when both fields hold the same customer. With either field empty nothing is changed.
     */
    public void checkCustomerSelection()
    {
        if (srfFromCustomer.getSelectedCustomer()==null || srfToCustomer.getSelectedCustomer()==null)
            return;
        // The same customer on both ends is required, since the department combos are filled for a
        // single customer.
        if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()))
        {
            cbAllDepartments.setSelected(true);
            cbAllDepartments.setEnabled(true);
            setDepartmentSelectionEnabled(false);
            cbAllDistributionPoints.setSelected(true);
            cbAllDistributionPoints.setEnabled(false);
            setDistributionPointSelectionEnabled(false);

        }
        else
        {
            // A range of several customers keeps departments and distribution points at All and
            // locked.
            cbAllDepartments.setSelected(true);
            cbAllDepartments.setEnabled(false);
            setDepartmentSelectionEnabled(false);
            cbAllDistributionPoints.setSelected(true);
            cbAllDistributionPoints.setEnabled(false);
            setDistributionPointSelectionEnabled(false);       
        }
    }
    
    /**
     * Rebuilds the product group combos for the current activity choice. With no activity chosen,
     * or with two different activities, the group lists are emptied and their All box is locked.
     * With one activity they are filled for it and the All box is unlocked. Each case ticks the
     * All box and resets the group range.
     */
    public void checkActivitySelection()
    {
        if (cmbFromActivity.getSelectedItem()==null || cmbToActivity.getSelectedItem()==null)
        {
            cmbFromProductGroup.removeAllItems();
            cmbToProductGroup.removeAllItems();
            cbAllProductGroups.setSelected(true);
            cbAllProductGroups.setEnabled(false);
            setProductGroupSelectionEnabled(false);

        }
        else if (cmbFromActivity.getSelectedItem().equals(cmbToActivity.getSelectedItem()))
        {
            // Both combos are filled for the from activity; it equals the to activity in this
            // branch.
            cmbFromProductGroup.refreshForActivity(((Activity)cmbFromActivity.getSelectedItem()).getID());
            cmbToProductGroup.refreshForActivity(((Activity)cmbFromActivity.getSelectedItem()).getID());
            cbAllProductGroups.setSelected(true);
            cbAllProductGroups.setEnabled(true);
            setProductGroupSelectionEnabled(false);
        }
        else
        {
            // Different activities leave no single group list, so the combos are emptied.
            cmbFromProductGroup.removeAllItems();
            cmbToProductGroup.removeAllItems();
            cbAllProductGroups.setSelected(true);
            cbAllProductGroups.setEnabled(false);
            setProductGroupSelectionEnabled(false);
        }
    }
    
    /**
     * Sets the product filter and the product All box from the group choice. When both group
     * combos hold the same group, product searches are filtered by that group and the All box is
     * unlocked; otherwise the filter gets -1 and the box is locked. Products are always reset to
     * All.
     */
    public void checkProductGroupSelection()
    {
        if (cmbFromProductGroup.getSelectedItem()!=null && cmbToProductGroup.getSelectedItem()!=null
                && cmbFromProductGroup.getSelectedItem().equals(cmbToProductGroup.getSelectedItem()))
        {
            // The from group's ID is used for both fields because it equals the to group here.
            srfFromProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
            srfToProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
            cbAllProducts.setSelected(true);
            cbAllProducts.setEnabled(true);
            setProductSelectionEnabled(false);
        }
        else
        {
            // -1 is the value passed when no single group is chosen.
            srfFromProduct.setFilterForProductGroup(-1L);
            srfToProduct.setFilterForProductGroup(-1L);
            cbAllProducts.setSelected(true);
            cbAllProducts.setEnabled(false);
            setProductSelectionEnabled(false);
        }
    }
    
    /**
     * Runs on every show level change. With show level 0 the page break group is disabled; option
     * 2 is enabled only for show level 2 or 3. For example, show level 1 enables page break
     * options 0 and 1 but not 2.
     */
    public void checkPageBreakSelection()
    {
        // The page break choice goes back to option 0 first, so a choice that is about to be
        // disabled cannot stay selected.
        btnGroupPageBreak.setSelectedValue(0);
        btnGroupPageBreak.setEnabled(btnGroupShowLevel.getSelectedValue()!=0);
        btnGroupPageBreak.getRBButton(2).setEnabled(btnGroupShowLevel.getSelectedValue()>=2);
    }
    
    /**
     * Model for the show level group: values 0 to 3, each paired with its text from res at the
     * same array position.
     */
    private class ShowLevelsRBBtnGroup extends ABSRBBtnGroupModel 
    {
        ShowLevelsRBBtnGroup()
        { 
            // optionValues and optionText are filled in the same order, so index k of one matches
            // index k of the other.
            optionValues = new int[4];
            optionText = new String[4];
            
            optionValues[0] = 0;
            optionText[0] = res.getString("rbCustomer");
            
            optionValues[1] = 1;
            optionText[1] = res.getString("rbDepartment");
            
            optionValues[2] = 2;
            optionText[2] = res.getString("rbConsumptionPoint");

            optionValues[3] = 3;
            optionText[3] = res.getString("rbNoteNumber");
        }
    }  

    /**
     * Model for the report type group, with values 1 and 2; fillDefaults selects value 1.
     */
    private class ReportTypeRBBtnGroup extends ABSRBBtnGroupModel 
    {
        ReportTypeRBBtnGroup()
        { 
            optionValues = new int[2];
            optionText = new String[2];
            
            // Values start at 1 here, which is why the layout asks for buttons 1 and 2.
            optionValues[0] = 1;
            optionText[0] = res.getString("rbCompletedDeliveries");
            
            optionValues[1] = 2;
            optionText[1] = res.getString("rbPendingDeliveries");
        }
    }  
    
    /**
     * Model for the page break group: values 0 to 2, where value 2 is the option
     * checkPageBreakSelection locks unless the show level is at least 2.
     */
    private class PageBreakRBBtnGroup extends ABSRBBtnGroupModel 
    {
        PageBreakRBBtnGroup()
        { 
            optionValues = new int[3];
            optionText = new String[3];
            
            optionValues[0] = 0;
            optionText[0] = res.getString("rbCustomer");
            
            optionValues[1] = 1;
            optionText[1] = res.getString("rbDepartment");
            
            optionValues[2] = 2;
            optionText[2] = res.getString("rbDeliveryDate");
        }
    }  
    
    /**
     * Background thread that builds the report parameters from the values copied in its
     * constructor, stores a report run record, and then prints or previews the report.
     */
    private class MyThread extends Thread {
        
        Date minDeliveryDate, maxDeliveryDate;
        long minCustomerNo, maxCustomerNo;
        long minDepartmentCode, maxDepartmentCode;
        long minDistributionPointNo, maxDistributionPointNo;
        String minProduct, maxProduct;
        String minProductGroup, maxProductGroup;
        boolean selections;
        boolean preview;
        String languageCode;
        String minActivity, maxActivity;
        int reportType, showLevel, pageBreak;
        
        /**
         * Only stores the validated values from actionOk; the constructor reads no widgets.
         */
        MyThread(   Date minDeliveryDate, Date maxDeliveryDate,
                    long minCustomerNo, long maxCustomerNo,
                    long minDepartmentCode, long maxDepartmentCode,
                    long minDistributionPointNo, long maxDistributionPointNo,
                    String minProduct, String maxProduct,
                    String minProductGroup, String maxProductGroup,
                    boolean selections, boolean preview, String languageCode, 
                    String minActivity, String maxActivity,
                    int reportType, int showLevel, int pageBreak) throws RemoteException
        {
            // As a daemon thread it does not keep the JVM running if the application exits while
            // the report is being produced.
            setDaemon(true);
            this.minDeliveryDate = minDeliveryDate;
            this.maxDeliveryDate = maxDeliveryDate;
            this.minCustomerNo = minCustomerNo;
            this.maxCustomerNo = maxCustomerNo;
            this.minDepartmentCode = minDepartmentCode;
            this.maxDepartmentCode = maxDepartmentCode;
            this.minDistributionPointNo = minDistributionPointNo;
            this.maxDistributionPointNo = maxDistributionPointNo;
            this.minProductGroup = minProductGroup;
            this.maxProductGroup = maxProductGroup;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            this.minActivity = minActivity;
            this.maxActivity = maxActivity;
            this.reportType = reportType;
            this.showLevel = showLevel;
            this.pageBreak = pageBreak;
            this.selections = selections;
            this.preview = preview;
            this.languageCode = languageCode;
        }
        
        /**
         * Sets every report parameter as text, then stores a report parameter record to get a run
         * ID, passes that ID as well, and finally prints or previews. Any other exception is
         * handed to ExceptionHandler.
         */
        public void run() {
            try
            {
                // The engine is created for the report file named in reportName.
                ReportEngineNew ren = new ReportEngineNew(reportName);
                
                // The business unit and plant are read from the current settings when the thread
                // runs, not copied in the constructor.
                ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
                // String.valueOf on a java.sql.Date gives its yyyy-mm-dd text form.
                ren.setParameter("{?PARAM_FROMDATE}", String.valueOf(minDeliveryDate));
                ren.setParameter("{?PARAM_TODATE}", String.valueOf(maxDeliveryDate));
                // Numeric bounds are passed as decimal text, for example 0 and 999999999999 when
                // all customers are selected.
                ren.setParameter("{?PARAM_FROMCUSTOMER}", String.valueOf(minCustomerNo));
                ren.setParameter("{?PARAM_TOCUSTOMER}", String.valueOf(maxCustomerNo));
                ren.setParameter("{?PARAM_FROMDEPARTMENT}", String.valueOf(minDepartmentCode));
                ren.setParameter("{?PARAM_TODEPARTMENT}", String.valueOf(maxDepartmentCode));
                ren.setParameter("{?PARAM_FROMCONSPOINT}", String.valueOf(minDistributionPointNo));
                ren.setParameter("{?PARAM_TOCONSPOINT}", String.valueOf(maxDistributionPointNo));
                ren.setParameter("{?PARAM_FROMACTIVITY}", String.valueOf(minActivity));
                ren.setParameter("{?PARAM_TOACTIVITY}", String.valueOf(maxActivity));
                // The product group and product bounds are already strings and are passed
                // directly.
                ren.setParameter("{?PARAM_FROMPRODUCTGROUP}", minProductGroup);
                ren.setParameter("{?PARAM_TOPRODUCTGROUP}", maxProductGroup);
                ren.setParameter("{?PARAM_FROMPRODUCT}", minProduct);
                ren.setParameter("{?PARAM_TOPRODUCT}", maxProduct);
                // Report type, show level and page break are passed as their option values, for
                // example "1" for the default report type.
                ren.setParameter("{?PARAM_SELECTDELIVERIES}", String.valueOf(reportType));
                ren.setParameter("{?PARAM_GROUPBY}", String.valueOf(showLevel));
                ren.setParameter("{?PARAM_PAGEBREAKER}", String.valueOf(pageBreak));
                // String.valueOf on a boolean gives "true" or "false".
                ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(selections));
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
                ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
                
                // The stored record carries the current business unit's ID in its number9 value.
                ReportParam rp = new ReportParam(0L);
                rp.setNumber9Value(ABSSettings.getCurrentBusinessUnit().getID());
                // The list holds one record, which createReportParams stores in exchange for the
                // run ID.
                ArrayList parameters = new ArrayList();
                parameters.add(rp);
                // If storing the parameters fails, the error is reported and the report is not run.
                long reportRunID = -1;
                try
                {
                    reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
                }
                catch (Exception ex)
                {
                    ExceptionHandler.handle(ex);
                    return;
                }
                // Set only after the record has been stored, so the report gets a run ID returned
                // by createReportParams rather than -1.
                ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
                
                // The preview flag captured from cbPreview picks between printing directly and
                // showing a preview.
                if (!preview)
                    PrintingEngineManager.getInstance().print(ren);
                else
                    PrintingEngineManager.getInstance().printPreview(ren);
                
            }
            catch (Exception e)
            {
                // Failures while building or printing the report are reported here; since this
                // runs off the dialog, actionOk has already returned true.
                ExceptionHandler.handle(e);
            }
        }
    }
}
