/*
 * Shows the customer and department lines of one garment batch for a delivery note, and lets the
 * user change a line's delivery date or, on workstations that print container stickers, edit one
 * numeric cell. setCurrentBatch stores the batch and calls populate, and getCollection returns
 * that batch's lines from the application server's scan manager, or null while no batch is set.
 * The nested model turns each GarmentBatchCustDep into a row of nine values and builds a fresh
 * object back from a row. Selection changes call refreshToolbar, and the toolbar button opens a
 * ChangeDeliveryDateDialog whose chosen date is written back into the selected row.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.GarmentBatch;
import obvatia.bl.garment.GarmentBatchCustDep;
import obvatia.forms.delivery.ChangeDeliveryDateDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.NumberCellEditor;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GarmentBatchDeliveryNoteTable extends JABSTablePanel implements ListSelectionListener
{
    /**
     * Static, so one bundle is shared by every instance and used for the title, button text and
     * column headers.
     */
    private static ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanForm_Res");
    /**
     * Stays null until setCurrentBatch is called, and getCollection returns null while it is null.
     */
    private GarmentBatch currentBatch;

    private JABSButton btnChangeDeliveryDate;

    /**
     * Holds the last opened dialog so actionChangeDeliveryDate can dispose it before opening
     * another, and so getChangeDeliveryDateDialog can return it.
     */
    private ChangeDeliveryDateDialog changeDeliveryDateDialog;

    public GarmentBatchDeliveryNoteTable()
    {
        super(false, 96);

        setTitle(res.getString("titleGBDeliveryNote"));
        //for single selection
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Each selection change reaches valueChanged, which refreshes the enabled state of the
        // toolbar button.
        table.getSelectionModel().addListSelectionListener(this);
        currentBatch = null;
        table.setRowSelectionInterval(0,0);
    }
    protected void refreshToolbar()
    {
        // btnChangeDeliveryDate is only created in getButtonsToolBarSpecial, so that method must
        // have run before the first selection event arrives here.
        GarmentBatchCustDep obj = getGarmentBatchLine();
        if(obj == null)
        {
            btnChangeDeliveryDate.setEnabled(false);
        }
        else
        {
            btnChangeDeliveryDate.setEnabled(true);
        }
    }

    public GarmentBatchCustDep getGarmentBatchLine()
    {
        // The view row is converted to a model row because the view order can differ from the
        // model order. The returned object is a new copy built by the model's getObjectAt, so
        // changes to it reach the table only through updateObject.
        int vrow = table.getSelectedRow ();
        if (vrow >= 0)
        {
            int row = table.convertViewRowToModelRow ( vrow );
            GarmentBatchCustDep batch = new GarmentBatchCustDep();
            batch = (GarmentBatchCustDep) (this.tableModel).getObjectAt( row );
            return batch;
        }
        return null;
    }
    private int getSelectedRow()
    {
        // Returns the model index of the selected row, or 0 when nothing is selected, because
        // JTable reports -1 in that case.
        int vrow = table.getSelectedRow ();
        int row = 0;
        if (vrow >= 0)
        {
            row = table.convertViewRowToModelRow ( vrow );
        }

        return row;
    }

    protected void configureTable()
    {

        // Column 5 gets a number editor only under the same sticker setting that makes column 5
        // visible in isColumnSuposeToShow.
        if(ABSSettings.getWorkstationSettings().isPrintContainerSticker())
        {
            NumberCellEditor nce = NumberCellEditor.createNumberCellEditor(5,true);
            table.setCellEditor(5,nce);
        }

    }
    protected ArrayList getButtonsToolBarSpecial(){
         ArrayList<JABSButton> listToolBar = new ArrayList<JABSButton>();

         // The button is kept in a field so refreshToolbar can enable and disable it.
         btnChangeDeliveryDate = new JABSButton(true);
         btnChangeDeliveryDate.setText(res.getString("lblChangeDV"));
         btnChangeDeliveryDate.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/DATPICK.gif"));
         btnChangeDeliveryDate.setToolTipText(res.getString("lblChangeDV"));
         btnChangeDeliveryDate.addActionListener(new ActionListener(){
             public void actionPerformed(ActionEvent e)
             {
                 // Errors from the dialog or the model update go to ExceptionHandler instead of
                 // escaping the listener.
                 try
                 {
                     actionChangeDeliveryDate();
                 }
                 catch(Exception ex){
                   ExceptionHandler.handle(ex);
                 }
             }
         });
         listToolBar.add(btnChangeDeliveryDate);
         return listToolBar;
    }
    public void actionChangeDeliveryDate() throws TableModelConstraintException{
        GarmentBatchCustDep obj = getGarmentBatchLine();
        // With no row selected the action does nothing.
        if(obj == null)
        {
            return;
        }
        // The old dialog is disposed before a new one is created, so at most one stays referenced.
        if(changeDeliveryDateDialog != null)
        {
            changeDeliveryDateDialog.dispose();
            changeDeliveryDateDialog = null;
        }
        changeDeliveryDateDialog = new ChangeDeliveryDateDialog(getParentFrame(), obj.getCustomerDTO(),
                                                                                     obj.getDepartmentDTO(),
                                                                                     obj.getDeliveryDate());
        // A null result leaves the row and its delivery date unchanged.
        Date dvDate = changeDeliveryDateDialog.showDeliveryDateDialog();
        if(dvDate != null)
        {
            obj.setDeliveryDate(dvDate);
            // The edited copy is written back at the current model row; without this call the new
            // date would not appear in the table.
            getTableModel().updateObject(getSelectedRow(), obj);
        }
    }
    protected DataEntryFormIC createDataEntryDialog(){return null;}

    protected IABSTableModel initTableModel()
    {
        return new GarmentBatchDeliveryNoteTableModel();
    }

    public Collection getCollection(SelectionCriteria conditions)
    {
        if(currentBatch == null)
        {
            return null;
        }
        try
        {
            // Lines are loaded by the batch ID. Any failure is reported through ExceptionHandler,
            // and the method then returns null, the same result as when no batch is set.
            return ProxyAppServer.getInstance().getScanMgr().
                                   loadGarmentBatchDetailsForDeliveryNote(currentBatch.getID());
        }
        catch(Exception e)
        {
            ExceptionHandler.handle(e);
        }
        return null;
    }

    public void deleteRecord(long id){}
    protected class GarmentBatchDeliveryNoteTableModel extends ABSDefaultTableModel
    {
        public GarmentBatchDeliveryNoteTableModel()
        {
            // The column order here must match the indexes 0 to 8 that mapObjectToRow writes and
            // getObjectAt reads.
            addColumn("COLUMN_0","BatchID", Long.class, false, null);
            addColumn("COLUMN_1","CustomerID", Long.class, false, null);
            addColumn("COLUMN_2","DepartmentID", Long.class, false, null);
            addColumn("COLUMN_3",res.getString("CustomerNumberGB"), Long.class, true, null);
            addColumn("COLUMN_4",res.getString("CustomerNameGB"), String.class, true, null);
            addColumn("COLUMN_5",res.getString("DepartmentNumberGB"), Long.class, true, null);
            addColumn("COLUMN_6",res.getString("DescriptionGB"), String.class, true, null);
            addColumn("COLUMN_7",res.getString("DeliveryDateGB"), Date.class, true, null);
            addColumn("COLUMN_8",res.getString("ColliGB"), Integer.class, true, null);
        }
        public void setValueAt(Object value, int row, int col)
        {
            // Only an edit to column 5 is applied. The value is stored with setNrColli on a fresh
            // copy, and the whole row is then rebuilt from that copy with mapObjectToRow.
            GarmentBatchCustDep obj = (GarmentBatchCustDep)this.getObjectAt(row);
            if(col == 5)
            {
                obj.setNrColli((Integer)value);
                this.updateRow(row,mapObjectToRow(obj), true);
            }
        }
        protected ArrayList mapObjectToRow(Object obj)
        {
            GarmentBatchCustDep garmentBatchSort = (GarmentBatchCustDep)obj;
            ArrayList row = new ArrayList();

            // The primitive getters are boxed, so the ID, number and count cells are never null.
            row.add(Long.valueOf(garmentBatchSort.getID()));
            row.add(Long.valueOf(garmentBatchSort.getCustomerID()));
            row.add(Long.valueOf(garmentBatchSort.getDepartmentID()));
            row.add(Long.valueOf(garmentBatchSort.getCustomerNumber()));
            row.add(garmentBatchSort.getCustomerName());
            row.add(Long.valueOf(garmentBatchSort.getDepartmentNumber()));
            row.add(garmentBatchSort.getDepartmentName());
            row.add(garmentBatchSort.getDeliveryDate());
            row.add(Integer.valueOf(garmentBatchSort.getNrColli()));

            return row;
        }

        public Object getObjectAt(int row)
            {
                // Rebuilds a new object from the stored row and returns null when the base model
                // has no row. The casts expect the types that mapObjectToRow stored, for example a
                // Long at index 0 and an Integer at index 8.
                ArrayList<Object> arrayOnRow = (ArrayList)super.getObjectAt(row);

                if(arrayOnRow == null)
                {
                    return null;
                }
                GarmentBatchCustDep obj = new GarmentBatchCustDep();
                obj.setID(((Long)arrayOnRow.get(0)).longValue());
                obj.setCustomerID(((Long)arrayOnRow.get(1)).longValue());
                obj.setDepartmentID(((Long)arrayOnRow.get(2)).longValue());
                obj.setCustomerNumber(((Long)arrayOnRow.get(3)).longValue());
                obj.setCustomerName(((String)arrayOnRow.get(4)));
                obj.setDepartmentNumber(((Long)arrayOnRow.get(5)).longValue());
                obj.setDepartmentName((String)arrayOnRow.get(6));
                obj.setDeliveryDate((Date)arrayOnRow.get(7));
                obj.setNrColli(((Integer)arrayOnRow.get(8)).intValue());

                return obj;
            }
        public boolean isColumnSuposeToShow( int columnIndex )
          {
              // Column 0 is always hidden, column 5 follows the workstation's container-sticker
              // setting, and every other column is shown.
              if(columnIndex == 0)
              {
                   return false;
              }
              if(columnIndex == 5)
              {
                   return ABSSettings.getWorkstationSettings().isPrintContainerSticker();
              }
              return true;
          }

        public boolean isCellEditable(int row,int col)
        {
            // Only column 5 is editable, which matches the editor installed in configureTable and
            // the branch in setValueAt.
            if(col == 5)
            {
                return true;
            }
            return false;
        }

    }
    public void setCurrentBatch(GarmentBatch currentBatch)
    {
        // Setting a batch reloads the table at once, so callers need no separate populate call.
        this.currentBatch = currentBatch;
        populate();
    }
    public GarmentBatch getCurrentBatch() {
        return currentBatch;
    }
    /**
     * @param e ListSelectionEvent
     */
    public void valueChanged(ListSelectionEvent e) {

          // Every selection event, including intermediate adjusting ones, refreshes the toolbar.
          refreshToolbar();
    }
    public ChangeDeliveryDateDialog getChangeDeliveryDateDialog()
    {
      return changeDeliveryDateDialog;
    }
}
