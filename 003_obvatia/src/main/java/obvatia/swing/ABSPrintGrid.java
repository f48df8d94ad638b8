/*
 * Renders a Swing table as an HTML report file built from a template whose six keywords must all
 * be present. The constructor captures column names, classes and percentage widths in view order,
 * and counts the rows to print, either all of them or only the selected ones. printInFile reads
 * and checks the template, fills the head, logo, title, selection and header keywords, then splits
 * at the row keyword and streams each row and an optional footer straight to the file. The
 * progress bar advances once per fill step and once per row. The static template and report
 * folders are shared by every instance and must be set before printing.
 */
package obvatia.swing;

import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class ABSPrintGrid {
	public final static String TEMPLATE_NAME = "Template.htm";
	/**
	 * Folder holding the template, the logo and the yes/no images; it is joined to file names by
	 * plain concatenation.
	 */
	private static String pathTemplate = "";
	/**
	 * Folder where report files are written; it also prefixes the returned file name.
	 */
	private static String pathReports = "";
	private String title; 
	private JABSTable table;
	/**
	 * Rows to print: the model row count, or the selected row count when only selected lines are
	 * printed. printTableRows recomputes it for the selected case.
	 */
	private int noOfRows;
	private ArrayList selectionHeader;
	private ABSPrintGridHeaderRow selectionCriteria;
	private JABSTablePanel tpanel;
	/**
	 * Width of each view column as a whole percentage of the table width, filled by the
	 * constructor.
	 */
	private int[] colWidth;
	private String[] colName;
	private Class[] colClass;
	private boolean printOnlySelectedLines;
	

	public ABSPrintGrid(JABSTablePanel tablePanel) {
		this(tablePanel, false);
	}
	public ABSPrintGrid(JABSTablePanel tablePanel, boolean printOnlySelectedLines) {
		this(tablePanel.getTable(),tablePanel.getReportTitle(),tablePanel.getSelectionCriteriaText(),
			 tablePanel.getHeaderForPrint(), tablePanel, printOnlySelectedLines);
	}
	public ABSPrintGrid(JABSTable table,String title,ABSPrintGridHeaderRow selectionCriteria,ArrayList selectionHeader) {
		this(table, title, selectionCriteria, selectionHeader, null, false);
	}
	/**
	 * When a panel is given, its table and model are used to count rows instead of the table
	 * argument; columns always come from the table argument.
	 */
	public ABSPrintGrid(JABSTable table,String title,ABSPrintGridHeaderRow selectionCriteria,ArrayList selectionHeader, JABSTablePanel tpanel, boolean printOnlySelectedLines) {
		this.printOnlySelectedLines = printOnlySelectedLines;
		if (tpanel != null) {
			if (printOnlySelectedLines) {
				noOfRows = tpanel.getTable().getSelectedRowCount();
			} 
			else {
				noOfRows = tpanel.getTableModel().getRowCount();
			}
		} else {
			if(printOnlySelectedLines) {
				noOfRows = table.getSelectedRowCount();
			} else {
				noOfRows = table.getModel().getRowCount();
			}
		}
		this.title = title;
		this.table = table;
		this.selectionCriteria = selectionCriteria;
		this.selectionHeader = selectionHeader;
		this.tpanel = tpanel;
		TableColumnModel tcm = table.getColumnModel();
		TableModel tm = table.getModel();
		colWidth = new int[tcm.getColumnCount()];
		colName = new String[tcm.getColumnCount()];
		colClass = new Class[tcm.getColumnCount()];
		int totalWidth = 0;
		// Arrays are indexed by view column, while names and classes are read from the model
		// through convertColumnIndexToModel, so reordered columns print as shown.
		for (int i = 0; i < tcm.getColumnCount(); i++) {
			colWidth[i] = tcm.getColumn(i).getWidth();
			totalWidth += colWidth[i];
			int modelIndex = table.convertColumnIndexToModel(i);
			colName[i] = tm.getColumnName(modelIndex);
			colClass[i] = tm.getColumnClass(modelIndex);
		}
		// column widths as percentages of the total width
		for (int i = 0; i < tcm.getColumnCount(); i++) {
			// Integer division truncates, so the percentages can sum to less than 100; for
			// example, three columns of 100 pixels give 33 each, 99 in all.
			colWidth[i] = colWidth[i] * 100 / totalWidth;
		}
	}
	/**
	 * Returns -1 when the setting cannot be read; that value is passed on unchanged to the charset
	 * lookups.
	 */
	private int readAsciiCharset() {
        int asciiCharset = -1;
        try {
            asciiCharset = ProxyAppServer.getInstance().getIntegerSettingValue("EXPORTCHARSET");
        } catch (Exception e) {
        }
        return asciiCharset;
    }
    /**
     * Builds the report file and returns its name as the report folder followed by the encoded
     * file name. IOExceptions are rethrown after the writer is closed; a failure while closing is
     * only logged.
     */
    public String printInFile(JProgressBar progressBar) throws Exception {
		String template = readTemplateFile();
		checkTemplate(template);
		
		OutputStreamWriter osw = null;
		File file = null;
		String myTitle = title;
		if (myTitle == null) {
			myTitle = "";
		}
        if (ABSSettings.isChineseLanguageSelected()) {
            //replace these characters
            //since they are used in file names
            myTitle = myTitle.replace('\\', '_');
            myTitle = myTitle.replace('/', '_');
        }
        // The file name comes from the title; for example, "Open Orders" becomes
        // "Open_Orders.htm", and a blank title becomes "TEMP.htm".
        myTitle = myTitle.replace(' ', '_');
        if (myTitle.trim().equals("")) {
            myTitle = "TEMP";
        }
        String fileName = myTitle.trim() + ".htm";
        int asciiCharset = readAsciiCharset();
        try {
            // The name is URL-encoded in the same charset that the writer uses below.
            fileName = URLEncoder.encode(fileName, ABSUtil.getCharsetForSystemSetting(asciiCharset));
			file = new File(pathReports, fileName);
            fileName = pathReports + fileName;
            // Any earlier report with the same name is deleted first, so the file always starts
            // empty.
            if(file.exists()) {
                file.delete();
            }
            file.createNewFile();
            osw = new OutputStreamWriter(new FileOutputStream(file.getAbsolutePath(), file.exists()), Charset.forName(ABSUtil.getCharsetForSystemSetting(asciiCharset)));
			
			// The keyword replacements must all run before the split below, because the split
			// index is taken from the fully substituted template.
			template = replaceKeyword(template, "<%HeadTitle%>", title == null ? "" : title);
			template = replaceKeyword(template, "%charsetCode%", ABSUtil.getCharsetIANAForSystemSetting(asciiCharset));
			progressBar.setValue(1);
			
            String companyCode = null;
            try {
                companyCode = (ProxyAppServer.getInstance().getStringSettingValue("COMPANYCODE"));
            } catch (Exception ex) {
                ExceptionHandler.handleWithLogOnly(ex, "Error getting system setting "+companyCode);
            }
            // The logo keyword gets a company-specific prefix only when the company code was read
            // and that company's logo file exists in the template folder; otherwise it gets the
            // bare template folder.
            File testExistLogoFile = new File(pathTemplate, companyCode + "_logo.jpg");
            if(companyCode != null && testExistLogoFile.exists()) {
            	template = replaceKeyword(template, "<%LogoPath%>", pathTemplate+System.getProperty("file.separator")+companyCode+"_");
            } else {
            	template = replaceKeyword(template, "<%LogoPath%>", pathTemplate);
            }
			
			progressBar.setValue(2);
			template = replaceKeyword(template, "<%Title%>", title == null ? "" : title);
			progressBar.setValue(3);
			template = replaceKeyword(template, "<%Selections%>", getSelections());
			progressBar.setValue(4);
			template = replaceKeyword(template, "<%TableHeader%>", getTableHeader());
			progressBar.setValue(5);

			// The template is split at the row keyword so rows can be streamed to the file instead
			// of being built in memory. The write stops just before the keyword, and 13 is the
			// length of "<%TableRows%>".
			int index = template.indexOf("<%TableRows%>");
			osw.write(template.substring(0, index));
			printTableRows(progressBar,osw);
			osw.write(template.substring(index + 13));
			return fileName;
		} 
        catch(IOException ex) {
            throw ex;
        }
        finally {
            try {
                if(osw != null) {
                    osw.close();
                }
            }
            catch(IOException ex) {
                ExceptionHandler.handleWithLogOnly(ex,"Error closing file !");
            }
        }
	}
	public static String getPathTemplate() {
		return pathTemplate;
	}
	public static void setPathTemplate(String newPathTemplate) {
		pathTemplate = newPathTemplate;
	}
	public static String getPathReports() {
		return pathReports;
	}
	public static void setPathReports(String newPathReports) {
		pathReports = newPathReports;
	}
	/**
	 * Replaces only the first occurrence of the keyword; a template without the keyword is
	 * returned unchanged.
	 */
	private String replaceKeyword(String template, String keyword, String text) {
		int index = template.indexOf(keyword);
		if (index < 0) {
			return template;
		}
		String newTemplate = template.substring(0, index) + text
				+ template.substring(index + keyword.length(), template.length());
		return newTemplate;
	}
	/**
	 * Builds the selection rows: the criteria row holds its label and first value as they are,
	 * while each header row holds a label and two values at 10/10/80 percent widths, formatted by
	 * their runtime class. Returns an empty string when neither is set.
	 */
	private String getSelections() {
		if (selectionCriteria == null && selectionHeader == null) {
			return "";
		}
		StringBuilder selections = new StringBuilder();
		if (selectionCriteria != null) {
			selections.append("\t<TR>\n");
			selections.append("\t\t<TD " + "CLASS=\"SELECTHEAD\" " + "WIDTH=\""
					+ "10%" + "\"" + ">" + selectionCriteria.getLabel() + "</TD>");
			selections.append("\t\t<TD " + "CLASS=\"SELECTHEAD\" " + "WIDTH=\""
					+ "10%" + "\"" + ">" + selectionCriteria.getValue1() + "</TD>");
			selections.append("\t</TR>\n");
		}
		if (selectionHeader != null) {
			Iterator it = selectionHeader.iterator();
			while (it.hasNext()) {
				ABSPrintGridHeaderRow headerRow = (ABSPrintGridHeaderRow) it.next();
				selections.append("\t<TR>\n");
				selections.append("\t\t<TD " + "CLASS=\"SELECTHEAD\" " + "WIDTH=\""
						+ "10%" + "\"" + ">" + headerRow.getLabel() + "</TD>");
	        	// A null value prints as an empty cell, and a Boolean value prints as the yes or
	        	// no image.
	        	String value1 = headerRow.getValue1() == null ? "" : getValueAsString(headerRow.getValue1().getClass(), headerRow.getValue1());
				selections.append("\t\t<TD " + "CLASS=\"SELECTHEAD\" " + "WIDTH=\""
						+ "10%" + "\"" + ">" + value1 + "</TD>");
				String value2 = headerRow.getValue2() == null ? "" : getValueAsString(headerRow.getValue2().getClass(), headerRow.getValue2());
                selections.append("\t\t<TD " + "CLASS=\"SELECTHEAD\" " + "WIDTH=\""
						+ "80%" + "\"" + ">" + value2 + "</TD>");
				selections.append("\t</TR>\n");
			}
		}
		return selections.toString();
	}
	private String getTableHeader() {
		StringBuilder tableHeader = new StringBuilder(); 
		tableHeader.append("\t<TR>\n");
		// Boolean columns are always centred; other columns take their alignment from the renderer
		// of the first row, or stay left when there are no rows to print.
		for (int col = 0; col < table.getColumnCount(); col++) {
			if (colClass[col].equals(Boolean.class)) {
				tableHeader.append("\t\t<TD " + "CLASS=\"HEADCELL\" " + "WIDTH=\""
						+ colWidth[col] + "%\" align=middle>" + colName[col]
						+ "</TD>");
			} else {
				String align = "left";
				if (noOfRows > 0) {
					// Row 0 is used even when only selected lines are printed.
					TableCellRenderer tcr = table.getCellRenderer(0, col);
					Component comp = tcr.getTableCellRendererComponent(table,
							table.getValueAt(0, col), false, false, 0, col);
					if (comp instanceof JLabel) {
						JLabel label = (JLabel) comp;
						switch (label.getHorizontalAlignment()) {
						case SwingConstants.LEFT:
							align = "left";
							break;
						case SwingConstants.CENTER:
							align = "middle";
							break;
						case SwingConstants.RIGHT:
							align = "right";
							break;
						}
					}
				}
				tableHeader.append("\t\t<TD " + "CLASS=\"HEADCELL\" " + "WIDTH=\""
					+ colWidth[col] + "%\" align="+align+">" + colName[col] + "</TD>");
			}
		}
		tableHeader.append("\t</TR>\n");
		return tableHeader.toString();
	}
	/**
	 * Writes one HTML row per printed row, alternating the TD1 and TD2 styles by row parity. Each
	 * row is flushed as soon as it is built, so memory use does not grow with the table size.
	 */
	private void printTableRows(JProgressBar progressBar,OutputStreamWriter fw) throws IOException {
		int row = 0;
		boolean boldRow = false;
		// In selected-only mode, view indices come from the current selection, so the selection
		// must not change between construction and printing.
		int[] selected = table.getSelectedRows();
		if(printOnlySelectedLines) {
			noOfRows = selected.length;
		}
		for (int i = 0; i < noOfRows; i++) {

			if(printOnlySelectedLines) {
				row = selected[i];
			}
			else {
				row = i;
			}
			// A row is bold if either the table or the panel marks it bold.
			boldRow = table.shouldRowUseBoldFont(row) || (tpanel != null && tpanel.isRowShowInBold(row));
			String tableRows = "\t<TR>\n";
			// Data for the cells 
			String className = (row % 2 == 0) ? "TD1" : "TD2";
			for (int col = 0; col < table.getColumnCount(); col++) {
				// Boolean columns print as an image, and a null cell counts as false.
				if (colClass[col].equals(Boolean.class)) {
					boolean boolValue = table.getValueAt(row, col) == null ? false
							: ((Boolean) table.getValueAt(row, col))
									.booleanValue();
					String text = boolValue ? "<img src=\"" + pathTemplate
							+ "yes.gif\"  alt=\"\" border=\"0\">" : "<img src=\""
							+ pathTemplate + "no.gif\"  alt=\"\" border=\"0\">";
					tableRows +=			
							"\t\t<TD " + "CLASS=\"" + className + "\""
							+ " align=middle" + ">" + text + "</TD>";
				} else {
					// For other columns the cell's own renderer decides what is printed, so the
					// report shows the displayed text rather than the raw value.
					TableCellRenderer tcr = table.getCellRenderer(row, col);
					Component comp = tcr.getTableCellRendererComponent(table,
							table.getValueAt(row, col), false, false, row, col);
					if (comp instanceof JLabel) {
						JLabel label = (JLabel) comp;
						String align = "left";
						switch (label.getHorizontalAlignment()) {
						case SwingConstants.LEFT:
							align = "left";
							break;
						case SwingConstants.CENTER:
							align = "middle";
							break;
						case SwingConstants.RIGHT:
							align = "right";
							break;
						}
						Color fgColor = label.getForeground();
						String color = "rgb(" + fgColor.getRed() + ","
								+ fgColor.getGreen() + "," + fgColor.getBlue()
								+ ")";
						// A Color value prints as an empty cell with that background colour
						// instead of text.
						if(table.getValueAt(row, col) instanceof Color) {
							Color cl = (Color) table.getValueAt(row,col);
							tableRows += "\t\t<TD " + " bgcolor=\"RGB(" + cl.getRed() + ", " + cl.getGreen() + ", " + cl.getBlue() + ")\"></TD>";
						}
						else {
							// Label text is HTML-escaped and printed in the label's foreground
							// colour; for example, a red label gives font color=rgb(255,0,0).
							tableRows += "\t\t<TD " + "CLASS=\"" + className
							+ "\""
							+ " align=" + align + "><font color=" + color + ">" 
							+ (boldRow ? "<b>" : "")
							+ ABSUtil.escapeHTML(label.getText()) 
							+ (boldRow ? "</b>" : "")
							+ "</font>"
							+ "</TD>";
						}
					} else if (comp instanceof JCheckBox) {
						JCheckBox cb = (JCheckBox) comp;
						String text = cb.isSelected() ? "<img src=\""
								+ pathTemplate + "yes.gif\"  alt=\"\" border=\"0\">"
								: "<img src=\"" + pathTemplate
										+ "no.gif\"  alt=\"\" border=\"0\">";
						tableRows += 
								"\t\t<TD " + "CLASS=\"" + className + "\""
								+ " align=right" + ">" + text + "</TD>";
					} else {
						// Components that are neither labels nor checkboxes fall back to the raw
						// value's string, which is not escaped.
						tableRows += 
								"\t\t<TD " + "CLASS=\"" + className + "\""
								+ ">" + (boldRow ? "<b>" : "") + getValueAsString(colClass[col],table.getValueAt(row, col)) 
								+ (boldRow ? "</b>" : "") + "</TD>";
					}
				}
				tableRows += "\n";
			}
			tableRows += "\t</TR>\n";
			fw.write(tableRows);
			fw.flush();
			// Adds one progress step per row after the five template steps.
			progressBar.setValue(progressBar.getValue()+1);
		}
		
		// A footer row is written only when the panel, its model and its footer all exist.
		if (tpanel != null && tpanel.getTableModel() != null && tpanel.getFooter() != null) {
			StringBuilder tableFooter = new StringBuilder(); 
			tableFooter.append("\t<TR>\n");
			// Data for the cells 
			String className = (row % 2 == 0) ? "TD1" : "TD2";
			int boldCol = tpanel.getBoldColumnFooter();
			int c = 0;
			for (int col = 0; col < table.getColumnCount(); col++) {
				c = table.convertColumnIndexToModel(col);
				TableCellRenderer tcr = tpanel.getFooter().getDefaultRenderer();
				// Both the renderer and the non-label branch read the footer value at model
				// index c.
				Component comp = tcr.getTableCellRendererComponent(table, tpanel.getTableModel().getColumnFooterValue(c), false, false, 0, col);
				if (comp instanceof JLabel) {
					JLabel label = (JLabel) comp;
					tableFooter.append(
						"\t\t<TD " + "CLASS=\"" + className + (c == boldCol ? "\">" : "\" align=right>")
						+ (c == boldCol ? "<b>" : "")
						+ label.getText()
						+  (c == boldCol ? "</b>" : "")
						+ "</TD>\n");
				} else {
					tableFooter.append(
						"\t\t<TD " + "CLASS=\"" + className + (c == boldCol ? "\">" : "\" align=right>")
						+ (c == boldCol ? "<b>" : "")
						+ getValueAsString(colClass[col],tpanel.getTableModel().getColumnFooterValue(c))
						+  (c == boldCol ? "</b>" : "")
						+ "</TD>\n");
				}
			}
			tableFooter.append("\t</TR>\n");
			fw.write(tableFooter.toString());
			fw.flush();
		}
	}
	/**
	 * Boolean types become the yes or no image, and null becomes a non-breaking space so the cell
	 * keeps its shape; anything else uses toString.
	 */
	private String getValueAsString(Class type, Object val) {
		if (type.equals(Boolean.class)) {
			boolean boolValue = val == null ? false : ((Boolean) val).booleanValue();
			String text = boolValue ? "<img src=\"" + pathTemplate	+ "yes.gif\"  alt=\"\" border=\"0\">" : "<img src=\"" + pathTemplate
							+ "no.gif\"  alt=\"\" border=\"0\">";
			return text;
		} else {
			return val == null ? "&nbsp;" : val.toString();
		}
	}
	private String readTemplateFile() throws Exception {
		StringBuilder template = new StringBuilder();
		// Reads the template one character at a time with the platform default charset; the
		// template folder must end with a separator, because the name is appended directly.
		FileReader fr = new FileReader(pathTemplate + TEMPLATE_NAME);
		for (int ch = fr.read(); ch != -1; ch = fr.read()) {
			template.append(String.valueOf((char)ch));
		}
		fr.close();
		return template.toString();
	}
	/**
	 * Throws IllegalArgumentException naming the first of the six keywords that is missing, in the
	 * order in which printInFile fills them.
	 */
	private void checkTemplate(String template) throws Exception {
		if (template == null)
			throw new IllegalArgumentException("Report template is empty !");
		if (template.indexOf("<%HeadTitle%>") == -1)
			throw new IllegalArgumentException(
					"Keyword \"<%HeadTitle%>\" not found in report template!");
		if (template.indexOf("<%LogoPath%>") == -1)
			throw new IllegalArgumentException(
					"Keyword \"<%LogoPath%>\" not found in report template!");
		if (template.indexOf("<%Title%>") == -1)
			throw new IllegalArgumentException(
					"Keyword \"<%Title%>\" not found in report template!");
		if (template.indexOf("<%Selections%>") == -1)
			throw new IllegalArgumentException(
					"Keyword \"<%Selections%>\" not found in report template!");
		if (template.indexOf("<%TableHeader%>") == -1)
			throw new IllegalArgumentException(
					"Keyword \"<%TableHeader%>\" not found in report template!");
		if (template.indexOf("<%TableRows%>") == -1)
			throw new IllegalArgumentException(
					"Keyword \"<%TableRows%>\" not found in report template!");
	}
}
