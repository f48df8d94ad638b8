/*
 * Edits one WEBUser: login name, password, e-mail, language and two check boxes in a grid, with
 * tabs below for its customers table and its menu dialog table. mapObjectToScreen fills the fields
 * and has both tables load this user's data. mapScreenToObject copies the fields and the customers
 * table's rows back. It sets the password only when one was typed and the plant only when none is
 * set. The constructor reads the NEWWEBAPPLICATION setting, and persistence uses the customer
 * manager's generic calls.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.WebUserDialog;
import obvatia.bl.customer.WEBUser;
import obvatia.forms.applicationaccess.WebUserMenuTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPasswordField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * Form of one web user: login name, password, e-mail address, language, active, use for wearers
 * web, the menu dialogs of the user (WebUserMenuTable) and its customers (WebUserCustomersTable).
 * A new web user belongs to the plant of the current business unit.
 */
public class JWebUser extends JABSPresentationObject {

	private ABSResourceBundle res;
	protected JLabel lblLoginName, lblPassword, lblEmailAddress, lblLanguage, lblUseForWearerWeb;
	protected JABSTextField txtLoginName, txtEmailAddress;
	protected JABSPasswordField txtPassword;
	protected LanguageComboBox cmbLanguage;
	protected JABSCheckBox cbActive, cbUseForWearerWeb;
	protected WebUserMenuTable menuTable;
	protected WebUserCustomersTable customersTable;
	/** system setting NEWWEBAPPLICATION; read by the customer links of the web user */
	boolean useNewWebApplication;

	public JWebUser() {
		try {
			// A failed read is only logged, and useNewWebApplication keeps its default of false.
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
		// the stored password is not shown; a new user needs one
		txtPassword.setText("");
		// A password is required only in modes 1 and 4; elsewhere an empty field leaves the stored
		// password as it is, as mapScreenToObject shows.
		txtPassword.setNotNull(getMode() == 1 || getMode() == 4);
		cmbLanguage.setSelectedItem(wu.getLanguage());
		// A user with an ID of 0 or less shows as active; a stored user shows its own flag.
		cbActive.setSelected(wu.getID() <= 0 || wu.isActive());
		// The flag is held as an int, with 1 meaning checked.
		cbUseForWearerWeb.setSelected(wu.getUseForWearerWeb() == 1);
		// The menu table receives this user as its parent before it populates, so it lists this
		// user's dialogs.
		menuTable.setParentObject(wu);
		menuTable.populate();
		customersTable.populate(wu);
	}

	protected void mapScreenToObject(PersistentObject po) {
		WEBUser wu = (WEBUser) po;
		wu.setLoginName(txtLoginName.getText());
		wu.setEmailAddress(txtEmailAddress.getText());
		// An empty field leaves the password unchanged; only a typed value is set, as plain text.
		if (txtPassword.getText() != null && !txtPassword.getText().isEmpty())
			wu.setPlainPassword(txtPassword.getText());
		wu.setLanguage((obvatia.bl.customer.Language) cmbLanguage.getSelectedItem());
		if (wu.getPlant() == null)
			wu.setPlant(ABSSettings.getCurrentBusinessUnit().getPlant());
		// The user's customers are replaced by the table's current rows, so rows added or removed
		// in the table are carried over.
		wu.setAllCustomers(customersTable.getTableModel().getDataArray());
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
		lblPassword = new JLabel(res.getString("lblPassword"));
		txtPassword = new JABSPasswordField();
		lblPassword.setLabelFor(txtPassword);
		lblEmailAddress = new JLabel(res.getString("lblEmailAddress"));
		txtEmailAddress = new JABSTextField(30);
		lblLanguage = new JLabel(res.getString("Language"));
		cmbLanguage = LanguageComboBox.createComboBox();
		cmbLanguage.setNotNull(true);
		cbActive = new JABSCheckBox(res.getString("Active"));
		lblUseForWearerWeb = new JLabel(res.getString("lblUseForWearerWeb"));
		cbUseForWearerWeb = new JABSCheckBox();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		// The empty JLabel fills the label column of the Active row, whose check box carries its
		// own text. Labels and fields pair by index on rows 1 to 6.
		JLabel[] labels = { lblLoginName, lblPassword, lblEmailAddress, lblLanguage, new JLabel(), lblUseForWearerWeb };
		java.awt.Component[] fields = { txtLoginName, txtPassword, txtEmailAddress, cmbLanguage, cbActive, cbUseForWearerWeb };
		for (int i = 0; i < labels.length; i++) {
			panel.addComponent(labels[i], i + 1, 1);
			panel.addComponent(fields[i], i + 1, 2);
		}
		menuTable = new WebUserMenuTable(this);
		customersTable = new WebUserCustomersTable(this);
		// The customers tab is added before the menu tab, so it is the first tab shown.
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(customersTable.getTitle(), customersTable);
		tabs.addTab(menuTable.getTitle(), menuTable);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
		add(tabs, BorderLayout.CENTER);
	}
}
