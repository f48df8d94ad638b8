package obvatia.bl.billing;

import java.sql.Date;
import java.util.Calendar;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.util.ABSUtil;

/**
 * How often a customer is invoiced. The frequency number tells the period: below 100 it counts
 * weeks in tens (10 weekly, 20 two-weekly, 40 four-weekly), from 100 on it counts months in tens
 * above 100 (110 monthly, 120 two-monthly, 130 quarterly, ...). The price frequency number uses the
 * same codes (10 weekly, 40 four-weekly, 110 monthly, 0 not applicable).
 */
public class InvoiceFrequency extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	public static final int WEEKLY = 10;
	public static final int FOUR_WEEKLY = 40;
	public static final int MONTHLY = 110;

	private boolean defaultValue;
	private String description;
	private String factoryDescription;
	private int invoiceFrequencyNumber;
	private int priceFrequencyNumber;

	public InvoiceFrequency() {
	}

	public InvoiceFrequency(long id) {
		super(id);
	}

	public boolean isDefault() {
		return defaultValue;
	}

	public void setDefault(boolean defaultValue) {
		this.defaultValue = defaultValue;
	}

	/** the description in the language it was loaded in */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}

	/** the first of the descriptions in all languages, else the factory description */
	public String getFirstDescription() {
		for (DescriptionObject d : getAllDescriptions()) {
			if (d.getDescription() != null) {
				return d.getDescription();
			}
		}
		return factoryDescription;
	}

	public int getInvoiceFrequencyNumber() {
		return invoiceFrequencyNumber;
	}

	public void setInvoiceFrequencyNumber(int invoiceFrequencyNumber) {
		this.invoiceFrequencyNumber = invoiceFrequencyNumber;
	}

	public int getPriceFrequencyNumber() {
		return priceFrequencyNumber;
	}

	public void setPriceFrequencyNumber(int priceFrequencyNumber) {
		this.priceFrequencyNumber = priceFrequencyNumber;
	}

	public boolean isWeekly() {
		return isWeekly(invoiceFrequencyNumber);
	}

	public boolean isMonthly() {
		return isMonthly(invoiceFrequencyNumber);
	}

	private static boolean isWeekly(int frequencyNumber) {
		return frequencyNumber > 0 && frequencyNumber < 100;
	}

	private static boolean isMonthly(int frequencyNumber) {
		return frequencyNumber > 100;
	}

	/** weeks of one period of a weekly frequency, months of one period of a monthly one */
	private static int periodLength(int frequencyNumber) {
		return isMonthly(frequencyNumber) ? (frequencyNumber - 100) / 10 : frequencyNumber / 10;
	}

	/**
	 * The date that lies the given number of periods (negative: back) from the date.
	 */
	public Date getNextDateForFrequency(java.util.Date date, int periods) {
		if (date == null) {
			return null;
		}
		if (isMonthly()) {
			return ABSUtil.getDatePlusMonths(date, periods * periodLength(invoiceFrequencyNumber));
		}
		return ABSUtil.getDatePlusDays(date, periods * periodLength(invoiceFrequencyNumber) * 7);
	}

	/**
	 * The price frequency that the prices of a customer with this invoice frequency are kept in:
	 * weekly for every weekly frequency but the four-weekly one, four-weekly, or monthly for every
	 * monthly frequency.
	 */
	public static int getInvoiceFrequencyWeeklyN_Monthly4_Weekly(int invoiceFrequencyNumber) {
		if (invoiceFrequencyNumber == FOUR_WEEKLY) {
			return FOUR_WEEKLY;
		}
		return isMonthly(invoiceFrequencyNumber) ? MONTHLY : WEEKLY;
	}

	/** invoicing per activity works in periods of whole months */
	public static boolean isInvoiceFrequencyAllowedForInvoicePerActivity(int invoiceFrequencyNumber) {
		return isMonthly(invoiceFrequencyNumber);
	}

	/**
	 * The first day of the period of months that holds the date. Periods start in the financial
	 * year's first month (1 to 12) for a financial cluster, else in January.
	 */
	private static Date periodStart(java.util.Date date, int invoiceFrequencyNumber, boolean clusterFinancial, int financialYearStart) {
		Calendar c = Calendar.getInstance();
		c.setTime(ABSUtil.getDateFirstDayOfMonth(date));
		int firstMonth = (clusterFinancial && financialYearStart >= 1 && financialYearStart <= 12) ? financialYearStart - 1 : 0;
		int months = Math.max(1, periodLength(invoiceFrequencyNumber));
		int offset = Math.floorMod(c.get(Calendar.MONTH) - firstMonth, months);
		return ABSUtil.getDatePlusMonths(new Date(c.getTimeInMillis()), -offset);
	}

	/**
	 * The default cut-off date of the activities to invoice on the date: the last day of the
	 * period before the one that holds the date. Null for a frequency that is not per activity.
	 */
	public static Date getDefaultCutOffDateForInvoicePerActivity(java.util.Date date, int invoiceFrequencyNumber, boolean clusterFinancial,
			int financialYearStart) {
		if (date == null || !isInvoiceFrequencyAllowedForInvoicePerActivity(invoiceFrequencyNumber)) {
			return null;
		}
		return ABSUtil.getDatePlusDays(periodStart(date, invoiceFrequencyNumber, clusterFinancial, financialYearStart), -1);
	}

	/**
	 * The default first day invoiced in advance on the date: the first day of the period that
	 * holds the date. Null for a frequency that is not per activity or without a price frequency.
	 */
	public static Date getDefaultStartDateAdvanceForInvoicePerActivity(java.util.Date date, int invoiceFrequencyNumber,
			boolean clusterFinancial, int financialYearStart, int priceFrequencyNumber) {
		if (date == null || priceFrequencyNumber == 0 || !isInvoiceFrequencyAllowedForInvoicePerActivity(invoiceFrequencyNumber)) {
			return null;
		}
		return periodStart(date, invoiceFrequencyNumber, clusterFinancial, financialYearStart);
	}

	/**
	 * The default last day invoiced in advance on the date: the last day of the period that holds
	 * the date. Null where the start date is null.
	 */
	public static Date getDefaultEndDateAdvanceForInvoicePerActivity(java.util.Date date, int invoiceFrequencyNumber,
			boolean clusterFinancial, int financialYearStart, int priceFrequencyNumber) {
		Date start = getDefaultStartDateAdvanceForInvoicePerActivity(date, invoiceFrequencyNumber, clusterFinancial, financialYearStart,
				priceFrequencyNumber);
		if (start == null) {
			return null;
		}
		return ABSUtil.getDatePlusDays(ABSUtil.getDatePlusMonths(start, periodLength(invoiceFrequencyNumber)), -1);
	}
}
