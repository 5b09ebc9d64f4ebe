package com.st.mtt.bletoolgenericui;

import com.st.mtt.bletooljavafxui.ModelFx;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The program's ModelFx, recording the values the Model sends to the window: all of them since the last clear, and those not yet awaited. */
class RecordingModel extends ModelFx {

    /**
     * log serves values and is emptied only by clear; sent is consumed by await.
     */
    final List<String[]> log = new CopyOnWriteArrayList<>();
    final BlockingQueue<String[]> sent = new LinkedBlockingQueue<>();

    @Override
    public void setValue(enumSetValue id, String value) {
        log.add(new String[] {id.name(), value});
        sent.add(new String[] {id.name(), value});
        super.setValue(id, value);
    }

    void clear() {
        log.clear();
        sent.clear();
    }

    /** Waits for the next value the Model sends under that id. */
    String await(ModelAbstract.enumSetValue id) throws InterruptedException {
        // Each poll waits up to 6 s for the next value of any id. Values under other ids are
        // dropped, so one await can skip past, and lose, an earlier value that another await
        // needs.
        for (String[] v; (v = sent.poll(6, TimeUnit.SECONDS)) != null; ) {
            if (v[0].equals(id.name())) {
                return v[1];
            }
        }
        throw new AssertionError("no " + id);
    }

    /** The values sent under that id since the log was cleared. */
    List<String> values(ModelAbstract.enumSetValue id) {
        List<String> list = new ArrayList<>();
        log.forEach(v -> {
            if (v[0].equals(id.name())) {
                list.add(v[1]);
            }
        });
        return list;
    }
}
