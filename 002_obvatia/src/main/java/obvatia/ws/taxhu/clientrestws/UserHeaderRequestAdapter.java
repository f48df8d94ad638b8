package obvatia.ws.taxhu.clientrestws;

import obvatia.bl.plant.PlantTaxExportSettings;
import obvatia.ws.taxhu.types.UserHeaderType;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Builds the user block of a request: login, stored password hash, tax number and the request
 * signature, the SHA3-512 hash (upper-case hex) of the request ID, the UTC send time as
 * yyyyMMddHHmmss, the plant's signature key and the hashes of the invoices sent, in this order.
 */
public class UserHeaderRequestAdapter implements ITaxHuAdapter {

	private PlantTaxExportSettings settings;
	private String requestID;
	private StringBuffer invoiceHashes;
	private Date timestamp;

	public UserHeaderRequestAdapter(PlantTaxExportSettings settings, String requestID, StringBuffer invoiceHashes, Date timestamp) {
		this.settings = settings;
		this.requestID = requestID;
		this.invoiceHashes = invoiceHashes;
		this.timestamp = timestamp;
	}

	/** @return the SHA3-512 hash of the text as upper-case hex */
	static String sha3(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA3-512").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}

	@Override
	public <T> T convert() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		UserHeaderType user = new UserHeaderType();
		user.setLogin(settings.getLoginName());
		user.setPasswordHash(settings.getPasswordHash());
		user.setTaxNumber(settings.getTaxNumber());
		user.setRequestSignature(sha3(requestID + format.format(timestamp) + settings.getSignatureKey() + invoiceHashes));
		return (T) user;
	}
}
