/*
 * Dialog for editing batch content rows of a table model, titled from the CleanroomBatch bundle,
 * sized 400 by 500 and backed by a JCleanroomBatchModifyContent form. The constructor makes the
 * dialog visible itself, so creating an instance shows it.
 */
package obvatia.forms.ors;

import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.awt.Dimension;

public class CleanroomBatchModifyContentDialog extends JDataEntryDialog {

  private ABSResourceBundle res = ABSResourceBundle.getBundle("CleanroomBatch_Res");

    
  public CleanroomBatchModifyContentDialog(int accessLevel, IABSTableModel myModel,
                                           boolean dbAccessEnabled) 
                                           throws Exception{
    super(accessLevel, myModel, dbAccessEnabled);
    setTitleForm(res.getString("titleBatchContent"));
    setPreferredSize(new Dimension(400,500)); 
    setVisible(true);
  }
  
  @Override
  protected JABSPresentationObjectGeneric createPresentationObject() 
  {
      return new JCleanroomBatchModifyContent();
  }

}
