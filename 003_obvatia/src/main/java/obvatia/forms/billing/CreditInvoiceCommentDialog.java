/*
 * Shows a modal dialog for editing two remarks, an invoice comment and an internal comment, and
 * returns the result to whoever calls getInvoiceComment. The private constructor builds the
 * components in jbInit, records the starting texts, packs, centers on the main frame and shows
 * itself modal, so it blocks until the dialog hides. While it is open, actionOk or actionClose
 * stores a two-element list in respComment, invoice text first and internal text second. The
 * static method reads that list and then disposes the dialog. Closing from the window frame hides
 * the dialog without storing a list, so the caller gets null.
 */
package obvatia.forms.billing;

import obvatia.forms.MainFrame;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.JABSTextArea;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.util.ABSResourceBundle;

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
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class CreditInvoiceCommentDialog extends JDialog {
    ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");

    JABSTextArea txtComment;
    JABSFaddingLabel titleFaddingLabel;
    JLabel lblInvoiceRemark;
    JABSSaveAndExitButton btnOk;
    JABSCancelButton btnCancel;
    /**
     * Result for the caller: null until OK or cancel runs, then a list of two strings.
     */
    ArrayList respComment;

    JABSFaddingLabel titleFaddingLabelInternalRemark;
    String internalComment;
    JABSTextArea txtInternalComment;

    /**
     * Starting texts are kept so that cancel can return them unchanged.
     */
    private String initialInvoiceComment;
    private String initialInternalComment;
    
    private CreditInvoiceCommentDialog(Frame frame, String initialComment, String internalComment, boolean consolidatedInvoice) {
        super(frame);
        try {
            // Exceptions from building the components are only printed, and the dialog is still
            // shown with whatever was built.
            jbInit(initialComment, internalComment, consolidatedInvoice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setTitle(res.getString("titleInvoiceRemark"));
        // These must be set before setVisible below, because that call blocks until the dialog
        // hides, and actionClose reads them while it is open.
        this.initialInvoiceComment = initialComment;
        this.initialInternalComment = internalComment;
        // Starting from null means a close through the window frame, which never stores a list,
        // gives the caller null.
        setRespComment(null);
        pack();
        centerDialog();
        // Modal and shown last: setVisible does not return until actionOk, actionClose or a window
        // close hides the dialog.
        setModal(true);
        setVisible(true);
    }

    /**
     * Blocks while the dialog is open and then returns its list. For inputs "A" and "B", OK
     * returns the edited texts, cancel returns ["A", "B"], and closing the window returns null.
     */
    public static ArrayList getInvoiceComment(Frame frame, String initialComment, String internalComment, boolean consolidatedInvoice) {
        CreditInvoiceCommentDialog dlg = new CreditInvoiceCommentDialog(frame, initialComment, internalComment, consolidatedInvoice);
        ArrayList response = dlg.getRespComment();
        // The response is read before dispose, because when the constructor returns the dialog is
        // only hidden.
        dlg.dispose();
        return response;
    }

    private void jbInit(String initialComment, String internalComment, boolean consolidatedInvoice) throws Exception {
        ArrayList listToolBar = new ArrayList();
        JPanel headerPanel = new JPanel(new BorderLayout());
        JPanel mainPanel = new JPanel(new BorderLayout());

        titleFaddingLabel = new JABSFaddingLabel();
        titleFaddingLabel.setFont(UIManager.getFont("ABSTitleLabel.font"));
        titleFaddingLabel.setText(res.getString("lblEdit") + " " + res.getString("titleInvoiceRemark"));

        btnOk = new JABSSaveAndExitButton(true);
        btnOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionOk();
            }
        });

        AbstractAction saveAction = new AbstractAction("save") {
            public void actionPerformed(ActionEvent e) {
                actionOk();
            }
        };

        Action emptyAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
            }
        };
        // The F10 press is bound on the root pane to an action that does nothing, so only the
        // release, bound on btnOk below, saves.
        KeyStroke f10 = KeyStroke.getKeyStroke("F10");
        this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(f10, "F10");
        this.getRootPane().getActionMap().put("F10", emptyAction);

        btnOk.setTABTraverseable(false);
        // This binding fires on key release (third argument true) anywhere in the window and calls
        // actionOk, the same as a click.
        btnOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");
        btnOk.getActionMap().put(saveAction.getValue(Action.NAME), saveAction);

        btnCancel = new JABSCancelButton(true);

        AbstractAction cancelAction = new AbstractAction("cancel") {
            public void actionPerformed(ActionEvent e) {
                actionClose();
            }
        };
        btnCancel.setTABTraverseable(false);
        // Releasing Escape anywhere in the window cancels, through the same actionClose as the
        // button.
        btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
        btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);

        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionClose();
            }
        });

        lblInvoiceRemark = new JLabel();
        lblInvoiceRemark.setText(res.getString("lblInvoiceRemark"));
        txtComment = new JABSTextArea();
        txtComment.setPreferredSize(new Dimension(500, 150));
        // Consolidated invoices allow 297 characters in the invoice comment instead of 300; the
        // internal comment always allows 300.
        txtComment.setNoOfChars(consolidatedInvoice ? 297 : 300);
        txtComment.setText(initialComment);
        
        //internal comment
        titleFaddingLabelInternalRemark = new JABSFaddingLabel();
        titleFaddingLabelInternalRemark.setFont(UIManager.getFont("ABSTitleLabel.font"));
        titleFaddingLabelInternalRemark.setText(res.getString("lblEdit") + " " + res.getString("titleInternalRemark"));

        txtInternalComment = new JABSTextArea();
        txtInternalComment.setPreferredSize(new Dimension(500, 150));
        txtInternalComment.setNoOfChars(300);
        txtInternalComment.setText(internalComment);

        listToolBar.add(btnOk);
        listToolBar.add(btnCancel);
        JABSScrollableToolBar toolBar = new JABSScrollableToolBar(listToolBar);

        headerPanel.add(titleFaddingLabel, BorderLayout.NORTH);
        headerPanel.add(toolBar, BorderLayout.CENTER);

        // Each component takes the next row, so the four rows run label, invoice comment, internal
        // title, internal comment.
        int index = 1;
        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addFilledComponent(lblInvoiceRemark, index++, 1, 3, 1, 2);
        panel.addFilledComponent(txtComment, index++, 1, 3, 1, 2);
        
        panel.addFilledComponent(titleFaddingLabelInternalRemark, index++, 1, 3, 1, 2);
        panel.addFilledComponent(txtInternalComment, index++, 1, 3, 1, 2);
        
        mainPanel.add(panel);

        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(headerPanel, BorderLayout.NORTH);
        this.getContentPane().add(mainPanel, BorderLayout.CENTER);

        // A second Escape path for key events that reach the dialog itself; the event is consumed
        // for every key, not only Escape.
        this.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                e.consume();
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    actionClose();
                }
            }

        });
    }

    /**
     * Collects the current texts of both areas, invoice comment first, and hides the dialog so the
     * blocked constructor returns.
     */
    public void actionOk() {
        ArrayList remarks = new ArrayList();
        remarks.add(txtComment.getText());
        remarks.add(txtInternalComment.getText());
        setRespComment(remarks);
        setVisible(false);
    }

    /**
     * Cancel returns the starting texts in the same order, so the caller can store the result the
     * same way whichever button was used.
     */
    public void actionClose() {
    	ArrayList remarks = new ArrayList();
        remarks.add(this.initialInvoiceComment);
        remarks.add(this.initialInternalComment);
        setRespComment(remarks);
        setVisible(false);
    }

    /**
     * A frame close only hides the dialog, and respComment keeps the null set before showing.
     */
    protected void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            setVisible(false);
        }
        super.processWindowEvent(e);
    }

    /**
     * Positions the dialog against the main frame, not the screen. With the frame at (100, 50)
     * sized 1000 x 800 and the dialog 520 x 400, the dialog goes to (340, 250).
     */
    protected void centerDialog() {
        //Center Dialog on the Main Frame
        Dimension screenSize = MainFrame.getInstance().getSize();
        Point p = MainFrame.getInstance().getLocation();
        Dimension frameSize = this.getSize();
        // A dialog larger than the frame is placed as if it were the frame's size, so the offset
        // becomes zero and the dialog lines up with the frame's top-left corner rather than above
        // or left of it.
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        this.setLocation((int) p.getX() + (screenSize.width - frameSize.width) / 2, (int) p.getY() + (screenSize.height - frameSize.height) / 2);

    }

    public ArrayList getRespComment() {
        return respComment;
    }

    public void setRespComment(ArrayList respComment) {
        this.respComment = respComment;
    }


}
