/*
 * Wraps a page iterator and passes on only pages with at least one stroke, looking ahead and
 * holding the found page until next() hands it out.
 */
package com.milador.api.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates the pages of another iterator that have strokes.
 */
class EmptyPageFilteringIterator implements Iterator {

	private final Iterator pages;

	private Page next;

	EmptyPageFilteringIterator(Iterator pages) {
		this.pages = pages;
	}

	public boolean hasNext() {
		while (next == null && pages.hasNext()) {
			Page page = (Page) pages.next();
			if (page.getPenStrokesAndAttachmentStrokes().getIterator().hasNext()) {
				next = page;
			}
		}
		return next != null;
	}

	public Object next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		Page page = next;
		// Clearing the held page makes the next hasNext() advance the wrapped iterator.
		next = null;
		return page;
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}
}
