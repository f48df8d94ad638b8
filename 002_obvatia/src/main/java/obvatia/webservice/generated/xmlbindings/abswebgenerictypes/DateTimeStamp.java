/*
 * JAXB type for a point in time split into seven BigInteger parts, marshalled in propOrder order
 * from year down to milliseconds. It has no XmlRootElement, so it is marshalled as the content of
 * an element of another type or wrapped in a JAXBElement. Each part is set on its own, and unset
 * parts stay null and are left out, so a date alone needs only the first three.
 */
package obvatia.webservice.generated.xmlbindings.abswebgenerictypes;

import java.io.Serializable;
import java.math.BigInteger;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A date with an optional time of day, as the web services exchange it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DateTimeStamp", propOrder = {"year", "month", "day", "hours", "minutes", "seconds", "milliseconds"})
public class DateTimeStamp implements Serializable {

	private static final long serialVersionUID = 1L;

	// No setter checks ranges: month 13 or hours 25 is stored and sent as given.
	protected BigInteger year;
	protected BigInteger month;
	protected BigInteger day;
	protected BigInteger hours;
	protected BigInteger minutes;
	protected BigInteger seconds;
	protected BigInteger milliseconds;

	public BigInteger getYear() {
		return year;
	}

	public void setYear(BigInteger value) {
		this.year = value;
	}

	public BigInteger getMonth() {
		return month;
	}

	public void setMonth(BigInteger value) {
		this.month = value;
	}

	public BigInteger getDay() {
		return day;
	}

	public void setDay(BigInteger value) {
		this.day = value;
	}

	public BigInteger getHours() {
		return hours;
	}

	public void setHours(BigInteger value) {
		this.hours = value;
	}

	public BigInteger getMinutes() {
		return minutes;
	}

	public void setMinutes(BigInteger value) {
		this.minutes = value;
	}

	public BigInteger getSeconds() {
		return seconds;
	}

	public void setSeconds(BigInteger value) {
		this.seconds = value;
	}

	public BigInteger getMilliseconds() {
		return milliseconds;
	}

	public void setMilliseconds(BigInteger value) {
		this.milliseconds = value;
	}

}
