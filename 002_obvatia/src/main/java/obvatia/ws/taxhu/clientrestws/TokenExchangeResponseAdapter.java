package obvatia.ws.taxhu.clientrestws;

import obvatia.bl.billing.HuTaxToken;
import obvatia.bl.plant.PlantTaxExportSettings;
import obvatia.ws.taxhu.types.TokenExchangeResponse;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Turns the token answer into a token: the exchange token comes Base64 encoded and AES encrypted
 * with the plant's replacement key, and is decrypted here for the invoice requests.
 */
public class TokenExchangeResponseAdapter implements ITaxHuAdapter {

	private TokenExchangeResponse response;
	private PlantTaxExportSettings settings;

	public TokenExchangeResponseAdapter(TokenExchangeResponse response, PlantTaxExportSettings settings) {
		this.response = response;
		this.settings = settings;
	}

	@Override
	public <T> T convert() throws Exception {
		HuTaxToken token = new HuTaxToken();
		token.setErrorCode(response.getErrorCode());
		token.setMessage(response.getMessage());
		if (response.getTokenValidityTo() != null) {
			token.setTokenValidityTo(new java.sql.Date(response.getTokenValidityTo().getTime()));
		}
		if (response.getEncodedExchangeToken() != null) {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(settings.getReplacementKey().getBytes(StandardCharsets.UTF_8), "AES"));
			byte[] decoded = cipher.doFinal(Base64.getDecoder().decode(response.getEncodedExchangeToken()));
			token.setDecodedToken(new String(decoded, StandardCharsets.UTF_8));
		}
		return (T) token;
	}
}
