/*
 * Table model that shows each weighing category set up for a customer, with its tax group, its
 * turnover group, and who last set that turnover definition and when. The constructor declares
 * nine columns, and mapObjectToRow fills them in the same order from a
 * WeighingCategoryPerCustomer. It uses getWeighingCategTogDef to reduce the category's turnover
 * definitions to one. When more than one definition remains, the row shows the lblMultiple text in
 * both turnover columns.
 */
package obvatia.models.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.CustomerWeighingCategTogDef;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

public class CustomerWeighingCategTaxTableModel extends ABSDefaultTableModel {

	ABSResourceBundle res;
	
	public CustomerWeighingCategTaxTableModel() {

		res = ABSResourceBundle.getBundle("SpecificTaxTurnoverDefinition_Res");
		
		// Column indices 0 to 8 must stay in step with the order in which mapObjectToRow adds its
		// values.
		addColumn("Column_0", "ID", Long.class, false, null);//ID
		addColumn("Column_1", res.getString("Code1"), String.class, true, null);//Weighing_Category_Code
		addColumn("Column_2", res.getString("Description1"), String.class, true, null);//Weighing_Category_Description
		// The header keys for columns 3 to 6 follow the values, which go in code then
		// description order.
		addColumn("Column_3", res.getString("Tax_Group_Code"), String.class, true, null);//Tax_Group_Code
		addColumn("Column_4", res.getString("Tax_Group"), String.class, true, null);//Tax_Group
		addColumn("Column_5", res.getString("Turnover_Group_Code"), String.class, true, null);//Turnover_Group_Code
		addColumn("Column_6", res.getString("Turnover_Group"), String.class, true, null);//Turnover_Group
		addColumn("Column_7", res.getString("System_User1"), String.class, true, null);//System_User
		// Typed Timestamp, so a row without a turnover definition puts null here rather than an
		// empty string.
		addColumn("Column_8", res.getString("Timestamp1"), Timestamp.class, true, null);//Timestamp
	}
	
	@Override
	protected ArrayList mapObjectToRow(Object obj) {
		WeighingCategoryPerCustomer po = (WeighingCategoryPerCustomer) obj;
		ArrayList row = new ArrayList();
		// Cast to long so the boxed value is a Long, as column 0 declares.
		row.add((long)po.getID());
		// The code and description come from the linked weighing category, with the description in
		// the current language.
		row.add(po.getWeighingCategory().getCode());
		row.add(po.getWeighingCategory().getDescription(ABSSettings.getCurrentLanguage()));
		if (po.getTaxGroup() != null) {
			row.add(po.getTaxGroup().getCode());
			row.add(po.getTaxGroup().getDescription());
		} else {
			row.add("");
			row.add("");
		}
		// Null means no entry was left after filtering. The else branch then fills columns 5 to 8
		// with three empty strings and a null.
		CustomerWeighingCategTogDef tg = getWeighingCategTogDef(po);
		if (tg != null) {
			row.add(tg.getTurnoverGroup().getCode());
			row.add(tg.getTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage()));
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
	protected CustomerWeighingCategTogDef getWeighingCategTogDef(WeighingCategoryPerCustomer po) {
		if ((po.getAllTurnoverGroups() == null) || (po.getAllTurnoverGroups().size() == 0)) {
			return null;
		} else {
			Iterator it = po.getAllTurnoverGroups().iterator();
			ArrayList   found = new ArrayList();
			CustomerWeighingCategTogDef cptd;
			while (it.hasNext()) {
				cptd = (CustomerWeighingCategTogDef)it.next();
				// Any type is accepted, and only entries flagged 'D' are dropped. For example, a
				// list of two with one flagged entry returns the other.
				if ((cptd.getDbFlag() != 'D')) {
				    found.add(cptd);
				}
			}
			if (found.size() == 0)  {
				return null;
			} else if (found.size() > 1) {
				// Two or more remaining entries yield a new definition whose group code and
				// description are both the lblMultiple text.
				cptd = new CustomerWeighingCategTogDef();
				cptd.setTurnoverGroup(new TurnoverGroup());
				cptd.getTurnoverGroup().setCode(res.getString("lblMultiple"));
				cptd.getTurnoverGroup().addDescription(new DescriptionObject('X', ABSSettings.getCurrentLanguage(), res.getString("lblMultiple")));
				return cptd;
			} else if (found.size() == 1) {
				return (CustomerWeighingCategTogDef)found.get(0);
			} else {
				return null;
			}
		}
	}
}
