package obvatia.bl.pwb;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.Stay;
import obvatia.bl.product.Color;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.pwb.IPDBatch;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDClientContactPerson;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.pwb.IPDClientFinishingMethod;
import obvatia.dal.pwb.IPDClientProdFinishingMethod;
import obvatia.dal.pwb.IPDCustomerResidentialSettings;
import obvatia.dal.pwb.IPDReserveBoxesInBatch;
import obvatia.dal.pwb.IPDResidentialItemScan;
import obvatia.dal.pwb.IPDResidentialRent;
import obvatia.dal.pwb.IPDUniqueResidentialItem;
import obvatia.dal.pwb.IPDUniqueResidentialItemProduct;
import obvatia.dto.DTOCode;
import obvatia.dto.pwb.DTOCustomerSpecialScansOnBatch;
import obvatia.dto.pwb.DTOUniqueResidentialItemWeb;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class PWBMgr extends GenericManager implements IPWBMgr {

    private transient IPDClient pdClient;

    private transient IPDUniqueResidentialItem pdUniqueResidentialItem;

    private transient IPDUniqueResidentialItemProduct pdUniqueResidentialItemProduct;

    private transient IPDCustomerResidentialSettings pdCustomerResidentialSettings;

    private transient IPDClientContactPerson pdClientContactPerson;

    private transient IPDClientFinishingMethod pdClientFinishingMethod;

    private transient IPDCustomer pdCustomer;

    private transient IPDResidentialItemScan pdResidentialItemScan;

    private transient IPDClientDeliveryNote pdClientDeliveryNote;

    private transient IPDBatch pdBatch;

    private transient IPDProductListPerCustomer pdProductListPerCustomer;

    private transient IPDResidentialRent pdResidentialRent;

    private transient IPDFinishingMethod pdFinishingMethod;

    private transient IPDReserveBoxesInBatch pdReserveBoxesInBatch;

    private IPDClientProdFinishingMethod pdClientProdFinishingMethod;

    private IPDProductFinishingMethod pdProductFinishingMethod;

    /**
     * Records a web scan of a residential item: moves it to the current stay, logs a scan for
     * product items and returns a two-element list, the item DTO at index 0 and its flag list at
     * index 1. The clientID parameter is not read.
     */
    @AbsTransactional(doCommit = true)
    public ArrayList processURIScanFromWebAndGetURIAndFlags(long clientID, String scannedID, long languageID,
            String webUser)
            throws ServerArchipelException {

        Date today = new Date(System.currentTimeMillis());
        // The scanned ID is resolved before the try blocks, so a lookup failure is thrown to the
        // caller rather than being only logged.
        long uniqueResidentialItemID = pdUniqueResidentialItem.getUniqueResidentialItemID(scannedID, false);
        // The stay is resolved once, up front, so the stored stay and the scan share the same ID.
        long currentStayID = AppServer.getInstance().getStayID(5, 30, getSession().getLocale());
        // Flags are loaded before the item is changed, so they reflect the state from before this
        // scan.
        ArrayList<UniqueResidentialItemFlag> flagList = loadResidentialFlagsForWeb(uniqueResidentialItemID,
                languageID);

        ResidentialItemScan residentialItemScan = null;
        UniqueResidentialItem urip = null;

        try {
            // Starts with the product subtype and falls back to the plain item when no product row
            // exists. The instanceof checks below depend on which of the two it ends up as.
            urip = new UniqueResidentialItemProduct(uniqueResidentialItemID);
            try {
                // This load must come before pdUniqueResidentialItem.load, because a missing
                // product row swaps urip for a new base object.
                pdUniqueResidentialItemProduct.load((UniqueResidentialItemProduct) urip, false);
            } catch (NoDataFoundException ndfe) {
                urip = new UniqueResidentialItem(uniqueResidentialItemID);
            }

            try {
                pdUniqueResidentialItem.load(urip);

                // update stay
                urip.setLastStay(urip.getStay());
                urip.setStay(new Stay(currentStayID));

                // update lastStayDate
                urip.setLastStayDate(new Timestamp(today.getTime()));

                // Only product items get a scan record and have the new stay persisted. For a
                // plain item the stay changes only in memory and are never stored.
                if (urip instanceof UniqueResidentialItemProduct) {
                    residentialItemScan = ((UniqueResidentialItemProduct) urip)
                            .makeScan(getSession().toUserSession(), new TransactionType(6L));
                    // The scan station holds at most 12 characters of the web user. For example, a
                    // 15-character name keeps only its first 12.
                    residentialItemScan.setScanStation((webUser.length() > 12) ? webUser.substring(0, 12) : webUser);
                    // The scan is created before the item is stored, and the generated ID is
                    // written back onto the scan object.
                    residentialItemScan.setID(pdResidentialItemScan.create(residentialItemScan));
                    pdUniqueResidentialItem.store(urip);
                }
            } catch (NoDataFoundException ndfe) {
                // A missing item row is only logged. The DTO below is still built from whatever
                // fields the object has.
                ExceptionHandlerServer.handleWithLogOnly(ndfe, "");
            }
            pdCustomer.load(urip.getClient().getCustomer());
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }

        ArrayList uniqueResidentialItemAndFlags = new ArrayList();
        DTOUniqueResidentialItemWeb dto = new DTOUniqueResidentialItemWeb(urip.getID());
        dto.setPrimaryID(urip.getPrimaryid());
        int flagCount = flagList.size();
        // One flag shows its own code and description, several show a localized "Multiple" code
        // with no description, and none leaves the code null.
        if (flagCount == 1) {
            dto.setFlagCode(flagList.get(0).getCode());
            dto.setFlagDesc(flagList.get(0).getDescription());
        } else if (flagCount > 1) {
            dto.setFlagCode(getResourceBundle().getString("Multiple"));
        } else {
            dto.setFlagCode(null);
        }
        dto.setStayDesc(urip.getStay().getDescription());
        dto.setLastInScanDate(urip.getLastInScanDate());
        dto.setLastOutScanDate(urip.getLastOutScanDate());
        dto.setNumberOfWashes(urip.getNumberOfWashes());
        dto.setPrice(urip.getPrice());
        dto.setCurrency(urip.getClient().getCustomer().getCurrency().getCode());
        if (urip instanceof UniqueResidentialItemProduct) {
            if (((UniqueResidentialItemProduct) urip).getProduct() != null) {
                Product product = ((UniqueResidentialItemProduct) urip).getProduct();
                Color specificColor = ((UniqueResidentialItemProduct) urip).getSpecificColor();
                WashingProcess specificWashingProcess = ((UniqueResidentialItemProduct) urip).getSpecificWashingProcess();
                Language language = new Language(languageID);
                dto.setProductCode(product.getCode());
                dto.setProductDesc(product.getDescription());
                // The color text is chosen in this order: the item's specific color in the
                // requested language, then the product color in that language, then the product
                // color's default description.
                dto.setColorDesc(specificColor != null ?
                        (specificColor.getDescription(language).getDescription() != null ? specificColor
                                .getDescription(language).getDescription() : (product.getColor() != null ? product
                                .getColor().getDescription(language).getDescription() : product.getColor()
                                .getDescription())) :
                        (product.getColor() != null && product.getColor().getDescription(language) != null ? product
                                .getColor().getDescription(language).getDescription() : product.getColor()
                                .getDescription()));
                // The washing process follows the same fallback order as the color: specific
                // process in the language, then the product process in the language, then its
                // default description.
                dto.setWashingProcessDesc(specificWashingProcess != null && specificWashingProcess.getDescription(language) != null ?
                        (specificWashingProcess.getDescription(language).getDescription() != null ?
                                specificWashingProcess.getDescription(language).getDescription() :
                                (product.getWashingProcess() != null ? product.getWashingProcess()
                                        .getDescription(language).getDescription() : product.getWashingProcess()
                                        .getDescription())) :
                        (product.getWashingProcess() != null && product.getWashingProcess().getDescription(language) != null ? product
                                .getWashingProcess().getDescription(language).getDescription()
                                : product.getWashingProcess().getDescription()));
                dto.setAssignDate(((UniqueResidentialItemProduct) urip).getAssignDate());
            }
            if (((UniqueResidentialItemProduct) urip).getSizeDefinition() != null) {
                dto.setSizeDefinitionDesc(((UniqueResidentialItemProduct) urip).getSizeDefinition().getDescription());
            }
            if (((UniqueResidentialItemProduct) urip).getFinishingMethod() != null) {
                dto.setFinishingMethodDesc(((UniqueResidentialItemProduct) urip).getFinishingMethod()
                        .getDescription());
            }
        }

        dto.setClientName(urip.getClient().getName());
        dto.setRoomNumber(urip.getDepRoomNumber());
        dto.setNumberOfRewashes(urip.getNumberOfRewashes());

        // Scan date and stay ID are filled only when a scan was created, which means only for
        // product items.
        if (residentialItemScan != null) {
            dto.setScanDate(residentialItemScan.getScanTimestamp());
            dto.setStayID(residentialItemScan.getStay().getID());
        }
        dto.setClientNumber(urip.getClient().getClientNumber());
        dto.setRemark(urip.getRemark());

        // Weeks in use is the whole number of days since assignment divided by 7. For example, 20
        // days gives 2.
        dto.setWeeksInUse(ABSUtil.getDaysBetween(new Date(System.currentTimeMillis()), dto.getAssignDate()) / 7);
        uniqueResidentialItemAndFlags.add(dto);
        uniqueResidentialItemAndFlags.add(flagList);

        return uniqueResidentialItemAndFlags;
    }

    /**
     * Persists a new item and returns the ID produced by the create call.
     */
    @AbsTransactional(doCommit = true)
    public long addUniqueResidentialItem(UniqueResidentialItem uri) throws ServerArchipelException {
        return pdUniqueResidentialItem.create(uri);
    }

    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    public DTOCode getBatchLockedInfo() throws ServerArchipelException {
        return AppServer.getInstance().getBatchLockedInfo(getSession());
    }

    public boolean existMultipleDeliveryDatesInBatch(long batchID) throws ServerArchipelException {
        return pdClientDeliveryNote.existMultipleDeliveryDatesInBatch(batchID);
    }

    public boolean clientsHaveSameDepartment(ArrayList<Long> cdnIDs) throws ServerArchipelException {
        return pdClient.clientsHaveSameDepartment(cdnIDs);
    }

    public String getFMColor(long fmID) throws ServerArchipelException {
        return pdFinishingMethod.getFMColor(fmID);
    }

    public boolean shouldPrintCustomerStickersForClientDeliveryNote(long batchID, List<Long> deliveryNoteIDs)
            throws ServerArchipelException {
        return pdBatch.shouldPrintCustomerStickersForClientDeliveryNote(batchID, deliveryNoteIDs);
    }

    public List<DTOCustomerSpecialScansOnBatch> getAllResidentialSpecialScansForBatch(long batchID, boolean outscan)
            throws ServerArchipelException {
        return pdUniqueResidentialItem.getAllResidentialSpecialScansForBatch(batchID, outscan);
    }

    public ClientContactPerson getContactPersonForType(long clientID) throws ServerArchipelException {
        return pdClientContactPerson.getContactPersonForType(clientID, -1);
    }

    /**
     * With screenSource 0 the count is client delivery notes without a reservation plus the
     * reserved boxes. Any other value counts all client delivery notes in the batch.
     */
    public int getNumberOfReservedBoxesPerBatch(long batchID, int screenSource) throws ServerArchipelException {
        int noBoxes = 0;
        if (screenSource == 0) {
            noBoxes = pdReserveBoxesInBatch.getNumberOfCDNsInBatchWithoutReservations(batchID)
                    + pdReserveBoxesInBatch.getNumberOfReservedBoxesPerBatch(batchID);
        } else {
            noBoxes = pdClientDeliveryNote.getNumberOfClientDelNotesInBatch(batchID, -1);
        }
        return noBoxes;
    }

    public boolean existsResidentialSpecialScansForBatch(long batchID) throws ServerArchipelException {
        return pdUniqueResidentialItem.existsResidentialSpecialScansForBatch(batchID);
    }

    /**
     * Creates one client delivery note per special-scan client, for customers that need at least
     * one box. All notes are committed together.
     */
    @AbsTransactional(doCommit = true)
    public void createClientDeliveryNotesForSpecialScans(long batchID,
            ArrayList<DTOCustomerSpecialScansOnBatch> dtoToProcess) throws ServerArchipelException {
        PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
        Batch batch = new Batch(batchID);
        // The batch is loaded once and shared by every note created in the loop.
        pdBatch.loadInfo(batch);
        for (DTOCustomerSpecialScansOnBatch dtoCustomerSpecialScansOnBatch : dtoToProcess) {
            if (dtoCustomerSpecialScansOnBatch.getNeededBoxes() > 0) {
                Customer customer = new Customer(dtoCustomerSpecialScansOnBatch.getID());
                pdCustomer.loadInfo(customer);
                // Delivery days and residential settings are loaded before the notes are built,
                // because createClientDeliveryNote reads the presort flag from the settings.
                customer.setPwbDeliveryDays(pdCustomer.getAllDeliveryDays(customer.getID(), 5));
                customer.setCustomerResidentialSettings(new CustomerResidentialSettings(customer.getID()));
                pdCustomerResidentialSettings.loadInfo(customer.getCustomerResidentialSettings());
                for (Long clientID : dtoCustomerSpecialScansOnBatch.getClientsSpecialScans()) {
                    Client client = pdClient.getClientByID(clientID);
                    // The client gets the customer object that was just loaded, rather than a
                    // fresh one, so it carries the delivery days and settings.
                    client.setCustomer(customer);
                    ClientDeliveryNote cdn = pwbProcedures.createClientDeliveryNote(batch, client, null, null, null,
                            null, 0D, 0D, 0, null, null, null, 4,
                            customer.getCustomerResidentialSettings().isPresortCustomer(), false, false,
                            getSession().getCurrentBusinessUnit(), false);
                    // Box number 0 is set after the procedure call and before the note is created.
                    cdn.setBoxNumber(0);
                    pdClientDeliveryNote.create(cdn);
                }
            }
        }
    }

    public String validateClientMove(long clientID, long sourceCustomer, long destinationCustomerID,
            long destinationCustomerNumber)
            throws ServerArchipelException {
        return pwbService.validateClientMove(clientID, sourceCustomer, destinationCustomerID, destinationCustomerNumber);
    }

    public String validateClientMoveOnWeb(long clientID, long sourceCustomer, long destinationCustomerID,
            long destinationCustomerNumber)
            throws ServerArchipelException {
        return pwbService.validateClientMoveOnWeb(clientID, sourceCustomer, destinationCustomerID,
                destinationCustomerNumber);
    }

    /**
     * Returns null when the MISSINGPRODUCTSCLIENTMOVE setting is 0. Otherwise it returns the
     * collected messages, which is an empty string when nothing is reported.
     */
    public String validateClientItemsMove(long clientID, List<Object> products, long destinationCustomerID,
            long destinationCustomerNumber)
            throws ServerArchipelException {
        int ssMissingProductsClientMove = AppServer.getIntSettingValue("MISSINGPRODUCTSCLIENTMOVE");

        if (ssMissingProductsClientMove == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        ABSResourceBundle res = getResourceBundle("PWB_Res");
        Client cr = new Client(clientID);
        // A temporary client bound to the destination customer is used to check the products
        // against that customer.
        cr.setCustomer(new Customer(destinationCustomerID, destinationCustomerNumber));

        // Both size/finishing-method records and existing items are accepted. Any other type, or
        // an entry without a product, is skipped.
        for (Object obj : products) {
            UniqueResidentialItemProduct urip = null;
            if (obj instanceof CustomerProdSizeFM) {
                CustomerProdSizeFM dataObject = (CustomerProdSizeFM) obj;
                urip = new UniqueResidentialItemProduct();
                urip.setProduct(dataObject.getProduct());
                urip.setSizeDefinition(dataObject.getSizeDefinition());
                urip.setFinishingMethod(dataObject.getFinishingMethod());
            } else if (obj instanceof UniqueResidentialItemProduct) {
                urip = (UniqueResidentialItemProduct) obj;
            }

            if (urip != null && urip.getProduct() != null) {
                pwbService.validateProductSizeFM(ssMissingProductsClientMove, sb, res, cr, urip);
            }
        }

        return sb.toString();
    }

    public List<ResidentialItemScan> getResidentialItemScansForClient(SelectionCriteria sc, long clientID)
            throws ServerArchipelException {
        return pdResidentialItemScan.getResidentialItemScansForClient(sc, clientID);
    }

    public long getClientWithFilters(long customerID) throws ServerArchipelException {
        long clientNumberForFMFilter = pdClientFinishingMethod.getClientWithFinishingMethodFilter(customerID);
        long clientNumberForProductFMFilter = pdClientProdFinishingMethod
                .getClientWithProductFinishingMethodFilter(customerID);
        // A client with a finishing-method filter takes priority. The product finishing-method
        // filter result is returned only when the first lookup gives 0 or less.
        return clientNumberForFMFilter > 0 ? clientNumberForFMFilter : clientNumberForProductFMFilter;
    }

    public int getClientFilterAssignProduct(long clientId) throws ServerArchipelException {
        return pdCustomerResidentialSettings.getClientFilterAssignProduct(clientId);
    }

    public List<ProductListPerCustomer> getProductsForClientFilterOnProductAndFM(long clientID)
            throws ServerArchipelException {
        return pdProductListPerCustomer.getProductsForClientFilterOnProductAndFM(clientID);
    }

    public List<ProductFinishingMethod> getAvailableProductFMPerCustomer(long customerID)
            throws ServerArchipelException {
        return pdProductFinishingMethod.getAvailableProductFMPerCustomer(customerID);
    }

    public List<Client> getClientsWithProductFinishingMethodForCustomer(long customerID, long clientID)
            throws ServerArchipelException {
        return pdClientProdFinishingMethod.getClientsWithProductFinishingMethodForCustomer(customerID, clientID);
    }

    @AbsTransactional(doCommit = true)
    public void copyProductsFMFromClient(long fromClient, long toClient) throws ServerArchipelException {
        pwbService.copyProductsFMFromClient(fromClient, toClient);
    }

    public int getNumberOfClientProductFinishingMethodsForPLPC(long customerID, long productID, long finishingMethodID)
            throws ServerArchipelException {
        return pdClientProdFinishingMethod.getNumberOfClientProductFinishingMethodsForPLPC(customerID, productID,
                finishingMethodID);
    }

    public ArrayList<Client> getAllClientsForCustomer(long cust_id) throws ServerArchipelException {
        return pdClient.getAllClientsForCustomer(cust_id);
    }

    public int getNoOfProductsInBatch(long batchID) throws ServerArchipelException {
        return pwbService.getNoOfProductsInBatch(batchID);
    }

    public ArrayList<DTOURIMissingItem> getMissingItems(long languageID, ArrayList<Long> cdnIDs, long currentNoteNr)
            throws ServerArchipelException {
        return pdUniqueResidentialItem.getMissingItems(languageID, cdnIDs, currentNoteNr);
    }

    public boolean exitsResidentialRent(long customerID, long productID, long sizeID, long fmID)
            throws ServerArchipelException {
        return pdResidentialRent.hasResidentialRent(customerID, productID, sizeID, fmID, false);
    }

}
