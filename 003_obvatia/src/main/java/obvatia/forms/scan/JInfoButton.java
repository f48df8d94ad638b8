/*
 * Provides an info button that opens a modal dialog showing a read-only text. setTextToDisplay
 * stores the text and hides the button while the text is null or blank. Clicking opens an
 * InstructionsDialog over the presentation object's parent frame with the stored text.
 */
package obvatia.forms.scan;

import obvatia.forms.ABSSimpleDialog;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTextArea;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JScrollPane;

public class JInfoButton extends JButton {
    protected ABSResourceBundle res = ABSResourceBundle.getBundle("IssuePoolItem_Res");
    protected String textToDisplay = null;
    protected JABSPresentationObject presentationObject;
    public JInfoButton(JABSPresentationObject presentationObject) {
        super();
        this.presentationObject = presentationObject;
        this.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/info.gif"));
        this.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openInstructions(textToDisplay);
            }
        });
    }
    
    public void setTextToDisplay(String textToDisplay) {
        this.textToDisplay = textToDisplay;
        // Whitespace-only text counts as blank, so the button is not shown for it.
        if (textToDisplay == null || textToDisplay.trim().equals("")) this.setVisible(false);
        else this.setVisible(true);
    }
    

   private void openInstructions(String textToDisplay) {
       new InstructionsDialog(presentationObject.getParentFrame(), textToDisplay);
   } 
   
   class InstructionsDialog extends ABSSimpleDialog {
        protected JABSTextArea txtInstructions;

        /**
         * The text is set only after jbInit has built the text area. Because setVisible on a modal
         * dialog blocks, the constructor returns only after the dialog is closed.
         */
        public InstructionsDialog(Frame frame, String textToDisplay) {
            super(frame);
            try {
                jbInit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.pack();
            this.centerDialog();
            txtInstructions.setText(textToDisplay);
            this.setModal(true);
            this.setVisible(true);
        }

        public void jbInit() throws Exception {
            super.jbInit();
            ABSGridBagPanel panel = new ABSGridBagPanel();
            setTitleDialog(res.getString("titleInstructions"));
            txtInstructions = new JABSTextArea();
            // The text area is disabled, so the instructions can be read and scrolled but not
            // edited.
            txtInstructions.setEnabled(false);
            JScrollPane scrollPane = new JScrollPane(txtInstructions);
            scrollPane.setPreferredSize(new Dimension(275, 80));
            panel.addFilledComponent(scrollPane, 1, 1, 1);
            getContentPane().add(panel, BorderLayout.CENTER);
        }
    }
}
