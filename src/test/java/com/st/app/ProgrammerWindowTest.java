package com.st.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.st.FxThreadRobot;
import com.st.api.Programmer;
import com.sun.jna.Library;
import com.sun.jna.ptr.PointerByReference;

import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javafx.application.Application;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.DialogPane;
import javafx.scene.text.Text;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

/**
 * What the programmer's window tests share: Main started before each test, as its user starts it, in a home of the
 * test class's own, on the CubeProgrammer_API stand-in; disconnected and stopped after it; the helpers that read its
 * window.
 */
abstract class ProgrammerWindowTest {

    /** Chooses the stand-in's target for the next connection */
    interface LibC extends Library {
        /**
         * The library reads the process environment, which Java can't change, so libc's setenv is
         * called directly; overwrite 1 replaces an earlier value.
         */
        int setenv(String name, String value, int overwrite);

        int unsetenv(String name);
    }

    /**
     * This is static, so all tests of a class share one home and whatever Main saves there.
     */
    @TempDir
    static Path home;

    private static String userHome;
    final FxRobot robot = new FxThreadRobot();
    Stage stage;
    Application app;

    @BeforeAll
    static void setHome() {
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", userHome);
    }

    @BeforeEach
    void start() throws Exception {
        stage = FxToolkit.registerPrimaryStage();
        app = FxToolkit.setupApplication(Main::new);
        WaitForAsyncUtils.waitForFxEvents();
    }

    @AfterEach
    void stop() throws Exception {
        // Disconnects only when connected, so the next test starts disconnected.
        if ("Disconnect".equals(this.<Button>node("#connection").getText())) {
            robot.interact(() -> this.<Button>node("#connection").fire());
        }
        FxToolkit.cleanupApplication(app);
    }

    @SuppressWarnings("unchecked")
    <T extends Node> T node(String query) {
        return (T) robot.lookup(query).query();
    }

    @SuppressWarnings("unchecked")
    <T extends ButtonBase> T button(String text) {
        return (T) robot.lookup(".button").match(n -> text.equals(((ButtonBase) n).getText())).query();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Fails after 15 seconds; once the condition holds, pending FX events run first, so later
        // reads of the window see them.
        WaitForAsyncUtils.waitFor(15, TimeUnit.SECONDS, condition);
        WaitForAsyncUtils.waitForFxEvents();
    }

    String log() {
        WebView web = node("#WebText");
        String[] text = new String[1];
        // The log is a WebView page read by script on the FX thread; the array carries the result
        // out of the lambda.
        robot.interact(() -> text[0] = (String) web.getEngine().executeScript("document.body.textContent"));
        return text[0];
    }

    /** Waits for an alert or dialog, returns its text and closes it with its first button */
    String closeDialog() throws Exception {
        return answer(0);
    }

    /** Waits for an alert or dialog, returns its text and closes it with its button at index */
    String answer(int button) throws Exception {
        waitFor(() -> robot.lookup(".dialog-pane").tryQuery().isPresent());
        DialogPane pane = node(".dialog-pane");
        // When the pane has no content text, the text is taken from its Text nodes, joined in
        // lookup order.
        String text = pane.getContentText() != null && !pane.getContentText().isEmpty() ? pane.getContentText()
                : robot.from(pane).lookup((Node t) -> t instanceof Text).queryAll().stream().map(t -> ((Text) t).getText())
                        .reduce("", String::concat);
        robot.interact(() -> ((Button) pane.lookupButton(pane.getButtonTypes().get(button))).fire());
        return text;
    }

    static byte[] read(int address, int size) {
        PointerByReference data = new PointerByReference();
        // ReadMemory must return 0; size bytes are then copied from the pointer it fills.
        assertEquals(0, Programmer.getInstance().ReadMemory(address, data, size));
        return data.getValue().getByteArray(0, size);
    }
}
