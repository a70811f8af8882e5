/*
 * Serializes a SparseArray as a count followed by key and value pairs.
 */
package com.torvobex.utils;

import android.util.SparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A SparseArray that writes and reads its entries through Java serialization.
 */
public class SerializeSparseArray<E> extends SparseArray<E> implements Serializable {
	/**
	 * SparseArray is not Serializable, so deserializing runs its no-arg constructor first, and
	 * readObject fills the empty array.
	 */
	private static final long serialVersionUID = 1L;

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeInt(size());
		// Pairs are written in index order, which SparseArray keeps sorted by ascending key.
		for (int i = 0; i < size(); i++) {
			out.writeInt(keyAt(i));
			out.writeObject(valueAt(i));
		}
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			int key = in.readInt();
			put(key, (E) in.readObject());
		}
	}
}
