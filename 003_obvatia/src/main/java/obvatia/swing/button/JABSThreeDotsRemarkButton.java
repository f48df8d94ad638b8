/*
 * A button labelled "..." that opens a modal dialog for editing a work order remark. The
 * constructor builds a text area inside a scroll pane, and a toolbar holding a save button and a
 * cancel button. F10 is bound to saving and Escape to cancelling while the window has focus.
 * openDialog creates the JDialog on its first call and reuses it after that. actionOk stores the
 * text on the server only when the parent form is a JIssueGarments, and the dialog is then hidden
 * either way. Callers seed the text with setRemarkText before opening and read isNeedsUpdate after
 * the modal call returns.
 */
package obvatia.swing.button;

import obvatia.bl.garment.WorkOrder;
import obvatia.forms.MainFrame;
import obvatia.forms.scan.JIssueGarments;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.JABSTextArea;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * The Class JABSThreeDotsRemarkButton.
 */
public class JABSThreeDotsRemarkButton extends JABSButton {

    /** The dialog. */
    protected Window dialog;

    /** The parent frame. */
    private Frame parentFrame;

    /** The panel. */
    private JPanel panel;

    /** The res. */
    private transient ABSResourceBundle res;

    /** The the remark. */
    private JABSTextArea theRemark;

    /** The scroll pane. */
    private JScrollPane scrollPane;

    /** The btn ok. */
    private JABSSaveAndExitButton btnOk;

    /** The btn cancel. */
    private JABSCancelButton btnCancel;

    /**
     * Its runtime type decides whether actionOk saves anything; only a JIssueGarments form leads
     * to a server update.
     */
    private JABSPresentationObject parentDataEntryForm;

    /**
     * True only after a successful server update since the most recent openDialog.
     */
    private boolean needsUpdate;

    /**
     * Creates a new JABSThreeDotsRemarkButton object.
     * 
     * @param parentFrame
     *            the parent frame
     * @param parentDataEntryForm
     *            the parent data entry form
     */
    public JABSThreeDotsRemarkButton(final Frame parentFrame, final JABSPresentationObject parentDataEntryForm) {
        // The String constructor chains to the no-arg one, which adds the debug logging listener,
        // so this button logs its clicks.
        super("...");
        this.parentFrame = parentFrame;
        this.parentDataEntryForm = parentDataEntryForm;
        res = ABSResourceBundle.getBundle("Buttons_Res");
        theRemark = new JABSTextArea(50, 20);
        theRemark.setNoOfChars(80);
        theRemark.setPreferredSize(new Dimension(400, 200));
        scrollPane = new JScrollPane(theRemark);
        scrollPane.setPreferredSize(new Dimension(400, 200));
        btnOk = new JABSSaveAndExitButton(true);
        btnOk.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                actionOk();
            }
        });
        // anonymous inner class
        AbstractAction saveAction = new AbstractAction("save") {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionOk();
            }
        };
        // END anonymous inner class
        btnOk.setTABTraverseable(false);
        // The true argument fires on key release; the "save" key matches the action map entry
        // below, so F10 and a click both reach actionOk.
        btnOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true),
                "save");
        // The map key is taken from the action's NAME, so it stays equal to the input map key
        // "save".
        btnOk.getActionMap().put(saveAction.getValue(Action.NAME), saveAction);
        btnCancel = new JABSCancelButton(true);
        // anonymous inner class
        AbstractAction cancelAction = new AbstractAction("cancel") {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionClose();
            }
        };
        // END anonymous inner class
        btnCancel.setTABTraverseable(false);
        // Escape on release anywhere in the focused dialog reaches the same actionClose as
        // clicking cancel.
        btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
                "cancel");
        btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                actionClose();
            }
        });
        ArrayList<JABSButton> listToolBar = new ArrayList<JABSButton>();
        listToolBar.add(btnOk);
        listToolBar.add(btnCancel);
        JABSScrollableToolBar toolBar = new JABSScrollableToolBar(listToolBar);
        panel = new JPanel(new BorderLayout());
        panel.add(toolBar, BorderLayout.NORTH);
        panel.add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Open dialog.
     */
    public void openDialog() {
        // Reset on every opening, so a cancelled or failed edit reports no update.
        needsUpdate = false;
        // The dialog is built once; later calls keep the same window and panel, and only
        // reposition and show it.
        if (dialog == null) {
            dialog = new JDialog(parentFrame);
            ((JDialog) dialog).setModal(true);
            ((JDialog) dialog).getContentPane().setLayout(new BorderLayout());
            ((JDialog) dialog).getContentPane().add(panel, BorderLayout.CENTER);
            // Packing first gives the dialog its size, which the centering calculation needs.
            dialog.pack();
            dialog.setLocation(MainFrame.getCenterPoint(dialog, MainFrame.getInstance()));
            ((JDialog) dialog).setTitle(res.getString("WORemark"));
            ImageIcon imgc = ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/abstitle.gif");
            if (imgc != null) {
                ((JDialog) dialog).setIconImage(imgc.getImage());
            }
        }
        // Runs on every opening, including the first, so the dialog is placed relative to this
        // button.
        dialog.setLocationRelativeTo(this);
        // The dialog is modal, so this call blocks until actionClose hides it.
        dialog.setVisible(true);
    }

    /**
     * Action ok.
     */
    public void actionOk() {
        // For any other form type nothing is saved and the dialog simply closes.
        if (parentDataEntryForm instanceof JIssueGarments) {
            JIssueGarments jWO = (JIssueGarments) parentDataEntryForm;
            WorkOrder wo = (WorkOrder) jWO.getCurrentObject();
            String remark = theRemark.getText();
            try {
                // The server is updated first; the WorkOrder and needsUpdate change only if this
                // call does not throw.
                ProxyAppServer.getInstance().getGarmentMgr().updateWorkOrderRemark(wo.getID(), remark);
                wo.setRemark(remark);
                needsUpdate = true;
            } catch (Exception ex) {
                // On failure the error is handled, needsUpdate stays false, and the dialog still
                // closes with the typed text left in place.
                ExceptionHandler.handle(ex);
            }
        }
        actionClose();
    }

    /**
     * Action close.
     */
    public void actionClose() {
        // The dialog is still null before the first openDialog, for example when Escape or cancel
        // fires early.
        if (dialog != null) {
            dialog.setVisible(false);
        }
    }

    /**
     * Gets the the remark text.
     * 
     * @return the the remark text
     */
    public String getRemarkText() {
        return theRemark.getText();
    }

    /**
     * Sets the the remark text.
     * 
     * @param text
     *            the new the remark text
     */
    public void setRemarkText(final String text) {
        theRemark.setText(text);
    }

    /**
     * Checks if is needs update.
     * 
     * @return true, if is needs update
     */
    public boolean isNeedsUpdate() {
        return needsUpdate;
    }

}
