package obvatia.webservice.generated.xmlbindings.abswebgenerictypes;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Factory of the date and time types the web services share.
 */
@XmlRegistry
public class ObjectFactory {

	public DateTimeStamp createDateTimeStamp() {
		return new DateTimeStamp();
	}

	public TimeType createTimeType() {
		return new TimeType();
	}
}
