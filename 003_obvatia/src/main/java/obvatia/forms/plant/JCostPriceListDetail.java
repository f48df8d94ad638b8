/*
 * Swing detail form for one cost price list detail row, opened as a child of a JCostPriceList
 * screen. jbInit builds the widgets through initialize and lays them out in a grid, with a lower
 * panel for depreciation fields. mapObjectToScreen fills the fields from the detail and its parent
 * list, and mapScreenToObject copies them back. load, store, create and remove pass the object to
 * the plant manager of the app server proxy. The parent's price type decides the price decimals,
 * which start date field is read, and whether the depreciation panel is removed.
 */
package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.CostPriceList;
import obvatia.bl.plant.CostPriceListDetail;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class JCostPriceListDetail extends JABSPresentationObject {

	private transient ABSResourceBundle res;
	private JLabel lblCostPriceList;
	private JABSRedisplayField txtCostPriceList;
	private JABSRedisplayField txtCurrency;
	private JLabel lblSizeDefinition;
	private SizeDefinitionComboBox cmbSizeDefinition;
	private JLabel lblFinishingMethod;
	private FinishingMethodComboBox cmbFinishingMethod;
	private JLabel lblProduct;
	private JABSProductSearchField srfProduct;
	private JLabel lblPrice;
	
	private JABSRealTextField txtPrice;
	private JLabel lblStartDate,lblStartDate3;
	private JABSDateField dfStartDate,dfStartDate3;
	private JLabel lblDeprec, lblPool, lblStock,lblWeek,lblWhen, lblStockAfter;
	private JABSRealTextField txtPool, txtStock;
	private JABSSpinField spWeeks;

	/**
	 * Parent list cached by mapObjectToScreen and then read by mapScreenToObject and create, so
	 * both depend on an earlier screen mapping having set it.
	 */
	private CostPriceList costpricelist;
	/**
	 * Decimals shown in the price field unless the parent price type is 3, which uses the
	 * currency's decimals instead.
	 */
	private int priceFractionDigitsNumber = 5;
	private JLabel lblPriceType;
	private ABSRBBtnGroup rbPriceType;

	private ABSGridBagPanel gridBagPanel;
	private ABSGridBagPanel downPanel;

	/**
	 * Starts with an empty detail so the screen always has a current object before any load.
	 */
	public JCostPriceListDetail() {
		setCurrentObject(new CostPriceListDetail());
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		//pointer to the object on the screen
		CostPriceListDetail costpricelistdetail = (CostPriceListDetail) po;
		// Skips mapping a detail that has no parent list, except in mode 1, which
		// mapScreenToObject treats as an insert.
		if(costpricelistdetail.getCostPriceList()==null && getMode()!=1)  return;

		JCostPriceList jCostPriceList = (JCostPriceList) getParentPresObj();
		costpricelist = (CostPriceList)jCostPriceList.getCurrentObject();
		if(costpricelist == null)return;
		if(null != jCostPriceList) {
			int priceType = jCostPriceList.getPriceType();
			// Price types 2 and 4 take the depreciation panel out of the grid entirely, rather
			// than hiding it as setVisible does, then repack the window so it shrinks to fit.
			if(priceType == 2 || priceType == 4 ) {
				gridBagPanel.remove(downPanel);
				SwingUtilities.windowForComponent(this).pack();
			} 
		}
		//reference to the parent and populate the static textfields on screen
		txtCostPriceList.setText(costpricelist.getCode(), costpricelist.getDescription());
		
		//populate the non static fields on scren
		srfProduct.setPersistentObject(costpricelistdetail.getProduct());
		Product prod = costpricelistdetail.getProduct();
		// With no product the size and finishing combos are emptied and cleared, so no choices
		// from an earlier product remain.
		if(null == prod) {
			((ABSPOTableModel)cmbSizeDefinition.getModel()).setDataArray(null);
			cmbSizeDefinition.clearField();
			((ABSPOTableModel)cmbFinishingMethod.getModel()).setDataArray(null);
			cmbFinishingMethod.clearField();
		}
		else {
			// Each combo is refreshed for the product's ID before the stored value is selected, so
			// the list holds that product's entries when the selection is made.
			cmbSizeDefinition.refresh(prod.getID());
			cmbSizeDefinition.setSelectedItem(costpricelistdetail.getSizeDefinition());
			cmbFinishingMethod.refresh(prod.getID());
			cmbFinishingMethod.setSelectedItem(costpricelistdetail.getFinishingMethod());
			
		 }
		txtCurrency.setText(costpricelist.getCurrency().getCode());
		
		// Price type 3 shows the price with the currency's decimals, for example 2 for a currency
		// with 2 decimals; every other type shows 5.
		if(null != jCostPriceList && jCostPriceList.getPriceType() == 3) {
			txtPrice.setFractionDigits(costpricelist.getCurrency().getDecimals());
		}
		else {
			txtPrice.setFractionDigits(priceFractionDigitsNumber);
		}
		txtPrice.setValue(costpricelistdetail.getPrice());
		dfStartDate.setDate(costpricelistdetail.getStartDate());
		// Both date fields get the same date because setVisible shows only one of them;
		// mapScreenToObject reads dfStartDate3 for price type 3 and dfStartDate otherwise.
		dfStartDate3.setDate(costpricelistdetail.getStartDate());// set for the other one
		txtPool.setValue(costpricelistdetail.getDepreciationPercentagePool());
		txtStock.setValue(costpricelistdetail.getDepreciationPercentageStock());
		spWeeks.setIntValue(costpricelistdetail.getDepreciationStartWeek());
		srfProduct.getEditor().getEditorComponent().requestFocus();
		// Selects the radio button whose value matches the detail's price type, 1 or 2 as defined
		// in PriceTypeRBBtnGroup.
		rbPriceType.setSelectedValue(costpricelistdetail.getPriceType());
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
		//pointer to the object on the screen
		CostPriceListDetail costpricelistdetail = (CostPriceListDetail) po;
		//the static objects.
		costpricelistdetail.setCostPriceList(costpricelist);


		//the fields on screen
		costpricelistdetail.setSizeDefinition((SizeDefinition) cmbSizeDefinition.getSelectedItem());
		costpricelistdetail.setFinishingMethod((FinishingMethod) cmbFinishingMethod.getSelectedItem());
		costpricelistdetail.setProduct((Product) srfProduct.getPersistentObject());
		costpricelistdetail.setPrice(txtPrice.getValue());
		JCostPriceList jCostPriceList = (JCostPriceList) getParentPresObj();
		// The start date is taken from the field that is shown for the parent's price type,
		// matching how mapObjectToScreen fills both fields.
		if(jCostPriceList != null && jCostPriceList.getPriceType() == 3) {
			costpricelistdetail.setStartDate(dfStartDate3.getSQLDate());
		}
		else {
			costpricelistdetail.setStartDate(dfStartDate.getSQLDate());
		}
		costpricelistdetail.setDepreciationPercentagePool(txtPool.getValue());
		costpricelistdetail.setDepreciationPercentageStock(txtStock.getValue());
		costpricelistdetail.setDepreciationStartWeek(spWeeks.getIntValue());

		// Mode 1 marks the detail with database flag 'I' before it is sent to create.
		if(getMode()==1) costpricelistdetail.setDbFlag('I');

		costpricelistdetail.setPriceType(rbPriceType.getSelectedValue() );

	}


	@Override
	//returns the PlantObject to be displayed
	public PersistentObject load(long oID) throws Exception {
		// Loads the detail by ID through the plant manager's generic load, typed by the detail
		// class.
		return ProxyAppServer.getInstance().getPlantMgr().genericLoad(oID, CostPriceListDetail.class);

	}

	@Override
	public void store() throws Exception {
		ProxyAppServer.getInstance().getPlantMgr().genericUpdate(getCurrentObject());

	}

	@Override
	public void create() throws Exception {
		// A parent list whose ID is -1 or lower has not been stored yet, so it is created first
		// and given the returned ID; only then is the detail created and given its own returned
		// ID.
		if( costpricelist.getID()<=-1L ) costpricelist.setID(ProxyAppServer.getInstance().getPlantMgr().genericCreate(costpricelist));
		PersistentObject po = getCurrentObject();
		po.setID(ProxyAppServer.getInstance().getPlantMgr().genericCreate(po));
		JCostPriceList jCostPriceList = (JCostPriceList) getParentPresObj();
		// After the first detail is created under price type 3, the parent form's fields are
		// disabled.
		if(jCostPriceList != null && jCostPriceList.getPriceType() == 3) {
			jCostPriceList.enableFields(false);
		}
	}

	@Override
	public void remove() throws Exception {
		// Deletes by the current object's ID and the detail class, without mapping the screen
		// first.
		ProxyAppServer.getInstance().getPlantMgr().genericDelete(getCurrentObject().getID(), CostPriceListDetail.class);

	}

	//initialization the static fields
	protected void initialize() {

		//set resources
		res = ABSResourceBundle.getBundle("CostPriceList_Res");

		//instantiate fields
		lblCostPriceList = new JLabel();
		lblCostPriceList.setText(res.getString("Price_List"));

		txtCostPriceList = new JABSRedisplayField();
		txtCostPriceList.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblCostPriceList.setLabelFor(txtCostPriceList);		

		lblSizeDefinition = new JLabel();
		lblSizeDefinition.setText(res.getString("Size"));
		cmbSizeDefinition = SizeDefinitionComboBox.createComboBox();
		cmbSizeDefinition.setOptimiseCombo(false);
		cmbSizeDefinition.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbSizeDefinition.setNotNull(true);
		lblSizeDefinition.setLabelFor(cmbSizeDefinition);
		
		lblFinishingMethod = new JLabel();
		lblFinishingMethod.setText(res.getString("Finishing_Method"));
		cmbFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbFinishingMethod.setOptimiseCombo(false);
		cmbFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFinishingMethod.setNotNull(true);
		lblFinishingMethod.setLabelFor(cmbFinishingMethod);
		
		lblProduct = new JLabel();
		lblProduct.setText(res.getString("Product"));
		srfProduct = new JABSProductSearchField();
		srfProduct.setType('B');
		srfProduct.setFilterForActive(true);
		srfProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblProduct.setLabelFor(srfProduct);
		srfProduct.setNotNull(true);
		
		// Choosing a product in the search field passes the selected product to productSelected so
		// the dependent combos reload.
		srfProduct.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				srfProduct.getActionCommand();
				Product prod = srfProduct.getSelectedProduct();
				productSelected(prod, true);
			}
		});

		txtCurrency = new JABSRedisplayField();
		txtCurrency.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		lblPrice = new JLabel();
		lblPrice.setText(res.getString("Price"));

		txtPrice = new JABSRealTextField();
		txtPrice.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtPrice.setNoOfChars(15);
		lblPrice.setLabelFor(txtPrice);
		
		lblPriceType = new JLabel();
		lblPriceType.setText(res.getString("lblPriceType"));		
		rbPriceType = (new PriceTypeRBBtnGroup().createABSRBBtnGroup());
		// Defaults the price type to 1 until mapObjectToScreen sets the detail's value.
		rbPriceType.setSelectedValue(1);

		lblStartDate = new JLabel();
		lblStartDate.setText(res.getString("Start_Date"));
		dfStartDate = new JABSDateField();
		dfStartDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblStartDate.setLabelFor(dfStartDate);
		dfStartDate.setNotNull(true);

		lblStartDate3 = new JLabel();
		lblStartDate3.setText(res.getString("Start_Date"));
		dfStartDate3 = new JABSDateField();
		dfStartDate3.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblStartDate3.setLabelFor(dfStartDate3);
		dfStartDate3.setNotNull(true);

		lblDeprec = new JLabel(res.getString("lblDeprec_Txt"));
		lblPool = new JLabel(res.getString("lblPool_Txt"));
		lblStock = new JLabel(res.getString("lblStock_Txt"));
		// The percent sign is placed before the text for the pool field's trailing label.
		lblWhen = new JLabel("% " + res.getString("whenInLaundry"));
		lblStockAfter = new JLabel(res.getString("lblStockAfter_Txt"));
		lblWeek = new JLabel(res.getString("lblWeek_Txt"));

		//initialise real fields
		txtPool = new JABSRealTextField();
		txtPool.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtPool.setNoOfChars(7);
		// Percentages hold up to 7 characters with 3 decimals; validateObject limits them to the
		// range 0 to 100.
		txtPool.setFractionDigits(3);
		txtPool.setNotNull(true);
		txtStock = new JABSRealTextField();
		txtStock.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtStock.setNoOfChars(7);
		txtStock.setFractionDigits(3);
		txtStock.setNotNull(true);

		spWeeks = new JABSSpinField();
		// Depreciation start week accepts 0 through 999.
		spWeeks.setMinMaxValues(0, 999);
		spWeeks.setNotNull(true);
		spWeeks.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
	}

	/**
	 * Does nothing when the flag is false or no product is given. Otherwise it refreshes both
	 * combos for the new product, then reselects the current detail's stored size and finishing
	 * method only where they are set, leaving the refreshed combo's own selection in place
	 * otherwise.
	 */
	private void productSelected(Product prod, boolean b) {
		if(!b) return;
		if(null == prod) return;
		CostPriceListDetail costpricelistdetail = (CostPriceListDetail) getCurrentObject();
		costpricelistdetail.getProduct();
		// reload the combos for the selected product
		cmbSizeDefinition.refresh(prod.getID());
		cmbFinishingMethod.refresh(prod.getID());

		if(null != costpricelistdetail.getSizeDefinition() ) 
			cmbSizeDefinition.setSelectedItem(costpricelistdetail.getSizeDefinition());
		if(null != costpricelistdetail.getFinishingMethod() ) 
			cmbFinishingMethod.setSelectedItem(costpricelistdetail.getFinishingMethod());

       }
    
	@Override
	public void setVisible(boolean isInternalCalc) {
		lblPriceType.setVisible(isInternalCalc);
		//visiblity on radio buttons only
		rbPriceType.getRBButton(1).setVisible(isInternalCalc);
		rbPriceType.getRBButton(2).setVisible(isInternalCalc);

		dfStartDate3.setVisible(isInternalCalc);

		dfStartDate.setVisible(!isInternalCalc);
		lblStartDate.setVisible(!isInternalCalc);
		lblStartDate3.setVisible(isInternalCalc);

		downPanel.setVisible(!isInternalCalc);

		SwingUtilities.windowForComponent(this).pack();

	}

	//creation of object
	@Override
	protected void jbInit() {
		// Widgets must exist before they are placed, so initialize runs first.
		initialize();
		gridBagPanel = new ABSGridBagPanel();

		gridBagPanel.addComponent(lblCostPriceList, 1, 1);
		gridBagPanel.addComponent(lblProduct, 2, 1);
		gridBagPanel.addComponent(lblSizeDefinition, 3, 1);
		gridBagPanel.addComponent(lblFinishingMethod, 4, 1);
		gridBagPanel.addComponent(lblPrice, 5, 1);
		gridBagPanel.addComponent(txtCurrency, 5, 2);
		gridBagPanel.addComponent(txtCostPriceList, 1, 3);
		gridBagPanel.addComponent(srfProduct, 2, 3);
		gridBagPanel.addComponent(cmbSizeDefinition, 3, 3);
		gridBagPanel.addComponent(cmbFinishingMethod, 4, 3);
		gridBagPanel.addComponent(txtPrice, 5, 3);
		
		gridBagPanel.addComponent(lblStartDate, 6, 1);
		gridBagPanel.addComponent(dfStartDate, 6, 3);

		// Row 6 is shared by the start date and the price type label with its first button, and
		// row 8 by the second start date and the depreciation panel; setVisible never shows both
		// sides of a pair together. With idx starting at 6, the buttons land on rows 6 and 7 and
		// the second date on row 8.
		int idx = 6;
		
		gridBagPanel.addComponent(lblPriceType, idx, 1);
		gridBagPanel.addComponent(rbPriceType.getRBButton(1), idx++, 2);
		gridBagPanel.addComponent(rbPriceType.getRBButton(2), idx++, 2);

		gridBagPanel.addComponent(lblStartDate3, idx, 1);
		gridBagPanel.addComponent(dfStartDate3, idx++, 3);

		//Fade warning/info about the fadding section
		JABSFaddingLabel fadding = new JABSFaddingLabel();
		fadding.setText(res.getString("fadding_Txt"));
		//// down panel with fadding fields
		downPanel = new ABSGridBagPanel();
		// The fading notice spans the top of the depreciation panel, above the pool, stock and
		// start week rows.
		downPanel.addFilledComponent(fadding, 1, 1, 5, 1, 2 );
		downPanel.addComponent(lblDeprec, 2, 1, 2, 1);
		downPanel.addComponent(lblPool, 3, 1);
		downPanel.addComponent(lblStock, 4, 1);
		downPanel.addComponent(txtPool, 3, 2);
		downPanel.addComponent(txtStock, 4, 2);
		downPanel.addComponent(lblWhen, 3, 3);
		downPanel.addComponent(new JLabel("%"), 4, 3);
		downPanel.addComponent(lblStockAfter, 5, 1, 2, 1);
		// The week spinner and its label share a small panel so they sit together in one grid
		// cell.
		JPanel pn = new JPanel();
		pn.add(spWeeks);
		pn.add(lblWeek);
		downPanel.addComponent(pn, 5, 3);

		// Placed on row 8 to share it with the second start date, as described above.
		gridBagPanel.addFilledComponent(downPanel, 8, 1, 3, 1, 2 );

		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.NORTH);

	}

	/**
	 * Runs the superclass checks first, then rejects a negative price and any pool or stock
	 * percentage outside 0 to 100. The first failure shows its message and returns false; for
	 * example a pool value of 100.5 fails, while 100 passes.
	 */
	@Override
	protected boolean validateObject() {
		//validate presentationobject
		if (!super.validateObject()) return false;


		//negative amount
		if(0 > txtPrice.getValue()) {
			JOptionPane.showMessageDialog(this, res.getString("negative_price"));
			return false;
		}

		//depreciation values
		double d = txtPool.getValue();
		if(d < 0 || d>100) {
			JOptionPane.showMessageDialog(this, res.getString("pool_value"));
			return false;

		}
		d = txtStock.getValue();
		if(d < 0 || d>100) {
			JOptionPane.showMessageDialog(this, res.getString("stock_value"));
			return false;

		}

		return true;
	}


	/**
	 * Radio model with two options, values 1 and 2, labelled from the bundle; as an inner class it
	 * reads res, so it can only be built after initialize has loaded the bundle.
	 */
	private class PriceTypeRBBtnGroup extends ABSRBBtnGroupModel {
		
		PriceTypeRBBtnGroup() { 
			
			optionValues = new int[2];
			optionText = new String[2];
			
			optionValues[0] = 1;
			optionText[0] = res.getString("rbLOG");

			optionValues[1] = 2;
			optionText[1] = res.getString("rbCOG");
			
		}
	}		
}
