/*
 * A Swing form that edits one stock room location belonging to a parent stock room, with create,
 * load, update and delete sent to the stock room manager on the application server. jbInit calls
 * initialize, which checks plant modules and builds the widgets, and then lays them out as a
 * header and a set of tabs. mapObjectToScreen reads plant settings for area use, code lengths and
 * unique ID auto-fill into fields that mapScreenToObject and validateObject later use to pad and
 * check the area, row and location codes. Module flags read once in initialize decide which check
 * boxes, buttons and tabs exist, and later methods check the same flag before using those widgets.
 * Listeners on the location type combo and the overflow and make-empty boxes keep the type choice,
 * the standard-location table and the products table in line with the record.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.LocationType;
import obvatia.bl.garment.StandardLocationPerProduct;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dto.DTONumber;
import obvatia.forms.product.ProductsPlantTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;

public class JStockRoomLocation extends JABSPresentationObject{

    /**
     * Set first in initialize; every label, tab title and dialog text reads from it, so it must be
     * loaded before any widget or message.
     */
    ABSResourceBundle res;

    JLabel lblStockRoom;
    JABSRedisplayField txtStockRoom;
    JLabel lblRow;
    JABSStringTextField txtRow;
    JLabel lblLocation;
    JABSStringTextField txtLocation;

    JABSFaddingLabel titleLocation;
    JABSFaddingLabel titleVolume;
    JABSFaddingLabel titleInventoryCheck;
    JABSFaddingLabel titleAdvancedPurchasing;
    JABSFaddingLabel titleWarehouseManagement;

    JABSCheckBox cbCheckinLocation;
    JABSCheckBox cbPrewashLocation;
    JABSCheckBox cbWMSOverflowLocation;

    JLabel lblUniqueID;
    JABSStringTextField txtUniqueID;
    JLabel lblPickingSequence;
    JABSSpinField sfPickingSequence;
    JABSCheckBox cbMakeEmpty;    
    JLabel lblVolume;
    JABSSpinField sfVolume;
    JLabel lblUsedVolume;
    JABSRedisplayField txtUsedVolume;
    JLabel lblCycleCountGroup;
    JABSStringTextField txtCycleCountGroup;
    JLabel lblLastInventoryDate;
    JABSDateField txtLastInventoryDate;
    /**
     * Declared as ProductsInLocationTable but built as ProductsInLocationStockRoomTable;
     * mapObjectToScreen fills it with the record and both used volumes.
     */
    ProductsInLocationTable productsTable;
    /**
     * Its data array is written into the object by mapScreenToObject and read by
     * thereAreProductsDefined and both label print actions.
     */
    StandardLocationProductsTable stdLocationProductsTable;
    JABSCheckBox cbOverflowLocation;
    JABSCheckBox cbExportToSortageSystem;
    /**
     * Keeps the loaded export flag when the shuttle check box is not built, so a record shown in
     * mode 2 is stored again with the same value.
     */
    private byte exportSortageSystem;
    JLabel lblStockroomLocationType;
    LocationTypeStockRoomComboBox cmbLocationType;
    /**
     * Location type as last loaded into the screen; the combo listener compares each new choice
     * with it to decide whether the change must be undone.
     */
    LocationType oldLocationType = null;
    JLabel lblUsedNonUniqueVolume;
    JABSRedisplayField txtUsedNonUniqueVolume;
    JLabel lblAreaCode;
    JABSStringTextField txtAreaCode;
    /**
     * Plant setting: only 1 shows and stores the area code; 0 also leads to an error dialog and
     * access level 1 in mapObjectToScreen when advanced purchasing is present.
     */
    private int useStockRoomLocationArea;
    /**
     * The three code lengths come from plant settings and set field width, padding and blank
     * checks; each matching default flag below turns padding and the blank check off for that
     * code.
     */
    private int areaCodeLength;
    private int rowCodeLength;
    private int locationCodeLength;
    /**
     * Plant setting: any value other than 0 disables typing in the unique ID field.
     */
    private int autoFillLocationUniqueID;
    /**
     * Module flags, set once in initialize and false when the server check throws; the widgets
     * they guard are created only when the flag is true, so every use checks the flag first.
     */
    private boolean hasPrintStockLocationLabel;
    private boolean defaultAreaCodeLength;
    private boolean defaultRowCodeLength;
    private boolean defaultLocationCodeLength;
    private boolean hasKardExportShuttle;
    private boolean hasAdvancedPurchasing;
    private boolean hasWMSInterface;
    private JABSButton btnPrintStockLocationLabel;
    private JABSButton btnPrintStockLocationLabelStd;
    //~ Constructors ===========================================================

    public JStockRoomLocation() {
        // Starts with an empty StockRoomLocation so the form has an object before anything is
        // loaded.
        setCurrentObject(new StockRoomLocation());
    }

    //~ Methods ================================================================

    @Override
    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The ID returned by the server is set on the current object, so later store and remove
        // calls address the saved record.
        po.setID(ProxyAppServer.getInstance().getStockRoomMgr().genericCreate(po));
    }

    @Override
    public PersistentObject load(long id) throws Exception {
        PersistentObject po;
        // Only fetches the record by ID and class; mapping it onto the screen happens separately
        // in mapObjectToScreen.
        po = ProxyAppServer.getInstance().getStockRoomMgr().genericLoad(id, StockRoomLocation.class);
        return po;
    }

    @Override
    public void remove() throws Exception {
        // Deletes by the current object's ID, so the object must already have been created or
        // loaded.
        ProxyAppServer.getInstance().getStockRoomMgr().genericDelete(
                getCurrentObject().getID(), StockRoomLocation.class);
    }

    @Override
    public void store() throws Exception {
        ProxyAppServer.getInstance().getStockRoomMgr().genericUpdate(getCurrentObject());
    }

    @Override
    protected void mapScreenToObject(PersistentObject po) {
        StockRoomLocation srl = (StockRoomLocation) po;

        // A null object leaves the screen unread.
        if (srl == null) {
            return;
        }

        String row = txtRow.getText();

        // Padding applies only when the setting is not at its default and the text is shorter:
        // with rowCodeLength 4, "A1" (length 2) goes through getFixLengthString with 4, while
        // "ABCD" is kept as typed.
        if (!defaultRowCodeLength && (row.length() < rowCodeLength)) {
            row = ABSUtil.getFixLengthString(row, rowCodeLength);
        }

        srl.setRowCode(row);

        String location = txtLocation.getText();

        // Same rule as the row code, using the location code length settings.
        if (!defaultLocationCodeLength && (location.length() < locationCodeLength)) {
            location = ABSUtil.getFixLengthString(location, locationCodeLength);
        }

        srl.setLocationCode(location);
        
        srl.setUniqueID(txtUniqueID.getText());
        srl.setPickingSequence(sfPickingSequence.getIntValue());
        srl.setMakeEmpty(cbMakeEmpty.isSelected());
        srl.setVolume(sfVolume.getIntValue());
        srl.setCycleCountGroup(txtCycleCountGroup.getText());
        srl.setOverflowLocation(cbOverflowLocation.isSelected());
        
        // With the shuttle module the box maps to 1 or 0; without it, mode 2 writes back the value
        // kept from mapObjectToScreen, and any other mode leaves the object's value as it was.
        if (hasKardExportShuttle) {
        	srl.setExportToStorageSystem(cbExportToSortageSystem.isSelected() ? (byte)1 : (byte)0);
        } else if (getMode() == 2){
        	srl.setExportToStorageSystem(exportSortageSystem);
        }
        // The parent stock room is attached again on every mapping.
        StockRoom sr = (StockRoom) getParentObject();
        srl.setStockRoom(sr);
        // Hands over the table's whole data array, which can hold rows flagged 'D' (see
        // thereAreProductsDefined) alongside live ones.
        srl.setAllProducts(stdLocationProductsTable.getTableModel().getDataArray());
        srl.setLocationType((LocationType)cmbLocationType.getSelectedItem());
        
        // The area code is stored only when the area setting is 1; otherwise the object keeps the
        // area code it already had.
        if (useStockRoomLocationArea==1) {
            String area = txtAreaCode.getText();
            if (!defaultAreaCodeLength && (area.length()<areaCodeLength))
                area = ABSUtil.getFixLengthString(area, areaCodeLength);
            srl.setAreaCode(area);
        }
        
        // These boxes exist only with their modules, so the flags are written only then and are
        // left untouched otherwise.
        if (hasAdvancedPurchasing) {
            srl.setStandardCheckinLocation(cbCheckinLocation.isSelected());
            srl.setStandardPrewashLocation(cbPrewashLocation.isSelected());
        }
        if (hasWMSInterface) {
            srl.setStandardWMSOverflowLocation(cbWMSOverflowLocation.isSelected());
        }

    }

    @Override
    protected void mapObjectToScreen(PersistentObject po) {
        StockRoomLocation srl = (StockRoomLocation) po;
        StockRoom sr = (StockRoom) getParentObject();
        
        // Stored before the combo is refreshed and selected, because setting the selection can
        // fire the combo listener, which compares against this value.
        oldLocationType= srl.getLocationType();
        // The combo is filled for the parent stock room before selecting, so the loaded type can
        // be found in its list.
        if (sr != null)
            cmbLocationType.refreshLocations(sr.getID());
        if (oldLocationType != null)
            cmbLocationType.setSelectedItem(srl.getLocationType());
        else
            cmbLocationType.setSelectedNullItem();
        
        if (sr != null) {
            txtStockRoom.setText(sr.getCode(), sr.getName());
        }
        
        // for mandatory fields
        
        if (sr !=null) 
            try {
                BusinessUnit managedBU = (BusinessUnit) ProxyAppServer.getInstance().getPlantMgr().genericLoad(sr.getManagedByBU().getID(), BusinessUnit.class);
                useStockRoomLocationArea =((Integer) ProxyAppServer.getInstance().getSettingValueNoMsg(managedBU.getPlant(), "USESTOCKROOMLOCATIONAREA")).intValue();
                defaultAreaCodeLength= ProxyAppServer.getInstance().isSettingUsedAsDefaultNoMsg(managedBU.getPlant(), "AREACODELENGTH");
                areaCodeLength=((Integer) ProxyAppServer.getInstance().getSettingValueNoMsg(managedBU.getPlant(), "AREACODELENGTH")).intValue();
                defaultRowCodeLength=ProxyAppServer.getInstance().isSettingUsedAsDefaultNoMsg(managedBU.getPlant(), "ROWCODELENGTH");
                rowCodeLength=((Integer) ProxyAppServer.getInstance().getSettingValueNoMsg(managedBU.getPlant(), "ROWCODELENGTH")).intValue();
                defaultLocationCodeLength=ProxyAppServer.getInstance().isSettingUsedAsDefaultNoMsg(managedBU.getPlant(), "LOCATIONCODELENGTH");
                locationCodeLength=((Integer) ProxyAppServer.getInstance().getSettingValueNoMsg(managedBU.getPlant(), "LOCATIONCODELENGTH")).intValue();
                autoFillLocationUniqueID= ((Integer) ProxyAppServer.getInstance().getSettingValueNoMsg(managedBU.getPlant(), "AUTOFILLLOCATIONUNIQUEID")).intValue();
            } catch (Exception ex) {
                 ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
            }
        
        // Label and field are shown only when the area setting is 1.
        lblAreaCode.setVisible((useStockRoomLocationArea == 1));
        txtAreaCode.setVisible((useStockRoomLocationArea == 1));
        
        if (useStockRoomLocationArea == 1) {
            txtAreaCode.setNoOfChars(areaCodeLength);
            // An area length of 0 disables the area field.
            txtAreaCode.setEnabled(areaCodeLength>0);
            txtAreaCode.setText(srl.getAreaCode() != null ? srl.getAreaCode().trim():"");
        }
        
        txtRow.setNoOfChars(rowCodeLength);
        // The row field is editable only at access level 0 with a row length above 0; the location
        // field's enabled state is not changed here.
        txtRow.setEnabled(getAccessLevel() == 0 && rowCodeLength>0);
        txtRow.setText(srl.getRowCode() != null ? srl.getRowCode().trim():"");
        
        txtLocation.setNoOfChars(locationCodeLength);
        txtLocation.setText(srl.getLocationCode() != null ? srl.getLocationCode().trim():"");
        
        txtUniqueID.setText(srl.getUniqueID());
        // Editable only when auto-fill is 0.
        txtUniqueID.setEnabled(autoFillLocationUniqueID == 0);
        sfPickingSequence.setIntValue(srl.getPickingSequence());
        cbMakeEmpty.setSelected(srl.isMakeEmpty());        
        sfVolume.setIntValue(srl.getVolume());
        txtCycleCountGroup.setText(srl.getCycleCountGroup());
        txtLastInventoryDate.setDate(srl.getDateLastInvCheck());
        // The last inventory date is shown only, never edited.
        txtLastInventoryDate.setEnabled(false);
        // Both volumes stay 0 unless the mode is 2 and the server call succeeds; the combo
        // listener treats any text other than "0" as a location in use.
        long usedVolume = 0, nonUniqueUsedVolume = 0;

        if (getMode() == 2) {
        	
			try {
				DTONumber usedVolumeUniqueNonUnique = ProxyAppServer.getInstance().getStockRoomMgr().getUsedVolumeUniqueNonUnique(srl.getID());
				
				// The DTONumber carries the unique used volume in its ID and the non-unique used
				// volume in its number.
				usedVolume = usedVolumeUniqueNonUnique.getID();
				nonUniqueUsedVolume = usedVolumeUniqueNonUnique.getNumber();
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
            
				
        }
        txtUsedVolume.setText(String.valueOf(usedVolume));
        cbOverflowLocation.setSelected(srl.isOverflowLocation());
        // The same split as in mapScreenToObject: the box shows the flag when the shuttle module
        // exists, otherwise mode 2 keeps the raw value in exportSortageSystem.
        if (hasKardExportShuttle) {
        	cbExportToSortageSystem.setSelected(srl.getExportToStorageSystem() == (byte)1);
        } else if (getMode() == 2){
        	exportSortageSystem = srl.getExportToStorageSystem();
        }
        
        
        // The products table receives both volumes before the non-unique one is written to its own
        // field.
        productsTable.populate(srl, usedVolume, nonUniqueUsedVolume);
        stdLocationProductsTable.populate(srl.getAllProducts());
        
		txtUsedNonUniqueVolume.setText(String.valueOf(nonUniqueUsedVolume));
		
		if (hasAdvancedPurchasing) {
	        // In mode 4 both boxes show unchecked whatever the stored value.
	        cbCheckinLocation.setSelected(srl.isStandardCheckinLocation() && getMode() != 4);
	        cbPrewashLocation.setSelected(srl.isStandardPrewashLocation() && getMode() != 4);
	        // Recomputed after the boxes are set, so a box that is already checked becomes
	        // disabled.
	        enableDisableLocationsCheckBox();
	        
	        if (po == null)
	            return;
	        // The settings error below is raised only for an object with an ID of 0 or more, and
	        // only inside the advanced purchasing branch.
	        if (po.getID()<0)
	            return;
	                    
	        // With area use off, the error is shown and access level 1 is set for the form.
	        if (useStockRoomLocationArea==0) {
	            JOptionPane.showMessageDialog(
	                    null,
	                    res.getString("msgSystemSettingError"),
	                    res.getString("Error1"),
	                    JOptionPane.ERROR_MESSAGE);
	            setAccessLevel(1);
	        }	
		}
		if (hasWMSInterface) {
	        // Like the boxes above, in mode 4 this shows unchecked whatever the stored value.
	        cbWMSOverflowLocation.setSelected(srl.isStandardWMSOverflowLocation() && getMode() != 4);
		}
    }

	// Each predefined-location check box can only be set for its matching location type
	private void enableDisableLocationsCheckBox() {
		// A box is enabled only while unchecked and while the selected type's ID matches (13 for
		// check-in, 11 for prewash, 5 for WMS overflow). Once a box is checked, the next call
		// disables it; this method runs from the combo listener and from mapObjectToScreen.
		if (hasAdvancedPurchasing) {
	        cbCheckinLocation.setEnabled(
	        		!cbCheckinLocation.isSelected() &&
	        		cmbLocationType.getObjectSelected() != null && ((LocationType)cmbLocationType.getSelectedItem()).getID() == 13);
	        cbPrewashLocation.setEnabled(
	        		!cbPrewashLocation.isSelected() &&
	        		cmbLocationType.getObjectSelected() != null && ((LocationType)cmbLocationType.getSelectedItem()).getID() == 11);
		}
		if (hasWMSInterface) {
	        cbWMSOverflowLocation.setEnabled(
	        		!cbWMSOverflowLocation.isSelected() &&
	        		cmbLocationType.getObjectSelected() != null && ((LocationType)cmbLocationType.getSelectedItem()).getID() == 5);
		}
	}

    protected void initialize() {
        // Loaded before anything else, since every widget text below reads from it.
        res = ABSResourceBundle.getBundle("StockRoomLocation_Res");

        hasPrintStockLocationLabel = false;
        // Each module check falls back to false on any exception, so a failed server call hides
        // that module's widgets instead of stopping the form from being built.
        try {
            hasPrintStockLocationLabel = ProxyAppServer.getInstance().hasModule(
            		ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRINTSTOCKLOCATIONLABEL");
        } catch (Exception e) {
            hasPrintStockLocationLabel = false;
        }
        hasAdvancedPurchasing = false;
        try {
            hasAdvancedPurchasing = ProxyAppServer.getInstance().hasModule(
            		ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
        } catch (Exception e) {
            hasAdvancedPurchasing = false;
        }
        hasWMSInterface = false;
        try {
            hasWMSInterface = ProxyAppServer.getInstance().hasModule(
            		ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WMSINTERFACE");
        } catch (Exception e) {
            hasWMSInterface = false;
        }
        hasKardExportShuttle = false;
        try {
        	hasKardExportShuttle = ProxyAppServer.getInstance().hasModule(
            		ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "KARDEXSHUTTLE");
        } catch (Exception e) {
        	hasKardExportShuttle = false;
        }
        
        lblStockRoom = new JLabel();
        lblStockRoom.setText(res.getString("lblStockRoom_Text"));
        txtStockRoom = new JABSRedisplayField();
        txtStockRoom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblRow = new JLabel();
        lblRow.setText(res.getString("lblRow_Text"));
        txtRow = new JABSStringTextField();
        // A starting width; mapObjectToScreen replaces it with the row code length from the plant
        // settings, as it does for the location and area fields.
        txtRow.setNoOfChars(12);
        txtRow.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblRow.setLabelFor(txtRow);
        lblLocation = new JLabel();
        lblLocation.setText(res.getString("lblLocation_Text"));
        txtLocation = new JABSStringTextField();
        txtLocation.setNoOfChars(12);
        txtLocation.setNotNull(true);
        txtLocation.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblLocation.setLabelFor(txtLocation);
        
        lblStockroomLocationType = new JLabel();
        lblStockroomLocationType.setText(res.getString("Location_Type"));
        cmbLocationType = LocationTypeStockRoomComboBox.createComboBox();
        lblStockroomLocationType.setLabelFor(cmbLocationType);
        cmbLocationType.setNotNull(true);
        cmbLocationType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbLocationType.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Checked only when a type was loaded, a type is selected and the two IDs differ,
				// so a new record with no type can change freely. While either used volume reads
				// other than "0", the change is undone; for example, loaded type A with used
				// volume "5" and a pick of type B shows the message and goes back to A.
				if ((cmbLocationType.getSelectedItem() != null) && (oldLocationType!=null) && (oldLocationType.getID()!=((LocationType)cmbLocationType.getSelectedItem()).getID())) {
					
					if (!"0".equals(txtUsedNonUniqueVolume.getText()) || !"0".equals(txtUsedVolume.getText())) {
						JOptionPane.showMessageDialog(null, res.getString("msgLocationItems"));
						// Setting the old type fires this listener again, but the IDs then match,
						// so it does not loop.
						cmbLocationType.setSelectedItem(oldLocationType);
					}
				}
				// Runs on every selection, including a reverted one, so the predefined boxes
				// follow the type actually shown.
				enableDisableLocationsCheckBox();
			}
		});
        
        lblUniqueID = new JLabel();
        lblUniqueID.setText(res.getString("lblUniqueID_Text"));
        txtUniqueID = new JABSStringTextField();
        txtUniqueID.setNoOfChars(38);
        txtUniqueID.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblUniqueID.setLabelFor(txtUniqueID);
        lblPickingSequence = new JLabel();
        lblPickingSequence.setText(res.getString("lblPickingSequence_Text"));
        sfPickingSequence = new JABSSpinField();
        // Picking sequence and, below, volume are both limited to the range 0 to 9999.
        sfPickingSequence.setMinMaxValues(0, 9999);
        sfPickingSequence.setNotNull(true);
        lblPickingSequence.setLabelFor(sfPickingSequence);
        sfPickingSequence.getAccessibleContext().setAccessibleName(res.getString("lblPickingSequence_Text"));
        cbMakeEmpty = new JABSCheckBox();
        cbMakeEmpty.setText(res.getString("cbMakeEmpty_Text"));
        cbMakeEmpty.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				 // Gives the products table the current object and has it refresh its buttons
				 // whenever the box is clicked.
				 StockRoomLocation srl = (StockRoomLocation)getCurrentObject();
				 productsTable.setStockRoomLocation(srl);
				 productsTable.refreshBtn();
			}
		});
        lblVolume = new JLabel();
        lblVolume.setText(res.getString("lblVolume_Text"));
        sfVolume = new JABSSpinField();
        sfVolume.setMinMaxValues(0, 9999);
        sfVolume.setNotNull(true);
        lblVolume.setLabelFor(sfVolume);
        sfVolume.getAccessibleContext().setAccessibleName(res.getString("lblVolume_Text"));
        lblUsedVolume = new JLabel();
        lblUsedVolume.setText(res.getString("lblUsedVolume_Text"));
        txtUsedVolume = new JABSRedisplayField();
        txtUsedVolume.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        
        lblUsedNonUniqueVolume = new JLabel();
        lblUsedNonUniqueVolume.setText(res.getString("lblUsedNonUniqueVolume_Text"));
        txtUsedNonUniqueVolume = new JABSRedisplayField();
        txtUsedNonUniqueVolume.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        
        
        lblCycleCountGroup = new JLabel();
        lblCycleCountGroup.setText(res.getString("lblCycleCountGroup_Text"));
        txtCycleCountGroup = new JABSStringTextField();
        txtCycleCountGroup.setNoOfChars(3);
        txtCycleCountGroup.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblCycleCountGroup.setLabelFor(txtCycleCountGroup);
        lblLastInventoryDate = new JLabel();
        lblLastInventoryDate.setText(res.getString("lblLastInventoryDate_Text"));
        txtLastInventoryDate = new JABSDateField();
        cbOverflowLocation = new JABSCheckBox();
        cbOverflowLocation.setText(res.getString("lblOverflowLocation"));
		cbOverflowLocation.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			 // Ticking overflow is refused while any standard-location row is not flagged 'D': an
			 // error is shown and the box is cleared.
			 if (cbOverflowLocation.isSelected() && thereAreProductsDefined()) {
	                JOptionPane.showMessageDialog(null,
	                        res.getString("msgLocation_is_still"), res.getString("Error1"),JOptionPane.ERROR_MESSAGE);
	                cbOverflowLocation.setSelected(false);
			 }
			 // The standard table is told to update on every click, whether or not the tick was
			 // refused.
			 stdLocationProductsTable.tableChanged(null);
			}
		});
		// Created only with the shuttle module; mapScreenToObject, mapObjectToScreen and jbInit
		// each check the same flag before using it.
		if (hasKardExportShuttle) {
			cbExportToSortageSystem = new JABSCheckBox();
			cbExportToSortageSystem.setText(res.getString("lblExportToSortageSystem"));
		}
        titleLocation = new JABSFaddingLabel();
        titleLocation.setText(res.getString("lblLocation_Text"));
        titleVolume = new JABSFaddingLabel();
        titleVolume.setText(res.getString("lblVolume_Text"));
        titleInventoryCheck = new JABSFaddingLabel();
        titleInventoryCheck.setText(res.getString("titleInventoryCheck_Text"));
        productsTable = new ProductsInLocationStockRoomTable(this);
        productsTable.setPreferredSize(new Dimension(600, 200));
        
        // Both print buttons exist only with the label print module: the first prints labels for
        // every standard row, the second only for the selected row.
        if (hasPrintStockLocationLabel) {
            btnPrintStockLocationLabel = new JABSButton(false);
            btnPrintStockLocationLabel.setText(res.getString("btnPrintStockLocationLabel_Text"));
            btnPrintStockLocationLabel.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/labelprinter4.gif"));
            btnPrintStockLocationLabel.setToolTipText(res.getString("btnPrintStockLocationLabel_Text"));
            btnPrintStockLocationLabel.addActionListener(new ActionListener() {
    			@Override
    			public void actionPerformed(ActionEvent e) {
    				actionPrintStockLocationLabel();
    			}
    		});
            
            
            btnPrintStockLocationLabelStd = new JABSButton(true);
            btnPrintStockLocationLabelStd.setText(res.getString("btnPrintStockLocationLabel_Text"));
            btnPrintStockLocationLabelStd.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/labelprinter4.gif"));
            btnPrintStockLocationLabelStd.setToolTipText(res.getString("btnPrintStockLocationLabel_Text"));
            btnPrintStockLocationLabelStd.addActionListener(new ActionListener() {
    			@Override
    			public void actionPerformed(ActionEvent e) {
    				ArrayList srll = new ArrayList();
    				// The selected view row is turned into a model row first, so a sorted table
    				// still gives the right object; the button is enabled only while a row is
    				// selected.
    				StandardLocationPerProduct std= (StandardLocationPerProduct) stdLocationProductsTable.getTableModel().getObjectAt(stdLocationProductsTable.getTable().convertViewRowToModelRow(stdLocationProductsTable.getTable().getSelectedRow()));
    				
    				if (std !=null)
    					srll.add(std.getID());
    				
                    ProductsPlantTable.printReportStockLocationLabel(srll, ABSSettings.getCurrentBusinessUnit().getPlant().getID(),
                    		ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage().getCode());
    			}
    		});
            
            // Disabled until the standard table's selection listener enables it.
            btnPrintStockLocationLabelStd.setEnabled(false);
        }
        
        stdLocationProductsTable = new StandardLocationProductsTable(this) {
        	
        	protected ArrayList getButtonsToolBarSpecial() {
                // Adds the per-row print button to the table's toolbar with the module, and
                // returns null without it.
                if (hasPrintStockLocationLabel) {
                    ArrayList btns = new ArrayList();
                    btns.add(btnPrintStockLocationLabelStd);
                    return btns;
                }
                return null;
            }		
        	
        	@Override
            public void valueChanged(ListSelectionEvent e) {
                // Enabled whenever any row is selected, disabled again when the selection clears.
                if(hasPrintStockLocationLabel)
                    btnPrintStockLocationLabelStd.setEnabled(table.getSelectedRow() > -1);
        	}
        };
        
		stdLocationProductsTable.setPreferredSize(new Dimension(600, 200));
		
        lblAreaCode = new JLabel();
        lblAreaCode.setText(res.getString("lblAreaCode"));
        txtAreaCode = new JABSStringTextField();
        txtAreaCode.setNoOfChars(12);
        txtAreaCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblAreaCode.setLabelFor(txtAreaCode);
        
        if (hasAdvancedPurchasing) {
	        titleAdvancedPurchasing = new JABSFaddingLabel();
	        titleAdvancedPurchasing.setText(res.getString("titleAdvancedPurchasing"));
	        cbCheckinLocation = new JABSCheckBox();
	        cbCheckinLocation.setText(res.getString("cbCheckinLocation"));
	        cbPrewashLocation = new JABSCheckBox();
	        cbPrewashLocation.setText(res.getString("cbPrewashLocation"));
	        
	        // Both boxes start disabled; only enableDisableLocationsCheckBox turns them on.
	        cbCheckinLocation.setEnabled(false);
	        cbPrewashLocation.setEnabled(false);
        }

        if (hasWMSInterface) {
	        titleWarehouseManagement = new JABSFaddingLabel();
	        titleWarehouseManagement.setText(res.getString("titleWarehouseManagement"));
	        cbWMSOverflowLocation = new JABSCheckBox();
	        cbWMSOverflowLocation.setText(res.getString("cbWMSOverflowLocation"));
	        // Starts disabled for the same reason as the advanced purchasing boxes.
	        cbWMSOverflowLocation.setEnabled(false);
        }

    }

    @Override
    protected void jbInit() {
        // The widgets must exist before they are laid out, so initialize runs first.
        initialize();

        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

        // The counter moves on after each field, so the header rows stack as stock room 1, area 2,
        // row 3, location 4 and type 5; the area row is always placed, and mapObjectToScreen
        // decides its visibility.
        int row = 1;

        gridBagPanel.addComponent(lblStockRoom, row, 1);
        gridBagPanel.addComponent(txtStockRoom, row++, 2, 3, 1);
        
        gridBagPanel.addComponent(lblAreaCode, row, 1);
        gridBagPanel.addComponent(txtAreaCode, row++, 2, 1, 1);
        
        gridBagPanel.addComponent(lblRow, row, 1);
        gridBagPanel.addComponent(txtRow, row++, 2, 1, 1);
        
        gridBagPanel.addComponent(lblLocation, row, 1);
        gridBagPanel.addComponent(txtLocation, row++, 2, 1, 1);
        
        gridBagPanel.addComponent(lblStockroomLocationType, row, 1);
        gridBagPanel.addComponent(cmbLocationType, row++, 2, 4, 1);

        JPanel headerPanel = new JPanel(new BorderLayout());
        headerPanel.add(gridBagPanel, BorderLayout.WEST);
        

        JTabbedPane tabPanel = new JTabbedPane();
        ABSGridBagPanel panelLocation;
        panelLocation=new ABSGridBagPanel();
        panelLocation.addFilledComponent(titleLocation, 1, 1, 4, 1, GridBagConstraints.HORIZONTAL);
        panelLocation.addComponent(lblUniqueID, 2, 1);
        panelLocation.addComponent(txtUniqueID, 2, 2, 1, 1);
        // The all-labels print button sits beside the unique ID only with its module.
        if (hasPrintStockLocationLabel)
            panelLocation.addComponent(btnPrintStockLocationLabel, 2, 3, 3, 1);
        panelLocation.addComponent(lblPickingSequence, 3, 1);
        panelLocation.addComponent(sfPickingSequence, 3, 2, 1, 1);
        panelLocation.addComponent(cbMakeEmpty, 4, 2, 3, 1);
        panelLocation.addComponent(cbOverflowLocation, 5, 2, 3, 1);
        // The shuttle box shares grid row 5 with the overflow box, in column 3.
        if (hasKardExportShuttle) {
        	panelLocation.addComponent(cbExportToSortageSystem, 5, 3, 3, 1);
        }
        panelLocation.addFilledComponent(titleVolume, 6, 1, 2, 1, GridBagConstraints.HORIZONTAL);
        panelLocation.addFilledComponent(titleInventoryCheck, 6, 3, 2, 1, GridBagConstraints.HORIZONTAL);
        panelLocation.addComponent(lblVolume, 7, 1);
        panelLocation.addComponent(sfVolume, 7, 2, 1, 1);
        panelLocation.addComponent(lblUsedVolume, 8, 1);
        panelLocation.addComponent(txtUsedVolume, 8, 2, 1, 1);
        panelLocation.addComponent(lblUsedNonUniqueVolume, 9, 1);
        panelLocation.addComponent(txtUsedNonUniqueVolume, 9, 2, 1, 1);
        panelLocation.addComponent(lblCycleCountGroup, 7, 3, 1, 1);
        panelLocation.addComponent(txtCycleCountGroup, 7, 4, 1, 1);
        panelLocation.addComponent(lblLastInventoryDate, 8, 3, 1, 1);
        panelLocation.addComponent(txtLastInventoryDate, 8, 4, 1, 1);
        JPanel panel=new JPanel(new BorderLayout());
        panel.add(panelLocation, BorderLayout.NORTH);
        // Filled from both modules, but the tab holding it is added only with advanced purchasing,
        // so the WMS section shows only when both modules are present.
        ABSGridBagPanel gbPredefinedLocations = new ABSGridBagPanel();
        if (hasAdvancedPurchasing) {
            gbPredefinedLocations.addFilledComponent(titleAdvancedPurchasing, 1, 1, 4, 1, GridBagConstraints.HORIZONTAL );
            gbPredefinedLocations.addComponent(cbCheckinLocation, 2, 1);
            gbPredefinedLocations.addComponent(cbPrewashLocation, 3, 1);
	    }
        if (hasWMSInterface) {
            gbPredefinedLocations.addFilledComponent(titleWarehouseManagement, 4, 1, 4, 1, GridBagConstraints.HORIZONTAL );
            gbPredefinedLocations.addComponent(cbWMSOverflowLocation, 5, 1);
	    }
	    JPanel panelPredefinedLocations = new JPanel(new BorderLayout());
	    panelPredefinedLocations.add(gbPredefinedLocations, BorderLayout.NORTH);
        tabPanel.addTab(res.getString("lblLocation_Text"), panel);
        tabPanel.addTab(res.getString("tabIn_use_by"), productsTable);
        tabPanel.addTab(res.getString("tabStandard_Location"), stdLocationProductsTable);
        if (hasAdvancedPurchasing) {
        	tabPanel.addTab(res.getString("tabPredefined_Location"), panelPredefinedLocations);
        }

        setLayout(new BorderLayout());
        add(headerPanel, BorderLayout.NORTH);
        add(tabPanel, BorderLayout.CENTER);
    }
    
    
    public boolean thereAreProductsDefined() {
        // A null data array counts as no products.
        if (stdLocationProductsTable.getTableModel().getDataArray() == null) {
            return false;
        }
        
        // True at the first row whose DB flag is not 'D'; rows flagged 'D', 'D' give false, while
        // 'D' followed by any other flag gives true.
        for (Iterator it = stdLocationProductsTable.getTableModel().getDataArray().iterator(); it.hasNext();) {
            StandardLocationPerProduct p = (StandardLocationPerProduct) it.next();
            if (p.getDbFlag() != 'D')
                return true;
        }
        
        return false;        
    }
    
    public void actionPrintStockLocationLabel() {
        // A null or empty table shows a warning and prints nothing.
        if (stdLocationProductsTable.getTableModel().getDataArray() == null || stdLocationProductsTable.getTableModel().getDataArray().size() == 0) {
            JOptionPane.showMessageDialog(null,
                    res.getString("msgNOStandardLocation"), res.getString("Error1"), JOptionPane.WARNING_MESSAGE);
        } else {
            ArrayList srll= new ArrayList();

            // Collects the ID of every row, including rows flagged 'D', and prints with the
            // current business unit's plant ID and language code.
            for (Iterator it = stdLocationProductsTable.getTableModel().getDataArray().iterator(); it.hasNext();) {
                StandardLocationPerProduct p = (StandardLocationPerProduct) it.next();
                srll.add(p.getID());
            }
            
            ProductsPlantTable.printReportStockLocationLabel(srll, ABSSettings.getCurrentBusinessUnit().getPlant().getID(),
            		ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage().getCode());
        }
    }

	@Override
	protected boolean validateObject() {
		// Starts from the inherited result and adds the code checks; each failed check shows its
		// own warning, so one call can show several dialogs.
		boolean result = super.validateObject();
        // row, location and area length
        
        String row=txtRow.getText();
        
        // Fails only when the setting is not at its default, the text is shorter than the length
        // and blank: with rowCodeLength 3, "  " (length 2, trims to empty) fails, "   " (length 3)
        // passes, and with a default setting "" passes.
        if (!defaultRowCodeLength && (row.length()<rowCodeLength) && "".equals(row.trim())) {
            JOptionPane.showMessageDialog(null, res.getString("msgRowShouldBeFilled"), 
                    res.getString("Error1"), JOptionPane.WARNING_MESSAGE);
            result= false;
        }

        String location=txtLocation.getText();
        
        if (!defaultLocationCodeLength && (location.length()<locationCodeLength) && "".equals(location.trim())) {
            JOptionPane.showMessageDialog(null, res.getString("msgLocationShouldBeFilled"), 
                    res.getString("Error1"), JOptionPane.WARNING_MESSAGE);
            result= false;
        }
        
        // The area code is checked only when the area setting is 1, matching when it is stored.
        if (useStockRoomLocationArea==1) {
            String area=txtAreaCode.getText();
            
            if (!defaultAreaCodeLength && (area.length()<areaCodeLength) && "".equals(area.trim())) {
                JOptionPane.showMessageDialog(null, res.getString("msgAreaShouldBeFilled"), 
                        res.getString("Error1"), JOptionPane.WARNING_MESSAGE);
                result= false;
            }
        }
        
        // False if the inherited check or any code check failed.
        return result;
	}

}
