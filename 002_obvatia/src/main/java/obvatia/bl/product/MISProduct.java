/*
 * Adds a string code to PersistentObjectDesc; the id constructor passes the id up, and the
 * no-argument constructor sets nothing itself.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.IPOCodeMLDescription;

public class MISProduct extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private String code;

	public MISProduct() {
	}

	public MISProduct(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
