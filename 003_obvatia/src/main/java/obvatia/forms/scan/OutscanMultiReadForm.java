/*
 * Data entry panel for multi-read outscan, whose content comes from a JOutscanMultiRead, with that
 * object's COM devices panel on the east side of the title label. Closing and destroying go
 * through the presentation first, then through the panel's own handling.
 */
package obvatia.forms.scan;

import obvatia.forms.MainFrame;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Frame;

public class OutscanMultiReadForm extends JDataEntryPanel {

  private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");

  private JOutscanMultiRead presentation;

  public OutscanMultiReadForm() throws Exception {
    this(MainFrame.getInstance());
  }

  public OutscanMultiReadForm(Frame frame) throws Exception {
    super(0, frame, "", 0, false);
    setTitle(res.getString("Outscan_Multi_Read"));
    // presentation must already be set by createPresentationObject at this point, or this line
    // fails.
    titleLabel.add(presentation.getCOMDevicesPanel(), BorderLayout.EAST);
  }
  
  protected JABSPresentationObject createPresentationObject() {
    presentation = new JOutscanMultiRead(this);
    return presentation;
  }

  public void enableKeyFields() {
  }
  public void firstKeyFieldGetFocus() {
  }
  public void firstModifiableFieldGetFocus() {
  }
  protected void actionEnterPressed() {
  }
  
  public boolean actionClose() {
    presentation.actionBeforeClosing(); 
    return super.actionClose();
  }
  public boolean actionDestroy() {
    // Count information is saved before the presentation is destroyed.
    presentation.saveCountInfo();
    presentation.actionDestroy();
    return super.actionDestroy();
  }
  
}
