#!/usr/bin/env python3
"""Stand-in for the transit API and for the bus app's backend (Python standard library only).

Usage: python3 stubs/server.py [PORT]   (8000 when not given)

/Rail/Metro/<Dataset>/<Operator> serves data/Rail/Metro/<Dataset>/<Operator>.json,
keeping only the rows of the line that $filter=LineID eq 'X' names.
Every other path is the app's backend: data/<last word of the path>.json is an object keyed
by request parameter values; the first parameter value of the request found in it picks the answer.
"""
import json
import os
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        params = parse_qsl(url.query, keep_blank_values=True)
        parts = url.path.strip("/").split("/")
        try:
            if parts[:2] == ["Rail", "Metro"] and len(parts) == 4:
                answer = load(os.path.join(*parts))
                line = re.search(r"LineID eq '(\w+)'", dict(params).get("$filter", ""))
                if line:
                    answer = [row for row in answer if row.get("LineID") == line.group(1)]
            else:
                table = load(re.split(r"\W", url.path)[-1])
                answer = next(table[value] for _, value in params if value in table)
        except (OSError, StopIteration):
            self.send_error(404)
            return
        body = (answer if isinstance(answer, str) else json.dumps(answer, ensure_ascii=False)).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


def load(name):
    with open(os.path.join(DATA, name + ".json"), encoding="utf-8") as f:
        return json.load(f)


ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8000), Handler).serve_forever()
