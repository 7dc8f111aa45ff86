package uk.co.pelmedor.desktop.crmshell.csv;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Reads comma separated files; with containsHeader set, the first row names the fields.
 */
public final class CsvReader {

    /**
     * Defaults to false: every row, the first included, is data.
     */
    private boolean containsHeader;

    public void setContainsHeader(boolean containsHeader) {
        this.containsHeader = containsHeader;
    }

    /**
     * The returned parser owns the file's reader; close it to release the file.
     */
    public CsvParser parse(Path path, Charset charset) throws IOException {
        return new CsvParser(Files.newBufferedReader(path, charset), containsHeader);
    }
}
