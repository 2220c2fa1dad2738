#!/usr/bin/env python3
"""Stand-in for the video-surveillance provider's portal server (the legacy /portal/ API and the
JSON:API REST API that the app calls), for local runs: HTTPS on localhost, data from data.json.

python3 stubs/portal/server.py --port N [--data FILE] [--state-dir DIR] [--camera-url URL] [--rest-base /api/]
Prints PORTAL_PORT=<n> on stdout when ready; GET /debug/state (no auth) shows the door outputs set,
the password resets asked for and the communication channels. The self-signed certificate (cert.pem) and a trust store
for the JVM (truststore.p12, password changeit) are kept in the state dir."""
import argparse, datetime, io, json, os, secrets, shutil, ssl, struct, subprocess, sys, tempfile
import threading, time, traceback, zipfile, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
US = 1_000_000
ARM_SETTINGS = ("schedule", "armed", "disarmed")
MAX_EXPORT_US = 24 * 3600 * US
CLIP_BYTES_PER_SECOND = 2000
MAX_CLIP_BYTES = 4 << 20


class LegacyError(Exception):
    def __init__(self, name, message):
        super().__init__(message)
        self.name, self.message = name, message


class RestError(Exception):
    def __init__(self, status, title):
        super().__init__(title)
        self.status, self.title = status, title


class Store:
    """In-memory data, loaded once; every change stays in memory."""

    def __init__(self, path, camera_url):
        with open(path, encoding="utf-8") as f:
            d = json.load(f)
        self.lock = threading.RLock()
        self.camera = urlsplit(camera_url.rstrip("/"))
        self.version = d["server"]["version"]
        self.users = {u["username"]: u for u in d["users"]}
        self.sites = {s["id"]: s for s in d["sites"]}
        self.zones = {z["id"]: dict(z) for z in d["alarm_zones"]}
        self.devices = {dv["id"]: dv for dv in d["devices"]}
        self.profiles = {p["id"]: p for p in d["stream_profiles"]}
        self.sessions, self.channels, self.containers, self.resets, self.outputs = {}, {}, {}, [], []
        self.events = self._events(d, int(time.time() * US))

    @staticmethod
    def _events(d, now):
        out, n = {}, 100000

        def add(src, typ, start, end, ongoing, res, fps, codec="h264"):
            nonlocal n
            n += 1
            dev, vs = src.split(":")
            out[str(n)] = {"id": str(n), "device": dev, "vs": int(vs), "starttime": start, "endtime": end,
                           "ongoing": ongoing, "type": typ, "resolution": res, "framerate": fps, "codec": codec}

        for r in d.get("recordings", []):
            t, stop = now - r["from_hours"] * 3600 * US, now - r["to_hours"] * 3600 * US
            chunk, gap = r["chunk_minutes"] * 60 * US, r["gap_minutes"] * 60 * US
            while t < stop:
                end = min(t + chunk, stop)
                ongoing = end == now  # an ongoing event carries its start as end, as the app expects
                add(r["source"], r["type"], t, t if ongoing else end, ongoing, r["resolution"], r["framerate"])
                t = end + gap
        for e in d.get("events", []):
            start = now - e["minutes_ago"] * 60 * US
            ongoing = e.get("ongoing", False)
            end = start if ongoing else start + e["duration_s"] * US
            add(e["source"], e["type"], start, end, ongoing, e["resolution"], e["framerate"], e.get("codec", "h264"))
        return out

    # ---- access helpers
    def user_devices(self, user):
        return {k: v for k, v in self.devices.items() if v["site"] in user["sites"]}

    def device(self, user, dev_id):
        dv = self.user_devices(user).get(str(dev_id))
        if dv is None:
            raise LegacyError("ERR_INVALID_DEVICE", f"Unknown device: {dev_id}")
        return dv

    def profile(self, user, pid):
        p = self.profiles.get(as_int(pid, "streamprofileid"))
        if p is None or p["source"].split(":")[0] not in self.user_devices(user):
            raise LegacyError("ERR_INVALID_STREAM_PROFILE", f"Unknown stream profile: {pid}")
        return p

    def event_end(self, e):
        return int(time.time() * US) if e["ongoing"] else e["endtime"]


def as_int(v, name):
    try:
        return int(v)
    except (TypeError, ValueError):
        raise LegacyError("ERR_INVALID_PARAMETER", f"Invalid {name}: {v!r}")


def id_list(body, key):
    v = body.get(key)
    if v is None:
        return None
    return [str(x) for x in (v if isinstance(v, list) else [v])]


def zone_armed(z):
    if z["arm_setting"] != "schedule" or "schedule" not in z:
        return z["arm_setting"] == "armed"
    now = datetime.datetime.now().strftime("%H:%M")
    a, b = z["schedule"]["from"], z["schedule"]["to"]
    return a <= now < b if a <= b else (now >= a or now < b)


# ---- binary payloads
def png(w, h, rgb):
    def chunk(t, data):
        return struct.pack(">I", len(data)) + t + data + struct.pack(">I", zlib.crc32(t + data))
    raw = (b"\x00" + bytes(rgb) * w) * h
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 6)) + chunk(b"IEND", b""))


def box(t, *parts):
    payload = b"".join(parts)
    return struct.pack(">I4s", 8 + len(payload), t) + payload


def fullbox(t, flags, *parts):
    return box(t, struct.pack(">I", flags), *parts)


def mp4(duration_ms, w, h, fps, payload_len):
    """A small ISO BMFF file: ftyp, moov with one avc1 video track, mdat of payload_len bytes."""
    n = max(1, duration_ms * fps // 1000)
    size = max(1, payload_len // n)
    matrix = struct.pack(">9I", 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
    ftyp = box(b"ftyp", b"isom", struct.pack(">I", 512), b"isomiso2avc1mp41")
    avc1 = box(b"avc1", b"\0" * 6, struct.pack(">H", 1), b"\0" * 16,
               struct.pack(">HHII", w, h, 0x480000, 0x480000), b"\0" * 4, struct.pack(">H", 1), b"\0" * 32,
               struct.pack(">Hh", 0x18, -1), box(b"avcC", bytes([1, 66, 0, 30, 0xFF, 0xE0, 0])))

    def moov(offset):
        stbl = box(b"stbl", fullbox(b"stsd", 0, struct.pack(">I", 1), avc1),
                   fullbox(b"stts", 0, struct.pack(">III", 1, n, max(1, 1000 // fps))),
                   fullbox(b"stsc", 0, struct.pack(">IIII", 1, 1, n, 1)),
                   fullbox(b"stsz", 0, struct.pack(">II", size, n)),
                   fullbox(b"stco", 0, struct.pack(">II", 1, offset)))
        minf = box(b"minf", fullbox(b"vmhd", 1, b"\0" * 8),
                   box(b"dinf", fullbox(b"dref", 0, struct.pack(">I", 1), fullbox(b"url ", 1))), stbl)
        mdia = box(b"mdia", fullbox(b"mdhd", 0, struct.pack(">IIIIHH", 0, 0, 1000, duration_ms, 0x55C4, 0)),
                   fullbox(b"hdlr", 0, struct.pack(">I4s", 0, b"vide"), b"\0" * 12, b"VideoHandler\0"), minf)
        tkhd = fullbox(b"tkhd", 3, struct.pack(">IIIII", 0, 0, 1, 0, duration_ms), b"\0" * 8,
                       struct.pack(">hhhH", 0, 0, 0, 0), matrix, struct.pack(">II", w << 16, h << 16))
        mvhd = fullbox(b"mvhd", 0, struct.pack(">IIII", 0, 0, 1000, duration_ms), struct.pack(">IH", 0x10000, 0x100),
                       b"\0" * 10, matrix, b"\0" * 24, struct.pack(">I", 2))
        return box(b"moov", mvhd, box(b"trak", tkhd, mdia))

    head = ftyp + moov(0)
    return ftyp + moov(len(head) + 8) + box(b"mdat", bytes(size * n))


def resolution(s):
    w, h = (int(x) for x in s.lower().split("x"))
    return min(w, 4096), min(h, 4096)


# ---- legacy API (/portal/<controller>.php?a=<action>)
class Legacy:
    def __init__(self, store):
        self.s = store

    def site_retrieve(self, u, b, ctx):
        ids = u["sites"] if b.get("siteid") is None else [i for i in u["sites"] if i == as_int(b["siteid"], "siteid")]
        devs = self.s.user_devices(u)
        sites = {}
        for sid in ids:
            site = self.s.sites[sid]
            sites[str(sid)] = {"id": sid, "name": site["name"], "devices": {
                k: {"id": k, "videosources": len(v["videosources"])} for k, v in devs.items() if v["site"] == sid}}
        return {"sites": sites}

    def _zones(self, u, b):
        if b.get("alarmzoneid") is not None:
            z = self.s.zones.get(str(b["alarmzoneid"]))
            if z is None or z["site"] not in u["sites"]:
                raise LegacyError("ERR_INVALID_ALARM_ZONE", f"Unknown alarm zone: {b['alarmzoneid']}")
            return [z]
        sid = as_int(b.get("siteid"), "siteid")
        if sid not in u["sites"]:
            raise LegacyError("ERR_INVALID_SITE", f"Unknown site: {sid}")
        return [z for z in self.s.zones.values() if z["site"] == sid]

    def _require(self, u, right):
        if right not in u["acl"].get("site", []):
            raise LegacyError("ERR_ACCESS_DENIED", f"User lacks the right {right}")

    def retrieve_alarm_zone(self, u, b, ctx):
        self._require(u, "retrieve_alarm_zone")
        return {"alarm_zones": [
            {"alarmzoneid": z["id"], "name": z["name"], "armed": zone_armed(z), "arm_setting": z["arm_setting"],
             "devices": [k for k, d in self.s.devices.items() if d.get("alarm_zone") == z["id"]]}
            for z in self._zones(u, b)]}

    def update_arm_setting(self, u, b, ctx):
        self._require(u, "update_arm_setting")
        setting = b.get("arm_setting")
        if setting not in ARM_SETTINGS:
            raise LegacyError("ERR_INVALID_PARAMETER", f"Invalid arm_setting: {setting!r}")
        zones = self._zones(u, b)
        if not zones:
            raise LegacyError("ERR_INVALID_ALARM_ZONE", "The site has no alarm zones")
        for z in zones:
            z["arm_setting"] = setting
        log(f"arm setting {setting} for zones {[z['id'] for z in zones]} by {u['username']}")
        return {}

    def user_retrieve(self, u, b, ctx):
        return {"users": {u["id"]: {"id": u["id"], "username": u["username"], "email": u["email"],
                                    "ip": ctx["client_ip"], "acl": u["acl"]}}}

    def device_retrieve(self, u, b, ctx):
        devs = self.s.user_devices(u)
        ids = id_list(b, "deviceid")
        sel = [devs[i] for i in ids if i in devs] if ids is not None else list(devs.values())
        return {"devices": {d["id"]: {
            "id": d["id"], "name": d["name"], "siteid": str(d["site"]), "alarmzoneid": d.get("alarm_zone", ""),
            "version": d["version"], "model": d["model"], "type": d["type"], "enabled": d["enabled"],
            "connected": d["connected"], "lan_ip": d.get("lan_ip"), "wan_ip": d.get("wan_ip"),
            "ptz_digital_enabled": d.get("ptz_digital_enabled", False)} for d in sel}}

    def _selected(self, u, b):
        ids = id_list(b, "deviceid")
        if not ids:
            raise LegacyError("ERR_INVALID_PARAMETER", "deviceid is required")
        return [self.s.device(u, i) for i in ids]

    def capabilities(self, u, b, ctx):
        out = {}
        for d in self._selected(u, b):
            ptz = d.get("ptz", {"mechanical": False, "digital": False})
            out[d["id"]] = {"id": d["id"], "type": d["type"],
                            "output": {str(o["id"]): o for o in d.get("outputs", [])},
                            "video": {"videosources": {str(v["id"]): {"videosource": v["id"], "ptz": ptz}
                                                       for v in d["videosources"]}}}
        return {"devices": out}

    def retrieve_videosource(self, u, b, ctx):
        return {"devices": {d["id"]: {"videosources": {
            str(v["id"]): {"videosource": v["id"], "name": v["name"], "rotation": v["rotation"]}
            for v in d["videosources"]}} for d in self._selected(u, b)}}

    def get_relations(self, u, b, ctx):
        out = []
        for rel in b.get("devices") or []:
            d = self.s.device(u, rel.get("id"))
            out.append({"id": d["id"], "related_speakers": [{"deviceid": s} for s in d.get("related_speakers", [])]})
        return {"devices": out}

    def viewer_credentials(self, u, b, ctx):
        return {"devices": {d["id"]: dict(d["viewer"]) for d in self._selected(u, b)}}

    def _one(self, u, b):
        d = self.s.device(u, b.get("deviceid"))
        if not d["connected"]:
            raise LegacyError("ERR_DEVICE_NOT_CONNECTED", f"Device {d['id']} is not connected")
        return d

    def _proxy(self, d):
        return f"{self.s.camera.scheme}://{self.s.camera.netloc}/proxy/{d['id']}"

    def ptz_presets(self, u, b, ctx):
        d = self.s.device(u, b.get("deviceid"))
        return {"devices": {d["id"]: {"videosources": {str(v["id"]): {"presets": {
            str(p["id"]): p for p in v.get("presets", [])}} for v in d["videosources"]}}}}

    def ptz_url(self, u, b, ctx):
        d = self._one(u, b)
        ptz = d.get("ptz", {})
        if not (ptz.get("mechanical") or (ptz.get("digital") and d.get("ptz_digital_enabled"))):
            raise LegacyError("ERR_NOT_SUPPORTED", f"Device {d['id']} has no PTZ")
        return {"devices": {d["id"]: {"url": self._proxy(d)}}}

    def audio_transmit_url(self, u, b, ctx):
        d = self._one(u, b)
        if not d.get("audio_out"):
            raise LegacyError("ERR_NOT_SUPPORTED", f"Device {d['id']} has no audio output")
        return {"devices": {d["id"]: {"url": self._proxy(d) + "/axis-cgi/audio/transmit.cgi"}}}

    def set_output_state(self, u, b, ctx):
        d = self._one(u, b)
        port = as_int(b.get("portid"), "portid")
        action = str(b.get("action") or "")
        if port not in [o["id"] for o in d.get("outputs", [])]:
            raise LegacyError("ERR_INVALID_PARAMETER", f"Device {d['id']} has no output {port}")
        if not action or any(c not in "/\\0123456789:" for c in action):
            raise LegacyError("ERR_INVALID_PARAMETER", f"Invalid action: {action!r}")
        self.s.outputs.append({"deviceid": d["id"], "portid": port, "action": action, "time": time.time()})
        log(f"output {port} of {d['id']} set with action {action} by {u['username']}")
        return {}

    def get_snapshot(self, u, b, ctx):
        p = self.s.profile(u, b.get("streamprofileid"))
        d = self.s.devices[p["source"].split(":")[0]]
        if not d["connected"]:
            raise LegacyError("ERR_DEVICE_NOT_CONNECTED", f"Device {d['id']} is not connected")
        c = zlib.crc32(p["source"].encode())
        w, h = resolution(p["resolution"])
        return ("image/png", png(w, h, (64 + (c & 0x7F), 64 + (c >> 8 & 0x7F), 64 + (c >> 16 & 0x7F))))

    def stream_profiles(self, u, b, ctx):
        devs = self.s.user_devices(u)
        want = None if b.get("deviceid") is None else f"{b['deviceid']}:{as_int(b.get('videosource'), 'videosource')}"
        return {"stream_profiles": {str(p["id"]): {
            "id": p["id"], "name": p["name"], "deviceid": p["source"].split(":")[0],
            "videosource": int(p["source"].split(":")[1]), "resolution": p["resolution"],
            "framerate": p["framerate"], "videocodec": p["videocodec"], "audio": p["audio"]}
            for p in self.s.profiles.values()
            if p["source"].split(":")[0] in devs and (want is None or p["source"] == want)}}

    def _stream_url(self, scheme, d, path, query, direct):
        cred = f"{quote(d['viewer']['user'], safe='')}:{quote(d['viewer']['password'], safe='')}@" if direct else ""
        q = "&".join(f"{k}={quote(str(v), safe='')}" for k, v in query.items())
        return f"{scheme}://{cred}{self.s.camera.netloc}{path}?{q}"

    def get_live(self, u, b, ctx):
        p = self.s.profile(u, b.get("streamprofileid"))
        dev_id, vs = p["source"].split(":")
        d = self.s.devices[dev_id]
        if not (d["connected"] and d["enabled"]):
            raise LegacyError("ERR_DEVICE_NOT_CONNECTED", f"Device {dev_id} is not connected")
        if "rtsp" not in (b.get("protocol") or []):
            raise LegacyError("ERR_INVALID_PARAMETER", "Only the rtsp protocol is offered for live video")
        url = self._stream_url("rtsp", d, "/axis-media/media.amp", {
            "deviceid": dev_id, "camera": vs, "videocodec": p["videocodec"], "resolution": p["resolution"],
            "fps": p["framerate"], "audio": int(bool(p["audio"])), "streamprofile": p["id"],
            "timeout": as_int(b.get("timeout", 60), "timeout")}, bool(b.get("direct")))
        return {"media": {str(p["id"]): {"url": url}}}

    def get_playback(self, u, b, ctx):
        e = self.s.events.get(str(b.get("eventid")))
        if e is None or e["device"] not in self.s.user_devices(u):
            raise LegacyError("ERR_INVALID_EVENT", f"Unknown event: {b.get('eventid')}")
        offset = as_int(b.get("offset", 0), "offset")
        start, end = e["starttime"] + offset, self.s.event_end(e)
        if offset < 0 or start > end:
            raise LegacyError("ERR_INVALID_PARAMETER", f"Offset {offset} is outside the recording")
        protocols = b.get("protocol") or ["rtsp"]
        proto = next((p for p in protocols if p in ("rtsp", "http", "https")), None)
        if proto is None:
            raise LegacyError("ERR_INVALID_PARAMETER", f"Unsupported protocol: {protocols}")
        d = self.s.devices[e["device"]]
        query = {"deviceid": d["id"], "camera": e["vs"], "recordingid": e["id"], "starttime": start,
                 "stoptime": end, "videocodec": e["codec"], "resolution": e["resolution"], "fps": e["framerate"],
                 "timeout": as_int(b.get("timeout", 60), "timeout")}
        if proto == "rtsp":
            url = self._stream_url("rtsp", d, "/axis-media/media.amp", query, bool(b.get("direct")))
        else:
            url = self._stream_url(self.s.camera.scheme, d, f"/playback/{e['id']}", query, False)
        return {"media": {e["id"]: {"url": url}}}

    def container_create(self, u, b, ctx):
        cid = secrets.token_hex(8)
        self.s.containers[cid] = {"id": cid, "user": u["username"], "clips": [], "created": time.time()}
        return {"media": {cid: {"id": cid}}}

    def _container(self, u, cid):
        c = self.s.containers.get(str(cid))
        if c is None or c["user"] != u["username"]:
            raise LegacyError("ERR_INVALID_CONTAINER", f"Unknown media container: {cid}")
        return c

    def container_add(self, u, b, ctx):
        c = self._container(u, b.get("containerid"))
        d = self.s.device(u, b.get("deviceid"))
        vs = as_int(b.get("videosource"), "videosource")
        if vs not in [v["id"] for v in d["videosources"]]:
            raise LegacyError("ERR_INVALID_PARAMETER", f"Device {d['id']} has no video source {vs}")
        start, stop = as_int(b.get("starttime"), "starttime"), as_int(b.get("stoptime"), "stoptime")
        if not 0 < stop - start <= MAX_EXPORT_US:
            raise LegacyError("ERR_INVALID_PARAMETER", "stoptime must follow starttime by at most 24 hours")
        clips = []
        for e in sorted(self.s.events.values(), key=lambda e: e["starttime"]):
            if e["device"] == d["id"] and e["vs"] == vs and e["codec"] == "h264":
                a, z = max(start, e["starttime"]), min(stop, self.s.event_end(e))
                if a < z and not any(a < cz and ca < z for ca, cz in ((x["start"], x["stop"]) for x in clips)):
                    clips.append({"device": d, "vs": vs, "start": a, "stop": z, "event": e})
        if not clips:
            raise LegacyError("ERR_NO_RECORDINGS", "No recordings in the requested span")
        c["clips"].extend(clips)
        return {}

    def container_finalize(self, u, b, ctx):
        c = self._container(u, b.get("containerid"))
        if not c["clips"]:
            raise LegacyError("ERR_INVALID_CONTAINER", "The media container is empty")
        buf = io.BytesIO()
        with zipfile.ZipFile(buf, "w", zipfile.ZIP_STORED) as z:
            for i, clip in enumerate(c["clips"], 1):
                e, secs = clip["event"], (clip["stop"] - clip["start"]) / US
                w, h = resolution(e["resolution"])
                stamp = datetime.datetime.fromtimestamp(clip["start"] / US).strftime("%Y%m%d_%H%M%S")
                name = f"{clip['device']['name']}_{clip['vs']}_{stamp}_{i}.mp4".replace(" ", "_")
                z.writestr(name, mp4(max(1, int(secs * 1000)), w, h, e["framerate"],
                                     min(MAX_CLIP_BYTES, int(secs * CLIP_BYTES_PER_SECOND) + 1)))
        return ("application/zip", buf.getvalue())

    def event_retrieve(self, u, b, ctx):
        start, stop = as_int(b.get("starttime"), "starttime"), as_int(b.get("stoptime"), "stoptime")
        limit = as_int(b.get("limit", 1000), "limit")
        devs = self.s.user_devices(u)
        sources = set(b.get("device_videosource") or [])
        hits = sorted((e for e in self.s.events.values()
                       if f"{e['device']}:{e['vs']}" in sources and e["device"] in devs
                       and e["starttime"] <= stop and self.s.event_end(e) >= start),
                      key=lambda e: e["starttime"])[:max(0, limit)]
        return {"events": {"total": len(hits), "items": {e["id"]: {
            "id": e["id"], "starttime": e["starttime"], "endtime": e["endtime"], "ongoing": e["ongoing"],
            "type": e["type"], "resolution": e["resolution"], "codec": {"video": e["codec"]},
            "framerate": e["framerate"], "deviceid": e["device"], "videosource": e["vs"]} for e in hits}}}

    ROUTES = {
        ("site.php", "retrieve"): site_retrieve, ("site.php", "retrieve_alarm_zone"): retrieve_alarm_zone,
        ("site.php", "update_arm_setting"): update_arm_setting, ("user.php", "retrieve"): user_retrieve,
        ("device.php", "retrieve"): device_retrieve, ("device.php", "capabilities"): capabilities,
        ("device.php", "get_ptz_presets"): ptz_presets, ("device.php", "get_ptz_url"): ptz_url,
        ("device.php", "get_audio_transmit_url"): audio_transmit_url, ("device.php", "get_snapshot"): get_snapshot,
        ("device.php", "retrieve_videosource"): retrieve_videosource, ("device.php", "get_relations"): get_relations,
        ("device.php", "get_viewer_credentials"): viewer_credentials,
        ("device.php", "set_output_state"): set_output_state, ("media.php", "get_live"): get_live,
        ("media.php", "get_playback"): get_playback, ("media.php", "container_create"): container_create,
        ("media.php", "container_add_videosource"): container_add,
        ("media.php", "container_finalize"): container_finalize,
        ("stream_profile.php", "retrieve"): stream_profiles, ("event.php", "retrieve"): event_retrieve,
    }
    CONTROLLERS = {c for c, _ in ROUTES} | {"public.php"}


def envelope(data=None, error=None):
    if error is None:
        return dict({"status": True, "feedback": {"error": [{"code": 0, "name": "ERR_NONE"}], "message": []}},
                    **(data or {}))
    code = 401 if error.name == "ERR_NOT_AUTHENTICATED" else 400
    return {"status": False, "feedback": {"error": [{"code": code, "name": error.name}], "message": [error.message]},
            "meta": []}


def log(msg):
    print(f"[portal] {msg}", file=sys.stderr, flush=True)


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    store = legacy = None
    rest_base = "/api/"

    def log_message(self, fmt, *args):
        log(f"{self.address_string()} {fmt % args}")

    def _body(self):
        if self.headers.get("Transfer-Encoding", "").lower() == "chunked":
            data = b""
            while True:
                n = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if n == 0:
                    self.rfile.readline()
                    return data
                data += self.rfile.read(n)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def _send(self, status, ctype=None, payload=b""):
        self.send_response(status)
        if ctype:
            self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        if payload and self.command != "HEAD":
            self.wfile.write(payload)

    @staticmethod
    def _json(status, obj, ctype="application/json; charset=utf-8"):
        return status, ctype, json.dumps(obj).encode()

    def _token_user(self, allow_bearer=False):
        tok = self.headers.get("x-avhs-authentication")
        auth = self.headers.get("Authorization", "")
        if not tok and allow_bearer and auth.lower().startswith("bearer "):
            tok = auth[7:].strip()
        sess = self.store.sessions.get(tok or "")
        return (tok, self.store.users[sess]) if sess else (tok, None)

    def do_GET(self):
        self._dispatch()

    def do_POST(self):
        self._dispatch()

    def do_DELETE(self):
        self._dispatch()

    def _dispatch(self):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        raw = self._body()
        try:
            with self.store.lock:
                if url.path.startswith("/portal/"):
                    answer = self._legacy(url.path[len("/portal/"):], query, raw)
                elif url.path.startswith(self.rest_base):
                    answer = self._rest(url.path[len(self.rest_base):].strip("/"), query, raw)
                elif url.path == "/debug/state":
                    answer = self._json(200, {"outputs": self.store.outputs, "resets": self.store.resets,
                                              "channels": list(self.store.channels.values())})
                else:
                    answer = (404, "text/plain", b"Not found\n")
        except Exception:
            log(traceback.format_exc())
            answer = (500, "text/plain", b"Internal error\n")
        self._send(*answer)

    # ---- legacy
    def _legacy(self, controller, query, raw):
        try:
            if controller not in Legacy.CONTROLLERS:
                raise LegacyError("ERR_INVALID_CONTROLLER", f"Unknown controller: {controller}")
            action = query.get("a", "")
            try:
                body = json.loads(raw) if raw.strip() else {}
            except ValueError:
                raise LegacyError("ERR_INVALID_PARAMETER", "The body is not JSON")
            if not isinstance(body, dict):
                raise LegacyError("ERR_INVALID_PARAMETER", "The body is not a JSON object")
            body.update({k: v for k, v in query.items() if k not in ("a", "v", "short")})
            if controller == "public.php":
                if action != "version":
                    raise LegacyError("ERR_INVALID_ACTION", f"Unknown action: {action}")
                return self._json(200, envelope({"version": self.store.version}))
            fn = Legacy.ROUTES.get((controller, action))
            if fn is None:
                raise LegacyError("ERR_INVALID_ACTION", f"Unknown action: {action}")
            _, user = self._token_user()
            if user is None:
                raise LegacyError("ERR_NOT_AUTHENTICATED", "Missing authentication.")
            result = fn(self.legacy, user, body, {"client_ip": self.client_address[0]})
            if isinstance(result, tuple):
                return (200,) + result
            return self._json(200, envelope(result))
        except LegacyError as e:
            return self._json(401 if e.name == "ERR_NOT_AUTHENTICATED" else 400, envelope(error=e))

    # ---- REST (JSON:API)
    def _rest(self, path, query, raw):
        try:
            doc = json.loads(raw) if raw.strip() else {}
        except ValueError:
            doc = None
        try:
            if doc is None:
                raise RestError(400, "The body is not JSON")
            data = doc.get("data") if isinstance(doc, dict) else None
            attrs = (data or {}).get("attributes") or {} if isinstance(data, dict) else {}
            s = self.store
            if (self.command, path) == ("POST", "login"):
                u = s.users.get(str(attrs.get("username", "")))
                if u is None or u["password"] != attrs.get("password"):
                    log(f"login refused for {attrs.get('username')!r}")
                    raise RestError(401, "Invalid username or password")
                sid = secrets.token_hex(16)
                token = f"{u['id']}.{sid}"
                s.sessions[token] = u["username"]
                log(f"login of {u['username']}")
                return self._json(200, {"data": {"type": "auth", "id": sid, "attributes": {"token": token}}},
                                  "application/vnd.api+json")
            if (self.command, path) == ("POST", "passwordReset"):
                u = s.users.get(str(attrs.get("username", "")))
                if u is None or u["email"].lower() != str(attrs.get("email", "")).strip().lower():
                    raise RestError(400, "Unknown user name or e-mail address")
                s.resets.append({"username": u["username"], "email": u["email"], "time": time.time()})
                log(f"password reset requested for {u['username']} <{u['email']}>")
                return (204,)
            tok, user = self._token_user(allow_bearer=True)
            if user is None:
                raise RestError(401, "Not authenticated")
            if (self.command, path) == ("POST", "logout"):
                del s.sessions[tok]
                return (204,)
            if path == "communicationChannels" and self.command == "POST":
                value = attrs.get("value")
                if not value:
                    raise RestError(400, "value is required")
                ch = next((c for c in s.channels.values() if c["value"] == value), None)
                status = 200 if ch else 201
                if ch is None:
                    cid = secrets.token_hex(6)
                    ch = s.channels[cid] = {"id": cid, "value": value}
                ch.update(user=user["username"], name=attrs.get("name", ""),
                          channelType=attrs.get("channelType", "androidNotificationToken"))
                return self._json(status, {"data": self._channel(ch)}, "application/vnd.api+json")
            if path == "communicationChannels" and self.command == "GET":
                value = query.get("filter[value]")
                return self._json(200, {"data": [self._channel(c) for c in s.channels.values() if c["user"] ==
                                                 user["username"] and (value is None or c["value"] == value)]},
                                  "application/vnd.api+json")
            if path.startswith("communicationChannels/") and self.command == "DELETE":
                ch = s.channels.get(path.split("/", 1)[1])
                if ch is None or ch["user"] != user["username"]:
                    raise RestError(404, "Unknown communication channel")
                del s.channels[ch["id"]]
                return (204,)
            raise RestError(404, f"No route for {self.command} {path}")
        except RestError as e:
            return self._json(e.status, {"errors": [{"status": str(e.status), "title": e.title}]},
                       "application/vnd.api+json")

    @staticmethod
    def _channel(c):
        return {"type": "communicationChannels", "id": c["id"],
                "attributes": {"channelType": c["channelType"], "name": c["name"], "value": c["value"]}}


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        e = sys.exc_info()[1]
        if isinstance(e, (ssl.SSLError, ConnectionError)):
            log(f"{client_address[0]} connection dropped: {e}")
        else:
            super().handle_error(request, client_address)


def ensure_cert(state):
    os.makedirs(state, exist_ok=True)
    cert, key, trust = (os.path.join(state, n) for n in ("cert.pem", "key.pem", "truststore.p12"))
    if not (os.path.exists(cert) and os.path.exists(key)):
        if not shutil.which("openssl"):
            sys.exit("portal: the openssl command is missing (Debian package openssl)")
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", key, "-out", cert,
                        "-days", "825", "-subj", "/CN=localhost",
                        "-addext", "subjectAltName=DNS:localhost,IP:127.0.0.1"],
                       check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
        if os.path.exists(trust):
            os.remove(trust)
    if not os.path.exists(trust) and shutil.which("keytool"):
        subprocess.run(["keytool", "-J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE",
                        "-J-Dkeystore.pkcs12.macAlgorithm=NONE", "-importcert", "-noprompt", "-alias", "avhs-portal-stub", "-file", cert,
                        "-keystore", trust, "-storetype", "PKCS12", "-storepass", "changeit"],
                       check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    if os.path.exists(trust):
        log(f"trust store (password changeit, not needed to read it): -Djavax.net.ssl.trustStore={trust}")
    else:
        log(f"keytool not found; import {cert} into a trust store for the JVM")
    return cert, key


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--port", type=int, default=8443, help="0 picks a free port")
    ap.add_argument("--data", default=os.path.join(HERE, "data.json"))
    ap.add_argument("--state-dir", default=os.path.join(tempfile.gettempdir(), "avhs-portal-stub"))
    ap.add_argument("--camera-url", default="http://127.0.0.1:8081", help="base URL of the camera stand-in")
    ap.add_argument("--rest-base", default="/api/", help="path of the JSON:API REST API")
    a = ap.parse_args()
    cert, key = ensure_cert(a.state_dir)
    Handler.store = Store(a.data, a.camera_url)
    Handler.legacy = Legacy(Handler.store)
    Handler.rest_base = "/" + a.rest_base.strip("/") + "/"
    server = Server(("127.0.0.1", a.port), Handler)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(cert, key)
    server.socket = ctx.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
    print(f"PORTAL_PORT={server.server_address[1]}", flush=True)
    log(f"serving https://localhost:{server.server_address[1]}/portal/ and {Handler.rest_base}; "
        f"users: {', '.join(Handler.store.users)}")
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
