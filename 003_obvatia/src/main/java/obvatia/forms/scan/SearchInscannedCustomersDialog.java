/*
 * Shows the inscanned-customer table in a selection dialog that closes as soon as the user presses
 * the mouse on a selected row. The caller then reads the choice through getSelectedCustomer, which
 * asks the table for its customer info.
 */
package obvatia.forms.scan;

import obvatia.dto.customer.DTOCustomerInfo;
import obvatia.forms.ts.SearchInscannedCustomersTable;
import obvatia.forms.ts.components.JABSTablePanelTS;
import obvatia.forms.ts.components.SelectionTSDialog;
import obvatia.util.ABSResourceBundle;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class SearchInscannedCustomersDialog extends SelectionTSDialog {
    
    private ABSResourceBundle res;
    private JABSTablePanelTS customersTable;
    
    /**
     * The dialog is sized, centred on the given dialog and shown by the constructor itself.
     */
    public SearchInscannedCustomersDialog(GeneratePNInscanDialog parentDialog) {
        super(null);
        // set size of dialog
        setSize(820, 450);
        setLocationRelativeTo(parentDialog);
        setVisible(true);
    }

    @Override
    public void initializeComponents() {
        // getTitleString reads res, so the title works only after this method has run.
        res = ABSResourceBundle.getBundle("GeneratePNInscan_Res");
        customersTable = new SearchInscannedCustomersTable();
        customersTable.setPreferredSize(new Dimension(800, 300));
        
        MouseAdapter mouseAdapter = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
               actionSelectOneRow(e);
            }
         };
         customersTable.getTable().addMouseListener(mouseAdapter);
        
        super.initializeComponents();
    }
    
    private void actionSelectOneRow(MouseEvent e) {
            // stop event propagation 
        e.consume();

        // close the dialog as soon as a row is selected
        int row = customersTable.getTable().getSelectedRow();
        // A press that leaves no row selected (-1) keeps the dialog open.
        if (row >= 0) {
            actionClose();

        }
    }

    @Override
    public String getTitleString() {
        return res.getString("lblSearchCustomer");
    }

    @Override
    public JABSTablePanelTS getResultsTable() {
        return customersTable;
    }

    @Override
    public JPanel getHeaderPanel() {
        return new JPanel();
    }
    
    public DTOCustomerInfo getSelectedCustomer() {
        return ((SearchInscannedCustomersTable)customersTable).getCustomerInfo();
    }
}
