/*
 * Single-selection table panel that shows reserved grades through ReservedGradesNUTableModel,
 * filled by callers who pass a ready list to populate. It creates no data-entry dialog and loads
 * nothing from selection criteria. Its refresh, delete and selection handlers do nothing, so the
 * rows shown are only those last handed to populate.
 */
package obvatia.forms.garment;

import obvatia.models.garment.ReservedGradesNUTableModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ReservedGradesNUTable extends JABSTablePanel implements ListSelectionListener
{

	ABSResourceBundle res = ABSResourceBundle.getBundle ("IssueNonPoolItem_Res");
	
  public ReservedGradesNUTable ()
  {
    super (false, 2048);
    
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.getSelectionModel().addListSelectionListener(this);
    setTitle(res.getString("titleReservedGrades"));
  }

  protected DataEntryFormIC createDataEntryDialog()
  {
    return null;
  }

  protected IABSTableModel initTableModel()
  {
    return new ReservedGradesNUTableModel();
  }

  protected TableColumnModel initTableColumnModel()
  {
    // Nine columns bound to model indexes 0 to 8, with initial widths of 80 for the first, 50 for
    // the fifth and 60 for the rest.
    TableColumnModel tcm = new DefaultTableColumnModel();

    tcm.addColumn(new TableColumn(0, 80));
    tcm.addColumn(new TableColumn(1, 60));
    tcm.addColumn(new TableColumn(2, 60));
    tcm.addColumn(new TableColumn(3, 60));
    tcm.addColumn(new TableColumn(4, 50));
    tcm.addColumn(new TableColumn(5, 60));
    tcm.addColumn(new TableColumn(6, 60));    
    tcm.addColumn(new TableColumn(7, 60));    
    tcm.addColumn(new TableColumn(8, 60));
    
    return tcm;
  }

  /**
   * Hands the list straight to the table model, bypassing getCollection.
   */
  public void populate(ArrayList data)
  {
    tableModel.populate(data);
  }

  public Collection getCollection(SelectionCriteria conditions)
  {
    return null;
  }

  public void actionRefreshGrid()
  {
  }

  public void deleteRecord (long lngNRecord)
  {
  }

  public void valueChanged(ListSelectionEvent e)
  {
  }
}
