/*
 * Holds a fabric's code and description and a usedForEmblem flag, which reads false until
 * setUsedForEmblem(true) is called. Each accessor reads or writes one field with no checks and no
 * derived values.
 */
package obvatia.bl.product;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

public class Fabric extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private boolean usedForEmblem;

	public Fabric() {
	}

	public Fabric(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public boolean isUsedForEmblem() {
		return usedForEmblem;
	}

	public void setUsedForEmblem(boolean usedForEmblem) {
		this.usedForEmblem = usedForEmblem;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
