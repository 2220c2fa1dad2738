#!/usr/bin/env python3
"""Stand-in for a network camera, for local runs of the app and its camera library (lib.vapix3):
plain HTTP on 127.0.0.1 with digest authentication (RFC 2617, MD5, qop=auth) for the VAPIX requests
the library sends (param, PTZ, audio transmit, disks, recordings and export, NTP, time, network,
light, audio control, virtual inputs, lens parameters, applications, NVR users and network, restart, the SOAP action
service and the event service's topic set; user "root" gets the locked-device answer: setup pending),
and live and recorded video streams in the framed format below. State is kept in memory and in
<state-dir>/state.json; received audio is appended to <state-dir>/audio-<device>.ulaw.

python3 stubs/camera/camera.py --port N --user U --password P [--state-dir DIR] [--serial ID]
Prints CAMERA_PORT=<n> when ready and logs each command to stdout. GET /debug/state (no auth) shows the
state as JSON (audio bytes received, PTZ positions, ...). /axis-cgi/... and /vapix/... answer the
device --serial; /proxy/<deviceId>/... answers device <deviceId> without digest (the portal's proxy).

Stream format (GET /axis-media/media.amp?... and /playback/<id>?..., Content-Type application/x-dx-stream):
records of a 14-byte header -- type (1 byte), flags (1 byte, bit 0 = key frame), pts (int64 big-endian,
in the track's time base), payload length (uint32 big-endian) -- then the payload. Types: 'H' header
("key=value" lines: video, width, height, fps, timebase, start, creation, audio, audiorate, audiochannels,
audiobitrate, audiotimebase), 'C' video codec config, 'c' audio codec config, 'V' video frame, 'A' audio
frame, 'E' end of a recording (a stream that stops without it was cut). Video is Annex-B on /axis-media
and length-prefixed with avcC/hvcC config on /playback (as an mp4 stream carries it). Query: deviceid,
camera, videocodec (h264|h265|jpeg), resolution (WxH), fps, audio (0|1), and for recordings starttime and
stoptime (µs). Header "Range: npt=<s>-" seeks, "Rate-Control: no" sends a recording unpaced.
"""
import argparse, base64, hashlib, json, os, re, secrets, struct, sys, tempfile, threading, time, zoneinfo
import xml.etree.ElementTree as ET
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit
from xml.sax.saxutils import escape, quoteattr

US = 1_000_000
LOCK = threading.RLock()
CFG = argparse.Namespace()
STATE = {}
NONCES, SEEN = {}, set()
REALM = "DX camera stand-in"
FILL = bytes(0x80 | (i * 37 & 0x7F) for i in range(70000))
AA = "http://www.dortedex.com/vapix/ws/action1"
AEV = "http://www.dortedex.com/vapix/ws/event1"
TOPICS = (  # the event service's topic set (GetEventInstances): the digital input ports
    '<wstop:TopicSet xmlns:wstop="http://docs.oasis-open.org/wsn/t-1"><tns1:Device aev:NiceName="Device"><tnsaxis:IO '
    'aev:NiceName="I/O"><Port wstop:topic="true" aev:NiceName="Digital input port"><aev:MessageInstance aev:isProperty="true">'
    '<aev:SourceInstance><aev:SimpleItemInstance aev:NiceName="Port" Type="xsd:int" Name="port"><aev:Value '
    'aev:UserString="Door">1</aev:Value><aev:Value>2</aev:Value></aev:SimpleItemInstance></aev:SourceInstance><aev:DataInstance>'
    '<aev:SimpleItemInstance aev:NiceName="Active" Type="xsd:boolean" Name="state" isPropertyState="true"/></aev:DataInstance>'
    '</aev:MessageInstance></Port></tnsaxis:IO></tns1:Device></wstop:TopicSet>')
TEMPLATES = {  # token: (recipient template, {parameter: type})
    "com.dortedex.action.fixed.recording.storage": ("", {"storage_id": "xsd:string", "stream_options": "xsd:string",
                                                         "pre_duration": "xsd:int", "post_duration": "xsd:int"}),
    "com.dortedex.action.fixed.ptz.preset": ("", {"channel": "xsd:int", "preset_no": "xsd:int"}),
    "com.dortedex.action.fixed.virtualinput": ("", {"port": "xsd:int", "state": "xsd:boolean"}),
    "com.dortedex.action.unlimited.notification.http": ("com.dortedex.recipient.http",
                                                        {"parameters": "xsd:string", "message": "xsd:string"}),
}


def log(msg):
    print(f"[camera] {msg}", flush=True)


def md5(s):
    return hashlib.md5(s.encode()).hexdigest()


def iso(us, frac=True):
    t = datetime.fromtimestamp(us / US, timezone.utc)
    return t.strftime("%Y-%m-%dT%H:%M:%S.%fZ" if frac else "%Y-%m-%dT%H:%M:%SZ")


def parse_time(s):
    """yyyyMMddTHHmmssZ (VAPIX CGI) or ISO 8601 -> µs."""
    for f in ("%Y%m%dT%H%M%SZ", "%Y-%m-%dT%H:%M:%SZ", "%Y-%m-%dT%H:%M:%S.%fZ"):
        try:
            return int(datetime.strptime(s, f).replace(tzinfo=timezone.utc).timestamp() * US)
        except ValueError:
            pass
    raise ValueError(f"bad time {s!r}")


def device(dev):
    st = STATE.setdefault(dev, {})
    for k, v in new_device(dev).items():
        st.setdefault(k, v)
    return st


def new_device(serial):
    return {
        "params": {"root.Brand.Brand": "Dortedex", "root.Brand.ProdFullName": "Dortedex network camera stand-in",
                   "root.Brand.ProdNbr": "DX-STUB", "root.Properties.System.SerialNumber": serial,
                   "root.Properties.Firmware.Version": "10.12.114", "root.Properties.PTZ.PTZ": "yes",
                   "root.Properties.Audio.Audio": "yes", "root.Properties.API.HTTP.Version": "3",
                   "root.System.HTTPAuthRTSPOverHTTP": "true", "root.Network.RTSP.Enabled": "yes",
                   "root.Image.I0.Appearance.Resolution": "1280x720", "root.Image.I0.Stream.FPS": "15",
                   "root.PTZ.NbrOfCameras": "1", "root.Audio.A0.Enabled": "yes"},
        "ptz": {}, "audio": {"bytes": 0, "posts": 0, "content_type": None}, "restarts": 0,
        "presets": {"1": {"name": "Gate", "pan": -45.0, "tilt": -10.0, "zoom": 1},
                    "2": {"name": "Driveway", "pan": 30.0, "tilt": -20.0, "zoom": 2500},
                    "3": {"name": "Home position", "pan": 0.0, "tilt": 0.0, "zoom": 1}},
        "ntp": {"enabled": True, "serversSource": "DHCP", "staticServers": [], "advertisedServers": ["192.168.0.1"]},
        "time": {"offset_s": 0, "timeZone": "Europe/Stockholm"}, "vinput": [], "lights": {"1": 0.0},
        "volume": {"ForegroundVolume": 80, "ForegroundVolumeUnit": "percent", "ForegroundVolumeMute": False,
                   "BackgroundVolume": 40, "BackgroundVolumeUnit": "percent", "BackgroundVolumeMute": False},
        "switch_port_serials": ["ACCC8EF00003"],
        "disks": {"SD_DISK": {"name": "SD card", "totalsize": 31166976, "freesize": 20971520, "cleanuplevel": 90,
                              "cleanupmaxage": 7, "cleanuppolicy": "fifo", "locked": "no", "full": "no",
                              "readonly": "no", "status": "OK", "group": "S0", "filesystem": "ext4",
                              "requiredfilesystem": "none", "encryptionenabled": "0", "diskencrypted": "0",
                              "formatted_at": 0}},
        "jobs": {}, "export_jobs": {}, "users": {}, "ids": {},
        "actions": {"configurations": {}, "rules": {}},
        "apps": {"vmd": {"NiceName": "Motion detection", "Version": "4.5.2", "Status": "Stopped",
                         "params": {"Sensitivity": "50"}}},
    }


def save():
    with LOCK:
        tmp = os.path.join(CFG.state_dir, "state.json.tmp")
        with open(tmp, "w") as f:
            json.dump(STATE, f, indent=1)
        os.replace(tmp, os.path.join(CFG.state_dir, "state.json"))


def next_id(st, kind):
    st["ids"][kind] = st["ids"].get(kind, 0) + 1
    return st["ids"][kind]


# ---- video -----------------------------------------------------------------------------------------

class Bits:
    def __init__(self):
        self.v = self.n = 0

    def u(self, n, x):
        self.v, self.n = (self.v << n) | x, self.n + n
        return self

    def ue(self, x):
        return self.u((x + 1).bit_length() - 1, 0).u((x + 1).bit_length(), x + 1)

    def se(self, x):
        return self.ue(2 * x - 1 if x > 0 else -2 * x)

    def rbsp(self):
        self.u(1, 1).u((8 - self.n % 8) % 8, 0)
        out, zeros = bytearray(), 0
        for b in self.v.to_bytes(self.n // 8, "big"):
            if zeros >= 2 and b <= 3:
                out.append(3)
                zeros = 0
            out.append(b)
            zeros = zeros + 1 if b == 0 else 0
        return bytes(out)


def h264_sps(w, h):
    mw, mh = (w + 15) // 16, (h + 15) // 16
    b = Bits().u(8, 66).u(8, 0xC0).u(8, 31).ue(0).ue(0).ue(2).ue(1).u(1, 0).ue(mw - 1).ue(mh - 1).u(1, 1).u(1, 1)
    cw, ch = mw * 16 - w, mh * 16 - h
    b = b.u(1, 1).ue(0).ue(cw // 2).ue(0).ue(ch // 2) if cw or ch else b.u(1, 0)
    return b"\x67" + b.u(1, 0).rbsp()


H264_PPS = b"\x68" + Bits().ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0).se(0).se(0).se(0) \
    .u(1, 1).u(1, 0).u(1, 0).rbsp()


class Source:
    """Generated video (and AAC audio) of one camera: frame n of a GOP of one second."""

    def __init__(self, dev, cam, codec, w, h, fps, audio, avcc):
        self.dev, self.cam, self.w, self.h, self.fps, self.audio, self.avcc = dev, cam, w, h, fps, audio, avcc
        self.codec = {"h264": "h264", "h265": "hevc", "hevc": "hevc"}.get(codec, "mjpeg")
        self.key_size = min(max(w * h // 400, 600), 20000)
        if self.codec == "h264":
            self.nals = [h264_sps(w, h), H264_PPS]
        elif self.codec == "hevc":
            self.nals = [b"\x40\x01" + FILL[:22], b"\x42\x01" + FILL[:40], b"\x44\x01" + FILL[:6]]
        else:
            self.nals = []

    def config(self):
        if not self.avcc or not self.nals:
            return b"".join(b"\0\0\0\1" + n for n in self.nals)
        if self.codec == "h264":
            sps, pps = self.nals
            return bytes([1, sps[1], sps[2], sps[3], 0xFF, 0xE1]) + struct.pack(">H", len(sps)) + sps + b"\1" + \
                struct.pack(">H", len(pps)) + pps
        out = bytes([1, 1, 0x60, 0, 0, 0, 0x90, 0, 0, 0, 0, 0, 93, 0xF0, 0, 0xFC, 0xFD, 0xF8, 0xF8, 0, 0, 0x0F, 3])
        for n in self.nals:
            out += bytes([0x80 | n[0] >> 1 & 0x3F]) + struct.pack(">HH", 1, len(n)) + n
        return out

    def frame(self, n, t_us):
        key = n % max(1, round(self.fps)) == 0
        tag = f"DX|{self.dev}|{self.cam}|{t_us}|".encode()
        size = self.key_size if key else self.key_size // 8
        body = tag + FILL[t_us // 1000 % 997:][:max(0, size - len(tag))]
        if self.codec == "mjpeg":
            return key, b"\xff\xd8" + body + b"\xff\xd9"
        nal = {"h264": b"\x65" if key else b"\x41", "hevc": b"\x26\x01" if key else b"\x02\x01"}[self.codec] + body
        return key, (struct.pack(">I", len(nal)) if self.avcc else b"\0\0\0\1") + nal

    def header(self, start_pts, creation_us):
        lines = {"video": self.codec, "width": self.w, "height": self.h, "fps": self.fps, "timebase": 90000,
                 "start": start_pts, "creation": iso(creation_us), "audio": "aac" if self.audio else "none"}
        if self.audio:
            lines.update(audiorate=16000, audiochannels=1, audiobitrate=32000, audiotimebase=16000)
        return "".join(f"{k}={v}\n" for k, v in lines.items()).encode()


def record(kind, flags, pts, payload):
    return struct.pack(">ccqI", kind, bytes([flags]), pts, len(payload)) + payload


def media(src, start_us, stop_us, seek_us, live):
    """Yields (wall offset in s, record bytes): the stream of src from start_us (+seek) until stop_us."""
    first = start_us + seek_us
    yield 0, record(b"H", 0, 0, src.header(round(seek_us * 90000 / US), start_us))
    yield 0, record(b"C", 0, 0, src.config())
    if src.audio:
        yield 0, record(b"c", 0, 0, b"\x14\x08")
    n = a = 0
    while True:
        tv, ta = first + n * US / src.fps, first + a * 1024 * US / 16000
        if src.audio and ta < tv:
            if stop_us is not None and ta >= stop_us:
                break
            yield (ta - first) / US, record(b"A", 0, round((ta - start_us) * 16000 / US), FILL[a % 50:][:256])
            a += 1
            continue
        if stop_us is not None and tv >= stop_us:
            break
        key, data = src.frame(n, int(tv))
        yield (tv - first) / US, record(b"V", int(key), round((tv - start_us) * 90000 / US), data)
        n += 1
    if not live:
        yield (stop_us - first) / US, record(b"E", 0, 0, b"")


def ebml(eid, data):
    if isinstance(data, bool) or isinstance(data, int):
        data = int(data).to_bytes(max(1, (int(data).bit_length() + 7) // 8), "big")
    elif isinstance(data, float):
        data = struct.pack(">d", data)
    elif isinstance(data, str):
        data = data.encode()
    return eid + (1 << 56 | len(data)).to_bytes(8, "big") + data


def matroska(src, start_us, stop_us):
    """A Matroska file of the recording span (segment of unknown size, one cluster per GOP)."""
    yield ebml(b"\x1a\x45\xdf\xa3", ebml(b"\x42\x86", 1) + ebml(b"\x42\xf7", 1) + ebml(b"\x42\xf2", 4) +
               ebml(b"\x42\xf3", 8) + ebml(b"\x42\x82", "matroska") + ebml(b"\x42\x87", 4) + ebml(b"\x42\x85", 2))
    yield b"\x18\x53\x80\x67\x01\xff\xff\xff\xff\xff\xff\xff"
    yield ebml(b"\x15\x49\xa9\x66", ebml(b"\x2a\xd7\xb1", 1000000) + ebml(b"\x44\x89", (stop_us - start_us) / 1000) +
               ebml(b"\x4d\x80", "dx-camera-stub") + ebml(b"\x57\x41", "dx-camera-stub"))
    codec = {"h264": "V_MPEG4/ISO/AVC", "hevc": "V_MPEGH/ISO/HEVC"}.get(src.codec, "V_MJPEG")
    yield ebml(b"\x16\x54\xae\x6b", ebml(b"\xae", ebml(b"\xd7", 1) + ebml(b"\x73\xc5", 1) + ebml(b"\x83", 1) +
                                         ebml(b"\x86", codec) + ebml(b"\x63\xa2", src.config()) +
                                         ebml(b"\xe0", ebml(b"\xb0", src.w) + ebml(b"\xba", src.h))))
    blocks, base = b"", 0
    for _, rec in media(src, start_us, stop_us, 0, False):
        kind, flags, pts, _ = struct.unpack(">ccqI", rec[:14])
        if kind != b"V":
            continue
        ms = pts // 90
        if flags[0] & 1 and blocks:
            yield ebml(b"\x1f\x43\xb6\x75", ebml(b"\xe7", base) + blocks)
            blocks = b""
        if not blocks:
            base = ms
        blocks += ebml(b"\xa3", b"\x81" + struct.pack(">hB", ms - base, 0x80 if flags[0] & 1 else 0) + rec[14:])
    if blocks:
        yield ebml(b"\x1f\x43\xb6\x75", ebml(b"\xe7", base) + blocks)


def recordings(st, serial, source, start_us, stop_us):
    """Continuous recordings in chunks ending on the hour over the last two days (since the last format)."""
    now = int(time.time() * US)
    hour = 3600 * US
    t = max((now - 48 * hour) // hour * hour, st["disks"]["SD_DISK"]["formatted_at"] * US)
    out = []
    for t in [t] + list(range((t // hour + 1) * hour, now, hour)):
        end = min((t // hour + 1) * hour, now)
        if t < stop_us and end > start_us:
            rid = f"{datetime.fromtimestamp(t / US, timezone.utc):%Y%m%d_%H%M%S}_{source:04X}_{serial}"
            out.append({"recordingid": rid, "diskid": "SD_DISK", "starttime": iso(t),
                        "stoptime": "" if end == now else iso(end), "source": str(source),
                        "recordingstatus": "recording" if end == now else "completed"})
    return out


def recording_span(rid):
    m = re.match(r"(\d{8}_\d{6})_([0-9A-F]{4})_", rid or "")
    if not m:
        return None
    t = int(datetime.strptime(m.group(1), "%Y%m%d_%H%M%S").replace(tzinfo=timezone.utc).timestamp() * US)
    return t, min((t // (3600 * US) + 1) * 3600 * US, int(time.time() * US)), int(m.group(2), 16)


# ---- HTTP ------------------------------------------------------------------------------------------

class Answer(Exception):
    def __init__(self, status, ctype="text/plain", body=b"", reason=None):
        super().__init__(status)
        self.status, self.ctype, self.body, self.reason = status, ctype, body, reason


def text(s, status=200):
    return Answer(status, "text/plain", s.encode())


def xml(s, status=200):
    return Answer(status, "text/xml; charset=utf-8", ('<?xml version="1.0" encoding="UTF-8"?>\n' + s).encode())


def jsn(obj, status=200):
    return Answer(status, "application/json", json.dumps(obj).encode())


class Handler(BaseHTTPRequestHandler):
    server_version = "DX-Camera-Stub/1.0"

    def log_message(self, fmt, *args):
        pass

    def do_GET(self):
        self.dispatch()

    do_POST = do_GET

    def body(self, limit=16 << 20):
        n = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(n) if n <= limit else b""

    def reply(self, a):
        self.send_response(a.status, a.reason and re.sub(r"[^ -~]", "?", a.reason))
        if a.status == 401:
            nonce = secrets.token_hex(16)
            with LOCK:
                NONCES[nonce] = time.time()
            self.send_header("WWW-Authenticate", f'Digest realm="{REALM}", nonce="{nonce}", algorithm=MD5, qop="auth"')
            if getattr(a, "setup", False):
                self.send_header("Axis-Setup", "vapix")
        self.send_header("Content-Type", a.ctype)
        self.send_header("Content-Length", str(len(a.body)))
        self.end_headers()
        self.wfile.write(a.body)

    def digest_ok(self):
        h = self.headers.get("Authorization", "")
        if not h.lower().startswith("digest "):
            return False
        f = {k.lower(): v.strip('"') for k, v in re.findall(r'(\w+)\s*=\s*("[^"]*"|[^,\s]*)', h[7:])}
        with LOCK:
            key = (f.get("nonce"), f.get("nc"), f.get("cnonce"))
            if f.get("nonce") not in NONCES or key in SEEN or f.get("qop") != "auth" or re.sub("^/+", "/", f.get("uri", "")) != self.path \
                    or f.get("username") != CFG.user or f.get("realm") != REALM:
                return False
            ha1, ha2 = md5(f"{CFG.user}:{REALM}:{CFG.password}"), md5(f"{self.command}:{f['uri']}")
            if f.get("response") != md5(f"{ha1}:{f['nonce']}:{f['nc']}:{f['cnonce']}:auth:{ha2}"):
                return False
            SEEN.add(key)
            return True

    def dispatch(self):
        url = urlsplit(self.path)
        path = re.sub("/+", "/", url.path)
        q = dict(parse_qsl(url.query, keep_blank_values=True))
        try:
            if path == "/debug/state":
                with LOCK:
                    raise jsn(STATE)
            if path == "/axis-media/media.amp" or path.startswith("/playback/"):
                return self.stream(path, q)
            m = re.match(r"/proxy/([^/]+)(/.*)$", path)
            if m:
                dev, path = m.group(1), m.group(2)
            else:
                dev = CFG.serial
                if not self.digest_ok():
                    self.body()
                    self.close_connection = True
                    a = text("Unauthorized\n", 401)
                    a.setup = 'username="root"' in self.headers.get("Authorization", "")  # root: setup pending
                    raise a
            route = ROUTES.get(path)
            if route is None:
                self.body()
                raise text(f"Not found: {path}\n", 404)
            if path.endswith("transmit.cgi"):
                return route(self, dev, q)
            data = self.body()
            if "x-www-form-urlencoded" in self.headers.get("Content-Type", ""):
                q.update(parse_qsl(data.decode(errors="replace"), keep_blank_values=True))
            with LOCK:
                st = device(dev)
                route(self, st, dev, q, data)
            raise text("", 204)
        except Answer as a:
            if a.status:
                self.reply(a)
        except (ValueError, KeyError, TypeError) as e:
            self.reply(text(f"Error: {e}\n", 400))

    # -- streams --

    def stream(self, path, q):
        auth = self.headers.get("Authorization", "")
        if auth.lower().startswith("basic "):
            user, _, pw = base64.b64decode(auth[6:]).decode(errors="replace").partition(":")
            if (user, pw) != (CFG.user, CFG.password):
                self.send_response(401)
                self.send_header("WWW-Authenticate", f'Basic realm="{REALM}"')
                self.send_header("Content-Length", "0")
                self.end_headers()
                return
        w, h = (int(x) for x in q.get("resolution", "1280x720").lower().split("x"))
        src = Source(q.get("deviceid", CFG.serial), q.get("camera", "1"), q.get("videocodec", "h264"), w, h,
                     max(1.0, float(q.get("fps", 15))), q.get("audio") == "1", path.startswith("/playback/"))
        live = "starttime" not in q
        m = re.match(r"npt=([\d.]+)-", self.headers.get("Range", ""))
        seek = int(float(m.group(1)) * US) if m and not live else 0
        start = int(time.time() * US) if live else int(q["starttime"])
        stop = None if live else int(q.get("stoptime") or start + 3600 * US)
        if not live and start + seek >= stop:
            return self.reply(text("Seek beyond the end of the recording\n", 400))
        paced = live or self.headers.get("Rate-Control", "yes").lower() != "no"
        what = f"{'live' if live else 'recording ' + q.get('recordingid', path)} of {src.dev}:{src.cam} " \
               f"{src.codec} {w}x{h}@{src.fps:g}{' +audio' if src.audio else ''}"
        log(f"stream start: {what}" + (f" from {iso(start + seek)}" if not live else ""))
        self.send_response(200)
        self.send_header("Content-Type", "application/x-dx-stream")
        self.end_headers()
        t0, count = time.monotonic(), 0
        try:
            for at, rec in media(src, start, stop, seek, live):
                if paced and at > time.monotonic() - t0:
                    time.sleep(at - (time.monotonic() - t0))
                self.wfile.write(rec)
                count += 1
            log(f"stream end: {what}, {count} records")
        except (BrokenPipeError, ConnectionResetError, TimeoutError):
            log(f"stream closed by the client: {what}, {count} records")
        self.close_connection = True

    # -- audio transmit (streamed body, counted as it arrives) --

    def transmit(self, dev, q):
        ctype = self.headers.get("Content-Type", "")
        length = int(self.headers.get("Content-Length") or 0)
        if ctype not in ("audio/axis-mulaw-128", "audio/basic"):
            self.close_connection = True
            raise text(f"Unsupported content type {ctype}\n", 415)
        with LOCK:
            st = device(dev)
            st["audio"]["posts"] += 1
            st["audio"]["content_type"] = ctype
        log(f"audio {dev}: receiving {ctype}")
        got, peak, last = 0, 0, time.monotonic()
        self.connection.settimeout(60)
        with open(os.path.join(CFG.state_dir, f"audio-{dev}.ulaw"), "ab") as out:
            try:
                while got < length:
                    chunk = self.rfile.read1(min(4096, length - got))
                    if not chunk:
                        break
                    out.write(chunk)
                    got += len(chunk)
                    peak = max(peak, max(MULAW[b] for b in chunk))
                    with LOCK:
                        st["audio"]["bytes"] += len(chunk)
                    if time.monotonic() - last > 2:
                        last = time.monotonic()
                        log(f"audio {dev}: {got} bytes so far")
            except (ConnectionError, TimeoutError):
                pass
        log(f"audio {dev}: received {got} bytes (peak level {peak}), total {st['audio']['bytes']}")
        with LOCK:
            save()
        self.close_connection = True
        if got == length:
            raise text("", 204)


def mulaw_magnitude(b):
    b = ~b & 0xFF
    return ((((b & 0x0F) << 3) + 0x84) << ((b & 0x70) >> 4)) - 0x84


MULAW = [mulaw_magnitude(b) for b in range(256)]


# ---- CGI routes: (handler, state, device, parameters, raw body); each raises its Answer -------------------

def param_cgi(h, st, dev, q, body):
    params = st["params"]
    if q.get("action", "list") == "list":
        out = []
        for g in [g for g in q.get("group", "root").split(",") if g]:
            full = (g if g.lower().startswith("root") else "root." + g).lower()
            hits = [k for k in params if k.lower() == full or k.lower().startswith(full + ".")]
            out += [f"{k}={params[k]}" for k in hits] or [f"# Error: Error -1 getting param in group '{g}'"]
        raise text("\n".join(out) + "\n")
    if q["action"] != "update":
        raise text(f"# Error: Unknown action '{q['action']}'\n", 400)
    for k, v in q.items():
        if k == "action":
            continue
        full = (k if k.lower().startswith("root.") else "root." + k).lower()
        key = next((p for p in params if p.lower() == full), None)
        if key is None or key.startswith("root.Properties."):
            raise text(f"# Error: Error setting '{k}' to '{v}'!\n")
        params[key] = v
        log(f"param {dev}: {key}={v}")
    save()
    raise text("OK\n")


def ptz_cgi(h, st, dev, q, body):
    cam = q.get("camera", "1")
    if int(cam) < 1:
        raise text(f"Error: no camera {cam}\n", 400)
    pos = st["ptz"].setdefault(cam, {"pan": 0.0, "tilt": 0.0, "zoom": 1})
    done = []
    if "center" in q:
        x, y = (int(v) for v in q["center"].split(","))
        w, hh = int(q.get("imagewidth", 640)), int(q.get("imageheight", 360))
        fov = 60.0 / (1 + (pos["zoom"] - 1) / 1111)  # horizontal field of view, 60° wide to 6° at full zoom
        pos["pan"] = round((pos["pan"] + (x / w - 0.5) * fov + 180) % 360 - 180, 2)
        pos["tilt"] = round(min(90.0, max(-90.0, pos["tilt"] - (y / hh - 0.5) * fov * hh / w)), 2)
        done.append(f"center {x},{y} in {w}x{hh}")
    if "rzoom" in q:
        pos["zoom"] = min(9999, max(1, pos["zoom"] + int(q["rzoom"])))
        done.append(f"rzoom {q['rzoom']}")
    if "gotoserverpresetno" in q or "gotoserverpresetname" in q:
        no, name = q.get("gotoserverpresetno"), q.get("gotoserverpresetname")
        preset = st["presets"].get(no) if no else next((p for p in st["presets"].values() if p["name"] == name), None)
        if preset is None:
            raise text(f"Error: no preset {no or name}\n", 400)
        pos.update(pan=preset["pan"], tilt=preset["tilt"], zoom=preset["zoom"])
        done.append(f"go to preset {no or name} ({preset['name']})")
    if q.get("move") == "home":
        pos.update(pan=0.0, tilt=0.0, zoom=1)
        done.append("move home")
    if done:
        log(f"ptz {dev} camera {cam}: {', '.join(done)} -> pan={pos['pan']} tilt={pos['tilt']} zoom={pos['zoom']}")
        save()
    if q.get("query") == "position":
        raise text(f"pan={pos['pan']}\ntilt={pos['tilt']}\nzoom={pos['zoom']}\niris=5000\nfocus=7500\n"
                   "autofocus=on\nautoiris=on\n")
    if q.get("query") == "presetposcam":
        raise text("".join(f"presetposno{n}={p['name']}\n" for n, p in sorted(st["presets"].items(), key=lambda i: int(i[0]))))
    if q.get("info") == "1":
        raise text(f"camera={cam}\ncenter=yes\nrzoom=yes\ngotoserverpresetno=yes\nnbrofpresets={len(st['presets'])}\n")
    if not done:
        raise text("Error: no PTZ command\n", 400)


def json_api(q, body, major, methods):
    try:
        req = json.loads(body)
        version, method = str(req["apiVersion"]), req["method"]
    except (ValueError, KeyError, TypeError):
        raise jsn({"error": {"code": 4000, "message": "Invalid JSON request"}})
    out = {"apiVersion": version, "method": method}
    if version.split(".")[0] != major:
        raise jsn(dict(out, error={"code": 4001, "message": f"API version {version} is not supported"}))
    if method not in methods:
        raise jsn(dict(out, error={"code": 4002, "message": f"Method {method} is not supported"}))
    try:
        raise jsn(dict(out, data=methods[method](req.get("params") or {})))
    except (KeyError, ValueError, TypeError) as e:
        raise jsn(dict(out, error={"code": 4003, "message": f"Invalid parameter: {e}"}))


def basicdeviceinfo_cgi(h, st, dev, q, body):
    p = st["params"]
    json_api(q, body, "1", {"getAllProperties": lambda _: {"propertyList": {
        "Brand": p["root.Brand.Brand"], "ProdFullName": p["root.Brand.ProdFullName"], "ProdNbr": p["root.Brand.ProdNbr"],
        "ProdShortName": "DX stand-in", "ProdType": "Network Camera", "ProdVariant": "", "SerialNumber": dev,
        "Version": p["root.Properties.Firmware.Version"], "HardwareID": "7A1", "Architecture": "aarch64",
        "Soc": "stand-in", "BuildDate": "Jan 01 2024 12:00"}}})


def ntp_cgi(h, st, dev, q, body):
    ntp = st["ntp"]

    def info(_):
        servers = ntp["staticServers"] if ntp["serversSource"] == "static" else ntp["advertisedServers"]
        synced = ntp["enabled"] and bool(servers)
        return {"client": dict(ntp, maxSupportedStaticServers=3, synced=synced, timeOffset=0.0012 if synced else 0.0,
                               **({"timeToNextSync": 1024} if synced else {}))}

    def configure(p):
        servers = [str(s) for s in p.get("staticServers", [])]
        if p.get("serversSource", "static") not in ("DHCP", "static") or len(servers) > 3:
            raise ValueError("serversSource must be DHCP or static, with at most 3 static servers")
        ntp.update(enabled=bool(p.get("enabled", True)), serversSource=p.get("serversSource", "static"),
                   staticServers=servers)
        log(f"ntp {dev}: enabled={ntp['enabled']} source={ntp['serversSource']} servers={servers}")
        save()
        return {}

    json_api(q, body, "1", {"getNTPInfo": info, "setNTPClientConfiguration": configure})


def time_cgi(h, st, dev, q, body):
    t = st["time"]

    def set_date_time(p):
        t["offset_s"] = round(parse_time(p["dateTime"]) / US - time.time())
        log(f"time {dev}: date and time set to {p['dateTime']}")
        save()
        return {}

    def set_time_zone(p):
        try:
            zoneinfo.ZoneInfo(p["timeZone"])
        except (zoneinfo.ZoneInfoNotFoundError, ValueError):
            raise ValueError(f"unknown time zone {p['timeZone']}")
        t["timeZone"] = p["timeZone"]
        log(f"time {dev}: time zone set to {t['timeZone']}")
        save()
        return {}

    def info(_):
        now = int((time.time() + t["offset_s"]) * US)
        return {"dateTime": iso(now, False), "timeZone": t["timeZone"],
                "localDateTime": datetime.fromtimestamp(now / US, zoneinfo.ZoneInfo(t["timeZone"])).isoformat()}

    json_api(q, body, "1", {"setDateTime": set_date_time, "setTimeZone": set_time_zone, "getDateTimeInfo": info})


def network_settings_cgi(h, st, dev, q, body):
    mac = ":".join(dev[i:i + 2] for i in range(0, 12, 2)).lower()
    json_api(q, body, "1", {"getNetworkInfo": lambda _: {
        "system": {"hostname": {"hostname": f"dx-{dev.lower()}", "useDhcpHostname": True}},
        "devices": [{"name": "eth0", "type": "ethernet", "macAddress": mac, "linkStatus": "up",
                     "IPv4": {"addresses": [{"address": "127.0.0.1", "prefixLength": 8, "origin": "dhcp"}]}},
                    {"name": "eth0.1", "type": "switchPort", "linkStatus": "up",
                     "switchPort": {"port": 1, "remoteAddresses": [
                         ":".join(s[i:i + 2] for i in range(0, 12, 2)).lower() for s in st["switch_port_serials"]]}}]}})


def restart_cgi(h, st, dev, q, body):
    st["restarts"] += 1
    for pos in st["ptz"].values():
        pos.update(pan=0.0, tilt=0.0, zoom=1)
    st["vinput"] = []
    log(f"restart {dev} (restart #{st['restarts']})")
    save()
    raise text("Restarting.\n")


def virtualinput(activate):
    def route(h, st, dev, q, body):
        if "port" not in q:
            code, desc = 2, "Missing argument: port"
        elif not q["port"].isdigit() or not 1 <= int(q["port"]) <= 32:
            code, desc = 20, f"Virtual port {q['port']} not found"
        else:
            port = int(q["port"])
            changed = (port in st["vinput"]) != activate
            if changed:
                st["vinput"] = sorted(set(st["vinput"]) ^ {port})
                save()
            tag = "ActivateSuccess" if activate else "DeactivateSuccess"
            log(f"virtual input {dev}: port {port} {'activated' if activate else 'deactivated'}"
                f"{'' if changed else ' (no change)'}")
            raise xml(f'<VirtualInputResponse SchemaVersion="1.0"><Success><{tag}><StateChanged>'
                      f'{str(changed).lower()}</StateChanged></{tag}></Success></VirtualInputResponse>')
        raise xml(f'<VirtualInputResponse SchemaVersion="1.0"><Error><GeneralError><ErrorCode>{code}</ErrorCode>'
                  f'<ErrorDescription>{escape(desc)}</ErrorDescription></GeneralError></Error></VirtualInputResponse>')
    return route


def lightcontrol_cgi(h, st, dev, q, body):
    if "check" in q:
        lid = q["check"]
        if lid not in st["lights"]:
            raise text(f"Error: no light {lid}\n", 400)
        raise text(f"light={lid}\nlevel={st['lights'][lid]}\n")
    lid, level = q["light"], float(q["level"])
    if lid not in st["lights"] or not 0 <= level <= 100:
        raise text(f"Error: no light {lid} or level {level} outside 0..100\n", 400)
    st["lights"][lid] = level
    log(f"light {dev}: light {lid} level {level}")
    save()
    raise Answer(200)


def audiocontrol(h, st, dev, q, body):
    req = json.loads(body)
    vol = st["volume"]
    ranges = {"percent": (0, 100), "dB": (-95, 0)}
    if "axac:GetVolume" in req:
        raise jsn({"Volume": vol})
    if "axac:GetControlCapabilities" in req:
        raise jsn({"Capabilities": {"VolumeRanges": [{"Unit": u, "MinValue": a, "MaxValue": b}
                                                     for u, (a, b) in ranges.items()]}})
    new = dict(vol, **req["axac:SetVolume"]["Volume"])
    for side in ("Foreground", "Background"):
        lo, hi = ranges.get(new[side + "VolumeUnit"], (1, 0))
        if not lo <= int(new[side + "Volume"]) <= hi:
            raise jsn({"Fault": {"Reason": f"{side} volume {new[side + 'Volume']} {new[side + 'VolumeUnit']} "
                                           "outside the supported range"}}, 400)
    vol.update(new)
    log(f"audio control {dev}: volume {vol}")
    save()
    raise jsn({"axac:SetVolumeResponse": {}})


def lensparams(kind):
    def route(h, st, dev, q, body):
        if q.get("schemaversion") != "1":
            raise xml('<LensParamsResponse SchemaVersion="1.0"><Error><GeneralError><ErrorCode>2</ErrorCode>'
                      '<ErrorDescription>Unsupported or missing schemaversion</ErrorDescription></GeneralError>'
                      '</Error></LensParamsResponse>')
        if kind == "radial":
            inner = "<GetRadialDistortionParamsSuccess>" + "".join(
                f"<CoefficientData><CoeffName>{n}</CoeffName><CoeffValue>{v}</CoeffValue></CoefficientData>"
                for n, v in (("k1", -0.3127), ("k2", 0.1043), ("k3", -0.0151))) + "</GetRadialDistortionParamsSuccess>"
        else:
            inner = ("<GetOpticalCenterSuccess><CoordinateData><XCoordinate>0.5012</XCoordinate>"
                     "<YCoordinate>0.4987</YCoordinate></CoordinateData></GetOpticalCenterSuccess>")
        raise xml(f'<LensParamsResponse SchemaVersion="1.0"><Success>{inner}</Success></LensParamsResponse>')
    return route


def record_list_cgi(h, st, dev, q, body):
    if "recordingid" in q:
        span = recording_span(q["recordingid"])
        recs = [r for r in recordings(st, dev, span[2], span[0], span[0] + 1)
                if r["recordingid"] == q["recordingid"]] if span else []
    else:
        recs = recordings(st, dev, int(q.get("source", 1)), parse_time(q["starttime"]), parse_time(q["stoptime"]))
    items = "".join(f"<recording {' '.join(f'{k}={quoteattr(v)}' for k, v in r.items())}><video mimetype=\"video/x-h264\" "
                    f"width=\"1280\" height=\"720\" framerate=\"15:1\"/></recording>" for r in recs)
    raise xml(f'<root><recordings totalnumberofrecordings="{len(recs)}" numberofrecordings="{len(recs)}">'
              f'{items}</recordings></root>')


def export_source(st, dev, q):
    span = recording_span(q.get("recordingid"))
    if span is None or q.get("diskid") != "SD_DISK" or span[0] < st["disks"]["SD_DISK"]["formatted_at"] * US:
        return None
    start = parse_time(q["starttime"]) if q.get("starttime") else span[0]
    stop = parse_time(q["stoptime"]) if q.get("stoptime") else span[1]
    start, stop = max(start, span[0]), min(stop, span[1])
    if start >= stop:
        return None
    return Source(dev, str(span[2]), "h264", 1280, 720, 15, False, True), start, stop


def export_error(code, desc):
    raise xml(f'<ExportRecordingResponse SchemaVersion="1.0"><GeneralError><ErrorCode>{code}</ErrorCode>'
              f'<ErrorDescription>{escape(desc)}</ErrorDescription></GeneralError></ExportRecordingResponse>')


def exportrecording_cgi(h, st, dev, q, body):
    found = export_source(st, dev, q)
    if found is None:
        raise text(f"No recording {q.get('recordingid')} on {q.get('diskid')} in the requested span\n", 404)
    if q.get("exportformat", "matroska") != "matroska":
        raise text("Only exportformat=matroska is supported\n", 400)
    log(f"export {dev}: recording {q['recordingid']} {iso(found[1])} .. {iso(found[2])}")
    h.send_response(200)
    h.send_header("Content-Type", "video/x-matroska")
    h.send_header("Content-Disposition", f'attachment; filename="{q.get("filename") or q["recordingid"]}.mkv"')
    h.end_headers()
    for part in matroska(*found):
        h.wfile.write(part)
    h.close_connection = True
    raise Answer(0)


def exporttoexternal_cgi(h, st, dev, q, body):
    if q.get("exportformat", "matroska") != "matroska":
        export_error(170, "Invalid export format")
    if q.get("externaldiskid") != "USB_DISK":
        export_error(200, f"Invalid external disk {q.get('externaldiskid')}")
    if not q.get("filepath") or ".." in q["filepath"].split("/"):
        export_error(230, "Invalid file path")
    found = export_source(st, dev, q)
    if found is None:
        export_error(110, "No recording found")
    target = os.path.join(CFG.state_dir, "USB_DISK", q["filepath"].lstrip("/"))
    os.makedirs(os.path.dirname(target), exist_ok=True)
    with open(target, "wb") as f:
        for part in matroska(*found):
            f.write(part)
    job = next_id(st, "export")
    st["export_jobs"][str(job)] = {"created": time.time(), "file": target}
    log(f"export {dev}: job {job} writes recording {q['recordingid']} to {target}")
    save()
    raise xml(f'<ExportRecordingResponse SchemaVersion="1.0"><ExportToExternalSuccess><ExportToExternal JobId="{job}"/>'
              '</ExportToExternalSuccess></ExportRecordingResponse>')


def getjobstatus_cgi(h, st, dev, q, body):
    job = st["export_jobs"].get(q.get("jobid", ""))
    if job is None:
        export_error(190, f"Job {q.get('jobid')} not found")
    progress = min(100, int((time.time() - job["created"]) * 50))
    raise xml(f'<ExportRecordingResponse SchemaVersion="1.0"><GetJobStatusSuccess><JobStatus '
              f'Status="{"Done" if progress == 100 else "In Progress"}" Progress="{progress}"/>'
              '</GetJobStatusSuccess></ExportRecordingResponse>')


def disk_attrs(did, d):
    return f"diskid={quoteattr(did)} " + " ".join(f"{k}={quoteattr(str(v))}" for k, v in d.items()
                                                   if k not in ("formatted_at", "mounted"))


def disks_list_cgi(h, st, dev, q, body):
    disks = st["disks"] if q.get("diskid", "all") == "all" else \
        {k: v for k, v in st["disks"].items() if k == q["diskid"]}
    if not disks:
        raise text("Disk not found\n", 404)
    raise xml(f'<root><disks numberofdisks="{len(disks)}">' +
              "".join(f"<disk {disk_attrs(k, v)}/>" for k, v in disks.items()) + "</disks></root>")


def disk_job(st, dev, did, action, error=None):
    job = next_id(st, "disk")
    st["jobs"][str(job)] = {"diskid": did, "action": action, "result": "ERROR" if error else "OK",
                            "description": error or ""}
    log(f"disk {dev}: {action} {did} -> job {job} {error or 'OK'}")
    save()
    desc = f" description={quoteattr(error)}" if error else ""
    raise xml(f'<root><job jobid="{job}" diskid={quoteattr(did)} action="{action}" '
              f'result="{"ERROR" if error else "OK"}"{desc}/></root>')


def disks_format_cgi(h, st, dev, q, body):
    did, fs = q["diskid"], q.get("filesystem")
    d = st["disks"].get(did)
    if d is None or fs not in ("ext4", "vfat"):
        disk_job(st, dev, did, "format", "No such disk" if d is None else f"File system {fs} not supported")
    d.update(filesystem=fs, freesize=d["totalsize"], full="no", status="OK", formatted_at=int(time.time()))
    disk_job(st, dev, did, "format")


def disks_mount_cgi(h, st, dev, q, body):
    did, action = q["diskid"], q.get("action")
    d = st["disks"].get(did)
    if d is None or action not in ("mount", "unmount"):
        disk_job(st, dev, did, action or "mount", "No such disk" if d is None else f"Unknown action {action}")
    d["status"] = "OK" if action == "mount" else "disconnected"
    disk_job(st, dev, did, action)


def disks_capabilities_cgi(h, st, dev, q, body):
    disks = [did for did in st["disks"] if did == q.get("diskid")]
    raise xml("<root>" + "".join(
        f'<disk diskid={quoteattr(did)}><filesystems><filesystem name="ext4" nicename="ext4" requiredfssupported="true"/>'
        '<filesystem name="vfat" nicename="FAT32" requiredfssupported="true"/></filesystems></disk>'
        for did in disks) + "</root>")


def disk_property(change):
    def route(h, st, dev, q, body):
        d = st["disks"].get(q.get("diskid"))
        if q.get("schemaversion") != "1":
            code, desc = 40, "The specified version is not supported"
        elif d is None:
            code, desc = 20, f"No such disk {q.get('diskid')}"
        else:
            desc = change(d, q)
            if desc is None:
                log(f"disk {dev}: {q['diskid']} {' '.join(f'{k}={v}' for k, v in q.items() if k != 'passphrase')}")
                save()
                raise xml('<DiskPropertiesResponse SchemaVersion="1.0"><Success>OK</Success></DiskPropertiesResponse>')
            code = 30 if "file system" in desc else 20
        raise xml(f'<DiskPropertiesResponse SchemaVersion="1.0"><Error>{escape(desc)}</Error><GeneralError>'
                  f'{escape(desc)}</GeneralError><ErrorCode>{code}</ErrorCode></DiskPropertiesResponse>')
    return route


def set_required_fs(d, q):
    if q.get("filesystem") not in ("ext4", "vfat", "none"):
        return f"Unsupported file system {q.get('filesystem')}"
    d["requiredfilesystem"] = q["filesystem"]


def enable_encryption(d, q):
    if not q.get("passphrase"):
        return "A passphrase is required"
    d.update(encryptionenabled="1", diskencrypted="1")


def disks_job_cgi(h, st, dev, q, body):
    job = st["jobs"].get(q.get("jobid", ""))
    if job is None or job["diskid"] != q.get("diskid"):
        raise xml(f'<root><job jobid="{int(q.get("jobid") or 0)}" diskid={quoteattr(q.get("diskid", ""))} '
                  'result="ERROR" description="No such job"/></root>')
    raise xml(f'<root><job jobid="{q["jobid"]}" diskid={quoteattr(job["diskid"])} action="{job["action"]}" '
              f'result="{job["result"]}" progress="100"/></root>')


def nvr_user(create):
    def route(h, st, dev, q, body):
        user, pw = q.get("username", ""), q.get("password", "")
        if q.get("schemaversion") != "1":
            code, desc = 10, "Unsupported schema version"
        elif not re.fullmatch(r"[A-Za-z0-9_.-]{1,32}", user) or not pw:
            code, desc = 20, "Invalid username or password"
        elif create and user in st["users"]:
            code, desc = 40, f"User {user} already exists"
        elif not create and user not in st["users"]:
            code, desc = 30, f"User {user} does not exist"
        else:
            st["users"][user] = md5(f"{user}:{REALM}:{pw}")
            log(f"nvr user {dev}: {'created' if create else 'updated'} {user}")
            save()
            raise xml('<UserResponse SchemaVersion="1.0"><GeneralSuccess/></UserResponse>')
        raise xml(f'<UserResponse SchemaVersion="1.0"><GeneralError><ErrorCode>{code}</ErrorCode>'
                  f'<ErrorDescription>{escape(desc)}</ErrorDescription></GeneralError></UserResponse>')
    return route


def applications(kind):
    def route(h, st, dev, q, body):
        apps = st["apps"]
        if kind == "list":
            raise xml('<reply result="ok">' + "".join(f'<application Name={quoteattr(n)} NiceName={quoteattr(a["NiceName"])} '
                      f'Version="{a["Version"]}" Status="{a["Status"]}"/>' for n, a in apps.items()) + "</reply>")
        app = apps.get(q.get("package") or q.get("name"))
        if kind == "control":
            if app is None:
                raise text("Error: 4\n")  # no such application
            status = {"start": "Running", "stop": "Stopped"}[q.get("action")]
            if app["Status"] == status:
                raise text("Error: 6\n" if status == "Running" else "Error: 7\n")  # already running / not running
            app["Status"] = status
        elif app is None:
            raise xml('<reply result="error"/>')
        elif q.get("action") == "get":
            raise xml('<reply result="ok"><application>' + "".join(f'<param name={quoteattr(k)} value={quoteattr(v)}/>'
                                                                   for k, v in app["params"].items()) + '</application></reply>')
        else:
            app["params"].update((k, v) for k, v in q.items() if k not in ("action", "name"))
        log(f"application {dev}: {q}")
        save()
        raise text("OK\n") if kind == "control" else xml('<reply result="ok"/>')
    return route


def nvr_network(kind):
    def route(h, st, dev, q, body):
        ntp, code = st["ntp"], 40 if q.get("schemaversion") != "1" else None
        if kind == "setntp" and not code:
            flags = (q.get("usentp"), q.get("ntpaddrdhcp"))
            if not set(flags) <= {"yes", "no"} or not re.fullmatch(r"[\w.:-]+", q.get("ntpaddr", "x")):
                code = 20
            else:
                ntp.update(enabled=flags[0] == "yes", serversSource="DHCP" if flags[1] == "yes" else "static")
                ntp["staticServers"] = [q["ntpaddr"]] if "ntpaddr" in q else ntp["staticServers"]
                log(f"nvr network {dev}: ntp {ntp}")
                save()
        if code:
            raise xml(f'<NetworkResponse SchemaVersion="1.0"><GeneralError><ErrorCode>{code}</ErrorCode><ErrorDescription>'
                      f'{"Unsupported schema version" if code == 40 else "Invalid parameter"}</ErrorDescription>'
                      '</GeneralError></NetworkResponse>')
        yn = lambda b: "yes" if b else "no"
        raise xml('<NetworkResponse SchemaVersion="1.0">' + {
            "setntp": "<GeneralSuccess/>",
            "getntp": f'<GetNtpConfigSuccess><UseNtp>{yn(ntp["enabled"])}</UseNtp><NtpAddress>'
                      f'{escape((ntp["staticServers"] or [""])[0])}</NtpAddress><NtpAddressDhcp>'
                      f'{yn(ntp["serversSource"] == "DHCP")}</NtpAddressDhcp></GetNtpConfigSuccess>',
            "getipv4": "<GetIpv4ConfigSuccess><Enabled>yes</Enabled><Dhcp>yes</Dhcp><IpAddress>127.0.0.1</IpAddress>"
                       "<SubnetMask>255.0.0.0</SubnetMask></GetIpv4ConfigSuccess>",
            "getipv6": "<GetIpv6ConfigSuccess><Enabled>yes</Enabled><LinkLocalIpv6Address>fe80::1</LinkLocalIpv6Address>"
                       "</GetIpv6ConfigSuccess>"}[kind] + "</NetworkResponse>")
    return route


# ---- SOAP action service (/vapix/services) --------------------------------------------------------

class Fault(Exception):
    def __init__(self, name, reason):
        super().__init__(reason)
        self.name, self.reason = name, reason


def local(tag):
    return tag.rsplit("}", 1)[-1]


def child(el, name):
    return next((c for c in el if local(c.tag) == name), None)


def child_text(el, name, default=None):
    c = child(el, name)
    return default if c is None or c.text is None else c.text.strip()


def soap_parameters(el):
    """Parameters given as attributes (Name/Value) or as child elements."""
    out = {}
    for p in (el if el is not None else []):
        name = p.get("Name") or child_text(p, "Name")
        out[name] = p.get("Value") if p.get("Value") is not None else child_text(p, "Value", "")
    return out


def action_op(st, dev, op):
    acts = st["actions"]
    name = local(op.tag)
    if name == "GetActionTemplates":
        return "<aa:ActionTemplates>" + "".join(
            f"<aa:ActionTemplate><aa:TemplateToken>{t}</aa:TemplateToken>" +
            (f"<aa:RecipientTemplate>{r}</aa:RecipientTemplate>" if r else "") + "<aa:Parameters>" +
            "".join(f'<aa:Parameter Name="{n}" Type="{ty}"/>' for n, ty in ps.items()) +
            "</aa:Parameters></aa:ActionTemplate>" for t, (r, ps) in TEMPLATES.items()) + "</aa:ActionTemplates>"
    if name == "GetActionConfigurations":
        return "<aa:ActionConfigurations>" + "".join(
            f"<aa:ActionConfiguration><aa:ConfigurationID>{i}</aa:ConfigurationID><aa:Name>{escape(c['name'])}</aa:Name>"
            f"<aa:TemplateToken>{c['template']}</aa:TemplateToken><aa:Parameters>" +
            "".join(f"<aa:Parameter Name={quoteattr(k)} Value={quoteattr(v)}/>" for k, v in c["parameters"].items()) +
            "</aa:Parameters></aa:ActionConfiguration>" for i, c in acts["configurations"].items()) + \
            "</aa:ActionConfigurations>"
    if name == "GetActionRules":
        return "<aa:ActionRules>" + "".join(
            f"<aa:ActionRule><aa:RuleID>{i}</aa:RuleID><aa:Name>{escape(r['name'])}</aa:Name>"
            f"<aa:Enabled>{r['enabled']}</aa:Enabled><aa:StartEvent>{r['start']}</aa:StartEvent>" +
            ("<aa:Conditions>" + "".join(f"<aa:Condition>{c}</aa:Condition>" for c in r["conditions"]) +
             "</aa:Conditions>" if r["conditions"] else "") +
            (f"<aa:ActivationTimeout>{r['timeout']}</aa:ActivationTimeout>" if r["timeout"] else "") +
            (f"<aa:FailoverAction>{r['failover']}</aa:FailoverAction>" if r["failover"] else "") +
            f"<aa:PrimaryAction>{r['primary']}</aa:PrimaryAction></aa:ActionRule>"
            for i, r in acts["rules"].items()) + "</aa:ActionRules>"
    if name == "AddActionConfiguration":
        new = child(op, "NewActionConfiguration")
        token, params = child_text(new, "TemplateToken"), soap_parameters(child(new, "Parameters"))
        if token not in TEMPLATES:
            raise Fault("ActionTemplateNotFoundFault", f"No action template {token}")
        if set(params) != set(TEMPLATES[token][1]):
            raise Fault("ParametersMissmatchFault", f"{token} takes the parameters {sorted(TEMPLATES[token][1])}")
        i = next_id(st, "configuration")
        acts["configurations"][str(i)] = {"name": child_text(new, "Name", ""), "template": token, "parameters": params}
        log(f"action {dev}: added configuration {i} ({token})")
        return f"<aa:ConfigurationID>{i}</aa:ConfigurationID>"
    if name == "AddActionRule":
        new = child(op, "NewActionRule")
        primary, failover = child_text(new, "PrimaryAction"), child_text(new, "FailoverAction")
        for a in (primary, failover):
            if a is not None and a not in acts["configurations"]:
                raise Fault("ActionConfigurationNotFoundFault", f"No action configuration {a}")
        start, conds = child(new, "StartEvent"), child(new, "Conditions")
        inner = lambda el: "".join(ET.tostring(c, encoding="unicode") for c in el) if el is not None else ""
        i = next_id(st, "rule")
        acts["rules"][str(i)] = {"name": child_text(new, "Name", ""), "enabled": child_text(new, "Enabled", "true"),
                                 "start": inner(start), "conditions": [inner(c) for c in (conds or [])],
                                 "timeout": child_text(new, "ActivationTimeout"), "primary": primary,
                                 "failover": failover}
        log(f"action {dev}: added rule {i} ({acts['rules'][str(i)]['name']}) -> configuration {primary}")
        return f"<aa:RuleID>{i}</aa:RuleID>"
    if name == "RemoveActionRule":
        rid = child_text(op, "RuleID")
        if acts["rules"].pop(rid, None) is None:
            raise Fault("ActionRuleNotFoundFault", f"No action rule {rid}")
        log(f"action {dev}: removed rule {rid}")
        return ""
    if name == "RemoveActionConfiguration":
        cid = child_text(op, "ConfigurationID")
        if cid not in acts["configurations"]:
            raise Fault("ActionConfigurationNotFoundFault", f"No action configuration {cid}")
        if any(cid in (r["primary"], r["failover"]) for r in acts["rules"].values()):
            raise Fault("ActionConfigurationIsInUseFault", f"Action configuration {cid} is used by a rule")
        del acts["configurations"][cid]
        log(f"action {dev}: removed configuration {cid}")
        return ""
    if name == "GetEventInstances":
        return TOPICS
    raise Fault(None, f"Unknown operation {name}")


def services(h, st, dev, q, body):
    try:
        env = ET.fromstring(body)
        ns = env.tag[1:].split("}")[0]
        op = child(env, "Body")[0]
    except (ET.ParseError, IndexError, TypeError):
        raise text("Error: not a SOAP envelope\n", 400)
    soap12 = ns == "http://www.w3.org/2003/05/soap-envelope"
    try:
        inner = action_op(st, dev, op)
        save()
        status, reason = 200, None
        pre = "aev" if op.tag.startswith("{" + AEV) else "aa"
        payload = f"<{pre}:{local(op.tag)}Response>{inner}</{pre}:{local(op.tag)}Response>"
    except Fault as f:
        log(f"action {dev}: fault {f.name}: {f.reason}")
        status, reason = 400, f"{f.name or 'Fault'}: {f.reason}"
        detail = f"<aa:{f.name}/>" if f.name else ""
        payload = (f"<env:Fault><env:Code><env:Value>env:Sender</env:Value>" +
                   (f"<env:Subcode><env:Value>aa:{f.name}</env:Value></env:Subcode>" if f.name else "") +
                   f'</env:Code><env:Reason><env:Text xml:lang="en">{escape(f.reason)}</env:Text></env:Reason>'
                   f"<env:Detail>{detail}</env:Detail></env:Fault>") if soap12 else \
            (f"<env:Fault><faultcode>env:Client</faultcode><faultstring>{escape(f.reason)}</faultstring>"
             f"<detail>{detail}</detail></env:Fault>")
    doc = (f'<?xml version="1.0" encoding="UTF-8"?>\n<env:Envelope xmlns:env="{ns}" xmlns:aa="{AA}" xmlns:aev="{AEV}" '
           f'xmlns:wsnt="http://docs.oasis-open.org/wsn/b-2" xmlns:tns1="http://www.onvif.org/ver10/topics" '
           f'xmlns:tnsaxis="http://www.dortedex.com/2009/event/topics"><env:Body>{payload}</env:Body></env:Envelope>')
    raise Answer(status, "application/soap+xml; charset=utf-8" if soap12 else "text/xml; charset=utf-8",
                 doc.encode(), reason)


ROUTES = {
    "/axis-cgi/param.cgi": param_cgi,
    "/axis-cgi/com/ptz.cgi": ptz_cgi,
    "/axis-cgi/audio/transmit.cgi": Handler.transmit,
    "/axis-cgi/basicdeviceinfo.cgi": basicdeviceinfo_cgi,
    "/axis-cgi/ntp.cgi": ntp_cgi,
    "/axis-cgi/time.cgi": time_cgi,
    "/axis-cgi/network_settings.cgi": network_settings_cgi,
    "/axis-cgi/restart.cgi": restart_cgi,
    "/axis-cgi/virtualinput/activate.cgi": virtualinput(True),
    "/axis-cgi/virtualinput/deactivate.cgi": virtualinput(False),
    "/axis-cgi/lightcontrol.cgi": lightcontrol_cgi,
    "/vapix/audiocontrol": audiocontrol,
    "/axis-cgi/lensparams/getradialdistortionparams.cgi": lensparams("radial"),
    "/axis-cgi/lensparams/getopticalcenterparams.cgi": lensparams("center"),
    "/axis-cgi/record/list.cgi": record_list_cgi,
    "/axis-cgi/record/export/exportrecording.cgi": exportrecording_cgi,
    "/axis-cgi/record/export/exporttoexternal.cgi": exporttoexternal_cgi,
    "/axis-cgi/record/export/getjobstatus.cgi": getjobstatus_cgi,
    "/axis-cgi/disks/list.cgi": disks_list_cgi,
    "/axis-cgi/disks/format.cgi": disks_format_cgi,
    "/axis-cgi/disks/mount.cgi": disks_mount_cgi,
    "/axis-cgi/disks/getcapabilities.cgi": disks_capabilities_cgi,
    "/axis-cgi/disks/job.cgi": disks_job_cgi,
    "/axis-cgi/disks/properties/setrequiredfs.cgi": disk_property(set_required_fs),
    "/axis-cgi/disks/properties/enablediskencryption.cgi": disk_property(enable_encryption),
    "/axis-cgi/disks/properties/disablediskencryption.cgi": disk_property(
        lambda d, q: d.update(encryptionenabled="0", diskencrypted="0")),
    "/axis-cgi/nvr/user/create.cgi": nvr_user(True),
    "/axis-cgi/nvr/user/update.cgi": nvr_user(False),
    "/vapix/services": services,
    "/axis-cgi/applications/list.cgi": applications("list"),
    "/axis-cgi/applications/control.cgi": applications("control"),
    "/axis-cgi/applications/config.cgi": applications("config"),
    "/axis-cgi/nvr/network/getntpconfig.cgi": nvr_network("getntp"),
    "/axis-cgi/nvr/network/setntpconfig.cgi": nvr_network("setntp"),
    "/axis-cgi/nvr/network/getipv4config.cgi": nvr_network("getipv4"),
    "/axis-cgi/nvr/network/getipv6config.cgi": nvr_network("getipv6"),
}


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        log(f"{client_address[0]}: {sys.exc_info()[1]!r}")


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--port", type=int, default=8081, help="0 picks a free port")
    ap.add_argument("--user", required=True)
    ap.add_argument("--password", required=True)
    ap.add_argument("--state-dir", default=os.path.join(tempfile.gettempdir(), "dx-camera-stub"))
    ap.add_argument("--serial", default="ACCC8EF00001", help="serial number (device id) of the camera at /axis-cgi")
    ap.parse_args(namespace=CFG)
    os.makedirs(CFG.state_dir, exist_ok=True)
    path = os.path.join(CFG.state_dir, "state.json")
    if os.path.exists(path):
        with open(path) as f:
            STATE.update(json.load(f))
    device(CFG.serial)
    server = Server(("127.0.0.1", CFG.port), Handler)
    print(f"CAMERA_PORT={server.server_address[1]}", flush=True)
    log(f"serving http://127.0.0.1:{server.server_address[1]}/ as {CFG.serial}, user {CFG.user}, state in {CFG.state_dir}")
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
