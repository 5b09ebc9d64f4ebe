package com.st.mtt.bletooljavafxui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.FxThreadRobot;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javafx.scene.Node;
import javafx.scene.control.Labeled;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

/**
 * What the RF tool's window tests share: each class starts with no window left by another test class, and closes
 * its windows after each test as their close buttons do.
 */
abstract class RfWindowTest extends FxThreadRobot {

    /**
     * Runs once per test class, so windows another class left open are gone before the first test.
     */
    @BeforeAll
    static void hideWindowsLeft() throws Exception {
        // Starts the JavaFX toolkit, which asyncFx needs before it can run anything.
        FxToolkit.registerPrimaryStage();
        // Hiding removes a window from Window.getWindows(), so the loop walks a copy; get() waits
        // for the FX thread and rethrows its failure.
        WaitForAsyncUtils.asyncFx(() -> List.copyOf(Window.getWindows()).forEach(Window::hide)).get();
    }

    /** Closes the windows left as their close buttons do; an error popup's close button would end the program. */
    @AfterEach
    void closeWindows() {
        // Copied for the same reason: hide() changes the live list.
        for (Window window : List.copyOf(Window.getWindows())) {
            interact(() -> {
                // A null title becomes "null", so untitled windows get the close request.
                if (!(window instanceof Stage) || !String.valueOf(((Stage) window).getTitle()).contains("ERROR")) {
                    window.fireEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSE_REQUEST));
                }
                // Hides every window, including error popups and windows whose handler consumed
                // the request.
                window.hide();
            });
        }
    }

    /** The text of a label, button or text field, empty when the node is not shown. */
    String text(String query) {
        Node node = lookup(query).tryQuery().orElse(null);
        return node instanceof Labeled ? ((Labeled) node).getText()
                : node instanceof TextInputControl ? ((TextInputControl) node).getText() : "";
    }

    /** Closes the window as its close button does. */
    void close(Stage stage) {
        interact(() -> {
            stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST));
            // fireEvent only runs the close handlers; close() actually removes the window.
            stage.close();
        });
    }

    /**
     * Starts a script from a file that does not exist: the warning names the file and the pane is back in its stopped
     * state; the script field is left empty.
     */
    void startMissingScript(Path missing) throws Exception {
        clickOn("Scripts").clickOn("#scriptFileNameTextField").write(missing.toString());
        clickOn("#startScriptBtn");
        Predicate<Labeled> warning = text -> (missing + " not found").equals(text.getText());
        waitUntil(() -> lookup("#popupText").match(warning).tryQuery().isPresent());
        // Takes the OK button next to this warning, not one from another popup.
        clickOn(from(lookup("#popupText").match(warning).query().getParent().getChildrenUnmodifiable()).lookup("OK")
                .queryButton());
        assertEquals("START SCRIPT", text("#startScriptBtn"));
        for (String button : List.of("#startScriptBtn", "#openBtn", "#resetBtn", "#browseScriptButton")) {
            assertFalse(lookup(button).query().isDisabled(), button);
        }
        assertTrue(lookup(".tab-pane").queryAllAs(TabPane.class).stream().flatMap(pane -> pane.getTabs().stream())
                .noneMatch(Tab::isDisable));
        // Empties the field so the next step starts from a blank script name.
        clickOn("#scriptFileNameTextField").push(KeyCode.CONTROL, KeyCode.A).type(KeyCode.BACK_SPACE);
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Throws a TimeoutException if the condition stays false for 15 seconds.
        WaitForAsyncUtils.waitFor(15, TimeUnit.SECONDS, condition);
    }
}
