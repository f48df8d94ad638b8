/*
 * Edits a national account, which consists of a code and a description. jbInit creates and lays
 * out the two labelled fields. The mapping methods copy the two values between the fields and the
 * record, and create, load, remove and store each make one generic call on the customer manager.
 * create writes the new ID back into the current object, and getFocusedComponent places the cursor
 * on the description in mode 2 and on the code otherwise.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.NationalAccount;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Form of a national account: its code and description, saved through the customer manager.
 */
public class JNationalAccount extends JABSPresentationObject {
	private JLabel lblCode;
	private JABSStringTextField txtCode;
	private JLabel lblDescription;
	private JABSStringTextField txtDescription;

	public JNationalAccount() {
		setCurrentObject(new NationalAccount());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The ID returned by genericCreate is kept on the object, so later store and remove calls
		// address the created row.
		po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, NationalAccount.class);
	}

	public void remove() throws Exception {
		ProxyAppServer.getInstance().getCustomerMgr().genericDelete(getCurrentObject().getID(), NationalAccount.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
	}

	protected void mapScreenToObject(PersistentObject po) {
		NationalAccount na = (NationalAccount) po;
		na.setCode(txtCode.getText());
		na.setDescription(txtDescription.getText());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		NationalAccount na = (NationalAccount) po;
		txtCode.setText(na.getCode());
		txtDescription.setText(na.getDescription());
	}

	public JComponent getFocusedComponent(int mode) {
		// In mode 2 focus starts on the description; in every other mode it starts on the code.
		return mode == 2 ? txtDescription : txtCode;
	}

	protected void jbInit() {
		// The bundle is only needed while the labels are built, so it stays local.
		ABSResourceBundle res = ABSResourceBundle.getBundle("NationalAccount_Res");
		lblCode = new JLabel(res.getString("lblCode_Text"));
		txtCode = new JABSStringTextField();
		// The code is required, at most 10 characters and uppercased. The description below is
		// optional and at most 40 characters.
		txtCode.setNotNull(true);
		txtCode.setNoOfChars(10);
		txtCode.setUppercase(true);
		txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		// setLabelFor ties each label to its field, so Swing treats the label as belonging to that
		// field.
		lblCode.setLabelFor(txtCode);
		lblDescription = new JLabel(res.getString("lblDescription_Text"));
		txtDescription = new JABSStringTextField();
		txtDescription.setNoOfChars(40);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDescription.setLabelFor(txtDescription);
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblCode, 1, 1);
		gridBagPanel.addComponent(txtCode, 1, 2);
		gridBagPanel.addComponent(lblDescription, 2, 1);
		gridBagPanel.addComponent(txtDescription, 2, 2);
		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.CENTER);
	}
}
