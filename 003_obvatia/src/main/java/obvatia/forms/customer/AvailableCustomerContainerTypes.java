/*
 * A selection dialog that lets the user choose the active container types a customer may use.
 * getInitialCollectionAvailable builds one customer row for each active container type,
 * getCollectionSelected takes the rows of the parent table that are not flagged 'D', and
 * selectedObject2TableObject passes chosen rows back unchanged. The header shows the number and
 * name of the parent customer.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerContainerType;
import obvatia.bl.delivery.ContainerType;
import obvatia.models.customer.CustomerAllowedContainerTypesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

import javax.swing.JLabel;

/**
 * Selection dialog of the container types a customer is allowed to use. The chosen types go back
 * to the customer's table, saved with the customer.
 */
public class AvailableCustomerContainerTypes extends JABSAvailableOptions {

	ABSResourceBundle res;
	private JABSRedisplayField txtCustomer;

	public AvailableCustomerContainerTypes(int accessLevel, JABSTablePanel tablePanel, boolean dbAccessEnabled) {
		super(accessLevel, tablePanel, dbAccessEnabled);
		// createHeaderPanel loads the bundle too when res is still null, so it is loaded by
		// whichever of the two runs first.
		if (res == null) {
			res = ABSResourceBundle.getBundle("AllowedContainerTypes_Res");
		}
		setTitleForm(res.getString("titleAllowedContainerTypes"));
		setTitleAvailable(res.getString("titleAvailableContainerTypes"));
		setTitleSelected(res.getString("titleSelectedContainerTypes"));
	}

	protected IABSTableModel initTableModel() {
		return new CustomerAllowedContainerTypesTableModel();
	}

	/** every active container type, as a row of the customer with the type's ID */
	public ArrayList getInitialCollectionAvailable() {
		ArrayList allData = new ArrayList();
		try {
			// All container types are fetched, and inactive ones are skipped.
			for (Object o : ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(null, ContainerType.class)) {
				ContainerType ct = (ContainerType) o;
				if (ct.isActive()) {
					CustomerContainerType cct = new CustomerContainerType();
					// The new row takes the container type's own ID and is marked with flag 'I'.
					cct.setID(ct.getID());
					cct.setContainerType(ct);
					cct.setDbFlag('I');
					allData.add(cct);
				}
			}
		} catch (Exception ex) {
			// On an error the exception is handled, and the rows gathered so far are still
			// returned.
			ExceptionHandler.handle(ex);
		}
		return allData;
	}

	public ArrayList getCollectionSelected() {
		ArrayList selected = new ArrayList();
		for (Object o : parentTablePanel.getTableModel().getDataArray()) {
			// Rows flagged 'D' are left out, so they do not appear as selected.
			if (((CustomerContainerType) o).getDbFlag() != 'D') {
				selected.add(o);
			}
		}
		return selected;
	}

	public PersistentObject selectedObject2TableObject(PersistentObject po) {
		// The chosen row is already a CustomerContainerType, so it goes into the table as it is.
		return po;
	}

	public void fillHeaderPanelControls() {
		Customer customer = (Customer) getParentObject();
		// The header is filled only when a customer is set and the header panel has been built.
		if (customer != null && txtCustomer != null) {
			txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
		}
	}

	protected void createHeaderPanel() {
		if (res == null) {
			res = ABSResourceBundle.getBundle("AllowedContainerTypes_Res");
		}
		headerPanel = new ABSGridBagPanel();
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		((ABSGridBagPanel) headerPanel).addComponent(new JLabel(res.getString("lblCustomer_Text")), 1, 1);
		((ABSGridBagPanel) headerPanel).addComponent(txtCustomer, 1, 2);
	}
}
