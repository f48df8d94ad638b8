/*
 * Handles web-service requests that add, update or remove flags on garments identified by primary
 * ID and business unit, and records each request in a web-service log. processFlagGarments and
 * processUnflagGarments share one pattern: check the module, replay a recent successful request
 * with the same message ID, validate the items one by one until the first error, change the flag
 * rows, then build the response and log record in a finally block. flagOneItem does the per-item
 * add or update for the flag path. msgResponse is an instance field filled by either process
 * method, so getABSServerResponse is meant to be called after one of them on the same instance.
 */
package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.WebServiceLog;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.errors.ErrorMessages;
import obvatia.bl.webservice.process.ProcessFlagGarments;
import obvatia.bl.webservice.process.ProcessUnflagGarments;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDWebServiceLog;
import obvatia.dal.garment.IPDFlag;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSUtil;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ABSServiceResponse;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ObjectFactory;

import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.bind.JAXBException;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Hold logic for InterfaceBOSWebSrvFlag Web Service
 */

@Service
@Scope("prototype")
public class InterfaceBOSWebSrvFlag implements MethodObject  {

    /**
     * Captured once in the constructor from the current thread's AppServer session and used for
     * plant, locale and module lookups in every later call.
     */
    protected Session session;
    protected IPDWebServiceLog pdWebServiceLog;
    protected IPDFlag pdFlag;
    protected IPDUniqueItemFlag pdUniqueItemFlag;
    protected IPDUniqueItem pdUniqueItem;

    /**
     * This class does not assign levelLog, so as an int field it starts at 0 (ALWAYS_LOG) and
     * errors are logged unless a subclass changes it.
     */
    protected int levelLog;

    protected Logger logger = Logger.getLogger(this.getClass());

    public final static String TRANSACTIONTYPE_UPDATE = "Update" ;

    public final static String CODE_OK = "OK";
    public final static String CODE_WARNING = "WARNING";
    public final static String CODE_ERROR = "ERROR";

    public final static  int ALWAYS_LOG = 0;
    public final static  int ONLY_ERROR = 1;
    public final static  int NEVER_LOG = 2;
    /**
     * Filled in the constructor from the plant's EXPORTCHARSET setting, falling back to setting
     * value 0 when the lookup fails.
     */
    protected String charsetName = "";
    protected final static String NEWLINE = "\r\n";

    // used to format the timestamp of already processed requests
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    protected DecimalFormat integerFormat = new DecimalFormat("###0");
    /**
     * Rebuilt at the start of each process call, so with the prototype scope each bean instance
     * holds the response of its own last request only.
     */
    protected ABSServiceResponse msgResponse;

    /**
     * Computed once in the constructor; when false, both process methods reject every request with
     * code ABS008 before touching the log or items.
     */
    protected boolean hasWS_GARMENTFLAGS;

    /**
     * Reads plant-level settings through the session, so a current session with a business unit
     * must exist when the bean is created.
     */
    public InterfaceBOSWebSrvFlag() {
        session = AppServer.getCurrentSession();
        int chset = 0;
        try {
            // Any failure here, including a missing or non-Integer setting, leaves chset at 0
            // instead of stopping construction.
            chset = (Integer) ProxyAppServer.getInstance().getSettingValue(
                    session.getCurrentBusinessUnit().getPlant(),"EXPORTCHARSET");
        } catch (Exception ex) {
            chset =0;
        }
        // ABSUtil maps the numeric setting to a charset name.
        charsetName = ABSUtil.getCharsetForSystemSetting(chset);
        try {
            // A failed module lookup is treated the same as the module being absent.
            hasWS_GARMENTFLAGS = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "WS_GARMENTFLAGS");
        }
        catch(Exception e){
            hasWS_GARMENTFLAGS = false;
        }
    }

    /**
     * Remove records from webservicelog older than the configured number of days.
     */
    public void removeWebSrvLog() throws ServerArchipelException {
        // If the REMOVEWEBSERVICELOG setting cannot be read, cleanDays stays 0 and the removal
        // below still runs with 0.
        int cleanDays = 0;
        try {
            cleanDays = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "REMOVEWEBSERVICELOG");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting PRINTBATCHPATH");
        }
        try {
            pdWebServiceLog.removeFromDate(cleanDays);
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error when remove records from web service log");
        }
    }

    /**
     * Returns whatever the last processFlagGarments or processUnflagGarments call left in
     * msgResponse, or null if neither has run on this instance.
     */
    public ABSServiceResponse getABSServerResponse() throws ServerArchipelException {
        return this.msgResponse;
    }


    /**
     * Same as the overload below with an empty addition, so the stored message becomes message
     * plus a single trailing space.
     */
    protected boolean  isProcessedWebServiceLog (String messageID, String transactionType, String function,
                                                 String application, String customer, String webUser, String returnCode,
                                                 String code, String message, String data, WebServiceLog wsLog) throws ServerArchipelException {
        return isProcessedWebServiceLog (messageID, transactionType,function,application,customer,webUser,returnCode,
                code, message,data,wsLog,"");
    }

    /**
     * Writes one log row for a request and reports success as a boolean instead of throwing;
     * exceptions are passed to ExceptionHandlerServer.handle unless levelLog is NEVER_LOG.
     */
    protected boolean  isProcessedWebServiceLog (String messageID, String transactionType, String function,
                                                 String application, String customer, String webUser, String returnCode,
                                                 String code, String message, String data, WebServiceLog wsLog, String addition) throws ServerArchipelException {
        // Both process methods pass null, so in this class a new WebServiceLog is always created
        // here.
        if (wsLog == null) {
            wsLog = new WebServiceLog();
        }
        try {
            wsLog.setRequestTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
            wsLog.setCode(code);
            wsLog.setFunction(function);
            wsLog.setCustomer(customer);
            wsLog.setWebUser(webUser);
            wsLog.setReturnCode(returnCode);
            wsLog.setMessage(message + " " + addition);
            wsLog.setMessageID(messageID);
            wsLog.setTransactionType(transactionType);
            wsLog.setApplication(application);
            // Null or empty data is stored as a single space, so the data column never receives an
            // empty buffer from this method.
            if (data != null  && !data.equals("")) {
                wsLog.setData(new StringBuffer(data));
            }
            else {
                wsLog.setData(new StringBuffer(" "));
            }
            // A positive ID means the row already exists and is updated; a new log has ID 0 or
            // less and is inserted.
            if (wsLog.getID() > 0) {
                pdWebServiceLog.store(wsLog);
            }
            else {
                pdWebServiceLog.create(wsLog);
            }
            return true;
        }
        catch (Exception e) {
            // The failure is swallowed either way; callers get false and the request response is
            // not affected.
            if (levelLog != NEVER_LOG) {
                ExceptionHandlerServer.handle(e);
            }
            return false;
        }
    }


    /**
     * Flags every listed item with the flag given on the first item; the response string is the
     * XML produced by ProcessFlagGarments, and msgResponse holds the status fields.
     */
    @AbsTransactional(doCommit = true)
    public String processFlagGarments(ArrayList uniqueItems, String msgRequest, String  messageID,
                                      String function, String application, String customer,
                                      String webUser) throws JAXBException, ServerArchipelException {

        ObjectFactory objFactory = new ObjectFactory();
        String response = "";
        // msgResponse is replaced before any check, so an earlier response on this instance is
        // lost even if this call fails early.
        msgResponse = objFactory.createABSServiceResponse();
        String msgError = "";
        // Starts as OK and becomes ERROR only in the ServerArchipelException branch or when the
        // finally block finds a codeError.
        String returnCode = CODE_OK;
        // Never cleared in this method, so the finally block decides about logging from returnCode
        // alone.
        boolean createWebServiceLog = true;
        String codeError = "";
        String codeAddition = "";

        try {
            // check module
            if (!hasWS_GARMENTFLAGS) {
                // getMessage of this exception yields the code (here ABS008) and the plant code
                // and ID go into the additional text, both read back in the catch below.
                throw new ABSWebServiceException("ABS008", "", " code = " + session.getCurrentBusinessUnit().getPlant().getCode() + ", id = " + session.getCurrentBusinessUnit().getPlant().getID());
            }

            // Looks up an earlier request by message ID and application to make repeated calls
            // idempotent.
            WebServiceLog wsLog = pdWebServiceLog.getWebSrvLog(messageID, application);
            Date today = new Date(System.currentTimeMillis());
            // A replay needs an earlier OK result for the same function (case-insensitive) and
            // ABSUtil.getDaysBetween of 1 or less; e.g. the same message ID sent again the next
            // day returns the stored data, while an earlier ERROR result is processed again.
            if (wsLog != null && wsLog.getReturnCode().equals(CODE_OK) && wsLog.getFunction().equalsIgnoreCase(function)
                    && ABSUtil.getDaysBetween(today, new Date(wsLog.getRequestTimestamp().getTime())) <= 1) {
                returnCode = CODE_OK;
                msgResponse.setMessageID(messageID);
                // This text contains "OK - Record already processed", which the finally block
                // tests for to leave these response fields in place and skip writing a new log
                // row.
                returnCode = wsLog.getReturnCode() + " - "  + "Record already processed";
                msgResponse.setResponseCode(returnCode);
                msgResponse.setCode(wsLog.getCode());
                msgResponse.setMessage("Record already processed by " + wsLog.getFunction()
                        + " request, at date: " + dateTimeFormat.format(wsLog.getRequestTimestamp()));
                response = wsLog.getData() != null ? wsLog.getData().toString() : "";
                // the stored data is returned, not the data built in the finally block
                return response;
            }
            else {
                UniqueItem uniqueItem = null;
                UniqueItemFlag uniqueItemFlag = null ;
                long flagID = 0;
                long uiID = 0;

                // Status IDs for type UI codes 20 and 30 are resolved once per request in the
                // session locale; items in any other status are rejected with WRR048.
                long statusInCirculationID = AppServer.getInstance().getStatusID("UI", "20", session.getLocale());
                long statusAssignedID = AppServer.getInstance().getStatusID("UI", "30", session.getLocale());

                // check parameters and business logic of request
                if (uniqueItems != null) {
                    Iterator it= uniqueItems.iterator();
                    int i = 0;
                    // Stops at the first item that sets codeError; items before it have already
                    // been flagged and stay flagged by the commit after the loop.
                    while (codeError.equals("")  && it.hasNext()) {
                        uniqueItem = (UniqueItem)it.next();
                        i++;
                        try {
                            // Only the first item's flag is read, so its flag code, action, start
                            // date and free text apply to every item in the list; later items' own
                            // flags are ignored.
                            if (i==1 && uniqueItem.getAllUniqueItemFlags() != null &&
                                    uniqueItem.getAllUniqueItemFlags().size() > 0) {
                                uniqueItemFlag = (UniqueItemFlag) uniqueItem.getAllUniqueItemFlags().get(0);
                                flagID = pdFlag.getFlagForFlagGarments(uniqueItemFlag.getCode());
                                if (flagID == 0) {
                                    codeError =  "WRR037" ;
                                }
                            }

                        }
                        catch (Exception ex) {
                            // A failing flag lookup is reported as WRR037, the same code as an
                            // unknown flag.
                            ExceptionHandlerServer.handleWithLogOnly(ex, "");
                            codeError =  "WRR037" ;
                        }
                        // uiID is reset per item so the add or update below cannot act on the
                        // previous item's ID.
                        uiID = 0;
                        long buID = 0;
                        // An item without a business unit leaves buID at 0, so it is skipped
                        // without an error code.
                        if (codeError.equals("")  && uniqueItem.getBusinessUnit() != null) {
                            try {
                                buID = HelperService.getIDByCode("BUSINESSUNIT", "CODE","BUSINESSUNIT_ID",
                                        uniqueItem.getBusinessUnit().getCode());
                            }
                            catch (Exception ex) {
                                if (levelLog != NEVER_LOG) {
                                    ExceptionHandlerServer.handleWithLogOnly(ex, "");
                                }
                                codeError = "WRR046";
                            }
                        }

                        // The unique item is resolved by its primary ID within the business unit,
                        // then its current status is loaded to check it.
                        if (buID > 0) {
                            try {
                                uiID = pdUniqueItem.getUniqueItemID(uniqueItem.getPrimaryID(), buID);
                                // A negative ID marks an unknown item; 0 is not treated as an
                                // error here but blocks the flag step, which needs uiID above 0.
                                if (uiID < 0) {
                                    codeError = "WRR038";
                                }
                                else {
                                    UniqueItemNonPool ui = new UniqueItemNonPool(uiID);
                                    pdUniqueItem.loadInfo(ui);
                                    // The item passes only in one of the two statuses resolved
                                    // above.
                                    if (ui.getStatus().getID() != statusInCirculationID  &&
                                            ui.getStatus().getID() != statusAssignedID) {
                                        codeError =  "WRR048";
                                    }

                                }
                            } catch (Exception ex) {
                                if (levelLog != NEVER_LOG) {
                                    ExceptionHandlerServer.handleWithLogOnly(ex, "");
                                }
                                codeError =  "WRR038";
                            }
                        }

                        // add or update
                        if (uniqueItemFlag != null && uniqueItemFlag.getAction() != null && uiID > 0 && flagID > 0 && codeError.equals("")) {
                            // Runs only when the item resolved, the first item supplied a flag
                            // with a non-null action and no error is pending; the returned code,
                            // such as WRR039, ends the loop.
                            codeError =  flagOneItem(uiID, flagID ,uniqueItemFlag.getAction(),uniqueItemFlag.getStartDate(),
                                    uniqueItemFlag.getFreeText());
                        }
                    }
                    // With no error codeError is empty and the message comes from ErrorMessages
                    // for that empty code.
                    msgError = ErrorMessages.getInstance().getMessage(codeError);
                    // Reached even when the loop stopped on an error, so changes for the items
                    // already processed are committed.
                    Transaction.commit();
                }
            }
        } catch (ABSWebServiceException webEx) {
            // Validation errors thrown as ABSWebServiceException do no rollback; the code and
            // additional text are turned into the error response in the finally block.
            codeError = webEx.getMessage();
            codeAddition = webEx.getAditionalErrorMessage();
        } catch (ServerArchipelException e) {
            // Unexpected server errors undo the transaction and report the exception message
            // through ABSUtil.substr with a limit of 1000.
            Transaction.rollback();
            returnCode = CODE_ERROR;
            ExceptionHandlerServer.handle(e);
            // codeError stays empty in this branch, so the finally block keeps this message and
            // sends an empty code.
            msgError = ABSUtil.substr(e.getMessage(), 1000);
        } finally {
            try {
                 // Any non-empty codeError, from validation or from ABSWebServiceException, turns
                 // the result into ERROR with the looked-up message plus the additional text.
                 if (!codeError.equals("")) {
                     // in case of a validation error return the matching error message
                     returnCode = CODE_ERROR;
                     msgError = ErrorMessages.getInstance().getMessage(codeError) + codeAddition;
                 }
                // If building the XML throws, the catch below handles it and the response fields
                // and log row below are skipped.
                response = ProcessFlagGarments.convertFlagToXML();
                // Skips overwriting the fields already set by the replay branch.
                if (returnCode.indexOf("OK - Record already processed") < 0) {
                    msgResponse.setMessageID(messageID);
                    msgResponse.setResponseCode(returnCode);
                    msgResponse.setCode(codeError);
                    msgResponse.setMessage(msgError);
                }
                // A replayed request only writes a debug line; any other outcome, OK or ERROR, is
                // logged with the built XML as data and committed.
                if (createWebServiceLog) {
                    if (returnCode.indexOf("OK - Record already processed") >= 0) {
                        logger.debug("InterfaceBOSWebSrvWearer.addWearer " + messageID + msgResponse.getResponseCode());
                    }
                    else {
                        isProcessedWebServiceLog(messageID, TRANSACTIONTYPE_UPDATE, function, application, customer,
                                webUser, returnCode, codeError, msgError, response, null, codeAddition);
                        Transaction.commit();
                    }
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }

        return response;
    }

    /**
     * Adds or updates one item-flag row and returns an error code, or an empty string when the
     * action succeeded or was not recognised.
     */
    public String flagOneItem(long uniqueItemId, long flagID ,String flagAction, Date startDate, String freeText)
            throws ServerArchipelException {
        // add or update
        UniqueItemFlag uiFlagForUpdate = null;
        // Stays -1 when the lookup throws, which the checks below treat the same as no existing
        // row.
        long uniqueItemFlagID = -1;
        String codeError = "";
        // A missing start date defaults to today.
        Date date = (startDate == null) ? new Date(System.currentTimeMillis()) : startDate;
        try {
            // Finds the existing row for this item and flag pair by matching both columns.
            uniqueItemFlagID = HelperService.getIDByCode("UNIQUEITEMFLAG",
                    "UNIQUEITEM_ID", 2, new String[] { "UNIQUEITEM_ID", "FLAG_ID"},
                    new Object[] { uniqueItemId, flagID });
        }
        catch (Exception ex) {
            if (levelLog != NEVER_LOG) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
        }

        // Only the flag ID is known here; the new Flag object carries no other loaded data.
        Flag flag = ((Flag) new Flag(flagID));
        // Matching is exact and case-sensitive; any action other than A or U falls through and
        // returns an empty code without changing data.
        switch (flagAction) {
            case "A" :
                // add
                if (uniqueItemFlagID <= 0) {
                    // Add creates the row only if none exists yet; an existing pair returns WRR039
                    // instead.
                    uiFlagForUpdate = new UniqueItemFlag(flag, date, freeText);
                    uiFlagForUpdate.setUniqueItemID(uniqueItemId);
                    pdUniqueItemFlag.create(uiFlagForUpdate);
                }
                else {
                    // already exists
                    codeError = "WRR039";
                }
                break;
            case "U" :
                // update
                if (uniqueItemFlagID <= 0) {
                    uiFlagForUpdate = new UniqueItemFlag(flag, date, freeText);
                    uiFlagForUpdate.setUniqueItemID(uniqueItemId);
                    pdUniqueItemFlag.create(uiFlagForUpdate);
                }
                else {
                    // For an existing row all flags of the item are loaded, and each one whose
                    // getID equals flagID gets the new start date and free text.
                    ArrayList uiFlagForUpdates = pdUniqueItemFlag.loadAll(uniqueItemId, false);
                    Iterator itUif = uiFlagForUpdates.iterator();
                    while (itUif.hasNext()) {
                        uiFlagForUpdate = (UniqueItemFlag) itUif.next();
                        if (uiFlagForUpdate.getID() == flagID) {
                            uiFlagForUpdate.setStartDate(date);
                            uiFlagForUpdate.setFreeText(freeText);
                            uiFlagForUpdate.setUniqueItemID(uniqueItemId);
                            pdUniqueItemFlag.updateUniqueItemFlagForWS(uiFlagForUpdate);
                        }
                    }
                }
                break;
        }
        // Exceptions from create, loadAll or update are not caught here and reach the caller's
        // ServerArchipelException handler.
        return codeError;
    }

    /**
     * Removes the first item's flag from every listed item, following the same checks and replay
     * logic as processFlagGarments.
     */
    @AbsTransactional(doCommit = true)
    public String processUnflagGarments(ArrayList uniqueItems, String msgRequest, String  messageID,
                                        String function, String application, String customer,
                                        String webUser) throws JAXBException, ServerArchipelException {

        ObjectFactory objFactory = new ObjectFactory();
        String response = "";
        // As in processFlagGarments, the previous response on this instance is discarded
        // immediately.
        msgResponse = objFactory.createABSServiceResponse();
        boolean createWebServiceLog = true;
        String msgError = "";
        String returnCode = CODE_OK;
        String codeAddition = "";
        String codeError = "";

        try {
            // check module
            if (!hasWS_GARMENTFLAGS) {
                throw new ABSWebServiceException("ABS008", "", " code = " + session.getCurrentBusinessUnit().getPlant().getCode() + ", id = " + session.getCurrentBusinessUnit().getPlant().getID());
            }

            WebServiceLog wsLog = pdWebServiceLog.getWebSrvLog(messageID, application);
            Date today  =new Date(System.currentTimeMillis());
            // Same replay rule as in processFlagGarments: earlier OK result, same function, at
            // most 1 day apart by ABSUtil.getDaysBetween.
            if (wsLog != null && wsLog.getReturnCode().equals(CODE_OK)  && wsLog.getFunction().equalsIgnoreCase(function)
                    && ABSUtil.getDaysBetween(today, new Date(wsLog.getRequestTimestamp().getTime())) <= 1) {
                returnCode = CODE_OK;
                msgResponse.setMessageID(messageID);
                // Unlike processFlagGarments, returnCode stays CODE_OK here; createWebServiceLog is
                // cleared so the finally block writes no second log record and keeps this response.
                String msg = wsLog.getReturnCode() + " - "  + "Record already processed";
                createWebServiceLog = false;
                msgResponse.setResponseCode(msg);
                msgResponse.setCode(wsLog.getCode());
                msgResponse.setMessage("Record already processed by " + wsLog.getFunction()
                         + " request, at date: " + dateTimeFormat.format(wsLog.getRequestTimestamp()));
                response = wsLog.getData() != null ? wsLog.getData().toString() : "";
                // the stored data is returned, not the data built in the finally block
                return response;
            }
            else {
                // Clears the code up front; the finally block sets it again for every non-replayed
                // request.
                msgResponse.setCode("");
                UniqueItem uniqueItem = null;
                UniqueItemFlag uniqueItemFlag = null ;
                long flagID = 0;
                long uiID = 0;
                long uniqueItemFlagID = 0;

                // Unlike the flag path, these status IDs are looked up inside the loop for each
                // item that resolves.
                long statusInCirculationID = 0;
                long statusAssignedID = 0;

                // unflag the items
                if (uniqueItems != null) {
                    Iterator it= uniqueItems.iterator();
                    int i = 0;
                    // Stops on the first error; flags already removed for earlier items are
                    // committed after the loop.
                    while (codeError.equals("")  && it.hasNext()) {
                        uniqueItem = (UniqueItem)it.next();
                        i++;
                        try {
                            // The flag code comes from the first item only, and no action is
                            // required for removal.
                            if (codeError.equals("") && i==1 && uniqueItem.getAllUniqueItemFlags() != null &&
                                    uniqueItem.getAllUniqueItemFlags().size() > 0) {
                                uniqueItemFlag = (UniqueItemFlag) uniqueItem.getAllUniqueItemFlags().get(0);
                                flagID = pdFlag.getFlagForFlagGarments(uniqueItemFlag.getCode());
                                if (flagID == 0) {
                                    codeError =  "WRR037" ;
                                }
                            }
                        }
                        catch (Exception ex) {
                            // Here a flag lookup failure goes through the full handler rather than
                            // log-only, and still yields WRR037.
                            ExceptionHandlerServer.handle(ex);
                            codeError =  "WRR037";
                        }

                        uiID = 0;
                        uniqueItemFlagID = 0;
                        long buID = 0;
                        if (codeError.equals("")  && uniqueItem.getBusinessUnit() != null) {
                            try {
                                buID = HelperService.getIDByCode("BUSINESSUNIT", "CODE","BUSINESSUNIT_ID",
                                        uniqueItem.getBusinessUnit().getCode());
                            }
                            catch (Exception ex) {
                                if (levelLog != NEVER_LOG) {
                                    ExceptionHandlerServer.handleWithLogOnly(ex, "");
                                }
                                codeError = "WRR046";
                            }
                        }

                        if (buID > 0) {
                            try {
                                uiID = pdUniqueItem.getUniqueItemID(uniqueItem.getPrimaryID(), buID);
                                if (uiID < 0) {
                                    codeError = "WRR038";
                                }
                                else {
                                    UniqueItemNonPool ui = new UniqueItemNonPool(uiID);
                                    pdUniqueItem.loadInfo(ui);
                                    // Items must be in one of the statuses for UI codes 20 or 30,
                                    // otherwise WRR048 ends the loop.
                                    statusInCirculationID = AppServer.getInstance().getStatusID("UI", "20", session.getLocale());
                                    statusAssignedID = AppServer.getInstance().getStatusID("UI", "30", session.getLocale());
                                    if (ui.getStatus().getID() != statusInCirculationID  &&
                                            ui.getStatus().getID() != statusAssignedID) {
                                        codeError =  "WRR048";
                                    }

                                }
                            } catch (Exception ex) {
                                if (levelLog != NEVER_LOG) {
                                    ExceptionHandlerServer.handleWithLogOnly(ex, "");
                                }
                                codeError =  "WRR038";
                            }
                        }

                        // remove
                        if (codeError.equals("") && uiID > 0 && flagID > 0) {
                            // The item-flag ID is only looked up when this item passed validation.
                            // Otherwise it stays 0 for this item.
                            uniqueItemFlagID = HelperService.getIDByCode("UNIQUEITEMFLAG",
                                    "UNIQUEITEM_ID", 2, new String[] { "UNIQUEITEM_ID", "FLAG_ID"},
                                    new Object[] { uiID, flagID });
                        }
                        // uniqueItemFlagID is declared outside the loop and reset for each item.
                        if (uniqueItemFlagID != 0) {
                            // A pair with no existing row gives an ID of 0 from the lookup, if
                            // getIDByCode reports absence that way, and nothing is removed for
                            // that item.
                            pdUniqueItemFlag.removeUniqueItemFlag(uniqueItemFlagID,flagID);
                        }
                    }
                    // Reached after the loop even when it ended on an error, committing removals
                    // done so far.
                    msgError = ErrorMessages.getInstance().getMessage(codeError);
                    Transaction.commit();
                }
            }

        } catch (ABSWebServiceException webEx) {
            // The exception's message is the error code, e.g. ABS008 when the module is missing.
            codeError = webEx.getMessage();
            codeAddition = webEx.getAditionalErrorMessage();
        } catch (ServerArchipelException e) {
            // A server error rolls back and reports the exception text, limited through
            // ABSUtil.substr to 1000.
            Transaction.rollback();
            returnCode = CODE_ERROR;
            ExceptionHandlerServer.handle(e);
            msgError = ABSUtil.substr(e.getMessage(), 1000);
        } finally {
            try {
                if (!codeError.equals("")) {
                    // in case of a validation error return the matching error message
                    returnCode = CODE_ERROR;
                    msgError = ErrorMessages.getInstance().getMessage(codeError) + codeAddition;
                }
                try {
                    // A failing XML build is only logged, leaving response empty, and the log row
                    // is still written.
                    response = ProcessUnflagGarments.convertFlagToXML();
                }
                catch (IOException ex)         {
                    ExceptionHandlerServer.handleWithLogOnly(ex, "Error when creating data filed for webserviceLog!");
                }
                // False only after a replay, so a replayed request leaves the earlier log row as
                // the single record.
                if (createWebServiceLog ){
                    isProcessedWebServiceLog(messageID, TRANSACTIONTYPE_UPDATE, function, application, customer,
                            webUser, returnCode, codeError, msgError, response, null, codeAddition);
                    Transaction.commit();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
            // The response fields are set after logging, outside the inner try, so they are filled
            // even when logging or committing failed.
            if (createWebServiceLog) {
                msgResponse.setMessageID(messageID);
                msgResponse.setResponseCode(returnCode);
                msgResponse.setCode(codeError);
                msgResponse.setMessage(msgError);
            }
        }
        return response;
    }
}
