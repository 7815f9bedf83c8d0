#!/usr/bin/env python3
"""Stand-in for the app's servers under dict.example, which can't be had.

One HTTP server on 127.0.0.1 that the app reaches as its proxy (JVM http.proxyHost/https.proxyHost
= 127.0.0.1, http.proxyPort/https.proxyPort = the port), so it takes absolute URIs
("GET http://dict.example/...") as well as plain paths, and CONNECT tunnels for the https links,
which it answers itself over TLS with a self-signed certificate for dict.example. It serves:
  - the remote configuration: /NAME.txt is the file NAME.txt in the folder CONFIG_DIR (environment)
    when it is there, else beside this script (config.txt for config_link, keys.txt and keys2.txt
    for config_link2/3);
  - translation (translate_link, translate_link2, translate_link3, translate_link_paid), each in
    the format that SharedClass.extractTranslatedInformation reads; it cannot translate, so it
    answers with the text that the request carries, marked "(online)";
  - speech (voice_link, voice_link2, voice_link3): the asked text spoken in the asked language by
    espeak-ng, as WAV; as MP3 (encoded by lame) for translate_tts, whose URL the app stores as .mp3;
  - anything else: 404.
Usage: dict_server.py PORT [CERT_DIR]   (PORT 0 picks a free one.) Prints the port on the first
line and, on the second, the JVM trust store (password changeit) holding its certificate, which is
made in CERT_DIR (default: a new temporary folder) with openssl and keytool when missing.
"""
import json
import os
import ssl
import subprocess
import sys
import tempfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
FOLDERS = [d for d in (os.environ.get("CONFIG_DIR"), HERE) if d]


def answer(text):
    return text + " (online)" if text else ""


def speak(text, lang, mp3):
    with tempfile.TemporaryDirectory() as d:
        wav = os.path.join(d, "out.wav")
        for voice in (lang.lower(), lang.lower().split("-")[0]):
            if subprocess.run(["espeak-ng", "-v", voice, "-w", wav], input=text.encode(),
                              stderr=subprocess.DEVNULL).returncode == 0 and os.path.exists(wav):
                break
        else:
            return None
        if mp3:
            subprocess.run(["lame", "--quiet", wav, wav + ".mp3"], check=True)
            wav += ".mp3"
        with open(wav, "rb") as f:
            return f.read()


class Handler(BaseHTTPRequestHandler):
    def do_CONNECT(self):
        self.send_response(200, "Connection established")
        self.end_headers()
        self.connection = TLS.wrap_socket(self.connection, server_side=True)
        self.rfile = self.connection.makefile("rb")
        self.wfile = self.connection.makefile("wb")
        self.close_connection = False

    def do_GET(self):
        url = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        if self.command == "POST":
            body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode()
            q.update({k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()})
        path = url.path
        files = [os.path.join(d, path[1:]) for d in FOLDERS if path.endswith(".txt") and "/" not in path[1:]]
        for name in [f for f in files if os.path.isfile(f)][:1]:
            with open(name, "rb") as f:
                return self.reply(f.read(), "text/plain; charset=utf-8")
        if path == "/translate_a/single":  # translate_link2: nested arrays
            out = [[[answer(q.get("q", "")), q.get("q", ""), None, None, 1]], None, q.get("sl", "")]
        elif path == "/translate/array":  # translate_link: one object per text
            out = [{"TranslatedText": answer(t), "From": q.get("from", "").strip('"')}
                   for t in json.loads(q.get("texts") or "[]")]
        elif path == "/ttranslate":  # translate_link3, POSTed text
            out = {"statusCode": 200, "translationResponse": answer(q.get("text", ""))}
        elif path == "/translator/translate":  # translate_link_paid: an XML string
            text = answer(q.get("text", "")).replace("&", "&amp;")
            return self.reply(("<string>%s</string>" % text).encode(), "application/xml")
        elif path in ("/translate_tts", "/tts/voice", "/tts/speak"):
            text = q.get("q", q.get("src", q.get("text", "")))
            lang = q.get("tl", q.get("hl", q.get("language", "en-US")))
            mp3 = path == "/translate_tts"
            audio = speak(text, lang, mp3)
            if audio is None:
                return self.reply(b"no voice for " + lang.encode(), "text/plain", 404)
            return self.reply(audio, "audio/mpeg" if mp3 else "audio/wav")
        else:
            return self.reply(b"not found", "text/plain", 404)
        self.reply(json.dumps(out, ensure_ascii=False, separators=(",", ":")).encode(), "application/json; charset=utf-8")

    do_POST = do_GET

    def reply(self, data, ctype, code=200):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def tls_context(folder):
    key, cert, store = (os.path.join(folder, n) for n in ("key.pem", "cert.pem", "trust.p12"))
    if not os.path.exists(store):
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "3650",
                        "-keyout", key, "-out", cert, "-subj", "/CN=dict.example",
                        "-addext", "subjectAltName=DNS:dict.example"], check=True, capture_output=True)
        subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "dict.example", "-file", cert,
                        "-keystore", store, "-storetype", "PKCS12", "-storepass", "changeit"],
                       check=True, capture_output=True)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(cert, key)
    return ctx, store


if __name__ == "__main__":
    folder = sys.argv[2] if len(sys.argv) > 2 else tempfile.mkdtemp(prefix="dict_server")
    os.makedirs(folder, exist_ok=True)
    TLS, trust = tls_context(folder)
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print(server.server_address[1], flush=True)
    print(trust, flush=True)
    server.serve_forever()
