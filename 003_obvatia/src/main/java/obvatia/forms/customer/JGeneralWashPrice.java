/*
 * Edit form for one wash price in a general price list, covering product, size definition,
 * finishing method, price, price type, start date and an optional ratification start date. jbInit
 * calls initialize to read the bill-3 setting, build the widgets and, when the ratification module
 * is on, load the current user's profile; it then lays out the grid. mapObjectToScreen fills the
 * widgets from the record and its parent price list, and for ratifying users it can switch the
 * form's mode and access level; mapScreenToObject writes the values back. The module flags from
 * setSistemSettings_Modules steer all of these, so they must be set before the others run.
 * Choosing a product reloads the size and finishing-method combos.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralWashPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.models.customer.GeneralWashPriceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.sql.Timestamp;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JGeneralWashPrice extends JABSPresentationObject {
	ABSResourceBundle res;

	private JLabel lblPriceList;

	private JABSRedisplayField txtPriceList;
	
	private JLabel lblProduct;

	protected JABSProductSearchField srfProduct;

	private JLabel lblSizeDefinition;

	private SizeDefinitionComboBox cmbSizeDefinition;

	private JLabel lblFinishingMethod;

	private FinishingMethodComboBox cmbFinishingMethod;
	
	private JLabel lblPrice;

	private JABSStringTextField txtCurrency;
	
	private JABSRealTextField txtPrice;

	private JLabel lblStartDate;
	
	private JABSDateField dfStartDate;

    private JLabel lblPriceType;

    private ABSRBBtnGroup rbPriceType;

    /**
     * Value of the BILL3PRICETYPE setting; it stays 0 if reading fails. It is passed to the
     * price-type button model, and when nonzero it adds button 4 in jbInit.
     */
    private int bill3PriceType = 0;
    
    /**
     * True when the plant has the HEAVYSOIL module, which adds price-type button 5 in jbInit.
     */
    private boolean hasHeavySoil;
    
	/**
	 * Loaded only while hasPriceRatification is true. Every read is guarded by that flag, which is
	 * cleared if loading fails, so it is never read while null.
	 */
	private SysUserProfile currentUser;
	
	private JLabel lblRatificationStartDate;
	
	/**
	 * Created only for users whose ratification authorization is nonzero; every use checks that
	 * same condition.
	 */
	private JABSDateField dfRatificationStartDate;
	
	private boolean hasPriceRatification;

	/**
	 * Enabled state of the price-type group, captured in mapObjectToScreen. The product listener
	 * restores it before it may lock the group.
	 */
	private boolean rbPriceTypeEnabled;

	/**
	 * Created once and kept, so that repeated mapObjectToScreen calls do not add duplicate
	 * listeners to srfProduct.
	 */
	private ActionListener productTypeListener;


	public JGeneralWashPrice() {
		setCurrentObject(new GeneralWashPrice());
	}

	@Override
	protected void setSistemSettings_Modules(){
		hasHeavySoil = false;
    	// Each module check is caught on its own, so a failure leaves only that flag false and
    	// does not block the other check.
    	try {
			hasHeavySoil = ProxyAppServer
					.getInstance()
					.hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
								"HEAVYSOIL");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
    	
		hasPriceRatification = false;
    	try {
			hasPriceRatification = ProxyAppServer
					.getInstance()
					.hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
								"PRICERATIFICATION");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

	}

	protected void mapObjectToScreen(PersistentObject po) {
		GeneralWashPrice generalwashprice = (GeneralWashPrice) po;
		GeneralPriceList gpl = (GeneralPriceList) getParentObject();
		Date today = new Date(System.currentTimeMillis());
		// Check for ratification-specific users
		if (hasPriceRatification && getParentDataEntryForm()!=null && 
				(getParentDataEntryForm().getMode() == 2
						|| getParentDataEntryForm().getMode() == 3) && 
				(getMode() == 3
				|| getMode() == 2) && 
				(currentUser.getRatificationAuthorization() == 1
					|| currentUser.getRatificationAuthorization() == 3)) {
			// Applies to a ratifying user (authorization 1 or 3) when this form and the parent
			// dialog are both in mode 2 or 3. A start date today or later gives mode 2, access
			// level 0 and toolbar 0. An earlier date, such as yesterday (compare < 0), gives mode
			// 3, access level 1 and toolbar 1. The cast expects the parent to be a
			// GeneralWashPriceDialog.
			if (ABSUtil.compareSQLDates(generalwashprice.getStartDate(),today)>=0) {
				setMode(2);
				setAccessLevel(0);
				((GeneralWashPriceTable.GeneralWashPriceDialog) getParentDataEntryForm()).refreshToolbar(0);				
			} else {
				setMode(3);
				setAccessLevel(1);
				((GeneralWashPriceTable.GeneralWashPriceDialog) getParentDataEntryForm()).refreshToolbar(1);											
			}
		}	
		// Defaults to 2 decimals when there is no parent list or currency; those cases also leave
		// the price-list and currency texts unset. For a currency with 3 decimals, the price field
		// shows 3 fraction digits.
		int decimals = 2;
		if (gpl != null && gpl.getCurrency()!=null) {
			decimals = gpl.getCurrency().getDecimals();
			txtPriceList.setText(gpl.getCode(), gpl.getDescription());
			txtCurrency.setText(gpl.getCurrency().getCode());
        }
		srfProduct.setPersistentObject(generalwashprice.getProduct());

		// Captured after setPersistentObject but before the listener is installed, so the listener
		// restores this state on later product changes.
		rbPriceTypeEnabled = rbPriceType.isEnabled();
		if (productTypeListener == null) {
		productTypeListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rbPriceType.setEnabled(rbPriceTypeEnabled);
				// A product with merchandise type 5 forces price type 1 and locks the group. Any
				// other product, or no product, leaves the captured enabled state in place.
				if ( srfProduct.getSelectedProduct()!=null &&
						srfProduct.getSelectedProduct().getTypeOfMerchandise() == 5) {
					rbPriceType.setSelectedValue(1);
					rbPriceType.setEnabled(false);
				}						
			}
		};
		srfProduct.addActionListener(productTypeListener);
		}
		if (generalwashprice.getProduct()!=null) {
			cmbSizeDefinition.refresh(generalwashprice.getProduct().getID(), generalwashprice.getProduct().isModel());
            cmbFinishingMethod.refresh(generalwashprice.getProduct().getID(), true, false);
		}
		else {
			// With no product, both combos are refreshed with ID 0.
			cmbSizeDefinition.refresh(0L);
			cmbFinishingMethod.refresh(0L);
		}
        // The selection is set only after both combos have been refreshed for the record's
        // product.
        cmbSizeDefinition.setSelectedItem(generalwashprice.getSizeDefinition());
        cmbFinishingMethod.setSelectedItem(generalwashprice.getFinishingMethod());
		txtPrice.setNoOfChars(10);
		txtPrice.setFractionDigits(decimals);
		txtPrice.setValue(generalwashprice.getPrice());
		// Ratifying users (authorization 1 or 3) cannot edit the start date. In modes 1, 6 and 4
		// it shows the ABS max date, which mapScreenToObject stores for them; in other modes it
		// shows the record's date.
		if (hasPriceRatification && 
				(currentUser.getRatificationAuthorization() == 1 
					|| currentUser.getRatificationAuthorization() == 3)) {
			dfStartDate.setEnabled(false);
			if (getMode() != 1 && 
					getMode() != 6 && 
					getMode() != 4)
				dfStartDate.setDate(generalwashprice.getStartDate());
			else 
				dfStartDate.setDate(ABSUtil.getABSMaxDate());
		}
		else { 
			// For other users in modes 1 and 6, the parent JGenericPriceList's default start date
			// replaces the record's date.
			dfStartDate.setDate(generalwashprice.getStartDate());
			if ((getMode() == 1 || 
					getMode() == 6) && 
					getParentPresObj() != null && 
					getParentPresObj() instanceof JGenericPriceList) 
				dfStartDate.setDate(((JGenericPriceList)getParentPresObj()).getDefaultStartDate());
		}
		if (hasPriceRatification && 
				currentUser.getRatificationAuthorization() != 0) {
			// In modes 1 and 6 the ratification start date defaults to today; in other modes it
			// shows the stored value.
			if (getMode() != 1 && 
					getMode() != 6 )
				dfRatificationStartDate.setDate(generalwashprice.getRatificationStartDate());
			else 
				dfRatificationStartDate.setDate(today);
		}
        rbPriceType.setSelectedValue(generalwashprice.getPriceType());
		// Mode 2 locks product, size and finishing method. Other modes unlock them unless the
		// access level is 1.
		if (getMode() == 2) {
			srfProduct.setEnabled(false);
			cmbSizeDefinition.setEnabled(false);
			cmbFinishingMethod.setEnabled(false);
		} 
		else {
			if (getAccessLevel()!=1) {
				srfProduct.setEnabled(true);
				cmbSizeDefinition.setEnabled(true);
				cmbFinishingMethod.setEnabled(true);
			}
		}
		txtCurrency.setEnabled(false);
		if (getAccessLevel()!=1)
			rbPriceType.setEnabled(true);			
	}

	protected void mapScreenToObject(PersistentObject po) {
		GeneralWashPrice generalwashprice = (GeneralWashPrice) po;
		GeneralPriceList gpl = (GeneralPriceList) getParentObject();
		generalwashprice.setGeneralPriceList(gpl);
		generalwashprice.setProduct((Product)srfProduct.getPersistentObject());
		generalwashprice.setSizeDefinition((SizeDefinition)cmbSizeDefinition.getSelectedItem());
		generalwashprice.setFinishingMethod((FinishingMethod)cmbFinishingMethod.getSelectedItem());
		generalwashprice.setPrice(txtPrice.getValue());
		// For ratifying users (authorization 1 or 3) the start date is always stored as the ABS
		// max date, ignoring the field.
		if ((hasPriceRatification && 
				(currentUser.getRatificationAuthorization() == 1
					|| currentUser.getRatificationAuthorization() == 3))) {
			generalwashprice.setStartDate(ABSUtil.getABSMaxDate());
		} else
			generalwashprice.setStartDate(dfStartDate.getSQLDate());
		generalwashprice.setPriceType(rbPriceType.getSelectedValue());
		// Users with no ratification authorization, or plants without the module, store a null
		// ratification start date.
		if (hasPriceRatification && 
				currentUser.getRatificationAuthorization() != 0) 
			generalwashprice.setRatificationStartDate(dfRatificationStartDate.getSQLDate());
		else
			generalwashprice.setRatificationStartDate(null);
		// In modes 1, 6 and 4 the ratification stamp is cleared: a null timestamp and user ID 0.
		if (getMode() == 1 || getMode() == 6 || getMode() == 4) {
			generalwashprice.setRatificationTimestamp(null);
			generalwashprice.setRatificationUserID(0L);
		}
	}

	public PersistentObject load(long id) throws Exception {
		PersistentObject po = ProxyAppServer.getInstance()
				.getContractMgr().genericLoad(id, GeneralWashPrice.class);
		return po;
	}

	public void store() throws Exception {
		PersistentObject po = getCurrentObject();
		boolean callProxy = true;
		// When the parent is a contract-opened JGenericPriceList whose price list has db flag 'I',
		// the server update is skipped and that parent is only marked as changed.
		if (getParentPresObj() != null
				&& getParentPresObj() instanceof JGenericPriceList
				&& ((JGenericPriceList) getParentPresObj()).isFromContract()) {
			PersistentObject ppo = getParentObject();
			if (ppo != null) {
				callProxy = ((GeneralPriceList) ppo).getDbFlag() != 'I';
				if (!callProxy) ((JGenericPriceList) getParentPresObj()).setSomethingChanged(true);
			}
		}	
		if (callProxy) {
			ProxyAppServer.getInstance().getContractMgr().genericUpdate(po);
		}
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		boolean callProxy = true;
		if (getParentPresObj() != null
				&& getParentPresObj() instanceof JGenericPriceList
				&& ((JGenericPriceList) getParentPresObj()).isFromContract()) {
			PersistentObject ppo = getParentObject();
			if (ppo != null) {
				callProxy = ((GeneralPriceList) ppo).getDbFlag() != 'I';
				if (!callProxy) ((JGenericPriceList) getParentPresObj()).setSomethingChanged(true);
			}
		}
		// The ID and creation stamps are set only when the server create actually runs.
		if (callProxy) {
			po.setID(ProxyAppServer.getInstance()
					.getContractMgr().genericCreate(po));
			((GenericPrice) po).setCreationUserID(ProxyAppServer.getInstance()
					.getCurrentSysUserID());
			((GenericPrice) po).setCreationTimestamp(new Timestamp(System
					.currentTimeMillis()));
		}
	}

	public void remove() {
	}

	protected void initialize() {
		try {
			// If reading fails, the error is reported and bill3PriceType stays 0, so the extra
			// price-type button is not laid out.
			bill3PriceType = ProxyAppServer.getInstance()
					.getIntegerSettingValue("BILL3PRICETYPE");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
		lblPriceList = new JLabel();
		lblPriceList.setText(res.getString("lblPriceList_Text"));

		txtPriceList = new JABSRedisplayField();
		txtPriceList.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblProduct = new JLabel();
		lblProduct.setText(res.getString("lblProduct_Text"));

		srfProduct = new JABSProductSearchField();
		srfProduct.setType('B');
		srfProduct.setNotNull(true);
		srfProduct.setDisplayOneColumn(false);
		srfProduct.setFilterForBusinessUnit(false);		
        srfProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfProduct.setAllowedTypesOfMerchandize(2, 1, 5);
		// ProductListener reloads the size and finishing-method combos whenever the selected
		// product changes.
		srfProduct.addPropertyChangeListener(new ProductListener());
		lblProduct.setLabelFor(srfProduct);
		srfProduct.getAccessibleContext().setAccessibleName(lblProduct.getText());
		if (isAdditionalProductFilter()) {
			srfProduct.setFilterForActive(true);
		}			

		lblSizeDefinition = new JLabel();
		lblSizeDefinition.setText(res.getString("lblSizeDefinition_Text"));

		cmbSizeDefinition = SizeDefinitionComboBox.createComboBox();
		cmbSizeDefinition.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbSizeDefinition.setNotNull(true);
		lblSizeDefinition.setLabelFor(cmbSizeDefinition);
		
		lblFinishingMethod = new JLabel();
		lblFinishingMethod.setText(res.getString("lblFinishingMethod_Text"));
		
		cmbFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFinishingMethod.setNotNull(true);
		lblFinishingMethod.setLabelFor(cmbFinishingMethod);

		lblPrice = new JLabel();
		lblPrice.setText(res.getString("lblPrice_Text"));

		txtCurrency = new JABSStringTextField();
		txtCurrency.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtCurrency.setEditable(false);

		txtPrice = new JABSRealTextField();
		txtPrice.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtPrice.setNotNull(true);
		lblPrice.setLabelFor(txtPrice);

        lblPriceType = new JLabel();
        lblPriceType.setText(res.getString("lblPriceType_Text"));

        // The button group depends on bill3PriceType, so the setting must be read above, before
        // this line.
        rbPriceType = GeneralWashPriceTableModel.createPriceTypeRBBtnGroupModel(bill3PriceType).createABSRBBtnGroup();
        lblPriceType.setLabelFor(rbPriceType);
        
		lblStartDate = new JLabel();
		lblStartDate.setText(res.getString("lblStartDate_Text"));
		
		dfStartDate = new JABSDateField();
		dfStartDate.setNotNull(true);
		lblStartDate.setLabelFor(dfStartDate);

    	// Every other widget already exists here, so the early return after a failed user load
    	// skips only the ratification widgets. It also turns the module off, so nothing later
    	// reads them.
    	if (hasPriceRatification) {
    		try {
				currentUser = (SysUserProfile)ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(
						ProxyAppServer.getInstance().getCurrentSysUserID(), 
						SysUserProfile.class);
			} catch (Exception ex) {
				ExceptionHandler.handleWithDialog(ex, res.getString("msgCannotLoadCurrentUser"));
				hasPriceRatification = false;
				return;
			}
    		// The ratification date widgets are built only for a nonzero authorization; jbInit and
    		// the mapping methods test the same condition.
    		if (currentUser.getRatificationAuthorization() != 0) {
    			lblRatificationStartDate = new JLabel();
    			lblRatificationStartDate.setText(res.getString("lblRatificationStartDate"));		
    			dfRatificationStartDate = new JABSDateField();
    			dfRatificationStartDate.setNotNull(true);
    			lblRatificationStartDate.setLabelFor(dfRatificationStartDate);
    			dfStartDate.setEndDateField();
    		}
    	}
	}

	/**
	 * Returns false here; a subclass can override it to make the product search filter for active
	 * products.
	 */
	protected boolean isAdditionalProductFilter() {
		return Boolean.FALSE;
	}

	protected void jbInit() {
		// Must run first, because the layout below adds the widgets that initialize creates.
		initialize();
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblPriceList, 1, 1);
		gridBagPanel.addComponent(txtPriceList, 1, 3, 3, 1);
		gridBagPanel.addComponent(lblProduct, 2, 1);
		gridBagPanel.addComponent(srfProduct, 2, 3, 3, 1);
		gridBagPanel.addComponent(lblSizeDefinition, 3, 1);
		gridBagPanel.addComponent(cmbSizeDefinition, 3, 3, 3, 1);
		gridBagPanel.addComponent(lblFinishingMethod, 4, 1);
		gridBagPanel.addComponent(cmbFinishingMethod, 4, 3, 3, 1);
		gridBagPanel.addComponent(lblPrice, 5, 1);
		gridBagPanel.addComponent(txtCurrency, 5, 2, 1, 1);
		gridBagPanel.addComponent(txtPrice, 5, 3);
        gridBagPanel.addComponent(lblPriceType, 6, 1);
		// Price-type buttons 1 and 2 are always shown. Rows 8 and 9 stay empty unless bill-3 or
		// heavy soil is enabled.
		gridBagPanel.addComponent(rbPriceType.getRBButton(1), 6, 3);
		gridBagPanel.addComponent(rbPriceType.getRBButton(2), 7, 3);
        if (bill3PriceType != 0) {
			gridBagPanel.addComponent(rbPriceType.getRBButton(4), 8, 3);
        }  
        if (hasHeavySoil) {
			gridBagPanel.addComponent(rbPriceType.getRBButton(5), 9, 3);
        }
        gridBagPanel.addComponent(lblStartDate, 10, 1);
		gridBagPanel.addComponent(dfStartDate, 10, 3, 2, 1);
		// Same condition under which initialize created these widgets, so they are not null here.
		if (hasPriceRatification && currentUser.getRatificationAuthorization() != 0) {
			gridBagPanel.addComponent(lblRatificationStartDate, 11, 1);
			gridBagPanel.addComponent(dfRatificationStartDate, 11, 3, 2, 1);
		}

		this.setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.WEST);
	}
	
	/***
	 *   Checks if the price is less than zero. 
	 *   In that case, rises an error.
	 */
	protected boolean validateObject() {
		// A zero price passes; only negative prices are rejected.
		if (!super.validateObject())
			return false;
		if (txtPrice.getValue()<0) {
			JOptionPane.showMessageDialog(this, res.getString("msgPriceShouldBe"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (hasPriceRatification && currentUser!=null && 
				currentUser.getRatificationAuthorization() != 0) {
			Date today = new Date(System.currentTimeMillis());
			// A ratification start date before today is rejected; for example yesterday compares
			// below 0. Today or later passes.
			if (ABSUtil.compareSQLDates(dfRatificationStartDate.getSQLDate(),today)<0) {
				JOptionPane.showMessageDialog(this, res.getString("msgRatificationDateToday"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}	
		return true;
	}
	
	
    private class ProductListener implements PropertyChangeListener {
    	
    	public void propertyChange(PropertyChangeEvent evt) {
    		// Only "selectedItem" changes are handled; every other property is ignored.
    		if (!evt.getPropertyName().equals("selectedItem"))
    			return;
    		Product prod = (Product) srfProduct.getPersistentObject();
    		// Clearing the product empties both combos, so no stale size or finishing method stays
    		// selectable.
    		if (prod == null) {
    			cmbSizeDefinition.removeAllItems();
    			cmbFinishingMethod.removeAllItems();
    			return;
    		}
    		cmbSizeDefinition.refresh(prod.getID(), prod.isModel());     
    		cmbFinishingMethod.refresh(prod.getID(), true, false);     
    	}
    	
    }	
}
