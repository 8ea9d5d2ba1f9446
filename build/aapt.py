#!/usr/bin/env python3
"""Resource step of the Maven build (there is no Android SDK or Gradle here).

Unpacks the library AARs that Maven copied into target/aar (target/aar-test for tests), puts their
classes on the class path (target/classes, target/test-classes), runs Debian's aapt v1 over the app's
res/ and the libraries' res/ into target/app.ap_, writes an R class for each library package (the
app's own R.java is the checked-in one) and tells Robolectric where the compiled resources are.
Usage: aapt.py <target dir> <framework-res.apk>
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

target, framework = sys.argv[1], sys.argv[2]
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
unpacked = os.path.join(target, "aar-unpacked")
gen = os.path.join(target, "generated-sources", "aapt")
SHARED = "com.pribenia.mycarfleettrackercentar.libraries"


def unpack(aar, classes_dir):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(unpacked, name)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes_dir)
    return out


def fix_res(res):
    """Rewrites the aapt2-era forms that aapt v1 refuses."""
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        new = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", new)
        if "/layout" in path:  # an @id/ used before its @+id/ in the same layout declares it
            declared = set()
            def declare(m):
                if m.group(1) == "@+id/":
                    declared.add(m.group(2))
                return m.group(0) if m.group(2) in declared else "@+id/" + m.group(2)
            new = re.sub(r"(@\+id/|@id/)([A-Za-z0-9_]+)", declare, new)
        if new != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(new)


shutil.rmtree(unpacked, ignore_errors=True)
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
packages, res_dirs = [], []
for aar in sorted(glob.glob(os.path.join(target, "aar", "*.aar"))):
    out = unpack(aar, os.path.join(target, "classes"))
    manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
    packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    if os.path.isdir(os.path.join(out, "res")):
        fix_res(os.path.join(out, "res"))
        res_dirs.append(os.path.join(out, "res"))
for aar in sorted(glob.glob(os.path.join(target, "aar-test", "*.aar"))):
    unpack(aar, os.path.join(target, "test-classes"))

# As Gradle's manifest merger does, ${applicationId} becomes the app's package.
manifest = open(os.path.join(root, "src", "main", "AndroidManifest.xml"), encoding="utf-8").read()
manifest = manifest.replace("${applicationId}", re.search(r'package="([^"]+)"', manifest).group(1))
with open(os.path.join(target, "AndroidManifest.xml"), "w", encoding="utf-8") as f:
    f.write(manifest)
apk = os.path.join(target, "app.ap_")
command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--custom-package", SHARED,
           "-M", os.path.join(target, "AndroidManifest.xml"), "-I", framework,
           "-S", os.path.join(root, "src", "main", "res"), "-J", gen, "-F", apk]
for res in res_dirs:
    command += ["-S", res]
subprocess.run(command, check=True)

# The shared R's nested classes are opened up, so that each library package's R can extend them:
# library bytecode reads its R fields through the superclass.
shared_r = os.path.join(gen, *SHARED.split("."), "R.java")
text = open(shared_r, encoding="utf-8").read()
text = text.replace("public static final class", "public static class")
open(shared_r, "w", encoding="utf-8").write(text)
kinds = re.findall(r"public static class (\w+)", text)
for package in sorted(set(packages)):
    folder = os.path.join(gen, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    body = "".join(f"  public static final class {k} extends {SHARED}.R.{k} {{}}\n" for k in kinds)
    with open(os.path.join(folder, "R.java"), "w", encoding="utf-8") as f:
        f.write(f"package {package};\n\npublic final class R {{\n{body}}}\n")

config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
    f.write(f"android_resource_apk={apk}\n")
