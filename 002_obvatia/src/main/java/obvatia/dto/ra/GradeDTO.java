/*
 * Holds a grade (code, description, priority and a newGarment flag) for the handheld. It has
 * setters only, and nothing checks that priorities are distinct.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class GradeDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String gradeCode;
	private String gradeDescription;
	private long id;
	private boolean newGarment;
	private int priority;

	public GradeDTO() {
	}

	public void setGradeCode(String gradeCode) {
		this.gradeCode = gradeCode;
	}

	public void setGradeDescription(String gradeDescription) {
		this.gradeDescription = gradeDescription;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setNewGarment(boolean newGarment) {
		this.newGarment = newGarment;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
