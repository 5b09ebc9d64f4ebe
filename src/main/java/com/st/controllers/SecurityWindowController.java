package com.st.controllers;

/**
 * Secure programming view controller (SFI/SMI, HSM)
 *
 */
public class SecurityWindowController {

	private ConfigController configController;

	private MainWindowController mainWindowController;

	public void setConfigController(ConfigController controller) {
		configController = controller;
	}

	public void setMainWindowController(MainWindowController controller) {
		mainWindowController = controller;
	}
}
