#!/usr/bin/env bash
# Resource step of the Maven build (run by exec-maven-plugin in generate-sources).
# See ../shared/android-build.md, steps 2 and 6.
#
#  1. Unpack each AAR named in the list written by maven-dependency-plugin (build-classpath,
#     includeTypes=aar) into target/aars/<group-last-part>-<artifact>-<version>/, copy its
#     classes.jar and libs/*.jar into target/classes, and fix in its res what aapt v1 rejects.
#  2. Link the app's and all AARs' resources with one aapt v1 run against the API 29
#     framework-res: target/resources.ap_ (read by Robolectric), the app's R.java in
#     target/generated-sources/r, and the final symbol table (target/aapt-symbols/R.txt).
#  3. For each library package, write an R class holding the names of that AAR's R.txt that the
#     final table holds, with the final ids (so com.bumptech.glide.R$id etc. exist at run time).
#
# Usage: build/aapt.sh [aar-list-file] [framework-res.apk]   (run from anywhere)
# Idempotent: does nothing when the AAR list, the app's manifest/res/assets and this script are
# unchanged since the last successful run; AARs already unpacked are not unpacked again.
set -euo pipefail

BASEDIR=$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)
cd "$BASEDIR"

T=target
AAR_LIST=${1:-$T/aars.txt}
FRAMEWORK=${2:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=src/main/AndroidManifest.xml
APP_RES=src/main/res
APP_ASSETS=src/main/assets
AARS=$T/aars
CLASSES=$T/classes
GEN=$T/generated-sources/r
SYMBOLS=$T/aapt-symbols
APK=$T/resources.ap_
STAMP=$T/aapt.stamp

die() { echo "aapt.sh: $*" >&2; exit 1; }

command -v aapt >/dev/null || die "aapt not found: apt-get install -y aapt android-framework-res"
command -v unzip >/dev/null || die "unzip not found: apt-get install -y unzip"
[ -f "$FRAMEWORK" ] || die "$FRAMEWORK not found: apt-get install -y android-framework-res"
[ -f "$MANIFEST" ] || die "$MANIFEST not found"
[ -f "$AAR_LIST" ] || die "$AAR_LIST not found (written by maven-dependency-plugin build-classpath)"

# ---- Up to date? -------------------------------------------------------------------------
inputs_digest() {
  cat "$AAR_LIST"; echo
  echo "$FRAMEWORK"
  md5sum < "${BASH_SOURCE[0]}"
  local p
  for p in "$MANIFEST" "$APP_RES" "$APP_ASSETS"; do
    [ ! -e "$p" ] || find "$p" -printf '%p %s %T@\n'
  done | LC_ALL=C sort
}
DIGEST=$(inputs_digest | md5sum | cut -d' ' -f1)
if [ -f "$STAMP" ] && [ "$(cat "$STAMP")" = "$DIGEST" ] && [ -f "$APK" ] && [ -d "$GEN" ] \
   && [ -f "$CLASSES/.aar-classes" ]; then
  echo "aapt.sh: resources up to date"
  exit 0
fi
rm -f "$STAMP"

# ---- 1. Unpack the AARs ------------------------------------------------------------------

# Make an AAR's res acceptable to aapt v1 (1:10.0.0) linking against API 29.
fix_res() {
  local res=$1 dir base
  [ -d "$res" ] || return 0
  # Configurations for API 30 and later (e.g. values-v31) use attributes API 29 lacks.
  for dir in "$res"/*/; do
    base=$(basename "$dir")
    if [[ $base =~ -v([0-9]+)(-|$) ]] && (( BASH_REMATCH[1] >= 30 )); then
      rm -rf "$dir"
    fi
  done
  local values
  values=$(grep -l -E '<id |</id>|<attr [^>]*name="android:[^"]*"|%</dimen>' "$res"/values*/*.xml 2>/dev/null || true)
  if [ -n "$values" ]; then
    # <id name=".."/> -> <item type="id" name=".."/>; no format= on re-declared android: attrs;
    # <dimen>30%</dimen> -> <item type="dimen" format="fraction">30%</item>.
    # shellcheck disable=SC2086
    perl -pi -e '
      s{<id(\s[^>]*)/>}{<item type="id"$1/>}g;
      s{<id(\s[^>]*)>([^<]*)</id>}{<item type="id"$1>$2</item>}g;
      s{<attr(\s[^>]*?)(/?)>}{my ($a, $e) = ($1, $2); $a =~ s/\s+format="[^"]*"// if $a =~ /name="android:/; "<attr$a$e>"}ge;
      s{<dimen(\s[^>]*)>([^<]*%)</dimen>}{<item type="dimen" format="fraction"$1>$2</item>}g;
    ' $values
  fi
  # Outside values*, a reference to an id that aapt v1 has not seen yet must create it.
  local others
  others=$(grep -rl --include='*.xml' '"@id/' "$res" 2>/dev/null | grep -v '/values[^/]*/' || true)
  if [ -n "$others" ]; then
    # shellcheck disable=SC2086
    sed -i 's#"@id/#"@+id/#g' $others
  fi
}

# unzip exits 11 when nothing matched (e.g. an empty classes.jar once the excluded files are left out).
unzip_into() {
  local rc=0
  unzip -q -o "$@" || rc=$?
  [ $rc -eq 0 ] || [ $rc -eq 11 ] || die "unzip $* failed ($rc)"
}

mkdir -p "$AARS" "$CLASSES"
# target/classes made anew (mvn clean) means the AARs' classes must be copied again.
if [ ! -f "$CLASSES/.aar-classes" ]; then
  rm -f "$AARS"/*/.classes-copied
fi

declare -a RES_DIRS=() ASSET_DIRS=() LIB_RTXT=()
declare -A SEEN=()
IFS=: read -r -a AAR_FILES < <(tr -d '\n' < "$AAR_LIST"; echo) || true
for aar in "${AAR_FILES[@]}"; do
  [ -n "$aar" ] || continue
  [ -f "$aar" ] || die "AAR not found: $aar"
  vdir=$(dirname "$aar"); adir=$(dirname "$vdir"); gdir=$(dirname "$adir")
  name="$(basename "$gdir")-$(basename "$adir")-$(basename "$vdir")"
  [ -z "${SEEN[$name]:-}" ] || continue
  SEEN[$name]=1
  d=$AARS/$name
  if [ ! -f "$d/.unpacked" ] || [ "$aar" -nt "$d/.unpacked" ]; then
    rm -rf "$d"
    mkdir -p "$d"
    unzip_into "$aar" -d "$d"
    fix_res "$d/res"
    touch "$d/.unpacked"
    rm -f "$d/.classes-copied"
  fi
  if [ ! -f "$d/.classes-copied" ]; then
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip_into "$jar" -d "$CLASSES"
    done
    rm -f "$CLASSES/module-info.class" "$CLASSES"/META-INF/versions/*/module-info.class
    touch "$d/.classes-copied"
  fi
  [ -d "$d/res" ] && RES_DIRS+=(-S "$d/res")
  [ -d "$d/assets" ] && ASSET_DIRS+=(-A "$d/assets")
  if [ -s "$d/R.txt" ]; then
    pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n -E 's/.*<manifest[^>]* package="([^"]+)".*/\1/p')
    [ -n "$pkg" ] || die "no package in $d/AndroidManifest.xml"
    LIB_RTXT+=("pkg=$pkg" "$d/R.txt")
  fi
done
touch "$CLASSES/.aar-classes"

# ---- 2. Link all resources with aapt v1 ------------------------------------------------
APP_ARGS=()
[ -d "$APP_RES" ] && APP_ARGS+=(-S "$APP_RES")
[ -d "$APP_ASSETS" ] && ASSET_DIRS=(-A "$APP_ASSETS" "${ASSET_DIRS[@]}")

rm -rf "$GEN" "$SYMBOLS"
mkdir -p "$GEN" "$SYMBOLS"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK" \
  "${APP_ARGS[@]}" "${RES_DIRS[@]}" "${ASSET_DIRS[@]}" \
  -J "$GEN" --output-text-symbols "$SYMBOLS" -F "$APK"

APP_PKG=$(tr '\n' ' ' < "$MANIFEST" | sed -n -E 's/.*<manifest[^>]* package="([^"]+)".*/\1/p')
[ -n "$APP_PKG" ] || die "no package= in $MANIFEST"

# ---- 3. R classes for the library packages ---------------------------------------------
# R.txt lines: "int <type> <name> <value>" or "int[] styleable <name> { <values> }".
if [ ${#LIB_RTXT[@]} -gt 0 ]; then
  awk -v gen="$GEN" -v app="$APP_PKG" '
    FNR == NR {                       # the final table: key "type name" -> "jtype value"
      v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
      final[$2 " " $3] = $1 "\t" v
      next
    }
    pkg == app { next }
    {
      key = $2 " " $3
      if (!(key in final) || ((pkg, key) in done)) next
      done[pkg, key] = 1
      split(final[key], f, "\t")
      if (!((pkg, $2) in body)) types[pkg] = types[pkg] " " $2
      body[pkg, $2] = body[pkg, $2] "    public static final " f[1] " " $3 " = " f[2] ";\n"
      pkgs[pkg] = 1
    }
    END {
      for (p in pkgs) {
        dir = gen "/" p; gsub(/\./, "/", dir)
        system("mkdir -p \"" dir "\"")
        out = dir "/R.java"
        printf "/* Generated by build/aapt.sh from the AAR R.txt and the final ids. */\n" > out
        printf "package %s;\n\npublic final class R {\n  private R() {}\n", p >> out
        n = split(substr(types[p], 2), ts, " ")
        for (i = 1; i <= n; i++) {
          printf "  public static final class %s {\n    private %s() {}\n%s  }\n", ts[i], ts[i], body[p, ts[i]] >> out
        }
        printf "}\n" >> out
        close(out)
      }
    }
  ' "$SYMBOLS/R.txt" "${LIB_RTXT[@]}"
fi

echo "$DIGEST" > "$STAMP"
echo "aapt.sh: linked $(( ${#RES_DIRS[@]} / 2 )) AAR res folders; R classes for $(( ${#LIB_RTXT[@]} / 2 )) AARs"
