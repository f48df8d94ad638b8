/*
 * Builds a selection dialog for a report that compares invoiced amounts over two date periods. It
 * then hands the chosen ranges to a background thread that fills the report parameters and prints
 * or previews. initializeMainPanel creates every field, wires listeners so that the All checkboxes
 * and from/to combos enable, clear and filter dependent fields, lays out the grid and ends with
 * fillDefaults. Selections cascade from activity to product group to product, and a single-unit
 * business-unit range limits the customer search fields to that unit. actionOk checks each range
 * or substitutes fixed wide bounds, resolves the print language and starts MyThread with a
 * snapshot of the values, which registers the period dates on the server and passes the resulting
 * run ID with the other parameters to ReportEngineNew.
 */
package obvatia.forms.billing;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Activity;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.MarketSegmentComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.product.ActivityComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Holds every selection control as a field so that the enable/clear helpers and actionOk can reach
 * them after initializeMainPanel has created them; none of these controls exist before that method
 * runs.
 */
public class ReportInvoicedAmountsComparisonForm extends ABSReportFormSelectionDialog {
	
	/**
	 * Resource bundle for all captions and error messages; assigned at the start of
	 * initializeMainPanel, so every getString call depends on that method having run first.
	 */
	ABSResourceBundle res;
	
	// mainselection
	JABSFaddingLabel lblMainSelection;
	
	// labels
	JABSFaddingLabel lblCustomerSelection;
	JABSFaddingLabel lblProductSelection;
	JABSFaddingLabel lblMiscellaneousSelection;
	
	/**
	 * The first pair of date fields bounds the first period, the pair ending in 2 bounds the
	 * comparison period; actionOk requires all four to be filled.
	 */
	private JLabel lblFromDate;
	private JLabel lblToDate;
	private JLabel lblFromDate2;
	private JLabel lblToDate2;
	
	private JABSDateField dfFromDate;
	private JABSDateField dfToDate;
	private JABSDateField dfFromDate2;
	private JABSDateField dfToDate2;
	
	private JLabel	lblFromBusinessUnit;
	private JLabel	lblToBusinessUnit;
	
	private BusinessUnitComboBox	cmbFromBusinessUnit;
	private BusinessUnitComboBox	cmbToBusinessUnit;
	
	/**
	 * Each All checkbox, when ticked, disables and clears its from/to pair and makes actionOk send
	 * fixed wide bounds instead of the selected values.
	 */
	private JABSCheckBox		cbAllBusinessUnits;
	
	private JLabel	lblFromMarketSegment;
	private JLabel	lblToMarketSegment;
	
	private MarketSegmentComboBox	cmbFromMarketSegment;
	private MarketSegmentComboBox	cmbToMarketSegment;
	
	private JABSCheckBox		cbAllMarketSegments;
	
	private JLabel	lblFromBillCustomer;
	private JLabel	lblToBillCustomer;
	
	private JABSCustomerSearchField	srfFromBillCustomer;
	private JABSCustomerSearchField	srfToBillCustomer;
	
	private JABSCheckBox		cbAllBillCustomers;
	
	private JLabel	lblFromDelCustomer;
	private JLabel	lblToDelCustomer;
	
	private JABSCustomerSearchField	srfFromDelCustomer;
	private JABSCustomerSearchField	srfToDelCustomer;
	
	private JABSCheckBox		cbAllDelCustomers;
	
	private JLabel lblFromActivity;
	private ActivityComboBox	cmbFromActivity;
	
	private JLabel lblToActivity;
	private ActivityComboBox	cmbToActivity;
	private JABSCheckBox	cbAllActivitys;
	
	private JLabel lblFromProductGroup;
	private JLabel lblToProductGroup;
	
	private ProductGroupComboBox	cmbFromProductGroup;
	private ProductGroupComboBox	cmbToProductGroup;
	
	private JABSCheckBox cbAllProductGroups;
	
	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	
	private JABSProductSearchField	srfFromProduct;
	private JABSProductSearchField	srfToProduct;
	
	private JABSCheckBox cbAllProducts;
	
	private JLabel	lblFromInvoiceLineType;
	/**
	 * The min and max combos form the invoice-line-type range; actionOk compares their getType
	 * values numerically.
	 */
	private InvoiceLineTypeComboBox	cmbMinInvoiceLineType;
	private InvoiceLineTypeComboBox	cmbMaxInvoiceLineType;
	private JABSCheckBox		cbAllInvoiceLineTypes;
	
	/**
	 * Only placed on the panel when isLLG is true; it switches MyThread to the summarized report
	 * file.
	 */
	private JABSCheckBox		cbShowSummarizedAmounts;
	
	// miscellaneous selections
	private JABSCheckBox		cbSelections;
	
	private JABSCheckBox		cbPagePerCustomer;
	
	// Preview on screen?
	private JABSCheckBox		cbPreview;
	
	/**
	 * Business unit ID whose single-unit customer filters were last applied by
	 * setCustomerFilterInvoice; 0 means no single-unit filter is in place.
	 */
	private long prevBUID = 0;
	/**
	 * Customers placed into the from/to customer search fields when a customer range is enabled;
	 * fillDefaults sets both to null and no other shown code assigns them, so an enabled range
	 * starts with empty fields.
	 */
	Customer minCustomer;
	Customer maxCustomer;
	/**
	 * Set in initializeMainPanel by comparing the database code; isLLG decides whether the
	 * summarized-amounts checkbox is shown and isRFL switches the start-date handling in
	 * MyThread.run. Both stay false if the lookup throws.
	 */
	boolean isLLG;
	boolean isRFL;
	
    /**
     * setTitle reads res, which in the shown code only initializeMainPanel assigns, so that method
     * must already have run within super(f) when this line is reached.
     */
    public ReportInvoicedAmountsComparisonForm(Frame f) throws Exception
    {
        super(f);
        setTitle(res.getString("titleInvoicedAmountsComparison"));
    }
	
    /**
     * Puts every control into its start state: ranges open except business units, which are
     * narrowed to the current unit, preview taken from the saved print configuration, and the
     * customer filter applied last so it sees the final business-unit selection. Called once, as
     * the last step of initializeMainPanel, after all controls exist.
     */
    private void fillDefaults()
    {
    	try {
    		minCustomer = null;
    		maxCustomer = null;
    	} catch(Exception e) {
    		ExceptionHandler.handle(e);
    	}
    	
    	
    	// The first period's from-date defaults to one month back from today; the to-date fields
    	// keep whatever the date fields hold after construction.
    	Date today = new Date(System.currentTimeMillis());
    	dfFromDate.setDate(ABSUtil.getDatePlusMonths(today, -1));
    	// Both business-unit combos are loaded with the units of the current plant before any
    	// selection is made on them, so the index-based selection below has entries to choose
    	// from.
    	cmbFromBusinessUnit.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
    	cmbToBusinessUnit.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
    	cbAllBusinessUnits.setSelected(false);
    	// Enabling selects the first and last entries, but both are replaced a few steps later by
    	// the current unit, so the default is a single-unit range.
    	setBusinessUnitSelectionEnabled(true);
    	
    	// Market segments and bill customers start at All, their fields cleared and disabled.
    	cbAllMarketSegments.setSelected(true);
    	setMarketSegmentSelectionEnabled(false);
    	
    	cbAllBillCustomers.setSelected(true);
    	setBillCustomerSelectionEnabled(false);
    	
    	// With the same unit at both ends, the setCustomerFilterInvoice call at the end takes its
    	// single-unit branch and limits the customer fields to this unit.
    	cmbFromBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
    	cmbToBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
    	
    	cbAllDelCustomers.setSelected(true);
    	setDelCustomerSelectionEnabled(false);
    	
    	// Activity All is ticked but left clickable; disabling the activity range runs
    	// checkActivitySelection, which empties the product-group combos and locks product groups
    	// and products at All.
    	cbAllActivitys.setSelected(true);
    	cbAllActivitys.setEnabled(true);
    	setActivitySelectionEnabled(false);
    	
    	cbAllProductGroups.setSelected(true);
    	cbAllProductGroups.setEnabled(false);
    	setProductGroupSelectionEnabled(false);
    	
    	Plant plant = ABSSettings.getCurrentBusinessUnit().getPlant();
    	
    	// Builds the accepted line types 1 to 34: in invLineTypes[i++] = i the index is taken
    	// before the increment and the right side after it, so slot 0 gets 1, slot 1 gets 2 and
    	// slot 33 gets 34.
    	int[] invLineTypes = new int[34];
    	int i = 0;
    	while (i < invLineTypes.length) {
    		invLineTypes[i++] = i;
    	}
    	// Both line-type combos get the same accepted types and are loaded for the current plant,
    	// so the two ends of the range offer identical lists.
    	cmbMinInvoiceLineType.setAcceptedLineTypes(invLineTypes);
    	cmbMinInvoiceLineType.refresh(plant);
    	
    	cmbMaxInvoiceLineType.setAcceptedLineTypes(invLineTypes);
    	cmbMaxInvoiceLineType.refresh(plant);
    	
    	cbSelections.setSelected(true);
    	
    	// Looks up a saved print configuration for this report and workstation; when none exists
    	// the result is null and preview defaults to on.
    	FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportInvoicedAmountsComparison", reportName, ABSSettings.getWorkstationSettings());
    	cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
    	
    	cbPagePerCustomer.setSelected(true);
    	
    	cbAllInvoiceLineTypes.setSelected(true);
    	cbAllInvoiceLineTypes.setEnabled(true);
    	// Line types start at All; actionOk then sends 0 to 99 for as long as the box stays
    	// ticked.
    	setInvoiceLineTypesSelectionEnabled(false);
    	
    	// Runs after the business-unit combos hold their final selection, so the customer search
    	// fields receive the filter for the current unit.
    	setCustomerFilterInvoice();

    	cbShowSummarizedAmounts.setSelected(false);
    }
    
    /**
     * Disabling clears both combos before they are locked. Enabling selects the first entry in the
     * from combo and the last entry in the to combo, so a freshly enabled range spans the whole
     * list in list order, for example units listed A, B, C become the range A to C.
     */
    private void setBusinessUnitSelectionEnabled(boolean enabled)
    {
    	if (!enabled) {
    		cmbFromBusinessUnit.clearField();
    		cmbToBusinessUnit.clearField();
    	}
    	cmbFromBusinessUnit.setEnabled(enabled);
    	cmbToBusinessUnit.setEnabled(enabled);
    	
    	if (enabled) {
    		cmbFromBusinessUnit.setSelectedIndex(0);
    		cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize() - 1);
    	}
    }
    
    /**
     * Same pattern as the business-unit helper: cleared on disable, first-to-last entries selected
     * on enable.
     */
    private void setMarketSegmentSelectionEnabled(boolean enabled)
    {
    	if (!enabled) {
    		cmbFromMarketSegment.clearField();
    		cmbToMarketSegment.clearField();
    	}
    	cmbFromMarketSegment.setEnabled(enabled);
    	cmbToMarketSegment.setEnabled(enabled);
    	
    	if (enabled) {
    		cmbFromMarketSegment.setSelectedIndex(0);
    		cmbToMarketSegment.setSelectedIndex(cmbToMarketSegment.getModel().getSize() - 1);
    	}
    }
    
    /**
     * Disabling clears both bill-customer fields; enabling fills them with minCustomer and
     * maxCustomer, which are null after fillDefaults, so the user starts from empty fields and
     * must pick both ends before actionOk accepts them.
     */
    private void setBillCustomerSelectionEnabled(boolean enabled)
    {
    	if (!enabled) {
    		srfFromBillCustomer.clearField();
    		srfToBillCustomer.clearField();
    	}
    	srfFromBillCustomer.setEnabled(enabled);
    	srfToBillCustomer.setEnabled(enabled);
    	
    	if(enabled) {
    		srfFromBillCustomer.setPersistentObject(minCustomer);
    		srfToBillCustomer.setPersistentObject(maxCustomer);
    	}
    }
    
    /**
     * Delivery-customer counterpart of setBillCustomerSelectionEnabled, drawing on the same
     * minCustomer and maxCustomer values.
     */
    private void setDelCustomerSelectionEnabled(boolean enabled)
    {
    	if (!enabled) {
    		srfFromDelCustomer.clearField();
    		srfToDelCustomer.clearField();
    	}
    	srfFromDelCustomer.setEnabled(enabled);
    	srfToDelCustomer.setEnabled(enabled);
    	
    	if(enabled) {
    		srfFromDelCustomer.setPersistentObject(minCustomer);
    		srfToDelCustomer.setPersistentObject(maxCustomer);
    	}
    }
    
    /**
     * Disabling product groups also forces products to All and locks that box, since product
     * selection depends on a chosen group. Enabling selects the full first-to-last range and then
     * lets checkProductGroupSelection decide whether products may be narrowed.
     */
    private void setProductGroupSelectionEnabled(boolean enabled)
    {
    	if (!enabled) {
    		cmbFromProductGroup.clearField();
    		cmbToProductGroup.clearField();
    		
    		cbAllProducts.setSelected(true);
    		cbAllProducts.setEnabled(false);
    		setProductSelectionEnabled(false);
    	}
    	cmbFromProductGroup.setEnabled(enabled);
    	cmbToProductGroup.setEnabled(enabled);
    	
    	if (enabled) {
    		cmbFromProductGroup.setSelectedIndex(0);
    		cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
    		checkProductGroupSelection();
    	}
    }
    
    /**
     * Enabling needs both group combos to hold a value; if either is null the method returns and
     * the product fields stay disabled. Otherwise both product fields are filtered by the
     * from-group's ID and unlocked. Disabling lifts the group filter with -1, clears both fields
     * and locks them.
     */
    private void setProductSelectionEnabled(boolean enabled)
    {
		if(enabled) {
			if(cmbFromProductGroup.getSelectedItem() == null || cmbToProductGroup.getSelectedItem() == null)
				return;
			
			srfFromProduct.setFilterForProductGroup((((ProductGroup)cmbFromProductGroup.getSelectedItem())).getID());
			srfToProduct.setFilterForProductGroup((((ProductGroup)cmbFromProductGroup.getSelectedItem())).getID());
			
			srfFromProduct.setEnabled(true);
			srfToProduct.setEnabled(true);
		} else {
			// -1 is the value this class passes to remove the product-group filter from the search
			// fields.
			srfFromProduct.setFilterForProductGroup(-1);
			srfToProduct.setFilterForProductGroup(-1);
			
			srfFromProduct.clearField();
			srfToProduct.clearField();
			
			srfFromProduct.setEnabled(false);
			srfToProduct.setEnabled(false);     		
		}
    }

    /**
     * Reacts to a change in either product-group combo. Only when both ends name the same group
     * can products be narrowed: the product fields are filtered by that group and the All products
     * box becomes clickable. With different groups the box is ticked and locked. Both branches
     * reset products to All, so an earlier product range never survives a group change. Returns at
     * once while either combo has no selection, for instance after the combos have been emptied.
     */
    public void checkProductGroupSelection() {
    	if(cmbFromProductGroup.getSelectedItem() == null || cmbToProductGroup.getSelectedItem() == null)
    		return;

    	if (cmbFromProductGroup.getSelectedItem().equals(cmbToProductGroup.getSelectedItem())){
    		srfFromProduct.setFilterForProductGroup((((ProductGroup)cmbFromProductGroup.getSelectedItem())).getID());
    		srfToProduct.setFilterForProductGroup((((ProductGroup)cmbFromProductGroup.getSelectedItem())).getID());

    		cbAllProducts.setSelected(true);
    		cbAllProducts.setEnabled(true);
    		
    		// The product fields stay disabled until the user unticks All, whose listener calls
    		// setProductSelectionEnabled(true).
    		setProductSelectionEnabled(false);
    	} else {
    		srfFromProduct.setFilterForProductGroup(-1);
    		srfToProduct.setFilterForProductGroup(-1);
    		
    		cbAllProducts.setSelected(true);
    		cbAllProducts.setEnabled(false);
    		
    		setProductSelectionEnabled(false);
    	}
    }
    
    /**
     * Disabling sets both activity combos to null before checkActivitySelection runs, so that
     * check takes its null branch and empties and locks the product-group range.
     */
    private void setActivitySelectionEnabled(boolean enabled)
    {
    	cmbFromActivity.setEnabled(enabled);
    	cmbToActivity.setEnabled(enabled);
    	
    	if (!enabled) {
    		cmbFromActivity.setSelectedItem(null);
    		cmbToActivity.setSelectedItem(null);
    	}
    	checkActivitySelection();
    }
    
    /**
     * Disabling empties both line-type selections; the numeric range used by actionOk then comes
     * from the All branch.
     */
    private void setInvoiceLineTypesSelectionEnabled(boolean enabled)
    {
    	cmbMinInvoiceLineType.setEnabled(enabled);
    	cmbMaxInvoiceLineType.setEnabled(enabled);
    	
    	if (!enabled) {
    		cmbMinInvoiceLineType.setSelectedItem(null);
    		cmbMaxInvoiceLineType.setSelectedItem(null);
    	}
    }
    
    /**
     * Keeps the product-group combos in step with the activity range: groups are listed for one
     * activity only, so they are reloaded for it when both ends match and emptied otherwise. Every
     * branch leaves product groups at All, which through setProductGroupSelectionEnabled(false)
     * also resets products to All.
     */
    public void checkActivitySelection() {
		//Check to see whether we have to filter Activity and ProductGroup
		if(cmbFromActivity.getSelectedItem() == null || cmbToActivity.getSelectedItem() == null) {
			// An empty activity end, as after ticking All, leaves nothing to filter groups by, so
			// both group combos are emptied and the group All box is locked.
			cmbFromProductGroup.removeAllItems();
			cmbToProductGroup.removeAllItems();
			
			cbAllProductGroups.setSelected(true);
			cbAllProductGroups.setEnabled(false);
			setProductGroupSelectionEnabled(false);
    	} else if (cmbFromActivity.getSelectedItem().equals(cmbToActivity.getSelectedItem())){
    		//Filtering can be applied:
    		cmbFromProductGroup.refreshForActivity(((Activity)cmbFromActivity.getSelectedItem()).getID());
    		// Both combos are loaded for the from-activity, which equals the to-activity in this
    		// branch.
    		cmbToProductGroup.refreshForActivity(((Activity)cmbFromActivity.getSelectedItem()).getID());
    		
    		cbAllProductGroups.setSelected(true);
    		cbAllProductGroups.setEnabled(true);
    		
			// The group All box stays ticked but becomes clickable here; this is the only branch
			// from which the user can go on to pick product groups.
			setProductGroupSelectionEnabled(false);
    	} else {
    		//No filtering can be applied...
    		cmbFromProductGroup.removeAllItems();
    		cmbToProductGroup.removeAllItems();
    		
    		cbAllProductGroups.setSelected(true);
    		cbAllProductGroups.setEnabled(false);
    		
			setProductGroupSelectionEnabled(false);
    	}
    }
    
    /**
     * When both business-unit combos hold the same unit, resets both customer ranges to All and
     * limits all four customer search fields to that unit with the invoiced-unit and default-unit
     * filters. Any other state, a null end or two different units, passes 0 and false to remove
     * those limits. Called from both business-unit combos' listeners and at the end of
     * fillDefaults.
     */
    private void setCustomerFilterInvoice()
    {
    	if (cmbFromBusinessUnit.getSelectedItem() != null
    		&& cmbToBusinessUnit.getSelectedItem() != null
    		&& cmbFromBusinessUnit.getSelectedItem().equals(cmbToBusinessUnit.getSelectedItem())) {
    		
    		// The unit at either end can be used here because the condition above has just shown
    		// both ends are equal.
    		long buID = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getID();
    		// prevBUID is reset in the else branch. Switching back to the same single unit after
    		// selecting a range therefore re-applies the filters that the else branch removed.
    		if (prevBUID == buID) return; // no need to refresh
    		// Recording the ID lets later events for the same unchanged single unit return early
    		// instead of resetting the customer ranges again.
    		prevBUID = buID;
    		
    		// clear and disable other fields
    		cbAllBillCustomers.setSelected(true);
    		setBillCustomerSelectionEnabled(false);
    		cbAllDelCustomers.setSelected(true);
    		setDelCustomerSelectionEnabled(false);
    		
    		srfFromBillCustomer.setPersistentObject(null);
    		srfFromBillCustomer.setBusinessUnitIDFilter(buID);
    		srfFromBillCustomer.setFilterForInvoicedBU(true);
    		srfFromBillCustomer.setFilterForDefaultBU(true);
    		
    		srfToBillCustomer.setPersistentObject(null);
    		srfToBillCustomer.setBusinessUnitIDFilter(buID);
    		srfToBillCustomer.setFilterForInvoicedBU(true);
    		srfToBillCustomer.setFilterForDefaultBU(true);
    		
    		srfFromDelCustomer.setBusinessUnitIDFilter(buID);
    		srfFromDelCustomer.setFilterForInvoicedBU(true);
    		srfFromDelCustomer.setFilterForDefaultBU(true);
    		
    		srfToDelCustomer.setBusinessUnitIDFilter(buID);
    		srfToDelCustomer.setFilterForInvoicedBU(true);
    		srfToDelCustomer.setFilterForDefaultBU(true);
    	} else {
    		// Passing 0 and false to every field removes the unit limits set by the branch above,
    		// so customer searches are no longer restricted to one unit when several are selected.
    		prevBUID = 0;
    		srfFromBillCustomer.setBusinessUnitIDFilter(0);
    		srfFromBillCustomer.setFilterForInvoicedBU(false);
    		srfFromBillCustomer.setFilterForDefaultBU(false);
    		
    		srfToBillCustomer.setBusinessUnitIDFilter(0);
    		srfToBillCustomer.setFilterForInvoicedBU(false);
    		srfToBillCustomer.setFilterForDefaultBU(false);
    		
    		srfFromDelCustomer.setBusinessUnitIDFilter(0);
    		srfFromDelCustomer.setFilterForInvoicedBU(false);
    		srfFromDelCustomer.setFilterForDefaultBU(false);
    		
    		srfToDelCustomer.setBusinessUnitIDFilter(0);
    		srfToDelCustomer.setFilterForInvoicedBU(false);
    		srfToDelCustomer.setFilterForDefaultBU(false);
    	}
    }
    
    /**
     * Creates all controls, wires their listeners, lays them out on mainPanel and applies the
     * defaults. The order matters: res is loaded first because every caption uses it, and
     * fillDefaults runs last because it touches nearly every control.
     */
    public void initializeMainPanel() throws Exception
    {
    	res = ABSResourceBundle.getBundle("ReportInvoicedAmountsComparisonForm_Res");
    	
    	isLLG = false;
    	try {
    		// A failed lookup is reported through ExceptionHandler and leaves the flag false, so
    		// the dialog falls back to the behavior used for other databases.
    		isLLG = CustomerCode.LLG.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
    	} catch	(Exception e) {
    		ExceptionHandler.handle(e);
    	}
    	
    	isRFL = false;
    	try {
    		isRFL = CustomerCode.RFL.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
    	} catch	(Exception e) {
    		ExceptionHandler.handle(e);
    	}
    	
    	// main selection
    	lblMainSelection = new JABSFaddingLabel();
    	lblMainSelection.setText(res.getString("lblPeriodSelection"));
    	
    	lblFromDate = new JLabel();
    	lblFromDate.setText(res.getString("lblFromDate1"));
    	dfFromDate = new JABSDateField();
    	
    	lblToDate = new JLabel();
    	lblToDate.setText(res.getString("lblTo"));
    	dfToDate = new JABSDateField();

    	lblFromDate2 = new JLabel();
    	lblFromDate2.setText(res.getString("lblFromDate2"));
    	dfFromDate2 = new JABSDateField();
    	// The second period is placed 13 months before the first from-date field and 12 months
    	// before the first to-date field, read from those fields as they stand at this point,
    	// before fillDefaults sets dfFromDate.
    	dfFromDate2.setDate(ABSUtil.getDatePlusMonths(dfFromDate.getSQLDate(), -13));
    	
    	lblToDate2 = new JLabel();
    	lblToDate2.setText(res.getString("lblTo"));
    	dfToDate2 = new JABSDateField();
    	dfToDate2.setDate(ABSUtil.getDatePlusMonths(dfToDate.getSQLDate(), -12));
    	
    	// customer selection
    	lblCustomerSelection = new JABSFaddingLabel();
    	lblCustomerSelection.setText(res.getString("lblCustomerSelection"));
    	
    	lblFromBusinessUnit = new JLabel();
    	lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit"));
    	cmbFromBusinessUnit = new BusinessUnitComboBox();
    	cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    	cmbFromBusinessUnit.setNotNull(true);
    	// A change at either business-unit end re-evaluates whether the customer fields should be
    	// limited to a single unit.
    	cmbFromBusinessUnit.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			setCustomerFilterInvoice();
    		}
    	});
    	lblToBusinessUnit = new JLabel();
    	lblToBusinessUnit.setText(res.getString("lblTo"));
    	cmbToBusinessUnit = new BusinessUnitComboBox();
    	cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    	cmbToBusinessUnit.setNotNull(true);
    	cmbToBusinessUnit.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			setCustomerFilterInvoice();
    		}
    	});
    	linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);
    	cbAllBusinessUnits = new JABSCheckBox();
    	cbAllBusinessUnits.setText(res.getString("lblAll"));
    	// Ticking All disables and clears the business-unit range; unticking re-enables it with
    	// the full first-to-last selection, which setCustomerFilterInvoice then sees as a
    	// multi-unit range unless the list has one entry.
    	cbAllBusinessUnits.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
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
    	cbAllMarketSegments.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			setMarketSegmentSelectionEnabled(!cbAllMarketSegments.isSelected());
    		}
    	});
    	
    	lblFromBillCustomer = new JLabel();
    	lblFromBillCustomer.setText(res.getString("lblFromBillCustomer"));
    	srfFromBillCustomer = new JABSCustomerSearchField();
    	srfFromBillCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    	srfFromBillCustomer.setNotNull(true);  
    	// Bill-customer fields search debtors, while the delivery fields below search with the
    	// debtor flag off and the not-debtor filter on; both pairs turn the active filter off.
    	srfFromBillCustomer.setSearchForDebtor(true);
    	srfFromBillCustomer.setFilterForActive(false);
    	
    	lblToBillCustomer = new JLabel();
    	lblToBillCustomer.setText(res.getString("lblTo"));
    	srfToBillCustomer = new JABSCustomerSearchField();
    	srfToBillCustomer.setSearchForDebtor(true);
    	srfToBillCustomer.setFilterForActive(false);
    	srfToBillCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    	srfToBillCustomer.setNotNull(true);
    	linkFromToField(srfFromBillCustomer, srfToBillCustomer);
    	cbAllBillCustomers = new JABSCheckBox();
    	cbAllBillCustomers.setText(res.getString("lblAll"));
    	cbAllBillCustomers.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			setBillCustomerSelectionEnabled(!cbAllBillCustomers.isSelected());
    		}
    	});
    	
    	lblFromDelCustomer = new JLabel();
    	lblFromDelCustomer.setText(res.getString("lblFromDelCustomer"));
    	srfFromDelCustomer = new JABSCustomerSearchField();
    	srfFromDelCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    	srfFromDelCustomer.setNotNull(true);    	
    	srfFromDelCustomer.setSearchForDebtor(false);
    	srfFromDelCustomer.setFilterForNotDebtors(true); //add filter for not debtors
    	srfFromDelCustomer.setFilterForActive(false);
    	
    	lblToDelCustomer = new JLabel();
    	lblToDelCustomer.setText(res.getString("lblTo"));
    	srfToDelCustomer = new JABSCustomerSearchField();
    	srfToDelCustomer.setSearchForDebtor(false);
    	srfToDelCustomer.setFilterForNotDebtors(true);  //add filter for not debtors 
    	srfToDelCustomer.setFilterForActive(false);
    	srfToDelCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    	srfToDelCustomer.setNotNull(true);
    	linkFromToField(srfFromDelCustomer, srfToDelCustomer);
    	cbAllDelCustomers = new JABSCheckBox();
    	cbAllDelCustomers.setText(res.getString("lblAll"));
    	cbAllDelCustomers.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			setDelCustomerSelectionEnabled(!cbAllDelCustomers.isSelected());
    		}
    	});
    	
    	lblProductSelection = new JABSFaddingLabel();
    	lblProductSelection.setText(res.getString("lblPeriodSelection"));
    	
    	lblFromActivity = new JLabel();
    	lblFromActivity.setText(res.getString("lblFromActivity_Text"));
    	cmbFromActivity = ActivityComboBox.createComboBox();
    	cmbFromActivity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Each activity end re-runs checkActivitySelection, which reloads or empties the
        // product-group combos to match.
        cmbFromActivity.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	checkActivitySelection();
            }
        });
        
        lblToActivity = new JLabel();
    	lblToActivity.setText(res.getString("lblTo"));
    	cmbToActivity = ActivityComboBox.createComboBox();
    	cmbToActivity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToActivity.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	checkActivitySelection();
            }
        });
        linkFromToField(cmbFromActivity, cmbToActivity);
    	cbAllActivitys = new JABSCheckBox();
    	cbAllActivitys.setText(res.getString("lblAll"));
    	cbAllActivitys.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			setActivitySelectionEnabled(!cbAllActivitys.isSelected());
    		}
    	});

    	lblFromProductGroup = new JLabel();
    	lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
    	// Created with null; fillDefaults leaves them empty through checkActivitySelection, and
    	// they are filled only when one activity is chosen at both ends.
    	cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
    	cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromProductGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	checkProductGroupSelection();
            }
        });
        
        lblToProductGroup = new JLabel();
    	lblToProductGroup.setText(res.getString("lblTo"));
    	cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
    	cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToProductGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	checkProductGroupSelection();
            }
        });
        linkFromToField(cmbFromProductGroup, cmbToProductGroup);
		cbAllProductGroups = new JABSCheckBox();
		cbAllProductGroups.setText(res.getString("lblAll"));
		cbAllProductGroups.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
		}});
			
    	lblFromProduct = new JLabel();
    	lblFromProduct.setText(res.getString("lblFromProduct_Text"));
    	srfFromProduct = new JABSProductSearchField();
    	// Both product fields get the same type, merchandise list and flags, so the two ends of
    	// the range search the same set of products.
    	srfFromProduct.setType('B');
    	srfFromProduct.setAllowedTypesOfMerchandize(new int[]{ 1, 2, 4, 3, 5 });
    	srfFromProduct.setSearchForNotExisting(false);
    	srfFromProduct.setFilterForActive(false);
    	srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    	
    	lblToProduct = new JLabel();
    	lblToProduct.setText(res.getString("lblTo"));
    	srfToProduct = new JABSProductSearchField();
    	srfToProduct.setType('B');
    	srfToProduct.setAllowedTypesOfMerchandize(new int[]{ 1, 2, 4, 3, 5 });
    	srfToProduct.setSearchForNotExisting(false);
    	srfToProduct.setFilterForActive(false);
    	srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    	linkFromToField(srfFromProduct, srfToProduct);
    	
    	cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("lblAll"));
		cbAllProducts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});
		
		lblFromInvoiceLineType = new JLabel();
		lblFromInvoiceLineType.setText(res.getString("lblFromInvoiceLineType_Text"));
		// Both line-type combos are created empty of accepted types here; fillDefaults sets the
		// accepted list and loads them for the plant.
		cmbMinInvoiceLineType = InvoiceLineTypeComboBox.createComboBox();
		cmbMinInvoiceLineType.setNotNull(true);
		cmbMinInvoiceLineType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblFromInvoiceLineType.setLabelFor(cmbMinInvoiceLineType);
		cmbMaxInvoiceLineType = InvoiceLineTypeComboBox.createComboBox();
		cmbMaxInvoiceLineType.setNotNull(true);
		cmbMaxInvoiceLineType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbMinInvoiceLineType, cmbMaxInvoiceLineType);
		
		cbAllInvoiceLineTypes = new JABSCheckBox();
		cbAllInvoiceLineTypes.setText(res.getString("lblAll"));
		cbAllInvoiceLineTypes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setInvoiceLineTypesSelectionEnabled(!cbAllInvoiceLineTypes.isSelected());
			}
		});
		
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection"));
		
		cbShowSummarizedAmounts = new JABSCheckBox();
		cbShowSummarizedAmounts.setText(res.getString("cbShowSummarizedAmounts_Text"));
		
		// misc
		cbSelections = new JABSCheckBox();
    	cbSelections.setText(res.getString("cbSelections_Text"));
    	
    	cbPagePerCustomer = new JABSCheckBox();
    	cbPagePerCustomer.setText(res.getString("cbPagePerCustomer_Text"));
    	
    	cbPreview = new JABSCheckBox();
	    cbPreview.setText(res.getString("cbPreview_Text"));
    	
    	// Rows are counted in line; each range row puts its label in column 1, the from control in
    	// columns 2 to 4, the To label in 5, the to control from column 6 and the All box in
    	// column 9.
    	mainPanel = new ABSGridBagPanel();
		// first line
		int line = 1;
		
		// Main selection
		mainPanel.addFilledComponent(lblMainSelection, 	line, 1, 9, 1, 2);
		line++;
		mainPanel.addComponent(lblFromDate, 			line, 1);
		mainPanel.addComponent(dfFromDate, 				line, 2, 3, 1);
		mainPanel.addComponent(lblToDate, 				line, 5);
		mainPanel.addComponent(dfToDate, 				line, 6, 3, 1);
		line++;
		mainPanel.addComponent(lblFromDate2, 			line, 1);
		mainPanel.addComponent(dfFromDate2, 				line, 2, 3, 1);
		mainPanel.addComponent(lblToDate2, 				line, 5);
		mainPanel.addComponent(dfToDate2, 				line, 6, 3, 1);
		line++;
		// Customer selection
		mainPanel.addFilledComponent(lblCustomerSelection,line, 1, 9, 1, 2);
		line++;
		mainPanel.addComponent(lblFromBusinessUnit,		line, 1);
		mainPanel.addComponent(cmbFromBusinessUnit, 	line, 2, 3, 1);
		mainPanel.addComponent(lblToBusinessUnit, 		line, 5);
		mainPanel.addComponent(cmbToBusinessUnit, 		line, 6, 3, 1);
		mainPanel.addComponent(cbAllBusinessUnits, 		line, 9, 1, 1);
		line++;
		mainPanel.addComponent(lblFromMarketSegment,	line, 1);
		mainPanel.addComponent(cmbFromMarketSegment, 	line, 2, 3, 1);
		mainPanel.addComponent(lblToMarketSegment, 		line, 5);
		mainPanel.addComponent(cmbToMarketSegment, 		line, 6, 3, 1);
		mainPanel.addComponent(cbAllMarketSegments, 	line, 9, 1, 1);
		line++;
		mainPanel.addComponent(lblFromBillCustomer, 	line, 1);
		mainPanel.addComponent(srfFromBillCustomer, 	line, 2, 3, 1);
		mainPanel.addComponent(lblToBillCustomer, 		line, 5);
		mainPanel.addComponent(srfToBillCustomer, 		line, 6, 3, 1);
		mainPanel.addComponent(cbAllBillCustomers, 		line, 9, 1, 1);
		line++;
		mainPanel.addComponent(lblFromDelCustomer, 		line, 1);
		mainPanel.addComponent(srfFromDelCustomer, 		line, 2, 3, 1);
		mainPanel.addComponent(lblToDelCustomer, 		line, 5);
		mainPanel.addComponent(srfToDelCustomer, 		line, 6, 3, 1);
		mainPanel.addComponent(cbAllDelCustomers, 		line, 9, 1, 1);
		line++;
		// product selection
		mainPanel.addFilledComponent(lblProductSelection, line, 1, 9, 1, 2);
		line++;
		mainPanel.addComponent(lblFromActivity, 		line, 1);
		mainPanel.addComponent(cmbFromActivity, 		line, 2, 3, 1);
		mainPanel.addComponent(lblToActivity, 			line, 5);
		mainPanel.addComponent(cmbToActivity, 			line, 6, 2, 1);
		mainPanel.addComponent(cbAllActivitys, 			line, 9, 1, 1);
		line++;
		mainPanel.addComponent(lblFromProductGroup,		line, 1);
		mainPanel.addComponent(cmbFromProductGroup, 	line, 2, 3, 1);
		mainPanel.addComponent(lblToProductGroup, 		line, 5);
		mainPanel.addComponent(cmbToProductGroup, 		line, 6, 2, 1);
		mainPanel.addComponent(cbAllProductGroups, 		line, 9, 1, 1);
		line++;
		mainPanel.addComponent(lblFromProduct, 			line, 1);
		mainPanel.addComponent(srfFromProduct, 			line, 2, 3, 1);
		mainPanel.addComponent(lblToProduct, 			line, 5);
		mainPanel.addComponent(srfToProduct, 			line, 6, 2, 1);
		mainPanel.addComponent(cbAllProducts, 			line, 9, 1, 1);
		line++;
		mainPanel.addComponent(lblFromInvoiceLineType, 	line, 1);
		mainPanel.addComponent(cmbMinInvoiceLineType, 	line, 2, 3, 1);
		mainPanel.addComponent(new JLabel(res.getString("lblTo")), line, 5);
		mainPanel.addComponent(cmbMaxInvoiceLineType, 	line, 6, 3, 1);
		mainPanel.addComponent(cbAllInvoiceLineTypes, 	line, 9, 1, 1);
		line++;
		// miscellaneous selections
		mainPanel.addFilledComponent(lblMiscellaneousSelection, line, 1, 9, 1, 2);
		line++;
		// The summarized-amounts option is placed on the panel only when isLLG is true; otherwise
		// it cannot be changed and stays unticked from fillDefaults, so MyThread uses reportName.
		if (isLLG) {
			mainPanel.addComponent(cbShowSummarizedAmounts, line, 2, 3, 1);
		}
		mainPanel.addComponent(cbSelections, 			line, 6, 2, 1);
		line++;
		mainPanel.addComponent(cbPreview, 				line, 6, 2, 1);
		line++;
		mainPanel.addComponent(cbPagePerCustomer, 		line, 6, 2, 1);
		
		// Runs after the layout, when every control that fillDefaults touches exists.
		fillDefaults();
    }
    
    /**
     * Checks the dialog and turns each selection into a lower and upper bound, showing an error
     * and returning false at the first failed check. Ranges whose All box is ticked get fixed wide
     * bounds instead. On success it resolves the print language, starts MyThread and returns true
     * without waiting for the report; if creating or starting the thread throws, the error is
     * handled and false is returned.
     */
    public boolean actionOk()
    {	
    	// mainselection
    	// get min and max date, also check date 1 before date 2 and if from and to dates are set
    	if (dfFromDate.getDate() == null) {
    		JOptionPane.showMessageDialog(this, res.getString("msgMinDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    		return false;
    	}
    	
    	Date minDate = dfFromDate.getSQLDate();
    	if (dfFromDate2.getDate() == null) {
    		JOptionPane.showMessageDialog(this, res.getString("msgMinDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    		return false;
    	}
    	Date minDate2 = dfFromDate2.getSQLDate();
    	
    	if (dfToDate.getDate() == null) {
    		JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    		return false;
    	}
    	
    	Date maxDate = dfToDate.getSQLDate();
    	if (dfToDate2.getDate() == null) {
    		JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    		return false;
    	}
    	Date maxDate2 = dfToDate2.getSQLDate();
    	
    	// Both periods are checked for order.
    	if (minDate.compareTo(maxDate) > 0 || minDate2.compareTo(maxDate2) > 0) {
    		JOptionPane.showMessageDialog(this, res.getString("msgMaxDate1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    		return false;
    	}
    	
    	// Only the first period must lie within one calendar year: a first period running from
    	// November of one year to January of the next gives yearFrom != yearTo and is rejected,
    	// while the second period has no such check.
    	int yearFrom = ABSUtil.getYearNumber(minDate);
    	int yearTo = ABSUtil.getYearNumber(maxDate);

    	if (yearFrom != yearTo) {
    		JOptionPane.showMessageDialog(this, res.getString("msgDifferentYears"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    		return false;
    	}
    	
    	// get min and max businessunits
    	String minBusinessUnitCode;
    	String maxBusinessUnitCode;
    	// With All unticked both ends must be chosen, and the codes are compared as strings, so
    	// the order is lexicographic: a from code 9 with a to code 10 is rejected because "9"
    	// sorts after "10".
    	if (!cbAllBusinessUnits.isSelected()) {
    		// get min businessunit
    		if (cmbFromBusinessUnit.getSelectedItem() == null) {
    			JOptionPane.showMessageDialog(this, res.getString("msgMinBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    			return false;
    		}
    		
    		minBusinessUnitCode = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getCode(); 
    		
    		// get max businessunit, also compare min<=max
    		if (cmbToBusinessUnit.getSelectedItem() == null) {
    			JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    			return false;
    		}
    		
    		maxBusinessUnitCode = ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).getCode();
    		
    		if (minBusinessUnitCode.compareTo(maxBusinessUnitCode) > 0) {
    			JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    			return false;
    		}
    	} else {
    		// A single space and six Zs are the business-unit bounds sent to the report when All
    		// is ticked.
    		minBusinessUnitCode = " ";
    		maxBusinessUnitCode = "ZZZZZZ";
    	}
    	
    	// get min and max marketsegements
    	String minMarketSegmentCode;
    	String maxMarketSegmentCode;
    	// Market segments follow the business-unit rules: both ends required and a lexicographic
    	// order check on the codes.
    	if (!cbAllMarketSegments.isSelected()) {
    		if (cmbFromMarketSegment.getSelectedItem() == null) {
    			JOptionPane.showMessageDialog(this, res.getString("msgMinMarketSegment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    			return false;
    		}
    		minMarketSegmentCode = ((MarketSegment)cmbFromMarketSegment.getSelectedItem()).getCode(); 
    		
    		if (cmbToMarketSegment.getSelectedItem() == null) {
    			JOptionPane.showMessageDialog(this, res.getString("msgMaxMarketSegment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    			return false;
    		}
    		maxMarketSegmentCode = ((MarketSegment)cmbToMarketSegment.getSelectedItem()).getCode();
    		if (minMarketSegmentCode.compareTo(maxMarketSegmentCode) > 0) {
    			JOptionPane.showMessageDialog(this, res.getString("msgMaxMarketSegment1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    			return false;
    		}
    	} else {
    		minMarketSegmentCode = " ";
    		maxMarketSegmentCode = "ZZZZZZ";
    	}
    	
    	// get min and max billcustomers
    	long minBillCustomerNr;
    	long maxBillCustomerNr;
    	if (!cbAllBillCustomers.isSelected()) {
    		if (srfFromBillCustomer.getSelectedCustomer() == null) {
    			JOptionPane.showMessageDialog(this, res.getString("msgMinBillCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    			return false;
    		}
    		minBillCustomerNr = srfFromBillCustomer.getSelectedCustomer().getNumber();
    		
    		if (srfToBillCustomer.getSelectedCustomer() == null) {
    			JOptionPane.showMessageDialog(this, res.getString("msgMaxBillCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    			return false;
    		}
    		maxBillCustomerNr = srfToBillCustomer.getSelectedCustomer().getNumber();
    		
    		// Customer numbers are compared numerically, unlike the codes above, so 9 to 10 is a
    		// valid range here.
    		if (maxBillCustomerNr < minBillCustomerNr) {
    			JOptionPane.showMessageDialog(this, res.getString("msgMaxBillCustomer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    			return false;
    		}
    	} else  {
    		// 0 to 999999999999 is the bill-customer range sent when All is ticked; the delivery
    		// customers below use the same bounds.
    		minBillCustomerNr = 0;
    		maxBillCustomerNr = 999999999999l;
    	}
    	
    	// get min and max delcustomers
    	long minDelCustomerNr;
    	long maxDelCustomerNr;
    	if (!cbAllDelCustomers.isSelected()) {
    		if (srfFromDelCustomer.getSelectedCustomer() == null) {
    			JOptionPane.showMessageDialog(this, res.getString("msgMinDelCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    			return false;
    		}
    		minDelCustomerNr = srfFromDelCustomer.getSelectedCustomer().getNumber();
    		
    		if (srfToDelCustomer.getSelectedCustomer() == null) {
    			JOptionPane.showMessageDialog(this, res.getString("msgMaxDelCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    			return false;
    		}
    		maxDelCustomerNr = srfToDelCustomer.getSelectedCustomer().getNumber();
    		
    		if(maxDelCustomerNr < minDelCustomerNr) {
    			JOptionPane.showMessageDialog(this, res.getString("msgMaxDelCustomer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    			return false;
    		}
    	} else {
    		minDelCustomerNr = 0;
    		maxDelCustomerNr = 999999999999l;
    	}
    	
    	// get min and max Activity
    	String minActivityCode;
    	String maxActivityCode;
    	// Unlike business units, an empty activity end is not an error: the missing bound falls
    	// back to the wide value, and no order check follows for activities.
    	if (!cbAllActivitys.isSelected()) {
    		if (cmbFromActivity.getSelectedItem() != null) {
    			minActivityCode = ((Activity)cmbFromActivity.getSelectedItem()).getCode();
    		} else {
    			minActivityCode = " ";
    		}
    		if (cmbToActivity.getSelectedItem() != null) {
    			maxActivityCode = ((Activity)cmbToActivity.getSelectedItem()).getCode();
    		} else {
    			maxActivityCode = "ZZZZZZ";
    		}
    	} else {
    		minActivityCode = " ";
    		maxActivityCode = "ZZZZZZ";
    	}
    	
    	// get min and max ProductGroup
    	String minProductGroup;
    	String maxProductGroup;
    	if (!cbAllProductGroups.isSelected()) {
	    	if (cmbFromProductGroup.getSelectedItem() != null) {
	    		minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();
	    	} else {
	    		minProductGroup = " ";
	    	}
	    	if (cmbToProductGroup.getSelectedItem() != null) {
	    		maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();
	    	} else {
	    		maxProductGroup = "ZZZZZZ";
	    	}
    	} else {
    		minProductGroup = " ";
    		maxProductGroup = "ZZZZZZ";
    	}
    	
    	// The order check runs after the fallbacks are applied and ignores case; the All bounds, a
    	// space and six Zs, always pass because a space sorts before Z.
    	if(maxProductGroup.compareToIgnoreCase(minProductGroup) < 0) {
    		JOptionPane.showMessageDialog(this, res.getString("msgInvalidPg"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    		return false;
    	}
    	
    	// get min and max product
    	String minProduct;
    	String maxProduct;
    	if (!cbAllProducts.isSelected()) {
	    	if (srfFromProduct.getSelectedProduct() != null) {
	    		minProduct = srfFromProduct.getSelectedProduct().getCode();
	    	} else {
	    		minProduct = " ";
	    	}
	    	if (srfToProduct.getSelectedProduct() != null) {
	    		maxProduct = srfToProduct.getSelectedProduct().getCode();
	    	} else {
	    		// Product codes get twelve Zs as the upper fallback, twice the length used for the
	    		// other codes.
	    		maxProduct = "ZZZZZZZZZZZZ";
	    	}
		} else {
			minProduct = " ";
			maxProduct = "ZZZZZZZZZZZZ";
		}
    	
    	if(maxProduct.compareToIgnoreCase(minProduct) < 0) {
    		JOptionPane.showMessageDialog(this, res.getString("msgInvalidPr"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    		return false;
    	}
    	
    	// get min and max invoice line type
    	int minInvoice;
    	int maxInvoice;
    	if (!cbAllInvoiceLineTypes.isSelected()) {
    		if (cmbMinInvoiceLineType.getSelectedItem() == null) {
    			JOptionPane.showMessageDialog(this, res.getString("msgMinInvoiceLineType"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    			return false;
    		}
    		// Line types are compared as integers, so a range from type 3 to type 12 passes.
    		minInvoice = ((InvoiceLineType)cmbMinInvoiceLineType.getSelectedItem()).getType();
    		
    		if (cmbMaxInvoiceLineType.getSelectedItem() == null) {
    			JOptionPane.showMessageDialog(this, res.getString("msgMaxInvoiceLineType"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    			return false;
    		}
    		maxInvoice = ((InvoiceLineType)cmbMaxInvoiceLineType.getSelectedItem()).getType();
    		if (minInvoice > maxInvoice) {
    			JOptionPane.showMessageDialog(this, res.getString("msgMaxInvoiceLineType1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    			return false;
    		}
    	} else {
    		// 0 to 99 is the line-type range sent when All is ticked.
    		minInvoice = 0;
    		maxInvoice = 99;
    	}
    	
    	// selections?
    	boolean selections = cbSelections.isSelected();
    	
    	// show summarized amounts information
    	boolean showSummarizedAmountsInfo = cbShowSummarizedAmounts.isSelected();
    	
    	// show page per customer
	boolean isPagePerCustomer = cbPagePerCustomer.isSelected();
    	
    	// preview?
	boolean preview = cbPreview.isSelected();
    	
	// The report language is the user's current language when it has translate-description set,
	// otherwise the plant's language. It is then reloaded through the customer manager; if that
	// fails, the error is handled and the code of the object already held is used.
	Language language = null;
		if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
			language = ABSSettings.getCurrentLanguage();
		} else {
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		}
		
		try {
			language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
		} catch(Exception ex) {
			ExceptionHandler.handle(ex);
		}
		
		String languageCode = language.getCode();
	
		
		// launch thread
    	try {
	    	// All values go to the thread as a snapshot, so edits made in the dialog after OK do
	    	// not change the running report.
	    	MyThread thread = new MyThread(minDate, maxDate, minDate2, maxDate2, minBusinessUnitCode, maxBusinessUnitCode, 
					minMarketSegmentCode, maxMarketSegmentCode, minBillCustomerNr,
					maxBillCustomerNr, minDelCustomerNr, maxDelCustomerNr, 
					minActivityCode, maxActivityCode, minProduct, maxProduct,
					minProductGroup, maxProductGroup,
					minInvoice, maxInvoice,
			selections, showSummarizedAmountsInfo, isPagePerCustomer, preview, languageCode );
	    	thread.start();
			return true;
    	} catch (Exception e) {
    		ExceptionHandler.handle(e);
    	}
    	return false;
    }
    
    /**
     * Fills and prints the report off the calling thread, using only the values captured by its
     * constructor plus the enclosing form's isRFL flag and reportName.
     */
    private class MyThread extends Thread
    {
    	
		Date								minDate;
		Date								maxDate;
		Date								minDate2;
		Date								maxDate2;
		String 								minBusinessUnitCode;
		String 								maxBusinessUnitCode;
		String 								minMarketSegmentCode;
		String 								maxMarketSegmentCode;
		long								minBillCustomerNr;
		long								maxBillCustomerNr;
		long								minDelCustomerNr;
		long								maxDelCustomerNr;
		String								minActivityCode;
		String								maxActivityCode;
		String								minProduct;
		String								maxProduct;
		String								minProductGroup;
		String								maxProductGroup;
		boolean								selections;
		boolean								showSummarizedAmountsInfo;
		boolean								isPagePerCustomer;
		boolean								preview;
		int 								minInvoice;
		int 								maxInvoice;
		String 								languageCode;
		
    	MyThread(Date minDate, Date maxDate, Date minDate2, Date maxDate2,
    			 String minBusinessUnitCode, String maxBusinessUnitCode,
    			 String minMarketSegmentCode, String maxMarketSegmentCode,
    			 long minBillCustomerNr, long maxBillCustomerNr,
    			 long minDelCustomerNr, long maxDelCustomerNr,
    			 String minActivityCode, String maxActivityCode,
    			 String minProduct, String maxProduct,
    			 String minProductGroup, String maxProductGroup,
    			 int minInvoice, int maxInvoice,
				 boolean selections,
				 boolean showSummarizedAmountsInfo,
			 boolean isPagePerCustomer,
			 boolean preview,
			 String languageCode) throws RemoteException
    	{
	    	// A daemon thread, so an unfinished report run does not keep the JVM alive once all
	    	// other non-daemon threads end.
	    	setDaemon(true);
	    	this.minDate = minDate;
	    	this.maxDate = maxDate;
	    	this.minDate2 = minDate2;
	    	this.maxDate2 = maxDate2;
	    	
	    	this.minBusinessUnitCode = minBusinessUnitCode;
	    	this.maxBusinessUnitCode = maxBusinessUnitCode;
	    	
	    	this.minMarketSegmentCode = minMarketSegmentCode;
	    	this.maxMarketSegmentCode = maxMarketSegmentCode;
	    	
	    	this.minBillCustomerNr = minBillCustomerNr;
	    	this.maxBillCustomerNr = maxBillCustomerNr;
	    	
	    	this.minDelCustomerNr = minDelCustomerNr;
	    	this.maxDelCustomerNr = maxDelCustomerNr;
	    	
			this.selections = selections;
			this.showSummarizedAmountsInfo = showSummarizedAmountsInfo;
			
			this.isPagePerCustomer = isPagePerCustomer;
			this.preview = preview;
			
			this.minActivityCode = minActivityCode;
			this.maxActivityCode = maxActivityCode;
			
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			
			this.minProductGroup = minProductGroup;
			this.maxProductGroup = maxProductGroup;
			
			this.minInvoice = minInvoice;
			this.maxInvoice = maxInvoice;
			
			this.languageCode = languageCode;
    	}
    	
    	/**
    	 * Picks the report file, sets every filter as a string parameter, stores the period dates
    	 * on the server as a report run and passes that run's ID, then prints or previews.
    	 * Exceptions go to ExceptionHandler; nothing is reported back to actionOk, which has
    	 * already returned.
    	 */
    	public void run()
    	{
    		try {
    			ReportEngineNew ren = null;
    			// The summarized variant uses its own report file; otherwise the default
    			// reportName is used.
    			if(!showSummarizedAmountsInfo) {
    				ren = new ReportEngineNew(reportName);
    			} else {
    				ren = new ReportEngineNew("InvoicedAmountsComparisonSummarized.rpt");
    			}
    			// A date is built for each period's year with month 0 and day 1; these dates are
    			// used only in the RFL branches below.
    			int yearFrom = ABSUtil.getYearNumber(minDate);
    			int yearFrom2 = ABSUtil.getYearNumber(minDate2);
    			Date startdate1 = ABSUtil.getDateFromYearMonthDay(yearFrom, 0, 1);
    			Date startdate2 = ABSUtil.getDateFromYearMonthDay(yearFrom2, 0, 1); 
    			
    			//If current customer is RFL, we need to pass the correct start date
    			//to ReportParam table entry AND the PARAM_START_DATE parameter
    			if(isRFL) {
    				ren.setParameter("{?PARAM_START_DATE1}", String.valueOf(startdate1));
    				ren.setParameter("{?PARAM_START_DATE2}", String.valueOf(startdate2));
    			}
    			
    			// java.sql.Date values pass through String.valueOf, which yields the yyyy-mm-dd
    			// form produced by Date.toString.
    			ren.setParameter("{?PARAM_FROM_DATE1}", String.valueOf(minDate));
    			ren.setParameter("{?PARAM_TO_DATE1}", String.valueOf(maxDate));
    			ren.setParameter("{?PARAM_FROM_DATE2}", String.valueOf(minDate2));
    			ren.setParameter("{?PARAM_TO_DATE2}", String.valueOf(maxDate2));
    			ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", String.valueOf(minBusinessUnitCode));
    			ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", String.valueOf(maxBusinessUnitCode));
    			
    			ren.setParameter("{?PARAM_MIN_MARKETSEGMENT}", String.valueOf(minMarketSegmentCode));
    			ren.setParameter("{?PARAM_MAX_MARKETSEGMENT}", String.valueOf(maxMarketSegmentCode));

    			ren.setParameter("{?PARAM_MIN_BILLCUSTOMER}", String.valueOf(minBillCustomerNr));
    			ren.setParameter("{?PARAM_MAX_BILLCUSTOMER}", String.valueOf(maxBillCustomerNr));
    			
    			ren.setParameter("{?PARAM_MIN_DELCUSTOMER}", String.valueOf(minDelCustomerNr));
    			ren.setParameter("{?PARAM_MAX_DELCUSTOMER}", String.valueOf(maxDelCustomerNr));
    			
    			ren.setParameter("{?PARAM_MIN_ACTIVITYCODE}", String.valueOf(minActivityCode));
    			ren.setParameter("{?PARAM_MAX_ACTIVITYCODE}", String.valueOf(maxActivityCode));
    			
				ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", String.valueOf(minProductGroup));
				ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", String.valueOf(maxProductGroup));

				ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProduct));
				ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProduct));
				
				ren.setParameter("{?PARAM_MIN_INVOICELINETYPE}", String.valueOf(minInvoice));
				ren.setParameter("{?PARAM_MAX_INVOICELINETYPE}", String.valueOf(maxInvoice));

				
				// use default translation when printing
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				
    			// The plant name is read from the current settings when the thread runs, not taken
    			// from the snapshot.
    			ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
    			
    			ren.setParameter("{?PARAM_PAGE_PER_CUSTOMER}", String.valueOf(isPagePerCustomer));

				ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));

				// The four period dates are stored as one ReportParam; for RFL both from-dates are
				// replaced by the year-start dates computed above, while the two to-dates are the
				// same in both branches.
				ReportParam rp = new ReportParam();
				
				//If current customer is RFL, we need to pass the correct start date
    			//to ReportParam table entry AND the PARAM_START_DATE parameter
    			if(isRFL) {
    				rp.setDateValue1(startdate1);
    				rp.setDateValue2(maxDate);
    				rp.setDateValue3(startdate2);
    				rp.setDateValue4(maxDate2);
    			} else {
					rp.setDateValue1(minDate);
					rp.setDateValue2(maxDate);
					rp.setDateValue3(minDate2);
					rp.setDateValue4(maxDate2);
    			}
				
				ArrayList parameters = new ArrayList();
				parameters.add(rp);
				
				// createReportParams returns an ID for the stored parameters, which is passed as
				// PARAM_REPORT_RUN_ID to tie this run to the stored dates.
				long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
				
				ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
    			
    			// The preview flag captured from the dialog chooses between direct printing and
    			// printPreview.
    			if(!preview) {
    				PrintingEngineManager.getInstance().print(ren);
    			} else {
    				PrintingEngineManager.getInstance().printPreview(ren);
    			}
    		} catch(Exception e) {
    			ExceptionHandler.handle(e);
    		}
    	}
    }
    
	/**
	 * Default report file, used when summarized amounts are off and also passed to the
	 * print-configuration lookup in fillDefaults.
	 */
	private static final String reportName = "InvoicedAmountsComparison.rpt";
}
