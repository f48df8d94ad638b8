/*
 * Data entry panel for the multi-read outscan delivery note, whose content comes from a
 * JOutscanMultiReadDeliveryNote made in createPresentationObject. The frame constructor sets the
 * title and adds an empty, transparent panel on the east side of the title label; the no-argument
 * constructor does neither. The key-field, focus and Enter hooks do nothing.
 */
package obvatia.forms.scan;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JPanel;

public class OutscanMultiReadDeliveryNoteForm extends JDataEntryPanel {

  private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");

  private JOutscanMultiReadDeliveryNote presentation;

  public OutscanMultiReadDeliveryNoteForm() {
  }

  public OutscanMultiReadDeliveryNoteForm(Frame frame) throws Exception {
    super(0, frame, "", 0, false);
    setTitle(res.getString("Outscan_Multi_Read"));
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 0));
    panel.setOpaque(false);
    panel.setBorder(null);
    titleLabel.add(panel, BorderLayout.EAST);
  }

  protected JABSPresentationObject createPresentationObject() {
    presentation = new JOutscanMultiReadDeliveryNote(this);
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

}
