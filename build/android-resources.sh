#!/usr/bin/env bash
# Unpacks the Android libraries (AARs) that Maven copied into target/aars: their classes go into
# target/classes, and Debian's aapt makes R for the app and every library with resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/test-aar-classes" "$T/aar" "$T/generated-sources/r"
unpack() { # aar, classes dir
  local d="$T/aar/$(basename "$1" .aar)"
  if [ ! -d "$d" ]; then mkdir -p "$d" && unzip -qo "$1" -d "$d"; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$2"; done
  return 0
}
for a in "$T"/aars/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/test-aars/*.aar; do [ -f "$a" ] && unpack "$a" "$T/test-aar-classes"; done
res=(); pkgs=()
for a in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$a" .aar)"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  # aapt rejects these three res/ folders; their ids are declared in the app's values (ids.xml)
  case "$(basename "$a")" in lifecycle-runtime-*|lifecycle-viewmodel-*|savedstate-*) ;; *) res+=(-S "$d/res");; esac
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  "${assets[@]}" -J "$T/generated-sources/r" -F "$T/resources.ap_"
