/*
 * Drives a container registration screen from scans. A JContainerReg panel's primary ID field
 * hands each scan to actionScanPerformed. In mode 1 a scan only checks that the ID is new;
 * otherwise the container is loaded through the delivery manager and shown. Each result colors the
 * top panel OK or error and starts a Swing Timer, whose tick restores the saved color and makes
 * the ID field editable again. One message dialog at a time is kept in a field, disposed before a
 * new one opens and when the form is destroyed.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.ScanEvent;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class ContainerForm extends JDataEntryPanel implements ActionListener {
  ABSResourceBundle res = ABSResourceBundle.getBundle("Container_Res");
  private JContainerReg jContainerReg;
  private int scanMessageTime; //the time before the standard field color is set again.
  private Timer timer;
  private Color savColor;
  private AcceptMessageDialog dialog;

  public ContainerForm(Frame f) {
    this(0, f);
  }

  public ContainerForm(int accessType, Frame f) {
    super(accessType, f, "", 2);
    setTitle(res.getString("titleContainer"));
    try {
        // jContainerReg is read here, so createPresentationObject must already have set it; a
        // failure adding the COM devices panel shows a dialog but construction goes on.
        titleLabel.add(jContainerReg.txtPrimaryID.getCOMDevicesPanel(), BorderLayout.EAST);
    }
    catch(Exception ex){
        ExceptionHandler.handleWithDialog(ex,res.getString("msgCannot_open_comports_1"));
    }
    try {
      scanMessageTime = ProxyAppServer.getInstance().getIntegerSettingValue("SCANMESSAGETIME");
    }
    catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex,res.getString("msgError"));
      // Falls back to 800 ms when the setting cannot be read.
      scanMessageTime = 800;
    }
    // Opaque is needed for the background color to show; the original color is saved for the timer
    // to restore.
    jContainerReg.topPanel.setOpaque(true);
    savColor = jContainerReg.topPanel.getBackground();
    // A Swing Timer repeats by default, so actionPerformed stops it on its first tick.
    timer = new Timer(scanMessageTime, this);
  }

  public void openComports() throws Exception
  {
    try {
        jContainerReg.openComports();
    }
    catch(Exception ex){
        ExceptionHandler.handleWithDialog(ex,res.getString("msgCannot_open_comports_1"));
    }
  }

  public void closeComports() {
      if(jContainerReg!=null)
          jContainerReg.closeComports();
  }

  /**
   * Modify stays hidden and Save and Cancel visible; Save starts disabled until actionAdd enables
   * it, and Cancel is enabled only in modes 1 and 2.
   */
  public void setMode(int dialogMode) {
      super.setMode(dialogMode);
      btnModify.setVisible(false);
      btnSave.setVisible(true);
      btnCancel.setVisible(true);
      btnSave.setEnabled(false);
      btnCancel.setEnabled(dialogMode == 2 || dialogMode == 1);
  }

 public void firstModifiableFieldGetFocus()
 {
 }


 public PersistentObject getParentObject(){
    return null;
  }

  public void firstKeyFieldGetFocus() {
      jContainerReg.txtPrimaryID.requestFocusInWindow();
  }

  public boolean actionOpen(int NONE, JABSTable table, PersistentObject parentObject){
    return false;
  }

  public void actionEnterPressed(){
  }

    public void actionScanPerformed(ScanEvent event) {
        jContainerReg.txtPrimaryID.resetBarcodesScanned();
        if(event.isScanOk())
        {
            // In mode 1 the text in the ID field is only checked for duplicates and nothing is
            // loaded; focus returns to the ID on a duplicate, else moves to the container type.
            if(getMode() == 1) {
                String idCodeAdd = jContainerReg.txtPrimaryID.getText();

                if(jContainerReg.doesIDCodeAlreadyExists( idCodeAdd)) {
                    if (dialog!= null) dialog.dispose();
                    dialog = new AcceptMessageDialog(
                        getParentFrame(),
                        res.getString("msgError"),
                        res.getString("container")+" "+idCodeAdd+" "+res.getString("msgIDAlreadyExists"));
                    dialog.setVisible(true);
                    jContainerReg.txtPrimaryID.requestFocusInWindow();
                }
                else {
                    jContainerReg.cmbContainerType.requestFocus();
                }
                return;
            }
            // The ID field stays read-only until the timer restores it, so it cannot be edited
            // while the scan result is shown.
            jContainerReg.txtPrimaryID.setEditable(false);
            String idCode = event.getIDCode();
                PersistentObject po = null;
                try {
                po = ProxyAppServer.getInstance().getDeliveryMgr().getContainer(idCode);
                // The loaded object, possibly null, goes to the panel before the null check;
                // setSomethingChanged(false) keeps this load from counting as an edit.
                jContainerReg.actionsAfterGettingIDCode(po);
                jContainerReg.setCurrentObject(po);
                actionAfterLoad();
                jContainerReg.setSomethingChanged(false);
                jContainerReg.txtPrimaryID.selectAll();

                if(po == null)
                {
                    timer.start();
                    jContainerReg.topPanel.setBackground(ABSScanSettings.COLOR_ERROR);
                    jContainerReg.cmbContainerType.grabFocus();
                    if (dialog!= null) dialog.dispose();

                    dialog = new AcceptMessageDialog(
                        getParentFrame(),
                        res.getString("msgError"),
                        res.getString("container")+" "+idCode+" "+res.getString("msgnot_found"));
                    dialog.setVisible(true);
                    clearAllFields();
                    jContainerReg.txtPrimaryID.requestFocusInWindow();
                    disableModifyingButtons();
                    jContainerReg.setSomethingChanged(false);

                }
                else
                {
                    timer.start();
                    jContainerReg.topPanel.setBackground(ABSScanSettings.COLOR_OK);
                }
            }

            catch(Exception e) {
                // Any failure while loading or showing is handled like a not-found scan: error
                // color, a message naming the ID, cleared fields and Save disabled.
                e.printStackTrace();
                timer.start();
                jContainerReg.topPanel.setBackground(ABSScanSettings.COLOR_ERROR);

                ExceptionHandler.handleWithDialog(e, res.getString("container")+" "+idCode+" "+res.getString("msgnot_found"));
                clearAllFields();
                disableModifyingButtons();
                btnSave.setEnabled(false);
            }
        }
        else
        {
            // A failed scan shows the scanner's own error message and drops the current object.
            timer.start();
            jContainerReg.topPanel.setBackground(ABSScanSettings.COLOR_ERROR);
            jContainerReg.txtPrimaryID.requestFocusInWindow();

            if (dialog!=null){
                dialog.dispose();
                dialog=null;
            }
            dialog = new AcceptMessageDialog(
                getParentFrame(),
                res.getString("msgError"),
                event.getErrorMessage());
            dialog.setVisible(true);
            jContainerReg.txtPrimaryID.requestFocusInWindow();
            jContainerReg.setCurrentObject(null);
            clearAllFields();
            disableModifyingButtons();
            btnSave.setEnabled(false);
        }
    }

  public void enableKeyFields(){
  }

  /**
   * Creates the container registration panel and routes its scan events to this form.
   * @return JABSPresentationObject
   */
  protected JABSPresentationObject createPresentationObject() {
    jContainerReg=new JContainerReg();
    jContainerReg.txtPrimaryID.setEditable(true);
    jContainerReg.setParentPresentationObject(this);
    jContainerReg.txtPrimaryID.setScanConsumer((ScanEvent e)->{actionScanPerformed(e);});
    return jContainerReg;
  }

  protected PersistentObject getPersistentObject() {
    return null;
  }

  public boolean actionDestroy() {
    if (!super.actionDestroy())
        return false;
    if (dialog != null)
        dialog.dispose();
    return true;
 }

  public void actionPerformed(ActionEvent e) {
    // A tick ends the scan feedback. Example: with the 800 ms fallback, the OK or error color
    // shows for about 800 ms after a scan before savColor returns.
    if (e.getSource() == timer) {
        if (timer.isRunning()) timer.stop();
        jContainerReg.txtPrimaryID.setEditable(true);
        jContainerReg.topPanel.setBackground(savColor);
    }
   }
    public boolean actionSave() {
        // Save is refused while child dialogs cannot close; after a successful save the panel
        // switches to mode 3 and Save stays disabled until the next add.
        if (!absPresentationObject.canCloseChildDialogs()) return false;
        if (saveCurrentRecord()) {
            absPresentationObject.setMode(3);
            btnSave.setEnabled(false);
            return true;
        }
        else return false;
    }

    public void actionCancel() {
        super.actionCancel();
        btnSave.setEnabled(false);
    }

    public boolean actionAdd() {
        boolean ret = super.actionAdd();
        btnSave.setEnabled(true);
        return ret;
    }

}
