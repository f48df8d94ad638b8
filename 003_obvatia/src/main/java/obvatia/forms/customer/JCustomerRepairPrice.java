/*
 * Shows one customer repair price in a form, moves its values to and from the record, and saves it
 * through the application server's contract manager. The form depends on two server modules. The
 * variable-services module adds a repair category selector and read-only ownership buttons. The
 * price-ratification module, together with the current user's ratification authorization, decides
 * how the start date and the ratification start date behave. jbInit must run first: it reads the
 * variable-services flag, then calls initialize, which reads the ratification flag and loads the
 * user. The mapping and validation methods rely on the controls and flags these two methods set
 * up.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRepairPrice;
import obvatia.bl.scan.RepairType;
import obvatia.forms.scan.RepairTypeComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSOptionsComboBox;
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
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * This form presents a customer repair price with all its details.
 *
 * @see #mapObjectToScreen(PersistentObject)
 * @see #mapScreenToObject(PersistentObject)
 * @see CustomerRepairPrice
 */
public class JCustomerRepairPrice extends JABSPresentationObject {
	ABSResourceBundle res;
	private JLabel lblCustomer;
	private JABSRedisplayField txtCustomer;
	private JLabel lblRepairType;
	private RepairTypeComboBox cmbRepairType;
	private JLabel lblPrice;
	private JLabel lblPricePerMinute;
	private JABSStringTextField txtCurrency;
	private JABSRealTextField txtPrice;
	private JABSRealTextField txtPricePerMinute;
	private JLabel lblStartDate;
	private JABSDateField dfStartDate;
	/**
	 * Set in jbInit before initialize runs; it stays false when the module check throws, and then
	 * the category and ownership controls are never built.
	 */
	private boolean hasVariableServices;

	private JLabel lblRepairTypeCateg;
	private JABSOptionsComboBox cmbRepairTypeCateg;
	private JLabel lblSelectableOwnership;
	private ABSRBBtnGroup rbSelectableOwnership;
	/**
	 * Loaded in initialize only when price ratification is active; the flag is reset to false if
	 * the load fails, so later code reads this user only behind that flag.
	 */
	private SysUserProfile currentUser;
	private JLabel lblRatificationStartDate;
	private JABSDateField dfRatificationStartDate;

	/**
	 * Starts false in initialize and becomes true only when the module check succeeds and the
	 * current user loads.
	 */
	private boolean hasPriceRatification;

	public JCustomerRepairPrice() {
		setCurrentObject(new CustomerRepairPrice());
	}

	/**
	 * adjusts the relevant setData items in the repair price to the screen
	 *
	 * @param po identifies the source of data
	 */
	protected void mapObjectToScreen(PersistentObject po) {
		CustomerRepairPrice repairPrice = (CustomerRepairPrice) po;
		// May be null; the currency and customer fields are then left untouched and two decimals
		// are used.
		Customer customer = (Customer) getParentObject();
		Date today = new Date(System.currentTimeMillis());
		// Runs only when this form and its parent dialog are both in mode 2 or 3 and the user's
		// authorization is 1 or 3. The parent must then be a CustomerRepairPriceDialog, because
		// the cast below would fail otherwise. The chosen mode also controls whether the repair
		// type combos are enabled further down.
		if (hasPriceRatification
				&& getParentDataEntryForm() != null
				&& (getParentDataEntryForm().getMode() == 2 || getParentDataEntryForm()
						.getMode() == 3)
				&& (getMode() == 3 || getMode() == 2)
				&& (currentUser.getRatificationAuthorization() == 1 || currentUser
						.getRatificationAuthorization() == 3)) {
			// prices starting today or later stay editable, older ones become read-only
			if (ABSUtil.compareSQLDates(repairPrice.getStartDate(), today) >= 0) {
				this.setMode(2);
				setAccessLevel(0);
				((CustomerRepairPricesTable.CustomerRepairPriceDialog) getParentDataEntryForm())
						.refreshToolbar(0);

			} else {
				this.setMode(3);
				setAccessLevel(1);
				((CustomerRepairPricesTable.CustomerRepairPriceDialog) getParentDataEntryForm())
						.refreshToolbar(1);

			}
		}
		// Default number of decimals when there is no customer or currency. For example, a
		// currency with 3 decimals makes both price fields show 3 fraction digits.
		int decimals = 2;
		if (customer != null) {
			if (customer.getCurrency() != null) {
				decimals = customer.getCurrency().getDecimals();
				txtCurrency.setText(((Customer) getParentObject()).getCurrency()
						.getCode());
			}
			txtCustomer.setText(String.valueOf(customer.getNumber()),
					customer.getName(), cmbRepairType);
			txtCustomer.setDisplayInactiveHighlighted(customer.isDisplayInactive());
		}
		// The category list is refreshed for the record's category before the repair type is
		// selected below, so the selection is made against the refreshed list. Without a repair
		// type, the category is cleared and ownership shows value 1.
		if (hasVariableServices) {
			if (repairPrice.getRepairType() != null) {
				cmbRepairTypeCateg.setSelectedOption(repairPrice.getRepairType()
						.getCategory());
				cmbRepairType.refresh(repairPrice.getRepairType().getCategory());
				rbSelectableOwnership.setSelectedValue(repairPrice.getRepairType().getSelectableFor());
			}
			else {
				cmbRepairTypeCateg.setSelectedItem(null);
				rbSelectableOwnership.setSelectedValue(1);
			}
			// The ownership buttons are disabled every time, so they only mirror the selected
			// repair type's selectableFor value.
			rbSelectableOwnership.getRBButton(1).setEnabled(false);
			rbSelectableOwnership.getRBButton(2).setEnabled(false);
			rbSelectableOwnership.getRBButton(0).setEnabled(false);			
		}
		cmbRepairType.setSelectedItem(repairPrice.getRepairType());
		// The width and fraction digits are set on every mapping, because the decimals can change
		// with the parent customer's currency.
		txtPrice.setNoOfChars(10);
		txtPrice.setFractionDigits(decimals);
		txtPrice.setValue(repairPrice.getPrice());
		txtPricePerMinute.setNoOfChars(10);
		txtPricePerMinute.setFractionDigits(decimals);
		txtPricePerMinute.setValue(repairPrice.getPricePerMinute());
		// For users with authorization 1 or 3, the start date cannot be edited. In modes 1, 6 and
		// 4 it shows the maximum date, which matches the value mapScreenToObject always writes for
		// these users.
		if (hasPriceRatification
				&& (currentUser.getRatificationAuthorization() == 1 || currentUser
						.getRatificationAuthorization() == 3)) {
			dfStartDate.setEnabled(false);
			if ((getMode() == 1) || (getMode() == 6) ||(getMode() == 4))
				dfStartDate.setDate(ABSUtil.getABSMaxDate());
			else
				dfStartDate.setDate(repairPrice.getStartDate());
		} else {
			dfStartDate.setDate(repairPrice.getStartDate());
		}
		if (hasPriceRatification
				&& currentUser.getRatificationAuthorization() != 0) {
			// In modes 1 and 6, the ratification start date is set to the later of today and the
			// customer's active date. Any failure while computing it is only logged, and the field
			// keeps its previous date.
			if ((getMode() == 1) || (getMode() == 6)) {
				try {
					dfRatificationStartDate.setDate(ABSUtil.getMaxDate(today,
							customer.getDateActive()));
				} catch (Exception e) {
					ExceptionHandler.handleWithLogOnly(e, e.getMessage());
				}	
			} else {
				dfRatificationStartDate.setDate(repairPrice
						.getRatificationStartDate());
			}
		}
		// Mode 2 locks the repair type and its category. Other modes unlock them unless the access
		// level is 1, which is the read-only level set above for prices that started before today.
		if (getMode() == 2) {
			cmbRepairType.setEnabled(false);
			if (hasVariableServices)
				cmbRepairTypeCateg.setEnabled(false);
		} else if (getAccessLevel() != 1) {
			cmbRepairType.setEnabled(true);
			if (hasVariableServices)
				cmbRepairTypeCateg.setEnabled(true);			
		}
		txtCurrency.setEnabled(false);

	}

	/**
	 * adjusts the relevant setData items on the screen to the
	 * repair price
	 *
	 * @param po identifies the destination object
	 */
	protected void mapScreenToObject(PersistentObject po) {
		CustomerRepairPrice repairPrice = (CustomerRepairPrice) po;
		Customer customer = ((Customer) getParentObject());
		repairPrice.setCustomer(customer);
		repairPrice.setRepairType((RepairType) cmbRepairType.getSelectedItem());
		repairPrice.setPrice(txtPrice.getValue());
		repairPrice.setPricePerMinute(txtPricePerMinute.getValue());
		// The date field is ignored for authorization 1 or 3, and the maximum date is stored
		// instead, matching what mapObjectToScreen displays.
		if (hasPriceRatification
				&& (currentUser.getRatificationAuthorization() == 1 || currentUser
						.getRatificationAuthorization() == 3)) {
			repairPrice.setStartDate(ABSUtil.getABSMaxDate());
		} else {
			repairPrice.setStartDate(dfStartDate.getSQLDate());
		}

		// Users without ratification authorization, or any user when the module is off, always
		// store a null ratification start date.
		if (hasPriceRatification
				&& currentUser.getRatificationAuthorization() != 0) {
			repairPrice.setRatificationStartDate(dfRatificationStartDate
					.getSQLDate());
		} else {
			repairPrice.setRatificationStartDate(null);
		}
		// In modes 1, 6 and 4, any earlier ratification is cleared: the timestamp becomes null and
		// the user ID becomes 0.
		if (getMode() == 1 || getMode() == 6 ||(getMode() == 4)) {
			repairPrice.setRatificationTimestamp(null);
			repairPrice.setRatificationUserID(0L);
		}
	}

	public PersistentObject load(long id) throws Exception {
		PersistentObject po = (PersistentObject) ProxyAppServer
				.getInstance()
				.getContractMgr()
				.genericLoad(id, CustomerRepairPrice.class);
		return po;
	}

	public void store() throws Exception {
		PersistentObject po = getCurrentObject();
		ProxyAppServer.getInstance().getContractMgr().genericUpdate(po);
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The new record's ID is taken from the server's create call and written back onto the
		// current object.
		po.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(po));
	}

	public void remove() {
	}

	/**
	 * initializes the variables and control elements
	 */
	protected void initialize() {
		res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
		hasPriceRatification = false;
		try {
			// The module is checked for the plant of the current business unit. If the check
			// fails, the failure is only logged, and ratification stays off.
			hasPriceRatification = ProxyAppServer
					.getInstance()
					.hasModule(
							ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
							"PRICERATIFICATION");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex,
					"Cannot check module PRICERATIFICATION");
		}
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		if (hasVariableServices) {
			lblRepairTypeCateg = new JLabel(res.getString("lblRepairTypeCateg"));
			cmbRepairTypeCateg = 
					new JGeneralRepairPrice.RepairCategoryComboModel().createComboBox();
			cmbRepairTypeCateg.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			// Changing the category reloads the repair type combo with the types of the newly
			// selected category.
			cmbRepairTypeCateg.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cmbRepairType.refresh(cmbRepairTypeCateg.getSelectedOption());
				}
			});
			lblSelectableOwnership = new JLabel(
					res.getString("lblSelectableOwnership"));
			rbSelectableOwnership = 
					new JGeneralRepairPrice.SelectableOwnership().createABSRBBtnGroup();
			rbSelectableOwnership.getRBButton(0)
					.setEnabled(false);
			rbSelectableOwnership.getRBButton(
					1).setEnabled(false);
			rbSelectableOwnership.getRBButton(
					2).setEnabled(false);
		}
		lblRepairType = new JLabel();
		lblRepairType.setText(res.getString("lblRepairType_Text"));
		// The argument passed to the factory depends on whether variable services are active.
		cmbRepairType = RepairTypeComboBox.createComboBox(hasVariableServices?
				-1:-2);
		cmbRepairType.setNotNull(true);
		cmbRepairType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		if (hasVariableServices) {
			// Choosing a repair type copies its selectableFor value into the ownership buttons. A
			// null selection leaves the buttons unchanged.
			cmbRepairType.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (cmbRepairType.getSelectedItem() != null) 
						rbSelectableOwnership.setSelectedValue(
								((RepairType) cmbRepairType.getSelectedItem()).getSelectableFor());
				}
			});						
		}
		lblRepairType.setLabelFor(cmbRepairType);
		lblPrice = new JLabel();
		lblPrice.setText(res.getString("lblPrice_Text"));
		txtCurrency = new JABSStringTextField();
		txtCurrency.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtCurrency.setEditable(false);
		txtPrice = new JABSRealTextField();
		txtPrice.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtPrice.setNotNull(true);
		lblPrice.setLabelFor(txtPrice);
		lblPricePerMinute = new JLabel();
		lblPricePerMinute.setText(res.getString("lblPricePerMinute_Text"));
		txtPricePerMinute = new JABSRealTextField();
		txtPricePerMinute.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtPricePerMinute.setNotNull(true);
		lblPricePerMinute.setLabelFor(txtPricePerMinute);
		lblStartDate = new JLabel();
		lblStartDate.setText(res.getString("lblDateActive_Text"));
		dfStartDate = new JABSDateField();
		dfStartDate.setNotNull(true);
		lblStartDate.setLabelFor(dfStartDate);

		// The user's authorization decides whether the ratification date controls exist at all.
		// With authorization 0 they are never created, and every later use is guarded by the same
		// condition.
		if (hasPriceRatification) {
			try {
				currentUser = (SysUserProfile) ProxyAppServer.getInstance()
						.getApplicationAccessMgr().genericLoad(
								ProxyAppServer.getInstance().getCurrentSysUserID(),
								SysUserProfile.class);
			} catch (Exception ex) {
				ExceptionHandler.handleWithDialog(ex,
						res.getString("msgCannotLoadCurrentUser"));
				hasPriceRatification = false;
			}
			// If loading the user failed, the ratification controls are left out.
			if (hasPriceRatification && currentUser.getRatificationAuthorization() != 0) {
				lblRatificationStartDate = new JLabel();
				lblRatificationStartDate.setText(res
						.getString("lblRatificationStartDate"));
				dfRatificationStartDate = new JABSDateField();
				dfRatificationStartDate.setNotNull(true);
				lblRatificationStartDate.setLabelFor(dfRatificationStartDate);
				dfStartDate.setEndDateField();
			}
		}
	}

	/**
	 * fills the graphic surface with screen component elements at the right
	 * place
	 */
	protected void jbInit() {
		try {
			hasVariableServices = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "VARIABLESERVICES");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		// Row counter for the grid. Each row's last component post-increments it, so optional rows
		// push later rows down. With variable services, the category is on row 2, the repair type
		// on 3, ownership on 4 and the price on 5. Without them, the repair type is on row 2 and
		// the price on 3.
		int line = 1;
		// Must run after hasVariableServices is set, because initialize only builds the category
		// and ownership controls when that flag is true.
		initialize();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblCustomer, line, 1);
		panel.addComponent(txtCustomer, line++, 3, 5, 1);
		if (hasVariableServices) {
			panel.addComponent(lblRepairTypeCateg, line, 1);
			panel.addComponent(cmbRepairTypeCateg, line++, 3, 5, 1);
		}
		panel.addComponent(lblRepairType, line, 1);
		panel.addComponent(cmbRepairType, line++, 3, 5, 1);
		if (hasVariableServices) {
			panel.addComponent(lblSelectableOwnership, line, 1);
			// The ownership buttons are placed in the order 1, 2, 0 across columns 3 to 5.
			panel.addComponent(rbSelectableOwnership.getRBButton(1), line, 3);
			panel.addComponent(rbSelectableOwnership.getRBButton(2), line, 4);
			panel.addComponent(rbSelectableOwnership.getRBButton(0), line++, 5);
		}
		panel.addComponent(lblPrice, line, 1);
		// The currency code sits in column 2, between the price label and the amount.
		panel.addComponent(txtCurrency, line, 2, 1, 1);
		panel.addComponent(txtPrice, line++, 3);
		panel.addComponent(lblPricePerMinute, line, 1);
		panel.addComponent(txtPricePerMinute, line++, 3);
		panel.addComponent(lblStartDate, line, 1);
		panel.addComponent(dfStartDate, line++, 3);
		if (hasPriceRatification
				&& currentUser.getRatificationAuthorization() != 0) {
			panel.addComponent(lblRatificationStartDate, line, 1);
			panel.addComponent(dfRatificationStartDate, line++, 3);
		}
		setLayout(new BorderLayout());
		add(panel, BorderLayout.WEST);
	}

	/**
	 * validates the screen presentation
	 */
	protected boolean validateObject() {
		// The base checks run first; the checks below are skipped if they already fail.
		if (!super.validateObject()) {
			return false;
		}

		// A zero price is accepted; only negative amounts are rejected. Both price fields use the
		// same error message.
		if (txtPrice.getValue() < 0) {
			JOptionPane.showMessageDialog(this,
					res.getString("msgPriceShouldBe"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (txtPricePerMinute.getValue() < 0) {
			JOptionPane.showMessageDialog(this,
					res.getString("msgPriceShouldBe"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// The ratification start date may be today but not earlier. The check only applies when
		// the ratification field was created in initialize.
		if (hasPriceRatification
				&& currentUser != null
				&& currentUser.getRatificationAuthorization() != 0) {
			Date today = new Date(System.currentTimeMillis());
			if (ABSUtil.compareSQLDates(dfRatificationStartDate.getSQLDate(),
					today) < 0) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgRatificationDateToday"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}
}
