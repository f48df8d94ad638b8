/*
 * Shows standard delivery lines from the shared StandardDeliveryHistoryTableModel instance as a
 * 13-column view, where columnMap gives the model column behind each view column. Rows can be
 * limited to lines that are active today and in season. Each row gets a foreground color from its
 * active period and its stops. The five state colors are resolved from integer settings while the
 * object is being constructed.
 */
package obvatia.models.customer;

import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSTableMap;
import obvatia.swing.table.IABSColoredRowTableModel;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Color;
import java.sql.Date;
import java.util.Iterator;

public class SDLPerPLPDPTableModel extends ABSTableMap implements IABSColoredRowTableModel{

	public static final int DEP_NUMBER      	= 0;
	public static final int CONS_NUMBER     	= 1;
	public static final int SEASON_CODE			= 2;
	public static final int DEL_SCHEME_CODE		= 3;
	public static final int DEL_SCHEME_DESC		= 4;
	public static final int FIX_RENT_QTY		= 5;
	public static final int DELIVERY_DAY_START  = 6;

	private boolean onlyShowActive = false;
	private boolean fromPLPC;

	private Color colorNotYetActive;
	private Color colorActive;
	private Color colorEnded;
	private Color colorAnnualStop;
	private Color colorTempStop;

	public SDLPerPLPDPTableModel() {
		this.setModel(StandardDeliveryHistoryTableModel.getInstance());
		// initSize must run first, since initMap writes into the array it allocates.
		initSize();
		initMap();
	}

	protected void initMap() {

		columnMap[DEP_NUMBER]      	= 36;
		columnMap[CONS_NUMBER]     	= 37;
		columnMap[SEASON_CODE]      = 19;
		columnMap[DEL_SCHEME_CODE]	= 9;
		columnMap[DEL_SCHEME_DESC]	= 10;
		columnMap[FIX_RENT_QTY]		= 35;

		//Make columnMap for starting dates
		for(int i = 0; i < 7; i++) {
			// View columns 6..12 read model columns 20..26, e.g. view column 8 reads model column
			// 22.
			columnMap[6+i]            = 20+i;
		}
		// Each color has its own try block, so a failed setting lookup leaves only that color
		// null; rows in that state then get a null foreground color.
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

	protected void initSize() {
		columnMap = new int[13];
	}

	/**
	 * Any value outside 0..4, negative values included, gives black.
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


	public void setOnlyShowActive(boolean onlyShowActive) {
		// An unchanged flag causes no row-map rebuild and no table event.
		if (this.onlyShowActive == onlyShowActive)
			return;

		this.onlyShowActive = onlyShowActive;
		rebuildRowMap();
		fireTableDataChanged();
	}

	/**
	 * With the flag off every line passes. Otherwise today must fall within the active and
	 * inactive dates, both inclusive, and a line with a season passes only if the season contains
	 * the current week number.
	 */
	protected boolean isObjectValidForThisModel(Object obj, int rowIndex) {
		StandardDeliveryLine sdh = (StandardDeliveryLine)obj;

		Date currentDate = new Date(System.currentTimeMillis());
		if( onlyShowActive == false )	return true;

		if(ABSUtil.compareSQLDates(sdh.getDateActive(),currentDate)<=0 &&
			ABSUtil.compareSQLDates(sdh.getDateInactive(), currentDate)>=0 )
		{
			if(sdh.getSeason() == null) {
				return true;
			}

			if(sdh.getSeason().containsWeek(ABSUtil.getWeekNumber(currentDate))) {
				return true;
			}
			return false;
		}else {
			return false;
		}
	}

	/**
	 * The checks below overwrite color in turn, so later ones win: ended beats the start-date
	 * color, and an annual stop beats a temporary stop. Negative rows and rows without an object
	 * return null.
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

		// Stops count only when the line has started and ends strictly after today, so a line
		// whose inactive date is today keeps the active color.
		if (ABSUtil.compareSQLDates(dateActive, now) <= 0 && ABSUtil.compareSQLDates(dateInactive, now) > 0 ) {
			//has temp stops
			int presentWeek = ABSUtil.getWeekNumber(now);
			int presentYear = ABSUtil.getYearNumber(now);
			Iterator it = null;
			TemporaryDeliveryStop tds;
			boolean hasTempStop = false;
			boolean hasAnnualStop = false;

			if (sdl.getTemporaryDeliveryStops() != null) {
				it = sdl.getTemporaryDeliveryStops().iterator();

				while(it.hasNext() && hasTempStop == false) {
					tds = (TemporaryDeliveryStop)it.next();
					// Matches when today's year and week lie within the stop's start and end
					// year-weeks inclusive, e.g. Y-1 week 50 to Y week 3 covers Y week 2. It also
					// matches when a stop with a start date spans today inclusively. The loop ends
					// at the first match.
					hasTempStop = ((tds.getTemporaryStopStartYear() < presentYear || (tds.getTemporaryStopStartYear() == presentYear && tds.getTemporaryStopStartYearWeek() <=  presentWeek)) &&
								  ( tds.getTemporaryStopEndYear() > presentYear||  (tds.getTemporaryStopEndYear() == presentYear && tds.getTemporaryStopEndYearWeek() >=  presentWeek))
								  || (tds.getStartDate() != null && (ABSUtil.compareSQLDates(tds.getStartDate(), now) <= 0 && ABSUtil.compareSQLDates(tds.getEndDate(), now)>=0)))  ;
				}
			}

			if(hasTempStop) {
				color = colorTempStop;
			}

			if (sdl.getTemporaryDeliveryStops() != null) {
				it = sdl.getTemporaryDeliveryStops().iterator();

				while(it.hasNext() && hasAnnualStop == false) {

					tds = (TemporaryDeliveryStop)it.next();
					// Week ranges without a year wrap when start exceeds end: 50 to 2 matches
					// weeks 50 and up plus weeks 1 and 2 but not week 10, while 10 to 20 matches
					// weeks 10 through 20 only.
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
