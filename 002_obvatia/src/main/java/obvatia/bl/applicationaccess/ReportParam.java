/*
 * Carries one row of report parameters: a selecting number, a copy number, and numbered long,
 * double, string and date slots. The constructors chain, and each one sets its extra values after
 * it delegates to a shorter one. Any slot that a constructor does not set keeps its Java default
 * of 0, 0.0 or null. The date fields are assigned only in their setters, which convert through
 * toSQLDate, so every date getter returns a java.sql.Date or null.
 */
package obvatia.bl.applicationaccess;

import java.util.Date;
import obvatia.bl.PersistentObject;

/**
 * A row of REPORTPARAM: the parameters that a client stores on the server for a report to read
 * (the report selects the rows of its ID). The meaning of each number, text and date slot is
 * the report's own.
 */
public class ReportParam extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * An int, while the constructors take a long; see the narrowing cast in the two-argument
	 * constructor.
	 */
	private int copyNumber;
	/**
	 * Stored as java.sql.Date although the setters accept any java.util.Date; the conversion
	 * happens in toSQLDate.
	 */
	private java.sql.Date dateValue1;
	private java.sql.Date dateValue2;
	private java.sql.Date dateValue3;
	private java.sql.Date dateValue4;
	private java.sql.Date dateValue5;
	/**
	 * The slot types are mixed: numberValue, number1, number2 and number4 are long, while number3
	 * and number5 to number9 are double. A fraction put into a long slot must be converted by the
	 * caller.
	 */
	private long number1Value;
	private long number2Value;
	private double number3Value;
	private long number4Value;
	private double number5Value;
	private double number6Value;
	private double number7Value;
	private double number8Value;
	private double number9Value;
	private long numberValue;
	/**
	 * stringValue is separate from stringValue1 to stringValue8, and the constructors fill only
	 * stringValue.
	 */
	private String stringValue;
	private String stringValue1;
	private String stringValue2;
	private String stringValue3;
	private String stringValue4;
	private String stringValue5;
	private String stringValue6;
	private String stringValue7;
	private String stringValue8;

	public ReportParam() {
	}

	/** @param numberValue the value the report selects by (an ID, a number, a code as a number) */
	public ReportParam(long numberValue) {
		this.numberValue = numberValue;
	}

	/** @param copyNumber tells the rows of one value apart (for example a copy or a line counter) */
	public ReportParam(long numberValue, long copyNumber) {
		this(numberValue);
		// The long is narrowed with a plain cast, so values outside the int range wrap; for
		// example 2147483648 becomes -2147483648.
		this.copyNumber = (int) copyNumber;
	}

	/**
	 * Sets only number1Value on top of the selecting and copy numbers; every string and date slot
	 * stays null.
	 */
	public ReportParam(long numberValue, long copyNumber, long number1Value) {
		this(numberValue, copyNumber);
		this.number1Value = number1Value;
	}

	/**
	 * Sets only stringValue; number1Value and the other number slots stay 0.
	 */
	public ReportParam(long numberValue, long copyNumber, String stringValue) {
		this(numberValue, copyNumber);
		this.stringValue = stringValue;
	}

	/**
	 * The values in the order of the columns of REPORTPARAM; its ID is the report run's, given
	 * when the rows are stored.
	 */
	public ReportParam(long numberValue, long copyNumber, String stringValue, long number1Value, long number2Value,
			double number3Value, long number4Value, double number5Value) {
		// The string constructor does not touch the number slots, so number1Value to number5Value
		// are set only here.
		this(numberValue, copyNumber, stringValue);
		this.number1Value = number1Value;
		this.number2Value = number2Value;
		this.number3Value = number3Value;
		this.number4Value = number4Value;
		this.number5Value = number5Value;
	}

	/** the values in the order of the columns of REPORTPARAM, as above, with the first two dates */
	public ReportParam(long numberValue, long copyNumber, String stringValue, long number1Value, long number2Value,
			double number3Value, long number4Value, double number5Value, Date dateValue1, Date dateValue2) {
		// The dates go through the setters rather than straight into the fields, so they are
		// converted to java.sql.Date, and a null date stays null.
		this(numberValue, copyNumber, stringValue, number1Value, number2Value, number3Value, number4Value, number5Value);
		setDateValue1(dateValue1);
		setDateValue2(dateValue2);
	}

	public int getCopyNumber() {
		return copyNumber;
	}

	/**
	 * Takes an int, so unlike the constructors it needs no narrowing.
	 */
	public void setCopyNumber(int copyNumber) {
		this.copyNumber = copyNumber;
	}

	public java.sql.Date getDateValue1() {
		return dateValue1;
	}

	/**
	 * Any java.util.Date subclass is accepted here; toSQLDate decides whether the object is kept
	 * as it is or copied.
	 */
	public void setDateValue1(Date dateValue1) {
		this.dateValue1 = toSQLDate(dateValue1);
	}

	public java.sql.Date getDateValue2() {
		return dateValue2;
	}

	public void setDateValue2(Date dateValue2) {
		this.dateValue2 = toSQLDate(dateValue2);
	}

	public java.sql.Date getDateValue3() {
		return dateValue3;
	}

	public void setDateValue3(Date dateValue3) {
		this.dateValue3 = toSQLDate(dateValue3);
	}

	public java.sql.Date getDateValue4() {
		return dateValue4;
	}

	public void setDateValue4(Date dateValue4) {
		this.dateValue4 = toSQLDate(dateValue4);
	}

	public java.sql.Date getDateValue5() {
		return dateValue5;
	}

	public void setDateValue5(Date dateValue5) {
		this.dateValue5 = toSQLDate(dateValue5);
	}

	public long getNumber1Value() {
		return number1Value;
	}

	public void setNumber1Value(long number1Value) {
		this.number1Value = number1Value;
	}

	public long getNumber2Value() {
		return number2Value;
	}

	public void setNumber2Value(long number2Value) {
		this.number2Value = number2Value;
	}

	public double getNumber3Value() {
		return number3Value;
	}

	public void setNumber3Value(double number3Value) {
		this.number3Value = number3Value;
	}

	public long getNumber4Value() {
		return number4Value;
	}

	public void setNumber4Value(long number4Value) {
		this.number4Value = number4Value;
	}

	public double getNumber5Value() {
		return number5Value;
	}

	public void setNumber5Value(double number5Value) {
		this.number5Value = number5Value;
	}

	public double getNumber6Value() {
		return number6Value;
	}

	public void setNumber6Value(double number6Value) {
		this.number6Value = number6Value;
	}

	public double getNumber7Value() {
		return number7Value;
	}

	public void setNumber7Value(double number7Value) {
		this.number7Value = number7Value;
	}

	public double getNumber8Value() {
		return number8Value;
	}

	public void setNumber8Value(double number8Value) {
		this.number8Value = number8Value;
	}

	public double getNumber9Value() {
		return number9Value;
	}

	public void setNumber9Value(double number9Value) {
		this.number9Value = number9Value;
	}

	public long getNumberValue() {
		return numberValue;
	}

	public void setNumberValue(long numberValue) {
		this.numberValue = numberValue;
	}

	public String getStringValue() {
		return stringValue;
	}

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}

	public String getStringValue1() {
		return stringValue1;
	}

	public void setStringValue1(String stringValue1) {
		this.stringValue1 = stringValue1;
	}

	public String getStringValue2() {
		return stringValue2;
	}

	public void setStringValue2(String stringValue2) {
		this.stringValue2 = stringValue2;
	}

	public String getStringValue3() {
		return stringValue3;
	}

	public void setStringValue3(String stringValue3) {
		this.stringValue3 = stringValue3;
	}

	public String getStringValue4() {
		return stringValue4;
	}

	public void setStringValue4(String stringValue4) {
		this.stringValue4 = stringValue4;
	}

	public String getStringValue5() {
		return stringValue5;
	}

	public void setStringValue5(String stringValue5) {
		this.stringValue5 = stringValue5;
	}

	public String getStringValue6() {
		return stringValue6;
	}

	public void setStringValue6(String stringValue6) {
		this.stringValue6 = stringValue6;
	}

	public String getStringValue7() {
		return stringValue7;
	}

	public void setStringValue7(String stringValue7) {
		this.stringValue7 = stringValue7;
	}

	public String getStringValue8() {
		return stringValue8;
	}

	public void setStringValue8(String stringValue8) {
		this.stringValue8 = stringValue8;
	}

	/**
	 * Null gives null, and a java.sql.Date is returned as the same object. Any other
	 * java.util.Date, including a java.sql.Timestamp, becomes a new java.sql.Date with the same
	 * getTime(); for example 86400000 gives a java.sql.Date of 86400000.
	 */
	private static java.sql.Date toSQLDate(Date date) {
		return date == null || date instanceof java.sql.Date ? (java.sql.Date) date : new java.sql.Date(date.getTime());
	}
}
