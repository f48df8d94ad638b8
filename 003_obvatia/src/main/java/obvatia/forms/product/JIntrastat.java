/*
 * Edits an Intrastat record with a form holding a number field and a description field, and
 * persists it through the product manager's generic create, load, update and delete calls on the
 * application server. The constructor starts with a new, empty Intrastat as the current object.
 * jbInit calls initialize to build the labels and fields before laying them out. mapObjectToScreen
 * and mapScreenToObject copy values between the fields and the object, so they need initialize to
 * have run first, or the fields are still null.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Intrastat;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** 
 *  Form for editing Intrastat objects.
 */
public final class JIntrastat extends JABSPresentationObject{

	  ABSResourceBundle res;
	
	/*
	 * component declarations */
	
	protected JPanel panelMain;
	
	/*references to textfields for NUMBER, DESCRIPTION*/
	protected JLabel lblNumber;
    protected JABSNumberTextField txtNumber;
	protected JLabel lblDescription;
	protected JABSStringTextField txtDescription;
	
	/* 
	*	constructors
	*/
	public JIntrastat() {
		setCurrentObject(new Intrastat());
	}
	
	
	public void create() throws Exception {
        PersistentObject po = (PersistentObject) getCurrentObject();
        // genericCreate returns the ID for the new record, which is set back on the current object
        // so that later store and remove calls refer to that same record.
        po.setID((ProxyAppServer.getInstance().getProductMgr()).genericCreate(po));
	}

	
	public PersistentObject load(long iID) throws Exception {
		PersistentObject po = ProxyAppServer.getInstance().getProductMgr().genericLoad(iID, Intrastat.class);
		return po;
	}
	
	
	public void remove() throws Exception {
       // Deletes by the current object's ID and the Intrastat class; the form's current object
       // itself is left unchanged.
       ProxyAppServer.getInstance().getProductMgr().genericDelete(
			getCurrentObject().getID(), Intrastat.class);
	}
          		
    public void store() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericUpdate ((PersistentObject) getCurrentObject());		 
	}
    
	protected void mapScreenToObject (PersistentObject po){		
		Intrastat intrastat = (Intrastat)po;
		// Only the number and the description are copied; other Intrastat properties keep whatever
		// the object already held.
		intrastat.setIntrastatNumber(txtNumber.getValue());
		intrastat.setDescription (txtDescription.getText());
	}	
	
	
	protected void mapObjectToScreen (PersistentObject po){
		Intrastat intrastat = (Intrastat) po;
		txtNumber.setValue(intrastat.getIntrastatNumber());
		txtDescription.setText(intrastat.getDescription());
	}

	protected void initialize() {
        res = ABSResourceBundle.getBundle("Intrastat_Res");
		lblNumber = new JLabel();
		lblNumber.setText(res.getString("lblNr"));		
		txtNumber = new JABSNumberTextField();
		txtNumber.setNotNull(true);
		// The number is limited to 8 characters and the description to 40.
		txtNumber.setNoOfChars(8);
		txtNumber.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		lblNumber.setLabelFor(txtNumber);
		
		lblDescription = new JLabel();
		lblDescription.setText(res.getString("lblDescription"));
		// A JABSDescriptionField is kept in a field typed as JABSStringTextField, so the mapping
		// code uses only getText and setText on it.
		txtDescription = new JABSDescriptionField();
		txtDescription.setNoOfChars(40);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDescription.setLabelFor(txtDescription);
	}
	

	/**
	 * Creates the components and lays out the panels.
	 *
	 */
	protected void jbInit() {
		this.initialize();

		//Positioning components on JPanel
			ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
			gridBagPanel.addComponent(lblNumber, 1,1);
			gridBagPanel.addComponent(txtNumber, 1,2);
			gridBagPanel.addComponent(lblDescription, 2,1);
			gridBagPanel.addComponent(txtDescription, 2,2);

			// The grid sits WEST in a panel that goes NORTH, which keeps the fields in the
			// top-left corner at their preferred sizes instead of stretching them.
			JPanel northPanel = new JPanel(new BorderLayout());
			northPanel.add(gridBagPanel, BorderLayout.WEST);		

			this.setLayout(new BorderLayout());
			this.add(northPanel, BorderLayout.NORTH);

	}
	
}
