/*
 * Talks to the tax service's REST endpoints for three operations: exchanging a token, submitting
 * invoices and querying an invoice's processing status. Each public method builds a request object
 * through an ITaxHuAdapter and posts it with RestTemplate to the settings' environment string
 * followed by the operation name. The reply is converted into an HuTaxToken or an
 * InvoiceHeaderTaxExport. The settings supply the request ID, user header data and base address,
 * so they must be set before any call; the plant goes only to the invoice request builder.
 */
package obvatia.ws.taxhu.clientrestws;

import obvatia.bl.billing.HuTaxToken;
import obvatia.bl.billing.InvoiceHeaderTaxExport;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantTaxExportSettings;
import obvatia.dto.ws.taxhu.DTOManageInvoiceRequest;
import obvatia.ws.taxhu.types.BasicHeaderType;
import obvatia.ws.taxhu.types.BasicRequestType;
import obvatia.ws.taxhu.types.BasicResponseType;
import obvatia.ws.taxhu.types.InvoiceStatusType;
import obvatia.ws.taxhu.types.ManageInvoiceResponse;
import obvatia.ws.taxhu.types.ProcessingResultType;
import obvatia.ws.taxhu.types.QueryInvoiceStatusRequest;
import obvatia.ws.taxhu.types.QueryInvoiceStatusResponse;
import obvatia.ws.taxhu.types.TokenExchangeRequest;
import obvatia.ws.taxhu.types.TokenExchangeResponse;
import obvatia.ws.taxhu.types.UserHeaderType;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class RestClientTaxHU {

	/**
	 * These names are appended directly to the environment string, so that string must already end
	 * with whatever separator the endpoint paths need.
	 */
	public final static String TOKEN_EXCHANGE = "tokenExchange";
	public final static String MANAGE_INVOICE = "manageInvoice";
	public final static String QUERY_INVOICE = "queryInvoiceStatus";
	
	private static final String OK = "OK";
	private static final String WARN = "WARN";
	private static final String ERROR = "ERROR";

	private RestTemplate restTemplate;

	private RestClientTaxHUErrorHandler exceptionHandler;
	
	private PlantTaxExportSettings settings;
	private Plant plant;

        /**
         * Leaves settings and plant null; setSettings must be called before any request, and plant
         * stays null for invoice submissions.
         */
        public RestClientTaxHU() {
            this(null,null);   
        }
        
        public RestClientTaxHU(PlantTaxExportSettings plantTaxExportSettings, Plant plant) {
                this.settings = plantTaxExportSettings;
                this.plant = plant;
        	this.restTemplate = new RestTemplate();
        	this.exceptionHandler = new RestClientTaxHUErrorHandler();
        	// Replaces RestTemplate's default handler, which throws on 4xx and 5xx replies.
        	restTemplate.setErrorHandler(exceptionHandler);
        }
	
	public HuTaxToken getToken() throws Exception {
            ResponseEntity<TokenExchangeResponse> response;
            
            response = invokeService(createTokenExchangeRequestObject(), TOKEN_EXCHANGE);
            BasicResponseType responseEntity = response.getBody();
            HttpStatus status = response.getStatusCode();
            
            // Any status other than 200, including other 2xx codes, is mapped through
            // BasicResponseAdapter into a fresh token instead of the token adapter.
            if (! HttpStatus.OK.equals(status)) {
                HuTaxToken dto = new HuTaxToken();
                ITaxHuAdapter adaptedResponse = new BasicResponseAdapter(responseEntity, dto);
                dto = (HuTaxToken) adaptedResponse.convert();
                return dto; 
            } else {
                ITaxHuAdapter adaptedResponse = new TokenExchangeResponseAdapter((TokenExchangeResponse)responseEntity,settings);
                return (HuTaxToken) adaptedResponse.convert();
            }
	}
        
        public PlantTaxExportSettings getSettings() {
            return settings;
        }

        public void setSettings(PlantTaxExportSettings settings) {
            this.settings = settings;
        }
	
        public InvoiceHeaderTaxExport manageInvoices(List<DTOManageInvoiceRequest> exportedInvoices, HuTaxToken token) throws Exception{
            ResponseEntity<ManageInvoiceResponse> response;
            
            response = invokeInvoiceService(createManageInvoicesRequest(exportedInvoices,token), MANAGE_INVOICE);
            BasicResponseType responseEntity = response.getBody();
            HttpStatus status = response.getStatusCode();
            
            // Failures are marked with export status 2, the same value queryInvoiceStatuses uses
            // for anything that is not DONE.
            if (! HttpStatus.OK.equals(status)) {
                InvoiceHeaderTaxExport dto = new InvoiceHeaderTaxExport();
                ITaxHuAdapter adaptedResponse = new BasicResponseAdapter(responseEntity, dto);
                dto = (InvoiceHeaderTaxExport) adaptedResponse.convert();
                dto.setExportStatus(2);
                return dto;
            } else {
                ITaxHuAdapter adaptedResponse = new ManageInvoiceResponseAdapter((ManageInvoiceResponse)responseEntity);
                return (InvoiceHeaderTaxExport) adaptedResponse.convert();
            }
        }
        
        public InvoiceHeaderTaxExport queryInvoiceStatuses(String invoiceTransactionID) throws Exception {
            InvoiceStatusType response;
                
            response = invokeQueryInvoiceService(createQuerynvoicesRequest(invoiceTransactionID), QUERY_INVOICE);
                
            if (response==null) {
                InvoiceHeaderTaxExport dto = new InvoiceHeaderTaxExport();
                dto.setExportStatus(2);
                return dto;
            } else {
                InvoiceHeaderTaxExport dto = new InvoiceHeaderTaxExport();
                System.out.println(response);
                // Status DONE maps to export status 0; every other status, and the missing status
                // handled above, maps to 2.
                dto.setExportStatus(InvoiceStatusType.DONE.equals(response)?0:2);
                return dto;
            }
        }
        
        private QueryInvoiceStatusRequest createQuerynvoicesRequest(String invoiceTransactionID) throws Exception {
            QueryInvoiceStatusRequest statusRequest = new QueryInvoiceStatusRequest();
            // One timestamp and one request ID are shared by the basic and user headers, so both
            // describe the same request.
            Date timestamp = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
            ITaxHuAdapter basicHeader;
            String reqID = this.settings.getRequestID();
            basicHeader = new BasicHeaderRequestAdapter(reqID, timestamp);
            statusRequest.setHeader((BasicHeaderType)basicHeader.convert());
            
            ITaxHuAdapter userHeader;
            userHeader = new UserHeaderRequestAdapter(settings,reqID,new StringBuffer(),timestamp);
            statusRequest.setUser((UserHeaderType)userHeader.convert());
            
            statusRequest.setTransactionId(invoiceTransactionID);
            
            return statusRequest;
        }
        
        private <T extends DTOManageInvoiceRequest> BasicRequestType createManageInvoicesRequest(List<T>  exportedInvoices, HuTaxToken token) throws Exception {
            // The token, settings and plant all go to ManageInvoiceRequestAdapter, which builds
            // the full request.
            ITaxHuAdapter request = new ManageInvoiceRequestAdapter(exportedInvoices, token, settings, plant);
            return (BasicRequestType) request.convert();
        }
        
        private ResponseEntity<TokenExchangeResponse> invokeService(BasicRequestType object, String operation) throws IOException {
            ResponseEntity<TokenExchangeResponse> result ;

            // The endpoint is the environment string with the operation name appended, and the
            // reply body is bound to TokenExchangeResponse.
            result = restTemplate.postForEntity(settings.getEnvironment().concat(TOKEN_EXCHANGE), object, TokenExchangeResponse.class);

            return result;
        }
        
        private ResponseEntity<ManageInvoiceResponse> invokeInvoiceService(BasicRequestType object, String operation) throws IOException {
            ResponseEntity<ManageInvoiceResponse> result ;

            result = restTemplate.postForEntity(settings.getEnvironment().concat(MANAGE_INVOICE), object, ManageInvoiceResponse.class);

            return result;
        }
        
        /**
         * Returns the invoice status of the first processing result, or null when there is none;
         * queryInvoiceStatuses turns that null into export status 2.
         */
        private InvoiceStatusType invokeQueryInvoiceService(BasicRequestType object, String operation) throws IOException {
            ResponseEntity<QueryInvoiceStatusResponse> result ;

            result = restTemplate.postForEntity(settings.getEnvironment().concat(QUERY_INVOICE), object, QueryInvoiceStatusResponse.class);

            // The reply body and its processingResults wrapper must both be present; a null at
            // either step throws NullPointerException before any status is read.
            QueryInvoiceStatusResponse x = (QueryInvoiceStatusResponse)result.getBody();
            List<ProcessingResultType> y = x.getProcessingResults().getProcessingResult();
            
            // only the status of the first processing result is reported
            for (Iterator<ProcessingResultType> iterator = y.iterator(); iterator.hasNext();) {
                ProcessingResultType a = iterator.next();
                InvoiceStatusType b = a.getInvoiceStatus();
                return b;
            }
            
            // Reached only when the processing result list is empty.
            return null;
        }
        
        
        private TokenExchangeRequest createTokenExchangeRequestObject() throws Exception{
            // The token request is built from the settings alone.
            ITaxHuAdapter request = new TokenExchangeRequestAdapter(settings);
            return (TokenExchangeRequest) request.convert();
        }
}
