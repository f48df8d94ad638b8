/*
 * Edits one line of a sales order or of a credit note inside the work-order-line dialog, building
 * on the sales work-order-line form it extends. jbInit first calls initialize to create and rewire
 * the widgets, then lays out a customer and debtor header above three tabs: order line,
 * instructions and emblems. mapObjectToScreen fills those tabs from the line and its parent
 * WorkOrder, and mapScreenToObject copies them back before store or create sends the line to the
 * garment manager. The parent's origin, cached in origin, picks the path: for 6 most steps defer
 * to the superclass, otherwise the product, size, finishing method, grade, price and code-uniquely
 * choices are rebuilt from the lines of the credited order held in creditWo. load also records the
 * previous ordered, outstanding and cancelled quantities in inherited fields.
 */
package obvatia.forms.garment;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SystemSettingValue;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSTextArea;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Sales order line form.
 */
public class JSalesOrderLine extends JWorkOrderLineSales
{
	private static final long serialVersionUID = 1L;
	
    JLabel lblDebtor;
    /**
     * Shows the number and name of the parent order's debtor; mapObjectToScreen clears it when a
     * customer exists but has no debtor.
     */
    public JABSRedisplayField txtDebtor;
    
    JLabel lblSalesRep1, lblSalesRep2;
 
    // Order line information
    JLabel lblToBeCreditedQty;
    JLabel lblReturnedQty; 
    /**
     * Credit-note counterpart of sfRequestedQty and laid out in the same grid cell; initialize
     * limits it to 1..999999 and hooks a listener that keeps the outstanding quantity in step with
     * it.
     */
    JABSSpinField sfToBeCreditedQty;
    /**
     * Shares a cell with txtIssuedQty; on the credit-note path it only displays the line's
     * returned quantity and is never enabled.
     */
    JABSSpinField sfReturnedQty;
    
    /**
     * Header panel above the tabs holding the customer and debtor fields.
     */
    ABSGridBagPanel panelGeneral;
 
    //Extra tabs
    protected JTabbedPane tabbedPane;
    private JPanel instructionsPanel;
    /**
     * Free-text instructions of the line, limited to 300 characters and allowed to be empty.
     */
    private JABSTextArea txtInstructions; 
    
    protected JABSFaddingLabel titleProductDetails;
    protected JABSFaddingLabel titleQuantities;
    protected JABSFaddingLabel titlePricing;
    /**
     * Created only when zipSalesEmployee is true; otherwise it stays null and jbInit never adds
     * it.
     */
    protected JABSFaddingLabel titleSalesRepresentatives;
    
    /**
     * Parent order cached by mapObjectToScreen and read by the helper methods it calls;
     * mapScreenToObject fetches the parent again into a local instead.
     */
    WorkOrder wo;
    /**
     * Copied from the parent order in mapObjectToScreenForOrderLineTab; the value 6 selects the
     * sales path, any other value the credit-note path, while the combo listeners test for 7
     * specifically.
     */
    int origin;
    /**
     * Credited order taken from the parent; populateProductComboBoxForCreditNotes reloads it with
     * its lines, and every credit-note lookup walks those lines.
     */
    WorkOrder creditWo;
    
    /**
     * Either 0 or 1; set to 1 when the loaded line carries the flag or after a net price update,
     * and written to the line only when adding.
     */
    int manualPriceChange = 0;
    
    // value of setting DEFPRODSELSALESORDER
    int settingDefProdSelSalesOrder;
    
    // whether setting DEFPRODSELSALESORDER is used as default
    boolean settingDefProdSelSalesOrderIsUsedAsDefault;
    
    /**
     * Filled from the system setting named in the annotation; when it is not 1 the requested
     * quantity also stays editable for statuses "20", "25" and "15".
     */
    @SystemSettingValue(settingCode = "SALESNOTERESERVATION")
    private int ssSalesNoteReservation;
    
    /**
     * Only fixes the preferred size; the widgets are created later by jbInit through initialize.
     */
    public JSalesOrderLine() 
    {
		setPreferredSize(new Dimension(760, 420));
    }
    
    protected void initialize()
    {
    	// The superclass must run first because the inherited widgets relabelled and rewired
    	// below, such as lblNet and the size and finishing combos, are created there.
    	super.initialize();
    	
    	setStratedFromSalesOrder( true);

    	 lblDebtor = new JLabel();
         lblDebtor.setText(res.getString("lblDebtor_Text"));
         txtDebtor = new JABSRedisplayField();
         txtDebtor.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
         lblDebtor.setLabelFor(txtDebtor);
      
  		 lblToBeCreditedQty = new JLabel();
		 lblToBeCreditedQty.setText(res.getString("lblToBeCreditedQty_Text"));
		 sfToBeCreditedQty = new JABSSpinField();
		 // A lower bound of 1 keeps the credited quantity from being set to zero through the
		 // spinner.
		 sfToBeCreditedQty.setMinMaxValues(1, 999999);

		 lblToBeCreditedQty.setLabelFor(sfToBeCreditedQty);
		 sfToBeCreditedQty.addChangeListener(new QuantityChangeListenerForCreditNotes());

		 lblReturnedQty = new JLabel();
		 lblReturnedQty.setText(res.getString("lblReturnedQty_Text"));
		 sfReturnedQty = new JABSSpinField();
		
		 lblReturnedQty.setLabelFor(sfReturnedQty);
		 
		 lblNet.setText(res.getString("lblNetSalesPrice_Text"));
		 
		// Only when sales employees are in use are the inherited labels renamed and the section
		// title created; jbInit checks the same flag before adding them.
		if (zipSalesEmployee) {
			lblSalesEmpl1.setText(res.getString("lblSalesRep1_Text"));
			lblSalesEmpl2.setText(res.getString("lblSalesRep2_Text"));
			titleSalesRepresentatives = new JABSFaddingLabel();
			titleSalesRepresentatives.setText(res.getString("titleSalesRepresentatives"));
		}

		titleProductDetails = new JABSFaddingLabel();
		titleProductDetails.setText(res.getString("titleProductDetails"));
		titleQuantities = new JABSFaddingLabel();
		titleQuantities.setText(res.getString("titleQuantities"));
		titlePricing = new JABSFaddingLabel();
		titlePricing.setText(res.getString("titlePricing"));
		
		txtInstructions = new JABSTextArea(50, 50);
		txtInstructions.setNoOfChars(300);
		txtInstructions.setNotNull(false);
		txtInstructions.setEnabled(true);
		txtInstructions.setPreferredSize(new Dimension(275, 80));
		
		// Drops the first action listener already on the size combo and replaces it with the one
		// below; this needs at least one listener to be registered, otherwise the array index
		// throws.
		cmbSizeDefinition.removeActionListener(cmbSizeDefinition.getActionListeners()[0]);
		
		// For a credit note the finishing list is rebuilt first so that the price and
		// code-uniquely lookups that follow see the choices for the new size; available stock is
		// recalculated only on add.
		cmbSizeDefinition.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) 
                    {
                            if (origin == 7)
                                    sizeSelectedForCreditNotes();
                            if (getMode() == 1)
                                    calculateAvailableStock();

                            calculateDefaultSalesPrice();
                            actionProductListPerCustomer();
                    }
		});
		
		// Same replacement for the finishing combo: the credit-note grade list is rebuilt before
		// the price and code-uniquely lookups read the selected grade.
		cmbFinishingMethod.removeActionListener(cmbFinishingMethod.getActionListeners()[0]);
		cmbFinishingMethod.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) 
                    {
                            if (origin == 7)
                                    finishingMethodSelectedForCreditNotes();

                            calculateDefaultSalesPrice();
                            actionProductListPerCustomer();
                    }
		});
}
    
    protected void jbInit() 
    {
        // Widgets must exist before they are placed in the panels below.
        initialize();
        try 
        {
            // If reading either setting fails the error is only logged and both fields keep their
            // defaults, false and 0, so on add a sales order preselects product type 2.
            settingDefProdSelSalesOrderIsUsedAsDefault =
                         ProxyAppServer.getInstance().isSettingUsedAsDefault(
                                 "DEFPRODSELSALESORDER");
            settingDefProdSelSalesOrder = ProxyAppServer.getInstance().getIntegerSettingValue(
                                    "DEFPRODSELSALESORDER");
        }
        catch (Exception e) 
        {
            ExceptionHandler.handleWithLogOnly(e, "");
        }
                
        /* General Panel */
        panelGeneral = new ABSGridBagPanel();

        panelGeneral.addComponent(lblCustomer, 1, 1);
        panelGeneral.addComponent(txtCustomer, 1, 2, 5, 1);
        panelGeneral.addComponent(lblDebtor, 2, 1);
        panelGeneral.addComponent(txtDebtor, 2, 2, 5, 1);

        
        /* Tabs */
        tabbedPane = new JTabbedPane();

        JPanel orderLinePanel = new JPanel();
        orderLinePanel.setLayout(new BorderLayout());
        ABSGridBagPanel gridBagPanel_OrderLine = new ABSGridBagPanel();

        // Product details section; cmbProduct and srfProduct occupy the same cell at row 3, and
        // rbProductType decides which of them mapScreenToObject reads.
        gridBagPanel_OrderLine.addFilledComponent(titleProductDetails, 1, 1, 10, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel_OrderLine.addComponent(lblSelectProduct, 2, 1);
        gridBagPanel_OrderLine.addComponent(rbProductType.getRBButton(1), 2, 2, 5, 1);
        gridBagPanel_OrderLine.addComponent(rbProductType.getRBButton(2), 2, 7, 2, 1);
        gridBagPanel_OrderLine.addComponent(lblProduct, 3, 1);
        gridBagPanel_OrderLine.addFilledComponent(cmbProduct, 3, 2, 5, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel_OrderLine.addFilledComponent(srfProduct, 3, 2, 5, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel_OrderLine.addComponent(lblSizeDefinition, 4, 1);
        gridBagPanel_OrderLine.addFilledComponent(cmbSizeDefinition, 4, 2, 5, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel_OrderLine.addComponent(lblFinishingMethod, 5, 1);
        gridBagPanel_OrderLine.addFilledComponent(cmbFinishingMethod, 5, 2, 5, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel_OrderLine.addComponent(lblQualityGrade, 6, 1);
        gridBagPanel_OrderLine.addFilledComponent(cmbQualityGrade, 6, 2, 5, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel_OrderLine.addComponent(lblReasonCode, 7, 1);
        gridBagPanel_OrderLine.addFilledComponent(cmbReasonCode, 7, 2, 5, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel_OrderLine.addComponent(cbCodeUniquely, 7, 7, 2, 1);

        gridBagPanel_OrderLine.addFilledComponent(titleQuantities, 8, 1, 10, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel_OrderLine.addComponent(lblRequestedQty, 9, 1);
        gridBagPanel_OrderLine.addComponent(sfRequestedQty, 10, 1);
        // The credit-note quantities share cells with requested and issued quantity;
        // setVisibleForSales shows one pair or the other, never both.
        gridBagPanel_OrderLine.addComponent(lblToBeCreditedQty, 9, 1);
        gridBagPanel_OrderLine.addComponent(sfToBeCreditedQty, 10, 1);
        gridBagPanel_OrderLine.addComponent(lblIssuedQty, 9, 2);
        gridBagPanel_OrderLine.addComponent(txtIssuedQty, 10, 2);
        gridBagPanel_OrderLine.addComponent(lblReturnedQty, 9, 2);
        gridBagPanel_OrderLine.addComponent(sfReturnedQty, 10, 2);
        gridBagPanel_OrderLine.addComponent(lblCancelledQty, 9, 3);
        gridBagPanel_OrderLine.addComponent(txtCancelledQty, 10, 3);
        gridBagPanel_OrderLine.addComponent(lblOutstandingQty, 9, 4);
        gridBagPanel_OrderLine.addComponent(txtOutstandingQty, 10, 4);
        gridBagPanel_OrderLine.addComponent(lblAvailableOnStockQty, 9, 5);
        gridBagPanel_OrderLine.addComponent(txtAvailableOnStockQty, 10, 5);
        gridBagPanel_OrderLine.addComponent(btnShowReservations, 10, 9, 5, 1);
        gridBagPanel_OrderLine.addFilledComponent(titlePricing, 12, 1, 10, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel_OrderLine.addComponent(lblSalesPrice, 13, 1);
        gridBagPanel_OrderLine.addComponent(txtSalesPrice, 13, 2);
        gridBagPanel_OrderLine.addFilledComponent(txtCurrency, 13, 3, 1, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel_OrderLine.addComponent(lblDiscount, 13, 4);
        gridBagPanel_OrderLine.addComponent(txtDiscount, 13, 5);
        gridBagPanel_OrderLine.addComponent(lblDiscount2, 13, 6);
        gridBagPanel_OrderLine.addFilledComponent(lblNet, 13, 7, 1, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel_OrderLine.addFilledComponent(txtNet, 13, 8, 1, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel_OrderLine.addFilledComponent(txtCurrency2, 13, 9, 1, 1, GridBagConstraints.HORIZONTAL);
        
        
        if (zipSalesEmployee) {
	        gridBagPanel_OrderLine.addFilledComponent(titleSalesRepresentatives, 14, 1, 10, 1, GridBagConstraints.HORIZONTAL);
			gridBagPanel_OrderLine.addComponent(lblSalesEmpl1, 15, 1);
			gridBagPanel_OrderLine.addFilledComponent(srfSalesEmployee1, 15, 2, 4, 1, GridBagConstraints.HORIZONTAL);
			gridBagPanel_OrderLine.addComponent(lblSalesEmpl2, 16, 1);
			gridBagPanel_OrderLine.addFilledComponent(srfSalesEmployee2, 16, 2, 4, 1, GridBagConstraints.HORIZONTAL);
	   }
        
        // The three modification combos sit in column 7 beside the product, size and finishing
        // rows.
        gridBagPanel_OrderLine.addComponent(lblModification, 3, 7, 1, 1);
        gridBagPanel_OrderLine.addFilledComponent(cmbModification[0], 4, 7, 4, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel_OrderLine.addFilledComponent(cmbModification[1], 5, 7, 4, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel_OrderLine.addFilledComponent(cmbModification[2], 6, 7, 4, 1, GridBagConstraints.HORIZONTAL);

        gridBagPanel_OrderLine.addComponent(lblFullfillmentDate, 9, 7, 1, 1);
        gridBagPanel_OrderLine.addComponent(dfFullfillmentDate, 10, 7, 1, 1);
        
        orderLinePanel.add(gridBagPanel_OrderLine, BorderLayout.NORTH);

        
        // Instructions tab: the inherited label on top and the scrollable text area filling the
        // rest.
        JPanel panelNord = new JPanel(new BorderLayout());
        panelNord.add(lblInstructions);
        JScrollPane scrollPane = new JScrollPane(txtInstructions);
        scrollPane.setPreferredSize(new Dimension(275, 80));
        
        instructionsPanel = new JPanel(new BorderLayout());
        instructionsPanel.add(panelNord, BorderLayout.NORTH);
        instructionsPanel.add(scrollPane, BorderLayout.CENTER);

        tabbedPane.add(res.getString("titleOrderLine"), orderLinePanel);
        tabbedPane.add(res.getString("titleInstructions"), instructionsPanel);
        // The emblems table inherited from the superclass becomes the third tab as it stands.
        tabbedPane.add(res.getString("titleEmblems"), emblemsTable);
         
         /* Main panel */
        JPanel panel1 = new JPanel(new BorderLayout());
        panel1.add(panelGeneral, BorderLayout.WEST);

        setLayout(new BorderLayout());
        add(panel1, BorderLayout.NORTH);
        add(tabbedPane, BorderLayout.CENTER);
    }
    
    /**
     * Caches the line and parent order, fills the header, then the three tabs, then the expected
     * and start dates; without a parent order nothing is filled at all.
     */
    protected void mapObjectToScreen(PersistentObject po) 
    {
    	line = (WorkOrderLine) po;
    	wo = (WorkOrder) getParentObject();
    	if (wo == null)
    		return;
    	
        creditWo = wo.getCreditWorkOrder();
        customer = wo.getCustomer();
        
    	if (customer != null) {
            txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
    
            // The debtor read here is kept in the inherited field and later decides the currency
            // and the sales employee lookup.
            debtor = wo.getDebtor();
            if (debtor != null)
                    txtDebtor.setText(String.valueOf(debtor.getNumber()), debtor.getName());
            else
                    txtDebtor.setText("");
        } else
            txtCustomer.setText("");


    	mapObjectToScreenForOrderLineTab();
    	
    	mapObjectToScreenForInstructionsTab();
    	
    	mapObjectToScreenForEmblemsTab();
        
        // EDD and ISD
        computeEDDandISD(wo);
    }
    
    /**
     * Fills the order-line tab in a fixed order: product type, then product, then the sizes it
     * allows, then finishing and grade, then quantities, prices and enabled states, because every
     * list depends on the selection above it.
     */
    protected void mapObjectToScreenForOrderLineTab() 
    {
        origin = wo.getOrigin(); 

        // can be disabled from WorkOrderLinesTable; field enabledForSalesMode of
        // WorkOrderLinesTable contains what's the state - either 0 or 1
        int isEnableForSalesMode =
                ((WorkOrderLinesTable) ((JDataEntryDialog) getParentDataEntryForm())
                        .getTablePanel()).isEnableForSalesMode();
        // The table reports 0 when sales editing is allowed; 1 also triggers
        // disableFieldsForSalesNote at the end of this method.
        boolean isEnabledForSales = isEnableForSalesMode == 0;
        if (getMode() == 1) 
        {
            // On add the line starts without a product and takes over the order's reason code.
            line.setProduct(null);
            line.setReasonCode(wo.getReasonCode());
            
        	// Type 1 when the setting is 1 or the order is a credit note, else type 2; for example
        	// setting 0 with origin 6 gives 2.
        	rbProductType.setSelectedValue((settingDefProdSelSalesOrder == 1 || origin == 7) ?
    				1 : 2);
        }
         
        if (getMode() == 2 || getMode() == 3 || getMode() == 4) 
        {
        	// For existing sales lines the stored PLPC flag decides the type; every other origin
        	// uses type 1.
        	if (origin == 6)
        		rbProductType.setSelectedValue(line.isFromPLPC() ? 1 : 2);
        	else
                // otherwise it is always PLPC
                rbProductType.setSelectedValue(1);
        }
        
        if (origin == 7)
        	rbProductType.setEnabled(false);
        
        actionSelectProductType();
        if (rbProductType.getSelectedValue() == 1) 
        {
            // credit note uses combo box
            populateProductComboBoxForCreditNotes();
            // For sales orders populateProductComboBoxForCreditNotes returns at once, so the combo
            // keeps whatever content it had and only the line's product is selected.
            cmbProduct.setSelectedItem(line.getProduct());
        } 
        else
            srfProduct.setPersistentObject(line.getProduct());
         
		// Each selection is followed by the matching credit-note helper so that the next combo's
		// list is rebuilt from the credited order before its stored value is selected.
		productSelected();

        cmbSizeDefinition.setSelectedItem(line.getSizeDefinition());
        sizeSelectedForCreditNotes();

        cmbFinishingMethod.setSelectedItem(line.getFinishingMethod());
        finishingMethodSelectedForCreditNotes();
        
        cmbQualityGrade.setSelectedItem(line.getRequestedGrade());
		cmbReasonCode.setSelectedItem(line.getReasonCode());
		
		// always disabled for sales and credit note
		cmbReasonCode.setEnabled(false);

    	// Driver sales orders never allow modification changes.
    	if (wo.isDriverSales()) 
    			for (int i = 0; i < 3; i++)
    				cmbModification[i].setEnabled(false);
    	
    	// All three combos are cleared first, then each stored modification goes into the combo at
    	// its sequence number minus one, so sequence 2 lands in cmbModification[1]; sequence
    	// numbers must be 1 to 3.
    	for (int i = 0; i < 3; i++)
    		cmbModification[i].setSelectedItem(null);
    	ArrayList modifications = line.getAllWorkOrderLineModification();
    	if (modifications != null)   	{
    		Iterator it = modifications.iterator();
    		while(it.hasNext()) {
    			WorkOrderLineModification mod = (WorkOrderLineModification) it.next();
                cmbModification[mod.getSequenceNumber() - 1].setSelectedItem(mod);
            }
    	}
		
    	cbCodeUniquely.setSelected( line.isCodeUniquely());        
        
        txtCancelledQty.setIntValue(line.getQuantityCancelled());
        
        dfFullfillmentDate.setDate(line.getCompletionDate());
        dfFullfillmentDate.setEnabled(false);
        
        // Currency
        if (customer != null) {
	        // Customers of type 1 with a debtor use the debtor's currency, everyone else the
	        // customer's own; any failure is swallowed and the previous currency and fraction
	        // digits stay.
	        try {
	        	currency = ProxyAppServer.getInstance().getCustomerMgr().getCustomerCurrency(
	        			(customer.getCustomerType() == 1 && debtor != null) ? debtor.getID() : customer.getID());
	        	txtSalesPrice.setFractionDigits(currency.getDecimals());
	        	
	        	txtCurrency.setText(currency.getCode());
	        	txtCurrency2.setText(currency.getCode());
	        	txtNet.setFractionDigits(currency.getDecimals());
	        } catch (Exception e) {}
        }
        txtSalesPrice.setValue(line.getSalesPrice());
        // Price editing needs the allow-price-change setting, access level 0 and an order status
        // of "05" or "10".
        txtSalesPrice.setEnabled(settingAllowPriceChange
                && getAccessLevel() == 0
                && (wo.getStatus().getCode().equals("05") || wo
                        .getStatus().getCode().equals("10")));

        txtDiscount.setValue(line.getDiscount());
        // editable on add or for status "10" if sales price is greater than 0
        txtDiscount.setEditable((getMode() == 1 || wo
                .getStatus().getCode().equals("10"))
                && txtSalesPrice.getValue() > 0);

        // A stored manual price keeps its value and the cyan marking; otherwise the default price
        // is recomputed once product, size and finishing are all known.
        if (line.getManualPriceChange() == 1) 
        {
            manualPriceChange = 1;
            txtSalesPrice.setBackground(Color.CYAN);
            txtSalesPrice.setForeground(Color.WHITE);
        } 
        else
        {
            manualPriceChange = 0;
        	// calculate default sales price
    		if (product != null && cmbSizeDefinition.getSelectedItem() != null && cmbFinishingMethod.getSelectedItem() != null) 
    		{
             	calculateDefaultSalesPrice();
    		}
    		
        }

        if (zipSalesEmployee) {
			// With no stored employee the allowed number is -2, otherwise the stored employee's
			// number.
			srfSalesEmployee1.setEmployeeNumberAllowed(line
					.getSalesEmployee1() == null ? -2 : line
					.getSalesEmployee1().getEmployeeNumber());

			srfSalesEmployee1.setPersistentObject(line.getSalesEmployee1());

			// On add and in mode 4 the stored employee is replaced by a server lookup keyed by the
			// debtor (with trade, a type 1 customer and a debtor) or else the customer, plus
			// product, size and finishing; the last argument 1 or 2 picks the first or second
			// representative, and any exception, including one from a line without product, size
			// or finishing, leaves the earlier value.
			if (getMode() == 1
					|| getMode() == 4) {
				
				try {
					srfSalesEmployee1.setPersistentObject(ProxyAppServer
							.getInstance()
							.getGarmentMgr()
							.findSalesEmployee(
									-1L,
									(hasTrade && customer != null
											&& customer.getCustomerType() == 1
											&& wo.getDebtor() != null) ? wo
											.getDebtor().getID() : wo
											.getCustomer().getID(),
									line.getProduct().getID(),
									line.getSizeDefinition().getID(),
									line.getFinishingMethod().getID(),
									1));
				} catch (Exception e) {
				}
			}

			srfSalesEmployee2.setEmployeeNumberAllowed(line
					.getSalesEmployee2() == null ? -2 : line
					.getSalesEmployee2().getEmployeeNumber());

			srfSalesEmployee2.setPersistentObject(line.getSalesEmployee2());

			if (getMode() == 1
					|| getMode() == 4) {
				
				try {
					srfSalesEmployee2.setPersistentObject(ProxyAppServer
							.getInstance()
							.getGarmentMgr()
							.findSalesEmployee(
									-1L,
									(hasTrade && customer != null
											&& customer.getCustomerType() == 1
											&& wo.getDebtor() != null) ? wo
											.getDebtor().getID() : wo
											.getCustomer().getID(),
									line.getProduct().getID(),
									line.getSizeDefinition().getID(),
									line.getFinishingMethod().getID(),
									2));
				} catch (Exception e) {
				}
			}

		}
    	
		// Sales path: requested, issued and available quantities are shown and the reservation
		// button is configured.
		if (origin == 6) 
		{
			setVisibleForSales( true);

			sfRequestedQty.setIntValue(line.getQuantityOrdered());
			// Editable outside mode 3 at access level 0 when the table allows sales editing and
			// the status is "05" or "10", or "15", "20" or "25" when the reservation setting is
			// not 1.
			sfRequestedQty.setEnabled(getMode() != 3 && getAccessLevel() == 0
					&& isEnabledForSales
					&& (wo.getStatus().getCode().equals("05") ||
						wo.getStatus().getCode().equals("10") ||
								(ssSalesNoteReservation != 1 &&
							(wo.getStatus().getCode().equals("20") ||
							wo.getStatus().getCode().equals("25") ||
							wo.getStatus().getCode().equals("15")))));
			
			txtIssuedQty.setText(String.valueOf(line.getQuantityFilled()));
			// Outstanding is ordered minus filled minus cancelled, e.g. 10 - 4 - 1 = 5.
			txtOutstandingQty.setText(String.valueOf(line.getQuantityOrdered() - line.getQuantityFilled() - line.getQuantityCancelled()));
			
            // On add the size combo listener calculates the stock once a size is picked.
            if (getMode() != 1)
                calculateAvailableStock();
			
			// Visible only when the order delivers from 2; the enabled checks below run in order,
			// so add mode or status "05" disable it even for passive-stock products.
			if (wo.getDeliverFrom() == 2L) {
				btnShowReservations.setVisible( true);
			}
			else {
				btnShowReservations.setVisible( false);
			}
			
			if (line.getProduct() != null && line.getProduct().isRecordPassiveStock()) {
				btnShowReservations.setEnabled( true);
			}
			else {
				btnShowReservations.setEnabled( false);
			}
				
			if (getMode() == 1)
				btnShowReservations.setEnabled( false);
			if (wo.getStatus().getCode().equals("05"))
				btnShowReservations.setEnabled( false);
			
			// on Add discount is 0
			if (getMode() == 1)
				txtDiscount.setValue(0.0);
			
			// Product type is locked in mode 2 and otherwise editable only when the
			// default-product-selection setting is used as default.
			if (getMode() == 2) {
				rbProductType.setEnabled(false);
			} else {
				rbProductType.setEnabled(settingDefProdSelSalesOrderIsUsedAsDefault);
			}			
			
			// modifications stay editable only when adding a line to an order with status "05"
			if (getMode() != 1 || !wo.getStatus().getCode().equals("05")) {
				for (int i = 0; i < 3; i++)
					cmbModification[i].setEnabled(false);				
			}
			
		}
		else { // credit note
			// Credit-note path: credited and returned quantities replace the sales ones and
			// modifications are always locked.
			setVisibleForSales( false);

			for (int i = 0; i < 3; i++)
				cmbModification[i].setEnabled(false);				

			sfToBeCreditedQty.setIntValue(line.getQuantityToBeCredited());
			// Same conditions as the sales requested quantity, but only statuses "05" and "10"
			// qualify.
			sfToBeCreditedQty.setEnabled(getMode() != 3 && getAccessLevel() == 0
					&& isEnabledForSales
					&& (wo.getStatus().getCode().equals("05") ||
					wo.getStatus().getCode().equals("10")));

			sfReturnedQty.setEnabled( false);
			sfReturnedQty.setIntValue(line.getQuantityReturned());
			txtCancelledQty.setEnabled( false);
			// Outstanding is to-be-credited minus returned, e.g. 8 - 3 = 5; the spinner listener
			// recomputes it on every change.
			txtOutstandingQty.setText(String.valueOf(line.getQuantityToBeCredited() - line.getQuantityReturned()));
			btnShowReservations.setVisible( false);
		}
		
		// product selection fields are read-only in mode 2
		if (getMode() == 2) {
           srfProduct.setEnabled(false);
           cmbProduct.setEnabled(false);
           cmbSizeDefinition.setEnabled(false);
           cmbFinishingMethod.setEnabled(false);
           cmbQualityGrade.setEnabled(false);
		} else {
           srfProduct.setEnabled(getAccessLevel() == 0);
           cmbProduct.setEnabled(getAccessLevel() == 0);
           cmbSizeDefinition.setEnabled(getAccessLevel() == 0);
           cmbFinishingMethod.setEnabled(getAccessLevel() == 0);
           // Grade follows the finishing combo's enabled state.
           cmbQualityGrade.setEnabled(cmbFinishingMethod.isEnabled());
			
			if (wo.isDriverSales()) {
                    rbProductType.setEnabled(false);
			}
			
      }
 
		// disabling some fields when the lines table is in sales note mode
		if (isEnableForSalesMode == 1)
		disableFieldsForSalesNote();
    	
    }
    
    protected void mapObjectToScreenForInstructionsTab()
    {
    	// instructions
    	txtInstructions.setText(line.getInstructions());
    	
    }
    
    protected void mapObjectToScreenForEmblemsTab()
    {
		// for Add mode parent is dynamically assigned; on change of parent - table is cleared
    	// but, here it at once populated from appropriate list
    	if (getMode() == 1) {
    		emblemsTable.setParentObject(line);
    	}
		emblemsTable.populate(line.getAllEmblems());
    	
    }

    /**
     * Copies the screen into the given line; the order attached to it is a fresh WorkOrder
     * carrying only the parent's id and the attributes copied below, not the parent object itself.
     */
    protected void mapScreenToObject(PersistentObject po) 
    {
        WorkOrderLine line = (WorkOrderLine) po;        
    	WorkOrder wo = (WorkOrder)getParentObject();

        line.setWorkOrder(new WorkOrder(wo.getID()));
        line.getWorkOrder().setDeliverFrom(wo.getDeliverFrom());
        line.getWorkOrder().setStatus(wo.getStatus());
        line.getWorkOrder().setCustomerOwned(wo.isCustomerOwned());
        line.getWorkOrder().setCustomer(wo.getCustomer());
        line.getWorkOrder().setDebtor(wo.getDebtor());
        line.getWorkOrder().setBillToCustomerRelated(wo.isBillToCustomerRelated());
        line.getWorkOrder().setProcessingStockRoom(wo.getProcessingStockRoom());
        
        // The product comes from the combo for type 1 and from the search field otherwise,
        // matching the PLPC flag stored next.
        if (rbProductType.getSelectedValue() == 1)
            line.setProduct( (Product) cmbProduct.getSelectedItem());
        else
            line.setProduct( srfProduct.getSelectedProduct());
        line.setFromPLPC( rbProductType.getSelectedValue() == 1);
		line.setSizeDefinition( (SizeDefinition) cmbSizeDefinition.getSelectedItem());
        line.setFinishingMethod( (FinishingMethod) cmbFinishingMethod.getSelectedItem());
        line.setReasonCode((ReasonCode) cmbReasonCode.getSelectedItem());
        line.setRequestedGrade( (QualityGrade) cmbQualityGrade.getSelectedItem());
        line.setCodeUniquely(cbCodeUniquely.isSelected());

		line.setSalesPrice( txtSalesPrice.getValue());

        // Both the requested and the to-be-credited quantities are written on either path; the
        // hidden spinner simply keeps its value.
        line.setQuantityOrdered(sfRequestedQty.getIntValue());
		// While restoreQtyCancelled is set, the cancelled quantity recorded by load is written
		// instead of the field; load and store clear that flag.
		line.setQuantityCancelled( restoreQtyCancelled ? prevCancelled :txtCancelledQty.getIntValue());
        line.setQuantityToBeCredited( sfToBeCreditedQty.getIntValue());
		line.setQuantityReturned( sfReturnedQty.getIntValue());

        line.setCompletionDate(dfFullfillmentDate.getSQLDate());
        
        line.setInstructions(txtInstructions.getText());
        line.setAllWorkOrderLineModification(getModificationsList());
        line.setAllEmblems(emblemsTable.getTableModel().getDataArray());
        if (srfSalesEmployee1 != null)
            line.setSalesEmployee1(srfSalesEmployee1.getSelectedEmployee());
        if (srfSalesEmployee2 != null)
            line.setSalesEmployee2(srfSalesEmployee2.getSelectedEmployee());

        // Only new lines get the insert flag, the price origin and the manual-price flag.
        if (getMode() == 1)
            line.setDbFlag('I');
        line.setDiscount(txtDiscount.getValue());
        
        line.getWorkOrder().setOrigin(wo.getOrigin());
        if (getMode() == 1) {
            line.setSalesPriceOrigin(salesPriceOrigin);
            line.setManualPriceChange(manualPriceChange);
        }
    }
    
    /**
     * Credit notes only: reloads the credited order with all its lines and fills the product combo
     * from them; if the reload fails the error is handled and the lines of the previously held
     * order are used.
     */
    public void populateProductComboBoxForCreditNotes() 
    {
        if (origin == 6)
            return;
        
        try {
        	// reload the credited work order with all its lines
            creditWo = (WorkOrder) ProxyAppServer.getInstance().getGarmentMgr().getWorkOrder(creditWo.getID());
        } catch(Exception e) {
            ExceptionHandler.handle(e);
        }
        
    	ArrayList lines = creditWo.getAllWorkOrderLines();
		ArrayList products = new ArrayList();
                // Only a product equal to the one of the previous line is skipped, so lines A, A,
                // B give A, B.
                long prevProductID=-1;
    	if (lines != null) 	{
        Iterator it = lines.iterator();            
        while (it.hasNext()) 
        	{
                WorkOrderLine wol = ((WorkOrderLine) it.next());
                if(prevProductID!=wol.getProduct().getID())
                    products.add(wol.getProduct());
                prevProductID=wol.getProduct().getID();
            }
    }

    ((ABSPOTableModel) cmbProduct.getModel()).setDataArray(products);

    // Size and finishing lists are emptied so that no entries of an earlier product remain until
    // productSelected refills them.
    cmbSizeDefinition.removeAllItems();
    cmbFinishingMethod.removeAllItems();
    
    }
    
	// for credit notes the sizes are taken from the lines of the credited order
    protected void productSelected()
    {
        if (origin == 6) {
            super.productSelected();
            
        } else {
            product = (Product) cmbProduct.getSelectedItem();
            if (product == null) 
            {
        		cmbSizeDefinition.removeAllItems();
        		cmbFinishingMethod.removeAllItems();
            	return;
            }
            
        	ArrayList lines = creditWo.getAllWorkOrderLines();
    		ArrayList sizes = new ArrayList();
        	if (lines != null) 
        	{
        		Iterator it = lines.iterator();            
        		while (it.hasNext()) 
        		{
                     WorkOrderLine wol = ((WorkOrderLine) it.next());
                     if (wol.getProduct().getID() == product.getID())
                         if (!(sizes.contains(wol.getSizeDefinition())))
                             sizes.add(wol.getSizeDefinition());
        		}
        	}

    		((ABSPOTableModel) cmbSizeDefinition.getModel()).setDataArray(sizes);
        } 
    }
    
    /**
     * Lists the distinct finishing methods of credited lines matching the product chosen in
     * productSelected and the selected size; no size empties the finishing combo.
     */
    private void sizeSelectedForCreditNotes()
    {
        if (origin == 6)
            return;
        
    	SizeDefinition size = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
        if (size == null) 
        {
    		cmbFinishingMethod.removeAllItems();
        	return;
        }
        
    	ArrayList lines = creditWo.getAllWorkOrderLines();
		ArrayList finish = new ArrayList();
    	if (lines != null) 	{
            Iterator it = lines.iterator();            
            while (it.hasNext()) {
                 WorkOrderLine wol = ((WorkOrderLine) it.next());
                 if (wol.getProduct().getID() == product.getID() && wol.getSizeDefinition().getID() == size.getID())
                     if (!(finish.contains(wol.getFinishingMethod())))
                         finish.add(wol.getFinishingMethod());
            }
         }

		((ABSPOTableModel) cmbFinishingMethod.getModel()).setDataArray(finish);

    }
	
    /**
     * Lists the distinct grades of credited lines matching product, size and finishing method; no
     * finishing method empties the grade combo.
     */
    private void finishingMethodSelectedForCreditNotes()
    {
        if (origin == 6)
            return;
        
    	FinishingMethod fin = (FinishingMethod) cmbFinishingMethod.getSelectedItem();
        if (fin == null) 
        {
    		cmbQualityGrade.removeAllItems();
        	return;
        }
        
		SizeDefinition size = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
    	ArrayList lines;
    	ArrayList grades = new ArrayList();
		lines = creditWo.getAllWorkOrderLines();

    	if (lines != null) 	{
            Iterator it = lines.iterator();            
            while (it.hasNext()) {
                 WorkOrderLine wol = ((WorkOrderLine) it.next());
                 if (wol.getProduct().getID() == product.getID() && wol.getSizeDefinition().getID() == size.getID()
                         && wol.getFinishingMethod().getID() == fin.getID())
                     if (!(grades.contains(wol.getRequestedGrade())))
                         grades.add(wol.getRequestedGrade());
        }
    }
   
   ((ABSPOTableModel) cmbQualityGrade.getModel()).setDataArray(grades);

    }

   // for credit notes the code-uniquely flag is taken from the matching lines of the credited order
    protected void actionProductListPerCustomer()
    {
    	if (origin == 6)
    		super.actionProductListPerCustomer();

    	else {
    		FinishingMethod finishingMethod = (FinishingMethod) cmbFinishingMethod.getSelectedItem();

    		if (finishingMethod == null) 
    		{

    			cmbQualityGrade.removeAllItems();
    			return;

    		}

    		SizeDefinition size = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
    		QualityGrade grade = (QualityGrade) cmbQualityGrade.getSelectedItem();
    		if (product == null || size == null || grade == null)
    			return;

    		ArrayList uniquelyCodedLines = new ArrayList();
    		ArrayList lines = creditWo.getAllWorkOrderLines();
    		if (lines != null) 

            {

                Iterator it = lines.iterator();
                while (it.hasNext()) {

                        WorkOrderLine wol = ((WorkOrderLine) it.next());

                        if (wol.getProduct().getID() == product.getID() && wol.getSizeDefinition().getID() == size.getID()
                                && wol.getFinishingMethod().getID() == finishingMethod.getID()
                                && wol.getRequestedGrade().getID() == grade.getID())

                                uniquelyCodedLines.add(wol);

                }

	        }

            if (uniquelyCodedLines != null) {
                    Iterator it = uniquelyCodedLines.iterator();
                    if (uniquelyCodedLines.size() > 1)

                            cbCodeUniquely.setSelected(false);

                    else {
                            while (it.hasNext()) {
                                    WorkOrderLine wol = ((WorkOrderLine) it.next());

                                    cbCodeUniquely.setSelected(wol.isCodeUniquely());

                                    cbCodeUniquely.setEnabled(false);
                            }

                    }
            }
    	}
    }
    
    /**
     * Recomputes outstanding as the spinner value minus the line's returned quantity, e.g. 6 - 2 =
     * 4; it relies on line having been set by mapObjectToScreen.
     */
    private class QuantityChangeListenerForCreditNotes implements ChangeListener 
    {	
			@Override
			public void stateChanged(ChangeEvent e) 
			{
				if (e.getSource() == sfToBeCreditedQty) 
				{
					JABSSpinField spinField = (JABSSpinField) e.getSource();
                    txtOutstandingQty.setText(String.valueOf(spinField.getIntValue()
                    		- line.getQuantityReturned()));
				}
			} 
    }
    
    /**
     * Sales orders take the superclass price, then colour a positive price by its origin: blue for
     * 2, green for 1, cyan otherwise, with the origin coming from salesPriceOrigin on add and in
     * mode 4 and from the line otherwise.
     */
    protected void calculateDefaultSalesPrice()
    {
        if (origin == 6) {
            super.calculateDefaultSalesPrice();
            int priority = 0;
            if (txtSalesPrice.getValue() > 0) {
                if (getMode() == 1 || getMode() == 4) {
                    priority = salesPriceOrigin;
                } else {
                    priority = line.getSalesPriceOrigin();
                }

                if (priority == 2) {
                    txtSalesPrice.setBackground(Color.BLUE);
                    txtSalesPrice.setForeground(Color.WHITE);
                } else if (priority == 1) {
                    txtSalesPrice.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
                    txtSalesPrice.setForeground(Color.WHITE);
                } else {
                    txtSalesPrice.setBackground(Color.CYAN);
                    txtSalesPrice.setForeground(Color.WHITE);
                }
            }
        } else {
            // Credit notes start from zero price and discount, so an incomplete selection leaves
            // both at 0.
            txtSalesPrice.setValue(0.00);
            txtDiscount.setValue(0.00);

            if (product == null || cmbSizeDefinition.getSelectedItem() == null || cmbFinishingMethod.getSelectedItem() == null
            		|| cmbQualityGrade.getSelectedItem() == null)
                    return;

            ArrayList lines = creditWo.getAllWorkOrderLines();
            SizeDefinition size = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
            FinishingMethod fin = (FinishingMethod) cmbFinishingMethod.getSelectedItem();
            QualityGrade grade = (QualityGrade) cmbQualityGrade.getSelectedItem();
            double price = 0;
            double discount = 0;
            
            if (lines != null) {
                    Iterator it = lines.iterator();
                    while (it.hasNext()) {
                            WorkOrderLine wol = ((WorkOrderLine) it.next());
                            // lines with the same product - size definition - finishing method - grade; the lowest price wins
                            if (wol.getProduct().getID() == product.getID() && wol.getSizeDefinition().getID() == size.getID()
                            		&& wol.getFinishingMethod().getID() == fin.getID() && wol.getRequestedGrade().getID() == grade.getID()) {
                                    // The first matching line sets price, discount and origin, and
                                    // later matches replace them only with a lower positive price;
                                    // prices 12.50, 0, 9.90 end at 9.90 with that line's discount.
                                    if (price == 0) {
                                        price = wol.getSalesPrice();
                                        discount = wol.getDiscount();
                                        salesPriceOrigin = wol.getSalesPriceOrigin();
                                    }

                                    if (price > 0 && wol.getSalesPrice() > 0 && wol.getSalesPrice() < price) {
                                        price = wol.getSalesPrice();
                                        discount = wol.getDiscount();
                                        salesPriceOrigin = wol.getSalesPriceOrigin();
                                    }
                            }
                    }
            }
            
            txtSalesPrice.setValue(price);
            txtDiscount.setValue(discount);
            // Only origins 2 and 1 change the colour; any other origin keeps the current one.
            if (salesPriceOrigin == 2) {
                txtSalesPrice.setBackground(Color.BLUE);
                txtSalesPrice.setForeground(Color.WHITE);
            } else if (salesPriceOrigin == 1) {
                txtSalesPrice.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
                txtSalesPrice.setForeground(Color.WHITE);
            }

            if (zipSalesEmployee) {
                srfSalesEmployee1.setEmployeeNumberAllowed(line.getSalesEmployee1() == null ? -2 : line.getSalesEmployee1().getEmployeeNumber());
                srfSalesEmployee1.setPersistentObject(line.getSalesEmployee1());
                srfSalesEmployee2.setEmployeeNumberAllowed(line.getSalesEmployee2() == null ? -2 : line.getSalesEmployee2().getEmployeeNumber());
                srfSalesEmployee2.setPersistentObject(line.getSalesEmployee2());
                
                // On add and in mode 4 both representatives are looked up from the credited order
                // and the four selection ids; the lookup is skipped when any of them is missing,
                // and failures keep the line's employees set just above.
                if (getMode() == 1 || getMode() == 4) {
					try {
						if (customer == null || creditWo == null
								|| product == null || size == null
								|| fin == null || grade == null)
							return;

						Employee emp = ProxyAppServer
								.getInstance()
								.getGarmentMgr()
								.findSalesEmployeeForCredit(creditWo.getID(),
										product.getID(), size.getID(),
										fin.getID(), grade.getID(),
										1);

						srfSalesEmployee1.setPersistentObject(emp);

						emp = ProxyAppServer
								.getInstance()
								.getGarmentMgr()
								.findSalesEmployeeForCredit(creditWo.getID(),
										product.getID(), size.getID(),
										fin.getID(), grade.getID(),
										2);

						srfSalesEmployee2.setPersistentObject(emp);
					} catch (Exception e) {
					}
				}

			}
		}
    }

    /**
     * Loads the line, attaches the parent order object itself and records the starting quantities
     * before the form shows it.
     */
    public PersistentObject load(long id) throws Exception
    {
    	WorkOrder wo = (WorkOrder) getParentObject();
    	WorkOrderLine po = (WorkOrderLine) ProxyAppServer.getInstance().getGarmentMgr().getWorkOrderLine(id);
    	po.setWorkOrder( wo);

    	prevQuantity = po.getQuantityOrdered();
    	prevOutstanding = 0;
        // The previous outstanding quantity counts only when the line has a reservation, e.g. 10
        // ordered - 3 filled - 2 cancelled = 5; otherwise it stays 0.
        boolean existsWorkOrderlineReservation = ProxyAppServer.getInstance().getScanMgr().existsWorkOrderlineReservation( po.getID());
        if (existsWorkOrderlineReservation) {
            prevOutstanding = po.getQuantityOrdered() - po.getQuantityFilled() - po.getQuantityCancelled();
        }
    	prevCancelled = po.getQuantityCancelled();
    	restoreQtyCancelled = false;

    	return po;
    }
    
    public void store() throws Exception
    {
        ProxyAppServer.getInstance().getGarmentMgr().updateWorkOrderLine((WorkOrderLine) getCurrentObject());
    	// Reached only after a successful update; if the server call throws, the flag keeps its
    	// value.
    	restoreQtyCancelled = false;
    }
    
    /**
     * Element 0 of the server result is the new id as a Long; an optional element 1 carries the
     * system user and timestamp copied onto the parent order.
     */
    public void create() throws Exception
    {
        PersistentObject po = getCurrentObject();
        // The parent presentation object must be a JWorkOrder; it decides whether the server also
        // updates the order's expected date.
        boolean shouldUpdateEDDOnWO = ((JWorkOrder)getParentPresObj()).shouldUpdateEDDOnWO();
        ArrayList result = ProxyAppServer.getInstance().getGarmentMgr().addWorkOrderLine(po, shouldUpdateEDDOnWO);
        po.setID((Long) result.get(0));
        // take over system user id and timestamp of the parent returned by the server
        if(result.size()==2) {
            POUpdateInfo info = (POUpdateInfo) result.get(1);
            if(info!=null) {
                getParentObject().setSystemUserID(info.getSystemUserID());
                getParentObject().setTimestamp(info.getTimestamp());
            }
        }        
    }
    
    public void remove() throws Exception
    {
    }
        
    /**
     * After the superclass checks pass, adding or mode 4 is refused when the dialog's table
     * already holds the same product, as decided by JWorkOrder.isModelContainsSameProduct; modes 2
     * and 3 skip that test.
     */
    protected boolean validateObject()
    {
    	boolean ret = super.validateObject(); 
    	if (ret == false)
    		return false;
    	
    	if ((getMode() == 1 || getMode() == 4) &&
    			((JDataEntryDialog)getParentDataEntryForm()).getTableModel() != null &&
    						JWorkOrder.isModelContainsSameProduct(((JDataEntryDialog)getParentDataEntryForm()).getTableModel().getDataArray(), 
    								(WorkOrderLine)getObject())) 
        {
    		JOptionPane.showMessageDialog(this, res.getString("msgSameProdSize"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
   			return false;
    	}

    	return true;
    }    
    
    /**
     * true shows requested, issued and available quantities; false shows to-be-credited and
     * returned quantities in the same cells instead.
     */
    protected void setVisibleForSales(boolean visibleForSales)
    {
		lblToBeCreditedQty.setVisible( !visibleForSales); 
		sfToBeCreditedQty.setVisible( !visibleForSales);
		lblReturnedQty.setVisible( !visibleForSales);
		sfReturnedQty.setVisible( !visibleForSales);
		lblRequestedQty.setVisible( visibleForSales);
		sfRequestedQty.setVisible( visibleForSales);
		lblIssuedQty.setVisible( visibleForSales);
		txtIssuedQty.setVisible( visibleForSales);
		lblAvailableOnStockQty.setVisible( visibleForSales);
		txtAvailableOnStockQty.setVisible( visibleForSales);
    }
    
    protected void updateNetSalesPrice()
    {
        // Net is price times the remaining percentage, rounded to the currency's decimals when a
        // currency is known: 80.00 with 12.5 discount gives 70.00.
        double netVal = (txtSalesPrice.getValue()*(100 - txtDiscount.getValue())/100);

        if (currency!=null)
            netVal = ABSUtil.round(netVal, currency.getDecimals());

        txtNet.setValue(netVal);
    }

    /**
     * Same discount-editable rule as when the line is shown, but against the parent order read
     * again; the price then counts as manually changed and turns cyan.
     */
    protected void actionAfterUpdateNetSalesPrice(){
        // editable on add or for status "10" if sales price is greater than 0
        txtDiscount.setEditable((getMode() == 1 || ((WorkOrder)getParentObject())
                .getStatus().getCode().equals("10"))
                && txtSalesPrice.getValue() > 0);
        manualPriceChange = 1;
        txtSalesPrice.setBackground(Color.CYAN);
        txtSalesPrice.setForeground(Color.WHITE);
    }

}
