#!/usr/bin/env bash
# Run as root. Installs what the build needs from Debian (aapt, the framework resources it links
# against, unzip) and fetches the app's assets bashARM, bashMIPS and bashX86: Debian's statically
# linked bash (bash-static) for armhf, mipsel and i386.
set -euo pipefail
cd "$(dirname "$0")"
for arch in armhf mipsel i386; do
    dpkg --add-architecture "$arch"
done
apt-get update -q
apt-get install -y -q aapt android-framework-res unzip
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
for pair in armhf:ARM mipsel:MIPS i386:X86; do
    arch=${pair%%:*}
    (cd "$tmp" && apt-get download -q "bash-static:$arch")
    dpkg-deb --fsys-tarfile "$tmp"/bash-static_*_"$arch".deb | tar -xO ./bin/bash-static > "src/main/assets/bash${pair##*:}"
done
