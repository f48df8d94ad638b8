/*
 * Holds one unique id configuration: an id code format, a length, a package type and a min and max
 * range, each set through a setter.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class UniqueIdConfigurationDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private int idcodeformat;
	private int length;
	/**
	 * The range bounds are strings, so nothing here compares them or checks that min is below max.
	 */
	private String maxRange;
	private String minRange;
	private int packageType;

	public UniqueIdConfigurationDTO() {
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setIdcodeformat(int idcodeformat) {
		this.idcodeformat = idcodeformat;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setMaxRange(String maxRange) {
		this.maxRange = maxRange;
	}

	public void setMinRange(String minRange) {
		this.minRange = minRange;
	}

	public void setPackageType(int packageType) {
		this.packageType = packageType;
	}
}
