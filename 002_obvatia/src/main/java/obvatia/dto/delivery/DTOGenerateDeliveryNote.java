/*
 * Carries two raw lists, departments and distribution points, from the setters to the getters. The
 * element type isn't declared, so readers must cast. Both lists stay null until set, and the
 * setters keep the passed lists without copying them.
 */
package obvatia.dto.delivery;

import java.io.Serializable;
import java.util.ArrayList;

public class DTOGenerateDeliveryNote implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList departments;
	private ArrayList distributionPoints;

	public DTOGenerateDeliveryNote() {
	}

	public ArrayList getDepartments() {
		return departments;
	}

	public ArrayList getDistributionPoints() {
		return distributionPoints;
	}

	public void setDepartments(ArrayList departments) {
		this.departments = departments;
	}

	public void setDistributionPoints(ArrayList distributionPoints) {
		this.distributionPoints = distributionPoints;
	}
}
