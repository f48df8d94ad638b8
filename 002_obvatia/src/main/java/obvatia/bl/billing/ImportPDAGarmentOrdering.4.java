package obvatia.bl.billing;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDRouteTransactionType;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ImportPDAGarmentOrdering implements MethodObject
{
    private IPDWearer pdWearer;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDWearerInventory pdWearerInventory;
    private IPDRouteTransaction pdRouteTransaction;
    private IPDRouteTransactionType pdRouteTransactionType;
    private IPDStop pdStop;
    private Plant plant;
    private String mobileDevice;
    Date dateForUpdate;
    private int defaultWearerNr;

    /*
     * INVENTORY_TRANSACTION_STYLE_EXCHANGE
     * Changes prod/size for the current WearerInventory picked from
     * the garderobe and loaded in MobileDevice
     * */
    public boolean createRouteTransactionForExchangeProduct(ProxyCallbackProgressListener proxyPL,
                                                            long route_id,
                                                            InvTransXML invTrans,
                                                            Customer cust,
                                                            Date routeDate)
    {
        //get the Wearer Employment from PDA
        Wearer w = null;
        WearerEmployment we = null;
        try
        {
            w = checkIfExistsWearer(proxyPL, invTrans.getWearerID(), invTrans);
            if (w == null)
            {
                return false;
            }
            we = getWearerEmpl(proxyPL, w, invTrans);
        }
        catch (Exception e)
        {
            if (proxyPL != null)
            {
                proxyPL.setErrorMessage("Error : " + e.getMessage());
            }
            writeInLog("Error : " + e.getMessage(), 3);
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
            return false;
        }
        RouteTransaction rt = null;
        RouteTransactionType rtt_304 = new RouteTransactionType(304);
        RouteTransactionType rtt_305 = new RouteTransactionType(305);
        // If loading fails, only a log entry is written and the types keep just their IDs.
        // isApproveManually_YN is then read from an unloaded object, so its default decides
        // approval.
        try
        {
            pdRouteTransactionType.load(rtt_304);
            pdRouteTransactionType.load(rtt_305);
        }
        catch (ServerArchipelException e)
        {
            ExceptionHandlerServer.addToLogOnly("Error loading info for RouteTransactionType"
                    + ".INVENTORY_TRANSACTION_STYLE_EXCHANGE with id304");
        }
        ReasonCode reasonCode = null;
        try
        {
            // getAdjustmentReason returns null for a blank or unknown code, and the transaction is
            // then created without a reason code.
            reasonCode = getAdjustmentReason(invTrans.getReasonCode());
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.addToLogOnly("Error determining reason code for INVENTORY_TRANSACTION_QUIT_PRODUCT, for code " + invTrans.getCode());
        }
        // -1 stays in place when no device matches this plant and code, and a MobileDevice with ID
        // -1 is then linked to every transaction.
        long mobileDeviceID = -1;
        try
        {
            mobileDeviceID = HelperService.getIDByCode("MOBILEDEVICE", "MOBILEDEVICE_ID", "PLANT_ID", plant.getID(), "CODE", mobileDevice);
        }
        catch (ServerArchipelException ex)
        {
            ExceptionHandlerServer.addToLogOnly("No mobile device found for mobile device code = " + mobileDevice);
        }

        ArrayList invList = invTrans.getInventories();
        Iterator itProds = invList.iterator();
        // Each product line becomes its own RouteTransaction. If one create fails, the method
        // returns false at once. Transactions already created for earlier lines are not undone,
        // and later lines are skipped.
        while (itProds.hasNext())
        {
            InvProdXML prodXML = (InvProdXML) itProds.next();
            try
            {
                rt = new RouteTransaction();
                // The stop is looked up again for every line even though customer and route do not
                // change inside the loop.
                Stop stop = pdStop.getFirstStopForRouteControlAndCustomer(cust.getID(), route_id);
                rt.setStop(stop);
                // Type 304 is used when the product ID changed from the original, and 305 when
                // only the size or finishing changed on the same product.
                if (prodXML.getPID() != prodXML.getOrgPID())
                {
                    rt.setRouteTransactionType(rtt_304);
                }
                else
                {
                    rt.setRouteTransactionType(rtt_305);
                }
                Timestamp nowTS = new Timestamp(System.currentTimeMillis());
                // Manually approved types start at status 0 with no approver. All other types are
                // approved at once by the current system user with the same timestamp.
                if (rt.getRouteTransactionType().isApproveManually_YN())
                {
                    rt.setApprovalStatus(0);
                }
                else
                {
                    rt.setApprovalStatus(1);
                    rt.setApprovalTimestamp(nowTS);
                    rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
                }

                rt.setRouteControl(new RouteControl(route_id));
                rt.setCreationSystemUserID(AppServer.getCurrentSysUserID());
                rt.setPdaCreationTimestamp(nowTS);
                rt.setImportedTimestamp(nowTS);
                rt.setImportedTimestamp(nowTS);
                rt.setMobileDevice(new MobileDevice(mobileDeviceID));
                rt.setReasonCode(reasonCode);
                rt.setWearer(new Wearer(invTrans.getWearerID()));
                String finCode = "";
                if (prodXML.getFID() > 0)
                {
                    finCode = getCodeValue("FINISHINGMETHOD", "FINISHINGMETHOD_ID", prodXML.getFID());
                }
                //find a wearer inventory relation to link existing one
                SelectionCriteria sc = new SelectionCriteria();
                //set the conditions to search for
                sc.addCondition("product", 1, prodXML.getOrgPID(), 9);
                sc.addCondition("sizeDefinition", 1, prodXML.getOrgSID(), 9);
                if (prodXML.getFID() > 0)
                {
                    sc.addCondition("finishingMethod", 1, prodXML.getFID(), 9);
                }
                // This uses we.getID(). If getWearerEmpl returned null, this throws a
                // NullPointerException, which the ServerArchipelException catch below does not
                // handle.
                sc.addCondition("weareremployment_id", 1, we.getID(), 9);
                ArrayList listWI = pdWearerInventory.getCollection(sc);
                // Only the first match is linked. When nothing matches, the transaction is stored
                // without a wearer inventory.
                if (listWI != null && listWI.size() > 0)
                {
                    rt.setWearerInventory((WearerInventory) listWI.get(0));
                }

                //link to productListPerCustomer
                ProductListPerCustomer plpc = null;

                try
                {
                    // The -1 argument is passed the same way in every lookup here. A lookup
                    // failure is only logged, and plpc stays null.
                    plpc = pdProductListPerCustomer.getFirstActiveProductListPerCustomer(cust.getID(),
                                                                                         prodXML.getPID(),
                                                                                         -1,
                                                                                         prodXML.getSID(),
                                                                                         prodXML.getFID(),
                                                                                         routeDate);
                }
                catch (Exception ex)
                {
                    writeLogs("", 2, ex);
                }
                rt.setPlpc(plpc);
                // The old product-list link is only looked up when both original IDs are positive.
                // It reuses the new finishing ID, since no original finishing ID is read.
                if (prodXML.getOrgPID() > 0 && prodXML.getOrgSID() > 0)
                {
                    ProductListPerCustomer oldPlpc = null;
                    try
                    {
                        oldPlpc = pdProductListPerCustomer.getFirstActiveProductListPerCustomer(cust.getID(),
                                                                                                prodXML.getOrgPID(),
                                                                                                -1,
                                                                                                prodXML.getOrgSID(),
                                                                                                prodXML.getFID(),
                                                                                                routeDate);
                    }
                    catch (Exception ex)
                    {
                        writeLogs("", 2, ex);
                    }
                    rt.setOldPlpc(oldPlpc);
                }
                rt.setDateValue1(dateForUpdate);
                // The end of the validity period is open, set to the application's maximum date.
                rt.setDateValue2(ABSUtil.getABSMaxDate());

                rt.setStringValue6(invTrans.getRef());
                rt.setStringValue7(invTrans.getRem());
                rt.setNumberValue1(prodXML.getQty());
                rt.setNumberValue2(prodXML.getChg());
                rt.setNumberValue3(prodXML.getPID());
                rt.setNumberValue4(prodXML.getSID());
                // An explicit finishing ID from the device takes priority. Otherwise the finishing
                // method from the product list is used. If neither is present, NumberValue5 is
                // left unset.
                if (prodXML.getFID() > 0)
                {
                    rt.setNumberValue5(prodXML.getFID());
                }
                else if (plpc != null && plpc.getFinishingMethod() != null)
                {
                    rt.setNumberValue5(plpc.getFinishingMethod().getID());
                }
                rt.setNumberValue6(prodXML.getTID());
                // A price of 0.0 is treated as "no price", so DoubleValue1 stays unset instead of
                // being stored as zero.
                if (prodXML.getPrice() != 0.0)
                {
                    rt.setDoubleValue1(prodXML.getPrice());
                }
                pdRouteTransaction.create(rt);
            }
            catch (ServerArchipelException ex)
            {
                ExceptionHandlerServer.addToLogOnly("Error while Creating INVENTORY_TRANSACTION_STYLE_EXCHANGE for wearer number " + invTrans.getWearerNr());
                return false;
            }
        }
        return true;
    }

    /*
     * INVENTORY_TRANSACTION_DECREASE_WEARER_INVENTORY
     * isWear decreased for the current WearerInventory for the Wearer picked from
     * the garderobe and loaded in MobileDevice
     * */

    public boolean createRouteTransactionForDecreaseQtyProduct(ProxyCallbackProgressListener proxyPL,
                                                               long route_id,
                                                               InvTransXML invTrans,
                                                               Customer cust,
                                                               Date routeDate)
    {
        //get the Wearer Employment from PDA
        Wearer w = null;
        // This follows the same flow as the exchange method, but uses a single transaction type,
        // 306, and looks up inventory by the new product, finishing and size.
        WearerEmployment we = null;
        try
        {
            w = checkIfExistsWearer(proxyPL, invTrans.getWearerID(), invTrans);
            if (w == null)
            {
                writeInLog("Transaction for INVENTORY_TRANSACTION_DECREASE_WEARER_INVENTORY not created for wearerID " + invTrans.getWearerID() + " doesn't exist!", 2);
                return false;
            }
            we = getWearerEmpl(proxyPL, w, invTrans);
        }
        catch (Exception e)
        {
            if (proxyPL != null)
            {
                proxyPL.setErrorMessage("Error : " + e.getMessage());
            }
            writeInLog("Error : " + e.getMessage(), 3);
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
            return false;
        }
        RouteTransaction rt = null;
        RouteTransactionType rtt = new RouteTransactionType(306);
        try
        {
            pdRouteTransactionType.load(rtt);
        }
        catch (ServerArchipelException e)
        {
            ExceptionHandlerServer.addToLogOnly("Error loading info for INVENTORY_TRANSACTION_DECREASE_WEARER_INVENTORY with id306");
        }
        ReasonCode reasonCode = null;
        try
        {
            reasonCode = getAdjustmentReason(invTrans.getReasonCode());
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.addToLogOnly("Error determining reason code for INVENTORY_TRANSACTION_DECREASE_WEARER_INVENTORY, for code " + invTrans.getCode());
        }
        long mobileDeviceID = -1;
        try
        {
            mobileDeviceID = HelperService.getIDByCode("MOBILEDEVICE", "MOBILEDEVICE_ID", "PLANT_ID", plant.getID(), "CODE", mobileDevice);
        }
        catch (ServerArchipelException ex)
        {
            ExceptionHandlerServer.addToLogOnly("No mobile device found for mobile device code = " + mobileDevice);
        }
        String msgError = "";
        ArrayList invList = invTrans.getInventories();
        Iterator itProds = invList.iterator();
        while (itProds.hasNext())
        {
            InvProdXML prodXML = (InvProdXML) itProds.next();
            try
            {
                rt = new RouteTransaction();
                Stop stop = pdStop.getFirstStopForRouteControlAndCustomer(cust.getID(), route_id);
                rt.setStop(stop);
                rt.setRouteTransactionType(rtt);

                Timestamp nowTS = new Timestamp(System.currentTimeMillis());
                if (rtt.isApproveManually_YN())
                {
                    rt.setApprovalStatus(0);
                }
                else
                {
                    rt.setApprovalStatus(1);
                    rt.setApprovalTimestamp(nowTS);
                    rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
                }

                rt.setRouteControl(new RouteControl(route_id));
                rt.setCreationSystemUserID(AppServer.getCurrentSysUserID());
                rt.setPdaCreationTimestamp(nowTS);
                rt.setImportedTimestamp(nowTS);
                rt.setMobileDevice(new MobileDevice(mobileDeviceID));
                rt.setReasonCode(reasonCode);
                rt.setWearer(new Wearer(invTrans.getWearerID()));
                // The argument order here is product, finishing, then size. This differs from the
                // order used in the product-list lookup below.
                ArrayList listWI = getWearerInvForProdSizePerWearer(proxyPL, invTrans.getWearerID(), prodXML.getPID(), prodXML.getFID(), prodXML.getSID(), w, we);
                if (listWI != null && listWI.size() > 0)
                {
                    rt.setWearerInventory((WearerInventory) listWI.get(0));
                }
                //find the productlist per customer that links production garment order and this transaction
                ProductListPerCustomer plpc = null;
                // Only ServerArchipelException is caught here. Any other exception escapes the
                // loop's catch and the method.
                try
                {
                    plpc = pdProductListPerCustomer.getFirstActiveProductListPerCustomer(cust.getID(),
                                                                                         prodXML.getPID(),
                                                                                         -1,
                                                                                         prodXML.getSID(),
                                                                                         prodXML.getFID(),
                                                                                         routeDate);
                }
                catch (ServerArchipelException ex)
                {
                    ExceptionHandlerServer.addToLogOnly("Error while determining productlistpercustomer= " + ex.getMessage());
                }
                rt.setPlpc(plpc);

                rt.setNumberValue1(prodXML.getQty());
                rt.setNumberValue2(prodXML.getChg());
                rt.setNumberValue3(prodXML.getPID());
                rt.setNumberValue4(prodXML.getSID());
                if (prodXML.getFID() > 0)
                {
                    rt.setNumberValue5(prodXML.getFID());
                }
                else if (plpc != null && plpc.getFinishingMethod() != null)
                {
                    rt.setNumberValue5(plpc.getFinishingMethod().getID());
                }
                rt.setNumberValue6(prodXML.getTID());
                if (prodXML.getPrice() != 0.0)
                {
                    rt.setDoubleValue1(prodXML.getPrice());
                }
                pdRouteTransaction.create(rt);
            }
            catch (ServerArchipelException ex)
            {
                writeLogs("Error while Creating INVENTORY_TRANSACTION_DECREASE_WEARER_INVENTORY for wearer number " + invTrans.getWearerNr(), 3, ex);
                return false;
            }
        }
        return true;
    }

    /*
     * INVENTORY_TRANSACTION_INCREASE_WEARER_INVENTORY
     * wear is increased of the current WearerInventory for the Wearer picked from
     * the garderobe and loaded in MobileDevice
     * */

    public boolean createRouteTransactionForIncreaseQtyProduct(ProxyCallbackProgressListener proxyPL,
                                                               long route_id,
                                                               InvTransXML invTrans,
                                                               Customer cust,
                                                               Date routeDate)
    {
        //get the Wearer Employment from PDA
        Wearer w = null;
        // This is the same flow as the decrease method, with type 307. It also stores the
        // reference and remark text like the exchange method does.
        WearerEmployment we = null;
        try
        {
            w = checkIfExistsWearer(proxyPL, invTrans.getWearerID(), invTrans);
            if (w == null)
            {
                writeInLog("Transaction for INVENTORY_TRANSACTION_INCREASE_WEARER_INVENTORY not created for wearerID " + invTrans.getWearerID() + " doesn't exist!", 2);
                return false;
            }
            we = getWearerEmpl(proxyPL, w, invTrans);
        }
        catch (Exception e)
        {
            if (proxyPL != null)
            {
                proxyPL.setErrorMessage("Error : " + e.getMessage());
            }
            writeInLog("Error : " + e.getMessage(), 3);
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
            return false;
        }
        RouteTransaction rt = null;
        RouteTransactionType rtt = new RouteTransactionType(307);
        try
        {
            pdRouteTransactionType.load(rtt);
        }
        catch (ServerArchipelException e)
        {
            ExceptionHandlerServer.addToLogOnly("Error loading info for INVENTORY_TRANSACTION_INCREASE_WEARER_INVENTORY with id307");
        }
        ReasonCode reasonCode = null;
        try
        {
            reasonCode = getAdjustmentReason(invTrans.getReasonCode());
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.addToLogOnly("Error determining reason code for INVENTORY_TRANSACTION_INCREASE_WEARER_INVENTORY, for code " + invTrans.getCode());
        }
        long mobileDeviceID = -1;
        try
        {
            mobileDeviceID = HelperService.getIDByCode("MOBILEDEVICE", "MOBILEDEVICE_ID", "PLANT_ID", plant.getID(), "CODE", mobileDevice);
        }
        catch (ServerArchipelException ex)
        {
            ExceptionHandlerServer.addToLogOnly("No mobile device found for mobile device code = " + mobileDevice);
        }

        ArrayList invList = invTrans.getInventories();
        Iterator itProds = invList.iterator();
        while (itProds.hasNext())
        {
            InvProdXML prodXML = (InvProdXML) itProds.next();
            try
            {
                rt = new RouteTransaction();
                Stop stop = pdStop.getFirstStopForRouteControlAndCustomer(cust.getID(), route_id);
                rt.setStop(stop);
                rt.setRouteTransactionType(rtt);
                Timestamp nowTS = new Timestamp(System.currentTimeMillis());
                if (rtt.isApproveManually_YN())
                {
                    rt.setApprovalStatus(0);
                }
                else
                {
                    rt.setApprovalStatus(1);
                    rt.setApprovalTimestamp(nowTS);
                    rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
                }

                rt.setRouteControl(new RouteControl(route_id));
                rt.setCreationSystemUserID(AppServer.getCurrentSysUserID());
                rt.setPdaCreationTimestamp(nowTS);
                rt.setImportedTimestamp(nowTS);
                rt.setMobileDevice(new MobileDevice(mobileDeviceID));
                rt.setReasonCode(reasonCode);
                rt.setWearer(new Wearer(invTrans.getWearerID()));
                ArrayList listWI = getWearerInvForProdSizePerWearer(proxyPL, invTrans.getWearerID(), prodXML.getPID(), prodXML.getFID(), prodXML.getSID(), w, we);
                if (listWI != null && listWI.size() > 0)
                {
                    rt.setWearerInventory((WearerInventory) listWI.get(0));
                }
                //find the productlist per customer that links production garment order and this transaction
                ProductListPerCustomer plpc = null;
                try
                {
                    plpc = pdProductListPerCustomer.getFirstActiveProductListPerCustomer(cust.getID(),
                                                                                         prodXML.getPID(),
                                                                                         -1,
                                                                                         prodXML.getSID(),
                                                                                         prodXML.getFID(),
                                                                                         routeDate);
                }
                catch (ServerArchipelException ex)
                {
                    ExceptionHandlerServer.addToLogOnly("Error while determining productlistpercustomer= " + ex.getMessage());
                }
                rt.setPlpc(plpc);
                rt.setStringValue6(invTrans.getRef());
                rt.setStringValue7(invTrans.getRem());
                rt.setNumberValue1(prodXML.getQty());
                rt.setNumberValue2(prodXML.getChg());
                rt.setNumberValue3(prodXML.getPID());
                rt.setNumberValue4(prodXML.getSID());
                if (prodXML.getFID() > 0)
                {
                    rt.setNumberValue5(prodXML.getFID());
                }
                else if (plpc != null && plpc.getFinishingMethod() != null)
                {
                    rt.setNumberValue5(plpc.getFinishingMethod().getID());
                }
                rt.setNumberValue6(prodXML.getTID());
                if (prodXML.getPrice() != 0.0)
                {
                    rt.setDoubleValue1(prodXML.getPrice());
                }
                pdRouteTransaction.create(rt);
            }
            catch (ServerArchipelException ex)
            {
                writeLogs("Error while Creating INVENTORY_TRANSACTION_INCREASE_WEARER_INVENTORY for wearer number " + invTrans.getWearerNr(), 3, ex);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a ReasonCode carrying only its ID and code, or null when the code is blank or cannot
     * be resolved. An unknown code is logged but never thrown.
     */
    private ReasonCode getAdjustmentReason(String reasonCode)
    throws Exception
    {
        if (reasonCode != null && !reasonCode.trim().equals(""))
        {
            try
            {
                long idReasonCode = HelperService.getIDByCode("REASONCODE", "CODE", "REASONCODE_ID", reasonCode);
                ReasonCode reason = new ReasonCode(idReasonCode);
                reason.setCode(reasonCode);
                return reason;
            }
            catch (ServerArchipelException ex)
            {
                writeInLog("Reason code " + reasonCode + " not found !", 3);
            }
        }
        return null;
    }

    /**
     * Validates one imported transaction against the customer. It may renumber the wearer in
     * place, and it rejects department, function or locker IDs that now belong to another
     * customer. A false result has already been logged.
     */
    public boolean checkValidInvTrans(ProxyCallbackProgressListener proxyPL,
                                      InvTransXML invTrans,
                                      Customer cust,
                                      ArrayList allInvTrans)
    {
        String msgError = "Error";
        try
        {
            //get a free wearer number when the one from the PDA is already used
            //Default Wearer Number
            if (defaultWearerNr == 0)
            {
                defaultWearerNr = 1;
            }
            long wearerNr = -1;
            msgError = "Get a new wearer number when necessary for " + invTrans.getWearerNr() + " check for errors in server log !!";
            // allInvTrans is passed so that numbers already taken by other transactions in the
            // same import are also avoided.
            wearerNr = pdWearer.getFirstFreeWearerPerCustomerNumber(cust.getID(), invTrans.getWearerNr(), defaultWearerNr, allInvTrans);
            if (wearerNr != invTrans.getWearerNr())
            {
                //that wearer number exists, so a new number is assigned!
                msgError = "A new wearer number " + wearerNr + " was generated because the wearer from PDA " + invTrans.getWearerNr() + " already exists!";
                if (proxyPL != null)
                {
                    proxyPL.setErrorMessage(msgError);
                }
                writeInLog(msgError, 2);
                // The renumbering changes invTrans itself, so later processing of this transaction
                // uses the new number.
                invTrans.setWearerNr(wearerNr);
            }
        }
        catch (Exception ex)
        {
            writeLogs(msgError, ex);
            return false;
        }
        //is the department id valid?
        if (invTrans.getDeptID() > 0)
        {
            try
            {
                long custID = HelperService.getIDByCode("DEPARTMENT",
                                                        "DEPARTMENT_ID",
                                                        "CUSTOMER_ID",
                                                        invTrans.getDeptID());
                // The message is built after the lookup. If the lookup throws, the log therefore
                // shows the earlier wearer-number message instead. Function and locker set their
                // message before the lookup.
                msgError = "Department ID " + invTrans.getDeptID() + " does not exist any longer for customer " + cust.getNumber();
                // The lookup returns the owning customer of the row, and a row belonging to a
                // different customer is rejected.
                if (custID != cust.getID())
                {
                    this.writeLogs(msgError, proxyPL);
                    return false;
                }
            }
            catch (Exception ex)
            {
                this.writeLogs(msgError, proxyPL, ex);
                return false;
            }
        }
        if (invTrans.getFuncID() > 0)
        {
            try
            {
                msgError = "Function ID " + invTrans.getFuncID() + " does not exist any longer for customer " + cust.getNumber();
                long custID = HelperService.getIDByCode("WEARERFUNCTION",
                                                        "WEARERFUNCTION_ID",
                                                        "CUSTOMER_ID",
                                                        invTrans.getFuncID());
                if (custID != cust.getID())
                {
                    this.writeLogs(msgError, proxyPL);
                    return false;
                }
            }
            catch (Exception ex)
            {
                this.writeLogs(msgError, proxyPL, ex);
                return false;
            }
        }
        if (invTrans.getLockID() > 0)
        {
            //Locker
            try
            {
                msgError = "Locker ID " + invTrans.getLockID() + " does not exist any longer for customer " + cust.getNumber();
                long custID = HelperService.getIDByCode("LOCKER",
                                                        "LOCKER_ID",
                                                        "CUSTOMER_ID",
                                                        invTrans.getLockID());
                if (custID != cust.getID())
                {
                    this.writeLogs(msgError, proxyPL);
                    return false;
                }
            }
            catch (Exception ex)
            {
                this.writeLogs(msgError, proxyPL, ex);
                return false;
            }
        }
        return true;
    }
}
