/*
 * Edit form for a delivery Status record, built on the shared code-plus-multilingual-description
 * form, adding status type, legacy code and factory description fields. Only the legacy code and
 * the inherited editable fields are written back. Type, code and factory description are shown but
 * disabled. Load, create and store go through the delivery manager's generic calls.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Status;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.models.delivery.StatusTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSLegacyCodeTextField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 *
 * presentation class for Status
 */
public final class JStatus extends JPOCodeMLDescription
{
	private ABSResourceBundle res;
	protected  JABSLegacyCodeTextField txtLegacyCode;
	protected  JLabel				   lblLegacyCode;
	protected JABSStringTextField txtType;
	protected JLabel lblType;
	protected JLabel lblFactoryDescription;
	protected JABSStringTextField txtFactoryDescription;
	
	/**
	* Constructor
	*/
	public JStatus() 
	{
		super();
		setCurrentObject(new Status());
		// Matches the 40-character limit set on txtDescription in initialize().
		setDescriptionLength(40);
	}
            
   /*
	* (non-Javadoc)
	* @see obvatia.swing.JABSPresentationObject#create()
	*/
	public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        po.setID(ProxyAppServer.getInstance().getDeliveryMgr().genericCreate(po));
	}

   /*
	* (non-Javadoc)
	* @see obvatia.swing.JABSPresentationObject#load(long)
	*/
	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(id, Status.class);
	}

   /*
	* (non-Javadoc)
	* @see obvatia.swing.JABSPresentationObject#remove()
	*/
	public void remove() throws Exception 
	{
	}

   /*
	* (non-Javadoc)
	* @see obvatia.swing.JABSPresentationObject#store()
	*/
	public void store() throws Exception 
	{
	    ProxyAppServer.getInstance().getDeliveryMgr().genericUpdate(getCurrentObject());
	}

	protected void initialize()
	{
		res = ABSResourceBundle.getBundle("Status_Res");
		// txtDescription and txtCode come from the base form and are not created here, so they are
		// sized only after super.initialize() has run.
		super.initialize();
		
		txtDescription.setNoOfChars(40);
		// The status code is limited to two characters and shown in a tiny field.
		txtCode.setNoOfChars(2);
		txtCode.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
			
		lblType = new JLabel();
		lblType.setText(res.getString("lblType_Text"));
		txtType = new JABSStringTextField();
		txtType.setNotNull(true);
		txtType.setNoOfChars(20);
		txtType.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblType.setLabelFor(txtType);
	
		lblLegacyCode = new JLabel();
		// The legacy code label gets no text here and is passed to the field's constructor
		// instead.
		txtLegacyCode = new JABSLegacyCodeTextField(lblLegacyCode);
		txtLegacyCode.setNoOfChars(2);
	
		lblFactoryDescription = new JLabel();
		lblFactoryDescription.setText(res.getString("lblFactoryDescription_Text"));
		txtFactoryDescription = new JABSStringTextField();
		txtFactoryDescription.setEditable(false);
		txtFactoryDescription.setNoOfChars(30);
		txtFactoryDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblFactoryDescription.setLabelFor(txtFactoryDescription);
	
	}
        
   /*
	* (non-Javadoc)
	* @see obvatia.swing.JABSPresentationObject#mapScreenToObject(obvatia.bl.PersistentObject)
	*/
	protected void mapScreenToObject(PersistentObject po) 
	{
		// The base class maps the inherited fields. Only the legacy code is added, since the other
		// fields of this form are display-only.
		super.mapScreenToObject(po);
		Status s = (Status) po;
		s.setLegacyStatusCode(txtLegacyCode.getText());
	}
	
   /*
	* (non-Javadoc)
	* @see obvatia.swing.JABSPresentationObject#mapObjectToScreen(obvatia.bl.PersistentObject)
	*/
	protected void mapObjectToScreen(PersistentObject po)
	{
		super.mapObjectToScreen(po);
		Status s = (Status) po;
		
		// A null status type clears the type field.
		if (s.getStatusType() != null)
			txtType.setText(StatusTableModel.getStatusTypeRenderer(res,s.getStatusType()));
		else
			txtType.setText("");
		
		txtLegacyCode.setText(s.getLegacyStatusCode());	
		txtFactoryDescription.setText(s.getFactoryDescription());
		
		// no editable
		txtFactoryDescription.setEnabled(false);
		txtType.setEnabled(false);
		txtCode.setEnabled(false);
	}
	protected void jbInit()
	{
		initialize();
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

		gridBagPanel.addComponent(lblType, 1, 1);
		gridBagPanel.addComponent(txtType, 1, 2, 2, 1);
		gridBagPanel.addComponent(lblLegacyCode, 1, 4,1,1);
		gridBagPanel.addFilledComponent(txtLegacyCode, 1,5,1,1,2);
		
		gridBagPanel.addComponent(lblCode, 2, 1);
		gridBagPanel.addComponent(txtCode, 2, 2, 1,1);
		 
		gridBagPanel.addComponent(lblFactoryDescription, 3, 1);
		gridBagPanel.addFilledComponent(txtFactoryDescription, 3, 2, 4, 1, 2);
		 
        gridBagPanel.addComponent(lblDescription, 4, 1);
		gridBagPanel.addFilledComponent(txtDescription, 4, 2, 4, 1, 2);	 

		// The per-language descriptions grid is added only when more than one language is
		// configured. With one language, txtDescription alone holds the text.
		if(ABSSettings.getAllConfiguredLanguages().size() > 1)
		{
			gridBagPanel.addFilledComponent(descriptionsGrid, 5, 1, 5, 7, 1);
		}

		setLayout(new BorderLayout());
		add(gridBagPanel,BorderLayout.CENTER);
		 
	}
	
}
