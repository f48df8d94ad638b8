/*
 * A modal dialog that collects a start date and a remark before unique-item flags are attached to
 * a wearer. Save stays disabled until either field reports a property change. Save marks the
 * wearer, and each of its employments found in the changed list, copies the date and remark onto
 * the wearer, sets attachedFlagOK to true and hides. Cancel sets it to false and hides. Because
 * the dialog is modal, a caller that shows it waits until one of the buttons hides it, then reads
 * isAttachedFlagOK to learn the outcome.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.JABSTextArea;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FlagChangeWearerDataForm extends JDialog implements PropertyChangeListener {

  ABSResourceBundle res;

  JABSFaddingLabel titleLabel;
  JABSSaveAndExitButton btnSave;
  JABSCancelButton btnCancel;

  JABSScrollableToolBar toolBar;

  JLabel lblStartDate;
  JABSDateField dfStartDate;
  JLabel lblRemark;
  JABSTextArea txtRemark;



  Wearer wearer;
  ArrayList changedEmployments;
  /**
   * Starts false, so closing the window without Save or Cancel also reads as not attached.
   */
  private boolean attachedFlagOK;

  public FlagChangeWearerDataForm(Wearer wearer,
                                  ArrayList changedEmployments) {
    // No owner frame, and modal set to true.
    super( (Frame) null, true);
    // Components must exist before the save button can be disabled below; the wearer and list are
    // only read later, when Save is pressed.
    jbInit();
    this.wearer = wearer;
    this.changedEmployments = changedEmployments;

    setIconImage(ABSIconProvider.getInstance().getImage("/obvatia/icons/abslogo.png"));
    // Disabled until propertyChange reports an edit to the date or remark field.
    btnSave.setEnabled(false);

    // pack runs first so that centerDialog measures the packed size rather than zero.
    pack();
    centerDialog();
  }

  private void createToolbar() {
    ArrayList listToolBar = new ArrayList();

    btnSave = new JABSSaveAndExitButton(true);
    // Kept out of tab traversal, so Tab moves only between the input fields.
    btnSave.setTABTraverseable(false);
    btnSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionSave();
      }
    });

    btnCancel = new JABSCancelButton(true);
    btnCancel.setTABTraverseable(false);
    btnCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionCancel();
      }
    });

    listToolBar.add(btnSave);
    listToolBar.add(btnCancel);

    toolBar = new JABSScrollableToolBar(listToolBar);
  }

  protected void actionCancel() {
    setAttachedFlagOK(false);
    setVisible(false);
  }

  private void actionSave() {

    // Mark all employments which are changed
    if (changedEmployments != null && changedEmployments.size() > 0) {

      // Walks the wearer's own employments and flags those the changed list contains (matched with
      // equals), so entries in the list that the wearer lacks are ignored.
      Iterator it = wearer.getWearerEmployments().iterator();
      while (it.hasNext()) {
        WearerEmployment we = (WearerEmployment) it.next();
        if (changedEmployments.contains(we)) {
          we.setAttachUniqueItemFlags(true);
        }
      }

    }
    // Attach into wearer
    wearer.setAttachUniqueItemFlags(true);
    wearer.setAttachFlagStartDate(dfStartDate.getSQLDate());
    wearer.setAttachFlagRemark(txtRemark.getText());
    // The outcome is set before hiding so that it is in place when the blocked caller resumes.
    setAttachedFlagOK(true);
    setVisible(false);

  }

  private void jbInit() {

    res = ABSResourceBundle.getBundle("Wearer_Res");

    titleLabel = new JABSFaddingLabel();
    titleLabel.setText(res.getString("titleFlagDetails"));
    setTitle(res.getString("titleFlagDetails"));

    // Must run before the layout below, which adds toolBar to the centre panel.
    createToolbar();

    lblStartDate = new JLabel();
    lblStartDate.setText(res.getString("lblStartDate"));
    dfStartDate = new JABSDateField();
    dfStartDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    dfStartDate.addPropertyChangeListener(this);

    lblRemark = new JLabel();
    lblRemark.setText(res.getString("lblRemark"));
    txtRemark = new JABSTextArea();
    txtRemark.setPreferredSize(new Dimension(300, 100));
    txtRemark.setNoOfChars(60);
    lblRemark.setLabelFor(txtRemark);
    txtRemark.addPropertyChangeListener(this);

    JPanel contentPane = (JPanel) this.getContentPane();
    contentPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
    contentPane.setLayout(new BorderLayout());

    contentPane.add(titleLabel, BorderLayout.NORTH);

    JPanel centerPanel = new JPanel(new BorderLayout());
    centerPanel.add(toolBar, BorderLayout.NORTH);

    ABSGridBagPanel panel = new ABSGridBagPanel();
    // The date sits in row 1 and the remark in row 3, each label in column 1 and its field in
    // column 2.
    panel.addComponent(lblStartDate, 1, 1);
    panel.addComponent(dfStartDate, 1, 2);
    panel.addComponent(lblRemark, 3, 1);
    panel.addComponent(txtRemark, 3, 2);

    centerPanel.add(panel, BorderLayout.CENTER);

    contentPane.add(centerPanel, BorderLayout.CENTER);

  }

  public void propertyChange(PropertyChangeEvent evt) {

    // Any property event from either field counts, whatever the property name; once enabled, Save
    // is never disabled again.
    if (evt.getSource() == dfStartDate ||
        evt.getSource() == txtRemark) {
      btnSave.setEnabled(true);
    }

  }

  public void centerDialog() {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = this.getSize();
    // Clamping to the screen keeps the computed offsets from going negative.
    if (frameSize.height > screenSize.height) {
      frameSize.height = screenSize.height;
    }
    if (frameSize.width > screenSize.width) {
      frameSize.width = screenSize.width;
    }
    // For example, a 400x300 dialog on a 1920x1080 screen is placed at (760, 390).
    this.setLocation( (screenSize.width - frameSize.width) / 2,
                     (screenSize.height - frameSize.height) / 2);
  }

  public void setAttachedFlagOK(boolean attachedFlagOK) {
    this.attachedFlagOK = attachedFlagOK;
  }

  public boolean isAttachedFlagOK() {
    return attachedFlagOK;
  }
}
