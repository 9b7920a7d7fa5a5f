/* STAND-IN: the interface of the renderdll stand-in engine (renderdll.c). */
int rd_create_pixmap(int width, int height);
void rd_destroy_pixmap(int handle);
int rd_create_renderer(int pixmap, double x0, double y0, double x1, double y1);
void rd_destroy_renderer(int handle);
void rd_set_style(int renderer, short style);
void rd_set_join(int renderer, short join);
void rd_set_use_force(int renderer, int use);
int rd_render_strokes(int renderer, const unsigned char *data, int length);
int rd_add_background(const char *location);
void rd_clear_backgrounds(void);
int rd_render_background(int background, int pixmap);
int rd_encode(int pixmap, const char *file);
