/*
 * Serializable line of a pack's contents during assembly. It holds product, size and finishing
 * method codes, an amount, four assembled-quantity counters, position and row numbers, a sequence,
 * a remark and several flags. The pack key comes through the constructor and can be replaced later
 * with setPackID. The product, size, finishing method, remark, position, row and sequence can be
 * both read and written.
 */
package obvatia.dto.ors;

import java.io.Serializable;
import obvatia.dto.DTOCode;
import obvatia.dto.DTOCodeDescription;

public class DTOAssemblePackContents implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A byte whose values the class does not interpret; it is 0 until set.
	 */
	private byte allowPackContents;
	private boolean alternatives;
	private int amount;
	private String finMethodColor;
	private DTOCode finishingMethod;
	private boolean lotNumberRequired;
	/**
	 * Has a getter but no setter, so it stays false unless filled through deserialization or
	 * direct field access.
	 */
	private boolean notPackedComplete;
	private long packID;
	/**
	 * A short, so it holds at most 32767. An int cast down to pass it wraps silently; for example,
	 * 40000 becomes -25536.
	 */
	private short packSequence;
	private int packType;
	private int positionNumber;
	private DTOCodeDescription product;
	/**
	 * Four independent counters, unique and non-unique in two variants each. The class keeps no
	 * total of them and does not compare them with amount.
	 */
	private int qtyAssembledNonUniquePc;
	private int qtyAssembledNonUniquePca;
	private int qtyAssembledUniquePc;
	private int qtyAssembledUniquePca;
	private String remark;
	private int rowNumber;
	private DTOCode sizeDefinition;
	private boolean uniquelyCoded;

	/**
	 * Only the pack key is set here; every other field keeps 0, false or null until a setter runs.
	 */
	public DTOAssemblePackContents(long packID) {
		this.packID = packID;
	}

	public void setAllowPackContents(byte allowPackContents) {
		this.allowPackContents = allowPackContents;
	}

	public void setAlternatives(boolean alternatives) {
		this.alternatives = alternatives;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setFinMethodColor(String finMethodColor) {
		this.finMethodColor = finMethodColor;
	}

	public DTOCode getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(DTOCode finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setLotNumberRequired(boolean lotNumberRequired) {
		this.lotNumberRequired = lotNumberRequired;
	}

	public boolean isNotPackedComplete() {
		return notPackedComplete;
	}

	public void setPackID(long packID) {
		this.packID = packID;
	}

	public short getPackSequence() {
		return packSequence;
	}

	public void setPackSequence(short packSequence) {
		this.packSequence = packSequence;
	}

	public void setPackType(int packType) {
		this.packType = packType;
	}

	public int getPositionNumber() {
		return positionNumber;
	}

	public void setPositionNumber(int positionNumber) {
		this.positionNumber = positionNumber;
	}

	public DTOCodeDescription getProduct() {
		return product;
	}

	public void setProduct(DTOCodeDescription product) {
		this.product = product;
	}

	public void setQtyAssembledNonUniquePc(int qtyAssembledNonUniquePc) {
		this.qtyAssembledNonUniquePc = qtyAssembledNonUniquePc;
	}

	public void setQtyAssembledNonUniquePca(int qtyAssembledNonUniquePca) {
		this.qtyAssembledNonUniquePca = qtyAssembledNonUniquePca;
	}

	public void setQtyAssembledUniquePc(int qtyAssembledUniquePc) {
		this.qtyAssembledUniquePc = qtyAssembledUniquePc;
	}

	public void setQtyAssembledUniquePca(int qtyAssembledUniquePca) {
		this.qtyAssembledUniquePca = qtyAssembledUniquePca;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getRowNumber() {
		return rowNumber;
	}

	public void setRowNumber(int rowNumber) {
		this.rowNumber = rowNumber;
	}

	public DTOCode getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(DTOCode sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setUniquelyCoded(boolean uniquelyCoded) {
		this.uniquelyCoded = uniquelyCoded;
	}
}
