package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.LocationType;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.models.product.AreaComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSScrollTablePane;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * A dialog that will allow the selection of a set of StockRoomLocations.
 */
public class SelectLocationDlg extends ABSSelectionDialog {
  private static final long serialVersionUID = 1L;
  private transient ABSResourceBundle res;
  private JLabel lblStockRoom, lblArea; 
  private StockRoomComboBox cmbStockRoom;
  private AreaComboBox cmbArea;
  private JABSCheckBox  cbArea;
  private ABSRBBtnGroup btnStandard;
  private LocationTable locationTable;
  //the selected locations
  private ArrayList<StockRoomLocation> selectedLocations;
  // label above the locations table
  protected JABSFaddingLabel 		lblInnerFadding; 
  
  /********************************FIELDS PICKED UP**********************************/
  //they are picked up based on attributes chosen in the file
  //these ones are required at the setFields call, all of them !!!	
  //stock room where to pick up the location from
  private StockRoom stockRoom;
  //the product to recieve into the location
  private Product product;
  //size
  private SizeDefinition sizeDefinition;
  //quality
  private QualityGrade qualityGrade;
  //optional customer related
  private Customer customerRelated;
  //flag if this is for the customer owned program
  private boolean customerOwned;
  //no of items to be received
  private int noOfItems;

  //same fields as above, innitial saved values for check if changed or not
  private StockRoom stockRoomInnitial;
  //the product to recieve into the location
  private Product   productInnitial;
  //size
  private SizeDefinition sizeDefinitionInnitial;
  //quality
  private QualityGrade qualityGradeInnitial;
  //optional customer related
  private Customer customerRelatedInnitial;
  //flag if this is for the customer owned program
  private boolean customerOwnedInnitial;
  //no of items to be received
  private int noOfItemsInnitial;

  //whether the search attributes changed since the last search
  private boolean selectionChanged;
  //property change fire name
  protected String firePropertyName = "locationschanged";
  // property change listener fired when the dialog closes either by hitting OK or Cancel
  protected PropertyChangeListener propertyChangeListener;
  //provide a location type select
  /**
   * the lable for the location type combo
   */
  JLabel lblLocType;	
  /**
   * label for the option all 
   */
  JLabel lblAll; 
  /**
   * location type combo
   */
  LocationTypeComboBox cmbLocationType;
  /**
   * the "all location types" check box
   */
  private JABSCheckBox cbAll;
  
  private boolean automatic=true;//automatic search excludes block and service locations
  private boolean receiveItems = true;
  private int useStockRoomLocationArea;
  /**
   * OosRestriction from StockRoomMgr
   */
	private int oosRestriction = -1;
	/**
	 * location type id 
	 */
	private long lastLocationTypeSelectedId = -1;

  //uses the MainFrame as owner
  public SelectLocationDlg() throws Exception {
    this(null, MainFrame.getInstance());
  }
  
  /**
   * Constructor
   * @param propertyChangeListener to be called when user has hit Ok or Cancel
   * @param f
 * @throws Exception 
   */
  public SelectLocationDlg(PropertyChangeListener propertyChangeListener, Frame f) throws Exception  {
    this(propertyChangeListener, f, null);
  }
  /**
   * Constructor
   * @param propertyChangeListener to be called when user has hit Ok or Cancel
   * @param f
   * @param selectionCriteriaForStockRoomCombo to be used to refresh stockRoom combo
 * @throws Exception 
   */
  public SelectLocationDlg(PropertyChangeListener propertyChangeListener, Frame f, SelectionCriteria selectionCriteriaForStockRoomCombo) throws Exception {
    super(f, false);
    // res is assigned in initializeMainPanel, so that method must already have run by this point,
    // or the title lookup has no bundle.
    setTitle(res.getString("Select_Location"));
    setLocationRelativeTo(f);
    //make sure modal
    setModal(true);
    
    if (propertyChangeListener != null) {
      addPropertyChangeListener(propertyChangeListener);
    }
    this.propertyChangeListener = propertyChangeListener;
    //by default we don't have the locations loaded
    btnOk.setEnabled(false);
    
    if (selectionCriteriaForStockRoomCombo != null) {
      cmbStockRoom.refresh(selectionCriteriaForStockRoomCombo);
    } else {
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("managedByBU", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
      cmbStockRoom.refresh(sc);
    }
  }
  
 @Override
 public void setVisible(boolean visible) {
   // Searches made while the dialog is showing are user-driven and keep block and service
   // locations; searches made while it is hidden are automatic and exclude them.
   automatic=!visible;
   
   // perform the search
   if (visible) {
     //populate the table - launch the search, if the fields allow it
     selectionChanged = attributesChanged();
      // The search runs again only when an attribute differs from the values saved by the last
      // successful search; otherwise the table keeps its current rows.
      if (selectionChanged) {
        launchFinding();
      }
     //select appropriate rows, in all cases
        locationTable.selectInTableTheDefaultLocations();
   }
   locationTable.grabFocus();
   super.setVisible(visible);
 }
 
  public void setFirePropertyName(String firePropertyName) {
    this.firePropertyName = firePropertyName;
  }

  /**
   * Select the internal table's selection mode
   * @param selectionMode
   */
  public void setTableSelectionMode(int selectionMode) {
	  locationTable.getTable().setSelectionMode(selectionMode); ;
  }
  
  /**
   * Set the stock room and the product you want to populate the table with
   * Call this method and refresh the locations section
   * @param stockRooms - the stock rooms to be in the combo
   * @param stockRoom - the default selected stock room
   * @param product
   * @param sizeDefinition
   * @param customerRelated
 * @param customerOwned
 * @param qualityGrade
   */
  public void setFields(ArrayList stockRooms, StockRoom stockRoom, Product product,
                        SizeDefinition sizeDefinition, Customer customerRelated, boolean customerOwned,
                        QualityGrade qualityGrade, int qtyRequired) {
    cmbStockRoom.setDataArray(stockRooms);
    setFields(stockRoom, product, sizeDefinition, customerRelated, customerOwned,
              qualityGrade, qtyRequired);
  }
  
  /**
   * Set the stock room and the product you want to populate the table with
   * Call this method and refresh the locations section
   * @param stockRoom
   * @param product
   * @param sizeDefinition
   * @param customerRelated
   * @param customerOwned
   * @param qualityGrade
   */
  public void setFields(StockRoom stockRoom, Product product,
                        SizeDefinition sizeDefinition, Customer customerRelated, boolean customerOwned,
                        QualityGrade qualityGrade, int qtyRequired) {
    this.stockRoom = stockRoom;
    // The stock room is fixed by the caller here, so the combo is locked against changing it.
    cmbStockRoom.setSelectedItem(stockRoom);
    cmbStockRoom.setEnabled(false);
    setFields(product, sizeDefinition, customerRelated, customerOwned,
              qualityGrade, qtyRequired);
  }
  
  /**
   * Set the number of items to be received 
   * @param qtyRequired
   */
  public void setQuantityRequired(int qtyRequired){
    this.noOfItems = qtyRequired;
  }
  
  /**
   * Set the product you want to populate the table with and refresh
   * @param product
   */
  public void setFields(Product product,
                        SizeDefinition sizeDefinition, 
                        Customer customerRelated,
                        boolean  customerOwned, 
                        QualityGrade qualityGrade, 
                        int qtyRequired) {
    this.product = product;
    this.sizeDefinition = sizeDefinition;
    this.customerRelated = customerRelated;
    this.customerOwned  = customerOwned;
    this.qualityGrade = qualityGrade;
    this.noOfItems    = qtyRequired;
    // Only records whether a new search is due; the search itself runs when the dialog is shown.
    this.selectionChanged = attributesChanged();
  }
  
  /**
   * Compares current fields values with the found-previous-time ones
   * @return
   */
  protected boolean attributesChanged() {
    // Each group returns as soon as it reports a change, so later fields are not compared.
    boolean changed = false;
    //see if anything is changed at all
    
    //stockRoom 
    changed = stockRoomInnitial == null && stockRoom != null
              ||
              stockRoomInnitial != null && stockRoom == null
              ||
              stockRoomInnitial != null && stockRoom != null && !stockRoomInnitial.equals(stockRoom);
    //short cut will trigger if Yes here
    if (changed) {
      return true;
    }
    
    //product
    changed = productInnitial == null && product != null
              ||
              productInnitial != null && product == null
              ||
              productInnitial != null && product != null && !productInnitial.equals(product);
    //cut the flow
    if (changed) {
      return true;
    }

    //size
    changed = sizeDefinitionInnitial == null && sizeDefinition != null
              ||
              sizeDefinitionInnitial != null && sizeDefinition == null
              ||
              sizeDefinitionInnitial != null && sizeDefinition != null && !sizeDefinitionInnitial.equals(sizeDefinition);
    //cut the flow
    if (changed) {
      return true;
    }
    
    //customer related 
    changed = customerRelatedInnitial == null && customerRelated != null
              ||
              customerRelatedInnitial != null && customerRelated == null
              ||
              customerRelatedInnitial != null && customerRelated != null && !customerRelatedInnitial.equals(customerRelated);
    //cut the flow
    if (changed) {
      return true;
    }

    //customerOwned
    changed = customerOwnedInnitial != customerOwned;
    
    if (changed) {
      return true;
    }
    
    //quality grade
    changed = qualityGradeInnitial  == null && qualityGrade != null
              ||
              qualityGradeInnitial  != null && qualityGrade != null
              &&
              qualityGradeInnitial.isNewGarment() != qualityGrade.isNewGarment();
    if (changed) {
      return true;
    }
    
    //no of items 
    changed = (noOfItemsInnitial != noOfItems);
    
    return changed;
  }
  
  @Override
  public void initializeMainPanel() throws Exception {
    res = ABSResourceBundle.getBundle("ReceiveItemsInStock_Res");
    try {
        // When the setting cannot be read, it falls back to 0, so the area combo and its check box
        // are never built; every later use of cmbArea or cbArea has to allow for null.
        useStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA");
    } catch (Exception ex) {
  	  ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
  	  useStockRoomLocationArea = 0;
    }
    lblStockRoom = new JLabel();
    lblStockRoom.setText(res.getString("Stock_Room"));
    cmbStockRoom = StockRoomComboBox.createComboBox();
    cmbStockRoom.setNotNull(true);
    cmbStockRoom.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblStockRoom.setLabelFor(cmbStockRoom);
    cmbStockRoom.addActionListener(new MyActionListener());
    
    if (useStockRoomLocationArea == 1) {
      lblArea = new JLabel();
      lblArea.setText(res.getString("titleArea"));
      // Left empty here; it is filled per stock room when the stock room combo fires.
      cmbArea = AreaComboBox.createComboBoxNoPopulate();
      cmbArea.setSelectedItem(null);
      cmbArea.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
      cmbArea.setEnabled(false);
      cmbArea.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          launchFinding();
        }
      });
      
      cbArea = new JABSCheckBox();
      cbArea.setEnabled(true);
      cbArea.setSelected(true);
      cbArea.setText(res.getString("All"));
      cbArea.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
    		// Checking All clears the area, and createSelectionCriteria then adds no area
    		// condition.
    		if(cbArea.isSelected()) {
    			cmbArea.setSelectedItem(null);
    		}
    		cmbArea.setEnabled(!cbArea.isSelected());
        }
      });
    }
    
    //std vs overflow
    btnStandard = new LocationTypeRBBtnGroupModel().createABSRBBtnGroup();
    btnStandard.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        launchFinding();
      }
    });
    //table 
    locationTable = new LocationTable ();
    //configure
   
    JABSScrollTablePane jScrollPane1 = new JABSScrollTablePane(locationTable.getTable());
    jScrollPane1.setPreferredSize(new Dimension(400, 200));
    //label above the locations table
    lblInnerFadding = locationTable.getFaddingLabel();
   
    lblInnerFadding.setText(res.getString("Available_Locations"));
    //panel with the table's load buttons
    JPanel loadPanel = new JPanel(new GridLayout(2,1,2,2));
    if (locationTable.getLoadbtns()!=null) {
    	locationTable.getLoadbtns().forEach(p -> loadPanel.add(p));
    }
    loadPanel.setBorder(new EmptyBorder(0, 2, 0, 0));
    
	lblLocType = new JLabel();
    // Starts disabled because the All check box starts selected; it is enabled only while All is
    // unchecked.
    cmbLocationType = LocationTypeComboBox.createComboBox();
	lblLocType.setLabelFor(cmbLocationType);
	lblLocType.setText(res.getString("locationType"));
	cmbLocationType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	
	ArrayList allLocationsTypes = ProxyAppServer.getInstance().
					getGarmentMgr().genericGetAll(null, LocationType.class);
	cmbLocationType.refreshLocationTypesArray(allLocationsTypes);
	cmbLocationType.setEnabled(false);
	cmbLocationType.addActionListener(new ActionListener(){
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Reacts only to a user pick while the combo is enabled; setting the item to null from
			// the All box does not reach this check.
			if (cmbLocationType.isEnabled() && cmbLocationType.getSelectedItem() != null) {
				boolean messageShown = false;
				// Choosing the same type again skips the restriction warning and just searches
				// again.
				if (lastLocationTypeSelectedId == ((LocationType)cmbLocationType.getSelectedItem()).getID() ) {
					messageShown = true;
				}
				lastLocationTypeSelectedId = ((LocationType)cmbLocationType.getSelectedItem()).getID();
				if (!messageShown) {

					LocationType locationType = (LocationType) cmbLocationType.getSelectedItem();
					// Restriction 3 allows only type 11, the block type used in
					// createSelectionCriteria; the warning returns without searching, so the table
					// keeps its previous rows.
					if (oosRestriction == 3 && locationType.getID() != 11) {
						JOptionPane.showMessageDialog(SelectLocationDlg.this, res.getString("msgOnlyBlock"),
								res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
						
						return;
					}
					// Restriction 4 also allows picking locations besides type 11.
					if (oosRestriction == 4
							&& locationType.getID() != 11 && !locationType.isPickingLocation()) {
						JOptionPane.showMessageDialog(SelectLocationDlg.this, res.getString("msgOnlyBlockOrPicking"),
								res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
						
						return;
					}
				}
				launchFinding();
			}
		}
	});
        
    cbAll = new JABSCheckBox();
    cbAll.setText(res.getString("All"));
    cbAll.setSelected(true);

	cbAll.addActionListener(new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {
					// Unchecking All enables the type combo; checking it again clears the chosen
					// type so no type condition is sent.
					if (!cbAll.isSelected()) {
						cmbLocationType.setEnabled(true);
					} else {
						cmbLocationType.setEnabled(false);
						cmbLocationType.setSelectedItem(null);
					}
					launchFinding();
		}
	});    
    /**********************************build panel down****************************************/
    mainPanel = new ABSGridBagPanel();
    
    // Rows are counted from 1, and index rises only after the last component of a row, so a label,
    // its field and its check box share one row.
    int index = 1;
    mainPanel.addComponent(lblStockRoom, index, 1);
    mainPanel.addFilledComponent(cmbStockRoom, index++, 2, 1, 1, GridBagConstraints.HORIZONTAL);

    // The area row exists only when areas are enabled, so the rows below it shift down by one.
    if (useStockRoomLocationArea == 1) {
      mainPanel.addComponent(lblArea,index,1);
      mainPanel.addFilledComponent(cmbArea, index, 2, 1, 1, GridBagConstraints.HORIZONTAL);
      mainPanel.addComponent(cbArea,index++, 3);
    }
    
    mainPanel.addComponent(btnStandard.getRBButton(0), index++, 2, 1, 1);
    mainPanel.addComponent(btnStandard.getRBButton(1), index++, 2, 1, 1);
    mainPanel.addComponent(lblLocType, index, 1);
    mainPanel.addFilledComponent(cmbLocationType, index, 2, 1, 1, GridBagConstraints.HORIZONTAL);
    mainPanel.addComponent(cbAll, index++, 3);
    mainPanel.addFilledComponent(lblInnerFadding, index++, 1, 3, 1, GridBagConstraints.HORIZONTAL);
    // The table takes two columns, and the load buttons sit at the bottom of the third column
    // beside it.
    mainPanel.addFilledComponent(jScrollPane1,index, 1, 2, 2, 1);
    mainPanel.addAnchoredComponent(loadPanel, index, 3, 1, 1, GridBagConstraints.SOUTH);
   
  }
  
  /**
   * Collects all the selected locations, called when OK hit
   */
  @Override
  public boolean actionOk() {
    selectedLocations = new ArrayList<StockRoomLocation>();

    //first get the selected rows
    int [] selected = locationTable.getTable().getSelectedRows();
    //compute how many items selected locations allow
    long noOfItemsThatCanFit = 0;
    // Capacity is added over every selected row; with no selection the total is 0 and
    // selectedLocations is empty.
    for(int i =0 ; i < selected.length; i ++ ) {
      //because sorting can occur on the table, we need to call this method, see javadoc
      int row = locationTable.getTable().convertViewRowToModelRow( selected [i ]);
      StockRoomLocation srl = (StockRoomLocation)locationTable.getTableModel().getObjectAt(row);
      selectedLocations.add(srl);
      noOfItemsThatCanFit += srl.getHowManyItemsWouldFit();
    }
    
    //if we are to receive items, make check against no of items to be received
    if (receiveItems){
      //if the stock room is not volume check, do not verify this quantity
      if (stockRoom.isVolumeCheck() && noOfItemsThatCanFit < noOfItems ) {
        JOptionPane.showMessageDialog
        (this,
         res.getString("There_is_not_enough")+"\n"+res.getString("_nPlease_select_more_"),
         res.getString("Error"),
         JOptionPane.ERROR_MESSAGE);
        // Returning false keeps the dialog open so the user can select more locations.
        return false;
      }
    }
    
    // Listeners see false to true for OK; actionCancel fires false to false.
    firePropertyChange(firePropertyName, false, true);
    //return true to signal OK
    return true;
  }

  //set the location selected and refresh the table based on that 
  public void selectLocation(StockRoomLocation srl) {
    // A fresh list holding only srl replaces the defaults; srl may be null, and then standard mode
    // is chosen.
    locationTable.setInnitialSelectedLocations(new ArrayList<StockRoomLocation>());
    locationTable.getInnitialSelectedLocations().add(srl);
    if (srl != null && srl.isOverflowLocation()) {
      //select overflow
      btnStandard.setSelectedValue(1);
    }
    else {
      //select standard
      btnStandard.setSelectedValue(0);
    }
    //see if at least one standard location exists, with nothing in regards of available capacity
    boolean standardLocationsExist = doStandardLocationExists();
    // Overrides the mode picked from srl when the stock room has no standard location for these
    // attributes.
    if (!standardLocationsExist) {
      //select overflow
      btnStandard.setSelectedValue(1);
    }
    //make the selection in the table
    locationTable.selectInTableTheDefaultLocations();
  }
  
  /**
   * Forces overflow mode and locks the standard/overflow choice so the user cannot switch back.
   */
  public void setOverflow() {
	  //select overflow
	  btnStandard.setSelectedValue(1);
	  //std location button must be disabled
	  btnStandard.setEnabled(false);
	  //make the selection in the table
	  locationTable.selectInTableTheDefaultLocations();
  }
  
  /**
   * Tests to see if a standard location exists, with nothing in regards to availabe capacity
   * @return
   */
  protected boolean doStandardLocationExists() {
    //find the standard locations and do the search for them
    //keep this status in temporary to saved and restored back in the UI later
    int savedStandardVSOverflow = btnStandard.getSelectedValue();
    //set standard mode
    btnStandard.setSelectedValue(0);
    //create SC 
    SelectionCriteria sc = createSelectionCriteria(automatic);
    if (sc == null) {
      // Missing attributes count as standard locations existing, so callers keep standard mode.
      // The saved mode is not restored on this path.
      return true;
    }
    //restore
    btnStandard.setSelectedValue(savedStandardVSOverflow);
    
    try {
      ArrayList firstLocations = 
        ProxyAppServer.getInstance().getStockRoomMgr().getAvailableLocations(sc, true);
      // Only the first element is tested; a list whose first entry is null counts as empty.
      if (firstLocations != null && firstLocations.size() >= 1 && firstLocations.get(0) != null) {
        return true;
      }
      return false;
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
      // A failed lookup reads as "no standard location", which sends selectLocation to overflow.
      return false;
    }
 
  }
  
  /**
   * This method uses the locationTable to populate into it and then gets the values for it
   * @return
   */  
  protected ArrayList<StockRoomLocation> getDefaultLocations() {
    return getDefaultLocations(true);
  }
  
  /**
   * This method uses the locationTable to populate into it and then gets the values for it
   * @return
   */ 
  protected ArrayList<StockRoomLocation> getDefaultLocations(boolean includeQtyAndActualItemsOnStock){
    // Cleared first so every early return leaves no stale defaults in the table.
    locationTable.setInnitialSelectedLocations(null);
    
    //return null if no stockroom/product/size info available
    if (stockRoom == null || product == null || sizeDefinition == null ) {
      return null;
    }
    //check params to be entered
    if (!checkAllFields()) {
      return null;
    }
    //first attempt standard
    btnStandard.setSelectedValue(0);
    btnStandard.getRBButton(0).setEnabled(true);
    btnStandard.getRBButton(1).setEnabled(true);
    btnStandard.setEnabled(true);
    //create SC 
    SelectionCriteria sc = createSelectionCriteria(automatic);
    if (sc == null) {
      return null;
    }

    try {
      locationTable.setInnitialSelectedLocations(
        ProxyAppServer.getInstance().getStockRoomMgr().getAvailableLocations(sc, true));
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
      locationTable.setInnitialSelectedLocations(null);
    }
    if (locationTable.getInnitialSelectedLocations() != null &&
        locationTable.getInnitialSelectedLocations().size() > 0) {
      return locationTable.getInnitialSelectedLocations();
    }
    else {
      //there are none, attempt now overflow, disable all button for allowing to choice what type of location
      btnStandard.setSelectedValue(1);
      //OVERFLOW now
      //create SC 
      sc = createSelectionCriteria(automatic);
      // Sent only in the overflow search; the standard search never carries this condition.
      if (!includeQtyAndActualItemsOnStock) {
        SelectionCriteria.ConditionObject co = new SelectionCriteria.ConditionObject();
        co.field = "WithoutQtyAndActualItemsOnStock";
        sc.addCondition( co );
      }
      
      try {
        locationTable.setInnitialSelectedLocations(
          ProxyAppServer.getInstance().getStockRoomMgr().getAvailableLocations(sc, true));
      }
      catch (Exception e) {
        ExceptionHandler.handle(e);
        locationTable.setInnitialSelectedLocations(null);
      }
      if (locationTable.getInnitialSelectedLocations() != null &&
          locationTable.getInnitialSelectedLocations().size() > 0) {
        // When only overflow locations are found, the mode buttons are locked so the user cannot
        // go back to the empty standard list. When overflow also finds nothing, they stay enabled.
        btnStandard.getRBButton(0).setEnabled(false);
        btnStandard.getRBButton(1).setEnabled(false);
        btnStandard.setEnabled(false);
      }
    }
    //return what we have
    return locationTable.getInnitialSelectedLocations();
  }
  
  /**
   * Getter for all the selected locations
   */
  public ArrayList<StockRoomLocation> getSelectedLocations() {
    // Before OK has been pressed, or after Cancel, the table's initial selection is returned.
    if (selectedLocations == null) {
      return locationTable.getInnitialSelectedLocations();
    }
    return selectedLocations;
  }

  /**
   * Sets the internal innituial locations setting
   * @param selectedLocations
   */
  public void setInnitialSelectedLocations(ArrayList<StockRoomLocation> selectedLocations) {
    // The same list becomes the result, the table's defaults and the table's rows.
    this.selectedLocations = selectedLocations;
    this.locationTable.setInnitialSelectedLocations(selectedLocations);
    //populate this arraylist in preparation for a selection to be made
    this.locationTable.getTableModel().populate(selectedLocations);
  }

  @Override
  public void actionCancel() {
    // Clearing the result makes getSelectedLocations fall back to the table's initial selection.
    selectedLocations = null;
    firePropertyChange(firePropertyName, false, false);
	// Resets the location type filter to All for the next time the dialog is shown.
	cbAll.setSelected(true);
	cmbLocationType.setEnabled(false);
    action = ACTION_CANCEL;
    ABSSettings.setFont(prevFont);
    setVisible(false);
  }

  @Override
  public void actionOkPressed() {
	  // The location type rules are checked before action is set, so a refused type leaves the
	  // dialog open.
	  if (!isLocationTypeOk()) {
			return;
		} 
	  
    action = ACTION_OK;
    if (actionOk()) {
      ABSSettings.setFont(prevFont);
      setVisible(false);
    }
  }


  /**
   * Make sure things are OK before launching the find
   */
  protected boolean checkAllFields() {
    // Also called for every search; a missing grade or stock room empties the table and disables
    // OK.
    if (qualityGrade == null || stockRoom == null ) {
      return false;
    }
    // With All unchecked, a location type must be chosen, since createSelectionCriteria reads it
    // without checking for null.
    if (!cbAll.isSelected() && cmbLocationType.getSelectedItem() == null) {
    	return false;
    }
    return true;
  }
  
  /**
   * Creates the proper SC based on the parametrized fields
   * @param automatic - if the search is to be performed automatic or not
   * @return - return the SC or null
   */
  protected SelectionCriteria createSelectionCriteria(boolean automatic) {
    //query location table now
    SelectionCriteria sc = new SelectionCriteria();
    //check params to be entered
    if (stockRoom == null || product == null || qualityGrade == null || sizeDefinition == null) {
      return null;
    }
    
    //standard vs overflow
    sc.addCondition("standardVSOverflow", 1, Boolean.valueOf(btnStandard.getSelectedValue()==0), 9);
    //stock room ID
    sc.addCondition("stockRoomID", 1, Long.valueOf(stockRoom.getID()), 9);
    //if stockroom volume check, flag it
    if (stockRoom.isVolumeCheck()) {
      sc.addCondition("volumeCheck", 1, null, 9);
    }
    //product 
    sc.addCondition("productID", 1, Long.valueOf(product.getID()), 9);
    //product code
    sc.addCondition("productCode", 1, product.getCode(), 9);
  
    //product volume units
    sc.addCondition("productVolumeUnits", 1, Float.valueOf(product.getVolumeUnits()), 9);
    
    //size definition id
    sc.addCondition("sizeDefinitionID", 1, Long.valueOf(sizeDefinition.getID()), 9);
    
    //add the customer related flag
    if (customerRelated !=null) {
      sc.addCondition("customerRelatedID", 1, Long.valueOf(customerRelated.getID()), 9);
    }
    //add the customer owned flag
    sc.addCondition("customerOwned", 1, Boolean.valueOf(customerOwned), 9);
    
    //last the grade allowed: D = defect, N = new, U = used
    String gradeAllowed ;
    // Defect takes priority over the new/used flag: a defect grade sends "D" even when it is also
    // new.
    if (qualityGrade.isDefectItem()) {
      gradeAllowed = "D";
    }
    else {
      gradeAllowed = qualityGrade.isNewGarment() ? "N" : "U";
    }
    sc.addCondition("gradeAllowed", 1, new String(gradeAllowed), 9);
    
    if (!cbAll.isSelected()) {
    	//if location type is selected
    	sc.addCondition("locationTypeID", 1, 
    		Long.valueOf(((LocationType)cmbLocationType.getSelectedItem()).getID()), 9);
    }

    // The area condition needs the areas feature on, All unchecked and an area chosen.
    if (cbArea != null && !cbArea.isSelected() && cmbArea.getSelectedItem() != null) {
      sc.addCondition("areaCode", 1, cmbArea.getSelectedItem(), 9);
    }

    //last the BLOCK type 
    if (3 == getOosRestriction()) {
		//only block locations are allowed
    	sc.addCondition("block", 1, Long.valueOf( 11L ), 9);	
	} else {
		if (automatic) {
		  //exclude block and service locations
		  sc.addCondition("noBlock", 2, Long.valueOf( 11L ), 9);
		  sc.addCondition("noService", 2, Long.valueOf( 8L ), 9);
		}
	}   
    
    return sc;
  }

  /**
   *propagate the fields to the locations table by adding each field
   *as a single selection criteria 
   */
  protected void launchFinding() {
    if (checkAllFields()) {
      //create SC 
      SelectionCriteria sc = createSelectionCriteria(automatic);
      if (sc == null) {
        return;
      }
      // The wait cursor is reset after the try block, so it is cleared even when populate fails.
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      
      // The old rows are removed before the new search, so a failed search leaves the table empty.
      locationTable.removeAll();
      
      //put the flag on receive items
      sc.addConditionWithDeletePrevious("receiveItems", 1,
                                        Boolean.valueOf(receiveItems), 9);
      //do the populate
      try {
        locationTable.populate(sc);
        //save to the innitial one and all other fields
        stockRoomInnitial = stockRoom;
        //product
        productInnitial = product;
        //size
        sizeDefinitionInnitial = sizeDefinition;
        //customer related
        customerRelatedInnitial = customerRelated;
        //customer owned
        customerOwnedInnitial = customerOwned; 
        //quality grade
        qualityGradeInnitial = qualityGrade;
        //populate noOfItems
        noOfItemsInnitial = noOfItems;
      }
      catch (Exception ex) {
        ExceptionHandler.handle(ex);
      }
      
      setCursor(Cursor.getDefaultCursor());
    }
    else {
      locationTable.removeAll();
    }
    // OK needs at least one row and is never enabled while oosRestriction is 2.
    btnOk.setEnabled(
      (locationTable.getTableModel().getDataArray()) != null
      &&
      locationTable.getTableModel().getDataArray().size() > 0
      &&
	  oosRestriction != 2
    );
  }
  
  public void setReceiveItems(boolean receiveItems) {
    this.receiveItems = receiveItems;
  }
  
  public boolean isReceiveItems() {
    return receiveItems;
  }
  
  /**
   * Called by the LocationTable's definition
   * By default, do not add
   * @return
   */
  protected boolean addExtraColumnForReceive() {
    // Returning false means no extra column; the method is protected so a subclass can return
    // true.
    return false;
  }
  
  class MyActionListener implements ActionListener{
    @Override
    public void actionPerformed(ActionEvent e){
      //selected stock room 
      stockRoom= (StockRoom)cmbStockRoom.getSelectedItem();
      
      // Changing the stock room reloads its areas and resets the area filter to All.
      if (useStockRoomLocationArea == 1 && cmbArea != null) {
    	cmbArea.refreshForStockroomLocation(stockRoom.getID());
    	cmbArea.setSelectedItem(null);
    	cbArea.setSelected(true);
      }
        
      //go and attempt
      //check with the innitial stock room values
      if (stockRoom != stockRoomInnitial && stockRoomInnitial != null) {
        //first attempt standard see if any any
        btnStandard.setSelectedValue(0);
        
    	launchFinding();
        
        // Standard first; when it finds nothing, overflow is searched and the mode is locked, as
        // in getDefaultLocations.
        if (locationTable.getTableModel().getDataArray() != null && 
            locationTable.getTableModel().getDataArray().size() > 0) {
          //full options enabled
          btnStandard.getRBButton(0).setEnabled(true);
          btnStandard.getRBButton(1).setEnabled(true);
          btnStandard.setEnabled(true);
        }
        else {
          //there are none, attempt now overflow
          btnStandard.setSelectedValue(1);
          //OVERFLOW now
          launchFinding();
          //disable all button
          btnStandard.getRBButton(0).setEnabled(false);
          btnStandard.getRBButton(1).setEnabled(false);
          btnStandard.setEnabled(false);
        }
      } 
    }
  }
  
  /**
   * Getter for stock room
   * @return - the stock room that locations are searched for
   *           based on combo selection or if just initialized
   *           it is all based on the Fields call
   */
  public StockRoom getStockRoom() {
    // Before the combo has a selection, the stock room from setFields is returned.
    StockRoom stock = (StockRoom)cmbStockRoom.getSelectedItem();
    return stock == null ? stockRoom : stock;
  }
  
  /**
   * Getter for the number of items required
   * @return
   */
  public int getQuantityRequired() {
    return noOfItems;
  }
  
  /**
   * Checks the given locations for validity.
   * @param crtSelectedLocations
   * @return true if still valid
   */
  public boolean areLocationsStillValid(ArrayList crtSelectedLocations) {
    //re-enable all of this fields
    btnStandard.getRBButton(0).setEnabled(true);
    btnStandard.getRBButton(1).setEnabled(true);
    btnStandard.setEnabled(true);
    
    //return false if no stockroom/product/size info available
    if (stockRoom == null || product == null || sizeDefinition == null ) {
      return false;
    }
    //check params 
    if (!checkAllFields()) {
      return false;
    } 
    
    //create SC 
    SelectionCriteria sc = createSelectionCriteria(automatic);
    if (sc == null) {
      return false;
    }

    try {
      ArrayList locationsID = new ArrayList();
      for (Iterator it = crtSelectedLocations.iterator(); it.hasNext();) {
        // Only the IDs go to the server, checked against the criteria built from the current
        // attributes.
        locationsID.add(Long.valueOf(((StockRoomLocation)it.next()).getID()));
      }
      return 
        ProxyAppServer.getInstance().getStockRoomMgr().areLocationsStillValid(sc, locationsID);
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
      return false;
    }
  }
  
  /**
   * Option value 0 is standard and 1 is overflow; the rest of the dialog uses these numbers for
   * btnStandard.
   */
  protected class LocationTypeRBBtnGroupModel extends ABSRBBtnGroupModel{
    //resoruce bundle
    ABSResourceBundle res = ABSResourceBundle.getBundle("ReceiveItemsInStock_Res");

    public LocationTypeRBBtnGroupModel() {
      optionValues = new int[2];
      optionText = new String[2];
      
      optionValues[0] = 0;
      optionText[0]  = res.getString("rbStandardLocation");
      
      optionValues[1] = 1;
      optionText[1]  = res.getString("rbOverflowLocation");
    }
  }
  
  
	private boolean isLocationTypeOk() {
		// Only restrictions 3 and 4 look at the location type; any other value allows OK.
		if (oosRestriction != 4 
				&& oosRestriction != 3) {
			return true;
		}
		int[] selRows = locationTable.getTable().getSelectedRows();
		if (selRows.length == 0) {
			return true;
		}
		// Only the first selected row is checked, even when several rows are selected.
		StockRoomLocation srl = (StockRoomLocation) locationTable.getTableModel()
				.getObjectAt(locationTable.getTable().convertViewRowToModelRow(selRows[0]));
		try {
			//reload the location to get its current location type
			srl = (StockRoomLocation) ProxyAppServer.getInstance().getStockRoomMgr()
							.genericLoad(srl.getID(), StockRoomLocation.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			ex.printStackTrace();
			// When the location cannot be reloaded, the error is shown and OK still goes ahead.
			return true;
		}
		if (oosRestriction == 3
				&& srl.getLocationType().getID() != 11) {
			JOptionPane.showMessageDialog(this, res.getString("msgOnlyBlock"), res.getString("msgWarning"),
					JOptionPane.WARNING_MESSAGE);
			
			return false;
		}
		// Under restriction 4 a picking location passes as well as type 11.
		if (oosRestriction == 4
				&& srl.getLocationType().getID() != 11 && !srl.getLocationType().isPickingLocation()) {
			JOptionPane.showMessageDialog(this, res.getString("msgOnlyBlockOrPicking"),
					res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
			
			return false;
		}
		return true;
	}

	/**
	 * OosRestriction from StockRoomMgr
	 * @return the oosRestriction
	 */
	public int getOosRestriction() {
		return oosRestriction;
	}

	/**
	 * OosRestriction from StockRoomMgr
	 * @param oosRestriction the oosRestriction to set
	 */
	public void setOosRestriction(int oosRestriction) {
		this.oosRestriction = oosRestriction;
	}
}
