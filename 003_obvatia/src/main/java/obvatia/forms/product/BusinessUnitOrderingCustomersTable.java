/*
 * Lists one row per ordering customer of the business unit selected in the settings, fetched from
 * the plant manager with a filter on that unit's ID. Each row is a DTO whose fields fill six
 * columns, with headers looked up in the resource bundle. Adding or editing a row opens an inner
 * data entry dialog built around the ordering customer form.
 */
package obvatia.forms.product;

import obvatia.dto.plant.DTOBusinessUnitOrderingCustomer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

/**
 * Table of the ordering customers of the current business unit: the customers whose orders it imports, with the
 * contact persons told of an import without and with errors. A row is added and changed in
 * JBusinessUnitOrderingCustomers; as that form removes nothing, the table has no delete button.
 */
public class BusinessUnitOrderingCustomersTable extends JABSTablePanel {

	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("BusinessUnitOrderingCustomers_Res");

	public BusinessUnitOrderingCustomersTable(Frame f) {
		super(true, CONFIG_ADD | CONFIG_MODIFY | CONFIG_SHOW_COLUMNS | CONFIG_PRINT);
		setTitle(res.getString("titleBusinessUnitOrderingCustomers"));
		// The parent must be set before populate, because getCollection reads its ID to restrict
		// the rows to this unit.
		setParentObject(ABSSettings.getCurrentBusinessUnit());
		populate();
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// Null criteria are replaced by an empty set, so the business unit condition can always be
		// added; criteria that are passed in are extended in place.
		if (conditions == null)
			conditions = new SelectionCriteria();
		conditions.addCondition("businessunit_id", 1, Long.valueOf(getParentObject().getID()), 9);
		return ProxyAppServer.getInstance().getPlantMgr().getCollectionForBUOrderingCustomersTable(conditions);
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new BusinessUnitOrderingCustomerDialog(getAccessLevel(), tableModel);
	}

	private class BusinessUnitOrderingCustomerDialog extends JDataEntryDialog {

		public BusinessUnitOrderingCustomerDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			setTitleForm(res.getString("titleBusinessUnitOrderingCustomer"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			return new JBusinessUnitOrderingCustomers();
		}
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new ABSPOTableModel() {
			// The entries are resource keys, not texts; getColumnName looks each one up, so the
			// order of this array sets the column order and must match the switch in getValueAt.
			private final String[] columns = { "lblCustomer", "lblContactPersonWithoutErr", "lblEmailOK",
					"lblContactPersonWithErr", "lblEmailFail", "lblImportFile" };

			@Override
			public int getColumnCount() {
				return columns.length;
			}

			@Override
			public String getColumnName(int col) {
				return res.getString(columns[col]);
			}

			@Override
			public Object getValueAt(int row, int col) {
				DTOBusinessUnitOrderingCustomer o = (DTOBusinessUnitOrderingCustomer) getObjectAt(row);
				switch (col) {
				case 0:
					// Customer number and name joined by a space, e.g. 100 and North give "100
					// North".
					return o.getCustomerNumber() + " " + o.getCustomerName();
				case 1:
					return o.getOkContactPersonName();
				case 2:
					return o.getOkEmailContactPerson();
				case 3:
					return o.getFailContactPersonName();
				case 4:
					return o.getFailEmailContactPerson();
				// The default branch serves the sixth column, the import file name.
				default:
					return o.getImportFileName();
				}
			}
		};
	}
}
