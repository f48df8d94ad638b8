/*
 * Edits a route transaction type: its factory and current-language descriptions, the
 * manual-approval flag, its reason codes, and foreign descriptions when several languages are
 * configured. It follows the category form and uses the same resource bundle, but the approval
 * checkbox appears only when the type allows manual approval; otherwise a label takes its place.
 * The constructor seeds an empty RouteTransactionType, jbInit builds and lays out the widgets via
 * initialize, mapObjectToScreen and mapScreenToObject move values both ways, and load and store
 * use the billing manager's generic calls.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteTransactionType;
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

public class JRouteTransactionType extends JABSPresentationObject
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("RouteTransactionCategory_Res");
	private JLabel lblFactoryDescription;
	private JABSRedisplayField txtFactoryDescription;
	private JLabel lblDescription;
	private JABSDescriptionField txtDescription;
	private JABSCheckBox cbApproveManually_YN;		
	private JLabel lblNotAllowManualApprove;
	private JTabbedPane tab;
	private JABSDescriptionsGrid descriptionsGrid;
	private RouteTransTypeReasonCodeTable reasonCodesTable; 
	
	public JRouteTransactionType()
	{
		super();
		setCurrentObject(new RouteTransactionType());
	}
	
	@Override
	protected void mapObjectToScreen(PersistentObject po)
	{
		// The cast comes before the null check; casting null succeeds, so a null object still
		// returns early.
		RouteTransactionType routeTransactionType = (RouteTransactionType)po;
		
		if(routeTransactionType == null)
			return;
		
		txtFactoryDescription.setText(routeTransactionType.getFactoryDescription());		
		txtDescription.setDescriptionObject(routeTransactionType.getDescription(ABSSettings.getCurrentLanguage()));
			
		// After this branch, exactly one of the checkbox and the label is visible.
		if(routeTransactionType.isAllowManualApproval_YN())
		{
			cbApproveManually_YN.setVisible(true);
			lblNotAllowManualApprove.setVisible(false);
			cbApproveManually_YN.setEnabled(true);
			cbApproveManually_YN.setSelected(routeTransactionType.isApproveManually_YN());
		}
		else
		{
			// The box is hidden without changing its selected or enabled state; mapScreenToObject
			// ignores it while it is hidden.
			cbApproveManually_YN.setVisible(false);
			lblNotAllowManualApprove.setVisible(true);
		}
			
		if(ABSSettings.getAllConfiguredLanguages().size() > 1)
		{
			@SuppressWarnings("unchecked")
			ArrayList foreignDesc = (ArrayList)routeTransactionType.getForeignDescriptions(ABSSettings.getCurrentLanguage());
			descriptionsGrid.setAllDescriptions(foreignDesc);
		}
		
		// Reason codes go in through populate, but mapScreenToObject reads them back from the
		// table model's data array.
		reasonCodesTable.populate(routeTransactionType.getRouteTransTypeReasonCodes());
	}

	@Override
	protected void mapScreenToObject(PersistentObject po)
	{
		if(po == null)
			return;
		
		RouteTransactionType routeTransactionType = (RouteTransactionType)po;
		
		// A hidden checkbox always stores false. Example: a type that disallows manual approval
		// still saves false even if it was loaded after one whose box was ticked, because
		// isVisible is false.
		routeTransactionType.setApproveManually_YN(cbApproveManually_YN.isVisible() && cbApproveManually_YN.isSelected());
					
		routeTransactionType.setRouteTransTypeReasonCodes(reasonCodesTable.getTableModel().getDataArray());
		
		// Unlike the category form, this tests the language count rather than the grid reference;
		// the two agree because the grid is created under the same test.
		if(ABSSettings.getAllConfiguredLanguages().size() > 1)		
			routeTransactionType.setAllDescriptions(descriptionsGrid.getAllDescriptions());		
		
		// This is added after setAllDescriptions, so the current-language entry is applied last.
		routeTransactionType.addDescription(txtDescription.getDescriptionObject());
	}
	
	@Override
	public PersistentObject load(long oID) throws Exception
	{
		return ProxyAppServer.getInstance().getBillingMgr().genericLoad(oID, RouteTransactionType.class);
	}
	
	@Override
	public void store() throws Exception
	{
		ProxyAppServer.getInstance().getBillingMgr().genericUpdate(getCurrentObject());	
	}
	
	protected void initialize()
	{		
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
			
		cbApproveManually_YN = new JABSCheckBox();
		cbApproveManually_YN.setText(res.getString("colApproveManually_YN"));
		cbApproveManually_YN.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblNotAllowManualApprove = new JLabel();
		lblNotAllowManualApprove.setText(res.getString("lblNoManualApproval"));
		
		tab = new JTabbedPane();
		
		if(ABSSettings.getAllConfiguredLanguages().size() > 1)
			descriptionsGrid = new JABSDescriptionsGrid();
		
		reasonCodesTable = new RouteTransTypeReasonCodeTable(this);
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
		// Both components are added with identical arguments; only the visibility set in
		// mapObjectToScreen decides which one the user sees.
		gridBagPanel.addComponent(cbApproveManually_YN, 3, 2, 5, 1);
		gridBagPanel.addComponent(lblNotAllowManualApprove, 3, 2, 5, 1);
		
		tab.addTab(res.getString("titleRouteTransactionTypeReasonCodes"), reasonCodesTable);
		
		if(ABSSettings.getAllConfiguredLanguages().size() > 1)
			tab.addTab(res.getString("titleForeignDescriptions"), descriptionsGrid);					

		gridBagPanel.addFilledComponent(tab, 4, 1, 5, 7, GridBagConstraints.BOTH);
		
		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.CENTER);
	}
}
