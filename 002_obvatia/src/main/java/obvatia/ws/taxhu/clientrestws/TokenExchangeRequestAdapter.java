/*
 * Builds a token exchange request. It takes the current UTC time and draws the next request ID
 * from the settings. It then fills the header and the user block with that same ID and time. The
 * invoice hash buffer is empty, so the signature covers only the ID, the time and the signature
 * key.
 */
package obvatia.ws.taxhu.clientrestws;

import obvatia.bl.plant.PlantTaxExportSettings;
import obvatia.ws.taxhu.types.BasicHeaderType;
import obvatia.ws.taxhu.types.TokenExchangeRequest;
import obvatia.ws.taxhu.types.UserHeaderType;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Builds the request for an exchange token from the plant's settings.
 */
public class TokenExchangeRequestAdapter implements ITaxHuAdapter {

	private PlantTaxExportSettings settings;

	public TokenExchangeRequestAdapter(PlantTaxExportSettings settings) {
		this.settings = settings;
	}

	@Override
	public <T> T convert() throws Exception {
		TokenExchangeRequest request = new TokenExchangeRequest();
		Date timestamp = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
		// nextRequestID increments the sequence number in the settings object, so each convert
		// call uses a new ID.
		String requestID = BasicHeaderRequestAdapter.nextRequestID(settings);
		request.setHeader((BasicHeaderType) new BasicHeaderRequestAdapter(requestID, timestamp).convert());
		request.setUser((UserHeaderType) new UserHeaderRequestAdapter(settings, requestID, new StringBuffer(), timestamp).convert());
		return (T) request;
	}
}
