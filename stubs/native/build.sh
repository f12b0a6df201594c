#!/usr/bin/env bash
# Builds the native stand-ins into VLFax/bin/ under the names the module loads.
# Usage: build.sh JAVA_HOME
set -euo pipefail
cd "$(dirname "$0")/../.."
jdk="$1"
mkdir -p VLFax/bin
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" stubs/native/faxutils.c -o VLFax/bin/faxutils.dll
for lib in BlackIceDEVMODE blicectr simdrv otfdrv bfvdrv; do
  gcc -shared -fPIC -O2 -Wall stubs/native/library.c -o VLFax/bin/$lib.dll
done
