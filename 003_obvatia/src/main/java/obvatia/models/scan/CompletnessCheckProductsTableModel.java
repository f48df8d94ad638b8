/*
 * Supplies a Swing table of per-product item counts for a completeness check. Each row object is a
 * list holding a Product at index 0 and an int array of counts at index 1. getValueAt maps the
 * thirteen columns onto that array. getColumnFooterValue totals each count column by reading every
 * row back through getValueAt.
 */
package obvatia.models.scan;

import obvatia.bl.product.Product;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

public class CompletnessCheckProductsTableModel extends ABSPOTableModel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("CompletenessCheck_Res");
	/**
	 * Set once by the constructor, this flag controls both whether columns 10 to 12 are shown and
	 * what they contain.
	 */
	boolean showNoDeliveryColumns;

	public CompletnessCheckProductsTableModel() {
		this(false);
	}

	public CompletnessCheckProductsTableModel(boolean showNoDeliveryColumns) {
		this.showNoDeliveryColumns = showNoDeliveryColumns;
	}

	@Override
	public int getColumnCount() {
		return 13;
	}

	@Override
	public boolean isColumnSuposeToShow(int col) {
		// Columns 10 to 12 appear only when the flag is set; columns 0 to 9 are always shown.
		if (col>9) {
			return showNoDeliveryColumns;
		}
		return true;
	}

	@Override
	public String getColumnName(int column) {
		switch(column) {
			case 0 : return res.getString("Product");
			case 1 : return res.getString("Product_Description");
			case 2 : return res.getString("In");
			case 3 : return res.getString("Repair");
			case 4 : return res.getString("Rewash");
			case 5 : return res.getString("Other");
			case 6 : return res.getString("Late");
			case 7 : return res.getString("Stock");
			case 8 : return  res.getString("Total");
			case 9 : return res.getString("Out");
			case 10 : return res.getString("Replacement");
			case 11 : return res.getString("Withdrawal");
			case 12 : return res.getString("OutLine");
		}
		return null;
	}

	@Override
	public Class getColumnClass(int column) {
		switch(column) {
			case 0 : return java.lang.String.class;
			case 1 : return java.lang.String.class;
		}
		return java.lang.Integer.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		ArrayList oneDataRow =(ArrayList) getObjectAt(row);
		Product product = (Product) oneDataRow.get(0);
		int[] noItems = (int[]) oneDataRow.get(1);
		String productDescr=null;

		// A product with no description for the current language leaves column 1 empty.
		if(product.getDescription(ABSSettings.getCurrentLanguage())!=null)
			productDescr = product.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		
		// Column order differs from array order: Other reads index 5, Late reads index 3 and Stock
		// reads index 4.
		switch(col) {
			case 0 : return product.getCode();
			case 1 : return productDescr;
			case 2 :  return noItems[0];
			case 3 :  return noItems[1];
			case 4 :  return noItems[2];
			case 5 :  return noItems[5];
			case 6 :  return noItems[3];
			case 7 :  return noItems[4]; 
			// The total adds indexes 0 to 5 and index 7 but leaves out index 6 (Out). For example,
			// counts 3,1,0,2,4,5 with Out 9 and index 7 = 1 give 15 + 1 = 16.
			case 8 : {
				int total = 0;
				for(int i=0;i < 6;i++)
					total += noItems[i];

				return total+noItems[7];
			}
			case 9 :  return noItems[6];
			// Hidden extra columns still report 0, so footer sums over them stay numeric.
			case 10 : return showNoDeliveryColumns ? noItems[8] : 0;
			case 11 : return showNoDeliveryColumns ? noItems[9] : 0;
			case 12 : return showNoDeliveryColumns ? noItems[10] : 0;
		}
		return null;
	}

	@Override
	public Object getColumnFooterValue(int columnIndex) {
		if (columnIndex == 0) return res.getString("lblTotals_Text");
		if (columnIndex == 1) return "";

		// The sum is kept in a long. Each cell is cast to Integer, which holds for columns 2 to 12
		// because getValueAt returns boxed ints there. An empty table gives "0".
		long s = 0;
		int i = 0, r = getRowCount();
		while (i < r) {
			s += (Integer) getValueAt(i++, columnIndex);
		}
		return "" + s;
	}
}
