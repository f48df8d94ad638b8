/*
 * A read-only inquiry screen that lists the products in stock in one stock room on two tabs,
 * laundry-owned and customer-owned. The server setting INQUIRYSTOCKSELECTIONS decides whether
 * plant and business-unit combos appear. With them, choosing a plant loads its business units and
 * choosing a business unit loads its stock rooms. Without them, the stock rooms are limited to the
 * current business unit. A table is filled when it gains focus, after loadStockroomBU has
 * preselected the current plant and business unit; the persistence hooks neither load nor store
 * anything.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.PlantComboBox;
import obvatia.models.garment.StockRoomComboModel;
import obvatia.models.plant.BusinessUnitComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class JInquiryStockQuantities extends JABSPresentationObject{
	
	transient ABSResourceBundle res;
	JLabel lblStockroom;
	StockRoomComboBox cmbStockroom;
	/**
	 * Both tables are created in initializeTables, receive this screen, and refill themselves
	 * through actionPopulateTables.
	 */
	protected ProductsInStockLaundryOwnedTable laundryOwnedStockTable; 
	protected ProductsInStockCustomerOwnedTable customerOwnedStockTable; 
	protected JTabbedPane mainPanel;
	/**
	 * In this class it is only ever set to true, by any item change in the stock room combo.
	 */
	protected boolean stockRoomSelected = false;

	private JLabel lblPlant;
	private JLabel lblBusinessUnit;
	protected PlantComboBox cmbPlant;
	protected BusinessUnitComboBox cmbBusinessUnit;
	/**
	 * When false, cmbPlant and cmbBusinessUnit stay null, which is why fillDefaultValues and
	 * loadStockroomBU check them for null.
	 */
	boolean inquiryStockSelection = false;
	private long lastStockroom;
	/**
	 * The business unit whose stock rooms are currently in the combo; -1 means none are loaded, so
	 * the next business unit always triggers a refresh.
	 */
	private long prevBUID = -1;
	
	protected void mapObjectToScreen(PersistentObject po){
	}
	
	/**
	 * When exactly one plant is offered, it is chosen and its business units are loaded, which in
	 * turn loads stock rooms.
	 */
	public void fillDefaultValues(){
		super.fillDefaultValues();
		if(cmbPlant != null && cmbPlant.getModel() != null && cmbPlant.getModel().getSize() == 1){
			cmbPlant.setSelectedIndex(0);
			loadBusinessUnit();
		}
	}
	
	protected void mapScreenToObject(PersistentObject po){}
	
	public PersistentObject load(long oID){
		return null;
	}
	public void store(){}
	public void create(){}
	public void remove(){}
	
	protected void initialize(){
		res = ABSResourceBundle.getBundle("InquiryStockQuantity_Res");
		
		inquiryStockSelection = ProxyAppServer.getInstance().getBooleanSettingValue("INQUIRYSTOCKSELECTIONS");
		if (inquiryStockSelection)
		{
			lblPlant = new JLabel();
			lblPlant.setText(res.getString("Plant"));
			lblBusinessUnit = new JLabel();
			lblBusinessUnit.setText(res.getString("BusinessUnit"));
			
			cmbPlant = PlantComboBox.createComboBox(false);
			cmbPlant.refreshForSystemUser(null);
			cmbPlant.setNotNull(true);
			cmbPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			// Each plant or business-unit change reloads the next combo down the chain, then calls
			// setSomethingChanged(false).
			cmbPlant.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					loadBusinessUnit();
					setSomethingChanged(false);
				}
			});
			
			cmbBusinessUnit = new BusinessUnitComboBox();
			cmbBusinessUnit.setNotNull(true);
			cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			cmbBusinessUnit.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					loadStockRoom();
					setSomethingChanged(false);
				}
			});
		}
			
		lblStockroom = new JLabel();
		lblStockroom.setText(res.getString("lblStockroom_Text1"));
		cmbStockroom = StockRoomComboBox.createComboBox();
		cmbStockroom.setNotNull(true);
		cmbStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbStockroom.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent ie){
				setStockRoomSelected();
				setSomethingChanged(false);
			}
		});
		lblStockroom.setLabelFor(cmbStockroom);
		initializeTables();
		
		
		if (inquiryStockSelection == false)
		{
			// Without the plant and business-unit combos, stock rooms are filtered by the current
			// business unit, using the same condition as loadStockRoom.
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("managedByBU", 1, ABSSettings.getCurrentBusinessUnit().getID(), 9);
			cmbStockroom.refresh(sc);
		}
	}
	protected void jbInit(){
		initialize();
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		ABSGridBagPanel northPanel = new ABSGridBagPanel();
		// row++ after each combo puts label and combo on the same row: with selections, plant,
		// business unit, stock room and dummy use rows 1 to 4; without them, stock room and dummy
		// use rows 1 and 2.
		int row = 1;
		if(inquiryStockSelection){
			northPanel.addComponent(lblPlant,row,1);
			northPanel.addComponent(cmbPlant,row++,2);
			northPanel.addComponent(lblBusinessUnit,row,1);
			northPanel.addComponent(cmbBusinessUnit,row++,2);
		}
		northPanel.addComponent(lblStockroom,row,1);		
		northPanel.addComponent(cmbStockroom,row++,2);

		
		// Dummy field
		JTextField txtDummy = new JTextField();
		txtDummy.setPreferredSize(new java.awt.Dimension(0,0));
		northPanel.addComponent(txtDummy,row,1);
 
		mainPanel = new JTabbedPane();
                // Laundry-owned stock is added first as tab 0, which actionPopulateTables relies
                // on.
                addTables();

		JPanel nPanel = new JPanel(new BorderLayout());
		nPanel.add(northPanel, BorderLayout.WEST);
		panel.add(nPanel, BorderLayout.NORTH);
		panel.add(mainPanel, BorderLayout.CENTER);
		this.setLayout(new BorderLayout());
		this.add(panel,BorderLayout.CENTER);
	}
	/**
	 * Only the visible tab's table is filled: index 0 is laundry-owned, any other index is
	 * customer-owned.
	 */
	public void actionPopulateTables(boolean withPopulate){
		int index = mainPanel.getSelectedIndex();				
		
		loadStockroomBU();
							
		if (index == 0)  {											
				laundryOwnedStockTable.populate();
				laundryOwnedStockTable.displayCounter();
		}else {								
			
			customerOwnedStockTable.populate();				
			customerOwnedStockTable.displayCounter();
			
		}
	}

	public void setStockRoomSelected(){
		stockRoomSelected = true;
	}
	
	/**
	 * Does nothing until a plant is chosen. The current business unit is preferred when it belongs
	 * to the plant, otherwise a sole entry is picked.
	 */
	public void loadBusinessUnit(){
		if(cmbPlant.getSelectedItem() == null)
			return;
			
		cmbBusinessUnit.populateWithBusinessUnitsPerSystemUserAndPlant(
				((Plant)cmbPlant.getSelectedItem()).getID());
	
		if (((BusinessUnitComboModel)cmbBusinessUnit.getModel()).getDataArray().contains(ABSSettings.getCurrentBusinessUnit()))
			cmbBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
		else if(((BusinessUnitComboModel)cmbBusinessUnit.getModel()).getDataArray().size() == 1)
			cmbBusinessUnit.setSelectedIndex(0);
		
		loadStockRoom();
	}
	
	public void loadStockRoom(){
		if(cmbBusinessUnit.getSelectedItem() == null){
			((StockRoomComboModel)cmbStockroom.getModel()).getDataArray().clear();
			cmbStockroom.setSelectedNullItem();
			// the stock rooms are cleared, so they must be reloaded for the next business unit
			prevBUID = -1;
			return;
		}
		
		// For example, if business unit 7 is loaded and reselecting a plant selects 7 again, the
		// stock rooms and their selection are left as they are.
		if ( prevBUID == ((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getID() )
			return;
		
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("managedByBU", 1, ((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getID(), 9);
		cmbStockroom.refresh(sc);
		// A sole stock room is selected and also becomes the screen's current object.
		if(((StockRoomComboModel)cmbStockroom.getModel()).getDataArray().size() == 1){
			cmbStockroom.setSelectedIndex(0);
			this.setCurrentObject((StockRoom)cmbStockroom.getSelectedItem());
		}
				
		// Recorded only after a successful refresh, so the early returns above leave it unchanged.
		prevBUID = ((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getID();
	}
	

       //Initialize the tables: Laundry and Customer Owned Stock
       protected void initializeTables() {
		// Focusing either table refills the table on the selected tab.
		laundryOwnedStockTable = new ProductsInStockLaundryOwnedTable(this);
		laundryOwnedStockTable.getTable().addFocusListener(new FocusAdapter(){
			public void focusGained(FocusEvent e){
				actionPopulateTables(false);
			}
		});
		
		customerOwnedStockTable = new ProductsInStockCustomerOwnedTable(this);
		customerOwnedStockTable.getTable().addFocusListener(new FocusAdapter(){
			public void focusGained(FocusEvent e){
				actionPopulateTables(false);
			}
		});
	}	

	// Add the tables to the screen
	protected void addTables() {
		mainPanel.addTab(res.getString("tabLaundry_Owned_Stock"), laundryOwnedStockTable);
		mainPanel.addTab(res.getString("tabCustomer_Owned_Stock"), customerOwnedStockTable);
	}
                
	// Preselects plant, business unit and stock room of the current business unit
	protected void loadStockroomBU(){		
		// The plant is set only when none is chosen and the current business unit has a plant;
		// without the selection combos both checks fail and nothing happens.
		if(cmbPlant != null && cmbPlant.getSelectedItem() == null && ABSSettings.getCurrentBusinessUnit() != null && ABSSettings.getCurrentBusinessUnit().getPlant() != null)
			cmbPlant.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant());
		
		if(cmbBusinessUnit != null && cmbBusinessUnit.getSelectedItem() == null && cmbPlant.getSelectedItem() != null){
			// loadBusinessUnit may pick another unit or none, so the current business unit is
			// forced afterwards and its stock rooms loaded; loadStockRoom returns early if they
			// are already loaded.
			loadBusinessUnit();
			cmbBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
			loadStockRoom();
		}
	}
}
