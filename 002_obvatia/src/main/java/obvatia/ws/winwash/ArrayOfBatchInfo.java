package obvatia.ws.winwash;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The list of batches that WinWash gives back for a route.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfBatchInfo", propOrder = { "batchInfo" })
public class ArrayOfBatchInfo {

	@XmlElement(name = "BatchInfo", nillable = true)
	protected List<BatchInfo> batchInfo;

	/** @return the live list of batches, never null */
	public List<BatchInfo> getBatchInfo() {
		if (batchInfo == null) {
			batchInfo = new ArrayList<BatchInfo>();
		}
		return batchInfo;
	}
}
