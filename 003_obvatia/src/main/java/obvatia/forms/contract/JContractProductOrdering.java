/*
 * Edits the ordering and logistics settings of one ContractProductOrderDelivery whose parent
 * object is a ContractProduct. jbInit loads the resource bundle, builds every widget in initialize
 * and lays them out in a grid. mapObjectToScreen copies the stored values and the parent's product
 * and size into the widgets, then recomputes enablement and the logistics compliancy data.
 * mapScreenToObject writes the widgets back into the object. Item listeners and
 * componentValueChanged keep dependent widgets consistent while the user edits, including in
 * response to billing values from another panel. The contractProduct field and
 * previousAllowReturnToStock are set during mapping and read later by the listeners and helpers.
 */
package obvatia.forms.contract;

import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.contract.ContractAttribute;
import obvatia.bl.contract.ContractCompliancy;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.ContractProductOrderDelivery;
import obvatia.bl.contract.IContractFields;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dto.contract.DTOContractForContractProduct;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.customer.ProductListPerCustomerTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSGridBagPanelCompliancy;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ChangeAwareComponent;
import obvatia.swing.ComponentValueChangedEvent;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSCompliancyCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSProductCompliancyLabel;
import obvatia.swing.JABSRadioButton;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JAbsPresentationObjectForCompliency;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * The current object is a ContractProductOrderDelivery, and the parent object is cast to
 * ContractProduct in several methods, so the parent must be of that type.
 */
public class JContractProductOrdering extends
		JAbsPresentationObjectForCompliency<ContractProductOrderDelivery> {

	/**
	 * Both names appear in ChangeAwareComponent annotations below, and componentValueChanged
	 * compares incoming events against the return-to-stock name.
	 */
	public final static String COMP_NAME_SOILCOUNTMETHOD = "ContractProductOrdering.SoilCountMethod";
	public final static String COMP_NAME_ALLOWRETURNTOSTOCK = "ContractProductOrdering.AllowReturnToStock";

	/**
	 * Loaded in jbInit only when still null, before initialize reads any text from it.
	 */
	private transient ABSResourceBundle res;

	/**
	 * Supplies the contract, owner, product, size and date widgets for the header block, and fills
	 * them from the parent in mapObjectToScreen.
	 */
	private transient ContractProductPanel contractProductPanel;

	private JABSFaddingLabel flOrdering;
	private JABSFaddingLabel flLogistics;

	private JLabel lblOrderMethod;
	private JABSCheckBox cbOrderViaWeb;
	/**
	 * Makes the delayed and fixed radios mutually exclusive; in mode 1, mapObjectToScreen clears
	 * it so that neither radio is selected.
	 */
	private ButtonGroup btnGroupDelayedFixed;
	private JABSRadioButton rbDelayedEvenExchange;
	
	private JABSOptionsComboBox cmbReturnMerchandise;
	private JABSRadioButton rbFixedDeliveryScheme;

	private JABSCheckBox cbStraightEvenExchange;
	private JABSCheckBox cbDeeDeliveryFrequency;

	private JLabel lblInclude;
	private JLabel lblReturn;
	
	private JABSCheckBox cbSoilCounted;
	@ChangeAwareComponent(componentName = COMP_NAME_SOILCOUNTMETHOD)
	private JABSOptionsComboBox cmbSoilCountMethod;
	
	private JLabel lblAllowReturnToStock;
	@ChangeAwareComponent(componentName = COMP_NAME_ALLOWRETURNTOSTOCK)
	private JABSOptionsComboBox cmbAllowReturnToStock;
	
	private JLabel lblRaggedItemAction;
	private JABSOptionsComboBox cmbRaggedItemAction;
	private JABSCompliancyCheckBox cbCleanCounted;
	private JABSCompliancyCheckBox cbOnSiteInventoryCount;
	private JABSCompliancyCheckBox cbCodeUniquely;
	private JABSCompliancyCheckBox cbAutomaticSales;
	private JABSCompliancyCheckBox cbCustomerRelated;
	private JABSCompliancyCheckBox cbAutoReplAfterLifeTime;

	/**
	 * The three listeners are transient and are created in initialize.
	 */
	private transient MyItemListener myItemListener;
	private transient MyCBListener cbListener;
	private transient QuantityControlItemListener myQuantityControlItemListener;

	private JABSProductCompliancyLabel compliancyLabelLogistic;
	/**
	 * A new delegate is built on every mapObjectToScreen, and its mode and access level are
	 * captured at that moment.
	 */
	private CompliancyDelegate compliancyDelegate;
	/**
	 * Rebuilt by calculateCompliancy with a single entry for the logistics group.
	 */
	private List<ContractCompliancy> contractCompliancyList = null;
	private ABSGridBagPanelCompliancy logisticGroup = null;
	/**
	 * Replaced only in mode 1 when the server lookup succeeds; otherwise it keeps its last value,
	 * 999 at first.
	 */
	private int commonProductCompliancy=999;
	
	protected JABSCheckBox cbAutoSoil;
	protected JABSRealTextField txtAutoSoil;
	private JABSCheckBox cbQuantityControl;
	// Quantity control radio buttons
	private ABSRBBtnGroup btnGroupQuantityControl; 
	/**
	 * Gates the visibility of option 4 in the return-to-stock combo and all checks in
	 * actionCheckForGarmentLoss; the annotation ties it to the module code.
	 */
	@LicenseModuleAvailable(moduleCode="MERCHANDISEBUYOUTCHARGE")
	private boolean hasMerchandiseBuyoutCharge;
	/**
	 * Assigned at the start of mapObjectToScreen; actionCheckForGarmentLoss and setEnabledFields
	 * dereference it, so they rely on a prior mapping.
	 */
	private ContractProduct contractProduct;
	/**
	 * Last accepted return-to-stock option; used to undo a rejected change and to detect a move
	 * away from option 4.
	 */
	private int previousAllowReturnToStock;

	/**
	 * An empty object is installed so that a current object exists before the first mapping.
	 */
	public JContractProductOrdering() {
		super();
		setCurrentObject(new ContractProductOrderDelivery());
	}

	public JContractProductOrdering(DataEntryFormIC dataEntryFormIC) {
		super(dataEntryFormIC);
		setCurrentObject(new ContractProductOrderDelivery());
	}

	@Override
	protected void jbInit() {
		if (res == null) {
			res = ABSResourceBundle.getBundle("ContractComponents_Res");
		}
		// initialize must run before the layout code below, because every addComponent call reads
		// a field that it creates.
		initialize();
		
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

		// index is the grid row. Each index++ advances after the last widget in a row is placed,
		// so contract/owner sit in row 1, product/start date in row 2, and size/end date in row 3.
		int index = 1;
		ABSGridBagPanel myPanel = new ABSGridBagPanel();

		// CONTRACT & CUSTOMER
		myPanel.addComponent(contractProductPanel.lblContract, index, 1, 1, 1);
		myPanel.addComponent(contractProductPanel.txtContract, index, 2, 2, 1);
		// CUSTOMER
		myPanel.addComponent(contractProductPanel.lblOwner, index, 4, 1, 1);
		myPanel.addComponent(contractProductPanel.txtOwner, index++, 5, 1, 1);

		// PRODUCT
		myPanel.addComponent(contractProductPanel.lblProduct, index, 1, 1, 1);
		myPanel.addComponent(contractProductPanel.txtProduct, index, 2, 2, 1);
		// STARTDATE
		myPanel.addComponent(contractProductPanel.lblStartDate, index, 4, 1, 1);
		myPanel.addComponent(contractProductPanel.dfStartDate, index++, 5, 1, 1);

		// SIZE & FINISH
		myPanel.addComponent(contractProductPanel.lblSizeFinishingMethod,
				index, 1, 1, 1);
		myPanel.addComponent(contractProductPanel.txtSize, index, 2, 1, 1);
		myPanel.addComponent(contractProductPanel.txtFinishingMethod, index, 3,
				1, 1);
		// ENDDATE
		myPanel.addComponent(contractProductPanel.lblEndDate, index, 4, 1, 1);
		myPanel.addComponent(contractProductPanel.dfEndDate, index, 5, 1, 1);
		
		// The header panel fills row 1 of the outer grid across 5 columns.
		gridBagPanel.addComponent(myPanel,1,1,5,1);

		/*
		 * Ordering components *
		 */
		index = 1;
		ABSGridBagPanel orderingPanel = new ABSGridBagPanel();

		// LABEL ORDER METHOD
		orderingPanel.addComponent(lblOrderMethod, index, 1);
		orderingPanel.addFilledComponent(rbDelayedEvenExchange, index++, 2, 5,
				1, GridBagConstraints.HORIZONTAL);
		// RETURN MERCHANDISE COMBO
		orderingPanel.addComponent(lblReturn, index, 3, 1, 1);
		orderingPanel.addComponent(cmbReturnMerchandise, index++ ,4,2,1);
		// PRODUCT INCLUSION
		orderingPanel.addComponent(lblInclude, index, 3, 1, 1);
		orderingPanel.addComponent(cbDeeDeliveryFrequency, index++, 4, 2, 1);

		// RB FIXED DELIVERY SCHEME
		orderingPanel.addFilledComponent(rbFixedDeliveryScheme, index++, 2, 5,
				1, GridBagConstraints.HORIZONTAL);
		// CHECKBOX FOR STRAIGHT EVEN EXCHANGE
		orderingPanel.addFilledComponent(cbStraightEvenExchange, index++, 3, 3,
				1, GridBagConstraints.HORIZONTAL);
		// Orders via www
		orderingPanel.addComponent(cbOrderViaWeb, index++, 2);
		// Quantity control
		orderingPanel.addComponent(cbQuantityControl, index, 1, 2, 1);
		// getRBButton(2) carries the locked name and getRBButton(1) the unlocked name, as set in
		// initialize; both share the quantity control checkbox's row.
		orderingPanel.addComponent(btnGroupQuantityControl.getRBButton(2), index, 3, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL); 			
		orderingPanel.addComponent(btnGroupQuantityControl.getRBButton(1),index, 5, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL); 			
		
		// In the outer grid, row 2 holds the ordering title and row 3 the ordering panel, which is
		// why the logistics rows start at 4.
		gridBagPanel.addFilledComponent(flOrdering,2,1,5,1,GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(orderingPanel,3,1,5,1);

		/*
		 * Logistics components *
		 */
		index = 4;

		// The logistics title takes row 4; the rows after it hold the soil, auto soil and ragged
		// rows, followed by one checkbox per row.
		gridBagPanel.addFilledComponent(flLogistics,index++,1,4,1,GridBagConstraints.HORIZONTAL);
		// CHECKBOX FOR SOIL COUNTED
		gridBagPanel.addComponent(cbSoilCounted, index, 1);
		// COMBO BOX FOR SOIL COUNT METHOD
		gridBagPanel.addComponent(cmbSoilCountMethod, index, 2);

		gridBagPanel.addComponent(lblAllowReturnToStock, index, 3);
		gridBagPanel.addComponent(cmbAllowReturnToStock, index++, 4);
		
		// AUTO SOIL percentage
		cbAutoSoil.setText(res.getString("lblAutoSoil"));
		gridBagPanel.addComponent(cbAutoSoil, index, 1, 1, 1);
		gridBagPanel.addComponent(txtAutoSoil, index, 2, 1, 1);
		
		gridBagPanel.addComponent(lblRaggedItemAction, index, 3);
		gridBagPanel.addComponent(cmbRaggedItemAction, index++, 4);
		
		// CHECKBOX FOR CLEAN COUNTED
		gridBagPanel.addComponent(cbCleanCounted, index++, 1);
		// CHECKBOX FOR STOCK COUNT
		gridBagPanel.addComponent(cbOnSiteInventoryCount, index++, 1);
		// CHECKBOX FOR CODE CONTROL
		gridBagPanel.addComponent(cbCodeUniquely, index++, 1);
		// CHECKBOX FOR AUTOMATIC SALES
		gridBagPanel.addComponent(cbAutomaticSales, index++, 1);
		// CHECKBOX FOR CUSTOMER RELATED CONTRACT
		gridBagPanel.addComponent(cbCustomerRelated, index++, 1);
		//CHECKBOX FOR AUTOREPLACEMENT
		gridBagPanel.addFilledComponent(cbAutoReplAfterLifeTime,index, 1, 4,1,GridBagConstraints.HORIZONTAL);

		setLayout(new BorderLayout());
		// Placing the grid at NORTH keeps it at its preferred height instead of stretching to fill
		// the panel.
		add(gridBagPanel, BorderLayout.NORTH);
	}

	private void initialize() {

		contractProductPanel = new ContractProductPanel();

		flOrdering = new JABSFaddingLabel(res.getString("treeOrdering"),
				UIManager.getFont("FaddingLabel.font"));

		lblOrderMethod = new JLabel(res.getString("lblOrderMethod"));
		rbDelayedEvenExchange = new JABSRadioButton();
		rbDelayedEvenExchange.setText(res.getString("rbDelayedEvenExchange"));
		rbDelayedEvenExchange.setName(res.getString("rbDelayedEvenExchange"));
		rbDelayedEvenExchange.addItemListener(myItemListener);
		rbFixedDeliveryScheme = new JABSRadioButton();
		rbFixedDeliveryScheme.setText(res.getString("rbFixedDeliveryScheme"));
		rbFixedDeliveryScheme.setName(res.getString("rbFixedDeliveryScheme"));
		rbFixedDeliveryScheme.addItemListener(myItemListener);
		// Adding both radios to one ButtonGroup makes selecting one deselect the other, and each
		// change raises item events handled by MyItemListener.
		btnGroupDelayedFixed = new ButtonGroup();
		btnGroupDelayedFixed.add(rbDelayedEvenExchange);
		btnGroupDelayedFixed.add(rbFixedDeliveryScheme);
		cbStraightEvenExchange = new JABSCheckBox();
		cbStraightEvenExchange.setText(res.getString("cbStraightEvenExchange"));
		cbStraightEvenExchange.setName(res.getString("cbStraightEvenExchange"));
		cbOrderViaWeb = new JABSCheckBox(); 
		cbOrderViaWeb.setText(res.getString("cbOrderViaWeb")); 
		cbOrderViaWeb.setName(res.getString("cbOrderViaWeb")); 
		
		myQuantityControlItemListener = new QuantityControlItemListener();
		cbQuantityControl = new JABSCheckBox(); 
		cbQuantityControl.setText(res.getString("cbQuantityControl")); 
		cbQuantityControl.addItemListener(myQuantityControlItemListener);
		cbQuantityControl.setName(res.getString("cbQuantityControl"));
		
		// The model defined in QuantityControlRBBtnGroup gives the value 2 to locked and 1 to
		// unlocked; these are the values stored as quantity control.
		btnGroupQuantityControl = new QuantityControlRBBtnGroup().createABSRBBtnGroup(); 
		btnGroupQuantityControl.getRBButton(2).setName(res.getString("rbQuantityControlLocked")); 
		btnGroupQuantityControl.getRBButton(1).setName(res.getString("rbQuantityControlUnlocked"));
		
		lblReturn = new JLabel();
		lblReturn.setText(res.getString("lblReturn"));
		
		cmbReturnMerchandise = ProductListPerCustomerTableModel.createReturnMerchandiseRBGroupModel(true).createComboBox();
		// setLabelFor links the label to the combo for accessibility and mnemonics.
		lblReturn.setLabelFor(cmbReturnMerchandise);
		cmbReturnMerchandise.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblInclude = new JLabel();
		lblInclude.setText(res.getString("lblInclude"));
		cbDeeDeliveryFrequency = new JABSCheckBox();
		cbDeeDeliveryFrequency.setText(res
				.getString("cbDeeDeliveryFrequency"));
		cbDeeDeliveryFrequency.setName(res.getString("cbDeeDeliveryFrequency"));

		flLogistics = new JABSFaddingLabel(res.getString("treeLogistics"),
				UIManager.getFont("FaddingLabel.font"));
		cbSoilCounted = new JABSCheckBox();
		cbSoilCounted.setText(res.getString("cbSoilCounted"));
		cbSoilCounted.setName(res.getString("cbSoilCounted"));
		cmbSoilCountMethod = ProductListPerCustomerTableModel.createSoilCountedRBGroupModel().createComboBox();
		
		lblAllowReturnToStock = new JLabel(res.getString("lblAllowReturnToStock"));
		cmbAllowReturnToStock = ProductListPerCustomerTableModel.createAllowReturnToStockRBGroup().createComboBox();
		// The combo is marked not-null and starts with no selection; mapObjectToScreen later
		// selects the stored option.
		cmbAllowReturnToStock.setNotNull(true);
		cmbAllowReturnToStock.setSelectedItem(null);
		cmbAllowReturnToStock.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		// Option 3 is hidden at all times here. Options 1 and 4 are shown or hidden per product in
		// mapObjectToScreen.
		cmbAllowReturnToStock.setOptionVisible(3,false);
		// Each action event from this combo runs the garment loss check, which may undo the
		// selection.
		cmbAllowReturnToStock.addActionListener(ev->{
			actionCheckForGarmentLoss();
		});
		
		lblAllowReturnToStock.setLabelFor(cmbAllowReturnToStock);
		
		lblRaggedItemAction =  new JLabel(res.getString("lblRaggedItemAction"));
		cmbRaggedItemAction = ProductListPerCustomerTableModel.createRaggedItemActionsRBGroup().createComboBox();
		cmbRaggedItemAction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		cbCleanCounted = new JABSCompliancyCheckBox("cbCleanCounted");
		cbCleanCounted.setText(res.getString("cbCleanCounted"));
		cbCleanCounted.setName(res.getString("cbCleanCounted"));
		
		cbOnSiteInventoryCount = new JABSCompliancyCheckBox("cbOnSiteInventoryCount");
		cbOnSiteInventoryCount.setText(res.getString("cbOnSiteInventoryCount"));
		cbOnSiteInventoryCount.setName(res.getString("cbOnSiteInventoryCount"));
		
		cbCodeUniquely = new JABSCompliancyCheckBox("cbCodeUniquely");
		cbCodeUniquely.setText(res.getString("cbCodeUniquely"));
		cbCodeUniquely.setName(res.getString("cbCodeUniquely"));
		
		cbAutomaticSales = new JABSCompliancyCheckBox("cbAutomaticSales");
		cbAutomaticSales.setText(res.getString("cbAutomaticSales"));
		cbAutomaticSales.setName(res.getString("cbAutomaticSales"));
		
		cbCustomerRelated = new JABSCompliancyCheckBox("cbCustomerRelated");
		cbCustomerRelated.setText(res.getString("cbCustomerRelated"));
		cbCustomerRelated.setName(res.getString("cbCustomerRelated"));

		cbAutoReplAfterLifeTime = new JABSCompliancyCheckBox("cbAutoReplAfterLifeTime");
		cbAutoReplAfterLifeTime.setText(res.getString("cbAutoReplAfterLifeTime"));
		cbAutoReplAfterLifeTime.setName(res.getString("cbAutoReplAfterLifeTime"));
		
		// The listener that handles the delayed/fixed radios and the return merchandise combo is
		// registered here.
		myItemListener = new MyItemListener();
		rbDelayedEvenExchange.addItemListener(myItemListener);
		rbFixedDeliveryScheme.addItemListener(myItemListener);
		cmbReturnMerchandise.addItemListener(myItemListener);

		// One listener serves both checkboxes and tells them apart by the event source.
		cbListener = new MyCBListener();
		cbStraightEvenExchange.addItemListener(cbListener);
		cbSoilCounted.addItemListener(cbListener);

		// compliancy
		compliancyLabelLogistic = new JABSProductCompliancyLabel(); 
		compliancyLabelLogistic.setOpaque(true); 
		compliancyLabelLogistic.setBackground(ABSStyleProperties.freshBlue); 
		compliancyLabelLogistic.setName("compliancyLabelLogistic"); 
		
		// The group and the label are both keyed by the logistics group field name, which
		// mapScreenToObject also uses to read the compliancy rule back.
		logisticGroup = new ABSGridBagPanelCompliancy(IContractFields.FIELDS.logisticsGroup.getName(),IContractFields.FIELDS.logisticsGroup.getName());
		logisticGroup.setLabelText(res.getString("lblLogistics"));
		compliancyLabelLogistic.setCompliancyLabelFor(logisticGroup);
		
		//auto soil
		int autoSoilSystemSetting = 0;
		try{
			autoSoilSystemSetting = ProxyAppServer.getInstance().getIntegerSettingValue("AUTOSOIL");
		}catch(Exception e){
			//if error - turn off autosoil
			autoSoilSystemSetting = 0;
			ExceptionHandler.handleWithLogOnly(e,e.getMessage());
		}
		cbAutoSoil = new JABSCheckBox();
		// Any property change on the checkbox, including enabled and selected changes, recomputes
		// whether the percentage field is editable.
		cbAutoSoil.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				txtAutoSoil.setEnabled(cbAutoSoil.isEnabled() && cbAutoSoil.isSelected());
			}
		});
		txtAutoSoil = new JABSRealTextField();
		txtAutoSoil.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
		txtAutoSoil.setName(res.getString("txtAutoSoil"));
		// The field holds up to 5 characters with one fixed fraction digit, limited to 0 to 100;
		// for example, 12.5.
		txtAutoSoil.setNoOfChars(5);
		txtAutoSoil.setFractionDigits(1);
		txtAutoSoil.useFixedFractionDigits(true);
		txtAutoSoil.setMaxValue(100.00);
		txtAutoSoil.setMinValue(0.0);
		txtAutoSoil.setEnabled(false);
		txtAutoSoil.setDisabledTextColor(Color.gray);
		txtAutoSoil.setVisible(autoSoilSystemSetting>0);
		cbAutoSoil.setVisible(autoSoilSystemSetting>0);
    	// The logistics compliancy label is shown in the west area of the ordering title.
    	flOrdering.getWestPanel().add(compliancyLabelLogistic);		
	}
	
	// Reverts the selection when option 4 conflicts with active insurances or the user declines removing the buyout charge
	private void actionCheckForGarmentLoss() {
		// Without the module flag, no server checks run and the new selection is simply recorded
		// at the end.
		if (hasMerchandiseBuyoutCharge) {
			if (cmbAllowReturnToStock.getSelectedOption() == 4) {
				boolean garmentLossActive = false;
				// If the lookup throws, the error is handled and the flag stays false, so the
				// change to option 4 is allowed.
				try {
					garmentLossActive = ProxyAppServer.getInstance().getContractMgr().getGarmentLossForContractProduct(contractProduct.getID());
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
				if (garmentLossActive) {
					JOptionPane.showMessageDialog(getComponent(0), res.getString("msgGarmentLossInsuranceIsActive"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
					// Returning before the last line leaves previousAllowReturnToStock unchanged,
					// so it stays the baseline for the next attempt.
					cmbAllowReturnToStock.setSelectedOption(previousAllowReturnToStock);
					return;
				}

				boolean garmentMaintenanceActive = false;
				try {
					garmentMaintenanceActive = ProxyAppServer.getInstance().getContractMgr().getGarmentMaintenanceForContractProduct(contractProduct.getID());
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
				if (garmentMaintenanceActive) {
					JOptionPane.showMessageDialog(getComponent(0), res.getString("msgGarmentMaintenanceInsuranceIsActive"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
					cmbAllowReturnToStock.setSelectedOption(previousAllowReturnToStock);
					return;
				}
			} else {
				// The confirmation runs only when moving from option 4 to a different option, for
				// example from 4 to 2, and the server reports MBYO as active.
				if (previousAllowReturnToStock == 4
						&& 	cmbAllowReturnToStock.getSelectedOption() != 4) {
					boolean mbyoIsActive = false;
					try {
						mbyoIsActive = ProxyAppServer.getInstance().getContractMgr().getMBYOForContractProduct(contractProduct.getID());
					} catch (Exception e) {
						ExceptionHandler.handle(e);
					}
					if (mbyoIsActive) {
						int answer = JOptionPane.showConfirmDialog(getComponent(0),
								res.getString("msgConfirmDeleteMBYOPercentage") + "\n" + res.getString("msgAreYouSure"),
								res.getString("msgWarning"),
								JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
						// Choosing No, or closing the dialog, restores the previous option.
						if (answer != JOptionPane.YES_OPTION) {
							cmbAllowReturnToStock.setSelectedOption(previousAllowReturnToStock);
							return;
						}
					}
				}
			}
		}
		// Reached only when the change is accepted; the new option becomes the baseline for later
		// checks.
		previousAllowReturnToStock = cmbAllowReturnToStock.getSelectedOption();
			
	}

	@Override
	protected void mapObjectToScreen(ContractProductOrderDelivery cpod) {
		// The field is refreshed before the early return, so it reflects the current parent even
		// when no values are mapped.
		contractProduct = (ContractProduct) getParentObject();
		// A missing object or parent, or a parent with a negative ID, leaves every widget
		// untouched.
		if ((cpod == null) || (contractProduct == null)
				|| (contractProduct.getID() < 0)) {
			return;
		}
		
		contractProductPanel
				.mapObjectToPanel((ContractProduct) getParentObject());
				
		/*
		 * Ordering components *
		 */
		if (getMode() != 1) {
			// The delayed exchange value drives three widgets. Above 0 selects the delayed radio
			// and the same number picks the return merchandise option, so 2 selects delayed and
			// option 2. Exactly 0 selects the fixed radio.
			rbDelayedEvenExchange
					.setSelected(cpod.getDelayedEvenExchange() > 0);
			rbFixedDeliveryScheme.setSelected(cpod.getDelayedEvenExchange() == 0);
			cmbReturnMerchandise.setSelectedOption(cpod.getDelayedEvenExchange());
			cbDeeDeliveryFrequency.setSelected(cpod.getDeeDeliveryFrequency() > 0);
			cbStraightEvenExchange.setSelected(cpod.isStraightEvenExchange());						
			// For contract category 4, quantity control cannot be enabled; setEnabledFields
			// applies the same rule again.
			cbQuantityControl.setEnabled(contractProduct.getContract().getCategory() != 4);
			cbQuantityControl.setSelected(cpod.getQuantityControl() != 0);
			// quantity control value
			if (cbQuantityControl.isSelected()) {
				btnGroupQuantityControl.setSelectedValue(cpod.getQuantityControl());
			} 
			
			cbOrderViaWeb.setSelected(cpod.isOrderViaWeb());
			cbCodeUniquely.setSelected(cpod.isCodeUniquely());					

			cbCleanCounted.setSelected(cpod.isCleanCount());
			// Any method above 0 ticks the soil counted box, and the method number itself selects
			// the combo option.
			cbSoilCounted.setSelected(cpod.getSoilCountMethod() > 0);
			cmbSoilCountMethod.setSelectedOption(cpod.getSoilCountMethod());
			cbAutomaticSales.setSelected(cpod.isAutomaticSales());
			cbOnSiteInventoryCount.setSelected(cpod.isOnsiteInventoryCount());
			cbCustomerRelated.setSelected(cpod.isCustomerRelated());
			cbAutoReplAfterLifeTime.setSelected(cpod.isAutoReplAfterLifeTime());
			
			// The baseline is stored before the combo is set, so the garment loss check compares
			// against the stored value.
			previousAllowReturnToStock=cpod.getAllowReturnToStock();
			cmbAllowReturnToStock.setSelectedOption(cpod.getAllowReturnToStock());
			// option 4 is only offered with merchandise buyout charge for linen or garment products
			cmbAllowReturnToStock.setOptionVisible(4, hasMerchandiseBuyoutCharge && contractProduct.getDtoContractForContractProduct()  != null
				&& contractProduct.getDtoContractForContractProduct() .isMerchandiseBuyoutCharge() &&
				(contractProduct.getProduct().getTypeOfMerchandise()==1 ||
						contractProduct.getProduct().getTypeOfMerchandise()==2));
			
			cmbRaggedItemAction.setSelectedOption(cpod.getRaggedItemAction());
			
			// Auto soil is editable only in mode 2 or 1 and only for soil count method 1.
			boolean isAutoSoilEnabled = ((getMode() == 2) ||
									 	 (getMode() == 1)) &&
									 	 (cpod.getSoilCountMethod() == 1);
			cbAutoSoil.setEnabled(isAutoSoilEnabled);
			cbAutoSoil.setSelected(cpod.getAutoSoilPercentage() > 0.0);
			txtAutoSoil.setEnabled(isAutoSoilEnabled && cbAutoSoil.isSelected());

			// The field shows the stored percentage when the checkbox is ticked, otherwise "0".
			txtAutoSoil.setText((cbAutoSoil.isSelected())?""+cpod.getAutoSoilPercentage():"0");			
		} else {
			// In mode 1, neither ordering radio is selected. For merchandise type 3, automatic
			// sales is forced on and locked.
			btnGroupDelayedFixed.clearSelection();

			if ((contractProduct.getProduct() != null) && (contractProduct.getProduct().getTypeOfMerchandise() == 3)) {
				cbAutomaticSales.setSelected(true);
				cbAutomaticSales.setEnabled(false);
			}
		}
		
		// Option 1 of the return-to-stock combo is offered only when the size definition code is
		// "*".
		if (contractProduct.getSizeDefinition() != null && contractProduct.getSizeDefinition().getCode().equals("*")) {
			cmbAllowReturnToStock.setOptionVisible(1, true);
		} else {
			cmbAllowReturnToStock.setOptionVisible(1, false);
			
		}

		// Copying product and size into the object lets setEnabledFields read them from cpod.
		cpod.setProduct(contractProduct.getProduct());
		cpod.setSizeDefinition(contractProduct.getSizeDefinition());
		
		// This must come after the widgets are set, because setEnabledFields reads their selected
		// states.
		setEnabledFields(cpod);
		
		// The delegate is created first, calculateCompliancy fills it and the one-entry list, and
		// only then is it handed to the label.
		initCompliancyDelegate(contractProduct);
		calculateCompliancy(contractProduct, cpod);
		
		compliancyDelegate.setContractCompliancyList(contractCompliancyList);
		setCompliancyDelegate(compliancyDelegate);
		compliancyLabelLogistic.refreshCompliancy();
		compliancyLabelLogistic.setContractProductGroup(cpod);
		compliancyLabelLogistic.setMode(compliancyDelegate.getMode());
	}

	@Override
	protected void mapScreenToObject(ContractProductOrderDelivery cpod) {
		if (cpod == null) {
			return;
		}
		// The ID always comes from the parent ContractProduct.
		cpod.setID(getParentObject().getID());
		// The exact reverse of the mapping read: delayed stores the chosen return option, and
		// fixed stores 0.
		if (rbDelayedEvenExchange.isSelected()) {
			cpod.setDelayedEvenExchange(cmbReturnMerchandise.getSelectedOption());
		} else {
			cpod.setDelayedEvenExchange(0);
		}
		cpod.setDeeDeliveryFrequency(cbDeeDeliveryFrequency.isSelected()?1:0);
		cpod.setStraightEvenExchange(cbStraightEvenExchange.isSelected());
		cpod.setQuantityControl(calculateQuantityControl());
		cpod.setOrderViaWeb(cbOrderViaWeb.isSelected());															
		cpod.setCodeUniquely(cbCodeUniquely.isSelected());
		cpod.setCleanCount(cbCleanCounted.isSelected());
		// With no method selected, 0 is stored, which mapObjectToScreen reads back as not soil
		// counted.
		if (cmbSoilCountMethod.getSelectedItem() != null) {
			cpod.setSoilCountMethod(cmbSoilCountMethod.getSelectedOption());
		} else {
			cpod.setSoilCountMethod(0);
		}
		cpod.setAutomaticSales(cbAutomaticSales.isSelected());
		cpod.setOnsiteInventoryCount(cbOnSiteInventoryCount.isSelected());
		cpod.setCustomerRelated(cbCustomerRelated.isSelected());
		cpod.setAutoReplAfterLifeTime(cbAutoReplAfterLifeTime.isSelected());
		cpod.setAllowReturnToStock(cmbAllowReturnToStock.getSelectedOption());
		// Stores 0.0 when the box is unticked or the text is blank; otherwise the text is parsed,
		// so "12.5" becomes 12.5. Non-numeric text makes Double.valueOf throw
		// NumberFormatException.
		cpod.setAutoSoilPercentage(!cbAutoSoil.isSelected() || txtAutoSoil.getText().trim().isEmpty()?0.0:Double.valueOf(txtAutoSoil.getText()));
		// A ticked box with a blank field ends up stored as 0.0, and the box is unticked to match.
		cbAutoSoil.setSelected(cpod.getAutoSoilPercentage()!=0.0);
		// The combo is visible only for linen or garment merchandise; otherwise the object keeps
		// its previous ragged item action.
		if(cmbRaggedItemAction.isVisible()){
			cpod.setRaggedItemAction(cmbRaggedItemAction.getSelectedOption());
		}
		// delegate is the field assigned in setCompliancyDelegate.
		if(delegate!=null){
			cpod.setCompliancyRule(compliancyLabelLogistic.getCompliancyRule(IContractFields.FIELDS.logisticsGroup.getName()));
		}
	}


	private class MyCBListener implements ItemListener {
		@Override
		public void itemStateChanged(ItemEvent ie) {
			// Edits are allowed only at access level 0 outside mode 3; the other helpers use the
			// same rule unless stated otherwise.
			boolean enabled = (getAccessLevel() == 0)
					&& (getMode() != 3);

			if ((ie.getSource() == cbSoilCounted)) {
				cmbSoilCountMethod.setEnabled(enabled
						&& cbSoilCounted.isSelected());
				// Ticking the box defaults the method to option 1 and makes it required. Unticking
				// clears the method and drops the requirement when the combo is disabled.
				if (cbSoilCounted.isSelected()) {
					// default        
					cmbSoilCountMethod.setSelectedOption(1);
					if (cmbSoilCountMethod.isEnabled()) {
						cmbSoilCountMethod.setNotNull(true);
					}

				} else {
					if (!cmbSoilCountMethod.isEnabled()) {
						cmbSoilCountMethod.setNotNull(false);
					}
					cmbSoilCountMethod.setSelectedItem(null);
				}
				// On-site inventory count depends on soil counted, so it is re-evaluated after
				// every change to that box.
				setCbOnSiteInventoryCountEnabledAndSelected();
			}
			if 	(ie.getSource() == cbStraightEvenExchange) {
				// With straight even exchange ticked, method option 2 is offered and option 3
				// hidden; unticking reverses both.
				cmbSoilCountMethod.setOptionVisible(2, cbStraightEvenExchange.isSelected());
				cmbSoilCountMethod.setOptionVisible(3, !cbStraightEvenExchange.isSelected());
			}
		}
	}

	private class QuantityControlItemListener implements ItemListener {

		@Override
		public void itemStateChanged(ItemEvent e) {
			if (e.getSource() == cbQuantityControl) {

				// Ticking enables the radios and defaults to getRBButton(1), the unlocked one.
				// Unticking disables them and clears the selection, so calculateQuantityControl
				// yields 0.
				if (cbQuantityControl.isSelected()) {
					btnGroupQuantityControl.setEnabled(true);
					btnGroupQuantityControl.getRBButton(1).setSelected(true);
				} else if (!cbQuantityControl.isSelected()) {
					btnGroupQuantityControl.setEnabled(false);
					btnGroupQuantityControl.setSelectedValueNone();
				}
			}		
		}		
	}

	private class MyItemListener implements ItemListener {
		@Override
		public void itemStateChanged(ItemEvent ie) {
			// The state change is not checked, so deselect events run the same branches as select
			// events.
			boolean enabled = (getAccessLevel() == 0)
					&& (getMode() != 3);

			// Delayed exchange makes the return merchandise combo editable and required, and
			// clears and locks straight even exchange.
			if ((ie.getSource() == rbDelayedEvenExchange)) {
				cmbReturnMerchandise.setEnabled(enabled);
				cmbReturnMerchandise.setNotNull(enabled);
				cbStraightEvenExchange.setEnabled(false);
				cbStraightEvenExchange.setSelected(false);
			}
			// Fixed delivery clears the return merchandise choice and the dee frequency box, and
			// unlocks straight even exchange.
			if ((ie.getSource() == rbFixedDeliveryScheme)) {
				cmbReturnMerchandise.setEnabled(false);
				cmbReturnMerchandise.setNotNull(false);
				cmbReturnMerchandise.setSelectedItem(null);
				cbDeeDeliveryFrequency.setSelected(false);
				cbDeeDeliveryFrequency.setEnabled(false);
				cbStraightEvenExchange.setEnabled(enabled);
			}			

			if (ie.getSource() == cmbReturnMerchandise) {
				// Dee delivery frequency stays usable only when editing is allowed and
				// ProductListPerCustomer accepts the chosen return option; otherwise it is also
				// unticked.
				boolean b = enabled && ProductListPerCustomer.isReturnMerchandiseForDeeDeliveryScheme(cmbReturnMerchandise.getSelectedOption());
				if (!b) {
					cbDeeDeliveryFrequency.setSelected(false);
				}
				cbDeeDeliveryFrequency.setEnabled(b);
			}
		}
	}

	// Reacts to value changes of billing components and of the allow-return-to-stock combo
	@Override
	public void componentValueChanged(ComponentValueChangedEvent evt) {
		// A billing method change marks the panel as changed and records the value for three
		// widgets. Temporary events stop there; final events also recompute the dependent widgets.
		if ("ContractProductBilling.BillingMethod"
				.equals(evt.getComponentName())) {
			if (evt.getNewValue() != null) {
				setSomethingChanged(true);
				setInitialValue(rbFixedDeliveryScheme, "ContractProductBilling.BillingMethod", evt.getNewValue());
				setInitialValue(cbCodeUniquely, "ContractProductBilling.BillingMethod", evt.getNewValue());
				setInitialValue(cbAutomaticSales, "ContractProductBilling.BillingMethod", evt.getNewValue());
				if (evt.isTemporary()) {
					return;
				}
				setRbFixedDelSchemeEnabled();
				setCbCodeUniquelyEnabledAndSelected();
				setCbAutomaticSalesEnabled();
				setCbCustomerRelatedEnabled();
			}
		} 
		// Only automatic sales depends on the charge-wash-only setting.
		if ("ContractProductBilling.ChargeWashOnlyForCOG"
				.equals(evt.getComponentName())) {
			if (evt.getNewValue() != null) {
				setInitialValue(cbAutomaticSales, "ContractProductBilling.ChargeWashOnlyForCOG", evt.getNewValue());
				if (evt.isTemporary()) {
					return;
				}
				setCbAutomaticSalesEnabled();
			}
		} 
		
		// Because of the else below, the return-to-stock branch is evaluated only when the name is
		// not ChangesPerWeek.
		if ("ContractProductBilling.ChangesPerWeek"
				.equals(evt.getComponentName())) {
			if (evt.getNewValue() != null) {
				setInitialValue(rbFixedDeliveryScheme, "ContractProductBilling.ChangesPerWeek", evt.getNewValue());
				if (evt.isTemporary()) {
					return;
				}
				setRbFixedDelSchemeEnabled();
			}
		} 
		
		else if (COMP_NAME_ALLOWRETURNTOSTOCK
				.equals(evt.getComponentName())) {
			if (evt.getNewValue() != null) {
				// The non-null value is published in the synchronizing area under this class as
				// key.
				getComponentValueSynchronizingArea().put(getClass(),evt.getNewValue());
			}
		}		
	}
	
	private void setCbCustomerRelatedEnabled() {
		boolean enabled = getAccessLevel() == 0 && getMode() != 3;
		// calculate billing method
		Integer billMethod = (Integer) getRelatedValueForComponent(cbAutomaticSales, "ContractProductBilling.BillingMethod");
		// Billing method 5 locks the box. Enabling also requires editing rights and a contract
		// whose customer-related value is above 0.
		boolean isBillMethodLease = (billMethod != null) && (billMethod == 5);
		ContractProduct contractProduct = (ContractProduct) getParentObject();
        DTOContractForContractProduct dto = contractProduct != null
                ? contractProduct.getDtoContractForContractProduct() : null;
		boolean isCustomerRelated = (dto != null) && (dto.getCustomerRelated() > 0);
		boolean isORPack = (contractProduct != null && contractProduct.getProduct() != null && contractProduct.getProduct().getPackType() == 2);
		// calculate enabled or not
		cbCustomerRelated.setEnabled(enabled && isCustomerRelated && !isBillMethodLease);
		// For method 5, the box is forced on unless the pack type is 2. This method never unticks
		// it.
		if (isBillMethodLease && !isORPack) {
			cbCustomerRelated.setSelected(true);
		}

	}
	
	private void setCbAutomaticSalesEnabled() {
		// Unlike the other helpers, this one permits every access level except 1.
		boolean enabled = getAccessLevel() != 1 && getMode() != 3;
		//calc condition to allow modify cb
        DTOContractForContractProduct dto = ((ContractProduct) getParentObject() != null)
                ? ((ContractProduct) getParentObject()).getDtoContractForContractProduct() : null;
		boolean isAllowAutomaticSales = (dto != null) ? (dto.isAllowAutomaticSales()) : (false);
		//calc billing-related flags
		Integer billMethod = (Integer) getRelatedValueForComponent(cbAutomaticSales, "ContractProductBilling.BillingMethod");
		Integer charegeWasheOnlyCog = (Integer) getRelatedValueForComponent(cbAutomaticSales, "ContractProductBilling.ChargeWashOnlyForCOG");
		// Billing method 4 together with charge-wash value 4 forces the box on and locks it. Any
		// other combination unticks it on every call.
		boolean alwaysSelected = (billMethod != null) && (billMethod == 4) &&
								 (charegeWasheOnlyCog != null) && (charegeWasheOnlyCog == 4);
		cbAutomaticSales.setEnabled(enabled && isAllowAutomaticSales && !alwaysSelected);
		cbAutomaticSales.setSelected(alwaysSelected);
	}
	
	private void setCbCodeUniquelyEnabledAndSelected() {
		ContractProduct contractProduct = (ContractProduct) getParentObject();
		boolean isORPack = (contractProduct != null && contractProduct.getProduct() != null && contractProduct.getProduct().getPackType() == 2);
		boolean isLinenOrGarment = (contractProduct.getProduct() != null && 
                (contractProduct.getProduct().getTypeOfMerchandise()== 1 || 
                        contractProduct.getProduct().getTypeOfMerchandise()== 2));
		boolean enabled = getAccessLevel() != 1 && isLinenOrGarment &&
                                                                  getMode() != 3;
		//calc billing-related flags
		Integer billMethod = (Integer) getRelatedValueForComponent(rbFixedDeliveryScheme, "ContractProductBilling.BillingMethod");//auto-update previously set
		// Billing method 5 or pack type 2 forces the box on and locks it. Otherwise the current
		// tick is kept, and it is editable only for linen or garment.
		boolean alwaysSelected = ((billMethod != null) && (billMethod == 5)) || isORPack;
		cbCodeUniquely.setEnabled(enabled && !alwaysSelected);
		
		if (alwaysSelected) {
			cbCodeUniquely.setSelected(true);
		}
	}
	
	private void setRbFixedDelSchemeEnabled() {

		boolean enabled = getAccessLevel() == 0
				&& getMode() != 3;
		//calc billing-related flags
		Integer billMethod = (Integer) getRelatedValueForComponent(rbFixedDeliveryScheme, "ContractProductBilling.BillingMethod");//auto-update previously set
		Boolean chgPerWeek = (Boolean) getRelatedValueForComponent(rbFixedDeliveryScheme, "ContractProductBilling.ChangesPerWeek");
		// Disabled only when billing method is 1 and changes per week is true. For example, method
		// 1 with changes per week false stays enabled.
		rbFixedDeliveryScheme.setEnabled(enabled &&
				(
					(billMethod == null || billMethod != 1) ||
					(chgPerWeek == null || !chgPerWeek)
				));
	}
	
	private void setCbOnSiteInventoryCountEnabledAndSelected() {

		boolean enabled = getAccessLevel() == 0
				&& getMode() != 3;
		ContractProduct contractProduct = (ContractProduct) getParentObject();
		boolean isLinenOrGarment = contractProduct != null && contractProduct.getProduct() != null && 
									(contractProduct.getProduct().getTypeOfMerchandise()== 1 ||
													contractProduct.getProduct().getTypeOfMerchandise()== 2);
		
		
		// enabled only when soil count is checked and the product is linen or garment
		cbOnSiteInventoryCount.setEnabled(
				enabled && isLinenOrGarment && cbSoilCounted.isSelected());
		// Unticking soil counted also clears on-site inventory count.
		if (!cbSoilCounted.isSelected()) {
			cbOnSiteInventoryCount.setSelected(false);
		}
	}

	/**
	 * Reads product and size from cpod and the contract from the contractProduct field, so
	 * mapObjectToScreen must have set both first.
	 */
	public void setEnabledFields(ContractProductOrderDelivery cpod) {
		boolean enabled = getAccessLevel() == 0
				&& getMode() != 3;
		boolean isLinenOrGarment = cpod.getProduct() != null && 
									(cpod.getProduct().getTypeOfMerchandise()== 1 ||
													cpod.getProduct().getTypeOfMerchandise()== 2);
        DTOContractForContractProduct dto = ((ContractProduct) getParentObject() != null) ? ((ContractProduct) getParentObject()).getDtoContractForContractProduct() : null;

		rbDelayedEvenExchange.setEnabled(enabled && isLinenOrGarment);
		cmbReturnMerchandise.setEnabled(enabled && rbDelayedEvenExchange.isSelected());
		cmbReturnMerchandise.setNotNull(cmbReturnMerchandise.isEnabled());
		cbStraightEvenExchange.setEnabled(enabled && rbFixedDeliveryScheme.isSelected());
		cbQuantityControl.setEnabled(enabled && (contractProduct.getContract().getCategory() != 4));
		// The quantity radios follow the checkbox, matching what QuantityControlItemListener does
		// on user clicks.
		btnGroupQuantityControl.setEnabled(enabled && cbQuantityControl.isSelected());		
		
		// Web ordering is shown only when the contract allows internet ordering and the product's
		// merchandise type is 2.
		cbOrderViaWeb.setVisible(dto != null
				&& dto.isInternetOrdering() 
				&& cpod.getProduct() != null
				&& cpod.getProduct().getTypeOfMerchandise() == 2);
		// Uses the stored delayed exchange value, not the current combo: only 1, 2, 4 and 8 allow
		// dee delivery frequency.
		cbDeeDeliveryFrequency.setEnabled(enabled && 
				(cpod.getDelayedEvenExchange() == 1 || 
				cpod.getDelayedEvenExchange() == 2 || 
				cpod.getDelayedEvenExchange() == 4 || 
				cpod.getDelayedEvenExchange() == 8));
		cbSoilCounted.setEnabled(enabled && isLinenOrGarment && dto != null && dto.isSoilCount());
		cmbSoilCountMethod.setEnabled(enabled && cbSoilCounted.isSelected());
		cmbSoilCountMethod.setNotNull(cmbSoilCountMethod.isEnabled());
		cbAutoSoil.setEnabled(enabled && ( cpod.getSoilCountMethod()== 1));			
        // A missing size definition counts as not normal, which disables clean counted.
        boolean normalSize = cpod.getSizeDefinition() != null && !cpod.getSizeDefinition().getCode().equals("*");
		cbCleanCounted.setEnabled(enabled && normalSize);	
		// The helpers run after the base enablement because
		// setCbOnSiteInventoryCountEnabledAndSelected reads the soil counted state set above.
		setCbCodeUniquelyEnabledAndSelected();
		setCbCustomerRelatedEnabled();
		setCbOnSiteInventoryCountEnabledAndSelected();
		
		lblRaggedItemAction.setVisible(isLinenOrGarment);
		cmbRaggedItemAction.setVisible(isLinenOrGarment);
		// Runs last, so its result replaces the enabled state set by
		// setCbCodeUniquelyEnabledAndSelected; here it depends only on the merchandise type.
		cbCodeUniquely.setEnabled(contractProduct.getProduct() != null && (contractProduct.getProduct().getTypeOfMerchandise() == 1 ||
				contractProduct.getProduct().getTypeOfMerchandise() == 2));
	}

	/**
	 * Each call builds a new delegate from the current contract, access level and mode.
	 */
	protected void initCompliancyDelegate(ContractProduct cp) {
		compliancyDelegate = new CompliancyDelegate();
		compliancyDelegate.setContract(cp.getContract());
		compliancyDelegate.setAccessLevel(getAccessLevel());
		compliancyDelegate.setMode(getMode());
	}

	/**
	 * Produces one ContractCompliancy for the logistics group. In mode 1 its rule comes from the
	 * server per contract; otherwise it comes from the stored object.
	 */
	protected void calculateCompliancy(ContractProduct cp, ContractProductOrderDelivery po) {
		//calculate list of contractCompliancy
		try {
			contractCompliancyList = new ArrayList<ContractCompliancy>(1);
			ContractCompliancy cc = new ContractCompliancy();
			cc.setContract(cp.getContract());
			if (getMode() == 1) {
				try{
					commonProductCompliancy = ProxyAppServer.getInstance().getContractMgr().getContractCompliancyForContractAttributeName(cp.getContract().getID(),IContractFields.FIELDS.logisticsGroup.getName());
				}catch(ServerArchipelException e){
					ExceptionHandler.handle(e);
				}
				cc.setCompliancyRule(commonProductCompliancy);
			} else {
				cc.setCompliancyRule(po.getCompliancyRule());
			}
			SelectionCriteria sc = new SelectionCriteria();
			// The first matching ContractAttribute is attached; with no match, the entry has no
			// attribute.
			sc.addCondition("internalName",7,IContractFields.FIELDS.logisticsGroup.getName(),9);
			try {
				List<ContractAttribute> caList = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, ContractAttribute.class);
				if (caList.size() > 0) {
					cc.setContractAttribute(caList.get(0));
				}
			} catch(ServerArchipelException e) {
				ExceptionHandler.handle(e);
			}
			contractCompliancyList.add(cc);
			
			// customers' logistics compliancy
			List<DTOCustomerContractCompliancy> customersList = ProxyAppServer.getInstance().getContractMgr().getCustomerLogisticsCompliancyForContractProduct(po.getID());
			compliancyDelegate.setData(customersList);
		} catch (ServerArchipelException saee) {
			ExceptionHandler.handle(saee);
		}
	}
	
	/**
	 * Returns the selected radio value, 2 for locked or 1 for unlocked, when the box is ticked,
	 * and 0 otherwise; mapObjectToScreen treats any nonzero value as ticked.
	 */
	private int calculateQuantityControl() {
		if (cbQuantityControl.isSelected()) {
			return btnGroupQuantityControl.getSelectedValue();
		} else {
			return 0;
		}
	}

	@Override
	public void setCompliancyDelegate(CompliancyDelegate delegate) {
		this.delegate = delegate;
		// Registered labels are collected again from this panel each time a delegate is set.
		registeredLabels = getRegisteredLabels(this);
	}

	private class QuantityControlRBBtnGroup extends ABSRBBtnGroupModel {

		QuantityControlRBBtnGroup() {
			// Index 0 holds value 2, locked, and index 1 holds value 1, unlocked; these values are
			// what the quantity control field stores.
			optionValues = new int[2]; 
			optionText = new String[2]; 
			optionValues[0] = 2; 
			optionText[0] = res.getString("rbQuantityControlLocked"); 
			optionValues[1] = 1; 
			optionText[1] = res.getString("rbQuantityControlUnlocked"); 
		}
	}
}
