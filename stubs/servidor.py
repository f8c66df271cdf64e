# Servidor HTTPS de sustitutos para pruebas de Sonora: un solo proceso en 127.0.0.1:443 que
# atiende por cabecera Host y reemplaza a los servidores externos que usa la app:
#   musica-api.example (backend case.php + /app/codigos), api.lyrics.ovh (letras),
#   es/en.wikipedia.org (resumen de pagina), www.youtube.com (catalogo JSON para el extractor
#   sustituto), medios.catalogo.example (WAV y PNG generados), api.audd.io (reconocimiento).
# Estado real en memoria (y en $SONORA_ESTADO si se da). Solo biblioteca estandar de Python 3.11.
import hashlib, hmac, json, math, os, random, re, secrets, ssl, struct, sys, threading, time, unicodedata, zlib
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, unquote_plus, urlsplit

AQUI = os.path.dirname(os.path.abspath(__file__))
DATOS = json.load(open(os.path.join(AQUI, "datos.json"), encoding="utf-8"))
CANC = DATOS["canciones"]; POR_ID = {c["id"]: c for c in CANC}; ARTS = DATOS["artistas"]; GENS = DATOS["generos"]
YT, MED = "https://www.youtube.com", "https://medios.catalogo.example"
VACIAS = {"de", "del", "la", "las", "el", "los", "lo", "en", "y", "a", "e", "o", "the", "of"}
RUTA_ESTADO = os.environ.get("SONORA_ESTADO")
LOCK = threading.RLock()

def norm(s):
    s = unicodedata.normalize("NFD", s or "")
    s = "".join(ch for ch in s if not unicodedata.combining(ch)).lower()
    return re.sub(r"[^a-z0-9]+", " ", s).strip()

def log(*a):
    print(time.strftime("%H:%M:%S"), *a, flush=True)

# ---------------------------------------------------------------- catalogo
PALABRAS = {c["id"]: set(norm(" ".join([c["titulo"], c["artista"], c["album"], c["genero"]])).split()) for c in CANC}

def buscar(q):
    qs = [w for w in dict.fromkeys(norm(q).split())]
    qs = [w for w in qs if w not in VACIAS] or qs
    res = []
    for i, c in enumerate(CANC):
        n = sum(1 for w in qs if any(p == w or (len(w) >= 4 and p.startswith(w)) for p in PALABRAS[c["id"]]))
        if n: res.append((-n, i, c))
    return [c for _, _, c in sorted(res, key=lambda t: t[:2])]

def item(c):
    return {"name": c["titulo"], "url": f"{YT}/watch?v={c['id']}", "uploaderName": c["artista"], "duration": c["duracion"],
            "streamType": "AUDIO_STREAM", "thumbnails": [{"url": f"{MED}/portada/{c['id']}.png", "width": 96, "height": 96}]}

def pagina(lista, base, n):
    n = max(1, n); trozo = lista[(n - 1) * 10:n * 10]
    return {"items": [item(c) for c in trozo], "nextPage": f"{base}&page={n + 1}" if len(lista) > n * 10 else None}

# ---------------------------------------------------------------- medios: WAV y PNG
TASA, SEG = 8000, 6
_PCM, LOCK_PCM = {}, threading.Lock()
def pcm(cid):
    with LOCK_PCM:
        if cid not in _PCM:
            rnd, muestras = random.Random("sonora/" + cid), []
            escala = [220 * 2 ** (k / 12) for k in (0, 2, 4, 7, 9, 12, 14, 16, 19, 21, 24)]
            while len(muestras) < TASA * SEG:
                f, dur = rnd.choice(escala), rnd.choice((0.25, 0.375, 0.5, 0.75))
                n = int(TASA * dur); fase = rnd.random() * 6.28
                for t in range(n):
                    env = 0.25 + 0.75 * min(1, t / 200) * (1 - t / n)
                    v = math.sin(fase + 2 * math.pi * f * t / TASA) + 0.3 * math.sin(2 * math.pi * 2 * f * t / TASA)
                    muestras.append(int(9000 * env * v))
            _PCM[cid] = struct.pack("<%dh" % (TASA * SEG), *muestras[:TASA * SEG])
        return _PCM[cid]

def wav(datos):
    return b"RIFF" + struct.pack("<I", 36 + len(datos)) + b"WAVEfmt " + struct.pack("<IHHIIHH", 16, 1, 1, TASA, TASA * 2, 2, 16) + b"data" + struct.pack("<I", len(datos)) + datos

def png(color, lado=96):
    rgb = bytes(int(color[i:i + 2], 16) for i in (1, 3, 5))
    trozo = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + trozo(b"IHDR", struct.pack(">IIBBBBB", lado, lado, 8, 2, 0, 0, 0))
            + trozo(b"IDAT", zlib.compress((b"\x00" + rgb * lado) * lado)) + trozo(b"IEND", b""))

def slug(s): return norm(s).replace(" ", "-")

# ---------------------------------------------------------------- reconocimiento
def reconocer(clip):
    if clip[:4] == b"RIFF" and clip[8:12] == b"WAVE":
        i, datos = 12, b""
        while i + 8 <= len(clip):
            tam = struct.unpack("<I", clip[i + 4:i + 8])[0]
            if clip[i:i + 4] == b"data": datos = clip[i + 8:i + 8 + tam]; break
            i += 8 + tam + (tam & 1)
        clip = datos
    clip = clip[:len(clip) & ~1]
    if len(clip) < 400: return None
    sonda = clip[:min(len(clip), 4000)]
    for c in CANC:
        if c.get("sin_audio"): continue
        p, pos = pcm(c["id"]), -1
        while True:
            pos = p.find(sonda, pos + 1)
            if pos < 0: break
            if pos % 2 == 0 and p[pos:pos + len(clip)] == clip[:len(p) - pos]: return c, pos // 2 / TASA
    return None

# ---------------------------------------------------------------- estado del backend
E = {"usuarios": {}, "tokens": {}, "listas": {}, "sig_usuario": 1, "sig_lista": 1, "reproducciones": {}}
if RUTA_ESTADO and os.path.exists(RUTA_ESTADO):
    E.update(json.load(open(RUTA_ESTADO, encoding="utf-8")))

def guardar():
    if RUTA_ESTADO:
        tmp = RUTA_ESTADO + ".tmp"
        with open(tmp, "w", encoding="utf-8") as f: json.dump(E, f, ensure_ascii=False)
        os.replace(tmp, RUTA_ESTADO)

class Fallo(Exception):
    def __init__(self, codigo, mensaje): self.codigo, self.mensaje = codigo, mensaje

def hashear(clave, sal): return hashlib.pbkdf2_hmac("sha256", clave.encode(), bytes.fromhex(sal), 60000).hex()

def publico(u):
    return {"id": u["id"], "correo": u["correo"], "nombre": u["nombre"], "email_verificado": 1 if u["verificado"] else 0,
            "suscripcion_hasta": None, "creado_en": u["creado"]}

def emitir_codigo(u, tipo):
    cod = "%06d" % secrets.randbelow(10 ** 6)
    u["codigos"][tipo] = {"codigo": cod, "usado": False, "t": time.time()}
    log("CODIGO", u["correo"], tipo, cod)

def usar_codigo(u, tipo, cod):
    c = u["codigos"].get(tipo)
    if not c or not hmac.compare_digest(c["codigo"], cod): raise Fallo(400, "Codigo incorrecto")
    if c["usado"]: raise Fallo(400, "Este codigo ya fue usado")
    if time.time() - c["t"] > 1800: raise Fallo(400, "El codigo expiro, pide uno nuevo")
    c["usado"] = True

def sesion_nueva(u):
    tok = secrets.token_hex(24); E["tokens"][tok] = u["correo"]; return tok

def cancion_de(f):
    cid, tit = f.get("cancion_id", "").strip(), f.get("titulo", "").strip()
    if not cid or not tit: raise Fallo(400, "Faltan datos de la cancion")
    try: dur = int(f.get("duracion") or 0)
    except ValueError: dur = 0
    return {"id": cid, "titulo": tit, "artista": f.get("artista", ""), "duracion": dur, "portada": f.get("portada", "")}

def lista_de(u, f):
    l = E["listas"].get(str(f.get("lista_id", "")).strip())
    if not l or l["dueno"] != u["correo"]: raise Fallo(404, "Lista no encontrada")
    return l

def plan(u):
    pa, pg = {}, {}
    for peso, canciones in ((1, u["plays"]), (3, u["megusta"])):
        for s in canciones:
            c = POR_ID.get(s["id"]); art = c["artista"] if c else s.get("artista") or ""
            if art: pa[art] = pa.get(art, 0) + peso
            g = ARTS.get(art, {}).get("genero")
            if g: pg[g] = pg.get(g, 0) + peso
    top_a = sorted(pa, key=lambda a: -pa[a]); top_g = sorted(pg, key=lambda g: -pg[g])[:3]
    sec = lambda t, q, **k: dict({"titulo": t, "consulta": q, "tipo": "buscar", "limite": 15, "excluir_generos": []}, **k)
    s = []
    ga = ARTS.get(top_a[0], {}).get("genero") if top_a else None
    if top_a: s.append(sec("Porque escuchas " + top_a[0], (top_a[0] + " " + GENS.get(ga, "")).strip()))
    for g in [g for g in top_g if g != ga][:2]: s.append(sec("Mas " + g, GENS[g]))
    otros = [g for g in GENS if g not in top_g]
    if top_g: s.append(sec("Descubre algo distinto", " ".join(GENS[g].split()[0] for g in otros), limite=8, excluir_generos=top_g))
    else: s += [sec("Lo nuevo para ti", "2026 nuevo"), sec("Clasicos que no fallan", "clasicos exitos romantica")]
    s.append(sec("Tendencias", "", tipo="tendencias"))
    palabras = {g: [g] + [norm(a) for a, d in ARTS.items() if d["genero"] == g] for g in GENS}
    return {"secciones": s, "generos_excluidos": [], "palabras_genero": palabras}

def accion(caso, f, token):
    U = E["usuarios"]
    if caso == "registrar":
        correo, nombre, clave = f.get("correo", "").strip().lower(), f.get("nombre", "").strip(), f.get("password", "")
        if not re.fullmatch(r"[^@\s]+@[^@\s]+\.[^@\s]+", correo): raise Fallo(400, "Correo invalido")
        if not nombre: raise Fallo(400, "Escribe tu nombre")
        if len(clave) < 6: raise Fallo(400, "La contrasena debe tener al menos 6 caracteres")
        if correo in U: raise Fallo(409, "Ese correo ya esta registrado")
        sal = secrets.token_hex(16)
        u = U[correo] = {"id": E["sig_usuario"], "correo": correo, "nombre": nombre, "sal": sal, "hash": hashear(clave, sal),
                         "verificado": False, "creado": time.strftime("%Y-%m-%d %H:%M:%S"), "codigos": {}, "megusta": [], "plays": []}
        E["sig_usuario"] += 1
        emitir_codigo(u, "verificacion")
        return {"ok": True, "mensaje": "Cuenta creada. Te enviamos un codigo de verificacion.", "token": sesion_nueva(u), "usuario": publico(u)}
    if caso == "login":
        u = U.get(f.get("correo", "").strip().lower())
        if not u or not hmac.compare_digest(u["hash"], hashear(f.get("password", ""), u["sal"])):
            raise Fallo(401, "Correo o contrasena incorrectos")
        return {"ok": True, "token": sesion_nueva(u), "usuario": publico(u)}
    if caso == "password_reset_solicitar":
        u = U.get(f.get("correo", "").strip().lower())
        if not u: raise Fallo(404, "No hay una cuenta con ese correo")
        emitir_codigo(u, "reset")
        return {"ok": True, "mensaje": "Te enviamos un codigo para cambiar la contrasena."}
    if caso == "password_reset_confirmar":
        u = U.get(f.get("correo", "").strip().lower())
        if not u: raise Fallo(404, "No hay una cuenta con ese correo")
        nueva = f.get("nueva", "")
        if len(nueva) < 6: raise Fallo(400, "La contrasena debe tener al menos 6 caracteres")
        usar_codigo(u, "reset", f.get("codigo", "").strip())
        u["sal"] = secrets.token_hex(16); u["hash"] = hashear(nueva, u["sal"])
        for t in [t for t, c in E["tokens"].items() if c == u["correo"]]: del E["tokens"][t]
        return {"ok": True, "mensaje": "Contrasena actualizada. Inicia sesion."}
    u = U.get(E["tokens"].get(token or "", ""))
    if not u: raise Fallo(401, "Sesion invalida o expirada")
    if caso == "me": return {"ok": True, "usuario": publico(u)}
    if caso == "verificar":
        usar_codigo(u, "verificacion", f.get("codigo", "").strip())
        u["verificado"] = True
        return {"ok": True, "mensaje": "Correo verificado", "usuario": publico(u)}
    if caso == "reenviar_verificacion":
        if u["verificado"]: raise Fallo(400, "Tu correo ya esta verificado")
        emitir_codigo(u, "verificacion")
        return {"ok": True, "mensaje": "Te enviamos un nuevo codigo."}
    if caso == "cancion_reproducida":
        cid = f.get("cancion_id", "").strip()
        if not cid: raise Fallo(400, "Falta cancion_id")
        u["plays"] = (u["plays"] + [{"id": cid, "titulo": f.get("titulo", ""), "artista": f.get("artista", ""), "t": int(time.time())}])[-500:]
        E["reproducciones"][cid] = E["reproducciones"].get(cid, 0) + 1
        return {"ok": True, "reproducciones": len(u["plays"])}
    if caso == "reportar_version":
        u["version"], u["build"] = f.get("version", ""), f.get("build", "")
        return {"ok": True}
    if caso == "feed_para_ti": return {"ok": True, "plan": plan(u)}
    if caso == "me_gusta_alternar":
        c = cancion_de(f); u["megusta"] = [s for s in u["megusta"] if s["id"] != c["id"]]
        activo = f.get("activar", "1") == "1"
        if activo: u["megusta"].insert(0, c)
        return {"ok": True, "me_gusta": activo}
    if caso == "me_gusta_listar": return {"ok": True, "canciones": u["megusta"]}
    mias = lambda: [l for l in E["listas"].values() if l["dueno"] == u["correo"]]
    if caso == "listas_listar":
        return {"ok": True, "listas": [{"id": l["id"], "nombre": l["nombre"], "total": len(l["canciones"])} for l in mias()]}
    if caso == "lista_crear":
        nombre = f.get("nombre", "").strip()
        if not nombre: raise Fallo(400, "La lista necesita un nombre")
        l = E["listas"][str(E["sig_lista"])] = {"id": E["sig_lista"], "dueno": u["correo"], "nombre": nombre[:80], "canciones": []}
        E["sig_lista"] += 1
        return {"ok": True, "lista": {"id": l["id"], "nombre": l["nombre"], "total": 0}}
    if caso == "lista_borrar":
        del E["listas"][str(lista_de(u, f)["id"])]; return {"ok": True}
    if caso == "lista_agregar_cancion":
        l, c = lista_de(u, f), cancion_de(f)
        if all(s["id"] != c["id"] for s in l["canciones"]): l["canciones"].append(c)
        return {"ok": True, "total": len(l["canciones"])}
    if caso == "lista_quitar_cancion":
        l, cid = lista_de(u, f), f.get("cancion_id", "").strip()
        antes = len(l["canciones"]); l["canciones"] = [s for s in l["canciones"] if s["id"] != cid]
        if len(l["canciones"]) == antes: raise Fallo(404, "La cancion no esta en la lista")
        return {"ok": True, "total": len(l["canciones"])}
    if caso == "lista_canciones": return {"ok": True, "canciones": lista_de(u, f)["canciones"]}
    raise Fallo(400, "Accion desconocida: " + caso)

# ---------------------------------------------------------------- HTTP
class Manejador(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *a): log(self.headers.get("Host", "-"), fmt % a)

    def enviar(self, codigo, cuerpo, tipo="application/json; charset=utf-8", extra=()):
        if not isinstance(cuerpo, bytes): cuerpo = json.dumps(cuerpo, ensure_ascii=False).encode()
        self.send_response(codigo)
        self.send_header("Content-Type", tipo); self.send_header("Content-Length", str(len(cuerpo)))
        for k, v in extra: self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD": self.wfile.write(cuerpo)

    def do_HEAD(self): self.do_GET()

    def do_GET(self): self.atender(b"")

    def do_POST(self): self.atender(self.rfile.read(int(self.headers.get("Content-Length") or 0)))

    def atender(self, datos):
        host = (self.headers.get("Host") or "").split(":")[0].lower()
        u = urlsplit(self.path); q = {k: v[0] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
        try:
            r = {"musica-api.example": self.api, "api.lyrics.ovh": self.letras, "es.wikipedia.org": self.wiki,
                 "en.wikipedia.org": self.wiki, "www.youtube.com": self.youtube, "medios.catalogo.example": self.medios,
                 "api.audd.io": self.audd}.get(host)
            if not r: return self.enviar(404, {"error": "host desconocido: " + host})
            r(host, u.path, q, datos)
        except Exception as e:
            log("ERROR", repr(e)); self.enviar(500, {"error": "fallo interno"})

    def api(self, host, ruta, q, datos):
        if ruta == "/app/codigos" and self.command in ("GET", "HEAD"):
            with LOCK:
                u = E["usuarios"].get(q.get("correo", "").strip().lower())
                if not u: return self.enviar(404, {"error": "correo desconocido"})
                return self.enviar(200, {t: (u["codigos"].get(t) or {}).get("codigo") for t in ("verificacion", "reset")})
        if ruta != "/app/case.php" or self.command != "POST": return self.enviar(404, {"ok": False, "mensaje": "No encontrado"})
        f = {k: v[0] for k, v in parse_qs(datos.decode("utf-8", "replace"), keep_blank_values=True).items()}
        auth = self.headers.get("Authorization", "")
        token = auth[7:].strip() if auth.lower().startswith("bearer ") else None
        with LOCK:
            try:
                res, cod = accion(f.get("case", ""), f, token), 200
            except Fallo as e:
                res, cod = {"ok": False, "mensaje": e.mensaje}, e.codigo
            guardar()
        self.enviar(cod, res)

    def letras(self, host, ruta, q, datos):
        partes = ruta.split("/")
        if len(partes) == 4 and partes[1] == "v1":
            clave = lambda s: norm(re.sub(r"feat\.?|ft\.?|&|,", " ", re.sub(r"\(.*?\)|\[.*?\]", "", s), flags=re.I))
            a, t = clave(unquote_plus(partes[2])), clave(unquote_plus(partes[3]))
            for c in CANC:
                if clave(c["artista"]) == a and clave(c["titulo"]) == t: return self.enviar(200, {"lyrics": c["letra"]})
        self.enviar(404, {"error": "No lyrics found"})

    def wiki(self, host, ruta, q, datos):
        lang, pre = host[:2], "/api/rest_v1/page/summary/"
        if ruta.startswith(pre):
            pedido = norm(unquote_plus(ruta[len(pre):]).replace("_", " "))
            for nombre, a in ARTS.items():
                texto = a.get("bio_" + lang)
                if norm(nombre) == pedido and texto:
                    titulo = nombre.replace(" ", "_")
                    foto = {"source": f"{MED}/foto/{slug(nombre)}.png?w=320", "width": 96, "height": 96}
                    pag = f"https://{host}/wiki/{quote(titulo)}"
                    return self.enviar(200, {"type": "standard", "title": titulo, "displaytitle": nombre, "lang": lang,
                                             "extract": texto, "thumbnail": foto, "originalimage": foto,
                                             "content_urls": {"desktop": {"page": pag}, "mobile": {"page": pag.replace("://", "://m.", 1)}}})
        self.enviar(404, {"title": "Not found.", "detail": "Page or revision not found."})

    def youtube(self, host, ruta, q, datos):
        try: n = int(q.get("page") or 1)
        except ValueError: n = 1
        if ruta == "/results":
            t = q.get("search_query", "")
            return self.enviar(200, pagina(buscar(t), f"{YT}/results?search_query={quote(t)}", n))
        if ruta == "/feed/trending":
            with LOCK: rep = dict(E["reproducciones"])
            orden = sorted(range(len(CANC)), key=lambda i: (-rep.get(CANC[i]["id"], 0), i))
            return self.enviar(200, pagina([CANC[i] for i in orden], f"{YT}/feed/trending?bp={quote(q.get('bp', 'music'))}", n))
        c = POR_ID.get(q.get("v", ""))
        if ruta == "/watch" and c:
            flujos = [] if c.get("sin_audio") else [{"url": f"{MED}/audio/{c['id']}.wav", "deliveryMethod": "PROGRESSIVE_HTTP",
                                                     "averageBitrate": TASA * 16 // 1000, "format": "WAV", "mimeType": "audio/wav"}]
            return self.enviar(200, {"id": c["id"], "name": c["titulo"], "uploaderName": c["artista"], "duration": c["duracion"],
                                     "thumbnails": item(c)["thumbnails"], "audioStreams": flujos})
        self.enviar(404, {"error": "Video unavailable"})

    def medios(self, host, ruta, q, datos):
        m = re.fullmatch(r"/(audio|portada|foto)/([A-Za-z0-9_-]+)\.(wav|png)", ruta)
        c = POR_ID.get(m.group(2)) if m else None
        if m and m.group(1) == "audio" and c and not c.get("sin_audio"):
            cuerpo = wav(pcm(c["id"])); total = len(cuerpo)
            r = re.fullmatch(r"bytes=(\d*)-(\d*)", self.headers.get("Range", "").strip())
            if not r or r.groups() == ("", ""): return self.enviar(200, cuerpo, "audio/wav", [("Accept-Ranges", "bytes")])
            a, b = r.groups()
            ini, fin = (int(a), min(int(b) if b else total - 1, total - 1)) if a else (max(0, total - int(b)), total - 1)
            if ini >= total or ini > fin: return self.enviar(416, b"", "audio/wav", [("Content-Range", f"bytes */{total}")])
            return self.enviar(206, cuerpo[ini:fin + 1], "audio/wav", [("Accept-Ranges", "bytes"), ("Content-Range", f"bytes {ini}-{fin}/{total}")])
        if m and m.group(1) == "portada" and c and m.group(3) == "png": return self.enviar(200, png(c["color"]), "image/png")
        if m and m.group(1) == "foto" and m.group(3) == "png":
            for nombre, a in ARTS.items():
                if slug(nombre) == m.group(2): return self.enviar(200, png(a["color"]), "image/png")
        self.enviar(404, b"no encontrado", "text/plain")

    def audd(self, host, ruta, q, datos):
        error = lambda cod, msg: self.enviar(200, {"status": "error", "error": {"error_code": cod, "error_message": msg}, "request_params": {}})
        if self.command != "POST": return error(900, "Usa POST multipart con el campo file")
        msg = BytesParser(policy=HTTP).parsebytes(b"Content-Type: " + self.headers.get("Content-Type", "").encode() + b"\r\n\r\n" + datos)
        campos = {p.get_param("name", header="content-disposition"): p.get_payload(decode=True) or b"" for p in (msg.iter_parts() if msg.is_multipart() else [])}
        if "file" not in campos and "audio" not in campos: return error(700, "No se recibio ningun archivo (campo file)")
        clip = campos.get("file", campos.get("audio"))
        if not clip: return error(300, "El archivo de audio esta vacio")
        hallado = reconocer(clip)
        if not hallado: return self.enviar(200, {"status": "success", "result": None})
        c, seg = hallado
        portada = f"{MED}/portada/{c['id']}.png"
        res = {"artist": c["artista"], "title": c["titulo"], "album": c["album"], "release_date": "2026-01-01", "label": "Sonora Stubs",
               "timecode": "%02d:%02d" % divmod(int(seg), 60), "song_link": f"{YT}/watch?v={c['id']}"}
        pide = campos.get("return", b"").decode().split(",")
        if "apple_music" in pide: res["apple_music"] = {"artwork": {"url": portada + "?s={w}x{h}", "width": 96, "height": 96}}
        if "spotify" in pide: res["spotify"] = {"album": {"name": c["album"], "images": [{"url": portada, "width": 96, "height": 96}]}}
        self.enviar(200, {"status": "success", "result": res})


class Servidor(ThreadingHTTPServer):
    daemon_threads, request_queue_size = True, 64
    def finish_request(self, request, addr):  # TLS handshake in the worker thread, not in accept()
        try:
            request.settimeout(30); tls = self.ctx.wrap_socket(request, server_side=True)
        except (ssl.SSLError, OSError): return
        try: super().finish_request(tls, addr)
        finally: tls.close()

def main():
    puerto = int(os.environ.get("SONORA_PUERTO", "443"))
    cert = os.environ.get("SONORA_CERT", os.path.join(AQUI, ".run", "cert.pem"))
    clave = os.environ.get("SONORA_CLAVE", os.path.join(AQUI, ".run", "clave.pem"))
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER); ctx.load_cert_chain(cert, clave)
    srv = Servidor(("127.0.0.1", puerto), Manejador); srv.ctx = ctx
    threading.Thread(target=lambda: [pcm(c["id"]) for c in CANC], daemon=True).start()
    log("escuchando en https://127.0.0.1:%d" % puerto)
    srv.serve_forever()

if __name__ == "__main__":
    main()
