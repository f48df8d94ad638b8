package obvatia.bl.plant;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.OrderPriority.OrderType;

/**
 * Employee Function Auth of the plant domain, as its callers use it.
 */
public class EmployeeFunctionAuth extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int authorizationLevel;
	private ArrayList<EmployeeFunctionAuthDef> employeeFunctionAuthorizationsDef;
	private OrderType orderType;

	public EmployeeFunctionAuth() {
	}

	public int getAuthorizationLevel() {
		return authorizationLevel;
	}

	public void setEmployeeFunctionAuthorizationsDef(ArrayList<EmployeeFunctionAuthDef> employeeFunctionAuthorizationsDef) {
		this.employeeFunctionAuthorizationsDef = employeeFunctionAuthorizationsDef;
	}

	public OrderType getOrderType() {
		return orderType;
	}

	public void setAuthorizationLevel(int authorizationLevel) {
		this.authorizationLevel = authorizationLevel;
	}

	public void setOrderType(OrderType orderType) {
		this.orderType = orderType;
	}
}
