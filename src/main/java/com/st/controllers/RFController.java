/*
 * Sets up the BLE tool's model and controller on a serial port, opens the port and shows the
 * Ota.fxml screen in an application-modal window. Two reflection calls reach the non-public
 * setComPortSelected and configure methods; if either fails, only a stack trace and a message are
 * printed, and construction goes on. Hiding the window closes the port and the data treatment.
 */
package com.st.controllers;

import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract;
import com.st.mtt.bletooljavafxui.ModelFx;
import com.st.mtt.bletooljavafxui.OtaFXMLController;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class RFController {

	private OtaFXMLController	otaController;
	public String               comPortSelected;

	Controller                  controller;
	ModelFx                     model;

	public RFController(String comportName) {

		// When /dev/<name> exists, the full device path is used, so "ttyACM0" becomes
		// "/dev/ttyACM0"; otherwise the name passes unchanged.
		if (new java.io.File("/dev/" + comportName).exists()) comportName = "/dev/" + comportName;
		this.comPortSelected = comportName;

		model = new ModelFx();		
		controller = new Controller();
		controller.init(model);
		controller.setMode(ModelAbstract.ToolMode.BLE);
		model.setValue(ModelAbstract.enumSetValue.MDL_SET_MODE, "MODE_BLE");
		try{
			Class                 ModelFXClass = ModelFx.class;		
			final java.lang.reflect.Method setComPort =
					ModelFXClass.getDeclaredMethod("setComPortSelected", String.class);
			setComPort.setAccessible(true);
			setComPort.invoke(model,comportName);
		}catch(Exception ex) {
			ex.printStackTrace();
			System.err.println("OTA API has changed !");
		}
		controller.openComPort(comportName,"MODE_BLE","DUT");

		Scene        otaScene;
		FXMLLoader   loader = new FXMLLoader(getClass().getResource("/fxml/Ota.fxml"));

		try {
			// A width and height of -1 let the scene size itself from the root. If loading fails,
			// the constructor returns before any window or hidden handler exists.
			otaScene = new Scene((Parent) loader.load(), -1, -1);
		}
		catch (IOException ex) {
			System.out.println("Initialization of Ota FXML controller fails with error: " + ex);
			return;
		}
		this.otaController = loader.getController();
		try{
			Class otaFXMLControllerClass = OtaFXMLController.class;		
			final java.lang.reflect.Method configure =
					otaFXMLControllerClass.getDeclaredMethod("configure", Controller.class,ModelFx.class);
			configure.setAccessible(true);
			configure.invoke(this.otaController,controller,this.model);
		}catch(Exception ex) {
			ex.printStackTrace();
			System.err.println("OTA API has changed !");
		}
		final Stage otaStage = new Stage();

		// Create the dialog Stage and show it
		otaStage.initModality(Modality.APPLICATION_MODAL);
		otaStage.setResizable(false);
		otaStage.setScene(otaScene);			
		// The port opened above is closed here, once the window is hidden.
		otaStage.setOnHidden(e -> {
			controller.closeComPort(comPortSelected);
			controller.closeDataTreatment();
		});
		otaStage.show();
		otaStage.getIcons().addAll(new Image("/images/Icon16.png"), new Image("/images/Icon24.png"), new Image("/images/Icon32.png"), new Image("/images/Icon48.png"), new Image("/images/Icon64.png"), new Image("/images/Icon128.png"), new Image("/images/Icon256.png"));
		otaStage.setTitle("OTA Updater");

	}



}
