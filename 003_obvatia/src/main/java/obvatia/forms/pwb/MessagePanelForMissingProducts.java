package obvatia.forms.pwb;

import obvatia.swing.ABSGridBagPanel;
import obvatia.util.ABSFolders;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileNameExtensionFilter;

//---------------------------------------------------------------------------------------------
//
// A panel to be shown to user when recalculation of prices is needed and products prices
// to recalculate are missing.
// A list of products with no price is shown and the user may choose to print the list or save it.
//
public class MessagePanelForMissingProducts extends ABSGridBagPanel {

	   //Translation text
    private ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");
    //Text informing about the problem with the list of products
    private String headerText;
    //List of products with missing price that need recalculation
    private String problems;
    //Proposed name for the file to be saved for the list of products with missing price
    private String fileName;
    
    //------------------------------------------------------------------------------------------------------
    //
    // Constructor.
    //
    public MessagePanelForMissingProducts(String mainMessage, String question, String headerText, String problems, String fileName) {

        // Header text, list and file name are kept for the save and print actions.
        super();
        
        this.headerText = headerText;
        this.problems = problems;
        this.fileName = fileName;

        addComponent(new JLabel(mainMessage), 1, 1, 2, 1);
        
        //Display just the question asking if save or print the list of products with missing price
        if (!ABSUtil.isEmpty(question)) {
            JLabel lblQuestion = new JLabel(question);
            lblQuestion.setFont(lblQuestion.getFont().deriveFont(Font.BOLD));
            addComponent(lblQuestion, 2, 1, 2, 1);
        } else {
            addComponent(new JLabel(), 2, 1, 2, 1);
        }

        //And display header text and list of products which are yet to recalculate price
        //that is missing.
        addComponent(new JLabel(res.getString("msgDetails")), 3, 1, 2, 1);
        
        JTextArea textArea = new JTextArea();
        textArea.setEditable(false);
        // The same text layout is used when saving: header, blank line, then the list.
        textArea.setText(headerText + "\n\n" + problems);
        
        JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setPreferredSize(new Dimension(600, 100));
        
        addComponent(scrollPane, 4, 1, 2, 1);

        //Add button to save the list of products with missing price
        JButton btnSave = new JButton();
        btnSave.setText(res.getString("btnSave_Text"));
        btnSave.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/RptSave.gif"));
        btnSave.addActionListener((ActionEvent ev) -> btnSave_actionPerformed());
        //Add button to print the list of products with missing price
        JButton btnPrint = new JButton();
        btnPrint.setText(res.getString("btnPrint_Text"));
        btnPrint.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Print.gif"));
        btnPrint.addActionListener((ActionEvent ev) -> btnPrint_actionPerformed());
        addComponent(btnSave, 5, 1);
        addComponent(btnPrint, 5, 2);
    }
    //---------------------------------------------------------------------------------------------
    //
    // Save button is pressed, so save to file the list of products that are missing price
    // and need price recalculation when client price list is updated.
    //
    private void btnSave_actionPerformed() {
        
        //Opens dialog to select a file to save to, suggesting a text file.
        JFileChooser fd = new JFileChooser();
        // The suggested name becomes fileName_yyyyMMdd_HHmmss.txt in the user log folder, for
        // example missing_20240131_154500.txt.
        final String[] ext = {"txt"};
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // The folder path is joined directly to the name, so this assumes getUserLogFolder() ends
        // with a separator.
        File proposedFile = new File(ABSFolders.getInstance().getUserLogFolder() + fileName + "_" + sdf.format(Calendar.getInstance().getTime()) + ".txt");
        FileNameExtensionFilter filter = new FileNameExtensionFilter(res.getString("msgFileType"), ext);
        
        fd.setFileFilter(filter);
        fd.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fd.setSelectedFile(proposedFile);
        
        int state = fd.showSaveDialog(this);
        File file = fd.getSelectedFile();
        
        // Cancelling the dialog or having no file chosen writes nothing.
        if(JFileChooser.APPROVE_OPTION == state && file != null) {
            
            try {
                // The outer catch handles a file that cannot be opened; the inner finally closes
                // the stream once it is open.
                PrintStream out = new PrintStream(file);
                
                try {
                    out.print(headerText);
                    // Two println calls leave one blank line between the header and the list.
                    out.println();
                    out.println();
                    out.print(problems);
                    
                } catch ( Exception e ) {
                    ExceptionHandler.handle( e );
                } finally {
                    out.close();
                }
            } catch (Exception f) {
                ExceptionHandler.handle( f );
            }
        }
    }
    //----------------------------------------------------------------------------------------------------------
    //
    // Print button is pressed, so print to paper the list of products that are missing price
    // and need price recalculation when client price list is updated.
    //
    private void btnPrint_actionPerformed() {

        PrinterJob pj = PrinterJob.getPrinterJob();
        PageFormat format = pj.defaultPage();
        // Landscape orientation gives long product lines more width.
        format.setOrientation(PageFormat.LANDSCAPE);
        Book book = JGenerationProgress.createBook(format, headerText, problems, res.getString("msgPage"), Collections.emptyList());
        
        // When the book has no pages, nothing is printed and no dialog is shown.
        if(book.getNumberOfPages() > 0) {
            
            try{                
                // The job is set up and printed only if the user confirms the print dialog.
                if(pj.printDialog()){
                    pj.setPageable(book);
                    pj.print();
                }
                
            }catch(Exception ex){
                    ExceptionHandler.handle(ex);
            }
        }
    }
}
