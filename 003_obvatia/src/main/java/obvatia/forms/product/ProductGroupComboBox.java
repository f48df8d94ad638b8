/*
 * Fills a product-group combo box from the application server: each loader builds a
 * SelectionCriteria and fetches ProductGroup objects through the product manager's genericGetAll.
 * Unused filters are passed as -1. The business-unit filter uses the current unit only when
 * filterForBU is set, except that refreshForPlant and refreshForCustomerAndActivity never filter
 * by unit and refreshExistingActivitiesForCurrBU always does. Each loader hands its result to the
 * model in a finally block, so a failed fetch leaves the model with a null data array after the
 * error is handled.
 */
package obvatia.forms.product;

import obvatia.bl.product.ProductGroup;
import obvatia.models.product.ProductGroupComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

public class ProductGroupComboBox extends JABSComboBox {

 /**
  * The same model that is passed to the superclass; the refresh methods write to it directly.
  */
 private ProductGroupComboModel cmbModel;
 private boolean filterForBU = false;
 /**
  * Copy of the last successful refresh(-1) result, reused by refresh() when optimiseCombo is set;
  * nothing here clears it.
  */
 private Collection cachedData;
 
/**
 * Private, so instances come only from the createComboBox factories.
 */
private ProductGroupComboBox(ProductGroupComboModel tm) {
	super(tm);
	cmbModel = tm;
}


/**
 * Takes effect on the next refresh call; it does not reload by itself.
 */
public void setFilterForBU(boolean filterForBU) {
	this.filterForBU = filterForBU;
}

/**
 * Returns a combo with an empty model; data arrives only when a refresh method runs.
 */
public static ProductGroupComboBox createComboBox() {
	ProductGroupComboModel tm = new ProductGroupComboModel();
	return new ProductGroupComboBox(tm);
}



public static ProductGroupComboBox createComboBox(SelectionCriteria sc) {
	// Null criteria default to the combo condition with buID -1, which is what refresh(-1) sends
	// when filterForBU is off. A failed fetch still returns a combo, with a null data array.
	if(sc==null) {
		sc = new SelectionCriteria();
		sc.addCondition("combo",1," ",9);
		long buID = -1L;		
		sc.addCondition("buID",1,buID,9);	

	}
	Collection pg = null;
	try {
		pg = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc,ProductGroup.class);
	}catch(Exception ex) {
		ExceptionHandler.handle(ex);
	}
	ProductGroupComboModel atm = new ProductGroupComboModel();
	atm.setDataArray((ArrayList)pg);
    return new ProductGroupComboBox(atm);
}
	
	public void refresh() {
		// With optimiseCombo set, later calls reuse the first successful unfiltered load and skip the server.
		if(this.optimiseCombo&&cachedData!=null) {
			cmbModel.populate(cachedData);
			return;
		}
		// Without a usable cache this is a full load with no customer condition.
		this.refresh(-1L);
		
	}
	
	
	public void refresh(long customerID) {
		Collection pg = null;
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("combo",1," ",9);
			long buID = -1L;
			// buID stays -1 unless filterForBU is set, in which case the current business unit's
			// ID is sent.
			if(filterForBU) {
				buID = ABSSettings.getCurrentBusinessUnit().getID();
			}
			sc.addCondition("buID",1,buID,9);
			// The customer condition is added only for an ID other than -1, so refresh() and
			// refresh(-1) send the same criteria.
			if(customerID != -1L) {
				sc.addCondition("customerID",1,customerID,9);
			}
			pg = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc,ProductGroup.class);
			// Only a successful unfiltered load is cached. On failure, finally still runs and passes null to
			// the model even though the catch returns.
			if(customerID == -1L) {
				// A copy is kept, so the cache is a separate list from the one handed to the
				// model.
				cachedData = pg == null ? null : new ArrayList(pg);
			}
		}catch(Exception ex) {
			ExceptionHandler.handle(ex);
			return;
		}finally {
			cmbModel.setDataArray((ArrayList)pg);			
		}
		
	}
	
	public void refreshForActivity(long activityID) {
		// Defaults checkForActive to false.
		this.refreshForActivity(activityID,false);
	}
	
	public void refreshForActivity(long activityID,boolean active) {
		Collection pg = null;
		// Rows are cleared before the fetch, so the combo shows nothing while the server call
		// runs.
		cmbModel.removeAllRows();
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("combo",1," ",9);
			long buID = -1L;
			if(filterForBU) {
				buID = ABSSettings.getCurrentBusinessUnit().getID();
			}
			sc.addCondition("buID",1,buID,9);
			// Every filter is sent explicitly, with -1 for customer and plant.
			sc.addCondition("customerID",1,-1L,9);
			sc.addCondition("activity_ID",1,activityID,9);
			sc.addCondition("plant_ID",1,-1L,9);
			sc.addCondition("checkForActive",1,active,9);
			pg = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc,ProductGroup.class);
		}catch(Exception ex) {
			ExceptionHandler.handle(ex);
			return;
		}
		finally {
			cmbModel.setDataArray((ArrayList)pg);
		}
	}
	
	public void refreshForPlant(long plantID) {
		Collection pg = null;
		cmbModel.removeAllRows();
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("combo",1," ",9);
			long buID = -1L;
			// Business unit stays -1 here whatever filterForBU says; only the plant filters.
			sc.addCondition("buID",1,buID,9);
			sc.addCondition("customerID",1,-1L,9);
			sc.addCondition("activity_ID",1,-1L,9);
			sc.addCondition("plant_ID",1,plantID,9);
			sc.addCondition("checkForActive",1,false,9);

			pg = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc,ProductGroup.class);
		}catch(Exception ex) {
			ExceptionHandler.handle(ex);
			return;
		}finally {
			cmbModel.setDataArray((ArrayList)pg);
		}
		
	}

	public void refreshForActive(long customerID) {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("combo",1," ",9);
		Collection pg = null;
		try {
			long buID = -1L;
			if(filterForBU) {
				buID = ABSSettings.getCurrentBusinessUnit().getID();
			}
			sc.addCondition("buID",1,buID,9);
			// Unlike the activity and plant loaders, this one does not clear rows before fetching,
			// and it sends checkForActive true.
			if(customerID!=-1) {
				sc.addCondition("customerID",1,customerID,9);
			}
			sc.addCondition("activity_ID",1,-1L,9);
			sc.addCondition("plant_ID",1,-1L,9);
			sc.addCondition("checkForActive",1,true,9);
			pg = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc,ProductGroup.class);
		}catch(Exception ex) {
			ExceptionHandler.handle(ex);
			return;
		}
		finally {
			cmbModel.setDataArray((ArrayList)pg);
		}
	}
	
	public void refreshForAll() {
		// Same as refreshForActive without a customer condition and with checkForActive false.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("combo",1," ",9);
		Collection pg = null;
		try {
			long buID = -1L;
			if(filterForBU) {
				buID = ABSSettings.getCurrentBusinessUnit().getID();
			}
			sc.addCondition("buID",1,buID,9);
			sc.addCondition("customerID",1,-1L,9);
			sc.addCondition("activity_ID",1,-1L,9);
			sc.addCondition("plant_ID",1,-1L,9);
			sc.addCondition("checkForActive",1,false,9);
			pg = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc,ProductGroup.class);
		}catch(Exception ex) {
			ExceptionHandler.handle(ex);
			return;
		}
		finally {
			cmbModel.setDataArray((ArrayList)pg);
		}
	}
	
	public void refreshExistingActivitiesForCurrBU() {
		Collection pg = null;
		cmbModel.removeAllRows();
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("combo",1," ",9);
			// Always filters by the current business unit, ignoring filterForBU, and sends no
			// other filter.
			long buID = ABSSettings.getCurrentBusinessUnit().getID();
			sc.addCondition("buID",1,buID,9);
			pg = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc,ProductGroup.class);
		}catch(Exception ex) {
			ExceptionHandler.handle(ex);
			return;
		}finally {
			cmbModel.setDataArray((ArrayList)pg);
		}
	}
	
	public void refreshForCustomerAndActivity(long customerID,long activityID) {
		Collection pg = null;
		cmbModel.removeAllRows();
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("combo",1," ",9);
			// No business-unit filter here; customer and activity are always sent, even as -1,
			// with checkForActive true.
			long buID = -1L;
			sc.addCondition("buID",1,buID,9);
			sc.addCondition("customerID",1,customerID,9);
			sc.addCondition("activity_ID",1,activityID,9);
			sc.addCondition("plant_ID",1,-1L,9);
			sc.addCondition("checkForActive",1,true,9);
			pg = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc,ProductGroup.class);
		}catch(Exception ex) {
			ExceptionHandler.handle(ex);
			return;
		}finally {
			cmbModel.setDataArray((ArrayList)pg);
		}
	}
	
}
