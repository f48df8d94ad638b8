package obvatia.bl.billing;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderGenerationResult;
import obvatia.bl.garment.WorkOrderGenerator;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomerInternetOptions;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.garment.IPDLocker;
import obvatia.dal.garment.IPDOrderPriority;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInvPrice;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
/**
 * <p>This class contain methods that create wearers and wearer inventories from a transaction coming from a PDA.
 * After that they generate work orders for them.</p>
 *
 */
public class ImportPDAGarmentOrdering implements MethodObject {

    private ContractService contractService;
    private IPDWearer pdWearer;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDWearerInventory pdWearerInventory;
    private IPDWearerInvPrice pdWearerInvPrice;
    private IPDWearerEmployment pdWearerEmployment;
    private IPDWorkOrder pdWorkOrder;
    private IPDCustomerInternetOptions pdCustomerInternetOptions;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDLocker pdLocker;
    private IPDOrderPriority pdOrderPriority;
    private boolean settingSwingSuitDelivery;
    private int debugLevel;
    Date currentDate;
    Date dateForUpdate;
    private int wearerInventorySelection;
    
    /**
     * <p>This method creates a locker when the transaction contains a lock, or marks the locker given by the
     * lock ID of the transaction as occupied. The locker is connected to the wearer employment of the wearer,
     * if one can be found. Errors are logged and shown to the user.</p>
     * 
     * @param proxyPL
     * the object through which the HMI gets informations about the progress of the transactions processing.
     * @param invTrans
     * the object containing the data for the transaction.
     * @param cust
     * the customer to which the wearer belong.
     * @param locker
     * the object representing the locker.
     * @return 
     * Returns false if creating, loading or storing the locker failed, otherwise true.
     */
    public boolean createLocker(ProxyCallbackProgressListener proxyPL, InvTransXML invTrans, Customer cust, Locker locker) {
        String msgError = "";
        Wearer w = null;
        WearerEmployment we = null;
        try {
            // A wearer that cannot be found or loaded is not an error here; the locker is then
            // stored without a connected wearer employment.
            w = checkIfExistsWearer(proxyPL, invTrans.getWearerID(), invTrans);
        } catch (Exception e) {
            w = null;
        }
        if (w != null) {
            we = getWearerEmpl(proxyPL, w, invTrans);
            if (we != null)
                try {
                    // A failed load of the employment is ignored, and the unloaded object is still
                    // connected to the locker.
                    pdWearerEmployment.load(we);
                } catch (ServerArchipelException e) {
                }
        }
        // A non-empty lock code creates a new locker. Without one, a positive lock ID marks an
        // existing locker as occupied. If neither is given, nothing happens and true is returned.
        if ((invTrans.getLock() != null) && (!invTrans.getLock().equals(""))) {
            try {
                locker.setLocker(invTrans.getLock());
                // Status 2 is the value this class writes for an occupied locker in both branches.
                locker.setLockerStatus((short) 2);
                locker.setConnectedWearerEmp(we);
                locker.setCustomer(cust);
                locker.setBank(invTrans.getBank());
                // The locker takes the delivery point of the department's first distribution
                // point.
                long dpID = pdDistributionPoint.getFirstDistributionPointOfDepartment(invTrans.getDeptID(), false);
                DistributionPoint dp = new DistributionPoint(dpID);
                pdDistributionPoint.load(dp);
                locker.setDeliveryPoint(dp.getDeliveryPoint());
                pdLocker.create(locker);
            } catch (Exception ex) {
                msgError = "Error when create locker record" + "(Lock/Bank: " + invTrans.getLock() + "/ " + invTrans.getBank() + " for wearer " + invTrans.getWearerNr() + "), please check if locker already exists.";
                writeLogs(msgError, proxyPL, ex);
                return false;
            }
        } else if (invTrans.getLockID() > 0) {
            try {
                // msgError is set before each step so that the catch reports the step that failed:
                // the load, then the store.
                msgError = "Error when load locker ID record " + invTrans.getLockID() + " for wearer " + invTrans.getWearerNr() + " : Please check, locker does not exits ";
                pdLocker.load(locker);
                locker.setLockerStatus((short) 2);
                locker.setConnectedWearerEmp(we);
                msgError = "Error when update locker record with status occupied  : locker/ bank  " + locker.getLocker() + "/ " + locker.getBank() + " for wearer " + invTrans.getWearerNr();
                pdLocker.store(locker);
            } catch (Exception e) {
                // Guards against an empty message.
                if (msgError.equals(""))
                    msgError = e.getMessage();
                writeLogs(msgError, proxyPL, e);
                return false;
            }
        }

        return true;
    }

    /**
     * <p>This method create a wearer and his wearer employment from the data of the transaction.
     * In case that the creation of the wearer or of the wearer employment fail it will stop the process for the wearer,
     * log an error and inform the user on screen.</p>
     * 
     * @param proxyPL
     * the object through which the HMI gets informations about the progress of the transactions processing.
     * @param invTrans
     * the object containing the data for the transaction.
     * @param cust
     * the customer to which belong the wearer.
     * @param locker
     * the locker belonging to this wearer (or null in case that this is not applicable).
     * @return 
     * Returns the wearer employment object or null in case that we cannot insert the wearer or his employment to the system.
     */
    public WearerEmployment createWearer(ProxyCallbackProgressListener proxyPL, InvTransXML invTrans, Customer cust, Locker locker) {
        String msgError = "";
        Wearer wearer = new Wearer();
        wearer.setWearerNumber(invTrans.getWearerNr());
        wearer.setCustomer(cust);
        wearer.setFullName(invTrans.getFullName());
        wearer.setFirstName(invTrans.getFirstName());
        wearer.setEmblemName(invTrans.getEmblemName());
        // The search name is cut to its first 20 characters; a null full name would throw here
        // before the wearer is created.
        if (invTrans.getFullName().length() > 20)
            wearer.setSearchName(invTrans.getFullName().substring(0, 20));
        else
            wearer.setSearchName(invTrans.getFullName());
        wearer.setRemark(invTrans.getWearerRem());
        wearer.setDateActive(dateForUpdate);
        wearer.setDateInactive(ABSUtil.getABSMaxDate());
        wearer.setDummyForPool(false);
        // Every wearer imported from the PDA is created as 'M', because the transaction carries no
        // sex.
        wearer.setSex('M');
        wearer.setCustomerEmployeeNumber(invTrans.getAdmin());
        wearer.setFlag(null);
        wearer.setFlagStartDate(null);

        try {
            // The wearer is created before its employment. If the employment fails later, this
            // wearer record is not removed here.
            pdWearer.create(wearer);
        } catch (Exception e) {
            msgError = "Error when create wearer record " + invTrans.getWearerNr();
            writeLogs(msgError, proxyPL, e);
            return null;
        }
        WearerEmployment we = new WearerEmployment();
        we.fillDefaultValues();
        we.setWearer(wearer);
        // A newly created wearer always gets employment sequence number 1.
        we.setSequenceNumber((short) 1);
        long dpID = -1;
        DistributionPoint dp = null;
        try {
            msgError = "Department ID " + invTrans.getDeptID() + "does not exists";
            // Run only to check that the department exists. A missing department throws and stops
            // the import with the message set above.
            long deptNr = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "DEPARTMENTNUMBER", Long.valueOf(invTrans.getDeptID()));
            msgError = "First Distribution point record for wearer " + invTrans.getWearerNr() + " on department " + deptNr + " can not be found.";
            dpID = pdDistributionPoint.getFirstDistributionPointOfDepartment(invTrans.getDeptID(), false);
            dp = new DistributionPoint(dpID);
            pdDistributionPoint.load(dp);
            we.setDistributionPoint(dp);
            // When a bank, a lock or a lock ID is given, the delivery point is left null because
            // delivery goes through the locker. Otherwise the distribution point's delivery point
            // is used.
            if (((invTrans.getBank() != null) && (!invTrans.getBank().equals(""))) || ((invTrans.getLock() != null) && (!invTrans.getLock().equals(""))) || ((invTrans.getLockID() > 0)))
                we.setDeliveryPoint(null);
            else
                we.setDeliveryPoint(dp.getDeliveryPoint());
        } catch (Exception e) {
            writeLogs(msgError, proxyPL, e);
            return null;
        }
        // A function ID of 0 or less means the wearer has no function.
        we.setWearerFunction((invTrans.getFuncID() > 0)?new WearerFunction(invTrans.getFuncID()):null);
        we.setFlagStartDate(null);
        we.setLocker(locker);

        try {
            msgError = "Error when create wearer employment record for wearer " + invTrans.getWearerNr() + " :please check if wearer employment already exists.";
            pdWearerEmployment.create(we);
        } catch (Exception e) {
            writeLogs(msgError, proxyPL, e);
            return null;
        }
        return we;
    }

    /**
     * <p>This method check if the product, size, finishing method and emblem template of a transaction still exist.
     * If one of them no longer exists this method informs the user and logs an error.</p> 
     * 
     * @param proxyPL
     * the object through which the HMI gets informations about the progress of the transactions processing.
     * @param pID
     * the product ID.
     * @param sID
     * the size ID.
     * @param fID
     * the finishing method ID
     * @param tID
     * the emblem template ID.
     * @param cust
     * the customer for the transaction.
     * @return 
     * Return false if one of the given records no longer exists, otherwise it return true.
     */
    public boolean existsProdSize(ProxyCallbackProgressListener proxyPL, long pID, long sID, long fID, long tID, Customer cust) {
        String msgError = "Error";

        if (pID > 0) {
            try {
                msgError = "Product " + pID + " does not exist any longer!";
                long prodID = HelperService.getIDByCode("PRODUCT", "PRODUCT_ID", "PRODUCT_ID", Long.valueOf(pID));
                // getIDByCode looks the ID up by itself; a different result means the record is
                // gone. Product failures also go to the screen through setErrorMessage, not only
                // to the log.
                if (prodID != pID) {
                    if (proxyPL != null)
                        proxyPL.setErrorMessage(msgError);
                    writeInLog(msgError, 3);
                    return false;
                }
            } catch (Exception ex) {
                writeLogs(msgError, proxyPL, ex);
                return false;
            }
        }

        if (sID > 0) {
            try {
                msgError = "Size " + sID + " does not exist any longer!";
                long sizeID = HelperService.getIDByCode("SIZEDEFINITION", "SIZEDEFINITION_ID", "SIZEDEFINITION_ID", Long.valueOf(sID));
                if (sizeID != sID) {
                    writeLogs(msgError, proxyPL);
                    return false;
                }
            } catch (Exception ex) {
                writeLogs(msgError, proxyPL, ex);
                return false;
            }
        }

        if (fID > 0) {
            try {
                msgError = "Fin method " + fID + " does not exist any longer!";
                long finID = HelperService.getIDByCode("FINISHINGMETHOD", "FINISHINGMETHOD_ID", "FINISHINGMETHOD_ID", Long.valueOf(fID));
                if (finID != fID) {
                    writeLogs(msgError, proxyPL);
                    return false;
                }
            } catch (Exception ex) {
                writeLogs(msgError, 3, ex);
                return false;
            }
        }

        if (tID > 0) {
            try {
                msgError = "Emblem template " + tID + " does not exist any longer for customer " + cust.getNumber();
                // Only an exception counts as missing here. The returned ID is not compared, so a
                // template found under this lookup always passes.
                HelperService.getIDByCode("EMBLEMTEMPLATE", "EMBLEMTEMPLATE_ID", "CUSTOMER_ID", Long.valueOf(tID));
            } catch (Exception ex) {
                writeLogs(msgError, 3, ex);
                return false;
            }
        }
        return true;
    }

    /**
     * <p>This method determine the products included in one transaction and informs the user
     * which transaction is involved for each product and size.</p>
     * 
     * @param proxyPL
     * the object through which the HMI gets informations about the progress of the transactions processing.
     * @param invTrans
     * the object containing the data for the transaction.
     * @param w
     * the wearer the transaction belong to.
     * @return
     * Returns false if a product or size of the transaction does not exist, otherwise true.
     */
    public boolean getTransInvDetail(ProxyCallbackProgressListener proxyPL, InvTransXML invTrans, Wearer w) {
        ArrayList invList = invTrans.getInventories();
        Iterator itProds = invList.iterator();
        String msg = "";
        while (itProds.hasNext()) {
            InvProdXML prodXML = (InvProdXML) itProds.next();
            // Code 1 transactions are skipped here, so they produce no per-product message.
            if (invTrans.getCode() != 1) {
                msg = "Product does not exists";
                try {
                    String prodCode = getCodeValue("PRODUCT", "PRODUCT_ID", prodXML.getPID());
                    msg = "Size definition " + " does not exists";
                    String sizeCode = getCodeValue("SIZEDEFINITION", "SIZEDEFINITION_ID", prodXML.getSID());
                    if (proxyPL != null)
                        proxyPL.setMessage(getTransactionCode(invTrans.getCode()) + "for wearer " + w.getWearerNumber() + " product " + prodCode + " size " + sizeCode);
                    if (debugLevel > 1)
                        writeMsgInLog(getTransactionCode(invTrans.getCode()) + "for wearer " + w.getWearerNumber() + " product " + prodCode + " size " + sizeCode);
                } catch (Exception e) {
                    if (proxyPL != null)
                        proxyPL.setMessage(getTransactionCode(invTrans.getCode()));
                    writeInLog(getTransactionCode(invTrans.getCode()), 3);
                    // The first product or size that cannot be resolved stops the whole check and
                    // returns false.
                    writeLogs(msg, 3, e);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * <p>This method control the entire process of inserting the list of products supplied by PDA into a wearer's inventory, 
     * for each transaction coming from the PDA and then creating a work order based on all the inventory lines.
     * In the process if the work order generation fails or there is no valid inventory the process is stopped.</p>
     * 
     * @param proxyPL
     * the object through which the HMI gets informations about the progress of the transactions processing.
     * @param invTrans
     * the object containing the data for the transaction.
     * @param cust
     * the customer the wearer belong to.
     * @param we
     * the wearer employment object.
     * @param routeDate
     * the date of the route during which was produced the transaction.
     * @return
     * Returns true if the inventory lines and the work order were created, otherwise false.
     */
    public boolean createWearerInv(ProxyCallbackProgressListener proxyPL, InvTransXML invTrans, Customer cust, WearerEmployment we, Date routeDate) {
        ArrayList invList = invTrans.getInventories();
        ArrayList<WearerInventory> wearerInventories = new ArrayList<WearerInventory>();
        WearerInventory updateWearerInventory = null;
        boolean wiFound = false;
        Iterator itProds = invList.iterator();
        while (itProds.hasNext()) {
            updateWearerInventory = null;
            wiFound = false;
            InvProdXML prodXML = (InvProdXML) itProds.next();

            // Code 1 transactions only check that the product, size, finishing method and emblem
            // template still exist; no per-wearer lookup is done.
            if (invTrans.getCode() == 1)
                if (!existsProdSize(proxyPL, prodXML.getPID(), prodXML.getSID(), prodXML.getFID(), prodXML.getTID(), cust))
                    return false;
            if (invTrans.getCode() != 1) {
                if (invTrans.getCode() != 3) {
                    // For codes other than 1 and 3, the per-wearer product check can only stop the
                    // import when the code is 3 or higher. Code 2 goes on even if the check fails.
                    if ((!checkIfProdSizeExistsPerWearer(proxyPL, invTrans.getWearerID(), prodXML.getPID(), prodXML.getSID(), prodXML.getFID(), prodXML.getTID(), we, cust)) && (invTrans.getCode() >= 3))
                        return false;
                } else {
                    ArrayList listWI = getProductSizePerWearer(proxyPL, invTrans.getWearerID(), prodXML.getPID(), prodXML.getSID(), prodXML.getFID(), prodXML.getTID(), we, cust);
                    try {
                        if (listWI != null) {
                            if (listWI.size() != 0) {
                                wiFound = true;
                                Iterator it = listWI.iterator();
                                while (it.hasNext()) {
                                    WearerInventory wi = (WearerInventory)it.next();
                                    // Only an inventory line that is already inactive by the
                                    // current date and has no circulating garments is deleted; it
                                    // then clears wiFound so a new line is created instead of an
                                    // update.
                                    if ((wi.getDateInActive().compareTo(currentDate) <= 0) && (wi.getCircInventory() == 0)) {
                                        pdWearerInventory.deleteWearerInventory(wi.getID());
                                        wiFound = false;
                                    } else
                                        if ((wi.getDateInActive().compareTo(ABSUtil.getABSMaxDate()) <= 0) && (!pdWorkOrder.existsWorkOrderLine(wi))) {
                                            updateWearerInventory = wi;
                                        }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
                    }
                }
            }
            WearerInventory wi = new WearerInventory();
            wi.fillDefaultValues();
            wi.setWearerEmployment(we);
            wi.setProduct(new Product(prodXML.getPID()));
            wi.setSizeDefinition(new SizeDefinition(prodXML.getSID()));
            String prodCode = "";
            String sizeCode = "";
            String finMethodCode = "";
            String msgError = "";
            try {
                msgError = "Product does not exists";
                prodCode = getCodeValue("PRODUCT", "PRODUCT_ID", prodXML.getPID());
                msgError = "Size definition " + " does not exists";
                sizeCode = getCodeValue("SIZEDEFINITION", "SIZEDEFINITION_ID", prodXML.getSID());
            } catch (Exception e) {
                writeLogs(msgError, 3, e);
                return false;
            }

            long idFM = prodXML.getFID();
            // A finishing method ID of 0 means the PDA sent none, so the customer's first
            // finishing method for this product and size is used. If that is also missing, idFM
            // stays 0 and the else branch below rejects the product.
            if (idFM == 0) {
                try {
                    ProductListPerCustomer plpc = pdProductListPerCustomer.getPLPCWithFirstFinishingMethod(cust.getID(), prodXML.getPID(), prodXML.getSID());
                    if (plpc.getFinishingMethod() != null)
                        idFM = plpc.getFinishingMethod().getID();
                } catch (Exception e) {
                    msgError = "Error when determine first finishing method for customer " + cust.getNumber() + " product " + prodCode + " size " + sizeCode;
                    writeLogs(msgError, 3, e);
                    return false;
                }
            }

            if (idFM > 0) {
                wi.setFinishingMethod(new FinishingMethod(idFM));
                try {
                    msgError = "Finishing method ID " + idFM + "does not exists";
                    finMethodCode = getCodeValue("FINISHINGMETHOD", "FINISHINGMETHOD_ID", idFM);
                } catch (Exception e) {
                    writeLogs(msgError, 3, e);
                    return false;
                }

                if (prodXML.getTID() > 0) {
                    wi.setEmblemTemplate(new EmblemTemplate(prodXML.getTID()));
                }

                wi.setMaxInventory(prodXML.getQty());
                wi.setChangesPerWeek(prodXML.getChg());
                wi.setDateActive(dateForUpdate);
                wi.setDateInActive(ABSUtil.getABSMaxDate());
                wi.setPersonalizedGarment(true);

                try {
                    // When a matching line was found but none qualified as the update target,
                    // nothing is written for this product, yet the line is still added to the list
                    // passed to work order generation.
                    if (wiFound) {
                        if (updateWearerInventory != null) {
                            wi.setID(updateWearerInventory.getID());
                            wi.setTimestamp(updateWearerInventory.getTimestamp());
                            pdWearerInventory.store(wi);
                        }
                    } else
                        pdWearerInventory.create(wi);
                    // Each inventory line is committed on its own. A failure on a later product
                    // returns false but leaves the lines committed before it in place.
                    Transaction.commit();
                } catch (Exception e) {
                    msgError = "Error importing wearer inventory for wearer " + we.getWearer().getWearerNumber() + " product " + prodCode + " size " + sizeCode + " finishing method " + finMethodCode + ". Inventory line already exists!";
                    writeLogs(msgError, 3, e);
                    return false;
                }

                // A price record is only written for a non-zero price. Its start date is
                // dateForUpdate, while the error text quotes the route date.
                if (prodXML.getPrice() != 0) {
                    WearerInvPrice wiPrice = new WearerInvPrice();
                    wiPrice.setWearerInventory(wi);
                    wiPrice.setPrice(prodXML.getPrice());
                    wiPrice.setStartDate(dateForUpdate);
                    try {
                        pdWearerInvPrice.create(wiPrice);
                        Transaction.commit();
                    } catch (Exception e) {
                        msgError = "Error importing wearer inventory price record for wearer : " + we.getWearer().getWearerNumber() + ". Please check if already exists a price created for the same product " + prodCode + " size " + sizeCode + " and startdate " + new Date(routeDate.getTime());
                        writeLogs(msgError, 3, e);
                        return false;
                    }
                }
                wearerInventories.add(wi);
            } else {
                msgError = "No finishing method for customer " + cust.getNumber() + " product " + prodCode + " size " + sizeCode + ".";
                if (proxyPL != null)
                    proxyPL.setErrorMessage(msgError);
                writeInLog(msgError, 3);
                return false;
            }
        }
        try {
            String msgError = "Error when create work order for wearer " + we.getWearer().getWearerNumber() + ".";
            long woID = generateWorkOrderImportPDA(routeDate, invTrans, cust, we, wearerInventories);
            // The generator returns -1 when no work order was produced; any other value is the
            // number of the first generated work order.
            if (woID > -1) {
                msgError = "\t\tWork order " + woID + " is created for wearer " + we.getWearer().getWearerNumber() + ".";
                if (proxyPL != null)
                    proxyPL.setMessage(msgError);
                else
                    writeInLog(msgError, 1);
                // This commit makes the generated work order permanent; the inventory lines were
                // already committed one by one above.
                Transaction.commit();
            } else {
                msgError = "No Work Order it is created for wearer " + we.getWearer().getWearerNumber() + ".";
                if (proxyPL != null)
                    proxyPL.setErrorMessage(msgError);
                writeInLog(msgError, 1);
                return false;
            }
        } catch (Exception e) {
            writeLogs("Error", 3, e);
            return false;
        }
        return true;
    }

    /**
     * <p>This method create a work order for the wearer employment of the transaction.
     * The order reason and the reference are taken from the transaction. The requested date is the next
     * delivery date with a route stop after the route date; if it cannot be determined the route date is used.</p> 
     * 
     * @param dateRoute
     * the route date during which was produced the transaction. 
     * @param invTrans
     * the object containing the data for the transaction.
     * @param cust
     * the customer the wearer belong to.
     * @param we
     * the object representing the wearer employment.
     * @param wearerInventories
     * the list of wearerInventories associated with the transaction.
     * @return
     * Returns the work order number of the generated work order, or -1 if no work order was generated.
     */
    public long generateWorkOrderImportPDA(Date dateRoute, InvTransXML invTrans, Customer cust, WearerEmployment we, ArrayList wearerInventories) {
        OrderPriority orderPriority = null;
        try {
            long idReason = HelperService.getIDByCode("REASONCODE", "CODE", "REASONCODE_ID", invTrans.getReasonCode());
            CustomerInternetOptions cio = new CustomerInternetOptions();
            cio.setID(cust.getID());
            // The options start with garment functions switched off. The load below replaces them
            // when stored options exist for the customer, and they are kept off when none are
            // found.
            cio.setGarmentsUseFunctions(false);
            cust.setCustomerInternetOptions(cio);
            orderPriority = pdOrderPriority.getDefaultPriority(OrderPriority.OrderType.WORKORDER, false);
            // Without a default work order priority, a new priority of the work order type is used
            // so that getID() below never hits null.
            if (orderPriority == null) {
                orderPriority = new OrderPriority(OrderPriority.OrderType.WORKORDER.getValue());
            }
            
            // load the stored customer internet options, if there are any
            try {
                pdCustomerInternetOptions.loadInfo(cust.getCustomerInternetOptions(), false);
            } catch (NoDataFoundException ex) {
                // do nothing
            }
            WorkOrderGenerator workOrderGenerator = Main.getBean(WorkOrderGenerator.class);
            
            // fall back to the route date when no next delivery date can be determined
            Date requestedDate = new Date(dateRoute.getTime());

            try {
                long dpID = pdWearer.getDeliveryPointOfEmployment(we.getWearer().getID(), we.getSequenceNumber());
                // The search starts the day after the route date, so a delivery on the route date
                // itself is never chosen. On any failure the route date set above stays the
                // requested date.
                requestedDate = contractService.getNextDeliveryDateWithRouteStop(ABSUtil.getDatePlusDays(dateRoute, 1), we.getWearer().getCustomer().getID(), -1L, 2, true, dpID);
            } catch (Exception ex) {
                writeInLog(ex.getMessage(), 3);
            }
            // With wearerInventorySelection equal to 1 only the inventory lines imported from this
            // transaction are passed on; otherwise null is given and the generator picks the lines
            // itself.
            WorkOrderGenerationResult workOrderGenerationResult = workOrderGenerator.generateWorkOrderFromWEBOnTrans(false, we.getID(), idReason, requestedDate, invTrans.getRef(), invTrans.getRem(), settingSwingSuitDelivery, cust.getCustomerInternetOptions().isGarmentsUseFunctions(), null, false, false, 4, false, orderPriority.getID(), (wearerInventorySelection == 1)?wearerInventories:null, this);

            List<WorkOrder> workOrderList = workOrderGenerationResult.getWorkOrderList();
            if (workOrderList == null || workOrderList.isEmpty()) {
                return -1;
            }
            // Only the first work order of the result is reported, even if the generator produced
            // several.
            return workOrderList.get(0).getWorkOrderNumber();
        } catch (Exception e) {
            writeInLog(e.getMessage(), 3);
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
            return -1;
        }
    }

}
