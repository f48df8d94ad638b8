/*
 * Edits a SicCode record made up of a code and a single plain-text description, saved through the
 * customer manager. The constructor seeds an empty SicCode as the current object, and create
 * writes the returned ID back into it. remove does nothing. The two map methods copy the two
 * fields to and from the object.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.SicCode;
import obvatia.forms.billing.SpecialChargeChildTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JSicCode extends JABSPresentationObject {

	private ABSResourceBundle res;

	protected JPanel panelMain;

	protected JLabel lblCode;

	protected JABSStringTextField txtCode;

	protected JLabel lblDescription;

	protected JABSDescriptionField txtDescription;
	
	protected SpecialChargeChildTable specialChargesTable;

	public JSicCode() {
		super();
		setCurrentObject(new SicCode());
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#create()
	 */
	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The ID returned by genericCreate becomes the object's ID, so a later store updates the
		// created record.
		po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#load(long)
	 */
	public PersistentObject load(long id) throws Exception {
		PersistentObject po = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, SicCode.class);
		return po;
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#remove()
	 */
	public void remove() throws Exception {
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#store()
	 */
	public void store() throws Exception {
		ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#mapScreenToObject(obvatia.bl.PersistentObject)
	 */
	protected void mapScreenToObject(PersistentObject po) {
		SicCode c = (SicCode) po;
		c.setCode(txtCode.getText());
		// The description is stored as plain text taken from the field, not as a language-specific
		// description object.
		c.setDescription(txtDescription.getText());
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#mapObjectToScreen(obvatia.bl.PersistentObject)
	 */
	protected void mapObjectToScreen(PersistentObject po) {
		SicCode c = (SicCode) po;
		txtCode.setText(c.getCode());
		txtDescription.setText(c.getDescription());
	}

	public JComponent getFocusedComponent(int mode) {
		// Mode 2 focuses the description; every other mode focuses the code.
		switch (mode) {
			case 2:
				return txtDescription;
			default:
				return txtCode;
		}
	}

	protected void initialize() {

		res = ABSResourceBundle.getBundle("SicCode_Res");

		lblCode = new JLabel();
		lblCode.setText(res.getString("lblCode_Text"));

		txtCode = new JABSStringTextField();
		txtCode.setNotNull(true);
		// The code is required, limited to 6 characters and upper-cased; the description below is
		// limited to 40.
		txtCode.setNoOfChars(6);
		txtCode.setUppercase(true);
		txtCode.setPreferredSize(obvatia.swing.ABSGridBagPanel.SHORT_FIELD);
		lblCode.setLabelFor(txtCode);

		lblDescription = new JLabel();
		lblDescription.setText(res.getString("lblDescription_Text"));

		txtDescription = new JABSDescriptionField();
		txtDescription.setNoOfChars(40);
		txtDescription.setPreferredSize(obvatia.swing.ABSGridBagPanel.LONG_FIELD);
		lblDescription.setLabelFor(txtDescription);
	}

	protected void jbInit() {
		initialize();

		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblCode, 1, 1);
		// Both input fields span two grid columns and stretch horizontally.
		gridBagPanel.addFilledComponent(txtCode, 1, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblDescription, 2, 1);
		gridBagPanel.addFilledComponent(txtDescription, 2, 2, 2, 1, GridBagConstraints.HORIZONTAL);

		this.setLayout(new BorderLayout());
		this.add(gridBagPanel, BorderLayout.CENTER);

	}

	protected boolean validateObject() {
		// Only the base checks apply, and their result passes through unchanged.
		if (!super.validateObject())
			return false;

		return true;
	}
}
