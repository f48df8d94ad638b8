/*
 * Carries eleven int quantities as one serializable value: circulation, maximum,
 * marked-for-replacement, and work-order counts with and without replacement. Each of those five
 * has a matching Free count, and there is one further substitute count. Every accessor only reads
 * or writes its own field, so any totals or differences must be computed by callers.
 */
package obvatia.bl.garment;

import java.io.Serializable;

/**
 * Implements Serializable with a fixed serialVersionUID, so streams written before a compatible
 * change, such as an added field, still deserialize.
 */
public class QuantityOrderedDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every count starts at 0 and accepts any int, negative included; no setter checks a Free
	 * count against its paired count.
	 */
	private int quantityCirc;
	private int quantityCircFree;
	private int quantityMarkedForReplacement;
	private int quantityMarkedForReplacementFree;
	private int quantityMax;
	private int quantityMaxFree;
	/**
	 * The only count without a Free counterpart.
	 */
	private int quantitySubstitute;
	private int quantityWoNoReplacement;
	private int quantityWoNoReplacementFree;
	private int quantityWoReplacement;
	private int quantityWoReplacementFree;

	/**
	 * Builds an all-zero instance that callers fill field by field through the setters.
	 */
	public QuantityOrderedDTO() {
	}

	public int getQuantityCirc() {
		return quantityCirc;
	}

	public int getQuantityCircFree() {
		return quantityCircFree;
	}

	public int getQuantityMarkedForReplacement() {
		return quantityMarkedForReplacement;
	}

	public int getQuantityMarkedForReplacementFree() {
		return quantityMarkedForReplacementFree;
	}

	public int getQuantityMax() {
		return quantityMax;
	}

	public int getQuantityMaxFree() {
		return quantityMaxFree;
	}

	public int getQuantitySubstitute() {
		return quantitySubstitute;
	}

	public int getQuantityWoNoReplacement() {
		return quantityWoNoReplacement;
	}

	public int getQuantityWoNoReplacementFree() {
		return quantityWoNoReplacementFree;
	}

	public int getQuantityWoReplacement() {
		return quantityWoReplacement;
	}

	public int getQuantityWoReplacementFree() {
		return quantityWoReplacementFree;
	}

	public void setQuantityCirc(int quantityCirc) {
		this.quantityCirc = quantityCirc;
	}

	public void setQuantityCircFree(int quantityCircFree) {
		this.quantityCircFree = quantityCircFree;
	}

	public void setQuantityMarkedForReplacement(int quantityMarkedForReplacement) {
		this.quantityMarkedForReplacement = quantityMarkedForReplacement;
	}

	public void setQuantityMarkedForReplacementFree(int quantityMarkedForReplacementFree) {
		this.quantityMarkedForReplacementFree = quantityMarkedForReplacementFree;
	}

	public void setQuantityMax(int quantityMax) {
		this.quantityMax = quantityMax;
	}

	public void setQuantityMaxFree(int quantityMaxFree) {
		this.quantityMaxFree = quantityMaxFree;
	}

	public void setQuantitySubstitute(int quantitySubstitute) {
		this.quantitySubstitute = quantitySubstitute;
	}

	public void setQuantityWoNoReplacement(int quantityWoNoReplacement) {
		this.quantityWoNoReplacement = quantityWoNoReplacement;
	}

	public void setQuantityWoNoReplacementFree(int quantityWoNoReplacementFree) {
		this.quantityWoNoReplacementFree = quantityWoNoReplacementFree;
	}

	public void setQuantityWoReplacement(int quantityWoReplacement) {
		this.quantityWoReplacement = quantityWoReplacement;
	}

	public void setQuantityWoReplacementFree(int quantityWoReplacementFree) {
		this.quantityWoReplacementFree = quantityWoReplacementFree;
	}
}
