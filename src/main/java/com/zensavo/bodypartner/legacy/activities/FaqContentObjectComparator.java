/*
 * Orders ContentObject items by ascending getOrder() value through one shared stateless instance,
 * so sorted FAQ content follows that order.
 */
package com.zensavo.bodypartner.legacy.activities;

import com.zensavo.mod.content.data.model.ContentObject;

import java.util.Comparator;

public final class FaqContentObjectComparator implements Comparator<ContentObject> {
	public static final FaqContentObjectComparator INSTANCE = new FaqContentObjectComparator();

	private FaqContentObjectComparator() {}

	@Override
	public final int compare(ContentObject o1, ContentObject o2) {
		// Integer.compare avoids overflow that subtracting two extreme order values could cause;
		// equal orders return 0.
		return Integer.compare(o1.getOrder(), o2.getOrder());
	}
}
