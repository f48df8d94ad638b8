/*
 * Modal dialog for entering or viewing a free-text remark in a scrolling text area, with a toolbar
 * that holds a save-and-exit button and a cancel button. The constructor positions the dialog over
 * the application's main frame, builds the components in jbinit and then packs. Save, by button or
 * F10, runs actionOk, which here only closes the dialog, so callers read getText after the modal
 * call returns or override actionOk. Cancel, by button or Escape, disposes the dialog directly.
 */
package obvatia.swing;

import obvatia.forms.MainFrame;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.util.ABSIconProvider;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class JABSRemarkDialog extends JDialog
{
    private Frame parentFrame;
    private JABSTextArea theRemark;
    private JScrollPane scrollPane;

    private String title;

    JPanel panel;
    JABSSaveAndExitButton btnOk;
    JABSCancelButton btnCancel;

    public JABSRemarkDialog(Frame parentFrame, String title)
    {
        super(parentFrame);
        this.parentFrame = parentFrame;
        this.title = title;

        // Because the dialog is modal, showing it blocks the caller until dispose runs from save
        // or cancel.
        setModal(true);

        setTitle(title);
        centerDialog();
        setIconImage(ABSIconProvider.getInstance().getImage("/obvatia/icons/abstitle.gif"));

        jbinit();
        pack();
    }

    /**
     * Centres on the main frame's bounds rather than the screen, first clamping the dialog size to
     * the frame's size. Example: a frame at (100, 50) sized 1000 by 800 and a dialog of 400 by 300
     * give location (400, 300).
     */
    protected void centerDialog()
    {
        Dimension screenSize = MainFrame.getInstance().getSize();
        Point p = MainFrame.getInstance().getLocation();
        Dimension frameSize = getSize();
        if(frameSize.height > screenSize.height)
            frameSize.height = screenSize.height;
        if(frameSize.width > screenSize.width)
            frameSize.width = screenSize.width;
        setLocation((int)p.getX() + (screenSize.width - frameSize.width) / 2, 
        			 (int)p.getY() + (screenSize.height - frameSize.height) / 2);
    }

    public void jbinit()
    {
        theRemark = new JABSTextArea();
        scrollPane = new JScrollPane(theRemark);
        scrollPane.setPreferredSize(new Dimension(400, 200));

        btnOk = new JABSSaveAndExitButton(true);
        btnOk.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionOk();
            }
        });
        // The button listener and this F10 action both lead to actionOk, so overriding actionOk
        // covers both paths.
        AbstractAction saveAction = new AbstractAction("save")
        {
            public void actionPerformed(ActionEvent e)
            {
                actionOk();
            }
        };

        btnOk.setTABTraverseable(false);

        // The binding sits in the focused-window input map, so F10 triggers save from anywhere in
        // the dialog; it fires on key release because the last argument is true.
        btnOk.getInputMap(JABSSaveAndExitButton.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");
        // The action is stored under its own name, "save", which matches the key placed in the
        // input map.
        btnOk.getActionMap().put(saveAction.getValue(Action.NAME), saveAction);

        btnCancel = new JABSCancelButton(true);
        AbstractAction cancelAction = new AbstractAction("cancel")
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        };

        btnCancel.setTABTraverseable(false);

        // Escape is bound the same way and closes the dialog without calling actionOk.
        btnCancel.getInputMap(JABSCancelButton.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
        btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);

        btnCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });

        ArrayList listToolBar = new ArrayList();
        listToolBar.add(btnOk);
        listToolBar.add(btnCancel);
        JABSScrollableToolBar toolBar = new JABSScrollableToolBar(listToolBar);

        panel = new JPanel(new BorderLayout());
        panel.add(toolBar, BorderLayout.NORTH);
        panel.add(scrollPane, BorderLayout.CENTER);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel, BorderLayout.CENTER);
    }

    public void actionOk()
    {
        // Only closes the dialog; subclasses may override to process the remark
        dispose();
    }

    public void setText(String text)
    {
        theRemark.setText(text);
    }

    public String getText()
    {
        return theRemark.getText();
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
        // The dialog itself stays enabled so the remark remains visible;
        // only the text area and the save button follow the read-only state
        setEnabled(true);
        theRemark.setEnabled(!readonly);
        btnOk.setEnabled(!readonly);
    }
}
