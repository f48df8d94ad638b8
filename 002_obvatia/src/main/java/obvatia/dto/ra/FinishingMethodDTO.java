/*
 * Holds a finishing method's id, code and description for the handheld, set through setters only.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class FinishingMethodDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String finishingMethodCode;
	private String finishingMethodDescription;
	private long id;

	public FinishingMethodDTO() {
	}

	public void setFinishingMethodCode(String finishingMethodCode) {
		this.finishingMethodCode = finishingMethodCode;
	}

	public void setFinishingMethodDescription(String finishingMethodDescription) {
		this.finishingMethodDescription = finishingMethodDescription;
	}

	public void setId(long id) {
		this.id = id;
	}
}
