/*
 * Persistent line of a StandardDelivery holding quantities, stock limits, activity and renewal
 * dates, a season, and lists of temporary delivery and rent stops. Beyond field access, it answers
 * whether the line is active on a date, which amount details belong to a day, and whether a
 * delivery stop applies to a date or week. Stops come in three forms, all read from
 * temporaryDeliveryStops: a week range repeated every year, a range of year weeks, or a range of
 * dates. getDeliveryRentWeeksInRange combines the season with the rent-flagged stops to list the
 * weeks in which rent is due.
 */
package obvatia.bl.customer;

import obvatia.bl.AmountPerDay;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class StandardDeliveryLine extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private ArrayList<AmountPerDay> allAmounts = new ArrayList<AmountPerDay>();
	/**
	 * The list is untyped, but getAllAmountsDetails(int) casts each element to
	 * StandardDeliveryAmntDetails, so any other type here throws ClassCastException. It starts
	 * empty, and if the setter stores null the filter returns an empty list.
	 */
	private ArrayList allAmountsDetails = new ArrayList();
	private ArrayList allDeliveryWeeksPerYear;
	/**
	 * Stays null until the first addRelatedLine, so the getter can return null.
	 */
	private Collection allRelatedLines;
	private boolean averageBasedStandard;
	private int changeFlags;
	/**
	 * Lower bound for isActive, included; null means there is no lower bound.
	 */
	private Date dateActive;
	private int dateActiveWeek;
	/**
	 * Upper bound for isActive, excluded; null leaves the line open-ended.
	 */
	private Date dateInactive;
	private char dbFlag = ' ';
	private CustomerDeliverySchemePerWeek deliveryScheme;
	private int fixedRentQuantity;
	private int freeQtyFrequency;
	private int invFreqNo;
	private String location;
	/**
	 * Boxed so it can be null, unlike maximum; minStockQty below works the same way.
	 */
	private Integer maxStockQty;
	private int maximum;
	private Integer minStockQty;
	private java.util.Date nextDeliveryDate;
	private int noShifts;
	private String phaseInProductCode;
	private String phaseOutProductCode;
	private java.util.Date prodConversionStartDate;
	private ProductListPerCustomer productListPerCustomer;
	private long productListPerCustomerID;
	private ProductListPerDistributionPoint productListPerDistrPoint;
	private int qtyFirstDelivery;
	private int qtyFreeOfCharge;
	private boolean recalculateMinStockQty;
	private boolean recalculateStdDeliveryQty;
	private String remarkForPackingInstructions;
	private boolean renewal;
	private boolean renewalDone;
	private Date renewalEndDate;
	private long renewalStandardDeliveryLineID;
	private Date renewalStartDate;
	private int rqaDTO;
	private int sdlDetailsQty;
	/**
	 * When null, getDeliveryRentWeeksInRange counts every week; otherwise it counts only the
	 * season's weeks.
	 */
	private Season season;
	private boolean showRent;
	private StandardDelivery standardDelivery;
	/**
	 * The list is untyped, but every lookup below casts its elements to TemporaryDeliveryStop and
	 * reads the list through stops(), so null counts as no stops.
	 */
	private ArrayList temporaryDeliveryStops = new ArrayList();
	/**
	 * Kept separate from temporaryDeliveryStops; the rent-week lookups in this class use rent
	 * flags on the delivery stops, not this list.
	 */
	private ArrayList<TemporaryRentStop> temporaryRentStops = new ArrayList<>();
	private Object total;
	private int totalNoShifts;
	private WEBUser webUser;

	public StandardDeliveryLine() {
	}

	public StandardDeliveryLine(long id) {
		super(id);
	}

	public ArrayList<AmountPerDay> getAllAmounts() {
		return allAmounts;
	}

	public void setAllAmounts(ArrayList<AmountPerDay> allAmounts) {
		this.allAmounts = allAmounts;
	}

	public void setAllAmountsDetails(ArrayList allAmountsDetails) {
		this.allAmountsDetails = allAmountsDetails;
	}

	public void setAllDeliveryWeeksPerYear(ArrayList allDeliveryWeeksPerYear) {
		this.allDeliveryWeeksPerYear = allDeliveryWeeksPerYear;
	}

	public Collection getAllRelatedLines() {
		return allRelatedLines;
	}

	public boolean isAverageBasedStandard() {
		return averageBasedStandard;
	}

	public void setAverageBasedStandard(boolean averageBasedStandard) {
		this.averageBasedStandard = averageBasedStandard;
	}

	public int getChangeFlags() {
		return changeFlags;
	}

	public void setChangeFlags(int changeFlags) {
		this.changeFlags = changeFlags;
	}

	public Date getDateActive() {
		return dateActive;
	}

	/**
	 * Converts the argument to a new java.sql.Date with the same milliseconds, so the caller's
	 * object is not kept; null clears the field. The inactive and renewal date setters work the
	 * same way.
	 */
	public void setDateActive(java.util.Date dateActive) {
		this.dateActive = dateActive == null ? null : new Date(dateActive.getTime());
	}

	public int getDateActiveWeek() {
		return dateActiveWeek;
	}

	public void setDateActiveWeek(int dateActiveWeek) {
		this.dateActiveWeek = dateActiveWeek;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(java.util.Date dateInactive) {
		this.dateInactive = dateInactive == null ? null : new Date(dateInactive.getTime());
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public CustomerDeliverySchemePerWeek getDeliveryScheme() {
		return deliveryScheme;
	}

	public void setDeliveryScheme(CustomerDeliverySchemePerWeek deliveryScheme) {
		this.deliveryScheme = deliveryScheme;
	}

	public int getFixedRentQuantity() {
		return fixedRentQuantity;
	}

	public void setFixedRentQuantity(int fixedRentQuantity) {
		this.fixedRentQuantity = fixedRentQuantity;
	}

	public int getFreeQtyFrequency() {
		return freeQtyFrequency;
	}

	public void setFreeQtyFrequency(int freeQtyFrequency) {
		this.freeQtyFrequency = freeQtyFrequency;
	}

	public void setInvFreqNo(int invFreqNo) {
		this.invFreqNo = invFreqNo;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public Integer getMaxStockQty() {
		return maxStockQty;
	}

	public void setMaxStockQty(Integer maxStockQty) {
		this.maxStockQty = maxStockQty;
	}

	public int getMaximum() {
		return maximum;
	}

	public void setMaximum(int maximum) {
		this.maximum = maximum;
	}

	public Integer getMinStockQty() {
		return minStockQty;
	}

	public void setMinStockQty(Integer minStockQty) {
		this.minStockQty = minStockQty;
	}

	public java.util.Date getNextDeliveryDate() {
		return nextDeliveryDate;
	}

	public String getPhaseInProductCode() {
		return phaseInProductCode;
	}

	public String getPhaseOutProductCode() {
		return phaseOutProductCode;
	}

	public java.util.Date getProdConversionStartDate() {
		return prodConversionStartDate;
	}

	public boolean isRenewalDone() {
		return renewalDone;
	}

	public int getTotalNoShifts() {
		return totalNoShifts;
	}

	/**
	 * Stores the caller's object itself, without the java.sql.Date copy that the active and
	 * renewal date setters make.
	 */
	public void setNextDeliveryDate(java.util.Date nextDeliveryDate) {
		this.nextDeliveryDate = nextDeliveryDate;
	}

	public int getNoShifts() {
		return noShifts;
	}

	public void setNoShifts(int noShifts) {
		this.noShifts = noShifts;
	}

	public void setPhaseInProductCode(String phaseInProductCode) {
		this.phaseInProductCode = phaseInProductCode;
	}

	public void setPhaseOutProductCode(String phaseOutProductCode) {
		this.phaseOutProductCode = phaseOutProductCode;
	}

	public void setProdConversionStartDate(java.util.Date prodConversionStartDate) {
		this.prodConversionStartDate = prodConversionStartDate;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public long getProductListPerCustomerID() {
		return productListPerCustomerID;
	}

	public void setProductListPerCustomerID(long productListPerCustomerID) {
		this.productListPerCustomerID = productListPerCustomerID;
	}

	public ProductListPerDistributionPoint getProductListPerDistrPoint() {
		return productListPerDistrPoint;
	}

	public void setProductListPerDistrPoint(ProductListPerDistributionPoint productListPerDistrPoint) {
		this.productListPerDistrPoint = productListPerDistrPoint;
	}

	public void setQtyFirstDelivery(int qtyFirstDelivery) {
		this.qtyFirstDelivery = qtyFirstDelivery;
	}

	public int getQtyFreeOfCharge() {
		return qtyFreeOfCharge;
	}

	public void setQtyFreeOfCharge(int qtyFreeOfCharge) {
		this.qtyFreeOfCharge = qtyFreeOfCharge;
	}

	public boolean isRecalculateMinStockQty() {
		return recalculateMinStockQty;
	}

	public void setRecalculateMinStockQty(boolean recalculateMinStockQty) {
		this.recalculateMinStockQty = recalculateMinStockQty;
	}

	public boolean isRecalculateStdDeliveryQty() {
		return recalculateStdDeliveryQty;
	}

	public void setRecalculateStdDeliveryQty(boolean recalculateStdDeliveryQty) {
		this.recalculateStdDeliveryQty = recalculateStdDeliveryQty;
	}

	public String getRemarkForPackingInstructions() {
		return remarkForPackingInstructions;
	}

	public void setRemarkForPackingInstructions(String remarkForPackingInstructions) {
		this.remarkForPackingInstructions = remarkForPackingInstructions;
	}

	public boolean isRenewal() {
		return renewal;
	}

	public void setRenewal(boolean renewal) {
		this.renewal = renewal;
	}

	public void setRenewalDone(boolean renewalDone) {
		this.renewalDone = renewalDone;
	}

	public Date getRenewalEndDate() {
		return renewalEndDate;
	}

	public void setRenewalEndDate(java.util.Date renewalEndDate) {
		this.renewalEndDate = renewalEndDate == null ? null : new Date(renewalEndDate.getTime());
	}

	public long getRenewalStandardDeliveryLineID() {
		return renewalStandardDeliveryLineID;
	}

	public void setRenewalStandardDeliveryLineID(long renewalStandardDeliveryLineID) {
		this.renewalStandardDeliveryLineID = renewalStandardDeliveryLineID;
	}

	public Date getRenewalStartDate() {
		return renewalStartDate;
	}

	public void setRenewalStartDate(java.util.Date renewalStartDate) {
		this.renewalStartDate = renewalStartDate == null ? null : new Date(renewalStartDate.getTime());
	}

	public int getRqaDTO() {
		return rqaDTO;
	}

	public void setRqaDTO(int rqaDTO) {
		this.rqaDTO = rqaDTO;
	}

	public void setSdlDetailsQty(int sdlDetailsQty) {
		this.sdlDetailsQty = sdlDetailsQty;
	}

	public Season getSeason() {
		return season;
	}

	public void setSeason(Season season) {
		this.season = season;
	}

	public void setShowRent(boolean showRent) {
		this.showRent = showRent;
	}

	public StandardDelivery getStandardDelivery() {
		return standardDelivery;
	}

	public void setStandardDelivery(StandardDelivery standardDelivery) {
		this.standardDelivery = standardDelivery;
	}

	public ArrayList getTemporaryDeliveryStops() {
		return temporaryDeliveryStops;
	}

	public void setTemporaryDeliveryStops(ArrayList temporaryDeliveryStops) {
		this.temporaryDeliveryStops = temporaryDeliveryStops;
	}

	public ArrayList<TemporaryRentStop> getTemporaryRentStops() {
		return temporaryRentStops;
	}

	public void setTemporaryRentStops(ArrayList<TemporaryRentStop> temporaryRentStops) {
		this.temporaryRentStops = temporaryRentStops;
	}

	public Object getTotal() {
		return total;
	}

	public void setTotalNoShifts(int totalNoShifts) {
		this.totalNoShifts = totalNoShifts;
	}

	public WEBUser getWebUser() {
		return webUser;
	}

	public void setWebUser(WEBUser webUser) {
		this.webUser = webUser;
	}

	/** active on the date: on or after the active date and before the inactive date (open when null) */
	public boolean isActive(java.util.Date date) {
		// With dateActive at midnight of day 10 and dateInactive at midnight of day 20, noon of
		// day 10 is active and midnight of day 20 is not. The date is only read when a bound is
		// set, and Date.before compares milliseconds, so any time on day 20 is already inactive.
		return (dateActive == null || !date.before(dateActive)) && (dateInactive == null || date.before(dateInactive));
	}

	public ArrayList getAllAmountsDetails() {
		return allAmountsDetails;
	}

	/** @return the amount details of the day (the day ID is the ABS weekday) */
	public ArrayList<StandardDeliveryAmntDetails> getAllAmountsDetails(int dayNumber) {
		// Always returns a new list, empty when nothing matches or there is no detail list, so
		// changing the result leaves the line untouched.
		ArrayList<StandardDeliveryAmntDetails> details = new ArrayList<StandardDeliveryAmntDetails>();
		if (allAmountsDetails != null) {
			for (Object o : allAmountsDetails) {
				StandardDeliveryAmntDetails detail = (StandardDeliveryAmntDetails) o;
				if (detail.getDayID() == dayNumber)
					details.add(detail);
			}
		}
		return details;
	}

	/**
	 * Creates the list on first use, with no duplicate or null check, so the same line can be
	 * added more than once.
	 */
	public void addRelatedLine(StandardDeliveryLine line) {
		if (allRelatedLines == null)
			allRelatedLines = new ArrayList();
		allRelatedLines.add(line);
	}

	// ---- temporary delivery stops: every year in a range of weeks, in a range of year weeks, or
	// in a range of dates

	/** @return the stop that holds the date's week every year (weeks may wrap over New Year), or null */
	public TemporaryDeliveryStop getWeekStop(java.util.Date date) {
		// Only the week number is used and the year is ignored, so a stop applies in every year.
		// When several stops match, the first in list order wins, and unlike the rent checks the
		// rent flag is not tested.
		return weekStop(weekCalendar(date).get(Calendar.WEEK_OF_YEAR));
	}

	public boolean hasWeekStop(java.util.Date date) {
		return getWeekStop(date) != null;
	}

	public boolean hasWeekStop(int week) {
		return weekStop(week) != null;
	}

	private TemporaryDeliveryStop weekStop(int week) {
		for (Object o : stops()) {
			TemporaryDeliveryStop stop = (TemporaryDeliveryStop) o;
			int start = stop.getTemporaryStopStartWeek();
			int end = stop.getTemporaryStopEndWeek();
			// Passed over so that a stop with no week range set cannot match here; such a stop can
			// still match by year week or by date.
			if (start <= 0 || end <= 0)
				continue;
			// A start after the end wraps over the year's end: with 50 to 3, weeks 50 to 53 and 1
			// to 3 match and week 10 does not; with 10 to 12, only weeks 10, 11 and 12 match.
			if (start <= end ? week >= start && week <= end : week >= start || week <= end)
				return stop;
		}
		return null;
	}

	/** @return the stop whose range of year weeks holds the date's week, or null */
	public TemporaryDeliveryStop getYearWeekStop(java.util.Date date) {
		Calendar cal = weekCalendar(date);
		// Uses the week year rather than the calendar year, so a day in early January that belongs
		// to week 53 of the previous year is compared as that previous year's week 53.
		return yearWeekStop(cal.getWeekYear(), cal.get(Calendar.WEEK_OF_YEAR));
	}

	public boolean hasYearWeekStop(java.util.Date date) {
		return getYearWeekStop(date) != null;
	}

	public boolean hasYearWeekStop(int year, int week) {
		return yearWeekStop(year, week) != null;
	}

	private TemporaryDeliveryStop yearWeekStop(int year, int week) {
		// Encodes year and week as one number that sorts in time order because weeks stay below
		// 100: week 52 of year Y is Y*100+52, and week 1 of Y+1 is (Y+1)*100+1, which is larger.
		int yearWeek = year * 100 + week;
		for (Object o : stops()) {
			TemporaryDeliveryStop stop = (TemporaryDeliveryStop) o;
			// Only the start year and start week are tested here; the end fields are used as they
			// are.
			if (stop.getTemporaryStopStartYear() <= 0 || stop.getTemporaryStopStartYearWeek() <= 0)
				continue;
			int start = stop.getTemporaryStopStartYear() * 100 + stop.getTemporaryStopStartYearWeek();
			int end = stop.getTemporaryStopEndYear() * 100 + stop.getTemporaryStopEndYearWeek();
			// A stop from week 50 of year Y to week 2 of year Y+1 covers week 52 of Y and week 1
			// of Y+1, but not week 3 of Y+1.
			if (yearWeek >= start && yearWeek <= end)
				return stop;
		}
		return null;
	}

	/** @return the stop whose dates (both ends included) hold the date, or null */
	public TemporaryDeliveryStop getDateStop(java.util.Date date) {
		// Compares calendar days rather than times, so an end date at midnight still covers a
		// later time on that same day.
		long day = dayOf(date);
		for (Object o : stops()) {
			TemporaryDeliveryStop stop = (TemporaryDeliveryStop) o;
			if (stop.getStartDate() == null)
				continue;
			// A missing start skips the stop, while a missing end leaves it open, so it covers
			// every day from the start on.
			if (day >= dayOf(stop.getStartDate()) && (stop.getEndDate() == null || day <= dayOf(stop.getEndDate())))
				return stop;
		}
		return null;
	}

	public boolean hasDateStop(java.util.Date date) {
		return getDateStop(date) != null;
	}

	/**
	 * @return the weeks (as year * 100 + week) from startWeek to endWeek of the year in which rent
	 *         is due for this line: inside its season and without a rent stop for the week or the
	 *         year week
	 */
	public Collection<Integer> getDeliveryRentWeeksInRange(int year, int startWeek, int endWeek) {
		ArrayList<Integer> weeks = new ArrayList<Integer>();
		// Both ends are included, and a start after the end gives an empty list. For example, year
		// Y with weeks 10 to 12, a season of weeks 10 and 11, and a rent stop for week 11 gives
		// only Y*100+10.
		for (int week = startWeek; week <= endWeek; week++) {
			if (season != null && !season.containsWeek(week))
				continue;
			// Only stops flagged as rent stops remove a week here; plain delivery stops do not.
			if (hasWeekRentStop(week))
				continue;
			if (hasYearWeekRentStop(year, week))
				continue;
			weeks.add(year * 100 + week);
		}
		return weeks;
	}

	private ArrayList stops() {
		// The fresh empty list is not stored, so the field stays null and callers simply loop over
		// nothing.
		return temporaryDeliveryStops == null ? new ArrayList() : temporaryDeliveryStops;
	}

	private boolean hasWeekRentStop(int week) {
		for (Object o : stops()) {
			TemporaryDeliveryStop stop = (TemporaryDeliveryStop) o;
			int start = stop.getTemporaryStopStartWeek();
			int end = stop.getTemporaryStopEndWeek();
			// Uses the same wrap rule as weekStop, but passes over stops without the week rent
			// flag.
			if (start <= 0 || end <= 0 || !stop.isTempRentStopWeek())
				continue;
			if (start <= end ? week >= start && week <= end : week >= start || week <= end)
				return true;
		}
		return false;
	}

	private boolean hasYearWeekRentStop(int year, int week) {
		int yearWeek = year * 100 + week;
		for (Object o : stops()) {
			TemporaryDeliveryStop stop = (TemporaryDeliveryStop) o;
			// Uses the same encoding as yearWeekStop, limited to stops with the year-week rent
			// flag.
			if (stop.getTemporaryStopStartYear() <= 0 || stop.getTemporaryStopStartYearWeek() <= 0 || !stop.isTempRentStopYearWeek())
				continue;
			int start = stop.getTemporaryStopStartYear() * 100 + stop.getTemporaryStopStartYearWeek();
			int end = stop.getTemporaryStopEndYear() * 100 + stop.getTemporaryStopEndYearWeek();
			if (yearWeek >= start && yearWeek <= end)
				return true;
		}
		return false;
	}

	/** ISO weeks (Monday first, four days in the first week), as the rest of the program counts them */
	private static Calendar weekCalendar(java.util.Date date) {
		// Builds a new Calendar in the default time zone on each call, so nothing is shared
		// between calls or threads.
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.setMinimalDaysInFirstWeek(4);
		cal.setTime(date);
		return cal;
	}

	private static long dayOf(java.util.Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Year times 1000 plus day of year keeps time order because the day stays below 1000: day
		// 45 of year Y gives Y*1000+45, and the time of day is dropped.
		return cal.get(Calendar.YEAR) * 1000L + cal.get(Calendar.DAY_OF_YEAR);
	}
}
