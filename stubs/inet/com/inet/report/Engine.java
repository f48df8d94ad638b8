/*
 * Stand-in for i-net Clear Reports (a commercial report renderer that is not on Maven Central):
 * a plain stand-in written from the project's calls, not a renderer. It reads a small XML report
 * file (a title, its prompts, one SQL query and sub-reports of the same form), runs the query on
 * the connection the caller set, with the prompt values bound as parameters, and writes the
 * report's field values (a header line and one line of values a row) as a simple PDF ("pdf"),
 * or as text for every other format.
 *
 *   <Report title="Invoice">
 *     <Prompt name="PARAM_INVOICE" type="6"/>
 *     <Sql>select NUMBER, AMOUNT from INVOICE where NUMBER = {?PARAM_INVOICE}</Sql>
 *     <SubReport title="Lines"><Sql>...</Sql></SubReport>
 *   </Report>
 */
package com.inet.report;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

public class Engine {

	private static final Pattern PROMPT_REF = Pattern.compile("\\{\\?([^}]+)\\}");
	private static final Pattern DATE_VALUE = Pattern.compile("(Date|DateTime|Time)\\(([\\d ,]+)\\)");

	private final String exportFormat;
	private final Engine parent;
	private final Fields fields = new Fields();
	private final List<String> promptValues = new ArrayList<String>();
	private final List<Engine> subReports = new ArrayList<Engine>();
	private final ReportProperties reportProperties = new ReportProperties();
	private Connection connection;
	private boolean closeConnection = true;
	private String title = "";
	private String sql;
	private Locale locale = Locale.getDefault();
	private Date printDate;
	private boolean finished;
	private int recordCount;
	private int documentPageCount;
	private byte[] data;
	private final List<String> lines = new ArrayList<String>();

	public Engine(String exportFormat) throws ReportException {
		this(exportFormat, null);
	}

	private Engine(String exportFormat, Engine parent) {
		this.exportFormat = exportFormat == null ? "java" : exportFormat;
		this.parent = parent;
	}

	/**
	 * Gives a fixed text, where the i-net Clear Reports engine reports its release version.
	 */
	public static String getVersion() {
		return "stand-in";
	}

	public void setReportFile(String reportFile) throws ReportException {
		String path = reportFile.startsWith("file:") ? reportFile.substring(5) : reportFile;
		try {
			Node root = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(new File(path))
					.getDocumentElement();
			read(root);
		} catch (Exception e) {
			throw new ReportException("Cannot read report " + reportFile + ": " + e.getMessage(), e);
		}
	}

	private void read(Node report) {
		Node t = report.getAttributes().getNamedItem("title");
		title = t == null ? "" : t.getNodeValue();
		for (Node n = report.getFirstChild(); n != null; n = n.getNextSibling()) {
			if ("Prompt".equals(n.getNodeName())) {
				Node type = n.getAttributes().getNamedItem("type");
				fields.addPromptField(new PromptField(n.getAttributes().getNamedItem("name").getNodeValue(),
						type == null ? 11 : Integer.parseInt(type.getNodeValue())));
				promptValues.add(null);
			} else if ("Sql".equals(n.getNodeName())) {
				sql = n.getTextContent().trim();
			} else if ("SubReport".equals(n.getNodeName())) {
				Engine sub = new Engine(exportFormat, this);
				sub.read(n);
				subReports.add(sub);
			}
		}
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	Connection getConnection() {
		return connection;
	}

	public void setConnectionCloseOnFinishing(boolean close) {
		this.closeConnection = close;
	}

	public DatabaseTables getDatabaseTables() {
		return new DatabaseTables(this);
	}

	public ReportProperties getReportProperties() {
		return reportProperties;
	}

	public Fields getFields() {
		return fields;
	}

	public void setPrompt(String value, int index) throws ReportException {
		if (index < 0 || index >= promptValues.size()) {
			throw new ReportException("No prompt " + index);
		}
		promptValues.set(index, value);
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public void setPrintDate(Date printDate) {
		this.printDate = printDate;
	}

	/**
	 * Always 0, and getGroup always throws, so callers that walk the groups see none; the real
	 * engine gives the report's groups.
	 */
	public int getGroupCount() {
		return 0;
	}

	public Group getGroup(int index) throws ReportException {
		throw new ReportException("No group " + index);
	}

	/**
	 * A new empty list on each call, where the real engine returns the report's sections.
	 */
	public List<Section> getSections() {
		return new ArrayList<Section>();
	}

	public int getSubReportCount() {
		return subReports.size();
	}

	public Engine getSubReport(int index) {
		return subReports.get(index);
	}

	public String[] getDefaultSqlOfAllStatements(boolean withSubReports) {
		List<String> all = new ArrayList<String>();
		all.add(sql);
		if (withSubReports) {
			for (Engine sub : subReports) {
				all.add(sub.sql);
			}
		}
		return all.toArray(new String[0]);
	}

	/** Runs the query of the report and its sub-reports and renders the document. */
	public void execute() throws ReportException {
		if (finished) {
			return;
		}
		try {
			lines.add(title);
			Date date = printDate != null ? printDate : new Date();
			lines.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale).format(date));
			runQuery();
			for (Engine sub : subReports) {
				if (sub.connection == null) {
					sub.connection = connection;
					sub.closeConnection = false;
				}
				sub.runQuery();
				lines.add("");
				lines.addAll(sub.lines);
				sub.finished = true;
			}
			if ("pdf".equalsIgnoreCase(exportFormat)) {
				data = toPdf();
			} else {
				data = (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8);
				documentPageCount = 1;
			}
		} finally {
			finished = true;
			try {
				if (closeConnection && connection != null) {
					connection.close();
				}
			} catch (Exception e) {
				// the document is rendered; a failing close does not change it
			}
		}
	}

	private void runQuery() throws ReportException {
		if (parent != null) {
			lines.add(title);
		}
		if (sql == null || sql.length() == 0) {
			return;
		}
		if (connection == null) {
			throw new ReportException("No connection for report " + title);
		}
		List<String> values = new ArrayList<String>();
		Matcher m = PROMPT_REF.matcher(sql);
		StringBuffer jdbcSql = new StringBuffer();
		while (m.find()) {
			values.add(m.group(1));
			m.appendReplacement(jdbcSql, "?");
		}
		m.appendTail(jdbcSql);
		try (PreparedStatement stmt = connection.prepareStatement(jdbcSql.toString())) {
			for (int i = 0; i < values.size(); i++) {
				stmt.setObject(i + 1, toParameter(promptValue(values.get(i))));
			}
			try (ResultSet rs = stmt.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				List<String> header = new ArrayList<String>();
				for (int c = 1; c <= md.getColumnCount(); c++) {
					header.add(md.getColumnLabel(c));
				}
				lines.add(String.join(";", header));
				while (rs.next()) {
					List<String> row = new ArrayList<String>();
					for (int c = 1; c <= md.getColumnCount(); c++) {
						Object v = rs.getObject(c);
						row.add(v == null ? "" : v instanceof java.math.BigDecimal ? ((java.math.BigDecimal) v).toPlainString() : v.toString());
					}
					lines.add(String.join(";", row));
					recordCount++;
				}
			}
		} catch (Exception e) {
			throw new ReportException("Query of report " + title + " failed: " + e.getMessage(), e);
		}
	}

	private String promptValue(String name) throws ReportException {
		for (int i = 0; i < fields.getPromptFieldsCount(); i++) {
			if (fields.getPromptField(i).getName().equalsIgnoreCase(name)) {
				return promptValues.get(i);
			}
		}
		if (parent != null) {
			return parent.promptValue(name);
		}
		throw new ReportException("No prompt " + name);
	}

	/** Prompt values come as text or as Date(y,m,d), DateTime(y,m,d,h,m,s) or Time(h, m, s). */
	private static Object toParameter(String value) {
		if (value == null) {
			return null;
		}
		Matcher m = DATE_VALUE.matcher(value.trim());
		if (!m.matches()) {
			return value;
		}
		String[] p = m.group(2).split(",");
		int[] n = new int[6];
		for (int i = 0; i < p.length && i < 6; i++) {
			n[i] = Integer.parseInt(p[i].trim());
		}
		if ("Time".equals(m.group(1))) {
			return java.sql.Time.valueOf(String.format("%02d:%02d:%02d", n[0], n[1], n[2]));
		}
		return Timestamp.valueOf(String.format("%04d-%02d-%02d %02d:%02d:%02d", n[0], n[1], n[2], n[3], n[4], n[5]));
	}

	private byte[] toPdf() {
		float width = reportProperties.getPaperWidth() / 20f;
		float height = reportProperties.getPaperHeight() / 20f;
		float left = reportProperties.getMarginLeft() / 20f;
		float top = height - reportProperties.getMarginTop() / 20f - 10;
		int perPage = Math.max(1, (int) ((top - reportProperties.getMarginTop() / 20f) / 12));
		documentPageCount = Math.max(1, (lines.size() + perPage - 1) / perPage);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List<Integer> offsets = new ArrayList<Integer>();
		write(out, "%PDF-1.4\n");
		StringBuilder kids = new StringBuilder();
		for (int p = 0; p < documentPageCount; p++) {
			kids.append(4 + 2 * p).append(" 0 R ");
		}
		object(out, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
		object(out, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + documentPageCount + " >>");
		object(out, offsets, "<< /Type /Font /Subtype /Type1 /BaseFont /Courier /Encoding /WinAnsiEncoding >>");
		for (int p = 0; p < documentPageCount; p++) {
			StringBuilder text = new StringBuilder("BT /F1 9 Tf 12 TL " + left + " " + top + " Td\n");
			for (int i = p * perPage; i < Math.min(lines.size(), (p + 1) * perPage); i++) {
				text.append('(').append(lines.get(i).replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)"))
						.append(") Tj T*\n");
			}
			text.append("ET");
			object(out, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height
					+ "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * p) + " 0 R >>");
			byte[] stream = text.toString().getBytes(StandardCharsets.ISO_8859_1);
			object(out, offsets, "<< /Length " + stream.length + " >>\nstream\n" + text + "\nendstream");
		}
		int xref = out.size();
		write(out, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
		for (int offset : offsets) {
			write(out, String.format("%010d 00000 n \n", offset));
		}
		write(out, "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
		return out.toByteArray();
	}

	private static void object(ByteArrayOutputStream out, List<Integer> offsets, String body) {
		offsets.add(out.size());
		write(out, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
	}

	private static void write(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		out.write(b, 0, b.length);
	}

	public boolean isFinish() {
		return finished;
	}

	public int getRecordCount() {
		return recordCount;
	}

	/** The number of data blocks of the rendered document: the stand-in renders it as one. */
	public int getPageCount() {
		return data == null ? 0 : 1;
	}

	public byte[] getPageData(int page) throws ReportException {
		if (data == null || page != 1) {
			throw new ReportException("No page " + page);
		}
		return data;
	}

	/** The number of pages of the rendered document. */
	public int getDocumentPageCount() {
		return documentPageCount;
	}
}
