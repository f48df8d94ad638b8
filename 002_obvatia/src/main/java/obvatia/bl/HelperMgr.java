package obvatia.bl;

import obvatia.exceptions.ServerArchipelException;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Service;

/**
 * Manager of the generic helper functions of the server (defaults of tables, texts of database
 * constraints).
 */
@Service
public class HelperMgr extends GenericManager {

	/** the constraint of an Oracle message, for example "(ABS.FK_CUSTOMER_PLANT)" */
	private static final Pattern CONSTRAINT = Pattern.compile("\\(([^().\\s]+\\.)?([^().\\s]+)\\)");

	private HelperService helperService;

	/** @return the ID of the row of the table marked as default (DEFAULT + table = 'Y') */
	public long getDefaultForTable(String table, Locale locale) throws ServerArchipelException {
		return helperService.getDefaultForTable(table, locale);
	}

	/**
	 * @return the name of the constraint that a database error message names, preceded by a
	 *         space, or "" when the message names none
	 */
	public String getConstraintDescriptionOracle(String message, int sqlErrorCode, Locale locale) {
		if (message == null)
			return "";
		Matcher matcher = CONSTRAINT.matcher(message);
		return matcher.find() ? " " + matcher.group(2) : "";
	}
}
