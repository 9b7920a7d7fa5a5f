package com.milador.api.core;

/**
 * The pen and the transaction a request comes from.
 */
public interface PenData {

	/** Returns the pen serial (PropertySet.PEN_ID). */
	long getPenId() throws NoSuchPropertyException;

	/** Returns the id of the pen's transaction (PropertySet.TRANSACTION_ID). */
	long getTransactionId() throws NoSuchPropertyException;
}
