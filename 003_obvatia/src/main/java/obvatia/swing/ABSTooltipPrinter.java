/*
 * Builds an HTML help file from the Swing presentation classes chosen in a small dialog. Classes
 * are held in the TMAccessibleClasses table model and can be added through a class-name prompt. On
 * Ok, generateHelpFile fills a page template with one link and one section per
 * JABSPresentationObject class. Each section comes from reading that class's fields by reflection
 * on a fresh instance, descending into nested data-entry containers. The second constructor skips
 * the dialog and writes the file at once for a single panel's presentation object.
 */
package obvatia.swing;

import obvatia.util.ExceptionHandler;
import obvatia.util.FileEncodingWriter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

public class ABSTooltipPrinter extends JDialog implements ActionListener
{
    private JLabel lblFileName;
    private JABSStringTextField txtFileName;
    private JABSTable tblClasses;
    private TMAccessibleClasses tmAccClasses;
    private JButton btnAddClass, btnOk;

    public ABSTooltipPrinter()
    {
        // The model must exist before jbInit, because the table is built on it.
        tmAccClasses = new TMAccessibleClasses(); 
        jbInit();
    }
    
    public ABSTooltipPrinter(String fileName, JDataEntryPanel panel) {
    
      // jbInit is never called here, so the dialog is not laid out or shown; it only serves as the
      // parent of the result message.
      tmAccClasses = new TMAccessibleClasses(); 
      tmAccClasses.addRow(panel.absPresentationObject.getClass());
      try
      {
          generateHelpFile(fileName);
          JOptionPane.showMessageDialog(this, fileName+" successfully generated", "Success", 
                                        JOptionPane.INFORMATION_MESSAGE);
      } catch (Exception ex)
      {
          ex.printStackTrace();
          JOptionPane.showMessageDialog(this, ex.toString(), "Error", 
                                        JOptionPane.ERROR_MESSAGE);
      }
    }
    
    public ABSTooltipPrinter(JABSTablePanel panel) {
      
    }
    
    public void actionPerformed(ActionEvent e)
    {
        // The two source checks are independent ifs; a single event matches at most one button.
        if (e.getSource() == btnAddClass)
        {
            Class cls = enterClass();
            if (cls != null) {
                tmAccClasses.addRow(cls);
            }                    
        }
        if (e.getSource() == btnOk)
        {
            // An empty name is rejected before any file is touched, so no template is read and no
            // output is written.
            if (   (txtFileName.getText() == null) 
                || (txtFileName.getText().equals("")))
            {
                JOptionPane.showMessageDialog(this, "File name should be filled",
                                              "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            try
            {
                // The dialog reports the full output path returned here, not the bare name the
                // user typed.
                String fileName = generateHelpFile(txtFileName.getText());
                JOptionPane.showMessageDialog(this, fileName+" successfully generated", "Success", 
                                              JOptionPane.INFORMATION_MESSAGE);
                
            } catch (Exception ex)
            {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(this, ex.toString(), "Error", 
                                              JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private String generateHelpFile(String fileName) throws Exception
    {
        // Each keyword is replaced only at its first occurrence, and every one must be present in
        // the template or replaceKeyword throws.
        String template = readTemplateFile("D:\\work\\genhlptemplate\\helptemplate.htm");
        template = replaceKeyword(template, "<%HeadTitle%>", fileName);
        template = replaceKeyword(template, "<%BodyTitle%>", fileName);
        template = replaceKeyword(template, "<%Links%>", getLinks());
        template = replaceKeyword(template, "<%Dialogs%>", getDialogsHelp());
        FileWriter fw = null;
        // For example, a name of "Orders" gives D:\work\genhelp\Orders_en.html.
        String fileNameRet = "D:\\work\\genhelp\\"+fileName+"_en.html";
        try
        {
            fw = new FileEncodingWriter(fileNameRet);
            fw.write(template);
            return fileNameRet;
        } finally {
            try
            {
                // A failure while closing is only logged, so a path that was already returned
                // still reaches the caller.
                if (fw != null) fw.close();
            } catch (IOException ex)
            {
                ExceptionHandler.handleWithLogOnly(ex, "Error closing file !");
            }
        }
    }

    private String getLinks()
    {
        StringBuilder links = new StringBuilder();
        Iterator it = tmAccClasses.classes.iterator();
        while (it.hasNext()) {
            Class cls = (Class) it.next();
            // Only presentation classes get a link, matching the filter in getDialogsHelp, so
            // every link has a section. The anchor uses the same name that getDialogHelp puts into
            // <%DialogName%>.
            if (JABSPresentationObject.class.isAssignableFrom(cls)) {
                links.append("<li><p><a href=#"+getClassNameNoPackage(cls)+">"+getClassNameNoPackageNoJ(cls)+"</a></li>\n");
            }
        }
        return links.toString();
    }

    private String getDialogsHelp() throws Exception
    {
        // The per-dialog template is read once and reused for every class.
        String dialogTemplate = readTemplateFile("D:\\work\\genhlptemplate\\helponetemplate.htm");
        StringBuilder dialogsHelp = new StringBuilder();
        Iterator it = tmAccClasses.classes.iterator();
        while (it.hasNext())
        {
            Class cls = (Class) it.next();
            if (JABSPresentationObject.class.isAssignableFrom(cls)) {
                // A class added twice appears twice, because the model keeps duplicates.
                dialogsHelp.append(this.getDialogHelp(dialogTemplate, cls));
            }
        }
        return dialogsHelp.toString();
    }

    private String getDialogHelp(String template, Class cls) throws Exception
    {
        // Strings are immutable, so each call works on its own copy and the shared template is
        // left unchanged for the next class.
        String dialogHelp = template;
        dialogHelp = this.replaceKeyword(dialogHelp, "<%DialogName%>", 
                                         getClassNameNoPackage(cls));
        dialogHelp = this.replaceKeyword(dialogHelp, "<%DialogTitle%>", 
                                         getClassNameNoPackageNoJ(cls));
        dialogHelp = this.replaceKeyword(dialogHelp, "<%ToolTips%>", 
                                         getTooltips(cls));
        return dialogHelp;
    }
    
    private String getTooltips(Class cls) throws Exception
    {
        StringBuilder tooltips = new StringBuilder();
        Class type = cls;
        // Throws if cls is not a JABSPresentationObject or has no accessible no-argument
        // constructor. getDialogsHelp, like getLinks, skips classes that are not
        // JABSPresentationObject.
        JABSPresentationObject jpo = (JABSPresentationObject) type.newInstance();
        // The loop climbs the hierarchy and stops at the first superclass that is not a
        // presentation object. Inherited fields are read from the same instance, so values set by
        // superclass constructors are seen.
        while (JABSPresentationObject.class.isAssignableFrom(type))
        {
            Field[] fields = type.getDeclaredFields();
            for (int i=0; i<fields.length; i++)
            {
                // Private fields need setAccessible before get can read them.
                fields[i].setAccessible(true);
                Object obj = fields[i].get(jpo);
                // The prefix is the simple name of the class that declares the field, so inherited
                // fields carry their superclass's name in the identifier.
                tooltips.append(getOneFieldTooltips(type, fields[i], obj, getClassNameNoPackage(type)));
            }
            type = type.getSuperclass();
        }
        return tooltips.toString();
    }

    
    private String getOneFieldTooltips(Class type, Field field, Object obj,
                                       String prefix) throws Exception {
        String tooltips = "";
        // The branch is chosen by the field's declared type, not by its runtime value. Fields
        // matching none of the three types add nothing.
        if (ABSDataField.class.isAssignableFrom(field.getType())) {
            String fieldName = "<font color=\"red\">" + field.getName() +
                    "(No accessibble name set !!!)</font>";
            // A field left null keeps the red marker, because null is never an instance of
            // JComponent.
            if (obj instanceof JComponent) {
                JComponent comp = (JComponent) obj;
                fieldName = (comp.getAccessibleContext() == null) ? null
                        : comp.getAccessibleContext().getAccessibleName();

                // A component with no accessible name also falls back to the red marker showing
                // the field name.
                if (fieldName == null) {
                    fieldName = "<font color=\"red\">" + field.getName() +
                            "(No accessibble name set !!!)</font>";
                }
            }
            tooltips = tooltips +
                       getTooltip(fieldName, prefix + "." + field.getName()) +
                       "\n";
        } else if (ABSRBBtnGroup.class.isAssignableFrom(field.getType())) {
            String fieldName = "<font color=\"red\">" + field.getName() +
                               "(Add appropriate description !!!)</font>";
            ABSRBBtnGroup rbBtnGroup = (ABSRBBtnGroup) obj;
            // When the field was not set by construction, ABSHelpKeysGenerator is asked for an
            // initialization string tied to this field and to the source file name of the
            // declaring class. A group is built from that string only when it is non-empty.
            if (rbBtnGroup == null)
            {
              String srcFileName = ABSHelpKeysGenerator.getSourceFileNameForJpo(type);
              String initString = ABSHelpKeysGenerator.findInitializationString(field.getName(), srcFileName);
              if ((initString != null) && (!"".equals(initString)))
              {
                rbBtnGroup = ABSHelpKeysGenerator.instantiateDummyButtonForClass(initString, type);
              }
            }
            // The group heading always keeps the red marker text. Each option after it gets its
            // own tooltip block.
            tooltips = tooltips + "<h3><i>" + fieldName + "</i></h3><dir>\n";
            // If no group could be rebuilt, rbBtnGroup is still null here and no options are
            // listed.
            for (int j = 0; rbBtnGroup != null && j < rbBtnGroup.getNoOfOptions(); j++) {
                fieldName = rbBtnGroup.getAccessibbleText(j);
                tooltips = tooltips +
                           getTooltip(fieldName,
                                      prefix + "." + field.getName() + "." +
                                      rbBtnGroup.getOptionValue(j)) + "\n";
            }
            tooltips = tooltips + "</dir>\n";
        } else if (ABSDataEntryContainer.class.isAssignableFrom(field.getType())) {
            String fieldName = "<font color=\"red\">" + field.getName() +
                    "(Add appropriate description !!!)</font>";
            // The container's tooltips are nested inside this heading's dir block.
            tooltips = tooltips + "<h3><i>" + fieldName + "</i></h3><dir>\n";
            ABSDataEntryContainer container = (ABSDataEntryContainer) obj;
            tooltips = tooltips +
                       getContainerTooltips(container,
                                        prefix + "." + field.getName());
            tooltips = tooltips + "</dir>\n";
        }
        return tooltips;
    }

    private String getClassNameNoPackage(Class type)
    {
        // The name is cut after the package name and its dot. For example, obvatia.forms.JOrders
        // gives JOrders.
        return type.getName().substring(type.getPackage().getName().length()+1,
                                        type.getName().length());
    }

    // Simple class name without its leading character (the "J" prefix)
    private String getClassNameNoPackageNoJ(Class type)
    {
        // Skipping one more character drops the first letter. For example, obvatia.forms.JOrders
        // gives Orders.
        return type.getName().substring(type.getPackage().getName().length()+2,
                                        type.getName().length());
    }
    
    private String getContainerTooltips(ABSDataEntryContainer container, String prefix)
        throws Exception
    {
        // A container field that was never set contributes nothing, but its heading has already
        // been written by the caller.
        if (container == null) return "";
        StringBuilder tooltips = new StringBuilder();
        Class type = container.getClass();
        // The walk stops at the first superclass that is not a JComponent. Unlike getTooltips, the
        // prefix stays the container's path and does not take the declaring class name.
        while (JComponent.class.isAssignableFrom(type))
        {
            Field[] fields = type.getDeclaredFields();
            for (int i=0; i<fields.length; i++)
            {
                fields[i].setAccessible(true);
                Object obj = fields[i].get(container);
                // The recursion through getOneFieldTooltips lets containers nested inside
                // containers be expanded to any depth.
                tooltips.append(this.getOneFieldTooltips(type, fields[i], obj, prefix));
            }
            type = type.getSuperclass();
        }
        return tooltips.toString();
    }
    
    private String getTooltip(String name, String identifier)
    {
        String tooltip = "<h3>"+name+"</h3>\n";
        // The identifier becomes the table's id attribute, giving each field's entry a distinct
        // key in the generated page.
        tooltip = tooltip + "<table id=\""+identifier+"\">\n";
        // Every entry gets the same two fixed rows of text.
        tooltip = tooltip + "<tr><td>First line..</td></tr>\n";
        tooltip = tooltip + "<tr><td>Second line..</td></tr>\n";
        tooltip = tooltip + "</table>\n";
        return tooltip;
    }
    
    private String readTemplateFile(String fileName) throws Exception
    {
        StringBuilder template = new StringBuilder();
        FileReader fr = null;
        try
        {
            // FileReader decodes with the platform default charset.
            fr = new FileReader(fileName);
            int ch = fr.read();
            while (ch != -1)
            {
                // Characters are read one at a time until read returns -1 at end of file.
                template.append(String.valueOf((char) ch));
                ch = fr.read();
            }
        } finally 
        {
            // The reader is closed even when reading fails; the exception still propagates to the
            // caller.
            if (fr != null) fr.close();
        }
        return template.toString();
    }
    
    private String replaceKeyword(String template, String keyword, String text)
    {
        // indexOf returns -1 when the keyword is absent, and substring(0, -1) then throws
        // StringIndexOutOfBoundsException.
        int index = template.indexOf(keyword);
        String newTemplate = template.substring(0, index)+text+
                             template.substring(index+keyword.length(), template.length());
        return newTemplate;
    }

    /**
     * The user enters only the part after the "obvatia.forms." prefix. Cancel returns null.
     */
    private String chooseClassName()
    {
        // The confirm dialog shows both array entries, a label and the text field. The field is
        // read from the same array after the dialog closes.
        Object[] options = new Object[2];
        options[0] = "Enter class name: obvatia.forms.";
        options[1] = new JTextField();
        if (JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(this, options,
                                                      "Choose class", 
                                                      JOptionPane.OK_CANCEL_OPTION, 
                                                      JOptionPane.INFORMATION_MESSAGE))
        {
            return null;
        } else
        {
            return "obvatia.forms." + ((JTextField) options[1]).getText();
        }
    }
    
    private Class enterClass()
    {
        try
        {
            String className = chooseClassName();
            if (className == null) return null;
            // Class.forName also initializes the class. An unknown name throws
            // ClassNotFoundException, which the catch below reports.
            Class type = Class.forName(className);
            return type;
        } catch (Exception ex)
        {
            // Any failure only shows a message; the method then returns null and no row is added.
            JOptionPane.showMessageDialog(this, ex.getMessage()+
                ". Not found !");
        }
        return null;
    }
    
    private void jbInit()
    {
        lblFileName = new JLabel("Help file name");
        txtFileName = new JABSStringTextField();
        txtFileName.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        tblClasses = new JABSTable(tmAccClasses);
        tblClasses.setPreferredSize(ABSGridBagPanel.HUGE_2_FIELD);
        btnAddClass = new JButton("Add class");
        btnAddClass.addActionListener(this);
        btnOk = new JButton("Ok");
        btnOk.addActionListener(this);
        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(lblFileName, 1, 1);
        panel.addComponent(txtFileName, 1, 2);
        JABSScrollTablePane scrollPane = new JABSScrollTablePane(tblClasses);
        // The class table sits in a scroll pane and is added with filling, unlike the other
        // components.
        panel.addFilledComponent(scrollPane, 2, 1, 3, 3, 1);
        panel.addComponent(btnAddClass, 2, 4);
        panel.addComponent(btnOk, 3, 4);
        
        this.setContentPane(panel);
        pack();
        // Because setVisible is called here, the no-argument constructor shows the dialog as soon
        // as it runs.
        setVisible(true);
    }
    
    /**
     * Each row of the single column is a Class object. The outer class reads the classes list
     * directly when it builds the page.
     */
    private class TMAccessibleClasses extends AbstractTableModel
    {
        private ArrayList classes = new ArrayList();
        
        public int getRowCount()
        {
            return classes.size();
        }

        public int getColumnCount()
        {
            return 1;
        }
        
        public Object getValueAt(int row, int col)
        {
            return classes.get(row);
        }
        
        public void addRow(Class cls) {
            classes.add(cls);
            // fireTableDataChanged makes the attached table repaint with the new row. addRow does
            // not check for duplicates, so the same class can be added again.
            fireTableDataChanged();
        }
    }
}
