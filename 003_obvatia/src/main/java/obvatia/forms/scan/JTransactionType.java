/*
 * Edits a transaction type, building on JPOCodeMLDescription, which supplies the code and
 * description fields, their labels and the descriptions grid. The id is shown in a locked code
 * field, the factory description is display-only, and the legacy code, the description in the
 * current language and the grid's descriptions are the parts written back. Only load and store
 * reach the scan manager; create and remove are empty, so calling them has no effect. jbInit calls
 * initialize before the layout, and the grid is added only when more than one language is
 * configured.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.TransactionType;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.util.ArrayList;

import javax.swing.JLabel;

@SuppressWarnings("serial")
public class JTransactionType extends JPOCodeMLDescription  {

	ABSResourceBundle res = ABSResourceBundle.getBundle("TransactionType_Res");
	private JLabel lblFactoryDesc;
	private JABSRedisplayField txtFactoryDesc;
	private JLabel lblLegacyTransactionCode;
	private JABSStringTextField txtLegacyTransactionCode;
	
	/**
	 * This is the default constructor
	 */
	public JTransactionType() {
		super();
		setCurrentObject(new TransactionType());
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#mapObjectToScreen(obvatia.bl.PersistentObject)
	 */
	protected void mapObjectToScreen(PersistentObject po) {
		TransactionType tt= (TransactionType)po;
		
		// A null object leaves every field as it was.
		if (tt== null) return;
		//txtCode
		txtCode.setEnabled(false);
		txtCode.setText(tt.getID()+"");
		//txtFactoryDesc
		txtFactoryDesc.setText(tt.getFactoryDescription());
		
		//txtDescription
		txtDescription.setDescriptionObject(tt.getDescription(ABSSettings.getCurrentLanguage()));
		
		txtLegacyTransactionCode.setText(tt.getLegacyCode());
		
		//Foreign descriptions
		ArrayList foreignDesc= (ArrayList)tt.getForeignDescriptions(ABSSettings.getCurrentLanguage());
		// The grid receives the descriptions returned for the current language's foreign set,
		// while the current-language description goes to txtDescription above.
		descriptionsGrid.setAllDescriptions(foreignDesc);
		
	}
	
	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#mapScreenToObject(obvatia.bl.PersistentObject)
	 */
	protected void mapScreenToObject(PersistentObject po) {
		TransactionType tt= (TransactionType)po;
		
		if (tt== null) return;
		
		tt.setLegacyCode(txtLegacyTransactionCode.getText());
		// The grid's descriptions replace the whole set first and the current-language description
		// is added afterwards, so the replacement does not drop the text edited in txtDescription.
		tt.setAllDescriptions(descriptionsGrid.getAllDescriptions());
		tt.addDescription(txtDescription.getDescriptionObject());
		
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#load(long)
	 */
	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getScanMgr().getTransactionType(id);
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#store()
	 */
	public void store() throws Exception {
		// Sends the current object as a TransactionType; the screen values reach it through
		// mapScreenToObject.
		ProxyAppServer.getInstance().getScanMgr().updateTransactionType((TransactionType)getCurrentObject());

	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#create()
	 */
	public void create() throws Exception {
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#remove()
	 */
	public void remove()  {
		
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	protected void initialize() {
		super.initialize();
		res = ABSResourceBundle.getBundle ("TransactionType_Res");
		// The code field holds at most 6 characters in a tiny field, enough for the id it
		// displays.
		txtCode.setNoOfChars(6);
		txtCode.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		lblFactoryDesc = new JLabel();
		lblFactoryDesc.setText(res.getString("lblFactoryDesc_Text"));
		txtFactoryDesc = new JABSRedisplayField();
		txtFactoryDesc.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblFactoryDesc.setLabelFor(txtFactoryDesc);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtDescription.setNotNull(true);
		// The description is required and limited to 40 characters.
		txtDescription.setNoOfChars(40);
		
		lblLegacyTransactionCode = new JLabel();
		lblLegacyTransactionCode.setText(res.getString("lblLegacyTransactionCode_Text"));
		txtLegacyTransactionCode = new JABSStringTextField();
		lblLegacyTransactionCode.setLabelFor(txtLegacyTransactionCode);
		txtLegacyTransactionCode.setNoOfChars(12);
		// The legacy code holds at most 12 characters, shown in uppercase.
		txtLegacyTransactionCode.setUppercase(true);
		
	}
	
	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#jbInit()
	 */
	protected void jbInit() {
		initialize();
		
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		
		gridBagPanel.addComponent(lblCode, 1, 1);
		// Row 1 pairs the code with the legacy code; rows 2 and 3 then let their fields span three
		// columns.
		gridBagPanel.addComponent(txtCode, 1, 2, 1, 1);
		
		gridBagPanel.addComponent(lblLegacyTransactionCode, 1, 3, 1, 1);
		gridBagPanel.addFilledComponent(txtLegacyTransactionCode,1,4, 1, 1, GridBagConstraints.HORIZONTAL);
			
		gridBagPanel.addComponent(lblFactoryDesc, 2, 1);
		gridBagPanel.addFilledComponent(txtFactoryDesc, 2, 2, 3, 1, GridBagConstraints.HORIZONTAL);
		
		gridBagPanel.addComponent(lblDescription, 3, 1);
		gridBagPanel.addFilledComponent(txtDescription, 3, 2, 3, 1, GridBagConstraints.HORIZONTAL);
		
		// With more than one language the grid goes in at row 5 across four columns and seven
		// rows; with one language it is not laid out, though mapScreenToObject still reads it.
		if (ABSSettings.getAllConfiguredLanguages().size()>1) {
			gridBagPanel.addFilledComponent(descriptionsGrid, 5, 1, 4, 7, GridBagConstraints.BOTH);
		}
		
		setLayout(new BorderLayout());
		add(gridBagPanel,BorderLayout.CENTER);
		
	}

}
