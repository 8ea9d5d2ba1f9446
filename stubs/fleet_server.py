#!/usr/bin/env python3
"""Stand-in for the association's server (https://<code>.fleethost.example) and the old tracker
backend (https://tracker-backend.example), which can't be had here.

It listens on 127.0.0.1 only and answers HTTP CONNECT like a proxy, then serves TLS inside the
tunnel with a certificate for *.fleethost.example and tracker-backend.example that it makes at
start (openssl), with a PKCS12 trust store beside it (keytool) for the JVM's javax.net.ssl.trustStore.
Its data is fleet_data.json beside it; tokens and ride requests live in memory.

Usage: fleet_server.py [--port N] [--dir DIR] [--answer-seconds S] [--until-stdin-closes]
Prints "READY port=<port> truststore=<path>" when it serves; runs until stopped (Ctrl-C), or with
--until-stdin-closes until its standard input closes (as the tests start it).
"""
import argparse
import json
import math
import os
import secrets
import ssl
import subprocess
import sys
import threading
import time
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
TRUSTSTORE_PASSWORD = "changeit"


class Fleet:
    def __init__(self, data, answer_seconds):
        self.data = data
        self.answer_seconds = answer_seconds
        self.tokens = {}
        self.lock = threading.Lock()
        self.requests = {}
        for code, association in data["associations"].items():
            self.requests[code] = [dict(r, created=0.0) for r in association.get("requests", [])]
        self.next_id = 1 + max((r["id"] for rs in self.requests.values() for r in rs), default=0)

    def register(self, code, form):
        association = self.data["associations"].get(code)
        if association is None or form.get("tenantCode") != code:
            return 404, {"ok": False, "error": "Nepoznata šifra udruženja."}
        if not form.get("installationId"):
            return 400, {"ok": False, "error": "Nedostaje oznaka instalacije."}
        user = next((u for u in association["users"] if u["username"] == form.get("username")), None)
        if user is None or user["password"] != form.get("password"):
            return 401, {"ok": False, "error": "Pogrešno korisničko ime ili lozinka."}
        token = secrets.token_hex(24)
        with self.lock:
            self.tokens[token] = code
        return 200, {"ok": True, "token": token, "user": {"username": user["username"]}}

    def vehicle_json(self, vehicle):
        position = vehicle.get("position") or {}
        fields = {k: v for k, v in vehicle.items() if k != "position"}
        for key in ("latitude", "longitude", "speed", "date", "time"):
            fields[key] = position.get(key)
        return fields

    def vehicles(self, code):
        return 200, {"ok": True, "vehicles": [self.vehicle_json(v) for v in self.data["associations"][code]["vehicles"]]}

    def find_vehicle(self, code, device_id):
        return next((v for v in self.data["associations"][code]["vehicles"] if v["deviceId"] == device_id), None)

    def history(self, code, query):
        device_id, day = query.get("deviceId", ""), query.get("date", "")
        if self.find_vehicle(code, device_id) is None:
            return 404, {"ok": False, "error": "Nepoznat uređaj."}
        points = [p for p in self.data["associations"][code].get("history", {}).get(device_id, []) if p["date"] == day]
        return 200, {"ok": True, "points": sorted(points, key=lambda p: p["time"])}

    def request_json(self, code, request):
        vehicle = self.find_vehicle(code, request["deviceId"]) or {}
        fields = {k: v for k, v in request.items() if k != "created"}
        fields["vehicle"] = {k: vehicle.get(k) for k in ("vehicleNumber", "registration", "fullName")}
        return fields

    def list_requests(self, code):
        now = time.time()
        with self.lock:
            for request in self.requests[code]:
                if request["status"] == "pending" and now - request["created"] >= self.answer_seconds:
                    request["status"], request["responseReason"] = "rejected", "timeout"
            items = sorted(self.requests[code], key=lambda r: r["id"], reverse=True)
            return 200, {"ok": True, "requests": [self.request_json(code, r) for r in items]}

    def create_request(self, code, form):
        vehicle = self.find_vehicle(code, form.get("deviceId", ""))
        if vehicle is None:
            return 404, {"ok": False, "error": "Nepoznato vozilo."}
        if not (vehicle["active"] and vehicle["online"]):
            return 409, {"ok": False, "error": "Vozilo trenutno nije dostupno."}
        if not form.get("body", "").strip():
            return 400, {"ok": False, "error": "Opis zahteva je obavezan."}
        with self.lock:
            request = {"id": self.next_id, "deviceId": vehicle["deviceId"], "title": form.get("title", ""),
                       "body": form["body"].strip(), "status": "pending",
                       "createdAt": datetime.now().strftime("%Y-%m-%d %H:%M:%S"), "responseReason": "",
                       "reassignedFrom": int(form["reassignedFrom"]) if form.get("reassignedFrom") else None,
                       "created": time.time()}
            self.next_id += 1
            self.requests[code].append(request)
        return 200, {"ok": True, "request": self.request_json(code, request)}

    def address(self, query):
        try:
            lat, lon = float(query["lat"]), float(query["lon"])
        except (KeyError, ValueError):
            return 400, {"ok": False, "error": "Neispravne koordinate."}
        def meters(place):
            dlat = math.radians(place["latitude"] - lat)
            dlon = math.radians(place["longitude"] - lon) * math.cos(math.radians(lat))
            return 6371000 * math.hypot(dlat, dlon)
        near = [p for p in self.data["places"] if meters(p) <= 500]
        best = min(near, key=meters) if near else {"street": "", "place": ""}
        return 200, {"ok": True, "street": best["street"], "place": best["place"]}

    def gpsdata(self):
        result = []
        for association in self.data["associations"].values():
            for v in association["vehicles"]:
                p = v.get("position")
                if p:
                    result.append({"id": v["vehicleNumber"], "latitude": p["latitude"], "longitude": p["longitude"],
                                   "speed": p["speed"], "date": p["date"], "time": p["time"], "name": v["fullName"],
                                   "brand": v["brand"], "registration": v["registration"], "deviceId": v["deviceId"],
                                   "telefon": v["phone"], "boja": v["vehicleColor"]})
        return 200, result


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    fleet = None
    tls = None
    tunnel_host = None

    def log_message(self, *args):
        pass

    def do_CONNECT(self):
        self.send_response(200, "Connection Established")
        self.end_headers()
        self.wfile.flush()
        self.tunnel_host = self.path.rsplit(":", 1)[0].lower()
        self.connection = self.tls.wrap_socket(self.connection, server_side=True)
        self.rfile = self.connection.makefile("rb")
        self.wfile = self.connection.makefile("wb")
        self.close_connection = False

    def do_GET(self):
        self.route("GET", {})

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8"), keep_blank_values=True).items()}
        self.route("POST", form)

    def route(self, method, form):
        host = (self.tunnel_host or self.headers.get("Host", "").split(":")[0]).lower()
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        fleet = self.fleet
        if host == "tracker-backend.example" and url.path == "/gpsdata.php":
            return self.answer(*fleet.gpsdata())
        code = host[: -len(".fleethost.example")] if host.endswith(".fleethost.example") else None
        if code not in fleet.data["associations"]:
            return self.answer(404, {"ok": False, "error": "Nepoznat server."})
        if url.path == "/version.json":
            return self.answer(200, fleet.data["version"])
        name = url.path[len("/api/v1/center/"):] if url.path.startswith("/api/v1/center/") else None
        if (method, name) == ("POST", "register.php"):
            return self.answer(*fleet.register(code, form))
        auth = self.headers.get("Authorization", "")
        token = auth[len("Bearer "):] if auth.startswith("Bearer ") else ""
        if name is None or fleet.tokens.get(token) != code:
            return self.answer(401 if name else 404, {"ok": False, "error": "Prijava centra nije važeća." if name else "Nepoznata adresa."})
        routes = {("GET", "vehicles.php"): lambda: fleet.vehicles(code),
                  ("GET", "history.php"): lambda: fleet.history(code, query),
                  ("GET", "requests.php"): lambda: fleet.list_requests(code),
                  ("POST", "requests.php"): lambda: fleet.create_request(code, form),
                  ("GET", "address.php"): lambda: fleet.address(query)}
        route = routes.get((method, name))
        self.answer(*(route() if route else (404, {"ok": False, "error": "Nepoznata adresa."})))

    def answer(self, status, payload):
        body = json.dumps(payload, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)
        self.wfile.flush()


def make_certificate(folder):
    key, cert = os.path.join(folder, "stub-key.pem"), os.path.join(folder, "stub-cert.pem")
    store = os.path.join(folder, "stub-truststore.p12")
    subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "2", "-keyout", key,
                    "-out", cert, "-subj", "/CN=fleethost.example",
                    "-addext", "subjectAltName=DNS:*.fleethost.example,DNS:tracker-backend.example"],
                   check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    if os.path.exists(store):
        os.remove(store)
    subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "fleet-stub", "-file", cert, "-keystore", store,
                    "-storetype", "PKCS12", "-storepass", TRUSTSTORE_PASSWORD],
                   check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    return context, store


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=int(os.environ.get("FLEET_STUB_PORT", "0")))
    parser.add_argument("--dir", default=os.path.join(HERE, "..", "target", "stub"))
    parser.add_argument("--answer-seconds", type=float, default=30.0)
    parser.add_argument("--until-stdin-closes", action="store_true")
    args = parser.parse_args()
    os.makedirs(args.dir, exist_ok=True)
    with open(os.path.join(HERE, "fleet_data.json"), encoding="utf-8") as f:
        Handler.fleet = Fleet(json.load(f), args.answer_seconds)
    Handler.tls, store = make_certificate(args.dir)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    print(f"READY port={server.server_address[1]} truststore={os.path.abspath(store)}", flush=True)
    if not args.until_stdin_closes:
        return server.serve_forever()
    threading.Thread(target=server.serve_forever, daemon=True).start()
    sys.stdin.read()


if __name__ == "__main__":
    main()
