package com.zalveren.mwbb.data;

/**
 * Unchecked error of the game's data layer (saved data, bank, shop and level data).
 */
public class DataException extends RuntimeException {
	/**
	 * Set explicitly so the serialized form does not rest on a computed id.
	 */
	private static final long serialVersionUID = 1L;
}
