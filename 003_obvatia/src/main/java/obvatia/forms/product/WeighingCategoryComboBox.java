/*
 * Drop-down of weighing categories whose contents are swapped by many refresh variants. Static
 * factories build either a filled combo of active categories, cached per smallInfo flag in
 * CacheUtils, or an empty combo that can highlight inactive entries. Most refresh variants fetch
 * customer links (WeighingCategoryPerCustomer) through the contract manager, using server-side
 * criteria or business-unit queries. They keep the linked category only when today lies between
 * the link's active and inactive dates, plus any soil, clean, invoice-method or active test. Each
 * refresh sets the model in a finally block, so a failed or early-ended lookup still replaces the
 * previous entries.
 */
package obvatia.forms.product;

import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.product.WeighingCategory;
import obvatia.models.product.WeighingCategoryComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.CacheUtils;
import obvatia.swing.JABSComboBox;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * Combo box listing weighing categories, optionally filtered per customer and business unit.
 *
 */
public class WeighingCategoryComboBox extends JABSComboBox {

    /**
     * The same model instance handed to the superclass; every refresh writes its new list through
     * this reference.
     */
    private WeighingCategoryComboModel cmbModel;

    /**
     * Private so that instances come only from the static factories or their anonymous subclass.
     */
    private WeighingCategoryComboBox(
        WeighingCategoryComboModel dataModel) {
        super(dataModel);
        this.cmbModel = dataModel;
    }

    public static WeighingCategoryComboBox createComboBox() {
        return createComboBox(false);
    }

    public static WeighingCategoryComboBox createComboBox(boolean smallInfo) {
        // The cache key includes the flag, so the short and full lists are cached separately, e.g.
        // "obvatia.forms.product.WeighingCategoryComboBox.createComboBox(true)".
        String cacheName = WeighingCategoryComboBox.class.getName() + ".createComboBox(" + smallInfo + ")";

        List<WeighingCategory> dataArray = null;

        // On a cache hit no server call is made, and the same cached list object is passed to
        // every model built with the same flag.
        List<WeighingCategory> poCachedData = CacheUtils.getInstance().get(cacheName);
        if (poCachedData == null) {
            try {
                SelectionCriteria sc = new SelectionCriteria();
                // Only categories whose active flag is "Y" are loaded into the cached list.
                sc.addCondition("active", 1, "Y", 9);
                if (smallInfo) {
                	// The smallInfo variant uses a query meant for combos instead of loading full
                	// WeighingCategory objects.
                	dataArray = ProxyAppServer.getInstance().getProductMgr().getAllWeighingCategoriesForCombo(sc);
                } else {
                	dataArray = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, WeighingCategory.class);
                	
                }
            } catch (Exception ex) {
                // On failure dataArray is still null, and that null is what gets put into the
                // cache and the model.
                ExceptionHandler.handle(ex);
            }
            CacheUtils.getInstance().put(cacheName, dataArray);
        } else
            dataArray = poCachedData;


        // A fresh model for each combo; it is separate from the instance field of the same name.
        WeighingCategoryComboModel cmbModel =  new WeighingCategoryComboModel();
        // The cast requires the list to be an ArrayList or null.
        cmbModel.setDataArray ( (ArrayList) dataArray);
        return new WeighingCategoryComboBox(cmbModel);
    }

    public static WeighingCategoryComboBox createEmptyComboBox() {
    	return createEmptyComboBox(false);
    }
	
    public static WeighingCategoryComboBox createEmptyComboBox(boolean highlightInactive) {
    	WeighingCategoryComboBox combo = null;
    	if (highlightInactive) {
    		// An anonymous subclass overrides the highlight test so that categories whose
    		// isActive() is false are drawn highlighted.
    		combo = new WeighingCategoryComboBox(new WeighingCategoryComboModel()) {
				@Override
				protected boolean shouldAppearHightlighted(Object obj) {
					// Anything that is not a WeighingCategory, including null, is never
					// highlighted.
					if (obj != null && (obj instanceof WeighingCategory)) {
						WeighingCategory wc = (WeighingCategory)obj;
						return !wc.isActive();
					}
					
					return false;
				}
    		};
    		// Turns on the superclass's highlighting, which consults shouldAppearHightlighted
    		// above.
    		combo.setHighlightUnavailableObject(true);    		
    	} else {
    		combo = new WeighingCategoryComboBox(new WeighingCategoryComboModel());
    	}
    	return combo;
    }

    /**
     * Both flags filter exactly, e.g. clean=true and soil=false keep only links with weightclean
     * "Y" and weightsoil "N"; the date filtering happens in setDataArray.
     */
    public void refresh(long customerID, boolean clean, boolean soil) {
        ArrayList dataArray = new ArrayList();
        try {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("weightsoil", 1, soil?"Y":"N", 9);
            sc.addCondition("weightclean", 1, clean?"Y":"N", 9);
            sc.addCondition("customer_id", 1, new Long(customerID), 9);
            dataArray= setDataArray(sc);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            cmbModel.setDataArray(dataArray);
        }
    }
    
    /**
     * Same as the two-argument overload with no check on the category's own active flag.
     */
    private ArrayList setDataArray(SelectionCriteria sc) {
    	return setDataArray(sc, false);
    }

    /**
     * Builds the category list from the customer links matching the criteria and returns it
     * instead of setting the model; callers set the model themselves.
     */
    private ArrayList setDataArray(SelectionCriteria sc, boolean checkWCActive) {
        // Captured once so that every link is compared against the same day.
        Date currentDate = new Date(System.currentTimeMillis());
        ArrayList dataArray = new ArrayList();
        try {
            ArrayList data = ProxyAppServer.getInstance().getContractMgr().genericGetAll(sc, WeighingCategoryPerCustomer.class);
            // No matching links gives an empty list, never null.
            if (data == null || data.size() == 0) {
                return dataArray;
            }

            Iterator it = data.iterator();
            while (it.hasNext()) {
                WeighingCategoryPerCustomer wc = (WeighingCategoryPerCustomer)it.next();                
                // Keeps a link only if it has a category, compareSQLDates puts its active date at
                // or before today and its inactive date at or after today, and, when checkWCActive
                // is set, the category itself is active. A category linked by several qualifying
                // rows is added once per row.
                if (wc.getWeighingCategory() != null && 
            		ABSUtil.compareSQLDates(wc.getDateActive(), currentDate) <= 0 &&
            		ABSUtil.compareSQLDates(wc.getDateInactive(), currentDate) >= 0 &&
            		(!checkWCActive || wc.getWeighingCategory().isActive())) {
                	
                    dataArray.add(wc.getWeighingCategory());
                }
            }            
            return dataArray;
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            return dataArray;            
        } finally {
        	// Returns the list built so far in every case, including after a handled exception.
        	return dataArray;
        }
    }
    
    /**
     * Delegates with onlyActive false, so inactive categories stay in the list.
     */
    public void refresh(long customerID, boolean clean) {
    	refresh(false, customerID, clean);
    }
    
    /**
     * Limits the links to one customer plus an invoicemethod condition, then applies the same date
     * window and optional active check inline rather than through setDataArray.
     */
    public void refreshForCostReporting(long customerID, boolean onlyActive) {
        ArrayList dataArray = new ArrayList();
        Date currentDate = new Date(System.currentTimeMillis());
        try {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("customer_id", 1, new Long(customerID), 9);
            sc.addCondition("invoicemethod", 2, new Integer(1), 9);
            ArrayList data = ProxyAppServer.getInstance().getContractMgr().genericGetAll(sc, WeighingCategoryPerCustomer.class);
            // The return still runs the finally block, so the combo is set to the empty list.
            if (data == null || data.size() == 0) {
                return;
            }

            Iterator it = data.iterator();
            while (it.hasNext()) {
                WeighingCategoryPerCustomer wc = (WeighingCategoryPerCustomer)it.next();
            	
                if (wc.getWeighingCategory() != null && 
            		ABSUtil.compareSQLDates(wc.getDateActive(), currentDate) <= 0 &&
            		ABSUtil.compareSQLDates(wc.getDateInactive(), currentDate) >= 0 &&
            		(!onlyActive || wc.getWeighingCategory().isActive())) {
            	
                    dataArray.add(wc.getWeighingCategory());
                }
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            cmbModel.setDataArray(dataArray);
        }    	
    }
    
    public void refresh(boolean onlyActive, long customerID, boolean clean) {
        refresh(onlyActive, customerID, clean, false);
    }
    
    /**
     * When isReferenceWeighingSoilOrClean is true the clean argument is ignored and links are
     * selected by referenceWeighingSoilOrClean instead; onlyActive is passed on as setDataArray's
     * checkWCActive.
     */
    public void refresh(boolean onlyActive, long customerID, boolean clean, boolean isReferenceWeighingSoilOrClean) {
        ArrayList dataArray = new ArrayList();
        try {
            SelectionCriteria sc = new SelectionCriteria();
            if (!isReferenceWeighingSoilOrClean) {
                sc.addCondition("weightclean", 1, clean?"Y":"N", 9);
            } else {
                sc.addCondition("referenceWeighingSoilOrClean", 1, true, 9);
            }
            sc.addCondition("customer_id", 1, new Long(customerID), 9);
            dataArray = setDataArray(sc, onlyActive);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            cmbModel.setDataArray(dataArray);
        }
    }
    
    /**
     * 
     * @param customerID
     */
    public void refresh(long customerID) {
        // Takes every link of the customer, whatever its soil or clean flags, and keeps those
        // inside their date window.
        ArrayList dataArray = new ArrayList();
        try {
            SelectionCriteria sc = new SelectionCriteria();            
            sc.addCondition("customer_id", 1, new Long(customerID), 9);            
            dataArray= setDataArray(sc);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            cmbModel.setDataArray(dataArray);
        }
    }    
    
    /**
     * Loads all active categories straight from the product manager, with no customer filter and
     * without the cache the factory uses.
     */
    public void refresh() {
        ArrayList dataArray = new ArrayList();
        try {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("active", 1, "Y", 9);
            dataArray = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, WeighingCategory.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            cmbModel.setDataArray(dataArray);
        }
    }
    
    /**
     * The residentialLaundry condition is an exact match, so false shows only categories not
     * marked for residential laundry.
     */
    public void refresh(boolean includeResidentialLaundry) {
        ArrayList dataArray = new ArrayList();
        try {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("active", 1, "Y", 9);
            sc.addCondition("residentialLaundry", 1, includeResidentialLaundry?"Y":"N", 9);
            dataArray = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, WeighingCategory.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            cmbModel.setDataArray(dataArray);
        }
    }
    
    /**
     * 
     * @param customer_id
     * @param processBU_id
     * @param invoiceBU_id
     */
    public void refresh(long customer_id, long processBU_id, long invoiceBU_id) {
    	// The business-unit filtering is done by the contract manager; only the date window is
    	// checked here.
    	ArrayList<WeighingCategory> dataArray = new ArrayList<WeighingCategory>();
        Date currentDate = new Date(System.currentTimeMillis());
        try {
            ArrayList<WeighingCategoryPerCustomer> data = ProxyAppServer.getInstance().getContractMgr().getAllWeighingCategoryPerCustomersByBU(customer_id, processBU_id, invoiceBU_id);                       
            if (data == null || data.size() == 0) return;

            for(WeighingCategoryPerCustomer wc : data) {                
                if (wc.getWeighingCategory() != null && 
                		ABSUtil.compareSQLDates(wc.getDateActive(), currentDate) <= 0 &&
                		ABSUtil.compareSQLDates(wc.getDateInactive(), currentDate) >= 0) {
                	
                    dataArray.add(wc.getWeighingCategory());
                }
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            cmbModel.setDataArray(dataArray);
        }    	
    }
    
    
    /**
     * Fills the combo from the product manager's link query; null entries in the result are
     * skipped.
     */
    public void loadDataFromLinkTable() {
    	ArrayList dataArray = new ArrayList();
        ArrayList data = new ArrayList();
        try {
            SelectionCriteria sc = new SelectionCriteria();
            // The criteria object is discarded, so the server call always receives null criteria.
            sc = null;            
            data = ProxyAppServer.getInstance().getProductMgr().getAllLinkWeighingCategorys(sc);
            if (data == null || data.size() == 0) {
                return;
            }

            Iterator it = data.iterator();
            while (it.hasNext()) {
                WeighingCategory wc = (WeighingCategory)it.next();
                if (wc!= null) 
                    dataArray.add(wc);
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            cmbModel.setDataArray(dataArray);
        }        
    }
    
    /**
     * This method refresh the combo data including only the soil categories 
     * 
     * @param customerID
     * @param invoicedBU_ID
     */
    public void refreshSoil(long customerID, long invoicedBU_ID) {
        // An invoicedBU_ID of -1 means no invoiced-business-unit condition is added; soil is
        // required, clean is not restricted.
        ArrayList dataArray = new ArrayList();
        try {
            SelectionCriteria sc = new SelectionCriteria();
            if (invoicedBU_ID != -1) {
                sc.addCondition("invoicedBU", 1, new Long(invoicedBU_ID), 9);
            }
            sc.addCondition("weightsoil", 1, "Y", 9);
            sc.addCondition("customer_id", 1, new Long(customerID), 9);
            dataArray= setDataArray(sc);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            cmbModel.setDataArray(dataArray);
        }
    }
    
    
    /**
     * Delegates with checkInternalBU false.
     */
    public void refreshSoil(long customer_id, long processBU_id, long invoiceBU_id) {
    	refreshSoil(customer_id, processBU_id, invoiceBU_id, false) ;
    }
    
    /**
	 * Refresh the combo data.
	 * It is going to retieve the weighings categories including only the Weight Soil attribute 
	 * 
	 * @param customer_id
	 * @param processBU_id
	 * @param invoiceBU_id
	 * @param checkInternalBU
	 */
	public void refreshSoil(long customer_id, long processBU_id, long invoiceBU_id, boolean checkInternalBU) {
		ArrayList dataArray = new ArrayList();
        ArrayList data = new ArrayList();
        Date currentDate = new Date(System.currentTimeMillis());
        try {
            // Selects one of three server queries: without an invoice BU when invoiceBU_id is -1,
            // with it otherwise, or the internal-BU variant with internal processing BU -1 when
            // checkInternalBU is set.
            if (!checkInternalBU) {
                if(invoiceBU_id == -1)
                    data = ProxyAppServer.getInstance().getContractMgr().getAllWeighingCategoryPerCustomersByBU(customer_id, processBU_id, false, true);
                else
                    data = ProxyAppServer.getInstance().getContractMgr().getAllWeighingCategoryPerCustomersByBU(customer_id, processBU_id, invoiceBU_id, false, true);
            } else {
                data = ProxyAppServer.getInstance().getContractMgr().getAllWeighingCategoryPerCustomersByBU(customer_id, processBU_id, invoiceBU_id, -1L, false, checkInternalBU, true);
            }
                      
            if (data == null || data.size() == 0) return;

            Iterator it = data.iterator();
            while (it.hasNext()) {
                WeighingCategoryPerCustomer wc = (WeighingCategoryPerCustomer)it.next();                
                // The weight-soiled test is applied to the returned links, whichever query
                // produced them.
                if (wc.isWeightSoiled()) {
                    if (wc.getWeighingCategory() != null && 
                    		ABSUtil.compareSQLDates(wc.getDateActive(), currentDate) <= 0 &&
                    		ABSUtil.compareSQLDates(wc.getDateInactive(), currentDate) >= 0) {
                    	
                        dataArray.add(wc.getWeighingCategory());                    	
                    }
                }
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            cmbModel.setDataArray(dataArray);
        }    
	}
	
	/**
     * This method refresh the combo data including only the CLEAN categories 
     * 
     * @param customerID
     * @param invoicedBU_ID
     */
    public void refreshClean(long customerID, long invoicedBU_ID) {
        // Same as refreshSoil with two arguments but requires weightclean "Y"; -1 again skips the
        // invoiced-BU condition.
        ArrayList dataArray = new ArrayList();
        try {
            SelectionCriteria sc = new SelectionCriteria();
            if (invoicedBU_ID != -1) {
                sc.addCondition("invoicedBU", 1, new Long(invoicedBU_ID), 9);
            }
            sc.addCondition("weightclean", 1, "Y", 9);
            sc.addCondition("customer_id", 1, new Long(customerID), 9);
            dataArray= setDataArray(sc);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            cmbModel.setDataArray(dataArray);
        }
    }
	
    public void refreshClean(long customer_id, long processBU_id, long invoiceBU_id) {
    	refreshClean(customer_id, processBU_id, invoiceBU_id, false) ;
    }
	
    /**
	 * This method refresh the combo data including only the CLEAN categories 
	 * 
	 * @param customer_id
	 * @param processBU_id
	 * @param invoiceBU_id
	 * @param checkInternalBU
	 */
	public void refreshClean(long customer_id, long processBU_id, long invoiceBU_id, boolean checkInternalBU) {			
        // Delegates with internal processing BU -1 and checkInvoiceBU false.
        refreshClean(customer_id, processBU_id, invoiceBU_id, -1L, checkInternalBU, false);
	}
	
	/**
	 * This method refresh the combo data including only the CLEAN categories 
	 * 
	 * @param customer_id
	 * @param processBU_id
	 * @param invoiceBU_id
     * @param internalProcessingBU_ID - filters by Internal Processing Plant
     * @param checkInternalBU
     * @param checkInvoiceBU
	 */
	public void refreshClean(long customer_id, long processBU_id, long invoiceBU_id, long internalProcessingBU_ID, boolean checkInternalBU, boolean checkInvoiceBU) {
		ArrayList dataArray = new ArrayList();
        ArrayList data = new ArrayList();
        Date currentDate = new Date(System.currentTimeMillis());
        try {
            // Same query selection as refreshSoil, except checkInvoiceBU is passed through;
            // internalProcessingBU_ID is used only in the internal-BU query.
            if (!checkInternalBU) {
                if(invoiceBU_id == -1)
                    data = ProxyAppServer.getInstance().getContractMgr().getAllWeighingCategoryPerCustomersByBU(customer_id, processBU_id, false, checkInvoiceBU);
                else
                    data = ProxyAppServer.getInstance().getContractMgr().getAllWeighingCategoryPerCustomersByBU(customer_id, processBU_id, invoiceBU_id, false, checkInvoiceBU);
            } else {
                data = ProxyAppServer.getInstance().getContractMgr().getAllWeighingCategoryPerCustomersByBU(customer_id, processBU_id, invoiceBU_id, internalProcessingBU_ID, false, checkInternalBU, checkInvoiceBU);
            }
            if (data == null || data.size() == 0) return;

            Iterator it = data.iterator();
            while (it.hasNext()) {
                WeighingCategoryPerCustomer wc = (WeighingCategoryPerCustomer)it.next();
                // Keeps only links with the clean-weight flag before applying the date window.
                if (wc.isWeightClean()) {
                    if (wc.getWeighingCategory() != null && 
                        ABSUtil.compareSQLDates(wc.getDateActive(), currentDate) <= 0 &&
                        ABSUtil.compareSQLDates(wc.getDateInactive(), currentDate) >= 0) {
                    
                        dataArray.add(wc.getWeighingCategory());
                    }
                }
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            cmbModel.setDataArray(dataArray);
        }
	}
	
	
	/**
     * 
     * Method refresh Weighing Categories that are only on WeigingCategoryPerCustomer with the transfer weights Invoice Method (4)
     * 
     * @param customer_id
     * @param processBU_id
     * @param invoiceBU_id
     */
    public void refreshForPackingNoteTransferWeights(long customer_id, long processBU_id, long invoiceBU_id) {
    	ArrayList<WeighingCategory> dataArray = new ArrayList<WeighingCategory>();
        Date currentDate = new Date(System.currentTimeMillis());
        try {
            // Fetches the links by customer and business units; the invoice-method and date tests
            // below run on the returned rows.
            ArrayList<WeighingCategoryPerCustomer> data = ProxyAppServer.getInstance().getContractMgr().getAllWeighingCategoryPerCustomersByBU(customer_id, processBU_id, invoiceBU_id);                       
            if (data == null || data.size() == 0) return;

            for(WeighingCategoryPerCustomer wc : data) {
                if (wc.getInvoiceMethod() == 4) {
                    if (wc.getWeighingCategory() != null && 
                            ABSUtil.compareSQLDates(wc.getDateActive(), currentDate) <= 0 &&
                            ABSUtil.compareSQLDates(wc.getDateInactive(), currentDate) >= 0) {
                        
                        dataArray.add(wc.getWeighingCategory());
                    }
                }
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            cmbModel.setDataArray(dataArray);
        }        
    }
}
