/*
 * Persistent loss grace scheme entity with a description inherited from its base class plus a
 * single code, which is stored and returned as given.
 */
package obvatia.bl.scan;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

public class LossGraceScheme extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private String code;

	public LossGraceScheme() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
