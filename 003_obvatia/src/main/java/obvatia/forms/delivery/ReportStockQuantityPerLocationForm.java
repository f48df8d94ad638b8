/*
 * Collects range filters for a stock-per-location report and runs the report on a background
 * thread. The filters cover stockroom, an optional area, row, location type, location, stock type
 * with customer, product, size and grade, plus display options. initializeMainPanel reads two
 * server settings, builds and wires every widget, lays out the grid and ends with fillDefaults.
 * The widgets form a cascade: a lower range can only be narrowed once the range above it is a
 * single value, and changes above reset the dependent ranges to All through the check...Selection
 * methods. actionOk validates each narrowed range, fills ranges left at All with fixed bounds, and
 * hands a snapshot of all values to MyThread, which sets the report parameters and prints or
 * previews.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.LocationType;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.LocationTypeComboBox;
import obvatia.forms.garment.QualityGradeComboBox;
import obvatia.forms.garment.RowComboBox;
import obvatia.forms.garment.StockRoomComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.models.product.AreaComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Keeps every selection widget in a field so the listeners, the check methods and actionOk all
 * read the same live state. Each from/to pair and its All checkbox is changed only through its
 * set...SelectionEnabled helper.
 */
public class ReportStockQuantityPerLocationForm extends ABSReportFormSelectionDialog {
    /**
     * Bundle for all labels and error texts. It is assigned at the start of initializeMainPanel,
     * so any lookup made before that method runs would hit null.
     */
    ABSResourceBundle res;
    /**
     * Section heading labels for the main, product, sorting and miscellaneous blocks of the grid.
     */
    JABSFaddingLabel lblMainSelection;
    JABSFaddingLabel lblProductSelections;
    JABSFaddingLabel lblSortingSequence;
    JABSFaddingLabel lblMiscellaneousSelection;

    private JLabel lblFromStockroom;
    private JLabel lblToStockroom;
    /**
     * Stockroom range; both lists hold only stockrooms managed by the current user's group, loaded
     * in initializeMainPanel.
     */
    private StockRoomComboBox cmbFromStockroom;
    private StockRoomComboBox cmbToStockroom;
    private JABSCheckBox cbAllStockrooms;

    private JLabel lblFromAreaCode;
    private JLabel lblToAreaCode;
    /**
     * Area widgets, together with their labels and cbAllAreaCodes, are created only when
     * useStockRoomLocationArea is 1 and otherwise stay null. For that reason actionOk tests
     * cbAllAreaCodes for null and the other area code in this class runs behind the setting check.
     */
    private AreaComboBox cmbMinAreaCode;
    private AreaComboBox cmbMaxAreaCode;
    private JABSCheckBox cbAllAreaCodes;

    private JLabel lblFromRow;
    private JLabel lblToRow;
    /**
     * Row range; enabled only when one stockroom is chosen, and loaded for that stockroom.
     */
    private RowComboBox cmbFromRow;
    private RowComboBox cmbToRow;
    private JABSCheckBox cbAllRows;

    private JLabel lblFromLocationType;
    private JLabel lblToLocationType;
    private LocationTypeComboBox cmbFromLocationType;
    private LocationTypeComboBox cmbToLocationType;
    private JABSCheckBox cbAllLocationTypes;

    private JLabel lblFromLocation;
    private JLabel lblToLocation;
    /**
     * The location range reuses RowComboBox but is filled through refreshLocations rather than
     * refreshRows.
     */
    private RowComboBox cmbFromLocation;
    private RowComboBox cmbToLocation;
    private JABSCheckBox cbAllLocations;

    private JLabel lblStockType;
    /**
     * Stock-type radio group with values 1 to 3 from StockTypeRBBtnGroup; its value controls
     * whether a customer may be chosen.
     */
    private ABSRBBtnGroup rbStockType;
    private JABSCustomerSearchField srfCustomer;
    private JABSCheckBox cbAllCustomers;    

    private JLabel lblFromProduct;
    private JLabel lblToProduct;
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;
    private JABSCheckBox cbAllProducts;

    private JLabel lblFromSize;
    private JLabel lblToSize;
    private SizeDefinitionComboBox cmbFromSize;
    private SizeDefinitionComboBox cmbToSize;
    private JABSCheckBox cbAllSizes;

    private JLabel lblFromGrade;
    private JLabel lblToGrade;
    private QualityGradeComboBox cmbFromGrade;
    private QualityGradeComboBox cmbToGrade;
    private JABSCheckBox cbAllGrades;

    private JLabel lblShowProducts;
    /**
     * Show-products group; it offers three or five options depending on useGradeDefect.
     */
    private ABSRBBtnGroup rbShowProducts;

    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPreview;
    /**
     * Offered only when the product range is a single product; checkProductsSelection checks and
     * unlocks it in that case.
     */
    private JABSCheckBox cbShowLocationsWithZeroQuantities;
    private JABSCheckBox cbPageBreakPerStockroom;

    private ABSRBBtnGroup rbSortingSequence;

    /**
     * Report file handed to ReportEngineNew in MyThread.run.
     */
    private static final String reportName = "ReportStockQtyPerLocation.rpt";

    /**
     * Read from the USEGRADECATEGORYDEFECT setting and left false if the read fails. It chooses
     * the grade list loaded into the grade combos and whether the show-products group has three or
     * five options.
     */
    private boolean useGradeDefect;
    /**
     * From the USESTOCKROOMLOCATIONAREA setting. Only 1 creates and shows the area row; any other
     * value hides it, including the 0 set after a failed read.
     */
    private int useStockRoomLocationArea;

    Customer minCustomer;
    Customer maxCustomer;

    /**
     * The title lookup uses res, which this class assigns only in initializeMainPanel, so that
     * method must already have run inside super(parent) when this line executes.
     */
    public ReportStockQuantityPerLocationForm(Frame parent) throws Exception {
        super(parent);
        setTitle(res.getString("ReportStockQtyPerLocation_Title"));
    }

    /**
     * Enabling preselects the widest range: the first entry in the from combo and the last in the
     * to combo. For example, with four stockrooms it selects index 0 and index 4 - 1 = 3.
     * Disabling clears and locks both combos. Either way checkStockroomsSelection runs next,
     * because rows, location types, locations and areas depend on the chosen stockrooms.
     */
    private void setStockroomsSelectionEnabled(boolean enable) {
        if (enable) {
            cmbFromStockroom.setEnabled(true);
            cmbToStockroom.setEnabled(true);
            cmbFromStockroom.setSelectedIndex(0);
            cmbToStockroom.setSelectedIndex(cmbToStockroom.getModel().getSize() - 1);
        } else {
            // clear both fields
            cmbFromStockroom.clearField();
            cmbToStockroom.clearField();
            cmbFromStockroom.setEnabled(false);
            cmbToStockroom.setEnabled(false);
        }
        checkStockroomsSelection();
    }
    /**
     * Area codes can only be narrowed when the from and to stockroom have the same ID, because the
     * area list is loaded for the from-stockroom alone. With different or missing stockrooms the
     * All box is forced on and locked. With one stockroom the box is unlocked and the combos
     * follow its current state, which also reloads them for that stockroom.
     */
    public void enableAreaComboBoxes(){
        if ((cmbFromStockroom.getSelectedItem() != null) && (cmbToStockroom.getSelectedItem() != null)){    
            if(((StockRoom)cmbFromStockroom.getSelectedItem()).getID() == ((StockRoom)cmbToStockroom.getSelectedItem()).getID()){
               cbAllAreaCodes.setEnabled(true);
               setAreaCodeEnabled(!cbAllAreaCodes.isSelected());
            }
            else{
               cbAllAreaCodes.setEnabled(false);
               cbAllAreaCodes.setSelected(true);
               setAreaCodeEnabled(false);    
            }
        }
        else{
           cbAllAreaCodes.setEnabled(false);
           cbAllAreaCodes.setSelected(true);
           setAreaCodeEnabled(false);    
        }
    }

    /**
     * Both combos are cleared first, so disabling always leaves them empty. On enable, both are
     * reloaded through a SelectionCriteria condition on sl.stockroom_id equal to the
     * from-stockroom's ID, then set to their first and last entries. Enabling therefore needs a
     * non-null from-stockroom; that holds because the All box can only be unchecked after
     * enableAreaComboBoxes has found a single stockroom.
     */
    private void setAreaCodeEnabled(boolean enable) {
        cmbMinAreaCode.setEnabled(enable);
        cmbMinAreaCode.clearField();
        cmbMaxAreaCode.setEnabled(enable);
        cmbMaxAreaCode.clearField();
        if (enable) {
          SelectionCriteria sc = new SelectionCriteria();
          sc.addCondition("sl.stockroom_id", 1, ((StockRoom)cmbFromStockroom.getSelectedItem()).getID(),
                          9);
          cmbMinAreaCode.refresh(sc,false);
          cmbMaxAreaCode.refresh(sc,false);
          cmbMinAreaCode.setSelectedIndex(0);
          cmbMaxAreaCode.setSelectedIndex(cmbMaxAreaCode.getItemCount() - 1);
       }
    }    
    
    /**
     * Unlike the stockroom helper, enabling leaves both product fields empty for the user to
     * search. checkProductsSelection runs either way, so sizes, grades and the zero-quantity
     * option match the new product state.
     */
    private void setProductSelectionEnabled(boolean enable) {
        if (enable) {
            srfFromProduct.setEnabled(true);
            srfToProduct.setEnabled(true);
        } else {
            // clear both fields
            srfFromProduct.clearField();
            srfToProduct.clearField();
            srfFromProduct.setEnabled(false);
            srfToProduct.setEnabled(false);
        }
        checkProductsSelection();
    }

    /**
     * Rows are loaded for the to-stockroom's ID. cbAllRows is only unlocked when from and to
     * stockroom are the same non-null entry, so when enabling this is also the from-stockroom.
     * Enabled combos default to the first and last row. Disabling does not reset locations here;
     * checkStockroomsSelection always follows up with setLocationTypesSelectionEnabled(false),
     * which calls checkRowsSelection.
     */
    private void setRowsSelectionEnabled(boolean enable) {
        if (enable) {
            cmbFromRow.setEnabled(true);
            cmbToRow.setEnabled(true);
            long id = ((PersistentObject)cmbToStockroom.getSelectedItem()).getID();
            cmbFromRow.refreshRows(id);
            cmbToRow.refreshRows(id);
            cmbFromRow.setSelectedIndex(0);
            cmbToRow.setSelectedIndex(cmbToRow.getModel().getSize() - 1);
        } else {
            // clear both fields
            cmbFromRow.clearField();
            cmbToRow.clearField();
            cmbFromRow.setEnabled(false);
            cmbToRow.setEnabled(false);
        }
    }

    /**
     * Location types are loaded per the to-stockroom, with the same single-stockroom precondition
     * as rows, and default to the first and last entry. Only the disabling branch calls
     * checkRowsSelection, which puts locations back to All and re-evaluates whether they may be
     * narrowed.
     */
    private void setLocationTypesSelectionEnabled(boolean enable) {
        if (enable) {
            cmbFromLocationType.setEnabled(true);
            cmbToLocationType.setEnabled(true);
            long id = ((PersistentObject)cmbToStockroom.getSelectedItem()).getID();
            // refresh combo content
            cmbFromLocationType.refreshLocationTypesPerStockRoom(id);
            // select first item
            cmbFromLocationType.setSelectedIndex(0);
            // refresh combo content
            cmbToLocationType.refreshLocationTypesPerStockRoom(id);
            // select last item
            cmbToLocationType.setSelectedIndex(cmbToLocationType.getModel().getSize() - 1);
        } else {
            // clear both fields
            cmbFromLocationType.clearField();
            cmbToLocationType.clearField();
            cmbFromLocationType.setEnabled(false);
            cmbToLocationType.setEnabled(false);
            checkRowsSelection();
        }
    }

    /**
     * Locations are listed for the from-stockroom and the from-row. The enable branch is reachable
     * only when both are set, since cbAllLocations is unlocked only when from and to row are equal
     * and non-null. Enabled combos default to the first and last location of that list.
     */
    private void setLocationsSelectionEnabled(boolean enable) {
        if (enable) {
            cmbFromLocation.setEnabled(true);
            cmbToLocation.setEnabled(true);
            SelectionCriteria sc = new SelectionCriteria();
            long stockID = ((StockRoom) cmbFromStockroom.getSelectedItem()).getID();
            String rowCode = (String) cmbFromRow.getSelectedItem();

            // The location-type filter is added only when the from and to location type are the
            // same entry. For example, a type range A to A lists only locations of type A, while A
            // to C, or a missing type, adds no condition and lists every location of the row.
            if ((cmbFromLocationType.getSelectedItem() != null) && (cmbToLocationType.getSelectedItem() != null))
               if (cmbFromLocationType.getSelectedItem().equals(cmbToLocationType.getSelectedItem()))
                  sc.addCondition("locationType", 1, ((PersistentObject)cmbFromLocationType.getSelectedItem()).getID(),
                                  9);
            // refresh combo content
            cmbFromLocation.refreshLocations(stockID, rowCode, sc);

            // refresh combo content
            cmbToLocation.refreshLocations(stockID, rowCode, sc);

            // select first item
            cmbFromLocation.setSelectedIndex(0);

            // select last item
            cmbToLocation.setSelectedIndex(cmbToLocation.getModel().getSize() - 1);
        } else {
            // clear both fields
            cmbFromLocation.clearField();
            cmbToLocation.clearField();
            cmbFromLocation.setEnabled(false);
            cmbToLocation.setEnabled(false);
        }
    }

    /**
     * Sizes are loaded and sorted for the from-product's ID. Enabling is only reachable when
     * cbAllSizes is unlocked, which checkProductsSelection allows only when both product fields
     * hold the same product, so getSelectedProduct is non-null here. The combos then default to
     * the first and last size.
     */
    private void setSizesSelectionEnabled(boolean enable) {
        if (enable) {
            cmbFromSize.setEnabled(true);
            cmbToSize.setEnabled(true);
            long id = srfFromProduct.getSelectedProduct().getID();

            // refresh combo content
            cmbFromSize.refreshAndSort(id);

            // refresh combo content
            cmbToSize.refreshAndSort(id);

            // select first item
            cmbFromSize.setSelectedIndex(0);

            // select last item
            cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize() - 1);
        } else {
            // clear both fields
            cmbFromSize.clearField();
            cmbToSize.clearField();
            cmbFromSize.setEnabled(false);
            cmbToSize.setEnabled(false);
        }
    }

    private void setGradesSelectionEnabled(boolean enable) {
        if (enable) {
            cmbFromGrade.setEnabled(true);
            cmbToGrade.setEnabled(true);

            // With defect grades in use, refresh loads the full grade list; otherwise
            // refreshOnlyForNewAndUsed loads the reduced list. In both cases the first and last
            // entries are then selected for the full range.
            if (useGradeDefect) {
                // refresh combo content
                cmbFromGrade.refresh();

                // refresh combo content
                cmbToGrade.refresh();
            } else {
            // refresh combo content
            cmbFromGrade.refreshOnlyForNewAndUsed();

            // refresh combo content
            cmbToGrade.refreshOnlyForNewAndUsed();
            }
            // select first item
            cmbFromGrade.setSelectedIndex(0);

            // select last item
            cmbToGrade.setSelectedIndex(cmbToGrade.getModel().getSize() - 1);
        } else {
            // clear both fields
            cmbFromGrade.clearField();
            cmbToGrade.clearField();
            cmbFromGrade.setEnabled(false);
            cmbToGrade.setEnabled(false);
        }
    }

    /**
     * The field is cleared on both enable and disable, so toggling All always starts from an empty
     * customer search.
     */
    private void setCustomerSelectionEnabled(boolean enable) {
        srfCustomer.clearField();
        srfCustomer.setEnabled(enable);        
    }

    // customer selection is only possible for stock types other than general stock (1)
    private void stockTypeSelectionChanged(int opt) {
        cbAllCustomers.setEnabled(opt != 1); 
        // All customers is selected on every change, so a customer picked under one stock type
        // never carries over to another; choosing value 1 leaves the box checked and locked.
        cbAllCustomers.setSelected(true);
        setCustomerSelectionEnabled(false);

    }

    /**
     * Puts the form into its start state with every range at All and the default radio choices. It
     * runs once at the end of initializeMainPanel, after all widgets exist, because these helpers
     * touch widgets in several sections through the cascade.
     */
    private void fillDefaults() {
        cbAllStockrooms.setSelected(true);
        
        // With area handling on, area codes start at All and locked, the same state
        // enableAreaComboBoxes gives while no single stockroom is chosen.
        if(useStockRoomLocationArea==1){
            cbAllAreaCodes.setSelected(true);
            cbAllAreaCodes.setEnabled(false);
            setAreaCodeEnabled(false);
        }    
        
        setStockroomsSelectionEnabled(false);
        cbAllProducts.setSelected(true);
        setProductSelectionEnabled(false);
        rbShowProducts.setSelectedValue(4); // all products (but defect) as default
        rbSortingSequence.setSelectedValue(1); // sorting criteria per row + loc as default
        rbStockType.setSelectedValue(1); // general stock selected as default
        // Applies the stock-type rule for value 1 so the customer controls start locked at All.
        stockTypeSelectionChanged(1);
        cbSelections.setSelected(true);
        cbPreview.setSelected(true);
        cbShowLocationsWithZeroQuantities.setSelected(false);
        // The zero-quantity option starts unchecked and locked; checkProductsSelection unlocks it
        // only once a single product is chosen.
        cbShowLocationsWithZeroQuantities.setEnabled(false);
        cbPageBreakPerStockroom.setSelected(false);
    }

    /**
     * Builds the whole panel. The settings are read first, because useGradeDefect shapes
     * ShowProductsRBBtnGroup and the grade lists, and useStockRoomLocationArea decides whether the
     * area widgets are created at all. Widgets are then created section by section, and the
     * show-products group is built after the settings so its constructor sees the final
     * useGradeDefect. The grid is filled in row order and fillDefaults runs last.
     */
    @Override
    public void initializeMainPanel() throws Exception {
        // localize texts etc.
        res = ABSResourceBundle.getBundle("ReportStockQuantityPerLocationForm_Res");

        // check setting
        try {
        // A failed read is only logged; useGradeDefect keeps its previous value, which is false
        // for a new form.
        useGradeDefect = ProxyAppServer.getInstance().getBooleanSettingValue("USEGRADECATEGORYDEFECT");
        }
        catch(Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex,"");
        }
        
        try {
          // On failure, area handling is switched off by the 0 below, so no area widget is ever
          // built or touched.
          useStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA");
        }
        catch(Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex,res.getString("Error"));
            useStockRoomLocationArea = 0;    
        }

        lblMainSelection = new JABSFaddingLabel();
        lblMainSelection.setText(res.getString("Main_Selection"));
        
        lblFromStockroom = new JLabel();
        lblFromStockroom.setText(res.getString("From_Stockroom"));
        cmbFromStockroom = StockRoomComboBox.createComboBox();
        cmbFromStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromStockroom.setNotNull(true);
        // Lists only the stockrooms managed by the current user's group, looked up by the group
        // ID; the to-list uses the same source.
        cmbFromStockroom.refreshManagedBuForUserGroup(ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getID());
        // Any change in either stockroom combo re-runs the cascade below stockrooms.
        cmbFromStockroom.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkStockroomsSelection();
            }
        });
        lblToStockroom = new JLabel();
        lblToStockroom.setText(res.getString("to"));
        cmbToStockroom = StockRoomComboBox.createComboBox();
        cmbToStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToStockroom.refreshManagedBuForUserGroup(ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getID());
        cmbToStockroom.setNotNull(true);
        cmbToStockroom.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkStockroomsSelection();
            }
        });
        linkFromToField(cmbFromStockroom, cmbToStockroom);
        cbAllStockrooms = new JABSCheckBox();
        cbAllStockrooms.setText(res.getString("All"));
        // Checking All locks and clears the pair; unchecking unlocks it with the widest default
        // range.
        cbAllStockrooms.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setStockroomsSelectionEnabled(!cbAllStockrooms.isSelected());
            }
        });

        // The area row exists only when the setting is 1; it goes between stockrooms and rows both
        // here and in the grid below.
        if(useStockRoomLocationArea==1){
            lblFromAreaCode = new JLabel();
            lblFromAreaCode.setText(res.getString("From_Area"));
            cmbMinAreaCode = AreaComboBox.createComboBox();
            cmbMinAreaCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbMinAreaCode.setNotNull(true);
            lblFromAreaCode.setLabelFor(cmbMinAreaCode);
            lblToAreaCode = new JLabel();
            lblToAreaCode.setText(res.getString("to"));
            cmbMaxAreaCode = AreaComboBox.createComboBox();
            cmbMaxAreaCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbMaxAreaCode.setNotNull(true);
            linkFromToField(cmbMinAreaCode, cmbMaxAreaCode);
            cbAllAreaCodes = new JABSCheckBox();
            cbAllAreaCodes.setText(res.getString("All"));
            cbAllAreaCodes.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setAreaCodeEnabled(!cbAllAreaCodes.isSelected());
                }
            });           
        }        
        
        lblFromRow = new JLabel();
        lblFromRow.setText(res.getString("From_Row"));
        cmbFromRow = new RowComboBox();
        cmbFromRow.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromRow.setNotNull(true);
        // MyFromToListener copies the chosen from-row into the to-row. The second listener then
        // re-evaluates whether locations may be narrowed for the resulting row pair.
        cmbFromRow.addPropertyChangeListener(new MyFromToListener()); 
        // just for updating other fields
        cmbFromRow.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                checkRowsSelection();
            }
        });
        lblToRow = new JLabel();
        lblToRow.setText(res.getString("to"));
        cmbToRow = new RowComboBox();
        cmbToRow.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToRow.setNotNull(true);
        // A change at the to end also re-checks rows, since equality of the pair decides whether
        // locations can be narrowed.
        cmbToRow.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                checkRowsSelection();
            }
        });
        cbAllRows = new JABSCheckBox();
        cbAllRows.setText(res.getString("All"));
        cbAllRows.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setRowsSelectionEnabled(!cbAllRows.isSelected());
            }
        });

        lblFromLocationType = new JLabel();
        lblFromLocationType.setText(res.getString("From_LocationType"));
        cmbFromLocationType = LocationTypeComboBox.createComboBox();
        cmbFromLocationType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromLocationType.setNotNull(true);
        // Any location-type change resets locations to All, because the location list filter
        // depends on the type pair.
        cmbFromLocationType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkLocTypesSelection();
            }
        });
        lblToLocationType = new JLabel();
        lblToLocationType.setText(res.getString("to"));
        cmbToLocationType = LocationTypeComboBox.createComboBox();
        cmbToLocationType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToLocationType.setNotNull(true);
        cmbToLocationType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkLocTypesSelection();
            }
        });
        linkFromToField(cmbFromLocationType, cmbToLocationType);
        cbAllLocationTypes = new JABSCheckBox();
        cbAllLocationTypes.setText(res.getString("All"));
        cbAllLocationTypes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setLocationTypesSelectionEnabled(!cbAllLocationTypes.isSelected());
            }
        });

        lblFromLocation = new JLabel();
        lblFromLocation.setText(res.getString("From_Location"));
        cmbFromLocation = new RowComboBox();
        cmbFromLocation.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromLocation.setNotNull(true);
        // Only the from-location copies its choice forward; the to-location has no listener of its
        // own.
        cmbFromLocation.addPropertyChangeListener(new MyFromToListener());
        lblToLocation = new JLabel();
        lblToLocation.setText(res.getString("to"));
        cmbToLocation = new RowComboBox();
        cmbToLocation.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToLocation.setNotNull(true);
        cbAllLocations = new JABSCheckBox();
        cbAllLocations.setText(res.getString("All"));
        cbAllLocations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setLocationsSelectionEnabled(!cbAllLocations.isSelected());
            }
        });
        lblStockType = new JLabel();
        lblStockType.setText(res.getString("StockType"));
        // Changing stock type re-applies the customer rule with the newly chosen value.
        rbStockType = new StockTypeRBBtnGroup().createABSRBBtnGroup();
        rbStockType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stockTypeSelectionChanged(rbStockType.getSelectedValue());
            }
        });            
        // Single customer field used instead of a range; it is only enabled while the stock type
        // allows it and All customers is unchecked.
        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setNotNull(true);
        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("All"));
        cbAllCustomers.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
            }
        });        

        // 3rd block (lighter)
        lblProductSelections = new JABSFaddingLabel();
        lblProductSelections.setText(res.getString("Product_Selection"));
        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("From_Product"));
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(1,
                                                    2, 4, 3, 5);
        // Both product fields use identical search settings, so either end of the range can find
        // the same set of products.
        srfFromProduct.setSearchForNotExisting(true);
        srfFromProduct.setFilterForActive(false);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromProduct.setNotNull(true);
        // Any product change re-runs checkProductsSelection, which resets sizes and grades to All.
        srfFromProduct.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkProductsSelection();
            }
        });
        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("to"));
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setType('B');
        srfToProduct.setAllowedTypesOfMerchandize(1,
                2, 4, 3, 5);
        srfToProduct.setSearchForNotExisting(true);
        srfToProduct.setFilterForActive(false);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToProduct.setNotNull(true);
        srfToProduct.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkProductsSelection();
            }
        });
        linkFromToField(srfFromProduct, srfToProduct);
        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("All"));
        cbAllProducts.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setProductSelectionEnabled(!cbAllProducts.isSelected());
            }
        });

        lblFromSize = new JLabel();
        lblFromSize.setText(res.getString("From_Size"));
        cmbFromSize = SizeDefinitionComboBox.createComboBox();
        cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromSize.setNotNull(true);
        lblToSize = new JLabel();
        lblToSize.setText(res.getString("to"));
        cmbToSize = SizeDefinitionComboBox.createComboBox();
        cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToSize.setNotNull(true);
        linkFromToField(cmbFromSize, cmbToSize);
        cbAllSizes = new JABSCheckBox();
        cbAllSizes.setText(res.getString("All"));
        cbAllSizes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setSizesSelectionEnabled(!cbAllSizes.isSelected());
            }
        });

        lblFromGrade = new JLabel();
        lblFromGrade.setText(res.getString("From_Grade"));
        cmbFromGrade = QualityGradeComboBox.createComboBox();
        cmbFromGrade.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromGrade.setNotNull(true);
        lblToGrade = new JLabel();
        lblToGrade.setText(res.getString("to"));
        cmbToGrade = QualityGradeComboBox.createComboBox();
        cmbToGrade.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToGrade.setNotNull(true);
        linkFromToField(cmbFromGrade, cmbToGrade);
        cbAllGrades = new JABSCheckBox();
        cbAllGrades.setText(res.getString("All"));
        cbAllGrades.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setGradesSelectionEnabled(!cbAllGrades.isSelected());
            }
        });

        lblShowProducts = new JLabel();
        lblShowProducts.setText(res.getString("ShowProducts"));

        // 4th block (lighter)
        lblSortingSequence = new JABSFaddingLabel();
        lblSortingSequence.setText(res.getString("lblSortingSequence"));

        // 5th block
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("Print_Selections"));
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("Preview_Before_Print"));
        cbShowLocationsWithZeroQuantities = new JABSCheckBox();
        cbShowLocationsWithZeroQuantities.setText(res.getString("Show_Locations"));

        cbPageBreakPerStockroom = new JABSCheckBox();
        cbPageBreakPerStockroom.setText(res.getString("PageBreakPerStockroom"));

        // radio buttons 
        rbShowProducts = new ShowProductsRBBtnGroup().createABSRBBtnGroup();
        // Sorting group with two options, values 1 and 2.
        rbSortingSequence = new SortingRBBtnGroup().createABSRBBtnGroup();

        mainPanel = new ABSGridBagPanel();
        // idx counts grid rows from 1. Each row ends with idx++ on its last component, so the next
        // add starts on a fresh row.
        int idx = 1;
        // 1st set : Main Selections
        mainPanel.addFilledComponent(lblMainSelection, idx++, 1, 9, 1, 2);
        mainPanel.addComponent(lblFromStockroom, idx, 1);
        mainPanel.addComponent(cmbFromStockroom, idx, 2, 3, 1);
        mainPanel.addComponent(lblToStockroom, idx, 5);
        mainPanel.addComponent(cmbToStockroom, idx, 6, 3, 1);
        mainPanel.addComponent(cbAllStockrooms, idx++, 9);
        // The area row is laid out only when the setting is 1, so the rows below move up by one
        // when it is off.
        if(useStockRoomLocationArea==1){
            mainPanel.addComponent(lblFromAreaCode, idx, 1); 
            mainPanel.addComponent(cmbMinAreaCode, idx, 2, 3, 1);
            mainPanel.addComponent(lblToAreaCode, idx, 5);
            mainPanel.addComponent(cmbMaxAreaCode, idx, 6, 3, 1);
            mainPanel.addComponent(cbAllAreaCodes, idx++, 9);
        }    
        mainPanel.addComponent(lblFromRow, idx, 1);
        mainPanel.addComponent(cmbFromRow, idx, 2, 3, 1);
        mainPanel.addComponent(lblToRow, idx, 5);
        mainPanel.addComponent(cmbToRow, idx, 6, 3, 1);
        mainPanel.addComponent(cbAllRows, idx++, 9);
        mainPanel.addComponent(lblFromLocationType, idx, 1);
        mainPanel.addComponent(cmbFromLocationType, idx, 2, 3, 1);
        mainPanel.addComponent(lblToLocationType, idx, 5);
        mainPanel.addComponent(cmbToLocationType, idx, 6, 3, 1);
        mainPanel.addComponent(cbAllLocationTypes, idx++, 9);
        mainPanel.addComponent(lblFromLocation, idx, 1);
        mainPanel.addComponent(cmbFromLocation, idx, 2, 3, 1);
        mainPanel.addComponent(lblToLocation, idx, 5);
        mainPanel.addComponent(cmbToLocation, idx, 6, 3, 1);
        mainPanel.addComponent(cbAllLocations, idx++, 9);
        mainPanel.addComponent(lblStockType, idx, 1);
        // The three stock-type buttons take three rows: button 1 alone, button 2 beside the
        // customer field and its All box, and button 3 alone.
        mainPanel.addComponent(rbStockType.getRBButton(1), idx++, 2, 3, 1);
        mainPanel.addComponent(rbStockType.getRBButton(2), idx, 2, 3, 1);
        mainPanel.addFilledComponent(srfCustomer, idx, 6, 3, 1, 2);
        mainPanel.addComponent(cbAllCustomers, idx++, 9);
        mainPanel.addComponent(rbStockType.getRBButton(3), idx++, 2, 3, 1);

                
        // 2nd set : Product Selections
        mainPanel.addFilledComponent(lblProductSelections, idx++, 1, 9, 1,2);
        mainPanel.addComponent(lblFromProduct, idx, 1);
        mainPanel.addComponent(srfFromProduct, idx, 2, 3, 1);
        mainPanel.addComponent(lblToProduct, idx, 5);
        mainPanel.addComponent(srfToProduct, idx, 6, 3, 1);
        mainPanel.addComponent(cbAllProducts, idx++, 9);
        mainPanel.addComponent(lblFromSize, idx, 1);
        mainPanel.addComponent(cmbFromSize, idx, 2, 3, 1);
        mainPanel.addComponent(lblToSize, idx, 5);
        mainPanel.addComponent(cmbToSize, idx, 6, 3, 1);
        mainPanel.addComponent(cbAllSizes, idx++, 9);
        mainPanel.addComponent(lblFromGrade, idx, 1);
        mainPanel.addComponent(cmbFromGrade, idx, 2, 3, 1);
        mainPanel.addComponent(lblToGrade, idx, 5);
        mainPanel.addComponent(cmbToGrade, idx, 6, 3, 1);
        mainPanel.addComponent(cbAllGrades, idx++, 9);
        mainPanel.addComponent(lblShowProducts, idx, 1);
        mainPanel.addComponent(rbShowProducts.getRBButton(1), idx, 2, 1, 1);
        mainPanel.addComponent(rbShowProducts.getRBButton(2), idx, 3, 1, 1);
        // With defect grades all five show-product buttons share one row. Otherwise only values 1,
        // 2 and 4 exist, matching the three options of ShowProductsRBBtnGroup.
        if (useGradeDefect) {
            mainPanel.addComponent(rbShowProducts.getRBButton(3), idx, 4, 1, 1);
            mainPanel.addComponent(rbShowProducts.getRBButton(4), idx, 5, 2, 1);
            mainPanel.addComponent(rbShowProducts.getRBButton(5), idx, 7, 1, 1);
        }
        else
            mainPanel.addComponent(rbShowProducts.getRBButton(4), idx, 4, 1, 1);
        idx++;
        // Remembers the first row after the product selections, so the sorting block can be placed
        // beside the miscellaneous block in the same rows instead of below it.
        int idx_save = idx;

        // 4th set : Miscellaneous
        mainPanel.addFilledComponent(lblMiscellaneousSelection, idx++, 1, 5, 1, 2);
        mainPanel.addComponent(cbShowLocationsWithZeroQuantities, idx++, 2, 3, 1);
        mainPanel.addComponent(cbSelections, idx++, 2, 3, 1);
        mainPanel.addComponent(cbPreview, idx++, 2, 3, 1);
        mainPanel.addComponent(cbPageBreakPerStockroom, idx++, 2, 3, 1);

        // 3rd set : other
        idx = idx_save; // resotre where we were        
        // Sorting starts at column 6 on the saved row, next to the miscellaneous checkboxes in
        // columns 1 and 2.
        mainPanel.addFilledComponent(lblSortingSequence, idx++, 6, 5, 1,2);
        mainPanel.addComponent(rbSortingSequence.getRBButton(1), idx++, 6, 1, 1);
        mainPanel.addComponent(rbSortingSequence.getRBButton(2), idx++, 6, 1, 1);

        // Runs only after every widget exists, since the default helpers reach across sections.
        fillDefaults();
    }

    /**
     * Rows and location types can only be narrowed within one stockroom, so their All boxes are
     * always forced on and are unlocked only when the from and to stockroom are the same non-null
     * entry. All three branches clear and lock the row and location-type combos; they differ only
     * in whether the All boxes may be unchecked. With area handling on, the area controls then
     * follow the same single-stockroom rule.
     */
    public void checkStockroomsSelection() {
        cbAllRows.setSelected(true);
        cbAllLocationTypes.setSelected(true);
        if ((cmbFromStockroom.getSelectedItem() != null) && (cmbToStockroom.getSelectedItem() != null))
        if (cmbFromStockroom.getSelectedItem().equals(cmbToStockroom.getSelectedItem())) {
            cbAllRows.setEnabled(true);
            cbAllLocationTypes.setEnabled(true);
            setRowsSelectionEnabled(false);
            setLocationTypesSelectionEnabled(false);
        } else {
            cbAllRows.setEnabled(false);
            cbAllLocationTypes.setEnabled(false);
            setLocationTypesSelectionEnabled(false);
            setRowsSelectionEnabled(false);
        }
        else {
            cbAllRows.setEnabled(false);
            cbAllLocationTypes.setEnabled(false);
            setLocationTypesSelectionEnabled(false);
            setRowsSelectionEnabled(false);            
        }
        if(useStockRoomLocationArea==1){
          enableAreaComboBoxes();
          if (cbAllStockrooms.isSelected())
              cbAllAreaCodes.setSelected(true);
        }
    }

    /**
     * Sizes and grades only make sense for one product. fromProductEqualToProduct is true only
     * when both fields hold equal, non-null products: A to A gives true, while A to B or an empty
     * field gives false. That flag unlocks the size and grade All boxes and also checks and
     * unlocks the zero-quantity option. The size and grade combos are always reset to All and
     * locked.
     */
    public void checkProductsSelection() {
        cbAllSizes.setSelected(true);
        cbAllGrades.setSelected(true);
        boolean fromProductEqualToProduct = ((srfFromProduct.getSelectedProduct() != null) && (srfToProduct.getSelectedProduct() != null)
                                            && (srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct())));
        cbAllSizes.setEnabled(fromProductEqualToProduct);
        cbAllGrades.setEnabled(fromProductEqualToProduct);
        cbShowLocationsWithZeroQuantities.setSelected(fromProductEqualToProduct);
        cbShowLocationsWithZeroQuantities.setEnabled(fromProductEqualToProduct);
        setSizesSelectionEnabled(false);
        setGradesSelectionEnabled(false);
    }

    /**
     * Locations can only be narrowed within one row. fromRowEqualToRow is true only for equal,
     * non-null rows: row 01 to 01 unlocks the All box, while 01 to 03 keeps it locked. The
     * location combos are always cleared and locked.
     */
    public void checkRowsSelection() {
        cbAllLocations.setSelected(true);
        boolean fromRowEqualToRow = ((cmbFromRow.getSelectedItem() != null) && (cmbToRow.getSelectedItem() != null)
                                     && (cmbFromRow.getSelectedItem().equals(cmbToRow.getSelectedItem())));
        if (fromRowEqualToRow) {
            cbAllLocations.setEnabled(true);
        } else {
            cbAllLocations.setEnabled(false);
        }
        setLocationsSelectionEnabled(false);
    }

    /**
     * Location types only change what the location list contains, not whether it can be narrowed,
     * so only the reset is needed here and the enabled state of cbAllLocations stays as
     * checkRowsSelection left it.
     */
    public void checkLocTypesSelection() {
        cbAllLocations.setSelected(true);
        setLocationsSelectionEnabled(false);
    }

    // private sub classes
    private class StockTypeRBBtnGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res;
        StockTypeRBBtnGroup() {
            res = ABSResourceBundle.getBundle("ReportStockQuantityPerLocationForm_Res");
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 1;
            optionText[0] = res.getString("rbGneralStock");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbCustomerRelated");
            optionValues[2] = 3;
            optionText[2] = res.getString("rbCustomerOwned");            
        }
    }
    /**
     * Two sorting options with values 1 and 2; the chosen value goes to the report as the sorting
     * order.
     */
    private class SortingRBBtnGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res;
        SortingRBBtnGroup() {
            res = ABSResourceBundle.getBundle("ReportStockQuantityPerLocationForm_Res");
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("rbRowLocation");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbProductSize");
        }
    }
    /**
     * Builds five options with values 1 to 5 when defect grades are used, otherwise three with
     * values 1, 2 and 4. Value 4 keeps its number but changes text, so without defect grades
     * optionValues is [1, 2, 4] and value 4 reads as all products. idx tracks the next free slot,
     * so the array length max must equal the number of options filled.
     */
    private class ShowProductsRBBtnGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res;
        ShowProductsRBBtnGroup() {
            res = ABSResourceBundle.getBundle("ReportStockQuantityPerLocationForm_Res");
            int max = 5;
            int idx = 0;
            if (!useGradeDefect)
             max = 3;
            optionValues = new int[max];
            optionText = new String[max];
            optionValues[idx] = 1;
            optionText[idx++] = res.getString("rbNewOnly");
            optionValues[idx] = 2;
            optionText[idx++] = res.getString("rbUsedOnly");
            if (useGradeDefect) {
              optionValues[idx] = 3;
              optionText[idx++] = res.getString("rbDefectOnly");
            }
            optionValues[idx] = 4;
            if (useGradeDefect)
              optionText[idx++] = res.getString("rbAllButDefect");
            else 
              optionText[idx++] = res.getString("rbAllProducts");
            if (useGradeDefect) {
              optionValues[idx] = 5;
              optionText[idx++] = res.getString("rbAllProducts");
            }
        }
    }

    /**
     * Shared by cmbFromRow and cmbFromLocation. It tells the source apart by identity and copies a
     * non-null from-selection into the matching to-combo, so picking a start value makes the range
     * a single value until the user changes the end. toField holds the event source.
     */
    private class MyFromToListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            JComponent toField = (JComponent)evt.getSource();
            if (toField == cmbFromRow) {
                Object fromObject = ((RowComboBox)(evt.getSource())).getSelectedItem();
                if (fromObject != null)
                    cmbToRow.setSelectedItem(fromObject);
            }
            else if (toField == cmbFromLocation) {
                Object fromObject = ((RowComboBox)(evt.getSource())).getSelectedItem();
                if (fromObject != null)
                    cmbToLocation.setSelectedItem(fromObject);
            } 
        }
    }

    // to show errors related to combos - fields.
    public void showError(String msg) {
        // msg is a bundle key, not display text; for example showError("Minimum_Row") shows the
        // text stored under Minimum_Row.
        JOptionPane.showMessageDialog(this, res.getString(msg), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Returns false and leaves the dialog as it is when a check fails, and true once the report
     * thread has started; the report itself runs after this returns. Each narrowed range is
     * checked the same way: both ends must be non-null, and the from code must not sort after the
     * to code under String.compareTo. For example, rows "B" to "A" give a positive result and are
     * rejected.
     */
    @Override
    public boolean actionOk() {
        // Ranges left at All keep these bounds: " " as the lower bound and "ZZZZZZZZZZZZ" as the
        // upper, except grade, whose upper bound is the single "Z". customer stays -1 when all
        // customers are selected.
        String minStockroom = " "; // if not selection we will send those values, wich means find all
        String maxStockroom = "ZZZZZZZZZZZZ";
        String areaCode = "false";
        String minAreaCode = " "; // if not selection we will send those values, wich means find all
        String maxAreaCode = "ZZZZZZZZZZZZ";        
        String minRow = " ";
        String maxRow = "ZZZZZZZZZZZZ";
        String minLocationType = " ";
        String maxLocationType = "ZZZZZZZZZZZZ";
        String minLocation = " ";
        String maxLocation = "ZZZZZZZZZZZZ";
        long customer = -1;
        String minProduct = " ";
        String maxProduct = "ZZZZZZZZZZZZ";
        String minSize = " ";
        String maxSize = "ZZZZZZZZZZZZ";
        String minGrade = " ";
        String maxGrade = "Z";
        // checks
        if (!(cbAllStockrooms.isSelected())) {
            if (cmbFromStockroom.getSelectedItem() == null) {
                showError("Minimum_Stockroom");
                return false;
            }
            minStockroom = ((StockRoom) cmbFromStockroom.getSelectedItem()).getCode();
            if (cmbToStockroom.getSelectedItem() == null) {
                showError("Maximum_Stockroom");
                return false;
            }
            maxStockroom = ((StockRoom) cmbToStockroom.getSelectedItem()).getCode();
            if (minStockroom.compareTo(maxStockroom) > 0) {
                showError("Maximum_Stockroom1");
                return false;
            }
        }
          // cbAllAreaCodes exists only with area handling on, so the area checks are skipped
          // entirely when it is null. Their messages use their own bundle keys instead of
          // showError.
          if (cbAllAreaCodes != null)
            if (!(cbAllAreaCodes.isSelected())) {
                if (cmbMinAreaCode.getSelectedItem() == null) {
                    JOptionPane.showMessageDialog(this, res.getString("msgMinAreaCode"), res.getString("msgError"), JOptionPane.OK_OPTION);
                    return false;
                }
                minAreaCode = (String)cmbMinAreaCode.getSelectedItem();
                if (cmbMaxAreaCode.getSelectedItem() == null) {
                    JOptionPane.showMessageDialog(this, res.getString("msgMaxAreaCode"), res.getString("msgError"), JOptionPane.OK_OPTION);
                    return false;
                }
                maxAreaCode = (String)cmbMaxAreaCode.getSelectedItem();
                if (minAreaCode.compareTo(maxAreaCode) > 0) {
                    JOptionPane.showMessageDialog(this, res.getString("msgMinMaxAreaCodeCompare"), res.getString("msgError"), JOptionPane.OK_OPTION);
                    return false;
                }
            }   
        // areaCode becomes "true" only when area handling is on. The area bounds are sent either
        // way, at their defaults when unused.
        if (useStockRoomLocationArea == 1) 
            areaCode = "true";
        if (!(cbAllRows.isSelected())) {
            if (cmbFromRow.getSelectedItem() == null) {
                showError("Minimum_Row");
                return false;
            }
            minRow = (String) cmbFromRow.getSelectedItem();
            if (cmbToRow.getSelectedItem() == null) {
                showError("Maximum_Row");
                return false;
            }
            maxRow = (String) cmbToRow.getSelectedItem();
            if (minRow.compareTo(maxRow) > 0) {
                showError("Maximum_Row1");
                return false;
            }
        }
        if (!(cbAllLocationTypes.isSelected())) {
            if (cmbFromLocationType.getSelectedItem() == null) {
                showError("Minimum_LocationType");
                return false;
            }
            minLocationType = ((LocationType)cmbFromLocationType.getSelectedItem()).getCode();
            if (cmbToLocationType.getSelectedItem() == null) {
                showError("Maximum_LocationType");
                return false;
            }
            maxLocationType = ((LocationType)cmbToLocationType.getSelectedItem()).getCode();
            if (minLocationType.compareTo(maxLocationType) > 0) {
                showError("Maximum_LocationType1");
                return false;
            }
        }
        if (!(cbAllLocations.isSelected())) {
            if (cmbFromLocation.getSelectedItem() == null) {
                showError("Minimum_Location");
                return false;
            }
            minLocation = (String) cmbFromLocation.getSelectedItem();
            if (cmbToLocation.getSelectedItem() == null) {
                showError("Maximum_Location");
                return false;
            }
            maxLocation = (String) cmbToLocation.getSelectedItem();
            if (minLocation.compareTo(maxLocation) > 0) {
                showError("Maximum_Location1");
                return false;
            }
        }
        if (!(cbAllProducts.isSelected())) {
            if (srfFromProduct.getSelectedProduct() == null) {
                showError("Minimum_Product");
                return false;
            }
            minProduct = srfFromProduct.getSelectedProduct().getCode();
            if (srfToProduct.getSelectedProduct() == null) {
                showError("Maximum_Product");
                return false;
            }
            maxProduct = srfToProduct.getSelectedProduct().getCode();
            if (minProduct.compareTo(maxProduct) > 0) {
                showError("Maximum_Product1");
                return false;
            }
        }
        if (!(cbAllSizes.isSelected())) {
            if (cmbFromSize.getSelectedItem() == null) {
                showError("Minimum_Size");
                return false;
            }
            minSize = ((SizeDefinition)cmbFromSize.getSelectedItem()).getCode();
            if (cmbToSize.getSelectedItem() == null) {
                showError("Maximum_Size");
                return false;
            }
            maxSize = ((SizeDefinition)cmbToSize.getSelectedItem()).getCode();
            if (minSize.compareTo(maxSize) > 0) {
                showError("Maximum_Size1");
                return false;
            }
        }
        if (!(cbAllGrades.isSelected())) {
            if (cmbFromGrade.getSelectedItem() == null) {
                showError("Minimum_Grade");
                return false;
            }
            minGrade = ((QualityGrade)cmbFromGrade.getSelectedItem()).getCode();
            if (cmbToGrade.getSelectedItem() == null) {
                showError("Maximum_Grade");
                return false;
            }
            maxGrade = ((QualityGrade)cmbToGrade.getSelectedItem()).getCode();
            if (minGrade.compareTo(maxGrade) > 0) {
                showError("Maximum_Grade1");
                return false;
            }
        }
        // The radio and checkbox values are read only after all range checks pass.
        int sortingOrder = rbSortingSequence.getSelectedValue();
        int showProducts = rbShowProducts.getSelectedValue();
        int stockType = rbStockType.getSelectedValue();
        boolean printSelections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();
        boolean showZeroQuantities = cbShowLocationsWithZeroQuantities.isSelected();
        boolean pageBreakPerStockroom = cbPageBreakPerStockroom.isSelected();
        // The same user-group ID that limited the stockroom lists is passed on to the report.
        long userGroupID = ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getID();
        // The customer is checked after the range checks, and its number, not its ID, goes to the
        // report.
        if (!(cbAllCustomers.isSelected())) {
            if (srfCustomer.getSelectedCustomer() == null) {
                showError("msgCustomer");
                return false;
            }
            customer = srfCustomer.getSelectedCustomer().getNumber();
        }
        
        Language language = null;
        // Uses the current language when it translates descriptions, otherwise the language of the
        // current business unit's plant. It then reloads the object by ID from the server; if the
        // reload fails, the object already held is kept.
        if (ABSSettings.getCurrentLanguage().isTranslateDescription())
            language = ABSSettings.getCurrentLanguage();
        else
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        try {
            language = (Language)ProxyAppServer.getInstance().getCustomerMgr().
                        genericLoad( language.getID(), Language.class);
        }
        catch (Exception e) {};           
        
        String luaguageCode = language.getCode(); 

        try {
          // Only strings and primitives are passed, so later edits in the dialog cannot change a
          // report that has already started.
          new MyThread(minStockroom, maxStockroom, areaCode, minAreaCode, maxAreaCode,
                       minRow, maxRow, minLocationType, maxLocationType, minLocation, maxLocation,
                       stockType, customer, minProduct, maxProduct, minSize, maxSize,
                       minGrade, maxGrade, showProducts, showZeroQuantities,
                       printSelections, sortingOrder, luaguageCode, userGroupID, preview, pageBreakPerStockroom).start();
        } catch(Exception e) {
            // Only a failure to create or start the thread lands here; errors while the report
            // runs are handled inside run.
            ExceptionHandler.handle(e);
            return false;
        }
        return true;
    }

    // private sub classes
    private class MyThread extends Thread {
        // private fields for copies
        String minStockroom;
        String maxStockroom;
        String areaCode;
        String minAreaCode;
        String maxAreaCode;
        String minRow;
        String maxRow;
        String minLocationType;
        String maxLocationType;
        String minLocation;
        String maxLocation;
        int stockType;
        long customer;
        String minProduct;
        String maxProduct;
        String minSize;
        String maxSize;
        String minGrade;
        String maxGrade;
        int showProducts;
        boolean showZeroQuantities;
        boolean printSelections;
        int sortingOrder;
        String luaguageCode;
        long userGroupID;
        boolean preview;
        boolean pageBreakPerStockroom;

        /**
         * Stores every validated selection in its own field; run reads only these fields, never
         * the dialog's widgets.
         */
        MyThread(String minStockroom, String maxStockroom, String areaCode, String minAreaCode, String maxAreaCode,
                 String minRow, String maxRow, String minLocationType, String maxLocationType,
                 String minLocation, String maxLocation, int stockType, long customer, String minProduct,
                 String maxProduct, String minSize, String maxSize, String minGrade, String maxGrade,
                 int showProducts, boolean showZeroQuantities, boolean printSelections,
                 int sortingOrder, String luaguageCode, long userGroupID, boolean preview, boolean pageBreakPerStockroom) throws RemoteException {
            // Daemon, so a running report does not keep the JVM alive on exit. This must happen
            // before start, which actionOk calls only after construction.
            setDaemon(true);
            this.minStockroom = minStockroom;
            this.maxStockroom = maxStockroom;
            this.areaCode = areaCode;
            this.minAreaCode = minAreaCode;
            this.maxAreaCode = maxAreaCode;
            this.minRow = minRow;
            this.maxRow = maxRow;
            this.minLocationType = minLocationType;
            this.maxLocationType = maxLocationType;
            this.minLocation = minLocation;
            this.maxLocation = maxLocation;
            this.stockType = stockType;
            this.customer = customer;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            this.minSize = minSize;
            this.maxSize = maxSize;
            this.minGrade = minGrade;
            this.maxGrade = maxGrade;
            this.showProducts = showProducts;
            this.showZeroQuantities = showZeroQuantities;
            this.printSelections = printSelections;
            this.sortingOrder = sortingOrder;
            this.luaguageCode = luaguageCode;
            this.userGroupID = userGroupID;
            this.preview = preview;
            this.pageBreakPerStockroom = pageBreakPerStockroom;
        }

        /**
         * Runs off the event thread and sets each report parameter by name as text. String.valueOf
         * turns booleans into "true" or "false" and numbers into decimals, so a customer of -1
         * becomes "-1".
         */
        public void run() {
            try {
                ReportEngineNew ren = new ReportEngineNew(ReportStockQuantityPerLocationForm.reportName);
                ren.setParameter("{?PARAM_MIN_STOCKROOM}", String.valueOf(minStockroom));
                ren.setParameter("{?PARAM_MAX_STOCKROOM}", String.valueOf(maxStockroom));
                ren.setParameter("{?PARAM_USE_AREA}", String.valueOf(areaCode));
                ren.setParameter("{?PARAM_MIN_AREA_CODE}", String.valueOf(minAreaCode));
                ren.setParameter("{?PARAM_MAX_AREA_CODE}", String.valueOf(maxAreaCode));
                ren.setParameter("{?PARAM_MIN_ROW}", String.valueOf(minRow));
                ren.setParameter("{?PARAM_MAX_ROW}", String.valueOf(maxRow));
                ren.setParameter("{?PARAM_MIN_LOCATION_TYPE}", String.valueOf(minLocationType));
                ren.setParameter("{?PARAM_MAX_LOCATION_TYPE}", String.valueOf(maxLocationType));
                ren.setParameter("{?PARAM_MIN_LOCATION}", String.valueOf(minLocation));
                ren.setParameter("{?PARAM_MAX_LOCATION}", String.valueOf(maxLocation));
                ren.setParameter("{?PARAM_STOCK_TYPE}", String.valueOf(stockType));
                ren.setParameter("{?PARAM_CUSTOMER}", String.valueOf(customer));
                ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProduct));
                ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProduct));
                ren.setParameter("{?PARAM_MIN_SIZE}", String.valueOf(minSize));
                ren.setParameter("{?PARAM_MAX_SIZE}", String.valueOf(maxSize));
                ren.setParameter("{?PARAM_MIN_GRADE}", String.valueOf(minGrade));
                ren.setParameter("{?PARAM_MAX_GRADE}", String.valueOf(maxGrade));
                ren.setParameter("{?PARAM_SHOW_PRODUCTS}", String.valueOf(showProducts));
                ren.setParameter("{?PARAM_PAGEBREAK_PER_STOCKROOM}", String.valueOf(pageBreakPerStockroom));
                ren.setParameter("{?PARAM_SHOW_ZERO_QUANTITIES}", String.valueOf(showZeroQuantities));
                ren.setParameter("{?PARAM_PRINT_SELECTIONS}", String.valueOf(printSelections));
                ren.setParameter("{?PARAM_SORTING_ORDER}", String.valueOf(sortingOrder));
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(luaguageCode));
                ren.setParameter("{?PARAM_USERGROUP_ID}", String.valueOf(userGroupID));
                // The preview checkbox chooses between sending the report straight to print and
                // opening a preview.
                if (!preview)
                  PrintingEngineManager.getInstance().print(ren);
                else
                  PrintingEngineManager.getInstance().printPreview(ren);
            } catch (Exception e) {
                // There is no caller to return a result to, so failures are only passed to
                // ExceptionHandler.
                ExceptionHandler.handle(e);
            }
        }
    }
}
