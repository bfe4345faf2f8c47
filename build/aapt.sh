#!/usr/bin/env bash
# Compiles src/main/res (with the pull-to-refresh library's res/) into the resource APK that Robolectric loads,
# and writes the library's R. Every resource keeps the id that src/main/java/com/talreza/R.java gives it:
# a first aapt pass lists what res/ defines, a public.xml pins each name to R.java's id, and the build fails
# when a defined name is missing from R.java or comes out with another id.
# Usage: build/aapt.sh <build dir> <unpacked pull-to-refresh apklib> <generated sources dir>
set -euo pipefail
out=$1; ptr=$2; gen=$3
rjava=src/main/java/com/talreza/R.java
common=(-M src/main/AndroidManifest.xml -S src/main/res -S "$ptr/res" --auto-add-overlay
        -I /usr/share/android-framework-res/framework-res.apk)
# "type name value" for each int constant of an R.java, styleables left out
ids() {
  awk 'function num(v,  i, n) { if (v !~ /^0x/) return v + 0
         n = 0; for (i = 3; i <= length(v); i++) n = n * 16 + index("0123456789abcdef", substr(v, i, 1)) - 1; return n }
       /static final class/ {t = $5}
       t != "styleable" && /public static final int / {
         s = $0; sub(/.*final int /, "", s); gsub(/[ ;]/, "", s); split(s, kv, "="); printf "%s %s %d\n", t, kv[1], num(tolower(kv[2])) }' "$1"
}

rm -rf "$out/pins" "$out/r1" "$gen"; mkdir -p "$out/pins/values" "$out/r1" "$gen"
aapt package -f -m -J "$out/r1" "${common[@]}"
ids "$rjava" > "$out/r.ids"
ids "$out/r1/com/talreza/R.java" | awk -v out="$out/pins/values/public.xml" '
  NR==FNR {id[$1" "$2]=$3; next}
  !(($1" "$2) in id) {print "aapt.sh: " $1 "/" $2 " is not in R.java" > "/dev/stderr"; bad=1; next}
  {pins[++n]=sprintf("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />", $1, $2, id[$1" "$2])
   if ($1=="id") items[++m]=sprintf("    <item type=\"id\" name=\"%s\" />", $2)}
  END {
    if (bad) exit 1
    print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>" > out
    for (i=1;i<=m;i++) print items[i] > out
    for (i=1;i<=n;i++) print pins[i] > out
    print "</resources>" > out
  }' "$out/r.ids" -
aapt package -f -m -J "$gen" --custom-package com.handmark.pulltorefresh.library -S "$out/pins" "${common[@]}" \
  -F "$out/resources.ap_"
ids "$gen/com/handmark/pulltorefresh/library/R.java" | awk '
  NR==FNR {id[$1" "$2]=$3; next}
  id[$1" "$2]!=$3 {print "aapt.sh: " $1 "/" $2 " got " $3 ", R.java gives " id[$1" "$2] > "/dev/stderr"; bad=1}
  END {exit bad}' "$out/r.ids" -
