/*
 * Holds a size's numeric id and its description text as a serializable value that callers fill
 * through setters.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class SizeDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String sizeDescription;

	public SizeDTO() {
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setSizeDescription(String sizeDescription) {
		this.sizeDescription = sizeDescription;
	}
}
