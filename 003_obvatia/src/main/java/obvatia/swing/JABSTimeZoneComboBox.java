package obvatia.swing;

import java.util.Arrays;
import java.util.TimeZone;

import javax.swing.JComboBox;

/**
 * Combo box of the time zone IDs the Java runtime knows (e.g. "Europe/Brussels"), sorted, with an
 * empty first entry for none.
 */
public class JABSTimeZoneComboBox extends JComboBox<String> {

	public JABSTimeZoneComboBox() {
		String[] ids = TimeZone.getAvailableIDs();
		Arrays.sort(ids);
		addItem("");
		for (String id : ids) {
			addItem(id);
		}
	}
}
