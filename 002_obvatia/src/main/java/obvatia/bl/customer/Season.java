/*
 * Persistent season record, a child object that groups SeasonWeek entries under a code and a
 * SeasonType. StandardDeliveryLine asks it through containsWeek whether a week lies in the season.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class Season extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private ArrayList<SeasonWeek> allWeeks;
	private String code;
	private char dbFlag = ' ';
	private SeasonType seasonType;

	public Season() {
	}

	public Season(long id) {
		super(id);
	}

	public ArrayList<SeasonWeek> getAllWeeks() {
		return allWeeks;
	}

	public void setAllWeeks(ArrayList<SeasonWeek> allWeeks) {
		this.allWeeks = allWeeks;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public SeasonType getSeasonType() {
		return seasonType;
	}

	public void setSeasonType(SeasonType seasonType) {
		this.seasonType = seasonType;
	}

	/**
	 * Scans the weeks one by one and compares week numbers; a null or empty list gives false.
	 * Holding weeks 10 to 12, week 11 gives true and week 13 gives false.
	 */
	public boolean containsWeek(int week) {
		if (allWeeks == null)
			return false;
		for (SeasonWeek seasonWeek : allWeeks) {
			if (seasonWeek.getWeekNumber() == week)
				return true;
		}
		return false;
	}
}
