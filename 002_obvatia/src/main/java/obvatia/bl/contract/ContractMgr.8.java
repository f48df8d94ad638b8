package obvatia.bl.contract;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.DTOEmail;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.PriceIndex;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.contract.IPDCompetitor;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractType;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerCostReportPrice;
import obvatia.dal.customer.IPDDeliveryScheme;
import obvatia.dal.customer.IPDGainLostReason;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.customer.IPDSeasonType;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDTemporaryDeliveryStop;
import obvatia.dal.customer.IPDWeighingCategoryPerCustomer;
import obvatia.dal.garment.IPDFinishingCode;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.ors.IPDTreatmentCheckScheme;
import obvatia.dal.product.IPDWashingProcess;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.mail.SendEmailException;
import obvatia.util.ABSEmailUtil;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ContractMgr extends GenericManager implements IContractMgr {
    private transient IPDCompetitor pdCompetitor;
    private transient IPDWeighingCategoryPerCustomer pdWeighingCategoryPerCustomer;
    private transient IPDStandardDelivery pdStandardDelivery;
    private transient IPDStandardDeliveryLine pdStandardDeliveryLine;
    private transient IPDProductListPerCustomer pdProductListPerCustomer;
    private transient IPDGainLostReason pdGainLostReason;
    private transient IPDDeliveryScheme pdDeliveryScheme;
    private transient IPDResidualValueScheme pdResidualValueScheme;
    private transient IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
    private transient IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
    private transient IPDTemporaryDeliveryStop pdTemporaryDeliveryStop;
    private transient IPDGeneralPriceList pdGeneralPriceList;
    private transient IPDPriceListPerCustomer pdPriceListPerCustomer;
    private transient IPDSeasonType pdSeasonType;
    private transient IPDWorkOrderLine pdWorkOrderLine;
    private transient IPDWorkOrder pdWorkOrder;
    private transient IPDCustomerActivities pdCustomerActivities;
    private transient IPDContractType pdContractType;
    private transient IPDContractCustomer pdCustomerContracts;
    private transient IPDContract pdContract;
    private transient IPDWashingProcess pdWashingProcess;
    private transient IPDFinishingCode pdFinishingCode;
    private transient IPDTreatmentCheckScheme pdTreatmentCheckScheme;
    private transient IPDLabelLayout pdLabelLayout;
    private transient IPDEmailSetting pdEmailSetting;
    private transient IPDCustomerCostReportPrice pdCustomerReportPrice;

    @Override
    public ArrayList getFixedInfoForCombosInContractScreen() throws ServerArchipelException {
        // The result is read by position, so every section appends exactly one element, or null
        // when its lookup fails and is only logged. Order: 0 user groups, 1 contract types, 2
        // countries, 3 gain reasons, 4 competitors, 5 lost reasons, 6 price indexes; seven entries
        // in all.
        ArrayList info = new ArrayList(13);
        SelectionCriteria sc = new SelectionCriteria();
        try { // 0
            sc.addCondition("ACTIVE", 1, "Y", 9);
            sc.addCondition("AUTHRIGHTSCONTRACT", 1, "Y", 9);
            info.add(helperService.genericGetAll(sc, UserGroup.class));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }
        try { // 1
            info.add(pdContractType.getCollection(null));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }
        try { // 2
            info.add(contractService.genericGetAll(null, Country.class));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }
        try { // 3 listContractReasons
            // The criteria object is shared between sections, so conditions must be reset before
            // each filtered lookup or the previous filters would still apply.
            sc.resetConditions();
            sc.addCondition("gainreason", 1, "Y", 9);
            info.add(pdGainLostReason.getCollection(sc));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }
        try { // 4 listCompetitors
            info.add(pdCompetitor.getCollection(null));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }
        try { // 5 listlostreasons
            sc.resetConditions();
            sc.addCondition("lostreason", 1, "Y", 9);
            info.add(pdGainLostReason.getCollection(sc));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }
        try { // 6 listPriceIndex
            info.add(customerService.genericGetAll(null, PriceIndex.class));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }

        return info;
    }

    @Override
    public ArrayList getFixedInfoForCombosInPLPCScreen() throws ServerArchipelException {
        // Position matters as in the contract screen: 0 residual value schemes, 1 season types, 2
        // washing processes of type 0, 3 finishing codes, 4 treatment check schemes, 5 gain
        // reasons, 6 competitors, 7 lost reasons, 8 label layouts of type 5; a failed lookup
        // leaves null in its slot so later indexes stay stable.
        ArrayList info = new ArrayList(9);
        SelectionCriteria sc = new SelectionCriteria();
        try { // 0
            info.add(pdResidualValueScheme.getCollection(null));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }
        try { // 1
            sc.addCondition("active", 1, "Y", 9);
            info.add(pdSeasonType.getCollection(sc));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }
        // Reset outside the try so the next section starts from empty conditions even if the
        // previous lookup threw.
        sc.resetConditions();
        try { // 2
            sc.addCondition("type", 1, Integer.valueOf(0), 9);
            info.add(pdWashingProcess.getCollection(sc));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }
        sc.resetConditions();
        try { // 3
            sc.addCondition("active", 1, "Y", 9);
            info.add(pdFinishingCode.getCollection(sc));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }
        sc.resetConditions();
        try { // 4
            sc.addCondition("active_YN", 1, Boolean.valueOf(true), 9);
            info.add(pdTreatmentCheckScheme.getCollection(sc));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }
        sc.resetConditions();
        try { // 5 listContractReasons
            sc.addCondition("gainreason", 1, "Y", 9);
            info.add(pdGainLostReason.getCollection(sc));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }
        try { // 6 listCompetitors
            info.add(pdCompetitor.getCollection(null));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }
        sc.resetConditions();
        try { // 7 listlostreasons
            sc.addCondition("lostreason", 1, "Y", 9);
            info.add(pdGainLostReason.getCollection(sc));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }
        sc.resetConditions();
        try { // 8 listOfLabelLayouts
            sc.addCondition("labelType", 1, Integer.valueOf(5), 9);
            info.add(pdLabelLayout.getCollection(sc));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly(ex.getMessage());
            info.add(null);
        }
        return info;
    }

    @Override
    public long getDeliveryStandardForDistributionPoint(long distributionpointID)
            throws ServerArchipelException {
        return pdStandardDelivery.getDeliveryStandardForDistributionPoint(distributionpointID);
    }

    @Override
    public boolean existsNotCompletedWorkOrders(long wearerEmploymentID, long productID, long sizeDefinitionID, long finishingMethodID)
            throws ServerArchipelException {
        ArrayList list = pdWorkOrder.existsNotCompletedWorkOrders(wearerEmploymentID, productID, sizeDefinitionID, finishingMethodID);
        // Only the presence of rows matters here; the list contents are discarded.
        return (list.size() > 0);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void addTempDelStops(
            PersistentObject obj, long customerID, long productID, long sizeID, long fmID,
            long tempDelStopStartDate, long tempDelStopEndDate, ArrayList overlappingTempDelStop_ids)
            throws ServerArchipelException {

        // The overlap list is mutated in place: its leading Boolean is removed, so the caller's
        // list no longer holds the flag after this call. With a null list every matching standard
        // delivery line gets a new stop and no existing stop is touched.
        TemporaryDeliveryStop tempDelStop = (TemporaryDeliveryStop) obj;
        boolean mustReplaceOverlappingStops = true;

        // If there are any overlapping temporary delivery stops, the list starts with a boolean
        // telling whether these stops have to be replaced or extended...
        if (overlappingTempDelStop_ids != null) {
            // The first element contains the mustReplaceOverlappingStops value
            mustReplaceOverlappingStops = (Boolean) overlappingTempDelStop_ids.get(0);
            // Remove first element from the list...
            overlappingTempDelStop_ids.remove(0);
            // Replacing deletes the overlapping stops before lines are looked up, so their lines
            // are no longer excluded and each receives a fresh stop below.
            if (mustReplaceOverlappingStops) {
                // First remove all existing overlapping temporary delivery stops that will be replaced...
                pdTemporaryDeliveryStop.removeOverlappingTempStops(overlappingTempDelStop_ids);
            }
        }

        // Get all standard delivery lines for the given input...
        ArrayList standardDeliveryLines = pdStandardDeliveryLine.getStandardDeliveriesLinesWithoutOverlappingTempDelStop(
                customerID,
                productID,
                sizeID,
                fmID,
                ABSUtil.fromLongToDate(tempDelStopStartDate),
                ABSUtil.fromLongToDate(tempDelStopEndDate),
                (mustReplaceOverlappingStops ? null : overlappingTempDelStop_ids));

        // Save a temporary delivery stop for each line...
        Iterator it = standardDeliveryLines.iterator();
        // The same TemporaryDeliveryStop object is reused for every line; resetting the ID to -1
        // and the flag to 'I' before each create makes every pass an insert rather than an update
        // of the row written in the previous pass. An empty line list creates nothing.
        while (it.hasNext()) {
            StandardDeliveryLine sdl = (StandardDeliveryLine) it.next();
            tempDelStop.setStandardDeliveryLine(sdl);
            tempDelStop.setID(-1L);
            tempDelStop.setDbFlag('I');
            pdTemporaryDeliveryStop.create(tempDelStop);
        }

        // If we have to extend the existing stops, and overlapping stops are found, the 
        // ranges should be extended accordingly...
        if (!mustReplaceOverlappingStops && overlappingTempDelStop_ids != null && overlappingTempDelStop_ids.size() > 0) {
            // In extend mode the lines already covered by an overlapping stop were excluded from
            // the query above, so those stops are widened to the new start and end dates instead
            // of duplicated. The size check skips the update when only the flag was passed.
            pdTemporaryDeliveryStop.updateOverlappingTempDelStops(
                    overlappingTempDelStop_ids,
                    ABSUtil.fromLongToDate(tempDelStopStartDate),
                    ABSUtil.fromLongToDate(tempDelStopEndDate));
        }

    }

    @Override
    public ArrayList getOverlappingTemporaryDelStops(long customerID, long productID, long sizeID, long fmID, long tempDelStopStartDate, long tempDelStopEndDate) throws ServerArchipelException {
        return pdTemporaryDeliveryStop.getOverlappingTemporaryDelStops(
                customerID,
                productID,
                sizeID,
                fmID,
                ABSUtil.fromLongToDate(tempDelStopStartDate),
                ABSUtil.fromLongToDate(tempDelStopEndDate));
    }

    @Override
    public ArrayList getWorkOrderIDsPerPurchaseOrderIDs(long poID) throws ServerArchipelException {
        return pdWorkOrderLine.getWorkOrderIDsPerPurchaseOrderIDs(poID);
    }

    @Override
    public boolean existsWorkOrderLine(WearerInventory wi) throws ServerArchipelException {
        return pdWorkOrder.existsWorkOrderLine(wi);
    }

    @Override
    public ArrayList getWorkOrderIDsForReport(long stockRoomID, String languageCode, ArrayList worders) throws ServerArchipelException {
        return pdWorkOrderLine.getWorkOrderIDsForReport(stockRoomID, languageCode, worders);
    }

    @Override
    public ArrayList notAllowedPriceListsDefined(SelectionCriteria sc) throws ServerArchipelException {
        return pdGeneralPriceList.notAllowedPriceListsDefined(sc);
    }

    @Override
    public ArrayList notAllowedPriceListsDefined(SelectionCriteria sc, boolean isForCurrentCustomerOnly) throws ServerArchipelException {
        return pdGeneralPriceList.notAllowedPriceListsDefined(sc, isForCurrentCustomerOnly);
    }

    @Override
    public int getCountSequencePLPDP(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID)
            throws ServerArchipelException {
        return pdProductListPerDistributionPoint.getSeqPLPDP_PDA(distributionPointID, productID, sizeDefinitionID, finishingMethodID);
    }

    @Override
    public PriceListPerCustomer getPriceListPerCustomer(
            long cust_id, int priceType, long gpl_id, long dateActive)
            throws ServerArchipelException {
        return pdPriceListPerCustomer.getPriceListPerCustomer(cust_id, priceType, gpl_id, ABSUtil.fromLongToDate(dateActive));
    }

    @Override
    public Contract loadContractForSearchField(String contractCode) throws ServerArchipelException {
        return pdContract.loadContractForSearchField(contractCode);
    }

    @Override
    public ArrayList getAllWeighingCategoryPerCustomersByBU(long customer_id,
            long processBU_id,
            long invoiceBU_id,
            long internalProcessingBU_ID,
            boolean callFromWeighingTicketTS,
            boolean checkInternalBU,
            boolean checkInvoiceBU)
            throws ServerArchipelException {
        return pdWeighingCategoryPerCustomer.getCollectionByBU(customer_id, processBU_id, invoiceBU_id, internalProcessingBU_ID,
                callFromWeighingTicketTS, checkInternalBU, checkInvoiceBU);
    }

    @Override
    public ArrayList getCutOffDateAndInvoicingBU(long customerID) throws ServerArchipelException {
        return pdCustomerActivities.getCutOffDateAndInvoicingBU(customerID);
    }

    @Override
    public IPOPrice getActualPriceForPLPC(long plpc_ID, long date) throws ServerArchipelException {
        return pdCustomerReportPrice.getActualPrice(plpc_ID, ABSUtil.fromLongToDate(date));
    }

    @Override
    public boolean hasDifferentMasterAccount(long contractID, long newCustomerID) throws ServerArchipelException {
        return pdCustomerContracts.hasDifferentMasterAccount(contractID, newCustomerID);
    }

    /**
     * Sends an email with the info of each given contact to its follow-up user.
     *
     * @param conatctIDs the IDs of the contacts
     * @return the names of the follow-up users without an email address
     * @exception ServerArchipelException when the plant has no single email setting for contacts
     */
    @Override
    public ArrayList sendEmail(ArrayList conatctIDs) throws ServerArchipelException {

        // Each follow-up user without an address is listed once, even when several contacts share
        // that user.
        ArrayList withoutEmail = new ArrayList();
        Contact contact;
        for (Long contactID : (ArrayList<Long>) conatctIDs) {

            contact = (Contact) genericLoad(contactID.longValue(), Contact.class);

            ABSEmailUtil absEmailUtil = (ABSEmailUtil) Main.getBean(ABSEmailUtil.class);
            // Contacts with no follow-up user are validated with -1 as the user ID.
            DTOEmail dtoEmail = absEmailUtil.emailSettingValidations(getSession(), (contact.getFollowUpByUser() != null ? contact.getFollowUpByUser().getID() : -1L));

            //get Email setting rules
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("PLANT_ID", 1, Long.valueOf(getSession().getCurrentBusinessUnit().getPlant().getID()), 9);
            sc.addCondition("documentType", 1, Long.valueOf(8L), 9);
            ArrayList alEmailSettings = pdEmailSetting.getCollection(sc);
            // Exactly one email setting of document type 8 must exist for the plant of the current
            // business unit; none or several aborts the whole batch with an error, including
            // contacts not yet processed.
            if (alEmailSettings == null || alEmailSettings.size() != 1) {
                throw new ServerArchipelException(getResourceBundle().getString("msgEmail1") + " "
                        + getResourceBundle().getString("msgGenStatementsPlant") + " "
                        + getSession().getCurrentBusinessUnit().getPlant().getCode() + " "
                        + getResourceBundle().getString("msgTypeLog") + " "
                        + getResourceBundle().getString("msgEmail2")
                        + " "
                        + getResourceBundle().getString("msgAddSettings"));
            } else {
                // The setting is looked up again for every contact even though plant and document
                // type do not change inside the loop.
                EmailSetting emailSetting = (EmailSetting) alEmailSettings.get(0);

                // we prepare the email sender object
                MailSender mailSender = dtoEmail.getMailSender();
                mailSender.setSmtpServer(dtoEmail.getSmtpServerName());
                mailSender.setMailPort(dtoEmail.getMailPort());
                mailSender.setUserName(dtoEmail.getMailUserName());
                mailSender.setPassword(dtoEmail.getMailUserPass());
                mailSender.setUseSTARTTLS(dtoEmail.isEmailViaSecureSMTPs());

                String status = "";
                // Status values other than 1 to 4 leave the status line empty in the body.
                switch (contact.getStatus()) {
                    case 1:
                        status = getResourceBundle().getString("msgContactStatus1");
                        break;
                    case 2:
                        status = getResourceBundle().getString("msgContactStatus2");
                        break;
                    case 3:
                        status = getResourceBundle().getString("msgContactStatus3");
                        break;
                    case 4:
                        status = getResourceBundle().getString("msgContactStatus4");
                        break;
                }

                // we prepare the body of the email for the contact
                String body = new StringBuilder().append(getResourceBundle().getString("msgCustomer")).append(" ").append(" - ").append(" ").append(contact.getCustomerLink().getCustomerNumber()).append(" ").append(contact.getCustomerLink().getName()).append("\r\n")
                        .append(getResourceBundle().getString("msgContact")).append(contact.getCallNumber()).append((contact.getContactCategory() != null) && (contact.getContactCategory().getDescription(getSession().getCurrentLanguage()) != null) ? contact.getContactCategory().getDescription(getSession().getCurrentLanguage()).getDescription() : "").append("\r\n")
                        .append(getResourceBundle().getString("msgCause")).append((contact.getContactCause() != null) && (contact.getContactCause().getDescription(getSession().getCurrentLanguage()) != null) ? contact.getContactCause().getDescription(getSession().getCurrentLanguage()).getDescription() : "").append("\r\n")
                        .append(getResourceBundle().getString("msgStatus")).append(status).append("\r\n")
                        .append(getResourceBundle().getString("msgReportedby")).append(contact.getContactPersonName()).append("\r\n")
                        .append(getResourceBundle().getString("msgPriority")).append(contact.getPriority()).append("\r\n")
                        .append(getResourceBundle().getString("msgFollowUpRequiredBy")).append(contact.getFollowUpByUserName()).append("\r\n")
                        .append(getResourceBundle().getString("msgContactNotes")).append(contact.getContactNotes()).append("\r\n")
                        .append(getResourceBundle().getString("msgFollowUpNotes")).append((contact.getFollowUpNotes() != null ? contact.getFollowUpNotes() : "")).toString();

                try {
                    String[] to = new String[1];
                    to[0] = dtoEmail.getMailTo();
                    // A missing recipient skips only this contact; no mail is sent and processing
                    // continues with the next ID.
                    if (to[0] == null) {
                        if (!withoutEmail.contains(contact.getFollowUpByUserName())) {
                            withoutEmail.add(contact.getFollowUpByUserName());
                        }
                        continue;
                    }

                    // The configured delay is applied before every single mail, so a batch of n
                    // contacts waits n times the delay on the calling thread.
                    if (emailSetting.getDelay() > 0) {
                        Thread.sleep(emailSetting.getDelay());
                    }

                    mailSender.sendEmail(to, null, null, emailSetting.getFromAccount(),
                            getResourceBundle().getString("msgContact") + " " + contact.getCallNumber() + " - "
                            + contact.getCustomerLink().getCustomerNumber() + " " + contact.getCustomerLink().getName() + " "
                            + ((contact.getContactCategory() != null) && (contact.getContactCategory().getDescription(getSession().getCurrentLanguage()) != null) ? contact.getContactCategory().getDescription(getSession().getCurrentLanguage()).getDescription() : ""),
                            body, (String[]) null);
                } catch (SendEmailException see) {
                    // Send failures and interruptions are passed to the handler and do not stop
                    // the loop, so one failed mail does not prevent the rest from being sent, and
                    // the contact is not added to the returned list.
                    ExceptionHandlerServer.handle(see);
                } catch (InterruptedException e) {
                    ExceptionHandlerServer.handle(e);
                }
            }
        }
        // Only contacts lacking a recipient appear here; contacts whose send failed are not
        // reported.
        return withoutEmail;
    }

    @Override
    public DeliveryScheme getHighestFreqDelSchemePerCustomerPLPC(long customerID, long prodID, long sizeID, long fmID)
            throws ServerArchipelException {
        return pdDeliveryScheme.getHighestFreqDelSchemePerCustomerPLPC(customerID, prodID, sizeID, fmID);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void updateDeeDeliveryScheme(long plpcID, long deliverySchemeID)
            throws ServerArchipelException {
        pdProductListPerCustomer.updateDeeDeliveryScheme(plpcID, deliverySchemeID);
    }

    @Override
    public ArrayList getAllOtherPLPCs(long plpcID, SelectionCriteria sc)
            throws ServerArchipelException {
        return pdProductListPerCustomer.getAllOtherPLPCs(plpcID, sc);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void updateChargeExcess(int chargeExcess, ArrayList plpcIDs)
            throws ServerArchipelException {
        pdProductListPerCustomer.updateChargeExcess(chargeExcess, plpcIDs);
    }

    @Override
    public ArrayList getPLPCDeliveryHistory(SelectionCriteria sc)
            throws ServerArchipelException {
        return pdProductListPerCustomer.getPLPCDeliveryHistory(sc);
    }

    @Override
    public ArrayList getCollectionForRelatedLoanBilling(SelectionCriteria sc) throws ServerArchipelException {
        return pdRentalQuantityAdjustment.getCollectionForRelatedLoanBilling(sc);
    }

    @Override
    public ArrayList getCollectionForReportResidualPoolItems(SelectionCriteria sc, long customer_ID) throws ServerArchipelException {
        return pdResidualValueScheme.getCollectionForReportResidualPoolItems(sc, customer_ID);
    }
}
