/*
 * Edits a sales journal group: a required uppercase code, an active flag, a current-language
 * description and foreign descriptions. The code field, description widgets and descriptions grid
 * come from JPOCodeMLDescription; initialize adds limits and the active checkbox to the inherited
 * setup, and jbInit lays them out. Unlike the route forms, it implements the full create, load,
 * store and remove cycle through the billing manager, and after create it stores the generated ID
 * on the current object.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SalesJournalGroup;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.util.ArrayList;

public class JSalesJournalGroup extends JPOCodeMLDescription
{

	ABSResourceBundle res;
	private JABSCheckBox cbActive;

	
	public JSalesJournalGroup()
	{
		super();
		setCurrentObject(new SalesJournalGroup());
	}
	
	@Override
	protected void mapObjectToScreen(PersistentObject po)
	{
		SalesJournalGroup salesJournalGroup = (SalesJournalGroup)po;
		
		txtCode.setText(salesJournalGroup.getCode());
		cbActive.setSelected(salesJournalGroup.isActive());
		txtDescription.setDescriptionObject(salesJournalGroup.getDescription(ABSSettings.getCurrentLanguage()));
		
		@SuppressWarnings("unchecked")
		ArrayList foreignDesc = (ArrayList)salesJournalGroup.getForeignDescriptions(ABSSettings.getCurrentLanguage());
		// The grid is filled whether or not it is on screen; jbInit adds it to the layout only
		// when more than one language is configured.
		descriptionsGrid.setAllDescriptions(foreignDesc);
	}

	@Override
	protected void mapScreenToObject(PersistentObject po)
	{
		SalesJournalGroup salesJournalGroup = (SalesJournalGroup)po;
		
		salesJournalGroup.setCode(txtCode.getText());
		salesJournalGroup.setActive(cbActive.isSelected());
		// Foreign descriptions are set first and the current-language one is added after, in the
		// same order as the route forms.
		salesJournalGroup.setAllDescriptions(descriptionsGrid.getAllDescriptions());
		salesJournalGroup.addDescription(txtDescription.getDescriptionObject());
	}
	
	@Override
	public PersistentObject load(long oID) throws Exception
	{
		return ProxyAppServer.getInstance().getBillingMgr().genericLoad(oID, SalesJournalGroup.class);
	}
	
	@Override
	public void store() throws Exception
	{
		ProxyAppServer.getInstance().getBillingMgr().genericUpdate(getCurrentObject());	
	}
		
	@Override
	public void create() throws Exception
	{
		PersistentObject po = getCurrentObject();
		// The ID returned by genericCreate is written back so that later store and remove calls
		// address the new record.
		po.setID(ProxyAppServer.getInstance().getBillingMgr().genericCreate(po));
	}
	
	@Override
	public void remove() throws Exception 
	{
		ProxyAppServer.getInstance().getBillingMgr().genericDelete(getCurrentObject().getID(), SalesJournalGroup.class);
	}
	
	@Override
	protected void initialize()
	{
		// The inherited setup runs before the code, description and grid fields from
		// JPOCodeMLDescription are adjusted below.
		super.initialize();
		
		res = ABSResourceBundle.getBundle("SalesJournalGroup_Res");
		
		txtCode.setNoOfChars(6);
		txtCode.setUppercase(true);
		txtCode.setNotNull(true);
		txtCode.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		
		cbActive = new JABSCheckBox();
		cbActive.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cbActive.setNotNull(true);
		cbActive.setText(res.getString("Active"));
		
		txtDescription.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtDescription.setNotNull(true);
		txtDescription.setNoOfChars(30);
		
		// This matches the 30-character limit on the main description.
		descriptionsGrid.setDescriptionLength(30);
	}	
	
	@Override
	protected void jbInit()
	{
		initialize();
		
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblCode, 1, 1);
		gridBagPanel.addComponent(txtCode, 1, 2, 4, 1);
		gridBagPanel.addComponent(lblDescription, 2, 1);
		gridBagPanel.addFilledComponent(txtDescription, 2, 2, 7, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(cbActive, 3, 2, 4, 1);
		
		if(ABSSettings.getAllConfiguredLanguages().size() > 1)
			gridBagPanel.addFilledComponent(descriptionsGrid, 4, 1, 8, 7, GridBagConstraints.BOTH);
		
		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.CENTER);	
	}
}
