/**
 * Qualifies every element of the WinWash bindings with the service's namespace.
 */
@javax.xml.bind.annotation.XmlSchema(namespace = "http://lavans.nl/winwash", elementFormDefault = javax.xml.bind.annotation.XmlNsForm.QUALIFIED)
package obvatia.ws.winwash;
