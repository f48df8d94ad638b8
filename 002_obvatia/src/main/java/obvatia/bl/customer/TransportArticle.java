/*
 * A transport article with a code, a default flag, a maximum fill percentage and a volume factor.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

public class TransportArticle extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Named defaultValue because default is a reserved word in Java; isDefault and setDefault
	 * expose it.
	 */
	private boolean defaultValue;
	private String description;
	/**
	 * Stored as given; nothing limits it to 0 through 100.
	 */
	private int maxFillPercentage;
	/**
	 * A plain double, zero until set.
	 */
	private double volumeFactor;

	public TransportArticle() {
	}

	public TransportArticle(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isDefault() {
		return defaultValue;
	}

	public void setDefault(boolean defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getMaxFillPercentage() {
		return maxFillPercentage;
	}

	public void setMaxFillPercentage(int maxFillPercentage) {
		this.maxFillPercentage = maxFillPercentage;
	}

	public double getVolumeFactor() {
		return volumeFactor;
	}

	public void setVolumeFactor(double volumeFactor) {
		this.volumeFactor = volumeFactor;
	}
}
