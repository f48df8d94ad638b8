package obvatia.forms.customer;

import obvatia.bl.customer.WEBUser;
import obvatia.models.customer.WebUserTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table of the web users; a web user, its menu dialogs and its customers are added and changed in JWebUser.
 */
public class WebUserTable extends JABSTablePanel {
	private ABSResourceBundle res = ABSResourceBundle.getBundle("WebUser_Res");

	public WebUserTable(Frame f) {
		super(true, 111);
		setTitle(res.getString("titleWebUsers"));
		populate();
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new WebUserDialog(getAccessLevel(), tableModel);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new WebUserTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		// the columns of WebUserTableModel that every installation shows: login name, customer, active, garments,
		// non garments, sales items, read only, language, system user, timestamp
		int[] widths = { 150, 200, 50, 60, 80, 80, 70, 70, 90, 120 };
		TableColumnModel tcm = new DefaultTableColumnModel();
		for (int i = 0; i < widths.length; i++)
			tcm.addColumn(new TableColumn(i, widths[i]));
		return tcm;
	}

	/** the web users of the current business unit's plant (new web application) or business unit (old one) */
	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		if (sc == null)
			sc = new SelectionCriteria();
		sc.addConditionWithDeletePrevious("newwebapp", 1, ProxyAppServer.getInstance().getBooleanSettingValue("NEWWEBAPPLICATION"), 9);
		return ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, WEBUser.class);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, WEBUser.class);
	}

	/**
	 * Data entry dialog of one web user.
	 */
	public class WebUserDialog extends JDataEntryDialog {
		public WebUserDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			setTitleForm(res.getString("titleWebUser"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			return new JWebUser();
		}
	}
}
