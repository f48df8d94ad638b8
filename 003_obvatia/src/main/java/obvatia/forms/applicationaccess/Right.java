package obvatia.forms.applicationaccess;

import java.io.Serializable;

/**
 * One access right of a field, known by its translated text; two rights with the same text are
 * the same right, so a combo box finds the row of a right built anew.
 */
public class Right implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String code;

	public Right(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Right && java.util.Objects.equals(code, ((Right) obj).code);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(code);
	}

	@Override
	public String toString() {
		return code;
	}
}
