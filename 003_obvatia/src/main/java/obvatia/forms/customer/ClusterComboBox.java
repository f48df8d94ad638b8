/*
 * Combo box of clusters backed by a ClusterComboModel. Each refresh variant clears the model and
 * fills it from a different server query: by invoice frequency, by current plant, by a fixed
 * invoice-frequency filter, or by a customer's cluster links. refresh(long) records the last
 * frequency ID it loaded successfully, so an optimized combo can skip reloading the same ID. The
 * other variants reset that record, so the next refresh(long) always queries.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.CustomersPerCluster;
import obvatia.models.customer.ClusterComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Iterator;

public class ClusterComboBox extends JABSComboBox {
	private ClusterComboModel clusterTableModel;

/**
 * Private, so instances come only from createComboBox.
 */
private ClusterComboBox(ClusterComboModel clusterTableModel) {
	super(clusterTableModel);
	this.clusterTableModel = clusterTableModel;
}

public static ClusterComboBox createComboBox() {
    return createComboBox(false);
}
/**
 * onlyActive changes only the highlighting, not which clusters are loaded. The subclass highlights
 * Cluster items whose isActive is false and never highlights null or items of other types.
 */
public static ClusterComboBox createComboBox(boolean onlyActive) {
	ClusterComboModel clusterTM = new ClusterComboModel(null);
    if (onlyActive) {
        return new ClusterComboBox(clusterTM) {
                protected boolean shouldAppearHightlighted(Object obj) {
                    if (obj == null || !(obj instanceof Cluster)) {
                        return false;
                    }
                    Cluster cluster = (Cluster) obj;
                    return !cluster.isActive();
                }        
        };
	} else {
        return new ClusterComboBox(clusterTM);
	}
}
/**
 * Cache state for refresh(long). prevLoadedByFrequency must be true before prevInvoiceFrequencyID
 * is trusted.
 */
private long prevInvoiceFrequencyID = -1;
private boolean prevLoadedByFrequency = false;
private boolean optimizedCombo = false;

public void setOptimizedCombo(boolean optimizedCombo){
	this.optimizedCombo = optimizedCombo;	
}

/**
 * A negative ID leaves the list empty and still counts as loaded. For example, with optimizedCombo
 * on and 5 loaded last, refresh(5) returns at once, refresh(7) queries again and then records 7.
 */
public void refresh(long invoiceFrequencyID) {
	if(optimizedCombo && prevLoadedByFrequency && invoiceFrequencyID == prevInvoiceFrequencyID)
		return;
	clusterTableModel.removeAllRows();
    if (0 <= invoiceFrequencyID) {
		ArrayList clusters = null;
		try{
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("invoiceFrequency",1,new Long(invoiceFrequencyID), 9);
			// Only clusters marked active "Y" with the given frequency are listed.
			sc.addCondition("active",1,"Y", 9);
			clusters = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, Cluster.class);
			clusterTableModel.setDataArray(clusters);
		}catch(Exception ex){
			ExceptionHandler.handle(ex);
			// On failure the list stays empty and the cache is invalidated.
			prevLoadedByFrequency = false;
			return;
		}
    }
	
	// The ID is recorded only when loading succeeds, so an optimized combo retries a failed ID.
	prevInvoiceFrequencyID = invoiceFrequencyID;
	prevLoadedByFrequency = true;
}

/**
 * Loads the clusters of the current business unit's plant. Errors leave the list empty.
 */
public void refresh() {
    clusterTableModel.removeAllRows();
    prevLoadedByFrequency = false;
    ArrayList clusters = null;
    try{
       clusters = ProxyAppServer.getInstance().getCustomerMgr().getClustersForPlant(ABSSettings.getCurrentBusinessUnit().getPlant().getID());        	
       clusterTableModel.setDataArray(clusters);
    }catch(Exception ex){
        ExceptionHandler.handle(ex);
    }
}

/**
 * Clears the frequency cache like the other non-frequency refreshes, so the next refresh(long) is
 * never skipped.
 */
public void refreshForPeriodicalInvFrequency() {
	clusterTableModel.removeAllRows();
	prevLoadedByFrequency = false;
	ArrayList clusters = null;
	try{
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("invoiceFrequency",2,new Long(0), 9);
		sc.addCondition("invoiceFrequency",2,new Long(200), 9);
		clusters = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, Cluster.class);
		clusterTableModel.setDataArray(clusters);
	}catch(Exception ex){
		ExceptionHandler.handle(ex);
	}
}

/**
 * Unwraps the Cluster from each of the customer's CustomersPerCluster links, keeping their order.
 */
public void refreshForCustomersPerCluster(long customerID) {
	clusterTableModel.removeAllRows();
	prevLoadedByFrequency = false;
	ArrayList customersPerClusters = null;
	ArrayList clusters = new ArrayList();
	try{
		customersPerClusters = ProxyAppServer.getInstance().getCustomerMgr().loadAllCustomersPerClusters(customerID);
		 for (Iterator it = customersPerClusters.iterator();
			  it.hasNext();
				) {
			 CustomersPerCluster cpc = (CustomersPerCluster) it.next();
			 Cluster c =  cpc.getCluster();
			 clusters.add(c);
		 } 
		clusterTableModel.setDataArray(clusters);
	}catch(Exception ex){
		ExceptionHandler.handle(ex);
	}
}


}
