package obvatia.forms.scan;

import obvatia.bl.ors.CleanroomBatch;
import obvatia.forms.ABSSimpleDialog;
import obvatia.util.ExceptionHandler;

/** 
 * Dialog is used to execute a treatment type on a cleanroom batch.
 */
public class ExecuteTreatmentDialog extends ABSSimpleDialog {
  /** treatment scan panel */
  private TreatmentScanForm treatmentScanPanel;
  /**
   * @see obvatia.forms.ABSSimpleDialog#ABSSimpleDialog()
   */
  public ExecuteTreatmentDialog() {
    this(null);
  }
  /**
   * Constructor.
   * 
   * @param cleanroomBatch cleanroom batch
   */
  public ExecuteTreatmentDialog(CleanroomBatch cleanroomBatch) {
    super();
    initialize();
    setSize(800, 600);
    setLocationRelativeTo(null);
    setVisible(true);
  }
  /**
   * initializes the panel.
   */
  private void initialize() {
    try {
      // If creation fails the panel stays null and dispose() skips actionDestroy().
      treatmentScanPanel = new TreatmentScanForm(null);
      this.add(treatmentScanPanel);
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
    }
  }
  /**
   * @see obvatia.forms.ABSSimpleDialog#dispose()
   */
  @Override
  public void dispose() {
    if (treatmentScanPanel != null) {
      // The panel is released before the dialog itself is disposed.
      treatmentScanPanel.actionDestroy();
    }
    super.dispose();
  }
}
