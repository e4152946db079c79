#!/bin/bash
# Installs the STAND-INS for the job execution server's two R scripts (preprocess_ds.R and
# bnlean_bootstrap.R, Python 3 programs kept under the R scripts' names, see their headers) at the
# absolute paths the DTUpload and network_build jobs call. Run as root; safe to run again (it only
# creates missing folders and overwrites the two files with mode 755).
set -euo pipefail
umask 022
here=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)

command -v python3 >/dev/null || echo "warning: python3 not found; the stand-ins need it" >&2

install -D -m 755 "$here/preprocess_ds.R" /home/gpro/gpro_bin/netools/preprocess_ds.R
install -D -m 755 "$here/bnlean_bootstrap.R" /home/appuser/app_bin/netools/bnlean_bootstrap.R
echo "installed /home/gpro/gpro_bin/netools/preprocess_ds.R"
echo "installed /home/appuser/app_bin/netools/bnlean_bootstrap.R"
