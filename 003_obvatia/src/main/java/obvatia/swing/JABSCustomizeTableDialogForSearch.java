/*
 * Modal dialog owned by a search dialog, whose content, edit cancelling and activation handling
 * are delegated to a JABSGridSettingsCommon. The dialog adds only a title label, the common tabbed
 * panel and the common south panel. Closing the window cancels editing and disposes.
 */
package obvatia.swing;

import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.UIManager;

/**
 * Modal grid settings dialog opened from a search dialog.
 */
public class JABSCustomizeTableDialogForSearch extends JDialog {
  transient ABSResourceBundle res = ABSResourceBundle.getBundle("ShowColumns_Res");
  private transient ABSResourceBundle resSelCriteria = ABSResourceBundle.getBundle("SelectionCriteria_Res");
  private transient JABSGridSettingsCommon common;
  private JABSSearchDialog searchDialog;

  public JABSCustomizeTableDialogForSearch(JABSSearchDialog searchDialog, String title, String className, boolean isSelectionCriteriaActive) {
    // Modal, so the search dialog is blocked while this is open.
    super(searchDialog,true);
    java.awt.Toolkit.getDefaultToolkit().createImage(
                    getClass().getResource("/obvatia/icons/abslogo.png")
                );


    // Created before jbInit, which takes its tabbed and south panels.
    common = new JABSGridSettingsCommon(searchDialog,className,this,searchDialog.getCurrentGridView());

    this.searchDialog = searchDialog;
    setTitle(res.getString("Title") + title);
    try {
      jbInit();
    } catch(Exception e) {
      e.printStackTrace();
    }

    // Centers after jbInit has set the size to 525x460. On a 1280x800 screen the location is (377,
    // 170).
    centerDialog();
    // Overrides the setResizable(false) done in jbInit, so the dialog ends up resizable.
    setResizable(true);
  }

  private void jbInit() throws Exception {
    addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          this_windowClosing(e);
        }
        public void windowActivated(WindowEvent e) {
          this_windowActivated(e);
        }
      });
      JABSFaddingLabel lblDlgTitle = new JABSFaddingLabel();
      lblDlgTitle.setText(resSelCriteria.getString("lblDlgTitle_Text2") + " - "+(searchDialog!=null?searchDialog.getTitle():""));
      lblDlgTitle.setFont(UIManager.getFont("ABSTitleLabel.font"));
      getContentPane().add(lblDlgTitle, BorderLayout.NORTH);

      getContentPane().add(common.getTabbedPanel(),BorderLayout.CENTER);
      getContentPane().add(common.getSouthPanel(),BorderLayout.SOUTH);
      pack();
      setResizable(false);
    // A fixed size set after pack replaces the packed size.
    setSize(new Dimension(525, 460));
  }

  public void cancelEditing() {
    common.cancelEditing();
  }

  protected void disposeDlg() {
    dispose();
  }

  void this_windowClosing(WindowEvent e) {
    cancelEditing();
    disposeDlg();
  }

  void this_windowActivated(WindowEvent e) {
    common.this_windowActivated(e);
  }

  /**
   * Clamps the size to the screen before centering, so the location never goes negative.
   */
  protected void centerDialog() {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = this.getSize();
    if(frameSize.height > screenSize.height) {
      frameSize.height = screenSize.height;
    }
    if(frameSize.width > screenSize.width) {
      frameSize.width = screenSize.width;
    }
    setLocation( (screenSize.width - frameSize.width) / 2,
                (screenSize.height - frameSize.height) / 2);
  }
}
