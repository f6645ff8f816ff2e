#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

1. Lays out the compile set: target/src-main holds links to every source under src/main/java and
   stubs/java, less the paths that build/excluded-sources.txt names (a file, or a folder ending in /);
   target/src-test likewise holds src/test/java less build/excluded-tests.txt (tests of files not yet in).
2. Unpacks each AAR that Maven copied to target/aar/{main,test}: its classes.jar and libs/*.jar go to
   target/classes (test ones to target/test-classes), its res/ and assets/ go to aapt.
3. Runs Debian's aapt once over the app's and the AARs' resources: R for the app package, the binary
   resources that Robolectric loads (target/app.ap_), and an R class for each AAR package, trimmed to
   the names in that AAR's R.txt.
4. Writes Robolectric's test_config.properties.
"""
import os, re, shutil, subprocess, sys, zipfile

base, target, framework = sys.argv[1], sys.argv[2], sys.argv[3]
J = os.path.join


def compile_set(listing, roots, out):
    out = J(target, out)
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    excluded = []
    with open(J(base, "build", listing)) as f:
        for line in f:
            line = line.split("#", 1)[0].strip()
            if line:
                excluded.append(line)
    ex_files = {e for e in excluded if not e.endswith("/")}
    ex_dirs = tuple(e for e in excluded if e.endswith("/"))
    count = 0
    for root in roots:
        for d, _, files in os.walk(root):
            for name in files:
                if not name.endswith((".java", ".kt")):
                    continue
                src = J(d, name)
                rel = os.path.relpath(src, root)
                if rel in ex_files or rel.startswith(ex_dirs):
                    continue
                dst = J(out, rel)
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                os.symlink(src, dst)
                count += 1
    print(f"prepare: {count} sources in {out}")


def fix_values(path):
    text = open(path, encoding="utf-8").read()
    new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)

    def styleable(m):
        def attr(a):
            tag = a.group(0)
            return re.sub(r'\s+format="[^"]*"', "", tag) if 'name="android:' in tag else tag
        return re.sub(r"<attr\b[^>]*>", attr, m.group(0))
    new = re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, new, flags=re.S)
    if new != text:
        open(path, "w", encoding="utf-8").write(new)


def unpack(kind, classes_dir):
    src = J(target, "aar", kind)
    libs = []
    if not os.path.isdir(src):
        return libs
    for aar in sorted(os.listdir(src)):
        if not aar.endswith(".aar"):
            continue
        dest = J(target, "aar-unpacked", kind, aar[:-4])
        stamp = J(dest, ".done")
        if not os.path.exists(stamp):
            shutil.rmtree(dest, ignore_errors=True)
            with zipfile.ZipFile(J(src, aar)) as z:
                z.extractall(dest)
            jars = [J(dest, "classes.jar")] if os.path.exists(J(dest, "classes.jar")) else []
            if os.path.isdir(J(dest, "libs")):
                jars += [J(dest, "libs", n) for n in os.listdir(J(dest, "libs")) if n.endswith(".jar")]
            for jar in jars:
                with zipfile.ZipFile(jar) as z:
                    for member in z.namelist():
                        if member.endswith("/") or member.startswith("META-INF/") and member.endswith((".SF", ".RSA", ".DSA")):
                            continue
                        z.extract(member, classes_dir)
            res = J(dest, "res")
            if os.path.isdir(res):
                for d, _, files in os.walk(res):
                    if os.path.basename(d).startswith("values"):
                        for n in files:
                            if n.endswith(".xml"):
                                fix_values(J(d, n))
            open(stamp, "w").close()
        manifest = open(J(dest, "AndroidManifest.xml"), encoding="utf-8").read()
        pkg = re.search(r'package="([^"]+)"', manifest).group(1)
        rtxt = J(dest, "R.txt")
        has_r = os.path.exists(rtxt) and os.path.getsize(rtxt) > 0
        libs.append((pkg, dest if os.path.isdir(J(dest, "res")) else None,
                     J(dest, "assets") if os.path.isdir(J(dest, "assets")) else None, rtxt if has_r else None))
    return libs


def read_symbols(path):
    sym = {}
    for line in open(path, encoding="utf-8"):
        parts = line.split(" ", 3)
        if len(parts) == 4:
            sym[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return sym


def write_r(pkg, names, full, outdir):
    types = {}
    for (rtype, name) in names:
        if (rtype, name) in full:
            types.setdefault(rtype, []).append((name,) + full[(rtype, name)])
    path = J(outdir, *pkg.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8") as f:
        f.write(f"/* Generated by build/prepare.py from {pkg}'s R.txt. */\npackage {pkg};\n\npublic final class R {{\n")
        for rtype in sorted(types):
            f.write(f"  public static final class {rtype} {{\n")
            for name, jtype, value in sorted(types[rtype]):
                f.write(f"    public static {jtype} {name} = {value};\n")
            f.write("  }\n")
        f.write("}\n")


def resources(libs):
    rdir = J(target, "generated-sources", "r")
    shutil.rmtree(rdir, ignore_errors=True)
    os.makedirs(rdir)
    symdir = J(target, "r-symbols")
    os.makedirs(symdir, exist_ok=True)
    assets = J(target, "merged-assets")
    shutil.rmtree(assets, ignore_errors=True)
    os.makedirs(assets)
    own_assets = J(base, "src", "main", "assets")
    for a in [own_assets] + [l[2] for l in libs if l[2]]:
        if a and os.path.isdir(a):
            shutil.copytree(a, assets, dirs_exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", J(base, "src", "main", "AndroidManifest.xml"), "-S", J(base, "src", "main", "res")]
    for pkg, dest, _, _ in libs:
        if dest:
            cmd += ["-S", J(dest, "res")]
    cmd += ["-I", framework, "-A", assets, "-J", rdir, "-F", J(target, "app.ap_"),
            "--output-text-symbols", symdir]
    subprocess.run(cmd, check=True)
    full = read_symbols(J(symdir, "R.txt"))
    app_pkg = re.search(r'package="([^"]+)"', open(J(base, "src", "main", "AndroidManifest.xml")).read()).group(1)
    done = {app_pkg}
    for pkg, _, _, rtxt in libs:
        if rtxt and pkg not in done:
            done.add(pkg)
            write_r(pkg, list(read_symbols(rtxt).keys()), full, rdir)


def test_config():
    d = J(target, "test-classes", "com", "android", "tools")
    os.makedirs(d, exist_ok=True)
    pkg = re.search(r'package="([^"]+)"', open(J(base, "src", "main", "AndroidManifest.xml")).read()).group(1)
    with open(J(d, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={J(base, 'src', 'main', 'AndroidManifest.xml')}\n")
        f.write(f"android_resource_apk={J(target, 'app.ap_')}\n")
        f.write(f"android_custom_package={pkg}\n")


compile_set("excluded-sources.txt", (J(base, "src", "main", "java"), J(base, "stubs", "java")), "src-main")
compile_set("excluded-tests.txt", (J(base, "src", "test", "java"),), "src-test")
os.makedirs(J(target, "classes"), exist_ok=True)
os.makedirs(J(target, "test-classes"), exist_ok=True)
libs = unpack("main", J(target, "classes"))
libs += unpack("test", J(target, "test-classes"))
resources(libs)
test_config()
