/*
 * Builds a table model that lists products with their five tax groups and five turnover groups,
 * each shown as a code and description pair, with all headers taken from the
 * SpecificTaxTurnoverDefinition_Res bundle. The constructor declares 23 columns, and
 * mapObjectToRow fills one row per CustomerProductTaxTurnoverDef in exactly that order, so the two
 * must change together. For each turnover type from 1 to 5, the row asks getProductTogDef for one
 * definition. That method returns the match, null when nothing matches, or a substitute labelled
 * with the lblMultiple2 text when several entries match.
 */
package obvatia.models.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.CustomerProductTaxTurnoverDef;
import obvatia.bl.customer.CustomerProductTogDef;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;
import java.util.Iterator;

public class CustomerProductTaxTurnoverTableModel extends ABSDefaultTableModel {

	/**
	 * Kept after construction because getProductTogDef reads the lblMultiple2 text from it for
	 * every row it maps.
	 */
	ABSResourceBundle res;
	
	public CustomerProductTaxTurnoverTableModel() {

		res = ABSResourceBundle.getBundle("SpecificTaxTurnoverDefinition_Res");
		
		// Only the ID column passes false here. The indices 0 to 22 must match the positions at
		// which mapObjectToRow adds its values.
		addColumn("Column_0", "ID", Long.class, false, null);//ID
		addColumn("Column_1", res.getString("Code"), String.class, true, null);//Code
		addColumn("Column_2", res.getString("Description1"), String.class, true, null);//Product_Description
		addColumn("Column_3", res.getString("Rent_Tax"), String.class, true, null);//Rent_Tax
		addColumn("Column_4", res.getString("Rent_Tax_Descr"), String.class, true, null);//Rent_Tax_Descr
		addColumn("Column_5", res.getString("Wash_Tax"), String.class, true, null);//Wash_Tax
		addColumn("Column_6", res.getString("Wash_Tax_Descr"), String.class, true, null);//Wash_Tax_Descr
		addColumn("Column_7", res.getString("Repl_Tax"), String.class, true, null);//Repl_Tax
		addColumn("Column_8", res.getString("Repl_Tax_Descr"), String.class, true, null);//Repl_Tax_Descr
		addColumn("Column_9", res.getString("Sales_Tax"), String.class, true, null);//Sales_Tax
		addColumn("Column_10", res.getString("Sales_Tax_Descr"), String.class, true, null);//Sales_Tax_Descr
		addColumn("Column_11", res.getString("WashCOG_Tax"), String.class, true, null);//WashCOG_Tax
		addColumn("Column_12", res.getString("WashCOG_Tax_Descr"), String.class, true, null);//WashCOG_Tax_Descr
		addColumn("Column_13", res.getString("Rent_Turnover"), String.class, true, null);//Rent_Turnover
		addColumn("Column_14", res.getString("Rent_Turnover_Descr"), String.class, true, null);//Rent_Turnover_Descr
		addColumn("Column_15", res.getString("Wash_Turnover"), String.class, true, null);//Wash_Turnover
		addColumn("Column_16", res.getString("Wash_Turnover_Descr"), String.class, true, null);//Wash_Turnover_Descr
		addColumn("Column_17", res.getString("Repl_Turnover"), String.class, true, null);//Repl_Turnover
		addColumn("Column_18", res.getString("Repl_Turnover_Descr"), String.class, true, null);//Repl_Turnover_Descr
		addColumn("Column_19", res.getString("Sales_Turnover"), String.class, true, null);//Sales_Turnover
		addColumn("Column_20", res.getString("Sales_Turnover_Descr"), String.class, true, null);//Sales_Turnover_Descr
		addColumn("Column_21", res.getString("WashCOG_Turnover"), String.class, true, null);//WashCOG_Turnover
		addColumn("Column_22", res.getString("WashCOG_Turnover_Descr"), String.class, true, null);//WashCOG_Turnover_Descr
	}
	
	@Override
	protected ArrayList mapObjectToRow(Object obj) {
		CustomerProductTaxTurnoverDef po = (CustomerProductTaxTurnoverDef) obj;
		ArrayList row = new ArrayList();
		// The ID is cast to long so the boxed value is a Long, matching the class declared for
		// column 0.
		row.add((long)po.getProduct().getID());
		row.add(po.getProduct().getCode());
		row.add(po.getProduct().getDescription(ABSSettings.getCurrentLanguage()));
		// A missing tax group still adds two empty strings, which keeps every later value in its
		// own column. The same holds for each tax group below.
		if (po.getRentTax() != null) {
			row.add(po.getRentTax().getCode());
			row.add(po.getRentTax().getDescription());
		} else {
			row.add("");
			row.add("");
		}
		if (po.getWashTax() != null) {
			row.add(po.getWashTax().getCode());
			row.add(po.getWashTax().getDescription());
		} else {
			row.add("");
			row.add("");
		}
		if (po.getReplacementTax() != null) {
			row.add(po.getReplacementTax().getCode());
			row.add(po.getReplacementTax().getDescription());
		} else {
			row.add("");
			row.add("");
		}
		if (po.getSalesTax() != null) {
			row.add(po.getSalesTax().getCode());
			row.add(po.getSalesTax().getDescription());
		} else {
			row.add("");
			row.add("");
		}
		if (po.getWashCOGTax() != null) {
			row.add(po.getWashCOGTax().getCode());
			row.add(po.getWashCOGTax().getDescription());
		} else {
			row.add("");
			row.add("");
		}
		CustomerProductTogDef tg;
		// Types 1 to 5 fill column pairs 13-14, 15-16 and so on in turn. For example, type 3 fills
		// columns 17 and 18, under the Repl_Turnover headers.
		for (int i = 1; i <= 5; i++) {
			tg = getProductTogDef(po, i);
			if (tg != null) {
				row.add(tg.getTurnoverGroup().getCode());
				row.add(tg.getTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage()));
			} else {
				row.add("");
				row.add("");
			}
		}
		return row;
	}
	
	// Returns the single non-deleted definition of the given type, or a placeholder when there are several
	protected CustomerProductTogDef getProductTogDef(CustomerProductTaxTurnoverDef po, int type) {
		// getTurnoverGroups(type) can be called up to three times here. A null or empty list means
		// there is no definition.
		if ((po.getTurnoverGroups(type) == null) || (po.getTurnoverGroups(type).size() == 0)) {
			return null;
		} else {
			Iterator it = po.getTurnoverGroups(type).iterator();
			ArrayList   found = new ArrayList();
			CustomerProductTogDef cptd;
			while (it.hasNext()) {
				cptd = (CustomerProductTogDef)it.next();
				// An entry is kept only if its own type matches the type asked for and its flag is
				// not 'D'.
				if ((cptd.getType() == type) && (cptd.getDbFlag() != 'D')) {
				    found.add(cptd);
				}
			}
			if (found.size() == 0)  {
				return null;
			} else if (found.size() > 1) {
				cptd = new CustomerProductTogDef();
				cptd.setTurnoverGroup(new TurnoverGroup());
				cptd.getTurnoverGroup().setCode(res.getString("lblMultiple2"));
				cptd.getTurnoverGroup().addDescription(new DescriptionObject('X', ABSSettings.getCurrentLanguage(), res.getString("lblMultiple2")));
				return cptd;
			} else if (found.size() == 1) {
				// Exactly one match is returned as is. For example, a list of two where one entry
				// is flagged 'D' returns the other entry.
				return (CustomerProductTogDef)found.get(0);
			} else {
				return null;
			}
		}
	}
}
