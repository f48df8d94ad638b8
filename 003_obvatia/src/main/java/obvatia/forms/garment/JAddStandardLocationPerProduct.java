/*
 * Lets the user pick which locations of one stock room serve as standard locations for one
 * product, by moving rows between an "available" grid and a "selected" grid. The caller sets the
 * product with setDTOProduct. mapObjectToScreen then reads the parent stock room, fills the header
 * and defaults the type options. populateAvailableSelectedGrids loads candidate locations and the
 * product's stored standard locations from the stock room manager, dropping already-assigned
 * locations from the available side. Four actions move rows one at a time or all at once, and
 * every model or sort change re-evaluates which arrow buttons are enabled. create() saves in one
 * call: selected rows, with new ones filled with defaults, plus originally stored rows that were
 * moved back, flagged 'D'.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StandardLocationPerProduct;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.Product;
import obvatia.dto.DTOCodeDesc;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSScrollTablePane;
import obvatia.swing.JABSTable;
import obvatia.swing.SortingChangeListener;
import obvatia.swing.button.JABSMoveAllButton;
import obvatia.swing.button.JABSMoveOneButton;
import obvatia.swing.button.JABSRemoveAllButton;
import obvatia.swing.button.JABSRemoveOneButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Listens to both grids' models and sort order so that any change to either grid re-runs
 * refreshArrowToolbar.
 */
public class JAddStandardLocationPerProduct extends JABSPresentationObject implements TableModelListener, SortingChangeListener{

    ABSResourceBundle res;
    JLabel lblStockroom;
    JABSRedisplayField txtStockroom;
    JLabel lblProduct;
    JABSRedisplayField txtProduct;
    
    JLabel lblType;
    /**
     * Type option group with values 1 (general stock), 2 (customer related) and 3 (customer
     * owned), as set up in TypeRBBtnGroup; the type decides whether a customer is required and
     * which rows are queried.
     */
    ABSRBBtnGroup rbType;
    JLabel lblCustomer;
    /**
     * Customer for types 2 and 3; for type 1 it is disabled and cleared by actionTypeSelected.
     */
    JABSCustomerSearchField srfCustomer;
    /**
     * Passed as the last argument of the available-locations query; toggling it reloads both
     * grids.
     */
    JABSCheckBox cbShowOnlyEmptyLocations;
    
    protected AbstractAction selectAllAction;
    protected AbstractAction selectOneAction;
    protected AbstractAction deselectAllAction;
    protected AbstractAction deselectOneAction;
    /**
     * Model of the left grid: candidate locations not yet assigned to the product.
     */
    protected IABSTableModel model;
    protected TableColumnModel tcm;
    protected JABSTable table;
    private JABSScrollTablePane scrollPane;
    private JLabel lblAvailable;
    /**
     * Model of the right grid: locations assigned to the product; create() saves its contents.
     */
    protected IABSTableModel model2;
    protected TableColumnModel tcm2;
    protected JABSTable table2;
    private JABSScrollTablePane scrollPane2;
    private JLabel lblSelected;
    protected JABSMoveAllButton  btnSelectAll;
    protected JABSMoveOneButton  btnSelectOne;
    protected JABSRemoveAllButton btnDeselectAll;
    protected JABSRemoveOneButton btnDeselectOne;
    protected JPanel arrowToolBar;
    private DTOCodeDesc product;
    /**
     * Merchandise type given with the product; the value 4 limits the form to general stock and
     * grade "N".
     */
    private int productTypeOfMerchandise;
    /**
     * Server setting read in createGrids; only the value 1 shows the area column in both grids,
     * and a failed read leaves it 0.
     */
    private int useStockRoomLocationArea;
    /**
     * Parent stock room, set in mapObjectToScreen; its ID scopes every later query.
     */
    StockRoom sr;
    /**
     * Rows stored for this product at the last grid load; getDeletedCollection compares the right
     * grid against them to find removals, and each reload replaces this list.
     */
    ArrayList initialSelected;
   

    /**
     * Stores the product and merchandise type that mapObjectToScreen and create read later, then
     * makes a fresh StandardLocationPerProduct the current object. mapObjectToScreen does nothing
     * while the product is still null.
     */
    public void setDTOProduct(DTOCodeDesc p, int productTypeOfMerchandise){
        product = p;
        this.productTypeOfMerchandise = productTypeOfMerchandise;
        setCurrentObject(new StandardLocationPerProduct());
    }
    
    /**
     * Collects the right grid's rows plus the rows removed since load, completes the new ones and
     * stores everything with one server call.
     */
    public void create() throws Exception {
         ArrayList selected = model2.getDataArray();
         ArrayList deleted = getDeletedCollection(selected);
         // getDeletedCollection returns null only when nothing was stored at load, so with an
         // empty initial set and no grid data there is nothing to send.
         if(selected == null && deleted == null) return;
         
         if(selected == null) selected = new ArrayList();
         // Removed rows already carry the 'D' flag from getDeletedCollection, so the server
         // receives inserts and deletes in the same list.
         if(deleted != null) selected.addAll(deleted);
         Iterator it = selected.iterator();
         while(it.hasNext()){
             StandardLocationPerProduct stdLoc = (StandardLocationPerProduct)it.next();
             // An ID of zero or below marks a row not yet stored, reached here by moving it over
             // from the available grid; rows loaded from the server pass through unchanged.
             if(stdLoc.getID() <= 0){//new
                stdLoc.setProduct(new Product(product.getID()));
                stdLoc.setPriority(1);
                // Only type 3 marks the location as customer owned; the customer is copied as
                // selected, which is null for general stock.
                stdLoc.setCustomerOwned(rbType.getSelectedValue() == 3);
                stdLoc.setCustomer(srfCustomer.getSelectedCustomer());
                // Grade "B" is the default and is overwritten for merchandise type 4, so a type 4
                // product gets "N" and any other gets "B".
                stdLoc.setAllowedGrade("B");
                if(productTypeOfMerchandise == 4)stdLoc.setAllowedGrade("N");
                stdLoc.setDefinePerSize(false);
                stdLoc.setActive(true);
                stdLoc.setDbFlag('I');
            }
         }
         ProxyAppServer.getInstance().getStockRoomMgr().storeAllStandardLocationsPerProduct(selected);
    }

    public PersistentObject load(long id) throws Exception {
        // Delegates to the stock room manager's generic load for this class.
        PersistentObject po = ProxyAppServer.getInstance().getStockRoomMgr().genericLoad(id, StandardLocationPerProduct.class);
        return po;
    }

    public void remove() throws Exception {
    }

    public void store() throws Exception {
    }

    protected void mapScreenToObject(PersistentObject po) {
        StandardLocationPerProduct srl = (StandardLocationPerProduct)po;
    }

    protected void mapObjectToScreen(PersistentObject po) {
        // Header and type options come from the parent stock room and the product passed to
        // setDTOProduct; without both, the screen is left as it is.
        StandardLocationPerProduct srl = (StandardLocationPerProduct)po;
        sr = (StockRoom)getParentObject();
        if(sr == null || product == null) return;

        txtStockroom.setText(sr.getCode(), sr.getName());
        txtProduct.setText(product.getCode(),
                product.getDescription() == null ? "" : product.getDescription());
        
        // Every display starts on general stock (value 1), whatever type was shown before.
        rbType.setSelectedValue(1);//Default
        // For merchandise type 4 only general stock may be chosen, so options 2 and 3 are disabled
        // and the current object's grade is set to "N"; other products get both options
        // re-enabled.
        if(productTypeOfMerchandise == 4) {
            rbType.getRBButton(2).setEnabled(false);
            rbType.getRBButton(3).setEnabled(false);
            srl.setAllowedGrade("N");
        } else {
            rbType.getRBButton(2).setEnabled(true);
            rbType.getRBButton(3).setEnabled(true);
        }

        // Defaults the query to empty locations before the first grid load.
        cbShowOnlyEmptyLocations.setSelected(true);
        populateAvailableSelectedGrids();     
        refreshArrowToolbar();     
    }

    /**
     * Fills both grids from the server for the current stock room, product, type, customer and
     * empty-only filter, then selects the first row of each non-empty grid.
     */
    protected void populateAvailableSelectedGrids() {
        try{
            // Types 2 and 3 need a customer; until one is chosen, both grids are emptied and no
            // query is sent.
            if(rbType.getSelectedValue() != 1 && srfCustomer.getPersistentObject() == null) {
                model.removeAllRows();
                model2.removeAllRows();
                return;
            }
            // Candidate locations for the stock room, filtered by the customer-owned flag (type
            // 3), the customer ID (-1 when none) and the empty-only checkbox.
            ArrayList available = ProxyAppServer.getInstance().getStockRoomMgr().
              getAvailableStandardLocations(sr.getID(), rbType.getSelectedValue() == 3,
               srfCustomer.getPersistentObject() == null ? -1 : srfCustomer.getPersistentObject().getID(),
               cbShowOnlyEmptyLocations.isSelected());
            // Criteria for the rows already stored for this stock room, product, customer-owned
            // flag ("Y" only for type 3) and customer.
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("stockRoom", 1,
                            Long.valueOf(sr.getID()), 9);
            sc.addCondition("product", 1,
                            Long.valueOf(product.getID()), 9);
            sc.addCondition("customerOwned", 1,
                            rbType.getSelectedValue() == 3 ? "Y" : "N",
                            9);
            // For general stock the customer condition is always -1; otherwise it is the chosen
            // customer's ID.
            long customerID = -1;
            if(rbType.getSelectedValue() != 1 && srfCustomer.getPersistentObject() != null){
                customerID = srfCustomer.getPersistentObject().getID();
            }
            sc.addCondition("customer", 1,
                            Long.valueOf(customerID), 9);
            initialSelected = ProxyAppServer.getInstance().getStockRoomMgr().
                                            genericGetAll(sc, StandardLocationPerProduct.class);
            // Removes from the candidates every location already stored, comparing location IDs,
            // so no location shows in both grids after a load.
            model.populate(getCollectionAvailable(available, initialSelected));
            table.sort();
            // Preselecting the first row lets the single-move button work without a click first.
            if(model.getRowCount() > 0) table.setRowSelectionInterval(0, 0);
            
            model2.populate(initialSelected);
            table2.sort();
            if(model2.getRowCount() > 0) table2.setRowSelectionInterval(0, 0);
        } catch (Exception e){
            // Any failure in the queries is reported through ExceptionHandler, and the grids keep
            // what they held before the failing step.
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Returns the available rows whose stock-room location does not appear in the selected list.
     * For example, available A, B, C and selected B gives a new list A, C. A null or empty input
     * list is returned as it is, not copied.
     */
    public ArrayList getCollectionAvailable(ArrayList available, ArrayList selected) {
        if(available == null || available.size() == 0) return available;
        ArrayList newAvailable = new ArrayList();
        Iterator it = available.iterator();
        while(it.hasNext()){
            StandardLocationPerProduct stdLoc = (StandardLocationPerProduct)it.next();
            if(containsLocation(selected, stdLoc.getStockRoomLocation()) == false){
                newAvailable.add(stdLoc);
            }
        }
        return newAvailable;
    }

    /**
     * Linear scan that matches on stock-room location ID, not object identity, so two different
     * row objects for the same location count as a match; a null or empty list never matches.
     */
    public boolean containsLocation(ArrayList selected, StockRoomLocation loc) {
        if(selected == null || selected.size() == 0) return false;
        Iterator it = selected.iterator();
        while(it.hasNext()){
            StandardLocationPerProduct stdLoc = (StandardLocationPerProduct)it.next();
            if(stdLoc.getStockRoomLocation().getID() == loc.getID()) return true;
        }
        return false;
    }

    /**
     * Returns the rows of initialSelected whose location is no longer in the given list, setting
     * their DB flag to 'D' in place. For example, initial A, B and grid B, C returns A flagged
     * 'D'. It returns null when nothing was stored at load.
     */
    public ArrayList getDeletedCollection(ArrayList selected){
        if(initialSelected == null || initialSelected.size() == 0) return null;
        ArrayList deleted = new ArrayList();
        Iterator it = initialSelected.iterator();
        while(it.hasNext()){
            StandardLocationPerProduct loc = (StandardLocationPerProduct)it.next();
            if(containsLocation(selected, loc.getStockRoomLocation()) == false){
                loc.setDbFlag('D');
                deleted.add(loc);
            }
      }
      return deleted;
    }

    /**
     * Builds all components. createGrids must run before createActionsAndButtons, because the
     * latter registers actions and listeners on both tables.
     */
    protected void initialize(){
        res = ABSResourceBundle.getBundle("StockRoomLocation_Res");

        lblStockroom = new JLabel();
        lblStockroom.setText(res.getString("lblStockroom_Text1"));
        txtStockroom = new JABSRedisplayField();
        txtStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblProduct = new JLabel();
        lblProduct.setText(res.getString("Product1"));
        txtProduct = new JABSRedisplayField();
        txtProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblType = new JLabel();
        lblType.setText(res.getString("lblType_Text1"));
        // The property change listener reacts to type changes by reconfiguring the customer field
        // and reloading the grids.
        rbType = new TypeRBBtnGroup().createABSRBBtnGroup();
        rbType.addPropertyChangeListener(new TypeChangeListener());

        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setFilterForCustomerRelated(1);
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfCustomer.getAccessibleContext().setAccessibleName(lblCustomer.getText());
        // Picking a customer reloads both grids, since the queries depend on it.
        srfCustomer.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                populateAvailableSelectedGrids();
            }});
        cbShowOnlyEmptyLocations = new JABSCheckBox();
        cbShowOnlyEmptyLocations.setText(res.getString("cbShowOnlyEmptyLocations_Text"));
        cbShowOnlyEmptyLocations.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                populateAvailableSelectedGrids();
            }});

        btnSelectAll =  new JABSMoveAllButton(true);
        btnSelectOne =  new JABSMoveOneButton(true);
        btnDeselectAll =  new JABSRemoveAllButton(true);
        btnDeselectOne =  new JABSRemoveOneButton(true);
        // Four arrow buttons stacked in one column, with 3 px horizontal and 2 px vertical gaps.
        arrowToolBar = new JPanel(new GridLayout(4, 1, 3, 2));
        arrowToolBar.add(btnSelectAll);
        arrowToolBar.add(btnSelectOne);
        arrowToolBar.add(btnDeselectAll);
        arrowToolBar.add(btnDeselectOne);

        createGrids();
        createActionsAndButtons();
        // The single-move actions rebuild the remaining list by cutting out the range from the
        // first to the last selected view row, so the selection has to be one contiguous block.
        table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        table2.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        // A press in one grid clears the other grid's selection, so at most one of the two
        // single-move buttons is enabled by selection.
        table.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e){
                  table2.clearSelection();
                  refreshArrowToolbar();
                }});
        table2.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e){
                  table.clearSelection();
                  refreshArrowToolbar();
               }});
    }

    /**
     * Calls initialize first so every component exists, then lays out the header rows and the
     * available / arrows / selected strip below them.
     */
    protected void jbInit() {
        initialize();

        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

        // Header order: stock room, product, type option 1, option 2 with the customer field
        // beside it, option 3, then the empty-only checkbox.
        int row = 1;
        gridBagPanel.addComponent(lblStockroom, row, 1);
        gridBagPanel.addComponent(txtStockroom, row, 2, 4, 1);
        row++;

        gridBagPanel.addComponent(lblProduct, row, 1);
        gridBagPanel.addComponent(txtProduct, row, 2, 4, 1);
        row++;

        gridBagPanel.addComponent(lblType, row, 1);
        gridBagPanel.addComponent(rbType.getRBButton(1), row, 2);
        row++;
        gridBagPanel.addComponent(rbType.getRBButton(2), row, 2);
        gridBagPanel.addComponent(lblCustomer, row, 3);
        gridBagPanel.addFilledComponent(srfCustomer, row, 4, 2, 1, 2);
        row++;
        gridBagPanel.addComponent(rbType.getRBButton(3), row, 2);
        row++;
        gridBagPanel.addComponent(cbShowOnlyEmptyLocations, row, 2, 4, 1);

        lblSelected = new JLabel();
        lblSelected.setText(res.getString("lblSelected_Text"));
        lblSelected.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblAvailable = new JLabel();
        lblAvailable.setText(res.getString("lblAvailable_Text1"));
        lblAvailable.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        JPanel gridPanel = new JPanel(new BorderLayout());
        scrollPane = new JABSScrollTablePane(table);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        gridPanel.add(scrollPane);
        scrollPane.setPreferredSize(new Dimension(250,100));

        JPanel gridPanel2 = new JPanel(new BorderLayout());
        scrollPane2 = new JABSScrollTablePane(table2);
        scrollPane2.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        gridPanel2.add(scrollPane2);
        scrollPane2.setPreferredSize(new Dimension(250,100));

        ABSGridBagPanel wholePanel = new ABSGridBagPanel();
        wholePanel.addComponent(lblAvailable, 1, 1);
        wholePanel.addComponent(lblSelected, 1, 3);
        // Available grid in column 1, arrow buttons in column 2 and selected grid in column 3; the
        // two grids carry equal 0.5 weights and share extra space.
        wholePanel.addComponent(gridPanel, 2, 1, 1, 2, 17, 1, 0.5, 0.5);
        wholePanel.addComponent(arrowToolBar, 2, 2, 1, 2, 10, 0);
        wholePanel.addComponent(gridPanel2, 2, 3, 1, 2, 13, 1, 0.5, 0.5);

        this.setLayout(new BorderLayout());
        this.add(gridBagPanel, BorderLayout.NORTH);
        this.add(wholePanel, BorderLayout.CENTER);

    }

    /**
     * Returns early until the arrow panel exists. At access level 0 each button depends on its
     * grid: "all" needs at least one row, "one" also needs a selected row. For example, 3
     * available rows with none selected enable select-all but not select-one. Any other access
     * level disables all four buttons.
     */
    public void refreshArrowToolbar() {
        if (arrowToolBar == null) return;
        if (getAccessLevel() == 0) {
            btnSelectAll.setEnabled(model.getRowCount() > 0);
            btnSelectOne.setEnabled(model.getRowCount() > 0 && table.getSelectedRow() >= 0);
            btnDeselectAll.setEnabled(model2.getRowCount() > 0);
            btnDeselectOne.setEnabled(model2.getRowCount() > 0 && table2.getSelectedRow() >= 0);
        }else{
            btnSelectAll.setEnabled(false);
            btnSelectOne.setEnabled(false);
            btnDeselectAll.setEnabled(false);
            btnDeselectOne.setEnabled(false);
        }
    }

    /**
     * Available grid columns by model index: area (3) first when the area setting is 1, then row
     * (0), location (1) and product (2), each 70 wide.
     */
    protected TableColumnModel initTableColumnModel1() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        if(useStockRoomLocationArea == 1)
            tcm.addColumn(new TableColumn(3, 70));
        tcm.addColumn(new TableColumn(0, 70));
        tcm.addColumn(new TableColumn(1, 70));
        tcm.addColumn(new TableColumn(2, 70));
        return tcm;
    }

    /**
     * Selected grid columns by model index: priority (0), then area (3) when enabled, then row (1)
     * and location (2).
     */
    protected TableColumnModel initTableColumnModel2() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 70));
        if(useStockRoomLocationArea == 1)
            tcm.addColumn(new TableColumn(3, 70));
        tcm.addColumn(new TableColumn(1, 70));
        tcm.addColumn(new TableColumn(2, 70));
        return tcm;
    }

    /**
     * Reads the area setting before building the column models, because both column models and
     * both table models consult it.
     */
    protected void createGrids(){
        try{
            useStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA");
        } catch(Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
            useStockRoomLocationArea = 0;
        }
        tcm = initTableColumnModel1();
        tcm2 = initTableColumnModel2();

        model = new AvailableTableModel();
        model.addTableModelListener(this);
        table = new JABSTable(model, tcm);
        // Registers the first two columns as sort criteria for the available grid; the selected
        // grid also uses a third.
        table.updateSortCriterias(0, true);
        table.updateSortCriterias(1, true);
        table.addSortingChangeListener(this);

        model2 = new SelectedTableModel();
        model2.addTableModelListener(this);
        table2 = new JABSTable(model2, tcm2);
        table2.updateSortCriterias(0, true);
        table2.updateSortCriterias(1, true);
        table2.updateSortCriterias(2, true);
        table2.addSortingChangeListener(this);
    }

    /**
     * Option values 1 to 3 are the numbers compared against rbType.getSelectedValue() throughout
     * the form.
     */
    private class TypeRBBtnGroup extends ABSRBBtnGroupModel {
        TypeRBBtnGroup() {
            // General stock, Customer related or Customer owned stock
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 1;
            optionText[0] = res.getString("General_stock1");
            optionValues[1] = 2;
            optionText[1] = res.getString("Customer_related1");
            optionValues[2] = 3;
            optionText[2] = res.getString("Customer_owned_stock1");
        }
    }

    private class TypeChangeListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getSource() == rbType)
                    actionTypeSelected();
        }
    }

    /**
     * General stock disables the customer field, makes it optional and clears it; other types make
     * it required and enable it only in mode 1. The grids then reload, and for types 2 and 3 they
     * come back empty until a customer is chosen.
     */
    private void actionTypeSelected(){
        switch (rbType.getSelectedValue()) {
            case 1:
                srfCustomer.setEnabled(false);
                srfCustomer.setNotNull(false);
                srfCustomer.setPersistentObject(null);
                break;
            default:
                srfCustomer.setEnabled(getMode() == 1);
                srfCustomer.setNotNull(true);
                break;
        }
        populateAvailableSelectedGrids();
    }

    protected boolean validateObject(){
        boolean ret = super.validateObject();
        if(!ret)return false;
        return true;
    }

    /**
     * Available rows: model column 0 row code, 1 location code, 2 product code, 3 area code.
     * Column 3 is shown only when the area setting is 1.
     */
    protected class AvailableTableModel extends ABSPOTableModel {
        public AvailableTableModel() {
        }

        public int getColumnCount() {
            return 4;
        }

        public boolean isColumnSuposeToShow(int col){
            if(col == 3)
                return useStockRoomLocationArea == 1;
            return true;
        }

        public Object getValueAt(int row, int col) {
            StandardLocationPerProduct loc = (StandardLocationPerProduct) getObjectAt(row);
            switch (col) {
                case 0:
                    return loc.getStockRoomLocation().getRowCode();
                case 1:
                    return loc.getStockRoomLocation().getLocationCode();
                case 2:
                    return loc.getProduct().getCode();
                case 3:
                    return loc.getStockRoomLocation().getAreaCode();
            }
          return null;
        }

        public String getColumnName(int col) {
            switch (col) {
                case 0:
                    return res.getString("Row1");
                case 1:
                    return res.getString("Location");
                case 2:
                    return res.getString("Product1");
                case 3:
                    return res.getString("lblArea_Text");
            }
            return null;
        }

        public Class getColumnClass(int col) {
          return String.class;
        }
    }

    /**
     * Selected rows: model column 0 priority, 1 row code, 2 location code, 3 area code. Column 3
     * is shown only when the area setting is 1.
     */
    protected class SelectedTableModel extends ABSPOTableModel {
        public SelectedTableModel() {
        }

        public int getColumnCount() {
            return 4;
        }

        public boolean isColumnSuposeToShow(int col){
            if(col == 3)
                return useStockRoomLocationArea == 1;
            return true;
        }

        public Object getValueAt(int row, int col) {
            StandardLocationPerProduct loc = (StandardLocationPerProduct) getObjectAt(row);
            switch (col) {
                case 0:
                    return loc.getPriority();
                case 1:
                    return loc.getStockRoomLocation().getRowCode();
                case 2:
                    return loc.getStockRoomLocation().getLocationCode();
                case 3:
                    return loc.getStockRoomLocation().getAreaCode();
            }
          return null;
        }

        public String getColumnName(int col) {
            switch (col) {
                case 0:
                    return res.getString("Priority1");
                case 1:
                    return res.getString("Row1");
                case 2:
                    return res.getString("Location");
                case 3:
                    return res.getString("lblArea_Text");
            }
            return null;
        }

        public Class getColumnClass(int col) {
          return String.class;
        }
    }

    /**
     * Any insert, delete or repopulation in either grid can change which arrow buttons apply.
     */
    public void tableChanged(TableModelEvent e) {
        refreshArrowToolbar();
    }

    public void sortingChanged(ChangeEvent ce) {
        refreshArrowToolbar();
    }

    /**
     * Moves every available row to the selected grid, empties the available grid and focuses the
     * first selected row. It marks the form as changed so the move is saved.
     */
    protected class SelectAllAction extends AbstractAction{
        public void actionPerformed(ActionEvent e) {
            try{
                Iterator it = model.getDataArray().iterator();
                while (it.hasNext()) {
                    PersistentObject po = (PersistentObject) it.next();
                    model2.addObject(po);
                }
                model.removeAllRows();
                table.sort();
                if(model2.getRowCount() > 0 ) {
                    table2.requestFocus();
                    table2.setRowSelectionInterval(0, 0);
                }
                setSomethingChanged(true);
                refreshArrowToolbar();
            } catch (Exception ex){
                ExceptionHandler.handleWithDialog(ex, ex.toString());
            }
        }
    }

    /**
     * Moves the selected block of available rows to the selected grid. It is bound to the
     * select-one button, to Enter in the available table and to a double click there.
     */
    protected class SelectOneAction extends AbstractAction implements  MouseListener{
        public void actionPerformed(ActionEvent e) {
            try{
                int[] selectedRows = table.getSelectedRows();
                int rowCount = table.getSelectedRowCount();
                if(rowCount <= 0) return;
                int row;
                setSomethingChanged(true);
                for(int i = 0; i < rowCount; i++){
                    // Selected rows are view indexes; converting them to model indexes fetches the
                    // right objects after sorting.
                    row = table.convertViewRowToModelRow(selectedRows[i]);
                    if(row >= 0 && model.getRowCount() > 0)
                        model2.addObject(model.getObjectAt(row));
              }
              // Keeps rows outside the selected view range. For example, with 5 rows and rows 1 to
              // 2 selected, rows 0, 3 and 4 remain.
              ArrayList newAvailableModel = new ArrayList();
              for(int j = 0; j < model.getRowCount(); j++)
                if(j < selectedRows[0] || j > selectedRows[rowCount-1])
                  newAvailableModel.add(model.getObjectAt(table.convertViewRowToModelRow(j)));
              model.setDataArray(newAvailableModel);
              table.sort();

              // The next row to select is the first selected index, which now holds the row that
              // slid up. Selecting rows 1 to 2 gives 2 - 2 + 1 = 1. If the block ended the list,
              // for example rows 3 to 4 of 5, the result 3 equals the new count of 3 and is
              // stepped back to 2.
              int nextFocusedAvailableRow = selectedRows[rowCount-1] - rowCount + 1;
              if(nextFocusedAvailableRow == model.getRowCount() && model.getRowCount() >= 1)
                  nextFocusedAvailableRow = model.getRowCount() - 1;
              table.setRowSelectionInterval(nextFocusedAvailableRow, nextFocusedAvailableRow);
              // Once the available grid is empty, focus passes to the selected grid's first row.
              if(model.getRowCount() > 0) {
                  table.requestFocus();
              } else {
                  table2.requestFocus();
                  table2.setRowSelectionInterval(0, 0);
              }
              refreshArrowToolbar();
            } catch (Exception ex){
                ExceptionHandler.handleWithDialog(ex, ex.toString());
            }
        }

        public void mouseClicked(MouseEvent e) {
            // A double click runs the move with a null event, which actionPerformed does not read.
            if(e.getClickCount() == 2) actionPerformed(null);
        }

        public void mousePressed(MouseEvent e) {
            refreshArrowToolbar();
        }

        public void mouseReleased(MouseEvent e) { }
        public void mouseEntered(MouseEvent e) { }
        public void mouseExited(MouseEvent e) { }
    }

    /**
     * Moves every selected row back to the available grid, empties the selected grid and focuses
     * the first available row.
     */
    protected class DeselectAllAction extends AbstractAction{
        public void actionPerformed(ActionEvent e) {
            try{
                Iterator it = model2.getDataArray().iterator();
                while (it.hasNext()) {
                    PersistentObject po = (PersistentObject) it.next();
                    model.addObject(po);
                }
                table.sort();
                model2.removeAllRows();
                table.requestFocus();
                if(model.getRowCount() > 0 )
                    table.setRowSelectionInterval(0, 0);
                setSomethingChanged(true);
                refreshArrowToolbar();
            } catch (Exception ex){
                ExceptionHandler.handleWithDialog(ex, ex.toString());
            }
        }
    }

    /**
     * Mirror of SelectOneAction: moves the selected block of the selected grid back to the
     * available grid. It is bound to the deselect-one button, to Enter in the selected table and
     * to a double click there.
     */
    protected class DeselectOneAction extends AbstractAction implements  MouseListener{
        public void actionPerformed(ActionEvent e) {
            try{
                int[] selectedRows = table2.getSelectedRows();
                int rowCount = table2.getSelectedRowCount();
                if(rowCount <= 0) return;
                int row;
                setSomethingChanged(true);
                for(int i = 0; i < rowCount; i++){
                    row = table2.convertViewRowToModelRow(selectedRows[i]);
                    if(row >= 0 && model2.getRowCount() > 0)
                        model.addObject(model2.getObjectAt(row));
              }
              // Keeps selected-grid rows outside the chosen contiguous view range; rows moved out
              // and stored before are reported as deletions by getDeletedCollection at save time.
              ArrayList newSelectedModel = new ArrayList();
              for(int j = 0; j < model2.getRowCount(); j++)
                if(j < selectedRows[0] || j > selectedRows[rowCount-1])
                  newSelectedModel.add(model2.getObjectAt(table2.convertViewRowToModelRow(j)));
              model2.setDataArray(newSelectedModel);
              table.sort();

              // Same index rule as SelectOneAction, applied to the selected grid. The first
              // selected index is reused and stepped back by one when the block ended the list.
              int nextFocusedAvailableRow = selectedRows[rowCount-1] - rowCount + 1;
              if(nextFocusedAvailableRow == model2.getRowCount() && model2.getRowCount() >= 1)
                  nextFocusedAvailableRow = model2.getRowCount() - 1;
              table2.setRowSelectionInterval(nextFocusedAvailableRow, nextFocusedAvailableRow);
              if(model2.getRowCount() > 0) {
                table2.requestFocus();
              } else {
                  table.requestFocus();
                  table.setRowSelectionInterval(0, 0);
              }
              refreshArrowToolbar();
            } catch (Exception ex){
                ExceptionHandler.handleWithDialog(ex, ex.toString());
            }
        }

        public void mouseClicked(MouseEvent e) {
            if(e.getClickCount() == 2) actionPerformed(null);
        }

        public void mousePressed(MouseEvent e) {
            refreshArrowToolbar();
        }

        public void mouseReleased(MouseEvent e) { }
        public void mouseEntered(MouseEvent e) { }
        public void mouseExited(MouseEvent e) { }
    }

    protected final void linkActionToButton(Action action,
                                            JButton button,
                                            KeyStroke accelerator){
        // The action's class name is the action-map key, so each action class maps to one key per
        // component.
        String actionName = action.getClass().getName();
        // An accelerator, when given, fires while the button's window has focus; the button also
        // gets the action as a listener so a click runs it.
        if(accelerator != null)
        button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
        put(accelerator, actionName);
        button.getActionMap().put(actionName, action);
        button.addActionListener(action);
    }

    /**
     * Creates the four actions and wires them to the buttons. Enter and double click in each table
     * run that side's single-move action.
     */
    protected void createActionsAndButtons(){
        selectAllAction = new SelectAllAction();
        linkActionToButton(selectAllAction, btnSelectAll, null);

        selectOneAction = new SelectOneAction();
        linkActionToButton(selectOneAction, btnSelectOne, null);
        linkActionToTable(selectOneAction, table, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
        table.addMouseListener((MouseListener)selectOneAction);

        deselectAllAction = new DeselectAllAction();
        linkActionToButton(deselectAllAction, btnDeselectAll, null);

        deselectOneAction = new DeselectOneAction();
        linkActionToButton(deselectOneAction, btnDeselectOne, null);
        linkActionToTable(deselectOneAction, table2, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
        table2.addMouseListener((MouseListener)deselectOneAction);
    }

    /**
     * Binds the keystroke in the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map, so Enter runs the action
     * while focus is in the table or one of its children.
     */
    protected final void linkActionToTable(Action action,
                                            JABSTable table,
                                            KeyStroke accelerator){
        String actionName = action.getClass().getName();
        table.getActionMap().put(actionName, action);
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
        put(accelerator, actionName);
    }
}
