package obvatia.bl.garment;

import obvatia.bl.IPOActive;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;

/**
 * Ext Stock Trans Type of the garment domain, as its callers use it.
 */
public class ExtStockTransType extends PersistentObject implements IPOActive {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private ArrayList allDescriptions;
	private String code;
	private String factoryDescription;
	private String keycode;

	public ExtStockTransType(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public ArrayList getAllDescriptions() {
		return allDescriptions;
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

	public void setAllDescriptions(ArrayList allDescriptions) {
		this.allDescriptions = allDescriptions;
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
