/*
 * Holds one transaction: who created it and when, its type, and the route, stop, customer, wearer,
 * invoice and reason code it concerns. It also has a signature image string, ten numbered double,
 * long and string slots each, and five long date slots. The class has only getters, so values
 * arrive through deserialization or reflection. Boxed fields return null when no value came in,
 * and primitive ones return 0.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class TransactionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long creationSystemUserID;
	/**
	 * Primitive long like the creator id, so it reads 0 rather than null when absent.
	 */
	private long creationTimestamp;
	/**
	 * Boxed Long, so absence shows as null; unboxing a null, as in long id = getCustomerID(),
	 * throws NullPointerException, and the same holds for every boxed getter in the class.
	 */
	private Long customerID;
	private Double double1;
	private Double double10;
	private Double double2;
	private Double double3;
	private Double double4;
	private Double double5;
	private Double double6;
	private Double double7;
	private Double double8;
	private Double double9;
	private String imageSignature;
	private long invoiceID;
	/**
	 * Declared Integer while long2 to long10 are Long, so it holds only values within the int
	 * range, and getLong1 returns an Integer.
	 */
	private Integer long1;
	private Long long10;
	private Long long2;
	private Long long3;
	private Long long4;
	private Long long5;
	private Long long6;
	private Long long7;
	private Long long8;
	private Long long9;
	private Long longDate1;
	private Long longDate2;
	private Long longDate3;
	private Long longDate4;
	private Long longDate5;
	private Long reasonCodeID;
	private long routeID;
	/**
	 * Two stop ids are kept, stopDtoID and stopID, each boxed and independently nullable.
	 */
	private Long stopDtoID;
	private Long stopID;
	private String string1;
	private String string10;
	private String string2;
	private String string3;
	private String string4;
	private String string5;
	private String string6;
	private String string7;
	private String string8;
	private String string9;
	private long transactionDtoID;
	/**
	 * Primitive int, so an absent type reads 0 and cannot be told apart from a real 0.
	 */
	private int type;
	private Long wearerID;
	private Long wearerInvID;

	public TransactionDTO() {
	}

	public long getCreationSystemUserID() {
		return creationSystemUserID;
	}

	public long getCreationTimestamp() {
		return creationTimestamp;
	}

	public Long getCustomerID() {
		return customerID;
	}

	public Double getDouble1() {
		return double1;
	}

	public Double getDouble10() {
		return double10;
	}

	public Double getDouble2() {
		return double2;
	}

	public Double getDouble3() {
		return double3;
	}

	public Double getDouble4() {
		return double4;
	}

	public Double getDouble5() {
		return double5;
	}

	public Double getDouble6() {
		return double6;
	}

	public Double getDouble7() {
		return double7;
	}

	public Double getDouble8() {
		return double8;
	}

	public Double getDouble9() {
		return double9;
	}

	public String getImageSignature() {
		return imageSignature;
	}

	public long getInvoiceID() {
		return invoiceID;
	}

	public Integer getLong1() {
		return long1;
	}

	public Long getLong10() {
		return long10;
	}

	public Long getLong2() {
		return long2;
	}

	public Long getLong3() {
		return long3;
	}

	public Long getLong4() {
		return long4;
	}

	public Long getLong5() {
		return long5;
	}

	public Long getLong6() {
		return long6;
	}

	public Long getLong7() {
		return long7;
	}

	public Long getLong8() {
		return long8;
	}

	public Long getLong9() {
		return long9;
	}

	public Long getLongDate1() {
		return longDate1;
	}

	public Long getLongDate2() {
		return longDate2;
	}

	public Long getLongDate3() {
		return longDate3;
	}

	public Long getLongDate4() {
		return longDate4;
	}

	public Long getLongDate5() {
		return longDate5;
	}

	public Long getReasonCodeID() {
		return reasonCodeID;
	}

	public long getRouteID() {
		return routeID;
	}

	public Long getStopDtoID() {
		return stopDtoID;
	}

	public Long getStopID() {
		return stopID;
	}

	public String getString1() {
		return string1;
	}

	public String getString10() {
		return string10;
	}

	public String getString2() {
		return string2;
	}

	public String getString3() {
		return string3;
	}

	public String getString4() {
		return string4;
	}

	public String getString5() {
		return string5;
	}

	public String getString6() {
		return string6;
	}

	public String getString7() {
		return string7;
	}

	public String getString8() {
		return string8;
	}

	public String getString9() {
		return string9;
	}

	public long getTransactionDtoID() {
		return transactionDtoID;
	}

	public int getType() {
		return type;
	}

	public Long getWearerID() {
		return wearerID;
	}

	public Long getWearerInvID() {
		return wearerInvID;
	}
}
