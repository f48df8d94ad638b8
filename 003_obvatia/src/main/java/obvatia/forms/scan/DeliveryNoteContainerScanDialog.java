/*
 * Shows a dialog around a JDeliveryNoteContainerScan panel that steps through a list of packing
 * notes one at a time. The constructor builds the components in jbInit, routes window closing to
 * actionClose, then packs, centres and shows the dialog. setPackingNotes is called after
 * construction to hand the list to the panel and select the starting note. The next-note button
 * moves the panel on and disables itself once the panel reports the last note or cannot move. A
 * subclass can override getCallingDialog to switch the title to the garment variant.
 */
package obvatia.forms.scan;

import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class DeliveryNoteContainerScanDialog
    extends JDialog {

  ABSResourceBundle res = ABSResourceBundle.getBundle(
      "BatchDeliveryNote_Res");
  JDeliveryNoteContainerScan mainPanel;
  JABSPresentationObject parentDataEntryForm;

  JABSFaddingLabel titleFaddingLabel;
  JPanel southPanel;
  JABSOKButton btnOk;
  JABSButton btnNextNote;

  ArrayList packingNotes;

  Frame frame;

  /**
   * Exceptions from jbInit are only printed, so the dialog is still packed and shown even when
   * building the components fails part way.
   */
  public DeliveryNoteContainerScanDialog(Frame frame) {
    super(frame);
    this.frame = frame;
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Closing from the window frame goes through actionClose, the same path as the complete
    // button, so both dispose the dialog.
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        super.windowClosing(e);
        actionClose();
      }
    });
    // pack must run before centerDialog, because centering reads the packed size of the dialog.
    pack();
    centerDialog();
    setVisible(true);
  }

  private void jbInit() throws Exception {
    titleFaddingLabel = new JABSFaddingLabel();
    titleFaddingLabel.setText(res.getString(
            "titleFaddingLabel_Text"));
    setTitle(res.getString("Batch_Delivery_Note"));

    btnOk = new JABSOKButton(false);
    btnOk.setText(res.getString("btnComplete_Text"));
    btnOk.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionClose();
      }
    });
    btnOk.setPreferredSize(new Dimension(130, 35));

    btnNextNote = new JABSButton();
    btnNextNote.setText(res.getString("btnNextNote_Text"));
    btnNextNote.setIcon(
        ABSIconProvider.getInstance().
        getImageIcon("/obvatia/icons/NextOne.gif"));
    btnNextNote.setToolTipText(res.getString("btnNextNote_ToolTipText"));
    btnNextNote.setTABTraverseable(false);
    btnNextNote.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).put(
        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "close");
    btnNextNote.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // When the panel cannot move to another note the button is disabled; otherwise it stays
        // enabled unless the note now shown is the last one.
        if (!mainPanel.setCurrentPN()) {
          btnNextNote.setEnabled(false);
        } else {
          btnNextNote.setEnabled(!mainPanel.isLastNote());
        }
      }
    });
    btnNextNote.setPreferredSize(new Dimension(130, 35));

    // The calling-dialog value is read once into a final local so the anonymous panel returns the
    // same value that this dialog's override supplies.
    final String callingDialog = getCallingDialog();
    mainPanel = new JDeliveryNoteContainerScan() {
      protected String getCallingDialog(){
        return callingDialog;
      }
    };

    // The null check keeps the default batch title when no calling dialog is given.
    if (mainPanel.getCallingDialog() != null &&
        mainPanel.getCallingDialog().equals("GarmentDeliveryNote")) {
    setTitle(res.getString("Garment_Delivery_Note"));
    }

    southPanel = new JPanel();
    southPanel.add(btnOk);
    southPanel.add(btnNextNote);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(titleFaddingLabel, BorderLayout.NORTH);
    getContentPane().add(mainPanel, BorderLayout.CENTER);
    getContentPane().add(southPanel, BorderLayout.SOUTH);
    if (parentDataEntryForm != null) {
      mainPanel.setAccessLevel(parentDataEntryForm.getAccessLevel());
      if (parentDataEntryForm.getAccessLevel() == 1) {
        btnOk.setEnabled(false);
      }
    }
    mainPanel.setSomethingChanged(false);
  }

  /**
   * The same list reference is kept here and passed to the panel; setCurrentPN then selects the
   * starting note. The next button is enabled only for two or more notes, so a list of one leaves
   * it disabled. The list must be non-null, since its size is read at the end.
   */
  public void setPackingNotes(ArrayList packingNotes) {
    this.packingNotes = packingNotes;
    mainPanel.setPackingNotes(packingNotes);
    mainPanel.setCurrentPN();
    btnNextNote.setEnabled(packingNotes.size() > 1);
  }

  public ArrayList getPackingNotes() {
    return packingNotes;
  }

  /**
   * Always disposes the dialog and reports true.
   */
  public boolean actionClose() {
    dispose();
    return true;
  }

  /**
   * Returning null keeps the batch delivery note title; subclasses return "GarmentDeliveryNote" to
   * get the garment title.
   */
  protected String getCallingDialog(){
    return null;
  }

  /**
   * Only the computed location is clamped, not the real size: setSize is never called. For a
   * 1920x1080 screen and a 600x400 dialog the location is (660, 340). A dialog taller than the
   * screen has its height clamped to the screen height, so y becomes 0.
   */
  protected void centerDialog() {
    Dimension screenSize = Toolkit.getDefaultToolkit().
        getScreenSize();
    Dimension frameSize = this.getSize();

    if (frameSize.height > screenSize.height) {
      frameSize.height = screenSize.height;
    }

    if (frameSize.width > screenSize.width) {
      frameSize.width = screenSize.width;
    }

    setLocation((screenSize.width - frameSize.width) / 2,
                (screenSize.height - frameSize.height) / 2);
  }

}
