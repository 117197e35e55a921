#!/usr/bin/env python3
"""Stand-in for the app's HTTP server (stubs/backend): a small working replacement of every
endpoint that api.ApiService names, on in-memory data that it is started with (seed.json) or that
users create. Start: python3 stubs/backend/server.py [--port 8080] [--seed FILE]"""
import argparse, base64, datetime, json, math, os, re, secrets, struct, sys, threading, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

PAGE = 10
LIST_KINDS = ("planner", "vision-board", "motivational", "challenge", "meditation")


def to_jalali(gy, gm, gd):
    """Gregorian to Persian (Jalali) date."""
    days_before = [0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334]
    gy2 = gy + 1 if gm > 2 else gy
    days = (355666 + 365 * gy + (gy2 + 3) // 4 - (gy2 + 99) // 100 + (gy2 + 399) // 400
            + gd + days_before[gm - 1])
    jy = -1595 + 33 * (days // 12053)
    days %= 12053
    jy += 4 * (days // 1461)
    days %= 1461
    if days > 365:
        jy += (days - 1) // 365
        days = (days - 1) % 365
    jm = 1 + days // 31 if days < 186 else 7 + (days - 186) // 30
    jd = 1 + (days % 31 if days < 186 else (days - 186) % 30)
    return jy, jm, jd


def tone(path, seconds=30, rate=8000):
    """A quiet sine WAV whose pitch depends on the audio's path, standing for its recording."""
    frequency = 200 + sum(map(ord, path)) % 400
    frames = b"".join(struct.pack("<h", int(3000 * math.sin(2 * math.pi * frequency * i / rate)))
                      for i in range(seconds * rate))
    header = struct.pack("<4sI4s4sIHHIIHH4sI", b"RIFF", 36 + len(frames), b"WAVE", b"fmt ", 16, 1, 1,
                         rate, rate * 2, 2, 16, b"data", len(frames))
    return header + frames


def picture(name, size=48):
    """A plain PNG of one colour, picked from name, standing for a seeded item's picture."""
    c = zlib.crc32(name.encode())
    pixel = bytes((60 + c % 160, 60 + c // 256 % 160, 60 + c // 65536 % 160))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress((b"\0" + pixel * size) * size)) + chunk(b"IEND", b""))


class Store:
    def __init__(self, seed):
        self.lock = threading.Lock()
        self.users = {u["mobile"]: dict(u) for u in seed.get("users", [])}
        self.tokens = {u["api_key"]: u["mobile"] for u in self.users.values() if u.get("api_key")}
        self.codes, self.feedback, self.orders, self.images = {}, [], [], {}
        self.articles = []
        for kind in ("motivational", "challenge", "meditation"):
            for a in seed.get(kind, []):
                self.articles.append(dict(a, kind=kind))
        for a in seed.get("planner", []) + seed.get("vision-board", []):
            self.articles.append(dict(a))
        self.messages = list(seed.get("messages", []))
        self.help = list(seed.get("help", []))
        self.products = list(seed.get("products", []))
        self.serial = len(self.articles)

    def paint(self, host):
        """Gives each seeded item and audio without a picture one that this server makes and serves."""
        audios = [audio for article in self.articles for audio in article.get("audios", [])]
        for n, item in enumerate(self.articles + self.messages + audios):
            if item.get("imageUrl") is None:
                name = "seed%d" % n
                self.images[name], path = picture(name), "/storage/%s.png" % name
                item["imageUrl"] = host + path
                if "image" in item:
                    item["image"] = {"path": path, "url": path}

    def user(self, token):
        mobile = self.tokens.get(token or "")
        return self.users.get(mobile) if mobile else None


def access(user, today=None):
    """-1 expired, 0 never subscribed, 1 subscribed until user['access_until']."""
    until = user.get("access_until") if user else None
    if not until:
        return 0, None
    today = today or datetime.date.today()
    return (1 if datetime.date.fromisoformat(until) >= today else -1), until


def public(article, user):
    out = {k: v for k, v in article.items() if k not in ("owner", "premium", "audios", "kind", "code")}
    locked = article.get("premium") and access(user)[0] != 1
    if article.get("kind") == "challenge" and locked:
        out["url"] = None
    return out


class Handler(BaseHTTPRequestHandler):
    store = None

    def log_message(self, fmt, *args):
        sys.stderr.write("backend: " + fmt % args + "\n")

    def send(self, status, body, kind="image/jpeg"):
        if isinstance(body, bytes):
            data = body
        else:
            data, kind = json.dumps(body, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8"
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def refuse(self, message, status=403):
        self.send(status, {"data": {"message": message}})

    def do_GET(self):
        url = urlparse(self.path)
        self.route("GET", url.path, {k: v[-1] for k, v in parse_qs(url.query).items()})

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        form = {k: v[-1] for k, v in parse_qs(self.rfile.read(length).decode("utf-8"),
                                               keep_blank_values=True).items()}
        url = urlparse(self.path)
        form.update({k: v[-1] for k, v in parse_qs(url.query).items() if k not in form})
        self.route("POST", url.path, form)

    def route(self, method, path, p):
        s = self.store
        with s.lock:
            m = re.fullmatch(r"/storage/(\w+)\.(jpg|png)", path)
            if m and m.group(1) in s.images:
                return self.send(200, s.images[m.group(1)], "image/" + m.group(2).replace("jpg", "jpeg"))
            if any(path == au["audioUrl"] for a in s.articles for au in a.get("audios", [])):
                return self.send(200, tone(path), "audio/wav")
            if not path.startswith("/api/v1/"):
                return self.refuse("not found", 404)
            route = path[len("/api/v1/"):]
            handler = getattr(self, "api_" + re.sub(r"\W", "_", route), None)
            if handler:
                return handler(method, p)
            m = re.fullmatch(r"article/(list|search)/([\w-]+)", route)
            if m and method == "GET" and m.group(2) in LIST_KINDS:
                return self.article_list(m.group(1), m.group(2), p)
            m = re.fullmatch(r"article/([\w-]+)", route)
            if m:
                return self.article(method, m.group(1), p)
            self.refuse("not found", 404)

    # accounts
    def new_code(self, phone):
        code = "%04d" % secrets.randbelow(10000)
        self.store.codes[phone] = code
        print("backend: verification code for %s is %s" % (phone, code), flush=True)

    def api_login(self, method, p):
        phone = p.get("phone", "")
        if phone not in self.store.users:
            return self.refuse("این شماره ثبت نام نشده است")
        self.new_code(phone)
        self.send(200, {"data": {"message": "code sent"}})

    def api_register(self, method, p):
        phone, name = p.get("phone", ""), p.get("name", "").strip()
        if not re.fullmatch(r"09\d{9}", phone) or len(name) < 3:
            return self.refuse("اطلاعات وارد شده معتبر نیست")
        if phone in self.store.users:
            return self.refuse("این شماره قبلا ثبت نام شده است")
        self.store.users[phone] = {"mobile": phone, "name": name, "email": p.get("email", ""),
                                   "birthday": "", "gre_birthday": None,
                                   "promotion_code": "BR" + phone[-4:],
                                   "invited_by": p.get("promotion_code", "")}
        self.new_code(phone)
        self.send(200, {"data": {"message": "code sent"}})

    def api_authentication(self, method, p):
        phone = p.get("phone", "")
        user = self.store.users.get(phone)
        if user is None or self.store.codes.get(phone) != p.get("code"):
            return self.refuse("کد وارد شده صحیح نیست")
        del self.store.codes[phone]
        token = secrets.token_hex(16)
        user["api_key"], user["fcm_token"] = token, p.get("fcm_token", "")
        self.store.tokens[token] = phone
        self.send(200, {"data": {"user": {k: user.get(k) for k in (
            "name", "mobile", "api_key", "email", "birthday", "promotion_code", "gre_birthday")}}})

    def authed(self, p):
        user = self.store.user(p.get("api_token"))
        if user is None:
            self.refuse("لطفا دوباره وارد شوید")
        return user

    def api_token_refresh(self, method, p):
        user = self.authed(p)
        if user:
            user["fcm_token"] = p.get("fcm_token", "")
            self.send(200, {"data": {"message": "ok"}})

    def api_logout(self, method, p):
        if self.authed(p):
            del self.store.tokens[p["api_token"]]
            self.send(200, {"data": {"message": "ok"}})

    def api_user_info(self, method, p):
        user = self.authed(p)
        if user:
            user.update(name=p.get("name", user["name"]), email=p.get("email", ""),
                        birthday=p.get("birthday", ""))
            self.send(200, {"data": {"message": "ok"}})

    def api_user_access_date(self, method, p):
        user = self.authed(p)
        if user:
            status, until = access(user)
            self.send(200, {"data": {"status": status, "accessDate": until}})

    def api_user_order_add(self, method, p):
        user = self.authed(p)
        if not user:
            return
        product = next((x for x in self.store.products if x["sku"] == p.get("productId")), None)
        if product is None or p.get("purchaseState") != "0":
            return self.refuse("خرید معتبر نیست")
        self.store.orders.append(dict(p, mobile=user["mobile"]))
        status, until = access(user)
        start = datetime.date.fromisoformat(until) if status == 1 else datetime.date.today()
        user["access_until"] = (start + datetime.timedelta(days=30 * product["months"])).isoformat()
        self.send(200, {"data": {"status": 1, "accessDate": user["access_until"]}})

    def api_product_list(self, method, p):
        self.send(200, {"data": {"products": [{"sku": x["sku"], "price": x["price"]}
                                              for x in self.store.products]}})

    def api_message(self, method, p):
        if self.authed(p):
            page = max(int(p.get("page", "1")), 1)
            self.send(200, {"data": {"messages": self.store.messages[(page - 1) * PAGE:page * PAGE]}})

    def api_mono_list_help(self, method, p):
        if self.authed(p):
            self.send(200, {"data": {"help": self.store.help}})

    def api_feedback(self, method, p):
        user = self.authed(p)
        if not user:
            return
        if len(p.get("text", "").strip()) < 10:
            return self.refuse("متن پیشنهاد کوتاه است")
        self.store.feedback.append({"mobile": user["mobile"], "text": p["text"]})
        self.send(200, {"data": {"message": "ok"}})

    # articles
    def visible(self, kind, user):
        for a in self.store.articles:
            if a.get("kind") == kind and (kind not in ("planner", "vision-board")
                                          or a.get("owner") == user["mobile"]):
                yield a

    def article_list(self, verb, kind, p):
        user = self.authed(p)
        if not user:
            return
        items = list(self.visible(kind, user))
        if kind in ("planner", "vision-board"):
            items.reverse()
        if verb == "search":
            q = p.get("q", "").strip()
            if kind in ("planner", "vision-board"):
                items = [a for a in items if a["date"] == q.replace("/", "-")]
            else:
                items = [a for a in items if q and (q in a.get("title", "") or q in a.get("description", ""))]
        elif kind != "meditation":
            page = max(int(p.get("page", "1")), 1)
            items = items[(page - 1) * PAGE:page * PAGE]
        self.send(200, {"data": {kind: [public(a, user) for a in items]}})

    def save_image(self, data_url):
        m = re.match(r"data:image/\w+;base64,(.*)", data_url or "", re.S)
        if not m:
            return {"path": "", "url": ""}, None
        name = secrets.token_hex(8)
        self.store.images[name] = base64.b64decode(m.group(1))
        path = "/storage/%s.jpg" % name
        return {"path": path, "url": path}, self.address(path)

    def address(self, path):
        return "http://%s:%d%s" % (self.server.server_address + (path,))

    def fill(self, article, p):
        if article["kind"] == "planner":
            names = ("dailyThanks", "thanksGiving"), ("todayPlans", "planToday"), \
                    ("affirmations", "affirmativeSentence"), ("dailyExpenses", "dailyExpenses"), \
                    ("goodThings", "goodThing"), ("workTomorrow", "workTomorrow")
            sections = {"typeId": p.get("slogan", "0")}
            for field, form in names:
                sections[field] = json.loads(p.get(form) or "[]")
            if not any(sections[f] for f, _ in names):
                return "پلنر خالی است"
            article["sections"] = sections
        else:
            if not p.get("title", "").strip() or not p.get("body", "").strip():
                return "عنوان و توضیحات لازم است"
            article.update(title=p["title"], description=p["body"])
        if p.get("image"):
            article["image"], article["imageUrl"] = self.save_image(p["image"])
        return None

    def create(self, kind, p):
        if self.command != "POST":
            return self.refuse("روش درخواست معتبر نیست", 405)
        user = self.authed(p)
        if not user:
            return
        if access(user)[0] != 1:
            return self.refuse("برای این بخش اشتراک لازم است")
        now = datetime.datetime.now()
        self.store.serial += 1
        article = {"kind": kind, "owner": user["mobile"], "slug": "%s-%d" % (kind, self.store.serial),
                   "date": "%04d-%02d-%02d" % to_jalali(now.year, now.month, now.day),
                   "dateTime": now.strftime("%Y-%m-%d %H:%M:%S"),
                   "image": {"path": "", "url": ""}, "imageUrl": None}
        error = self.fill(article, p)
        if error:
            return self.refuse(error)
        self.store.articles.append(article)
        self.send(200, {"data": {kind: public(article, user)}})

    def api_article_planner(self, method, p):
        self.create("planner", p)

    def api_article_vision_board(self, method, p):
        self.create("vision-board", p)

    def article(self, method, slug, p):
        user = self.authed(p)
        if not user:
            return
        article = next((a for a in self.store.articles if a["slug"] == slug), None)
        if article is None or article.get("owner", user["mobile"]) != user["mobile"]:
            return self.refuse("مطلب پیدا نشد", 404 if article is None else 403)
        kind = article["kind"]
        if method == "GET":
            data = {"single-" + kind: public(article, user)}
            if kind == "meditation":
                subscribed = access(user)[0] == 1
                data["audios"] = [dict({k: v for k, v in a.items() if k != "premium"},
                                       audioUrl=None if (a.get("premium") or article.get("premium")) and not subscribed
                                       else self.address(a["audioUrl"]))
                                  for a in article.get("audios", [])]
            return self.send(200, {"data": data})
        if "owner" not in article:
            return self.refuse("این مطلب قابل تغییر نیست")
        if p.get("_method") == "DELETE":
            self.store.articles.remove(article)
            return self.send(200, {"data": {"message": "ok"}})
        if p.get("_method") == "PATCH":
            error = self.fill(article, p)
            if error:
                return self.refuse(error)
            return self.send(200, {"data": {kind: public(article, user)}})
        self.refuse("روش درخواست معتبر نیست", 405)


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--seed", default=os.path.join(os.path.dirname(__file__), "seed.json"))
    args = parser.parse_args()
    Handler.store = Store(json.load(open(args.seed, encoding="utf-8")))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    Handler.store.paint("http://127.0.0.1:%d" % server.server_address[1])
    print("backend: listening on http://127.0.0.1:%d/" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
