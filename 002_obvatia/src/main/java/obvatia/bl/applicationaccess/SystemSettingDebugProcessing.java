/*
 * Converts a map of system settings to and from semicolon-separated text lines for debugging.
 * Export picks a SysSettingEnum constant from each value's runtime class, then writes that
 * constant's one-letter type code and the value as formatted by its IConverter. Import reads the
 * code back, looks up the same constant and lets its converter parse the value text. Each constant
 * holds one converter instance, shared by all callers in the JVM, and the importer reads files as
 * ISO-8859-1.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.MethodObject;
import obvatia.exceptions.ExceptionHandlerServer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Date;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class SystemSettingDebugProcessing implements MethodObject {

    /**
     * Two-way mapping between a setting value and the text stored in its file field; asObject is
     * meant to undo asString for the same type.
     */
    private interface IConverter {
        String asString(Object obj);

        Object asObject(String value);
    }

    /**
     * Ties each supported value type to the code written in the second field and to the converter
     * used for the value field.
     */
    enum SysSettingEnum {
        FLOAT("F", new NumberSysSettingFormatter(6, false)),
        INTEGER("I", new NumberSysSettingFormatter(0, true)),
        LONG("L", new NumberSysSettingFormatter(0, false)),
        STRING("S", new StringSysSettingFormatter()),
        /**
         * Reuses string output but parses only the first character, so "xyz" imports as 'x' and an
         * empty value throws StringIndexOutOfBoundsException.
         */
        CHAR("C", new StringSysSettingFormatter() {
            @Override
            public Object asObject(String source) {
                return source.charAt(0);
            }
        }),
        BOOLEAN("B", new BooleanSysSettingFormatter()),
        DATE("D", new DateSysSettingFormatter());

        private String type;

        private IConverter converter;

        private SysSettingEnum(String type, IConverter c) {
            this.type = type;
            converter = c;
        }

        /**
         * Both setters change the shared constant itself, so a new code or converter applies to
         * every later export and import in the JVM.
         */
        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return this.type;
        }

        public IConverter getConverter() {
            return converter;
        }

        public void setConverter(IConverter converter) {
            this.converter = converter;
        }

        /**
         * Chooses by runtime class; java.sql.Date extends java.util.Date and so maps to DATE,
         * while null, String, Double and any other class fall through to STRING and are written
         * with String.valueOf.
         */
        public static SysSettingEnum getEnumForValue(Object value) {
            if (value instanceof Integer) {
                return INTEGER;
            } else if (value instanceof Long) {
                return LONG;
            } else if (value instanceof Float) {
                return FLOAT;
            } else if (value instanceof java.util.Date) {
                return DATE;
            } else if (value instanceof Boolean) {
                return BOOLEAN;
            } else if (value instanceof Character) {
                return CHAR;
            } else {
                return STRING;
            }
        }

        /**
         * Any unknown code imports as STRING, so the value is kept as raw text.
         */
        public static SysSettingEnum getEnumForType(String type) {
            switch (type) {
                case "I":
                    return INTEGER;
                case "L":
                    return LONG;
                case "F":
                    return FLOAT;
                case "D":
                    return DATE;
                case "B":
                    return BOOLEAN;
                case "C":
                    return CHAR;
                default:
                    return STRING;

            }
        }
    }

    private static class StringSysSettingFormatter implements IConverter {
        @Override
        public String asString(Object value) {
            return String.valueOf(value);
        }

        @Override
        public Object asObject(String source) {
            return source;
        }
    }

    private static class BooleanSysSettingFormatter implements IConverter {
        @Override
        public String asString(Object value) {
            return String.valueOf(value);
        }

        @Override
        public Object asObject(String source) {
            return Boolean.valueOf(source);
        }
    }


    /**
     * Formats with US symbols, no grouping and a fixed number of decimals: FLOAT writes 1.5f as
     * "1.500000", and LONG writes 1234567 as "1234567" rather than "1,234,567".
     */
    public static class NumberSysSettingFormatter implements IConverter {

        private NumberFormat numberFormatAmount;

        public NumberSysSettingFormatter(int noOfDeciomals, boolean parseIntegerOnly) {
            numberFormatAmount = NumberFormat.getInstance(new Locale("en", "US"));
            numberFormatAmount.setMinimumFractionDigits(noOfDeciomals);
            numberFormatAmount.setMaximumFractionDigits(noOfDeciomals);
            numberFormatAmount.setGroupingUsed(false);
            numberFormatAmount.setParseIntegerOnly(parseIntegerOnly);
        }

        @Override
        public String asString(Object value) {
            return numberFormatAmount.format(value);
        }

        @Override
        public Object asObject(String source) {
            // The branch follows the constructor flags: INTEGER returns an int and stops at the
            // decimal point, so "12.7" gives 12; FLOAT returns a float; LONG returns parse's
            // Number as is, a Long for "42". Unparseable text gives null.
            try {
                if (numberFormatAmount.isParseIntegerOnly()) {
                    return numberFormatAmount.parse(source).intValue();
                }

                if (numberFormatAmount.getMinimumFractionDigits() > 0) {
                    return numberFormatAmount.parse(source).floatValue();
                }

                return numberFormatAmount.parse(source);
            } catch (ParseException pe) {
                pe.printStackTrace();
                return null;
            }
        }
    }

    /**
     * One shared formatter instance per enum constant; SimpleDateFormat is not thread-safe, so
     * access to it is synchronized.
     */
    private static class DateSysSettingFormatter extends SimpleDateFormat implements IConverter {
        public DateSysSettingFormatter() {
            super("dd-MM-yyyy");
        }

        @Override
        public synchronized String asString(Object value) {
            return format(value);
        }

        @Override
        public synchronized Object asObject(String source) {
            try {
                // Returns java.util.Date, not java.sql.Date; both export as DATE on the next
                // round.
                return parse(source);
            } catch (ParseException pe) {
                pe.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Exports the given system settings, one line per setting as name;type;value;Y/N.
     *
     * @param fileOutput                     file to write values into
     * @param systemSettingPerPlant          settings to export, keyed by name
     * @throws IOException if export to file fails
     */
    public void exportSystemSettingsPerPlant(BufferedWriter fileOutput,
                                             Map<String, SystemSettingMin> systemSettingPerPlant) throws IOException {
        // Each line ends with ";" and CRLF, so an int setting MAXQTY of 25 not used as default
        // becomes "MAXQTY;I;25;N;".
        for (Map.Entry<String, SystemSettingMin> entry : systemSettingPerPlant.entrySet()) {
            SystemSettingMin ss = entry.getValue();
            SysSettingEnum sysSetting = SysSettingEnum.getEnumForValue(ss.getValue());
            fileOutput.write(entry.getKey() + ";"
                    + sysSetting.getType() + ";"
                    + sysSetting.getConverter().asString(ss.getValue()) + ";"
                    + ((ss.isUsedAsDefault()) ? "Y" : "N") + ";");
            fileOutput.write("\r\n");
        }
        // Flushes without closing; the writer stays the caller's to close.
        fileOutput.flush();
    }

    /**
     * Imports the settings from the file at fileName.
     *
     * @param fileName path to file to import
     * @return the imported settings, keyed by name
     */
    public Map<String, SystemSettingMin> importSystemSettingsPerPlantForDebug(String fileName) throws IOException {
        String importLine;
        Map<String, SystemSettingMin> systemSettingsPerPlant = new HashMap<>();

        Path path = Paths.get(fileName);
        try (BufferedReader bufferedReader = Files.newBufferedReader(path, Charset.forName("ISO-8859-1"))) {
            // Name, Type, Value, isUsedAsDefault
            int position;
            while ((importLine = bufferedReader.readLine()) != null) {
                position = 0;
                // Limit 0 drops trailing empty fields, so "MAXQTY;I;25;N;" splits into four items
                // with the flag last.
                String[] importline = importLine.split(";", 0);
                String name = importline[position++];
                String type = importline[position++];
                // The value spans every field between the type and the last field, keeping
                // semicolons inside it: "NOTE;S;a;b;Y;" gives flagPos = max(3, 4) = 4, valStr
                // "a;b" and flag "Y"; four fields give flagPos 3 and a single value field.
                int flagPos = Math.max(position + 1, importline.length - 1);
                String valStr = String.join(";", Arrays.copyOfRange(importline, position, flagPos));
                // Any flag text other than "Y" imports as false.
                boolean useAsDefault = ("Y".equals(importline[flagPos]));
                SysSettingEnum setting = SysSettingEnum.getEnumForType(type);
                SystemSettingMinForImport ssMin = new SystemSettingMinForImport();
                ssMin.setValue(setting.getConverter().asObject(valStr));
                ssMin.setUseAsDefault(useAsDefault);
                // A name repeated in the file keeps the value from its last line.
                systemSettingsPerPlant.put(name, ssMin);
            }
        } catch (Exception ex) {
            // Any failure, such as a line with fewer than four fields, ends reading; it is only
            // logged and the settings read before it are still returned.
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        return systemSettingsPerPlant;
    }
}
