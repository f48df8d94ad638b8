/*
 * Shows on-site inventory adjustments as an 11-column table where only the inventory count is
 * editable. Product, size and finishing-method cells come from each adjustment's product-list
 * entry, with descriptions in the current ABSSettings language. Editing the count also sets the
 * rental quantity on that same entry, then hands the adjustment to updateObject and raises the
 * base model's edited flag.
 */
package obvatia.models.delivery;

import obvatia.bl.customer.Language;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

import javax.swing.JPanel;

public class OnSiteInventoriesTableModel extends ABSPOTableModel {
	ABSResourceBundle res = ABSResourceBundle.getBundle("OnSiteInventoryCheckEntryTable_Res");
  
  private JPanel panel;
  
  public void setParentPanel(JPanel panel){
    this.panel = panel;
  }
  
	public Object getValueAt(int row, int col) {
		OnSiteInventoryAdjustment adjustment = (OnSiteInventoryAdjustment) getObjectAt(row);
		// Fetched once per call and used by all three description columns.
		Language lng = ABSSettings.getCurrentLanguage();
		switch (col) {
			// The product-list entry and its product, size and finishing method must be set, as
			// they are dereferenced without checks.
			case 0 : return adjustment.getProductListPerDistribPoint().getProduct().getCode();
			case 1 : return adjustment.getProductListPerDistribPoint().getProduct().getDescription(lng);
			case 2 : return adjustment.getProductListPerDistribPoint().getSizeDefinition().getCode();
			case 3 : return adjustment.getProductListPerDistribPoint().getSizeDefinition().getDescription(lng);
			case 4 : return adjustment.getProductListPerDistribPoint().getFinishingMethod().getCode();
			case 5 : return adjustment.getProductListPerDistribPoint().getFinishingMethod().getDescription(lng);
			case 6 : return adjustment.getInventoryCount();
			case 7 : return adjustment.getSystemCount();
			case 8 : return adjustment.getDifference();
			case 9 : return ProxyAppServer.getInstance().getSysUserName(adjustment.getSystemUserID());
			case 10: return adjustment.getTimestamp();
			default: return null;
		}
	}
	
	/**
	 * Only column 6 is handled; other columns are ignored, in line with isCellEditable.
	 */
	public void setValueAt(Object value, int row, int col) {
		OnSiteInventoryAdjustment adjustment = (OnSiteInventoryAdjustment) getObjectAt(row);
		switch (col) {
			// Clearing the count stores null and sets rental quantity 3 on the product-list entry.
			case 6 : if(value == null){
                  adjustment.setInventoryCount(null);
                  adjustment.getProductListPerDistribPoint().setRentalQuantity(3);
							   } else {
                  // A value that is not an Integer throws ClassCastException here.
                  adjustment.setInventoryCount(((Integer)value));
                  // a holiday usage factor of -1 selects rental quantity 1, otherwise 2
                  if (adjustment.getProductListPerDistribPoint().getHolydayUsageFactor() == -1) {
                    adjustment.getProductListPerDistribPoint().setRentalQuantity(1);
                  } else {
                    adjustment.getProductListPerDistribPoint().setRentalQuantity(2);
                  }
							   }
							   // Runs for both the null and the numeric branch, so every edit of
							   // column 6 is passed back through updateObject and marks the model
							   // as edited.
							   updateObject(row, adjustment);
							   isAnythingEdited = true;
							   break;
		}
	}
	
	public boolean isCellEditable(int row, int col) {
		switch(col) {
			case 6  : return true;
			default : return false;
		}
	}
	
	public int getColumnCount() {
		return 11;
	}
	
	public String getColumnName(int col) {
		switch (col) {
			case 0 : return res.getString("Product");
			case 1 : return res.getString("Description");
			case 2 : return res.getString("Size");
			case 3 : return res.getString("Size_Description");
			case 4 : return res.getString("Fin_Method");
			case 5 : return res.getString("Fin_Method_Description");
			case 6 : return res.getString("Inventory_Count");
			case 7 : return res.getString("System_Count");
			case 8 : return res.getString("Difference");
			case 9 : return res.getString("System_User");
			case 10: return res.getString("Timestamp");
			default: return "";
		}
	}
	
	public Class getColumnClass(int col) {
		switch (col) {
			case 0 : return String.class;
			case 1 : return String.class;
			case 2 : return String.class;
			case 3 : return String.class;
			case 4 : return String.class;
			case 5 : return String.class;
			// Inventory count, system count and difference are typed Integer so the table edits
			// and renders them as numbers.
			case 6 : return Integer.class;
			case 7 : return Integer.class;
			case 8 : return Integer.class;
			case 9 : return String.class;
			case 10: return Timestamp.class;
			default: return String.class;
		}
	}
}
