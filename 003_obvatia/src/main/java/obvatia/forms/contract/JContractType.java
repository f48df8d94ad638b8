/*
 * A maintenance form for a contract type, holding a required uppercase code of up to 6 characters
 * and a required description of up to 40 characters. The map methods copy those two values between
 * the screen and a ContractType. load, store and create call the contract manager's generic
 * operations. remove does nothing.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class JContractType extends JABSPresentationObject
{
	private JLabel					lblCode;
	private JABSStringTextField		txtCode;
	private JLabel					lblDescription;
	private JABSStringTextField		txtDescription;
	private ABSResourceBundle			res; 
	
	public JContractType()
	{
		setCurrentObject(new ContractType());
	}
	
	protected void mapObjectToScreen(PersistentObject po)
	{
		// The object passed in must be a ContractType.
		ContractType contracttype = (ContractType)po;
		txtCode.setText(contracttype.getCode());
		txtDescription.setText(contracttype.getDescription());
	}
	
	protected void mapScreenToObject(PersistentObject po)
	{
		ContractType contracttype = (ContractType)po;
		contracttype.setCode(txtCode.getText());
		contracttype.setDescription(txtDescription.getText());
	}
	
	public PersistentObject load(long oID) throws Exception
	{
		return ProxyAppServer.getInstance().getContractMgr().genericLoad(oID, ContractType.class);
	}
	
	public void store() throws Exception
	{
		ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
	}
	
	public void create() throws Exception
	{
		PersistentObject po = getCurrentObject();
		// The key returned by the server becomes the current object's ID.
		po.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(po));
	}
	
	public void remove()
	{
	}
	
	protected void initialize()
	{
		res = ABSResourceBundle.getBundle("ContractType_Res");
		lblCode = new JLabel();
		lblCode.setText(res.getString("lblCode_Txt"));
		txtCode = new JABSStringTextField();
		// The code field accepts at most 6 characters, may not be empty and is forced to
		// uppercase.
		txtCode.setNoOfChars(6);
		txtCode.setNotNull(true);
		txtCode.setUppercase(true);
		txtCode.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
		lblCode.setLabelFor(txtCode);

		lblDescription = new JLabel();
		lblDescription.setText(res.getString("lblDescription_Txt"));
		txtDescription = new JABSStringTextField();
		// The description field accepts up to 40 characters and may not be empty.
		txtDescription.setNoOfChars(40);
		txtDescription.setNotNull(true);
		txtDescription.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		lblDescription.setLabelFor(txtDescription);
	}

	protected void jbInit()
	{
		// The components must exist before they are placed on the grid.
		initialize();
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		// The code goes on row 1 and the description on row 2, each with its label in column 1.
		gridBagPanel.addComponent(lblCode, 1, 1);
		gridBagPanel.addComponent(txtCode, 1, 2);
		gridBagPanel.addComponent(lblDescription, 2, 1);
		gridBagPanel.addComponent(txtDescription, 2, 2);
		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.WEST);
	}

}
