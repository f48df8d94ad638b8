/*
 * JAXB binding of one WinWash batch. Its int maps to the BatchID element and, being primitive,
 * reads 0 when the element is absent.
 */
package obvatia.ws.winwash;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One batch that WinWash reports for a route.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BatchInfo", propOrder = { "batchID" })
public class BatchInfo {

	@XmlElement(name = "BatchID")
	protected int batchID;

	public int getBatchID() {
		return batchID;
	}

	public void setBatchID(int value) {
		batchID = value;
	}
}
