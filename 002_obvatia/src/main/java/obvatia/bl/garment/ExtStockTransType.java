/*
 * A described persistent record of a stock transaction type, holding a code, a key code, a factory
 * description and an active switch.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.IPOActive;

public class ExtStockTransType extends PersistentObjectDesc implements IPOActive {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to false, so a new type stays inactive until setActive(true) is called.
	 */
	private boolean active;
	private String code;
	private String factoryDescription;
	private String keycode;

	/**
	 * This is the only constructor, so every instance is created with an ID.
	 */
	public ExtStockTransType(long id) {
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

	public String getKeycode() {
		return keycode;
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

	public void setKeycode(String keycode) {
		this.keycode = keycode;
	}
}
