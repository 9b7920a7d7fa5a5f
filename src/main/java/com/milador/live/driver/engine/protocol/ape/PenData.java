/*
 * Collects incoming data packages into a PenInputStream and reports progress and the final outcome
 * to a single registered listener. Protocol code sets a size hint, feeds each package through
 * addPackage, then calls getDataComplete, deleteComplete or cancelComplete, which record the
 * exception and mark the object complete. A listener attached after completion is told at once
 * whether retrieval succeeded or failed, so it still gets a result. deleteData and
 * cancelDataRetrieval forward to the protocol given to setProtocol and do nothing when none is
 * set.
 */
package com.milador.live.driver.engine.protocol.ape;

import com.milador.live.driver.engine.protocol.IProtocol;
import com.milador.live.penaccess.client.IPenData;
import com.milador.live.penaccess.client.PenInputStream;
import com.milador.live.penaccess.common.NotSupportedException;

import java.io.IOException;

public class PenData implements IPenData
{
    private Exception _exception;
    private boolean _complete;
    private long _penId;
    private boolean _encrOn;
    private IProtocol _protocol;
    private IPenDataListener _listener;
    private PenInputStream _stream;
    private long _sizeHint;
    private String _name;
    private int _curProgress;
    private int _prevProgress;

    public PenData(Exception exception)
    {
        _exception = exception;
        _stream = new PenInputStream();
        // Starting below any real percentage makes the first computed progress value always count
        // as a change and get reported.
        _prevProgress = -1;
    }

    public void setProtocol(IProtocol protocol)
    {
        _protocol = protocol;
    }

    public Exception getException()
    {
        return _exception;
    }

    public void setException(Exception exeption)
    {
        _exception = exeption;
    }

    public void setPenId(long penId)
    {
        _penId = penId;
    }

    public void setEncrOn(boolean encrOn)
    {
        _encrOn = encrOn;
    }

    /**
     * The hint is also the denominator of the progress percentage in addPackage, so it should be
     * set before packages arrive.
     */
    public void setSizeHint(long sizeHint)
    {
        _sizeHint = sizeHint;
        IPenDataListener listener = getListener();
        if(listener != null)
            listener.handleSizeHint(sizeHint);
    }

    public void setName(String name)
    {
        _name = name;
    }

    public void addPackage(byte[] databuffer)
    {
        _stream.addPackage(databuffer);
        IPenDataListener listener = getListener();
        if(listener != null)
            if(_sizeHint > 0L)
            {
                // Multiplies in long so a large available() count cannot overflow int; for example
                // 1500 available against a hint of 3000 gives 50, and a stream larger than the
                // hint gives more than 100.
                int progress = (int)(((long)_stream.available() * 100L) / _sizeHint);
                _curProgress = progress;
                // The listener hears only when the whole-number percentage changes, so many small
                // packages within one percent cause one event.
                if(progress != _prevProgress)
                {
                    _prevProgress = progress;
                    // Only the reported value is capped at 100; _prevProgress keeps the raw value.
                    listener.handleProgressChange(progress <= 100 ? progress : 100);
                }
            } else
            {
                // Without a positive hint progress is unknown, and -1 is sent for every package.
                listener.handleProgressChange(-1);
            }
    }

    /**
     * Synchronized with addDataListener so the outcome reaches a listener added at the same
     * moment, either here or when it is added.
     */
    public synchronized void getDataComplete(Exception exception)
    {
        _exception = exception;
        _complete = true;
        IPenDataListener listener = getListener();
        if(listener != null)
            if(_exception == null)
                listener.handleDataRetrieved();
            else
                listener.handleDataRetrievalFailure(_exception);
    }

    /**
     * A failed delete is reported through the same failure callback as a failed retrieval.
     */
    public synchronized void deleteComplete(Exception exception)
    {
        _exception = exception;
        _complete = true;
        IPenDataListener listener = getListener();
        if(listener != null)
            if(_exception == null)
                listener.handleDataDeleted();
            else
                listener.handleDataRetrievalFailure(_exception);
    }

    /**
     * A null exception, or an ApeException whose status is 1, is treated as a plain cancellation;
     * any other exception is reported as a failure.
     */
    public synchronized void cancelComplete(Exception exception)
    {
        _exception = exception;
        _complete = true;
        IPenDataListener listener = getListener();
        if(listener != null)
            if(_exception != null && (!(_exception instanceof ApeException) || ((ApeException)_exception).status() != 1))
            {
                listener.handleDataRetrievalFailure(_exception);
            } else
            {
                listener.handleDataRetrievalCancelled();
            }
    }

    /**
     * Holds at most one listener, replacing any earlier one; if already complete, it replays
     * retrieved or failure even when completion came from a delete or cancel.
     */
    public synchronized void addDataListener(IPenDataListener listener)
    {
        _listener = null;
        _listener = listener;
        if(_complete)
            if(_exception == null)
                listener.handleDataRetrieved();
            else
                listener.handleDataRetrievalFailure(_exception);
    }

    public void setDataSize(int totalSize)
    {
        _stream.setDataSize(totalSize);
    }

    public PenInputStream getData()
    {
        return _stream;
    }

    public void deleteData()
        throws IOException, NotSupportedException
    {
        if(_protocol != null)
            _protocol.delete(Commands.STROKES_STF2);
    }

    public void cancelDataRetrieval()
        throws IOException, NotSupportedException
    {
        if(_protocol != null)
            _protocol.cancelDataRetrieval();
    }

    public String getName()
    {
        return _name;
    }

    public long getPenId()
    {
        return _penId;
    }

    /**
     * Throws NumberFormatException when the pen id's manufacturer or sequence part is out of the
     * range PenSerialUtil accepts.
     */
    public String getPenSerial()
    {
        return (new PenSerialUtil(_penId)).toString();
    }

    public boolean getEncryptionOn()
    {
        return _encrOn;
    }

    private IPenDataListener getListener()
    {
        return _listener;
    }
}
