/*
 * Edits a customer's cover page information in a dialog holding a JCustomerCoverPageAddress panel
 * below a title and a toolbar with save and cancel buttons. The constructor builds everything in
 * jbInit, then packs the dialog, centers it over the main frame and shows it. In parent modes 1
 * and 4, the object comes from and goes back to the parent JCustomer. In other modes it is loaded
 * by customer ID and saved through the panel's create or store. Closing by the cancel button,
 * Escape or the window frame runs actionClose, which asks about unsaved changes and may route to
 * actionOk.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.CustomerCoverPageInfo;
import obvatia.forms.MainFrame;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class CustomerCoverPageDialog extends JDialog {

    /**
     * Supplies the dialog title and the texts for the failure and unsaved-change messages.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");

    JCustomerCoverPageAddress mainPanel;
    JABSPresentationObject parentDataEntryForm;

    JABSFaddingLabel titleFaddingLabel;
    JPanel southPanel;
    JABSSaveAndExitButton btnOk;
    JABSCancelButton btnCancel;


    /**
     * Create customer cover page dialog
     *
     * @param frame Frame
     * @param parentDataEntryForm JABSPresentationObject
     */
    public CustomerCoverPageDialog(Frame frame,
            JABSPresentationObject parentDataEntryForm) {
        super(frame);
        this.parentDataEntryForm = parentDataEntryForm;
        try {
            // A failure in jbInit is printed, but the dialog is still packed, centered and shown.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        pack();
        centerDialog();

        setVisible(true);

    }

    /* action for ok button
     * @return boolean
     */
    public boolean actionOk() {
        // Returns true only when validation passes and the data was handed on or saved. A failed
        // validation returns false with no message from here, and an exception shows a dialog and
        // returns false.
        try {
            if (!mainPanel.validateObject()) {
                return false;
            }
            // Modes 1 and 4 only pass the edited object to the parent form, with no create or
            // store call.
            if (parentDataEntryForm.getMode() == 1 ||
                    parentDataEntryForm.getMode() == 4) {
                ((JCustomer)parentDataEntryForm).setCustomerCoverPageInfo((CustomerCoverPageInfo)mainPanel.getCurrentObject());
            } else {
                // 'I' marks a record not yet inserted into the database
                if (((CustomerCoverPageInfo) mainPanel.getCurrentObject()).getDBFlag() == 'I') {
                    mainPanel.create();
                } else {
                    mainPanel.store();
                }
            }
            // The changed flag is cleared before dispose, so later checks see no pending edits.
            mainPanel.setSomethingChanged(false);
            dispose();

            return true;
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e,
                                    res.getString("msgFailedCoverPageInfo"));
        }
        return false;
    }

    private void jbInit() throws Exception {
        titleFaddingLabel = new JABSFaddingLabel();
        titleFaddingLabel.setFont(UIManager.getFont("ABSTitleLabel.font"));

        setTitle(res.getString("titleCustomerCoverPageInfo"));
        titleFaddingLabel.setText(res.getString("titleCustomerCoverPageInfo"));

        btnOk = new JABSSaveAndExitButton(true);
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionOk();
            }
        });
        AbstractAction saveAction = new AbstractAction("save") {
            public void actionPerformed(ActionEvent e) {
                actionOk();
            }
        };

        btnOk.setTABTraverseable(false);
        // F10 is bound in the window-wide input map with onKeyRelease set to true. Releasing F10
        // anywhere in the dialog therefore runs the same actionOk as clicking the button.
        btnOk.getInputMap(JComponent.
                          WHEN_IN_FOCUSED_WINDOW).
                put(KeyStroke.getKeyStroke(KeyEvent.
                                           VK_F10,
                                           0, true),
                    "save");
        // The action is registered under its Name value, which is the "save" key used in the input
        // map above.
        btnOk.getActionMap().put(saveAction.getValue("Name"), saveAction);
        /*---------------------------------------------------------------------*/


        btnCancel = new JABSCancelButton(true);
        AbstractAction cancelAction = new AbstractAction("cancel") {
            public void actionPerformed(ActionEvent e) {
                actionClose();
            }
        };

        btnCancel.setTABTraverseable(false);
        // Releasing Escape anywhere in the dialog reaches actionClose through the "cancel" key in
        // the same way.
        btnCancel.getInputMap(JComponent.
                          WHEN_IN_FOCUSED_WINDOW).
                put(KeyStroke.getKeyStroke(KeyEvent.
                                           VK_ESCAPE,
                                           0, true),
                    "cancel");
        btnCancel.getActionMap().put(cancelAction.getValue("Name"), cancelAction);
        /*---------------------------------------------------------------------*/
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionClose();
            }
        });


        // The parent must be a JCustomer, since its initialCustomer field is read here and again
        // when loading.
        mainPanel = new JCustomerCoverPageAddress(((JCustomer) parentDataEntryForm).initialCustomer);
        mainPanel.setAccessLevel(parentDataEntryForm.getAccessLevel());
        ArrayList listToolBar = new ArrayList();

        listToolBar.add(btnOk);

      listToolBar.add(btnCancel);

      JABSScrollableToolBar toolBar = new JABSScrollableToolBar(
          listToolBar);
      JPanel headerPanel = new JPanel(new BorderLayout());
      headerPanel.add(titleFaddingLabel, BorderLayout.NORTH);
      headerPanel.add(toolBar, BorderLayout.CENTER);
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(headerPanel, BorderLayout.NORTH);
      getContentPane().add(mainPanel, BorderLayout.CENTER);
        // The access level is set again after layout, and mode 3 then lowers it to 1.
        mainPanel.setAccessLevel(parentDataEntryForm.getAccessLevel());
        if (parentDataEntryForm.getMode() == 3) {
            // read-only
            mainPanel.setAccessLevel(1);
        }

        // Save is disabled when the parent itself has access level 1 or is in mode 3, matching the
        // panel's reduced access.
        if ((parentDataEntryForm.getAccessLevel() == 1) ||
            (parentDataEntryForm.getMode() == 3)) {
            btnOk.setEnabled(false);
        }

        if (parentDataEntryForm.getMode() == 1 ||
            parentDataEntryForm.getMode() == 4) {
            CustomerCoverPageInfo po = (CustomerCoverPageInfo) ((JCustomer) parentDataEntryForm).
            getCustomerCoverPageInfo();
            // A parent with no cover page yet gets a new CustomerCoverPageInfo to edit.
            if (po == null) {
                po = new CustomerCoverPageInfo();
            }
            mainPanel.setCurrentObject(po);

        } else {
            // Outside modes 1 and 4, the record is loaded by the ID of the parent's initial
            // customer.
            mainPanel.setCurrentObject(mainPanel.load(((JCustomer)parentDataEntryForm).initialCustomer.getID()));
        }

        // Reset after setCurrentObject, so filling the panel does not count as a change.
        mainPanel.setSomethingChanged(false);
        /* escape zatvara prozorec */
        addKeyListener(new KeyAdapter() {
            // Escape is also handled on key release by a listener on the dialog itself, and each
            // released key is consumed there.
            public void keyReleased(KeyEvent e) {
                e.consume();
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    actionClose();
                }
            }
        });
        /*---------------------------------------------*/
    }


    /**
     * The parent's customer name regains focus first, even when the close is then cancelled.
     * Without changes, the dialog is disposed and true is returned.
     */
    public boolean actionClose() {
        if (parentDataEntryForm != null &&  parentDataEntryForm instanceof JCustomer) {
            ((JCustomer)parentDataEntryForm).restoreFocusOnCustomerName();
        }

        if (mainPanel.isSomethingChanged()) {
            int option = JOptionPane.showConfirmDialog(this,
                res.getString("msgYou_made_some_changes"),
                res.getString("msgConfirmation"),
                JOptionPane.YES_NO_CANCEL_OPTION);
            // Yes returns actionOk's result, which disposes the dialog only on success. Cancel or
            // closing the prompt returns false and keeps the dialog open. No falls through,
            // discards the edits and closes.
            if (JOptionPane.YES_OPTION == option) {
                return actionOk();
            } else if ((JOptionPane.CANCEL_OPTION == option) || (JOptionPane.CLOSED_OPTION == option)) {
                return false;
            }
        }

        mainPanel.setSomethingChanged(false);
        dispose();
        return true;
    }

    public boolean isSomethingModified() {
        return mainPanel.isSomethingChanged();
    }

    protected void processWindowEvent(WindowEvent e) {
        // Closing always goes through actionClose, so the unsaved-changes prompt also appears when
        // the window is closed from its frame; a close the user cancels keeps the window.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            if (!actionClose()) return;
        }
        super.processWindowEvent(e);
    }
    // centers the dialog over the main frame
    protected void centerDialog() {
        // Uses the main frame's size and location, not the screen's, so the dialog centers over
        // that frame.
        Dimension screenSize = MainFrame.getInstance().getSize();
        Point p = MainFrame.getInstance().getLocation();

        Dimension frameSize = this.getSize();

        // The size is clipped to the frame only for this calculation. The dialog keeps its packed
        // size, because getSize returns a copy.
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }

        // Example: a frame at (100, 50) sized 1000 x 800 and a dialog of 600 x 400 gives (100 +
        // 200, 50 + 200), which is (300, 250).
        this.setLocation( (int) p.getX() + (screenSize.width - frameSize.width) /
                         2,
                         (int) p.getY() + (screenSize.height - frameSize.height) /
                         2);
    }


}
