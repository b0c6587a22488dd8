/*
 * nmr-construct: the geometry engine behind NMRConstruct (JNI). It drafts the base polygon from
 * the form's sides, diagonals and angles, applies the FormN shaping steps, lays seams by roll
 * width and keeps the areas and perimeters of the last construction. Lengths are in cm as in
 * the form; areas come back in m2 and perimeters in m, as the calculation prices them.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>

#define MAXN 100
#define MAXP 4096

typedef struct { double x, y; } P;

static int N;
static double L[MAXN][MAXN], ANG[MAXN];
static char FORMS[64][256];
static int NFORMS;
static double SHOV[6];

/* results of the last construction */
static P cont[MAXP]; static int ncont, curvepts;
static double dash[MAXP]; static int ndash;
static double area, perim, pcurves, pcuts, texture;
static int angcount;

static void parse(const char *s) {
    N = 0; NFORMS = 0; memset(L, 0, sizeof L); memset(ANG, 0, sizeof ANG); memset(SHOV, 0, sizeof SHOV);
    const char *p = s;
    while (p && *p) {
        const char *e = strchr(p, ';');
        size_t n = e ? (size_t)(e - p) : strlen(p);
        char t[256]; if (n > 255) n = 255; memcpy(t, p, n); t[n] = 0;
        int i, j; double v;
        if (sscanf(t, "Last=%d", &i) == 1) N = i > MAXN ? MAXN : i;
        else if (!strncmp(t, "Form", 4) && NFORMS < 64) strcpy(FORMS[NFORMS++], t);
        else if (!strncmp(t, "Shov(", 5)) sscanf(t + 5, "%lf,%lf,%lf,%lf,%lf,%lf", &SHOV[0], &SHOV[1], &SHOV[2], &SHOV[3], &SHOV[4], &SHOV[5]);
        else if (sscanf(t, "%d_%d=%lf", &i, &j, &v) == 3 && i >= 0 && j >= 0 && i < MAXN && j < MAXN) L[i][j] = L[j][i] = v;
        else if (sscanf(t, "%d:%lf", &i, &v) == 2 && i >= 0 && i < MAXN) ANG[i] = v;
        p = e ? e + 1 : NULL;
    }
}

static int formargs(const char *t, double *a) {
    const char *p = strchr(t, '('); int n = 0;
    while (p && n < 64) { p++; char *end; double v = strtod(p, &end); if (end == p) break; a[n++] = v; p = strchr(end, ','); }
    return n;
}

static double dist(P a, P b) { return hypot(a.x - b.x, a.y - b.y); }

/* three vertex indices in increasing cyclic order; the contour is drafted clockwise, as the app measures */
static int ccw_order(int a, int b, int k) { return (a < b && b < k) || (b < k && k < a) || (k < a && a < b); }

/* Places every vertex that the lengths and angles fix; returns the count placed. */
static int triangulate(P *v, int *known) {
    memset(known, 0, sizeof(int) * N);
    if (N < 3 || L[0][1] <= 0) return 0;
    v[0].x = v[0].y = 0; v[1].x = L[0][1]; v[1].y = 0; known[0] = known[1] = 1;
    int placed = 2, progress = 1;
    while (progress && placed < N) {
        progress = 0;
        for (int k = 0; k < N; k++) {
            if (known[k]) continue;
            for (int a = 0; a < N && !known[k]; a++) {
                if (!known[a] || L[a][k] <= 0) continue;
                for (int b = a + 1; b < N && !known[k]; b++) {
                    if (!known[b] || L[b][k] <= 0) continue;
                    double d = dist(v[a], v[b]); if (d <= 0) continue;
                    double x = (L[a][k] * L[a][k] - L[b][k] * L[b][k] + d * d) / (2 * d);
                    double h2 = L[a][k] * L[a][k] - x * x; double h = h2 > 0 ? sqrt(h2) : 0;
                    double ux = (v[b].x - v[a].x) / d, uy = (v[b].y - v[a].y) / d;
                    double s = ccw_order(a, b, k) ? -1 : 1;
                    v[k].x = v[a].x + ux * x - uy * h * s; v[k].y = v[a].y + uy * x + ux * h * s;
                    known[k] = 1;
                }
            }
            int p = (k + N - 1) % N, q = (k + N - 2) % N;
            if (!known[k] && known[p] && known[q] && ANG[p] > 0 && L[p][k] > 0) {
                double d = dist(v[p], v[q]); double ux = (v[q].x - v[p].x) / d, uy = (v[q].y - v[p].y) / d;
                double c = cos(ANG[p]), s = sin(ANG[p]);
                v[k].x = v[p].x + (ux * c - uy * s) * L[p][k]; v[k].y = v[p].y + (ux * s + uy * c) * L[p][k];
                known[k] = 1;
            }
            if (known[k]) { placed++; progress = 1; }
        }
    }
    return placed;
}

static double polyarea(P *v, int n) { double s = 0; for (int i = 0; i < n; i++) s += v[i].x * v[(i + 1) % n].y - v[(i + 1) % n].x * v[i].y; return s / 2; }
static double polyperim(P *v, int n) { double s = 0; for (int i = 0; i < n; i++) s += dist(v[i], v[(i + 1) % n]); return s; }

static jdoubleArray out(JNIEnv *env, double *d, int n) {
    jdoubleArray a = (*env)->NewDoubleArray(env, n);
    if (n > 0) (*env)->SetDoubleArrayRegion(env, a, 0, n, d);
    return a;
}

static void insert(int at, P *pts, int n) {
    if (ncont + n > MAXP) return;
    memmove(cont + at + n, cont + at, sizeof(P) * (ncont - at)); memcpy(cont + at, pts, sizeof(P) * n); ncont += n;
}

static double holes[MAXP]; static int nholes;
static void addrun(double *buf, int *n, P *pts, int k) {
    if (*n + 1 + 2 * k > MAXP) return;
    buf[(*n)++] = k; for (int i = 0; i < k; i++) { buf[(*n)++] = pts[i].x; buf[(*n)++] = pts[i].y; }
}

/* One shaping step on the current contour (see Shape.java for the flag types). */
static void shape(double *a, int n) {
    if (n < 4 || ncont < 3) return;
    int flag = (int)a[0], place = (int)a[1], b = ((int)a[3] % ncont + ncont) % ncont, e = (b + 1) % ncont;
    double s1 = n > 4 ? a[4] : 0, s2 = n > 5 ? a[5] : 0, sa = n > 7 ? a[7] : 0, sb = n > 8 ? a[8] : 0;
    P A = cont[b], B = cont[e], pts[256]; int k = 0;
    double len = dist(A, B); if (len <= 0) return;
    double ux = (B.x - A.x) / len, uy = (B.y - A.y) / len, nx = -uy, ny = ux; /* outward normal of a clockwise contour */
    double sign = place == 1 ? -1 : 1;
#define AT(t, h) (P){ A.x + ux * (t) + nx * (h), A.y + uy * (t) + ny * (h) }
    switch (flag) {
    case 1: { double off = s1 > 0 ? s1 : (len - sa) / 2;
        if (place == 2) { P r[4] = { AT(off, -s2), AT(off + sa, -s2), AT(off + sa, -s2 - sb), AT(off, -s2 - sb) }; addrun(holes, &nholes, r, 4); pcuts += 2 * (sa + sb); return; }
        pts[k++] = AT(off, 0); pts[k++] = AT(off, sign * sb); pts[k++] = AT(off + sa, sign * sb); pts[k++] = AT(off + sa, 0); break; }
    case 4: { int m = 16; double c = len / 2, h = s1, R = (c * c + h * h) / (2 * h), th = asin(c / R);
        if (h <= 0) return;
        for (int i = 1; i < m; i++) { double t = -th + 2 * th * i / m; pts[k++] = AT(c + R * sin(t), sign * (R * cos(t) - (R - h))); }
        pcurves += 2 * R * th; curvepts += k; break; }
    case 6: case 8: { double r1 = sa, r2 = flag == 6 ? sa : sb, cn = n > 9 ? a[9] : 0; int m = flag == 6 && cn >= 8 ? (int)cn : 16; if (m > 200) m = 200;
        if (r1 <= 0 || r2 <= 0) return;
        if (place == 2) { P r[256]; for (int i = 0; i < m; i++) { double t = 2 * M_PI * i / m; r[i] = AT(len / 2 + r1 * cos(t), -(s2 + r2) + r2 * sin(t)); } addrun(holes, &nholes, r, m); pcuts += polyperim(r, m); return; }
        for (int i = 1; i < m; i++) { double t = M_PI - M_PI * i / m; pts[k++] = AT(len / 2 + r1 * cos(t), sign * r2 * sin(t)); }
        P f[258]; f[0] = AT(len / 2 - r1, 0); memcpy(f + 1, pts, sizeof(P) * k); f[k + 1] = AT(len / 2 + r1, 0);
        double arc = 0; for (int i = 0; i <= k; i++) arc += dist(f[i], f[i + 1]);
        memcpy(pts, f, sizeof(P) * (k + 2)); k += 2;
        pcurves += arc; curvepts += k - 2; break; }
    case 5: case 17: { P pr = cont[(b + ncont - 1) % ncont], V = A; double d1 = dist(V, pr), d2 = dist(V, B);
        if (d1 <= 0 || s1 >= d1 || s2 >= d2) return;
        P p1 = { V.x + (pr.x - V.x) * s1 / d1, V.y + (pr.y - V.y) * s1 / d1 }, p2 = { V.x + (B.x - V.x) * s2 / d2, V.y + (B.y - V.y) * s2 / d2 };
        int m = flag == 5 ? 1 : 8; double arc = 0; P last = p1;
        for (int i = 0; i <= m; i++) { double t = (double)i / m; P q = { (1 - t) * (1 - t) * p1.x + 2 * t * (1 - t) * V.x + t * t * p2.x, (1 - t) * (1 - t) * p1.y + 2 * t * (1 - t) * V.y + t * t * p2.y };
            pts[k++] = q; arc += dist(last, q); last = q; }
        if (flag == 17) { pcurves += arc; curvepts += k - 2; }
        cont[b] = pts[0]; insert(b + 1, pts + 1, k - 1); return; }
    case 10: memmove(cont + b, cont + b + 1, sizeof(P) * (ncont - b - 1)); ncont--; return;
    case 11: case 19: { P o = flag == 11 ? cont[((int)s1 % ncont + ncont) % ncont] : AT(s1, 0); P r[2] = { A, o };
        if (flag == 19) { r[0] = AT(0, -s1); r[1] = AT(len, -s1); }
        addrun(dash, &ndash, r, 2); return; }
    case 50: if (s1 <= 0 || s1 >= len) return; pts[k++] = AT(s1, 0); break;
    default: return;
    }
    insert(b + 1, pts, k);
#undef AT
}

static void measure(void) {
    double a = fabs(polyarea(cont, ncont)), h = 0;
    for (int i = 0; i < nholes;) { int k = (int)holes[i]; h += fabs(polyarea((P *)(holes + i + 1), k)); i += 1 + 2 * k; }
    area = (a - h) / 10000.0; perim = polyperim(cont, ncont) / 100.0; texture = area;
    angcount = ncont - curvepts;
}

JNIEXPORT jdoubleArray JNICALL Java_ru_normevio_androidapp_NMRConstruct_separateBform(JNIEnv *env, jobject o, jstring js) {
    const char *s = (*env)->GetStringUTFChars(env, js, 0); parse(s); (*env)->ReleaseStringUTFChars(env, js, s);
    double *d = calloc(1 + N * N, sizeof(double)); d[0] = N;
    for (int i = 0; i < N; i++) for (int j = 0; j < N; j++) d[1 + i * N + j] = L[i][j];
    jdoubleArray r = out(env, d, 1 + N * N); free(d); return r;
}

JNIEXPORT jdoubleArray JNICALL Java_ru_normevio_androidapp_NMRConstruct_draftConstruction(JNIEnv *env, jobject o, jstring js, jint h) {
    const char *s = (*env)->GetStringUTFChars(env, js, 0); parse(s); (*env)->ReleaseStringUTFChars(env, js, s);
    P v[MAXN]; int known[MAXN]; double d[2 * MAXN];
    if (triangulate(v, known) < N || N < 3) return out(env, d, 0);
    for (int i = 0; i < N; i++) { d[2 * i] = v[i].x; d[2 * i + 1] = v[i].y; }
    memcpy(cont, v, sizeof(P) * N); ncont = N; curvepts = 0; nholes = 0; pcurves = pcuts = 0; measure();
    return out(env, d, 2 * N);
}

JNIEXPORT jdoubleArray JNICALL Java_ru_normevio_androidapp_NMRConstruct_draftUnConstruction(JNIEnv *env, jobject o, jstring js, jint h) {
    const char *s = (*env)->GetStringUTFChars(env, js, 0); parse(s); (*env)->ReleaseStringUTFChars(env, js, s);
    P v[MAXN]; int known[MAXN]; double d[3 * MAXN];
    if (N < 3) return out(env, d, 0);
    triangulate(v, known);
    if (!known[0]) { v[0].x = v[0].y = 0; }
    double dir = 0;
    for (int i = 1; i < N; i++) {
        if (known[i]) { if (known[i - 1] || i == 1) dir = atan2(v[i].y - v[i - 1].y, v[i].x - v[i - 1].x); }
        else { double l = L[i - 1][i] > 0 ? L[i - 1][i] : 100; v[i].x = v[i - 1].x + l * cos(dir); v[i].y = v[i - 1].y + l * sin(dir); }
        dir -= 2 * M_PI / N;
    }
    for (int i = 0; i < N; i++) { d[3 * i] = v[i].x; d[3 * i + 1] = v[i].y; d[3 * i + 2] = (i == 0 || known[i]) ? 1 : 0; }
    return out(env, d, 3 * N);
}

JNIEXPORT jdoubleArray JNICALL Java_ru_normevio_androidapp_NMRConstruct_formsConstruction(JNIEnv *env, jobject o, jdoubleArray jp, jstring js) {
    const char *s = (*env)->GetStringUTFChars(env, js, 0); parse(s); (*env)->ReleaseStringUTFChars(env, js, s);
    int n = (*env)->GetArrayLength(env, jp) / 2; if (n > MAXP) n = MAXP;
    double *p = (*env)->GetDoubleArrayElements(env, jp, 0);
    for (int i = 0; i < n; i++) { cont[i].x = p[2 * i]; cont[i].y = p[2 * i + 1]; }
    (*env)->ReleaseDoubleArrayElements(env, jp, p, JNI_ABORT);
    ncont = n; curvepts = 0; ndash = 0; nholes = 0; pcurves = pcuts = 0;
    for (int f = 0; f < NFORMS; f++) { double a[64]; int k = formargs(FORMS[f], a); shape(a, k); }
    measure(); pcurves /= 100.0; pcuts /= 100.0;
    static double d[2 * MAXP + MAXP]; int m = 0;
    addrun(d, &m, cont, ncont);
    if (m + nholes <= (int)(sizeof d / sizeof *d)) { memcpy(d + m, holes, sizeof(double) * nholes); m += nholes; }
    return out(env, d, m);
}

JNIEXPORT jdoubleArray JNICALL Java_ru_normevio_androidapp_NMRConstruct_getDashContour(JNIEnv *env, jobject o) { return out(env, dash, ndash); }

/* Strips of the roll width across the figure: Shov's second value (the direction) 1 lays them
 * across the side that its base angle starts, any other value along it. Seam points are where
 * the strip borders cross the outline, as id, x, y. */
JNIEXPORT jdoubleArray JNICALL Java_ru_normevio_androidapp_NMRConstruct_seamsConstruction(JNIEnv *env, jobject o, jdoubleArray jp, jint len, jstring js, jdouble width, jdouble kx, jdouble ky) {
    const char *s = (*env)->GetStringUTFChars(env, js, 0); parse(s); (*env)->ReleaseStringUTFChars(env, js, s);
    double *p = (*env)->GetDoubleArrayElements(env, jp, 0);
    int n = len > 0 ? (int)p[0] : 0; if (n > MAXP || 1 + 2 * n > len) n = 0;
    P v[MAXP]; for (int i = 0; i < n; i++) { v[i].x = p[1 + 2 * i]; v[i].y = p[2 + 2 * i]; }
    (*env)->ReleaseDoubleArrayElements(env, jp, p, JNI_ABORT);
    static double d[3 * MAXP]; int m = 0;
    if (width < 20) width *= 100; /* a roll width given in metres */
    if (n < 3 || width <= 0) return out(env, d, 0);
    int b = ((int)SHOV[2] % n + n) % n; double ang = atan2(v[(b + 1) % n].y - v[b].y, v[(b + 1) % n].x - v[b].x);
    if ((int)SHOV[1] == 1) ang += M_PI / 2;
    double c = cos(-ang), sn = sin(-ang), miny = 1e18, maxy = -1e18, minx = 1e18, maxx = -1e18;
    P r[MAXP];
    for (int i = 0; i < n; i++) { r[i].x = v[i].x * c - v[i].y * sn; r[i].y = v[i].x * sn + v[i].y * c;
        miny = fmin(miny, r[i].y); maxy = fmax(maxy, r[i].y); minx = fmin(minx, r[i].x); maxx = fmax(maxx, r[i].x); }
    int strips = (int)ceil((maxy - miny) / width - 1e-9); if (strips < 1) strips = 1;
    for (int k = 1; k < strips; k++) {
        double y = miny + k * width;
        for (int i = 0; i < n && m + 3 <= 3 * MAXP; i++) {
            P a = r[i], q = r[(i + 1) % n];
            if ((a.y - y) * (q.y - y) < 0 || (a.y == y && q.y != y)) {
                double x = a.x + (q.x - a.x) * (y - a.y) / (q.y - a.y);
                d[m++] = i; d[m++] = x * c + y * sn; d[m++] = -x * sn + y * c;
            }
        }
    }
    texture = strips * width * (maxx - minx + kx + ky) / 10000.0;
    return out(env, d, m);
}

JNIEXPORT jdouble JNICALL Java_ru_normevio_androidapp_NMRConstruct_getPayableArea(JNIEnv *env, jobject o) { return area; }
JNIEXPORT jdouble JNICALL Java_ru_normevio_androidapp_NMRConstruct_getsquareFigureshrink(JNIEnv *env, jobject o) { return area; }
JNIEXPORT jdouble JNICALL Java_ru_normevio_androidapp_NMRConstruct_gettextureSquare(JNIEnv *env, jobject o) { return texture; }
JNIEXPORT jdouble JNICALL Java_ru_normevio_androidapp_NMRConstruct_getPerimeterFigure(JNIEnv *env, jobject o) { return perim; }
JNIEXPORT jdouble JNICALL Java_ru_normevio_androidapp_NMRConstruct_getPerimeterCurves(JNIEnv *env, jobject o) { return pcurves; }
JNIEXPORT jdouble JNICALL Java_ru_normevio_androidapp_NMRConstruct_getPerimeterCuts(JNIEnv *env, jobject o) { return pcuts; }
JNIEXPORT jint JNICALL Java_ru_normevio_androidapp_NMRConstruct_getAngCount(JNIEnv *env, jobject o) { return angcount; }
