package obvatia.ws.usaepay;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CreditCardTransaction;
import obvatia.bl.plant.PlantCreditCardEBC;

import com.usaepay.api.jaxws.CustomerTransactionRequest;
import com.usaepay.api.jaxws.SystemInfo;
import com.usaepay.api.jaxws.TransactionResponse;
import com.usaepay.api.jaxws.UeHash;
import com.usaepay.api.jaxws.UeSecurityToken;
import com.usaepay.api.jaxws.UeSoapServerPortType;
import com.usaepay.api.jaxws.UsaepayService;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Date;
import java.util.UUID;

/**
 * Client of the USAePay gateway for the settlement and refund runs: charges the gateway customer of
 * a credit card transaction, refunds a settled transaction and tests the plant's credentials. The
 * answer of the gateway comes back as a credit card transaction: approval status 1 when the
 * gateway approves (result code A), 2 otherwise.
 */
public class USAEpayService {

	private static final String APPROVED = "A";

	private final PlantCreditCardEBC settings;
	private final String version;
	private final UeSoapServerPortType port;

	/**
	 * @param creditCardSettings the plant's USAePay settings ({@link PlantCreditCardEBC})
	 * @param version the server version, sent as the software name
	 */
	public USAEpayService(PersistentObject creditCardSettings, String version) {
		this.settings = (PlantCreditCardEBC) creditCardSettings;
		this.version = version;
		this.port = new UsaepayService().getUeSoapServerPort();
	}

	/** @return the security token of the plant: source key, hashed PIN (SHA-1 of key, seed and PIN) and client IP */
	private UeSecurityToken getSecurityToken() throws Exception {
		String seed = UUID.randomUUID().toString();
		byte[] digest = MessageDigest.getInstance("SHA-1")
				.digest((settings.getSourceKey() + seed + settings.getPinCode()).getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b));
		}
		UeHash pinHash = new UeHash();
		pinHash.setType("sha1");
		pinHash.setSeed(seed);
		pinHash.setHashValue(hex.toString());
		UeSecurityToken token = new UeSecurityToken();
		token.setSourceKey(settings.getSourceKey());
		token.setPinHash(pinHash);
		token.setClientIP(settings.getClientIP());
		return token;
	}

	/** Charges the transaction's amount on the default payment method of its gateway customer. */
	public CreditCardTransaction runCustomerTransaction(CreditCardTransaction transaction) throws Exception {
		CustomerTransactionRequest request = new UsaEPayRequestAdapter<CreditCardTransaction>(transaction,
				UsaEPayRequestAdapter.COMMAND_SALE, settings.getClientIP(), version).convert();
		TransactionResponse response = port.runCustomerTransaction(getSecurityToken(),
				new BigInteger(transaction.getProfileNumber()), BigInteger.ZERO, request);
		CreditCardTransaction result = toTransaction(response);
		result.setProfileNumber(transaction.getProfileNumber());
		return result;
	}

	/** Refunds a settled transaction; an amount of 0 refunds it in full. */
	public CreditCardTransaction runRefundTransaction(BigInteger refNum, double amount) throws Exception {
		return toTransaction(port.refundTransaction(getSecurityToken(), refNum, amount));
	}

	/** @return the gateway's environment, version and data center, separated by ';' */
	public String testSecurityToken() throws Exception {
		SystemInfo info = port.getSystemInfo(getSecurityToken());
		return info.getEnvironment() + ";" + info.getApiVersion() + ";" + info.getDatacenter();
	}

	private CreditCardTransaction toTransaction(TransactionResponse response) {
		CreditCardTransaction result = new CreditCardTransaction();
		result.setApprovalStatus(APPROVED.equals(response.getResultCode()) ? 1 : 2);
		result.setTxRefNum(response.getRefNum() == null ? null : response.getRefNum().toString());
		result.setAuthorizationCode(response.getAuthCode());
		result.setRespCode(response.getResultCode());
		result.setRespCodeMessage(response.getError());
		result.setProcStatusMessage(response.getResult());
		result.setRespDateTime(new Date());
		return result;
	}
}
