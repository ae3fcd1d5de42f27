/*
 * Checks TaskCompletionSource and its task. A listener added before or after completion runs once,
 * on the executor given with it. Both a result and an exception reach the listener, and a source
 * completes only once. QueueExecutor holds each listener's run until the test calls runAll, so the
 * tests can see when and where it was handed over.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

public class TaskCompletionSourceTest {
    /** Holds what it is given until run() is called, so the test sees which executor ran it. */
    static final class QueueExecutor implements Executor {
        /**
         * Commands given to execute wait here until runAll.
         */
        final List<Runnable> pending = new ArrayList<>();

        @Override public void execute(Runnable command) {
            pending.add(command);
        }

        int runAll() {
            int n = pending.size();
            // Runs a copy of the list so a command that queues more work cannot break the loop;
            // the clear afterwards also drops anything queued during the run.
            for (Runnable r : new ArrayList<>(pending)) r.run();
            pending.clear();
            return n;
        }
    }

    @Test public void listenersBeforeAndAfterCompletionRunOnceOnTheirExecutors() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        QueueExecutor early = new QueueExecutor();
        QueueExecutor late = new QueueExecutor();
        List<String> seen = new ArrayList<>();

        source.getTask().addOnCompleteListener(early, t -> seen.add("early:" + t.getResult()));
        // Before completion nothing is handed to the executor.
        assertEquals(0, early.pending.size());
        source.setResult("done");
        source.getTask().addOnCompleteListener(late, t -> seen.add("late:" + t.getResult()));

        // setResult only queues both listeners; neither has run until its executor's runAll.
        assertTrue(seen.isEmpty());
        assertEquals(1, early.runAll());
        assertEquals(1, late.runAll());
        assertEquals(List.of("early:done", "late:done"), seen);
        assertTrue(source.getTask().isSuccessful());
        // Each listener is handed over once only, so a second runAll on either executor finds
        // nothing.
        assertEquals(0, early.runAll() + late.runAll());
    }

    @Test public void failureReachesTheListener() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        Exception error = new Exception("boom");
        List<Exception> seen = new ArrayList<>();
        // Runnable::run executes the listener on the calling thread at once, so setException
        // delivers it before the next line.
        source.getTask().addOnCompleteListener(Runnable::run, t -> seen.add(t.getException()));

        source.setException(error);

        assertEquals(1, seen.size());
        assertSame(error, seen.get(0));
        assertTrue(source.getTask().isComplete());
        assertFalse(source.getTask().isSuccessful());
    }

    @Test public void completesOnlyOnce() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.setResult("first");
        // Once the source is complete, both trySet calls return false and leave the first result,
        // while setResult throws IllegalStateException.
        assertFalse(source.trySetResult("second"));
        assertFalse(source.trySetException(new Exception()));
        try {
            source.setResult("third");
            fail("a second setResult must throw");
        } catch (IllegalStateException expected) {
        }
        assertEquals("first", source.getTask().getResult());
    }
}
