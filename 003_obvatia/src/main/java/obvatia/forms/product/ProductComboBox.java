/*
 * A Swing combo box of products, backed by a POCodeMLDescriptionTableModel, whose many refresh
 * methods each fetch a product list from a server-side manager through ProxyAppServer and replace
 * the model's rows with it. Several refreshes remember the business unit, customer, invoice unit,
 * product group or location they last loaded, and when the combo is optimised they return early if
 * called again with the same keys. A fetch that fails is passed to ExceptionHandler, and the list
 * is then either emptied or given a null data array. Static factories build variants that override
 * shouldAppearHightlighted to flag inactive, undefined or unavailable products.
 */
package obvatia.forms.product;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.BundleProduct;
import obvatia.bl.product.Product;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public class ProductComboBox extends JABSComboBox {
    /**
     * The same model instance given to the superclass; every refresh reads and replaces its rows
     * through this reference.
     */
    private POCodeMLDescriptionTableModel model;
    /**
     * Keys of the last customer-based load, starting at -1 so that the first call never matches
     * them. They are written before the fetch runs, so they hold the new keys even when that fetch
     * fails.
     */
    private long businessUnitID = -1;
    private long customerID = -1;
    /**
     * Compared only by the refresh overload that takes an invoice business unit, delivery date and
     * clean count flag.
     */
    private long invoiceBusinessUnitID = -1;
    /**
     * Key for refresh(long productGroupID). Unlike the other keys, it is checked whether or not
     * the combo is optimised.
     */
    private long productGroupID = -1;
    /**
     * Key for refreshForStockRoomLocation, tracked apart from the customer keys.
     */
    private long prevLocationID = -1;
    private long contractID = -1;
    /**
     * Product list per customer used by the unavailable-highlighting variant. The constructor sets
     * it to null, so that variant highlights every product until setParentPlpc is called.
     */
    private ProductListPerCustomer parentPlpc;

    /**
     * Refresh kind passed to isOptimisedRefreshFor and setLastRefresh by the overloads that key on
     * business unit and customer alone.
     */
    public static final int REFRESH_BU_CUST = 1;

    /**
     * Package-private: callers outside the package go through the static factories.
     */
    ProductComboBox(POCodeMLDescriptionTableModel model) {
        super(model);
        int productCodeLength = 0;
        try {
            // The PRODUCTCODELENGTH setting is read once per combo. If the read throws, the code
            // length passed on for auto-fill stays 0.
            productCodeLength = ProxyAppServer.getInstance().getIntegerSettingValue("PRODUCTCODELENGTH");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        super.setCodeLenghtForAutoFill(productCodeLength);
        this.model = model;
        // Starts with no parent list per customer. This matters for the unavailable-highlighting
        // variant, which treats a null parent as unavailable.
        this.setParentPlpc(null);
    }

    public static ProductComboBox createComboBox() {
        return createComboBox(false);
    }

    /**
     * With true, the returned anonymous subclass highlights each Product whose isActive() is
     * false. Non-Product entries and null are never highlighted. With false, a plain combo is
     * returned.
     */
    public static ProductComboBox createComboBox(boolean displayInactiveHighlighted) {
        POCodeMLDescriptionTableModel myModel = new POCodeMLDescriptionTableModel(true);
        if (displayInactiveHighlighted) {
            return new ProductComboBox(myModel) {
                protected boolean shouldAppearHightlighted(Object obj) {
                    if (obj != null && obj instanceof Product) {
                        if (!((Product) obj).isActive()) {
                            return true;
                        }
                        return false;
                    }
                    return false;
                }
            };
        } else {
            return new ProductComboBox(myModel);
        }
    }

    /**
     * Despite the "Inactive" in the name, the override highlights products whose
     * isProductDefined() is false, not those that are inactive. Highlighting of unavailable
     * objects is then switched on with the same arguments as the unavailable variant.
     */
    public static ProductComboBox createComboBoxWithHightlightInactive() {
        POCodeMLDescriptionTableModel myModel = new POCodeMLDescriptionTableModel(true);
        ProductComboBox combo = new ProductComboBox(myModel) {
            protected boolean shouldAppearHightlighted(Object obj) {
                if (obj != null && obj instanceof Product) {
                    if (!((Product) obj).isProductDefined()) {
                        return true;
                    }
                    return false;
                }
                return false;
            }
        };
        combo.setHighlightUnavailableObject(true, false);
        return combo;
    }

    public static ProductComboBox createComboBoxWithHightlightUnavailable() {
        POCodeMLDescriptionTableModel myModel = new POCodeMLDescriptionTableModel(true);
        ProductComboBox combo = new ProductComboBox(myModel) {
            protected boolean shouldAppearHightlighted(Object obj) {
                if (obj != null && obj instanceof Product) {
                    // A product is highlighted if it is inactive, if no parent list is set, or if
                    // the parent list is not active at the moment of painting, since a fresh Date
                    // is built from the current time on each check. An active product under an
                    // active parent is the only Product left plain.
                    if (!((Product) obj).isActive() || getParentPlpc() == null ||
                            !getParentPlpc().isActive(new Date(System.currentTimeMillis()))) {
                        return true;
                    }
                    return false;
                }
                return false;
            }
        };
        combo.setHighlightUnavailableObject(true, false);
        return combo;
    }

	/** Makes sure the product is in the list, so it can be selected even where the last load left it out. */
	public void refresh(Product product) {
		// The lookup is by product ID, so a different Product object with an ID already in the
		// list is not added again.
		if (product != null && model.getIndexOf(product.getID()) < 0) {
			try {
				model.addObject(product);
			} catch (Exception ex) {
				obvatia.util.ExceptionHandler.handle(ex);
			}
		}
	}

    /**
     * Delegates to the full overload with all=false.
     */
    public void refresh(long businessUnitID, long customerID) {
        refresh(businessUnitID, customerID, false);
    }

    public void setDataArray(ArrayList dataArray){
        model.setDataArray(dataArray);
    }

    /**
     * Loads with no invoice-unit, clean-count or internal-processing filtering and a null delivery
     * date.
     */
    public void refreshForActiveProducts(long customerID, ArrayList allowedMerchandizeTypes) {
        refreshForActiveProducts(customerID, allowedMerchandizeTypes, false, false, false, null);
    }

    public void refreshForActiveProducts(long customerID, ArrayList allowedMerchandizeTypes
            , boolean filterInternalProcessingCurrentBU, boolean checkInvoiceBU
            , boolean checkCleanCount
            , Date deliveryDate) {
        try {
            // The delivery date is converted to a long before the call. -1 is passed in the
            // business-unit position, and both TRUE flags are fixed.
            long deliveryDateL = ABSUtil.fromDateToLong(deliveryDate);
            ArrayList a = ProxyAppServer.getInstance().getProductMgr().getAllProductsPerCustomerInvBU(-1, customerID, Boolean.TRUE, allowedMerchandizeTypes, null, Boolean.TRUE
                    , filterInternalProcessingCurrentBU, checkInvoiceBU
                    , checkCleanCount, deliveryDateL);
            model.setDataArray(a);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }


    /**
     * The chain ends in the five-argument overload with checkInvoiceBU=false and, from here, a
     * null merchandise-type filter.
     */
    public void refresh(long businessUnitID, long customerID, boolean all) {
        refresh(businessUnitID, customerID, all, null);
    }

    public void refreshAllPLPCIncludingInactive(long businessUnitID, long customerID, Boolean all) {
        refreshAllPLPCIncludingInactive(businessUnitID, customerID, all, null, null, null);
    }

    /**
     * This overload never returns early. It always reloads and passes the Boolean all straight
     * through, null included, without negating it. The manager receives customerID before
     * businessUnitID here, which is the reverse of the five-argument refresh.
     */
    public void refreshAllPLPCIncludingInactive(long businessUnitID, long customerID, Boolean all
            , ArrayList allowedTypesOfMerchandise, ArrayList allowedBillingMethods, String uniquePoolProducts) {

        this.businessUnitID = businessUnitID;
        this.customerID = customerID;

        try {
            model.setDataArray(ProxyAppServer.getInstance().getProductMgr().getAllProductsPerCustomer(customerID, businessUnitID, all, allowedTypesOfMerchandise, allowedBillingMethods, uniquePoolProducts));
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }

    /**
     * Defaults onlySER to false.
     */
    public void refreshAllProductListPerDistributionPoint(long customerID, long distributionPointID, long departmentID, Date deliveryDate) {
        refreshAllProductListPerDistributionPoint(customerID, distributionPointID, departmentID, deliveryDate, false);
    }

    /**
     * Only customerID is stored as a key. The distribution point, department and date are not
     * remembered, and no early return is made.
     */
    public void refreshAllProductListPerDistributionPoint(long customerID, long distributionPointID, long departmentID,
                                                          Date deliveryDate, boolean onlySER) {
        this.customerID = customerID;
        try {
            model.setDataArray(ProxyAppServer.getInstance().getProductMgr().getAllProductsPerDistributionPoint(customerID, distributionPointID, departmentID, ABSUtil.fromDateToLong(deliveryDate), onlySER));
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }

    /**
     * Same as the overload above, with the isORPack flag passed on to the manager.
     */
    public void refreshAllProductListPerDistributionPoint(long customerID, long distributionPointID, long departmentID,
                                                          Date deliveryDate, boolean onlySER, boolean isORPack) {
        this.customerID = customerID;
        try {
            model.setDataArray(ProxyAppServer.getInstance().getProductMgr().getAllProductsPerDistributionPoint(customerID, distributionPointID, departmentID, ABSUtil.fromDateToLong(deliveryDate), onlySER, isORPack));
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }

    /**
     * Adds checkInvoiceBU=false and delegates.
     */
    public void refresh(long businessUnitID, long customerID, boolean all, ArrayList allowedTypesOfMerchandise) {
        refresh(businessUnitID, customerID, all, false, allowedTypesOfMerchandise);
    }

    public void refresh(long businessUnitID, long customerID, boolean all, boolean checkInvoiceBU, ArrayList allowedTypesOfMerchandise) {
        // When optimised for REFRESH_BU_CUST, a call with the same business unit and customer
        // keeps the current rows, even if all, checkInvoiceBU or the merchandise types differ. For
        // example, refresh(5, 7, false, ...) followed by refresh(5, 7, true, ...) does not reload.
        if (isOptimisedRefreshFor(REFRESH_BU_CUST) && this.businessUnitID == businessUnitID && this.customerID == customerID) {
            return;
        }
        this.businessUnitID = businessUnitID;
        this.customerID = customerID;
        try {
            // The manager receives the negation of all.
            model.setDataArray(ProxyAppServer.getInstance().getProductMgr().getAllProductsPerCustomer(businessUnitID, customerID, !all, checkInvoiceBU, allowedTypesOfMerchandise));
            // Recorded only after a successful load, since an exception skips it.
            setLastRefresh(REFRESH_BU_CUST);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }

    /**
     * Same caching as above. This manager call takes the customer before the business unit, still
     * passes !all, and adds activeProducts.
     */
    public void refresh(long businessUnitID, long customerID, boolean all, ArrayList allowedTypesOfMerchandise, boolean activeProducts) {
        if (isOptimisedRefreshFor(REFRESH_BU_CUST) && this.businessUnitID == businessUnitID && this.customerID == customerID) {
            return;
        }
        this.businessUnitID = businessUnitID;
        this.customerID = customerID;
        try {
            model.setDataArray(ProxyAppServer.getInstance().getProductMgr().getAllProductsPerCustomer(customerID, businessUnitID, !all, allowedTypesOfMerchandise, activeProducts));
            setLastRefresh(REFRESH_BU_CUST);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }

    /**
     * Keyed on business unit and customer only, so a change to isCalledFromORS, processingBuID or
     * internlBuID alone does not reload when the optimised check passes.
     */
    public void refresh(long businessUnitID, long customerID, boolean all, ArrayList allowedTypesOfMerchandise, boolean activeProducts, boolean isCalledFromORS, long processingBuID, long internlBuID) {
        if (isOptimisedRefreshFor(REFRESH_BU_CUST) && this.businessUnitID == businessUnitID && this.customerID == customerID) {
            return;
        }
        this.businessUnitID = businessUnitID;
        this.customerID = customerID;
        try {
            model.setDataArray(ProxyAppServer.getInstance().getProductMgr().getAllProductsPerCustomer(customerID, businessUnitID, !all
                    , allowedTypesOfMerchandise, activeProducts
                    , isCalledFromORS, processingBuID, internlBuID));
            setLastRefresh(REFRESH_BU_CUST);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }

    /**
     * Has no early-return check. It stores both keys, passes !all and a null filter in the slot
     * before uniquePoolProducts, and hands the manager the customer ahead of the business unit.
     */
    public void refresh(long businessUnitID, long customerID, boolean all, ArrayList allowedTypesOfMerchandise, String uniquePoolProducts) {
        this.businessUnitID = businessUnitID;
        this.customerID = customerID;
        try {
            model.setDataArray(ProxyAppServer.getInstance().getProductMgr().getAllProductsPerCustomer(customerID, businessUnitID, !all, allowedTypesOfMerchandise, null, uniquePoolProducts));
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }

    /**
     * Always reloads. -1 is passed in the first position together with the fixed true flag.
     */
    public void refreshForStock(long customerID) {
        this.customerID = customerID;
        try {
            model.setDataArray(ProxyAppServer.getInstance().getProductMgr().getAllProductsPerCustomerForStock(-1, customerID, true));
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }

    public void refresh(long businessUnitID, long invoiceBusinessUnitID, long customerID, boolean checkCleanCount
            , Date deliveryDate) {
        // When the combo is optimised, a call that repeats the same business unit, invoice unit
        // and customer keeps the current list. Because the delivery date and the
        // clean count flag are not compared, a call that differs only in those returns without
        // reloading.
        if (optimiseCombo && this.businessUnitID == businessUnitID && this.customerID == customerID && this.invoiceBusinessUnitID == invoiceBusinessUnitID) {
            return;
        }
        // The invoice unit is stored together with the other two keys, so a later optimised call
        // can match on all three.
        this.businessUnitID = businessUnitID;
        this.customerID = customerID;
        this.invoiceBusinessUnitID = invoiceBusinessUnitID;
        try {
            long deliveryDateL = ABSUtil.fromDateToLong(deliveryDate);
            // The active flag is fixed to true. The date reaches the manager as a long.
            model.setDataArray(ProxyAppServer.getInstance().getProductMgr().getAllProductsPerCustomer(businessUnitID, invoiceBusinessUnitID, customerID, true, checkCleanCount
                    , deliveryDateL));
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }

    public void refresh(long productGroupID) {
        // Returns without checking optimiseCombo. Because the ID is stored before the fetch, a
        // repeat call with the same group returns immediately whatever the earlier fetch returned.
        if (this.productGroupID == productGroupID)
            return;
        this.productGroupID = productGroupID;
        SelectionCriteria sc = new SelectionCriteria();
        // Three conditions on productGroup, active = "Y" and model = "N", each with the same
        // operator arguments as the other criteria in this class.
        sc.addCondition("productGroup", 1, Long.valueOf(productGroupID), 9);
        sc.addCondition("active", 1, "Y", 9);
        sc.addCondition("model", 1, "N", 9);
        // The business unit is taken from the current settings, not from the businessUnitID field.
        long buID = ABSSettings.getCurrentBusinessUnit().getID();
        try {
            model.setDataArray(ProxyAppServer.getInstance().getProductMgr().getAllProductsOrModels(sc, buID));
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }

    /**
     * Setting -1 makes the next customer-keyed optimised check miss for any real customer, which
     * forces a reload. A caller that passes -1 itself would still match.
     */
    public void resetCustomerForRefresh() {
        customerID = -1;
    }

    public void refreshMerchandiseGarments(long customerID) {
        refreshMerchandiseGarments(customerID, false);
    }

    /**
     * Rows are cleared before the fetch. On failure, data stays null and that null is handed to
     * setDataArray, with no catch-side removeAllRows as the customer refreshes have.
     */
    public void refreshMerchandiseGarments(long customerID, boolean excludeConvertedPlpc) {
        ArrayList data = null;
        model.removeAllRows();

        try {
            data = ProxyAppServer.getInstance().getProductMgr().getMerchandiseGarmentsPerCustomerMinimalInfo(customerID, excludeConvertedPlpc);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        model.setDataArray(data);
    }

    /**
     * Same flow as above, with the billing method passed to the full-info manager call instead of
     * the minimal-info one.
     */
    public void refreshMerchandiseGarments(long customerID, int billingMethod, boolean excludeConvertedPlpc) {
        ArrayList data = null;
        model.removeAllRows();

        try {
            data = ProxyAppServer.getInstance().getProductMgr().getMerchandiseGarmentsPerCustomer(customerID, billingMethod, excludeConvertedPlpc);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        model.setDataArray(data);
    }


    public void refreshMerchandiseGarmentsPerCustomerMinimalInfo(long customerID) {
        // The customer key is read and written only when optimiseCombo is on. Otherwise the field
        // is left alone and every call reloads.
        if (optimiseCombo) {
            if (this.customerID == customerID) return;
            this.customerID = customerID;
        }
        ArrayList data = null;
        model.removeAllRows();

        try {
            data = ProxyAppServer.getInstance().getProductMgr().getMerchandiseGarmentsPerCustomerMinimalInfo(customerID, false);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        model.setDataArray(data);
    }

    /**
     * Same as the overload above, except that excludeConvertedPlpc is passed instead of false.
     */
    public void refreshMerchandiseGarmentsPerCustomerMinimalInfo(long customerID, boolean excludeConvertedPlpc) {
        if (optimiseCombo) {
            if (this.customerID == customerID) return;
            this.customerID = customerID;
        }
        ArrayList data = null;
        model.removeAllRows();

        try {
            data = ProxyAppServer.getInstance().getProductMgr().getMerchandiseGarmentsPerCustomerMinimalInfo(customerID, excludeConvertedPlpc);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        model.setDataArray(data);
    }

    /**
     * This one goes through the contract manager. The contractID field is not touched, and the
     * finally block hands data, possibly null, to the model even if something other than an
     * Exception escapes the fetch.
     */
    public void refreshMerchandiseGarmentsForContract(long contractID) {
        ArrayList<Product> data = null;
        model.removeAllRows();

        try {
            data = ProxyAppServer.getInstance().getContractMgr().getAvailableMerchandiseGarmentsForContract(contractID);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            model.setDataArray(data);
        }
    }

    /**
     * Same customer caching as the minimal-info refresh, but backed by the replacement query.
     */
    public void refreshMerchandiseGarmentsPerCustomerForReplacement(long customerID) {
        if (optimiseCombo) {
            if (this.customerID == customerID) return;
            this.customerID = customerID;
        }

        ArrayList data = null;
        model.removeAllRows();

        try {
            data = ProxyAppServer.getInstance().getProductMgr().getMerchandiseGarmentsPerCustomerForReplacement(customerID);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        model.setDataArray(data);
    }

    /**
     * Builds the list locally from the employment's wearer inventories and makes no server call.
     * customerID plays no part in the result.
     */
    public void refreshForWorkOrderNonPool(long customerID, WearerEmployment wearerEmployment) {
        ArrayList data = null;
        model.removeAllRows();

        ArrayList inventories = wearerEmployment.getWearerInventories();

        // With no inventories, data stays null. Products are de-duplicated by contains, that is by
        // equals, so inventories for products A, A and B yield [A, B] in first-seen order.
        if (inventories != null && inventories.size() > 0) {
            Iterator it = inventories.iterator();
            while (it.hasNext()) {
                WearerInventory wi = (WearerInventory) it.next();
                if (data == null) data = new ArrayList();
                if (!data.contains(wi.getProduct())) {
                    data.add(wi.getProduct());
                }
            }
        }

        model.setDataArray(data);
    }

    /**
     * Passes poolItem before codeUniquely, so the manager's order differs from this method's
     * parameters, together with a fixed false.
     */
    public void refreshMerchandiseGarmentsAndNonGarments(long customerID, boolean codeUniquely, boolean poolItem, int filterForSalesOnly) {
        ArrayList data = null;
        model.removeAllRows();

        try {
            data = ProxyAppServer.getInstance().getProductMgr().getGarmentsAndNonGarmentsPerCustomer(customerID, poolItem, codeUniquely, false, filterForSalesOnly);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        model.setDataArray(data);
    }
    /**
     * Mirrors the garments-and-non-garments refresh, with the same argument order, but for
     * non-garments only.
     */
    public void refreshMerchandiseNonGarments(long customerID, boolean codeUniquely, boolean poolItem, int filterForSalesOnly) {
        ArrayList data = null;
        model.removeAllRows();

        try {
            data = ProxyAppServer.getInstance().getProductMgr().getNonGarmentsPerCustomer(customerID, poolItem, codeUniquely, false, filterForSalesOnly);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        model.setDataArray(data);
    }
    /**
     * Uses the scan manager with fixed arguments 0, true and null. The result holds BundleProduct
     * objects, not products fetched through the product manager.
     */
    public void refreshBundleProducts(long customerID) {
        ArrayList<BundleProduct> data = null;
        model.removeAllRows();

        try {
            data = ProxyAppServer.getInstance().getScanMgr().getAllBundleProducts(customerID, 0, true, null);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        model.setDataArray(data);
    }

    /**
     * Stores the customer key without ever comparing it, so this method always reloads.
     */
    public void refreshForUniqueResidentialItem(long customerID) {
        this.customerID = customerID;
        try {
            model.setDataArray(ProxyAppServer.getInstance().getPWBMgr().getAllProductsPerCustomerForResidentialItems(customerID));
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }

    /**
     * Keyed by client, not customer. No field is updated.
     */
    public void refreshPerClientForUniqueResidentialItem(long clientID) {
        try {
            model.setDataArray(ProxyAppServer.getInstance().getPWBMgr().getAllProductsPerClientForResidentialItems(clientID));
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }

    /**
     * lDate is already a long and is passed through unchanged. false and true fill the pool and
     * code-uniquely positions.
     */
    public void refreshCleanCount(long customerID, long processingBusinessUnitId, long internalBusinessUnitId,
                                  long distrPointId, long lDate) {
        ArrayList data = null;
        model.removeAllRows();

        try {
            data = ProxyAppServer.getInstance().getProductMgr().getGarmentsAndNonGarmentsPerCustomer(customerID, false, true
                    , processingBusinessUnitId, internalBusinessUnitId, distrPointId, lDate);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        model.setDataArray(data);
    }

    /**
     * No key is stored, so each call reloads. A failed fetch leaves null data.
     */
    public void refreshGarmentsAndNonGarmentsForWorkOrder(long customerID, long distributionPointID, int filterForSalesOnly) {
        ArrayList data = null;
        model.removeAllRows();

        try {
            data = ProxyAppServer.getInstance().getProductMgr().getGarmentsAndNonGarmentsForWorkOrder(customerID, distributionPointID, filterForSalesOnly);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        model.setDataArray(data);
    }

    /**
     * The non-garment counterpart of the work-order refresh above.
     */
    public void refreshNonGarmentsForWorkOrder(long customerID, long distributionPointID, int filterForSalesOnly) {
        ArrayList data = null;
        model.removeAllRows();

        try {
            data = ProxyAppServer.getInstance().getProductMgr().getNonGarmentsForWorkOrder(customerID, distributionPointID, filterForSalesOnly);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        model.setDataArray(data);
    }

    public void refreshForStockRoomLocation(long locationID) {
        // With optimiseCombo on, asking for the same location again keeps the rows. The location
        // is stored before the fetch.
        if (optimiseCombo && prevLocationID == locationID) {
            return;
        }
        prevLocationID = locationID;
        ArrayList data = null;
        model.removeAllRows();

        try {
            ArrayList a = ProxyAppServer.getInstance().getProductMgr().getAllStockRoomProducts(locationID);
            model.setDataArray(a);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }

    public void refreshForPackType(long packType) {
        // Clears the rows first. Pack type is the only condition, and the minimal-info query is
        // used.
        model.removeAllRows();
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("packType", 1, Long.valueOf(packType), 9);
        try {
            ArrayList a = ProxyAppServer.getInstance().getProductMgr().getAllProductsMinimalInfo(sc);
            model.setDataArray(a);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }

    public void refreshForOrPacks() {
        model.removeAllRows();
        try {
            // Takes no parameters and keeps no key, so each call reloads every OR product from the
            // ORS manager.
            ArrayList a = ProxyAppServer.getInstance().getOrsMgr().getAllORProductsMinimalInfo();
            model.setDataArray(a);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }

    public void refreshForAllActive() {
        ArrayList data = null;
        model.removeAllRows();

        try {
            SelectionCriteria sc = new SelectionCriteria();
            // Despite the method name, the single condition is recordPassiveStock = "Y". No active
            // condition is added.
            sc.addCondition("recordPassiveStock", 1, "Y", 9);
            // The manager result is treated as a Collection and copied through toArray into a new
            // ArrayList, the type setDataArray expects.
            Collection c = ProxyAppServer.getInstance().getProductMgr().getAllProductsMinimalInfo(sc);

            // Convert collection to ArrayList
            ArrayList a = new ArrayList(Arrays.asList(c.toArray()));
            model.setDataArray(a);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }

    /**
     * Always reloads. Neither the group nor the customer is stored as a key.
     */
    public void refreshProductGroupPLPC(long productGroupID, long customerID) {
        try {
            ArrayList a = ProxyAppServer.getInstance().getProductMgr().getAllProductsPerProductGroupAndActivePLPC(productGroupID, customerID);
            model.setDataArray(a);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }

    public ProductListPerCustomer getParentPlpc() {
        return parentPlpc;
    }

    public void setParentPlpc(ProductListPerCustomer parentPlpc) {
        this.parentPlpc = parentPlpc;
    }


    public void removeThisProd(long productID) {

        // The model's own array is edited in place and then handed back through setDataArray so
        // the model reloads from it.
        ArrayList data = model.getDataArray();
        if(data == null) return;

        Iterator it = data.iterator();
        while(it.hasNext()){
            // Each element is cast to Product. Every entry with a matching ID is removed, not just
            // the first, and the iterator's remove keeps the loop valid while it removes.
            Product prod = (Product)it.next();
            if(prod.getID() == productID){
                it.remove();
            }
        }

        model.setDataArray(data);
    }


    public void refreshForCustomerSelection(long customerID, int customerSelection, Date startDate, int productCategory) {
        ArrayList data = null;
        // A customer ID of zero or below skips the server call, so the model receives null.
        if (customerID > 0) {
            try {
                data = ProxyAppServer.getInstance().getProductMgr().
                        refreshProductsForConversion(customerID, customerSelection, ABSUtil.fromDateToLong(startDate), productCategory);
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }

        model.setDataArray(data);
    }

    /**
     * Always calls the PWB manager. A failure leaves data null, and that null is set on the model.
     */
    public void refreshResidentialRentProducts(long customerID, Date activeDate) {

        ArrayList data = null;
        try {
            data = ProxyAppServer.getInstance().getPWBMgr().
                    loadResidentialRentProducts(customerID, ABSUtil.fromDateToLong(activeDate));
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        model.setDataArray(data);
    }

    /**
     * Appends without the ID check that refresh(Product) makes, so repeated calls can add
     * duplicates.
     */
    public void insertItem(Object item) {
        model.addObject(item);
    }

    public void refreshForAllProducts(SelectionCriteria sc){
        try {
            // Products are selected by the caller's criteria, and no key is stored.
            ArrayList<Product> a = ProxyAppServer.getInstance().getProductMgr().getAllProductsForTouchScreenSearch(sc);
            model.setDataArray(a);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }

    public void refreshProductForProdSizeAggSupplProduct(long aggSupplierProductID) {
        try {
            List<Product> a = ProxyAppServer.getInstance().getProductMgr().getAllProductsForProdSizeAggSupplProduct(aggSupplierProductID);
            // The manager returns a List, and the stream copies it into a new ArrayList because
            // setDataArray takes an ArrayList.
            model.setDataArray(a.stream().collect(Collectors.toCollection(ArrayList::new)));
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }

    /**
     * Returns whatever the model holds, which can be null after a failed refresh that set null
     * data.
     */
    public ArrayList getDataArray(){
        return model.getDataArray();
    }

    public void refreshProductForProdSizeAggSupplModel(long supplierModelID) {
        try {
            // Same List-to-ArrayList copy, keyed by supplier model.
            List<Product> a = ProxyAppServer.getInstance().getProductMgr().getAllProductsForProdSizeAggSupplModel(supplierModelID);
            model.setDataArray(a.stream().collect(Collectors.toCollection(ArrayList::new)));
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }

    public void refreshProductForProdSizeAggSupplProductSize(long aggSupplierProductSizeID) {
        try {
            // Same pattern as the two methods above, but keyed by aggregated supplier product
            // size.
            List<Product> a = ProxyAppServer.getInstance().getProductMgr().getAllProductsForProdSizeAggSupplProductSize(aggSupplierProductSizeID);
            model.setDataArray(a.stream().collect(Collectors.toCollection(ArrayList::new)));
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }
}
