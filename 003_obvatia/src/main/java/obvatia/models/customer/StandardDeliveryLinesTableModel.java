/*
 * Shows standard delivery lines from a StandardDeliveryHistoryTableModel instance as a 68-column
 * view. Each view column is translated through columnMap and each view row through the inherited
 * rowMap. isFromSwitch sets the argument passed to getInstance, so a subclass can change which
 * instance is wrapped. The view can hide lines not active today, shows some column groups only
 * when license or feature flags are set, and colors each row by its active period and stops. The
 * colors are resolved from integer settings once, in the constructor.
 */
package obvatia.models.customer;

import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSTableMap;
import obvatia.swing.table.IABSColoredRowTableModel;
import obvatia.swing.table.IABSDynTableModel;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Color;
import java.sql.Date;
import java.util.Iterator;

public class StandardDeliveryLinesTableModel extends ABSTableMap implements IABSDynTableModel ,IABSColoredRowTableModel {

	public static final int PRODUCT_CODE		 = 0;
	public static final int PRODUCT_DESC  		 = 1;
	public static final int SIZE_CODE   	     = 2;
	public static final int SIZE_DESC  	     	 = 3;
	public static final int FM_CODE    	     	 = 4;
	public static final int FM_DESC     	     = 5;
	public static final int DEL_SCHEME_CODE      = 6;
	public static final int DEL_SCHEME_DESC      = 7;
	public static final int START_DATE     		 = 8;
	public static final int END_DATE     	     = 9;
	public static final int TS_START_YEAR        = 10;
	public static final int TS_END_YEAR          = 11;
	public static final int LOCATION    	     = 12;

	/**
	 * Starts seven consecutive day columns, 13 to 19, which is why SYSUSER follows at 20.
	 */
	public static final int DELIVERY_DAY_START   = 13;
	public static final int SYSUSER				 = 20;
	public static final int TIMESTAMP			 = 21;
	public static final int HOLIDAY_USAGE      	 = 22;
	public static final int SEASON_CODE			 = 23;
	public static final int FIX_RENT_QTY		 = 24;
	public static final int SEASON_TYPE_CODE	 = 25;
	public static final int TS_START_WEEK	     = 26;
	public static final int TS_END_WEEK			 = 27;
	public static final int TS_START_YEAR_WEEK	 = 28;
	public static final int TS_END_YEAR_WEEK	 = 29;
	public static final int TS_RENT_YEAR_WEEK	 = 30;
	public static final int TS_RENT_WEEK		 = 31;
	public static final int QTY_FREE_OF_CHARGE	 = 32;
	public static final int FREE_FREQUENCY		 = 33;
	public static final int TS_START_DATE		 = 34;
	public static final int TS_END_DATE			 = 35;
	public static final int TS_RENT_FOR_DATE	 = 36;

	public static final int WEBUSER				 = 37;
	public static final int RENT_PRICE			 = 38;
	public static final int WASH_PRICE			 = 39;
	public static final int SALES_PRICE			 = 40;
	public static final int WASH_COG_PRICE		 = 41;

	/**
	 * Starts seven consecutive route-day columns, 42 to 48, ahead of NO_SHIFTS at 49.
	 */
	public static final int ROUTE_DAY_START      = 42;
	
	public static final int NO_SHIFTS			   = 49;
	public static final int TOTAL_NO_SHIFTS			   = 50;
	
	public static final int NEXT_DEL_DATE=51;
	public static final int NEXT_DEL_WEEK=52;
	public static final int NEXT_DEL_DAYOFWEEK=53;

	public static final int DEL_SCHEME_FREQ = 54;

	public static final int CUSTOM_DESCRIPTION=55;
	
	public static final int RENEWAL_START_DATE = 56;
	public static final int RENEWAL_END_DATE = 57;
	public static final int RENEWAL = 58;
	public static final int RENEWAL_DONE = 59;
	
	public static final int MULTIPLE_TEMP_STOPS = 60;
	
	public static final int PLPC_SIZE_CODE = 61;
	
	public static final int DEL_QTY_PREV_YEAR 	= 62;
	public static final int PREV_YEAR 			= 63;
	public static final int PLANNED_DEL_QTY_CURRENT_YEAR = 64;
	
	public static final int PHASE_IN_PRODUCT_CODE = 65;
	public static final int PRODUCT_CONVERSION_STARTDATE = 66;
	public static final int PHASE_OUT_PRODUCT_CODE = 67;
	
	/**
	 * Size of columnMap; it must stay one above the highest column constant, 67.
	 */
	public static final int TOTAL_NUMBER_OF_COLUMNS = 68;

	private boolean onlyShowActive = false;
	private boolean includeTempStopAndSeason = false;

	private Color colorNotYetActive;
	private Color colorActive;
	private Color colorEnded;
	private Color colorAnnualStop;
	private Color colorTempStop;

	/**
	 * Called from the constructor, so an override runs before the subclass's own field
	 * initializers and must not rely on them.
	 */
	protected boolean isFromSwitch() {
		return false;
	}
	
	public StandardDeliveryLinesTableModel() {
		this.setModel(StandardDeliveryHistoryTableModel.getInstance(isFromSwitch()));

		// Each of the 68 view columns is assigned below; an index left unassigned would silently
		// read model column 0.
		columnMap = new int[TOTAL_NUMBER_OF_COLUMNS];

		columnMap[PRODUCT_CODE]     	   = 0;
		columnMap[PRODUCT_DESC]     	   = 1;
		columnMap[SIZE_CODE]      		   = 2;
		columnMap[SIZE_DESC]      		   = 3;
		columnMap[FM_CODE]      		   = 4;
		columnMap[FM_DESC]      		   = 5;
		columnMap[LOCATION]      		   = 15;

		columnMap[START_DATE]      		   = 11;
		columnMap[END_DATE]      		   = 12;

		columnMap[TS_START_YEAR]      	   = 13;
		columnMap[TS_END_YEAR]      	   = 14;
		columnMap[TS_START_WEEK]      	   = 39;
		columnMap[TS_END_WEEK]      	   = 40;
		columnMap[TS_START_YEAR_WEEK]      = 41;
		columnMap[TS_END_YEAR_WEEK]      	   = 42;
		columnMap[TS_RENT_YEAR_WEEK]      	   = 43;
		columnMap[TS_RENT_WEEK]      	   = 44;
		columnMap[TS_START_DATE]      	   = 48;
		columnMap[TS_END_DATE]      	   = 49;
		columnMap[TS_RENT_FOR_DATE]      	   = 50;

		columnMap[WEBUSER]      	       = 51;

		// The prices read model columns 152 to 155; the route days continue at 156 to 162 and the
		// shift counts at 163 and 164.
		columnMap[RENT_PRICE]      		   = 152;
		columnMap[WASH_PRICE]      		   = 153;
		columnMap[SALES_PRICE]      	   = 154;
		columnMap[WASH_COG_PRICE]      	   = 155;

		columnMap[QTY_FREE_OF_CHARGE]      = 46;
		columnMap[FREE_FREQUENCY]      	   = 47;

		columnMap[DEL_SCHEME_CODE]      		   = 9;
		columnMap[DEL_SCHEME_DESC]      		   = 10;

		//Make columnMap for starting dates
		for(int i = 0; i < 7; i++) {
			// View columns 13..19 read model columns 20..26, e.g. DELIVERY_DAY_START+2 (15) reads
			// model column 22.
			columnMap[DELIVERY_DAY_START+i]            = 20+i;
		}

		for(int i = 0; i < 7; i++) {
			// View columns 42..48 read model columns 156..162.
			columnMap[ROUTE_DAY_START+i]            = 156+i;
		}

		columnMap[SYSUSER] = 16;
		columnMap[TIMESTAMP] = 17;
		columnMap[HOLIDAY_USAGE] = 7;
		columnMap[SEASON_CODE] = 19;
		columnMap[FIX_RENT_QTY] = 35;
		columnMap[SEASON_TYPE_CODE] = 38;

		columnMap[NO_SHIFTS] = 163;
		columnMap[TOTAL_NO_SHIFTS] = 164;
		
		columnMap[NEXT_DEL_DATE] = 165;
		columnMap[NEXT_DEL_WEEK] = 166;
		columnMap[NEXT_DEL_DAYOFWEEK] = 167;
		columnMap[DEL_SCHEME_FREQ] = 168;
		
		columnMap[CUSTOM_DESCRIPTION] = 169;
		
		columnMap[RENEWAL_START_DATE] = 170;
		columnMap[RENEWAL_END_DATE] =	171;
		columnMap[RENEWAL] = 172;
		columnMap[RENEWAL_DONE] = 173;
		
		columnMap[MULTIPLE_TEMP_STOPS] = 174;
		
		columnMap[PLPC_SIZE_CODE] = 175;	
		
		columnMap[DEL_QTY_PREV_YEAR] = 176;
		columnMap[PREV_YEAR] = 177;
		columnMap[PLANNED_DEL_QTY_CURRENT_YEAR] = 178;
		
		columnMap[PHASE_IN_PRODUCT_CODE] = 53;
		columnMap[PRODUCT_CONVERSION_STARTDATE] = 54;
		columnMap[PHASE_OUT_PRODUCT_CODE] = 55;
		
		// Each color has its own try block, so a failed setting lookup leaves only that color
		// null, and rows in that state get a null foreground color.
		try {
			colorActive = getColorFromSetting(ProxyAppServer.getInstance().getIntegerSettingValue("COLOR_ACTIVE"));
		}catch(Exception e) {
			ExceptionHandler.handle(e);
		}
		try {
			colorEnded = getColorFromSetting(ProxyAppServer.getInstance().getIntegerSettingValue("COLOR_ENDED"));
		}catch(Exception e) {
			ExceptionHandler.handle(e);
		}
		try {
			colorNotYetActive = getColorFromSetting(ProxyAppServer.getInstance().getIntegerSettingValue("COLOR_NOTYETACTIVE"));
		}catch(Exception e) {
			ExceptionHandler.handle(e);
		}
		try {
			colorTempStop = getColorFromSetting(ProxyAppServer.getInstance().getIntegerSettingValue("COLOR_TEMPSTOP"));
		}catch(Exception e) {
			ExceptionHandler.handle(e);
		}
		try {
			colorAnnualStop = getColorFromSetting(ProxyAppServer.getInstance().getIntegerSettingValue("COLOR_ANNUALSTOP"));
		}catch(Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * The range checks use the constant values, so the range 38 to 55 (RENT_PRICE to
	 * CUSTOM_DESCRIPTION) also gates the route-day, shift, next-delivery and frequency columns on
	 * hasBDELicense. Columns 56 to 59 follow isAllowDuplicateCPL, 60 follows
	 * isMultipleTempDelStopsCPL, and 62 to 64 follow hasWebPlannedData. Columns 61 and 65 to 67
	 * are always shown.
	 */
	public boolean isColumnSuposeToShow(int columnIndex) {
		
		if(columnIndex >= RENT_PRICE && columnIndex <= CUSTOM_DESCRIPTION) {
			return StandardDeliveryHistoryTableModel.getInstance().hasBDELicense();
		}else
		if(columnIndex >= RENEWAL_START_DATE && columnIndex <= RENEWAL_DONE) {
			return StandardDeliveryHistoryTableModel.isAllowDuplicateCPL;
		}else if(columnIndex == MULTIPLE_TEMP_STOPS) {
			return StandardDeliveryHistoryTableModel.isMultipleTempDelStopsCPL;
		}else if(columnIndex >= DEL_QTY_PREV_YEAR && columnIndex <= PLANNED_DEL_QTY_CURRENT_YEAR) {
			return StandardDeliveryHistoryTableModel.getInstance().hasWebPlannedData();
		}else
			return true;
		
	}
	
	/**
	 * Settings 0 to 4 select fixed colors; any other value, negative ones included, gives black.
	 */
	public Color getColorFromSetting(int setting)
	{
		//(black,red,purple,blue,green)

		switch(setting){
			case 0:
				return Color.black;
			case 1:
				return ABSStyleProperties.NEW_RED_COLOR;
			case 2:
				return new Color(153,51,102);
			case 3:
				return Color.blue;
			case 4:
				return ABSStyleProperties.NEW_GREEN_COLOR.darker();
			default:
				return Color.black;
		}

	}


	public void setOnlyShowActive(boolean onlyShowActive, boolean includeTempStopAndSeason) {
		// Returns early only when both flags are unchanged; a change to either one rebuilds the
		// row map and notifies listeners.
		if (this.onlyShowActive == onlyShowActive && this.includeTempStopAndSeason == includeTempStopAndSeason)
			return;

		this.onlyShowActive = onlyShowActive;
		this.includeTempStopAndSeason = includeTempStopAndSeason;
		rebuildRowMap();
		fireTableDataChanged();
	}

	/**
	 * With onlyShowActive off every line is kept. Otherwise a line needs a
	 * getProductListPerCustomerID other than -1 and today within its active and inactive dates,
	 * both inclusive.
	 */
	protected boolean isObjectValidForThisModel(Object obj, int rowIndex) {
		StandardDeliveryLine sdh = (StandardDeliveryLine)obj;

		Date currentDate = new Date(System.currentTimeMillis());

		if( onlyShowActive == false )	return true;

		if(sdh.getProductListPerCustomerID() != -1 && ABSUtil.compareSQLDates(sdh.getDateActive(),currentDate)<=0 &&
			ABSUtil.compareSQLDates(sdh.getDateInactive(), currentDate)>=0 )
		{
			// While includeTempStopAndSeason is false, any week, year-week or date stop covering
			// today drops the line. While it is true, these checks and the season check are all
			// bypassed, so every in-range line passes.
			if(sdh.hasWeekStop(currentDate) && includeTempStopAndSeason == false) {
				return false;
			}

			if(sdh.hasYearWeekStop(currentDate) && includeTempStopAndSeason == false) {
				return false;
			}
			if(sdh.hasDateStop(currentDate) && includeTempStopAndSeason == false) {
				return false;
			}
			// A line without a season is kept; otherwise the current week number must be one its
			// season contains.
			if(sdh.getSeason() == null) {
				return true;
			}

			if(sdh.getSeason().containsWeek(ABSUtil.getWeekNumber(currentDate)) || includeTempStopAndSeason) {
				return true;
			}
			return false;
		}else {
			return false;
		}
	}

	/**
	 * Maps the view row through rowMap and the view column through columnMap, then asks the
	 * wrapped model for that cell's class. The wrapped model must implement IABSDynTableModel, or
	 * the cast fails.
	 */
	public Class getCellClass(int row,int col) {
		int originalRow = ((Integer)rowMap.get(row)).intValue();
		IABSDynTableModel dynTableModel = (IABSDynTableModel)model;
		return dynTableModel.getCellClass(originalRow, columnMap[col]);
	}

	/**
	 * The color assignments below overwrite each other, so the last rule that matches wins. An
	 * ended line overrides the start-date color, and for a line running past today an annual stop
	 * overrides a temporary stop. A negative row or a missing object returns null.
	 */
	public Color getForegroundColorForRow(int modelRow) {
		if (modelRow < 0) return null;

		Object obj = getObjectAt(modelRow);
		if (obj == null) return null;

		StandardDeliveryLine sdl = (StandardDeliveryLine) obj;
		Date dateActive   = sdl.getDateActive();
		Date dateInactive = sdl.getDateInactive();
		Date now = new Date(System.currentTimeMillis());

		Color color = Color.black;

		if (ABSUtil.compareSQLDates(dateActive, now) <= 0) {
			color = colorActive;
		}

		if (ABSUtil.compareSQLDates(dateActive, now) > 0) {
			color = colorNotYetActive;
		}

		if (ABSUtil.compareSQLDates(dateInactive, now) < 0) {
			color = colorEnded;
		}

		// Stops are considered only when the line has started and ends strictly after today, so a
		// line whose inactive date is today keeps the active color.
		if (ABSUtil.compareSQLDates(dateActive, now) <= 0 && ABSUtil.compareSQLDates(dateInactive, now) > 0 ) {
			//has temp stops
			int presentWeek = ABSUtil.getWeekNumber(now);
			int presentYear = ABSUtil.getYearNumber(now);
			Iterator it = null;
			TemporaryDeliveryStop tds ;

			boolean hasTempStop = false;
			if (sdl.getTemporaryDeliveryStops() != null) {
				it = sdl.getTemporaryDeliveryStops().iterator();

				while(it.hasNext() && hasTempStop == false) {
					tds = (TemporaryDeliveryStop)it.next();
					// Matches when today's year and week lie between the stop's start and end
					// year-weeks inclusive, e.g. Y-1 week 50 to Y week 3 covers Y week 2.
					// Separately, a stop with a start date matches when today lies between its
					// start and end dates inclusive. The loop stops at the first match.
					hasTempStop = ((tds.getTemporaryStopStartYear() < presentYear || (tds.getTemporaryStopStartYear() == presentYear && tds.getTemporaryStopStartYearWeek() <=  presentWeek)) &&
								  ( tds.getTemporaryStopEndYear() > presentYear||  (tds.getTemporaryStopEndYear() == presentYear && tds.getTemporaryStopEndYearWeek() >=  presentWeek))
								  || (tds.getStartDate() != null && (ABSUtil.compareSQLDates(tds.getStartDate(), now) <= 0 && ABSUtil.compareSQLDates(tds.getEndDate(), now)>=0)))  ;
				}
			}

			if(hasTempStop) {
				color = colorTempStop;
			}


			boolean hasAnnualStop = false;
			if (sdl.getTemporaryDeliveryStops() != null) {
				it = sdl.getTemporaryDeliveryStops().iterator();

				while(it.hasNext() && hasAnnualStop == false) {

					tds = (TemporaryDeliveryStop)it.next();
					// These are start and end weeks with no year, and the range wraps when start
					// exceeds end. For example, 50 to 2 matches weeks 50 and up plus weeks 1 and 2
					// but not week 10, while 10 to 20 matches only weeks 10 through 20.
					hasAnnualStop = (tds.getTemporaryStopStartWeek() > tds.getTemporaryStopEndWeek() && (tds.getTemporaryStopStartWeek() <= presentWeek || tds.getTemporaryStopEndWeek()>= presentWeek)
		        				        || (tds.getTemporaryStopStartWeek() <= tds.getTemporaryStopEndWeek() && tds.getTemporaryStopStartWeek() <= presentWeek && tds.getTemporaryStopEndWeek()>= presentWeek ));
				}
			}

			if(hasAnnualStop) {
				color = colorAnnualStop;
			}

		}

		return color;
	}

}
