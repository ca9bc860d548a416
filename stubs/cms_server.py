# Stand-in for the news client's content server (consults, local news, specials, news tips, uploads, praise, comment topics, points).
"""Python 3 standard library only. State lives in memory, seeded from cms_seed.json beside this file.

    python3 stubs/cms_server.py [--port 8090]

API requests are form POSTs; answers are {"state": true, "data": ...} or {"state": false, "error": "..."}
(HTTP 400 for a missing or bad field, 403 for a refused member, 404 for an unknown id or path).
Uploaded and seeded files are served back by GET /files/<name>, stored reports by GET /reports/<id>.
"""
import argparse
import base64
import itertools
import json
import mimetypes
import os
import threading
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlparse


class Refused(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status


def need(form, key):
    value = form.get(key, "").strip()
    if not value:
        raise Refused(400, "missing field: " + key)
    return value


def number(form, key, default=None, kind=int):
    value = form.get(key) or default
    if value is None:
        need(form, key)
    try:
        return kind(value)
    except ValueError:
        raise Refused(400, "bad number: " + key)


class Cms:
    def __init__(self, seed, base):
        seed = json.loads(json.dumps(seed).replace("{base}", base))
        self.base = base
        self.lock = threading.Lock()
        self.consults = {c["contentid"]: c for c in seed["consults"]}
        self.follows = {cid: set() for cid in self.consults}
        self.cities = seed["cities"]
        self.specials = {s["contentid"]: s for s in seed["specials"]}
        self.blacklist = set(seed["blacklist"])
        self.point_rules = seed["points"]
        self.points = {}
        self.files = {name: ("image/png", base64.b64decode(data)) for name, data in seed["files"].items()}
        self.uploads = set()
        self.reports = {}
        self.praises = {}
        self.topics = {}
        self.ids = itertools.count(1)

    def consult(self, form):
        c = self.consults.get(need(form, "contentid"))
        if c is None:
            raise Refused(404, "no such consult")
        return c

    def consult_detail(self, form):
        c = self.consult(form)
        c["pv"] += 1
        return dict(c, is_follow=int(form.get("memberid", "") in self.follows[c["contentid"]]))

    def consult_follow(self, form):
        c, member = self.consult(form), need(form, "memberid")
        followers = self.follows[c["contentid"]]
        followers.symmetric_difference_update({member})
        return {"contentid": c["contentid"], "is_follow": int(member in followers)}

    def consult_digg(self, form):
        c = self.consult(form)
        c["digg"] += 1
        return {"contentid": c["contentid"], "digg": c["digg"]}

    def news_local(self, form):
        page, size = number(form, "page", 1), number(form, "pagesize", 20)
        if page < 1 or size < 1:
            raise Refused(400, "bad page")
        name = form.get("cityname", "").strip()
        if name:
            city = next((c for c in self.cities if c["areaname"] == name), None)
            if city is None:
                raise Refused(404, "no such city: " + name)
        else:
            lng, lat = number(form, "longitude", kind=float), number(form, "latitude", kind=float)
            city = min(self.cities, key=lambda c: (c["longitude"] - lng) ** 2 + (c["latitude"] - lat) ** 2)
        news, start = city["news"], (page - 1) * size
        return {"location": {k: city[k] for k in ("areaname", "weather", "degrees", "thumb")},
                "slide": {"lists": city["slides"]} if "slides" in city else None,
                "list": {"nextpage": start + size < len(news), "total": len(news), "lists": news[start:start + size]}}

    def special_list(self, form):
        special = self.specials.get(need(form, "specialid"))
        if special is None:
            raise Refused(404, "no such special")
        return special

    def broke_blacklist(self, form):
        return {"is_in_blacklist": need(form, "memberid") in self.blacklist}

    def broke_publish(self, form):
        member, title, brand = need(form, "memberid"), need(form, "title"), need(form, "brand")
        if member in self.blacklist:
            raise Refused(403, "member is blacklisted")
        try:
            media = json.loads(form.get("data") or "[]")
        except ValueError:
            raise Refused(400, "bad data")
        for item in media:
            ref = item.get("data")
            if str(ref.get("id") if isinstance(ref, dict) else ref) not in self.uploads:
                raise Refused(400, "unknown file in data: %s" % ref)
        report = {k: form.get(k, "") for k in ("content", "address", "longitude", "latitude", "ispublic", "type")}
        report.update(reportid=str(next(self.ids)), memberid=member, title=title, brand=brand, data=media)
        self.reports[report["reportid"]] = report
        return {"publish": json.dumps({"reportid": report["reportid"]})}

    def upload(self, form):
        upload = form.get("file")
        if not isinstance(upload, tuple):
            raise Refused(400, "missing field: file")
        fid = str(next(self.ids))
        name = fid + os.path.splitext(upload[0])[1]
        self.files[name] = (mimetypes.guess_type(name)[0] or "application/octet-stream", upload[1])
        self.uploads.add(fid)
        return {"id": fid, "vid": fid, "url": self.base + "files/" + name}

    def praise(self, form):
        cid = need(form, "contentid")
        self.praises[cid] = self.praises.get(cid, 0) + 1
        return {"contentid": cid, "praise": self.praises[cid]}

    def comment_topic(self, form):
        source = need(form, "topic_source_id")
        topic = self.topics.setdefault(source, 1000 + len(self.topics) + 1)
        return {"topic_id": topic, "topic_source_id": source}

    def points_add(self, form):
        member, action = need(form, "memberid"), need(form, "action")
        if action not in self.point_rules:
            raise Refused(400, "unknown action: " + action)
        self.points[member] = self.points.get(member, 0) + self.point_rules[action]
        return {"memberid": member, "action": action, "points": self.point_rules[action], "total": self.points[member]}


ROUTES = {"/consult/detail": Cms.consult_detail, "/consult/follow": Cms.consult_follow,
          "/consult/digg": Cms.consult_digg, "/news/local": Cms.news_local, "/special/list": Cms.special_list,
          "/broke/blacklist": Cms.broke_blacklist, "/broke/publish": Cms.broke_publish, "/upload": Cms.upload,
          "/praise": Cms.praise, "/comment/topic": Cms.comment_topic, "/points": Cms.points_add}


def read_form(headers, body):
    ctype = headers.get("Content-Type", "")
    if ctype.startswith("multipart/form-data"):
        message = BytesParser(policy=HTTP).parsebytes(b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + body)
        form = {}
        for part in message.iter_parts():
            name, data = part.get_param("name", header="content-disposition"), part.get_payload(decode=True)
            form[name] = (part.get_filename(), data) if part.get_filename() is not None else data.decode()
        return form
    return {k: v[0] for k, v in parse_qs(body.decode(), keep_blank_values=True).items()}


class Handler(BaseHTTPRequestHandler):
    cms = None

    def answer(self, status, payload, ctype="application/json; charset=utf-8"):
        body = payload if isinstance(payload, bytes) else json.dumps(payload, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        path = unquote(urlparse(self.path).path)
        with self.cms.lock:
            stored = self.cms.files.get(path[len("/files/"):]) if path.startswith("/files/") else None
            report = self.cms.reports.get(path[len("/reports/"):]) if path.startswith("/reports/") else None
        if report is not None:
            self.answer(200, {"state": True, "data": report})
        elif stored is None:
            self.answer(404, {"state": False, "error": "not found: " + path})
        else:
            self.answer(200, stored[1], stored[0])

    def do_POST(self):
        route = ROUTES.get(urlparse(self.path).path)
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            if route is None:
                raise Refused(404, "not found: " + self.path)
            form = read_form(self.headers, body)
            with self.cms.lock:
                data = route(self.cms, form)
            self.answer(200, {"state": True, "data": data})
        except Refused as e:
            self.answer(e.status, {"state": False, "error": str(e)})


def main():
    parser = argparse.ArgumentParser(description="Stand-in content server")
    parser.add_argument("--port", type=int, default=8090)
    args = parser.parse_args()
    with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "cms_seed.json"), encoding="utf-8") as f:
        Handler.cms = Cms(json.load(f), "http://127.0.0.1:%d/" % args.port)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("cms stand-in on port %d" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
