/*
 * Stand-in for the native library "ffmpeg-wrapper" (libffmpeg-wrapper.so) that
 * com.dortedex.mobileapps.rtspclient.lib.NativeRtspClient loads. Instead of an FFmpeg RTSP client it
 * opens the stream URL as plain HTTP on the camera stand-in (stubs/camera/camera.py): rtsp://, rtsps://,
 * https:// and http:// all become "GET path" on host:port, credentials in the URL are sent as Basic
 * auth. It reads the camera's framed stream (format described at the top of camera.py) and hands the
 * frames to Java as MediaFrame objects. Parameters follow the Java callers (FFmpegMediaExtractor,
 * DownloadClipsTask): open takes the seek in seconds; export takes the output file, the offset and the
 * length in seconds, and writes the video as an H.264/H.265 Annex-B elementary stream.
 * Build: stubs/native/build.sh <output dir>
 */
#include <jni.h>
#include <errno.h>
#include <netdb.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define TAG(a, b, c, d) (-(int)((unsigned)(a) | ((unsigned)(b) << 8) | ((unsigned)(c) << 16) | ((unsigned)(d) << 24)))
#define AVERROR_EOF TAG('E', 'O', 'F', ' ')
#define AVERROR_EXIT TAG('E', 'X', 'I', 'T')
#define AVERROR_INVALIDDATA TAG('I', 'N', 'D', 'A')
#define AVERROR_HTTP_BAD_REQUEST TAG(0xF8, '4', '0', '0')
#define AVERROR_HTTP_UNAUTHORIZED TAG(0xF8, '4', '0', '1')
#define AVERROR_HTTP_FORBIDDEN TAG(0xF8, '4', '0', '3')
#define AVERROR_HTTP_NOT_FOUND TAG(0xF8, '4', '0', '4')
#define AVERROR_HTTP_OTHER_4XX TAG(0xF8, '4', 'X', 'X')
#define AVERROR_HTTP_SERVER_ERROR TAG(0xF8, '5', 'X', 'X')
#define ERR_ALREADY_OPEN (-9)
#define ERR_NO_VIDEO (-8)
#define ERR_NO_RESOLUTION (-7)
#define AV_CODEC_ID_AAC 0x15002
#define STATUS_OK 0
#define STATUS_KEY 1
#define STATUS_EOF (-1)
#define STATUS_ERROR (-2)

static int debug;

typedef struct {
    int fd;
    volatile int cancelled, paused;
    char codec[16], creation[40];
    int width, height, has_audio, arate, achannels, abitrate, atb;
    long long start;
    unsigned char *vcfg, *acfg;
    int vcfg_len, acfg_len, avcc;
    unsigned char buf[65536];
    int bpos, blen;
} client;

typedef struct {
    char type;
    int flags;
    long long pts;
    unsigned char *data;
    int len;
} rec;

static void dbg(const char *fmt, ...) {
    if (!debug) return;
    va_list ap;
    va_start(ap, fmt);
    fprintf(stderr, "[ffmpeg-wrapper] ");
    vfprintf(stderr, fmt, ap);
    fputc('\n', stderr);
    va_end(ap);
}

static int fill(client *c) {
    if (c->cancelled) return -1;
    int n = (int)recv(c->fd, c->buf, sizeof c->buf, 0);
    if (n <= 0) return n < 0 ? -1 : 0;
    c->bpos = 0;
    c->blen = n;
    return n;
}

/* Reads exactly n bytes: 1 on success, 0 on end of stream, -1 on error or cancel. */
static int read_full(client *c, unsigned char *dst, int n) {
    while (n > 0) {
        if (c->bpos == c->blen) {
            int r = fill(c);
            if (r <= 0) return r;
        }
        int k = c->blen - c->bpos < n ? c->blen - c->bpos : n;
        memcpy(dst, c->buf + c->bpos, k);
        c->bpos += k;
        dst += k;
        n -= k;
    }
    return 1;
}

static int read_record(client *c, rec *r) {
    unsigned char h[14];
    int ok = read_full(c, h, 14);
    if (ok <= 0) return ok;
    r->type = (char)h[0];
    r->flags = h[1];
    r->pts = 0;
    for (int i = 0; i < 8; i++) r->pts = (r->pts << 8) | h[2 + i];
    r->len = (int)((unsigned)h[10] << 24 | (unsigned)h[11] << 16 | (unsigned)h[12] << 8 | h[13]);
    if (r->len < 0 || r->len > (64 << 20)) return -1;
    r->data = malloc(r->len + 1);
    if (!r->data) return -1;
    ok = read_full(c, r->data, r->len);
    if (ok <= 0) {
        free(r->data);
        return ok == 0 ? -1 : ok;
    }
    r->data[r->len] = 0;
    return 1;
}

static int hexval(int ch) { return ch <= '9' ? ch - '0' : (ch | 0x20) - 'a' + 10; }

static void url_decode(char *s) {
    char *o = s;
    for (; *s; s++) {
        if (*s == '%' && s[1] && s[2]) {
            *o++ = (char)(hexval(s[1]) * 16 + hexval(s[2]));
            s += 2;
        } else *o++ = *s;
    }
    *o = 0;
}

static void base64(const char *in, char *out) {
    static const char t[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    size_t n = strlen(in), i;
    for (i = 0; i + 2 < n; i += 3, out += 4) {
        unsigned v = (unsigned char)in[i] << 16 | (unsigned char)in[i + 1] << 8 | (unsigned char)in[i + 2];
        out[0] = t[v >> 18], out[1] = t[v >> 12 & 63], out[2] = t[v >> 6 & 63], out[3] = t[v & 63];
    }
    if (n - i == 1) {
        unsigned v = (unsigned char)in[i] << 16;
        out[0] = t[v >> 18], out[1] = t[v >> 12 & 63], out[2] = out[3] = '=', out += 4;
    } else if (n - i == 2) {
        unsigned v = (unsigned char)in[i] << 16 | (unsigned char)in[i + 1] << 8;
        out[0] = t[v >> 18], out[1] = t[v >> 12 & 63], out[2] = t[v >> 6 & 63], out[3] = '=', out += 4;
    }
    *out = 0;
}

/* Connects, sends the GET and checks the answer; returns 0 or an AVERROR code. */
static int http_open(client *c, const char *url, const char *headers, long long seek_s, int unpaced) {
    char scheme[16] = "", auth[512] = "", host[256] = "", path[4096] = "/", port[8] = "";
    const char *p = strstr(url, "://");
    if (!p || p - url >= (long)sizeof scheme) return AVERROR_INVALIDDATA;
    memcpy(scheme, url, p - url);
    p += 3;
    const char *slash = strchr(p, '/'), *end = slash ? slash : p + strlen(p), *at = memchr(p, '@', end - p);
    if (at) {
        if (at - p >= (long)sizeof auth) return AVERROR_INVALIDDATA;
        memcpy(auth, p, at - p);
        url_decode(auth);
        p = at + 1;
    }
    const char *colon = memchr(p, ':', end - p);
    size_t hl = (colon ? colon : end) - p;
    if (hl == 0 || hl >= sizeof host) return AVERROR_INVALIDDATA;
    memcpy(host, p, hl);
    if (colon) snprintf(port, sizeof port, "%.*s", (int)(end - colon - 1), colon + 1);
    else strcpy(port, !strcmp(scheme, "rtsp") ? "554" : !strcmp(scheme, "rtsps") ? "322"
                      : !strcmp(scheme, "https") ? "443" : "80");
    if (slash) snprintf(path, sizeof path, "%s", slash);

    struct addrinfo hints = {0}, *ai;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &ai) != 0) return -EHOSTUNREACH;
    c->fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
    struct timeval tv = {15, 0};
    setsockopt(c->fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
    setsockopt(c->fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
    int rc = c->fd < 0 || connect(c->fd, ai->ai_addr, ai->ai_addrlen) != 0 ? -errno : 0;
    freeaddrinfo(ai);
    if (rc) return rc;

    size_t cap = strlen(path) + strlen(headers) + 2048;
    char *req = malloc(cap), b64[700];
    int n = snprintf(req, cap, "GET %s HTTP/1.0\r\nHost: %s:%s\r\nUser-Agent: ffmpeg-wrapper-stand-in\r\n", path, host, port);
    if (*auth) {
        base64(auth, b64);
        n += snprintf(req + n, cap - n, "Authorization: Basic %s\r\n", b64);
    }
    if (seek_s > 0) n += snprintf(req + n, cap - n, "Range: npt=%lld-\r\n", seek_s);
    if (unpaced) n += snprintf(req + n, cap - n, "Rate-Control: no\r\n");
    if (*headers) n += snprintf(req + n, cap - n, "%s\r\n", headers);
    n += snprintf(req + n, cap - n, "\r\n");
    rc = send(c->fd, req, n, MSG_NOSIGNAL) == n ? 0 : -errno;
    free(req);
    if (rc) return rc;

    char head[8192];
    int hn = 0;
    while (hn < (int)sizeof head - 1) { /* the status line and headers, byte by byte up to the blank line */
        if (read_full(c, (unsigned char *)head + hn, 1) <= 0) return c->cancelled ? AVERROR_EXIT : AVERROR_EOF;
        hn++;
        if (hn >= 4 && !memcmp(head + hn - 4, "\r\n\r\n", 4)) break;
    }
    head[hn] = 0;
    int status = 0;
    sscanf(head, "HTTP/%*s %d", &status);
    dbg("GET %s -> %d", path, status);
    if (status == 200) return 0;
    return status == 400 ? AVERROR_HTTP_BAD_REQUEST : status == 401 ? AVERROR_HTTP_UNAUTHORIZED
         : status == 403 ? AVERROR_HTTP_FORBIDDEN : status == 404 ? AVERROR_HTTP_NOT_FOUND
         : status >= 400 && status < 500 ? AVERROR_HTTP_OTHER_4XX : status >= 500 ? AVERROR_HTTP_SERVER_ERROR
         : AVERROR_INVALIDDATA;
}

static void parse_header(client *c, char *text) {
    char *save = NULL;
    for (char *line = strtok_r(text, "\n", &save); line; line = strtok_r(NULL, "\n", &save)) {
        char *v = strchr(line, '=');
        if (!v) continue;
        *v++ = 0;
        if (!strcmp(line, "video")) snprintf(c->codec, sizeof c->codec, "%s", v);
        else if (!strcmp(line, "width")) c->width = atoi(v);
        else if (!strcmp(line, "height")) c->height = atoi(v);
        else if (!strcmp(line, "start")) c->start = atoll(v);
        else if (!strcmp(line, "creation")) snprintf(c->creation, sizeof c->creation, "%s", v);
        else if (!strcmp(line, "audio")) c->has_audio = !strcmp(v, "aac");
        else if (!strcmp(line, "audiorate")) c->arate = atoi(v);
        else if (!strcmp(line, "audiochannels")) c->achannels = atoi(v);
        else if (!strcmp(line, "audiobitrate")) c->abitrate = atoi(v);
        else if (!strcmp(line, "audiotimebase")) c->atb = atoi(v);
    }
}

static void close_stream(client *c) {
    if (c->fd >= 0) close(c->fd);
    c->fd = -1;
    free(c->vcfg);
    free(c->acfg);
    c->vcfg = c->acfg = NULL;
    c->vcfg_len = c->acfg_len = c->bpos = c->blen = 0;
}

/* Reads the header and codec configuration records that start the stream. */
static int read_setup(client *c) {
    rec r;
    int want = 2;
    while (want > 0) {
        int ok = read_record(c, &r);
        if (ok <= 0) return c->cancelled ? AVERROR_EXIT : AVERROR_INVALIDDATA;
        if (r.type == 'H') {
            parse_header(c, (char *)r.data);
            if (c->has_audio) want++;
            free(r.data);
        } else if (r.type == 'C') {
            c->vcfg = r.data, c->vcfg_len = r.len;
            c->avcc = r.len > 0 && r.data[0] == 1;
        } else if (r.type == 'c') {
            c->acfg = r.data, c->acfg_len = r.len;
        } else {
            free(r.data);
            return AVERROR_INVALIDDATA;
        }
        want--;
    }
    if (!*c->codec) return ERR_NO_VIDEO;
    if (c->width <= 0 || c->height <= 0) return ERR_NO_RESOLUTION;
    dbg("opened %s %dx%d audio=%d", c->codec, c->width, c->height, c->has_audio);
    return 0;
}

static int open_stream(client *c, const char *url, const char *headers, long long seek_s, int unpaced) {
    if (c->fd >= 0) return ERR_ALREADY_OPEN;
    int rc = http_open(c, url, headers, seek_s, unpaced);
    if (!rc) rc = read_setup(c);
    if (rc) close_stream(c);
    return rc;
}

static char *jstr(JNIEnv *env, jstring s) {
    const char *u = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    char *out = strdup(u ? u : "");
    if (u) (*env)->ReleaseStringUTFChars(env, s, u);
    return out;
}

static jbyteArray bytes(JNIEnv *env, const unsigned char *data, int len) {
    jbyteArray a = (*env)->NewByteArray(env, len);
    if (a && len) (*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *)data);
    return a;
}

static jobject media_frame(JNIEnv *env, const unsigned char *data, int len, int type, long long pts, int status) {
    jclass cls = (*env)->FindClass(env, "com/dortedex/mobileapps/rtspclient/lib/MediaFrame");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "([BIJI)V");
    return (*env)->NewObject(env, cls, ctor, bytes(env, data, len), type, (jlong)pts, status);
}

static jobject time_info(JNIEnv *env, int num, int den, long long start, const char *creation) {
    jclass cls = (*env)->FindClass(env, "com/dortedex/mobileapps/rtspclient/lib/RtspStreamTimeInfo");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(IIJLjava/lang/String;)V");
    return (*env)->NewObject(env, cls, ctor, num, den, (jlong)start, (*env)->NewStringUTF(env, creation));
}

#define C(ptr) ((client *)(intptr_t)(ptr))
#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_dortedex_mobileapps_rtspclient_lib_NativeRtspClient_##name

JNI(void, nativeEnableDebug)(JNIEnv *env, jclass cls) { debug = 1; }

JNI(void, nativeDisableDebug)(JNIEnv *env, jclass cls) { debug = 0; }

JNI(jlong, nativeNewRtspClientInstance)(JNIEnv *env, jclass cls) {
    client *c = calloc(1, sizeof *c);
    if (!c) return (jlong)INT64_MIN;
    c->fd = -1;
    return (jlong)(intptr_t)c;
}

JNI(void, nativeDestroyRtspClient)(JNIEnv *env, jclass cls, jlong ptr) {
    close_stream(C(ptr));
    free(C(ptr));
}

static jstring result_message(JNIEnv *env, jint code) {
    const char *m;
    switch (code) {
        case 0: m = "Success"; break;
        case AVERROR_EOF: m = "End of file"; break;
        case AVERROR_EXIT: m = "Immediate exit requested"; break;
        case AVERROR_INVALIDDATA: m = "Invalid data found when processing input"; break;
        case AVERROR_HTTP_BAD_REQUEST: m = "Server returned 400 Bad Request"; break;
        case AVERROR_HTTP_UNAUTHORIZED: m = "Server returned 401 Unauthorized (authorization failed)"; break;
        case AVERROR_HTTP_FORBIDDEN: m = "Server returned 403 Forbidden (access denied)"; break;
        case AVERROR_HTTP_NOT_FOUND: m = "Server returned 404 Not Found"; break;
        case AVERROR_HTTP_OTHER_4XX: m = "Server returned 4XX Client Error, but not one of 40{0,1,3,4}"; break;
        case AVERROR_HTTP_SERVER_ERROR: m = "Server returned 5XX Server Error reply"; break;
        case ERR_ALREADY_OPEN: m = "A stream is already opened."; break;
        case ERR_NO_VIDEO: m = "Could not find index for video stream."; break;
        case ERR_NO_RESOLUTION: m = "Could not read stream information."; break;
        default: m = code < 0 && code > -4096 ? strerror(-code) : "Error number not found"; break;
    }
    char text[160];
    snprintf(text, sizeof text, "%s (%d)", m, code);
    return (*env)->NewStringUTF(env, text);
}

JNI(jstring, nativeGetAvResultCodeMessage__I)(JNIEnv *env, jobject thiz, jint code) { return result_message(env, code); }

JNI(jstring, nativeGetAvResultCodeMessage__IJ)(JNIEnv *env, jclass cls, jint code, jlong ptr) {
    return result_message(env, code);
}

/* (url, streaming method, seek in s, RTSP-only auth, headers, cert/key/CA paths, verify TLS, ptr) */
JNI(jint, nativeOpenStream)(JNIEnv *env, jobject thiz, jstring url, jstring options, jlong seek, jboolean rtspAuthOnly,
                            jstring headers, jstring certFile, jstring keyFile, jstring caFile, jboolean verifyTls, jlong ptr) {
    char *u = jstr(env, url), *o = jstr(env, options), *h = jstr(env, headers);
    dbg("open (%s) seek %llds", o, (long long)seek);
    int rc = open_stream(C(ptr), u, h, seek, 0);
    free(u), free(o), free(h);
    return rc;
}

JNI(jintArray, nativeGetVideoResolution)(JNIEnv *env, jobject thiz, jlong ptr) {
    jint wh[2] = {C(ptr)->width, C(ptr)->height};
    jintArray a = (*env)->NewIntArray(env, 2);
    (*env)->SetIntArrayRegion(env, a, 0, 2, wh);
    return a;
}

JNI(jintArray, nativeGetAudioParameters)(JNIEnv *env, jobject thiz, jlong ptr) {
    client *c = C(ptr);
    if (!c->has_audio) return NULL;
    jint p[4] = {c->arate, c->abitrate, c->achannels, AV_CODEC_ID_AAC};
    jintArray a = (*env)->NewIntArray(env, 4);
    (*env)->SetIntArrayRegion(env, a, 0, 4, p);
    return a;
}

JNI(jint, nativeStreamHasAudio)(JNIEnv *env, jobject thiz, jlong ptr) { return C(ptr)->has_audio ? 1 : 0; }

JNI(jstring, nativeGetVideoCodecName)(JNIEnv *env, jobject thiz, jlong ptr) {
    return *C(ptr)->codec ? (*env)->NewStringUTF(env, C(ptr)->codec) : NULL;
}

JNI(jbyteArray, nativeGetVideoConfigurationData)(JNIEnv *env, jobject thiz, jlong ptr) {
    return bytes(env, C(ptr)->vcfg, C(ptr)->vcfg_len);
}

JNI(jbyteArray, nativeGetAudioConfigurationData)(JNIEnv *env, jobject thiz, jlong ptr) {
    return bytes(env, C(ptr)->acfg, C(ptr)->acfg_len);
}

JNI(jobject, nativeReadFrame)(JNIEnv *env, jobject thiz, jlong ptr) {
    client *c = C(ptr);
    while (c->paused && !c->cancelled) usleep(10000);
    for (;;) {
        rec r;
        int ok = c->fd < 0 ? -1 : read_record(c, &r);
        if (ok <= 0) { /* the connection ended without an end-of-stream record: the stream was cut */
            dbg(c->cancelled ? "cancelled" : "connection lost");
            return media_frame(env, NULL, 0, -1, 0, STATUS_ERROR);
        }
        jobject f = r.type == 'V' ? media_frame(env, r.data, r.len, 0, r.pts, r.flags & 1 ? STATUS_KEY : STATUS_OK)
                  : r.type == 'A' ? media_frame(env, r.data, r.len, 1, r.pts, STATUS_OK)
                  : r.type == 'E' ? media_frame(env, NULL, 0, -1, 0, STATUS_EOF) : NULL;
        free(r.data);
        if (f) return f;
    }
}

JNI(void, nativeCloseStream)(JNIEnv *env, jobject thiz, jlong ptr) { close_stream(C(ptr)); }

JNI(jint, nativePauseStream)(JNIEnv *env, jobject thiz, jlong ptr) {
    C(ptr)->paused = 1;
    return 0;
}

JNI(void, nativeResumeStream)(JNIEnv *env, jobject thiz, jlong ptr) { C(ptr)->paused = 0; }

JNI(void, nativeCancel)(JNIEnv *env, jobject thiz, jlong ptr) {
    client *c = C(ptr);
    c->cancelled = 1;
    if (c->fd >= 0) shutdown(c->fd, SHUT_RDWR); /* wakes a blocked read */
}

JNI(jobject, nativeGetVideoTimeBaseInfo)(JNIEnv *env, jobject thiz, jlong ptr) {
    client *c = C(ptr);
    return *c->codec ? time_info(env, 1, 90000, c->start, c->creation) : NULL;
}

JNI(jobject, nativeGetAudioTimeBaseInfo)(JNIEnv *env, jobject thiz, jlong ptr) {
    client *c = C(ptr);
    return c->has_audio ? time_info(env, 1, c->atb, c->start * c->atb / 90000, c->creation) : NULL;
}

/* Writes one length-prefixed (avcC-style) or Annex-B access unit as Annex-B. */
static int write_annexb(FILE *f, const unsigned char *d, int n, int avcc) {
    if (!avcc) return fwrite(d, 1, n, f) == (size_t)n ? 0 : -1;
    for (int i = 0; i + 4 <= n;) {
        int l = d[i] << 24 | d[i + 1] << 16 | d[i + 2] << 8 | d[i + 3];
        if (l < 0 || i + 4 + l > n || fwrite("\0\0\0\1", 1, 4, f) != 4 || fwrite(d + i + 4, 1, l, f) != (size_t)l) return -1;
        i += 4 + l;
    }
    return 0;
}

/* Writes the codec configuration as Annex-B, unpacking avcC/hvcC extra data of a stream read as mp4. */
static void write_parameter_sets(FILE *f, client *c) {
    const unsigned char *d = c->vcfg;
    int n = c->vcfg_len, h264 = !strcmp(c->codec, "h264"), i = h264 ? 5 : 22;
    if (!c->avcc) {
        fwrite(d, 1, n, f);
        return;
    }
    int groups = h264 ? 2 : (i < n ? d[i++] : 0);
    for (int g = 0; g < groups && i + 2 < n; g++) {
        int count = h264 ? (g == 0 ? d[i++] & 0x1F : d[i++]) : (d[i + 1] << 8 | d[i + 2]);
        if (!h264) i += 3;
        for (int j = 0; j < count && i + 2 <= n; j++) {
            int l = d[i] << 8 | d[i + 1];
            if (i + 2 + l > n) return;
            fwrite("\0\0\0\1", 1, 4, f);
            fwrite(d + i + 2, 1, l, f);
            i += 2 + l;
        }
    }
}

/* (url, streaming method, output file, offset in s, length in s, RTSP-only auth, headers, ptr) */
JNI(jint, nativeExportClip)(JNIEnv *env, jobject thiz, jstring url, jstring streamingMethod, jstring outputPath,
                            jlong offset, jlong length, jboolean rtspAuthOnly, jstring headers, jlong ptr) {
    client *c = C(ptr);
    char *u = jstr(env, url), *out = jstr(env, outputPath), *h = jstr(env, headers);
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID progress = (*env)->GetMethodID(env, cls, "notifyProgress", "(D)V");
    if (!progress) (*env)->ExceptionClear(env);
    int rc = open_stream(c, u, h, offset, 1);
    FILE *f = rc ? NULL : fopen(out, "wb");
    if (!rc && !f) rc = -errno;
    int created = f != NULL;
    if (f) write_parameter_sets(f, c);
    long long first = offset * 90000LL, last = (offset + length) * 90000LL;
    int frames = 0;
    while (!rc) {
        rec r;
        int ok = read_record(c, &r);
        if (ok <= 0) {
            rc = c->cancelled ? AVERROR_EXIT : AVERROR_EOF;
            break;
        }
        int done = r.type == 'E' || (r.type == 'V' && r.pts >= last);
        if (r.type == 'V' && !done && (frames || (r.flags & 1))) {
            if (write_annexb(f, r.data, r.len, c->avcc)) rc = -EIO;
            frames++;
            if (progress && length > 0) {
                double p = (double)(r.pts - first) / (double)(last - first);
                (*env)->CallVoidMethod(env, thiz, progress, p < 0 ? 0.0 : p > 1 ? 1.0 : p);
                if ((*env)->ExceptionCheck(env)) rc = AVERROR_EXIT;
            }
        }
        free(r.data);
        if (done) break;
    }
    if (f && fclose(f) && !rc) rc = -errno;
    if (rc && created) remove(out);
    dbg("export %s: %d frames, result %d", out, frames, rc);
    close_stream(c);
    free(u), free(out), free(h);
    return rc ? rc : frames;
}
