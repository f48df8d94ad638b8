package obvatia.models.product;

import java.io.Serializable;

/**
 * One choice of the put-up type combo: its code and the text shown for it. Two choices with the same
 * code are equal, so a choice built from a stored code selects the matching combo entry.
 */
public class PutUpSelection implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int code;
	private final String description;

	public PutUpSelection(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof PutUpSelection && (((PutUpSelection) obj).code == code);
	}

	@Override
	public int hashCode() {
		return code;
	}

	@Override
	public String toString() {
		return description;
	}
}
