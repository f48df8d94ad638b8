/*
 * Builds a table model of ledger accounts per product. It has five fixed columns and then one
 * column for each LedgerAccountType in the list given to the constructor. mapObjectToRow fills the
 * fixed cells from the product's stock type. It fills each ledger column by finding, among the
 * product's own types, one with the same code. The accTypes list is shared by the constructor and
 * row mapping, so its order sets both the column order and the order of the row cells.
 */
package obvatia.models.billing;

import obvatia.bl.billing.LedgerAccountType;
import obvatia.bl.billing.LedgerAccountsPerProduct;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

public class LedgerAccntPerProductTableModel extends ABSDefaultTableModel{
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle(
"LedgerAccntPerProduct_Res");	
	private ArrayList accTypes;
	/**
	 * constructor
	 */
	public LedgerAccntPerProductTableModel(ArrayList accTypes) {
		super();
		this.accTypes = accTypes;
		
		addColumn("COLUMN_0", "ID", Long.class, false, null);//$NON-NLS-1$ //$NON-NLS-2$
		addColumn("COLUMN_1", "stockID", Long.class, false, null);//$NON-NLS-1$ //$NON-NLS-2$
		addColumn("COLUMN_2", res.getString("lblCode_Text"), String.class, true, "code");//$NON-NLS-1$ //$NON-NLS-2$

		addColumn("COLUMN_3", res.getString("lblDescription_Text"), String.class, true, "description");//$NON-NLS-1$ //$NON-NLS-2$
		addColumn("COLUMN_4", res.getString("lblFactoryDescription_Text"), String.class, true, null);//$NON-NLS-1$ //$NON-NLS-2$
		
		// With a null list, only the five fixed columns exist. Each extra column key is built from
		// the type's ID, and its header is the type's code.
		if(this.accTypes != null){
			for(int k = 0; k<accTypes.size(); k++)
				addColumn("COLUMN_LA_"+((LedgerAccountType)accTypes.get(k)).getID(),((LedgerAccountType)accTypes.get(k)).getCode(), Long.class, true, null);//$NON-NLS-1$
		}
	}
	/**
	 * @see obvatia.swing.table.ABSDefaultTableModel#mapObjectToRow(java.lang.Object)
	 */
	protected ArrayList mapObjectToRow(Object obj) {
		boolean addedRow;
		LedgerAccountType lat;
		LedgerAccountsPerProduct ledgerAccProd = (LedgerAccountsPerProduct)obj;
		// A null object maps to a null row.
		if(ledgerAccProd == null)
			return null;
		// 22 is only the starting capacity, and the list grows when there are more ledger types.
		ArrayList row = new ArrayList(22);
		row.add(Long.valueOf(ledgerAccProd.getID()));
		// Without a stock type, the stockID cell is -1 and the code and description cells are
		// null.
		row.add(Long.valueOf(ledgerAccProd.getStockType() != null ? ledgerAccProd.getStockType().getID() : Long.valueOf(-1).longValue()));
		row.add(ledgerAccProd.getStockType() != null ? ledgerAccProd.getStockType().getCode() : null);
		row.add(ledgerAccProd.getStockType() != null && ledgerAccProd.getStockType().getDescription(ABSSettings.getCurrentLanguage()) != null
				? ledgerAccProd.getStockType().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : null);
		row.add(ledgerAccProd.getStockType() != null ? ledgerAccProd.getStockType().getFactoryDescription() : null);
		
		if(accTypes != null)
		for(int k = 0; k<accTypes.size(); k++){
			String code = ((LedgerAccountType)accTypes.get(k)).getCode();
			addedRow=false;
			// The inner loop stops at the first type with the same code and stores that type's
			// system user ID. For example, with column codes A and B and product types containing
			// only B, the cells are null and then B's value.
			if(ledgerAccProd.getAllTypes() != null && ledgerAccProd.getAllTypes().size() > 0)
				for(int j=0; j<ledgerAccProd.getAllTypes().size() && !addedRow;j++){
					lat = (LedgerAccountType)ledgerAccProd.getAllTypes().get(j);
					if(lat.getCode().equals(code)){
						row.add(Long.valueOf(lat.getSystemUserID()));
						addedRow = true;
					}	
				}
			// A null for an unmatched code keeps later cells under their own columns.
			if(!addedRow)
				row.add(null);
		}
		return row;
	}
}
