#!/usr/bin/env bash
# Sets up what the tests and a person need here: the USB library stand-in, built into the path
# where UsbResourceGetter looks for the maker's library.
set -euo pipefail
cd "$(dirname "$0")/.."

lib="resources/linux_$(uname -m)_usb_lib"
mkdir -p "$lib"
gcc -shared -fPIC -O2 -Wall -o "$lib/connector.so" stubs/connector.c
