/*
 * Builds and runs a dialog that collects filter ranges for a work order statistics report and
 * prints or previews it. initializeMainPanel creates every control, lays it out in a grid and
 * calls fillDefaults, which ticks each "All" box so that every range starts disabled and empty.
 * Ticking or clearing an "All" box goes through a setXxxSelectionEnabled helper, and the business
 * unit combos also retune the customer search filters through checkBUSelection. actionOk checks
 * the ranges in a fixed order, replaces unrestricted ranges with placeholder bounds, and hands a
 * snapshot of all values to a daemon MyThread. That thread fills the report parameters, registers
 * the product range on the server, and then prints or previews.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportWorkOrderStatisticsForm extends ABSReportFormSelectionDialog {

    /**
     * Assigned only in initializeMainPanel; every label text and every error message in actionOk
     * reads from this bundle.
     */
    ABSResourceBundle res;

    /**
     * Heading label placed across the full grid width above the include and output options.
     */
    JABSFaddingLabel lblMiscellaneousSelection;
    
	private JLabel lblFromFulfillmentDate;
	private JABSDateField dfFromFulfillmentDate;
	private JLabel lblToFulfillmentDate;
	private JABSDateField dfToFulfillmentDate;
	
    protected JLabel lblFromBusinessUnit;
    protected JLabel lblToBusinessUnit;
    protected BusinessUnitComboBox cmbFromBusinessUnit;
    protected BusinessUnitComboBox cmbToBusinessUnit;
    protected JABSCheckBox cbAllBusinessUnits;

    private JLabel lblFromReasonCode;
    private JLabel lblToReasonCode;
    private ReasonCodeComboBox cmbFromReasonCode;
    private ReasonCodeComboBox cmbToReasonCode;
    private JABSCheckBox cbAllReasonCodes;

    private JLabel lblFromCustomer;
    private JLabel lblTo_TextCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbAllCustomers;
    
    private JLabel lblFromWorkOrder;
    private JLabel lblToWorkOrder;
    private JABSNumberTextField txtFromWorkOrder;
    private JABSNumberTextField txtToWorkOrder;
    private JABSCheckBox cbAllWorkOrders;
    
    private JLabel lblFromProduct;
    private JLabel lblToProduct;
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;
    private JABSCheckBox cbAllProducts;
    
    private JLabel lblFromWOReference;
    private JLabel lblToWOReference;
    private JABSNumberTextField txtFromWOReference;
    private JABSNumberTextField txtToWOReference;
    private JABSCheckBox cbAllWOReference;
    
    private JLabel lblInclude;
    private JABSCheckBox cbIncludeGarments;
    private JABSCheckBox cbIncludeGeneralUsePool;
    private JABSCheckBox cbIncludeCustSpecificPool;
    private JABSCheckBox cbIncludeSalesNotes;
    private JABSCheckBox cbShowProduct;
    private JABSCheckBox cbPreview;
    private JABSCheckBox cbSelections;

    /**
     * Values preset into the customer search fields whenever the customer range is switched on.
     */
    Customer minCustomer; 
    Customer maxCustomer; 
    
	/**
	 * Report definition opened by each MyThread run.
	 */
	private final static String reportName = "WorkOrderStatistics.rpt";
		

	/**
	 * Read once in initializeMainPanel from the plant's module list; it decides whether the
	 * WOReference row is laid out and which bound pair actionOk sends for that range.
	 */
	private boolean hasFixedWOReference;
	
    /**
     * The frame is handed straight to the superclass dialog.
     */
    public ReportWorkOrderStatisticsForm(Frame f)
    throws Exception {
        super(f);
        // setTitle reads res, which is assigned only in initializeMainPanel, so that method must
        // have run before this line or the lookup fails on a null bundle.
        setTitle(res.getString("titleReportWorkOrderStatistics"));
    }      
 

    /**
     * Puts the dialog into its starting state: every range is unrestricted and every option box is
     * ticked, including preview and the selections printout.
     */
    private void fillDefaults()
    {
        // Setting the box alone fires no listener, so the matching helper is called directly to
        // clear and disable the business unit combos.
        cbAllBusinessUnits.setSelected(true);
        cbAllBusinessUnits.setEnabled(true);
        setBUSelectionEnabled(false);
        
        cbAllReasonCodes.setSelected(true);
        cbAllReasonCodes.setEnabled(true);
        setReasonCodeSelectionEnabled(false);

        cbAllCustomers.setSelected(true);
        cbAllCustomers.setEnabled(true);
        setCustomerSelectionEnabled(false);
        
        cbAllWorkOrders.setSelected(true);
        cbAllWorkOrders.setEnabled(true);
        setWorkOrderSelectionEnabled(false);
        
        cbAllProducts.setSelected(true);
        cbAllProducts.setEnabled(true);
        setProductSelectionEnabled(false);
        
        // Every include and output box starts ticked, so a report run straight away covers all
        // pools and sales notes and opens in preview.
        cbIncludeGarments.setSelected(true);
        cbIncludeGarments.setEnabled(true);
        
        cbIncludeGeneralUsePool.setSelected(true);
        cbIncludeGeneralUsePool.setEnabled(true);

        cbIncludeCustSpecificPool.setSelected(true);
        cbIncludeCustSpecificPool.setEnabled(true);

        cbIncludeSalesNotes.setSelected(true);
        cbIncludeSalesNotes.setEnabled(true);

        cbShowProduct.setSelected(true);
        cbShowProduct.setEnabled(true);
        
        cbSelections.setSelected(true);
        cbSelections.setEnabled(true);

        cbPreview.setSelected(true);
        cbPreview.setEnabled(true);

        // The WOReference controls are reset even when hasFixedWOReference is false and the row
        // was never added to the panel.
        cbAllWOReference.setSelected(true);
        cbAllWOReference.setEnabled(true);
        setWOReferenceEnabled(false);

    }

	/**
	 * set the flag if same BusinessUnit was chosen for customer selection
	 */
	public void checkBUSelection()
	{
		// When either combo is empty, which includes the disabled state after
		// setBUSelectionEnabled(false) clears them, both customer fields fall back to the current
		// user group's business unit filter.
		if (cmbFromBusinessUnit.getSelectedItem() == null || cmbToBusinessUnit.getSelectedItem() == null) { // something is not selected
			this.srfFromCustomer.setFilterForProcessedOrDefaultBU(false);
			this.srfToCustomer.setFilterForProcessedOrDefaultBU(false);
			this.srfFromCustomer.setFilterForBU_orPBU_OfCurrentUserGroup(true);
			this.srfToCustomer.setFilterForBU_orPBU_OfCurrentUserGroup(true);
		} else if (!cmbFromBusinessUnit.getSelectedItem().equals(cmbToBusinessUnit.getSelectedItem())) {
			this.srfFromCustomer.setFilterForProcessedOrDefaultBU(false);
			this.srfToCustomer.setFilterForProcessedOrDefaultBU(false);
			this.srfFromCustomer.setFilterForBU_orPBU_OfCurrentUserGroup(true);
			this.srfToCustomer.setFilterForBU_orPBU_OfCurrentUserGroup(true);
		} else {
			// Only an identical from/to business unit selects the processed-or-default business
			// unit filter; the user group filter is switched off first so that exactly one filter
			// is active on each field.
			this.srfFromCustomer.setFilterForBU_orPBU_OfCurrentUserGroup(false);
			this.srfToCustomer.setFilterForBU_orPBU_OfCurrentUserGroup(false);
			this.srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
			this.srfToCustomer.setFilterForProcessedOrDefaultBU(true);
		}
	}
	
    /**
     * Switches both business unit combos between an empty disabled state and an enabled state that
     * covers the user's full list.
     */
    private void setBUSelectionEnabled(boolean p_enable) {
    	// Clearing happens before disabling, so a disabled combo never keeps a stale value that
    	// actionOk could otherwise read.
    	if (!p_enable) {
    		cmbFromBusinessUnit.clearField();
    		cmbToBusinessUnit.clearField();
    	}
        cmbFromBusinessUnit.setEnabled(p_enable);
        cmbToBusinessUnit.setEnabled(p_enable);
        if (p_enable) {
        	// The list is rebuilt on every enable, from the business units allowed for the current
        	// system user.
        	cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
        	cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
        	// The first and last entries are chosen so that the enabled range starts out spanning
        	// the whole list; with three units, from gets index 0 and to gets index 2.
        	cmbFromBusinessUnit.setSelectedIndex(0);
        	cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize()-1);
        }
    } 

    /**
     * Set field "Reasoncode" enabled
     */
    private void setReasonCodeSelectionEnabled(boolean p_enable) {
        // Here the combos are disabled before they are cleared, the reverse of the business unit
        // helper; the end state is the same.
        cmbFromReasonCode.setEnabled(p_enable);
        cmbToReasonCode.setEnabled(p_enable);
        if (!p_enable) {
            cmbFromReasonCode.clearField();
            cmbToReasonCode.clearField();
        }
        if (p_enable) {
			// Both lists are rebuilt on every enable and then preset to the first and last entry,
			// the same way as the business unit range.
			cmbFromReasonCode.populateGarmentORLinen();
			cmbToReasonCode.populateGarmentORLinen();
			cmbFromReasonCode.setSelectedIndex(0);
			cmbToReasonCode.setSelectedIndex(cmbToReasonCode.getModel().getSize() - 1);
        }
    }    
        
    /**
     * Clears and disables the customer range, or enables it preset to minCustomer and maxCustomer.
     */
    private void setCustomerSelectionEnabled(boolean p_enable) {
    	if (!p_enable) {
    		srfFromCustomer.clearField();
    		srfToCustomer.clearField();
    	}
        srfFromCustomer.setEnabled(p_enable);
        srfToCustomer.setEnabled(p_enable);
        if (p_enable) {
	        // These presets replace any search the user typed before the range was last disabled.
	        srfFromCustomer.setPersistentObject(minCustomer);
	        srfToCustomer.setPersistentObject(maxCustomer);
        }
    }
        
    /**
     * The work order fields only get cleared and toggled; unlike the combo ranges, nothing is
     * preset on enable, so actionOk rejects them until both are filled in.
     */
    private void setWorkOrderSelectionEnabled(boolean p_enable) {
    	if (!p_enable) {
        	txtFromWorkOrder.clearField();
        	txtToWorkOrder.clearField();
    	}
    	txtFromWorkOrder.setEnabled(p_enable);
    	txtToWorkOrder.setEnabled(p_enable);
    }
    
    /**
     * Product fields stay empty when enabled, so the user has to search for both ends before
     * actionOk accepts the range.
     */
    private void setProductSelectionEnabled(boolean p_enable) {
    	if (!p_enable) {
	        srfFromProduct.clearField();
	        srfToProduct.clearField();
    	}
        srfFromProduct.setEnabled(p_enable);
        srfToProduct.setEnabled(p_enable);
    }
    
    /**
     * Same clear-then-toggle pattern as the work order range, for the WOReference fields.
     */
    private void setWOReferenceEnabled(boolean p_enable) {
    	if (!p_enable) {
        	txtFromWOReference.clearField();
        	txtToWOReference.clearField();
    	}
    	txtFromWOReference.setEnabled(p_enable);
    	txtToWOReference.setEnabled(p_enable);
    }
    
    
    /**
     * Creates all controls, wires their listeners, places them on mainPanel, and ends with
     * fillDefaults, which needs every control above to exist.
     */
    public void initializeMainPanel() throws Exception {

    	// Evaluated before any control is built because the layout below depends on it; the check
    	// uses the plant of the current business unit and the module name FIXEDWOREFERENCE.
    	hasFixedWOReference = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "FIXEDWOREFERENCE");
    	
        // Must be loaded before any getString call that follows.
        res = ABSResourceBundle.getBundle("ReportWorkOrderStatisticsForm_Res");
        
        lblFromFulfillmentDate = new JLabel();
        lblFromFulfillmentDate.setText(res.getString("lblFromFulfillmentDate_Text"));

        dfFromFulfillmentDate = new JABSDateField();
        // Both date fields are marked not-null, and actionOk also rejects a missing date itself.
        dfFromFulfillmentDate.setNotNull(true);

        lblToFulfillmentDate = new JLabel();
        lblToFulfillmentDate.setText(res.getString("to"));
        
        dfToFulfillmentDate = new JABSDateField();
        dfToFulfillmentDate.setNotNull(true);
        
        
        // From Business Unit
        lblFromBusinessUnit = new JLabel();
        lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));

        cmbFromBusinessUnit = new BusinessUnitComboBox();
        cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromBusinessUnit.setNotNull(true);
        // Any change to either end of the business unit range re-evaluates which customer filter
        // applies.
        cmbFromBusinessUnit.addActionListener(
                new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	checkBUSelection();
                }
            });
        
        // To Business Unit
        lblToBusinessUnit = new JLabel();
        lblToBusinessUnit.setText(res.getString("to"));

        cmbToBusinessUnit = new BusinessUnitComboBox();
        cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToBusinessUnit.setNotNull(true);
        cmbToBusinessUnit.addActionListener(
                new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	checkBUSelection();
                }
            });
        
        // Both combos are linked the same way as the other from/to pairs in this method.
        linkFromToField(cmbFromBusinessUnit,cmbToBusinessUnit);
        
        cbAllBusinessUnits = new JABSCheckBox();
        cbAllBusinessUnits.setText(res.getString("All"));
        cbAllBusinessUnits.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The combos are enabled or cleared first, so checkBUSelection then sees the
                    // new selection; after unticking it sees the first and last unit, after
                    // ticking it sees empty combos.
                    setBUSelectionEnabled(!cbAllBusinessUnits.isSelected());
                    checkBUSelection();
                }
            });
        
       
        // From ReasonCode
        lblFromReasonCode = new JLabel();
        lblFromReasonCode.setText(res.getString("lblFromReasonCode_Text"));

        // Both reason code combos come from the garment factory method, so they draw on the same
        // set of codes.
        cmbFromReasonCode = ReasonCodeComboBox.createComboBoxForGarment();
        cmbFromReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromReasonCode.setNotNull(true);

        // To ReasonCode
        lblToReasonCode = new JLabel();
        lblToReasonCode.setText(res.getString("to"));

        cmbToReasonCode = ReasonCodeComboBox.createComboBoxForGarment();
        cmbToReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToReasonCode.setNotNull(true);

        linkFromToField(cmbFromReasonCode,cmbToReasonCode);
        
        cbAllReasonCodes = new JABSCheckBox();
        cbAllReasonCodes.setText(res.getString("All"));
        cbAllReasonCodes.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        setReasonCodeSelectionEnabled(!cbAllReasonCodes.isSelected());
                    }
                });  

        // From Customer
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));

        // Starts with the user group business unit filter, which matches what checkBUSelection
        // chooses while no business unit is selected.
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setFilterForBU_orPBU_OfCurrentUserGroup(true);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromCustomer.setNotNull(true);
        
        // To customer
        lblTo_TextCustomer = new JLabel();
        lblTo_TextCustomer.setText(res.getString("to"));

        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setFilterForBU_orPBU_OfCurrentUserGroup(true);
        srfToCustomer.setNotNull(true);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        // Both customer fields are linked as a from/to pair like the other ranges.
        linkFromToField(srfFromCustomer, srfToCustomer);

        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("All"));
        cbAllCustomers.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
                }
            }
        ); 
 
        // From Work Order
        txtFromWorkOrder = new JABSNumberTextField();
        // The return value of isPositive is not used here or in the matching call for the to
        // field.
        txtFromWorkOrder.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtFromWorkOrder.isPositive();
        
        // To Work Order
        txtToWorkOrder = new JABSNumberTextField();
        txtToWorkOrder.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtToWorkOrder.isPositive();
 
        // From Work Order
        lblFromWorkOrder = new JLabel();
        lblFromWorkOrder.setText(res.getString("lblFromWorkorder_Text"));

        // To Work Order
        lblToWorkOrder = new JLabel();
        lblToWorkOrder.setText(res.getString("to"));

        cbAllWorkOrders = new JABSCheckBox();
        cbAllWorkOrders.setText(res.getString("All"));
        cbAllWorkOrders.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setWorkOrderSelectionEnabled(!cbAllWorkOrders.isSelected());
                }
            }
        ); 
        
        // From Product
        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct_Text"));

        // Both product fields get identical merchandise types and type so that the two ends of the
        // range search the same set of products.
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setNotNull(true);
        srfFromProduct.setAllowedTypesOfMerchandize(2, 1, 4, 3);
        srfFromProduct.setType('B');
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        // To Product
        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("to"));

        srfToProduct = new JABSProductSearchField();
        srfToProduct.setNotNull(true);
        srfToProduct.setAllowedTypesOfMerchandize(2, 1, 4, 3);
        srfToProduct.setType('B');
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        linkFromToField(srfFromProduct, srfToProduct);
        
        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("All"));
        cbAllProducts.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setProductSelectionEnabled(!cbAllProducts.isSelected());
                }
            }
        ); 
        
        // From WOReference
        lblFromWOReference = new JLabel();
        lblFromWOReference.setText(res.getString("lblFromWOReference_Text"));
        
        // Created even without the module so that fillDefaults and the listener can work on these
        // fields in either case.
        txtFromWOReference = new JABSNumberTextField();
        txtFromWOReference.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtFromWOReference.isPositive();

        // To WOReference
        lblToWOReference = new JLabel();
        lblToWOReference.setText(res.getString("to"));
        
        txtToWOReference = new JABSNumberTextField();
        txtToWOReference.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtToWOReference.isPositive();
        
        linkFromToField(txtFromWOReference, txtToWOReference);
        
        // This box uses its own resource key instead of the shared "All" text.
        cbAllWOReference = new JABSCheckBox();
        cbAllWOReference.setText(res.getString("cbAllWOReference"));
        cbAllWOReference.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setWOReferenceEnabled(!cbAllWOReference.isSelected());
                }
            }
        ); 
        
        // Label used as the heading between the range rows and the option boxes.
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
        
        lblInclude = new JLabel();
        lblInclude.setText(res.getString("lblInclude_Text"));
        
        cbIncludeGarments = new JABSCheckBox();
        cbIncludeGarments.setText(res.getString("cbIncludeGarments_Text"));
        
        cbIncludeGeneralUsePool = new JABSCheckBox();
        cbIncludeGeneralUsePool.setText(res.getString("cbIncludeGeneralUsePool_Text"));
 
        cbIncludeCustSpecificPool = new JABSCheckBox();
        cbIncludeCustSpecificPool.setText(res.getString("cbIncludeCustSpecificPool_Text"));
        
        cbIncludeSalesNotes = new JABSCheckBox();
        cbIncludeSalesNotes.setText(res.getString("cbIncludeSalesNotes_Text"));
        
        cbShowProduct = new JABSCheckBox();
        cbShowProduct.setText(res.getString("cbShowProduct_Text"));
        
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));
        
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));
        
        // Grid layout: column 1 holds the row label, columns 2 to 4 the from field, column 5 the
        // "to" label, columns 6 to 8 the to field and column 9 the All box.
        mainPanel = new ABSGridBagPanel();
        // The row counter advances only on the last component of a row, through line++; dates sit
        // on row 1, business units on 2, reason codes on 3, customers on 4, work orders on 5 and
        // products on 6.
        int line = 1;
        mainPanel.addComponent(lblFromFulfillmentDate,line,1);
        mainPanel.addComponent(dfFromFulfillmentDate,line,2,1,1);
        mainPanel.addComponent(lblToFulfillmentDate,line,5);
        // The date fields span one column each, unlike the three-column range fields below.
        mainPanel.addComponent(dfToFulfillmentDate,line++,6,1,1);
        mainPanel.addComponent(lblFromBusinessUnit,line,1);
        mainPanel.addComponent(cmbFromBusinessUnit,line,2,3,1);
        mainPanel.addComponent(lblToBusinessUnit, line,5);
        mainPanel.addComponent(cmbToBusinessUnit, line,6,3,1);
        mainPanel.addComponent(cbAllBusinessUnits, line++,9,1,1);
        mainPanel.addComponent(lblFromReasonCode,line,1);
        mainPanel.addComponent(cmbFromReasonCode,line,2,3,1);
        mainPanel.addComponent(lblToReasonCode,line,5);
        mainPanel.addComponent(cmbToReasonCode,line,6,3,1);
        mainPanel.addComponent(cbAllReasonCodes, line++,9,1,1);
        mainPanel.addComponent(lblFromCustomer,line, 1,1,1);
        mainPanel.addComponent(srfFromCustomer,line,2,3,1);
        mainPanel.addComponent(lblTo_TextCustomer,line,5);
        mainPanel.addComponent(srfToCustomer,line,6,3,1);
        mainPanel.addComponent(cbAllCustomers, line++,9,1,1);
        mainPanel.addComponent(lblFromWorkOrder,line,1);
        mainPanel.addComponent(txtFromWorkOrder,line,2,3,1);
        mainPanel.addComponent(lblToWorkOrder,line,5);
        mainPanel.addComponent(txtToWorkOrder,line,6,3,1);
        mainPanel.addComponent(cbAllWorkOrders, line++,9,1,1);
        mainPanel.addComponent(lblFromProduct,line, 1);
        mainPanel.addComponent(srfFromProduct,line,2,3,1);
        mainPanel.addComponent(lblToProduct,line,5);
        mainPanel.addComponent(srfToProduct,line,6,3,1);
        mainPanel.addComponent(cbAllProducts, line++,9,1,1);
        
        // With the module the WOReference row takes row 7 and the heading moves to row 8; without
        // it the heading takes row 7.
        if( hasFixedWOReference) {
        	mainPanel.addComponent(lblFromWOReference,line,1);
        	mainPanel.addComponent(txtFromWOReference,line,2,3,1);
        	
        	mainPanel.addComponent(lblToWOReference,line,5);
        	mainPanel.addComponent(txtToWOReference,line,6,3,1);
        	mainPanel.addComponent(cbAllWOReference, line++,9,1,1);
        }
        
        // The heading spans all nine columns.
        mainPanel.addFilledComponent(lblMiscellaneousSelection,line++,1,9,1,2);
        
        // The option boxes form two columns: include choices in columns 2 to 4 and output choices
        // in 6 to 8; sales notes sit alone on the last row.
        mainPanel.addComponent(lblInclude,line,1);
        mainPanel.addComponent(cbIncludeGarments,line, 2,3,1);
        mainPanel.addComponent(cbShowProduct,line++,6,3,1);
        mainPanel.addComponent(cbIncludeGeneralUsePool, line, 2,3,1);
        mainPanel.addComponent(cbSelections,line++,6,3,1);
        mainPanel.addComponent(cbIncludeCustSpecificPool, line, 2,3,1);
        mainPanel.addComponent(cbPreview,line++,6,3,1);
        mainPanel.addComponent(cbIncludeSalesNotes,line++,2,3,1);
    
        // Runs last because it touches controls from every section above.
        fillDefaults();
    }

    
	/**
	 * Checks each range in a fixed order: dates, business unit, reason code, customer, work order,
	 * product, then WOReference. The first failure shows an error dialog and returns false. On
	 * success it starts the report thread and returns true at once, before the report has
	 * finished.
	 */
	public boolean actionOk() {
        Date minFullfillmentDate;
        Date maxFullfillmentDate;

        String minBusinessUnit;
        String maxBusinessUnit;

        String minReasonCode;
        String maxReasonCode;
        
        long minCustomerNo;
        long maxCustomerNo;

        long minWorkorder;
        long maxWorkorder;

        String minProductCode;
        String maxProductCode;
        
        long minWOReference;
        long maxWOReference;
        
        boolean includeGarments;
        boolean includeGeneralPool;
        boolean includeCustRelatedPool;
        boolean includeSalesNotes;
        boolean showProductLevel;
        boolean preview;
        boolean selections;

        // Both dates are read as java.sql.Date values, and MyThread later turns them into strings.
        minFullfillmentDate = dfFromFulfillmentDate.getSQLDate();
        maxFullfillmentDate = dfToFulfillmentDate.getSQLDate();

        // An empty date is rejected. Equal dates are accepted and only a start after the end is
        // rejected.
        if (minFullfillmentDate == null || maxFullfillmentDate == null || minFullfillmentDate.compareTo(maxFullfillmentDate)>0) {
            JOptionPane.showMessageDialog(
                    this,
                    res.getString("msgMaxFulfillmentDate1"),
                    res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        // An enabled range needs both ends and a from code that does not sort after the to code.
        if (!cbAllBusinessUnits.isSelected()) { // check values entered in field "Business Unit"
            if (cmbFromBusinessUnit.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(
                        this,
                        res.getString("msgMinBusinessUnit"),
                        res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minBusinessUnit = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).getCode();
            if (cmbToBusinessUnit.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(
                        this,
                        res.getString("msgMaxBusinessUnit"),
                        res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxBusinessUnit = ((BusinessUnit) cmbToBusinessUnit.getSelectedItem()).getCode();

            // Codes compare as strings, so "B10" sorts before "B9" and a from of "B9" with a to of
            // "B10" is rejected.
            if (minBusinessUnit.compareTo(maxBusinessUnit) > 0) {
                JOptionPane.showMessageDialog(
                        this,
                        res.getString("msgMaxBusinessUnit1"),
                        res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // An unrestricted business unit range sends a single space and "ZZZZZZ" as its bounds.
            minBusinessUnit = " ";
            maxBusinessUnit = "ZZZZZZ";
        }
        
        // Same checks as for business units, applied to the reason code objects.
        if (!cbAllReasonCodes.isSelected()) { // check values entered in field "Reason Code"
            if (cmbFromReasonCode.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(
                        this,
                        res.getString("msgMinReasonCode"),
                        res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minReasonCode = ((ReasonCode) cmbFromReasonCode.getSelectedItem()).getCode();
            if (cmbToReasonCode.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(
                        this,
                        res.getString("msgMaxReasonCode"),
                        res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxReasonCode= ((ReasonCode) cmbToReasonCode.getSelectedItem()).getCode();

            // The same string ordering applies here as for business unit codes.
            if (minReasonCode.compareTo(maxReasonCode) > 0) {
                JOptionPane.showMessageDialog(
                        this,
                        res.getString("msgMaxReasonCode1"),
                        res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // Unrestricted reason codes use the same bound pair as business units.
            minReasonCode = " ";
            maxReasonCode = "ZZZZZZ";
        }
        // Error dialogs in this block take their title from "msgError" rather than "Error".
        if (!cbAllCustomers.isSelected()) { // check values entered in filed "Customer"
            if (srfFromCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Customers are compared by number, not by code, so the ordering is numeric.
            minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
            if (srfToCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
            // Equal numbers pass; only a to number below the from number is rejected.
            if (maxCustomerNo < minCustomerNo) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // An unrestricted customer range is sent as 0 to 999999999999.
            minCustomerNo = 0;
            maxCustomerNo = 999999999999L;
        }
        
        // Emptiness is judged on the raw text before getValue is read.
        if (!cbAllWorkOrders.isSelected()) { // check values entered in filed "Workorder"
            if (txtFromWorkOrder.getText().equals("")) {
                JOptionPane.showMessageDialog(
                        this,
                        res.getString("msgMinWorkorder"),
                        res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minWorkorder = txtFromWorkOrder.getValue();
            if (txtToWorkOrder.getText().equals("")) {
                JOptionPane.showMessageDialog(
                        this,
                        res.getString("msgMaxWorkorder"),
                        res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxWorkorder = txtToWorkOrder.getValue();
            // Numeric check: from 50 to 20 is rejected, from 20 to 20 passes.
            if (maxWorkorder < minWorkorder) {
                JOptionPane.showMessageDialog(
                        this,
                        res.getString("msgMaxWorkorder1"),
                        res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // Unrestricted work orders use the same numeric bounds as customers.
            minWorkorder = 0;
            maxWorkorder = 999999999999L;
        }
        
        // Products are compared by code string, with the same ordering as business unit codes.
        if (!cbAllProducts.isSelected()) { // check values entered in filed "Product"
            if (srfFromProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(
                        this,
                        res.getString("msgMinProduct"),
                        res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProductCode = srfFromProduct.getSelectedProduct().getCode();
            if (srfToProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(
                        this,
                        res.getString("msgMaxProduct"),
                        res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProductCode = srfToProduct.getSelectedProduct().getCode();
            if (minProductCode.compareTo(maxProductCode) > 0) {
                JOptionPane.showMessageDialog(
                        this,
                        res.getString("msgMaxProduct1"),
                        res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // The product upper bound has twelve Z characters, where the business unit and reason
            // code bounds have six.
            minProductCode = " ";
            maxProductCode = "ZZZZZZZZZZZZ";
        }
        
        
        
        // Three outcomes reach the report: an entered range, -2 for both bounds when the module is
        // present and All is ticked, or -1 for both when the module is absent.
        if( hasFixedWOReference) {
	        if (!cbAllWOReference.isSelected()) { // check values entered in filed "WOReference"
	            if (txtFromWOReference.getText().equals("")) {
	                JOptionPane.showMessageDialog(
	                        this,
	                        res.getString("msgMinWOReference"),
	                        res.getString("Error"),
	                        JOptionPane.ERROR_MESSAGE);
	                return false;
	            }
	            // Both WOReference values are checked for text before they are read, as with work
	            // orders.
	            minWOReference = txtFromWOReference.getValue();
	            if (txtToWOReference.getText().equals("")) {
	                JOptionPane.showMessageDialog(
	                        this,
	                        res.getString("msgMaxWOReference"),
	                        res.getString("Error"),
	                        JOptionPane.ERROR_MESSAGE);
	                return false;
	            }
	            maxWOReference = txtToWOReference.getValue();
	            // Equal references pass; only a from value above the to value is rejected.
	            if (minWOReference > maxWOReference ) {
	                JOptionPane.showMessageDialog(
	                        this,
	                        res.getString("msgMaxWOReference1"),
	                        res.getString("Error"),
	                        JOptionPane.ERROR_MESSAGE);
	                return false;
	            }
	        } else {
	        	// no WOReference set condition
	            minWOReference = -2;
	            maxWOReference = -2;
	        }
        } else {
        	// has no fix WOReference
            minWOReference = -1;
            maxWOReference = -1;
        }

        
        // The option boxes need no checks; they are read straight into booleans for the thread.
        includeGarments = cbIncludeGarments.isSelected();
        includeGeneralPool = cbIncludeGeneralUsePool.isSelected();
        includeCustRelatedPool = cbIncludeCustSpecificPool.isSelected();
        includeSalesNotes = cbIncludeSalesNotes.isSelected();
        showProductLevel = cbShowProduct.isSelected();
        preview = cbPreview.isSelected();
        selections = cbSelections.isSelected();
        
    	// The report language is the user's current language when it translates descriptions,
    	// otherwise the plant's language.
    	Language language = null;
    	
        if(ABSSettings.getCurrentLanguage().isTranslateDescription()){
        	language = ABSSettings.getCurrentLanguage();
        }else{
        	language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();        	
        }

        try {
        	// Reloaded from the server by ID; if the load throws, the handler runs and the object
        	// chosen above stays in use.
        	language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
                
        // Only the code travels to the report thread, not the Language object.
        String languageCode = language.getCode();

        // Every value is passed by value at this point, so the thread never reads the Swing
        // controls; later edits in the dialog do not change a report that is already running.
        try {
            new MyThread(minFullfillmentDate, maxFullfillmentDate,
                         minBusinessUnit,maxBusinessUnit,
                         minReasonCode,maxReasonCode,
                         minCustomerNo, maxCustomerNo, 
            			 minWorkorder, maxWorkorder,
            			 minProductCode, maxProductCode,
            			 minWOReference,maxWOReference,
            			 includeGarments, 
                         includeGeneralPool,
                         includeCustRelatedPool,
                         includeSalesNotes,
                         showProductLevel,
                         preview,
                         selections,
                         languageCode
                         ).start();
            // True is returned as soon as the thread starts; printing errors are handled inside
            // the thread and never reach this return value.
            return true;
        } catch (Exception e) {
            // Reached only when constructing or starting the thread throws; the report is then not
            // run and false is returned.
            ExceptionHandler.handle(e);
            return false;
        }
    }

    /**
     * Background worker holding a snapshot of every filter value taken by actionOk; run turns them
     * into report parameters and sends the report to the printer or to preview.
     */
    private class MyThread extends Thread {
    	Date minFullfillmentDate;
        Date maxFullfillmentDate;

        String minBusinessUnit;
        String maxBusinessUnit;

        String minReasonCode;
        String maxReasonCode;
        
        long minCustomerNo;
        long maxCustomerNo;
        
        long minWorkorder;
        long maxWorkorder;
        
        String minProductCode;
        String maxProductCode;
        
        long minWOReference;
        long maxWOReference;
        
        boolean includeGarments;
        boolean includeGeneralPool;
        boolean includeCustRelatedPool;
        boolean includeSalesNotes;
        boolean showProductLevel;
        boolean preview;
        boolean selections;
        
        String languageCode;

        /**
         * Only stores its arguments; no server call is made here despite the declared
         * RemoteException.
         */
        MyThread(Date minFullfillmentDate,Date maxFullfillmentDate,
        		String minBusinessUnit,String maxBusinessUnit,
        		String minReasonCode,String maxReasonCode,
                long minCustomerNo, long maxCustomerNo,
                long minWorkorder,long maxWorkorder,
                String minProductCode,String maxProductCode,
                long minWOReference,long maxWOReference,
                boolean includeGarments,
                boolean includeGeneralPool, boolean includeCustRelatedPool,
                boolean includeSalesNotes,
                boolean showProductLevel,
                boolean preview,
                boolean selections,
                String languageCode
                )
        throws RemoteException {
            // A daemon thread does not keep the JVM alive, so a pending report does not hold up
            // exiting the application.
            setDaemon(true);
            this.minFullfillmentDate = minFullfillmentDate;
            this.maxFullfillmentDate = maxFullfillmentDate;
            this.minBusinessUnit = minBusinessUnit; 
            this.maxBusinessUnit = maxBusinessUnit;
            this.minReasonCode = minReasonCode;
            this.maxReasonCode = maxReasonCode;
            this.minCustomerNo = minCustomerNo;
            this.maxCustomerNo = maxCustomerNo;
            this.minWorkorder = minWorkorder;
            this.maxWorkorder = maxWorkorder;
            this.minProductCode = minProductCode;
            this.maxProductCode = maxProductCode;
            this.minWOReference = minWOReference;
            this.maxWOReference = maxWOReference;
            this.includeGarments = includeGarments;
            this.includeGeneralPool = includeGeneralPool;
            this.includeCustRelatedPool = includeCustRelatedPool;
            this.includeSalesNotes = includeSalesNotes;
            this.showProductLevel = showProductLevel;
            this.preview = preview;
            this.selections = selections;
            this.languageCode = languageCode;
        }

        /**
         * Every step is inside one try block, so a failure at any step stops the rest of this run
         * and goes to ExceptionHandler.
         */
        @Override
        public void run() {
            try {
                // A new engine is created for each run, so parameters never carry over from one
                // run to the next.
                ReportEngineNew ren = new ReportEngineNew(reportName);

                // String.valueOf on a java.sql.Date gives the yyyy-mm-dd form; the numeric and
                // placeholder bounds pass through as their plain text.
                ren.setParameter("{?PARAM_FROM_FULLFILLMENTDATE}",String.valueOf(this.minFullfillmentDate));
                ren.setParameter("{?PARAM_TO_FULLFILLMENTDATE}",String.valueOf(this.maxFullfillmentDate));
                ren.setParameter("{?PARAM_FROM_BUSINESSUNIT}",String.valueOf(this.minBusinessUnit));
                ren.setParameter("{?PARAM_TO_BUSINESSUNIT}",String.valueOf(this.maxBusinessUnit));
                ren.setParameter("{?PARAM_FROM_REASONCODE}",String.valueOf(this.minReasonCode));
                ren.setParameter("{?PARAM_TO_REASONCODE}",String.valueOf(this.maxReasonCode));
                ren.setParameter("{?PARAM_FROM_CUSTOMERNR}",String.valueOf(this.minCustomerNo));
                ren.setParameter("{?PARAM_TO_CUSTOMERNR}",String.valueOf(this.maxCustomerNo));
                ren.setParameter("{?PARAM_FROM_WORKORDER}",String.valueOf(this.minWorkorder));
                ren.setParameter("{?PARAM_TO_WORKORDER}",String.valueOf(this.maxWorkorder));
                ren.setParameter("{?PARAM_FROM_PRODUCT}",String.valueOf(this.minProductCode));
                ren.setParameter("{?PARAM_TO_PRODUCT}",String.valueOf(this.maxProductCode));
                // The -1 or -2 placeholders set in actionOk arrive here as the strings "-1" or
                // "-2".
                ren.setParameter("{?PARAM_MIN_WOREFERENCENR}",String.valueOf(this.minWOReference));
                ren.setParameter("{?PARAM_MAX_WOREFERENCENR}",String.valueOf(this.maxWOReference));
                // The booleans become "true" or "false"; preview is not sent as a parameter and
                // only decides between print and printPreview below.
                ren.setParameter("{?PARAM_INCLUDEGARMENTS}",String.valueOf(this.includeGarments));
                ren.setParameter("{?PARAM_INCLUDEGENERALPOOL}",String.valueOf(this.includeGeneralPool));
                ren.setParameter("{?PARAM_INCLUDECUSTRELATEDPOOL}",String.valueOf(this.includeCustRelatedPool));
                ren.setParameter("{?PARAM_INCLUDESALESNOTES}",String.valueOf(this.includeSalesNotes));
                ren.setParameter("{?PARAM_SHOWPRODUCTLEVEL}",String.valueOf(this.showProductLevel));
                ren.setParameter("{?PARAM_SHOWSELECTIONS}",String.valueOf(this.selections));
                ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(this.languageCode));
            	// The system user ID is looked up when the thread runs, not when actionOk checks
            	// the form.
            	ren.setParameter("{?PARAM_SYSTEMUSER_ID}", String.valueOf(ProxyAppServer.getInstance().getSysUserProfile().getID()));
            	// The product range is also stored on the server as a ReportParam, in addition to
            	// the two product parameters set above.
            	ReportParam rp  = new ReportParam();
            	rp.setStringValue1(minProductCode);
            	rp.setStringValue2(maxProductCode);
            	
                // The list holds exactly one ReportParam.
                ArrayList parameters = new ArrayList();            
                parameters.add(rp);
                // The server stores the list and returns an ID for this run, which the report
                // receives next.
                long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
                ren.setParameter("{?PARAM_REPORT_RUN_ID}",String.valueOf(reportRunID));
                // The preview box decides the output: unticked prints directly, ticked opens a
                // preview.
                if (!this.preview) {
                    PrintingEngineManager.getInstance().print(ren);
                } else {
                    PrintingEngineManager.getInstance().printPreview(ren);
                }
            } 
            catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
    }


}
