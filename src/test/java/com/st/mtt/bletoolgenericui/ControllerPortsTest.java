/*
 * Starts one board process on a port name and checks, in each of three modes, that the
 * Controller's port list contains that name. The list property is set to null before each request.
 * The test then polls up to 50 times at 100 ms, about 5 s, for a value, and the
 * semicolon-separated list must include the port.
 */
package com.st.mtt.bletoolgenericui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.mtt.bletooljavafxui.ModelFx;

import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/** In each mode the Controller lists the serial ports that jssc finds. */
class ControllerPortsTest {

    private static final String PORT = "/dev/ttyUSB70";
    private static Board board;
    private static Controller controller;

    @BeforeAll
    static void start() throws Exception {
        board = new Board("thread", PORT);
        controller = new Controller();
        // No port is opened here; the model only receives port lists.
        controller.init(new ModelFx());
    }

    @AfterAll
    static void stop() {
        controller.closeDataTreatment();
        board.close();
    }

    @ParameterizedTest
    @EnumSource(value = ModelAbstract.ToolMode.class, names = {"BLE", "IEEE_802_15_4", "OPEN_THREAD"})
    void listsThePortsInEachMode(ModelAbstract.ToolMode mode) throws InterruptedException {
        // Cleared so that the list from the previous mode cannot end the polling loop early.
        ModelFx.comPortsPropty.set(null);
        controller.setMode(mode);
        controller.getComPorts();
        for (int i = 0; i < 50 && ModelFx.comPortsPropty.get() == null; i++) {
            Thread.sleep(100);
        }
        String ports = ModelFx.comPortsPropty.get();
        assertTrue(ports != null && Arrays.asList(ports.split(";")).contains(PORT), mode + ": " + ports);
    }
}
