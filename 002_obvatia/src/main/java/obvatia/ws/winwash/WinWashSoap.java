package obvatia.ws.winwash;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(name = "WinWashSoap", targetNamespace = "http://lavans.nl/winwash")
@XmlSeeAlso({
    // Listing ObjectFactory makes JAXB load the classes it registers into the binding context that
    // the proxy builds for this interface. The wrapper beans and result types such as ArrayOfInt
    // and ArrayOfBatchInfo can then be marshalled and unmarshalled. If it is removed, any type not
    // reachable from the method signatures alone may be missing from that context.
    ObjectFactory.class
})
public interface WinWashSoap {


    /**
     * 
     * @return
     *     returns int
     */
    @WebMethod(action = "http://lavans.nl/winwash/wspActive")
    @WebResult(name = "wspActiveResult", targetNamespace = "http://lavans.nl/winwash")
    @RequestWrapper(localName = "wspActive", targetNamespace = "http://lavans.nl/winwash", className = "obvatia.ws.winwash.WspActive")
    @ResponseWrapper(localName = "wspActiveResponse", targetNamespace = "http://lavans.nl/winwash", className = "obvatia.ws.winwash.WspActiveResponse")
    public int wspActive();

    /**
     * Get the result of the last method call
     * 
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetResultOfLastMethodCall", action = "http://lavans.nl/winwash/GetResultOfLastMethodCall")
    @WebResult(name = "GetResultOfLastMethodCallResult", targetNamespace = "http://lavans.nl/winwash")
    @RequestWrapper(localName = "GetResultOfLastMethodCall", targetNamespace = "http://lavans.nl/winwash", className = "obvatia.ws.winwash.GetResultOfLastMethodCall")
    @ResponseWrapper(localName = "GetResultOfLastMethodCallResponse", targetNamespace = "http://lavans.nl/winwash", className = "obvatia.ws.winwash.GetResultOfLastMethodCallResponse")
    public String getResultOfLastMethodCall();

    /**
     * Login table
     * 
     * @param tableNumber
     * @param teamNumber
     */
    @WebMethod(operationName = "Logon", action = "http://lavans.nl/winwash/Logon")
    @RequestWrapper(localName = "Logon", targetNamespace = "http://lavans.nl/winwash", className = "obvatia.ws.winwash.Logon")
    @ResponseWrapper(localName = "LogonResponse", targetNamespace = "http://lavans.nl/winwash", className = "obvatia.ws.winwash.LogonResponse")
    public void logon(
        @WebParam(name = "tableNumber", targetNamespace = "http://lavans.nl/winwash")
        int tableNumber,
        @WebParam(name = "teamNumber", targetNamespace = "http://lavans.nl/winwash")
        int teamNumber);

    /**
     * Logoff table
     * 
     * @param tableNumber
     */
    @WebMethod(operationName = "Logoff", action = "http://lavans.nl/winwash/Logoff")
    @RequestWrapper(localName = "Logoff", targetNamespace = "http://lavans.nl/winwash", className = "obvatia.ws.winwash.Logoff")
    @ResponseWrapper(localName = "LogoffResponse", targetNamespace = "http://lavans.nl/winwash", className = "obvatia.ws.winwash.LogoffResponse")
    public void logoff(
        @WebParam(name = "tableNumber", targetNamespace = "http://lavans.nl/winwash")
        int tableNumber);

    /**
     * Starts a new batch on a table
     * 
     * @param teamNumber
     * @param liftNumber
     * @param batchID
     * @param washProgramme
     * @param routeCode
     */
    @WebMethod(operationName = "StartBatch", action = "http://lavans.nl/winwash/StartBatch")
    @RequestWrapper(localName = "StartBatch", targetNamespace = "http://lavans.nl/winwash", className = "obvatia.ws.winwash.StartBatch")
    @ResponseWrapper(localName = "StartBatchResponse", targetNamespace = "http://lavans.nl/winwash", className = "obvatia.ws.winwash.StartBatchResponse")
    public void startBatch(
        @WebParam(name = "teamNumber", targetNamespace = "http://lavans.nl/winwash")
        int teamNumber,
        @WebParam(name = "liftNumber", targetNamespace = "http://lavans.nl/winwash")
        int liftNumber,
        @WebParam(name = "batchID", targetNamespace = "http://lavans.nl/winwash")
        int batchID,
        @WebParam(name = "washProgramme", targetNamespace = "http://lavans.nl/winwash")
        int washProgramme,
        @WebParam(name = "routeCode", targetNamespace = "http://lavans.nl/winwash")
        String routeCode);

    /**
     * Notifies the WinWash about the starting of a batch
     * 
     * @param teamNumber
     * @param cartNumber
     * @param batchID
     * @param washProgramme
     * @param routeCode
     */
    @WebMethod(operationName = "StartBatchInCart", action = "http://lavans.nl/winwash/StartBatchInCart")
    @RequestWrapper(localName = "StartBatchInCart", targetNamespace = "http://lavans.nl/winwash", className = "obvatia.ws.winwash.StartBatchInCart")
    @ResponseWrapper(localName = "StartBatchInCartResponse", targetNamespace = "http://lavans.nl/winwash", className = "obvatia.ws.winwash.StartBatchInCartResponse")
    public void startBatchInCart(
        @WebParam(name = "teamNumber", targetNamespace = "http://lavans.nl/winwash")
        int teamNumber,
        @WebParam(name = "cartNumber", targetNamespace = "http://lavans.nl/winwash")
        int cartNumber,
        @WebParam(name = "batchID", targetNamespace = "http://lavans.nl/winwash")
        int batchID,
        @WebParam(name = "washProgramme", targetNamespace = "http://lavans.nl/winwash")
        int washProgramme,
        @WebParam(name = "routeCode", targetNamespace = "http://lavans.nl/winwash")
        String routeCode);

    /**
     * Gives the BatchNumber (on this table) of the recently finished batch back 
     * 
     * @param tableNumber
     * @return
     *     returns int
     */
    @WebMethod(operationName = "CallOffCleanBatch", action = "http://lavans.nl/winwash/CallOffCleanBatch")
    @WebResult(name = "CallOffCleanBatchResult", targetNamespace = "http://lavans.nl/winwash")
    @RequestWrapper(localName = "CallOffCleanBatch", targetNamespace = "http://lavans.nl/winwash", className = "obvatia.ws.winwash.CallOffCleanBatch")
    @ResponseWrapper(localName = "CallOffCleanBatchResponse", targetNamespace = "http://lavans.nl/winwash", className = "obvatia.ws.winwash.CallOffCleanBatchResponse")
    public int callOffCleanBatch(
        @WebParam(name = "tableNumber", targetNamespace = "http://lavans.nl/winwash")
        int tableNumber);

    /**
     * Gives the last started BatchNumber (on this table) back
     * 
     * @param tableNumber
     * @return
     *     returns int
     */
    @WebMethod(operationName = "GetLastBatch", action = "http://lavans.nl/winwash/GetLastBatch")
    @WebResult(name = "GetLastBatchResult", targetNamespace = "http://lavans.nl/winwash")
    @RequestWrapper(localName = "GetLastBatch", targetNamespace = "http://lavans.nl/winwash", className = "obvatia.ws.winwash.GetLastBatch")
    @ResponseWrapper(localName = "GetLastBatchResponse", targetNamespace = "http://lavans.nl/winwash", className = "obvatia.ws.winwash.GetLastBatchResponse")
    public int getLastBatch(
        @WebParam(name = "tableNumber", targetNamespace = "http://lavans.nl/winwash")
        int tableNumber);

    /**
     * Gives all BatchIDs of a given route back
     * 
     * @param routeCode
     * @return
     *     returns ArrayOfBatchInfo
     */
    @WebMethod(operationName = "GetBatchesOfRoute", action = "http://lavans.nl/winwash/GetBatchesOfRoute")
    @WebResult(name = "GetBatchesOfRouteResult", targetNamespace = "http://lavans.nl/winwash")
    @RequestWrapper(localName = "GetBatchesOfRoute", targetNamespace = "http://lavans.nl/winwash", className = "obvatia.ws.winwash.GetBatchesOfRoute")
    @ResponseWrapper(localName = "GetBatchesOfRouteResponse", targetNamespace = "http://lavans.nl/winwash", className = "obvatia.ws.winwash.GetBatchesOfRouteResponse")
    public ArrayOfBatchInfo getBatchesOfRoute(
        @WebParam(name = "routeCode", targetNamespace = "http://lavans.nl/winwash")
        String routeCode);

    /**
     * Stores the given barcode in the daybook
     * 
     * @param barCode
     * @param workLocation
     */
    @WebMethod(operationName = "StoreBarCode", action = "http://lavans.nl/winwash/StoreBarCode")
    @RequestWrapper(localName = "StoreBarCode", targetNamespace = "http://lavans.nl/winwash", className = "obvatia.ws.winwash.StoreBarCode")
    @ResponseWrapper(localName = "StoreBarCodeResponse", targetNamespace = "http://lavans.nl/winwash", className = "obvatia.ws.winwash.StoreBarCodeResponse")
    public void storeBarCode(
        @WebParam(name = "barCode", targetNamespace = "http://lavans.nl/winwash")
        int barCode,
        @WebParam(name = "workLocation", targetNamespace = "http://lavans.nl/winwash")
        String workLocation);

    /**
     * Stores the given barcode and the information to this barcode in the daybook if the workLocation is set to High Care 
     * 
     * @param itemName
     * @param articleNumberAndSize
     * @param boxNumber
     * @param route
     * @param customerNumber
     * @param barCode
     * @param sorting
     * @param workLocation
     */
    @WebMethod(operationName = "StoreArticleInformationHighCare", action = "http://lavans.nl/winwash/StoreArticleInformationHighCare")
    @RequestWrapper(localName = "StoreArticleInformationHighCare", targetNamespace = "http://lavans.nl/winwash", className = "obvatia.ws.winwash.StoreArticleInformationHighCare")
    @ResponseWrapper(localName = "StoreArticleInformationHighCareResponse", targetNamespace = "http://lavans.nl/winwash", className = "obvatia.ws.winwash.StoreArticleInformationHighCareResponse")
    public void storeArticleInformationHighCare(
        @WebParam(name = "barCode", targetNamespace = "http://lavans.nl/winwash")
        int barCode,
        @WebParam(name = "workLocation", targetNamespace = "http://lavans.nl/winwash")
        String workLocation,
        @WebParam(name = "customerNumber", targetNamespace = "http://lavans.nl/winwash")
        int customerNumber,
        @WebParam(name = "boxNumber", targetNamespace = "http://lavans.nl/winwash")
        int boxNumber,
        @WebParam(name = "route", targetNamespace = "http://lavans.nl/winwash")
        String route,
        @WebParam(name = "sorting", targetNamespace = "http://lavans.nl/winwash")
        String sorting,
        @WebParam(name = "itemName", targetNamespace = "http://lavans.nl/winwash")
        String itemName,
        @WebParam(name = "articleNumberAndSize", targetNamespace = "http://lavans.nl/winwash")
        String articleNumberAndSize);

    /**
     * Gives all BatchIDs of the given cart back
     * 
     * @param cartNumber
     * @return
     *     returns ArrayOfInt
     */
    @WebMethod(operationName = "GetBatchFromCart", action = "http://lavans.nl/winwash/GetBatchFromCart")
    @WebResult(name = "GetBatchFromCartResult", targetNamespace = "http://lavans.nl/winwash")
    @RequestWrapper(localName = "GetBatchFromCart", targetNamespace = "http://lavans.nl/winwash", className = "obvatia.ws.winwash.GetBatchFromCart")
    @ResponseWrapper(localName = "GetBatchFromCartResponse", targetNamespace = "http://lavans.nl/winwash", className = "obvatia.ws.winwash.GetBatchFromCartResponse")
    public ArrayOfInt getBatchFromCart(
        @WebParam(name = "cartNumber", targetNamespace = "http://lavans.nl/winwash")
        int cartNumber);

    /**
     * Gives the weight back measured on the given lift
     * 
     * @param liftNumber
     * @return
     *     returns int
     */
    @WebMethod(operationName = "GetWeightInt", action = "http://lavans.nl/winwash/GetWeightInt")
    @WebResult(name = "GetWeightIntResult", targetNamespace = "http://lavans.nl/winwash")
    @RequestWrapper(localName = "GetWeightInt", targetNamespace = "http://lavans.nl/winwash", className = "obvatia.ws.winwash.GetWeightInt")
    @ResponseWrapper(localName = "GetWeightIntResponse", targetNamespace = "http://lavans.nl/winwash", className = "obvatia.ws.winwash.GetWeightIntResponse")
    public int getWeightInt(
        @WebParam(name = "liftNumber", targetNamespace = "http://lavans.nl/winwash")
        int liftNumber);

    /**
     * Gives the weight back measured on the given lift
     * 
     * @param liftNumber
     * @return
     *     returns double
     */
    @WebMethod(operationName = "GetWeight", action = "http://lavans.nl/winwash/GetWeight")
    @WebResult(name = "GetWeightResult", targetNamespace = "http://lavans.nl/winwash")
    @RequestWrapper(localName = "GetWeight", targetNamespace = "http://lavans.nl/winwash", className = "obvatia.ws.winwash.GetWeight")
    @ResponseWrapper(localName = "GetWeightResponse", targetNamespace = "http://lavans.nl/winwash", className = "obvatia.ws.winwash.GetWeightResponse")
    public double getWeight(
        @WebParam(name = "liftNumber", targetNamespace = "http://lavans.nl/winwash")
        int liftNumber);

    /**
     * Gives the all assigned BatchIDs of a given High Care Table
     * 
     * @param tableNumber
     * @return
     *     returns ArrayOfInt
     */
    @WebMethod(operationName = "GetBatchesOfHCTable", action = "http://lavans.nl/winwash/GetBatchesOfHCTable")
    @WebResult(name = "GetBatchesOfHCTableResult", targetNamespace = "http://lavans.nl/winwash")
    @RequestWrapper(localName = "GetBatchesOfHCTable", targetNamespace = "http://lavans.nl/winwash", className = "obvatia.ws.winwash.GetBatchesOfHCTable")
    @ResponseWrapper(localName = "GetBatchesOfHCTableResponse", targetNamespace = "http://lavans.nl/winwash", className = "obvatia.ws.winwash.GetBatchesOfHCTableResponse")
    public ArrayOfInt getBatchesOfHCTable(
        @WebParam(name = "tableNumber", targetNamespace = "http://lavans.nl/winwash")
        int tableNumber);

}
