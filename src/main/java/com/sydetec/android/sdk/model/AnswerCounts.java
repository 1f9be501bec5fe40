/*
 * Holds choice-to-count results either as a map or as Java-serialized bytes, and converts between
 * the two with ObjectOutputStream and ObjectInputStream. An object built from bytes decodes them
 * only when getAnswerCountsMap is first called, then keeps the map.
 */
package com.sydetec.android.sdk.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Map;

public class AnswerCounts {
	private Map<String, Integer> answerCounts;
	private byte[] answerCountsBytes;

    /**
     * Create an answer counts object backed by the given map
     * @param answerCounts    the map to read response counts from
     */
	public AnswerCounts(Map<String, Integer> answerCounts) {
		this.answerCounts = answerCounts;
	}
	
	public AnswerCounts(byte[] answerCountsBytes) {
		this.answerCountsBytes = answerCountsBytes;
	}

	/**
	 * A null map returns null, and an IOException is printed and also returns null.
	 */
	public static byte[] getBytesFromAnswerCountsMap(Map<String, Integer> answerCounts) {
		if (answerCounts != null) {
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.writeObject(answerCounts);
				// Closing flushes the object stream into bos, so toByteArray below sees the
				// complete serialized map.
				oos.close();
				 
				byte[] buf = bos.toByteArray(); // procure the byte array
				return buf;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public static Map<String, Integer> getMapFromAnswerCountsBytes(byte[] mapAsBytes) {
		Map<String, Integer> scores = null;

		if (mapAsBytes != null) {
			ObjectInputStream ois = null;


			try {
				ois = new ObjectInputStream(new ByteArrayInputStream(mapAsBytes));
				Object mapAsObject = ois.readObject();
				scores = (Map<String, Integer>) mapAsObject;
			} catch (ClassNotFoundException cnfe) {
				cnfe.printStackTrace();
			} catch (StreamCorruptedException sce) {
				sce.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} finally {
				if (ois != null) {
					try {
						ois.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return scores;
	}
	
	public Map<String, Integer> getAnswerCountsMap() {
		// If decoding fails, answerCounts stays null, so each later call tries the same bytes
		// again and again returns null.
		if (answerCounts == null && answerCountsBytes != null) {
			answerCounts = getMapFromAnswerCountsBytes(answerCountsBytes);
		}
		return answerCounts;
	}
}
