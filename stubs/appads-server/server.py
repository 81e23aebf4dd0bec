#!/usr/bin/env python3
"""Stand-in for the app-ads data server (http://apps-data.example/data/, the app maker's server; not
served here). AppAds posts to /data/<package>.php?mode=version and ?mode=list; this answers both from
a data file (default: apps.json next to this file): mode=version gets its "version" object (the list
version, optional "live_controller" and "rmt_cnfgs"), mode=list its "list" object (the "apps" array
in the columns of R.string.appads_column_*). Anything else gets 404.

AppAds' URLs stay as they are: the app or test reaches this server as its HTTP proxy, e.g. the JVM
properties -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.

    python3 stubs/appads-server/server.py [port [data-file]]

Port 0 (or none) takes a free port. The first line printed is "port <n>".
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "apps.json")


class Handler(BaseHTTPRequestHandler):
    def answer(self):
        # through a proxy the request line holds the whole URL; directly only the path
        mode = parse_qs(urlsplit(self.path).query).get("mode", [""])[0]
        with open(DATA, encoding="utf-8") as f:
            data = json.load(f)
        if mode not in ("version", "list"):
            self.send_error(404)
            return
        body = json.dumps(data[mode]).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    do_GET = answer
    do_POST = answer


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 0
    if len(sys.argv) > 2:
        DATA = sys.argv[2]
    server = HTTPServer(("127.0.0.1", port), Handler)
    print("port %d" % server.server_address[1], flush=True)
    server.serve_forever()
