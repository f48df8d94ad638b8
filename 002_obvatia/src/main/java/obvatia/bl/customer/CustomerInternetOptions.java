/*
 * Stores a customer's web portal settings, with no validation in any accessor. Flags switch portal
 * areas and ordering functions on or off. An integer sets web work order auto approval, another
 * flag sets supervisor approval, and two fields hold the wearers' shared email address and
 * password.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class CustomerInternetOptions extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * An int rather than a boolean, so it can hold more than two settings; the class gives no
	 * meaning to particular values and leaves that to its callers.
	 */
	private int autoApproveWebWorkOrder;
	private boolean countOrderFunction;
	private boolean garmentsUseFunctions;
	private boolean garmentsWebPortal;
	private boolean maintainStdDeliv;
	private boolean maintainStockLevels;
	private boolean orderGarments;
	private boolean orderLinen;
	private boolean orderSalesItems;
	private boolean stockCountWebPortal;
	private boolean wearerWebPortal;
	/**
	 * Both fields are null until set, and their setters accept null.
	 */
	private String webWearersEmailAddress;
	private String webWearersPassword;
	/**
	 * Held apart from autoApproveWebWorkOrder; the class never checks the two against each other,
	 * so any clash between them is left to callers.
	 */
	private boolean workOrderSupApprovalReq;

	public CustomerInternetOptions() {
	}

	public int getAutoApproveWebWorkOrder() {
		return autoApproveWebWorkOrder;
	}

	public void setAutoApproveWebWorkOrder(int autoApproveWebWorkOrder) {
		this.autoApproveWebWorkOrder = autoApproveWebWorkOrder;
	}

	public void setCountOrderFunction(boolean countOrderFunction) {
		this.countOrderFunction = countOrderFunction;
	}

	public boolean isGarmentsUseFunctions() {
		return garmentsUseFunctions;
	}

	public void setGarmentsUseFunctions(boolean garmentsUseFunctions) {
		this.garmentsUseFunctions = garmentsUseFunctions;
	}

	public boolean isGarmentsWebPortal() {
		return garmentsWebPortal;
	}

	public void setGarmentsWebPortal(boolean garmentsWebPortal) {
		this.garmentsWebPortal = garmentsWebPortal;
	}

	public boolean isMaintainStdDeliv() {
		return maintainStdDeliv;
	}

	public void setMaintainStdDeliv(boolean maintainStdDeliv) {
		this.maintainStdDeliv = maintainStdDeliv;
	}

	public boolean isMaintainStockLevels() {
		return maintainStockLevels;
	}

	public void setMaintainStockLevels(boolean maintainStockLevels) {
		this.maintainStockLevels = maintainStockLevels;
	}

	public boolean isOrderGarments() {
		return orderGarments;
	}

	public void setOrderGarments(boolean orderGarments) {
		this.orderGarments = orderGarments;
	}

	public void setOrderLinen(boolean orderLinen) {
		this.orderLinen = orderLinen;
	}

	public boolean isOrderSalesItems() {
		return orderSalesItems;
	}

	public void setOrderSalesItems(boolean orderSalesItems) {
		this.orderSalesItems = orderSalesItems;
	}

	public void setStockCountWebPortal(boolean stockCountWebPortal) {
		this.stockCountWebPortal = stockCountWebPortal;
	}

	public boolean isStockCountWebPortal() {
		return stockCountWebPortal;
	}

	public boolean isWearerWebPortal() {
		return wearerWebPortal;
	}

	public void setWearerWebPortal(boolean wearerWebPortal) {
		this.wearerWebPortal = wearerWebPortal;
	}

	public String getWebWearersEmailAddress() {
		return webWearersEmailAddress;
	}

	public void setWebWearersEmailAddress(String webWearersEmailAddress) {
		this.webWearersEmailAddress = webWearersEmailAddress;
	}

	/** the wearers' password of the web portal, encrypted as ABSCripto stores passwords */
	public String getWebWearersPassword() {
		return webWearersPassword;
	}

	/**
	 * Stores the value as given, so it must already be in the encrypted form its getter describes.
	 * Plain text passed here would come back unchanged from getWebWearersPassword.
	 */
	public void setWebWearersPassword(String webWearersPassword) {
		this.webWearersPassword = webWearersPassword;
	}

	public boolean isWorkOrderSupApprovalReq() {
		return workOrderSupApprovalReq;
	}

	public void setWorkOrderSupApprovalReq(boolean workOrderSupApprovalReq) {
		this.workOrderSupApprovalReq = workOrderSupApprovalReq;
	}

	public boolean isOrderLinen() {
		return orderLinen;
	}
}
