// Stand-in for the maker's BackingDataFile model (uk.co.pelmedor.crm.sales.management.model.quotation).
package uk.co.pelmedor.crm.sales.management.model.quotation;

public class BackingDataFile {
    private String fileName;
    private BackingDataFileType backingDataFileType;
    private BackingDataFileFormat backingDataFileFormat;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setBackingDataFileType(BackingDataFileType backingDataFileType) {
        this.backingDataFileType = backingDataFileType;
    }

    public void setBackingDataFileFormat(BackingDataFileFormat backingDataFileFormat) {
        this.backingDataFileFormat = backingDataFileFormat;
    }
}
