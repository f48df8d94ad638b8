/*
 * Mutable bean of one product entry with single-letter fields; the six-argument constructor fills
 * six of them, and n and q stay at null and 0.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;

public class Prd implements Serializable {

	private static final long serialVersionUID = 1L;

	private String c;
	private String d;
	private String f;
	private long i;
	/**
	 * Boxed Double, so getN returns null when never set, and unboxing that result into a double
	 * throws a NullPointerException.
	 */
	private Double n;
	private String o;
	/**
	 * An int that defaults to 0 and changes only through setQ.
	 */
	private int q;
	private String s;

	public Prd() {
	}

	/** id, product code, product, finishing method and size descriptions, and the ordering flag (Y/N) */
	public Prd(long i, String c, String d, String f, String s, String o) {
		this.i = i;
		this.c = c;
		this.d = d;
		this.f = f;
		this.s = s;
		this.o = o;
	}

	public String getC() {
		return c;
	}

	public void setC(String c) {
		this.c = c;
	}

	public String getD() {
		return d;
	}

	public void setD(String d) {
		this.d = d;
	}

	public String getF() {
		return f;
	}

	public void setF(String f) {
		this.f = f;
	}

	public long getI() {
		return i;
	}

	public void setI(long i) {
		this.i = i;
	}

	public Double getN() {
		return n;
	}

	public void setN(Double n) {
		this.n = n;
	}

	public String getO() {
		return o;
	}

	public void setO(String o) {
		this.o = o;
	}

	public int getQ() {
		return q;
	}

	public void setQ(int q) {
		this.q = q;
	}

	public String getS() {
		return s;
	}

	public void setS(String s) {
		this.s = s;
	}
}
