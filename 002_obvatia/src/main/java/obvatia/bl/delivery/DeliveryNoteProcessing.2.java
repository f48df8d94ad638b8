package obvatia.bl.delivery;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.InvoiceGenerator;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.garment.StockTransaction;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.WeighingCategoryLink;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDWeighingCategoryPerCustomer;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.delivery.IPDBagTag;
import obvatia.dal.delivery.IPDDeliveryHistory;
import obvatia.dal.delivery.IPDDeliveryNoteRemark;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteContainer;
import obvatia.dal.delivery.IPDPackingNoteExchangeCart;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDWeighingHistory;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dal.garment.IPDGarmentDispenser;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDStay;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.ors.IPDUniqueORPack;
import obvatia.dal.product.IPDPackContents;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dto.delivery.DTODeliveredAmountPerStatusCode;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Processes one packing note into its final state. It prices the lines and containers, writes
 * delivery and weighing history, books stock, creates rental quantity adjustments and delivery
 * variations, and then stores the note. Prototype scope gives each use its own instance, because
 * fields such as fromBatchDeliveryNote and startedFromScansAndCounts hold per-call flags and the
 * session is captured when the instance is created.
 */
@Service
@Scope("prototype")
public class DeliveryNoteProcessing implements MethodObject {
    /**
     * The session is read once, when the bean is instantiated. The instance therefore belongs to
     * the caller's session and is not meant to be shared across sessions.
     */
    private Session session = AppServer.getCurrentSession();
    private DeliveryService deliveryService;
    private StockRoomService stockRoomService;
    private boolean fromBatchDeliveryNote;
    private boolean startedFromScansAndCounts;
    private IPDPackingNote pdPackingNote;
    private IPDPackingNoteLine pdPackingNoteLine;
    private IPDPackingNoteContainer pdPackingNoteContainer;
    private IPDDeliveryVariations pdDeliveryVariations;
    private IPDDeliveryHistory pdDeliveryHistory;
    private IPDWeighingHistory pdWeighingHistory;
    private IPDWeighingCategoryPerCustomer pdWeighingCategoryPerCustomer;
    private IPDRouteControl pdRouteControl;
    private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
    private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
    private IPDStandardDelivery pdStandardDelivery;
    private IPDProduct pdProduct;
    private IPDProductGroup pdProductGroup;
    private IPDCustomer pdCustomer;
    private IPDDeliveryScan pdDeliveryScan;
    private IPDUniqueItem pdUniqueItem;
    private IPDUniqueItemFlag pdUniqueItemFlag;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
    private IPricesPDHelper pdPrices;
    private IPDCountry pdCountry;
    private IPDTaxGroup pdTaxGroup;
    private IPDCurrency pdCurrency;
    private IPDPackContents pdPackContents;
    private IPDStockRoomLocation pdStockRoomLocation;
    private IPDStockQuantity pdStockQuantity;
    private IPDReasonCode pdReasonCode;
    private IPDStockTransaction pdStockTransaction;
    private IPDBagTag pdBagTag;
    private IPDStay pdStay;
    private IPDWorkstation pdWorkstation;
    private IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;
    private IPDGarmentDispenser pdGarmentDispenser;
    private IPDGDTransaction pdGDTransaction;
    private IPDDeliveryNoteRemark pdDeliveryNoteRemark;
    private IPDPackingNoteExchangeCart pdPackingNoteExchangeCart;
    private ABSResourceBundle res;
    private boolean useStockModule;
    private boolean usePointOfSale;
    private String taxdefinition;
    private boolean angDatabase;
    private String reasonCodeForPackingNote;
    private boolean hasSortingSupport;
    int settingForcePickingFromStock;
    private boolean hasRelatedLoanBilling;
    private boolean hasFixedDeliveryAdjustCirc;
    private boolean forCompanyLLG;
    private int rentBusinessUnitSystemSetting;
    private boolean delVarForBundleRounding;
    private boolean hasExchangeCarts;
    private IPersistenceDelegate<PlantProcess> pdContainer;
    private IPDUniqueORPack pdUniqueORPack;

    /**
     * Convenience overload with no progress listener and no delivery variations from an outscan
     * sort batch.
     */
    public PackingNote processDeliveryNote(long packingNoteID, Plant plant, boolean correctionTicket, boolean onSiteInventory) throws ServerArchipelException {
        return processDeliveryNote(null, packingNoteID, plant, correctionTicket, onSiteInventory, null);
    }

    /**
     * Same as the full overload, but without delivery variations from an outscan sort batch.
     */
    public PackingNote processDeliveryNote(ProxyCallbackProgressListenerWithLogger proxyPL, long packingNoteID, Plant plant, boolean correctionTicket, boolean onSiteInventory) throws ServerArchipelException {
        return processDeliveryNote(proxyPL, packingNoteID, plant, correctionTicket, onSiteInventory, null);
    }

    /**
     * The order of work is: lock and load the note, price it (or only reset auto-replacement),
     * book per-line history, stock and variations, book container weights, then set status 30 and
     * store. A missing price aborts with an exception before any line-level history is written.
     * Progress messages are sent only when proxyPL is non-null.
     */
    public PackingNote processDeliveryNote(ProxyCallbackProgressListenerWithLogger proxyPL, long packingNoteID, Plant plant, boolean correctionTicket, boolean onSiteInventory, ArrayList deliveryVariationsFromOSB) throws ServerArchipelException {
        PackingNote pn = new PackingNote(packingNoteID);
        boolean binNote = false;
        boolean isSalesOrder = false;
        boolean delToEmail = pdPackingNote.getDepartmentEmailMayBeSent(packingNoteID);
        // A result of zero means the note could not be locked and loaded, so processing stops.
        // Everything below relies on pn being filled by this call.
        int noLocked = pdPackingNote.loadWithLock(pn);
        if (noLocked == 0) {
            throw new ServerArchipelException((res.getString("msgCheckPackingnoteStatus")));
        }
        // Origin 7 marks a bin note. Bin notes skip the legacy-code checks and the delivery
        // history written below.
        if (pn.getOrigin() == 7) {
            binNote = true;
        }
        // Origins 11, 12 and 13 are sales orders. Sales orders skip pricing, stock booking, the
        // outscan sort batch variations and the container weight handling.
        isSalesOrder = pn.getOrigin() == 11 || pn.getOrigin() == 12 || pn.getOrigin() == 13;

        // This runs before the lines are loaded, so lines with a delivered amount of zero never
        // reach the loops below.
        pdPackingNoteLine.removeLinesWithDeliveredAmountZero(pn.getID());


        Date rqaDateCheck = pn.getDeliveryDate();
        int settingOutOfCircHistOpn = getIntSetting(session.getCurrentBusinessUnit().getPlant(), "OUTOFCIRCHISTORYTOPN");
        // ophaal pakbon instellingen
        boolean writeDelToDOS = getBooleanSetting(plant, "ABSDOSWRITEDELHISTORY");
        boolean writeWeightToDOS = getBooleanSetting(plant, "ABSDOSWRITECWEIGHTHIST");
        int sysSettingSCANSANDCOUNTSSHORTAGES = getIntSetting(plant, "SCANSANDCOUNTSSHORTAGES");
        int sysSettingSCANSANDCOUNTSOVERDEL = getIntSetting(plant, "SCANSANDCOUNTSOVERDEL");

        boolean settlementActive = getBooleanSetting(plant, "SETTLEMENTACTIVE");

        boolean recordOnSiteInventory = getBooleanSetting(plant, "RECORDONSITEINVENTORY");
        boolean correction = getBooleanSetting(plant, "DELNOTEALLOWNEGATIVE");
        boolean useStockRoomPriority = getBooleanSetting(plant, "USESTOCKROOMPRIORITY");
        boolean storeNonUniquePerLocation = getBooleanSetting(plant, "STORENONUNIQUEPERLOCATION");
        boolean freeOfChargeInCplPerDate = getBooleanSetting(plant, "FREEOFCHARGEINCPLPERDATE");
        int freeOfChargeCpl = getIntSetting(session.getCurrentBusinessUnit().getPlant(), "FREEOFCHARGECPL");
        long workstationPlantDepartmentId = -1;
        try {
            long workstationId = session.getWorkstation() == null ? -1 : session.getWorkstation().getID();
            if (workstationId > 0) {
                workstationPlantDepartmentId = pdWorkstation.getPlantDepartmentIdForWorkstation(workstationId);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }

        try {
            // The legacy customer number must parse as a long once spaces are removed. A null
            // number also ends up in the catch. The failure is only fatal when delivery or weight
            // history goes to DOS and the note is not a bin note.
            Long.parseLong(pn.getCustomer().getLegacyCustomerNumber().replace(" ", ""));
        } catch (Exception e) {
            if (!binNote && (writeDelToDOS || writeWeightToDOS)) {
                throw new ServerArchipelException(res.getString("Customer_legacy_code"), e.getMessage());
            }
        }

        boolean recordPassiveTruckStock = getBooleanSetting(plant, "RECORDPASSIVETRUCKSTOCK");
        boolean isAllowDNLinesWithoutRQA = getBooleanSetting(plant, "ALLOWDNLINESWITHOUTRQA");

        boolean isBDE = AppServer.getInstance().getDatabaseCode().equalsIgnoreCase("BDE");
        if (fromBatchDeliveryNote) {
            // The suppress flag only takes effect on the BDE database. On any other database the
            // note is always shown on the invoice appendix. Sales orders are never shown.
            pn.setShowOnInvoiceAppendix(!pdCustomer.isCustomerSuppressPrintDelNoteBatch(pn.getCustomer().getID()) || !isBDE);
        } else if (!isSalesOrder) {
            pn.setShowOnInvoiceAppendix(!pdCustomer.isCustomerSuppressPrintDelNote(pn.getCustomer().getID()) || !isBDE);
        } else {
            pn.setShowOnInvoiceAppendix(false);
        }
        delVarForBundleRounding = getBooleanSetting(session.getCurrentBusinessUnit().getPlant(), "DELVARFORBUNDLEROUNDING");
        try {
            // Same rule as the customer number, but the department legacy code must parse as an
            // int.
            Integer.parseInt(pn.getDepartment().getLegacyDepartmentCode().replace(" ", ""));
        } catch (Exception e) {
            if (!binNote && (writeDelToDOS || writeWeightToDOS)) {
                throw new ServerArchipelException(res.getString("Department_legacy"), e.getMessage());
            }
        }

        ArrayList lines = pdPackingNoteLine.loadAll(packingNoteID);
        boolean isCustomerBDE = AppServer.getInstance().getDatabaseCode() != null && AppServer.getInstance().getDatabaseCode().equals("BDE");
        // Prices are calculated for non-sales orders either on the BDE database or when point of
        // sale, EU tax definition, prices on the delivery note and no free-of-charge reason all
        // hold. Every other case only resets auto-replacement quantities.
        if (!isSalesOrder && ((usePointOfSale && taxdefinition.equals("EU") && pn.getCustomer().isDeliveryNoteWithPrices() && pn.getFreeOfChargeReason() == null) || isCustomerBDE)) {
            GenericPrice gprice;
            GenericWashPrice gwp;
            GenericWashPrice gwpCOG;

            pdCurrency.loadInfo(pn.getCustomer().getCurrency());
            InvoiceGenerator invoiceGenerator = Main.getBean(InvoiceGenerator.class);
            Country taxableCountry = pdCountry.getTaxableCountry();
            Iterator it2 = lines.iterator();
            ArrayList taxes = new ArrayList();
            double totalAmountExcludingVat = 0.0;
            double totalAmount = 0.0;
            while (it2.hasNext()) {
                PackingNoteLine pnl = (PackingNoteLine) it2.next();
                pnl.setPackingNote(pn);
                boolean sales = false;
                double price = 0.0;
                double priceCOG = 0.0;
                ProductListPerCustomer plpcOLD = pdProductListPerCustomer.getProductListPerCustomer(pn.getDeliveryDate(), pn.getCustomer().getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID());
                try {

                    // Auto replacement is zeroed when another processed note already carries it,
                    // unless the source method is 1. Any failure here is only logged, so pricing
                    // continues.
                    if (pnl.getAutoReplacementQty() != 0 && plpcOLD != null &&  plpcOLD.getSrcMethod() != 1) {
                        if ( pdPackingNoteLine.existsOtherProcessedPNWithAutoReplacement(pnl)) {
                            pnl.setAutoReplacementQty(0);
                        }
                    }
                } catch (Exception s) {
                    ExceptionHandlerServer.addToLogOnly(s.getMessage());
                }
                // Only billing methods 3 and 4 produce a price. Without a product-list entry, or
                // with any other method, both prices stay 0.0 and the line amount becomes 0.
                if (plpcOLD != null && (plpcOLD.getBillingMethod() == 3 || plpcOLD.getBillingMethod() == 4)) {
                    // Merchandise type 3, or method 4 combined with COG setting 4, is priced as a
                    // sale. The price comes from the generic sales price, and taxes are looked up
                    // with type 4 instead of 2.
                    if (pnl.getProduct().getTypeOfMerchandise() == 3 || ((plpcOLD.getBillingMethod() == 4) && (plpcOLD.getChargeWashesOnlyForCOG() == 4))) {
                        // sales
                        sales = true;
                        ProductListPerCustomer plpc = new ProductListPerCustomer();
                        plpc.setBillingMethod(4);
                        plpc.setCustomerID(pn.getCustomer().getID());
                        plpc.setProduct(pnl.getProduct());
                        plpc.setSizeDefinition(pnl.getSizeDefinition());
                        gprice = pdPrices.findPrice(4, plpc, pn.getDeliveryDate());
                        if (gprice == null) {
                            String msg = res.getString("Product") + " " + pnl.getProduct().getCode() + ", " + res.getString("Size") + " " + pnl.getSizeDefinition().getCode() + ", " + res.getString("finishingmethod") + " " + pnl.getFinishingMethod().getCode() + " : " + res.getString("noSalesPrice") + " " + res.getString("msgDeliveryNoteNotProcessed");
                            throw new ServerArchipelException(msg);
                        }
                        price = gprice.getPrice();
                    } else {
                        // Method 3 with price usage 2 means the line is priced at zero.
                        if (plpcOLD.getBillingMethod() == 3 && plpcOLD.getPriceUsage() == 2) {
                            price = 0.0;
                            priceCOG = 0.0;
                        } else {
                            if (plpcOLD.getBillingMethod() == 3 && plpcOLD.getPriceUsage() == 1) {
                                gwp = pdPrices.findWashPrice(4, pn.getCustomer().getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), pn.getDeliveryDate(), plpcOLD.getID());
                                if (gwp == null) {
                                    String msg = res.getString("msgCustomer") + " " + pn.getCustomer().getNumber() + "." + res.getString("Product") + " " + pnl.getProduct().getCode() + ", " + res.getString("Size") + " " + pnl.getSizeDefinition().getCode() + ", " + res.getString("finishingmethod") + " " + pnl.getFinishingMethod().getCode() + " : " + res.getString("noWashPrice") + " for SPLIT price type; " + res.getString("msgDeliveryNoteNotProcessed");
                                    throw new ServerArchipelException(msg);
                                }
                                price = gwp.getPrice();
                            } else {
                                // The normal wash price is needed when some delivered pieces are
                                // not COG pieces. On a correction ticket it is needed whenever the
                                // COG setting is not 3.
                                if ((!correctionTicket && (pnl.getDeliveredAmount() != pnl.getDeliveredCogQty())) || (correctionTicket && plpcOLD.getChargeWashesOnlyForCOG() != 3)) {
                                    gwp = pdPrices.findWashPrice(1, pn.getCustomer().getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), pn.getDeliveryDate(), plpcOLD.getID());
                                    if (gwp == null) {
                                        String msg = res.getString("msgCustomer") + " " + pn.getCustomer().getNumber() + "." + res.getString("Product") + " " + pnl.getProduct().getCode() + ", " + res.getString("Size") + " " + pnl.getSizeDefinition().getCode() + ", " + res.getString("finishingmethod") + " " + pnl.getFinishingMethod().getCode() + " : " + res.getString("noWashPrice") + " " + res.getString("msgDeliveryNoteNotProcessed");
                                        throw new ServerArchipelException(msg);
                                    }
                                    price = gwp.getPrice();
                                }
                                if ((!correctionTicket && pnl.getDeliveredCogQty() > 0) || (correctionTicket && plpcOLD.getChargeWashesOnlyForCOG() == 3)) {
                                    // The COG wash price (type 2) falls back to the normal wash
                                    // price (type 1). Only when both are missing is the note
                                    // refused.
                                    gwpCOG = pdPrices.findWashPrice(2, pn.getCustomer().getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), pn.getDeliveryDate(), plpcOLD.getID());
                                    if (gwpCOG == null) {
                                        gwpCOG = pdPrices.findWashPrice(1, pn.getCustomer().getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), pn.getDeliveryDate(), plpcOLD.getID());
                                        if (gwpCOG == null) {
                                            String msg = res.getString("msgCustomer") + " " + pn.getCustomer().getNumber() + "." + res.getString("Product") + " " + pnl.getProduct().getCode() + ", " + res.getString("Size") + " " + pnl.getSizeDefinition().getCode() + ", " + res.getString("finishingmethod") + " " + pnl.getFinishingMethod().getCode() + " : " + res.getString("noCOGWashPrice") + " " + res.getString("msgDeliveryNoteNotProcessedCOG");
                                            throw new ServerArchipelException(msg);
                                        }
                                    }
                                    priceCOG = gwpCOG.getPrice();
                                }
                            }
                        }
                    }
                }
                // The stored line price is null when every delivered piece is COG, or when a
                // correction ticket is fully COG. The amount below still uses the local price
                // variable.
                if ((plpcOLD == null) ||
                        (correctionTicket && plpcOLD.getChargeWashesOnlyForCOG() == 3) ||
                        (!correctionTicket && (pnl.getDeliveredAmount() == pnl.getDeliveredCogQty()))) {
                    pnl.setPrice(null);
                } else {
                    pnl.setPrice(price);
                }
                // The COG price is stored only when COG pieces were delivered, or when a
                // correction ticket has COG setting 3.
                if ((plpcOLD == null) ||
                        (correctionTicket && plpcOLD.getChargeWashesOnlyForCOG() != 3) ||
                        (!correctionTicket && pnl.getDeliveredCogQty() <= 0)) {
                    pnl.setPriceCOG(null);
                } else {
                    pnl.setPriceCOG(priceCOG);
                }

                // Re calculating amount of the packing note dependent on the price set
                // amount has to be calculated dependent on the priceFactor as well

                if (pnl.getFinishingMethod().getPriceFactor() > 1) {
                    // Free first-issue and active-season pieces are not charged. For example:
                    // price 2.00, delivered 10, first issue 1, active season 0, COG 3 at 1.50
                    // gives 2.00*6 + 1.50*3 = 16.50. With price factor 2 the amount is 8.25. The
                    // amount is rounded to the currency's invoice decimals.
                    pnl.setAmount(ABSUtil.round((price * (pnl.getDeliveredAmount() - pnl.getNoChargeFirstIssue() - pnl.getNoChargeActiveSeason() - pnl.getDeliveredCogQty()) + priceCOG * pnl.getDeliveredCogQty()) / pnl.getFinishingMethod().getPriceFactor(), pn.getCustomer().getCurrency().getInvoiceAmountDecimals()));

                } else {
                    pnl.setAmount(ABSUtil.round(price * (pnl.getDeliveredAmount() - pnl.getNoChargeFirstIssue() - pnl.getNoChargeActiveSeason() - pnl.getDeliveredCogQty()) + priceCOG * pnl.getDeliveredCogQty(), pn.getCustomer().getCurrency().getInvoiceAmountDecimals()));

                }
                double tax = 0.0;
                if (pn.getCustomer().isTaxable() && taxableCountry != null) {
                    TaxGroup taxGroup = invoiceGenerator.getApplicableTaxGroup(2, pnl.getProduct().getID(), taxableCountry.getID(), pn.getCustomer().getID(), sales ? 4 : 2, null);
                    if (taxGroup != null) {
                        pnl.setTaxGroupCode(taxGroup.getCode());
                        TaxGroup foundTaxGroup = pdTaxGroup.getTaxGroupForCode(taxGroup.getCode(), pn.getCustomer().getCountry().getID());
                        if (foundTaxGroup != null) {
                            double factor = foundTaxGroup.getActiveTaxRate(pn.getDeliveryDate());
                            boolean add = false;
                            // One PackingNoteTax per tax group code is built up over all lines and
                            // containers. It is inserted once, after both loops.
                            PackingNoteTax pnt = getPackingNoteTaxForCode(taxes, foundTaxGroup.getCode());
                            if (pnt == null) {
                                add = true;
                                pnt = new PackingNoteTax();
                                pnt.setPackingnoteID(pn.getID());
                                pnt.setTaxGroupCode(foundTaxGroup.getCode());
                                pnt.setTaxGroupDescription(foundTaxGroup.getDescription());
                                pnt.setTaxPercentage(factor);
                            }
                            // Tax is rounded per line and then added to the tax total for its
                            // group. For example, 21 % of 8.25 is 1.7325, which rounds to 1.73
                            // with 2 decimals. The group total can therefore differ from tax on
                            // the summed amount.
                            tax = ABSUtil.round((factor * pnl.getAmount() / 100.0), pn.getCustomer().getCurrency().getInvoiceAmountDecimals());
                            pnt.setAmount(pnt.getAmount() + tax);
                            if (add) {
                                taxes.add(pnt);
                            }
                        }
                    }
                }
                totalAmountExcludingVat += pnl.getAmount();
                totalAmount = totalAmount + pnl.getAmount() + tax;

                pdPackingNoteLine.store(pnl);
            }
            it2 = pn.getAllPNContainers().iterator();
            while (it2.hasNext()) {
                PackingNoteContainer pnc = (PackingNoteContainer) it2.next();
                // Containers without a weighing category add nothing to the totals and are not
                // flagged for update.
                if (pnc.getWeighingCategory() == null) { //not weighed
                    continue;
                }
                WeighingCategoryPerCustomer wcpc = pdWeighingCategoryPerCustomer.getWeighingCategoryPerCustomer(pn.getCustomer().getID(), pnc.getWeighingCategory().getID(), pn.getDeliveryDate());
                // Only invoice methods above 2 price the container, by net weight. Otherwise the
                // container's existing amount is added to the totals as loaded.
                if (wcpc != null && wcpc.getInvoiceMethod() > 2) {
                    pdWeighingCategoryPerCustomer.loadDetails(wcpc);
                    if (wcpc.getPrice() == null) {
                        String msg = res.getString("msgWeighingcategory") + " " + wcpc.getWeighingCategory().getCode() + " " + ((wcpc.getWeighingCategory().getDescription(session.getCurrentLanguage()) == null) ? "" : wcpc.getWeighingCategory().getDescription(session.getCurrentLanguage()).getDescription()) + res.getString("noPriceWasFound") + res.getString("msgDeliveryNoteNotProcessed");
                        throw new ServerArchipelException(msg);
                    }
                    double price = wcpc.getPrice().getPrice();
                    pnc.setPrice(price);
                    // Net weight is gross minus tare. For example, 12.5 kg minus 2.5 kg at 0.80
                    // gives 8.00.
                    pnc.setAmount(ABSUtil.round(price * (pnc.getGrossWeight() - pnc.getTareWeight()), pn.getCustomer().getCurrency().getInvoiceAmountDecimals()));
                }
                double tax = 0.0;
                if (pn.getCustomer().isTaxable() && taxableCountry != null) {
                    TaxGroup taxGroup = null;
                    taxGroup = invoiceGenerator.getApplicableTaxGroup(3, pnc.getWeighingCategory().getID(), taxableCountry.getID(), pn.getCustomer().getID(), 0, pn.getDeliveryDate());
                    if (taxGroup != null) {
                        pnc.setTaxGroupCode(taxGroup.getCode());
                        // A zero container amount gets the tax group code but adds no tax.
                        if (pnc.getAmount() != 0.0) {
                            TaxGroup foundTaxGroup = pdTaxGroup.getTaxGroupForCode(taxGroup.getCode(), pn.getCustomer().getCountry().getID());
                            if (foundTaxGroup != null) {
                                double factor = foundTaxGroup.getActiveTaxRate(pn.getDeliveryDate());
                                boolean add = false;
                                PackingNoteTax pnt = getPackingNoteTaxForCode(taxes, foundTaxGroup.getCode());
                                if (pnt == null) {
                                    add = true;
                                    pnt = new PackingNoteTax();
                                    pnt.setPackingnoteID(pn.getID());
                                    pnt.setTaxGroupCode(foundTaxGroup.getCode());
                                    pnt.setTaxGroupDescription(foundTaxGroup.getDescription());
                                    pnt.setTaxPercentage(factor);
                                }
                                tax = ABSUtil.round((factor * pnc.getAmount() / 100.0), pn.getCustomer().getCurrency().getInvoiceAmountDecimals());
                                pnt.setAmount(pnt.getAmount() + tax);
                                if (add) {
                                    taxes.add(pnt);
                                }
                            }
                        }
                    }
                }
                totalAmountExcludingVat += pnc.getAmount();
                totalAmount = totalAmount + pnc.getAmount() + tax;

                pnc.setDbFlag('U');
            }
            pn.setTotalAmount(totalAmount);
            pn.setTotalAmountExcludingVat(totalAmountExcludingVat);
            // On BDE without the point-of-sale conditions, prices are still calculated here, but
            // the flag stays false.
            pn.setPricesCalculated(usePointOfSale && taxdefinition.equals("EU") && pn.getCustomer().isDeliveryNoteWithPrices() && pn.getFreeOfChargeReason() == null);
            // taxes
            Iterator it3 = taxes.iterator();
            while (it3.hasNext()) {
                PackingNoteTax pnt = (PackingNoteTax) it3.next();
                pdPackingNote.insertPackingNoteTax(pnt);
            }
        } else {

            // The first exception is logged and ends the loop, so later lines keep their
            // auto-replacement quantity.
            try {
                Iterator it2 = lines.iterator();
                while (it2.hasNext()) {
                    PackingNoteLine pnl = (PackingNoteLine) it2.next();

                    pnl.setPackingNote(pn);
                    ProductListPerCustomer plpcOLD = pdProductListPerCustomer.getProductListPerCustomerLoadInfo(pn.getDeliveryDate(), pn.getCustomer().getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID());

                    if (pnl.getAutoReplacementQty() != 0 && plpcOLD != null) {
                        // Unlike the pricing branch, source method 0 is also excluded from the
                        // reset here.
                        if (plpcOLD.getSrcMethod() != 1 && plpcOLD.getSrcMethod() != 0) {
                            if (pdPackingNoteLine.existsOtherProcessedPNWithAutoReplacement(pnl)) {
                                pnl.setAutoReplacementQty(0);
                                pdPackingNoteLine.store(pnl);
                            }
                        }
                    }
                }
            } catch (Exception s){
                ExceptionHandlerServer.addToLogOnly(s.getMessage());
            }
        }
        if (hasExchangeCarts){
            long exchangeCartId = pdPackingNoteExchangeCart.getExchangeCartIdFromPackingNoteExchangeCart(packingNoteID);
            // An id of -1 means no exchange cart is linked to this note.
            if (exchangeCartId > -1){
                PackingNoteContainer pnContainer = pdPackingNoteContainer.getPackingNoteContainerFromPN(packingNoteID);
                pdPackingNoteContainer.load(pnContainer);
                if (pnContainer != null && pnContainer.getContainer() != null){
                    // The container's stay is moved to the stay obtained from pdStay.getStayID(2,
                    // 20).
                    pdContainer.updateColumn("CONTAINER", "STAY_ID", pnContainer.getContainer().getID(), Long.valueOf(pdStay.getStayID(2, 20)));
                }
            }
        }
        if (!isSalesOrder){
            // A note with a free-of-charge reason is still marked as priced, even though the
            // pricing branch above skipped it.
            if (usePointOfSale && taxdefinition.equals("EU") && pn.getCustomer().isDeliveryNoteWithPrices() && pn.getFreeOfChargeReason() != null) {
                pn.setPricesCalculated(true);
            }
        }
        int dayNumber = 0;
        int weekNumber = 0;
        int yearNumber = 0;
        dayNumber = ABSUtil.getABSDayOfWeek(pn.getDeliveryDate());
        weekNumber = ABSUtil.getWeekNumber(pn.getDeliveryDate());
        yearNumber = ABSUtil.getYearNumberOfWeek(pn.getDeliveryDate());


        StandardDelivery ds = pdStandardDelivery.getDeliveryStandard(pn.getDistributionPoint().getID(), pn.getSequenceNumber());
        // This variation is a shared template, reused for every line's shortage or over-delivery.
        // Its product, id and amounts are overwritten per line before each create.
        DeliveryVariations dv = new DeliveryVariations();
        DeliveryHistory dh = null;
        WeighingHistory wh = null;
        Date delDate = pn.getDeliveryDate();
        dv.setDistributionPoint(pn.getDistributionPoint());
        // Corrections from this note are dated the day after delivery.
        dv.setDeliveryDate(ABSUtil.getDatePlusDays(pn.getDeliveryDate(), 1));
        dv.setOrigin(5);

        dv.setCauseNote(pn);
        dv.setFixedAmount(false);
        dv.setProcessed(false);
        StockRoom stockRoom = null;
        if (!isSalesOrder && useStockModule) {
            // The customer's ordering stock room is used unless stock room priority is on or the
            // customer has none. Then the highest-priority room is used.
            if (!useStockRoomPriority && pn.getCustomer().getOrderingStockRoom() != null) {
                stockRoom = pn.getCustomer().getOrderingStockRoom();
            } else {
                stockRoom = stockRoomService.getStockRoomHighestPriority();
            }
        }

        long soldFromStockID = 50L;

        long circIssueTruckStockID = 424L;
        ReasonCode reasonCodeForDN = pdReasonCode.getReasonCodeForDeliveryNote();
        ReasonCode rcForPackingNote = pdReasonCode.getReasonCodeForCode(reasonCodeForPackingNote);
        // Falls back to the general delivery note reason code when the configured packing note
        // code is unknown.
        if (rcForPackingNote == null) {
            rcForPackingNote = reasonCodeForDN;
        }

        pdPackingNote.isPackingNoteOnPickList(pn.getID());
        StockRoomLocation truckLocation = null;
        long soldWithPNTypeID = -1;
        // A truck location is only looked up when the note has route control and passive truck
        // stock is recorded. Otherwise truck bookings below are skipped.
        if (pn.getRouteControl() != null && recordPassiveTruckStock) {
            truckLocation = pdStockRoomLocation.getStockRoomLocationForRouteControl(pn.getRouteControl().getID());
            soldWithPNTypeID = 454L;
        }

        boolean hasCorrectionDeliveryHistory = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "CORRECTIONDELIVERYHISTORY");
        Iterator it = lines.iterator();
        while (it.hasNext()) {
            PackingNoteLine pnl = (PackingNoteLine) it.next();
            if (!isSalesOrder && writeDelToDOS) {
                if (!binNote) {
                    // check on legacy product code
                    if (pnl.getDeliveredAmount() + pnl.getVariationAmount() + pnl.getStandardAmount() > 0) {
                        try {
                            Long.parseLong(pnl.getProduct().getLegacyProductCode());
                        } catch (Exception e) {
                            throw new ServerArchipelException(res.getString("Product_legacy_code") + " " + pnl.getProduct().getCode() + "!", e.getMessage());
                        }
                    }
                }
            } else {
                if (!binNote) {
                    // Delivery history is written for non-zero deliveries, for short deliveries,
                    // and always for correction tickets. With DELNOTEALLOWNEGATIVE, negative
                    // amounts on origin-1 notes are included as well.
                    if ((!correction && ((pnl.getDeliveredAmount() != 0) || ((pnl.getVariationAmount() + pnl.getStandardAmount()) > pnl.getDeliveredAmount()))) || (correction && (((pn.getOrigin() == 1) && (pnl.getDeliveredAmount() < 0)) || (pnl.getDeliveredAmount() != 0) || ((pnl.getVariationAmount() + pnl.getStandardAmount()) > pnl.getDeliveredAmount()))) || correctionTicket) {
                        // With the correction delivery history module, a correction reason code
                        // can exclude the line from history.
                        if (!hasCorrectionDeliveryHistory || pnl.getCorrectionReasonCode() == null || pnl.getCorrectionReasonCode().isCorrectDeliveryHistory()) {
                            long idCust = pn.getCustomer().getID();
                            long idDept = pn.getDepartment().getID();
                            long idDP = pn.getDistributionPoint().getID();
                            long idProd = pnl.getProduct().getID();
                            long idSize = pnl.getSizeDefinition().getID();


                            if (pnl.getProduct().getPackType() == 1 || pnl.getProduct().getPackType() == 2 || pnl.getProduct().getPackType() == 3) {
                                pnl.getProduct().setPack(true);
                            }

                            // store this
                            dh = (DeliveryHistory) pdDeliveryHistory.getUnique(idCust, idDept, idDP, idProd, idSize, pnl.getFinishingMethod().getID(), delDate, pn.getProcessBU().getID(), idProd, pnl.getProduct().isPack() ? (short) 3 : (short) 1);
                            double pieceWeight = 0.0;
                            if (angDatabase) {
                                ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(pn.getDeliveryDate(), idCust, idProd, idSize, pnl.getFinishingMethod().getID());
                                if (plpc != null && plpc.getSoilWeight() != 0d) {
                                    pieceWeight = plpc.getSoilWeight();
                                } else {
                                    pieceWeight = pnl.getProduct().getTheoreticalWeight();
                                }
                            }
                            if (dh == null) {
                                long parentID = pdProduct.getParentProductId(pnl.getProduct().getID());
                                dh = new DeliveryHistory();
                                dh.setCustomerLink(new CustomerLink(idCust));
                                dh.setDepartmentLink(new DepartmentLink(idDept));
                                dh.setDistributionPointLink(new DistributionPointLink(idDP));
                                dh.setProductLink(new ProductLink(idProd));
                                dh.setParentPackProductID(idProd);
                                dh.setParentProductID(parentID);
                                dh.setSizeDefinitionLink(new SizeDefinitionLink(idSize));
                                dh.setFinishingMethod(new FinishingMethod(pnl.getFinishingMethod().getID()));
                                dh.setCurrency(new Currency(pn.getCustomer().getCurrency().getID()));
                                dh.setDeliveryDate(delDate);
                                dh.setDayNumber(dayNumber);
                                dh.setWeek(weekNumber);
                                dh.setYear(yearNumber);
                                dh.setAmountOrdered(pnl.getStandardAmount() + pnl.getVariationAmount());
                                dh.setAmountDelivered(pnl.getDeliveredAmount());

                                if (pnl.getProduct().isPack()) {
                                    dh.setPackIndication((short) 3);
                                } else {
                                    dh.setPackIndication((short) 1);
                                }

                                if (correctionTicket) {
                                    dh.setAmountShortage(0);
                                } else if (pnl.getDeliveredAmount() >= 0 && pnl.getDeliveredAmount() < pnl.getToBeDeliveredAmount()) {
                                    dh.setAmountShortage(pnl.getToBeDeliveredAmount() - pnl.getDeliveredAmount());
                                } else {
                                    dh.setAmountShortage(0);
                                }
                                dh.setPrice(0.0); // no prices in delivery history
                                dh.setDiscount(0.0);
                                dh.setInternalPrice(0.0);
                                dh.setProcessBusinessUnit(new BusinessUnit(pn.getProcessBU().getID()));
                                dh.setInvoiceBusinessUnit(new BusinessUnit(pn.getInvoiceBU().getID()));
                                dh.setPackingNoteLineID(pnl.getID());
                                dh.setAmountStandard(pnl.getStandardAmount());
                                dh.setPieceWeight(pieceWeight);
                                pdDeliveryHistory.create(dh);
                            } else {
                                DTODeliveredAmountPerStatusCode dtoDeliveredAmountPerStatusCode = pdDeliveryHistory.getSumDeliveryHistoryForProcessingNote(dh.getID(), pnl.getID());
                                // If the history row already holds status-30 deliveries equal to
                                // its delivered amount for this line, the amount is not added
                                // again. This prevents double counting when a note is reprocessed.
                                // Ordered and standard amounts are still added.
                                if (dtoDeliveredAmountPerStatusCode != null && dtoDeliveredAmountPerStatusCode.getStatusCode().equals("30") && dh.getAmountDelivered() == dtoDeliveredAmountPerStatusCode.getDeliveredAmount()){
                                    ExceptionHandlerServer.addToLog("ABS-53353, dh.getID()" + dh.getID() + ", pnl.getID()" + pnl.getID());
                                } else {
                                    dh.setAmountDelivered(dh.getAmountDelivered() + pnl.getDeliveredAmount());
                                }
                                dh.setAmountOrdered(dh.getAmountOrdered() + pnl.getStandardAmount() + pnl.getVariationAmount());
                                if (!correctionTicket && pnl.getDeliveredAmount() < pnl.getToBeDeliveredAmount()) {
                                    dh.setAmountShortage(dh.getAmountShortage() + pnl.getToBeDeliveredAmount() - pnl.getDeliveredAmount());
                                }
                                dh.setAmountStandard(dh.getAmountStandard() + pnl.getStandardAmount());
                                dh.setPackingNoteLineID(pnl.getID());
                                dh.setPieceWeight(pieceWeight);
                                pdDeliveryHistory.store(dh);
                            }
                        }
                    }
                }
            }
            // non-unique items not on a pick list are booked directly on the stock room locations
            boolean isPackingNoteLineOnPickList = pdPackingNote.isPackingNoteLineOnPickList(pnl.getID());
            if (!isSalesOrder) {
                if (settingForcePickingFromStock != 1) {
                    if (!isPackingNoteLineOnPickList) {
                        if (useStockModule && stockRoom != null && pnl.getProduct().getTypeOfMerchandise() == 3) {
                            if (pnl.getProduct().isRecordPassiveStock()) {
                                // Without per-location storage, one call adjusts the non-unique
                                // stock. Otherwise the delivered quantity is picked location by
                                // location.
                                if (!storeNonUniquePerLocation) {
                                    stockRoomService.updateNonUniqueStockForNEW(stockRoom.getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), -pnl.getDeliveredAmount(), pn.getNoteNumber(), pnl);
                                } else {
                                    // pick from stock without using middle tables
                                    StockReservationPerGrade srpg = stockRoomService.findStockReservationPerGrade(stockRoom.getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), -1, false);
                                    if (srpg != null) {
                                        ArrayList allLoc = pdStockRoomLocation.getStockRoomLocationsWithQty(stockRoom.getID(), srpg.getID());
                                        Iterator itLoc = allLoc.iterator();
                                        // Picking drains locations in the order returned. For
                                        // example, picking 7 from locations holding 5 and 4 takes
                                        // 5 and then 2. A location holding exactly the remaining
                                        // quantity is emptied through the else branch, which
                                        // leaves 0 to pick.
                                        long qtyToPick = pnl.getDeliveredAmount();
                                        while (itLoc.hasNext()) {
                                            StockRoomLocation srl = (StockRoomLocation) itLoc.next();
                                            long qtyOnStock = srl.getNoOfItemsStocked();
                                            int qtyToReduce = 0;
                                            if (qtyToPick > 0) {
                                                if (qtyOnStock > qtyToPick) {
                                                    pdStockQuantity.decreaseQtyUniqueOrNotUnique(srpg.getID(), srl.getID(), qtyToPick, false);
                                                    qtyToReduce = (int) qtyToPick;
                                                    qtyToPick = 0;
                                                } else {
                                                    qtyToPick -= qtyOnStock;
                                                    pdStockQuantity.decreaseQtyUniqueOrNotUnique(srpg.getID(), srl.getID(), qtyOnStock, false);
                                                    qtyToReduce = (int) qtyOnStock;
                                                }
                                                long time = System.currentTimeMillis();
                                                StockTransaction stockTransaction = new StockTransaction(srpg.getID(), new Date(time), reasonCodeForDN.getID(), soldFromStockID, false,
                                                        new Timestamp(time), srl.getID(), -1L, -qtyToReduce);

                                                long stockTransID = pdStockTransaction.create(stockTransaction);
                                                pdStockTransaction.updateStockTransaction(stockTransID, -999L, srpg.getID(), pn.getNoteNumber(), 12);
                                                stockRoomService.createPackingNoteStockTrans(stockTransID, pnl, -qtyToReduce);
                                                // Stock value is reduced FIFO by the same quantity
                                                // that was taken from the location.
                                                stockRoomService.decreaseStockValueFifo(srpg, qtyToReduce, 6, null, null, pn.getNoteNumber());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // update from pass through truck stock which is on the route
                        if (stockRoom != null) {
                            // For lines on a pick list, stock is taken from the truck location,
                            // and the booking is recorded as a truck-stock issue.
                            StockReservationPerGrade srpg = stockRoomService.findStockReservationPerGrade(stockRoom.getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), -1, true);
                            if (recordPassiveTruckStock && truckLocation != null) {
                                if (srpg != null) {
                                    pdStockQuantity.decreaseQtyUniqueOrNotUnique(srpg.getID(), truckLocation.getID(), pnl.getDeliveredAmount(), false);
                                }
                            }
                            if (srpg != null) {
                                long stockTransID = -1L;
                                if (truckLocation != null && rcForPackingNote != null) {
                                    stockTransID = stockRoomService.createOrStoreStockTransaction(srpg.getID(), rcForPackingNote.getID(), -pnl.getDeliveredAmount(), false, circIssueTruckStockID, false, pn.getDeliveryDate(), ABSUtil.getTimestampForDateWithSystemTime(pn.getDeliveryDate()), truckLocation.getID(), -1, -1, "");
                                }
                                if (stockTransID > 0) {
                                    pdStockTransaction.updateStockTransaction(stockTransID, circIssueTruckStockID, srpg.getID(), pn.getNoteNumber(), 12);
                                    stockRoomService.createPackingNoteStockTrans(stockTransID, pnl, -pnl.getDeliveredAmount());
                                }
                            }

                        }
                    }
                }
            }

            // Delivery variations are only created for regular note origins, never for clean
            // returns.
            boolean createDV = (pn.getOrigin() != 11) && (pn.getOrigin() != 12)
                    && (pn.getOrigin() != 3)
                    && (pn.getOrigin() != 4)
                    && (pn.getOrigin() != 5)
                    && (pn.getOrigin() != 6)
                    && (pn.getOrigin() != 7)
                    && (pn.getOrigin() != 8)
                    && (pn.getOrigin() != 9)
                    && (pn.getOrigin() != 10)
                    && (pn.getOrigin() != 16)
                    && (pn.getOrigin() != 14)
                    && (!pn.isCleanReturn());
            if (!forCompanyLLG) {
                // Line origin 1 never creates variations. Line origin 2 from scans and counts
                // creates them only when either the shortage or the over-delivery setting is
                // non-zero.
                createDV = createDV && (pnl.getOrigin() != 1
                        && ((pnl.getOrigin() != 2) || !startedFromScansAndCounts || (sysSettingSCANSANDCOUNTSSHORTAGES + sysSettingSCANSANDCOUNTSOVERDEL != 0))
                );
            }
            Date currentDate = new Date(System.currentTimeMillis());
            // Sales permission is checked against today's product list, not the delivery date. A
            // sellable line records its whole delivery as sold and creates no variations.
            ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomerLoadInfo(currentDate, pn.getCustomer().getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID());
            if (plpc != null) {
                createDV = createDV && (plpc.getAllowSales() != 1);
                if (plpc.getAllowSales() == 1) {
                    pnl.setQtySold(pnl.getDeliveredAmount());
                    pdPackingNoteLine.storeInfo(pnl);
                }
            }
            // Operation 'Adjust the circulation inventory from the delivery history'
            // has no use if the location has a fixed delvery
            ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint();
            long id = pdProductListPerDistributionPoint.getPLPDPID(pn.getDistributionPoint().getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID());
            plpdp.setID(id);
            // The distribution point entry is only loaded with the fixed-delivery module. Without
            // it, getAdjustCircInventory is never consulted.
            if (hasFixedDeliveryAdjustCirc && plpdp.getID() > 0) {
                pdProductListPerDistributionPoint.loadInfo(plpdp);
            }
            // END operation

            ProductGroup pg = pdProductGroup.getProductGroupForProduct(pnl.getProduct().getID());
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("packingnote_id", 1, Long.valueOf(pn.getID()), 9);
            sc.addCondition("product", 1, Long.valueOf(pnl.getProduct().getID()), 9);
            sc.addCondition("finishingMethod", 1, Long.valueOf(pnl.getFinishingMethod().getID()), 9);
            sc.addCondition("sizeDefinition", 1, Long.valueOf(pnl.getSizeDefinition().getID()), 9);
            sc.addCondition("distributionpoint_id", 1, Long.valueOf(pn.getDistributionPoint().getID()), 9);
            sc.addCondition("amount", 2, Integer.valueOf(0), 9);

            ArrayList deliveryVariations = pdDeliveryVariations.getCollection(sc, false, false, false);
            // The comparator's order matters. The loop below treats only the leading negative
            // variations as outstanding loans and stops at the first positive one.
            Collections.sort(deliveryVariations, new PackingNoteGenerator.MyProcessDeliveryVariationsComparator(hasRelatedLoanBilling));
            int M_outstandingLoans = 0;
            Iterator itdv = deliveryVariations.iterator();
            DeliveryVariations delVarForRQA;
            boolean isFixedDelivery = hasFixedDeliveryAdjustCirc && plpdp.getID() > 0 && plpdp.getAdjustCircInventory() == 1;
            while (itdv.hasNext()) {
                delVarForRQA = (DeliveryVariations) itdv.next();
                if (delVarForRQA.getAmount() > 0) {
                    break;
                }
                // Negative amounts become positive loan totals. For example, -2 and -1 give 3
                // outstanding loans. These variations are removed from the list so the next loop
                // sees only the rest.
                M_outstandingLoans += -(delVarForRQA.getAmount());
                itdv.remove();
            }
            // M_quantity is the delivered quantity still unassigned. Each variation below consumes
            // part of it.
            int M_quantity = pnl.getDeliveredAmount();
            int qtyDVShortage = 0;
            itdv = deliveryVariations.iterator();
            while (itdv.hasNext()) {
                delVarForRQA = (DeliveryVariations) itdv.next();
                // With settlement active, rent-quantity variations and most related-loan
                // variations are left to settlement.
                if (settlementActive && (delVarForRQA.isUpdateRentQty() || (hasRelatedLoanBilling && delVarForRQA.getOrigin() == 3 && (delVarForRQA.getReasonCode() == null || delVarForRQA.getReasonCode().getInventoryTrigger() != 11)))) {
                    continue;
                }

                if (M_quantity > 0) {
                    if (delVarForRQA.isUpdateRentQty()) {
                        rqaDateCheck = delVarForRQA.getChargeStartDate() != null ? ABSUtil.getMinDateAcceptNull(rqaDateCheck, delVarForRQA.getChargeStartDate()) : rqaDateCheck;
                        RentalQuantityAdjustment rqa = new RentalQuantityAdjustment();
                        rqa.setProductListPerDistributionPoint(plpdp);
                        rqa.setDbFlag('I');
                        rqa.setAdjustmentDate(delVarForRQA.getChargeStartDate() == null ? pn.getDeliveryDate() : delVarForRQA.getChargeStartDate());
                        rqa.setRemark(delVarForRQA.getProductConversionCPL() == null ? delVarForRQA.getReference() : delVarForRQA.getProductConversionCPL().getRemark());
                        rqa.setReasonCode(delVarForRQA.getAdjustmentReason());
                        rqa.setDeliveryVariation(delVarForRQA);
                        rqa.setOrigin(delVarForRQA.getEndDate() == null ? 0 : 2);
                        rqa.setSampleItem(delVarForRQA.getAdjustmentReason() == null ? false : delVarForRQA.getAdjustmentReason().isSampleIssue());

                        // The adjustment never exceeds what is left of the delivery. For example,
                        // variation 10 with 6 remaining gives 6. A zero or negative result creates
                        // nothing.
                        rqa.setQuantity(Math.min(M_quantity, delVarForRQA.getAmount()));
                        if (rqa.getQuantity() > 0) {
                            try {
                                pdRentalQuantityAdjustment.create(rqa);
                            } catch (Exception e) {
                                // On a duplicate key the existing adjustment for the same entry,
                                // date, reason and variation is increased instead. Other errors
                                // propagate and abort the note.
                                if (e instanceof UniqueConstrainedException || (e instanceof SQLException && (((SQLException) e).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX || ((SQLException) e).getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED))) {
                                    // already created try to update
                                    SelectionCriteria sc2 = new SelectionCriteria();
                                    sc2.addCondition("productListPerDistributionPoint", 1, Long.valueOf(rqa.getProductListPerDistributionPoint().getID()), 9);
                                    sc2.addCondition("adjustmentDate", 1, rqa.getAdjustmentDate(), 9);
                                    if (rqa.getReasonCode() != null) {
                                        sc2.addCondition("reasonCode", 1, Long.valueOf(rqa.getReasonCode().getID()), 9);
                                    }
                                    if (rqa.getDeliveryVariation() != null) {
                                        sc2.addCondition("deliveryVariations", 1, Long.valueOf(rqa.getDeliveryVariation().getID()), 9);
                                    }
                                    ArrayList al = pdRentalQuantityAdjustment.getCollection(sc2);
                                    if (al != null && al.size() > 0) {
                                        RentalQuantityAdjustment r = null;
                                        r = (RentalQuantityAdjustment) al.get(0);
                                        pdRentalQuantityAdjustment.load(r);
                                        r.setDbFlag('U');
                                        r.setQuantity(r.getQuantity() + rqa.getQuantity());
                                        r.setRemark(rqa.getRemark());
                                        r.setOrigin(rqa.getOrigin());
                                        r.setSampleItem(rqa.isSampleItem());
                                        pdRentalQuantityAdjustment.store(r);
                                    }
                                } else {
                                    throw e;
                                }
                            }
                        }
                        if (rentBusinessUnitSystemSetting != 0) {
                            pdDeliveryVariations.updateRentBusinessUnitFromPLPC(plpc, pn.getProcessBU().getID());
                        }

                    }
                    if (createDV && (pn.getOrigin() != 2 || (delVarForRQA.getAdjustmentReason() != null && delVarForRQA.getAdjustmentReason().getInventoryTrigger() == 3))) {
                        if (delVarForRQA.isUpdateRentQty() && delVarForRQA.getEndDate() != null) {
                            // A rent variation with an end date gets a negative counterpart on
                            // that end date, sized like the adjustment above.
                            DeliveryVariations dv2 = (DeliveryVariations) delVarForRQA.makeCopy();
                            dv2.setDeliveryDate(delVarForRQA.getEndDate());
                            dv2.setOrigin(5);
                            dv2.setAmount(-Math.min(M_quantity, delVarForRQA.getAmount()));
                            dv2.setCauseNote(pn);
                            dv2.setProcessed(false);
                            if (CustomerCode.SMG.getCode().equalsIgnoreCase(AppServer.getInstance().getDatabaseCode())) {
                                dv2.setReference(String.valueOf(delVarForRQA.getID()));
                            }
                            dv2.setPackingNote(null);
                            dv2.setEndDate(null);
                            if (workstationPlantDepartmentId > 0 && startedFromScansAndCounts) {
                                dv2.setPlantDepartment(new PlantDepartment(workstationPlantDepartmentId));
                            } else {
                                dv2.setPlantDepartment(pn.getPlantDepartment());
                            }
                            dv2.setID(0L);
                            try {
                                pdDeliveryVariations.create(dv2);
                            } catch (Exception e) {
                                // On a duplicate the amount is added to the existing variation. It
                                // is rethrown only if that variation cannot be found.
                                if (e instanceof UniqueConstrainedException || (e instanceof SQLException && (((SQLException) e).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX || ((SQLException) e).getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED))) {
                                    DeliveryVariations delVar = pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(dv2.getDistributionPoint().getID(), dv2.getProduct().getID(), dv2.getSizeDefinition().getID(), dv2.getFinishingMethod().getID(), -1, false, dv2.getDeliveryDate(), dv2.getOrigin(), dv2.getCauseNote().getID(), true, dv2.getSoilCountSubType(), dv2.getReference(), dv2.getWebOrderLine() == null ? -1 : dv2.getWebOrderLine().getID(), -1, dv2.getReasonCode() != null ? dv2.getReasonCode().getID() : -1, dv2.getAdjustmentReason() != null ? dv2.getAdjustmentReason().getID() : -1);
                                    if (delVar == null) {
                                        throw e;
                                    } else {
                                        delVar.setAmount(delVar.getAmount() + dv2.getAmount());
                                        pdDeliveryVariations.storeInfo(delVar);
                                    }
                                } else {
                                    throw e;
                                }
                            }
                        }
                        if (!isFixedDelivery && delVarForRQA.getOrigin() != 7) {
                            if (ds.isCorrectShortages() && !pn.isCleanroomBatch() && !pg.isCorrectionShortages() &&
                                    ((!startedFromScansAndCounts || (startedFromScansAndCounts && (sysSettingSCANSANDCOUNTSSHORTAGES == 1))))) {
                                if (!delVarForRQA.isUpdateRentQty() && (!hasRelatedLoanBilling || (delVarForRQA.getOrigin() != 3) || (delVarForRQA.getReasonCode() != null && delVarForRQA.getReasonCode().getInventoryTrigger() == 11))) {
                                    // For example, variation 10, remaining 6 and loans 2: a
                                    // shortage variation is created for the covered 8, and 2 is
                                    // added to the shortage total.
                                    if (delVarForRQA.getAmount() > M_quantity + M_outstandingLoans) {
                                        createDVForShortage(proxyPL, delVarForRQA, M_quantity + M_outstandingLoans, pn, workstationPlantDepartmentId);
                                        qtyDVShortage += delVarForRQA.getAmount() - (M_quantity + M_outstandingLoans);
                                    }
                                } else {
                                    if (delVarForRQA.getAmount() > M_quantity + (!hasRelatedLoanBilling && dv.getEndDate() == null ? M_outstandingLoans : 0)) {
                                        createDVForShortage(proxyPL, delVarForRQA, M_quantity + (!hasRelatedLoanBilling && dv.getEndDate() == null ? M_outstandingLoans : 0), pn, workstationPlantDepartmentId);
                                        qtyDVShortage += delVarForRQA.getAmount() - M_quantity - (!hasRelatedLoanBilling && dv.getEndDate() == null ? M_outstandingLoans : 0);
                                    }
                                }
                            }

                            if (!delVarForRQA.isUpdateRentQty() && (!hasRelatedLoanBilling || (delVarForRQA.getOrigin() != 3) || (delVarForRQA.getReasonCode() != null && delVarForRQA.getReasonCode().getInventoryTrigger() == 11))) {
                                // For example, variation 5, remaining 6 and loans 2: this consumes
                                // 3 of the delivery and then 2 of the loans, leaving 3 and 0.
                                M_quantity -= Math.min(M_quantity, Math.max(delVarForRQA.getAmount() - M_outstandingLoans, 0));
                                M_outstandingLoans -= Math.min(M_outstandingLoans, delVarForRQA.getAmount());
                            } else {
                                if (hasRelatedLoanBilling || dv.getEndDate() != null) {
                                    M_quantity -= Math.min(M_quantity, delVarForRQA.getAmount());
                                } else {
                                    M_quantity -= Math.min(M_quantity, Math.max(delVarForRQA.getAmount() - M_outstandingLoans, 0));
                                    M_outstandingLoans -= Math.min(M_outstandingLoans, delVarForRQA.getAmount());
                                }
                            }

                        }

                    }
                } else {
                    // Reached when the delivery is already used up, so the variation is short by
                    // all but the outstanding loans.
                    if (createDV) {
                        if (ds.isCorrectShortages() && !pn.isCleanroomBatch() && !pg.isCorrectionShortages() &&
                                ((!startedFromScansAndCounts || (startedFromScansAndCounts && (sysSettingSCANSANDCOUNTSSHORTAGES == 1)))) && !isFixedDelivery && delVarForRQA.getOrigin() != 7) {
                            if (!delVarForRQA.isUpdateRentQty() && (!hasRelatedLoanBilling || (delVarForRQA.getOrigin() != 3) || (delVarForRQA.getReasonCode() != null && delVarForRQA.getReasonCode().getInventoryTrigger() == 11))) {
                                if (delVarForRQA.getAmount() > M_outstandingLoans) {
                                    createDVForShortage(proxyPL, delVarForRQA, M_outstandingLoans, pn, workstationPlantDepartmentId);
                                    qtyDVShortage += delVarForRQA.getAmount() - M_outstandingLoans;
                                }
                            } else {
                                createDVForShortage(proxyPL, delVarForRQA, (!hasRelatedLoanBilling && dv.getEndDate() == null ? M_outstandingLoans : 0), pn, workstationPlantDepartmentId);
                                qtyDVShortage += delVarForRQA.getAmount() - (!hasRelatedLoanBilling && dv.getEndDate() == null ? M_outstandingLoans : 0);
                            }
                            if (hasRelatedLoanBilling || dv.getEndDate() != null) {
                                M_quantity -= Math.max(M_quantity, delVarForRQA.getAmount());
                            } else {
                                M_quantity -= Math.max(M_quantity, Math.max(delVarForRQA.getAmount() - M_outstandingLoans, 0));
                                M_outstandingLoans -= Math.min(M_outstandingLoans, delVarForRQA.getAmount());
                            }
                        }
                    }
                }
            }
            // in delivery
            if (createDV && (startedFromScansAndCounts || (pnl.getOrigin() != 2))) {
                // The accumulated shortage from the variations is passed on, so
                // distributeShortages can take into account what was already booked.
                if (pnl.getToBeDeliveredAmount() > pnl.getDeliveredAmount() && ds.isCorrectShortages() && !pn.isCleanroomBatch() && !pg.isCorrectionShortages() &&
                        ((!startedFromScansAndCounts || (startedFromScansAndCounts && (sysSettingSCANSANDCOUNTSSHORTAGES == 1))))) {
                    dv.setProduct(pnl.getProduct());
                    dv.setSizeDefinition(pnl.getSizeDefinition());
                    dv.setFinishingMethod(pnl.getFinishingMethod());
                    dv.setID(0);
                    dv.setAdjustmentReason(null);
                    if (workstationPlantDepartmentId > 0 && startedFromScansAndCounts && sysSettingSCANSANDCOUNTSSHORTAGES != 0) {
                        dv.setPlantDepartment(new PlantDepartment(workstationPlantDepartmentId));
                    } else {
                        dv.setPlantDepartment(pn.getPlantDepartment());
                    }
                    distributeShortages(proxyPL, pnl, dv, qtyDVShortage);
                } else if (pnl.getDeliveredAmount() > pnl.getToBeDeliveredAmount() && M_quantity > 0 && ds.isCorrectOverDeliveries() && !pn.isCleanroomBatch() && !pg.isCorrectionOverDeliveries() && ((!startedFromScansAndCounts || (startedFromScansAndCounts && (sysSettingSCANSANDCOUNTSOVERDEL == 1))))) {
                    dv.setProduct(pnl.getProduct());
                    dv.setSizeDefinition(pnl.getSizeDefinition());
                    dv.setFinishingMethod(pnl.getFinishingMethod());
                    dv.setPackingNote(null);
                    dv.setDeliveryDate(ABSUtil.getDatePlusDays(pn.getDeliveryDate(), 1));
                    dv.setOrigin(5);
                    dv.setSoilCountSubType(0);
                    // An over-delivery becomes a negative correction for the next day. For
                    // example, 12 delivered of 10 gives -2.
                    dv.setAmount(-1 * (pnl.getDeliveredAmount() - pnl.getToBeDeliveredAmount()));
                    dv.setCauseNote(pn);
                    dv.setProcessed(false);
                    dv.setFixedAmount(false);
                    dv.setReference(null);
                    if (workstationPlantDepartmentId > 0 && startedFromScansAndCounts) {
                        dv.setPlantDepartment(new PlantDepartment(workstationPlantDepartmentId));
                    } else {
                        dv.setPlantDepartment(pn.getPlantDepartment());
                    }
                    try {
                        pdDeliveryVariations.create(dv, false);
                    } catch (Exception e) {
                        // Concurrent bin processing can create the same variation. The amount is
                        // appended rather than failing the note.
                        if (e instanceof UniqueConstrainedException || (e instanceof SQLException && (((SQLException) e).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX || ((SQLException) e).getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED))) {
                            //in bin processing, it is possible that multiple processes occurring at the same time for the same PLPDP item. In this case,
                            //you can get an "uniqueconstrained". In that case, instead of an overwrite, we do an append to the deliveryvariations in the database
                            DeliveryVariations delVar = pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(dv.getDistributionPoint().getID(), dv.getProduct().getID(), dv.getSizeDefinition().getID(), dv.getFinishingMethod().getID(), -1, false, dv.getDeliveryDate(), dv.getOrigin(), dv.getCauseNote().getID(), dv.isUpdateRentQty(), dv.getSoilCountSubType(), dv.getReference(), dv.getWebOrderLine() == null ? -1 : dv.getWebOrderLine().getID(), -1, dv.getReasonCode() != null ? dv.getReasonCode().getID() : -1, dv.getAdjustmentReason() != null ? dv.getAdjustmentReason().getID() : -1);
                            if (delVar != null) {
                                delVar.setAmount(delVar.getAmount() + dv.getAmount());
                                pdDeliveryVariations.storeInfo(delVar);
                            } else {
                                ExceptionHandlerServer.handle(e);
                            }
                        } else {
                            ExceptionHandlerServer.handle(e);
                        }
                    }
                }
            }
            // Adjusting the circulation inventory gradually from the delivery history.
            deliveryService.checkForNegativeCircInventory(rqaDateCheck, isAllowDNLinesWithoutRQA, pnl, plpc, plpdp.getID());

            // Origin 3 updates on-site inventory only when the caller asks for it and the setting
            // is on. Other origins only need the setting.
            boolean updateOnSiteInventroy = (pn.getOrigin() == 3) ? (onSiteInventory && recordOnSiteInventory) : recordOnSiteInventory;
            // -- Update site inventory for pack contents
            if (pn.getOrigin() != 11 && pn.getOrigin() != 12 && updateOnSiteInventroy) {
                if (pnl.getDeliveredAmount() != 0) {
                    pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(pn.getDeliveryDate(), pn.getCustomer().getID(), pn.getDistributionPoint().getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), correctionTicket ? 3 : 2, String.valueOf(pn.getNoteNumber()), pnl.getDeliveredAmount(), true, null, true);
                    // now loop over all pack contents
                    ArrayList pnlc = pdPackContents.getAggregateContent(pnl.getProduct().getID(), pn.getDeliveryDate());
                    if (pnlc != null && pnlc.size() > 0) {
                        Iterator itc = pnlc.iterator();
                        PackContents pc;
                        while (itc.hasNext()) {
                            pc = (PackContents) itc.next();
                            // Each pack component is booked at the delivered packs times its
                            // amount. For example, 4 packs with 5 pieces each gives 20.
                            pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(pn.getDeliveryDate(), pn.getCustomer().getID(), pn.getDistributionPoint().getID(), pc.getProduct().getID(), pc.getSizeDefinition().getID(), pc.getFinishingMethod().getID(), correctionTicket ? 3 : 2, String.valueOf(pn.getNoteNumber()), pnl.getDeliveredAmount() * pc.getAmount());
                        }
                    }
                }
            }
        }
        if (!isSalesOrder && deliveryVariationsFromOSB != null && deliveryVariationsFromOSB.size() > 0) {
            for (int i = 0; i < deliveryVariationsFromOSB.size(); i++) {
                DeliveryVariations dv1 = (DeliveryVariations) deliveryVariationsFromOSB.get(i);
                if (proxyPL != null) {
                    proxyPL.setMessage(" Create Delivery from OutscanSortBatch:  ");
                    proxyPL.setMessage(res.getString("amount: ") + " " + dv1.getAmount());
                }
                try {
                    if (dv1.getAmount() != 0) {
                        pdDeliveryVariations.create(dv1);
                    }
                } catch (UniqueConstrainedException uce) {
                    if (proxyPL != null) {
                        proxyPL.setMessage(" Same dv was already created  " + dv1.getAmount() + " " + (dv1.getAdjustmentReason() == null ? "" : dv1.getAdjustmentReason().getCode()));
                    }
                }
            }
        }
        Iterator it2;
        if (!isSalesOrder && pn.getAllPNContainers() != null) {
            it2 = pn.getAllPNContainers().iterator();
            while (it2.hasNext()) {
                PackingNoteContainer pnc = (PackingNoteContainer) it2.next();
                if (pnc.getGrossWeight() != 0 && pnc.getWeighingCategory() != null) {
                    // opslag van soil gewichten naar GSB
                    double soilPercentage = -1;
                    SelectionCriteria sc = new SelectionCriteria();
                    sc.addCondition("customer_id", 1, Long.valueOf(pn.getCustomer().getID()), 9);
                    sc.addCondition("weighingcategory_id", 1, Long.valueOf(pnc.getWeighingCategory().getID()), 9);
                    ArrayList wcpc = pdWeighingCategoryPerCustomer.getCollection(sc);
                    // Only the first matching per-customer category supplies the soil percentage.
                    // Without one, no soil portion is added.
                    if (wcpc != null && wcpc.size() > 0) {
                        Iterator itw = wcpc.iterator();
                        if (itw.hasNext()) {
                            WeighingCategoryPerCustomer wc = (WeighingCategoryPerCustomer) itw.next();
                            soilPercentage = wc.getSoilPercentage();
                        }
                    }
                    double val = 0.0;
                    if (soilPercentage > 0) {
                        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.getDefault());
                        // For example, gross 50, tare 10 and 5 % soil give 2.0. The result is
                        // rounded by formatting and parsing with the default locale, to the weight
                        // decimals or else to 1 decimal.
                        val = (pnc.getGrossWeight() - pnc.getTareWeight()) * soilPercentage / 100.0;
                        if (pnc.getWeightDecimals() > 0) {
                            formatter.setMaximumFractionDigits(pnc.getWeightDecimals());
                        } else {
                            formatter.setMaximumFractionDigits(1);
                        }
                        try {
                            val = formatter.parse(formatter.format(val)).doubleValue();
                        } catch (ParseException e) {
                            ExceptionHandlerServer.handle(e);
                        }
                    }
                    // When weights go to DOS, the category code is only validated and no weighing
                    // history is written.
                    if (!binNote && writeWeightToDOS) {
                        int weighingCategoryNr = 0;
                        try {
                            weighingCategoryNr = Integer.parseInt(pnc.getWeighingCategory().getLegacyWeighingCategoryCode());
                        } catch (Exception e) {
                            throw new ServerArchipelException(res.getString("Weighing_category") + " " + pnc.getWeighingCategory().getCode() + "!", e.getMessage());
                        }

                    } else {
                        // store this
                        long idCust = pn.getCustomer().getID();
                        long idDept = pn.getDepartment().getID();
                        long idDP = pn.getDistributionPoint().getID();
                        long idWC = pnc.getWeighingCategory().getID();
                        wh = (WeighingHistory) pdWeighingHistory.getUnique(idCust, idDept, idDP, idWC, pn.getDeliveryDate(), pn.getProcessBU().getID());
                        if (wh == null) {
                            wh = new WeighingHistory();
                            wh.setCustomerLink(new CustomerLink(idCust));
                            wh.setDepartmentLink(new DepartmentLink(idDept));
                            wh.setDistributionPointLink(new DistributionPointLink(idDP));
                            wh.setWeighingCategoryLink(new WeighingCategoryLink(idWC));
                            wh.setWeighingDate(pn.getDeliveryDate());
                            wh.setDayNumber(dayNumber);
                            wh.setWeek(weekNumber);
                            wh.setYear(yearNumber);

                            // Origin 8 notes record soil weight. All others record clean weight,
                            // so both kinds add up on the same history row.
                            if (pn.getOrigin() == 8) {
                                wh.setSoilWeight(pnc.getGrossWeight() - pnc.getTareWeight());
                                wh.setCleanWeight(0.0);
                            } else {
                                wh.setSoilWeight(0.0);
                                wh.setCleanWeight(pnc.getGrossWeight() - pnc.getTareWeight());
                            }
                            wh.setProcessBusinessUnit(pn.getProcessBU());
                            wh.setInvoiceBusinessUnit(pn.getInvoiceBU());

                            pdWeighingHistory.create(wh);
                        } else {
                            if (pn.getOrigin() == 8) {
                                wh.setSoilWeight(wh.getSoilWeight() + pnc.getGrossWeight() - pnc.getTareWeight());
                            } else {
                                wh.setCleanWeight(wh.getCleanWeight() + pnc.getGrossWeight() - pnc.getTareWeight());
                            }
                            pdWeighingHistory.store(wh);
                        }
                    }
                    // The soil portion is added to the gross weight only after the net weight has
                    // gone into history. The history therefore stays without the soil portion.
                    if (pn.getOrigin() != 8) {
                        pnc.setGrossWeight(pnc.getGrossWeight() + val);
                        pnc.setSoilPortion(val);
                        pnc.setDbFlag('U');
                    }
                }
            }
        }

        if (!isSalesOrder && !binNote && writeDelToDOS) {
            session.getCurrentBusinessUnit().getPackNoteNumberPrefix();
        }

        pdRouteControl.updateStatusOfRouteControlAfterProcessingNote(pn);
        if (!isSalesOrder) {
            pdUniqueItemFlag.updateUniqueItemFlagReplacementOnDeliveryNoteProcessing(pn.getID(), pn.getDeliveryDate());
            int noOfGarmentsInLocker = pdDeliveryScan.getNoOfGarmentsInLocker(pn.getID());
            pn.setNoOfGarmentsInLocker(noOfGarmentsInLocker);
            int noOfLockers = pdDeliveryScan.getNoOfLockers(pn.getID());
            pn.setNoOfLockers(noOfLockers);
        }
        // Status 30 marks the note as processed. This is the same status code the delivery history
        // check above looks for.
        Status status = new Status(AppServer.getInstance().getStatusID("PN", "30", session.getLocale()));
        pn.setStatus(status);
        if (isSalesOrder || pn.getDistributionPoint().getDepartment().getCustomer().getConsignmentNoteLevel() > 0) {
            pn.setConsignmentNoteID(-999L);
        }
        // This runs after the -999 assignment, so a correction note with a correction target
        // always ends at -1.
        if (pn.isCorrectConsignmentNote() && pn.getCorrectionForNoteID() > 0) {
            pn.setConsignmentNoteID(-1L);
        }
        // Empty strings replace nulls before the note is stored.
        if (pn.getRemark() == null) {
            pn.setRemark("");
        }
        if (pn.getDistributionPoint().getRemarkOnPackingNote() == null) {
            pn.getDistributionPoint().setRemarkOnPackingNote("");
        }
        if (!isSalesOrder) {
            if (pn.getCustomer().isReturnedToStockItems() || settingOutOfCircHistOpn == 1) {
                pdPackingNote.updateOutOfCirculationHistoryForPackingNote(pn, pn.getCustomer().getScansOnDeliveryNote());
            }

            if (hasSortingSupport) {
                pdPackingNote.updateSortBatchesForPN(pn.getID());
            }

            pn.setEmailMayBeSent(delToEmail);
        }

        if (hasBagTags()) {
            pdBagTag.updateBagTagOnDeliveryNoteProcessing(pn);
        }
        Customer customer = pn.getDistributionPoint().getDepartment().getCustomer();
        if (pdCustomerGarmentDispenser.existsCGDForCustomer(customer.getID(), -1)) {
            GarmentDispenser gd = pdGarmentDispenser.getGarmentDispenserForDeliveryPoint(customer.getID(), pn.getDistributionPoint().getDeliveryPoint().getID());
            if (gd != null) {
                int interfaceType = pdCustomerGarmentDispenser.getCGDInterfaceType(customer.getID());
                boolean isGeneralPool = pdCustomerGarmentDispenser.isGeneralPoolCustomerGarmentDispenser(customer.getID());
                pdGDTransaction.createGDTransactionSendToGD(pn, gd, interfaceType, isGeneralPool);
            }
        }
        pdUniqueItem.updateUniquePoolItemsDeliveryDate(pn.getNoteNumber(), pn.getDeliveryDate());

        long dnrID = pdDeliveryNoteRemark.getActiveDeliveryNoteRemarkForPlantAndDeliveryDate(plant.getID(), pn.getDeliveryDate());
        if (dnrID > 0) {
            pn.setDeliveryNoteRemark(new DeliveryNoteRemark(dnrID));
        }
        if (hasORSDeposit()) {
            pdUniqueORPack.updateForPackingNote(pn.getID());
        }
        // The note is stored before the workstation's in-process flag is cleared, so the note is
        // not released before it is saved.
        pdPackingNote.store(pn);
        pdPackingNote.updateInProcessAtWorkstation(pn.getID(), session.getWorkstationID(), false);

        boolean pnForOveruse = pn.getOrigin() != 11 && pn.getOrigin() != 12 && pn.getOrigin() != 13;
        // Overuse history is only created for non-sales notes, when free-of-charge counting per
        // date is on and FREEOFCHARGECPL is 2.
        if (freeOfChargeInCplPerDate && freeOfChargeCpl == 2 && pnForOveruse) {
                createOveruseHistoryAndEmailDocument(proxyPL, pn);
        }

        return pn;
    }

}
