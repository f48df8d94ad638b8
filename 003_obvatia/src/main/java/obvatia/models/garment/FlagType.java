package obvatia.models.garment;

import java.io.Serializable;

/**
 * A flag type as the flag type combo lists it: its number and its name. Two flag types with the
 * same number and name are equal, so a newly built one selects the matching combo item.
 */
public class FlagType implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long id;
	private final String typeOfFlag;

	public FlagType(long id, String typeOfFlag) {
		this.id = id;
		this.typeOfFlag = typeOfFlag;
	}

	public long getID() {
		return id;
	}

	public String getTypeOfFlag() {
		return typeOfFlag;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FlagType)) {
			return false;
		}
		FlagType other = (FlagType) obj;
		return id == other.id && (typeOfFlag == null ? other.typeOfFlag == null : typeOfFlag.equals(other.typeOfFlag));
	}

	@Override
	public int hashCode() {
		return Long.hashCode(id);
	}

	@Override
	public String toString() {
		return typeOfFlag;
	}
}
