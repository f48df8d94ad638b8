/*
 * Describes an order priority: a code, color, sequence number, purchase category and flags for
 * active, standard and default for replacement, tied to one OrderType. The IPOCodeMLDescription
 * code accessors are aliases for the priority code, so getCode and getPriorityCode, and setCode
 * and setPriorityCode, read and write the same field.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.IPOActive;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObjectDesc;

public class OrderPriority extends PersistentObjectDesc implements IPOChild, IPOActive, IPOCodeMLDescription {

	/** the kind of order a priority is for, stored by its value */
	public enum OrderType {
		/**
		 * Each constant keeps a fixed int value that its position does not decide, so reordering
		 * the constants keeps the stored values.
		 */
		WORKORDER(1), PURCHASEORDER(2), PACKINGNOTE(3);

		private final int value;

		OrderType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/** @return the order type of the given value, or null when there is none */
		public static OrderType valueOf(int value) {
			// A linear search over values(); valueOf(2) gives PURCHASEORDER and valueOf(0) gives
			// null. This int overload sits beside the enum's built-in valueOf(String), which
			// throws on an unknown name instead.
			for (OrderType type : values()) {
				if (type.value == value)
					return type;
			}
			return null;
		}
	}

	private static final long serialVersionUID = 1L;

	private boolean active;
	/**
	 * A blank character on a new instance; any value is stored as given.
	 */
	private char dbFlag = ' ';
	private boolean defaultForReplacement;
	private String factoryDescription;
	/**
	 * Null on a new instance until setOrderType is called.
	 */
	private OrderType orderType;
	private String priorityCode;
	private String priorityColor;
	private int purchaseCategory;
	/**
	 * A short, so values above 32767 cannot be held.
	 */
	private short sequenceNumber;
	private boolean standardPriority;

	public OrderPriority() {
	}

	public OrderPriority(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	/** the code is the priority code */
	public String getCode() {
		return priorityCode;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public boolean isDefaultForReplacement() {
		return defaultForReplacement;
	}

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}

	public OrderType getOrderType() {
		return orderType;
	}

	public String getPriorityCode() {
		return priorityCode;
	}

	public void setPriorityCode(String priorityCode) {
		this.priorityCode = priorityCode;
	}

	public String getPriorityColor() {
		return priorityColor;
	}

	public void setPriorityColor(String priorityColor) {
		this.priorityColor = priorityColor;
	}

	public int getPurchaseCategory() {
		return purchaseCategory;
	}

	public void setPurchaseCategory(int purchaseCategory) {
		this.purchaseCategory = purchaseCategory;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public boolean isStandardPriority() {
		return standardPriority;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setCode(String code) {
		this.priorityCode = code;
	}

	public void setDefaultForReplacement(boolean defaultForReplacement) {
		this.defaultForReplacement = defaultForReplacement;
	}

	public void setOrderType(OrderType orderType) {
		this.orderType = orderType;
	}

	public void setStandardPriority(boolean standardPriority) {
		this.standardPriority = standardPriority;
	}
}
