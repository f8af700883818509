#!/usr/bin/env python3
"""Stand-in for the user's push server, so that XPush can be tried on this machine. It serves only
GET /api/user/info, which the dashboard calls: it looks the Bearer token up in users.json beside this
file (read on every request) and counts that user's forwarded messages, today's (local date) and in
all. An unknown token gets 401 with a message.
Usage: python3 stubs/push_server.py [PORT]   (listens on 127.0.0.1, port 8080 by default)"""
import datetime
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "users.json")


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        if self.path.split("?")[0] != "/api/user/info":
            return self.answer(404, {"message": "Not found"})
        auth = self.headers.get("Authorization", "")
        token = auth[len("Bearer "):] if auth.startswith("Bearer ") else ""
        with open(DATA, encoding="utf-8") as f:
            users = json.load(f)["users"]
        user = next((u for u in users if token and u["token"] == token), None)
        if user is None:
            return self.answer(401, {"message": "Token 无效或已过期"})
        today = datetime.date.today().isoformat()
        times = user["messages"]
        self.answer(200, {
            "uid": user["uid"],
            "vipExpireTime": user["vipExpireTime"],
            "todayMessages": sum(t.startswith(today) for t in times),
            "totalMessages": len(times),
        })

    def answer(self, code, body):
        data = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print(f"push server stand-in on http://127.0.0.1:{port}", flush=True)
    HTTPServer(("127.0.0.1", port), Handler).serve_forever()
