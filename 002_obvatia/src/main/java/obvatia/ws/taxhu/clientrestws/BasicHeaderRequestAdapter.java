package obvatia.ws.taxhu.clientrestws;

import obvatia.bl.plant.PlantTaxExportSettings;
import obvatia.ws.taxhu.types.BasicHeaderType;

import java.util.Date;

/**
 * Builds the header of a request from its ID and the time it is sent.
 */
public class BasicHeaderRequestAdapter implements ITaxHuAdapter {

	private String requestID;
	private Date timestamp;

	public BasicHeaderRequestAdapter(String requestID, Date timestamp) {
		this.requestID = requestID;
		this.timestamp = timestamp;
	}

	/**
	 * Every request that the tax authority processes needs an ID of its own: the plant's request
	 * ID followed by its next sequence number, which the settings keep (the caller stores it).
	 */
	static String nextRequestID(PlantTaxExportSettings settings) {
		settings.setRequestSequenceNR(settings.getRequestSequenceNR() + 1);
		return settings.getRequestID() + settings.getRequestSequenceNR();
	}

	@Override
	public <T> T convert() throws Exception {
		BasicHeaderType header = new BasicHeaderType();
		header.setRequestId(requestID);
		header.setTimestamp(timestamp);
		return (T) header;
	}
}
