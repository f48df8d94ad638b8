/*
 * Shows scanned final-inspection items in a four-column table whose rows are not loaded by the
 * panel itself, because getCollection returns nothing and actionsBeforeRefresh returns false. Each
 * selection change re-runs refreshToolbar, which enables the optional view and print buttons
 * passed in by the caller only for a selected stored item. A shared renderer marks problem cells
 * red in the tag, wearer and flag columns. The wearer check compares each row with
 * dominantWearerId, which the caller sets and which stays at -999 to mean no comparison.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.FinalInspectionScannedItem;
import obvatia.models.scan.FinalInspectionItemsTableModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The table to display the list of FinalInspectionItem<br> 
 *
 */
public class FinalInspectionItemsTable extends JABSTablePanel implements ListSelectionListener {
  
  private transient ABSResourceBundle res;
  private JABSButton btnViewItem;
  private JABSButton btnPrintReport;
  /**
   * -999 means no dominant wearer is set, and the wearer column is then never marked.
   */
  private long dominantWearerId = -999;
  
  
  /**
   * Constructor
   * @param viewItems
   */
  public FinalInspectionItemsTable(JABSButton viewItems) {
    // Without a print button, only the view button is enabled or disabled.
    this(viewItems, null);
  }
  
  /**
   * Constructor
   * @param viewItems
   */
  public FinalInspectionItemsTable(JABSButton viewItems, JABSButton printReport) {
    super(false, 0, false, true, false);
    
    this.res = ABSResourceBundle.getBundle("FinalInspection_Res");
    
    setDisplayCounterInStatusBar(false);
    
    this.btnViewItem = viewItems;
    this.btnPrintReport = printReport;
    
    // Listening on the selection model makes every row selection change re-run refreshToolbar.
    table.getSelectionModel().addListSelectionListener(this);
  }
  
  @Override
  protected TableColumnModel initTableColumnModel() {
    // Each TableColumn takes the model index it reads from and its preferred width in pixels.
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 100)); // Tag Nr
    tcm.addColumn(new TableColumn(1, 185)); // Wearer
    tcm.addColumn(new TableColumn(2, 185)); // GarmentCode
    tcm.addColumn(new TableColumn(3, 70)); // Flag
    return tcm;
  }
  
  /**
   * @see obvatia.swing.JABSTablePanel#createDataEntryDialog()
   */
  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return null;
  }
  
  /**
   * @see obvatia.swing.JABSTablePanel#initTableModel()
   */
  protected IABSTableModel initTableModel() {
    return new FinalInspectionItemsTableModel();
  }
  
  /**
   * @see obvatia.swing.JABSTablePanel#getCollection(obvatia.util.SelectionCriteria)
   */
  @SuppressWarnings("rawtypes")
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
    // An empty set means a load through selection criteria yields no rows.
    return Collections.emptySet();
  }
  
  /**
   * @see obvatia.swing.JABSTablePanel#deleteRecord(long)
   */
  public void deleteRecord(long id) throws Exception {
  }
  
  /**
   * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
   */
  @Override
  public void valueChanged(ListSelectionEvent e) {
    refreshToolbar();
  }
  
  /**
   * @see obvatia.swing.JABSTablePanel#refreshToolbar()
   */
  @Override
  protected void refreshToolbar() {
    super.refreshToolbar();
    
    // Both buttons are disabled while the grid is empty.
    final boolean gridFilled = tableModel.getRowCount() != 0;
    
    // get selected items
    final int selected = this.table.getSelectedRow();
    FinalInspectionScannedItem obj = null;
    if (selected >= 0) {
      // The view row is mapped to a model row so the right item is found when the view order
      // differs from the model.
      obj = (FinalInspectionScannedItem) this.tableModel.getObjectAt(this.table.convertViewRowToModelRow(selected));
    }
    
    if (this.btnViewItem != null) {
    	// only enable the view button if a stored item is selected
      this.btnViewItem.setEnabled(gridFilled && obj != null && obj.getID() > 0);
    }
    if (this.btnPrintReport != null) {
      // Uses the same rule as the view button: a row must be selected and hold an item with an ID
      // above 0.
      this.btnPrintReport.setEnabled(gridFilled && obj != null && obj.getID() > 0);
    }
  }
  
  
  /**
   * @see obvatia.swing.JABSTablePanel#configureTable()
   */
  protected void configureTable() {
    final MyColoredCellRenderer redCellRenderer = new MyColoredCellRenderer();
    // Column 2 keeps the default renderer and is never colored.
    table.setCellRenderer(0, redCellRenderer);
    table.setCellRenderer(1, redCellRenderer);
    table.setCellRenderer(3, redCellRenderer);
    
  }
  
  /**
   * Private class to render the cell background
   */
  private final class MyColoredCellRenderer extends DefaultTableCellRenderer {
    public MyColoredCellRenderer() {
      super();
    }
    /**
     * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object,
     *      boolean, boolean, int, int)
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
      // The renderer is shared by all cells, so the previous cell's color is cleared first and
      // DefaultTableCellRenderer falls back to the table background.
      this.setBackground(null);
      // Empty cells and rows without an item are drawn as blank text with no marking.
      if (value == null) {
        final Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
        return comp;
      }
      final FinalInspectionScannedItem obj = (FinalInspectionScannedItem) tableModel.getObjectAt(((JABSTable) table)
          .convertViewRowToModelRow(row));
      if (obj == null) {
        final Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
        return comp;
      }
      switch (col) {
        case 0:
          // red unless the item is stored and has stay number 20
          if (obj.getID() <= 0 || obj.getStayNr() != 20) {
            this.setBackground(ABSStyleProperties.NEW_RED_COLOR);
          }
          break;
        case 1:
          // red if the wearer is not equal to the wearer of the dominant item
          if (dominantWearerId != -999 && obj.getWearerId() != dominantWearerId) {
            this.setBackground(ABSStyleProperties.NEW_RED_COLOR);
          }
          break;
        case 3:
        	// has flag?
        	if(obj.getFlagCode() != null) {
        		this.setBackground(ABSStyleProperties.NEW_RED_COLOR);
        	}

          break;
        default:
          break;
      }
      // DefaultTableCellRenderer keeps the color set above as its unselected background, so a
      // selected row still shows the selection color instead of red.
      final Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
      // The label must be opaque, or its background color is not painted.
      this.setOpaque(true);
      return comp;
    }
  }
  
  /**
   * @see obvatia.swing.JABSTablePanel#actionsBeforeRefresh()
   */
  public boolean actionsBeforeRefresh() {
    super.actionsBeforeRefresh();
    // do not display data - it is loaded explicitly
    return false;
  }
  
  /**
   * @param dominantWearerId The dominantWearerId to set.
   */
  public void setDominantWearerId(long dominantWearerId) {
    // Cells already drawn keep their old color until the table repaints them; -999 turns the
    // wearer check off again.
    this.dominantWearerId = dominantWearerId;
  }
  
  /**
   * @return Returns the dominantWearerId.
   */
  public long getDominantWearerId() {
    return dominantWearerId;
  }
}
