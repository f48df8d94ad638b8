/*
 * Pairs a value of any type with an int data type code; nothing here checks that the two agree or
 * that the value is serializable.
 */
package obvatia.bl.applicationaccess;

import java.io.Serializable;

public class FlexObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int datatype;
	private Object value;

	public FlexObject() {
	}

	public int getDatatype() {
		return datatype;
	}

	public void setDatatype(int datatype) {
		this.datatype = datatype;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
