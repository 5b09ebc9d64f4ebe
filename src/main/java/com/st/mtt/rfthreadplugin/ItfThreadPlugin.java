package com.st.mtt.rfthreadplugin;

import com.st.mtt.rfcommonplugin.ItfCommonPlugin;

/**
 * Interface that define Thread Plugin
 */
public interface ItfThreadPlugin extends ItfCommonPlugin {
	
	/**
	 * To convert data to OT dataStreams
	 */
	@Override
	void streamCliToDS(String dataStreamName, String paramValueList);
	
}
