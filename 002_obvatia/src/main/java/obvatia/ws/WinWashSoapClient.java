/*
 * Sends one request to the WinWash SOAP service. processRequest builds the service from the given
 * WSDL URL, picks the operation named by the request's method and passes only the request fields
 * that operation needs. It stores the reply in the typed slot of a WinWashResponse. The two
 * transformToList helpers unwrap array replies into plain lists, and main is a stand-alone call of
 * getWeight against a local endpoint.
 */
package obvatia.ws;

import obvatia.bl.session.Session;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.ws.winwash.ArrayOfBatchInfo;
import obvatia.ws.winwash.ArrayOfInt;
import obvatia.ws.winwash.WinWash;
import obvatia.ws.winwash.WinWashSoap;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class WinWashSoapClient {
    
    private Session session; 
    
    private URL wsdlLocation;
    
    public WinWashSoapClient(Session aSession, URL aWsdlLocation) {
        session = aSession;
        wsdlLocation = aWsdlLocation;
    }

    public WinWashResponse processRequest(WinWashRequest aRequest) 
    throws ServerArchipelException {
        if(aRequest == null) {
            throw new IllegalArgumentException("Invalid (null) WinWashRequest receved!");
        }
        
        WinWashResponse response = null;
        
        try {
            // A new service object and port are created on every call, so no port is shared
            // between requests.
            WinWash winWash = new WinWash(wsdlLocation);
            WinWashSoap winWashSoap = winWash.getWinWashSoap();   
            
            // Created only after the port is obtained, so when building the service fails the
            // method reaches the return with response still null, provided the exception handler
            // returns.
            response = new WinWashResponse();
            
            // Each value-returning case fills exactly one of the int, list, double or string
            // slots. logoff, logon, startBatch, startBatchInCart and the two store operations fill
            // none and return an empty response.
            switch(aRequest.getMethod()) {
                case callOffCleanBatch :  
                    response.setIntResponse(winWashSoap.callOffCleanBatch(aRequest.getTableNumber()));
                    break;                
                case getBatchFromCart :  
                    // This call is keyed by cart number while the table-based calls use
                    // getTableNumber; a null array reply becomes a null list.
                    response.setListResponse(transformToList(winWashSoap.getBatchFromCart(aRequest.getCartNumber())));
                    break;                
                case getBatchesOfHCTable :  
                    response.setListResponse(transformToList(winWashSoap.getBatchesOfHCTable(aRequest.getTableNumber())));
                    break;                
                case getBatchesOfRoute :  
                    response.setListResponse(transformToList(winWashSoap.getBatchesOfRoute(aRequest.getRoute())));
                    break;                
                case getLastBatch :  
                    response.setIntResponse(winWashSoap.getLastBatch(aRequest.getTableNumber()));
                    break;                
                case getResultOfLastMethodCall :  
                    response.setStrResponse(winWashSoap.getResultOfLastMethodCall());
                    break;                
                case getWeight :  
                    response.setDoubleResponse(winWashSoap.getWeight(aRequest.getLiftNumber()));
                    break;                
                case getWeightInt :  
                    response.setIntResponse(winWashSoap.getWeightInt(aRequest.getLiftNumber()));
                    break;                
                case logoff :  
                    winWashSoap.logoff(aRequest.getTableNumber());
                    break;                
                case logon :  
                    winWashSoap.logon(aRequest.getTableNumber(), aRequest.getTeamNumber());
                    break;                
                case startBatch :  
                    winWashSoap.startBatch(aRequest.getTeamNumber(), aRequest.getLiftNumber(), aRequest.getBatchID(), aRequest.getWashProgramme(), aRequest.getRoute());
                    break;                
                case startBatchInCart :  
                    winWashSoap.startBatchInCart(aRequest.getTeamNumber(), aRequest.getCartNumber(), aRequest.getBatchID(), aRequest.getWashProgramme(), aRequest.getRoute());
                    break;                
                case storeArticleInformationHighCare :  
                    winWashSoap.storeArticleInformationHighCare(aRequest.getBarCode(), aRequest.getWorkLocation(), aRequest.getCustomerNumber(), aRequest.getBoxNumber(), aRequest.getRoute(), aRequest.getSorting(), aRequest.getItemName(), aRequest.getArticleNumberAndSize());
                    break;                
                case storeBarCode :  
                    winWashSoap.storeBarCode(aRequest.getBarCode(), aRequest.getWorkLocation());
                    break;                
                case wspActive :  
                    response.setIntResponse(winWashSoap.wspActive());
                    break;                
                default:
                    // With assertions enabled this throws AssertionError, which is an Error and
                    // escapes the catch below; otherwise the IllegalArgumentException is thrown
                    // and, being an Exception, goes to the handler.
                    assert(false);
                    throw new IllegalArgumentException("Invalid WinWashRequest.method receved!");
            }
            
        }
        catch (Exception e) {
            // Every Exception from building the service or calling it, including the
            // IllegalArgumentException above, is passed to the handler; if the handler returns,
            // the partly filled or null response is returned.
            ExceptionHandlerServer.handle(e);
        }
        
        return response;
    }       
    
    /**
     * Returns the wrapped int list, or null when the reply itself is null.
     */
    private List transformToList(ArrayOfInt in) {
        if(in == null) {
            return null;
        }
        
        return in.getInt();
    }

    /**
     * Same unwrapping for batch info replies, with null in giving null out.
     */
    private List transformToList(ArrayOfBatchInfo in) {
        if(in == null) {
            return null;
        }
        
        return in.getBatchInfo();
    }  
   
    public static void main(String[] args) {
        URL url = null;
        
        try {
            // Fixed local endpoint; a malformed URL only prints the stack trace and ends main.
            url = new URL("http://localhost:8080/WinWashServer/WinWashSoap?wsdl");
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
            return ;
        }
        
        WinWash winWash = new WinWash(url);
        WinWashSoap winWashSoap = winWash.getWinWashSoap();
        
        System.out.println(winWashSoap.getWeight(12));
        System.out.println("==============OK====================");        
    }    
}
