/*
 * A serializable holder of an ID, a number, a name and a list kept in prds.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;
import java.util.ArrayList;

public class CP implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A raw ArrayList with no element type. The three-argument constructor leaves it null until
	 * setPrds is called.
	 */
	private ArrayList prds;
	private long cpID;
	private String cpName;
	private long cpNr;

	public CP() {
	}

	public CP(long cpID, long cpNr, String cpName) {
		this.cpID = cpID;
		this.cpNr = cpNr;
		this.cpName = cpName;
	}

	public ArrayList getPrds() {
		return prds;
	}

	public void setPrds(ArrayList prds) {
		this.prds = prds;
	}

	public long getcpID() {
		return cpID;
	}

	public void setcpID(long cpID) {
		this.cpID = cpID;
	}

	public String getcpName() {
		return cpName;
	}

	public void setcpName(String cpName) {
		this.cpName = cpName;
	}

	public long getcpNr() {
		return cpNr;
	}

	public void setcpNr(long cpNr) {
		this.cpNr = cpNr;
	}
}
