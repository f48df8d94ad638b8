package obvatia.bl.pwb;

import obvatia.bl.GenericManager;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.IPrintQueue;
import obvatia.bl.applicationaccess.PrintQueueResidentialItem;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.cache.CacheManager;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDClientCategoryInventory;
import obvatia.dal.pwb.IPDClientContactPerson;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.pwb.IPDClientDeliveryNoteLine;
import obvatia.dal.pwb.IPDClientFinishingMethod;
import obvatia.dal.pwb.IPDCustomerResidentialSettings;
import obvatia.dal.pwb.IPDDepartmentRoom;
import obvatia.dal.pwb.IPDInventoryCategoryProduct;
import obvatia.dal.pwb.IPDResidentialItemScan;
import obvatia.dal.pwb.IPDUniqueResidentialItem;
import obvatia.dal.pwb.IPDUniqueResidentialItemFlag;
import obvatia.dal.pwb.IPDUniqueResidentialItemProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class PWBMgr extends GenericManager implements IPWBMgr {

    private transient IPDClient pdClient;
    private transient IPDDepartmentRoom pdDepartmentRoom;
    private transient IPDUniqueResidentialItem pdUniqueResidentialItem;
    private transient IPDUniqueResidentialItemProduct pdUniqueResidentialItemProduct;
    private transient IPDClientCategoryInventory pdClientCategoryInventory;
    private transient IPDCustomerResidentialSettings pdCustomerResidentialSettings;
    private transient IPDInventoryCategoryProduct pdInventoryCategoryProduct;
    private transient IPDClientContactPerson pdClientContactPerson;
    private transient IPDClientFinishingMethod pdClientFinishingMethod;
    private transient IPDBusinessUnit pdBusinessUnit;
    private transient IPDResidentialItemScan pdResidentialItemScan;
    private transient IPDUniqueResidentialItemFlag pdUniqueResidentialItemFlag;
    private transient IPDClientDeliveryNoteLine pdClientDeliveryNoteLine;
    private transient IPDClientDeliveryNote pdClientDeliveryNote;
    private transient IPDProduct pdProduct;
    private transient IPDCustomerActivities pdCustomerActivities;

    /**
     * Moves one item to a client, adjusts its flags, records a scan and, on request, reprints its
     * label. All of this runs in one committing transaction.
     */
    @AbsTransactional(doCommit = true)
    public IPrintQueue moveUniqueResidentialItemFromWeb(
            long clientID,
            long uniqueResidentialItemID,
            long flagID,
            ArrayList<UniqueResidentialItemFlag> flags,
            String webUserName,
            boolean reprintLabel
    ) throws ServerArchipelException {
        try {
            Client clientResident = new Client(clientID);
            // The object built on the line above is replaced by this lookup. The instanceof check
            // further down therefore tests whatever type the lookup returns.
            clientResident = pdClient.getClientByID(clientID);
            UniqueResidentialItem uniqueResidentialItem = new UniqueResidentialItem(uniqueResidentialItemID);

            // The item is moved first and then reloaded, so the scan below reads the client,
            // business unit and status as they stand after the move.
            pdUniqueResidentialItem.moveToClient(clientID, -1, uniqueResidentialItem, true);
            pdUniqueResidentialItem.load(uniqueResidentialItem);

            UniqueResidentialItemProduct urip = new UniqueResidentialItemProduct(uniqueResidentialItemID);
            pdUniqueResidentialItemProduct.load(urip);
            Date today = new Date(System.currentTimeMillis());
            UniqueResidentialItemFlag urif = pdUniqueResidentialItemFlag.getUniqueItemFlag(uniqueResidentialItemID, flagID);
            // Flags are written only when a flag ID is given or a flag list is passed. With flagID
            // 0 and an empty list the item moves and gets a scan, but its flags stay as they are.
            // A null list with flagID 0 throws here.
            if (flagID != 0 || flags.size() > 0) {
                if (urif != null) {
                    // An existing flag is rewritten only when its start date lies after today, and
                    // then it is pulled back to today. A flag that already started keeps its date
                    // and is not stored again.
                    if (ABSUtil.compareSQLDates(urif.getStartDate(), today) > 0) {
                        urif.setUniqueResidentialItemID(uniqueResidentialItemID);
                        urif.setStartDate(today);
                        urif.setDbFlag('U');
                        ArrayList<UniqueResidentialItemFlag> flagsToStore = new ArrayList<UniqueResidentialItemFlag>();
                        flagsToStore.add(urif);
                        pdUniqueResidentialItemFlag.storeAll(uniqueResidentialItemID, flagsToStore);
                    }
                } else {
                    // With no existing flag, every passed flag is given the same flagID before
                    // storing. The list objects themselves are changed, so the caller sees the new
                    // IDs.
                    for (UniqueResidentialItemFlag flag : flags) {
                        flag.setID(flagID);
                    }
                    pdUniqueResidentialItemFlag.storeAll(uniqueResidentialItemID, flags);
                }
            }

            ResidentialItemScan ris = new ResidentialItemScan();
            ris.setScanTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
            ris.setTimestamp(new Timestamp(System.currentTimeMillis()));

            ris.setUniqueResidentialItem(uniqueResidentialItem);
            ris.setBusinessUnit(uniqueResidentialItem.getBusinessunit());
            ris.setPrimaryID(uniqueResidentialItem.getPrimaryid());
            ris.setCustomer(uniqueResidentialItem.getClient().getCustomer());

            ris.setClient(uniqueResidentialItem.getClient());

            // A department room is recorded only for clients loaded as ClientResident. Other
            // clients leave it unset on the scan.
            if (clientResident instanceof ClientResident) {
                ris.setDepartmentRoom(((ClientResident) clientResident).getDepartmentRoom());
            }

            ris.setStatus(uniqueResidentialItem.getStatus());
            ris.setStay(uniqueResidentialItem.getStay());
            ris.setProduct(urip.getProduct());
            ris.setSizeDefinition(urip.getSizeDefinition());
            ris.setFinishingMethod(urip.getFinishingMethod());
            // Names longer than 10 characters are cut to their first 11 characters, so the stored
            // station is at most 11 long. A 12-character name "abcdefghijkl" is stored as
            // "abcdefghijk". Names of 10 or fewer pass through unchanged. A null name fails here.
            ris.setScanStation(webUserName.length() > 10 ? webUserName.substring(0, 11) : webUserName);
            ris.setRoute(null);
            ris.setYear(ABSUtil.getYearNumber(today));
            ris.setWeek(ABSUtil.getWeekNumber(today));
            ris.setDayNo(ABSUtil.getABSDayOfWeek(today));
            ris.setEmployeeNumber(0);
            // Every web move is recorded with transaction type 83.
            ris.setTransactionType(new TransactionType(83L));

            pdResidentialItemScan.create(ris);

            // Without a reprint the method returns null after the scan is created. The move and
            // scan are still committed.
            if (!reprintLabel) {
                return null;
            }
            // The station name is cut with the same rule as the scan's station, so the label and
            // the scan carry the same value.
            return reprintLabelWEB(uniqueResidentialItem.getID(), webUserName.length() > 10 ? webUserName.substring(0, 11) : webUserName);

        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error at move Unique Residential Item from web!");
            return null;
        }
    }

    public long getActiveClientNumberIfOnlyOne(long customerID, long delDateL, boolean onlyResidentsWithNoStops)
            throws ServerArchipelException {
        Date delDate = ABSUtil.fromLongToDate(delDateL);

        return pdClient.getActiveClientNumberIfOnlyOne(customerID, delDate, onlyResidentsWithNoStops);
    }

    public ArrayList getAllClientPrivatePersons(SelectionCriteria sc, boolean onlyActive)
            throws ServerArchipelException {
        return pdClient.getCollectionPrivatePersons(sc, onlyActive);
    }

    public ArrayList getClientCollectionForCombo(SelectionCriteria sc)
            throws ServerArchipelException {
        return pdClient.getCollectionForCombo(sc);
    }

    @AbsTransactional(doCommit = true)
    public String moveClient(long fromClientID, long toCustomerID, long toDepartmentRoomID, long toClientInvoiceCategoryID, long toClientNumber,
            long toFlagID, boolean bMoveContactPersons, long reasonCodeForRent, int presortNumber) throws ServerArchipelException {
        return pwbService.moveClient(fromClientID, toCustomerID, toDepartmentRoomID, toClientInvoiceCategoryID, toClientNumber, toFlagID,
                bMoveContactPersons, reasonCodeForRent, presortNumber, "",
                false);
    }

    @AbsTransactional(doCommit = true)
    public String moveClientOnWeb(long fromClientID, long toCustomerID, long toDepartmentRoomID,
            long toClientInvoiceCategoryID, long toClientNumber,
            long toFlagID, String adminNo) throws ServerArchipelException {
        return pwbService.moveClientOnWeb(fromClientID, toCustomerID, toDepartmentRoomID, toClientInvoiceCategoryID, toClientNumber, toFlagID, adminNo);
    }

    /**
     * Collects the items behind each product entry, moves them to the target client and flags
     * them, records a scan for each, and reprints labels when asked. Returns null when no items
     * are found or no reprint is asked.
     */
    @AbsTransactional(doCommit = true)
    public ArrayList moveClientItemsAndReprintLabels(long fromClientID, long toClientID,
            long fromBU,
            long toBU, long toFlagID, String remark, ArrayList products, boolean reprintLabels)
            throws ServerArchipelException {
        // get unique items
        ArrayList uniqueItems = new ArrayList();
        for (int i = 0; i < products.size(); i++) {
            Object prodObj = products.get(i);
            if (prodObj instanceof CustomerProdSizeFM) {
                CustomerProdSizeFM prod = (CustomerProdSizeFM) prodObj;
                ArrayList uriProd = null;
                // An entry with a product takes the client's items for that product. An entry
                // without one takes every item of the client in status UR/20.
                if (prod.getProduct() != null) {
                    uriProd = pdUniqueResidentialItemProduct.getAllUniqueResidentialItemProducts(fromClientID, prod.getProduct().getID());
                } else {
                    long unassignedStatusID = AppServer.getInstance().getStatusID("UR", "20", getSession().getLocale());
                    SelectionCriteria sc = new SelectionCriteria();
                    sc.addCondition("client", 1, fromClientID, 9);
                    sc.addCondition("status", 1, unassignedStatusID, 9);
                    uriProd = pdUniqueResidentialItem.getCollection(sc);
                }
                // If a lookup returns null, addAll throws here.
                uniqueItems.addAll(uriProd);
            } else {
                // Entries of any type other than the two checked here are skipped.
                if (prodObj instanceof UniqueResidentialItemProduct) {
                    UniqueResidentialItemProduct prod = (UniqueResidentialItemProduct) prodObj;
                    uniqueItems.add(prod);
                }
            }
        }
        // Nothing to move means nothing is loaded for the target and no labels are printed.
        if (uniqueItems.size() == 0) {
            return null;
        }

        // get residential data to check if moving within PLPC
        Date today = new Date(System.currentTimeMillis());
        Client toClient = pdClient.getClientByID(toClientID);
        BusinessUnit custDestBu = new BusinessUnit(toBU);
        pdBusinessUnit.loadInfo(custDestBu);
        long plpcProcesBuID = pdCustomerActivities.getProcessBUForPWBProduct(toClient.getCustomer().getID());
        BusinessUnit plpcBu = custDestBu;
        // A positive process unit set for the target customer overrides the given destination
        // unit. Otherwise the destination unit serves as the process unit.
        if (plpcProcesBuID > 0) {
            plpcBu = new BusinessUnit(plpcProcesBuID);
            pdBusinessUnit.loadInfo(plpcBu);
        } else {
            plpcProcesBuID = custDestBu.getID();
        }
        // update units data
        HashMap<Long, BusinessUnit> buPerProduct = new HashMap<Long, BusinessUnit>();
        HashMap<Long, ArrayList<UniqueIdConfiguration>> uiConfsPerBu = new HashMap<Long, ArrayList<UniqueIdConfiguration>>();
        Iterator it = uniqueItems.iterator();
        while (it.hasNext()) {
            // Each entry is cast to UniqueResidentialItem. A UniqueResidentialItemProduct taken
            // straight from the input must therefore also be of that type, or this cast throws.
            UniqueResidentialItem uri = (UniqueResidentialItem) it.next();
            BusinessUnit destinationBusinessUnit = pwbService.moveUniqueResidentialItem(
                    plpcBu, toClient.getCustomer(), toClient, uri, buPerProduct, uiConfsPerBu, false);
            // update unique bu dependant data
            uri.setClient(toClient);
            uri.setBusinessunit(destinationBusinessUnit);
            // A flag ID of -1 means no flag is touched for any item.
            if (toFlagID != -1) {
                boolean update = false;
                UniqueResidentialItemFlag urif = pdUniqueResidentialItemFlag.getUniqueItemFlag(uri.getID(), toFlagID);
                // A new flag takes the remark even if it is null or blank. An existing flag
                // ignores a blank remark.
                if (urif == null) {
                    urif = new UniqueResidentialItemFlag(toFlagID);
                    urif.setDbFlag('I');
                    urif.setStartDate(today);
                    urif.setFreeText(remark);
                    ArrayList list = new ArrayList();
                    list.add(urif);
                    pdUniqueResidentialItemFlag.storeAll(uri.getID(), list);
                } else {
                    urif.setDbFlag('U');
                    // An existing flag starts today only if it would start later. A non-blank
                    // remark replaces the text. The flag is stored only when one of these changes
                    // happened.
                    if (ABSUtil.compareSQLDates(today, urif.getStartDate()) < 0) {
                        urif.setStartDate(today);
                        update = true;
                    }
                    if (remark != null && remark.trim().length() > 0) {
                        urif.setFreeText(remark);
                        update = true;
                    }
                    if (update) {
                        ArrayList list = new ArrayList();
                        list.add(urif);
                        pdUniqueResidentialItemFlag.storeAll(uri.getID(), list);
                    }

                }
            }
            // create scan
            pwbService.createScanForMoveURI(uri, toClient);
        }
        if (buPerProduct != null) {
            buPerProduct.clear();
        }
        buPerProduct = null;
        if (uiConfsPerBu != null) {
            uiConfsPerBu.clear();
        }
        uiConfsPerBu = null;
        ArrayList labels = null;
        if (reprintLabels) {
            // reprint labels
            labels = pwbService.reprintLabels(uniqueItems, this.getSession().getWorkstation().getID(), -1, -1);
        }
        return labels;

    }

    public long getNextClientNumber(long customerID) throws ServerArchipelException {
        // The next number is the current highest plus one. The read and the later use are not tied
        // together, so two callers can get the same number.
        return pdClient.getMaxClientNumber(customerID) + 1;
    }

    public long getClientNumberToMove(long customerID, long clientNumber) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addEqualCondition("customer", customerID);
        sc.addEqualCondition("clientNumber", clientNumber);
        // Object caching is switched on for the current transaction before the lookup.
        Transaction.startCaching(CacheManager.OBJECTS);
        ArrayList result = pdClient.getCollection(sc);
        // Returns a new number only when the requested number is already taken for the customer.
        // Otherwise it returns -1, meaning the number can be kept.
        if (result != null && result.size() > 0) {
            return getNextClientNumber(customerID);
        }
        return -1;
    }

    public ArrayList<CustomerProdSizeFM> getProductsInfoPerClient(long clientID, long languageID) throws ServerArchipelException {
        // A language ID of 0 or less falls back to the session's current language.
        return pdUniqueResidentialItemProduct.getProductsInfoPerClient(clientID, languageID <= 0 ? getSession().getCurrentLanguage().getID() : languageID);

    }

    public ArrayList getWashHistoryPerClient(long clientID, long fromDate, boolean onlyNotInvoiced) throws ServerArchipelException {
        return pdClientDeliveryNote.getCollectionForClient(clientID, ABSUtil.fromLongToDate(fromDate), onlyNotInvoiced);
    }

    /**
     * Merges item-based and delivery-note-based delayed products. If the first list is null the
     * second is returned, possibly null too.
     */
    public ArrayList getDelayedProductsPerClient(long clientID, boolean onlyOutstanding) throws ServerArchipelException {
        ArrayList result = pdUniqueResidentialItemProduct.getDelayedProducts(clientID);
        ArrayList nui = pdClientDeliveryNoteLine.getDelayedProducts(clientID, onlyOutstanding);
        if (result == null) {
            result = nui;
        } else if (nui != null) {
            result.addAll(nui);
        }
        return result;
    }

    public int getPresortSize(int presortNumber, long customerID, long excludeClientID) throws ServerArchipelException {
        return pdClient.getPresortSize(presortNumber, customerID, excludeClientID);
    }

    public int getDefaultPresortNumber(long customerID, int limit) throws ServerArchipelException {
        return pdClient.getDefaultPresortNumber(customerID, limit);
    }

    public ArrayList getAllDepartmentRooms(long departmentID) throws ServerArchipelException {
        return pdDepartmentRoom.loadAll(departmentID);
    }

    public ArrayList getAllActiveDepartmentRooms(long departmentID) throws ServerArchipelException {
        // Inactive rooms are removed in place from the loaded list. A null load is returned as is.
        ArrayList result = pdDepartmentRoom.loadAll(departmentID);
        if (result == null) {
            return result;
        }
        Iterator it = result.iterator();
        while (it.hasNext()) {
            DepartmentRoom dr = (DepartmentRoom) it.next();
            if (!dr.isActive()) {
                it.remove();
            }
        }
        return result;
    }

    public PersistentObject getUniqueResidentialItem(long id) throws ServerArchipelException {
        UniqueResidentialItem uniqueResidentialItem = new UniqueResidentialItem();
        uniqueResidentialItem.setID(id);
        pdUniqueResidentialItem.load(uniqueResidentialItem);
        return uniqueResidentialItem;
    }

    public ArrayList getAllClientCategoriesPerInvenotryCategory(long id) throws ServerArchipelException {
        return pdClientCategoryInventory.getAllClientCategoriesPerInvenotryCategory(id);
    }

    public boolean hasInventoriesLinked(long clientCategoryID) throws ServerArchipelException {
        return pdClientCategoryInventory.hasInventoriesLinked(clientCategoryID);
    }

    public CustomerResidentialSettings getCustomerResidentialSettings(long id) throws ServerArchipelException {
        CustomerResidentialSettings crs = new CustomerResidentialSettings(id);
        pdCustomerResidentialSettings.loadInfo(crs, false);
        return crs;
    }

    /**
     * Any failure is handed to the exception handler, and the method then reports false, not an
     * error.
     */
    public boolean isResidentialCustomer(long id) throws ServerArchipelException {
        boolean returnValue = false;
        try {
            returnValue = pdCustomerResidentialSettings.isResidentialCustomer(id);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        return returnValue;
    }

    public ArrayList getAllInventoryCategoryProducts(long inventoryCategoryID) throws ServerArchipelException {
        return pdInventoryCategoryProduct.loadAll(inventoryCategoryID);
    }

    public ArrayList getAllAvailableProductsPerInventoryCategory(long customerID, long inventoryCategoryID,
            long taxGroupID, int useForInvoicing) throws ServerArchipelException {
        return pdInventoryCategoryProduct.getAllAvailableProductsPerInventoryCategory(customerID, inventoryCategoryID,
                taxGroupID, useForInvoicing);
    }

    public ArrayList getAllClientContactPersons(long clientID) throws ServerArchipelException {
        return pdClientContactPerson.loadAll(clientID);
    }

    /**
     * Like client numbers, the next contact person number is the highest plus one.
     */
    public long getNextCPNumber(long clientID) throws ServerArchipelException {
        return pdClientContactPerson.getMaxCPNumber(clientID) + 1;
    }

    public ArrayList getAllClientFinishingMethods(long clientID) throws ServerArchipelException {
        return pdClientFinishingMethod.loadAll(clientID);
    }

    @AbsTransactional(doCommit = true)
    public void updateAllClientFinishingMethods(long clientID, ArrayList data) throws ServerArchipelException {
        pdClientFinishingMethod.storeAll(clientID, data);
    }

    @AbsTransactional(doCommit = true)
    public void deleteClientFinishingMethod(long clientID, long finishingMethodID)
            throws ServerArchipelException {
        pdClientFinishingMethod.removeClientFinishingMethod(clientID, finishingMethodID);
    }

    public BusinessUnit calculateBusinessUnitForPrintingLabels(Customer customer, Product product) throws ServerArchipelException {
        return pwbService.calculateBusinessUnitForPrintingLabels(customer, product);
    }

    public PrintQueueResidentialItem reprintLabelForUniqueResidentialItemWEB(
            String idCodeStr,
            Customer customer,
            Product product,
            String stationNumber) throws ServerArchipelException {
        UniqueResidentialItemProduct urip = null;
        BusinessUnit businessUnit = calculateBusinessUnitForPrintingLabels(customer, product);
        UniqueResidentialItemProduct dummy = null;
        // The lookup runs in a nested session bound to the business unit chosen for printing, so
        // the search uses that unit. The nested session is always ended, even if the lookup
        // throws.
        Session dummySession = AppServer.getInstance().createDummySession(businessUnit.getPlant());
        try {
            AppServer.startNestedSession(dummySession);
            dummySession.setBusinessUnit(businessUnit);
            // search for unique residential item
            dummy = (UniqueResidentialItemProduct) getUniqueResidentialItem(idCodeStr);
        } finally {
            AppServer.endNestedSession();
        }
        urip = dummy;

        // A missing ID code raises an error built from the resource bundle texts.
        if (urip == null) {
            throw new ServerArchipelException(getResourceBundle("PWB_Res").getString("ID_Code") + " " + idCodeStr + " " + getResourceBundle("PWB_Res").getString("msghas_not_been_found_"), "");
        }

        return this.reprintLabelWEB(urip.getID(), stationNumber);
    }

    public PersistentObject getUniqueResidentialItem(String idCodeStr)
            throws ServerArchipelException {
        return pwbService.getUniqueResidentialItem(idCodeStr);
    }

    public ArrayList getAllProductsPerCustomerForResidentialItems(long customerID) throws ServerArchipelException {
        return pdProduct.getAllProductsPerCustomerForResidentialItems(customerID);
    }

    public ArrayList getAllProductsPerClientForResidentialItems(long clientID) throws ServerArchipelException {
        return pdUniqueResidentialItem.getAllProductsPerClientForResidentialItems(clientID);
    }
}
