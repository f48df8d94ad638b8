package obvatia.bl.contract;
import obvatia.bl.GenericManager;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.PriceListPerMarketSegment;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDCustomerRentDiscount;
import obvatia.dal.customer.IPDCustomerWashDiscount;
import obvatia.dal.customer.IPDCustomerWeightDiscount;
import obvatia.dal.customer.IPDDiscountListPerCustomer;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPDPriceListPerMarketSegment;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDSeason;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.delivery.IPDStockCountSchedule;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode=ScopedProxyMode.TARGET_CLASS) 
@AbsTransactional
public class ContractMgr extends GenericManager implements IContractMgr{
    private transient IPDStandardDelivery pdStandardDelivery;
    private transient IPDStandardDeliveryLine pdStandardDeliveryLine;
    private transient IPDProductListPerCustomer pdProductListPerCustomer;
    private transient IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
    private transient IPDGeneralPriceList pdGeneralPriceList;
    private transient IPDPriceListPerCustomer pdPriceListPerCustomer;
    private transient IPDDiscountListPerCustomer pdDiscountListPerCustomer;
    private transient IPDCustomerWashDiscount pdCustomerWashDiscount;
    private transient IPDCustomerRentDiscount pdCustomerRentDiscount;
    private transient IPDCustomerWeightDiscount pdCustomerWeightDiscount;
    private transient IPDPriceListPerMarketSegment pdPriceListPerMarketSegment;
    private transient IPDStockCountSchedule pdStockCountSchedule;
    private transient IPDSeason pdSeason;
    
    private transient IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
    
    /**
     * Copies a customer's product list into product list entries for one distribution point and
     * creates standard delivery lines for them, one line per season when the product has a season
     * type. Progress is reported per product as a padded text table through the callback.
     */
    public void copyFromProductListPerCustomer(CallbackObject pl, long destinationConsumptionPointID, long customerID,boolean includeDEEProducts) throws ServerArchipelException {
        ProductListPerCustomer plpc;
        ProductListPerDistributionPoint newPlpd;
        CustomerDeliverySchemePerWeek cds;
        StandardDeliveryLine sdh;
        Season season;
        String msg,msg_prod;
        String msg_OK="OK";
        String msg_NotOK="Not OK";
        ProxyCallbackProgressListener proxyPL=null;
        String errorMessage="";
        
        boolean createrecord=false;
        ArrayList<Season> seasons;
        int noCopiedProducts=0;
        StringBuilder sb;
        try{
            proxyPL=new ProxyCallbackProgressListener(pl);
            proxyPL.startProcess();
            
            errorMessage=getResourceBundle().getString("msgFailed_to_find_source");
            // The destination department is resolved from the distribution point ID. It is used
            // only to decide the ordering method below.
            long toDepartmentID = HelperService.getIDByCode("DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID", "DEPARTMENT_ID", Long.valueOf(destinationConsumptionPointID));
            
            errorMessage=getResourceBundle().getString("msgFailed_to_find5");
            ArrayList<Department> stockCountScheduleDep = pdStockCountSchedule.getAllDeptForCustomer(customerID);
            boolean isDepartmentStockSchedule = false;
            // contains() depends on how Department defines equality. A new Department built from
            // the ID must compare equal to the loaded ones.
            if (stockCountScheduleDep.contains(new Department(toDepartmentID))) {
                isDepartmentStockSchedule = true;
            }
        
            errorMessage=getResourceBundle().getString("msgFailed_to_find6");
            // An empty or null product list aborts the whole copy with a message from the resource
            // bundle.
            ArrayList<ProductListPerCustomer> products=pdProductListPerCustomer.getCollection(null,customerID, true,false,false,false);
            if ( products==null || products.isEmpty()){
                throw new RuntimeException( getResourceBundle().getString("msgNoPLPCFound"));
            }
            // Products are sorted by product code so the report rows come out in code order.
            products=contractService.sortByProductCodes(products);
            
            ArrayList<CustomerDeliverySchemePerWeek> delSchemes=pdCustomerDeliveryScheme.loadAllInfo(customerID);
            cds=null;
            // A missing delivery scheme is only reported, not fatal. cds stays null, so lines are
            // created without a scheme. When several schemes exist, only the first is used.
            if(delSchemes==null || delSchemes.size()==0){
                  proxyPL.setMessage( getResourceBundle().getString("msgNoDelScheme"));
            }else{
                cds=(CustomerDeliverySchemePerWeek)delSchemes.get(0);
            }
            
            errorMessage=getResourceBundle().getString("msgFailed_to_find7");
            // All new delivery lines are attached to this one standard delivery of the destination
            // point.
            long toCPStdDelivID = pdStandardDelivery.getDeliveryStandardForDistributionPoint(destinationConsumptionPointID);
            
            // The bar counts every product, including ones skipped further down, because it is
            // incremented before any skip.
            proxyPL.setNoOfUnitsBar(products.size());
            // The column widths 12, 9, 10, 9 and 10 plus the single-space separators match the
            // widths used for each product row below. The dash line is 75 characters long.
            msg=ABSUtil.rightPad(getResourceBundle().getString("msgProductCode"),12,' ')+" "+
            ABSUtil.rightPad(getResourceBundle().getString("msgSizeCode"),9,' ')+" "+
            ABSUtil.rightPad(getResourceBundle().getString("msgFinMethod"),10,' ')+" "+
            ABSUtil.rightPad(getResourceBundle().getString("msgCopy"),9,' ')+" "+
            ABSUtil.rightPad(getResourceBundle().getString("msgRemark"),10,' ')+" "
            ;
                                             
            proxyPL.setMessage(msg);
            proxyPL.setMessage(ABSUtil.rightPad("",75,'-'));
            for (int i = 0; i < products.size(); i++) {
                proxyPL.incrementBar();
                  
                plpc = (ProductListPerCustomer)products.get(i);
                msg_prod=ABSUtil.rightPad(plpc.getProduct().getCode(),12,' ')+" "+
                        ABSUtil.rightPad(plpc.getSizeDefinition().getCode(),9,' ')+" "+
                        ABSUtil.rightPad(plpc.getFinishingMethod().getCode(),10,' ')+" "            
                ;
                // Products whose size code is "*" are never copied. They are reported as Not OK.
                if(plpc.getSizeDefinition().getCode().equals("*")){
                    msg=msg_prod;
                    msg+=ABSUtil.rightPad(msg_NotOK,9,' ')+" "+
                         ABSUtil.rightPad(getResourceBundle().getString("msgSize*"),10,' ');

                    proxyPL.setMessage(msg);
                    continue;
                }
                try{
                    newPlpd = new ProductListPerDistributionPoint();
                    newPlpd.setDistributionPoint(new DistributionPoint(destinationConsumptionPointID));
                    // The sequence is read as the current maximum plus one for every product, so
                    // each new entry gets the next number after the ones created earlier in this
                    // loop. The value is narrowed to short.
                    newPlpd.setCountSequence((short)(pdProductListPerDistributionPoint.getMaxSequenceForDistributionPoint(destinationConsumptionPointID)+1));
                    newPlpd.setProduct(plpc.getProduct());
                    newPlpd.setSizeDefinition(plpc.getSizeDefinition());
                    newPlpd.setFinishingMethod(plpc.getFinishingMethod());
                    // Ordering method is 1 when the destination department has a stock count
                    // schedule for this customer, and 2 otherwise.
                    newPlpd.setOrderingMethod((byte)(isDepartmentStockSchedule ? 1 : 2));
                    // New entries start with a holiday usage factor of 100 and all previous and
                    // planned quantities at 0.
                    newPlpd.setHolydayUsageFactor(100);
                    newPlpd.setDelQtyPrevYear(0);
                    newPlpd.setPrevYear(0);
                    newPlpd.setPlannedDelQtyCurrentYear(0);
                    
                    errorMessage=getResourceBundle().getString("msgFailed_to_create");
                    // DEE products are skipped before anything is written, unless
                    // includeDEEProducts is set.
                    if(!includeDEEProducts && plpc.getDelayedEvenExchange()!= (byte)0){
                        msg=msg_prod;
                        msg+=ABSUtil.rightPad(msg_NotOK,9,' ')+" "+
                             ABSUtil.rightPad(getResourceBundle().getString("msgNoFixedDelivery"),10,' ');
                        proxyPL.setMessage(msg);
                        
                        continue;
                    }
                    try{
                        newPlpd.setID(pdProductListPerDistributionPoint.create(newPlpd));
                        createrecord=true;
                    }catch(UniqueConstrainedException ex){
                        // A unique-constraint failure means the product already has an entry for
                        // this distribution point, so the existing entry's ID is looked up and
                        // reused. Delivery lines can then still be attached to it. The only trace
                        // in the report is that msg is reset to the product prefix.
                        msg=msg_prod;
                        newPlpd.setID(pdProductListPerDistributionPoint.getPLPDPID(destinationConsumptionPointID, newPlpd.getProduct().getID(),newPlpd.getSizeDefinition().getID(),newPlpd.getFinishingMethod().getID() ));
                    }

                    if(plpc.getSeasonType()!=null){                          
                        seasons=pdSeason.loadAll(plpc.getSeasonType().getID());
                        if(seasons!=null){
                            // The row text starts from msg, which holds the product prefix only
                            // when the entry already existed. Otherwise it holds the last message
                            // that was built.
                            sb=new StringBuilder(msg);
                            for (int j=0;j<seasons.size();j++){
                                season=(Season)seasons.get(j);
                                sdh=new StandardDeliveryLine();
                                sdh.setStandardDelivery(new StandardDelivery(toCPStdDelivID));
                                sdh.setProductListPerDistrPoint(newPlpd);
                                // Delivery lines become active on the current date and inherit the
                                // inactive date from the customer's product entry.
                                sdh.setDateActive(new Date(System.currentTimeMillis()));
                                sdh.setDateInactive(plpc.getDateInactive());
                                sdh.setProductListPerCustomerID(plpc.getID());
                                sdh.setSeason(season);
                                // The delivery scheme is attached only to non-DEE products, or to
                                // all products when DEE products are included. A null scheme, when
                                // the customer has none, is stored as it is.
                                if(includeDEEProducts || plpc.getDelayedEvenExchange()==(byte)0 ) sdh.setDeliveryScheme(cds);

                                errorMessage=getResourceBundle().getString("msgFailed_to_create4");
                                // This only matters when DEE products are excluded. Such products
                                // were already skipped earlier, so this branch reports the skip
                                // and stops creating lines for the remaining seasons.
                                if(!includeDEEProducts && plpc.getDelayedEvenExchange()!= (byte)0 && sdh.getDeliveryScheme()==null){
                                    sb = new StringBuilder(msg_prod);
                                    sb.append(ABSUtil.rightPad(msg_NotOK, 9, ' ') + " " + ABSUtil.rightPad(getResourceBundle().getString("msgNoFixedDelivery"), 10, ' '));
                                    proxyPL.setMessage(String.valueOf(sb));

                                    // Clearing createrecord here keeps an earlier season's success
                                    // from being reported as OK for this product.
                                    createrecord = false;
                                    break;
                                } else {
                                    // If any delivery line already exists for this distribution
                                    // point entry, no line is created. Inside the season loop,
                                    // continue moves on to the next season. In the non-season
                                    // branch, continue skips to the next product without the OK
                                    // line.
                                    boolean sdlExists = pdStandardDeliveryLine.existsLinesForProductListDistributionPoint(newPlpd.getID());
                                    if (sdlExists) {
                                        sb.append(ABSUtil.rightPad(msg_NotOK, 9, ' ') + " " + ABSUtil.rightPad(getResourceBundle().getString("msgAlreadyExist"), 10, ' '));
                                        proxyPL.setMessage(String.valueOf(sb));
                                        continue;
                                    }
                                    pdStandardDeliveryLine.create(sdh);
                                    createrecord = true;
                                }
                            }                      
                            msg=String.valueOf(sb);
                        }
                    }else{
                        sdh=new StandardDeliveryLine();
                        sdh.setStandardDelivery(new StandardDelivery(toCPStdDelivID));
                        sdh.setProductListPerDistrPoint(newPlpd);
                        sdh.setDateActive(new Date(System.currentTimeMillis()));
                        sdh.setDateInactive(plpc.getDateInactive());
                        sdh.setProductListPerCustomerID(plpc.getID());
                        if(includeDEEProducts || plpc.getDelayedEvenExchange()==(byte)0 ) sdh.setDeliveryScheme(cds);
                        errorMessage=getResourceBundle().getString("msgFailed_to_create4");
                        if(!includeDEEProducts && plpc.getDelayedEvenExchange()!= (byte)0 && sdh.getDeliveryScheme()==null){
                            msg=msg_prod;
                            msg+=ABSUtil.rightPad(msg_NotOK,9,' ')+" "+
                                 ABSUtil.rightPad(getResourceBundle().getString("msgNoFixedDelivery"),10,' ');
                            proxyPL.setMessage(msg);

                            createrecord=false;
                        } else {
                            boolean sdlExists = pdStandardDeliveryLine.existsLinesForProductListDistributionPoint(newPlpd.getID());
                            if (sdlExists) {
                                msg += ABSUtil.rightPad(msg_NotOK, 9, ' ') + " " + ABSUtil.rightPad(getResourceBundle().getString("msgAlreadyExist"), 10, ' ');
                                proxyPL.setMessage(msg);
                                continue;
                            }
                            pdStandardDeliveryLine.create(sdh);
                            createrecord=true;
                        }
                    }
                    // OK is reported and counted only when at least one record was created for
                    // this product. The flag is reset so the next product starts clean.
                    if(createrecord){
                        proxyPL.setMessage(msg_prod+" "+ABSUtil.rightPad(msg_OK,9,' ') );
                        createrecord=false;
                        noCopiedProducts++;
                    }
                }catch (Exception ex) {
                    proxyPL.setMessage( getResourceBundle().getString("msgFailProduct")+plpc.getProduct().getCode()+" "+ex.getMessage());
                    ExceptionHandlerServer.handleWithLogOnly(ex, "Copy Standard Deliveries");
                }
            }
            // Everything is committed once, after all products are processed, not per product.
            Transaction.commit();
        }catch(ServerArchipelException|ProcessCancelledException ex){
            proxyPL.setMessage(errorMessage);
        }finally{
            // Always runs. It reports the number of products copied, which may be 0, and closes
            // the progress display for the session.
            proxyPL.setMessage( getResourceBundle().getString("msgTotalProductsCopied")+" "+noCopiedProducts);
            proxyPL.endProcess(getSession());
        }
    }
    
    public long getPLPCFinishingMethod(long customerID, long productID, long sizeID) throws ServerArchipelException {
        return pdProductListPerCustomer.getPLPCFinishingMethod(customerID, productID, sizeID);
    }
    
    public long getFinishingMethodForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
        return pdProductListPerCustomer.getFinishingMethodForProductSizeFM(customerID, productID, sizeID, finishingMethodID);
    }
    
    public ArrayList getAllGeneralPriceLists(String visibleColumn, SelectionCriteria sc) throws ServerArchipelException {
        return pdGeneralPriceList.getCollectionForGrid(visibleColumn, sc);
    }
    
    public ArrayList getAllPriceListPerCustomers(SelectionCriteria sc, boolean onlyActive) throws ServerArchipelException {
        return pdPriceListPerCustomer.getCollection(sc, onlyActive);
    }
    
    /**
     * The start and end dates arrive as longs and are converted before the overlap check against
     * existing price lists.
     */
    public boolean checkLifeSpanPriceListPerCustomer(long id, long lstartDate, long lendDate, ArrayList additionalWhereFields, ArrayList additionalWhereValues) throws ServerArchipelException {
        Date startDate = ABSUtil.fromLongToDate(lstartDate);
        Date endDate = ABSUtil.fromLongToDate(lendDate);
                
        return pdPriceListPerCustomer.checkLifeSpan(id, startDate, endDate, additionalWhereFields, additionalWhereValues);
    }
    
    public ArrayList getAllDiscountListPerCustomers(SelectionCriteria sc, boolean onlyActive) throws ServerArchipelException {
        return pdDiscountListPerCustomer.getCollection(sc, onlyActive);
    }   
    
    public boolean existsCustomerSpecificPrice(long customerId, int priceListType) throws ServerArchipelException {
        return pdPriceListPerCustomer.existsCustomerSpecificPrice(customerId, priceListType);
    }   
    
    @AbsTransactional(doCommit=true)
    public void saveAllCustomerDiscounts(int priceType, ArrayList lines) throws ServerArchipelException {
        // Price type 1 stores wash discounts, 2 stores rent discounts and 5 stores weight
        // discounts. Any other value saves nothing and raises no error.
        switch (priceType) {
            case 1 :
                pdCustomerWashDiscount.storeAllCustomerWashDiscounts(lines);
                break;
            case 2 :
                pdCustomerRentDiscount.storeAllCustomerRentDiscounts(lines);
                break;    
            case 5 :
                pdCustomerWeightDiscount.storeAllCustomerWeightDiscounts(lines);
                break;  
        }   
    }
    
    @AbsTransactional(doCommit=true)
    public void saveAllCustomerPrices(int priceType, PersistentObject parentPO, ArrayList prices) throws ServerArchipelException {
        // Contract prices are used only when the parent is a ContractEmbTemp or a
        // ContractEmbTempLine. Every other parent saves customer prices.
        boolean useContractPrices = parentPO instanceof ContractEmbTemp || parentPO instanceof ContractEmbTempLine; 
        Main.getBean(PricesPDHelper.class).saveAllCustomerPrices(priceType, parentPO, prices, useContractPrices);
    }
    
    @AbsTransactional(doCommit=true)
    public void saveAllCustomerDiscounts(int priceType, PersistentObject parentPO, ArrayList discounts) throws ServerArchipelException {
        Main.getBean(PricesPDHelper.class).saveAllCustomerDiscounts(priceType, parentPO, discounts);
    }  
    
    public ArrayList getAllCustomerPrices(int priceType, PersistentObject parentPO) throws ServerArchipelException {
        return Main.getBean(PricesPDHelper.class).getAllCustomerPrices(priceType, parentPO);
    }
    
    public ArrayList getAllCustomerDiscounts(int priceType, PersistentObject parentPO) throws ServerArchipelException {
        return Main.getBean(PricesPDHelper.class).getAllCustomerDiscounts(priceType, parentPO);
    }
    
    public ArrayList getAllBudgetProtectionCustomerPrices(PersistentObject parentPO, int priceComponent) throws ServerArchipelException {
        return Main.getBean(PricesPDHelper.class).getAllBudgetProtectionCustomerPrices(parentPO, priceComponent);
    }
    
    public GenericPrice findPrice(int priceType, PersistentObject po, long ldate) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        return contractService.findPrice(priceType, po, date);
    }    
    
    public GenericPrice findPriceWithVolume(int priceType, PersistentObject po, long ldate, int qty) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        // The flag is set on the shared helper bean before the lookup and is not reset afterwards.
        Main.getBean(PricesPDHelper.class).setWashCOGPriceSeparate(true);
        return Main.getBean(PricesPDHelper.class).findPriceWithVolume(priceType, po, date, qty);
    }   
    
    public CustomerWashPrice findCustomerWashPrice(ProductListPerCustomer plpc, long ldate, int washPriceType) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        // Returns the wash price found for the current product entry on the given date, cast to
        // CustomerWashPrice.
        return (CustomerWashPrice)Main.getBean(PricesPDHelper.class).findCustomerWashPriceDiscount(plpc, date, true, true, true, washPriceType);
    }
    
    
    public GenericDiscount findDiscount(int priceType, PersistentObject po, long ldate) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        return Main.getBean(PricesPDHelper.class).findDiscount(priceType, po, date);
    }    
    
    @AbsTransactional(doCommit=true)
    public void deleteCustomerPrice(int priceType, GenericPrice price) throws ServerArchipelException {
        Main.getBean(PricesPDHelper.class).deleteCustomerPrice(priceType, price);
    }
    
     @AbsTransactional(doCommit=true)
    public void deleteCustomerDiscount(int priceType, GenericDiscount discount) throws ServerArchipelException {
        Main.getBean(PricesPDHelper.class).deleteCustomerDiscount(priceType, discount);
    }    
    
    public Hashtable getSpecificPriceListPriorities(long customerID, long ldate) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        return Main.getBean(PricesPDHelper.class).getSpecificPriceListPriorities(customerID, date);
    } 
    
    public Hashtable getSpecificDiscountListPriorities(long customerID, long ldate) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        return Main.getBean(PricesPDHelper.class).getSpecificDiscountListPriorities(customerID, date);
    } 
    
    public ArrayList getCurrentCWRentPrices(ProductListPerCustomer plpc, boolean matchExactCustomerFrequency) throws ServerArchipelException {
        // Prices are looked up as of the current date.
        return Main.getBean(PricesPDHelper.class).findChangesPerWeekPrices(plpc, new Date(System.currentTimeMillis()), true, matchExactCustomerFrequency);
    }
    
    public ArrayList getCurrentWashPrices(ProductListPerCustomer plpc) throws ServerArchipelException {
        return Main.getBean(PricesPDHelper.class).findWashPrices(plpc, new Date(System.currentTimeMillis()));
    }
    
    public Hashtable<Integer, GenericPrice> getAllProductListPerCustomerPrices(ProductListPerCustomer plpc) throws ServerArchipelException {
        return contractService.getAllProductListPerCustomerPrices(plpc);
    }
    
    public Hashtable getAllProductListPerCustomerDiscounts(ProductListPerCustomer plpc) throws ServerArchipelException {
        // Holds at most two entries, keyed 2 and 1, each present only when a discount is in effect
        // on the current date.
        Hashtable allDiscounts = new Hashtable(2);
        Date currDate = new Date(System.currentTimeMillis());
        GenericDiscount gd = Main.getBean(PricesPDHelper.class).findDiscount(2, plpc, currDate);
        if (gd != null) {
            allDiscounts.put(2, gd);
        }
        gd = Main.getBean(PricesPDHelper.class).findDiscount(1, plpc, currDate);
        if (gd != null) {
            allDiscounts.put(1, gd);
        }      
        return allDiscounts;
    }
    
    public GenericRentPrice getDefaultWearerInventoryPrice(int noOfChanges, long customerID, long productID, 
                                                        long sizeDefinitionID, long finishingMethodID, long ldate, 
                                                        boolean useSysSettingSetPricePerChange, boolean fromWearerInv) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        try {
            // The system setting is applied only when the caller also asks for it. Any failure
            // while reading the setting falls back to false.
            useSysSettingSetPricePerChange = (useSysSettingSetPricePerChange && AppServer.getBooleanSettingValue("SETPRICEPERCHANGE"));
        }
        catch (Exception e) {
            useSysSettingSetPricePerChange = false;
        }
        return Main.getBean(PricesPDHelper.class).findChangesPerWeekPrice( 2, noOfChanges, customerID, productID, sizeDefinitionID, finishingMethodID, date, false, useSysSettingSetPricePerChange, fromWearerInv);
    }
    
    /**
     * Builds the object from its ID and loads it in place. The same instance is returned.
     */
    public PersistentObject getPriceListPerMarketSegment(long id) throws ServerArchipelException {
        PriceListPerMarketSegment obj = new PriceListPerMarketSegment(id);
        pdPriceListPerMarketSegment.load(obj);
        return obj;
    }
}
