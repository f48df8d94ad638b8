package obvatia.bl;

import obvatia.bl.customer.Language;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An object with a code and descriptions in several languages.
 */
public interface IPOCodeMLDescription {

	String getCode();

	void setCode(String code);

	/** @return the description in the given language, or null */
	DescriptionObject getDescription(Language language);

	void addDescription(DescriptionObject description);

	void setAllDescriptions(Collection<DescriptionObject> allDescriptions);

	/** @return the descriptions in the languages other than the given one */
	ArrayList<DescriptionObject> getForeignDescriptions(Language language);

	long getSystemUserID();

	Timestamp getTimestamp();
}
