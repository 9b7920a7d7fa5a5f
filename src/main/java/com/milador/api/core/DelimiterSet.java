package com.milador.api.core;

import com.milador.patterncore.pad.PadParser;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * The delimiters of logical books: the strokes made on a delimiter area or pidget of the pages.
 * Each such stroke ends a book, so n delimiter strokes split the strokes into n + 1 parts by
 * time.
 */
class DelimiterSet {

	// Long start times of the delimiter strokes
	private final TreeSet delimiters = new TreeSet();

	/** Adds the strokes on the page's areas and pidgets of the id. */
	void add(Page page, int id) throws IllegalValueException, PageAreaException {
		if (id < 0 || id > 0xFFFF) {
			throw new IllegalValueException("Illegal delimiter id " + id);
		}
		add(page, id, null);
	}

	/** Adds the strokes on the page's areas and pidgets of each id. */
	void add(Page page, int[] ids) throws PageAreaException {
		for (int i = 0; i < ids.length; i++) {
			add(page, ids[i], null);
		}
	}

	/** Adds the strokes on the page's areas and pidgets of the name. */
	void add(Page page, String name) throws NoSuchAreaException, PageAreaException {
		if (add(page, -1, name) == 0) {
			throw new NoSuchAreaException("Page " + page.getPageAddress() + " has no area " + name);
		}
	}

	/** Returns the number of delimiter strokes. */
	int size() {
		return delimiters.size();
	}

	/**
	 * Returns the strokes in size() + 1 parts: part i holds those that start after i delimiter
	 * strokes; a delimiter stroke is the last of its part.
	 */
	PenStrokes[] split(PenStrokes strokes) {
		PenStrokesImpl[] parts = new PenStrokesImpl[delimiters.size() + 1];
		for (int i = 0; i < parts.length; i++) {
			parts[i] = new PenStrokesImpl();
		}
		for (Iterator it = strokes.getIterator(); it.hasNext();) {
			PenStroke stroke = (PenStroke) it.next();
			SampleIterator samples = stroke.getSampleIterator();
			int part = 0;
			if (samples.hasNext()) {
				samples.next();
				part = delimiters.headSet(Long.valueOf(samples.getTimestamp())).size();
			}
			parts[part].add(stroke);
		}
		return parts;
	}

	/** Adds the strokes on the areas of the id or name; returns the number of such areas. */
	private int add(Page page, int id, String name) throws PageAreaException {
		PadParser.PadPage template = page instanceof PageImpl ? ((PageImpl) page).getTemplate() : null;
		if (template == null) {
			throw new PageAreaException("Page " + page.getPageAddress() + " has no page definition");
		}
		int found = 0;
		for (Iterator areas = template.getAreas().iterator(); areas.hasNext();) {
			PadParser.PadArea area = (PadParser.PadArea) areas.next();
			if (name == null ? area.getId() != id : !name.equals(area.getName())) {
				continue;
			}
			found++;
			Bounds bounds = BoundsFactory.create(area.getLeft(), area.getTop(), area.getWidth(),
					area.getHeight());
			for (Iterator it = page.getPenStrokesAndAttachmentStrokes().getIterator(); it.hasNext();) {
				SampleIterator samples = ((PenStroke) it.next()).getSampleIterator();
				if (!samples.hasNext()) {
					continue;
				}
				samples.next();
				long start = samples.getTimestamp();
				int x = samples.getXInt();
				int y = samples.getYInt();
				do {
					int x0 = x;
					int y0 = y;
					if (samples.hasNext()) {
						samples.next();
						x = samples.getXInt();
						y = samples.getYInt();
					}
					if (Intersection.strokeIntersectsBounds(x0, y0, x, y, bounds)) {
						delimiters.add(Long.valueOf(start));
						break;
					}
				} while (samples.hasNext());
			}
		}
		return found;
	}
}
