/*
 * Edits the shutdown message for the application server cluster in several languages. load ignores
 * its ID and fetches all shutdown messages at once, and store sends the whole object back. The
 * current language goes in a single description field, while the other languages go in a grid.
 * jbInit must create txtDescription before it calls initializeDescriptionsGrid, because
 * setDescriptionLength uses both widgets.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.DummyAppServerCluster;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSDescriptionsGrid;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JLabel;

public class JShutdownAppServerClMsg extends JABSPresentationObjectGeneric<DummyAppServerCluster> {
	private transient ABSResourceBundle res;
	
	private JABSDescriptionsGrid descriptionsGrid;
	private JABSDescriptionField txtDescription;

	public  JShutdownAppServerClMsg(){
		this.setCurrentObject(new DummyAppServerCluster());
	}
	
	@Override
	public DummyAppServerCluster load(long id) throws Exception {
		// The id argument is not used; the call always returns the full set of shutdown messages.
		return ProxyAppServer.getInstance().getApplicationAccessMgr().loadAllShutDownClusterMessages();
	}

	@Override
	public void store() throws Exception {
		DummyAppServerCluster obj = getCurrentObject();
		ProxyAppServer.getInstance().getApplicationAccessMgr().storeAllShutDownClusterMessages(obj);
	}
	
	protected void initializeDescriptionsGrid() {
		descriptionsGrid = new JABSDescriptionsGrid();

		// The first grid column is set to 200 and the second to 500.
		descriptionsGrid.getTable().getColumnModel().getColumn(0).setPreferredWidth(200);
		descriptionsGrid.getTable().getColumnModel().getColumn(1).setPreferredWidth(500);

		// This reaches into txtDescription, so it works only once jbInit has created that field.
		setDescriptionLength(200);
	}


	@Override
	protected void mapScreenToObject(DummyAppServerCluster po) {			
		// The grid's descriptions are set first, and then the single field's description for the
		// current language is added.
		po.setAllDescriptions(descriptionsGrid.getAllDescriptions());
		po.addDescription(txtDescription.getDescriptionObject());
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void mapObjectToScreen(DummyAppServerCluster po) {
		txtDescription.setDescriptionObject(po.getDescription(ABSSettings.getCurrentLanguage()));
		
		// The raw ArrayList cast is the reason for the unchecked-warning suppression on this
		// method.
		ArrayList<?> foreignDesc = (ArrayList)po.getForeignDescriptions(ABSSettings.getCurrentLanguage());
		
		descriptionsGrid.setAllDescriptions(foreignDesc);		

	}
	
	public void setDescriptionLength(int descriptionLength){
		txtDescription.setNoOfChars(descriptionLength);
		descriptionsGrid.setDescriptionLength(descriptionLength);
	}

	@Override
	protected void jbInit() {
		
		res = ABSResourceBundle.getBundle("AppServerCluster_Res");
		
		JLabel lblFactoryDesc = new JLabel();
		lblFactoryDesc.setText(res.getString("lblFactoryDescription"));
		
		// A display field shows the fixed warning text from the bundle next to its label.
		JABSRedisplayField txtFactoryDesc = new JABSRedisplayField();
		txtFactoryDesc.setPreferredSize(ABSGridBagPanel.DIMENSION_600);
		txtFactoryDesc.setText(res.getString("msgShutDownWarning"));
		lblFactoryDesc.setLabelFor(txtFactoryDesc);
		
		JLabel lblDescription = new JLabel();
		lblDescription.setText(res.getString("lblDescription"));
		
		txtDescription = new JABSDescriptionField();
		txtDescription.setPreferredSize(ABSGridBagPanel.DIMENSION_600);
		lblDescription.setLabelFor(txtDescription);
		
		initializeDescriptionsGrid();
		

		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

		gridBagPanel.addComponent(lblFactoryDesc, 1, 1);
		gridBagPanel.addFilledComponent(txtFactoryDesc, 1, 2, 4, 1, 2);
		
		gridBagPanel.addComponent(lblDescription, 2, 1);
		gridBagPanel.addFilledComponent(txtDescription, 2, 2, 4, 1, 2);
		
		// The grid is put on the panel only when more than one language is configured. It is still
		// built and still mapped in both directions when it is hidden.
		if(ABSSettings.getAllConfiguredLanguages().size()>1) {
			gridBagPanel.addFilledComponent(descriptionsGrid  ,3,1,9,7,1);
		}
		

		this.setLayout(new BorderLayout());
		this.add(gridBagPanel, java.awt.BorderLayout.CENTER);
	}
}
