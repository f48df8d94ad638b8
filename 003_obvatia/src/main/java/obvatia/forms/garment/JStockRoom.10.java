package obvatia.forms.garment;

import obvatia.bl.garment.StockRoomLocation;
import obvatia.forms.product.SupplierComboBox;
import obvatia.models.product.AreaComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JStockRoom extends JABSPresentationObject
{
	private transient ABSResourceBundle res; 	

	StockRoomSupplierTable suppliersTable;

	boolean useStockroomLocationArea= false;
	
	private JABSCheckBox cbMoveItemsToTransitLocation;
	
	private AreaComboBox cmbAreaCode;
	private RowLocationComboBox cmbTransitLocation;

	private JPanel panelSuppyChainRuleForBackOrder;
	private JTabbedPane tabbedPanelSuppliers;
	
	private JTabbedPane tabbedPanelSupplyChainRuleForBackOrders;


	private JABSFaddingLabel titleSupplyChainRulesForBackOrders;
	private JABSCheckBox cbSupplyChainRulePerGradeCategory;
	
	private JPanel panelAllGradeCategories;
	private JLabel  lblPurchasingStockroom1;
	private ABSRBBtnGroup rbPurchasingStockroom1;
	private SupplierComboBox cmbInternalPreferredSupplier1;
	private JABSCheckBox cbFixedInternalPreferredSupplier1;
	private JLabel lblExternalSupplier1;
	private SupplierComboBox cmbExternalPreferredSupplier1;
	private JABSCheckBox cbFixedExternalPreferredSupplier1;
	private InternalSupplyChainTable internalSuppChainTableAll;

	private JPanel panelCategoryNew;
	private JLabel  lblPurchasingStockroom2;
	private ABSRBBtnGroup rbPurchasingStockroom2;
	private SupplierComboBox cmbInternalPreferredSupplier2;
	private JABSCheckBox cbFixedInternalPreferredSupplier2;
	private JLabel lblExternalSupplier2;
	private SupplierComboBox cmbExternalPreferredSupplier2;
	private JABSCheckBox cbFixedExternalPreferredSupplier2;
	private InternalSupplyChainTable internalSuppChainTableNew;

	private JPanel panelCategoryUsed;
	private JLabel  lblPurchasingStockroom3;
	private ABSRBBtnGroup rbPurchasingStockroom3;
	private SupplierComboBox cmbInternalPreferredSupplier3;
	private JABSCheckBox cbFixedInternalPreferredSupplier3;
	private JLabel lblExternalSupplier3;
	private SupplierComboBox cmbExternalPreferredSupplier3;
	private JABSCheckBox cbFixedExternalPreferredSupplier3;
	private InternalSupplyChainTable internalSuppChainTableUsed;
	
	boolean existsLocationTypeTransit;
	boolean hasADVANCEDPURCHASING=false;
	long stockRoomID=-1;

	/**
	 * Radio model for the purchasing stockroom choice. Values 1 and 2 are the numbers the
	 * listeners below pass to getRBButton. The constructor reads res, so res must be set before
	 * any instance is built.
	 */
	protected class PurchasingStockroomRBBtnGroup extends ABSRBBtnGroupModel {
		
		PurchasingStockroomRBBtnGroup() {
			super();
			
			this.optionValues = new int[2];
			this.optionText = new String[2];

			this.optionValues[0]=1;
			this.optionText[0] = res.getString("thisStockroom");
			this.optionValues[1]=2;
			this.optionText[1] = res.getString("otherStockroom");
		}
		
	}	


	/**
	 * Keeps the transit combos in step with the checkbox. The area combo also needs
	 * useStockroomLocationArea, so it can stay disabled while the location combo is enabled.
	 * Unchecking clears both selections so no stale transit choice is kept.
	 */
	public void refreshTransitComboBoxes()
	{
		cmbAreaCode.setEnabled(cbMoveItemsToTransitLocation.isSelected() && this.useStockroomLocationArea && existsLocationTypeTransit);
		cmbTransitLocation.setEnabled(cbMoveItemsToTransitLocation.isSelected() && existsLocationTypeTransit);
		
		if(!cbMoveItemsToTransitLocation.isSelected()){
			cmbAreaCode.setSelectedNullItem();
			cmbTransitLocation.setSelectedNullItem();
		}
	}
	
	/**
	 * Returns false at once while stockRoomID is still -1, so an unsaved stockroom never queries
	 * the server.
	 */
	public boolean checkLocationTransit(){
		if(stockRoomID==-1){
			return false;
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("stockRoom", 1, Long.valueOf(stockRoomID), 9);
		sc.addCondition("A.LOCATIONTYPE_ID", 1, Integer.valueOf(12), 9);
		ArrayList data = null;
		// A failed query is only logged. data stays null and the method reports that no transit
		// location exists rather than throwing.
		try
		{
			data = ProxyAppServer.getInstance().getStockRoomMgr().genericGetAll(sc,StockRoomLocation.class);
		}
		catch (Exception e) {
			ExceptionHandler.addToLog(e.getMessage());
		}

		if(data!=null && data.size()>0){
			return true;
		}else{
			return false;
		}
		
	}
	
	public void initializeTabSuppliers() {
		suppliersTable = new StockRoomSupplierTable(this);
		// The supplier table can fire before the supply chain combos exist. The null check on
		// cmbExternalPreferredSupplier1 skips refreshing until
		// initializeTabSupplyChainRuleForBackOrder has built them.
		suppliersTable.addPropertyChangeListener(ev -> {
			if (cmbExternalPreferredSupplier1 != null) {
				refreshSupplyChainSuppliers();
				enableCmbSupplier();
			}
		});
		
		suppliersTable.setPreferredSize(new Dimension(300, 200));
		suppliersTable.setPreferredSize(new Dimension(300, 200));

		// Builds the back order components here because jbInitTabSuppliers lays them out and
		// expects them to exist already.
		initializeTabSupplyChainRuleForBackOrder();	
	}

	public void initializeTabSupplyChainRuleForBackOrder()
	{
		titleSupplyChainRulesForBackOrders = new JABSFaddingLabel();
		titleSupplyChainRulesForBackOrders.setText(res.getString("SupplyChainRuleForBackOrders"));

		
		cbSupplyChainRulePerGradeCategory = new JABSCheckBox();
		cbSupplyChainRulePerGradeCategory.setText(res.getString("cbSupplyChainRulePerGradeCategory"));
		cbSupplyChainRulePerGradeCategory.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e)
			{
				// Tab indexes 0, 1 and 2 follow the addTab order in
				// jbInitTabSupplyChainRuleForBackOrder: all categories, new, used. Per category
				// mode disables tab 0 and its grid and empties the all-categories table. It
				// enables the new and used tabs and reloads them only when an object is loaded.
				if(cbSupplyChainRulePerGradeCategory.isSelected())
				{
 					tabbedPanelSupplyChainRuleForBackOrders.setEnabledAt(0, false);
					// Relies on jbInitTabAllGradeCategories adding the grid panel as the first
					// child of panelAllGradeCategories; otherwise this cast fails.
					ABSGridBagPanel gridPanel = (ABSGridBagPanel)panelAllGradeCategories.getComponent(0);
					for (Component component : gridPanel.getComponents())
						component.setEnabled(false);
					tabbedPanelSupplyChainRuleForBackOrders.setSelectedIndex(1);
					tabbedPanelSupplyChainRuleForBackOrders.setEnabledAt(1, true);
					tabbedPanelSupplyChainRuleForBackOrders.setEnabledAt(2, true);
					internalSuppChainTableAll.clearTable();
					if(getObject() != null)
					{
						internalSuppChainTableNew.populate();
						internalSuppChainTableUsed.populate();
					}
				} 
				else
				{
 					tabbedPanelSupplyChainRuleForBackOrders.setEnabledAt(0, true);
					ABSGridBagPanel gridPanel = (ABSGridBagPanel)panelAllGradeCategories.getComponent(0);
					for (Component component : gridPanel.getComponents())
						component.setEnabled(true);
					tabbedPanelSupplyChainRuleForBackOrders.setSelectedIndex(0);
					tabbedPanelSupplyChainRuleForBackOrders.setEnabledAt(1, false);
					tabbedPanelSupplyChainRuleForBackOrders.setEnabledAt(2, false);
					internalSuppChainTableUsed.clearTable();
					internalSuppChainTableNew.clearTable();
					if(getObject() != null)
					{
						internalSuppChainTableAll.populate();
					}
				}
				enableCmbSupplier();
			}
		});

		panelAllGradeCategories = new JPanel();
		initializeTabAllGradeCategories();

		panelCategoryNew = new JPanel();
		initializeTabCategoryNew();

		panelCategoryUsed = new JPanel();
		initializeTabCategoryUsed();
	}
	public void initializeTabAllGradeCategories()
	{
		lblPurchasingStockroom1 = new JLabel();
		lblPurchasingStockroom1.setText(res.getString("lblPurchasingStockroom"));
		
		rbPurchasingStockroom1=new PurchasingStockroomRBBtnGroup().createABSRBBtnGroup();
		rbPurchasingStockroom1.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e)
			{
				// Choosing the second option with no internal supplier in the list is undone. The
				// first option is reselected, the combo is cleared and an error is shown.
				if(rbPurchasingStockroom1.getRBButton(2).isSelected())
				{
					if(cmbInternalPreferredSupplier1.getItemCount() <= 0)
					{
						rbPurchasingStockroom1.getRBButton(1).setSelected(true);
						cmbInternalPreferredSupplier1.setSelectedNullItem() ;
						JOptionPane.showMessageDialog(getParentFrame(),res.getString("msgNoSuppliersForSupplyChainRule"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
					}
				}
				enableCmbSupplier();
			}
		});

		cmbInternalPreferredSupplier1 = SupplierComboBox.createComboBox();
		lblPurchasingStockroom1.setLabelFor(cmbInternalPreferredSupplier1);

		cbFixedInternalPreferredSupplier1 = new JABSCheckBox();
		cbFixedInternalPreferredSupplier1.setText(res.getString("lblFixed"));		

		lblExternalSupplier1 = new JLabel();
		lblExternalSupplier1.setText(res.getString("lblExternalSupplier"));

		cmbExternalPreferredSupplier1 = SupplierComboBox.createComboBox();
		lblExternalSupplier1.setLabelFor(cmbExternalPreferredSupplier1);

		cbFixedExternalPreferredSupplier1 = new JABSCheckBox();
		cbFixedExternalPreferredSupplier1.setText(res.getString("lblFixed"));

		internalSuppChainTableAll = new InternalSupplyChainTable(this);
		// Grade category 0 is the all-categories table; the new and used tables use 1 and 2, all
		// at definition level 1.
		internalSuppChainTableAll.setGradeCategory(0);
		internalSuppChainTableAll.setDefinitionLevel(1);
	}
	public void initializeTabCategoryNew()
	{
		lblPurchasingStockroom2 = new JLabel();
		lblPurchasingStockroom2.setText(res.getString("lblPurchasingStockroom"));
		
		rbPurchasingStockroom2=new PurchasingStockroomRBBtnGroup().createABSRBBtnGroup();
		rbPurchasingStockroom2.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e)
			{
				if(rbPurchasingStockroom2.getRBButton(2).isSelected())
				{
					// Reloads the internal supplier combo from the current supplier table rows
					// before checking whether any remain. This way the check reflects suppliers
					// added since the combo was last filled.
					cmbInternalPreferredSupplier2.refreshForSpecificSupplierTypeFromList(1,suppliersTable.getTableModel().getDataArray());
					if(cmbInternalPreferredSupplier2.getItemCount() <= 0)
					{
						rbPurchasingStockroom2.getRBButton(1).setSelected(true);
						cmbInternalPreferredSupplier2.setSelectedNullItem();
						JOptionPane.showMessageDialog(getParentFrame(),res.getString("msgNoSuppliersForSupplyChainRule"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
					}
				}
				enableCmbSupplier();
			}
		});		

		cmbInternalPreferredSupplier2 = SupplierComboBox.createComboBox();
		lblPurchasingStockroom2.setLabelFor(cmbInternalPreferredSupplier2);

		cbFixedInternalPreferredSupplier2 = new JABSCheckBox();
		cbFixedInternalPreferredSupplier2.setText(res.getString("lblFixed"));		

		lblExternalSupplier2 = new JLabel();
		lblExternalSupplier2.setText(res.getString("lblExternalSupplier"));

		cmbExternalPreferredSupplier2 = SupplierComboBox.createComboBox();
		lblExternalSupplier2.setLabelFor(cmbExternalPreferredSupplier2);

		cbFixedExternalPreferredSupplier2 = new JABSCheckBox();
		cbFixedExternalPreferredSupplier2.setText(res.getString("lblFixed"));

		internalSuppChainTableNew = new InternalSupplyChainTable(this);
		internalSuppChainTableNew.setGradeCategory(1);
		internalSuppChainTableNew.setDefinitionLevel(1);		
	}
	public void initializeTabCategoryUsed()
	{
		lblPurchasingStockroom3 = new JLabel();
		lblPurchasingStockroom3.setText(res.getString("lblPurchasingStockroom"));
		
		rbPurchasingStockroom3=new PurchasingStockroomRBBtnGroup().createABSRBBtnGroup();
		rbPurchasingStockroom3.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e)
			{
				if(rbPurchasingStockroom3.getRBButton(2).isSelected())
				{
					// Same refresh and empty check as the new category tab, applied to the used
					// category.
					cmbInternalPreferredSupplier3.refreshForSpecificSupplierTypeFromList(1,suppliersTable.getTableModel().getDataArray());
					if(cmbInternalPreferredSupplier3.getItemCount() <= 0)
					{
						rbPurchasingStockroom3.getRBButton(1).setSelected(true);
						cmbInternalPreferredSupplier3.setSelectedNullItem();
						JOptionPane.showMessageDialog(getParentFrame(),res.getString("msgNoSuppliersForSupplyChainRule"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
					}
				}
				enableCmbSupplier();
			}
		});		
		
		cmbInternalPreferredSupplier3 = SupplierComboBox.createComboBox();
		lblPurchasingStockroom3.setLabelFor(cmbInternalPreferredSupplier3);

		cbFixedInternalPreferredSupplier3 = new JABSCheckBox();
		cbFixedInternalPreferredSupplier3.setText(res.getString("lblFixed"));		

		lblExternalSupplier3 = new JLabel();
		lblExternalSupplier3.setText(res.getString("lblExternalSupplier"));

		cmbExternalPreferredSupplier3 = SupplierComboBox.createComboBox();
		lblExternalSupplier3.setLabelFor(cmbExternalPreferredSupplier3);

		cbFixedExternalPreferredSupplier3 = new JABSCheckBox();
		cbFixedExternalPreferredSupplier3.setText(res.getString("lblFixed"));		

		internalSuppChainTableUsed = new InternalSupplyChainTable(this);
		internalSuppChainTableUsed.setGradeCategory(2);
		internalSuppChainTableUsed.setDefinitionLevel(1);		
	}

	public void jbInitTabSuppliers()
	{
		tabbedPanelSuppliers.addTab(res.getString("Suppliers_per"), suppliersTable);
		
		try
		{
			// If the module check throws, the error is handled and hasADVANCEDPURCHASING stays
			// false, so the back order tab is left out.
			this.hasADVANCEDPURCHASING = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}

		// The back order panel is built even without the module, since the checkbox and radio
		// listeners refer to its tabs and tables.
		jbInitTabSupplyChainRuleForBackOrder();
		if(hasADVANCEDPURCHASING)
			tabbedPanelSuppliers.addTab(res.getString("SupplyChainRuleForBackOrders"), panelSuppyChainRuleForBackOrder);
	}
	
	/**
	 * Assumes initializeTabSupplyChainRuleForBackOrder has already created the title, checkbox and
	 * the three category panels; calling it first would add null components.
	 */
	public void jbInitTabSupplyChainRuleForBackOrder()
	{
		panelSuppyChainRuleForBackOrder = new JPanel(); 
		tabbedPanelSupplyChainRuleForBackOrders = new JTabbedPane();
		
			JPanel dummyPanel = new JPanel();
				ABSGridBagPanel dummyGridPanel = new ABSGridBagPanel();
			dummyGridPanel.addFilledComponent(titleSupplyChainRulesForBackOrders, 1, 1, 6, 1, GridBagConstraints.HORIZONTAL);
			dummyGridPanel.addComponent(cbSupplyChainRulePerGradeCategory, 2, 1);
		dummyPanel.setLayout(new BorderLayout());
		dummyPanel.add(dummyGridPanel, BorderLayout.NORTH);
			jbInitTabAllGradeCategories();
			jbInitTabCategoryNew();
			jbInitTabCategoryUsed();
		// Tab order here defines the indexes 0, 1 and 2 used by the per grade category listener.
		tabbedPanelSupplyChainRuleForBackOrders.addTab(res.getString("AllGradeCategories"), panelAllGradeCategories);
		tabbedPanelSupplyChainRuleForBackOrders.addTab(res.getString("CategoryNew"), panelCategoryNew);
		tabbedPanelSupplyChainRuleForBackOrders.addTab(res.getString("CategoryUsed"), panelCategoryUsed);
		panelSuppyChainRuleForBackOrder.setLayout(new BorderLayout());
		
		panelSuppyChainRuleForBackOrder.add(dummyPanel,BorderLayout.NORTH);
		panelSuppyChainRuleForBackOrder.add(tabbedPanelSupplyChainRuleForBackOrders,BorderLayout.CENTER);
	}
	public void jbInitTabAllGradeCategories()
	{
		ABSGridBagPanel gridPanel = new ABSGridBagPanel();
		int line = 1;
		gridPanel.addComponent(lblPurchasingStockroom1, line, 1);
		gridPanel.addComponent(rbPurchasingStockroom1.getRBButton(1), line, 2, 1, 1);
		gridPanel.addComponent(rbPurchasingStockroom1.getRBButton(2), line, 3, 1, 1);
		// The external supplier row skips columns 2 and 3, so both supplier combos start at column
		// 4 and line up under each other.
		gridPanel.addFilledComponent(cmbInternalPreferredSupplier1,line, 4, 2, 1, GridBagConstraints.HORIZONTAL);
		// line++ places the checkbox on row 1 and then moves the following components to row 2.
		gridPanel.addComponent(cbFixedInternalPreferredSupplier1, line++, 6);
			gridPanel.addComponent(lblExternalSupplier1, line, 1);
			gridPanel.addFilledComponent(cmbExternalPreferredSupplier1,line, 4, 2, 1, GridBagConstraints.HORIZONTAL);
		gridPanel.addComponent(cbFixedExternalPreferredSupplier1, line++, 6);
		// The grid must be the first child added here, because the per grade category listener
		// reads it back with getComponent(0).
		panelAllGradeCategories.setLayout(new BorderLayout());
		panelAllGradeCategories.add(gridPanel, BorderLayout.NORTH);
		panelAllGradeCategories.add(internalSuppChainTableAll, BorderLayout.CENTER);
	}

		
}
