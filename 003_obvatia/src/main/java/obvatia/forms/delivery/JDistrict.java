/*
 * A screen for keeping a district's code and description. It maps two text fields to and from a
 * District, and loads, creates and updates it through the delivery manager. jbInit calls
 * initialize to build the fields, then lays them out in two label and field rows.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.District;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class JDistrict extends JABSPresentationObject {
	
	private ABSResourceBundle res;
	private JLabel lblDescription;
	private JLabel lblCode;
	private JABSStringTextField txtDescription;
	private JABSStringTextField txtCode;
	
	public JDistrict() {
		setCurrentObject(new District());
	}

	protected void mapObjectToScreen(PersistentObject po){
		District district = (District)po;
		txtCode.setText(district.getCode());
		txtDescription.setText(district.getDescription());
	}

	protected void mapScreenToObject(PersistentObject po){
		District district = (District)po;
		district.setCode(txtCode.getText());
		district.setDescription(txtDescription.getText());
	}

	/**
	 * Loads the district through the delivery manager by ID.
	 */
	public PersistentObject load(long oID) throws Exception{
		return ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(oID, District.class);		
	}	

	public void store() throws Exception{
		ProxyAppServer.getInstance().getDeliveryMgr().genericUpdate(getCurrentObject());
	}
		
	/**
	 * Stores the server-assigned ID on the current object, so a later store updates that same
	 * record.
	 */
	public void create() throws Exception{
		PersistentObject po = getCurrentObject();
		po.setID(ProxyAppServer.getInstance().getDeliveryMgr().genericCreate(po));
	}

	public void remove() throws Exception {

	}
	
	protected void initialize () {
		res = ABSResourceBundle.getBundle ("District_Res");
		lblCode = new JLabel();
		lblCode.setText(res.getString ("lblCode_Text"));

		// The code is required, at most 6 characters and upper-cased. The description below is
		// required and at most 30 characters.
		txtCode = new JABSStringTextField();
		txtCode.setNotNull(true);
		txtCode.setNoOfChars(6);
		txtCode.setUppercase(true);
		txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblCode.setLabelFor(txtCode);		
		
		lblDescription = new JLabel();
		lblDescription.setText(res.getString ("lblDescription_Text"));

		txtDescription = new JABSStringTextField();
		txtDescription.setNotNull(true);
		txtDescription.setNoOfChars(30);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDescription.setLabelFor(txtDescription);		

	}

	/**
	 * The fields must exist before layout, so initialize runs first.
	 */
	protected void jbInit() {
		initialize();
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblCode,1,1);
		gridBagPanel.addComponent(txtCode,1,2);
		gridBagPanel.addComponent(lblDescription,2,1);
		gridBagPanel.addComponent(txtDescription,2,2);
		
		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.WEST);	
	}
	
}
