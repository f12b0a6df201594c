#!/usr/bin/env bash
# Builds the native stand-ins into VLFax/bin/ under the names NativeFaxUtils loads.
# Usage: build.sh JAVA_HOME
set -euo pipefail
cd "$(dirname "$0")/../.."
jdk="$1"
mkdir -p VLFax/bin
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" stubs/native/faxutils.c -o VLFax/bin/faxutils.dll
gcc -shared -fPIC -O2 -Wall stubs/native/blackice.c -o VLFax/bin/BlackIceDEVMODE.dll
gcc -shared -fPIC -O2 -Wall stubs/native/blackice.c -o VLFax/bin/blicectr.dll
