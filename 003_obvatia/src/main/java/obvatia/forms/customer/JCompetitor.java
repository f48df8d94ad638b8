/*
 * Edits a competitor's code and description, and loads, creates, updates and deletes it through
 * the contract manager's generic calls. initialize builds the labelled fields and jbInit lays them
 * out in two rows. The two mapping methods copy code and description between the fields and the
 * Competitor object, and getFocusedComponent picks the starting field by mode.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Competitor;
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

public class JCompetitor extends JABSPresentationObject
{
	/**
	 * Set in initialize; supplies the label texts from Competitor_Res.
	 */
	private ABSResourceBundle res;

	protected JPanel panelMain;
	protected JLabel lblCode;
	protected JABSStringTextField txtCode;
	protected JLabel lblDescription;
	protected JABSDescriptionField txtDescription;

	public JCompetitor(){
		setCurrentObject(new Competitor());
	}

	public void create() throws Exception{
		PersistentObject po = getCurrentObject();
		// genericCreate returns the new ID, which is written back onto the current object so later
		// store and remove calls use it.
		po.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(po));
	}

	public PersistentObject load(long id) throws Exception{
		PersistentObject po = ProxyAppServer.getInstance().getContractMgr().genericLoad(id, Competitor.class);
		return po;
	}

	public void remove() throws Exception{
		ProxyAppServer.getInstance().getContractMgr().genericDelete(getCurrentObject().getID(), Competitor.class);
	}

	public void store() throws Exception{
		ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
	}

	protected void mapScreenToObject(PersistentObject po){
		Competitor c = (Competitor) po;
		c.setCode(txtCode.getText());
		c.setDescription(txtDescription.getText());
	}

	protected void mapObjectToScreen(PersistentObject po){
		Competitor c = (Competitor) po;
		txtCode.setText(c.getCode());
		txtDescription.setText(c.getDescription());
	}

	public JComponent getFocusedComponent(int mode){
		// Mode 2 starts on the description; every other mode starts on the code field.
		switch (mode) {
			case 2 :
				return txtDescription;
			default :
				return txtCode;
		}
	}

	protected void initialize(){
		res = ABSResourceBundle.getBundle("Competitor_Res");
		lblCode = new JLabel();
		lblCode.setText(res.getString("lblCode_Text"));
		txtCode = new JABSStringTextField();
		// The code is required, limited to 6 characters and forced to uppercase.
		txtCode.setNotNull(true);
		txtCode.setNoOfChars(6);
		txtCode.setUppercase(true);
		txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblCode.setLabelFor(txtCode);
		lblDescription = new JLabel();
		lblDescription.setText(res.getString("lblDescription_Text"));
		txtDescription = new JABSDescriptionField();
		// The description allows 40 characters and, unlike the code, is not marked as required
		// here.
		txtDescription.setNoOfChars(40);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDescription.setLabelFor(txtDescription);
	}

	protected void jbInit(){
		initialize();
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblCode, 1, 1);
		gridBagPanel.addComponent(txtCode, 1, 2);
		gridBagPanel.addComponent(lblDescription, 2, 1);
		gridBagPanel.addComponent(txtDescription, 2, 2);
		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.CENTER);
	}
}
