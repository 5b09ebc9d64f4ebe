/*
 * Declares an empty marker interface with no methods for view types.
 */
package com.st.mtt.bletoolgenericui;

public interface ViewAbstract {
}
