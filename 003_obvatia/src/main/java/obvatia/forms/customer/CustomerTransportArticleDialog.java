/*
 * Shows a customer's allowed transport articles in a dialog whose content pane holds a
 * CustomerTransportArticleTable. The constructor builds the table in jbInit, then packs, centres
 * and shows the dialog, so the table is already loaded when the dialog first appears. Callers can
 * replace the rows later through populate or clear them with removeAllRows. Closing and destroying
 * are passed to the table before the base dialog handles them.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.MainFrame;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class CustomerTransportArticleDialog extends ABSSimpleDialog {
  CustomerTransportArticleTable customersTransportArticleTable;
    ABSResourceBundle res;
    public CustomerTransportArticleDialog() {
        // Uses the application's main frame and no parent form, so the table gets no customer and
        // no access level from a parent.
        this(MainFrame.getInstance(),null);
    }
    JABSPresentationObject parentDataEntryForm;

    public CustomerTransportArticleDialog(Frame frame, JABSPresentationObject parentDataEntryForm) {
        super(frame);
        this.parentDataEntryForm=parentDataEntryForm;
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ABSSettings.isShowToolbarText())
            btnExit.setABSText();
        pack();
        centerDialog();
        setVisible(true);
    }

    @Override
	public void jbInit() throws Exception {
        super.jbInit();
        res = ABSResourceBundle.getBundle("AllowedTransportArticles_Res");
        setTitleDialog(res.getString("titleAllowedTransportArticles"));
        customersTransportArticleTable = new CustomerTransportArticleTable((Frame)getParent(),parentDataEntryForm);
        customersTransportArticleTable.setOneFaddingLabel();
        // A customer is only set when a parent form is given, and that form's object must be a
        // Customer or the cast fails.
        if (parentDataEntryForm!=null)
            customersTransportArticleTable.setCustomer((Customer)parentDataEntryForm.getObject());
        customersTransportArticleTable.populate();
        customersTransportArticleTable.setPreferredSize(new Dimension(550, 400));


         customersTransportArticleTable.getTableModel().addTableModelListener(new TableModelListener() {
            @Override
			public void tableChanged(TableModelEvent e) {
            }
        });

        getContentPane().add(customersTransportArticleTable, BorderLayout.CENTER);
    }
    @Override
	public boolean actionsBeforeClosing() {
        // The table closes its own data-entry dialog first; the base class then decides whether
        // closing goes ahead.
        customersTransportArticleTable.actionCloseDataEntryDialog();
        return super.actionsBeforeClosing();
    }
    @Override
	public void actionDestroy() {
        customersTransportArticleTable.actionDestroy();
        super.actionDestroy();
    }

    public void populate(ArrayList data) {
        customersTransportArticleTable.populate(data);
    }
    public void removeAllRows(){
        customersTransportArticleTable.getTableModel().removeAllRows();
    }
}
