#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) from the module dir.
#  1. unpacks every AAR that maven-dependency-plugin:copy put in target/aars/{main,test}
#     - classes.jar (+ libs/*.jar) -> target/classes (main) or target/test-classes (test),
#       so they are on the kotlinc/javac/surefire class paths
#  2. copies src/main/res to target/res and writes there a values/public.xml that gives each of the
#     app's resources the id that the checked-in R.java holds
#  3. aapt (v1, Debian) links target/res + all AAR res into target/app.ap_ and writes R.java
#     for each library package into target/generated-sources/aapt
#  4. checks that the ids aapt gave the app's own resources equal the checked-in R.java, then drops
#     the generated garbedex/drawings/R.java (the checked-in one is compiled instead)
set -euo pipefail
APP_PKG=garbedex.drawings
FW=/usr/share/android-framework-res/framework-res.apk
T=target
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "android-prep: needs Debian packages aapt and android-framework-res (apt-get install -y aapt android-framework-res)" >&2; exit 1; }

rm -rf "$T/aar" "$T/generated-sources/aapt" "$T/aapt-manifest" "$T/res"
mkdir -p "$T/aar" "$T/generated-sources/aapt" "$T/classes" "$T/test-classes" "$T/aapt-manifest"
resargs=(); pkgs=()
for scope in main test; do
  dest="$T/classes"; [ "$scope" = test ] && dest="$T/test-classes"
  for f in "$T/aars/$scope"/*.aar; do
    n=$(basename "$f" .aar); d="$T/aar/$n"
    mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt only knows API 29 framework attrs: drop references to newer ones (androidx.core: android:lStar, API 31)
      # aapt v1 lacks aapt2's <id name=".."/> shorthand: rewrite to <item type="id" .../>
      { grep -rlE 'android:lStar|<id ' "$d/res" || true; } | xargs -r sed -i -E \
        -e '/android:lStar/d' -e 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g'
      resargs+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      [ -n "$p" ] && pkgs+=("$p")
    fi
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

# "merged" manifest for Robolectric: the app's manifest plus the <activity> entries of the AARs
# (ui-test-manifest declares androidx.activity.ComponentActivity for createComposeRule()).
# Providers/initializers of the AARs (androidx.startup etc.) are deliberately not merged.
mkdir -p "$T/merged"
python3 - "$T/merged/AndroidManifest.xml" src/main/AndroidManifest.xml "$T"/aar/*/AndroidManifest.xml <<'PY'
import sys, xml.etree.ElementTree as ET
A = 'http://schemas.android.com/apk/res/android'
ET.register_namespace('android', A)
out, app, libs = sys.argv[1], open(sys.argv[2]).read(), sys.argv[3:]
acts = []
for f in libs:
    for a in ET.parse(f).getroot().findall('application/activity'):
        a.tail = None
        acts.append('        ' + ET.tostring(a, encoding='unicode').replace(' xmlns:android="%s"' % A, '') + '\n')
app = app.replace('</application>', ''.join(acts) + '    </application>', 1)
open(out, 'w').write(app)
PY
# manifest for aapt: strip attributes newer than API 29 (Robolectric reads the merged one as is)
sed -E 's/android:dataExtractionRules="[^"]*"//' "$T/merged/AndroidManifest.xml" > "$T/aapt-manifest/AndroidManifest.xml"

# public ids: each resource under src/main/res that R.java names keeps R.java's id
cp -r src/main/res "$T/res"
python3 - "src/main/java/${APP_PKG//.//}/R.java" src/main/res "$T/res/values/public.xml" <<'PY'
import os, re, sys, xml.etree.ElementTree as ET
ids, cls = {}, None
for line in open(sys.argv[1]):
    m = re.search(r'static final class (\w+)', line)
    if m: cls = m.group(1); continue
    m = re.search(r'static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', line)
    if m and cls: ids[(cls, m.group(1))] = m.group(2)
names = set()
for d in os.listdir(sys.argv[2]):
    for f in os.listdir(os.path.join(sys.argv[2], d)):
        if d.startswith('values'):
            for e in ET.parse(os.path.join(sys.argv[2], d, f)).getroot():
                names.add((e.get('type', e.tag), e.get('name')))
        else:
            names.add((d.split('-')[0], f.split('.')[0]))
rows = ['    <public type="%s" name="%s" id="%s"/>' % (t, n, ids[(t, n.replace('.', '_'))])
        for t, n in sorted(names) if (t, n.replace('.', '_')) in ids]
open(sys.argv[3], 'w').write('<resources>\n%s\n</resources>\n' % '\n'.join(rows))
PY

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$T/aapt-manifest/AndroidManifest.xml" -I "$FW" \
  -S "$T/res" "${resargs[@]}" "${assets[@]}" \
  --extra-packages "$extra" \
  -J "$T/generated-sources/aapt" -F "$T/app.ap_"

# the app keeps its checked-in R.java: verify aapt honoured every fixed id, then drop the generated copy
gen="$T/generated-sources/aapt/${APP_PKG//.//}/R.java"
python3 - "$gen" "src/main/java/${APP_PKG//.//}/R.java" <<'PY'
import re, sys
def ids(path):
    out, cls = {}, None
    for line in open(path):
        m = re.search(r'static final class (\w+)', line)
        if m: cls = m.group(1); continue
        m = re.search(r'static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', line)
        if m and cls: out[cls + '.' + m.group(1)] = int(m.group(2), 16)
    return out
gen, fixed = ids(sys.argv[1]), ids(sys.argv[2])
bad = [(k, hex(v), hex(gen[k])) for k, v in fixed.items() if k in gen and gen[k] != v]
have = sum(k in gen for k in fixed)
if bad or not have:
    sys.exit('android-prep: aapt ids differ from checked-in R.java: %s' % bad[:20])
print('android-prep: the %d ids of R.java that res defines match the linked table' % have)
PY
rm -f "$gen"
echo "android-prep: extra packages: $extra"
