/*
 * Hosts an OutScanForm in a centered dialog, optionally for a cleanroom batch, and forwards close,
 * destroy, reading and ID-code calls to that form. Closing goes ahead only when the form's
 * actionDestroy returns true. setParentCleanroom must be called before refreshBatchStatus, which
 * reads the batch of that details dialog.
 */
package obvatia.forms.scan;

import obvatia.bl.ors.CleanroomBatch;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.ors.CleanroomBatchViewDetailsDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

public class OutscanDialog extends ABSSimpleDialog
{

  protected OutScanForm outScanForm;
  private CleanroomBatch cleanroomBatch;
  private CleanroomBatchViewDetailsDialog cleanroomBatchViewDetailsDialog;
  private String idCode;
  
  public OutscanDialog(Frame frame)
  {
    this(frame,null);
  }
  
  public OutscanDialog(Frame frame, CleanroomBatch batch)
  {
      super(frame);
      // The batch is stored before jbInit, which passes it to the new form.
      this.cleanroomBatch = batch;
      // A failed init stops construction; no dialog is built without its form.
      try{
          jbInit();
      }catch(Exception e){
          throw new IllegalStateException(e.getMessage(), e);
      }
      pack();
    centerDialog();
  }
  
  public void jbInit() throws Exception
  {
      super.jbInit();
      outScanForm = new OutScanForm((Frame)getParent(),cleanroomBatch);
      outScanForm.setParentDialog(this);
      outScanForm.setPreferredSize(new Dimension(770,600));
      setTitleDialog(outScanForm.getTitle());
      getContentPane().add(outScanForm,BorderLayout.CENTER);
      // During construction idCode is still null, so the ID code reaches the field only through
      // setIdCode.
      if(idCode!=null){
          outScanForm.IDCodeField.setText(idCode);
      }
  }
  
  public void setParentCleanroom(CleanroomBatchViewDetailsDialog cleanroomBatchViewDetailsDialog){
      this.cleanroomBatchViewDetailsDialog = cleanroomBatchViewDetailsDialog;
      // Needs the form, so it works only after construction.
      this.outScanForm.enableScanPoolButton();
  }

  public void setIdCode(String idCode){
      this.idCode = idCode;
      if(idCode!=null){
          outScanForm.IDCodeField.setText(idCode);
      }
  }
  
  public CleanroomBatchViewDetailsDialog getParentCleanroomDialog(){
      return cleanroomBatchViewDetailsDialog;
  }
  
  public boolean actionsBeforeClosing(){
        // COM ports are closed first; if the form then refuses to be destroyed, they are reopened
        // and false keeps the dialog open.
        outScanForm.closeComports();
        if(!this.outScanForm.actionDestroy()){
            try{
                outScanForm.openComports();
            }catch(Exception e){
                ExceptionHandler.handle(e);
            }
            return false;
        }else{
            return true;
        }
  }
  
  protected void refreshBatchStatus(){
      // Status 8 skips both the server lookup and the button update; for any other status
      // enableCompleteButton runs even when the lookup failed.
      if(cleanroomBatchViewDetailsDialog.cleanRoomBatch.getBatchStatus()!= 8){
        try {
            int status = ProxyAppServer.getInstance().getOrsMgr().getCleanroomBatchStatus(cleanroomBatchViewDetailsDialog.cleanRoomBatch.getID());
            cleanroomBatchViewDetailsDialog.cleanRoomBatch.setBatchStatus(status);
            cleanroomBatchViewDetailsDialog.setBatchStatusUpdated(true);                    

        }
        catch (ServerArchipelException e) {
            ExceptionHandler.handle(e);
        }
        cleanroomBatchViewDetailsDialog.enableCompleteButton();
      }
  }
  
  public boolean actionCloseThis(){
        // Disposes only after the form agrees to be destroyed.
        if(!outScanForm.actionDestroy()){
            return false;
        }else{
            dispose();
            return true;
        }
  }
  
    public void restartReading(){
        outScanForm.restartReading();
    }

    public void actionDestroy(){
        // Does nothing when the form was never created.
        if(outScanForm!=null){
            outScanForm.actionDestroy();
        }
    }
    
    public void setDeliveryLoadIDForOutscan(long deliveryLoadID){

        outScanForm.setDeliveryLoadID(deliveryLoadID);
    }
  
}
