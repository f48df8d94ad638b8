package obvatia.dto.ra;

import java.io.Serializable;

/**
 * Transaction DTO of the ra domain, as its callers use it.
 */
public class TransactionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long creationSystemUserID;
	private Object creationTimestamp;
	private long customerID;
	private Object double1;
	private Object double10;
	private Object double2;
	private Object double3;
	private Object double4;
	private Object double5;
	private Object double6;
	private Object double7;
	private Object double8;
	private Object double9;
	private Object imageSignature;
	private long invoiceID;
	private int long1;
	private Object long10;
	private int long2;
	private Object long3;
	private Object long4;
	private Object long5;
	private Object long6;
	private Object long7;
	private Object long8;
	private Object long9;
	private Object longDate1;
	private Long longDate2;
	private Object longDate3;
	private Object longDate4;
	private Object longDate5;
	private long reasonCodeID;
	private long routeID;
	private long stopDtoID;
	private long stopID;
	private String string1;
	private Object string10;
	private Object string2;
	private Object string3;
	private Object string4;
	private Object string5;
	private Object string6;
	private Object string7;
	private Object string8;
	private Object string9;
	private long transactionDtoID;
	private int type;
	private long wearerID;
	private long wearerInvID;

	public TransactionDTO() {
	}

	public long getCreationSystemUserID() {
		return creationSystemUserID;
	}

	public Object getCreationTimestamp() {
		return creationTimestamp;
	}

	public long getCustomerID() {
		return customerID;
	}

	public Object getDouble1() {
		return double1;
	}

	public Object getDouble10() {
		return double10;
	}

	public Object getDouble2() {
		return double2;
	}

	public Object getDouble3() {
		return double3;
	}

	public Object getDouble4() {
		return double4;
	}

	public Object getDouble5() {
		return double5;
	}

	public Object getDouble6() {
		return double6;
	}

	public Object getDouble7() {
		return double7;
	}

	public Object getDouble8() {
		return double8;
	}

	public Object getDouble9() {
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

	public Object getLong10() {
		return long10;
	}

	public int getLong2() {
		return long2;
	}

	public Object getLong3() {
		return long3;
	}

	public Object getLong4() {
		return long4;
	}

	public Object getLong5() {
		return long5;
	}

	public Object getLong6() {
		return long6;
	}

	public Object getLong7() {
		return long7;
	}

	public Object getLong8() {
		return long8;
	}

	public Object getLong9() {
		return long9;
	}

	public Object getLongDate1() {
		return longDate1;
	}

	public Long getLongDate2() {
		return longDate2;
	}

	public Object getLongDate3() {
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

	public Object getString10() {
		return string10;
	}

	public Object getString2() {
		return string2;
	}

	public Object getString3() {
		return string3;
	}

	public Object getString4() {
		return string4;
	}

	public Object getString5() {
		return string5;
	}

	public Object getString6() {
		return string6;
	}

	public Object getString7() {
		return string7;
	}

	public Object getString8() {
		return string8;
	}

	public Object getString9() {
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
