/*
 * Loads an HTML file into a Swing HTMLDocument and turns the element with a given id into an HTML
 * string that can serve as a tooltip. The constructor reads the whole file once through the
 * text/html editor kit. getToolTip then looks up the id, and parseElement rebuilds markup by
 * walking the element tree recursively. Only tag names are written back, so other attributes are
 * dropped.
 */
package obvatia.swing;

import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class HTMLToolTipDocument {
	
	private HTMLDocument hdoc = null;
	
	public static void createToolTips(File file, Container container) {
	}
	
	public HTMLToolTipDocument(File file) throws Exception {
		hdoc = loadDocument(file);
	}

	public String getToolTip(String id) {
		// HTMLDocument matches on the id attribute; an unknown id makes the method return null.
		Element e = hdoc.getElement(id);
		String text = null;
		if (e != null) {
			text ="<html>"+ parseElement(e) +"</html>";
		}
		return text;
	}
	
	private String parseElement(Element e) {
		HTML.Tag htag = null;
		
		StringBuffer htmlStr = new StringBuffer("");
		StringBuffer strStart = new StringBuffer("");
		StringBuffer strEnd = new StringBuffer("");
		AttributeSet as = e.getAttributes();
		Enumeration attributeNames = as.getAttributeNames();
		while (attributeNames.hasMoreElements()) {
			Object o = attributeNames.nextElement();
			// Tags stored as attribute keys are character-level tags on the content, so they wrap
			// the text as start and end tags; the attribute whose value is a tag names the element
			// itself.
			if (o instanceof HTML.Tag) {
				HTML.Tag tag = (HTML.Tag) o;
				strStart.append("<").append(tag.toString()).append(">");
				strEnd.append("</").append(tag.toString()).append(">");
			} else {
				Object attrValue = as.getAttribute(o);
				if (attrValue instanceof HTML.Tag) {
					htag = (HTML.Tag) attrValue;
				}
			}
		}
		if (e.isLeaf()) {
			try {
			// The text comes from the element's own offset range; if reading it fails, the trace
			// is printed and the element is handled like a branch.
			return strStart + e.getDocument().getText(
					e.getStartOffset(), e.getEndOffset() - e.getStartOffset()) +strEnd;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		htmlStr.append("<").append(htag).append(">").append(strStart);
		// The loop bound is the character span, not the child count; indices with no child give
		// null and are skipped.
		for (int i =0 ; i< e.getEndOffset() - e.getStartOffset() ; i++) {
		    Element eChild = e.getElement(i);
		    if (eChild != null) {
		    	htmlStr.append(parseElement(eChild));
		    }
		}
		return  htmlStr.toString() +
		"</" + htag.toString() + ">" +
		strEnd;
	}
	
	private HTMLDocument loadDocument(File page) throws Exception {
		Hashtable pageProperties = new Hashtable();
	
	    InputStream in = null;
	    EditorKit kit = null;
		String type = "text/html";
	    if (type != null) {
			kit = JEditorPane.createEditorKitForContentType(type);
			// These properties are copied onto the new document below and then cleared.
			pageProperties.put("content-type", type);
	    }
	    pageProperties.put("stream", page);
	    String enc="UTF-8";
	    if (enc != null) {
		pageProperties.put("content-encoding", enc);
	    }
	    in = new FileInputStream(page);
	    try {
	
		Document doc = kit.createDefaultDocument();
		if (pageProperties != null) {
		    Enumeration e = pageProperties.keys();
		    while (e.hasMoreElements()) {
			Object key = e.nextElement();
			doc.putProperty(key, pageProperties.get(key));
		    }
		    pageProperties.clear();
		}
		if (doc.getProperty("stream") == null) {
		    doc.putProperty("stream", page);
		}
		// The stream is read with the declared encoding and closed in the finally block.
		kit.read(new InputStreamReader(in, enc), doc, 0);
		// The text/html kit creates an HTMLDocument, which is why this cast holds.
		return (HTMLDocument)doc;
	    } finally {
		in.close();
	    }
	}

	private void parse(int no, Element el) {
		StringBuffer head = new StringBuffer("");
		for (int i = 0; i < no; i++) head.append("\t");

	    for (int i =0 ; i< el.getEndOffset() - el.getStartOffset() ; i++) {
	      Element ec = el.getElement(i);
	      if (ec != null) {
	        parse(no+1,ec);
	      }
	    }
	}

}
