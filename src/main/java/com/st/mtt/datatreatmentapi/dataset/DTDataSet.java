package com.st.mtt.datatreatmentapi.dataset;

/**
 * DTDataSet represents a set of data that a plugin can provide.<br>
 * The current plugins provide none.<br>
 *
 */
public class DTDataSet {
}
