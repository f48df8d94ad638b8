package obvatia.bl.applicationaccess;

import java.util.Date;
import obvatia.bl.PersistentObject;

/**
 * Report Param of the applicationaccess domain, as its callers use it.
 */
public class ReportParam extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int copyNumber;
	private Date dateValue1;
	private Date dateValue2;
	private Date dateValue3;
	private Date dateValue4;
	private Date dateValue5;
	private long number1Value;
	private long number2Value;
	private double number3Value;
	private long number4Value;
	private double number5Value;
	private double number6Value;
	private double number7Value;
	private long number8Value;
	private long number9Value;
	private int numberValue;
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

	public ReportParam(long id) {
		super(id);
	}

	public ReportParam(long id, int number, String text, long id2, long id3, double amount, long id4, int number2) {
	}

	public ReportParam(long id, int number) {
	}

	public ReportParam(long id, int number, String text, int number2, int number3, double amount, long id2, long id3, java.sql.Date date, java.sql.Date date2) {
	}

	public ReportParam(int number, int number2, String text, long id, long id2, long id3, long id4, long id5) {
	}

	public ReportParam(long id, int number, long id2) {
	}

	public ReportParam(long id, int number, String text) {
	}

	public int getCopyNumber() {
		return copyNumber;
	}

	public void setCopyNumber(int copyNumber) {
		this.copyNumber = copyNumber;
	}

	public Date getDateValue1() {
		return dateValue1;
	}

	public void setDateValue1(Date dateValue1) {
		this.dateValue1 = dateValue1;
	}

	public Date getDateValue2() {
		return dateValue2;
	}

	public void setDateValue2(Date dateValue2) {
		this.dateValue2 = dateValue2;
	}

	public Date getDateValue3() {
		return dateValue3;
	}

	public void setDateValue3(Date dateValue3) {
		this.dateValue3 = dateValue3;
	}

	public Date getDateValue4() {
		return dateValue4;
	}

	public void setDateValue4(Date dateValue4) {
		this.dateValue4 = dateValue4;
	}

	public Date getDateValue5() {
		return dateValue5;
	}

	public void setDateValue5(Date dateValue5) {
		this.dateValue5 = dateValue5;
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

	public long getNumber8Value() {
		return number8Value;
	}

	public void setNumber8Value(long number8Value) {
		this.number8Value = number8Value;
	}

	public long getNumber9Value() {
		return number9Value;
	}

	public void setNumber9Value(long number9Value) {
		this.number9Value = number9Value;
	}

	public int getNumberValue() {
		return numberValue;
	}

	public void setNumberValue(int numberValue) {
		this.numberValue = numberValue;
	}

	public void setNumberValue(long numberValue) {
		// no field of this type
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
}
