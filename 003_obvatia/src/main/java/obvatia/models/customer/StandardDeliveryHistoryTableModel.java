/*
 * Holds StandardDeliveryLine rows and exposes 179 columns of them. Cell values come from the line,
 * its ProductListPerCustomer, its ProductListPerDistributionPoint and that list's
 * DistributionPoint; any of these may be null, which gives an empty cell. Two lazily created
 * shared instances exist, one for getInstance(false) and one for getInstance(true). destroy clears
 * whichever slot holds the instance, so the next call builds a fresh one. Column names are looked
 * up as col<n> keys, and each column's class is taken from its value in row 0.
 */
package obvatia.models.customer;

import obvatia.bl.AmountPerDay;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.IABSDynTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

/**
 * The shared model of standard delivery lines (one StandardDeliveryLine per row) that the
 * standard delivery views (StandardDeliveryLinesTableModel, SDLPerPLPDPTableModel,
 * MinimumStockLevelsTableModel) map their columns onto. One instance serves the standard
 * delivery forms, a second one the department switch board.
 */
public class StandardDeliveryHistoryTableModel extends ABSPOTableModel implements IABSDynTableModel {

	/** whether a consumption point product may stand more than once (setting ALLOWDUPLICATECPL) */
	public static boolean isAllowDuplicateCPL = readSetting("ALLOWDUPLICATECPL");
	/** whether a line may have several temporary delivery stops (setting MULTIPLETEMPDELSTOPSCPL) */
	public static boolean isMultipleTempDelStopsCPL = readSetting("MULTIPLETEMPDELSTOPSCPL");

	/**
	 * Created on the first getInstance(false) call and kept until destroy.
	 */
	private static StandardDeliveryHistoryTableModel instance;
	/**
	 * A separate instance for getInstance(true), so rows loaded there do not replace those of the
	 * other instance.
	 */
	private static StandardDeliveryHistoryTableModel instanceFromSwitch;

	/**
	 * Indexes run 0 to 178; many in between have no case in getValueAt and read null.
	 */
	private static final int COLUMN_COUNT = 179;

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StandardDeliveryHistory_Res");

	public static synchronized StandardDeliveryHistoryTableModel getInstance() {
		return getInstance(false);
	}

	/**
	 * Synchronized, so callers arriving at the same time get the same instance rather than two.
	 */
	public static synchronized StandardDeliveryHistoryTableModel getInstance(boolean fromSwitch) {
		if (fromSwitch) {
			if (instanceFromSwitch == null)
				instanceFromSwitch = new StandardDeliveryHistoryTableModel();
			return instanceFromSwitch;
		}
		if (instance == null)
			instance = new StandardDeliveryHistoryTableModel();
		return instance;
	}

	/** Drops the shared instance (the form closes); the next getInstance() starts empty. */
	public void destroy() {
		// Compares by identity; a model that is no longer the shared one clears nothing.
		if (this == instance)
			instance = null;
		if (this == instanceFromSwitch)
			instanceFromSwitch = null;
	}

	/**
	 * Called from the static field initializers, so each setting is read once when the class
	 * loads. Any exception from the proxy counts as false.
	 */
	private static boolean readSetting(String name) {
		try {
			return ProxyAppServer.getInstance().getBooleanSettingValue(name);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * A failed query counts as the module being absent. Unlike the settings, the server is asked
	 * again on every call.
	 */
	private static boolean hasModule(String module) {
		try {
			return ProxyAppServer.getInstance().hasModuleForCurrentPlant(module);
		} catch (Exception e) {
			return false;
		}
	}

	public boolean hasBDELicense() {
		return hasModule("BDE");
	}

	public boolean hasWebPlannedData() {
		return hasModule("WEBPLANNEDDATA");
	}

	/** @return the sum over the rows of {@code rows} (a view of this model) of the delivery amount of day {@code day} (0 = first day) */
	public static int getSumDelAmount(IABSTableModel rows, int day) {
		// Each row object must be a StandardDeliveryLine or the cast fails. A row with no amount
		// for the day adds nothing; for example, amounts 4, none and 6 give 10.
		int sum = 0;
		for (int row = 0; row < rows.getRowCount(); row++) {
			Integer amount = amountOf(((StandardDeliveryLine) rows.getObjectAt(row)).getAllAmounts(), day);
			if (amount != null)
				sum += amount.intValue();
		}
		return sum;
	}

	/** @return the sum over the rows of {@code rows} (a view of this model) of the fixed rent quantity */
	public static int getSumFixRentQty(IABSTableModel rows) {
		int sum = 0;
		for (int row = 0; row < rows.getRowCount(); row++)
			sum += ((StandardDeliveryLine) rows.getObjectAt(row)).getFixedRentQuantity();
		return sum;
	}

	/** @return the amount of the day {@code day} (0 = first day) of the week, null when it has none */
	private static Integer amountOf(ArrayList amounts, int day) {
		// AmountPerDay day numbers start at 1, so day index 0 matches day number 1. The first
		// match wins, and a null list gives null.
		if (amounts != null)
			for (Object amount : amounts)
				if (((AmountPerDay) amount).getDayNumber() == day + 1)
					return Integer.valueOf(((AmountPerDay) amount).getAmount());
		return null;
	}

	@Override
	public int getColumnCount() {
		return COLUMN_COUNT;
	}

	@Override
	public String getColumnName(int col) {
		try {
			// A missing key, or any exception from the bundle, gives an empty header.
			return res.getString("col" + col);
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// The result depends on the rows loaded: it falls back to String when there are no rows or
		// row 0's value is null. For example, column 35 reports Integer once any row exists.
		Object value = getRowCount() == 0 ? null : getValueAt(0, col);
		return value == null ? String.class : value.getClass();
	}

	/**
	 * The same rule applied to one cell, for cells whose type differs from row 0's.
	 */
	public Class getCellClass(int row, int col) {
		Object value = getValueAt(row, col);
		return value == null ? String.class : value.getClass();
	}

	@Override
	public Object getValueAt(int row, int col) {
		StandardDeliveryLine sdl = (StandardDeliveryLine) getObjectAt(row);
		// A null row shows as empty in every column.
		if (sdl == null)
			return null;
		ProductListPerCustomer plpc = sdl.getProductListPerCustomer();
		ProductListPerDistributionPoint plpdp = sdl.getProductListPerDistrPoint();
		DistributionPoint dp = plpdp == null ? null : plpdp.getDistributionPoint();
		// Columns 20 to 26 are the line's amounts for day numbers 1 to 7; for example, column 22
		// reads day number 3.
		if (col >= 20 && col <= 26)
			return amountOf(sdl.getAllAmounts(), col - 20);
		// Columns 27 to 33 read the same seven days from the distribution point product list, and
		// are null when that list is missing.
		if (col >= 27 && col <= 33)
			return plpdp == null ? null : amountOf(plpdp.getAllAmounts(), col - 27);
		switch (col) {
		case 0:
			return plpc == null || plpc.getProduct() == null ? null : plpc.getProduct().getCode();
		case 1:
			return plpc == null || plpc.getProduct() == null ? null : plpc.getProduct().getDescription();
		case 2:
			return plpc == null || plpc.getSizeDefinition() == null ? null : plpc.getSizeDefinition().getCode();
		case 3:
			return plpc == null || plpc.getSizeDefinition() == null ? null : plpc.getSizeDefinition().getDescription();
		case 4:
			return plpc == null || plpc.getFinishingMethod() == null ? null : plpc.getFinishingMethod().getCode();
		case 5:
			return plpc == null || plpc.getFinishingMethod() == null ? null : plpc.getFinishingMethod().getDescription();
		case 6:
			return plpdp == null ? null : Integer.valueOf(plpdp.getOrderingMethod());
		case 7:
			return plpdp == null ? null : Integer.valueOf(plpdp.getHolydayUsageFactor());
		case 9:
			return sdl.getDeliveryScheme() == null ? null : sdl.getDeliveryScheme().getCode();
		case 10:
			// The scheme description uses the user session's language; the other descriptions here
			// are read without a language.
			DescriptionObject description = sdl.getDeliveryScheme() == null ? null
					: sdl.getDeliveryScheme().getDescription(ProxyAppServer.getInstance().getUserSession().getCurrentLanguage());
			return description == null ? null : description.getDescription();
		case 11:
			return sdl.getDateActive();
		case 12:
			return sdl.getDateInactive();
		case 15:
			return sdl.getLocation();
		case 16:
			return ProxyAppServer.getInstance().getSysUserName(sdl.getSystemUserID());
		case 17:
			return sdl.getTimestamp();
		case 19:
			return sdl.getSeason() == null ? null : sdl.getSeason().getCode();
		case 34:
			return plpdp == null ? null : Integer.valueOf(plpdp.getCountSequence());
		case 35:
			return Integer.valueOf(sdl.getFixedRentQuantity());
		case 36:
			// Department and distribution point numbers are boxed as Long, while the counts in
			// other columns are boxed as Integer.
			return dp == null || dp.getDepartment() == null ? null : Long.valueOf(dp.getDepartment().getNumber());
		case 37:
			return dp == null ? null : Long.valueOf(dp.getDistributionPointNumber());
		case 46:
			return Integer.valueOf(sdl.getQtyFreeOfCharge());
		case 47:
			return Integer.valueOf(sdl.getFreeQtyFrequency());
		case 51:
			return sdl.getWebUser() == null ? null : sdl.getWebUser().getLoginName();
		case 53:
			return sdl.getPhaseInProductCode();
		case 54:
			return sdl.getProdConversionStartDate();
		case 55:
			return sdl.getPhaseOutProductCode();
		case 163:
			return Integer.valueOf(sdl.getNoShifts());
		case 164:
			return Integer.valueOf(sdl.getTotalNoShifts());
		case 165:
			return sdl.getNextDeliveryDate();
		case 168:
			return sdl.getDeliveryScheme() == null ? null : Integer.valueOf(sdl.getDeliveryScheme().getFrequency());
		case 169:
			return plpc == null ? null : plpc.getCustomDescription();
		case 170:
			return sdl.getRenewalStartDate();
		case 171:
			return sdl.getRenewalEndDate();
		case 172:
			return Boolean.valueOf(sdl.isRenewal());
		case 173:
			return Boolean.valueOf(sdl.isRenewalDone());
		case 176:
			return plpdp == null ? null : Integer.valueOf(plpdp.getDelQtyPrevYear());
		case 177:
			return plpdp == null ? null : Integer.valueOf(plpdp.getPrevYear());
		case 178:
			return plpdp == null ? null : Integer.valueOf(plpdp.getPlannedDelQtyCurrentYear());
		// Indexes without a case, such as 8, 13, 14, 18, 38 to 45 and 56 to 162, read null.
		default:
			return null;
		}
	}
}
