/*
 * JAXB type for a time of day as two BigInteger fields, marshalled in propOrder order, with no
 * root element of its own. Nothing checks ranges, so 09:30 is hours 9 and minutes 30, while 25:70
 * is kept too.
 */
package obvatia.webservice.generated.xmlbindings.abswebgenerictypes;

import java.io.Serializable;
import java.math.BigInteger;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A time of day in hours and minutes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TimeType", propOrder = {"hours", "minutes"})
public class TimeType implements Serializable {

	private static final long serialVersionUID = 1L;

	protected BigInteger hours;
	protected BigInteger minutes;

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

}
