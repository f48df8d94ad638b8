/*
 * Asks the user, in a modal dialog, for a new delivery date for a customer's department, showing
 * customer and department read-only above a delivery date field. The caller builds the dialog and
 * calls showDeliveryDateDialog, which blocks until OK, Cancel, Enter, Escape or closing the window
 * ends it, then returns the date that actionOK stored, or null. OK keeps the dialog open until the
 * chosen date is a delivery-and-visit day or a move-in day of the department.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Department;
import obvatia.dto.ra.CustomerDTO;
import obvatia.dto.ra.DepartmentDTO;
import obvatia.forms.customer.JABSDateFieldDelivery;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSelectDeliveryDateField;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Date;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Lets the user choose another delivery date for a customer and department (a line of a garment
 * batch delivery note). Only a delivery or move-in day of the department is accepted.
 */
public class ChangeDeliveryDateDialog extends JDialog
{
    private ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanForm_Res");
    /**
     * Kept as a field because actionOK reads the chosen date from it and asks it whether that date
     * is allowed.
     */
    private JABSDateFieldDelivery dfDate;
    /** the chosen date, null when cancelled */
    private Date deliveryDate;

    public ChangeDeliveryDateDialog(Frame parent, CustomerDTO customer, DepartmentDTO department, java.util.Date currentDeliveryDate)
    {
        // Modal, so the setVisible call in showDeliveryDateDialog blocks until the dialog is
        // disposed.
        super(parent, "", true);
        init(customer, department, currentDeliveryDate);
    }

    private void init(CustomerDTO customer, DepartmentDTO department, java.util.Date currentDeliveryDate)
    {
        setTitle(res.getString("selectDeliveryDate"));
        JABSFaddingLabel lblTitle = new JABSFaddingLabel();
        lblTitle.setText(getTitle());

        JLabel lblCustomer = new JLabel(res.getString("lblCustomer_Text"));
        JABSRedisplayField txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());

        JLabel lblDepartment = new JLabel(res.getString("lblDepartment_Text"));
        JABSRedisplayField txtDepartment = new JABSRedisplayField();
        txtDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        try
        {
            // The department is loaded by its ID to show its number and description.
            Department dep = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(department.getId(), Department.class);
            if (dep != null)
                txtDepartment.setText(String.valueOf(dep.getNumber()), dep.getDescription());
        }
        catch (Exception ex)
        {
            // Only the department text stays empty.
            ExceptionHandler.handleWithLogOnly(ex, "Error");
        }

        JLabel lblDeliveryDate = new JLabel(res.getString("lblDeliveryDate"));
        JABSSelectDeliveryDateField dfPanel = new JABSSelectDeliveryDateField(4, null);
        dfDate = dfPanel.getDateField();
        // The field is given the customer and department whose days actionOK checks, and is told
        // to check stops.
        dfDate.setCustomerID(customer.getId());
        dfDate.setDepartmentID(department.getId());
        dfDate.setCheckStops(true);
        dfDate.setDate(currentDeliveryDate);

        JABSOKButton btnOK = new JABSOKButton();
        btnOK.addActionListener(e -> actionOK());
        // Enter, on key release anywhere in the window, runs actionOK as if OK were pressed.
        btnOK.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "ok");
        btnOK.getActionMap().put("ok", new AbstractAction("ok")
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                actionOK();
            }
        });
        JABSCancelButton btnCancel = new JABSCancelButton();
        btnCancel.addActionListener(e -> actionCancel());
        // Escape, on key release anywhere in the window, cancels.
        btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "close");
        btnCancel.getActionMap().put("close", new AbstractAction("close")
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                actionCancel();
            }
        });

        ABSGridBagPanel grid = new ABSGridBagPanel();
        // Grid rows 1 to 5: the title across four columns, then the customer, department and date
        // rows with their fields spanning two columns, and the two buttons side by side.
        grid.addFilledComponent(lblTitle, 1, 1, 4, 1, GridBagConstraints.HORIZONTAL);
        grid.addComponent(lblCustomer, 2, 1);
        grid.addComponent(txtCustomer, 2, 2, 2, 1);
        grid.addComponent(lblDepartment, 3, 1);
        grid.addComponent(txtDepartment, 3, 2, 2, 1);
        grid.addComponent(lblDeliveryDate, 4, 1);
        grid.addComponent(dfPanel, 4, 2, 2, 1);
        grid.addComponent(btnOK, 5, 2);
        grid.addComponent(btnCancel, 5, 3);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(grid, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(getParent());

        // Closing the window counts as cancel.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                actionCancel();
            }
        });
    }

    /**
     * Shows the dialog and waits for the user.
     *
     * @return the chosen delivery date, null when cancelled
     */
    public Date showDeliveryDateDialog()
    {
        // Cleared first so the result reflects only this showing of the dialog.
        deliveryDate = null;
        // Blocks until actionOK or actionCancel disposes the dialog.
        setVisible(true);
        return deliveryDate;
    }

    private void actionOK()
    {
        Date date = dfDate.getSQLDate();
        // A missing date, or one that is neither a delivery-and-visit day nor a move-in day, gets
        // a warning and returns without storing it, so the dialog stays open.
        if (date == null || (!dfDate.isDeliveryAndVisitDay(date) && !dfDate.isDayWithMoveIn(date)))
        {
            JOptionPane.showMessageDialog(this, res.getString("msgNotDeliveryDate") + "\n" + res.getString("msgPleaseSelect"),
                    res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        deliveryDate = date;
        dispose();
    }

    private void actionCancel()
    {
        // Null tells the caller that no date was chosen.
        deliveryDate = null;
        dispose();
    }
}
