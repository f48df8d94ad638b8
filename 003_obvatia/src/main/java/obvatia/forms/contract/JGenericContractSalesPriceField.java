/*
 * A sales price field that acts like its parent unless the plant has the TRADE module. With TRADE
 * it reads all sales prices from the parent object, shows a multiple-price text when any has
 * volume above one, and otherwise shows the first price whose start date is on or before today.
 * Under TRADE the enabled state depends only on access level, and openDialog rebuilds the table
 * each time, then hands the table's rows to saveChanges.
 */
package obvatia.forms.contract;

import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.IPriceParent;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JDialog;

public class JGenericContractSalesPriceField extends JGenericContractPriceField {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Prices_Res");
	private boolean hasTrade;

	public JGenericContractSalesPriceField(int type) {
		super(type);
		initSettingsAndModules();
	}

	private void initSettingsAndModules() {
		try {
			hasTrade = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"TRADE");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Cannot check module TRADE");
		}
	}

	@Override
	public void setGenericPrice(GenericPrice genericPrice) {
		// Under TRADE the argument is ignored; the shown price always comes from the parent's
		// sales prices.
		if (!hasTrade) {
			super.setGenericPrice(genericPrice);
		} else if (parentPO != null) {
			ArrayList<GenericPrice> allSalesPrices = parentPO.getAllSalesPrices();
			if (allSalesPrices == null || allSalesPrices.isEmpty()) {
				super.setGenericPrice(null);
				return;
			}
			if (isAVolumeBiggerThanOne(allSalesPrices)) {
				super.setGenericPrice(null);
				setText(res.getString("_multiple_1"));
				// Background follows the first price: general-list color when it has a list,
				// specific otherwise.
				setBackground(allSalesPrices.get(0).getGeneralPriceList() != null ? BK_GENERAL : BK_SPECIFIC);
			} else {
				Date today = new Date(System.currentTimeMillis());
				GenericPrice activePrice = allSalesPrices.stream()
						.filter(gp -> ABSUtil.compareSQLDates(gp.getStartDate(), today) <= 0).findFirst().orElse(null);
				super.setGenericPrice(activePrice);
			}
		}
	}

	private boolean isAVolumeBiggerThanOne(ArrayList<GenericPrice> generalPrices) {
		return generalPrices.parallelStream().anyMatch(gp -> gp.getVolume() > 1);
	}

	@Override
	public void setParentPO(IPriceParent parentPO) throws Exception {
		closeDialog();

		this.parentPO = parentPO;

		if (hasTrade) {
			// Skips the parent's applicability checks; the parent object is used without a null
			// check.
			dataArray = parentPO.getAllSalesPrices();
			setGenericPrice(null);
			shouldRefresh = true;

			if (priceTable != null) {
				priceTable.setAccessLevel(this.accessLevel);
			}
		} else {
			super.setParentPO(parentPO);
		}
	}

	@Override
	public boolean checkOverlap(GenericPrice price1, GenericPrice price2) {
		if (price1.getVolume() != price2.getVolume()) {
			// Prices with different volumes return true before the parent's date check runs.
			return true;
		}

		return super.checkOverlap(price1, price2);
	}

	@Override
	public GenericPriceTable createPriceTable(JDialog dialog) {
		return new GenericContractSalesPriceTable(dialog, this);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(hasTrade ? getAccessLevel() == 0 : enabled);
	}

	@Override
	public void openDialog() {
		if (hasTrade && priceTable != null) {
			// Drops the cached table so the dialog is rebuilt from current data.
			priceTable.actionDestroy();
			priceTable = null;
		}
		super.openDialog();
		try {
			saveChanges(priceTable.getTableModel().getDataArray());
		} catch (Exception exception) {
			// Save failures are only logged, not shown.
			ExceptionHandler.addToLog("An exception has occurred: " + exception.getMessage());
		}
	}
}
