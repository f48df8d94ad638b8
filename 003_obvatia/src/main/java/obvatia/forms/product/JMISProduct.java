package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.MISProduct;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;

/**
 *  This class is used for editing MISProduct class
 */
public final class JMISProduct extends JPOCodeMLDescription{

	/* 
	*	constructors
	*/
	public JMISProduct(){		
		setCurrentObject(new MISProduct());
		setDescriptionLength(30);
	}
	
	/**
	 * Creates the current object on the server.
	 * 
	 */		     		
	public void create() throws Exception{
		PersistentObject po = (PersistentObject)this.getCurrentObject();
        // The ID returned by the server is written back, so later store calls update the same
        // record instead of creating another one.
        po.setID((ProxyAppServer.getInstance().getProductMgr()).genericCreate(po));
	}

	/**
	 * Loads all data
	 * 
	 * @throws Exception 
	 */		
	public PersistentObject load(long iID) throws Exception{
	    return (PersistentObject)(ProxyAppServer.getInstance().getProductMgr()).genericLoad(iID, MISProduct.class);
	}	
			
	/**
	 * Removing is not performed for this object
	 */	
	public void remove() throws Exception{
	}
	
	/**
	 * Stores MISProduct data
	 */	
	public void store()throws Exception{
        (ProxyAppServer.getInstance().getProductMgr()).genericUpdate((PersistentObject)this.getCurrentObject());
	}

	protected void initialize(){
		// The parent creates txtCode, so it must be called before the field is resized and limited
		// to 16 characters.
		super.initialize();
		txtCode.setPreferredSize (ABSGridBagPanel.MEDIUM_FIELD);
		txtCode.setNoOfChars(16);
	}
	
}
