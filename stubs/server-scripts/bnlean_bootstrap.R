#!/usr/bin/env python3
# STAND-IN for the job execution server's bnlean_bootstrap.R (the real R/bnlearn script is not
# available). Written in Python 3 (standard library only) but keeps the R script's name and command
# line, so the network_build job's generated bash script can call it unchanged at
# /home/appuser/app_bin/netools/. It does NOT learn a Bayesian network; it builds a plain
# correlation network with the same inputs and output files:
#
#   1. Reads the data files (-i, comma CSV with the sample column -s), joins them on the sample id
#      (samples present in every file) and takes the variables listed in the variables files (-v,
#      columns VariableID,...; with a Selected column only rows with Selected true). Non-numeric
#      columns become level codes 0..k-1 (levels sorted). Cells "", NA and NaN are missing.
#   2. Base network: r = Pearson correlation of each pair over the rows where both are present;
#      edge if |r| > --cor-threshold (0.3), score |r|, directed from the variable listed first in
#      the variables files to the later one (so the graph is acyclic).
#   3. With -n N (N > 0): N bootstrap resamples of the rows (random.Random(--seed), repeatable);
#      edge score = share of resamples whose base network has the edge; kept if
#      >= --bootstrap-threshold (0.5). With --adaptive-selection the threshold comes from the data,
#      as in bnlearn's averaged.network (Scutari & Nagarajan 2013): c = the level minimising the L1
#      distance between the empirical CDF of all pair frequencies and a 0/1 step function,
#      t = quantile(freqs, c, type 1) (0 when c = 0); edges kept if freq > t.
#   4. With --network-selection: each edge of the bootstrap (or base) network is tested on the full
#      data: Fisher z p = erfc(|atanh r| * sqrt(m - 3) / sqrt 2) and Gaussian BIC gain
#      g = -m/2 * log(1 - r^2) - log(m)/2 (m = complete pairs). The selected network keeps the edges
#      with p < --pvalue-threshold and g > --bic-threshold, with their original scores. The
#      candidate models (all edges / p-value only / BIC only / both) are written to models/ beside
#      the prefix, with models/edge_tests.csv and models/summary.csv.
#
# Writes PREFIX.base.{edges,nodes}.csv, with -n PREFIX.bootstrap.{edges,nodes}.csv, and the final
# network PREFIX.{edges,nodes}.csv (selected > bootstrap > base). Edges: from,to,score; nodes:
# VariableID,VariableName,InDegree,OutDegree,Degree. --score is accepted and only recorded.
# Fails (stderr, exit 1) on missing files/columns/variables or fewer than 3 common samples.
import argparse
import csv
import math
import os
import random
import re
import sys
from operator import mul

MISSING = {"", "NA", "NaN"}
NUMBER = re.compile(r"^[+-]?(\d+\.?\d*|\.\d+)([eE][+-]?\d+)?$")


def fail(message):
    sys.stderr.write("bnlean_bootstrap.R: error: " + message + "\n")
    sys.exit(1)


def read_csv(path):
    if not os.path.isfile(path):
        fail("file not found: " + path)
    with open(path, newline="", encoding="utf-8-sig") as f:
        rows = [[c.strip() for c in row] for row in csv.reader(f) if any(c.strip() for c in row)]
    if not rows:
        fail("empty file: " + path)
    return rows[0], rows[1:]


def load_data(files, sample_column):
    """{column: {sample: value}} over all data files, and the samples present in every file."""
    columns, common = {}, None
    for path in files:
        header, rows = read_csv(path)
        if sample_column not in header:
            fail("sample column %r not found in %s" % (sample_column, path))
        s = header.index(sample_column)
        ids = [row[s] if s < len(row) else "" for row in rows]
        if len(set(ids)) != len(ids):
            fail("duplicate sample ids in " + path)
        for j, name in enumerate(header):
            if j == s:
                continue
            if name in columns:
                sys.stderr.write("warning: column %s of %s ignored, already read\n" % (name, path))
                continue
            columns[name] = {i: (row[j] if j < len(row) else "") for i, row in zip(ids, rows)}
        present = set(ids)
        common = [i for i in (ids if common is None else common) if i in present]
    return columns, common


def load_variables(files):
    """Selected variable ids (and names) in the order of the variables files."""
    order, names = [], {}
    for path in files:
        header, rows = read_csv(path)
        if "VariableID" not in header:
            fail("column VariableID not found in " + path)
        for row in rows:
            rec = dict(zip(header, row))
            vid = rec.get("VariableID", "")
            selected = rec.get("Selected", "true").lower() in ("true", "t", "1", "yes")
            if vid and selected and vid not in names:
                order.append(vid)
                names[vid] = rec.get("VariableName") or vid
    return order, names


def encode(values):
    """Floats for a numeric column, else level codes; None for missing."""
    present = [v for v in values if v not in MISSING]
    if all(NUMBER.match(v) for v in present):
        return [None if v in MISSING else float(v) for v in values]
    code = {level: k for k, level in enumerate(sorted(set(present)))}
    return [None if v in MISSING else float(code[v]) for v in values]


def pearson(x, y):
    """(r, m) over the rows where both are present; r = 0 when undefined."""
    if None in x or None in y:
        pairs = [(a, b) for a, b in zip(x, y) if a is not None and b is not None]
        x, y = [a for a, _ in pairs], [b for _, b in pairs]
    m = len(x)
    if m < 3:
        return 0.0, m
    mx, my = sum(x) / m, sum(y) / m
    dx, dy = [a - mx for a in x], [b - my for b in y]
    sxx, syy = sum(map(mul, dx, dx)), sum(map(mul, dy, dy))
    if sxx <= 0 or syy <= 0:
        return 0.0, m
    return max(-1.0, min(1.0, sum(map(mul, dx, dy)) / math.sqrt(sxx * syy))), m


def standardized(x):
    """(x - mean) / sqrt(sum of squares): the dot product of two of these is r."""
    mean = sum(x) / len(x)
    d = [a - mean for a in x]
    norm = math.sqrt(sum(map(mul, d, d)))
    return [a / norm for a in d] if norm > 0 else [0.0] * len(x)


def correlations(cols):
    """{(i, j): (r, m)} for every pair i < j (indices in variables order)."""
    p, n = len(cols), len(cols[0])
    z = [None if None in c else standardized(c) for c in cols]  # fast path for complete columns
    return {(i, j): (max(-1.0, min(1.0, sum(map(mul, z[i], z[j])))), n)
            if z[i] is not None and z[j] is not None else pearson(cols[i], cols[j])
            for i in range(p) for j in range(i + 1, p)}


def adaptive_threshold(freqs):
    """bnlearn-style threshold: L1 fit of the frequencies' ECDF to a 0/1 step function."""
    v = sorted(freqs)
    n = len(v)
    cuts = sorted(set(v) | {0.0, 1.0})
    ecdf = lambda x: sum(1 for f in v if f <= x) / n
    steps = [(cuts[k + 1] - cuts[k], ecdf(cuts[k])) for k in range(len(cuts) - 1)]
    levels = sorted({level for _, level in steps})
    c = min(levels, key=lambda lv: sum(w * abs(level - lv) for w, level in steps))
    return 0.0 if c == 0 else v[math.ceil(c * n - 1e-9) - 1]


def fmt(x):
    return "%.6g" % x


def write_network(prefix, kind, edges, ids, names):
    """edges: {(i, j): score}; writes PREFIX[.kind].edges.csv and .nodes.csv."""
    base = prefix + ("." + kind if kind else "")
    indeg, outdeg = [0] * len(ids), [0] * len(ids)
    with open(base + ".edges.csv", "w", newline="") as f:
        w = csv.writer(f, lineterminator="\n")
        w.writerow(["from", "to", "score"])
        for (i, j), score in sorted(edges.items()):
            w.writerow([ids[i], ids[j], fmt(score)])
            outdeg[i] += 1
            indeg[j] += 1
    with open(base + ".nodes.csv", "w", newline="") as f:
        w = csv.writer(f, lineterminator="\n")
        w.writerow(["VariableID", "VariableName", "InDegree", "OutDegree", "Degree"])
        for k, vid in enumerate(ids):
            w.writerow([vid, names[vid], indeg[k], outdeg[k], indeg[k] + outdeg[k]])


def select_network(args, source, full, ids):
    """Network selection on the source edges; writes the candidate models; returns the selected."""
    tests = {}
    for e in source:
        r, m = full[e]
        rc = max(-1 + 1e-12, min(1 - 1e-12, r))
        pvalue = math.erfc(abs(math.atanh(rc)) * math.sqrt(m - 3) / math.sqrt(2)) if m > 3 else 1.0
        tests[e] = (r, m, pvalue, -m / 2 * math.log(1 - rc * rc) - math.log(m) / 2)
    models = {
        "all_edges": set(source),
        "pvalue": {e for e in source if tests[e][2] < args.pvalue_threshold},
        "bic": {e for e in source if tests[e][3] > args.bic_threshold},
    }
    models["selected"] = models["pvalue"] & models["bic"]
    folder = os.path.join(os.path.dirname(args.output_prefix), "models")
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "edge_tests.csv"), "w", newline="") as f:
        w = csv.writer(f, lineterminator="\n")
        w.writerow(["from", "to", "score", "r", "n", "pvalue", "bic_gain"])
        for e in sorted(source):
            r, m, pvalue, gain = tests[e]
            w.writerow([ids[e[0]], ids[e[1]], fmt(source[e]), fmt(r), m, fmt(pvalue), fmt(gain)])
    with open(os.path.join(folder, "summary.csv"), "w", newline="") as f:
        w = csv.writer(f, lineterminator="\n")
        w.writerow(["model", "file", "edges", "bic_gain", "score", "pvalue_threshold",
                    "bic_threshold", "selected"])
        for name, edges in models.items():
            with open(os.path.join(folder, name + ".edges.csv"), "w", newline="") as g:
                gw = csv.writer(g, lineterminator="\n")
                gw.writerow(["from", "to", "score"])
                gw.writerows([ids[i], ids[j], fmt(source[(i, j)])] for i, j in sorted(edges))
            w.writerow([name, name + ".edges.csv", len(edges), fmt(sum(tests[e][3] for e in edges)),
                        args.score or "", args.pvalue_threshold, args.bic_threshold,
                        "TRUE" if name == "selected" else "FALSE"])
    return {e: source[e] for e in models["selected"]}


def main():
    ap = argparse.ArgumentParser(prog="bnlean_bootstrap.R", allow_abbrev=False,
                                 description="Stand-in for the server's bnlean_bootstrap.R")
    ap.add_argument("-s", "--sample-column", default="SampleID")
    ap.add_argument("--score", default=None, help="accepted and recorded only")
    ap.add_argument("-n", "--num-bootstrap", type=int, default=0)
    ap.add_argument("--network-selection", action="store_true")
    ap.add_argument("--adaptive-selection", action="store_true")
    ap.add_argument("--bootstrap-threshold", type=float, default=0.5)
    ap.add_argument("--bic-threshold", type=float, default=0.0)
    ap.add_argument("--pvalue-threshold", type=float, default=0.05)
    ap.add_argument("--cor-threshold", type=float, default=0.3, help="|r| for a base edge")
    ap.add_argument("--seed", type=int, default=1)
    ap.add_argument("-i", "--input", action="append", required=True)
    ap.add_argument("-v", "--variables", action="append", required=True)
    ap.add_argument("--output-prefix", required=True)
    args = ap.parse_args()
    if args.num_bootstrap < 0:
        fail("-n must be >= 0")

    columns, samples = load_data(args.input, args.sample_column)
    ids, names = load_variables(args.variables)
    if not ids:
        fail("no selected variables in " + ", ".join(args.variables))
    missing = [v for v in ids if v not in columns]
    if missing:
        fail("variables not found in the data files: " + ", ".join(missing))
    if len(samples) < 3:
        fail("only %d samples are common to all data files (need 3)" % len(samples))
    cols = [encode([columns[v][s] for s in samples]) for v in ids]
    print("bnlean_bootstrap.R (stand-in): %d samples, %d variables" % (len(samples), len(ids)))
    if os.path.dirname(args.output_prefix):
        os.makedirs(os.path.dirname(args.output_prefix), exist_ok=True)

    full = correlations(cols)
    base = {e: abs(r) for e, (r, m) in full.items() if abs(r) > args.cor_threshold}
    write_network(args.output_prefix, "base", base, ids, names)
    final = base
    print("base network: %d edges (|r| > %g)" % (len(base), args.cor_threshold))

    if args.num_bootstrap > 0:
        rng, n = random.Random(args.seed), len(samples)
        counts = dict.fromkeys(full, 0)
        for _ in range(args.num_bootstrap):
            rows = [rng.randrange(n) for _ in range(n)]
            for e, (r, m) in correlations([[c[k] for k in rows] for c in cols]).items():
                if abs(r) > args.cor_threshold:
                    counts[e] += 1
        freq = {e: c / args.num_bootstrap for e, c in counts.items()}
        if args.adaptive_selection and freq:
            t = adaptive_threshold(list(freq.values()))
            final = {e: f for e, f in freq.items() if f > t}
            rule = "> %g (adaptive)" % t
        else:
            final = {e: f for e, f in freq.items() if f >= args.bootstrap_threshold and f > 0}
            rule = ">= %g" % args.bootstrap_threshold
        write_network(args.output_prefix, "bootstrap", final, ids, names)
        print("bootstrap network: %d edges (%d resamples, frequency %s)"
              % (len(final), args.num_bootstrap, rule))

    if args.network_selection:
        final = select_network(args, final, full, ids)
        print("selected network: %d edges (p < %g, BIC gain > %g)"
              % (len(final), args.pvalue_threshold, args.bic_threshold))
    write_network(args.output_prefix, None, final, ids, names)


if __name__ == "__main__":
    main()
