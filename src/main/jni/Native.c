/* The library "Native": draws the compass from the orientation that GLJNIActivity fuses,
 * a barometer and a thermometer dial, and the bearing mark set by touch (OpenGL ES 1.x). */
#include <jni.h>
#include <math.h>
#include <string.h>
#include <GLES/gl.h>

#define FN(name) JNIEXPORT void JNICALL Java_com_ixmelor_compass_GLJNILib_##name
#define RIM 0.45f

/* The model-view matrix: the rows of the activity's rotation as its columns, so it maps
 * world East, North, Up into screen axes. */
static GLfloat m[16] = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
static int width, height, hasMark, hasPressure, hasTemperature;
static float aspect = 1, markX, markY, pressure, temperature;

static void draw(GLenum mode, const GLfloat *v, int n, GLfloat r, GLfloat g, GLfloat b)
{
	glColor4f(r, g, b, 1);
	glVertexPointer(2, GL_FLOAT, 0, v);
	glDrawArrays(mode, 0, n);
}

static void circle(float x, float y, float r)
{
	GLfloat v[64];
	for (int i = 0; i < 32; i++) {
		v[2 * i] = x + r * cosf(i * (float) M_PI / 16);
		v[2 * i + 1] = y + r * sinf(i * (float) M_PI / 16);
	}
	draw(GL_LINE_LOOP, v, 32, 0.6f, 0.6f, 0.6f);
}

/* A dial in an upper corner (side -1 left, 1 right): its needle turns clockwise over
 * 270 degrees, from lower left at lo to lower right at hi. */
static void dial(float side, float value, float lo, float hi)
{
	float x = side * (aspect - 0.2f), y = 0.8f;
	float t = value < lo ? 0 : value > hi ? 1 : (value - lo) / (hi - lo);
	float a = (float) M_PI * (1.5f * t - 0.75f);
	GLfloat v[] = {x, y, x + 0.13f * sinf(a), y + 0.13f * cosf(a)};
	circle(x, y, 0.15f);
	draw(GL_LINES, v, 2, 1, 1, 0);
}

/* The bearing toward (x, y) from the screen's centre, in pixels with y growing down, turned
 * into the world by the transpose of m and laid flat. */
static void mark(int x, int y)
{
	float sx = x - width / 2.0f, sy = height / 2.0f - y;
	float wx = m[0] * sx + m[1] * sy, wy = m[4] * sx + m[5] * sy;
	float length = sqrtf(wx * wx + wy * wy);
	if (length > 0) {
		markX = wx / length;
		markY = wy / length;
		hasMark = 1;
	}
}

FN(init)(JNIEnv *env, jclass c, jint w, jint h)
{
	width = w;
	height = h;
	aspect = (float) w / h;
	glViewport(0, 0, w, h);
	glMatrixMode(GL_PROJECTION);
	glLoadIdentity();
	glOrthof(-aspect, aspect, -1, 1, -1, 1);
	glMatrixMode(GL_MODELVIEW);
}

FN(resume)(JNIEnv *env, jclass c)
{
	glClearColor(0, 0, 0.2f, 1);
	glEnableClientState(GL_VERTEX_ARRAY);
	glPointSize(12);
}

FN(step)(JNIEnv *env, jclass c)
{
	static const GLfloat north[] = {-0.06f, 0, 0.06f, 0, 0, 0.4f};
	static const GLfloat south[] = {-0.06f, 0, 0.06f, 0, 0, -0.4f};
	glClear(GL_COLOR_BUFFER_BIT);
	glLoadMatrixf(m);
	circle(0, 0, RIM);
	draw(GL_TRIANGLES, north, 3, 1, 0, 0);
	draw(GL_TRIANGLES, south, 3, 1, 1, 1);
	if (hasMark) {
		GLfloat v[] = {markX * RIM, markY * RIM};
		draw(GL_POINTS, v, 1, 0, 1, 0);
	}
	glLoadIdentity();
	if (hasPressure) {
		dial(-1, pressure, 950, 1050);
	}
	if (hasTemperature) {
		dial(1, temperature, -30, 50);
	}
}

FN(touch)(JNIEnv *env, jclass c, jint x, jint y)
{
	mark(x, y);
}

FN(MTouch)(JNIEnv *env, jclass c, jint type, jint action, jint x, jint y)
{
	if (type == 0 && action == 2) { /* MotionEvent.ACTION_MOVE */
		mark(x, y);
	}
}

FN(Matrix)(JNIEnv *env, jclass c, jfloat m0, jfloat m1, jfloat m2, jfloat m4, jfloat m5,
		jfloat m6, jfloat m8, jfloat m9, jfloat m10)
{
	GLfloat rows[16] = {m0, m1, m2, 0, m4, m5, m6, 0, m8, m9, m10, 0, 0, 0, 0, 1};
	memcpy(m, rows, sizeof m);
}

FN(Barometer)(JNIEnv *env, jclass c, jfloat hPa)
{
	pressure = hPa;
	hasPressure = 1;
}

FN(Temperature)(JNIEnv *env, jclass c, jfloat degrees)
{
	temperature = degrees;
	hasTemperature = 1;
}
