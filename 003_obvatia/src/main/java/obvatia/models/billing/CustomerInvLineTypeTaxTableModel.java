/*
 * Lists each CustomerInvLineTypeTaxTurnoverDef of a customer as a table row: its invoice line
 * type, its tax group and its turnover group. The constructor defines nine columns, and
 * mapObjectToRow turns one object into a list of values in that same order. getInvLineTypeTogDef
 * picks the turnover group to show. It skips entries flagged 'D' and puts a single placeholder in
 * place of two or more live entries.
 */
package obvatia.models.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.CustomerInvLineTypeTaxTurnoverDef;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.CustomerInvLineTypeTogDef;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;
import java.util.Iterator;

public class CustomerInvLineTypeTaxTableModel extends ABSDefaultTableModel {

	ABSResourceBundle res;

	public CustomerInvLineTypeTaxTableModel() {
		
		// The bundle has to be loaded before the columns are added, because the headers are read
		// from it.
		res = ABSResourceBundle.getBundle("SpecificTaxTurnoverDefinition_Res");
		
		// The order of these nine columns must match the order in which mapObjectToRow adds
		// values. Only the ID column passes false as the fourth argument.
		addColumn("Column_0", "ID", Long.class, false, null);
		addColumn("Column_1", res.getString("Type"), Integer.class, true, null);
		addColumn("Column_2", res.getString("Description"), String.class, true, null);
		addColumn("Column_3", res.getString("Tax_Group_Code1"), String.class, true, null);
		addColumn("Column_4", res.getString("Tax_Group1"), String.class, true, null);
		addColumn("Column_5", res.getString("Turnover_Group_Code1"), String.class, true, null);
		addColumn("Column_6", res.getString("Turnover_Group"), String.class, true, null);
		addColumn("Column_7", res.getString("System_User"), String.class, true, null);
		addColumn("Column_8", res.getString("Timestamp"), java.sql.Timestamp.class, true, null);

	}

	// Maps the persistent object to a table row
	protected ArrayList mapObjectToRow(Object obj) {

		CustomerInvLineTypeTaxTurnoverDef po = (CustomerInvLineTypeTaxTurnoverDef) obj;
		ArrayList row = new ArrayList();
		row.add(po.getID());
		row.add(po.getInvLineType().getType());
		row.add(po.getInvLineType().getDescription(ABSSettings.getCurrentLanguage()));	
		
		// Without a tax, two empty strings are added so that the turnover group values still fall
		// in columns 5 to 8.
		if (po.getTax() != null) {
			row.add(po.getTax().getTaxGroup().getCode());
			row.add(po.getTax().getTaxGroup().getDescription());
		}
		else {
			row.add("");
			row.add("");
		}
		
		// The chosen turnover definition fills the turnover code, the description, the user and
		// the timestamp.
		CustomerInvLineTypeTogDef tg = getInvLineTypeTogDef(po);
		if (tg != null) {
			row.add(tg.getTurnoverGroup().getCode());
			row.add(tg.getTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage()));
			row.add(ProxyAppServer.getInstance().getSysUserName(tg.getSystemUserID()));
			row.add(tg.getTimestamp());
		}
		else {
			// Keeps the row at nine cells, with null rather than an empty string in the Timestamp
			// column.
			row.add("");
			row.add("");
			row.add("");
			row.add(null);
		}

		return row;
	}

	/**
	 * Gives the single live turnover group definition, or null when there are none. For two or
	 * more it gives a new placeholder whose code and description are both the lblMultiple3 text.
	 * Its user ID and timestamp are whatever a new instance holds.
	 */
	protected CustomerInvLineTypeTogDef getInvLineTypeTogDef(CustomerInvLineTypeTaxTurnoverDef po) {

		if (po.getTurnovergroups() == null || po.getTurnovergroups().size() == 0) return null;

		Iterator it = po.getTurnovergroups().iterator();
		ArrayList found = new ArrayList();
		while (it.hasNext()) {
			CustomerInvLineTypeTogDef cptd = (CustomerInvLineTypeTogDef)it.next();
			// skip entries flagged as deleted
			if (cptd.getDbFlag() != 'D') 
				found.add(cptd);
		}
		if (found.size() == 0) return null;

		// For example, with three entries of which one is flagged 'D', two are found, so the
		// placeholder is returned instead of either entry.
		if (found.size() > 1) {
			CustomerInvLineTypeTogDef cptd = new CustomerInvLineTypeTogDef();
			cptd.setTurnoverGroup(new TurnoverGroup());
			cptd.getTurnoverGroup().setCode(res.getString("lblMultiple3"));
			cptd.getTurnoverGroup().addDescription(
					new DescriptionObject('X', 
							ABSSettings.getCurrentLanguage(), res.getString("lblMultiple3")));
			return cptd;
		}

		if (found.size() == 1)
			return (CustomerInvLineTypeTogDef)found.get(0);

		return null;
	}

}
