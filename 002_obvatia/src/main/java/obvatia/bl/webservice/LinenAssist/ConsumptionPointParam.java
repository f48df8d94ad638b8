/*
 * Mutable bean for one consumption point: an ID, a name, a number and a products list, each set
 * and read through matching accessors with no checks.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;
import java.util.ArrayList;

public class ConsumptionPointParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private long conspntID;
	private String conspntName;
	private long conspntNumber;
	private ArrayList products;

	public ConsumptionPointParam() {
	}

	public long getConspntID() {
		return conspntID;
	}

	public void setConspntID(long conspntID) {
		this.conspntID = conspntID;
	}

	public String getConspntName() {
		return conspntName;
	}

	public void setConspntName(String conspntName) {
		this.conspntName = conspntName;
	}

	public long getConspntNumber() {
		return conspntNumber;
	}

	public void setConspntNumber(long conspntNumber) {
		this.conspntNumber = conspntNumber;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes show up in this object; null
	 * until setProducts is called.
	 */
	public ArrayList getProducts() {
		return products;
	}

	public void setProducts(ArrayList products) {
		this.products = products;
	}
}
