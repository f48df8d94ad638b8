/*
 * Collects a customer plus department, distribution-point, product, size and year-week ranges for
 * the UniquePoolComparedWithAvgDelivery report, then prints or previews that report on a
 * background thread. initializeMainPanel builds, wires and lays out the widgets, and fillDefaults
 * sets their start state. The check and setSelectionEnabled methods form a cascade: picking a
 * customer resets departments and distribution points, one department unlocks distribution-point
 * ranges, and one product unlocks size ranges. actionOk turns the widgets into min/max bounds,
 * using wide sentinel ranges where an All box is ticked, rejects bad or over-long week ranges, and
 * hands every bound to MyThread.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Selection dialog for the unique pool compared with average delivery report.
 */
public class ReportUniquePoolAvgDeliveryForm extends ABSReportFormSelectionDialog
{
    /**
     * Loaded in initializeMainPanel and read by every label and message. No instance field here
     * has an initializer, so values set while the base constructor runs are kept, because Java
     * runs field initializers only after super() returns.
     */
    ABSResourceBundle res;
    
    JABSFaddingLabel lblProductSelections;
    JABSFaddingLabel lblMiscellaneousSelection;
    
    private JLabel lblFromCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JLabel lblFromDepartment;
    private DepartmentComboBox cmbFromDepartment;
    private JLabel lblToDepartment;
    private DepartmentComboBox cmbToDepartment;
    private JABSCheckBox cbAllDepartments;
    private JLabel lblFromDistributionPoint;
    private DistributionPointComboBox cmbFromDistributionPoint;
    private JLabel lblToDistributionPoint;
    private DistributionPointComboBox cmbToDistributionPoint;
    private JABSCheckBox cbAllDistributionPoints;
    private JLabel lblFromProduct;
    private JLabel lblToProduct;
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;
    private JABSCheckBox cbAllProducts;
    private JLabel lblFromSize;
    private JLabel lblToSize;
    private SizeDefinitionComboBox cmbFromSize;
    private SizeDefinitionComboBox cmbToSize;
    private JABSCheckBox cbAllSizes;
    private JLabel lblFromYearWeek;
    private JABSSpinField dfFromYear;
    private JABSSpinField dfToYear;
    private JLabel lblToYearWeek;
    private JABSSpinField dfFromWeek;
    private JABSSpinField dfToWeek;

    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPreview;
    
    /**
     * Report file opened by ReportEngineNew in MyThread.run; the {?PARAM_...} names set there must
     * match this report's parameters.
     */
    private final static String reportName = "UniquePoolComparedWithAvgDelivery.rpt";
            
    /**
     * Only compared with null in fillDefaults, where it decides whether the two All boxes for
     * departments and distribution points start enabled.
     */
    Customer customer;
    
    /**
     * Throws whatever the base dialog setup throws.
     */
    public ReportUniquePoolAvgDeliveryForm(Frame f) throws Exception
    {
        super(f);
        // Relies on res having been loaded by initializeMainPanel during super(f); if it was not,
        // res is still null here.
        this.setTitle(res.getString("titleReportUniquePoolAvgDeliveryForm"));
    }
    
    /**
     * Passing false clears and locks both department combos. Passing true unlocks them only when a
     * customer is chosen, reloads them for that customer, selects the full range and re-applies
     * the distribution-point rules.
     */
    private void setDepartmentSelectionEnabled(boolean enabled)
    {
        if(!enabled)
        {
            // Clearing before disabling means actionOk and setDistributionPointSelectionEnabled
            // see null departments rather than stale ones.
            cmbFromDepartment.setSelectedItem(null);
            cmbToDepartment.setSelectedItem(null);
        }
        
        cmbFromDepartment.setEnabled(enabled);
        cmbToDepartment.setEnabled(enabled);

        if(enabled)
        {
            // Departments are loaded per customer, so without a customer there is nothing to list
            // and the combos stay locked even though the All box was unticked.
            if(srfFromCustomer.getSelectedCustomer() == null)
            {
                cmbFromDepartment.setEnabled(false);
                cmbToDepartment.setEnabled(false);
                
                return;
            }
            
            // Reloads both combos from the same customer ID, so their lists match and the first
            // entry becomes the lower bound.
            cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
            cmbFromDepartment.setSelectedIndex(0);
            
            cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
            // Both combos hold the same list, so the from combo's size minus one is also the last
            // index of the to combo, which selects the widest range.
            cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
            
            // Called explicitly so the distribution-point All box is re-evaluated for the freshly
            // chosen first and last departments.
            checkDepartmentSelection();
        }
        
    }
    
    /**
     * Mirrors the department method. When enabling, it loads points for the from department if
     * both department combos hold a value, otherwise for the whole customer, then selects first
     * and last entries as the range.
     */
    private void setDistributionPointSelectionEnabled(boolean enabled)
    {
        if(!enabled)
        {
            // clearField is called as well as setSelectedItem(null), so both the selection and any
            // displayed text are reset.
            cmbFromDistributionPoint.setSelectedItem(null);
            cmbFromDistributionPoint.clearField();
            cmbToDistributionPoint.setSelectedItem(null);
            cmbToDistributionPoint.clearField();
        }
        
        cmbFromDistributionPoint.setEnabled(enabled);
        cmbToDistributionPoint.setEnabled(enabled);
        
        if(enabled)
        {
            // The combos stay locked only when neither a full department pair nor a customer is
            // available. With a customer but no departments, the else branch below loads points
            // for the customer.
            if((cmbFromDepartment.getSelectedItem() == null || cmbToDepartment.getSelectedItem() == null) && srfFromCustomer.getSelectedCustomer() == null)
            {
                cmbFromDistributionPoint.setEnabled(false);
                cmbToDistributionPoint.setEnabled(false);
                
                return;
            }
            
            if(cmbFromDepartment.getSelectedItem() != null && cmbToDepartment.getSelectedItem() != null)
            {
                // Only the from department's ID is used for both lists. checkDepartmentSelection
                // enables this path only when from and to are the same department.
                cmbFromDistributionPoint.refresh(((Department)cmbFromDepartment.getSelectedItem()).getID());
                cmbFromDistributionPoint.setSelectedIndex(0);

                cmbToDistributionPoint.refresh(((Department)cmbFromDepartment.getSelectedItem()).getID());
                cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize() - 1);
            }
            else
            {
                // Reached when departments are incomplete but a customer exists, so the lists
                // cover every point of that customer.
                cmbFromDistributionPoint.refreshForCustomer(srfFromCustomer.getSelectedCustomer().getID());
                cmbFromDistributionPoint.setSelectedIndex(0);
                
                cmbToDistributionPoint.refreshForCustomer(srfFromCustomer.getSelectedCustomer().getID());
                cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize() - 1);
            }
        }
    }
    
    /**
     * Enabling unlocks both product fields and narrows their search to the chosen customer.
     * Disabling passes -1 as the filter ID, clears and locks them. Either way the size controls
     * are reset afterwards.
     */
    private void setProductSelectionEnabled(boolean enabled)
    {
        if(enabled)
        {
            srfFromProduct.setEnabled(true);
            srfToProduct.setEnabled(true);

            if(srfFromCustomer.getSelectedCustomer() != null)
            {
                // Without a customer the fields are unlocked but keep whatever filter they had.
                srfFromProduct.setFilterForPLPC(srfFromCustomer.getSelectedCustomer().getID());
                srfToProduct.setFilterForPLPC(srfFromCustomer.getSelectedCustomer().getID());
            }
        }
        else
        {
            srfFromProduct.setFilterForPLPC(-1);
            srfToProduct.setFilterForPLPC(-1);
            srfFromProduct.clearField();
            srfToProduct.clearField();

            srfFromProduct.setEnabled(false);
            srfToProduct.setEnabled(false);
        }
        
        // Run in both branches so the size All box always follows the new product state.
        checkProductsSelection();
    }
    
    /**
     * It is called with true only from the cbAllSizes box. checkProductsSelection enables that box
     * only while both product fields hold the same product, so getSelectedProduct is non-null on
     * that path. Sizes are loaded from that one product for both combos.
     */
    private void setSizeSelectionEnabled(boolean enabled)
    {
        if(enabled)
        {
            cmbFromSize.setEnabled(true);
            cmbToSize.setEnabled(true);

            long id = srfFromProduct.getSelectedProduct().getID();

            cmbFromSize.refreshAndSortWithoutStar(id);
            cmbToSize.refreshAndSortWithoutStar(id);
            
            cmbFromSize.setSelectedIndex(0);
            // Selecting the first and last size gives the full size range of the product as the
            // default.
            cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize() - 1);
        }
        else
        {
            cmbFromSize.clearField();
            cmbToSize.clearField();

            cmbFromSize.setEnabled(false);
            cmbToSize.setEnabled(false);
        }
    }
    
    /**
     * Resets every selection to All, locks the range fields, sets the week range and ticks both
     * output options. It must run after every widget exists because the helper methods touch all
     * of them.
     */
    private void fillDefaults()
    {
        cbAllDepartments.setSelected(true);
        // customer is compared with null here, not the search field, so both All boxes start
        // locked when that field is null.
        cbAllDepartments.setEnabled(customer != null);
        setDepartmentSelectionEnabled(false);
        cbAllDistributionPoints.setSelected(true);
        cbAllDistributionPoints.setEnabled(customer != null);
        setDistributionPointSelectionEnabled(false);
       
        cbAllProducts.setSelected(true);
        // This also runs checkProductsSelection, which ticks and locks the size All box because no
        // products are chosen yet.
        setProductSelectionEnabled(false);
        
        //Default Values for weeks
        Calendar calMin = Calendar.getInstance();
        Date dateMin = new Date(calMin.getTime().getTime());
        // The from week is the week holding the date 35 days ago and the to week the one holding
        // the date 7 days ago. They are four weeks apart, so the default covers five weeks and
        // ends with last week. The year comes from getYearNumberOfWeek, the same way actionOk
        // derives currentYear.
        calMin.setTime(ABSUtil.getDatePlusDays(dateMin, -35));
        dfFromYear.setIntValue(ABSUtil.getYearNumberOfWeek(calMin.getTime()));
        dfFromWeek.setIntValue(ABSUtil.getWeekNumber(calMin.getTime()));
        
        Calendar calMax = Calendar.getInstance();
        Date dateMax = new Date(calMax.getTime().getTime());
        calMax.setTime(ABSUtil.getDatePlusDays(dateMax, -7));
        dfToYear.setIntValue(ABSUtil.getYearNumberOfWeek(calMax.getTime()));
        dfToWeek.setIntValue(ABSUtil.getWeekNumber(calMax.getTime()));
        
        // Print-selections and preview both default to on and are passed straight to MyThread.
        cbSelections.setSelected(true);
        cbPreview.setSelected(true);
    }
    
    /**
     * Builds every widget and its listener before any layout, because the listeners and
     * fillDefaults use fields that must already be assigned.
     */
    @Override
    public void initializeMainPanel() throws Exception
    {
        // Must come first: every setText below reads from this bundle.
        res = ABSResourceBundle.getBundle("ReportUniquePoolAvgDelivery_Res");
        
        //From Customer
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer"));
        srfFromCustomer = new JABSCustomerSearchField();
        // The customer field is marked not-null because actionOk refuses to run without a
        // customer.
        srfFromCustomer.setNotNull(true);
        srfFromCustomer.setFilterForActive(false);
        srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Each customer change resets departments, distribution points and product filters through
        // checkCustomerSelection.
        srfFromCustomer.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                checkCustomerSelection();
            }
        });
        
        //From Department
        lblFromDepartment = new JLabel();
        lblFromDepartment.setText(res.getString("lblFromDepartment"));
        cmbFromDepartment = DepartmentComboBox.createComboBox();
        cmbFromDepartment.setNotNull(true);
        cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        // Any change to either department end re-decides whether a distribution-point range is
        // allowed.
        cmbFromDepartment.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                checkDepartmentSelection();
            }
        });

        //to Department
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
        
        // Couples the two department combos as a from/to pair through the base dialog, as is done
        // for each pair below.
        linkFromToField(cmbFromDepartment, cmbToDepartment);
         
        //All Departments
        cbAllDepartments = new JABSCheckBox();
        cbAllDepartments.setText(res.getString("lblAll"));
        cbAllDepartments.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The box means All, so ticking it disables the range combos and unticking it
                // enables them.
                setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
            }
        });
        
        //From Distribution Point
        lblFromDistributionPoint = new JLabel();
        lblFromDistributionPoint.setText(res.getString("lblFromDistributionPoint"));
        cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
        cmbFromDistributionPoint.setNotNull(true);
        cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        //to Distribution Point
        lblToDistributionPoint = new JLabel();
        lblToDistributionPoint.setText(res.getString("lblTo"));
        cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
        cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToDistributionPoint.setNotNull(true);

        linkFromToField(cmbFromDistributionPoint, cmbToDistributionPoint);
         
        //All Distribution Points
        cbAllDistributionPoints = new JABSCheckBox();
        cbAllDistributionPoints.setText(res.getString("lblAll"));
        cbAllDistributionPoints.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setDistributionPointSelectionEnabled(!cbAllDistributionPoints.isSelected());
            }
        });

        //Product Selection
        lblProductSelections = new JABSFaddingLabel();
        lblProductSelections.setText(res.getString("Product_Selection"));
       
        //From Product
        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct"));
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(1,2,4,3,5);
        srfFromProduct.setFilterForActive(false);
        srfFromProduct.setSearchForUniquePoolItems(true);
        srfFromProduct.setSearchForActivePLPC(true);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromProduct.setNotNull(true);
        // Product changes on either end re-decide whether a size range is allowed and reset the
        // sizes.
        srfFromProduct.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    checkProductsSelection();
                }
            });
        
        //To Product
        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("lblTo"));
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setType('B');
        srfToProduct.setAllowedTypesOfMerchandize(1,2,4,3,5);
        srfToProduct.setFilterForActive(false);
        srfToProduct.setSearchForUniquePoolItems(true);
        srfToProduct.setSearchForActivePLPC(true);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToProduct.setNotNull(true);
        srfToProduct.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    checkProductsSelection();
                }
            });
        
        linkFromToField(srfFromProduct, srfToProduct);
        
        //All Products
        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("lblAll"));
        cbAllProducts.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Unticking unlocks the product fields, and checkProductsSelection then resets
                    // the sizes.
                    setProductSelectionEnabled(!cbAllProducts.isSelected());
                }
            });

        //From Size
        lblFromSize = new JLabel();
        lblFromSize.setText(res.getString("lblFromSize"));
        cmbFromSize = SizeDefinitionComboBox.createComboBox();
        cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromSize.setNotNull(true);
        
        //To Size
        lblToSize = new JLabel();
        lblToSize.setText(res.getString("lblTo"));
        cmbToSize = SizeDefinitionComboBox.createComboBox();
        cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToSize.setNotNull(true);
        
        linkFromToField(cmbFromSize, cmbToSize);
        
        //All Sizes
        cbAllSizes = new JABSCheckBox();
        cbAllSizes.setText(res.getString("lblAll"));
        cbAllSizes.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // This passes true only while the box is enabled, which checkProductsSelection
                // allows only for a single product.
                setSizeSelectionEnabled(!cbAllSizes.isSelected());
            }
        });
        
        //From Year-Week
        lblFromYearWeek = new JLabel();
        lblFromYearWeek.setText(res.getString("lblFromYearMonth"));
        dfFromYear = new JABSSpinField();
        // Years are limited to 1980 through 2099, and actionOk further rejects years after the
        // current week-year.
        dfFromYear.setMinMaxValues(1980, 2099);
        dfFromYear.setNotNull(true);
        dfToYear = new JABSSpinField();
        dfToYear.setMinMaxValues(1980, 2099);
        dfToYear.setNotNull(true);
        
        lblToYearWeek = new JLabel();
        lblToYearWeek.setText(res.getString("lblTo"));

        dfFromWeek = new JABSSpinField();
        dfFromWeek.setNotNull(true);
        // Weeks may reach 53; actionOk then checks them against the current week and the five-week
        // span.
        dfFromWeek.setMinMaxValues(1, 53);
        dfToWeek = new JABSSpinField();
        dfToWeek.setNotNull(true);
        dfToWeek.setMinMaxValues(1, 53);
        
        //Miscellaneous Selection
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));
       
        // Print Selections
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("Print_Selections"));
        
        // Preview
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("Preview_Before_Print"));
        
        mainPanel = new ABSGridBagPanel();
        
        // Row counter for the grid. Each row puts a label in column 1, a from field in column 2
        // spanning three columns, a To label in 5, a to field in 6 spanning three, and an All box
        // in 9. The last component of a row uses line++ to move to the next row.
        int line = 1;
        
        mainPanel.addComponent(lblFromCustomer, line, 1);
        mainPanel.addComponent(srfFromCustomer, line++, 2,3,1);
        
        mainPanel.addComponent(lblFromDepartment, line, 1);
        mainPanel.addComponent(cmbFromDepartment, line, 2,3,1);
        mainPanel.addComponent(lblToDepartment, line, 5);
        mainPanel.addComponent(cmbToDepartment, line, 6,3,1);
        mainPanel.addComponent(cbAllDepartments, line++, 9);

        mainPanel.addComponent(lblFromDistributionPoint, line, 1);
        mainPanel.addComponent(cmbFromDistributionPoint, line, 2,3,1);
        mainPanel.addComponent(lblToDistributionPoint, line, 5);
        mainPanel.addComponent(cmbToDistributionPoint, line, 6,3,1);
        mainPanel.addComponent(cbAllDistributionPoints, line++, 9);

        // Section headers span all nine columns and take a whole row.
        mainPanel.addFilledComponent(lblProductSelections, line++, 1, 9, 1, 2);
        
        mainPanel.addComponent(lblFromProduct, line, 1);
        mainPanel.addComponent(srfFromProduct, line, 2,3,1);
        mainPanel.addComponent(lblToProduct, line, 5);
        mainPanel.addComponent(srfToProduct, line, 6,3,1);
        mainPanel.addComponent(cbAllProducts, line++, 9);
        
        mainPanel.addComponent(lblFromSize, line, 1);
        mainPanel.addComponent(cmbFromSize, line, 2,3,1);
        mainPanel.addComponent(lblToSize, line, 5);
        mainPanel.addComponent(cmbToSize, line, 6,3,1);
        mainPanel.addComponent(cbAllSizes, line++, 9);

        mainPanel.addComponent(lblFromYearWeek, line, 1);
        // The year and week fields take one column each, so a year-week pair fits in the three
        // columns a single field uses elsewhere.
        mainPanel.addComponent(dfFromYear, line, 2, 1, 1);
        mainPanel.addComponent(dfFromWeek, line, 3, 1, 1);
        mainPanel.addComponent(lblToYearWeek, line, 5);
        mainPanel.addComponent(dfToYear, line, 6, 1, 1);
        mainPanel.addComponent(dfToWeek, line++, 7, 1, 1);
        
        mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, 1, 9,1,2);

        mainPanel.addComponent(cbSelections, line++, 1, 3, 1);
        mainPanel.addComponent(cbPreview, line++, 1, 3, 1);
        
        // Called last because it works through the helper methods on every widget built above.
        fillDefaults();
    }
    
    /**
     * Validates the dialog in a fixed order: customer, departments, distribution points, products,
     * sizes, then weeks. On the first problem it shows a message and returns false. Otherwise it
     * starts MyThread with the collected bounds and returns true.
     */
    @Override
    public boolean actionOk()
    {
        // The customer is the one mandatory selection; every other group has an All default.
        if(srfFromCustomer.getSelectedCustomer() == null)
        {
            JOptionPane.showMessageDialog(this, res.getString("Customer"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        long customerID = srfFromCustomer.getSelectedCustomer().getID();
        
        // These hold department numbers, not IDs, and are compared numerically below.
        long minDepartment, maxDepartment;
        
        if(!cbAllDepartments.isSelected())
        {
            if(cmbFromDepartment.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Department"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            // getNumber, not getID, is used, so the bounds match the numbers the report filters
            // on.
            minDepartment = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
            
            if(cmbToDepartment.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Department"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            maxDepartment = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
            
            if(maxDepartment < minDepartment)
            {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Department1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            // With All ticked, 0 to 999999 is passed as the widest department range.
            minDepartment = 0;
            maxDepartment = 999999;
        }
        
        //Distribution point
        long minDistributionPoint, maxDistributionPoint;

        if(!cbAllDistributionPoints.isSelected())
        {
            if(cmbFromDistributionPoint.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Consumption_Point"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            // Distribution points also use their numbers, and with All ticked fall back to 0 to
            // 999999.
            minDistributionPoint = ((DistributionPoint)cmbFromDistributionPoint.getSelectedItem()).getDistributionPointNumber();
            
            if(cmbToDistributionPoint.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Consumption_Point"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            maxDistributionPoint = ((DistributionPoint)cmbToDistributionPoint.getSelectedItem()).getDistributionPointNumber();
            
            if(maxDistributionPoint < minDistributionPoint)
            {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Consumption_Point1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            minDistributionPoint = 0;
            maxDistributionPoint = 999999;
        }
        
        //Products
        String minProduct, maxProduct;

        if(!cbAllProducts.isSelected())
        {
            if(srfFromProduct.getSelectedProduct() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Product"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProduct = srfFromProduct.getSelectedProduct().getCode();
            
            if(srfToProduct.getSelectedProduct() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Product"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            maxProduct = srfToProduct.getSelectedProduct().getCode();
            
            // Codes are compared as strings, so order is lexicographic: for example "A10" sorts
            // before "A9", and that pair passes.
            if(minProduct.compareTo(maxProduct) > 0)
            {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Product1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            // With All ticked, a single space and twelve Zs bound the product codes as strings.
            minProduct = " ";
            maxProduct = "ZZZZZZZZZZZZ";
        }
        
        //Sizes
        
        String minSize, maxSize;
        if(!cbAllSizes.isSelected())
        {
            if(cmbFromSize.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Size"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Sizes use the same string-code comparison and sentinel range as products.
            minSize = ((SizeDefinition)cmbFromSize.getSelectedItem()).getCode();
            
            if(cmbToSize.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Size"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxSize = ((SizeDefinition)cmbToSize.getSelectedItem()).getCode();
            
            if(minSize.compareTo(maxSize) > 0)
            {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Size1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            minSize = " ";
            maxSize = "ZZZZZZZZZZZZ";
        }
      
        // The current week and week-year are computed once, with the same ABSUtil helpers
        // fillDefaults uses, so later checks compare like with like.
        Date today = new Date(System.currentTimeMillis());
        int currentWeek = ABSUtil.getWeekNumber(today);
        int currentYear = ABSUtil.getYearNumberOfWeek(today);
        int minyear = dfFromYear.getIntValue();
        int maxyear = dfToYear.getIntValue();
        int minweek = dfFromWeek.getIntValue();
        int maxweek = dfToWeek.getIntValue();
        
        // A zero from any spin field is rejected before the range checks, so the date arithmetic
        // below never sees a zero year or week.
        if(minyear == 0)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Year_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if(maxyear == 0)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Year_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Neither end may lie in a future week-year.
        if(minyear > currentYear)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Year_should1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if(maxyear > currentYear)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Year_should1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if(minweek == 0)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgMinimum_week_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if(maxweek == 0)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_week_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Inside the current year the week may not be in the future. For example, with current
        // week 10, a to week of 12 in the current year is rejected, while week 12 of an earlier
        // year passes.
        if(minyear == currentYear && minweek > currentWeek)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgMinimum_week_should1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if(maxyear == currentYear && maxweek > currentWeek)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_week_should1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if(maxyear < minyear)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_year_greater"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Within one year the weeks must not be reversed; across years any week order is fine once
        // maxyear is larger.
        if(maxyear == minyear && minweek > maxweek)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_week_greater"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Calendar's minimum and maximum DAY_OF_WEEK (1 and 7) pick the first and last day-of-week
        // values, so minDate and maxDate bracket the whole selected span.
        Date minDate = ABSUtil.getDateFromYearWeekDay(minyear, minweek, Calendar.getInstance().getMinimum(Calendar.DAY_OF_WEEK));
        Date maxDate = ABSUtil.getDateFromYearWeekDay(maxyear, maxweek, Calendar.getInstance().getMaximum(Calendar.DAY_OF_WEEK));
        int noOfWeeks = ABSUtil.getNoWeeksInBetween(minDate, maxDate);
        // Spans longer than five weeks are rejected, which matches the five year-week slots
        // MyThread writes into ReportParam.
        if(noOfWeeks > 5)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_week_between"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        // Checkbox states are read here on the dialog's thread and copied into MyThread, so the
        // background thread never touches Swing widgets.
        boolean selections = cbSelections.isSelected();        
        boolean preview = cbPreview.isSelected();
        
        try
        {
            // The report runs on a new thread so the dialog does not wait for report creation or
            // printing.
            new MyThread(customerID, minDepartment, maxDepartment, minDistributionPoint, maxDistributionPoint,
                minProduct, maxProduct, minSize, maxSize,
                minyear, minweek, maxyear, maxweek, selections, preview).start();        
        }
        catch(Exception e)
        { 
            // Only exceptions from creating or starting the thread arrive here; failures inside
            // run are handled there.
            ExceptionHandler.handle(e);
            return false;
        }

        return true;
    }
    
    /**
     * Reacts to the customer field. A null customer is ignored. Otherwise both All boxes are
     * enabled and ticked, the department and distribution-point combos are cleared and locked, and
     * both product fields are filtered to this customer.
     */
    public void checkCustomerSelection()
    {
        if(srfFromCustomer.getSelectedCustomer() == null)
        {
            return;
        }
        cbAllDepartments.setEnabled(true);
        cbAllDepartments.setSelected(true);
        setDepartmentSelectionEnabled(false);
        cbAllDistributionPoints.setEnabled(true);
        cbAllDistributionPoints.setSelected(true);
        setDistributionPointSelectionEnabled(false);
        // setFilterForCustomer is called here, while setProductSelectionEnabled calls
        // setFilterForPLPC; both take the customer ID.
        srfFromProduct.setFilterForCustomer(srfFromCustomer.getSelectedCustomer().getID());
        srfToProduct.setFilterForCustomer(srfFromCustomer.getSelectedCustomer().getID());
    }
   
    /**
     * Decides whether a distribution-point range may be chosen. Only one department is allowed,
     * because setDistributionPointSelectionEnabled lists points of the from department only. Every
     * path resets distribution points to All.
     */
    public void checkDepartmentSelection()
    {
        // With an incomplete department pair the box follows the customer, since points can then
        // be listed for the whole customer.
        if(cmbFromDepartment.getSelectedItem() == null || cmbToDepartment.getSelectedItem() == null)
        {
            cbAllDistributionPoints.setEnabled(srfFromCustomer.getSelectedCustomer() != null);
            return;
        }
        
        // One department: the All box can be unticked to choose a range of its points.
        if(cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.getSelectedItem()))
        {
            cbAllDistributionPoints.setSelected(true);
            cbAllDistributionPoints.setEnabled(true);
            setDistributionPointSelectionEnabled(false);
        }
        else
        {
            // Several departments: the box is ticked and locked, so points are always sent as 0 to
            // 999999.
            cbAllDistributionPoints.setSelected(true);
            cbAllDistributionPoints.setEnabled(false);
            setDistributionPointSelectionEnabled(false);
        }
    }
    
    /**
     * Ticks the size All box and clears the size combos on every product change. The box is
     * enabled only when both product fields hold equal products, because sizes are loaded from a
     * single product.
     */
    public void checkProductsSelection()
    {
        cbAllSizes.setSelected(true);
        if (srfFromProduct.getSelectedProduct() != null && srfToProduct.getSelectedProduct() != null
            && srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()))
        {
            cbAllSizes.setEnabled(true);
        }
        else
        {
            cbAllSizes.setEnabled(false);
        }
        setSizeSelectionEnabled(false);
    }
    
    /**
     * Background job carrying a copy of every validated bound. It is built on the dialog thread
     * and reads no widgets while it runs.
     */
    private class MyThread extends Thread 
    {
        long customerID;
        long minDepartment, maxDepartment;
        long minDistributionPoint, maxDistributionPoint; 
        String minProduct, maxProduct;
        String minSize, maxSize;
        int minYear,minWeek, maxYear, maxWeek; 
        boolean selections, preview;
        
        MyThread(long customerID, long minDepartment, long maxDepartment, long minDistributionPoint, long maxDistributionPoint,
            String minProduct, String maxProduct, String minSize, String maxSize,
            int minYear, int minWeek, int maxYear, int maxWeek, boolean selections, boolean preview)  throws RemoteException 
    	{
            // As a daemon thread it does not keep the JVM alive if the application exits while a
            // report is still running.
            this.setDaemon(true);
            this.customerID = customerID;
            this.minDepartment = minDepartment;
            this.maxDepartment = maxDepartment;
            this.minDistributionPoint = minDistributionPoint;
            this.maxDistributionPoint = maxDistributionPoint;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            this.minSize = minSize;
            this.maxSize = maxSize;
            this.minYear = minYear;
            this.minWeek = minWeek;
            this.maxYear = maxYear;
            this.maxWeek = maxWeek;
            this.selections = selections;
            this.preview = preview;
           
        }

        /**
         * Opens the report, sets every bound as a string parameter, stores a ReportParam row
         * through the application server to get a run ID, passes that ID to the report, then
         * previews or prints. Any exception goes to ExceptionHandler and the report is not
         * produced.
         */
        @Override
        @SuppressWarnings("unchecked")
        public void run()
        {
            try 
            {
                ReportEngineNew ren = new ReportEngineNew(reportName);
                Language language = null;
                
                // The user's language is used when it translates descriptions; otherwise the
                // language of the current business unit's plant is used.
                if(ABSSettings.getCurrentLanguage().isTranslateDescription())
                    language = ABSSettings.getCurrentLanguage();
                else
                    language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
                    
                try
                {
                    // Reloads the language by ID from the server. If that fails, the error is
                    // reported and the unreloaded object is kept, so its code is still read below.
                    language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
                }
                catch (Exception ex)
                {
                    ExceptionHandler.handle(ex);
                }
                String languageCode = language.getCode();

                // Each value is converted with String.valueOf, so booleans become "true" or
                // "false" and sentinel strings pass unchanged.
                ren.setParameter("{?PARAM_CUSTOMER_ID}", String.valueOf(customerID));
                ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartment));
                ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartment));
                ren.setParameter("{?PARAM_MIN_DISTRIBPOINT}", String.valueOf(minDistributionPoint));
                ren.setParameter("{?PARAM_MAX_DISTRIBPOINT}", String.valueOf(maxDistributionPoint));

                ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProduct));
                ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProduct));
                ren.setParameter("{?PARAM_MIN_SIZE}", String.valueOf(minSize));
                ren.setParameter("{?PARAM_MAX_SIZE}", String.valueOf(maxSize));

                ren.setParameter("{?PARAM_MIN_YEAR}", String.valueOf(minYear));
                ren.setParameter("{?PARAM_MIN_WEEK}", String.valueOf(minWeek));
                ren.setParameter("{?PARAM_MAX_YEAR}", String.valueOf(maxYear));
                ren.setParameter("{?PARAM_MAX_WEEK}", String.valueOf(maxWeek));

                // Uses the year-week overload, so the count matches the entered weeks rather than
                // the dates checked in actionOk.
                int weeksSelected = ABSUtil.getNoWeeksInBetween(minYear, minWeek, maxYear, maxWeek);
                ren.setParameter("{?PARAM_NUMBEROFWEEKS}", String.valueOf(weeksSelected));
                
                ren.setParameter("{?PARAM_PRINT_SELECTIONS}", String.valueOf(selections));

                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));

                ReportParam rp = new ReportParam();
                rp.setNumberValue(customerID); // Id of Customer 
                // The first day of the minimum week is derived as its last day minus six days,
                // giving a seven-day week from the same ABSUtil day numbering.
                rp.setDateValue1(ABSUtil.getDatePlusDays(ABSUtil.getDateFromYearWeekDay(minYear, minWeek, ABSUtil.getLastDayOfWeek()), -6)); // First day of minimum week
                rp.setDateValue2(ABSUtil.getDateFromYearWeekDay(maxYear, maxWeek, ABSUtil.getLastDayOfWeek())); // Last day of maximum week
                //Year-week numbers (year * 100 + week) of the first 5 selected weeks
                int weeksInMinYear = ABSUtil.getWeeksInYear(minYear);
                // i is the offset from minWeek for the next slot and advances only when a slot is
                // filled, so slots past weeksSelected are 0.
                int i = 1;
                rp.setNumber1Value((minYear * 100) + minWeek); 
                // Each slot adds i to minWeek and, past the end of minYear, wraps to maxYear.
                // Worked example: year Y has 52 weeks, minWeek 50 and five weeks selected give
                // Y*100+50, Y*100+51, Y*100+52, then 53 > 52 gives (Y+1)*100+1 and (Y+1)*100+2. In
                // each slot the first ternary reads i before the second one increments it.
                rp.setNumber2Value(i < weeksSelected ? ((minWeek + i > weeksInMinYear ?maxYear : minYear) * 100) +  ((minWeek + i > weeksInMinYear ? minWeek + i++ - weeksInMinYear : minWeek + i++)) : 0); 
                rp.setNumber3Value(i < weeksSelected ? ((minWeek + i > weeksInMinYear ?maxYear : minYear) * 100) +  ((minWeek + i > weeksInMinYear ? minWeek + i++ - weeksInMinYear : minWeek + i++)) : 0); 
                rp.setNumber4Value(i < weeksSelected ? ((minWeek + i > weeksInMinYear ?maxYear : minYear) * 100) +  ((minWeek + i > weeksInMinYear ? minWeek + i++ - weeksInMinYear : minWeek + i++)) : 0); 
                rp.setNumber5Value(i < weeksSelected ? ((minWeek + i > weeksInMinYear ?maxYear : minYear) * 100) +  ((minWeek + i > weeksInMinYear ? minWeek + i++ - weeksInMinYear : minWeek + i++)) : 0); 
                // The server call takes a list, and here it holds this single row.
                ArrayList parameters = new ArrayList();
                parameters.add((Object)rp);
                // The returned run ID links the stored row to this report run.
                long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);

                // The report receives the run ID so it can look up the dates and year-week slots
                // stored above.
                ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
                
                // Preview and print both go through the shared PrintingEngineManager with the same
                // configured engine.
                if (preview) 
                {
                    PrintingEngineManager.getInstance().printPreview(ren);
                }
                else
                {
                    PrintingEngineManager.getInstance().print(ren);
                }
            }
            catch(Exception e)
            {
                // Any failure, whether from the report engine, the server calls or printing, is
                // reported here and the thread ends.
                ExceptionHandler.handle(e);
            } 
        }
    }    
}
