package obvatia.dal.session;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the update scripts Script_MM.mm.uu.nn.sql by their version and number, so that
 * Script_05.02.00.10.sql comes after Script_05.02.00.09.sql.
 */
public class FileComparator implements Comparator<File> {

	public int compare(File left, File right) {
		int c = Long.compare(DBToolUtils.convertScriptNameToNumber(left.getName()),
				DBToolUtils.convertScriptNameToNumber(right.getName()));
		return c != 0 ? c : left.getName().compareToIgnoreCase(right.getName());
	}
}
