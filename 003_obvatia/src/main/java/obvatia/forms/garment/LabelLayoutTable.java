/*
 * Lists the LabelLayouts that match the panel's selection criteria, loaded through the garment
 * manager, and edits them in the inner LabelLayoutDialog, which shows a JLabelLayout form.
 * deleteRecord removes a layout by ID through the server. getCollection returns null after
 * handling a failure. Column 3 uses an AmountCellRenderer set to the decimals of the plant
 * country's default currency.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Country;
import obvatia.bl.garment.LabelLayout;
import obvatia.models.garment.LabelLayoutTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class LabelLayoutTable extends JABSTablePanel
{
  public LabelLayoutTable(Frame parent){
      super(true, 111);
      // res is declared below the constructor, but instance field initializers run before the
      // constructor body, so it is already set here.
      setTitle(res.getString("titleLabel_Layouts"));
      populate();
  }

  ABSResourceBundle res = ABSResourceBundle.getBundle("LabelLayout_Res");

  public void deleteRecord(long id) throws Exception
  {
    ProxyAppServer.getInstance().getGarmentMgr().genericDelete(id,LabelLayout.class);
  }

  public Collection getCollection(SelectionCriteria conditions)
  {
    try {
      return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(conditions,LabelLayout.class);
    } catch (Exception ex) { ExceptionHandler.handle(ex); }
    return null;
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception
  {
    return new LabelLayoutDialog(getAccessLevel(),tableModel);
  }

  protected TableColumnModel initTableColumnModel()
  {
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 75));
    tcm.addColumn(new TableColumn(1, 200));
    tcm.addColumn(new TableColumn(2, 85));
    tcm.addColumn(new TableColumn(3, 85));
    tcm.addColumn(new TableColumn(4, 85));
    tcm.addColumn(new TableColumn(5, 75));
    return tcm;
  }

  protected IABSTableModel initTableModel()
  {
    return new LabelLayoutTableModel();
  }
  
  protected void configureTable()
  {
      // Two decimals are used unless the country and its currency load. Any exception is
      // swallowed, so the value 2 is kept.
      int decimals = 2;
      try {
        Country country = ABSSettings.getCurrentBusinessUnit().getPlant().getCountry();
        // The country is reloaded by its ID so that its default currency can be read.
        country = (Country)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(country.getID(),Country.class);
        decimals = country.getDefaultCurrency().getDecimals();
      } catch (Exception e) { }

        AmountCellRenderer renderer = new AmountCellRenderer();
        renderer.setFractionDigits(decimals);
        this.table.setCellRenderer(3, renderer);
    }


  //!!! (LabelLayoutDialog) INNER Class

  private class LabelLayoutDialog extends JDataEntryDialog
   {
     public LabelLayoutDialog(int accessLevel,IABSTableModel myModel) throws Exception {
       super(accessLevel,myModel);
       setTitleForm(res.getString("titleLabel_Layout"));
     }

     protected JABSPresentationObject createPresentationObject()
     {
       return new JLabelLayout();
     }

    public boolean actionClose(){
     // The selected row is saved before closing. If the close succeeds, the table is repopulated,
     // and the row is selected again only if it is still in range. For example, row 4 is not
     // reselected when only 3 rows come back.
     int row=table.getSelectedRow();
     boolean ret=super.actionClose();
     if(ret)
      tablePanel.populate();
     if(row >= 0 && row < table.getRowCount())
      table.setRowSelectionInterval(row, row);
     return ret;
    }

    public boolean actionSave(){
     // Same pattern as actionClose: a successful save refreshes the outer table, then restores the
     // earlier selection if that row still exists.
     int row=table.getSelectedRow();
     boolean ret=super.actionSave();
     if(ret)
      LabelLayoutTable.this.populate();
     if(row >= 0 && row < table.getRowCount())
      table.setRowSelectionInterval(row, row);
     return ret;

    }
   }

}
