/*
 * Data-entry panel that hosts the JCreditCardTransactions tabs and enters modify mode on
 * construction. The key-field and focus hooks are empty. getTableToExport picks the table on the
 * currently selected tab.
 */
package obvatia.forms.billing;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;

import java.awt.Frame;

public class CreditCardTransactionForm extends JDataEntryPanel{

    JCreditCardTransactions presentation;

    public CreditCardTransactionForm(Frame f){
        this(0, f);
    }

   public CreditCardTransactionForm(int accessType, Frame f) {
     super(accessType, f, "", false);
     actionModify();
    }

    protected JABSPresentationObject createPresentationObject() {
       presentation = new JCreditCardTransactions();
      presentation.setParentPresentationObject(this);
      return  presentation;
    }
    protected void actionEnterPressed(){ }

    public  void firstKeyFieldGetFocus(){ }
    public void enableKeyFields(){}
    public void firstModifiableFieldGetFocus() { }


    /**
     * Maps the selected tab index to its table: 0 gives not settled, 1 in progress, 2 settled and
     * 3 cancelled. Any other index returns null. For example, with index 2 selected, settledTable
     * is exported.
     */
    public JABSTablePanel getTableToExport(){
        if(presentation.mainPanel.getSelectedIndex() == 0)
            return presentation.notSettledTable;
        else if(presentation.mainPanel.getSelectedIndex() == 1)
            return presentation.inProgressTable;
        else if(presentation.mainPanel.getSelectedIndex() == 2)
            return presentation.settledTable;
        else if(presentation.mainPanel.getSelectedIndex() == 3)
            return presentation.cancelledTable;

        return null;
    }
}
