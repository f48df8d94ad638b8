package obvatia.dto.ra;

import java.io.Serializable;

/**
 * Transaction DTO of the ra domain, as its callers use it.
 */
public class TransactionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long creationSystemUserID;
	private long creationTimestamp;
	private long customerID;
	private double double1;
	private double double10;
	private double double2;
	private double double3;
	private double double4;
	private double double5;
	private double double6;
	private double double7;
	private double double8;
	private double double9;
	private Object imageSignature;
	private long invoiceID;
	private int long1;
	private long long10;
	private Long long2;
	private long long3;
	private long long4;
	private long long5;
	private long long6;
	private long long7;
	private long long8;
	private long long9;
	private long longDate1;
	private Long longDate2;
	private long longDate3;
	private Object longDate4;
	private Object longDate5;
	private long reasonCodeID;
	private long routeID;
	private long stopDtoID;
	private long stopID;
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
	private int type;
	private long wearerID;
	private long wearerInvID;

	public TransactionDTO() {
	}

	public long getCreationSystemUserID() {
		return creationSystemUserID;
	}

	public long getCreationTimestamp() {
		return creationTimestamp;
	}

	public long getCustomerID() {
		return customerID;
	}

	public double getDouble1() {
		return double1;
	}

	public double getDouble10() {
		return double10;
	}

	public double getDouble2() {
		return double2;
	}

	public double getDouble3() {
		return double3;
	}

	public double getDouble4() {
		return double4;
	}

	public double getDouble5() {
		return double5;
	}

	public double getDouble6() {
		return double6;
	}

	public double getDouble7() {
		return double7;
	}

	public double getDouble8() {
		return double8;
	}

	public double getDouble9() {
		return double9;
	}

	public Object getImageSignature() {
		return imageSignature;
	}

	public long getInvoiceID() {
		return invoiceID;
	}

	public int getLong1() {
		return long1;
	}

	public long getLong10() {
		return long10;
	}

	public Long getLong2() {
		return long2;
	}

	public long getLong3() {
		return long3;
	}

	public long getLong4() {
		return long4;
	}

	public long getLong5() {
		return long5;
	}

	public long getLong6() {
		return long6;
	}

	public long getLong7() {
		return long7;
	}

	public long getLong8() {
		return long8;
	}

	public long getLong9() {
		return long9;
	}

	public long getLongDate1() {
		return longDate1;
	}

	public Long getLongDate2() {
		return longDate2;
	}

	public long getLongDate3() {
		return longDate3;
	}

	public Object getLongDate4() {
		return longDate4;
	}

	public Object getLongDate5() {
		return longDate5;
	}

	public long getReasonCodeID() {
		return reasonCodeID;
	}

	public long getRouteID() {
		return routeID;
	}

	public long getStopDtoID() {
		return stopDtoID;
	}

	public long getStopID() {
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

	public long getWearerID() {
		return wearerID;
	}

	public long getWearerInvID() {
		return wearerInvID;
	}
}
