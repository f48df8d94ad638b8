/*
 * Remark field that keeps a committed remark text and edits it in a modal dialog built on first
 * use, with a text area, a save-and-exit button and a cancel button. Constructors chain to one
 * that stores the frame and a title resource key, loads the DeliveryNote resources and builds the
 * panel and buttons. openDialog copies the committed text into the area and disables save until
 * the text changes. Save writes the area back through setText and the tool tip; cancel only
 * closes, so unsaved edits are replaced the next time the dialog opens.
 */
package obvatia.swing;

import obvatia.forms.MainFrame;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class JABSRemarkExternalField extends JABSExternalField
{
    private Frame parentFrame;
    private JABSTextArea theRemark;
    private JScrollPane scrollPane;
    private String remarkText;

    private String title;

    JPanel panel;
    ABSResourceBundle res;
    JABSSaveAndExitButton btnOk;
    JABSCancelButton btnCancel;

    public JABSRemarkExternalField(JABSPresentationObject jABSPresentationObject) {
        // Default limit of 1000 characters and the remark title key.
        this(jABSPresentationObject, 1000, "lblRemark_Text");
    }

    public JABSRemarkExternalField(Frame parentFrame) {
        this(parentFrame, 1000, "lblRemark_Text");
    }

    /**
     * Takes the parent frame from the presentation object.
     */
    public JABSRemarkExternalField(JABSPresentationObject jABSPresentationObject, int maxNoOfChars, String title) {
        this(jABSPresentationObject.getParentFrame(), maxNoOfChars, title);
    }

    public JABSRemarkExternalField(Frame parentFrame, int maxNoOfChars, String title)
    {
        this.parentFrame = parentFrame;
        this.title = title;
        // The title is a key in this bundle, resolved when the dialog is first built.
        res = ABSResourceBundle.getBundle("DeliveryNote_Res");
        
        jbInit(maxNoOfChars);
    }
    
    /**
     * Must run in the constructor, because openDialog adds the panel built here.
     */
    private void jbInit(int maxNoOfChars) {
        initialize(maxNoOfChars);

        scrollPane = new JScrollPane(theRemark);
        scrollPane.setPreferredSize(new Dimension(400, 200));

        ArrayList<JABSButton> listToolBar = new ArrayList<>();
        listToolBar.add(btnOk);
        listToolBar.add(btnCancel);
        JABSScrollableToolBar toolBar = new JABSScrollableToolBar(listToolBar);

        panel = new JPanel(new BorderLayout());
        panel.add(toolBar, BorderLayout.NORTH);
        panel.add(scrollPane, BorderLayout.CENTER);
    }

    private void initialize(int maxNoOfChars) {
        theRemark = new JABSTextArea(50, 20);
        theRemark.setNoOfChars(maxNoOfChars);
        theRemark.setMinimumSize(new Dimension(400, 200));
        
        // Any insert, removal or attribute change enables save, including changes caused by
        // calling setText on the area.
        theRemark.getDocument().addDocumentListener(new DocumentListener() {
            public void removeUpdate(DocumentEvent e) {
                enableBtnOk(true);
            }
            public void insertUpdate(DocumentEvent e) {
                enableBtnOk(true);
            }

            public void changedUpdate(DocumentEvent e) {
                enableBtnOk(true);
            }
        });

        btnOk = new JABSSaveAndExitButton(true);
        // This listener and the F10 action below both lead to actionOk.
        btnOk.addActionListener(ev -> actionOk());
        
        AbstractAction saveAction = new AbstractAction("save")
        {
            public void actionPerformed(ActionEvent e) {
                actionOk();
            }
        };

        btnOk.setTABTraverseable(false);

        // F10 on key release anywhere in the focused window saves; Escape, bound below, cancels.
        btnOk.getInputMap(JABSSaveAndExitButton.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");
        btnOk.getActionMap().put(saveAction.getValue(Action.NAME), saveAction);

        btnCancel = new JABSCancelButton(true);
        AbstractAction cancelAction = new AbstractAction("cancel")
        {
            public void actionPerformed(ActionEvent e)
            {
                actionClose();
            }
        };

        btnCancel.setTABTraverseable(false);

        btnCancel.getInputMap(JABSCancelButton.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
        btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);

        btnCancel.addActionListener(ev -> actionClose());
    }
    
    public void openDialog() {
        // The dialog field comes from JABSExternalField; it is built only once, sized and titled
        // from the title key, and every later opening reuses it.
        if (dialog == null) {
            dialog = new JDialog(parentFrame);
            ((JDialog) dialog).setModal(true);

            ((JDialog)dialog).getContentPane().setLayout(new BorderLayout());
            ((JDialog)dialog).getContentPane().add(panel, BorderLayout.CENTER);

            ((JDialog)dialog).pack();
            ((JDialog)dialog).setLocation(MainFrame.getCenterPoint(dialog, MainFrame.getInstance()));

            ((JDialog)dialog).setTitle(res.getString(title));
            ImageIcon imgc = ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/abstitle.gif");
            if (imgc != null)
                 ((JDialog)dialog).setIconImage(((ImageIcon)imgc).getImage());
        }
        // Setting the area's text fires the document listener, so save is disabled only after it;
        // swapping these two lines would leave save enabled with no edit.
        theRemark.setText(getText());
        enableBtnOk(false);
        super.openDialog();
    }
    
    public void actionOk()
    {
        setText(theRemark.getText());
        setToolTipText(ABSUtil.prepareToolTipText(theRemark.getText()));
        // Text and tip are committed before closing, whereas actionClose alone leaves the
        // committed text untouched.
        actionClose();
    }

    public void actionClose() {
        super.closeDialog();
    }
    
    /**
     * Keeps its own copy so getText returns exactly the committed value, which is null until
     * setText is first called.
     */
    public void setText(String text)
    {
        super.setText(text);
        remarkText = text;
    }

    public String getText() {
        return remarkText;
    }
    
    public void setOkButtonVisible(boolean visible) {
        btnOk.setVisible(visible);
    }

    public void setTextAreaEditable(boolean editable)
    {
        theRemark.setEditable(editable);
    }
    
    public void setNoOfCharsMax(int number)
    {
        theRemark.setNoOfChars(number);
    }

    public void setRemarkReadOnly(boolean readonly)
    {
        // The field itself stays enabled so the remark remains visible;
        // only the text area and the save button follow the read-only state
        setEnabled(true);
        theRemark.setEnabled(!readonly);
        btnOk.setEnabled(!readonly);
    }

    public void setCaretPosition(int position ) {
        getEditor().setCaretPosition(position);
    }

    private void enableBtnOk (boolean enable){
        btnOk.setEnabled(enable);
    }
}
