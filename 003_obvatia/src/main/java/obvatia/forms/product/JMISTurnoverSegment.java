/*
 * Edits a MISTurnoverSegment in the inherited code and description form, using the product
 * manager's generic calls to create, load and store it. remove has an empty body, so deleting from
 * this form has no effect.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.MISTurnoverSegment;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;

/** 
 *  This class is used for editing MISTurnoverSegment class
 */
public final class JMISTurnoverSegment extends JPOCodeMLDescription{

	/* 
	*	constructors
	*/
	public JMISTurnoverSegment() {
		setCurrentObject(new MISTurnoverSegment());
		setDescriptionLength(30);
	}
	
	
	public void create() throws Exception {
        PersistentObject po = (PersistentObject) getCurrentObject();
        // The ID returned by genericCreate is stored on the object so that later updates target
        // the new record.
        po.setID((ProxyAppServer.getInstance().getProductMgr()).genericCreate(po));
	}

	
	public PersistentObject load(long iID) throws Exception {
		PersistentObject po = ProxyAppServer.getInstance().getProductMgr().genericLoad(iID, MISTurnoverSegment.class);
		return po;
	}
	
	
	//	Removing is not performed for this object
	public void remove() throws Exception {
       
	}
          		
    public void store() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericUpdate ((PersistentObject) getCurrentObject());		 
	}
    
	protected void initialize() {
		super.initialize();
		// The code is limited to 3 characters; the description length of 30 is set in the
		// constructor.
		txtCode.setNoOfChars(3);
	}	
	
}
