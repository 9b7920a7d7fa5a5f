/*
 * STAND-IN for the native "renderdll" rendering engine, which cannot be had. It replaces the
 * raster engine behind com.milador.api.RendererImpl (the JNI part is NativeRendering.c):
 * 24-bit pixmaps, a stroke renderer that maps an area of the page onto a pixmap and draws each
 * stroke in its colour and line width as round-capped straight segments (the interpolation and
 * join settings are kept but not applied), optionally thinned by the force (0..127), a
 * background read from an uncompressed 24/32-bit TGA file and stretched over the pixmap, and an
 * encoder that writes a .tga file (other file types are refused with -2).
 * Built from source with gcc at build time (app/pom.xml); no binary is checked in.
 */
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#include "renderdll.h"

#define MAX_HANDLES 64

typedef struct {
	int width, height;
	unsigned char *rgb;
} pixmap_t;

typedef struct {
	int pixmap;
	double x0, y0, x1, y1;
	short style, join;
	int useForce;
} renderer_t;

static pixmap_t *pixmaps[MAX_HANDLES];
static renderer_t *renderers[MAX_HANDLES];
static char *backgrounds[MAX_HANDLES];

static int freeSlot(void **table) {
	for (int i = 1; i < MAX_HANDLES; i++) {
		if (table[i] == NULL) {
			return i;
		}
	}
	return -1;
}

static pixmap_t *getPixmap(int handle) {
	return handle > 0 && handle < MAX_HANDLES ? pixmaps[handle] : NULL;
}

static renderer_t *getRenderer(int handle) {
	return handle > 0 && handle < MAX_HANDLES ? renderers[handle] : NULL;
}

int rd_create_pixmap(int width, int height) {
	int handle = freeSlot((void **) pixmaps);
	if (handle < 0 || width < 1 || height < 1) {
		return -1;
	}
	pixmap_t *p = malloc(sizeof(pixmap_t));
	p->width = width;
	p->height = height;
	p->rgb = malloc((size_t) width * height * 3);
	memset(p->rgb, 0xFF, (size_t) width * height * 3);
	pixmaps[handle] = p;
	return handle;
}

void rd_destroy_pixmap(int handle) {
	pixmap_t *p = getPixmap(handle);
	if (p != NULL) {
		free(p->rgb);
		free(p);
		pixmaps[handle] = NULL;
	}
}

int rd_create_renderer(int pixmap, double x0, double y0, double x1, double y1) {
	int handle = freeSlot((void **) renderers);
	if (handle < 0 || getPixmap(pixmap) == NULL || x1 == x0 || y1 == y0) {
		return -1;
	}
	renderer_t *r = calloc(1, sizeof(renderer_t));
	r->pixmap = pixmap;
	r->x0 = x0;
	r->y0 = y0;
	r->x1 = x1;
	r->y1 = y1;
	renderers[handle] = r;
	return handle;
}

void rd_destroy_renderer(int handle) {
	renderer_t *r = getRenderer(handle);
	if (r != NULL) {
		free(r);
		renderers[handle] = NULL;
	}
}

void rd_set_style(int renderer, short style) {
	renderer_t *r = getRenderer(renderer);
	if (r != NULL) r->style = style;
}

void rd_set_join(int renderer, short join) {
	renderer_t *r = getRenderer(renderer);
	if (r != NULL) r->join = join;
}

void rd_set_use_force(int renderer, int use) {
	renderer_t *r = getRenderer(renderer);
	if (r != NULL) r->useForce = use;
}

static void disk(pixmap_t *p, double cx, double cy, double radius, int color) {
	for (int y = (int) floor(cy - radius); y <= (int) ceil(cy + radius); y++) {
		for (int x = (int) floor(cx - radius); x <= (int) ceil(cx + radius); x++) {
			double dx = x + 0.5 - cx, dy = y + 0.5 - cy;
			int centre = x == (int) floor(cx) && y == (int) floor(cy); /* a thin line between pixel centres covers no centre */
			if (x >= 0 && y >= 0 && x < p->width && y < p->height && (centre || dx * dx + dy * dy <= radius * radius)) {
				unsigned char *px = p->rgb + ((size_t) y * p->width + x) * 3;
				px[0] = (color >> 16) & 0xFF;
				px[1] = (color >> 8) & 0xFF;
				px[2] = color & 0xFF;
			}
		}
	}
}

static unsigned int be32(const unsigned char *d) {
	return ((unsigned int) d[0] << 24) | ((unsigned int) d[1] << 16) | ((unsigned int) d[2] << 8) | d[3];
}

static float befloat(const unsigned char *d) {
	unsigned int bits = be32(d);
	float f;
	memcpy(&f, &bits, sizeof f);
	return f;
}

/* data: int strokes; per stroke int color, float width, int samples, per sample float x, float y, byte force */
int rd_render_strokes(int renderer, const unsigned char *data, int length) {
	renderer_t *r = getRenderer(renderer);
	pixmap_t *p = r == NULL ? NULL : getPixmap(r->pixmap);
	if (p == NULL || length < 4) {
		return -1;
	}
	double sx = p->width / (r->x1 - r->x0), sy = p->height / (r->y1 - r->y0);
	int strokes = (int) be32(data), pos = 4;
	for (int s = 0; s < strokes; s++) {
		if (pos + 12 > length) return -1;
		int color = (int) be32(data + pos);
		double width = befloat(data + pos + 4);
		int samples = (int) be32(data + pos + 8);
		pos += 12;
		if (samples < 0 || pos + samples * 9 > length) return -1;
		double px = 0, py = 0;
		for (int i = 0; i < samples; i++, pos += 9) {
			double x = (befloat(data + pos) - r->x0) * sx;
			double y = (befloat(data + pos + 4) - r->y0) * sy;
			double radius = width * sx / 2;
			if (r->useForce) radius = radius * (data[pos + 8] & 0x7F) / 127;
			if (radius < 0.5) radius = 0.5;
			if (i == 0) {
				px = x;
				py = y;
			}
			double len = hypot(x - px, y - py);
			int steps = (int) ceil(len * 4) + 1;
			for (int k = 0; k <= steps; k++) {
				disk(p, px + (x - px) * k / steps, py + (y - py) * k / steps, radius, color);
			}
			px = x;
			py = y;
		}
	}
	return strokes;
}

int rd_add_background(const char *location) {
	int handle = freeSlot((void **) backgrounds);
	if (handle < 0) {
		return -1;
	}
	if (strncmp(location, "file://", 7) == 0) {
		location += 7;
	}
	backgrounds[handle] = strdup(location);
	return handle;
}

void rd_clear_backgrounds(void) {
	for (int i = 1; i < MAX_HANDLES; i++) {
		free(backgrounds[i]);
		backgrounds[i] = NULL;
	}
}

/* Stretches the TGA file of the background over the pixmap. */
int rd_render_background(int background, int pixmap) {
	pixmap_t *p = getPixmap(pixmap);
	if (p == NULL || background <= 0 || background >= MAX_HANDLES || backgrounds[background] == NULL) {
		return -1;
	}
	FILE *f = fopen(backgrounds[background], "rb");
	if (f == NULL) {
		return -2;
	}
	unsigned char h[18];
	int result = -3;
	if (fread(h, 1, 18, f) == 18 && h[2] == 2 && (h[16] == 24 || h[16] == 32)) {
		int w = h[12] | h[13] << 8, ht = h[14] | h[15] << 8, bpp = h[16] / 8, top = h[17] & 0x20;
		size_t size = (size_t) w * ht * bpp;
		unsigned char *img = malloc(size);
		fseek(f, 18 + h[0], SEEK_SET);
		if (w > 0 && ht > 0 && fread(img, 1, size, f) == size) {
			for (int y = 0; y < p->height; y++) {
				int iy = y * ht / p->height;
				if (!top) iy = ht - 1 - iy;
				for (int x = 0; x < p->width; x++) {
					unsigned char *src = img + ((size_t) iy * w + x * w / p->width) * bpp;
					unsigned char *dst = p->rgb + ((size_t) y * p->width + x) * 3;
					dst[0] = src[2];
					dst[1] = src[1];
					dst[2] = src[0];
				}
			}
			result = 0;
		}
		free(img);
	}
	fclose(f);
	return result;
}

/* Returns the bytes written, -1 for a file that cannot be made, -2 for a type other than .tga, -4 for a write error. */
int rd_encode(int pixmap, const char *file) {
	pixmap_t *p = getPixmap(pixmap);
	const char *dot = file == NULL ? NULL : strrchr(file, '.');
	if (p == NULL) {
		return -3;
	}
	if (dot == NULL || strcasecmp(dot, ".tga") != 0) {
		return -2;
	}
	FILE *f = fopen(file, "wb");
	if (f == NULL) {
		return -1;
	}
	unsigned char h[18] = {0};
	h[2] = 2;
	h[12] = p->width & 0xFF;
	h[13] = (p->width >> 8) & 0xFF;
	h[14] = p->height & 0xFF;
	h[15] = (p->height >> 8) & 0xFF;
	h[16] = 24;
	h[17] = 0x20;
	size_t written = fwrite(h, 1, 18, f);
	for (size_t i = 0; i < (size_t) p->width * p->height; i++) {
		unsigned char bgr[3] = {p->rgb[i * 3 + 2], p->rgb[i * 3 + 1], p->rgb[i * 3]};
		written += fwrite(bgr, 1, 3, f);
	}
	if (fclose(f) != 0 || written != 18 + (size_t) p->width * p->height * 3) {
		return -4;
	}
	return (int) written;
}
