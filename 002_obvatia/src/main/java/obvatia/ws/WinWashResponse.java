/*
 * Carries the result of one WinWash call as a serializable bean with one field per result type:
 * int, double, String or List. The reader must know from the operation it called which getter to
 * use, because the other fields keep 0, 0.0 or null.
 */
package obvatia.ws;

import java.io.Serializable;
import java.util.List;

/**
 * The answer of one WinWash call; only the field that matches the operation's return type is set.
 */
public class WinWashResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private int intResponse;
	private double doubleResponse;
	private String strResponse;
	/**
	 * Raw List with no element type, so callers cast each element themselves.
	 */
	private List listResponse;

	public int getIntResponse() {
		return intResponse;
	}

	public void setIntResponse(int intResponse) {
		this.intResponse = intResponse;
	}

	public double getDoubleResponse() {
		return doubleResponse;
	}

	public void setDoubleResponse(double doubleResponse) {
		this.doubleResponse = doubleResponse;
	}

	public String getStrResponse() {
		return strResponse;
	}

	public void setStrResponse(String strResponse) {
		this.strResponse = strResponse;
	}

	public List getListResponse() {
		return listResponse;
	}

	public void setListResponse(List listResponse) {
		this.listResponse = listResponse;
	}
}
