#!/usr/bin/env python3
"""Stand-in for the app's two servers, the images server and the recommended server, for runs on
this machine. It listens on 127.0.0.1 (port from the first argument, default any free one, printed
as "port N") and answers from the data folder beside it:
  GET /get?androidPackage=P               P's pictures from pictures.json (previewName, categories, images)
  GET /img/NAME                           a picture file from img/
  GET /recommended/get?appLink=P&lang=L   the apps of recommended.json for L (else English), less P itself
  GET /recommended/img/NAME               a picture file from recommended/img/
Anything else is 404."""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")


def load(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return json.load(f)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        if url.path == "/get":
            self.send_json(load("pictures.json").get(query.get("androidPackage"), []))
        elif url.path == "/recommended/get":
            apps = load("recommended.json")
            listed = apps.get(query.get("lang"), apps["en"])
            self.send_json([a for a in listed if a["appLink"] != query.get("appLink")])
        elif url.path.startswith(("/img/", "/recommended/img/")):
            folder, name = os.path.split(url.path.lstrip("/"))
            path = os.path.join(DATA, folder, os.path.basename(name))
            if os.path.isfile(path):
                with open(path, "rb") as f:
                    self.send(200, "image/png", f.read())
            else:
                self.send(404, "text/plain", b"not found")
        else:
            self.send(404, "text/plain", b"not found")

    def send_json(self, value):
        self.send(200, "application/json; charset=utf-8", json.dumps(value, ensure_ascii=False).encode())

    def send(self, status, content_type, body):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print("port", server.server_address[1], flush=True)
    server.serve_forever()
