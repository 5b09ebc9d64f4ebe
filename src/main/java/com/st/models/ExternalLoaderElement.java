package com.st.models;

/**
 * Row of the external loaders table.
 */
public class ExternalLoaderElement {

    private int index;
    private boolean select;
    private String deviceName;
    private String boardName;
    private String startAddress;
    private String type;
    private String size;
    private String pageSize;
    private String filePath;

    /**
     * Constructor of ExternalLoaderElement.
     *
     * @param index position in the list of loaders
     * @param select selected as the current loader
     * @param deviceName name of the external memory
     * @param boardName name of the board
     * @param startAddress displayed start address
     * @param type displayed memory type
     * @param size displayed memory size
     * @param pageSize displayed page size
     * @param filePath path of the loader file
     */
    public ExternalLoaderElement(int index, boolean select, String deviceName, String boardName, String startAddress,
            String type, String size, String pageSize, String filePath) {
        this.index = index;
        this.select = select;
        this.deviceName = deviceName;
        this.boardName = boardName;
        this.startAddress = startAddress;
        this.type = type;
        this.size = size;
        this.pageSize = pageSize;
        this.filePath = filePath;
    }

    public boolean getSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getBoardName() {
        return boardName;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public String getType() {
        return type;
    }

    public String getSize() {
        return size;
    }

    public String getPageSize() {
        return pageSize;
    }

    public String getFilePath() {
        return filePath;
    }

}
