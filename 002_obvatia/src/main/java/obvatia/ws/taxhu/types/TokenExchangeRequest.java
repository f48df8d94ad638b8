package obvatia.ws.taxhu.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Asks the tax authority for an exchange token.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TokenExchangeRequest")
@XmlRootElement(name = "TokenExchangeRequest")
public class TokenExchangeRequest extends BasicRequestType {

}
