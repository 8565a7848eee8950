"""Writes an R class for each unpacked AAR (folder with AndroidManifest.xml and R.txt).

The values in R.txt are placeholders, so each (type, name) gets one id across all libraries, in
package 0x7e, apart from the app's own 0x7f ids. Styleable arrays are mapped to those attr ids,
sorted, and their index fields renumbered to match.
"""
import os
import re
import subprocess
import sys

work, out, framework_apk = sys.argv[1], sys.argv[2], sys.argv[3]
framework = {}
dump = subprocess.run(["aapt", "dump", "resources", framework_apk], capture_output=True, text=True).stdout
for match in re.finditer(r"resource (0x[0-9a-f]+) android:attr/(\w+)", dump):
    framework.setdefault(match.group(2), int(match.group(1), 16))
libs = []
for name in sorted(os.listdir(work)):
    manifest = os.path.join(work, name, "AndroidManifest.xml")
    rtxt = os.path.join(work, name, "R.txt")
    if not (os.path.isfile(manifest) and os.path.isfile(rtxt)):
        continue
    match = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
    if match:
        libs.append((match.group(1), open(rtxt, encoding="utf-8").read().splitlines()))

ids, types, counts = {}, {}, {}


def new_id(kind, name):
    if (kind, name) not in ids:
        index = types.setdefault(kind, len(types) + 1)
        counts[kind] = counts.get(kind, -1) + 1
        ids[(kind, name)] = 0x7E000000 | (index << 16) | counts[kind]
    return ids[(kind, name)]


done = set()
for package, lines in libs:
    if package in done:
        continue
    done.add(package)
    fields, arrays, current = {}, {}, None
    for line in lines:
        parts = line.split(None, 3)
        if len(parts) < 4:
            continue
        java_type, kind, name, value = parts
        if java_type == "int[]":
            current = arrays[name] = ([int(v, 16) for v in re.findall(r"0x[0-9a-fA-F]+", value)], [])
        elif kind == "styleable":
            # An index field follows the array it indexes.
            current[1].append((name, int(value, 0)))
        else:
            fields.setdefault(kind, {})[name] = new_id(kind, name)
    body = []
    for kind, entries in fields.items():
        body.append("    public static final class %s {" % kind)
        body += ["        public static final int %s = 0x%08x;" % e for e in entries.items()]
        body.append("    }")
    if arrays:
        body.append("    public static final class styleable {")
        for name, (values, index_fields) in arrays.items():
            # R.txt may hold placeholders (all 0), so each attr is found by the index field's name.
            mapped = []
            for field, index in index_fields:
                attr = field[len(name) + 1:]
                if attr.startswith("android_"):
                    given = values[index] if index < len(values) and values[index] >> 24 == 1 else 0
                    mapped.append(framework.get(attr[len("android_"):], given))
                else:
                    mapped.append(new_id("attr", attr))
            ordered = sorted(mapped)
            body.append("        public static final int[] %s = { %s };"
                        % (name, ", ".join("0x%08x" % v for v in ordered)))
            body += ["        public static final int %s = %d;" % (field, ordered.index(mapped[i]))
                     for i, (field, index) in enumerate(index_fields)]
        body.append("    }")
    path = os.path.join(out, *package.split("."))
    os.makedirs(path, exist_ok=True)
    with open(os.path.join(path, "R.java"), "w", encoding="utf-8") as java:
        java.write("package %s;\n\npublic final class R {\n%s\n}\n" % (package, "\n".join(body)))
