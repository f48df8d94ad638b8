/*
 * Table model that lists a customer's special charges with their tax group, their turnover group,
 * and the user and timestamp recorded on that turnover definition. mapObjectToRow adds nine values
 * per CustomerSpecialCharge, in the order in which the constructor declares the columns.
 * getSpecialChargeTogDef reduces the charge's turnover definitions to one, or to a substitute
 * labelled with the lblMultiple1 text when several remain.
 */
package obvatia.models.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.CustomerSpecialChargeTogDef;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

public class CustomerSpecialChargeTaxTableModel extends ABSDefaultTableModel {

	/**
	 * Read again for each row by getSpecialChargeTogDef, so it must be set before any row is
	 * mapped.
	 */
	ABSResourceBundle res;
	
	public CustomerSpecialChargeTaxTableModel() {

		res = ABSResourceBundle.getBundle("SpecificTaxTurnoverDefinition_Res");
		
		addColumn("Column_0", "ID", Long.class, false, null);//ID
		addColumn("Column_1", res.getString("Code"), String.class, true, null);//Code
		addColumn("Column_2", res.getString("Description"), String.class, true, null);//Description
		addColumn("Column_3", res.getString("Tax_Group_Code1"), String.class, true, null);//Tax_Group_Code
		addColumn("Column_4", res.getString("Tax_Group1"), String.class, true, null);//Tax_Group
		addColumn("Column_5", res.getString("Turnover_Group_Code1"), String.class, true, null);//Turnover_Group_Code
		addColumn("Column_6", res.getString("Turnover_Group1"), String.class, true, null);//Turnover_Group
		addColumn("Column_7", res.getString("System_User1"), String.class, true, null);//System_User
		// This last column is typed Timestamp, which is why the empty case in mapObjectToRow adds
		// null here instead of an empty string.
		addColumn("Column_8", res.getString("Timestamp"), Timestamp.class, true, null);//Timestamp
	}
	
	@Override
	protected ArrayList mapObjectToRow(Object obj) {
		CustomerSpecialCharge po = (CustomerSpecialCharge) obj;
		ArrayList row = new ArrayList();
		row.add((long)po.getID());
		row.add(po.getCode());
		row.add(po.getDescription(ABSSettings.getCurrentLanguage()));
		// Without a tax group, two empty strings fill columns 3 and 4 so the turnover values still
		// land in columns 5 to 8.
		if (po.getTaxGroup() != null) {
			row.add(po.getTaxGroup().getCode());
			row.add(po.getTaxGroup().getDescription());
		} else {
			row.add("");
			row.add("");
		}
		CustomerSpecialChargeTogDef tg = getSpecialChargeTogDef(po);
		if (tg != null) {
			row.add(tg.getTurnoverGroup().getCode());
			row.add(tg.getTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage()));
			// The user's name is fetched from the application server for every row that has a
			// turnover definition.
			row.add(ProxyAppServer.getInstance().getSysUserName(tg.getSystemUserID()));
			row.add(tg.getTimestamp());
		} else {
			row.add("");
			row.add("");
			row.add("");
			row.add(null);
		}
		return row;
	}
	
	// Returns the single non-deleted definition, or a placeholder when there are several
	protected CustomerSpecialChargeTogDef getSpecialChargeTogDef(CustomerSpecialCharge po) {
		if ((po.getAllTurnoverGroups() == null) || (po.getAllTurnoverGroups().size() == 0)) {
			return null;
		} else {
			Iterator it = po.getAllTurnoverGroups().iterator();
			ArrayList   found = new ArrayList();
			CustomerSpecialChargeTogDef cptd;
			while (it.hasNext()) {
				cptd = (CustomerSpecialChargeTogDef)it.next();
				// Unlike the product model, no type is checked here: every entry not flagged 'D'
				// counts.
				if ((cptd.getDbFlag() != 'D')) {
				    found.add(cptd);
				}
			}
			if (found.size() == 0)  {
				return null;
			} else if (found.size() > 1) {
				cptd = new CustomerSpecialChargeTogDef();
				cptd.setTurnoverGroup(new TurnoverGroup());
				cptd.getTurnoverGroup().setCode(res.getString("lblMultiple1"));
				cptd.getTurnoverGroup().addDescription(new DescriptionObject('X', ABSSettings.getCurrentLanguage(), res.getString("lblMultiple1")));
				return cptd;
			} else if (found.size() == 1) {
				return (CustomerSpecialChargeTogDef)found.get(0);
			} else {
				return null;
			}
		}
	}
}
