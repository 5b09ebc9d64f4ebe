package com.st.mtt.bletoolgenericui;

import java.nio.file.Files;
import java.nio.file.Path;

/** A board stand-in (stubs/rfboard) in one mode on a pseudo-terminal linked at a port name, for a test. */
public final class Board implements AutoCloseable {

    public final String port;
    private final Process process;

    public Board(String mode, String port) throws Exception {
        this.port = port;
        process = new ProcessBuilder("stubs/rfboard/start", mode, port)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Waits up to 10 s (100 × 100 ms) for the link, then returns whether or not it exists.
        for (int i = 0; i < 100 && !Files.exists(Path.of(port)); i++) {
            Thread.sleep(100);
        }
    }

    @Override
    public void close() {
        // The children are listed before the parent is destroyed, since they stop being its
        // descendants once it ends.
        process.descendants().forEach(ProcessHandle::destroy);
        process.destroy();
    }
}
