package obvatia.webservice.generated.xmlbindings.absserviceresponse;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Factory of the response block of the web services.
 */
@XmlRegistry
public class ObjectFactory {

	public ABSServiceResponse createABSServiceResponse() {
		return new ABSServiceResponse();
	}
}
