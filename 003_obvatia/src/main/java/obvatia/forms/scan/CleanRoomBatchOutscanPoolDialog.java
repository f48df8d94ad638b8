package obvatia.forms.scan;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.ors.CleanroomBatchViewDetailsDialog;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.List;

/**
 * The dialog with the pool outscan of a cleanroom batch (CleanRoomBatchOutscanPoolPanel), opened
 * from the batch details. The distribution point is preselected when one is given.
 */
public class CleanRoomBatchOutscanPoolDialog extends ABSSimpleDialog
{
  protected CleanRoomBatchOutscanPoolPanel cleanRoomBatchOutscanPoolPanel;
  private CleanroomBatchViewDetailsDialog parentCleanroomBatchDlg;

  public CleanRoomBatchOutscanPoolDialog(Frame frame, CleanroomBatch batch, DistributionPoint distributionPoint,
      List<DistributionPoint> distribPointList)
  {
    super(frame);
    // A failed init is reported; the dialog still shows whatever was built.
    try {
      jbInit();
      cleanRoomBatchOutscanPoolPanel.setCleanroomBatch(batch);
      // The list must be set before a point is chosen, since the customer filters read it.
      cleanRoomBatchOutscanPoolPanel.setDistribPointList(distribPointList);
      if (distributionPoint != null) {
        cleanRoomBatchOutscanPoolPanel.setDistributionPoint(distributionPoint);
      }
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    pack();
    centerDialog();
    setVisible(true);
  }

  @Override
  public void jbInit() throws Exception
  {
    super.jbInit();
    cleanRoomBatchOutscanPoolPanel = new CleanRoomBatchOutscanPoolPanel((Frame) getParent(), 2);
    cleanRoomBatchOutscanPoolPanel.setParentDlg(this);
    cleanRoomBatchOutscanPoolPanel.setPreferredSize(new Dimension(770, 600));
    setTitleDialog(cleanRoomBatchOutscanPoolPanel.getTitle());
    getContentPane().add(cleanRoomBatchOutscanPoolPanel, BorderLayout.CENTER);
  }

  public void setParentCleanroomBatchDlg(CleanroomBatchViewDetailsDialog parentCleanroomBatchDlg)
  {
    this.parentCleanroomBatchDlg = parentCleanroomBatchDlg;
  }

  public CleanroomBatchViewDetailsDialog getParentCleanroomBatchDlg()
  {
    return parentCleanroomBatchDlg;
  }

  /**
   * Ports are closed before destroy; if the panel refuses to close, they are opened again and the
   * dialog stays open.
   */
  @Override
  public boolean actionsBeforeClosing()
  {
    cleanRoomBatchOutscanPoolPanel.closeComports();
    if (!cleanRoomBatchOutscanPoolPanel.actionDestroy()) {
      try {
        cleanRoomBatchOutscanPoolPanel.openComports();
      } catch (Exception e) {
        ExceptionHandler.handle(e);
      }
      return false;
    }
    return true;
  }

  @Override
  public void actionDestroy()
  {
    if (cleanRoomBatchOutscanPoolPanel != null) {
      cleanRoomBatchOutscanPoolPanel.actionDestroy();
    }
  }
}
