#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): puts the AARs' classes on the class path and makes
R and the resource package with Debian's aapt, then tells Robolectric where they are."""
import os, re, shutil, subprocess, sys, zipfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(root, "target")
main_aars = set(os.listdir(os.path.join(target, "aar", "main")))
all_dir = os.path.join(target, "aar", "all")
work = os.path.join(target, "aar-x")
shutil.rmtree(work, ignore_errors=True)
framework = "/usr/share/android-framework-res/framework-res.apk"


def unzip_classes(jar, out):
    with zipfile.ZipFile(jar) as z:
        for n in z.namelist():
            if not n.startswith("META-INF/") and not n.endswith("/"):
                z.extract(n, out)


def fix_values(path):
    text = open(path, encoding="utf-8").read()
    new = re.sub(r"<id\s+name=", '<item type="id" name=', text)
    new = re.sub(r'(<item type="id" name="[^"]*")\s*/>', r"\1/>", new)

    def strip_format(m):
        return re.sub(r'<attr [^>]*name="android:[^>]*>',
                      lambda a: re.sub(r'\s+format="[^"]*"', "", a.group(0)), m.group(0))
    new = re.sub(r"<declare-styleable.*?</declare-styleable>", strip_format, new, flags=re.S)
    if new != text:
        open(path, "w", encoding="utf-8").write(new)


ids = set()
res_dirs, packages = [], []
for name in sorted(os.listdir(all_dir)):
    dest = os.path.join(work, name[:-4])
    with zipfile.ZipFile(os.path.join(all_dir, name)) as z:
        z.extractall(dest)
    out = os.path.join(target, "classes" if name in main_aars else "test-classes")
    libs = os.path.join(dest, "libs")
    jars = [os.path.join(libs, j) for j in os.listdir(libs)] if os.path.isdir(libs) else []
    for jar in [os.path.join(dest, "classes.jar")] + jars:
        if jar.endswith(".jar") and os.path.exists(jar):
            unzip_classes(jar, out)
    res = os.path.join(dest, "res")
    if name not in main_aars or not os.path.isdir(res) or not os.listdir(res):
        continue
    for folder in os.listdir(res):
        m = re.search(r"-v(\d+)$", folder)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, folder))
        elif folder.startswith("values"):
            for f in os.listdir(os.path.join(res, folder)):
                fix_values(os.path.join(res, folder, f))
    res_dirs.append(res)
    manifest = open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8").read()
    packages.append(re.search(r'package="([^"]+)"', manifest).group(1))

app_res = os.path.join(root, "src", "main", "res")
for res in [app_res] + res_dirs:
    for dirpath, _, files in os.walk(res):
        for f in files:
            if f.endswith(".xml"):
                ids.update(re.findall(r'@\+id/([A-Za-z0-9_]+)',
                                      open(os.path.join(dirpath, f), encoding="utf-8").read()))
ids_res = os.path.join(work, "ids", "res", "values")
os.makedirs(ids_res)
with open(os.path.join(ids_res, "ids.xml"), "w") as f:
    f.write("<resources>\n" + "".join('  <item type="id" name="%s"/>\n' % i for i in sorted(ids))
            + "</resources>\n")

gen = os.path.join(target, "generated-sources", "r")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
apk = os.path.join(target, "app.ap_")
manifest = os.path.join(root, "src", "main", "AndroidManifest.xml")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-I", framework,
       "-S", app_res]
for res in res_dirs + [os.path.dirname(ids_res)]:
    cmd += ["-S", res]
assets = os.path.join(root, "src", "main", "assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
cmd += ["--extra-packages", ":".join(sorted(set(packages))), "-J", gen, "-F", apk]
subprocess.run(cmd, check=True)

config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
            % (manifest, apk, "net.brirotix.android"))
