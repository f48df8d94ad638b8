/*
 * Hosts the print-queue tabs built by `JLabelQueues` in a data-entry panel that switches to modify
 * mode as soon as it is built. The key-field and enter-key hooks are empty, and `getTableToExport`
 * picks the queue table that matches the tab currently selected.
 */
package obvatia.forms.applicationaccess;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class LabelQueueForm
    extends JDataEntryPanel {
  JLabelQueues jLabelQueues;

  /**
   * Resource Handler
   */
  ABSResourceBundle res = ABSResourceBundle.getBundle("LabelQueue_Res");

  /**
   * Main constructor, with full access
   * @param f Frame
   */
  public LabelQueueForm(Frame f) {
    // The frame-only constructor passes access level 0 to the full constructor.
    this(0, f);
  }

  public LabelQueueForm(int accessType,Frame f) {
    super(accessType, f, "", false);
    this.setTitle(res.getString("titlePrintQueues")); // "Print queues"
    // Entering modify mode here opens the form straight into editing rather than key entry.
    this.actionModify();
  }

  @Override
protected JABSPresentationObject createPresentationObject() {
    jLabelQueues = new JLabelQueues ();
    jLabelQueues.setParentPresentationObject(this);
    return jLabelQueues;
  }

  @Override
protected void actionEnterPressed() {

  }

  @Override
public void firstKeyFieldGetFocus() {}

  @Override
public void enableKeyFields() {

  }

  @Override
public void firstModifiableFieldGetFocus() {}

  @Override
public JABSTablePanel getTableToExport(){
    // Tab 0 exports the garment queue and tab 1 the residential-item queue; any other tab returns
    // null.
    if ( jLabelQueues.mainPanel.getSelectedIndex() == 0 ){

      return jLabelQueues.garmentsLabelQueueTable;
    }
    else if ( jLabelQueues.mainPanel.getSelectedIndex() == 1 ){
      return jLabelQueues.residentialItemsLabelQueueTable;
    }
    return null;
  }

}
