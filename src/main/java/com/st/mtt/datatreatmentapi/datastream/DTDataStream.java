package com.st.mtt.datatreatmentapi.datastream;

import com.st.mtt.datatreatmentapi.exception.DTException;
import com.st.mtt.datatreatmentapi.exception.DTInconsistentTypeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

/**
 * DTDataStream represents a stream of data items received from a device of the
 * related plugin.<br>
 * A data stream can be seen as a set of data items and its associated values
 * .<br>
 * Each data item of the data stream has a type, an identifier (inside the data
 * stream) and a value.<br>
 * A data stream can be {@link #streamReceived() received} ,
 * {@link #streamSent() sent} , {@link #streamOpened(boolean) Open} or
 * {@link #streamClosed(boolean) Closed}<br>
 *
 */
public class DTDataStream {

    /**
     * Inner states of the data stream.<br>
     * CREATED: state when the data stream object is created.<br>
     * RECEIVED: state when the data stream object is received at GUI layer.<br>
     * SENT: state when the data stream object is sent by GUI layer.<br>
     *
     */
    private enum dtDataStreamInternalState {
        /**
         * The internal state only moves forward: CREATED to RECEIVED in streamReceived, then
         * RECEIVED to SENT in streamSent. It never returns to CREATED, so each of those calls
         * succeeds at most once per object.
         */
        CREATED,
        RECEIVED,
        SENT
    }
    /**
     * Data stream statuses.<br>
     */
    public enum dtDataStreamOperationStatus {
        /**
         * OPENED is the only status in which confirmItemChanges is accepted. NONE is the status
         * before any open or close has completed.
         */
        OPENED,
        CLOSED,
        OPEN_ERROR,
        CLOSE_ERROR,
        NONE
    }
    /**
     * Data stream operation requests.<br>
     */
    public enum dtDataStreamOperationRequest {
        /**
         * At most one OPEN or CLOSE request is pending at a time. streamOpened and streamClosed
         * reset it to NONE.
         */
        OPEN,
        CLOSE,
        NONE
    }
    private String streamIdentifier; // identifier of the data stream
    private HashMap<String, DTDataItem> dataItems;  // data items associated to the data stream
    private ArrayList<DTDataStreamReceivedListener> receivedListeners;  // received listeners
    private ArrayList<DTDataStreamSentListener> sentListeners;  // sent listeners
    private ArrayList<DTDataStreamOpenListener> openListeners;  // open listeners
    private ArrayList<DTDataStreamCloseListener> closeListeners;    // close listeners
    // item sent listeners (internal listeners)
    private ArrayList<DTDataStreamItemSentListener> itemSentListeners;
    // item changed listeners (internal listeners)
    private ArrayList<DTDataStreamItemChangedListener> itemChangedListeners;
    private dtDataStreamInternalState streamState;  // internal state of the data stream
    private dtDataStreamOperationStatus streamOperationStatus;  // status of the data stream if a command was issued
    private dtDataStreamOperationRequest streamOperationRequest;    // data stream operation requested
    /**
     * Set by item additions, removals, resets and by updates that report a change. Cleared only by
     * confirmItemChanges.
     */
    private boolean valueChanged;   // true if something changed (confirmItemChanges has to be called to write the data into the graphs)
    private String pluginName;   // name of the plugin that handles the data stream (used only to be displayed)
    private final static String NULL_LISTENER = "passed listener is null";

    //======================================================================
    // constructors
    /**
     * Construct a data stream with its ID (it is advised to use a valid java ID
     * without spaces , '.' or '-' <br>
     * or a name).<br>
     *
     * @param id the id to set for the data stream
     *
     */
    public DTDataStream(String id) {
        initStream(id);
    }

    /**
     * Construct a data stream with its ID and with a set of data items.<br>
     *
     * @param id identifier of the data stream
     * @param inputDataItems input array of data items associated to the data stream (not null)
     *
     */
    public DTDataStream(String id, DTDataItem... inputDataItems) {
        // All items are checked for null before any field is initialised. An empty argument list
        // is accepted and gives a stream with no items.
        if (inputDataItems == null) {
            throw new IllegalArgumentException("null passed data item");
        }

        // check passed data items
        for (DTDataItem di : inputDataItems) {
            checkDataItem(di);
        }

        // init data stream
        initStream(id);

        // associate data items to stream
        for (DTDataItem di : inputDataItems) {
            // A duplicate identifier throws part way through the loop, and the constructor fails
            // as a whole. Each item is stored as di.clone(), not as the passed object.
            if (dataItems.get(di.getId()) != null) {
                throw new IllegalArgumentException("data item identifiers duplicated");
            } else {
                dataItems.put(di.getId(), di.clone());
            }
        }
    }

    // init data stream fields
    private void initStream(String id) {
        // The identifier must be non-null and non-empty; its characters are not otherwise checked.
        if (id == null) {
            throw new IllegalArgumentException("stream identifier is null");
        } else if (id.isEmpty()) {
            throw new IllegalArgumentException("stream identifier is empty");
        }
        streamIdentifier = id;
        pluginName = "";
        valueChanged = false;
        streamState = dtDataStreamInternalState.CREATED;
        streamOperationStatus = dtDataStreamOperationStatus.NONE;
        streamOperationRequest = dtDataStreamOperationRequest.NONE;
        // Each stream starts with its own empty item map and listener lists; clone relies on this
        // before filling them.
        dataItems = new HashMap<>();
        receivedListeners = new ArrayList<>();
        sentListeners = new ArrayList<>();
        openListeners = new ArrayList<>();
        closeListeners = new ArrayList<>();
        itemSentListeners = new ArrayList<>();
        itemChangedListeners = new ArrayList<>();
    }

    //======================================================================
    // methods to operate on the data items of the data stream
    /**
     * Add a data item to the data stream (duplicate data item identifiers are
     * not allowed). <br>
     *
     * @param di input data item
     *
     */
    public void addItem(DTDataItem di) {
        checkDataItem(di);
        // The item's own identifier is the key. An identifier already present throws instead of
        // replacing the stored item.
        if (dataItems.get(di.getId()) == null) {
            dataItems.put(di.getId(), di.clone());
        } else {
            throw new IllegalArgumentException("passed data item already in this data stream");
        }

        // changed stream
        valueChanged = true;
    }

    /**
     * Remove a data item from the data stream.<br>
     *
     * @param itemId identifier of the data item
     *
     * @return true if item removed from data stream
     *
     */
    public boolean removeItem(String itemId) {
        // checkItemId throws for an unknown identifier, so this method never returns false. A
        // successful removal always marks the stream changed.
        checkItemId(itemId);

        dataItems.remove(itemId);

        // changed stream
        valueChanged = true;

        return true;
    }

    /**
     * Get the identifier of the stream.<br>
     *
     * @return dtDataStream identifier
     */
    public String getId() {
        return streamIdentifier;
    }

    /**
     * Sets the plugin name.
     *
     * @param pluginName the pluginName to set
     */
    public void setPluginName(String pluginName) {
        if (pluginName == null) {
            throw new IllegalArgumentException("plugin name can not be null");
        }
        this.pluginName = pluginName;
    }

    /**
     * Gets the plugin name.
     *
     * @return the plugin name.
     */
    public String getPluginName() {
        return pluginName;
    }

    /**
     * Get the data item ids.<br>
     *
     * @return data item ids
     *
     */
    public String[] listItemIds() {
        Set<String> keys = dataItems.keySet();
        String[] ids = new String[dataItems.size()];
        // The order follows HashMap iteration and is not defined; listSortedItemIds gives a stable
        // order.
        return keys.toArray(ids);
    }

    /**
     * Get the data item ids sorted (in alphabetical order) .<br>
     *
     * @return sorted data item ids
     *
     */
    public String[] listSortedItemIds() {
        ArrayList itemList = new ArrayList(dataItems.keySet());
        // Natural String order is case-sensitive, with uppercase before lowercase: ids "b", "A",
        // "a" come out as "A", "a", "b".
        Collections.sort(itemList);
        String[] ids = new String[dataItems.size()];
        return (String[]) itemList.toArray(ids);
    }

    /**
     * Reset the values of all data items of this data stream. <br>
     */
    public void resetItemsValues() {
        for (DTDataItem di : dataItems.values()) {
            // Every reset marks the stream changed, even when the items already held their reset
            // values.
            di.resetValue();
        }

        // changed stream
        valueChanged = true;
    }

    /**
     * Set the data stream operation request for the request that was issued by
     * user (open/close). <br>
     * This is not returned by a data gateway, but is specified by the
     * application layer (GUI).<br>
     *
     * @param op one of the possible requests for the data stream (other than
     * NONE) as defined by the internal <b>dtDataStreamOperationRequest</b>
     * type. Not null.
     *
     */
    public void setOperationRequest(dtDataStreamOperationRequest op) {
        if (op == dtDataStreamOperationRequest.NONE) {
            throw new IllegalArgumentException("only OPEN/CLOSE operations can be requested");
        } else {
            // A second request while one is pending throws. The pending one is cleared only when
            // the gateway calls streamOpened or streamClosed.
            if (streamOperationRequest != dtDataStreamOperationRequest.NONE) {
                throw new IllegalArgumentException("there is already an ongoing OPEN/CLOSE operation");
            } else {
                streamOperationRequest = op;
            }
        }
    }

    /**
     * Get the requested operation for the data stream (NONE if no open/close
     * request is currently queued). This is not returned by a data gateway (in
     * the same way as {@link #setOperationRequest(dtDataStreamOperationRequest)
     * } ), but is specified by the application layer (GUI).<br>
     *
     * @return the operation request of the data stream (OPEN/CLOSE/NONE as
     * defined by <b>dtDataStreamOperationRequest</b> type)
     *
     */
    public dtDataStreamOperationRequest getOperationRequest() {
        return streamOperationRequest;
    }

    /**
     * Return the data stream status (if an operation request was issued - user
     * opening/closing). <br>
     * The request itself can be got by {@link #getOperationRequest() }). If a
     * request is ongoing, strea is not opened or closed.<br>
     *
     * @return one of the possible statuses for the data stream as defined by
     * the internal <b>dtDataStreamOperationStatus</b> type.
     *
     * @exception IllegalArgumentException if called while there was an open or
     * close request
     */
    public dtDataStreamOperationStatus getOperationStatus() {
        // The status of the last completed operation is readable only when no request is pending.
        // While OPEN or CLOSE is pending, this throws.
        if (streamOperationRequest == dtDataStreamOperationRequest.NONE) {
            return streamOperationStatus;
        } else {
            throw new IllegalArgumentException("OPEN/CLOSE operation not completed yet");
        }
    }

    /**
     * Get the data item type. <br>
     *
     * @param itemId data item identifier
     *
     * @return data item type
     */
    public DTDataItem.dtType getType(String itemId) {
        checkItemId(itemId);
        // checkItemId guarantees the lookup finds an item here. An unknown id throws
        // IllegalArgumentException instead of returning a default.
        return dataItems.get(itemId).getType();
    }

    /**
     * Get the associated data item value (of type int).<br>
     *
     * @param itemId identifier of the data item
     *
     * @return integer value
     *
     */
    public int getIntValue(String itemId) {
        checkItemId(itemId);
        return dataItems.get(itemId).getIntValue();
    }

    /**
     * Get the associated data item value (of type double).<br>
     *
     * @param itemId identifier of the data item
     *
     * @return double value
     *
     */
    public double getDoubleValue(String itemId) {
        checkItemId(itemId);
        return dataItems.get(itemId).getDoubleValue();
    }

    /**
     * Get the associated data item value (of type String).<br>
     *
     * @param itemId identifier of the data item
     *
     * @return string value
     *
     */
    public String getStringValue(String itemId) {
        checkItemId(itemId);
        return dataItems.get(itemId).getStringValue();
    }

    /**
     * Get the associated data item value (of type array of byte). <br>
     *
     * @param itemId identifier of the data item
     *
     * @return array of byte value
     *
     */
    public byte[] getBuffValue(String itemId) {
        checkItemId(itemId);
        return dataItems.get(itemId).getBuffValue();
    }

    /**
     * Set the associated data stream item value.<br>
     *
     * @param itemId identifier of the data stream item
     * @param di data item
     *
     * @return true if set
     *
     */
    public boolean updateItem(String itemId, DTDataItem di) {
        checkItemId(itemId);
        checkDataItem(di);

        // The |= keeps an earlier pending change, so an update that reports no change does not
        // clear a flag already set.
        valueChanged |= dataItems.get(itemId).update(di);

        return true;
    }

    /**
     * Set the associated data stream item value (of type int).<br>
     *
     * @param itemId identifier of the data stream item
     * @param val value to set
     *
     * @return true if set
     *
     */
    public boolean setValue(String itemId, int val) {
        checkItemId(itemId);
        // The stored item type must match the overload. For example, setValue(id, 5) on a
        // FLOATING_POINT item throws; the value is not converted.
        if (getType(itemId) == DTDataItem.dtType.INTEGER) {
            valueChanged |= dataItems.get(itemId).setValue(val);
            return true;
        } else {
            throw new DTInconsistentTypeException("data item type is not INTEGER");
        }
    }

    /**
     * Set the associated data stream item value (of type double).<br>
     *
     * @param itemId identifier of the data stream item
     * @param val value to set
     *
     * @return true if set
     *
     */
    public boolean setValue(String itemId, double val) {
        checkItemId(itemId);
        if (getType(itemId) == DTDataItem.dtType.FLOATING_POINT) {
            valueChanged |= dataItems.get(itemId).setValue(val);
            return true;
        } else {
            throw new DTInconsistentTypeException("data item type is not FLOATING_POINT");
        }
    }

    /**
     * Set the associated data stream item value (of type String).<br>
     *
     * @param itemId identifier of the data stream item
     * @param val value to set (can not be null)
     *
     * @return true if set
     *
     * @exception IllegalArgumentException for the null pointer
     *
     */
    public boolean setValue(String itemId, String val) {
        checkItemId(itemId);
        if (getType(itemId) == DTDataItem.dtType.TEXT) {
            valueChanged |= dataItems.get(itemId).setValue(val);
            return true;
        } else {
            throw new DTInconsistentTypeException("data item type is not TEXT");
        }
    }

    /**
     * Set the associated data stream item value (of type byte[]).<br>
     *
     * @param itemId identifier of the data stream item
     * @param val value to set (array of length 0 not allowed)
     *
     * @return true if set
     *
     * @exception IllegalArgumentException for the null pointer or array of
     * length 0
     *
     */
    public boolean setValue(String itemId, byte[] val) {
        checkItemId(itemId);
        if (getType(itemId) == DTDataItem.dtType.ARRAY_BYTE) {
            valueChanged |= dataItems.get(itemId).setValue(val);
            return true;
        } else {
            throw new DTInconsistentTypeException("data item type is not ARRAY_BYTE");
        }
    }

    // check data item from identifier (as input argument or to compare with
    // data stored in the class)
    private void checkItemId(String itemId) {
        if (itemId == null) {
            throw new IllegalArgumentException("item identifier is null");
        } else if (itemId.isEmpty()) {
            throw new IllegalArgumentException("item identifier is empty");
        } else if (dataItems.get(itemId) == null) {
            throw new IllegalArgumentException("item not found in this data stream");
        }
    }

    // check of data item is not null
    private void checkDataItem(DTDataItem di) {
        // Only null is rejected; the item's content and type are not checked here.
        if (di == null) {
            throw new IllegalArgumentException("passed data item is null");
        }
    }

    //======================================================================
    // methods to send information to data streams
    /**
     * This method is to be called from the application layer in order to
     * confirm that changes on data items done by the GUI have to be sent to the
     * data device (data gateway). This has to be called in order to write the
     * changes into a log (if a log is opened) or into the graphs (if graphs to
     * display these data streams are opened).<br>
     * In order to avoid receiving listener notifications, update to the graphs
     * can be achieved with {@link #setValue(String, int) setValue} (or together
     * with {@link #updateItem(String, DTDataItem) updateItem}).<br>
     *
     */
    public void confirmItemChanges() {
        // Changes can be confirmed only while the last completed operation left the stream OPENED.
        if (streamOperationStatus != dtDataStreamOperationStatus.OPENED) {
            throw new DTException("data stream is not OPENED");
        }

        // write data stream to internal log and notify graphics
        DTDataStreamItemSentEvent sentEvent = new DTDataStreamItemSentEvent(this);
        // Item-sent listeners are notified on every confirmation. Item-changed listeners are
        // notified only when something changed since the previous confirmation.
        for (DTDataStreamItemSentListener l : itemSentListeners) {
            l.dtDataStreamItemSent(sentEvent);
        }

        // notify graphics that the stream has changed
        if (valueChanged) {
            DTDataStreamItemChangedEvent changedEvent = new DTDataStreamItemChangedEvent(this);
            for (DTDataStreamItemChangedListener l : itemChangedListeners) {
                l.dtDataStreamItemChanged(changedEvent);
            }
        }

        // changed stream
        valueChanged = false;
    }

    /**
     * Called by the gateway (the plugin that produced this data stream). <br>
     * Sets the current data stream to 'received' and call the received
     * listeners.<br>
     *
     */
    public void streamReceived() {
        // Accepted only once, from CREATED, and only after an OPEN or CLOSE request was set.
        if (streamState == dtDataStreamInternalState.CREATED) {
            if (streamOperationRequest == dtDataStreamOperationRequest.NONE) {
                throw new DTException("DataStream " + streamIdentifier + " : no operation requested (open/close)");
            } else {
                streamState = dtDataStreamInternalState.RECEIVED;
                DTDataStreamReceivedEvent e = new DTDataStreamReceivedEvent(this);
                // Listeners run after the state change, so they see RECEIVED. A listener must not
                // add or remove received listeners during this loop, because that changes the list
                // being iterated.
                for (DTDataStreamReceivedListener l : receivedListeners) {
                    l.dtDataStreamReceived(e);
                }
            }
        } else {
            throw new DTException("data stream is not in CREATED state");
        }
    }

    /**
     * Called by the data broker (ManagerLayer).<br>
     * Sets the current data stream to 'sent' and call the sent listeners.<br>
     * This is an indication to the plugin that the data stream was sent from
     * the GUI to the plugin.<br>
     * This is a confirmation that the plugin stored the last shared data stream
     * history.<br>
     *
     */
    public void streamSent() {
        // Only a stream in RECEIVED can be marked SENT, so a second call throws.
        if (streamState == dtDataStreamInternalState.RECEIVED) {
            streamState = dtDataStreamInternalState.SENT;
            DTDataStreamSentEvent e = new DTDataStreamSentEvent(this);
            for (DTDataStreamSentListener l : sentListeners) {
                l.dtDataStreamSent(e);
            }
        } else {
            throw new DTException("data stream is not in RECEIVED state");
        }
    }

    /**
     * Called by the gateway that produced this data stream (PluginLayer). <br>
     * Sets the open status of the stream and calls the open listeners.
     * Typically, the openListener.dtDataStreamOpen is called in order to save
     * this data stream in a log file.<br>
     * <br>
     *
     * @param success true if the stream was opened, false on open error
     *
     */
    public void streamOpened(boolean success) {
        // The stream stays in SENT afterwards, so each later request can be completed by another
        // streamOpened or streamClosed call.
        if (streamState == dtDataStreamInternalState.SENT) {
            // set the status
            if (success) {
                streamOperationStatus = dtDataStreamOperationStatus.OPENED;
            } else {
                streamOperationStatus = dtDataStreamOperationStatus.OPEN_ERROR;
            }

            // reset the request to NONE
            streamOperationRequest = dtDataStreamOperationRequest.NONE;

            // call open listeners
            DTDataStreamOpenEvent e = new DTDataStreamOpenEvent(this);
            // The status is set and the request reset before the listeners run. A listener can
            // therefore call getOperationStatus without hitting the pending-request exception.
            for (DTDataStreamOpenListener l : openListeners) {
                l.dtDataStreamOpen(e);
            }
        } else {
            throw new DTException("data stream can not be opened if it is not in SENT state");
        }
    }

    /**
     * Called by the gateway (the plugin that produced this data stream). <br>
     * Close the data stream and calls the close listeners.
     * streamCloseListener.dtDataStreamClose is called in order disable update
     * of the listener (graphs or tables or ...).
     *
     * @param success true if the stream was closed, false on close error
     *
     */
    public void streamClosed(boolean success) {
        // Same rule as streamOpened: accepted only in SENT, and the state stays SENT.
        if (streamState == dtDataStreamInternalState.SENT) {
            // set the status
            if (success) {
                streamOperationStatus = dtDataStreamOperationStatus.CLOSED;
            } else {
                streamOperationStatus = dtDataStreamOperationStatus.CLOSE_ERROR;
            }

            // reset the request to NONE
            streamOperationRequest = dtDataStreamOperationRequest.NONE;

            // call close listeners
            DTDataStreamCloseEvent e = new DTDataStreamCloseEvent(this);
            for (DTDataStreamCloseListener l : closeListeners) {
                l.dtDataStreamClose(e);
            }
        } else {
            throw new DTException("data stream can not be closed if it is not in SENT state");
        }
    }

    /**
     * Method to deeply copy a DTDataStream.<br>
     *
     * @return a deep copy of this DTDataStream.
     */
    @Override
    public DTDataStream clone() {
        // Items are cloned, and addItem stores its own clone of each. The listener lists are new
        // lists holding the same listener objects, so a listener added to the copy is not added to
        // the original. valueChanged is not copied: addItem leaves the copy marked changed when it
        // has at least one item, and unmarked when it has none.
        DTDataStream tmp = new DTDataStream(streamIdentifier);

        tmp.pluginName = pluginName;
        tmp.streamState = streamState;
        tmp.streamOperationStatus = streamOperationStatus;
        tmp.streamOperationRequest = streamOperationRequest;
        for (DTDataItem di : dataItems.values()) {
            tmp.addItem(di.clone());
        }
        for (DTDataStreamReceivedListener lis : receivedListeners) {
            tmp.receivedListeners.add(lis);
        }
        for (DTDataStreamSentListener lis : sentListeners) {
            tmp.sentListeners.add(lis);
        }
        for (DTDataStreamOpenListener lis : openListeners) {
            tmp.openListeners.add(lis);
        }
        for (DTDataStreamCloseListener lis : closeListeners) {
            tmp.closeListeners.add(lis);
        }
        for (DTDataStreamItemSentListener lis : itemSentListeners) {
            tmp.itemSentListeners.add(lis);
        }
        for (DTDataStreamItemChangedListener lis : itemChangedListeners) {
            tmp.itemChangedListeners.add(lis);
        }

        return tmp;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The plugin prefix appears only when a plugin name was set. Plugin "p" with stream "s"
        // holding a=1 and b="x" gives "p:DTDataStream s[a:1,b:x]", with items in map order.
        if (!pluginName.isEmpty()) {
            sb.append(pluginName).append(":");
        }
        sb.append("DTDataStream ").append(streamIdentifier).append("[");
        if (!dataItems.isEmpty()) {
            for (DTDataItem di : dataItems.values()) {
                sb.append(di.getId()).append(":");
                switch (di.getType()) {
                    case INTEGER:
                        sb.append(di.getIntValue());
                        break;
                    case FLOATING_POINT:
                        sb.append(di.getDoubleValue());
                        break;
                    case TEXT:
                        sb.append(di.getStringValue());
                        break;
                    case ARRAY_BYTE:
                        sb.append(Arrays.toString(di.getBuffValue()));
                        break;
                    default:
                        // should not happen
                        throw new DTInconsistentTypeException(di.getId() + " data item type not valid");
                }
                sb.append(",");
            }
            // Drops the comma after the last item. A stream with no items gives "DTDataStream
            // s[]".
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("]");
        return sb.toString();
    }

    //======================================================================
    // methods that handle DTDataStream element listeners
    /**
     * Add a dtDataStreamReceivedListener to the data stream.
     *
     * @param lis DTDataStream element listener
     *
     */
    public void addDataStreamListener(DTDataStreamReceivedListener lis) {
        if (lis == null) {
            throw new IllegalArgumentException(NULL_LISTENER);
        } else {
            // Duplicates are not rejected by any addDataStreamListener overload. A listener added
            // twice is called twice per event, and each remove call takes out one occurrence.
            receivedListeners.add(lis);
        }
    }

    /**
     * Add a dtDataStreamSentListener to the data stream.
     *
     * @param lis DTDataStream element listener
     *
     */
    public void addDataStreamListener(DTDataStreamSentListener lis) {
        if (lis == null) {
            throw new IllegalArgumentException(NULL_LISTENER);
        } else {
            sentListeners.add(lis);
        }
    }

    /**
     * Add a dtDataStreamOpenListener to the data stream.
     *
     * @param lis DTDataStream element listener
     *
     */
    public void addDataStreamListener(DTDataStreamOpenListener lis) {
        if (lis == null) {
            throw new IllegalArgumentException(NULL_LISTENER);
        } else {
            openListeners.add(lis);
        }
    }

    /**
     * Add a dtDataStreamCloseListener to the data stream.
     *
     * @param lis DTDataStream element listener
     *
     */
    public void addDataStreamListener(DTDataStreamCloseListener lis) {
        if (lis == null) {
            throw new IllegalArgumentException(NULL_LISTENER);
        } else {
            closeListeners.add(lis);
        }
    }

    /**
     * Add a dtDataStreamItemChangedListener to the data stream.
     *
     * @param lis DTDataStream element listener
     *
     */
    public void addDataStreamListener(DTDataStreamItemChangedListener lis) {
        if (lis == null) {
            throw new IllegalArgumentException(NULL_LISTENER);
        } else {
            itemChangedListeners.add(lis);
        }
    }

    /**
     * Add a dtDataStreamItemSentListener to the data stream.
     *
     * @param lis DTDataStream element listener
     *
     */
    public void addDataStreamListener(DTDataStreamItemSentListener lis) {
        if (lis == null) {
            throw new IllegalArgumentException(NULL_LISTENER);
        } else {
            itemSentListeners.add(lis);
        }
    }

    /**
     * Remove a dtDataStreamReceivedListener to the data stream.
     *
     * @param lis DTDataStream element listener
     *
     * @return true if removed
     */
    public boolean removeDataStreamListener(DTDataStreamReceivedListener lis) {
        if (lis == null) {
            throw new IllegalArgumentException(NULL_LISTENER);
        } else {
            // ArrayList.remove(Object) removes only the first match, compared with equals. It
            // returns false when the listener was not registered.
            return receivedListeners.remove(lis);
        }
    }

    /**
     * Remove a dtDataStreamSentListener to the data stream.
     *
     * @param lis DTDataStream element listener
     *
     * @return true if removed
     */
    public boolean removeDataStreamListener(DTDataStreamSentListener lis) {
        if (lis == null) {
            throw new IllegalArgumentException(NULL_LISTENER);
        } else {
            return sentListeners.remove(lis);
        }
    }

    /**
     * Remove a dtDataStreamOpenListener to the data stream.
     *
     * @param lis DTDataStream element listener
     *
     * @return true if removed
     */
    public boolean removeDataStreamListener(DTDataStreamOpenListener lis) {
        if (lis == null) {
            throw new IllegalArgumentException(NULL_LISTENER);
        } else {
            return openListeners.remove(lis);
        }
    }

    /**
     * Remove a dtDataStreamCloseListener to the data stream.
     *
     * @param lis DTDataStream element listener
     *
     * @return true if removed
     */
    public boolean removeDataStreamListener(DTDataStreamCloseListener lis) {
        if (lis == null) {
            throw new IllegalArgumentException(NULL_LISTENER);
        } else {
            return closeListeners.remove(lis);
        }
    }

    /**
     * Remove a dtDataStreamItemSentListener to the data stream.
     *
     * @param lis DTDataStream element listener
     *
     * @return true if removed
     */
    public boolean removeDataStreamListener(DTDataStreamItemSentListener lis) {
        if (lis == null) {
            throw new IllegalArgumentException(NULL_LISTENER);
        } else {
            return itemSentListeners.remove(lis);
        }
    }

    /**
     * Remove a dtDataStreamItemChangedListener to the data stream.
     *
     * @param lis DTDataStream element listener
     *
     * @return true if removed
     */
    public boolean removeDataStreamListener(DTDataStreamItemChangedListener lis) {
        if (lis == null) {
            throw new IllegalArgumentException(NULL_LISTENER);
        } else {
            return itemChangedListeners.remove(lis);
        }
    }

    /**
     * Check if a given dtDataStreamReceivedListener is in the list of
     * dtDataStreamReceivedListener .
     *
     * @param lis dtDataStreamReceivedListener to look for (not-null)
     *
     * @return true if present in received listeners (false otherwise)
     */
    public boolean isDataStreamListener(DTDataStreamReceivedListener lis) {
        if (lis == null) {
            throw new IllegalArgumentException(NULL_LISTENER);
        } else {
            return receivedListeners.contains(lis);
        }
    }

    /**
     * Check if a given dtDataStreamSentListener is in the list of
     * dtDataStreamSentListener .
     *
     * @param lis dtDataStreamSentListener to look for (not-null)
     *
     * @return true if present in sent listeners (false otherwise)
     */
    public boolean isDataStreamListener(DTDataStreamSentListener lis) {
        if (lis == null) {
            throw new IllegalArgumentException(NULL_LISTENER);
        } else {
            return sentListeners.contains(lis);
        }
    }

    /**
     * Check if a given dtDataStreamOpenListener is in the list of
     * dtDataStreamOpenListener .
     *
     * @param lis dtDataStreamOpenListener to look for (not-null)
     *
     * @return true if present in open listeners (false otherwise)
     */
    public boolean isDataStreamListener(DTDataStreamOpenListener lis) {
        if (lis == null) {
            throw new IllegalArgumentException(NULL_LISTENER);
        } else {
            return openListeners.contains(lis);
        }
    }

    /**
     * Check if a given dtDataStreamCloseListener is in the list of
     * dtDataStreamCloseListener .
     *
     * @param lis dtDataStreamCloseListener to look for (not-null)
     *
     * @return true if present in close listeners (false otherwise)
     */
    public boolean isDataStreamListener(DTDataStreamCloseListener lis) {
        if (lis == null) {
            throw new IllegalArgumentException(NULL_LISTENER);
        } else {
            return closeListeners.contains(lis);
        }
    }

    /**
     * Check if a given dtDataStreamItemSentListener is in the list of
     * dtDataStreamItemSentListener .
     *
     * @param lis dtDataStreamItemSentListener to look for (not-null)
     *
     * @return true if present in item sent listeners (false otherwise)
     */
    public boolean isDataStreamListener(DTDataStreamItemSentListener lis) {
        if (lis == null) {
            throw new IllegalArgumentException(NULL_LISTENER);
        } else {
            return itemSentListeners.contains(lis);
        }
    }

    /**
     * Check if a given dtDataStreamItemChangedListener is in the list of
     * dtDataStreamItemChangedListener .
     *
     * @param lis dtDataStreamItemChangedListener to look for (not-null)
     *
     * @return true if present in item changed listeners (false otherwise)
     */
    public boolean isDataStreamListener(DTDataStreamItemChangedListener lis) {
        if (lis == null) {
            throw new IllegalArgumentException(NULL_LISTENER);
        } else {
            return itemChangedListeners.contains(lis);
        }
    }
}
