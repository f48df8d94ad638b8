package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;

/**
 * Prd U of the LinenAssist domain, as its callers use it.
 */
public class PrdU implements Serializable {

	private static final long serialVersionUID = 1L;

	private int a;
	private String h;
	private long i;
	private Object o;
	private String q;
	private Object x;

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

	public Object getO() {
		return o;
	}

	public void setO(Object o) {
		this.o = o;
	}

	public String getQ() {
		return q;
	}

	public void setQ(String q) {
		this.q = q;
	}

	public Object getX() {
		return x;
	}
}
