package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

/**
 * The frequencies a plant process can run at, as PlantProcess defines them: the fixed intervals
 * 1 to 10 (every minute up to every 12 hours), daily and weekly.
 */
public class FrequencyComboModel extends ABSRBBtnGroupModel {

	private static final String[] INTERVAL_KEYS = { "txtEvery_minute", "txtEvery_5_minutes", "txtEvery_10_minutes",
			"txtEvery_15_minutes", "txtEvery_30_minutes", "txtEvery_hour", "txtEvery_2_hours", "txtEvery_4_hours",
			"txtEvery_6_hours", "txtEvery_12_hours" };

	public FrequencyComboModel() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("PlantProcess_Res");
		optionValues = new int[INTERVAL_KEYS.length + 2];
		optionText = new String[INTERVAL_KEYS.length + 2];
		for (int i = 0; i < INTERVAL_KEYS.length; i++) {
			optionValues[i] = i + 1;
			optionText[i] = res.getString(INTERVAL_KEYS[i]);
		}
		optionValues[INTERVAL_KEYS.length] = PlantProcess.FREQUENCY_DAILY;
		optionText[INTERVAL_KEYS.length] = res.getString("txtDaily");
		optionValues[INTERVAL_KEYS.length + 1] = PlantProcess.FREQUENCY_WEEKLY;
		optionText[INTERVAL_KEYS.length + 1] = res.getString("txtWeekly");
	}

	/**
	 * @return the frequency values in the order the options are shown
	 */
	public int[] getOptionValues() {
		return optionValues;
	}
}
