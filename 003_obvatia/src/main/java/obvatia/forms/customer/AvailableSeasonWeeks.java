package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.SeasonWeek;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

/**
 * Selection dialog of the weeks of a season: weeks 1 to 53 that the season does not hold yet.
 * The chosen weeks go back to the season's table and are saved with the season.
 */
public class AvailableSeasonWeeks extends JABSAvailableOptions {

	private static final int MAX_WEEK = 53;
	ABSResourceBundle res;

	public AvailableSeasonWeeks(int accessLevel, JABSTablePanel tablePanel) {
		super(accessLevel, tablePanel, false);
		res = ABSResourceBundle.getBundle("Season_Res");
		setTitleForm(res.getString("titleWeeks_in_Season"));
		setTitleAvailable(res.getString("titleAvailableWeeks"));
		setTitleSelected(res.getString("titleSelectedWeeks"));
	}

	protected IABSTableModel initTableModel() {
		return ((JSeason.SeasonWeeksTable) parentTablePanel).new SeasonWeeksTableModel();
	}

	public ArrayList getInitialCollectionAvailable() {
		ArrayList weeks = new ArrayList();
		for (int i = 1; i <= MAX_WEEK; i++) {
			SeasonWeek week = new SeasonWeek(-1);
			week.setWeekNumber(i);
			week.setDbFlag('I');
			weeks.add(week);
		}
		return weeks;
	}

	public ArrayList getCollectionSelected() {
		ArrayList selected = new ArrayList();
		for (Object o : parentTablePanel.getTableModel().getDataArray()) {
			if (((SeasonWeek) o).getDbFlag() != 'D') {
				selected.add(o);
			}
		}
		return selected;
	}

	/** weeks are told apart by their number, since new weeks have no ID yet */
	public ArrayList getCollectionAvailable() {
		ArrayList available = new ArrayList();
		for (Object o : initialCollectionAvailable) {
			boolean chosen = false;
			for (Object s : model1.getDataArray()) {
				chosen |= ((SeasonWeek) s).getWeekNumber() == ((SeasonWeek) o).getWeekNumber();
			}
			if (!chosen) {
				available.add(o);
			}
		}
		return available;
	}

	public PersistentObject selectedObject2TableObject(PersistentObject po) {
		return po;
	}

	public void fillHeaderPanelControls() {
	}
}
