package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.button.JABSExitButton;
import obvatia.util.ABSResourceBundle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JDialog;

/**
 * Contain the JUniqueItemsInquiry dataentryPanel plus an Exit button
 */
public class UniqueItemsInquiryForm extends JDataEntryPanel
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainUnique_Res");
    private JABSExitButton btnExit;
    JDialog parentDlg;

    /**
     * Constructor
     * @param dlg JDialog - the dialog containing this form
     */
    public UniqueItemsInquiryForm(JDialog dlg)
    {
        super(0);
        // actionExit disposes this dialog, so it must not be null.
        parentDlg = dlg;
        setTitle(res.getString("title_UniquelyCodedItemsForm"));
    }

    /**
     * Overridden to return a JUniqueItemsInquiry panel
     * @return JABSPresentationObject
     */
    protected JABSPresentationObject createPresentationObject()
    {
        return new JUniqueItemsInquiry();
    }

    /**
     * Set up the toolbar with only an Exit button.
     */
    protected void initToolBar()
    {
        ArrayList listToolBar = new ArrayList();

        btnExit = new JABSExitButton(true);
        btnExit.setTABTraverseable(false);
        btnExit.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionExit();
            }
        });
        btnExit.setVisible(true);
        btnExit.setEnabled(true);

        // Index 0 puts Exit first. It is the only button on this toolbar.
        listToolBar.add(0, btnExit);    // btnExit is the first item.

        toolBar = new JABSScrollableToolBar(listToolBar);
    }

    /**
     * Left empty so mode changes are ignored and the inquiry form keeps its initial state.
     */
    public void setMode(int dialogMode)
    {
    }

    /**
     * When the exit button is pressed, close the parent dialog
     */
    public void actionExit()
    {
        parentDlg.dispose();
    }

    /**
     * Set the product list per customer on the inquiry panel
     * @param plpc ProductListPerCustomer
     */
    public void setProductListPerCustomer(ProductListPerCustomer plpc)
    {
        ((JUniqueItemsInquiry)absPresentationObject).setProductListPerCustomer(plpc);
    }

    public void firstModifiableFieldGetFocus()
    {
    }

    public void firstKeyFieldGetFocus()
    {
    }

    /**
     * No persistent object backs this inquiry form, so both parent and persistent object are null.
     */
    public PersistentObject getParentObject()
    {
        return null;
    }

    protected void actionEnterPressed()
    {
    }

    public void enableKeyFields()
    {
    }

    protected PersistentObject getPersistentObject()
    {
        return null;
    }

    public void setAccessLevel(int accessLevel)
    {
        // Only access level 0 is accepted. Any other value throws before reaching super, which
        // matches getAccessLevel always returning 0.
        if (accessLevel != 0)
            throw new UnsupportedOperationException("UniqueItemsInquiryForm form cannot have READONLY access !");

        super.setAccessLevel(accessLevel);
    }

    public int getAccessLevel()
    {
        return 0;
    }
}
