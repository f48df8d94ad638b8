/*
 * Provides the dialog that edits one client delivery note line. `actionSave` may refuse the save
 * when the line's note belongs to a closed batch; otherwise it passes on to the inherited save.
 * `saveCurrentRecord` runs the inherited save first, then reloads the stored line and copies its
 * system user ID and timestamp into the edited object. The editor is an anonymous
 * `JClientDeliveryNoteLine` that asks the dialog whether it is used for correction.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import javax.swing.JOptionPane;

public class ClientDeliveryNoteLineDialog extends JDataEntryDialog 
{
	transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainClientDeliveryNotes_Res");
	private boolean acceptAllProducts;
	
	private transient IABSTableModel myModel;
	
	public ClientDeliveryNoteLineDialog(int accessLevel, IABSTableModel myModel, boolean acceptAllProducts) throws Exception
	{
		super(accessLevel, myModel, true);
		setTitleForm(res.getString("titleClientDeliveryNoteLine"));
		this.myModel = myModel;
		this.acceptAllProducts = acceptAllProducts;
	}
	
	/**
	 * This returns false here, and the editor forwards to it, so a subclass that overrides it
	 * changes the editor's answer too.
	 */
	public boolean isDlgUsedForCorrection(){ return false; }	
	/**
	 * Creates the editor for a single delivery note line.
	 */
	 protected JABSPresentationObject createPresentationObject() 
	 {
	     JClientDeliveryNoteLine jcdl = new JClientDeliveryNoteLine()
	     {          
	         // This delegates instead of returning a constant, so the editor always agrees with
	         // the dialog.
	         public boolean isUsedForCorrection()
	         {
	             return isDlgUsedForCorrection();
	         }
	     };         
		return jcdl;
	 }
	 
	 public boolean actionSave() 
	 {
	     PersistentObject po = absPresentationObject.getObject();
	     //refuse saving when the batch of the delivery note is already closed
	     if ((getTablePanel().getParentPresentationObject() instanceof JClientDeliveryNote))
	     {
	         try
	         {
	             ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine)po;
	             // The server is asked only when the note has a batch with a positive ID.
	             if (cdnl.getClientDeliveryNote().getBatch()!=null && cdnl.getClientDeliveryNote().getBatch().getID()>0)
	             {
                     boolean isBatchClosed = ProxyAppServer.getInstance().getPWBMgr().isBatchClosed(cdnl.getClientDeliveryNote().getBatch().getID());
                     
                     if (isBatchClosed)
                     {
                         //showmsg - batch closed
                         JOptionPane.showMessageDialog(this, res.getString("msgBatchClosed"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
		                 // The dialog is hidden and the table panel is told it closed before the
		                 // method returns false, so nothing is saved.
		                 this.setVisible(false);
		                 tablePanel.dialogClosed();

		                 // These casts expect the table's parent frame to be a
		                 // `ClientDeliveryNoteDialog`; the batch combo is refreshed only when that
		                 // editor's mode is 1.
		                 if (((JClientDeliveryNote)((ClientDeliveryNoteDialog)tablePanel.getParentFrame()).getPresentationObject()).getMode()== 1)
		                     ((JClientDeliveryNote)((ClientDeliveryNoteDialog)tablePanel.getParentFrame()).getPresentationObject()).refreshBatchCombo();
                         return false;
                     }
	             }
	          }
	          catch (Exception ex)
	          {
	              // A failure during the check is only logged, and execution falls through to the
	              // normal save.
	              ExceptionHandler.handleWithLogOnly(ex, "Error");
	          }

	     }        

	     return super.actionSave();
	 }
	 
	 public boolean saveCurrentRecord() 
	 {
         boolean bOk = super.saveCurrentRecord();
         // A failed save skips the reload and returns false at once.
         if (!bOk) return false;
         try
         {
             PersistentObject po = absPresentationObject.getObject(); 
             //re-load the saved line to refresh timestamp and systemuserid
             if (po.getID()>0)
             {
                 ClientDeliveryNoteLine poNew = (ClientDeliveryNoteLine)ProxyAppServer.getInstance().getPWBMgr().genericLoad(po.getID(), ClientDeliveryNoteLine.class);
                 po.setSystemUserID(poNew.getSystemUserID());
                 po.setTimestamp(poNew.getTimestamp());
             }
         }
         catch (Exception ex)
         {
             // If the reload fails, it is only logged, and the method still returns the save's
             // true result.
             ExceptionHandler.handleWithLogOnly(ex, "Error");
         }
	     return bOk;
	 }	 
	 
}
