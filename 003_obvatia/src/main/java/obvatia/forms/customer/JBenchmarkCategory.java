/*
 * Form that edits one BenchmarkCategory record through a code field and a description field on a
 * grid. The constructor installs an empty BenchmarkCategory as the current object. create, load,
 * store and remove pass that object, or its ID, to the customer manager reached through
 * ProxyAppServer. mapObjectToScreen and mapScreenToObject copy the code and description between
 * the object and the two fields. jbInit calls initialize first, because the layout step adds the
 * components that initialize builds.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.BenchmarkCategory;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JBenchmarkCategory extends JABSPresentationObject {
	private ABSResourceBundle res;

	protected JPanel panelMain;
	protected JLabel lblCode;
	protected JABSStringTextField txtCode;
	protected JLabel lblDescription;
	protected JABSDescriptionField txtDescription;

	public JBenchmarkCategory() {
		setCurrentObject(new BenchmarkCategory());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The server returns the new record's ID, which is written back onto the same object so
		// later store or remove calls address the created row.
		po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
	}

	public PersistentObject load(long id) throws Exception {

		PersistentObject po = ProxyAppServer
			.getInstance()
			.getCustomerMgr()
			.genericLoad(id, BenchmarkCategory.class);

		return po;
	}

	public void remove() throws Exception {

		// The ID comes from the current object, so it refers to a stored row only after a create
		// or a load has set it.
		ProxyAppServer.getInstance().getCustomerMgr().genericDelete(getCurrentObject().getID(), BenchmarkCategory.class);
	}

	public void store() throws Exception {

		ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
	}

	protected void mapScreenToObject(PersistentObject po) {

		// The cast expects the BenchmarkCategory set up by this form; any other PersistentObject
		// type throws ClassCastException.
		BenchmarkCategory benchmark = (BenchmarkCategory)po;
		benchmark.setCode(this.txtCode.getText());
		benchmark.setDescription(this.txtDescription.getText());
	}

	protected void mapObjectToScreen(PersistentObject po) {

		BenchmarkCategory benchmark = (BenchmarkCategory)po;
		this.txtCode.setText(benchmark.getCode());
		this.txtDescription.setText(benchmark.getDescription());
	}

	public JComponent getFocusedComponent(int mode) {
		// Mode 2 puts the cursor on the description; every other mode starts on the code field.
		switch (mode) {		
			case 2:
				return txtDescription;			
			default:
				return txtCode;
		}
	}

	protected void initialize() {

		res = ABSResourceBundle.getBundle("BenchmarkCategory_Res");
		lblCode = new JLabel();
		lblCode.setText(res.getString("lblCode"));
		txtCode = new JABSStringTextField();
		// The code is required, limited to 6 characters and forced to upper case, while the
		// description allows 30 characters.
		txtCode.setNotNull(true);
		txtCode.setNoOfChars(6);
		txtCode.setUppercase(true);
		txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtCode.setABSToolTipText(res.getString("txtCode_ABSToolTipText"));
		lblCode.setLabelFor(txtCode);
		lblDescription = new JLabel();
		lblDescription.setText(res.getString("lblDescription"));
		txtDescription = new JABSDescriptionField();
		txtDescription.setNoOfChars(30);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtDescription.setABSToolTipText(res.getString("txtDescription_ABSToolTipText"));
		lblDescription.setLabelFor(txtDescription);
	}

	protected void jbInit() {

		initialize();
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

		// Labels go in column 1 and fields in column 2, with code on row 1 and description on row
		// 2.
		gridBagPanel.addComponent(lblCode, 1, 1);
		gridBagPanel.addComponent(txtCode, 1, 2);
		gridBagPanel.addComponent(lblDescription, 2, 1);
		gridBagPanel.addComponent(txtDescription, 2, 2);

		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.CENTER);
	}
}
