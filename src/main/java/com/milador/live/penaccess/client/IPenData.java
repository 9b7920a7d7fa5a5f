package com.milador.live.penaccess.client;

import com.milador.live.penaccess.common.NotSupportedException;

import java.io.IOException;
import java.io.InputStream;

/**
 * One data file from the pen. Its bytes are in getData as they arrive; the listener hears the
 * progress and the outcome.
 */
public interface IPenData {
	public interface IPenDataListener {
		void handleProgressChange(int aPercent);
		void handleSizeHint(long aSize);
		void handleDataRetrieved();
		void handleDataRetrievalFailure(Exception aException);
		void handleDataRetrievalCancelled();
		void handleDataDeleted();
	}

	void addDataListener(IPenDataListener aListener);
	InputStream getData();
	String getName();
	long getPenId();
	String getPenSerial();
	void deleteData() throws IOException, NotSupportedException;
	void cancelDataRetrieval() throws IOException, NotSupportedException;
}
