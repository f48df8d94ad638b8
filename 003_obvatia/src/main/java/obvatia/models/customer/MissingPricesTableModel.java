/*
 * Displays missing-price records in nine columns: product, size and finishing method codes and
 * descriptions, then billing method, price type and price sub type. Columns 6 and 7 declare
 * button-group classes as their column classes, while getValueAt returns the raw values. Column 8
 * is built as text, either the delivery scheme frequency or the sub-type option text.
 */
package obvatia.models.customer;

import obvatia.bl.customer.MissingPricePlpc;
import obvatia.forms.customer.JMissingPrices;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

public class MissingPricesTableModel extends ABSPOTableModel {
	ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
	
	/**
	 * Created on the first sub-type lookup and reused for every later row.
	 */
	JMissingPrices.PriceSubTypeForMissingPricesRBBtnGroup cmbHelper = null;
	
	public Object getValueAt(int row, int col) {
		
		// Expects a record at every row, since there is no null check before the getters are
		// called.
		MissingPricePlpc mp = (MissingPricePlpc) getObjectAt(row);
		
		switch (col) {
		case 0:
			return mp.getProductCode();
			
		case 1:
			return mp.getProductDescription();
			
		case 2:
			return mp.getSizeCode();
			
		case 3:
			return mp.getSizeDescription();
		
		case 4:
			return mp.getFinishingMethodCode();	
			
		case 5:
			return mp.getFinishingMethodDescription();
			
		case 6:
			return mp.getBillingMethod();
		
		case 7: 
			return  mp.getPriceType();
			
		case 8: // price type 2 with sub type 1 shows the delivery scheme frequency
		if (mp.getPriceType() == 2 && 
				mp.getPriceSubType() == 1)
			return "" + mp.getDeliverySchemeFrequency();
		else
			return getSubTypeDescription(mp.getPriceSubType());
		
		default:
			return null;
		}
	}
	
	/**
	 * Looks up the display text for the sub-type value in the shared button-group helper.
	 */
	private String getSubTypeDescription(int priceSubType) {
		
		if (cmbHelper == null) {
			cmbHelper = new JMissingPrices.PriceSubTypeForMissingPricesRBBtnGroup();
		}
		return cmbHelper.getOptionText(priceSubType);
	}

	public int getColumnCount() {
		return 9;
	}
 

	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colProdCode");
		case 1:
			return res.getString("colProdDescription");			
		case 2:
			return res.getString("colSizeCode");
		case 3:
			return res.getString("colSizeDescription");
		case 4:
			return res.getString("colFinCode");			
		case 5:
			return res.getString("colFinDescription");
		case 6: 
			return res.getString("colBillingMethod");
			
		case 7:
			return res.getString("colPriceType");
			
		case 8:
			return res.getString("colPriceSubType");
			
		default:
			return "";
		}
	}
	
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;   
		case 1:
			return String.class;   
		case 2:
			return String.class;
		case 3:
			return String.class;   
		case 4:
			return String.class;			
		case 5:
			return String.class;
			
		case 6:	
			return ProductListPerCustomerTableModel.BillingMethodRBGroup.class;
			
		case 7:
			return JMissingPrices.PriceTypeForMissingPricesRBBtnGroup.class;
			 
		case 8:
			// Declared String because case 8 always returns text.
			return String.class; 
		
		default:
			return String.class;
		}
	}
}
