#!/usr/bin/env bash
# Sets up what the tests and a person need here (as root): the USB library stand-in, built where
# UsbResourceGetter looks for the maker's library, and CUPS with a PDF printer.
set -euo pipefail
cd "$(dirname "$0")/.."

lib="resources/linux_$(uname -m)_usb_lib"
mkdir -p "$lib"
gcc -shared -fPIC -O2 -Wall -o "$lib/connector.so" stubs/connector.c

# The system printer is no stand-in: CUPS from Debian's packages, with the cups-pdf virtual printer
# "PDF" as the default queue, so that a job ends as a PDF file in the user's ~/PDF.
if ! dpkg -s cups cups-bsd printer-driver-cups-pdf >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq cups cups-bsd printer-driver-cups-pdf >/dev/null
fi
pgrep -x cupsd >/dev/null || cupsd
lpstat -v PDF >/dev/null 2>&1 || lpadmin -p PDF -E -v cups-pdf:/ -m lsb/usr/cups-pdf/CUPS-PDF_opt.ppd
lpadmin -d PDF
