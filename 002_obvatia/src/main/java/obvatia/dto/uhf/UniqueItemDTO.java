/*
 * Holds an item ID code and a long timestamp; with no setters, a new instance reads null and 0.
 */
package obvatia.dto.uhf;

import java.io.Serializable;

public class UniqueItemDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String idCode;
	private long timestamp;

	public UniqueItemDTO() {
	}

	public String getIdCode() {
		return idCode;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
