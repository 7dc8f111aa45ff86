package uk.co.pelmedor.desktop.crmshell.csv;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands out the rows of a CSV source one at a time. Fields are separated by commas; a field in
 * double quotes may hold commas, line breaks and doubled quotes ("").
 */
public final class CsvParser implements Closeable {

    private final BufferedReader reader;
    private List<String> header;
    /**
     * Physical lines read so far, including the header and the extra lines of multi-line quoted
     * fields.
     */
    private long lineNumber;

    /**
     * Read here so the first nextRow returns the first data row; an empty source leaves the header
     * null.
     */
    CsvParser(BufferedReader reader, boolean containsHeader) throws IOException {
        this.reader = reader;
        if (containsHeader) {
            header = readFields();
        }
    }

    /**
     * Returns the next row, or null at the end of the source.
     */
    public CsvRow nextRow() throws IOException {
        long rowLineNumber = lineNumber + 1;
        List<String> fields = readFields();
        return fields == null ? null : new CsvRow(rowLineNumber, header, fields);
    }

    private List<String> readFields() throws IOException {
        String line = reader.readLine();
        if (line == null) {
            return null;
        }
        lineNumber++;

        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        int i = 0;
        while (true) {
            if (i == line.length()) {
                if (!quoted) {
                    break;
                }
                // a quoted field goes on in the next line
                String next = reader.readLine();
                // Input ending inside quotes ends the field with what was read so far.
                if (next == null) {
                    break;
                }
                lineNumber++;
                // readLine drops the line terminator, so a single \n is put back whatever the file
                // used; \r\n becomes \n.
                field.append('\n');
                line = next;
                i = 0;
                continue;
            }
            char c = line.charAt(i++);
            if (quoted) {
                // Inside quotes a doubled quote stands for one; "a""b" gives a"b.
                if (c == '"' && i < line.length() && line.charAt(i) == '"') {
                    field.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    field.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        // The last field is always added, so an empty line gives one empty field and a trailing
        // comma an empty last field.
        fields.add(field.toString());
        return fields;
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
