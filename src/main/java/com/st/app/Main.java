/*
 * Starts the JavaFX application: it builds the main window from an FXML layout, loads fonts and
 * icons, sets the title and minimum size, then shows the stage and, on Windows only, closes the
 * startup splash screen if there is one. It gives the main window controller the host services and
 * binds the scene's key handler to the content of the selected edition tab. On close, it cancels
 * the programmer, gathers static settings held by several controllers into a Properties object,
 * and writes them to config.properties in a per-OS folder under the user's home directory.
 */
package com.st.app;

import com.st.api.Programmer;
import com.st.controllers.ConfigController;
import com.st.controllers.EditionController;
import com.st.controllers.ExternalWindowController;
import com.st.controllers.MainWindowController;
import com.st.controllers.ProgrammingWindowController;
import com.st.controllers.WBWindowController;
import com.st.edition.EditionWindow;

import java.awt.SplashScreen;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Tab;
import javafx.scene.image.Image;
import javafx.scene.text.Font;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.apache.commons.lang3.SystemUtils;

/**
 * 
 * Main class of the application, it loads the main window and saves the configuration on close
 *
 */
public class Main extends Application {

	/** {@inheritDoc} Start of the application */
	public void start(Stage stage) throws Exception {
		// load the main window layout
		Parent root = FXMLLoader.load(getClass().getResource("/fxml/MainWindow.fxml"));

		// create the scene corresponding to the interface
		Scene scene = new Scene(root, 1200, 750);

		// load the application fonts
		Font.loadFont(getClass().getResourceAsStream("/styles/LUCON.TTF"), 10);
		// Loading a font registers its family with JavaFX, so stylesheets can use it by name; the
		// size given here does not limit later use.
		Font.loadFont(getClass().getResourceAsStream("/styles/SEGOEUI.TTF"), 10);

		// Several icon sizes are supplied so the platform can pick the closest match for each
		// place the icon appears.
		stage.getIcons().addAll(new Image("/images/Icon16.png"), new Image("/images/Icon24.png"),
				new Image("/images/Icon32.png"), new Image("/images/Icon48.png"), new Image("/images/Icon64.png"), new Image("/images/Icon128.png")
				, new Image("/images/Icon256.png") );

		stage.setScene(scene);
		
		stage.setTitle("STM32CubeProgrammer");		
		
		// The minimum is 1024x768, while the scene starts at 1200x750.
		stage.setMinHeight(768);
		stage.setMinWidth(1024);
		
		// Stored in a static field so the main window controller can use the host services without
		// holding a reference to this Application.
		MainWindowController.services = getHostServices();

		// Add the shortcut on the Selected Item
		EditionWindow editionWindow = EditionWindow.getInstance();
		// The binding targets the content of the tab that is selected at this moment, so key
		// presses on the scene go to that content's handler.
		scene.onKeyPressedProperty().bind(((Tab) editionWindow.tabs.getSelectionModel().getSelectedItem()).getContent().onKeyPressedProperty());

		
		
		
		// saving the configuration when closing the window
		stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
			public void handle(WindowEvent we) {
				Properties prop = new Properties();
			    OutputStream output = null;
			    // Any running programmer operation is cancelled before the settings are written.
			    Programmer.getInstance().cancel();
			    try {
			    	if(SystemUtils.IS_OS_WINDOWS)
			    	{
			    	    // mkdirs creates the whole folder chain if it is missing and does nothing
			    	    // if it exists, so the FileOutputStream below can create the file. Windows
			    	    // uses STMicroelectronics/STM32CubeProgrammer; other systems use a hidden
			    	    // .STM32CubeProgrammer folder.
			    	    new File(System.getProperty("user.home")+"/STMicroelectronics/STM32CubeProgrammer").mkdirs();
			    	    output = new FileOutputStream(System.getProperty("user.home")+"/STMicroelectronics/STM32CubeProgrammer/config.properties");
			    	}
			    	else
			    	{
			    		new File(System.getProperty("user.home")+"/.STM32CubeProgrammer").mkdirs();
				    	output = new FileOutputStream(System.getProperty("user.home")+"/.STM32CubeProgrammer/config.properties");
				    }

			        // set the properties value
			        prop.setProperty("interface", Integer.toString(ConfigController.lastInterface));
			        // The list is joined with commas. For example, ["0x08000000","0x20000000"]
			        // becomes "0x08000000,0x20000000". An empty list still stores the key with an
			        // empty value.
			        String iniAddresses="";
			        for(int i=0; i<EditionController.addresses.size(); i++)
			        {
			        	iniAddresses += (((iniAddresses.isEmpty())? "":","))+EditionController.addresses.get(i);
			        }
			        prop.setProperty("addresses", iniAddresses);
			        String iniDownloadFile="";
			        for(int i=0; i<ProgrammingWindowController.filesList.size(); i++)
			        {
			        	iniDownloadFile += (((iniDownloadFile.isEmpty())? "":","))+ProgrammingWindowController.filesList.get(i);
			        }
			        prop.setProperty("downloadFile", iniDownloadFile);
			        String iniLastWbStack="";
			        // The lastWbStack key is written only when the list exists. An empty list
			        // writes an empty value.
			        if(WBWindowController.filesList != null)
			        {
				        for(int i=0; i<WBWindowController.filesList.size(); i++)
				        {
				        	iniLastWbStack += (((iniLastWbStack.isEmpty())? "":","))+WBWindowController.filesList.get(i);
				        }
				        prop.setProperty("lastWbStack", iniLastWbStack);
			        }
			        if(WBWindowController.wbStartAddressField!="")
			        	prop.setProperty("lastWbStackLoadAddress", WBWindowController.wbStartAddressField);
			        // Optional values are stored only when set, because Properties rejects null
			        // values with a NullPointerException.
			        if(MainWindowController.lastOpenFileDir != null)
			        	prop.setProperty("readFileLastPath", MainWindowController.lastOpenFileDir.getAbsolutePath());
			        if(MainWindowController.lastBinOpenFileDir != null)
			        	prop.setProperty("readBinDirLastPath", MainWindowController.lastBinOpenFileDir.toString());
			        if(MainWindowController.lastFile != null)
			        	prop.setProperty("readLastOpenFile", MainWindowController.lastFile);
			        if(ConfigController.lastCOM != null)
			        	prop.setProperty("lastCOM", ConfigController.lastCOM);
			        if(MainWindowController.lastDir != null)
			        	prop.setProperty("logLastPath", MainWindowController.lastDir.getAbsolutePath());
			        // Numbers are stored as decimal text and flags as "true" or "false".
			        prop.setProperty("connectionMode", Integer.toString(ConfigController.cMode));
			        prop.setProperty("resetMode", Integer.toString(ConfigController.rMode));
			        prop.setProperty("baudrate", Integer.toString(ConfigController.bRate));
			        prop.setProperty("verify", Boolean.toString(ProgrammingWindowController.verifyCheck));
			        prop.setProperty("skip", Boolean.toString(ProgrammingWindowController.skipCheck));
			        prop.setProperty("reset", Boolean.toString(ProgrammingWindowController.resetCheck));
			        prop.setProperty("fullChipErase", Boolean.toString(ProgrammingWindowController.fullChipEraseCheck));
			        prop.setProperty("downloadOptions", Boolean.toString(ProgrammingWindowController.programmingOptionEnableCheck));
			        prop.setProperty("obEnable", Boolean.toString(ProgrammingWindowController.obEnableCheck));
			        if(ProgrammingWindowController.obCommand != null)
			        	prop.setProperty("obCommands", ProgrammingWindowController.obCommand);
			        // These two values are written without a null check, so they must be non-null
			        // here or setProperty throws before anything is stored.
			        prop.setProperty("ConfigSize", MainWindowController.configSize);
			        prop.setProperty("LogSize", MainWindowController.logSize);
			        if(ExternalWindowController.filterSearch != null)
			        	prop.setProperty("LoadersFilter", ExternalWindowController.filterSearch);

			        // save the properties file
			        prop.store(output, null);

			    } catch (IOException io) {
			    	// An I/O failure while opening or storing is only printed; the window still
			    	// closes.
			    	System.out.println("Unable to save properties file");
			        io.printStackTrace();
			    } finally {
			        // output stays null if the FileOutputStream could not be created. Closing in
			        // finally releases the file even when store fails.
			        if (output != null) {
			            try {
			                output.close();
			            } catch (IOException e) {
			                e.printStackTrace();
			            }
			        }
			    }
			}
		});
		
		stage.show();
		
		//a way to close windows splash screen
		if(SystemUtils.IS_OS_WINDOWS)
		{
		    // getSplashScreen returns null when no splash image was set at JVM startup.
		    final SplashScreen splash = SplashScreen.getSplashScreen();
		    if (splash != null) {
		        splash.close();
		    }
		}	    	
	}

	/**
	 * launch creates the Application instance and calls start on the JavaFX application thread.
	 */
	public static void main(String[] args) {
		launch(args);
	}

}
