/*
 * Edits a communication method: the inherited code and multi-language description fields plus a
 * default flag. Create, load, store and remove go through the customer manager's generic calls.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CommunicationMethod;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

final public class JCommunicationMethod extends JPOCodeMLDescription
{
	JABSCheckBox cbDefault;

	public JCommunicationMethod(){
		setCurrentObject(new CommunicationMethod());
		setDescriptionLength(30);
	}

	public void create() throws Exception{
		PersistentObject po = getCurrentObject();
		// Writes the ID returned by genericCreate back onto the current object.
		po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
	}

	public PersistentObject load(long id) throws Exception{
		return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, CommunicationMethod.class);
	}

	public void remove() throws Exception{
		ProxyAppServer.getInstance().getCustomerMgr().genericDelete(getCurrentObject().getID(), CommunicationMethod.class);
	}

	public void store() throws Exception{
		ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
	}

	protected void mapScreenToObject(PersistentObject po){
		super.mapScreenToObject(po);
		CommunicationMethod cm = (CommunicationMethod) po;
		cm.setDefault(cbDefault.isSelected());
	}

	protected void mapObjectToScreen(PersistentObject po){
		super.mapObjectToScreen(po);
		CommunicationMethod cm = (CommunicationMethod) po;
		cbDefault.setSelected(cm.isDefault());
		// A method already marked default gets a locked checkbox in every mode except 4. Otherwise
		// the box is enabled unless the access level is 1, in which case its enabled state is left
		// unchanged.
		if (cm.isDefault() && getMode() != 4){
			cbDefault.setEnabled(false);
		}
		else
		{
			if(getAccessLevel() != 1){
				cbDefault.setEnabled(true);
			}
		}
	}

	protected void jbInit(){
		ABSResourceBundle res = ABSResourceBundle.getBundle("CommunicationMethod_Res");
		// initialize builds the inherited code and description fields used in the layout;
		// cbDefault is created here, afterwards.
		initialize();
		cbDefault = new JABSCheckBox();
		cbDefault.setText(res.getString("lblDefault_Text"));
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblCode, 1, 1);
		gridBagPanel.addComponent(txtCode, 1, 2);
		gridBagPanel.addComponent(lblDescription, 2, 1);
		gridBagPanel.addComponent(txtDescription, 2, 2);
		gridBagPanel.addComponent(cbDefault, 3, 2);
		
		// The per-language descriptions grid is added only when more than one language is
		// configured.
		if(ABSSettings.getAllConfiguredLanguages().size() > 1){
			gridBagPanel.addFilledComponent(descriptionsGrid, 4, 1, 2, 7, 1);
		}
		
		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.CENTER);
	}
}
