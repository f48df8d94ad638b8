/*
 * Carries one call of the WinWash web service as a serializable bean. A client sets the operation
 * in method and fills only those fields that this operation takes, and the server reads them back
 * through the getters. No field is checked or required. A field the operation does not use keeps
 * its default: 0 for the int fields and null for the String fields. The receiver therefore cannot
 * tell an unset number from a real 0.
 */
package obvatia.ws;

import java.io.Serializable;

/**
 * One call of the WinWash web service, sent by a client to the application server: the
 * operation and the values that operation takes.
 */
public class WinWashRequest implements Serializable {

	/**
	 * Java serialization compares this value on both sides, so changing it makes requests
	 * serialized with the old value fail to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/** the operations of the WinWash web service */
	public enum Method {
		/**
		 * Java serializes an enum constant by its name, so renaming a constant breaks requests
		 * from a build that still uses the old name, while reordering the constants does not.
		 */
		callOffCleanBatch, getBatchFromCart, getBatchesOfHCTable, getBatchesOfRoute, getLastBatch,
		getResultOfLastMethodCall, getWeight, getWeightInt, logoff, logon, startBatch, startBatchInCart,
		storeArticleInformationHighCare, storeBarCode, wspActive
	}

	/**
	 * Null until set; nothing in this class rejects a request that names no operation.
	 */
	private Method method;
	private int tableNumber;
	private int teamNumber;
	private int liftNumber;
	private int cartNumber;
	private int batchID;
	private int washProgramme;
	private String route;
	private int barCode;
	private String workLocation;
	private int customerNumber;
	private int boxNumber;
	private String sorting;
	private String itemName;
	private String articleNumberAndSize;

	public Method getMethod() {
		return method;
	}

	public void setMethod(Method method) {
		this.method = method;
	}

	public int getTableNumber() {
		return tableNumber;
	}

	public void setTableNumber(int tableNumber) {
		this.tableNumber = tableNumber;
	}

	public int getTeamNumber() {
		return teamNumber;
	}

	public void setTeamNumber(int teamNumber) {
		this.teamNumber = teamNumber;
	}

	public int getLiftNumber() {
		return liftNumber;
	}

	public void setLiftNumber(int liftNumber) {
		this.liftNumber = liftNumber;
	}

	public int getCartNumber() {
		return cartNumber;
	}

	public void setCartNumber(int cartNumber) {
		this.cartNumber = cartNumber;
	}

	public int getBatchID() {
		return batchID;
	}

	public void setBatchID(int batchID) {
		this.batchID = batchID;
	}

	public int getWashProgramme() {
		return washProgramme;
	}

	public void setWashProgramme(int washProgramme) {
		this.washProgramme = washProgramme;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public int getBarCode() {
		return barCode;
	}

	public void setBarCode(int barCode) {
		this.barCode = barCode;
	}

	public String getWorkLocation() {
		return workLocation;
	}

	public void setWorkLocation(String workLocation) {
		this.workLocation = workLocation;
	}

	public int getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(int customerNumber) {
		this.customerNumber = customerNumber;
	}

	public int getBoxNumber() {
		return boxNumber;
	}

	public void setBoxNumber(int boxNumber) {
		this.boxNumber = boxNumber;
	}

	public String getSorting() {
		return sorting;
	}

	public void setSorting(String sorting) {
		this.sorting = sorting;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getArticleNumberAndSize() {
		return articleNumberAndSize;
	}

	public void setArticleNumberAndSize(String articleNumberAndSize) {
		this.articleNumberAndSize = articleNumberAndSize;
	}
}
