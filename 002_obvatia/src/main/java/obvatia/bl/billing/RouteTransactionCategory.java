/*
 * Groups route transaction types in one category, along with a factory description and a show-tab
 * flag that starts false.
 */
package obvatia.bl.billing;

import java.util.ArrayList;

import obvatia.bl.PersistentObjectDesc;

public class RouteTransactionCategory extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String factoryDescription;
	/**
	 * A raw list shared with the caller; it is null until setRouteTransactionTypes is called.
	 */
	private ArrayList routeTransactionTypes;
	private boolean showTab_YN;

	public RouteTransactionCategory() {
	}

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}

	public ArrayList getRouteTransactionTypes() {
		return routeTransactionTypes;
	}

	public boolean isShowTab_YN() {
		return showTab_YN;
	}

	public void setShowTab_YN(boolean showTab_YN) {
		this.showTab_YN = showTab_YN;
	}

	public void setRouteTransactionTypes(ArrayList routeTransactionTypes) {
		this.routeTransactionTypes = routeTransactionTypes;
	}
}
