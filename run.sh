#!/usr/bin/env bash
# Starts LocViewer in MicroEmulator with the stand-ins of stubs/ (see README):
#   ./run.sh [--nokia] [--headless] [emulator options...]
# --nokia     a Nokia phone: the DeviceControl stand-in is on the class path, where the MIDlet
#             may load classes from (backlight)
#             otherwise a FileConnection 1.0 phone (data directory "Data inbox")
# --headless  MicroEmulator without a window (org.microemu.app.Headless)
# Ports on loopback: ARCWEB_PORT (HTTP proxy, 18080), GPS_PORT (serial GPS, 10110),
# BT_PORT (BlueCove's emulated radio, 8090).
set -eu
cd "$(dirname "$0")"
[ -f target/LocViewer.jar ] && [ -f target/classpath.txt ] || mvn -q -B package -DskipTests
ARCWEB_PORT=${ARCWEB_PORT:-18080} GPS_PORT=${GPS_PORT:-10110} BT_PORT=${BT_PORT:-8090}
CP=$(cat target/classpath.txt)
STUBS=target/LocViewer-stubs.jar
BT="-Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost -Dbluecove.emu.rmiRegistryPort=$BT_PORT"
main=org.microemu.app.Main phone=(--impl org.microemu.cldc.file.FileSystem) nokia=
args=()
for a in "$@"; do
  case "$a" in
    --nokia) phone=(--appclassloader relaxed) nokia=:target/LocViewer-nokia-ui.jar ;;
    --headless) main=org.microemu.app.Headless ;;
    *) args+=("$a") ;;
  esac
done

pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT
java -cp "$CP" com.intel.bluetooth.emu.EmuServer --port "$BT_PORT" & pids+=($!)
java -cp "$STUBS:$CP" standin.ArcWebServer "$ARCWEB_PORT" & pids+=($!)
sleep 2
java -cp "$STUBS:$CP" $BT -Dbluecove.deviceAddress=0B1000000042 standin.GpsDevice tcp="$GPS_PORT" bluetooth & pids+=($!)

java -cp "$CP:$STUBS$nokia" $BT \
  -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$ARCWEB_PORT" \
  -Dmicroedition.commports=COM1 -Dcomm.COM1=localhost:"$GPS_PORT" \
  -Dmicroedition.location.version=1.0 \
  $main --device standin.SoftKeyDevice --rms file "${phone[@]}" "${args[@]}" target/LocViewer.jar
