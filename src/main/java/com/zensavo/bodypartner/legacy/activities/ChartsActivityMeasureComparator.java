/*
 * Orders Measure records by date, earliest first, comparing the millisecond timestamps from
 * getDate().getTime().
 */
package com.zensavo.bodypartner.legacy.activities;

import com.zensavo.bodypartner.legacy.databases.tables.Measure;

import java.util.Comparator;

public final class ChartsActivityMeasureComparator implements Comparator<Measure> {
	public static final ChartsActivityMeasureComparator INSTANCE = new ChartsActivityMeasureComparator();

	private ChartsActivityMeasureComparator() {}

	@Override
	public final int compare(Measure o1, Measure o2) {
		// Long.compare gives the sign directly, with no subtraction that could overflow; a null
		// date throws NullPointerException.
		return Long.compare(o1.getDate().getTime(), o2.getDate().getTime());
	}
}
