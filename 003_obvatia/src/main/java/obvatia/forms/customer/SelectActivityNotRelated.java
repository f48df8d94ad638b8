/*
 * Dialog that warns the user and asks whether to mark one active activity for a customer: a yes
 * option with an activity combo beside it, and a no option. initializeMainPanel builds the
 * widgets, and the constructor then fills the combo for the customer and focuses OK. On OK with
 * yes selected, the chosen activity must be present and is sent to the customer manager through
 * setIncludeNotActivityRelCharges. With no selected, actionOk returns true without any server
 * call.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.product.Activity;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.product.ActivityComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class SelectActivityNotRelated extends ABSSelectionDialog {
  private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
  private JLabel lblQuestion;
  private JLabel lblWarning;
  private ABSRBBtnGroup rbYesNo;
  private ActivityComboBox cmbActivity;
  private Customer customer;
  private Activity activity;
  
  public SelectActivityNotRelated(Frame f, Customer c) throws Exception {
    super(f, true, false, "");

    setTitle(res.getString("titleSelectActivity"));
    customer = c;
    // cmbActivity is set only in initializeMainPanel, so that method must have run during the
    // super constructor; otherwise this line throws a NullPointerException.
    cmbActivity.refresh(customer.getID());
    btnOk.requestFocus();
  }

  protected boolean validateScreen() {
    // An empty combo blocks OK only while button 1 (yes) is selected; the no choice needs no
    // activity.
    if (rbYesNo.getRBButton(1).isSelected() && !cmbActivity.isFilled()) {
      javax.swing.JOptionPane.showMessageDialog(this, res.getString("EmptyActivity"),
                                                res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }

    return true;
  }

  public boolean actionOk() {
    try {
      if (!validateScreen()) {
        return false;
      }
      
      if(rbYesNo.getRBButton(1).isSelected()) {
        activity = (Activity)cmbActivity.getSelectedItem();
        // A server failure here is reported and the dialog stays open, since the setting was not
        // saved.
        try {
          ProxyAppServer.getInstance().getCustomerMgr().
              setIncludeNotActivityRelCharges(customer.getID(), activity.getID());
        } 
        catch (Exception ex) {
          ExceptionHandler.handle(ex);
          return false;
        }
      }
      
      return true;
    } 
    catch (Exception e) {
      ExceptionHandler.handleWithDialog(e, res.getString("Error"));
      return false;
    }
  }

  public void initializeMainPanel() {
    // Loaded again here because the field initialiser only runs after the super constructor
    // returns, so res is still null if that constructor calls this method.
    res = ABSResourceBundle.getBundle("Customer_Res");
    mainPanel = new ABSGridBagPanel();
    
    lblWarning = new JLabel();
    lblWarning.setText(res.getString("lblWarningNoActivityMArked"));
    lblWarning.setHorizontalAlignment(SwingConstants.LEFT);
    lblWarning.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Warning.gif"));
    
    lblQuestion = new JLabel();
    lblQuestion.setText(res.getString("lblMarkOneActivity"));
    
    rbYesNo = new YesNoRBBtnGroup().createABSRBBtnGroup();
    rbYesNo.addPropertyChangeListener(new RBItemListenerLevel());
    // Button 1 starts selected, so the dialog opens on yes and expects an activity.
    rbYesNo.getRBButton(1).setSelected(true);

    SelectionCriteria sc = new SelectionCriteria();
    // Offers only activities whose active field matches Y.
    sc.addCondition("active", 1, "Y", 9);
    cmbActivity = ActivityComboBox.createComboBox(sc);
    cmbActivity.setNotNull(true);
    cmbActivity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);    
    cmbActivity.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
      }      
    });
    
    // Lays out rows 1 to 4 in order: warning, question, button 1 with the combo beside it, then
    // button 2.
    int line = 1;
    mainPanel.addComponent(lblWarning, line++, 1, 1, 1);    
    mainPanel.addComponent(lblQuestion, line++, 1, 1, 1);
    ABSGridBagPanel yesPanel = new ABSGridBagPanel();
    yesPanel.addComponent(rbYesNo.getRBButton(1), 1, 1, 1, 1);
    yesPanel.addComponent(cmbActivity, 1, 2, 1, 1);
    mainPanel.addComponent(yesPanel, line++, 1, 1, 1);
    mainPanel.addComponent(rbYesNo.getRBButton(2), line++, 1, 1, 1);
  }

  private class RBItemListenerLevel implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent evt) {
    }
  }
  
  /**
   * Defines two options for the group: value 1 with the use-this-activity text and value 2 with
   * the not-now text, both taken from the customer bundle.
   */
  public static class YesNoRBBtnGroup extends ABSRBBtnGroupModel {
    private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
    
    public YesNoRBBtnGroup() {
      optionValues = new int[2];
      optionText = new String[2];
     
      optionValues[0] = 1;
      optionText[0] = res.getString("rbYesUseThisActivity");
      optionValues[1] = 2;
      optionText[1] = res.getString("rbNoNotNow");
    }
  }
}
