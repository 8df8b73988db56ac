/*
 * Orders LocalDate values chronologically by delegating to LocalDate.compareTo, through one shared
 * stateless instance.
 */
package com.zensavo.bodypartner.legacy.activities;

import java.time.LocalDate;

import java.util.Comparator;

public final class LocalDateComparator implements Comparator<LocalDate> {
	public static final LocalDateComparator INSTANCE = new LocalDateComparator();

	private LocalDateComparator() {}

	@Override
	public final int compare(LocalDate o1, LocalDate o2) {
		// A null argument throws NullPointerException.
		return o1.compareTo(o2);
	}
}
