package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.WebUserDialog;
import obvatia.bl.customer.WEBUser;
import obvatia.forms.applicationaccess.WebUserMenuTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Form of one web user: login name, e-mail address, active, use for wearers web, and the menu
 * dialogs of the user (WebUserMenuTable).
 */
public class JWebUser extends JABSPresentationObject {

	private ABSResourceBundle res;
	protected JLabel lblLoginName, lblEmailAddress, lblUseForWearerWeb;
	protected JABSTextField txtLoginName, txtEmailAddress;
	protected JABSCheckBox cbActive, cbUseForWearerWeb;
	protected WebUserMenuTable menuTable;
	/** system setting NEWWEBAPPLICATION; read by the customer links of the web user */
	boolean useNewWebApplication;

	public JWebUser() {
		try {
			useNewWebApplication = ProxyAppServer.getInstance().getBooleanSettingValue("NEWWEBAPPLICATION");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		setCurrentObject(new WEBUser());
	}

	public String getLoginName() {
		return txtLoginName.getText();
	}

	/** the menu dialog selected in the menu table */
	public WebUserDialog getWebUserDialog() {
		return (WebUserDialog) menuTable.getSelectedObject();
	}

	protected void mapObjectToScreen(PersistentObject po) {
		WEBUser wu = (WEBUser) po;
		txtLoginName.setText(wu.getLoginName());
		txtEmailAddress.setText(wu.getEmailAddress());
		cbActive.setSelected(wu.getID() <= 0 || wu.isActive());
		cbUseForWearerWeb.setSelected(wu.getUseForWearerWeb() == 1);
		menuTable.setParentObject(wu);
		menuTable.populate();
	}

	protected void mapScreenToObject(PersistentObject po) {
		WEBUser wu = (WEBUser) po;
		wu.setLoginName(txtLoginName.getText());
		wu.setEmailAddress(txtEmailAddress.getText());
		wu.setActive(cbActive.isSelected());
		wu.setUseForWearerWeb(cbUseForWearerWeb.isSelected() ? 1 : 0);
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, WEBUser.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
	}

	public void remove() throws Exception {
		ProxyAppServer.getInstance().getCustomerMgr().genericDelete(getCurrentObject().getID(), WEBUser.class);
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("WebUser_Res");
		lblLoginName = new JLabel(res.getString("lblLoginName_Text"));
		txtLoginName = new JABSTextField(20);
		txtLoginName.setNotNull(true);
		lblEmailAddress = new JLabel(res.getString("lblEmailAddress"));
		txtEmailAddress = new JABSTextField(30);
		cbActive = new JABSCheckBox(res.getString("Active"));
		lblUseForWearerWeb = new JLabel(res.getString("lblUseForWearerWeb"));
		cbUseForWearerWeb = new JABSCheckBox();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		JLabel[] labels = { lblLoginName, lblEmailAddress, new JLabel(), lblUseForWearerWeb };
		java.awt.Component[] fields = { txtLoginName, txtEmailAddress, cbActive, cbUseForWearerWeb };
		for (int i = 0; i < labels.length; i++) {
			panel.addComponent(labels[i], i + 1, 1);
			panel.addComponent(fields[i], i + 1, 2);
		}
		menuTable = new WebUserMenuTable(this);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
		add(menuTable, BorderLayout.CENTER);
	}
}
