/*
 * Provides a form for editing a contract amendment type's code and description. jbInit first
 * builds the labelled fields in initialize and then lays them out in a grid. The two map methods
 * copy both values between the screen and the current object. load, store and create call the
 * contract manager's generic operations, and remove does nothing.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractAmendmentType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class JContractAmendmentType extends JABSPresentationObject {
	private JLabel lblCode;
	private JABSStringTextField txtCode;
	private JLabel lblDescription;
	private JABSStringTextField txtDescription;
	private ABSResourceBundle res;
	public JContractAmendmentType() {
		// Starting with a new object gives the map methods and create something to work on before
		// any load.
		setCurrentObject(new ContractAmendmentType());
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		ContractAmendmentType contractAmendmenttype = (ContractAmendmentType)po;
		txtCode.setText(contractAmendmenttype.getCode());
		txtDescription.setText(contractAmendmenttype.getDescription());
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
		ContractAmendmentType contractAmendmenttype = (ContractAmendmentType)po;
		contractAmendmenttype.setCode(txtCode.getText());
		contractAmendmenttype.setDescription(txtDescription.getText());
	}

	@Override
	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getContractMgr().genericLoad(oID, ContractAmendmentType.class);
	}

	@Override
	public void store() throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
	}

	@Override
	public void create() throws Exception{ 
		PersistentObject po = getCurrentObject();
		// The server-assigned ID is written back, so a later store updates the same record.
		po.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(po));
	}

	@Override
	public void remove() {
	}
	
	protected void initialize() {
		// The bundle is loaded here because initialize runs inside jbInit, before any label text
		// is read.
		res = ABSResourceBundle.getBundle("ContractType_Res");
		lblCode = new JLabel();
		lblCode.setText(res.getString("lblCode_Txt"));

		txtCode = new JABSStringTextField();
		// The code is required, at most 6 characters, and uppercase.
		txtCode.setNoOfChars(6);
		txtCode.setNotNull(true);
		txtCode.setUppercase(true);
		txtCode.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
		lblCode.setLabelFor(txtCode);

		lblDescription = new JLabel();
		lblDescription.setText(res.getString("lblDescription_Txt"));

		// The description is required and at most 30 characters.
		txtDescription = new JABSStringTextField(30);
		txtDescription.setNoOfChars(30);
		txtDescription.setNotNull(true);
		txtDescription.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		lblDescription.setLabelFor(txtDescription);

	}
	@Override
	protected void jbInit() {
		// The components are created in initialize, so it must run before they are added to the
		// grid.
		initialize();
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblCode, 1, 1);
		gridBagPanel.addComponent(txtCode, 1, 2);
		gridBagPanel.addComponent(lblDescription, 2, 1);
		gridBagPanel.addComponent(txtDescription, 2, 2);
		setLayout(new BorderLayout());
		// Placing the grid at WEST keeps it at its preferred width instead of stretching it across
		// the form.
		add(gridBagPanel, BorderLayout.WEST);
	}

}
