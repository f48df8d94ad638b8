package obvatia.ws.winwash;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

/**
 * The WinWash web service: reads the service description at the given location and hands out
 * the port that calls the endpoint named there.
 */
@WebServiceClient(name = "WinWash", targetNamespace = "http://lavans.nl/winwash")
public class WinWash extends Service {

	private static final QName WINWASH_QNAME = new QName("http://lavans.nl/winwash", "WinWash");

	private static final QName WINWASH_SOAP_QNAME = new QName("http://lavans.nl/winwash", "WinWashSoap");

	public WinWash(URL wsdlLocation) {
		super(wsdlLocation, WINWASH_QNAME);
	}

	/** @return the port of the SOAP 1.1 binding */
	@WebEndpoint(name = "WinWashSoap")
	public WinWashSoap getWinWashSoap() {
		return super.getPort(WINWASH_SOAP_QNAME, WinWashSoap.class);
	}
}
