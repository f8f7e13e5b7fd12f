#!/usr/bin/env python3
"""Builds target/app.ap_ from src/main/res with aapt, giving every resource the id that
src/main/java/com/renvalix/R.java gives it (R.java stays the app's R class).

src/main/res is copied to target/res, where values/public.xml pins each resource that res/ holds
to R.java's number (every id of R.id is defined as an item, so all of them are pinned)."""
import os, re, shutil, subprocess, glob

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
src_res = os.path.join(root, "src/main/res")
res = os.path.join(root, "target/res")
r_java = open(os.path.join(root, "src/main/java/com/renvalix/R.java"), encoding="utf-8").read()

shutil.rmtree(res, ignore_errors=True)
shutil.copytree(src_res, res)
values = " ".join(open(f, encoding="utf-8").read() for f in glob.glob(os.path.join(res, "values*/*.xml")))


def held(rtype, name):
    if rtype == "id":
        return True
    if rtype in ("layout", "drawable", "anim", "menu"):
        return bool(glob.glob(os.path.join(res, rtype + "*", name + ".*")))
    return re.search(r'<%s\s+name="%s"' % ({"style": "style", "string": "string", "dimen": "dimen"}.get(rtype, rtype), re.escape(name)), values) is not None


public, ids = [], []
for rtype, body in re.findall(r"public static final class (\w+) \{(.*?)\}", r_java, re.S):
    for name, number in re.findall(r"int (\w+)\s*=\s*(0x[0-9a-fA-F]+);", body):
        if held(rtype, name):
            public.append('  <public type="%s" name="%s" id="%s" />' % (rtype, name, number))
            if rtype == "id":
                ids.append('  <item type="id" name="%s" />' % name)
os.makedirs(os.path.join(res, "values"), exist_ok=True)
with open(os.path.join(res, "values/public.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n%s\n%s\n</resources>\n" % ("\n".join(ids), "\n".join(public)))

subprocess.run(["aapt", "package", "-f", "-M", os.path.join(root, "src/main/AndroidManifest.xml"), "-S", res,
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-F", os.path.join(root, "target/app.ap_")], check=True)
