/*
 * A Swing external field that shows the current wash (type 1) or rent (type 2) discount of a
 * contract product line and opens a discount history table in a non-modal dialog that is built on
 * first use. setParentPO decides whether a discount applies, shows the current one and marks the
 * history for reload; openDialog builds the dialog if needed and reloads the history from the
 * server when that mark is set. Background colors and tooltips tell apart general-list,
 * customer-specific, undefined and not-applicable discounts. saveChanges and deleteDiscount write
 * through the contract manager, then re-read the current discount and store it back on the parent
 * object.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.contract.ContractDiscountList;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralRentDiscount;
import obvatia.bl.customer.GeneralWashDiscount;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.IPriceParent;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.customer.IGenericPriceColors;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSExternalField;
import obvatia.swing.plaf.basic.BasicExternalFieldUI;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Container;
import java.awt.Cursor;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;

public class JGenericContractDiscountField extends JABSExternalField implements IGenericPriceColors {
	private ABSResourceBundle res = ABSResourceBundle.getBundle("Prices_Res");

	private GenericContractDiscountTable priceTable;

	private transient IPriceParent parentPO;

	private GenericDiscount genericDiscount;
	protected int type;
	private NumberFormat numberFormat;
	/**
	 * A value of -1 keeps the field disabled and makes refresh clear the history; otherwise a
	 * shown discount is editable only when its priority is at least this value, and new discounts
	 * get this priority.
	 */
	protected int specificPriority;
	/**
	 * Set when the parent changes or after a save, and cleared by openDialog after one reload, so
	 * reopening the dialog for the same parent reuses the loaded rows.
	 */
	protected boolean shouldRefresh;
	protected String title;
	protected String parentTitle;
	protected int accessLevel;
	protected ArrayList<GenericDiscount> dataArray;
	/**
	 * Module flags read once in the constructor; each stays false if its module check throws.
	 */
	private boolean hasUnderUse, hasPriceRatification;
	private SysUserProfile currentUser;
	protected transient ContractPricesContainer parentPriceContainer;

	/**
	 * Only types 1 and 2 are accepted; any other type throws before the number format, button name
	 * and module flags are set up.
	 */
	public JGenericContractDiscountField(int type) {
		setHorizontalAlignment(SwingConstants.RIGHT);
		this.type = type;
		switch (type) {
		case 1:
			setTitle(res.getString("Wash_Discount_History"));
			break;
		case 2:
			setTitle(res.getString("Rent_Discount_History"));
			break;

		default:
			throw new IllegalArgumentException(res.getString("Discount_type") + type + res.getString("is_not_defined_1"));
		}
		initializeNumberFormat();
		setDiscountButtonName();
		initializeSettingsAndModules();
	}

	public void setDiscountButtonName() {
		// The button name is set only under the basic external field UI; for type 1 it becomes
		// "DISCOUNT_WASH".
		if (ui instanceof BasicExternalFieldUI) {
			String buttonName = getPriceButtonName();
			if (buttonName != null) {
				((BasicExternalFieldUI) ui).setDotsButtonName("DISCOUNT_" + getPriceButtonName());
			}
		}
	}

	protected String getPriceButtonName() {
		switch (type) {
		case 1:
			return "WASH";
		case 2:
			return "RENT";
		case 5:
			return "WEIGHT";
		default:
			return null;
		}
	}

	private void initializeNumberFormat() {
		// Discounts always show two decimals, so 12.5 is shown as "12.50" where the locale uses a
		// dot.
		numberFormat = NumberFormat.getInstance();
		numberFormat.setMinimumIntegerDigits(1);
		numberFormat.setMaximumIntegerDigits(3);
		numberFormat.setMinimumFractionDigits(2);
		numberFormat.setMaximumFractionDigits(2);
	}

	private void initializeSettingsAndModules() {
		// Each lookup has its own try, so one failure does not skip the others; module failures
		// are only logged, and a failed profile load leaves currentUser null.
		try {
			hasUnderUse = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"UNDERUSE");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
		}
		try {
			hasPriceRatification = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"PRICERATIFICATION");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
		}
		try {
			this.currentUser = (SysUserProfile) ProxyAppServer.getInstance().getApplicationAccessMgr()
					.genericLoad(ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	protected boolean isRatificationUser() {
		// True only when the ratification module is present, the user profile loaded, and its
		// ratification authorization is non-zero.
		return (hasPriceRatification && currentUser != null && currentUser.getRatificationAuthorization() != 0);
	}

	private String getPriceText() {
		switch (type) {
		case 1:
			return res.getString("WASH1");
		case 2:
			return res.getString("RENT1");
		default:
			throw new IllegalArgumentException(res.getString("Discount_type") + type + res.getString("is_not_defined_1"));
		}
	}

	protected void initDialogs() {
		JRootPane rootPane = getRootPane();
		// Without a root pane the field is not yet in a window, so no dialog or table is built and
		// priceTable stays null.
		if (rootPane == null)
			return;
		Container parent = rootPane.getParent();
		// The history dialog is owned by the window holding this field and is created non-modal.
		if (parent instanceof JDialog) {
			dialog = new JDialog((JDialog) parent, false);
		} else if (parent instanceof JFrame) {
			dialog = new JDialog((JFrame) parent, false);
		}
		initDiscountTable();
	}

	private void initDiscountTable() {
		// Setters called before the table existed only stored their values in fields, so these
		// calls copy the title, access level, data and parent into the new table.
		priceTable = new GenericContractDiscountTable((JDialog) dialog, this);
		((JDialog) dialog).setSize(1000, 250);
		setDialog(dialog);

		((JDialog) dialog).setTitle(parentTitle);
		priceTable.setTitleLabel(title);
		priceTable.setAccessLevel(accessLevel);
		priceTable.setDataArray(dataArray);
		priceTable.setParentPO(parentPO);
		priceTable.sortOnDate();

	}

	public void setSpecificPriority(int specificPriority) {
		this.specificPriority = specificPriority;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// A priority of -1 forces the field disabled whatever the caller passes.
		super.setEnabled(enabled && specificPriority != -1);
	}

	@Override
	public void openDialog() {
		if (priceTable == null)
			initDialogs();
		// Building comes first because refresh fills the table; refresh handles its own errors, so
		// the flag is cleared even when loading failed.
		if (shouldRefresh) {
			refresh();
			shouldRefresh = false;
		}
		priceTable.setVisible(true);
	}

	public void setParentTitle(String parentTitle) {
		this.parentTitle = parentTitle;
		if (dialog != null)
			((JDialog) dialog).setTitle(parentTitle);
	}

	public void setTitle(String title) {
		this.title = title;
		if (priceTable != null)
			priceTable.setTitleLabel(title);
	}

	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
		if (priceTable != null)
			priceTable.setAccessLevel(accessLevel);
	}

	public int getAccessLevel() {
		return accessLevel;
	}

	public void setDataArray(ArrayList<GenericDiscount> dataArray) {
		this.dataArray = dataArray;
		if (priceTable != null) {
			priceTable.setDataArray(dataArray);
			priceTable.sortOnDate();
		}
	}

	public void setParentPO(IPriceParent parentPO) throws Exception {
		// Closes any open dialog so it does not keep showing the previous parent's discounts.
		closeDialog();

		this.parentPO = parentPO;
		if (priceTable != null) {
			priceTable.setParentPO(parentPO);
		}
		boolean priceApplicable = false, discountApplicable = false;

		if (parentPO != null) {
			discountApplicable = parentPO.isDiscountApplicable(type);
			priceApplicable = parentPO.isPriceApplicable(type, hasUnderUse, true);
		}
		// Rent with the UNDERUSE module and billing method 2 counts as not applicable; with a null
		// parent priceApplicable is false, so the cast in getContractPLPC is never reached.
		if(priceApplicable && hasUnderUse && type == 2
				&& getContractPLPC(parentPO).getBillingMethod() == 2) {
			priceApplicable = false;
		}
		// Both checks must pass to show the current discount and mark the history for reload;
		// otherwise the field is cleared, its history emptied and it is disabled.
		if (parentPO != null && priceApplicable && discountApplicable) {
			GenericDiscount gd = parentPO.getCurrentDiscount(type);
			setGenericDiscount(gd);
			shouldRefresh = true;
		} else {
			setNotApplicable();
			setDataArray(null);
			setEnabled(false);
			shouldRefresh = false;
		}
	}
	
	private ProductListPerCustomer getContractPLPC(IPriceParent parentPO) {
		// Throws ClassCastException when the parent is not a ProductListPerCustomer.
		return (ProductListPerCustomer) parentPO;
	}

	private void refresh() {
		try {
			// The wait cursor is reset in finally; on failure an error dialog is shown and the
			// previous data array stays.
			getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (specificPriority == -1) {
				setDataArray(null);
			} else {
				setDataArrayFromContractDiscount();
			}
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, res.getString("Cannot_retrieve1"));
		} finally {
			getRootPane().setCursor(Cursor.getDefaultCursor());
		}
	}

	private void setDataArrayFromContractDiscount() throws ServerArchipelException {
		// The first discount tied to a general list with an ID other than -1 makes the history be
		// replaced by the server's discounts for that list, this product line and today; otherwise
		// the parent's own list is used.
		ArrayList<GenericDiscount> contractProductDiscounts = parentPO.getAllDiscounts(type);
		// With no discounts, the data array is replaced by the empty result.
		if (contractProductDiscounts == null || contractProductDiscounts.isEmpty()) {
			setDataArray(contractProductDiscounts);
			return;
		}
		GeneralDiscountList generalDiscountList = null;
		for (GenericDiscount genericProductDiscount : contractProductDiscounts) {
			if (genericProductDiscount.getGeneralDiscountList() != null
					&& genericProductDiscount.getGeneralDiscountList().getID() != -1) {
				generalDiscountList = genericProductDiscount.getGeneralDiscountList();
				break;
			}
		}
		if (generalDiscountList != null)
			contractProductDiscounts = ProxyAppServer.getInstance().getContractMgr().findGeneralDiscount(type, generalDiscountList,
					(ProductListPerCustomer) parentPO, ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
		setDataArray(contractProductDiscounts);
	}

	public IPriceParent getParentPO() {
		return parentPO;
	}

	public void setNotApplicable() {
		// Clears the held discount as well as the text, so getGenericDiscount returns null
		// afterwards.
		genericDiscount = null;
		setText("");
		setEnabled(false);
		setBackground(BK_NOT_APPLICABLE);
		setToolTipText(res.getString("Not_applicable1"));
	}

	public void setGenericDiscount(GenericDiscount genericDiscount) {
		this.genericDiscount = genericDiscount;
		if (genericDiscount == null) {
			setText("");
			// With no discount the field is editable at access level 0; with one, its priority
			// must also reach specificPriority, so priority 1 against specificPriority 2 stays
			// disabled.
			setEnabled(getAccessLevel() == 0);
			setFieldBackgroundAndToolTipWhenNoDiscountDefined();
		} else {
			setText(numberFormat.format(genericDiscount.getDiscount()));
			setEnabled(getAccessLevel() == 0 && genericDiscount.getPriority() >= specificPriority);
			setFieldBackgroundAndToolTip(genericDiscount);
		}
	}

	private void setFieldBackgroundAndToolTipWhenNoDiscountDefined() {
		setBackground(BK_DISC_NOT_DEFINED);
		if (specificPriority == -1) {
			setToolTipText(res.getString("There_is_no_specific1"));
		} else {
			setToolTipText(res.getString("Discount_not_defined1"));
		}
	}

	private void setFieldBackgroundAndToolTip(GenericDiscount genericDiscount) {
		// A discount from a general list shows that list's code and description as tooltip.
		if (genericDiscount.getGeneralDiscountList() != null) {
			setBackground(BK_GENERAL);
			setForeground(FG_GENERAL);
			setToolTipText(
					genericDiscount.getGeneralDiscountList().getCode() + " " + genericDiscount.getGeneralDiscountList().getDescription());
		} else {
			setBackground(BK_SPECIFIC);
			setForeground(FG_SPECIFIC);
			setToolTipText(res.getString("Customer_Specific1"));
		}
	}

	public ContractPricesContainer getParentPriceContainer() {
		return parentPriceContainer;
	}

	public void setParentPriceContainer(ContractPricesContainer parentPriceContainer) {
		this.parentPriceContainer = parentPriceContainer;
	}

	public GenericDiscount getGenericDiscount() {
		return genericDiscount;
	}

	public GenericDiscount createNewDiscountObject() {
		Date startDate = new Date(System.currentTimeMillis());
		// The start date is today unless the table is still empty and the contract line has an
		// active date, which is then used; priceTable must already be built here when a parent is
		// set.
		if (this.parentPO != null && priceTable.getTableModel().getRowCount() == 0
				&& getContractPLPC(parentPO).getDateActive() != null) {
			startDate = getContractPLPC(parentPO).getDateActive();
		}
		if (type == 2) {
			return createGeneralRentDiscount(startDate);
		} else if (type == 1) {
			return createGeneralWashDiscount(startDate);
		} else
			return null;
	}

	private GenericDiscount createGeneralWashDiscount(Date startDate) {
		GeneralWashDiscount washDiscount = new GeneralWashDiscount();
		washDiscount.setStartDate(startDate);
		washDiscount.setProduct(((ProductListPerCustomer) getParentPO()).getProduct());
		washDiscount.setSizeDefinition(((ProductListPerCustomer) getParentPO()).getSizeDefinition());
		washDiscount.setFinishingMethod(((ProductListPerCustomer) getParentPO()).getFinishingMethod());
		return washDiscount;
	}

	private GenericDiscount createGeneralRentDiscount(Date startDate) {
		GeneralRentDiscount rentDiscount = new GeneralRentDiscount();
		rentDiscount.setStartDate(startDate);
		rentDiscount.setProduct(((ProductListPerCustomer) getParentPO()).getProduct());
		rentDiscount.setSizeDefinition(((ProductListPerCustomer) getParentPO()).getSizeDefinition());
		rentDiscount.setFinishingMethod(((ProductListPerCustomer) getParentPO()).getFinishingMethod());
		return rentDiscount;
	}

	public GenericDiscount createDiscountObject() {
		GenericDiscount discount = createNewDiscountObject();
		discount.setPriority(specificPriority);
		discount.setSystemUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
		discount.setTimestamp(new Timestamp(System.currentTimeMillis()));
		discount.setCreationUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
		discount.setCreationTimestamp(new Timestamp(System.currentTimeMillis()));
		// Flag 'I' marks a row not yet stored, which deleteDiscount relies on to skip the server
		// delete.
		discount.setDbFlag('I');

		return discount;
	}

	public void saveChanges(ArrayList<GenericDiscount> discountsToSave) throws Exception {
		Date currDate = new Date(System.currentTimeMillis());
		// Saves the whole list against the container's contract, caches it on the parent, then
		// looks up the discount in force today for the saved general list, shows it and stores it
		// on the parent.
		ContractDiscountList cdl = ProxyAppServer.getInstance().getContractMgr().saveAllGeneralContractDiscounts(type,
				parentPriceContainer.getContract(), discountsToSave);
		// Forces the next openDialog to reload the history from the server.
		shouldRefresh = true;
		parentPO.setAllDiscounts(type, discountsToSave);
		GenericDiscount gd = ProxyAppServer.getInstance().getContractMgr().findGeneralContractDiscount(type, cdl.getGeneralDiscountList(),
				(PersistentObject) parentPO, ABSUtil.fromDateToLong(currDate));
		setGenericDiscount(gd);
		parentPO.setCurrentDiscount(type, genericDiscount);
	}

	public void deleteDiscount(GenericDiscount discount) throws Exception {
		Date currDate = new Date(System.currentTimeMillis());
		// Rows still flagged 'I' exist only in the table, so nothing is sent; otherwise the server
		// row is deleted and the discount in force today is re-read and shown.
		if (discount.getDbFlag() != 'I') {
			ProxyAppServer.getInstance().getContractMgr().deleteGeneralPriceDiscount(type, discount, false);
			setGenericDiscount(ProxyAppServer.getInstance().getContractMgr().findDiscount(type, (PersistentObject) parentPO,
					ABSUtil.fromDateToLong(currDate)));
			parentPO.setCurrentDiscount(type, genericDiscount);
		}
	}

	@Override
	public void actionDestroy() {
		actionDestroy(false);
	}

	@Override
	public void actionDestroy(boolean jpoPool) {
		super.actionDestroy(jpoPool);
		// The table is destroyed and nulled so a later openDialog builds a fresh one.
		if (priceTable != null) {
			priceTable.actionDestroy();
			priceTable = null;
		}
	}
}
