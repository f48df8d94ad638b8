package obvatia.swing;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 * This filter is parameterized with a regular expression.
 * <p>
 * The filter checks changes against the supplied regex, and
 * ignores any edit which doesn't match. Let's start with a
 * very basic filter that accepts only upper-case characters:
 * <p>
 * <code>
 * documentFilter = new RegularExpressionFilter("[A-Z]*");
 * </code>
 * <p>
 * If we want lower-case as well we can create a slightly
 * more lenient filter:
 * <p>
 * <code>
 * documentFilter = new RegularExpressionFilter("[A-Za-z]*");
 * </code>
 * <p>
 * Note that the whole resulting text must match the
 * (case-sensitive) pattern.
 * <p>
 */
public class RegularExpressionFilter extends DocumentFilter {

  /**
   * Pattern.compile throws PatternSyntaxException for a bad regex, so a bad pattern fails at
   * construction time.
   */
  protected Pattern pattern;

  private  String regex;
  /**
   * Constructs a document filter with a regular expression.
   */
  public RegularExpressionFilter(String regex) throws PatternSyntaxException {

    pattern = Pattern.compile(regex);
    this.regex = regex;
  }

  /**
   * Gets the regular expression used by this filter.
   *
   * @return String
   */
  public String getRegEx() { return regex; }

  
  /**
   * This buffer is reused by every edit, so one filter instance checks only one edit at a time.
   */
  protected final StringBuffer stringBuffer = new StringBuffer();

  /**
   * Invokes the super class insert string <i>if</i>
   * the resulting document matches the regular expression.
   */
  @Override
  public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
                           throws BadLocationException {

    stringBuffer.delete(0,stringBuffer.length());
    Document      doc = fb.getDocument();
    // The candidate text is the current document with the edit applied; matches() requires the
    // whole text to match.
    stringBuffer.insert(0,doc.getText(0,doc.getLength()));
    stringBuffer.insert(offset,string);
    // A failing edit is dropped silently. For example, with "[A-Z]*", inserting "c" into "AB" at
    // offset 1 gives "AcB", so nothing is inserted.
    if (pattern.matcher(stringBuffer).matches())
      super.insertString(fb,offset,string,attr);
  }


  /**
   * Invokes the super class remove method <i>if</i>
   * the resulting document matches the regular expression.
   */
  @Override
  public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {

    stringBuffer.delete(0,stringBuffer.length());
    Document      doc = fb.getDocument();
    stringBuffer.insert(0,doc.getText(0,doc.getLength()));
    // Removals are checked too; with "[A-Z]+", deleting the last character is refused.
    stringBuffer.delete(offset,offset+length);
    if (pattern.matcher(stringBuffer).matches())
      super.remove(fb,offset,length);
  }


  /**
   * Invokes the super class replace <i>if</i>
   * the resulting document matches the regular expression.
   */
  @Override
  public void replace(FilterBypass fb, int offset, int length, String string, AttributeSet attr)
                      throws BadLocationException {

    stringBuffer.delete(0,stringBuffer.length());
    Document      doc = fb.getDocument();
    stringBuffer.insert(0,doc.getText(0,doc.getLength()));
    // A replace, such as typing or pasting over a selection, is judged on its combined result, not
    // as a remove followed by an insert.
    stringBuffer.replace(offset,offset+length,string == null ? "" : string);

    if (pattern.matcher(stringBuffer).matches())
      super.replace(fb,offset,length,string,attr);
  }
}
