/*
 * Provides a Swing data-entry form for one supplier product: the product's supplier, codes,
 * purchase price, delivery days, order quantities, packing, product sizes and volume discounts.
 * mapObjectToScreen fills the widgets from a SupplierProduct, choosing defaults by the numeric
 * form mode, and mapScreenToObject copies them back. create and store then attach the discount
 * rows and size rows and send the object to the server's product manager. The
 * moduleFININTERFACEPOS flag, read once in initialize, decides whether the packing and turnover
 * group widgets are built, and every later use of those widgets checks the flag first. A change
 * listener on the box quantity keeps the minimum order step and the packing choice in line with
 * it.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.SupplierDelDays;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierProdVolumeDiscountPrice;
import obvatia.bl.product.SupplierProduct;
import obvatia.forms.billing.TurnoverGroupComboBox;
import obvatia.forms.garment.JABSPriceField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextArea;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Form panel for a SupplierProduct whose parent object, when set, is the owning Supplier.
 */
public class JSupplierProduct extends JABSPresentationObject {

	
	/* GUI Elements */
	private JLabel lblSupplier;

	/**
	 * Supplier selection; changing it reloads the currency code, the size table access level and
	 * the delivery days panel.
	 */
	protected SupplierComboBox cmbSupplier;

	/**
	 * Section heading label above the product code fields.
	 */
	private JABSFaddingLabel lblSupplierProduct;

	private JLabel lblSupplierProductCode;

	private JABSStringTextField txtSupplierProductCode;

	private JLabel lblSupplierProductDescription;

	private JABSStringTextField txtSupplierProductDescription;

	private JLabel lblSupplierSizeCode;

	private JABSStringTextField txtSupplierSizeCode;

	private JTabbedPane tabbedPane;

	private JABSFaddingLabel lblOrderingInformation;

	private JLabel lblPurchasePrice;

	/**
	 * Shows the currency code of the supplier in use, or an empty string when there is none.
	 */
	private JABSRedisplayField txtCurrency;

	/**
	 * Holds the current purchase price and the full price list; its fraction digits follow the
	 * supplier currency's decimals.
	 */
	private JABSPriceField txtPurchasePrice;

	private SupplierDeliveryDaysPanel deliverydaysPanel;

	private JLabel lblDays;

	private JLabel lblMinOrderQty;

	/**
	 * Minimum order quantity, limited to 1 to 9999; its spin step is kept equal to the box
	 * quantity.
	 */
	private JABSSpinField spMinOrderQty;

	private JLabel lblBoxQuantity;

	/**
	 * Box quantity, limited to 1 to 999; changes are handled by QtyChangeListener.
	 */
	private JABSSpinField spBoxQuantity;

	private JLabel lblUnique;

	private JABSCheckBox cbUnique;

	private JLabel lblActive;

	private JABSCheckBox cbActive;

	private JLabel lblRemark;

	private JABSTextArea txtRemark;

	/**
	 * Volume discount rows; setVolumeDiscountPrices links each row to the product before saving.
	 */
	private SupplierProductVolumeDiscountTable volumeDiscountTable;

	private ABSResourceBundle res;

	/* end GUI Elements */
	private ProductSizePerSupProductTable laundryProductSizeTable;
	
	private JLabel lblPacking;

	/**
	 * Exists only when moduleFININTERFACEPOS is true; its options come from PackingCmbModel.
	 */
	private JABSOptionsComboBox cmbPacking;
			
	/*FININTERFACEPOS*/
	private boolean moduleFININTERFACEPOS;
	private JLabel lblTurnoverGroup;
	private TurnoverGroupComboBox cmbTurnoverGroup;

	/* transport charge percentage */
	private JLabel lblTransportchargepercentage;
	/**
	 * Transport charge percentage, limited to 0 to 100.
	 */
	private JABSSpinField sfTransportchargepercentage;

	/**
	 * Default contructor
	 */
	public JSupplierProduct() {
		super();
		// A fresh SupplierProduct is the current object until another one is loaded.
		setCurrentObject(new SupplierProduct());
		QtyChangeListener qtyChangeListener = new QtyChangeListener();
		// spBoxQuantity is only assigned in initialize, so the widgets must already exist when
		// this line runs.
		spBoxQuantity.addChangeListener(qtyChangeListener);
	}

	/**
	 * Fills every widget from the product and, in create and copy modes, first writes default
	 * values into the product itself.
	 */
	protected void mapObjectToScreen(PersistentObject po) {

		SupplierProduct supplierproduct = (SupplierProduct) po;

		// The parent object is read as a Supplier and may be null; later steps fall back between
		// it and the product's own supplier.
		Supplier supplier = (Supplier) getParentObject();

		if (po == null) {
			return;
		}

		// load parent object in TextField
		if (supplier != null && supplier.getCurrency() != null) {
			txtCurrency.setText(supplier.getCurrency().getCode());
		} else {
			txtCurrency.setText("");
		}

		// 1 = create, 4 = copy create
		if (getMode() == 1
				|| getMode() == 4) {
			// These defaults overwrite values on the object before display, so in copy mode the
			// copied product starts active with minimum and box quantities of 1.
			cmbSupplier.setEnabled(true);
			supplierproduct.setActive(true);
			supplierproduct.setMinOrderQty(1);
			supplierproduct.setBoxQuantity(1);
		}

		// 2 = change, 3 = delete
		if (getMode() == 2
				|| getMode() == 3) {
			// In change and delete modes the supplier is locked and shows the product's own
			// supplier; in other modes the parent supplier, if any, is preselected.
			cmbSupplier.setEnabled(false);
			cmbSupplier.setSelectedItem(supplierproduct.getSupplier());
		} else if (supplier != null) {
			cmbSupplier.setSelectedItem(supplier);
		}

		txtSupplierProductCode.setText(supplierproduct
				.getSupplierProductCode());
		txtSupplierProductDescription.setText(supplierproduct
				.getSupplierProductDescription());
		txtSupplierSizeCode
		.setText(supplierproduct.getSupplierSizeCode());

		// One-day fallback, used only in create mode when no supplier is selected.
		SupplierDelDays sddDefault=new SupplierDelDays();
		sddDefault.setDays(1);
		
		// In create mode the delivery days come from the selected supplier's defaults, or from
		// sddDefault when none is selected. In every other mode, copy included, they come from the
		// product. For example, in mode 1 with no supplier the panel gets a delivery day of 1.
		deliverydaysPanel.mapObjectToPanel((Supplier) cmbSupplier
						.getSelectedItem(), getAccessLevel(),
						(getMode() == 1 ? (cmbSupplier
								.getSelectedItem() != null ? ((Supplier) cmbSupplier
										.getSelectedItem()).getDeliveryDay()
										: sddDefault)
										: supplierproduct.getDeliveryDay()));
		spBoxQuantity.setIntValue((int) supplierproduct.getBoxQuantity());
		spMinOrderQty.setIntValue((int) supplierproduct.getMinOrderQty());

		// A step equal to the box quantity makes spinning move in whole boxes; a zero box quantity
		// keeps the existing step.
		if (supplierproduct.getBoxQuantity() != 0) {
			spMinOrderQty.setSpinStep((int) supplierproduct.getBoxQuantity());
		}

		cbUnique.setSelected(supplierproduct.isUnique());
		cbActive.setSelected(supplierproduct.isActive());
		txtRemark.setText(supplierproduct.getRemark());
		// Without a supplier currency, the field keeps its previous digit count, which is 2 after
		// initialize.
		if (supplier != null && supplier.getCurrency() != null)
			txtPurchasePrice.setFractionDigits(supplier.getCurrency()
					.getDecimals());
		
		if( getMode() == 4)
			{	
				// For copy-create the price history is cut down to the current price alone,
				// flagged 'I'. With the ID of -1, both price and product are sent as new records.
				ArrayList activePrices = new ArrayList();
				IPOPrice crtPrice=supplierproduct.getActualPrice();
				crtPrice.setDbFlag('I');
				activePrices.add(crtPrice);
				supplierproduct.setActualPrice(crtPrice);				
				supplierproduct.setAllPurchasePrices(activePrices);
				
				supplierproduct.setID(-1);   // It will be treated as an insert
				
				// The copy path passes the rebuilt price and list to the field; other modes
				// refresh from the form's current object.
				txtPurchasePrice.refresh(crtPrice, activePrices);
			}
		else
			txtPurchasePrice.refresh();

		laundryProductSizeTable.populate(supplierproduct.getAllProductSizes());

		// With no supplier on either the product or the parent, the size table gets access level
		// 1; otherwise it takes the form's level.
		if (supplierproduct.getSupplier() == null && supplier == null)
			laundryProductSizeTable.setAccessLevel(1);
		else
			laundryProductSizeTable.setAccessLevel(getAccessLevel());
		
		volumeDiscountTable.populate();
		
		// A box quantity of 1 disables packing and forces option 0. Otherwise packing is editable
		// only at access level 0, option 0 is hidden, and the stored packing is shown, with option
		// 1 as the fallback. For example, a box quantity of 12 with a stored packing of 0 shows
		// option 1.
		if (moduleFININTERFACEPOS) {
			if ((int) supplierproduct.getBoxQuantity() == 1) {
				cmbPacking.setEnabled(false);
				cmbPacking.setOptionVisible(0, true);
				cmbPacking.setSelectedOption(0);
			} else {
				cmbPacking.setEnabled(getAccessLevel() == 0);
				cmbPacking.setOptionVisible(0, false);
				
				if(supplierproduct.getPacking()>0)
					cmbPacking.setSelectedOption(supplierproduct.getPacking());
				else
					cmbPacking.setSelectedOption(1);
			}
				
			cmbTurnoverGroup.setSelectedItem(supplierproduct.getTurnoverGroup());
		}
		
		sfTransportchargepercentage.setIntValue(supplierproduct.getTransportchargepercentage());
	}

	/**
	 * Copies the widget values into the product; the price list, delivery days and module-only
	 * fields are written here too.
	 */
	protected void mapScreenToObject(PersistentObject po) {

		if (po == null) {
			return;
		}
		SupplierProduct supplierproduct = (SupplierProduct) po;

		// The selected supplier wins, with the parent as fallback; if both are null, a null
		// supplier is set, which validateObject rejects beforehand.
		Supplier supplier = (Supplier) cmbSupplier.getSelectedItem();

		if (supplier == null)
			supplier = (Supplier) getParentObject();
		supplierproduct.setSupplier(supplier);

		supplierproduct.setSupplierProductCode(txtSupplierProductCode.getText());
		supplierproduct.setSupplierProductDescription(txtSupplierProductDescription
				.getText());
		supplierproduct.setSupplierSizeCode(txtSupplierSizeCode.getText());

		// The delivery days panel writes its values straight into the product.
		deliverydaysPanel.mapPanelToObject(supplierproduct);

		supplierproduct.setMinOrderQty(spMinOrderQty.getIntValue());
		supplierproduct.setBoxQuantity(spBoxQuantity.getIntValue());
		supplierproduct.setUnique(cbUnique.isSelected());
		supplierproduct.setActive(cbActive.isSelected());
		supplierproduct.setRemark(txtRemark.getText());
		// Both the full price list and the current price come from the price field.
		supplierproduct.setAllPurchasePrices(txtPurchasePrice.getAllPrices());
		supplierproduct.setActualPrice(txtPurchasePrice.getPersistentObject());
		
		if (moduleFININTERFACEPOS) {
			supplierproduct.setTurnoverGroup((TurnoverGroup)cmbTurnoverGroup.getSelectedItem());
			supplierproduct.setPacking(cmbPacking.getSelectedOption());
		}
		
		supplierproduct.setTransportchargepercentage(sfTransportchargepercentage.getIntValue());
	}

    /**
     * Loads the product by ID through the product manager's generic load.
     */
    public PersistentObject load(long oID) throws Exception {
		SupplierProduct supplierProduct = (SupplierProduct) ProxyAppServer
				.getInstance()
				.getProductMgr().genericLoad(oID, SupplierProduct.class);
		return supplierProduct;
	}

	/**
	 * Attaches the discount rows and size rows to the current object before the generic update;
	 * the object is sent as these steps leave it.
	 */
	public void store() throws Exception {
		SupplierProduct supplierproduct = (SupplierProduct) getCurrentObject();
		setVolumeDiscountPrices();
        supplierproduct.setAllProductSizes(laundryProductSizeTable.getTableModel().getDataArray());
		ProxyAppServer.getInstance().getProductMgr().genericUpdate(
				supplierproduct);
	}

	/**
	 * Same preparation as store, then the ID returned by the server replaces the object's ID,
	 * including the -1 set for copies.
	 */
	public void create() throws Exception {
		SupplierProduct supplierproduct = (SupplierProduct) getCurrentObject();
		
		setVolumeDiscountPrices();
        supplierproduct.setAllProductSizes(laundryProductSizeTable.getTableModel().getDataArray());
		
		supplierproduct.setID(ProxyAppServer.getInstance().getProductMgr()
				.genericCreate(supplierproduct));
	}

	/**
	 * Sets each discount row's back-reference to the product, then hands the whole list to it; a
	 * null list is passed through unchanged.
	 */
	private void setVolumeDiscountPrices() {
		SupplierProduct supplierproduct = (SupplierProduct) getObject();
		ArrayList al = volumeDiscountTable.getTableModel().getDataArray();
		for (int i = 0; al != null && i < al.size(); i++) {
			SupplierProdVolumeDiscountPrice price = (SupplierProdVolumeDiscountPrice) al
					.get(i);
			price.setSupplierProduct(supplierproduct);
		}
		supplierproduct.setAllVolumeDiscountPrices(al);
	}

    public void remove()
    {
    }



    /**
     * Builds every widget, reads the resource bundle and asks the server whether the plant of the
     * current business unit has the FININTERFACEPOS module.
     */
    protected void initialize() {
		res = ABSResourceBundle.getBundle("ProductsPerSupplier_Res");
		lblSupplier = new JLabel();
		lblSupplier.setText(res.getString("lblSupplier"));
		cmbSupplier = SupplierComboBox.createComboBox();
		cmbSupplier.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				Supplier supplier = (Supplier) cmbSupplier.getSelectedItem();

				// cmbSupplier.refresh below runs before txtCurrency and the other widgets are
				// built; this guard returns when the listener fires that early.
				if(txtCurrency==null)
					return;
				
				// A supplier without a currency ends the handler early, so the size table access
				// and delivery days keep their previous state.
				if (supplier != null && supplier.getCurrency() != null)
					txtCurrency.setText(supplier.getCurrency().getCode());
				else
					return;
				
                if (cmbSupplier.getSelectedItem() == null) {
                    laundryProductSizeTable.setAccessLevel(1);
                }
                else {
                    laundryProductSizeTable.setAccessLevel(getAccessLevel());
                }

                // Selecting a supplier loads that supplier's default delivery days into the panel.
                deliverydaysPanel.mapObjectToPanel(supplier,getAccessLevel(),supplier.getDeliveryDay());
            }
		});
		// Filling the combo may fire the item listener above, which the txtCurrency null check
		// covers.
		cmbSupplier.refresh();
		cmbSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblSupplierProduct = new JABSFaddingLabel();
		lblSupplierProduct.setText(res.getString("lblSupplProduct"));

		lblSupplierProductCode = new JLabel();
		lblSupplierProductCode.setText(res.getString("lblProductCode"));
		txtSupplierProductCode = new JABSStringTextField();
		txtSupplierProductCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		// Input limits of 30, 50 and 20 characters apply to the code, description and size code
		// fields.
		txtSupplierProductCode.setNoOfChars(30);
		txtSupplierProductCode.setNotNull(true);
		lblSupplierProductCode.setLabelFor(txtSupplierProductCode);

		lblSupplierProductDescription = new JLabel();
		lblSupplierProductDescription.setText(res.getString("lblProductDesc"));
		txtSupplierProductDescription = new JABSStringTextField();
		txtSupplierProductDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtSupplierProductDescription.setNoOfChars(50);
		lblSupplierProductDescription.setLabelFor(txtSupplierProductDescription);

		lblSupplierSizeCode = new JLabel();
		lblSupplierSizeCode.setText(res.getString("lblSizeCode"));
		txtSupplierSizeCode = new JABSStringTextField();
		txtSupplierSizeCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtSupplierSizeCode.setNoOfChars(20);
		lblSupplierSizeCode.setLabelFor(txtSupplierSizeCode);

		lblOrderingInformation = new JABSFaddingLabel();
		lblOrderingInformation.setText(res.getString("lblOrderingInfo"));

		lblPurchasePrice = new JLabel();
		lblPurchasePrice.setText(res.getString("lblPurchasePrice"));
		txtCurrency = new JABSRedisplayField();
		txtCurrency.setPreferredSize(ABSGridBagPanel.SPIN_FIELD);

		// The price field is given this form; propertyChange reacts to its "priceChanged" events.
		txtPurchasePrice=new JABSPriceField(this);
		txtPurchasePrice
				.setPriceType("SUPPLIERPRODUCTPRICE");
		txtPurchasePrice.setNotNull(true);
		txtPurchasePrice.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		// Two digits is only the starting value; mapObjectToScreen switches to the currency's
		// decimals.
		txtPurchasePrice.setFractionDigits(2);
		txtPurchasePrice.getAccessibleContext().setAccessibleName(
				res.getString("lblPurchasePrice"));

		lblTransportchargepercentage=new JLabel();
		lblTransportchargepercentage.setText(res.getString("lblTransportchargepercentage"));
		sfTransportchargepercentage=new JABSSpinField();
		sfTransportchargepercentage.setNotNull(true);
		sfTransportchargepercentage.setMinMaxValues(0, 100);
		
		deliverydaysPanel = new SupplierDeliveryDaysPanel(this);

		lblDays = new JLabel();
		lblDays.setText(res.getString("lblDays"));

		lblMinOrderQty = new JLabel();
		lblMinOrderQty.setText(res.getString("lblMinQtyOrd"));
		spMinOrderQty = new JABSSpinField();
		spMinOrderQty.setNotNull(true);
		spMinOrderQty.setMinMaxValues(1, 9999);
		lblMinOrderQty.setLabelFor(spMinOrderQty);

		lblBoxQuantity = new JLabel();
		lblBoxQuantity.setText(res.getString("lblBowQty"));
		spBoxQuantity = new JABSSpinField();
		spBoxQuantity.setNotNull(true);
		spBoxQuantity.setMinMaxValues(1, 999);
		lblBoxQuantity.setLabelFor(spBoxQuantity);

		lblUnique = new JLabel();
		cbUnique = new JABSCheckBox();
		cbUnique.setText(res.getString("cbUniqueCoded"));
		lblUnique.setLabelFor(cbUnique);

		lblActive = new JLabel();
		cbActive = new JABSCheckBox();
		cbActive.setText(res.getString("lblActive"));
		lblActive.setLabelFor(cbActive);

		lblRemark = new JLabel();
		lblRemark.setText(res.getString("lblRemark"));
		txtRemark = new JABSTextArea();
		txtRemark.setPreferredSize(ABSGridBagPanel.HUGE_9_FIELD);
		txtRemark.setNoOfChars(300);
		lblRemark.setLabelFor(txtRemark);

		volumeDiscountTable = new SupplierProductVolumeDiscountTable(this);
		volumeDiscountTable.setPreferredSize(new Dimension(200, 200));

		laundryProductSizeTable=new ProductSizePerSupProductTable(this);
		laundryProductSizeTable.setPreferredSize(new Dimension(200, 200));

		tabbedPane = new JTabbedPane();
		
		// Reset first so that a failed module check leaves the optional widgets unbuilt; the
		// exception is only logged.
		moduleFININTERFACEPOS = false;
		try {
			moduleFININTERFACEPOS = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"FININTERFACEPOS");

		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "Error loading module FININTERFACEPOS");
		}
		
		// Packing and turnover group widgets stay null when the module is absent.
		if (moduleFININTERFACEPOS) {
			lblPacking = new JLabel();
			lblPacking.setText(res.getString("lblPacking"));
			cmbPacking = new PackingCmbModel().createComboBox();
			cmbPacking.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
			
			lblTurnoverGroup = new JLabel();
			lblTurnoverGroup.setText(res.getString("lblTurnoverGroup_Text"));
			cmbTurnoverGroup = TurnoverGroupComboBox
					.createComboBox();
			cmbTurnoverGroup.setNotNull(true);
			cmbTurnoverGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			lblTurnoverGroup.setLabelFor(cmbTurnoverGroup);
		}
		
	}

	/**
	 * initialize must run first because the layout code below places the widgets it creates.
	 */
	protected void jbInit() {
		initialize();

		// create sub-panels
		ABSGridBagPanel panel = new ABSGridBagPanel();

				
		panel.addComponent(lblSupplier, 1, 1);
		panel.addComponent(cmbSupplier, 1, 2,4,1);

		// fill mode 2 = horizontal, 1 = both
		panel
				.addFilledComponent(lblSupplierProduct, 2, 1, 5, 1,
						2);
		

		
		panel.addComponent(lblSupplierProductCode, 3, 1);
		panel.addFilledComponent(txtSupplierProductCode, 3, 2,4,1,2);

		panel.addComponent(lblSupplierProductDescription, 4, 1);
		panel.addFilledComponent(txtSupplierProductDescription, 4, 2,4,1,2);

		
		panel.addComponent(lblSupplierSizeCode, 5, 1);
		panel.addFilledComponent(txtSupplierSizeCode, 5, 2,4,1,2);
		
		panel.addComponent(lblPurchasePrice, 9, 1);
		panel.addComponent(txtCurrency, 9, 2);

		panel.addComponent(txtPurchasePrice, 9, 3, 1,1);
		
		panel.addComponent(lblTransportchargepercentage, 9, 4, 1,1);
		panel.addComponent(sfTransportchargepercentage, 9, 5, 1,1);

		
		panel.addFilledComponent(tabbedPane, 10, 1, 5, 5, 2);
		

		ABSGridBagPanel panelOrderingInfo = new ABSGridBagPanel();
		// create Panel with ordering information
		panelOrderingInfo
				.addFilledComponent(lblOrderingInformation, 1, 1, 5, 1,
						2);
				

		// The delivery days panel places its own components into the ordering panel.
		deliverydaysPanel.addPanel(panelOrderingInfo, 2);
		
		panelOrderingInfo.addComponent(lblDays, 2, 3);
		
		panelOrderingInfo.addComponent(cbUnique, 2, 5);
		panelOrderingInfo.addComponent(lblMinOrderQty, 3, 1);
		panelOrderingInfo.addComponent(spMinOrderQty, 3, 2);

		panelOrderingInfo.addComponent(cbActive, 3, 5);
		
		// Placed only with the module, since the widgets are null otherwise.
		if (moduleFININTERFACEPOS) {

			panelOrderingInfo.addComponent(lblPacking, 4, 4);
			panelOrderingInfo.addComponent(cmbPacking, 4, 5);
			
			panelOrderingInfo.addComponent(lblTurnoverGroup, 5, 1);
			panelOrderingInfo.addFilledComponent(cmbTurnoverGroup, 5, 2, 4, 1,
					2);
		}
		
		panelOrderingInfo.addComponent(lblBoxQuantity, 4, 1);
		panelOrderingInfo.addComponent(spBoxQuantity, 4, 2);

		panelOrderingInfo.addComponent(lblRemark, 6, 1);
		panelOrderingInfo.addFilledComponent(txtRemark, 6, 2, 4, 2,
				1);

		ABSGridBagPanel panelVolumeDiscount = new ABSGridBagPanel();
		panelVolumeDiscount.addFilledComponent(volumeDiscountTable, 1, 1, 6, 5,
				1);

		ABSGridBagPanel panelLaundryProductSize = new ABSGridBagPanel();
		panelLaundryProductSize.addFilledComponent(laundryProductSizeTable, 1, 1, 6, 5,
		1);

		// add
		tabbedPane.add(panelOrderingInfo, res.getString("titleOrderingInformation"));
		tabbedPane.add(panelLaundryProductSize, res.getString("titleLaundryProducts"));
		tabbedPane.add(panelVolumeDiscount, res.getString("titleVolumeDiscount"));

		// add to main panel
		setLayout(new BorderLayout());
		
		// Putting the field grid in the WEST of a NORTH panel keeps it at its preferred size in
		// the top left, while the tabs take the remaining CENTER space.
		JPanel panelDummy=new JPanel();
		panelDummy.setLayout(new BorderLayout());
		
		panelDummy.add(panel, BorderLayout.WEST);
		
		add(panelDummy, BorderLayout.NORTH);
		add(tabbedPane, BorderLayout.CENTER);

	}

	/**
	 * The test is made on the combination Supplier - Product - Size definition,
	 * excluding the record with the given id when it is set.
	 * 
	 * @param supplierID
	 * @param productID
	 * @param sizeDefinitionID
	 * @param id
	 * @return true if a matching record exists
	 */
	public boolean alreadyExistRecord(long supplierID, long productID,
			long sizeDefinitionID, long id) {
		// Queries the product manager for products with this supplier, product and size
		// definition. When id is positive, a condition on supplierProductId is added, per the doc
		// comment to exclude that record. It returns true only for a non-empty result; any
		// exception shows a dialog and returns false.
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("supplier", 1, Long.valueOf(supplierID), 9);
			sc.addCondition("product", 1, Long.valueOf(productID), 9);
			sc.addCondition("sizeDefinition", 1, Long.valueOf(sizeDefinitionID), 9);

			if (id > 0)
				sc.addCondition("supplierProductId", 2, Long.valueOf(id), 9);
			ArrayList supplProducts = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, SupplierProduct.class);
			if (supplProducts == null || supplProducts.size() < 1) {
				return false;
			}
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, "");
			return false;
		}
		return true;
	}
	
	
	/**
	 * Checks run in order and stop at the first failure: the superclass rules, then a supplier
	 * from the combo or the parent, then a current price, then quantities, then the discount rows.
	 */
	public boolean validateObject(){
		if(! super.validateObject()) return false;
		if(cmbSupplier.getSelectedItem() == null && getParentObject() == null){
			JOptionPane.showMessageDialog(this,res.getString("msgSupplierNull"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(txtPurchasePrice.getPersistentObject() == null){
			JOptionPane.showMessageDialog(this,res.getString("msgPriceNull"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// The minimum order quantity must be a whole number of boxes, and the zero checks avoid a
		// modulo by zero. For example, 10 % 4 = 2 is rejected and 12 % 4 = 0 passes.
		if(spMinOrderQty.getIntValue() != 0
				&& spBoxQuantity.getIntValue() != 0
				&& spMinOrderQty.getIntValue() % spBoxQuantity.getIntValue() !=0){
			JOptionPane.showMessageDialog(this, res.getString("msgWrongOrderNull"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(! volumeDiscountTable.validateRows()) return false;
		else return true;
	}


    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
        
        // Only price changes from the price field in change mode are handled here.
        if(evt.getSource()==txtPurchasePrice && evt.getPropertyName().equals("priceChanged")) {
            // 2 = change
            if(getMode()==2) {
                DataEntryFormIC defIC=getParentDataEntryForm();
            
                if(defIC instanceof JDataEntryDialog) {
            		// Writes the edited object into the parent dialog's table row without firing
            		// table events; a failure is only logged.
            		try {
    					((JDataEntryDialog)defIC).getTableModel().updateObjectWithoutFire(((JDataEntryDialog)defIC).getCurrentRowInModel(), getObject());
    				} catch (Exception e) {
    					ExceptionHandler.handleWithLogOnly(e,"Error");
    				}
                }
            }
        }    
    }
	
	public void actionDestroy() {
		super.actionDestroy();
	}


	/**
	 * Keeps the minimum order quantity and packing in line with the box quantity whenever the box
	 * spinner changes.
	 */
	private class QtyChangeListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			
			if(spBoxQuantity.getValue() == null) return; 

			int qtyBox = spBoxQuantity.getIntValue();
			if (qtyBox != 0) {
				// The minimum is reset to one box and then steps in boxes; for example, a box
				// quantity of 6 gives a minimum of 6, then 12, 18 and so on.
				spMinOrderQty.setSpinStep(qtyBox);
				spMinOrderQty.setIntValue(qtyBox);
				
				if (moduleFININTERFACEPOS) {
					// Same packing rule as in mapObjectToScreen. A single item forces option 0.
					// Larger boxes enable the choice, select option 1 and hide option 0.
					if (qtyBox == 1) {

						cmbPacking.setEnabled(false);
						cmbPacking.setOptionVisible(0, true);
						cmbPacking.setSelectedOption(0);
						
					} else {

						cmbPacking.setEnabled(true);
						cmbPacking.setSelectedOption(1);
						cmbPacking.setOptionVisible(0, false);
						
					}
				}
			} else {
				// A box quantity of 0 disables packing and selects option 0 whether or not it is
				// visible.
				if (moduleFININTERFACEPOS) {
					cmbPacking.setEnabled(false);
					cmbPacking.setSelectedOption(0);
				}
			}
		}
	}
	
	/**
	 * Options model for the packing combo box.
	 */
	protected class PackingCmbModel extends ABSRBBtnGroupModel {
							
		public PackingCmbModel() {
			super();
			// Loads the bundle itself in case the model is built before initialize has set res.
			if (res == null)
				res = ABSResourceBundle.getBundle("ProductsPerSupplier_Res");
							

			optionValues = new int[4];
			optionText = new String[4];

			// Option 0 is the one the box quantity logic shows or hides.
			optionValues[0] = 0;
			optionText[0] = res.getString( "lblEach" );

			optionValues[1] = 1;
			optionText[1] = res.getString( "lblBox" );

			optionValues[2] = 2;
			optionText[2] = res.getString( "lblCase" );

			optionValues[3] = 3;
			optionText[3] = res.getString( "lblDozen" );

		}
							
	}
	
}
