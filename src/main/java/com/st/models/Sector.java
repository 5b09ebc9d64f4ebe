package com.st.models;

/**
 * Row of a sector table: a flash sector that can be selected for erase.
 */
public class Sector {

    private boolean select;
    private String index;
    private int idx;
    private String address;
    private String size;

    /**
     * Constructor of Sector.
     *
     * @param select selected for erase
     * @param index displayed index (sector number or bank name)
     * @param idx sector number given to the erase
     * @param address displayed start address
     * @param size displayed size
     */
    public Sector(boolean select, String index, int idx, String address, String size) {
        this.select = select;
        this.index = index;
        this.idx = idx;
        this.address = address;
        this.size = size;
    }

    public boolean getSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getIndex() {
        return index;
    }

    public int getIdx() {
        return idx;
    }

    public String getAddress() {
        return address;
    }

    public String getSize() {
        return size;
    }

}
