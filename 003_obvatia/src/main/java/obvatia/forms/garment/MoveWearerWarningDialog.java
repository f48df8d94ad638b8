/*
 * Asks the user what to do when a unique item, or a wearer employment when no item is given, has a
 * flag attached. The dialog offers "not move" and "move", plus "move and remove" when the flag
 * reports isAutoNotSelectableFlag. Pressing OK stores the chosen option as 1, 2 or 3 and disposes
 * the dialog. getSetting returns 0 if the dialog closes without OK.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.Flag;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;

public class MoveWearerWarningDialog extends JDialog
{
  private JABSFaddingLabel title;
  private JLabel lblQuestion;
  private JLabel lblQuestion1;
  private ABSRBBtnGroup rbOptions;
  private JABSOKButton btnOk;

  ABSResourceBundle res = ABSResourceBundle.getBundle("MoveInventory_Res");
  Flag flag;
  UniqueItemNonPool ui;
  /**
   * This holds 0 until OK is pressed, then the chosen option value.
   */
  private int setting = 0;

  public MoveWearerWarningDialog(Flag flag,UniqueItemNonPool ui)
  {
    this.flag=flag;
    this.ui=ui;
    jbInit();
    this.setTitle(res.getString("questionTitle"));
    this.setIconImage(ABSIconProvider.getInstance().getImage("/obvatia/icons/abslogo.png"));
    this.pack();
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    int max_width  = d.width;
    int max_height = d.height;
    // Centres the packed dialog on the screen, so pack must run first for the width and height to
    // be final.
    this.setLocation((max_width - this.getWidth())/2, (max_height - this.getHeight())/2);
  }
  
  private void jbInit()  
  {

    // The components used in the layout below are created here, so this call must come first.
    initialize();
    int idx = 1;
    ABSGridBagPanel panelGeneral = new ABSGridBagPanel();
    panelGeneral.addFilledComponent(title, idx++, 1, 1, 1, 2);
    panelGeneral.addFilledComponent(lblQuestion, idx++, 1, 1, 1, 2);
    panelGeneral.addFilledComponent(lblQuestion1, idx++, 1, 1, 1, 2);
    panelGeneral.addComponent(rbOptions.getRBButton(1), idx++, 1, 1, 1);
    panelGeneral.addComponent(rbOptions.getRBButton(2), idx++, 1, 1, 1);
    // The third radio button exists only in the three-option group.
    if(rbOptions.getNoOfOptions() == 3) {
      panelGeneral.addComponent(rbOptions.getRBButton(3), idx++, 1, 1, 1);
    }

    this.getContentPane().setLayout(new BorderLayout());
    this.getContentPane().add(panelGeneral, BorderLayout.NORTH);
    this.getContentPane().add(btnOk, BorderLayout.CENTER);
  }

  private void initialize()
  {
    if(!flag.isAutoNotSelectableFlag()){
      rbOptions = new QuestionRBBtnGroup(2).createABSRBBtnGroup();
    } else{
      rbOptions = new QuestionRBBtnGroup(3).createABSRBBtnGroup();
    }
    // The "not move" option, value 1, starts selected.
    rbOptions.setSelectedValue(1);

    title = new JABSFaddingLabel();
    title.setText(res.getString("title"));
    
    lblQuestion = new JLabel();
    lblQuestion1 = new JLabel();
    lblQuestion.setFont(new Font("Arial", Font.BOLD, 15));
    if(ui!= null){
      // The message is built from the resource strings, the item's primary ID and the flag code; a
      // null item switches to the wearer employment wording.
      lblQuestion.setText(res.getString("UniqueItem")+" "+ui.getPrimaryID()+" "+res.getString("HasFlag")+" "+flag.getCode()+res.getString("attached"));
    } else{
      lblQuestion.setText(res.getString("WearerEmployment")+" "+res.getString("HasFlag")+" "+flag.getCode()+res.getString("attached"));
    }
    lblQuestion1.setText(res.getString("Question"));
    lblQuestion1.setFont(new Font("Arial", Font.BOLD, 15));
    btnOk = new JABSOKButton();
    btnOk.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Any selected value other than 1 or 2 is recorded as 3.
        if(rbOptions.getSelectedValue() == 1){
          setting = 1;
        } else if(rbOptions.getSelectedValue() == 2) {
          setting = 2;
        } else {
          setting = 3;
        }
        dispose();
      }
    });
  }

  public int getSetting()
  {
    return setting;
  }

  
  ///////////////////////////////////////////////////////////////////////////////
  // Class to manage radio button for options
  ///////////////////////////////////////////////////////////////////////////////
  private class QuestionRBBtnGroup extends ABSRBBtnGroupModel {
    /**
     * Builds parallel value and text arrays of length b, with values 1 and 2 always and value 3
     * only when b is 3; the order of the entries sets the order of the buttons.
     */
    QuestionRBBtnGroup(int b) {
      MoveWearerWarningDialog.this.setIconImage(ABSIconProvider.getInstance().getImage("/obvatia/icons/abslogo.png"));
      optionValues = new int[b];
      optionText = new String[b];
      optionValues[0] = 1;
      optionText[0] = MoveWearerWarningDialog.this.res.getString("rbNotMove");

      optionValues[1] = 2;
      optionText[1] = MoveWearerWarningDialog.this.res.getString("rbMove");

      if(b == 3){
        optionValues[2] = 3;
        optionText[2] = MoveWearerWarningDialog.this.res.getString("rbMoveAndRemove");        
      }      
    }
  }
}
