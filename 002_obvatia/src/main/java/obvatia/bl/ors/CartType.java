/*
 * Describes a kind of cart as a persistent description record: a code, a factory description, an
 * integer category and a maximum volume, all set and read without checks.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObjectDesc;

public class CartType extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private int category;
	private String code;
	private String factoryDescription;
	/**
	 * A whole number, unlike the double volume of loaded packs that CartInfo reports.
	 */
	private int maxVolume;

	public CartType() {
	}

	public CartType(long id) {
		super(id);
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}

	public int getMaxVolume() {
		return maxVolume;
	}

	public void setMaxVolume(int maxVolume) {
		this.maxVolume = maxVolume;
	}
}
