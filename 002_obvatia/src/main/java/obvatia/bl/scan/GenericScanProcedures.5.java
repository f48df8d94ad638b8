package obvatia.bl.scan;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.FlagOptions;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WearerBudgetTransaction;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFlag;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.EmblemProduct;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.garment.IPDFlag;
import obvatia.dal.garment.IPDGarmentSalesHistory;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWearerBudgetTransaction;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.scan.IPDEmblemHistory;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;

public class GenericScanProcedures
    implements MethodObject, IGenericScanProcedures {

    protected ABSResourceBundle res;

    /**
     * Reconciles the item's flags with the flags allowed in this scan. Flags that need no
     * confirmation are added to scanFlags as scan flag VOs. A UniqueItemFlag may be marked 'D' for
     * deletion. Any other flag is dropped from the item's list. If scanFlags or allowedFlags is
     * null, the list created here stays local, so the caller never sees it.
     */
    protected void updateFlagsList(UniqueItem uniqueItem, ArrayList scanFlags, ArrayList allowedFlags, Flag flagRepairPointer, boolean fromOutscan) throws ServerArchipelException {

        if(uniqueItem.getAllUniqueItemFlags() != null && uniqueItem.getAllUniqueItemFlags().size() != 0) {
            //alleen iets doen als deze lijst niet null is
            Iterator it = uniqueItem.getAllUniqueItemFlags().iterator();
            Flag flag;
            while(it.hasNext()) {
                flag = (Flag)it.next();
                if (allowedFlags == null) {
                  allowedFlags = new ArrayList();
                }
                int index = allowedFlags.indexOf(flag);
                if (index != -1) {
                    FlagOptions fo = (FlagOptions)allowedFlags.get(allowedFlags.indexOf(flag));
                    if (!fo.isConfirm()) {
                       // flags without confirmation are passed on as scan flags
                       if (scanFlags == null) scanFlags = new ArrayList();
                       ScanFlag sf = new ScanFlag(flag, null);
                       scanFlags.add(sf.createVO());
                    }
                    if ((Object) flag instanceof UniqueItemFlag) {
                        UniqueItemFlag uiFlag = (UniqueItemFlag)(Object)flag;
                        // Uses plant -1 when there is no session, business unit or plant, so the
                        // lookup still runs outside a plant context.
                        Flag autoFlag = AppServer.getInstance().getAutoFlag(20, (getSession()!=null && getSession().getCurrentBusinessUnit()!=null && getSession().getCurrentBusinessUnit().getPlant()!=null?getSession().getCurrentBusinessUnit().getPlant().getID():-1));
                        long specialReplFlagID = autoFlag!=null?autoFlag.getID():-2L;
                        
                        // The auto flag of type 20 is kept when called from outscan, and only
                        // removed on other scans. When no such auto flag exists, -2 stands in, so
                        // no real flag ID matches it.
                        if (fo.isRemove() && (flag.getID()!=specialReplFlagID || !fromOutscan)) {
                            //haal flag uit de db na FLAGEINDE
                            if (!fo.isConfirm()) {
                                uiFlag.setDbFlag('D');
                            }
                            else if (scanFlags!=null) {
                                int sIndex = scanFlags.indexOf(flag);
                                if (sIndex != -1) {
                                    ScanFlagVO sFlag = ScanFlagVO.extractVO(scanFlags.get(sIndex));
                                    if ("Y".equals(sFlag.getFlagResponse())) {
                                        uiFlag.setDbFlag('D');
                                    }
                                }
                            }
                            // The flag being repaired is always marked for deletion, whatever its
                            // confirm setting or scan response.
                            if ((flagRepairPointer != null) && (flag.equals(flagRepairPointer))) {
                                uiFlag.setDbFlag('D');
                            }
                        }
                    }
                    else {
                        // Iterator removal is needed here: list.remove would break the running
                        // iterator.
                        it.remove(); //haal alle gegenereerde flags (vb wearerflag) uit de lijst, want deze mogen niet voorkomen in uniqueitem.allUniqueitemflags
                    }
                    
                    
                } else {
                    it.remove();
                }
            } // while
        }
    }
    
    /**
     * Loads the item's stored flags. For non-pool items it adds the wearer employment flag and the
     * wearer flag once their start date is on or before the inscan date. It then keeps only the
     * allowed flags and sorts them in allowed-list order. A null allowedFlags keeps every flag and
     * sorts against an empty list.
     */
    protected void buildFlagsList(UniqueItem uniqueItem, ArrayList allowedFlags) throws ServerArchipelException {
        ArrayList allFlags = pdUniqueItemFlag.loadAll(uniqueItem.getID(), true);
        if (allFlags == null) allFlags = new ArrayList();
        if (uniqueItem instanceof UniqueItemNonPool) {
            UniqueItemNonPool uinp = (UniqueItemNonPool)uniqueItem;
            // The inscan date is cached in the field. Once set, later calls reuse it rather than
            // the current date.
            if (m_inscanDate == null) {
                // no inscan date set yet, use today
                m_inscanDate = new java.sql.Date(Calendar.getInstance().getTime().getTime());
            }
            java.sql.Date today = m_inscanDate;
            // Items in status "10" get no wearer-derived flags.
            if (uniqueItem.getStatus().getID() != getStatus("10").getID()) {
                if (uinp.getWearerEmployment() != null && uinp.getWearerEmployment().getFlag() != null) {
                    if (ABSUtil.compareSQLDates(uinp.getWearerEmployment().getFlagStartDate(), today) <= 0) {
                        WearerFlag wf = new WearerFlag(uinp.getWearerEmployment().getFlag(), uinp.getWearerEmployment().getFlagStartDate());
                        pdFlag.loadInfo(wf);
                        // The contains check relies on Flag equality, so a wearer flag already
                        // stored for the item is not added twice.
                        if (!allFlags.contains(wf)) {
                            allFlags.add(wf);
                        }
                    }
                }
                if (uinp.getWearerEmployment() != null && uinp.getWearerEmployment().getWearer().getFlag() != null) {
                    if (ABSUtil.compareSQLDates(uinp.getWearerEmployment().getWearer().getFlagStartDate(), today) <= 0) {
                        WearerFlag wf = new WearerFlag(uinp.getWearerEmployment().getWearer().getFlag(), uinp.getWearerEmployment().getFlagStartDate());
                        pdFlag.loadInfo(wf);
                        if (!allFlags.contains(wf)) {
                            allFlags.add(wf);
                        }
                    }
                }
            }
        }
        //nu kunnen we alle dingen filteren die we niet in deze methode willen zien.
        Iterator it = allFlags.iterator();
        while (it.hasNext()) {
            Flag flag = (Flag)it.next();
            if (allowedFlags != null) {
                if (!allowedFlags.contains(flag)) {
                    it.remove();
                }
            }
        }
        if (allowedFlags == null) allowedFlags = new ArrayList();
        // The comparator orders flags by their position in allowedFlags, so the caller controls
        // the processing order.
        Collections.sort(allFlags, new ABSUtil.MyFlagComparator(allowedFlags));
        uniqueItem.setAllUniqueItemFlags(allFlags);
    }


    /**
     * Type 0 writes the max inventory decrease warning. Any other type writes the wearer
     * replacement warning. A null log writes nothing, and resource failures are only logged.
     */
    protected void writeWarningMessage(String IDCode, int type, ScheduledProcessLogFile log) {
        if (log != null) {
            try {
                String msg = "";
                if (type == 0) msg = res.getString("msgGDAutomaticFlagDecreaseMaxInv");
                else msg = res.getString("msgGDAutomaticFlagReplacementWearerInv");
                log.addMessageLine(IDCode + " " + msg);
                log.addMessageLineOnlyInASCIIfile("\r\n");
            }
            catch(ServerArchipelException e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }
    }

    /**
     * Same message as the log-file variant, but written as raw text and flushed right away so it
     * appears even if the process stops later.
     */
    protected void writeWarningMessage(String IDCode, int type, OutputStreamWriter log) {
        if (log != null) {
            try {
                String msg = "";
                if (type == 0) msg = res.getString("msgGDAutomaticFlagDecreaseMaxInv");
                else msg = res.getString("msgGDAutomaticFlagReplacementWearerInv");
                log.write(IDCode + " " + msg);
                log.write("\r\n");
                log.flush();
            }
            catch(IOException ioe) {
                ExceptionHandlerServer.handleWithLogOnly(ioe, "");
            }
        }
    }

    /**
     * Returns null when no auto flag exists or the lookup fails. The failure is logged, not
     * thrown.
     */
    public Flag getAutomaticFlag(int type) {
        Flag flag = null;
        try {
        	flag = AppServer.getInstance().getAutoFlag(type, (getSession()!=null && getSession().getCurrentBusinessUnit()!=null && getSession().getCurrentBusinessUnit().getPlant()!=null?getSession().getCurrentBusinessUnit().getPlant().getID():-1));
        }
        catch(Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        return flag;
    }

    public RouteControl createRouteControl(Route route, Date deliveryDate) throws ServerArchipelException {
    	return createRouteControl(route, deliveryDate, null);
    }

    /**
     * Returns the existing route control for this route and date. One is created only when none
     * exists, the route has a positive ID and isCreateRouteControl() allows it. Otherwise the
     * result can be null. A new control starts with every status at 1 and every total at zero, and
     * copies driver, packing, dock and truck data from the route.
     */
    public RouteControl createRouteControl(Route route, Date deliveryDate, Plant routePlant) throws ServerArchipelException {
        RouteControl routeControl = null;
        if (route != null && route.getID()>0)
        routeControl = pdRouteControl.getRouteControlForRouteAndDate(route.getID(), deliveryDate);
        if (route != null && route.getID()>0 && routeControl==null && isCreateRouteControl()) {
            // The route's details are loaded first because the control copies plant, driver,
            // packing day, deadline, dock and truck from it.
            pdRoute.loadInfoForCreateRouteControl(route);
            routeControl =
                new RouteControl(-1);
            routeControl.setPlant(route.getPlant());
            routeControl.setDrivingDate(deliveryDate);
            routeControl.setRoute(route);
            routeControl.setOriginalDrivingDate(deliveryDate);
            routeControl.setPackingstatus(1);
            routeControl.setSettlementstatus(1);
            routeControl.setSoilcountstatus(1);
            routeControl.setInvoicesGenStatus(1);
            routeControl.setSoilTicketPrinted(false);
            routeControl.setRouteListPrinted(false);
            routeControl.setDriver(route.getDriver());
            routeControl.setPackingDay(route.getPackingDay());
            routeControl.setPackingDeadline(route.getPackingDeadLine());
            routeControl.setLoadingDock(route.getLoadingDock());
            routeControl.setStartTime(null);
            routeControl.setReturnDate(null);
            routeControl.setReturnTime(null);
            routeControl.setTotalChargePreBilled(0);
            routeControl.setTotalChargeMinusAdj(0);
            routeControl.setTotalChargePlusAdj(0);
            routeControl.setTotalChargeUndelivered(0.0);
            routeControl.setTotalChargePayThisAmnt(0);
            routeControl.setTotalCodPreBilled(0);
            routeControl.setTotalCodMinusAdj(0);
            routeControl.setTotalCodPlusAdj(0);
            routeControl.setTotalCodUndelivered(0);
            routeControl.setTotalCodPayThisAmnt(0);
            routeControl.setTotalCodDelayed(0);
            routeControl.setTotalCashCollected(0);
            routeControl.setVoucherAmount(0);
            routeControl.setOverageAmount(0);
            routeControl.setTotalChargeCollections(0);
            routeControl.setTruck(route.getTruck());
            pdRouteControl.create(routeControl);
        }
        return routeControl;
    }


    public void setABSResourceBundleAndDayDesc(ABSResourceBundle res) {
        setABSResourceBundle(res);
        // Needs a session with a current language. The weekday names are indexed by the
        // Calendar.DAY_OF_WEEK constants.
        dayDesc = new DateFormatSymbols(ABSUtil.getLocale(getSession().getCurrentLanguage().getCode())).getWeekdays();
    }

    public void setABSResourceBundle(ABSResourceBundle res) {
        this.res = res;
    }

    /**
     * Adds qty times the customer's wearer budget value to the wearer's budget, only for customers
     * that use wearer garment budgets. It needs a product list entry for today. When uniqueitem is
     * given it must be a UniqueItemNonPool, because its wearer employment is read through a cast.
     */
    protected void createWearerBudgetTransaction(UniqueItem uniqueitem, long cust_id, long wearerEmployment_id, long product_id, long size_id, long finmeth_id, int qty) throws ServerArchipelException {
        // the id parameters are only used when uniqueitem is null
        Customer cust = null;
        if (uniqueitem != null) {
            cust = new Customer(uniqueitem.getCustomer().getID());
            pdCustomer.loadInfo(cust);
            if (!cust.isWearerGarmentsBudget()) return;
        }
        else {
            cust = new Customer(cust_id);
            pdCustomer.loadInfo(cust);
            if (!cust.isWearerGarmentsBudget()) return; //wearerGarmentsBudget is dan false
        }
        Date currentDate = new Date(System.currentTimeMillis());
        ProductListPerCustomer plpc = null;
        if (uniqueitem != null) {
            plpc = pdProductListPerCustomer.getProductListPerCustomer(currentDate, uniqueitem.getCustomer().getID(), uniqueitem.getProduct().getID(), uniqueitem.getSizeDefinition().getID(), uniqueitem.getFinishingMethod().getID());
        }
        else {
            plpc = pdProductListPerCustomer.getProductListPerCustomer(currentDate, cust_id, product_id, size_id, finmeth_id);
        }
        if (plpc != null) { //enkel als we de product- klantcombinatie vinden, maken we een wearerbudgetTransaction aan
            // The returned array holds the latest budget transaction ID at index 0, the actual
            // budget at 1 and the reserved amount at 2.
            long[] wearerActBudget = pdWearerEmployment.getWearerActualBudget((uniqueitem!=null?((UniqueItemNonPool)uniqueitem).getWearerEmployment().getID():wearerEmployment_id), currentDate, currentDate);
            WearerBudgetTransaction wbt = new WearerBudgetTransaction(wearerActBudget[0]);
            try {
                pdWearerBudgetTransaction.loadInfo(wbt);
            }
            catch(Exception e) {
                // An ID that cannot be loaded is treated as no transaction, so a new one is
                // created below.
                wbt = new WearerBudgetTransaction(-1);
            }
            // Today's origin 8 transaction is reused when its product is empty or matches.
            // Otherwise a new origin 8 transaction is written, so there is at most one per day and
            // product.
            if (wbt!=null && wbt.getID() != -1 && (uniqueitem==null || wbt.getProduct()==null || (wbt.getProduct()!=null && wbt.getProduct().getID()==uniqueitem.getProduct().getID())) && (uniqueitem != null || wbt.getProduct()==null || (wbt.getProduct()!=null && wbt.getProduct().getID()==product_id)) && wbt.getOrigin() == 8 && ABSUtil.compareSQLDates(wbt.getTransactionDate(), currentDate) == 0) {
                wbt.setBudgetAdjustment(wbt.getBudgetAdjustment() + (qty * plpc.getWearerGarmentsBudgetValue()));
                wbt.setActualBudget(wbt.getActualBudget() + plpc.getWearerGarmentsBudgetValue());
                pdWearerBudgetTransaction.store(wbt);
            }
            else {
                wbt = new WearerBudgetTransaction();
                wbt.setWearerEmployment((uniqueitem!=null?((UniqueItemNonPool)uniqueitem).getWearerEmployment():new WearerEmployment(wearerEmployment_id)));
                wbt.setTransactionDate(currentDate);
                wbt.setBudgetAdjustment(qty * plpc.getWearerGarmentsBudgetValue());
                // Example: qty 2, a budget value of 15 and a current actual budget of 100 give an
                // adjustment of 30 and an actual budget of 130.
                wbt.setActualBudget((int)wearerActBudget[1] + wbt.getBudgetAdjustment());
                wbt.setActualReserved((int)wearerActBudget[2]);
                wbt.setOrigin((byte) 8);
                wbt.setProduct((uniqueitem!=null?uniqueitem.getProduct():new Product(product_id)));
                pdWearerBudgetTransaction.create(wbt);
            }
        }
    }

    /**
     * Maps the issue mode to a transaction type. Direct issues give 20 or 21, others 22 or 23, and
     * the second number is used without a work order. Status "30" adds 10 to the result. For
     * example, direct, without a work order and status "30" gives 31. The status code must not be
     * null.
     */
    protected long getTransactionTypeID(boolean issueDirect, boolean withoutWO, String uniqueItemStatusCode) {
        // status code "30" has its own transaction type ids
        if (issueDirect) {
            if (withoutWO) {
                if (!uniqueItemStatusCode.equals("30")) {
                    return 21L;
                }
                else {
                    return 31L;
                }
            }
            else {
                if (!uniqueItemStatusCode.equals("30")) {
                    return 20L;
                }
                else {
                    return 30L;
                }
            }
        }
        else {
            if (withoutWO) {
                if (!uniqueItemStatusCode.equals("30")) {
                    return 23L;
                }
                else {
                    return 33L;
                }
            }
            else {
                if (!uniqueItemStatusCode.equals("30")) {
                    return 22L;
                }
                else {
                    return 32L;
                }
            }
        }
    }

    /**
     * Writes and returns an emblem history row for today's date, ISO-style year and week, and ABS
     * day number. The product must be non-null, because it picks the invoicing business unit.
     */
    public EmblemHistory createEmblemHistory(UniqueItem uniqueItem, Customer customer, DistributionPoint distributionPoint, WearerEmployment wearerEmployment, UniqueItemEmblem uie, Product product, IssueHistory issueHistory, int status, long quantity, StockRoom stockRoom, ReasonCode reasonCode) throws ServerArchipelException {
        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        int year = ABSUtil.getYearNumberOfWeek(calendar.getTime());
        int week = ABSUtil.getWeekNumber(calendar.getTime());
        int day = ABSUtil.fromJavaToABSDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));
        // The reason code is loaded first because isChargeEmblem decides the stored status below.
        pdReasonCode.loadInfo(reasonCode);
        EmblemHistory emblemHistory = new EmblemHistory();
        emblemHistory.setIssueHistory(issueHistory);
        emblemHistory.setBusinessUnit(getSession().getCurrentBusinessUnit());
        emblemHistory.setUniqueItem(uniqueItem);
        if (uniqueItem != null) {
            emblemHistory.setPrimaryID(uniqueItem.getPrimaryID());
        }
        emblemHistory.setIssueDate(today);
        emblemHistory.setYear(year);
        emblemHistory.setWeek(week);
        emblemHistory.setDay(day);
        if (uie.getProduct() != null) {
            emblemHistory.setEmblemProduct(new EmblemProduct(uie.getProduct().getID()));
        }
        else {
            emblemHistory.setEmblemProduct(null);
        }
        emblemHistory.setSizeDefinition(uie.getSizeDefinition());
        emblemHistory.setEmblemType(uie.getEmblemType());
        // -999 marks an emblem without a template line, and is stored as null.
        emblemHistory.setEmblemTemplateLine((uie.getEmblemTemplateLineID()==-999L?null:new EmblemTemplateLine(uie.getEmblemTemplateLineID())));
        emblemHistory.setQuantity(quantity);
        emblemHistory.setCustomer(customer);
        emblemHistory.setDistributionPoint(distributionPoint);
        emblemHistory.setWearerEmployment(wearerEmployment);
        emblemHistory.setInvoiceHeaderID(-999);
        emblemHistory.setProduct(product);
        emblemHistory.setWorkstationCode(getSession().getWorkstationCode());
        emblemHistory.setReasonCode(reasonCode);
        emblemHistory.setEmblemCharge(0);
        emblemHistory.setCurrency(null);
        emblemHistory.setStockRoom(stockRoom);
        // Emblems whose reason is not chargeable are always stored with status 1.
        emblemHistory.setStatus(reasonCode.isChargeEmblem()?status:1);
        if (issueHistory != null && issueHistory.getCustomer() != null) {
            // With a customer on the issue history, the invoicing unit is found for the history's
            // customer. Otherwise -1 looks it up by product alone.
            emblemHistory.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(emblemHistory.getCustomer().getID(), emblemHistory.getProduct().getID(), true, false));    
        }
        else {
            emblemHistory.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(-1, emblemHistory.getProduct().getID(), true, false));
        }
        pdEmblemHistory.create(emblemHistory);
        return emblemHistory;
    }

    /**
     * Writes one sales history row. The invoicing business unit falls back to the processing unit
     * when none is found for this customer and product.
     */
    public void createGarmentSalesHistory(UniqueItem uniqueItem, Customer customer, Department department, DistributionPoint distributionPoint, WearerEmployment wearerEmployment, Product product, SizeDefinition size, QualityGrade qualityGrade, boolean customerRelated, int quantity, double residualValue, StockRoom stockRoom, WorkOrderLine wol, int status, ReasonCode reason) throws ServerArchipelException {
        Timestamp today = new Timestamp(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        int year = ABSUtil.getYearNumberOfWeek(calendar.getTime());
        int week = ABSUtil.getWeekNumber(calendar.getTime());
        int day = ABSUtil.fromJavaToABSDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));
        GarmentSalesHistory history = new GarmentSalesHistory();
        history.setProcessBusinessUnit(getSession().getCurrentBusinessUnit());
        history.setInvoiceBusinessUnit(pdProduct.getInvoiceBusinessUnit(customer.getID(), product.getID(), true, false));
        if (history.getInvoiceBusinessUnit()==null) history.setInvoiceBusinessUnit(history.getProcessBusinessUnit());
        history.setCustomer(customer);
        history.setDepartment(department);
        history.setDistributionPoint(distributionPoint);
        history.setWearerEmployment(wearerEmployment);
        history.setProduct(product);
        history.setSizeDefinition(size);
        history.setQualityGrade(qualityGrade);
        history.setUniqueItem(uniqueItem);
        history.setSalesdate(today);
        history.setCustomerRelated(customerRelated);
        history.setStatus(status);
        history.setYear(year);
        history.setWeek(week);
        history.setDay(day);
        history.setQuantity(quantity);
        if (uniqueItem != null) {
            history.setPrimaryID(uniqueItem.getPrimaryID());
        }
        history.setResValPercentage(residualValue);
        history.setStockRoom(stockRoom);
        history.setWorkOrderLine(wol);
        // Only work orders with origin 6 carry price, discount and amount. This needs the
        // customer's currency for rounding, so the currency is loaded when it is absent or not yet
        // filled in.
        if (wol != null && wol.getWorkOrder().getOrigin() == 6) {
            //dan nog discount % en salesprice en am invullen
            if (customer.getCurrency() == null) {
                Customer c = new Customer(customer.getID());
                pdCustomer.loadInfo(c);
                pdCurrency.loadInfo(c.getCurrency());
                customer.setCurrency(c.getCurrency());
            }
            if (customer.getCurrency().getCode() == null) {
                pdCurrency.loadInfo(customer.getCurrency());
            }
            history.setSalesPrice(wol.getSalesPrice());
            history.setDiscountPercentage(wol.getDiscount());
            // The amount is quantity times price, less the discount percentage, rounded to the
            // currency's invoice decimals. Example: 3 at 10.00 with 20% discount gives 24.00.
            history.setAmount(ABSUtil.round((history.getQuantity() * wol.getSalesPrice()) * (100 - wol.getDiscount()) / 100.0, customer.getCurrency().getInvoiceAmountDecimals()));
            history.setCurrency(customer.getCurrency());
        }
        // A reason with ID 0 or below is treated as none and not stored.
        if (reason != null && reason.getID() > 0) {
            history.setReasonCode(reason);
        }
        pdGarmentSalesHistory.create(history);
    }

    protected IPDUniqueItemFlag pdUniqueItemFlag;
    protected IPDProduct pdProduct;
    protected IPDProductListPerCustomer pdProductListPerCustomer;
    protected IPDRoute pdRoute;
    protected IPDWearerEmployment pdWearerEmployment;
    protected IPDFlag pdFlag;
    protected IPDRouteControl pdRouteControl;
    protected IPDCustomer pdCustomer;
    protected IPDEmblemHistory pdEmblemHistory;
    protected IPDGarmentSalesHistory pdGarmentSalesHistory;
    protected IPDReasonCode pdReasonCode;
    protected IPDCurrency pdCurrency;
    protected IPDWearerBudgetTransaction pdWearerBudgetTransaction;
    protected String[] dayDesc;
    protected Date m_inscanDate;

}
