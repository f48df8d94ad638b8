package obvatia.bl.scan;
import obvatia.bl.GenericManager;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.ors.CleanroomBatchContent;
import obvatia.bl.ors.OrderedUsedORPack;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.product.WebOrder;
import obvatia.bl.product.WebOrderLine;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.ors.IPDCleanroomBatchContent;
import obvatia.dal.ors.IPDOrderedUsedORPack;
import obvatia.dal.product.IPDWebOrder;
import obvatia.dal.product.IPDWebOrderLine;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.FileEncodingWriter;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ScanMgr extends GenericManager implements IScanMgr {
    // ------------------------------------------------------------------------
    // fields
    // ------------------------------------------------------------------------
    private transient IPDUniqueItem pdUniqueItem;
    private transient IPDDistributionPoint pdDistributionPoint;
    private transient IPDProductListPerCustomer pdProductListPerCustomer;
    private transient IPDDepartment pdDepartment;
    private transient IPDOrderedUsedORPack pdOrderedUsedORPack;
    private transient IPDWebOrder pdWebOrder;
    private transient IPDWebOrderLine pdWebOrderLine;
    private transient IPDEmailSetting pdEmailSetting;
    private transient IPDStatus pdStatus;
    private transient IPDWEBUser pdWEBUser;
    private transient IPDCleanroomBatchContent pdCleanroombatchContent;



    /**
     * Populates uisi with the finishing method, the treatment check data and
     * the on-site inventory limit quantity.
     *
     * @param uisi
     * @param custID
     * @return the populated uisi
     * @throws ServerArchipelException
     */
    public UniqueItemScanInfo validateAndReturnDataFromUisi(UniqueItemScanInfo uisi, long custID, long date, int useTreatmentCheck, boolean settingCheckOnSiteInvLimit3) throws ServerArchipelException {
        // determine the finishing method from the customer's product list
        uisi.setFinishingMethodID(pdProductListPerCustomer.getPLPCFinishingMethodForUISI(custID, uisi.getProductID(), uisi.getSizeID(), uisi.getFinishingMethodID(), date));
        // treatment check
        if (useTreatmentCheck == 1) {
            // -1 is passed as the first argument to the treatment check, and the flags are only
            // loaded when the treatment check is switched on.
            uisi.setTreatmentCheckNeeded(treatmentCheckNeeded(-1, uisi));
            uisi.setFlags(getAllUniqueItemFlags(uisi.getId(), false));
        }

        if (settingCheckOnSiteInvLimit3) {
            // the exception message holds the quantity
            try {
                // A quantity of 1 is checked at the given date; when the check passes without
                // throwing, the limit quantity on uisi is left unchanged.
                deliveryService.checkOnSiteInvLimitCircInventory(custID, uisi.getProductID(), uisi.getSizeID(),
                        uisi.getFinishingMethodID(), 1, ABSUtil.fromLongToDate(date));
            } catch (Exception e) {
                // The limit check reports its quantity by throwing: the exception message is
                // parsed as an integer, so any other failure with a non-numeric message surfaces
                // here as a NumberFormatException.
                uisi.setQtyCheckOnSiteInvLimit3(Integer.parseInt(e.getMessage()));
            }
        }
        return uisi;
    }



    /* (non-Javadoc)
    * @see obvatia.bl.scan.IScanMgr#getProductListPerCustomer(long, long, long, long, long)
    */
    public ProductListPerCustomer getProductListPerCustomer(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long ldate) throws ServerArchipelException {
        return scanService.getProductListPerCustomer(customerID, productID, sizeDefinitionID, finishingMethodID, ldate);
    }


    /* (non-Javadoc)
     * @see obvatia.bl.scan.IScanMgr#confirmORPackForWeb(obvatia.bl.customer.WEBUser, obvatia.bl.customer.Customer)
     */
    @AbsTransactional(doCommit=true)
    public ArrayList<WebOrder> confirmORPackForWeb(WEBUser webUser,Customer customer) throws ServerArchipelException {
        ArrayList<WebOrder> ordersToProcess = new ArrayList<WebOrder>(); // this arraylist will contain all the wo of the customer
        // resource bundle in the language of the plant
        ABSResourceBundle res = null;
        if (customer.getDefaultBU().getPlant().getLanguage() != null) {
            // The language code is split as a two-letter language, a separator and a country part,
            // so a code shorter than three characters makes substring throw before any bundle is
            // loaded.
            Locale locale = new Locale(customer.getDefaultBU().getPlant().getLanguage().getCode().substring(0,2).toLowerCase(), customer.getDefaultBU().getPlant().getLanguage().getCode().substring(3).toUpperCase());
            res = ABSResourceBundle.getBundle("WebApplicationResources_Res", locale);
        } else {
            res = ABSResourceBundle.getBundle("WebApplicationResources_Res");
        }
        String fileName;
        String path;
        String file;
        // The same name is rebuilt in sendMailToConfirmORPackForWeb to attach and then delete this
        // file, so both places must build it identically.
        fileName = "WebOrders_"+webUser.getID()+"_"+customer.getNumber()+".txt";
        path = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "processes";
        file = path + File.separatorChar + fileName;

        // create a simulated session
        Session dummySession = AppServer.getInstance().createDummySession(null);
        dummySession.setBusinessUnit(customer.getDefaultBU());

        try {
            File dir = new File(path);
            if (!dir.isDirectory()) {
                // Only the last folder level is created; if the log folder itself is absent, mkdir
                // fails silently and opening the writer throws an IOException.
                dir.mkdir();
            }
            try (FileWriter fw = new FileEncodingWriter(file, false)) {
                try (PrintWriter logpw = new PrintWriter(fw)) {
                // The nested session runs on the dummy session bound to the customer's default
                // business unit, and the finally block always ends it, even when opening the file
                // fails before it was started.
                AppServer.startNestedSession(dummySession);
//---------------------------------------------------------------------------------------------------
//                  write the header in the text file
//---------------------------------------------------------------------------------------------------
                    long now = System.currentTimeMillis();
                    Date date = new Date(now);
                    Format format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                    logpw.println(res.getString("orscanning.mail.title"));
                    logpw.println(res.getString("orscanning.mail.by")+" "+webUser.getLoginName());
                    logpw.println(res.getString("orscanning.mail.confirmdate")+" "+format.format(date));
//---------------------------------------------------------------------------------------------------
//                 identify the ordered used orpacks and the webuser for the current customer
//---------------------------------------------------------------------------------------------------
                    SelectionCriteria sc = new SelectionCriteria();
                    // Only OR packs with process status 0 for this web user and customer are
                    // picked up; each one is set to 1 at the end of its iteration, so a second
                    // call does not order the same pack again.
                    sc.addCondition(OrderedUsedORPack.PROCESSSTATUS, 1, 0, 9);//0=this orpack has not been processed yet
                    sc.addCondition(OrderedUsedORPack.WEBUSER, 1, webUser.getID(), 9);
                    sc.addCondition(OrderedUsedORPack.CUSTOMER, 1, customer.getID(), 9);
                    ArrayList<OrderedUsedORPack> ouorpList = pdOrderedUsedORPack.getCollection(sc);
                    for (OrderedUsedORPack ouorp : ouorpList) {
                        UniqueItem ui = new UniqueItemPool(ouorp.getUniqueItemID());
                        pdUniqueItem.load(ui);

                        // link the customer to the unique item
                        if (ui.getDepartment()!=null) {
                            ui.getDepartment().setCustomer(customer);
                        } else {
                            ui.setRelatedCustomer(customer);
                        }
//---------------------------------------------------------------------------------------------------
//                     define if there is one existing webOrder in the database
//---------------------------------------------------------------------------------------------------
                        WebOrder wo = pdWebOrder.getWebOrderForWeb(0L, customer.getID(), webUser.getID());

                        if (wo == null) {
//---------------------------------------------------------------------------------------------------
//                             create a new webOrder
//---------------------------------------------------------------------------------------------------
                            wo = new WebOrder();
                            wo.setProcessingBusinessUnit(ui.getBusinessUnit());
                            wo.setCustomer(customer);
                            wo.setOrderEntryDate(new java.sql.Date(now));
                            // get the next delivery date for the customer, starting from tomorrow
                            Date deliveryDate = customerService.getNextDeliveryDateForCustomer(customer.getID(), ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()), 1));
                            wo.setDeliveryDate(deliveryDate);
                            wo.setOverruleDelStd("Y");
                            wo.setStatus(0);
                            wo.setCreationWebUser(webUser);
                            wo.setWebUser(webUser);
                            wo.setOrigin(2);
                            // The created order is taken from the return value so its generated ID
                            // can be used for the duplicate check and the order lines below.
                            wo = pdWebOrder.createWebOrder(wo,false);
                        }
                        // collect each web order once for processing
                        boolean alreadyAdded = false;
                        for (WebOrder w : ordersToProcess) {
                            // Orders are compared by ID, not by reference, because each loop
                            // iteration fetches a new WebOrder object for the same database row.
                            if (w.getID() == wo.getID()) {
                                alreadyAdded = true;
                                break;
                            }
                        }
                        if (!alreadyAdded) {
                            ordersToProcess.add(wo);
                        }
                        // select webOrderLine
                        WebOrderLine wol = pdWebOrderLine.getWebOrderLineForWeb(wo.getID(), ouorp.getDistributionPoint().getID(), ouorp.getProduct().getID(), ouorp.getSizeDefinition().getID(), ouorp.getFinishingMethod().getID(), ouorp.getWebUser().getID());
                        if (wol != null) {
//---------------------------------------------------------------------------------------------------
//                             reuse the existing web order line
//---------------------------------------------------------------------------------------------------
                            wol.setQuantityOrdered(wol.getQuantityOrdered() + 1);
                            pdWebOrderLine.store(wol);
                        } else {
//---------------------------------------------------------------------------------------------------
//                             create a new web order line
//---------------------------------------------------------------------------------------------------
                            wol = new WebOrderLine();
                            // The line refers to the order by ID only, through a bare WebOrder
                            // object.
                            wol.setWebOrder(new WebOrder(wo.getID()));
                            wol.setDistributionPoint(ouorp.getDistributionPoint());
                            wol.setProduct(ouorp.getProduct());
                            wol.setSizeDefinition(ouorp.getSizeDefinition());
                            wol.setFinishingMethod(ouorp.getFinishingMethod());
                            wol.setCreationWebUser(ouorp.getWebUser());
                            wol.setWebUser(ouorp.getWebUser());
                            // set the initial quantity
                            wol.setQuantityOrdered(1);
                            wol.setID(pdWebOrderLine.create(wol));
                        }
//---------------------------------------------------------------------------------------------------
//                       register the unique item as inscanned
//---------------------------------------------------------------------------------------------------
                        getScanProcedures().registerInscanORPack(ui, 27, wol, webUser.getTruncatedLoginName(12));
//---------------------------------------------------------------------------------------------------
//                            mark the orpack as processed to prevent double processing
//---------------------------------------------------------------------------------------------------
                        ouorp.setProcessStatus(1);//means processed
                        pdOrderedUsedORPack.store(ouorp);
                    }
                    // process the collected web orders
                    stockCountingService.processWebOrders(customer.getID(), webUser.getID(), ordersToProcess, false, logpw, customer.getDefaultBU().getPlant().getLanguage());
                    fw.flush();
                }
            }
        } catch (IOException | ServerArchipelException e) {
            // Errors are passed to the handler and not rethrown, so the caller still receives the
            // orders collected up to the failure.
            ExceptionHandlerServer.handle(e);
        } finally {
            AppServer.endNestedSession();
        }
        return ordersToProcess;
    }

    /* (non-Javadoc)
     * @see obvatia.bl.scan.IScanMgr#sendMailToConfirmORPackForWeb(obvatia.bl.customer.WEBUser, obvatia.bl.customer.Customer, java.util.ArrayList)
     */
    @AbsTransactional(doCommit = true)
    public void sendMailToConfirmORPackForWeb(WEBUser webUser, Customer customer, ArrayList<OrderedUsedORPack> ouorpList) throws ServerArchipelException {
        // resource bundle in the language of the plant
        ABSResourceBundle res = null;
        if (customer.getDefaultBU().getPlant().getLanguage() != null) {
            Locale locale = new Locale(customer.getDefaultBU().getPlant().getLanguage().getCode().substring(0,2).toLowerCase(), customer.getDefaultBU().getPlant().getLanguage().getCode().substring(3).toUpperCase());
            res = ABSResourceBundle.getBundle("WebApplicationResources_Res", locale);
        } else {
            res = ABSResourceBundle.getBundle("WebApplicationResources_Res");
        }
        BusinessUnit bu = customer.getDefaultBU();
        // compute file name
        try {
            String fileName = "WebOrders_"+webUser.getID()+"_"+customer.getNumber()+".txt";
            String path = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "processes";
            String file = path + File.separatorChar + fileName;
            // Nothing is sent, and the OR packs keep their email status, when the business unit
            // has no recipient address.
            if (bu.getRecipientEmailAddressNoErros() != null) {
                // read from settings the emailaddress, cc address and bcc address
                SelectionCriteria sc4 = new SelectionCriteria();
                sc4.addCondition("PLANT_ID", 1, bu.getPlant().getID(), 9);
                sc4.addCondition("documentType", 1, 21L, 9);
                ArrayList alEmailSettings = pdEmailSetting.getCollection(sc4);
                // Exactly one email setting of document type 21 must exist for the plant; zero or
                // several raise the error below.
                if (alEmailSettings != null && alEmailSettings.size() == 1) {
                    MailSender mailSender = billingService.getMailSender(bu.getPlant().getID());
                    EmailSetting emailSetting = (EmailSetting)alEmailSettings.get(0);
                    String[] to = {bu.getRecipientEmailAddressNoErros()};
                    String[] toCC = {emailSetting.getToCC()};
                    String[] toBCC = {emailSetting.getToBCC()};
                    
                    // CC and BCC are passed as null instead of a one-element array holding null
                    // when the setting has no address.
                    mailSender.sendEmail(to, 
                                         toCC[0] == null ? null : toCC,
                                         toBCC[0] == null ? null : toBCC,
                                         emailSetting.getFromAccount(),
                                         emailSetting.getSubject(),
                                         emailSetting.getBody(),
                                         file);

                    File f = new File(file);
                    if (f.exists()) {
                        try {
                            // The log file is deleted after sending, so a later confirmation
                            // starts a new file.
                            f.delete();
                        } catch (Exception e) { }
                    }  
                    // update the email status of the ordered used orpacks
                    pdOrderedUsedORPack.updateEmailStatus(ouorpList);
                } else {
                    throw new ServerArchipelException(getResourceBundle().getString("msgEmail1") + " " + bu.getPlant().getCode() + " " + getResourceBundle().getString("msgEmail2"));
                }   
            }
            
        } catch (Exception e) {
             // Every failure, including the missing-setting error above, is handled here with the
             // recipient address appended, and nothing is rethrown to the caller.
             ExceptionHandlerServer.handle(e, res.getString("error.send.mail")+" "+bu.getRecipientEmailAddressNoErros()+". ");
        }
    }
    
    /* (non-Javadoc)
     * @see obvatia.bl.scan.IScanMgr#processRepairScan(long, java.util.ArrayList, int, boolean, java.lang.String, long, long, long, long, long)
     */
    @AbsTransactional(doCommit=true, throwToCaller = ScanException.class)
    public void processRepairScan(long uiID, ArrayList scanFlags, int scantype, boolean accept, String cleanroomBatchNumber, long inscanDate, long qualityTestType_ID, long pickListID, long employeeID, long washingProcessID) throws ServerArchipelException, ScanException {
        ScanProcedures scanProcedures = getScanProcedures();
        // The unique item held in the current scan procedure is preferred; it is only loaded from
        // the service when none is held.
        UniqueItem ui = scanProcedures.getCurrentUniqueItem(uiID);
        if (ui == null) {
            ui = scanService.getUniqueItem(uiID);
        }
        if (ui instanceof UniqueItemPool) {
            if (((UniqueItemPool)ui).getDistributionPoint() != null) {
                pdDistributionPoint.loadRelatedInfo(((UniqueItemPool)ui).getDistributionPoint());
            }
            if (((UniqueItemPool)ui).getLastDistributionPoint() != null) {
                pdDistributionPoint.loadRelatedInfo(((UniqueItemPool)ui).getLastDistributionPoint());
            }
        }
        // undo the outscan sort batch of the unique item
        scanProcedures.undoOutscanSortBatch(ui.getPrimaryID(), (scanService.hasModuleNoDeliveryReasons() ? 4 : 0));
        // full normal scan procedure now
        scanProcedures.processScan(uiID,scanFlags,scantype,accept,cleanroomBatchNumber,ABSUtil.fromLongToDate(inscanDate),qualityTestType_ID,pickListID,employeeID,washingProcessID,null,-1L,null,-1L,null,null,0.0,-1L,-1L,-1L);
    }
    
    /* (non-Javadoc)
     * @see obvatia.bl.scan.IScanMgr#validateOrderedUsedORPack(java.util.Locale, java.lang.String, long, obvatia.bl.plant.BusinessUnit, long, java.lang.String, obvatia.bl.customer.Language)
     */
    @AbsTransactional(doCommit=true, throwToCaller = ScanException.class)
    public OrderedUsedORPack validateOrderedUsedORPack(Locale locale, String IDCode, long customerId, BusinessUnit defaultBusinessUnt, long webUserId, String webUserLoginName, Language language) throws ServerArchipelException, ScanException {
        ABSResourceBundle res = ABSResourceBundle.getBundle("WebApplicationResources_Res", locale);
        OrderedUsedORPack ouorp = null;
        try {
            // 0. Simulate session
            Session dummySession = AppServer.getInstance().createDummySession(null);
            dummySession.setBusinessUnit(defaultBusinessUnt);
            try {
                AppServer.startNestedSession(dummySession);
                
                // 1. Look up the unique item by its identification code
                UniqueItem ui =  (UniqueItem)scanService.getUniqueItem(IDCode, false, false, false);
                if (ui == null) {
                    throw new ScanException(res.getString("error.errorUINotExists"));
                }
                // 2. Load distribution point and department from unique item
                DistributionPoint distributionPoint = null;
                if (ui instanceof UniqueItemNonPool) {
                    if (((UniqueItemNonPool)ui).getWearerEmployment() != null) {
                        distributionPoint = ((UniqueItemNonPool)ui).getWearerEmployment().getDistributionPoint();
                    } else if (((UniqueItemNonPool)ui).getLastWearerEmploymentLink() != null && ((UniqueItemNonPool)ui).getLastWearerEmploymentLink().getDistributionPoint() != null) {
                        // Only the ID of the last linked distribution point is kept, so the
                        // department is loaded in the step below.
                        distributionPoint = new DistributionPoint(((UniqueItemNonPool)ui).getLastWearerEmploymentLink().getDistributionPoint().getID());
                    }
                } 
                if (ui instanceof UniqueItemPool) {
                    if (((UniqueItemPool)ui).getDistributionPoint() != null) {
                        distributionPoint = ((UniqueItemPool)ui).getDistributionPoint();
                    } else if (((UniqueItemPool)ui).getLastDistributionPointLink() != null) {
                        // Same as the non-pool case: a new object is built from the last link's
                        // ID.
                        distributionPoint = new DistributionPoint(((UniqueItemPool)ui).getLastDistributionPointLink().getID());
                    }
                } 
                // Runs before the null check in step 6, so it also receives a null distribution
                // point.
                pdDistributionPoint.loadDepartmentInfo(distributionPoint);
                // 3. Is this id code for an OR pack? 
                if (ui.getPoolItem() != 3) {
                    throw new ScanException(res.getString("error.errorUINotORPack"));
                }
                // 4. Check if current user's BU is the same as for work order for this unique item 
                if (ui.getBusinessUnit().getID() != defaultBusinessUnt.getID()) {
                    throw new ScanException(res.getString("error.errorUIOtherBU"));
                }
                // 5. Check for correct status of the unique item
                if (!ui.getStatus().getCode().equals("40")) { // status codes are compared as strings
                    // Status 40 is the only one accepted; 50 gets its own message, and any other
                    // status is loaded to show its description.
                    if (ui.getStatus().getCode().equals("50")) {
                        throw new ScanException(res.getString("error.errorPackAlreadyScanned"));
                    }
                    pdStatus.load(ui.getStatus());
                    throw new ScanException(res.getString("error.errorStatusOfPackIs") + " " + ui.getStatus().getDescription(language));
                }
                // 6. Check if distribution point exists for unique item
                if (distributionPoint == null) {
                    throw new ScanException(res.getString("error.errorUniqueItemWithoutDistributionpoint"));
                } 
                // 7. Check if unique item distribution point has a department
                if (distributionPoint.getDepartment() == null) {
                    throw new ScanException(res.getString("error.errorPackDeliveredToOtherCustomer"));
                } 
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("DEPARTMENT_ID", 1, distributionPoint.getDepartment().getID(), 9);
                // The single CUSTOMER_ID value is read as a BigDecimal and narrowed to a long.
                long depCustomerId = ((BigDecimal)pdDepartment.selectOneColumnGeneric("SELECT CUSTOMER_ID FROM DEPARTMENT WHERE 0 = 0", sc)).longValue();
                // 8. Check if current logged-in customer is the same as the distribution point's department customer
                if (depCustomerId != customerId) {
                    throw new ScanException(res.getString("error.errorPackDeliveredToOtherCustomer"));
                }
                // 9. Check if this WebUser is allowed to scan this Unique Item:
                // checkDep1 : if you had at least 1 department (this customer) assigned to you
                boolean checkDep1 = pdWEBUser.existsDepartmentsForWEBUserAndCustomer(webUserId, customerId);
                // checkDep2 : if you have actually that department assigned to you
                boolean checkDep2 = pdWEBUser.existsDepartmentsForWEBUserAndCustomer(webUserId, customerId, distributionPoint.getDepartment().getID());
                // if you have a specific setup of departments and not this one
                if (checkDep1 && !checkDep2) {
                    throw new ScanException(res.getString("error.errorNotAuthorizedForDep"));
                }

                // 11. Create OrderedUsedORPack 
                Timestamp scanTimestamp = new Timestamp(System.currentTimeMillis());
                ouorp = new OrderedUsedORPack();
                ouorp.setCustomer(ui.getCustomer());
                ouorp.setOrPackIDCode(IDCode); // the one currently being scanned
                ouorp.setProduct(ui.getProduct());
                ouorp.setSizeDefinition(ui.getSizeDefinition());
                ouorp.setFinishingMethod(ui.getFinishingMethod());
                ouorp.setImportDate(scanTimestamp);
                ouorp.setDepartment(ui.getDepartment());
                ouorp.setDistributionPoint(distributionPoint);
                ouorp.setUniqueItemID(ui.getID());
                WEBUser webuser = new WEBUser(webUserId);
                webuser.setLoginName(webUserLoginName);
                ouorp.setWebUser(webuser);
                ouorp.setInputString(webuser.getTruncatedLoginName(43)); //no person or cost center for this
                ouorp.setUsageDate(scanTimestamp);
                // Overwrites the unique item's department set above with the distribution point's
                // department.
                ouorp.setDepartment(distributionPoint.getDepartment());
                ouorp.setDeliveryPoint(distributionPoint.getDeliveryPoint());
                ouorp.setProcessStatus(0);//means not yet processed
                
                long buId = pdOrderedUsedORPack.getORServicingBUId(ui.getBusinessUnit().getID());
                ouorp.setOrServicingBu(new BusinessUnit(buId));
    
                // set customer and department for web order line
                ouorp.setDepartment(ouorp.getDistributionPoint().getDepartment());
                // Overwrites the unique item's customer set above with the logged-in customer.
                ouorp.setCustomer(new Customer(customerId));
    
                // validate if OrderedUsedORPack already exist
                OrderedUsedORPack dbOuorpRecord = pdOrderedUsedORPack.getOrderedUsedORPackIdForWebUser(ouorp.getUniqueItemID(), 0, webUserId);
                if (dbOuorpRecord != null) {
                    if (dbOuorpRecord.getWebUser().getID() != webUserId) {
                        throw new ScanException(res.getString("error.errorUIScannedForOtherUser"));
                    } else {
                        ScanException se = new ScanException("OrderedUsedORPack already exists!");
                        // Box number -999 lets the caller recognise a repeated scan by the same
                        // user apart from a real error.
                        se.setBoxNumber(-999);
                        throw se;
                    }
                }
                ouorp.setID(pdOrderedUsedORPack.create(ouorp));
            } 
            finally {
                AppServer.endNestedSession();
            }
        } catch (ScanException ex) {
            // Scan exceptions are rethrown to the caller; other errors go to the handler, and null
            // is returned when the failure happened before the pack was created.
            throw ex;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } 
        return ouorp;
    }


    /* (non-Javadoc)
     * @see obvatia.bl.scan.IScanMgr#getActiveTreatmentTypesForBatch()
     */
    public List<TreatmentType> getActiveTreatmentTypesForBatch() throws ServerArchipelException {
        return scanService.getActiveTreatmentTypesForBatch();
    }
    
    /**
     * Closes a cleanroom batch with the given status
     * @param batch
     * @param status
     * @param timestamp
     * @throws ServerArchipelException 
     */
    @AbsTransactional(doCommit=true)
    public void closeCleanroomBatch(CleanroomBatch batch, int status, long timestamp) throws ServerArchipelException {
        scanService.closeCleanroomBatch(batch, status, timestamp);
    }
    
    /**
     * Completes a Cleanroom Batch
     * @param batchID
     * @param status
     * @param timestamp
     * @param washCycleNumber
     * @throws ServerArchipelException 
     */
    @AbsTransactional(doCommit=true)
    public void completeCleanroomBatch(long batchID, int status, long timestamp, String washCycleNumber) throws ServerArchipelException {
       scanService.completeCleanroomBatch(batchID, status, timestamp, washCycleNumber);
    }

    /* (non-Javadoc)
     * @see obvatia.bl.scan.IScanMgr#getCleanroomBatchContents(obvatia.util.SelectionCriteria)
     */
    public List<CleanroomBatchContent> getCleanroomBatchContents(SelectionCriteria sc) throws ServerArchipelException {
        return scanService.getCleanroomBatchContents(sc);
    }
    
     /**
     * Counts the contents of the given cleanroom batch
     */
    public int countCleanroomBatchContentsForBatch(CleanroomBatch cleanroomBatch) throws ServerArchipelException {
        return pdCleanroombatchContent.countBatchContent(cleanroomBatch);
    }

    
}
