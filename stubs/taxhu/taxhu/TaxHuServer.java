/*
 * Stand-in for the tax authority's REST service for invoice data (a service of another party that
 * can't be had here): a small working replacement on this machine. It answers the three operations
 * that RestClientTaxHU posts (tokenExchange, manageInvoice, queryInvoiceStatus) with the XML of the
 * same types, from what it is sent: an exchange token encrypted with the replacement key given on
 * the command line, a transaction ID for each invoice submission, DONE for the IDs it gave out.
 */
package taxhu;

import obvatia.ws.taxhu.types.BasicRequestType;
import obvatia.ws.taxhu.types.BasicResponseType;
import obvatia.ws.taxhu.types.InvoiceStatusType;
import obvatia.ws.taxhu.types.ManageInvoiceRequest;
import obvatia.ws.taxhu.types.ManageInvoiceResponse;
import obvatia.ws.taxhu.types.ProcessingResultListType;
import obvatia.ws.taxhu.types.ProcessingResultType;
import obvatia.ws.taxhu.types.QueryInvoiceStatusRequest;
import obvatia.ws.taxhu.types.QueryInvoiceStatusResponse;
import obvatia.ws.taxhu.types.TokenExchangeRequest;
import obvatia.ws.taxhu.types.TokenExchangeResponse;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.JAXBContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TaxHuServer {

	/** the environment to set in the plant's tax export settings: the operation names follow it */
	public static final String ENVIRONMENT = "http://localhost:8081/invoiceService/";

	private final String replacementKey;
	private final Set<String> transactions = ConcurrentHashMap.newKeySet();
	private final JAXBContext jaxb;

	public TaxHuServer(String replacementKey) throws Exception {
		this.replacementKey = replacementKey;
		jaxb = JAXBContext.newInstance(TokenExchangeRequest.class, TokenExchangeResponse.class, ManageInvoiceRequest.class,
				ManageInvoiceResponse.class, QueryInvoiceStatusRequest.class, QueryInvoiceStatusResponse.class);
	}

	/** @param args the plant's replacement key (16 characters, AES-128) */
	public static void main(String[] args) throws Exception {
		TaxHuServer service = new TaxHuServer(args.length > 0 ? args[0] : "0123456789abcdef");
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8081), 0);
		server.createContext("/invoiceService/", service::handle);
		server.start();
		System.out.println("Tax service stand-in at " + ENVIRONMENT);
	}

	private void handle(HttpExchange exchange) {
		try {
			String operation = exchange.getRequestURI().getPath().substring("/invoiceService/".length());
			BasicRequestType request = (BasicRequestType) jaxb.createUnmarshaller().unmarshal(exchange.getRequestBody());
			BasicResponseType response = answer(operation, request);
			response.setHeader(request.getHeader());
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			jaxb.createMarshaller().marshal(response, body);
			exchange.getResponseHeaders().set("Content-Type", "application/xml");
			exchange.sendResponseHeaders(200, body.size());
			exchange.getResponseBody().write(body.toByteArray());
		} catch (Exception e) {
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
				// the connection is gone
			}
		} finally {
			exchange.close();
		}
	}

	private BasicResponseType answer(String operation, BasicRequestType request) throws Exception {
		switch (operation) {
		case "tokenExchange": {
			TokenExchangeResponse response = new TokenExchangeResponse();
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(replacementKey.getBytes(StandardCharsets.UTF_8), "AES"));
			response.setEncodedExchangeToken(Base64.getEncoder().encodeToString(
					cipher.doFinal(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8))));
			response.setTokenValidityTo(new Date(System.currentTimeMillis() + 5 * 60 * 1000));
			response.setFuncCode("OK");
			return response;
		}
		case "manageInvoice": {
			ManageInvoiceResponse response = new ManageInvoiceResponse();
			String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
			transactions.add(id);
			response.setTransactionId(id);
			response.setFuncCode("OK");
			return response;
		}
		case "queryInvoiceStatus": {
			QueryInvoiceStatusResponse response = new QueryInvoiceStatusResponse();
			ProcessingResultType result = new ProcessingResultType();
			result.setIndex(1);
			boolean known = transactions.contains(((QueryInvoiceStatusRequest) request).getTransactionId());
			result.setInvoiceStatus(known ? InvoiceStatusType.DONE : InvoiceStatusType.ABORTED);
			response.setProcessingResults(new ProcessingResultListType());
			response.getProcessingResults().getProcessingResult().add(result);
			response.setFuncCode(known ? "OK" : "ERROR");
			return response;
		}
		default:
			throw new IllegalArgumentException("No operation " + operation);
		}
	}
}
