package obvatia.bl.plant;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

/**
 * Employee Function Auth of the plant domain, as its callers use it.
 */
public class EmployeeFunctionAuth extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int authorizationLevel;
	private ArrayList<EmployeeFunctionAuthDef> employeeFunctionAuthorizationsDef;
	/** the kind of order: 1 work order, 2 purchase order, 3 packing note */
	private int orderType;

	public EmployeeFunctionAuth() {
	}

	public int getAuthorizationLevel() {
		return authorizationLevel;
	}

	public void setEmployeeFunctionAuthorizationsDef(ArrayList<EmployeeFunctionAuthDef> employeeFunctionAuthorizationsDef) {
		this.employeeFunctionAuthorizationsDef = employeeFunctionAuthorizationsDef;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setAuthorizationLevel(int authorizationLevel) {
		this.authorizationLevel = authorizationLevel;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}
}
