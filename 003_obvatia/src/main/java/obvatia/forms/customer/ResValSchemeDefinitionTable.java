/*
 * Shows the definition rows of a residual value scheme as a child table of its parent form, and
 * takes those rows from the parent ResidualValueScheme object instead of querying for them. A
 * refresh reads getDefinitions() from the parent and loads the list into the child table model.
 * Edits open ResValSchemeDefinitionDialog on the same model, and deletes go to the server by ID.
 * Deletion is limited to the last model row, and model columns 3 to 5 are drawn as amounts with
 * three decimals.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.ResValSchemeDefinition;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.models.customer.ResValSchemeDefinitionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ResValSchemeDefinitionTable extends JABSTablePanel {
  
  /**
   * The bundle supplies the title and error texts, and it is transient, so it is not part of the
   * panel's serialized state.
   */
  private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ResidualValueScheme_Res");
  
  /**
   * Access level and parent come from the enclosing form, so the table follows the form's
   * permissions, and deletes are flagged to go to the database.
   */
  public ResValSchemeDefinitionTable(JABSPresentationObject parentDataEntryForm) {
    super(false, 39);
    setTitle(res.getString("titleDefinitions"));
    setAccessLevel(parentDataEntryForm.getAccessLevel());
    setDelFromDatabase(true);        
    setParentPresentationObject(parentDataEntryForm);
  }

  public Collection getCollection(SelectionCriteria conditions) throws Exception {
    return null;
  }

  protected boolean actionsBeforeDelete(Object obj) {
    // The selected view row is mapped to a model row because the view order may differ from the
    // model order. Only the last model row may be deleted, and never when it is the only row. With
    // 3 rows, model row 1 is refused and row 2 is allowed. With 1 row, row 0 passes the first test
    // but is refused by the second.
    int crtRow = table.getSelectedRow();
    int modelRow = table.convertViewRowToModelRow(crtRow);
    int maxRows = getTableModel().getRowCount();
    if(modelRow != maxRows - 1) {      
      JOptionPane.showMessageDialog(this, res.getString("msgDelete_not_allowed"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if(maxRows == 1) {
      JOptionPane.showMessageDialog(this, res.getString("msgDelete_not_allowed1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }    
    return true;
  }
  
  /**
   * Removes the definition on the server through the generic delete for ResValSchemeDefinition,
   * keyed by the row's ID.
   */
  public void deleteRecord(long id) throws Exception {
    ProxyAppServer.getInstance().getContractMgr().genericDelete(id, ResValSchemeDefinition.class);    
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return new ResValSchemeDefinitionDialog(getAccessLevel(), tableModel);
  }

  protected IABSTableModel initTableModel() {
    return new ResValSchemeDefinitionTableModel(2);
  }

  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 80));    
    tcm.addColumn(new TableColumn(1, 75));
    tcm.addColumn(new TableColumn(2, 75));
    tcm.addColumn(new TableColumn(3, 75));
    tcm.addColumn(new TableColumn(4, 65));
    tcm.addColumn(new TableColumn(5, 65));                  
    return tcm;
  }
  
  /**
   * Rows come from the parent scheme held by the form, not from a server query, and they are
   * loaded between the usual before and after refresh hooks. A false from actionsBeforeRefresh
   * stops the refresh and leaves the grid unchanged.
   */
  public void actionRefreshGrid() {
    if(!actionsBeforeRefresh())
      return;

    ResidualValueScheme residualvaluescheme = (ResidualValueScheme)getParentObject();
    populate(residualvaluescheme.getDefinitions());
      
    actionsAfterRefresh();
  }
  
  public void populate(ArrayList data) {
    // Assumes the model built by initTableModel is an ABSPOChildTableModel; any other model type
    // would throw a ClassCastException here.
    ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)tableModel;
    poChildTM.setDataArray(data);
  }
  
  public ArrayList getHeaderForPrint() {
    ArrayList header = new ArrayList();
    return header;
  }  
  
  protected void configureTable() {
    // Model columns 3, 4 and 5 hold amounts, so each gets the right-aligned three-decimal
    // renderer.
    table.setCellRenderer(3, new AmountCellRenderer());
    table.setCellRenderer(4, new AmountCellRenderer());
    table.setCellRenderer(5, new AmountCellRenderer());    
  }
  
  class AmountCellRenderer extends DefaultTableCellRenderer {
    
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, 
                                                   int col) {
                                                     
      setHorizontalAlignment(RIGHT);            
      // A null amount is shown as an empty cell with no tooltip.
      if(value == null) {
        Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);    
        setToolTipText(null);
        return comp;    
      }
      
      // The value must be a Double. The format always shows exactly three decimals, so in an
      // English locale 1234.5 renders as 1,234.500, 2 renders as 2.000, and 0.12345 is rounded to
      // 0.123.
      Double amount = (Double)value;                                       
      NumberFormat numberFormat = NumberFormat.getInstance();
      numberFormat.setMaximumFractionDigits(3);
      numberFormat.setMinimumFractionDigits(3);
      Component comp = super.getTableCellRendererComponent(table, numberFormat.format((double)amount), isSelected, hasFocus, row, col);
      return comp;         
    }
  }  
    
}
