/*
 * One form class serves three kinds of contact lookup record: category, cause and resolution,
 * chosen by the int passed to the constructor. That type decides which persistent object the form
 * starts with, which class load requests, and which "default" flag is read and written, while
 * create and store make the same generic server calls for all three. Besides the inherited code
 * and multilingual description fields, it adds a default checkbox that is locked once a record is
 * the default, except in mode 4.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.ContactCause;
import obvatia.bl.applicationaccess.ContactResolution;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

public class JContactCategory extends JPOCodeMLDescription{
	private static final long serialVersionUID = -6100087849949642776L;
	
	transient ABSResourceBundle res;
	JABSCheckBox cbDefault;
	/**
	 * Fixed at construction; for a value other than 0, 1 or 2 the constructor sets no current
	 * object, load returns null and the default flag is neither read nor written.
	 */
	protected int typeCategory = TYPE_CATEGORY_DEFAULT;
    public final static int TYPE_CATEGORY_DEFAULT                   = 0;
    public final static int TYPE_CATEGORY_CAUSE                     = 1;
    public final static int TYPE_CATEGORY_RESOLUTION                = 2;
	
	/**
	 * Constructor
	 */
	public JContactCategory()
	{
		this(TYPE_CATEGORY_DEFAULT);
	}
	
	/**
     * Constructor
     */
	public JContactCategory(int typeCategory)
	{
		super();
		this.typeCategory = typeCategory;
        // Categories use a description length of 30; cause and resolution override it with 40.
        setDescriptionLength(30);
        switch (typeCategory) {
        	case TYPE_CATEGORY_DEFAULT:
        		setCurrentObject(new ContactCategory());
        		break;
        	case TYPE_CATEGORY_CAUSE:
        		setCurrentObject(new ContactCause());
        		setDescriptionLength(40);
        		break;
        	case TYPE_CATEGORY_RESOLUTION:
        		setCurrentObject(new ContactResolution());
        		setDescriptionLength(40);
        		break;
        	default:
        		break;
        }        
	}
	
	public void create() throws Exception{
		PersistentObject po = getCurrentObject();
		// All three types use genericCreate; the returned ID is written back onto the current
		// object.
		switch ( typeCategory )
		{
			case TYPE_CATEGORY_DEFAULT:
				po.setID(ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(po));
				break;
			case TYPE_CATEGORY_CAUSE:
				po.setID(ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(po));
				break;
			case TYPE_CATEGORY_RESOLUTION:
				po.setID(ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(po));
				break;
			default:
				break;
		}
	}
	
	public PersistentObject load( long id ) throws Exception{
		// The type selects the class genericLoad is asked to return.
		switch (typeCategory) {
			case TYPE_CATEGORY_DEFAULT:
				return ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(id, ContactCategory.class);
			case TYPE_CATEGORY_CAUSE:
				return ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(id, ContactCause.class);
			case TYPE_CATEGORY_RESOLUTION:
				return ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(id, ContactResolution.class);
			default:
				return null;
		}
		
	};
	
	public void remove() throws Exception{
	};
	
	public void store() throws Exception{
		switch (typeCategory) {
			case TYPE_CATEGORY_DEFAULT:
				ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate(getCurrentObject());
				break;
			case TYPE_CATEGORY_CAUSE:
				ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate(getCurrentObject());
				break;
			case TYPE_CATEGORY_RESOLUTION:
				ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate(getCurrentObject());
				break;
			default:
				break;
		}
	}
	
    protected void mapScreenToObject( PersistentObject po )
    {
    	super.mapScreenToObject( po );
    	// After the base class maps code and descriptions, the checkbox is copied into the
    	// type-specific default flag.
    	switch (typeCategory) {
			case TYPE_CATEGORY_DEFAULT:
				((ContactCategory)po).setDefaultContactCategory(cbDefault.isSelected());
				break;
			case TYPE_CATEGORY_CAUSE:
				((ContactCause)po).setDefaultCause(cbDefault.isSelected());
				break;
			case TYPE_CATEGORY_RESOLUTION:
				((ContactResolution)po).setDefaultResolution(cbDefault.isSelected());
				break;
			default:
				break;
    	}
    }
    
    protected void mapObjectToScreen( PersistentObject po )
    {
    	super.mapObjectToScreen( po );
    	// Stays false for an unknown type, so the checkbox is then cleared.
    	boolean isDefault = false;
    	switch (typeCategory) {
			case TYPE_CATEGORY_DEFAULT:
				isDefault = ((ContactCategory)po).isDefaultContactCategory();
				break;
			case TYPE_CATEGORY_CAUSE:
				isDefault = ((ContactCause)po).isDefaultCause();
				break;
			case TYPE_CATEGORY_RESOLUTION:
				isDefault = ((ContactResolution)po).isDefaultResolution();
				break;
			default:
				break;
    	}
		cbDefault.setSelected(isDefault);
		
		// A record that is already the default gets a locked checkbox outside mode 4, so it cannot
		// be unchecked here. Otherwise the checkbox is enabled unless the access level is 1, in
		// which case its state is left unchanged.
		if (isDefault && getMode() != 4) {
			cbDefault.setEnabled(false);
		} else if (getAccessLevel() != 1){
			cbDefault.setEnabled(true);
		}
    }

	protected void jbInit()
	{
		res = ABSResourceBundle.getBundle("ContactManager_Res");
		// Runs before the inherited code and description components are placed in the grid below.
		initialize();
		
        cbDefault  = new JABSCheckBox();
        cbDefault.setText(res.getString("lblDefault"));
        
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblCode, 1, 1);
		gridBagPanel.addComponent(txtCode, 1, 2);
		gridBagPanel.addComponent(lblDescription, 2, 1);
		gridBagPanel.addComponent(txtDescription, 2, 2);
		gridBagPanel.addComponent(cbDefault, 3, 2);
		// The per-language description grid is added only when more than one language is
		// configured.
		if (ABSSettings.getAllConfiguredLanguages().size() >1) {
			gridBagPanel.addFilledComponent(descriptionsGrid, 4,1, 2, 7, GridBagConstraints.BOTH);
		}
		
		//set layout
		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.CENTER);
	}	
}
