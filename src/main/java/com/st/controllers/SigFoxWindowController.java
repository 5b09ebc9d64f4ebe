package com.st.controllers;

/**
 * SigFox credentials view controller (STM32WL devices)
 *
 */
public class SigFoxWindowController {

	private MainWindowController mainController;

	private ConfigController configController;

	void setMainController(MainWindowController controller) {
		mainController = controller;
	}

	/**Stores the config controller instance
	 * @param controller - instance to be accessed
	 */
	public void getInstance(ConfigController controller) {
		configController = controller;
	}
}
