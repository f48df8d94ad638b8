package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;

/**
 * Prd of the LinenAssist domain, as its callers use it.
 */
public class Prd implements Serializable {

	private static final long serialVersionUID = 1L;

	private String d;
	private String f;
	private Double n;
	private Object o;
	private String s;

	public Prd() {
	}

	public void setD(String d) {
		this.d = d;
	}

	public void setF(String f) {
		this.f = f;
	}

	public void setN(Double n) {
		this.n = n;
	}

	public Object getO() {
		return o;
	}

	public void setO(Object o) {
		this.o = o;
	}

	public void setS(String s) {
		this.s = s;
	}
}
