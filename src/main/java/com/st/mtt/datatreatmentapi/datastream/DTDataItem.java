package com.st.mtt.datatreatmentapi.datastream;

import com.st.mtt.datatreatmentapi.exception.DTInconsistentTypeException;

import java.util.Arrays;
import java.util.Objects;

/**
 * DTDataItem is one typed value of a {@link DTDataStream}, identified by its
 * ID inside the data stream.<br>
 * The setters return true when the value changed, which decides whether the
 * item changed listeners of the data stream are called.<br>
 *
 */
public class DTDataItem {

    /**
     * Data item types.<br>
     */
    public enum dtType {
        INTEGER,
        FLOATING_POINT,
        TEXT,
        ARRAY_BYTE
    }
    private final String itemIdentifier;  // identifier of the data item
    private final dtType itemType;  // type of the value
    private int intValue;
    private double doubleValue;
    private String stringValue;
    private byte[] buffValue;

    /**
     * Construct a data item with its ID and type; its value is the default one
     * of the type (0, 0.0, "" or an empty array).<br>
     *
     * @param id identifier of the data item
     * @param t type of the data item
     */
    public DTDataItem(String id, dtType t) {
        itemIdentifier = id;
        itemType = t;
        resetValue();
    }

    /**
     * Construct a data item of type TEXT with its value.<br>
     *
     * @param id identifier of the data item
     * @param textValue value of the data item
     */
    public DTDataItem(String id, String textValue) {
        this(id, dtType.TEXT);
        stringValue = textValue;
    }

    /**
     * Get the identifier of the data item.<br>
     *
     * @return data item identifier
     */
    public String getId() {
        return itemIdentifier;
    }

    /**
     * Get the type of the data item.<br>
     *
     * @return data item type
     */
    public dtType getType() {
        return itemType;
    }

    /**
     * @return the value of an INTEGER data item
     */
    public int getIntValue() {
        return intValue;
    }

    /**
     * @return the value of a FLOATING_POINT data item
     */
    public double getDoubleValue() {
        return doubleValue;
    }

    /**
     * @return the value of a TEXT data item
     */
    public String getStringValue() {
        return stringValue;
    }

    /**
     * @return the value of an ARRAY_BYTE data item
     */
    public byte[] getBuffValue() {
        return buffValue;
    }

    /**
     * Reset the value to the default one of the type.<br>
     */
    public void resetValue() {
        intValue = 0;
        doubleValue = 0.0;
        stringValue = "";
        buffValue = new byte[0];
    }

    /**
     * Set the value (of type int).<br>
     *
     * @param val value to set
     *
     * @return true if the value changed
     */
    public boolean setValue(int val) {
        boolean changed = intValue != val;
        intValue = val;
        return changed;
    }

    /**
     * Set the value (of type double).<br>
     *
     * @param val value to set
     *
     * @return true if the value changed
     */
    public boolean setValue(double val) {
        boolean changed = Double.compare(doubleValue, val) != 0;
        doubleValue = val;
        return changed;
    }

    /**
     * Set the value (of type String).<br>
     *
     * @param val value to set
     *
     * @return true if the value changed
     */
    public boolean setValue(String val) {
        boolean changed = !Objects.equals(stringValue, val);
        stringValue = val;
        return changed;
    }

    /**
     * Set the value (of type byte[]).<br>
     *
     * @param val value to set (copied)
     *
     * @return true if the value changed
     */
    public boolean setValue(byte[] val) {
        boolean changed = !Arrays.equals(buffValue, val);
        buffValue = val.clone();
        return changed;
    }

    /**
     * Set the value from another data item of the same type.<br>
     *
     * @param di data item whose value is copied
     *
     * @return true if the value changed
     */
    public boolean update(DTDataItem di) {
        if (di.itemType != itemType) {
            throw new DTInconsistentTypeException(itemIdentifier + " data item type is not " + di.itemType);
        }
        boolean changed = setValue(di.intValue);
        changed |= setValue(di.doubleValue);
        changed |= setValue(di.stringValue);
        changed |= setValue(di.buffValue);
        return changed;
    }

    /**
     * Method to deeply copy a DTDataItem.<br>
     *
     * @return a deep copy of this DTDataItem.
     */
    @Override
    public DTDataItem clone() {
        DTDataItem tmp = new DTDataItem(itemIdentifier, itemType);
        tmp.update(this);
        return tmp;
    }
}
