package com.st;

import java.util.concurrent.ExecutionException;

import javafx.application.Platform;

import org.testfx.api.FxRobot;
import org.testfx.service.query.NodeQuery;
import org.testfx.util.WaitForAsyncUtils;

/** The robot of the window tests: it looks nodes up on the FX thread, as the windows change under a lookup made from another thread. */
public class FxThreadRobot extends FxRobot {

    @Override
    public NodeQuery lookup(String query) {
        // Running the lookup directly here matters: queuing it to the FX thread and waiting from
        // that same thread would never return.
        if (Platform.isFxApplicationThread()) {
            return super.lookup(query);
        }
        try {
            // asyncFx queues the lookup on the FX thread, and get blocks until it has run.
            return WaitForAsyncUtils.asyncFx(() -> super.lookup(query)).get();
        } catch (InterruptedException | ExecutionException e) {
            // lookup cannot declare checked exceptions, so an interrupt or a failed lookup is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
