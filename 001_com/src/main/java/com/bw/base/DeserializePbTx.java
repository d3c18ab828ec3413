/*
 * Parses JSON text into a fresh Transaction builder and returns the unbuilt builder, so callers
 * can still edit it; malformed JSON raises ParseException.
 */
package com.bw.base;

import com.googlecode.protobuf.format.JsonFormat;

import transaction.TransactionOuterClass;

public class DeserializePbTx {

	public TransactionOuterClass.Transaction.Builder deserializePbTxMethod(String jsonFormat) throws JsonFormat.ParseException {
		TransactionOuterClass.Transaction.Builder newTx = TransactionOuterClass.Transaction.newBuilder();
		JsonFormat.merge(jsonFormat, newTx);
		return newTx;
	}

}
