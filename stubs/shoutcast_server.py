#!/usr/bin/env python3
"""Stand-in for a SHOUTCAST v1 radio server (the stations the radio screens list), for local runs.

    python3 stubs/shoutcast_server.py --port 8000 --max 100 --bitrate 128 --title "Mivorio Test FM"

Listens on 127.0.0.1 only and serves
  /             the stream, as a SHOUTCAST v1 server sends it: an endless WAV looping an audio file at playing speed;
  /7.html       <html><body>current,status,peak,max,unique,bitrate,songtitle</body></html> from its live state:
                current = open stream connections, peak = most at once, unique = their distinct client addresses;
                max, bitrate and the song title come from the arguments, status is 1;
  /station.pls  a playlist pointing at the stream.
"""
import argparse
import os
import struct
import threading
import time
import wave
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
lock = threading.Lock()
listeners = []  # client address of each open stream connection
peak = 0


class Handler(BaseHTTPRequestHandler):
    def send(self, status, content_type, body):
        data = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        args = self.server.args
        if self.path == "/7.html":
            with lock:
                figures = [len(listeners), 1, peak, args.max, len(set(listeners)), args.bitrate]
            self.send(200, "text/html", "<html><body>%s,%s</body></html>" % (",".join(map(str, figures)), args.title))
        elif self.path == "/station.pls":
            url = "http://%s/" % self.headers.get("Host", "127.0.0.1:%d" % args.port)
            self.send(200, "audio/x-scpls", "[playlist]\nNumberOfEntries=1\nFile1=%s\nTitle1=%s\nLength1=-1\nVersion=2\n"
                      % (url, args.title))
        elif self.path == "/":
            self.stream()
        else:
            self.send(404, "text/plain", "not found\n")

    def stream(self):
        global peak
        params, frames = self.server.audio
        self.send_response(200)
        self.send_header("Content-Type", "audio/wav")
        self.send_header("icy-name", self.server.args.title)
        self.send_header("icy-br", str(self.server.args.bitrate))
        self.end_headers()
        with lock:
            listeners.append(self.client_address[0])
            peak = max(peak, len(listeners))
        try:
            # A WAV header of the longest length, then the file's samples over and over
            block = params.nchannels * params.sampwidth
            self.wfile.write(struct.pack("<4sI4s4sIHHIIHH4sI", b"RIFF", 0xFFFFFFFF, b"WAVE", b"fmt ", 16, 1, params.nchannels,
                                         params.framerate, params.framerate * block, block, params.sampwidth * 8, b"data",
                                         0xFFFFFFFF - 36))
            quarter = params.framerate * block // 4
            while True:
                for i in range(0, len(frames), quarter):
                    self.wfile.write(frames[i:i + quarter])
                    time.sleep(0.25)
        except (BrokenPipeError, ConnectionResetError):
            pass
        finally:
            with lock:
                listeners.remove(self.client_address[0])


def main():
    parser = argparse.ArgumentParser(description="Stand-in SHOUTCAST v1 server on 127.0.0.1")
    parser.add_argument("--port", type=int, default=8000)
    parser.add_argument("--max", type=int, default=100, help="most listeners allowed")
    parser.add_argument("--bitrate", type=int, default=128, help="kbps reported in /7.html")
    parser.add_argument("--title", default="Mivorio Test FM - Tones", help="current song title")
    parser.add_argument("--file", default=os.path.join(HERE, "..", "src", "main", "assets", "tone_1.wav"),
                        help="WAV file to loop")
    args = parser.parse_args()
    with wave.open(args.file, "rb") as w:
        audio = (w.getparams(), w.readframes(w.getnframes()))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    server.args, server.audio = args, audio
    print("SHOUTCAST stand-in on http://127.0.0.1:%d/ (/ the stream, /7.html, /station.pls)" % args.port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
