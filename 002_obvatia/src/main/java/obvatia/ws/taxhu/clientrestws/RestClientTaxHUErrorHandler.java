package obvatia.ws.taxhu.clientrestws;

import java.io.IOException;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseErrorHandler;

/**
 * Lets the answers of the tax authority come back as a ResponseEntity whatever their HTTP status,
 * so that the result block of an error answer reaches the client; only a status that
 * {@link RestClientTaxHUUtil#isError} names is raised as an exception.
 */
public class RestClientTaxHUErrorHandler implements ResponseErrorHandler {

	@Override
	public boolean hasError(ClientHttpResponse response) throws IOException {
		return RestClientTaxHUUtil.isError(response.getStatusCode());
	}

	@Override
	public void handleError(ClientHttpResponse response) throws IOException {
		throw new IOException("Tax service error: " + response.getRawStatusCode() + " " + response.getStatusText());
	}
}
