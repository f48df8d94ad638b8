/*
 * Mutable bean for a customer record: ID, number and name plus the strings allocYN, negStck and
 * occ and a days list, all with plain accessors.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;
import java.util.ArrayList;

public class Cust implements Serializable {

	private static final long serialVersionUID = 1L;

	private String allocYN;
	private ArrayList daysArray;
	private String negStck;
	private String occ;
	private long custID;
	private String custName;
	private long custNr;

	public Cust() {
	}

	/**
	 * Takes ID and number first, then name, occ and negStck; occ and negStck are both String, so
	 * swapping them compiles without warning. allocYN and daysArray stay null.
	 */
	public Cust(long custID, long custNr, String custName, String occ, String negStck) {
		this.custID = custID;
		this.custNr = custNr;
		this.custName = custName;
		this.occ = occ;
		this.negStck = negStck;
	}

	public String getAllocYN() {
		return allocYN;
	}

	public void setAllocYN(String allocYN) {
		this.allocYN = allocYN;
	}

	public ArrayList getDaysArray() {
		return daysArray;
	}

	public void setDaysArray(ArrayList daysArray) {
		this.daysArray = daysArray;
	}

	public String getNegStck() {
		return negStck;
	}

	public void setNegStck(String negStck) {
		this.negStck = negStck;
	}

	public String getOcc() {
		return occ;
	}

	public void setOcc(String occ) {
		this.occ = occ;
	}

	public long getcustID() {
		return custID;
	}

	public void setcustID(long custID) {
		this.custID = custID;
	}

	public String getcustName() {
		return custName;
	}

	public void setcustName(String custName) {
		this.custName = custName;
	}

	public long getcustNr() {
		return custNr;
	}

	public void setcustNr(long custNr) {
		this.custNr = custNr;
	}
}
