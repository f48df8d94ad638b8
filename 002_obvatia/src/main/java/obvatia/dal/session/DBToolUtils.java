package obvatia.dal.session;

import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The names of the update scripts, Script_MM.mm.uu.nn.sql (major, minor, micro version and the
 * number of the script within the version), and the scripts folder.
 */
public class DBToolUtils {

	private DBToolUtils() {
	}

	/** the numbers of the name after "Script_", at most four */
	private static List<Long> numbersOf(String scriptName) {
		List<Long> numbers = new ArrayList<Long>();
		if (scriptName == null || !scriptName.toLowerCase().startsWith("script_"))
			return numbers;
		String[] parts = scriptName.substring("script_".length()).split("\\.");
		for (int i = 0; i < parts.length && numbers.size() < 4; i++) {
			if (!parts[i].matches("\\d+"))
				break;
			numbers.add(Long.valueOf(parts[i]));
		}
		return numbers;
	}

	/**
	 * @return the script's position in the order of the scripts: its four numbers, three digits
	 *         each; 0 for no name or a name that is not a script's
	 */
	public static long convertScriptNameToNumber(String scriptName) {
		List<Long> numbers = numbersOf(scriptName);
		long result = 0;
		for (int i = 0; i < 4; i++)
			result = result * 1000 + (i < numbers.size() ? numbers.get(i) : 0);
		return result;
	}

	/**
	 * @param scriptName the script
	 * @param message what the error names
	 * @return the major and minor version of the script, as "MM.mm"
	 * @throws ServerArchipelException when the name holds no version
	 */
	public static String getVersionMajorAndMinorFromScript(String scriptName, String message) throws ServerArchipelException {
		String[] parts = scriptName == null ? new String[0] : scriptName.split("_", 2);
		String[] numbers = parts.length < 2 ? new String[0] : parts[1].split("\\.");
		if (numbers.length < 3 || !numbers[0].matches("\\d+") || !numbers[1].matches("\\d+"))
			throw new ServerArchipelException("No version in the script name " + message, "");
		return numbers[0] + "." + numbers[1];
	}

	/** moves the scripts that are not to run any more into the folder of the completed scripts */
	public static void moveOldScripts(List<File> oldScripts) {
		String completedFolder = ABSFolders.getInstance().getSQLScriptsCompletedFolder();
		for (File script : oldScripts) {
			File target = new File(completedFolder + script.getName());
			if (target.exists())
				target.delete();
			if (!script.renameTo(target))
				ExceptionHandlerServer.addToLog("Script " + script.getName() + " can't be moved to 'Completed' folder. Please check access rights!");
		}
	}
}
