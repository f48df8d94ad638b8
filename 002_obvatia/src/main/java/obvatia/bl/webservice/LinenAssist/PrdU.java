/*
 * Bean with six short-named fields, where a, h and x have getters only, while i, o and q also have
 * setters.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;

public class PrdU implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * No setter, so it stays 0 unless deserialization fills it.
	 */
	private int a;
	private String h;
	private long i;
	private String o;
	private String q;
	private String x;

	public PrdU() {
	}

	public int getA() {
		return a;
	}

	public String getH() {
		return h;
	}

	public long getI() {
		return i;
	}

	public void setI(long i) {
		this.i = i;
	}

	public String getO() {
		return o;
	}

	public void setO(String o) {
		this.o = o;
	}

	public String getQ() {
		return q;
	}

	public void setQ(String q) {
		this.q = q;
	}

	public String getX() {
		return x;
	}
}
