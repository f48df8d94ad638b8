package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Route Param of the LinenAssist domain, as its callers use it.
 */
public class RouteParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList departments;

	public RouteParam() {
	}

	public void setDepartments(ArrayList departments) {
		this.departments = departments;
	}
}
