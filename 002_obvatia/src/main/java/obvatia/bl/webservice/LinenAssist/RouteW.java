package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Route W of the LinenAssist domain, as its callers use it.
 */
public class RouteW implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList depts;

	public RouteW() {
	}

	public void setDepts(ArrayList depts) {
		this.depts = depts;
	}
}
