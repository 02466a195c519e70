#!/usr/bin/env python3
"""Android steps of the Maven build (run by exec-maven-plugin in `initialize`).

1. Unzips the AARs that maven-dependency-plugin copied to target/aars (classes and res), once.
2. Lays target/classes anew with the AARs' classes, so that they are on every class path.
3. Merges the AARs' manifest entries (components, meta-data, permissions) into the app's manifest,
   target/android/AndroidManifest.xml, as the Android build's manifest merger would.
4. Links src/main/res with the AARs' resources through Debian's aapt: R classes for the app, its
   second package and each library, and target/android/resources.ap_ for Robolectric.
5. Writes BuildConfig and the accessors of `kotlinx.android.synthetic.main.<layout>` from the layouts.
6. Mirrors src/main/java into target/src-main, less the files the pom leaves out of the compile.

Argument: the pom's list of files left out (paths under com/lordevio/, whitespace separated).
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
MAIN = os.path.join(ROOT, "src", "main")
APP_PACKAGE = "stop.motion.app"
OTHER_PACKAGES = ["editor.video.motion.fast.slow"]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ANDROID = "{http://schemas.android.com/apk/res/android}"
TOOLS = "{http://schemas.android.com/tools}"
ET.register_namespace("android", ANDROID[1:-1])
ET.register_namespace("tools", TOOLS[1:-1])


def unpack_aars():
    libs = []
    classes = os.path.join(TARGET, "aar-classes")
    for aar in sorted(glob.glob(os.path.join(TARGET, "aars", "*.aar"))):
        out = os.path.join(TARGET, "aar", os.path.basename(aar)[:-4])
        if not os.path.isdir(out):
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            fix_values(out)
            jars = [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar"))
            for jar in jars:
                if os.path.isfile(jar):
                    with zipfile.ZipFile(jar) as z:
                        for name in z.namelist():
                            if name.endswith(".class") or name.endswith(".kotlin_module") or (
                                    not name.endswith("/") and not name.startswith("META-INF/")):
                                z.extract(name, classes)
        libs.append(out)
    return libs


def fix_values(lib):
    """aapt v1 can't read two forms that aapt2 writes."""
    for path in glob.glob(os.path.join(lib, "res", "values*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        fixed = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', fixed)
        if fixed != text:
            open(path, "w", encoding="utf-8").write(fixed)


def lay_classes():
    classes = os.path.join(TARGET, "classes")
    shutil.rmtree(classes, ignore_errors=True)
    shutil.copytree(os.path.join(TARGET, "aar-classes"), classes)


def merge_manifests(libs):
    tree = ET.parse(os.path.join(MAIN, "AndroidManifest.xml"))
    root = tree.getroot()
    application = root.find("application")
    permissions = {e.get(ANDROID + "name") for e in root.findall("uses-permission")}
    components = {(e.tag, e.get(ANDROID + "name")): e for e in application}
    for lib in libs:
        path = os.path.join(lib, "AndroidManifest.xml")
        lib_root = ET.fromstring(open(path, encoding="utf-8").read().replace("${applicationId}", APP_PACKAGE))
        for permission in lib_root.findall("uses-permission"):
            if permission.get(ANDROID + "name") not in permissions:
                permissions.add(permission.get(ANDROID + "name"))
                root.insert(1, permission)
        for element in lib_root.find("application") if lib_root.find("application") is not None else []:
            key = (element.tag, element.get(ANDROID + "name"))
            if key not in components:
                components[key] = element
                application.append(element)
            else:  # one component declared by several libraries: their meta-data together
                known = {(e.tag, e.get(ANDROID + "name")) for e in components[key]}
                components[key].extend(e for e in element if (e.tag, e.get(ANDROID + "name")) not in known)
    for element in root.iter():
        for key in [k for k in element.attrib if k.startswith(TOOLS)]:
            del element.attrib[key]
    merged = os.path.join(TARGET, "android", "AndroidManifest.xml")
    os.makedirs(os.path.dirname(merged), exist_ok=True)
    tree.write(merged, encoding="utf-8", xml_declaration=True)
    return merged


def link_resources(libs, manifest):
    packages = []
    res_dirs = []
    for lib in libs:
        res = os.path.join(lib, "res")
        rtxt = os.path.join(lib, "R.txt")
        if os.path.isdir(res) and os.listdir(res):
            res_dirs += ["-S", res]
        if os.path.isfile(rtxt) and os.path.getsize(rtxt) > 0:
            package = ET.parse(os.path.join(lib, "AndroidManifest.xml")).getroot().get("package")
            if package not in packages:
                packages.append(package)
    r_dir = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
               "-M", manifest, "-S", os.path.join(MAIN, "res")] + res_dirs
    if os.path.isdir(os.path.join(MAIN, "assets")):
        command += ["-A", os.path.join(MAIN, "assets")]
    command += ["-I", FRAMEWORK, "--custom-package", APP_PACKAGE,
                "--extra-packages", ":".join(OTHER_PACKAGES + packages),
                "-J", r_dir, "-F", os.path.join(TARGET, "android", "resources.ap_")]
    subprocess.run(command, check=True)
    build_config = os.path.join(r_dir, *APP_PACKAGE.split("."), "BuildConfig.java")
    with open(build_config, "w") as f:
        f.write("package %s;\n\npublic final class BuildConfig {\n"
                "  public static final boolean DEBUG = false;\n"
                "  public static final String APPLICATION_ID = \"%s\";\n"
                "  public static final String BUILD_FLAVOR = \"world\";\n}\n" % (APP_PACKAGE, APP_PACKAGE))
    config = os.path.join(TARGET, "robolectric-config", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n" % (
            manifest, os.path.join(TARGET, "android", "resources.ap_"),
            APP_PACKAGE))


KEYWORDS = {"as", "break", "class", "continue", "do", "else", "false", "for", "fun", "if", "in", "interface",
            "is", "null", "object", "package", "return", "super", "this", "throw", "true", "try", "typealias",
            "typeof", "val", "var", "when", "while"}


def view_type(element, sources):
    tag = element.tag
    if tag == "view":
        tag = element.get("class", "View")
    if tag in ("include", "merge", "fragment", "requestFocus"):
        return "android.view.View"
    if tag.startswith("com.lordevio.") and tag not in sources:
        return "android.view.View"  # a class of the project that is left out of the compile
    if "." in tag:
        return tag
    if tag in ("View", "ViewStub", "SurfaceView", "TextureView"):
        return "android.view." + tag
    if tag == "WebView":
        return "android.webkit.WebView"
    return "android.widget." + tag


def declared_classes(folder):
    names = set()
    for path in glob.glob(os.path.join(folder, "**", "*.kt"), recursive=True):
        text = open(path, encoding="utf-8").read()
        package = re.search(r"^package\s+([\w.]+)", text, re.M)
        for name in re.findall(r"^(?:[\w ]*\s)?(?:class|object|interface)\s+(\w+)", text, re.M):
            names.add((package.group(1) + "." if package else "") + name)
    return names


def write_synthetics(sources):
    out = os.path.join(TARGET, "generated-sources", "synthetic")
    shutil.rmtree(out, ignore_errors=True)
    layouts = {}
    for path in sorted(glob.glob(os.path.join(MAIN, "res", "layout*", "*.xml"))):
        name = os.path.basename(path)[:-4]
        ids = layouts.setdefault(name, {})
        for element in ET.parse(path).getroot().iter():
            value = element.get(ANDROID + "id")
            if value and value.startswith("@+id/"):
                view = value[5:]
                kind = view_type(element, sources)
                ids[view] = kind if ids.get(view, kind) == kind else "android.view.View"
    helper = os.path.join(out, "kotlinx", "android", "synthetic", "SyntheticViews.java")
    os.makedirs(os.path.dirname(helper))
    with open(helper, "w") as f:
        f.write("""package kotlinx.android.synthetic;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import androidx.fragment.app.Fragment;

/** Looks the views of `kotlinx.android.synthetic.main.*` up; no nullability, as the plugin gave. */
@SuppressWarnings("unchecked")
public final class SyntheticViews {
    public static <T extends View> T find(Activity activity, int id) { return (T) activity.findViewById(id); }
    public static <T extends View> T find(Fragment fragment, int id) {
        View view = fragment.getView();
        return view == null ? null : (T) view.findViewById(id);
    }
    public static <T extends View> T find(Dialog dialog, int id) { return (T) dialog.findViewById(id); }
    public static <T extends View> T find(View view, int id) { return (T) view.findViewById(id); }
}
""")
    for name, ids in layouts.items():
        for receivers, package in ((("android.app.Activity", "androidx.fragment.app.Fragment", "android.app.Dialog"),
                                    "kotlinx.android.synthetic.main." + name),
                                   (("android.view.View",), "kotlinx.android.synthetic.main." + name + ".view")):
            lines = ["@file:Suppress(\"UNCHECKED_CAST\")", "package " + package, "",
                     "import kotlinx.android.synthetic.SyntheticViews",
                     # An id such as `stop` hides the package stop.motion.app even behind an alias:
                     # such layouts use the second R package, which has the same ids.
                     "import %s.R as SyntheticR" % (OTHER_PACKAGES[0] if APP_PACKAGE.split(".")[0] in ids
                                                    else APP_PACKAGE), ""]
            for view, kind in sorted(ids.items()):
                prop = "`%s`" % view if view in KEYWORDS else view
                for receiver in receivers:
                    lines.append("val %s.%s get() = SyntheticViews.find<%s>(this, SyntheticR.id.%s)" % (
                        receiver, prop, kind, view))
            path = os.path.join(out, *package.split("."), "Views.kt")
            os.makedirs(os.path.dirname(path), exist_ok=True)
            open(path, "w").write("\n".join(lines) + "\n")


def mirror_sources(excluded):
    src = os.path.join(MAIN, "java")
    out = os.path.join(TARGET, "src-main")
    shutil.rmtree(out, ignore_errors=True)
    base = os.path.join(src, "com", "lordevio")
    for path in sorted(glob.glob(os.path.join(src, "**", "*.*"), recursive=True)):
        rel = os.path.relpath(path, base)
        if any(rel == e or rel.startswith(e.rstrip("/") + "/") for e in excluded):
            continue
        dest = os.path.join(out, os.path.relpath(path, src))
        os.makedirs(os.path.dirname(dest), exist_ok=True)
        os.symlink(path, dest)


def main():
    excluded = " ".join(sys.argv[1:]).split()
    libs = unpack_aars()
    lay_classes()
    link_resources(libs, merge_manifests(libs))
    mirror_sources(excluded)
    write_synthetics(declared_classes(os.path.join(TARGET, "src-main")))


if __name__ == "__main__":
    main()
