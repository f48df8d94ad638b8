/*
 * Describes one kind of route transaction: a description object, a factory description, two
 * approval flags and the list of reason-code links for the type.
 */
package obvatia.bl.billing;

import java.util.ArrayList;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;

public class RouteTransactionType extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	/**
	 * No method here assigns allowManualApproval_YN, so an instance built only through this class
	 * reads false; approveManually_YN also starts false.
	 */
	private boolean allowManualApproval_YN;
	private boolean approveManually_YN;
	private DescriptionObject description;
	private String factoryDescription;
	/**
	 * A raw list held by reference and null until set; the raw type lets any object in, so
	 * elements come out as Object and must be cast.
	 */
	private ArrayList routeTransTypeReasonCodes;

	public RouteTransactionType() {
	}

	public RouteTransactionType(long id) {
		super(id);
	}

	public boolean isAllowManualApproval_YN() {
		return allowManualApproval_YN;
	}

	public boolean isApproveManually_YN() {
		return approveManually_YN;
	}

	public void setApproveManually_YN(boolean approveManually_YN) {
		this.approveManually_YN = approveManually_YN;
	}

	public DescriptionObject getDescription() {
		return description;
	}

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public ArrayList getRouteTransTypeReasonCodes() {
		return routeTransTypeReasonCodes;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}

	public void setRouteTransTypeReasonCodes(ArrayList routeTransTypeReasonCodes) {
		this.routeTransTypeReasonCodes = routeTransTypeReasonCodes;
	}
}
