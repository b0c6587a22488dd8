"""Stand-in for the company's measuring server, for runs and tests on 127.0.0.1.

Serves the mobile API that ru.ixteno.measurer.network.MobileApiClient calls, from the users,
catalogs and orders in data.json (python3 stubs/server.py --port 8010 [--data FILE]). Orders are
kept in memory; the total of an order is its ceiling area in m2 (from its points, or else from
its bform's sides and diagonals) times the faktura's price, plus its custom items. It holds no licence: license_active is always false.
"""
import argparse
import json
import math
import os
import re
import secrets
import threading
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

API = "/api/mobile/v1/"


def now():
    return datetime.now(timezone.utc).strftime("%Y-%m-%d %H:%M:%S")


def area_m2(points):
    s = 0.0
    for i, a in enumerate(points):
        b = points[(i + 1) % len(points)]
        s += a.get("x", 0) * b.get("y", 0) - b.get("x", 0) * a.get("y", 0)
    return abs(s) / 2 / 10000


def bform_points(bform):
    """Places the vertices of Last=N from the form's i_j= sides and diagonals: 0 at the origin, 1
    on the x axis, then each vertex from two placed ones, on the side its index order gives."""
    n, side = 0, {}
    for part in bform.split(";"):
        if part.startswith("Last="):
            n = int(part[5:])
        m = re.fullmatch(r"(\d+)_(\d+)=([\d.]+)", part)
        if m:
            side[int(m[1]), int(m[2])] = side[int(m[2]), int(m[1])] = float(m[3])
    v = {0: (0.0, 0.0), 1: (side.get((0, 1), 0.0), 0.0)}
    grown = True
    while grown and len(v) < n:
        grown = False
        for k in range(n):
            pair = next(((a, b) for a in sorted(v) for b in sorted(v) if a < b and (a, k) in side
                         and (b, k) in side and v[a] != v[b]), None)
            if k in v or pair is None:
                continue
            a, b = pair
            (ax, ay), (bx, by) = v[a], v[b]
            d = math.hypot(bx - ax, by - ay)
            x = (side[a, k] ** 2 - side[b, k] ** 2 + d * d) / (2 * d)
            h = math.sqrt(max(side[a, k] ** 2 - x * x, 0)) * (1 if a < b < k or b < k < a or k < a < b else -1)
            v[k] = (ax + (bx - ax) / d * x - (by - ay) / d * h, ay + (by - ay) / d * x + (bx - ax) / d * h)
            grown = True
    return [{"x": v[k][0], "y": v[k][1]} for k in range(n)] if len(v) == n else []


class Store:
    def __init__(self, data):
        self.data = data
        self.tokens = {}
        self.lock = threading.Lock()
        self.next_numzak = max([o["numzak"] for o in data["orders"]], default=0) + 1
        self.next_id = max([o["order_id"] for o in data["orders"]], default=0) + 1

    def price(self, order):
        fakt = next((f for f in self.data["catalogs"]["fakturas"] if f["id_faktura"] == order.get("id_faktura")), None)
        points = order.get("points") or bform_points(order.get("bform", ""))
        total = area_m2(points) * (fakt["price"] if fakt else 0)
        total += sum(i.get("qty", 0) * i.get("price", 0) for i in order.get("custom_items", []))
        return round(total, 2)

    def sync(self, body):
        with self.lock:
            orders = self.data["orders"]
            found = next((o for o in orders if body.get("order_id") and o["order_id"] == body["order_id"]), None)
            found = found or next((o for o in orders if body.get("client_uuid") and o.get("client_uuid") == body["client_uuid"]), None)
            if found is None:
                found = {"order_id": self.next_id, "numzak": self.next_numzak, "public_token": secrets.token_hex(8)}
                self.next_id += 1
                self.next_numzak += 1
                orders.append(found)
                action = "created"
            else:
                action = "updated"
            keep = {k: found[k] for k in ("order_id", "numzak", "public_token")}
            found.clear()
            found.update(body)
            found.update(keep)
            found["total_price"] = self.price(found)
            found["zakdate"] = now()
            return {"action": action, "order_id": found["order_id"], "numzak": found["numzak"],
                    "public_token": found["public_token"], "total_price": found["total_price"],
                    "synced_at": found["zakdate"]}


class Handler(BaseHTTPRequestHandler):
    store = None
    photo_dir = None

    def reply(self, code, raw, content_type):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def send(self, code, obj):
        self.reply(code, json.dumps(obj, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")

    def body(self):
        return self.rfile.read(int(self.headers.get("Content-Length", 0)))

    def user(self):
        auth = self.headers.get("Authorization", "")
        return self.store.tokens.get(auth[7:]) if auth.startswith("Bearer ") else None

    def do_GET(self):
        path = self.path.split("?")[0]
        data = self.store.data
        if path == API + "server_info":
            return self.send(200, {"app": "NormeVio Pro server stand-in", "server_version": "1.0",
                                   "company_name": data["company_name"], "license_active": False,
                                   "license_tier": ""})
        if path.startswith("/photos/"):
            name = os.path.basename(path)
            file = os.path.join(self.photo_dir, name)
            if os.path.isfile(file):
                with open(file, "rb") as f:
                    return self.reply(200, f.read(), "image/jpeg")
            return self.send(404, {"detail": "Фото не найдено"})
        if self.user() is None:
            return self.send(401, {"detail": "Требуется вход"})
        if path == API + "catalogs":
            return self.send(200, dict(data["catalogs"], synced_at=now()))
        if path == API + "orders":
            return self.send(200, {"orders": data["orders"]})
        self.send(404, {"detail": "Не найдено"})

    def do_POST(self):
        path = self.path.split("?")[0]
        raw = self.body()
        if path == API + "login":
            req = json.loads(raw or b"{}")
            user = next((u for u in self.store.data["users"]
                         if u["username"] == req.get("username") and u["password"] == req.get("password")), None)
            if user is None:
                return self.send(401, {"detail": "Неверный логин или пароль"})
            token = secrets.token_hex(16)
            self.store.tokens[token] = user
            return self.send(200, {"token": token, "user": {"full_name": user["full_name"], "role": user["role"]}})
        if self.user() is None:
            return self.send(401, {"detail": "Требуется вход"})
        if path == API + "orders/sync":
            return self.send(200, self.store.sync(json.loads(raw)))
        if path == API + "photos":
            boundary = re.search(r"boundary=(\S+)", self.headers.get("Content-Type", ""))
            if not boundary:
                return self.send(400, {"detail": "Ожидается multipart/form-data"})
            for part in raw.split(b"--" + boundary.group(1).encode()):
                head, sep, content = part.partition(b"\r\n\r\n")
                if sep and b'name="file"' in head:
                    name = secrets.token_hex(8) + ".jpg"
                    with open(os.path.join(self.photo_dir, name), "wb") as f:
                        f.write(content[:-2] if content.endswith(b"\r\n") else content)
                    host = self.headers.get("Host", "127.0.0.1")
                    return self.send(200, {"url": "http://%s/photos/%s" % (host, name)})
            return self.send(400, {"detail": "Нет файла"})
        self.send(404, {"detail": "Не найдено"})


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8010)
    parser.add_argument("--data", default=os.path.join(here, "data.json"))
    parser.add_argument("--photos", default=os.path.join(here, "photos"))
    args = parser.parse_args()
    with open(args.data, encoding="utf-8") as f:
        Handler.store = Store(json.load(f))
    os.makedirs(args.photos, exist_ok=True)
    Handler.photo_dir = args.photos
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("listening on http://127.0.0.1:%d" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
