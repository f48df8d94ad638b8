/*
 * Builds the lists of a two-list selection form that links user groups to one general price list.
 * getInitialCollectionAvailable asks the application access manager for the user groups of the
 * current business unit's plant. It wraps each group in a new PriceListUserGroup pointing at the
 * parent price list. getCollectionSelected takes the parent table's rows, and
 * selectedObject2TableObject passes a chosen row through unchanged. The header shows the price
 * list's code and description once createHeaderPanel has made its field.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.PriceListUserGroup;
import obvatia.models.customer.UserGroupsPerPriceListTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

import javax.swing.JLabel;

/**
 * Selection dialog of the user groups allowed to use a general price list; the user groups of the
 * current plant are offered.
 */
public class AvailableUserGroupsPerPriceList extends JABSAvailableOptions {

	ABSResourceBundle res;
	private JABSRedisplayField txtPriceList;

	public AvailableUserGroupsPerPriceList(int accessLevel, JABSTablePanel tablePanel, boolean dbAccessEnabled) {
		super(accessLevel, tablePanel, dbAccessEnabled);
		// res is loaded here or in createHeaderPanel, whichever finds it null first, and is reused
		// afterwards.
		if (res == null) {
			res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
		}
		setTitleForm(res.getString("titleAllowedUserGroups"));
		setTitleAvailable(res.getString("titleAvailableUserGroups"));
		setTitleSelected(res.getString("titleSelectedUserGroups"));
	}

	protected IABSTableModel initTableModel() {
		return new UserGroupsPerPriceListTableModel();
	}

	/** the user groups of the plant, each as a row of the price list with the group's ID */
	public ArrayList getInitialCollectionAvailable() {
		ArrayList allData = new ArrayList();
		try {
			// Any exception thrown while finding the plant or loading its groups lands in the
			// catch below, which reports it and returns the rows built so far.
			ArrayList userGroups = ProxyAppServer.getInstance().getApplicationAccessMgr()
					.getUserGroupsForPlant(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
			// A null result from the manager gives no candidates rather than an error.
			if (userGroups != null) {
				for (Object o : userGroups) {
					UserGroup ug = (UserGroup) o;
					PriceListUserGroup plug = new PriceListUserGroup();
					// The candidate carries the user group's ID, so group 12 becomes a row with ID
					// 12, one per group.
					plug.setID(ug.getID());
					plug.setUserGroup(ug);
					// Every candidate refers to the same parent price list, read through
					// getParentObject on each pass.
					plug.setGeneralPriceList((GeneralPriceList) getParentObject());
					plug.setDbFlag('I');
					allData.add(plug);
				}
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		return allData;
	}

	public ArrayList getCollectionSelected() {
		ArrayList selected = new ArrayList();
		for (Object o : parentTablePanel.getTableModel().getDataArray()) {
			// Rows flagged 'D' stay in the table but are left out of the selected list.
			if (((PriceListUserGroup) o).getDbFlag() != 'D') {
				selected.add(o);
			}
		}
		return selected;
	}

	public PersistentObject selectedObject2TableObject(PersistentObject po) {
		return po;
	}

	public void fillHeaderPanelControls() {
		GeneralPriceList gpl = (GeneralPriceList) getParentObject();
		// Skipped until createHeaderPanel has created txtPriceList and while there is no parent
		// price list.
		if (gpl != null && txtPriceList != null) {
			txtPriceList.setText(gpl.getCode(), gpl.getDescription());
		}
	}

	protected void createHeaderPanel() {
		if (res == null) {
			res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
		}
		headerPanel = new ABSGridBagPanel();
		txtPriceList = new JABSRedisplayField();
		txtPriceList.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		((ABSGridBagPanel) headerPanel).addComponent(new JLabel(res.getString("lblPriceList_Text")), 1, 1);
		((ABSGridBagPanel) headerPanel).addComponent(txtPriceList, 1, 2);
	}
}
