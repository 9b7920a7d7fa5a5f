package com.evtatec.engine;

import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ServiceInitializer;
import com.evtatec.internal.text.TextServiceInitializer;

/**
 * An engine instance: the parent of every engine object. A caller gets one with {@link #create()}
 * and closes it with {@link #close()}; closing releases every object the engine holds, and any
 * later use of the engine or of its objects throws IllegalStateException.
 */
public final class Engine implements AutoCloseable {

    /**
     * The type and error registrations must be in place before the first object is wrapped or
     * the first engine error is mapped to an exception.
     */
    static {
        ServiceInitializer.initialize();
        TextServiceInitializer.initialize();
    }

    /** Native reference of the engine, 0 once closed. */
    private long nativeReference;

    private Engine(long nativeReference) {
        this.nativeReference = nativeReference;
    }

    /**
     * Creates a new engine.
     *
     * @throws OutOfMemoryException if the engine cannot be allocated.
     */
    public static Engine create() throws OutOfMemoryException {
        return new Engine(Library.createEngine());
    }

    /**
     * @return the native reference of this engine.
     * @throws IllegalStateException if the engine is closed.
     */
    public synchronized long getNativeReference() throws IllegalStateException {
        if (nativeReference == 0) {
            throw new IllegalStateException("invalid engine: the engine is closed");
        }
        return nativeReference;
    }

    public synchronized boolean isClosed() {
        return nativeReference == 0;
    }

    /**
     * Closes the engine and releases all its objects. Closing a closed engine does nothing.
     */
    @Override
    public synchronized void close() {
        if (nativeReference != 0) {
            Library.destroyEngine(nativeReference);
            nativeReference = 0;
        }
    }
}
