/*
 * Builds a report dialog and runs the report it describes. The user picks a month range and, for
 * customers, departments, distribution points, products, sizes and finishing methods, either "All"
 * or a from/to pair. The selector groups cascade: the customer choice decides whether departments
 * can be narrowed, departments decide distribution points, and products decide sizes and finishing
 * methods, with each change clearing, reloading or locking the dependent combo boxes.
 * initializeMainPanel creates every component and only then calls fillDefaults. actionOk validates
 * each range, replaces "All" with wide bounds and hands copies of the values to MyThread, which
 * stores them on the application server and passes the returned run ID to the report engine before
 * printing or previewing.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.FinishingMethodComboBox;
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

public class ReportCirculatingInventoryAgainstWashesForm extends ABSReportFormSelectionDialog {

	/**
	 * Source of every label, check box and message text; it is assigned only in
	 * initializeMainPanel, so nothing may read it before that method has run.
	 */
	ABSResourceBundle res;
    /**
     * Section headings placed above the product rows and above the two print options.
     */
    JABSFaddingLabel lblProductSelections, lblMiscellaneousSelection;
	
    private JLabel lblFromYear, lblToYear;
    private JABSSpinField dfFromYear, dfToYear;
    
    private JLabel lblFromMonth, lblToMonth;
    private JABSSpinField dfFromMonth, dfToMonth;
    
    private JLabel lblFromCustomer, lblToCustomer;
    private JABSCustomerSearchField srfFromCustomer, srfToCustomer;
    private JABSCheckBox cbAllCustomers;
    
    private JLabel lblFromDepartment;
    private DepartmentComboBox cmbFromDepartment;
    private JLabel lblToDepartment;
    private DepartmentComboBox cmbToDepartment;
    private JABSCheckBox cbAllDepartments;
    
    private JLabel lblFromDistributionPoint, lblToDistributionPoint;
    private DistributionPointComboBox cmbFromDistributionPoint;    
    private DistributionPointComboBox cmbToDistributionPoint;
    private JABSCheckBox cbAllDistributionPoints;

    private JLabel lblFromProduct, lblToProduct;
    private JABSProductSearchField srfFromProduct, srfToProduct;
    private JABSCheckBox cbAllProducts;
    
    private JLabel lblFromSize, lblToSize;   
    private SizeDefinitionComboBox cmbFromSize, cmbToSize;
    private JABSCheckBox cbAllSizes;
        
    private JLabel lblFromFinishingMethod, lblToFinishingMethod;   
    private FinishingMethodComboBox cmbFromFinishingMethod, cmbToFinishingMethod;
    private JABSCheckBox cbAllFinishingMethods;
    
    /**
     * Its state is sent to the report as PARAM_PRINTSELECTIONS.
     */
    private JABSCheckBox cbSelections;
    /**
     * Checked opens the report in print preview; unchecked sends it straight to print.
     */
    private JABSCheckBox cbPreview;

    /**
     * Lowest and highest customer of the current business unit, loaded once in fillDefaults and
     * written back into the customer fields each time "All customers" is unchecked; they stay null
     * if that load failed.
     */
    Customer minCustomer, maxCustomer;

    /**
     * Report file handed to ReportEngineNew in MyThread.run.
     */
    private static final String reportName = "CirculatingInventoryAgainstWashes.rpt";	
    
    public ReportCirculatingInventoryAgainstWashesForm(Frame f) throws Exception {

        super(f);
        // res is set only in initializeMainPanel, so this lookup needs that method to have run
        // within super(f); for the same reason the component fields must not be given
        // initializers, because Java runs field initializers after super(f) returns and would
        // overwrite what was built there.
        this.setTitle(res.getString("titleCirculatingInventoryAgainstWashesReport"));                
    }

    /**
     * Puts the dialog into its starting state: a twelve-month window ending with the current
     * month, every filter on "All", and both print options checked.
     */
    private void fillDefaults()
    {        
        Date d2 = new Date(Calendar.getInstance().getTime().getTime());
        d2 = ABSUtil.getDatePlusMonths(d2,0);
        dfToYear.setIntValue(ABSUtil.getYearNumber(d2));
        dfToMonth.setIntValue(ABSUtil.getMonthNumber(d2));
        // Going back 11 months from the current month gives the from month, so the default covers
        // 12 months including the current one; if the current month is 3 of year Y, the range runs
        // from month 4 of Y-1 to month 3 of Y, which also passes the month ordering checks in
        // actionOk.
        d2 = ABSUtil.getDatePlusMonths(d2,(-11));
        dfFromYear.setIntValue(ABSUtil.getYearNumber(d2));
        dfFromMonth.setIntValue(ABSUtil.getMonthNumber(d2));
        cbAllCustomers.setSelected(true);
        try{
        	// The bounds are fetched before setCustomerSelectionEnabled(false) below empties the
        	// search fields, because they must survive in minCustomer and maxCustomer for when the
        	// user later unchecks "All customers"; a failure is reported through ExceptionHandler
        	// and the rest of the defaults still run.
        	minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(true, false, ABSSettings.getCurrentBusinessUnit().getID(), true, null);
            maxCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(true, false, ABSSettings.getCurrentBusinessUnit().getID(), true, null);
            
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
        }catch(Exception e){
            ExceptionHandler.handle(e);
        }
        // Disabling the customer pair also forces departments and distribution points to "All" and
        // disabled through the cascade.
        setCustomerSelectionEnabled(false);
        cbAllProducts.setSelected(true);
        // This clears the product fields and, through checkProductSelection, sets sizes and
        // finishing methods to "All" and locks both of their "All" boxes, because no product is
        // chosen.
        setProductSelectionEnabled(false);
        cbAllSizes.setSelected(true);
        cbAllSizes.setEnabled(false);
        setSizeSelectionEnabled(false);
        
        // Only the combos need clearing and disabling here; the "All finishing methods" box was
        // already checked by checkProductSelection above.
        setFinishingMethodSelectionEnabled(false);

        // Both print options start checked: the selections are printed and the report opens in
        // preview.
        cbSelections.setSelected(true);
        cbPreview.setSelected(true);
    }
    /**
     * Switches the customer pair between editable and empty. Disabling clears both fields and
     * resets everything below it in the cascade to "All"; enabling refills the pair with the
     * stored lowest and highest customer, so the starting selection spans all customers, and then
     * lets checkCustomerSelection decide whether departments may be narrowed.
     */
    private void setCustomerSelectionEnabled(boolean enable)
    {
        srfFromCustomer.setEnabled(enable);
        srfToCustomer.setEnabled(enable);
        
        if (! enable)
        {
            srfFromCustomer.setPersistentObject(null);
            srfToCustomer.setPersistentObject(null);
            
            cbAllDepartments.setSelected(true);
            cbAllDepartments.setEnabled(false);
            setDepartmentSelectionEnabled(false);
        }
        else
        {
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
            
            checkCustomerSelection();
        }
    }
    /**
     * Clearing happens before the fields are disabled, and checkProductSelection runs in both
     * directions, so every change of the product pair returns sizes and finishing methods to
     * "All".
     */
    private void setProductSelectionEnabled(boolean enable)
    {
    	if(!enable)
    	{
    		srfFromProduct.clearField();
    		srfToProduct.clearField();
    	}
        srfFromProduct.setEnabled(enable);
        srfToProduct.setEnabled(enable);
        
        checkProductSelection();
    }
    
    /**
     * Enabling loads the finishing methods of the from-product and preselects the first entry in
     * the from combo and the last in the to combo, so the range starts as the whole list. It is
     * reached with true only from the "All finishing methods" box, which checkProductSelection
     * enables only when from and to hold the same product, so loading by the from-product serves
     * both combos.
     */
    private void setFinishingMethodSelectionEnabled(boolean enable)
    {
    	if(!enable)
    	{
    		cmbFromFinishingMethod.clearField();
    		cmbToFinishingMethod.clearField();
    	}
    	cmbFromFinishingMethod.setEnabled(enable);
    	cmbToFinishingMethod.setEnabled(enable);
        
        if(enable)
        {
        	// Without both products there is nothing to load, so the combos stay enabled but
        	// empty.
        	if ((srfFromProduct.getSelectedProduct()==null)||(srfToProduct.getSelectedProduct()==null))
        		return;
        	
        	cmbFromFinishingMethod.refresh(srfFromProduct.getSelectedProduct().getID());
        	cmbFromFinishingMethod.setSelectedIndex(0);
        	cmbToFinishingMethod.refresh(srfFromProduct.getSelectedProduct().getID());
        	cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize()-1);
        }

    }
    /**
     * Same pattern as the finishing methods: disabling clears both size combos, enabling loads the
     * from-product's sizes and preselects the first and last entry. cbAllSizes is enabled only for
     * a single product, so the from-product's sizes apply to both ends of the range.
     */
    private void setSizeSelectionEnabled(boolean enable)
    {
    	if(!enable)
    	{
    		cmbFromSize.clearField();
    		cmbToSize.clearField();
    	}
        cmbFromSize.setEnabled(enable);
        cmbToSize.setEnabled(enable);
        
        if(enable)
        {
        	if ((srfFromProduct.getSelectedProduct()==null)||(srfToProduct.getSelectedProduct()==null))
        		return;
        	
        	cmbFromSize.refresh(srfFromProduct.getSelectedProduct().getID());
        	cmbFromSize.setSelectedIndex(0);
        	cmbToSize.refresh(srfFromProduct.getSelectedProduct().getID());
        	cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize()-1);
        }
    }
    
    /**
     * Runs whenever either product field fires and whenever the product pair is switched on or
     * off. It always returns sizes and finishing methods to "All" with their combos disabled, then
     * enables the two "All" boxes only when both fields hold the same product; choosing one
     * product in both fields lets sizes and finishing methods be narrowed, while two different
     * products keep them locked on "All".
     */
    public void checkProductSelection()
    {
    	cbAllSizes.setSelected(true);
    	cbAllFinishingMethods.setSelected(true);
    	setSizeSelectionEnabled(false);
    	setFinishingMethodSelectionEnabled(false);
    	
    	// With a product missing, both "All" boxes are locked, so no size or finishing-method
    	// range can be chosen.
    	if ((srfFromProduct.getSelectedProduct()==null)||(srfToProduct.getSelectedProduct()==null))
    	{
    		cbAllSizes.setEnabled(false);
    		if(cbAllSizes.isSelected())
    		{
    			cmbFromSize.clearField();
    			cmbToSize.clearField();
    		}
    		cbAllFinishingMethods.setEnabled(false);
    		if(cbAllFinishingMethods.isSelected())
    		{
    			cmbFromSize.clearField();
    			cmbToSize.clearField();
    		}
    		return;
    	}
    	
    	cbAllSizes.setEnabled(srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()));
    	cbAllFinishingMethods.setEnabled(srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()));
    }
    
    /**
     * Disabling nulls both department choices and forces distribution points to "All" and
     * disabled. Enabling is reached only by unchecking "All departments", which
     * checkCustomerSelection enables only when both customer fields hold the same customer; it
     * loads that customer's departments into both combos, preselects the first and last entry and
     * then rechecks the distribution-point lock.
     */
    private void setDepartmentSelectionEnabled(boolean enable)
    {
    	if(!enable)
    	{
    		cmbFromDepartment.setSelectedItem(null);
    		cmbToDepartment.setSelectedItem(null);
    		cbAllDistributionPoints.setSelected(true);
    		cbAllDistributionPoints.setEnabled(false);
    		setDistributionPointSelectionEnabled(false);
    	}
        cmbFromDepartment.setEnabled(enable);
        cmbToDepartment.setEnabled(enable);
        if(enable)
        {
        	// Without both customers nothing is loaded and the combos stay enabled but empty.
        	if ((srfFromCustomer.getSelectedCustomer()==null)||(srfToCustomer.getSelectedCustomer()==null))
        		return;
        	
        	cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
        	cmbFromDepartment.setSelectedIndex(0);        	
        	cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
        	// The to-index is taken from the from-combo's size; both combos were just refreshed
        	// with the same customer's ID.
        	cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize()-1);
        	
        	checkDepartmentSelection();
        }
    }
    
    /**
     * Runs on any customer field action and after the customer pair is switched on. Every branch
     * leaves the department and distribution-point combos disabled on "All"; the branches differ
     * only in whether "All departments" may be unchecked, which is allowed just when both fields
     * hold the same customer. Choosing one customer in both fields enables the box, while a range
     * of two customers keeps departments locked.
     */
    public void checkCustomerSelection()
    {
        if ((srfFromCustomer.getSelectedCustomer()==null)||(srfToCustomer.getSelectedCustomer()==null))
        {
            cbAllDepartments.setSelected(true);
            cbAllDepartments.setEnabled(false);
            setDepartmentSelectionEnabled(false);
            cbAllDistributionPoints.setSelected(true);
            cbAllDistributionPoints.setEnabled(false);
            setDistributionPointSelectionEnabled(false);
            return;
        }         
        
        cbAllDepartments.setSelected(true);            
        
        if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()))
        {
            cbAllDepartments.setEnabled(true);
            setDepartmentSelectionEnabled(false);
            cbAllDistributionPoints.setSelected(true);
            cbAllDistributionPoints.setEnabled(false);
            setDistributionPointSelectionEnabled(false);
        }else{
            cbAllDepartments.setEnabled(false);
            setDepartmentSelectionEnabled(false);
            cbAllDistributionPoints.setSelected(true);
            cbAllDistributionPoints.setEnabled(false);
            setDistributionPointSelectionEnabled(false);
        
        }
    }  
    
    /**
     * Disabling nulls both selections. Enabling is reached only by unchecking "All distribution
     * points", which checkDepartmentSelection enables only when both department combos hold the
     * same department; it loads the points of the from-customer and from-department, identified
     * here by their numbers rather than IDs, and preselects the first and last entry.
     */
    private void setDistributionPointSelectionEnabled(boolean enable)
    {
    	cmbFromDistributionPoint.setEnabled(enable);
    	cmbToDistributionPoint.setEnabled(enable);
        
    	if(!enable)
    	{
    		cmbFromDistributionPoint.setSelectedItem(null);
    		cmbToDistributionPoint.setSelectedItem(null);
    	}
    	
        if(enable)
        {         
        	// Any missing customer or department leaves the combos enabled but empty.
        	if ((srfFromCustomer.getSelectedCustomer()==null)||(srfToCustomer.getSelectedCustomer()==null)||
        		(cmbFromDepartment.getSelectedItem()== null)||(cmbToDepartment.getSelectedItem()==null))
        		return;
        	
        	cmbFromDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(), ((Department)cmbFromDepartment.getSelectedItem()).getNumber());
        	cmbFromDistributionPoint.setSelectedIndex(0);
        	cmbToDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(), ((Department)cmbFromDepartment.getSelectedItem()).getNumber());
        	cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize()-1);  
        }
    }
        
    /**
     * Mirrors checkCustomerSelection one level down: distribution points always return to "All"
     * with their combos disabled, and the "All distribution points" box becomes clickable only
     * when the from and to department are the same department.
     */
    public void checkDepartmentSelection()
    {   
        if ((cmbFromDepartment.getSelectedItem()==null)||(cmbToDepartment.getSelectedItem()==null))
        {
            cbAllDistributionPoints.setSelected(true);
            cbAllDistributionPoints.setEnabled(false);
            setDistributionPointSelectionEnabled(false);
            return;
        }        
            
        if (cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.getSelectedItem()))
        {
            cbAllDistributionPoints.setSelected(true);
            cbAllDistributionPoints.setEnabled(true);
            setDistributionPointSelectionEnabled(false);
        }else
        {                
            cbAllDistributionPoints.setSelected(true);
            cbAllDistributionPoints.setEnabled(false);
            setDistributionPointSelectionEnabled(false);
        }
    }

	/**
	 * Creates every component, wires the listeners that drive the selection cascade, places the
	 * components on a grid and applies the defaults last, because fillDefaults reaches components
	 * from every row.
	 */
	@Override
    public void initializeMainPanel() throws Exception {
		// Loaded first, since every label and check box below takes its text from it.
		res = ABSResourceBundle.getBundle("ReportCirculatingInventoryAgainstWashesForm_Res"); 
		
        lblFromYear = new JLabel();
        lblFromYear.setText(res.getString("lblFromYear_Text"));
        dfFromYear = new JABSSpinField();
        // Years are limited to 1980 to 2099 and months below to 1 to 12; actionOk still treats a
        // value of 0 as an empty field.
        dfFromYear.setMinMaxValues(1980, 2099);
        dfFromYear.setNotNull(true);
        
        lblToYear = new JLabel();
        lblToYear.setText(res.getString("lblTo"));
        dfToYear = new JABSSpinField();
        dfToYear.setMinMaxValues(1980, 2099);
        dfToYear.setNotNull(true);
    
        lblFromMonth = new JLabel();
        lblFromMonth.setText(res.getString("lblFromMonth_Text"));
        dfFromMonth = new JABSSpinField();
        dfFromMonth.setMinMaxValues(1, 12);
        dfFromMonth.setNotNull(true);
        
        lblToMonth = new JLabel();
        lblToMonth.setText(res.getString("lblTo"));        
        dfToMonth = new JABSSpinField();
        dfToMonth.setMinMaxValues(1, 12);
        dfToMonth.setNotNull(true);
        
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromCustomer.setNotNull(true);
        // Changing either customer re-runs checkCustomerSelection, which resets departments and
        // distribution points to "All".
        srfFromCustomer.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                checkCustomerSelection();
            }
        });
        
        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblTo"));        
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setFilterForProcessedOrDefaultBU(true);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.setNotNull(true);
        srfToCustomer.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                checkCustomerSelection();
            }
        });
        linkFromToField(srfFromCustomer, srfToCustomer);
        
        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("lblAll"));
        // Unchecking "All" turns the customer pair on and fills it with the stored bounds;
        // checking it empties the pair and locks everything below it.
        cbAllCustomers.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                setCustomerSelectionEnabled(! cbAllCustomers.isSelected());
            }
        });

        lblFromDepartment = new JLabel();
        lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));      
        cmbFromDepartment = DepartmentComboBox.createComboBox();
        cmbFromDepartment.setNotNull(true);
        cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Both department combos re-run checkDepartmentSelection, so any department change returns
        // distribution points to "All".
        cmbFromDepartment.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                checkDepartmentSelection();
            }
        });
                
        lblToDepartment = new JLabel();
        lblToDepartment.setText(res.getString("lblTo"));        
        cmbToDepartment = DepartmentComboBox.createComboBox();
        cmbToDepartment.setNotNull(true);
        cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromDepartment, cmbToDepartment);
        
        cmbToDepartment.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                checkDepartmentSelection();
            }
        });
        
             
        cbAllDepartments = new JABSCheckBox();
        cbAllDepartments.setText(res.getString("lblAll"));
        cbAllDepartments.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                setDepartmentSelectionEnabled(! cbAllDepartments.isSelected());
            }
        });
        
        lblFromDistributionPoint = new JLabel();
        lblFromDistributionPoint.setText(res.getString("lblFromDistributionPoint_Text"));        
        // Nothing depends on the distribution-point pair, so its combos get no listener of their
        // own.
        cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
        cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        lblToDistributionPoint = new JLabel();
        lblToDistributionPoint.setText(res.getString("lblTo"));        
        cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
        cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromDistributionPoint, cmbToDistributionPoint);
    
        cbAllDistributionPoints = new JABSCheckBox();
        cbAllDistributionPoints.setText(res.getString("lblAll"));
        cbAllDistributionPoints.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                setDistributionPointSelectionEnabled(! cbAllDistributionPoints.isSelected());
            }
        });
        lblProductSelections = new JABSFaddingLabel();                                
        lblProductSelections.setText(res.getString("lblProductSelections_Text"));
        
        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct_Text"));
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
        srfFromProduct.setNotNull(true);
        srfFromProduct.setSearchForNotExisting(true);
        srfFromProduct.setFilterForActive(false);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Both product fields re-run checkProductSelection, which resets sizes and finishing
        // methods to "All" and decides again whether they may be narrowed.
        srfFromProduct.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                checkProductSelection();
			}
        });
        
        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("lblTo"));        
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setType('B');
        srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
        srfToProduct.setNotNull(true);
        srfToProduct.setSearchForNotExisting(true);
        srfToProduct.setFilterForActive(false);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToProduct.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkProductSelection();
			}
        });
        linkFromToField(srfFromProduct, srfToProduct);
        
        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("lblAll"));        
        cbAllProducts.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // Checking "All products" empties the product pair and thereby locks sizes and
                // finishing methods on "All".
                setProductSelectionEnabled(! cbAllProducts.isSelected());
            }
        });
        
        
        lblFromSize = new JLabel();
        lblFromSize.setText(res.getString("lblFromSize_Text"));
        cmbFromSize = SizeDefinitionComboBox.createComboBox();
        cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

       
        lblToSize = new JLabel();
        lblToSize.setText(res.getString("lblTo"));        
        cmbToSize = SizeDefinitionComboBox.createComboBox();
        cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromSize, cmbToSize);

        cbAllSizes = new JABSCheckBox();
        cbAllSizes.setText(res.getString("lblAll"));        
        cbAllSizes.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                setSizeSelectionEnabled(! cbAllSizes.isSelected());
            }
        });
        
        lblFromFinishingMethod = new JLabel();
        lblFromFinishingMethod.setText(res.getString("lblFromFinishingMethod_Text"));
        cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        lblToFinishingMethod = new JLabel();
        lblToFinishingMethod.setText(res.getString("lblTo"));        
        cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);

        cbAllFinishingMethods = new JABSCheckBox();
        cbAllFinishingMethods.setText(res.getString("lblAll"));
        cbAllFinishingMethods.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                setFinishingMethodSelectionEnabled(! cbAllFinishingMethods.isSelected());
            }
        });
        
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));        
        
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));        
        
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));        
        
        mainPanel = new ABSGridBagPanel();

        // Row counter for the grid: line++ sits on the last component added to each row, so a row
        // is complete before the counter moves on; moving it to an earlier call would split the
        // row.
        int line = 1;
                        
        mainPanel.addComponent(lblFromYear, line, 1);
        mainPanel.addComponent(dfFromYear, line, 2, 1, 1);
                        
        mainPanel.addComponent(lblToYear, line, 3);
        mainPanel.addComponent(dfToYear, line++, 4, 1, 1);
 
        mainPanel.addComponent(lblFromMonth, line, 1);
        mainPanel.addComponent(dfFromMonth, line, 2, 1, 1);
        
        mainPanel.addComponent(lblToMonth, line, 3, 1,1);
        mainPanel.addComponent(dfToMonth, line++, 4, 1, 1);
        
        mainPanel.addComponent(lblFromCustomer, line, 1);
        mainPanel.addComponent(srfFromCustomer, line, 2, 3, 1);
        
        mainPanel.addComponent(lblToCustomer, line, 5);
        mainPanel.addComponent(srfToCustomer, line, 6, 3, 1);
        mainPanel.addComponent(cbAllCustomers, line++,9, 1, 1);
        
        mainPanel.addComponent(lblFromDepartment, line, 1);
        mainPanel.addComponent(cmbFromDepartment, line, 2, 3, 1);

        mainPanel.addComponent(lblToDepartment, line, 5);
        mainPanel.addComponent(cmbToDepartment, line, 6, 3, 1);
        mainPanel.addComponent(cbAllDepartments, line++, 9, 1, 1);    

        mainPanel.addComponent(lblFromDistributionPoint, line, 1);
        mainPanel.addComponent(cmbFromDistributionPoint, line, 2, 3, 1);

        mainPanel.addComponent(lblToDistributionPoint, line, 5);
        mainPanel.addComponent(cmbToDistributionPoint, line, 6, 3, 1);
        mainPanel.addComponent(cbAllDistributionPoints,line++,9,1,1);       
        
        // The heading is added with the counter advanced in the same call, so it takes a row of
        // its own.
        mainPanel.addFilledComponent(lblProductSelections,line++,1, 9, 1, 2);
        
        mainPanel.addComponent(lblFromProduct, line, 1);
        mainPanel.addComponent(srfFromProduct, line, 2, 3, 1);        
        mainPanel.addComponent(lblToProduct, line, 5);
       
        mainPanel.addComponent(srfToProduct, line, 6, 3, 1);
        mainPanel.addComponent(cbAllProducts,line++,9);    
        
        mainPanel.addComponent(lblFromSize, line, 1);
        mainPanel.addComponent(cmbFromSize, line, 2, 3, 1);        
        mainPanel.addComponent(lblToSize, line, 5);
       
        mainPanel.addComponent(cmbToSize, line, 6, 3, 1);
        mainPanel.addComponent(cbAllSizes,line++,9);    
        
        mainPanel.addComponent(lblFromFinishingMethod, line, 1);
        mainPanel.addComponent(cmbFromFinishingMethod, line, 2, 3, 1);        
        mainPanel.addComponent(lblToFinishingMethod, line, 5);
       
        mainPanel.addComponent(cmbToFinishingMethod, line, 6, 3, 1);
        mainPanel.addComponent(cbAllFinishingMethods, line++, 9, 1, 1);
        
        
        mainPanel.addFilledComponent(lblMiscellaneousSelection,line++,1, 9, 1, 2);
        
        mainPanel.addComponent(cbSelections, line, 2, 3, 1); 
        mainPanel.addComponent(cbPreview,line++,6, 3, 1);  

          
        // Must stay last: fillDefaults and the cascade it starts touch customers, departments,
        // distribution points, products, sizes and finishing methods.
        fillDefaults();
    }
    

    
    /**
     * Checks the selections in a fixed order and returns false after showing an error message for
     * the first problem found; on success it captures every value, starts the report thread and
     * returns true without waiting for the report.
     */
    @Override
    public boolean actionOk() {

        long minDistributionPointNo = -1, maxDistributionPointNo = -1;        

        int minYear = dfFromYear.getIntValue();
        // A value of 0 is taken as an empty field, here and for the other year and month fields.
        if (minYear==0)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgMinYear"), res.getString("msgError"), 
                                          JOptionPane.ERROR_MESSAGE);            
            return false;
        }
        int maxYear = dfToYear.getIntValue();
        if (maxYear==0)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxYear"), res.getString("msgError"), 
                                          JOptionPane.ERROR_MESSAGE);                        
            return false;
        }
        if (minYear>maxYear)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxYear1"), res.getString("msgError"), 
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }         
        int minMonth = dfFromMonth.getIntValue();
        if (minMonth==0)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgMinMonth"), res.getString("msgError"), 
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        int maxMonth = dfToMonth.getIntValue();
        if (maxMonth==0)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxMonth"), res.getString("msgError"), 
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Within one year the from month may not be later than the to month.
        if ((minYear==maxYear)&&(minMonth>maxMonth))
        {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxMonth1"), res.getString("msgError"), 
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Across different years the from month must be later than the to month: month 4 of Y-1 to
        // month 3 of Y passes, month 1 of Y-1 to month 6 of Y is rejected, and month 5 of Y-2 to
        // month 3 of Y passes.
        if ((minYear<maxYear)&&(minMonth<=maxMonth))
        {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxMonth2"), res.getString("msgError"), 
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        // minDate is day 1 of the from month and maxDate the last day of the to month, so whole
        // months are covered; both go to the report and into the stored record.
        Date minDate = ABSUtil.getDateFromYearMonthDay(minYear, ABSUtil.fromABSToJavaMonth(minMonth), 1);
        Date maxDate = ABSUtil.getDateLastDayOfMonth(ABSUtil.getDateFromYearMonthDay(maxYear, ABSUtil.fromABSToJavaMonth(maxMonth), 1));
        // With "All customers" checked the bounds become 0 and 999999999999, a twelve-digit upper
        // limit; otherwise both fields must be filled and the from number may not exceed the to
        // number.
        long  minCustomerNo, maxCustomerNo;
        if (!cbAllCustomers.isSelected()) {
            if (srfFromCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
            if (srfToCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
            if (minCustomerNo > maxCustomerNo) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minCustomerNo = 0L;
            maxCustomerNo = 999999999999L;
        }
        // Departments follow the same pattern using the departments' numbers, with 0 to 999999 for
        // "All".
        long  minDepartmentCode, maxDepartmentCode;
        if (!cbAllDepartments.isSelected()) {
            if (cmbFromDepartment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinDepartment"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
            if (cmbToDepartment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
            if (minDepartmentCode > maxDepartmentCode) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartmentMethod"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minDepartmentCode = 0L;
            maxDepartmentCode = 999999L;
        }
        // Distribution points likewise compare their distribution point numbers and use 0 to
        // 999999 for "All".
        if (!cbAllDistributionPoints.isSelected()) {
            if (cmbFromDistributionPoint.getSelectedItem() == null) {
            	JOptionPane.showMessageDialog(this, res.getString("msgMinimum_distributionpoint"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            	return false;
            }
            minDistributionPointNo = ((DistributionPoint)cmbFromDistributionPoint.getSelectedItem()).getDistributionPointNumber();
            if (cmbToDistributionPoint.getSelectedItem() == null) {
            	JOptionPane.showMessageDialog(this, res.getString("msgMaximum_distributionpoint"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            	return false;
            }
            maxDistributionPointNo = ((DistributionPoint)cmbToDistributionPoint.getSelectedItem()).getDistributionPointNumber();
            if (maxDistributionPointNo < minDistributionPointNo) {
            	JOptionPane.showMessageDialog(this, res.getString("msgMaximum_distributionpoint1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            	return false;
            }
        } else {
        	minDistributionPointNo = 0L;
        	maxDistributionPointNo = 999999L;
        }

        // Product codes are compared with String.compareTo, character by character rather than by
        // numeric value: from "A9" to "A10" is rejected because '9' sorts after '1'. For "All" the
        // bounds are a single space, which sorts before digits and letters, and twelve Z
        // characters.
        String minProduct, maxProduct; 
        if (!cbAllProducts.isSelected()) {
            if (srfFromProduct.getSelectedProduct() == null) {
            	JOptionPane.showMessageDialog(this, res.getString("msgMinProduct"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            	return false;
            }
            minProduct = srfFromProduct.getSelectedProduct().getCode();
            if (srfToProduct.getSelectedProduct() == null) {
            	JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            	return false;
            }
            maxProduct = srfToProduct.getSelectedProduct().getCode();
            if (minProduct.compareTo(maxProduct) > 0) {
            	JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            	return false;
            }
        } else {
        	minProduct = " ";
        	maxProduct = "ZZZZZZZZZZZZ";
        }
        
        // Sizes use the same string comparison and bounds; with "All sizes" checked the full range
        // is sent even when a single product is chosen.
        String minSize, maxSize;             
        if (!cbAllSizes.isSelected()) {
            if (cmbFromSize.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinSize"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minSize = ((SizeDefinition)cmbFromSize.getSelectedItem()).getCode();
            if (cmbToSize.getSelectedItem() == null) {
            	JOptionPane.showMessageDialog(this, res.getString("msgMaxSize"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            	return false;
            }
            maxSize = ((SizeDefinition)cmbToSize.getSelectedItem()).getCode();
            if (minSize.compareTo(maxSize) > 0) {
               	JOptionPane.showMessageDialog(this, res.getString("msgMaxSize1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            	return false;
            }
        } else {
        	minSize = " ";
        	maxSize = "ZZZZZZZZZZZZ";
        }
        
        // Finishing methods follow the same rules, but the "All" upper bound is six Z characters
        // instead of twelve.
        String minFinishingMethod, maxFinishingMethod;             
        if (!cbAllFinishingMethods.isSelected()) {
            if (cmbFromFinishingMethod.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinFinishingMethod"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minFinishingMethod = ((FinishingMethod)cmbFromFinishingMethod.getSelectedItem()).getCode();
            if (cmbToFinishingMethod.getSelectedItem() == null) {
            	JOptionPane.showMessageDialog(this, res.getString("msgMaxFinishingMethod"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            	return false;
            }
            maxFinishingMethod = ((FinishingMethod)cmbToFinishingMethod.getSelectedItem()).getCode();
            if (minFinishingMethod.compareTo(maxFinishingMethod) > 0) {
               	JOptionPane.showMessageDialog(this, res.getString("msgMaxFinishingMethod1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            	return false;
            }
        } else {
        	minFinishingMethod = " ";
        	maxFinishingMethod = "ZZZZZZ";
        }

        boolean selections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();

        // The report language is the current language when it translates descriptions, otherwise
        // the language of the current business unit's plant.
        Language language = null;
        if (ABSSettings.getCurrentLanguage().isTranslateDescription())
        	language = ABSSettings.getCurrentLanguage();
        else	
        	language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        // The chosen language is loaded again by its ID through the customer manager; if that
        // fails, the error is reported and the object already held supplies the code.
        try{
        	language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
        }catch (Exception ex) {
		   ExceptionHandler.handle(ex);
        }	
	    String languageCode = language.getCode();
	    
	    try{
    	// The thread's constructor declares RemoteException; any exception here is reported and
    	// the method returns false.
    	MyThread t = new MyThread(minYear, maxYear, minMonth, maxMonth, minDate, maxDate, minCustomerNo, maxCustomerNo, minDepartmentCode, maxDepartmentCode, minDistributionPointNo, maxDistributionPointNo, minProduct, maxProduct, minSize, maxSize, minFinishingMethod, maxFinishingMethod, selections, preview, languageCode);
        t.start();
        // True is returned once the thread is started; errors while building or printing the
        // report are reported from the thread, not through this return value.
        return true;
	    }catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
    }
       
    /**
     * Worker that produces the report away from the calling thread. It keeps its own copies of the
     * validated values, so run reads no dialog components; only the business unit and the server
     * calls are looked up when it runs.
     */
    private class MyThread extends Thread {
    	
    	int minYear, minMonth, maxYear, maxMonth;
        Date minDate, maxDate;
        long minCustomerNo, maxCustomerNo;
    	long minDepartmentCode, maxDepartmentCode;
    	long minDistribPoint, maxDistribPoint;
    	String minProduct, maxProduct;
    	String minSize, maxSize;
    	String minFinishingMethod, maxFinishingMethod;
    	boolean selections, preview;
    	String languageCode;

    	MyThread (int minYear, int maxYear, int minMonth, int maxMonth, Date minDate, Date maxDate, long minCustomerNo, 
        			long maxCustomerNo, long minDepartmentCode, long maxDepartmentCode, long minDistribPoint, 
        			long maxDistribPoint, String minProduct, String maxProduct, String minSize, String maxSize,
        			String minFinishingMethod, String maxFinishingMethod, boolean selections, boolean preview, String languageCode) 
                    throws RemoteException {
    		// As a daemon thread it does not keep the JVM alive if the application exits before
    		// the report finishes.
    		setDaemon(true);
    		this.minYear = minYear;
    		this.maxYear = maxYear;
    		this.minMonth = minMonth;
    		this.maxMonth = maxMonth;
    		this.minDate = minDate;
    		this.maxDate = maxDate;
    		this.minCustomerNo = minCustomerNo;
    		this.maxCustomerNo = maxCustomerNo;
    		this.minDepartmentCode = minDepartmentCode;
    		this.maxDepartmentCode = maxDepartmentCode;
    		this.minDistribPoint = minDistribPoint;
    		this.maxDistribPoint = maxDistribPoint;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            this.minSize = minSize;
            this.maxSize = maxSize;
            this.minFinishingMethod = minFinishingMethod;
            this.maxFinishingMethod = maxFinishingMethod;            
            this.selections = selections;
            this.preview = preview;   
            this.languageCode = languageCode;
        }     
        /**
         * Sets every engine parameter, then stores the same values as one ReportParam record on
         * the application server, which returns a run ID; that ID is added as one more parameter
         * before the report is printed or previewed. Any exception on the way is passed to
         * ExceptionHandler.
         */
        public void run() {
            try{
                ReportEngineNew ren = null;
                ren = new ReportEngineNew(reportName);
                // Every parameter value is passed as text; numbers, dates and booleans go through
                // String.valueOf.
                ren.setParameter("{?PARAM_FROM_YEAR}", String.valueOf(minYear));
                ren.setParameter("{?PARAM_TO_YEAR}", String.valueOf(maxYear));
                ren.setParameter("{?PARAM_FROM_MONTH}", String.valueOf(minMonth));
                ren.setParameter("{?PARAM_TO_MONTH}", String.valueOf(maxMonth));
                // String.valueOf of a java.sql.Date yields the yyyy-mm-dd form.
                ren.setParameter("{?PARAM_STARTDATE}", String.valueOf(minDate));
                ren.setParameter("{?PARAM_ENDDATE}", String.valueOf(maxDate));
                ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
                ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
                ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
                ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
                ren.setParameter("{?PARAM_MIN_DISTRIBPOINT}", String.valueOf(minDistribPoint));
                ren.setParameter("{?PARAM_MAX_DISTRIBPOINT}", String.valueOf(maxDistribPoint));
                ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
                ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
                ren.setParameter("{?PARAM_MIN_SIZECODE}", minSize);
                ren.setParameter("{?PARAM_MAX_SIZECODE}", maxSize);
                ren.setParameter("{?PARAM_MIN_FINMETHOD}", minFinishingMethod);
                ren.setParameter("{?PARAM_MAX_FINMETHOD}", maxFinishingMethod);
                // The business unit is read when the thread runs, not when the dialog was
                // confirmed.
                ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));                
                // The selections flag reaches the report as the text "true" or "false".
                ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(selections));
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
                // The record stores values by slot, not by name: the dates fill DateValue1 and 2,
                // the product, size and finishing-method bounds fill StringValue1 to 6, and the
                // number slots hold from year, from month, to year and to month, followed by the
                // customer, department and distribution-point bounds as min/max pairs.
                ReportParam rp = new ReportParam();
                rp.setDateValue1(minDate);
                rp.setDateValue2(maxDate);
                
                rp.setStringValue1(minProduct);
                rp.setStringValue2(maxProduct);
                rp.setStringValue3(minSize);
                rp.setStringValue4(maxSize);
                rp.setStringValue5(minFinishingMethod);
                rp.setStringValue6(maxFinishingMethod);

                rp.setNumberValue(minYear);
                rp.setNumber1Value(minMonth);
                rp.setNumber2Value(maxYear);
                rp.setNumber3Value(maxMonth);
                rp.setNumber4Value(minCustomerNo);
                rp.setNumber5Value(maxCustomerNo);
                rp.setNumber6Value(minDepartmentCode);
                rp.setNumber7Value(maxDepartmentCode);
                rp.setNumber8Value(minDistribPoint);
                rp.setNumber9Value(maxDistribPoint);
                // The server call takes a list; here it holds the single record.
                ArrayList parameters = new ArrayList();
                parameters.add(rp);
                long reportRunID;
                reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
                // The run ID must be set before print or printPreview, which receive the engine
                // with all of its parameters.
                ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
                if(!preview) {
                    PrintingEngineManager.getInstance().print(ren);
                } else {
                    PrintingEngineManager.getInstance().printPreview(ren);
                }
            }
            catch(Exception e){
                ExceptionHandler.handle(e);
            }
        }
    }
}
