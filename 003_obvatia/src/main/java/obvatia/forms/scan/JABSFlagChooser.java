/*
 * Shows flags in a one-column list dialog and adds the chosen flag to a table model as a new
 * UniqueItemFlag row. Each entry is drawn in Courier New as the code padded to six characters
 * followed by the current-language description. After the list is filled, populateListModel
 * measures the widest entry with that same font and text and stores it in lengthdesc. Hovering an
 * entry shows an HTML table of the dialogs linked through the flag's options. Saving rejects a
 * code already present in a row not marked 'D', and otherwise appends a row dated today with empty
 * free text.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.FlagOptions;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.models.scan.UniqueItemFlagListModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSChooser;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.MouseEvent;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Iterator;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;

public class JABSFlagChooser extends JABSChooser
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainUnique_Res");

    //---------------------------------------------------------------------------
    public JABSFlagChooser(JFrame frame, IABSTableModel myModel, int accessLevel)
    {
        this(frame, myModel, (JABSPresentationObject)null, accessLevel);
    }
    //---------------------------------------------------------------------------
    public JABSFlagChooser(JFrame frame, IABSTableModel myModel,
                           JABSPresentationObject parentDataEntryForm, int accessLevel)
    {
        super(frame, myModel, new UniqueItemFlagListModel(), parentDataEntryForm, accessLevel);
        setTitleLabel(res.getString("titleChoose_Flag"));
    }
    //---------------------------------------------------------------------------
    public JABSFlagChooser(JDialog frame, IABSTableModel myModel,
                           JABSPresentationObject parentDataEntryForm, int accessLevel)
    {
        super(frame, myModel, new UniqueItemFlagListModel(), parentDataEntryForm, accessLevel);
        setTitleLabel(res.getString("titleChoose_Flag"));
    }

//---------------------------------------------------------------------------
    protected void configureList()
    {
        super.configureList();
        // A prototype value makes the list size its cells from this one string instead of
        // measuring every entry.
        list.setPrototypeCellValue("012345  Description 1234567890");
        list.setCellRenderer(new MyCellRenderer());
        // Any non-null tooltip text registers the list with Swing's ToolTipManager, so hover
        // events reach the list and its tooltip logic.
        list.setToolTipText("jlis");

    }
    public String determineToolTipText(MouseEvent e) {
        int index = this.list.locationToIndex(e.getPoint());
        // locationToIndex returns -1 when the list is empty, so no tooltip is shown.
        if (-1 >= index) {
            return null;
        }
        Flag flag = (Flag)list.getModel().getElementAt(index) ;
        // Flags with no options give no tooltip instead of an empty table.
        if (flag==null || flag.getAllFlagOptions()==null || flag.getAllFlagOptions().size()==0)
            return null;
        StringBuffer tooltipText= new StringBuffer("<HTML><head><title></title><style type=\"text/css\"><!-- td { font-size : 10pt;font-family :  "+ABSSettings.getABSFontName() +";}//--></style></head><body>")
         .append("   <table border=\"0\" width=\"100%\">");

        Iterator it = flag.getAllFlagOptions().iterator();
        while (it.hasNext())
        {
            FlagOptions fo= (FlagOptions)it.next();
            Dialogs dialog= fo.getDialogs();
            String currentDialogDescription=dialog.getDescription();
            // Dutch uses the second dialog description, German the third, and every other language
            // code the first.
            if (ABSSettings.getCurrentLanguage().getCode().equals("NL"))
                currentDialogDescription=dialog.getDescription2();
            else if (ABSSettings.getCurrentLanguage().getCode().equals("DE"))
                currentDialogDescription=dialog.getDescription3();
            // One table row per flag option, in the order of getAllFlagOptions.
            tooltipText.append("<tr>\t<td>").append(currentDialogDescription).append("</td></tr>");
        }
        tooltipText.append("</table></body></html>");


        return tooltipText.toString();

    }
    private class MyCellRenderer extends DefaultListCellRenderer
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainUnique_Res");

        @Override
         public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // Entries that are not Flag objects, such as a null entry, display the "no flag" text
            // in angle brackets.
            String s= "<" + res.getString("_No_Flag_") + ">";
            if (value != null && value instanceof Flag)
            {
                Flag flag = (Flag)value;
                s=flag.getCode();
                // Padding the code to six characters in a fixed-width font lines up the
                // descriptions, e.g. "AB" becomes "AB" plus four spaces, then " \t " and the
                // description.
                s= ABSUtil.rightPad(s,6,' ');
                if (flag.getDescription(ABSSettings.getCurrentLanguage()) != null)
                    s+=" \t "+flag.getDescription(ABSSettings.getCurrentLanguage()).getDescription();

            }
            setText(s);
            setFont(new Font("Courier New", Font.PLAIN, 12));

            return this;
        }
    }

    protected void populateListModel()
    {
        super.populateListModel();
        // Reset before measuring so a refill with fewer or shorter flags does not keep an earlier,
        // larger width.
        lengthdesc= 0;
        if (listModel!=null && listModel.getSize()>0 )
        {
            String s="";
            FontMetrics fm=this.getFontMetrics(new Font("Courier New", Font.PLAIN, 12));
            for (int i=0;i<listModel.getSize();i++)
            {

                    if (list.getModel().getElementAt(i) != null && list.getModel().getElementAt(i) instanceof Flag )
                    {
                        Flag flag = (Flag)list.getModel().getElementAt(i);
                        s=flag.getCode();
                        s= ABSUtil.rightPad(s,6,' ');
                        // Builds the same text as MyCellRenderer, so the measured width matches
                        // what is drawn.
                        if (flag.getDescription(ABSSettings.getCurrentLanguage()) != null)
                            s+=" \t "+flag.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                        if (lengthdesc<fm.stringWidth(s))
                            lengthdesc=fm.stringWidth(s);
                    }

            }

        }
        else
             JOptionPane.showMessageDialog(this, res.getString("msgNoFlagsDefined"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);

    }


    ////////////////////////////////////////////////////////////////////////################################
    // save methods
    /////////////////////////////////////////////////////////////////////////////###############@@@@@@@@@

    protected boolean saveCurrentRecord ()
    {
        Flag flag = (Flag)selectedValue;
        if (flag == null)
            return true;

        try
        {
            for(int i=0;i < tableModel.getRowCount();i++)
            {
                UniqueItemFlag uif = (UniqueItemFlag)tableModel.getObjectAt(i);
                if (uif.getDbFlag() != 'D' &&
                        flag.getCode().equals(uif.getCode()))
                {
                    // Focus is put on Cancel before and after the message so that, once it closes,
                    // the user can leave the dialog without a duplicate being retried.
                    btnCancel.requestFocus();
                    JOptionPane.showMessageDialog(this, res.getString("msgFlag_code_already"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    btnCancel.requestFocus();
                    return false;
                }
            }

            // Build new UniqueItemFlag
            UniqueItemFlag uniqueItemFlag = new UniqueItemFlag(flag.getID());
            uniqueItemFlag.setCode(flag.getCode());
            uniqueItemFlag.setAllDescriptions(flag.getAllDescriptions());
            // Unlike the available/selected dialog, the chooser has no remark or date fields, so
            // free text is empty and the start date is today.
            uniqueItemFlag.setFreeText("");
            uniqueItemFlag.setStartDate(new Date(System.currentTimeMillis()));
            uniqueItemFlag.setSystemUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
            uniqueItemFlag.setTimestamp(new Timestamp(System.currentTimeMillis()));
            uniqueItemFlag.setDbFlag('I');

            tableModel.addObject(uniqueItemFlag);

            // Clearing the selection makes a repeated call without a new choice return true and
            // add nothing.
            selectedValue = null;
            return true;
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(this, ex.getMessage(), res.getString("msgCannot_save_changes_"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }
    public  UniqueItemFlagListModel getListModel()
    {
        // The constructors pass a UniqueItemFlagListModel to the superclass, which is what this
        // cast expects.
        return (UniqueItemFlagListModel)listModel;
    }
}
