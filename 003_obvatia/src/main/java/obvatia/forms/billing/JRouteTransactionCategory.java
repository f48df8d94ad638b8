/*
 * Edits a route transaction category: its fixed factory description, its editable current-language
 * description, the show-tab flag, its route transaction types, and foreign-language descriptions
 * when more than one language is configured. The constructor seeds an empty
 * RouteTransactionCategory, and jbInit builds the widgets through initialize and lays them out
 * with a tab pane below the fields. mapObjectToScreen copies the category into the widgets and
 * mapScreenToObject copies them back, while load and store go through the billing manager's
 * generic calls. The foreign-descriptions grid exists only in the multi-language case, and each
 * step that uses it is guarded, either by the language count or by a null check.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteTransactionCategory;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSDescriptionsGrid;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

public class JRouteTransactionCategory extends JABSPresentationObject
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("RouteTransactionCategory_Res");
	private JABSCheckBox cbShowTab_YN;
	private JLabel lblFactoryDescription;
	private JABSRedisplayField txtFactoryDescription;
	private JLabel lblDescription;
	private JABSDescriptionField txtDescription;
	private JTabbedPane tab;
	private JABSDescriptionsGrid descriptionsGrid;
	private RouteTransactionTypeTable routeTransTypeTable;
	
	public JRouteTransactionCategory()
	{
		super();		
		setCurrentObject(new RouteTransactionCategory());
	}
	
	@Override
	protected void mapObjectToScreen(PersistentObject po)
	{
		if(po == null)
			return;
		
		RouteTransactionCategory routeTransactionCategory = (RouteTransactionCategory)po;		
		
		cbShowTab_YN.setSelected(routeTransactionCategory.isShowTab_YN());
		
		// Only the first 2 Transaction Categories allow changing this option
		boolean cbEnabled = routeTransactionCategory.getID() == 1 || routeTransactionCategory.getID() == 2;
		// Example: a category with ID 3 still shows its stored flag, but the box is disabled so
		// the user can't change it.
		cbShowTab_YN.setEnabled(cbEnabled);
		
		txtFactoryDescription.setText(routeTransactionCategory.getFactoryDescription());
		
		if(routeTransactionCategory.getDescription(ABSSettings.getCurrentLanguage()) != null)
			txtDescription.setDescriptionObject(routeTransactionCategory.getDescription(ABSSettings.getCurrentLanguage()));
		else
			txtDescription.setDescriptionObject(null);
		
		// The table model receives the category's type list, and mapScreenToObject later reads the
		// model's data array back into the category.
		routeTransTypeTable.getTableModel().setDataArray(routeTransactionCategory.getRouteTransactionTypes());
		
		if(ABSSettings.getAllConfiguredLanguages().size() > 1)
		{
			@SuppressWarnings("unchecked")
			ArrayList foreignDesc = (ArrayList)routeTransactionCategory.getForeignDescriptions(ABSSettings.getCurrentLanguage());
			descriptionsGrid.setAllDescriptions(foreignDesc);
		}
	}

	@Override
	protected void mapScreenToObject(PersistentObject po)
	{
		if(po == null)
			return;
		
		RouteTransactionCategory routeTransactionCategory = (RouteTransactionCategory)po;
			
		// The grid is only created when several languages are configured, so this null check does
		// the job of the language-count test used elsewhere.
		if(descriptionsGrid != null)		
			routeTransactionCategory.setAllDescriptions(descriptionsGrid.getAllDescriptions());
		
		// This is added after the grid's descriptions are set, so the edited current-language
		// description is applied last.
		routeTransactionCategory.addDescription(txtDescription.getDescriptionObject());
		
		routeTransactionCategory.setShowTab_YN(cbShowTab_YN.isSelected());
		
		routeTransactionCategory.setRouteTransactionTypes(routeTransTypeTable.getTableModel().getDataArray());		
	}
	
	@Override
	public PersistentObject load(long oID) throws Exception
	{
		return ProxyAppServer.getInstance().getBillingMgr().genericLoad(oID, RouteTransactionCategory.class);
	}
	
	@Override
	public void store() throws Exception
	{
		// Only an update is sent; this form defines no create or remove of its own.
		ProxyAppServer.getInstance().getBillingMgr().genericUpdate(getCurrentObject());	
	}
	
	protected void initialize()
	{
		// res is also assigned at the field declaration; this reloads the same bundle.
		res = ABSResourceBundle.getBundle("RouteTransactionCategory_Res");
		
		lblFactoryDescription = new JLabel();
		lblFactoryDescription.setText(res.getString("colFactoryDescription"));
		
		txtFactoryDescription = new JABSRedisplayField();
		txtFactoryDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblFactoryDescription.setLabelFor(txtFactoryDescription);	
		
		lblDescription = new JLabel();
		lblDescription.setText(res.getString("colDescription"));
		
		txtDescription = new JABSDescriptionField();
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtDescription.setNoOfChars(30);
		lblDescription.setLabelFor(txtDescription);
		
		cbShowTab_YN = new JABSCheckBox();
		cbShowTab_YN.setText(res.getString("colShowTab_YN"));
		cbShowTab_YN.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		tab = new JTabbedPane();		
		
		// With only one configured language, descriptionsGrid stays null and jbInit adds no
		// foreign-descriptions tab.
		if(ABSSettings.getAllConfiguredLanguages().size() > 1)
			descriptionsGrid = new JABSDescriptionsGrid();
		
		routeTransTypeTable = new RouteTransactionTypeTable(this);
	}
	
	@Override
	protected void jbInit()
	{		
		initialize();
		
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblFactoryDescription, 1, 1);
		gridBagPanel.addFilledComponent(txtFactoryDescription, 1, 2, 4, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblDescription, 2, 1);
		gridBagPanel.addFilledComponent(txtDescription, 2, 2, 5, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(cbShowTab_YN, 3, 2, 5, 1);
		
		// The types table is always the first tab; the foreign-descriptions tab follows only when
		// several languages are configured.
		tab.addTab(res.getString("titleRouteTransactionTypes"), routeTransTypeTable);
		
		if(ABSSettings.getAllConfiguredLanguages().size() > 1)
			tab.addTab(res.getString("titleForeignDescriptions"), descriptionsGrid);					

		gridBagPanel.addFilledComponent(tab, 4, 1, 5, 7, GridBagConstraints.BOTH);
				
		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.CENTER);	
	}
}
