package obvatia.reportserver;

import obvatia.util.ExceptionHandler;

import com.inet.report.FieldElement;
import com.inet.report.SpecialField;

import java.io.File;
import java.sql.Time;
import java.util.Calendar;

/**
 * Static helpers for report file names, version labels, formula text and report location lookup.
 */
public class Utils extends RptServerUtils {

	/**
	 * Returns the file name without path and last extension, keeping the original case; e.g.
	 * C:\rpt\Sales.rpt gives Sales.
	 */
	public static String getPrefixFileNameExported(String reportName) {
	  // get file name without path
	  String pathReportName = reportName.toLowerCase();

	  int dotIndex = pathReportName.lastIndexOf(".");
	  if (dotIndex < 0) {
	    dotIndex = pathReportName.length();
	  }
	  int startIndex = dotIndex - 1;
	  // Walks back from the dot to the last slash or backslash; with no separator, startIndex ends
	  // at -1 and becomes 0.
	  while (startIndex >= 0 && pathReportName.charAt(startIndex) != '\\' && pathReportName.charAt(startIndex) != '/') {
	    --startIndex;
	  }
	  ++startIndex;

	  String prefixFileNameExported = reportName.substring(startIndex, dotIndex);
	  return prefixFileNameExported;
	}
 public static String getReportFileName(String reportFileName) {

		 String fileName = reportFileName;

		 int backslashIndex = reportFileName.lastIndexOf('\\');
		 int slashIndex = reportFileName.lastIndexOf('/');

		 // Takes whichever separator comes last, so mixed paths such as a/b\c.rpt give c.rpt.
		 int separatorIndex = ((slashIndex > backslashIndex) ? slashIndex : backslashIndex);

		 if (separatorIndex >= 0) {
		 fileName = reportFileName.substring(separatorIndex + 1, reportFileName.length());
		 }
		 return fileName;
 }

  //================================================================================
  public static String getTimeFromStringToString(String value) {

    String hh = value.substring(0, 2);
    String mm = value.substring(3, 5);
    String ss = value.substring(6, 8);

    return "Time("+hh+", "+mm+", "+ss+")";
  }

  //================================================================================
  public static Time getTimeFromString(String value) {
    Time time = null;
    try {
      String hh = value.substring(0, 2);
      String mm = value.substring(3, 5);
      String ss = value.substring(6, 8);
      Calendar cal = Calendar.getInstance();
      // Only the time of day counts; the fixed date just anchors the Time value. Bad input is
      // printed and null returned.
      cal.clear();
      cal.set(2004, 1, 16, Integer.parseInt(hh), Integer.parseInt(mm), Integer.parseInt(ss));
      time = new Time(cal.getTimeInMillis());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return time;
  }
//================================================================================
public static String trimNewLineChars(String s) {
  while (s != null && (s.endsWith("\r") || s.endsWith("\n"))) {
    s = s.substring(0, s.length() - 1);
  }
  return s;
}
//================================================================================
public static String trimNewLineAndSpaceChars(String s) {
	 while (s != null && (s.endsWith("\r") || s.endsWith("\n") || s.endsWith(" "))) {
	  s = s.substring(0, s.length() - 1);
	 }
	 return s;
 }

//================================================================================
//================================================================================
public static boolean isVersionLabel(String label) {
  if (label == null || label.length() < 2)
    return false;

  // label does not start with 'v.' or 'v '
  if (!label.substring(0, 2).equalsIgnoreCase("v.") && !label.substring(0, 2).equalsIgnoreCase("v "))
    return false;

  String hlp = label.substring(2, label.length());
  hlp = hlp.trim();

  if (hlp.length() != 8 && hlp.length() != 10)
    return false; // the rest of the label must have 8 or 10 characters

  return (Character.isDigit(hlp.charAt(0))
      && Character.isDigit(hlp.charAt(1))
      && (hlp.charAt(2) == '-' || hlp.charAt(2) == '.')
      && Character.isDigit(hlp.charAt(3))
      && Character.isDigit(hlp.charAt(4))
      && (hlp.charAt(5) == '-' || hlp.charAt(5) == '.')
      && Character.isDigit(hlp.charAt(6))
      && Character.isDigit(hlp.charAt(7))

      && (hlp.length() == 8
      || (hlp.length() == 10 &&
      Character.isDigit(hlp.charAt(8)) &&
      Character.isDigit(hlp.charAt(9))
      )));
}

//================================================================================
//================================================================================
// reports have as first label an value in format
// 'v.YY-MM-DD' e.g. v.02-04-11 meaning: April 11, 2002
public static boolean isVersionLabelOld(String label) {

if (label == null || label.length() < 2)
 return false;

// label does not start with 'v.' or 'v '
if (!label.substring(0, 2).equalsIgnoreCase("v.") && !label.substring(0, 2).equalsIgnoreCase("v "))
 return false;

if (label.length() == 10) { // format 'v.YY-MM-DD' e.g. v.02-04-11 meaning: April 11, 2002
	if (label.substring(4, 5).equals("-") && label.substring(7, 8).equals("-")) {
		char c0 = '0';
		char c9 = '9';

		// test if corresponding digits are used
		if (label.charAt(2) >= c0 && label.charAt(2) <= c9 && label.charAt(3) >= c0 && label.charAt(3) <= c9 &&
		 label.charAt(5) >= c0 && label.charAt(5) <= c9 && label.charAt(6) >= c0 && label.charAt(6) <= c9 &&
		 label.charAt(8) >= c0 && label.charAt(8) <= c9 && label.charAt(9) >= c0 && label.charAt(9) <= c9)
		 return true;
	}
	return false;
} else if (label.length() == 11) { // alternate format 'v. YY-MM-DD' e.g. v. 02-04-11 meaning: April 11, 2002
	if (label.substring(5, 6).equals("-") && label.substring(8, 9).equals("-")) {
		char c0 = '0';
		char c9 = '9';
		// test if corresponding digits are used
		if (label.charAt(3) >= c0 && label.charAt(3) <= c9 && label.charAt(4) >= c0 && label.charAt(4) <= c9 &&
		 label.charAt(6) >= c0 && label.charAt(6) <= c9 && label.charAt(7) >= c0 && label.charAt(7) <= c9 &&
		 label.charAt(9) >= c0 && label.charAt(9) <= c9 && label.charAt(10) >= c0 && label.charAt(10) <= c9)
			 return true;
	}
	return false;
} else if (label.length() == 12) {
	if (label.substring(4, 5).equals("-") && label.substring(7, 8).equals("-")) {
		char c0 = '0';
		char c9 = '9';
		// test if corresponding digits are used
		if (label.charAt(2) >= c0 && label.charAt(2) <= c9 && label.charAt(3) >= c0 && label.charAt(3) <= c9 &&
		 label.charAt(5) >= c0 && label.charAt(5) <= c9 && label.charAt(6) >= c0 && label.charAt(6) <= c9 &&
		 label.charAt(8) >= c0 && label.charAt(8) <= c9 && label.charAt(9) >= c0 && label.charAt(9) <= c9 &&
		 label.charAt(10) >= c0 && label.charAt(10) <= c9 && label.charAt(11) >= c0 && label.charAt(11) <= c9)
		 return true;
	}
	return false;
} else if (label.length() == 13) {
	if (label.substring(5, 6).equals("-") && label.substring(8, 9).equals("-")) {
		char c0 = '0';
		char c9 = '9';
		// test if corresponding digits are used
		if (label.charAt(3) >= c0 && label.charAt(3) <= c9 && label.charAt(4) >= c0 && label.charAt(4) <= c9 &&
		 label.charAt(6) >= c0 && label.charAt(6) <= c9 && label.charAt(7) >= c0 && label.charAt(7) <= c9 &&
		 label.charAt(9) >= c0 && label.charAt(9) <= c9 && label.charAt(10) >= c0 && label.charAt(10) <= c9 &&
		 label.charAt(11) >= c0 && label.charAt(11) <= c9 && label.charAt(12) >= c0 && label.charAt(12) <= c9)
		 return true;
	}
	return false;
} else
	return false;
}
//================================================================================
//================================================================================

public static void setColorsForFormattedFields(FieldElement fElem, boolean disableColors) {
setColorsForFormattedFields(fElem, -1, disableColors);
}

//================================================================================
// Sets back and font color of a formatted field; a negative color selects
// the first color scheme, any other value the second one

public static void setColorsForFormattedFields(FieldElement fElem, int color, boolean disableColors) {

if (disableColors) { // if colors disabled .. simply return
	return;
}

if (fElem == null) {
	return;
}

try {
	// A color of -1, as passed by the shorter overload, picks the first scheme.
	if (color < 0) {
		fElem.setBackColor(0x00FFFF);
		fElem.setFontColor(0xFF0000);
	} else {
		fElem.setBackColor(0x000000);
		fElem.setFontColor(0xFFFFFF);
	}
} catch (Exception e) {
	ExceptionHandler.handle(e);
}
}

//================================================================================
// remove comments inside the formula of formula fields
// comments are marked by the starting characters '//'
public static String trimComments(String formula) {
	if (formula == null) {
		return null;
	}
	String initialFormula = formula;
	int i = formula.indexOf("//"); // contains the possition of the first occurrence of comments
	if (i < 0) { // there is no comments, we can return the formula as it is
		return formula;
	}
	StringBuilder cleanedFormula = new StringBuilder("");
	int init = 0;
	// Setting formula to null ends the loop once a comment runs to the end of the text.
	while (formula != null && i >= 0 && i <= formula.length()) {
		cleanedFormula.append(formula.substring(init, i));
		i++;
		while ((i < formula.length()) && (formula.charAt(i) != '\r') && (formula.charAt(i) != '\n')) {
			i++;
		}
		while ((i < formula.length()) && ((formula.charAt(i) == '\r') || (formula.charAt(i) == '\n'))) {
			i++;
		}
		if (i < formula.length()) {
			cleanedFormula.append("\n");
			init = i;
			i = formula.indexOf("//", init);
			// After the last comment the rest of the text is copied and the loop ends because i is
			// negative.
			if (i < 0) {
				cleanedFormula.append(formula.substring(init, formula.length()));
			}
		} else {
			formula = null;
		}
	}
	return cleanedFormula.toString();
}

// ================================================================================
//search report file in the reports path
//if there is no such report in the report path return null
public static String getReportPath(String reportName) {
	reportName = Utils.getReportFileName(reportName);
	String rptName = reportName;

    if (rptName.trim().toLowerCase().endsWith(".rpt")) {
      int i = rptName.toLowerCase().lastIndexOf(".rpt");
      rptName = rptName.substring(0, i);
    }
    // The .rpt extension is removed case-insensitively, so Report.RPT also yields Report.xml as
    // the fallback name.
    String xmlRptName = rptName + ".xml";

    String path = null;

    //check which location of the standard reports we use
    //if there is no such report in the customer path check abs modified
    path = getReportPathInFolder(ReportListener.ReportLocationType.CUSTOMER, reportName, xmlRptName);
  	if (path != null) return path;

  	path = getReportPathInFolder(ReportListener.ReportLocationType.ABSMODIFIED, reportName, xmlRptName);
  	if (path != null) return path;

  	path = getReportPathInFolder(ReportListener.ReportLocationType.STANDARD, reportName, xmlRptName);
  	if (path != null) return path;

	return path;
}

// ================================================================================
public static String getReportFolderName(String reportName) {
	reportName = Utils.getReportFileName(reportName);
	String rptName = reportName;

    if (rptName.trim().toLowerCase().endsWith(".rpt")) {
      int i = rptName.toLowerCase().lastIndexOf(".rpt");
      rptName = rptName.substring(0, i);
    }
    String xmlRptName = rptName + ".xml";

    String path = null;

    //check which location of the standard reports we use
    //if there is no such report in the customer path check abs modified
    path = getReportPathInFolder(ReportListener.ReportLocationType.CUSTOMER, reportName, xmlRptName);
  	if (path != null) return ReportListener.ReportLocationType.CUSTOMER.toString();

  	path = getReportPathInFolder(ReportListener.ReportLocationType.ABSMODIFIED, reportName, xmlRptName);
  	if (path != null) return ReportListener.ReportLocationType.ABSMODIFIED.toString();

	// STANDARD is returned even when the report is in no folder.
	return ReportListener.ReportLocationType.STANDARD.toString();
}

// ================================================================================
private static String getReportPathInFolder(ReportListener.ReportLocationType reportLocationType, String reportName, String xmlRptName) {
	String folder = MainReportServer.getInstance().getReportsPath() +
			File.separator + reportLocationType.getFolderName() + File.separator;
	String reportPath = folder + reportName;

	// first try to find the report by its name
	File f = new File(reportPath);
	if (f.exists()) {
		return "file:" + reportPath;
	}

	// if not found try to find it by its report name, but replacing the
	// extension with xml
	reportPath = folder + xmlRptName;
	f = new File(reportPath);
	if (f.exists()) {
		return "file:" + reportPath;
	}

	return null;
}

// ================================================================================
// checks in which path the report exists
// if path is Customer folder or AbsModified folder returns true
// otherwise returns false
public static boolean isTaylorMadeReport(String reportName) {
    	reportName = Utils.getReportFileName(reportName);

    	String rptName = reportName;

        if (rptName.trim().toLowerCase().endsWith(".rpt")) {
          // The extension is removed case-insensitively, so Report.RPT yields Report.xml as the
          // fallback name.
          int i = rptName.toLowerCase().lastIndexOf(".rpt");
          rptName = rptName.substring(0, i);
        }
        String xmlRptName = rptName + ".xml";

        String reportPath = null;

        //check which location of the standard reports we use
        //if there is no such report in the customer path check abs modified
        reportPath = getReportPathInFolder(ReportListener.ReportLocationType.CUSTOMER, reportName, xmlRptName);
      	if (reportPath != null) return true;

      	reportPath = getReportPathInFolder(ReportListener.ReportLocationType.ABSMODIFIED, reportName, xmlRptName);
      	if (reportPath != null) return true;

		return false;
}
// ================================================================================
public static String getOperationName(SpecialField field) {
// Maps special field type codes 0 to 17 to operation names; any other code gives an empty string.
switch (field.getSpecialType()) {
case 0:
 return "PrintDate";
case 1:
 return "PrintTime";
case 2:
 return "ModificationDate";
case 3:
 return "ModificationTime";
case 4:
 return "DataDate";
case 5:
 return "DataTime";
case 6:
 return "RecordNumber";
case 7:
 return "PageNumber";
case 8:
 return "GroupNumber";
case 9:
 return "TotalPageCount";
case 10:
 return "ReportTitle";
case 11:
 return "ReportComments";
case 12:
 return "RecordSelection";
case 13:
 return "GroupSelection";
case 14:
 return "Filename";
case 15:
 return "FileAuthor";
case 16:
 return "FileCreationDate";
case 17:
 return "PageNOfM";
default:
 return "";
}
}
}
