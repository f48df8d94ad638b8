package obvatia.ws.taxhu.types;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * The processing status of a submitted invoice; DONE once the tax authority has accepted it.
 */
@XmlType(name = "InvoiceStatusType")
@XmlEnum
public enum InvoiceStatusType {
	RECEIVED, PROCESSING, DONE, ABORTED
}
