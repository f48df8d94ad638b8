package obvatia.bl;

import java.sql.Timestamp;

/**
 * An object with a code and a description in one language.
 */
public interface IPOCodeDescription {

	String getCode();

	void setCode(String code);

	String getDescription();

	void setDescription(String description);

	long getSystemUserID();

	Timestamp getTimestamp();
}
