/*
 * Shows and filters, for one chosen stock room, two tabs: the stock room's locations and the
 * standard locations per product. The stock room combo's item listener marks both tabs stale
 * through two flags. Its action listener and the tab change listener then call stockRoomSelected
 * to hand the stock room to both tables, set their access level and refill the area or row
 * choices. After that, actionPopulateTables reloads only the visible tab, and only when its flag
 * or the caller asks for it. The persistence hooks are empty and load returns null.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.models.product.AreaComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class JStockRoomLocationForm extends JABSPresentationObject {
    ABSResourceBundle res;
    JLabel lblStockroom;
    StockRoomComboBox cmbStockroom;
    protected StockRoomLocationsTable locationsTable;
    protected StandardLocationsPerProductsTable stdLocationsTable;
    protected JTabbedPane mainPanel;
    /**
     * Stale flags for the two tabs: 1 for the locations tab (index 0), 2 for the standard
     * locations tab. setStockRoomSelected sets both to true, and actionPopulateTables clears one
     * when it reloads that tab.
     */
    protected boolean stockRoomSelected1 = false;
    protected boolean stockRoomSelected2 = false;


    JABSCheckBox cbRow;
    RowComboBox cmbRow;
    JABSCheckBox cbProductGroup;
    ProductGroupComboBox cmbProductGroup;

    int initialAcessLevel = -1;

    private JABSCheckBox cbArea;
    private AreaComboBox cmbArea;
    /**
     * Read once in initialize. Only the value 1 builds the area filter; any other value, including
     * the fallback 0, leaves cbArea and cmbArea null.
     */
    private int useStockRoomLocationArea;
    private JABSCheckBox cbZeroQuantities;

    public JStockRoomLocationForm() {
        super();
    }

  /**
   * The form edits no single object, so mapping, load, store, create and remove do nothing and
   * load returns null.
   */
  protected void mapObjectToScreen(PersistentObject po) {
    }

  protected void mapScreenToObject(PersistentObject po) {

  }

  public PersistentObject load(long oID) {
        return null;
    }

    public void store() {
    }

    public void create() {
    }

    public void remove() {

    }

    /**
     * The setting must be read before the tables are built, because the locations header branches
     * on it.
     */
    protected void initialize() {
        res = ABSResourceBundle.getBundle("StockRoomLocation_Res");
        try{
            useStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA");
        }catch(Exception ex){
            ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
            // With the setting unreadable the error is only logged and the form falls back to the
            // layout without the area filter.
            useStockRoomLocationArea = 0;
        }

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        JPanel northPanel = new JPanel();
        northPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        lblStockroom = new JLabel();
        lblStockroom.setText(res.getString("lblStockroom_Text1"));
        cmbStockroom = StockRoomComboBox.createComboBox();
        cmbStockroom.setNotNull(true);
        cmbStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Stays 0 if the current user's profile cannot load; the combo is still refreshed with
        // that id after the error is handled.
        long id = 0;
        try {
          id = ((SysUserProfile)ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class)).getID();
        }catch (Exception ex) {
          ExceptionHandler.handle(ex);
        }
        cmbStockroom.refreshServicedByOrManagedByBU(id, ABSSettings.getCurrentBusinessUnit());
        // Runs with withPopulate false, so the visible tab reloads only if the item listener has
        // flagged a change of stock room.
        cmbStockroom.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stockRoomSelected();
                actionPopulateTables(false);
            }
        });

        // Swing fires item events before the action event on a selection change, so both flags are
        // already set when the action listener calls actionPopulateTables.
        cmbStockroom.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ie) {
                setStockRoomSelected();
                stockRoomSelected();
            }
        });

        northPanel.add(lblStockroom);
        northPanel.add(cmbStockroom);

        JTextField txtDummy = new JTextField();
        txtDummy.setPreferredSize(new Dimension(0, 0));
        northPanel.add(txtDummy);

        // The overridden header assigns cmbRow and cbRow (and, in area mode, cmbArea and cbArea),
        // so these stay null until it runs, which is why later code tests cmbRow for null.
        locationsTable = new StockRoomLocationsTable(this) {
            protected void createHeaderPanel() {
                headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

                res = ABSResourceBundle.getBundle("StockRoomLocation_Res");

                // create row column components
                cmbRow = new RowComboBox();
                cmbRow.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
                cmbRow.setEnabled(false);
                cmbRow.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // A new row narrows the locations table to that row and reloads it at
                        // once.
                        locationsTable.setRowLocation(((String) cmbRow.getSelectedItem()));
                        locationsTable.populate();
                    }
                });

                cbRow = new JABSCheckBox();
                cbRow.setEnabled(false);
                cbRow.setText(res.getString("lblRow_Text"));
                cbRow.setSelected(false);
                cbRow.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Does nothing until a stock room is chosen, leaving the row controls
                        // untouched.
                        if (cmbStockroom.getSelectedItem() == null) return;
                        if (cbRow.isSelected() == false) {
                            cmbRow.setSelectedItem(null);
                        }else{
                            // Only in area mode are rows reloaded here, narrowed to the chosen
                            // area when the area box is ticked; otherwise stockRoomSelected and
                            // the insert listener keep the row list filled.
                            if (useStockRoomLocationArea == 1){
                                if (cbArea.isSelected()){
                                    cmbRow.refreshRows(((StockRoom)cmbStockroom.getSelectedItem()).getID(),false,(String)cmbArea.getSelectedItem());
                                }
                                else{
                                    cmbRow.refreshRows(((StockRoom)cmbStockroom.getSelectedItem()).getID(),false);
                                }

                            }
                        }
                        // Unticking has already cleared the row, so the table receives a false
                        // flag and a null row before it reloads.
                        cmbRow.setEnabled(cbRow.isSelected());
                        locationsTable.setRowSelection(cbRow.isSelected());
                        locationsTable.setRowLocation(((String) cmbRow.getSelectedItem()));

                        locationsTable.populate();
                    }
                });
                // In area mode every later use of cbArea or cmbArea sits behind this same test,
                // since both are created only here.
                if (useStockRoomLocationArea == 1){
                    // Showing area and row comboboxes:
                    cmbArea = AreaComboBox.createComboBox();
                    cmbArea.setSelectedItem(null);
                    cmbArea.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
                    cmbArea.setEnabled(false);
                    // Choosing an area filters the table and reloads the rows for that area. The
                    // row choice is cleared unless the row filter is ticked, and only then is the
                    // current row kept.
                    cmbArea.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            if (cmbStockroom.getSelectedItem() == null) return;
                            locationsTable.setAreaLocation(((String) cmbArea.getSelectedItem()));
                            cmbRow.refreshRows(((StockRoom)cmbStockroom.getSelectedItem()).getID(),false,(String)cmbArea.getSelectedItem());

                            if (!cbRow.isSelected()) {
                                cmbRow.setSelectedItem(null);
                            }
                            locationsTable.setRowLocation(((String) cmbRow.getSelectedItem()));

                            locationsTable.populate();
                        }
                    });

                    cbArea = new JABSCheckBox();
                    cbArea.setEnabled(false);
                    cbArea.setText(res.getString("lblArea_Text"));
                    cbArea.setSelected(false);
                    // Unticking clears the area, and if the row filter is on it reloads the rows
                    // for the whole stock room. No stock room check is needed because
                    // stockRoomSelected enables this box only when a stock room is selected.
                    cbArea.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            if (cbArea.isSelected() == false) {
                                cmbArea.setSelectedItem(null);
                            }
                            cmbArea.setEnabled(cbArea.isSelected());
                            locationsTable.setAreaSelection(cbArea.isSelected());
                            locationsTable.setAreaLocation(((String) cmbArea.getSelectedItem()));
                            if (!cbArea.isSelected() && cbRow.isSelected()){
                                cmbRow.refreshRows(((StockRoom)cmbStockroom.getSelectedItem()).getID(),false);
                            }
                            if (!cbRow.isSelected()) {
                                cmbRow.setSelectedItem(null);
                            }


                            locationsTable.populate();
                        }
                    });
                }

                // The header shows the area filter, when present, before the row filter.
                if (useStockRoomLocationArea == 1){
                    headerPanel.add(cbArea);
                    headerPanel.add(cmbArea);
                }
                headerPanel.add(cbRow);
                headerPanel.add(cmbRow);
            }
        };
        locationsTable.setOneFaddingLabel();
        // Keeps the row list current when rows are added to the locations table.
        locationsTable.getTableModel().addTableModelListener(new
                MyTableModelListener());

        // Replaces the first action listener that super.createHeaderPanel put on
        // cbShowAllProducts, so the parent header must register at least one, or index 0 throws.
        stdLocationsTable = new StandardLocationsPerProductsTable(this) {
            protected void createHeaderPanel() {
                super.createHeaderPanel();
                cbShowAllProducts.removeActionListener(cbShowAllProducts.
                        getActionListeners()[0]);
                cbShowAllProducts.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // The field is assigned only after this anonymous table's constructor
                        // returns, so an event during construction finds it null.
                        if (stdLocationsTable == null)
                            return;
                        // The test reduces to a ticked group filter with no group chosen. For
                        // example, ticked with no group empties the table, while unticked reloads
                        // all products with the current group and zero flags.
                        if (cbProductGroup.isSelected() &&
                            (cbProductGroup.isSelected() == false ||
                             cmbProductGroup.getSelectedItem() == null))
                            stdLocationsTable.getTableModel().removeAllRows();
                        else {
                            stdLocationsTable.setProductGroupSelection(cbProductGroup != null &&
                                    cbProductGroup.isSelected());
                            stdLocationsTable.setZeroQuantitiesSelection(cbZeroQuantities != null && cbZeroQuantities.isSelected());
                            stdLocationsTable.populate();
                        }
                    }
                });
                // Starts with every product group. It must hold a value while the group filter is
                // ticked, because ticking sets it back to not-null.
                cmbProductGroup = ProductGroupComboBox.createComboBox();
                cmbProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
                cmbProductGroup.setEnabled(true);
                cmbProductGroup.setNotNull(true);
                cmbProductGroup.refreshForAll();
                // Reloads only once a real group is chosen, passing its id along with the filter
                // flag.
                cmbProductGroup.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        if (cmbProductGroup.getSelectedItem() != null) {
                            stdLocationsTable.setProductGroupSelection(cbProductGroup != null &&
                                    cbProductGroup.isSelected());
                            stdLocationsTable.setProductGroupID(((ProductGroup) cmbProductGroup
                                    .getSelectedItem()).getID());
                            stdLocationsTable.populate();
                        }
                    }
                });
                cbProductGroup = new JABSCheckBox();
                cbProductGroup.setText(res.getString("lblProductGroup_Text"));
                cbProductGroup.setSelected(true);
                // The box starts ticked. Ticking requires a group and empties the table until one
                // is picked; unticking selects the null item and shows all products. The combo is
                // usable only while the box is ticked.
                cbProductGroup.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        stdLocationsTable.setProductGroupSelection(cbProductGroup != null &&
                                cbProductGroup.isSelected());

                        if (cbProductGroup.isSelected()) {
                            cmbProductGroup.setNotNull(true);
                            stdLocationsTable.getTableModel().removeAllRows();
                        }else {
                            cmbProductGroup.setNotNull(false);
                            cmbProductGroup.setSelectedNullItem();
                            stdLocationsTable.populate();
                        }
                        cmbProductGroup.setEnabled(cbProductGroup.isSelected());
                    }
                });

                // Setting a checkbox for zero quantities:
                cbZeroQuantities = new JABSCheckBox();
                cbZeroQuantities.setText(res.getString("cbZeroQuantities"));
                cbZeroQuantities.setSelected(false);
                // Records the zero quantities flag. It reloads only when a group is chosen or the
                // group filter is off; with the filter ticked and no group, the flag waits for the
                // next reload.
                cbZeroQuantities.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        stdLocationsTable.setZeroQuantitiesSelection(cbZeroQuantities != null &&
                                cbZeroQuantities.isSelected());

                        if (cmbProductGroup.getSelectedItem() !=null) {
                            stdLocationsTable.setProductGroupID(((ProductGroup) cmbProductGroup
                                    .getSelectedItem()).getID());
                            stdLocationsTable.populate();
                        }else if(cbProductGroup.isSelected() == false){
                            stdLocationsTable.populate();
                        }
                    }
                });
                headerPanel.add(cbProductGroup);
                headerPanel.add(cmbProductGroup);
                headerPanel.add(cbZeroQuantities);
            }
        };
        // Focus on the standard locations grid is the one place that forces the reload of that
        // tab, through withPopulate true.
        stdLocationsTable.getTable().addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                actionPopulateTables(true);
            }
        });

        mainPanel = new JTabbedPane();
        mainPanel.addTab(res.getString("tabStockroom_locations"), locationsTable);
        mainPanel.addTab(res.getString("tabStandard_locations"), stdLocationsTable);
        // Switching tabs reapplies the current stock room and refreshes the newly visible tab
        // without forcing a reload.
        mainPanel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                stockRoomSelected();
                actionPopulateTables(false);
            }
        });
        panel.add(northPanel, BorderLayout.NORTH);
        panel.add(mainPanel, BorderLayout.CENTER);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
        // Queued on the event thread, so focus is requested after initialize has finished building
        // the form.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                cmbStockroom.requestFocus();
            }
        });
    }

    /**
     * Builds the form by delegating to initialize.
     */
    protected void jbInit() {
        initialize();
    }

    /**
     * Tab 0 reloads when forced or flagged. Tab 1 needs all three: forced, flagged, and no group
     * filter or a chosen group. For example, a new stock room on tab 1 sets both flags, the action
     * listener passes false so only the counter updates, and clicking into the grid passes true,
     * reloads once and clears flag 2.
     */
    public void actionPopulateTables(boolean withPopulate) {
        int index = mainPanel.getSelectedIndex();
        if (index == 0) {
            if (withPopulate || stockRoomSelected1) {
                locationsTable.populate();
                stockRoomSelected1 = false;
            }
            locationsTable.displayCounter();
        } else {
            if (withPopulate && stockRoomSelected2 && (!cbProductGroup.isSelected() ||
                (cbProductGroup.isSelected() &&
                 cmbProductGroup.getSelectedItem() != null))) {
                stdLocationsTable.populate();
                stockRoomSelected2 = false;
            }
            stdLocationsTable.displayCounter();
        }
    }

    /**
     * Called from the item listener, so a stock room change makes both tabs reload the next time
     * actionPopulateTables allows it.
     */
    public void setStockRoomSelected() {
        stockRoomSelected1 = true;
        stockRoomSelected2 = true;
    }

    /**
     * Both tables receive the stock room, even null, before the early return. A stock room managed
     * by another business unit gets level 1; otherwise the form's level is floored at 0, so -1
     * becomes 0. The area list, or without area mode the row list, is then refilled for the stock
     * room and cleared.
     */
    public void stockRoomSelected() {
        StockRoom sr = (StockRoom)cmbStockroom.getSelectedItem();
        if (useStockRoomLocationArea == 1 && sr != null){
            cbArea.setEnabled(true);
        }

        if (sr != null){
           cbRow.setEnabled(true);

        }
        locationsTable.setCurrentStockRoom((StockRoom)cmbStockroom.getSelectedItem());
        stdLocationsTable.setCurrentStockRoom((StockRoom)cmbStockroom.getSelectedItem());

        if (sr == null) return;

        // stock rooms managed by another business unit are shown read-only
        if (sr.getManagedByBU().getID() != ABSSettings.getCurrentBusinessUnit().getID()) {
            locationsTable.setAccesLevelBasedOnStockRoomSelection(1);
            stdLocationsTable.setAccesLevelBasedOnStockRoomSelection(1);
        }else {
            locationsTable.setAccesLevelBasedOnStockRoomSelection(Math.max(
                    getAccessLevel(), 0));
            stdLocationsTable.setAccesLevelBasedOnStockRoomSelection(Math.
                    max(getAccessLevel(), 0));
        }
        if (useStockRoomLocationArea == 1){
           if (cmbArea != null) {
               cmbArea.refreshForStockroomLocation(sr.getID());
               cmbArea.setSelectedItem(null);
           }
        }else{
           if (cmbRow != null) {
               cmbRow.refreshRows(sr.getID());
               cmbRow.setSelectedItem(null);
           }
        }

        locationsTable.refreshToolbar();
    }

    /**
     * After an insert into the locations table, the row list is reloaded for the whole stock room.
     * The current row is kept only if the row filter is ticked. Nothing happens before the header
     * exists or while no stock room is chosen.
     */
    private class MyTableModelListener implements TableModelListener {
        public void tableChanged(TableModelEvent e) {
            if (cmbRow != null && cmbStockroom != null &&
                cmbStockroom.getSelectedItem() != null) {
                if (e.getType() == TableModelEvent.INSERT) { // only while adding a new row
                    cmbRow.refreshRows(((StockRoom)
                        cmbStockroom.getSelectedItem()).getID());
                    if (!cbRow.isSelected())
                      cmbRow.setSelectedItem(null);
                }
            }
        }
    }

    /**
     * Whatever the superclass does for the given level, the stock room combo stays enabled, so the
     * user can always switch stock rooms.
     */
    public void setAccessLevel(int accessLevel) {
        super.setAccessLevel(accessLevel);

        cmbStockroom.setEnabled(true);
    }

}
