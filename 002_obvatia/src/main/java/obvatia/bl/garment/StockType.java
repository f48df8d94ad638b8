/*
 * Holds a stock type: a code, a description, a factory description and an active flag; it only
 * stores and returns these values.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.IPOActive;
import obvatia.bl.IPOCodeMLDescription;

public class StockType extends PersistentObjectDesc implements IPOActive, IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private String description;

	/**
	 * Defaults to false, so a new stock type is inactive until setActive(true) is called.
	 */
	private boolean active;
	private String code;
	private String factoryDescription;

	public StockType() {
	}

	public StockType(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public String getCode() {
		return code;
	}

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
