package com.st.mtt.bletoolgenericui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.mtt.bletooljavafxui.ModelFx;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/** R2, first half: in each mode the Controller lists the serial ports that jssc finds. */
class ControllerPortsTest {

    private static final String PORT = "/dev/ttyUSB70";
    private static Process socat;
    private static Controller controller;

    @BeforeAll
    static void start() throws Exception {
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + PORT, "pty,raw,echo=0").start();
        for (int i = 0; i < 50 && !Files.exists(Path.of(PORT)); i++) {
            Thread.sleep(100);
        }
        controller = new Controller();
        controller.init(new ModelFx());
    }

    @AfterAll
    static void stop() {
        controller.closeDataTreatment();
        socat.destroy();
    }

    @ParameterizedTest
    @EnumSource(value = ModelAbstract.ToolMode.class, names = {"BLE", "IEEE_802_15_4", "OPEN_THREAD"})
    void listsThePortsInEachMode(ModelAbstract.ToolMode mode) throws InterruptedException {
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
