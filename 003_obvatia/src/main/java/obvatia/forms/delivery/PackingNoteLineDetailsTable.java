/*
 * Table panel that lists the detail records of one packing-note line and edits them in a dialog.
 * setPackingNoteLineID chooses the line; getCollection then loads every PackingNoteLineDetails
 * with that line ID and returns null while the ID is 0 or below. The constructor's populate call
 * runs while the ID is still 0, so it gets null. The Modify button creates the dialog on first
 * use, reuses it afterwards and gives it the selected record, and deleteRecord deletes by ID
 * through the generic delete.
 */
package obvatia.forms.delivery;

import obvatia.bl.delivery.PackingNoteLineDetails;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PackingNoteLineDetailsTable extends JABSTablePanel
{

  private ABSResourceBundle res  = ABSResourceBundle.getBundle("PackingNoteLineDetails_Res");
  /**
   * 0 means no line has been chosen, so getCollection returns null.
   */
  private long packingNoteLineID = 0;

  public PackingNoteLineDetailsTable(Frame f)
  {
      super(true, 2);

      setTitle(res.getString("titleDeliveryInstructions"));

      // init buttons.
      btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
      btnModify.setToolTipText(res.getString("btnModify_ToolTipText"));
      btnModify.setText(res.getString("btnModify_Text"));
      btnModify.setEnabled(true);
      btnModify.setABSText();
      btnModify.addActionListener(new ActionListener()
                                   {
                                       public void actionPerformed(ActionEvent e)
                                       {
                                           try
                                           {
                                               // The dialog is built on the first click and kept in
                                               // dataEntryDialog; later clicks only change its
                                               // current object, which is null when no row is
                                               // selected.
                                               if (dataEntryDialog == null)
                                               {
                                                   dataEntryDialog = createDataEntryDialog();
                                               }
                                               ((PNLDeliveryInstructionsDialog)dataEntryDialog).getPresentationObjectGeneric().setCurrentObject(getSelectedPackingNoteLineDetails());
                                           }
                                           catch (Exception f)
                                           {
                                               ExceptionHandler.handle(f);
                                           }

                                       }
                                   });


      populate();
  }


  protected DataEntryFormIC createDataEntryDialog() throws Exception
  {
      // The dialog shares tableModel with this table and receives the panel's access level.
      return new PNLDeliveryInstructionsDialog(getAccessLevel(), tableModel);
  }


  protected IABSTableModel initTableModel()
  {
      return new PackingNoteLineDetailsTableModel();

  }

  protected TableColumnModel initTableColumnModel()
  {

      TableColumnModel tcm = new DefaultTableColumnModel();
      // Five columns map to model indices 0 to 4, with widths 75, 75, 300, 80 and 80; index 2 is
      // the widest.
      tcm.addColumn(new TableColumn(0, 75));
      tcm.addColumn(new TableColumn(1, 75));
      tcm.addColumn(new TableColumn(2, 300));
      tcm.addColumn(new TableColumn(3, 80));
      tcm.addColumn(new TableColumn(4, 80));

      return tcm;
  }

  public Collection getCollection(SelectionCriteria conditions) throws Exception
  {
      if (packingNoteLineID > 0)
      {
          // The incoming conditions are discarded and replaced by a single line-ID condition.
          conditions = new SelectionCriteria();
          conditions.addCondition("PACKINGNOTELINE_ID", 1, Long.valueOf(packingNoteLineID), 9);
          return (ProxyAppServer.getInstance().getDeliveryMgr()).genericGetAll(conditions, PackingNoteLineDetails.class);
      }
      return (null);

  }

  public void deleteRecord(long id) throws Exception
  {
      (ProxyAppServer.getInstance().getDeliveryMgr()).genericDelete(id, PackingNoteLineDetails.class);
  }

  private class PNLDeliveryInstructionsDialog extends JDataEntryDialog
  {
      public PNLDeliveryInstructionsDialog(int accessLevel, IABSTableModel myModel) throws Exception
      {
          super(accessLevel, myModel, true);
          setTitleForm(res.getString("titlePNLDeliveryInstructions"));
      }


      public boolean actionClose()
      {
          return super.actionClose();
      }

      protected JABSPresentationObject createPresentationObject()
      {
          return new JPNLDeliveryInstructions();
      }

      protected void processWindowEvent(WindowEvent e)
      {
          // Only WINDOW_CLOSING is handled: it hides and disposes the dialog. Other window events
          // are not passed to super.
          if (e.getID() == WindowEvent.WINDOW_CLOSING)
          {
              setVisible(false);
              dispose();
          }
      }
  }


  protected void refreshToolbar()
  {

      // Modify stays enabled whatever the selection, so the dialog can receive a null record.
      btnModify.setEnabled(true);

  }

  public PackingNoteLineDetails getSelectedPackingNoteLineDetails()
  {
      int vrow = table.getSelectedRow();

      if (vrow >= 0)
      {
          // The selected view row is converted to a model index before the lookup; with no
          // selection (-1), the method returns null.
          int row = table.convertViewRowToModelRow(vrow);
          PackingNoteLineDetails pnld = new PackingNoteLineDetails();
          pnld = (PackingNoteLineDetails)tableModel.getObjectAt(row);

          return pnld;
      }
      else
      {
          return null;
      }
  }


  public void setPackingNoteLineID(long packingNoteLineID)
  {
      this.packingNoteLineID = packingNoteLineID;
  }
}
